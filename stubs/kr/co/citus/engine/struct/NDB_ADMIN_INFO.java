// Stand-in for the Citus navigation engine SDK (kr.co.citus.engine), which can't be had here.
package kr.co.citus.engine.struct;

public class NDB_ADMIN_INFO {
	public int admin_idx;
	public int admin1_idx;
	public int admin2_idx;
	public int admin3_idx;
	public String admin1_name;
	public String admin2_name;
	public String admin3_name;
}
