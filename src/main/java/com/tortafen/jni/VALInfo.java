package com.tortafen.jni;

/**
 * Result of WavNtvEngine.GetVALResult.
 */
public class VALInfo {
}
