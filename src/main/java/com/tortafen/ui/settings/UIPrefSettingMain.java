/*
 * The navigation settings menu screen: buttons open sub-screens or the home and company pages, and
 * switches write their values straight to stored settings. onCreate calls updateSummaries, which
 * loads the home and office records into homeInfo and companyInfo and shows their names as button
 * summaries. It then sets the analytics category and adjusts which rows are visible. onResume
 * reloads the same records, so openHomeOrCompany always acts on data read at the latest create or
 * resume. Every click handler except the background-map switch first sends an analytics event
 * under categoryName and then acts.
 */
package com.tortafen.ui.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.tortafen.R;
import com.tortafen.ui.BaseSettingActivity;
import com.tortafen.ui.info.UIInfoHomeOrCompany;
import com.tortafen.ui.info.UIInfoHomeOrCompanyInfo;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;
import com.tortafen.utility.navi.RecordGpsLogManager;
import com.tortafen.widget.SettingsButtonWidget;
import com.tortafen.widget.SettingsSwitchWidget;


public class UIPrefSettingMain extends BaseSettingActivity {

	// UI references.
	SettingsButtonWidget naviHintButton;
	SettingsButtonWidget mapDisplaySettingButton;
	SettingsButtonWidget defaultRoutingModeButton;
	SettingsButtonWidget gpsLocationMethodButton;
	SettingsSwitchWidget gpsLogSwitch;
	SettingsSwitchWidget backgroundGpsCloseSwitch;
	SettingsSwitchWidget mapGoBackgroundSwitch;
	SettingsButtonWidget homeButton;
	SettingsButtonWidget companyButton;

	// variables.
	HomeOrOffice homeInfo;
	HomeOrOffice companyInfo;
	/**
	 * Set once in onCreate by initCategoryName and used as the event category by every analytics
	 * call in the listeners.
	 */
	public String categoryName;

	//intent key
	public final String parentFromSettingKey = "isParentFromSetting";

	@Override
	public int getLayoutId() {
		return R.layout.activity_info_setting_main;
	}


	@Override
	public void bindViews() {
		naviHintButton = (SettingsButtonWidget) findViewById(R.id.btn_openUIPrefSettingNaviHint);
		mapDisplaySettingButton = (SettingsButtonWidget) findViewById(R.id.btn_openUIPrefSettingMapDisplaySetting);
		defaultRoutingModeButton = (SettingsButtonWidget) findViewById(R.id.btn_openUIPrefSettingDefaultRoutingMode);
		gpsLocationMethodButton = (SettingsButtonWidget) findViewById(R.id.btn_userSelectedGpsLocationMethod);
		gpsLogSwitch = (SettingsSwitchWidget) findViewById(R.id.btn_recored_gps_log);
		backgroundGpsCloseSwitch = (SettingsSwitchWidget) findViewById(R.id.btn_userBackgourdCloseGps);
		mapGoBackgroundSwitch = (SettingsSwitchWidget) findViewById(R.id.btn_Map_Go_Background);
		homeButton = (SettingsButtonWidget) findViewById(R.id.btn_setting_home);
		companyButton = (SettingsButtonWidget) findViewById(R.id.btn_setting_company);
	}


	@Override
	public void refreshSwitches() {
		// Each switch mirrors a stored value, so reopening the screen shows the saved state rather
		// than the layout default.
		backgroundGpsCloseSwitch.setChecked(SettingsManager.getBackgroudReceiveGpsSignal(this));
		gpsLogSwitch.setChecked(RecordGpsLogManager.getRecoredGpsLogVaule(this));
		mapGoBackgroundSwitch.setChecked(SettingsManager.getMapGoBackgroundBtn(this));
	}


