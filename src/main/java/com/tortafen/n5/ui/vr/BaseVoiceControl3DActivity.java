/*
 * Wraps an HciCloudAsrSdk instance for voice activities. initHiCloudSdk builds it with a handler
 * and exposes it as mBaseVoiceSdk. onPause tears it down through destoryHciCloudSdk: recognition
 * stops only for follow codes 304 or 303, playback is stopped and released when an instance
 * exists, and mFollow is reset to 301.
 */
package com.tortafen.n5.ui.vr;

import android.os.Bundle;
import android.os.Handler;

import com.tortafen.utility.DebugHelper;
import com.velvalia.asr.HciCloudAsrSdk;

public abstract class BaseVoiceControl3DActivity extends BaseVoiceActivity {
	public static String TAG = "BaseVoiceControl3DActivity";
	public HciCloudAsrSdk mHciCloudAsrSdk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Stop Voice engine
	 * 
	 * @param intFollow
	 *            work Follow
	 */
	public void stopVoiceEngine(int intFollow) {
		DebugHelper.debugLog(TAG, "stopRecog()");
		if (intFollow == 304
				|| intFollow == 303) {
			if (mHciCloudAsrSdk != null)
				mHciCloudAsrSdk.stopRecog();
		}

		if (mHciCloudAsrSdk != null) {
			try {
				mHciCloudAsrSdk.stopPlay();
				mHciCloudAsrSdk.ReleasePlay();

			} catch (NullPointerException e) {
				e.printStackTrace();
			} finally {
				// Cleared even if stopping throws, so a subclass initSdk that checks for null
				// builds a fresh instance on the next resume.
				mHciCloudAsrSdk = null;
			}
		}
	}

	void initHiCloudSdk(Handler handler) {
		mHciCloudAsrSdk = new HciCloudAsrSdk(this, handler);
		mBaseVoiceSdk = mHciCloudAsrSdk;
	}

	/**
	 * Destroy HiCloudSdk
	 */
	void destoryHciCloudSdk() {
		stopVoiceEngine(mFollow);
		mFollow = 301;
	}

	@Override
	protected void onPause() {
		super.onPause();
		destoryHciCloudSdk();
	}

	@Override
	public void onResume() {
		super.onResume();

	}
}
