/*
 * Builds the JSON body for a password change: an object with the inherited mPassCode under
 * input_code and an input_datas array holding one object with the account, the captcha and the
 * already encoded password.
 */
package com.tortafen.account.web.post;

import com.tortafen.api.model.WebPostImpl;

import org.json.JSONException;
import org.json.JSONStringer;

public class ChangeNewPasswordPost extends WebPostImpl {

	String mAccount;
	String mCaptcha;
	String mEncodePassword;
	
	public ChangeNewPasswordPost(String account, String captcha, String encodePassword) {
		this.mAccount = account;
		this.mCaptcha = captcha;
		this.mEncodePassword = encodePassword;
	}
	
	@Override
	public String getJSONResult() {
		String requestJSONData = "";
		try {
			
			JSONStringer jsonText = new JSONStringer();

			jsonText.object();
			jsonText.key("input_code").value(mPassCode);
			jsonText.key("input_datas");
			jsonText.array();
			jsonText.object();
			jsonText.key("account").value(mAccount);
			jsonText.key("captcha").value(mCaptcha);
			jsonText.key("password").value(mEncodePassword);

			jsonText.endObject();
			jsonText.endArray();
			jsonText.endObject();
			
			requestJSONData = jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If the JSONStringer throws, the stack trace is printed and the empty initial string is
		// returned instead of a partial body.
		return requestJSONData;
	}

}
