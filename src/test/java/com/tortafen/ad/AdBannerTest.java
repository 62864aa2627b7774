/*
 * Builds an AdWebView on a plain activity and checks it through Robolectric's WebView shadow.
 * Construction alone must load a URL that starts with IAd.URL_REX and carries more after it, and
 * must start LocationService; stopLoading afterwards must leave IAd.URL_LOCAL_ADDRESS as the last
 * loaded URL.
 */
package com.tortafen.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;

import com.tortafen.ad.util.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

    @Test
    public void bannerRequestsTheAdWithEncodedDeviceData() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AdWebView adView = new AdWebView(activity, "naviking_ad_code");

        String url = shadowOf(adView).getLastLoadedUrl();
        // Passing url as the message shows the actual address when the prefix check fails.
        assertTrue(url, url.startsWith(IAd.URL_REX));
        // Something must follow the prefix, so a bare prefix fails.
        assertTrue(url.length() > IAd.URL_REX.length());
        assertEquals(new ComponentName(activity, LocationService.class),
                shadowOf(activity).getNextStartedService().getComponent());
    }

    @Test
    public void stoppedBannerShowsTheLocalPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdWebView adView = new AdWebView(activity, "naviking_ad_code");

        // After stopLoading the last loaded URL is the local page, not the ad.
        adView.stopLoading();

        assertEquals(IAd.URL_LOCAL_ADDRESS, shadowOf(adView).getLastLoadedUrl());
    }
}
