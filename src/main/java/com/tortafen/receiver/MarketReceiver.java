/*
 * On a broadcast with the action com.NKDownloader, this receiver starts the NaviKing activity with
 * the action MARKET_ACCESS. Other actions are only logged.
 */
package com.tortafen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tortafen.NaviKing;

public class MarketReceiver extends BroadcastReceiver {

	public static final String MARKET_PREFERENCE_TAG = "ANDROID_MARKET";
	public static final String ACTION_CALLER = "ANDROID_MARKET";


	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("Market", "Success");
		if(intent.getAction().equals("com.NKDownloader")){
		
			try {
				context.getSharedPreferences("NaviKing", Context.MODE_PRIVATE);
			
				Intent intentNaviKing = new Intent();
				intentNaviKing.setAction("MARKET_ACCESS");
				intentNaviKing.setClass(context, NaviKing.class);
				// A receiver's context is not an activity, so the new-task flag is needed to start
				// an activity from it.
				intentNaviKing.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentNaviKing);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	};
}
