/*
 * Lets the user choose how a picked position joins the current route: add it as a destination,
 * overwrite the last destination, or insert it before the last one, then restart navigation.
 * setVoiceUI picks one of two modes before the dialog is shown. Touch mode shows a button footer.
 * Voice mode builds a VrSdk recognizer in onEnter, registers command IDs, and handles recognition
 * results in VrSDKHandler. The three route commands first play a prompt; when playback ends, the
 * stored mCmdType is run through executeAction, which calls the same click listeners as the
 * buttons. setPosition must be called first, or the route actions do nothing.
 */
package com.tortafen.ui.navi;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilaren.utility.VrSdk;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.Position;
import com.tortafen.navi.TargetManager;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.vr.UIVRControl;
import com.tortafen.ui.vr.UIVoiceHint;
import com.tortafen.ui.vr.UIVoiceMain;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CompositeButton;

import java.util.ArrayList;

public class DestOptionDialog extends UIVRControl {

	/**
	 * Position applied by the extend, replace and insert actions; while it is null those listeners
	 * only beep and log.
	 */
	private Position mPos;
	
	private CompositeButton mBtnCancel;
	private CompositeButton mBtnExtend;
	private CompositeButton mBtnReplace;
	private CompositeButton mBtnMidpoint;
	private CompositeButton mBtnAgain;
	private CompositeButton mBtnClose;
	private LinearLayout mFooter;
	private LinearLayout mFooterVoice;
	private LinearLayout mVrGroup;

	/**
	 * Set through setVoiceUI before onEnter; decides the layout and whether onEnter and onExit
	 * start and stop the voice engine.
	 */
	private boolean mIsVoice = false;
	
	/**
	 * Static, so it counts onEnter calls across every instance; it only appears in log text.
	 */
	private static int _interCount = 0;

	private VrSDKHandler mVrHandler;

	private NaviManager naviMgr = NaviKing.naviManager;
	private TargetManager targetMgr = NaviKing.targetManager; 

	/**
	 * Command ID waiting to run after its prompt finishes, or -1 when nothing is pending.
	 */
	int mCmdType = -1;
	
