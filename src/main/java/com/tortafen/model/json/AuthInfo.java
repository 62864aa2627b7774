/*
 * Builds the JSON request body for an authorization or service check. getJSONResult writes
 * "input_code" with the pass code inherited from WebPostImpl, opens the "input_datas" array, and
 * calls one helper chosen by mAuthService. Each helper writes one object into that open array,
 * using positional values from mParameter. The writer's state is shared, so a helper must run
 * between array() and endArray().
 */
package com.tortafen.model.json;

import org.json.JSONException;
import org.json.JSONStringer;

public class AuthInfo extends WebPostImpl {
	int mAuthService;
	/**
	 * Which index means what depends on mAuthService; for example, with CHECKNAVI_N5 index 0 is
	 * the username and index 1 the password. An array shorter than the helper expects throws
	 * ArrayIndexOutOfBoundsException, which the JSONException handlers do not catch.
	 */
	String[] mParameter;

	public static final int CHECKNAVI_N5 = 1;
	public static final int REGISTER_SERVICE_3DN5 = 2;
	public static final int CHECK_SERVICE_3D = 3;
	public static final int CHECK_SERVICE_HAMI3D = 0;
	public static final int CHECK_SERVICE_3DLite = 4;
	public static final int CHECK_SERVICE_SAMSUNG_STD = 5;
	public static final int Check_Service_Hami3D_60D = 6;

	public static final int N5_CHECK_SERVICE_N5LITE = 7;
	public static final int N5_CHECK_SERVICE_ANDROID = 8;
	public static final int N5_CHECK_SERVICE_ANDROID_MI = 9;

	public AuthInfo(String passCode, int authService, String[] parameter) {
		mPassCode = passCode;
		mAuthService = authService;
		mParameter = parameter;
	}

	@Override
	public String getJSONResult() {
		String jsonResult = null;
		try {
			JSONStringer writer = new JSONStringer();
			writer.object();
			writer.key("input_code");
			writer.value(mPassCode);
			writer.key("input_datas");
			writer.array();
			// A service code with no matching case writes nothing, giving "input_datas":[]. For
			// example, CHECK_SERVICE_3DLite (4) shares the device-ID body with three other codes
			// and yields {"input_code":…,"input_datas":[{"str_DeviceID":mParameter[0]}]}.
			switch (mAuthService) {
			case CHECKNAVI_N5:
				addInputDataForCheckNavi_N5(writer);
				break;
			case REGISTER_SERVICE_3DN5:
				addInputDataForRegister_Service_3DN5(writer);
				break;
			case CHECK_SERVICE_3D:
				addInputDataForCheck_Service_3DN5(writer);
				break;
			case CHECK_SERVICE_HAMI3D:
			case CHECK_SERVICE_3DLite:
			case CHECK_SERVICE_SAMSUNG_STD:
			case Check_Service_Hami3D_60D:
				addCommonTrialData(writer);
				break;
			case N5_CHECK_SERVICE_ANDROID:
			case N5_CHECK_SERVICE_ANDROID_MI:
				addN5CommonTrialData(writer);
				break;
			case N5_CHECK_SERVICE_N5LITE:
				addN5LiteCommonTrialData(writer);
				break;
			}
			writer.endArray();
			writer.endObject();
			jsonResult = writer.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonResult;
	}

	/**
	 * Writes the hardware ID for the N5 Android check services.
	 * 
	 * @param writer
	 */
	public void addN5CommonTrialData(JSONStringer writer) {
		try {
			writer.object();
			writer.key("HardwareID");
			writer.value(mParameter[0]);
			writer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the hardware ID and version for the N5 Lite check service.
	 * 
	 * @param writer
	 */
	public void addN5LiteCommonTrialData(JSONStringer writer) {
		try {
			writer.object();
			writer.key("HardwareID");
			writer.value(mParameter[0]);

			writer.key("Version");
			writer.value(mParameter[1]);
			writer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the device ID for the common trial check services.
	 * 
	 * @param writer
	 */
	public void addCommonTrialData(JSONStringer writer) {
		try {
			writer.object();
			writer.key("str_DeviceID");
			writer.value(mParameter[0]);
			writer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used for CHECKNAVI_N5; both credentials are written as plain JSON strings.
	 */
	public void addInputDataForCheckNavi_N5(JSONStringer writer) {
		try {
			writer.object();
			writer.key("Username");
			writer.value(mParameter[0]);
			writer.key("Password");
			writer.value(mParameter[1]);
			writer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Index 0 is written as the IP and index 1 as the device ID, so the caller must pass them in
	 * that order.
	 */
	public void addInputDataForRegister_Service_3DN5(JSONStringer writer) {
		try {
			writer.object();
			writer.key("str_IP");
			writer.value(mParameter[0]);
			writer.key("str_DeviceID");
			writer.value(mParameter[1]);
			writer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Although the key is "int_PhoneID", mParameter[0] is a String, so the phone ID goes out as a
	 * JSON string, not a number.
	 */
	public void addInputDataForCheck_Service_3DN5(JSONStringer writer) {
		try {
			writer.object();
			writer.key("int_PhoneID");
			writer.value(mParameter[0]);
			writer.key("str_DeviceID");
			writer.value(mParameter[1]);
			writer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
