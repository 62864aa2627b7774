// Stand-in for the Rousen head-unit SDK's point type (com.rousen.app), which can't be had here.
package com.rousen.app;

public class DPOINT {
	public double x;
	public double y;
}
