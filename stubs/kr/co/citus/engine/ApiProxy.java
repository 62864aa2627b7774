// Stand-in for the Citus navigation engine SDK (kr.co.citus.engine), which can't be had here.
package kr.co.citus.engine;

import java.util.HashMap;

/** Engine parameters by key: what is set is read back, anything else gives the default. */
public class ApiProxy {
	private static final HashMap<Integer, Object> values = new HashMap<Integer, Object>();

	public static void execute(int key) {
	}

	public static float getFloat(int key, float defValue) {
		Object v = values.get(key);
		return v instanceof Float ? (Float) v : defValue;
	}

	public static void setFloat(int key, float value) {
		values.put(key, value);
	}

	public static int getInteger(int key, int defValue) {
		Object v = values.get(key);
		return v instanceof Integer ? (Integer) v : defValue;
	}

	public static String getString(int key, String defValue) {
		Object v = values.get(key);
		return v instanceof String ? (String) v : defValue;
	}
}
