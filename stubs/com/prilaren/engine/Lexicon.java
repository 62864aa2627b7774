// Stand-in for the prilaren voice engine's lexicon manager (absent): hands out lexicon handles.
package com.prilaren.engine;

public class Lexicon {
	private static int sNextHandle = 1;

	public static synchronized int Create() {
		return sNextHandle++;
	}

	public static void Destroy(int lexicon) {
	}
}
