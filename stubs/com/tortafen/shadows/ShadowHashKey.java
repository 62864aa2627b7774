// Stand-in for libhashkey.so, the native licence and activation-key check behind com.tortafen.jni.HashKey: it always refuses.
package com.tortafen.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * No build code, no key, no digest: every activation or authentication check fails.
 */
@Implements(className = "com.tortafen.jni.HashKey")
public class ShadowHashKey {
	@Implementation protected static int IsSoftPlaza() { return 0; }
	@Implementation protected static boolean AuthenticationVR(String vrAccount, String VRCode) { return false; }
	@Implementation protected static boolean CheckVRActiveCode(String strVRAuthCode) { return false; }
	@Implementation protected static String GenerateHashDigest(String MessageDigest) { return null; }
	@Implementation protected static String GetActiveCode() { return null; }
	@Implementation protected static String GetAuthKey(String HWID, String SerialNum) { return null; }
	@Implementation protected static String GetDelSafeNetPWDCmdKey(String inNewPWD, String inOldPWD) { return null; }
}
