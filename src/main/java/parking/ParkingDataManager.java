package parking;

import android.content.Context;

/**
 * The parking data the kind search can show on a map: it covers the parking kind.
 */
public class ParkingDataManager {

    private static final String KIND_NAME = "停車場";

    private static ParkingDataManager sInstance;

    public static synchronized ParkingDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new ParkingDataManager();
        }
        return sInstance;
    }

    public boolean hasData(Context context, String kind) {
        return KIND_NAME.equals(kind);
    }
}
