package com.tortafen.service;

import android.content.Context;

import com.tortafen.utility.DataDirectoryHelper;

import kr.co.citus.engine.citus_api;

/**
 * Voice guidance set-up of the engine, done before the engine initialises: its sound resources
 * are read from the engine's data folder.
 */
public class EngineTtsHelper {

	public static void init(Context context) {
		citus_api.SND_SetResPrefix(DataDirectoryHelper.getEngineDBPath(context));
	}
}
