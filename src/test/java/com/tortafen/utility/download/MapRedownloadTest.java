package com.tortafen.utility.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.receiver.TestDevice;
import com.tortafen.ui.UIMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** The map data download that the start offers when map data is short; the app's start runs once per process, so it has its own class. */
@RunWith(RobolectricTestRunner.class)
public class MapRedownloadTest {

    /** Map data short of a file the start needs, on a device with no network: the offered download is taken, fails, and the map data stays. */
    @Test
    public void offlineRedownloadAtStartKeepsTheMapData() throws Exception {
        File map = new File(TestDevice.freshMapData(), "NaviKingMap");
        new File(map, "road.dat").delete();
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NaviKing naviKing = TestDevice.startAgain();

        UIMessage startFail = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof UIMessage && naviKing.getString(R.string.start_navi_king_fail)
                    .equals(((UIMessage) dialog).getMessageBody().getText().toString())) startFail = (UIMessage) dialog;
        }
        startFail.getPositiveBtn().performClick();
        // the check for the download shows its progress until it has failed
        Dialog checking = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) checking = dialog;
        }
        for (int i = 0; i < 50 && checking.isShowing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        assertFalse(checking.isShowing());
        assertTrue(NaviKing.msgDialog.isShowing());
        assertTrue(new File(map, "poi.dat").exists());
    }
}
