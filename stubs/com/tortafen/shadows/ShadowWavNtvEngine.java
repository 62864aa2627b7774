// Stand-in for libGeoBotNtvEngine.so's wave-clip index behind com.tortafen.jni.WavNtvEngine: no wave data here, so no engine opens.
package com.tortafen.shadows;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(className = "com.tortafen.jni.WavNtvEngine")
public class ShadowWavNtvEngine {
	@Implementation protected static int NewWAVEngine(String path) { return new File(path).isFile() ? 1 : 0; }
	@Implementation protected static int DestroyWAVEngine(int handle) { return 0; }
	@Implementation protected static short[] GetWAVResult1(int handle, char[] text) { return null; }
	@Implementation protected static @ClassName("com.tortafen.jni.WAVInfo") Object GetWAVResult2(int handle, char[] text) { return null; }
	@Implementation protected static @ClassName("com.tortafen.jni.VALInfo") Object GetVALResult(int handle) { return null; }
	@Implementation protected static byte[] GetWAVDataBaseVer(String path) { return null; }
}
