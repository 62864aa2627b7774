/*
 * Acts as the client end of a Messenger link to DownloadService and is reached through the lazily
 * created singleton from getInstance. bindService asks to connect. When onServiceConnected runs,
 * it keeps the service's Messenger, wraps mHandler in a local Messenger and sends code 7 so the
 * service gets a reply channel. Requests are integer-coded Messages. Replies arrive in mHandler,
 * which updates static progress and flag fields and forwards them to the one registered
 * DownloadServiceCallBack. Any request sent before a connection exists is dropped silently.
 */
package com.tortafen.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.tortafen.model.bundle.DownloadFileInfo;
import com.tortafen.utility.ClientUpdateHelper;
import com.tortafen.utility.DownloadServiceCallBack;
import com.tortafen.utility.download.DBVersionResult;

import java.util.ArrayList;

public class DownloadServiceMessenger {

	
	/**
	 * Wraps mHandler and is handed to the service as replyTo; it is null until the first
	 * onServiceConnected, which is why startDownload checks it.
	 */
	private Messenger mMessenger;
	/**
	 * The service's Messenger; sendMessage drops every message while it is null, that is, before
	 * connecting and after onServiceDisconnected.
	 */
	private Messenger rMessenger;
	static DownloadServiceMessenger mDownloadServiceMessenger;
	/**
	 * These static fields hold the last progress snapshot; each code 0 message overwrites all six
	 * of them, and the getters below only read them.
	 */
	private static int mUnzipIndex;
	private static int mServerCategoryIndex;
	private static int mDownloadingItemIndex;
	private static int mStatus;
	private static float mProgressValue;
	private static boolean mIsServiceDownloading;
	/**
	 * Holds the return value of Context.bindService, meaning the bind request was accepted, not
	 * that onServiceConnected has already run.
	 */
	private boolean mIsBindDownloadService;
	public DownloadServiceCallBack mDownloadServiceCallBack;	
	/**
	 * True from startDownload until a code 3, 4 or 9 reply arrives or clearSendStartDownloadFlag
	 * is called.
	 */
	private static boolean mIsSendStartDownload;
	private static boolean mIsAlreadyFinishDownload;
	private static String TAG = "Messenger";
	/**
	 * Null until the first code 5 reply; each such reply replaces it with a freshly built list.
	 */
	ArrayList<ArrayList<DBVersionResult>> mResultList;

	public static DownloadServiceMessenger getInstance() {
		if (mDownloadServiceMessenger == null)
			mDownloadServiceMessenger = new DownloadServiceMessenger();

		return mDownloadServiceMessenger;
	}

	

