// Stand-in for the Citus navigation engine SDK (kr.co.citus.engine), which can't be had here.
package kr.co.citus.engine.struct;

public class ROUTE_ITEM {
	public int part_idx;
	public int road_id;
	public String next_road_name;
	public int dist_from_start;
	public int image_id;
	public int xpos;
	public int ypos;
}
