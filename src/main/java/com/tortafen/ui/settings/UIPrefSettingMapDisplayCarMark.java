/*
 * Lists the vehicle types as five buttons; each one opens UIPrefSettingMapChangeCarMark for result
 * with types 0 through 4. When that screen returns, with any result, the engine marker is reset to
 * the stored one for the current route's vehicle. Row heights are a fraction of the screen height,
 * and they are set again on every configuration change. When the feature flags hide the bike
 * types, two rows are hidden and the rest grow taller.
 */
package com.tortafen.ui.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.tortafen.R;
import com.tortafen.navi.RouteManager;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.model.Vehicle;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;
import com.tortafen.ui.BaseSettingActivity;
import com.tortafen.widget.SettingsButtonWidget;


public class UIPrefSettingMapDisplayCarMark extends BaseSettingActivity {

	// intents received params
	public final String titleKey = "車輛圖示設定頁";
	// UI variables
	SettingsButtonWidget carButton;

	SettingsButtonWidget bigBikeButton;
	
	SettingsButtonWidget scooterButton;
	
	SettingsButtonWidget truckButton;
	
	SettingsButtonWidget bigTruckButton;
	
	/**
	 * Set only by applyCompactLayout during onCreate; it changes the row-height divisor from 6 to
	 * 4.
	 */
	private boolean compactLayout;

	@Override
	public int getLayoutId() {
		return R.layout.activity_map_display_car_mark;
	}

	@Override
	public void bindViews() {
		carButton = (SettingsButtonWidget) findViewById(R.id.btn_car_mark_car);
		bigBikeButton = (SettingsButtonWidget) findViewById(R.id.btn_car_mark_big_bike);
		scooterButton = (SettingsButtonWidget) findViewById(R.id.btn_car_mark_scooter);
		truckButton = (SettingsButtonWidget) findViewById(R.id.btn_car_mark_truck);
		bigTruckButton = (SettingsButtonWidget) findViewById(R.id.btn_car_mark_big_truck);
	}

	@Override
	public void setListeners() {
		carButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = UIPrefSettingMapChangeCarMark.createIntent(
						UIPrefSettingMapDisplayCarMark.this,
						0);
				
				// All five buttons use request code 0, and onActivityResult does not tell them
				// apart.
				startActivityForResult(intent, 0);
			}
		});
		
		bigBikeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = UIPrefSettingMapChangeCarMark.createIntent(
						UIPrefSettingMapDisplayCarMark.this,
						1);
				
				startActivityForResult(intent, 0);
			}
		});
		
		scooterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = UIPrefSettingMapChangeCarMark.createIntent(
						UIPrefSettingMapDisplayCarMark.this,
						2);
				
				startActivityForResult(intent, 0);
			}
		});
		
		truckButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = UIPrefSettingMapChangeCarMark.createIntent(
						UIPrefSettingMapDisplayCarMark.this,
						3);
				
				startActivityForResult(intent, 0);
			}
		});
		
		bigTruckButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = UIPrefSettingMapChangeCarMark.createIntent(
						UIPrefSettingMapDisplayCarMark.this,
						4);
				
				startActivityForResult(intent, 0);
			}
		});
		
	}

	@Override
	public void refreshSwitches() {
		
	}

	@Override
	public String getEventName() {
		return titleKey;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores the request code, result code and data. It always restores the marker of the
		// current route's vehicle, because the change screen leaves its preview marker in the
		// engine.
		super.onActivityResult(requestCode, resultCode, data);
		int carType = SettingsManager.VehicleSetting.getCarMarkDisplayType(this, RouteManager.getCurrentRouteIndex());
		int markIndex = SettingsManager.VehicleSetting.getCarMarkDisplayStyleIndex(this, new Vehicle(carType));
		CitusApi.VehicleApi.setVehicleMark(carType, markIndex);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateItemHeight();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The compact layout applies only when not all vehicles are enabled and the bike flag is
		// set.
		if (!FeatureFlags.isAllVehiclesEnabled(this)) {
			if (FeatureFlags.isBikeHidden(this)) {
				applyCompactLayout();
			}
		}
		// Runs after the compact decision, so the divisor matches the buttons that are visible.
		updateItemHeight();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
				
		switch(item.getItemId()){
		
			case android.R.id.home:
				// CLEAR_TOP returns to an existing display-settings screen instead of starting a
				// new copy on top.
				Intent intent = new Intent(this, UIPrefSettingMapDisplaySetting.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
		
		}
			
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPreSetup(Bundle savedInstanceState) {

	}

	private int getScreenHeight() {
		return Utility.getScreenSize(this).y;
	}

	private void applyCompactLayout() {
		bigBikeButton.setVisibility(View.GONE);
		scooterButton.setVisibility(View.GONE);
		compactLayout = true;
	}

	private void updateItemHeight() {
		// Integer division: a 1920 px tall screen gives rows of 480 px in the compact layout and
		// 320 px otherwise.
		int sectionHeight = compactLayout
				? getScreenHeight() / 4
				: getScreenHeight() / 6;

		LinearLayout.LayoutParams params =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sectionHeight);

		// One params object is shared by all five buttons, hidden ones included.
		carButton.setWidgetLayoutParams(params);
		bigBikeButton.setWidgetLayoutParams(params);
		scooterButton.setWidgetLayoutParams(params);
		truckButton.setWidgetLayoutParams(params);
		bigTruckButton.setWidgetLayoutParams(params);
	}

}
