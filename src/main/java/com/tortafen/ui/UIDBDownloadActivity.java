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
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.tortafen.OpeningActivity;
import com.tortafen.R;
import com.tortafen.model.bundle.DownloadFileInfo;
import com.tortafen.n5.download.DBListViewWidget;
import com.tortafen.service.DownloadService;
import com.tortafen.ui.login.UILoginMain;

import d2.AlertDialogHelper;
import d2.AppCleaner;
import d2.FileUtils;
import e3.Analytics2;
import e3.AppBuildInfo;
import e3.DialogUtil;
import e3.DialogUtils;
import e3.DownloadStateListener;
import e3.FavStore;
import e3.FileSizeUtil;
import e3.GpsLogFiles;
import e3.LogUtil;
import e3.NetworkUtil;
import e3.SettingsUtil;
import j3.DownloadManager;
import j3.FileInfo;
import n2.TempFileUtil;
import t2.DownloadClient;
import v3.UnzipTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

public class UIDBDownloadActivity extends BaseActivity {
    private final static String TAG = "DBDownload";

    DownloadClient downloadManager;
    DownloadStateListener downloadListener;
    boolean isDownloadStarted;
    int retryCount;
    boolean needsReload;
    final int maxRetries = 5;
    final int retryDelayMillis = 1000;
    Dialog progressDialog;
    Handler handler;

    @Override
    public void startLoading() {
        // State is reset before the manager is set up, because checkAndStartDownload and
        // loadDownloadList read these fields.
        isDownloadStarted = false;
        retryCount = 0;
        needsReload = false;
        initDownloadManager();
        checkAndStartDownload();
    }

    void initDownloadManager() {
        handler = new Handler();
        downloadManager = DownloadClient.getInstance();
        // The service is bound only when it is not already running.
        if (downloadManager != null && !downloadManager.isRunning()) {
            downloadManager.bindService();
        }
    }

