/*
 * Holds one roadside camera record: its id, a speed in km/h, the camera location, its projection
 * onto the road network and its name. The constructor sets every field.
 */
package com.tortafen.utility;

import com.tortafen.navi.DetourPoint;
import com.tortafen.navi.MyLocation;

public class CCTVData {
	/** 監視器編號 **/
	public int mCameraID = 0;

	/** 行駛速度(km/h) **/
	public int mSpeed = 0;

	/** 監視器位置 **/
	public MyLocation mLocationCamera = null;

	/** 投影在路網上位置 **/
	public DetourPoint mLocationRoad = null;

	/** 監視器名稱 **/
	public String mCameraName = null;

	public CCTVData(int cameraID, int speed, MyLocation locCamera, DetourPoint locRoad, String name) {
		mCameraID = cameraID;
		mSpeed = speed;
		mLocationCamera = locCamera;
		mLocationRoad = locRoad;
		mCameraName = name;
	}
}
