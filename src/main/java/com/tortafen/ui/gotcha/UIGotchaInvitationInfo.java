/*
 * Shows the details of the invitation picked on the invitation list screen and lets the user
 * accept or decline it. onEnter fetches the list controller from SceneManager and reads its
 * selected name, so it must run before any button here is used. Accept and decline each send one
 * web-service command through a BackgroundTask. The exec runnable stores the result byte in
 * mWsResult, and the postExec runnable branches on it: success updates GotchaDataManager and the
 * list, and any other value switches to the connecting screen.
 */
package com.tortafen.ui.gotcha;

import android.content.res.Resources;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.FriendInfo;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.BackgroundTask;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

public class UIGotchaInvitationInfo extends UIControl
{
	/**
	 * List controller fetched in onEnter. Its selected index decides which invite the accept and
	 * decline commands refer to.
	 */
	private UIGotchaInvitationList mCtrlInviteList;
	/**
	 * Result of the last syncStart call, written by an exec runnable and read by its postExec. 1
	 * is the only value treated as success; anything else leads to the connecting screen.
	 */
	private byte mWsResult;

	@Override
	protected void init()
	{
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnAgree = (CompositeButton) view.findViewById(R.id.agree_gotcha_invitation);
		CompositeButton btnDecline = (CompositeButton) view.findViewById(R.id.decline_gotcha_invitation);
		CompositeButton btnClose = (CompositeButton) view.findViewById(R.id.btn_close);
		
		//
		// Set home listener
		//
		btnHome.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		//
		// Set agree listener
		//
		btnAgree.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				NaviKingService.beepValneVelHome();
				
				BackgroundTask bgTask = new BackgroundTask(activity);
				Runnable exec = new Runnable()
				{
					public void run()
					{
						GeoBotWSClient client = new GeoBotWSClient();
						// The command carries the invite ID at the list controller's selected
						// index, so that selection must still be the invite shown on this screen
						// when this runs.
						WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.ACCEPT_INVITE, mCtrlInviteList.getSelectedInvite().getInviteID());
						client.setCommand(cmd);
						mWsResult = client.syncStart();
					}
				};
				
				Runnable postExec = new Runnable()
				{
					public void run()
					{
						if (mWsResult == 1)
						{
							final Resources res = activity.getResources();
							final UIMessage msgDialog = new UIMessage(activity, 3);
							msgDialog.setMessageTitle(res.getString(R.string.new_gotcha_invitation));
							
							// The name comes from the list controller through SceneManager, the
							// same controller held in mCtrlInviteList. The localized text follows
							// the nickname directly, with no separator.
							UIGotchaInvitationList control = (UIGotchaInvitationList) SceneManager.getController(R.layout.gotcha_invitation_list);
							CharSequence name = control.getSelectedInvitorName();
							StringBuilder sbInvitorInfo = new StringBuilder();
							sbInvitorInfo.append(name).append(activity.getResources().getString(R.string.already_added_to_friends_list));
							msgDialog.setMessageBody(sbInvitorInfo.toString(), 16, 20);
							
							msgDialog.setNegativeButtonListener(new View.OnClickListener()
							{
								public void onClick(View v)
								{
									NaviKingService.beepValneVelHome();
									
									// The list controller's previous scene is read before
									// setUIView and set again afterwards, so the list's back
									// button keeps pointing where it did before this dialog.
									int previous = SceneManager.getController(R.layout.gotcha_invitation_list).getPrevious();
									SceneManager.setUIView(R.layout.gotcha_invitation_list);
									SceneManager.getController(R.layout.gotcha_invitation_list).setPrevious(previous);
									msgDialog.dismiss();
								}
							});
							
							msgDialog.show();
							
							GotchaDataManager.setFriendsInfoUpdated(true);
							
							// The new friend goes into the offline list with the invite ID as its
							// ID, the invite's nickname and the other fields zeroed. This must
							// come before removeSelectedInvitation, because after removal the
							// selected index points at a different invite or past the end.
							GotchaDataManager.getOfflineFriendInfoArray().add(new FriendInfo(mCtrlInviteList.getSelectedInvite().getInviteID(), 0.0f, 0.0f, (byte)0x0, 0L, mCtrlInviteList.getSelectedInvite().getNickName()));
							
							// Only the data array changes here; the visible rows are rebuilt from
							// it when the list screen's onEnter runs again.
							mCtrlInviteList.removeSelectedInvitation();
						}
						else
						{
							SceneManager.setUIView(R.layout.weblocation_webdb_connecting);
						}
					}
				};
				
				bgTask.execute(exec, postExec);
			}
		});
		
		//
		// Set decline listener
		//
		btnDecline.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				NaviKingService.beepValneVelHome();
				
				final BackgroundTask bgTask = new BackgroundTask(activity);
				Runnable exec = new Runnable()
				{
					public void run()
					{
						GeoBotWSClient client = new GeoBotWSClient();
						WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.DENY_INVITE, mCtrlInviteList.getSelectedInvite().getInviteID());
						client.setCommand(cmd);
						mWsResult = client.syncStart();
					}
				};
				
				Runnable postExec = new Runnable()
				{
					public void run()
					{
						if (mWsResult == 1)
						{
							// The invite is removed before switching back, so the list rebuilds
							// its rows on entry without the declined one. The previous scene is
							// kept across the switch, as in the accept dialog.
							mCtrlInviteList.removeSelectedInvitation();
							
							int previous = SceneManager.getController(R.layout.gotcha_invitation_list).getPrevious();
							SceneManager.setUIView(R.layout.gotcha_invitation_list);
							SceneManager.getController(R.layout.gotcha_invitation_list).setPrevious(previous);
						}
						else
						{
							SceneManager.setUIView(R.layout.weblocation_webdb_connecting);
						}
					}
				};
				
				bgTask.execute(exec, postExec);
			}
		});
		
		//
		// Set close listener
		//
		btnClose.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				NaviKingService.beepValneVelHome();
				
				returnToPrevious();
			}
		});
	}
	
	@Override
	protected void loadSubViews()
	{
		
	}

	@Override
	protected void onEnter()
	{
		super.onEnter();
		
		// Fetched on each entry rather than in init, so the screen always reflects the current
		// selection.
		mCtrlInviteList = (UIGotchaInvitationList) SceneManager.getController(R.layout.gotcha_invitation_list);
		CharSequence name = mCtrlInviteList.getSelectedInvitorName();
		StringBuilder sbInvitorInfo = new StringBuilder();
		// Text is the invitor's name followed directly by the localized invitation string.
		sbInvitorInfo.append(name).append(activity.getResources().getString(R.string.invite_to_join_gotcha));
		TextView tvInvitorInfo = (TextView) view.findViewById(R.id.gotcha_invitation_info);
		tvInvitorInfo.setText(sbInvitorInfo.toString());
	}

	@Override
	protected void onExit()
	{
		super.onExit();
	}

	@Override
	protected void unloadSubViews()
	{
		
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		// Back is consumed even when the close button is hidden or disabled. When the button is
		// usable its own listener runs, so the key behaves exactly like tapping close.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			final CompositeButton btnClose = (CompositeButton) view.findViewById(R.id.btn_close);
			if (btnClose.isShown() && !btnClose.isDisabled())
			{
				View.OnClickListener ClickListener = btnClose.getOnClickListener();
				if (ClickListener != null)
				{
					ClickListener.onClick(btnClose);
				}
			}
			ret = true;
		}
		else
		{
			ret = super.onKeyPressed(keyCode, event);
		}
		
		return ret;
	}
}
