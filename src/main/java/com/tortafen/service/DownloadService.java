/*
 * Foreground service that works through a queue of data categories, where each category is a list
 * of files. For each category it downloads the files one by one, unzips them one by one, then
 * either finishes or runs a DB task that moves the unzipped data. Bound clients talk to it through
 * a Messenger. Requests are dispatched by what code in the handler, and replies and pushed updates
 * go to the last replyTo messenger as Bundles from buildStateBundle. Control moves through
 * callbacks: a finished download starts the next download or the first unzip, and each finished
 * unzip starts the next or ends the category. The callbacks share status, progress and the index
 * counters, which feed the notifications and the state sent to clients.
 */
package com.tortafen.service;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Toast;

import android.support.v4.app.NotificationCompat;

import com.tortafen.R;
import com.tortafen.model.bundle.DownloadFileInfo;
import com.tortafen.utility.DBFileUtils;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DownloadSeviceDBFileUtils;
import com.tortafen.utility.NotificationHelper;
import com.tortafen.utility.download.Downloader;
import com.tortafen.utility.unzip.UnZipUtils;

import com.tortafen.utility.SettingsUtil;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.concurrent.Executors;

public class DownloadService extends Service {

    public static String TAG = "DownloadService";

    /**
     * Messenger of the client that last sent a request; it is set from msg.replyTo and nulled when
     * a send fails or its binder is dead, after which pushes are dropped.
     */
    private Messenger clientMessenger;
    private Messenger serviceMessenger;
    /**
     * Number of unzips started in the current category, which is also the index in fileNames of
     * the next file to unzip; reset to 0 per category.
     */
    int unzipIndex = 0;
    /**
     * Number of downloads started in the current category: startFileDownload increments it before
     * each download, so it also indexes the next file to fetch; a retry decrements it first so the
     * retried file is not counted twice.
     */
    int categoryIndex = 0;
    boolean downloading = false;
    float progress;
    boolean downloadSucceeded = false;
    String currentName;
    UnZipUtils fileUnzipTask;
    DownloadSeviceDBFileUtils dbUnzipTask;
    /**
     * Working queue copied from savedCategories; its head is the category in progress and is
     * removed when that category finishes.
     */
    ArrayList<ArrayList<DownloadFileInfo>> categories;
    /**
     * The list as received from the client, kept unchanged so a what-6 request can return it
     * whole.
     */
    ArrayList<ArrayList<DownloadFileInfo>> savedCategories;
    ArrayList<DownloadFileInfo> currentCategory;
    /**
     * Local paths of the downloaded files of the current category, in download order; filePaths
     * holds the unzip destination at the same index.
     */
    ArrayList<String> fileNames;
    ArrayList<String> filePaths;
    /**
     * Numeric state shared by the notification texts (getStatusText, getCountText) and the mStatus
     * value sent to clients; 12 is the stopped state that the retry countdown checks.
     */
    int status;
    /**
     * Count of categories finished since the last start request.
     */
    int downloadingItemIndex;
    /**
     * Wait before a failed download is retried; it stays -1 until the first countdown sets it.
     */
    int maxWaitMs = -1;
    /**
     * Milliseconds counted by the running countdown; maxWaitMs - elapsedMs is the remaining wait.
     */
    int elapsedMs;
    private Handler handler;
    Downloader downloadTask;
    Downloader.DownloadCallBack downloadListener;
    UnZipUtils.UnZipCallBack fileUnzipListener;
    DBFileUtils.DBFileUtilsCallBack dbUnzipListener;

