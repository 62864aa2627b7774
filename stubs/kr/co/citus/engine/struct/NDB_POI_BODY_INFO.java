// Stand-in for the Citus navigation engine SDK (kr.co.citus.engine), which can't be had here.
package kr.co.citus.engine.struct;

public class NDB_POI_BODY_INFO {
	public String name1;
	public String name2;
	public String address;
	public String tel;
	public String ubcode;
	public int kind_idx;
	public int admin_idx;
	public int roadid_and_se;
	public int brd_idx;
}
