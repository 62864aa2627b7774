/*
 * Shows five on/off switches for camera alert types, saving each one as soon as it is toggled,
 * below a hint icon and explanation text. loadSettings copies the stored flags into five boolean
 * fields, and onResume writes those fields into the switches, so loadSettings must have run before
 * onResume for the switches to match storage. Four flags go through SettingEngine.CameraWarnning.
 * The driving-distance flag is read and written directly in shared preferences. Whenever any
 * preference changes, all five flags are pushed to SettingEngine.setSoundOfCamera by fixed index.
 */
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
import com.tortafen.navi.SettingEngine;
import com.tortafen.ui.BaseSettingActivity;
import com.tortafen.widget.SettingsSwitchWidget;



public class UIPrefSettingNaviForCamera extends BaseSettingActivity {

	private ImageView hintIcon;
	private TextView hintDesc;
	/**
	 * Set only by setupHint during onCreate and returned by getPageTitle, so it is null before
	 * that call.
	 */
	private String hintTitle;

	private SettingsSwitchWidget fixedSwitch;
	private SettingsSwitchWidget mobileSwitch;
	private SettingsSwitchWidget distanceSwitch;
	private SettingsSwitchWidget redLightSwitch;
	private SettingsSwitchWidget sectionSwitch;

	/**
	 * Snapshot of stored flags, filled by loadSettings and read by restoreSwitches. Toggling a
	 * switch writes to storage, not to these fields.
	 */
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
	 * Applies the snapshot taken by loadSettings. Without a prior loadSettings, every switch would
	 * be set unchecked, because that is the default value of a boolean field.
	 */
	private void restoreSwitches()
	{
		fixedSwitch.setChecked(fixedOn);
		mobileSwitch.setChecked(mobileOn);
		distanceSwitch.setChecked(distanceOn);
		redLightSwitch.setChecked(redLightOn);
		sectionSwitch.setChecked(sectionOn);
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
				SettingEngine.CameraWarnning.setFixedCameraViewOpen(UIPrefSettingNaviForCamera.this, isChecked);
			}
		});
		mobileSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				SettingEngine.CameraWarnning.setMobileCameraViewOpen(UIPrefSettingNaviForCamera.this, isChecked);
			}
		});
		distanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Unlike the other four switches, this flag has no CameraWarnning setter. It is
				// written straight to preferences under CAMERA_ALERT_FOR_DRIVING_DISTANCE, and
				// commit() finishes the write before returning.
				SettingEngine.getEditor(UIPrefSettingNaviForCamera.this).putBoolean(SettingDefaultValue.CAMERA_ALERT_FOR_DRIVING_DISTANCE, isChecked).commit();
			}
		});
		redLightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				SettingEngine.CameraWarnning.setRedLightCameraViewOpen(UIPrefSettingNaviForCamera.this, isChecked);
			}
		});
		sectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				SettingEngine.CameraWarnning.setDistanceCameraViewOpen(UIPrefSettingNaviForCamera.this, isChecked);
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
		fixedOn = SettingEngine.CameraWarnning.getFixedCamera();
		mobileOn = SettingEngine.CameraWarnning.getMobileCamera();
		// The default of true means a key that was never saved counts as enabled.
		// onSharedPreferenceChanged and the hint page's camera summary read the same key with the
		// same default.
		distanceOn = SettingEngine.getSharedPreferencesInstance(UIPrefSettingNaviForCamera.this).getBoolean(SettingDefaultValue.CAMERA_ALERT_FOR_DRIVING_DISTANCE, true);
		redLightOn = SettingEngine.CameraWarnning.getRedLightCamera();
		sectionOn = SettingEngine.CameraWarnning.getDistanceCamera();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setupHint();
		setSwitchTitles();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		switch (menuItem.getItemId())
		{
			case android.R.id.home:
				// Up returns to the hint menu. FLAG_ACTIVITY_CLEAR_TOP reuses an instance already
				// in the task and finishes the activities above it, instead of stacking a new
				// copy.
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
		// Runs on every return to the page and pushes the last loaded snapshot into the switches.
		restoreSwitches();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s)
	{
		// The key argument is ignored, so every change resyncs all five flags. Indices 0 to 4
		// follow the switch order: fixed, mobile, driving distance, red light, section. Changing
		// only red light still re-sends indices 0 through 4.
		SettingEngine.setSoundOfCamera(0, SettingEngine.CameraWarnning.getFixedCamera());
		SettingEngine.setSoundOfCamera(1, SettingEngine.CameraWarnning.getMobileCamera());
		SettingEngine.setSoundOfCamera(2, SettingEngine.getSharedPreferencesInstance(UIPrefSettingNaviForCamera.this).getBoolean(SettingDefaultValue.CAMERA_ALERT_FOR_DRIVING_DISTANCE, true));
		SettingEngine.setSoundOfCamera(3, SettingEngine.CameraWarnning.getRedLightCamera());
		SettingEngine.setSoundOfCamera(4, SettingEngine.CameraWarnning.getDistanceCamera());
	}
}
