// Stand-in for the Citus navigation engine SDK (kr.co.citus.engine), which can't be had here.
package kr.co.citus.engine.struct;

public class NDB_KIND_INFO {
	public int kind_code;
	public String kind1_name;
	public String kind2_name;
	public int kind2_idx;
	public String kind3_name;
	public int kind3_idx;
}
