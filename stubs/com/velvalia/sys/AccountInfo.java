// Stand-in for the HCI speech SDK seed's account holder (absent): reads appKey, developerKey, cloudUrl and capKey from the asset AccountInfo.txt (key=value lines); without it there is no account.
package com.velvalia.sys;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AccountInfo {
	private static AccountInfo sInstance;
	private final Properties mAccount = new Properties();

	public static synchronized AccountInfo getInstance() {
		if (sInstance == null) {
			sInstance = new AccountInfo();
		}
		return sInstance;
	}

	public boolean loadAccountInfo(Context context) {
		mAccount.clear();
		try (InputStream in = context.getAssets().open("AccountInfo.txt")) {
			mAccount.load(in);
		} catch (IOException e) {
			return false;
		}
		return getAppKey() != null && getDeveloperKey() != null && getCloudUrl() != null && getCapKey() != null;
	}

	public String getAppKey() {
		return mAccount.getProperty("appKey");
	}

	public String getDeveloperKey() {
		return mAccount.getProperty("developerKey");
	}

	public String getCloudUrl() {
		return mAccount.getProperty("cloudUrl");
	}

	public String getCapKey() {
		return mAccount.getProperty("capKey");
	}
}
