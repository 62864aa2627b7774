/*
 * Shows a voice-recognition hint screen and plays a matching prompt, then chooses where to go once
 * playback ends. The hint type is set beforehand through the static setStatusType, and address
 * details through setNameAddress. On entry, handleTTSAction fills the title, the body and either
 * the spoken text or the wave path. onEnter then creates the VrSdk engine with a VrSDKHandler and
 * plays the prompt. Messages from the engine reach the handler, which reads the shared static
 * counter and the type. It either leaves voice mode, returns to the voice main screen or returns
 * to the previous view.
 */
package com.tortafen.ui.vr;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.prilaren.utility.VrSdk;
import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CompositeButton;

public class UIVoiceHint extends UIVRControl
{	
	/**
	 * Static, so the value set through setStatusType before the screen is entered is the one both
	 * handleTTSAction and the handler read; it picks the hint content and where the handler goes
	 * after playback.
	 */
	private static int mTTSType = 0;
	/**
	 * Static counter shared by every instance; addCount raises it from outside, most hint types
	 * reset it, and when it equals exactly 2 at playback end the handler leaves voice mode.
	 */
	private static int mTTSCount = 0;
	
	final String TAG = "UIVoiceHint";
	
	public static void addCount(){
		++mTTSCount;
	}
	
	public static void resetCount(){
		mTTSCount = 0;
	}
	
	public void setStatusType(int type){
		mTTSType = type;
	}
	
	private static String mName = null;
	private static String mAddress = null;
	private VrSDKHandler mVrHandler;
	
	/**
	 * Kept statically for the next invalid-address hint only, because handleTTSAction sets both
	 * back to null at its end whatever the type.
	 */
	public static void setNameAddress(String strName, String strAddress){
		mName = strName;
		mAddress = strAddress;
	}
	
	@Override
	protected void init() {
		PrintLog("VRManager", getClass().getSimpleName() + ":init() ,Enter");
		super.init();
		
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnVoiceCommand = (CompositeButton) view.findViewById(R.id.btn_voice_command);
		mTxtBody = (TextView) view.findViewById(R.id.txtBody);
		
		mBtnHome.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 播放home音效
				NaviKingService.beepValneVelHome();				
				Log.v("VrSDKHandler","GoHomeBtn");
				// bBtnPressed is one of the inputs CheckBreakHandler checks before the handler
				// acts on any engine message that arrives after this press.
				bBtnPressed = true;
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		PrintLog("VRManager", getClass().getSimpleName() + ":init() ,Leave");
	}
	
