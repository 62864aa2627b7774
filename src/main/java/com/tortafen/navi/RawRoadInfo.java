/*
 * Groups an update time and an index with the PathID_Speed list that Path.getSlowestSpeed scans.
 */
package com.tortafen.navi;

import java.io.Serializable;
import java.util.ArrayList;

public class RawRoadInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long Updatetime;
	public int	RawRoadIdx;
	public ArrayList<PathID_Speed> aryID_SpeedLimit;
}
