/*
 * Pairs a city ID with its name; the empty constructor leaves CITYID 0 and CITYNAME null.
 */
package com.tortafen.jni;

public class CITYInfoEx {
	public int	CITYID;
	public String	CITYNAME;
	
	public CITYInfoEx(int _CITYID, String _CITYNAME) {
		CITYID = _CITYID;
		CITYNAME = _CITYNAME;	
	}
	
	public CITYInfoEx() {
		
	}
}
