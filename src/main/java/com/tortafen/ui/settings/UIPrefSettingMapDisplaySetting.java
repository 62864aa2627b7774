/*
 * Map display settings hub: three buttons open the icon, color and car-mark sub-pages, and two
 * switches turn 3D city buildings and landmarks on or off. Switch changes are stored through
 * SettingEngine.ThreeDimensionalModel. The resulting preference change is read back and applied to
 * the map engine in onSharedPreferenceChanged. On one device edition, onCreate hides the
 * city-model switch and the car-mark button.
 */
package com.tortafen.ui.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.tortafen.R;
import com.tortafen.navi.SettingEngine;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.ui.BaseSettingActivity;
import com.tortafen.widget.SettingsButtonWidget;
import com.tortafen.widget.SettingsSwitchWidget;



public class UIPrefSettingMapDisplaySetting extends BaseSettingActivity {

	SettingsButtonWidget iconMenuButton, colorButton;
	SettingsSwitchWidget cityModelSwitch, landMarkSwitch;
	SettingsButtonWidget carMarkButton;

	/**
	 * Only the city-model switch and the car-mark button are hidden; the landmark switch stays
	 * visible on every edition. The views must already be found, since this runs after
	 * super.onCreate.
	 */
	private void hideRestrictedViews() {
		if (DeviceHelper.Edition.isA5i2D(this)) {
			cityModelSwitch.setVisibility(View.GONE);
			carMarkButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void findViews() {
		iconMenuButton = (SettingsButtonWidget) findViewById(R.id.btn_openUIPrefSettingMapDisplayIconMenu);
		colorButton = (SettingsButtonWidget) findViewById(R.id.btn_openUIPrefSettingMapDisplayColor);
		cityModelSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_city_model);
		landMarkSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_land_mark);
		carMarkButton = (SettingsButtonWidget) findViewById(R.id.btn_openUIPrefSettingSetCarMark);
	}

	@Override
	public void setListeners() {

		iconMenuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(UIPrefSettingMapDisplaySetting.this,
						UIPrefSettingMapDisplayIconMenu.class);
			}
		});

		colorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(UIPrefSettingMapDisplaySetting.this,
						UIPrefSettingMapDisplayColor.class);
			}
		});
		
		carMarkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openActivity(UIPrefSettingMapDisplaySetting.this,
						UIPrefSettingMapDisplayCarMark.class);
			}
		});

		cityModelSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SettingEngine.ThreeDimensionalModel.setShowBuildingViewOpen(UIPrefSettingMapDisplaySetting.this, isChecked);

					}
				});

		landMarkSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						SettingEngine.ThreeDimensionalModel.setShowLandmarkViewOpen(UIPrefSettingMapDisplaySetting.this, isChecked);
					}
				});
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_settings_map_display;
	}

	@Override
	public String getPageTitle() {
		return getString(R.string.ga_page_view_pref_map_display);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hideRestrictedViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			// Goes back to the main settings page with FLAG_ACTIVITY_CLEAR_TOP, so an existing
			// instance is reused instead of a new one being stacked on top.
			startActivity(new Intent(UIPrefSettingMapDisplaySetting.this,
					UIPrefSettingMain.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences pref, final String key) {

		// Both branches reapply the stored flag through its getter rather than the switch state,
		// so the engine follows what was actually saved. Any other key is ignored.
		if (key.equals("showCitymodel")) {
			// 立體模型
			SettingEngine.ThreeDimensionalModel.setShowBuilding(SettingEngine.ThreeDimensionalModel.isShowCityModelBuilding());
		} else if (key.equals("showLandMark")) {
			// 圖示標注
			SettingEngine.ThreeDimensionalModel.setShowLandmark(SettingEngine.ThreeDimensionalModel.isShowLandmark());
		}
	}

	@Override
	public void onExtraBundle(Bundle extras) {
	}

	@Override
	public void loadSettings() {
		// The same getters are used when a preference change is applied, so the switches and the
		// engine read from one source.
		cityModelSwitch.setChecked(SettingEngine.ThreeDimensionalModel.isShowCityModelBuilding());
		landMarkSwitch.setChecked(SettingEngine.ThreeDimensionalModel.isShowLandmark());
	}

}
