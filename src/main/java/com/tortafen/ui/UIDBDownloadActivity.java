/*
 * Shows the data packages a server version check reports, lets the user tick categories, checks
 * login and free storage, then hands the chosen items to a background download service and mirrors
 * that service's progress in a list widget. onCreate runs startLoading, which binds the service
 * messenger. checkAndStartDownload then either reloads the list from a service that is already
 * downloading or runs a fresh version check through DownloadManager. The results land in
 * categories and are shown with step 1. The Integer tag on the action button holds the current
 * step and decides what each click does, while categories, selectedCategories and currentItems are
 * shared by the callbacks. prepareDownloadList turns the selection into DownloadFileInfo lists for
 * the service, and onUpdateUI translates the service's status codes back into list text and button
 * visibility.
 */
package com.tortafen.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ViewFlipper;

import com.tortafen.CloseActivity;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.bundle.DownloadFileInfo;
import com.tortafen.n5.download.DBListViewWidget;
import com.tortafen.service.DownloadService;
import com.tortafen.service.DownloadServiceMessenger;
import com.tortafen.ui.login.UILoginMain;
import com.tortafen.utility.DBFileUtils;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DownloadServiceCallBack;
import com.tortafen.utility.FileUtility;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.SettingsManager.DownloadSettings;
import com.tortafen.utility.Utility;
import com.tortafen.utility.download.DBVersionResult;
import com.tortafen.utility.download.DownloadManager;
import com.tortafen.utility.download.Downloader;
import com.tortafen.utility.unzip.UnZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Each category is an inner list whose first element decides its kind. Category 0 is a main
 * package, 7 is a patch, and 10 or 11 is a placeholder row that is never downloaded.
 */
public class UIDBDownloadActivity extends BaseActivity {
    private final static String TAG = "DBDownload";

    /**
     * Messenger to the background download service, fetched as a singleton; it is a different
     * object from dbDownloadManager, which runs the in-activity version check and downloads.
     */
    DownloadServiceMessenger downloadManager;
    DownloadServiceCallBack downloadListener;
    boolean isDownloadStarted;
    /**
     * Counts failed attempts in loadDownloadList; startLoading sets it back to zero.
     */
    int retryCount;
    boolean needsReload;
    /**
     * With 5 retries and a delay of 1000 ms, loadDownloadList is called at most five times, about
     * four seconds apart in total, before the failure page is shown.
     */
    final int maxRetries = 5;
    final int retryDelayMillis = 1000;
    Dialog progressDialog;
    /**
     * Created in initDownloadManager; onDestroy removes everything still posted on it, so a
     * pending retry cannot run after the activity is gone.
     */
    Handler handler;

    // 1: leave the app when done, 2: return to the calling screen
    int returnMode = 2;
    // the version-check type asked of the server
    int requestId;
    /**
     * Rows of the list widget, one inner list per category. It is replaced wholesale by
     * checkDataVersionResult, loadDownloadList and prepareDownloadList, and addPlaceholderItem may
     * append a placeholder category to it.
     */
    ArrayList<ArrayList<DBVersionResult>> categories;
    /**
     * Ticked categories keyed by their list position. copyCheckedItems fills it in ascending
     * position order, and prepareDownloadList empties it key by key.
     */
    LinkedHashMap<Integer, ArrayList<DBVersionResult>> selectedCategories;
    /**
     * The category most recently taken by prepareDownloadList; startNextDownload downloads and
     * removes its head item one at a time.
     */
    ArrayList<DBVersionResult> currentItems;
    DBListViewWidget dbListView;
    ViewFlipper viewFlipper;
    Button actionButton;
    View listContainer;
    DownloadManager dbDownloadManager;
    UnZipUtils.UnZipCallBack unzipListener;
    DBFileUtils.DBFileUtilsCallBack progressListener;
    /**
     * Category of the item being downloaded, set in downloadItem. The download callback uses it to
     * pick the unzip folder (7 means the patch folder), and progressListener reports it back to
     * DBFileUtils.
     */
    int downloadCategory;
    Downloader.DownloadCallBack downloadCallback;

