package com.tortafen;

import net.emome.hamiapps.sdk.ForwardActivity;

//for hami license check, forwards to NaviKing
public class CheckLicense extends ForwardActivity {
	/**
	 * Target activity of the forward; changing it changes which screen opens after the Hami check.
	 */
	@Override
	public Class<NaviKing> getTargetActivity() {
		return NaviKing.class;
	}

}
