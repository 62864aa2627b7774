/*
 * Builds a long-distance route search screen with two panels: a search form with keyword, company
 * and search buttons, and a company list to pick from. Each entry reloads the company list from
 * the native bus engine and restores the visible panel and both button labels from the remembered
 * keyword and company. The keyword button opens the shared keyboard scene and gets the text back
 * through a listener. The search button counts and reads matching routes from the engine and hands
 * them to the route list scene; the keyword and company persist across visits until clearCache
 * resets them.
 */
package com.tortafen.ui.info;

import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.RouteInfo;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.keyboard.UIKeyboardInput.KeyboardInputListener;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.BusNtvEngineManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UILongDstSearch extends UIControl
{
	// ===========================================================
	// Fields
	// ===========================================================
	private CompositeButton mBtnLongdstHome,mBtnLongdstBack,mBtnCompany,mBtnKeyword,mBtnSearch;
	private CompositeButton mBtnCompanyHome,mBtnCompanyBack;
	/**
	 * Company count from GetTypeBusinessCount in onEnter; it also bounds the loop that reads the
	 * IDs.
	 */
	int	i_value;
	private ArrayList<ListItem> mArray;  
	private ListBox mList;
	private ViewGroup mGroupLongdstSearch, mGroupCompanyChoose;

	/**
	 * -1 means no panel has been chosen yet, so onEnter leaves panel visibility as the layout set
	 * it.
	 */
	private int activeGroupId = -1;
	/**
	 * True only after the keyboard returned non-empty text; it decides whether the label shows
	 * mKeyword and whether the keyboard is prefilled from it.
	 */
	private Boolean mbIsInput = false;
	private String mKeyword = "";
	/**
	 * Tag of the chosen company item, or -1 when none is chosen; the search then passes 0 to the
	 * engine instead.
	 */
	private int mSearchCompany = -1;
	private String mStrCompany = "";

	@Override
	protected void init()
	{
		mBtnLongdstHome = (CompositeButton) view.findViewById(R.id.longdst_btn_home);
		mBtnLongdstBack = (CompositeButton) view.findViewById(R.id.longdst_btn_back);
		mBtnCompany = (CompositeButton) view.findViewById(R.id.longdst_btn_company);
		mBtnKeyword = (CompositeButton) view.findViewById(R.id.longdst_btn_keyword);
		mBtnSearch = (CompositeButton) view.findViewById(R.id.longdst_btn_search);		
		mBtnCompanyHome = (CompositeButton) view.findViewById(R.id.company_btn_home);
		mBtnCompanyBack = (CompositeButton) view.findViewById(R.id.company_btn_back);
		
		mGroupLongdstSearch 	= (ViewGroup) view.findViewById(R.id.content_longdst_search);
		mGroupCompanyChoose 	= (ViewGroup) view.findViewById(R.id.content_longdst_company);
		
		mList = (ListBox) view.findViewById(R.id.longdst_company_list);
		// Starts empty; onEnter fills it on every entry.
		mList.initListData(new ArrayList<ListItem>());
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

				NaviKingService.beepValneVelHome();
				ListItem item = (ListItem) arg0.getItemAtPosition(position);
				// The tag is the business ID that onEnter stored on the item.
				mSearchCompany = item.getTag();
				mStrCompany = item.getText();
				mBtnCompany.setLabelString(mStrCompany);
				// Picking a company returns to the search form, where the company button now shows
				// the chosen name.
				setActiveGroupId(R.id.content_longdst_search);
			}
		});		
		
		mBtnLongdstHome.setOnClickListener(onBtnHome);
		mBtnLongdstBack.setOnClickListener(onBtnBusBack);
		mBtnKeyword.setOnClickListener(onBtnKeyword);
		mBtnCompany.setOnClickListener(onBtnCompany);
		mBtnSearch.setOnClickListener(onBtnSearch);
		mBtnCompanyHome.setOnClickListener(onBtnHome);
		// The company panel's back button only switches back to the search form and does not leave
		// the scene.
		mBtnCompanyBack.setOnClickListener(onBtnLongdstSearch);
	}

	@Override
	protected void loadSubViews()
	{

	}

	@Override
	protected void onEnter()
	{
		super.onEnter();
		int hBus = BusNtvEngineManager.getBus();
		// The short value 1103 is also what onBtnSearch passes to UIRouteList.setRouteInfo.
		i_value = BusNtvEngine.GetTypeBusinessCount(hBus, (short) 1103);
		mArray = new ArrayList<ListItem>();
		
		if(i_value > 0)
		{
			// The loop below reads i_value entries from this array, one list item per returned
			// business ID.
			int[] it = BusNtvEngine.ReadBusinessData(hBus, i_value);

			for(int i=0;i<i_value;i++)
			{
				ListItem item = new ListItem(BusNtvEngine.GetBusinessName(hBus, it[i]));
				item.setTag(it[i]);
				mArray.add(item);
			}
		}
		mList.refreshListData(mArray);
		// Replays the panel stored by the last setActiveGroupId call, including the one made in
		// onExit.
		if (activeGroupId != -1)
			setActiveGroupId(activeGroupId);
		
		if (mBtnKeyword != null)
		{
			if(mbIsInput && mKeyword != null)
				mBtnKeyword.setLabelString(mKeyword);
			else
				mBtnKeyword.setLabelString(activity.getResources().getString(R.string.search_keyword));
		}
		
		if(mBtnCompany != null)
		{
			if(mSearchCompany != -1 && mStrCompany != null)
				mBtnCompany.setLabelString(mStrCompany);
		}
	}

	@Override
	protected void onExit()
	{
		super.onExit();
		// setActiveGroupId has no case for this ID, so visibility stays as it is and only the
		// stored ID changes; onEnter replays it next time with the same result.
		setActiveGroupId(R.id.content_bus_search);
	}

	@Override
	protected void unloadSubViews()
	{

	}

	@Override
	public void clearCache()
	{
		if (mBtnKeyword != null)
			mBtnKeyword.setLabelString(activity.getResources().getString(R.string.search_keyword));
		// Null here is mapped back to an empty string in onBtnSearch before the keyword is used.
		mKeyword = null;
		mbIsInput = false;
		
		if (mBtnCompany != null)
			mBtnCompany.setLabelString(activity.getResources().getString(R.string.longdst_search_company));	
		mSearchCompany = -1;
		mStrCompany = null;
	}
	
	// ===========================================================
	// Getter & Setter
	// ===========================================================
	public int getActiveGroupId()
	{
		return activeGroupId;
	}

	/**
	 * IDs other than the two panel IDs are stored but leave both panels' visibility unchanged.
	 */
	public void setActiveGroupId(int viewGroupId)
	{
		activeGroupId = viewGroupId;

		switch (activeGroupId)
		{
			case R.id.content_longdst_search:
				mGroupLongdstSearch.setVisibility(View.VISIBLE);
				// INVISIBLE hides the panel but keeps its layout space, unlike GONE.
				mGroupCompanyChoose.setVisibility(View.INVISIBLE);
				break;

			case R.id.content_longdst_company:
				mGroupLongdstSearch.setVisibility(View.INVISIBLE);
				mGroupCompanyChoose.setVisibility(View.VISIBLE);
				break;

		}
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
	private OnClickListener onBtnHome = new OnClickListener()
	{
		public void onClick(View v)
		{			
			NaviKingService.beepValneVelHome();			
			SceneManager.setUIView(R.layout.home);
		}
	};

	private OnClickListener onBtnBusBack = new OnClickListener()
	{
		public void onClick(View v)
		{
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.info_lines);
		}
	};
	
	private OnClickListener onBtnLongdstSearch = new OnClickListener()
	{
		public void onClick(View v)
		{
			NaviKingService.beepValneVelHome();
			setActiveGroupId(R.id.content_longdst_search);
		}
	};

	private OnClickListener onBtnCompany = new OnClickListener()
	{
		public void onClick(View v)
		{
			NaviKingService.beepValneVelHome();
			setActiveGroupId(R.id.content_longdst_company);
		}
	};
	
	private OnClickListener onBtnKeyword = new OnClickListener() 
	{
		
		@Override
		public void onClick(View arg0) 
		{
			NaviKingService.beepValneVelHome();
			final UIKeyboardInput control = (UIKeyboardInput)SceneManager.getController(R.layout.keyboard_input);
			// Prefills the keyboard only with a keyword the user entered, not with the placeholder
			// label text.
			CharSequence orgStr = mBtnKeyword.getLabelString();
			if(orgStr != null && mbIsInput)
				control.setText(orgStr);
			control.setInputType(InputType.TYPE_CLASS_TEXT);
			control.setInputCondition(0, 0);
			control.setSaveKeyboardInputMode(false);
			control.setActiveInputType(4);
			control.setSupportedInputs(14);
			// A fresh listener is set on each click, so the result of this keyboard session comes
			// back to this screen.
			control.setKeyboardInputListener(new KeyboardInputListener()
			{
				@Override
				public void OnInputDone(CharSequence str)
				{
					// Empty input clears the keyword and restores the placeholder label, so the
					// next search runs without a keyword.
					if(str.length() != 0)
					{
						mBtnKeyword.setLabelString(str);
						mKeyword = str.toString();
						mbIsInput = true;
					}
					else
					{
						mbIsInput = false;
						mKeyword = "";
						mBtnKeyword.setLabelString(activity.getResources().getString(R.string.search_keyword));
					}
				}
			});
			// The listener and settings are applied before switching scenes, so they are in place
			// when the keyboard shows.
			SceneManager.setUIView(R.layout.keyboard_input);
		}
	};
	
	private OnClickListener onBtnSearch = new OnClickListener() 
	{
		
		@Override
		public void onClick(View arg0) 
		{
			NaviKingService.beepValneVelHome();
			int hBus = BusNtvEngineManager.getBus();
			// clearCache leaves mKeyword null; this keeps toCharArray below from failing.
			mKeyword = mKeyword == null ? "" : mKeyword;
			int count;
			if(mSearchCompany != -1)
				count = BusNtvEngine.GetRouteCount(hBus, mKeyword.toCharArray(), (short) 4, mSearchCompany);
			else
				count = BusNtvEngine.GetRouteCount(hBus, mKeyword.toCharArray(), (short) 4, 0);
			
	 		// Reads as many routes as GetRouteCount just reported, the same count-then-read order
	 		// used in onEnter.
	 		RouteInfo[] RIE = BusNtvEngine.ReadRouteData(hBus, count);
			UIRouteList reouteListControl = (UIRouteList) SceneManager.getController(R.layout.info_route_list);
			reouteListControl.setRouteInfo(RIE, count, 1103);
			reouteListControl.setSortKeyword(mKeyword);
			// The route list's cache is cleared after the new data and sort keyword are set, just
			// before its scene is shown.
			reouteListControl.clearCache();
	 		SceneManager.setUIView(R.layout.info_route_list);
		}
	};


	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean handled = false;

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Back fires the first back button that is shown and enabled, search form first;
				// the key is reported as handled even when neither button qualifies.
				if (mBtnLongdstBack.isShown() && !mBtnLongdstBack.isDisabled())
				{
					View.OnClickListener ClickListener = mBtnLongdstBack.getOnClickListener();
					if (ClickListener != null)
					{
						ClickListener.onClick(mBtnLongdstBack);
					}
				}
				else if (mBtnCompanyBack.isShown() && !mBtnCompanyBack.isDisabled())
				{
					View.OnClickListener ClickListener = mBtnCompanyBack.getOnClickListener();
					if (ClickListener != null)
					{
						ClickListener.onClick(mBtnCompanyBack);
					}
				}
				handled = true;
				break;

			default:
				handled = super.onKeyPressed(keyCode, event);
				break;
		}

		return handled;
	}

}
