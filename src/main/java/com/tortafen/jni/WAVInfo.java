package com.tortafen.jni;

/**
 * Location of one wave clip inside the wave data file: byte offset and length.
 */
public class WAVInfo {
	public long offset;
	public long length;
}
