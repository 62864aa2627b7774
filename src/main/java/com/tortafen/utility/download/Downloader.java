/*
 * Downloads one file over HTTP on a background thread into a temp folder, resuming a partial file
 * where it can, and reports progress and the result through DownloadCallBack. doInBackground picks
 * a file name from the Content-Disposition header or the URL, decides from the temp file and the
 * URL and total length stored in shared preferences whether to start fresh, then calls getFile.
 * getFile sends a Range request from the current file length and appends to the file. The stored
 * total length lets a later run detect that the server content changed, which restarts the
 * download once from scratch. setResumeDownloadMode and setFakeDownload only take effect if called
 * before execute.
 */
package com.tortafen.utility.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.tortafen.api.utility.FileApi;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.FileUtility;
import com.tortafen.utility.SettingsManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Downloader extends AsyncTask<String, Float, FileDownloadAttibute>
{
	/**
	 * Callbacks are invoked from the AsyncTask UI-thread hooks: onPreExecute before the work,
	 * onProgressUpate with a percentage from 0 to 100, and onDownloadDone with the temp file path
	 * (null when unknown) and the completion flag.
	 */
	public static interface DownloadCallBack
	{
		public abstract void onDownloadDone(String filePath, boolean Success);
		public abstract void onProgressUpate(Float progress);
		public abstract void onPreExecute();
	}
	
	DownloadCallBack mDownloadCallback;
	FileDownloadAttibute mFileAttribute;
	String mTempFolderPath;
	private Context mContext;
	
	/**
	 * Overwritten in onPostExecute from the returned attribute; false when no attribute was
	 * produced.
	 */
	boolean bSuccess = true;
	/**
	 * When true, a first-time download truncates the temp file and marks the attribute first-time,
	 * so getFile starts at offset 0 and records the new total length and URL.
	 */
	boolean bResumeDownloadMode = false;
	/**
	 * Cleared by setFakeDownload, which makes doInBackground skip getFile and judge completion
	 * only from the file already on disk.
	 */
	boolean bDontSkipDownload = true;
	
	public static final String TAG		= "Download";
	
	public Downloader(Context context, String tempFolderPath, DownloadCallBack iDownloader)
	{
		debugLog(TAG, "Downloader()");
		mContext = context;
		mDownloadCallback = iDownloader;
		mTempFolderPath = tempFolderPath;
	}
	
	public void setResumeDownloadMode(boolean bResumeDownload)
	{
		debugLog(TAG, "setResumeDownloadMode(" + bResumeDownload + ")");
		bResumeDownloadMode = bResumeDownload;
	}
	
	public void setFakeDownload()
	{
		debugLog(TAG, "setFakeDownload");
		bDontSkipDownload = false;
	}
	
	/**
	 * Returns true when there is no file name, no temp file, an empty temp file, a missing or
	 * empty URL on either side, or a URL that differs from the one stored by the last first-time
	 * download; only an existing non-empty file for the same URL counts as a continuation.
	 */
	public boolean isFirstTimeToDownload(FileDownloadAttibute fileAttibute) throws MalformedURLException, IOException
	{
		boolean bFirstFileEverDownload = true;
		
		//We must have a fileName!
		String fileName = fileAttibute.getFileName();
		boolean bFileNameNotExist = (fileName == null || fileName.length() == 0);
		if (bFileNameNotExist)
		{
			return bFirstFileEverDownload;
		}
		
		File tempFile = fileAttibute.getTempFile();
		String lastUrl = getLastDownloadURL(mContext);
		boolean bFileNotExist = !(tempFile.exists());
		if (bFileNotExist)
		{
			return true;
		}

		String url = fileAttibute.getURLStr();
		long fileLength = tempFile.length();
		boolean bExistTempFile = (url != null && lastUrl != null && 
								  lastUrl.length() != 0 && url.length() != 0 &&
								  fileLength != 0);
		
		bFirstFileEverDownload = !(bExistTempFile && url.equals(lastUrl));

		return bFirstFileEverDownload;
	}
	
	private boolean isLastUnZipFail(String downloadFileUrl)
	{
		String unzipFailUrlName = getLastUnZipState(mContext);
		return downloadFileUrl.equals(unzipFailUrlName);
	}
	
	/**
	 * Complete means the file is non-empty and at least as long as the stored total. With a stored
	 * total of 1000, a 1000-byte file passes and a 400-byte file does not; a stored total of 0
	 * lets any non-empty file pass.
	 */
	boolean isFileComplete(FileDownloadAttibute mFileAttribute, long lastLength) throws MalformedURLException
	{		
		debugLog(TAG, "isFileComplete:" + mFileAttribute.toString() + ",LastLen:" + lastLength );
		
		File file = mFileAttribute.getTempFile();
		boolean bComplete = false;
		
		boolean bExistFile = (file != null);
		boolean bFileLargetThanLast = (file.length() >= lastLength) ;

		bComplete = (bExistFile && bFileLargetThanLast && file.length() != 0);
		
		debugLog(TAG, "isFileComplete ? " + bComplete);
		
		return bComplete;
	}
	
	/**
	 * The total and the URL below persist across runs in the "NaviKing2_Settings" preferences so
	 * an interrupted download can be resumed and checked against its original size.
	 */
	private static long getLastDownloadTotalLength(Context context)
	{
		SharedPreferences prefs = SettingsManager.getSharedPreferences(context, "NaviKing2_Settings");
		long totalLength = prefs.getLong(PREF_DOWNLOAD_TOTAL_LENGTH, 0);
		return totalLength;
	}
	
	public static void setLastDownloadTotalLength(Context context, long totalLength)
	{
		debugLog(TAG, "setLastDownloadTotalLength():" + totalLength);
		SharedPreferences.Editor editor = SettingsManager.getSharedPreferences(context, "NaviKing2_Settings").edit();
		editor.putLong(PREF_DOWNLOAD_TOTAL_LENGTH, totalLength);
		editor.commit();
	}

	private static String getLastDownloadURL(Context context)
	{
		debugLog(TAG, "getLastDownloadURL()");
		SharedPreferences prefs = SettingsManager.getSharedPreferences(context, "NaviKing2_Settings");
		return prefs.getString(PREF_DOWNLOAD_URL, null);
	}
	
	public static void setLastDownloadURL(Context context, String url)
	{
		debugLog(TAG, "setLastDownloadURL():" + url);
		SharedPreferences.Editor editor = SettingsManager.getSharedPreferences(context, "NaviKing2_Settings").edit();
		editor.putString(PREF_DOWNLOAD_URL, url);
		editor.commit();
	}
	
	/**
	 * mkdirs on the temp file's own path creates all its parent directories, delete then removes
	 * that leaf (or an older file), and createNewFile leaves an empty file at the path.
	 */
	private void setFirstFile(FileDownloadAttibute fileAttibute) throws IOException
	{
		debugLog(TAG, "setFirstFile():File not exits,try to init make file.");

		fileAttibute.setFirstTimeDownload();
		File tempFile = fileAttibute.getTempFile();

		File zipFile = new File(tempFile.getPath());
		zipFile.mkdirs();
		tempFile.delete();
		
		fileAttibute.getTempFile().createNewFile();
	}
	
	private String getLastUnZipState(Context mActivity)
	{
		debugLog(TAG, "getLastUnZipState()");
		return null;
	}
	
	public void clearZipFile()
	{
		debugLog(TAG, "clearZipFile()");
		FileApi.deleteDir(new File(mTempFolderPath));
	}
	
	private static void setLastUnZipState(Context activity, String saveState)
	{
		debugLog(TAG, "setLastUnZipState()");
	}
	
	/**
	 * Resetting the URL to an empty string makes isFirstTimeToDownload treat the next download as
	 * first-time.
	 */
	public static void clearAllState(Context activity)
	{
		debugLog(TAG, "clearAllState()");
		setLastUnZipState(activity, "");
		setLastDownloadTotalLength(activity, 0);
		setLastDownloadURL(activity, "");
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		mDownloadCallback.onPreExecute();
	}
	
	@Override
	protected FileDownloadAttibute doInBackground(String... params)
	{
		debugLog(TAG, "doInBackground()");
		
		if (params.length <= 0)
		{
			return null;
		}
		
		String url = params[0];
		// Returning null makes onPostExecute report failure with a null path.
		boolean bUrlIsNullOrEmpty = (url == null || (url != null && url.isEmpty()));
		if (bUrlIsNullOrEmpty)
		{
			debugLog(TAG, "doInBackground(),url is null or empty...");
			return null;
		}
		
		debugLog(TAG, "doInBackground(),update to progress 0.0%,url=" + url);
		// Published before any network work so the UI shows 0% at once.
		updateProgressUIZeroPersent();
				
		mFileAttribute = new FileDownloadAttibute(url);
		// validateUrl also trims the stored URL, so every later getURL call uses the trimmed text.
		boolean bUrlAvaliable = mFileAttribute.validateUrl();
		if (!bUrlAvaliable)
		{
			return mFileAttribute;
		}
			
		try
		{
			//init mFileAttribute setting...
			debugLog(TAG, "doInBackground(),start to get HttpHeaderFileName");
			// Throws NoSuchFieldError when no usable name is found; the catch below turns that
			// into an incomplete result.
			String headerFileName = getHttpHeaderFileName(mFileAttribute.getURL());
			debugLog(TAG, "doInBackground(),fileName=" + headerFileName);
			
			mFileAttribute.setFileName(headerFileName);
			// The temp file path must be set before isFirstTimeToDownload, which reads it.
			mFileAttribute.setTempFilePath(mTempFolderPath, headerFileName);
			
			boolean bSetFirstTimeInit = isFirstTimeToDownload(mFileAttribute);
			debugLog(TAG, "doInBackground(),isFirstFileToDownload:" + bSetFirstTimeInit);
			
			//Use to resume downloading !
			if(bSetFirstTimeInit && bResumeDownloadMode)
			{
				setFirstFile(mFileAttribute);
				setLastDownloadTotalLength(mContext, 0);
			}
				
			// Read after the possible reset above, so a fresh start compares against 0.
			long lastTimeDownloadFileFullSize = getLastDownloadTotalLength(mContext);
			boolean isFileComplete = isFileComplete(mFileAttribute, lastTimeDownloadFileFullSize);
			if (isFileComplete)
			{
				debugLog(TAG, "doInBackground(),File is already fine, return to continues unzip file");
				mFileAttribute.setCompleteDownload(isFileComplete);
			}
			
			boolean bNotCompleteDownload = !isFileComplete;
			boolean bNeedToDownload = (bDontSkipDownload && bNotCompleteDownload);
			if(bNeedToDownload)
			{
				debugLog(TAG, "doInBackground(),start to getFile()");
				File file = null;
				try
				{
					file = getFile(mFileAttribute, lastTimeDownloadFileFullSize);
				}
				catch (WrongSizeException e)
				{
					// Retry exactly once: delete the whole temp folder, recreate an empty file and
					// zero the stored total, so getFile runs in first-time mode and stores the new
					// content length. That length is reread afterwards so the completeness check
					// below compares against it.
					e.printStackTrace();
					//Cdn might give us wrong source content, restart the download from scratch
					try
					{
						clearZipFile();
						setFirstFile(mFileAttribute);
						setLastDownloadTotalLength(mContext, 0);
						lastTimeDownloadFileFullSize = 0;
						file = getFile(mFileAttribute, lastTimeDownloadFileFullSize);
						lastTimeDownloadFileFullSize = getLastDownloadTotalLength(mContext);
					}
					catch(WrongSizeException ee)
					{
						debugLog(TAG, "doInBackground(),download failed because cdn content size.");
						ee.printStackTrace();
					}
				}
				
				//verify file again, avoiding source changed.
				if (file != null)
				{
					isFileComplete = isFileComplete(mFileAttribute, lastTimeDownloadFileFullSize);
				}
				
				mFileAttribute.setCompleteDownload(isFileComplete);
			}
			debugLog(TAG, "doInBackground(),getFile() done!");
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			debugLog(TAG, "doInBackground(),exception:" + e.getMessage());
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			debugLog(TAG, "doInBackground(),exception:" + e.getMessage());
		}
		catch (NoSuchFieldError e)
		{
			e.printStackTrace();
			debugLog(TAG, "doInBackground(),exception:" + e.getMessage());
			// Reached when neither the header nor the URL yields a usable file name; the temp file
			// is then unset.
			mFileAttribute.bCompleteDownload = false;
		}
		
		return mFileAttribute;
	}

	/**
	 * Connect and read timeouts in milliseconds, 30 s and 20 s, applied in
	 * getConnectionByLastOffset.
	 */
	public static final int URL_REQUEST_TIMEOUT_TIME = 30000;
	public static final int URL_READ_TIMEOUT_TIME = 20000;
	public static final int HANDLER_GET_FILE_NAME_SUCCESS =0;
	public static final int HANDLER_VERIFY_URL_SOURCE_RESULT =1;
	public static final String CONTENT_FILE_NAME_HEADER = "content-disposition";
	public static final String CONTENT_FILE_NAME_INDEXER = "filename=\"";
	public static final String URL_HEADER_RANGE = "RANGE";

	//Download usage setting...
	public final static String PREF_DOWNLOAD_TOTAL_LENGTH="DownloadTotalLength";
	public final static String PREF_DOWNLOAD_URL="DownloadURL";
	
	private static String getHttpHeaderFileName(URL url) throws UnsupportedEncodingException 
	{
		debugLog(TAG, "getDownloadFileName()");
		String fileName;
		fileName = getFileNameFromHeader(url);
		
		if (fileName == null)
			fileName = getFileNameFromUrl(url);
		
		//retest
		boolean bGetFileNameFail = (fileName == null || (fileName != null && fileName.contains("?")));
		if (bGetFileNameFail)
		{
			debugLog(TAG, "getDownloadFileName(),get filename failed..");
			throw new NoSuchFieldError("Can't get filename from url");
		}
		
		return fileName;
	}

	
	/**
	 * Opens a separate connection just to read the headers; any failure is swallowed and yields
	 * null so the caller falls back to the URL.
	 */
	static String getFileNameFromHeader(URL url)
	{
		debugLog(TAG, "getFileNameFromHeader()");
		String name = null;
		
		HttpURLConnection conn = null;
		try 
		{
			conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			
			String content = conn.getHeaderField(CONTENT_FILE_NAME_HEADER);
			boolean bNameHeaderExist = (content != null);
			
			debugLog(TAG, "getDownloadFileName():getHeaderField,content is exist ? " + bNameHeaderExist);
			if (bNameHeaderExist) 
			{
				int nameIndex = content.indexOf(CONTENT_FILE_NAME_INDEXER);
				boolean bExistNameInHeader = (nameIndex >= 0);
				if (bExistNameInHeader) 
				{
					// For a header such as attachment; filename="maps/a.zip" the text after
					// filename=" is maps/a.zip" and removing quotes gives maps/a.zip, which
					// getBaseFileName cuts to a.zip.
					name = content.substring(nameIndex + CONTENT_FILE_NAME_INDEXER.length()).replaceAll("\"", "");
					name = getBaseFileName(name);
				}
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}

		
		return name;
	}

	/**
	 * Keeps only the text after the last '/', and returns null for "", "." or ".." so a header
	 * name cannot point outside the temp folder.
	 */
	private static String getBaseFileName(String name)
	{
		String baseName = name.substring(name.lastIndexOf('/') + 1);
		if (baseName.isEmpty() || baseName.equals(".") || baseName.equals(".."))
		{
			return null;
		}
		return baseName;
	}

	static String getFileNameFromUrl(URL url)
	{
		debugLog(TAG, "getFileNameFromUrl()");
		String fileName = null;
		
		try
		{
			if (url != null)
			{
				String strUrl = url.toString();
				
				int index = strUrl.lastIndexOf("/");
				// Takes everything after the last '/', including any query string, which
				// getHttpHeaderFileName then rejects.
				fileName = strUrl.substring(index + 1, strUrl.length());
			}

		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		
		return fileName;
	}

	
	@Override
	protected void onProgressUpdate(Float... values)
	{
		super.onProgressUpdate(values);
		// publishProgress is always called with one value, so only values[0] is forwarded.
		mDownloadCallback.onProgressUpate(values[0]);
	}
	
	@Override
	protected void onPostExecute(FileDownloadAttibute fileAttribute)
	{
		super.onPostExecute(fileAttribute);
		
		String fileAbsolutePathName = null;
		if (fileAttribute != null)
		{
			File file = fileAttribute.getTempFile();
			if (file != null)
			{
				fileAbsolutePathName = file.getAbsolutePath();
			}
			
			bSuccess = fileAttribute.isCompleteDownload();
		}
		else
		{
			bSuccess = false;
		}
		
		mDownloadCallback.onDownloadDone(fileAbsolutePathName, bSuccess);
	}

	public static final int FLUSH_COUNT_LIMIT = 200;
	/**
	 * Equals the 4 MiB size of the read buffer allocated in getFile.
	 */
	public static final int BUFFER_SIZE = 4194304;
	/**
	 * Returns the temp file only when the bytes written in this run bring both the running offset
	 * and the on-disk length to exactly the expected total; otherwise it returns null, including
	 * on any I/O error or cancellation. Throws WrongSizeException when the reported total differs
	 * from the stored one.
	 */
	File getFile(FileDownloadAttibute fileAttribute, long lastTimeFullSize) throws MalformedURLException, WrongSizeException
	{
		debugLog(TAG, "doInBackground_getFile(),Start to download file :" + fileAttribute.mFileName);
		
		URL url = fileAttribute.getURL();
		File file = fileAttribute.getTempFile();
		
		long total_length = 0;
		
		float lastUpdateProgressValueOnUI = -1;
		
		byte[] buffer = new byte[4 * 1024 * 1024];
		int numread;


		//Variables
		long lastFileOffset = 0;
		boolean bFirst = fileAttribute.isFirstTimeDownload();
		
		//Get last time download file offset
		if (bFirst)
			lastFileOffset = 0;
		else
			lastFileOffset = file.length();
		
		if (!bFirst)
		{
			debugLog(TAG, "doInBackground_getFile(),Resume to download file:" + fileAttribute.mFileName);
		}
		
		
		boolean bExceptionHappended = false;
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		BufferedOutputStream bufferedStream = null;
		try
		{
			conn = getConnectionByLastOffset(url, lastFileOffset);
			
			long http_content_length = conn.getContentLength();
			printHttpResponseHeaderKeyValue(conn);
			inputStream = conn.getInputStream();
			
			// An unknown (-1) or zero content length gives nothing to size the download by, so the
			// attempt stops without writing.
			boolean isInitUnavaliable = (http_content_length <= -1 || http_content_length == 0 || inputStream == null) ;
			if (isInitUnavaliable)
			{
				return null;
			}
			
			debugLog(TAG, "doInBackground_getFile(),http_content_length:" + http_content_length );
			
			//Calculate file length.
			if (bFirst)
			{
				total_length = http_content_length;
				
				//Save to local when First time download!
				setLastDownloadTotalLength(mContext, http_content_length);
				setLastDownloadURL(mContext, url.toString());
			}
			else
			{
				// On a resume the server answers the Range request with only the remaining bytes,
				// e.g. offset 400 and a 600-byte body give a total of 1000.
				total_length = http_content_length + lastFileOffset;
			}
			
			//Same URL name download but file size changed, it is the content change.
			boolean isWrongSizeNeedToClearTempFile = (lastTimeFullSize != 0 && total_length != lastTimeFullSize);
			if (isWrongSizeNeedToClearTempFile)
			{
				debugLog(TAG, "doInBackground_getFile(),Wrong size." + total_length);
				throw new WrongSizeException();
			}
				
			debugLog(TAG, "doInBackground_getFile(),total_length:" + total_length );
			
			//True for resume
			bufferedStream = new BufferedOutputStream(new FileOutputStream(file, true));

			boolean bStop = false;
			do 
			{
				boolean bHasDataByBlock = (inputStream.available() != -1);
				if (!bHasDataByBlock)
				{
					continue;
				}			
								
				numread = inputStream.read(buffer);
				
				boolean bNotCancelledByUser = !isCancelled();
				boolean bDataAvaliable = (numread > 0);
				// A read of 0 or -1 bytes, or a cancelled task, ends the loop; the success check
				// after the finally block then decides the result.
				if (bDataAvaliable && bNotCancelledByUser) 
				{
					bufferedStream.write(buffer, 0, numread);
					lastFileOffset += numread;
					
					//update UI
					lastUpdateProgressValueOnUI = updateProgressUI(lastUpdateProgressValueOnUI, lastFileOffset, total_length);
				}
				else
				{
					bStop = true;
				}
				
			} 
			while (!bStop);
			bufferedStream.flush();
			bufferedStream.close();
			inputStream.close();
		}
		catch (FileNotFoundException e)
		{
			debugLog(TAG, "doInBackground_getFile(),FileNotFoundException");
			bExceptionHappended = true;
			e.printStackTrace();
		}
		catch (SocketTimeoutException e)
		{
			debugLog(TAG, "doInBackground_getFile(),SocketTimeoutException");
			bExceptionHappended = true;
			e.printStackTrace();
		}
		catch (IOException e)
		{
			debugLog(TAG, "doInBackground_getFile(),Get file occurs exception !");
			bExceptionHappended = true;
			e.printStackTrace();
		}
		finally
		{
			// The finally block closes both streams again and disconnects, so resources are
			// released on every path, including the early null return and WrongSizeException.
			FileUtility.closeQuietly(bufferedStream);
			FileUtility.closeQuietly(inputStream);
			if (conn != null)
			{
				conn.disconnect();
			}
		}
		
		long file_length = file.length();
		// Example: offset 400 plus 600 bytes read gives 1000; with a total of 1000 and a 1000-byte
		// file the download succeeds.
		boolean bDownloadSuccess = (lastFileOffset == total_length && file_length == total_length);
		if (!bDownloadSuccess)
		{
			file = null;
		}
		
		return file;
	}
	
	void printHttpResponseHeaderKeyValue(HttpURLConnection conn)
	{
		// Header dumping only runs when DebugHelper.checkOpen() is true.
		if (DebugHelper.checkOpen() == false)
		{
			return;
		}
		
    	try
    	{
    		Map<String, List<String>> headerFields = conn.getHeaderFields();
    		
    		Set<String> keySet = headerFields.keySet();
    		for(String sttKey:keySet)
    		{
    			List<String> listString = headerFields.get(sttKey);
    			for(String value:listString)
    			{
    				debugLog(TAG, "HeadKey:" + sttKey + "," + value);
    			}
    		}
    	}
    	catch (Exception e)
    	{
    		debugLog(TAG, "HeadKey:Exception..");
    		e.printStackTrace();
    	}		
	}
	
	private void updateProgressUIZeroPersent()
	{
		publishProgress(0.000f);
	}
	
	private float updateProgressUI(float lastProgressValue, long lastFileOffset, long total_length)
	{
		// Example: 50 of 1000 bytes gives 5.0%. A new value is published only when it exceeds the
		// last published one by more than 0.1 points; the -1 starting value makes the first call
		// always publish.
		float progress = (float)((double)lastFileOffset / (double)total_length) * 100;
		
		boolean needToRefresh = (progress - lastProgressValue) > 0.1f;
		if (needToRefresh)
		{
			lastProgressValue = progress;
		
			publishProgress(progress);
			debugLog(TAG, "doInBackground_getFile(),updateProgressUI:" + progress + "%,Count:" +  lastFileOffset + "/"+ total_length);
		}
		return lastProgressValue;
	}
	
	/**
	 * Signals that the size reported by the server no longer matches the stored total, which
	 * doInBackground answers with a single fresh restart.
	 */
	class WrongSizeException extends Exception
	{
		private static final long serialVersionUID = 899L;

		public WrongSizeException()
		{
		}
	}
	
	/**
	 * Returns an already connected connection. An offset above 0 adds a Range header such as
	 * "bytes=400-", asking for the bytes from 400 to the end; offset 0 requests the whole body.
	 * Caching is disabled so the body comes from the server.
	 */
	public HttpURLConnection getConnectionByLastOffset(URL url, long lastPosition) throws IOException
	{
		debugLog(TAG, "getConnectionByLastOffset()");
		
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestProperty("User-Agent", "NaviKingClient");
		
		conn.setReadTimeout(URL_READ_TIMEOUT_TIME);
		conn.setConnectTimeout(URL_REQUEST_TIMEOUT_TIME);
		conn.setUseCaches(false);
		conn.setDefaultUseCaches(false);
		
		//Handle data bound..
		if (lastPosition > 0)
		{
			conn.setRequestProperty(URL_HEADER_RANGE, "bytes=" + lastPosition + "-");
		}

		conn.connect();
		
		return conn;
	}	
	
    private static void debugLog(String TAG, String msg)
    {
    	DebugHelper.debugLog(DEBUG, TAG, msg);
    }	
    
    private static boolean DEBUG = true;
}
