// Stand-in for the Citus navigation engine SDK (kr.co.citus.engine), which can't be had here.
package kr.co.citus.engine.struct;

public class RG_REMAIN_INFO {
	public int dist;
	public int time;
	public int etaTime;
}
