/*
 * Runs a background web-service check for a device ID and, on success, stores the response as the
 * new premium expire value. doInBackground picks the command type from the auth version, runs the
 * request synchronously and returns the response string. onPostExecute then receives it on the UI
 * thread and passes it to resetExpireDate.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.android.vending.licensing.util.Base64;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;

public class OneYearExpireChecker extends AsyncTask<String, Long, String> {

	public final String TAG = "OneYearExpireChecker";
	
	Activity mActivity = null;
	int mAuthVer;
	
	public OneYearExpireChecker(Activity activity, int authVer) {
		mActivity = activity;
		mAuthVer = authVer;
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		String IMEI = params[0];
		
		// 82 is the default, so any auth version other than 13 uses 82; only version 13 switches
		// to 83.
		int commandType = 82;
		switch(mAuthVer){
		case 2:
			commandType = 82;
			break;
		case 13:
			commandType = 83;
			break;
		default:
			break;
		}

		GeoBotWSClient client = new GeoBotWSClient();
		WebServiceCommand cmd = new WebServiceCommand(commandType);

		// Stays -1 when the request throws, so a failed call gives a null result instead of a
		// response.
		int mWsResult = -1;
		try {
			cmd.setCehckServiceAnroidID(IMEI);

			client.setCommand(cmd);
			mWsResult = client.syncStart();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		String result = null;
		if (mWsResult >= 0) {
			result = cmd.getRespString();
		}

		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			if (DebugHelper.DEBUG)
				Log.e(TAG, "data:" + result);
			resetExpireDate(result);
		} else {
			if (DebugHelper.DEBUG)
				Log.e(TAG, "CHECK_SERVICE_ANDOIRD Result is fail!");
		}
	}
	
	
	/**
	 *  Stores the Base64-encoded service response as the new expire date,
	 *  but only if an expire date has already been stored.
	 */
	public void resetExpireDate(String resp)
	{
	    if(resp == null) {
	    	if(DebugHelper.DEBUG)
	    		Log.e(TAG, "CHECK_SERVICE_ANDOIRD response is NULL!");
	        return;
	    }
	    else
	    {
	        // The stored value is only replaced, never created: with no existing expire date the
	        // response is dropped.
	        String expireDate = SettingsManager.GetHamiPremExpire();
	        if(expireDate != null) {
	            String mData = Base64.encode(resp.getBytes());
	            String encode = mData.toString() + "DES_KEY_PLACEHOLDER";
	            SettingsManager.SetHamiPremExpire(encode);
	            Log.d(TAG, "Update Expire Date!");
	        } else
	            return;            
	    }
	}
}