    @Override
    public IBinder onBind(Intent intent) {
        // Clients must bind to reach the handler; the messenger exists once onCreate has run
        // initHandler.
        return serviceMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initHandler();
        initComponents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        // Setting the stopped state also makes a pending retry countdown skip its notifications
        // and its retry, then the process is killed.
        status = 12;
        showNotification(
                status,
                progress,
                getCountText(status),
                getStatusText(status),
                true
        );
        removeForegroundNotification(true);
        Process.killProcess(Process.myPid());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start requests only carry control actions (stop, restart, clear notification); downloads
        // are started through bound messages instead, and the service is not recreated after being
        // killed.
        if (intent == null || intent.getAction() == null) return START_NOT_STICKY;

        final String action = intent.getAction();
        if (action.equals("com.tortafen.service.DownloadService.stop")) {
            stopDownload(true);
        } else if (action.equals("com.tortafen.service.DownloadService.restart")) {
            if (handler != null) {
                // Posted through the handler so the toast is shown on the handler's thread.
                handler.post(() -> showRestartToast());
            }
            cancelCompletionNotification();
            // Only schedules a relaunch through AlarmManager; this service and its process keep
            // running here.
            restartApp();
        } else if (action.equals("com.tortafen.service.DownloadService.clean.notification")) {
            cancelCompletionNotification();
        }

        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * The handler is created without a Looper, so it uses the looper of the thread running
     * onCreate; all client messages are handled there one at a time.
     */
    void initHandler() {
        // Requests sent by bound clients
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Reply type 0 carries the state bundle, the same type sendState pushes.
                    case 0:
                        replyWithState(msg, 0, buildStateBundle());
                        break;
                    case -1:
                        showRestartDialog();
                        break;
                    // Both stop codes end the process: 3 first pushes the stopped state to the
                    // client, 10 does not.
                    case 3:
                        stopDownload(true);
                        break;
                    case 10:
                        stopDownload(false);
                        break;
                    // Registers the sender as the target of later pushes, then answers with the
                    // current state.
                    case 7:
                        bindReplyTo(msg);
                        replyWithState(msg, 0, buildStateBundle());
                        break;
                    case 8:
                        notifyCompleted();
                        break;
                    // Removes the download notification and takes the service out of the
                    // foreground without stopping it.
                    case 2:
                        removeForegroundNotification(true);
                        break;
                    // Restores the category lists, then starts from the first category unless a
                    // download is already running.
                    case 1:
                        restoreState(msg.getData());
                        resetAndStart(msg);
                        break;
                    // Replies with type 5 carrying the list as first received, not the working
                    // queue, which loses each category as it finishes.
                    case 6:
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("downloadArray", savedCategories);
                        replyWithState(msg, 5, bundle);
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };

        // The messenger wraps the handler, so every bound client's message lands in handleMessage
        // above.
        serviceMessenger = new Messenger(handler);
    }

    void initComponents() {
        createDownloadListener();
        createFileUnzipListener();
        createUnzipListener();
    }

    private void createUnzipListener() {
        // Each DB phase sets its own status, refreshes the foreground notification with it and
        // pushes the state to the client.
        dbUnzipListener = new DBFileUtils.DBFileUtilsCallBack() {
            @Override
            public int getDownloadCategory() {
                // The head of categories is still the category being processed, because it is only
                // removed in onCategoryFinished.
                return categories.get(0).get(0).mCategory;
            }

            @Override
            public void deletingTempFolder() {
                status = 10;
                showNotification(
                        status,
                        progress,
                        getCountText(status),
                        getStatusText(status),
                        true
                );
                sendState();
            }

            @Override
            public void deletingDBFolder() {
                status = 8;
                showNotification(
                        status,
                        progress,
                        getCountText(status),
                        getStatusText(status),
                        true
                );
                sendState();
            }

            @Override
            public void movingUnzipDBFiles() {
                status = 9;
                showNotification(
                        status,
                        progress,
                        getCountText(status),
                        getStatusText(status),
                        true
                );
                sendState();
            }

            @Override
            public void allDone(boolean isMovingFileOK) {
                status = 11;
                showNotification(
                        status,
                        progress,
                        getCountText(status),
                        getStatusText(status),
                        true
                );
                // The category is finished before the state is pushed, so the client sees the
                // counters of the next category or the end of the queue.
                onCategoryFinished();
                sendState();
            }
        };
    }

