/*
 * Shows a preview of one saved trip plan: a header with its title, update date, copy count, day
 * count, memo, visibility and images, above a list with one row per day. onCreate builds the copy
 * and delete callbacks, loads the plan into planData and fills the views. onResume fills them
 * again and sizes the top image. previewStatus (1 for suggested trips, 2 for my trips, anything
 * else for neither) decides the action bar title and menu, the action button, the default user
 * icon and the analytics category that every click event reports. Copying and deleting go through
 * PlanUploader, and both callbacks show and dismiss the one shared progressDialog.
 */
package com.tortafen.ui.trip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.ActionBarMenu;
import com.tortafen.utility.TripManager;
import com.tortafen.model.PlanMainData;
import com.tortafen.model.TripPoiDetail;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.login.UILoginMain;

import com.tortafen.ui.trip.PlanStore.PlanDatabase;
import com.tortafen.ui.trip.PlanStore.PlanUploader;
import com.tortafen.utility.FormalString;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;
import com.tortafen.utility.WebImageLoader;

import java.util.ArrayList;

public class UITripPreview extends BaseActivity{

    /**
     * Id of the plan shown. It starts empty and can be replaced in loadPlanData when the plan is
     * only found by its replacement id.
     */
    String planId = "";
	ListView dayListView;
	TextView tripTitleText, tripDateRangeText, addedTimesText, tripDaysText,memoText;
    ImageView memoLine;
	ImageView topBackgroundImage, visibilityIcon, memberIcon;
	Button addOrEditButton;
	/**
	 * Selects the screen mode: 1 is a suggested trip, 2 is one of the user's trips, and 0 (the
	 * default when nothing is restored) gets neither button nor menu item.
	 */
	int previewStatus;
	/**
	 * Loaded once in onCreate and not reloaded in onResume, so header fields show the plan as it
	 * was when the activity was created.
	 */
	PlanMainData planData;

    /**
     * Shared by deleteCallback and copyCallback. It is built only once, so whichever callback
     * starts first supplies its text arguments and the other one reuses that dialog.
     */
    ProgressDialog progressDialog;
    PlanUploadCallback deleteCallback, copyCallback;
    /**
     * Analytics category chosen in loadCategoryTitle from previewStatus and passed to every
     * gaClickEvent call on this screen.
     */
    String pageCategory;

    /**
     * Kept so that findViews adds a header to the day list only once per activity instance.
     */
    View headerView = null;
    /**
     * The extra keys match the ones read back in getBundle.
     */
    public static Intent newIntent(Activity parentActivity, String planId, int status){
		Intent intent = new Intent(parentActivity, UITripPreview.class);
		intent.putExtra("trip_plan_id", planId);
        intent.putExtra("trip_preview_status", status);

		return intent;
	}


    @Override
    public int getLayoutId() {
        return R.layout.info_trip_preview;
    }

    @Override
    public void findViews() {
        dayListView = (ListView)findViewById(R.id.listView);

        Configuration config = getResources().getConfiguration();


        // In landscape the summary widgets sit in the activity layout itself, and only the memo
        // text and its divider live in a header inflated into the list.
        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topBackgroundImage = (ImageView)findViewById(R.id.image_top_backgroud);
            memberIcon = (ImageView)findViewById(R.id.image_member_icon);
            visibilityIcon = (ImageView)findViewById(R.id.image_visible_icon);
            tripTitleText = (TextView)findViewById(R.id.trip_title);
            tripDateRangeText = (TextView)findViewById(R.id.trip_druing_date);
            addedTimesText = (TextView)findViewById(R.id.added_times);
            tripDaysText = (TextView)findViewById(R.id.trip_days);

            addOrEditButton = (Button)findViewById(R.id.btn_add_or_edit);

            if(headerView==null){

                LayoutInflater inflater= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent gives a detached view, which addHeaderView then
                // attaches as the list's first row.
                headerView=inflater.inflate(R.layout.trip_preview_land_header_layout,null,false);
                memoText = (TextView) headerView.findViewById(R.id.memo_describe);
                memoLine = (ImageView) headerView.findViewById(R.id.memo_describe_line);

                dayListView.addHeaderView(headerView);

            }

        }

