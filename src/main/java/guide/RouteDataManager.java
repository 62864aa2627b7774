package guide;

import com.tortafen.model.RouteItem;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.jni.EngineApi;

import java.util.ArrayList;

/**
 * The guide items of the route ahead of the car, from the engine's route list that PathManager holds.
 */
public class RouteDataManager {

    /** The first route item whose turn still lies ahead; null without a route or past its end. */
    public static RouteItem getCurrentItem() {
        ArrayList<RouteItem> items = getItemsAhead();
        return items.isEmpty() ? null : items.get(0);
    }

    /** The items after the current one. */
    public static ArrayList<RouteItem> getNextItems() {
        ArrayList<RouteItem> items = getItemsAhead();
        if (!items.isEmpty()) {
            items.remove(0);
        }
        return items;
    }

    private static ArrayList<RouteItem> getItemsAhead() {
        ArrayList<RouteItem> ahead = new ArrayList<RouteItem>();
        int pastDist = EngineApi.RG_GetPastDist();
        ArrayList<RouteItem> list = PathManager.getStorageRouteList();
        synchronized (list) {
            for (RouteItem item : list) {
                if (item.dist_from_start > pastDist) {
                    ahead.add(item);
                }
            }
        }
        return ahead;
    }
}
