/*
 * Turns the current Wi-Fi or cellular signal into one of five signal icons on MyActionBar.
 * requestSignalUpdate chooses Wi-Fi when a Wi-Fi network is associated and maps its RSSI to a
 * level from 0 to 9. Otherwise it hands off to GetMobileSignalLollipop or registers a
 * PhoneStateListener. That listener's callback converts GSM, CDMA, EVDO or LTE readings to dBm and
 * then to a level from 0 to 10. The static mSignalType recorded during the request decides in the
 * callback whether a level gets a graded icon. Choosing Wi-Fi stops the phone listener so cellular
 * readings do not overwrite its icon.
 */
package com.tortafen.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tortafen.R;
import com.tortafen.ui.MyActionBar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * MySignalManager - This class is going to handle
 * user's GSM/WIFI/3G singal
 */
public class MySignalManager
{
	private static final String TAG = "MySignalManager";
	
	public static final int TYPE_WIFI = 0;
	
	public static final int TYPE_2G = 1;
	
	public static final int TYPE_3G = 2;
	
	public static final int TYPE_4G = 3;
	
	public static final int TYPE_OTHER = 999;
	
	/**
	 * Static and reset to TYPE_OTHER at the start of each request. The phone listener reads it
	 * later, whenever the signal changes.
	 */
	public static int mSignalType = TYPE_OTHER;
	
	/**
	 * Wi-Fi levels therefore run from 0 to 9, while getDbmLevel gives 0 to 10. setSignalImageResID
	 * applies the same thresholds to both.
	 */
	private final static int NUMBER_OF_LEVELS = 10;
	
	Context mContext;
	private ConnectivityManager mConnectivityManager;
	private TelephonyManager mTelephonyManager;
	
	private NetworkInfo mActiveNetwork;
	
	private WifiInfo mWifiInfo = null;
	private WifiManager mWifiManager = null;

	private MyPhoneStateListener mPhoneStateListener;

	/**
	 * An inner-class instance, so its broadcasts run this manager's request with mContext, not
	 * with the broadcast's context.
	 */
	public final MyWifiStateReceiver wifiStateReceiver = new MyWifiStateReceiver();

	public MySignalManager(Context context)
	{
		this.mContext = context;
	}

	public void signalUpdate()
	{
		requestSignalUpdate(mContext);
	}

	/**
	 * Request user's network status (GSM/WIFI...)<br>
	 */
	void requestSignalUpdate(Context context)
	{
		// Reset first, so with a null context the type stays TYPE_OTHER.
		mSignalType = TYPE_OTHER;

		if (context != null)
		{
			if (mConnectivityManager == null)
			{
				mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			}
			if (mTelephonyManager == null)
			{
				mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			}
			if (mActiveNetwork == null)
			{
				mActiveNetwork = mConnectivityManager.getActiveNetworkInfo();
			}
			if (mWifiManager == null)
			{
				mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				mWifiInfo = mWifiManager.getConnectionInfo();
			}

			// Read again on every call so that the RSSI is current. A network id of -1 means no
			// network is associated, which sends the request down the cellular path.
			mWifiInfo = mWifiManager.getConnectionInfo();
			if (mWifiManager.isWifiEnabled() && mWifiInfo != null && mWifiInfo.getNetworkId() != -1)
			{
				DebugHelper.debugLog(TAG, "isWIFI");
				getWifiSignalAndUpdate();
			}

			else
			{
				updateSignalStrength(context);
			}
		}
	}

	/**
	 * Update user's singal by Wifi
	 */

	protected void getWifiSignalAndUpdate()
	{
		mSignalType = TYPE_WIFI;

		if (mWifiInfo != null)
		{
			int rssi = mWifiInfo.getRssi();
			// Spreads the RSSI over NUMBER_OF_LEVELS buckets, giving a level from 0 to 9.
			int level = WifiManager.calculateSignalLevel(rssi, NUMBER_OF_LEVELS);
			DebugHelper.debugLog(TAG, "WIFI Level: " + level);
			DebugHelper.debugLog(TAG, "RSSI: " + rssi);

			setSignalImageResID(TYPE_WIFI, level);
		}

		// Stops cellular callbacks so they cannot replace the Wi-Fi icon. getMobileSignal
		// registers the listener again later.
		if (mPhoneStateListener != null)
		{
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}

	}

	public static void setSignalImageResID(int type, int level)
	{

		switch (type)
		{
			case TYPE_WIFI:
			case TYPE_2G:
			case TYPE_3G:
			case TYPE_4G:

				// Two levels per icon: 8 and above give 04, 6 to 7 give 03, 4 to 5 give 02, 2 to 3
				// give 01, and below 2 gives 00. Example: cellular level 10 and Wi-Fi level 9 both
				// show 04. TYPE_OTHER always shows 00.
				if(level >= 8)
				{
					MyActionBar.setSignalImage(R.drawable.head_signal_04, level);
				}
				else if(level >= 6)
				{
					MyActionBar.setSignalImage(R.drawable.head_signal_03, level);
				}
				else if(level >= 4)
				{
					MyActionBar.setSignalImage(R.drawable.head_signal_02, level);
				}
				else if(level >= 2)
				{
					MyActionBar.setSignalImage(R.drawable.head_signal_01, level);
				}
				else
				{
					MyActionBar.setSignalImage(R.drawable.head_signal_00, level);
				}
				break;

			default:
				MyActionBar.setSignalImage(R.drawable.head_signal_00, level);
				break;
		}
	}

