/*
 * Builds a body holding only the given account under the account key.
 */
package com.tortafen.account.web.post;

import com.tortafen.api.model.WebPostImpl;

public class SendForgetPasswordCaptchaPost extends WebPostImpl {

	String mAccount;

	public SendForgetPasswordCaptchaPost(String account) {
		this.mAccount = account;
	}

	@Override
	public String getJSONResult() {
		return PostJson.build(mPassCode, "account", mAccount);
	}
}
