package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.tortafen.ui.info.InfoScreens.click;
import static com.tortafen.ui.info.InfoScreens.list;
import static com.tortafen.ui.info.InfoScreens.openFromMap;
import static com.tortafen.ui.info.InfoScreens.poiName;
import static com.tortafen.ui.info.InfoScreens.rows;
import static com.tortafen.ui.info.InfoScreens.scene;
import static com.tortafen.ui.info.InfoScreens.waitFor;

import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.TestDevice;
import com.tortafen.standin.AppServerStandIn;
import com.tortafen.ui.SceneManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The info menu's other jobs, reached from the map past the licence check, on the engine stand-in's places. */
@RunWith(RobolectricTestRunner.class)
public class InfoMenuJobsTest {

    private AppServerStandIn server;

    @Before
    public void settings() throws Exception {
        server = AppServerStandIn.start();
    }

    /** The trial button starts the minute trial in a static; the next test's start is a new process, without it. */
    @After
    public void endMinuteTrial() {
        com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
        server.stop();
    }

    /** Types the text on the keyboard scene, confirms it and runs what the confirm posted. */
    private static void type(String text) {
        InfoScreens.type(text);
        ShadowLooper.idleMainLooper();
    }

    private static void clickRow(int layout, int listId, int row) {
        ListView list = list(layout, listId);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowLooper.idleMainLooper();
    }

