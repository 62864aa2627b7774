/*
 * Feeds JSON replies from language understanding into NluResult and checks the type, the
 * recognised text and the navigation fields that NaviParse reads from the intention. A reply whose
 * answer lacks an intention is expected to yield Type.None.
 */
package com.tortafen.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tortafen.vr.nlu.NluResult;
import com.tortafen.vr.nlu.parse.NaviParse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NluParseTest {
    @Test
    public void spokenNavigationRequestBecomesANaviIntention() {
        // "result" holds two candidates split by "|", the domain "qw_map" is expected to give
        // Type.Navi, and poi and surrounding_id feed NaviParse.
        NluResult result = new NluResult("{\"result\":\"帶我到台北車站|帶我到台北\",\"answer\":{\"intention\":"
                + "{\"domain\":\"qw_map\",\"city\":\"台北市\",\"poi\":\"台北車站\",\"surrounding_id\":\"7\"}}}");
        assertEquals(NluResult.Type.Navi, result.getNluResultType());
        // Of "帶我到台北車站|帶我到台北", only the text before the first "|" is expected as the recognised
        // result.
        assertEquals("帶我到台北車站", result.getRecogResult());
        assertTrue(result.isNaviNluResult());
        assertFalse(result.isMusicNluResult());
        NaviParse parse = new NaviParse(result.getIntention());
        assertEquals("台北車站", parse.getNaviType().mPOI);
        assertEquals("7", parse.getNaviType().mSurroundingsId);
        // The reply has no street field, so mStreet is expected to be the empty string, not null.
        assertEquals("", parse.getNaviType().mStreet);
    }

    @Test
    public void answerWithoutIntentionLeavesNoDomain() {
        // The answer object is empty, so there is no intention and no domain to choose a type
        // from.
        NluResult result = new NluResult("{\"result\":\"播放音樂\",\"answer\":{}}");
        assertEquals(NluResult.Type.None, result.getNluResultType());
        assertTrue(result.isMusicNluResult());
    }
}
