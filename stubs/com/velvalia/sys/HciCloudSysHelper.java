// Stand-in for the HCI speech SDK seed's system helper (absent): starts the SDK system module with the account.
package com.velvalia.sys;

import android.content.Context;

import com.velvalia.hcicloudsdk.api.HciCloudSys;
import com.velvalia.hcicloudsdk.common.InitParam;

public class HciCloudSysHelper {
	private static HciCloudSysHelper sInstance;

	public static synchronized HciCloudSysHelper getInstance() {
		if (sInstance == null) {
			sInstance = new HciCloudSysHelper();
		}
		return sInstance;
	}

	public int init(Context context) {
		AccountInfo account = AccountInfo.getInstance();
		InitParam initParam = new InitParam();
		initParam.addParam("authPath", context.getFilesDir().getAbsolutePath());
		initParam.addParam("appKey", account.getAppKey());
		initParam.addParam("developerKey", account.getDeveloperKey());
		initParam.addParam("cloudUrl", account.getCloudUrl());
		return HciCloudSys.hciInit(initParam.getStringConfig(), context);
	}

	public int release() {
		return HciCloudSys.hciRelease();
	}
}
