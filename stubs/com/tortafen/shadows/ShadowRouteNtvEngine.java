// Stand-in for libGeoBotNtvEngine.so's data versions behind com.tortafen.jni.RouteNtvEngine: read from the data folder's version files.
package com.tortafen.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;

/**
 * The map version is the first line of MAPVER in the map data folder; a version text file is read
 * as it is. Missing files give "".
 */
@Implements(className = "com.tortafen.jni.RouteNtvEngine")
public class ShadowRouteNtvEngine {
	private static String read(File file) {
		try {
			return file.isFile() ? new String(Files.readAllBytes(file.toPath()), "UTF-8").trim() : "";
		} catch (Exception e) {
			return "";
		}
	}

	@Implementation
	protected static String GetMapVersion(String path) {
		String text = read(new File(path, "MAPVER"));
		int end = text.indexOf('\n');
		return end < 0 ? text : text.substring(0, end).trim();
	}

	@Implementation
	protected static String GetVersionInfoInText(String file) {
		return read(new File(file));
	}
}
