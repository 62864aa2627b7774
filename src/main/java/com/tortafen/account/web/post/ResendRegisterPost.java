/*
 * Builds a body holding only the given account under the account key; the Context argument is not
 * kept.
 */
package com.tortafen.account.web.post;

import android.content.Context;

import com.tortafen.api.model.WebPostImpl;

public class ResendRegisterPost extends WebPostImpl {

	String mAccount;

	public ResendRegisterPost(Context context, String account) {
		this.mAccount = account;
	}

	@Override
	public String getJSONResult() {
		return PostJson.build(mPassCode, "account", mAccount);
	}
}
