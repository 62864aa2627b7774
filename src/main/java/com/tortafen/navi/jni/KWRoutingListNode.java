package com.tortafen.navi.jni;

/**
 * One road of the planned route, filled by the native engine (NaviJniLib.GetRoutingList).
 * nRoadLength is in metres; nOneWay 1 means the road is driven in its own direction.
 */
public class KWRoutingListNode {
	public long nKWRoadID;
	public long nOneWay;
	public int nRoadLength;
	public long nPoint_x;
	public long nPoint_y;
}
