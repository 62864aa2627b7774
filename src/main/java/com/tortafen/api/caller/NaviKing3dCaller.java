/*
 * Formats a CallerData into the navigation app's URI, with the name URL-encoded and an empty name
 * when none is set. Locale.US keeps a dot as the decimal separator, and %f prints six decimals, so
 * a lat of 25.1323 comes out as 25.132300. The address is not part of the URI.
 */
package com.tortafen.api.caller;

import com.tortafen.api.exception.ApiException;
import com.tortafen.api.model.CallerData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Builds the URI that opens the navigation app on a destination, e.g.
 * naviking3d://navigation?lat=25.1323&lon=121.7394&roadid=0&name=...&status=0.
 */
public class NaviKing3dCaller {

    public static final String SCHEME = "naviking3d://navigation";

    public static String createScheme(CallerData data) throws ApiException {
        // A null target name becomes "" so that URLEncoder.encode gets a string; a name such as "A
        // B" is sent as "A+B".
        String name = data.getTargetName() == null ? "" : data.getTargetName();
        try {
            return String.format(Locale.US, "%s?lat=%f&lon=%f&roadid=%d&name=%s&status=%d", SCHEME,
                    data.getLat(), data.getLon(), data.getRoadId(), URLEncoder.encode(name, "UTF-8"),
                    data.getTargetStatus());
        } catch (UnsupportedEncodingException e) {
            throw new ApiException(e);
        }
    }
}
