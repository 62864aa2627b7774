package com.tortafen.ui.vr;

import static com.tortafen.ui.vr.VoiceScenes.routeList;
import static com.tortafen.ui.vr.VoiceScenes.sayListedPlace;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.tortafen.R;
import com.tortafen.navi.RouteGuidanceTest;
import com.tortafen.receiver.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.List;

/** A spoken place, listed with its distance; its row plans the route. The app starts its location engine once per process. */
@RunWith(RobolectricTestRunner.class)
public class VoicePlaceRouteTest {

    @After
    public void endMinuteTrial() {
        com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void spokenMuseumListedAndItsRowRouted() throws Exception {
        Object before = sayListedPlace("國立故宮博物院", "台北市,士林區");
        ListView list = RouteGuidanceTest.list(TestDevice.scene(R.layout.vr_list).findViewById(R.id.vr_list));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        List<String> route = routeList(before);
        // the last leg, north to the museum
        assertEquals(route.toString(), "北向道路", route.get(route.size() - 6));
    }
}
