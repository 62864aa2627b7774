/*
 * Shows a list of candidate destinations from voice recognition and lets the user pick one by
 * touch, by button or by spoken command. onEnter relies on the arrays given to setArrayList: it
 * fills the list, creates the VR SDK recognizer and TTS player when none exists, registers the
 * commands for this screen and speaks the first candidate. VrSDKHandler drives the dialogue: when
 * TTS ends it either starts microphone recognition or runs the command held in mCmdType, and when
 * recognition ends it maps the result to a command. mTTSIndex, the candidate currently offered, is
 * shared by the confirm, next and deny commands. Choosing a candidate resolves its address on a
 * background thread, then saves history and hands off to navigation preparation.
 */
package com.tortafen.ui.vr;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.prilaren.utility.VrSdk;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.KwnPosition;
import com.tortafen.model.POIData;
import com.tortafen.navi.NaviManager;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.navi.DestOptionDialog;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.HistoryListDBAdapter;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

/**
 * Voice-driven result list screen built on the shared VR control state of UIVRControl.
 */
public class UIVoiceList extends UIVRControl {

	private NaviManager naviMgr;

	/**
	 * Set by init and setActiveListType; cleared by refreshList, naviToLocation and onExit, so the
	 * list is rebuilt only after new data or a new list type.
	 */
	private boolean mNeedRefresh = true;
	
	private HistoryListDBAdapter mHistoryAdapter;
	
	/**
	 * Display items and POI data are read with the same index, so item i on screen must describe
	 * POI i.
	 */
	private ArrayList<ListItem> mListArray;
	private ArrayList<POIData> mPOIDataArray;
	
	private ListBox mList;	
	private ArrayList<ListItem> mArray;
	
	// Index of the list item currently read by TTS
	private int mTTSIndex = 0;
	/**
	 * Command recognized but deferred until the confirmation speech finishes; -1 means none is
	 * pending.
	 */
	private int mCmdType = -1;
	
	private VrSDKHandler mVrHandler;
	/**
	 * Static, so one progress dialog is shared by all instances; the dismiss runnable nulls it
	 * after closing it.
	 */
	private static ProgressDialog mQueryProgress;
	
	/**
	 * Posted to the UI thread from the address query thread, because the dialog must be created on
	 * the UI thread.
	 */
	Runnable mShowQueryProgress = new Runnable() {
		public void run() {
			mQueryProgress = ProgressDialog.show(activity, null, "地址處理中...", true, true, null);			
		}		
	};
	
	Runnable mDismissQueryProgress = new Runnable() {
		public void run() {
			if (mQueryProgress != null) {
				mQueryProgress.dismiss();
				mQueryProgress = null;				
			}		
		}		
	};
	
	protected void init() {
		PrintLog("VRManager", getClass().getSimpleName() + ":Enter, init()");		
		super.init();
		findViews();
		setLinstener();
		
		mNeedRefresh = true;
		
		// Starts the list empty; refreshList swaps in the real items on entry.
		mArray = new ArrayList<ListItem>();
		mList.initListData(mArray);
		
		PrintLog("VRManager", getClass().getSimpleName() + " :Leave, init()");
	}	
	
	private void findViews() {
    	mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnClose = (CompositeButton)view.findViewById(R.id.btn_close);
		mBtnAgain = (CompositeButton)view.findViewById(R.id.btn_speak_again);
		mList = (ListBox) view.findViewById(R.id.vr_list);
		mBtnVoiceCommand = (CompositeButton) view.findViewById(R.id.btn_voice_command);
	}
	
