/*
 * Serves as the shared base for the voice-recognition screens. Static state (the recognizer and
 * voice SDK handles, which screen opened voice input, the home POI and the dialog flag) is shared
 * between the static helpers and every subclass. Spoken prompts are built by clearing the SDK play
 * queue, adding one synthesized TTS buffer and then any prerecorded clips, and only then starting
 * playback. Screen changes go through SceneManager, mostly posted with runOnUiThread.
 * StopVoiceEngine and StopCNPRecog tear the engines down and null their handles, after which play
 * does nothing until mVrSdk is assigned again.
 */
package com.tortafen.ui.vr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.prilaren.utility.CNPRecog;
import com.prilaren.utility.VrSdk;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.WavNtvEngine;
import com.tortafen.model.POIData;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CompositeButton;

import java.io.File;
import java.util.ArrayList;

public class UIVRControl extends UIControl {

	/**
	 * getActiveLayoutID maps 1 to navi_menu and 3 to navi_main_dialog; 2, and any other value,
	 * fall through to the home layout.
	 */
	public static final int ACTIVE_USER_NAVI_MENU = 1;
	public static final int ACTIVE_USER_HOME = 2;
	public static final int ACTIVE_USER_NAVI_QUICK_BTN = 3;
	
	public static final String LOG_CREATE_TTS_FAIL = "Create TTS fail.";
	public static final String LOG_CREATE_TTS_RECOG_FAIL = "Create recognizer fail.";
	public static final String LOG_OPEN_FILE_FAIL = "Open file fail.";
	
	/**
	 * Public and static, so every voice screen sees one flag: setActiveUser clears it and
	 * SetDialogShowed sets it.
	 */
	public static boolean mIsDialogShow = false;
	protected static CNPRecog mCnpRecog;
	protected static VrSdk mVrSdk;
	/**
	 * Static so the static getActiveLayoutID can read it; it keeps the last value passed to
	 * setActiveUser for all instances.
	 */
	protected static int mActiveUser;
	protected static boolean mIsHomeExist = false;
	/**
	 * Used by onBtnNaviHome only while mIsHomeExist is also true.
	 */
	protected static POIData homePOIData;
	
	//TTS hint strings
	protected static String TTS_MSG_DO_YOU_SAY_THIS_WORD = "您是說%s ?";
	protected static String TTS_HINT_PLEASE_SPEAK = "您要去哪裡";
	protected static String TTS_HINT_PLEASE_SPEAK_AGAIN = "請重新輸入";

	protected CompositeButton mBtnHome = null;
	protected CompositeButton mBtnClose = null;
	protected CompositeButton mBtnAgain = null;
	protected CompositeButton mBtnVoiceCommand = null;
	protected CompositeButton mBtnHelp = null;
	TextView mTxtVoiceTitle = null;
	TextView mTxtBody = null;
	TextView mTxtIndexCount = null;
	
	/**
	 * These codes are handed to UIVoiceHint.setStatusType by showHint; each show* helper below
	 * passes exactly one of them.
	 */
	public static final int TTS_HINT_STATUS_RECO_NO_RESULT = 0;
	public static final int TTS_HINT_STATUS_TIME_OUT = 1;
	public static final int TTS_HINT_STATUS_TIME_OUT_LEAVE = 2;
	public static final int TTS_HINT_STATUS_ADDRESS_INVAILD = 3;
	public static final int TTS_HINT_STATUS_ROUTIND_FAILED = 4;
	public static final int TTS_HINT_STATUS_TARGET_EXIST = 5;
	public static final int TTS_HINT_STATUS_NO_MORE_ITEM = 6;
	public static final int TTS_HINT_STATUS_SHOW_ME_HELP = 7;
	public static final int TTS_HINT_STATUS_HOME_NOT_SET = 8;
	public static final int TTS_HINT_STATUS_ADDR_NOT_COMPLEX = 9;
	public static final int TTS_HINT_STATUS_HAPPY_NEW_YEAR = 10;
	public static final int TTS_HINT_STATUS_CLOSE_ME = 20;
	
