/*
 * Checks that the map engine data folder holds every file it needs and reports the result through
 * DbCheckCorrectInterface. checkDataBase drives the check: if the engine directory exists, it
 * builds the required file list and then tests each name for existence. It also checks that a map
 * version can be read. The list comes from a check-list file in the data folder or, when that file
 * is absent, from the bundled asset "check_file_necessary". Exactly one of the three callbacks
 * runs, synchronously on the caller's thread.
 */
package com.tortafen.utility;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LoseFileChecker {

    private static final String TAG = "LoseFileChecker";

    /**
     * check the check-list file is exist in db folder.
     *
     * @return true, if the check-list file can be found in db folder.
     *         false, if the check-list file is not exist.
     */
    public static boolean isCheckListInDbFolder(String dbCheckListPath) {
        // A File made with new is never null, so the result depends only on exists().
        File dbCheckFile = new File(DataDirectoryHelper.getCheckFileListFullPath(dbCheckListPath));
        return (dbCheckFile != null && dbCheckFile.exists());
    }

    /**
     * checkFileNameList must not be null; an empty list gives false.
     */
    public static boolean checkMissingFileFromList(String dbPath, ArrayList<String> checkFileNameList){
        boolean isMissingFile = false;

        if(!dbPath.endsWith("/")){
            dbPath += "/";
        }

        for (String eachListFileName : checkFileNameList) {
            File fileCheckObj = new File(dbPath, eachListFileName);
            // The loop stops at the first missing name, so only that name is logged.
            if (!fileCheckObj.exists()) {
                isMissingFile = true;
                DebugHelper.debugLog(TAG, "Check missing file:" + eachListFileName);
                break;
            } else {
                isMissingFile = false;
            }
        }

        return isMissingFile;
    }

    public static boolean checkMapVersionFileFail(Context ctx) {
        return ClientUpdateHelper.getMapVersion(ctx) == null;
    }

    public static void checkDataBase(Context ctx, DbCheckCorrectInterface dbCheckCorrectInterface) {
        DebugHelper.debugLog(TAG, "checkDataBase()");

        boolean isEngineDirExist = DataDirectoryHelper.isEngineDirExist(ctx);

        if (isEngineDirExist) {

            String dbPath = DataDirectoryHelper.getEngineDBPath(ctx);

            ArrayList<String> checkedFileList = getNecessaryFileList(ctx, dbPath);
            boolean isMissingAnyNecessaryFile = checkMissingFileFromList(dbPath, checkedFileList);
            // Both checks run even when a file is already missing, and either failure reports
            // onCheckMissingFileFail.
            boolean isMapVersionFail = checkMapVersionFileFail(ctx);

            if (isMissingAnyNecessaryFile || isMapVersionFail) {
                dbCheckCorrectInterface.onCheckMissingFileFail();
            } else {
                dbCheckCorrectInterface.onEngineDirCheckSuccess();
            }

        } else {
            // No file checks happen when the engine directory is absent.
            dbCheckCorrectInterface.onEngineDirCheckFail();
        }
    }

    public static ArrayList<String> getNecessaryFileList(Context ctx, String dbPath){

        ArrayList<String> checkedFileList;

        if (isCheckListInDbFolder(dbPath)) {
            checkedFileList = getNecessaryFileListFromDbFolder(dbPath);
        }else{
            checkedFileList = getNecessaryFileListFromAsset(ctx);
        }
        return checkedFileList;
    }

    public static ArrayList<String> getNecessaryFileListFromAsset(Context ctx){
        ArrayList<String> checkList = null;

        try {
            // An IOException while opening the asset makes the method return null instead of a
            // list.
            InputStreamReader inputStreamReader = new InputStreamReader(ctx.getAssets().open("check_file_necessary"));
            checkList = readCheckFileListByStream(inputStreamReader);
            inputStreamReader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return checkList;
    }

    private static ArrayList<String> getNecessaryFileListFromDbFolder(String dbPath){
        ArrayList<String> checkList = null;

        try {
            // A missing check-list file or a read error also returns null.
            InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(
                new File(DataDirectoryHelper.getCheckFileListFullPath(dbPath))));

            checkList = readCheckFileListByStream(inputStreamReader);
            inputStreamReader.close();

        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return checkList;
    }

    /**
     * Lines are not trimmed. Reading stops at the first empty line or end of stream, and lines
     * starting with '#' are skipped. Returns an empty list when no entries are found.
     */
    private static ArrayList<String> readCheckFileListByStream(InputStreamReader inputStreamReader){
        ArrayList<String> checkList = new ArrayList<String>();
        try {
            BufferedReader input = new BufferedReader(inputStreamReader);

            String eachListFileName = input.readLine();
            boolean needToCheck;
            while (eachListFileName != null && !eachListFileName.equals("")) {
                // Example: the lines "#x", "a.db", "" and "b.db" give only [a.db], because the
                // empty line ends the reading.
                needToCheck = !eachListFileName.startsWith("#");

                if(needToCheck){
                    checkList.add(eachListFileName);
                }

                eachListFileName = input.readLine();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return checkList;
    }

    /**
     * Receives the single outcome of checkDataBase: success, no engine directory, or a missing
     * file or unreadable map version.
     */
    public interface DbCheckCorrectInterface {
        void onEngineDirCheckSuccess();

        void onEngineDirCheckFail();

        void onCheckMissingFileFail();
    }
}
