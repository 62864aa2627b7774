/*
 * Forwards NMEA listener add and remove calls on a LocationManager to a held NMEAListenter.
 */
package com.tortafen.navi;

import android.location.LocationManager;

class WrapClass {
	private NMEAListenter mInstance;
	static{
		try{
			Class.forName( "com.tortafen.navi.NMEAListenter" );
		} catch( Exception e ) {
			throw new RuntimeException( e );
		}				
	}

	/**
	 * Empty body; calling it initializes the class and runs the static load check, which fails
	 * with an initialization error if NMEAListenter cannot be loaded.
	 */
	public static void checkCompatibility() {}	

	public WrapClass(String _nmeaListenterName){   
		mInstance = new NMEAListenter(_nmeaListenterName); 		
	}
	public void addNMEAListener(LocationManager _LocationManager){		
		mInstance.addNMEAListener(_LocationManager);
	}
	public void removeNMEAListener(LocationManager _LocationManager){		
		mInstance.removeNMEAListener(_LocationManager);
	}	
}