	//TTS word
	ArrayList<String> mHomeWords = null; 
	ArrayList<String> mCloseWords = null;
	ArrayList<String> mHelpWords = null;
	ArrayList<String> mFindPOIWords = null;
	ArrayList<String> mFindAddrWords = null;
	ArrayList<String> mNaviHomeWords = null;
	ArrayList<String> mFavoriteWords = null;
	ArrayList<String> mCategoryWords = null;
	ArrayList<String> mHistoryWords = null;
	ArrayList<String> mHateMeWords = null;
	ArrayList<String> mBackToNaviWords = null;
	ArrayList<String> mStrCategory = null;
	ArrayList<String> mStrPOIClassArr = null;
	ArrayList<String> mNewYearWords = null;
	ArrayList<String> mList1Words = null;
	ArrayList<String> mList2Words = null;
	ArrayList<String> mList3Words = null;
	ArrayList<String> mDenyWords = null;
	ArrayList<String> mConfirmWords = null;
	ArrayList<String> mGoNextWords = null;
	ArrayList<String> mReInputWords = null;

	protected boolean mIsRotate = false;
	protected boolean mIsRecording = false;
	/**
	 * Set to true by setActiveUser each time a new caller opens voice input.
	 */
	protected boolean mIsRunOnce = false;
	//follow 
	protected int mFollow = 0;
	/**
	 * play sets this to FOLLOW_START_CNAVIPRO_RECOG when recognition should follow the prompt, and
	 * to FOLLOW_INIT otherwise; cancelling the progress dialog also resets it to FOLLOW_INIT.
	 */
	protected int mTtsCount = 0;
	
	//Set Recog Type
	protected int mCNPRecogType = 0;
	//set active listView
	protected int mActiveListType = 0;
	
	@Override
	protected void init() {
		mIsRotate = false;
	}
	
	@Override
	protected void onEnter() {
		bBtnPressed = false;
		VRUtils.FLAG_USING_VR_MUTE_NAVI_TTS = true; // set always mute navi-voice
		// Volume keys control the music stream while this screen is shown.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				
	}
	
	@Override
	public void rotate() {
		Log.d("VRManager", "onRotate");
		// Only records the rotation; init sets the flag back to false.
		mIsRotate = true;
	}
	
