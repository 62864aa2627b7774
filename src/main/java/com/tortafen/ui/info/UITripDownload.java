/*
 * Shows the trips that the server has and the device lacks or holds in another version, and
 * downloads their details into the local trip database. syncTripListXmlFromServer fetches the
 * server list for the ID given to setFacebookId and stores it through TripManager.readXML; on
 * success it sets the static mSyncFinish flag and shows this layout, so that onEnter runs
 * autoUpdate. autoUpdate removes local trips the server no longer lists, selects the trips to
 * fetch and requests all their details in one call. update and refreshList rebuild the visible
 * list around a single-trip download started by an item click. Each network call hands an Exec,
 * postExec and cancel runnable to the shared UIInternetConnecting controller, and the result code
 * passes between them in mWsResult.
 */
package com.tortafen.ui.info;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.FBToken;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.TripListDBAdapter;
import com.tortafen.utility.TripManager;
import com.tortafen.utility.TripManager.TripData;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

/**
 * The active group and the sync-finished flag are static, so every instance shares them and they
 * keep their values when this layout is left and entered again.
 */
public class UITripDownload extends UIControl
{
	private static final String TAG = "UITripDownload";
	private static final boolean DEBUG = DebugHelper.checkOpen();
	
	/**
	 * The two display modes: 0 shows the list of trips to download, 1 means there is nothing to
	 * download.
	 */
	static final int ACTIVE_GROUP_DONWLOAD_NOLIST = 1;
	public static final int ACTIVE_GROUP_DONWLOAD_LIST = 0;
	
	static final int SYNC_TRIP_LIST = 1;
	static final int SYNC_TRIP_DETAIL = 2;
	
	/**
	 * Other screens read this through getActiveGroup. It starts in list mode, and the back button,
	 * autoUpdate and update switch it to no-list mode; none of the shown methods set it back to
	 * list mode.
	 */
	private static int mActiveGroup = ACTIVE_GROUP_DONWLOAD_LIST;
	/**
	 * True only from a successful list download in syncTripListXmlFromServer until the next list
	 * request clears it, so onEnter runs the automatic merge only on freshly stored server data.
	 */
	private static boolean mSyncFinish = false;
	
	CompositeButton mBtnHome;
	CompositeButton mBtnBack;
	private TextView mTxtTitle;
	private TextView mTxtHint;
	private ListBox mList;
	private TextView mTxtCount;
	
	private ArrayList<ListItem> mArray;
	
	private boolean mDownloadLastFlag = true;
	
	/**
	 * Local trips from the database, server trips held by TripManager, and the server trips
	 * selected for download. After the merge, mTripListLoc is replaced by the sorted selection, so
	 * row positions in mList index into it.
	 */
	private ArrayList<TripData> mTripListLoc;
	private ArrayList<TripData> mTripListWeb;
	private ArrayList<TripData> mTripListMerge;
	
	private TripListDBAdapter mTripListAdapter;
	
	/**
	 * Set by setFacebookId. It is sent as a token with the list request and passed to readXML and
	 * readTripListXML.
	 */
	private String m_FacebookId;
	/**
	 * Result code of the last syncStart call, written by an Exec runnable and read by the matching
	 * postExec; only 1 is treated as success.
	 */
	private int mWsResult;
	
	/**
	 * Plan id of the last clicked item. The single-trip request reads this field rather than its
	 * tripData argument, so it must be set before syncTripDetilXmlFromServer starts.
	 */
	private String m_PlanId;
	
	boolean bRefresh = false;
	
	@Override
	protected void init()
	{
		findViewsSetListener();
	}
	
