// Stand-in for libGeoBotNtvEngine.so's coordinate conversions behind com.tortafen.jni.LifeInfoNtvEngine.
package com.tortafen.shadows;

import com.tortafen.jni.Coordinate;
import com.tortafen.utility.LocationSearchManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Pole numbers and TWD67 coordinates go through the app's own Java conversions (LocationSearchManager,
 * PolesSearch), giving micro-degrees; latitude/longitude to TM2 (TWD67: central meridian 121°E, scale 0.9999,
 * false easting 250000 m, GRS67 ellipsoid).
 */
@Implements(className = "com.tortafen.jni.LifeInfoNtvEngine")
public class ShadowLifeInfoNtvEngine {
	@Implementation
	protected static Coordinate GetLocationByPolesID(String PolesID) {
		return LocationSearchManager.PoleIDSearch(PolesID);
	}

	@Implementation
	protected static Coordinate TWD67to97(int x, int y) {
		return LocationSearchManager.TWD67(String.valueOf(x), String.valueOf(y));
	}

	@Implementation
	protected static Coordinate LatLon2TM67(double dLatitude, double dLongitude) {
		final double a = 6378160.0, f = 1 / 298.247167427, k0 = 0.9999, dx = 250000;
		double e2 = f * (2 - f), ep2 = e2 / (1 - e2);
		double lat = Math.toRadians(dLatitude), dLon = Math.toRadians(dLongitude - 121);
		double n = a / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
		double t = Math.tan(lat) * Math.tan(lat), c = ep2 * Math.cos(lat) * Math.cos(lat);
		double A = dLon * Math.cos(lat);
		double m = a * ((1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256) * lat
				- (3 * e2 / 8 + 3 * e2 * e2 / 32 + 45 * e2 * e2 * e2 / 1024) * Math.sin(2 * lat)
				+ (15 * e2 * e2 / 256 + 45 * e2 * e2 * e2 / 1024) * Math.sin(4 * lat)
				- (35 * e2 * e2 * e2 / 3072) * Math.sin(6 * lat));
		double x = dx + k0 * n * (A + (1 - t + c) * Math.pow(A, 3) / 6 + (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(A, 5) / 120);
		double y = k0 * (m + n * Math.tan(lat) * (A * A / 2 + (5 - t + 9 * c + 4 * c * c) * Math.pow(A, 4) / 24
				+ (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(A, 6) / 720));
		return new Coordinate((int) Math.round(x), (int) Math.round(y));
	}
}
