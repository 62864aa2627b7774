/*
 * Lists pending gotcha invitations from GotchaDataManager and records which one the user picks
 * before it opens the invitation info screen. init creates the row list and binds it to the
 * ListBox. onEnter rebuilds the rows from the invite array each time the screen is shown, one row
 * per invite in the same order. That shared order lets the row position stored on a click serve as
 * the index into the invite array for getSelectedInvite and removeSelectedInvitation, which the
 * info screen calls.
 */
package com.tortafen.ui.gotcha;

import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.FileTime;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.model.Invite;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UIGotchaInvitationList extends UIControl
{
	private ListBox mList;
	/**
	 * Rows shown in mList. The list is created in init, so init must run before onEnter fills it.
	 */
	private ArrayList<ListItem> mArray;
	private CharSequence mSelInvitorName;
	/**
	 * Row position of the last clicked item, used directly as an index into GotchaDataManager's
	 * invite array.
	 */
	private int mSelIndex;
	private final int IC_MSG = R.drawable.icon_small_message_off;
	/**
	 * The normal and highlighted icons both use the same drawable.
	 */
	private final int IC_MSG_HL = R.drawable.icon_small_message_off;
	
	public UIGotchaInvitationList()
	{
		// nothing to do
	}
	
	@Override
	protected void init()
	{
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);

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
		// Set back listener
		//
		btnBack.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				NaviKingService.beepValneVelHome();
				
				returnToPrevious();
			}
		});
		
		//List
		mArray = new ArrayList<ListItem>();
		mList = (ListBox) view.findViewById(R.id.gotcha_invitation_list);
		mList.initListData(mArray);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
			{
				NaviKingService.beepValneVelHome();
				
				final ListItem item = (ListItem) parent.getItemAtPosition(position);
				final CharSequence name = item.getText();
				// Takes the whole row text, from 0 to its length, as the selected name.
				mSelInvitorName = name.subSequence(0, name.length());
				mSelIndex = position;
				SceneManager.setUIView(R.layout.gotcha_invitation_info);
			}
		});
	}
	
	public CharSequence getSelectedInvitorName()
	{
		return mSelInvitorName;
	}
	
	public Invite getSelectedInvite()
	{
		// Depends on mSelIndex matching the invite's position, which holds while the invite array
		// is unchanged since onEnter built the rows.
		return GotchaDataManager.getInviteArray().get(mSelIndex);
	}
	
	public void removeSelectedInvitation()
	{
		// An index outside the invite array is caught and ignored, leaving the array as it was.
		try
		{
			GotchaDataManager.getInviteArray().remove(mSelIndex);
		}
		catch(IndexOutOfBoundsException e)
		{
		}
	}
	
	@Override
	protected void loadSubViews()
	{
		
	}

	@Override
	protected void onEnter()
	{
		super.onEnter();
		FileTime file ;
		Time time;
		String strTime;
		
		// Rows are rebuilt from scratch on every entry, so removals made by the info screen show
		// up here.
		if(!mArray.isEmpty())
		{
			mArray.clear();
		}
		if(!GotchaDataManager.getInviteArray().isEmpty())
		{
			for(int i = 0; i < GotchaDataManager.getInviteArray().size(); i++)
			{
				Invite iv = GotchaDataManager.getInviteArray().get(i);
				
				//Time
				file = new FileTime();
				
				file.setLow(iv.getInviteTime()&0xFFFFFFFF);
				file.setHigh((iv.getInviteTime() - (iv.getInviteTime()&0xFFFFFFFF)) >> 32);
				
				time = FileTime.fileTime2Time(file);
				
				// format3339(false) yields an RFC 3339 string with a T between date and time.
				// Replacing the T and keeping the first 19 characters leaves the form yyyy-mm-dd
				// hh:mm:ss, dropping any fraction and offset.
				strTime = time.format3339(false).replace("T", " ").substring(0,19);
				
				mArray.add(new ListItem(IC_MSG, IC_MSG_HL, iv.getNickName(), strTime));
			}
		}
		
		mList.refreshListData(mArray);
		
		//
		// Show the "no new invitation" hint when the list is empty
		//
		final TextView tvNoInvitation = (TextView) view.findViewById(R.id.no_new_invitation);
		// INVISIBLE hides the hint but keeps its layout space.
		if (mArray.isEmpty())
		{
			tvNoInvitation.setVisibility(View.VISIBLE);
		}
		else
		{
			tvNoInvitation.setVisibility(View.INVISIBLE);
		}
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
		
		// Back is consumed even when the back button is hidden or disabled. When the button is
		// usable its own listener runs, returning to the previous scene.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			final CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled())
			{
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null)
				{
					ClickListener.onClick(btnBack);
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
