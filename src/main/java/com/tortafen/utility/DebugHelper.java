/*
 * Holds switches for developer, registration and test behaviour, and logging helpers that print
 * only when developer mode is on. The flags are private statics read through check methods.
 * Several checks also require bDeveloperMode, which setDebugModeEnabled turns on at run time.
 */
package com.tortafen.utility;

import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;

public class DebugHelper {
	
	private static boolean bDeveloperMode = false;
	private static boolean bHasRegisterMode = false;// 是否為註冊版本
	private static boolean bHamiProDeveloperMode = false;
	
	private static boolean bDontTurnOffEmulatorModeWhenPause = false;
	private static boolean bSet30DaysTrailFail = false;
	public static boolean bNureDebugOpen = false; //true:開啟NURE Debug mode

	private static boolean bFakeDownloadDB = false; // 假下載 TRUE：提早觀看已更新
	
	private static boolean bFakePNDDevice = false; // 假裝使用PND裝置
	
	private static boolean bAutoInputRegisterNumber = true; // 自動註冊

	private static boolean bNoRuleDownloadOpen = false;
	
	/**
	 * Set once when the class loads, while bDeveloperMode is still false, so it stays false;
	 * checkOpen() reflects setDebugModeEnabled instead.
	 */
	public static final boolean DEBUG = checkOpen();

	public static final boolean IS_AUTH_PASS_TRUE_FOR_TEST = false;
	public static final boolean IS_USING_IMEI_CHECKER = false;
	public static final boolean IS_PASS_N5_VOICE_PURCHASED = false;
	public static final boolean IS_SHOW_TRIAL_VERSION = false;
	public static final boolean IS_FAKE_TMC_SPEED_ADDED_IN_EACH_UPDATE = false;

	private static boolean bLoadContactPhoto = true;
	private static boolean bRemoveBikeMode = false;
	private static boolean bShowVrResultToast = false;

	/** The app's log tag, as NaviKingUtils.TAG. */
	private static final String STACK_TAG = "NaviKing";

	public static int CHANGE_H = 540;
	public static int CHANGE_W = 960;
	public static int CHANGE_TYPE = 4;
	
	public static class VR {
		static final boolean bOpeRejectionLevelMode = false;
		static boolean bRefundVRMode = false;
		
		public static boolean checkRejectionLevelOpen() {
			return bOpeRejectionLevelMode;
		}
		
		/**
		 * Needs setRefundEnabled to have been called and /sdcard/refund.txt to exist; the file is
		 * checked again on every call.
		 */
		public static boolean checkRefundVROpen() {
			boolean isOpen = false ;
			if (bRefundVRMode) {
				String path = "/sdcard/refund.txt" ;
				File f = new File(path);
	
				isOpen = f.exists() ;
			}
			
			return isOpen ;
		}
		
		public static void setRefundEnabled() {
			bRefundVRMode = true ;
		}
		
	}
	
	/**
	 * True only when all seven listed flags are on at once.
	 */
	public static boolean checkAll() {
		return bDeveloperMode && bHasRegisterMode && bHamiProDeveloperMode && bDontTurnOffEmulatorModeWhenPause && bSet30DaysTrailFail && bFakeDownloadDB && bFakePNDDevice;
	}

	public static boolean checkOpen() {
		return bDeveloperMode;
	}

	public static boolean changeSize()
	{
		return false;
	}

	
	public static boolean checkHamiOpen() {
		return bHamiProDeveloperMode;
	}

	public static boolean checkAutoInput() {
		return bAutoInputRegisterNumber;
	}

	public static boolean checkNoRuleDownloadOpen() {
		// This check and the fake download and fake PND checks also require developer mode, so
		// setting their own flag alone has no effect.
		return bNoRuleDownloadOpen && bDeveloperMode;
	}

	public static boolean checkRegisterOpen() {
		return bHasRegisterMode;
	}

	public static boolean checkFakeDownload() {
		return bFakeDownloadDB && bDeveloperMode;
	}

	public static boolean checkFakePNDDevice() {
		return bFakePNDDevice && bDeveloperMode;
	}

	public static void setDebugModeEnabled() {
		bDeveloperMode = true;
	}
	
	public static boolean Set30DaysTrailFail() {
		return bSet30DaysTrailFail ;
	}

	public static void setRegisterModeEnabled() {
		bHasRegisterMode = true;
	}

	public static void debugLog(String tag, String msg) {
		debugLog(checkOpen(), tag, msg);
	}

	/**
	 * Lets callers pass their own switch; the two-argument form above passes checkOpen().
	 */
	public static void debugLog(boolean bDebug, String tag, String msg) {
		if (bDebug) {
			Log.d(tag, msg);
		}
	}

	public static boolean isLoadContactPhoto() {
		return bLoadContactPhoto;
	}

	public static boolean isNeedRemoveBikeMode(Context ctx) {
		return bRemoveBikeMode;
	}

	public static boolean showVrResultToast(Context ctx) {
		return bShowVrResultToast;
	}

	/** In developer mode, StrictMode logs disk and network access on the main thread. */
	public static void startStrictMode() {
		// Sets the policy only for the calling thread, and only once developer mode is on.
		if (checkOpen()) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
		}
	}

	public static boolean checkTurnOffSimulator() {
		return bDontTurnOffEmulatorModeWhenPause;
	}

	/**
	 * Debug用方法:用Log印出當前位置的Call Stack
	 * 
	 * @param currentClassName 你可能會想要只印出你感興趣的某個Package的內容，為了避免Call Stack的過度輸出，就取一個你的className，這函數會幫你過濾你不想要的Package，只留下你的類別向上的Log
	 */
	public static void ShowStack(String currentClassName, String fName) {

		// currentClassName = 你的目標類別
		// fName = 前綴字,要給真的話任意打即可

		StackTraceElement[] stElements = Thread.currentThread().getStackTrace();

		// Printing starts at the first frame of currentClassName and then covers at most four
		// frames, that one included, moving out toward its callers whatever their class.
		boolean bShowLog = false;
		int idx = 0;
		Log.i(STACK_TAG, fName + ",==============================");
		for (StackTraceElement st : stElements) {
			if (currentClassName.equals(st.getClassName())) {
				bShowLog = true;
			}

			if (bShowLog && idx < 4) {
				idx++;
				String s = "";

				if (st.isNativeMethod()) {
					s = "[Native]";
				}
				// Each line reads fName, an optional [Native] mark, then Class.method:line.
				Log.i(STACK_TAG, fName + "," + s + st.getClassName() + "." + st.getMethodName() + ":" + st.getLineNumber());
			}
		}

		Log.i(STACK_TAG, fName + ",==============================");
	}

}
