/*
 * Shuts the app down through a short-lived activity. The static factories build an intent that
 * clears the current task and carries a boolean extra, and onCreate reads that extra. With the
 * extra set, it stops the engine, removes the app's notification and broadcasts that NaviKing
 * closed. In every case it then finishes, which leaves the cleared task empty.
 */
package com.tortafen;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CloseActivity extends Activity {

    private static Intent buildIntent(Context context, boolean shouldShutDownEngine) {
        Intent intent = new Intent(context, CloseActivity.class);
        // NEW_TASK lets a plain Context, not only an Activity, start this activity. Together with
        // CLEAR_TASK, every other activity in the task is removed before this one opens.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("shutDownEngine", shouldShutDownEngine);
        return intent;
    }

    public static Intent createShutDownIntent(Context context) {
        return buildIntent(context, true);
    }

    public static Intent getCloseIntentOnlyFinishApp(Activity activity) {
        return buildIntent(activity, false);
    }

    private void stopEngineService() {
        // The engine runs inside NaviKing: closing it there stops GPS and ends the process.
        NaviKing naviKing = (NaviKing) NaviKing.getInstance();
        if (naviKing != null) {
            naviKing.closeSystemGPSAndProcess();
        }
    }

    /**
     * A missing intent or extra counts as false. Without the extra the activity only finishes.
     */
    boolean shouldShutDownEngine() {
        Intent intent = getIntent();
        if(intent == null) return false;
        return intent.getBooleanExtra("shutDownEngine", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(shouldShutDownEngine()) {
            stopEngineService();
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(38162);

            sendBroadcast(new Intent("com.tortafen.action.BROADCAST_NAVIKING_CLOSED"));
        }

        // Finishing right away means the activity never shows a layout; it exists only to run the
        // steps above.
        finish();
    }
}
