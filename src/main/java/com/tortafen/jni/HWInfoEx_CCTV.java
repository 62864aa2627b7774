package com.tortafen.jni;

public class HWInfoEx_CCTV {
	public int	HWID;
	public String HWNAME;
	
	/**
	 * Two fields, set together; no-arg construction leaves HWID 0 and HWNAME null.
	 */
	public HWInfoEx_CCTV(int _HWID, String _HWNAME) {
		HWID = _HWID;
		HWNAME = _HWNAME;
	}
	
	public HWInfoEx_CCTV() {
		
	}
}
