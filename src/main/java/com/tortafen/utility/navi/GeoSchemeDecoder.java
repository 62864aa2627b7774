/*
 * Keeps one pending navigation target in static fields shared by the whole process: an address
 * string, an engine search result and a position, set through setters and all reset together by
 * clear. getSystemNavigationData looks at an incoming intent and sends a VIEW action to geo-URI
 * parsing or, failing that, an intent whose extras hold both a subject and a text to subject
 * parsing. Readers use isEmpty or getGeoType, and both look only at the address.
 */
package com.tortafen.utility.navi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tortafen.model.KwPosition;

import java.net.URLDecoder;

import kr.co.citus.engine.struct.NDB_RESULT;

public class GeoSchemeDecoder {
	
	private static final String TAG = GeoSchemeDecoder.class.getSimpleName();
	static String mAddress = null;
	static NDB_RESULT mCitusDbResult = null;
	static KwPosition mWgs84 = null;
	/**
	 * String.replace strips every occurrence of this prefix anywhere in the data string, so a geo
	 * URI with coordinates other than 0,0 keeps its whole text.
	 */
	private static final String GEO_PREFIX_FORMAT = "geo:0,0?q=";
	
	public static void clear()
	{
		mAddress = null;
		mCitusDbResult = null;
		mWgs84 = null;
	}

	/** The engine's search result for the address, once the caller has looked it up. */
	public static NDB_RESULT getCitusDbResult()
	{
		return mCitusDbResult;
	}

	public static void setCitusDbResult(NDB_RESULT result)
	{
		mCitusDbResult = result;
	}

	public static KwPosition getWgs84()
	{
		return mWgs84;
	}
	
	public static boolean isEmpty()
	{
		return (mAddress == null);
	}
	
	public static String getSystemNavigtaionAddress()
	{
		return mAddress;
	}
	
	public static void setSystemNavigtaionAddress(String inValue)
	{
		mAddress = inValue;
	}
	
	public enum GeoType
	{
		GEO_ADDRESS,
		GEO_WGS84
	}
	
	/**
	 * When an intent passes both checks, the VIEW action wins. A null intent, or one that passes
	 * neither check, leaves the static state untouched.
	 */
	public static void getSystemNavigationData(Context context, Intent intent)
	{
		if(intent != null)
		{
			boolean isAction     = checkActionContainsDataSchema(intent);
			boolean isGoogleMapShare = checkGoogleMapFormat(intent);
			
			if(isAction)
				parsingGeoData(context, intent);
			else if(isGoogleMapShare)
				parsingAddressFromSubject(context, intent);
		}
	}
	
	static void parsingGeoData(Context context, Intent intent)
	{
		String dataString = intent.getDataString();
		
		String AddressData = null;
		String AddressDecodedData = null;
		if(dataString != null) {		
			AddressData = dataString.replace(GEO_PREFIX_FORMAT, "");
			try {
				// Malformed escapes such as "%zz" throw IllegalArgumentException and are caught
				// here. For example, "geo:0,0?q=Main%20St" becomes "Main%20St" and then "Main St".
				AddressDecodedData = URLDecoder.decode(AddressData);
			} catch (IllegalArgumentException e) {
				AddressDecodedData = null;
			}
		} 
		
	}
	
	static void parsingAddressFromSubject(Context context, Intent intent)
	{
		Bundle bundledData = intent.getExtras();
		String subject = bundledData.getString(Intent.EXTRA_SUBJECT);
			
	}

	/**
	 * Only null is rejected, so empty subject or text strings still count as the shared-map
	 * format.
	 */
	static boolean checkGoogleMapFormat(Intent intent)
	{
		boolean bResult = false;
		
		Bundle bundledData = intent.getExtras();
		
		if(bundledData != null)
		{
			String subject = bundledData.getString(Intent.EXTRA_SUBJECT);
			String bodyText = bundledData.getString(Intent.EXTRA_TEXT);		
			
			// At least two component exists, then regards as google map format.
			if(subject != null && bodyText != null)
				bResult = true;
		}
		
		return bResult;
	}
	
	static boolean checkActionContainsDataSchema(Intent intent)
	{
		boolean bResult = false;
		
		// Only a VIEW action is treated as carrying geo data
		if(intent != null)
		{
			String action = intent.getAction();
			
			if(action != null)
			{
				bResult = action.equals(Intent.ACTION_VIEW);
			}
		}
		
		return bResult;
	}
	
	static public GeoType getGeoType()
	{
		// Returns null rather than a GeoType when no address is set, so callers must check for
		// null.
		return (mAddress != null) ? GeoType.GEO_ADDRESS : null;
	}
}
