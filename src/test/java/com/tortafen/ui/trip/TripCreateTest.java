/*
 * Starts the main activity so the app's start sets up its data, then names a trip on UITripCreate
 * and triggers its options item. The test then reads the plan id the create screen stored in
 * SettingsManager.Trip and loads that plan from PlanStore. It also checks that the screen started
 * UITripAttractions, and that UITripPreview, opened on the same id, shows the name as its title.
 */
package com.tortafen.ui.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;

import com.tortafen.R;
import com.tortafen.model.PlanMainData;
import com.tortafen.utility.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TripCreateTest {

    /** A new trip named on the create screen is stored, and its preview shows it. */
    @Test
    public void createdTripIsStoredAndPreviewed() {
        // the app's start sets up its data folders
        com.tortafen.receiver.TestDevice.freshMapData();
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // The launch intent starts the activity as the launcher would.
        Robolectric.buildActivity(com.tortafen.NaviKing.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        // Five seconds of looper time let the start's delayed tasks finish before the trip screens
        // use the data.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);

        UITripCreate create = Robolectric.buildActivity(UITripCreate.class,
                UITripCreate.createIntent(context, new String[] { "", "", "" }))
                .setup().get();
        ((EditText) create.findViewById(R.id.editText_trip_name)).setText("Tainan weekend");
        // The item's id is handed to onOptionsItemSelected; the test expects it to store the plan
        // and start the attractions screen.
        MenuItem next = new RoboMenuItem(8388608);
        create.onOptionsItemSelected(next);

        // The plan id is taken from settings rather than from the screen, so this also checks that
        // create stored it there.
        String planId = SettingsManager.Trip.getCurrentEditOrCreatePlanID(create);
        PlanMainData plan = PlanStore.PlanDatabase.getPlan(create, planId);
        assertNotNull(plan);
        assertEquals("Tainan weekend", plan.mPlanName);
        // The shadow hands back the intent the create screen started; the test fails with a null
        // pointer if none was started.
        Intent attractions = shadowOf(create).getNextStartedActivity();
        assertEquals(UITripAttractions.class.getName(), attractions.getComponent().getClassName());

        UITripPreview preview = Robolectric.buildActivity(UITripPreview.class,
                UITripPreview.newIntent(create, planId, 2)).setup().get();
        assertEquals("Tainan weekend", preview.tripTitleText.getText().toString());
    }
}
