/*
 * A forwarding activity that, when asked for its target, records a successful license in settings
 * and in LicenseHelper, then returns NaviKing as the activity to open.
 */
package com.tortafen.utility.auther;

import com.tortafen.NaviKing;
import com.tortafen.utility.SettingsManager;

import net.emome.hamiapps.sdk.ForwardActivity;

public class CheckLicenseN5 extends ForwardActivity {
	@Override
	public Class<NaviKing> getTargetActivity() {
		SettingsManager.HamiAuthN5.setHamiN5Success(this);
		LicenseHelper.setLicenseState(true);
		return NaviKing.class;
	}
}//class