	@Override
	protected void init() {
		PrintLog("VRManager", "DestOptionDialog:init() ,Enter:" + DestOptionDialog._interCount);
		
		super.init();

		mVrGroup = (LinearLayout) view.findViewById(R.id.vr_command_group);
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);			// 首頁
		mBtnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);		// 返回
		mBtnExtend = (CompositeButton) view.findViewById(R.id.navi_btn_extend);	// 延伸終點
		mBtnReplace = (CompositeButton) view.findViewById(R.id.navi_btn_replace);// 改為終點
		mBtnMidpoint = (CompositeButton) view.findViewById(R.id.navi_btn_midpoint);// 插入中繼點
		mBtnVoiceCommand = (CompositeButton) view.findViewById(R.id.btn_voice_command);	// 語音命令
		mBtnAgain = (CompositeButton) view.findViewById(R.id.btn_speak_again);	// 再說一遍
		mBtnClose = (CompositeButton) view.findViewById(R.id.btn_close);			// 結束
		mFooter = (LinearLayout) view.findViewById(R.id.footer_dest);
		mFooterVoice = (LinearLayout) view.findViewById(R.id.footer_vr);
		
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				bBtnPressed = true;
				onBack2MainScreen(activity);
			}
		});
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				bBtnPressed = true;
				returnToPrevious();
			}
		});
		
		mBtnExtend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				PrintLog("VRManager", getClass().getSimpleName() + ":onBtnExtendClick() ,Enter:" + DestOptionDialog._interCount);
				
				bBtnPressed = true;

				// executeAction can reach this listener by voice even when onEnter has hidden the
				// button, so visibility decides between acting and showing the no-result hint.
				if ( mBtnExtend.getVisibility() == View.VISIBLE ) {
					if (mPos != null) {
						// Stops the voice engine (in voice mode) before the destination list
						// changes; the replace and insert listeners do not call onExit.
						onExit();
						targetMgr.AddDest(mPos, false);
						naviMgr.GoNavi( mIsVoice );
					}
				} else {
					 showNoResultHint(activity);
				}
				PrintLog("VRManager", getClass().getSimpleName() + ":onBtnExtendClick() ,Leave:" + DestOptionDialog._interCount);
			}
		});
		
		mBtnReplace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				PrintLog("VRManager", getClass().getSimpleName() + ":onBtnReplaceClick() ,Enter:" + DestOptionDialog._interCount);
				
				bBtnPressed = true;

				if ( mBtnReplace.getVisibility() == View.VISIBLE ) {
					if (mPos != null) {
						// Overwrites the last destination in place; e.g. with 2 destinations,
						// index 1 is replaced and the count stays 2.
						targetMgr.SetDest(targetMgr.GetDestCount()-1, mPos);
						naviMgr.GoNavi( mIsVoice );
					}
				} else {
					showNoResultHint(activity);
				}
				PrintLog("VRManager", getClass().getSimpleName() + ":onBtnReplaceClick() ,Leave:" + DestOptionDialog._interCount);
			}
		});

		mBtnMidpoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				PrintLog("VRManager", getClass().getSimpleName() + ":onBtnMidpointClick() ,Enter:" + DestOptionDialog._interCount);
				
				bBtnPressed = true;
				if ( mBtnMidpoint.getVisibility() == View.VISIBLE ) {
					if (mPos != null) {
						// Inserting at count-1 keeps the old last destination as the final one;
						// e.g. with 2 destinations, mPos goes to index 1 and the count becomes 3.
						targetMgr.InsertDest(targetMgr.GetDestCount()-1, mPos);
						naviMgr.GoNavi( mIsVoice );
					}
				} else {
					showNoResultHint(activity);
				}
				PrintLog("VRManager", getClass().getSimpleName() + ":onBtnMidpointClick() ,Leave:" + DestOptionDialog._interCount);
			}
		});
		
		mBtnAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				bBtnPressed = true;
				onVrMain();
			}
		});
		
		mBtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				bBtnPressed = true;
				onBack2Activer(activity);
			}
		});
		
		PrintLog("VRManager", "DestOptionDialog:init() ,Leave:" + DestOptionDialog._interCount);
	}

	/**
	 * Three or more destinations counts as full; e.g. 2 gives false, so extend and insert are
	 * still offered.
	 */
	private boolean isArriveMaxDest() {
		return (NaviKing.targetManager.GetDestCount() >= 3);
	}

	@Override
	protected void onEnter() {
		// Incremented before the first log, so every log in this pass shows the new count.
		_interCount++;
		PrintLog("VRManager", getClass().getSimpleName() + ":onEnter() ,Enter:" + DestOptionDialog._interCount);

		if (mIsVoice) {
			super.onEnter();

			TextView textView = (TextView) view.findViewById(R.id.header_title);
			textView.setText(R.string.vr_voice_control);
			mVrGroup.setKeepScreenOn(true);
		} else {
			mVrGroup.setKeepScreenOn(false);
			TextView textView = (TextView) view.findViewById(R.id.header_title);
			textView.setText(R.string.navi_destination_options);
		}
		
		mVrGroup.setVisibility( mIsVoice ? View.VISIBLE : View.GONE );
		mFooter.setVisibility( mIsVoice ? View.GONE : View.VISIBLE );
		mFooterVoice.setVisibility( mIsVoice ? View.VISIBLE : View.GONE );
		
		// INVISIBLE keeps the buttons' layout space while hiding extend and insert; only replace
		// stays usable once the list is full.
		if ( isArriveMaxDest() ) {
			mBtnExtend.setVisibility(View.INVISIBLE);
			mBtnReplace.setVisibility(View.VISIBLE);
			mBtnMidpoint.setVisibility(View.INVISIBLE);
		} else {
			mBtnExtend.setVisibility(View.VISIBLE);
			mBtnReplace.setVisibility(View.VISIBLE);
			mBtnMidpoint.setVisibility(View.VISIBLE);
		}

		if (mIsVoice) {
			mBtnVoiceCommand.setEnabled(false);
			
			changeVoiceStatus(activity, mBtnVoiceCommand, mIsRecording, activity.getString(R.string.vr_dest_setting));
	
			// A recognizer is built only when none exists, no dialog is showing and the
			// thread-sleep flag is off; re-entering with a live mVrSdk skips command registration
			// and the start prompt.
			if((mVrSdk == null) && (mIsDialogShow==false) && (VRUtils.IS_VR_VOICE_THREAD_SLEEP_ENABLED==false)){
				PrintLog("VRManager", getClass().getSimpleName() + ":onEnter() ,mVrSdk = null ,new ones" + DestOptionDialog._interCount);
				setIsDialogShow(false);
				mVrHandler = new VrSDKHandler();
				mVrSdk = new VrSdk(activity ,mVrHandler);
	
				mVrSdk.specifyLanguage((byte) 4, (byte) 1);
				mVrSdk.setLibResDir(DataDirectoryHelper.VR.getVRLibInnerDir(activity), DataDirectoryHelper.VR.getVRDir(activity));
				mVrSdk.setEngine();
				
				// mVrSdk is already assigned when these checks fail, so the early return leaves no
				// commands registered and no prompt played, and later onEnter calls skip creation
				// because mVrSdk is non-null.
				if(mVrSdk.createRecognizer()!=0){
					Log.v("VRManager" ,"Create recognizer fail.");
					return;
				}
				if(mVrSdk.createPlay()!=0){
					if(CheckDebugOpen())
						showToast("Create Play fail." ,Toast.LENGTH_LONG);
					return;
				}
				
				setCommand();
				// Exactly one of spoken text or wave path is non-empty, chosen by bWaveTTSEnabled.
				playTTSRecong(VRUtils.bWaveTTSEnabled?"":activity.getString(R.string.vr_speak_replace_dest), 
				VRUtils.bWaveTTSEnabled?getStartUpWaveFile():"");
			}
		}
		PrintLog("VRManager", getClass().getSimpleName() + ":onEnter() ,Leave:" + DestOptionDialog._interCount);
	}
		
	/**
	 * Registers the grammar with the command IDs the handler switches on; 65 and 67 exist only
	 * below the destination cap, 66 uses a replace-only phrase list at the cap, and 55 is added
	 * only while guiding, when status is 0, or when the status-back flag is set.
	 */
	private void setCommand() {
		PrintLog("VRManager", getClass().getSimpleName() + "setCommand() ,Enter:" + DestOptionDialog._interCount);
		/* 加入語法列表 */
		addToCommand(mVrSdk, VRUtils.vrHome ,51);
		addToCommand(mVrSdk, VRUtils.vrReInput ,63);
		addToCommand(mVrSdk, VRUtils.vrClose ,52);
		addToCommand(mVrSdk, VRUtils.vrJoke ,58);
		
		if(isArriveMaxDest()==false){
			addToCommand(mVrSdk, VRUtils.vrNaviExtend ,65);
			addToCommand(mVrSdk, VRUtils.vrNaviMidPoint ,67);
			addToCommand(mVrSdk, VRUtils.vrNaviReplace ,66);
		}else{
			addToCommand(mVrSdk, VRUtils.vrNaviReplaceOnly ,66);
		}
		
		/* 導航相關狀態下才加入返回導航命令 */
		if( naviMgr.g_NaviGuide
		|| naviMgr.g_NaviStatus == 0
		|| naviMgr.g_NaviStatusBack ){
			addToCommand(mVrSdk, VRUtils.vrBackToNavi ,55);
		}
		PrintLog("VRManager", getClass().getSimpleName() + ":setCommand() , Leave:" + DestOptionDialog._interCount);
	}
	
	/**
	 * Created in onEnter, so it handles messages on that thread's looper. When CheckBreakHandler
	 * returns true, every message is dropped, for example after a button press sets bBtnPressed.
	 * Codes not listed here go to the superclass.
	 */
	private final class VrSDKHandler extends Handler{
		private static final String TAG = "VrSDKHandler";

		@Override
		public void handleMessage(Message message)
		{
			PrintLog("VRManager", "DestOptionDialog:handleMessage() ,Enter:" + DestOptionDialog._interCount);
			
			if(CheckBreakHandler(bBtnPressed, mIsDialogShow ,VRUtils.IS_VR_VOICE_THREAD_SLEEP_ENABLED))
				return;
			
			switch (message.what)
			{
			case -2000:
				showNoResultHint(activity);
				break;
			case 2:
				break;
			case 3:
				showToast("TIMEOUT" ,Toast.LENGTH_LONG);
				showTimeOutHint(activity);
				break;
				case 33:
					Log.d(TAG ,"MSG_RECOGNITION_START");
					post(mRecordStatus);
					break;
					
				case 34:
					Log.d(TAG, "MSG_RECOGNITION_END");
					post(mTTSPlayStatus);
					ArrayList<String> nBest = null;
					Integer[] outCmdID = null;
					try {
						outCmdID = new Integer[3];
						// The command ID is read from slot 1 of outCmdID after getNBest fills it.
						nBest = mVrSdk.getNBest(message.arg1, 1, outCmdID);
						// Tells the playback-finished message (18) to run mCmdType once the prompt
						// below ends.
						mFollow = 301;
	
						if (null != nBest) {
	
							// Shows at most the first 10 characters of the best result.
							showToast("Commnand:" + nBest.get(0).substring(0 ,Math.min(10, nBest.get(0).length())) ,Toast.LENGTH_LONG);
	
							String strTTS = "";
							String strWavePath = "";
							int nCmdID = outCmdID[1];
							mCmdType = nCmdID;
							
							// 52 and 65 to 67 only play a prompt here and run later through case
							// 18; 56 matches none of the inner checks, so it plays empty strings.
							// Any other ID runs at once.
							switch (nCmdID) {
								case 56:
								case 65://延伸終點
								case 66://改為終點
								case 67://插入中繼點
									strTTS = "";
									strWavePath = "";
									if(nCmdID == 65){
										strTTS = VRUtils.vrNaviExtend[0];
										strWavePath = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_21_REPEAT_EXTEND);
									} else if(nCmdID == 67){
										strTTS = VRUtils.vrNaviMidPoint[0];
										strWavePath = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_23_REPEAT_INSERT);
									} else if(nCmdID == 66){
										strTTS = VRUtils.vrNaviReplace[0];
										strWavePath = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_22_REPEAT_REPLACE);
									}
									strTTS = VRUtils.bWaveTTSEnabled?"":strTTS;
									strWavePath = VRUtils.bWaveTTSEnabled?strWavePath:"";	
									playTTSOnly(strTTS ,strWavePath);
									break;
								case 52:
									strTTS = VRUtils.bWaveTTSEnabled?"":"關閉聲控";
									strWavePath = VRUtils.bWaveTTSEnabled?VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_25_LEAVE):"";		
									/* 退出聲控 */
									playTTSOnly(strTTS ,strWavePath);
									break;
								default:
									executeAction(nCmdID);
							}
						} else {
							showToast("CASE : MSG_RECOGNITION_END , NBest return null ",
									Toast.LENGTH_LONG);
							showTimeOutHint(activity);
						}
					} catch (NullPointerException e) {
						showToast("DestOptionDialog ,Is mVrSDK Null ? " + (mVrSdk == null)
								+ ", or Is NBest null ? " + (nBest == null), Toast.LENGTH_LONG);
						e.printStackTrace();
					}
					break;
				case 18:
					// 303 and 304 restart recognition. 301 runs the pending command; 58 instead
					// resets the hint count and returns to the main voice layout after its apology
					// prompt.
					switch(mFollow) {
					case 303:
					case 304:
						Log.d(TAG ,"mFllow -FOLLOW_START_VSR_RECOG");
						if(mVrSdk != null){
							mVrSdk.startRecog(2);
						}
						break;
					case 301:	
						Log.d(TAG ,"mFllow -FOLLOW_INIT (Voice Done)");
						if(mCmdType==58){
							mCmdType = -1;
							UIVoiceHint.resetCount();
							SceneManager.setUIView(R.layout.vr_main);
						} else {
							if(mCmdType != -1){
								executeAction(mCmdType);
							}
						}
						break;
					case 302:
						Log.d(TAG ,"mFllow -FOLLOW_START_TTS");
						break;
					}
					break;
				default:
					super.handleMessage(message);
				}
			
			PrintLog("VRManager", "DestOptionDialog:handleMessage() ,Leave:" + DestOptionDialog._interCount);
		}
	}

	/* 中斷其他執行動做 VoiceEngine or Track Engine */
	@Override
	protected void onExit() {
		PrintLog("VRManager", getClass().getSimpleName() + "onExit() ,Enter:" + DestOptionDialog._interCount);
		
		// Voice teardown is skipped during rotation and in touch mode. Otherwise it stops the
		// engine for the current follow state, re-allows navigation TTS, and resets mFollow to
		// 301.
		if(mIsRotate==false&&mIsVoice){
			super.onExit();		
			//中斷其他執行動做 VoiceEngine or Track Engine
			StopVoiceEngine( mFollow );
			VRUtils.FLAG_USING_VR_MUTE_NAVI_TTS = false;		/* 開放 Track TTS */
			mFollow = 301;
			mIsRecording = false;
		}
		
		PrintLog("VRManager", getClass().getSimpleName() + "onExit() ,Leave:" + DestOptionDialog._interCount);
	}

	/**
	 * Static pass-through to the shared target manager's destination count.
	 */
	public static int GetNaviTargetCount() {
		return NaviKing.targetManager.GetDestCount();
	}

	/**
	 * Returns the first wave of the start prompt matching the cap state, or an empty string when
	 * wave TTS is off.
	 */
	public String getStartUpWaveFile(){
		String strWavePath = "";
		if(isArriveMaxDest()){/* 已達到可選最大終點 ,Replace Only*/
			strWavePath = VRUtils.bWaveTTSEnabled?VRUtils.VoiceWaveFile.WAVES_11_REPLACE_GOAL[0]:"";
		} else {/* 可Insert中繼點與Replace終點 */
			strWavePath = VRUtils.bWaveTTSEnabled?VRUtils.VoiceWaveFile.WAVES_10_INSERT_GOAL[0]:"";			
		}
		return strWavePath;
	}
	
	/**
	 * Clears mCmdType first so a pending command runs only once; case 58 sets it again so the
	 * post-playback handler can return to the main voice screen. Cases 65 to 67 call the button
	 * listeners, so voice and touch share the same visibility check and route change.
	 */
	private void executeAction(int nCmdID){
		PrintLog(getClass().getSimpleName(), "executeAction() ,Enter");
		Log.v("VRManager", "CNPHandler回傳結果 - 共用 Command。");
		mCmdType = -1;
		switch (nCmdID) {
			case 51:
				UIVoiceMain.onBack2MainScreen(activity);
				break;
			case 52:
				UIVoiceMain.onBack2Activer(activity);
				break;
			case 53:
				if (mIsHomeExist)
					UIVoiceMain.onBtnNaviHome(activity);
				else
					showHomeNotSet(activity);
				break;
			case 55:
				 onBack2Navi(activity);
				break;
			case 58: {
				mCmdType = 58;
				String strTTS = "";
				String strWavePath = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_14_SORRY);
				strTTS = VRUtils.bWaveTTSEnabled?"":strTTS;
				strWavePath = VRUtils.bWaveTTSEnabled?strWavePath:"";	
				playTTSOnly(strTTS ,strWavePath);
				break;
			}
			case 63:/* 再說一遍 */
			case 68:
				onVrMain();
				break;
			case 65: {/* 延伸終點 */
				View.OnClickListener clickListener = mBtnExtend.getOnClickListener();
				if (clickListener != null)
					clickListener.onClick(mBtnExtend);
				break;
			}
			case 66: {/* 改為終點 */
				View.OnClickListener clickListener = mBtnReplace.getOnClickListener();
				if (clickListener != null)
					clickListener.onClick(mBtnReplace);
				break;
			}
			case 67: {/* 插入中繼點 */
				View.OnClickListener clickListener = mBtnMidpoint.getOnClickListener();
				if (clickListener != null)
					clickListener.onClick(mBtnMidpoint);
				break;
			}
			default:
				break;
		}
		PrintLog(getClass().getSimpleName(), "executeAction() ,Leave");
	}

	/** 目的地修改座標 */
	public void setPosition(Position pos) {
		mPos = pos;
	}
	
	public void setVoiceUI(boolean bVoice){
		mIsVoice = bVoice;
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean bKeyUsed;
		
		// Back presses the cancel button only when it is shown and enabled, but the key is
		// consumed either way, so the superclass never sees Back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btn = (CompositeButton) view.findViewById(R.id.btn_cancel);
			if (btn.isShown() && !btn.isDisabled()) {
				View.OnClickListener ClickListener = btn.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btn);
			}
			
			bKeyUsed = true; // no other action
		} else {
			bKeyUsed = super.onKeyPressed(keyCode, event);
		}

		return bKeyUsed;
	}
}
