// Stand-in for the HCI cloud speech SDK (absent): a recognition session handle.
package com.velvalia.hcicloudsdk.common;

public class Session {
	private static int sNextId = 1;
	private final int mSessionId;

	public Session() {
		synchronized (Session.class) {
			mSessionId = sNextId++;
		}
	}

	public int getSessionId() {
		return mSessionId;
	}
}
