/*
 * Builds a test page whose buttons are created in code and added to a vertical container from the
 * layout. onCreate calls addButton, which adds one button that opens the NMEA log and confirms it
 * with a toast. Every button is built by getButton and placed in mDemoGroup by addButtonToGroup.
 * Two static helpers are also here: one shows licence details in debug mode, and one scripts a
 * two-point route in the citus engine and starts the guidance demo.
 */
package com.tortafen.ui.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortafen.FunctionManager;
import com.tortafen.R;
import com.tortafen.api.utility.FileApi;
import com.tortafen.model.TargetPoint;
import com.tortafen.navi.NaviEngine;
import com.tortafen.ui.info.BaseNaviActivity;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.auther.AuthManager;

import java.io.File;

import kr.co.citus.engine.citus_api;
import kr.co.citus.engine.struct.POI_INFO;
import kr.co.citus.engine.wrap.WrapInt;

public class UiNonDeveloperDemoActivity extends BaseNaviActivity {

	LinearLayout mDemoGroup;
	
	/**
	 * One LayoutParams instance is shared by every button getButton creates: each button fills the
	 * width and is only as tall as its text.
	 */
	LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, 
			LinearLayout.LayoutParams.WRAP_CONTENT);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// addButtonToGroup writes into mDemoGroup, so findViews must have assigned it before this
		// call.
		addButton();
	}

	@Override
	public int getLayoutId() {
		return R.layout.info_demo_activity;
	}
	
	private void addButton() {
		addGpsLoggerFunction();
	}
	
	@Override
	public void getBundle(Bundle bundle) {
		super.getBundle(bundle);
	}
	
	@Override
	public String getPageViewName() {
		return "非開發人員測試頁面";
	}
	
	@Override
	protected TargetPoint getTargetPoint() {
		// The target comes from mDbResult, a field inherited from the base activity.
		return new TargetPoint(mDbResult);
	}

	@Override
	public void findViews() {
		super.findViews();
		// This is the container for all runtime buttons; a layout without this id leaves it null.
		mDemoGroup = (LinearLayout) findViewById(R.id.demo_layout_group);
	}
	
	@Override
	public void setListener() {
		super.setListener();
	}
	private void addGpsLoggerFunction() {
		addButtonToGroup(getButton("Nmea Log - Open", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FunctionManager.openNmeaLog();
				Toast.makeText(UiNonDeveloperDemoActivity.this, "Nmea Log Open!", Toast.LENGTH_SHORT).show();
			}
		}));
	}
	/**
	 * Joins the engine database folder with a fixed relative path; it only builds the File object
	 * and does not check that the file exists.
	 */
	File getShowRenderInfoFilePath() {
		String renderFilePath = FileApi.connectFolderAndFileName(
				DataDirectoryHelper.getEngineDBPath(this), 
				"/MAP/MAP3D/show_render_info");
		return new File(renderFilePath);
	}
	
	Button getButton(String btnName, View.OnClickListener onClick) {
		Button btn = new Button(this); 
		btn.setText(btnName);
		btn.setOnClickListener(onClick);
		btn.setLayoutParams(mLayoutParams);
		// Padding values are raw pixels, not density-independent units.
		btn.setPadding(40, 20, 40, 20) ;
		return btn;
	}
	
	void addButtonToGroup(Button btn) {
		mDemoGroup.addView(btn);
	}
	
	@Override
	protected void addFavorite() {
	}
	
	@Override
	protected void updateIcon() {
		return;
	}
	
	/**
	 * Does nothing unless DebugHelper.checkOpen() is true. For the version codes listed in the
	 * switch, the remaining days come from the trial counter; any other code is logged and the
	 * Qcode counter is used. The result is shown with the platform name in a long toast.
	 */
	public static void showRegisterInfoWhenDebugMode(Activity activity) {
		if (DebugHelper.checkOpen()) {
			
			int navikingVersion = DeviceHelper.getAppVerion(activity);
			String versionName = AuthManager.getPlatformName(activity);
			int remaindays = 0;
			switch (navikingVersion) {
			case 0:
			case 20:
			case 50:
			case 120:
			case 220:
				remaindays = AuthManager.getRemainTrialDay(activity);
				break;
			default:
				Log.i(TAG, "unknow verison!");
				remaindays = AuthManager.getQcodeRemainDays(activity);
				break;
			}
			
			String msg = "版本:" + versionName + ", 剩餘天數: " + remaindays;
			Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * The route is planned from the two coordinate pairs first, and then the map view is opened to
	 * show the guidance demo.
	 */
	private void setSimulate(int target1x, int target1y, String target1Name, int target2x,
			int target2y, String target2Name) {

		setNaviResult(target1x, target1y, target1Name, target2x, target2y, target2Name);
		
		NaviEngine.guideDemo();
		startActivity(new Intent(this, MapViewActivity.class));
	}
	/**
	 * Each point follows the same order: set it as the search position, switch the map move mode,
	 * pause map centring and zoom to it. Then, if the engine returns the search position, existing
	 * guide points are cleared and the point becomes the start or the end. After that, route index
	 * 0 and the options are set and the route is planned.
	 */
	public static void setNaviResult(int target1x, int target1y, String target1Name, int target2x,
			int target2y, String target2Name) {
		String address = "";
		citus_api.SYS_SetSearchPos(target1x, target1y, 0, target1Name, address);
		citus_api.UI_SetMapMoveMode((byte) 2, true, true);
		citus_api.SYS_PauseMoveCenter();
		citus_api.MVS_SetZoom(target1x, target1y);
		if (citus_api.SYS_GetSearchPos(new POI_INFO())) {
			citus_api.RG_GuideRemoveAll();
			citus_api.UI_SetStartPos(true, true);
		}

		citus_api.SYS_SetSearchPos(target2x, target2y, 0, target2Name, address);
		citus_api.UI_SetMapMoveMode((byte) 2, true, true);
		citus_api.SYS_PauseMoveCenter();
		citus_api.MVS_SetZoom(target2x, target2y);
		POI_INFO info2 = new POI_INFO();
		citus_api.SYS_GetSearchPos(info2);
		if (citus_api.SYS_GetSearchPos(info2)) {
			citus_api.RG_GuideRemoveAll();
			citus_api.UI_SetEndPos(true, true);
		}

		citus_api.UI_SetRpIdx(0);
		citus_api.UI_SetRoutePlanOption(0, 0, 0, false, true);
		WrapInt errCode = new WrapInt();
		// When the target manager has no start position, the route planner is told to start from
		// the current position.
		boolean useCurrentPos = NaviEngine.getNaviTargetManger().getStartPosition() == null;
		NaviEngine.isAutoStartPos();
		// errCode is the out-parameter that receives the planner's error code.
		citus_api.UI_RoutePlan(false, useCurrentPos, true, 0, errCode, true);
		NaviEngine.guideDemo();
	}
	
}
