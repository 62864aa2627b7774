/*
 * Installs downloaded map and VR data from their unzip folders into the live data folders.
 * runUpdateNewDBData shows a non-cancelable progress dialog on the UI thread. A worker thread then
 * reads the new-data flags from SettingsManager and the download service's finished flag, checks
 * the unzipped map against LoseFileChecker's required-file list, and hands each data set to
 * moveData. When anything was installed, it deletes the temp folder and shows a toast. It then
 * stops an idle download service, clears both flags and dismisses the dialog, while isMapDataExist
 * applies the same required-file check to the installed database.
 */
package com.tortafen.utility.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.api.utility.FileApi;
import com.tortafen.service.DownloadServiceMessenger;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.LoseFileChecker;
import com.tortafen.utility.SettingsManager;

import java.io.File;
import java.util.ArrayList;

public class MapDatabaseHelper {
    private static final String TAG = "NaviKing";

    /**
     * Removes the folder tree only when the path exists, so a missing path does nothing.
     */
    static void deleteTempFolder(String unzipFolderPath){
        File unzipFolderFile = new File(unzipFolderPath);
        boolean isUnzipFolderExist = unzipFolderFile.exists();
        if(isUnzipFolderExist)
            FileApi.deleteDir(unzipFolderFile);
    }

    // category 7: VR data, category 0: map data
    static void moveData(Context context, int category, String destFolderPath, String unzipFolderPath){
        // VR data (7) is merged by copying the unzipped tree over the destination and then
        // deleting the unzipped copy. Map data (0) replaces the destination outright, and any
        // other category does nothing.
        File destFolderFile = new File(destFolderPath);
        File unzipFolderFile = new File(unzipFolderPath);
        if(category == 7){
            boolean isUnzipFolderExist = unzipFolderFile.exists();
            if(isUnzipFolderExist){
                FileApi.copyDirectory(unzipFolderFile.getAbsolutePath(),destFolderFile.getAbsolutePath());
                FileApi.deleteDir(unzipFolderFile);
            }
        }else if(category == 0){
            boolean isUnzipFolderExist = unzipFolderFile.exists();
            boolean isDBFolderExist = destFolderFile.exists();
            Log.i(TAG,"destFolderPath:" + destFolderPath);
            Log.i(TAG,"isDBFolderExist:" + isDBFolderExist);
            // The old database folder is deleted first, even when no unzipped folder exists.
            if(isDBFolderExist) {
                Log.i(TAG,"deleteDir():" + isDBFolderExist);
                FileApi.deleteDir(destFolderFile);
            }

            if(isUnzipFolderExist){
                // The move target comes from the unzip path, not from destFolderPath: the temp
                // segment is cut out, so .../LocalKingMapTemp/Unzip/DB becomes .../DB. A device
                // passing the DeviceHelper.N5 check uses the LocalKingMapTempN5 segment instead,
                // and if the segment is absent the path is left unchanged.
                String newDestFolderFile;
                if (DeviceHelper.N5.isNaviKingN5(context)) {
                    newDestFolderFile = unzipFolderPath.replace("LocalKingMapTempN5/Unzip/", "");
                } else {
                    newDestFolderFile = unzipFolderPath.replace("LocalKingMapTemp/Unzip/", "");
                }
                Log.i(TAG,"newDestFolderFile:" + newDestFolderFile);
                FileApi.moveTo(unzipFolderPath, newDestFolderFile);
            }
        }

    }

