// Stand-in for the HCI cloud speech SDK (absent): the list of capabilities the SDK offers.
package com.velvalia.hcicloudsdk.common;

import java.util.ArrayList;

public class CapabilityResult {
	private final ArrayList<CapabilityItem> mCapabilityList = new ArrayList<CapabilityItem>();

	public ArrayList<CapabilityItem> getCapabilityList() {
		return mCapabilityList;
	}
}
