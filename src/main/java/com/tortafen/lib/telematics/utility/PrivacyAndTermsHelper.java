/*
 * Runs the privacy-and-terms check and agree calls on background AsyncTasks through
 * WebAgent.PrivacyAndTerms, then maps each outcome to a callback on the main thread. The check
 * either takes an IMSI from the caller or reads the device IMSI itself. Both routes end in
 * PrivacyAndTermsCheckTask, which always sends CAR_LOG_TYPE.
 */
package com.tortafen.lib.telematics.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.lib.telematics.model.privacyandterms.PrivacyAndTermsCheck;
import com.tortafen.lib.telematics.model.web.reponse.privacyandterms.PrivacyAndTermsAgreeResult;
import com.tortafen.lib.telematics.model.web.reponse.privacyandterms.PrivacyAndTermsCheckResult;
import com.tortafen.lib.telematics.model.web.request.privacyandterms.PrivacyAndTermsAgreeRequest;
import com.tortafen.lib.telematics.model.web.request.privacyandterms.PrivacyAndTermsCheckRequest;
import com.tortafen.lib.telematics.web.WebAgent;

import java.util.concurrent.Executors;

public class PrivacyAndTermsHelper {
	
	private static final String TAG = PrivacyAndTermsHelper.class.getSimpleName();
	
	public static int CAR_LOG_TYPE = 9;
	public static int MOBILE_LOG_TYPE = 10;

	/**
	 * When UtilityApi.checkStringNotEmpty rejects the IMSI, onFail is called at once on the
	 * caller's thread. No request is sent and onPreExecute is never called.
	 */
	public static void check(Context context, String passCode, String imsi, WebTaskCallbackCheck webTaskCallback) {
		if (UtilityApi.checkStringNotEmpty(imsi)) {
		
			PrivacyAndTermsCheckTask(context, passCode, imsi, webTaskCallback);
			
		} else {
			
			webTaskCallback.onFail();

		}
	}
	
	/**
	 * Unlike the overload above, this one hands the IMSI it reads to the task without the
	 * emptiness check.
	 */
	public static void check(Context context, String passCode, WebTaskCallbackCheck webTaskCallback) {
		
		String imsi;
		
		imsi = NaviKingApiHelper.getIMSI(context);
		
		PrivacyAndTermsCheckTask(context, passCode, imsi, webTaskCallback);		
	}
	
	public static void PrivacyAndTermsCheckTask(final Context context, final String passCode, final String imsi, 
			final WebTaskCallbackCheck webTaskCallback) {
		
		// Each call creates a fresh cached thread pool as its executor.
		new AsyncTask<Object, Object, PrivacyAndTermsCheckResult>() {
			
			// Skips super.onPreExecute(). The callback runs on the main thread before the
			// background request begins.
			@Override
			protected void onPreExecute() {				
				webTaskCallback.onPreExecute();
			}
			
			@Override
			protected PrivacyAndTermsCheckResult doInBackground(Object... params) {
				
				PrivacyAndTermsCheckRequest privacyAndTermsCheckRequest = new PrivacyAndTermsCheckRequest(passCode, CAR_LOG_TYPE, imsi);
				return WebAgent.PrivacyAndTerms.check(context, privacyAndTermsCheckRequest);
			}
			
			@Override
			protected void onPostExecute(PrivacyAndTermsCheckResult result) {
				super.onPostExecute(result);
				
				// Null and unsuccessful results both end in onFail.
				if (result != null && result.isSuccess())
					webTaskCallback.onSuccess(result.getPrivacyAndTermsCheck());
				else
					webTaskCallback.onFail();
			}			
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	/**
	 * Sends a request built by the caller and reports back only success or failure.
	 */
	public static void PrivacyAndTermsAgree(final Context context, final PrivacyAndTermsAgreeRequest privacyAndTermsAgreeRequest, final WebTaskCallbackAgree webTaskCallbackAgree) {
		
		new AsyncTask<Object, Object, PrivacyAndTermsAgreeResult>() {
			
			@Override
			protected PrivacyAndTermsAgreeResult doInBackground(Object... params) {
				return WebAgent.PrivacyAndTerms.agree(context, privacyAndTermsAgreeRequest);
			}
			
			@Override
			protected void onPostExecute(PrivacyAndTermsAgreeResult result) {
				super.onPostExecute(result);
				
				if (result != null && result.isSuccess())
					webTaskCallbackAgree.onSuccess();
				else
					webTaskCallbackAgree.onFail();
			}			
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	public interface WebTaskCallbackCheck {
		public void onPreExecute();
		public void onSuccess(PrivacyAndTermsCheck result);
		public void onFail();
	}
	
	public interface WebTaskCallbackAgree {
		public void onSuccess();
		public void onFail();
	}
}
