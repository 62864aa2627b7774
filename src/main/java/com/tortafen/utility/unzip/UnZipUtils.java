/*
 * Extracts a zip archive into a folder on an AsyncTask background thread, either one named entry
 * or every entry, and reports to a UnZipCallBack on the UI thread. The flow is doInBackground to
 * unzipFile, which picks a single-entry or all-entries path. Both paths check each output path
 * with resolveEntryPath and stream bytes through copyInputStream. Bytes copied are counted in
 * shared fields that reportProgress turns into rising whole percentages. Any exception sets
 * bHasUnzipException, which onPostExecute reads to choose between onUnZipFailed and onPostExecute.
 */
package com.tortafen.utility.unzip;

import android.os.AsyncTask;
import android.util.Log;

import com.tortafen.api.utility.FileApi;
import com.tortafen.utility.DebugHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 解壓縮工具，用來解壓縮檔案 <br>
 * 1. 可以選擇解壓縮zip裡的任一檔案 <br>
 */
public class UnZipUtils extends AsyncTask<Void, Integer, String>{
	
	private static String TAG = "UnZip";
	private static final boolean DEBUG =  DebugHelper.checkOpen();
	/**
	 * Each read and write moves at most 4096 bytes.
	 */
	static final int BUFFER_SIZE = 1024*4;
	
	static final int HANLDER_UNZIP_FAIL 			= 0;
	static final int HANLDER_NO_SUCK_FILE 		= 1;
	
	String mZipSourcePath; 
	String mUnzipFolderPath;
	/**
	 * When null, every entry is extracted; otherwise it must match an entry name exactly as stored
	 * in the zip.
	 */
	String mTargetFileName;
	
	/**
	 * Highest percentage already published; it only rises, so each percent reaches the callback at
	 * most once.
	 */
	long mReportPercentage 	= 0;
	/**
	 * Running byte count across all entries of one run, not reset per entry.
	 */
	long mCurrentUnZipSize 	= 0;
	long mEntryAllSize 		= 0;
	/**
	 * Written on the background thread and read in onPostExecute on the UI thread.
	 */
	boolean bHasUnzipException;
	
	private UnZipCallBack mUnZipCallBack;
	/**
	 * 壓縮檔與解壓路徑等參數初始化
	 * @param zipSourcePath 解壓縮來源路徑
	 * @param unzipFolderPath 解壓縮後路徑
	 * @param targetFileName 解壓縮目標檔案名稱
	 */
	public UnZipUtils(String zipSourcePath, String unzipFolderPath,String targetFileName , UnZipCallBack unZipCallBack) {
		this.mZipSourcePath = zipSourcePath;
		this.mUnzipFolderPath = unzipFolderPath;
		this.mTargetFileName = targetFileName;
		this.mUnZipCallBack = unZipCallBack;
		bHasUnzipException = false;
	}
	
	/**
	 * 壓縮檔與解壓路徑等參數初始化, <br>
	 * 預設targetFileName=null, 將解壓縮zip內所有檔案
	 * @param zipSourcePath
	 * @param unzipFolderPath
	 * @param unZipCallBack
	 */
	public UnZipUtils(String zipSourcePath, String unzipFolderPath, UnZipCallBack unZipCallBack){
		this(zipSourcePath, unzipFolderPath, null, unZipCallBack);
	}
	
	
	@Override
	protected String doInBackground(Void... params) {
		// Exceptions, including the ZipException from resolveEntryPath, end here; callers learn of
		// failure only through bHasUnzipException.
		try {
			unzipFile();
		} catch (IOException e) {
			bHasUnzipException = true;
			e.printStackTrace();
		}catch (Exception e){
			bHasUnzipException = true;
			e.printStackTrace();
		}
		// The source path is returned on success and failure alike and becomes the argument of
		// whichever callback runs.
		return mZipSourcePath;
	}

	
	public boolean unzipFile()throws IOException , Exception{
	    ZipFile zipFile = new ZipFile( mZipSourcePath );
	    // The finally block closes the archive even when extraction throws.
	    try {
	    if(mTargetFileName!=null){
	    	unzipTargetFile(zipFile);
	    }else{
	    	unzipMutileFile(zipFile);
	    }
	    } finally {
	    	zipFile.close();
	    }
	    return true;
	}
	
