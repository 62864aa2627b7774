package com.tortafen.ui.vr;

import static com.tortafen.navi.RouteGuidanceTest.waitFor;
import static com.tortafen.navi.RouteToolsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.RouteGuidanceTest;
import com.tortafen.receiver.TestDevice;
import com.tortafen.ui.SceneManager;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.vr.Microphone;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

/**
 * The ways the voice tests go through the voice control (scene vr_main): entered as the navi menu's voice key enters
 * it once the voice add-on is bought, the microphone's speech, the hint, the list of places and the route list.
 */
final class VoiceScenes {

    private VoiceScenes() {
    }

    /**
     * On the started app: the voice control's entry and whatever its scenes show up to vr_main (the intro's next key,
     * the help's close key), where the microphone then hears the utterance ("" is silence).
     */
    static void say(String utterance) throws InterruptedException {
        // the device's free storage, where the entry copies the engine's libraries
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        Microphone.speakAfterQuiet(utterance);
        VRUtils.CheckVREntrance(NaviKing.getInstance(), 1);
        for (int i = 0; i < 50 && SceneManager.getCurrentViewLayoutResId() != R.layout.vr_main; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            if (SceneManager.getCurrentViewLayoutResId() == R.layout.vr_intro) TestDevice.click(R.layout.vr_intro, R.id.btn_pass);
            if (SceneManager.getCurrentViewLayoutResId() == R.layout.vr_help) TestDevice.click(R.layout.vr_help, R.id.btn_close);
        }
        assertEquals(R.layout.vr_main, SceneManager.getCurrentViewLayoutResId());
    }

    /** The hint scene shows, reading the text. */
    static void assertHint(int text) throws InterruptedException {
        waitFor(R.layout.vr_hint);
        assertEquals(RuntimeEnvironment.getApplication().getString(text),
                ((TextView) TestDevice.scene(R.layout.vr_hint).findViewById(R.id.txtBody)).getText().toString());
    }

    /**
     * From Taipei Main Station, the car's GPS on there: the place said on vr_main shows first on vr_list with its town
     * and distance in km. Returns the route planned before, for routeList.
     */
    static Object sayListedPlace(String place, String town) throws Exception {
        RouteGuidanceTest.startWithGpsAt(121.517055, 25.047675);
        say(place);
        waitFor(R.layout.vr_list);
        List<String> rows = rows(R.layout.vr_list, R.id.vr_list);
        assertEquals("1." + place, rows.get(0));
        assertEquals(town, rows.get(1));
        assertTrue(rows.toString(), rows.get(3).matches("\\d+\\.\\d\\d") && rows.get(4).equals("公里"));
        return NaviKing.pathManager.getRoutingPath();
    }

    /** Once the route is planned and the map is back, the navi menu's route list: its rows' texts, six a row, the road first. */
    static List<String> routeList(Object routeBefore) throws InterruptedException {
        for (int i = 0; i < 50 && NaviKing.pathManager.getRoutingPath() == routeBefore; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        waitFor(R.layout.navi_main_dialog);
        TestDevice.openFromNaviMenu("路徑清單");
        assertEquals(R.layout.navi_routing_path_dialog, SceneManager.getCurrentViewLayoutResId());
        return rows(R.layout.navi_routing_path_dialog, R.id.route_list);
    }
}
