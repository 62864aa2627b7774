/*
 * Groups the byte codes that classify a point of interest, a return action and a detail-info kind,
 * together with one instance's title, type, icon, photo path, branch, return code and road id.
 */
package com.tortafen.model;

import android.graphics.Bitmap;

public class POIInfo {
	
	public final static byte POITYPE_GUIDEBOOK	 = 0;
	public final static byte POITYPE_PARKING	 = 1;
	public final static byte POITYPE_THEATER	 = 2;
	public final static byte POITYPE_AIRPORT	 = 3;
	public final static byte POITYPE_POI		 = 4;
	public final static byte POITYPE_CONTACT	 = 5;
	public final static byte POITYPE_GPSPHOTO	 = 6;
	public final static byte POITYPE_SHARE		 = 7;
	public final static byte POITYPE_SMS 		 = 8;
	public final static byte POITYPE_ROAD	 	 = 9;
	public final static byte POITYPE_POLE	 	 = 10;
	public final static byte POITYPE_TRIPPOI	 = 11;
	/**
	 * Codes 12 and 13 are not defined here, so 14 follows 11.
	 */
	public final static byte POITYPE_TRIPPOI_IOS	 = 14;
	
	public final static byte RETURNTYPE_BACK	 		= 0;
	public final static byte RETURNTYPE_CLOSE	 		= 1;
	public final static byte RETURNTYPE_REQUERY	 		= 2;
	public final static byte RETURNTYPE_AIRPORT	 		= 3;
	public final static byte RETURNTYPE_MAPOPTION	 	= 4;
	public final static byte RETURNTYPE_VOICE	 		= 5;
	public final static byte RETURNTYPE_INPUT_KEYWORD	= 6;
	public final static byte RETURNTYPE_INPUT_PHONE_NO	= 7;
	
	/**
	 * Detail codes start at 1, so the field default of 0 matches none of them.
	 */
	public final static byte DETAILINFO_PARKING	 			= 1;
	public final static byte DETAILINFO_THEATERPLAYINGFILM	= 2;
	public final static byte DETAILINFO_THEATERFILMPROGRAM	= 3;
	public final static byte DETAILINFO_AIRPORT	 			= 4;
	public final static byte DETAILINFO_POI	 				= 5;
	public final static byte DETAILINFO_TRIPPOI	 				= 6;

	
	/**
	 * poiTitle and subBranch start null while gpsPhotoPath starts empty, so readers must handle
	 * both forms of "no value".
	 */
	public String	 poiTitle		= null;
	public int		 poiType		= 0;
	public int		 poiDetailInfoType	= 0;
	public String	 gpsPhotoPath	= "";
	public String	 subBranch		= null;
	public Bitmap	 poiIcon		= null;
	public int       returnType		= 0;
    /**
     * -1 is the same value POIData uses for a record without a road id.
     */
    public int       road_id     	= -1;
	


}
