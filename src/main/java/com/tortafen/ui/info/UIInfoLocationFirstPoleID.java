/*
 * Intro screen for the pole-ID search, opened by UIInfoLocation while the first-launch flag is
 * set. onCreate clears that flag, so later taps on the pole-ID tab skip this page. The button
 * handler only finishes it, returning to the search tabs.
 */
package com.tortafen.ui.info;

import android.os.Bundle;
import android.view.View;

import com.tortafen.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.BaseGoogleAnalytics;
import com.tortafen.utility.SettingsManager;


public class UIInfoLocationFirstPoleID extends BaseActivity {
	
	@Override
	public void findViews() {
		super.findViews();
	}
	
	@Override
	public void setListener() {		
	}
	
	
	public void onBtnFirstPoleIDSearch(View btn)
	{
		finish();
	}
	
	
	@Override
	public int getLayoutId() {
		return R.layout.info_location_search_pole_first_start;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBackgroundDrawableNull(this);
		// Cleared as soon as the page opens, so it counts as seen even if the user leaves without
		// pressing the button.
		SettingsManager.setFirstPoleIdLaunch(this, false);
		
		BaseGoogleAnalytics.startEasyTrackerThenSendPageView(this, getPageViewName());

	}

	@Override
	public void getBundle(Bundle state) {
	}

	@Override
	public void onResume() {
		super.onResume();

	}
}
