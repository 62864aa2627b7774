/*
 * Sends commands to a receiver outside this class as broadcasts on one shared action string. Every
 * method builds an intent with TIS_ACTION_NAME, sets a "domain" and an "action" extra, and sends
 * it without waiting for a reply. Only the call command adds a payload, the phone number.
 */
package com.tortafen.account.utility;

import android.content.Context;
import android.content.Intent;

public class ItsBroadcastApi {

    public static final String TIS_ACTION_NAME = "com.globalconstant.BROADCAST_SEND_CMD";

    public static void makeBlueToothCall(Context context, String tel) {

        Intent intent = new Intent(TIS_ACTION_NAME);
        intent.putExtra("domain", "phone");
        intent.putExtra("action", "call");
        // The number is passed as given, without formatting or checks.
        intent.putExtra("number", tel);
        context.sendBroadcast(intent);
    }

    /**
     * One method covers both states: true sends homekey_enable, and false sends homekey_disable.
     */
    public static void setHomeKeyEnabled(Context context, boolean isEnabled) {

        Intent intent = new Intent(TIS_ACTION_NAME);
        intent.putExtra("domain", "autoking");
        if (isEnabled) {
            intent.putExtra("action", "homekey_enable");
        } else {
            intent.putExtra("action", "homekey_disable");
        }
        context.sendBroadcast(intent);
    }

    public static void readyForAccOff(Context context) {

        Intent intent = new Intent(TIS_ACTION_NAME);
        intent.putExtra("domain", "autoking");
        intent.putExtra("action", "ready_for_acc_off");
        context.sendBroadcast(intent);
    }

    public static void factoryReset(Context context) {

        Intent intent = new Intent(TIS_ACTION_NAME);
        intent.putExtra("domain", "autoking");
        intent.putExtra("action", "factory_reset");
        context.sendBroadcast(intent);
    }
}
