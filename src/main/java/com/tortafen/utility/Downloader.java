/*
 * Downloads one HTTP file into a given folder, resumes a partial file where it can, and reports
 * percent progress to a BackgroundTask. getFile first opens a connection only to learn the file
 * name, then picks a start offset from the local file and the saved "url;length" download state,
 * then opens a second connection with a RANGE header and appends the body to the file. stop() and
 * task cancellation end the copy loop, and checkFailed() tells afterwards whether the file is
 * complete, since getFile can also return a partial file. The download and unzip state are kept in
 * SettingsManager, which SetUnZipState and ClearAllState also write.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.ui.settings.UIUpdateDownloadProcess;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.util.EncodingUtils;

public class Downloader {
	/**
	 * Number of chunk writes between explicit flushes; flush_count counts down across calls and
	 * getFile does not reset it.
	 */
	static final int FLUSH_COUNT_LIMIT = 200;

    public static final String TAG = "Download";

    private static final String URL_HEADER_RANGE = "RANGE";
    private final int BUFFER_SIZE = 1024;
    int flush_count = FLUSH_COUNT_LIMIT;

    private URL mUrl;
    /**
     * Used only as the Context for reading and writing the saved download state.
     */
    private Activity mActivity;
    private BackgroundTask mBgTask;
    /**
     * Set by stop() and by the copy loop when the stream ends or the task is cancelled; getFile
     * clears it on entry, so a stop() made before getFile starts has no effect.
     */
    private boolean bStop = false;
    /**
     * Becomes true only when the byte counts agree at the end, or when an existing finished file
     * is reused.
     */
    private boolean bSuccess = false;
    private boolean DEBUG = DebugHelper.checkOpen();
    private boolean DEBUG_TEST_UNZIP = false;
    
    /**
     * Last percent published; starting at -1 lets 0% be published.
     */
    public int lastProgress = -1;

    public Downloader(Activity activity, BackgroundTask bgTask, URL url) throws MalformedURLException {
        mActivity = activity;
        mUrl = url;
        mBgTask = bgTask;
    }

    public void stop() {
        bStop = true;
    }

    public boolean checkFailed() {
        return !bSuccess;
    }

    /**
     * Returns the local file even when the copy stopped early or nothing new was sent, so callers
     * must check checkFailed(); returns null when the name is refused, the length is unknown, or
     * an IOException occurs.
     */
    public File getFile(File downloadFile) {
        if(DEBUG) Log.v(TAG, "Start to download...");

        byte[] buffer = new byte[BUFFER_SIZE];
        boolean bFirst = false;
        long lastPos = 0;
        boolean hasDone = false;
        String fileName = null;
        File file = null;
        long current_file_length = 0;
        
        int content_total_length;

        // Reset on each call so the same instance can run another download.
        bStop = false;
        bSuccess = false;
        lastProgress = -1;

        // Use http connection to get filename and verify is working
        try {
        	if(DEBUG) Log.v(TAG, "Try to get file name from HTTP_HEADER...");
        	
            // This first connection only supplies the file name, and GetDownloadFileName
            // disconnects it.
            HttpURLConnection connGetFileName = (HttpURLConnection) mUrl.openConnection();        	
            connGetFileName.connect();
            
            fileName = GetDownloadFileName(connGetFileName);
            // A name that still holds '?', such as the whole tail "a.zip?x=1" taken from a URL, is
            // refused with null while bSuccess stays false.
            if (fileName != null && fileName.contains("?")) {
            	return null;
            }
            
            if(DEBUG) Log.v(TAG, "FileName:"+fileName);
            
            file = new File(downloadFile + "/" + fileName);
            // Canonical paths catch names like "../x" that would resolve outside downloadFile.
            if (!isInsideFolder(downloadFile, file)) {
            	return null;
            }
            if (file.exists()) {
                // 有找到檔案, 重新連接繼續下載

            	String strState = SettingsManager.GetLastDownloadState(mActivity);
            	
            	if(DEBUG) Log.v(TAG, "File exits... try to continus donwload, state:" + strState);
            	
                // Without saved state, the meaning of the existing bytes is unknown, so the
                // download restarts from byte 0.
                if ( strState == null ) {
                    bFirst	= true;
                    setFirstFile(file);
                } else {
                	// State has the form "url;totalLength", written when a fresh download starts;
                	// a different URL restarts the file.
                	String url = strState.split(";")[0];

	                int lastTotalLength = Integer.parseInt(strState.split(";")[1]);
	                if ( mUrl.toString().equals( url ) ) {
	                	        
	                    current_file_length = file.length();
	
	
			            // For example, 10000 bytes on disk against a saved total of 10000 means
			            // the earlier download finished.
			            if ( current_file_length >= lastTotalLength ) {
			                hasDone = true;
			            } 			    
			            
			            if(DEBUG) Log.v(TAG, "File is exist,continues to download. Current file length:" + current_file_length);
	
			            
		            	// 先將上次失敗的對應檔名取出		            	
		            	String unzipFailUrlName = SettingsManager.GetLastUnZipState(NaviKing.getInstance());
		            	
		            	
		            	// 上次解壓失敗, 且檔名相同, 直接繼續解壓縮
		            	boolean bLastUnZipFail = mUrl.toString().equals(unzipFailUrlName) && !mUrl.toString().equals("");
		               
		            	
		                // 確認檔案是否OK
			            if ( hasDone && ( fileName.toLowerCase().indexOf(".apk") > 0 || bLastUnZipFail ) ) {
			                	
			                	// Reached only when the file is finished and either its name has
			                	// ".apk" after the first character or the last unzip of this same
			                	// URL failed; the file is then returned without touching the
			                	// network.
			                	if(DEBUG) Log.v(TAG, "File is already fine, return to continues unzip file");	        		
				        		bSuccess = true;    
				                
				        	    return file;
			                
			            }    	    
			                	                    
	                	if ( hasDone ) {
	                		// A finished file that is not reused is downloaded again from byte 0.
	                		bFirst = true;
	                		setFirstFile(file);
	                	}
	                }else{
	                	// File exists but URL does not match
		            	bFirst = true;   
		            	
		            	setFirstFile(file);
	                }
             
                }                
            }else{
            	// File not exist
            	bFirst = true;
            	            	            	
            	setFirstFile(file);
            }
            
            
            // A resume starts at the current file length, so 6000 bytes on disk gives an offset of
            // 6000.
            if(bFirst){
            	lastPos = 0;
            }else{
            	lastPos = current_file_length;
            }
            

        } catch (IOException e) {
        	e.printStackTrace();
        	
            if(DEBUG) Log.v(TAG, "Get filename or check file failed!");
            bSuccess = false;
            return null;
        }


        // Now we can be sure that this download file is right, So create something
        // Starting to the last download point
        try {
            HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
            conn.setRequestProperty("User-Agent", "NaviKing Downloader");
            // Limits are 10 s for reads and 30 s for connecting; a timeout raises an IOException,
            // and getFile then returns null.
            conn.setReadTimeout(10 * 1000);
            conn.setConnectTimeout(30 * 1000);
            // An offset of 6000 sends "bytes=6000-", and a server that honours it answers with
            // only the remaining bytes.
            conn.setRequestProperty(URL_HEADER_RANGE, "bytes=" + lastPos + "-");
            conn.connect();
            if (lastPos > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The whole body is sent, so the file starts again from byte 0.
                new FileOutputStream(file).close();
                lastPos = 0;
                bFirst = true;
            }

            int http_content_length = conn.getContentLength();

            // An unknown length gives null, while a zero length means nothing is left, so the file
            // is returned with bSuccess still false.
            if (http_content_length <= -1) {
                conn.disconnect();
                return null;
            } else if (http_content_length == 0) {            	
                // Download to last point
                conn.disconnect();
                return file;
            }

            InputStream is = conn.getInputStream();

            if (is == null) {
                throw new RuntimeException("stream is null");
            }

            // Append mode suits both cases: a fresh file was made empty, and a resumed file keeps
            // its earlier bytes.
            FileOutputStream fileStream = new FileOutputStream(file, true);
            BufferedOutputStream bufferedStream = new BufferedOutputStream(fileStream);

            // Only a fresh download records the URL and full length for later resumes; a resume
            // rebuilds the total from the remaining length plus the offset, for example 4000 +
            // 6000 = 10000.
            if (bFirst) {
                content_total_length = http_content_length;

                //keep current state
                SettingsManager.SetLastDownloadState(mActivity, mUrl.toString() + ";" + http_content_length);
            } else {
               content_total_length = (int)(http_content_length + lastPos);
            }

            // output to file
            try {
            // The loop ends when read returns no bytes, the task is cancelled, or stop() was
            // called; a single read can block for up to the read timeout before the flag is
            // checked again.
            do {
                int numread;

                if (is.available() != -1) {
                    numread = is.read(buffer);
                    if (numread <= 0 || mBgTask.isCancelled()) {
                        bStop = true;
                    } else {
                        bufferedStream.write(buffer, 0, numread);
                        lastPos += numread;

                      // For example, 2500 of 10000 bytes gives 25; a value is published only when
                      // it rises, so each percent goes out at most once per call.
                      int progress = (int)(((float)lastPos / (float)content_total_length) * 100);

                        if ( lastProgress < progress ) {
                            lastProgress = progress;

                            mBgTask.setPublishProgress(progress);

                            if(DEBUG) Log.v(TAG, "Downloading..."+progress+"%,Count:"+lastPos + "/" +content_total_length);
                        }
                        
                        if(--flush_count <= 0)
                        {
                        	flush_count = FLUSH_COUNT_LIMIT;
                        	bufferedStream.flush();
                        }
                    }
                }
            } while (!bStop);

            // Pushes any buffered bytes to the file before the streams are closed in finally.
            bufferedStream.flush();
            } finally {
            bufferedStream.close();
            is.close();
            conn.disconnect();
            }
            
        } catch (IOException e) {
        	if(DEBUG) Log.v(TAG, "Get file occurs exception !");
            e.printStackTrace();            
            bSuccess = false;
            return null;
        }        

        long file_length = file.length();

        // Success needs the counted bytes, the expected total and the file length to agree;
        // stopping at 7000 of 10000 still returns the file, but checkFailed() reports true.
        if(lastPos == content_total_length && content_total_length == file_length){
        	if(DEBUG) Log.v(TAG, "Download file success!");
        	
        	bSuccess = true;
        }
        
        return file;
    }
    
    /**
     * Calls UIUpdateDownloadProcess.ClearNaviKingZipFileOnly first, then replaces the target with
     * an empty file.
     */
    private void setFirstFile(File _file) throws IOException{
    	UIUpdateDownloadProcess.ClearNaviKingZipFileOnly();
    	
    	// mkdirs on the full path creates the parent folders, plus an empty directory at the path
    	// itself if nothing was there; delete then removes that directory or the old file, so
    	// createNewFile leaves an empty file.
    	new File(_file.getPath()).mkdirs();
    	
        _file.delete();
        
        _file.createNewFile();
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        // The trailing separator stops a base of "/sd/dl" from accepting "/sd/dl2/x".
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    private static String GetDownloadFileName(HttpURLConnection conn) throws UnsupportedEncodingException {
        String fileName = null;
        
        try {
            // The connection passed in from getFile is already connected, so this connect does not
            // open a new one.
            conn.connect();
            String content = conn.getHeaderField("content-disposition");
            
            if (content != null) {
                // Takes everything after filename=" and strips all quotes, so attachment;
                // filename="map.zip" gives map.zip.
                int idx = content.indexOf("filename=\"");
                if (idx >= 0) {
                	fileName = content.substring(idx+10).replaceAll("\"", "");
                	
                	byte[] bb = fileName.getBytes("UnicodeLittle");
        			// Skips the 2-byte byte-order mark and keeps the low byte of each little-endian
        			// 2-byte unit, the header's own byte; a 5-char name gives 12 bytes and then 5.
        			// Those bytes are decoded as UTF-8.
        			byte[] zz = new byte[((bb.length-2)>>1)];
        			for (int i=0; i<zz.length; i++)
        				zz[i] = bb[2 + i*2];        			
        			fileName =  EncodingUtils.getString(zz, "utf-8");        			                	
                }
            } else {
                // Without the header, the last URL path segment becomes the name, so
                // ".../data/map.zip" gives "map.zip".
                String url = conn.getURL().toString();
                int index = url.lastIndexOf("/");
                fileName = url.substring(index + 1, url.length());
            }
            
            conn.disconnect();

            
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Both catch blocks print and swallow the exception, so this returns whatever name was
        // found so far, which may be null.
        return fileName;
    }
    
    /**
     * Stores the URL of a download whose unzip failed; getFile compares it with its own URL to
     * decide whether to reuse a finished file.
     */
    public static void SetUnZipState(String saveState){
    
    	SettingsManager.SetLastUnZipState(NaviKing.getInstance(), saveState);
    }    
    
    /**
     * Writes empty strings to both the unzip state and the download state.
     */
    public static void ClearAllState(){
    	SettingsManager.SetLastUnZipState(NaviKing.getInstance(), "");
    	SettingsManager.SetLastDownloadState(NaviKing.getInstance(), "");
    }
}
