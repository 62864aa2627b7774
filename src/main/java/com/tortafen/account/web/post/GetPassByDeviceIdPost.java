/*
 * Builds a body with this device's hardware id under did, read once in the constructor, and
 * sourceid fixed at the string "3".
 */
package com.tortafen.account.web.post;

import android.content.Context;

import com.tortafen.api.model.WebPostImpl;
import com.tortafen.api.utility.UtilityApi;

public class GetPassByDeviceIdPost extends WebPostImpl {

	String mHardwareKey;

	public GetPassByDeviceIdPost(Context context) {
		this.mHardwareKey = UtilityApi.getHardwareId(context);
	}

	@Override
	public String getJSONResult() {
		return PostJson.build(mPassCode, "did", mHardwareKey, "sourceid", "3");
	}
}