	/**
	 * 解壓縮目標檔案
	 * @param zipFile
	 * @throws ZipException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	void unzipTargetFile(ZipFile zipFile)throws ZipException, FileNotFoundException, IOException{
		// If no entry has this name, nothing is written and no exception is raised, so the task
		// ends on the success callback.
		ZipEntry entry = zipFile.getEntry(mTargetFileName);
		if (entry !=null){
			if(DEBUG)Log.v(TAG, "Unzip:Extracting: target is not null");
			String tmp = resolveEntryPath(entry.getName());
			FileApi.createParentFolderIfNotExist(tmp);
			// Progress for a single target is measured against this entry's size alone.
			mEntryAllSize = entry.getSize();
			copyInputStream(new BufferedInputStream(zipFile.getInputStream(entry)), new BufferedOutputStream(new FileOutputStream(tmp)));
		}
	}
	
	/**
	 * 解壓縮檔案 <br>
	 * @param zipFile 
	 * @throws ZipException
	 * @throws FileNotFoundException 若不存在檔案時丟出
	 * @throws IOException 若檔案無法存取時丟出
	 */
	void unzipMutileFile(ZipFile zipFile)throws ZipException, FileNotFoundException, IOException {
	    Enumeration<? extends ZipEntry> entries = zipFile.entries();  //读取一个zip文件下的所有文件列表  
	    ZipEntry entry;  
	    String entryName;  
	    String tmp;  
	    long entrySize = 0;
	    // Counting consumes the Enumeration, so a fresh one is fetched for the extraction pass.
	    mEntryAllSize = getEntrieSize(entries);
	    entries = zipFile.entries();
	    while (entries.hasMoreElements()) {
	   	  entry = entries.nextElement();
	   	  if (entry != null){
	   		  entrySize = entry.getSize();
	   		  entryName = entry.getName();  
	   		  tmp = resolveEntryPath(entryName);  
	   		  if (entry.isDirectory()) {
	   			  DebugHelper.debugLog(TAG, "Extracting dir:"+ entryName);
	   			  FileApi.makeDir(tmp);
	   		  }else{
	   			  if(DebugHelper.checkOpen())Log.v(TAG, "Extracting file: " + entryName + ",size:"+ entrySize);
	   			  // Parent folders are created for every file because an archive need not hold
	   			  // separate directory entries.
	   			  FileApi.createParentFolderIfNotExist(tmp);
	   			  copyInputStream(new BufferedInputStream(zipFile.getInputStream(entry)),new BufferedOutputStream(new FileOutputStream(tmp)));   
	   		  }
	   	  }
	   	  // Cancellation is checked between entries as well as inside copyInputStream.
	   	  if (isCancelled()) {  
	   		  break;  
	   	  }
	    }  
    }
	
	private String resolveEntryPath(String entryName) throws IOException {
		// No separator is inserted, so mUnzipFolderPath is expected to end with one.
		String tmp = mUnzipFolderPath + entryName;
		// Appending "x" and taking the parent yields the folder itself: "/sdcard/out/" gives
		// "/sdcard/out/x", whose parent is "/sdcard/out"; canonical form resolves "." and "..".
		File baseDir = new File(mUnzipFolderPath + "x").getCanonicalFile().getParentFile();
		String basePath = baseDir.getPath();
		String targetPath = new File(tmp).getCanonicalPath();
		// For base "/sdcard/out", the entry "a/b.txt" resolves to "/sdcard/out/a/b.txt" and
		// passes, while "../c.txt" resolves to "/sdcard/c.txt" and throws.
		if (!targetPath.equals(basePath)
				&& !targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
			throw new ZipException("Entry is outside the target folder: " + entryName);
		}
		return tmp;
	}
	
	long getEntrieSize(Enumeration<? extends ZipEntry> entries){
		long entryAllSize = 0;
		while (entries.hasMoreElements()) {
			ZipEntry tmpEntry = entries.nextElement();
			if (tmpEntry != null){
				// Only file sizes count, matching the bytes counted in copyInputStream.
				if(!tmpEntry.isDirectory()){
					entryAllSize += tmpEntry.getSize();
				}
	       }
		}
		return entryAllSize;
	}
	

	  public void copyInputStream(BufferedInputStream in, BufferedOutputStream out)  
              throws IOException {   
	    	try {
	    	byte[] buffer = new byte[BUFFER_SIZE];  
	    	if(buffer.length > 0){
	    		int len;  
	    		// read returns -1 at end of stream, which ends the loop.
	    		while( (len = in.read(buffer, 0, buffer.length))>=0 ) {
		    		out.write(buffer, 0, len); 
		    		
		    		mCurrentUnZipSize += len;
					reportProgress(mCurrentUnZipSize, mEntryAllSize);
					
		    		// A cancel stops mid-file and leaves the partly written output in place.
		    		if(isCancelled()){  
		                break;  
		             }
		    	}
	    	}
	    	out.flush();  
	    	} finally {
	    		// The nested finally still closes the input if closing the output throws.
	    		try {
	    			out.close();
	    		} finally {
	    			in.close();
	    		}
	    	}
	    }  
	  
	  
	 void reportProgress(long currentSize, long totalSize) {
		// With 8192 bytes copied of 200000, 100*8192/200000 gives 4 by integer division.
		int tempPercentage = (int) (100 * currentSize / totalSize);
		if (tempPercentage > mReportPercentage) {
			mReportPercentage = tempPercentage;
			// Without a callback the percentage is still tracked but not published.
			if(mUnZipCallBack != null){
				DebugHelper.debugLog(TAG, "onProgressReport:"+tempPercentage);
				publishProgress(tempPercentage);
			}
		}
	}	
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		DebugHelper.debugLog(TAG , "Unzip - onPostExecute:"+ result+",bHasUnzipException:"+bHasUnzipException);
		if(bHasUnzipException){
			mUnZipCallBack.onUnZipFailed(result);
		}else{
			mUnZipCallBack.onPostExecute(result);
		}
	}
	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground starts.
		mUnZipCallBack.onPreExecute();
	}
	
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// publishProgress passes one value, the whole percentage.
		mUnZipCallBack.onProgressUpdate(values[0]);
	}
	
	
	public interface UnZipCallBack{
		void onPreExecute();
		public void onPostExecute(String result);
		public void onUnZipFailed(String message);
		public void onProgressUpdate(Integer progress);
		public void onStorageSizeNotEnought();
	}
	
	
}
