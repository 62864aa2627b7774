/*
 * Builds a body holding only the pass code and one empty object in input_datas; the Context
 * argument is not kept.
 */
package com.tortafen.account.web.post;

import android.content.Context;

import com.tortafen.api.model.WebPostImpl;

public class GetUserOwnCarsPost extends WebPostImpl {

	public GetUserOwnCarsPost(Context context) {
	}

	@Override
	public String getJSONResult() {
		return PostJson.build(mPassCode);
	}
}
