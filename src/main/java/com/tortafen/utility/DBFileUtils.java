/*
 * Runs as an AsyncTask that installs an unzipped database folder into its destination and then
 * removes the temporary download folder, reporting progress through DBFileUtilsCallBack.
 * doInBackground asks the callback for a download category, which decides between copying and
 * moving. Each step posts an event code to mHandler, so the callback's progress methods run on the
 * handler's thread rather than the worker thread. onPostExecute hands the overall result to
 * allDone. Static helpers measure free storage and folder sizes and compare them against a
 * required size.
 */
package com.tortafen.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.tortafen.api.utility.FileApi;

import java.io.File;

public class DBFileUtils extends AsyncTask<Void, Void, Boolean>{

	
	/**
	 * Event codes sent through postCallBack as Message.what; only
	 * START_DELETING_TEMP_FOLDER_START, START_DELETING_DB_FOLDER and START_MOVING_UNZIP_DB_FILE
	 * reach a callback method, while the two done codes fall through to the default branch.
	 */
	public static final int START_DELETING_TEMP_FOLDER_START = 10;
	public static final int DELETE_TEMP_FOLDER_DONE 		  = 11;
	
	public static final int START_DELETING_DB_FOLDER 		  = 12;
	public static final int START_DELETING_DB_FOLDER_DONE 	  = 13;
	
	public static final int START_MOVING_UNZIP_DB_FILE 	  = 5;
	
	String mDestFolderPath;
	String mUnzipFolderPath;
	String mTempFolderPath;
	
	Activity mAcitivty;
	DBFileUtilsCallBack mFileUtilsCallBack;
	
	//activity call back
	public interface DBFileUtilsCallBack{
		
		public void movingUnzipDBFiles();
		public void deletingDBFolder();
		public void deletingTempFolder();
		public void allDone(boolean isMovingFileOK);
		public int getDownloadCategory();
		
	}
	
	//activity use
	public DBFileUtils(Activity activity , 
					   String _destFolderPath , 
					   String _unzipFolderPath ,
					   String _tempFolderPath , 
					   DBFileUtilsCallBack dbFileUtilsCallBack) {
		
		// The activity is kept so that mHandler can forward each event with runOnUiThread.
		mAcitivty 		 		= activity;
		mDestFolderPath  	 	= _destFolderPath;
		mUnzipFolderPath 	 	= _unzipFolderPath;
		mTempFolderPath	  	 	= _tempFolderPath;
		mFileUtilsCallBack 	 	= dbFileUtilsCallBack;
		
	}
	
	//service use
	public DBFileUtils(Service _service 	   , 
					   String _destFolderPath  , 
					   String _unzipFolderPath , 
					   String _tempFolderPath  ,
					   DBFileUtilsCallBack dbFileUtilsCallBack){
		
		mDestFolderPath  = _destFolderPath;
		mUnzipFolderPath = _unzipFolderPath;
		mTempFolderPath  = _tempFolderPath;
		mFileUtilsCallBack = dbFileUtilsCallBack;
		
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		
		File destFolderFile   = new File(mDestFolderPath);
		File tempFolderFile   = new File(mTempFolderPath);
		File unzipFolderFile  = new File(mUnzipFolderPath);
		
		boolean bRenameResult=false;
		
		// Category 7 copies the unzipped folder into the destination, while categories 0 and 1
		// delete the destination first and then move the unzipped folder there. Any other category
		// leaves bRenameResult false, so the temp folder is kept and allDone receives false.
		if(getDownloadCategory()==7){
			
			bRenameResult = copyUnzipDBToRootPath(unzipFolderFile, destFolderFile);
					
		}else if(getDownloadCategory()==0 || 
				getDownloadCategory()==1 ){
			
			// The old destination is deleted only when there is an unzipped folder to replace it,
			// so a missing unzip folder leaves the current database untouched.
			if(unzipFolderFile.exists()){
				deleteDBFolder(destFolderFile);
			}
			bRenameResult = moveUnzipDBToRootPath(unzipFolderFile, destFolderFile);
		
		}
		
		//notify delete temp Folder folder
		deleteTempFolder(tempFolderFile, bRenameResult);
		
		return bRenameResult;
	}
	
	/**
	 * Asked anew on each comparison in doInBackground, so one run can make up to three calls.
	 */
	private int getDownloadCategory(){
		
		return mFileUtilsCallBack.getDownloadCategory();
		
	}
	
	@Override
	protected void onPostExecute(Boolean resultOK) {
		
		super.onPostExecute(resultOK);
		
		 // Runs on the thread AsyncTask delivers results to, after doInBackground has returned.
		 mFileUtilsCallBack.allDone(resultOK);	
		
	}
	
	//delete dir
	void deleteDBFolder(File dbFolderFilePath){
		
		// Posts a start event before the recursive delete and a done event after it; both are
		// skipped when the folder is absent.
		boolean isDBFolderExist=dbFolderFilePath.exists();
		
		if(isDBFolderExist){
		
			postCallBack(START_DELETING_DB_FOLDER);
			
			FileApi.deleteDir(dbFolderFilePath);
			
			postCallBack(START_DELETING_DB_FOLDER_DONE);
			
		}
		
	}
	
