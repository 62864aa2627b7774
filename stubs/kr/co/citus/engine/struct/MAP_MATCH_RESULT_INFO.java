// Stand-in for the Citus navigation engine SDK (kr.co.citus.engine), which can't be had here.
package kr.co.citus.engine.struct;

public class MAP_MATCH_RESULT_INFO {
	public int x;
	public int y;
	public int gps_x;
	public int gps_y;
	public int angle;
	public int speed;
	public int is_match;
	public int kwt_roadId;
	public int link_dir;
	public String roadName;
}
