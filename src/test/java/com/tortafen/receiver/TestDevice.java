package com.tortafen.receiver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortafen.R;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

/** The device the app runs on in these tests: its map data, the services it was asked to start, the scene it shows. */
public class TestDevice {

    /** Map data on this machine: a NaviKingMap folder with the files the app's check lists, named by the setting "naviking.data". */
    public static void installMapData() throws Exception {
        File root = Files.createTempDirectory("naviking-data").toFile();
        File map = new File(root, "NaviKingMap");
        map.mkdirs();
        for (String name : new String[] { "poi.dat", "road.dat", "BUS.BIN", "DMPackage.dat", "CNPackage.dat", "CNPackage_a.dat", "misc.dat", "jHWRDic.dat", "CCTV.BIN", "TOWNLIST" }) {
            new File(map, name).createNewFile();
        }
        System.setProperty("naviking.data", root.getAbsolutePath());
    }

    /**
     * The device's map data: a fresh copy of the stand-in map data (stubs/naviking-data) under target/, named by the
     * app's setting "naviking.data", so that what one run writes (NaviKingUserData) does not carry over into the next.
     */
    public static File freshMapData() {
        java.nio.file.Path from = new File("stubs/naviking-data").toPath();
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(from)) {
            new File("target").mkdirs();
            java.nio.file.Path root = Files.createTempDirectory(new File("target").toPath(), "naviking-data");
            for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files::iterator) {
                java.nio.file.Path to = root.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(to); else Files.copy(file, to);
            }
            System.setProperty("naviking.data", root.toFile().getAbsolutePath());
            return root.toFile();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The next service the app started with the named class, passing over the others. */
    public static Intent nextStartedService(String className) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && (intent.getComponent() == null || !className.equals(intent.getComponent().getClassName())));
        return intent;
    }

    /** Whether a shown text view under the view reads the text. */
    public static boolean shows(View view, String text) {
        if (!view.isShown()) return false;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The {longitude, latitude} that NaviKing's map dialog scene shows. */
    public static double[] shownPoint() throws Exception {
        return ((com.tortafen.ui.navi.MapDialog) com.tortafen.ui.SceneManager.getController(R.layout.navi_map_dialog)).getSelectedPoint();
    }

    /**
     * Starts the app from its launcher and goes in behind the licence check by the register reminder's own trial
     * button, the declaration and the first-start traffic guide; home then hands over to the map scene on this build.
     * Tests that use it reset DeviceHelper.m_isMinuteTrial after each test.
     */
    public static com.tortafen.NaviKing startPastTrial() {
        freshMapData();
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        com.tortafen.NaviKing activity = org.robolectric.Robolectric.buildActivity(com.tortafen.NaviKing.class, launch).setup().get();
        for (int i = 0; i < 3; i++) org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        activity.findViewById(R.id.register_remind_btn_trial_rt).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        com.tortafen.ui.SceneManager.getController(R.layout.declare_info).getView().findViewById(R.id.btn_agree).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        View next = com.tortafen.ui.SceneManager.getController(R.layout.info_tmc_guide_helper).getView().findViewById(R.id.btn_next_step);
        for (int i = 0; i < 3 && next.isShown(); i++) next.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The view of the scene with the layout. */
    public static View scene(int layout) {
        return com.tortafen.ui.SceneManager.getController(layout).getView();
    }

    /** Clicks the view with the id on the scene with the layout, as a person can only while it shows, and runs what the click posted. */
    public static void click(int layout, int id) {
        View view = scene(layout).findViewById(id);
        org.junit.Assert.assertTrue("shown: " + view.getResources().getResourceEntryName(id), view.isShown());
        view.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** The item with the label on the grid menu of the scene shown, clicked. */
    public static void clickMenu(int layout, String label) {
        org.junit.Assert.assertEquals(layout, com.tortafen.ui.SceneManager.getCurrentViewLayoutResId());
        android.widget.GridView grid = (android.widget.GridView) com.tortafen.ui.SceneManager.getController(layout).getView().findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (label.equals(String.valueOf(((com.tortafen.widget.CompositeButton) item).getLabelString()))) {
                grid.performItemClick(item, i, i);
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(label + " is not on the menu");
    }

    /** The navi menu's item with the label, the menu opened by the D-pad centre key on the map. */
    public static void openFromNaviMenu(String label) {
        org.junit.Assert.assertEquals(R.layout.navi_main_dialog, com.tortafen.ui.SceneManager.getCurrentViewLayoutResId());
        android.app.Activity activity = com.tortafen.NaviKing.getInstance();
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_DPAD_CENTER));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        clickMenu(R.layout.navi_menu, label);
    }

    /** A zip archive holding one file. */
    public static byte[] zipOf(String name, byte[] content) throws java.io.IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry(name));
            zip.write(content);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** A started web server on the loopback address that serves the file at the path as an attachment (HEAD gets the headers); the caller stops it. */
    public static com.sun.net.httpserver.HttpServer serveDownload(String path, byte[] file) throws java.io.IOException {
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + path.substring(path.lastIndexOf('/') + 1) + "\"");
            exchange.getResponseHeaders().add("Content-Length", String.valueOf(file.length));
            boolean head = exchange.getRequestMethod().equals("HEAD");
            exchange.sendResponseHeaders(200, head ? -1 : file.length);
            if (!head) exchange.getResponseBody().write(file);
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * Starts the app again from its launcher on the same device (map data and settings), as in a new process after
     * the app was closed: the minute trial, a static, ends with the old process. Lets its start run.
     */
    public static com.tortafen.NaviKing startAgain() {
        com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        com.tortafen.NaviKing activity = org.robolectric.Robolectric.buildActivity(com.tortafen.NaviKing.class, launch).setup().get();
        for (int i = 0; i < 3; i++) org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return activity;
    }
}
