package com.tortafen.lib.telematics.utility;

import android.content.Context;
import android.location.Address;

import com.tortafen.lib.telematics.model.Geocoder.LocationQueryResult;

import java.io.IOException;
import java.util.List;

/**
 * Reverse geocoding through the platform geocoder: the road at a position.
 */
public class GoogleMapApi {

    /** Null when the lookup fails. */
    public static LocationQueryResult getAddressByLocation(Context ctx, double lat, double lon) {
        try {
            List<Address> addresses = new android.location.Geocoder(ctx).getFromLocation(lat, lon, 1);
            String roadName = addresses == null || addresses.isEmpty() ? null : addresses.get(0).getThoroughfare();
            return new LocationQueryResult(roadName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
