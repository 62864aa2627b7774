/*
 * Sends one blocking HTTP request built from a WebItem URL, a method code and an optional JSON
 * body, and returns the response body as text. doHttpResp creates a new OkHttpClient with the
 * given timeout, getRequest builds and logs the request, and getResponse executes it on the
 * calling thread. Network errors, exceptions thrown while building or running the request, and
 * non-200 statuses all give an empty string, so callers cannot tell a failure from an empty reply.
 */
package com.tortafen.web;

import android.util.Log;

import com.tortafen.utility.DebugHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpHelper {
    private static final String TAG = "HttpHelper";
    /**
     * Used as both the connect and the read timeout: 20 seconds.
     */
    public static final int TIMEOUT_MILLISEC = 20000;

    public static final int GET = 0;
    public static final int POST = 1;
    public static final int DELETE = 2;

    /**
     * Despite its name, isPost is a method code, one of GET, POST or DELETE.
     */
    public String doHttpResp(WebItem webItem, int isPost, String reqJson) {
        return doHttpResp(webItem, isPost, reqJson, TIMEOUT_MILLISEC);
    }

    /**
     * execute() blocks until a reply arrives or the timeout passes, so this belongs off the
     * Android main thread. webItem is read outside the try, so a null webItem throws instead of
     * returning "".
     */
    public String doHttpResp(WebItem webItem, int method, String reqJson, int httt_timeout) {

        // Each call builds its own client, so nothing such as a connection pool is shared between
        // calls.
        OkHttpClient client = getOkHttpClient(httt_timeout);
        String request_url = webItem.getRequestUrl();
        String strResult = "";

        try {
            Request request = getRequest(method, request_url, reqJson);
            strResult = getResponse(client, request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult;
    }

    private OkHttpClient getOkHttpClient(int TIMEOUT_MILLISEC) {
        return new OkHttpClient.Builder()
                .readTimeout(TIMEOUT_MILLISEC, TimeUnit.MILLISECONDS)
                .connectTimeout(TIMEOUT_MILLISEC, TimeUnit.MILLISECONDS)
                .build();
    }

    private Request getRequest(int method, String request_url, String reqJson) {

        showReqData(request_url, reqJson);

        RequestBody body = null;

        // A null or empty reqJson leaves body null.
        if (reqJson != null && reqJson.length() > 0) {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            body = RequestBody.create(JSON, reqJson);
        }

        Request.Builder build = new Request.Builder();
        build.url(request_url);

        // A method code other than 0, 1 or 2 sets no method, so the builder's default GET is used.
        switch (method) {
            case GET:
                build.get();
                break;
            case POST:
                // OkHttp requires a body for POST, so an empty byte-array body is sent when no
                // JSON is given.
                build.post(body != null ? body : RequestBody.create(null, new byte[0]));
                break;
            case DELETE:
                build.delete(body);
                break;
        }

        return build.build();
    }

    private String getResponse(OkHttpClient client, Request request) {
        String strResult = "";
        Response okhttpResponse = null;
        // Sync (Block)
        try {
            okhttpResponse = client.newCall(request).execute();

            if (okhttpResponse != null) {
                // Only status 200 returns the body; other success codes such as 201 or 204 are
                // just logged and give an empty string.
                if (okhttpResponse.code() == 200) {
                    strResult = okhttpResponse.body().string();
                } else {
                    DebugHelper.debugLog(TAG, "Response.code:" + okhttpResponse.code());
                }
                // Closing the body releases the connection, whatever the status code.
                okhttpResponse.body().close();
            } else {
                DebugHelper.debugLog(TAG, "okhttpResponse is null");
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "[IOException]" + e.getMessage());
        }

        if (strResult == null) {
            strResult = "";
        }

        if (okhttpResponse != null) {
            DebugHelper.debugLog(TAG, "-result:" + okhttpResponse.code());
        }
        DebugHelper.debugLog(TAG, "-result:" + strResult);
        return strResult;
    }

	/**
	 * The URL is always logged; the body is logged only when it is present.
	 */
	private void showReqData(String url, String data) {
		DebugHelper.debugLog(TAG, "Request-----------------------------------------\n");
		DebugHelper.debugLog(TAG, "-url:" + url);
		if (data != null && data.length() > 0) {
            DebugHelper.debugLog(TAG, "-_POST_DATA:" + data);
        }
	}
}
