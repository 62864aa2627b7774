/*
 * Keeps TMC records as text files in a folder per TmcType, later uploads them and deletes each
 * file once sent. saveTmcCacheDataToTodayFile appends records to the file path the directory
 * helper gives for the type. uploadCacheDataIfExist lists that type's folder, reads each file's
 * single line, wraps it with UploadTMCThread.createTmcUploadInfo and sends it through the
 * WebAgent.Tmc call for the type. clearUpFileIfOutOfDate limits the folder size by removing the
 * file whose numeric name is smallest.
 */
package com.tortafen.navi;

import android.content.Context;

import com.tortafen.model.json.TmcSpeedUploadInfo;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.web.WebAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class TmcCacheFileAgent {

    private final static String TAG = "TmcCacheFileAgent";
    public static int TOTAL_HOURS_OF_ONE_DAY = 24;
    /**
     * Works out to 24 * 31 = 744 files, or 5 when UploadTMCThread.DEBUG is set; it is computed
     * once at class load, so changing TOTAL_HOURS_OF_ONE_DAY later does not change it.
     */
    public static int CACHE_FILE_LIMIT_COUNT = UploadTMCThread.DEBUG ? 5 : TOTAL_HOURS_OF_ONE_DAY * 31;//暫定可容納的存檔數為一個月的上線時間乘1小時一個檔

    public enum TmcType {
        LineTmcRoadArray,
        DotTmcArray,
    }

    public static void uploadCacheDataIfExist(Context context, TmcType type) {
        if (hasCacheData(context, type)) {
            try {
                File[] cacheDataArray = readCacheFileArray(context, type);
                if (cacheDataArray != null) {
                    // At most 24 files are handled per call, taken in whatever order listFiles
                    // returns; the rest wait for a later call.
                    int readyLimitFileProcessCount = TOTAL_HOURS_OF_ONE_DAY;

                    if (cacheDataArray.length <= TOTAL_HOURS_OF_ONE_DAY) {
                        readyLimitFileProcessCount = cacheDataArray.length;
                    }
                    for (int i = 0; i < readyLimitFileProcessCount; i++) {
                        File readyToReadFile = cacheDataArray[i];
                        final String cacheData = readTmcDataByFile(context, readyToReadFile, type);
                        // Empty or unreadable files are skipped and left on disk, so they are
                        // counted again on the next call.
                        if (cacheData != null && !cacheData.isEmpty()) {
                            DebugHelper.debugLog(TAG, "Has cache,start to upload " + readyToReadFile.getAbsolutePath() + "...");
                            TmcSpeedUploadInfo tmcInfo = UploadTMCThread.createTmcUploadInfo(context, cacheData);
                            if (type == TmcType.LineTmcRoadArray) {
                                DebugHelper.debugLog(TAG, "Has line_cache,start to upload " + readyToReadFile.getAbsolutePath() + " to line speed " + "updateStaticTimeTmcRoadArray");
                                WebAgent.Tmc.updateStaticEpochTimeTmcRoadArray(context, tmcInfo);
                            } else if (type == TmcType.DotTmcArray) {
                                DebugHelper.debugLog(TAG, "Has dot_cache,start to upload " + readyToReadFile.getAbsolutePath() + " to line speed " + "updateStaticTimeTmcArray");
                                WebAgent.Tmc.updateStaticEpochTimeTmcArray(context, tmcInfo);
                            }
                            // The file is deleted right after the upload call, without checking
                            // its outcome; an exception anywhere in the loop stops it and leaves
                            // the remaining files in place.
                            deleteCacheFile(context, readyToReadFile);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DebugHelper.debugLog(TAG, "no cache...");
        }
    }

    public static void saveTmcCacheDataToTodayFile(Context context, String tmcCacheData, final TmcType type) {
        try {
            DebugHelper.debugLog(TAG, "SaveTmcData:" + tmcCacheData + ",Type:" + type);
            File file = new File(getTmcFilePath(context, type));
            boolean exist = file.exists();
            // Opened in append mode, so each save adds to the existing file.
            FileWriter localFileWriter = new FileWriter(file, true);
            try {
                // The separator is written only when the file already existed, so records build up
                // on one line as "a;b;c" with no newline, which is why readTmcDataByFile can read
                // the whole file with one readLine.
                if (exist) {
                    localFileWriter.append(";");
                }
                localFileWriter.append(tmcCacheData);
                localFileWriter.flush();
            } finally {
                localFileWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearUpFileIfOutOfDate(Context context, TmcType type) {
        try {
            File folder = new File(getTmcFolderPath(context, type));
            // If the folder is missing, listFiles returns null and the length access throws; the
            // catch below turns that into a no-op.
            File[] cacheDataArray = folder.listFiles();
            int fileCount = cacheDataArray.length;
            // Only one file is removed per call, so a folder several files over the limit shrinks
            // by one each time.
            if (fileCount > CACHE_FILE_LIMIT_COUNT) {
                File oldestDateFile = findSmallestDateFile(cacheDataArray);
                if (oldestDateFile != null) {
                    oldestDateFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static File findSmallestDateFile(File[] cacheDataArray) {
        // Starting upper bound: a file whose name parses to this value or more is never picked.
        int tempDate = 2099123113;
        File f = null;
        try {
            for (File cacheFile : cacheDataArray) {
                // File names must parse as integers; a non-numeric name throws, the catch ends the
                // scan, and the best file found so far (possibly null) is returned.
                int fileName = Integer.valueOf(cacheFile.getName());
                if (fileName < tempDate) {
                    f = cacheFile;
                    tempDate = fileName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    public static File[] readCacheFileArray(Context context, TmcType type) {
        File file = new File(getTmcFolderPath(context, type));
        return file.listFiles();
    }


    public static String readTmcDataByFile(Context context, File file, TmcType type) {
        try {
            DebugHelper.debugLog(TAG, "readAllTmcSpotData");
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            try {
                // Only the first line is read; records saved by saveTmcCacheDataToTodayFile are
                // all on that line.
                return bufferedReader.readLine();
            } finally {
                bufferedReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void deleteCacheFile(Context context, File file) {
        try {
            DebugHelper.debugLog(TAG, "deleteCacheFile");
            boolean hasCache = file.exists();
            if (hasCache) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasCacheData(Context context, TmcType type) {
        // A null context or an empty or missing folder both give false.
        if (context == null)
            return false;
        try {
            File file = new File(getTmcFolderPath(context, type));
            File[] listFiles = file.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getTmcFilePath(Context context, TmcType type) {
        return DataDirectoryHelper.TmcCachePath.getTmcCacheFilePath(context, type);
    }

    public static String getTmcFolderPath(Context context, TmcType type) {
        return DataDirectoryHelper.TmcCachePath.getTmcCacheFolderByType(context, type);
    }
}
