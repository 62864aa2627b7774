/*
 * Serializable holder of a camera ID, current speed, integer camera longitude and latitude, and a
 * name; toString lists them as label:value pairs.
 */
package com.tortafen.navi;

import java.io.Serializable;

public class CCTV_Speed implements Serializable
{
	public int CurrentSpeed;
	public int CCTVCameraID;
	public int CameraLon;
	public int CameraLat;
	public String  Name;
	/**
	 * Takes the camera ID before the speed.
	 */
	public CCTV_Speed( int camera , int SP , int lon , int lat , String name )
	{
		CurrentSpeed = SP;
		CCTVCameraID = camera;
		CameraLon	 = lon;
		CameraLat    = lat;
		Name		 = name;
	}
	
	public String toString()
	{
		String vaule = "CurrentSpeed:" + CurrentSpeed;
		vaule += ",CCTVCameraID:" + CCTVCameraID;
		vaule += ",CameraLon:" + CameraLon;
		vaule += ",CameraLat:" + CameraLat;
		vaule += ",Name:" + Name;
		return vaule;
	}
	
	
}
