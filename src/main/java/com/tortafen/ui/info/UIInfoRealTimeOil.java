/*
 * Shows fuel prices for 98, 95, 92 and diesel, along with the price change, a forecast or
 * announcement title and the last update time, taken from an OilPriceData passed in the intent.
 * When no data was passed, refreshPrices asks OilPriceRealTimeManager to sync from the web.
 * priceLoadListener then stores the manager's data and calls refreshPrices again, which fills the
 * views. refreshPrices runs in onCreate and again on every onResume.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.LauncherRequiredTarget;
import com.tortafen.model.OilPriceData;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.gas.OilPriceRealTimeManager;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class UIInfoRealTimeOil extends BaseActivity {

	TextView titleOilPrice01;
	TextView titleOilPrice02;
	TextView oilPriceView;
	TextView oil98View;
	TextView oil95View;
	TextView oil92View;
	TextView oilDieselView;
	TextView lastUpdateView;

	OilPriceData oilPriceData;

	public static Intent newIntent(Context context, OilPriceData data) {
		Intent intent = new Intent(context, UIInfoRealTimeOil.class);
		intent.putExtra("oilPriceData", data);
		return intent;
	}
		
	@Override
	public void findViews() {
		super.findViews();
		titleOilPrice01 = (TextView) findViewById(R.id.title_oil_price_01);
		titleOilPrice02 = (TextView) findViewById(R.id.title_oil_price_02);
		oilPriceView = (TextView) findViewById(R.id.oil_price);
		oil98View = (TextView) findViewById(R.id.textview_oil_98);
		oil95View = (TextView) findViewById(R.id.textview_oil_95);
		oil92View = (TextView) findViewById(R.id.textview_oil_92);
		oilDieselView = (TextView) findViewById(R.id.textview_oil_super_diesel);
		lastUpdateView = (TextView) findViewById(R.id.textview_bottom_last_update_time);
	}

	@Override
	public void getBundle(Bundle savedInstanceState) {
		// A null bundle leaves oilPriceData null, so refreshPrices starts a web sync instead.
		if (savedInstanceState != null) {
			oilPriceData = savedInstanceState.getParcelable("oilPriceData");
			bFromAidl = savedInstanceState.getBoolean("bFromAidl",
					false);
			// Sets the shared static flag when the screen was opened through AIDL.
			if (bFromAidl) 
				LauncherRequiredTarget.IS_COME_FROM_AIDL = true;

			// Also records the package and activity named in the extras as the return target.
			// Either may be null.
			if(bFromAidl) {
				LauncherRequiredTarget.IS_COME_FROM_AIDL = true; 
				LauncherRequiredTarget.BACK_PACKAGE_NAME =  savedInstanceState.getString("backPackageName", null);
				LauncherRequiredTarget.BACK_ACTIVITY_NAME =  savedInstanceState.getString("backActivityName",null); 
			}
		}
	}

	@Override
	public void setListener() {

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		refreshPrices(UIInfoRealTimeOil.this);
		stopAppendCallingActivity();
		
	}
	
	public void refreshPrices(Context context) {

		// Each view is null-checked before use, so a layout lacking one of them still shows the
		// rest.
		if (oilPriceData != null) {

			if (oil98View != null) {
				oil98View.setText(String.valueOf(oilPriceData.getOil98()));
			}
			if (oil95View != null) {
				oil95View.setText(String.valueOf(oilPriceData.getOil95()));
			}
			if (oil92View != null) {
				oil92View.setText(String.valueOf(oilPriceData.getOil92()));
			}
			if (oilDieselView != null) {
				oilDieselView.setText(String.valueOf(oilPriceData.getOilDiesel()));
			}
			
			if (titleOilPrice01 != null && titleOilPrice02 != null) {

				// Forecast data gets the next-week forecast titles, and other data gets the
				// announcement titles. Both format the start date into the second title.
				if (oilPriceData.isForecast()) {
					titleOilPrice01.setText(R.string.real_oil_next_week_oil_price_forecast_01);
					titleOilPrice02.setText(getString(R.string.real_oil_next_week_oil_price_forecast_02, oilPriceData.getStartDate(true)));
				} else {
					titleOilPrice01.setText(R.string.real_oil_announcement_oil_price_01);
					titleOilPrice02.setText(getString(R.string.real_oil_announcement_oil_price_02, oilPriceData.getStartDate(true)));
				}

			}

			if (oilPriceView != null) {
				oilPriceView.setText(oilPriceData.getChangeStr(this));
			}

			if (lastUpdateView != null) {
				
				// Data loaded from cache shows the cache's update time rather than the data's own
				// update time.
				long time = oilPriceData.getIsCacheDate()==true? oilPriceData.getCacheUpdateTime():oilPriceData.getUpdatetime();				
				// Formats the millisecond timestamp in the device's default time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				Date date = new Date(time);
				String lastUpdateDate = sdf.format(date);
				lastUpdateView.setText(getString(R.string.real_oil_last_updated, lastUpdateDate));
			}
			
		} else {	
			// No data yet: starts a sync, and priceLoadListener calls refreshPrices again once
			// data is available.
			OilPriceRealTimeManager.getInstance().syncExtraOilPriceDataFromWeb(this, priceLoadListener);
		}
	}
	
	/**
	 * Every outcome turns the title-bar progress indicator off. onSuccess and onCache handle new
	 * data the same way.
	 */
	OilPriceRealTimeManager.WebCallback priceLoadListener = new OilPriceRealTimeManager.WebCallback() {

		@Override
		public void onStart() {
			setProgressBarIndeterminate(true);
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		public void onSuccess() {
			setProgressBarIndeterminate(false);
			setProgressBarIndeterminateVisibility(false);
			
			oilPriceData = OilPriceRealTimeManager.getInstance().getOilPriceData();
			refreshPrices(UIInfoRealTimeOil.this);
		}

		@Override
		public void onFail() {
			setProgressBarIndeterminate(false);
			setProgressBarIndeterminateVisibility(false);
			
			// On failure the title views carry the error and the network hint, and the price views
			// keep whatever they showed before.
			titleOilPrice01.setText(R.string.oil_price_can_not_get_data);
			titleOilPrice02.setText(R.string.oil_price_please_check_network);
		}

		@Override
		public void onCache() {
			setProgressBarIndeterminate(false);
			setProgressBarIndeterminateVisibility(false);
			
			oilPriceData = OilPriceRealTimeManager.getInstance().getOilPriceData();
			refreshPrices(UIInfoRealTimeOil.this);		
		}
	};

	@Override
	public int getLayoutId() {
		return R.layout.info_real_time_oil;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen. If data is still missing, this starts another sync.
		refreshPrices(UIInfoRealTimeOil.this);
	}

}
