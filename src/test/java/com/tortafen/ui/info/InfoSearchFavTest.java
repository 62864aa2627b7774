package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.widget.ListBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The info menu's jobs, from NaviKing's scenes, on the engine stand-in's places (stubs/standin/places.txt). */
@RunWith(RobolectricTestRunner.class)
public class InfoSearchFavTest {

    @Before
    public void settings() throws Exception {
        com.tortafen.standin.AppServerStandIn.start();
        System.setProperty("naviking.data", new java.io.File("target/test-classes/naviking-data").getAbsolutePath());
    }

    private static ActivityController<NaviKing> startApp() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<NaviKing> app = Robolectric.buildActivity(NaviKing.class, launch).setup();
        idle();
        return app;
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

    /** The info menu's grid item at position (0 around me, 1 road, 2 keyword, 3 traffic, 4 favourites, 5 history, 6 phone). */
    private static void openFromInfoMenu(int position) {
        SceneManager.setUIView(R.layout.info_main);
        GridView grid = (GridView) SceneManager.getController(R.layout.info_main).getView().findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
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

    private static String poiName() {
        return ((TextView) SceneManager.getController(R.layout.info_poi_info).getView().findViewById(R.id.label_poi_name)).getText().toString();
    }

    /** Keyword search from the info menu, the POI page, its favourite; favourites and history again after a restart. */
    @Test
    public void keywordSearchToFavouriteAndHistory() throws Exception {
        ActivityController<NaviKing> app = startApp();
        openFromInfoMenu(2);
        type("台北101");
        waitFor(R.layout.info_poi_info);
        assertEquals("台北101", poiName());

        SceneManager.getController(R.layout.info_poi_info).getView().findViewById(R.id.btn_more).performClick();
        assertEquals(R.layout.info_around_function_more, SceneManager.getCurrentViewLayoutResId());
        SceneManager.getController(R.layout.info_around_function_more).getView().findViewById(R.id.btn_add_del_favorites).performClick();
        type("台北101");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.info_add_favo_done),
                ((com.tortafen.ui.UIMessage) ShadowDialog.getLatestDialog()).getMessageBody().getText().toString());

        app.recreate();
        idle();
        openFromInfoMenu(4);
        assertEquals(R.layout.info_fav_list, SceneManager.getCurrentViewLayoutResId());
        assertTrue(rows(R.layout.info_fav_list, R.id.info_fav_list).toString(), rows(R.layout.info_fav_list, R.id.info_fav_list).contains("台北101"));
        openFromInfoMenu(5);
        assertEquals(R.layout.info_history_list, SceneManager.getCurrentViewLayoutResId());
        assertTrue(rows(R.layout.info_history_list, R.id.info_history_list).toString(), rows(R.layout.info_history_list, R.id.info_history_list).contains("台北101"));
    }

    /** Phone search: a number in the place data opens that place's page; an unknown one its own not-found scene. */
    @Test
    public void phoneSearchFindsPlaceOrTellsNotFound() throws Exception {
        startApp();
        openFromInfoMenu(6);
        type("0281018800");
        assertEquals(R.layout.info_poi_info, SceneManager.getCurrentViewLayoutResId());
        assertEquals("台北101", poiName());

        openFromInfoMenu(6);
        type("0299999999");
        assertEquals(R.layout.info_phone_result, SceneManager.getCurrentViewLayoutResId());
    }

    /** Address search by road and number: an address in the place data opens its page; an unknown one its own not-found scene. */
    @Test
    public void addressSearchOpensAddressPageOrTellsNotFound() throws Exception {
        startApp();
        openFromInfoMenu(1);
        type("台北市信義區信義路五段7號");
        assertEquals(R.layout.info_poi_info, SceneManager.getCurrentViewLayoutResId());

        openFromInfoMenu(1);
        type("台北市信義區無名路99號");
        assertEquals(R.layout.info_addr_db_result, SceneManager.getCurrentViewLayoutResId());
    }
}
