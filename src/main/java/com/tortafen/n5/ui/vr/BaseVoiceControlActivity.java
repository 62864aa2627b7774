/*
 * Manages two speech engines for voice activities. The first is a per-activity VrSdk, which
 * initVrSdk configures with a language, resource directories and an engine before exposing it as
 * mBaseVoiceSdk. The second is a static CNPRecog shared across instances. onPause runs
 * destoryVrSdk, which stops whichever engine matches mFollow, tears down VrSdk playback and its
 * recognizer, and resets mFollow to 301. The CNPRecog is released separately, through stopCNPRecog
 * or destoryCnpRecog.
 */
package com.tortafen.n5.ui.vr;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.prilaren.utility.CNPRecog;
import com.prilaren.utility.VrSdk;
import com.tortafen.n5.VrData;
import com.tortafen.n5.VrDataDirectory;
import com.tortafen.utility.DebugHelper;

public abstract class BaseVoiceControlActivity extends BaseVoiceActivity {
	public static String TAG = "BaseVoiceControlActivity";
	public VrSdk mVrSdk;
	VrData mVrData;
	/**
	 * Static, so one CNPRecog is shared by all instances of every subclass until one of the
	 * release methods nulls it.
	 */
	public static CNPRecog mCnpRecog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Release CNaviPro Resource
	 * 
	 * @param context
	 */
	public void stopCNPRecog(Context context) {
		if (mCnpRecog != null) {
			DebugHelper.debugLog(TAG, "Release & Stop CNaviPro Engine.");
			try {
				mCnpRecog.Stop();
				mCnpRecog.Release();
				// Stays non-null if Stop or Release throws, so the caller sees a toast and a later
				// call tries again.
				mCnpRecog = null;
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "Exception:StopCNPRecog Failed", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Universal Stop Voice engine
	 * 
	 * @param intFollow
	 *            work Follow
	 */
	public void stopVoiceEngine(int intFollow) {
		if (intFollow == 304) {
			DebugHelper.debugLog(TAG, "mCnpRecog.Stop()");
			if (mCnpRecog != null)
				mCnpRecog.Stop();

		} else if (intFollow == 303) {
			DebugHelper.debugLog(TAG, "mVrSdk.stopRecog()");
			if (mVrSdk != null)
				mVrSdk.stopRecog();
		}

		if (mVrSdk != null) {
			try {
				mVrSdk.stopPlay();
				mVrSdk.destroyRecognizer();
				mVrSdk.ReleasePlay();

			} catch (NullPointerException e) {
				e.printStackTrace();
			} finally {
				mVrSdk = null;
			}
		}
	}

	void initVrSdk(Handler handler) {
		mVrSdk = new VrSdk(this, handler);
		mVrSdk.specifyLanguage((byte) 4, (byte) 1);
		mVrSdk.setLibResDir(VrDataDirectory.getVRLibInnerDir(this),
				VrDataDirectory.getVRDestFolderPath(this));
		mVrSdk.setEngine();
		mBaseVoiceSdk = mVrSdk;
	}

	/**
	 * Destroy VrSdk
	 */
	void destoryVrSdk() {
		stopVoiceEngine(mFollow);
		mFollow = 301;
	}

	public static void destoryCnpRecog() {
		try {
			if (mCnpRecog != null) {
				mCnpRecog.Release();
				mCnpRecog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		destoryVrSdk();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