    private void createFileUnzipListener() {
        // Guards against building the listener twice; every unzip task of every category shares
        // this one instance.
        if (fileUnzipListener != null) return;

        fileUnzipListener = new UnZipUtils.UnZipCallBack() {
            @Override
            public void onPreExecute() {
                status = 3;
                showNotification(
                        status,
                        progress,
                        getCountText(status),
                        getStatusText(status),
                        true
                );
                sendState();
            }

            @Override
            public void onUnZipFailed(String message) {
                status = 7;
                showNotification(
                        status,
                        progress,
                        getCountText(status),
                        getStatusText(status),
                        true
                );
                sendState();
                // A failed unzip ends the whole run without the stopped state, and stopDownload
                // kills the process.
                stopDownload(false);
            }

            @Override
            public void onProgressUpdate(Integer val) {
                status = 4;
                progress = val;

                boolean showNotificationByProgress = true;
                // The same throttle as the download progress: for category 7, a notification is
                // shown only when progress crosses a whole percent, but state is still pushed on
                // every update.
                if (currentCategory != null && currentCategory.get(0).mCategory == 7) {
                    showNotificationByProgress = isWholeTenth(progress);
                }

                if (showNotificationByProgress) {
                    showNotification(
                            4,
                            progress,
                            getCountText(status),
                            getStatusText(status),
                            true
                    );
                }
                sendState();
            }

            @Override
            public void onStorageSizeNotEnought() {
                status = 6;
                showNotification(
                        status,
                        progress,
                        getCountText(status),
                        getStatusText(status),
                        true
                );
                sendState();
            }

            @Override
            public void onPostExecute(String result) {
                status = 5;
                // unzipIndex was incremented when this task was started, so unzipIndex - 1 is the
                // zip just extracted, which is deleted now.
                new File(fileNames.get(unzipIndex - 1)).delete();
                showNotification(
                        status,
                        progress,
                        getCountText(status),
                        getStatusText(status),
                        true
                );

                // When the queue is gone, the callback stops here without chaining or pushing
                // state.
                if (categories == null) return;

                // Files remain while fewer unzips have started than the category holds; for
                // example, with 3 files and unzipIndex 1 the second file is unzipped next.
                if (currentCategory.size() != unzipIndex) {
                    String name = fileNames.get(unzipIndex);
                    String path = filePaths.get(unzipIndex);
                    unzipIndex++;
                    fileUnzipTask = new UnZipUtils(name, path, fileUnzipListener);
                    fileUnzipTask.executeOnExecutor(Executors.newCachedThreadPool());
                } else {
                    int category = currentCategory.get(0).mCategory;
                    // hasExistingData can only be true for category 0; if data exists, the DB task
                    // built in startDownload is skipped and the category finishes at once,
                    // otherwise its allDone callback finishes it.
                    boolean dbExists = hasExistingData(category);
                    updateSettingsForCategory(category, dbExists);
                    // Tells the client to clear its update flag for this category, before either
                    // path finishes the category.
                    sendCleanUpdateFlag(category);

                    if (dbExists) {
                        onCategoryFinished();
                    } else {
                        dbUnzipTask.executeOnExecutor(Executors.newCachedThreadPool());
                    }
                }
                sendState();
            }
        };
    }

    private void createDownloadListener() {
        downloadListener = new Downloader.DownloadCallBack() {
            @Override
            public void onPreExecute() {
                Bundle b = new Bundle();
                status = 0;
                sendState();
            }

            @Override
            public void onDownloadDone(String filePath, boolean success) {
                onFileDownloaded(filePath, success);
            }

            @Override
            public void onProgressUpate(Float progress) {
                boolean showNotificationByProgress = true;
                // currentCategory is null before the first startDownload, in which case every
                // update is notified.
                if (currentCategory != null && currentCategory.get(0).mCategory == 7) {
                    // For the map category, only notify on whole-number progress
                    showNotificationByProgress = isWholeTenth(progress);
                }

                if (showNotificationByProgress) {
                    showNotification(
                            1,
                            progress,
                            getCountText(status),
                            getStatusText(status),
                            false
                    );
                }

                // The field and status change only after the notification, so that notification's
                // texts are built from the previous status and progress.
                DownloadService.this.progress = progress;
                status = 1;
                sendState();
            }
        };
    }

    /**
     * Floors the value to one decimal and checks that the tenths digit is 0. Example: 42.37 floors
     * to 42.3, and 42.3 × 10 is about 423, not a multiple of 10, so the result is false. 42.08
     * floors to 42.0, giving 420, so the result is true.
     */
    boolean isWholeTenth(Float value) {
        // The float goes through BigDecimal so the flooring to one decimal is done on the exact
        // binary value.
        BigDecimal bigDecimal = new BigDecimal((double) value.floatValue());
        float progressInFloat = bigDecimal.setScale(1, RoundingMode.FLOOR).floatValue();
        float tenResult = progressInFloat * 10;

        return tenResult % 10 == 0;
    }

