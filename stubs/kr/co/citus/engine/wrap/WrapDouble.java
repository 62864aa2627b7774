// Stand-in for the Citus navigation engine SDK (kr.co.citus.engine), which can't be had here.
package kr.co.citus.engine.wrap;

public class WrapDouble {
	public double value;

	public WrapDouble() {
	}

	public WrapDouble(double value) {
		this.value = value;
	}
}
