/*
 * Runs a voice-driven picker over candidate destinations: contacts, favorites, addresses or roads,
 * crossroads, or POIs, chosen by the list type read from the launch bundle. After resume it
 * creates the recognizer and speech player, highlights and speaks the first item, and then listens
 * for commands. A recognized command is stored in mCmdType and confirmed aloud. When playback
 * finishes, onPlayTtsDone either restarts recognition or runs executeAction with the stored
 * command. Navigation resolves the chosen index into a map result or WGS84 position, records it in
 * history, and then warns about an invalid or duplicate goal or starts routing.
 */
package com.tortafen.n5.ui.vr;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.db.AllHistoryDBAdapter;
import com.tortafen.db.helper.AllHistoryHelper;
import com.tortafen.model.ContactItem;
import com.tortafen.model.FavItemN3;
import com.tortafen.model.KwPosition;
import com.tortafen.model.POIData;
import com.tortafen.n5.VRUtils;
import com.tortafen.n5.VoiceCommandExecutor;
import com.tortafen.n5.VoiceWaveFile;
import com.tortafen.n5.adapter.VoiceListAdapter;
import com.tortafen.n5.vr.VRHelper;
import com.tortafen.navi.SearchEngine;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.LocationSearchManager;
import com.tortafen.utility.NavikingTracking;
import com.tortafen.utility.Utility;
import com.velvalia.asr.AsrHelper;
import com.velvalia.asr.AsrResult;

import java.util.ArrayList;

import kr.co.citus.engine.struct.NDB_RESULT;

public class UI3DVoiceList extends BaseVoiceControl3DActivity {

	static String TAG = "UI3DVoiceList";
	AllHistoryHelper<AllHistoryDBAdapter> mHistoryHelper;
	private ListView mListView;
	/**
	 * Index of the highlighted or chosen list item. It is reset to 0 in initSdk, advanced by
	 * selectNextItemThenPlay, and set directly by list commands and taps; every updateNaviInfo
	 * variant reads it.
	 */
	private int mCurrentIndex;
	/**
	 * List type read from the launch bundle; it decides which query results fill the adapter, how
	 * the target is resolved and which history type is used.
	 */
	private int mMainCmdType;

	/**
	 * Filled by updateNaviInfo and shown by showAddressInvaildHint when no map result or valid
	 * coordinate is found.
	 */
	String mDisplayHintTargetAddr = "";
	String mDisplayHintTargetName = "";
	/**
	 * Set only by naviToLocation; onDestroy uses it to report recognition results that never led
	 * to a destination.
	 */
	private boolean isFindResult = false;

	@Override
	public void onRecognitionEnd(Message msg) {
		if (isActivityInPauseStatus("onRecognitionEnd")) {
			return;
		}
		// A null message object or result surfaces as a NullPointerException and is reported as a
		// no-result hint.
		try {
			AsrResult mAsrResult = (AsrResult) msg.obj;

			this.showRecognizerResultToastIfDebugOn(mAsrResult.getResult());

			// FOLLOW_INIT makes onPlayTtsDone run executeAction with mCmdType once the confirming
			// sentence finishes, rather than restarting recognition.
			mFollow = VRUtils.FOLLOW_INIT;

			if (mAsrResult.isCommand()) {

				mCmdType = VRUtils
						.checkMultiCommandMode(
								VRUtils.CommandFrom3DVoiceList,
								mAsrResult.getMode());

				switch (mCmdType) {
				case VRUtils.VR_CMD_TYPE_CLOSE:
					playCloseSentence();
					break;
				// navigate to the current item or to the first, second or third item
				case VRUtils.VR_CMD_TYPE_CONFIRM:
				case VRUtils.VR_CMD_TYPE_LIST1:
				case VRUtils.VR_CMD_TYPE_LIST2:
				case VRUtils.VR_CMD_TYPE_LIST3:
					// Only highlights and announces the chosen item here; the actual navigation
					// happens in executeAction after playback ends.
					playThenRecognListDataName(mCmdType);
					break;
				
				default:
					executeAction(mCmdType);
				}
			} else {
				showTimeOutHint();
			}
		} catch (NullPointerException npe) {
			showNoResultHint();
			npe.printStackTrace();
		}
	}


