// Stand-in for libGeoBotNtvEngine.so's wave-clip index behind com.tortafen.jni.WavNtvEngine: an engine opens on an existing wave file and answers the samples of the clip named, when the file holds one.
package com.tortafen.shadows;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in's wave file: the data version in its first four bytes (little-endian, as the app reads it), then
 * each clip: its name in UTF-8 ended by a 0 byte, its sample count (four bytes) and its 16-bit samples, all
 * little-endian. A file ends after its last clip (an empty one holds none).
 */
@Implements(className = "com.tortafen.jni.WavNtvEngine")
public class ShadowWavNtvEngine {
	private static final Map<Integer, String> sFiles = new HashMap<Integer, String>();
	private static int sNextHandle = 1;

	@Implementation
	protected static synchronized int NewWAVEngine(String path) {
		if (!new File(path).isFile())
			return 0;
		sFiles.put(sNextHandle, path);
		return sNextHandle++;
	}

	@Implementation
	protected static synchronized int DestroyWAVEngine(int handle) {
		return sFiles.remove(handle) == null ? -1 : 0;
	}

	/** The samples of the clip with the name, a new array on each call; null when the file holds none. */
	@Implementation
	protected static short[] GetWAVResult1(int handle, char[] text) {
		String path;
		synchronized (ShadowWavNtvEngine.class) {
			path = sFiles.get(handle);
		}
		if (path == null)
			return null;
		byte[] name = new String(text).getBytes(java.nio.charset.StandardCharsets.UTF_8);
		try (DataInputStream in = new DataInputStream(new java.io.BufferedInputStream(new FileInputStream(path)))) {
			in.readInt();
			while (true) {
				java.io.ByteArrayOutputStream clipName = new java.io.ByteArrayOutputStream();
				for (int b = in.readUnsignedByte(); b != 0; b = in.readUnsignedByte())
					clipName.write(b);
				short[] samples = new short[Integer.reverseBytes(in.readInt())];
				for (int i = 0; i < samples.length; i++)
					samples[i] = Short.reverseBytes(in.readShort());
				if (java.util.Arrays.equals(name, clipName.toByteArray()))
					return samples;
			}
		} catch (IOException e) {
			// past the last clip
			return null;
		}
	}

	@Implementation protected static @ClassName("com.tortafen.jni.WAVInfo") Object GetWAVResult2(int handle, char[] text) { return null; }
	@Implementation protected static @ClassName("com.tortafen.jni.VALInfo") Object GetVALResult(int handle) { return null; }
	@Implementation protected static byte[] GetWAVDataBaseVer(String path) { return null; }
}
