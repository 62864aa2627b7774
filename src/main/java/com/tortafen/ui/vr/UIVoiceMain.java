package com.tortafen.ui.vr;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.prilaren.debug.Debug;
import com.prilaren.utility.CNPMessage;
import com.prilaren.utility.CNPRecog;
import com.prilaren.utility.VrSdk;
import com.tortafen.Device1License;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.KwnPoiName;
import com.tortafen.jni.SPOIData;
import com.tortafen.jni.VRMTOInfo;
import com.tortafen.jni.VRMTONtvEngine;
import com.tortafen.jni.VRRoadInfo;
import com.tortafen.jni.VRRoadNtvEngine;
import com.tortafen.model.POIData;
import com.tortafen.model.SmsFileData;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.NaviManager;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.info.UIFavList;
import com.tortafen.ui.info.UIHistoryList;
import com.tortafen.ui.info.UIPOIInfo;
import com.tortafen.ui.navi.DestOptionDialog;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.ContactDBAdapter;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.FavListDBAdapter;
import com.tortafen.utility.HistoryListDBAdapter;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListItem;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;

public class UIVoiceMain extends UIVRControl {
	private static final String TAG = "UIVoiceMain";

	private static ArrayList<POIData> mFavPoiDataArray;
	private static ArrayList<POIData> mHistoryPOIDataArray;
	private FavListDBAdapter mFavAdapter = null;
	private HistoryListDBAdapter mHistoryAdapter;
	private ContactDBAdapter mContactAdapter;
	private Cursor mMainCursor;
	private static final boolean DEBUG = DebugHelper.checkOpen();
	private static int mTimer = 0;
	static final int MAX_FAV_LEN = 30;

	private int mCmdType = -1;// -1 is INVALID CMD Type.
	ArrayList<ContactDBAdapter.Contact_Item> mContactItemArray;
	private ArrayList<POIData> mPOIArray;// place 0,1,2 item's data.
	private ArrayList<ListItem> mListArray;// place 0,1,2 item's data.

	private TextView mTxtTitle;

	private static final int IC_LIST_SMALL_ADDRESS = R.drawable.icon_small_address;
	private static final int IC_LIST_SMALL_FRIENDS_ONLINE = R.drawable.icon_small_friends_online_off;

	public static CNPHandler mCnpHandler;
	private VrSDKHandler mVrHandler;
	private Thread thread;
	private NaviManager naviMgr = NaviKing.naviManager;

