package com.tortafen.model;

import android.text.format.Time;

/**
 * A Windows FILETIME as the friends service sends times: 100-nanosecond steps since 1601-01-01
 * (UTC), split into a low and a high 32-bit part.
 */
public class FileTime {
	static final long EPOCH_DIFF_MILLIS = 11644473600000L;

	long mLow;
	long mHigh;

	public void setLow(long low) {
		mLow = low;
	}

	public void setHigh(long high) {
		mHigh = high;
	}

	public static Time fileTime2Time(FileTime fileTime) {
		long ticks = (fileTime.mHigh << 32) + fileTime.mLow;
		Time time = new Time();
		time.set(ticks / 10000 - EPOCH_DIFF_MILLIS);
		return time;
	}
}
