/*
 * Starts creating or renaming a trip plan. It shows a name field, a day count and a cover image
 * sized to the screen, then opens UITripAttractions from the action-bar item. If planParams[0]
 * names a plan found in PlanStore, saveAndContinue renames that plan and opens attractions with
 * source 1. Otherwise createTempPlan inserts a new plan whose id begins with "temp_crate_plan_id"
 * and opens attractions with source 0. Both paths first store the id with
 * SettingsManager.Trip.setCurrentEditOrCreatePlanID, which UITripAttractions reads when saving.
 */
package com.tortafen.ui.trip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.ActionBarMenu;
import com.tortafen.utility.TripManager;
import com.tortafen.model.PlanDetails;
import com.tortafen.model.PlanMainData;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.FormalString;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;
import com.tortafen.utility.WebImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UITripCreate extends BaseActivity {

    Bundle savedState;

    EditText tripNameEdit;
    TextView dayCountText;
    ImageView coverImage;

    String[] planParams;
    /**
     * Left as "" when no plan id was passed. Together with a null planData, this selects the
     * new-plan path in refreshUi and onOptionsItemSelected.
     */
    String planId = "";

    PlanMainData planData;

    public static Intent createIntent(Context context, String[] params) {
        Intent intent = new Intent(context, UITripCreate.class);
        intent.putExtra("trip_plan_params", params);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.savedState = savedInstanceState;

        refreshMenuOptions();

        loadPlanFromParams();
    }

    /**
     * planParams comes from getBundle. When it is absent or its first entry is empty, no record is
     * loaded. resizeCover runs before refreshUi, so the image loader fills a view that already has
     * its final size.
     */
    private void loadPlanFromParams () {
        if ( planParams != null && planParams.length > 0 && !planParams[0].equals("") ) {
            planId = planParams[0];

            planData = PlanStore.PlanDatabase.getPlan(this, planId);
        }

        resizeCover();

        refreshUi();
    }


    /**
     * A new plan gets a default name built from today's month and day as "MMdd", so March 5 gives
     * "0305", and a day count of 1. An existing plan shows its stored name and day count.
     */
    @SuppressLint("SimpleDateFormat")
    private void refreshUi() {
        if ( planId.isEmpty() || planData == null ) {
            //Remove all green color
            if ( DeviceHelper.Edition.isA5i2D(this) ) {
                tripNameEdit.setBackgroundColor(getResources().getColor(R.color.trip_create_edittext_background));
            }
            tripNameEdit.setText(String.format(getString(R.string.trip_default_name), new SimpleDateFormat("MMdd").format(new Date())));
            dayCountText.setText(getString(R.string.trip_plan_days, 1));
        } else {
            //Remove all green color
            if ( DeviceHelper.Edition.isA5i2D(this) ) {
                tripNameEdit.setBackgroundColor(getResources().getColor(R.color.trip_create_edittext_background));
            }
            tripNameEdit.setText(planData.mPlanName);
            dayCountText.setText(getString(R.string.trip_plan_days, planData.mDaysOfPlan));

            // The cover is loaded only when the plan has a non-empty image URL; otherwise the
            // layout's image stays.
            if ( planData.mImageUrl != null && !planData.mImageUrl.isEmpty() )
                new WebImageLoader(this, coverImage, planData.mImageUrl).execute();
        }
    }

    private void refreshMenuOptions() {
        setActionMenuMode(ActionBarMenu.ACTION_TRIP_ADD_ATTRACTIONS);
        invalidateOptionsMenu();
    }

    @Override
    public String getPageViewName() {
        return getString(R.string.ga_page_view_trip_create2_1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base handler runs first; this method then returns true for every item.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == ActionBarMenu.ACTION_TRIP_ADD_ATTRACTIONS) {
            // Both the id and the database record are needed to take the rename path. A passed id
            // with no stored record is treated as a new plan.
            if ( !planId.isEmpty() && planData != null ) {
                saveAndContinue();
            } else {
                createTempPlan();
            }
        }

        return true;
    }

    void createTempPlan () {
        // The current time in milliseconds makes each id unique. The prefix is what
        // UITripAttractions checks to delete the plan's data on give-up or Home and to route to
        // the trip list.
        String id = "temp_crate_plan_id" + System.currentTimeMillis();
        createNewPlan(id);
    }

    public Object getSavedState () {
        return savedState;
    }

    @Override
    public void findViews() {
        tripNameEdit = this.findViewById(R.id.editText_trip_name);
        dayCountText = this.findViewById(R.id.textView_trip_day);
        coverImage = this.findViewById(R.id.main_picture);
    }

    @Override
    protected void getBundle (Bundle savedInstanceState) {
        if ( savedInstanceState != null ) {
            if ( savedInstanceState.containsKey("trip_plan_params") )
                planParams = savedInstanceState.getStringArray("trip_plan_params");
        }
    }


    @Override
    public void setListener() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.trip_create;
    }

    void resizeCover () {
        // dynamic size cover
        Point screenPt = Utility.getScreenSize(this);
        int width = screenPt.x;

        if ( this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
            width = screenPt.x / 2;

        // Keeps the 3:4 height:width ratio of trip pictures, computed in float before truncating.
        // A width of 1080 gives a height of 810. In landscape the width is half the screen.
        int height = (int) ( (float)width * TripManager.IMAGE_HEIGHT_RATE / TripManager.IMAGE_WIDTH_RATE);

        // Changes the existing layout params in place to the size computed above.
        coverImage.getLayoutParams().height = height;
        coverImage.getLayoutParams().width = width;
    }

    /**
     * Only for temp plan
     */
    private void createNewPlan(String id) {
        PlanMainData plan = new PlanMainData();

        // The empty detail JSON is stored as the current edit detail, so UITripAttractions starts
        // with its Done item disabled.
        SettingsManager.Trip.setCurrentEditOrCreatePlanID(this, id);

        PlanDetails detail = new PlanDetails();
        SettingsManager.Trip.setCurrentEditPlanDetail(this, detail.toJSONString());

        plan.mPlanId = id;
        // The member id is set to the same temp prefix.
        plan.mMemberId = "temp_crate_plan_id";
        plan.mPlanName = tripNameEdit.getText().toString();
        plan.mDetailInfo = detail.toJSONString();
        // System.currentTimeMillis is divided by 1000 because the formatter takes seconds.
        plan.mUpdateTime = FormalString.getTripTimeStringByUtcSecond(System.currentTimeMillis() / 1000, false);

        ArrayList<PlanMainData> list = new ArrayList<>();
        list.add(plan);

        // The row is inserted before the attractions page opens, so savePlan there can find it
        // with PlanDatabase.getPlan. This page does not finish, so it stays behind the attractions
        // page.
        PlanStore.PlanDatabase.insertPlans(this, list);

        // open attractions page
        startActivity(UITripAttractions.createIntent(this, 0, new String[] {id, tripNameEdit.getText().toString(), ""}));
    }

    private void saveAndContinue() {
        SettingsManager.Trip.setCurrentEditOrCreatePlanID(this, this.planId);

        // Read fresh from the database rather than reusing planData, to pick up the current detail
        // JSON.
        PlanMainData plan = PlanStore.PlanDatabase.getPlan(this, this.planId);

        PlanStore.PlanDatabase.updatePlanName(this, this.planId, tripNameEdit.getText().toString(), false);

        if ( plan != null ) {
            String detail = plan.mDetailInfo;

            // A null detail is stored as "", which UITripAttractions treats as having no
            // attractions.
            SettingsManager.Trip.setCurrentEditPlanDetail(this, detail == null ? "" : detail);
        }

        // Passes the edited text saved just above as the plan name.
        if ( planData != null ) {
            Intent intent = UITripAttractions.createIntent(this, 1, new String[] {planData.mPlanId, tripNameEdit.getText().toString(), ""});
            startActivity(intent);
        }
    }

}
