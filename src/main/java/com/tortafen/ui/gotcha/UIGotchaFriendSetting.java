/*
 * Shows the settings screen for one friend, which setFriendInfo supplies before use. Back returns
 * to the friend-info screen with that same friend. Remove asks for confirmation, then sends a
 * DEL_FRIEND web-service command on a BackgroundTask. When that finishes, it either removes the
 * selected entry from the gotcha list or shows the connecting screen. The worker and follow-up
 * runnables share the result through mWsResult.
 */
package com.tortafen.ui.gotcha;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.model.FriendInfo;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.BackgroundTask;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

public class UIGotchaFriendSetting extends UIControl{

	CompositeButton btnHome;
	CompositeButton btnBack;
	CompositeButton btnSafe;
	CompositeButton btnRemove;
	
	private FriendInfo friendInfo;
	/**
	 * Written by the background runnable and read by the postExec runnable that BackgroundTask
	 * runs after it.
	 */
	private byte mWsResult;
	
	@Override
	protected void init() {
		findViews();
		setListener();
	}
	
	private void findViews(){
		btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		btnSafe = (CompositeButton)view.findViewById(R.id.btn_safe);
		btnRemove = (CompositeButton)view.findViewById(R.id.btn_remove);
		
	}
	
	private void setListener(){
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				UIFriendInfo control = (UIFriendInfo) SceneManager.getController(R.layout.gotcha_friend_info);
				// Passes the same FriendInfo back, so friend info shows the friend this screen was
				// opened for.
				control.setUserInfo(friendInfo);
				SceneManager.setUIView(R.layout.gotcha_friend_info);
			}
		});
		
		btnSafe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.gotcha_safenet_friend_pw);
			}
		});
		
		btnRemove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				// Captures the current friend so the dialog text and the DEL_FRIEND command both
				// use the same friend, even if setFriendInfo is called again before confirming.
				final FriendInfo fi = friendInfo;
				
				Resources res = activity.getResources();
				final UIMessage msgDialog = new UIMessage(activity, 0);
				msgDialog.setMessageTitle(res.getString(R.string.gotcha_friend_del_title));
				msgDialog.setMessageBody(activity.getResources().getString(R.string.gotcha_friend_del_desc1)+
					fi.getNickName()+"?", Gravity.CENTER);
				msgDialog.setMessageBodyText(activity.getResources().getString(R.string.gotcha_friend_del_desc2));
				msgDialog.getMessageBodyText().setGravity(Gravity.CENTER_HORIZONTAL);
				msgDialog.setPositiveButtonListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NaviKingService.beepValneVelHome();
						BackgroundTask bgTask = new BackgroundTask(activity);
						Runnable exec = new Runnable() {
							
							@Override
							public void run() {
								GeoBotWSClient client = new GeoBotWSClient();
								// command 2: remove friend
								WebServiceCommand cmd = new WebServiceCommand(
										WebServiceCommand.DEL_FRIEND,
										fi.getFriendID());
								client.setCommand(cmd);
								// syncStart blocks until the service replies, which is why it runs
								// inside the background runnable.
								mWsResult = client.syncStart();
							}
						};
						Runnable postExec = new Runnable() {
							
							@Override
							public void run() {
								// Only a result of 1 counts as success; any other value leads to
								// the connecting screen.
								if(mWsResult == 1) {
									UIGotchaListMain gotchaListControl = (UIGotchaListMain)SceneManager.getController(R.layout.gotcha_list_main);
									// Removes whichever gotcha is selected in the list controller,
									// so that selection must still match this friend.
									gotchaListControl.removeSelectedGotcha();
									SceneManager.setUIView(R.layout.gotcha_list_main);
								}
								else
									SceneManager.setUIView(R.layout.weblocation_webdb_connecting);
								// The confirmation dialog stays open during the request and is
								// closed only after the result is handled.
								msgDialog.dismiss();
							}
						};
						bgTask.execute(exec, postExec);
					}
				});
				msgDialog.show();
			}
		});
	}


	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}
	
	@Override
	protected void unloadSubViews() {
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				// Back mirrors the Back button only while it is shown and enabled; the key is
				// always consumed.
				if( (btnBack.isShown()) && (!btnBack.isDisabled()) ){
					View.OnClickListener ClickListener = btnBack.getOnClickListener();
					if(ClickListener != null)
						ClickListener.onClick(btnBack);
				}
				return true;
			default:
				return super.onKeyPressed(keyCode, event);
		}
	}
	
	public void setFriendInfo(FriendInfo userInfo) {
		friendInfo = userInfo;
	}

}
