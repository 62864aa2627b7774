package com.tortafen.api.web;

import android.content.Context;
import android.os.AsyncTask;

/**
 * AsyncTask for the app's web calls, keeping the context the call was started from.
 */
public abstract class BaseValueAddedWebAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	protected Context mContext;

	public BaseValueAddedWebAsyncTask(Context context) {
		mContext = context;
	}
}
