// Stand-in for the HCI cloud speech SDK (absent): the id a loaded grammar is kept under.
package com.velvalia.hcicloudsdk.common.asr;

public class AsrGrammarId {
	private static int sNextId = 1;
	private final int mGrammarId;

	public AsrGrammarId() {
		synchronized (AsrGrammarId.class) {
			mGrammarId = sNextId++;
		}
	}

	public int getGrammarId() {
		return mGrammarId;
	}
}