	/**
	 * Returns to the layout of whichever screen opened voice input. The switch is posted to the UI
	 * thread, so the method can be called from any thread.
	 */
	public static void onBack2Activer(Activity _activity) {
		
		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				int resLayout = getActiveLayoutID();
				SceneManager.setUIView(resLayout);
			}
		});
	}

	public static int getActiveLayoutID() {
		
		int resLayout = 0;
		
		switch (mActiveUser) {
			case ACTIVE_USER_NAVI_MENU : 
				resLayout = R.layout.navi_menu;
				break;
			case ACTIVE_USER_NAVI_QUICK_BTN : 
				resLayout = R.layout.navi_main_dialog;
				break;
			default : 
				resLayout = R.layout.home;
				break;
		}
		
		return resLayout;
		
	}
	
	/**
	 * Besides storing the caller in the shared static, this marks a fresh run and clears the
	 * dialog flag.
	 */
	public void setActiveUser(int activeUser) {
		mActiveUser = activeUser;
		mIsRunOnce = true;
		setIsDialogShow(false);
	}
	
	/**
	 * Passes true to play, so mFollow is set to start recognition after the prompt.
	 */
	protected void playTTSRecong(String speakWord, String... waveFiles) {
		play(true, speakWord, waveFiles);
	}
	
	protected void playTTSOnly(String speakWord, String waveFile) {
		play(false, speakWord, waveFile);
	}

	/**
	 * Replaces each digit with the numeral at that index of the rule string, so "A12" becomes
	 * "A一二". Other characters are copied unchanged, and null input gives null.
	 */
	private String replaceTTSNumber(String text) {
		String REPLACE_RULE = "零一二三四五六七八九";
		String strResult = "";
		
		if(text != null)
		{
			for(int i = 0; i < text.length(); i++)
			{
				char c = text.charAt(i);
				
				if(Character.isDigit(c))
				{
					strResult += REPLACE_RULE.charAt(Character.digit(c, 10));
				}
				else
				{
					strResult += c;
				}
			}
		}
		else
		{
			strResult = null;
		}
		
		return strResult;
	}
	
	/**
	 * Does nothing when there is no SDK or a button was pressed (bBtnPressed is cleared in
	 * onEnter). ClearPlay runs first, so the queue holds only this prompt: the TTS text, followed
	 * by the clips in argument order.
	 */
	private void play(boolean bStartRec, String strTTS, String... waveFiles) {
		if (mVrSdk != null && !bBtnPressed) {
			if (bStartRec) {
				mFollow = VRUtils.FOLLOW_START_CNAVIPRO_RECOG;
			}
			else {
				mFollow = VRUtils.FOLLOW_INIT;
			}
			mVrSdk.ClearPlay();
			if (strTTS != null && !strTTS.equals("")) {
				// Digits are converted before synthesis. An empty or null text adds no buffer, but
				// the clips still play.
				short[] shortData = NaviEngine.GetTTSBuffer(replaceTTSNumber(strTTS).toCharArray());
				if (shortData != null) {
					mVrSdk.AddWaveBufferToPlay(shortData);
				}
			}
			
			for (String waveFile : waveFiles) {
				
				// Each clip is looked up in the bundled TalkWavFile.bin found in the VR data
				// directory.
				String strWaveBin = DataDirectoryHelper.VR.getVRDir(activity)
		    			+ "/" + "TalkWavFile.bin";
				
				File f = new File(strWaveBin);
				int hWAV = WavNtvEngine.NewWAVEngine(f.getAbsolutePath());
				// A clip is queued only when the engine handle is non-zero and the bin file
				// exists; otherwise that clip is skipped without any fallback.
				if (hWAV != 0 && f.exists() ) {
					
					// The lookup key is the name up to its first dot, so "hint.wav" is searched as
					// "hint".
					String fileNameOnly = waveFile.split("\\.")[0];
					short[] shortData = WavNtvEngine.GetWAVResult1(
							hWAV, fileNameOnly.toCharArray());
					
					if (shortData != null)
						mVrSdk.AddWaveBufferToPlay(shortData);
					else{
					
						// A clip missing from the bin is played instead from a loose file with its
						// full name in the VR wave data directory.
						String filePath = DataDirectoryHelper.VR.getVRWaveDataDir(activity)
							+ "/" + waveFile;
						mVrSdk.AddWaveFileToPlay(filePath);
					}
				}

				// The engine handle is released after every clip, so each iteration opens and
				// closes its own engine.
				WavNtvEngine.DestroyWAVEngine(hWAV); 
			}
			// Playback starts only after the whole queue has been built.
			mVrSdk.StartPlay();
		}
	}
	
	/**
	 * Starts navigation preparation to the stored home only when homePOIData is non-null and
	 * mIsHomeExist is true; in any other case the call does nothing.
	 */
	public static void onBtnNaviHome(final Activity activity) {
		
		Log.v("VRManager", "Navi Home.");
		
		if (homePOIData != null && mIsHomeExist) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					NaviManager.GoNaviPrepareCheck(activity, R.layout.vr_main, homePOIData.poiName,
							homePOIData.lat, homePOIData.lon, true, homePOIData.road_id);
				}
			});
		}
	}
	
	public static void onBack2MainScreen(Activity _activity) {
		
		_activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				SceneManager.setUIView(R.layout.home);
				
			}
		});
		
	}
	
	public void onBack2Navi(Activity _activity) {
		
		_activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				SceneManager.setUIView(R.layout.navi_main_dialog);
				
			}
		});
		
	}
	
	/**
	 * Unlike the other navigation helpers, this switches the view directly instead of posting
	 * through runOnUiThread.
	 */
	public void onVrMain() {
		
		SceneManager.setUIView(R.layout.vr_main);
	}

	/**
	 * Only the two timeout hints pass true, so their repeat count grows across consecutive
	 * timeouts; every other hint resets it.
	 */
	protected static void showNoResultHint(Activity activity) {
		showHint(activity, TTS_HINT_STATUS_RECO_NO_RESULT, false);
	}
	
	protected static void showNoMoreItemHint(Activity activity) {
		showHint(activity, TTS_HINT_STATUS_NO_MORE_ITEM, false);
	}
	
	protected static void showAddressInvaildHint(Activity activity) {
		showHint(activity, TTS_HINT_STATUS_ADDRESS_INVAILD, false);
	}
	
	protected static void showTimeOutHint(Activity activity) {
		showHint(activity, TTS_HINT_STATUS_TIME_OUT, true);
	}

	protected static void showTimeOutLeaveHint(Activity activity) {
		showHint(activity, TTS_HINT_STATUS_TIME_OUT_LEAVE, true);
	}
	
	public static void showTargetExistHint(Activity activity) {
		showHint(activity, TTS_HINT_STATUS_TARGET_EXIST, false);
	}
	
	public static void showRoutingFailedHint(Activity activity) {
		showHint(activity, TTS_HINT_STATUS_ROUTIND_FAILED, false);
	}
	
	public static void showHelpHint(Activity activity) {
		showHint(activity, TTS_HINT_STATUS_SHOW_ME_HELP, false);
	}
	
	public static void showHomeNotSet(Activity activity) {
		showHint(activity, TTS_HINT_STATUS_HOME_NOT_SET, false);
	}
	
	public static void showAddrNotComplex(Activity activity) {
		showHint(activity, TTS_HINT_STATUS_ADDR_NOT_COMPLEX, false);
	}
	
	public static void showCloseMe(Activity activity) {
		showHint(activity, TTS_HINT_STATUS_CLOSE_ME, false);
	}
	
	public static void showHappyNewYear(Activity activity) {
		showHint(activity, TTS_HINT_STATUS_HAPPY_NEW_YEAR, false);
	}
	
	
	/**
	 * The status type and count are set on the vr_hint controller before switching to that view.
	 * With a null activity, the runnable runs at once on the calling thread.
	 */
	protected static void showHint(Activity activity
			, final int TTS_HINT_TYPE, final boolean bAddCount) {
		
		Runnable rShowHit = new Runnable() {
			
			@Override
			public void run() {
				
				UIVoiceHint ctrl = (UIVoiceHint)
						SceneManager.getController(R.layout.vr_hint);
				ctrl.setStatusType(TTS_HINT_TYPE);
				
				if (bAddCount) {
					UIVoiceHint.addCount();
				}
				else {
					UIVoiceHint.resetCount();
				}
				
				SceneManager.setUIView(R.layout.vr_hint);
			}
		};
		
		if (activity != null) {
			activity.runOnUiThread(rShowHit);
		}
		else {
			rShowHit.run();
		}
	}

	/**
	 * checkBreakhandler
	 * 
	 * check breakhandler
	 * @param bPress : button pressed
	 * @param bShowDialog : dialog shown
	 * @param bPause : paused
	 * 
	 * @return true if any of the flags is set
	 */
	public static boolean CheckBreakHandler( boolean bPress, boolean bShowDialog, boolean bPause) {
		// Returns true when at least one of the three flags is set.
		if (bPress || bShowDialog  || bPause) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public static void changeVoiceStatus(Activity myActivity, final CompositeButton btn,
			final boolean bRecording) {
		changeVoiceStatus(myActivity, btn, bRecording, null);
	}
	
	/**
	 * While recording, the button shows a red background with the recording icon; otherwise it
	 * shows a blue background with the playing icon. Landscape uses the _l background variants.
	 * Only the disabled-state drawables change, a null btn changes nothing, and the label is
	 * replaced only when txt is non-null.
	 */
	public static void changeVoiceStatus(Activity myActivity,
			final CompositeButton btn,
			final boolean bRecording, final String txt) {

		myActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				// 0 means recording and 1 means playing; only the value 1 selects the blue
				// drawables below.
				int status;
				if(bRecording)
				{
					status = 0;
				}
				else
				{
					status = 1;
				}

				Log.d("VRManager", "Change TTS-PlayStatus");
				
				int backgroundDisalbeRes;
				int iconDisableRes;

				// Check Orientation .
				if (NaviKing.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
					
					if (status == 1) {
						backgroundDisalbeRes = R.drawable.vr_bg_blue;
						iconDisableRes = R.drawable.vr_icon_playing;
					} else {
						backgroundDisalbeRes = R.drawable.vr_bg_red;
						iconDisableRes = R.drawable.vr_icon_recording;
					}

				} else {
					if (status == 1) {
						backgroundDisalbeRes = R.drawable.vr_bg_blue_l;
						iconDisableRes = R.drawable.vr_icon_playing;
					} else {
						backgroundDisalbeRes = R.drawable.vr_bg_red_l;
						iconDisableRes = R.drawable.vr_icon_recording;
					}

				}

				if (btn != null) {
					
					btn.setBackgroundDisable(backgroundDisalbeRes);
					btn.setIconDisable(iconDisableRes);
					
					if (txt != null) {
						btn.setLabelString(txt);
					}
				}
			}
		});
	}
	
	/**
	 * Each action string is appended to both lists, keeping the lists in the same order.
	 */
	protected void addToCommand(String[] strActions
			, ArrayList<String> actionList, ArrayList<String> commandList) {
		for (String str : strActions) {
			commandList.add(str);
			actionList.add(str);
		}
	}
	
	/**
	 * Registers each string with the SDK under commandTypeID, with the name flag false and command
	 * type 1. A null SDK registers nothing.
	 */
	protected void addToCommand(VrSdk _VrSdk, String[] strActions, int commandTypeID)
	{
		if(_VrSdk != null)
		{
			boolean bIsNameString = false;
			int CMD_TYPE = 1;
			for (String strCmd : strActions){
				_VrSdk.AddCommand(strCmd, bIsNameString, commandTypeID, CMD_TYPE);
			}
		}
	}
	
	public boolean CheckDebugOpen()
	{
		return DebugHelper.checkOpen();
	}
	
	/**
	 * Logs at verbose level only while DebugHelper reports debug mode open.
	 */
	public void PrintLog(String _TAG, String _MSG) {
		
		if(CheckDebugOpen()) {
			Log.v(_TAG, _MSG);
		}
	}
	
	@Override
	protected void loadSubViews() {}

	@Override
	protected void unloadSubViews() {}
	
	/**
	 * Back is consumed so it cannot leave the voice screen; every other key goes to the base
	 * class.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		
		boolean handled = false;
		
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK :
				//Prevent Back
				handled = true;
				break;
			default : 
				handled = super.onKeyPressed(keyCode, event);
				break;
		}
		
		return handled;
		
	}

	@Override
	protected void onExit() {}
	
	/**
	 * First stops only the recognizer that matches the given follow value. Then, whatever that
	 * value was, it stops playback, destroys the recognizer and releases the player. The finally
	 * block nulls mVrSdk even when a NullPointerException was caught.
	 */
	public static void StopVoiceEngine(int intFollow)
	{
		if (intFollow == VRUtils.FOLLOW_START_CNAVIPRO_RECOG)
		{
			Log.d("UIVRControl", "mCnpRecog.Stop()");
			if(mCnpRecog!= null)
				mCnpRecog.Stop();			
		}
		else if (intFollow == VRUtils.FOLLOW_START_VSR_RECOG) {
			Log.d("UIVRControl", "mVrSdk.stopRecog()");
			if(mVrSdk != null)
				mVrSdk.stopRecog();
		}
		
		if (mVrSdk != null) {
			try {
				mVrSdk.stopPlay();
				mVrSdk.destroyRecognizer();
				mVrSdk.ReleasePlay();
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			} finally {
				mVrSdk = null;
			}
			
		}
	}
	
	/**
	 * UIVoiceMain.mCnpHandler and mCnpRecog are cleared only after both Stop and Release return,
	 * so if either call throws, both references are left as they were.
	 */
	public static void StopCNPRecog()
	{
		//Release VR
		if(mCnpRecog != null)
		{
			Log.d("UIVRControl", "Release & Stop CNaviPro Engine.");
			
			try
			{
				mCnpRecog.Stop();
				mCnpRecog.Release();
				UIVoiceMain.mCnpHandler = null;
				mCnpRecog = null;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

//--- UI Components ---

	private static ProgressDialog mRecogProgress;
    
    /**
     * Shows an indeterminate, cancelable progress dialog with the Chinese loading message and
     * mProgreCancel as its cancel listener. It is kept in the static so mDismissProgress can close
     * it.
     */
    Runnable mShowProgress = new Runnable() {
           public void run() {
                       mRecogProgress = ProgressDialog.show(activity, null
                           , "讀取中..."
                           , true, true, mProgreCancel);
           }
    };
                    
    Runnable mDismissProgress = new Runnable() {
           public void run() {
                       // The null check and reset make repeated dismiss calls harmless.
                       if (mRecogProgress != null) {
                             mRecogProgress.dismiss();
                             mRecogProgress = null;
                       }
           }
    };
    
    /**
     * Cancelling the progress dialog posts a return to the home layout and resets mFollow to
     * FOLLOW_INIT.
     */
    DialogInterface.OnCancelListener mProgreCancel = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					SceneManager.setUIView(R.layout.home);
				}
			});
			
			mFollow = VRUtils.FOLLOW_INIT;
		}
	};

//--- Animation & Runnable ---

	protected Runnable mRecordStatus = new Runnable() {
		
		@Override
		public void run() {
			
			// Switches the voice button to its red recording drawables.
			mIsRecording = true;
			changeVoiceStatus(activity, mBtnVoiceCommand, mIsRecording);
			
		}
	};
	
	protected Runnable mTTSPlayStatus = new Runnable() {
		
		@Override
		public void run() {
			
			// Switches the voice button to its blue playback drawables.
			mIsRecording = false;
			changeVoiceStatus(activity, mBtnVoiceCommand, mIsRecording);
			
		}
	};

/**
 * Sets the shared dialog flag that setActiveUser clears.
 */
public static void SetDialogShowed() {
	setIsDialogShow(true);
	
}

public static void setIsDialogShow(boolean b) {
	mIsDialogShow = b;
}
	
}
