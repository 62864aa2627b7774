package com.tortafen.utility.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.receiver.TestDevice;
import com.tortafen.standin.AppServerStandIn;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.unzip.UnZipUtils;
import com.tortafen.widget.CompositeButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/** The map-data download as UIDBDownloadActivity and the settings' version update drive it: download from the web, then unzip into the data folder. */
@RunWith(RobolectricTestRunner.class)
public class MapDownloadTest {

    @Test
    public void downloadedMapZipIsUnzippedIntoTheDataFolder() throws Exception {
        File data = Files.createTempDirectory("naviking-data").toFile();
        new File(data, "NaviKingMap").mkdirs();
        System.setProperty("naviking.data", data.getAbsolutePath());
        byte[] map = new byte[150000];
        for (int i = 0; i < map.length; i++) map[i] = (byte) i;
        byte[] zip = TestDevice.zipOf("Map/road.dat", map);
        HttpServer server = TestDevice.serveDownload("/map.zip", zip);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/map.zip";
            assertEquals("done", downloadAndUnzip(activity, new DBVersionResult(url, DBVersionResult.UPDATE_CATE_MAP, "1", zip.length, "", "", "")));
            String unzipFolder = DataDirectoryHelper.UnzipFolder.getUnzipMapFolderPath(activity);
            assertArrayEquals(map, Files.readAllBytes(new File(unzipFolder, "Map/road.dat").toPath()));
        } finally {
            server.stop(0);
        }
    }

    /**
     * A map download left half done, whose file on the web has since changed size: the download starts over and the
     * new map data unzips.
     */
    /** A check list in the map folder that names no file (only a comment): nothing is missing. */
    @Test
    public void mapDataWithACheckListOfOnlyCommentsIsPresent() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String dbPath = DataDirectoryHelper.getEngineDBPath(activity);
        new File(dbPath).mkdirs();
        Files.write(new File(DataDirectoryHelper.getCheckFileListFullPath(dbPath)).toPath(), "# none\n".getBytes("UTF-8"));
        assertTrue(MapDatabaseHelper.isMapDataExist(activity));
    }

    @Test
    public void halfDoneDownloadOfAChangedFileStartsOverAndUnzips() throws Exception {
        File data = Files.createTempDirectory("naviking-data").toFile();
        new File(data, "NaviKingMap").mkdirs();
        System.setProperty("naviking.data", data.getAbsolutePath());
        byte[] map = new byte[150000];
        for (int i = 0; i < map.length; i++) map[i] = (byte) (i * 7);
        byte[] zip = TestDevice.zipOf("Map/road.dat", map);
        HttpServer server = TestDevice.serveDownload("/map.zip", zip);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            String tempFolder = DataDirectoryHelper.UnzipFolder.getTempFolderPath(activity);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/map.zip";
            // the earlier download of the older, larger file got this far
            new File(tempFolder).mkdirs();
            Files.write(new File(tempFolder, "map.zip").toPath(), new byte[5000]);
            Downloader.setLastDownloadURL(activity, url);
            Downloader.setLastDownloadTotalLength(activity, zip.length + 20000);
            assertEquals("done", downloadAndUnzip(activity, new DBVersionResult(url, DBVersionResult.UPDATE_CATE_MAP, "2", zip.length, "", "", "")));
            String unzipFolder = DataDirectoryHelper.UnzipFolder.getUnzipMapFolderPath(activity);
            assertArrayEquals(map, Files.readAllBytes(new File(unzipFolder, "Map/road.dat").toPath()));
        } finally {
            server.stop(0);
        }
    }

    /** Downloads as UIDBDownloadActivity drives DownloadManager, then unzips into the map folder: "done", or what failed. */
    private static String downloadAndUnzip(Activity activity, DBVersionResult version) throws InterruptedException {
        String unzipFolder = DataDirectoryHelper.UnzipFolder.getUnzipMapFolderPath(activity);
        String tempFolder = DataDirectoryHelper.UnzipFolder.getTempFolderPath(activity);
        String destFolder = DataDirectoryHelper.GetNaviKingDataPath();
        final String[] unzipped = { null };
        final UnZipUtils.UnZipCallBack unzipListener = new UnZipUtils.UnZipCallBack() {
            public void onPreExecute() {}
            public void onPostExecute(String result) { unzipped[0] = "done"; }
            public void onUnZipFailed(String message) { unzipped[0] = "failed: " + message; }
            public void onProgressUpdate(Integer progress) {}
            public void onStorageSizeNotEnought() { unzipped[0] = "no space"; }
        };
        Downloader.DownloadCallBack downloadCallback = new Downloader.DownloadCallBack() {
            public void onDownloadDone(String filePath, boolean success) {
                if (success) DownloadManager.getDownloadManager().unzip(filePath, unzipFolder, unzipListener);
                else unzipped[0] = "download failed";
            }
            public void onProgressUpate(Float progress) {}
            public void onPreExecute() {}
        };
        try {
            DownloadManager.initDownloadManager(activity, destFolder, unzipFolder, tempFolder, downloadCallback, null);
            DownloadManager.getDownloadManager().download(activity, destFolder, unzipFolder, tempFolder, downloadCallback, null, version);
            long end = System.currentTimeMillis() + 30000;
            while (unzipped[0] == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return unzipped[0];
        } finally {
            DownloadManager.releaseDownloadManager();
        }
    }

    /** The trial button starts the minute trial in a static; the next test's start is a new process, without it. */
    @After
    public void endMinuteTrial() {
        com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
    }

    /**
     * Settings' version update, from the map's navi menu (D-pad centre), on a device that never downloaded: map data
     * whose address answers 404 ends in the app's own failure message with NaviKing still running; then map data that
     * is there unzips into the map folder.
     */
    @Test
    public void versionUpdateFailsOnMissingMapDataThenUnzipsItIntoTheMapFolder() throws Exception {
        AppServerStandIn server = AppServerStandIn.start();
        byte[] road = "road data of the update".getBytes("UTF-8");
        byte[] zip = TestDevice.zipOf("road.dat", road);
        HttpServer files = TestDevice.serveDownload("/map.zip", zip);
        String site = "http://127.0.0.1:" + files.getAddress().getPort();
        try {
            NaviKing naviKing = TestDevice.startPastTrial();
            TestDevice.openFromNaviMenu("設    定");
            assertEquals(R.layout.setting_main, SceneManager.getCurrentViewLayoutResId());

            offerMapData(server, site + "/gone/map.zip", zip.length);
            updateAll(naviKing);
            assertEquals("下載失敗", ((UIMessage) ShadowDialog.getLatestDialog()).getMessageBody().getText().toString());
            assertFalse(naviKing.isFinishing());
            assertEquals(R.layout.setting_main, SceneManager.getCurrentViewLayoutResId());

            ((UIMessage) ShadowDialog.getLatestDialog()).getNegativeBtn().performClick();
            offerMapData(server, site + "/map.zip", zip.length);
            updateAll(naviKing);
            assertArrayEquals(road, Files.readAllBytes(new File(DataDirectoryHelper.GetNaviKingDataPath(), "road.dat").toPath()));
        } finally {
            files.stop(0);
            server.stop();
        }
    }

    /**
     * Settings' version update whose download breaks off halfway, from a web server that answers a resumed request with
     * the whole file again (it ignores the range asked for): the next try keeps the file whole and its data unzips.
     */
    @Test
    public void versionUpdateTakenUpAgainAfterABrokenDownloadUnzipsTheWholeFile() throws Exception {
        AppServerStandIn server = AppServerStandIn.start();
        byte[] road = new byte[100000];
        new java.util.Random(7).nextBytes(road);
        byte[] zip = TestDevice.zipOf("road.dat", road);
        HttpServer files = HttpServer.create(new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        java.util.concurrent.atomic.AtomicInteger gets = new java.util.concurrent.atomic.AtomicInteger();
        files.createContext("/map.zip", exchange -> {
            exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"map.zip\"");
            exchange.sendResponseHeaders(200, zip.length);
            // the first try asks for the file's name, then for its data: that connection is lost halfway
            boolean lost = gets.incrementAndGet() == 2;
            exchange.getResponseBody().write(zip, 0, lost ? zip.length / 2 : zip.length);
            exchange.getResponseBody().flush();
            if (lost) throw new java.io.IOException("connection lost");
            exchange.close();
        });
        files.start();
        try {
            NaviKing naviKing = TestDevice.startPastTrial();
            TestDevice.openFromNaviMenu("設    定");
            offerMapData(server, "http://127.0.0.1:" + files.getAddress().getPort() + "/map.zip", zip.length);
            updateAll(naviKing);
            assertArrayEquals(road, Files.readAllBytes(new File(DataDirectoryHelper.GetNaviKingDataPath(), "road.dat").toPath()));
        } finally {
            files.stop(0);
            server.stop();
        }
    }

    /** Settings' version check while the update server is down: the app's connection failure message, not "no update". */
    @Test
    public void versionCheckWithTheServerDownShowsTheConnectionFailure() throws Exception {
        AppServerStandIn.start().stop();
        NaviKing naviKing = TestDevice.startPastTrial();
        TestDevice.openFromNaviMenu("設    定");
        TestDevice.clickMenu(R.layout.setting_main, naviKing.getString(R.string.version_update_check_name));
        SceneManager.getController(R.layout.version_update_check).getView().findViewById(R.id.update_btn_check).performClick();
        for (int i = 0; i < 100 && SceneManager.getCurrentViewLayoutResId() != R.layout.version_update_no
                && !(ShadowDialog.getLatestDialog() instanceof UIMessage); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(naviKing.getString(R.string.web_connecting_title), ((UIMessage) ShadowDialog.getLatestDialog()).getMessageBody().getText().toString());
    }

    /** The version check answers that map data (category 2) of the size is to be had at the address. */
    private static void offerMapData(AppServerStandIn server, String url, int size) {
        server.putSoapResult("NaviKingUpdateNew",
                "[{\"Table_Version\":[{\"Cate\":2,\"Version\":\"20261216\",\"Size\":" + size + ",\"Website\":\"" + url + "\"}]}]");
    }

    /** From the settings menu: version update, check, update all that is offered; waits until the download is done. */
    private static void updateAll(NaviKing naviKing) throws InterruptedException {
        TestDevice.clickMenu(R.layout.setting_main, naviKing.getString(R.string.version_update_check_name));
        assertEquals(R.layout.version_update_check, SceneManager.getCurrentViewLayoutResId());
        SceneManager.getController(R.layout.version_update_check).getView().findViewById(R.id.update_btn_check).performClick();
        for (int i = 0; i < 100 && SceneManager.getCurrentViewLayoutResId() != R.layout.version_update_yes1; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(R.layout.version_update_yes1, SceneManager.getCurrentViewLayoutResId());
        SceneManager.getController(R.layout.version_update_yes1).getView().findViewById(R.id.update_btn_yes1).performClick();
        ShadowLooper.idleMainLooper();
        CompositeButton done = (CompositeButton) SceneManager.getController(R.layout.update_download_process).getView().findViewById(R.id.btn_cancel);
        for (int i = 0; i < 300 && !naviKing.getString(R.string.close).equals(done.getLabelString().toString()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

}
