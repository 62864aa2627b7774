/*
 * Lazily created singleton that forwards wakeup control to the WakeupEngine singleton:
 * startWakeupListening stores its arguments and starts the engine, cancelWakeupListening and
 * release pass through to the engine's cancel and release, and hciDebug toggles engine debugging
 * and logging.
 */
package com.velvalia.hcicloudseedwakeup;

import android.content.Context;

import com.velvalia.hcicloudseedwakeup.engine.WakeupEngine;
import com.velvalia.util.debug.JTLog;

public class HciCloudWakeupHelper {

	private static final String logTag = "HciCloudWakeupHelper";

	private static HciCloudWakeupHelper instance;
	
	private Context context;
	private String keyword;
	private int wakeupMode;
	
	private OnWakeupListener listener;

	/**
	 * Throws IllegalArgumentException when app is null, even when turning debug off; the package
	 * name is passed to JTLog only when enabling.
	 */
	public void hciDebug(boolean isOpen, Context app) {
		if (app == null) {
			throw new IllegalArgumentException("context is null!!!");
		}

		
		WakeupEngine.getInstance().setDebug(isOpen);
		if (isOpen) {
			JTLog.config(0, true, app.getPackageName());
		}
	}
	
	public static HciCloudWakeupHelper getInstance() {
		if (instance == null) {
			instance = new HciCloudWakeupHelper();
		}
		return instance;
	}

	private HciCloudWakeupHelper() {
		
	}
	
	public void startWakeupListening(Context context, String keyword, int wakeupMode, OnWakeupListener listener) {
		this.context = context;
		this.listener = listener;
		this.keyword =  keyword;
		this.wakeupMode = wakeupMode;
		
		JTLog.i(logTag, "activeWakeup()");
		
		// A null keyword is stored as the empty string before it reaches the engine.
		if (this.keyword == null) {
			this.keyword = "";
		}
		
		WakeupEngine.getInstance().startListening(this.context, this.wakeupMode, this.listener);
		WakeupEngine.getInstance().setKeyword(this.keyword);
	}
	
	public void release() {
		WakeupEngine.getInstance().release();
	}
	
	public void cancelWakeupListening() {
		WakeupEngine.getInstance().cancel();
	}
}
