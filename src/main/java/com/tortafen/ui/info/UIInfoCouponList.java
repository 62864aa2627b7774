/*
 * Shows coupons fetched for the device's last known position and opens a coupon detail screen when
 * an item is tapped. onCreate either reuses a list restored from saved state or starts a
 * background fetch. A non-empty result goes through setupCouponDataListToContentView into the
 * adapter and then to setActiveGroup, which switches between the loading (300), list (301) and
 * no-data (302) views. A "broadcast_update_coupon" broadcast, received once registered in
 * onResume, sets bUpdateCpforMember and refetches. From then on the spinner and no-data states are
 * skipped so the current view stays.
 */
package com.tortafen.ui.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.api.web.BaseValueAddedWebAsyncTask;
import com.tortafen.model.CouponListResult;
import com.tortafen.model.CouponListResult.CouponData;
import com.tortafen.model.KwPosition;
import com.tortafen.model.json.CouponInfoList;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.SwitchActiveGroupInterface;
import com.tortafen.utility.ClientUpdateHelper;
import com.tortafen.utility.MyLocationManager;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;
import com.tortafen.web.WebAgent;
import com.tortafen.widget.DelayGridCouponAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UIInfoCouponList extends BaseActivity implements SwitchActiveGroupInterface {
	protected static String TAG = UIInfoCouponList.class.getSimpleName();
	
	/**
	 * Set to the coupon category string on each item click, just before the analytics event is
	 * sent.
	 */
	public String GA_EVENT_CATEGORY;
	TextView 					mTextViewNoData;
	ListView 					mListView;
	ProgressBar					mProgressBarLoading;

	DelayGridCouponAdapter 		couponAdapter;
	/**
	 * Last non-empty list from the server or from saved state, null until one arrives; the adapter
	 * is given this same list, so click positions index into it directly.
	 */
	ArrayList<CouponData> 		mCouponDataList;
	/**
	 * Set by the update broadcast and never cleared here; while true, a refetch neither shows the
	 * spinner nor switches to no-data, so a failed or empty refetch leaves the current list
	 * visible.
	 */
	boolean 					bUpdateCpforMember = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Restoring the list on recreation avoids a second network call.
		if (savedInstanceState != null) {
			mCouponDataList = savedInstanceState.getParcelableArrayList("couponDataList");
		}
		
		if (mCouponDataList != null) {
			setupCouponDataListToContentView(mCouponDataList);
		} else {
			// With no network nothing is fetched and setActiveGroup is never called, so no
			// loading, list or no-data state is set.
			updateCouponListWebData();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (mCouponDataList != null) {
			// Saved only when non-null, so a restore without a list falls through to a fresh
			// fetch.
			outState.putParcelableArrayList("couponDataList", mCouponDataList);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Replaces the view hierarchy with a fresh inflation of the same layout.
		setContentView(getLayoutId());
	}

	@Override
	public int getLayoutId() {
		return R.layout.info_coupon_info_list;
	}
	
	@Override
	public String getPageViewName() {
		return getString(R.string.ga_event_coupon_list_page);
	}

	@Override
	public void findViews() {
		super.findViews();
		mTextViewNoData = (TextView)findViewById(R.id.no_data);
		mListView = (ListView)findViewById(R.id.listview_coupon);
		mProgressBarLoading = (ProgressBar) findViewById(R.id.progressbar_loading);
	}

	@Override
	public void getBundle(Bundle bundle) {
	}

    @Override
    public void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Guards against a tap before any list is loaded and against a null entry at that
                // position.
                if (mCouponDataList != null) {
                    if (null != mCouponDataList.get(position)) {
                        GA_EVENT_CATEGORY = getString(R.string.ga_category_coupon);
                        gaClickEvent(GA_EVENT_CATEGORY, R.string.ga50_action_coupon_enter_content, mCouponDataList.get(position).name);

                        Intent intent = UIInfoCoupon.createIntent(UIInfoCouponList.this, mCouponDataList.get(position));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
	 * Reloads the coupon list when a coupon update is broadcast.
	 */
	private BroadcastReceiver mBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("broadcast_update_coupon")) {
				// Marking the update path before refetching keeps the spinner and no-data view
				// from replacing what is shown.
				bUpdateCpforMember = true;
				updateCouponListWebData();
			}
		}
	};
	
	public void updateCouponListWebData() {
		// Offline, the method does nothing and the current views stay.
		boolean isNetworkWorking = Utility.isNetworkWorking(this);
		if (isNetworkWorking) {
			new BaseValueAddedWebAsyncTask<Void, Void, CouponListResult>(this) {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					
					if (!bUpdateCpforMember)
						setActiveGroup(300);
				}

				@Override
				protected CouponListResult doInBackground(Void... params) {

					KwPosition kwPosition  = MyLocationManager.getLastKnowKwPositionLocation(UIInfoCouponList.this);
					// Coordinates go to the request as integer millionths of a degree, truncated
					// toward zero: latitude 25.5 becomes 25500000.
					CouponInfoList couponInfoList = new CouponInfoList("", (int) (kwPosition.getLat()*1e6), (int) (kwPosition.getLon()*1e6));
					couponInfoList.setPassCode("");
					
					return WebAgent.getCouponList(UIInfoCouponList.this, couponInfoList);
				}

				@Override
				protected void onPostExecute(CouponListResult result) {
					super.onPostExecute(result);
					// A null or empty result leaves mCouponDataList unchanged; outside the update
					// path it still records the check time and shows no-data.
					if (notNull(result) && notNullNotEmpty(result.getCouponDataList())) {

						mCouponDataList = result.getCouponDataList();
						setupCouponDataListToContentView(mCouponDataList);

					} else {
						if (!bUpdateCpforMember) {
							setCouponCheckTime();
							setActiveGroup(302);
						}
					}
				}

			}.execute();
		}

	}
	
	/**
	 * 301 shows the list and 302 shows the no-data text. Only 302 is skipped after an update
	 * broadcast.
	 */
	private void setupCouponDataListToContentView(ArrayList<CouponData> couponDataList){
		//set data to Adapter
		if (notNullNotEmpty(couponDataList)) {
			
			// Reached from both saved state and a fetch; a non-empty list updates the adapter,
			// records the check time and shows the list.
			updateView(couponDataList);
			setCouponCheckTime();
			
			setActiveGroup(301);
		} else {
			if (!bUpdateCpforMember)
				setActiveGroup(302);
		}
	}
	
	private void updateView(ArrayList<CouponData> couponDataList) {

		// Placeholder image handed to the adapter; only used when the adapter is first created.
		int resourceDefaultID = R.drawable.photo_default;

		//set Data to CouponAdapter
		if (couponAdapter == null) {
			couponAdapter = new DelayGridCouponAdapter(this, couponDataList, resourceDefaultID);
			mListView.setAdapter(couponAdapter);
		} else {
			couponAdapter.updateData(couponDataList);
			couponAdapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	public void setActiveGroup(int GROUP_STATE) {
		// Each state shows exactly one of the list, the no-data text and the progress bar and
		// hides the other two.
		switch (GROUP_STATE) {
		case 300:
			mListView.setVisibility(View.GONE);
			mTextViewNoData.setVisibility(View.GONE);
			mProgressBarLoading.setVisibility(View.VISIBLE);
			break;
		case 301:
			mTextViewNoData.setVisibility(View.GONE);
			mProgressBarLoading.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			break;
		case 302:
			mListView.setVisibility(View.GONE);
			mProgressBarLoading.setVisibility(View.GONE);
			mTextViewNoData.setVisibility(View.VISIBLE);
			break;
		// Unknown codes leave visibility unchanged.
		default:
			break;
		}
	}
	
	public void setCouponCheckTime() {
		// Formats the current moment as year-month-day in the device's default time zone.
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
    	Date now = new Date();
    	String strDate = sdFormat.format(now);
		
		//--save today's date as the last coupon check time
		SettingsManager.setCouponCheckTime(UIInfoCouponList.this, strDate);	
		// Clears the new-coupon flag once the list has been checked.
		ClientUpdateHelper.Coupon.setNewCouponData(false);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("broadcast_update_coupon");
		// Registered on each resume for the coupon-update action only.
		registerReceiver(mBroadcast, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBroadcast != null)
			unregisterReceiver(mBroadcast);
	}
}
