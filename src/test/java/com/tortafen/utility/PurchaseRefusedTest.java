/*
 * Asks the store activity to buy the VR item and checks that the purchase does not go through. The
 * VR purchase data is read through PurchaseManager and handed to HamiAppsActivity's static setter
 * before that activity is built. The test then checks that no activity was started for a result,
 * that the store-missing toast appeared, and that the item is still unpaid.
 */
package com.tortafen.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.tortafen.HamiAppsActivity;
import com.tortafen.model.PurchaseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRefusedTest {

    @Test
    public void vrPurchaseIsRefusedAndStaysUnpaid() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Settings are set up on the caller before the purchase data is read.
        SettingsManager.init(caller);
        PurchaseData vr = PurchaseManager.getPurchaseDatas(caller).get(PurchaseManager.VR_ITEM_INDEX);

        HamiAppsActivity.SetPurchaseData(vr);
        HamiAppsActivity store = Robolectric.buildActivity(HamiAppsActivity.class).setup().get();
        // The store's work after creation is posted, so the looper runs before the toast is
        // checked.
        ShadowLooper.idleMainLooper();

        assertNull(shadowOf(store).getNextStartedActivityForResult());
        assertEquals("HamiApps沒有安裝。", ShadowToast.getTextOfLatestToast());
        assertFalse(PurchaseManager.checkPurchaseItem(caller, vr));
    }
}