	void showRecognizerResultToastIfDebugOn(String[] mResult) {
		if (DebugHelper.checkOpen() || DebugHelper.showVrResultToast(this)) {
			String toastMsg = "Recognizer Result:" + mResult[0];
			Utility.showLongToast(this, toastMsg);
		}
	}

	void playThenRecognListDataName(int cmdType) {
		// -//- prepare wave path
		String waveFilePath = VoiceWaveFile.getRandomWavePath(this,
				VoiceWaveFile.WAVES_04_READY_TO_GO);
		// CONFIRM maps to the current index and LIST1 to LIST3 map to 0, 1 and 2, so the announced
		// name matches the item executeAction will later navigate to.
		int index = getDataIndexByCommandType(cmdType);
		boolean bNoTarget = true;
		
		if(!bNoTarget){
			waveFilePath = "";
		}
		((VoiceListAdapter) mListView.getAdapter()).notifyDataSetChanged(index);
		String speakWord = getString( R.string.vr_goto_poi, getDataNameByIndex(index) );
		play(false, speakWord, waveFilePath, false );
	}

	/**
	 * Returns an empty string when the adapter lookup throws for any reason, such as an index past
	 * the end, so callers always get a speakable string.
	 */
	String getDataNameByIndex(int index){
		String displayName;
		
		try{
			displayName = ((VoiceListAdapter) mListView.getAdapter()).getDisplayName(index);
		}catch(Exception e){
			e.printStackTrace();
			displayName = "";		
		}
		
		return  displayName;
	}
	
	
	/**
	 * Any command other than the four handled here yields index 0.
	 */
	int getDataIndexByCommandType(int cmdType) {
		int index = 0;
		if (cmdType == VRUtils.VR_CMD_TYPE_LIST1) {
			index = 0;
		} else if (cmdType == VRUtils.VR_CMD_TYPE_LIST2) {
			index = 1;
		} else if (cmdType == VRUtils.VR_CMD_TYPE_LIST3) {
			index = 2;
		} else if (cmdType == VRUtils.VR_CMD_TYPE_CONFIRM) {
			index = mCurrentIndex;
		}
		return index;
	}


	
	@Override
	public void onPlayTtsDone(Message msg) {
		switch (mFollow) {
		case VRUtils.FOLLOW_INIT:
			// A joke command is answered with a sorry sentence from executeAction, which stores
			// JOKE again; after that sentence ends the activity closes. The value -1 means no
			// pending command.
			if (mCmdType == VRUtils.VR_CMD_TYPE_JOKE) {
				mCmdType = -1;
				finish();
			} else {
				if (mCmdType != -1) {
					executeAction(mCmdType);
				}
			}
			break;
		case VRUtils.FOLLOW_START_VSR_RECOG:
		case VRUtils.FOLLOW_START_CNAVIPRO_RECOG:
			// Both follow modes restart recognition with a grammar rebuilt from the current list
			// size.
			mHciCloudAsrSdk.startRecog(getCommands());
			break;
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHistoryHelper();
		// The SDK reference is cleared so that initSdk, reached from onResume, always builds a new
		// recognizer and player.
		mHciCloudAsrSdk = null;
		// Relies on mListView already being bound by findViews and on mMainCmdType already being
		// read from the bundle.
		updateList();
	}

	private void initHistoryHelper() {
		mHistoryHelper = new AllHistoryHelper<AllHistoryDBAdapter>(this,
				new AllHistoryDBAdapter(this));
	}

	@Override
	public int getLayoutId() {
		return R.layout.vr_list;
	}

	@Override
	public void onResume() {
		super.onResume();
		mHciCloudAsrSdk = null;
		this.initSdk();
	}

	

	@Override
	public void onDestroy() {
		// If no item was ever navigated to, the last recognition and analysis results are uploaded
		// as not matching.
		if (!isFindResult) {
			NavikingTracking.ServerAgent.uploadInvaildVRResult(this,
					VRHelper.mAsrRecogResult, VRHelper.mAsrAnalysisResult,
					"ResultNotMatch");
		}
		super.onDestroy();
	}

	/**
	 * Moves one item forward and wraps to the first item after the end. Example with 3 items:
	 * index 1 becomes 2, which is the last item, so the last-item prompt plays; index 2 becomes 3,
	 * which is not below 3, so the index resets to 0 and the no-more-items hint is shown.
	 */
	private void selectNextItemThenPlay() {
		DebugHelper.debugLog(TAG, "selectNextItemThenPlay(),mCurrentIndex="
				+ mCurrentIndex);

		mCurrentIndex += 1;

		boolean hasMoreItem = mCurrentIndex < getDataSize();
		boolean isLastItem = (mCurrentIndex == getDataSize() - 1);

		if (hasMoreItem) {
			playSelectNextItem(isLastItem);
		} else {
			mCurrentIndex = 0;
			showNoMoreItemHint();
		}
		((VoiceListAdapter) mListView.getAdapter()).notifyDataSetChanged(mCurrentIndex);
	}

	void playSelectNextItem(boolean isLastItem) {
		try {
			String speakSentence = getDataNameByIndex(mCurrentIndex);
			String waveFile = VoiceWaveFile.getRandomWavePath(this,
					VoiceWaveFile.WAVES_03_REPEAT_WHERE_TO_GO);
			// On the last item a different prompt set is used; it is the same set
			// getStartUpWaveFileName uses for a single or last item.
			if (isLastItem) {
				waveFile = VoiceWaveFile.getRandomWavePath(this,
						VoiceWaveFile.WAVES_03_REPEAT_WHERE_TO_GO_LAST);
			}

			play(true, speakSentence, waveFile, false);
		} catch (Exception e) {
			e.toString();
		}

	}

	private void updateList() {

		// A tap uses the same navigation path as a spoken list command, with the tapped position
		// as the index.
		AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index,
					long id) {
				mCurrentIndex = index;
				naviToLocation();
			}
		};

