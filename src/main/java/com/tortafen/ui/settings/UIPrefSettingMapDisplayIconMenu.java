/*
 * Shows twelve on/off switches, one per map point-of-interest category, and keeps the map's
 * category layers in step with them. loadSettings sets each switch from its stored flag. Each
 * switch's listener stores the new flag at once through its own SettingEngine.MapIconDisplay
 * setter. When one of the twelve "display…" preferences changes, its stored value is read and
 * setIconGroupVisible turns that group's map categories on or off.
 */
package com.tortafen.ui.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.tortafen.R;
import com.tortafen.utility.MapIconFileParser;
import com.tortafen.navi.SettingEngine;
import com.tortafen.ui.BaseSettingActivity;
import com.tortafen.widget.SettingsSwitchWidget;



public class UIPrefSettingMapDisplayIconMenu extends BaseSettingActivity {

	public final String tag = "UIPrefSettingMapDisplayIconMenu";
	public final String pageTitle = "地圖顯示圖示";
	
	/**
	 * Each switch is bound in findViews to its own layout id and in setListeners to its own
	 * setter. Adding a category means touching findViews, setListeners, loadSettings and the key
	 * list in onSharedPreferenceChanged.
	 */
	SettingsSwitchWidget  governmentSwitch, financeSwitch, educationSwitch, 
		foodSwitch, gasStationSwitch, transitSwitch, parkingSwitch, 
		otherCarServiceSwitch, shoppingSwitch, medicalServiceSwitch, 
		travelSwitch, othersSwitch;

