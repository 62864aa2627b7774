/*
 * Builds a body with the pass code and an empty input_datas object; the Context is ignored.
 */
package com.tortafen.account.web.post;

import android.content.Context;

import com.tortafen.api.model.WebPostImpl;

public class NoMessagePost extends WebPostImpl {

	public NoMessagePost(Context context) {
	}

	@Override
	public String getJSONResult() {
		return PostJson.build(mPassCode);
	}
}
