/*
 * Turns the coordinate search inputs into engine coordinates in millionths of a degree and checks
 * positions against the map area. Decimal and degree/minute/second input is parsed and
 * range-checked here through create, while TWD67 grid values and pole ids are converted by the
 * native engine. Each factory returns null when the text does not parse or the result is out of
 * range, so callers test for null instead of catching exceptions.
 */
package com.tortafen.ui.info;

import com.tortafen.jni.Coordinate;
import com.tortafen.jni.LifeInfoNtvEngine;
import com.tortafen.model.KwPosition;
import com.tortafen.navi.MyLocation;
import com.tortafen.navi.jni.NaviEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the coordinate search's inputs into an engine Coordinate (micro-degrees), with the limits
 * of the coordinate search scene (UILocationSearch); null stands for input that is no coordinate.
 */
public class CoordinateParser {

	/** Tab name -> index, in the order UIInfoLocation adds the tabs. */
	public static final Map<String, Integer> tabIndices = new HashMap<String, Integer>();
	static {
		tabIndices.put("tab_wgs84deg", 0);
		tabIndices.put("tab_wgs84deg_min_sec", 1);
		tabIndices.put("tab_twd67", 2);
		tabIndices.put("tab_pole_id", 3);
	}

	public static Coordinate createWgs84DegCoordinate(String east, String north) {
		try {
			// Both strings are trimmed, so surrounding spaces parse; non-numeric text yields null.
			return create(Double.parseDouble(east.trim()), Double.parseDouble(north.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Coordinate createWgs84DegMinSecCoordinate(String eastDeg, String eastMin, String eastSec,
			String northDeg, String northMin, String northSec) {
		try {
			// For example, 121 degrees, 30 minutes and 36 seconds give 121 + 0.5 + 0.01 = 121.51
			// degrees.
			double lon = Double.parseDouble(eastDeg.trim()) + Double.parseDouble(eastMin.trim()) / 60
					+ Double.parseDouble(eastSec.trim()) / 3600;
			double lat = Double.parseDouble(northDeg.trim()) + Double.parseDouble(northMin.trim()) / 60
					+ Double.parseDouble(northSec.trim()) / 3600;
			return create(lon, lat);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Coordinate createTwd67Coordinate(String x, String y) {
		try {
			Coordinate location = LifeInfoNtvEngine.TWD67to97(Integer.parseInt(x.trim()), Integer.parseInt(y.trim()));
			// The engine result is in millionths of a degree, so 180000000 and 90000000 are the
			// 180 and 90 degree limits that create uses.
			if (location == null || location.Lon > 180000000 || location.Lat > 90000000) {
				return null;
			}
			return location;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Coordinate createPoleIdCoordinate(String poleId) {
		if (poleId.trim().length() == 0) {
			return null;
		}
		// The pole id is looked up in upper case, so lowercase input finds the same pole.
		return LifeInfoNtvEngine.GetLocationByPolesID(poleId.trim().toUpperCase());
	}

	/** Whether the position lies inside the map's rectangle (edges excluded). */
	public static boolean isValidPosition(KwPosition position) {
		MyLocation[] rect = NaviEngine.GetMapRect();
		return position.getLon() > rect[0].lon && position.getLon() < rect[1].lon
				&& position.getLat() > rect[0].lat && position.getLat() < rect[1].lat;
	}

	private static Coordinate create(double lon, double lat) {
		// For example, lon 121.51 becomes 121510000; the int cast truncates toward zero.
		if (lon > 180 || lat > 90) {
			return null;
		}
		return new Coordinate((int) (lon * 1000000), (int) (lat * 1000000));
	}
}
