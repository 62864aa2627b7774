/*
 * Stores the kkbox part of the last ASR response in a static string. Each read parses it as a JSON
 * array and joins the elements with commas. Null yields an empty string; on a JSON error it logs
 * the error and returns whatever was joined so far, which is empty if the text is not an array.
 */
package com.tortafen.vr.velvalia_kw;

import org.json.JSONArray;
import org.json.JSONException;

public class KkboxDataAgent {

	static String mKkboxAsrResults;

	public static void setKkboxData(String kkboxAsrResults) {
		mKkboxAsrResults = kkboxAsrResults;
	}

	public static String getKkboxAsrResults() {
		return parsing();
	}

	static String parsing() {
		if(mKkboxAsrResults == null)
			return "";
		String localResults = "";
		try {
			JSONArray kkboxAsrResultsArray = new JSONArray(mKkboxAsrResults);

			for (int i = 0; i < kkboxAsrResultsArray.length(); i++) {
				String value = kkboxAsrResultsArray.getString(i);
				// Example: ["a","b","c"] becomes "a,b,c"; only the last element gets no trailing
				// comma.
				if (i == kkboxAsrResultsArray.length() - 1)
					localResults += value;
				else
					localResults += value + ",";
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return localResults;
	}
}
