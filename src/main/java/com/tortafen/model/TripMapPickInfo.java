/*
 * Extends the engine's map pick record with a selected POI index and plan day.
 */
package com.tortafen.model;

import kr.co.citus.engine.struct.MAP_PICK_INFO;

public class TripMapPickInfo extends MAP_PICK_INFO {
	public int selectedPoiIndex;
	public int selectedDay;
	
	public TripMapPickInfo() {
		super.init();
		this.selectedPoiIndex = 0;
		this.selectedDay = 0;
	}
	
	public TripMapPickInfo(MAP_PICK_INFO parent) {
		this.info_type = parent.info_type;
		this.map_x = parent.map_x;
		this.map_y = parent.map_y;
		this.map_idx = parent.map_idx;
		this.link_idx = parent.link_idx;
		this.lat = parent.lat;
		this.lon = parent.lon;
		this.info_type = parent.info_type;
		this.poi_idx = parent.poi_idx;
		this.name = parent.name;
		// Copies the pick fields from parent without calling init, and starts the index at -1
		// where the no-arg constructor uses 0.
		this.selectedPoiIndex = -1;
		this.selectedDay = 0;
	}

}
