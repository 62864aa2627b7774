/*
 * Receives Google Cloud Messaging broadcasts and turns regular message payloads into a launcher
 * notification plus server-side push logs. onReceive classifies the intent with getMessageType,
 * and only a regular message reaches sendNotification; send errors, deletions and unknown types
 * are just logged. sendNotification parses the extras into PushData and requires a non-empty alert
 * body. For pushtype 1 it shows a notification through NotificationApi, and it sends a receive log
 * whenever LK push data is present. The three log and notify helpers each read the member id and
 * the last known location, and fall back to 0,0 coordinates when no location is available.
 */
package com.tortafen.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.api.ad.GcmManager;
import com.tortafen.api.ad.NotificationApi;
import com.tortafen.api.model.PushData;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.navi.NaviEngine;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.MyLocationManager;

public class GcmBroadcastReceiver extends BroadcastReceiver{

	final static String TAG = "GcmBroadcastReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);
		if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
			DebugHelper.debugLog(TAG, "MESSAGE_TYPE_SEND_ERROR:"+intent.getExtras().toString());
		} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
			DebugHelper.debugLog(TAG, "MESSAGE_TYPE_DELETED:"+intent.getExtras().toString());
		} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
			DebugHelper.debugLog(TAG, "GoTo SendNotification");
			//Send Notification.
			sendNotification(context, intent.getExtras());
		}else{
			DebugHelper.debugLog(TAG, "Send Error MessageType:"+messageType);
		}
		// Set after every branch, so the broadcast result is OK even for send errors, deletions
		// and unknown types.
		setResultCode(Activity.RESULT_OK);
	}
	
	public static void sendNotification(Context context,Bundle extras){
		
		if(context != null && extras != null){
			
			PushData pushData = PushData.parsingData(extras);
			if(pushData != null && pushData.getAlertData() !=null 
					&& UtilityApi.checkStringNotEmpty(pushData.getAlertData().body)){
				
				// A missing or empty title falls back to the app name. The body was already
				// required to be non-empty, so a push with an empty body produces no notification
				// and no receive log.
				if(!UtilityApi.checkStringNotEmpty(pushData.getAlertData().title))pushData.getAlertData().title = context.getString(R.string.app_name);
				
				if(pushData.getLKPushData()!=null){
					DebugHelper.debugLog(TAG, "pushData.getLKPushData().pushtype:"+pushData.getLKPushData().pushtype);
					// Only pushtype 1 shows a notification; other types with LK push data still
					// reach the receive log below.
					if(pushData.getLKPushData().pushtype== 1){
						
						sendNotificationAndClickLog(context, pushData);
						
					}else{
						DebugHelper.debugLog(TAG, "Undefined Pushtype:"+pushData.getLKPushData().pushtype);
					}
				}else{
					DebugHelper.debugLog(TAG, "pushData.getLKPushData() != null.");
				}
				
				// the receive log needs the push id
				if(pushData.getLKPushData()!=null){
					sendPushReceiveLog(context, pushData);
				}
			}
		}
	}

	/**
	 * Reports a click on the given push with the member id and last known position; pushData must
	 * carry LK push data, since its pushid is read without a null check.
	 */
	public static void sendPushClickLog(Context _context, PushData _pushData) {
		double lat = 0d;
		double lon = 0d;
		String memId = MemberHelper.getMemberId(_context);
		Location loc = MyLocationManager.getLastKnowLocation(_context);
		if(loc != null){
			try {
				lat = loc.getLatitude();
				lon = loc.getLongitude();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		GcmManager.sendPushClickLogTask(_context, _pushData.getLKPushData().pushid, lat, lon, memId);
	}
	
	public static void sendNotificationAndClickLog(Context context,PushData pushData){
		double lat = 0d;
		double lon = 0d;
		String memId = MemberHelper.getMemberId(context);
		Location loc = MyLocationManager.getLastKnowLocation(context);
		if(loc != null){
			try {
				lat = loc.getLatitude();
				lon = loc.getLongitude();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		
		DebugHelper.debugLog(TAG, "sendNotificationAndClickLog");
		// The intent looks like a launcher start of NaviKing, so tapping the notification opens
		// the app the way its icon would.
		Intent notificationIntent = new Intent(context, NaviKing.class);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// The reset-task and new-task flags are added only when NaviEngine reports its UI
		// initialised; otherwise the bare launcher intent is passed on.
		if (NaviEngine.isCitusUIInitOK()) {
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		NotificationApi.send(context, notificationIntent,pushData.getLKPushData().pushid,lat,lon,memId,R.drawable.notification_icon,
				pushData.getAlertData().title,pushData.getAlertData().body);
	}

	public static void sendPushReceiveLog(Context _context, PushData _pushData) {
		double lat = 0d;
		double lon = 0d;
		String memId = MemberHelper.getMemberId(_context);
		Location loc = MyLocationManager.getLastKnowLocation(_context);
		if(loc != null){
			try {
				lat = loc.getLatitude();
				lon = loc.getLongitude();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		GcmManager.sendPushReceiveLogTask(_context, _pushData.getLKPushData().pushid, lat, lon, memId);
	}
	
}