		mListView.setAdapter(getVoiceListAdapter());
		mListView.setOnItemClickListener(onListItemClick);
	}

	/**
	 * Builds the adapter from the static query results kept by VoiceCommandExecutor that match
	 * mMainCmdType; any unmatched type falls back to POI results.
	 */
	VoiceListAdapter getVoiceListAdapter(){
		VoiceListAdapter mAdapter = new VoiceListAdapter(this, mMainCmdType);

		if (mMainCmdType == VRUtils.ACTIVE_LIST_TYPE_CONTACTS) {
			mAdapter.setContactItems(VoiceCommandExecutor.getContactQueryResults());

		} else if (mMainCmdType == VRUtils.ACTIVE_LIST_TYPE_FAVORITE) {
			mAdapter.setListItems(VoiceCommandExecutor.Converter.getListItemOfFavorite(this));

		} else if (mMainCmdType == VRUtils.ACTIVE_LIST_TYPE_ADDRESS
				|| mMainCmdType == VRUtils.ACTIVE_LIST_TYPE_ROAD) {
			mAdapter.setListItems(VoiceCommandExecutor.Converter
					.getListItemOfAddress(R.drawable.icon_search_address));

		} else if (mMainCmdType == VRUtils.ACTIVE_LIST_TYPE_CROSSROAD) {
			mAdapter.setListItems(VoiceCommandExecutor.Converter.getListItemOf3DCrossRoad());
			
		} else {
			mAdapter.setListItems(VoiceCommandExecutor.Converter.getListItemOfPoi());
		}

		return mAdapter;
	}


	@Override
	public void initSdk() {
		
		
		// Every resume starts again from the first item, even when the SDK is already built.
		mCurrentIndex = 0; // reset first item select

		if (mHciCloudAsrSdk == null) {

			mVrHandler = new VrSDKHandler();

			setActiveGroup(SwitchGroup.SW_GROUP_VR_PLAYING);

			initHiCloudSdk(mVrHandler);

			int iRet = mHciCloudAsrSdk
					.createAsrRecognizer("asr.local.grammar.chinese.v4");
			// A failure to create the recognizer or the player is only logged, and the startup
			// prompt is then skipped.
			if (iRet != 0) {
				Log.v("VRUtils", "Create recognizer fail.");
			} else {
				iRet = mHciCloudAsrSdk.createPlay();
				if (iRet != 0) {
					Log.v("VRUtils", "Create TTS fail.");
				} else {
					((VoiceListAdapter)mListView.getAdapter()).notifyDataSetChanged(0);
					playStartup();
				}
			}
		}
	}
	
	void playStartup(){
		String speakSentence = getDataNameByIndex(0);
		String waveFilePath = getStartUpWaveFileName();
		play(true, speakSentence, waveFilePath, false);
	}
	
	/**
	 * Returns 0 when the adapter cannot be read, so size checks treat a missing list as empty.
	 */
	int getDataSize(){
		int count = 0;
		try{
			count = mListView.getAdapter().getCount();
		}catch(Exception e){
			e.printStackTrace();
		}
		return count;
	}
	
	private String getStartUpWaveFileName() {
		
		// At startup mCurrentIndex is 0, so a one-item list counts as both single and last and
		// gets the last-item prompt; an empty list gets the regular prompt.
		boolean isLastItem = (mCurrentIndex+1) == getDataSize();
		boolean isOnlySingleItem = getDataSize() == 1;
		
		String waveFilePath;
		if (isOnlySingleItem || isLastItem) {
			waveFilePath = VoiceWaveFile.getRandomWavePath(this,
					VoiceWaveFile.WAVES_03_REPEAT_WHERE_TO_GO_LAST);
		} else {
			waveFilePath = VoiceWaveFile.getRandomWavePath(this,
					VoiceWaveFile.WAVES_03_REPEAT_WHERE_TO_GO);	
		}
		return waveFilePath;
	}





	/**
	 * The base grammar always allows "first" along with navigation commands; "second" and "third"
	 * are added only when the list has at least 2 or 3 items, which keeps the fixed indices 1 and
	 * 2 in executeAction inside a recognizable list.
	 */
	public String getCommands() {
		String strCmd = 
			AsrHelper.addHomeCmd() + 
			AsrHelper.addConfirmCmd() +
			AsrHelper.addCloseCmd() + 
			AsrHelper.addList1Cmd()+
			AsrHelper.addGoNextCmd() +
			AsrHelper.addDenyCmd() + 
			AsrHelper.addReinputCmd() +
			AsrHelper.addJokeCmd()+
			AsrHelper.addBackToNaviCmd();
			

		if( isDataSizeEnough(2) ){
			strCmd += AsrHelper.addList2Cmd();
		}
		
		if( isDataSizeEnough(3) ){
			strCmd += AsrHelper.addList3Cmd();
		}

		return strCmd;
	}
	
	/**
	 * True when the list holds at least the given count; for example, with 2 items the argument 2
	 * passes and 3 fails.
	 */
	boolean isDataSizeEnough(int index){
		return getDataSize()>=index;
	}
	
	
	void executeAction(int cmdType){
		if (isActivityInPauseStatus("executeAction")) {
			return;
		}
		// The pending command is cleared first so that the next onPlayTtsDone does not run it
		// again; only JOKE sets it back below.
		mCmdType = -1;
		switch (cmdType) {
		case VRUtils.VR_CMD_TYPE_LIST1:
			mCurrentIndex = 0;
			naviToLocation();
			break;

		case VRUtils.VR_CMD_TYPE_LIST2:
			mCurrentIndex = 1;
			naviToLocation();
			break;

		case VRUtils.VR_CMD_TYPE_LIST3:
			mCurrentIndex = 2;
			naviToLocation();
			break;
			
		case VRUtils.VR_CMD_TYPE_HOME:
			backToUiHome();
			break;
			
		case VRUtils.VR_CMD_TYPE_NAVI2HOME:
			prepareToHomePoi();
			break;
		case VRUtils.VR_CMD_TYPE_NAVI2OFFICE:
			prepareToOfficePoi();
			break;
		case VRUtils.VR_CMD_TYPE_HELP:
			startActivityHelp();
			break;

		case VRUtils.VR_CMD_TYPE_BACK2NAVI:
			backToNavi();
			break;
			
		case VRUtils.VR_CMD_TYPE_CONFIRM:
			naviToLocation();
			break;

		case VRUtils.VR_CMD_TYPE_CLOSE:
			backToEntryPage();
			break;

		case VRUtils.VR_CMD_TYPE_DENY:
		// Rejecting the current item and asking for the next one both advance to the next
		// candidate and speak it.
		case VRUtils.VR_CMD_TYPE_GONEXT:
			selectNextItemThenPlay();
			break;
			

		case VRUtils.VR_CMD_TYPE_REINPUT:			
			finish();
			break;
			
		case VRUtils.VR_CMD_TYPE_JOKE:
			mCmdType = VRUtils.VR_CMD_TYPE_JOKE;
			// The sorry sentence runs with a pending JOKE command, and onPlayTtsDone then closes
			// the activity.
			mCurrentIndex = 0;
			playSorrySentence();
			break;

		default:
			showTimeOutHint();			
		}
	}

	private void saveToHistory(POIData poiData) {
		if (mMainCmdType == VRUtils.ACTIVE_LIST_TYPE_FAVORITE || mMainCmdType == VRUtils.ACTIVE_LIST_TYPE_CONTACTS) {
		}
	}
	
	/**
	 * Stores the chosen destination in history according to the list type. A favorite is stored
	 * from its own record if its coordinates are valid WGS84. A contact is always stored through
	 * getFavData. Other types prefer the resolved map result; otherwise they store built
	 * coordinates only when those are valid WGS84.
	 */
	private void addToHistory(){
		if(mMainCmdType == VRUtils.ACTIVE_LIST_TYPE_FAVORITE){
			if (VoiceCommandExecutor.getFavoriteQueryResults() != null  && VoiceCommandExecutor.getFavoriteQueryResults().get(mCurrentIndex) != null) {
				FavItemN3 favData = VoiceCommandExecutor.getFavoriteQueryResults().get(mCurrentIndex);
				boolean isVaildWGS84 = LocationSearchManager.isValidWGS84(favData.lat, favData.lon);
				
				if(isVaildWGS84){
					mHistoryHelper.addToHistoryWithType(favData, favData.basicOption);
				}else{
					Log.e(TAG, "Add to history fail, name:" 
				+ favData.poiName + ", lon: " + favData.lon + ", lat: " + favData.lat );
				}
			}
		}else if(mMainCmdType == VRUtils.ACTIVE_LIST_TYPE_CONTACTS){
			FavItemN3 favData = getFavData();
			mHistoryHelper.addToHistoryWithType(favData, favData.basicOption);
		}else{

			if(mDbResult != null){
				mHistoryHelper.addToHistoryWithType(mDbResult, getFavType());
			}else{
				FavItemN3 favData = getFavData();
				
				boolean isVaildWGS84 = LocationSearchManager.isValidWGS84(favData.lat, favData.lon);
				if(isVaildWGS84){
					mHistoryHelper.addToHistoryWithType(favData, favData.basicOption);					
				}else{
					Log.e(TAG, "Add to history fail, name:" 
				+ favData.poiName + ", lon: " + favData.lon + ", lat: " + favData.lat );
				}

			}

		}
		
	}

	
	/**
	 * Chooses the history type number from the list type; 13 is the default for unmatched types. A
	 * favorite keeps its own basicOption when the index is within its results.
	 */
	private int getFavType(){
		int result = 13;
		if (mMainCmdType == VRUtils.ACTIVE_LIST_TYPE_CONTACTS) {
			result = 5;
		}
		else if(mMainCmdType == VRUtils.ACTIVE_LIST_TYPE_FAVORITE){
			if(VoiceCommandExecutor.getFavoriteQueryResults() != null 
					&& mCurrentIndex < VoiceCommandExecutor.getFavoriteQueryResults().size()){
				result = VoiceCommandExecutor.getFavoriteQueryResults().get(mCurrentIndex).basicOption;
			}
		}else if (mMainCmdType == VRUtils.ACTIVE_LIST_TYPE_ADDRESS || mMainCmdType == VRUtils.ACTIVE_LIST_TYPE_ROAD) {
			result = 9;
		}else if(mMainCmdType == VRUtils.ACTIVE_LIST_TYPE_CROSSROAD){
			result = 15;
		}else if(mMainCmdType == VRUtils.ACTIVE_LIST_TYPE_POI){
			result = 4;
		}
		
		
		return result;
	}
	/**
	 * Builds a history record from the current target name and position. For a contact it uses the
	 * first phone and address and geocodes the address; when a match exists, the position is
	 * replaced by the WGS84 projection before the coordinates and region are taken.
	 */
	private FavItemN3 getFavData() {
		
		FavItemN3 favData = new FavItemN3();
		
		favData.setName(mWgs84TargetName);
		favData.setPhoneNumber("");
		favData.setAddr("");

		if (mMainCmdType == VRUtils.ACTIVE_LIST_TYPE_CONTACTS) {
			String phone = VoiceCommandExecutor.getContactQueryResults()
	                  .get(mCurrentIndex).getPhone(0);
			favData.setPhoneNumber( phone );
			
			String addr = VoiceCommandExecutor.getContactQueryResults()
	                  .get(mCurrentIndex).getAddress(0);
			NDB_RESULT ndbResult = SearchEngine.getNdbResultByAddress(addr);
			
			if(ndbResult != null){
				mWGS84Position = CitusApi.PROJ_MaptoWGS84(ndbResult.x, ndbResult.y);	
			}
			
			favData.setAddr( addr );			
		}
		
		favData.setLatLon(mWGS84Position);
		String region = SearchEngine.RegionFilter.getRegionNameByLonLat(mWGS84Position);
		favData.setRegion(region);

		favData.setFavType(getFavType());
		return favData;
	}

	/**
	 * Steps run in order: any previous target is cleared, the target is resolved for the current
	 * index, and then it is recorded in history. Both addToHistory and the validity check below
	 * read the fields that updateNaviInfo fills.
	 */
	private void naviToLocation() {
		if(DebugHelper.checkOpen()){
			UtilityApi.showToast(this, "naviToLocation:"+mCurrentIndex );
		}
		if (isActivityInPauseStatus("naviToLocation")) {
			return;
		}
		
		// Marks the session as found so onDestroy skips the mismatch report.
		isFindResult = true;
		bActivityInPause = true;
		clearNaviInfo();
		updateNaviInfo();
		addToHistory();

		boolean isInvaildWGS84 = !LocationSearchManager.isValidWGS84(
				mWGS84Position.getLat(), mWGS84Position.getLon());

		// Routing can use either a map result or valid WGS84 coordinates; only when both are
		// missing is the address reported as invalid, using the hint fields.
		if (mDbResult == null && isInvaildWGS84) {
			showAddressInvaildHint(mDisplayHintTargetName, mDisplayHintTargetAddr);

		} else {
			if (isGoalAlreadyExist(getTargetPoint())) {
				showTargetExistHint();
			} else {
				onGotoBtnClick();
			}
		}

	}

	/**
	 * Clears the hint texts and then fills the target fields for the list type; an unknown type
	 * leaves them empty.
	 */
	private void updateNaviInfo() {
		mDisplayHintTargetName = "";
		mDisplayHintTargetAddr = "";

		switch (mMainCmdType) {
		case VRUtils.ACTIVE_LIST_TYPE_ADDRESS:
		case VRUtils.ACTIVE_LIST_TYPE_ROAD:
			updateNaviInfoByAddress();
			break;

		case VRUtils.ACTIVE_LIST_TYPE_POI:
			updateNaviInfoByPoi();
			break;

		case VRUtils.ACTIVE_LIST_TYPE_FAVORITE:
			updateNaviInfoByFavorite();
			break;

		case VRUtils.ACTIVE_LIST_TYPE_CONTACTS:
			updateNaviInfoByContact();
			break;

		case VRUtils.ACTIVE_LIST_TYPE_CROSSROAD:
			updateNaviInfoBy3DCrossRoad();
			break;
			
		default:

		}
	}



	/**
	 * When there is exactly one spoken address, the index picks among that address's map matches.
	 * For example, index 2 takes the third match, and with only two matches nothing is set. With
	 * several addresses, the index picks the address string itself, which is then geocoded.
	 */
	private void updateNaviInfoByAddress() {
		if (VoiceCommandExecutor.getAddressQueryResults().size() == 1) {
			ArrayList<NDB_RESULT> addressNdbResultTemp = SearchEngine
					.getNdbResultListByAddress(VoiceCommandExecutor
							.getAddressQueryResults().get(0));
			if (addressNdbResultTemp.size() >= (mCurrentIndex + 1)) {
				mDbResult = addressNdbResultTemp.get(mCurrentIndex);
				mDbMixResult = SearchEngine.getMixByNDBResult(mDbResult);
				mDisplayHintTargetAddr = mDbMixResult.name;
			}
		} else {
			String address = VoiceCommandExecutor.getAddressQueryResults()
					.get(mCurrentIndex);
			mDisplayHintTargetAddr = address;
			mDbResult = SearchEngine.getNdbResultByAddress(address);
			mDbMixResult = SearchEngine.getMixByNDBResult(mDbResult);
		}

		mDisplayInfoType = 0;

	}

	/**
	 * Uses the contact's first address both for display and for the geocode; the mixed result is
	 * fetched only when the geocode succeeds.
	 */
	private void updateNaviInfoByContact() {
		ContactItem contactResult = VoiceCommandExecutor
				.getContactQueryResults().get(mCurrentIndex);

		String address = contactResult.getAddress(0);
		mDisplayHintTargetAddr = address;

		mDisplayHintTargetName = contactResult.getName();
		mWgs84TargetName = contactResult.getName();

		mDbResult = SearchEngine.getNdbResultByAddress(address);
		if (mDbResult != null) {
			mDbMixResult = SearchEngine.getMixByNDBResult(mDbResult);
		}

		mDisplayInfoType = 2;

	}

	/**
	 * Prefers a map result found by the favorite's code, with display type 0. When none exists it
	 * falls back to the favorite's stored coordinates and name, with display type 1, which
	 * naviToLocation then checks for WGS84 validity.
	 */
	private void updateNaviInfoByFavorite() {
		FavItemN3 favorite = VoiceCommandExecutor.getFavoriteQueryResults().get(mCurrentIndex);
		
		ArrayList<NDB_RESULT> mArray = SearchEngine.getNdbResultByUbcode(favorite.bufferString);

		mDisplayHintTargetName = favorite.poiName;

		if (mArray != null && mArray.size() > 0 && mArray.get(0) != null)  {
			mDisplayInfoType = 0;
			mDbResult = mArray.get(0);
			mDbMixResult = SearchEngine.getMixByNDBResult(mDbResult);
			mDisplayHintTargetAddr = mDbMixResult.address;
		} else {
			mDisplayInfoType = 1;
			mWGS84Position = new KwPosition(favorite.lat, favorite.lon);
			mWgs84TargetName = favorite.poiName;
			mDisplayHintTargetAddr = favorite.location;
		}
	}

	private void updateNaviInfoByPoi() {
		mDbResult = VoiceCommandExecutor.getPoiQueryResults().get(mCurrentIndex);
		mDbMixResult = SearchEngine.getMixByNDBResult(mDbResult);

		mDisplayHintTargetName = mDbMixResult.name;
		mDisplayHintTargetAddr = mDbMixResult.address;
		mDisplayInfoType = 0;

		saveToHistory(null);

	}
	
	private void updateNaviInfoBy3DCrossRoad() {		
		mDbResult = VoiceCommandExecutor.get3DCrossRoadQueryResults().get(mCurrentIndex);
		mDbMixResult = SearchEngine.getMixByNDBResult(mDbResult);

		mDisplayHintTargetName = mDbMixResult.name;
		mDisplayHintTargetAddr = mDbMixResult.address;
		mDisplayInfoType = 0;
	}

	

	@Override
	public void setListener() {
	}

	@Override
	public void getBundle(Bundle bundle) {
		if (bundle != null) {
			VRUtils.EntryPage.setId(bundle.getInt("BUNDLE_VOICE_ENTRY_PAGE"));
			mMainCmdType = bundle.getInt("voice_main_cmd_type");
		}

	}

	@Override
	public void findViews() {
		super.findViews();
		mListView = (ListView) findViewById(R.id.listView);
	}

	/**
	 * Builds the launch intent; mainCmdType selects which query results the list will show.
	 */
	public static Intent getIntent(Activity activity, int mainCmdType) {
		Intent intent = new Intent(activity, UI3DVoiceList.class);
		intent.putExtra("BUNDLE_VOICE_ENTRY_PAGE", VRUtils.EntryPage.getId());
		intent.putExtra("voice_main_cmd_type", mainCmdType);
		return intent;
	}


	@Override
	protected void showOptionDialogForDestOnly() {
		// Opens the selection screen for the current target without a transition and passes along
		// the entry page id.
		Intent intent = Ui3DVoiceSelect.getIntent(this, getTargetPoint());
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("BUNDLE_VOICE_ENTRY_PAGE", VRUtils.EntryPage.getId());
		startActivity(intent);
	}


	@Override
	protected void showOptionDialogForFull() {
		Intent intent = Ui3DVoiceSelect.getIntent(this, getTargetPoint());
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("BUNDLE_VOICE_ENTRY_PAGE", VRUtils.EntryPage.getId());
		startActivity(intent);
		
	}
	
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	  // The layout is inflated again, so the list view must be bound again and given a new adapter
	  // before the active switch group is restored.
	  super.onConfigurationChanged(newConfig);
	  
	  setContentView(R.layout.vr_list);
	  findViews();
	  updateList();
	  
	  setActiveGroup( mCurrentSwitchGroup );
	}

	@Override
	public int getPlayingStringRes() {
		return R.string.vr_recong_result;
	}
	
	@Override
	public int getRecordingStringRes() {
		// Uses the same single-item or last-item test as getStartUpWaveFileName, but with the live
		// index. For example, with 3 items and index 2 the prompt offers go or re-input, not go or
		// next.
		boolean isLastItem = (mCurrentIndex+1) == getDataSize();
		boolean isOnlySingleItem = getDataSize() == 1;


		int strResId;
		if( isOnlySingleItem || isLastItem ){
			strResId = R.string.vr_go_or_reinput;
		}else{
			strResId = R.string.vr_go_or_next;
		}
		return strResId;
	}

}
