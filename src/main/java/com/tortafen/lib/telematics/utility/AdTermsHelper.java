/*
 * Runs the ad-terms web calls (check by user, check by device IMSI, and agree), each in its own
 * AsyncTask. Requests are built and sent through WebAgent.AdTerms in doInBackground. onPostExecute
 * then maps the result to onSuccess or onFail on the main thread. Each call gets a new cached
 * thread pool as its executor, so calls do not queue behind one another.
 */
package com.tortafen.lib.telematics.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.tortafen.lib.telematics.model.adterms.AdTermsCheck;
import com.tortafen.lib.telematics.model.adterms.AdTermsCheckByUserid;
import com.tortafen.lib.telematics.model.web.reponse.adterms.AdTermsAgreeResult;
import com.tortafen.lib.telematics.model.web.reponse.adterms.AdTermsCheckByUseridResult;
import com.tortafen.lib.telematics.model.web.reponse.adterms.AdTermsCheckResult;
import com.tortafen.lib.telematics.model.web.request.adterms.AdTermsAgreeRequest;
import com.tortafen.lib.telematics.model.web.request.adterms.AdTermsCheckByUseridRequest;
import com.tortafen.lib.telematics.model.web.request.adterms.AdTermsCheckRequest;
import com.tortafen.lib.telematics.web.WebAgent;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class AdTermsHelper {
	
	private static final String TAG = AdTermsHelper.class.getSimpleName();
	
	/**
	 * Log-type codes sent with requests; the IMSI check always sends CAR_LOG_TYPE. These are
	 * public non-final statics, so reassigning one changes every later request.
	 */
	public static int CAR_LOG_TYPE = 9;
	public static int MOBILE_LOG_TYPE = 10;
	
	public static void checkByUserId(Context context, String passCode, WebTaskCallbackCheckByUserid webTaskCallback) {
		AdTermsCheckByUseridTask(context, passCode, webTaskCallback);		
	}
	
	/**
	 * Reads the device IMSI first and passes it to the task without checking whether it is empty.
	 */
	public static void check(Context context, String passCode, WebTaskCallbackCheck webTaskCallback) {
				
		String imsi = NaviKingApiHelper.getIMSI(context);
		
		AdTermsCheckTask(context, passCode, imsi, webTaskCallback);
	}
	
	public static void AdTermsCheckByUseridTask(final Context context, final String passCode, final WebTaskCallbackCheckByUserid webTaskCallback) {
		
		new AsyncTask<Object, Object, AdTermsCheckByUseridResult>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();				
				// Fires on the main thread before the request starts, so the caller can show
				// progress. The other two tasks here send no such notice.
				webTaskCallback.onPreExecute();
			}
			
			@Override
			protected AdTermsCheckByUseridResult doInBackground(Object... params) {
				
				AdTermsCheckByUseridRequest adTermsCheckByUseridRequest = new AdTermsCheckByUseridRequest(passCode);
				return WebAgent.AdTerms.checkByUserid(context, adTermsCheckByUseridRequest);
			}
			
			@Override
			protected void onPostExecute(AdTermsCheckByUseridResult result) {
				super.onPostExecute(result);
				
				// A null result and an unsuccessful result both go to onFail, so the caller cannot
				// tell a failed transport from a server refusal.
				if (result != null && result.isSuccess())
					webTaskCallback.onSuccess(result.getAdTermsCheckByUseridList());
				else
					webTaskCallback.onFail();
			}			
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	/**
	 * Makes no onPreExecute callback, and WebTaskCallbackCheck declares none.
	 */
	public static void AdTermsCheckTask(final Context context, final String passCode, final String imsi, final WebTaskCallbackCheck webTaskCallback) {
		
		new AsyncTask<Object, Object, AdTermsCheckResult>() {
			
			@Override
			protected AdTermsCheckResult doInBackground(Object... params) {
				
				AdTermsCheckRequest adTermsCheckRequest = new AdTermsCheckRequest(passCode, CAR_LOG_TYPE, imsi);
				return WebAgent.AdTerms.check(context, adTermsCheckRequest);
			}
			
			@Override
			protected void onPostExecute(AdTermsCheckResult result) {
				super.onPostExecute(result);
				
				if (result != null && result.isSuccess())
					webTaskCallback.onSuccess(result.getAdTermsCheck());
				else
					webTaskCallback.onFail();
			}			
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	/**
	 * The caller builds the agree request. This helper only sends it and reports success or
	 * failure; no result data is passed back.
	 */
	public static void AdTermsAgree(final Context context, final AdTermsAgreeRequest adTermsAgreeRequest, final WebTaskCallbackAgree webTaskCallbackAgree) {
		
		new AsyncTask<Object, Object, AdTermsAgreeResult>() {
			
			@Override
			protected AdTermsAgreeResult doInBackground(Object... params) {
				return WebAgent.AdTerms.agree(context, adTermsAgreeRequest);
			}
			
			@Override
			protected void onPostExecute(AdTermsAgreeResult result) {
				super.onPostExecute(result);
				
				if (result != null && result.isSuccess())
					webTaskCallbackAgree.onSuccess();
				else
					webTaskCallbackAgree.onFail();
			}			
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	/**
	 * Callback for checkByUserId. On success it receives the list taken from the result.
	 */
	public interface WebTaskCallbackCheckByUserid {
		public void onPreExecute();
		public void onSuccess(ArrayList<AdTermsCheckByUserid> result);
		public void onNetworkException();
		public void onFail();
	}
	
	public interface WebTaskCallbackCheck {
		public void onSuccess(AdTermsCheck result);
		public void onFail();
	}
	
	public interface WebTaskCallbackAgree {
		public void onSuccess();
		public void onFail();
	}
	
	public interface ByUserIdAdTermsCallback {
		public void onSuccess();
		
		public void onFail();
	}
}
