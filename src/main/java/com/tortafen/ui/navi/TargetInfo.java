package com.tortafen.ui.navi;

/**
 * A destination handed to the map screen by another app: WGS84 position, road, name and the
 * status that tells the map what to do with it (0 plans a route, 1 to 3 pick a target mode).
 */
public class TargetInfo {

    private double lat;
    private double lon;
    private final int roadId;
    private final String name;
    private final int status;
    private String address;

    public TargetInfo(double lat, double lon, int roadId, String name, int status) throws TargetException {
        if (lat < -90.0 || lat > 90.0 || lon < -180.0 || lon > 180.0) {
            throw new TargetException("target out of range: " + lat + "," + lon);
        }
        this.lat = lat;
        this.lon = lon;
        this.roadId = roadId;
        this.name = name;
        this.status = status;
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

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    /** An address still to be geocoded into the position, or null. */
    public String getAddress() {
        return address;
    }

    public void clearAddress() {
        address = null;
    }
}
