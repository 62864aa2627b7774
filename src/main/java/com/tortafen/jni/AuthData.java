/*
 * Gathers the data used for authentication: the hardware ID, an activation code and two VR codes.
 * The no-argument constructor reads the build type from native HashKey and uses it to choose where
 * the activation code comes from. The VR codes come from the private RegistrationData preferences.
 * The int constructor sets no fields; it only switches the UI to the purchase detail layout.
 */
package com.tortafen.jni;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DeviceHelper;

public class AuthData {
	public String HWKey;
	public String ActiveCode;
	public String VRActiveCode; 
	public String VRAuthCode; 
	int HashKeyValue;
	
	public AuthData (){
		SharedPreferences settings = NaviKing.getInstance()
				.getSharedPreferences(
						"RegistrationData",
						Context.MODE_PRIVATE);
		HashKeyValue =  HashKey.IsSoftPlaza();
		// The scratch-card check overrides the native result, so the build is treated as
		// GOOGLE_MARKET_PRO.
		if (DeviceHelper.IsScratchCard10_VersionSet(NaviKing.getInstance()))
			HashKeyValue = HashKey.GOOGLE_MARKET_PRO;
		HWKey = AuthManager.GetHardwareId(NaviKing.getInstance());
		// These four build types take the code from native code; any other type uses the stored
		// strAuthNumber, or an empty string if it was never saved.
		if (HashKeyValue == HashKey.CHT_HAMIAPPS_PRO 
				|| HashKeyValue == HashKey.GOOGLE_MARKET_PRO 
				|| HashKeyValue == HashKey.MIO_PAD
				|| HashKeyValue == HashKey.SAMSUNG_PRO)
			ActiveCode = HashKey.GetActiveCode();
		else
			ActiveCode = settings.getString(
					"strAuthNumber", "");
		VRActiveCode = settings.getString(
				"strVRActiveCode", "");
		VRAuthCode = settings.getString(
				"strVRAuthCode", "");

	}
	public AuthData(int ErrorCode){
		// The layout change is posted to the UI thread, so this constructor can run on any thread.
		NaviKing.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SceneManager.setUIView(R.layout.setting_purchase_detail);
			}
		});
	}
	
}
