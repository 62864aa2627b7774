// Stand-in for the Citus navigation engine SDK (kr.co.citus.engine), which can't be had here.
package kr.co.citus.engine.struct;

public class RG_GUIDE_INFO {
	public int kwt_RoadId;
	public int kwt_kind;
	public int kwt_RoadNo;
	public String rname;
	public int targIdx;
	public int targX;
	public int targY;
	public int targDist;
	public int nodeX;
	public int nodeY;
	public int snd_dir_code;
	public int snd_info_code;
	public String cpDirName;
}
