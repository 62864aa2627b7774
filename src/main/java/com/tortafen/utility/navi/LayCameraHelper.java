/*
 * Reads the engine's current camera distance, type and limit on each call and drives three alert
 * views: a badge with distance and limit, a blinking overspeed warning, and the road speed limit
 * when no camera badge applies. The camera views depend on the fixed-camera setting, and the
 * MapViewFakeInfo flag can force sample values.
 */
package com.tortafen.utility.navi;

import android.view.View;

import com.tortafen.R;
import com.tortafen.fake.MapViewFakeInfo;
import com.tortafen.navi.SettingEngine;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.widget.FixedSpeedAlertView;
import com.tortafen.ui.widget.LargeSpeedAlertView;
import com.tortafen.ui.widget.SpeedAlertView;

public class LayCameraHelper {
	private static final String TAG = "LayCameraHelper";
	private static final int SPEED_ALERT_DELAY = 2;

	public static void updateLayCam(SpeedAlertView speedAlertView, int twinklingCount) {
		int cam_dist = EngineApi.UI_GetDisplayCPF_Dist();
		int cam_type = EngineApi.UI_GetDisplayCPF_Type();
		int cam_limit = EngineApi.UI_GetDisplayCPF_Limit();

		boolean isSettingValueOpen = SettingEngine.CameraWarnning.getFixedCamera();
		boolean isShowLayCam = cam_dist > 0 && isSettingValueOpen;
		// Forces a 300 m camera of type 30 with limit 180, whatever the engine reports.
		if (MapViewFakeInfo.IS_LAY_CAM_OPEN) {
			cam_dist = 300;
			cam_type = 30;
			cam_limit = 180;
			isShowLayCam = true;
		}

		if (isShowLayCam) {
			speedAlertView.setVisibility(View.VISIBLE);
			// 當測鏡速限為 0 時，只顯示測鏡種類圖示
			String camLimit = cam_limit + "";
			int camTypeResId = getImageResIdByCamType(cam_type);
			String distStr;
			// 1500 becomes "1.5km", while 800 becomes "800m".
			if (cam_dist >= 1000) {
				distStr = String.format("%.1fkm", (float)cam_dist / 1000);
			} else {
				distStr = cam_dist + "m";
			}
			speedAlertView.updateDistance(distStr);

			int changeCount = 0;
			if (twinklingCount != 0) {
				// twinklingCount % 4 yields 0 to 3: remainders 0 and 1 show the limit, and 2 and 3
				// show the type icon, so the badge alternates every two counts.
				changeCount = twinklingCount % (SPEED_ALERT_DELAY * 2);
			}

			if (changeCount < SPEED_ALERT_DELAY && cam_limit != 0) {
				speedAlertView.updateDisplaySpeed(camLimit);
			} else {
				speedAlertView.updateDisplayModeByIcon(camTypeResId);
			}
			
			speedAlertView.invalidate();
		} else {
			speedAlertView.setVisibility(View.GONE);
		}
	}
	
	public static int getImageResIdByCamType(int cam_type){
		// Any type not listed falls back to the cop icon.
		int camTypeResId = R.drawable.camera_type_cop;
		//測鏡種類
		switch (cam_type) {		
			case 67:
				camTypeResId = R.drawable.camera_type_fixed;
				break;
			case 77:
				camTypeResId = R.drawable.camera_type_cop;
				break;
			case 71:
				camTypeResId = R.drawable.camera_type_tooclose;
				break;
			case 30:
				camTypeResId = R.drawable.camera_type_crossline;
				break;
		}
		
		return camTypeResId;
	}

	private static final int EXCEED_SPEED_LIMIT = 10;

	/**
	 * 0 means an alert may fire. After an alert it is 1; the next call without the alert raises it
	 * to 2 and resets it to 0, so alerts fire at most every other call.
	 */
	static int speedAlertCount = 0;

	public static void updateLayExceedSpeedCam(LargeSpeedAlertView largSpeedAlertView) {
		int cam_dist = EngineApi.UI_GetDisplayCPF_Dist();
		int cam_type = EngineApi.UI_GetDisplayCPF_Type();
		int cam_limit = EngineApi.UI_GetDisplayCPF_Limit();
		int curSpeed = EngineApi.ApiProxy_getInteger(4, 0);

		boolean isSettingValuesOpen = SettingEngine.CameraWarnning.getFixedCamera();
		// With a limit of 60, a speed of 71 alerts and 70 does not.
		boolean isShowLayExceedSpeedCam = cam_dist > 0 && isSettingValuesOpen
				&& (cam_type == 67 || cam_type == 77)
				&& curSpeed > (cam_limit + EXCEED_SPEED_LIMIT) && speedAlertCount == 0;

		if (isShowLayExceedSpeedCam) {
			speedAlertCount++;
			largSpeedAlertView.toggleBlink();
			largSpeedAlertView.setLimitText(String.valueOf(cam_limit));
			largSpeedAlertView.invalidate();
		} else {

			if (speedAlertCount > 0) {
				speedAlertCount++;
			}

			if (speedAlertCount >= SPEED_ALERT_DELAY) {
				speedAlertCount = 0;
			}

			largSpeedAlertView.setVisibility(View.GONE);
		}
	}

	public static void updateFixedSpeedCam(FixedSpeedAlertView fixedSpeedAlertView) {
		int cam_dist = EngineApi.UI_GetDisplayCPF_Dist();
		int roadSpeed = EngineApi.MM_GetCurrentRoadSpeed();

		boolean isSettingValueOpen = SettingEngine.CameraWarnning.getFixedCamera();
		boolean isShowLayCam = cam_dist > 0 && isSettingValueOpen;

		// The road speed shows only when the camera condition in updateLayCam is false, so the two
		// badges are never both requested.
		if (!isShowLayCam && roadSpeed > 0) {
			fixedSpeedAlertView.setVisibility(View.VISIBLE);
			fixedSpeedAlertView.updateDisplaySpeed(String.valueOf(roadSpeed));
			fixedSpeedAlertView.invalidate();
		} else {
			fixedSpeedAlertView.setVisibility(View.GONE);
		}
	}

}
