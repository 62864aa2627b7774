/*
 * Builds the JSON registration-info body: the pass code plus one object with the hardware ID and,
 * when set, the software version.
 */
package com.tortafen.model.json;

import org.json.JSONStringer;

public class CarNaviRegisterInfoCode extends WebPostImpl {
	public static final String LIMIT_DATE_RENEW = "-1";
	String mHardwareId;
	String mSoftVersion;

	/**
	 * Leaves mSoftVersion null, which getJSONResult handles like an empty version by leaving out
	 * SoftVer.
	 */
	public CarNaviRegisterInfoCode(String passCode, String deviceId) {
		mPassCode = passCode;
		mHardwareId = deviceId;
	}

	public CarNaviRegisterInfoCode(String passCode, String deviceId,
			String softVersion) {
		mPassCode = passCode;
		mHardwareId = deviceId;
		mSoftVersion = softVersion;
	}

	@Override
	public String getJSONResult() {
		String jsonResult = "";
		try {
			JSONStringer writer = new JSONStringer();
			writer.object();
			writer.key("input_code").value(mPassCode);
			writer.key("input_datas");
			writer.array();

			writer.object();
			// Unlike CarNaviActiveCode, a null version is checked for here; SoftVer is written
			// before HardwareID.
			if (mSoftVersion != null && mSoftVersion.length() > 0)
				writer.key("SoftVer").value(mSoftVersion);
			writer.key("HardwareID").value(mHardwareId);
			writer.endObject();

			writer.endArray();
			writer.endObject();

			jsonResult = writer.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonResult;
	}
}
