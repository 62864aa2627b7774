package com.tortafen.navi.model;

/**
 * The vehicle a route is planned for, by its index in the vehicle list (0 is the car).
 */
public class Vehicle {
	private final int type;

	public Vehicle(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/** The 3D car mark group of the vehicle: one per type. */
	public int getMarkIndex() {
		return type;
	}
}
