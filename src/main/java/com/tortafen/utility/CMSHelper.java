/*
 * Fetches road CMS information from the web service, either synchronously or through the
 * internet-connecting screen. getCMSWebData makes a blocking request and returns the response
 * array, or null. loadCMSListEvent splits the same request into three runnables: a work step, a
 * completion step and a cancel step. The static mWsResult carries the request status from the work
 * step to the completion step. getUpdateTime and setUpdateTime read and store the last CMS update
 * time through SettingsManager.
 */
package com.tortafen.utility;

import android.text.format.Time;
import android.util.Log;

import com.tortafen.R;
import com.tortafen.model.navi.CMS_GetRoadInfo;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.navi.UICMSList;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;

import org.json.JSONArray;

public class CMSHelper {
	
	public static final boolean USE_ACCDIENT_FUNCTION = false;
	
	static final String NOTE_UDT = "2010-11-11";
	static final String ACC_UDT = "2019-11-11";
	/**
	 * Written by the Exec runnable in loadCMSListEvent and read by postExec, so postExec must run
	 * after Exec for the status to be current.
	 */
	public static int mWsResult = 0;
	
	public static JSONArray getCMSWebData(CMS_GetRoadInfo uploadRoadInfo)
	{	        
		// A null request is replaced by one with an empty road-id array and the two fixed default
		// update strings.
		if( uploadRoadInfo == null )
		{
			uploadRoadInfo = new CMS_GetRoadInfo(new int[]{},NOTE_UDT,ACC_UDT);
		}
				
		WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_ROAD_CMS_INFO);
		GeoBotWSClient client = new GeoBotWSClient();
		
		cmd.setCMSRoadData(uploadRoadInfo);
		
		client.setCommand(cmd);
		
		JSONArray jsonArray = null;
		
		// syncStart blocks until the call finishes; any status other than 1 leaves the result
		// null.
		if (client.syncStart() == 1) {
			
			jsonArray = cmd.getRespJsonArray();				
		}
		
		return jsonArray;
	}
	
	public static String getUpdateTime()
	{
		long tempTime = SettingsManager.getCMSUpdateLastTime();

		String updateTime = CMSHelper.ACC_UDT;
		
		// A stored value of 0 means no time has been saved, so the fixed default string is
		// returned.
		if( tempTime != 0)
		{
			Time time = new Time();
			time.set(tempTime);
			
			// Time.month is zero-based
			updateTime = time.year + "-" + (time.month + 1) + "-" + time.monthDay;
		}
		
		Log.i("Day","UpdateTime:" + updateTime);
				
		return updateTime;
	}
	
	public static void setUpdateTime(long currentTime)
	{
		SettingsManager.setCMSUpdateLastTime(currentTime);
	}
	
	public static void loadCMSListEvent()
	{
		final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
		
		final WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_ROAD_CMS_INFO);
		final GeoBotWSClient client = new GeoBotWSClient();
		
		final UICMSList mCtrl = (UICMSList) SceneManager.getController(R.layout.navi_cms_list);
		
		Runnable Exec = new Runnable(){

			@Override
			public void run() {
				// The road info is built inside the work step, so it reflects the list's state
				// when the request actually runs.
				cmd.setCMSRoadData(mCtrl.prepareRoadInfo());
				client.setCommand(cmd);

				mWsResult = client.syncStart();
			}
			
		};
		
		Runnable postExec = new Runnable(){
			
			@Override
			public void run() {
				if (mWsResult == 1) {
					// The list is updated from the response before its view is shown.
					mCtrl.updateCMSListFromPathManager(cmd.getRespJsonArray());
					SceneManager.setUIView(R.layout.navi_cms_list);
				} else {
					
					// show WebService error message.
					webConn.showConnFailedMsg();
				}
			}			
		};
		
		Runnable cancel = new Runnable(){

			@Override
			public void run() {
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);			
			}			
		};
		
		webConn.setRunnables(Exec, postExec, cancel);        
        webConn.start();        
	}
}
