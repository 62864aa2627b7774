package com.tortafen.utility.map;

import com.tortafen.navi.jni.CitusApi;

/**
 * 用於處理一些 MapView 中，需要注意的一些判斷行為。<br>
 * 請注意<strong>頂多是邏輯判斷</strong>，<strong>請不要把其他的行為也要一併放入</strong>。<br>
 *
 */
public class MapViewHelper {

	/**
	 * 特定 case 下，Map 的翻頁會長這樣。
	 * 
	 * @param viewMode
	 * @param isZoomIn
	 */
	public static void changeAngelWhileSpecialCase(int viewMode,
			boolean isZoomIn) {

		// Modes 0 and 1 are passed straight through as the camera angle, mode 4 forces angle 0,
		// and any other mode leaves the angle as it is. isZoomIn does not affect the result.
		switch (viewMode) {
		case 0:
		case 1:

			CitusApi.ZoomFactor.SetCameraAngle(viewMode);
			break;

		case 4:
			
			CitusApi.ZoomFactor.SetCameraAngle(0);
			break;

		}

	}

	/**
	 * 
	 * 縮放時，切換畫面所做對應之邏輯變化。
	 * 
	 * @param viewMode
	 */
	public static void changeAngleOnFingerScale(int viewMode) {

		// Only modes 0 and 1 change the angle here; unlike changeAngelWhileSpecialCase, mode 4 is
		// left alone.
		if (viewMode == 0
				|| viewMode == 1)
	
			CitusApi.ZoomFactor.SetCameraAngle(viewMode);

	}
	
	
}