    /**
     * True while the current or just-finished category has id 0; onCategoryFinished uses it after
     * the queue empties, when currentCategory still holds the last category.
     */
    boolean isBaseCategory() {
        return (currentCategory != null && currentCategory.get(0).mCategory == 0);
    }

    private void showRestartToast() {
        Toast.makeText(getApplicationContext(), getString(R.string.app_restart), Toast.LENGTH_SHORT).show();
    }

    /**
     * Pushes the state as type 0 without a reply. A dead client binder or a failed send clears
     * clientMessenger, so later pushes are skipped until a client sends another request.
     */
    void sendState() {
        Message msg = Message.obtain(null, 0);
        Bundle data = buildStateBundle();
        msg.setData(data);

        try {
            if (isClientBound()) {
                clientMessenger.send(msg);
            } else {
                clientMessenger = null;
            }
        } catch (RemoteException | NullPointerException e) {
            // A NullPointerException is caught alongside RemoteException and handled the same way,
            // dropping the client.
            e.printStackTrace();
            clientMessenger = null;
        }
    }

    /**
     * Sends type 9 with the state plus the flag: it is true once the restart prompt was shown or
     * replaced by a notification, and false when the queue ended without the DB-downloaded
     * setting.
     */
    void notifyAlreadyDownloaded(boolean alreadyDownloadFlag) {
        Message msg = Message.obtain(null, 9);
        Bundle data = buildStateBundle();
        data.putBoolean("alreadyDownloadFlag", alreadyDownloadFlag);
        msg.setData(data);

        try {
            if (isClientBound()) {
                clientMessenger.send(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private boolean isClientBound() {
        return (clientMessenger != null && clientMessenger.getBinder() != null && clientMessenger.getBinder().isBinderAlive());
    }

    /**
     * Type 4 carries no data; it is sent only after the last category, and only when that category
     * is category 0.
     */
    void notifyCompleted() {
        try {
            Message msg = Message.obtain(null, 4);

            if (isClientBound()) {
                clientMessenger.send(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the push target without replying; replyWithState below sets the same field.
     */
    void bindReplyTo(Message msg) {
        clientMessenger = msg.replyTo;
    }

    void replyWithState(Message msg, int responseType, Bundle bundle) {
        try {
            Message responseMsg = Message.obtain(null, responseType);
            // Every request replaces the push target, so the client that asked most recently
            // receives all later updates.
            clientMessenger = msg.replyTo;

            if (bundle != null) {
                responseMsg.setData(bundle);
            }

            if (isClientBound()) {
                clientMessenger.send(responseMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            clientMessenger = null;
        }
    }

    /**
     * Builds a new outer list and a copy of each inner list, so the working queue can shrink
     * without touching savedCategories; the DownloadFileInfo objects are shared between the two.
     */
    void copyCategories() {
        categories = new ArrayList<>();
        for (ArrayList<DownloadFileInfo> info : savedCategories) {
            ArrayList<DownloadFileInfo> tempList = new ArrayList<>(info);
            categories.add(tempList);
        }
    }

    void restoreState(Bundle data) {
        // A new list is ignored while a run is active, so a second start request cannot replace
        // the queue mid-run.
        if (downloading) return;

        if (data != null) {
            savedCategories = (ArrayList<ArrayList<DownloadFileInfo>>) data.getSerializable("downloadArray");
            copyCategories();
        }
    }

    void resetAndStart(Message msg) {
        if (downloading) return;
        // Reset only here, so the finished-category count covers one start request.
        downloadingItemIndex = 0;
        startDownload();
    }

    void startDownload() {
        // With no queue, or a null head, nothing starts and downloading stays false.
        if (categories == null || categories.size() <= 0 || categories.get(0) == null) return;

        currentCategory = categories.get(0);

        fileNames = new ArrayList<>();
        filePaths = new ArrayList<>();

        // Per-category counters restart at 0 and the file lists are new, so indices never refer to
        // an earlier category.
        categoryIndex = 0;
        unzipIndex = 0;

        // The head category must hold at least one file: its first entry supplies the folders for
        // the DB task and the first download.
        DownloadFileInfo firstFile = currentCategory.get(0);
        String destFolder = firstFile.mDestFolderPath;
        String dbFolderDestination = firstFile.mUnzipDBFolderPath;
        String db = firstFile.mTempPath;
        dbUnzipTask = new DownloadSeviceDBFileUtils(this, destFolder, dbFolderDestination, db, dbUnzipListener);

        int category = firstFile.mCategory;
        // The first download raises categoryIndex to 1.
        startFileDownload(category, firstFile.mWebsite, firstFile.mTempPath, category, downloadListener);
    }

    /**
     * Category 7 gets its enabled setting from dbExists, which hasExistingData makes false for it.
     * Category 0 sets its flag from dbExists and clears the map flag. Other categories change no
     * settings.
     */
    void updateSettingsForCategory(int category, boolean dbExists) {
        if (category == 7) {
            SettingsUtil.CategorySettings.setCategoryEnabled(this, dbExists);
        } else if (category == 0) {
            SettingsUtil.CategorySettings.setCategoryFlag(this, dbExists);
            SettingsUtil.MapSettings.setMapFlag(this, false);
        }
    }

    public void showNotification(int status, float progress, String tickerText, String description, boolean isOnGoing) {
        Notification notification = NotificationHelper
                .addDownloadShortcutToNotiMgr(this, status, progress, tickerText, description, isOnGoing)
                .build();
        // Reusing the same id replaces the notification in place and keeps the service in the
        // foreground on every state change.
        startForeground(NotificationHelper.DOWNLOAD_SERVICE_ID, notification);
    }

    /**
     * Uses a separate id, so removeForegroundNotification, which cancels only the download id,
     * leaves this notification in place.
     */
    public void showCompletionNotification() {
        NotificationCompat.Builder builder = NotificationHelper.getRestartNotificationBuild(this);
        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mgr != null) {
            mgr.notify(NotificationHelper.DOWNLOAD_SERVICE_RESTRAT_ID, builder.build());
        }
    }

    private void onFileDownloaded(String fileName, boolean isSuccess) {
        downloadSucceeded = isSuccess;
        currentName = fileName;

        if (downloadSucceeded) {
            // This notification is built while status still holds the previous value; it is set to
            // 2 just below.
            showNotification(
                    2,
                    100,
                    getCountText(status),
                    getStatusText(status),
                    false
            );

            status = 2;

            // Every file of the category unzips into its unzip folder, from which the DB task
            // then moves the data.
            String destPath = currentCategory.get(0).mUnzipDBFolderPath;
            // The two lists grow in step, one entry per successful download, so index i pairs a
            // zip with its destination.
            fileNames.add(fileName);
            filePaths.add(destPath);

            // All downloads are started once categoryIndex reaches the file count. Example: with 3
            // files, the third download set categoryIndex to 3; when it completes, 3 == 3, so
            // fileNames[0] is unzipped and unzipIndex becomes 1.
            if (currentCategory.size() == categoryIndex) {
                String fileName2 = fileNames.get(unzipIndex);
                String filePath2 = filePaths.get(unzipIndex);
                unzipIndex++;

                fileUnzipTask = new UnZipUtils(fileName2, filePath2, fileUnzipListener);
                fileUnzipTask.executeOnExecutor(Executors.newCachedThreadPool());
            } else {
                // categoryIndex equals the number of files already started, so it indexes the next
                // file not yet fetched.
                DownloadFileInfo info = currentCategory.get(categoryIndex);
                int category = info.mCategory;
                startFileDownload(category, info.mWebsite, info.mTempPath, category, downloadListener);
            }
        } else {
            // A failed download neither stops the run nor moves on; the same file is retried after
            // the countdown.
            status = 13;
            startCountdown();
            sendState();
        }
    }

    void startCountdown() {
        elapsedMs = 0;
        // The argument is ignored and every countdown waits 5000 ms.
        maxWaitMs = getWaitTimeMs(maxWaitMs);

        showNotification(
                13,
                progress,
                getCountText(status),
                getStatusText(status),
                false
        );

        // Ticks every second: each tick adds 1000 to elapsedMs, so the remaining-seconds text
        // counts 5, 4, 3 and so on.
        CountDownTimer timer = new CountDownTimer(maxWaitMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                elapsedMs += 1000;
                // Once the run is stopped, ticks no longer notify or push state.
                if (status != 12) {
                    showNotification(
                            13,
                            progress,
                            getCountText(status),
                            getStatusText(status),
                            false
                    );
                    sendState();
                }
            }

            @Override
            public void onFinish() {
                // Steps back to the failed file before re-downloading it. Example: if the second
                // file fails, categoryIndex goes from 2 to 1, get(1) is that file, and starting it
                // raises the index back to 2.
                categoryIndex--;
                DownloadFileInfo info = currentCategory.get(categoryIndex);
                if (status != 12) {
                    int category = info.mCategory;
                    startFileDownload(category, info.mWebsite, info.mTempPath, category, downloadListener);
                }
            }
        };

        timer.start();
    }

    // Delay in milliseconds before retrying a failed download
    int getWaitTimeMs(int waitTimeMs) {
        return 5000;
    }

    /**
     * Only url and destFilePath drive the download; the task always reports to downloadListener.
     */
    void startFileDownload(int category, String url, String destFilePath, int categoryId, Downloader.DownloadCallBack l) {
        categoryIndex++;
        // downloadTask holds only the latest download, which is the one that stop and onDestroy
        // cancel.
        downloadTask = new Downloader(this, destFilePath, downloadListener);
        downloadTask.executeOnExecutor(Executors.newCachedThreadPool(), url);
        // Set after the task starts and cleared only when the queue empties or a stop happens, so
        // it blocks new start requests for the whole run.
        downloading = true;
    }

    void sendCleanUpdateFlag(int categoryId) {
        // Type 11 carries the id of the category whose client-side update flag should be cleared.
        Message msg = Message.obtain(null, 11);
        Bundle data = new Bundle();
        data.putInt("cleanClientUpdateFlag", categoryId);
        msg.setData(data);

        try {
            if (isClientBound()) {
                clientMessenger.send(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    void onCategoryFinished() {
        downloadingItemIndex++;
        // Drops the finished head; startDownload then takes the new head as currentCategory.
        categories.remove(0);

        if (categories.size() > 0) {
            startDownload();
        } else {
            // Once the queue is empty, the DB-downloaded setting decides between the restart
            // prompt and telling the client, with flag false, that nothing needs a restart.
            if (SettingsUtil.CategorySettings.isDbDownloaded(this)) {
                showRestartDialog();
            } else {
                notifyAlreadyDownloaded(false);
                if (isBaseCategory()) {
                    notifyCompleted();
                }
            }
            // Cleared only at the end of the queue; between categories the run stays marked
            // active.
            downloading = false;
        }
    }

    void stopDownload(boolean notifyStopped) {
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }

        // The download notification is then removed whatever the argument, and the process is
        // killed, ending any countdown or unzip task with it.
        downloading = false;

        if (notifyStopped) {
            status = 12;
            sendState();
        }

        showNotification(
                12,
                progress,
                getCountText(status),
                getStatusText(status),
                true
        );

        removeForegroundNotification(notifyStopped);
        stopSelf();
        Process.killProcess(Process.myPid());
    }

    /**
     * stopForeground keeps or drops the notification depending on the argument, but the cancel
     * below removes the download id in both cases.
     */
    public void removeForegroundNotification(boolean removeNotification) {
        stopForeground(removeNotification);
        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mgr != null) {
            mgr.cancel(NotificationHelper.DOWNLOAD_SERVICE_ID);
        }
    }

    public void cancelCompletionNotification() {
        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mgr != null) {
            mgr.cancel(NotificationHelper.DOWNLOAD_SERVICE_RESTRAT_ID);
        }
    }

    private void showRestartDialog() {
        try {
            // From API 23 an overlay window needs the draw-over-apps permission; without it the
            // client is told the data is ready, and a restart notification replaces the dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                notifyAlreadyDownloaded(true);
                showCompletionNotification();
                return;
            }

            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(R.string.dialog_download_db_finish_title);
            adb.setMessage(getString(R.string.dialog_download_db_finish_msg));
            adb.setPositiveButton(R.string.dialog_download_db_finish_btn_restart, (dialog, which) -> onRestartClicked(dialog, which));
            adb.setNegativeButton(R.string.dialog_download_db_finish_btn_next_time, (dialog, which) -> onLaterClicked(dialog, which));

            AlertDialog dialog = adb.create();
            if (dialog.getWindow() != null) {
                // TYPE_APPLICATION_OVERLAY exists from API 26; before it, TYPE_SYSTEM_ALERT.
                dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                // The dialog cannot be dismissed by back or an outside tap, so one of the two
                // buttons must be chosen; an error while building it only prints a stack trace.
                dialog.setCancelable(false);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the client before scheduling the relaunch; the running process is not ended here.
     */
    private void onRestartClicked(DialogInterface dialog, int which) {
        notifyAlreadyDownloaded(true);
        dialog.dismiss();
        restartApp();
    }

    private void onLaterClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        notifyAlreadyDownloaded(true);
    }

    void restartApp() {
        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        if (mStartActivity != null) {
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The current time serves as the request code so each call gets a fresh PendingIntent;
            // FLAG_CANCEL_CURRENT also replaces any earlier one with that code.
            int mPendingIntentId = (int) System.currentTimeMillis();
            PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (mgr != null) {
                // Fires the app's launch intent about 100 ms later with clearing task flags, so
                // the app restarts in a new task.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            }
        }
    }

    /**
     * Formats progress with one decimal, rounded; for example 42.37 becomes "42.4%".
     */
    String getProgressText() {
        return String.format("%3.1f", progress) + "%";
    }

    String getStatusText(int status) {
        String statusText = "";

        switch (status) {
            case 1:
                statusText = "下載中:" + getProgressText();
                break;
            case 2:
                statusText = "下載完成";
                break;
            case 0:
                statusText = "開始下載";
                break;
            case 13:
                // Remaining wait in whole seconds: after two ticks, (5000 - 2000) / 1000 = 3.
                statusText = getString(R.string.ui_download_fail_server_busy_hint, String.valueOf((maxWaitMs - elapsedMs) / 1000));
                break;
            case 6:
                statusText = "儲存空間不足";
                break;
            case 4:
                statusText = "解壓縮中:" + getProgressText();
                break;
            case 3:
                statusText = "開始解壓縮:0%";
                break;
            case 7:
                statusText = "解壓縮失敗";
                break;
            case 5:
                statusText = "解壓縮完成";
                break;
            case 12:
                statusText = "停止下載";
                break;
            case 11:
                statusText = "全部下載程序完成";
                break;
            case 10:
                statusText = "暫存資料刪除中";
                break;
            case 8:
                statusText = "刪除目前圖資資料夾中";
                break;
            case 9:
                statusText = "移動下載圖資到記憶卡";
                break;
        }

        return statusText;
    }

    /**
     * Returns an empty string before the first category starts; otherwise the text shows a counter
     * out of the current category's file count.
     */
    String getCountText(int status) {
        if (currentCategory == null) return "";

        // While downloading, this is the number of downloads started; for example, the second of 3
        // files gives 2/3.
        int counter = categoryIndex;
        int totalSize = currentCategory.size();

        // Unzip states count unzipped files instead of downloaded ones
        if (status == 3 || status == 4 || status == 5) {
            counter = unzipIndex;
        }

        return "導航王地圖資料庫(" + counter + "/" + totalSize + ")";
    }

    /**
     * Sends the two indices minus one so they name the item in progress, 0-based; before any work
     * they are -1.
     */
    Bundle buildStateBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("mUnzipIndex", unzipIndex - 1);
        bundle.putInt("mDownloadingItemIndex", downloadingItemIndex);
        bundle.putInt("mCategoryIndex", categoryIndex - 1);
        bundle.putInt("mStatus", status);
        bundle.putFloat("progressValue", progress);
        bundle.putBoolean("isDownloading", downloading);
        // The remaining retry wait in milliseconds, for example 3000 after two ticks; -1 before
        // any countdown, because maxWaitMs starts at -1.
        bundle.putInt("mCurrentTimeIntervalSec", maxWaitMs - elapsedMs);
        return bundle;
    }

    boolean hasExistingData(int category) {
        boolean dataExists = false;

        // Only category 0 checks disk; every other category reports no existing data, so its DB
        // task always runs.
        if (category == 0) {
            if (DataDirectoryHelper.isEngineDirExist(this)) {
                dataExists = true;
            }
        }

        return dataExists;
    }

}
