package com.tortafen.vr.velvalia_kw.hcicloudseed;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Appends the recorded pcm to WaveFileHelper's file; the first write after close() starts a new file.
 */
public class WaveFileWriter {

	private static FileOutputStream sOutput;

	public static synchronized void writePcm(byte[] data) {
		try {
			if (sOutput == null)
				sOutput = new FileOutputStream(WaveFileHelper.getPcmFile());
			sOutput.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static synchronized void close() {
		if (sOutput == null)
			return;
		try {
			sOutput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		sOutput = null;
	}
}
