/*
 * Shows one point of interest on a detail screen built on BaseInfoActivity. The name, address,
 * phone, category and icon come from whichever local source the base class supplied. Rating,
 * reviews, photos, a detail table and a coupon come from a rich result fetched by ubcode.
 * loadPoiData first draws a cached POIRichResult from SettingsManager, then swaps in the network
 * result only when it differs. Both paths draw through showResult, which fills each section in
 * turn and ends by choosing the analytics category. The shared poiResult field is read by the
 * click listeners when a click happens, so they act on the result most recently stored.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.db.AllHistoryDBAdapter;
import com.tortafen.db.helper.AllHistoryHelper;
import com.tortafen.model.CouponListResult;
import com.tortafen.model.FavItemN3;
import com.tortafen.model.POIDetailResult;
import com.tortafen.model.POIInfoResult;
import com.tortafen.model.POIPhotoResult.PhotoData;
import com.tortafen.model.POIPhotoResult;
import com.tortafen.model.POIRichResult;
import com.tortafen.model.PoiBookingInfo;
import com.tortafen.model.ReviewInfoResult.ReviewsDatas;
import com.tortafen.model.ReviewInfoResult;
import com.tortafen.model.TripPoiDetail;
import com.tortafen.model.json.UKExtraInfo;
import com.tortafen.model.webdata.PoiCpInfoResult;
import com.tortafen.navi.SearchEngine;
import com.tortafen.ui.trip.UITripEachDayDetailInfo;
import com.tortafen.utility.CallingUtiliy;
import com.tortafen.utility.IntentHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;
import com.tortafen.utility.WebImageLoader;
import com.tortafen.utility.adapter.ReviewListAdapter;
import com.tortafen.web.WebAgent;

import com.tortafen.model.PlanMainData;
import com.tortafen.search.IconSearch;
import com.tortafen.ui.trip.PlanStore;
import com.tortafen.utility.BaseGoogleAnalytics;

import java.util.ArrayList;

import kr.co.citus.engine.struct.NDB_RESULT;


public class UIInfoPOIInfo extends BaseInfoActivity {
    /**
     * Created only in initPresenter, and only when the screen was not opened from the trip-day,
     * favourites or history screens. It stays null in every other case.
     */
    AllHistoryHelper<AllHistoryDBAdapter> presenter;

    /**
     * Holds every view handle looked up in findViews, so the fill methods and listeners share one
     * set of references. All fields are null until findViews has run.
     */
    class PoiInfoViews {
        LinearLayout trafficLayout;
        TextView trafficText;
        ImageView trafficImage;
        TextView nameText;
        TextView categoryText;
        ImageView icon;
        RatingBar ratingBar;
        TextView rateCountText;
        LinearLayout phoneLayout;
        Button phoneButton;
        TextView openTypeText;
        Button addressButton;
        TableLayout detailTable;
        TextView timeText;
        TextView restTimeText;
        TextView creditCardText;
        TextView urlText;
        TextView introText;
        TextView trafficGuideText;
        TextView otherText;
        TextView gasTypeText;
        TextView gasServiceText;
        TextView gasSelfText;
        TextView gasBusinessText;
        TextView parkingFeeText;
        TextView parkingNoteText;
        TableRow timeRow;
        TableRow restTimeRow;
        TableRow creditRow;
        TableRow urlRow;
        TableRow introRow;
        TableRow trafficGuideRow;
        TableRow otherRow;
        TableRow gasTypeRow;
        TableRow gasServiceRow;
        TableRow gasSelfRow;
        TableRow gasBusinessRow;
        TableRow bookingRow;
        TableRow parkingFeeRow;
        TableRow parkingNoteRow;
        ImageView moreDivLine;
        ImageView divLineMoreEnd;
        LinearLayout couponGroup;
        ImageView couponImage;
        ImageView couponTag;
        TextView couponNameText;
        View couponLine;
        TextView couponTitleText;
        TextView couponMarketingText;
        TextView couponMoneyText;
        TextView couponTimeText;
        LinearLayout openTimeLayout;
        TextView openTimeText;
        ImageView openTimeStatus;
        RelativeLayout infoGroup;
        LinearLayout progressLayout;
        HorizontalScrollView photoScroll;

        PoiInfoViews() {
        }
    }

    PoiInfoViews views = new PoiInfoViews();
    /**
     * The rich result currently stored. It is null until a cache hit in onPreExecute or a network
     * result arrives. Listeners and share code read it at the moment they run.
     */
    POIRichResult poiResult;
    /**
     * Set by updateCategory on each showResult. Until the first result is drawn it is null, so
     * click events sent before that carry a null category.
     */
    public String pageCategory;

    /**
     * Restored in getBundle along with tripDay and tripPoiOrder, which default to -1 when the
     * bundle lacks them. loadTripPoi reads the two indexes only when this id is non-empty.
     */
    public String tripPlanId;
    public int tripDay;
    public int tripPoiOrder;

    /**
     * Empty hook. onCreate calls it after loadTripPoi and before loadPoiData, so anything added
     * here runs before the cached result is drawn.
     */
    public void onInitView() {
    }

    /**
     * Empty hook, called right after onInitView and before loadPoiData.
     */
    protected void onInitData() {
    }

    private void initPresenter() {
        // Each flag is true when the calling screen is not the named class. The three flags are
        // combined below to decide whether to record history.
        boolean isTripDetailPageNoActivity = !CallingUtiliy.checkCallingClassNameEqule(mCallingActivity, UITripEachDayDetailInfo.class);
        boolean isFavPageNoActivity = !CallingUtiliy.checkCallingClassNameEqule(mCallingActivity, UIInfoFav.class);
        boolean isHistoryPageNoActivity = !CallingUtiliy.checkCallingClassNameEqule(mCallingActivity, UIInfoHistory.class);
        
        // History is recorded only when the caller is none of the trip-day, favourites or history
        // screens. Reopening a POI from one of those screens therefore adds no new entry.
        if (isFavPageNoActivity && isHistoryPageNoActivity && isTripDetailPageNoActivity) {            
            presenter = new AllHistoryHelper<AllHistoryDBAdapter>(this, new AllHistoryDBAdapter(this));
            // mDbResult has already been refreshed by loadCachedResult in onCreate.
            presenter.addToHistoryWithType(mDbResult, 4);
        }
    }

    /**
     * Splits a title at its first space and styles the text from that space to the end: large font
     * dimension and gray colour. For "Photos 12", start is 6 and end is 9, so " 12" is styled. The
     * callers in this class build titles with a space after the label.
     */
    private Spannable buildStyledTitle(String title) {
        // getDimension returns pixels as a float, and the cast truncates it, so 18.75 becomes 18.
        // The int AbsoluteSizeSpan constructor reads the value as pixels.
        float sz_big_size = getResources().getDimension(R.dimen.font_text_size_l);
        int sz_big = (int) sz_big_size;
        int start = title.indexOf(" ");
        int end = title.length();

        // Enlarge and gray out the part after the first space
        Spannable spannable = new SpannableString(title);
        // The size span is inclusive at both ends, so text inserted at either boundary also takes
        // the size. The colour span excludes the start boundary.
        spannable.setSpan(new AbsoluteSizeSpan(sz_big), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)), start, end,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        
        // Order matters. loadCachedResult refreshes mDbResult and mDbMixResult, which loadPoiIcon
        // and initPresenter read. loadTripPoi sets the trip POI and its position before
        // loadPoiData and the icon use them.
        loadCachedResult();
        // Needs tripPlanId, tripDay and tripPoiOrder already restored, which getBundle does during
        // super.onCreate.
        loadTripPoi();
        onInitView();
        onInitData();
        loadPoiData();
        // Runs after loadCachedResult, so brand and kind codes come from the refreshed mix result
        // when one exists.
        loadPoiIcon();
        setFavTitle();
        // Last in the sequence so that mCallingActivity and the refreshed mDbResult are both in
        // place.
        initPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateGotoButtonTextAndBtnGotoListener();
        checkAddFavoriteButtonState(mBtnDrawableAddFav);
        checkAddFavoriteButtonState(mBtnAddFav);
        // Runs on every resume, after the onCreate sequence. Name, address, phone text and
        // category are rewritten from the local sources each time the screen comes back.
        fillBasicInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_poi_info;
    }

    @Override
    public void setListener() {
        super.setListener();
        // The tap opens the coupon page only when the network is up, a result is stored and its
        // coupon id is positive. In every other case the tap does nothing. The coupon info is
        // copied into a new CouponData for the intent.
        views.couponGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isNetworkWorking(UIInfoPOIInfo.this)) {
                    if (poiResult != null) {
                        if (poiResult.getPoiCpInfo() != null && poiResult.getPoiCpInfo() != null) {
                            if (poiResult.getPoiCpInfo().mCpid > 0) {
                                gaClickEvent(pageCategory, R.string.ga33_action_poi_page_click_coupon_pic);
                                
                                CouponListResult.CouponData couponData = new CouponListResult.CouponData();
                                couponData.setCouponData(poiResult.getPoiCpInfo());
                                Intent couponShowIntent = UIInfoCoupon.createIntent(
                                        UIInfoPOIInfo.this, couponData);
                                startActivity(couponShowIntent);
                            }
                        }
                    }
                }
            }
        });

        // Dials the button's current text, so the number called is whichever one fillBasicInfo or
        // fillPoiInfo wrote last.
        views.phoneButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Button target = (Button) v;
                String tel = (String) target.getText();
                callPhone(tel);
            }
        });

        // Address taps go to viewMap in the base class. That uses the target position set from the
        // coupon POI in getBundle or from the trip POI in applyTripPoi.
        views.addressButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                viewMap();
            }
        });
    }

    @Override
    public String getTitleName() {
        return super.getTitleName();
    }

    @Override
    public String getPageViewName() {
        return getString(R.string.ga_page_view_poi_info);
    }

    @Override
    public String getPoiId() {
        // Returns "" when no result is stored, when it has no POI info, or when the id fails
        // isLengthNotZero.
        String poiId = "";
        if (poiResult != null && poiResult.getPOIInfo() != null) {
            if (isLengthNotZero(poiResult.getPOIInfo().getPoiId())) {
                poiId = poiResult.getPOIInfo().getPoiId();
            }
        }
        return poiId;
    }

    /**
     * Each cast assumes the info_poi_info layout declares the id with that widget type; a mismatch
     * throws ClassCastException here. couponLine is kept as a plain View, since only its
     * visibility is changed.
     */
    @Override
    public void findViews() {
        super.findViews();
        views.trafficLayout = (LinearLayout) findViewById(R.id.poi_traffic_lay);
        views.trafficText = (TextView) findViewById(R.id.poi_traffic_tv);
        views.trafficImage = (ImageView) findViewById(R.id.poi_traffic_iv);
        views.nameText = (TextView) findViewById(R.id.poi_name);
        views.categoryText = (TextView) findViewById(R.id.poi_category);
        views.icon = (ImageView) findViewById(R.id.poi_icon);
        views.ratingBar = (RatingBar) findViewById(R.id.poi_ratingbar);
        views.rateCountText = (TextView) findViewById(R.id.poi_rate_count);
        views.phoneLayout = (LinearLayout) findViewById(R.id.poi_phone_number_lay);
        views.phoneButton = (Button) findViewById(R.id.poi_phone_number);
        views.openTypeText = (TextView) findViewById(R.id.open_type_tv);
        views.addressButton = (Button) findViewById(R.id.poi_address);
        views.detailTable = (TableLayout) findViewById(R.id.poi_detail);
        views.timeText = (TextView) findViewById(R.id.detail_time);
        views.restTimeText = (TextView) findViewById(R.id.detail_rest_time);
        views.creditCardText = (TextView) findViewById(R.id.detail_credit_card_info);
        views.urlText = (TextView) findViewById(R.id.detail_url);
        views.introText = (TextView) findViewById(R.id.detail_intro);
        views.trafficGuideText = (TextView) findViewById(R.id.detail_traffic_guide);
        views.otherText = (TextView) findViewById(R.id.detail_other);
        views.gasTypeText = (TextView) findViewById(R.id.detail_gas_type);
        views.gasServiceText = (TextView) findViewById(R.id.detail_gas_service);
        views.gasSelfText = (TextView) findViewById(R.id.detail_gas_self);
        views.gasBusinessText = (TextView) findViewById(R.id.detail_gas_business);
        views.parkingFeeText = (TextView) findViewById(R.id.detail_parking_fee);
        views.parkingNoteText = (TextView) findViewById(R.id.detail_parking_note);
        views.timeRow = (TableRow) findViewById(R.id.detail_tablerow_time);
        views.restTimeRow = (TableRow) findViewById(R.id.detail_tablerow_rest_time);
        views.creditRow = (TableRow) findViewById(R.id.detail_tablerow_credit);
        views.urlRow = (TableRow) findViewById(R.id.detail_tablerow_url);
        views.introRow = (TableRow) findViewById(R.id.detail_tablerow_intro);
        views.trafficGuideRow = (TableRow) findViewById(R.id.detail_tablerow_traffic_guide);
        views.otherRow = (TableRow) findViewById(R.id.detail_tablerow_other);
        views.gasTypeRow = (TableRow) findViewById(R.id.detail_tablerow_gas_type);
        views.gasServiceRow = (TableRow) findViewById(R.id.detail_tablerow_gas_service);
        views.gasSelfRow = (TableRow) findViewById(R.id.detail_tablerow_gas_self);
        views.gasBusinessRow = (TableRow) findViewById(R.id.detail_tablerow_gas_business);
        views.bookingRow = (TableRow) findViewById(R.id.detail_tablerow_booking);
        views.parkingFeeRow = (TableRow) findViewById(R.id.detail_tablerow_parking_fee);
        views.parkingNoteRow = (TableRow) findViewById(R.id.detail_tablerow_parking_note);
        views.moreDivLine = (ImageView) findViewById(R.id.more_div_line);
        views.divLineMoreEnd = (ImageView) findViewById(R.id.div_line_more_end);
        views.couponGroup = (LinearLayout) findViewById(R.id.poi_info_coupon_group);
        views.couponImage = (ImageView) findViewById(R.id.poi_coupon_image);
        views.couponTag = (ImageView) findViewById(R.id.poi_coupon_tag);
        views.couponNameText = (TextView) findViewById(R.id.poi_coupon_name);
        views.couponLine = findViewById(R.id.poi_coupon_line);
        views.couponTitleText = (TextView) findViewById(R.id.poi_coupon_title);
        views.couponMarketingText = (TextView) findViewById(R.id.poi_coupon_marketing_title);
        views.couponMoneyText = (TextView) findViewById(R.id.poi_coupon_money);
        views.couponTimeText = (TextView) findViewById(R.id.poi_coupon_time);
        views.infoGroup = (RelativeLayout) findViewById(R.id.poi_info_group);
        views.photoScroll = (HorizontalScrollView) findViewById(R.id.more_picture_group);
        views.progressLayout = (LinearLayout) findViewById(R.id.progress_with_text);
        views.openTimeLayout = (LinearLayout) findViewById(R.id.poi_open_time_layout);
        views.openTimeText = (TextView) findViewById(R.id.poi_open_time_info);
        views.openTimeStatus = (ImageView) findViewById(R.id.poi_open_time_status);
    }

    /**
     * Code 200 hides the coupon, detail table, divider, photo strip and open-time sections while
     * no cache exists. Code 201 hides the progress layout and is sent at the start of every
     * showResult. Any other code changes nothing.
     */
    public void setLoadingState(int code) {
        switch (code) {
            case 200:
                views.couponGroup.setVisibility(View.GONE);
                views.detailTable.setVisibility(View.GONE);
                views.moreDivLine.setVisibility(View.GONE);
                views.photoScroll.setVisibility(View.GONE);
                views.openTimeLayout.setVisibility(View.GONE);
                break;

            case 201:
                views.progressLayout.setVisibility(View.GONE);
                break;
        }
    }

    boolean isValidCoupon(PoiCpInfoResult result) {
        // A coupon counts only when present, successful and with an id above zero. An id of 0 or
        // below hides the whole coupon group in fillCoupon.
        return (result != null) && result.isSuccess() && (result.mCpid > 0);
    }

    /**
     * Requires at least one item in the photo list. fillPhotoButton tests getMax instead, so a
     * result with a positive max but an empty list still shows the photo button while counting as
     * no photos here.
     */
    boolean hasPhotos(POIPhotoResult result) {
        return (result != null) && result.isSuccess()
                && (result.getPhotoDataList() != null && result.getPhotoDataList().size() > 0);
    }

    /**
     * Requires a non-empty review list, the same test fillReviewButton uses before wiring the
     * review button.
     */
    boolean hasReviews(ReviewInfoResult result) {
        return (result != null) && result.isSuccess()
                && (result.getReviewsList() != null && result.getReviewsList().size() > 0);
    }

    /**
     * Chooses the analytics category from which of coupon, photos and reviews are valid, covering
     * all eight combinations. GA_EVENT_CATEGORY is also set so addFavorite reports under the same
     * category. Because showResult can run twice (cache, then network), the enter event can be
     * sent twice.
     */
    void updateCategory() {
        // With no stored result, nothing is sent and pageCategory keeps its previous value.
        if (poiResult == null) {
            return;
        }

        // Default label. It is replaced in every branch below, including the final one.
        String labelInfo = getString(R.string.ga_label_poi_page_empty);

        PoiCpInfoResult couponResult = poiResult.getPoiCpInfo();
        boolean isValidCoupon = false;
        if (couponResult != null) {
            isValidCoupon = isValidCoupon(couponResult);
        }

        POIPhotoResult photoResult = poiResult.getPOIPhoto();
        boolean isValidPhoto = false;
        if (photoResult != null) {
            isValidPhoto = hasPhotos(photoResult);
        }

        ReviewInfoResult reviewResult = poiResult.getPOIReviews();
        boolean isValidReview = false;
        if (reviewResult != null) {
            isValidReview = hasReviews(reviewResult);
        }

        // For example, a valid coupon and reviews with no photos fails the first two tests and
        // matches the third, giving the coupon-and-comment pair.
        if (isValidCoupon && isValidPhoto && isValidReview) {
            pageCategory = getString(R.string.ga_category_poi_page_coupon_photo_comment);
            labelInfo = getString(R.string.ga_label_poi_page_coupon_photo_comment);
        } else if (isValidCoupon && isValidPhoto && isValidReview == false) {
            pageCategory = getString(R.string.ga_category_poi_page_coupon_photo);
            labelInfo = getString(R.string.ga_label_poi_page_coupon_photo);
        } else if (isValidCoupon && isValidPhoto== false && isValidReview) {
            pageCategory = getString(R.string.ga_category_poi_page_coupon_comment);
            labelInfo = getString(R.string.ga_label_poi_page_coupon_comment);
        } else if (isValidCoupon == false && isValidPhoto && isValidReview) {
            pageCategory = getString(R.string.ga_category_poi_page_photo_comment);
            labelInfo = getString(R.string.ga_label_poi_page_photo_comment);
        } else if (isValidCoupon && isValidPhoto== false && isValidReview == false) {
            pageCategory = getString(R.string.ga_category_poi_page_coupon);
            labelInfo = getString(R.string.ga_label_poi_page_coupon);
        } else if (isValidCoupon == false && isValidPhoto && isValidReview == false) {
            pageCategory = getString(R.string.ga_category_poi_page_photo);
            labelInfo = getString(R.string.ga_label_poi_page_photo);
        } else if (isValidCoupon == false && isValidPhoto == false && isValidReview) {
            pageCategory = getString(R.string.ga_category_poi_page_comment);
            labelInfo = getString(R.string.ga_label_poi_page_comment);
        } else {
            pageCategory = getString(R.string.ga_category_poi_page_empty);
            labelInfo = getString(R.string.ga_label_poi_page_empty);
        }
        
        // Shared with the base class so later events, such as addFavorite, report under the
        // category chosen here.
        GA_EVENT_CATEGORY = pageCategory;

        // A page view is sent first. The enter event then goes under the fixed page-status
        // category with labelInfo, not under pageCategory.
        BaseGoogleAnalytics.startEasyTrackerThenSendPageView(this, getString(R.string.ga_event_poi_info_page));
        gaClickEvent(getString(R.string.ga30_category_poi_page_status),
                R.string.ga_action_poi_list_page_enter_poi_info,
                labelInfo);
    }

    /**
     * Takes the first non-null source in this order: coupon POI info, local search record, trip
     * POI detail. The trip detail supplies no category, so that field stays "". With no source,
     * all four fields are set to "" and the phone button is hidden.
     */
    void fillBasicInfo() {
        String name = "";
        String addr = "";
        String tel = "";
        String category = "";

        if (notNull(mCouponPoiInfo)) {
            name = mCouponPoiInfo.getName();
            addr = mCouponPoiInfo.getAddress();
            tel = mCouponPoiInfo.getTel();
            category = mCouponPoiInfo.getCateName();
        } else if (notNull(mDbMixResult)) {
            name = mDbMixResult.name;
            addr = mDbMixResult.address;
            tel = mDbMixResult.telephone;
            category = mDbMixResult.kindName;
        } else if (notNull(mPoiDetail)) {
            name = mPoiDetail.mPoiname;
            addr = mPoiDetail.mAddress;
            tel = mPoiDetail.mTel;
        }

        // Any exception from these setters is printed, and the setters after it in the block are
        // skipped.
        try {
            views.nameText.setText(name);
            views.addressButton.setText(addr);
            views.phoneButton.setText(tel);
            views.categoryText.setText(category);
            updatePhoneVisibility(tel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GONE rather than INVISIBLE, so the button takes no space when the number fails
     * isLengthNotZero.
     */
    void updatePhoneVisibility(String phoneNo) {
        if (isLengthNotZero(phoneNo)) {
            views.phoneButton.setVisibility(View.VISIBLE);
        } else {
            views.phoneButton.setVisibility(View.GONE);
        }
    }

    /**
     * fillPoiInfo passes the POI id here. The options menu is rebuilt only when that value passes
     * isLengthNotZero.
     */
    void updateMenu(String phoneNo) {
        if (isLengthNotZero(phoneNo)) {
            invalidateOptionsMenu();
        }
    }

    /**
     * The count is followed by a fixed suffix with no space, so 12 gives "12" plus the suffix.
     */
    String formatReviewCount(POIInfoResult poiInfo) {
        int reviewCount = poiInfo.getReviewsCount();
        return reviewCount + "人評分";
    }

    /**
     * Level 0 hides the traffic bar. Levels 1 and 2 pick the first two text and image pairs. Any
     * other value, including negatives and values above 2, shows the third pair. Nothing happens
     * when the layout lacks the traffic bar.
     */
    void updateTrafficStatus(int level) {        
        if (views.trafficLayout != null) {
            if (level == 0) {
                views.trafficLayout.setVisibility(View.GONE);
            } else {
                views.trafficLayout.setVisibility(View.VISIBLE);

                if (level == 1) {
                    views.trafficText.setText(getString(R.string.traffic_status_smooth));
                    views.trafficImage.setImageResource(R.drawable.trafficjam_00);
                } else if (level == 2) {
                    views.trafficText.setText(getString(R.string.traffic_status_more));
                    views.trafficImage.setImageResource(R.drawable.trafficjam_01);
                } else {
                    views.trafficText.setText(getString(R.string.traffic_status_congestion));
                    views.trafficImage.setImageResource(R.drawable.trafficjam_02);
                }
            }
        }
    }

    void fillPoiInfo(POIInfoResult poiInfo) {
        // A null info leaves the rating, phone row and rating layout exactly as they were.
        if (notNull(poiInfo)) {
            updateMenu(poiInfo.getPoiId());
            float rating = poiInfo.getRating();
            views.ratingBar.setRating(rating);
            views.rateCountText.setText(formatReviewCount(poiInfo));

            // fillCoupon runs later in showResult and may overwrite this text or hide the view,
            // depending on the coupon's own title.
            if (poiInfo.getCpContent() != null && poiInfo.getCpContent().length() > 0) {
                views.couponTitleText.setVisibility(View.VISIBLE);
                views.couponTitleText.setText(poiInfo.getCpContent());
            }

            // The phone row is hidden only when both the open type and the phone number are
            // absent.
            boolean hasInvisiblePhoneInfo = !poiInfo.hasOpenType() && !poiInfo.hasTel();
            if (hasInvisiblePhoneInfo) {
                views.phoneLayout.setVisibility(View.GONE);
            } else {
                views.phoneLayout.setVisibility(View.VISIBLE);
                // The open type is shown only while the network works at fill time. A cached
                // result drawn offline hides it.
                if (poiInfo.hasOpenType() && Utility.isNetworkWorking(this)) {
                    views.openTypeText.setText(poiInfo.getOpenTypeString());
                    views.openTypeText.setVisibility(View.VISIBLE);
                } else {
                    views.openTypeText.setVisibility(View.GONE);
                }

                if (!poiInfo.hasTel()) {
                    // INVISIBLE rather than GONE, so the button keeps its space in the row beside
                    // the open-type text.
                    views.phoneButton.setVisibility(View.INVISIBLE);
                } else {
                    views.phoneButton.setVisibility(View.VISIBLE);
                    views.phoneButton.setText(poiInfo.getTel());
                }
            }

            // The rating layout is revealed only once a non-null info has been filled.
            findViewById(R.id.poi_rating_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The review button gets this listener only when the review list is non-empty. A later result
     * without reviews keeps the listener, so the click checks for them again.
     */
    OnClickListener commentsClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            gaClickEvent(pageCategory, R.string.ga36_action_poi_page_click_all_comments);
            
            // Reads poiResult at click time, so the review page gets the latest average, maximum
            // count and review list stored.
            if (poiResult != null && poiResult.getPOIReviews() != null) {
                ReviewInfoResult reviewInfo = poiResult.getPOIReviews();
                Intent intent = UIInfoPOIReview.newIntent(UIInfoPOIInfo.this, getUbCode(),
                        poiResult.getPOIAvgReviews(), reviewInfo.getReviewMaxCount(), reviewInfo.getReviewsList());
                startActivity(intent);
            }
        }
    };

    void callPhone(String tel) {
        // Dialling is done entirely by Utility.dailPhoneNumber.
        Utility.dailPhoneNumber(this, tel);
    }

    public void applyTripPoi() {
        // Copies the trip POI's position, name and address into the base-class target fields.
        // Nothing happens when no trip POI is set.
        if (mPoiDetail != null) {
            mWGS84Position = mPoiDetail.getWgs84();
            mWgs84TargetName = mPoiDetail.mPoiname;
            mRoadAddress = mPoiDetail.mAddress;
        }
    }

    public void loadTripPoi() {
        // Only runs for a non-empty plan id. Without one, mPoiDetail and the target fields are
        // left untouched.
        if (tripPlanId != null && tripPlanId.length() > 0) {
            PlanMainData plan = PlanStore.PlanDatabase.getPlan(this, tripPlanId);
            ArrayList<ArrayList<TripPoiDetail>> allTripPoi = (plan == null || plan.getDetailInfo() == null) ? null : plan.getDetailInfo().getAllOfDailyPoisData();
            if (allTripPoi != null) {
                // tripDay indexes the outer list of days and tripPoiOrder the inner list for that
                // day. Both must lie inside those lists.
                mPoiDetail = allTripPoi.get(tripDay).get(tripPoiOrder);
            }
            // This runs even when the plan could not be loaded, so any mPoiDetail that is
            // already set still supplies the position, name and address.
            applyTripPoi();
        }
    }

    public void loadPoiData() {
        // poiResult is null on the first load, so the fetch starts. A later call with a stored
        // result only redraws it.
        if (poiResult == null) {
            // Built once and shared by the background call and both callbacks through this final
            // local.
            final UKExtraInfo extraInfo = new UKExtraInfo("", getUbCode(), 1, 10);
            new AsyncTask<UKExtraInfo, Object, POIRichResult>() {
                @Override
                protected POIRichResult doInBackground(UKExtraInfo... params) {
                    UKExtraInfo extraInfo = params[0];
                    // The network check runs on the background thread. When offline, it returns
                    // null without making a request.
                    return Utility.isNetworkWorking(UIInfoPOIInfo.this) ? WebAgent
                            .getPOIRichContnet(UIInfoPOIInfo.this, extraInfo) : null;
                }

                // Runs on the UI thread before the background work. A cache hit is drawn at once,
                // so the cached content is visible while the request runs.
                protected void onPreExecute() {
                    super.onPreExecute();
                    String ubCode = extraInfo.getUbcode();
                    POIRichResult localData = parseCache(UIInfoPOIInfo.this, ubCode);
                    if (localData == null) {
                        // With no cache, the content sections are hidden and the progress layout
                        // stays up until showResult sends 201.
                        setLoadingState(200);
                    } else {
                        poiResult = localData;
                        showResult(localData);
                    }
                };

                @Override
                protected void onPostExecute(POIRichResult result) {
                    super.onPostExecute(result);
                    // Offline gives a null result, which keeps the cached copy. Otherwise poiResult
                    // takes the network result, and the cache and the screen change only when
                    // isNotSameData reports a difference.
                    if (result == null) result = poiResult;
                    // Compared before poiResult is overwritten. When the offline fallback made
                    // both arguments the same object, the stored value is compared with itself.
                    boolean isDataNew = POIRichResult.isNotSameData(poiResult, result);
                    poiResult = result;
                    if (isDataNew) {
                        // The cache is rewritten only when the data changed, so an unchanged
                        // result costs no write and no redraw.
                        saveCache(UIInfoPOIInfo.this, extraInfo.getUbcode(), result);
                        showResult(result);
                    }
                }

                public void saveCache(Context context, String ubCode, POIRichResult result) {
                    // Stores the result's raw text under its ubcode. A null result stores null.
                    String rawData = (result != null) ? result.getRawData() : null;
                    SettingsManager.PoiCache.setPoiCacheData(context, ubCode, rawData);
                }

                public POIRichResult parseCache(Context context, String ubCode) {
                    String rawData = SettingsManager.PoiCache.getPoiCacheData(context, ubCode);
                    // Rebuilds a POIRichResult from the raw cached text. Returns null when nothing
                    // is stored for that ubcode.
                    return (rawData != null) ? new POIRichResult(rawData) : null;
                }
            }.execute(extraInfo);
        } else {
            showResult(poiResult);
        }
    }

    protected void loadCachedResult() {
        // Without a mix result from the base class, mDbResult is left as it was and no search is
        // made.
        if (mDbMixResult == null) {
            return;
        }
        ArrayList<NDB_RESULT> ndbResults = SearchEngine.getNdbResultByUbcode(getUbCode());
        // The first NDB record for the ubcode replaces mDbResult, and its mix result replaces
        // mDbMixResult. A null or empty list keeps both unchanged.
        if (notNullNotEmpty(ndbResults)) {
            mDbResult = ndbResults.get(0);
            mDbMixResult = SearchEngine.getMixByNDBResult(mDbResult);
        }
    }

    public void loadPoiIcon() {
        // Sources are tried in order: a bitmap already held, the local record's brand and kind,
        // the coupon POI's brand and kind. If none exists, the image is cleared.
        if (notNull(mIconBitmap)) {
            views.icon.setImageBitmap(mIconBitmap);
        } else if (notNull(mDbMixResult)) {
            loadBrandIcon(mDbMixResult.dbResult.brd_code, mDbMixResult.mKindInfo.kind_code);
        } else if (notNull(mCouponPoiInfo)) {
            loadBrandIcon(mCouponPoiInfo.getBrandId(), mCouponPoiInfo.getKindId());
        } else {
            if (notNull(mPoiDetail)) {
                // A trip POI with no other source gets a fixed background drawable behind the
                // cleared image.
                views.icon.setBackgroundResource(R.drawable.icon_search_axis);
            }
            views.icon.setImageBitmap(null);
        }
    }

    void loadBrandIcon(int brandId, int kindId) {
        try {
            // Both ids go through getIconByKindCode: the brand id first, the kind id as fallback.
            // When both return null, the view keeps its previous image.
            mIconBitmap = IconSearch.getIconByKindCode(brandId);
            if (mIconBitmap == null) {
                mIconBitmap = IconSearch.getIconByKindCode(kindId);
            }
            if (mIconBitmap != null) {
                views.icon.setImageBitmap(mIconBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }
    }

    void showResult(POIRichResult poiResult) {
        // Hides the progress layout even when the result is null, so the spinner never stays up
        // after a draw.
        setLoadingState(201);

        if (notNull(poiResult)) {
            // The fill order matters. fillPoiInfo may set the coupon title that fillCoupon later
            // overwrites or hides, and updateCategory runs last so events use this result.
            fillPoiInfo(poiResult.getPOIInfo());

            ReviewInfoResult reviewResult = poiResult.getPOIReviews();
            fillReviewButton(reviewResult);

            POIPhotoResult photoResult = poiResult.getPOIPhoto();
            fillPhotoButton(photoResult);

            // Uses the photo max and the review max count rather than list sizes. For example,
            // photo max 0 and review max 3 gives true.
            boolean hasPhotoOrReview = (notNull(photoResult) && photoResult.getMax() > 0)
                    || (notNull(reviewResult) && reviewResult.getReviewMaxCount() > 0);
            // The photo-or-review flag decides which divider fillDetail shows when no detail row
            // is filled.
            fillDetail(poiResult.getPOIDetail(), hasPhotoOrReview);

            fillCoupon(poiResult.getPoiCpInfo());

            updateCategory();
        }
    }

    void fillCoupon(PoiCpInfoResult cpInfo) {
        if (isValidCoupon(cpInfo)) {
            // The default picture is set first, so it shows until WebImageLoader replaces it with
            // the downloaded image.
            views.couponImage.setImageResource(R.drawable.coupon_pic_default);

            if (isLengthNotZero(cpInfo.getPicUrl())) {
                String picUrl = cpInfo.getPicUrl();
                // The download runs asynchronously and is fitted to the screen when displayed.
                WebImageLoader task = new WebImageLoader(UIInfoPOIInfo.this, views.couponImage, picUrl);
                task.setFitToScreenWhileDisplay();
                task.execute();
            }

            if (isLengthNotZero(cpInfo.getTitle())) {
                views.couponTitleText.setText(cpInfo.getTitle());
                views.couponTitleText.setVisibility(View.VISIBLE);
            } else {
                views.couponTitleText.setVisibility(View.GONE);
            }

            if (isLengthNotZero(cpInfo.getMarketingTitle())) {
                views.couponMarketingText.setText(cpInfo.getMarketingTitle());
                views.couponMarketingText.setVisibility(View.VISIBLE);
            } else {
                views.couponMarketingText.setVisibility(View.GONE);
            }

            if (isLengthNotZero(cpInfo.getPriceMsg())) {
                views.couponMoneyText.setText(cpInfo.getPriceMsg());
                views.couponMoneyText.setVisibility(View.VISIBLE);
            } else {
                views.couponMoneyText.setVisibility(View.GONE);
            }

            if (isLengthNotZero(cpInfo.getName())) {
                views.couponNameText.setText(cpInfo.getName());
                views.couponNameText.setVisibility(View.VISIBLE);
                views.couponLine.setVisibility(View.VISIBLE);
            } else {
                views.couponNameText.setVisibility(View.GONE);
                views.couponLine.setVisibility(View.GONE);
            }

            // Types 2 and 1 use the shop tag, and types 4 and 5 the other tag. Type 3 and any
            // other value hide the tag. Only type 1 shows the receive-and-left text; all others
            // show the limit-days text.
            if (cpInfo.mCptype == 2) {
                views.couponTag.setImageResource(R.drawable.coupon_shop);
                views.couponTag.setVisibility(View.VISIBLE);
                views.couponTimeText.setText(cpInfo.getLimitDaysText(this));
            } else if (cpInfo.mCptype == 1) {
                views.couponTag.setImageResource(R.drawable.coupon_shop);
                views.couponTag.setVisibility(View.VISIBLE);
                views.couponTimeText.setText(cpInfo.getReceivenumAndLeftnumText(this));
            } else if (cpInfo.mCptype == 4 || cpInfo.mCptype == 5) {
                views.couponTag.setImageResource(R.drawable.coupon_lk);
                views.couponTag.setVisibility(View.VISIBLE);
                views.couponTimeText.setText(cpInfo.getLimitDaysText(this));
            } else if (cpInfo.mCptype == 3) {
                views.couponTag.setVisibility(View.GONE);
                views.couponTimeText.setText(cpInfo.getLimitDaysText(this));
            } else {
                views.couponTag.setVisibility(View.GONE);
                views.couponTimeText.setText(cpInfo.getLimitDaysText(this));
            }

            // The group is revealed only after every coupon field has been filled or hidden.
            views.couponGroup.setVisibility(View.VISIBLE);
        } else {
            views.couponGroup.setVisibility(View.GONE);
        }
    }

    void fillDetail(POIDetailResult detail, boolean hasPhotoOrReview) {
        boolean hasDetail = false;

        if (detail != null) {
            boolean hasBasicInfo = detail.isNotEmpty(this);
            boolean has3DInfo = detail.isNotEmpty3D(this);

            // The table and divider are shown when either flag is set, but never hidden here.
            // After setLoadingState(200), the table stays hidden when both flags are false and
            // there is no booking info.
            if (hasBasicInfo || has3DInfo) {
                views.detailTable.setVisibility(View.VISIBLE);
                views.moreDivLine.setVisibility(View.VISIBLE);
            }

            // Each row is reset to GONE before filling, so rows from an earlier result do not
            // linger when the network result is drawn over the cached one.
            views.timeRow.setVisibility(View.GONE);
            views.restTimeRow.setVisibility(View.GONE);
            views.creditRow.setVisibility(View.GONE);
            views.urlRow.setVisibility(View.GONE);
            views.introRow.setVisibility(View.GONE);
            views.trafficGuideRow.setVisibility(View.GONE);
            views.otherRow.setVisibility(View.GONE);

            if (hasBasicInfo) {
                if (Utility.checkStringNotEmpty(detail.getTime())) {
                    hasDetail = true;
                    views.timeText.setText(detail.getTime());
                    views.timeRow.setVisibility(View.VISIBLE);
                }

                if (Utility.checkStringNotEmpty(detail.getRestTime())) {
                    hasDetail = true;
                    views.restTimeText.setText(detail.getRestTime());
                    views.restTimeRow.setVisibility(View.VISIBLE);
                }

                if (Utility.checkStringNotEmpty(detail.getCredit_card_info())) {
                    hasDetail = true;
                    views.creditCardText.setText(detail.getCredit_card_info());
                    views.creditRow.setVisibility(View.VISIBLE);
                }

                if (Utility.checkStringNotEmpty(detail.getUrl())) {
                    hasDetail = true;
                    views.urlText.setText(detail.getUrl());
                    views.urlRow.setVisibility(View.VISIBLE);
                    
                    // The URL text gets a web-link mask and a link movement method, so tapping the
                    // address opens it.
                    views.urlText.setAutoLinkMask(Linkify.WEB_URLS);
                    views.urlText.setMovementMethod(LinkMovementMethod.getInstance());
                }

                if (Utility.checkStringNotEmpty(detail.getIntro())) {
                    hasDetail = true;
                    views.introText.setText(detail.getIntro());
                    views.introRow.setVisibility(View.VISIBLE);
                }

                if (Utility.checkStringNotEmpty(detail.getTotalTrafficGuide(this))) {
                    hasDetail = true;
                    views.trafficGuideText.setText(detail.getTotalTrafficGuide(this));
                    views.trafficGuideRow.setVisibility(View.VISIBLE);
                }

                if (Utility.checkStringNotEmpty(detail.getEquimentInfo())) {
                    hasDetail = true;
                    views.otherText.setText(detail.getEquimentInfo());
                    views.otherRow.setVisibility(View.VISIBLE);
                }
            }

            // Reset before the 3D check, so parking, gas and booking rows from an earlier draw are
            // cleared even when this detail has no 3D data.
            views.parkingFeeRow.setVisibility(View.GONE);
            views.parkingNoteRow.setVisibility(View.GONE);
            views.gasTypeRow.setVisibility(View.GONE);
            views.gasServiceRow.setVisibility(View.GONE);
            views.gasSelfRow.setVisibility(View.GONE);
            views.gasBusinessRow.setVisibility(View.GONE);
            views.bookingRow.setVisibility(View.GONE);

            // The parking and gas rows need the 3D detail data.
            if (has3DInfo) {
                if (Utility.checkStringNotEmpty(detail.getParkingFee())) {
                    hasDetail = true;
                    views.parkingFeeText.setText(detail.getParkingFee());
                    views.parkingFeeRow.setVisibility(View.VISIBLE);
                }

                if (Utility.checkStringNotEmpty(detail.getParkingNote())) {
                    hasDetail = true;
                    views.parkingNoteText.setText(detail.getParkingNote());
                    views.parkingNoteRow.setVisibility(View.VISIBLE);
                }

                if (Utility.checkStringNotEmpty(detail.getGasType())) {
                    hasDetail = true;
                    views.gasTypeText.setText(detail.getGasType());
                    views.gasTypeRow.setVisibility(View.VISIBLE);
                }

                if (Utility.checkStringNotEmpty(detail.getGasService())) {
                    hasDetail = true;
                    views.gasServiceText.setText(detail.getGasService());
                    views.gasServiceRow.setVisibility(View.VISIBLE);
                }

                if (Utility.checkStringNotEmpty(detail.getGasSlef())) {
                    hasDetail = true;
                    views.gasSelfText.setText(detail.getGasSlef());
                    views.gasSelfRow.setVisibility(View.VISIBLE);
                }

                if (Utility.checkStringNotEmpty(detail.getGasBusiness())) {
                    hasDetail = true;
                    views.gasBusinessText.setText(detail.getGasBusiness());
                    views.gasBusinessRow.setVisibility(View.VISIBLE);
                }
            }
        }

        // The booking row depends only on the booking info, not on has3DInfo. It also forces the
        // table and divider visible.
        if (detail != null && detail.getPoiBookingInfo() != null) {
            views.bookingRow.setVisibility(View.VISIBLE);
            views.bookingRow.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the booking info from the detail captured when this listener was set,
                    // not from poiResult.
                    openBookingSite(detail.getPoiBookingInfo());
                }
            });
            views.detailTable.setVisibility(View.VISIBLE);
            views.moreDivLine.setVisibility(View.VISIBLE);
        }

        // The end divider is shown only when photos or reviews exist and no detail row was filled.
        // Otherwise the upper divider is shown.
        if (hasPhotoOrReview && hasDetail == false) {
            views.divLineMoreEnd.setVisibility(View.VISIBLE);
        } else {
            views.moreDivLine.setVisibility(View.VISIBLE);
        }
        
        // The traffic bar changes only when a detail exists. Otherwise it keeps its layout or
        // earlier state.
        if (detail != null) {
            updateTrafficStatus(detail.getCongestionLevel());
        }
    }
    
    private void openBookingSite(PoiBookingInfo poiBookingInfo) {
        // The analytics label is the name currently on screen, which may come from the local
        // source or the favourite name.
        String name = String.valueOf(views.nameText.getText());
        gaClickEvent(pageCategory, R.string.ga_action_poi_click_booking_com, name);
        
        // Opens the booking URL in the in-app browser with a fixed title.
        Intent i = UIBrowser.createIntent(this, "Booking.com", poiBookingInfo.getUrl());
        startActivity(i);
    }

    void fillReviewButton(ReviewInfoResult reviewResult) {
        Button reviewButton = (Button) findViewById(R.id.btn_review);
        // The button is shown and wired only when the review list is non-empty. Otherwise it keeps
        // its layout or earlier state.
        final boolean isValidReviewBtn = notNull(reviewResult) && notNullNotEmpty(reviewResult.getReviewsList());
        if (isValidReviewBtn) {
            reviewButton.setVisibility(View.VISIBLE);
            // The count shown is the review max count, which can be larger than the list, since
            // fillReviews renders at most 10 items.
            reviewButton.setText(buildStyledTitle("評論 " + reviewResult.getReviewMaxCount() + "則"));
            reviewButton.setOnClickListener(commentsClickListener);
            fillReviews(reviewResult);
        }
    }

    void fillPhotoButton(POIPhotoResult photoResult) {
        Button photoButton = (Button) findViewById(R.id.btn_pic);
        ImageView picDivLine = (ImageView) findViewById(R.id.picture_div_line);
        // Any nonzero max enables the button and photo strip, even when the list itself is empty.
        final boolean isValidPhotoBtn = notNull(photoResult) && photoResult.getMax() != 0;
        if (isValidPhotoBtn) {
            photoButton.setVisibility(View.VISIBLE);
            views.photoScroll.setVisibility(View.VISIBLE);
            picDivLine.setVisibility(View.VISIBLE);
            photoButton.setText(buildStyledTitle("照片 " + photoResult.getMax() + "張"));
            fillPhotoThumbnails(photoResult);
            photoButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        gaClickEvent(pageCategory, R.string.ga35_action_poi_page_click_all_pic);
                        
                        // Reads poiResult at click time, not the photoResult parameter. A missing
                        // result or photo set throws NullPointerException, which is caught and
                        // printed, so the tap does nothing.
                        POIPhotoResult photoResult = poiResult.getPOIPhoto();
                        ArrayList<PhotoData> photoList = photoResult.getPhotoDataList();
                        if (photoList != null) {
                            int total = photoResult.getMax();
                            String ubCode = getUbCode();
                            Intent intent = UiInfoPoiPhotoList.createIntent(UIInfoPOIInfo.this, photoList, ubCode, total);
                            startActivity(intent);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Fills at most as many thumbnails as the scroll view's inner LinearLayout has ImageViews.
     * Further photos are ignored. Image views past the photo count keep whatever state they had.
     * A result without a photo list fills none.
     */
    public void fillPhotoThumbnails(POIPhotoResult photo) {
        ArrayList<PhotoData> photos = photo.getPhotoDataList();
        if (photos == null) return;
        // The capacity is fixed by the ImageViews declared inside the scroll view's first child.
        // For example, 5 views and 8 photos fill 5.
        int imgViewsCnt = ((LinearLayout) views.photoScroll.getChildAt(0)).getChildCount();
        int i = 0;
        for (PhotoData photoData : photos) {
            // Captured for each thumbnail, so each opens the viewer at its own position in the
            // full list.
            final int photoIndex = i;
            String url = photoData.getImgUrlSmall();
            // i advances only when a view was filled. Once it reaches the capacity, the remaining
            // iterations do nothing.
            if (i < imgViewsCnt) {
                ImageView imageView = (ImageView) (((LinearLayout) views.photoScroll.getChildAt(0)).getChildAt(i));
                imageView.setImageResource(R.drawable.photo_default);
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openPhotoViewer(photoIndex);
                        gaClickEvent(pageCategory, R.string.ga34_action_poi_page_click_one_pic);
                    }
                });
                // Each thumbnail loads its small image asynchronously over the default placeholder
                // set above.
                new WebImageLoader(this, imageView, url).execute();
                i++;
            }
        }
    }

    public void fillReviews(ReviewInfoResult reviewResult) {
        // A null or empty list leaves the review group exactly as it was.
        ArrayList<ReviewsDatas> reviews = reviewResult.getReviewsList();
        if (reviews != null) {
            LinearLayout reviewGroup = (LinearLayout) findViewById(R.id.review_group);
            if (reviews.size() > 0) {
                // The group is cleared before adding, so redrawing with the network result
                // replaces the cached reviews instead of appending to them.
                reviewGroup.removeAllViews();
                // At most the first 10 reviews are rendered. The full list goes to the review page
                // on tap.
                for (int i = 0; i < 10 && i < reviews.size(); i++) {
                    View reviewItem = ReviewListAdapter.setReviewLayout(this, i, reviews.get(i), null);
                    reviewGroup.addView(reviewItem);
                }
            }
        }
    }

    public void openPhotoViewer(int photoIndex) {
        // Passes the full photo list, the total max and the tapped index. Nothing opens while no
        // result or photo list is stored.
        if (poiResult != null) {
            POIPhotoResult photoResult = poiResult.getPOIPhoto();
            if (photoResult != null) {
                ArrayList<PhotoData> array = photoResult.getPhotoDataList();
                if (notNull(array)) {
                    int total = photoResult.getMax();
                    String ubCode = getUbCode();
                    Intent intent = UIPOIPhotoViewer.getIntent(UIInfoPOIInfo.this,
                            array, ubCode, total, photoIndex);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public String getShareContent() {
        // Lines are added in order: title, rating, phone, page URL, then the extra detail URL.
        StringBuffer text = new StringBuffer();
        text.append(getTitleName() + "\n"); // POI Name

        // The rating line is added only when at least one review exists. Math.round rounds half
        // up, so 4.5 gives 5 and 3.4 gives 3.
        if (poiResult != null
                && poiResult.getPOIInfo() != null
                && poiResult.getPOIInfo().getReviewsCount() > 0) {
            long rating = Math.round(poiResult.getPOIInfo().getRating());
            String ratings = "" + rating;
            text.append(String.format(getString(R.string.share_rating), ratings) + "\n");
        }

        String phone = getTelphoneNumber();
        boolean hasPhone = (phone != null && phone.length() > 0);
        if (hasPhone) {
            text.append(phone + "\n");
        }

        // Added even when getPoiUrl returns "", which leaves an empty line.
        text.append(getPoiUrl() + "\n");

        // With no stored result or no detail, the NullPointerException is caught and printed, and
        // only this line is left out.
        try {
            String localking = poiResult.getPOIDetail().getLocalKingUrl();
            if (notNull(localking)) {
                text.append(localking + "\n");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    @Override
    public String getShareTitle() {
        return getTitleName();
    }

    /** The web page of the POI, or "" before its detail is loaded. */
    String getPoiUrl() {
        if (poiResult != null && poiResult.getPOIDetail() != null && poiResult.getPOIDetail().getUrl() != null) {
            return poiResult.getPOIDetail().getUrl();
        }
        return "";
    }

    protected void setFavTitle() {
        // Only acts when the caller is the favourites screen. In that case it sets the favourites
        // title and shows the saved favourite name if one exists.
        if (mCallingActivity == null) {
            return;
        }

        if (mCallingActivity.equals(UIInfoFav.class)) {
            setTitle(R.string.ui_name_info_myfav);
            String name = mFavoriteHelper.getAddedFavName();

            if (notNull(name) && name.length() != 0) {
                views.nameText.setText(name);
                // Both favourite buttons are rechecked after the name changes, matching the checks
                // in onResume.
                checkAddFavoriteButtonState(mBtnDrawableAddFav);
                checkAddFavoriteButtonState(mBtnAddFav);
            }
        }
    }

    
    @Override
    public void getBundle(Bundle savedInstanceState) {
        super.getBundle(savedInstanceState);
        // State is restored only from a non-null bundle. The trip indexes default to -1 when their
        // keys are missing.
        if (savedInstanceState != null) {
            mFavoriteHelper.setAddedFavName(savedInstanceState.getString("FavItemName", ""));
            mCouponPoiInfo = savedInstanceState.getParcelable("poiinfo_coupon_poi_info");
            tripPlanId = savedInstanceState.getString("trip_plan_id");
            tripDay = savedInstanceState.getInt("trip_day", -1);
            tripPoiOrder = savedInstanceState.getInt("trip_poi_order_in_day", -1);
        }

        // A coupon POI, whether restored here or already set, supplies the WGS84 target and its
        // name.
        if (mCouponPoiInfo != null) {
            mWGS84Position = mCouponPoiInfo.toWGS84Position();
            mWgs84TargetName = mCouponPoiInfo.getName();
        }
    }
}
