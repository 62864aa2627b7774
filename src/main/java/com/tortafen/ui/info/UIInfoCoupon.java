/*
 * Shows one coupon. The CouponData from the intent fills the header straight away, and a
 * background request then fetches the coupon's detail (CPData) by its cpid to fill the content,
 * the use button and a distance-sorted list of place rows. updateViewState switches between
 * loading, content and no-data panels around that request. Pressing the use button sets
 * awaitingUse and calls LocalKingFunCaller.useCoupon; when the activity restarts with the flag
 * set, it fetches the detail again, refreshes only the use button and sends a broadcast. Both data
 * objects are saved and restored together, so a recreated screen that has both skips the request.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.CouponContentByCPIDResult.CPData;
import com.tortafen.model.CouponContentByCPIDResult;
import com.tortafen.model.CouponInfoPoi;
import com.tortafen.model.CouponListResult.CouponData;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.OptionMenuHelper;
import com.tortafen.utility.Utility;
import com.tortafen.utility.WebImageLoader;
import com.tortafen.web.WebAgent;

import com.tortafen.api.caller.LocalKingFunCaller;
import com.tortafen.api.exception.ApiException;
import com.tortafen.api.exception.LoginRequiredException;
import com.tortafen.api.exception.NotInstalledException;
import com.tortafen.db.FavoriteDBAdapter;
import com.tortafen.ui.login.UILoginMain;
import com.tortafen.utility.DialogAgent;
import com.tortafen.utility.FavoriteHelper;

import java.util.ArrayList;


public class UIInfoCoupon extends BaseActivity {

    /**
     * Used as the debug log tag when the use button is pressed.
     */
    protected static String TAG = UIInfoCoupon.class.getSimpleName();

    /**
     * The analytics category for every click event here; it stays null until onCreate calls
     * setCategoryName.
     */
    public String categoryName;

    // layout
    FrameLayout frameLayout;
    TextView noDataText;
    ProgressBar progressBar;
    ImageView tagImage, couponImage;
    TextView titleText, marketingTitleText, nameText, priceMsgText, contentText, noteText, timeText;
    Button useButton, spaceButton;

    LinearLayout poiListLayout;

    TextView detailsText, precautionsText;
    View lineView;

    /**
     * couponData comes from the intent or from saved state; cpData is filled by the detail request
     * or by saved state.
     */
    CouponData couponData;
    CPData cpData;

    ArrayList<CouponInfoPoi> poiList;

    /**
     * Set to -1 when the coupon gets no use button.
     */
    int couponState;

    final int invalidId = -1;

    /**
     * The extra key must match the key read by getBundle and used in saved state.
     */
    public static Intent createIntent(Context context, CouponData couponData) {
        Intent intent = new Intent(context, UIInfoCoupon.class);
        intent.putExtra("CouponData", couponData);
        return intent;
    }

    /**
     * These stay null until loadAnimations runs; the success and fail states of updateViewState
     * start them, so onCreate loads them before any request.
     */
    Animation fadeInAnim;
    Animation fadeOutAnim;

    /**
     * checkFormember picks between two layouts. A member coupon gets a styled use button and the
     * lk tag, and the space button is hidden but keeps its space. Any other coupon has both
     * buttons removed from the layout and gets the shop tag.
     */
    private void applyCPData() {

        // button
        if (cpData.checkFormember()) {
            setUseButton();
            // image
            if (tagImage != null) {
                tagImage.setImageResource(R.drawable.coupon_lk);
                tagImage.setVisibility(View.VISIBLE);
            }

            spaceButton.setVisibility(View.INVISIBLE);
        } else {

            useButton.setVisibility(View.GONE);
            couponState = -1;

            if (tagImage != null) {
                tagImage.setImageResource(R.drawable.coupon_shop);
                tagImage.setVisibility(View.VISIBLE);
            }

            spaceButton.setVisibility(View.GONE);
        }


        // content
        if (contentText != null && isLengthNotZero(cpData.content)) {
            // Content with zero length gets no else branch, so the view keeps its layout
            // visibility.
            contentText.setText(cpData.content);
            contentText.setVisibility(View.VISIBLE);
        }

        if (noteText != null && isLengthNotZero(cpData.note)) {
            noteText.setText(cpData.getNote());
            noteText.setVisibility(View.VISIBLE);
        } else {
            noteText.setVisibility(View.GONE);
        }

        // The details link is shown only when an art URL exists; its click handler checks the same
        // condition again.
        if (detailsText != null && isLengthNotZero(cpData.getArtUrl())) {
            detailsText.setVisibility(View.VISIBLE);
        } else {
            detailsText.setVisibility(View.GONE);
        }

        if (priceMsgText != null && isLengthNotZero(cpData.getPriceMsg())) {
            priceMsgText.setText(cpData.getPriceMsg());
            priceMsgText.setVisibility(View.VISIBLE);
        } else {
            priceMsgText.setVisibility(View.GONE);
        }


    }

    private void setCategoryName() {
        categoryName = getString(R.string.ga_category_coupon);
    }

    private void setUseButton() {
        // The background resource id and the label both come from CPData, so the button's look
        // follows the coupon's state.
        int backgroundId = cpData.getBtnBackGround();
        useButton.setBackgroundResource(backgroundId);
        useButton.setText(cpData.getBtnMsg());
        useButton.setVisibility(View.VISIBLE);
    }

    /**
     * There are three cases. A first load renders everything and shows success. A refresh after
     * use only restyles the button, leaving the list and panels alone. A null result shows the
     * fail panel only on a first load, so a failed refresh keeps the current screen. The flag is
     * cleared in every case.
     */
    private void onCPDataLoaded(CPData cpData) {
        if (cpData != null) {
            if (awaitingUse) {
                setUseButton();
            } else {
                applyCPData();
                updatePoiList();
                updateViewState(301);
            }
        } else {
            if (!awaitingUse) {
                updateViewState(302);
            }
        }
        awaitingUse = false;
    }

    @Override
    public void findViews() {
        super.findViews();

        spaceButton = (Button) findViewById(R.id.coupon_poi_list_space);
        frameLayout = (FrameLayout) findViewById(R.id.framelayout_view);
        noDataText = (TextView) findViewById(R.id.no_data);
        progressBar = (ProgressBar) findViewById(R.id.progressbar_loading);
        tagImage = (ImageView) findViewById(R.id.coupon_tag);
        couponImage = (ImageView) findViewById(R.id.coupon_image);
        titleText = (TextView) findViewById(R.id.coupon_title);
        marketingTitleText = (TextView) findViewById(R.id.coupon_marketing_title);
        nameText = (TextView) findViewById(R.id.coupon_name);
        lineView = findViewById(R.id.coupon_line);
        priceMsgText = (TextView) findViewById(R.id.coupon_price_msg);
        contentText = (TextView) findViewById(R.id.coupon_content);
        noteText = (TextView) findViewById(R.id.coupon_note);
        timeText = (TextView) findViewById(R.id.coupon_time);
        useButton = (Button) findViewById(R.id.coupon_use_btn);
        poiListLayout = (LinearLayout) findViewById(R.id.coupon_poi_list);

        detailsText = (TextView) findViewById(R.id.coupon_details);
        precautionsText = (TextView) findViewById(R.id.coupon_precautions);
    }

    @Override
    public void getBundle(Bundle extras) {
        if (extras == null) {
            return;
        }

        // Saved state in onCreate can replace this value.
        couponData = extras.getParcelable("CouponData");

    }


    @Override
    public void setListener() {

        detailsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the article URL in an external viewer as a new task; nothing happens
                // before the detail is loaded.
                if (cpData != null && isLengthNotZero(cpData.getArtUrl())) {
                    gaClickEvent(categoryName, R.string.ga51_action_coupon_click_coupon_detail);
                    // Open URL
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(cpData.getArtUrl()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    stopAppendCallingActivity();
                    startActivity(intent);
                }
            }
        });

        precautionsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cpData != null) {
                    gaClickEvent(categoryName, R.string.ga52_action_coupon_click_attention);
                    Intent intent = UIInfoCouponPrecautions.createIntent(UIInfoCoupon.this, cpData);
                    startActivity(intent);
                }
            }
        });


        useButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Does nothing until the detail has loaded or when btn_type is zero or negative.
                if (cpData == null) {
                    return;
                }

                if (cpData.btn_type <= 0) {
                    return;
                }


                debugLog(TAG, "mCPData.cpid:" + cpData.cpid);

                try {
                    // The flag is set before the call and is not cleared when the call throws, so
                    // the next onRestart still fetches the detail again.
                    awaitingUse = true;
                    stopAppendCallingActivity();
                    LocalKingFunCaller.useCoupon(UIInfoCoupon.this, String.valueOf(cpData.cpid));
                } catch (ApiException ex) {
                    ex.printStackTrace();
                } catch (NotInstalledException ex) {
                    ex.printStackTrace();
                    // When the coupon app is missing, a dialog offers a download, and its confirm
                    // button opens the store page for that package.
                    DialogInterface.OnClickListener downloadClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Utility.goToGooglePlay(UIInfoCoupon.this, "com.tortafen.localkingfun.tw");
                        }
                    };
                    DialogAgent.showDialogNotInstall(UIInfoCoupon.this, downloadClick);
                } catch (LoginRequiredException ex) {
                    ex.printStackTrace();
                    // Opens the login screen when the call reports that login is needed.
                    startActivity(UILoginMain.createIntentFromActivity(UIInfoCoupon.this, 5));
                }
            }
        });


    }

    @Override
    public String getPageViewName() {
        return getString(R.string.ga_event_coupon_page);
    }

    // Set while the coupon is being used, so a reload only refreshes the use button
    boolean awaitingUse = false;


    /**
     * With no network it returns before any state change, so neither the loading panel nor the
     * no-data panel appears.
     */
    public void requestCouponDetail() {

        if (!Utility.isNetworkWorking(this)) {
            return;
        }

        // onPreExecute and onPostExecute run on the UI thread; only doInBackground runs the web
        // call.
        new AsyncTask<Void, Void, CouponContentByCPIDResult>() {


            @Override
            protected CouponContentByCPIDResult doInBackground(Void... params) {
                // Precondition: couponData must not be null, because its cpid keys the request.
                return WebAgent.getCouponContentByCPID(UIInfoCoupon.this, Integer.toString(couponData.cpid));
            }

            @Override
            protected void onPostExecute(CouponContentByCPIDResult result) {
                super.onPostExecute(result);
                // cpData is assigned before the callback, so sharing, the links and the use button
                // see the new detail.
                if (result != null && result.getCPData() != null) {
                    cpData = result.getCPData();
                    onCPDataLoaded(cpData);
                } else {
                    if (!awaitingUse) {
                        updateViewState(302);
                    }
                }

                // The callback has already cleared the flag on success; this also clears it when
                // the result is empty.
                awaitingUse = false;

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (!awaitingUse) {
                    // The loading panel appears only on a first load, so a refresh after use does
                    // not blank the screen.
                    updateViewState(300);
                }
            }

        }.execute();
    }

    public boolean isPoiFavorite(String ubcode) {
        // Each check opens a new FavoriteDBAdapter and looks the place up by its ubcode.
        return FavoriteHelper.DataBase.isFavItemExistByUbCode(new FavoriteDBAdapter(this), "", ubcode);
    }

    /**
     * Builds one place row whose index shows i + 1, so the first place reads 1. Tapping the row
     * opens that place.
     */
    public View createPoiView(final CouponInfoPoi c, final int i) {
        View poiView = LayoutInflater.from(this).inflate(R.layout.listitem_coupon_poi, null);
        poiView.setMinimumHeight(10);

        LinearLayout layout = (LinearLayout) poiView.findViewById(R.id.item_poi_layout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (c == null) {
                    return;
                }

                openPoi(c);
            }
        });
        FrameLayout indexLayout = (FrameLayout) poiView.findViewById(R.id.item_poi_index_bg);
        TextView indexText = (TextView) poiView.findViewById(R.id.item_poi_index);
        TextView nameText = (TextView) poiView.findViewById(R.id.item_poi_name);
        TextView addressText = (TextView) poiView.findViewById(R.id.item_poi_address);
        RatingBar ratingBar = (RatingBar) poiView.findViewById(R.id.item_poi_ratingbar);
        TextView countText = (TextView) poiView.findViewById(R.id.item_poi_count);
        TextView categoryText = (TextView) poiView.findViewById(R.id.item_poi_category);
        TextView distanceText = (TextView) poiView.findViewById(R.id.item_poi_dist);

        indexText.setText(String.valueOf(i + 1));
        indexLayout.setVisibility(View.VISIBLE);

        if (nameText != null) {
            nameText.setText(c.getName());
        }
        if (ratingBar != null) {
            ratingBar.setRating(c.level);
        }
        if (countText != null) {
            // The comment count is formatted into the ui_coupon_comment_count template.
            countText.setText(String.format(getString(R.string.ui_coupon_comment_count), c.commentcount));
        }
        if (addressText != null) {
            addressText.setText(c.getAddress());
        }
        if (categoryText != null) {
            categoryText.setText(c.getCateName());
        }

        if (distanceText != null) {
            // Distance is shown only when both coordinates are positive; otherwise the inflated
            // text stays as it is.
            boolean isItalyGPS = c.lat > 0 && c.lon > 0;
            if (isItalyGPS) {
                distanceText.setText(c.getDist(this));
            }
        }

        return poiView;
    }

    //UI initial
    public void updateViewState(int state) {

        // 300, 301 and 302 are the loading, success and fail states; any other value changes
        // nothing.
        switch (state) {
            //Loading
            case (300):
                frameLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.GONE);

                progressBar.setVisibility(View.VISIBLE);
                break;
            //Success
            case (301):
                progressBar.setVisibility(View.GONE);
                progressBar.startAnimation(fadeOutAnim);
                noDataText.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                frameLayout.startAnimation(fadeInAnim);
                break;
            //Fail
            case (302):
                progressBar.setVisibility(View.GONE);
                progressBar.startAnimation(fadeOutAnim);

                frameLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                noDataText.startAnimation(fadeInAnim);

                break;

        }
    }

    public void bindCouponData(CouponData data) {

        if (data == null) {
            return;
        }

        // image
        if (!data.picurl.isEmpty()) {
            // Only a non-empty picture URL starts the loader, which scales the image to the screen
            // width when it shows it.
            String imageUrl = data.picurl;
            WebImageLoader task = new WebImageLoader(this, couponImage, imageUrl);
            task.setFitToScreenWhileDisplay();
            task.execute();
        }

        // title
        if (isLengthNotZero(data.title)) {
            titleText.setText(data.title);
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }

        if (isLengthNotZero(data.marketingTitle)) {
            marketingTitleText.setText(data.marketingTitle);
            marketingTitleText.setVisibility(View.VISIBLE);
        } else {
            marketingTitleText.setVisibility(View.GONE);
        }

        // The name and its divider line are shown or hidden together.
        if (isLengthNotZero(data.name)) {
            nameText.setText(data.name);
            nameText.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        } else {
            nameText.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        // time
        timeText.setText(data.getStartdtAndEnddt());

        // tag
        if (data.cptype == 2) {
            // cptype 2 gets the same shop tag and cptype 1 the same lk tag that applyCPData uses;
            // every other type hides the tag.
            tagImage.setImageResource(R.drawable.coupon_shop);
            tagImage.setVisibility(View.VISIBLE);
        } else if (data.cptype == 1) {
            tagImage.setImageResource(R.drawable.coupon_lk);
            tagImage.setVisibility(View.VISIBLE);
        } else if (data.cptype == 3) {
             tagImage.setVisibility(View.GONE);
        } else {
            tagImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflates the layout for the new configuration.
        setContentView(getLayoutId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored values replace the intent's couponData, and both restored fields are null
        // unless both were saved.
        if (savedInstanceState != null) {
            couponData = (CouponData) savedInstanceState.getParcelable("CouponData");
            cpData = (CPData) savedInstanceState.getParcelable("cpData");
        }

        // With both objects present the screen renders from them and no request is made; otherwise
        // it binds the header and requests the detail.
        if (couponData != null && cpData != null) {
            loadAnimations();
            setCategoryName();
            bindCouponData(couponData);
            onCPDataLoaded(cpData);
        } else {
            loadAnimations();
            bindCouponData(couponData);
            requestCouponDetail();
            setCategoryName();
        }

        stopAppendCallingActivity();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu event value here must match the item id handled in onOptionsItemSelected.
        OptionMenuHelper.setMenuOptionsByMenuEvent(menu, 1048576);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            // Share is the only handled item; the event is logged before sharing.
            case 1048576:
                gaClickEvent(categoryName, R.string.ga53_action_coupon_click_share);
                shareCoupon();
                break;
        }

        return true;
    }


    @Override
    protected void onRestart() {
        super.onRestart();

        // A restart with the flag set means a use was attempted, so the detail is fetched again
        // and receivers of this action are notified.
        if (awaitingUse) {
            requestCouponDetail();
            Intent intent = new Intent();
            intent.setAction("broadcast_update_coupon"); // A custom String action
            sendBroadcast(intent);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves only when both objects are loaded, so a restore brings back either both or
        // neither.
        if (couponData != null && cpData != null) {
            savedInstanceState.putParcelable("CouponData", couponData);
            savedInstanceState.putParcelable("cpData", cpData);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_coupon_info;
    }

    public void loadAnimations() {
        fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
    }

    void shareCoupon() {
        // Sharing needs the loaded detail and does nothing before it arrives.
        if (cpData != null) {
            Utility.share(this,
                    cpData.getShareTitle(),
                    cpData.getShareContent(this));
        }
    }

    public void openPoi(final CouponInfoPoi poi) {

        final String ubcode = poi.getUbcode();
        // A place not yet saved as a favorite is opened with the coupon's place data added, and
        // the display type may switch to WGS84 when its ubcode is not found; a favorite opens by
        // ubcode alone.
        boolean needsAddFavorite = !isPoiFavorite(ubcode);

        Intent poiInfo = BaseNaviActivity.IntentAgent.getIntentByUbcode(this, UIInfoPOIInfo.class, ubcode);

        if (needsAddFavorite) {
            poiInfo = BaseNaviActivity.IntentAgent.appendCouponPoiInfo(poiInfo, poi);
            startActivity(BaseNaviActivity.IntentAgent.changeDisplayTypeToWgs84IfUbcodeNotExist(poiInfo));
        } else {
            startActivity(poiInfo);
        }

    }

    public void updatePoiList() {
        // The list starts empty on each call; a null or empty sorted list hides the section.
        poiList = new ArrayList<CouponInfoPoi>();
        if (cpData != null) {
            // Sorts the detail's places by distance before the rows are built, so the index shown
            // follows that order.
            poiList = CouponInfoPoi.qsortCouponInfoPoiByDist(this, cpData.getPoiDatas());

            if (poiList != null && poiList.size() > 0) {
                showPoiList(poiList);
                poiListLayout.setVisibility(View.VISIBLE);
            } else {
                poiListLayout.setVisibility(View.GONE);
            }
        } else {
            poiListLayout.setVisibility(View.GONE);
        }

    }

    /*Update POIs*/
    private void showPoiList(ArrayList<CouponInfoPoi> poiList) {
        // Old rows are removed first, so loading again does not add duplicate rows.
        poiListLayout.removeAllViews();

        try {
            for (int i = 0; i < poiList.size(); i++) {

                poiListLayout.addView(createPoiView(poiList.get(i), i));
            }
            poiListLayout.setVisibility(View.VISIBLE);

        } catch (NullPointerException nullEx) {
            // A NullPointerException while building any row hides the whole section.
            poiListLayout.setVisibility(View.GONE);
            nullEx.printStackTrace();
        }

    }

}
