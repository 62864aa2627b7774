/*
 * Constants shared by the map view: timing, logging switch, panel width ratios and layout
 * thresholds.
 */
package com.tortafen.ui.navi;

import com.tortafen.utility.DebugHelper;

public interface MapViewArgument {
    int NEXT_TURN_SCROLL_BACK_INTERVAL = 5000;

    /**
     * Read once, at interface initialization.
     */
    boolean SHOW_LOG = DebugHelper.checkOpen();

    int PANEL_WIDTH_RATIO_PORT = 2;
    int PANEL_WIDTH_RATIO_LAND = 3;

    int MIN_COUNT_OF_ROAD_TO_HIDE_LIST_VIEW = 2;

    float EXIT_BITMAP_JUNCTION_RAITO = 1.1153f;
}
