/*
 * Each plan is a row in the local trip database, opened and closed per call through PlanDatabase,
 * with its POIs kept as a JSON detail string. savePlanPois rewrites a plan's row from edited POIs
 * and caches the detail as the edit detail, while clearPlanCache forgets the cached edit id and
 * detail for a given plan. PlanUploader runs server requests as AsyncTasks whose background step
 * also updates local rows on success, and reports start, success or failure to a callback on the
 * UI thread. PlanPoisMapper turns per-day POI lists into upload data.
 */
package com.tortafen.ui.trip;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.db.TripListDBAdapter;
import com.tortafen.model.PlanDetails;
import com.tortafen.model.PlanMainData;
import com.tortafen.model.TripCopyPlanResult;
import com.tortafen.model.TripDeleetePlanResult;
import com.tortafen.model.TripPoiDetail;
import com.tortafen.model.TripUploadPlanResult;
import com.tortafen.model.UploadPlanData;
import com.tortafen.model.json.GetTripInfo;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.TripManager;
import com.tortafen.web.WebAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Trip plans kept in the local trip database, their day-by-day POIs, and their upload, copy and
 * delete on the trip server.
 */
public class PlanStore {

    /** Status of a plan that has no stored detail: 0 is private. */
    public static final int DEFAULT_STATUS = 0;

    public static final int maxTripCount = 50;

