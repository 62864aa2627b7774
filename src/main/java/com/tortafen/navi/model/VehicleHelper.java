package com.tortafen.navi.model;

import android.content.Context;

import com.tortafen.R;

/**
 * The vehicles a route can be planned for, by type: 0 car, 1 big bike, 2 scooter, 3 truck, 4 big
 * truck (the order of R.array.vehicle_name_list and of the car-mark settings).
 */
public class VehicleHelper {
	/** Keys of the car-mark settings, in vehicle type order. */
	private static final String[] MARK_KEYS = { "markCar", "markBigBike", "markScooter", "markTruck", "markBigTruck" };

	public static String[] getVehicleNameList(Context ctx) {
		return ctx.getResources().getStringArray(R.array.vehicle_name_list);
	}

	public static String[] getRouteModeList(Context ctx) {
		return ctx.getResources().getStringArray(R.array.route_mode);
	}

	/** The engine plans by vehicle type. */
	public static int getVehicleRoutingValue(Vehicle vehicle) {
		return vehicle.getType();
	}

	public static Vehicle getVehicleData(Vehicle vehicle) {
		return vehicle;
	}

	public static int getRouteActivityVehicleIconResIdByType(Vehicle vehicle) {
		return R.drawable.icon_middle_carnav_off;
	}

	/** Vehicle type of a car-mark setting key; an unknown key counts as the car. */
	public static int getCarType(Context ctx, String keyName) {
		for (int i = 0; i < MARK_KEYS.length; i++)
			if (MARK_KEYS[i].equals(keyName))
				return i;
		return 0;
	}
}
