/*
 * Shows a search demo image and a start button, with the image chosen by the search_is_poi extra.
 * Pressing start records that the demo is no longer to be shown for that search type and then
 * opens the search screen of the same type.
 */
package com.tortafen.ui.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tortafen.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.SettingsManager;


/**
 * 快速了解搜尋功能，提供demo範例的畫面
 */
public class UIInfoSearchDemo extends BaseActivity {
	
	boolean isPoiSearch;

	ImageView demoImage01;
	ImageView demoImage02;
	Button startButton;
	
	@Override
	public void findViews() {
		super.findViews();
		startButton = (Button)findViewById(R.id.btn_start);
		demoImage01 = (ImageView)findViewById(R.id.imgDemo01);
		demoImage02 = (ImageView)findViewById(R.id.imgDemo02);
	}

	@Override
	public void getBundle(Bundle savedInstanceState) {
		// Assumes a non-null bundle. A missing key reads as false.
		isPoiSearch = savedInstanceState.getBoolean("search_is_poi");
	}

	@Override
	public void setListener() {
		startButton.setOnClickListener(startClickListener);
	}
	
	View.OnClickListener startClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			startSearch();
			Intent intent = UiInfoPoiSearch.createIntent(UIInfoSearchDemo.this, isPoiSearch);
			startActivity(intent);
		}
		
	};
	
	public void startSearch() {
		// false turns the demo off for the current search type, so it is stored separately for POI
		// and non-POI search.
		SettingsManager.setShowSearchDemo(this, isPoiSearch, false);
	}

	@Override
	public int getLayoutId() {
		return R.layout.info_search_help_01;
	}
	
	private void updateDemoVisibility() {
		// POI search keeps image 01 and hides 02. The other search type keeps 02 and hides 01.
		if(isPoiSearch)
			demoImage02.setVisibility(View.GONE);
		else
			demoImage01.setVisibility(View.GONE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setActionBar(this);
		
		updateDemoVisibility();
		stopAppendCallingActivity();
	}

}
