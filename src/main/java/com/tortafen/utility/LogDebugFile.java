/*
 * Writes debug output under the map engine data directory. Four CSV-style logs each open lazily on
 * first use, then append and flush on every call. Logcat dumps run as separate processes. Almost
 * every method is gated by isDebugOpened, which needs both DebugHelper.checkOpen() and the static
 * mIsDebugMode flag; ouputLogToFile checks only DebugHelper.checkOpen(). The constructor fixes the
 * debug folder and logcat paths, and each instance holds its own writers.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tortafen.api.utility.FileApi;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogDebugFile{
	final static String LogDebugFolder = "LocalKingLogDebug";
	final static String TAG = "LogDebugFile";
	
	FileWriter mLogStreamNmea;
	FileWriter mLogStreamNmea2;
	FileWriter mLogStreamTime;
	FileWriter mLogStreamTimeTask;
	String mAllLogFilePath;
	String mErrorLogFilePath;
	String mSpecificLogFilePath;
	Context mContext;
	
	/**
	 * Starts false, and this class never assigns it, so the guarded methods do nothing until
	 * package code sets it.
	 */
	static boolean mIsDebugMode = false;
	
	private boolean isDebugOpened() { return DebugHelper.checkOpen() && mIsDebugMode; };
	
	public LogDebugFile(Context context){
		mContext = context;
		
		// mkdir creates only the last folder level, so the debug folder appears only if the engine
		// DB path already exists.
		String mapDataDir = DataDirectoryHelper.getEngineDBPath(context);
		String debugFolderPath = FileApi.connectFolder(mapDataDir, LogDebugFolder);
		File debugFolder = new File(debugFolderPath);
		if (!debugFolder.exists()){
			debugFolder.mkdir();
		}
		mAllLogFilePath = FileApi.connectFolderAndFileName(debugFolderPath, "Logcat_all.txt");
		mErrorLogFilePath = FileApi.connectFolderAndFileName(debugFolderPath, "Logcat_error.txt");
		mSpecificLogFilePath = FileApi.connectFolderAndFileName(debugFolderPath, "Logcat_outputLogFile.txt");
	}
	
	/**
	 * Only the all-log and the specific-log files are removed; the error log is kept.
	 */
	public void cleanLogFileContent(){
		if(isDebugOpened()){
			File allLogFile = new File(mAllLogFilePath);
			if (allLogFile.exists()){
				allLogFile.delete();
			}
			
			File outputLogFile = new File(mSpecificLogFilePath);
			if (outputLogFile.exists()){
				outputLogFile.delete();
			}
		}
	}
	
	public void outputNmeaTimeLogToFile(String fromWhere, String time){
		if(isDebugOpened()){
			if(mLogStreamTime == null){
				
				long currentTime = System.currentTimeMillis();
				String timeLogPath = DataDirectoryHelper.getEngineDBPath(mContext);
				// The file sits directly under the engine DB path, not in the debug folder, and is
				// named by its open time in milliseconds, so each instance starts a new file.
				timeLogPath += "timeLog"+ currentTime + ".log";
				
				// If opening fails, the writer stays null, nothing is written, and the next call
				// tries to open it again.
				try {
					mLogStreamTime = new FileWriter(timeLogPath, true);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				if(mLogStreamTime != null) try {
					// The header line is written once, when the writer is first created.
					mLogStreamTime.write(String.format("fromWhere, time\r\n"));
					mLogStreamTime.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			
			if(mLogStreamTime != null){
				String logLine = String.format("%s,%s\r\n", fromWhere, time);
				try {
				mLogStreamTime.write(logLine);
				// Flushing per line puts each entry into the file before the method returns, at
				// the cost of one write per call.
				mLogStreamTime.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}	
		}
	}
	
	public void outputNmeaTimeTaskLogToFile(String elapsedRealtime, String lastLocTick, boolean GPS_LOST){
		if(isDebugOpened()){
			if(mLogStreamTimeTask == null){
				
				long currentTime = System.currentTimeMillis();
				String timeLogPath = DataDirectoryHelper.getEngineDBPath(mContext);
				timeLogPath += "timetaskLog"+ currentTime + ".log";
				
				try {
					mLogStreamTimeTask = new FileWriter(timeLogPath, true);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				if(mLogStreamTimeTask != null) try {
					mLogStreamTimeTask.write(String.format("elapsedRealtime, mlastLocTick, GPS_LOST\r\n"));
					mLogStreamTimeTask.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			
			if(mLogStreamTimeTask != null){
				// %b prints GPS_LOST as true or false; the other arguments are written as given,
				// so a comma inside one shifts the columns.
				String logLine = String.format("%s,%s,%b\r\n", elapsedRealtime, lastLocTick, GPS_LOST);
				try {
				mLogStreamTimeTask.write(logLine);
				mLogStreamTimeTask.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}	
		}
	}
	
	public void outputNmeaLogToFileBefore(String nmea){	
		if(isDebugOpened()){
			if(mLogStreamNmea == null){
				
				long currentTime = System.currentTimeMillis();
				String nmeaLogPath = DataDirectoryHelper.getEngineDBPath(mContext);
				// Same scheme as the time log; the "1" prefix separates this file from the
				// "2NmeaLog" file of outputNmeaLogToFileAfter.
				nmeaLogPath += "1NmeaLog"+ currentTime + ".log";
				
				try {
					mLogStreamNmea = new FileWriter(nmeaLogPath, true);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				if(mLogStreamNmea != null) try {
					mLogStreamNmea.write(String.format("currentTime,nmea\r\n"));
					mLogStreamNmea.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			
			if(mLogStreamNmea != null){
				// The timestamp is the time of this call.
				String logLine = String.format("%d,%s\r\n", System.currentTimeMillis(), nmea);
				try {
				mLogStreamNmea.write(logLine);
				mLogStreamNmea.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}	
		}
	}
	
	public void outputNmeaLogToFileAfter(String nmea){	
		if(isDebugOpened()){
			if(mLogStreamNmea2 == null){
				
				long currentTime = System.currentTimeMillis();
				String nmeaLogPath = DataDirectoryHelper.getEngineDBPath(mContext);
				nmeaLogPath += "2NmeaLog"+ currentTime + ".log";
				
				try {
					mLogStreamNmea2 = new FileWriter(nmeaLogPath, true);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				if(mLogStreamNmea2 != null) try {
					mLogStreamNmea2.write(String.format("currentTime,nmea\r\n"));
					mLogStreamNmea2.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			
			if(mLogStreamNmea2 != null){
				String logLine = String.format("%d,%s\r\n", System.currentTimeMillis(), nmea);
				try {
				mLogStreamNmea2.write(logLine);
				mLogStreamNmea2.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}	
		}
	}
	
	public void outputAllLogToFile(){	
		if(isDebugOpened()){
			try {
			// Each call starts a new logcat process that writes to the file with -f, so two calls
			// run two processes on the same file.
			Runtime.getRuntime().exec("logcat -f " + mAllLogFilePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void outputErrorLogToFile(){
		
		if(isDebugOpened()){
			try {
				// "*:E" keeps messages of error priority and above from every tag.
				Runtime.getRuntime().exec("logcat -f " + mErrorLogFilePath + " *:E");
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}	
	}
	
	public void ouputLogToFile(){
		
		if(DebugHelper.checkOpen()){
			try {
				// Keeps tag outputLogFile at debug priority and above, and "*:S" silences all
				// other tags.
				Runtime.getRuntime().exec("logcat -f " + mSpecificLogFilePath + " outputLogFile:D" + " *:S");
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}	
	}
	
	public void outputDebugLog(String log){
		if(isDebugOpened()){
			Log.d(TAG, log);
		}		
	}
	
	public void toastLog(final Activity activity, final String msg){
		
		if(isDebugOpened()){
			if(activity != null){
				try{
				// Toasts must be shown on the UI thread, so the call is posted there; a null
				// activity skips it.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}});
				}catch(Exception e){
					e.printStackTrace();
				}
			}	
		}	
		
	}
}
