/*
 * Extracts either one named zip entry or every entry into a folder, reporting progress through an
 * UnZipCB. The callback, byte counters and stop flag are static, so all instances share them and
 * the last constructed instance's callback is used. UnZipFile resets the counters, sums entry
 * sizes for the denominator when extracting everything, and copies each entry through
 * copyInputStream, which adds to finishedSize. Entries that resolve outside the target folder are
 * not written.
 */
package com.tortafen.utility;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class UnZipUtils {

    private static UnZipCB pCB = null;
    private static String TAG = "UnZip";
    /**
     * entrySize is the total byte count expected for the run; finishedSize counts bytes of entries
     * already copied.
     */
    private static long entrySize = 0, finishedSize = 0;
    private static long percentage = 0;
    private static boolean stop_unzip = false;
    private static final boolean DEBUG = DebugHelper.checkOpen();
    
    
    public UnZipUtils(UnZipCB event){
    	pCB = event;
    }

static long lastPercentage = 0;
    /**
     * Copies in 1 MiB chunks, computing percentage as (finishedSize + bytes so far) * 100 /
     * entrySize: with 2000 bytes in all, 500 finished and 1000 read, that is 75. entrySize must be
     * non-zero. The callback fires each chunk; logging only when the value changes.
     */
    public final static void copyInputStream(InputStream in, OutputStream out)
            throws IOException {
    	
    	if(DebugHelper.checkOpen())Log.v(TAG, "copyInputStream - start");
    	int buf_size = 1024*1024;
    	byte[] buffer = new byte[buf_size ];
    	long current_pos = 0;
        int len;
        try {
        if (buffer.length > 0){
            while ((len = in.read(buffer, 0, buffer.length)) >= 0) {
                out.write(buffer, 0, len);
                current_pos += len;
                percentage = ((finishedSize+current_pos)*100)/entrySize;
                
                	
                if(DEBUG && lastPercentage != percentage)
                {
                	lastPercentage = percentage;
                	Log.v(TAG, "Extracting percentage: " + percentage);
                }
                
                if(pCB != null)
                    pCB.UnZipCB((int)percentage);
                
                // Stopping takes effect after the current chunk and leaves a partly written file.
                if(stop_unzip)
                    break;
            }           
            finishedSize += current_pos;              
        }    
        
        } finally {
            // Nested finally blocks close the output even when closing the input throws.
            try {
                in.close();
            } finally {
                out.close();
            }
        }
        if(DebugHelper.checkOpen())Log.v(TAG, "copyInputStream - while leave");
    }

    public final boolean UnZipFile(String zipfile, String unzipPath,
            String targetFilename) {
    	// Clearing the flag keeps an earlier StopUnZip from cancelling this run.
    	stop_unzip = false;
    	finishedSize = 0;
        try {

            ZipFile zipFile = new ZipFile(zipfile);
            try {
            // A missing entry or one outside the folder writes nothing yet still returns true; its
            // parent folders must already exist.
            if(targetFilename != null){
            	
            	ZipEntry entry = zipFile.getEntry(targetFilename);
            	if(entry != null){
	            	if(DEBUG)Log.v(TAG, "Unzip:Extracting: target is not null");
	            	// Paths are plain concatenation, so unzipPath should end with a separator:
	            	// "/out/" + "a.txt".
	            	String tmp = unzipPath + entry.getName();
	            	if(isInsideFolder(unzipPath, tmp))
	            	{
	            		entrySize = entry.getSize();   
	                    copyInputStream(zipFile.getInputStream(entry),
                        new BufferedOutputStream(new FileOutputStream(tmp)));
	            	}
            	}
            	
            }
            else{
            	
            	entrySize = 0;
            	finishedSize = 0;
            	// First pass: sum the sizes of file entries for the percentage denominator.
            	Enumeration<?> enumFile = zipFile.getEntries();        
            	 while (enumFile.hasMoreElements()) {
                     ZipEntry entry = (ZipEntry) enumFile.nextElement();
                     if (entry != null && ! entry.isDirectory()){
                     entrySize += entry.getSize();
                     }
                 }               
            	 
                enumFile = zipFile.getEntries();
                while (enumFile.hasMoreElements()) {
                    // Stop is also checked before each entry.
                    if (stop_unzip)
                        break;
                    ZipEntry entry = (ZipEntry) enumFile.nextElement();        
                    if (entry != null) {
                        if (!isInsideFolder(unzipPath, unzipPath + entry.getName())) {
                            Log.w(TAG, "Unzip:skipping entry outside folder: " + entry.getName());
                            continue;
                        }
                        if (entry.isDirectory()) {
                        	if(DebugHelper.checkOpen())Log.v(TAG, "Unzip:Extracting dirs:" + entry.getName());                        
                            // mkdir makes only the last folder level; a file's missing parents are
                            // made by CreateFileFolder instead.
                            new File(unzipPath + entry.getName()).mkdir();
                            
                            continue;
                        }                                
                        String tmp = unzipPath + entry.getName();
                                                                          
                        CreateFileFolder(tmp);
                        if(DebugHelper.checkOpen()){	                        
                        	Log.v(TAG, "Unzip:Extracting file: " + tmp + ",entry size:" + entry.getSize());
                        }
                        copyInputStream(zipFile.getInputStream(entry),
                                        new BufferedOutputStream(new FileOutputStream(tmp)));                                             
                    }                    
                }     
                    	
            }

            } finally {
                zipFile.close();
            }
        } catch (IOException ioe) {
            Log.e(TAG, "Unhandled exception:");
            ioe.printStackTrace();
            return false;
        }catch (Exception ex) {
        	ex.printStackTrace();
            return false;
        }
        
        
        return true;
    }
    
    /**
     * Appending "x" and taking the parent gives unzipPath itself when it ends with a separator.
     * Canonical paths resolve ".." and links, so "../a" fails, and the added trailing separator
     * keeps "/out2/a" from matching base "/out/".
     */
    private static boolean isInsideFolder(String unzipPath, String target) throws IOException {
        File base = new File(unzipPath + "x").getAbsoluteFile().getParentFile();
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return new File(target).getCanonicalPath().startsWith(basePath);
    }

    /**
     * Makes every missing parent folder of the file path; any error, including a path with no
     * parent, is printed and swallowed.
     */
    public void CreateFileFolder(String filePath){
    	
    	try{    	
	    	File f = new File(filePath);    
	        f = f.getParentFile();	    
	        if(!f.exists()){
	    	   f.mkdirs();
	        } 
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}

    }
    
    /**
     * Static, so it stops whatever extraction is running on any instance.
     */
    public void StopUnZip(){
    	stop_unzip = true;
    }
    
    /**
     * Stays true until the next UnZipFile call clears it.
     */
    public boolean IsCanceled(){
    	return stop_unzip;
    }
         
}
