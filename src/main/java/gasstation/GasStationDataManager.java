package gasstation;

import android.content.Context;

/**
 * The gas-station data the kind search can show on a map: it covers the gas-station kind.
 */
public class GasStationDataManager {

    private static final String KIND_NAME = "加油站";

    private static GasStationDataManager sInstance;

    public static synchronized GasStationDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new GasStationDataManager();
        }
        return sInstance;
    }

    public boolean hasData(Context context, String kind) {
        return KIND_NAME.equals(kind);
    }
}
