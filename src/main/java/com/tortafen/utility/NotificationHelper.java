/*
 * Builds the notifications for the data download service: a progress notification with an optional
 * stop action, a completion notification whose restart and next-time actions send intents back to
 * DownloadService, and a plain notification built from string resources. Tapping any of them
 * relaunches the app through its launcher-style intent. Every builder picks a small icon by
 * platform level through getNotificationIcon, and the download methods return builders rather than
 * posting anything, so the caller chooses the ID and when to notify.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.service.DownloadService;

public class NotificationHelper {

    /**
     * FOREGROUND_ID, NAVIKING_NOTIFY_ID and DOWNLOAD_SERVICE_ID all equal 255, so cancelling one
     * ID also removes a notification posted under either of the others.
     */
    public static final int FOREGROUND_ID = 255;
    public static final int REQUEST_CODE = 999;
    public static final int NAVIKING_NOTIFY_ID = 255;
    public static final int DOWNLOAD_SERVICE_ID    = 0xff;
    public static final int DOWNLOAD_SERVICE_RESTRAT_ID    = 0xfe;

    /**
     * Removes whichever notification is currently posted under ID 255.
     */
    public static void clearShortcut(Activity activity) {
        getNoificationManager(activity).cancel(NAVIKING_NOTIFY_ID);
    }

    static NotificationManager getNoificationManager(Activity activity) {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Creates an Intent that launches the app through NaviKing.
     */
    static Intent getResumeIntent(Context ctx) {
        // ACTION_MAIN with CATEGORY_LAUNCHER matches the launcher's own intent, which lets an
        // existing task be brought forward instead of starting over.
        Intent resultIntent = new Intent(ctx, NaviKing.class);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        return resultIntent;
    }

    /**
     * Builds the notification shown after the download finishes, with restart and
     * next-time actions.
     */
    public static NotificationCompat.Builder getRestartNotificationBuild(Context ctx) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx);

        // The uptime cast to int varies from call to call, giving each build its own service
        // PendingIntents. Beyond about 2.1 billion ms the cast wraps to a negative value, which
        // still works as a request code.
        int requestCode = (int) SystemClock.uptimeMillis();
        // Create Pending Intents.
        Intent intent = getResumeIntent(ctx);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_ONE_SHOT lets this content intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, REQUEST_CODE, intent, PendingIntent.FLAG_ONE_SHOT);

        Intent restartReceive = new Intent(ctx, DownloadService.class);
        restartReceive.setAction("com.tortafen.service.DownloadService.restart");
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code and
        // action. The restart and clean actions differ in action string, so they stay separate
        // even though they share requestCode.
        PendingIntent pendingIntentRestart = PendingIntent.getService(ctx, requestCode, restartReceive, PendingIntent.FLAG_CANCEL_CURRENT);

        mBuilder.setSmallIcon(getNotificationIcon());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }

        mBuilder.setContentTitle(ctx.getString(R.string.dialog_download_db_finish_title));

        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setContentText(ctx.getString(R.string.dialog_download_db_finish_msg));

        Intent emptyIntent = new Intent(ctx, DownloadService.class);
        emptyIntent.setAction("com.tortafen.service.DownloadService.clean.notification");
        PendingIntent emptyPendingIntent = PendingIntent.getService(ctx, requestCode, emptyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Both actions pass 0 as the icon, so only their text labels are shown.
        mBuilder.addAction(0, ctx.getString(R.string.dialog_download_db_finish_btn_restart), pendingIntentRestart);
        mBuilder.addAction(0, ctx.getString(R.string.dialog_download_db_finish_btn_next_time), emptyPendingIntent);

        //below API16, can't expand notify
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(ctx.getString(R.string.dialog_download_db_finish_msg));
            mBuilder.setStyle(bigText);
        }
        // Auto-cancel removes the notification once the user taps its body.
        mBuilder.setAutoCancel(true);
        return mBuilder;

    }

    /**
     * Create a Notification to notify user that downloading engine database is in
     * progress.
     */
    public static NotificationCompat.Builder addDownloadShortcutToNotiMgr(Context ctx, int status, float value, String title, String msg, boolean isHideStopBtn) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx);

        int requestCode = (int) SystemClock.uptimeMillis();
        // Create Pending Intents.
        Intent intent = getResumeIntent(ctx);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, REQUEST_CODE, intent, PendingIntent.FLAG_ONE_SHOT);

        Intent pauseReceive = new Intent(ctx, DownloadService.class);
        pauseReceive.setAction("com.tortafen.service.DownloadService.stop");
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent but updates its extras instead of
        // cancelling it.
        PendingIntent pendingIntentStop = PendingIntent.getService(ctx, requestCode, pauseReceive, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setSmallIcon(getNotificationIcon());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mBuilder.setColor(Color.parseColor("#732f82"));

        mBuilder.setContentTitle(title);

        mBuilder.setContentIntent(pendingIntent);

        boolean indeter = false;
        // Casting the float truncates the progress, so 42.7 shows as 42 out of 100.
        if(value == 100) {
            mBuilder.setProgress(100, 100, indeter);
        }
        else {
            mBuilder.setProgress(100, (int) value, indeter);
        }

        mBuilder.setContentText(msg);
        // Passing isHideStopBtn as true leaves the notification with no action.
        if (!isHideStopBtn) {
            mBuilder.addAction(R.drawable.btn_stop_normal, "\u505c\u6b62", pendingIntentStop);
        }

        return mBuilder;
    }


    /**
     * Return proper icon by version.
     * @return drawable resource id of the icon.
     */
    private static int getNotificationIcon() {
        // From Lollipop on, the white icon is used because status bar icons are drawn as
        // silhouettes there.
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.white_notification_icon : R.drawable.notification_icon;

    }


    /**
     * Add intent for DownloadService to handle local data transaction.
     * @param ctx
     * @param remoteView
     * @param requestCode
     */
    public static void addLocalDownloadReceive(Context ctx, RemoteViews remoteView, int requestCode) {
        // Wires btn_pause in a caller-built RemoteViews to the same stop action. The caller's
        // requestCode keeps this PendingIntent separate from the others.
        Intent pauseReceive = new Intent(ctx, DownloadService.class);
        pauseReceive.setAction("com.tortafen.service.DownloadService.stop");
        PendingIntent pendingIntentStop = PendingIntent.getService(ctx, requestCode, pauseReceive, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteView.setOnClickPendingIntent(R.id.btn_pause, pendingIntentStop);
    }


    /**
     * Content intent of the foreground notification.
     * @param context
     */
    private static PendingIntent getForgroundPendingIntent(Context context) {
        // This uses the same launcher intent as getResumeIntent but without the task flags, and
        // sends it through FLAG_ONE_SHOT with request code 999.
        Intent resultIntent = new Intent(context, NaviKing.class);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE, resultIntent, PendingIntent.FLAG_ONE_SHOT);
        return pendingIntent;
    }


    /**
     * Both resource IDs are resolved through getString, so they must be string resources. The
     * result is a fully built Notification rather than a builder.
     */
    public static Notification getForgroundNotification(Context context, int CONTENT_TITLE_RES_ID, int CONTENT_TEXT_RES_ID) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(getNotificationIcon()).setContentTitle(context.getString(CONTENT_TITLE_RES_ID)).setContentText(context.getString(CONTENT_TEXT_RES_ID));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(Color.parseColor("#732f82"));
        }

        PendingIntent pendingIntent = getForgroundPendingIntent(context);
        builder.setContentIntent(pendingIntent);

        return builder.build();
    }


}