	/**
	 * Binds the widgets of the layout held by UIControl and starts the list with no rows, so
	 * refreshList can fill it later.
	 */
	void findViewsSetListener()
	{
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		mTxtHint = (TextView)view.findViewById(R.id.trip_hint);
		mTxtTitle = (TextView)view.findViewById(R.id.label_name);
		mTxtCount = (TextView)view.findViewById(R.id.list_index_count_download);
		
		mList = (ListBox)view.findViewById(R.id.list_download);
		mList.initListData(new ArrayList<ListItem>());
		
		mBtnHome.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		mBtnBack.setOnClickListener(new View.OnClickListener()
		{	
			public void onClick(View arg0)
			{
				NaviKingService.beepValneVelHome();
				
				// Either defined group value becomes no-list mode before the screen leaves for the
				// full trip list.
				if (ACTIVE_GROUP_DONWLOAD_LIST == getActiveGroup() || ACTIVE_GROUP_DONWLOAD_NOLIST == getActiveGroup())
				{
					setActiveGroup(ACTIVE_GROUP_DONWLOAD_NOLIST);
				}
				
				SceneManager.setUIView(R.layout.info_trip_all_list);
			}
		});
		
		mList.setOnItemClickListener(onItemSelected);
	}
	
	
	
	@Override
	protected void loadSubViews()
	{	
	};
	
	@Override
	protected void onEnter()
	{
		super.onEnter();
		
		// Without a fresh, successful list download, entering the screen leaves the views as they
		// were and starts no request.
		if (mSyncFinish)
		{
			autoUpdate();
		}
	}

	/**
	 * Reconciles the local database with the server list. If anything remains to fetch, it
	 * downloads all of it in one request; otherwise it leaves for the full trip list.
	 */
	private void autoUpdate()
	{
		mTripListLoc = TripManager.getTripList(activity);
		mTripListWeb = TripManager.getTripList();
		mTripListMerge = new ArrayList<TripData>();
		
		// Remove local trips that no longer exist on the server
		if(mTripListWeb != null && mTripListWeb.size() >= 0 && mTripListLoc != null && mTripListLoc.size() > 0)
		{
			// Deletes each local trip whose plan id matches no server trip. The guard accepts a
			// server list of size 0, so an empty but non-null server list deletes every local
			// trip.
			for(int i = 0; i < mTripListLoc.size(); i++)
			{
				boolean delflag = true;
				for(int j = 0; j < mTripListWeb.size(); j++)
				{
					if(mTripListLoc.get(i).planId.equals(mTripListWeb.get(j).planId))
					{
						 delflag = false;
					}
				}
				
				if(delflag)
				{
					TripListDBAdapter.deleteTrip(activity, mTripListLoc.get(i).planId);
				}
			
			}		
		}
		
		// Reloaded so the merge below compares against the database as it stands after the
		// deletions.
		mTripListLoc = TripManager.getTripList(activity);		
		
		if(mTripListWeb != null && mTripListWeb.size() > 0)
		{
			for(int i = 0; i < mTripListWeb.size(); i++)
			{
				boolean flag = false;
				boolean compareTimeText = false;
				
				// For each server trip, flag records a local copy with the same id for which
				// compareTime returns false, and compareTimeText records one for which it returns
				// true. A server trip with no local copy is added with updateFlag 1. A copy giving
				// true adds it with updateFlag 0. A copy giving false drops it, even if another
				// copy gives true.
				for(int j = 0; j < mTripListLoc.size(); j++)
				{
					boolean compareTime = TripManager.compareTime(mTripListLoc.get(j).updateTime, mTripListWeb.get(i).updateTime);
					
					if(mTripListWeb.get(i).planId.equals(mTripListLoc.get(j).planId) && !compareTime)
					{
						flag = true;
					}
				
					if(mTripListWeb.get(i).planId.equals(mTripListLoc.get(j).planId) && compareTime)
					{
						compareTimeText = true;
					}
				}
				
				if(!flag)
				{
					if(compareTimeText)
					{
						mTripListWeb.get(i).updateFlag = 0;						
					}
					else
					{
						mTripListWeb.get(i).updateFlag = 1;
					}
					mTripListMerge.add(mTripListWeb.get(i));
					
				}
			}
			
			
			// An empty selection empties mTripListLoc and switches to no-list mode. Otherwise the
			// selection, sorted by TripManager.sortTripList with mode 0, becomes the list that row
			// positions index into.
			if(mTripListMerge == null || mTripListMerge.size() == 0)
			{
				mTripListLoc = mTripListMerge;
				setActiveGroup(ACTIVE_GROUP_DONWLOAD_NOLIST);
			}
			else
			{
				mTripListLoc = TripManager.sortTripList(mTripListMerge, 0);				
				
			}		
			
			
			
		}
		else
		{
			setActiveGroup(ACTIVE_GROUP_DONWLOAD_NOLIST);
		}
		
		// In list mode the views are prepared and every selected trip is downloaded at once; in
		// no-list mode the screen is left straight away.
		switch (getActiveGroup())
		{
		case ACTIVE_GROUP_DONWLOAD_LIST:
			if(DebugHelper.checkOpen())
			{
				Log.v(TAG, "有行程要下載");
			}
			
			mTxtHint.setVisibility(View.GONE);
			
			mList.setVisibility(View.VISIBLE);
			mTxtTitle.setText(R.string.info_trip_btn_sync);
			mTxtCount.setVisibility(View.VISIBLE);
			
			autoRefreshList();
			break;

		case ACTIVE_GROUP_DONWLOAD_NOLIST:
			if(DebugHelper.checkOpen())
			{
				Log.v(TAG, "沒有行程要下載");
			}
			
			SceneManager.setUIView(R.layout.info_trip_all_list);
			break;

		}	
	}
	
