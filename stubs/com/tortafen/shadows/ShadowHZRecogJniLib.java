// Stand-in for libnuro's handwriting recogniser behind com.tortafen.velvalia.jni.HZRecogJniLib: it keeps the parameters it is given and, holding no character data, recognises no stroke.
package com.tortafen.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(className = "com.tortafen.velvalia.jni.HZRecogJniLib")
public class ShadowHZRecogJniLib {
	private static final Map<Integer, Integer> sParams = new HashMap<Integer, Integer>();

	@Implementation
	protected static boolean HZInitCharacterRecognition(String path) {
		return true;
	}

	@Implementation
	protected static void HZSetParam(int index, int value) {
		sParams.put(index, value);
	}

	@Implementation
	protected static int HZGetParam(int index) {
		Integer value = sParams.get(index);
		return value == null ? 0 : value;
	}

	@Implementation
	protected static String HZCharacterRecognize(short[] pStroke) {
		return "";
	}

	@Implementation
	protected static boolean HZExitCharacterRecognition() {
		sParams.clear();
		return true;
	}
}