        // In portrait every summary widget, including the action button and the memo, comes from
        // the inflated header, so the whole summary scrolls with the day list.
        if(config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (headerView==null){
                LayoutInflater inflater= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                headerView=inflater.inflate(R.layout.trip_preview_portrait_header_layout,null,false);

                topBackgroundImage = (ImageView)headerView.findViewById(R.id.image_top_backgroud);
                memberIcon = (ImageView)headerView.findViewById(R.id.image_member_icon);
                visibilityIcon = (ImageView)headerView.findViewById(R.id.image_visible_icon);
                tripTitleText = (TextView)headerView.findViewById(R.id.trip_title);
                tripDateRangeText = (TextView)headerView.findViewById(R.id.trip_druing_date);
                addedTimesText = (TextView)headerView.findViewById(R.id.added_times);
                tripDaysText = (TextView)headerView.findViewById(R.id.trip_days);
                addOrEditButton = (Button)headerView.findViewById(R.id.btn_add_or_edit);
                memoText = (TextView)headerView.findViewById(R.id.memo_describe);
                memoLine = (ImageView)headerView.findViewById(R.id.memo_describe_line);

                dayListView.addHeaderView(headerView);
            }
        }

    }

    @Override
    protected void getBundle(Bundle savedInstanceState) {
        // The plan id and status come only from savedInstanceState here; when it is null, planId
        // stays empty and previewStatus stays 0.
        boolean firstTimeStart = (savedInstanceState != null);
        if(firstTimeStart){
            planId = savedInstanceState.getString("trip_plan_id", "");
            previewStatus = savedInstanceState.getInt("trip_preview_status", 0);
        }

    }

    @Override
    public void setListener() {
        // Relies on findViews having already assigned both image views; otherwise these calls
        // throw NullPointerException.
        topBackgroundImage.setOnClickListener(tripPicClickListener);
        memberIcon.setOnClickListener(userPicClickListener);

    }

    /**
     * Sets the top image to full screen width in portrait and half width in landscape, with the
     * height derived from TripManager's rate constants.
     */
    void adjustTopImageSize() {
        if(topBackgroundImage != null){
            int screenWidth = Utility.getScreenSize(this).x;

            Configuration config = getResources().getConfiguration();
            if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                screenWidth /= 2;
            }

            // Height keeps the IMAGE_HEIGHT_RATE:IMAGE_WIDTH_RATE ratio. The float cast makes the
            // product exact before dividing. A 1080 px wide screen in landscape gives a 540 px
            // width, and the height is 540 * 3 / 4.
            int height = (int) ((float) screenWidth * TripManager.IMAGE_HEIGHT_RATE/TripManager.IMAGE_WIDTH_RATE);

            // The layout params are changed in place, so the new size applies when the view is
            // next laid out.
            topBackgroundImage.getLayoutParams().height = height;
            topBackgroundImage.getLayoutParams().width = screenWidth;
        }
    }


    View.OnClickListener tripPicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gaClickEvent(pageCategory, R.string.ga62_action_trip_click_trip_pic);

        }
    };


    View.OnClickListener userPicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gaClickEvent(pageCategory, R.string.ga61_action_trip_click_user_pic);

        }
    };


    View.OnClickListener editTripClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gaClickEvent(pageCategory, R.string.ga64_action_trip_click_edit_trip);

            // Falls back to a fixed title string when no plan was loaded.
            String title = planData != null? planData.mPlanName : "編輯行程";

            // UITripCreate receives the plan id, the title and an empty string in that order.
            Intent createTrip = UITripCreate.createIntent(UITripPreview.this, new String[]{ planId, title, ""});
            startActivity(createTrip);

        }
    };

    @Override
    public String getPageViewName() {
        return getString(R.string.ga_event_trip_abstract_page);
    }

    View.OnClickListener addToMyTripClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Users who are not logged in are sent to the login screen. The plan id is saved in
            // settings first, and the method returns before the analytics event and the copy.
            if (!MemberHelper.isLoginLocalMember(UITripPreview.this)){
				Intent intent = UILoginMain.createIntentFromActivity(UITripPreview.this, MemberHelper.LOGIN_FROM_TRIP_PREVIEW);
				SettingsManager.Trip.setCurrentEditOrCreatePlanID(UITripPreview.this, planId);
				startActivity(intent);
				return;
			}

            String title = tripTitleText.getText().toString();
            gaClickEvent(pageCategory, R.string.ga63_action_trip_click_add_my_trip, title);

            // The network check comes after the analytics event, so an offline tap is still
            // counted.
            if(!Utility.isNetworkWorking(UITripPreview.this)){
                Utility.showToast(UITripPreview.this, R.string.not_connect_internet);
                return;
            }
            // The application context is passed instead of the activity. copyCallback then drives
            // the progress dialog and the success dialog.
            PlanUploader.copyPlan(getApplicationContext(), planId, copyCallback);

        }

    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Callbacks are created before anything can start a copy or delete. loadPlanData runs
        // before setupContent because refreshViews reads planData.
        createCallbacks();
        loadPlanData();
        setupContent();

        loadCategoryTitle();

        invalidateOptionsMenu();
    }

    void openTripMain() {
        Intent mainIntent = UiTripMain.newIntent(this, previewStatus);
        startActivity(mainIntent);
    }

    /**
     * Maps previewStatus 1 and 2 to their own categories. Any other value keeps the general
     * preview category.
     */
    private void loadCategoryTitle() {
        String category = getString(R.string.ga_category_abstract_trip);
        switch (previewStatus){
            // suggested trips
            case 1 :
                category =  getString(R.string.ga_category_suggest_abstract_trip);
                break;

            // my trips
            case 2:
                category = getString(R.string.ga_category_my_trip_abstract_trip);
                break;

        }

        pageCategory = category;
    }

    private void setupContent() {
        // show actionbar items
        setupActionBar();
        refreshViews();
    }


    /**
     * Returns the plan's stored day count, 0 when no plan is loaded. A plan that stores 0 days but
     * has at least one POI on its first day counts as 1 day: with mDaysOfPlan 0 and dayPois
     * [[poiA]] the result is 1.
     */
    int getDayCount(ArrayList<ArrayList<TripPoiDetail>> dayPois) {
        int result = 0;
        if(planData == null) {
            return result;
        }

        result = planData.mDaysOfPlan;
        if(planData.mDaysOfPlan == 0 && dayPois != null && !dayPois.isEmpty() && dayPois.get(0) != null && dayPois.get(0).size() > 0) {
            result = 1;
        }

        return result;
    }

    /**
     * Looks the id up in PlanDatabase first, then as a replacement id in TripManager's database.
     * If both fail it opens the trip main screen.
     */
    void loadPlanData(){
        planData = PlanDatabase.getPlan(this, planId);
        if(planData == null){
            planData = TripManager.TripDataBase.getPlanDetailByReplaceId(this, planId);
            if(planData == null){
                openTripMain();
            }else if(planData != null){
                // Takes the plan's own id so that later lookups by planId, such as shareTrip, the
                // dialogs and populateViews, use it.
                planId = planData.mPlanId;
            }
        }
    }

    /**
     * Called from onCreate through setupContent and again from every onResume. setupUserIcon runs
     * before populateViews so that a downloaded user image can replace the default icon.
     */
    void refreshViews() {
        if (planData == null)
            openTripMain();
        setupActionButton();
        setupUserIcon();
        populateViews();
    }

    void setupActionBar() {
        // Status 2 and unknown statuses keep the my-trips title, and only status 1 switches to the
        // suggested-trips title.
        int title = R.string.ui_name_trip_my;

        switch (previewStatus){
            // suggested trips
            case 1 :
                setActionMenuMode(ActionBarMenu.ACTION_NONE);
                title = R.string.ui_name_trip_suggest;
                break;
            // my trips: the delete item is shown
            case 2 :
                setActionMenuMode(ActionBarMenu.ACTION_TRIP_DELETE_PLAN);
                break;
            default :
                setActionMenuMode(ActionBarMenu.ACTION_NONE);
                break;
        }

        getActionBar().setTitle(title);
    }

    /**
     * An empty list still gets an adapter, so any earlier rows are cleared on refresh.
     */
    void setupDayList(final ArrayList<ArrayList<TripPoiDetail>> dayPois) {
        dayListView.setAdapter(new TripDayListAdapter(dayPois));
        dayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps on the header rows are ignored.
                if (position < dayListView.getHeaderViewsCount()) {
                    return;
                }

                gaClickEvent(pageCategory, R.string.ga65_action_trip_click_abstract_trip);

                String planId = UITripPreview.this.planId;
                // The day count passed on is the number of day lists, not planData.mDaysOfPlan.
                int numberOfDays = dayPois.size();
                // the list has a header view, so the day index is one less than the position
                Intent intent  = UITripEachDayDetailInfo.createIntent(UITripPreview.this, planId, numberOfDays, position-1);
                startActivity(intent);
            }

        });
    }

    /**
     * Button text and click listener are chosen by previewStatus. For example, status 1 wires
     * addToMyTripClickListener and status 2 wires editTripClickListener.
     */
    void setupActionButton() {
        switch (previewStatus){
            // suggested trips
            case 1 :
                addOrEditButton.setText(R.string.trip_add_to_my_trip);
                addOrEditButton.setOnClickListener(addToMyTripClickListener);
                break;

            // my trips
            case 2 :
                addOrEditButton.setText(R.string.trip_edit_my_trip);
                addOrEditButton.setOnClickListener(editTripClickListener);
                break;

            // The button is only hidden for other statuses and never made visible again here.
            default:
                addOrEditButton.setVisibility(View.GONE);
        }

    }

    /**
     * One row per inner list of days. Row position 0 is the first day of the trip, titled with
     * position + 1.
     */
    class TripDayListAdapter extends BaseAdapter {
        ArrayList<ArrayList<TripPoiDetail>> days;
        LayoutInflater inflater;

        public TripDayListAdapter(ArrayList<ArrayList<TripPoiDetail>> days) {
            this.days = days;
        }

        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public Object getItem(int position) {
            return days.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row identity comes from the position alone.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(inflater == null){
                inflater = LayoutInflater.from(UITripPreview.this);
            }

            // A fresh row is inflated on every call and convertView is not reused.
            RelativeLayout dayLayout = (RelativeLayout) inflater.inflate(R.layout.include_trip_preview_item, null);

            ImageView couponIndicator = (ImageView) dayLayout.findViewById(R.id.coupon);
            TextView dayTitle = (TextView) dayLayout.findViewById(R.id.day);
            TextView poiList = (TextView) dayLayout.findViewById(R.id.all_poi);

            int visibility = hasCoupon(position) ? View.VISIBLE : View.GONE;

            couponIndicator.setVisibility(visibility);
            poiList.setText(Html.fromHtml(getPoiNames(position)));
            dayTitle.setText(getDayTitle(position));

            return dayLayout;
        }

        public String getDayTitle(int position){
            return getString(R.string.trip_which_day, position + 1);
        }

        /**
         * Joins the day's POI names with a grey ">" separator in HTML that getView renders through
         * Html.fromHtml. For example, the names A, B and C become A, separator, B, separator, C
         * with no separator after the last name. An empty day gives an empty string.
         */
        public String getPoiNames(int position){
            String result = "";
            ArrayList<TripPoiDetail> poisOnTheDay = days.get(position);
            for (int poiIndex = 0; poiIndex < poisOnTheDay.size(); poiIndex++){
                result += poisOnTheDay.get(poiIndex).mPoiname;
                if(poiIndex != poisOnTheDay.size() - 1){
                    result += "<font color='#AAAAAA'> > </font>";
                }
            }
            return result;
        }

        /**
         * Scans every POI of the day and returns true if any has a coupon type above 0. An empty
         * day returns false.
         */
        public boolean hasCoupon(int position){
            boolean isCouponAvailable = false;
            ArrayList<TripPoiDetail> poisOnTheDay = days.get(position);
            for (int poiIndex = 0; poiIndex < poisOnTheDay.size(); poiIndex++){
                int couponType = poisOnTheDay.get(poiIndex).mCpType;
                if(couponType > 0){
                    isCouponAvailable = true;
                }
            }
            return isCouponAvailable;
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true after handling share or delete, whatever the item.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            // share
            case ActionBarMenu.ACTION_SHARE : {
                gaClickEvent(pageCategory, R.string.ga66_action_trip_click_share);
                shareTrip();
            }
                break;

            // delete
            case ActionBarMenu.ACTION_TRIP_DELETE_PLAN : {
                gaClickEvent(pageCategory, R.string.ga67_action_trip_click_delete);
                showDeleteDialog();
            }
                break;
        }

        return true;
    }

    /**
     * Reads the plan again from PlanDatabase and does nothing if it is not there. Because
     * loadPlanData may have found the plan only through the fallback lookup, sharing can be
     * skipped for such plans.
     */
    void shareTrip(){
        PlanMainData selectedPlan = PlanDatabase.getPlan(this, planId);
        if(selectedPlan != null){
            String planName = selectedPlan.mPlanName != null ? selectedPlan.mPlanName : "";
            // The message is the name, a blank line, the memo, a blank line, then the URL. Missing
            // parts become empty strings, so the blank lines are always present.
            String message = planName + "\n\n";
            String description = "";
            String url = "";


            if(selectedPlan.getDetailInfo() != null && selectedPlan.getDetailInfo().mMemoDescribe != null){
                description = selectedPlan.getDetailInfo().mMemoDescribe;
            }

            message += description + "\n\n";

            if(selectedPlan.getDetailInfo() != null && selectedPlan.getDetailInfo().mLocalkingUrl != null){
                url = selectedPlan.getDetailInfo().mLocalkingUrl;
            }

            message += url;

            Utility.share(this, planName, message);
        }
    }




    /**
     * Running refreshViews here re-reads the day lists each time the screen returns, for example
     * after editing or viewing a day. adjustTopImageSize follows because it sizes the image view
     * that populateViews has just filled.
     */
    @Override
    protected void onResume() {
        super.onResume();

        refreshViews();
        adjustTopImageSize();
    }

    /**
     * Both callbacks use the same pattern: onStart creates the progress dialog if needed and shows
     * it, and onFailure or onSuccess dismisses it. Any failure is reported with the no-connection
     * toast.
     */
    void createCallbacks() {
        deleteCallback = new PlanUploadCallback() {

            @Override
            public void onStart() {
                // Shows the dialog only if it is not already showing, so a repeated onStart does
                // not stack dialogs.
                if (progressDialog == null)
                    progressDialog = Utility.buildProgressDialogAndSetCancelIfDismiss(UITripPreview.this, R.string.trip_delete_plan, R.string.ui_dialog_body_msg_wait, null);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(false);
                }
            }

            @Override
            public void onFailure() {
                Utility.showToast(UITripPreview.this, R.string.not_connect_internet);
                dismissProgressDialog();
            }

            @Override
            public void onSuccess() {
                Utility.showToast(UITripPreview.this, R.string.delete_plan_success);
                // finish only schedules the activity's end, so the dialog can still be dismissed
                // right after it.
                finish();
                dismissProgressDialog();
            }

            // The try block catches the IllegalArgumentException that dismiss can throw when the
            // dialog's window is no longer attached.
            private void dismissProgressDialog() {
                try{
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }catch(IllegalArgumentException e){
                    e.printStackTrace();
                }
            }
        };

        // Unlike the delete callback, this callback leaves the activity open on success and shows
        // a confirmation dialog instead.
        copyCallback = new PlanUploadCallback() {

            @Override
            public void onStart() {
                if (progressDialog == null)
                    progressDialog = Utility.buildProgressDialogAndSetCancelIfDismiss(UITripPreview.this, R.string.trip_copy_plan, R.string.ui_dialog_body_msg_wait, null);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                }
            }

            @Override
            public void onFailure() {
                Utility.showToast(UITripPreview.this, R.string.not_connect_internet);
                dismissProgressDialog();
            }

            @Override
            public void onSuccess() {
                showCopySuccessDialog();
                dismissProgressDialog();
            }

            private void dismissProgressDialog() {
                try{
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }catch(IllegalArgumentException e){
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Draws the default icon, official for status 1 and default for others, as a circle. The
     * circle is centred at half the width and height with a radius of half the width, so a 120 by
     * 120 image gives centre (60, 60) and radius 60. The corners stay transparent.
     */
    void setupUserIcon(){
        Bitmap originalImage;
        if(previewStatus == 1){
            originalImage = BitmapFactory.decodeResource(getResources(), R.drawable.user_icon_official);
        }else{
            originalImage = BitmapFactory.decodeResource(getResources(), R.drawable.user_icon_default);
        }

        // ARGB_8888 keeps an alpha channel, so the pixels outside the circle stay transparent.
        Bitmap outputBitmap = Bitmap.createBitmap(originalImage.getWidth(), originalImage.getHeight(), Bitmap.Config.ARGB_8888);

        // The shader fills the circle with the original image's pixels. The mirror mode only
        // applies outside the image bounds, which a circle of this radius does not reach
        // horizontally.
        BitmapShader shader = new BitmapShader(originalImage,  Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
        Paint paint = new Paint();
        paint.setShader(shader);

        Canvas c = new Canvas(outputBitmap);
        c.drawCircle(originalImage.getWidth() / 2, originalImage.getHeight() / 2, originalImage.getWidth() / 2, paint);

        memberIcon.setImageBitmap(outputBitmap);
        memberIcon.setPadding(10,10,10,10);
    }

    /**
     * Fetches the day lists fresh from TripManager on each call, but the header fields come from
     * the cached planData.
     */
    void populateViews(){
        ArrayList<ArrayList<TripPoiDetail>> daysOfPlan = TripManager.getAllOfDailyPois(this, planId);

        if(planData != null){
            tripTitleText.setText(planData.mPlanName);

            String dateRange = FormalString.getTripTimeStringByUtcSecond(planData.mUpdateTimeUtc, true);
            tripDateRangeText.setText(dateRange);
            addedTimesText.setText(String.valueOf(planData.mCopyCount));
            tripDaysText.setText(getString(R.string.trip_trip_days_of_plan, getDayCount(daysOfPlan)));

            // The memo and its divider are shown only for a non-empty memo and hidden otherwise.
            if(planData.getDetailInfo() != null && planData.getDetailInfo().mMemoDescribe != null && !planData.getDetailInfo().mMemoDescribe.isEmpty()){
                memoText.setText(planData.getDetailInfo().mMemoDescribe);
                memoText.setVisibility(View.VISIBLE);
                memoLine.setVisibility(View.VISIBLE);
            }else {
                memoText.setVisibility(View.GONE);
                memoLine.setVisibility(View.GONE);
            }


            // Only a detail status of 0 counts as private. A missing detail object shows the
            // public icon.
            boolean isPrivatePlan = planData.getDetailInfo() != null && planData.getDetailInfo().mStatus == 0;
            if(isPrivatePlan){
                visibilityIcon.setImageResource(R.drawable.icon_private);
            }else {
                visibilityIcon.setImageResource(R.drawable.icon_public);
            }

            if(planData.getDetailInfo() != null && planData.getDetailInfo().mUserImage != null && !planData.getDetailInfo().mUserImage.isEmpty()){
                WebImageLoader task = new WebImageLoader(this, memberIcon, planData.getDetailInfo().mUserImage);
                task.setCircleImageWhileDisplay();
                task.execute();
                // For suggested trips the background resource is cleared when a user image is
                // downloaded.
                if(previewStatus == 1){
                    memberIcon.setBackgroundResource(0);
                }
            }

            String tripPlanImageUrl = planData.mImageUrl;
            if(tripPlanImageUrl != null && !tripPlanImageUrl.isEmpty()) {
                WebImageLoader task = new WebImageLoader(this, topBackgroundImage, tripPlanImageUrl);
                task.execute();
            }
        }

        // A null result is replaced by an empty list so that the adapter's getCount never sees
        // null.
        if (daysOfPlan == null) {
            daysOfPlan = new ArrayList<ArrayList<TripPoiDetail>>();
        }
        setupDayList(daysOfPlan);
    }

    private void showCopySuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Looks up the plan under the current planId and uses its name in the success message.
        PlanMainData newTrip = PlanDatabase.getPlan(this, planId);
        String msg = getString(R.string.trip_copy_plan_success, newTrip.mPlanName);

        builder.setMessage(msg);
        builder.setPositiveButton(
                getResources().getString(
                        R.string.dilog_btn_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });

        builder.show();
    }

    /**
     * Offers deletion of the current plan with its name as the message. The positive button
     * removes a locally created plan directly; otherwise it asks PlanUploader to delete the plan.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        PlanMainData currentTrip = PlanDatabase.getPlan(this, planId);

        builder.setTitle(getResources().getString(
                R.string.trip_delete_plan_title));

        builder.setMessage(currentTrip.mPlanName);

        builder.setPositiveButton(
                getResources().getString(
                        R.string.trip_delete_plan),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        // 由本地端建立的行程，刪除後直接移除即可，不需要連入網路
                        if (UITripPreview.this.planId.startsWith("temp_crate_plan_id")) {

                            ArrayList<String> ids = new ArrayList<String>();
                            ids.add(UITripPreview.this.planId);
                            TripManager.TripDataBase.deleteTripDataByIds(
                                    UITripPreview.this,
                                    ids);

                            UITripPreview.this.finish();

                            return;
                        }

                        // Progress, toasts and closing the screen after a server delete are
                        // handled by deleteCallback.
                        PlanUploader.deletePlan(getApplicationContext(), UITripPreview.this.planId, deleteCallback);

                    }
                });

        // AlertDialog closes itself on either button, so the cancel handler needs no code.
        builder.setNegativeButton(
                getResources().getString(R.string.dilog_btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // do nothing

                    }
                });

        builder.show();
    }

}
