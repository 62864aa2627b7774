package com.tortafen.ui.vr;

import static com.tortafen.ui.vr.VoiceScenes.routeList;
import static com.tortafen.ui.vr.VoiceScenes.say;
import static org.junit.Assert.assertEquals;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.RouteGuidanceTest;
import com.tortafen.navi.RouteToolsTest;
import com.tortafen.receiver.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A spoken 回家 with a home set plans the route home, also when the home was set after the voice control was first used. The app starts its location engine once per process. */
@RunWith(RobolectricTestRunner.class)
public class VoiceGoHomeRouteTest {

    @After
    public void endMinuteTrial() {
        com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void goHomeRoutesHome() throws Exception {
        // the car at Taipei Main Station; home, set from a found place's page, the Xinyi Starbucks south-east of it
        RouteGuidanceTest.startWithGpsAt(121.517055, 25.047675);
        // the voice control, used once before the home is set, hears the home set later
        say("關閉聲控");
        RouteGuidanceTest.waitFor(R.layout.navi_menu);
        TestDevice.click(R.layout.navi_menu, R.id.btn_home);
        RouteGuidanceTest.waitFor(R.layout.navi_main_dialog);
        // the map releases the recogniser when it shows, once the voice add-on is bought (NaviMainDialog.onEnter)
        UIVRControl.StopCNPRecog();
        RouteGuidanceTest.waitFor(R.layout.navi_main_dialog);
        RouteToolsTest.showSearchedPlace("星巴克", 1);
        TestDevice.click(R.layout.info_poi_info, R.id.btn_more);
        TestDevice.click(R.layout.info_around_function_more, R.id.btn_set_home);
        ShadowDialog.getLatestDialog().dismiss();

        Object before = NaviKing.pathManager.getRoutingPath();
        say("回家");
        List<String> route = routeList(before);
        // the last leg, south to home
        assertEquals(route.toString(), "南向道路", route.get(route.size() - 6));
    }
}
