/*
 * Receives raw NMEA sentences once registered with a LocationManager. It hands each one, with its
 * timestamp and the provider name given at construction, to MyLocationManager.ParsingNMEAData.
 */
package com.tortafen.navi;

import android.location.GpsStatus;
import android.location.LocationManager;

import com.tortafen.utility.DebugHelper;

public class NMEAListenter implements GpsStatus.NmeaListener
{
	private static final String TAG = "NMEAListener";
	private String providerName = "";
	
	public NMEAListenter (String pn) 
	{
		providerName = pn;
	}
	
	public void addNMEAListener( LocationManager locMgr )
	{
		locMgr.addNmeaListener( this );
	}
	
	public void removeNMEAListener( LocationManager locMgr )
	{
		locMgr.removeNmeaListener( this );
	}
	
	@Override
	public void onNmeaReceived(long timestamp, String nmea)
	{
		if( DebugHelper.checkOpen() ){			
		}
		// The parser takes an array, so each single sentence is wrapped as one element.
		String[] NmeaDataStr = {nmea};
		MyLocationManager.ParsingNMEAData( timestamp, NmeaDataStr , providerName );
	}
}