    private static String dialogBody() {
        return ((com.tortafen.ui.UIMessage) ShadowDialog.getLatestDialog()).getMessageBody().getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The rows once the scene's worker has filled them. */
    private static List<String> rowsFilled(int layout, int listId) throws InterruptedException {
        List<String> rows = rows(layout, listId);
        // the list is filled on a worker thread and shown when it is done
        for (int i = 0; i < 50 && (rows.isEmpty() || !list(layout, listId).isShown()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            rows = rows(layout, listId);
        }
        return rows;
    }

    /** Around me: the map data's Near_Category file lists the categories; a category's kind lists its places within the chosen distance, nearest first. */
    @Test
    public void aroundMeCategoryKindToPlace() throws Exception {
        TestDevice.startPastTrial();
        File categories = new File(System.getProperty("naviking.data"), "NaviKingMap/Near_Category");
        Files.write(categories.toPath(), "1 餐飲 n0402 咖啡 0402\n1 餐飲 n0601 購物 0601\n2 交通 n0810 車站 0810\n".getBytes("BIG5"));
        try {
            openFromMap(0);
            assertEquals(R.layout.info_around_cgy, SceneManager.getCurrentViewLayoutResId());
            click(R.layout.info_around_cgy, R.id.btn_settings_lookup);
            click(R.layout.around_dst_setting, R.id.around_btn_5km);
            assertEquals(R.layout.info_around_cgy, SceneManager.getCurrentViewLayoutResId());
            assertTrue(rows(R.layout.info_around_cgy, R.id.around_cgy).containsAll(java.util.Arrays.asList("餐飲", "交通")));
            clickRow(R.layout.info_around_cgy, R.id.around_cgy, 0);
            assertEquals(R.layout.info_around_subcgy, SceneManager.getCurrentViewLayoutResId());
            assertTrue(rows(R.layout.info_around_subcgy, R.id.around_subcgy).containsAll(java.util.Arrays.asList("咖啡", "購物")));
            clickRow(R.layout.info_around_subcgy, R.id.around_subcgy, 0);
            assertEquals(R.layout.info_around_list, SceneManager.getCurrentViewLayoutResId());
            List<String> places = rows(R.layout.info_around_list, R.id.around_list);
            assertTrue(places.toString(), places.indexOf("星巴克南京門市") >= 0 && places.indexOf("星巴克南京門市") < places.indexOf("星巴克信義門市"));
            clickRow(R.layout.info_around_list, R.id.around_list, 0);
            assertEquals(R.layout.info_poi_info, SceneManager.getCurrentViewLayoutResId());
            assertEquals("星巴克南京門市", poiName());
        } finally {
            categories.delete();
        }
    }

    /** Coordinate and pole-number search open a page for the point they give; a pole number that names no grid square is not found. */
    @Test
    public void coordinateAndPoleSearchOpenTheirPoint() throws Exception {
        TestDevice.startPastTrial();
        openFromMap(8);
        assertEquals(R.layout.info_location_search, SceneManager.getCurrentViewLayoutResId());
        click(R.layout.info_location_search, R.id.location_search_btn_longitude);
        type("121.517");
        click(R.layout.info_location_search, R.id.location_search_btn_latitude);
        type("25.047");
        click(R.layout.info_location_search, R.id.location_search_btn_start);
        assertEquals(R.layout.info_poi_info, SceneManager.getCurrentViewLayoutResId());
        assertEquals("121.517\u00B0,25.047\u00B0", poiName());
        click(R.layout.info_poi_info, R.id.btn_home);

        // a pole number is a map sheet and grid position (here in Taipei's Xinyi district); a grid letter past H is none
        openFromMap(9);
        click(R.layout.info_pole_search, R.id.info_pole_search_btn_input);
        type("B7040AA00");
        click(R.layout.info_pole_search, R.id.info_pole_search_btn_search);
        assertEquals(R.layout.info_poi_info, SceneManager.getCurrentViewLayoutResId());
        click(R.layout.info_poi_info, R.id.btn_home);

        openFromMap(9);
        click(R.layout.info_pole_search, R.id.info_pole_search_btn_input);
        type("B7040ZZ00");
        click(R.layout.info_pole_search, R.id.info_pole_search_btn_search);
        assertEquals(string(R.string.route_list_notfound), dialogBody());
    }

    /** Nearby parking lists the parking places around; its live button shows the free spaces the server gives for them. */
    @Test
    public void nearbyParkingWithLiveFreeSpaces() throws Exception {
        server.putSoapResult("GetParkAVAILABLECAR", "42");
        TestDevice.startPastTrial();
        File table = new File(System.getProperty("naviking.data"), "NaviKingMap/Table_Park_Sync");
        // the sync table lists the parking places with live data by ubcode: the parking place is the stand-in's 13th
        Files.write(table.toPath(), "13 14/11/20".getBytes("BIG5"));
        try {
            openFromMap(7);
            assertEquals(R.layout.info_nearby_parking, SceneManager.getCurrentViewLayoutResId());
            assertTrue(rows(R.layout.info_nearby_parking, R.id.nearby_parking_list_list).contains("中正紀念堂停車場"));
            click(R.layout.info_nearby_parking, R.id.list_btn_immediate);
            List<String> rows = rows(R.layout.info_nearby_parking, R.id.nearby_parking_list_list);
            for (int i = 0; i < 50 && !rows.contains("尚有 42 個空位"); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
                rows = rows(R.layout.info_nearby_parking, R.id.nearby_parking_list_list);
            }
            assertTrue(rows.toString(), rows.contains("尚有 42 個空位"));
            clickRow(R.layout.info_nearby_parking, R.id.nearby_parking_list_list, 0);
            assertEquals("中正紀念堂停車場", poiName());
        } finally {
            table.delete();
        }
    }

    /** Keyword search for a place, then its page's more menu: add it to the favourites under its own name. */
    static void addFavourite(String keyword) throws InterruptedException {
        openFromMap(2);
        type(keyword);
        waitFor(R.layout.info_poi_info);
        click(R.layout.info_poi_info, R.id.btn_more);
        click(R.layout.info_around_function_more, R.id.btn_add_del_favorites);
        type(keyword);
        ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_btn_cancel).performClick();
        click(R.layout.info_around_function_more, R.id.btn_home);
    }

    /** Favourites: the list turns its order, a favourite is renamed, set as home, and deleted from its page's more menu. */
    @Test
    public void favouritesSortRenameSetHomeDelete() throws Exception {
        TestDevice.startPastTrial();
        addFavourite("台北101");
        addFavourite("台北車站");
        openFromMap(4);
        List<String> before = rowsFilled(R.layout.info_fav_list, R.id.info_fav_list);
        click(R.layout.info_fav_list, R.id.btn_direction);
        List<String> turned = rowsFilled(R.layout.info_fav_list, R.id.info_fav_list);
        assertTrue(before.indexOf("台北車站") < before.indexOf("台北101"));
        assertTrue(turned.toString(), turned.indexOf("台北101") < turned.indexOf("台北車站"));

        clickRow(R.layout.info_fav_list, R.id.info_fav_list, 0);
        assertEquals("台北101", poiName());
        click(R.layout.info_poi_info, R.id.btn_more);
        click(R.layout.info_around_function_more, R.id.btn_edit_fav_name);
        type("我的地方");
        assertEquals(string(R.string.info_fav_edit_name_success), dialogBody());
        ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_btn_cancel).performClick();
        assertTrue(rows(R.layout.info_fav_list, R.id.info_fav_list).contains("我的地方"));

        click(R.layout.info_around_function_more, R.id.btn_set_home);
        assertEquals(string(R.string.info_set_home_done), dialogBody());
        ShadowDialog.getLatestDialog().dismiss();
        click(R.layout.info_around_function_more, R.id.btn_add_del_favorites);
        ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.layout.info_fav_list, SceneManager.getCurrentViewLayoutResId());
        List<String> after = rowsFilled(R.layout.info_fav_list, R.id.info_fav_list);
        assertTrue(after.toString(), after.contains("台北車站") && after.contains(string(R.string.info_fav_myhome)) && !after.contains("我的地方"));
    }

    /** Intersection search from a road's page: a crossing road opens the crossing's page; a road crossing none its own not-found page. */
    @Test
    public void intersectionSearchOpensCrossingOrTellsNotFound() throws Exception {
        TestDevice.startPastTrial();
        openFromMap(1);
        type("松江路");
        assertEquals(R.layout.info_addr_choose_address, SceneManager.getCurrentViewLayoutResId());
        click(R.layout.info_addr_choose_address, R.id.btn_intersection);
        assertEquals(R.layout.info_addr_road_list, SceneManager.getCurrentViewLayoutResId());
        assertTrue(rows(R.layout.info_addr_road_list, R.id.road_list).contains("南京東路二段"));
        clickRow(R.layout.info_addr_road_list, R.id.road_list, 0);
        assertEquals(R.layout.info_poi_info, SceneManager.getCurrentViewLayoutResId());
        assertEquals("松江路與南京東路二段交叉路口", poiName());

        click(R.layout.info_poi_info, R.id.btn_back);
        click(R.layout.info_addr_road_list, R.id.btn_back);
        click(R.layout.info_addr_choose_address, R.id.btn_back);
        type("信義路五段");
        assertEquals(R.layout.info_addr_choose_address, SceneManager.getCurrentViewLayoutResId());
        click(R.layout.info_addr_choose_address, R.id.btn_intersection);
        assertEquals(R.layout.info_addr_db_result, SceneManager.getCurrentViewLayoutResId());
        String label = ((TextView) scene(R.layout.info_addr_db_result).findViewById(R.id.label_addr_info)).getText().toString();
        assertTrue(label, label.contains("信義路五段"));
    }

    /** Live oil prices, opened as the voice screen opens them: the prices the app's server gives. */
    @Test
    public void liveOilPricesFromServer() throws Exception {
        server.putData("GetOilPrice", null, "[{\"oil92\":28.1,\"oil95\":29.6,\"oil98\":31.6,\"oildiesel\":26.3,\"change\":-0.2,"
                + "\"forecast\":0,\"startdate\":1765814400000,\"updatetime\":1765814400000}]");
        TestDevice.startPastTrial();
        UIInfoRealTimeOil oil = org.robolectric.Robolectric.buildActivity(UIInfoRealTimeOil.class).setup().get();
        TextView oil98 = (TextView) oil.findViewById(R.id.textview_oil_98);
        for (int i = 0; i < 50 && !"31.6".equals(oil98.getText().toString()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("31.6", oil98.getText().toString());
        assertEquals("26.3", ((TextView) oil.findViewById(R.id.textview_oil_super_diesel)).getText().toString());
    }
}
