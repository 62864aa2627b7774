/*
 * Shows the saved home or company address as a detail page and lets the user open it on the map or
 * edit it. onCreate hides the inherited favourite button, then setupView loads the matching
 * HomeOrOffice record from SettingsManager into savedAddress and fills the labels. setupView needs
 * the views from findViews and mEntryType to be ready once super.onCreate returns. The view-map
 * button sends addressText to navigateTo, which uses the stored coordinates first and falls back
 * to an address search. The edit button opens the home/company search chooser, and the share and
 * target-point hooks read the same savedAddress.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.TargetPoint;
import com.tortafen.navi.SearchEngine;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.utility.Utility;
import com.tortafen.widget.DrawableButton;

import com.tortafen.ui.settings.HomeOrOffice;
import com.tortafen.utility.SettingsManager;

import kr.co.citus.engine.struct.NDB_RESULT;


public class UIInfoHomeOrCompanyInfo extends BaseInfoActivity 
{
	ImageView poiIconView;
	TextView poiNameView, poiAddressView, poiDistanceView;
	ImageView directionImageView;
	RelativeLayout poiLayout;
	
	DrawableButton editButton;
	
	String addressText;
	
	HomeOrOffice savedAddress;
	Button viewMapButton;
	
	/**
	 * Puts the address text, region text and entry type into extras under fixed keys, which the
	 * receiving activity must read by the same names. FLAG_ACTIVITY_CLEAR_TOP closes any
	 * activities above an instance of clazz already in the task.
	 */
	public static Intent createIntent (Context context, Class<? extends Activity> clazz, String contextString, String contextString2, int intData)
	{
		Intent intent = new Intent(context, clazz);
		intent.putExtra("homeOrCompanyAddr", contextString);
		intent.putExtra("homeOrCompanyRegion", contextString2);
		intent.putExtra("EntryType", intData);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	private void openMap(int mapSrc)
	{
		// Stored coordinates are in the map engine's projection, so they are converted to WGS84
		// before the map intent is built. mapSrc is the home or office drawable id that navigateTo
		// chooses.
		Intent home = BaseNaviActivity.IntentAgent.getIntentByWGS84(this, MapViewActivity.class, CitusApi.PROJ_MaptoWGS84(savedAddress.citusX, savedAddress.citusY), addressText, mapSrc);
		launchIntent(home);
	}
	
	private void hideViewMapButton()
	{
		// Hides the base class's add-favourite button if the layout has one. INVISIBLE keeps its
		// space in the layout.
		if (mBtnAddFav != null) mBtnAddFav.setVisibility(View.INVISIBLE);
	}
	
	@Override		
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		hideViewMapButton();
		setupView();
	}

	/** The point always comes from the saved home or company address. */
	@Override
	protected TargetPoint getTargetPoint() 
	{
		return new TargetPoint(savedAddress.citusX, savedAddress.citusY, savedAddress.roadId, savedAddress.addr);
	}
	
	void hideDistanceAndDirection()
	{
		// Both views use INVISIBLE rather than GONE, so the row keeps its spacing.
		poiDistanceView.setVisibility(View.INVISIBLE);
		directionImageView.setVisibility(View.INVISIBLE);
	}
	
	private void setupView()
	{
		// This method sets savedAddress. getTargetPoint and navigateTo read its fields, so they
		// must not run before it.
		hideDistanceAndDirection();
		// entry type 2 is home, anything else is the company
		if (mEntryType == ENTRY_TYPE_SETTING_HOME)
		{
			savedAddress = SettingsManager.getHomeInfo(this);
			
			poiIconView.setImageResource(R.drawable.icon_poi_home_small);
			poiNameView.setText(R.string.ui_tv_home);
		}
		else
		{
			savedAddress = SettingsManager.getOfficeInfo(this);
			
			poiNameView.setText(R.string.ui_tv_company);
			poiIconView.setImageResource(R.drawable.icon_poi_office_small);
		}
		
		// Region and address are joined with no separator, the same way getShareContent joins
		// them.
		poiAddressView.setText(savedAddress.region + savedAddress.addr);
		// A non-empty name wins over the stored address.
		addressText = (savedAddress.name.length()==0) ? savedAddress.addr : savedAddress.name;
		viewMapButton.setText(addressText);
		
		viewMapButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				navigateTo(addressText);
			}
		});
	}
	
	void launchIntent (Intent intent)
	{
		stopAppendCallingActivity();
		startActivity(intent);
	}
	
	protected void navigateTo(String addressText)
	{
		// This search runs on every click, even when the stored coordinates end up being used.
		NDB_RESULT result = SearchEngine.getNdbResultByAddress(addressText);
		int mapSrc = mEntryType == ENTRY_TYPE_SETTING_HOME ? R.drawable.icon_poi_home_small : R.drawable.icon_poi_office_small;
		
		// Multi-window mode is checked first and blocks navigation. Coordinates are used only when
		// both are non-zero: citusX=0 with citusY=500 skips openMap and falls through to the
		// search result. If that is null too, an invalid-address toast is shown.
		if (isInMultiWindowMode())
			Utility.showToast(this, getString(R.string.not_support_multi_win_msg));
		else if (!(savedAddress.citusX == 0 || savedAddress.citusY == 0))
			openMap(mapSrc);
		else if (result != null)
			launchIntent(BaseNaviActivity.IntentAgent.getIntentByResultAndType(this, MapViewActivity.class, result));
		else
			Utility.showToast(this, "無效的地址，請檢查地址格式");
	}
	
	@Override
	public void findViews() 
	{
		super.findViews();
		
		viewMapButton = (Button) findViewById(R.id.btn_view_map);
		poiNameView = (TextView)findViewById(R.id.item_poi_name);
		poiDistanceView = (TextView)findViewById(R.id.item_poi_distance);
		poiAddressView = (TextView)findViewById(R.id.item_poi_address);
		poiIconView = (ImageView)findViewById(R.id.item_poi_icon);
		directionImageView = (ImageView)findViewById(R.id.item_poi_image_direction);

		poiLayout = (RelativeLayout)findViewById(R.id.item_poi_layout);

        editButton = (DrawableButton) findViewById(R.id.poi_bar_edit);
	}

	@Override
	public void setListener() 
	{
		super.setListener();
		editButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// 多畫面模式下不允許編輯
				if (!isInMultiWindowMode()) 
					openHomeCompanySearch();
				else
					Utility.showToast(UIInfoHomeOrCompanyInfo.this, getString(R.string.not_support_multi_win_msg));
			}
		});
	}

    public void openHomeCompanySearch()
    {
        Intent mapSetting = UIInfoMainA5i.createIntentWithLabel(this, R.string.ui_name_home_search_choose_setting);
        // setFlags replaces every flag createIntentWithLabel may have set, leaving only CLEAR_TOP.
        mapSetting.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        stopAppendCallingActivity();
        startActivity(mapSetting);
    }

	@Override
	public int getLayoutId() 
	{
		return R.layout.info_home_or_company_info;
	}

	@Override
	public String getShareTitle() 
	{
		return addressText;
	}

	@Override
	public String getShareContent() 
	{
		// The share text is an address label followed by region and address, matching what
		// poiAddressView shows.
		return "地址:" + savedAddress.region + savedAddress.addr;
	}

	@Override
	public String getPoiId() 
	{
		// This page reports no POI id, so callers receive null.
		return null;
	}
}
