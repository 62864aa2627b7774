/*
 * Sends a request string by HTTP POST to the URL a WebItem supplies, and returns the response body
 * as text. The getResponseByType overloads fill in the WebItem's own post data and a 20 second
 * timeout when the caller leaves them out. The full overload delegates to fetchResultByPostData,
 * logs the action, the post data and the result, and then rethrows only connection timeouts. Any
 * other failure, including an unexpected HTTP status, becomes a null result. After each call that
 * does not time out, the result is stored in the static POST_RESULT, which all callers share.
 */
package com.tortafen.web;

import com.tortafen.api.web.WebServiceApi;
import com.tortafen.utility.DebugHelper;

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

    private static final String BASE_DOMAIN_NAME = "https://n5.api.example/";

    protected static final String DOMAIN_NAME_N5 = BASE_DOMAIN_NAME;

    protected static final String DOMAIN_NAME_3D = "https://d3.api.example/";

    protected static final String API_SERVICE_URL_N5 = "api/chtn5/";
    protected static final String API_SERVICE_URL_3D = "api/cht/";

    protected static final String BASE_API_SERVICE_URL = API_SERVICE_URL_N5;

    protected static final String BASE_URL_JSON = DOMAIN_NAME_N5 + BASE_API_SERVICE_URL;

    protected static final String BASE_URL_JSON_FOR_TMC = "http://tmc.api.example/wa_tmc/api/";

    /**
     * Default timeout in milliseconds, used by the overloads that take no timeout argument.
     */
    public final static int TIMEOUT_MILLISEC = 20000; // = 20 seconds
    private static final String TAG = "WebService";

    /**
     * Result codes. The general codes run from 1 down to -6, plus -99. The login-specific codes
     * sit in the -4001 to -4013 range, under LOGIN_ERROR (-4).
     */
    public static class ErrorCode {
        public static final int VERIFY_FAIL = 0;
        public static final int VERIFY_SUCCESS = 1;
        public static final int FORMAT_ERROR = -1;
        public static final int PASS_CODE_ERROR = -2;
        public static final int FUNCTION_ERROR = -3;
        public static final int LOGIN_ERROR = -4;
        public static final int PARAMETER_LOST_ERROR = -5;
        public static final int NO_POWER = -6;
        public static final int RETURN_NULL = -99;

        // LOGIN ERROR.
        public final static int LOGIN_ERROR_PHONENOCHECK = -4001; // 手機號碼抓取失敗
        public final static int LOGIN_ERROR_PHONENOREGISTER = -4002; // 系統錯誤再次抓取
        public final static int LOGIN_ERROR_PHONEALLDONE = -4003; // 手機號碼已使用完成
        public final static int LOGIN_ERROR_ACCOUNT_BLOCKED = -4004; // 帳號已鎖定

        public final static int LOGIN_ERROR_SEND_MAX = -4005; // 簡訊點數不足無法發送
        public final static int LOGIN_ERROR_SEND_MMS_FAIL = -4006; // 簡訊發送失敗
        public final static int LOGIN_ERROR_NOT_LOCALKING_MAMBER = -4007; // 沒有在會員中找到相同的
        public final static int LOGIN_ERROR_CAPTCHA_EXPIRED = -4008; // 驗證碼已過期
        public final static int LOGIN_ERROR_CAPTCHA_INVAILD = -4009; // 驗證碼錯誤
        public final static int LOGIN_ERROR_CAPTCHA_FAIL = -4010; // 密碼設定失敗
        public final static int LOGIN_ERROR_MODIFY_PW_FAIL = -4011; // 修改密碼失敗
        public final static int LOGIN_ERROR_PW_ENCODE_FAIL = -4012;
        public final static int LOGIN_ERROR_ALREADY_MEMBER = -4013; // 已經是會員過
    }

    /**
     * Posts the WebItem's own post data with a caller-chosen timeout.
     */
    public static String getResponseByType(WebItem webItem, int mTimeOut) throws ConnectTimeoutException {
        return getResponseByType(webItem, webItem.getPostData(), mTimeOut);
    }

    public static String getResponseByType(WebItem webItem) throws ConnectTimeoutException {
        return getResponseByType(webItem, webItem.getPostData(), TIMEOUT_MILLISEC);
    }

    /**
     * Posts caller-supplied data in place of the WebItem's post data, with the default timeout.
     */
    public static String getResponseByType(WebItem webItem, String postData) throws ConnectTimeoutException {
        return getResponseByType(webItem, postData, TIMEOUT_MILLISEC);
    }

    /**
     * All overloads end here. The timeout is remembered in a flag rather than thrown at once, so
     * the request and its result are logged before the exception leaves.
     */
    public static String getResponseByType(WebItem webItem, String postData, int mTimeOut)
            throws ConnectTimeoutException {
        String jsonText = null;
        boolean bTimeOut = false;

        try {
            String urlStr = webItem.getRequestUrl();
            // True is passed to WebServiceApi.setHttpPostHeader as its second argument.
            boolean bPureJson = true;
            jsonText = fetchResultByPostData(urlStr, postData, bPureJson, mTimeOut);
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            bTimeOut = true;
            DebugHelper.debugLog(TAG, "Service socket timeout.");
        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugHelper.debugLog(TAG, "-action:" + webItem.getActionName() + "\n"
                + "-post:\n" + postData + "\n"
                + "-result:\n" + (jsonText != null ? jsonText : "null"));

        // Report the timeout to the caller after logging.
        if (bTimeOut) {
            // The message is built from the WebItem's mRequestActionName field. It is thrown
            // before setPostResult, so a timeout leaves the previous POST_RESULT in place.
            throw new ConnectTimeoutException(webItem.mRequestActionName + " TimeOut.");
        }
        setPostResult(jsonText);
        return jsonText;
    }

    /**
     * Creates a new HttpClient per call with timeout parameters, posts jsonData, and returns the
     * body for status 200 and null for 204. Any other status throws an Exception that carries the
     * code.
     */
    static String fetchResultByPostData(String urlStr, String jsonData,
            boolean bPureJson, int mTimeOut) throws Exception {
        DebugHelper.debugLog(TAG, "Request-----------------------------------------\n");

        DebugHelper.debugLog(TAG, "-url:" + urlStr);
        // Parsing through URL first makes a malformed address throw here, before any client is
        // created.
        URL requestURL = new URL(urlStr);

        HttpParams httpParameters = WebServiceApi.getHttpParamsWithTimeOut(mTimeOut);
        HttpClient client = new DefaultHttpClient(httpParameters);
        HttpPost request = new HttpPost(requestURL.toURI());

        WebServiceApi.setHttpPostHeader(request, bPureJson);
        WebServiceApi.setHttpPostEntry(request, jsonData);

        // The finally block shuts the client's connection manager down even when execute or the
        // body read throws.
        try {
        HttpResponse response = client.execute(request);

        // Check if server response is valid
        StatusLine status = response.getStatusLine();
        int requestStaus = status.getStatusCode();

        String resultJsonString = null;

        if (requestStaus == HttpStatus.SC_OK) {
            HttpEntity httpEntiry = response.getEntity();

            // Whether the body is read as gzip is decided from the response's compression header.
            boolean bGzipFormat = WebServiceApi.isHttpCompressHeader(response);
            resultJsonString = WebServiceApi.getResponse(bGzipFormat, httpEntiry);
        }
        else if (requestStaus == HttpStatus.SC_NO_CONTENT) {
            // No content, result stays null.
        }
        else {
            // Status Error
            throw new Exception("Http status is :" + requestStaus);
        }
        DebugHelper.debugLog(TAG, "-requestStatusCode:" + requestStaus);

        return resultJsonString;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * The most recent result of a completed request. Its static, public state is shared by every
     * caller and every thread.
     */
    public static String POST_RESULT;

    /**
     * A null result is stored as the four-character text "null", so getPostResult returns null
     * only before the first completed request.
     */
    private static void setPostResult(String result) {
        if (result == null) {
            POST_RESULT = "null";
        }
        else {
            POST_RESULT = result;
        }
    }

    public static String getPostResult() {
        return POST_RESULT;
    }

}
