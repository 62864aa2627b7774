/*
 * Lists businesses of type 1107 from the native bus engine; picking one runs a route search for it
 * and opens the route list. refreshList rebuilds the list on onEnter, but only while needRefresh
 * is set; init and clearCache set the flag and each refresh clears it. A click stores the item's
 * tag, a business id, in mSelIndex, which doSearch and getSelectedIndex read. The hardware back
 * key is routed to the back button's listener.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.RouteInfo;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.BusNtvEngineManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UIFerrySearch extends UIControl
{
	private ArrayList<ListItem> mArray;
	private ListBox mList;
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	
	/**
	 * True until the first refresh after init or clearCache; lets onEnter skip rebuilding the
	 * list.
	 */
	private boolean needRefresh;
	/**
	 * A business id taken from the clicked item's tag, not a list position.
	 */
	private int mSelIndex;
	
	/**
	 * Business count from the last refresh; ReadBusinessData is asked for exactly this many ids.
	 */
	private int i_value;
	
	@Override
	protected void init()
	{
		needRefresh = true;
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		
		mArray = new ArrayList<ListItem>();
		mList = (ListBox) view.findViewById(R.id.ferry_search_list);
		// The list is bound once here; refreshList refills the same array and passes it back in.
		mList.initListData(mArray);
		
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnBack.setOnClickListener(onBtnBack);
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
			{
				NaviKingService.beepValneVelHome();
				ListItem item = (ListItem) adapter.getItemAtPosition(position);
				mSelIndex = item.getTag();
				
				doSearch();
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
		if(needRefresh)
		{
			refreshList();
			
			needRefresh = false;
		}
	}
	
	@Override
	protected void onExit()
	{
		super.onExit();
	}
	
	@Override
	protected void unloadSubViews() {}
	
	private View.OnClickListener onBtnHome =
		new View.OnClickListener() 
	{
	
		@Override
		public void onClick(View v) 
		{
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.home);
		}
	};
	
	private View.OnClickListener onBtnBack =
		new View.OnClickListener() 
	{
	
		@Override
		public void onClick(View v)
		{
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.info_lines);
		}
	};
	
	private void refreshList()
	{
		int hBus = BusNtvEngineManager.getBus();
		
		i_value = BusNtvEngine.GetTypeBusinessCount(hBus, (short)1107);
		
		// Cleared before the count check, so a count of 0 or less leaves an empty list.
		mArray.clear();

		if (i_value>0)
		{
			int[] businessIds = BusNtvEngine.ReadBusinessData(hBus, i_value);

			for (int i = 0; i < i_value; i++)
			{
				ListItem item = new ListItem(BusNtvEngine.GetBusinessName(hBus, businessIds[i]));
				// The tag carries the business id so the click handler can get it back.
				item.setTag(businessIds[i]);
				mArray.add(item);
			}
		}
		
		mList.refreshListData(mArray);
	}
	
	private void doSearch()
	{
		int hBus = BusNtvEngineManager.getBus(); 
		// An empty search string, the value 64 and the selected business id give the route count.
		// ReadRouteData is then called with that same count.
		char[] StrSearch = "".toCharArray();
		int count = BusNtvEngine.GetRouteCount(hBus, StrSearch, (short)64, mSelIndex);
		RouteInfo[] RIE = BusNtvEngine.ReadRouteData(hBus, count);
		
		UIRouteList reouteListControl = (UIRouteList)SceneManager.getController(R.layout.info_route_list);
		reouteListControl.setRouteInfo(RIE, count, 1107);
		reouteListControl.clearCache();
		
		SceneManager.setUIView(R.layout.info_route_list);
	}
	
	@Override
	public void clearCache()
	{
		// Only raises the flag; the list is rebuilt on the next onEnter.
		needRefresh = true;
	}
	
	public int getSelectedIndex()
	{
		return mSelIndex;
	}
	
	//overwrite UIControl
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) 
	{
		Log.i("NaviKing", UIFerrySearch.this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
	
		boolean handled = false;
	
		if(keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Navigation happens only for a visible, enabled back button that has a listener.
			if(mBtnBack.isShown() && !mBtnBack.isDisabled()) 
			{
				View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
				if(ClickListener != null) 
				{
					// Needed for back button on bar
					ClickListener.onClick(mBtnBack);
				}
			}
			// Back is consumed in every case, even when nothing ran, so it never reaches
			// UIControl's handling.
			handled = true;
	
		}
		else
			handled = super.onKeyPressed(keyCode, event);
	
		return handled;
	}

}
