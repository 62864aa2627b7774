/*
 * Gathers crash diagnostics as text and writes them to disk. It can format a thread's throwable as
 * a stack trace, dump the device log through logcat, and save text to a timestamped file through
 * FileUtility.
 */
package com.tortafen.utility;


import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class UncauchtCrashHelper {



	public static String getUncaughtExceptionStack(Thread t, Throwable ex) {
		// Remains null when either argument is null, so callers get null rather than an empty
		// report.
		String mesg = null;

		if(t != null && ex != null) {
			StringBuilder sb = new StringBuilder();
			StackTraceElement elem[] = ex.getStackTrace();

			sb.append("Process: " + t.getName() + ", PID:" + t.getId() + "\n");

			// Only the top throwable's frames are written; causes are not walked, and a null
			// message appears as the text null.
			sb.append(ex.getMessage() + "\n");
			String isnativemesg = "";

			for (StackTraceElement stackTraceElement : elem) {
				if (stackTraceElement.isNativeMethod())
					isnativemesg = "Native Method";
				else
					isnativemesg = "";

				sb.append("  at " + stackTraceElement.getClassName() + "."
						+ stackTraceElement.getMethodName());

				sb.append(",(" + stackTraceElement.getFileName() + ":"
						+ stackTraceElement.getLineNumber() + ")"
						+ isnativemesg + "\n");

			}
			sb.append("App crashed!");
			mesg = sb.toString();
		}
		return mesg;
	}
	
	public static String getLogcatMessage() {
		Process mLogcatProc = null;
		BufferedReader reader = null;
		
		StringBuilder sb = new StringBuilder();
		try {
			// The -d flag makes logcat dump its current buffer and exit, so the read loop ends at
			// end of stream instead of blocking.
			mLogcatProc = Runtime.getRuntime().exec("logcat -d");
		    reader = new BufferedReader(new InputStreamReader(mLogcatProc.getInputStream()));
		
		    String line = null;
		    while ((line = reader.readLine()) != null) {
		    	sb.append(line + "\n");
		    }
		    
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs even after an IOException, and whatever was read so far is still returned.
			FileUtility.closeQuietly(reader);
			if (mLogcatProc != null) {
				mLogcatProc.destroy();
			}
		}
		return sb.toString();
	}
	
	public static void saveLog(String saveFolder, String log) {
		// The millisecond timestamp gives each save a distinct name, unless two saves land in the
		// same millisecond.
		String fileName = "SoftMobileCrashLog_" + System.currentTimeMillis();
		File file = new File(saveFolder, fileName);
		FileUtility.writeFile(file.getAbsolutePath(), log);
	}

}
