/*
 * Extends the map engine's pick result with parking fare and info text and a selected POI index.
 */
package com.tortafen.model;

import kr.co.citus.engine.struct.MAP_PICK_INFO;

public class ParkingMapPickInfo extends MAP_PICK_INFO{

    public String fareInfo;
    public String parkingInfo;
    public int selectedPoiIndex;
    /**
     * Runs the base init() and selects the first POI, index 0.
     */
    public ParkingMapPickInfo(){
        super.init();
        this.selectedPoiIndex = 0;      //Init to 0.

    }
    /**
     * Copies location, index and name fields from an engine pick result without calling init(),
     * and sets selectedPoiIndex to -1, not 0.
     */
    public ParkingMapPickInfo(MAP_PICK_INFO mapPickInfo)
    {
        this.info_type = mapPickInfo.info_type;
        this.map_x = mapPickInfo.map_x;
        this.map_y = mapPickInfo.map_y;
        this.map_idx=mapPickInfo.map_idx;
        this.link_idx=mapPickInfo.link_idx;
        this.lat=mapPickInfo.lat;
        this.lon=mapPickInfo.lon;
        this.info_type = mapPickInfo.info_type;
        this.poi_idx=mapPickInfo.poi_idx;
        this.name=mapPickInfo.name;
        this.selectedPoiIndex = -1;
    }
}
