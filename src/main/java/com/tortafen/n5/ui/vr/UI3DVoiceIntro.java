/*
 * Shows an animated intro screen and plays a recorded intro wave through HciCloudAsrSdk. When
 * playback ends, or when Next or Close is tapped, checkFirstUseVrHelp sends the user to
 * UIVoiceHelp the first time, recording that in SettingsManager, and to the voice main activity
 * after that. Close also switches the intro setting off. Unlike the hint screen, initSdk runs from
 * onCreate and creates only playback, with no recognizer.
 */
package com.tortafen.n5.ui.vr;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.tortafen.R;
import com.tortafen.n5.VRUtils;
import com.tortafen.n5.VoiceWaveFile;
import com.tortafen.n5.VrDataDirectory;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.SettingsManager;

public class UI3DVoiceIntro extends BaseVoiceControl3DActivity {
	private static final String TAG = "UI3DVoiceIntro";
	private ImageView mStartUpanimation;
	private Button mBtnNext;
	private Button mBtnClose;
	private CheckBox mCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setAnimation();

		initSdk();

	}

	@Override
	public int getLayoutId() {
		return R.layout.vr_intro;
	}

	@Override
	public void initSdk() {
		if (mHciCloudAsrSdk == null) {

			VrDataDirectory.pathDataPath(this);
			VRUtils.init(getResources());

			// Replaces the handler every time, unlike the hint screen, which reuses an existing
			// one.
			mVrHandler = new VrSDKHandler();

			initHiCloudSdk(mVrHandler);

			int initErrCode = mHciCloudAsrSdk.createPlay();

			if (initErrCode != 0) {
				DebugHelper.debugLog("VRUtils", "Create TTS fail.");
				return;
			}
			playIntro();
		}
	}

	private void setAnimation() {
		// Any failure, such as the image not holding an AnimationDrawable, is only printed, so the
		// screen still opens without animation.
		try {
			AnimationDrawable animDraw = (AnimationDrawable) mStartUpanimation
					.getDrawable();
			animDraw.setVisible(true, true);
			animDraw.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void playIntro() {
		String speakSentence = "";
		String wavePlayFile = VoiceWaveFile.WAVES_01_INTRO[0];
		play(false, speakSentence, wavePlayFile);
	}

	@Override
	public void findViews() {
		super.findViews();
		mStartUpanimation = (ImageView) findViewById(R.id.startup_animation);
		mBtnNext = (Button) findViewById(R.id.btn_next);
		mBtnClose = (Button) findViewById(R.id.btn_close_intro);
	}

	@Override
	public void setListener() {
		mBtnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkFirstUseVrHelp();
			}
		});

		mBtnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingsManager.setShowVRIntro(UI3DVoiceIntro.this, false);
				checkFirstUseVrHelp();
			}
		});
	}

	private void checkFirstUseVrHelp() {
		if (SettingsManager.hasFirstUseVRHelp(this)) {
			backToVoiceMainActivity(this);
		} else {
			// Marked before help starts, so later calls from either button or from the end of
			// playback go straight to the main activity.
			SettingsManager.setFirstUseVRHelp(this, true);

			Intent intent = new Intent();
			intent.setClass(this, UIVoiceHelp.class);
			// NO_HISTORY keeps UIVoiceHelp off the back stack once the user leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("comefromwherekey", 0);
			startActivity(intent);
		}
	}

	@Override
	public void getBundle(Bundle bundle) {
		if (bundle != null) {
			VRUtils.EntryPage.setId(bundle.getInt("BUNDLE_VOICE_ENTRY_PAGE"));
		}
	}

	@Override
	public void onRecognitionEnd(Message msg) {
	}

	@Override
	public void onPlayTtsDone(Message msg) {
		// Navigates only when isActivityInPauseStatus returns false, so an end of playback while
		// paused does not start another screen.
		if (!isActivityInPauseStatus("onPlayTtsDone")) {
			checkFirstUseVrHelp();
		}
	}

	@Override
	public int getPlayingStringRes() {
		return -1;
	}

	@Override
	public int getRecordingStringRes() {
		return -1;
	}
}
