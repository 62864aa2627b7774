package com.tortafen.api.web;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tortafen.R;

/**
 * Runs a web call (WebAgentCallback) in the background. Before it, the network is checked (without
 * one the call is not made and the network callback is told) and the progress dialog shown; after
 * it, the dialog is dismissed and the WebCallback gets the result, or onResultFail when the call
 * threw or gave null, and then onResultFinal.
 */
public class WebAsyncTask<E> extends AsyncTask<Object, Object, E> {

	protected Activity mActivity;
	protected Context mContext;

	WebAgentCallback<E> mPostCallback;
	WebCallback<E> mWebCallback;
	WebNetworkCallback mWebNetworkCallback;
	WebTaskDialogCallback mWebTaskDialogCallback;
	boolean mShowNetworkDialog = true;
	boolean mShowProgressDialog = true;

	public WebAsyncTask(Activity activity, WebAgentCallback<E> postCallback) {
		this((Context) activity, postCallback);
		mActivity = activity;
	}

	public WebAsyncTask(Context context, WebAgentCallback<E> postCallback) {
		mContext = context;
		mPostCallback = postCallback;
		setNetworkHandler(false);
	}

	public WebAsyncTask<E> setWebCallback(WebCallback<E> webCallback) {
		mWebCallback = webCallback;
		return this;
	}

	public WebAsyncTask<E> setWebNetworkCallback(WebNetworkCallback webNetworkCallback) {
		mWebNetworkCallback = webNetworkCallback;
		return this;
	}

	public WebAsyncTask<E> setWebTaskDialogCallback(WebTaskDialogCallback webTaskDialogCallback) {
		mWebTaskDialogCallback = webTaskDialogCallback;
		return this;
	}

	/** Without network a toast tells so. */
	public WebAsyncTask<E> setNetworkHandler(boolean isCancelable) {
		return setWebNetworkCallback(new WebNetworkCallback() {
			public void onNetworkFail() {
				Toast.makeText(mContext, R.string.network_connect_error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** A plain progress dialog while the call runs; only an Activity can show it. */
	public WebAsyncTask<E> setProgressDialog(final boolean isCancelable, final String loadingStr) {
		return setWebTaskDialogCallback(new WebTaskDialogCallback() {
			ProgressDialog mDialog;

			public void show() {
				if (mActivity != null && !mActivity.isFinishing())
					mDialog = ProgressDialog.show(mActivity, null, loadingStr, true, isCancelable);
			}

			public void dismiss() {
				if (mDialog != null && mDialog.isShowing()) {
					try {
						mDialog.dismiss();
					} catch (IllegalArgumentException e) {
						// the activity's window is already gone
					}
				}
				mDialog = null;
			}
		});
	}

	public WebAsyncTask<E> notShowNetworkDialog() {
		mShowNetworkDialog = false;
		return this;
	}

	public WebAsyncTask<E> notShowProgressDialog() {
		mShowProgressDialog = false;
		return this;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			cancel(true);
			if (mShowNetworkDialog && mWebNetworkCallback != null)
				mWebNetworkCallback.onNetworkFail();
			return;
		}
		if (mShowProgressDialog && mWebTaskDialogCallback != null)
			mWebTaskDialogCallback.show();
		if (mWebCallback != null)
			mWebCallback.onPreExecute();
	}

	@Override
	protected E doInBackground(Object... params) {
		try {
			return mPostCallback.getWebAgentResult();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(E result) {
		super.onPostExecute(result);
		if (mWebTaskDialogCallback != null)
			mWebTaskDialogCallback.dismiss();
		if (mWebCallback != null) {
			if (result != null)
				mWebCallback.onResultSucceed(result);
			else
				mWebCallback.onResultFail();
			mWebCallback.onResultFinal();
		}
	}
}
