// Stand-in for the HCI cloud speech SDK (absent): one capability the SDK offers.
package com.velvalia.hcicloudsdk.common;

public class CapabilityItem {
	private final String mCapKey;

	public CapabilityItem(String capKey) {
		mCapKey = capKey;
	}

	public String getCapKey() {
		return mCapKey;
	}
}
