package com.tortafen.ui.vr;

import static com.tortafen.ui.vr.VoiceScenes.routeList;
import static com.tortafen.ui.vr.VoiceScenes.sayListedPlace;
import static org.junit.Assert.assertEquals;

import com.tortafen.vr.Microphone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.List;

/**
 * A spoken place whose category code starts with 0, listed with its distance; a spoken 第一 plans the route. The app
 * starts its location engine once per process.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceNightMarketRouteTest {

    @After
    public void endMinuteTrial() {
        com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void spokenNightMarketListedAndFirstRouted() throws Exception {
        Object before = sayListedPlace("士林夜市", "台北市,士林區");
        Microphone.speakAfterQuiet("第一");
        List<String> route = routeList(before);
        // the last leg, north to the night market
        assertEquals(route.toString(), "北向道路", route.get(route.size() - 6));
    }
}
