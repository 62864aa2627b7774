/*
 * Writes debugging output to files, but only while DebugHelper.checkOpen() returns true; otherwise
 * every method does nothing. Four CSV-style logs (time task, NMEA before, NMEA after, time) each
 * open an appending FileWriter on first use, keep it in a static field, write a header row, then
 * append and flush one CRLF-terminated row per call. Three other methods start a logcat process
 * that writes to fixed paths under the data directory, and cleanLogFileContent deletes two of
 * those files. toastLog shows a short message on the NaviKing activity's UI thread.
 */
package com.prilaren.debug;

import android.util.Log;
import android.widget.Toast;

import com.tortafen.NaviKing;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogDebugFile {

	final static String TAG = "outputLogFile";

	/**
	 * Each path is built once at class initialization; the file name is appended to GetDataPath()
	 * with no separator added.
	 */
	final static String mAllLogFilePath = DataDirectoryHelper.GetDataPath() + "Logcat_all.txt";
	final static String mErrorLogFilePath = DataDirectoryHelper.GetDataPath() + "Logcat_error.txt";
	final static String mSpecificLogFilePath = DataDirectoryHelper.GetDataPath() + "Logcat_ouputLogFile.txt";

	/**
	 * Only the all-log and specific-tag files are deleted; the error log file is left in place.
	 */
	public static void cleanLogFileContent() {

		if (DebugHelper.checkOpen()) {
			final File allLogFile = new File(mAllLogFilePath);
			if (allLogFile.exists()) {
				allLogFile.delete();
			}
			final File junkLogFile = new File(mSpecificLogFilePath);
			if (junkLogFile.exists()) {
				junkLogFile.delete();
			}
		}
	}

	/**
	 * Null until the first successful open, then reused by every later call.
	 */
	static FileWriter mLogStreamTimeTask;

	public static void outputNmeaTimeTaskLogToFile(String elapsedRealtime, String lastLocTick, boolean GPS_LOST) {
		if (DebugHelper.checkOpen()) {
			// New stream if needed ...
			if (null == mLogStreamTimeTask) {
				// The name comes from the current millis, so a value of 12345 gives
				// "timetaskLog12345.log" and each new stream gets its own file.
				String fileName = Long.toString(System.currentTimeMillis());
				String fullFilePath = DataDirectoryHelper.GetNaviKingDataPath() + "timetaskLog" + fileName + ".log";

				try {
					// Opened in append mode, so an existing file of the same name is extended
					// rather than overwritten.
					mLogStreamTimeTask = new FileWriter(fullFilePath, true);
				} catch (IOException e) {
					// If the open fails the field stays null, no row is written, and the next call
					// tries again under a fresh name.
					e.printStackTrace();
				}

				if (null != mLogStreamTimeTask) {
					try {
						// The header is written only when the stream has just been created.
						mLogStreamTimeTask.write("elapsedRealtime, mlastLocTick, GPS_LOST\r\n");
						mLogStreamTimeTask.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			if (null != mLogStreamTimeTask) {
				// %b prints true or false; for example "100", "90" and false give the row
				// "100,90,false\r\n".
				String time = String.format("%s,%s,%b\r\n", elapsedRealtime, lastLocTick, GPS_LOST);
				try {
					mLogStreamTimeTask.write(time);
					// Flushing after each row puts the data in the file without waiting for the
					// stream to close.
					mLogStreamTimeTask.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * These two streams are independent: "1NmeaLog" files get the before rows and "2NmeaLog" files
	 * the after rows.
	 */
	static FileWriter mLogStreamNmea;
	static FileWriter mLogStreamNmea2;

	public static void outputNmeaLogToFileBefore(String nmeaMsg) {
		if (DebugHelper.checkOpen()) {
			// New stream if needed ...
			if (null == mLogStreamNmea) {
				String fileName = Long.toString(System.currentTimeMillis());
				String fullFilePath = DataDirectoryHelper.GetNaviKingDataPath() + "1NmeaLog" + fileName + ".log";

				try {
					mLogStreamNmea = new FileWriter(fullFilePath, true);
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (null != mLogStreamNmea) {
					try {
						mLogStreamNmea.write("currentTime,nmea\r\n");
						mLogStreamNmea.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			if (null != mLogStreamNmea) {
				long currentMillis = System.currentTimeMillis();
				// The first column is the wall-clock millis at write time, not a time taken from
				// the message.
				String time = String.format("%d,%s\r\n", currentMillis, nmeaMsg);
				try {
					mLogStreamNmea.write(time);
					mLogStreamNmea.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void outputNmeaLogToFileAfter(String nmeaMsg) {
		if (DebugHelper.checkOpen()) {
			// New stream if needed ...
			if (null == mLogStreamNmea2) {
				String fileName = Long.toString(System.currentTimeMillis());
				String fullFilePath = DataDirectoryHelper.GetNaviKingDataPath() + "2NmeaLog" + fileName + ".log";

				try {
					mLogStreamNmea2 = new FileWriter(fullFilePath, true);
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (null != mLogStreamNmea2) {
					try {
						mLogStreamNmea2.write("currentTime,nmea\r\n");
						mLogStreamNmea2.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			if (null != mLogStreamNmea2) {
				long currentMillis = System.currentTimeMillis();
				String time = String.format("%d,%s\r\n", currentMillis, nmeaMsg);
				try {
					mLogStreamNmea2.write(time);
					mLogStreamNmea2.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	static FileWriter mLogStreamTime;

	public static void outputNmeaTimeLogToFile(String fromWhere, String time) {
		if (DebugHelper.checkOpen()) {
			// New stream if needed ...
			if (null == mLogStreamTime) {
				String fileName = Long.toString(System.currentTimeMillis());
				String fullFilePath = DataDirectoryHelper.GetNaviKingDataPath() + "timeLog" + fileName + ".log";

				try {
					mLogStreamTime = new FileWriter(fullFilePath, true);
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (null != mLogStreamTime) {
					try {
						mLogStreamTime.write("fromWhere, time\r\n");
						mLogStreamTime.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			if (null != mLogStreamTime) {
				// The fields are joined with a bare comma and not escaped, so a comma inside
				// either argument adds a column.
				String nmea = String.format("%s,%s\r\n", fromWhere, time);
				try {
					mLogStreamTime.write(nmea);
					mLogStreamTime.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void outputAllLogToFile() {
		if (DebugHelper.checkOpen()) {
			final String cmd = "logcat -v time -f " + mAllLogFilePath;
			try {
				// Runtime.exec starts a separate logcat process and does not wait for it; each
				// call starts another one.
				Runtime.getRuntime().exec(cmd);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void outputErrorLogToFile() {
		if (DebugHelper.checkOpen()) {
			// The *:E filter keeps only error-priority entries and higher.
			final String cmd = "logcat -v time -f " + mErrorLogFilePath + " *:E";
			try {
				Runtime.getRuntime().exec(cmd);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	public static void ouputLogToFile() {
		if (DebugHelper.checkOpen()) {
			// TAG:D keeps this class's tag at debug level and above, and *:S silences every other
			// tag, so the file captures outputDebugLog messages.
			final String cmd = "logcat -v time -f " + mSpecificLogFilePath + " " + TAG + ":D " + "*:S";
			try {
				Runtime.getRuntime().exec(cmd);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void outputDebugLog(final String msg) {
		if (DebugHelper.checkOpen()) {
			Log.d(TAG, msg);
		}
	}

	public static void toastLog(final String msg) {
		// The instance is checked here, but run() looks it up again when it executes on the UI
		// thread.
		if (DebugHelper.checkOpen() && NaviKing.getInstance() != null) {
			try {
				// Posting to the UI thread lets this be called from any thread, since the toast
				// must be shown from the UI thread.
				NaviKing.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(NaviKing.getInstance(), msg, Toast.LENGTH_SHORT).show();
					}

				});
			} catch (Exception catcher) {
				catcher.printStackTrace();
			}
		}
	}

}
