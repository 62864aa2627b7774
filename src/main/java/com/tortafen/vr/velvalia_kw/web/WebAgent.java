/*
 * Sends an audio buffer through WebService and parses the XML reply into an AsrResultParse. Any
 * exception from the request or the parse is printed and becomes null, so callers must check for
 * null.
 */
package com.tortafen.vr.velvalia_kw.web;

import com.tortafen.vr.velvalia_kw.AsrResultParse;

public class WebAgent {

	public static AsrResultParse getAsrResponse(int startPos, int sampleRate, byte[] buf) {
		AsrResultParse parse = null;
		String xml = getResponse(startPos, sampleRate, buf);

		try {
			parse = new AsrResultParse(xml);
		} catch (Exception e) {
			e.printStackTrace();
			parse = null;
		}

		return parse;
	}

	static String getResponse(int startPos, int sampleRate, byte[] buf) {
		String xml = null;

		try {
			xml = WebService.getResponse(startPos, sampleRate, buf);
		} catch (Exception e) {
			e.printStackTrace();
			xml = null;
		}

		return xml;
	}
}
