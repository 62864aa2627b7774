/*
 * Settings screen for choosing the car routing method, where each selector position maps to a
 * numeric route code stored through SettingsManager. init fills the selector with labels, and on
 * some device sets it swaps in a shorter label array and code table. onEnter moves the selector to
 * the stored code and clears the changed flag. Leaving by home or back goes through CheckRouting:
 * if the method changed during guidance with a computed route, it closes the settings layouts and
 * resumes navigation instead. SetRoutingFromApkCaller gives outside callers the same resume path
 * without switching screens.
 */
package com.tortafen.ui.settings;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;

public class UIRoutingMethodSetting extends UIControl {

	/**
	 * Route codes in the same order as the selector's labels; the selected position indexes this
	 * array. Because it is static, a replacement made in init stays in place for later instances.
	 */
	private static int[] NewRouteMathod = { 10, 60, 30, 40, 80, 90, 3000, 4000,
			300, 400 };

	private CompositeButton mBtnHome, mBtnBack;
	private TextSelector selectorRouteMethod;

	private boolean mSettingsChanged;

	@Override
	protected void init() {

		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);

		selectorRouteMethod = (TextSelector) view
				.findViewById(R.id.car_selector_method);

		mBtnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				NaviKingService.beepValneVelHome();

				CheckRouting(mSettingsChanged, R.layout.home);
			}
		});

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				NaviKingService.beepValneVelHome();

				CheckRouting(mSettingsChanged, R.layout.car_navi_setting);
			}
		});

		String[] arry = activity.getResources().getStringArray(
				R.array.new_routing_method_setting);

		// On these device sets the 3000 and 4000 codes are dropped, and the labels switch to
		// car_routing_method_setting to match the eight-entry table, so positions stay aligned.
		if (DeviceHelper.IsWifi_OBU_PND_VersionSet(activity) &&
				!DeviceHelper.IsPigBearVersion(activity)) {
			NewRouteMathod = new int[] { 10, 60, 30, 40, 80, 90, 300, 400 };
			arry = activity.getResources().getStringArray(
					R.array.car_routing_method_setting);
		}

		selectorRouteMethod.setStringList(arry);
		selectorRouteMethod.setTextSelectorEventListener(selectRoute);
	}

	@Override
	protected void loadSubViews() {

	}

	private TextSelector.TextSelectorEventListener selectRoute = new TextSelector.TextSelectorEventListener() {

		@Override
		public void OnTextContentChanged(int selectedIndex,
				CharSequence originalValue, CharSequence newValue) {

			// Saves the setting at once on each change rather than on leaving. For example,
			// position 2 stores 30, or 30 in the shorter table as well.
			SettingsManager.setRouteMethod(NewRouteMathod[selectedIndex]);
			mSettingsChanged = true;
		}

		@Override
		public void onTextLeftClick() {

		}

		@Override
		public void onTextRightClick() {

		}
	};

	@Override
	protected void onEnter() {
		super.onEnter();

		// If the stored code is not in the table, the loop finds no match and the selector keeps
		// its current position.
		int routeMethod = SettingsManager.getRouteMethod();
		for (int i = 0; i < NewRouteMathod.length; i++) {
			if (NewRouteMathod[i] == routeMethod) {
				selectorRouteMethod.setTextContent(i);
				break;
			}
		}
		// Cleared after setTextContent, so the flag starts false even if that call fires the
		// change listener.
		mSettingsChanged = false;
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {

	}

	/**
	 * Acts only when the requested method differs from the stored one. It hands the mode straight
	 * to NaviEngine, then calls CheckRouting in caller mode so that no layout is switched.
	 */
	public static void SetRoutingFromApkCaller(int routingMethod, int retourMode) {

		String TAG = "RoutingMethod";
		Log.v(TAG, "Routing Method:" + routingMethod);
		// Modify routing method
		boolean _mSettingsChanged = IsSettingChange(routingMethod);
		if (_mSettingsChanged) {
			NaviEngine.setroutemode(routingMethod);

			CheckRouting(_mSettingsChanged, -1, true);
		}
	}

	private static boolean IsSettingChange(int routingMethod) {
		// Routing Method
		return SettingsManager.getRouteMethod() != routingMethod;
	}

	private static void CheckRouting(boolean _mSettingsChanged, int layoutResID) {
		CheckRouting(_mSettingsChanged, layoutResID, false);
	}

	/**
	 * Resumes guidance only when three things all hold: a change was made, g_GuideMode is
	 * non-zero, and the path manager reports at least one routing path. In that case the three
	 * settings layouts are hidden before GoNavi. Otherwise it switches to layoutResID, unless
	 * isApkCaller is set, since that caller passes -1.
	 */
	private static void CheckRouting(boolean _mSettingsChanged,
			int layoutResID, boolean isApkCaller) {

		NaviManager naviMgr = NaviKing.naviManager;

		// Return to navigation when the method changed while guiding along an existing route
		if (_mSettingsChanged && naviMgr.g_GuideMode != 0) {
			if (NaviKing.pathManager.getRoutingPathSize() > 0) {
				SceneManager.hideUIView(R.layout.routing_method_setting);
				SceneManager.hideUIView(R.layout.car_navi_setting);
				SceneManager.hideUIView(R.layout.setting_main);

				NaviKing.naviManager.GoNavi();
			} else {
				if (!isApkCaller)
					SceneManager.setUIView(layoutResID);
			}
		} else {
			if (!isApkCaller)
				SceneManager.setUIView(layoutResID);
		}
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean consumed = false;

		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = "
				+ keyCode);
		// The back key fires the back button's listener, so it also goes through CheckRouting with
		// the current changed flag.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton) view
					.findViewById(R.id.btn_back);

			View.OnClickListener ClickListener = btnBack.getOnClickListener();
			if (ClickListener != null) {
				ClickListener.onClick(btnBack);
			}
			consumed = true;
		} else {
			consumed = super.onKeyPressed(keyCode, event);
		}

		return consumed;
	}
}
