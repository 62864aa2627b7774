/*
 * Stores the GPS-log preference through SettingsManager and starts or stops the engine's GPS
 * logging, which writes under the "log/" subfolder of the user data folder.
 */
package com.tortafen.utility.navi;

import android.content.Context;

import com.tortafen.navi.jni.CitusApi;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.SettingsManager;

public class RecordGpsLogManager {
	
	public static String TAG = "RecordGpsLogManager";
	public static String LOG_FOLDER_NAME = "log/";
	
	/**
	 * Only persists the choice; recording begins through startRecored.
	 */
	public static void setRecoredGpsLogVaule(Context ctx, boolean isRecord){
		SettingsManager.setRecoredGpsLog(ctx, isRecord);
	}
	
	public static boolean getRecoredGpsLogVaule(Context ctx){
		return SettingsManager.getRecoredGpsLog(ctx);
	}

	public static void startRecored(Context ctx){
		String folderPath = DataDirectoryHelper.getUserDataFolderPath(ctx) + LOG_FOLDER_NAME;
		CitusApi.RecoredGpsLog.start(folderPath);
	}

	public static void endRecored(Context ctx){
		CitusApi.RecoredGpsLog.end();
	}
}
