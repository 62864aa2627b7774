/*
 * Holds the per-download state that Downloader reads and updates: the URL, the chosen file name,
 * the temp file location, and the first-time and completion flags. Downloader creates it from the
 * URL, validates it, fills in the name and temp path, and returns it so onPostExecute can report
 * the path and the completion flag.
 */
package com.tortafen.utility.download;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloadAttibute
{
	public String mFileName;
	File mTempFile;
	String mUrl;
	boolean bFirstTimeDownload;
	boolean bContinueDownload;
	public boolean bCompleteDownload;

	
	public FileDownloadAttibute(String url)
	{
		mUrl = url;
	}

	public File getTempFile()
	{
		return mTempFile;
	}
	
	/**
	 * Creates the folder first, then builds the file path from it, so the folder exists before any
	 * file is created there.
	 */
	public void setTempFilePath(String tempFolderPath, String fileName)
	{
		String dbPath;
		dbPath  = makeTempDirectoryIfNotExist(tempFolderPath);
		mTempFile = getTempFilePath(dbPath, fileName);
	}
	
	/**
	 * Folder and name are joined with no separator, so the folder path must already end in one,
	 * e.g. "tmp/" + "a.zip".
	 */
	File getTempFilePath(String tempFolderPath, String fileName)
	{
		return new File(tempFolderPath + fileName);
	}
	
	String makeTempDirectoryIfNotExist(String tempFolderPath)
	{
		File tempPathDir = new File(tempFolderPath);
		if (!tempPathDir.exists())
		{
			// mkdir creates only the last directory level, so the parent of the folder must
			// already exist.
			tempPathDir.mkdir();
		}
		return tempFolderPath;
	}

	public String getFileName()
	{
		return mFileName;
	}

	public void setFileName(String fileName)
	{
		this.mFileName = fileName;
	}

	public URL getURL() throws MalformedURLException
	{
		return new URL(mUrl);
	}
	
	public String getURLStr() throws MalformedURLException
	{
		return mUrl;
	}	
	
	public void setFirstTimeDownload()
	{
		bFirstTimeDownload = true;
	} 
	
	public boolean isFirstTimeDownload()
	{
		return bFirstTimeDownload;
	}	
	
	public boolean isCompleteDownload()
	{
		return bCompleteDownload;
	}
	
	public void setCompleteDownload(boolean bCompleteDownload)
	{
		this.bCompleteDownload = bCompleteDownload;
	}
	
	/**
	 * Trims the stored URL in place and reports it valid only when something remains, so a URL of
	 * spaces is rejected.
	 */
	public boolean validateUrl()
	{
		if (mUrl != null)
		{
			mUrl = mUrl.trim();
			boolean bValid = (mUrl.length() != 0);
			return bValid;
		}

		return false;	
	}
	
	String getStringIfNotNull(String name, String str)
	{
		return name + ":" + ((str == null) ? "": str);
	}
	
	/**
	 * Used in log messages; null values print as empty text so building the string never fails on
	 * unset fields.
	 */
	@Override
	public String toString()
	{
		String result = getStringIfNotNull("Url", mUrl);
		result += ("," + getStringIfNotNull("FileName", mFileName)); 
		result += ("," + (mTempFile != null ? mTempFile.getAbsolutePath(): ""));
		result += (",bContinueDownload:" + bContinueDownload);
		result += (",bFirstTimeDownload:" + bFirstTimeDownload);
		result += (",bCompleteDownload:" + bCompleteDownload);
		return result;
	}
}
