/*
 * Opens and holds one RFCOMM connection to a paired Bluetooth device over the Serial Port Profile
 * UUID and exposes its input stream. Static helpers check whether Bluetooth is on, probe whether a
 * device accepts a connection, and cache the bonded devices. The socket is static and shared by
 * every instance: connectDevice replaces it, while getInputStream and close act on whatever it
 * holds.
 */
package com.tortafen.navi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

public class BluetoothManager 
{	
	private static BluetoothSocket	mBTGPSSocket = null;
	private static final String GPS_UUID = "00001101-0000-1000-8000-00805F9B34FB";
	
	public static HashMap<String, String> deviceList = null;
	public static String preferAddr = null;
	
	public static String BT_ACTION_REQUEST_ENABLE = "android.bluetooth.adapter.action.REQUEST_ENABLE";	
	
	public boolean connectDevice( String strAddr )
	{
		BluetoothAdapter blueadapter	= BluetoothAdapter.getDefaultAdapter();

		try
		{
			// A malformed address makes getRemoteDevice throw IllegalArgumentException, which is
			// caught below.
			BluetoothDevice bluedevice		= blueadapter.getRemoteDevice( strAddr );
			// Any earlier socket is closed before the field is replaced.
			close();
			mBTGPSSocket = bluedevice.createRfcommSocketToServiceRecord( 
					UUID.fromString( GPS_UUID ) );
			mBTGPSSocket.connect();
			return true;
		}		
		catch( IOException ioe )
		{
			// Closes the socket that failed to connect; every caught exception ends in a false
			// return.
			close();
			ioe.printStackTrace();
		}
		catch( SecurityException se )
		{
			se.printStackTrace();
		}
		catch( IllegalArgumentException ie )
		{
			ie.printStackTrace();
		}
		return false;
	}
	
	
	public static boolean CheckBTOn()
	{
		boolean bBTOn = false;		
		try
		{
			BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
			// Without an adapter, the result stays false.
			if( ba != null )
			{
				bBTOn = ba.isEnabled();
			}
		}
		catch( NullPointerException e )
		{
			e.printStackTrace();
		}
		return bBTOn;
	}
	
	
	public static boolean CheckDeviceState( String strAddr )
	{
		// A null, empty or malformed address returns false before the adapter is touched.
		if( strAddr == null || strAddr.length() == 0 ||
			!BluetoothAdapter.checkBluetoothAddress( strAddr ) )
		{
			return false;
		}
		boolean bConnected = false;
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice bd = ba.getRemoteDevice( strAddr );
		boolean isBTEnabled = ba.isEnabled();
		
		if( isBTEnabled )
		{
			BluetoothSocket probeSocket = null;
			try
			{
				// Uses its own short-lived socket, not mBTGPSSocket. The result is true only if
				// connect, the 200 ms hold and close all succeed, and it is false when Bluetooth
				// is off.
				probeSocket = bd.createRfcommSocketToServiceRecord( UUID.fromString(GPS_UUID) );
				probeSocket.connect();
				Thread.sleep( 200 );
				probeSocket.close();
				bConnected = true;
			}
			catch( IOException ioe )
			{
				try
				{
					if( probeSocket != null )
						probeSocket.close();
				}
				catch( IOException ie )
				{
					ie.printStackTrace();
				}
				ioe.printStackTrace();
			}
			catch( InterruptedException ie )
			{
				ie.printStackTrace();
			}
			catch( SecurityException se )
			{
				se.printStackTrace();
			}
			catch( IllegalArgumentException ie )
			{
				ie.printStackTrace();
			}
		}
		return bConnected;
	}
	
	
	public static void close()
	{
		try
		{
			if( mBTGPSSocket != null )
			{
				mBTGPSSocket.close();
			}
		}
		catch( IOException ioe )
		{
			ioe.printStackTrace();
		}
		catch( NullPointerException npe )
		{
			npe.printStackTrace();
		}
	}
	
	/**
	 * Returns null when no socket has been created or the stream cannot be obtained.
	 */
	public InputStream getInputStream()
	{
		InputStream is = null;
		try
		{
			if( mBTGPSSocket != null )
				is = mBTGPSSocket.getInputStream();
		}
		catch( IOException ioe )
		{
			ioe.printStackTrace();
		}
		return is;
	}
	
	public static void FindBlueToothDevice()
	{
		try
		{
			BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
			Set<BluetoothDevice> paireDevices = blueadapter.getBondedDevices();
			// The map is built only once: after it exists, later calls leave it as it is, and with
			// no bonded devices it stays null. Keys are device names, so two devices sharing a
			// name keep only the address iterated last.
			if (paireDevices.size() > 0 && deviceList == null)
			{
				deviceList = new HashMap<String, String>();
				for (BluetoothDevice bDevice : paireDevices)
				{
					deviceList.put( bDevice.getName(), bDevice.getAddress() );
				}
			}
		}
		catch( NullPointerException npe )
		{
			npe.printStackTrace();
		}
	}
	
	public static HashMap<String, String> GetList()
	{
		return deviceList;
	}
}
