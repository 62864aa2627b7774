/*
 * Shows the GOTCHA friend list screen: the user's own entry first, then online friends, then
 * offline friends, built from the shared online and offline FriendInfo lists that come from
 * GotchaDataManager. Button and list listeners do their web service calls through a
 * BackgroundTask: network work runs in an exec runnable, and a postExec runnable reads the result
 * code that exec left in mWsResult and then picks the next view. On a logged-in entry, onEnter
 * starts three timers for invites, location polling and privacy sync, whose tasks wait on one
 * shared busy flag before calling the web service. Logging out cancels the timers and redraws
 * every entry with the offline icon.
 */
package com.tortafen.ui.gotcha;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.model.FriendInfo;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.model.Invite;
import com.tortafen.navi.LocationEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.BackgroundTask;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class UIGotchaListMain extends UIControl {

	private CompositeButton				btnLogout;
	private CompositeButton				btnLogin;
	private CompositeButton				btnRefresh;
	private CompositeButton				btnInvite;
	/**
	 * Backed by mArray. Position 0 is always the user, then the online friends in order, then the
	 * offline friends; onItemClick and removeSelectedGotcha depend on this layout for their index
	 * arithmetic.
	 */
	private ListBox						mList;
	private ArrayList<ListItem>			mArray;
	
	/**
	 * Filled in server order by the refresh button and by the location timer, split on status 1.
	 * Both fillers also lock on mOnlineFiArr while clearing and refilling.
	 */
	private ArrayList<FriendInfo>		mOnlineFiArr;			// online
	private ArrayList<FriendInfo>		mOfflineFiArr;			// offline or re/hiding
	
	/**
	 * List position of the last clicked item. 0 is the user, 1 to the online count maps to
	 * mOnlineFiArr[index-1], and larger values map to mOfflineFiArr[index-1-onlineCount]. For
	 * example, with 3 online friends, position 5 selects mOfflineFiArr.get(1).
	 */
	private int							mSelIndex;				// should be well controlled
	private FriendInfo					mSelFriendInfo;
	
	/**
	 * Last syncStart result, written by an exec runnable on the background thread and read by the
	 * matching postExec. In this file 1 is success and 2 is logged as empty data; the refresh path
	 * accepts both.
	 */
	private byte						mWsResult;

	/**
	 * Headshot bytes downloaded on an item click. It stays null when nothing was downloaded, so
	 * postExec falls back to the local copy.
	 */
	private byte[]						mbaHeadshot;
	private String						mPhoneID;				// my PhoneID or Friend ID
	
	/**
	 * Each timer is null while not running. onEnter creates a timer only when it is null, and
	 * logout cancels and nulls all three, so re-entering the screen never schedules a second copy.
	 */
	private Timer						mTimerInvite;			// timer for new invite checking
	private Timer						mTimerLocation;			// timer for location updating
	private Timer						mTimerPrivacy;			// timer for privacy level updating
	
	private final int					IC_ONLINE				= R.drawable.icon_small_friends_online_off;
	private final int					IC_OFFLINE				= R.drawable.icon_small_friends_offline_off;
	private final int					IC_HIDE					= R.drawable.icon_small_friends_hide_off;
	private final int					IC_NO_RESP				= R.drawable.icon_small_friends_norespond_off;
	
	/**
	 * Each period also serves as the initial delay, so the first run of each task comes one full
	 * period after entry.
	 */
	private final int					GOTCHA_INVITE_UPDATE_PERIOD 	= 120000;			// 2 minutes
	private final int					GOTCHA_LOCATION_UPDATE_PERIOD 	= 180000;			// 3 minutes
	private final int					GOTCHA_PRIVACY_UPDATE_PERIOD 	= 60000;			// 1 minute
	/**
	 * Pause, in milliseconds, between retries while another timer task holds the busy flag.
	 */
	private final int					TIMER_CONFLICT_SLEEP_TIME		= 5000;
	
	/**
	 * Busy flag shared by the three timer threads. It is set through takeTimerLock and cleared by
	 * each task on every return path.
	 */
	private volatile boolean			mbDoingTimerOperations;
	
	private static final String			TAG = "UIGotchaListMain";
	
	/**
	 * Synchronized test-and-set: it sets the flag and returns true only when the flag was clear,
	 * so two timer threads can never both take it. Callers loop and sleep until it returns true.
	 */
	private synchronized boolean takeTimerLock() {
		if (mbDoingTimerOperations)
			return false;
		mbDoingTimerOperations = true;
		return true;
	}
	
	/*
	 * initialize UI components
	 */
	@Override
	protected void init() {
		
		final CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		final CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		final CompositeButton btnOption = (CompositeButton) view.findViewById(R.id.btn_about);
		
		// tabs to turn GOTCHA on/off...
		btnLogout = (CompositeButton) view.findViewById(R.id.gotcha_btn_logout);
		btnRefresh = (CompositeButton) view.findViewById(R.id.gotcha_btn_refresh);
		btnLogin = (CompositeButton) view.findViewById(R.id.gotcha_btn_login);
		btnInvite = (CompositeButton) view.findViewById(R.id.btn_new_invite);
		
		// Clears any result left from an earlier session before the listeners are attached.
		mWsResult = 0;
		
		mList = (ListBox) view.findViewById(R.id.gotcha_main_list);
		mArray = new ArrayList<ListItem>();		
		// The ListBox keeps working on this same list; later changes mutate mArray and then pass
		// it to refreshListData.
		mList.initListData(mArray);

		mOnlineFiArr = GotchaDataManager.getOnlineFriendInfoArray();
		mOfflineFiArr = GotchaDataManager.getOfflineFriendInfoArray();
		
		setListeners(btnHome, btnBack, btnOption);
		
		// Starts on the user's own entry, which onEnter uses for setSelection.
		mSelIndex = 0;		
	}
	
	/**
	 * Contains click events for corresponding UI components
	 * @param btnHome -  HOME button
	 * @param btnBack -  BACK button
	 * @param btnOption -  OPTION button
	 */
	private void setListeners(CompositeButton btnHome, CompositeButton btnBack,
			CompositeButton btnOption) {

		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnInvite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();	
				SceneManager.setUIView(R.layout.gotcha_invitation_list);
			}
		});
		
		btnLogout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				
				LocationEngine.postMessage(new int[]{105, 1});
				
				// turn off GOTCHA
				GotchaDataManager.getMyInfo().setStatus((byte)0);				

				// The local status is already 0 before the server call starts. From here on, every
				// icon shows offline and item clicks skip the web service, whatever the server
				// answers.
				final BackgroundTask bgTask = new BackgroundTask(activity);
				
				Runnable exec = new Runnable(){
					public void run(){
						GeoBotWSClient client = new GeoBotWSClient();
						WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.SET_USER_STATUS, (byte)0);
						client.setCommand(cmd);
						// The result is stored but postExec does not read it, so the offline UI
						// and timer cancelling happen whether or not the call succeeded.
						mWsResult = client.syncStart();
					}
				};
				
				Runnable postExec = new Runnable(){
					public void run(){
						// show the offline UI and disable all timers
						updateOfflineUI();
						
						// Timer.cancel stops future runs. Nulling each field lets the next
						// logged-in onEnter create fresh timers.
						if (mTimerInvite != null) {
							mTimerInvite.cancel();
							mTimerInvite = null;
						}
						
						if (mTimerLocation != null) {
							mTimerLocation.cancel();
							mTimerLocation = null;
						}
						
						if(mTimerPrivacy != null) {
							mTimerPrivacy.cancel();
							mTimerPrivacy = null;
						}
					}
				};
								
				bgTask.setProgressDialogParams(true, null, activity.getResources().getString(R.string.running_web_service));
				bgTask.execute(exec, postExec);
			}
		});
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				
				// redirect to sign-in page...
				SceneManager.setUIView(R.layout.sign_in);
			}
		});
		
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				
				final BackgroundTask bgTask = new BackgroundTask(activity);

				Runnable exec = new Runnable(){
					public void run(){
						GeoBotWSClient client = new GeoBotWSClient();
						String[] arr = null;
						
						// --- Update from my information ---
						WebServiceCommand cmdMyInfo = new WebServiceCommand(WebServiceCommand.GET_LOCATION_ARRAY);
						client.setCommand(cmdMyInfo);
						mWsResult = client.syncStart();
						// If the user's own info fails, the friend lists are left untouched, and
						// postExec sends the user to the connecting view because the code is
						// neither 1 nor 2.
						if (mWsResult != 1)
							return;
						
						// Rebuilds the user's own FriendInfo from the phone ID joined by a comma
						// to the returned info string, then forces status 1 because the user is
						// logged in.
						GotchaDataManager.setMyInfo(new FriendInfo(cmdMyInfo.getPhoneID() + "," + cmdMyInfo.getFriendInfo()));
						GotchaDataManager.getMyInfo().setStatus((byte)1);

						GotchaDataManager.syncMyCurrPosToGotcha(false);
						
						// --- Update from friends information ---
						WebServiceCommand cmdFriends = new WebServiceCommand(WebServiceCommand.GET_ALL_FRIENDS_ARRAY);
						client.setCommand(cmdFriends);
						mWsResult = client.syncStart();
						// Both 1 and 2 clear the current friends, but only 1 parses new ones. On
						// 2, arr stays null and setFriendInfoRawData receives null.
						if (mWsResult == 1 || mWsResult == 2){				
							// Holding mOnlineFiArr keeps this clear-and-refill from interleaving
							// with the same sequence in the location timer.
							synchronized (mOnlineFiArr) {
							if (GotchaDataManager.isGotchaFriendsExisted()) {
								GotchaDataManager.clearGotchaFriends();
							}					

							if (mWsResult == 1) {
								arr = cmdFriends.getFriendInfoArray();
								
								Log.d(TAG, "btnRefresh.setOnClickListener() synchronized (arr) begin");
								synchronized (arr) {
									for (int i=0; i<arr.length; i++) {
										FriendInfo fi = new FriendInfo(arr[i]);
										// Status 1 goes to the online list. Any other value
										// (offline, hidden or unknown) goes to the offline list.
										if (fi.getStatus() == 1) {						// online
											mOnlineFiArr.add(fi);
										} else {										// offline
											mOfflineFiArr.add(fi);
										}
									}	
									Log.d(TAG, "btnRefresh.setOnClickListener() synchronized (arr) end");
								}	
							}
							
							GotchaDataManager.setFriendInfoRawData(arr);
							// Makes the next onEnter rebuild mArray from the new friend lists.
							GotchaDataManager.setFriendsInfoUpdated(true);
						
							GotchaDataManager.updateSafecodeList();
							}
						}
					}
				};
				
				Runnable postExec = new Runnable(){
					public void run(){
						// Empty data means that the logged-in GOTCHA-ed friend has no friends yet.
						if(mWsResult == 1 || mWsResult == 2)
							SceneManager.setUIView(R.layout.gotcha_list_main);
						else {
							// Any other code, including a failure of the user's own info call,
							// lands on the connecting view.
							SceneManager.setUIView(R.layout.weblocation_webdb_connecting);
							return;
						}
					}
				};
				
				bgTask.setProgressDialogParams(true, null, activity.getResources().getString(R.string.running_web_service));
				bgTask.execute(exec, postExec);				
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.gotcha_location_main);
			}
		});

		btnOption.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();	
				SceneManager.setUIView(R.layout.gotcha_function);
			}
		});
		
		// selector for online/offline list item...
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        		NaviKingService.beepValneVelHome();
        		
        		// Stored in a field so that exec and postExec, which run later, can read it.
        		mSelIndex = position;
        		// Cleared so values from an earlier click never carry over if exec stops before
        		// setting them.
        		mSelFriendInfo = null;
        		mPhoneID = null;
        		
				final BackgroundTask bgTask = new BackgroundTask(activity);
				
				Runnable exec = new Runnable(){
					public void run(){
						
						// the first item is myself
						if (mSelIndex == 0) {
							mPhoneID = GotchaDataManager.getPhoneID();
						} else {
							// Maps the click position onto the two friend lists. For example, with
							// 2 online friends, position 2 gives mOnlineFiArr.get(1) and position
							// 3 gives mOfflineFiArr.get(0).
							if (mSelIndex <= mOnlineFiArr.size())
								mSelFriendInfo = mOnlineFiArr.get(mSelIndex-1);
							else
								mSelFriendInfo = mOfflineFiArr.get(mSelIndex-1-mOnlineFiArr.size());
							
							mPhoneID = mSelFriendInfo.getFriendID();
						}
						
						// Reset so postExec can tell whether a fresh download happened.
						mbaHeadshot = null;
						
						// no web service while logged-out
						if (GotchaDataManager.getMyInfo().getStatus() == 1) {
							
							GeoBotWSClient client = new GeoBotWSClient();
							WebServiceCommand cmd1 = new WebServiceCommand(WebServiceCommand.GET_HEADSHOT_UPDATETIME);
							cmd1.setPhoneID(mPhoneID);
							client.setCommand(cmd1);
							// If no download follows, mWsResult keeps this call's result, and
							// postExec opens the info page only when it is 1.
							mWsResult = client.syncStart();
									
							long lastUpdateTime = cmd1.getLastUpdateTime();
							long prevUpdateTime = GotchaDataManager.getLocalHeadshotUpdateTime(mPhoneID);
							// Downloads only when the server time is strictly later than the local
							// one. For example, server 500 against local 400 downloads, while
							// equal times reuse the local headshot.
							if(lastUpdateTime > prevUpdateTime){
								
								WebServiceCommand cmd2 = new WebServiceCommand(WebServiceCommand.GET_HEADSHOT);
								cmd2.setPhoneID(mPhoneID);
								client.setCommand(cmd2);
								// download the headshot and update local timestamp records
								mWsResult = client.syncStart();
								// The timestamp and the bytes are both stored only on success, so
								// a failed download never marks the local copy as current.
								if(mWsResult == 1) {
									mbaHeadshot = cmd2.getHeadshot();
									GotchaDataManager.setLocalHeadshotUpdateTime(mPhoneID,lastUpdateTime);
									GotchaDataManager.setLocalHeadshot(mPhoneID, mbaHeadshot);
								}
							}
						} else {
							// Logged out: no calls are made, and the result is forced to 1 so
							// postExec still opens the info page with the local headshot.
							mWsResult = 1;
						}
					}
				};
				
				Runnable postExec = new Runnable(){
					public void run(){
						if(mWsResult == 1) {
							// fall back to the locally stored headshot
							if (mbaHeadshot == null)
								mbaHeadshot = GotchaDataManager.getLocalHeadshot(mPhoneID);
							
							if (mSelIndex == 0) {
								// The controller is filled before the view switch, so the info
								// page shows the selected user's data.
								UIMeInfo control = (UIMeInfo) SceneManager.getController(R.layout.gotcha_me_info);
								GotchaDataManager.getMyInfo().setHeadshot(mbaHeadshot);
								control.setUserInfo(GotchaDataManager.getMyInfo());
								SceneManager.setUIView(R.layout.gotcha_me_info);
							} else {
								UIFriendInfo control = (UIFriendInfo) SceneManager.getController(R.layout.gotcha_friend_info);
								mSelFriendInfo.setHeadshot(mbaHeadshot);
								control.setUserInfo(mSelFriendInfo);
								SceneManager.setUIView(R.layout.gotcha_friend_info);
							}
						} else {
							SceneManager.setUIView(R.layout.weblocation_webdb_connecting);
						}
					}
				};
				
				// The progress dialog is shown only when logged in, because the logged-out exec
				// does no network work.
				if (GotchaDataManager.getMyInfo().getStatus() == 1) {	// login requirement considered
					bgTask.setProgressDialogParams(true, null, activity.getResources().getString(R.string.running_web_service));
					bgTask.execute(exec, postExec);
				} else {
					bgTask.execute(exec, postExec);
				}
        	}
        });		
	}
	
	/**
	 * Sets the list item icon by user status
	 * @param status -  0 offline, 1 online, 2 hide, otherwise no response
	 * @param item -  The list item to set the icon on
	 */
	public void setIconbyUserStatus( byte status, ListItem item ) {
		
		// everyone is shown offline while logged-out
		if( GotchaDataManager.getMyInfo().getStatus()==0 )
			item.setNormalResId(IC_OFFLINE);
		else if( status==0 )
			item.setNormalResId(IC_OFFLINE);
		else if ( status==1 )
			item.setNormalResId(IC_ONLINE);
		else if ( status==2 )
			item.setNormalResId(IC_HIDE);
		else // default: no response
			item.setNormalResId(IC_NO_RESP);

	}
	
	/**
	 * Shows every list item with the offline icon
	 */
	public void refreshtOfflineList() {
		
		// Changes only the icons; texts and order stay the same, so mSelIndex still maps to the
		// same friend.
		ListItem item;
		for(int i=0;i<mArray.size();i++){
			item = mArray.get(i);
			item.setNormalResId(IC_OFFLINE);
		}
		
		mList.refreshListData(mArray);
	}
	
	/**
	 * Removes the selected friend from the list and deletes the local headshot.
	 */
	public void removeSelectedGotcha() {
		
		// Expects mSelIndex to point at a friend (1 or more). The friend arrays use the minus-one
		// offset, while mArray is indexed by mSelIndex itself because the user's own entry sits at
		// 0. For example, with one online friend, mSelIndex 2 removes mOfflineFiArr[0] and
		// mArray[2].
		String strRemovedPhoneID;
		
		// Remove selected one from ArrayList & Listbox
		if(mSelIndex <= mOnlineFiArr.size()) {
			strRemovedPhoneID = mOnlineFiArr.get(mSelIndex-1).getFriendID();
			mOnlineFiArr.remove(mSelIndex-1);
		} else {
			strRemovedPhoneID = mOfflineFiArr.get(mSelIndex-1-mOnlineFiArr.size()).getFriendID();
			mOfflineFiArr.remove(mSelIndex-1-mOnlineFiArr.size());
		}
		
		mArray.remove(mSelIndex);
		mList.refreshListData(mArray);
		
		// Remove the correspond headfile
		GotchaDataManager.setFriendsInfoUpdated(true);
		// The flag set above makes the next onEnter rebuild the list from the reduced friend
		// arrays.
		GotchaDataManager.removeLocalHeadshot(strRemovedPhoneID);
	}
	
	/**
	 * update myself since updated my name in UIMeInfo.
	 * the name is manually set by user to be property nick name loaded into GOTCHA.
	 * @param name - self nick name to be assigned just on Friend List
	 */
	public void upgradeMyName( String name ) {
		
		// An empty name is replaced by the default string; a null name throws at length().
		if(name.length()==0)
			name = activity.getResources().getString(R.string.gotcha_my_default_name);
		
		GotchaDataManager.getMyInfo().setNickName(name);
		
		// Before the list is built only the nickname is stored, and the next rebuild reads it back
		// through getNickName.
		if (mArray == null || mArray.size() <= 0) {
			return;
		}
		
    	// Index 0 is always the user's own entry.
    	final ListItem item = mArray.get(0);
		item.setText(name);
		
    	mList.refreshListData(mArray);
	}
	
	
	/**
	 * refresh friends list according to obtained friends array from web service
	 */
	public void refreshListByFriendInfo() {
		
		// The list is rebuilt from scratch each time, so no stale items remain.
		if(!mArray.isEmpty())
			mArray.clear();
			
		String myName = GotchaDataManager.getMyInfo().getNickName();
		if(myName.length()==0)
			myName = activity.getResources().getString(R.string.gotcha_my_default_name);
		
		int i;
		// The user's own entry goes first, using the user's own status; while logged out,
		// setIconbyUserStatus gives every entry the offline icon.
		ListItem myItem = new ListItem(myName);
		setIconbyUserStatus(GotchaDataManager.getMyInfo().getStatus(),myItem);
		mArray.add(myItem);

		ListItem item;
		FriendInfo fi;
		// Online entries before offline ones, matching the index mapping in onItemClick.
		for(i=0;i<mOnlineFiArr.size();i++){
			fi = mOnlineFiArr.get(i);
			item = new ListItem(fi.getNickName());
			setIconbyUserStatus(fi.getStatus(),item);
			mArray.add(item);
		}
		
		for(i=0;i<mOfflineFiArr.size();i++){
			fi = mOfflineFiArr.get(i);
			item = new ListItem(fi.getNickName());
			setIconbyUserStatus(fi.getStatus(),item);
			mArray.add(item);						
		}
		mList.refreshListData(mArray);

		// keep the GOTCHA list history while logged in
		if( GotchaDataManager.getMyInfo().getStatus() == 1 )
			GotchaDataManager.setGotchaListHistory();

		GotchaDataManager.updateSafecodeList();

	}
	
	/**
	 * updated after any modification or demand on GOTCHA to turn offline.
	 * friend list AdapterView usage ensures that all should be turned 
	 * offline by this one function.
	 */
	public void updateOfflineUI() {

		// reset all online friends...
		for (int i=0; i<mOnlineFiArr.size(); i++) {
			// Only the status changes; these friends stay in mOnlineFiArr, so list positions do
			// not shift.
			mSelFriendInfo = mOnlineFiArr.get(i);
			mSelFriendInfo.setStatus((byte)0);
		}
		
		// Logged-out button set: only the login button is visible.
		btnLogin.setVisibility(View.VISIBLE);
		btnLogout.setVisibility(View.INVISIBLE);
		btnRefresh.setVisibility(View.INVISIBLE);
		btnInvite.setVisibility(View.INVISIBLE);
		
		refreshtOfflineList();
		mList.refreshListData(mArray);
	}

	@Override
	protected void loadSubViews() {
		
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		// Rebuilds when the manager flags a change or on the first entry with an empty list, then
		// clears the flag so the next entry reuses the built items.
		if (GotchaDataManager.isFriendsInfoUpdated() || mArray.size() == 0) {
			refreshListByFriendInfo();
			GotchaDataManager.setFriendsInfoInitialized(true);
			GotchaDataManager.setFriendsInfoUpdated(false);
		}

		
		// Status 0 means logged out: show the offline layout and start no timers.
		if (GotchaDataManager.getMyInfo().getStatus() == 0) {
			updateOfflineUI();
		} else {
			btnLogout.setVisibility(View.VISIBLE);
			btnRefresh.setVisibility(View.VISIBLE);
			btnLogin.setVisibility(View.INVISIBLE);
			
			// The lock flag is reset on a logged-in entry that starts new timers.
			if (mTimerInvite == null && mTimerLocation == null && mTimerPrivacy == null)
				mbDoingTimerOperations = false;
			
			// The invite button is shown only when invites are already known; the invite timer
			// does not change its visibility.
			if(GotchaDataManager.getInviteArray().isEmpty())
				btnInvite.setVisibility(View.INVISIBLE);
			else
				btnInvite.setVisibility(View.VISIBLE);
			
			// keep current invites for refresh in time
			final TimerTask ttInvite = new TimerTask() {
				@Override
				public void run() {

					// Runs on the TimerInvite thread every two minutes, after a two-minute delay.
					Log.i("WsTimer", "<<[start]: updating by invite Timer>>");		
					
					// If other web service tasks hasn't finished yet, wait for it...
					while (!takeTimerLock()) {
						try {
							Thread.sleep(TIMER_CONFLICT_SLEEP_TIME);
							Log.i("WsTimer", "invite Timer sleep" + TIMER_CONFLICT_SLEEP_TIME + "ms...");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					mbDoingTimerOperations = true;
					GeoBotWSClient client = new GeoBotWSClient();
					
					// Check for invite regularly
					WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_INVITES_ARRAY);
					client.setCommand(cmd);
					// Only 1 replaces the stored invites. An empty result or a failure keeps the
					// previous list.
					byte bRes = client.syncStart();
					if (bRes == 1) {
						String arr[] = cmd.getInviteArray();						
						Log.d(TAG, "TimerTask ttInvite synchronized (arr) begin");
						synchronized (arr) {
							// The invites are cleared and then refilled in server order.
							if (!GotchaDataManager.getInviteArray().isEmpty())
								GotchaDataManager.getInviteArray().clear();
							
							for (int i=0; i<arr.length; i++) {
								Invite iv = new Invite(arr[i]);
								GotchaDataManager.getInviteArray().add(iv);
							}
						}
						Log.d(TAG, "TimerTask ttInvite synchronized (arr) end");
					} else if (bRes == 2) {
						Log.i("WsTimer", "GET_INVITES_ARRAY: empty");
					} else {
						Log.i("WsTimer", "GET_INVITES_ARRAY: failed");
					}
					
					// Released on the single exit path, so the other timer tasks can proceed.
					mbDoingTimerOperations = false;
					Log.i("WsTimer", "<<[end]: updating by invite Timer>>");
				}
			};
			
			// Check for invite, once online, keep updating per two minutes.
			if (mTimerInvite == null) {
				// Scheduled only when no invite timer exists; otherwise the task built above is
				// never used.
				mTimerInvite = new Timer("TimerInvite");
				mTimerInvite.schedule(ttInvite, GOTCHA_INVITE_UPDATE_PERIOD, GOTCHA_INVITE_UPDATE_PERIOD);
			}
			
			final TimerTask ttLocation = new TimerTask() {
				@Override
				public void run() {

					// Runs three calls in order: GET_LOCATION_ARRAY, POLIING_ARRAY and
					// GET_ALL_FRIENDS_ARRAY. Each early return clears the busy flag first, because
					// nothing else would release it.
					Log.i("WsTimer", "<<[start]: updating by location Timer>>");
					
					// If other web service tasks hasn't finished yet, wait for it...
					while (!takeTimerLock()) {
						try {
							Thread.sleep(TIMER_CONFLICT_SLEEP_TIME);
							Log.i("WsTimer", "location Timer sleep" + TIMER_CONFLICT_SLEEP_TIME + "ms...");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					mbDoingTimerOperations = true;
					GeoBotWSClient client = new GeoBotWSClient();
					
					// Update from my information for local file
					WebServiceCommand cmdMyInfo = new WebServiceCommand(WebServiceCommand.GET_LOCATION_ARRAY);
					client.setCommand(cmdMyInfo);
					byte bRes = client.syncStart();
					// Only 1 is accepted here, as with the refresh button, and only while still
					// logged in.
					if (bRes == 1 && GotchaDataManager.getMyInfo().getStatus() != 0) {
						// The user's own info is replaced only when the call returned 1 and the
						// user is still logged in.
						GotchaDataManager.setMyInfo(new FriendInfo(cmdMyInfo.getPhoneID() + "," + cmdMyInfo.getFriendInfo()));
						GotchaDataManager.getMyInfo().setStatus((byte)1);
					} else {
						Log.i("WsTimer", "GET_LOCATION_ARRAY: failed");
						mbDoingTimerOperations = false;
						return;
					}
					
					// offer current location data to web service
					WebServiceCommand cmdPoll = new WebServiceCommand(WebServiceCommand.POLIING_ARRAY, 
							(int)GotchaDataManager.getMyInfo().getLat(), (int)GotchaDataManager.getMyInfo().getLon(), GotchaDataManager.getMyInfo().getStatus());
					client.setCommand(cmdPoll);
					bRes = client.syncStart();
					// 2 is logged as empty and the task continues; any other non-1 code releases
					// the flag and stops.
					if (bRes != 1) {
						// Error message is given except empty data...
						if (bRes == 2) {
							Log.i("WsTimer", "POLIING_ARRAY: empty");
						} else {
							Log.i("WsTimer", "POLIING_ARRAY: failed");
							mbDoingTimerOperations = false;
							return;
						}
					}
					
					WebServiceCommand cmdFriends = new WebServiceCommand(WebServiceCommand.GET_ALL_FRIENDS_ARRAY);
					client.setCommand(cmdFriends);
					bRes = client.syncStart();
					String arr[] = null;
					// Same clear-and-refill as the refresh button, under the same lock on
					// mOnlineFiArr.
					if (bRes == 1 || bRes == 2) {
						synchronized (mOnlineFiArr) {
						if (GotchaDataManager.isGotchaFriendsExisted()) {
							GotchaDataManager.clearGotchaFriends();
						}						
						if (bRes == 1) {
							arr = cmdFriends.getFriendInfoArray();
							
							Log.d(TAG, "TimerTask ttLocation synchronized (arr) begin");
							synchronized (arr) {
								for (int i=0; i<arr.length; i++) {
									FriendInfo fi = new FriendInfo(arr[i]);
									if (fi.getStatus() == 1) {						// online
										mOnlineFiArr.add(fi);
									} else {										// offline
										mOfflineFiArr.add(fi);
									}
								}
								Log.d(TAG, "TimerTask ttLocation synchronized (arr) end");
							}							
						} else {
							Log.i("WsTimer", "GET_ALL_FRIENDS_ARRAY: empty");
						}
						GotchaDataManager.setFriendInfoRawData(arr);
						GotchaDataManager.setFriendsInfoUpdated(true);						
						
						}
						// refresh the list on the UI thread
						activity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								// Runs on the UI thread because it rebuilds mArray and the
								// ListBox. It is skipped if the user logged out while the task was
								// running.
								if (GotchaDataManager.getMyInfo().getStatus() != 0)
									refreshListByFriendInfo();
							}});	
					} else {
						Log.i("WsTimer", "GET_ALL_FRIENDS_ARRAY: failed");
					}
					// Released after both the success and the failure branch.
					mbDoingTimerOperations = false;
					
					Log.i("WsTimer", "<<[End] updating by location timer>>");
				}
			};

			// Check for location change regularly
			if (mTimerLocation == null) {
				mTimerLocation = new Timer("TimerLocation");
				// Location polling every three minutes, after a three-minute delay.
				mTimerLocation.schedule(ttLocation, GOTCHA_LOCATION_UPDATE_PERIOD, GOTCHA_LOCATION_UPDATE_PERIOD);
			}
			
			// Updating privacy regularly
			final TimerTask ttPrivacy = new TimerTask() {
				@Override
				public void run() {
					Log.i("WsTimer", "<<[start]: updating by privacy Timer>>");
					
					// If other web service tasks hasn't finished yet, wait for it...
					while (!takeTimerLock()) {
						try {
							Thread.sleep(TIMER_CONFLICT_SLEEP_TIME);
							Log.i("WsTimer", "privacy Timer sleep" + TIMER_CONFLICT_SLEEP_TIME + "ms...");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					mbDoingTimerOperations = true;
				
					// The privacy task only runs syncMyCurrPosToGotcha(false) while holding the
					// busy flag, so it never overlaps the other timer tasks.
					GotchaDataManager.syncMyCurrPosToGotcha(false);

					mbDoingTimerOperations = false;
					Log.i("WsTimer", "<<[end]: updating by privacy Timer>>");
				}
			};
			
			// Automatic detection for privacy level synchronization regularly
			if (mTimerPrivacy == null) {
				mTimerPrivacy = new Timer("TimerPrivacy");
				// Privacy sync every minute, after a one-minute delay.
				mTimerPrivacy.schedule(ttPrivacy, GOTCHA_PRIVACY_UPDATE_PERIOD, GOTCHA_PRIVACY_UPDATE_PERIOD);
			}
		}

		// Set down at the list when re-entering after interaction...
		mList.setSelection(mSelIndex);
		
	}

	/**
	 * Starts a new thread on each call that sends SET_LOCATION with the user's current latitude
	 * and longitude cast to int. It does not take the timer busy flag, and a failure is only
	 * logged.
	 */
	public void syncMyLocToServer() {
    Thread thread = new Thread(new Runnable(){
		public void run() {
    			GeoBotWSClient client = new GeoBotWSClient();	
				// offer current location data to web service
				WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.SET_LOCATION, 
						(int)GotchaDataManager.getMyInfo().getLat(), (int)GotchaDataManager.getMyInfo().getLon());
				client.setCommand(cmd);
				byte bRes = client.syncStart();
				if (bRes != 1) {
					Log.i("WsTimer", "SET_LOCATION: failed");
					return;
				}
			}}, "syncMyLocToServer");
		
		thread.start();
	}
	
	@Override
	protected void onExit() {
		// Only the base exit runs here, so the timers keep going after leaving this screen until
		// logout cancels them.
		super.onExit();
	}
	
	@Override
	protected void unloadSubViews() {
		
	}

	/**
	 * Handling action key press...
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		// The back and menu keys replay the on-screen back and option buttons' listeners, but only
		// when those buttons are shown and enabled.
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		// Back and menu count as handled even when the button is hidden or disabled and nothing
		// happens; every other key goes to the base class.
		boolean handled = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener clickListener = btnBack.getOnClickListener();
				if (clickListener != null) {
					clickListener.onClick(btnBack);
				}
			}

		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			CompositeButton btnOption = (CompositeButton) view.findViewById(R.id.btn_about);
			if (btnOption.isShown() && !btnOption.isDisabled()) {
				View.OnClickListener clickListener = btnOption.getOnClickListener();
				if (clickListener != null)
					clickListener.onClick(btnOption);
			}

		} else {
			handled = super.onKeyPressed(keyCode, event);
		}
		
		return handled;
	}
}
