/*
 * One page reused for nine navigation hint options, each shown as a switch with a demo image and
 * description. The caller's "layout_id" extra picks the option, and applyLayout sets the title,
 * image, description and preference key that all later steps read. The switch stores its state
 * under that key, loadSettings reads it back, and onSharedPreferenceChanged pushes each changed
 * hint into the navigation engine. onExtraBundle must run before loadSettings, the listener and
 * applyHintContent, since they depend on the fields it fills.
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
import com.tortafen.utility.BaseGoogleAnalytics;
import com.tortafen.navi.SettingEngine;
import com.tortafen.ui.BaseSettingActivity;
import com.tortafen.widget.SettingsSwitchWidget;



public class UIPrefSettingNaviCommonPage extends BaseSettingActivity {

	protected SettingsSwitchWidget hintSwitch;
	protected TextView hintDesc;
	protected TextView warningInfo;
	protected ImageView hintIcon;
	
	/**
	 * Set only by applyLayout; an absent or unrecognised layout_id leaves them at null and zero.
	 */
	protected String pageTitle;
	protected String prefKey;
	protected int descResId;
	protected int iconResId;
	
	private void applyLayout(String layout) {
		
		// Hidden first, so only the CCTV layout, which shows it again, displays the warning.
		warningInfo.setVisibility(View.GONE);
		
		if (layout.equals("TMCInfo")) {
			
			// Only the TMCInfo and CCTV layouts replace the switch title; the other layouts keep
			// the title from the layout file.
			hintSwitch.setTitle(getString(R.string.remind_view_and_voice));
			
			pageTitle = "路況即時通";
			
			iconResId = R.drawable.demo_tmc;
			descResId = R.string.tv_tmc_info_explain;
			
			prefKey = "showTMCView";
			this.setTitle(getString(R.string.ui_name_tmc_info));
			
		} else if (layout.equals("CCTV")) {
			
			hintSwitch.setTitle(getString(R.string.remind_view_and_voice));
			
			pageTitle = "即時影像";
			
			iconResId = R.drawable.demo_cctv;
			
			descResId = R.string.tv_cctv_info_explain;
			
			warningInfo.setVisibility(View.VISIBLE);
			
			prefKey = "showCCTVView";
			this.setTitle(getString(R.string.ui_name_cctv));
			
		} else if (layout.equals("ComplexRoadSim")) {

			pageTitle = "複雜路口擬真頁";
			
			iconResId = R.drawable.demo_jv;
			
			descResId = R.string.tv_sim_explain;
			
			prefKey = "showComplexSimView";
			this.setTitle(getString(R.string.ui_name_road_simulator));
			
		} else if (layout.equals("ComplexRoadZoomIn")) {
			
			pageTitle = "路口放大指示";
			
			iconResId = R.drawable.demo_cross;
			
			descResId = R.string.tv_zoon_in_explain;
			
			prefKey = "showComplexRoadView";
			this.setTitle(getString(R.string.ui_name_road_zoom_in));
			
		} else if (layout.equals("RoadDirection")) {
			
			pageTitle = "路口看板";
			
			iconResId = R.drawable.demo_exit;
			
			descResId = R.string.tv_road_derection_explain;
			
			prefKey = "showRoadDirectionView";
			this.setTitle(getString(R.string.ui_name_destination_board));
			
		} else if (layout.equals("MutilRoadDirection")) {
			
			pageTitle = "多車道指引";
			
			iconResId = R.drawable.demo_lanes;
			
			descResId = R.string.tv_multi_road_explain;
			
			prefKey = "showMultiRoadDirectionView";
			this.setTitle(getString(R.string.ui_name_mutil_road_direction));
			
		} else if (layout.equals("NationalFreeway")) {
			
			pageTitle = "國道沿途設施";
			
			iconResId = R.drawable.demo_highway;
			
			descResId = R.string.national_building_hint;
			
			prefKey = "showNationalBuildingView";
			this.setTitle(getString(R.string.ui_name_national_building));
			
		} else if (layout.equals("DestinationDirection")) {
			
			pageTitle = "目的地方向指引線";
			
			iconResId = R.drawable.demo_line;
			
			descResId = R.string.tv_destination_explain;
			
			prefKey =  "destinationLineView";
			this.setTitle(getString(R.string.ui_name_destinatil_guide_line));
			
		} else if (layout.equals("RouteTraffic")) {
			pageTitle = "導航線路況顯示";

			iconResId = R.drawable.demo_traffic;
			descResId = R.string.tv_navi_route_tmc_explain;

			prefKey = "showRouteTraffic";
			this.setTitle(getString(R.string.ui_navi_guide_line_with_tmc));
		}
	}
	
	/**
	 * Needs findViews and applyLayout to have run, since it uses the views and the resource ids
	 * they set.
	 */
	private void applyHintContent() {
		
		hintIcon.setImageResource(iconResId);
		hintDesc.setText(getString(descResId));	
	}
	
	@Override
	public void findViews() {
		
		hintSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_navi_hint);
		hintIcon = (ImageView) findViewById(R.id.navi_hint_icon);
		hintDesc = (TextView) findViewById(R.id.navi_hint_desc);
		
		warningInfo = (TextView) findViewById(R.id.navi_hint_warning_info);
	}

	@Override
	public void setListeners() {
		
		hintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Route traffic is stored through TmcView.setIsShowTmcView, and every other key as
				// a plain boolean. commit writes synchronously, and its result is not checked.
				if (prefKey.equals("showRouteTraffic")) {
					SettingEngine.TmcView.setIsShowTmcView(isChecked);
					
				} else {
					SettingEngine.getEditor(UIPrefSettingNaviCommonPage.this).putBoolean(prefKey, isChecked).commit();
				}
			}
		});
	}

	@Override
	public void onExtraBundle(Bundle extras) {
		
		if (extras == null) 
			return;
		
		// Bundle.get returns any type, and toString turns it into the name compared in
		// applyLayout. An unknown name matches no branch and leaves the page unconfigured.
		Object layout = extras.get("layout_id");
		
		if (layout != null) {
			applyLayout(layout.toString());
		}
		
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_navi_hint_common_page;
	}

	@Override
	public String getPageTitle() {
		return pageTitle;
	}
	
	@Override
	public void loadSettings() {
		// A key with no stored value shows the switch as on.
		hintSwitch.setChecked(SettingEngine.getSharedPreferencesInstance(this).getBoolean(prefKey, true));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		applyHintContent();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			// Returns to the hint list page with FLAG_ACTIVITY_CLEAR_TOP, reusing an existing
			// instance.
			startActivity(new Intent(UIPrefSettingNaviCommonPage.this, UIPrefSettingNaviHint.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
		// Each branch reads the new value back through a SettingEngine getter and passes it to the
		// engine call for that hint. Keys this page does not know are ignored.
		if (key.equals("showComplexSimView")) {
			// 複雜路口擬真頁
			SettingEngine.setShowExtInfo(0,
					0, SettingEngine.NaviTipInfo.getComplexSimViewValue());
		} else if (key.equals("showComplexRoadView")) {
			// 路口放大指示
			SettingEngine.setShowExtInfo(1,
					0, SettingEngine.NaviTipInfo.getComplexRoadViewValue());
		} else if (key.equals("showTMCView")) {
			// 路況即時通
			SettingEngine.setShowExtInfo(2, 0, SettingEngine.TmcView.isTMCOpen(UIPrefSettingNaviCommonPage.this));
		} else if (key.equals("showRoadDirectionView")) {
			// 路口看板
			SettingEngine.setUsingRoadSign(SettingEngine.NaviTipInfo.getRoadDirection());
		} else if (key.equals("showMultiRoadDirectionView")) {
			// 多車道指引
			SettingEngine.setShowLaneInfo(SettingEngine.NaviTipInfo.getMultiRoadDirection());
		} else if (key.equals("showNationalBuildingView")) {
			// 國道沿途
			SettingEngine.HighWayMode.setHighwayMode(SettingEngine.NaviTipInfo.getNationalBuilding());
		} else if (key.equals("destinationLineView")) {
			// 目的地方向指引
			SettingEngine.GuideLine.setDrawGuideLine(
					SettingEngine.NaviTipInfo.getDestinationGuildLine());
		} else if (key.equals("showRouteTraffic")) {
			// The value comes from TmcView.isTMCOpen, not from the switch. For example, when it is
			// false the engine gets false and the event gets the off label; otherwise it gets the
			// on label.
			final boolean shouldShowRouteTraffic = SettingEngine.TmcView.isTMCOpen(UIPrefSettingNaviCommonPage.this);
			SettingEngine.TmcView.setIsShowTmcView(shouldShowRouteTraffic);
			
			String gaLabel = getString(R.string.ga_label_set_route_traffic_on);
			if (!shouldShowRouteTraffic) {
				gaLabel = getString(R.string.ga_label_set_route_traffic_off);
			}
			// Logs one analytics event per change of this key, using the category and action
			// string resources and the chosen label.
			BaseGoogleAnalytics.gaCreateEvent(this, getString(R.string.ga_category_remind_hint_while_navi), getString(R.string.ga_action_click_route_traffic), gaLabel);
		}
	}

	
}
