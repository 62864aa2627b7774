/*
 * Serves as the search hub. Six buttons open POI search, address search, favourites, history,
 * intersection search and coordinate search, and each click is logged as an analytics event. The
 * title can be replaced by a label passed in the intent, which createIntentWithLabel resolves from
 * a string resource and getBundle reads back. openTargetPage first clears the task back to this
 * page when it is not the task root, so an opened page sits directly on top of the hub.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortafen.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.BaseGoogleAnalytics;

public class UIInfoMainA5i extends BaseActivity {

	/**
	 * Stays null unless a non-empty label arrives; while null, the default title is kept.
	 */
	String pageTitle = null;

	private void logAnalyticsEvent(int message) {
		gaClickEvent(GA_EVENT_CATEGORY, message);
	}

	public static Intent createIntent(Context context) {
		return createIntentWithLabel(context, R.string.ui_name_info_main);
	}
	
	public static Intent createIntentWithLabel(Context context, int labelId) {
		Intent intent = new Intent(context, UIInfoMainA5i.class);
		// The label is resolved to text here, so the extra carries a string rather than a resource
		// id.
		String bundleLabel = context.getString(labelId);
		intent.putExtra("BUNDLE_LABEL", bundleLabel);

		return intent;
	}

	//==========================================================================
	//	Private methods
	//--------------------------------------------------------------------------
	private void applyTitle() {
		if (pageTitle != null)
			setTitle(pageTitle);
	}
	//--------------------------------------------------------------------------
	
	
	//==========================================================================
	//	Overriden methods
	//--------------------------------------------------------------------------
	@Override
	public int getLayoutId() {
		return R.layout.info_main_a5i;
	}
	
	@Override
	public void getBundle(Bundle state) {
		if (state == null)
			return;
		
		String bundleLabel = state.getString("BUNDLE_LABEL");
		// An empty or missing label leaves pageTitle null.
		if (bundleLabel != null && bundleLabel.isEmpty() == false)
		{
			pageTitle = bundleLabel;
		}
	}
	
	@Override
	public void findViews() {
		super.findViews();
	}

	@Override
	public void setListener() {
		findViewById(R.id.button_searchPoi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gaClickEvent(GA_EVENT_CATEGORY, R.string.ga18_1_action_search_click_poi);
				Intent intent = UiInfoPoiSearch.createPoiIntent(UIInfoMainA5i.this);
				startActivity(intent);
			}
		});
		findViewById(R.id.button_searchAddress).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gaClickEvent(GA_EVENT_CATEGORY, R.string.ga18_2_action_search_click_address);
				Intent intent =  UiInfoPoiSearch.createAddressIntent(UIInfoMainA5i.this);
				startActivity(intent);
			}
		});

		findViewById(R.id.button_fav).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTargetPage(UIInfoFav.class);
				logAnalyticsEvent(R.string.ga11_action_search_click_favorite);
			}
		});
		findViewById(R.id.button_history).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTargetPage(UIInfoHistory.class);
				logAnalyticsEvent(R.string.ga18_3_action_search_click_history);
			}
		});
		findViewById(R.id.button_cross).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTargetPage(UIInfoIntersection.class);
				logAnalyticsEvent(R.string.ga13_action_search_click_intersection);
			}
		});	
		findViewById(R.id.button_coordinate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTargetPage(UIInfoLocation.class);
				logAnalyticsEvent(R.string.ga17_action_search_click_location);
			}
		});
	}
	
	protected void openTargetPage(Class<? extends BaseActivity> target) {
		if (target != null) {
			// When this page is not the root of its task, an intent with FLAG_ACTIVITY_CLEAR_TOP
			// is started first. If a hub instance is already in the task, the activities above it
			// are closed, and the target then opens on top of it.
			if (!isTaskRoot()) {
				Intent intent = new Intent(this, UIInfoMainA5i.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			// The class started is whatever checkShowFirstUseFav returns for the target.
			startActivity(new Intent(this, checkShowFirstUseFav(target)));
		}
	}
	
	@Override
	public String getPageViewName() {
		return getString(R.string.ga_event_search_page);
	}
	//--------------------------------------------------------------------------
	
	
	//==========================================================================
	//	Activity class
	//--------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setActionMenuMode(2);
		// pageTitle is set only if getBundle has already run with a non-empty label.
		applyTitle();
		setGACategoryName(R.string.ga_category_search);

		BaseGoogleAnalytics.startEasyTrackerThenSendPageView(this, getPageViewName());
	}
	//--------------------------------------------------------------------------
}