	/**
	 * Returns true when the source folder existed and FileApi.moveTo returned without throwing;
	 * false only when the source was absent.
	 */
	public boolean moveUnzipDBToRootPath(File srcTempFolderFile , File destFolderFile){
		
		boolean bRenameResult=false;
		
		boolean isUnzipFolderExist = srcTempFolderFile.exists();
		
		if(isUnzipFolderExist){
			
			postCallBack(START_MOVING_UNZIP_DB_FILE);
			
			FileApi.moveTo(srcTempFolderFile, destFolderFile);
			
			bRenameResult=true;
		}
		
		return bRenameResult;

	}
	
	/**
	 * Same contract as moveUnzipDBToRootPath, but it passes absolute path strings to
	 * FileApi.copyDirectory.
	 */
	public boolean copyUnzipDBToRootPath(File srcTempFolderFile , File destFolderFile){
		
		boolean bRenameResult=false;
		
		boolean isUnzipFolderExist = srcTempFolderFile.exists();
		
		if(isUnzipFolderExist){
			
			postCallBack(START_MOVING_UNZIP_DB_FILE);
			
			FileApi.copyDirectory(srcTempFolderFile.getAbsolutePath(), destFolderFile.getAbsolutePath());
			
			bRenameResult=true;
		}
		
		return bRenameResult;

	}
	
	void deleteTempFolder(File tempFolderPath , boolean bRenameResult){
		
		//get ride of tempfolder
		if(bRenameResult){
			
			postCallBack(START_DELETING_TEMP_FOLDER_START);
			FileApi.deleteDir(tempFolderPath);
			postCallBack(DELETE_TEMP_FOLDER_DONE);
			
		}
		
	}
	
	/**
	 * Returns free bytes on the volume holding sdcardRootFoler plus the current size of tempPath.
	 * For example, 1000 available blocks of 4096 bytes and a 1,000,000-byte temp folder give
	 * 5,096,000.
	 */
	@SuppressLint("NewApi")
	public static long getRemindSpace(String sdcardRootFoler , String naviPath , String tempPath){
		
		
		File root = new File(sdcardRootFoler);
	    StatFs sf = FileApi.Size.getStatFs(root.getPath());
	        
	    long blockSize 		= 0;
	    long availCount	    = 0;
	    long tempSize       = 0;
	    
	    // The long getters exist from API 18; older devices use the int versions, which are
	    // widened into the long locals so the product is computed in long either way.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
	    
	   	    blockSize = sf.getBlockSizeLong();
	   	    availCount = sf.getAvailableBlocksLong();
	   	    
	    } else {
	    	
	   	    blockSize = sf.getBlockSize();
	   	    availCount = sf.getAvailableBlocks();
   	    
    	}
	    
	    // The temp folder's bytes are added to the free space because that folder is deleted once
	    // an install step succeeds.
	    tempSize = FileApi.Size.getFolderSize(new File(tempPath));//下載路徑
	    
	   	long availSpcae = (availCount*blockSize) + tempSize;//available
	    
	    return availSpcae;
	}
		    
	@SuppressLint("NewApi")
	public static long getSdRemainSpace(String sdcardRootFoler){
		
		File root = new File(sdcardRootFoler);
	    StatFs sf = FileApi.Size.getStatFs(root.getPath());
	        
	    long blockSize 		= 0;
	    long availCount	    = 0;
        
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
	    	   blockSize = sf.getBlockSizeLong();
	    	   availCount = sf.getAvailableBlocksLong();
	    	} else {
	    	   blockSize = sf.getBlockSize();
	    	   availCount = sf.getAvailableBlocks();
    	    }
	    	    
	    return availCount*blockSize;
	}
		    
		    
    public static long getNaviDBSize(String sdcardNaviFoler){
       
    	long size = FileApi.Size.getFolderSize(new File(sdcardNaviFoler));
        return size;
   
    }
		    
  //it needs to be 2.5 times bigger than original size.
    public static long getDBNeedSize(long mSize){
    	// The cast truncates, so 400 gives 1000 and 3 gives 7 (7.5 truncated).
    	long remainSize = (long) (mSize*2.5);//need 2.5 times bigger
    	return remainSize;
    }
		    
    public static boolean isSizeEnought(long remainSize , long dbNeedSize){
   	    // Equal values count as enough; for example, 1000 remaining and 1000 needed returns true.
   	    return (remainSize - dbNeedSize) >= 0;
   
    }


	//call back
	void postCallBack(final int event) {
	
		// Messages are queued on mHandler's looper, so callbacks run asynchronously relative to
		// the file work that posted them.
		mHandler.sendMessage(mHandler.obtainMessage(event));
	
	}

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs this object; each message is then forwarded again to the stored activity
	 * through runOnUiThread.
	 */
	Handler mHandler = new Handler(){
		
		@Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            
            mAcitivty.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					switch (msg.what) {
						case START_DELETING_TEMP_FOLDER_START:
							mFileUtilsCallBack.deletingTempFolder();
						break;
						
						case START_DELETING_DB_FOLDER:
							mFileUtilsCallBack.deletingDBFolder();
						break;
						
						case START_MOVING_UNZIP_DB_FILE:
							mFileUtilsCallBack.movingUnzipDBFiles();	
						break;
						
						// The two DONE codes land here and trigger no callback.
						default:
						break;
					}
				}
			});
			
        }

	};
		
}
