/*
 * Screen that lets the user add a friend to the safe net allow list by tapping their row.
 * setInitList has to run before the screen is entered: it refreshes the safecode data and then
 * fills mArray with offline friends followed by online ones. onEnter then hands that array to the
 * list box. A tap marks the friend as allowed and switches back to the allow list screen, while
 * the home button, the back button and the back key leave without changing anything.
 */
package com.tortafen.ui.gotcha;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.model.FriendInfo;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.FunctionListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

/**
 * Lists the friends whose allow flag is not set, offline ones first. Tapping a row sets that
 * friend's flag and returns to the safe net allow list.
 */
public class UIGotchaSafeNetAllowSelect extends UIControl
{
	private CompositeButton btnHome;
	private CompositeButton btnBack;
	private FunctionListBox funcListBox;

	/**
	 * Only setInitList fills this list; onEnter shows whatever it holds, so the rows stay as they
	 * were until setInitList runs again.
	 */
	private ArrayList<ListItem> mArray = new ArrayList<ListItem>();

	@Override
	protected void init()
	{
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		funcListBox = (FunctionListBox) view.findViewById(R.id.function_list);

		btnHome.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.gotcha_safenet_allow_list);
			}
		});
	}

	/** Rebuilds the rows from the friends' current allow flags; called before the screen is shown. */
	public void setInitList()
	{
		mArray.clear();
		// This runs before either friend array is read, so the allow flags checked below come
		// after the update.
		GotchaDataManager.updateSafecodeList();
		addFriendList(GotchaDataManager.getOfflineFriendInfoArray());
		addFriendList(GotchaDataManager.getOnlineFriendInfoArray());
	}

	private void addFriendList(ArrayList<FriendInfo> friendInfoArr)
	{
		for (FriendInfo friendInfo : friendInfoArr)
		{
			if (!friendInfo.getIsAllow())
				mArray.add(new ListItem(R.drawable.icon_small_friends_online_off, friendInfo.getNickName(), friendInfo.getFriendID()));
		}
	}

	AdapterView.OnItemClickListener onFunctionListBoxClick = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View listItem, int position, long id)
		{
			NaviKingService.beepValneVelHome();
			// The row view's tag is cast to a String and used as the friend id for setAllowFriend.
			GotchaDataManager.setAllowFriend((String) listItem.getTag(), true);
			SceneManager.setUIView(R.layout.gotcha_safenet_allow_list);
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

		// The old rows are cleared before the list is rebuilt from mArray.
		funcListBox.removeAllViews();
		funcListBox.initListData(mArray);
		funcListBox.setOnItemClickListener(onFunctionListBoxClick);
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
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The back key goes through the back button's own listener, so it beeps and navigates
			// the same way. It does nothing while the button is hidden or disabled, and it is
			// consumed in either case.
			if (btnBack.isShown() && !btnBack.isDisabled())
			{
				View.OnClickListener clickListener = btnBack.getOnClickListener();
				if (clickListener != null)
					clickListener.onClick(btnBack);
			}
			return true;
		}
		return super.onKeyPressed(keyCode, event);
	}
}
