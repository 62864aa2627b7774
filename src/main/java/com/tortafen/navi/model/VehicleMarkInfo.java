package com.tortafen.navi.model;

/**
 * The 3D car mark to show: the mark group of the vehicle and the style chosen in it, which is what
 * the engine takes as the mark data.
 */
public class VehicleMarkInfo {
	private final int markIndex;
	private final int markData;

	public VehicleMarkInfo(int markIndex, int markData) {
		this.markIndex = markIndex;
		this.markData = markData;
	}

	public int getMarkData() {
		return markData;
	}
}
