package com.tortafen.utility.auther;

import com.tortafen.OpeningActivity;
import com.tortafen.utility.SettingsManager;

import net.emome.hamiapps.sdk.ForwardActivity;

public class CheckLicenseN5 extends ForwardActivity {
	@Override
	public Class<OpeningActivity> getTargetActivity() {
		SettingsManager.HamiAuthN5.setHamiN5Success(this);
		LicenseHelper.setLicenseState(true);
		return OpeningActivity.class;
	}
}//class
