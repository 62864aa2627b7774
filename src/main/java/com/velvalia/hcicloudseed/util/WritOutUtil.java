/*
 * Writes a byte array to a file, appending or overwriting, and creates missing parent directories
 * first; errors are printed, not thrown.
 */
package com.velvalia.hcicloudseed.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class WritOutUtil {
	/**
	 * Synchronized on the class, so concurrent calls to this method never interleave their writes.
	 */
	public synchronized static void writeOut(File file, byte[] data, boolean isAppend) {
		if (!file.exists()) {
			// 只创建父目录，文件本身由输出流创建
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
		}
		DataOutputStream dos = null;
		try {
			dos = new DataOutputStream(new FileOutputStream(file.getAbsoluteFile(), isAppend));
			dos.write(data);
			dos.flush();
			try {
				dos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				dos.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
}
