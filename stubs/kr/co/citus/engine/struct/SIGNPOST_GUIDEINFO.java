// Stand-in for the Citus navigation engine SDK (kr.co.citus.engine), which can't be had here.
package kr.co.citus.engine.struct;

public class SIGNPOST_GUIDEINFO {
	public String info;
	public String exit_num;
	public boolean is_active;
	public int turn_type;
}
