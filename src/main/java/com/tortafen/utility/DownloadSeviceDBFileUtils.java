/*
 * Variant of DBFileUtils that needs no Activity. It overrides postCallBack to send events to its
 * own handler, which calls the DBFileUtilsCallBack progress methods directly on that handler's
 * looper thread instead of going through runOnUiThread.
 */
package com.tortafen.utility;

import android.app.Service;
import android.os.Handler;
import android.os.Message;

public class DownloadSeviceDBFileUtils extends DBFileUtils{

	public DownloadSeviceDBFileUtils(Service _service 	 			, 
									 String _destFolderPath  		, 
									 String _unzipFolderPath 		, 
									 String _tempFolderPath  		,
									 DBFileUtilsCallBack dbFileUtilsCallBack) 
	{
		super(_service , _destFolderPath , _unzipFolderPath , _tempFolderPath , dbFileUtilsCallBack);
		
		mDestFolderPath  = _destFolderPath;
		mUnzipFolderPath = _unzipFolderPath;
		mTempFolderPath  = _tempFolderPath;
		mFileUtilsCallBack = dbFileUtilsCallBack;
	
	}
		
	//call back
		@Override
		void postCallBack(final int event) {
		
			mHandler.sendMessage(mHandler.obtainMessage(event));
		
		}

	/**
	 * This field hides the parent's mHandler, and only the overriding postCallBack uses it; it is
	 * bound to the looper of the constructing thread.
	 */
	Handler mHandler = new Handler(){
			
			@Override
	        public void handleMessage(final Message msg) {
	          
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
					
					default:
					break;
				}
	        }

		};

}