	/**
	 * A Handler built without a Looper uses the Looper of the thread that creates it, so every
	 * reply is handled on the thread that first called getInstance.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {

			case 0: // update UI data
				// The fields are stored before the callback check, so the getters stay current
				// even when no callback is registered.
				mUnzipIndex = msg.getData().getInt("mUnzipIndex");
				mDownloadingItemIndex = msg.getData().getInt("mDownloadingItemIndex");
				mServerCategoryIndex = msg.getData().getInt("mCategoryIndex");
				mStatus = msg.getData().getInt("mStatus");
				mProgressValue = msg.getData().getFloat("progressValue");
				mIsServiceDownloading = msg.getData().getBoolean("isDownloading");
				if (mDownloadServiceCallBack != null) {
					// 12: stopped
					if (mStatus == 12)
					{
						mDownloadServiceCallBack.onStopDownload(mStatus,msg.getData());
					}
					else
						mDownloadServiceCallBack.onUpdateUI(mStatus,msg.getData());
				}
				
				break;
			case 3: // download stopped
				// Forces status 12 so getStatus reads the same stopped value that a code 0 stop
				// would leave.
				mStatus = 12;
				mIsSendStartDownload = false;
				if (mDownloadServiceCallBack != null) {
					mDownloadServiceCallBack.onStopDownload(mStatus,msg.getData());
				}
				break;
				
			
			case 4: // restart app
				mIsSendStartDownload = false;
				if (mDownloadServiceCallBack != null) {
					// mStatus is not changed here, so the callback receives the last status from a
					// code 0 update.
					mDownloadServiceCallBack.onRestartApp(mStatus,msg.getData());
				}
				break;			
				
			case 9: // download finished
				mIsAlreadyFinishDownload = msg.getData().getBoolean("alreadyDownloadFlag");
				mIsSendStartDownload = false;
				if (mDownloadServiceCallBack != null) {
					mDownloadServiceCallBack.onFinish(mStatus,msg.getData());
					// The notification is cleared only when a callback is registered.
					cleanNotification();
				}
				break;			
			case 11: // clean client update flag
				cleanClientUpdateHelperFlag(msg.getData().getInt("cleanClientUpdateFlag"));
				break;	
			case 5: // result list update
				updateResultList(msg.getData());
				break;
			default:
				super.handleMessage(msg);
			}
		}
		
	};

	/**
	 * Category 7 clears the VR database version flag and category 0 clears the map one; any other
	 * value is only logged.
	 */
	void cleanClientUpdateHelperFlag(int category)
	{
		
		Log.i(TAG, "cleanClientUpdateHelperFlag(), category:" + category);
		
		if (category == 7)
		{
			ClientUpdateHelper.cleanNewVRDatabaseVersion();
		}
		else if (category == 0)
		{
			ClientUpdateHelper.cleanNewMapDatabaseVersion();				
		}			
	}
	
	public ArrayList<ArrayList<DBVersionResult>> getResultList()
	{
		return mResultList;
	}
	
	/**
	 * Rebuilds the DownloadFileInfo lists as DBVersionResult lists and keeps both the outer and
	 * inner order. A null bundle, or a bundle without "downloadArray", leaves the previous
	 * mResultList unchanged.
	 */
	void updateResultList(Bundle bundle)
	{		
		if (bundle == null)
		{
			Log.i(TAG, "no ResultList");
			return;
		}
			
		ArrayList<ArrayList<DownloadFileInfo>> downloadCategoryQueue = (ArrayList<ArrayList<DownloadFileInfo>>)bundle.getSerializable("downloadArray");
		
		if (downloadCategoryQueue != null) {			
			
			mResultList = new ArrayList<ArrayList<DBVersionResult>>();
			
			DBVersionResult newDBVersionResult;
			
			for (ArrayList<DownloadFileInfo> category : downloadCategoryQueue) {
				ArrayList<DBVersionResult> tempResultCategory = new ArrayList<DBVersionResult>();
				for (DownloadFileInfo curFile : category) {
					newDBVersionResult = new DBVersionResult(
							curFile.mWebsite, curFile.mCategory, curFile.mVersion, 
							curFile.mSize, curFile.mIntro, 
							curFile.mHighSpeedUrl, curFile.mLowSpeedUrl);					
					tempResultCategory.add(newDBVersionResult);
				}
				mResultList.add(tempResultCategory);
			}
		}
	}
	
