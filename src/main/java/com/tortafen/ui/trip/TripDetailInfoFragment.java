/*
 * Shows the points of interest (POIs) for one day of a trip plan as a grid of cards, and routes
 * taps on those cards to other screens. onCreate reads the plan id and day from the fragment
 * arguments and resolves the plan's daily POI lists through TripManager. onViewCreated then binds
 * a TripListAdapter over the chosen day's list. A card tap opens a POI info screen, a picture tap
 * opens the photo viewer with cached photos, and a "go to" tap hands a TargetPoint to the
 * NaviToCallback. Background loaders fetch fresh POI data, write changed results into
 * SettingsManager.PoiCache and refresh the adapter; onDestroy cancels them.
 */
package com.tortafen.ui.trip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.api.web.BaseValueAddedWebAsyncTask;
import com.tortafen.model.FavItemN3;
import com.tortafen.model.POIDetailResult;
import com.tortafen.model.POIPhotoResult;
import com.tortafen.model.POIRichResult;
import com.tortafen.model.PlanMainData;
import com.tortafen.model.TargetPoint;
import com.tortafen.model.TripPoiDetail;
import com.tortafen.model.json.UKExtraInfo;
import com.tortafen.model.json.UKInfo;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.info.BaseNaviActivity;
import com.tortafen.ui.info.UIInfoFavSimpleInfo;
import com.tortafen.ui.info.UIInfoPOIInfo;
import com.tortafen.ui.info.UIPOIPhotoViewer;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.TripManager;
import com.tortafen.utility.Utility;
import com.tortafen.utility.WebImageLoader;
import com.tortafen.web.WebAgent;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * The host activity must be a BaseActivity, because the click handlers cast getActivity() to it.
 * Only the one-argument constructor sets a navigation callback. An instance the framework
 * recreates through the no-argument constructor has a null mNaviToCallback, so its "go to" taps do
 * nothing.
 */
public class TripDetailInfoFragment extends Fragment {

    // Debug
    public static final String TAG = "TripDetailInfoFragment";

    // UI
    public static final int TITLE_RES_ID = R.string.ui_trip_main_suggest_title;
    public static final int VIEW_PAGER_INDEX = 0;

    // Callback for starting navigation to a trip POI.
    public interface NaviToCallback {
        /**
         * The TargetPoint carries degrees, converted in onGoToClick from the micro-degree integers
         * stored on the card.
         */
        void onClickPoiOfTripSelected(TargetPoint tp);
    }

    /**
     * Null when the no-argument constructor was used; onGoToClick checks for that before doing
     * anything.
     */
    NaviToCallback mNaviToCallback;

    // Field
    ArrayList<ArrayList<TripPoiDetail>> allOfDailyPlan;
    /**
     * Stays null until setAdpater runs, and stays null for good when no plan data was found.
     */
    TripListAdapter mTripListAdapter;
    /**
     * Starts as the "trip_plan_id" argument and may be replaced in getPlanInfo by the resolved
     * plan id. Whichever value ends up here is passed on in the intents that open POI info.
     */
    String mPlanId = "";
    /**
     * Index into allOfDailyPlan for the day shown; Bundle.getInt gives 0 when "trip_day" is
     * absent, so the initial -1 is always overwritten in onCreate.
     */
    int mDay = -1;
    /**
     * Category string passed with every gaClickEvent call in this fragment.
     */
    String GA_EVENT_CATEGORY_NAME = "行程詳細內容頁行為";

    GridView mGridView;
    PoiIntroductionLoader mPoiIntroLoader;
    /**
     * One loader per POI of the current day. Once it is non-null it also marks the batch as
     * started, so startExtraPoiIntroduction will not start a second batch.
     */
    ArrayList<SinglePoiDetailLoader> mSinglePoiIntroLoader;

    public TripDetailInfoFragment() {
    }

    public TripDetailInfoFragment(NaviToCallback callback) {
        mNaviToCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getBundle must run first, because getPlanInfo looks the plan up by mPlanId.
        getBundle();
        getPlanInfo();
    }