    /**
     * The dialog is shown on the UI thread, and the file moves run on a thread of their own. The
     * non-cancelable dialog blocks input until the install ends.
     */
    public static void runUpdateNewDBData(final Activity activity) {
        final Context context = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final ProgressDialog dialog = new ProgressDialog(context);
                dialog.setTitle(R.string.new_db_updating);
                dialog.setMessage(context.getString(R.string.ui_dialog_body_msg_wait));
                dialog.setIndeterminate(false);
                dialog.setCancelable(false);
                dialog.show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Map data is installed when either the settings flag marks new map data
                        // or the download service reports a finished download; the VR step below
                        // uses the same rule.
                        boolean isNewMap = SettingsManager.DBUpdate.hasNewMapData(context);
                        boolean isNewVR = SettingsManager.DBUpdate.hasNewVRData(context);
                        boolean isAlreadyFinishDownload = DownloadServiceMessenger.getInstance().isAlreadyFinishDownload();
                        DebugLog.logD(DebugLog.DOWNLOAD_SERVICE,TAG,"isAlreadyFinishDownload:" + isAlreadyFinishDownload);
                        DebugLog.logD(DebugLog.DOWNLOAD_SERVICE,TAG,"isNewVR:" + isNewVR);
                        DebugLog.logD(DebugLog.DOWNLOAD_SERVICE,TAG,"isAlreadyFinishDownload:" + isAlreadyFinishDownload);
                        boolean isShowUpdateToast = false;
                        if(isNewMap || isAlreadyFinishDownload) {
                            String oldMapPath = DataDirectoryHelper.getEngineDBPath(context);
                            String newdbPath = DataDirectoryHelper.UnzipFolder.getUnzipMapFolderPath(context);

                            Log.i(TAG,"oldMapPath:" + oldMapPath);
                            Log.i(TAG,"newdbPath:" + newdbPath);
                            // The unzipped map is checked against its list of required files. If
                            // any file is missing, the move is skipped and the installed database
                            // stays as it was.
                            ArrayList<String> checkedFileList = LoseFileChecker.getNecessaryFileList(context, newdbPath);
                            boolean isMissingFile = LoseFileChecker.checkMissingFileFromList(newdbPath, checkedFileList);
                            if((isNewMap || isAlreadyFinishDownload) && !isMissingFile){
                                Log.i(TAG,"update new Map data");
                                moveData(context, 0, oldMapPath, newdbPath);
                                isShowUpdateToast = true;
                            }
                        }

                        if(isNewVR || isAlreadyFinishDownload) {
                            Log.i(TAG,"update new VR data");
                            String oldVR = DataDirectoryHelper.getUserDataFolderPath(context) + "VR";
                            String newVR = DataDirectoryHelper.UnzipFolder.getVRUnzipFolderPath(context);
                            // Existence is read before moveData because the VR move deletes the
                            // unzipped folder, so checking afterwards would always give false.
                            // Only a folder that existed counts as an update.
                            boolean isVRUnzipFolderExist = new File(newVR).exists();
                            moveData(context, 7, oldVR, newVR);
                            if(isVRUnzipFolderExist)
                                isShowUpdateToast = true;
                        }

                        if(isShowUpdateToast) {
                            // The temp folder is cleared only when something was installed, so an
                            // unzipped map that failed the file check survives when nothing else
                            // updated.
                            deleteTempFolder(DataDirectoryHelper.UnzipFolder.getTempFolderPath(context));
                            // The toast is posted back to the UI thread because this code runs on
                            // the worker thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "圖資資料更新", Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        // The service, its notification and its finished flag are cleared only
                        // when no download is running, so an active download keeps its service.
                        if(!DownloadServiceMessenger.getInstance().isServiceDownloading()) {
                            DownloadServiceMessenger.getInstance().stopdService(context);
                            DownloadServiceMessenger.getInstance().cleanNotification();
                            DownloadServiceMessenger.getInstance().clearAlreadyFinishDownload();
                        }

                        // Both new-data flags are cleared whatever the outcome, including when the
                        // map was skipped for missing files. After this, only the service's
                        // finished flag can trigger another install.
                        SettingsManager.DBUpdate.setNewMapData(context, false);
                        SettingsManager.DBUpdate.setNewVRData(context, false);

                        // Dismissal comes last, after all moves and cleanup, which ends the input
                        // block.
                        dialog.dismiss();
                    }
                }).start();
            }
        });
    }
    /**
     * Returns true only if the engine directory exists and none of its required files is missing.
     * When the directory is absent, the cached database path is cleared through
     * DataDirectoryHelper.clearDbPath.
     */
    public static boolean isMapDataExist(Context context){
        boolean isExist= false;
        boolean isDirExist = DataDirectoryHelper.isEngineDirExist(context);
        if(isDirExist){
            String dbPath = DataDirectoryHelper.getEngineDBPath(context);
            ArrayList<String> checkedFileList = LoseFileChecker.getNecessaryFileList(context, dbPath);
            boolean isMissingFile = LoseFileChecker.checkMissingFileFromList(dbPath, checkedFileList);
            if(!isMissingFile)
                isExist = true;

        }else{
            DataDirectoryHelper.clearDbPath();
        }
        return isExist;
    }


}
