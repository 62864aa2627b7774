// Stand-in for the Citus navigation engine SDK (kr.co.citus.engine), which can't be had here.
package kr.co.citus.engine.struct;

public class BOUND_BOX {
	public int xmin;
	public int xmax;
	public int ymin;
	public int ymax;
}
