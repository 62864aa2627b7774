/*
 * Turns location text in four formats into Coordinate objects whose Lon/Lat are degrees times 1e6
 * as ints, plus a display name: decimal WGS84 degrees, degrees-minutes-seconds, TWD67 X/Y and pole
 * IDs. Each entry point first filters the input with onlyNumber or onlyNumberAndEnglish, then
 * parses it, converts it and range-checks it. It returns null when the input is empty, unparsable,
 * out of range or not found. TWD67 conversion and pole lookups go through PolesSearch.
 */
package com.tortafen.utility;

import com.tortafen.jni.Coordinate;

import java.util.HashMap;

public class LocationSearchManager {
	
	
	private static final double LON_LOW = 118;
	private static final double LON_HIGH = 124;
	
	private static final double LAT_LOW = 21;
	private static final double LAT_HIGH = 27;
	
	private static final String emptyString = "";
	
	public static final String TAB_WGS84DEG 		= "tab_wgs84deg";
	public static final String TAB_WGS84DEG_MIN_SEC = "tab_wgs84deg_min_sec";
	public static final String TAB_TWD67 			= "tab_twd67";
	public static final String TAB_POLE_ID 			= "tab_pole_id";
	
	public static HashMap<String, Integer> uiInfoLocationTabID = new HashMap<String, Integer>();
	
	static{
		uiInfoLocationTabID.put(TAB_WGS84DEG, 0);
		uiInfoLocationTabID.put(TAB_WGS84DEG_MIN_SEC, 1);
		uiInfoLocationTabID.put(TAB_TWD67, 2);
		uiInfoLocationTabID.put(TAB_POLE_ID, 3);
	}
	
	/**
	 * Bounds are exclusive, and a point passes only when its longitude lies in (118, 124) and its
	 * latitude lies in (21, 27).
	 */
	public static boolean isValidWGS84(double fLat, double fLon) {
		if ( 	(LON_LOW<fLon 	&& fLon<LON_HIGH) &&
				(LAT_LOW<fLat && fLat<LAT_HIGH)) {
			
			return true;
		}else{
			return false;
		}
	}