	Runnable timeoutRunnable = new Runnable() {

		@Override
		public void run() {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mTimer++;
					mTxtTitle.setText(mTimer + "");
					if (mTimer <= 6)
						mTxtTitle.postDelayed(this, 1000);
				}
			});
		}
	};

	@Override
	protected void init() {
		PrintLog("VRManager", getClass().getSimpleName() + ":init() ,Enter");
		super.init();
		findViews();
		setListener();
		PrintLog("VRManager", getClass().getSimpleName() + ":init() ,Leave");
	}

	private void setListener() {
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				bBtnPressed = true;
				onBack2MainScreen(activity);
			}
		});
		mBtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				bBtnPressed = true;
				onBtnCloseListener();
			}
		});
		mBtnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				bBtnPressed = true;
				SceneManager.setUIView(R.layout.vr_help);
			}
		});
	}

	private void findViews() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnClose = (CompositeButton) view.findViewById(R.id.btn_close);
		mBtnHelp = (CompositeButton) view.findViewById(R.id.btn_help);
		mBtnVoiceCommand = (CompositeButton) view.findViewById(R.id.btn_voice_command);
		mTxtVoiceTitle = (TextView) view.findViewById(R.id.txt_voice_title);
		mTxtTitle = (TextView) view.findViewById(R.id.tv_vr_main_title);
	}

	public View.OnClickListener getBtnCloseListener() {
		return mBtnClose.getOnClickListener();
	}

	@Override
	protected void onEnter() {
		if (AuthManager.CheckVersion(11)) {
			if (!Device1License.check(activity, null)) {
				return;
			} else {
				if (!Device1License.getSamsungVROpen()) {
					SceneManager.setUIView(R.layout.home);
					return;
				}
			}
		}

		PrintLog("VRManager", getClass().getSimpleName() + ":onEnter() ,Enter->mIsRotate =" + mIsRotate);

		super.onEnter();
		mBtnVoiceCommand.setEnabled(false);
		if (DebugHelper.checkOpen()) {
			TextView txtDebug = (TextView) view.findViewById(R.id.txtDebug);
			txtDebug.setVisibility((CheckDebugOpen() && VRUtils.CheckNPRecogDumpWaveEnable()) ? View.VISIBLE : View.GONE);
		}
		changeVoiceStatus(activity, mBtnVoiceCommand, mIsRecording);

		if (mVrHandler == null) {
			mVrHandler = new VrSDKHandler();
		}

		if (mCnpRecog == null && mCnpHandler == null) {
			mCnpHandler = new CNPHandler();
		}

		if (thread == null && mVrSdk == null && !mIsDialogShow) {

			final String threadName = "VR-CNaviEngine";
			thread = new Thread(new Runnable() {
				public void run() {
					PrintLog("VRManager", getClass().getSimpleName() + ":VR Engine initThread() ,Enter");
					activity.runOnUiThread(mShowProgress);
					long startTime = System.currentTimeMillis();

					setIsDialogShow(false);
					mVrSdk = new VrSdk(activity, mVrHandler);
					mVrSdk.specifyLanguage((byte) 4, (byte) 1);

					mVrSdk.setLibResDir(DataDirectoryHelper.VR.getVRLibInnerDir(activity), DataDirectoryHelper.VR.getVRDir(activity));
					mVrSdk.setEngine();
					Log.d("VRManager", "UIVoiceMain,setEngine Done!");

					if (null == mCnpRecog) {
						mCnpRecog = new CNPRecog(activity);
						mCnpRecog.SetCnpPath(DataDirectoryHelper.VR.getVRLibInnerDir(activity), DataDirectoryHelper.VR.getVRDir(activity));

						mCnpRecog.SetParam(mCnpHandler, 10000);

						Log.d("VRManager", "UIVoiceMain,start load CNaviPro Commnad!");
						if (!setCNPReocongArgument(mCnpRecog)) {
							showToast("CNaviPro:setCNPReocongArgum Failed!", TOAST_STATE_DEBUG);
							activity.runOnUiThread(mDismissProgress);
							mCnpRecog = null;
							return;
						}
						mCnpRecog.SetTimeout(5000, 2000);
					}
					Log.d("VRManager", "UIVoiceMain,end load CNaviPro Commnad!");

					if (0 != mVrSdk.createRecognizer()) {
						showToast("VStar:Create recognizer fail", TOAST_STATE_DEBUG);
						activity.runOnUiThread(mDismissProgress);
						Log.v("VRManager", "UIVoiceMain,Create recognizer fail.");
					} else {
						if (0 != mVrSdk.createPlay()) {
							showToast("VStar:Create TTS fail.", TOAST_STATE_DEBUG);
							activity.runOnUiThread(mDismissProgress);
							Log.v("VRManager", "UIVoiceMain,Create TTS fail.");
						} else {
							long endTime = System.currentTimeMillis();
							if (mIsRunOnce) {
								showToast("VR-Engine init time :" + String.valueOf((endTime - startTime) / 1000.0) + "s", TOAST_STATE_DEBUG);
							}
							activity.runOnUiThread(mDismissProgress);
							Log.d("VRManager", "UIVoiceMain,Start to play tts");
							String speakWord,waveFilePath;
							if (!mIsRunOnce) {
								speakWord = TTS_HINT_PLEASE_SPEAK_AGAIN;
								waveFilePath = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_02_ENTER_AGAIN);
							}

							else {
								boolean bNoTarget = (DestOptionDialog.GetNaviTargetCount() == 0) ? true : false;
								speakWord = TTS_HINT_PLEASE_SPEAK;
								if (bNoTarget == true)
									waveFilePath = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_02_WHERE_TO_GO);
								else
									waveFilePath = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_02_WHERE_TO_GO_A);
							}
							mIsRunOnce = false;
							speakWord = VRUtils.bWaveTTSEnabled ? "" : speakWord;
							waveFilePath = VRUtils.bWaveTTSEnabled ? waveFilePath : "";
							playTTSRecong(speakWord, waveFilePath);
							PrintLog("VRManager", getClass().getSimpleName() + ":VR Engine initThread() ,Leave");
						}
					}
				}
			}, threadName);
			thread.start();
		}
		PrintLog("VRManager", getClass().getSimpleName() + ":onEnter() ,Leave");
	}

	private boolean setCNPReocongArgument(CNPRecog _CnpRecog) {
		PrintLog("VRManager", getClass().getSimpleName() + ":setCNPReocongArgument() ,Enter");
		int Err[] = new int[1];
		mBackToNaviWords = new ArrayList<String>();
		mStrCategory = new ArrayList<String>();
		mStrPOIClassArr = new ArrayList<String>();
		mHomeWords = new ArrayList<String>();
		mCloseWords = new ArrayList<String>();
		mHelpWords = new ArrayList<String>();
		mHateMeWords = new ArrayList<String>();
		mFindPOIWords = new ArrayList<String>();
		mFindAddrWords = new ArrayList<String>();
		mNaviHomeWords = new ArrayList<String>();
		mFavoriteWords = new ArrayList<String>();
		mCategoryWords = new ArrayList<String>();
		mHistoryWords = new ArrayList<String>();
		mNewYearWords = new ArrayList<String>();

		StringBuilder cmdSb = new StringBuilder();
		StringBuilder cmdType = new StringBuilder();
		boolean bAddSymbol = false;

		String[] eachWordsTypeID;
		String NewWords;

		// Words are separated by '\0', their type ids by '&'
		Log.d("VRManager", "UIVoiceMain,Add normal-command");
		for (String strCmd : VRUtils.vrClose) {
			if (bAddSymbol) {
				cmdSb.append("\u0000" + strCmd);
				cmdType.append("&52");
			} else {
				bAddSymbol = true;
				cmdSb.append(strCmd);
				cmdType.append(VRUtils.VR_CMD_TYPE_CLOSE);
			}
			mCloseWords.add(strCmd);
		}
		for (String strCmd : VRUtils.vrHome) {
			cmdSb.append("\u0000" + strCmd);
			cmdType.append("&51");
			mHomeWords.add(strCmd);
		}
		for (String strCmd : VRUtils.vrNaviHome) {
			cmdSb.append("\u0000" + strCmd);
			cmdType.append("&53");
			mNaviHomeWords.add(strCmd);
		}
		for (String strCmd : VRUtils.vrHelp) {
			cmdSb.append("\u0000" + strCmd);
			cmdType.append("&54");
			mHelpWords.add(strCmd);
		}
		naviMgr = NaviKing.naviManager;
		if (naviMgr.g_NaviGuide || naviMgr.g_NaviStatus == 0 || naviMgr.g_NaviStatusBack) {
			for (String strCmd : VRUtils.vrBackToNavi) {
				cmdSb.append("\u0000" + strCmd);
				cmdType.append("&55");
				mBackToNaviWords.add(strCmd);
			}
		}

		Log.d("VRManager", "Add Fav-command.");
		if (VRUtils.mRefreshFav || mFavPoiDataArray == null) {
			VRUtils.mRefreshFav = false;
			mFavPoiDataArray = new ArrayList<POIData>();
			mFavPoiDataArray.clear();
			mFavAdapter = new FavListDBAdapter(activity);
			mFavAdapter.open();
			POIData poiData = null;
			Cursor cursor = mFavAdapter.getHome();
			activity.startManagingCursor(cursor);
			if (cursor.moveToFirst()) {
				poiData = mFavAdapter.getPOIData(cursor);
				mFavPoiDataArray.add(poiData);
				homePOIData = poiData;
				mIsHomeExist = true;
			} else {
				mIsHomeExist = false;
			}
			activity.stopManagingCursor(cursor);
			cursor.close();
			cursor = mFavAdapter.getAllEntries();
			activity.startManagingCursor(cursor);
			if (cursor.moveToFirst()) {
				try {
					do {
						poiData = mFavAdapter.getPOIData(cursor);
						String poiName = poiData.poiName;
						boolean bCheckLens = poiName.length() < MAX_FAV_LEN;
						if (!VRUtils.IsItemContainsZhuyin(poiName) && bCheckLens) {
							mFavPoiDataArray.add(poiData);
						}
					} while (cursor.moveToNext());
				} catch (NullPointerException npe) {
					npe.printStackTrace();
					VRUtils.mRefreshFav = true;
					if (mFavAdapter != null) {
						mFavAdapter.close();
						mFavAdapter = null;
					}
				}
			}
			activity.stopManagingCursor(cursor);
			cursor.close();
			if (mFavAdapter != null) {
				mFavAdapter.close();
				mFavAdapter = null;
			}
		}

		for (POIData poiData : mFavPoiDataArray) {
			if (poiData.poiName != null && poiData.poiName.length() > 0 && !poiData.poiName.equals(" ")) {
				String poiName = poiData.poiName;
				cmdSb.append("\u0000" + poiName);
				cmdType.append("&3");
			}
		}

		Log.d("VRManager", "Add history-command.");
		if (VRUtils.mRefreshHistory || mHistoryPOIDataArray == null) {
			VRUtils.mRefreshHistory = false;
			mHistoryPOIDataArray = new ArrayList<POIData>();
			mHistoryPOIDataArray.clear();
			mHistoryAdapter = new HistoryListDBAdapter(activity);
			Cursor historyCursor = mHistoryAdapter.open().getAllEntries();
			activity.startManagingCursor(historyCursor);
			if (historyCursor.moveToFirst()) {
				try {
					do {
						long rowIndex = historyCursor.getLong(historyCursor.getColumnIndexOrThrow("_id"));
						POIData poiData = mHistoryAdapter.getPOIData(rowIndex);
						mHistoryPOIDataArray.add(poiData);
					} while (historyCursor.moveToNext());
				} catch (NullPointerException npe) {
					npe.printStackTrace();
					activity.stopManagingCursor(historyCursor);
					historyCursor.close();
					mHistoryAdapter.close();
					mHistoryAdapter = null;
					VRUtils.mRefreshHistory = true;
					return false;
				}
			}
			activity.stopManagingCursor(historyCursor);
			historyCursor.close();
			if (mHistoryAdapter != null) {
				mHistoryAdapter.close();
				mHistoryAdapter = null;
			}
		}
		for (POIData poiData : mHistoryPOIDataArray) {
			if (poiData.poiName != null && poiData.poiName.length() > 0 && !poiData.poiName.equals(" ")) {
				cmdSb.append("\u0000" + poiData.poiName);
				cmdType.append("&5");
			}
		}

		Log.d("VRManager", "Add contact-command.");

		if (mContactAdapter == null || mMainCursor == null)
			mContactAdapter = new ContactDBAdapter(activity);
		mContactItemArray = mContactAdapter.GetContactList(2);

		if (mContactItemArray != null)
			for (ContactDBAdapter.Contact_Item item : mContactItemArray) {
				if (item.Name != null && item.Name.length() > 0) {
					String poiName = item.Name;
					boolean bCheckLens = poiName.length() < MAX_FAV_LEN;
					try {
						if (VRUtils.checkContantNameCorrect(poiName) && bCheckLens) {
							cmdSb.append("\u0000" + item.Name);
							cmdType.append("&4");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		NewWords = cmdSb.toString();
		if (DebugHelper.checkOpen())
			Log.d("VRManager", "NewWords:" + NewWords);
		eachWordsTypeID = cmdType.toString().split("&");
		int pnNewWordID[] = null;
		int nNumNewWord = eachWordsTypeID.length;
		pnNewWordID = new int[nNumNewWord];

		int i = 0;
		for (String typeID : eachWordsTypeID) {
			if (typeID.equals("")) {
				pnNewWordID[i] = 0;
			} else {
				pnNewWordID[i] = Integer.parseInt(typeID);
			}
			i++;
		}

		Log.d("VRManager", "UIVoiceMain,start to Init CNPRecog");
		try {
			mCnpRecog.Init("POIAddr_Android.ein", NewWords, pnNewWordID, nNumNewWord, Err);
		} catch (NullPointerException e) {
			e.printStackTrace();
			return false;
		}
		Log.d("VRManager", "UIVoiceMain,end to Init CNPRecog");
		if (Err[0] != 0) {
			if (DebugHelper.checkOpen()) {
				File file = new File("/sdcard/cnavipro_fail_init.log");
				showToast("UIVoiceMain,Fail to initialize CNaviPro engine , plz check " + file.getAbsolutePath(), TOAST_STATE_DEBUG);
				FileWriter fw;
				try {
					fw = new FileWriter(file);
					fw.write("NewWords:\n" + NewWords.toString() + "\npnNewWordID:\n" + Arrays.toString(pnNewWordID) + "\nnNumNewWord:\n" + nNumNewWord);
					fw.flush();
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
		PrintLog("VRManager", getClass().getSimpleName() + ":setCNPReocongArgument() ,Leave");
		return true;
	}

	public void onBtnCloseListener() {

		try {
			if (thread != null)
				thread.join(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		PrintLog("VRManager", getClass().getSimpleName() + ":onBtnClose() ,Enter");
		UIVRControl.onBack2Activer(activity);

		PrintLog("VRManager", getClass().getSimpleName() + ":onBtnClose() ,Leave");
	}

	private void executeAction(int returnType, int returnCmdType, String[] _NBest) {
		if (DEBUG) {
			Log.v(TAG, "executeAction");
			Log.v(TAG, "returnType:" + returnType + " returnCmdType:" + returnCmdType);
		}

		String addr;
		boolean bAddrFound;
		PrintLog("VRManager", getClass().getSimpleName() + ":executeAction() ,Enter");

		ArrayList<String> NBest = new ArrayList<String>();
		Collections.addAll(NBest, _NBest);

		boolean bBreakFunc = false;

		final ArrayList<ListItem> mListArray = new ArrayList<ListItem>();
		final ArrayList<POIData> mPOIArray = new ArrayList<POIData>();

		String theBest = NBest.get(0);
		if (CheckDebugOpen() && theBest == null) {
			showToast("NBest is Null(executeAction)", TOAST_STATE_DEBUG);
		}

		if (mListArray != null) {
			mListArray.clear();
		}
		if (mPOIArray != null) {
			mPOIArray.clear();
		}

		final int RETURN_TYPE = returnType;

		switch (returnType) {
		case VRUtils.ACTIVE_LIST_TYPE_COMMAND:// Command Type
			showToast("TYPE:Command ," + theBest + ",CMDTYPE:" + returnCmdType, TOAST_STATE_DEBUG);

			switch (returnCmdType) {
			case VRUtils.VR_CMD_TYPE_CLOSE:
				Log.v(TAG, "VR_CMD_TYPE_CLOSE 關閉聲控");
				UIVRControl.onBack2Activer(activity);
				break;

			case VRUtils.VR_CMD_TYPE_HOME:
				Log.v(TAG, "VR_CMD_TYPE_HOME 首頁");
				onBack2MainScreen(activity);
				break;

			case VRUtils.VR_CMD_TYPE_HELP:
				Log.v(TAG, "VR_CMD_TYPE_HELP 呼叫幫助");

				bBtnPressed = true;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SceneManager.setUIView(R.layout.vr_help);
					}
				});
				break;

			case VRUtils.VR_CMD_TYPE_NAVI2HOME:
				Log.v(TAG, "VR_CMD_TYPE_NAVI2HOME 導航回家");
				if (mIsHomeExist)
					onBtnNaviHome(activity);
				else
					showHomeNotSet(activity);
				break;

			case VRUtils.VR_CMD_TYPE_BACK2NAVI:
				Log.v(TAG, "VR_CMD_TYPE_BACK2NAVI 回到導航 ");
				onBack2Navi(activity);
				break;
			}
			break;

		case VRUtils.ACTIVE_LIST_TYPE_ADDRESS: {// Address
			showToast("[ADDRESS]" + theBest, TOAST_STATE_DEBUG);

			final int MAX_LIST = 3;
			POIData poiData;
			String listName;

			int addrIndex = 1;
			bAddrFound = false;
			try {
				for (String address : NBest) {
					addr = address;
					if (KwnEngine.CheckAddressRules(addr)) {
						poiData = new POIData();

						poiData.poiName = addr;
						poiData.poiPhotoPath = "";
						poiData.categoryName = "";
						poiData.phoneNumber = "";
						poiData.location = addr;
						poiData.lat = 0;
						poiData.lon = 0;

						poiData.basicOption = 9;
						poiData.extraOption = 0;
						SmsFileData smsFileData = null;
						KwnBranch ppData = null;
						SPOIData spoiData = null;

						listName = addrIndex + "." + addr;

						mListArray.add(new ListItem(IC_LIST_SMALL_ADDRESS, IC_LIST_SMALL_ADDRESS, listName, null));
						poiData = UIPOIInfo.GenerateMyPOIData(activity, smsFileData, ppData, spoiData, poiData.poiName, poiData.poiPhotoPath, poiData.categoryName,
								poiData.phoneNumber, poiData.location, poiData.lat, poiData.lon, poiData.basicOption, poiData.extraOption);

						poiData.poiImageId = IC_LIST_SMALL_ADDRESS;
						mPOIArray.add(poiData);
						addrIndex++;
						bAddrFound = true;

						if (addrIndex > MAX_LIST)
							break;
					}
				}
			} catch (IndexOutOfBoundsException nbestExp) {
				nbestExp.printStackTrace();
			}

			if (!bAddrFound) {
				bBreakFunc = true;
				showAddrNotComplex(activity);
			}
			break;
		}

		case VRUtils.ACTIVE_LIST_TYPE_POI: {// POI
			Log.v(TAG, "case VRUtils.ACTIVE_LIST_TYPE_POI: ");
			String keyword;
			int poiFindNamesCount;
			String poiClass;
			final int MAX_LIST2 = 3;
			int listIndex;
			String dist, listName;
			POIData poiData;
			String CityTownName = null;
			String viName,viPOIID,viPOIType;

			// Find from VRMTO
			final String BIN_FILE_PATH = DataDirectoryHelper.VR.getVRDir(activity) + "/VRMTO.bin";
			final int hVRMTO = VRMTONtvEngine.NewVRMTOEngine(BIN_FILE_PATH);
			if (DebugHelper.checkOpen()) Log.v(TAG, "keyword="+theBest);
			VRMTOInfo vi = VRMTONtvEngine.GetVRMTOResult(hVRMTO, theBest.toCharArray());
			VRMTONtvEngine.DestroyVRMTOEngine(hVRMTO);
			if (DebugHelper.checkOpen()) {
				 viName = "null";
				 viPOIID = "null";
				 viPOIType = "null";
				if (vi != null) {
					viName = vi.Name;
					viPOIID = vi.POI_NO;
					viPOIType = String.valueOf(vi.Type);
				}
				String theBest1 = "", theBest2 = "", theBest3 = "";
				try {
					theBest1 = NBest.get(0);
					theBest2 = NBest.get(1);
					theBest3 = NBest.get(2);
				} catch (Exception e) {
					e.printStackTrace();
				}

				showToast("[POI]" + "\n" + "VR辨識結果1: " + theBest1 + "\n" + "結果2: " + theBest2 + "\n" + "結果3" + theBest3 + "\n" + "\n" + "[口語]" + "查詢結果" + "\n" + "Name: " + viName + "\n" + "Type: " + viPOIType + "," + "\n" + "POIID: " + viPOIID,
						TOAST_STATE_DEBUG);
			}
			if ((vi != null && vi.Type == 2)) {
			    
				double lat = LocationEngine.currPos.Lat;
				double lon = LocationEngine.currPos.Lon;
				String poiNO = vi.POI_NO.replace(';', ',');

				int _lon = (int) (lon * Math.pow(10, 6));
				int _lat = (int) (lat * Math.pow(10, 6));
				// 呼叫engine
				KwnEngine.engineInit();

				KwnEngine.poiClearBranches();
				int poiFindBranchesCount = KwnEngine.poiFindBranches(vi.Name, false, 0, poiNO, _lon, _lat, 10000, 3, 0);
				KwnBranch[] nearPOIArray = new KwnBranch[poiFindBranchesCount];
				for (int j = 0; j < poiFindBranchesCount; j++) {
					nearPOIArray[j] = KwnEngine.poiGetNthBranch(j);
				}

				if (nearPOIArray.length == 0) {
					showNoResultHint(activity);
					bBreakFunc = true;
				}

				listIndex = 1;// start from 1

				for (KwnBranch p : nearPOIArray) {
					if (DEBUG) Log.v(TAG, " nearPOIArray name= "+p.getFullName());

					String cityDownName = CityTownManager.GetCityTownName(p.citycode, ",");
					double _dist = p.distance / 1000.0;
					dist = String.valueOf((_dist >= 100.0) ? String.format("%4.1f", _dist) : String.format("%4.2f", _dist));
					listName = listIndex + "." + p.getFullName();

					poiData = new POIData();

					poiData.poiName = p.getFullName();
					poiData.poiPhotoPath = "";
					poiData.categoryName = "";
					poiData.phoneNumber = p.phone;
					poiData.location = p.address;
					poiData.lat = p.latitude / 1E6D;
					poiData.lon = p.longitude / 1E6D;
					poiData.poiImageName = p.ubcode;

					poiData.basicOption = 4;

					poiData.extraOption = 5;

					SmsFileData smsFileData = null;

					SPOIData spoiData = null;

					poiData = UIPOIInfo.GenerateMyPOIData(activity, smsFileData, p, spoiData, poiData.poiName, poiData.poiPhotoPath, poiData.categoryName, poiData.phoneNumber,
							poiData.location, poiData.lat, poiData.lon, poiData.basicOption, poiData.extraOption);


					poiData.poiImageName = String.valueOf(p.category);
					mListArray.add(new ListItem(KwnEngine.getEngineBmp(String.valueOf(p.category)), listName, cityDownName, dist, "公里"));
					mPOIArray.add(poiData);

					listIndex++;

					if (listIndex > MAX_LIST2)
						break;

				}
				break;
			}


			if (vi == null || vi.Type == 1) {
				poiClass = "";
				if(vi!=null){  //有Match到POI
					keyword = ((vi.Name != null) ? vi.Name : "");
					poiClass = ((vi.POI_NO != null) ? vi.POI_NO.replace(';', ',') : "");
				}else
					keyword = theBest;
				keyword = keyword.toUpperCase();
				showToast("[POI]" + keyword + ", (非口語)", TOAST_STATE_DEBUG);

				// Category id ranges left out of the result list
				final int CID_BUS_START = Integer.parseInt("0801") * 100;

				final int CID_BUS_END = Integer.parseInt("0801") * 100 + 99;

				final int CID_SPEED_START = Integer.parseInt("0836") * 100;

				final int CID_SPEED_END = Integer.parseInt("0836") * 100 + 99;

				final int CID_CCTV_START = Integer.parseInt("0838") * 100;

				final int CID_CCTV_END = Integer.parseInt("0838") * 100 + 99;

				KwnEngine.engineInit();

				KwnEngine.poiClearBranches();

				KwnEngine.poiClearNames();

				poiFindNamesCount = KwnEngine.poiFindNames(keyword,true,false,0,poiClass,0,0,0,70,0);


				if (DebugHelper.checkOpen()) {
					Log.v(TAG, "以語音辨識的關鍵字=" + keyword + "有" + poiFindNamesCount + "個POI");
					Log.v(TAG, "ctcode=0");
					Log.v(TAG, "poiClass=" + poiClass);
				}

				if (0 == poiFindNamesCount) {
					showNoResultHint(activity);
					bBreakFunc = true;
					break;
				}

				ArrayList<KwnBranch> resultList = new ArrayList<KwnBranch>();

				KwnPoiName[] PoiNames = new KwnPoiName[poiFindNamesCount];
				int searchBranchesResultsCount = 0;

				for (int nameIdx = 0; nameIdx < poiFindNamesCount; nameIdx++) {
					PoiNames[nameIdx] = KwnEngine.poiGetNthName(nameIdx);
					int poiFindBranchesCount = KwnEngine.poiFindBranches(PoiNames[nameIdx].name, true, 0, poiClass, 0, 0, 0, 70, 0);
					for (int j = 0; j < poiFindBranchesCount; j++) {
						if ((KwnEngine.poiGetNthBranch(j).category < CID_BUS_START || KwnEngine.poiGetNthBranch(j).category > CID_BUS_END)
								&& (KwnEngine.poiGetNthBranch(j).category < CID_SPEED_START || KwnEngine.poiGetNthBranch(j).category > CID_SPEED_END)
								&& (KwnEngine.poiGetNthBranch(j).category < CID_CCTV_START || KwnEngine.poiGetNthBranch(j).category > CID_CCTV_END)
								&& KwnEngine.poiGetNthBranch(j).category != Integer.parseInt("083501") && KwnEngine.poiGetNthBranch(j).category != Integer.parseInt("083502")
								&& KwnEngine.poiGetNthBranch(j).category != Integer.parseInt("083503") && KwnEngine.poiGetNthBranch(j).category != Integer.parseInt("083504")
								&& KwnEngine.poiGetNthBranch(j).category != Integer.parseInt("080301")) {
							resultList.add(KwnEngine.poiGetNthBranch(j));
							searchBranchesResultsCount++;

							if (searchBranchesResultsCount == 70) {
								break;
							}
						}
					}
				}

				if (searchBranchesResultsCount == 0) {
					showNoResultHint(activity);
					bBreakFunc = true;
					break;
				}

				int i = 0;
				listIndex = 1;

				KwnBranch[] searchResults = new KwnBranch[resultList.size()];

				for (i = 0; i < resultList.size(); i++) {
					searchResults[i] = resultList.get(i);
					searchResults[i].distance = Double.parseDouble(KwnEngine.getDistByXY(searchResults[i].longitude / 1E6D, searchResults[i].latitude / 1E6D, 2));
				}

				for (KwnBranch p : searchResults) {
					dist = KwnEngine.getDistByXY(p.longitude / 1E6F, p.latitude / 1E6F, 2);
					listName = listIndex + "." + p.getFullName();

					poiData = new POIData();

					poiData.poiName = p.getFullName();
					poiData.poiPhotoPath = "";
					String categoryFileName = p.getFullCategory();
					poiData.categoryName = ((NaviKing) activity).getSubCategoryName(categoryFileName.substring(0, 4));
					poiData.poiImageName = categoryFileName;
					poiData.phoneNumber = p.phone;
					poiData.location = p.address;
					poiData.lat = p.latitude / 1E6F;
					poiData.lon = p.longitude / 1E6F;
					poiData.poiImageName = categoryFileName;
					poiData.bufferString = String.valueOf(p.ubcode);
					poiData.basicOption = 4;

					poiData.extraOption = 5;

					SmsFileData smsFileData = null;

					SPOIData spoiData = null;

					poiData = UIPOIInfo.GenerateMyPOIData(activity, smsFileData, p, spoiData, poiData.poiName, poiData.poiPhotoPath, poiData.categoryName, poiData.phoneNumber,
							poiData.location, poiData.lat, poiData.lon, poiData.basicOption, poiData.extraOption);

					CityTownName = CityTownManager.GetCityTownName(p.citycode, ",");
					mListArray.add(new ListItem(KwnEngine.getEngineBmp(String.valueOf(p.category)), listName, CityTownName, dist, "公里"));
					mPOIArray.add(poiData);

					listIndex++;

					if (listIndex > MAX_LIST2)
						break;

				}
			}
			
			break;
		}

		case VRUtils.ACTIVE_LIST_TYPE_FAVORITE: {// Favorite
			showToast("[FAVOTITE]" + theBest, TOAST_STATE_DEBUG);
			Log.v(TAG, "ACTIVE_LIST_TYPE_FAVORITE 我的最愛");

			final int MAX_LIST3 = 3;
			String mBest, dist, listName;
			Bitmap icon;
			int listIndex;
			bAddrFound = false;
			listIndex = 1;

			for (int nbestIdx = 0; nbestIdx < MAX_LIST3; nbestIdx++) {
				try {
					mBest = NBest.get(nbestIdx);
				} catch (IndexOutOfBoundsException idxStopExp) {
					break;
				}

				for (POIData p : mFavPoiDataArray) {
					if ((mBest != null) && !mBest.equals("") && mBest.equals(p.poiName)) {
						if (p.poiImageName != null && p.poiImageName.length() > 0) {
							icon = KwnEngine.getEngineBmp(p.poiImageName);
						} else {
							int	resIdNormal = UIFavList.getImageId(p.basicOption, p.bufferIndex);
							icon = NaviKingUtils.readBitmap(activity.getResources(), resIdNormal);
						}
						dist = KwnEngine.getDistByXY(p.lon, p.lat, 2);
						listName = listIndex + "." + p.poiName;
						String regionName = p.region;
						if (regionName != null) {
							regionName = regionName.replace('\\', ',');
						}
						if (regionName == null || regionName.equals("")) {
							regionName = KwnEngine.GetCityTownNameFromPosition((int) (p.lon * 1E6D), (int) (p.lat * 1E6D));
						}

						p.categoryName = regionName;

						mListArray.add(new ListItem(icon, listName, regionName, dist, "公里"));

						mPOIArray.add(p);

						listIndex++;

						if (listIndex > MAX_LIST3) {
							bAddrFound = true;
							break;
						}
					}
				}
				if (bAddrFound) {
					break;
				}
			}
			break;
		}

		case VRUtils.ACTIVE_LIST_TYPE_CONTACTS: {// Contacts
			Log.v(TAG, "case ACTIVE_LIST_TYPE_CONTACTS!!! 交叉路口");
			showToast("[CONTACTS]" + theBest, TOAST_STATE_DEBUG);

			final int MAX_LIST4 = 3;
			String mBest, listName;
			POIData poiData;
			int listIndex;
			bAddrFound = false;
			listIndex = 1;

			for (int nbestIdx = 0; nbestIdx < MAX_LIST4; nbestIdx++) {
				if (nbestIdx >= NBest.size())
					break;

				mBest = NBest.get(nbestIdx);

				for (int j = 0; j < mContactItemArray.size(); j++) {
					ContactDBAdapter.Contact_Item p = mContactItemArray.get(j);
					if ((mBest != null) && mBest.equals(p.Name) && !mBest.equals("")) {
						listName = listIndex + "." + mBest;
						String address = p.Addr;

						poiData = new POIData();

						poiData.poiName = mBest;
						poiData.poiPhotoPath = "";
						poiData.categoryName = "";
						poiData.phoneNumber = p.Name;
						poiData.location = address;
						poiData.lat = 0;
						poiData.lon = 0;

						poiData.basicOption = 5;
						poiData.extraOption = 0;
						SmsFileData smsFileData = null;
						KwnBranch ppData = null;

						SPOIData spoiData = null;

						Log.v(TAG, " GenerateMyPOIData 04 ");
						poiData = UIPOIInfo.GenerateMyPOIData(activity, smsFileData, ppData, spoiData, poiData.poiName, poiData.poiPhotoPath, poiData.categoryName, poiData.phoneNumber,
								poiData.location, poiData.lat, poiData.lon, poiData.basicOption, poiData.extraOption);


						mListArray.add(new ListItem(R.drawable.icon_small_friends_online_off, R.drawable.icon_small_friends_online_off, listName, address));
						mPOIArray.add(poiData);
						listIndex++;
						if (listIndex > MAX_LIST4) {
							bAddrFound = true;
							break;
						}
					}
					if (bAddrFound) {
						break;
					}
				}
			}

			break;
		}

		case VRUtils.ACTIVE_LIST_TYPE_HISTORY: {// History
			showToast("[HISTORY]" + theBest, TOAST_STATE_DEBUG);
			final int MAX_LIST = 3;
			String mBest, dist, listName, resultItem;
			int listIndex;
			bAddrFound = false;
			listIndex = 1;

			for (int nbestIdx = 0; nbestIdx < MAX_LIST; nbestIdx++) {
				try {
					mBest = NBest.get(nbestIdx);
				} catch (IndexOutOfBoundsException idxStopExp) {
					mBest = "";
				}
				for (POIData p : mHistoryPOIDataArray) {
					if ((mBest != null) && !mBest.equals("") && mBest.equals(p.poiName)) {

						if ((p.lon == 0 && p.lat == 0) || CityTownManager.GetLocationName(p.lon, p.lat) == null) {
							dist = activity.getString(R.string.info_history_unknown);
							resultItem = "";
						} else {
							dist = KwnEngine.getDistByXY(p.lon, p.lat, 2);
							resultItem = "公里";
						}

						listName = listIndex + "." + p.poiName;

						if (p.poiImageName != null && p.poiImageName.length() > 0) {
							mListArray.add(new ListItem(KwnEngine.getEngineBmp(p.poiImageName), listName, p.region, dist, resultItem));
						} else {
							int resIdNormal = UIHistoryList.getImageId(p.basicOption, p.bufferIndex);
							int resIdHighlight;

							if (resIdNormal == R.drawable.icon_small_pin)
								resIdHighlight = R.drawable.icon_small_pin;
							else if (resIdNormal == R.drawable.icon_small_friends_online_off)
								resIdHighlight = resIdNormal;
							else
								resIdHighlight = resIdNormal;

							ListItem item = new ListItem(resIdNormal, resIdHighlight, listName, p.region, dist, resultItem);

							mListArray.add(item);
						}
						mPOIArray.add(p);

						listIndex++;
						if (listIndex > MAX_LIST) {
							bAddrFound = true;
							break;
						}
					}
					if (bAddrFound) {
						break;
					}
				}
				if (bAddrFound) {
					break;
				}
			}
			break;
		}

		case VRUtils.ACTIVE_LIST_TYPE_ROAD:// Road
		case VRUtils.ACTIVE_LIST_TYPE_CROSSROAD: {// Crossroad

			final int MAX_LIST = 3;
			POIData poiData;
			String listName;
			String BIN_FILE_PATH = null;
			if(returnType == 6){
				BIN_FILE_PATH = DataDirectoryHelper.VR.getVRDir(activity) + "/VRRoadUniq.bin";
				showToast("[ROAD]" + theBest, TOAST_STATE_DEBUG);
			}else if(returnType == 7){
				BIN_FILE_PATH = DataDirectoryHelper.VR.getVRDir(activity) + "/VRRoadJunc.bin";
				showToast("[CROSSROAD]" + theBest, TOAST_STATE_DEBUG);
			} 
			final int hVRRoad = VRRoadNtvEngine.NewVRRoadEngine(BIN_FILE_PATH);

			int addrIndex = 1;
			bAddrFound = false;
			try {
				for (String address : NBest) {
					addr = address;
					VRRoadInfo vrRoadInfo = VRRoadNtvEngine.GetVRRoadResult(hVRRoad, addr.toCharArray());
					if (vrRoadInfo != null) {
						poiData = new POIData();
						poiData.poiName = addr;
						poiData.poiPhotoPath = "";
						poiData.categoryName = "";
						poiData.phoneNumber = "";
						poiData.location = addr;
						poiData.lat = vrRoadInfo.Lat / 1E6F;
						poiData.lon = vrRoadInfo.Lon / 1E6F;
						poiData.basicOption = 9;
						poiData.extraOption = 0;
						SmsFileData smsFileData = null;
						KwnBranch ppData = null;
						SPOIData spoiData = null;
						listName = addrIndex + "." + addr;

						mListArray.add(new ListItem(IC_LIST_SMALL_ADDRESS, IC_LIST_SMALL_ADDRESS, listName, null));
						poiData = UIPOIInfo.GenerateMyPOIData(activity, smsFileData, ppData, spoiData, poiData.poiName, poiData.poiPhotoPath, poiData.categoryName,
								poiData.phoneNumber, poiData.location, poiData.lat, poiData.lon, poiData.basicOption, poiData.extraOption);


						poiData.poiImageId = IC_LIST_SMALL_ADDRESS;
						mPOIArray.add(poiData);
						addrIndex++;
						bAddrFound = true;

						if (addrIndex > MAX_LIST)
							break;
					}
				}
			} catch (IndexOutOfBoundsException nbestExp) {
				nbestExp.printStackTrace();
			}
			VRRoadNtvEngine.DestroyVRRoadEngine(hVRRoad);
			if (!bAddrFound) {
				bBreakFunc = true;
				showAddrNotComplex(activity);
			}
			break;
		}
		}

		// Commands are handled directly; every other result type shows the list
		if (returnType != 0 && !bBreakFunc) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mDismissProgress.run();
					UIVoiceList ctrl = (UIVoiceList) SceneManager.getController(R.layout.vr_list);
					ctrl.setActiveListType(RETURN_TYPE);
					ctrl.setArrayList(mListArray, mPOIArray);
					SceneManager.setUIView(R.layout.vr_list);
				}
			});
		}

		PrintLog("VRManager", getClass().getSimpleName() + ":executeAction() ,Leave");
	}

	@Override
	protected void onExit() {
		PrintLog("VRManager", getClass().getSimpleName() + " :onExit() ,Enter");
		super.onExit();


		if (!mIsRotate) {
 			try {
				if (thread != null) {
					thread.interrupt();
					thread.join(100);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			StopVoiceEngine(mFollow);
			
			thread = null;
			VRUtils.FLAG_USING_VR_MUTE_NAVI_TTS = false;
			// Reset Flag
			mFollow = VRUtils.FOLLOW_INIT;
			mIsRecording = false;
			activity.runOnUiThread(mDismissProgress);
		} 
		PrintLog("VRManager", getClass().getSimpleName() + " :onExit() ,Leave");
		PrintLog("VRManager", "---------------------------------------");
	}



	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean bReturn = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.runOnUiThread(mDismissProgress);
			mBtnClose.getOnClickListener().onClick(mBtnClose);
		} else if (CheckDebugOpen() && ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) && DebugHelper.VR.checkRejectionLevelOpen()) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				VRUtils.VR_VSR_REJECTION_LEVEL -= 1;
			else
				VRUtils.VR_VSR_REJECTION_LEVEL += 1;

			if (VRUtils.VR_VSR_REJECTION_LEVEL >= 25)
				VRUtils.VR_VSR_REJECTION_LEVEL = 25;
			else if (VRUtils.VR_VSR_REJECTION_LEVEL <= 0)
				VRUtils.VR_VSR_REJECTION_LEVEL = 0;

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TextView txtDebug = (TextView) view.findViewById(R.id.txtDebug);
					txtDebug.setVisibility(CheckDebugOpen() ? View.VISIBLE : View.GONE);
					txtDebug.setText("Change Vsr Rejection Level :" + VRUtils.VR_VSR_REJECTION_LEVEL);
				}
			});
		} else {
			bReturn = super.onKeyPressed(keyCode, event);
		}

		return bReturn;
	}

	private final class VrSDKHandler extends Handler {
		final String TAG = "VrSDKHandler";

		@Override
		public void handleMessage(Message msg) {
			if (CheckBreakHandler(bBtnPressed, mIsDialogShow, VRUtils.IS_VR_VOICE_THREAD_SLEEP_ENABLED))
				return;

			switch (msg.what) {
			case 2:// TTS end
			case 18:// play end
				Log.d(TAG, "UIVoiceMain,MSG_TTS&PLAY_END");
				if (mFollow == VRUtils.FOLLOW_START_VSR_RECOG) {
					Log.d(TAG, "UIVoiceMain,mFllow -FOLLOW_START_VSR_RECOG");
				} else if (mFollow == VRUtils.FOLLOW_START_CNAVIPRO_RECOG) {
					Log.d(TAG, "UIVoiceMain,mFllow -FOLLOW_START_CNAVIPRO_RECOG");
					mCNPRecogType = 0;
					mCnpRecog.Start(mCNPRecogType, 150, false);
				} else if (mFollow == VRUtils.FOLLOW_START_TTS) {
					Log.d(TAG, "UIVoiceMain,mFllow -FOLLOW_START_TTS");
				} else {
					if (mFollow == VRUtils.FOLLOW_INIT && mCmdType != -1) {
						executeAction(VRUtils.ACTIVE_LIST_TYPE_COMMAND, mCmdType, new String[] { "" });
					}
				}
				break;
			case 33:
			case 34:
				break;
			case -2000:
				Log.d(TAG, "Fail to initialize recorder in Vsr recognizer!");
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	private final class CNPHandler extends Handler {
		private static final String TAG = "CNPHandler";

		@Override
		public void handleMessage(Message msg) {
			if (CheckBreakHandler(bBtnPressed, mIsDialogShow, VRUtils.IS_VR_VOICE_THREAD_SLEEP_ENABLED))
				return;

			if( mCnpRecog == null)
				return;

			switch (msg.what) {
			case CNPMessage.MSG_RECOGNITION_OK:// recognition ok
				Log.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_OK");
				break;

			case CNPMessage.MSG_RECOGNITION_START:// recognition start
				Log.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_START");
				post(mRecordStatus);
				break;

			case CNPMessage.MSG_RECOGNITION_ABORT: // Force to abort
				Log.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_ABORT");
				break;

			case CNPMessage.MSG_RECOGNITION_END:// recognition end, result kind in arg1
				Log.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_END");
				post(mTTSPlayStatus);
				switch (msg.arg1) {
				case CNPMessage.MSG_RECOGNITION_OK: {
					int realListCount[] = { 20 };
					Integer cmdNBestKind[] = new Integer[20];
					Integer NBestKind[] = new Integer[20];
					LinkedHashMap<Integer, CNPRecog.ResData> resultMap = new LinkedHashMap<Integer, CNPRecog.ResData>();

					if (mCnpRecog.GetNBest(realListCount, resultMap, cmdNBestKind, NBestKind) > 0 && realListCount[0] != 0) {

						String NBest[] = new String[resultMap.size()];

						String bestType = null;
						for (int i = 0; i < resultMap.size(); i++) {
							NBest[i] = resultMap.get(i).getResult();
							try {
								bestType = String.valueOf(cmdNBestKind[i]);
							} catch (NullPointerException npe) {
								npe.printStackTrace();
								Log.v("CNPHandler", "UIVoiceMain,NBest Type Null");
							} catch (ArrayIndexOutOfBoundsException arrayExp) {
								arrayExp.printStackTrace();
								Log.v("CNPHandler", "UIVoiceMain,NBest Array Null");
							}
							Log.v(TAG, "[NBest" + i + "]" + NBest[i] + ",Type:" + bestType + "");
						}

						int my_type = -1, my_cmd_type = -1;
						int NBEST_TYPE_ID = ((NBestKind[0] != null) ? Integer.parseInt(NBestKind[0].toString()) : -1);

						switch (NBEST_TYPE_ID) {
						case 0: // Command type
							my_cmd_type = ((cmdNBestKind[0].toString() != null) ? cmdNBestKind[0] : -1);
							if (my_cmd_type == 5 || my_cmd_type == 4 || my_cmd_type == 3) {
								my_type = my_cmd_type;
							} else {
								my_type = VRUtils.ACTIVE_LIST_TYPE_COMMAND;
							}
							break;
						case 2: // Address type
							my_type = VRUtils.ACTIVE_LIST_TYPE_ADDRESS;
							break;

						case 1: // POI type
						case 3: // Location type

							my_type = VRUtils.ACTIVE_LIST_TYPE_POI;
							break;
						case 4: // Road type
							my_type = VRUtils.ACTIVE_LIST_TYPE_ROAD;
							break;
						case 5: // Crossroad type
							my_type = VRUtils.ACTIVE_LIST_TYPE_CROSSROAD;
							break;
						}
						mCmdType = my_cmd_type;
						switch (mCmdType) {
						case VRUtils.VR_CMD_TYPE_CLOSE: {
							String speakWord = "關閉聲控";
							String waveFilePath = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_25_LEAVE);
							speakWord = VRUtils.bWaveTTSEnabled ? "" : speakWord;
							waveFilePath = VRUtils.bWaveTTSEnabled ? waveFilePath : "";
							playTTSOnly(speakWord, waveFilePath);
						}
							break;
						case VRUtils.VR_CMD_TYPE_NAVI2HOME: {
							String speakWord = "導航回家";
							String waveFilePath = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_24_HOME);
							speakWord = VRUtils.bWaveTTSEnabled ? "" : speakWord;
							waveFilePath = VRUtils.bWaveTTSEnabled ? waveFilePath : "";
							playTTSOnly(speakWord, waveFilePath);
						}
							break;
						default:
							activity.runOnUiThread(mShowProgress);
							final int VR_TYPE = my_type;
							final int VR_CMD_TYPE = my_cmd_type;
							Runnable rExecAction = new Runnable() {
								@Override
								public void run() {
									executeAction(VR_TYPE, VR_CMD_TYPE, NBest);
								}
							};
							String threaName = "VR_ProcessResult";
							new Thread(rExecAction, threaName).start();
							break;
						}
					} else
					{
						showNoResultHint(activity);
					}

					break;
				}
				case CNPMessage.MSG_RECOGNITION_ABORT:// abort
					showToast("UIVoiceMain,arg1 CNPMessage.MSG_RECOGNITION_ABORT", TOAST_STATE_DEBUG);
					break;

				case CNPMessage.MSG_RECOGNITION_TIMEOUT:// timeout
					showToast("UIVoiceMain,arg1 CNPMessage.MSG_RECOGNITION_TIMEOUT", TOAST_STATE_DEBUG);
					showTimeOutHint(activity);
					break;

				case CNPMessage.MSG_RECOGNITION_FAIL:// fail
					showToast("UIVoiceMain,arg1 CNPMessage.MSG_RECOGNITION_FAIL", TOAST_STATE_DEBUG);

					showNoResultHint(activity);
					break;
				}

				break;
			case CNPMessage.MSG_RECORD_START:// record start
				Debug.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECORD_START");
				break;

			case CNPMessage.MSG_RECORD_END:// record end
				Debug.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECORD_END");
				break;

			case CNPMessage.MSG_RECOGNITION_OPEN_WAVE_FAIL:// open wave fail
				Log.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_OPEN_WAVE_FAIL");
				break;

			case CNPMessage.MSG_RECOGNITION_FAIL:// recognition fail
				Debug.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_FAIL");
				mFollow = VRUtils.FOLLOW_INIT;
				break;

			case CNPMessage.MSG_RECORD_FAIL:// record fail
				Debug.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECORD_FAIL");
				mFollow = VRUtils.FOLLOW_INIT;
				break;

			case CNPMessage.MSG_RECOGNITION_TIMEOUT:// timeout
				Log.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_TIMEOUT");
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}
}
