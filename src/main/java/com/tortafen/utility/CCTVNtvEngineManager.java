/*
 * Keeps a static native CCTV engine handle, created from CCTV.BIN in the data folder when the
 * class loads.
 */
package com.tortafen.utility;

import com.tortafen.jni.BusNtvEngine;

import java.io.File;

public class CCTVNtvEngineManager {
	private final static String CCTV_ENGINE_PATH = DataDirectoryHelper.GetNaviKingDataPath() + "CCTV.BIN";
	private static int hCCTV = BusNtvEngine.NewCCTVEngine(CCTV_ENGINE_PATH);
	
	public static void setCCTV(int hBus){
		CCTVNtvEngineManager.hCCTV = hBus;
	}
	
	/**
	 * Returns 0 when the file is missing. Otherwise each call destroys the current engine and
	 * creates a new one, so handles returned earlier must not be reused.
	 */
	public static int getCCTV(){
		File CCTVFile = new File(CCTV_ENGINE_PATH);
		if(!CCTVFile.exists()){
			return 0;	
		} else{
			BusNtvEngine.DestroyCCTVEngine(CCTVNtvEngineManager.hCCTV);
			CCTVNtvEngineManager.hCCTV = BusNtvEngine.NewCCTVEngine(CCTV_ENGINE_PATH);
			return CCTVNtvEngineManager.hCCTV;
		}
	}
	
}