    public static void showTripLimitReached(Context ctx) {
        Toast.makeText(ctx, R.string.trip_over_max_number_trip, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the POIs into the plan's detail and its day count.
     */
    public static void savePlanPois(Context ctx, String planId, ArrayList<UploadPlanData> pois) {
        // Nothing is saved for a plan id that has no row.
        PlanMainData plan = PlanDatabase.getPlan(ctx, planId);
        if (plan == null) {
            return;
        }
        PlanDetails detail = plan.getDetailInfo();
        // An existing detail is reused, and only its POI list and day count are replaced.
        if (detail == null) {
            detail = new PlanDetails();
        }
        ArrayList<JSONObject> poisData = new ArrayList<JSONObject>();
        // The day count is the largest day number among the POIs, never below 1: days 1, 3 and 2
        // give 3, and no POIs give 1.
        int days = 1;
        try {
            for (UploadPlanData data : pois) {
                TripPoiDetail poi = new TripPoiDetail();
                poi.mPoiname = data.mName;
                poi.mLat = data.mLat;
                poi.mLon = data.mLon;
                poi.mTel = data.mTelephone;
                poi.mAddress = data.mAddr;
                poi.mDayInPlan = data.mDaysOfPlan;
                poi.mOrdter = data.mOrderInSequence;
                poi.mMemoDescribe = data.mMemoDescribe;
                poi.mUbCode = data.mUKCode;
                // Each POI goes through TripPoiDetail and its JSON string into a JSONObject; a
                // JSONException ends the loop, keeping the POIs and day count gathered so far.
                poisData.add(new JSONObject(poi.toJSONString()));
                days = Math.max(days, data.mDaysOfPlan);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        detail.setPoisData(poisData);
        detail.mDfaysOfplan = days;
        plan.mDaysOfPlan = days;
        plan.mDetailInfo = detail.toJSONString();

        TripListDBAdapter adapter = PlanDatabase.open(ctx);
        // The row is replaced by deleting it and inserting it again under the same id.
        adapter.deleteTrip(planId);
        adapter.insertEntry(plan);
        adapter.close();
        // The saved detail is also cached in the settings as the edit detail, whichever plan was
        // saved.
        SettingsManager.Trip.setCurrentEditPlanDetail(ctx, plan.mDetailInfo);
    }

    /**
     * Forgets the plan being edited when it is this one.
     */
    public static void clearPlanCache(Context ctx, String planId) {
        // A null id, or one that is not the current edit, leaves the cache untouched.
        if (planId != null && planId.equals(SettingsManager.Trip.getCurrentEditOrCreatePlanID(ctx))) {
            SettingsManager.Trip.setCurrentEditOrCreatePlanID(ctx, "");
            SettingsManager.Trip.setCurrentEditPlanDetail(ctx, "");
        }
    }

    public static class PlanDatabase {

        /**
         * The caller owns the opened adapter and must close it.
         */
        static TripListDBAdapter open(Context ctx) {
            TripListDBAdapter adapter = new TripListDBAdapter(ctx);
            adapter.open();
            return adapter;
        }

        public static PlanMainData getPlan(Context ctx, String planId) {
            // Each helper opens its own adapter and closes it before returning.
            TripListDBAdapter adapter = open(ctx);
            PlanMainData plan = adapter.getTripData(planId);
            adapter.close();
            return plan;
        }

        public static ArrayList<PlanMainData> loadPlans(Context ctx) {
            TripListDBAdapter adapter = open(ctx);
            ArrayList<PlanMainData> plans = adapter.getAllList();
            adapter.close();
            return plans;
        }

        public static void insertPlans(Context ctx, ArrayList<PlanMainData> plans) {
            TripListDBAdapter adapter = open(ctx);
            for (PlanMainData plan : plans) {
                adapter.insertEntry(plan);
            }
            adapter.close();
        }

        public static void updatePlanName(Context ctx, String planId, String name, boolean updateLocalUTCtime) {
            TripListDBAdapter adapter = open(ctx);
            adapter.updateTripName(planId, name, updateLocalUTCtime);
            adapter.close();
        }
    }

    public static class PlanPoisMapper {

        public static ArrayList<ArrayList<UploadPlanData>> toUploadPlanData(ArrayList<ArrayList<TripPoiDetail>> dailyPois) {
            ArrayList<ArrayList<UploadPlanData>> result = new ArrayList<ArrayList<UploadPlanData>>();
            // Null input gives an empty list; otherwise there is one inner list per day, in the
            // same order, with the fields copied one to one.
            if (dailyPois == null) {
                return result;
            }
            for (ArrayList<TripPoiDetail> day : dailyPois) {
                ArrayList<UploadPlanData> list = new ArrayList<UploadPlanData>();
                for (TripPoiDetail poi : day) {
                    list.add(new UploadPlanData(poi.mPoiname, poi.mLat, poi.mLon, poi.mTel, poi.mAddress,
                            poi.mDayInPlan, poi.mOrdter, poi.mMemoDescribe, poi.mUbCode));
                }
                result.add(list);
            }
            return result;
        }
    }

    /**
     * Runs one request to the trip server in the background; the callback hears of its start and
     * of its result on the UI thread.
     */
    public static class PlanUploader {

        /**
         * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker, so
         * the callback is never called from the background step.
         */
        abstract static class Request extends AsyncTask<Void, Void, Boolean> {
            final Context ctx;
            final PlanUploadCallback callback;

            Request(Context ctx, PlanUploadCallback callback) {
                this.ctx = ctx;
                this.callback = callback;
            }

            @Override
            protected void onPreExecute() {
                callback.onStart();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // The result is unboxed; the requests shown here always return true or false.
                if (success) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        }

        static String passCode(Context ctx) {
            // The member's stored pass is sent with each request.
            return SettingsManager.Member.getGetPass(ctx);
        }

        /**
         * params: id, name, memo, status, days. A plan made offline comes back with the server's
         * id, under which it is then kept as the member's.
         */
        public static void upload(final Activity activity, PlanUploadCallback callback, final ArrayList<String> params, final ArrayList<UploadPlanData> pois) {
            new Request(activity, callback) {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    TripUploadPlanResult result = WebAgent.Trip.uploadPlan(ctx, new GetTripInfo(passCode(ctx),
                            GetTripInfo.UPLOAD_PLAN, params.toArray(new String[params.size()]), pois));
                    // A failed upload changes nothing locally.
                    if (!result.isSuccess()) {
                        return false;
                    }
                    String planId = params.get(0);
                    String newPlanId = result.getNewPlanId();
                    // Only when the server returns a different id is the local row moved from the
                    // temporary plan to the logged-in member under that id, and the current edit
                    // id switched to it.
                    if (newPlanId != null && !newPlanId.equals(planId)) {
                        TripListDBAdapter adapter = PlanDatabase.open(ctx);
                        adapter.updateTempPlanToMemberPlan(planId, newPlanId, MemberHelper.getLoginId(ctx), result.getLastUpdateUtcTime());
                        adapter.close();
                        SettingsManager.Trip.setCurrentEditOrCreatePlanID(ctx, newPlanId);
                    }
                    return true;
                }
            }.execute();
        }

        /** Adds the plan to the member's trips; the copy is kept locally under its new id. */
        public static void copyPlan(Context ctx, final String planId, PlanUploadCallback callback) {
            new Request(ctx, callback) {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    TripCopyPlanResult result = WebAgent.Trip.copyPlan(ctx, new GetTripInfo(passCode(ctx),
                            GetTripInfo.COPY_PLAN, new String[] { planId }));
                    // The local plan is read after the server call; a failed call, no new id or a
                    // missing row all report failure.
                    PlanMainData plan = PlanDatabase.getPlan(ctx, planId);
                    if (!result.isSuccess() || result.getAddedSuccessPlanId() == null || plan == null) {
                        return false;
                    }
                    // The copy is inserted as a new row with the new id, member and update time;
                    // the original row stays.
                    plan.mPlanId = result.getAddedSuccessPlanId();
                    plan.mMemberId = MemberHelper.getLoginId(ctx);
                    plan.mUpdateTimeUtc = result.getLastUpdateUtcTime();
                    ArrayList<PlanMainData> list = new ArrayList<PlanMainData>();
                    list.add(plan);
                    PlanDatabase.insertPlans(ctx, list);
                    return true;
                }
            }.execute();
        }

        public static void deletePlan(Context ctx, final String planId, PlanUploadCallback callback) {
            new Request(ctx, callback) {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    TripDeleetePlanResult result = WebAgent.Trip.deletePlan(ctx, new GetTripInfo(passCode(ctx),
                            GetTripInfo.DELETE_PLAN, new String[] { planId }));
                    // The server may succeed overall yet list this id among its failures, which
                    // also counts as failure.
                    if (!result.isSuccess() || result.getFailIds().contains(planId)) {
                        return false;
                    }
                    ArrayList<String> ids = new ArrayList<String>();
                    ids.add(planId);
                    // Local trip data is deleted only after the server confirms.
                    TripManager.TripDataBase.deleteTripDataByIds(ctx, ids);
                    return true;
                }
            }.execute();
        }
    }
}
