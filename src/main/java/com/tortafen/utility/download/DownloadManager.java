/*
 * Drives the update steps: a version check, a resumable download, unzipping and setting up the
 * database folder, each started as a task on a new cached thread pool. A single shared instance is
 * created by initDownloadManager, read through getDownloadManager and cleared by
 * releaseDownloadManager. Each step keeps the task it started in a field, so the cancel methods
 * reach the latest one. isDownloadProcessing is set by download and cleared by the cancel methods
 * or setIsDownloading.
 */
package com.tortafen.utility.download;

import android.app.Activity;

import com.tortafen.utility.DBFileUtils;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.task.VersionCheckUpdateTask;
import com.tortafen.utility.unzip.UnZipUtils;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class DownloadManager {

	private final static String TAG = "DBDownload";
	private final static boolean DEBUG = true;
	static String TAG_PREX = "DownloadManager";


	/**
	 * Receives version-check results and follow-up events; checkVersion hands it to
	 * VersionCheckUpdateTask, and startNextDownload forwards to its startNextDownload.
	 */
	public interface DownloadMangerInterface{
		void checkDataVersionResult( ArrayList<ArrayList<DBVersionResult>> arrayList);
		void checkAppVersionResult(ArrayList<DBVersionResult> arrayList);
		void noNewDataVersion();
		void noNewAppVersion();
		void onNoResponse();
		void timeout();
		void startNextDownload();
	}
	
	
	/**
	 * Static, so it is shared by every instance; set only by setDownloadDbForUpdateDone and not
	 * reset anywhere here.
	 */
	private static boolean mDownloadDateBaseAllDoneForShowDialog = false;

	VersionCheckUpdateTask mVersionCheckTask;
	Downloader mDownloader;
	DBFileUtils mDBFileUtils;
	UnZipUtils mUnZipUtils;
	
	DBVersionResult mCurrentResult;
	DownloadMangerInterface mDownloadMgrCallBack;
	boolean isDownloadProcessing = false;
	Activity mActivity;
	
	public static DownloadManager mDownloadManager ;

	public DownloadManager(Activity activity,String _sdcardNaviPath,
			String _unzipDBFolderPath,
			String _tempFolderPath,Downloader.DownloadCallBack downloaderCallBack,DBFileUtils.DBFileUtilsCallBack dBFileUtilsCallBack) {

		mActivity = activity;
		initialize(activity, _sdcardNaviPath, _unzipDBFolderPath, _tempFolderPath,
				downloaderCallBack,dBFileUtilsCallBack);

	}
	
    /**
     * Builds a new Downloader and DBFileUtils from the given paths and callbacks. download() calls
     * it again, so each download replaces the previous task objects.
     */
    private void initialize(Activity activity,String _destFolderPath,
    		String _unzipDBFolderPath,
    		String _tempFolderPath,Downloader.DownloadCallBack downloaderCallBack,
    		DBFileUtils.DBFileUtilsCallBack dBFileUtilsCallBack) {

    	mDownloader = new Downloader(activity,_tempFolderPath, downloaderCallBack);
		mDBFileUtils = new DBFileUtils(activity, _destFolderPath,
				_unzipDBFolderPath, _tempFolderPath, dBFileUtilsCallBack);
	}

    /**
     * Stores the callback for later use by startNextDownload, then starts a new check task.
     * Results arrive through the callback from that task, not as a return value.
     */
    public void checkVersion(int checkDownloadVersionType,DownloadMangerInterface downloadInterface) {

    	DebugHelper.debugLog(DEBUG, TAG,  TAG_PREX + ":checkVersion()");
    	mDownloadMgrCallBack = downloadInterface;
    	mVersionCheckTask = new VersionCheckUpdateTask(mActivity,checkDownloadVersionType, downloadInterface);
    	mVersionCheckTask.execute();
	}

	public void download(Activity activity,
			String _destFolderPath,
			String _unzipDBFolderPath, String _tempFolderPath,
			Downloader.DownloadCallBack downloaderCallBack,
			DBFileUtils.DBFileUtilsCallBack dBFileUtilsCallBack,DBVersionResult dbversionResult) {
		
		DebugHelper.debugLog(DEBUG, TAG,  TAG_PREX + ":download()");

		// Stored before the null checks and initialize, so a null argument still replaces the
		// previous result and the Downloader.
		mCurrentResult = dbversionResult;
		
		initialize(activity, _destFolderPath, _unzipDBFolderPath, _tempFolderPath, 
				downloaderCallBack,dBFileUtilsCallBack);

		if (dbversionResult == null) {
			return;
		}

		if (mCurrentResult == null) {
			return;
		}
		
		// Resume mode is set before the task starts. The address used is mWebsite, not the high-
		// or low-speed one.
		mDownloader.setResumeDownloadMode(true);
		mDownloader.executeOnExecutor(Executors.newCachedThreadPool(), dbversionResult.mWebsite);
		isDownloadProcessing = true;
	}

	/**
	 * Relies on download() having stored a non-null result first.
	 */
	public boolean isDownloadingVRFile(){
		return (mCurrentResult.getCategory()==DBVersionResult.UPDATE_CATE_VR);
	}
	
	public int getDownloadCategory(){
		return mCurrentResult.getCategory();
	}
	
	public void setIsDownloading(boolean isDownloading){
		this.isDownloadProcessing = isDownloading;
	}
	public boolean isDownloading(){
		return isDownloadProcessing;
	}
	
	/**
	 * Clears the zip through the Downloader before cancelling it, which cancleDownload does not
	 * do.
	 */
	public void deleteZipFile(){

		DebugHelper.debugLog(DEBUG, TAG,  TAG_PREX + ":deleteZipFile()");

		if (mDownloader == null) {
			return;
		}

		mDownloader.clearZipFile();
		mDownloader.cancel(true);
		
		isDownloadProcessing = false;
	}

	public void cancleDownload() {
		
		DebugHelper.debugLog(DEBUG, TAG,  TAG_PREX + ":cancleDownload()");

		if (mDownloader == null) {
			return;
		}
		mDownloader.cancel(true);
		
		isDownloadProcessing = false;
	}

	/**
	 * Acts only after unzip has created a task; it leaves isDownloadProcessing unchanged.
	 */
	public void cancleUnzip() {

		DebugHelper.debugLog(DEBUG, TAG,  TAG_PREX + ":cancleUnzip()");

		if (mUnZipUtils == null) {
			return;
		}
		mUnZipUtils.cancel(true);
	}

	/**
	 * Replaces mUnZipUtils on each call, so cancleUnzip targets the most recent unzip.
	 */
	public void unzip(String zipFileSrcPath, String unzipPath, UnZipUtils.UnZipCallBack unzipCallback) {

		DebugHelper.debugLog(DEBUG, TAG,  TAG_PREX + ":unzip()");

		mUnZipUtils = new UnZipUtils(zipFileSrcPath, unzipPath, unzipCallback);
		mUnZipUtils.executeOnExecutor(Executors.newCachedThreadPool());
	}

	public void startToSetupUnZipFolder() {
		
		DebugHelper.debugLog(TAG, "startToSetupUnZipFolder");
		
		// Runs the DBFileUtils built by the latest initialize, with the paths passed there.
		mDBFileUtils.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * Requires checkVersion to have stored the callback first.
	 */
	public void startNextDownload(){
		mDownloadMgrCallBack.startNextDownload();
	}
	
	/**
	 * Reports the flag of the Downloader created by the most recent initialize.
	 */
	public boolean isSuccess(){
		return mDownloader.bSuccess;
	}

	public static void setDownloadDbForUpdateDone() {
		mDownloadDateBaseAllDoneForShowDialog = true;
	}
	
	public static boolean hasDownloadDbForUpdateDone() {
		return mDownloadDateBaseAllDoneForShowDialog;
	}

	
	/**
	 * Creates the shared instance only when none exists; later calls with other paths or callbacks
	 * are ignored until releaseDownloadManager sets it back to null.
	 */
	public static void initDownloadManager(Activity activity,String directoryPath,
			String unzipDBFolderPath,
			String tempFolderPath,
			Downloader.DownloadCallBack mDownCallback,
			DBFileUtils.DBFileUtilsCallBack mDBFileUtilsCallBack){
	
		if(mDownloadManager==null) mDownloadManager = new DownloadManager(activity,directoryPath, unzipDBFolderPath, tempFolderPath, mDownCallback, mDBFileUtilsCallBack);
	}
	
	public static DownloadManager getDownloadManager(){

		return mDownloadManager;
	}
	
	public static void releaseDownloadManager(){
		
		mDownloadManager=null;
	}
	
}
