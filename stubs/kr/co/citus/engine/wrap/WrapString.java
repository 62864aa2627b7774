// Stand-in for the Citus navigation engine SDK (kr.co.citus.engine), which can't be had here.
package kr.co.citus.engine.wrap;

public class WrapString {
	public String value;

	public WrapString() {
	}

	public WrapString(String value) {
		this.value = value;
	}
}
