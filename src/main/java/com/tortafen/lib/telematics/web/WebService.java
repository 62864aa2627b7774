/*
 * Sends a WebItem's JSON post body to its request URL as an HTTP POST through Apache HttpClient
 * and returns the response text. The three shorter getResponseByType overloads fill in the item's
 * own post data, the 20000 ms default timeout, or both. Each of them calls the four-argument form,
 * which hands off to fetchResultByPostData. A connect timeout is the only failure that reaches the
 * caller, and it is rethrown as a ConnectTimeoutException named after the item's action. Any other
 * exception is printed and becomes a null result.
 */
package com.tortafen.lib.telematics.web;

import com.tortafen.api.web.WebServiceApi;
import com.tortafen.lib.telematics.utility.DebugHelper;
import com.tortafen.web.WebItem;

import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class WebService {
    private static final String TAG = "WebService";
    public static final String BASE_URL = "https://telematics.example/api/";
    protected static final String BASE_ADS_URL = "http://ads.telematics.example/api/";

    public static final int TIMEOUT_MILLISEC = 20000;
    static final boolean IS_TEST = false;

    public static String getResponseByType (WebItem item, int TIMEOUT_MSEC) throws ConnectTimeoutException{
        String POST_JSON_PAYLOAD = item.getPostData ();
        return getResponseByType (item, POST_JSON_PAYLOAD, TIMEOUT_MSEC);
    }

    public static String getResponseByType (WebItem item) throws ConnectTimeoutException{
        String POST_JSON_PAYLOAD = item.getPostData ();
        return getResponseByType (item, POST_JSON_PAYLOAD, TIMEOUT_MILLISEC);
    }

    public static String getResponseByType (WebItem item, String POST_JSON_PAYLOAD) throws ConnectTimeoutException{
        return getResponseByType (item, POST_JSON_PAYLOAD, TIMEOUT_MILLISEC);
    }

	/**
	 * Always posts as JSON, because bPureJson is fixed to true. Null comes back for a 204 reply,
	 * for a status other than 200, and for any failure other than a connect timeout, so the result
	 * alone cannot tell these cases apart.
	 */
	public static String getResponseByType (WebItem item, String POST_JSON_PAYLOAD, int TIMEOUT_MSEC) throws ConnectTimeoutException {
		String result = null;
        boolean bTimeOut = false;
        boolean bPureJson = true;

        try {
            String requestUrl = item.getRequestUrl ();

            result = fetchResultByPostData (requestUrl, POST_JSON_PAYLOAD, bPureJson, TIMEOUT_MSEC);
        }catch (ConnectTimeoutException e) {
            e.printStackTrace ();
            bTimeOut = true;
            DebugHelper.log (TAG, "Service socket timeout.");
        }catch (Exception e) {
            e.printStackTrace ();
        }

		// The throw comes after the catch blocks so the timeout is logged first and then surfaces
		// with the action name: an action named "login" gives the message "login TimeOut.".
		if (bTimeOut) {
			throw new ConnectTimeoutException(item.mRequestActionName + " TimeOut.");
		}
		return result;
	}
	
	/**
	 * Logs the action, the post body and the result in one message, writing the text "null" when
	 * no result came back.
	 */
	static void printResponseData (WebItem item, String POST_JSON_PAYLOAD, String result) {
		DebugHelper.log ( TAG, 
				     "-action:" + item.getActionName () + "\n"
						   + "-post:\n" + POST_JSON_PAYLOAD + "\n"
						   + "-result:\n" + (result == null ? "null" : result) );
	}

	/**
	 * Builds a fresh client with the given timeout on every call and shuts its connection manager
	 * down in the finally block, so no connection outlives the request. A malformed URL throws
	 * before the client is created.
	 */
	static String fetchResultByPostData (String _BASE_URL, String _POST_DATA, boolean bJson, int TIMEOUT_MSEC) throws Exception {
        DebugHelper.log (TAG,  "Request-----------------------------------------\n");
        DebugHelper.log (TAG,  "-url:" + _BASE_URL);
        DebugHelper.log (TAG,  "-postData:" + _POST_DATA);
        /* webservice request */
		URL url = new URL (_BASE_URL);
		HttpParams httpParameters = WebServiceApi.getHttpParamsWithTimeOut (TIMEOUT_MSEC);
		HttpClient httpClient = new DefaultHttpClient (httpParameters);
		HttpPost httpPost = new HttpPost (url.toURI ());
		WebServiceApi.setHttpPostHeader (httpPost, bJson);
		WebServiceApi.setHttpPostEntry (httpPost, _POST_DATA);
		
		try {
		HttpResponse response = httpClient.execute (httpPost);
		StatusLine statusLine = response.getStatusLine ();
		
		String result = null;
		int statusCode =  statusLine.getStatusCode ();
		// A 200 reply has its body decoded, and gunzipped when the response header marks
		// compression. A 204 reply leaves result null. Any other status throws: a 500 reply gives
		// "Http status is :500".
		if (statusCode == HttpStatus.SC_OK) {
			HttpEntity httpEntiry = response.getEntity ();
			
			boolean bGzipFormat = WebServiceApi.isHttpCompressHeader (response);
			result = WebServiceApi.getResponse ( bGzipFormat, httpEntiry );
		}else if ( statusCode != HttpStatus.SC_NO_CONTENT ) { // ignored for NO_CONTENT status
	    	throw new Exception("Http status is :" + statusCode);
	    }
		
		DebugHelper.log (TAG,  "-requestStatusCode:" + statusCode);
        DebugHelper.log (TAG,  "-result:" + result);
		
		return result;
		} finally {
			httpClient.getConnectionManager ().shutdown ();
		}
	}

    public static String getBaseHttpUrl (){
        return BASE_URL;
    }
}
