/*
 * String helpers treat null, empty and the literal text "null" alike and return "" for them. A
 * timer thread can kill the current process one second after being asked.
 */
package com.tortafen.account.utility;

import java.util.Timer;
import java.util.TimerTask;

public class UtilityApi {

    public final static String NULL = "null";

    static void forceCloseTask() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * The method returns at once. The kill runs 1000 ms later on the Timer's own background
     * thread.
     */
    public static void forceCloseTaskAfterDelay() {
        Timer countdown = new Timer();

        countdown.schedule(new TimerTask() {

            @Override
            public void run() {
                forceCloseTask();
            }
        }, 1000);
    }

    public static String adjustNull(String source) {
        return !checkStringNotEmpty(source) ? "" : source;
    }

    public static boolean checkStringNotEmpty(String str) {
        return str != null && str.length() > 0 && (!str.equals(NULL));
    }
}
