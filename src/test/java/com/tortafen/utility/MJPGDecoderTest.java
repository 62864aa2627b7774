/*
 * Writes a two-part multipart JPEG stream to a temporary file and points MJPGDecoder at its file
 * URI. It then checks how many bitmaps getImagesFromStreaming fills for a given frame skip and
 * image count. Slots past the last decoded image stay null, and the test reads that as no frame
 * having been kept.
 */
package com.tortafen.utility;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MJPGDecoderTest {

    /**
     * The rule gives each test a fresh folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static byte[] jpeg() {
        // A 4×4 bitmap compressed at quality 90 gives a small but valid JPEG for each part.
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A camera stream of two frames in multipart form, as the road cameras send it. */
    private String stream() throws Exception {
        File file = folder.newFile("camera.mjpg");
        FileOutputStream out = new FileOutputStream(file);
        for (int i = 0; i < 2; i++) {
            // Each part is boundary line, content-type header, blank line, JPEG bytes, then CRLF.
            out.write("--myboundary\r\nContent-Type: image/jpeg\r\n\r\n".getBytes("US-ASCII"));
            out.write(jpeg());
            out.write("\r\n".getBytes("US-ASCII"));
        }
        out.close();
        return file.toURI().toString();
    }

    @Test
    public void stillImagesAreTakenFromTheStream() throws Exception {
        MJPGDecoder decoder = new MJPGDecoder(null);
        decoder.setUrl(stream());
        decoder.setSkipFrames(0);
        // Two images are asked for from a two-frame stream with no skip, so both fill and the
        // spare third slot stays null.
        decoder.setImageCount(2);
        Bitmap[] images = new Bitmap[3];

        decoder.getImagesFromStreaming(images, null);

        assertNotNull(images[0]);
        assertNotNull(images[1]);
        assertNull(images[2]);
    }

    @Test
    public void skippedFramesAreNotKept() throws Exception {
        MJPGDecoder decoder = new MJPGDecoder(null);
        decoder.setUrl(stream());
        // Skipping one frame of the two leaves one to keep, so only the first slot fills even
        // though two are asked for.
        decoder.setSkipFrames(1);
        decoder.setImageCount(2);
        Bitmap[] images = new Bitmap[2];

        decoder.getImagesFromStreaming(images, null);

        assertNotNull(images[0]);
        assertNull(images[1]);
    }
}
