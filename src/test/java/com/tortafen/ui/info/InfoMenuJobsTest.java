package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.tortafen.receiver.TestDevice.click;
import static com.tortafen.ui.info.InfoScreens.list;
import static com.tortafen.ui.info.InfoScreens.openFromMap;
import static com.tortafen.ui.info.InfoScreens.poiName;
import static com.tortafen.ui.info.InfoScreens.rows;
import static com.tortafen.receiver.TestDevice.scene;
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

    /** Around me: the map data's Near_Category file lists the categories; a category's kind lists its places within the
     *  chosen distance, nearest first, and a place's page shows only the buttons it fills. */
    @Test
    public void aroundMeCategoryKindToPlace() throws Exception {
        TestDevice.startPastTrial();
        openFromMap(0);
        assertEquals(R.layout.info_around_cgy, SceneManager.getCurrentViewLayoutResId());
        click(R.layout.info_around_cgy, R.id.btn_settings_lookup);
        click(R.layout.around_dst_setting, R.id.around_btn_5km);
        assertEquals(R.layout.info_around_cgy, SceneManager.getCurrentViewLayoutResId());
        assertTrue(rows(R.layout.info_around_cgy, R.id.around_cgy).containsAll(java.util.Arrays.asList("餐飲", "交通", "休閒文化")));
        clickRow(R.layout.info_around_cgy, R.id.around_cgy, 2);
        assertEquals(R.layout.info_around_subcgy, SceneManager.getCurrentViewLayoutResId());
        assertTrue(rows(R.layout.info_around_subcgy, R.id.around_subcgy).containsAll(java.util.Arrays.asList("機場", "火車站", "停車場")));
        clickRow(R.layout.info_around_subcgy, R.id.around_subcgy, 1);
        assertEquals(R.layout.info_around_list, SceneManager.getCurrentViewLayoutResId());
        // each place with its town and its distance, nearest first
        List<String> places = rows(R.layout.info_around_list, R.id.around_list);
        assertEquals(java.util.Arrays.asList("台北車站", "台北市,中正區", "", "2.38", "公里"), places.subList(0, 5));
        assertTrue(places.toString(), places.indexOf("捷運松江南京站4號出口") > 0);
        clickRow(R.layout.info_around_list, R.id.around_list, 0);
        assertEquals(R.layout.info_poi_info, SceneManager.getCurrentViewLayoutResId());
        assertEquals("台北車站", poiName());
        for (int id : new int[] { R.id.btn_info_0, R.id.btn_info_1, R.id.btn_info_2, R.id.btn_info_yahoo }) {
            com.tortafen.widget.CompositeButton button = (com.tortafen.widget.CompositeButton) scene(R.layout.info_poi_info).findViewById(id);
            assertTrue(!button.isShown() || button.getLabel().getText().length() > 0);
        }
    }

    /** Types the longitude and latitude on the coordinate search and starts it. */
    private static void searchCoordinate(String longitude, String latitude) {
        click(R.layout.info_location_search, R.id.location_search_btn_longitude);
        type(longitude);
        click(R.layout.info_location_search, R.id.location_search_btn_latitude);
        type(latitude);
        click(R.layout.info_location_search, R.id.location_search_btn_start);
    }

    /** Coordinate search opens the point it gives anywhere on the map, with its town and its TM2 (TWD67) coordinates;
     *  pole-number search opens its point; a pole number that names no grid square is not found. */
    @Test
    public void coordinateAndPoleSearchOpenTheirPoint() throws Exception {
        TestDevice.startPastTrial();
        openFromMap(8);
        assertEquals(R.layout.info_location_search, SceneManager.getCurrentViewLayoutResId());
        searchCoordinate("120.6853", "24.1372");
        assertEquals(R.layout.info_poi_info, SceneManager.getCurrentViewLayoutResId());
        assertEquals("120.6853\u00B0,24.1372\u00B0", poiName());
        assertEquals("台中市,中區", ((TextView) scene(R.layout.info_poi_info).findViewById(R.id.label_poi_branch)).getText().toString());
        click(R.layout.info_poi_info, R.id.btn_back);
        searchCoordinate("121.5187", "25.0353");
        assertEquals("121.5187\u00B0,25.0353\u00B0", poiName());
        click(R.layout.info_poi_info, R.id.btn_back);
        // the selector's left arrow turns from longitude/latitude to TM2
        ((android.view.ViewGroup) scene(R.layout.info_location_search).findViewById(R.id.location_search_system_selector)).getChildAt(0).performClick();
        TextView x = (TextView) scene(R.layout.info_location_search).findViewById(R.id.location_search_group3_btn_x);
        TextView y = (TextView) scene(R.layout.info_location_search).findViewById(R.id.location_search_group3_btn_y);
        assertTrue(x.isShown());
        assertEquals(302343, Integer.parseInt(x.getText().toString()), 3);
        assertEquals(2769797, Integer.parseInt(y.getText().toString()), 3);
        click(R.layout.info_location_search, R.id.btn_home);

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

    /** Nearby parking lists the parking places around; its live button shows the free spaces the server gives for those
     *  of the map data's parking sync table. */
    @Test
    public void nearbyParkingWithLiveFreeSpaces() throws Exception {
        server.putSoapResult("GetParkAVAILABLECAR", "42");
        TestDevice.startPastTrial();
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
    }

    /** The server's parking-table sync deletes only the place it names: after it deletes place 1, place 13 still gets
     *  its live free spaces. */
    @Test
    public void parkingSyncDeletesOnlyTheNamedPlace() throws Exception {
        server.putSoapResult("GetParkAVAILABLECAR", "42");
        server.putSoapResult("Sync_Service", "1,0");
        TestDevice.startPastTrial();
        openFromMap(7);
        for (String free : new String[] { "尚有 42 個空位", "尚有 17 個空位" }) {
            click(R.layout.info_nearby_parking, R.id.list_btn_immediate);
            List<String> rows = rows(R.layout.info_nearby_parking, R.id.nearby_parking_list_list);
            for (int i = 0; i < 50 && !rows.contains(free); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
                rows = rows(R.layout.info_nearby_parking, R.id.nearby_parking_list_list);
            }
            assertTrue(rows.toString(), rows.contains(free));
            server.putSoapResult("GetParkAVAILABLECAR", "17");
        }
    }

    /** The server's highway list: 國道1號 with its two routes. */
    private static final String ONE_HIGHWAY = "[{\"road\":[{\"name\":\"國道1號\",\"road_Id\":1}],\"route\":["
            + "{\"road_Id\":1,\"type\":\"S\",\"route_Id\":11},{\"road_Id\":1,\"type\":\"N\",\"route_Id\":12}]}]";

    /** Starts past the trial and taps a row of the highway list, opened from the road-camera menu. */
    private static void openHighway(int row) throws InterruptedException {
        TestDevice.startPastTrial();
        openFromMap(3);
        click(R.layout.info_cctv_search, R.id.cctv_btn_highway);
        waitFor(R.layout.info_select_highway);
        clickRow(R.layout.info_select_highway, R.id.select_highway_list, row);
    }

    /** Highway traffic: a highway and a direction that the server lists open its nodes with their speeds and positions. */
    @Test
    public void highwayTrafficListsNodes() throws Exception {
        server.putSoapResult("GetKMPTRoad", ONE_HIGHWAY);
        server.putSoapResult("GetKMPTNode", "[{\"KMPT_Node\":["
                + "{\"node_Id\":101,\"node_Name\":\"台北交流道\",\"NodeSpeed\":85,\"meter\":23400,\"Camera_Count\":1,\"Lat\":25060000,\"Lon\":121510000},"
                + "{\"node_Id\":102,\"node_Name\":\"圓山交流道\",\"NodeSpeed\":45,\"meter\":25100,\"Camera_Count\":0,\"Lat\":25070000,\"Lon\":121520000}]}]");
        openHighway(0);
        assertEquals(R.layout.info_highway_direction_select, SceneManager.getCurrentViewLayoutResId());
        click(R.layout.info_highway_direction_select, R.id.btn_direction_1);
        waitFor(R.layout.info_highway_realtime_status);
        List<String> nodes = rows(R.layout.info_highway_realtime_status, R.id.highway_status_list);
        assertTrue(nodes.toString(), nodes.containsAll(java.util.Arrays.asList("台北交流道", "23K", "圓山交流道", "25K")));
    }

    /** Highway traffic: a node whose camera list the server gives empty tells that it has no camera. */
    @Test
    public void highwayNodeWithoutCamerasTellsSo() throws Exception {
        server.putSoapResult("GetKMPTRoad", ONE_HIGHWAY);
        server.putSoapResult("GetKMPTNode", "[{\"KMPT_Node\":["
                + "{\"node_Id\":101,\"node_Name\":\"台北交流道\",\"NodeSpeed\":85,\"meter\":23400,\"Camera_Count\":1,\"Lat\":25060000,\"Lon\":121510000}]}]");
        server.putSoapResult("GetKMPTCCTVByNode", "[{\"KMPT_Camera\":[]}]");
        openHighway(0);
        click(R.layout.info_highway_direction_select, R.id.btn_direction_1);
        waitFor(R.layout.info_highway_realtime_status);
        clickRow(R.layout.info_highway_realtime_status, R.id.highway_status_list, 0);
        for (int i = 0; i < 50 && !(ShadowDialog.getLatestDialog() instanceof com.tortafen.ui.UIMessage); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(string(R.string.cctv_no_camera_searched), dialogBody());
    }

    /** A highway that the server lists without routes still opens its direction choice. */
    @Test
    public void highwayWithoutRoutesOpensDirections() throws Exception {
        server.putSoapResult("GetKMPTRoad", "[{\"road\":[{\"name\":\"國道1號\",\"road_Id\":1},{\"name\":\"國道3號\",\"road_Id\":3}],"
                + "\"route\":[{\"road_Id\":1,\"type\":\"S\",\"route_Id\":11},{\"road_Id\":1,\"type\":\"N\",\"route_Id\":12}]}]");
        openHighway(1);
        assertEquals(R.layout.info_highway_direction_select, SceneManager.getCurrentViewLayoutResId());
        assertEquals("國道3號", ((TextView) scene(R.layout.info_highway_direction_select).findViewById(R.id.title)).getText().toString());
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

        // back from the crossing's page: the road keyboard again
        click(R.layout.info_poi_info, R.id.btn_back);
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
