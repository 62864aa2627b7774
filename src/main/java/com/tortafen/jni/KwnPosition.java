/*
 * Carries one position result: integer longitude and latitude (degrees times 1,000,000 when the
 * city lookups fill them), a city code, a road ID and an exact-match flag.
 */
package com.tortafen.jni;

public class KwnPosition {

    public String name;
    public int longitude;
    public int latitude;
    public int citycode;
    public int road_id;
    public boolean exactmatch;

    public KwnPosition(int longitude, int latitude, int citycode, int road_id, boolean exactmatch) {
        super();

        this.longitude = longitude;
        this.latitude = latitude;
        this.citycode = citycode;
        this.road_id = road_id;
        this.exactmatch = exactmatch;
    }

    public KwnPosition() {
        super();
    }
}