	@Override
	protected void onEnter()
	{
		PrintLog("VRManager", getClass().getSimpleName() + ":onEnter()->mIsRotae =" + mIsRotate +",Enter");
		
		super.onEnter();
		
		// 設定輸入的Text不可編輯
		mBtnVoiceCommand.setEnabled(false);
		
		// Must run before the engine setup below, because it fills ttsSpeakWord and
		// wavePlayingFile for playTTSOnly; it also updates the labels when no engine is created.
		handleTTSAction(mTTSType);
		
		// The engine is built only when none exists, no dialog is shown and the voice-thread sleep
		// flag is off; otherwise the hint text appears but nothing is played here.
		if(mVrSdk == null && !mIsDialogShow && !VRUtils.IS_VR_VOICE_THREAD_SLEEP_ENABLED)
		{
			// 建立VrHandler
			mVrHandler = new VrSDKHandler();
			
			UIVRControl.setIsDialogShow(false);
			mVrSdk = new VrSdk(activity, mVrHandler);
			mVrSdk.specifyLanguage((byte) 4, (byte) 1);
			mVrSdk.setLibResDir(DataDirectoryHelper.VR.getVRLibInnerDir(activity), DataDirectoryHelper.VR.getVRDir(activity));
			mVrSdk.setEngine();
			// Any nonzero result counts as failure; the method returns early with no prompt
			// played, so the hint stays on screen without sound.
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
				try
				{
					PrintLog("VRManager", getClass().getSimpleName() + ":Play TTS");
					// An exception from playback is only logged, so the screen stays without sound.
					playTTSOnly(ttsSpeakWord,wavePlayingFile);
				}
				catch (Exception npe)
				{
					Log.e(TAG, "Play hint wave fail.", npe);
				}
			}
		}
		PrintLog("VRManager", getClass().getSimpleName() + ":onEnter() ,Leave");
	}
	
	/**
	 * Receives engine messages on the thread whose looper it was created on; CheckBreakHandler can
	 * stop a message from being handled at all.
	 */
	private final class VrSDKHandler extends Handler
	{
		final String TAG = "VrSDKHandler";			

		@Override
		public void handleMessage(Message msg)
		{
			PrintLog("VRManager", "UIVoiceHint::handleMessage() ,Enter");
			
			if( CheckBreakHandler(bBtnPressed,mIsDialogShow,VRUtils.IS_VR_VOICE_THREAD_SLEEP_ENABLED) )
				return;
			
			switch (msg.what)
			{
				// No break here, so after logging, case 2 runs the same end-of-playback logic as
				// case 18.
				case 2:	
				{
					Log.d(TAG,"MSG_TTS_END");
				}
				
				case 18:
				
					Log.d(TAG,"MSG_PLAY_END");
				
					// 連續兩次逾時後離開語音
					if(mTTSCount == 2){
						// reset the counter
						resetCount();				
						// Example: TIME_OUT_LEAVE forces the counter to 2 in handleTTSAction, so
						// once its goodbye prompt finishes, this branch clears the counter and
						// leaves voice mode.
						onBack2Activer(activity);
					}
					// 這些提示類型播放完後回到語音主畫面
					else if(mTTSType == TTS_HINT_STATUS_TARGET_EXIST || mTTSType == TTS_HINT_STATUS_NO_MORE_ITEM
							|| mTTSType == TTS_HINT_STATUS_ROUTIND_FAILED || mTTSType == TTS_HINT_STATUS_ADDRESS_INVAILD
							|| mTTSType == TTS_HINT_STATUS_RECO_NO_RESULT || mTTSType == TTS_HINT_STATUS_SHOW_ME_HELP
							|| mTTSType == TTS_HINT_STATUS_HOME_NOT_SET)
					{
						// 先把count归零
						resetCount();
						
						onVrMain();
					}
					else
					{
						// Types not listed above, such as a time-out while the counter is below 2,
						// go back to the view that was shown before this hint.
						returnToPrevious();
					}
				
				break;
				
				// These codes are swallowed with no action so they never reach the base Handler.
				case -2000:
				case 33:
				case 34:
				break;
				
				default:

					// Any other code goes to the base Handler.
					super.handleMessage(msg);
				break;
			}
			
			PrintLog("VRManager", "UIVoiceHint:handleMessage() ,Leave");
		}
	}
	 
	/*
	 * 根據不同情境執行不同TTS
	 * @type 0:NO_RESULT
	 *       1:TIME_OUT
	 *       2:TIME_OUT2
	 *       3:WRONG_ADD
	 *       4:FAIL_RECACULATING
	 *       5:GOAL_ALREADY_EXIST
	 *       6:NO_MORE_ADD
	 *       7:HELP
	 *       8:NO_HOME
	 *       9:NO_ADDR
	 *       10:NEW_YEAR
	 */
	String ttsTitle = null;
	String ttsBody = null;
	/**
	 * Exactly one of these two gets real content: the spoken text when VRUtils.bWaveTTSEnabled is
	 * false, the wave path when it is true; the other is set to an empty string.
	 */
	String ttsSpeakWord = null;
	String wavePlayingFile = null;
	
	// 使用wave檔對話
	private void handleTTSAction(int type)
	{
		PrintLog("VRManager", getClass().getSimpleName() + ":handleTTSAction() ,Enter");
		
		// A type that matches no case leaves all four fields as the previous call set them, or
		// null on the first call, and the labels are still updated with those values.
		switch (type)
		{
			case TTS_HINT_STATUS_RECO_NO_RESULT:
				ttsTitle = activity.getString(R.string.vr_tts_hint_voice_recong_no_result);
				ttsBody = activity.getString(R.string.vr_tts_hint_voice_recong_no_result2);
				ttsSpeakWord = VRUtils.bWaveTTSEnabled ? "" : activity.getString(R.string.vr_tts_hint_voice_recong_no_result2);
				wavePlayingFile = VRUtils.bWaveTTSEnabled ?  VRUtils.VoiceWaveFile.WAVES_06_NO_RESULT[0] : "";
				break;
				
			case TTS_HINT_STATUS_TIME_OUT_LEAVE:
				// No break: the counter is forced to 2 and control falls into the TIME_OUT case,
				// which then picks the goodbye text and clip.
				mTTSCount = 2;
				
			case TTS_HINT_STATUS_TIME_OUT:
				// With the counter at 2 the goodbye body is shown and a random clip comes from the
				// leave set; otherwise the speak-again body and a clip from the time-out set are
				// used.
				if(mTTSCount == 2)
				{
					ttsTitle = activity.getString(R.string.vr_tts_hint_voice_null);
					ttsBody = activity.getString(R.string.vr_tts_hint_voice_null_bye);
					String s = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_08_TIME_OUT2_LEAVE);
					ttsSpeakWord = VRUtils.bWaveTTSEnabled ? "" : ttsBody;
					wavePlayingFile = !VRUtils.bWaveTTSEnabled ? "" : s;					
				}
				else
				{
					ttsTitle = activity.getString(R.string.vr_tts_hint_voice_null);
					ttsBody = activity.getString(R.string.vr_tts_hint_voice_null_speak_again);
					String s = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_07_TIME_OUT);
					ttsSpeakWord = VRUtils.bWaveTTSEnabled ? "" : ttsBody;
					wavePlayingFile = !VRUtils.bWaveTTSEnabled ? "" : s;
				}
				break;
				
			case TTS_HINT_STATUS_ADDRESS_INVAILD:
				ttsTitle = activity.getString(R.string.vr_tts_hint_voice_addr_not_found);
				
				// mAddress is formatted into the body; if mName is set, the name text is placed in
				// front of it, so a name and an address yield one combined body string.
				ttsBody = activity.getString(R.string.vr_tts_hint_voice_addr_not_found2, mAddress);
				
				if(mName != null)
					ttsBody = activity.getString(R.string.vr_tts_hint_voice_addr_not_found_name, mName) + ttsBody;
				
				ttsSpeakWord = VRUtils.bWaveTTSEnabled ? "" : ttsBody;
				wavePlayingFile = VRUtils.bWaveTTSEnabled ? VRUtils.VoiceWaveFile.WAVES_09_WRONG_ADD[0] : "";
				break;
				
			case TTS_HINT_STATUS_ROUTIND_FAILED:
				ttsTitle = activity.getString(R.string.vr_tts_hint_voice_routing_failed);
				ttsBody = activity.getString(R.string.vr_tts_hint_voice_routing_failed2);
				ttsSpeakWord = VRUtils.bWaveTTSEnabled ? "" : activity.getString(R.string.vr_tts_hint_voice_routing_failed);
				wavePlayingFile = VRUtils.bWaveTTSEnabled ?  VRUtils.VoiceWaveFile.WAVES_18_FAIL_RECACULATING[0] : "";
				// Only this hint type stops recognition while the hint is being prepared.
				StopCNPRecog();
				break;

			case TTS_HINT_STATUS_TARGET_EXIST:
				ttsTitle = activity.getString(R.string.vr_tts_hint_voice_target_exist);
				ttsBody = activity.getString(R.string.vr_tts_hint_voice_target_exist2);
				ttsSpeakWord = VRUtils.bWaveTTSEnabled ? "" : activity.getString(R.string.vr_tts_hint_voice_target_exist2);
				wavePlayingFile = VRUtils.bWaveTTSEnabled ? VRUtils.VoiceWaveFile.WAVES_12_GOAL_ALREADY_EXSIT[0] : "";
				break;

			case TTS_HINT_STATUS_NO_MORE_ITEM:
				ttsTitle = activity.getString(R.string.vr_tts_hint_voice_no_more_item);
				ttsBody = activity.getString(R.string.vr_tts_hint_voice_no_more_item2);
				ttsSpeakWord = VRUtils.bWaveTTSEnabled ? "" : activity.getString(R.string.vr_tts_hint_voice_no_more_item);
				wavePlayingFile = VRUtils.bWaveTTSEnabled ?  VRUtils.VoiceWaveFile.WAVES_05_NO_MORE_CHOICE[0] : "";
				break;
				
			case TTS_HINT_STATUS_SHOW_ME_HELP:
				ttsTitle = activity.getString(R.string.vr_txt_msg_help_title);
				ttsBody = activity.getString(R.string.vr_txt_msg_help);
				ttsSpeakWord = VRUtils.bWaveTTSEnabled ? "" : activity.getString(R.string.vr_txt_msg_help);
				wavePlayingFile = VRUtils.bWaveTTSEnabled ? VRUtils.VoiceWaveFile.WAVES_13_HELP[0] : "";
				break;
			
			// new tts action when home is unknown
			case TTS_HINT_STATUS_HOME_NOT_SET:
				ttsTitle = activity.getString(R.string.vr_tts_hint_voice_home_not_set);
				ttsBody = activity.getString(R.string.vr_tts_hint_voice_home_not_set2);
				ttsSpeakWord = activity.getString(R.string.vr_tts_hint_voice_home_not_set);
				// A random clip is always picked, then dropped below in favour of the spoken text
				// if wave playback is off.
				wavePlayingFile = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_06_NO_HOME);
				ttsSpeakWord = VRUtils.bWaveTTSEnabled ? "" : ttsSpeakWord;
				wavePlayingFile = VRUtils.bWaveTTSEnabled ? wavePlayingFile : "";
				break;
				
			case TTS_HINT_STATUS_ADDR_NOT_COMPLEX:
				ttsTitle = activity.getString(R.string.vr_tts_hint_voice_addr_not_complex);
				ttsBody = activity.getString(R.string.vr_tts_hint_voice_addr_not_complex2);
				ttsSpeakWord = activity.getString(R.string.vr_tts_hint_voice_addr_not_complex);
				wavePlayingFile = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_06_NO_ADDR);
				
				ttsSpeakWord = VRUtils.bWaveTTSEnabled ? "" : ttsSpeakWord;
				wavePlayingFile = VRUtils.bWaveTTSEnabled ? wavePlayingFile : "";
				break;
				
				case TTS_HINT_STATUS_HAPPY_NEW_YEAR:
					ttsTitle = activity.getString(R.string.vr_tts_hint_voice_holiday_new_year);
					ttsBody = activity.getString(R.string.vr_tts_hint_voice_holiday_new_year2);
					ttsSpeakWord = activity.getString(R.string.vr_tts_hint_voice_holiday_new_year2);
					wavePlayingFile = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_GAME);
					
					ttsSpeakWord = VRUtils.bWaveTTSEnabled ? "" : ttsSpeakWord;
					wavePlayingFile = VRUtils.bWaveTTSEnabled ? wavePlayingFile : "";
					break;
		}

		// The counter is kept only for types 1 and 2; every other type resets it here, after the
		// switch has run.
		if(type != 2 && type != 1)
		{
			resetCount();
		}
		
		// Snapshots the current values so the UI thread shows exactly these, even if the fields
		// are reassigned before the Runnable runs.
		final String _ttsTitle = ttsTitle;
		final String _ttsBody = ttsBody;
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mBtnVoiceCommand.setLabelString(_ttsTitle);
				mTxtBody.setText(_ttsBody);
			}
		});
		
		// Cleared so a later hint doesn't reuse a name or address meant for this one.
		mName = null;
		mAddress = null;
		
		PrintLog("VRManager", getClass().getSimpleName() + ":handleTTSAction() ,Leave");
	}
	
	@Override
	public void returnToPrevious() 
	{	
		// Goes to whatever view id SceneManager reports as previous.
		SceneManager.setUIView(SceneManager.getPreviousViewId());
	}
	
	@Override
	protected void onExit() {
		PrintLog("VRManager", getClass().getSimpleName() + ":onExit() ,Enter");
		
		super.onExit();
		
		// A rotation leaves the engine running. Otherwise the engine is stopped with the current
		// mFollow, the navigation-prompt mute is lifted, and the follow and recording state is
		// reset for the next voice screen.
		if(!mIsRotate)
		{
			StopVoiceEngine(mFollow);
			VRUtils.FLAG_USING_VR_MUTE_NAVI_TTS = false;
			
			mFollow = VRUtils.FOLLOW_INIT;
			mIsRecording = false;
		}
		
		PrintLog("VRManager", getClass().getSimpleName() + ":onExit() ,Leave");
	}
    
}
