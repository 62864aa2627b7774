// Stand-in for the Citus navigation engine SDK (kr.co.citus.engine), which can't be had here.
package kr.co.citus.engine.struct;

public class MAP_PICK_INFO {
	public int map_x;
	public int map_y;
	public double lon;
	public double lat;
	public String name;
	public int info_type;
	public int poi_idx;
	public int link_idx;
	public int map_idx;

	public void init() {
		map_x = map_y = 0;
		lon = lat = 0;
		name = null;
		info_type = poi_idx = link_idx = map_idx = 0;
	}
}
