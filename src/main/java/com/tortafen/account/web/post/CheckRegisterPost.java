/*
 * Serializes a registration check request as JSON, using the same input_code plus a one-element
 * input_datas array layout as the other post classes.
 */
package com.tortafen.account.web.post;

import android.content.Context;

import com.tortafen.api.model.WebPostImpl;

import org.json.JSONException;
import org.json.JSONStringer;

public class CheckRegisterPost extends WebPostImpl {

	Context mContext;
	String mAccount, mImsi, mCaptcha;	
	
	public CheckRegisterPost(Context context, String account, String imsi, String captcha) {
		this.mContext = context;
		this.mAccount = account;
		this.mImsi = imsi;
		this.mCaptcha = captcha;
		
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
			// mImsi is sent under the mixed-case key HardwareKey, while CreateAccountPost uses
			// lowercase hardwarekey; keys go out exactly as written.
			jsonText.key("HardwareKey").value(mImsi);
			jsonText.key("captcha").value(mCaptcha);

			jsonText.endObject();
			jsonText.endArray();
			jsonText.endObject();
			
			requestJSONData = jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestJSONData; 
	}

}
