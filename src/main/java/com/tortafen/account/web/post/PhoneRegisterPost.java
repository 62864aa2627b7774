/*
 * Builds a body with the account and the hardware key under account and HardwareKey. The body puts
 * the account first, although the constructor takes the hardware key first.
 */
package com.tortafen.account.web.post;

import android.content.Context;

import com.tortafen.api.model.WebPostImpl;

public class PhoneRegisterPost extends WebPostImpl {

	String mHardwareKey;
	String mAccount;

	public PhoneRegisterPost(Context context, String hardwareKey, String account) {
		this.mHardwareKey = hardwareKey;
		this.mAccount = account;
	}

	@Override
	public String getJSONResult() {
		return PostJson.build(mPassCode, "account", mAccount, "HardwareKey", mHardwareKey);
	}
}
