/*
 * A started service that refreshes a stored expiry value from a web service. When it starts, it
 * reads a device ID and checks for an active network. With a network, it runs a background request
 * and stops itself when the request finishes; without one, it stops at once. A reply is saved only
 * when the request result is 1 and an expiry value is already stored.
 */
package com.tortafen.receiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.licensing.util.Base64;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;

/*
 *  自動進行HamiPremiumExpire到期資料更新機制
 */
public class HamiPremiumExpire extends Service{

	/**
	 * -1 means no result yet; onCreate resets it, the worker thread writes it and onPostExecute
	 * reads it on the main thread.
	 */
	private byte mWsResult = -1;
	private boolean bInternet = false;
	public final String TAG = "HamiPremiumExpire";
	
	
	@Override
	public IBinder onBind(Intent arg) {
		
		return null;
		
	}
	

	@Override
	public void onCreate(){
		super.onCreate();
		mWsResult = -1;
		Log.d(TAG, "HamiPremiumExpire onCreate");
	}
	
    @Override  
    public void onStart(Intent intent, int startId) { 
    	//取得IMEI
		SharedPreferences regPref = this.getSharedPreferences("RegistrationData",Context.MODE_PRIVATE);
		// Java evaluates the default argument first, so GetHardwareId runs on every start even
		// when a stored strIMEI exists.
		strIMEI = regPref.getString("strIMEI", AuthManager.GetHardwareId(getApplicationContext()));
    	
		//判斷網路是否有連線
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo info = connectivity.getActiveNetworkInfo();  
        if (info != null && info.isAvailable()) {  
        		bInternet = true;
        		//連線並向後端下載
        		new QueryExpireTask().execute("getHAMIexpiredate");
                	
        } else {
                bInternet = false;
                // With no active network, no request is made and the service ends here.
                stopSelf();
        }

    }  
	
    @Override  
    public void onDestroy() {  
         super.onDestroy();  
         Log.d(TAG, "onDestroy");  
    }  
	
	private class QueryExpireTask extends AsyncTask<String, Long, Long> {
		
		final long WEBCONNECT_FAIL = 1;
		final long WEBCONNECT_SUCCESS = 2;
		final GeoBotWSClient client;
		final WebServiceCommand cmd;
		
		private QueryExpireTask() {
			super();
			client = new GeoBotWSClient();
			// A new client and command are built for each task run.
			cmd = new WebServiceCommand(82);
		}
	
		@Override
		protected Long doInBackground(String... params) {
			try {
				cmd.setCehckServiceAnroidID(strIMEI);
				client.setCommand(cmd);
				// If syncStart throws, mWsResult keeps its earlier value, -1 after onCreate, so
				// the task reports failure.
				mWsResult = client.syncStart();
			} catch (Exception e) {
				Log.e(TAG, e .toString());

			}
			// onPostExecute ignores this value and checks mWsResult directly; for example, a
			// result of 0 returns success here but saves nothing.
			return	(mWsResult >= 0) ? WEBCONNECT_SUCCESS : WEBCONNECT_FAIL;
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			if(mWsResult == 1){
				if (DebugHelper.DEBUG) Log.e(TAG, "data:"+ cmd.getRespString());
				resetExpireDate(cmd.getRespString());
		       		
		    }else
		    	if (DebugHelper.DEBUG) Log.e(TAG, "CHECK_SERVICE_ANDOIRD Result is fail!");
		       		
			if (DebugHelper.DEBUG) Log.d(TAG, "Stop QueryExpireTask");
				
			// Runs on every outcome, so the service always stops after one attempt.
			stopSelf();
			
		}
	}
	
	public void resetExpireDate(String resp){

		if(resp == null){
			if (DebugHelper.DEBUG) Log.e(TAG, "CHECK_SERVICE_ANDOIRD response is NULL!");
		}else{
			// Only an existing non-null stored value is replaced, so nothing is written when no
			// value has been stored yet.
			String expireDate = SettingsManager.GetHamiPremExpire();
			if(expireDate != null){
        		
				// The stored form is the Base64 of the response's default-charset bytes followed
				// by a fixed suffix.
				String mData = Base64.encode(resp.getBytes());
				String encode = mData.toString() + "jonahP";
        		
				SettingsManager.SetHamiPremExpire(encode);
				Log.d(TAG, "Update Expire Date!");
			}
		}
	}
	
	/**
	 * Set in onStart before the task starts and read on the worker thread.
	 */
	String strIMEI = "";
 
	    
}
