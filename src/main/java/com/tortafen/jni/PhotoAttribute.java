package com.tortafen.jni;

/**
 * GPS tag of a photo read by GPSTagNtvEngine.GetPhotoAttribute; 361 marks a missing coordinate.
 */
public class PhotoAttribute {
	public boolean GPS_TAG;
	public double lat;
	public double lon;
}
