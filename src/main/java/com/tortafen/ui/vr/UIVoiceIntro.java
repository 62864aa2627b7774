/*
 * Shows the voice-recognition intro screen with a frame animation and plays the intro wave, then
 * moves on to the voice main screen or the help screen. That move happens when the intro wave
 * finishes or the user presses Pass or Not Show, and all three paths go through goVoiceMain. The
 * Not Show button also stores that the intro shouldn't be shown again. The engine is created with
 * a handler only when no engine exists, no dialog is shown and the sleep flag is off.
 */
package com.tortafen.ui.vr;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.prilaren.utility.VrSdk;
import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CompositeButton;

public class UIVoiceIntro extends UIVRControl
{
	/**
	 * local UI element
	 */
	private CompositeButton mBtnHome;
	private CompositeButton mBtnPass;
	private CompositeButton mBtnNotShow;
	private ImageView mImageView;

	private static final String TAG = "UIVoiceIntro";
	
	private VrSDKHandler mVrHandler;

	@Override
	protected void init()
	{
		Log.v(TAG,"init()");
		
		super.init();
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnPass = (CompositeButton) view.findViewById(R.id.btn_pass);
		mBtnNotShow = (CompositeButton) view.findViewById(R.id.btn_not_show);
		mImageView = (ImageView)view.findViewById(R.id.img_intro);
		
		mBtnPass.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 播放home音效
				NaviKingService.beepValneVelHome();
				
				// The same flag is passed to CheckBreakHandler, so later engine messages are
				// checked against this press.
				bBtnPressed = true;
				
				goVoiceMain(false);
			}
		});

		mBtnNotShow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				NaviKingService.beepValneVelHome();

				bBtnPressed = true;

				goVoiceMain(true);
			}
		});

		mBtnHome.setOnClickListener(onBtnHome);
		
		Log.v(TAG,"init()- Leave");
	}

	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 播放home音效
			NaviKingService.beepValneVelHome();

			bBtnPressed = true;

			SceneManager.setUIView(R.layout.home);
		}
	};
	
	// 點選Btn和切換畫面的動作統一
	private void goVoiceMain(boolean isNeverShowAgain){
		// Saves the choice as setOperateHint(1) for never-show-again and 0 otherwise. Then it
		// opens vr_main when GetIfCheckVRHelp returns true, or vr_help first.
		Log.v(TAG,"goVoiceMain()");
		
		if (isNeverShowAgain)
			SettingsManager.setOperateHint(1);
		else
			SettingsManager.setOperateHint(0);

		boolean isNeverShowHelp = SettingsManager.GetIfCheckVRHelp();

		if (isNeverShowHelp)
			SceneManager.setUIView(R.layout.vr_main);
		else
			SceneManager.setUIView(R.layout.vr_help);
		
		Log.v(TAG,"goVoiceMain() - Leave");
		
	}

	@Override
	protected void onEnter()
	{
		Log.v(TAG,"onEnter()");
		
		super.onEnter();
		
		// 開場的gif動畫
		AnimationDrawable animDraw = (AnimationDrawable)mImageView.getDrawable();		
		// The animation restarts on every entry, before the engine checks, so it runs even when no
		// engine is created.
		animDraw.setVisible(true, true);
		animDraw.start();
		
		// Skips engine setup when one already exists, a dialog is shown or the sleep flag is set;
		// the screen then waits for a button press.
		if(mVrSdk != null || mIsDialogShow || VRUtils.IS_VR_VOICE_THREAD_SLEEP_ENABLED)
			return;
		
		setIsDialogShow(false);
		mVrHandler = new VrSDKHandler();
		mVrSdk = new VrSdk(activity, mVrHandler);
		mVrSdk.specifyLanguage((byte) 4, (byte) 1);
		// 路徑後補上'/'
		mVrSdk.setLibResDir(DataDirectoryHelper.VR.getVRLibInnerDir(activity) + "/", DataDirectoryHelper.VR.getVRDir(activity));
		mVrSdk.setEngine();
		
		if (mVrSdk.createRecognizer() != 0)
		{
			Log.v("VRManager", "Create recognizer fail.");
			return;
		}

		if (mVrSdk.createPlay() != 0)
		{
			Log.v("VRManager", "Create TTS fail.");
			return;
		}
		else
		{
			String speakWord = "";
			// The first entry of the intro set is played as a wave with empty spoken text,
			// whatever VRUtils.bWaveTTSEnabled says.
			String wavePlayFile = VRUtils.VoiceWaveFile.WAVES_01_INTRO[0];
			try
			{
				playTTSOnly(speakWord, wavePlayFile);
			}
			catch (Exception npe)
			{
				Log.e(TAG, "Play intro wave fail.", npe);
			}
		}  		
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		// Back is consumed so the intro can't be left with the back key; other keys go to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}

		return super.onKeyPressed(keyCode, event);
	}

	@Override
	protected void onExit() {
		Log.v(TAG,"onExit()");
		
		super.onExit();
		
		// Unless rotating, stops the engine and resets the mute, follow and recording state, as
		// the hint screen does.
		if(!mIsRotate)
		{
			StopVoiceEngine(mFollow);
			VRUtils.FLAG_USING_VR_MUTE_NAVI_TTS = false;
			
			mFollow = VRUtils.FOLLOW_INIT;
			mIsRecording = false;
		}
		
		Log.v(TAG,"onExit() - Leave ");
	}
	
	private final class VrSDKHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			Log.v(TAG,"handleMessage");
			
			if( CheckBreakHandler(bBtnPressed,mIsDialogShow,VRUtils.IS_VR_VOICE_THREAD_SLEEP_ENABLED) )
				return;
			
			switch (msg.what)
			{
				// The end of the intro prompt moves on as if Pass were pressed, without storing
				// never-show-again.
				case 2:
				case 18:	
					Log.d(TAG,"MSG_TTS_END");
					
					goVoiceMain(false);
				
				break;
		
				// These codes are only logged.
				case 33:
				case -2000:
				case 34:
					Log.d(TAG,"RECOGINITION FAIL:START:FAILED");
				break;
				
				default:

					super.handleMessage(msg);
				break;
			}
			Log.v(TAG,"handleMessage - Leave");
		}
	}
}
