/*
 * Sends Google Analytics screen views and events through one lazily created static tracker built
 * from the global_tracker XML configuration. getTracker creates that tracker on first use with
 * advertising id collection on, and every later send reuses it. As a result, the screen name set
 * by startEasyTrackerThenSendPageView stays on the tracker for following hits.
 * sendGARegisterStatus maps a registration origin code to a label and funnels into gaCreateEvent.
 * Send failures are printed and swallowed.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;

/**
 * 此Class得要有Global Tracker的data檔:global_tracker.xml
 */
public class BaseGoogleAnalytics {
    private static final String TAG = "BaseGoogleAnalytics";

    private static Tracker mTracker;

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * When true, each event and page view is also written through DebugHelper; package-visible and
     * false by default.
     */
    static boolean DEBUG = false;

    public static void gaCreateEvent(Activity activity, String category, String action, String label){
        // Passes no value, so at most category, action and label are sent.
        gaCreateEvent(activity, category, action, label, null);
    }

    /**
     * Sends an event with as many of action, label and value as are given,
     * in that order.
     */
    public static void gaCreateEvent(Activity activity, String category, String action, String label, Long value){
        // Events without a category are dropped before any tracker is created.
        if(category == null || category.isEmpty()){
            return;
        }

        try {
            // Local variable holding the shared tracker; a null activity yields null and nothing
            // is sent.
            Tracker mTracker  = getTracker(activity);

            if(mTracker != null && UtilityApi.checkStringNotEmpty(category)){
                // Each field is sent only if the one before it is present. With an empty action
                // the label and value are dropped, e.g. action "" and label "x" send just the
                // category.
                if(UtilityApi.checkStringNotEmpty(action)){
                    if(UtilityApi.checkStringNotEmpty(label)){
                        if(value != null){
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(category)
                                    .setAction(action)
                                    .setLabel(label)
                                    .setValue(value)
                                    .build());
                        }else{
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(category)
                                    .setAction(action)
                                    .setLabel(label)
                                    .build());
                        }
                    }else{
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(category)
                                .setAction(action)
                                .build());
                    }

                }else{
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(category)
                            .build());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(DEBUG){
            DebugHelper.debugLog(action, "Click Actiion,Category=" +category+ ",Action=" +action+ ",Label=" +label);
        }
    }

    public static void startEasyTrackerThenSendPageView(Activity activity, String pageViewName){
        if(pageViewName == null || pageViewName.isEmpty()){
            return;
        }

        try {
            mTracker = getTracker(activity);
            // A null activity sets the shared tracker to null, so this call throws, the exception
            // is caught below, and the next getTracker call creates a new tracker.
            mTracker.setScreenName(pageViewName);
            mTracker.send(new HitBuilders.AppViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(DEBUG){
            DebugHelper.debugLog(TAG, "pageView:" +pageViewName);
        }
    }

    public static void onStopActivity(Activity activity){
        GoogleAnalytics aInstance = GoogleAnalytics.getInstance(activity);
        // Reports this activity's stop to the shared GoogleAnalytics instance.
        aInstance.reportActivityStop(activity);
    }

    public static void sendGARegisterStatus(Context ctx, int mRegisterFromWhere){
        String category = ctx.getString(R.string.ga_category_login_home);
        String action = ctx.getString(R.string.ga_action_login_click_register);
        String label = ctx.getString(R.string.ga93_label_login_from_setting);
        // Unlisted origin codes keep the from-settings label; 11 and 12 share one label, as do 5
        // and 7.
        switch (mRegisterFromWhere) {
            case 3:
                label = ctx.getString(R.string.ga94_label_login_from_first_trip);
                break;
            case 2:
                label = ctx.getString(R.string.ga90_label_login_from_first_start);
                break;
            case 11:
            case 12:
                label = ctx.getString(R.string.ga91_label_login_from_first_home_and_company);
                break;
            case 5:
            case 7:
                label = ctx.getString(R.string.ga92_label_login_from_first_fav);
                break;
        }
        // ctx is cast to Activity, so a non-Activity context throws ClassCastException here.
        gaCreateEvent((Activity)ctx,category, action, label);
    }

    public static Tracker getTracker(Activity activity){
        if(activity != null){
            // Created only on the first call with a non-null activity; later calls return the same
            // tracker.
            if (mTracker == null) {
                mTracker = GoogleAnalytics.getInstance(activity).newTracker(
                        R.xml.global_tracker);
                mTracker.enableAdvertisingIdCollection(true);
            }
            return mTracker;
        }
        return null;
    }
}
