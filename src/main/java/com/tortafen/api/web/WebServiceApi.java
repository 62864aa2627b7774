/*
 * Helpers for Apache HttpClient POST calls: timeouts, headers that choose a JSON or form-encoded
 * UTF-8 body, the UTF-8 string body, and turning the reply entity back into text. Every request
 * asks for gzip, but getResponse unzips only when its flag says so, so the flag must come from
 * isHttpCompressHeader on the same response.
 */
package com.tortafen.api.web;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

/**
 * The HTTP POST helpers shared by the web services: timeouts, JSON headers and body, and reading
 * the (possibly gzip-compressed) reply.
 */
public class WebServiceApi {

	/**
	 * The same value, in milliseconds, limits both the connection setup and each wait for reply
	 * data; HttpClient treats 0 as no limit.
	 */
	public static HttpParams getHttpParamsWithTimeOut(int timeOut) {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeOut);
		HttpConnectionParams.setSoTimeout(httpParams, timeOut);
		return httpParams;
	}

	public static void setHttpPostHeader(HttpPost httpPost, boolean bPureJson) {
		if (bPureJson) {
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
		} else {
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		}
		// Set in both branches, so any reply may arrive compressed.
		httpPost.setHeader("Accept-Encoding", "gzip");
	}

	public static void setHttpPostEntry(HttpPost httpPost, String postData) throws UnsupportedEncodingException {
		// A null body is posted as an empty string instead of failing.
		httpPost.setEntity(new StringEntity(postData == null ? "" : postData, "UTF-8"));
	}

	public static boolean isHttpCompressHeader(HttpResponse response) {
		// All Content-Encoding headers are checked, case-insensitively and by substring, so
		// "x-gzip" also counts.
		for (Header header : response.getHeaders("Content-Encoding")) {
			if (header.getValue().toLowerCase().contains("gzip"))
				return true;
		}
		return false;
	}

	public static String getResponse(boolean bGzip, HttpEntity entity) throws IllegalStateException, IOException {
		InputStream in = entity.getContent();
		try {
			if (bGzip)
				in = new GZIPInputStream(in);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			StringBuilder builder = new StringBuilder();
			String line;
			// readLine drops line breaks, so a reply spread over several lines is joined with no
			// separator between them.
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			reader.close();
			return builder.toString();
		} finally {
			// in points at the gzip wrapper when there is one, so this closes it and the stream
			// under it, even when reading throws.
			in.close();
		}
	}
}
