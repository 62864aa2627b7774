/*
 * Tracks whether a CCTV popup is showing and throttles repeats of each image URL, all through
 * static state. setCCTVAndCurrentTimeIfTableNotExistOrOutOfCheckTime stamps a show time only when
 * the URL is new or was last stamped more than 60 s ago. checkShowCctvAndIfOutOfRangThenClearIt
 * then reports the popup as visible until 15 s after that stamp, and clears it. Name, speed and
 * road id are plain holders for the current camera.
 */
package com.tortafen.navi;

import android.util.Log;

import com.tortafen.utility.DebugHelper;

import java.util.HashMap;

public class CctvManager 
{
	public static final long CCTV_SHOW_TIME_DEFAULT = -1L;
	public static String TAG = "CCTVManager";
	
	public static int CCTV_DISPLAY_TIME_OUT_IN_MS = 15*1000;
	public static int CCTV_CHECKED_TIME_TABLE_OUT_IN_MS = 60*1000;
	/**
	 * CCTV_SHOW_TIME_DEFAULT (-1) means no popup is showing; any other value is the time it was
	 * shown.
	 */
	private static long m_current_show_cctv_time_in_ms = CCTV_SHOW_TIME_DEFAULT;
	/**
	 * Maps each image URL to its last show time. Entries are only overwritten, never removed.
	 */
	private static HashMap<String,Long> mCheckedList = new HashMap<String,Long>();
	
	private static final boolean DEBUG = DebugHelper.checkOpen();
	private static String mCurCctvName = "";
	private static int mCurCctvSpeed = 0;
	private static int mCurCctvRoadId = -1;
	
	public static boolean checkShowCctvAndIfOutOfRangThenClearIt()
	{
		boolean pop_windown_on_screen = (m_current_show_cctv_time_in_ms != CCTV_SHOW_TIME_DEFAULT);
		// Shown at 1,000,000 ms, the popup is cleared on the first check at or after 1,015,000 ms.
		long showCCTVTimeDelay = m_current_show_cctv_time_in_ms+CCTV_DISPLAY_TIME_OUT_IN_MS;
		boolean isOutOfDisplayTime = System.currentTimeMillis() >= showCCTVTimeDelay;
		boolean isClearCurrentInfo = pop_windown_on_screen && isOutOfDisplayTime;
		
		if(isClearCurrentInfo)
		{
			CctvManager.clear();
			pop_windown_on_screen = false;
		}

		return pop_windown_on_screen;
	}
	
	public static void setCCTVAndCurrentTimeIfTableNotExistOrOutOfCheckTime(String cctvImageUrl)
	{
		if(DEBUG)Log.i(TAG,"[Set]setFoundCCTVDataAndSetCurrentTime:" + cctvImageUrl);
		
		Long last_checked_time = mCheckedList.get(cctvImageUrl);
		if(last_checked_time == null)
		{
			// table not exist 
			updateCurrentCctvinfo(cctvImageUrl);
		}
		else 
		{
			//table exist
			long time_out_checked_time = last_checked_time+CCTV_CHECKED_TIME_TABLE_OUT_IN_MS;
			// Strictly greater: last stamped at 1,000,000 ms, the URL is dropped until now passes
			// 1,060,000 ms.
			boolean isOutOfCheckTime = System.currentTimeMillis() > time_out_checked_time;
			
			if(isOutOfCheckTime)
			{
				updateCurrentCctvinfo(cctvImageUrl);
			}
			else
			{
				// continue pop window
				if(DEBUG)Log.i(TAG,"-[Drop]" + cctvImageUrl);
			}
		}
	}

	static void updateCurrentCctvinfo(String cctvImageUrl) {
		if(DEBUG)Log.i(TAG,"-[Save]Set to check table:" + cctvImageUrl);
		
		m_current_show_cctv_time_in_ms = System.currentTimeMillis();
		// The throttle window starts at the show time, because the same timestamp serves both
		// tables.
		mCheckedList.put(cctvImageUrl, m_current_show_cctv_time_in_ms);
	}

	static void clear() {
		if(DEBUG)Log.i(TAG,"[Clear]Out of display range...");
		
		m_current_show_cctv_time_in_ms = CCTV_SHOW_TIME_DEFAULT;
	}
	
	/**
	 * Applies the same test as the visibility check but never expires the popup, so it stays true
	 * past 15 s until that check or clear runs.
	 */
	public static boolean wontCheckIfShowingCctv()
	{
		return (m_current_show_cctv_time_in_ms != CCTV_SHOW_TIME_DEFAULT);
	}

	public static String getCurCctvName() {
		return mCurCctvName;
	}
	
	public static void setCurCctvName(String name)
	{
		mCurCctvName = name;
	}

	public static String getCurCctvSpeed() {
		// A speed of 0 or less gives an empty string; 60 gives "60km/h".
		return mCurCctvSpeed > 0 ? mCurCctvSpeed + "km/h" : "";
	}
	
	public static void setCurCctvSpeed(int speed) { mCurCctvSpeed = speed; }
	
	/**
	 * similar clear
	 */
	public static void forceStopCCTV()
	{
		CctvManager.clear();	
	}

	public static void setCurrentRoadId(int roadId) { mCurCctvRoadId = roadId; }
	
	public static int getCurrrentRoadId()
	{
		return mCurCctvRoadId;
	}
}
