/*
 * Decides whether the device passes a mobile-network subscriber check and stores the boolean
 * outcome through SettingsManager. The flow POSTs an empty body to CHT_URL, turns the response
 * text into Cht4gPassData, and accepts it only when the MD5 hex of subscriber type plus number
 * equals the returned value. Two entry points run this off the main thread.
 * executeRegisterHamiPassTask uses an AsyncTask that reports to a callback, and
 * checkCht4gPassIfGooglePlayLite uses a plain thread that only stores the result. Both proceed
 * only when needToCheck4GPass and checkIs3G4GDataNetworkStatus are true, and the second also needs
 * CHECK_HAMI_PASS.
 */
package com.tortafen.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.tortafen.model.Cht4gPassData;
import com.tortafen.utility.auther.HamiPassRegisterImpl;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Cht4GPassAgent {
	private static final String TAG = "Cht4GPassAgent";
	/**
	 * Used for both the connection timeout and the socket-read timeout in
	 * getHttpParamsWithTimeOut.
	 */
	static final int TIMEOUT_MILLISEC = 10000; // = 10 seconds
	/**
	 * Build.BRAND is read once, when the class is initialised, and appended as the last query
	 * parameter.
	 */
	static final String CHT_URL = "https://hamifans.emome.net/HamiPass/AuthCS?serviceId=YOUR_SERVICE_ID&appId=YOUR_APP_ID&os=Android&device=" + Build.BRAND;
    /**
     * Passed as the enable flag to DebugLog.logD in the AsyncTask path only.
     */
    private static final Boolean DEBUG = DebugLog.CHT_4GPASS;
	
	/**
	 * Checked only by checkCht4gPassIfGooglePlayLite; the AsyncTask path does not read it.
	 */
	public static final boolean CHECK_HAMI_PASS = true;
	
	public static boolean needToCheck4GPass(Context ctx){
		// Only a version of exactly 1005 enables the check; any other value makes both entry
		// points skip the request.
		return DeviceHelper.getAppVerion(ctx) == 1005;
	}
	
	public static boolean hasBeenPass4GVaildate(Context ctx){
		return SettingsManager.Cht4gPass.getCht4gPassStatus(ctx);
	}
	
	/**
	 * @return the response body of the authentication request
	 * @throws Exception if the request fails or the http status is not 200
	 */
	public static String getWebResultByRequest() throws Exception{
		// The returned text has its line breaks removed, because getResponseFromStream joins lines
		// without separators.
		String requestResult = fetchResultByPostData(CHT_URL, "");

		return requestResult;
	}
	
	/**
	 * 
	 * @param cht4gPassData
	 * @return
	 * @throws NullPointerException if input data or result data contains null
	 */
	public static boolean verifySac(Cht4gPassData cht4gPassData){
		if(cht4gPassData == null)
			throw new NullPointerException();
	
		// When the data reports failure, the method returns false without looking at the fields,
		// so null fields only throw on a successful response.
		final boolean bFail = !cht4gPassData.isSuccess();
		boolean result = false;
		if (!bFail) {
			String subNo = cht4gPassData.mSubNo;
			String subType = cht4gPassData.mSubType;
			String encodeResult = cht4gPassData.mSac;
			if(subType == null || subNo == null || encodeResult == null)
				throw new NullPointerException();

			// Example: subType "A" and subNo "0912" hash "A0912"; the 32-character lowercase hex
			// must equal mSac exactly, since String.equals is case-sensitive.
			String beforeEncode = subType + subNo;
			String md5 = getMd5(beforeEncode);
			// A subscriber number containing '*' fails verification even when the hash matches.
			final boolean isNotInlcudeStar = !subNo.contains("*");
			result = md5.equals(encodeResult) && isNotInlcudeStar;
		}
		
		return result;
	}
	
	static String getMd5(String tobeEncodeName){
		MessageDigest mdEnc = null;
		try {
			mdEnc = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		mdEnc.update(tobeEncodeName.getBytes(), 0, tobeEncodeName.length());
		// Signum 1 makes the digest read as positive, and toString(16) drops leading zeros. The
		// loop restores them, so a digest whose first byte is 0x0a gives 31 hex characters, padded
		// back to 32.
		String md5 = new BigInteger(1, mdEnc.digest()).toString(16); // hex digest
		while (md5.length() < 32) {
			md5 = "0" + md5;
		}
		
		return md5;
	}
	
	/**
	 * Returns the text between the first AuthResult start and end tags, or null when either tag is
	 * missing.
	 */
	public static String parseResult(String result){
		String authResult = MyXmlParser.findTag(result, "AuthResult");

		return authResult;
	}
	
	public static void set4gPassCheckResult(Context context, boolean bResult){
		SettingsManager.Cht4gPass.setCht4gPassStatus(context, bResult);
	}

	public static boolean get4gPassCheckResult(Context context){
		return SettingsManager.Cht4gPass.getCht4gPassStatus(context);
	}
	
	static public class MyXmlParser {
		/**
		 * Plain string search, not XML parsing: it takes the first start tag and the first end
		 * tag. Attributes on the tag are not matched, and nested tags of the same name are not
		 * handled. Example: "<a><AuthResult>OK</AuthResult></a>" gives "OK", while
		 * "<AuthResult></AuthResult>" gives "".
		 */
		public static String findTag(String findTarget, String TAG_NAME){
			if(findTarget == null || TAG_NAME == null)
				throw new NullPointerException("Input is null!");
			
			String START_TAG = "<"+TAG_NAME+">";
			String END_TAG = "</"+TAG_NAME+">";
			final int startTagIdx = findTarget.indexOf(START_TAG);
			final int startIdx = startTagIdx + START_TAG.length();
			final int endIDx = findTarget.indexOf(END_TAG);
			// The >= test admits an empty pair. An end tag found before the start tag's content
			// begins, or either index being -1, yields null.
			final boolean bFindTag = startTagIdx != -1 && endIDx != -1 && endIDx >= startIdx;
			String tagName =  bFindTag ? findTarget.substring(startIdx, endIDx) : null;
			return tagName;
		}
	}

	/**
	 * Any connection failure, timeout or non-200 status reaches the caller as an exception.
	 */
	static String fetchResultByPostData(String baseUrl, String postData) throws Exception{
		URL url = new URL(baseUrl);
		HttpParams httpParameters = getHttpParamsWithTimeOut();
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(url.toURI());
		setHttpPostHeader(httpPost);
		setHttpPostEntry(httpPost, postData);
			
		HttpResponse response = httpClient.execute(httpPost);
		final int statusCode = response.getStatusLine().getStatusCode();
		// Every status other than 200 throws, other 2xx codes included.
		if(statusCode != 200)
			throw new Exception("Http status is not 200 OK!");

		HttpEntity httpEntiry = response.getEntity();
		final boolean bGzipFormat = isHttpCompressHeader(response);
		return getResponse(bGzipFormat, httpEntiry);
	}

	static HttpParams getHttpParamsWithTimeOut() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
		return httpParams;
	}
	
	static void setHttpPostHeader(HttpPost httpPost) {
		httpPost.setHeader("Content-Type", "text/xml; charset=utf-8");
		httpPost.setHeader("Accept-Language", "zh-TW,en-US;q=0.8,zh;q=0.6,en;q=0.4");
	}
	
	static void setHttpPostEntry(HttpPost httpPost, String POST_DATA) throws UnsupportedEncodingException {
		httpPost.setEntity(new StringEntity(POST_DATA, "UTF-8"));
	}

	/**
	 * True when any Content-Encoding header is present, whatever its value.
	 */
	static boolean isHttpCompressHeader(HttpResponse response) {
		boolean bContain = false;
		Header[] headers = response.getHeaders("Content-Encoding");
		for (Header header : headers) {
			bContain = true;
		}
		return bContain;
	}
	
	static String getResponse(boolean bGzipFormat, HttpEntity httpEntiry) throws IllegalStateException, IOException {
		String result = "";

		result = getResponseFromStream(httpEntiry);

		return result;
	}
	
	static String getResponseFromStream(HttpEntity httpEntiry)
			throws IllegalStateException, IOException {
		String result;
		// InputStreamReader uses the default charset, and readLine strips terminators. Closing the
		// reader in finally also closes the entity's content stream.
		BufferedInputStream bis = new BufferedInputStream(httpEntiry.getContent());
		BufferedReader buffReader = new BufferedReader(new InputStreamReader(bis));
		try {
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = buffReader.readLine()) != null) {
				builder.append(line);
			}
			result = builder.toString();
		} finally {
			buffReader.close();
		}
		return result;
	}

	/**
	 * True only when the active network is mobile and the mobile network is connected or
	 * connecting. The result is false with no active network, or when Wi-Fi is the active network.
	 */
	public static boolean checkIs3G4GDataNetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) ;

		NetworkInfo info = cm.getActiveNetworkInfo() ;
		boolean is3g4gConnect = false;
		if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) //3G/4G
		{
		    NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		    NetworkInfo.State m3g4gNetwork = mobileInfo.getState();
		    if (m3g4gNetwork == NetworkInfo.State.CONNECTED || m3g4gNetwork == NetworkInfo.State.CONNECTING)
		    {
		    	is3g4gConnect = true;
		    }
		}
		
		return is3g4gConnect;
	}
	
	/**
	 * Shows the dialog on the UI thread, runs the check on a new cached thread pool, then hides
	 * the dialog and calls onSuccess or onFail on the UI thread. Skipped preconditions, exceptions
	 * and failed verification all lead to onFail.
	 */
	public static void executeRegisterHamiPassTask(final Context context, final HamiPassRegisterImpl registerCallback){
		new AsyncTask<String, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				registerCallback.showProgressDialog();
			}

			@Override
			protected Boolean doInBackground(String... params) {
				return getResultFromWeb();
			}
			
			boolean getResultFromWeb() {
				boolean bCheckResult = false;
				final boolean needToCheck = needToCheck4GPass(context);
				final boolean is3gOr4gDataLink = checkIs3G4GDataNetworkStatus(context);
				// If either condition is false, no request is made and the stored flag keeps its
				// old value.
				if (needToCheck && is3gOr4gDataLink) {
					DebugLog.logD(DEBUG, TAG, "executeRegisterHamiPassTask()");
					try {
						String requestResult = getWebResultByRequest();
						Cht4gPassData cht4gPassData = Cht4gPassData.createByXmlResponse(requestResult);
						bCheckResult = Cht4GPassAgent.verifySac(cht4gPassData);
						// Reached only when the request and verifySac both complete, so any
						// exception leaves the stored flag unchanged.
						Cht4GPassAgent.set4gPassCheckResult(context, bCheckResult);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}else{
					DebugLog.logD(DEBUG, TAG, "executeRegisterHamiPassTask() not 3G/4G return");
				}
				
				return bCheckResult;
			}
			
			@Override
			protected void onPostExecute(Boolean checkResult) {
				super.onPostExecute(checkResult);
				registerCallback.hideProgressDialog();

				if(checkResult){
					registerCallback.onSuccess();
				}else{
					registerCallback.onFail();
				}
			};
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	/**
	 * Returns at once and notifies no caller; only the stored flag reflects the outcome.
	 */
	public static void checkCht4gPassIfGooglePlayLite(final Context ctx){
		boolean isCheckFlagOn = CHECK_HAMI_PASS;
		
		final boolean needToCheck = needToCheck4GPass(ctx);
		final boolean is3gOr4gDataLink = checkIs3G4GDataNetworkStatus(ctx);
		
		// Logged before the gate is tested, so it appears even when no request follows.
		Log.i(TAG, "N5_GOOGLEPLAY_STD:" + needToCheck + ", 3gOr4g:" + is3gOr4gDataLink);
		if(isCheckFlagOn && needToCheck && is3gOr4gDataLink)
		{
			new Thread(new Runnable() {
				public void run() {
					Log.i(TAG, "checkCht4gPassIfGooglePlayLite() start");
					try {
						String requestResult = getWebResultByRequest();
						Log.i(TAG, "Cht4GPassAgent Resul received:" + (requestResult != null));
						if(requestResult != null){
							Cht4gPassData cht4gPassData = Cht4gPassData.createByXmlResponse(requestResult);
							boolean bCheckResult = Cht4GPassAgent.verifySac(cht4gPassData);
							Cht4GPassAgent.set4gPassCheckResult(ctx, bCheckResult);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			).start();
				
		}
	}
}
