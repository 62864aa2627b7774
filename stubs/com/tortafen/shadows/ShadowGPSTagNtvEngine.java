// Stand-in for libGeoBotNtvEngine.so's photo GPS tagging behind com.tortafen.jni.GPSTagNtvEngine, on Android's ExifInterface.
package com.tortafen.shadows;

import android.media.ExifInterface;

import com.tortafen.jni.LocationInfo;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@Implements(className = "com.tortafen.jni.GPSTagNtvEngine")
public class ShadowGPSTagNtvEngine {
	/**
	 * Writes whole degrees, whole minutes and thousandths of a second as EXIF rationals, with the
	 * sign dropped; for example, 25.5 gives 25/1,30/1,0/1000.
	 */
	private static String dms(double deg) {
		deg = Math.abs(deg);
		int d = (int) deg;
		double minutes = (deg - d) * 60;
		int m = (int) minutes;
		int s = (int) Math.round((minutes - m) * 60 * 1000);
		return d + "/1," + m + "/1," + s + "/1000";
	}

	/** Copies the photo to strDesFile with the GPS tags of the location; 0 on success. */
	@Implementation
	protected static int WriteGPSInfo(String strSrcFile, String strDesFile, LocationInfo info) {
		try {
			if (!strSrcFile.equals(strDesFile))
				Files.copy(new File(strSrcFile).toPath(), new File(strDesFile).toPath(), StandardCopyOption.REPLACE_EXISTING);
			ExifInterface exif = new ExifInterface(strDesFile);
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, dms(info.GPSLatitude));
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, info.GPSLatitude >= 0 ? "N" : "S");
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, dms(info.GPSLongitude));
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, info.GPSLongitude >= 0 ? "E" : "W");
			if (info.GPSTimeStamp != null)
				exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, info.GPSTimeStamp);
			if (info.GPSDateStamp != null)
				exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, info.GPSDateStamp);
			exif.saveAttributes();
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	/** The photo's GPS tag; 361 marks a coordinate the photo doesn't have. */
	@Implementation
	protected static @ClassName("com.tortafen.jni.PhotoAttribute") Object GetPhotoAttribute(String strSrcFile, boolean iVer2) {
		// A photo with missing or unreadable coordinates leaves lat and lon at 361 and GPS_TAG
		// false; iVer2 is ignored.
		try {
			Object attr = Class.forName("com.tortafen.jni.PhotoAttribute").newInstance();
			double lat = 361, lon = 361;
			boolean tagged = false;
			try {
				float[] latLong = new float[2];
				if (new ExifInterface(strSrcFile).getLatLong(latLong)) {
					lat = latLong[0];
					lon = latLong[1];
					tagged = true;
				}
			} catch (Exception e) {
				tagged = false;
			}
			attr.getClass().getField("GPS_TAG").set(attr, tagged);
			attr.getClass().getField("lat").set(attr, lat);
			attr.getClass().getField("lon").set(attr, lon);
			return attr;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
