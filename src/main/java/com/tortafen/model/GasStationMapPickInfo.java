/*
 * Extends MAP_PICK_INFO with a selected POI index and two text fields. An instance is built either
 * fresh through init() or by copying a subset of fields from an existing pick.
 */
package com.tortafen.model;

import kr.co.citus.engine.struct.MAP_PICK_INFO;

public class GasStationMapPickInfo extends MAP_PICK_INFO{
    public int selectedPoiIndex;
    public String businessInfo;
    public String serviceInfo;
    
    public GasStationMapPickInfo() {
        super.init();
        selectedPoiIndex = 0;
    }

    /**
     * Copies only the listed fields and sets the index to -1, unlike the 0 set by the no-arg
     * constructor; neither constructor sets businessInfo or serviceInfo, so both stay null.
     */
    public GasStationMapPickInfo(MAP_PICK_INFO source) {
        info_type   = source.info_type;
        map_x       = source.map_x;
        map_y       = source.map_y;
        map_idx     = source.map_idx;
        link_idx    = source.link_idx;
        lat         = source.lat;
        lon         = source.lon;
        info_type   = source.info_type;
        poi_idx     = source.poi_idx;
        name        = source.name;
        
        selectedPoiIndex = -1;
    }
    
}
