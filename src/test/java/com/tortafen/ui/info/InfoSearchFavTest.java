package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.receiver.TestDevice;
import com.tortafen.ui.SceneManager;
import com.tortafen.widget.ListBox;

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

    private static void waitFor(int layout) throws InterruptedException {
        for (int i = 0; i < 50 && SceneManager.getCurrentViewLayoutResId() != layout; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(layout, SceneManager.getCurrentViewLayoutResId());
    }

    /** From the map, the left key's set-destination menu, its search button, then the info menu's grid item at position
     *  (0 around me, 1 road, 2 keyword, 3 traffic, 4 favourites, 5 history, 6 phone). */
    private static void openFromMap(int position) {
        assertEquals(R.layout.navi_main_dialog, SceneManager.getCurrentViewLayoutResId());
        SceneManager.getController(R.layout.navi_main_dialog).getView().findViewById(R.id.btn_LSK).performClick();
        ShadowLooper.idleMainLooper();
        SceneManager.getController(R.layout.navi_set_dest_dialog).getView().findViewById(R.id.navi_btn_search).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.layout.info_main, SceneManager.getCurrentViewLayoutResId());
        GridView grid = (GridView) SceneManager.getController(R.layout.info_main).getView().findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** The scene's home button: home hands over to the map on this build. */
    private static void home(int layout) {
        SceneManager.getController(layout).getView().findViewById(R.id.btn_home).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void type(String text) {
        assertEquals(R.layout.keyboard_input, SceneManager.getCurrentViewLayoutResId());
        View keyboard = SceneManager.getController(R.layout.keyboard_input).getView();
        ((EditText) keyboard.findViewById(R.id.keyboard_edittext)).setText(text);
        keyboard.findViewById(R.id.info_btn_confirm).performClick();
    }

    /** The texts of the rows of a scene's ListBox, once its worker has filled it. */
    private static List<String> rows(int layout, int listId) throws InterruptedException {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 50 && rows.isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            rows = rowsNow(layout, listId);
        }
        return rows;
    }

    private static List<String> rowsNow(int layout, int listId) {
        ListBox box = (ListBox) SceneManager.getController(layout).getView().findViewById(listId);
        ListView list = findList(box);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            rows.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String label(int layout, int id) {
        return ((TextView) SceneManager.getController(layout).getView().findViewById(id)).getText().toString();
    }

    /** The not-found message that the result scenes show for a query. */
    private static String notFound(String query) {
        return "\"" + query + "\"" + RuntimeEnvironment.getApplication().getString(R.string.info_no_data_searched);
    }

    private static String poiName() {
        return ((TextView) SceneManager.getController(R.layout.info_poi_info).getView().findViewById(R.id.label_poi_name)).getText().toString();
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
