// Stand-in for the Citus navigation engine SDK (kr.co.citus.engine), which can't be had here.
package kr.co.citus.engine.wrap;

public class WrapInt {
	public int value;

	public WrapInt() {
	}

	public WrapInt(int value) {
		this.value = value;
	}
}