	private void setLinstener() {
		
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				
				bBtnPressed = true;
				onBack2MainScreen(activity);
			}
		});
		
		mBtnAgain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				
				PrintLog("VRManager", getClass().getSimpleName() + " :Enter, mBtnAgain()");
				
				bBtnPressed = true;
			
				onVrMain();
				
				PrintLog("VRManager", getClass().getSimpleName() + " :Leave, mBtnAgain()");
			}
		});
				
		mBtnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				
				PrintLog("VRManager", getClass().getSimpleName() + " :Enter, mBtnClose()");
				
				bBtnPressed = true;
				onBack2Activer(activity);
								
				PrintLog("VRManager", getClass().getSimpleName() + " :Leave, mBtnClose()");
			}
		});	

	}	
	
	public void setArrayList(ArrayList<ListItem> listArray, ArrayList<POIData> locrArray) {		
		mListArray = listArray;
		mPOIDataArray = locrArray;
		
	}

	protected void onEnter() {		
		PrintLog("VRManager", getClass().getSimpleName() + " :- - - - - -- - - ");
		PrintLog("VRManager", getClass().getSimpleName() + " :onEnter() ,Enter");
		
		super.onEnter();
				
		// List type 1 gets two-line text in the first line of each item.
		mList.setText1MaxLine2(mActiveListType == 1);
		
		if(mNeedRefresh ) {
			refreshList();
		}
		
		// Each entry restarts the spoken walk through candidates at the first item.
		mTTSIndex = 0;
		
		// Update Voice Button by TTS Play
		mBtnVoiceCommand.setEnabled(false);		
		changeVoiceStatus(activity, mBtnVoiceCommand, mIsRecording, activity.getString(R.string.vr_txt_msg_result));
		
		// Initialize VR SDK.
		if (mVrSdk == null && !mIsDialogShow && !VRUtils.IS_VR_VOICE_THREAD_SLEEP_ENABLED) {
			mVrHandler = new VrSDKHandler();
			setIsDialogShow(false);
			mVrSdk = new VrSdk(activity, mVrHandler);
			mVrSdk.specifyLanguage((byte) 4, (byte) 1);
			mVrSdk.setLibResDir(DataDirectoryHelper.VR.getVRLibInnerDir(activity), 
					DataDirectoryHelper.VR.getVRDir(activity));
			mVrSdk.setEngine();

			// Initialize VrSDK.
			if (mVrSdk.createRecognizer() != 0) {
				Log.v("VRManager", "Create recognizer fail.");
				return;
			}
			
			if (mVrSdk.createPlay() != 0) {
				Log.v("VRManager", "Create TTS fail.");
				return;
			}
			
			setCommand();
			
			try
			{
				// Speaks the first candidate; with wave TTS the bare name is followed by a
				// recorded prompt, otherwise a formatted question is spoken. An empty list throws
				// here and the exception is swallowed, so nothing is spoken.
				String bestResult = VRUtils.fetchRealStr(mListArray.get(0).getText());
				
				if( VRUtils.bWaveTTSEnabled )
				{
					String waveFilePath = getStartUpWaveFileName();
					playTTSRecong(bestResult, waveFilePath );
				}
				else
					playTTSRecong(String.format(TTS_MSG_DO_YOU_SAY_THIS_WORD, bestResult), "");
			}
			catch (Exception npe) {
				npe.toString();
			}
		}
		PrintLog("VRManager", getClass().getSimpleName() + " :onEnter() ,Leave");	
	}
	
	/**
	 * Registers the spoken commands this screen accepts; the SDK returns their type codes in
	 * recognition results.
	 */
	private void setCommand() {

		PrintLog("VRManager", getClass().getSimpleName() + " :setCommand() ,Enter");	
		
		// Append VR commands for this dialog.
		addToCommand(mVrSdk, VRUtils.vrConfirm, VRUtils.VR_CMD_TYPE_CONFIRM);
		addToCommand(mVrSdk, VRUtils.vrHome, VRUtils.VR_CMD_TYPE_HOME);
		addToCommand(mVrSdk, VRUtils.vrClose, VRUtils.VR_CMD_TYPE_CLOSE);
		addToCommand(mVrSdk, VRUtils.vrList1, VRUtils.VR_CMD_TYPE_LIST1);
		
		// Second and third choices are registered only when that many POIs exist, so a missing
		// entry cannot be picked by voice.
		if( mPOIDataArray.size() >= 2 )
			addToCommand(mVrSdk, VRUtils.vrList2, VRUtils.VR_CMD_TYPE_LIST2); 
		
		if( mPOIDataArray.size() >= 3 )
			addToCommand(mVrSdk, VRUtils.vrList3, VRUtils.VR_CMD_TYPE_LIST3);
		
		addToCommand(mVrSdk, VRUtils.vrGoNext, VRUtils.VR_CMD_TYPE_GONEXT);
		addToCommand(mVrSdk, VRUtils.vrDeny, VRUtils.VR_CMD_TYPE_DENY);				
		addToCommand(mVrSdk, VRUtils.vrReInput, VRUtils.VR_CMD_TYPE_REINPUT);
		addToCommand(mVrSdk, VRUtils.vrJoke, VRUtils.VR_CMD_TYPE_JOKE);
		
       	naviMgr = NaviKing.naviManager;
        // Back-to-navigation is offered only while guiding, when navigation status is 0, or when
        // the back-status flag is set.
        if(naviMgr.g_NaviGuide || naviMgr.g_NaviStatus == 0
          || naviMgr.g_NaviStatusBack) {
    		addToCommand(mVrSdk, VRUtils.vrBackToNavi, VRUtils.VR_CMD_TYPE_BACK2NAVI);
        }
        
		PrintLog("VRManager", getClass().getSimpleName() + " :setCommand(),Leave");
	}

	/**
	 * Runs a recognized command; ignored once a button or item was pressed. mCmdType is cleared
	 * first so the TTS-end handler does not run it again.
	 */
	void executeAction(int cmdType) {
		PrintLog("VRManager", getClass().getSimpleName() + " :executeAction(),Enter");

		if (bBtnPressed)
			return;
		
		mCmdType = -1;
		
		switch (cmdType) {
		case VRUtils.VR_CMD_TYPE_LIST1:

			// List commands also move mTTSIndex, so a later confirm refers to the same candidate.
			mTTSIndex = 0;
			naviToLocation(mTTSIndex);
			
			break;
		case VRUtils.VR_CMD_TYPE_LIST2:			
			mTTSIndex = 1;			
			naviToLocation(mTTSIndex);
			
			break;
		case VRUtils.VR_CMD_TYPE_LIST3:			
			mTTSIndex = 2;			
			naviToLocation(mTTSIndex);
			
			break;
		case VRUtils.VR_CMD_TYPE_NAVI2HOME:
			if (mIsHomeExist) {
				UIVoiceMain.onBtnNaviHome(activity);
			} else {
				showHomeNotSet(activity);
			}
			break;
		case VRUtils.VR_CMD_TYPE_CONFIRM:			
			naviToLocation();			
			break;
			
		case VRUtils.VR_CMD_TYPE_HOME:
			onBack2MainScreen(activity);
			break;
			
		case VRUtils.VR_CMD_TYPE_CLOSE:
			onBack2Activer(activity);
			break;
			
		case VRUtils.VR_CMD_TYPE_BACK2NAVI:
			onBack2Navi(activity);
			break;
			
		// Deny and go-next both move on to the next candidate.
		case VRUtils.VR_CMD_TYPE_DENY:
		case VRUtils.VR_CMD_TYPE_GONEXT:
			selectNextItem();
			break;
			
		case VRUtils.VR_CMD_TYPE_REINPUT:
			returnToPrevious();
			break;
			
		case VRUtils.VR_CMD_TYPE_JOKE:
			activity.getString(R.string.vr_speak_sorry1);
			
			// Remembered so that, when the apology audio ends in the FOLLOW_INIT state, the
			// handler returns to the main VR screen.
			mCmdType = VRUtils.VR_CMD_TYPE_JOKE;
			mTTSIndex = 0;
			
			String waveFilePath = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_14_SORRY);
			
			// Without wave TTS the path becomes empty, and since the spoken text is also empty,
			// nothing is said.
			if( VRUtils.bWaveTTSEnabled )
				;
			else
				waveFilePath = "";
			
			playTTSOnly("", waveFilePath);		
			
			break;
		default:
			break;
		}
		PrintLog("VRManager", getClass().getSimpleName() + " :executeAction(),Leave");
	}

	/**
	 * Picks the recorded prompt after the first candidate: the last-item variant when there is one
	 * POI or the current one is last. Example: with 3 POIs and mTTSIndex 2, 2+1 == 3 so the last
	 * variant is used.
	 */
	private String getStartUpWaveFileName() {
		
		boolean bLastOne = (mTTSIndex+1 == mPOIDataArray.size())?true:false;
		boolean bOnlyOne = (mPOIDataArray.size() == 1)?true:false;
		
		String waveFilePath = null;
		
		if( bOnlyOne || bLastOne )
			waveFilePath = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_03_REPEAT_WHERE_TO_GO_LAST);
		else
			waveFilePath = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_03_REPEAT_WHERE_TO_GO);
		
		return waveFilePath;
	}

	/**
	 * Advances to the next candidate and speaks it. Example with 3 POIs: index 0 goes to 1 with
	 * the normal prompt, then 2 with the last-item prompt, then 3, which has no item, so the index
	 * resets to 0 and the no-more-items hint shows.
	 */
	private void selectNextItem() {		

		mTTSIndex++;				
		
		boolean bHasItem = (mTTSIndex < mPOIDataArray.size())?true:false;
		boolean bLastOne = (mTTSIndex == mPOIDataArray.size()-1)?true:false;
		
		if(!bHasItem) {				
			
			mTTSIndex = 0;	//reset back to 0				
			showNoMoreItemHint(activity);
			return;
		}
		
		try {

			String resultName = VRUtils.fetchRealStr(mListArray.get(mTTSIndex).getText());		
			
			String speakWord = resultName;
			String waveFilePath = null;
			
			if( !VRUtils.bWaveTTSEnabled )
				speakWord = String.format(TTS_MSG_DO_YOU_SAY_THIS_WORD, speakWord);

			if( bLastOne )
				waveFilePath = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_03_REPEAT_WHERE_TO_GO_LAST);
			else
				waveFilePath = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_03_REPEAT_WHERE_TO_GO);
			
			if( !VRUtils.bWaveTTSEnabled )
				waveFilePath = "";
			
			playTTSRecong(speakWord, waveFilePath);
		}
		catch (Exception npe) {
			npe.toString();
		}
	}

	/**
	 * Attaches the current items to the list box and a click handler that navigates to the tapped
	 * row.
	 */
	private void refreshList() {
		
		PrintLog("VRManager", getClass().getSimpleName() + " :refreshList() ,Enter");
			
		// Click the item in list. 
		AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int mClickIndex, long id) {

				NaviKingService.beepValneVelHome();
				
				bBtnPressed = true;
				// Stops recognition and TTS before navigating so the voice dialogue does not
				// continue behind the query.
				StopVoiceEngine(mFollow);
				
				naviToLocation(mClickIndex);
			}
		};

		// A temp array for list type.
		mArray = mListArray;

		// Set array to UI list.
		if (mList != null) {
			mList.refreshListData(mArray);
			mList.setOnItemClickListener(onItemClick);
		}

		mNeedRefresh = false;
		
		PrintLog("VRManager", getClass().getSimpleName() + " :refreshList() ,Leave");
	}

	private void naviToLocation() {
		
		naviToLocation(mTTSIndex);	
	}

	/**
	 * Resolves the chosen POI on a background thread and starts navigation. bBtnPressed makes
	 * executeAction and the SDK handler ignore further voice input.
	 */
	private void naviToLocation(final int mClickIndex) {
		
		mNeedRefresh = false;
		bBtnPressed = true;
		
		String threadName = "VR-QueryAddr";
		Runnable rQueryLocr = new Runnable() {
			public void run()
			{
				activity.runOnUiThread(mShowQueryProgress);
				
				POIData poiData = mPOIDataArray.get(mClickIndex);			
	
				// List types 1 and 4 carry a text address that must be geocoded; other types go
				// straight to navigation with their stored coordinates.
				if (mActiveListType == 1
						|| mActiveListType == 4) {
					
					String address = poiData.location;
					
					// Tries the cheapest match first: a city-only address maps to the city
					// position, a town name to the town position, and anything else goes through a
					// full road search.
					boolean bCityType = KwnEngine.CheckCityOnlyRule(address); //check only-city-rule					
					
					if (address != null) {
						KwnPosition locr = null;
						
						if (bCityType) {
							
							locr = KwnEngine.FindCityXYFromCityName(address);
							
						} else {
							
							boolean bTownType = KwnEngine.CheckContainTownChar(address);
							
							// Some town names contain no town character
							if (!bTownType)
								bTownType = KwnEngine.CheckSpecialTownNameExist(address);
	
							if (bTownType) {
								
								locr = KwnEngine.FindTownXYFromCityTownName(address);
								
							} else {
								
								// Road search: normalize the address, clear the previous result
								// and search; if nothing is found, retry once after the city and
								// town names are replaced.
								KwnEngine.engineInit();
								address = KwnEngine.ProcessAddressString(address, true, true);
				
								KwnEngine.roadClearPosition();
								locr = KwnEngine.roadFindPositionV3(address);
				
								if (locr == null) {
									
									address = KwnEngine.ReplacedAddressCityTownName(address);				
									KwnEngine.roadClearPosition();
				
									locr = KwnEngine.roadFindPositionV3(KwnEngine.ProcessAddressString(address, true, true));								
								}
							}
						}					
	
						// On failure, list type 1 shows only the address in the hint while other
						// types also show the POI name.
						if (locr == null) {
	
							if (mActiveListType == 1)
								UIVoiceHint.setNameAddress(null, address);
							else
				                UIVoiceHint.setNameAddress(poiData.poiName, address);
							
							showAddressInvaildHint(activity);
							
						} else { // locr != null
							
							poiData.region = CityTownManager.GetCityTownName(
									locr.citycode, ",");
	
							// Engine positions are integers in millionths of a degree; for example
							// 25033000 becomes 25.033.
							poiData.lat = (float) locr.latitude / (float) 1000000.0;
							poiData.lon = (float) locr.longitude / (float) 1000000.0;
							
							// Check poi that out of current TW map and return correct city/town name
							if (mActiveListType == 4) {
								// For type 4 the coordinates go back to millionths to look up the
								// city and town name; the name from the city code is kept if the
								// lookup returns null.
								String citytownname = KwnEngine.GetCityTownNameFromPosition((int)(poiData.lon * 1000000.0), (int)(poiData.lat * 1000000.0));
								if ( citytownname != null )
									poiData.region = citytownname;
							}
							
							naviToLocation(poiData);
						}
	
	
					}
				} else {
	
					naviToLocation(poiData);
				}
				
				// Closes the progress dialog after both the found and not-found paths.
				activity.runOnUiThread(mDismissQueryProgress);
			}
		};
		
		Thread thread = new Thread(rQueryLocr, threadName);
		thread.start();
		
	}

	/**
	 * Records the POI in history when the list type allows it, then starts navigation preparation
	 * with vr_main as the source layout.
	 */
	private void naviToLocation(POIData poiData) {
		saveToHistory(poiData);
		
		NaviManager.GoNaviPrepareCheck(activity, R.layout.vr_main, poiData.poiName,
				poiData.lat, poiData.lon, true, poiData.road_id);		
	}

	/**
	 * Screen rotation keeps the voice state; a real exit stops the engine, resets the follow state
	 * and recording flag, and clears the navigation TTS mute flag.
	 */
	protected void onExit() {
		PrintLog("VRManager", getClass().getSimpleName() + " :onExit() ,Enter");
		
		super.onExit();
		
		if (!mIsRotate) {
			StopVoiceEngine(mFollow);	
			
			mFollow = VRUtils.FOLLOW_INIT;
			mNeedRefresh = false;
			mIsRecording = false;
			VRUtils.FLAG_USING_VR_MUTE_NAVI_TTS = false;
		}	
		PrintLog("VRManager", getClass().getSimpleName() + " :onExit() ,Leave");
		PrintLog("VRManager", "-----------------------------------------");   	
	}

	/**
	 * Only list types 2, 1, 6 and 7 are saved. The adapter is created on first use and opened and
	 * closed around each insert.
	 */
	private void saveToHistory(POIData poiData) {
		PrintLog("VRManager", getClass().getSimpleName() + " :saveToHistory() ,Enter");
		
		// Save to history only for certain list types.
		if (mActiveListType == 2
				|| mActiveListType == 1
				|| mActiveListType == 6
				|| mActiveListType == 7) {
			if (mHistoryAdapter == null) {
				mHistoryAdapter = new HistoryListDBAdapter(activity);
			}

			mHistoryAdapter.open().insertEntry(poiData);
			mHistoryAdapter.close();
		}
		
		PrintLog("VRManager", getClass().getSimpleName() + " :saveToHistory() ,Leave");
	}

	/**
	 * A new list type forces a list rebuild on the next onEnter and resets the TTS counter.
	 */
	public void setActiveListType(int type) {
		
		PrintLog("VRManager", getClass().getSimpleName() + " :setActiveList() ,Enter");		
		mActiveListType = type;
		
		mNeedRefresh = true;
		mTtsCount = 0;
		PrintLog("VRManager", getClass().getSimpleName() + " :setActiveList() ,Leave");
	}
	
	public int getActiveListType() {
		return mActiveListType;
	}

	/**
	 * Resets the hint counter and switches back to the main VR screen.
	 */
	public void returnToPrevious() {
		UIVoiceHint.resetCount();
		SceneManager.setUIView(R.layout.vr_main);
	}

	/**
	 * BACK behaves like tapping the close button when that button is visible and enabled, and is
	 * always consumed so it never falls through to the superclass.
	 */
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		//Handle BACK key pressed directly
		if( KeyEvent.KEYCODE_BACK == keyCode ) {
			
			if (mBtnClose.isShown() && !mBtnClose.isDisabled()) {
				
	            View.OnClickListener ClickListener = mBtnClose.getOnClickListener();
	            
	            if (ClickListener != null) {
	            	ClickListener.onClick(mBtnClose);
	            }
	        }
			return true;
		}
		
		
		return super.onKeyPressed(keyCode, event);
	}

	/**
	 * Receives SDK messages on the thread that created it and moves the dialogue from speech to
	 * recognition to action.
	 */
	private final class VrSDKHandler extends Handler {
		final String TAG = "VrSDKHandler";
		
		public void handleMessage(Message msg) {

			// All messages are dropped when CheckBreakHandler reports a pressed button, an open
			// dialog or the sleep mode.
			if( !CheckBreakHandler(bBtnPressed, mIsDialogShow, VRUtils.IS_VR_VOICE_THREAD_SLEEP_ENABLED))
			{
				switch (msg.what) {

				case -2000:
					Log.d(TAG, "UIVoiceList Fail to initialize recorder in Vsr recognizer!");

					showNoResultHint(activity);
					break;

				case 33:
					Log.d(TAG, "UIVoiceList MSG_RECOGNITION_START");
					post(mRecordStatus);
					break;

				// Both codes are treated as the end of TTS playback.
				case 2:
				case 18:
										
					Log.d(TAG, "UIVoiceList MSG_TTS_END");
					
					// In either recognition follow state, the end of the prompt opens the
					// microphone for the user's answer.
					if( mFollow == VRUtils.FOLLOW_START_VSR_RECOG || mFollow == VRUtils.FOLLOW_START_CNAVIPRO_RECOG )
					{
						Log.d(TAG, "UIVoiceList mFllow -FOLLOW_START_VSR_RECOG");
						
						if (mVrSdk != null) {
							mVrSdk.startRecog(2);   //Start VR recognize(mic).
						}
					}
					else if ( mFollow == VRUtils.FOLLOW_START_CNAVIPRO_RECOG )
					{
						Log.d(TAG, "UIVoiceList mFllow -FOLLOW_START_CNAVIPRO_RECOG");						
					}
					else if( mFollow == VRUtils.FOLLOW_START_TTS )
					{
						Log.d(TAG, "UIVoiceList mFllow -FOLLOW_START_TTS");						
					}
					else if( mFollow == VRUtils.FOLLOW_INIT )
					{
						if( mCmdType == VRUtils.VR_CMD_TYPE_JOKE )							
						{
							mCmdType = -1;							
							returnToPrevious();
						}
						else if( mCmdType != -1 )
						{
							executeAction(mCmdType);
						}
					}
					
					Log.d(TAG, "UIVoiceList leave ,MSG_TTS_END");
					
					break;

				case 34:
					
					Log.d(TAG, "UIVoiceList MSG_RECOGNITION_END");
					
						// End of recognition: show the playing status and, unless a button was
						// pressed, read the best result.
						post(mTTSPlayStatus);
						
						if (!bBtnPressed) {
							Integer[] outCmdID = new Integer[3];
							try {
								ArrayList<String> NBest = mVrSdk.getNBest(msg.arg1, 1, outCmdID);								
								mFollow = VRUtils.FOLLOW_INIT;
									
								if (NBest != null) {
									
									// The second slot of outCmdID holds the command type of the
									// best match.
									int cmdType = outCmdID[1];
									String result = NBest.get(0);
									
									// The debug toast shows at most the first 10 characters of the
									// result.
									String tmpStr = result.substring(0, Math.min(10, result.length()));
									showToast("Recognizer Result: (type." + cmdType + ")" + tmpStr, TOAST_STATE_DEBUG);

									// Stored so the TTS-end handler can execute it after the
									// confirmation speech.
									mCmdType = cmdType;
									
									switch(cmdType)
									{
									// Close says goodbye first, using either the text or the
									// recorded wave but never both; closing happens when the
									// speech ends.
									case VRUtils.VR_CMD_TYPE_CLOSE:
									{
										String speakWord = activity.getString(R.string.vr_btn_msg_close2);									
										String waveFilePath = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_25_LEAVE);
										
										if( VRUtils.bWaveTTSEnabled )
											speakWord = "";
										
										if( !VRUtils.bWaveTTSEnabled )
											waveFilePath = "";
										
										playTTSOnly(speakWord, waveFilePath);
									}
										break;
										
									case VRUtils.VR_CMD_TYPE_LIST1:
									case VRUtils.VR_CMD_TYPE_LIST2:
									case VRUtils.VR_CMD_TYPE_LIST3:
									case VRUtils.VR_CMD_TYPE_CONFIRM:
										
										// Maps the command to a candidate index; confirm uses the
										// candidate currently offered.
										int index = 0;
										
										if ( cmdType == VRUtils.VR_CMD_TYPE_LIST1 )
										{
											index = 0;
										}
										else if( cmdType == VRUtils.VR_CMD_TYPE_LIST2 )
										{
											index = 1;
										}
										else if( cmdType == VRUtils.VR_CMD_TYPE_LIST3 )
										{
											index = 2;
										}
										else if( cmdType == VRUtils.VR_CMD_TYPE_CONFIRM )
										{
											index = mTTSIndex;
										}
										
										// The ready-to-go wave is added only with wave TTS and no
										// existing navigation target; the POI name is always
										// spoken. Example: confirm with mTTSIndex 1 names the
										// second POI.
										boolean bNoTarget =  (DestOptionDialog.GetNaviTargetCount() == 0)?true:false;
										
										String waveFilePath = "";
											
										if( VRUtils.bWaveTTSEnabled && bNoTarget )
											waveFilePath = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_04_READY_TO_GO);
																														
										String speakWord = activity.getString(R.string.vr_goto_poi, mPOIDataArray.get(index).poiName);
										
										playTTSOnly(speakWord, waveFilePath);
										
										break;									
									// Other commands run at once, without confirmation speech.
									default:
											
										executeAction(cmdType);
										break;
									}
																		
								} else {
									// NBest = null.
									showToast("CASE : GET SG_RECOGNITION_END , NBest return null ,Run TimeOut()", TOAST_STATE_DEBUG);
									// A null result list is treated as a timeout.
									showTimeOutHint(activity);
								}
							} catch (NullPointerException npe) {
								// mVrSDK = null.
								showToast("CASE : MSG_RECOGNITION_END, mVrSDK == null ", TOAST_STATE_DEBUG);
								// A null pointer while reading the result is reported as no
								// result.
								showNoResultHint(activity);
								npe.printStackTrace();
							}
						}										
					
					break;
					
				case 3:
					
					// This code shows the timeout hint directly.
					showTimeOutHint(activity);	
					
					break;

				default:
					super.handleMessage(msg);
				}
			}
		}
	}
}
