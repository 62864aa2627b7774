/*
 * Wraps the library's shared wake-up helper in a lazily created singleton. startHciWakeUpListener
 * stores the caller's callback, marks listening as started, then registers a listener that
 * forwards each detected keyword and its score to that callback. Errors are only logged, and a
 * cancel event clears the listening flag. Stopping and releasing pass straight through to the
 * helper.
 */
package com.tortafen.vr.hci;

import android.content.Context;

import com.velvalia.hcicloudseedwakeup.HciCloudWakeupHelper;
import com.velvalia.hcicloudseedwakeup.OnWakeupListener;

public class HciWakeUp {
	public static final String TAG = "VR_WakeUp";

	public interface WakeUpResultCallBack {
		public void onFinish(String msg, int score);
	}

	private WakeUpResultCallBack mWakeResultResultCallBack;

	/**
	 * Static, so the flag is shared by the whole process; it is changed only through the
	 * synchronized setter.
	 */
	private static boolean bstartWakeUpListening = false;
	private static HciWakeUp instance = null;

	/**
	 * Uses the callback stored by startHciWakeUpListener, so calling this earlier throws
	 * NullPointerException.
	 */
	public void setWakeUpResult(String result, int score) {
		mWakeResultResultCallBack.onFinish(result, score);
	}

	public static HciWakeUp getInstance() {
		if (instance == null)
			instance = new HciWakeUp();
		return instance;
	}

	public void startHciWakeUpListener(Context context, String keywordList,
			int scoreThreshold, WakeUpResultCallBack myWakeUpResultCallBack) {
		mWakeResultResultCallBack = myWakeUpResultCallBack;
		DebugHelper.debugLog(TAG, "startHciWakeUpListener");
		// Set before the helper starts, and only onCanceled resets it, so the flag stays true
		// after onError.
		setWakeUpStatus(true);
		HciCloudWakeupHelper.getInstance().startWakeupListening(context,
				keywordList, scoreThreshold, new OnWakeupListener() {

					@Override
					public void onSuccess(String keywordResult, int score) {
						DebugHelper.debugLog(TAG, "wake up success "
								+ keywordResult + "score = " + score);
						setWakeUpResult(keywordResult, score);
					}

					@Override
					public void onError(int errorCode) {
						DebugHelper
								.debugLog(TAG, "wake up onError:" + errorCode);
					}

					@Override
					public void onCanceled() {
						DebugHelper.debugLog(TAG, "wake up cancelled");
						setWakeUpStatus(false);
					}
				});
	}

	/**
	 * Does not clear the flag itself; that happens only if the helper calls onCanceled.
	 */
	public void stopHciWakeUpListener() {
		HciCloudWakeupHelper.getInstance().cancelWakeupListening();
	}

	public void releaseHciWakeUpListener() {
		HciCloudWakeupHelper.getInstance().release();
	}

	private synchronized void setWakeUpStatus(boolean status) {
		bstartWakeUpListening = status;
	}

	public synchronized boolean getWakeUpStatus() {
		return bstartWakeUpListening;
	}
}
