// Stand-in for the HCI cloud speech SDK's system module (absent). It holds no authorisation file and reaches no authorisation server, so its licence checks refuse.
package com.velvalia.hcicloudsdk.api;

import android.content.Context;

import com.velvalia.hcicloudsdk.common.AuthExpireTime;
import com.velvalia.hcicloudsdk.common.CapabilityItem;
import com.velvalia.hcicloudsdk.common.CapabilityResult;
import com.velvalia.hcicloudsdk.common.InitParam;

public class HciCloudSys {
	private static final int OK = 0;
	private static final int ERR_SYS_NOT_INIT = 100;
	private static final int ERR_SYS_ALREADY_INIT = 101;
	private static final int ERR_AUTH_FILE_INVALID = 111;
	private static final int ERR_AUTH_REFUSED = 112;
	private static final String[] CAPABILITIES = {"asr.local.grammar.v4", "asr.local.grammar.chinese.v4", "asr.cloud.dialog"};

	private static InitParam sInitParam;

	public static synchronized int hciInit(String config, Context context) {
		if (sInitParam != null) {
			return ERR_SYS_ALREADY_INIT;
		}
		sInitParam = new InitParam();
		sInitParam.parseStringConfig(config);
		return OK;
	}

	public static synchronized int hciRelease() {
		if (sInitParam == null) {
			return ERR_SYS_NOT_INIT;
		}
		sInitParam = null;
		return OK;
	}

	/**
	 * After init this always reports that no valid authorisation file exists and leaves expireTime
	 * unfilled, whereas the SDK fills in the expiry date when it holds an authorisation file.
	 */
	public static synchronized int hciGetAuthExpireTime(AuthExpireTime expireTime) {
		return sInitParam == null ? ERR_SYS_NOT_INIT : ERR_AUTH_FILE_INVALID;
	}

	public static synchronized int hciCheckAuth() {
		return sInitParam == null ? ERR_SYS_NOT_INIT : ERR_AUTH_REFUSED;
	}

	public static synchronized int hciGetCapabilityList(String type, CapabilityResult result) {
		if (sInitParam == null) {
			return ERR_SYS_NOT_INIT;
		}
		// The list is always these three fixed capkeys, filtered only by prefix, whatever the
		// config says, whereas the SDK lists the capabilities its authorisation grants.
		for (String capKey : CAPABILITIES) {
			if (type == null || capKey.startsWith(type)) {
				result.getCapabilityList().add(new CapabilityItem(capKey));
			}
		}
		return OK;
	}

	public static String hciGetErrorInfo(int errorCode) {
		switch (errorCode) {
			case OK: return "success";
			case 18: return "session is in use";
			case ERR_SYS_NOT_INIT: return "system not initialised";
			case ERR_SYS_ALREADY_INIT: return "system already initialised";
			case ERR_AUTH_FILE_INVALID: return "no valid authorisation file";
			case ERR_AUTH_REFUSED: return "authorisation refused";
			case 200: return "asr not initialised";
			case 201: return "asr already initialised";
			default: return "error " + errorCode;
		}
	}
}