	/**
	 * Runs the same merge as autoUpdate, but deletes no local trips and refreshes the visible rows
	 * instead of downloading. It is called from the item click and after a single trip is stored,
	 * so a downloaded trip drops out once compareTime returns false for its new local copy.
	 */
	private void update()
	{
		mTripListLoc = TripManager.getTripList(activity);
		mTripListWeb = TripManager.getTripList();
		mTripListMerge = new ArrayList<TripData>();
		
		if(mTripListWeb != null && mTripListWeb.size() > 0)
		{
			for(int i = 0; i < mTripListWeb.size(); i++)
			{
				boolean flag = false;
				boolean compareTimeText = false;
				
				for(int j = 0; j < mTripListLoc.size(); j++)
				{
					boolean compareTime = TripManager.compareTime(mTripListLoc.get(j).updateTime, mTripListWeb.get(i).updateTime);
					
					if(mTripListWeb.get(i).planId.equals(mTripListLoc.get(j).planId) && !compareTime)
					{
						flag = true;
					}
				
					if(mTripListWeb.get(i).planId.equals(mTripListLoc.get(j).planId) && compareTime)
					{
						compareTimeText = true;
					}
				}
				
				if(!flag)
				{
					if(compareTimeText)
					{
						mTripListWeb.get(i).updateFlag = 0;						
					}
					else
					{
						mTripListWeb.get(i).updateFlag = 1;
					}
					mTripListMerge.add(mTripListWeb.get(i));
					
				}
			}
			
			
			if(mTripListMerge == null || mTripListMerge.size() == 0)
			{
				mTripListLoc = mTripListMerge;
				setActiveGroup(ACTIVE_GROUP_DONWLOAD_NOLIST);
			}
			else
			{
				mTripListLoc = TripManager.sortTripList(mTripListMerge, 0);				
				
			}		
			
			
			
		}
		else
		{
			setActiveGroup(ACTIVE_GROUP_DONWLOAD_NOLIST);
		}
		
		switch (getActiveGroup())
		{
		case ACTIVE_GROUP_DONWLOAD_LIST:
			mTxtHint.setVisibility(View.GONE);
			
			mList.setVisibility(View.VISIBLE);
			mTxtTitle.setText(R.string.info_trip_btn_sync);
			mTxtCount.setVisibility(View.VISIBLE);
			
			refreshList();
			break;
			
		// Unlike autoUpdate, no-list mode here keeps the user on this screen and shows the no-trip
		// hint.
		case ACTIVE_GROUP_DONWLOAD_NOLIST:
			mTxtHint.setVisibility(View.VISIBLE);
			
			mList.setVisibility(View.GONE);
			mTxtHint.setText(R.string.info_trip_no_trip);
			mTxtTitle.setText(R.string.info_trip_btn_sync);
			mTxtCount.setVisibility(View.GONE);
			break;
			
		}		
	}
	
