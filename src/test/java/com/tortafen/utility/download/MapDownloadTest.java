package com.tortafen.utility.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tortafen.receiver.TestDevice;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.unzip.UnZipUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/** The map-data download as UIDBDownloadActivity drives it: download from the web, then unzip into the data folder. */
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
            DownloadManager.initDownloadManager(activity, destFolder, unzipFolder, tempFolder, downloadCallback, null);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/map.zip";
            DownloadManager.getDownloadManager().download(activity, destFolder, unzipFolder, tempFolder, downloadCallback, null,
                    new DBVersionResult(url, DBVersionResult.UPDATE_CATE_MAP, "1", zip.length, "", "", ""));

            long end = System.currentTimeMillis() + 30000;
            while (unzipped[0] == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }

            assertEquals("done", unzipped[0]);
            assertArrayEquals(map, Files.readAllBytes(new File(unzipFolder, "Map/road.dat").toPath()));
        } finally {
            server.stop(0);
            DownloadManager.releaseDownloadManager();
        }
    }
}
