/*
 * Builds the body that checks a captcha. The account and captcha appear as the account and captcha
 * keys of the single input_datas object.
 */
package com.tortafen.account.web.post;

import com.tortafen.api.model.WebPostImpl;

public class CheckForgetPasswordCaptchaPost extends WebPostImpl {

	String mAccount;
	String mCaptcha;

	public CheckForgetPasswordCaptchaPost(String account, String captcha) {
		this.mAccount = account;
		this.mCaptcha = captcha;
	}

	@Override
	public String getJSONResult() {
		return PostJson.build(mPassCode, "account", mAccount, "captcha", mCaptcha);
	}
}
