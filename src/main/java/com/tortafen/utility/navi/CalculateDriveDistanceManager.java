/*
 * Adds up the distance driven during guidance from the engine's remaining-route distance, sampled
 * every second on a background thread. The thread loops until it is interrupted, while the
 * volatile mIsAccumulate flag decides whether samples count, so start and stop toggle counting and
 * stopCalculateThread ends sampling. During a reroute, a 15-second countdown sums GPS speed
 * instead, and addRerouteDist adds that estimate.
 */
package com.tortafen.utility.navi;

import android.content.Context;
import android.location.Location;
import android.os.CountDownTimer;
import android.util.Log;

import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FormalString;
import com.tortafen.utility.MyLocationManager;

import kr.co.citus.engine.ApiProxy;
import kr.co.citus.engine.citus_api;
import kr.co.citus.engine.struct.RG_REMAIN_INFO;

/**
 * it is a manager to calculate the distance that have been drove.</br>
 * 
 */
public class CalculateDriveDistanceManager {

	private static final String TAG = "CaculateDriveDistanceManager";
	private static final int MIN_DIFF_DIST = 0;
	private static final int MAX_DIFF_DIST = 200;
	private static final int MAX_LOCATION_ACCURACY = 150;
	private static volatile boolean mIsAccumulate = false;
	private static int mPreviousRemainDist, mCurrentRemainDist;
	private static int mAccumulatedMeter;
	private static int mAccumulatedMeterCurrent, mAccumulatedMeterAll;
	private static Context mCtx;
	private static final boolean DEBUG = DebugLog.CALCULATE_DRIVE_DISTANCE;
	private static int mTestAddCountDistance, mCountDownDiffDistnace;
	private static CountDownTimer mCountDownTimer;

	public static void setApplicationContext(Context ctx) {
		mCtx = ctx;
	}

	public static void startCalculateAccumulatedMeter() {
		Log.i(TAG, "startCalculateAccumulatedMeter()");
		mIsAccumulate = true;
		// A terminated Thread cannot be restarted, so a new one is built; the isAlive check avoids
		// starting a running thread twice, which would throw IllegalThreadStateException.
		if (mCalculateThread.getState() == Thread.State.TERMINATED)
			mCalculateThread = new Thread(mCalculateRunnable);
		if (!mCalculateThread.isAlive())
			mCalculateThread.start();
	}

	public static void stopCalculateAccumulatedMeter() {
		Log.i(TAG, "stopCalculateAccumulatedMeter()");
		// Only stops counting; the thread keeps sampling each second with no effect.
		mIsAccumulate = false;
	}

	public static void stopCalculateThread() {
		Log.i(TAG, "stopCalculateThread");
		mIsAccumulate = false;
		// The interrupt makes the pending or next sleep throw, so the runnable returns and
		// sampling ends.
		if (mCalculateThread.isAlive())
			mCalculateThread.interrupt();
	}

	public static String getAccumulatedMeterString() {
		return FormalString.convertEngineDistanceToKwDistance(mAccumulatedMeter);
	}

	public static void cleanAccumulatedMeter() {
		mAccumulatedMeter = 0;
		mAccumulatedMeterAll = 0;
		mAccumulatedMeterCurrent = 0;
	}

	public static void setPreviousRemainDist(int dist) {
		mPreviousRemainDist = dist;
	}

	public static void setCurrentRemainDist(int dist) {
		mCurrentRemainDist = dist;
	}

	private static synchronized void calculateDiffDistance(int previousRemainDistanc,
			int currentRemainDistanc) {
		if (mIsAccumulate) {
			// 17: total route distance
			int total = ApiProxy.getInteger(17, 0);
			
			RG_REMAIN_INFO remain_info = new RG_REMAIN_INFO();
			citus_api.RG_GetRemainInfo(remain_info);
			// init
			int diffDist = 0;
			// A previous value of 0 means unseeded, so that sample only stores the engine reading;
			// later samples take the gap between the two passed values and shift current into
			// previous, while the fresh reading becomes current for the next tick.
			if (previousRemainDistanc == MIN_DIFF_DIST)
				setPreviousRemainDist(remain_info.dist);
			else {
				setCurrentRemainDist(remain_info.dist);
				diffDist = Math.abs(previousRemainDistanc - currentRemainDistanc);
				setPreviousRemainDist(currentRemainDistanc);
			}

			if (DEBUG) {
				Location location = MyLocationManager.getLastKnowLocation(mCtx);
				if (location != null) {
					DebugLog.logD(DEBUG, TAG, "location.getAccuracy() " + location.getAccuracy());
				}
			}

			// Only gaps strictly between 0 and 200 count: 35 adds 35, while 0 or 250 add nothing.
			if (diffDist > MIN_DIFF_DIST && diffDist < MAX_DIFF_DIST)
				mAccumulatedMeter = mAccumulatedMeter + diffDist;
			DebugLog.logD(DEBUG, TAG, "per second diffDist:" + diffDist
					+ ", mAccumulatedMeter:" + mAccumulatedMeter);

			mAccumulatedMeterCurrent = total - remain_info.dist;
		}
	}

	public static void stratRerouteCountDown() {
		int currentMoveDistance = getCurrentMoveDistance();
		// Seeded with two seconds of travel at the current speed, e.g. 20 at 10 m/s; zeroing the
		// remain distances makes the next sample reseed rather than count the change in remaining
		// distance.
		mCountDownDiffDistnace = currentMoveDistance * 2;
		mPreviousRemainDist = 0;
		mCurrentRemainDist = 0;

		// Ticks once a second for 15 s, each tick adding about a second's travel because getSpeed
		// is in metres per second: at a steady 10 m/s, five ticks raise 20 to 70.
		mCountDownTimer = new CountDownTimer(15000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				mCountDownDiffDistnace += getCurrentMoveDistance();
			}

			@Override
			public void onFinish() {
			}
		}.start();

	}

	public static synchronized void addRerouteDist() {
		// Cancelling stops further ticks from adding to the sum.
		if (mCountDownTimer != null)
			mCountDownTimer.cancel();
		if (mIsAccumulate) {
			mAccumulatedMeter += mCountDownDiffDistnace;
			DebugLog.logD(DEBUG, TAG, "mCountDownDiffDistnace: " + mCountDownDiffDistnace);
			DebugLog.logD(DEBUG, TAG, "mTestAddCountDistance: " + mTestAddCountDistance);
			mTestAddCountDistance = 0;
		}
	}

	public static void addPreviousAccumulatedMeter() {
		if (mIsAccumulate)
			mAccumulatedMeterAll += mAccumulatedMeterCurrent;
	}

	public static int getCurrentMoveDistance() {
		Location location = MyLocationManager.getLastKnowLocation(mCtx);
		// Speed is truncated to whole metres per second; the result is 0 when there is no location
		// or when accuracy is 150 m or worse.
		return location != null
				&& location.getAccuracy() < MAX_LOCATION_ACCURACY ? (int) location.getSpeed()
				: 0;
	}

	/** 計算行駛距離的 Thread */
	private static final Runnable mCalculateRunnable = new Runnable() {
		@Override
		public void run() {
			mPreviousRemainDist = 0;
			mCurrentRemainDist = 0;

			// An exception from sleep, such as an interrupt, is printed and sampling
			// ends.
			while (true) {
				calculateDiffDistance(mPreviousRemainDist, mCurrentRemainDist);
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
		}
	};
	public static Thread mCalculateThread = new Thread(mCalculateRunnable);
}
