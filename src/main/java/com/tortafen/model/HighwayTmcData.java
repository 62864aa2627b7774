/*
 * Plain holder for a road's name, kind and top speed, plus the next road's kind and speed. The
 * no-argument constructor sets both speeds to -1.
 */
package com.tortafen.model;

public class HighwayTmcData {
	public String mRoadName;
	public int mRoadKind;
	public double mTopSpeed;

	public int mNextRoadKind;
	public double mBottomSpeed;

	public HighwayTmcData() {
		mRoadName = "";
		mRoadKind = 0;
		mTopSpeed = -1;

		mNextRoadKind = 0;
		mBottomSpeed = -1;
	}

	public HighwayTmcData(String roadname, int roadKind, double speed, int nextRoadKind, double nextspeed) {
		mRoadName = roadname;
		mRoadKind = roadKind;
		mTopSpeed = speed;

		mNextRoadKind = nextRoadKind;
		mBottomSpeed = nextspeed;
	}
}