    View.OnClickListener infoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Dialog infoDialog = DialogUtil.createInfoDialog(UIDBDownloadActivity.this);
            infoDialog.show();
        }
    };

    void checkAndStartDownload() {
        // When the service is already bound and running, its existing list is reused. Otherwise
        // the activity registers with the service and requests results.
        if (downloadManager.isBound() && downloadManager.isRunning()) {
            // Service is bound and running, load existing download list
            setStep(2);
            loadDownloadList();
        } else {
            downloadManager.attachActivity(this);
            downloadManager.registerClient(this);

            initDownloadCallbacks();
            observeDownloadProgress();
        }
    }

    void loadDownloadList() {
        ArrayList<ArrayList<FileInfo>> downloadedList = downloadManager.getCategories();

        // The list counts as loaded only when it is non-empty and its first category has items.
        // Anything else goes to the retry branch.
        if (downloadedList != null && downloadedList.size() > 0 && downloadedList.get(0) != null
                && downloadedList.get(0).size() > 0) {
            // Got download list
            categories = downloadedList;
            viewFlipper.setDisplayedChild(1);
            actionButton.setEnabled(true);

            // The placeholder is added before setItems so the widget receives it with the other
            // rows.
            addPlaceholderItem();

            dbListView.setItems(categories, new DBListViewWidget.ReadyListener() {
                @Override
                public void onReady() {
                    resetUi();
                    if (downloadManager.isRunning()) {
                        refreshDownloadList();
                        registerDownloadListener();
                    }
                }
            });
        } else {
            // retry loading download list
            retryCount++;
            if (retryCount < maxRetries) {
                downloadManager.requestDownloadInfo();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadDownloadList();
                    }
                }, retryDelayMillis);
            } else {
                Log.i(TAG, "con not get data from download-service");
                viewFlipper.setDisplayedChild(3);
            }
        }
    }

    public void initDownloadCallbacks() {
        /**
         * 檔案解壓縮監聽
         */
        if (unzipListener == null) {
            unzipListener = new UnzipTask.Listener() {

                @Override
                public void onStart() {
                    dbListView.setProgressValueText("開始解壓縮:0%");
                }

                @Override
                public void onError(String zipPath, String unzipFolderPath, long freeSizeBeforeUnzip) {
                    // The zip is deleted on failure so the failed archive is not left in the temp
                    // folder.
                    TempFileUtil.deleteFile(zipPath);
                    dbListView.setProgressValueText("解壓縮失敗");
                    dbListView.setTextWarningColor();
                    updateStep(10);
                }

                @Override
                public void onProgress(Integer progress) {
                    // let activity update its UI
                    dbListView.updateProgress("解壓縮", progress);
                }

                @Override
                public void onComplete(String result) {
                    dbListView.setProgressValueText("解壓縮完成");
                    dbDownloadManager.onUnzipFinished();
                }
            };
        }

        /**
         * 調整檔案儲存位置監聽，會把東西丟給 DownloadManager 設定給 listener
         */
        progressListener = new FileSizeUtil.ProgressCallback() {

            @Override
            public int getStorageMode() {
                return storageMode;
            }

            @Override
            public void onDeletingTemp() {
                dbListView.setProgressValueText("暫存資料刪除中...");
            }

            @Override
            public void onDeletingFolder() {
                dbListView.setProgressValueText("刪除目前圖資資料夾中...");
            }

            @Override
            public void onMovingFiles() {
                dbListView.setProgressValueText("移動下載圖資到記憶卡中...");
            }

            @Override
            public void onFinished(boolean success) {
                dbListView.setProgressValueText("下載程序完成");

                // When file moving finishes, the flow goes to step 6 and rebuilds the download
                // list from selectedCategories.
                setStep(6);
                restartDownload();
            }
        };

        initDownloadTask();
    }

    private void initDownloadTask() {
        // init must run before getInstance, which returns the manager it set up.
        DownloadManager.init(this, GpsLogFiles.getTempPath(this), getPatchUnzipFolder(), getTempFolder(),
                downloadCallback, progressListener);

        dbDownloadManager = DownloadManager.getInstance();
    }

    private void copyCheckedItems(SparseBooleanArray checkedPositions) {
        // LinkedHashMap keeps insertion order, which is ascending i. prepareDownloadList relies on
        // that order to queue categories top to bottom.
        selectedCategories = new LinkedHashMap<Integer, ArrayList<FileInfo>>();

        // Copy from checked items to selectedCategories
        for (int i = 0; i < checkedPositions.size(); i++) {
            // only copy checked
            if (checkedPositions.get(i)) {
                // ArrayList.clone copies the list but not the FileInfo objects. Removing items
                // from a selected list later, as onNextItem does, does not shrink the category
                // still held in categories, but changes to a shared FileInfo show in both.
                selectedCategories.put(i, (ArrayList<FileInfo>) categories.get(i).clone());
            }
        }
    }

    boolean hasMainItem() {
        boolean hasMain = false;

        if (categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                // Only the first item of each category decides its type. Type 0 is a main
                // category, and each category must be non-empty.
                if (!hasMain) {
                    FileInfo firstItem = categories.get(i).get(0);
                    hasMain = isMainItem(firstItem);
                }
            }
        }

        return hasMain;
    }

    boolean hasCheckedMainItem() {

        SparseBooleanArray checkedPositions = dbListView.getCheckedItemPositions();

        boolean hasMain = false;
        for (int i = 0; i < dbListView.getAdapter().getCount(); i++) {
            @SuppressWarnings("unchecked")
            ArrayList<FileInfo> category = (ArrayList<FileInfo>) dbListView.getAdapter().getItem(i);

            if (checkedPositions.get(i)) {
                FileInfo firstItem = category.get(0);
                hasMain = isMainItem(firstItem);
            }
            // Stops at the first checked main category. Unchecked rows leave hasMain false.
            if (hasMain) {
                break;
            }
        }
        return hasMain;
    }

    private boolean isMainItem(FileInfo firstItem) {
        return firstItem.getType() == 0;
    }

    boolean hasPatchItem() {
        boolean hasPatch = false;

        if (categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                if (!hasPatch) {
                    FileInfo firstItem = categories.get(i).get(0);
                    hasPatch = isPatchItem(firstItem);
                }
            }
        }

        return hasPatch;
    }

    private boolean isPatchItem(FileInfo firstItem) {
        // Type 7 marks a patch category.
        return firstItem.getType() == 7;
    }

    /**
     * Sets the local path of each main item to its primary path.
     */
    void setItemsToPrimaryPath() {
        for (ArrayList<FileInfo> category : categories) {
            FileInfo firstItem = category.get(0);

            if (firstItem.getType() == 0) {
                category.get(0).setLocalPath(category.get(0).getLocalPath());
            }
        }
    }

    /**
     * Sets the local path of each main item to its alternate path.
     */
    void setItemsToSecondaryPath() {
        for (ArrayList<FileInfo> category : categories) {
            FileInfo firstItem = category.get(0);

            if (firstItem.getType() == 0) {
                category.get(0).setLocalPath(category.get(0).getAlternatePath());
            }
        }
    }

    void deleteTempFolders() {
        String downloadTempDir = GpsLogFiles.DownloadPaths.getMainPath(UIDBDownloadActivity.this);
        String unzipTempDir = GpsLogFiles.DownloadPaths.getMainTempPath(UIDBDownloadActivity.this);

        // 刪除temp
        FileUtils.deleteFile(new File(downloadTempDir));
        FileUtils.deleteFile(new File(unzipTempDir));
    }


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


    @Override
    boolean interceptBack() {
        if (downloadManager != null) {
            // While a download is running, back is blocked and the exit dialog decides. With no
            // running service, it returns true.
            if (downloadManager.isRunning()) {
                showExitDialog();
                return false;
            }
        }
        return true;
    }


    /**
     * Warns user when AppBuildInfo.getAccountId() is not empty but not logged in.
     */
    private void showLoginDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.mapupdate_noLogin_dialog_title));
        builder.setMessage(activity.getResources().getString(R.string.mapupdate_noLogin_dialog_msg));
        builder.setPositiveButton(activity.getResources().getString(R.string.mapupdate_noLogin_dialog_positive),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (downloadManager != null) {
                            downloadManager.unbindActivity(activity);
                            downloadManager.clearCredentials(activity);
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
            // Clearing the listener stops service progress callbacks from reaching this activity
            // after it is destroyed.
            downloadManager.setListener(null);//會讓它不要繼續監聽
        }
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    void showExitDialog() {
        String accountId = AppBuildInfo.getAccountId(this);
        boolean hasAccountId = accountId != null && accountId.length() > 0;

        boolean isServiceStopped = false;
        if (downloadManager != null) {
            isServiceStopped = !downloadManager.isRunning();
        }

        //決定是否彈出需檢查是否需要中斷下載的警告視窗
        if (!hasAccountId && !isServiceStopped) {
            Dialog dlg = DialogUtil.createExitDialog(this, exitConfirmListener, cancelListener);
            dlg.show();
        } else {
            finish();
        }
    }

    DialogInterface.OnClickListener exitConfirmListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The download is cancelled before leaving, so the service does not keep running after
            // the return action.
            if (downloadManager != null) {
                downloadManager.cancelDownload();
            }

            handleBackAction();
        }
    };

    private void startDownload() {

        // No work is done without a network connection. The selection is not copied and the step
        // is unchanged.
        if (!NetworkUtil.isNetworkConnected(UIDBDownloadActivity.this)) {
            showToast(R.string.not_connect_internet);
            return;
        }

        // The selection must be copied before hasEnoughSpace, because the total size is summed
        // from selectedCategories.
        copyCheckedItems(dbListView.getCheckedItemPositions());

        if (hasEnoughSpace()) {
            if (hasCheckedMainItem()) {
                setItemsToSecondaryPath();
                SettingsUtil.DownloadSettings.setStorage(UIDBDownloadActivity.this, SettingsUtil.DownloadSettings.STORAGE_SD_CARD);//記錄下來
                setStorageAndStart(SettingsUtil.DownloadSettings.STORAGE_SD_CARD);//立即開始下載
            } else {
                // Without a main category, the checked rows are shown and checkboxes hidden before
                // the default storage mode is saved and the list is prepared.
                removeCheckedItems(dbListView.getCheckedItemPositions());
                dbListView.hideCheckBoxes();
                saveStorageAndPrepare(SettingsUtil.DownloadSettings.STORAGE_DEFAULT);//立即開始下載
            }
        } else {
            // Not enough space returns the flow to step 1 so the user can change the selection.
            showSizeNotEnoughDialog();
            setStep(1);
            return;
        }


    }

    private void showSizeNotEnoughDialog() {

        long totalDownloadSize = FileSizeUtil.getTotalSize(flattenItems(selectedCategories));
        int location = SettingsUtil.DownloadSettings.getStorage(this);

        long internalFreeSize = GpsLogFiles.getInternalFreeSize(this);
        long externalFreeSize = GpsLogFiles.getExternalFreeSize(this);
        // External free space is shown only when the setting equals STORAGE_EXTERNAL. Every other
        // setting shows internal free space, matching the check in hasEnoughSpace.
        long freeSize = location != SettingsUtil.DownloadSettings.STORAGE_INTERNAL
                && location == SettingsUtil.DownloadSettings.STORAGE_EXTERNAL ? externalFreeSize : internalFreeSize;

        AlertDialogHelper.createAlertDialog(
                this,
                getString(R.string.db_download_size_not_enough_title),
                String.format(getString(R.string.db_download_size_not_enough_content), NetworkUtil.formatSize(freeSize), NetworkUtil.formatSize(totalDownloadSize)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void restartDownload() {
        prepareDownloadList();
    }

    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            handleBackAction();
        }
    };

    void handleBackAction() {
        // Only returnMode 1 and 2 act. Any other value does nothing here.
        switch (returnMode) {
            case 1:
                AppCleaner.clearAndExit();
                break;

            case 2:
                returnToCaller();
                break;
        }
    }

    DialogInterface.OnClickListener proceedListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Stopping resets storage to default and deletes temp folders for each present type.
            // Main downloads also lose recorded SD card access.
            SettingsUtil.DownloadSettings.setStorage(UIDBDownloadActivity.this, SettingsUtil.DownloadSettings.STORAGE_DEFAULT);
            onStatusReset();

            //檢查是否有 Patch 檔案，如果有要把檔案刪除
            if (hasPatchItem()) {
                String patchDownloadTempDir = GpsLogFiles.DownloadPaths.getPatchPath(UIDBDownloadActivity.this);
                String patchUnzipTempDir = GpsLogFiles.DownloadPaths.getPatchTempPath(UIDBDownloadActivity.this);

                // 刪除temp
                FileUtils.deletePath(patchDownloadTempDir);
                FileUtils.deletePath(patchUnzipTempDir);
            }

            //檢查是否有 Main 檔案，如果有要把檔案刪除
            if (hasMainItem()) {
                String downloadTempDir = GpsLogFiles.DownloadPaths.getMainPath(UIDBDownloadActivity.this);
                String unzipTempDir = GpsLogFiles.DownloadPaths.getMainTempPath(UIDBDownloadActivity.this);

                // 刪除temp
                FileUtils.deletePath(downloadTempDir);
                FileUtils.deletePath(unzipTempDir);

                SettingsUtil.DownloadSettings.setSdCardAccess(UIDBDownloadActivity.this, false);
            }

            if (returnMode == 1) {
                AppCleaner.clearAndExit();
            } else {
                returnToCaller();
            }
        }
    };

    @Override
    public void showCancelDialog() {
        Dialog msgDlg;
        try {
            msgDlg = DialogUtil.createStopDialog(this, proceedListener, skipListener);
            msgDlg.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustLayoutHeight();
    }

    void adjustLayoutHeight() {
        final int ONE_THIRD = 3;//三分之一
        final Point screen = NetworkUtil.getScreenSize(this);
        // Integer division gives a third of the screen height, so 1920 becomes 640.
        final int MAX_TO_REACH = screen.y / ONE_THIRD;

        ViewGroup.LayoutParams vg = listContainer.getLayoutParams();
        vg.height = MAX_TO_REACH;//設定成螢幕的三分之一
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
        } else {
            super.onKeyDown(keyCode, event);
        }

        // Always returns true, so the back key and every other key count as handled. The result
        // from super is not used.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only returnMode 2 fills the menu, but true is returned in all modes.
        if (returnMode == 2) {
            super.onCreateOptionsMenu(menu);
        }
        return true;
    }

    DialogInterface.OnClickListener skipListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Skipping keeps downloaded files and only re-grants SD card access when a main
            // category exists.
            onStatusReset();
            if (hasMainItem()) {
                SettingsUtil.DownloadSettings.setSdCardAccess(UIDBDownloadActivity.this, true);
            }

            if (returnMode == 1) {
                AppCleaner.clearAndExit();
            } else {
                returnToCaller();
            }
        }
    };

    private void removeCheckedItems(SparseBooleanArray checkedPositions) {
        for (int i = 0; i < checkedPositions.size(); i++) {
            if (checkedPositions.get(i)) {
                dbListView.showItem(i);
            }
        }
    }

    @SuppressWarnings("unchecked")
    void refreshDownloadList() {
        dbListView.hideCheckBoxes();

        int currentIndex = downloadManager.getCurrentIndex();
        for (int i = 0; i < dbListView.getChildCount(); i++) {
            // Rows that are empty or not type 10 or 11 are shown, which leaves placeholder rows as
            // they are.
            if (categories.get(i) == null || categories.get(i).size() <= 0
                    || (categories.get(i).get(0).getType() != 10
                    && categories.get(i).get(0).getType() != 11)) {
                dbListView.showItem(i);
            }
        }

        // When the service is past the first category, row 0 is marked finished at 100 before the
        // current row is marked.
        if (currentIndex != 0) {
            // automatically mark previous item success
            dbListView.setCurrentItem(0);
            dbListView.updateProgress("下載完成", 100);
        }

        // mark current item and set progress
        dbListView.setCurrentItem(currentIndex);
        dbListView.setTotalSize(categories.get(currentIndex).size());
    }

    void setStorageAndStart(int storageType) {
        // Set download storage location
        SettingsUtil.DownloadSettings.setStorage(UIDBDownloadActivity.this, storageType);

        startDownloadIfNeeded(storageType);

    }

    void startDownloadIfNeeded(int storageType) {
        // Nothing starts while an ad is showing.
        boolean shouldStart = !downloadManager.isAdShowing();

        LogUtil.log(LogUtil.LEVEL_INFO, DownloadService.TAG,
                "startDownloadWhileAdsPlayFinish()" + shouldStart);

        if (shouldStart) {
            setItemsToPrimaryPath();
            saveStorageAndPrepare(storageType);
        }
    }

    void showDownloadChoiceDialog() {
        DialogUtil.showChoiceDialog(this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
                ,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog alertDialog = (AlertDialog) dialog;
                        int storageSelect = alertDialog.getListView().getCheckedItemPosition();

                        //把選擇寫至全域參數
                        SettingsUtil.DownloadSettings.setSelectedFolder(UIDBDownloadActivity.this, storageSelect);

                        startDownload();
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel
                        dialog.dismiss();
                    }
                });
    }

    void saveStorageAndPrepare(int storageType) {
        // Update SDCard setting
        SettingsUtil.DownloadSettings.setStorage(UIDBDownloadActivity.this, storageType);

        //把項目載入下載模式
        prepareDownloadList();
    }

    @SuppressWarnings("unchecked")
    void addPlaceholderItem() {
        if (categories != null) {
            boolean addPlaceholder = true;
            boolean hasMainItem = false;
            boolean hasPatchItem = false;
            for (int i = 0; i < categories.size(); i++) {
                // Check if needs a placeholder item
                if ((categories.get(i) != null && categories.get(i).size() > 0 &&
                        (categories.get(i).get(0).getType() == 10
                                || categories.get(i).get(0).getType() == 11))
                        || (categories.get(i) == null && categories.get(i).size() == 0)) {
                    addPlaceholder = false;
                }

                // Check if has main item
                if (!hasMainItem) {
                    // Reads get(0) of every category, so each category must be non-empty here.
                    hasMainItem = isMainItem(categories.get(i).get(0));
                }

                // Check if has patch item
                if (!hasPatchItem) {
                    hasPatchItem = isPatchItem(categories.get(i).get(0));
                }
            }

            // One type 10 category is appended at the end, and only when a main or patch category
            // exists and dbListView is set.
            if (dbListView != null && (hasMainItem || hasPatchItem) && addPlaceholder) {
                ArrayList<FileInfo> placeholder = new ArrayList<FileInfo>();
                FileInfo placeholderItem = new FileInfo();
                placeholderItem.setType(10);
                placeholder.add(placeholderItem);

                categories.add(placeholder);
            }
        }
    }

    private void checkSpaceAndStart() {
        copyCheckedItems(dbListView.getCheckedItemPositions());
        // Pending state is cleared before the size check, so it cannot affect canStartDownload.
        GpsLogFiles.clearPendingState(this);
        long totalDownloadSize = FileSizeUtil.getTotalSize(flattenItems(selectedCategories));
        // The bypass flag from Analytics2 can turn a false check into true. A true result opens
        // the storage choice dialog, and false starts the download directly.
        boolean check = GpsLogFiles.canStartDownload(this, hasCheckedMainItem(), totalDownloadSize);
        check = check || Analytics2.isDownloadBypassed(this);
        startDownloadOrConfirm(check);
    }

    private void startDownloadOrConfirm(boolean shouldConfirm) {
        if (shouldConfirm) {
            showDownloadChoiceDialog();
        } else {
            startDownload();
        }
    }


    @Override
    public String getGaCategory() {
        return this.getString(R.string.ga_category_db_map_page_status);
    }

    @Override
    public void bindEvents() {
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String accountId = AppBuildInfo.getAccountId(UIDBDownloadActivity.this);
                boolean requiresLogin = (accountId != null && accountId.length() > 0);

                boolean hasMain = hasCheckedMainItem();
                boolean isNotLoggedIn = !FavStore.isLoggedIn(UIDBDownloadActivity.this);
                // The login prompt is shown only when an account id exists, the user is not logged
                // in, and a main category is checked. Other selections skip the check.
                if (requiresLogin && isNotLoggedIn && hasMain) {
                    //使用者沒登，要顯示登入對話窗
                    showLoginDialog(UIDBDownloadActivity.this);
                    return;
                }

                // The tag must be an Integer, since it is unboxed here. 1 starts, 2 and 5 cancel,
                // 10 reloads the list, and 11 leaves by returnMode.
                switch ((Integer) actionButton.getTag()) {
                    case 1:
                        // The permission request is fired first and the explanation dialog is
                        // shown alongside it. Its positive button continues to checkSpaceAndStart.
                        if (GpsLogFiles.DownloadPaths.sdCardPermissionRequired) {
                            DialogUtils.MessageDialog.requestSdCardPermission(UIDBDownloadActivity.this);
                            //並彈出解釋視窗
                            showSdCardPermissionDialog();
                        } else {
                            checkSpaceAndStart();
                        }
                        break;

                    case 2:
                    case 5:
                        downloadManager.cancelDownload();
                        showCancelDialog();
                        break;

                    case 10:
                        viewFlipper.setDisplayedChild(0);
                        observeDownloadProgress();
                        break;

                    case 11:
                        switch (returnMode) {
                            case 1:
                                AppCleaner.clearAndExit();
                                System.exit(0);
                                finish();
                                break;

                            case 2:
                                returnToCaller();
                                break;
                        }
                        break;
                }
            }
        });
        dbListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                checkBox.toggle();

                // The action button is enabled only while at least one row is checked.
                if (dbListView.isNoneChecked()) {
                    actionButton.setEnabled(false);
                } else {
                    actionButton.setEnabled(true);
                }

            }
        });
    }

    public void observeDownloadProgress() {
        dbDownloadManager.requestResults(requestId, new DownloadManager.ResultCallback() {

            @Override
            public void onTimeout() {
                viewFlipper.setDisplayedChild(3);
                Analytics2.logDebug(TAG, "timeout!");
                showMessage(getString(R.string.scratch_card_null_result_2));
            }

            @Override
            public void onShowProgress() {
                viewFlipper.setDisplayedChild(2);
            }

            @Override
            public void onNoResponse() {
                Analytics2.logWarning(appContext, TAG, "onNoResponse(),maybe socket timeout or no conection.");
                viewFlipper.setDisplayedChild(3);
            }

            @Override
            public void onNextItem() {
                // currentItems is the category most recently taken by prepareDownloadList. Before
                // that it is null and the callback does nothing.
                if (currentItems == null) {
                    return;
                }

                // An empty queue is reported back to the manager instead of starting a download.
                if (currentItems.size() == 0) {
                    Analytics2.logWarning(appContext, TAG, "dbVersionResulQueue size:" + currentItems.size());
                    dbDownloadManager.onQueueEmpty();
                } else {
                    // start first in queue
                    FileInfo expectedItem = currentItems.get(0);
                    showCurrentItem(expectedItem);
                    downloadItem(expectedItem);
                    currentItems.remove(expectedItem);
                }
            }

            @Override
            public void onResultsReceived(ArrayList<ArrayList<FileInfo>> results) {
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
            public void onItemsIgnored(ArrayList<FileInfo> ignoredItems) {
            }

            @Override
            public void onFinished() {
            }
        });

    }

    public void downloadItem(FileInfo item) {
        if (currentItems == null) {
            return;
        }
        String downloadPath = getDownloadPath(item);
        // Patch items unzip into the patch folder. All other types use the regular unzip folder.
        String unzipFolderPath = isPatchItem(item) ? getPatchUnzipFolder() : getUnzipFolder();
        String tempFolderPath = getTempFolder();
        showCurrentItem(item);
        dbDownloadManager.download(this, downloadPath, unzipFolderPath, tempFolderPath, downloadCallback,
                progressListener, item);
        LogUtil.log(true, TAG, "download url:" + item.getUrl());
    }


    void registerDownloadListener() {
        downloadListener = new DownloadStateListener() {

            @Override
            public void onExit(int service, Bundle data) {
                finish();
                OpeningActivity.restartApp(UIDBDownloadActivity.this);
            }

            @Override
            public void onError(int service, Bundle data) {
                actionButton.setVisibility(View.VISIBLE);
                showCancelDialog();
            }

            @Override
            public void onProgress(int service, Bundle data) {
                final int mCurrentTimeIntervalSec = data.getInt("mCurrentTimeIntervalSec");
                final int mDownloadingItemIndex = data.getInt("mDownloadingItemIndex");
                final int mUnzipIndex = data.getInt("mUnzipIndex");
                final int mCategoryIndex = data.getInt("mCategoryIndex");
                final int mStatus = data.getInt("mStatus");
                final float progressValue = data.getFloat("progressValue");
                final boolean isDownloading = data.getBoolean("isDownloading");

                // Skip updates while not downloading yet
                if (isDownloading && categories.size() != 0 && categories.get(mDownloadingItemIndex).size() != 0) {

                    // Counts remaining items from the end. For example, a category of 5 with
                    // mCategoryIndex 2 shows 3, and the unzip count below works the same way from
                    // mUnzipIndex.
                    final int currentVR = categories.get(mDownloadingItemIndex).size() - mCategoryIndex;
                    final int currentVRUnzip = categories.get(mDownloadingItemIndex).size() - mUnzipIndex;

                    showCurrentItem(categories.get(mDownloadingItemIndex).get(mCategoryIndex));
                    dbListView.setCurrentItem(mDownloadingItemIndex);
                    dbListView.setTotalSize(categories.get(mDownloadingItemIndex).size());
                    dbListView.setTextNormalColor();

                    switch (mStatus) {
                        case 0:
                        case 1:
                            setStep(2);
                            dbListView.setProgressValueText(R.string.ui_download_ready_to);
                            dbListView.showVrIndex(categories.get(mDownloadingItemIndex).get(0).getType(), currentVR);
                            dbListView.updateProgress("下載", progressValue);
                            actionButton.setVisibility(View.VISIBLE);
                            break;

                        case 3:
                            dbListView.updateProgress("開始解壓縮:", 0.0F);
                            actionButton.setVisibility(View.INVISIBLE);
                            break;

                        case 4:
                            dbListView.showVrIndex(categories.get(mDownloadingItemIndex).get(0).getType(), currentVRUnzip);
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

                        // After an unzip failure, both main temp folders are deleted and the
                        // service download is cleared before moving to step 11, so the next
                        // attempt starts without partial files.
                        case 7:
                            dbListView.updateProgress("解壓縮失敗", 100);
                            actionButton.setVisibility(View.VISIBLE);

                            deleteTempFolders();
                            downloadManager.clearDownload();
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
                            viewFlipper.setDisplayedChild(2);
                            break;

                        case 13:
                            // Integer division by 1000, so 2500 is shown as "2" and values under
                            // 1000 show "0".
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
            public void onStopped(int service, Bundle data) {
                viewFlipper.setDisplayedChild(2);
            }
        };


        // The listener can be registered before startLoading has set downloadManager, so the
        // instance is fetched here if needed.
        if (downloadManager == null) {
            downloadManager = DownloadClient.getInstance();
        }

        // set activity as listener to update the progress
        downloadManager.setListener(downloadListener);

    }


    public boolean hasEnoughSpace() {
        boolean isEnough;

        boolean isMain = hasCheckedMainItem();
        long totalDownloadSize = FileSizeUtil.getTotalSize(flattenItems(selectedCategories));
        int location = SettingsUtil.DownloadSettings.getStorage(this);

        long internalFreeSize = GpsLogFiles.getInternalFreeSize(this);
        long externalFreeSize = GpsLogFiles.getExternalFreeSize(this);

        // Selections without a main category always pass. Only main downloads are checked against
        // free space.
        if (!isMain) {
            isEnough = true;
        } else if (location == SettingsUtil.DownloadSettings.STORAGE_INTERNAL) {
            // The comparison is strict, so free space exactly equal to the total size counts as
            // not enough. For example, 100 MB free for 100 MB of files gives false.
            isEnough = internalFreeSize - totalDownloadSize > 0;
        } else if (location == SettingsUtil.DownloadSettings.STORAGE_EXTERNAL) {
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
        // categories is replaced by a new empty list before setItems, and is filled only by the
        // loop below. The widget therefore gets the same list object that the loop later adds the
        // selected categories to.
        categories = new ArrayList<ArrayList<FileInfo>>();

        dbListView.setItems(categories, new DBListViewWidget.ReadyListener() {
            @Override
            public void onReady() {
                resetUi();
                dbListView.hideCheckBoxes();
                for (int i = 0; i < dbListView.getChildCount(); i++) {
                    if (categories.get(i).get(0).getType() != 10
                            && categories.get(i).get(0).getType() != 11) {
                        dbListView.showItem(i);
                    }
                }
            }
        });

        removeCheckedItems(dbListView.getCheckedItemPositions());
        dbListView.hideCheckBoxes();
        int settingStorage = SettingsUtil.DownloadSettings.getStorageMode(this);
        // Each pass takes the first remaining key, in the insertion order kept by the
        // LinkedHashMap, and removes it from selectedCategories. The loop therefore ends when
        // every selected category has been moved, and selectedCategories is left empty afterwards.
        while (!keySet.isEmpty()) {//選了幾個就有幾個
            // create one category for each iteration
            ArrayList<DownloadFileInfo> list = new ArrayList<DownloadFileInfo>();

            Integer firstKey = keySet.iterator().next();

            dbListView.stopIndeterminate();

            currentItems = selectedCategories.get(firstKey);
            selectedCategories.remove(firstKey);

            categories.add(currentItems);

            for (FileInfo item : currentItems) {
                // create item from currentItems
                String destFolderPath = getDestFolder();
                String unzipFolderPath = getUnzipFolder();
                String tempFolderPath = getTempFolder();

                LogUtil.log(LogUtil.LEVEL_INFO, DownloadService.TAG,
                        "\nCategory: " + item.getType()
                                + "\ndestFolderPath: " + destFolderPath
                                + "\nunzipFolderPath: " + unzipFolderPath
                                + "\ntempFolderPath: " + tempFolderPath);

                String url = item.getUrl();

                int itemType = item.getType();
                String name = item.name;
                long size = item.size;
                String extraPath = item.extraPath;
                String primaryPath = item.primaryPath;
                String alternatePath = item.secondaryPath;

                // Main items are stored by the storage setting, other items by their url
                String localPath = url;
                if (itemType == 0) {
                    if (settingStorage != SettingsUtil.DownloadSettings.STORAGE_DEFAULT
                            && settingStorage != SettingsUtil.DownloadSettings.STORAGE_LEGACY) {
                        localPath = primaryPath;
                    } else {
                        localPath = alternatePath;
                    }
                }

                // The SD card flag is set only for the STORAGE_SD_CARD mode, read once before the
                // loop, so all items of one call share it.
                boolean hasSdCardAccess = settingStorage == SettingsUtil.DownloadSettings.STORAGE_SD_CARD;

                DownloadFileInfo fileInfo = new DownloadFileInfo(localPath, tempFolderPath, destFolderPath, unzipFolderPath, itemType
                        , name, size, extraPath, primaryPath, alternatePath, hasSdCardAccess);
                // Exclude placeholder item
                if (itemType != 10 && itemType != 11) {
                    list.add(fileInfo);
                }
            }

            if (list.size() > 0) {
                downloadList.add(list);
            }

        }

        downloadManager.setDownloadList(this, downloadList);

        // Once a main category is queued, SD card access is recorded as granted. skipListener does
        // the same, and proceedListener clears it.
        if (hasMainItem()) {
            SettingsUtil.DownloadSettings.setSdCardAccess(this, true);
        }

        setStep(2);
    }

    public void onStatusReset() {

    }

}