	/**
	 * Sets UITripAllList's active group to 1 and downloads every trip in mTripListLoc in one batch
	 * request; a null list starts nothing.
	 */
	private void autoRefreshList()
	{
		if(DebugHelper.checkOpen())
		{
			Log.v(TAG,"autoRefreshList()");
		}

		if(mTripListLoc != null)
		{
			UITripAllList.setActiveGroup(1);
			syncAllTripDetilXmlFromServer(mTripListLoc);
		}
	}
	
	/**
	 * Rebuilds mArray from mTripListLoc, sharing one decoded icon bitmap across all rows, and
	 * reinstalls the click listener. Row positions match positions in mTripListLoc, which the
	 * click handler depends on.
	 */
	private void refreshList()
	{
		mArray = new ArrayList<ListItem>();
		
		if(mTripListLoc != null)
		{
			if(mTripListAdapter == null)
			{
				mTripListAdapter = new TripListDBAdapter(activity);
			}
			
			
			Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_small_tripcase_off);			
			for (TripData tripData : mTripListLoc)
			{
				
				String tripDetail = "";
				// The status text comes from the updateFlag set by the merge: 0 shows the updated
				// label and any other value shows the download label. Outside list mode the column
				// stays empty.
				if( getActiveGroup() == ACTIVE_GROUP_DONWLOAD_LIST)
				{
					if(tripData.updateFlag == 0)
					{
						tripDetail = activity.getString(R.string.trip_lable_updated);
					}
					else
					{
						tripDetail = activity.getString(R.string.trip_lable_download);
					}
				}
				
				// The title is shortened by shortenedName. The subtitle is the last-modified label
				// followed by updateTime as reformatted by TripManager.
				ListItem listItem = new ListItem(bmp, shortenedName(tripData.planName), 
						activity.getString(R.string.trip_last_modified) + TripManager.replaceTimeFormat(tripData.updateTime),
						tripDetail,
						"");
				mArray.add(listItem);
			}
			mTripListAdapter.close();
			
			mList.refreshListData(mArray);
			mList.setOnItemClickListener(onItemSelected);
		}
	}	
		
	@Override
	protected void unloadSubViews()
	{		
	};
	
	@Override
	protected void onExit()
	{
		super.onExit();
	};
	
	/**
	 * Static, so other screens can read the mode without an instance. setActiveGroup writes the
	 * same static field and returns the value it set.
	 */
	public static int getActiveGroup()
	{
		return mActiveGroup;
	}
	
	public int setActiveGroup(int activeGroup)
	{
		mActiveGroup = activeGroup;
		return activeGroup;
	}	
	
	/**
	 * Fetches the server trip list with command code 77 for m_FacebookId, so setFacebookId must
	 * have been called first.
	 */
	public void syncTripListXmlFromServer()
	{
		final UIInternetConnecting webConn = (UIInternetConnecting)SceneManager.getController(R.layout.weblocation_internet_connecting);
		final GeoBotWSClient client = new GeoBotWSClient();
		final WebServiceCommand cmd = new WebServiceCommand(77);
		Runnable Exec = new Runnable()
		{
			public void run()
			{
				cmd.setPlanFBID(FBToken.stringTokenWithFBID(m_FacebookId));
				client.setCommand(cmd);
				
				mWsResult = client.syncStart();
				
				// Cleared after every attempt, so a failed attempt leaves onEnter without an
				// automatic merge.
				mSyncFinish = false;
			}
		};
		
		Runnable postExec = new Runnable()
		{
			public void run()
			{
				if(mWsResult == 1)
				{
					String rawData = cmd.getRespString();
					
					TripManager.readXML(activity, m_FacebookId, rawData);
					
					// Set before the layout is shown, so the check in onEnter sees data that
					// readXML has just stored.
					mSyncFinish = true;
					
					SceneManager.setUIView(R.layout.info_trip_download);
				}
				else
				{
					// On failure the dialog is built on the UI thread. Its button hides the
					// connecting view and leaves for the full trip list.
					activity.runOnUiThread(new Runnable(){
						 
						public void run() 
						{  
							Resources res = activity.getResources();
							
							final UIMessage msgDialog = new UIMessage(activity, 4);
							msgDialog.setMessageTitle(res.getString(R.string.web_internet_name));
							msgDialog.setMessageBody(res.getString(R.string.web_connecting_title));
							msgDialog.setMessageBodyText(res.getString(R.string.web_connecting_des)
									, Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0);
							msgDialog.setNegativeButtonListener(new View.OnClickListener()
							{
								public void onClick(View v)
								{    
									NaviKingService.beepValneVelHome();
									SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
									msgDialog.dismiss();
									
									SceneManager.setUIView(R.layout.info_trip_all_list);
								}
							});
							msgDialog.show();
						}
					});		
				}	
				
				// Reached on both branches, so the connecting view is hidden whether or not the
				// request succeeded.
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};
		
		Runnable cancel = new Runnable()
		{
			public void run()
			{
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};
		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	}
	
	/**
	 * Downloads one trip's detail with command code 78 and stores it with the given tripData; the
	 * plan id sent comes from m_PlanId.
	 */
	void syncTripDetilXmlFromServer(final TripData tripData)
	{
		final UIInternetConnecting webConn = (UIInternetConnecting)SceneManager.getController(R.layout.weblocation_internet_connecting);
		final GeoBotWSClient client = new GeoBotWSClient();
		final WebServiceCommand cmd = new WebServiceCommand(78);
		Runnable Exec = new Runnable()
		{
			public void run()
			{
				cmd.setPlanTripID(m_PlanId);
				client.setCommand(cmd);
				
				mWsResult = client.syncStart();
			}
		};
		
		Runnable postExec = new Runnable()
		{
			public void run()
			{
				if(mWsResult == 1)
				{
					String rawData = cmd.getRespString();
					
					if(mTripListAdapter == null)
					{
						mTripListAdapter = new TripListDBAdapter(activity);
					}
						
					// A null response, an empty one or "0" counts as no trip. The dialog button
					// then requests the server list again, which on success reopens this layout
					// and reruns the merge.
					if(rawData == null || rawData.equals("") || rawData.equals("0"))
					{
						final UIMessage msgDialog = new UIMessage(activity, 3);
						msgDialog.setMessageTitle(activity.getString(R.string.info_trip_btn_download));
						msgDialog.setMessageBodyText(activity.getString(R.string.info_trip_no_trip), Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 20);
						msgDialog.setNegativeButtonListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								NaviKingService.beepValneVelHome();
								bRefresh = true;
								syncTripListXmlFromServer();
								msgDialog.dismiss();
							}
						});
						msgDialog.show();
					}
					else
					{
						// The detail and download time go onto the same TripData object held in
						// the displayed list, and insertEntry then writes that object to the
						// database.
						tripData.tripDetail = rawData;
						tripData.downloadTime = TripManager.getDateTime();
						
						mTripListAdapter.open().insertEntry(tripData);
						mTripListAdapter.close();
						// Recomputes the list after the insert, so the downloaded trip can leave
						// it.
						update();
						
						final UIMessage msgDialog = new UIMessage(activity, 3);
						msgDialog.setMessageTitle(activity.getString(R.string.info_trip_download_complete_title));	
						msgDialog.setMessageBody(activity.getString(R.string.info_trip_download_complete), Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
						msgDialog.setNegativeButtonListener(new View.OnClickListener()
						{	
							public void onClick(View v)
							{
								NaviKingService.beepValneVelHome();
								// When nothing remains to download, confirming also leaves for the
								// full trip list; otherwise the user stays on the refreshed list.
								if(mTripListLoc == null || mTripListLoc.size() == 0)
								{
									SceneManager.setUIView(R.layout.info_trip_all_list);
									msgDialog.dismiss();

								}
								else
								{
									msgDialog.dismiss();								
								}
							}
						});
						msgDialog.show();
					} 
				}
				else
				{
					activity.runOnUiThread(new Runnable(){
						 
						public void run() 
						{  
							webConn.showConnFailedMsg();  
						}
					});
				}
				
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};
		
		
		Runnable cancel = new Runnable()
		{
			public void run()
			{
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};
		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	}

	/**
	 * Batch download with command code 79. All plan ids go in one request, and readTripListXML
	 * parses the response against the given list, stamping each trip with the current time and the
	 * owner ID.
	 */
	void syncAllTripDetilXmlFromServer(final ArrayList<TripData> tripDataList)
	{
		final UIInternetConnecting webConn = (UIInternetConnecting)SceneManager.getController(R.layout.weblocation_internet_connecting);
		final GeoBotWSClient client = new GeoBotWSClient();
		final WebServiceCommand cmd = new WebServiceCommand(79);
		Runnable Exec = new Runnable()
		{
			public void run()
			{
				// Comma-separated list of plan ids
				String tripIdList = "";
				
				// i counts from 1, so the element where i equals the size is the last and gets no
				// trailing comma. Plan ids A, B and C give "A,B,C"; an empty list sends no ids.
				int i = 1;
				
				for(TripData tripData : tripDataList)
				{
					if(i == tripDataList.size())
					{
						tripIdList = tripIdList + tripData.planId;
					}
					else
					{
						tripIdList = tripIdList + tripData.planId + ",";
					}
					i++;
					
				}
				cmd.setPlanTripIDPlural(tripIdList);
				client.setCommand(cmd);
				
				mWsResult = client.syncStart();
			}
		};
		
		Runnable postExec = new Runnable()
		{
			public void run()
			{
				if(mWsResult == 1)
				{
					String rawData = cmd.getRespString();
					
					// Uses the same no-trip test as the single download, but here the dialog
					// button leaves for the full trip list instead of requesting again.
					if(rawData == null || rawData.equals("") || rawData.equals("0"))
					{
						if(DebugHelper.checkOpen())
						{
							Log.v(TAG, "3");
						}
						
						final UIMessage msgDialog = new UIMessage(activity, 3);
						msgDialog.setMessageTitle(activity.getString(R.string.info_trip_btn_download));
						msgDialog.setMessageBodyText(activity.getString(R.string.info_trip_no_trip), Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 20);
						msgDialog.setNegativeButtonListener(new View.OnClickListener()
						{	
							public void onClick(View v)
							{
								NaviKingService.beepValneVelHome();
								
								if(DebugHelper.checkOpen())
								{
									Log.v(TAG, "4");
								}
								
								bRefresh = true;
								SceneManager.setUIView(R.layout.info_trip_all_list);
								msgDialog.dismiss();
							}
						});
						msgDialog.show();
					}
					else
					{
						ArrayList<TripData> tripDataListTemp = TripManager.readTripListXML(activity, tripDataList, m_FacebookId, TripManager.getDateTime(), rawData);
						
						if(DebugHelper.checkOpen())
						{
							Log.v(TAG, "tripDataListTemp:" + (tripDataListTemp != null ? tripDataListTemp.size() : "null"));
						}
						
						// Every parsed trip is inserted within one open and close of the adapter.
						// A null or empty parse result writes nothing but still leaves for the
						// full trip list.
						if(tripDataListTemp != null && tripDataListTemp.size() > 0)
						{
							if(mTripListAdapter == null)
							{
								mTripListAdapter = new TripListDBAdapter(activity);
							}
							
							mTripListAdapter.open();
							
							for(TripData tripDataTemp : tripDataListTemp)
							{
								mTripListAdapter.insertEntry(tripDataTemp);
							}
							
							mTripListAdapter.close();
						}
						else
						{
							if(DebugHelper.checkOpen())
							{
								Log.v(TAG, "2");
							}
						}
						
						SceneManager.setUIView(R.layout.info_trip_all_list);
						
					} 
				}
				else
				{
					activity.runOnUiThread(new Runnable(){
						 
						public void run() 
						{  
							Resources res = activity.getResources();
							
							final UIMessage msgDialog = new UIMessage(activity, 4);
							msgDialog.setMessageTitle(res.getString(R.string.web_internet_name));
							msgDialog.setMessageBody(res.getString(R.string.web_connecting_title));
							msgDialog.setMessageBodyText(res.getString(R.string.web_connecting_des)
									, Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0);
							msgDialog.setNegativeButtonListener(new View.OnClickListener()
							{
								public void onClick(View v)
								{    
									NaviKingService.beepValneVelHome();
									SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
									msgDialog.dismiss();
									
									SceneManager.setUIView(R.layout.info_trip_all_list);
								}
							});
							msgDialog.show();
						}
					});		
				}	
				
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};
		
		
		Runnable cancel = new Runnable()
		{
			public void run()
			{
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};
		
		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	}
	
	/**
	 * Starts a download of the clicked trip. position indexes mTripListLoc, which refreshList
	 * keeps aligned with the rows, and m_PlanId is set first because the request's Exec reads that
	 * field.
	 */
	private AdapterView.OnItemClickListener onItemSelected = new AdapterView.OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) 
		{
			NaviKingService.beepValneVelHome();
			UITripAllList.setActiveGroup(1);
	
			TripData tripData = mTripListLoc.get(position);
			m_PlanId = tripData.planId;
			syncTripDetilXmlFromServer(tripData);
			// postExec calls update again after a successful insert, and only then can the
			// downloaded trip drop out of the list.
			update();
			
			
		}
	};
	
	/**
	 * The back key replays the back button's listener only while that button is visible and
	 * enabled. It is reported as handled in every case, so it never reaches the superclass; other
	 * keys go to UIControl.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean handled;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
		    if(mBtnBack.isShown() && !mBtnBack.isDisabled())
			{
				View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
				if(ClickListener != null)
				{
					ClickListener.onClick(mBtnBack);
				}
			}
		    handled = true;
		}		
		else
			handled = super.onKeyPressed(keyCode, event);
		
		return handled;
	}
	
	/**
	 * Also sets bRefresh. The ID takes effect only in the next list or batch request.
	 */
	public void setFacebookId(String facebookId)
	{
		m_FacebookId = facebookId;
		
		bRefresh = true;
	}
	
	// Alphanumeric names are cut after 13 characters, others after 9
	public String shortenedName(String tripName)
	{
		String tripNameTemp;
        // The pattern also accepts '|' and '.'. MountainTrail1 (14 characters, all matching)
        // becomes MountainTrail..., while My Road Trip (12 characters; its spaces fail the
        // pattern) becomes My Road T.... Names within the limit, including an empty one, are
        // returned unchanged.
        if(tripName.length() > 13 && tripName.matches("[a-zA-Z0-9|\\.]*"))
        {
        	tripNameTemp = tripName.substring(0, 13);
        	tripNameTemp += "...";
        	tripName = tripNameTemp;
        }	            
        else if(tripName.length() > 9 && !tripName.matches("[a-zA-Z0-9|\\.]*"))
        {
        	tripNameTemp = tripName.substring(0, 9);
        	tripNameTemp += "...";
        	tripName = tripNameTemp;
        }
        
        return tripName;
	}
}
