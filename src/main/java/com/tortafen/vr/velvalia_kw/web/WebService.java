/*
 * Sends one chunk of recorded pcm to the voice web service in a single POST and returns the whole
 * reply body as a UTF-8 string. The connection is closed on return and on any IOException.
 */
package com.tortafen.vr.velvalia_kw.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one pcm chunk to the voice web service and returns its JSON answer (rescode, resmessage,
 * responseinfo, kkbox).
 */
class WebService {

	static final String ASR_URL = "https://n5.api.example/api/asr";

	static String getResponse(int startPos, int sampleRate, byte[] buf) throws IOException {
		// The chunk's start position and sample rate go as query parameters, and the raw bytes
		// form the body.
		HttpURLConnection connection = (HttpURLConnection) new URL(ASR_URL + "?startpos=" + startPos + "&samplerate=" + sampleRate).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = connection.getOutputStream();
			out.write(buf);
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) > 0; )
				response.write(chunk, 0, n);
			in.close();
			return response.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
