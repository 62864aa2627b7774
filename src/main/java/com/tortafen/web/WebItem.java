package com.tortafen.web;

/**
 * One web action: the action name, the base URL it is posted under, and the JSON body to post.
 * The request URL is the base URL followed by the action name. When the setting
 * "naviking.server" (a system property, e.g. http://127.0.0.1:8080) is given, the scheme and host
 * of the base URL are replaced by it, so every action reaches that server under the same path.
 */
public class WebItem {
	public static final String SERVER_SETTING = "naviking.server";

	public String mRequestActionName;
	String mBaseUrl;
	String mPostData;

	public WebItem(String requestActionName, String baseUrl) {
		mRequestActionName = requestActionName;
		mBaseUrl = baseUrl;
	}

	public void setPostData(String postData) {
		mPostData = postData;
	}

	public String getPostData() {
		return mPostData;
	}

	public String getActionName() {
		return mRequestActionName;
	}

	public String getRequestUrl() {
		String baseUrl = mBaseUrl;
		String server = System.getProperty(SERVER_SETTING);
		if (server != null && server.length() > 0) {
			int hostStart = baseUrl.indexOf("://") + 3;
			int pathStart = baseUrl.indexOf('/', hostStart);
			baseUrl = server.replaceAll("/+$", "") + (pathStart < 0 ? "/" : baseUrl.substring(pathStart));
		}
		return baseUrl + mRequestActionName;
	}
}
