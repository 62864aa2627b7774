/*
 * On each satellite status event, replaces the shared NmeaParser.cSatellites list with the
 * satellites the system GPS reports, but only when the system GPS rather than NMEA is the source.
 */
package com.tortafen.utility.gps;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;

import com.tortafen.utility.NmeaParser;
import com.tortafen.widget.MyGpsSatellite;

import java.util.ArrayList;
import java.util.List;

/** Keeps the satellite list of the system GPS; with NMEA as source, NmeaParser fills it. */
public class SatelliteHelper {

    public static void processGpsStatusChanged(LocationManager locMgr, boolean isSystem, boolean isNmea, int event) {
        // Any other event, an NMEA source, a non-system source or a missing manager leaves the
        // list unchanged.
        if (event != GpsStatus.GPS_EVENT_SATELLITE_STATUS || !isSystem || isNmea || locMgr == null) {
            return;
        }
        GpsStatus status = locMgr.getGpsStatus(null);
        if (status == null) {
            return;
        }
        List<MyGpsSatellite> satellites = new ArrayList<>();
        for (GpsSatellite satellite : status.getSatellites()) {
            satellites.add(new MyGpsSatellite(satellite));
        }
        // A new list is assigned rather than the old one changed, so readers that hold the
        // previous list keep it whole.
        NmeaParser.cSatellites = satellites;
    }
}
