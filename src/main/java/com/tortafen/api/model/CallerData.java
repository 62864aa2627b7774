package com.tortafen.api.model;

/**
 * A destination handed to the navigation app: WGS84 latitude and longitude, with the road id,
 * name and target status when known, or an address still to be looked up.
 */
public class CallerData {
    double lat;
    double lon;
    int roadId;
    String targetName;
    int targetStatus;
    String address;

    public CallerData(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public CallerData(double lat, double lon, int roadId, String targetName, int targetStatus) {
        this(lat, lon);
        this.roadId = roadId;
        this.targetName = targetName;
        this.targetStatus = targetStatus;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public int getRoadId() {
        return roadId;
    }

    public String getTargetName() {
        return targetName;
    }

    public int getTargetStatus() {
        return targetStatus;
    }

    public String getAddress() {
        return address;
    }

    public void clearAddress() {
        address = null;
    }
}
