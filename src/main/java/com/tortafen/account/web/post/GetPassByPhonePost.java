/*
 * Builds a body from the device's hardware id, read at construction, and the caller's account and
 * already encoded password. The keys are did, account, password and sourceid, in that order, with
 * sourceid fixed at "2"; the password is sent exactly as given.
 */
package com.tortafen.account.web.post;

import android.content.Context;

import com.tortafen.api.model.WebPostImpl;
import com.tortafen.api.utility.UtilityApi;

public class GetPassByPhonePost extends WebPostImpl {

	String mHardwareKey;
	String mAccount;
	String mEncodePassword;

	public GetPassByPhonePost(Context context, String account, String encodePassword) {
		this.mAccount = account;
		this.mEncodePassword = encodePassword;
		this.mHardwareKey = UtilityApi.getHardwareId(context);
	}

	@Override
	public String getJSONResult() {
		return PostJson.build(mPassCode, "did", mHardwareKey, "account", mAccount, "password", mEncodePassword, "sourceid", "2");
	}
}