	/**
	 * @param _lon in degree
	 * @param _lat in degree
	 */
	public static Coordinate WGS84Deg(String _lon, String _lat) {
		
		boolean bDataError = false;
		Coordinate location = null;
		
		double fLon = 0, fLat = 0;
		
		// onlyNumber drops every character except digits and dots, so "-121.5" and "E121.5" both
		// become "121.5"; a null argument throws NullPointerException inside onlyNumber, so the
		// checks below only see non-null strings.
		String lon = onlyNumber(_lon);
		String lat = onlyNumber(_lat);
		
		if (lon == null || lon.equals(emptyString))
			bDataError = true;
		else if (lat == null || lat.equals(emptyString))
			bDataError = true;
		
		if (!bDataError) {
			try {
				
				fLon = Double.parseDouble(lon.trim());
				fLat = Double.parseDouble(lat.trim());
				
				// A parse failure such as "1.2.3" is caught below and also yields null, because
				// location is never assigned.
				if ( !isValidWGS84(fLat, fLon) ){
					return null;
				}else{
					// The cast truncates toward zero: "121.5" gives 121500000.
					location = new Coordinate((int) (fLon * 1e6), (int) (fLat * 1e6), lon + "\u00B0," + lat +"\u00B0");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}	
		}
		
		return location;
		
	}

	/**
	 * Longitude and latitude are each given in degree, minute and second parts.
	 */
	public static Coordinate WGS84DegMinSec(String _lonDeg, String _lonMin, String _lonSec, String _latDeg, String _latMin, String _latSec) {

		double fLon = 0, fLat = 0;
		Coordinate location = null;
		
		String lonDeg = onlyNumber(_lonDeg);
		String lonMin = onlyNumber(_lonMin);
		String lonSec = onlyNumber(_lonSec);
		
		String latDeg = onlyNumber(_latDeg);
		String latMin = onlyNumber(_latMin);
		String latSec = onlyNumber(_latSec);
		
		if (!lonDeg.equals(emptyString) && !lonMin.equals(emptyString) && !lonSec.equals(emptyString) && !latDeg.equals(emptyString) && !latMin.equals(emptyString) && !latSec.equals(emptyString)) {
			try {
				
				// Example: 121, 30, 36 gives 121 + 30/60 + 36/3600 = 121.51.
				fLon = Double.parseDouble(lonDeg.trim());
				fLon += Double.parseDouble(lonMin.trim()) / 60;
				fLon += Double.parseDouble(lonSec.trim()) / 3600;
				
				fLat = Double.parseDouble(latDeg.trim());
				fLat += Double.parseDouble(latMin.trim()) / 60;
				fLat += Double.parseDouble(latSec.trim()) / 3600;
				
				// Unlike isValidWGS84, this accepts the point when either the longitude or the
				// latitude lies in its exclusive range.
				if ( 	(LON_LOW<fLon 	&& fLon<LON_HIGH) ||
						(LAT_LOW<fLat && fLat<LAT_HIGH)) {
				
					location = new Coordinate((int) (1e6 * fLon), (int) (1e6 * fLat), lonDeg + "\u00B0" + lonMin + "'" + lonSec +"\"," + latDeg + "\u00B0" + latMin + "'" + latSec +"\"");
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return location;
	}

	public static Coordinate TWD67(String _x, String _y) {

		int X,Y;
		Coordinate location = null;
		
		String x = onlyNumber(_x);
		String y = onlyNumber(_y);
		
		if (x.equals(emptyString) || y.equals(emptyString)) {
			return null;
		}
		
		try {
			// Adding 0.5 before the cast rounds to the nearest int, because the filtered text has
			// no minus sign: "250000.6" gives 250001.
			X = (int)(Float.parseFloat(x) + 0.5f );
			Y = (int)(Float.parseFloat(y) + 0.5f );
			
			location =  PolesSearch.TWD67to97(X, Y);
			
			if(location.Lon > 180 * 1e6 || location.Lat > 90 * 1e6){
				return null;
			}
			
			// This name never reaches the caller: a passing range check below builds a new
			// Coordinate named in degrees, and a failing one returns null.
			location.name = x + "," + y;

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		
		// Range check on the whole degree part only (integer division)
		if ( 	(LON_LOW < location.Lon/1000000 	&& location.Lon/1000000 < LON_HIGH) ||
				(LAT_LOW < location.Lat/1000000 && location.Lat/1000000 < LAT_HIGH)) {
		
			location = new Coordinate(location.Lon, location.Lat, location.Lon/1e6f + "\u00B0," + location.Lat/1e6f +"\u00B0");
		}else{
			location = null;
		}
		
		return location;
	}

	public static Coordinate PoleIDSearch(String _poleID) {

		Coordinate location = null;

		// The length of 9 to 11 is checked on the raw input, before symbols are removed, so the ID
		// passed on can be shorter than 9.
		if ((_poleID != null) && (_poleID.length() >= 9) && (_poleID.length() <= 11)) {
			
			String poleID = onlyNumberAndEnglish(_poleID); //Remove all symbols except for English letters, numbers and dots.
			
			Coordinate searchWGS84 = PolesSearch.GetLocationByPolesID(poleID.toUpperCase());
			if (searchWGS84 != null)
			{
				searchWGS84.name = poleID.toUpperCase();
				location = searchWGS84;
			}
			
		}
		
		return location;
	}

	/**
	 * Keeps digits and '.' in their order, so "12.3a4" gives "12.34"; the result may be empty or
	 * still unparsable, such as "1..2".
	 */
	public static String onlyNumber(String str)
	{
		String strNum = emptyString;
		char[] num = str.toCharArray();
		
		for(int i=0; i<num.length; i++)
		{
			if (  ( Character.toString(num[i]).matches("[0-9.]") )  )
				strNum += Character.toString(num[i]);
		}
		
		return strNum;
		
	}
	
	public static String onlyNumberAndEnglish(String str)
	{
		String strNum = emptyString;
		char[] num = str.toCharArray();
		
		for(int i=0; i<num.length; i++)
		{
			if (  ( Character.toString(num[i]).matches("[a-zA-Z0-9.]") )  )
				strNum += Character.toString(num[i]);
		}
		
		return strNum;
		
	}
	
}