    void getBundle() {
        // Needs arguments to be set on the fragment; getString returns null when the key is
        // missing.
        mPlanId = getArguments().getString("trip_plan_id");
        mDay = getArguments().getInt("trip_day");
    }

    private void getPlanInfo() {
        // First lookup uses the id exactly as received; a null result means TripManager has no
        // daily lists for it.
        allOfDailyPlan = TripManager.getAllOfDailyPois(getActivity(), mPlanId);

        // Try to get delivered DB DataSet
        if (allOfDailyPlan == null) {
            // Fallback: treats the received id as a replacement id and looks up the plan record in
            // the trip database.
            PlanMainData planMainData = TripManager.TripDataBase.getPlanDetailByReplaceId(
                    getActivity(), mPlanId);
            if (planMainData == null) {
                // Exit directly when PlanId is not found in DB.
                getActivity().finish();
                return;
            } else {
                // Replace DB undelivered PlanId with CX DataSet PlanId.
                allOfDailyPlan = TripManager.getAllOfDailyPois(getActivity(),
                        planMainData.mPlanId);
                if (allOfDailyPlan == null) {
                    getActivity().finish();
                    return;
                } else {
                    // The id is swapped only after the resolved plan actually yields daily lists,
                    // so later intents carry an id that TripManager can find.
                    mPlanId = planMainData.mPlanId;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The root is inflated without a parent; the fragment manager attaches the returned view
        // itself.
        LinearLayout mLinearLayout = (LinearLayout) inflater.inflate(
                R.layout.trip_detail_info, null);

        return mLinearLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must come first, because setAdpater installs the adapter on mGridView.
        findViews();
        setAdpater();
    }

    void findViews() {
        // getView() is non-null here only because this runs from onViewCreated, after onCreateView
        // has returned the layout.
        mGridView = (GridView) getView().findViewById(R.id.gridView);
    }

    static public final float IMAGE_SCREEN_RATE_PORTRAIT = 2f;
    static public final float IMAGE_SCREEN_RATE_LANDSPACE = 4f;

    /**
     * Portrait keeps the full screen width; landscape divides it by 4, e.g. 1920 px becomes 480
     * px. Height then follows the IMAGE_HEIGHT_RATE to IMAGE_WIDTH_RATE ratio of that width,
     * computed in float and truncated to int.
     */
    Point getImageSize() {
        Point screenSize = Utility.getScreenSize(getActivity());
        int width = screenSize.x;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = (int) ((float) width / IMAGE_SCREEN_RATE_LANDSPACE);
        }

        int height = (int) ((float) width * TripManager.IMAGE_HEIGHT_RATE / TripManager.IMAGE_WIDTH_RATE);

        // The Point returned by getScreenSize is reused and overwritten, so it no longer holds the
        // screen size.
        screenSize.x = width;
        screenSize.y = height;
        return screenSize;
    }

    /**
     * Does nothing when there is no plan, no working network, or a batch already exists. Otherwise
     * it starts one SinglePoiDetailLoader per POI of the day and passes each the day's POI count,
     * so the last loader to finish can trigger a single adapter refresh.
     */
    void startExtraPoiIntroduction() {
        if (allOfDailyPlan != null && allOfDailyPlan.get(mDay) != null
                && Utility.isNetworkWorking(getActivity().getApplicationContext())
                && mSinglePoiIntroLoader == null) {

            mStartTime = System.currentTimeMillis();
            DebugHelper.debugLog(TAG, "first task start time :" + mStartTime);

            mSinglePoiIntroLoader = new ArrayList<>();
            // The shared finish counter must be reset before any loader can complete, otherwise
            // the "last one" check would never match.
            mFinishPoiCount = 0;

            for (int i = 0; i < allOfDailyPlan.get(mDay).size(); i++) {
                SinglePoiDetailLoader poiIntroLoader =
                        new SinglePoiDetailLoader(getActivity(),
                                allOfDailyPlan.get(mDay).get(i),
                                allOfDailyPlan.get(mDay).size());

                mSinglePoiIntroLoader.add(poiIntroLoader);
                // Each loader gets its own new cached thread pool, so the fetches run side by side
                // instead of waiting for one another.
                mSinglePoiIntroLoader.get(i).executeOnExecutor(
                        Executors.newCachedThreadPool());

            }
        }
    }

    /**
     * Start of the whole batch, used only for the debug timing log printed by the last loader.
     */
    long mStartTime;
    /**
     * Incremented in each loader's onPostExecute and compared with the day's POI count to detect
     * the final loader.
     */
    int mFinishPoiCount;

    void setAdpater() {
        // The activity is already finishing when no plan data was found.
        if (allOfDailyPlan == null) {
            return;
        }
        // Binds the list for mDay together with an image size computed once for the current
        // orientation.
        mTripListAdapter = new TripListAdapter(getActivity(),
                allOfDailyPlan.get(mDay), getImageSize());
        mGridView.setAdapter(mTripListAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ((BaseActivity)getActivity()).gaClickEvent(GA_EVENT_CATEGORY_NAME, R.string.ga68_action_trip_click_poi);

                // Formats the 1-based position of the tapped card into the action string; the
                // third card gives 3.
                String strDay = String.format(getString(R.string.ga614_action_trip_click_day), position + 1);
                ((BaseActivity)getActivity()).gaClickEvent(GA_EVENT_CATEGORY_NAME, strDay);

                // The ubcode tag is set on each row's root view in getView; null or empty means
                // the POI has no code.
                Object ubCodeTag = view.getTag(R.id.tag_poi_ubcode);
                String ubCode = ubCodeTag == null ? null : ubCodeTag.toString();
                TripPoiDetail poiDetail = allOfDailyPlan.get(mDay).get(position);

                // A POI with a code opens full POI info. A POI without one opens the simple info
                // screen, built from the trip entry wrapped in a FavItemN3.
                if (ubCode != null && ubCode.length() > 0) {
                    openPoiInfoByCheckUbCode(poiDetail, ubCode, mDay, position);
                } else {
                    FavItemN3 favItem = new FavItemN3(poiDetail);

                    Intent intent = new Intent(getActivity(), UIInfoFavSimpleInfo.class);
                    intent.putExtra("FavItmeN3", favItem);
                    // If UIInfoFavSimpleInfo is already in the task, the activities above it are
                    // cleared and it is brought to the front instead of being stacked again.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * When Utility reports a stored result for the ubcode, UIInfoPOIInfo is opened by code alone.
     * Otherwise it receives the plan id, day and order within the day, so it can locate the trip
     * entry itself.
     */
    private void openPoiInfoByCheckUbCode(TripPoiDetail poiDetail, String ubCode, int day, int position) {

        if(Utility.hasNdbResultExistByFindUbcode(ubCode)) {
            Intent intent = BaseNaviActivity.IntentAgent.getIntentByUbcode(this.getActivity(), UIInfoPOIInfo.class, ubCode);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this.getActivity(), UIInfoPOIInfo.class);
            intent.putExtra("DataDisplayType", BaseNaviActivity.DATA_DISPLAY_TYPE_BY_TRIP_POI_NOT_EXITS);
            intent.putExtra("trip_plan_id", mPlanId);
            intent.putExtra("trip_day", day);
            intent.putExtra("trip_poi_order_in_day", position);
            // Passes the calling activity's Class, which is Serializable, as an extra.
            intent.putExtra("CallingName", this.getActivity().getClass());
            startActivity(intent);
        }
    }

    /**
     * Holds a row's child views; getView creates one per row and stores it as the row root's plain
     * tag.
     */
    static class ViewHolder {
        TextView titile;
        TextView address;
        TextView poiIntroduction;
        TextView memo;
        LinearLayout linearGoto;
        ImageView coupon;
        ImageView poiPicture;
        RatingBar poiRatingbar;
        TextView poiComment;
        TextView poiNumber; // POI No.1 / No.2 /...

        ImageView memoImage;
    }

    // Param
    static public final boolean PHOTO_VIEWER_ISFROMTRIPPAGE = true;
    static public final int PHOTO_VIEWER_INDEX = 0;
    static public final int PHOTO_VIEWER_MAX_COUNT = 30;

    /**
     * Builds a default viewer intent from the ubcode, start index and max count. When the cached
     * rich result holds a photo list, that intent is replaced by one carrying the cached photos
     * and the cached max count. With nothing cached, the default intent is used.
     */
    public void showPhotoViewer(String mUbcode) {

        final boolean PHOTO_VIEWER_ISFROMTRIPPAGE = true;
        final int PHOTO_VIEWER_INDEX = 0;
        final int PHOTO_VIEWER_MAX_COUNT = 30;

        // Null when nothing has been cached for this ubcode yet.
        POIRichResult result = getCacheData(getActivity(), mUbcode);
        Intent intent = UIPOIPhotoViewer.getIntent(getActivity(), mUbcode,
                PHOTO_VIEWER_INDEX, PHOTO_VIEWER_MAX_COUNT,
                PHOTO_VIEWER_ISFROMTRIPPAGE);

        if (result != null && result.getPOIPhoto() != null) {
            POIPhotoResult poiPhotoResult = result.getPOIPhoto();

            boolean isResultDataGet = (poiPhotoResult != null && poiPhotoResult
                    .getPhotoDataList() != null);
            if (isResultDataGet) {
                ArrayList<POIPhotoResult.PhotoData> mPhotoDatas = poiPhotoResult
                        .getPhotoDataList();
                int maxCount = poiPhotoResult.getMax();
                intent = UIPOIPhotoViewer.getIntent(getActivity(),
                        mPhotoDatas, mUbcode, maxCount,
                        PHOTO_VIEWER_INDEX);
            }
        }
        // Started through the host activity, so the result is delivered to the activity rather
        // than to this fragment.
        getActivity().startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the per-POI loaders so they do not outlive the fragment.
        stopPoiLoader();
    }

    void stopPoiLoader() {
        // Null when startExtraPoiIntroduction never started a batch.
        if (mSinglePoiIntroLoader != null && mSinglePoiIntroLoader.size() > 0) {
            for (int i = 0; i < mSinglePoiIntroLoader.size(); i++) {
                // The true argument also asks for a running fetch thread to be interrupted.
                mSinglePoiIntroLoader.get(i).cancel(true);
            }
        }
    }

    /**
     * Grid adapter over one day's POI list. It keeps the list it is given, and row identity comes
     * from the position.
     */
    class TripListAdapter extends BaseAdapter {

        ArrayList<TripPoiDetail> mChildData;
        Activity mActivity;
        LayoutInflater mLayoutInflater;
        Point mImageSize;

        public TripListAdapter(Context context,
                               ArrayList<TripPoiDetail> childData, Point imageSize) {
            // The context must be an Activity; it is used to read string resources in getView.
            mActivity = (Activity) context;
            mChildData = childData;
            mImageSize = imageSize;
        }

        @Override
        public int getCount() {
            return mChildData.size();
        }

        @Override
        public Object getItem(int position) {
            return mChildData.get(position);
        }

        /**
         * Any positive mCpType counts as having a coupon.
         */
        public boolean hasCoupon(int position) {
            return mChildData.get(position).mCpType > 0;
        }

        /**
         * Types 1 and 2 both map to the same sticker. Any other value maps to 0, which getView
         * treats as "no icon to set".
         */
        public int getCouponIcon(int position) {
            return mChildData.get(position).mCpType == 1 ? R.drawable.sticker_coupon :
                    (mChildData.get(position).mCpType == 2 ? R.drawable.sticker_coupon : 0);
        }

        @Override
        public long getItemId(int position) {
            // Always 0; the click listener identifies rows by position instead.
            return 0;
        }

        @SuppressLint("InflateParams")
        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final TripPoiDetail mTripPoiDetail = mChildData.get(position);
            RelativeLayout relativeLayout;

            ViewHolder viewHolder = new ViewHolder();

            // The inflater is fetched once and kept for later rows.
            if (mLayoutInflater == null) {
                mLayoutInflater = UtilityApi.getInflater(getActivity());
            }

            relativeLayout = (RelativeLayout) mLayoutInflater.inflate(
                    R.layout.trip_detail_info_item, null);

            viewHolder.titile = (TextView) relativeLayout
                    .findViewById(R.id.poi_title);
            viewHolder.address = (TextView) relativeLayout
                    .findViewById(R.id.poi_address);
            viewHolder.poiIntroduction = (TextView) relativeLayout
                    .findViewById(R.id.poi_intro);
            viewHolder.memo = (TextView) relativeLayout
                    .findViewById(R.id.memo_describe);
            viewHolder.linearGoto = (LinearLayout) relativeLayout
                    .findViewById(R.id.right_content_goto);
            viewHolder.coupon = (ImageView) relativeLayout
                    .findViewById(R.id.coupon);
            viewHolder.poiPicture = (ImageView) relativeLayout
                    .findViewById(R.id.poi_picture);
            viewHolder.poiRatingbar = (RatingBar) relativeLayout
                    .findViewById(R.id.poi_ratingbar);
            viewHolder.poiComment = (TextView) relativeLayout
                    .findViewById(R.id.comment);
            viewHolder.poiNumber = (TextView) relativeLayout
                    .findViewById(R.id.tv_poi_number);

            viewHolder.memoImage = (ImageView) relativeLayout.findViewById(R.id.memo_image);

            relativeLayout.setTag(viewHolder);

            // Read back by the grid's item click listener to choose which info screen to open.
            relativeLayout.setTag(R.id.tag_poi_ubcode, mTripPoiDetail.mUbCode);

            // Rows without a code hide rating, coupon and comment count. INVISIBLE keeps their
            // space in the layout. The coupon's visibility is set again below from hasCoupon.
            if (mTripPoiDetail.mUbCode == null || mTripPoiDetail.mUbCode.isEmpty()) {
                viewHolder.poiRatingbar.setVisibility(View.INVISIBLE);
                viewHolder.coupon.setVisibility(View.INVISIBLE);
                viewHolder.poiComment.setVisibility(View.INVISIBLE);
            }

            // Need to scale your Image first to simulate image's drawable sapce.

            if (mTripPoiDetail.mIntro != null
                    && !mTripPoiDetail.mIntro.isEmpty()) {

                // The introduction is shown only when it has text; otherwise the layout's own
                // visibility applies.
                viewHolder.poiIntroduction.setText(mTripPoiDetail.mIntro);
                viewHolder.poiIntroduction.setVisibility(View.VISIBLE);
            }

            String mPoiImageUrl = mTripPoiDetail.mPoiImageUrl;

            // Modify Image Height for avoiding ScaleType = FIT_CENTER will
            // affect image size scale, unless you can set layout manually
            // comoent translation, which is overworked!!
            viewHolder.poiPicture.getLayoutParams().height = mImageSize.y;
            viewHolder.poiPicture.getLayoutParams().width = mImageSize.x;

            // Fire off a WebImageLoader to download Image from internet.
            WebImageLoader webImageLoaderTask = new WebImageLoader(getActivity(),
                    viewHolder.poiPicture, mPoiImageUrl);
            webImageLoaderTask.execute();

            viewHolder = (ViewHolder) relativeLayout.getTag();

            viewHolder.titile.setText(mTripPoiDetail.mPoiname);
            viewHolder.address.setText(mTripPoiDetail.getAddressOrRegion());

            // mMemoDescribe must not be null, because isEmpty() is called on it directly.
            if (!mTripPoiDetail.mMemoDescribe.isEmpty()) {
                viewHolder.memo.setVisibility(View.VISIBLE);
                viewHolder.memo.setText(mTripPoiDetail.mMemoDescribe);
                viewHolder.memoImage.setVisibility(View.VISIBLE);
            }

            // Press PoiPicture will enter PoiPhotoViewer Widget.
            viewHolder.poiPicture.setOnClickListener(onPoiPictureClick);
            // Read by onPoiPictureClick to pick which POI's photos to show.
            viewHolder.poiPicture.setTag(R.id.tag_poi_ubcode, mTripPoiDetail.mUbCode);

            viewHolder.coupon.setVisibility(hasCoupon(position) ? View.VISIBLE
                    : View.GONE);

            // Accord by itemid, demo by cp
            if (hasCoupon(position) && getCouponIcon(position) > 0) {
                viewHolder.coupon
                        .setBackgroundResource(getCouponIcon(position));
            }

            // We put the event listener on LinearLayout!!
            viewHolder.linearGoto.setOnClickListener(onGoToClick);
            viewHolder.linearGoto.setTag(R.id.tag_poi_lat, mTripPoiDetail.mLat);
            viewHolder.linearGoto.setTag(R.id.tag_poi_lon, mTripPoiDetail.mLon);
            // A null POI name is stored as the literal "undifine".
            viewHolder.linearGoto
                    .setTag(
                            R.id.tag_poi_name,
                            mTripPoiDetail.mPoiname == null ? "undifine"
                                    : mTripPoiDetail.mPoiname);

            // Init Rating
            viewHolder.poiRatingbar.setRating(mChildData.get(position).mRank);

            // Init Comment
            String mRevies = String.format(
                    mActivity.getString(R.string.ui_coupon_comment_count),
                    mTripPoiDetail.mRevies);

            viewHolder.poiComment.setText(mRevies);
            // Shows the 1-based order within the day: position 0 shows "1".
            viewHolder.poiNumber.setText(String.valueOf(position + 1));

            return relativeLayout;
        }
    }

    /**
     * Loads the detail of a single POI and updates its cache when it changed.
     */
    class SinglePoiDetailLoader extends BaseValueAddedWebAsyncTask<String, Void, POIDetailResult> {

        static final int POI_INFO_PHOTO_PAGE_ROW_COUNT = 10;
        /**
         * Cached detail read on the main thread in onPreExecute, then compared with the fetched
         * detail in onPostExecute.
         */
        POIDetailResult mCacheResult;
        long startTime = 0;

        TripPoiDetail mChildData;
        /**
         * Size of the batch this loader belongs to; the loader that brings mFinishPoiCount to this
         * value refreshes the grid.
         */
        int mPoiCount;

        public SinglePoiDetailLoader(Activity act, TripPoiDetail childData,
                                     int poiCount) {
            super(act);
            mChildData = childData;
            mPoiCount = poiCount;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String ubCode = mChildData.mUbCode;
            startTime = System.currentTimeMillis();

            // The cache is read before the fetch, so the comparison is made against the data that
            // existed before this run.
            POIDetailResult result = getDetailCacheData(getActivity(), ubCode);
            mCacheResult = result;
        }

        @Override
        protected POIDetailResult doInBackground(String... params) {
            POIDetailResult result = null;
            String ubCode = mChildData.mUbCode;

            // A POI without a code makes no network call and returns null. onPostExecute then
            // skips the cache but still counts the loader as finished.
            if (ubCode != null && ubCode.length() > 0) {
                UKInfo poiUKInfo = new UKInfo("", ubCode);
                result = WebAgent.getPOIDetail(getActivity(), poiUKInfo);
            }

            return result;
        }

        @Override
        protected void onPostExecute(POIDetailResult poiDetailResult) {
            super.onPostExecute(poiDetailResult);

            // The cache is rewritten only when the fetched detail differs from the cached one. A
            // null result (the fetch failed) keeps the cached one.
            boolean needUpdate = poiDetailResult != null && POIDetailResult.isNotSameData(poiDetailResult, mCacheResult);
            if (needUpdate) {
                setDetailCacheData(getActivity(), mChildData.mUbCode,
                        poiDetailResult);
            }
            // Every finished loader is counted, whether it failed, was unchanged or was updated.
            // With 4 POIs, the fourth completion makes the count 4 and triggers exactly one
            // refresh.
            mFinishPoiCount++;

            // The null check covers loaders that finish before the adapter has been set.
            if (mPoiCount == mFinishPoiCount && mTripListAdapter != null) {
                mTripListAdapter.notifyDataSetChanged();
                DebugHelper.debugLog(TAG, "last task end time :" +
                        (System.currentTimeMillis() - mStartTime));
            }
        }

        /**
         * Stores the fetched detail's raw string under its ubcode; the write is skipped when the
         * activity is already gone and the context is null.
         */
        public void setDetailCacheData(Context context, String ubcode,
                                       POIDetailResult poiDetailResult) {
            String rawData = poiDetailResult.getRawData();
            if (context != null) {
                SettingsManager.PoiCache.setPoiDetailCacheData(context, ubcode, rawData);
            }
        }
    }

    /*
     * Use asynchorous loader, we put it into background task.
     */
    class PoiIntroductionLoader extends
            BaseValueAddedWebAsyncTask<String, Void, ArrayList<POIRichResult>> {
        /**
         * Sent together with 1 in each UKExtraInfo request built in doInBackground.
         */
        static final int POI_INFO_PHOTO_PAGE_ROW_COUNT = 10;
        /**
         * Cached results in the same order as mChildData; an entry is null where nothing was
         * cached, which keeps the indices aligned.
         */
        ArrayList<POIRichResult> mCacheResult;
        long startTime = 0;

        ArrayList<TripPoiDetail> mChildData;

        public PoiIntroductionLoader(Activity act,
                                     ArrayList<TripPoiDetail> childData) {
            super(act);
            mChildData = childData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Rebuilt on every run so that index i matches the current mChildData.
            mCacheResult = new ArrayList<POIRichResult>();
            startTime = System.currentTimeMillis();

            for (int i = 0; i < mChildData.size(); i++) {
                String ubCode = mChildData.get(i).mUbCode;

                POIRichResult result = getCacheData(getActivity(), ubCode);
                mCacheResult.add(result);
            }
        }

        @Override
        protected ArrayList<POIRichResult> doInBackground(String... params) {
            // Holds one result per POI in list order, null included. The fetches run one after
            // another on a single background thread, so the total time is their sum.
            ArrayList<POIRichResult> mAllOfPoiRichResult = new ArrayList<POIRichResult>();

            for (int i = 0; i < mChildData.size(); i++) {

                DebugHelper.debugLog("TripDetailInfoFragment", "ubCode" + i + System.currentTimeMillis());

                String ubCode = mChildData.get(i).mUbCode;
                final UKExtraInfo extInfo = new UKExtraInfo("", ubCode, 1,
                        POI_INFO_PHOTO_PAGE_ROW_COUNT);

                POIRichResult result = WebAgent.getPOIRichContnet(getActivity(), extInfo);
                mAllOfPoiRichResult.add(result);
            }

            return mAllOfPoiRichResult;
        }

        @Override
        protected void onPostExecute(
                ArrayList<POIRichResult> allOfPoiRichResult) {
            super.onPostExecute(allOfPoiRichResult);
            POIRichResult poiRichResult;
            POIRichResult cacheRichResult;
            boolean isRefresAdpater = false;

            // Index i lines up the fetched result, the cached result and the POI entry.
            for (int i = 0; i < mChildData.size(); i++) {
                poiRichResult = allOfPoiRichResult.get(i);
                cacheRichResult = mCacheResult.get(i);

                // A null result (the fetch failed) keeps the cached one.
                boolean needUpdate = poiRichResult != null && POIRichResult.isNotSameData(poiRichResult, cacheRichResult);
                if (needUpdate) { // Need update the datatbase cache data, old
                    // data inside would be overriden by a new one.
                    setCacheData(getActivity(), mChildData.get(i).mUbCode,
                            poiRichResult);
                    isRefresAdpater = true;
                }
            }

            // Refreshes the grid at most once, and only when at least one cache entry changed.
            if (isRefresAdpater) {
                // Needs mTripListAdapter to be set by the time this loader finishes.
                mTripListAdapter.notifyDataSetChanged();
            }
            DebugHelper.debugLog(TAG, "elpased time :" + (System.currentTimeMillis() - startTime));
        }

        /**
         * Same write pattern as the detail cache, but into the rich-content cache read by
         * getCacheData.
         */
        public void setCacheData(Context context, String ubcode,
                                 POIRichResult poiRichResult) {
            String rawData = poiRichResult.getRawData();
            if (context != null) {
                SettingsManager.PoiCache.setPoiCacheData(context,
                        ubcode, rawData);
            }
        }
    }

    /**
     * Acts only when a navigation callback exists. The integer tags are micro-degrees divided by
     * 1e6, so 25033000 becomes about 25.033 degrees.
     */
    View.OnClickListener onGoToClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mNaviToCallback != null) {
                ((BaseActivity)getActivity()).gaClickEvent(GA_EVENT_CATEGORY_NAME, R.string.ga69_action_trip_click_navi);

                int mLat = (int) v.getTag(R.id.tag_poi_lat);
                int mLon = (int) v.getTag(R.id.tag_poi_lon);
                String mPoiName = (String) v.getTag(R.id.tag_poi_name);

                float lat = mLat / 1e6f;
                float lon = mLon / 1e6f;

                TargetPoint targetPoint = new TargetPoint(lat, lon, mPoiName);

                mNaviToCallback.onClickPoiOfTripSelected(targetPoint);
            }
        }
    };

