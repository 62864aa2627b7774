/*
 * Plays a bound client of DownloadService. A local HTTP server serves a zip holding one file, and
 * the client sends requests to the service's messenger with its own messenger as replyTo. It
 * collects the reported states until status 11, after which the unzipped file must sit in the
 * destination folder. Both tests judge the states the shared download helper returns.
 */
package com.tortafen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.sun.net.httpserver.HttpServer;
import com.tortafen.model.bundle.DownloadFileInfo;
import com.tortafen.receiver.TestDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A bound client starts a data download and follows its progress through the service's messenger. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Test
    public void reportsProgressThroughItsMessenger() throws Exception {
        List<Bundle> states = download(1);

        // Progress shows as at least one state with status 1 and a positive progressValue; status
        // 4 must also appear somewhere in the list.
        assertTrue(states.stream().anyMatch(s -> s.getInt("mStatus") == 1 && s.getFloat("progressValue") > 0));
        assertTrue(states.stream().anyMatch(s -> s.getInt("mStatus") == 4));
    }

    @Test
    public void aSecondStartRequestWhileTheDownloadRunsStartsNoSecondDownload() throws Exception {
        // each download that starts reports status 0 first
        assertEquals(1, download(2).stream().filter(s -> s.getInt("mStatus") == 0).count());
    }

    /**
     * A bound client sends the start request the given number of times, the later ones while the
     * first download runs, and follows the states until the data is in place.
     */
    static List<Bundle> download(int startRequests) throws Exception {
        // The zip holds 200000 zero bytes under one name, so the check at the end looks for
        // TalkWavFile.bin in dest.
        byte[] zip = TestDevice.zipOf("TalkWavFile.bin", new byte[200000]);
        HttpServer server = TestDevice.serveDownload("/vr.zip", zip);
        try {
            File dir = Files.createTempDirectory("download").toFile();
            File dest = new File(dir, "VR");
            DownloadFileInfo file = new DownloadFileInfo("http://127.0.0.1:" + server.getAddress().getPort() + "/vr.zip",
                    new File(dir, "temp").getPath() + "/", dest.getPath() + "/", new File(dir, "unzip").getPath() + "/", 7, "1", zip.length, "", "", "", true);
            ArrayList<ArrayList<DownloadFileInfo>> queue = new ArrayList<>();
            queue.add(new ArrayList<>(List.of(file)));

            // The service class is loaded by name and created without a start command; only its
            // binder is used.
            Service service = Robolectric.buildService(Class.forName("com.tortafen.service.DownloadService").asSubclass(Service.class)).create().get();
            Messenger toService = new Messenger(service.onBind(new Intent()));
            List<Bundle> states = new ArrayList<>();
            Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Each state is kept as a copy, so later changes to the message's bundle do
                    // not alter entries already collected.
                    if (msg.what == 0) states.add(new Bundle(msg.getData()));
                }
            });
            Message hello = Message.obtain(null, 7);
            hello.replyTo = client;
            toService.send(hello);
            shadowOf(Looper.getMainLooper()).idle();
            // States answered to the first message are dropped, so the list holds only what
            // follows the start requests.
            states.clear();
            // Every start request is queued before the looper is idled again.
            for (int i = 0; i < startRequests; i++) {
                Message start = Message.obtain(null, 1);
                start.getData().putSerializable("downloadArray", queue);
                start.replyTo = client;
                toService.send(start);
            }

            long end = System.currentTimeMillis() + 30000;
            // Replies reach the client's handler only when the main looper is idled, so the loop
            // idles and sleeps in turn until the last state is 11 or 30 seconds of wall time have
            // passed. lastStatus answers -1 on an empty list, which keeps the loop waiting.
            while (lastStatus(states) != 11 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(11, lastStatus(states));
            assertTrue(new File(dest, "TalkWavFile.bin").exists());
            return states;
        } finally {
            // The server is stopped with no delay, even when an assertion fails.
            server.stop(0);
        }
    }

    static int lastStatus(List<Bundle> states) {
        return states.isEmpty() ? -1 : states.get(states.size() - 1).getInt("mStatus");
    }
}
