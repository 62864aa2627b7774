/*
 * Static helpers for the voice-recognition feature: command phrase tables and prompt-clip lists
 * loaded from resources when the class loads, checks that engine data files and native libraries
 * exist and are current, and the entry point that opens the voice screens. CheckVREntrance ties
 * these together. It compares the version files of the external and internal library directories.
 * When data is missing it sends the user to the download screen; otherwise it copies the .so
 * libraries inward on a worker thread before switching to the voice layout. The static flags
 * bCheckVREntranceOK and mNeedUpdateInnerEngineFile carry that state between calls, while the
 * purchase helpers query the purchase agent only when AuthManager.CheckVersion(3) holds and a
 * network is available.
 */
package com.tortafen.utility.vr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.prilaren.utility.CNPRecog;
import com.prilaren.utility.Recognizer;
import com.tortafen.Device1License;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.WavNtvEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.settings.UIPurchaseDetail;
import com.tortafen.ui.settings.UIVersionUpdateCheck;
import com.tortafen.ui.vr.UIVoiceMain;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.FileUtility;
import com.tortafen.utility.HamiPurchaseAgent;
import com.tortafen.utility.PurchaseManager;
import com.tortafen.utility.SettingsManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class VRUtils {


	public static final String TAG = "VRManager";
	/**
	 * Gates the verbose logging and the four dump-wave setters below; since it is a constant true,
	 * those setters always take effect.
	 */
	public static final boolean DEBUG = true;
	public static boolean FLAG_VR_IAP = true;

	public static final int TAG_VR = 0;
	public static final int TAG_VR_SDK = 1;
	public static final int TAG_VR_HANDLER = 2;

	public static final int FOLLOW_INIT = 301;
	public static final int FOLLOW_START_TTS = 302;
	public static final int FOLLOW_START_VSR_RECOG = 303;
	public static final int FOLLOW_START_CNAVIPRO_RECOG = 304;

	// VR COMMAND 區塊
	public static final int VR_REC_TIMEOUT = 10 * 1000;
	/**
	 * Evaluates to 20.
	 */
	public static final int mCNPNBest = 3 + 17;
	public static final int VR_NBEST_NUMBER = 3;
	public static final int VR_VSR_REJECTION_DEFAULT_LEVEL = 8;
	/**
	 * Starts at the same value as VR_VSR_REJECTION_DEFAULT_LEVEL but, unlike that constant, is not
	 * final and can be changed at run time.
	 */
	public static int VR_VSR_REJECTION_LEVEL = 8;
	public static boolean IS_VR_VOICE_THREAD_SLEEP_ENABLED = false;
	/**
	 * Set only after the voice layout has been opened once; from then on CheckVREntrance skips
	 * both file-existence checks, though a pending inner-engine update still forces a copy.
	 */
	private static boolean bCheckVREntranceOK = false;

	/**
	 * Within this class these refresh flags are only ever set to true, by NeedRefreshFav and
	 * NeedRefreshHistory.
	 */
	public static boolean mRefreshFav = true;
	public static boolean mRefreshHistory = true;

	/**
	 * Raised when the external library version is newer than the internal one or when
	 * NeedUpdateInnerEngineFile is called. It is cleared at the start of the copy thread in
	 * CheckVREntrance.
	 */
	private static boolean mNeedUpdateInnerEngineFile = false;

	public static void NeedRefreshFav() {
		mRefreshFav = true;
	}

	public static void NeedRefreshHistory() {
		mRefreshHistory = true;
	}

	public static boolean CheckNeedUpdateInnerEngineFile() {
		return mNeedUpdateInnerEngineFile;
	}

	public static void NeedUpdateInnerEngineFile() {
		mNeedUpdateInnerEngineFile = true;
	}

	/**
	 * 最近目的地清單資料筆數上限
	 */
	public static final int VR_XYNEARPOI_MAX_COUNT = 20000;
	/**
	 * TTS列表字串上限
	 */
	public final static int VR_SPEAK_TTS_LIST_MAX_COUNT = 3;
	/**
	 * Main View ActiveGroup LayoutID
	 */
	public static int activelayoutID = -1;
	/**
	 * Set together with activelayoutID by CheckVREntrance and passed to
	 * UIVersionUpdateCheck.setActiveGroup when the download screen is needed.
	 */
	public static int activeUpdatelayoutID = -1;

	// dialog layout ID 區塊
	public static final int VR_GPS_DIALOG_RETURN_LAYOUT = R.layout.vr_main;
	public static final int VR_GPS_DIALOG_RETURN_IS_OK_LAYOUT = R.layout.vr_main;

	// voice action 區塊
	public static final String VR_TAG_FAIL_TO_INIT_RECORDER_IN_VSR = "Fail to initialize recorder in Vsr recognizer!";

	public static final int VR_CMD_STATUS_RED = 0;
	public static final int VR_CMD_STATUS_BLUE = 1;

	public static final int VR_CMD_TYPE_START = 50;
	public static final int VR_CMD_TYPE_HOME = 51;
	public static final int VR_CMD_TYPE_CLOSE = 52;
	public static final int VR_CMD_TYPE_NAVI2HOME = 53;
	public static final int VR_CMD_TYPE_HELP = 54;
	public static final int VR_CMD_TYPE_BACK2NAVI = 55;
	public static final int VR_CMD_TYPE_CONFIRM = 56;
	public static final int VR_CMD_TYPE_DENY = 57;
	public static final int VR_CMD_TYPE_JOKE = 58;
	public static final int VR_CMD_TYPE_LIST1 = 59;
	public static final int VR_CMD_TYPE_LIST2 = 60;
	public static final int VR_CMD_TYPE_LIST3 = 61;
	public static final int VR_CMD_TYPE_GONEXT = 62;
	public static final int VR_CMD_TYPE_REINPUT = 63;
	public static final int VR_CMD_TYPE_BACK = 64;
	public static final int VR_CMD_TYPE_NAVI_EXTEND = 65;
	public static final int VR_CMD_TYPE_NAVI_REPLACE = 66;
	public static final int VR_CMD_TYPE_NAVI_MIDPOINT = 67;
	public static final int VR_CMD_TYPE_CANCEL = 68;
	public static final int VR_CMD_TYPE_NEW_YEAR = 69;
	public static final int VR_CMD_TYPE_END = 140;

	public static String[] vrCancel;
	public static String[] vrHome;
	public static String[] vrClose;
	public static String[] vrNaviHome;
	public static String[] vrHelp;
	public static String[] vrBackToNavi;
	public static String[] vrConfirm;
	public static String[] vrDeny;
	public static String[] vrJoke;
	public static String[] vrList1;
	public static String[] vrList2;
	public static String[] vrList3;
	public static String[] vrGoNext;
	public static String[] vrReInput;
	public static String[] vrNaviExtend;
	public static String[] vrNaviReplace;
	public static String[] vrNaviReplaceOnly;
	public static String[] vrNaviMidPoint;
	public static long NEW_YEAR_LIMIT_VERSION = 7120116;
	public static final int VR_TTS_MAX_COUNT = 2;
	public static final int VR_ADDRESS_RULE_COUNT = 6; //([縣|市]?[市|區|鄉|鎮|村]?[街|路])(\\d+號)$
	public static final int VR_ADDRESS_RULE_COUNT2 = 5; //([縣|市]?[市|區|鄉|鎮|村]?[街|路])(\\d+號)
	public static final int VR_ADDRESS_CITY_ONLY_RULE_COUNT = 3; //([縣|市]|[市|區|鄉|鎮|村])([街|路])$

	public static final int ACTIVE_LIST_TYPE_COMMAND = 0; // 語音指令
	public static final int ACTIVE_LIST_TYPE_ADDRESS = 1; // 地址
	public static final int ACTIVE_LIST_TYPE_POI = 2; // POI
	public static final int ACTIVE_LIST_TYPE_FAVORITE = 3; // 我的最愛
	public static final int ACTIVE_LIST_TYPE_CONTACTS = 4; // 聯絡人
	public static final int ACTIVE_LIST_TYPE_HISTORY = 5; // 最近目的地
	public static final int ACTIVE_LIST_TYPE_ROAD = 6; // 道路
	public static final int ACTIVE_LIST_TYPE_CROSSROAD = 7; // 交叉路口
	
	/**
	 * The shared progress dialog for the library copy. It is shown and dismissed only through
	 * runOnUiThread, and is nulled after dismissal so that a second dismiss does nothing.
	 */
	private static ProgressDialog mProgress;
	public static boolean bWaveTTSEnabled = true;
	
	public static boolean FLAG_USING_VR_MUTE_NAVI_TTS = false;

	/**
	 * 剩餘空間最小需求，unit : MB
	 */
	public static final int VR_LIB_NEED_FILE_SIZE = 5;

	static final long TIME_ONE_DAY_MILLIS = 1000 * 60 * 24;	
	/**
	 * The minimum time since the last stored check before CheckVRHasBeenRefund queries the
	 * purchase again; it is fourteen times TIME_ONE_DAY_MILLIS.
	 */
	static final long TIME_LIMIT_DAY_MILLIS = TIME_ONE_DAY_MILLIS * 14;
	
	public static final String HAMI_VR_ID ="NAVIKING_VR_BUY";
	
	static {
		// VR常數初始化
		Resources res = SceneManager.getActivity().getResources();
		// Runs when the class is first loaded, so SceneManager.getActivity() must already return
		// an activity; if it returned null, class initialization would fail with a
		// NullPointerException.
		vrHome = res.getStringArray(R.array.vr_home);
		vrClose = res.getStringArray(R.array.vr_close);
		vrNaviHome = res.getStringArray(R.array.vr_navi_home);
		vrHelp = res.getStringArray(R.array.vr_help);
		vrBackToNavi = res.getStringArray(R.array.vr_back_to_navi);
		vrConfirm = res.getStringArray(R.array.vr_confirm);
		vrDeny = res.getStringArray(R.array.vr_deny);
		vrJoke = res.getStringArray(R.array.vr_joke);
		vrList1 = res.getStringArray(R.array.vr_list1);
		vrList2 = res.getStringArray(R.array.vr_list2);
		vrList3 = res.getStringArray(R.array.vr_list3);
		vrGoNext = res.getStringArray(R.array.vr_go_next);
		vrReInput = res.getStringArray(R.array.vr_reinput);
		vrNaviExtend = res.getStringArray(R.array.vr_navi_extend);
		vrNaviReplace = res.getStringArray(R.array.vr_navi_replace);
		vrNaviReplaceOnly = res.getStringArray(R.array.vr_navi_replace_only);
		vrNaviMidPoint = res.getStringArray(R.array.vr_navi_mid_point);
	}

	/**
	 * Holds the prompt-clip name lists, one string array per dialog situation, and picks a
	 * playable clip from a list.
	 */
	public static class VoiceWaveFile {

		public static final String[] WAVES_01_INTRO;
		public static final String[] WAVES_02_WHERE_TO_GO;
		public static final String[] WAVES_02_WHERE_TO_GO_A;
		public static final String[] WAVES_02_ENTER_AGAIN;
		public static final String[] WAVES_03_REPEAT_WHERE_TO_GO;
		public static final String[] WAVES_03_REPEAT_WHERE_TO_GO_LAST;
		public static final String[] WAVES_04_READY_TO_GO;
		public static final String[] WAVES_05_NO_MORE_CHOICE;
		public static final String[] WAVES_06_NO_RESULT;
		public static final String[] WAVES_06_NO_HOME;
		public static final String[] WAVES_06_NO_ADDR;
		public static final String[] WAVES_07_TIME_OUT;
		public static final String[] WAVES_08_TIME_OUT2_LEAVE;
		public static final String[] WAVES_09_WRONG_ADD;
		public static final String[] WAVES_10_INSERT_GOAL;
		public static final String[] WAVES_11_REPLACE_GOAL;
		public static final String[] WAVES_12_GOAL_ALREADY_EXSIT;
		public static final String[] WAVES_13_HELP;
		public static final String[] WAVES_14_SORRY;
		public static final String[] WAVES_18_FAIL_RECACULATING;
		public static final String[] WAVES_19_CACULATING;
		public static final String[] WAVES_21_REPEAT_EXTEND;
		public static final String[] WAVES_22_REPEAT_REPLACE;
		public static final String[] WAVES_23_REPEAT_INSERT;
		public static final String[] WAVES_24_HOME;
		public static final String[] WAVES_25_LEAVE;
		public static final String[] WAVES_GAME;
		static {
			// Same load-time requirement as the outer class: an activity must be available from
			// SceneManager.
			Resources res = SceneManager.getActivity().getResources();
			WAVES_01_INTRO = res.getStringArray(R.array.vr_wave_01);
			WAVES_02_WHERE_TO_GO = res.getStringArray(R.array.vr_wave_02_where);
			WAVES_02_WHERE_TO_GO_A = res.getStringArray(R.array.vr_wave_02_where_a1);
			WAVES_02_ENTER_AGAIN = res.getStringArray(R.array.vr_wave_02_again);
			WAVES_03_REPEAT_WHERE_TO_GO = res.getStringArray(R.array.vr_wave_03_repeat);
			WAVES_03_REPEAT_WHERE_TO_GO_LAST = res.getStringArray(R.array.vr_wave_03_repeat_last);
			WAVES_04_READY_TO_GO = res.getStringArray(R.array.vr_wave_04);
			WAVES_05_NO_MORE_CHOICE = res.getStringArray(R.array.vr_wave_05);
			WAVES_06_NO_RESULT = res.getStringArray(R.array.vr_wave_06_result);
			WAVES_06_NO_HOME = res.getStringArray(R.array.vr_wave_06_home);
			WAVES_06_NO_ADDR = res.getStringArray(R.array.vr_wave_06_addr);
			WAVES_07_TIME_OUT = res.getStringArray(R.array.vr_wave_07);
			WAVES_08_TIME_OUT2_LEAVE = res.getStringArray(R.array.vr_wave_08);
			WAVES_09_WRONG_ADD = res.getStringArray(R.array.vr_wave_09);
			WAVES_10_INSERT_GOAL = res.getStringArray(R.array.vr_wave_10);
			WAVES_11_REPLACE_GOAL = res.getStringArray(R.array.vr_wave_11);
			WAVES_12_GOAL_ALREADY_EXSIT = res.getStringArray(R.array.vr_wave_12);
			WAVES_13_HELP = res.getStringArray(R.array.vr_wave_13);
			WAVES_14_SORRY = res.getStringArray(R.array.vr_wave_14_15_16);
			WAVES_18_FAIL_RECACULATING = res.getStringArray(R.array.vr_wave_18);
			WAVES_19_CACULATING = res.getStringArray(R.array.vr_wave_19);
			WAVES_21_REPEAT_EXTEND = res.getStringArray(R.array.vr_wave_21);
			WAVES_22_REPEAT_REPLACE = res.getStringArray(R.array.vr_wave_22);
			WAVES_23_REPEAT_INSERT = res.getStringArray(R.array.vr_wave_23);
			WAVES_24_HOME = res.getStringArray(R.array.vr_wave_24);
			WAVES_25_LEAVE = res.getStringArray(R.array.vr_wave_25);
			WAVES_GAME = res.getStringArray(R.array.vr_wave_game);

		}

		/**
		 * 隨機取一筆對話內容。
		 * 
		 * @param wavePaths
		 *            對話內容清單
		 */
		public static String GetRandomWavePath(String... wavePaths) {

			// Clip names are looked up inside TalkWavFile.bin (FILE_GROUP7[0]) under the VR data
			// directory. If the engine handle is 0 or the file is absent, no pick is made and null
			// is returned.
			File f = new File(DataDirectoryHelper.VR.getVRDir(NaviKing
					.getInstance())
					+ "/" + EngineFile.FILE_GROUP7[0]);
			// The native engine is created before the existence check, so the destroy call below
			// runs on every path, whatever handle came back.
			int hWAV = WavNtvEngine.NewWAVEngine(f.getAbsolutePath());

			short[] shortData = null;
			String wavePath = null;

			if (hWAV != 0 && f.exists()) {
				// One generator for all picks, so that a retry within the same millisecond can
				// pick another name.
				Random random = new Random(System.currentTimeMillis());
				// The loop keeps drawing until the engine returns sample data for a name, so it
				// ends only once some entry in the list resolves inside the bin file.
				do {
					// An empty argument list reaches Random.nextInt(0), which throws
					// IllegalArgumentException.
					int randIndex = random.nextInt(wavePaths.length);
					wavePath = wavePaths[randIndex];

					// Only the text before the first dot is passed to the engine; for example
					// "2_where_to_go9.wav" is looked up as "2_where_to_go9", while the returned
					// wavePath keeps the full name.
					String fileNameOnly = wavePaths[randIndex].split("\\.")[0];
					shortData = WavNtvEngine.GetWAVResult1(hWAV,
							fileNameOnly.toCharArray());
				} while (shortData == null);

			}
			WavNtvEngine.DestroyWAVEngine(hWAV);

			return wavePath;

		}

	}

	/**
	 * The engine data files, grouped by kind. Paths are relative to the VR data directory, except
	 * for FILE_GROUP8, whose .so libraries live in the external library resource directory and are
	 * copied into the internal library directory.
	 */
	public static class EngineFile {
		static String[] FILE_GROUP1 = { // POI
				"POIAddr_Android.ein" };
		static String[] FILE_GROUP3 = { // TTS langution
				"TTS.0404.bin", "TTS.0409.bin" };
		static String[] FILE_GROUP4 = { // FAM
				"bin/Model/FAM1.bin", "bin/Model/FDAM.bin",
				"bin/Model/MTB.bin" };
		static String[] FILE_GROUP5 = { // VRMTO.bin
		"VRMTO.bin" };
		static String[] FILE_GROUP6 = { // POIAddr data
				"bin/POIAddr/H_Data_Addr.bin",
				"bin/POIAddr/H_lm2_POIAddr.bin",
				"bin/POIAddr/H_TreeLex_POIAddr.bin",
				"bin/POIAddr/H_WordPool_POIAddr.bin" };
		/**
		 * Public because VoiceWaveFile and the talk-wave lookups refer to this bin file by index
		 * 0.
		 */
		public static String[] FILE_GROUP7 = { "TalkWavFile.bin",
		};

		static String[] FILE_GROUP8 = { "libCBLexMgr.0404.so",
				"libCBSDKToolPro.so", "libCBVSRPro16k.so",
				"libCBVSRPro8k.so", "libCNaviPro.so",
				"libNBestNLP_Addr.so"
		};
		static String[] FILE_GROUP9 = { "VSRPro_Bilingual_8k.0404.bin",
				"VSRPro_Bilingual_16k.0404.bin" };
		static String[] FILE_GROUP10 = { "VRRoadJunc.bin" };
		static String[] FILE_GROUP11 = { "VRRoadUniq.bin" };
		static String[] FILE_GROUP12 = { "TurnWavFile.bin" };

		/**
		 * The groups checked for existence and version, in the order that
		 * GetAllVrEngineDataVersion writes them: 1, 4, 5, 6, 7, 9, 10, 11, 12. FILE_GROUP3 and
		 * FILE_GROUP8 are not added here.
		 */
		static ArrayList<String[]> allFile = new ArrayList<String[]>();
		static {
			allFile.clear();
			allFile.add(FILE_GROUP1);
			allFile.add(FILE_GROUP4);
			allFile.add(FILE_GROUP5);
			allFile.add(FILE_GROUP6);
			allFile.add(FILE_GROUP7);
			allFile.add(FILE_GROUP9);
			allFile.add(FILE_GROUP10);
			allFile.add(FILE_GROUP11);
			allFile.add(FILE_GROUP12);
		}
	}

	/**
	 * Returns the segment between the first and second dots, so "a.b.c" gives "b". A null or empty
	 * name gives "". A non-empty name without a dot makes split return one element, and index 1
	 * then throws ArrayIndexOutOfBoundsException.
	 */
	public static String fetchRealStr(String itemName) {
		if (itemName == null || itemName.equals("")) {
			return "";
		}
		String[] iptString = itemName.split("\\.");
		return iptString[1];
	}

	
	/**
	 * Shorthand that always opens the voice screen once the files are ready.
	 */
	public static void CheckVREntrance(Activity activity, int activeGroup) {
		CheckVREntrance(activity, activeGroup, true);
	}
	/**
	 * 檢查VR進入點
	 * 
	 * @param activity
	 *            UI物件
	 */
	public static void CheckVREntrance(final Activity activity,
			final int activeGroup, final boolean bExecuteVR) {

		// 首頁語音與其他頁面重疊，用該UI group產出運作啟用ID
		switch (activeGroup) {
		// Maps the caller's UI group to the layout and update-group pair: 1 gives navi_menu with
		// update group 3, 3 gives navi_main_dialog with 2, and any other value gives home with 0.
		case 1 :
			activelayoutID = R.layout.navi_menu;
			activeUpdatelayoutID = 3;
			break;
		case 3 :
			activelayoutID = R.layout.navi_main_dialog;
			activeUpdatelayoutID = 2;
			break;
		default :
			activelayoutID = R.layout.home;
			activeUpdatelayoutID = 0;
			break;
		}

		// The dialog is cancelable, but this listener does nothing, so cancelling only hides the
		// dialog while the copy thread keeps running.
		DialogInterface.OnCancelListener mProgreCancel = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {			
			}

		};

		// Posted from the copy thread through runOnUiThread, because the dialog must be created on
		// the UI thread.
		final Runnable mShowProgress = new Runnable() {

			@Override
			public void run() {
				
				mProgress = ProgressDialog.show(activity, null,
						activity.getString(R.string.vr_file_setup), true, true,
						mProgreCancel);
			}

		};

		final Runnable mDismissProgress = new Runnable() {

			@Override
			public void run() {
				if (mProgress != null) {
					mProgress.dismiss();
					mProgress = null;
				}

			}

		};

		// Final step after the files are ready. With bExecuteVR false it only returns to the home
		// layout and leaves bCheckVREntranceOK unchanged.
		final Runnable mGoVoiceRunnable = new Runnable() {

			@Override
			public void run() {
				if (bExecuteVR) {
					// An operate-hint setting of 1 skips the intro layout and goes straight to
					// vr_main.
					boolean isNeverShowAgain = (SettingsManager
							.getOperateHint() == 1) ? true : false;
					UIVoiceMain voiceControl = (UIVoiceMain) SceneManager
							.getController(VR_GPS_DIALOG_RETURN_LAYOUT);
					voiceControl.setActiveUser(activeGroup);
					if (isNeverShowAgain) {
						SceneManager.setUIView(R.layout.vr_main);
					} else {
						SceneManager.setUIView(R.layout.vr_intro);
					}
					// Marks the entrance as done so that later calls skip the existence checks in
					// the branches below.
					bCheckVREntranceOK = true;
				} else {
					SceneManager.setUIView(R.layout.home);
				}
			}
		};

		// An external version number greater than the internal one schedules a recopy of the
		// libraries, even after a successful earlier entrance.
		boolean bNewest = CheckVREngineIsNewest(activity);
		if (!bNewest) {
			mNeedUpdateInnerEngineFile = true;
		}

		// Missing data files or missing external .so libraries send the user to the download
		// screen; nothing is copied in that case.
		if (!bCheckVREntranceOK && !CheckVREngineDataExist(activity)) {// 檢查VR檔案存在
				UIVersionUpdateCheck.setActiveGroup(activeUpdatelayoutID);
				SceneManager.setUIView(R.layout.vr_check_download);				
		}
		else if ((!bCheckVREntranceOK && !CheckVREngineInnerEngineDataExist(activity)) || mNeedUpdateInnerEngineFile){ //必須要避免重複拷貝系統檔案
			// When updating, the old inner .so files and the inner version file are removed before
			// the new copies are written.
			if (mNeedUpdateInnerEngineFile) {
				DeleteInnerLibFile(activity);
			}

			// 如果剩餘空間足夠就拷貝檔案 不足夠則跳出提示
			if (CheckAvailSpaceEnough()) {
				// Copying runs off the UI thread. Each UI action (show progress, open voice,
				// dismiss) is posted back through runOnUiThread in that order, and the dismiss is
				// posted whether or not the copy succeeded.
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						// Cleared before copying starts, so a later call made during or after the
						// copy does not take the update branch again unless the version check
						// raises the flag anew.
						mNeedUpdateInnerEngineFile = false;
						activity.runOnUiThread(mShowProgress);
						boolean bSetup = SetupVrEngineFileToRAM(activity);
						if (bSetup) {
							activity.runOnUiThread(mGoVoiceRunnable);
						} else {
							if (DEBUG) {
								Log.v("File", "複製SO檔到 內部發生錯誤");
							}
						}

						activity.runOnUiThread(mDismissProgress);
					}
				}, "VRCopyingFileThread");
				thread.start();
			} else {
				// 跳出提示：剩餘空間不足
				int avilSpace = FileUtility.GetRootAvailSpace();
				UIMessage ctrl = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
				ctrl.setMessageTitle(activity.getString(R.string.vr_voice_control));
				ctrl.setMessageBody(activity.getString(R.string.vr_txt_msg_available_space_not_enough_title));
				ctrl.setMessageBodyText(String.format(activity.getString(R.string.vr_txt_msg_available_space_not_enough), avilSpace));
				ctrl.show();
			}

		} else {
			// Everything is in place: go straight to the voice UI on the calling thread.
			mGoVoiceRunnable.run();
		}

	}
	
	/**
	 * Returns false only when the external version is strictly greater; equal versions count as
	 * current. For example, external 5 and internal 3 give false.
	 */
	private static boolean CheckVREngineIsNewest(Activity activity) {
		boolean bIsNew = true;

		String extFilePath = DataDirectoryHelper.VR.getVRLibExtResDir(activity)
				+ "/version";
		String innerFilePath = DataDirectoryHelper.VR
				.getVRLibInnerDir(activity) + "/version";
		// Each version file's text goes through Integer.valueOf, so text that is not a decimal
		// integer throws NumberFormatException to the caller.
		int extVer = Integer.valueOf(FileUtility.ReadTxtFileVersion(extFilePath));
		int innerVer = Integer.valueOf(FileUtility.ReadTxtFileVersion(innerFilePath));

		if (extVer > innerVer) {
			bIsNew = false;
		}
		return bIsNew;
	}

	/**
	 * Removes the inner copies of the libraries so that SetupVrEngineFileToRAM writes fresh ones.
	 */
	private static void DeleteInnerLibFile(Activity activity) {
		String innerDirPath = DataDirectoryHelper.VR.getVRLibInnerDir(activity) + "/";
		File mDir = new File(innerDirPath);

		class LibFileNameFilter implements FilenameFilter {
			@Override
			public boolean accept(File dir, String name) {
				// The name is lowercased first, so ".SO" matches as well.
				return (name != null) && name.toLowerCase().endsWith(".so");
			}

		}
		File[] libFile = mDir.listFiles(new LibFileNameFilter());

		// listFiles returns null when the directory cannot be listed; in that case the version
		// file is left in place too.
		if (libFile != null) {
			for (File file : libFile) {
				file.delete();
				if (DEBUG) {
					Log.v("File", "Delete " + file.getAbsolutePath());
				}
			}

			// With the inner version file gone, a fresh one is written only at the end of
			// SetupVrEngineFileToRAM, after the .so copies.
			File verFile  = new File(innerDirPath + "version");
			if (verFile.exists()) {
				verFile.delete();
			}

		}
	}

	/**
	 * These four setters toggle static dump flags on the two recognizer classes, and only while
	 * DEBUG is true.
	 */
	public static void SetCNPRecogDumpWaveEnabled() {
		if (DEBUG) {
			CNPRecog.mbDumpWave = true;
		}
	}

	public static void SetCNPRecogDumpWaveDisabled() {
		if (DEBUG) {
			CNPRecog.mbDumpWave = false;
		}
	}

	public static void SetVSRDumpWaveDisabled() {
		if (DEBUG) {
			Recognizer.mDumpWave = false;
		}
	}

	public static void SetVSRDumpWaveEnabled() {
		if (DEBUG) {
			Recognizer.mDumpWave = true;
		}
	}

	public static boolean CheckNPRecogDumpWaveEnable() {
		return CNPRecog.mbDumpWave;
	}

	/**
	 * mkdir creates only the last directory level, and the path is returned whether or not
	 * creation succeeded.
	 */
	public static String GetDumpWavePath(String waveFileName) {
		String path = DataDirectoryHelper.GetDataPath()
				+ "/dumpWave/";
		File f = new File(path);
		if (!f.exists()) {
			// Creates the dumpWave folder on first use.
			f.mkdir();
		}
		return path + waveFileName;
	}

	/**
	 * 取回所有的vr data/group* 內的版號
	 */
	public static String GetAllVrEngineDataVersion(Activity activity) {
		// Uses version type 0.
		return GetAllVrEngineDataVersion(activity, 0);
	}

	/**
	 * 取回所有的vr data/group* 內的版號
	 * 
	 * @param activity
	 * @param type 版號種類
	 */
	public static String GetAllVrEngineDataVersion(Activity activity, int type) {
		
		
		// Each group contributes one entry. The entry is the version read from the group's last
		// file, or verKind times 1000000 as soon as a file is missing or unreadable; for example,
		// a missing file in FILE_GROUP6 yields "6000000".
		String ver = "0";
		int verKind = 0;
		
		StringBuilder sb = new StringBuilder();
		for (String[] groups : EngineFile.allFile) {
			// Arrays compare by reference here, so verKind is chosen by which group array this is,
			// not by its contents.
			if (groups.equals(EngineFile.FILE_GROUP1)) {
				verKind = 1;
			} else if(groups.equals(EngineFile.FILE_GROUP3)){
				verKind = 3;
			} else if (groups.equals(EngineFile.FILE_GROUP4)) {
				verKind = 4;
			} else if (groups.equals(EngineFile.FILE_GROUP5)) {
				verKind = 5;
			} else if (groups.equals(EngineFile.FILE_GROUP6)) {
				verKind = 6;
			} else if (groups.equals(EngineFile.FILE_GROUP7)) {
				verKind = 7;				
			} else if (groups.equals(EngineFile.FILE_GROUP9)) {
				verKind = 9;
			} else if (groups.equals(EngineFile.FILE_GROUP10)) {
				verKind = 10;
			} else if (groups.equals(EngineFile.FILE_GROUP11)) {
				verKind = 11;
			} else if (groups.equals(EngineFile.FILE_GROUP12)) {
				verKind = 12;
			} 

			// Every group has at least one file, so ver is always reassigned before it is appended
			// and no value carries over from the previous group.
			for (String filePath : groups) {
				filePath = DataDirectoryHelper.VR.getVRDir(activity)
						+ "/" + filePath;
				File f = new File(filePath);
				if (!f.exists()) {
					ver = Integer.toString(verKind * 1000000);
					break;
				} else {
					try {
						ver = FileUtility.ReadVersion(filePath, type);
					} catch (IOException e) {
						e.printStackTrace();
						ver = Integer.toString(verKind * 1000000);
						break;
					}
				}

			} // end of for loop

			//組Ver String
			sb.append(ver);
			// FILE_GROUP12 is the last group in allFile, so skipping the comma there leaves no
			// trailing comma.
			if ( verKind != 12){
				sb.append(",");
			}
			
			//組Talk wave Ver
			if (verKind == 7){
				// After the group-7 entry, one extra entry is inserted for the native engine. Nine
				// groups plus this entry give ten comma-separated values.
				String talkWavVer = "7000000";
				String filePath = DataDirectoryHelper.VR.getVRLibExtResDir(
						activity) + "/version";
				boolean bFoundEngine = false;
				//check還在不在so
				for (String tmpfilePath : EngineFile.FILE_GROUP8) {
					// All of FILE_GROUP8 must be present in the external library directory; the
					// first missing .so stops the loop with bFoundEngine false.
					tmpfilePath = DataDirectoryHelper.VR
							.getVRLibExtResDir(activity) + "/" + tmpfilePath;
					File f = new File(tmpfilePath);
					if (!f.exists()) {
						bFoundEngine = false;
						break;
					}else{
						bFoundEngine = true;
					}
				}
				
				// The engine entry is read from the external version file only when that file and
				// all libraries exist; otherwise it is "8000000". verKind is reset by the next
				// group match.
				if ( new File(filePath).exists() && bFoundEngine ){
					talkWavVer = FileUtility.ReadTxtFileVersion(filePath, type);
				} else {
					verKind = 8;
					talkWavVer = Integer.toString(verKind*1000000);
				}					
				sb.append(talkWavVer+",");
			}
		}
		
		return sb.toString();
		
	}
	
 
	/**
	 * Reads version type 0 of TalkWavFile.bin and falls back to 7000000 on any exception,
	 * including a value that Long.parseLong cannot parse.
	 */
	public static long GetTalkWaveVersion(){
		String s =DataDirectoryHelper.VR.getVRDir(
				NaviKing.getInstance()) + "/TalkWavFile.bin";
		long ver = 7000000;
		try {
			ver = Long.parseLong(FileUtility.ReadVersion(s, 0));
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return ver;
	}
	
	/**
	 * Created lazily by CheckVRHasBuy and bound to the Looper of the thread that first calls it.
	 */
	private static Handler mhandler = null;
	
	/**
	 * Runs the refund query only when CheckVersion(3) and CheckVoiceNavi both hold, a network is
	 * available, and the last stored check is older than TIME_LIMIT_DAY_MILLIS. Otherwise it only
	 * logs.
	 */
	public static void CheckVRHasBeenRefund(final Activity activity){			
		boolean bBuyVR = AuthManager.CheckVoiceNavi(activity);
		boolean isHamiPro = AuthManager.CheckVersion(3);
		
		/*
		 * Check VRRefund 
		 * 1. 使用hami 版本
		 * 2. 有購買VR id
		 * 3. 時間＜>條件達成
		 * 3. web queryPurchase是否已經退費
		 * 4. 已經退費 服務端設置refund。
		 */
		if (!(isHamiPro && bBuyVR)){			
			//非Hami版本，不須進行VRRefund
			return;
		}
		
		//儲存上次時間運算
		Runnable saveRunnable = new Runnable() {
			@Override
			public void run() {
					// Stores the current time as the new check time, which restarts the waiting
					// interval for the next call.
					long current_time = System.currentTimeMillis();
					SettingsManager.setVRPurchaseCheckTime(current_time);
				}
			};
		
		Runnable failRunnable = new Runnable() {					
				@Override
				public void run() {
					
				}
		};
			
		// Passed to queryPurchase as the refund callback; it has PurchaseManager record the
		// refund.
		Runnable refundRunnable = new Runnable() {					
				@Override
				public void run() {
					/*將付款方式註記為退款，
					 * 並註記VR功能為非購買狀態*/
					PurchaseManager.SetPurchaseVRRefund(activity);
				}
		};
			
			
		//超過時間條件 
		long holdingTime;
		SettingsManager.getVRPurchaseTime();
		boolean isExpired ;
		boolean isNetworkOpened = true;
		long check_time =SettingsManager.getVRPurchaseCheckTime();
		long current_time = System.currentTimeMillis();
		ConnectivityManager manager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		// No active network, or one that is not available, blocks the query regardless of elapsed
		// time.
		if (networkinfo == null || !networkinfo.isAvailable()) {
			isNetworkOpened = false;
		}
		holdingTime = current_time - check_time;
		// For example, a check time stored exactly TIME_LIMIT_DAY_MILLIS ago is not yet expired,
		// since the comparison is strictly greater.
		isExpired = (holdingTime > TIME_LIMIT_DAY_MILLIS);
		if (isNetworkOpened &&
				isExpired) {
			//條件達成，進行query
			if (VRUtils.DEBUG) {
				Log.v(TAG, "Check Refund - 過期進行檢查");
			}
			String tranID = SettingsManager.getVRPurchaseTransactionID();
			String tranRecept = SettingsManager.getVRPurchaseTransactionReceipt();
			// The stored transaction ID and receipt identify the purchase; the three runnables are
			// handed over in save, fail, refund order.
			HamiPurchaseAgent.queryPurchase(activity, false, tranID, tranRecept, saveRunnable, failRunnable, refundRunnable);
		} else {
			if (VRUtils.DEBUG) {
				Log.v(TAG, "Check Refund - 沒過期不進行檢查");
			}
		}
	}
	
	//check Vr is Buy
	static Runnable showReDownloadBtn = new Runnable() {		
		// A static runnable shared by every CheckVRHasBuy call, posted through mhandler.
		@Override
		public void run() {
			UIPurchaseDetail.showReDownloadBtn();
		}
	};
	
	/**
	 * 檢查VR是否購買，若有則顯示重新下載按鈕
	 */
	public static void CheckVRHasBuy(final Activity activity){
		// Unlike the refund check, this has no time throttle: it queries on every call when
		// CheckVersion(3) holds and a network is available.
		boolean isHamiPro = AuthManager.CheckVersion(3);
		boolean isNetworkOpened = true;
		
		// new Handler() needs a Looper on the calling thread, so the first call must come from
		// such a thread; the handler is created even when the edition check below returns early.
		if (mhandler == null){
			mhandler = new Handler();
		}
		
		Runnable saveRunnable = new Runnable() {
			@Override
			public void run() {				
				// Posting through the handler moves the button update onto the handler's thread,
				// whichever thread runs this callback.
				mhandler.post(showReDownloadBtn);
				}
		};
		
		Runnable failRunnable = new Runnable() {					
				@Override
				public void run() {
					
				}
		};
			
		Runnable refundRunnable = new Runnable() {					
				@Override
				public void run() {

					/*將付款方式註記為退款，
					 * 並註記VR功能為非購買狀態*/
					PurchaseManager.SetPurchaseVRRefund(activity);
				}
		};
		
		
		if (!isHamiPro){
			//非Hami版本，不須進行VR check
			return;
		}	
			ConnectivityManager manager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			if (networkinfo == null || !networkinfo.isAvailable()) {
				isNetworkOpened = false;
			}
			if (!isNetworkOpened){
				return;
			}else{
				String tranID = SettingsManager.getVRPurchaseTransactionID();
				String tranRecept = SettingsManager.getVRPurchaseTransactionReceipt();
				// Same query call as the refund check, but its save callback shows the re-download
				// button instead of storing a time.
				HamiPurchaseAgent.queryPurchase(activity, false, tranID, tranRecept, saveRunnable, failRunnable, refundRunnable);
			}		
	}
	
	
	//check Vr id issue
		public static void CheckVRRecept(final Activity activity){
			
			// Resumes the purchase for HAMI_VR_ID. On success it calls CheckVRHasBuy, so a
			// successful resume leads to a purchase query and then the re-download button.
			if (DEBUG){
				Log.v(TAG, "CheckVRRecept()");
			}
			
			boolean isHamiPro = AuthManager.CheckVersion(3);
			boolean isNetworkOpened = true;
			
			Runnable saveRunnable = new Runnable() {
				@Override
				public void run() {				
					VRUtils.CheckVRHasBuy(activity);
					}
			};
			
			Runnable failRunnable = new Runnable() {					
					@Override
					public void run() {
						if (DEBUG){
							Log.v(TAG, " Check VR Recept fail !!");
						}
					}
			};
							
			if (!isHamiPro){
				//非Hami版本，不須進行VR check
				return;
			}	
				ConnectivityManager manager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkinfo = manager.getActiveNetworkInfo();
				if (networkinfo == null || !networkinfo.isAvailable()) {
					isNetworkOpened = false;
				}
				if (DEBUG){
					Log.v(TAG, "CheckVRRecept() isNetworkOpened:"+isNetworkOpened);
				}
				if (!isNetworkOpened){
					return;
				}else{
					HamiPurchaseAgent.resumePurchase(activity, HAMI_VR_ID, saveRunnable, failRunnable);
				}		
		}
	

	/**
	 * Two stages: every file in allFile must exist under the VR data directory, which returns
	 * false at the first missing one, and every FILE_GROUP8 library must exist in the external
	 * library directory.
	 */
	public static boolean CheckVREngineDataExist(Activity activity) {
		boolean bAllFileExists = false;
		boolean bFound = false;
		
		//// Step.1 Check Vr File
		for (String[] groups : EngineFile.allFile) {
			for (String filePath : groups) {
				filePath = DataDirectoryHelper.VR.getVRDir(activity)
						+ "/" + filePath;
				File f = new File(filePath);
				if (!f.exists()) {
					bFound = false;
					if (DEBUG){
						Log.v(TAG, "VR File Checkd! Step.1 VRData : " + f.toString() + ", is not found!");
					}
					return bAllFileExists;
				} else {
					bFound = true;
					if (DEBUG) {
						Log.v(TAG, "VR File Checkd! Step.1 VRData : " + f.toString() + ", is found!");
					}
				}
			}
		}		
		
		//// Step.4 Check Sdcard So file
		for (String s : EngineFile.FILE_GROUP8) {				
			// Breaking at the first missing library leaves bFound false; if all are present, the
			// last iteration leaves it true.
			String extFilePath = DataDirectoryHelper.VR
						.getVRLibExtResDir(activity) + "/" + s;				
			File f = new File(extFilePath);				
				if (!f.exists()){
					bFound = false;
					if (DEBUG){
						Log.v(TAG, "VR File Checkd! Step.4 SDCARD SO FILE : " + f.toString() + ", is not found!");
					}
					break;
				} else {
					
					bFound = true;
					if (DEBUG) {
					Log.v(TAG, "VR File Checkd! Step.4 SDCARD SO FILE : " + f.toString() + ", is found!");
					}
				}			
			}	
		
		bAllFileExists = bFound;		

		return bAllFileExists;
	}
	
	
	/**
	 * True only if every FILE_GROUP8 library is present in the internal library directory; the
	 * first missing one returns false.
	 */
	public static boolean CheckVREngineInnerEngineDataExist(Activity activity
			) {
		boolean bAllFileExists = false;
		for (String s : EngineFile.FILE_GROUP8) {		
		
		String innerFilePath = DataDirectoryHelper.VR
				.getVRLibInnerDir(activity) + "/" + s;
		File g = new File(innerFilePath);				
			if (!g.exists()){
				if (DEBUG){
					Log.v(TAG, "VR File Checkd! Step.3 INNER SO FILE : " + g.toString() + ", is not found!");
				}
				return bAllFileExists;
			} else {
				if (DEBUG) {
					Log.v(TAG, "VR File Checkd! Step.3 INNER SO FILE : " + g.toString() + ", is found!");
				}
			}				
		}	

		bAllFileExists = true;		

		return bAllFileExists;
	}
	
	
	/**
	 * Extracts the fixed clip "2_where_to_go9" from TalkWavFile.bin and writes its samples to a
	 * file on /sdcard. Nothing is written if the engine handle is 0, the bin file is absent, or
	 * the clip is not found.
	 */
	public static void SaveWaveFile() {
		String waveFile = "2_where_to_go9";

		String strWaveBin = DataDirectoryHelper.VR.getVRDir(NaviKing
				.getInstance()) + "/" + "TalkWavFile.bin";
		File f = new File(strWaveBin);

		int hWAV = WavNtvEngine.NewWAVEngine(f.getAbsolutePath());
		if (hWAV != 0 && f.exists()) {
			String fileNameOnly = waveFile.split("\\.")[0];
			short[] shortData = WavNtvEngine.GetWAVResult1(hWAV,
					fileNameOnly.toCharArray());
			if (shortData != null) {

				FileOutputStream fos = null;
				try {
					// The output gets a .wav name, but only the raw 16-bit samples are written; no
					// header is written here.
					fos = new FileOutputStream(new File(
							"/sdcard/fromBin_" + fileNameOnly + ".wav"));
					byte[] buf = new byte[2];
					for (short s : shortData) {
						// Each sample is written low byte first, the same order GetShort reads
						// back; for example, 0x1234 is written as 0x34 then 0x12.
						buf[1] = (byte) ((s >> 8) & 0xFF);
						buf[0] = (byte) (s & 0xFF);
						fos.write(buf);
					}
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					FileUtility.closeQuietly(fos);
				}
			}
		}
		WavNtvEngine.DestroyWAVEngine(hWAV);
	}

	/**
	 * Returns true if any one of the listed edition, device or setting checks holds; a Samsung
	 * device counts only when its VR switch is off.
	 */
	public static boolean IsNotShowVR(Context context) {
		boolean bMarketVersion = (AuthManager.CheckVersion(6) || AuthManager
				.CheckVersion(5));
		boolean bTwnVersion = (AuthManager.CheckVersion(10) || AuthManager
				.CheckVersion(9));
		boolean bAutonetVersion = DeviceHelper.IsAutonetPNDVersion(context);
		boolean bSamsungVersion = false;
		if (Device1License.isSamsungDevice(context)
				&& !Device1License.getSamsungVROpen()) {
			bSamsungVersion = true;
		}
		boolean bMIOVR = (DeviceHelper.IsMIODevice(context) && DeviceHelper
				.IsMIOVersion(context));
		boolean bXiaoVersion = DeviceHelper.IsXiaoMiVersion(context);
		boolean bHamiPremium = AuthManager.CheckVersion(2);
		
		boolean bTryWin3DX_Device = DeviceHelper.IsTrywin3DX_Device(context);

		return bMIOVR || bMarketVersion || bTwnVersion || bAutonetVersion
				|| bSamsungVersion || bHamiPremium || bXiaoVersion
				|| bTryWin3DX_Device || DeviceHelper.IsWifi_OBU_PND_VersionSet(context);
	}

	/**
	 * Packs bytes into shorts in pairs, low byte first. An odd final byte is paired with a zero
	 * high byte, so {0x34, 0x12, 0x7F} gives {0x1234, 0x007F}.
	 */
	public static short[] GetShortArray(byte[] byteData) {
		// Rounds up, so an odd byte count gets one extra short for the final single byte.
		int len = (byteData.length + 1) / 2;
		short[] shortData = new short[len];
		int i = 0;
		for (; i < len - 1; i++) {
			shortData[i] = GetShort(new Byte[] { byteData[i * 2],
					byteData[i * 2 + 1] });
		}
		// The last short is handled outside the loop because it may have only one byte. An empty
		// input gives len 0, and the index 0 access here then throws
		// ArrayIndexOutOfBoundsException.
		boolean bEven = (byteData.length % 2 == 0);
		if (bEven) {
			shortData[i] = GetShort(new Byte[] { byteData[i * 2],
					byteData[i * 2 + 1] });
		} else {
			shortData[i] = GetShort(new Byte[] { byteData[i * 2], (byte) 0 });
		}
		return shortData;
	}

	// little-endian: buf[0] is the low byte, buf[1] the high byte
	public static short GetShort(Byte[] buf) {
		// The low byte is masked with 0xFF so that its sign extension cannot overwrite the high
		// byte. For example, {0xFF, 0x01} gives 0x01FF = 511, whereas without the mask 0xFF would
		// widen to -1 and the result would be -1. A null element fails on unboxing.
		return (short) ((buf[1] << 8) | (buf[0] & 0xFF));
	}

	/**
	 * Reads the whole response body with the platform default charset and returns "" on a
	 * malformed URL or any I/O error. The reader is closed and the connection disconnected on
	 * every path.
	 */
	public static String GetRemoteTxt(String str) {
		HttpURLConnection conn = null;
		BufferedReader br = null;
		try {
			URL url = new URL(str);
			conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			br = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String inputLine = "";
			// readLine strips line breaks, so the lines are joined without separators; for
			// example, "a\nb" comes back as "ab".
			while ((inputLine = br.readLine()) != null) {
				sb.append(inputLine);
			}
			return sb.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileUtility.closeQuietly(br);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return "";
	}

	/**
	 * 拷貝VR執行檔
	 */
	public static boolean SetupVrEngineFileToRAM(Activity activity) {
		// Copies each FILE_GROUP8 library from the external directory into the internal one and
		// changes its file mode, then copies the version file. Note the argument order: the
		// destination comes first.
		boolean bSetup = false;

		boolean bCpResult = true;
		for (String s : EngineFile.FILE_GROUP8) {
			String innerFilePath = DataDirectoryHelper.VR
					.getVRLibInnerDir(activity) + "/" + s;
			String extFilePath = DataDirectoryHelper.VR
					.getVRLibExtResDir(activity) + "/" + s;
			File g = new File(innerFilePath);
			File f = new File(extFilePath);
			// A missing source returns false at once, and libraries copied earlier in this loop
			// stay in the internal directory.
			if (!f.exists()) {
				bCpResult = false;
				if (DEBUG) {
					Log.v(TAG,
							"Setup vr engine file , SDCARD File Not Found:"
									+ f.toString());
				}
				return bSetup;
			}
			if (DEBUG) {
				Log.v(TAG,
						"Setup vr engine file , Copying , "
								+ extFilePath + " to " + innerFilePath);
			}
			FileUtility.Copy(innerFilePath, extFilePath);
			FileUtility.ChangeFileMode(innerFilePath);

		}


		// The version file is copied after all libraries, so the internal version catches up with
		// the external one only once the whole loop has finished.
		String extFilePath = DataDirectoryHelper.VR
				.getVRLibExtResDir(activity) + "/version";
		String innerFilePath = DataDirectoryHelper.VR
				.getVRLibInnerDir(activity) + "/version";
		FileUtility.Copy(innerFilePath, extFilePath);
		
		bSetup = bCpResult;
		return bSetup;
	}

	/**
	 * 檢查指定字串，是否包含注音符號
	 * @param data 指定的字串
	 * @return true:是; false:否
	 */
	public static boolean IsItemContainsZhuyin(String data) {
		
		Boolean foundMatch = false;
	    try {	    	
	    	// Matches the Bopomofo letters U+3105 to U+3129 and the four tone marks U+02C7,
	    	// U+02CB, U+02D9 and U+02CA.
	    	String strPattern = "[\u3105-\u3129\u02c7\u02cb\u02d9\u02ca]+";
	    	Pattern Regex = Pattern.compile(strPattern,
	                            Pattern.UNICODE_CASE);
	    	Matcher RegexMatcher = Regex.matcher(data);
	    	// find succeeds on a single such character anywhere in the string, so "ㄅa" returns
	    	// true.
	    	foundMatch = RegexMatcher.find();
	    } catch (PatternSyntaxException ex) {
	        ex.printStackTrace();
	    }
	    return foundMatch;
		
	}
	
	/**
	 * 檢查名稱是否只包含中文字、數字、英文字母、空白、"-"、"."、"("、")"
	 * @param ITEM_NAME
	 * @return true:名稱正確; false:名稱為null或包含其他字元
	 */
	public static boolean checkContantNameCorrect(String ITEM_NAME )
	{
		// A null name is rejected, while an empty string passes because the loop never runs.
		if ( ITEM_NAME == null ){
			return false;
		}
		
		int len = ITEM_NAME.length();
		
		for (int i = 0; i < len; i++) {

			// Each character must fall in one allowed class; 19968 to 40891 is U+4E00 to U+9FBB.
			// Full-width letters, digits and brackets fall outside every class, so for example
			// "Road 5(A)" passes but "A_B" fails at the underscore.
			char item = ITEM_NAME.charAt(i);
			// 中文字
			if (item >= 19968 && item <= 40891) {
				continue;
			// 數字
			} else if (item >= '0' && item <= '9') {
				continue;
			// 英文
			} else if (item >= 'A' && item <= 'Z') {
				continue;
			} else if (item >= 'a' && item <= 'z') {
				continue;
			//空白或"-" 或連結符號.
			} else if (item == ' ' ||item == '-' || item == '.') {
				continue;
			// ( )
			} else if (item == '(' ||item == ')') {
				continue;
			} else {
				return false;
			}
		}

		return true;

	}  
	
	/**
	 * 剩餘空間最小需求，unit : MB
	 * @return true:剩餘空間足夠
	 */
	public static boolean CheckAvailSpaceEnough() {
		boolean bAvailSpaceEnough = false;
		
		int avilSpace = FileUtility.GetRootAvailSpace();
		// Exactly VR_LIB_NEED_FILE_SIZE (5) counts as enough, since the test is greater than or
		// equal.
		if ( avilSpace >= VR_LIB_NEED_FILE_SIZE){
			bAvailSpaceEnough = true;
		}
		
		return bAvailSpaceEnough;
	}

}
