/*
 * Static helpers for the navigation engine process. initEngine checks that map data exists, then
 * sets resolution, pixel density, database and user-data paths and TTS before UI_InitializeAll. It
 * applies auto-zoom, route-position resets and the callback class only when initialization returns
 * ENGINE_INIT_SUCCESS. The other helpers re-apply stored avoidances, label callback codes for
 * logs, promote a Service to the foreground and end the process.
 */
package com.tortafen.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.util.Log;

import com.tortafen.R;
import com.tortafen.navi.NaviEngine;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.NotificationHelper;
import com.tortafen.utility.download.MapDatabaseHelper;

import kr.co.citus.engine.citus_api;
import kr.co.citus.engine.citus_listener;
import kr.co.citus.engine.struct.BOUND_BOX;

public class EngineHelper {
	private static final String TAG = "EngineHelper";
	
	public static final int ENGINE_INIT_SUCCESS = 0;
	public static final int ENGINE_DB_NOT_EXIST = -3;
	
	public static final int PROVIDER_NOT_FROM_GPS = 0;
	public static final int PROVIDER_FROM_GPS = 1;
	public static final int DEAFULT_IS_ACTIVE_VALUE = 10;
	
	static void logPidThreadId(String nameOfFunction){
		
		Log.i(TAG,	"Remote_"+ nameOfFunction + 
					",pid:" + android.os.Process.myPid() + 
					",Threadid:" +  Thread.currentThread().getId());
	}
	
	/**
	 * Returns ENGINE_DB_NOT_EXIST without calling the engine when map data is missing; otherwise
	 * it returns whatever code UI_InitializeAll produced.
	 */
	static int initEngine(Context context, citus_listener cl, int SizeType,
			float density, int bar_h, int capt_h)
	{
		boolean workable = MapDatabaseHelper.isMapDataExist(context);
		int result = ENGINE_DB_NOT_EXIST;
		
		if (workable)
		{		
			// These settings are applied before UI_InitializeAll, so the engine starts with them
			// in place.
			citus_api.SYS_SetResolution(SizeType);			
			citus_api.MV3D_SetPixelPerCentimeter(density);
			String dbPath = DataDirectoryHelper.getEngineDBPath(context);
			String savePath = DataDirectoryHelper.getUserDataFolderPath(context);			
			citus_api.setEnginePath(dbPath, savePath);
			
			EngineTtsHelper.init(context);
			
			// Any nonzero code from the engine is passed back unchanged and skips the
			// post-initialization setup.
			result = citus_api.UI_InitializeAll(context, cl, bar_h, capt_h);
			boolean success = result == ENGINE_INIT_SUCCESS;
			
			if (success)
			{
				String callbackClass = NaviEngine.getEngineCallbackClassName();
				
				logPidThreadId("initEngine");
				
				citus_api.SYS_SetAutoZoom(0);
				// reset routing positions 2, 1 and 0
				citus_api.SYS_ResetRPPos(2, true);
				citus_api.SYS_ResetRPPos(1, true);
				citus_api.SYS_ResetRPPos(0, true);
				citus_api.SetCallbackClass(callbackClass);
			}
		}

		return result;
	}
	
	/**
	 * Re-registers every avoidance held in citus_api's static lists, in list order: road ids
	 * first, then node positions, then areas given as bounding boxes.
	 */
	static void addAvoidWhileCallback()
	{
		for (int i = 0; i < citus_api.mAvoid_Road_Id.size(); i++)
			citus_api.RP_AddAvoidanceWithRoadId(citus_api.mAvoid_Road_Id.get(i));
		for (int i = 0; i < citus_api.mAvoid_Position.size(); i++)
			citus_api.RP_AddAvoidanceWithNodePosition(
					citus_api.mAvoid_Position.get(i).x, 
					citus_api.mAvoid_Position.get(i).y);
		for (int i = 0; i < citus_api.mAvoid_Area.size(); i++) 
		{
			BOUND_BOX mbb = citus_api.mAvoid_Area.get(i);
			citus_api.RP_AddAvoidanceWithArea( mbb.xmin, mbb.ymin, mbb.xmax, mbb.ymax);
		}
	}
	
	static void killMyself() {
		
		// Kills the calling process itself, so code placed after this call does not normally run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Codes 1 to 9 map to labels for logging; any other code returns an empty string.
	 */
	static String getCallbackDebugString(int ENGINE_CALLBACK_STATUS_CODE)
	{
		String text = "";
		
		switch (ENGINE_CALLBACK_STATUS_CODE)
		{
			case 1 :
				text = "CallbackFunction:" + "ENGINE_CALLBACK_ROUTE_DELETE";
				break;
			case 2 :
				text = "CallbackFunction:" + "ENGINE_CALLBACK_ROUTE_START";
				break;		
			case 3 :
				text = "CallbackFunction:" + "ENGINE_CALLBACK_ROUTE_END";
				break;		
			case 4 :
				text = "CallbackFunction:" + "ENGINE_CALLBACK_RE_ROUTE_START";
				break;		
			case 5 :
				text = "CallbackFunction:" + "ENGINE_CALLBACK_RE_ROUTE_DONE";
				break;		
			case 6 :
				text = "CallbackFunction:" + "ENGINE_CALLBACK_SIMULATION_START";
				break;		
			case 7 :
				text = "CallbackFunction:" + "ENGINE_CALLBACK_SIMULATION_END";
				break;		
			case 8 :
				text = "ENGINE_CALLBACK_TOUCH_DOWN_END";
				break;		
			case 9 :
				text = "CallbackFunction:" + "ENGINE_CALLBACK_TOUCH_DOWN_VIA";
				break;		
		}
			
		return text;
	}
	
	static void showNotificationForUpgradeAppPriority(Service _service){
		Notification notifycation =
				NotificationHelper.getForgroundNotification
				(_service.getApplicationContext(), R.string.app_name, R.string.notifycation_click_to_resume);
		// startForeground with the fixed FOREGROUND_ID raises the service's process priority and
		// shows the resume notification.
		_service.startForeground(NotificationHelper.FOREGROUND_ID, notifycation);
	}
	
}
