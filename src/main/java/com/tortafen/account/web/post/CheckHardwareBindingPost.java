/*
 * Builds a body holding only the given hardware key under HardwareKey. The Context argument is not
 * used.
 */
package com.tortafen.account.web.post;

import android.content.Context;

import com.tortafen.api.model.WebPostImpl;

public class CheckHardwareBindingPost extends WebPostImpl {

	String mHardwareKey;

	public CheckHardwareBindingPost(Context context, String hardwareKey) {
		this.mHardwareKey = hardwareKey;
	}

	@Override
	public String getJSONResult() {
		return PostJson.build(mPassCode, "HardwareKey", mHardwareKey);
	}
}
