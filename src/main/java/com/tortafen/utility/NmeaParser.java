/*
 * Parses batches of NMEA sentences into one android Location and keeps a list of visible
 * satellites, reporting progress to optional GpsStatus and Location listeners. parsingNMEAData
 * walks the batch in order and dispatches on the sentence prefix. GGA supplies altitude, GSA
 * supplies the used-in-fix satellite numbers and HDOP, RMC supplies the fix, position, time, speed
 * and bearing, and GSV rebuilds cSatellites. All parser state is static and carries over between
 * calls, so a GSA sentence seen earlier still affects the accuracy and used-in-fix flags of later
 * RMC and GSV sentences.
 */
package com.tortafen.utility;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.text.format.Time;
import android.util.Log;

import com.tortafen.FunctionManager;
import com.tortafen.widget.MyGpsSatellite;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

public class NmeaParser {

	/**
	 * Bit set of sentence types seen: GGA 0x01, RMC 0x02, GSA 0x04, VTG 0x08, and GSV messages 1
	 * to 4 at 0x10 to 0x80.
	 */
	private static byte mNMEAFlag;
	/**
	 * Set on GSV message 1 to the low five bits plus one more bit for each extra GSV message in
	 * the group; a group of 3 messages gives 0x7F.
	 */
	private static byte mNMEAFlagRef;
	private static boolean mCheckNMEAWork = false;
	private static int m_nBufStart = 0;
	private static boolean mIsGPSEnabled = false;
	private static boolean mFirstFixed = false;
	/**
	 * Satellite numbers from the twelve used-in-fix slots of the last GSA sentence that had more
	 * than 14 fields; GSV parsing reads them to flag satellites.
	 */
	private static String[] mUseInFixed = new String[12];
	/**
	 * Must be assigned by the caller before any GSV sentence arrives, because the clear() and
	 * add() calls below use it directly.
	 */
	public static List<MyGpsSatellite> cSatellites;
	private static GpsStatus.Listener mGPSStatusListener;
	private static LocationListener mLocationListener;

	/**
	 * True once any RMC sentence in the current batch reports status A; it is reset at the start
	 * of each parse.
	 */
	static boolean bFixed = false;
	/**
	 * Accuracy in metres handed to Location, taken as ten times the GSA HDOP, or 50 when HDOP is
	 * absent.
	 */
	private static float mHDOP = 50;

