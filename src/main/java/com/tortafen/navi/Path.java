/*
 * Carries one path entry's point and name ids, region, way index, distance, road state, camera
 * index and connect count, plus an optional RawRoadInfo. getSlowestSpeed reduces that info's
 * PathID_Speed list to the lowest known TMC speed and the limit paired with it.
 */
package com.tortafen.navi;

import java.io.Serializable;

public class Path implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static long mUpdateTime = 0;

	public int	pointID;
	public int	nameID;
	public String strRegion;
	public int	wayIndex;
	public double distance;
	public int roadState;
	public RawRoadInfo roadsInfo;
	public int CameraPathIdx;
	public int nConnectSlip;

	public Path() { clear(); }

	/**
	 * Resets the ids, region, way index, road info and connect count. distance and roadState keep
	 * their values, which are zero on a new Path.
	 */
	public void clear()
	{
		pointID = 0;
		nameID = 0;
		strRegion = "";
		
		wayIndex = 0;
		roadsInfo = null;
		
		CameraPathIdx = -1;
		nConnectSlip = 0;
	}

	/**
	 * Returns {lowest nTMCSpeed, SpeedLimit of that entry}. With no road info, no list, or only -1
	 * speeds it returns {Integer.MAX_VALUE, 0}. On a tie the earlier entry wins because the test
	 * is strict.
	 */
	public int[] getSlowestSpeed() {
		int currentSpeedLimit = Integer.MAX_VALUE;
		int imgSpeedLimit = 0;
		if(this.roadsInfo != null) {
			if(this.roadsInfo.aryID_SpeedLimit != null) {
				for (PathID_Speed pSpeed : roadsInfo.aryID_SpeedLimit) {
					// -1 is PathID_Speed's default and means no TMC speed was set.
					if (pSpeed.nTMCSpeed == -1) {
						continue;
					}
					// A lower speed replaces the running value, with its own limit. For example, 60
					// then 40 gives 40 and the limit that came with 40.
					if (pSpeed.nTMCSpeed < currentSpeedLimit) {
						currentSpeedLimit = pSpeed.nTMCSpeed;
						imgSpeedLimit = pSpeed.SpeedLimit;
					}
				}
			}
		}
		
		final int ret[] = {currentSpeedLimit,imgSpeedLimit};
		
		return ret;
	}
	
	public String toString() 
	{
		String ret = "pointID:" + this.pointID;
		String nameIDInfo = ",nameID:" + this.nameID;
		String strRegionInfo = ",strRegion:" + this.strRegion;
		String wayIndexInfo = ",wayIndex:" + this.wayIndex;
		String distanceInfo = ",distance:" + this.distance;
		String roadStateInfo = ",roadStatus:" + this.roadState;
		String cameraPathIndex = ",CameraPathIdx:" + this.CameraPathIdx;
		String connectSlip = ",nConnectSlip:" + this.nConnectSlip;
		
		ret += nameIDInfo + strRegionInfo +wayIndexInfo + distanceInfo + roadStateInfo + cameraPathIndex + connectSlip;
		
		return ret;
	}
}
