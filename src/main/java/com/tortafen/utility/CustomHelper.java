/*
 * Starts navigation to the saved home or office, or opens the screen for setting one when nothing
 * is saved, and sends broadcasts that only certain device editions receive. naviToHomeOrCompany
 * reads the place from SettingsManager, converts its map coordinates to WGS84, wraps them in a
 * CallerData and turns that into a URI for an ACTION_VIEW intent. The nested ALPINE, JoinLink and
 * PowerNavi classes each check their edition through DeviceHelper before broadcasting, so on any
 * other device their send methods do nothing.
 */
package com.tortafen.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tortafen.api.caller.NaviKing3dCaller;
import com.tortafen.api.exception.ApiException;
import com.tortafen.api.model.CallerData;
import com.tortafen.model.KwPosition;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.ui.info.UIInfoHomeOrCompany;
import com.tortafen.ui.settings.HomeOrOffice;

public class CustomHelper {

    /**
     * entryType 2 selects home, and any other value, including 0 or a negative number, selects the
     * office. The same entryType is passed on to the settings screen when the chosen place is
     * empty.
     */
    public static void naviToHomeOrCompany(Context context, int entryType) {

        boolean isEmpty;
        HomeOrOffice destination;

        if (entryType == 2) {
            destination = SettingsManager.getHomeInfo(context);
            isEmpty = destination.isEmpty();
        } else {
            destination = SettingsManager.getOfficeInfo(context);
            isEmpty = destination.isEmpty();
        }

        Intent intent;
        if (isEmpty) {
            // 如果沒有設定過住家或公司，就進入設定頁面...
            intent = UIInfoHomeOrCompany.createIntent(context, UIInfoHomeOrCompany.class, entryType);
        } else {

            intent = new Intent(Intent.ACTION_VIEW);
            // 發起選路
            try {

                // Saved places hold their position as citusX/citusY map coordinates, but
                // CallerData takes latitude and longitude, so the point is projected to WGS84
                // first. The road id and name go along with it, and the last CallerData argument
                // is always 0 here.
                KwPosition kwPos = CitusApi.PROJ_MaptoWGS84(destination.citusX, destination.citusY);
                CallerData cd = new CallerData(kwPos.getLat(), kwPos.getLon(), destination.roadId, destination.name, 0);

                // If building the scheme throws, the error is printed and no intent is started.
                String scheme = NaviKing3dCaller.createScheme(cd);
                intent.setData(Uri.parse(scheme));
            } catch (ApiException e) {
                e.printStackTrace();
                return;
            }

        }

        // NEW_TASK is set because context need not be an Activity, and starting an activity from a
        // non-Activity context requires this flag. It applies to both the settings intent and the
        // navigation intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static class ALPINE {

        /**
         * Each action string is broadcast exactly as written and carries no extras, so receivers
         * must match these strings.
         */
        public static final String BROADCAST_NAVIKING_CLOSED = "com.tortafen.action.BROADCAST_NAVIKING_CLOSED";
        public static final String BROADCAST_NAVIKING_VR_START = "com.tortafen.action.BROADCAST_NAVIKING_VR_START";
        public static final String BROADCAST_NAVIKING_VR_END = "com.tortafen.action.BROADCAST_NAVIKING_VR_END";

        /**
         * Sends only when DeviceHelper reports an ALPINE version; on other devices the call is
         * ignored, so callers need no edition check of their own.
         */
        public static void sendEventBroadcast(Context context, final String action) {
            if (DeviceHelper.IsALPINEVersion(context)) {
                context.sendBroadcast(new Intent(action));
            }
        }
    }


    public static class JoinLink {
        /**
         * Unlike ALPINE and PowerNavi, JoinLink uses this one action for every event and carries
         * the event code in the MSG_TYPE int extra.
         */
        final static String BROADCAST_MSG_NAME = "com.joinlink.broadcast";

        public final static int JOINLINK_BROADCAST_CLOSE_START      = 0x9511;  // 終止 NaviKing 開始
        public final static int JOINLINK_BROADCAST_CLOSE_END        = 0x9512;  // 終止 NaviKing 中止
        public final static int JOINLINK_BROADCAST_STARTUP_START    = 0x9513;  // 啟動 NaviKing 開始
        public final static int JOINLINK_BROADCAST_STARTUP_END      = 0x9514;  // 啟動 NaviKing 中止

        /**
         * Event is meant to be one of the JOINLINK_BROADCAST_* codes, but any int is sent
         * unchanged; nothing is sent unless DeviceHelper reports a JoinLink version.
         */
        public static void sendEventBroadcast(Context context, int Event) {
            if (DeviceHelper.IsJoinLinkVersion(context)) {
                Intent bIntent = new Intent();
                bIntent.setAction(JoinLink.BROADCAST_MSG_NAME);
                bIntent.putExtra("MSG_TYPE", Event);
                context.sendBroadcast(bIntent);
            }
        }
    }


    public static class PowerNavi {
        public static final String BROADCAST_NAVIKING_SOUND_START = "com.tortafen.action.BROADCAST_NAVIKING_SOUND_START";
        public static final String BROADCAST_NAVIKING_SOUND_END = "com.tortafen.action.BROADCAST_NAVIKING_SOUND_END";

        /**
         * Follows the ALPINE pattern, but the broadcast goes out only on PowerNavi versions.
         */
        public static void sendEventBroadcast(Context context, final String action) {
            if (DeviceHelper.IsPowerNaviVersion(context)) {
                context.sendBroadcast(new Intent(action));
            }
        }
    }


}
