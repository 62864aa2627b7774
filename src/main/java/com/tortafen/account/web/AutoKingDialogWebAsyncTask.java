/*
 * Runs a web task with a progress dialog built by DialogAgent and with handling for network
 * failure, on top of WebAsyncTask. Each constructor first builds the dialog on the UI thread, then
 * registers a dialog callback whose show and dismiss drive that dialog around the task.
 * setNetworkHandler installs a callback that shows a network-unavailable dialog while the activity
 * is alive and falls back to a toast otherwise. The setters return this so calls can be chained.
 */
package com.tortafen.account.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.tortafen.account.utility.DialogAgent;
import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.api.web.WebAgentCallback;
import com.tortafen.api.web.WebAsyncTask;
import com.tortafen.api.web.WebCallback;
import com.tortafen.api.web.WebNetworkCallback;
import com.tortafen.api.web.WebTaskDialogCallback;

/**
 * {@link WebAsyncTask} that shows its own progress dialog while the task runs and
 * can handle network failures by showing a dialog or a toast.
 */
public class AutoKingDialogWebAsyncTask<E> extends WebAsyncTask<E>{

    /**
     * Setting for progress dialog
     */
	AlertDialog mProgressDialog;

	public  AutoKingDialogWebAsyncTask(Activity activity,WebAgentCallback<E> postCallback) {
		super(activity,postCallback);

		// The dialog is built before the callback is registered, but the callback reads
		// mProgressDialog only when show or dismiss run, so it copes with a dialog that does not
		// exist yet.
		setupAutoKingProgressDialog(activity, mActivity.getString(R.string.loading_more));
		setProgressDialog(false, mActivity.getString(R.string.loading_more));
	}
	
	public  AutoKingDialogWebAsyncTask(Context context,WebAgentCallback<E> postCallback) {
		super(context, postCallback);

		setupAutoKingProgressDialog(context, mContext.getString(R.string.loading_more));
        setProgressDialog(false, mContext.getString(R.string.loading_more));
	}

	/**
	 * Prefers mActivity and falls back to the given context only if it is an Activity; with
	 * neither, no dialog is made and show and dismiss do nothing.
	 */
	private void setupAutoKingProgressDialog(Context context, final String loadingStr) {
        try {
        	Activity tmpAct = mActivity;
        	
        	if( tmpAct == null && context instanceof Activity ) {
        		tmpAct = (Activity) context;
        	}
        	
        	if( tmpAct != null ) {
            	// runOnUiThread runs the work at once on the UI thread but only posts it from any
            	// other thread, so mProgressDialog can still be null right after the constructor
            	// returns.
            	final Activity finalActivity = tmpAct;
            	// The dialog has to be created on the UI thread
            	tmpAct.runOnUiThread(new Runnable() {
        			public void run() {
        				mProgressDialog = DialogAgent.getAutoKingProgressDialog(finalActivity);				
        			}
        		});
            	
        	}
        	
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public AutoKingDialogWebAsyncTask<E> setWebCallback(WebCallback<E> webCallback) {
		super.setWebCallback(webCallback);
		return this;
	}

	@Override
	public WebAsyncTask<E> setNetworkHandler(final boolean isCancelable) {

		// When the activity is gone or finishing, no dialog can be shown on it, so the user gets a
		// toast through mContext instead; any exception from building or showing either one is
		// printed and swallowed.
		return setWebNetworkCallback(new WebNetworkCallback() {
			public void onNetworkFail() {
				try {
					if(mActivity != null && !mActivity.isFinishing()) {
						
						Dialog networkUnavaliableDialog = DialogAgent.getNetworkUnavaliableDialog(mActivity);
						networkUnavaliableDialog.setCancelable(isCancelable);
						networkUnavaliableDialog.show();
					} else {
						UtilityApi.showToast(mContext, R.string.network_connect_error);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public AutoKingDialogWebAsyncTask<E> setProgressDialog(final boolean isCancelable,final String loadingStr) {
		super.setWebTaskDialogCallback(new WebTaskDialogCallback() {
			public void show() {
				try {
					// Shows while the activity is alive, or, with no activity, when a context
					// exists; a null dialog is skipped because it may not have been created yet.
					if(mActivity != null && !mActivity.isFinishing()) {
						if( mProgressDialog != null ) {
							mProgressDialog.show();
						}							
						
					} else {
						if( mContext != null ) {
							if( mProgressDialog != null ) {
								mProgressDialog.show();
							}							
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			public void dismiss() {
				// Dismiss needs no activity check; it only skips a dialog that was never created.
				if( mProgressDialog != null )
					mProgressDialog.dismiss();
			}
		});
		return this;
	}

    /**
     * Static helper that shows the same network error toast without needing a task instance.
     */
    public static void showNetworkFailToast(Context mContext) {
    	UtilityApi.showToast(mContext, R.string.network_connect_error);
	}

}
