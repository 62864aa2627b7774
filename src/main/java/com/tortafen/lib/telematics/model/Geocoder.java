package com.tortafen.lib.telematics.model;

/**
 * Address lookups by position.
 */
public class Geocoder {

    /** The road found at a position; a lookup that found none is no success. */
    public static class LocationQueryResult {
        String mRoadName;

        public LocationQueryResult(String roadName) {
            mRoadName = roadName;
        }

        public boolean isSuccess() {
            return mRoadName != null && mRoadName.length() > 0;
        }

        public String getRoadName() {
            return mRoadName;
        }
    }
}
