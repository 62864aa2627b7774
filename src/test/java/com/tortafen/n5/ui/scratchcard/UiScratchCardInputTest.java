/*
 * Puts a made-up serial and active code into the scratch card screen and submits them through an
 * options menu item. It then checks the outcome: an error toast, the licence flag still false, no
 * saved serial, and no next screen.
 */
package com.tortafen.n5.ui.scratchcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.widget.EditText;
import com.tortafen.R;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.auther.LicenseHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A scratch card whose active code does not belong to this device is refused: no licence, nothing stored, no way on. */
@RunWith(RobolectricTestRunner.class)
public class UiScratchCardInputTest {

    @Test
    public void madeUpActiveCodeIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        // a device has an Android id; Robolectric's has none
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The screen starts unlicensed, so the later assertFalse shows that the bad code did not
        // set the flag.
        LicenseHelper.setLicenseState(false);
        // setup() takes the activity through create, start and resume, so its views and options
        // menu exist before the fields are filled.
        UiScratchCardInputActivity activity = Robolectric.buildActivity(UiScratchCardInputActivity.class,
                UiScratchCardInputActivity.getIntent(context, 2)).setup().get();
        ((EditText) activity.findViewById(R.id.editTextSerialNumber)).setText("AB12CD34EF");
        ((EditText) activity.findViewById(R.id.editTextActiveCode)).setText("2912ABCDEF");

        // The shadow fires the options item with id 4096 as a tap would; each assertion below
        // follows from this click.
        shadowOf(activity).clickMenuItem(4096);

        assertEquals(context.getString(R.string.scratch_card_sn_or_code_error), ShadowToast.getTextOfLatestToast());
        assertFalse(LicenseHelper.bPassCheckLincese);
        String stored = SettingsManager.RegisterN5.getSoftMobileAppScratchCardSeriesNumber(context);
        // A missing value and an empty one both count as nothing stored.
        assertEquals("", stored == null ? "" : stored);
        // A null next intent means the screen launched no further activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