	/**
	 * 
	 * Update user's singal by GSM
	 */
	public void updateSignalStrength(Context context)
	{
		boolean isUseGetMobileSignalLollipop;

		// The flag is true when there is no valid cell info. The newer path runs only with valid
		// cell info on API 17 or later; otherwise the listener path runs.
		isUseGetMobileSignalLollipop = !GetMobileSignalLollipop.hasValidCellInfo(context, mTelephonyManager);

		if (!isUseGetMobileSignalLollipop && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			DebugHelper.debugLog(TAG, "GetMobileSignalLollipop()");
			GetMobileSignalLollipop.getMobileSignal(context);
		}
		else
		{
			DebugHelper.debugLog(TAG, "getMobileSignal()");
			getMobileSignal(context);
		}
		return;
	}

	protected void getMobileSignal(Context context)
	{
		if (context != null && mTelephonyManager != null)
		{
			int activeType = TYPE_OTHER;

			try
			{
				// mSignalType is set before listening because the callback uses it to choose
				// icons. If an exception is thrown, mSignalType keeps its previous value.
				activeType = getNetworkClass(mTelephonyManager);
				mSignalType = activeType;

				if (mPhoneStateListener == null)
				{
					// A single listener instance is created and reused across requests.
					mPhoneStateListener = new MyPhoneStateListener();
				}
				mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			} catch (Exception e)
			{
				Log.e(TAG, "Unable to obtain cell signal information", e);
			}
		}

		return;
	}

	/**
	 * To judge user's use network type<br>
	 * Maps TelephonyManager.getNetworkType() to TYPE_2G, TYPE_3G, TYPE_4G or TYPE_OTHER.
	 */
	public static int getNetworkClass(TelephonyManager tm)
	{
		int networkType = tm.getNetworkType();
		int returnType = TYPE_OTHER;
		
		// Network types not listed here, including newer ones, fall to the default and give
		// TYPE_OTHER.
		switch (networkType)
		{
			// 2G
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				returnType = TYPE_2G;
				break;

			// 3G
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				returnType = TYPE_3G;
				break;

			// 4G
			case TelephonyManager.NETWORK_TYPE_LTE:
				returnType = TYPE_4G;
				break;

			// unknown
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			default:
				returnType = TYPE_OTHER;
				break;
		}
		
		return returnType;
	}

	public static int getDbmLevel(int dbm)
	{
		// Steps of 5 dB from -75 down to -115, with -72 and above giving 10. Example: -83 is below
		// -80 but at least -85, so it gives 7; -116 gives 0.
		if (dbm >= -72)
		{
			return 10;
		}
		else if (dbm >= -75)
		{
			return 9;
		}
		else if (dbm >= -80)
		{
			return 8;
		}
		else if (dbm >= -85)
		{
			return 7;
		}
		else if (dbm >= -90)
		{
			return 6;
		}
		else if (dbm >= -95)
		{
			return 5;
		}
		else if (dbm >= -100)
		{
			return 4;
		}
		else if (dbm >= -105)
		{
			return 3;
		}
		else if (dbm >= -110)
		{
			return 2;
		}
		else if (dbm >= -115)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Receives Wi-Fi state broadcasts and refreshes the signal on RSSI changes
	 */
	public class MyWifiStateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only an RSSI change triggers a refresh; network and Wi-Fi state changes are only
			// logged.
			if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION))
			{
				requestSignalUpdate(mContext);
				DebugHelper.debugLog(TAG, "RSSI Changed!");
			}

			else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
			{
				DebugHelper.debugLog(TAG, "NetworkState Changed!");
			}

			else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
			{
				DebugHelper.debugLog(TAG, "WifiState Changed!");
			}
		}
	}

	/**
	 * To listen the changes of user's network
	 */
	private class MyPhoneStateListener extends PhoneStateListener
	{
		private static final String TAG = "MyPhoneStateListener";

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength)
		{
			// Stays 0 when GSM reports 99, unless the LTE reading below replaces it.
			int level = 0;
			super.onSignalStrengthsChanged(signalStrength);

			if (signalStrength.isGsm())
			{
				DebugHelper.debugLog(TAG, "isGsm");
				if (signalStrength.getGsmSignalStrength() != 99)
				{
					// The ASU reading converts to dBm as 2 × asu − 113. Example: 15 gives -83 dBm
					// and level 7.
					int rssi = signalStrength.getGsmSignalStrength() * 2 - 113;
					level = getDbmLevel(rssi);
				}
			}
			else if (signalStrength.getCdmaDbm() < 0)
			{
				DebugHelper.debugLog(TAG, "isCDMA");
				int rssi = signalStrength.getCdmaDbm();
				level = getDbmLevel(rssi);
			}
			else
			{
				DebugHelper.debugLog(TAG, "isEVDO");
				int evdoDbm = signalStrength.getEvdoDbm();
				level = getDbmLevel(evdoDbm);
			}

			try
			{

				// getLteSignalStrength is looked up by reflection. When it exists and is not 99,
				// its value, converted as for GSM, replaces the level computed above. A reflection
				// exception leaves the earlier level in place.
				Method[] methods = SignalStrength.class.getMethods();
				for (Method mthd : methods)
				{
					if (mthd.getName().equals("getLteSignalStrength"))
					{
						int lteSingal = (Integer) mthd.invoke(signalStrength);

						if (lteSingal != 99)
						{
							DebugHelper.debugLog(TAG, "isLTE");
							level = getDbmLevel(lteSingal * 2 - 113);
						}
					}
				}

			} catch (SecurityException e)
			{
				e.printStackTrace();
			} catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			} catch (IllegalAccessException e)
			{
				e.printStackTrace();
			} catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}

			// The icon comes from the type recorded by getMobileSignal, not from which branch
			// above produced the level.
			setSignalImageResID(mSignalType, level);
		}

	}

}
