package com.tortafen.jni;

public class HWInfoEx {
	public int	HWID;
	public String HWNAME;
	
	/**
	 * Two fields, set together; no-arg construction leaves HWID 0 and HWNAME null.
	 */
	public HWInfoEx(int _HWID, String _HWNAME) {
		HWID = _HWID;
		HWNAME = _HWNAME;
	}
	
	public HWInfoEx() {
		
	}
}
