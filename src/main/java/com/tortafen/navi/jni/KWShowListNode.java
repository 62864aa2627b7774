package com.tortafen.navi.jni;

/**
 * One entry of the route list shown to the user, filled by the native engine
 * (NaviJniLib.GetKWRoutingList): the turn to take, the road entered there, the distance of the
 * entry in metres and its position in 1/100000 degree.
 */
public class KWShowListNode {
	public short nIconType;
	public String wsRoadName;
	public long nDistance;
	public long nKWRoadID;
	public long nPoint_x;
	public long nPoint_y;
}