	@Override
	public void setListeners() {

		naviHintButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendGaEvent(categoryName, R.string.ga80_action_about_navi_setting_click_prompt_msg);
				openActivity(UIPrefSettingMain.this, UIPrefSettingNaviHint.class);
			}
		});

		mapDisplaySettingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendGaEvent(categoryName, R.string.ga81_action_about_navi_setting_click_show_map);
				openActivity(UIPrefSettingMain.this, UIPrefSettingMapDisplaySetting.class);
			}
		});

		defaultRoutingModeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendGaEvent(categoryName, R.string.ga83_action_about_navi_setting_click_default_navi_mode);
				Intent intent = new Intent(UIPrefSettingMain.this, UIPrefSettingDefaultRoutingMode.class);
				// CLEAR_TOP reuses an instance already in the task, clearing the activities above
				// it, so repeated visits do not stack copies of the screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(parentFromSettingKey, true);
				startActivity(intent);
			}
		});

		gpsLocationMethodButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendGaEvent(categoryName, R.string.ga83_1_action_about_navi_setting_click_gps_location);
				Intent intent = new Intent(UIPrefSettingMain.this, UIPrefSettingGps.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(parentFromSettingKey, true);
				startActivity(intent);
			}
		});

		// CompoundButton calls this listener on every change of checked state, including changes
		// made with setChecked in refreshSwitches once this listener is attached.
		gpsLogSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				sendGaEvent(
						categoryName,
						R.string.ga87_action_about_navi_setting_click_record_gps_log);

				// The setting is stored before recording starts or ends, so the saved flag and the
				// recorder state match even if the start or end call fails.
				RecordGpsLogManager.setRecoredGpsLogVaule(UIPrefSettingMain.this, isChecked);
				if(isChecked){
					RecordGpsLogManager.startRecored(UIPrefSettingMain.this);
				}
				else{
					RecordGpsLogManager.endRecored(UIPrefSettingMain.this);
				}
			}
		});

		// Only stores the value; unlike the other switches, this one sends no analytics event.
		mapGoBackgroundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SettingsManager.setMapGoBackgroundBtn(UIPrefSettingMain.this, isChecked);
			}
		});


		backgroundGpsCloseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sendGaEvent(categoryName, R.string.ga87_action_about_navi_setting_click_get_gps_signal_if_free_navi);
				SettingsManager.setBackgroudReceiveGpsSignal(UIPrefSettingMain.this, isChecked);
			}
		});

		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendGaEvent(categoryName, R.string.ga85_action_about_navi_setting_click_home);
				// Type 2 selects the home record in openHomeOrCompany.
				openHomeOrCompany(2);
			}
		});

		companyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendGaEvent(categoryName, R.string.ga86_action_about_navi_setting_click_company);
				// Type 4 selects the company record; openHomeOrCompany treats any value other than
				// 2 this way.
				openHomeOrCompany(4);
			}
		});
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

	}


	@Override
	public String getEventName() {
		return getString(R.string.ga_event_navi_setting);
	}


	/**
	 * Hidden when any one of the three flags is true. Nothing here sets it visible again, so it
	 * keeps the layout's visibility otherwise.
	 */
	void hideGpsButtonIfNeeded() {
		if (FeatureFlags.isGpsMethodLocked(this)
				|| FeatureFlags.isGpsMethodPreset(this)
				|| FeatureFlags.isGpsMethodUnsupported(this)) {
			gpsLocationMethodButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets visibility in both branches, so each call applies the current flag value.
	 */
	void hideBackgroundSwitchIfNeeded(){
		if(FeatureFlags.isBackgroundModeUnsupported(this)){
			mapGoBackgroundSwitch.setVisibility(View.GONE);
		}
		else{
			mapGoBackgroundSwitch.setVisibility(View.VISIBLE);
		}
	}

	void showGpsLogSwitch(){
		gpsLogSwitch.setVisibility(View.VISIBLE);
	}


	/**
	 * An unset record opens the setup screen for that type, except in multi-window mode, where
	 * only a message is shown. A set record opens the detail screen with its name and address.
	 * Example: with home set to name "A", type 2 opens UIInfoHomeOrCompanyInfo with "A".
	 */
	public void openHomeOrCompany(int infoSetupType) {

		String address;
		String name;
		boolean isEmpty;

		// 2: home, 4: company
		if (infoSetupType == 2) {
			name = homeInfo.name;
			address = homeInfo.addr;
			isEmpty = homeInfo.isEmpty();
		} else {
			name = companyInfo.name;
			address = companyInfo.addr;
			isEmpty = companyInfo.isEmpty();
		}

		if (isEmpty) {
			if (isInMultiWindow()) {
				showMessage(getString(R.string.not_support_multi_win_msg));
			} else {
				startActivity(UIInfoHomeOrCompany.createIntent(
						this,
						UIInfoHomeOrCompany.class,
						infoSetupType));
			}
		} else {
			Intent intent = UIInfoHomeOrCompanyInfo.createIntent(
					this,
					UIInfoHomeOrCompanyInfo.class,
					name,
					address,
					infoSetupType);

			startActivity(intent);
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before any click handler can run, because it fills homeInfo and companyInfo.
		updateSummaries();
		initCategoryName();
		hideGpsButtonIfNeeded();
		showGpsLogSwitch();
		hideBackgroundSwitchIfNeeded();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The Up button closes this screen instead of opening a parent activity.
		case android.R.id.home:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onPreSetup(Bundle savedInstanceState) {

	}


	private void initCategoryName() {
		categoryName = getString(R.string.ga_category_about_navi_setting);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so changes stored by the home and company screens opened from
		// here show when the user comes back.
		updateSummaries();
		if (Utility.isNetworkWorking(this)) {
			// The sync runs only when a network is available. Its result is not acted on here.
			MemberHelper.syncAgainIfPreviousFail(this);
		}
	}


	public void updateSummaries() {

		homeInfo = SettingsManager.getHomeInfo(this);
		companyInfo = SettingsManager.getOfficeInfo(this);

		// If the name is empty the "not set" text is shown.
		String homeTitle = homeInfo.name;

		String companyTitle = companyInfo.name;

		String unSettedTitle = getString(R.string.tv_un_setup);

		homeButton.setSummary(homeTitle.length() > 0 ? homeTitle
				: unSettedTitle);

		companyButton.setSummary(companyTitle.length() > 0 ? companyTitle
				: unSettedTitle);

	}

}
