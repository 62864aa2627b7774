/*
 * Shows the friends currently allowed in SafeNet and lets the user remove one or open the
 * selection screen to add more. refreshList rebuilds the rows from GotchaDataManager's offline and
 * online friend arrays, keeping only friends whose allow flag is set, and checkListStates then
 * shows the empty-list hint when no rows remain. Tapping a row asks for confirmation in a dialog;
 * confirming clears that friend's allow flag and runs the same refresh and hint check. The list is
 * refreshed on every entry, so changes made elsewhere appear when the screen is shown again.
 */
package com.tortafen.ui.gotcha;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.tortafen.R;
import com.tortafen.model.FriendInfo;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.FunctionListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;
import java.util.Iterator;

public class UIGotchaSafeNetAllowList extends UIControl
{
	private CompositeButton btnHome;
	private CompositeButton btnBack;
	private CompositeButton btnAdd;
	private FunctionListBox funcListBox;

	private LinearLayout lHint;

	private ArrayList<ListItem> mArray;
	/**
	 * Last tapped row position, reselected after each refresh. -1 means no row has been tapped
	 * yet.
	 */
	private int mSelListIndex = -1;

	/**
	 * References taken from GotchaDataManager on each refresh.
	 */
	private ArrayList<FriendInfo> mOnlineFiArr;
	private ArrayList<FriendInfo> mOfflineFiArr;

	@Override
	protected void init()
	{
		// findViews must run first, because setListener and checkListStates dereference the fields
		// it sets. At this point mArray is still empty, so the hint starts visible until onEnter
		// fills the list.
		findViews();
		setListener();
		checkListStates();
	}

	private void setListener()
	{
		btnHome.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnBack.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.gotcha_safenet_setting);
			}
		});

		//
		// Set add listener
		//
		btnAdd.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				NaviKingService.beepValneVelHome();
				// The select screen's list is prepared through its controller before switching to
				// it.
				UIGotchaSafeNetAllowSelect ctrl = (UIGotchaSafeNetAllowSelect) SceneManager.getController(R.layout.gotcha_safenet_allow_select);
				ctrl.setInitList();
				SceneManager.setUIView(R.layout.gotcha_safenet_allow_select);
			}
		});
	}

	private void findViews()
	{
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		btnAdd = (CompositeButton) view.findViewById(R.id.btn_add);

		funcListBox = (FunctionListBox) view.findViewById(R.id.function_list);
		lHint = (LinearLayout) view.findViewById(R.id.safenet_list_hint_group);

		mArray = new ArrayList<ListItem>();
	}

	private void refreshList()
	{
		// Both the old row views and the item list are cleared before rebuilding, so repeated
		// refreshes don't duplicate rows.
		funcListBox.removeAllViews();
		mArray.clear();

		GotchaDataManager.updateSafecodeList();

		mOnlineFiArr = GotchaDataManager.getOnlineFriendInfoArray();
		mOfflineFiArr = GotchaDataManager.getOfflineFriendInfoArray();

		// Offline friends are listed before online ones. For example, one allowed offline friend
		// and one allowed online friend give two rows, with the offline one at position 0.
		addFriendList(mOfflineFiArr);
		addFriendList(mOnlineFiArr);

		funcListBox.initListData(mArray);
		// The click listener is attached again with each new set of data.
		funcListBox.setOnItemClickListener(onFunctionListBoxClick);

		// Restores the last tapped row position, skipped until a row has been tapped.
		if (mSelListIndex != -1)
		{
			funcListBox.setSelection(mSelListIndex);
		}
	}

	private void addFriendList(ArrayList<FriendInfo> mFriendInfoArr)
	{
		Iterator<FriendInfo> iterator;

		iterator = mFriendInfoArr.iterator();

		while (iterator.hasNext())
		{
			FriendInfo mFriendInfo = iterator.next();
			String mNickName = mFriendInfo.getNickName();
			String mFriendID = mFriendInfo.getFriendID();
			boolean mIsAllow = mFriendInfo.getIsAllow();
			// Friends without the allow flag are skipped, so row positions don't match positions
			// in the friend arrays.
			if (mIsAllow)
				mArray.add(new ListItem(R.drawable.icon_small_friends_online_off, mNickName, mFriendID));
		}
	}

	AdapterView.OnItemClickListener onFunctionListBoxClick = new AdapterView.OnItemClickListener()
	{

		public void onItemClick(AdapterView<?> parent, View listItem, int position, long id)
		{
			NaviKingService.beepValneVelHome();

			mSelListIndex = position;

			// The friend ID comes from the tapped row's tag, not from its position. It is used
			// both to look up the display name and to clear the allow flag.
			final String strFriendID = (String) listItem.getTag();
			final String friendName = GotchaDataManager.getFriendNameByPhoneID(strFriendID);
			// The body is the localized prompt followed directly by the friend's name and a
			// question mark.
			String bodyMsg = activity.getString(R.string.safenet_remove_allow_user) + friendName + "?";

			final UIMessage msgDialog = new UIMessage(activity, 0);

			msgDialog.setMessageTitle(activity.getString(R.string.gotcha_safenet_remove_list));
			msgDialog.setMessageBody(bodyMsg);

			msgDialog.setNegativeButtonListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					NaviKingService.beepValneVelHome();
					msgDialog.dismiss();
				}
			});

			msgDialog.setPositiveButtonListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					NaviKingService.beepValneVelHome();

					// Clearing the flag and then refreshing drops the friend's row, and
					// checkListStates shows the hint if that was the last row.
					GotchaDataManager.setAllowFriend(strFriendID, false);
					refreshList();
					checkListStates();
					msgDialog.dismiss();
				}
			});

			msgDialog.show();
		}
	};

	@Override
	protected void loadSubViews()
	{

	}

	@Override
	protected void onEnter()
	{
		super.onEnter();

		refreshList();
		checkListStates();
	}

	private void checkListStates()
	{
		// The hint is GONE, taking no layout space, when at least one row exists, and VISIBLE
		// otherwise.
		if (mArray.size() > 0)
		{
			lHint.setVisibility(View.GONE);
		} else
		{
			lHint.setVisibility(View.VISIBLE);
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

		// Back is always consumed and runs the back button's listener when that button is usable.
		// The D-pad center key does the same with the add button.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (btnBack.isShown() && !btnBack.isDisabled())
			{
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null)
				{
					ClickListener.onClick(btnBack);
				}
			}
			ret = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			if (btnAdd.isShown() && !btnAdd.isDisabled())
			{
				View.OnClickListener ClickListener = btnAdd.getOnClickListener();
				if (ClickListener != null)
				{
					ClickListener.onClick(btnAdd);
				}
			}
			ret = true;
		} else
		{
			ret = super.onKeyPressed(keyCode, event);
		}

		return ret;
	}
}