	/**
	 * timestamp, when non-zero, replaces the time read from RMC. The returned Location is new on
	 * each call and holds only the fields that the batch supplied.
	 */
	public static Location parsingNMEAData(long timestamp, String[] data, String providerName) {
		Location mLastLoc = new Location(providerName);
		try {
			mNMEAFlag = 0;
			bFixed = false;
			byte[] buf = new byte[1024];
			for (int i = 0; i < data.length; i++) {
				String recvStr = data[i];
				// Every input string is logged when the flag is set, including ones that are not
				// NMEA.
				if (FunctionManager.IS_NMEA_LOG_OPEN)
					NmeaDebugWriter.writeLog(recvStr);

				// Only strings starting with one of the five accepted prefixes are parsed; the
				// inner catch keeps one malformed sentence from stopping the rest of the batch.
				if (Helper.isNmeaString(recvStr)) {
					mCheckNMEAWork = true;
					try {
						// Everything from '*' onward, the checksum, is cut off before splitting on
						// commas.
						int idx = recvStr.indexOf('*');
						if (idx >= 0) {
							m_nBufStart = 0;
							recvStr = recvStr.substring(0, idx);
							if (recvStr.startsWith("$GPGGA")) {
								mNMEAFlag |= 0x01;
								// GPS_EVENT_STARTED fires on every GGA sentence, not only the
								// first.
								mIsGPSEnabled = true;
								if (mGPSStatusListener != null)
									mGPSStatusListener
											.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
								String[] GPGGA = recvStr.split(",");
								String str = "";
								if (GPGGA.length >= 9)
									str = GPGGA[9];
								// Field 9 of GGA is altitude; an empty field parses to 0.
								mLastLoc.setAltitude(parsingDouble(str));
							} else if (recvStr.startsWith("$GPGSA")) {
								mNMEAFlag |= 0x04;
								String[] GPGSA = recvStr.split(",");
								if (GPGSA.length > 14) {
									// GSA fields 3 to 14 hold the numbers of the satellites used
									// in the fix.
									for (int k = 0; k < 12; ++k)
										mUseInFixed[k] = GPGSA[k + 3];
								}
								// HDOP is field 16 of GSA. For example, "1.2" gives an accuracy of
								// 12, and an empty field leaves the default of 50.
								mHDOP = 50;
								if (GPGSA.length >= 17) {
									String strHDOP = GPGSA[16];
									if (strHDOP != null && strHDOP.length() > 0)
										mHDOP = 10 * Float.valueOf(strHDOP);
								}
							} else if (recvStr.startsWith("$GPRMC")) {
								mNMEAFlag |= 0x02;
								String[] GPRMC = recvStr.split(",");
								if (GPRMC.length >= 10) {
									// RMC field 2 is the status; A means a valid fix, and any
									// other value leaves the Location without a position.
									if (GPRMC[2].contains("A")) {
										bFixed = true;
										// mFirstFixed is static and is never cleared here, so
										// FIRST_FIX fires at most once per process.
										if (mFirstFixed == false) {
											mFirstFixed = true;
											if (mGPSStatusListener != null)
												mGPSStatusListener
														.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
										}
										try {
											if (GPRMC[1].length() > 0
													&& GPRMC[9].length() > 0) {
                                                if (timestamp != 0)
                                                    mLastLoc.setTime(timestamp);
                                                else{
                                                    String UTCTime;
                                                    // Any fractional seconds are dropped, so that
                                                    // "hhmmss" is what remains for the substrings below.
                                                    if(GPRMC[1].indexOf(".")>0){
                                                        UTCTime = GPRMC[1].substring(0,GPRMC[1].indexOf("."));
                                                    }else {
                                                        UTCTime = GPRMC[1];
                                                    }
                                                    String date = GPRMC[9];
                                                    Time time = new Time(Time.TIMEZONE_UTC);

                                                    // Time.set takes second, minute, hour, day, month
                                                    // and year. A second of 60 is clamped to 59, the
                                                    // month is made zero-based by subtracting 1, and the
                                                    // two-digit year has 2000 added.
                                                    time.set(
                                                            (Integer.parseInt(UTCTime.substring(4, 6)) > 59 ? 59 : Integer.parseInt(UTCTime.substring(4, 6))),
                                                            Integer.parseInt(UTCTime.substring(2, 4)),
                                                            Integer.parseInt(UTCTime.substring(0, 2)),
                                                            Integer.parseInt(date.substring(0, 2)),
                                                            Integer.parseInt(date.substring(2, 4)) - 1,
                                                            Integer.parseInt(date.substring(4, 6)) + 2000);
                                                    mLastLoc.setTime(time.toMillis(true));
                                                }
											}
											// Latitude and longitude come in fields 3 and 5 in
											// ddmm.mmmm form, with their hemisphere letters in
											// fields 4 and 6.
											if (GPRMC[3].length() > 0)
												mLastLoc.setLatitude(Helper.DMSStr2Coordinates(GPRMC[3],GPRMC[4]));
											if (GPRMC[5].length() > 0)
												mLastLoc.setLongitude(Helper.DMSStr2Coordinates(GPRMC[5],GPRMC[6]));
											if (GPRMC[7].length() > 0){
												// knots to meters per second
												mLastLoc.setSpeed(parsingFloat(GPRMC[7]) * 0.5144f);
									        }
											if (GPRMC[8].length() > 0)
												mLastLoc.setBearing(parsingFloat(GPRMC[8]));
											// This uses the HDOP from the latest GSA sentence, so
											// GSA must come before RMC in the batch for that HDOP
											// to apply to this fix.
											mLastLoc.setAccuracy(mHDOP);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							} else if (recvStr.startsWith("$GPVTG")) {
								mNMEAFlag |= 0x08;
							} else if (recvStr.startsWith("$GPGSV")) {
								String[] GPGSV = recvStr.split(",");
								// Field 2 is this message's number within the GSV group and field
								// 1 is the group's total message count.
								switch (GPGSV[2].charAt(0)) {
								default:
									break;
								case '1':
									mNMEAFlag = 0;
									switch (GPGSV[1].charAt(0)) {
									default:
										break;
									case '1':
										mNMEAFlagRef = 0x1F;
										break;
									case '2':
										mNMEAFlagRef = 0x3F;
										break;
									case '3':
										mNMEAFlagRef = 0x7F;
										break;
									case '4':
										mNMEAFlagRef = (byte) 0xFF;
										break;
									}
									// Message 1 starts a new group, so the satellite list is
									// rebuilt from scratch for each group.
									cSatellites.clear();
									mNMEAFlag |= 0x10;
									break;
								case '2':
									mNMEAFlag |= 0x20;
									break;
								case '3':
									mNMEAFlag |= 0x40;
									break;
								case '4':
									mNMEAFlag |= 0x80;
									break;
								}
								boolean isUsedInFix;
								MyGpsSatellite mgs;
                                float snr ;
                                float elv ;
                                float azi ;
                                int gpsSv ;
								// Each satellite takes four fields (number, elevation, azimuth,
								// SNR) starting at indexes 4, 8, 12 and 16. Because String.split
								// drops trailing empty fields, a missing SNR at the end shortens
								// the array, so the SNR defaults to 0.
								if (GPGSV.length > 4) {
									isUsedInFix = false;
									for (int k = 0; k < 12; ++k) {
										if (mUseInFixed[k] != null
												&& Helper.isMatch(GPGSV[4],
														mUseInFixed[k])) {
											isUsedInFix = true;
											break;
										}
									}
									if (GPGSV.length > 6) {
										mgs = createMyGpsSatellite(GPGSV.length > 7 ? GPGSV[7] : "",
												GPGSV[5], GPGSV[6], GPGSV[4],
												isUsedInFix);
										cSatellites.add(mgs);
									}
									if (GPGSV.length > 10) {
										isUsedInFix = false;
										for (int k = 0; k < 12; ++k) {
											if (mUseInFixed[k] != null
													&& Helper.isMatch(
															GPGSV[8],
															mUseInFixed[k])) {
												isUsedInFix = true;
												break;
											}
										}
										snr = 0;
										if (GPGSV.length > 11)
											snr = parsingFloat(GPGSV[11]);
										elv = parsingFloat(GPGSV[9]);
										azi = parsingFloat(GPGSV[10]);
										gpsSv = parsingInt(GPGSV[8]);
										mgs = new MyGpsSatellite(gpsSv, snr,
												elv, azi, isUsedInFix);
										cSatellites.add(mgs);
									}
									if (GPGSV.length > 14) {
										isUsedInFix = false;
										for (int k = 0; k < 12; ++k) {
											if (mUseInFixed[k] != null
													&& Helper.isMatch(
															GPGSV[12],
															mUseInFixed[k])) {
												isUsedInFix = true;
												break;
											}
										}
										snr = 0;
										if (GPGSV.length > 15)
											snr = parsingFloat(GPGSV[15]);
										elv = parsingFloat(GPGSV[13]);
										azi = parsingFloat(GPGSV[14]);
										int prn = parsingInt(GPGSV[12]);
										mgs = new MyGpsSatellite(prn, snr, elv,
												azi, isUsedInFix);
										cSatellites.add(mgs);
									}
									if (GPGSV.length > 18) {
										isUsedInFix = false;
										for (int k = 0; k < 12; ++k) {
											if (mUseInFixed[k] != null
													&& Helper.isMatch(
															GPGSV[16],
															mUseInFixed[k])) {
												isUsedInFix = true;
												break;
											}
										}
										snr = 0;
										if (GPGSV.length > 19)
											snr = parsingFloat(GPGSV[19]);
										elv = parsingFloat(GPGSV[17]);
										azi = parsingFloat(GPGSV[18]);
										int prn = parsingInt(GPGSV[16]);
										mgs = new MyGpsSatellite(prn, snr, elv,
												azi, isUsedInFix);
										cSatellites.add(mgs);
									}
								}
                                // When the message number equals the total, the group is complete
                                // and the listener is told that satellite status changed.
                                int gsv2 = parsingInt(GPGSV[2]);
                                int gsv1 = parsingInt(GPGSV[1]);
								// last GSV sentence of the group
								if (gsv2 == gsv1 && mGPSStatusListener != null)
									mGPSStatusListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
                            }
						} else {
							// A sentence without '*' is only copied into the local buffer and is
							// not parsed.
							m_nBufStart = recvStr.length();
							recvStr.getBytes(0, m_nBufStart, buf, 0);
						}
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			// The listener gets the Location only if a valid RMC appeared in this batch; the
			// Location is returned either way.
			if (bFixed && mLocationListener != null) {
				Log.i("test log",
						"bFixed && mLocationListener != null");
				mLocationListener.onLocationChanged(mLastLoc);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mLastLoc;
	}

	/**
	 * parsingInt, parsingDouble and parsingFloat return 0 for null, empty or non-numeric input
	 * instead of throwing.
	 */
	private static int parsingInt(String str) {
		int ret = 0;
		try {
			ret = Integer.valueOf(str);
		} catch (Exception e) {
		}
		return ret;
	}

	private static double parsingDouble(String str) {
		double ret = 0;
		try {
			ret = Double.valueOf(str);
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * Turns one satellite's four GSV text fields into a MyGpsSatellite, with any unparsable field
	 * becoming 0.
	 */
	private static MyGpsSatellite createMyGpsSatellite(String strSnr,String strElv,String strAzi,String strGpsSv,boolean _isUsedInFix){
		float snr = 0;
        float elv = 0;
        float azi = 0;
        int gpsSv = 0;
        boolean isUsedInFix = false;
        try {
			snr = parsingFloat (strSnr);
			elv = parsingFloat(strElv);
			azi = parsingFloat(strAzi);
			gpsSv = parsingInt(strGpsSv);
			isUsedInFix = _isUsedInFix;
		} catch (Exception e) {
		}
		return new MyGpsSatellite(gpsSv, snr, elv, azi,isUsedInFix);
	}

	private static float parsingFloat(String str) {
		float ret = 0;
		try {
			ret = Float.valueOf(str);
		} catch (Exception e) {
		}
		return ret;
	}

	static class Helper {
		/**
		 * Matches by prefix, so only these five sentence types are accepted and sentences with any
		 * other prefix are skipped.
		 */
		public static boolean isNmeaString(String nmea) {
			String[] nmeaFormats = new String[] { "$GPGGA", "$GPGSA",
					"$GPRMC", "$GPVTG", "$GPGSV" };
			if (nmea != null && nmea.length() > 0) {
				for (String nmeaFormat : nmeaFormats) {
					if (nmea.startsWith(nmeaFormat)) {
						return true;
					}
				}
			}

			return false;
		}

		/**
		 * Compares two fields as integers, so "07" matches "7". Null, empty or non-numeric values
		 * give false.
		 */
		private static boolean isMatch(String value1, String value2) {
			boolean bRet = false;
			try {
				if (value1 != null && value1.length() > 0 && value2 != null
						&& value2.length() > 0) {
					int num1 = Integer.parseInt(value1);
					int num2 = Integer.parseInt(value2);
					if (num1 == num2)
						bRet = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bRet;
		}

		/**
		 * Converts ddmm.mmmm into decimal degrees. For example, "4807.038" gives Degree 48, Min 7
		 * and Sec 0.038, for a result of 48 + 7/60 + 0.038/60, about 48.1173.
		 */
		public static double DMSStr2Coordinates(String DMSString, String Ref) {
			double ret;
			double Dummy = Double.parseDouble(DMSString);
			int Degree;
			int Min;
			double Sec;
			Degree = (int) (Dummy / 100);
			Min = (int) (Dummy - (Degree * 100));
			Sec = Dummy - (Degree * 100) - Min;

			ret = Degree + (Min / 60.0) + (Sec / 60.0);
			// The S and W hemispheres are made negative.
			if ((Ref.indexOf("W") > -1) || (Ref.indexOf("S") > -1))
				ret = 0 - ret;
			return ret;
		}
	}
	
	/**
	 * Reflects only the most recent parse call, since bFixed is reset at the start of each call.
	 */
	public static boolean hasFixed(){
		return bFixed;
	}
	
	static class NmeaDebugWriter {
		/**
		 * Opened lazily on the first write; it stays null if the file could not be created, and
		 * each later write then retries.
		 */
		static FileWriter mDebugFileWriter;

		public static void createWriter() {
			if (mDebugFileWriter == null) {
				try {
					mDebugFileWriter = new FileWriter(createLogFile());
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Each new writer gets a file named from the current time in milliseconds, and returns
		 * null if directory or file creation fails.
		 */
		public static File createLogFile() {
			File filePath = null;
			try {
				long time = Utility.getCurrentTimeMillis();
				String path = "/mnt/sdcard/naviking_nmea_log/";
				File file = new File(path);
				file.mkdir();
				filePath = new File(path + "NMEA_LOG_" + time + ".nmea");
				if (!filePath.exists())
					filePath.createNewFile();
			} catch (Exception e) {
			}
			return filePath;
		}

		/**
		 * Sentences are written exactly as given, with no separator added, and write errors are
		 * swallowed.
		 */
		public static void writeLog(String log) {
			if(log == null)
				return;
			
			if (mDebugFileWriter == null)
				createWriter();
			try {
				mDebugFileWriter.write(log);
			} catch (Exception e) {
			}
		}

		/**
		 * Resetting the writer to null means the next writeLog opens a new log file.
		 */
		public static void closeWirter() {
			if (mDebugFileWriter != null) {
				try {
					mDebugFileWriter.close();
				} catch (Exception e) {
				}
				mDebugFileWriter = null;
			}
		}
	}
}