    /**
     * Shows a fixed short toast.
     */
    View.OnClickListener onPoiClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Toast.makeText(getActivity(), "OPEN POI PAGE", Toast.LENGTH_SHORT)
                    .show();
        }
    };

    /**
     * Acts only for POIs with a ubcode; showPhotoViewer reads the rich-content cache again itself
     * to build its intent.
     */
    View.OnClickListener onPoiPictureClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ((BaseActivity)getActivity()).gaClickEvent(GA_EVENT_CATEGORY_NAME, R.string.ga610_action_trip_click_poi_pic);

            Object ubCodeTag = v.getTag(R.id.tag_poi_ubcode);
            String ubCode = ubCodeTag == null ? null : ubCodeTag.toString();

            if(ubCode != null && !ubCode.isEmpty()) {
                getCacheData(getActivity(), ubCode);
                showPhotoViewer(ubCode);
            }
        }
    };


    /**
     * Returns null when nothing is cached; otherwise the POIDetailResult constructor parses the
     * stored raw string.
     */
    POIDetailResult getDetailCacheData(Context context, String ubcode) {
        String rawData;
        POIDetailResult poiDetailResult = null;
        rawData = SettingsManager.PoiCache.getPoiDetailCacheData(context, ubcode);
        if (rawData != null) {
            poiDetailResult = new POIDetailResult(rawData);
        }
        return poiDetailResult;
    }

    /**
     * Same pattern for rich content; used both by showPhotoViewer and by PoiIntroductionLoader's
     * pre-fetch snapshot.
     */
    POIRichResult getCacheData(Context context, String ubcode) {
        String rawData;
        POIRichResult poiRichResult = null;
        rawData = SettingsManager.PoiCache
                .getPoiCacheData(context, ubcode);
        if (rawData != null) {
            poiRichResult = new POIRichResult(rawData);
        }
        return poiRichResult;
    }
}
