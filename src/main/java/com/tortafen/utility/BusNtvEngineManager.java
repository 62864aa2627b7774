package com.tortafen.utility;

import com.tortafen.jni.BusNtvEngine;

import java.io.File;

/**
 * Holds the bus (public transport) engine opened on BUS.BIN; NaviKing sets the file's path at
 * start. The engine is opened on first use and kept until the path changes.
 */
public class BusNtvEngineManager {
	private static String mBusEnginePath;
	private static int hBus = 0;

	public static void setBusEnginePath(String path) {
		if (hBus != 0 && !path.equals(mBusEnginePath)) {
			BusNtvEngine.DestroyBusEngine(hBus);
			hBus = 0;
		}
		mBusEnginePath = path;
	}

	/** The engine handle; 0 while no bus data file is there. */
	public static int getBus() {
		if (hBus == 0 && mBusEnginePath != null && new File(mBusEnginePath).exists()) {
			hBus = BusNtvEngine.NewBusEngine(mBusEnginePath);
		}
		return hBus;
	}
}