	@Override
	public void findViews() {
		governmentSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_icon_government);
		financeSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_icon_finance);
		educationSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_icon_education);
		foodSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_icon_food);
		transitSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_icon_transit);
		gasStationSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_icon_gasStation);
		parkingSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_icon_parking);
		otherCarServiceSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_icon_other_car_service);
		shoppingSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_icon_shopping);
		medicalServiceSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_icon_medical_service);
		travelSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_icon_travel);
		othersSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_icon_others);
	}

	/**
	 * Each toggle is written straight away with the activity as context. There is no separate save
	 * step, so leaving the page keeps whatever was last toggled.
	 */
	@Override
	public void setListeners() {
		
		// 政府機關
        governmentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SettingEngine.MapIconDisplay.setShowGovernmetIcon(UIPrefSettingMapDisplayIconMenu.this, isChecked);
			}
        })
        ;
        
        // 金融財經業
        financeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SettingEngine.MapIconDisplay.setShowFinanceIcon(UIPrefSettingMapDisplayIconMenu.this, isChecked);
			}
        })
        ;

        // 科教文化
        educationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SettingEngine.MapIconDisplay.setShowEducationIcon(UIPrefSettingMapDisplayIconMenu.this, isChecked);
			}
        })
        ;

        // 飲食
        foodSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SettingEngine.MapIconDisplay.setShowFoodIcon(UIPrefSettingMapDisplayIconMenu.this, isChecked);
			}
        })
        ;

        // 大眾運輸
        transitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SettingEngine.MapIconDisplay.setShowTransitIcon(UIPrefSettingMapDisplayIconMenu.this, isChecked);
			}
        })
        ;
        
        // 加油加氣儲充
        gasStationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SettingEngine.MapIconDisplay.setShowGasStationIcon(UIPrefSettingMapDisplayIconMenu.this, isChecked);
			}
        })
        ;

        
        // 停車場
        parkingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SettingEngine.MapIconDisplay.setShowParkingIcon(UIPrefSettingMapDisplayIconMenu.this, isChecked);
			}
        })
        ;

        
        // 其它汽車服務
        otherCarServiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SettingEngine.MapIconDisplay.setShowOtherCarServiceIcon(UIPrefSettingMapDisplayIconMenu.this, isChecked);
			}
        })
        ;

        // 購物
        shoppingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SettingEngine.MapIconDisplay.setShowShoopingIcon(UIPrefSettingMapDisplayIconMenu.this, isChecked);
			}
        })
        ;

        
        // 醫療保健
        medicalServiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SettingEngine.MapIconDisplay.setShowMedicalServiceIcon(UIPrefSettingMapDisplayIconMenu.this, isChecked);
			}
        })
        ;

        // 觀光旅遊
        travelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SettingEngine.MapIconDisplay.setShowTravelIcon(UIPrefSettingMapDisplayIconMenu.this, isChecked);
			}
        })
        ;

        // 其它
        othersSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SettingEngine.MapIconDisplay.setShowOtherIcon(UIPrefSettingMapDisplayIconMenu.this, isChecked);
			}
        })
        ;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_map_dispaly_icon;
	}

	@Override
	public String getPageTitle() {
		return pageTitle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			// Returns to the display-settings page with FLAG_ACTIVITY_CLEAR_TOP, which reuses an
			// existing instance and closes this page rather than stacking a new one.
			startActivity(new Intent(UIPrefSettingMapDisplayIconMenu.this,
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
	public void onSharedPreferenceChanged(SharedPreferences pref, String key) {

		// Only these twelve keys are handled, and any other preference change is ignored. Each key
		// is the seven-letter prefix "display" plus the group name that setIconGroupVisible passes
		// to MapIconFileParser.
		if (key.equals("displayGovernment") 
				|| key.equals("displayFinance") 
				|| key.equals("displayEducation")
				|| key.equals("displayFood")
				|| key.equals("displayTransit")
				|| key.equals("displayGasStation")
				|| key.equals("displayParking")
				|| key.equals("displayOtherCarService")
				|| key.equals("displayShopping")
				|| key.equals("displayMedicalService")
				|| key.equals("displayTravel")
				|| key.equals("displayOthers")
				) {
			// The value is read from the shared preferences instance rather than from pref. When
			// the key has no stored value, true is used, so an unset category counts as shown.
			setIconGroupVisible(key, SettingEngine.getSharedPreferencesInstance(this).getBoolean(key, true));

			// Logs each handled change for debugging, using the preference object's default string
			// form.
			Log.d("SharedPreference", "Changed!!" + pref.toString());
		}
		
	}

	/**
	 * Shows or hides the map layers of the icon group named by the key
	 * without its "display" prefix.
	 */
	private void setIconGroupVisible(String key, boolean isVisible) {
		
		// Seven is the length of "display". A shorter key would make substring throw, while a key
		// of exactly seven characters yields an empty group name.
		if (key == null || key.length() < 7) {
			return;
		}
		
		// For example, "displayGasStation" gives "GasStation" and "displayOthers" gives "Others".
		String iconGroupType = key.substring(7, key.length());
		int[] layers = MapIconFileParser.getSingleGatgoryIdListByKey(this, iconGroupType);
		
		// A null list means the parser has no ids for that group, and nothing changes. Every id in
		// the list gets the same visibility, so one switch can cover several map categories.
		if (layers != null) {
			for (int i=0; i< layers.length; i++) {
				SettingEngine.MapIconDisplay.setShowPoiCategory(layers[i], isVisible);
			}			
		}
	}


	/**
	 * Each switch is set from the getter that matches its setter in setListeners, so a change to
	 * one list must be mirrored in the other.
	 */
	@Override
	public void loadSettings() {
		governmentSwitch.setChecked(SettingEngine.MapIconDisplay.isShowGovernmet());
		financeSwitch.setChecked(SettingEngine.MapIconDisplay.isShowFinance());
		educationSwitch.setChecked(SettingEngine.MapIconDisplay.isShowEducation());
		foodSwitch.setChecked(SettingEngine.MapIconDisplay.isShowFood());
		transitSwitch.setChecked(SettingEngine.MapIconDisplay.isShowTransit());
		gasStationSwitch.setChecked(SettingEngine.MapIconDisplay.isShowGasStation());
		parkingSwitch.setChecked(SettingEngine.MapIconDisplay.isShowParking());
		otherCarServiceSwitch.setChecked(SettingEngine.MapIconDisplay.isShowOtherCarService());
		shoppingSwitch.setChecked(SettingEngine.MapIconDisplay.isShowShooping());
		medicalServiceSwitch.setChecked(SettingEngine.MapIconDisplay.isShowMedicalService());
		travelSwitch.setChecked(SettingEngine.MapIconDisplay.isShowTravel());
		othersSwitch.setChecked(SettingEngine.MapIconDisplay.isShowOtherIcon());
	}

	
}
