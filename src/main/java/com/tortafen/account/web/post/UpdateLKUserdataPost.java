/*
 * Builds a profile body from five UserInfo values: username, birthday, sex from the gender field,
 * email and living. They are read when getJSONResult runs, so later changes to the UserInfo are
 * included; the password and car fields are not sent.
 */
package com.tortafen.account.web.post;

import android.content.Context;

import com.tortafen.account.model.UserInfo;
import com.tortafen.api.model.WebPostImpl;

public class UpdateLKUserdataPost extends WebPostImpl {

	UserInfo mUserInfo;

	public UpdateLKUserdataPost(Context context, UserInfo userInfo) {
		this.mUserInfo = userInfo;
	}

	@Override
	public String getJSONResult() {
		return PostJson.build(mPassCode,
				"username", mUserInfo.getUserName(),
				"birthday", mUserInfo.getBirthdayForServer(),
				"sex", mUserInfo.getGenderForServer(),
				"email", mUserInfo.getEmail(),
				"living", mUserInfo.getLiving());
	}
}
