package com.tortafen.ui.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.ui.BaseSettingActivity;
import com.tortafen.widget.SettingsSwitchWidget;

import e3.AppBuildInfo;
import e3.SettingsUtil;

import o2.KeyboardHelper;

/**
 * Settings page with one switch per camera alert type. Each switch writes its own setting the
 * moment it changes, so there is no separate save step.
 */
public class UIPrefSettingNaviForCamera extends BaseSettingActivity {

	private ImageView hintIcon;
	private TextView hintDesc;
	private String hintTitle;

	private SettingsSwitchWidget fixedSwitch;
	private SettingsSwitchWidget mobileSwitch;
	private SettingsSwitchWidget distanceSwitch;
	private SettingsSwitchWidget redLightSwitch;
	private SettingsSwitchWidget sectionSwitch;

	private boolean fixedOn;
	private boolean mobileOn;
	private boolean distanceOn;
	private boolean redLightOn;
	private boolean sectionOn;

	@Override
	public void onSetup(Bundle savedInstanceState)
	{
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_navi_hint_camera;
	}

	/**
	 * Runs on every resume, so the switches show the values cached by loadSettings rather than
	 * whatever state they last had on screen.
	 */
	private void restoreSwitches()
	{
		fixedSwitch.setChecked(fixedOn);
		mobileSwitch.setChecked(mobileOn);
		distanceSwitch.setChecked(distanceOn);
		redLightSwitch.setChecked(redLightOn);
		sectionSwitch.setChecked(sectionOn);
	}

	// The section camera switch is hidden when the build date is before 20180720.
	private void hideSectionIfOld()
	{
		String buildDate = AppBuildInfo.getBuildDate(this);
		// With no build date the section switch stays visible.
		if (buildDate == null)
		{
			return;
		}

		try
		{
			// The date is compared as a whole number, so it must be eight digits in year-month-day
			// order: 20180719 hides the switch and 20180720 keeps it. A value that is not a number
			// is logged and leaves the switch visible.
			long buildDateNum = Long.parseLong(buildDate);
			long target = 20180720;
			if (buildDateNum < target)
			{
				sectionSwitch.setVisibility(View.GONE);
			}
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
	}

	private void setSwitchTitles()
	{
		fixedSwitch.setTitle("固定式測速照相");
		mobileSwitch.setTitle("移動式測速照相");
		distanceSwitch.setTitle("行車距離照相");
		redLightSwitch.setTitle("闖紅燈測速照相");
		sectionSwitch.setTitle("區間測速照相");
	}

	private void setupHint()
	{
		// getPageTitle returns this field, so the title is null until this method has run.
		hintTitle = "測速照相提示";
		hintIcon.setImageResource(R.drawable.demo_camera);
		hintDesc.setText(getString(R.string.tv_camera_explain));
	}

	@Override
	public void bindViews()
	{
		hintIcon = (ImageView) findViewById(R.id.navi_hint_icon);
		hintDesc = (TextView) findViewById(R.id.navi_hint_desc);
		fixedSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_camera_fixed);
		mobileSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_camera_mobile);
		distanceSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_camera_distance);
		redLightSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_camera_redlight);
		sectionSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_camera_section);
	}

	@Override
	public void bindListeners()
	{
		fixedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				SettingsUtil.setFixedCameraAlertOn(isChecked);
			}
		});
		mobileSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				SettingsUtil.setMobileCameraAlertOn(isChecked);
			}
		});
		distanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				SettingsUtil.setDistanceCameraAlertOn(isChecked);
			}
		});
		redLightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				SettingsUtil.setRedLightCameraAlertOn(isChecked);
			}
		});
		sectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				SettingsUtil.setSectionCameraAlertOn(isChecked);
			}
		});
	}

	@Override
	public String getPageTitle()
	{
		return hintTitle;
	}

	@Override
	public void loadSettings()
	{
		fixedOn = SettingsUtil.isFixedCameraAlertOn();
		mobileOn = SettingsUtil.isMobileCameraAlertOn();
		distanceOn = SettingsUtil.isDistanceCameraAlertOn();
		redLightOn = SettingsUtil.isRedLightCameraAlertOn();
		sectionOn = SettingsUtil.isSectionCameraAlertOn();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// These use the widgets found in bindViews and must run after it.
		setupHint();
		setSwitchTitles();
		hideSectionIfOld();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		switch (menuItem.getItemId())
		{
			case android.R.id.home:
				// Up returns to the hint list. CLEAR_TOP closes the activities above an existing
				// copy of that page instead of stacking a new one.
				Intent intent = new Intent(this, UIPrefSettingNaviHint.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
		}

		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		restoreSwitches();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s)
	{
		// Indices 0 to 4 follow the switch order: fixed, mobile, distance, red light, section. All
		// five are pushed on every preference change, whichever key s names.
		KeyboardHelper.setCameraAlertEnabled(0, SettingsUtil.isFixedCameraAlertOn());
		KeyboardHelper.setCameraAlertEnabled(1, SettingsUtil.isMobileCameraAlertOn());
		KeyboardHelper.setCameraAlertEnabled(2, SettingsUtil.isDistanceCameraAlertOn());
		KeyboardHelper.setCameraAlertEnabled(3, SettingsUtil.isRedLightCameraAlertOn());
		KeyboardHelper.setCameraAlertEnabled(4, SettingsUtil.isSectionCameraAlertOn());
	}
}