	private ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.i(TAG, "onServiceConnected");
			rMessenger = new Messenger(service);
			// Both Messengers are created again on every connection, and the new local one is
			// registered with the service right away.
			mMessenger = new Messenger(mHandler); // client-side messenger, handed to the service so it can reply
			sendClientMessengerToServer();
		}

		public void onServiceDisconnected(ComponentName className) {
			// Only the remote side is cleared; mMessenger keeps its old value, so startDownload's
			// null check still passes after a disconnect.
			rMessenger = null;
		}
	};

	
	public void sendClientMessengerToServer()
	{
		Message msg = Message.obtain(null, 7);
		msg.replyTo = mMessenger;
		sendMessage(msg);
	}
	
	public void sendRestartAppToServer()
	{
		Message msg = Message.obtain(null, 8);
		sendMessage(msg);
	}
	
	/**
	 * Clears the local bind and downloading flags before sending code 10, so isBindSuccess reports
	 * false until bindService is called again.
	 */
	public void sendRestartDownload()
	{
		mIsBindDownloadService = false;
		mIsServiceDownloading = false;
		Message msg = Message.obtain(null, 10);
		sendMessage(msg);
	}	
	
	public void getServiceResultList()
	{
		Message msg = Message.obtain(null, 6);
		msg.replyTo = mMessenger;
		sendMessage(msg);
	}
	
	public void cleanNotification() {
		Message msg = Message.obtain(null, 2);
		msg.replyTo = mMessenger;
		sendMessage(msg);
	}
	
	public void clearAlreadyFinishDownload()
	{
		mIsAlreadyFinishDownload = false;
	}
	
	public boolean isAlreadyFinishDownload()
	{
		return mIsAlreadyFinishDownload;
	}
	
	/**
	 * A RemoteException is only printed, and the caller is not told when a message was dropped or
	 * failed.
	 */
	private void sendMessage(Message msg) {

		try {
			if (rMessenger != null) {
				rMessenger.send(msg);
			}
		} catch (RemoteException msge) {
			msge.printStackTrace();
		}
	}
	
	public boolean isBindSuccess()
	{
		return mIsBindDownloadService;
	}
	
	public void startService(Context ctx)
	{
		Intent intentStart = new Intent(ctx, DownloadService.class);
		ctx.startService(intentStart);
	}
	
	public void bindService(Context ctx) {
		Intent intentBind = new Intent(ctx, DownloadService.class);
		// Flags 0 omits BIND_AUTO_CREATE, so the bind does not create the service; the connection
		// only completes once startService has run.
		mIsBindDownloadService = ctx.bindService(intentBind, connection, 0);
	}
	
	public void stopdService(Context ctx) {
		Intent intentStop = new Intent(ctx, DownloadService.class);
		intentStop.setAction("com.tortafen.service.DownloadService.stop");
		intentStop.putExtra("test", "1");
		ctx.stopService(intentStop);
	}

	
	public void startTestDownload()
	{
		Message msg = Message.obtain(null, -1);
		Bundle bundle = new Bundle();
		msg.setData(bundle);
		msg.replyTo = mMessenger;
		sendMessage(msg);
	}
	
	/**
	 * The start request (code 1) carries the nested list serialized in its Bundle.
	 * getServiceResultList runs even when the start was skipped because mMessenger was null.
	 */
	public void startDownload(Context ctx, ArrayList<ArrayList<DownloadFileInfo>> downloadArray) {

		if (mMessenger != null) {
			mIsSendStartDownload = true;
			mIsAlreadyFinishDownload = false;
			Message msg = Message.obtain(null, 1);
			Bundle bundle = new Bundle();
			bundle.putSerializable("downloadArray", downloadArray);
			msg.setData(bundle);
			msg.replyTo = mMessenger;
			sendMessage(msg);
		}else
			Log.e(TAG,"mMessenger is null");
		
		getServiceResultList();
	}

	
	public void stopDownloadService() {
		Message msg = Message.obtain(null, 3);
		msg.replyTo = mMessenger;
		sendMessage(msg);
	}
	
	public int getUnzipIndex() {
		return mUnzipIndex;
	}
	
	public int getDownloadingItemIndex() {
		return mDownloadingItemIndex;
	}
	
	public int getServerDownloadingCategoryIndex() {
		return mServerCategoryIndex;
	}
	
	public int getStatus() {
		return mStatus;
	}

	public float getCurrentProgress() {
		return mProgressValue;
	}
	
	public boolean isServiceDownloading() {
		return mIsServiceDownloading;
	}
	
	/**
	 * Only one callback is kept; a new call replaces the previous one, and passing null stops all
	 * callback delivery.
	 */
	public void setDownloadCallBack(DownloadServiceCallBack downloadServiceCallBack)
	{
		mDownloadServiceCallBack = downloadServiceCallBack;
	}
	
	public boolean getIsSendStartDownloadFlagEnable()
	{
		return mIsSendStartDownload;
	}
	
	public void clearSendStartDownloadFlag()
	{
		mIsSendStartDownload = false;
	}
}
