package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.tortafen.ui.info.InfoScreens.openFromMap;
import static com.tortafen.ui.info.InfoScreens.poiName;
import static com.tortafen.ui.info.InfoScreens.type;
import static com.tortafen.ui.info.InfoScreens.waitFor;

import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.db.FavoriteDBAdapter;
import com.tortafen.model.POIData;
import com.tortafen.receiver.TestDevice;
import com.tortafen.ui.SceneManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The info menu's jobs, reached from the map that home hands over to past the licence check, on the engine stand-in's places (stubs/standin/places.txt). */
@RunWith(RobolectricTestRunner.class)
public class InfoSearchFavTest {

    @Before
    public void settings() throws Exception {
        com.tortafen.standin.AppServerStandIn.start();
    }

    /** The trial button starts the minute trial in a static; the next test's start is a new process, without it. */
    @After
    public void endMinuteTrial() {
        com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
    }

    private static void idle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /** The scene's home button: home hands over to the map on this build. */
    private static void home(int layout) {
        com.tortafen.receiver.TestDevice.click(layout, R.id.btn_home);
    }

    /** The texts of the rows of a scene's ListBox, once its worker has filled it. */
    private static List<String> rows(int layout, int listId) throws InterruptedException {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 50 && rows.isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            rows = InfoScreens.rows(layout, listId);
        }
        return rows;
    }

    private static String label(int layout, int id) {
        return ((TextView) SceneManager.getController(layout).getView().findViewById(id)).getText().toString();
    }

    /** The not-found message that the result scenes show for a query. */
    private static String notFound(String query) {
        return "\"" + query + "\"" + RuntimeEnvironment.getApplication().getString(R.string.info_no_data_searched);
    }

    /** From home behind the licence check: keyword search, the POI page, its favourite; favourites and history after a restart. */
    @Test
    public void keywordSearchToFavouriteAndHistory() throws Exception {
        NaviKing activity = TestDevice.startPastTrial();
        openFromMap(2);
        type("台北101");
        waitFor(R.layout.info_poi_info);
        assertEquals("台北101", poiName());

        SceneManager.getController(R.layout.info_poi_info).getView().findViewById(R.id.btn_more).performClick();
        assertEquals(R.layout.info_around_function_more, SceneManager.getCurrentViewLayoutResId());
        SceneManager.getController(R.layout.info_around_function_more).getView().findViewById(R.id.btn_add_del_favorites).performClick();
        type("台北101");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.info_add_favo_done),
                ((com.tortafen.ui.UIMessage) ShadowDialog.getLatestDialog()).getMessageBody().getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_btn_cancel).performClick();
        home(R.layout.info_around_function_more);

        activity.recreate();
        idle();
        openFromMap(4);
        assertEquals(R.layout.info_fav_list, SceneManager.getCurrentViewLayoutResId());
        List<String> favourites = rows(R.layout.info_fav_list, R.id.info_fav_list);
        assertTrue(favourites.toString(), favourites.contains("台北101"));
        home(R.layout.info_fav_list);
        openFromMap(5);
        assertEquals(R.layout.info_history_list, SceneManager.getCurrentViewLayoutResId());
        List<String> history = rows(R.layout.info_history_list, R.id.info_history_list);
        assertTrue(history.toString(), history.contains("台北101"));
    }

    /** With the favourites full, a new favourite takes the oldest one's place and the home stays. */
    @Test
    public void favouriteAddedToFullListKeepsHome() throws Exception {
        TestDevice.startPastTrial();
        FavoriteDBAdapter favourites = new FavoriteDBAdapter(RuntimeEnvironment.getApplication()).open();
        POIData place = new POIData();
        place.poiName = "家";
        favourites.setHome(place);
        for (int i = 0; i < FavoriteDBAdapter.FAV_MAX_COUNT; i++) {
            place.poiName = "收藏" + i;
            favourites.insertEntry(place, false, false);
        }
        favourites.close();

        openFromMap(2);
        type("台北101");
        waitFor(R.layout.info_poi_info);
        SceneManager.getController(R.layout.info_poi_info).getView().findViewById(R.id.btn_more).performClick();
        SceneManager.getController(R.layout.info_around_function_more).getView().findViewById(R.id.btn_add_del_favorites).performClick();
        type("台北101");

        favourites.open();
        android.database.Cursor home = favourites.getHome();
        assertEquals(1, home.getCount());
        home.close();
        android.database.Cursor newest = favourites.getAllEntries();
        newest.moveToFirst();
        assertEquals("台北101", favourites.getPOIData(newest).poiName);
        newest.close();
        assertEquals(FavoriteDBAdapter.FAV_MAX_COUNT, favourites.getCount());
        favourites.close();
    }

    /** Keyword search on a device whose locale writes decimals with a comma: the engine's distances still read, the place opens. */
    @Test
    public void keywordSearchFindsPlaceUnderCommaDecimalLocale() throws Exception {
        Locale before = Locale.getDefault();
        try {
            TestDevice.startPastTrial();
            Locale.setDefault(Locale.GERMANY);
            openFromMap(2);
            type("台北101");
            waitFor(R.layout.info_poi_info);
            assertEquals("台北101", poiName());
        } finally {
            Locale.setDefault(before);
        }
    }

    /** Phone search: a number in the place data opens that place's page; an unknown one its own not-found scene. */
    @Test
    public void phoneSearchFindsPlaceOrTellsNotFound() throws Exception {
        TestDevice.startPastTrial();
        openFromMap(6);
        type("0281018800");
        assertEquals(R.layout.info_poi_info, SceneManager.getCurrentViewLayoutResId());
        assertEquals("台北101", poiName());
        home(R.layout.info_poi_info);

        openFromMap(6);
        type("0299999999");
        assertEquals(R.layout.info_phone_result, SceneManager.getCurrentViewLayoutResId());
        assertEquals(notFound("0299999999"), label(R.layout.info_phone_result, R.id.label_phone_info));
    }

    /** Address search by road and number: an address in the place data opens its page; an unknown one its own not-found scene. */
    @Test
    public void addressSearchOpensAddressPageOrTellsNotFound() throws Exception {
        TestDevice.startPastTrial();
        openFromMap(1);
        type("台北市信義區信義路五段7號");
        assertEquals(R.layout.info_poi_info, SceneManager.getCurrentViewLayoutResId());
        home(R.layout.info_poi_info);

        openFromMap(1);
        type("台北市信義區無名路99號");
        assertEquals(R.layout.info_addr_db_result, SceneManager.getCurrentViewLayoutResId());
        assertTrue(label(R.layout.info_addr_db_result, R.id.label_addr_info).endsWith(notFound("").substring(1)));
    }
}
