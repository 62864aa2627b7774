package com.tortafen.api.web;

import android.app.Activity;

import com.tortafen.R;

/**
 * A WebAsyncTask started from a screen, showing the loading dialog while the call runs.
 */
public class WebValueAddedAsyncTask<E> extends WebAsyncTask<E> {

	public WebValueAddedAsyncTask(Activity activity, WebAgentCallback<E> postCallback) {
		super(activity, postCallback);
		setProgressDialog(false, activity.getString(R.string.loading_more));
	}
}
