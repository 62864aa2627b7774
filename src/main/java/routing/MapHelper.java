package routing;

import android.content.Context;

import com.tortafen.navi.SettingEngine;

/**
 * Map view commands of the voice screen, through the engine's view modes.
 */
public class MapHelper {

    /** Back to the user's stored view mode. */
    public static void resetMapView(Context context) {
        SettingEngine.setMapViewMode(context, SettingEngine.getMapViewMode(context), false);
    }

    /** North up is the standard view (mode 0), otherwise the drive view (mode 1). */
    public static void applyMapSetting(Context context, boolean northUp) {
        SettingEngine.setMapViewMode(context, northUp ? 0 : 1, false);
    }
}
