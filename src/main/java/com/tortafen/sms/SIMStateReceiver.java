/*
 * Sends the phone-information SMS through SMSSender once the SIM is ready and SMSSender.isCHTUser
 * holds, reacting to boot completion and to SIM state changes. A persisted flag,
 * hasSendDataSMSAfterBoot, links the two broadcasts: boot always rewrites it, and a later SIM
 * change sends only while it is still false, then sets it to true.
 */
package com.tortafen.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

public class SIMStateReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Read only for the log line below; the send decision uses SMSSender.isSimReady instead.
		int simState = telMgr.getSimState();  // SIM_STATE_UNKNOWN = 0;SIM_STATE_READY = 5
		boolean isSimReady = SMSSender.isSimReady(context);
		boolean isCHTUser = SMSSender.isCHTUser(context);
		
		SharedPreferences pref = context.getSharedPreferences("SIMStateReceiverPref", Context.MODE_PRIVATE);
		
		Log.i("NaviKing","SIMStateReceiver, onReceive(), SIM state = "+simState);
		
		String action = intent.getAction();
		// Boot writes the flag in both branches, so a value left from the previous power cycle
		// never carries over into this one.
		if(action.equals("android.intent.action.BOOT_COMPLETED"))
		{
			Log.i("NaviKing","SIMStateReceiver, ACTION_BOOT_COMPLETED");
			if(isSimReady && isCHTUser)
			{
				SMSSender sender = new SMSSender(context);
				sender.sendPhoneInfo();
				pref.edit().putBoolean("hasSendDataSMSAfterBoot", true).commit();
				Log.i("NaviKing","SIMStateReceiver, send phone information");
			}
			else
			{
				pref.edit().putBoolean("hasSendDataSMSAfterBoot", false).commit();
			}			
		}
		else if(action.equals("android.intent.action.SIM_STATE_CHANGED"))
		{
			Log.i("NaviKing","SIMStateReceiver, SIM_STATE_CHANGED_ACTION");
			// Defaults to false when nothing has been stored yet, so a SIM change can still
			// trigger the send.
			boolean hasSendDataSMSAfterBoot = pref.getBoolean("hasSendDataSMSAfterBoot", false);
			Log.i("NaviKing","SIMStateReceiver, hasSendDataSMSAfterBoot = "+hasSendDataSMSAfterBoot);
			if(!hasSendDataSMSAfterBoot)
			{
				if(isSimReady && isCHTUser)
				{
					SMSSender sender = new SMSSender(context);
					sender.sendPhoneInfo();
					pref.edit().putBoolean("hasSendDataSMSAfterBoot", true).commit();
					Log.i("NaviKing","SIMStateReceiver, send phone information");
				}
				else
				{
					pref.edit().putBoolean("hasSendDataSMSAfterBoot", false).commit();

				}			
			}
		}
	}
}