    /**
     * The extra keys written here are the same ones getBundle reads back.
     */
    public static Intent getIntentWithFlag(Activity activity, int returnMode, int requestId) {
        Intent intent = new Intent(activity, UIDBDownloadActivity.class);
        intent.putExtra("returnMode", returnMode);
        intent.putExtra("requestId", requestId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding and list loading start as soon as the activity is created.
        startLoading();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ui_db_download;
    }

    @Override
    protected void getBundle(Bundle data) {
        // With no extras, returnMode stays 2 and requestId stays 0.
        if (data == null) return;
        returnMode = data.getInt("returnMode", returnMode);
        requestId = data.getInt("requestId", requestId);
    }

    @Override
    public void findViews() {
        super.findViews();
        dbListView = (DBListViewWidget) findViewById(R.id.db_list_view);
        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        actionButton = (Button) findViewById(R.id.action_button);
        listContainer = findViewById(R.id.list_container);
    }

    /** The action button's tag is the step; the click handler acts on it. */
    void setStep(int step) {
        actionButton.setTag(step);
        if (step == 1) actionButton.setText(R.string.db_download_text);
        else if (step == 2 || step == 5) actionButton.setText(R.string.cancel);
        else if (step == 10) actionButton.setText(R.string.start_navi_king_re_download_btn);
        else if (step == 11) actionButton.setText(R.string.leave);
    }

    /**
     * Child 1 of the flipper is the list page; child 0 is shown while a re-download check runs,
     * child 2 on finish or stop, and child 3 on failure.
     */
    void resetUi() {
        actionButton.setVisibility(View.VISIBLE);
        viewFlipper.setDisplayedChild(1);
    }

    void showCurrentItem(DBVersionResult item) {
        dbListView.setProgressValueText(item.getVersion());
    }

    /**
     * Sums item sizes over every selected category. For example, categories holding 100 and 50+25
     * bytes give 175. A null map would throw, so copyCheckedItems must run first.
     */
    long getTotalSize(LinkedHashMap<Integer, ArrayList<DBVersionResult>> selected) {
        long total = 0;
        for (ArrayList<DBVersionResult> category : selected.values()) {
            for (DBVersionResult item : category) {
                total += item.getSize();
            }
        }
        return total;
    }

    /**
     * Resets the counters so a new load starts with a full set of retries.
     */
    public void startLoading() {
        isDownloadStarted = false;
        retryCount = 0;
        needsReload = false;
        initDownloadManager();
        checkAndStartDownload();
    }

    void initDownloadManager() {
        handler = new Handler();
        downloadManager = DownloadServiceMessenger.getInstance();
        // Binds here only when the service is not already downloading; checkAndStartDownload binds
        // again in its else branch.
        if (downloadManager != null && !downloadManager.isServiceDownloading()) {
            downloadManager.bindService(this);
        }
    }

    View.OnClickListener infoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Dialog infoDialog = new AlertDialog.Builder(UIDBDownloadActivity.this)
                    .setMessage(R.string.db_download_warning_wifi)
                    .setPositiveButton(R.string.confirm, null).create();
            infoDialog.show();
        }
    };

    /**
     * A bound service that is still downloading already knows the list, so it is reused with the
     * cancel step. Otherwise the service is started and bound, and a fresh version check runs.
     * initDownloadCallbacks must come before observeDownloadProgress because it creates
     * dbDownloadManager.
     */
    void checkAndStartDownload() {
        if (downloadManager.isBindSuccess() && downloadManager.isServiceDownloading()) {
            // Service is bound and running, load existing download list
            setStep(2);
            loadDownloadList();
        } else {
            downloadManager.startService(this);
            downloadManager.bindService(this);

            initDownloadCallbacks();
            observeDownloadProgress();
        }
    }

    void loadDownloadList() {
        ArrayList<ArrayList<DBVersionResult>> downloadedList = downloadManager.getResultList();

        // The list counts as received only when it has a non-null, non-empty first category;
        // anything else is treated as not ready yet.
        if (downloadedList != null && downloadedList.size() > 0 && downloadedList.get(0) != null
                && downloadedList.get(0).size() > 0) {
            // Got download list
            categories = downloadedList;
            viewFlipper.setDisplayedChild(1);
            actionButton.setEnabled(true);

            // The placeholder must be appended before setItems so the widget gets a row for it.
            addPlaceholderItem();

            dbListView.setItems(categories, new DBListViewWidget.ReadyListener() {
                @Override
                public void onReady() {
                    resetUi();
                    // Only while the service still runs are rows re-marked and the progress
                    // callback attached; otherwise the list simply stays visible.
                    if (downloadManager.isServiceDownloading()) {
                        refreshDownloadList();
                        registerDownloadListener();
                    }
                }
            });
        } else {
            // retry loading download list
            retryCount++;
            if (retryCount < maxRetries) {
                // Asks the service to send its list again, so the next delayed attempt may find it
                // in the messenger.
                downloadManager.getServiceResultList();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadDownloadList();
                    }
                }, retryDelayMillis);
            } else {
                Log.i(TAG, "con not get data from download-service");
                // Same failure page that the version-check timeout shows.
                viewFlipper.setDisplayedChild(3);
            }
        }
    }

    /**
     * Builds the unzip, folder-setup and download listeners, then registers them with
     * DownloadManager. unzipListener is created only once and reused, while the other two are
     * rebuilt on every call.
     */
    public void initDownloadCallbacks() {
        /**
         * 檔案解壓縮監聽
         */
        if (unzipListener == null) {
            unzipListener = new UnZipUtils.UnZipCallBack() {

                @Override
                public void onPreExecute() {
                    dbListView.setProgressValueText("開始解壓縮:0%");
                }

                @Override
                public void onUnZipFailed(String message) {
                    // A failed unzip discards the downloaded archive and switches to step 10, so
                    // the next click runs the version check again.
                    dbDownloadManager.deleteZipFile();
                    dbListView.setProgressValueText("解壓縮失敗");
                    dbListView.setTextWarningColor();
                    setStep(10);
                }

                @Override
                public void onStorageSizeNotEnought() {
                    // Storage shortage during unzip is shown at full bar with the re-download
                    // step.
                    dbListView.updateProgress("儲存空間不足", 100);
                    setStep(10);
                }

                @Override
                public void onProgressUpdate(Integer progress) {
                    // let activity update its UI
                    dbListView.updateProgress("解壓縮", progress);
                }

                @Override
                public void onPostExecute(String result) {
                    dbListView.setProgressValueText("解壓縮完成");
                    // Finishing the unzip hands over to the folder setup, which reports its stages
                    // through progressListener.
                    dbDownloadManager.startToSetupUnZipFolder();
                }
            };
        }

        /**
         * 調整檔案儲存位置監聽，會把東西丟給 DownloadManager 設定給 listener
         */
        progressListener = new DBFileUtils.DBFileUtilsCallBack() {

            @Override
            public int getDownloadCategory() {
                return downloadCategory;
            }

            @Override
            public void deletingTempFolder() {
                dbListView.setProgressValueText("暫存資料刪除中...");
            }

            @Override
            public void deletingDBFolder() {
                dbListView.setProgressValueText("刪除目前圖資資料夾中...");
            }

            @Override
            public void movingUnzipDBFiles() {
                dbListView.setProgressValueText("移動下載圖資到記憶卡中...");
            }

            @Override
            public void allDone(boolean success) {
                dbListView.setProgressValueText("下載程序完成");

                // Runs whatever the success flag says. It sets step 6, which has no click action,
                // and then prepares the download list again from selectedCategories.
                setStep(6);
                restartDownload();
            }
        };

        /**
         * 下載監聽：下載完成的檔案交給解壓縮
         */
        downloadCallback = new Downloader.DownloadCallBack() {

            @Override
            public void onPreExecute() {
                dbListView.setProgressValueText(R.string.ui_download_ready_to);
            }

            @Override
            public void onProgressUpate(Float progress) {
                dbListView.updateProgress("下載", progress);
            }

            @Override
            public void onDownloadDone(String filePath, boolean success) {
                if (success) {
                    // A patch download (category 7) unzips into the patch folder; every other
                    // category unzips into the main unzip folder.
                    dbDownloadManager.unzip(filePath, downloadCategory == 7 ? getPatchUnzipFolder() : getUnzipFolder(), unzipListener);
                } else {
                    dbListView.setProgressValueText(R.string.ui_download_connect_fail);
                    dbListView.setTextWarningColor();
                    setStep(10);
                }
            }
        };

        initDownloadTask();
    }

    private void initDownloadTask() {
        // The static DownloadManager gets the folders and both callbacks first; only then is its
        // instance read back.
        DownloadManager.initDownloadManager(this, getDestFolder(), getPatchUnzipFolder(), getTempFolder(),
                downloadCallback, progressListener);

        dbDownloadManager = DownloadManager.getDownloadManager();
    }

    String getTempFolder() {
        return DataDirectoryHelper.UnzipFolder.getTempFolderPath(this);
    }

    String getUnzipFolder() {
        return DataDirectoryHelper.UnzipFolder.getUnzipMapFolderPath(this);
    }

    String getPatchUnzipFolder() {
        return DataDirectoryHelper.UnzipFolder.getVRUnzipFolderPath(this);
    }

    String getDestFolder() {
        return DataDirectoryHelper.GetNaviKingDataPath();
    }

    private void copyCheckedItems(SparseBooleanArray checkedPositions) {
        // A new map is built on every call, so categories unticked since the last call drop out.
        selectedCategories = new LinkedHashMap<Integer, ArrayList<DBVersionResult>>();

        // Copy from checked items to selectedCategories
        for (int i = 0; i < checkedPositions.size(); i++) {
            // only copy checked
            int position = checkedPositions.keyAt(i);
            // SparseBooleanArray can keep positions whose value is false after being unticked;
            // those are skipped here.
            if (checkedPositions.valueAt(i)) {
                // ArrayList.clone copies the list but not the DBVersionResult objects. Removing items
                // from a selected list later, as onNextItem does, does not shrink the category
                // still held in categories, but changes to a shared DBVersionResult show in both.
                selectedCategories.put(position, (ArrayList<DBVersionResult>) categories.get(position).clone());
            }
        }
    }

    /**
     * Scans the full list, not just the selection, for a category headed by a main item. Every
     * category must hold at least one item, because get(0) is called on each one until a match is
     * found.
     */
    boolean hasMainItem() {
        boolean hasMain = false;

        if (categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                if (!hasMain) {
                    DBVersionResult firstItem = categories.get(i).get(0);
                    hasMain = isMainItem(firstItem);
                }
            }
        }

        return hasMain;
    }

    boolean hasCheckedMainItem() {

        // Walks the adapter positions and stops at the first ticked category whose head is
        // category 0. Unticked positions leave the result unchanged.
        SparseBooleanArray checkedPositions = dbListView.getCheckedItemPositions();

        boolean hasMain = false;
        for (int i = 0; i < dbListView.getAdapter().getCount(); i++) {
            @SuppressWarnings("unchecked")
            ArrayList<DBVersionResult> category = (ArrayList<DBVersionResult>) dbListView.getAdapter().getItem(i);

            if (checkedPositions.get(i)) {
                DBVersionResult firstItem = category.get(0);
                hasMain = isMainItem(firstItem);
            }
            if (hasMain) {
                break;
            }
        }
        return hasMain;
    }

    private boolean isMainItem(DBVersionResult firstItem) {
        // Category 0 marks a main package.
        return firstItem.getCategory() == 0;
    }

    boolean hasPatchItem() {
        boolean hasPatch = false;

        if (categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                if (!hasPatch) {
                    DBVersionResult firstItem = categories.get(i).get(0);
                    hasPatch = isPatchItem(firstItem);
                }
            }
        }

        return hasPatch;
    }

    private boolean isPatchItem(DBVersionResult firstItem) {
        // Category 7 marks a patch package.
        return firstItem.getCategory() == 7;
    }

    /**
     * Sets the local path of each main item to its primary path.
     */
    void setItemsToPrimaryPath() {
        // Only the head item of a category is changed, and only when that head has category 0; its
        // website becomes the high-speed URL.
        for (ArrayList<DBVersionResult> category : categories) {
            DBVersionResult firstItem = category.get(0);

            if (firstItem.getCategory() == 0) {
                category.get(0).setWebsite(category.get(0).getHighSpeedUrl());
            }
        }
    }

    /**
     * Sets the local path of each main item to its alternate path.
     */
    void setItemsToSecondaryPath() {
        // Same walk as setItemsToPrimaryPath, but the head's website becomes the low-speed URL.
        for (ArrayList<DBVersionResult> category : categories) {
            DBVersionResult firstItem = category.get(0);

            if (firstItem.getCategory() == 0) {
                category.get(0).setWebsite(category.get(0).getLowSpeedUrl());
            }
        }
    }

    /**
     * Clears the download temp folder and the main unzip folder; the patch unzip folder is left
     * alone.
     */
    void deleteTempFolders() {
        String downloadTempDir = getTempFolder();
        String unzipTempDir = getUnzipFolder();

        // 刪除temp
        FileUtility.deleteDir(new File(downloadTempDir));
        FileUtility.deleteDir(new File(unzipTempDir));
    }


    /**
     * The positive button continues with the space check and start; the negative button only
     * closes the dialog.
     */
    private void showSdCardPermissionDialog() {
        // SD Card permission dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(UIDBDownloadActivity.this);
        builder.setTitle(getResources().getString(R.string.externalsdcard_nopremission_dialog_title));
        builder.setMessage(getResources().getString(R.string.externalsdcard_nopremission_dialog_msg));
        builder.setPositiveButton(getResources().getString(R.string.externalsdcard_nopremission_dialog_positive), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkSpaceAndStart();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.externalsdcard_nopremission_dialog_negative), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing. The dialog will automatically dismiss when a dialog button is clicked.
            }
        });
        builder.show();
    }


    /**
     * Returns false and asks the user first while the service downloads; it returns true when the
     * service is idle or the messenger is missing.
     */
    boolean interceptBack() {
        if (downloadManager != null) {
            if (downloadManager.isServiceDownloading()) {
                showExitDialog();
                return false;
            }
        }
        return true;
    }


    /**
     * Warns user when a member id is kept but the member is not logged in.
     */
    private void showLoginDialog(Activity activity) {
        // Confirming stops the service and clears its notification before opening the login screen
        // with the value 15.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.mapupdate_noLogin_dialog_title));
        builder.setMessage(activity.getResources().getString(R.string.mapupdate_noLogin_dialog_msg));
        builder.setPositiveButton(activity.getResources().getString(R.string.mapupdate_noLogin_dialog_positive),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (downloadManager != null) {
                            downloadManager.stopDownloadService();
                            downloadManager.cleanNotification();
                        }

                        Intent intentLoginPage = UILoginMain.createIntentFromActivity(activity, 15);
                        startActivity(intentLoginPage);
                    }

                });
        builder.show();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy() executed");
        if (downloadManager != null) {
            // Drops the service callback so the service no longer reaches into this destroyed
            // activity.
            downloadManager.setDownloadCallBack(null);//會讓它不要繼續監聽
        }
        if (handler != null) {
            // Passing null removes every pending retry and message posted on this handler.
            handler.removeCallbacksAndMessages(null);
        }
        try {
            // Dismissal is wrapped in try because the dialog may no longer be attached to a
            // window.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    void showExitDialog() {
        String accountId = MemberHelper.getMemberId(this);
        // A member id counts only when it is non-null and non-empty.
        boolean hasAccountId = accountId != null && accountId.length() > 0;

        boolean isServiceStopped = false;
        if (downloadManager != null) {
            isServiceStopped = !downloadManager.isServiceDownloading();
        }

        //決定是否彈出需檢查是否需要中斷下載的警告視窗
        if (!hasAccountId && !isServiceStopped) {
            Dialog dlg = new AlertDialog.Builder(this)
                    .setMessage(R.string.version_update_check_cancelconfirm)
                    .setPositiveButton(R.string.confirm, exitConfirmListener)
                    .setNegativeButton(R.string.cancel, cancelListener).create();
            dlg.show();
        } else {
            finish();
        }
    }

    /**
     * Stops the service before leaving the way returnMode says.
     */
    DialogInterface.OnClickListener exitConfirmListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (downloadManager != null) {
                downloadManager.stopDownloadService();
            }

            handleBackAction();
        }
    };

    private void startDownload() {

        // Without network access the user gets a toast and the step stays as it is.
        if (!Utility.isNetworkWorking(UIDBDownloadActivity.this)) {
            Utility.showToast(this, R.string.not_connect_internet);
            return;
        }

        // Refreshes selectedCategories from the current ticks, because hasEnoughSpace and the
        // paths below read it.
        copyCheckedItems(dbListView.getCheckedItemPositions());

        if (hasEnoughSpace()) {
            if (hasCheckedMainItem()) {
                // The head of each main category first gets the low-speed URL. setStorageAndStart
                // then calls setItemsToPrimaryPath when no start has been sent yet, so in that
                // case the website ends on the high-speed URL.
                setItemsToSecondaryPath();
                DownloadSettings.setStorage(UIDBDownloadActivity.this, DownloadSettings.STORAGE_SD_CARD);//記錄下來
                setStorageAndStart(DownloadSettings.STORAGE_SD_CARD);//立即開始下載
            } else {
                // Without a main category, each ticked row gets showItem, the checkboxes are
                // hidden, and the list is prepared with default storage.
                removeCheckedItems(dbListView.getCheckedItemPositions());
                dbListView.hideCheckBoxes();
                saveStorageAndPrepare(DownloadSettings.STORAGE_DEFAULT);//立即開始下載
            }
        } else {
            // When space is short, the user sees the numbers and the button returns to the
            // download step.
            showSizeNotEnoughDialog();
            setStep(1);
            return;
        }


    }

    private void showSizeNotEnoughDialog() {

        // Uses the same selected total as hasEnoughSpace.
        long totalDownloadSize = getTotalSize(selectedCategories);
        int location = DownloadSettings.getStorage(this);

        long internalFreeSize = Environment.getDataDirectory().getUsableSpace();
        long externalFreeSize = Environment.getExternalStorageDirectory().getUsableSpace();
        // External free space is used only when the stored location is STORAGE_EXTERNAL; every
        // other setting reports internal free space.
        long freeSize = location != DownloadSettings.STORAGE_INTERNAL
                && location == DownloadSettings.STORAGE_EXTERNAL ? externalFreeSize : internalFreeSize;

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.db_download_size_not_enough_title))
                .setMessage(String.format(getString(R.string.db_download_size_not_enough_content), Utility.convertByteToGbOrMbString(freeSize), Utility.convertByteToGbOrMbString(totalDownloadSize)))
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void restartDownload() {
        // Runs prepareDownloadList with whatever is left in selectedCategories at that moment.
        prepareDownloadList();
    }

    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Declining the exit warning still leaves, through handleBackAction.
            handleBackAction();
        }
    };

    void handleBackAction() {
        // 1 starts the shutdown activity, 2 finishes; any other value does nothing.
        switch (returnMode) {
            case 1:
                startActivity(CloseActivity.createShutDownIntent(UIDBDownloadActivity.this));
                break;

            case 2:
                finish();
                break;
        }
    }

    DialogInterface.OnClickListener proceedListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Discarding resets storage to the default before the temp folders are removed.
            DownloadSettings.setStorage(UIDBDownloadActivity.this, DownloadSettings.STORAGE_DEFAULT);
            onStatusReset();

            //檢查是否有 Patch 檔案，如果有要把檔案刪除
            if (hasPatchItem()) {
                String patchDownloadTempDir = getTempFolder();
                String patchUnzipTempDir = getPatchUnzipFolder();

                // 刪除temp
                FileUtility.deleteDir(new File(patchDownloadTempDir));
                FileUtility.deleteDir(new File(patchUnzipTempDir));
            }

            //檢查是否有 Main 檔案，如果有要把檔案刪除
            if (hasMainItem()) {
                String downloadTempDir = getTempFolder();
                String unzipTempDir = getUnzipFolder();

                // 刪除temp
                FileUtility.deleteDir(new File(downloadTempDir));
                FileUtility.deleteDir(new File(unzipTempDir));

                DownloadSettings.setSdCardAccess(UIDBDownloadActivity.this, false);
            }

            // Leaves the same way handleBackAction would for modes 1 and 2, except that any mode
            // other than 1 finishes.
            if (returnMode == 1) {
                startActivity(CloseActivity.createShutDownIntent(UIDBDownloadActivity.this));
            } else {
                finish();
            }
        }
    };

    /**
     * The positive answer runs proceedListener, which deletes partial files; the negative answer
     * runs skipListener, which keeps them. Any exception while showing is only printed.
     */
    public void showCancelDialog() {
        Dialog msgDlg;
        try {
            msgDlg = new AlertDialog.Builder(this)
                    .setMessage(R.string.version_update_check_cancelunzip)
                    .setPositiveButton(R.string.confirm, proceedListener)
                    .setNegativeButton(R.string.cancel, skipListener).create();
            msgDlg.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The list height depends on the screen height, so it is set again after rotation.
        adjustLayoutHeight();
    }

    void adjustLayoutHeight() {
        final int ONE_THIRD = 3;//三分之一
        final Point screen = Utility.getScreenSize(this);
        // Integer division, so a 1920-pixel-tall screen gives 640.
        final int MAX_TO_REACH = screen.y / ONE_THIRD;

        ViewGroup.LayoutParams vg = listContainer.getLayoutParams();
        vg.height = MAX_TO_REACH;//設定成螢幕的三分之一
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always goes through the exit check. Every key returns true, so the event counts as
        // handled even when it is passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
        } else {
            super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base menu is built only when returning to the caller; with returnMode 1 the menu
        // stays empty.
        if (returnMode == 2) {
            super.onCreateOptionsMenu(menu);
        }
        return true;
    }

    DialogInterface.OnClickListener skipListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Keeping the files marks SD card access as granted when any main category is listed,
            // then leaves.
            onStatusReset();
            if (hasMainItem()) {
                DownloadSettings.setSdCardAccess(UIDBDownloadActivity.this, true);
            }

            if (returnMode == 1) {
                startActivity(CloseActivity.createShutDownIntent(UIDBDownloadActivity.this));
            } else {
                finish();
            }
        }
    };

    /**
     * For each position ticked true, the matching row is passed to showItem.
     */
    private void removeCheckedItems(SparseBooleanArray checkedPositions) {
        for (int i = 0; i < checkedPositions.size(); i++) {
            if (checkedPositions.valueAt(i)) {
                dbListView.showItem(checkedPositions.keyAt(i));
            }
        }
    }

    @SuppressWarnings("unchecked")
    void refreshDownloadList() {
        // Rebuilds the row state after reattaching to a running service. Rows are walked by widget
        // child count, so categories must have at least that many entries.
        dbListView.hideCheckBoxes();

        int currentIndex = downloadManager.getDownloadingItemIndex();
        for (int i = 0; i < dbListView.getChildCount(); i++) {
            // Placeholder rows (10 and 11) stay hidden; empty or null categories and real ones are
            // shown.
            if (categories.get(i) == null || categories.get(i).size() <= 0
                    || (categories.get(i).get(0).getCategory() != 10
                    && categories.get(i).get(0).getCategory() != 11)) {
                dbListView.showItem(i);
            }
        }

        // Any index above 0 marks row 0 as finished at 100. For example, index 2 marks row 0 done
        // and row 2 current, and row 1 is left unmarked.
        if (currentIndex != 0) {
            // automatically mark previous item success
            dbListView.setCurrentItem(0);
            dbListView.updateProgress("下載完成", 100);
        }

        // mark current item and set progress
        dbListView.setCurrentItem(currentIndex);
        // The total shown is the item count of the current category, not a byte size.
        dbListView.setTotalSize(categories.get(currentIndex).size());
    }

    void setStorageAndStart(int storageType) {
        // Set download storage location
        DownloadSettings.setStorage(UIDBDownloadActivity.this, storageType);

        startDownloadIfNeeded(storageType);

    }

    /**
     * The flag read from the messenger guards against sending start twice; when it is set, nothing
     * below runs.
     */
    void startDownloadIfNeeded(int storageType) {
        // Nothing starts again while a start is already sent to the service.
        boolean shouldStart = !downloadManager.getIsSendStartDownloadFlagEnable();

        DebugHelper.debugLog(DownloadService.TAG,
                "startDownloadWhileAdsPlayFinish()" + shouldStart);

        if (shouldStart) {
            setItemsToPrimaryPath();
            saveStorageAndPrepare(storageType);
        }
    }

    void showDownloadChoiceDialog() {
        // Row 0 starts selected. The item listener is empty because the dialog's list view keeps
        // the choice, and the confirm button reads it from there.
        new AlertDialog.Builder(this).setSingleChoiceItems(R.array.sdcard_path, 0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog alertDialog = (AlertDialog) dialog;
                        int storageSelect = alertDialog.getListView().getCheckedItemPosition();

                        //把選擇寫至全域參數
                        DownloadSettings.setSelectedFolder(UIDBDownloadActivity.this, storageSelect);

                        startDownload();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Saves the storage type, then builds and sends the download list.
     */
    void saveStorageAndPrepare(int storageType) {
        // Update SDCard setting
        DownloadSettings.setStorage(UIDBDownloadActivity.this, storageType);

        //把項目載入下載模式
        prepareDownloadList();
    }

    @SuppressWarnings("unchecked")
    void addPlaceholderItem() {
        // Appends one placeholder category with mCatogory 10 when the list has a main or patch
        // category and no category headed by 10 or 11. Because of that check, repeated calls do
        // not add a second placeholder. Every category must be non-empty, since its head is read
        // for the main and patch checks.
        if (categories != null) {
            boolean addPlaceholder = true;
            boolean hasMainItem = false;
            boolean hasPatchItem = false;
            for (int i = 0; i < categories.size(); i++) {
                // Check if needs a placeholder item
                if ((categories.get(i) != null && categories.get(i).size() > 0 &&
                        (categories.get(i).get(0).getCategory() == 10
                                || categories.get(i).get(0).getCategory() == 11))
                        || (categories.get(i) == null && categories.get(i).size() == 0)) {
                    addPlaceholder = false;
                }

                // Check if has main item
                if (!hasMainItem) {
                    hasMainItem = isMainItem(categories.get(i).get(0));
                }

                // Check if has patch item
                if (!hasPatchItem) {
                    hasPatchItem = isPatchItem(categories.get(i).get(0));
                }
            }

            // Skipped while the widget is not found, so the placeholder is only added once views
            // exist.
            if (dbListView != null && (hasMainItem || hasPatchItem) && addPlaceholder) {
                ArrayList<DBVersionResult> placeholder = new ArrayList<DBVersionResult>();
                DBVersionResult placeholderItem = new DBVersionResult();
                placeholderItem.mCatogory = 10;
                placeholder.add(placeholderItem);

                categories.add(placeholder);
            }
        }
    }

    private void checkSpaceAndStart() {
        // Fills selectedCategories here so the size sum below counts the current ticks;
        // startDownload copies them again later.
        copyCheckedItems(dbListView.getCheckedItemPositions());
        long totalDownloadSize = getTotalSize(selectedCategories);
        // A main category that has room for its files asks where to store them: a true result
        // opens the storage choice dialog, and false starts the download directly.
        boolean check = hasCheckedMainItem()
                && Environment.getExternalStorageDirectory().getUsableSpace() > totalDownloadSize;
        startDownloadOrConfirm(check);
    }

    /**
     * True shows the storage choice dialog, whose confirm button calls startDownload; false calls
     * startDownload at once.
     */
    private void startDownloadOrConfirm(boolean shouldConfirm) {
        if (shouldConfirm) {
            showDownloadChoiceDialog();
        } else {
            startDownload();
        }
    }


    /**
     * Label for the analytics category of this screen.
     */
    public String getGaCategory() {
        return this.getString(R.string.ga_category_db_map_page_status);
    }

    @Override
    public void setListener() {
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String accountId = MemberHelper.getMemberId(UIDBDownloadActivity.this);
                // A saved member id makes login required. For example, an id saved while the local
                // login has ended, with a ticked main category, shows the login dialog and the
                // step is not acted on.
                boolean requiresLogin = (accountId != null && accountId.length() > 0);

                boolean hasMain = hasCheckedMainItem();
                boolean isNotLoggedIn = !MemberHelper.isLoginLocalMember(UIDBDownloadActivity.this);
                if (requiresLogin && isNotLoggedIn && hasMain) {
                    //使用者沒登，要顯示登入對話窗
                    showLoginDialog(UIDBDownloadActivity.this);
                    return;
                }

                // The tag must already hold an Integer set by setStep, which every path that shows
                // the button does.
                switch ((Integer) actionButton.getTag()) {
                    case 1:
                        // Without write permission on the storage, the explanation dialog is shown.
                        // Its positive button continues to checkSpaceAndStart.
                        if (!Environment.getExternalStorageDirectory().canWrite()) {
                            //並彈出解釋視窗
                            showSdCardPermissionDialog();
                        } else {
                            checkSpaceAndStart();
                        }
                        break;

                    case 2:
                    case 5:
                        // The service is stopped before the dialog, so both answers deal with a
                        // download that has already halted.
                        downloadManager.stopDownloadService();
                        showCancelDialog();
                        break;

                    case 10:
                        // Step 10 returns to the loading page and runs the version check again
                        // from scratch.
                        viewFlipper.setDisplayedChild(0);
                        observeDownloadProgress();
                        break;

                    case 11:
                        switch (returnMode) {
                            case 1:
                                // Mode 1 starts the shutdown activity and then ends the process.
                                startActivity(CloseActivity.createShutDownIntent(UIDBDownloadActivity.this));
                                System.exit(0);
                                finish();
                                break;

                            case 2:
                                finish();
                                break;
                        }
                        break;
                }
            }
        });
        dbListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole row acts as the checkbox. After each toggle, the button is enabled
                // only while at least one row is ticked.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                checkBox.toggle();

                if (dbListView.isNoneChecked()) {
                    actionButton.setEnabled(false);
                } else {
                    actionButton.setEnabled(true);
                }

            }
        });
    }

    public void observeDownloadProgress() {
        // Runs the server version check for requestId; its callbacks fill the list, report
        // failure, or feed the next queued download.
        dbDownloadManager.checkVersion(requestId, new DownloadManager.DownloadMangerInterface() {

            @Override
            public void timeout() {
                viewFlipper.setDisplayedChild(3);
                DebugHelper.debugLog(TAG, "timeout!");
                Utility.showToast(UIDBDownloadActivity.this, getString(R.string.scratch_card_null_result_2));
            }

            @Override
            public void onNoResponse() {
                DebugHelper.debugLog(TAG, "onNoResponse(),maybe socket timeout or no conection.");
                viewFlipper.setDisplayedChild(3);
            }

            @Override
            public void startNextDownload() {
                // Ignored before prepareDownloadList has set a queue.
                if (currentItems == null) {
                    return;
                }

                if (currentItems.size() == 0) {
                    DebugHelper.debugLog(TAG, "dbVersionResulQueue size:" + currentItems.size());
                    // An empty queue tells DownloadManager that the update download is done.
                    DownloadManager.setDownloadDbForUpdateDone();
                } else {
                    // start first in queue
                    DBVersionResult expectedItem = currentItems.get(0);
                    // The head item is shown and downloaded before it is removed, so the same
                    // object must stay in the list until download has started.
                    showCurrentItem(expectedItem);
                    downloadItem(expectedItem);
                    currentItems.remove(expectedItem);
                }
            }

            @Override
            public void checkDataVersionResult(ArrayList<ArrayList<DBVersionResult>> results) {
                // Fresh results replace the list, a placeholder is added when needed, and the
                // button starts on the download step.
                categories = results;
                viewFlipper.setDisplayedChild(1);
                actionButton.setEnabled(true);

                addPlaceholderItem();

                dbListView.setItems(categories, new DBListViewWidget.ReadyListener() {
                    @Override
                    public void onReady() {
                        resetUi();
                        setStep(1);
                        registerDownloadListener();
                    }
                });
            }

            @Override
            public void checkAppVersionResult(ArrayList<DBVersionResult> ignoredItems) {
            }

            @Override
            public void noNewDataVersion() {
            }

            @Override
            public void noNewAppVersion() {
            }
        });

    }

    public void downloadItem(DBVersionResult item) {
        // Does nothing until a queue exists, matching the check in startNextDownload.
        if (currentItems == null) {
            return;
        }
        String downloadPath = getDestFolder();
        downloadCategory = item.getCategory();
        // Category 7 unzips into the patch folder and every other category into the main unzip
        // folder, as in the download callback.
        String unzipFolderPath = isPatchItem(item) ? getPatchUnzipFolder() : getUnzipFolder();
        String tempFolderPath = getTempFolder();
        showCurrentItem(item);
        dbDownloadManager.download(this, downloadPath, unzipFolderPath, tempFolderPath, downloadCallback,
                progressListener, item);
        DebugHelper.debugLog(TAG, "download url:" + item.getWebsite());
    }


    void registerDownloadListener() {
        // The service reports through this callback; it is attached last, after the messenger is
        // fetched when missing.
        downloadListener = new DownloadServiceCallBack() {

            @Override
            public void onRestartApp(int service, Bundle data) {
                // A restart request closes this screen and relaunches the app's main entry.
                finish();
                NaviKing.start(UIDBDownloadActivity.this);
            }

            @Override
            public void onFinish(int service, Bundle data) {
                actionButton.setVisibility(View.VISIBLE);
                showCancelDialog();
            }

            @Override
            public void onUpdateUI(int service, Bundle data) {
                // All values arrive as Bundle extras under these keys; missing ints read as 0, the
                // missing float as 0, and the missing boolean as false.
                final int mCurrentTimeIntervalSec = data.getInt("mCurrentTimeIntervalSec");
                final int mDownloadingItemIndex = data.getInt("mDownloadingItemIndex");
                final int mUnzipIndex = data.getInt("mUnzipIndex");
                final int mCategoryIndex = data.getInt("mCategoryIndex");
                final int mStatus = data.getInt("mStatus");
                final float progressValue = data.getFloat("progressValue");
                final boolean isDownloading = data.getBoolean("isDownloading");

                // Skip updates while not downloading yet
                if (isDownloading && categories.size() != 0 && categories.get(mDownloadingItemIndex).size() != 0) {

                    // Counts down the remaining items. For example, a category of 4 at index 1
                    // gives 3; the unzip count is derived the same way from mUnzipIndex.
                    final int currentVR = categories.get(mDownloadingItemIndex).size() - mCategoryIndex;
                    final int currentVRUnzip = categories.get(mDownloadingItemIndex).size() - mUnzipIndex;

                    showCurrentItem(categories.get(mDownloadingItemIndex).get(mCategoryIndex));
                    dbListView.setCurrentItem(mDownloadingItemIndex);
                    dbListView.setTotalSize(categories.get(mDownloadingItemIndex).size());
                    dbListView.setTextNormalColor();

                    // 0 and 1 are downloading, 3 to 5 unzipping, 6 storage full, 7 unzip failed, 8
                    // and 9 moving files, 10 one set done, 11 all done, and 13 server busy; other
                    // codes change nothing. The button is visible only for 0, 1, 6, 7 and 13.
                    switch (mStatus) {
                        case 0:
                        case 1:
                            setStep(2);
                            dbListView.setProgressValueText(R.string.ui_download_ready_to);
                            dbListView.showVrIndex(categories.get(mDownloadingItemIndex).get(0).getCategory(), currentVR);
                            dbListView.updateProgress("下載", progressValue);
                            actionButton.setVisibility(View.VISIBLE);
                            break;

                        case 3:
                            dbListView.updateProgress("開始解壓縮:", 0.0F);
                            actionButton.setVisibility(View.INVISIBLE);
                            break;

                        case 4:
                            dbListView.showVrIndex(categories.get(mDownloadingItemIndex).get(0).getCategory(), currentVRUnzip);
                            dbListView.updateProgress("解壓縮中", progressValue);
                            actionButton.setVisibility(View.INVISIBLE);
                            break;

                        case 5:
                            dbListView.updateProgress("解壓縮完成", 100);
                            actionButton.setVisibility(View.INVISIBLE);
                            break;

                        case 6:
                            dbListView.updateProgress("儲存空間不足", 100);
                            actionButton.setVisibility(View.VISIBLE);
                            break;

                        case 7:
                            dbListView.updateProgress("解壓縮失敗", 100);
                            actionButton.setVisibility(View.VISIBLE);

                            // A failed unzip clears both temp folders and the service's finished
                            // record, then offers only the leave step.
                            deleteTempFolders();
                            downloadManager.clearAlreadyFinishDownload();
                            setStep(11);
                            break;

                        case 8:
                            dbListView.updateProgress("刪除目前圖資資料夾中...", 100);
                            actionButton.setVisibility(View.INVISIBLE);
                            break;

                        case 9:
                            dbListView.updateProgress("移動下載圖資到記憶卡中...", 100);
                            actionButton.setVisibility(View.INVISIBLE);
                            break;

                        case 10:
                            dbListView.updateProgress("下載程序完成", 100);
                            actionButton.setVisibility(View.INVISIBLE);
                            break;

                        case 11:
                            dbListView.updateProgress("全部下載程序完成", 100);
                            actionButton.setVisibility(View.INVISIBLE);
                            // After the last set the flipper moves to the finished page.
                            viewFlipper.setDisplayedChild(2);
                            break;

                        case 13:
                            // The interval is divided by 1000 before it is shown, so 30000 becomes
                            // 30.
                            final String description = getResources().getString(R.string.ui_download_fail_server_busy_hint, String.valueOf(mCurrentTimeIntervalSec / 1000));
                            dbListView.setProgressValueText(description);
                            dbListView.setTextWarningColor();
                            actionButton.setVisibility(View.VISIBLE);
                            break;

                        default:
                            break;
                    }
                }
            }

            @Override
            public void onStopDownload(int service, Bundle data) {
                // A stop from the service shows the same page as completion.
                viewFlipper.setDisplayedChild(2);
            }
        };


        if (downloadManager == null) {
            downloadManager = DownloadServiceMessenger.getInstance();
        }

        // set activity as listener to update the progress
        downloadManager.setDownloadCallBack(downloadListener);

    }


    public boolean hasEnoughSpace() {
        boolean isEnough;

        // Needs selectedCategories already filled, since the size sum reads it.
        boolean isMain = hasCheckedMainItem();
        long totalDownloadSize = getTotalSize(selectedCategories);
        int location = DownloadSettings.getStorage(this);

        long internalFreeSize = Environment.getDataDirectory().getUsableSpace();
        long externalFreeSize = Environment.getExternalStorageDirectory().getUsableSpace();

        // Only main categories are checked for space. The test is strict, so 5 GB free against 5
        // GB needed fails; unknown locations use internal space.
        if (!isMain) {
            isEnough = true;
        } else if (location == DownloadSettings.STORAGE_INTERNAL) {
            isEnough = internalFreeSize - totalDownloadSize > 0;
        } else if (location == DownloadSettings.STORAGE_EXTERNAL) {
            isEnough = externalFreeSize - totalDownloadSize > 0;
        } else {
            isEnough = internalFreeSize - totalDownloadSize > 0;
        }
        return isEnough;
    }

    /**
     * Prepare categories from the selected items and hand them to the download service.
     */
    void prepareDownloadList() {
        ArrayList<ArrayList<DownloadFileInfo>> downloadList = new ArrayList<ArrayList<DownloadFileInfo>>();
        Set<Integer> keySet = selectedCategories.keySet();
        // The widget gets this same list object, which the loop below fills; each onReady pass
        // hides placeholder rows and shows the rest.
        categories = new ArrayList<ArrayList<DBVersionResult>>();

        dbListView.setItems(categories, new DBListViewWidget.ReadyListener() {
            @Override
            public void onReady() {
                resetUi();
                dbListView.hideCheckBoxes();
                for (int i = 0; i < dbListView.getChildCount(); i++) {
                    if (categories.get(i).get(0).getCategory() != 10
                            && categories.get(i).get(0).getCategory() != 11) {
                        dbListView.showItem(i);
                    }
                }
            }
        });

        // Checked positions are read again here, after setItems has been called with the new list.
        removeCheckedItems(dbListView.getCheckedItemPositions());
        dbListView.hideCheckBoxes();
        int settingStorage = DownloadSettings.getStorage(this);
        // Each pass removes the first key, so the map is empty afterwards and currentItems holds
        // the last category handled.
        while (!keySet.isEmpty()) {//選了幾個就有幾個
            // create one category for each iteration
            ArrayList<DownloadFileInfo> list = new ArrayList<DownloadFileInfo>();

            Integer firstKey = keySet.iterator().next();

            dbListView.stopIndeterminate();

            currentItems = selectedCategories.get(firstKey);
            selectedCategories.remove(firstKey);

            categories.add(currentItems);

            for (DBVersionResult item : currentItems) {
                // create item from currentItems
                String destFolderPath = getDestFolder();
                String unzipFolderPath = getUnzipFolder();
                String tempFolderPath = getTempFolder();

                DebugHelper.debugLog(DownloadService.TAG,
                        "\nCategory: " + item.getCategory()
                                + "\ndestFolderPath: " + destFolderPath
                                + "\nunzipFolderPath: " + unzipFolderPath
                                + "\ntempFolderPath: " + tempFolderPath);

                String url = item.getWebsite();

                int itemType = item.getCategory();
                String name = item.getVersion();
                long size = item.getSize();
                String extraPath = item.getIntro();
                String primaryPath = item.getHighSpeedUrl();
                String alternatePath = item.getLowSpeedUrl();

                // Main items are stored by the storage setting, other items by their url
                String localPath = url;
                // For example, a main item with storage STORAGE_DEFAULT gets the low-speed URL,
                // and one with STORAGE_SD_CARD gets the high-speed URL unless that value equals
                // DEFAULT or LEGACY.
                if (itemType == 0) {
                    if (settingStorage != DownloadSettings.STORAGE_DEFAULT
                            && settingStorage != DownloadSettings.STORAGE_LEGACY) {
                        localPath = primaryPath;
                    } else {
                        localPath = alternatePath;
                    }
                }

                // SD card access is reported only when the stored storage is STORAGE_SD_CARD.
                boolean hasSdCardAccess = settingStorage == DownloadSettings.STORAGE_SD_CARD;

                DownloadFileInfo fileInfo = new DownloadFileInfo(localPath, tempFolderPath, destFolderPath, unzipFolderPath, itemType
                        , name, size, extraPath, primaryPath, alternatePath, hasSdCardAccess);
                // Exclude placeholder item
                if (itemType != 10 && itemType != 11) {
                    list.add(fileInfo);
                }
            }

            // A category holding only placeholders sends nothing to the service but still stays in
            // categories as a row.
            if (list.size() > 0) {
                downloadList.add(list);
            }

        }

        // All selected categories go to the service in one call, in ascending list position.
        downloadManager.startDownload(this, downloadList);

        // Checks the rebuilt list, so only a main category actually queued turns SD card access
        // on.
        if (hasMainItem()) {
            DownloadSettings.setSdCardAccess(this, true);
        }

        // Step 2 turns the button into cancel for the running download.
        setStep(2);
    }

    /**
     * Both cancel-dialog answers call this before their own cleanup; it does nothing here.
     */
    public void onStatusReset() {

    }

}
