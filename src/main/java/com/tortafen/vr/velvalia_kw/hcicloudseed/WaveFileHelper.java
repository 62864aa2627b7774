package com.tortafen.vr.velvalia_kw.hcicloudseed;

import android.os.Environment;

import java.io.File;

/**
 * Names the pcm dump of one recording: kwRecorder/recording.pcm on external storage, renamed after the
 * recognised sentence or deleted when nothing was recognised.
 */
public class WaveFileHelper {

	static File getPcmFile() {
		File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/kwRecorder");
		if (!folder.exists())
			folder.mkdir();
		return new File(folder, "recording.pcm");
	}

	public static void setPcmFileName(String name) {
		File pcm = getPcmFile();
		pcm.renameTo(new File(pcm.getParentFile(), name + ".pcm"));
	}

	public static void deletePcmFile() {
		getPcmFile().delete();
	}
}
