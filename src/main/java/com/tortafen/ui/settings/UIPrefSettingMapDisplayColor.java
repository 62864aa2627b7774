/*
 * Lets the user pick one of three map color modes (automatic, day, night) as radio buttons, and
 * applies the stored mode to the map engine. loadSettings caches the stored mode in the static
 * colorType, and onResume checks the matching button. Checking a button unchecks the others and
 * stores the mode through SettingEngine.MapColor.setMapColorType. The resulting "naviColorType"
 * preference change is read back and handed to setMapColorMode via saveColorType.
 */
package com.tortafen.ui.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.tortafen.R;
import com.tortafen.navi.SettingEngine;
import com.tortafen.ui.BaseSettingActivity;
import com.tortafen.widget.SettingsRadioButtonWidget;
import com.tortafen.widget.SettingsRadioGroupWidget;



public class UIPrefSettingMapDisplayColor extends BaseSettingActivity {

	public final String pageTitle = "地圖配色設定頁";
	
	SettingsRadioGroupWidget radioGroup;
	/**
	 * Built in code by createRadioButtons rather than found in the layout, so they stay null until
	 * setListeners has run.
	 */
	SettingsRadioButtonWidget autoRadio, sunRadio, nightRadio;

	// 0 = day, 1 = night, 2 = auto
	private static int colorType;

	/**
	 * Only the three known mode constants reach the engine; any other value is ignored without
	 * error.
	 */
	private void saveColorType(int type) {
		switch (type) {
		case SettingEngine.MAP_COLOR_MODE_DAY:
			SettingEngine.MapColor.setMapColorMode(SettingEngine.MAP_COLOR_MODE_DAY);
			break;
		case SettingEngine.MAP_COLOR_NIGHT:
			SettingEngine.MapColor.setMapColorMode(SettingEngine.MAP_COLOR_NIGHT);
			break;
		case SettingEngine.MAP_COLOR_MODE_AUTO:
			SettingEngine.MapColor.setMapColorMode(SettingEngine.MAP_COLOR_MODE_AUTO);
			break;
		default:
			break;
		}
	}

	@Override
	public void findViews() {
		radioGroup = (SettingsRadioGroupWidget) findViewById(R.id.mapColor_radio_group_widget);
	}

	@Override
	public void setListeners() {
		// The buttons must exist before listeners can be attached, which is why they are created
		// here and not in findViews.
		createRadioButtons();
		
		autoRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// The index is the button's position in the group as added by
					// addRadioButtonsToGroup (auto 0, sun 1, night 2), not the mode constant;
					// reordering the adds means changing these indexes.
					radioGroup.setOtherRadioButtonUncheck(0);
					SettingEngine.MapColor.setMapColorType(UIPrefSettingMapDisplayColor.this, SettingEngine.MAP_COLOR_MODE_AUTO);
				}
			}
		});
		
		sunRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				if (isChecked) {
					radioGroup.setOtherRadioButtonUncheck(1);
					SettingEngine.MapColor.setMapColorType(UIPrefSettingMapDisplayColor.this, SettingEngine.MAP_COLOR_MODE_DAY);
				}
				
			}
		});
		
		nightRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				if (isChecked) {
					radioGroup.setOtherRadioButtonUncheck(2);
					SettingEngine.MapColor.setMapColorType(UIPrefSettingMapDisplayColor.this, SettingEngine.MAP_COLOR_NIGHT);
				}
				
			}
		});
	}

	private void createRadioButtons() {
		autoRadio = new SettingsRadioButtonWidget(this);
		sunRadio = new SettingsRadioButtonWidget(this);
		nightRadio = new SettingsRadioButtonWidget(this);
		
		autoRadio.setTitle(getString(R.string.map_color_auto));
		sunRadio.setTitle(getString(R.string.map_color_sun));
		nightRadio.setTitle(getString(R.string.map_color_night));
	}
	
	/**
	 * Needs radioGroup from findViews and the buttons from createRadioButtons, so both must have
	 * run by the time super.onCreate returns.
	 */
	private void addRadioButtonsToGroup() {
		radioGroup.addRadioButton(autoRadio);
		radioGroup.addRadioButton(sunRadio);
		radioGroup.addRadioButton(nightRadio);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_map_color;
	}

	@Override
	public String getPageTitle() {
		return pageTitle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addRadioButtonsToGroup();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		restoreSelection();
	}

	/**
	 * Because colorType is static, it keeps the last loaded value across instances of this page; a
	 * value matching no known mode leaves every button unchanged.
	 */
	private void restoreSelection() {
		switch (colorType) {
		case SettingEngine.MAP_COLOR_MODE_DAY:
			sunRadio.setChecked(true);
			break;
		case SettingEngine.MAP_COLOR_NIGHT:
			nightRadio.setChecked(true);
			break;
		case SettingEngine.MAP_COLOR_MODE_AUTO:
			autoRadio.setChecked(true);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing display-settings page and closes the
			// pages above it, instead of stacking a new copy.
			startActivity(new Intent(UIPrefSettingMapDisplayColor.this,
					UIPrefSettingMapDisplaySetting.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onExtraBundle(Bundle extras) {
		
	}

	@Override
	public void loadSettings() {
		colorType = SettingEngine.MapColor.getMapColorType();
	}

	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
		
		// The mode is read back from storage rather than taken from the switch, so the engine gets
		// what was actually saved.
		if (key.equals("naviColorType")) {
			saveColorType(SettingEngine.MapColor.getMapColorType());
		}
		
	}

}
