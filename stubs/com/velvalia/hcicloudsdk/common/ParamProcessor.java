// Stand-in for the HCI cloud speech SDK (absent): a config string of comma-separated key=value pairs.
package com.velvalia.hcicloudsdk.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParamProcessor {
	private final Map<String, String> mParams = new LinkedHashMap<String, String>();

	public void addParam(String key, String value) {
		mParams.put(key, value);
	}

	/** Keys are matched without regard to case, as callers write both "capKey" and "capkey". */
	public String getParam(String key) {
		for (Map.Entry<String, String> entry : mParams.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(key)) {
				return entry.getValue();
			}
		}
		return null;
	}

	public void parseStringConfig(String config) {
		mParams.clear();
		if (config == null) {
			return;
		}
		for (String pair : config.split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				mParams.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
	}

	public String getStringConfig() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : mParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}
}
