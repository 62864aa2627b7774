/*
 * Looks up a street address for a car's coordinates on a background thread and reports the outcome
 * through a WebTaskCallback.
 */
package com.tortafen.lib.telematics.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.tortafen.lib.telematics.model.Geocoder.LocationQueryResult;
import com.tortafen.lib.telematics.model.car.CarPosition;
import com.tortafen.lib.telematics.web.WebAgent;

/**
 *
 * Google Map API的工具
 */
public class GoogleMapApiHelper {

    public interface WebTaskCallback {
        void onPreExecute();

        void onSuccess(LocationQueryResult result);

        void onFail();

        void onNetworkException();
    }

    /**
     *
     * 給定座標，換算成文字街道位址
     */
    public static void queryCoordinateChangeAddressTask(final Context context, final CarPosition carPosition, final WebTaskCallback webTaskCallback) {

        // A null position returns before the task is created, so the callback receives no call at
        // all.
        if (carPosition == null) return;

        new AsyncTask<Object, Object, LocationQueryResult>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                webTaskCallback.onPreExecute();
            }

            @Override
            protected LocationQueryResult doInBackground(Object... params) {
                // Runs off the main thread; the address request itself is made by
                // WebAgent.GoogleApi.getAddressByLocation.
                return WebAgent.GoogleApi.getAddressByLocation(context, carPosition.getLat(), carPosition.getLon());
            }

            @Override
            protected void onPostExecute(LocationQueryResult result) {
                super.onPostExecute(result);

                // A null result maps to onFail and any other result to onSuccess. The callback
                // must not be null, because onPreExecute calls it without a check.
                if (result == null) {
                    webTaskCallback.onFail();
                    return;
                }

                webTaskCallback.onSuccess(result);
            }
        }.execute();
    }

}
