/*
 * Builds a metro route browser with three panels: a top list with two operator entries and one
 * route list per operator. Each entry runs doSearch, which asks the native engine for routes
 * (empty name, value 2), reads the business IDs of each route and sorts route names into the TPE
 * or KHS list by ID 23 or 58. Picking an operator records its ID on the stop-selection controller
 * and shows that operator's panel; picking a route configures the route-info scene with the route
 * ID and the panel index, then switches to it. Back steps from an operator panel to the top list,
 * then out of the scene.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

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

public class UIMRTSearch extends UIControl
{
	// ===========================================================
	// Fields
	// ===========================================================
	private CompositeButton mBtnMRTHome, mBtnMRTBack;
	private CompositeButton mBtnTPEHome, mBtnTPEBack;
	private CompositeButton mBtnKHSHome, mBtnKHSBack;
	/**
	 * RIE is the route being processed in the doSearch loop; pRIE holds the whole array read from
	 * the engine.
	 */
	private RouteInfo RIE;
	private ViewGroup mGroupMRT, mGroupTPE, mGroupKHS;
	private ListBox mListMRT, mListTPE, mListKHS;
	private ArrayList<ListItem> mArrayMRT, mArrayTPE, mArrayKHS;
	private RouteInfo pRIE[];
	/**
	 * Set once in init; doSearch fetches its own local handle, which shadows this field.
	 */
	int hBus;
	private int activeGroupId = -1;
	/**
	 * 1 after the TPE entry is picked, 2 after the KHS entry; defaults to 1 and keeps the last
	 * pick, which onItemSelected passes to setMRT.
	 */
	private int mrtSelIndex = 1;
	/**
	 * Public and not final; the click listener compares item tags against these fields, while
	 * doSearch and the tags set in init use the literals 23 and 58.
	 */
	public static int BID_TPE = 23;
	public static int BID_KHS = 58;

	@Override
	protected void init()
	{
		hBus = BusNtvEngineManager.getBus();
		mBtnMRTHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnMRTBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnTPEHome = (CompositeButton) view.findViewById(R.id.mrt_tpe_btn_home);
		mBtnTPEBack = (CompositeButton) view.findViewById(R.id.mrt_tpe_btn_back);
		mBtnKHSHome = (CompositeButton) view.findViewById(R.id.mrt_khs_btn_home);
		mBtnKHSBack = (CompositeButton) view.findViewById(R.id.mrt_khs_btn_back);

		mGroupMRT = (ViewGroup) view.findViewById(R.id.content_mrt_search);
		mGroupTPE = (ViewGroup) view.findViewById(R.id.content_mrt_tpe);
		mGroupKHS = (ViewGroup) view.findViewById(R.id.content_mrt_khs);

		mListTPE = (ListBox) view.findViewById(R.id.mrt_tpe_list);
		mListTPE.initListData(new ArrayList<ListItem>());

		mListKHS = (ListBox) view.findViewById(R.id.mrt_khs_list);
		mListKHS.initListData(new ArrayList<ListItem>());

		mListMRT = (ListBox) view.findViewById(R.id.mrt_search_list);
		mArrayMRT = new ArrayList<ListItem>();
		mListMRT.initListData(mArrayMRT);

		mBtnMRTHome.setOnClickListener(onBtnHome);
		mBtnMRTBack.setOnClickListener(onBtnBack);
		mBtnTPEHome.setOnClickListener(onBtnHome);
		mBtnTPEBack.setOnClickListener(onBtnBackMRT);
		mBtnKHSHome.setOnClickListener(onBtnHome);
		mBtnKHSBack.setOnClickListener(onBtnBackMRT);

		ListItem item = new ListItem(activity.getResources().getString(R.string.info_mrt_tpe));
		// The literal equals BID_TPE's initial value; if the two differ, tapping this entry does
		// nothing.
		item.setTag(23);
		mArrayMRT.add(item);

		ListItem item1 = new ListItem(activity.getResources().getString(R.string.info_mrt_khs));
		item1.setTag(58);
		mArrayMRT.add(item1);

		mListMRT.refreshListData(mArrayMRT);

		mListMRT.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
			{
				NaviKingService.beepValneVelHome();
				ListItem item = (ListItem) arg0.getItemAtPosition(position);
				UIMRTSelectStop fareControl = (UIMRTSelectStop) SceneManager
						.getController(R.layout.info_mrt_select_stop);

				// A tag that matches neither ID leaves the panel and mrtSelIndex unchanged.
				if (item.getTag() == BID_TPE)
				{
					fareControl.setMrtBusinessID(BID_TPE);
					setActiveGroupId(R.id.content_mrt_tpe);
					// Set here, before any route tap in this panel reads it in onItemSelected.
					mrtSelIndex = 1;
				}
				else if (item.getTag() == BID_KHS)
				{
					fareControl.setMrtBusinessID(BID_KHS);
					setActiveGroupId(R.id.content_mrt_khs);
					mrtSelIndex = 2;
				}
			}
		});

		mListTPE.setOnItemClickListener(onItemSelected);
		mListKHS.setOnItemClickListener(onItemSelected);
		
	}

	private OnItemClickListener onItemSelected = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
		{
			NaviKingService.beepValneVelHome();
			ListItem item = (ListItem) arg0.getItemAtPosition(position);
			// The tag is the route ID that doSearch stored on the item.
			int routeID = item.getTag();

			UIRouteInfo routeInfoControl = (UIRouteInfo) SceneManager.getController(R.layout.info_route_info);
			routeInfoControl.setRoute(routeID, 1102);
			routeInfoControl.setTitleLabel(item.getText());
			routeInfoControl.useCache = false;
			routeInfoControl.setMRT(mrtSelIndex);
			SceneManager.setUIView(R.layout.info_route_info);
			routeInfoControl.resetSelectorInfo();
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
		// Both operator lists are rebuilt on every entry before the remembered panel is shown
		// again.
		doSearch();
		if (activeGroupId != -1)
			setActiveGroupId(activeGroupId);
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
	public void clearCache()
	{
		// Resets to the top operator list, so the next onEnter shows it.
		setActiveGroupId(R.id.content_mrt_search);
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================
	public int getActiveGroupId()
	{
		return activeGroupId;
	}

	public void setActiveGroupId(int viewGroupId)
	{
		activeGroupId = viewGroupId;

		switch (activeGroupId)
		{
			case R.id.content_mrt_search:
				mGroupMRT.setVisibility(View.VISIBLE);
				// GONE collapses the hidden panels, so the visible one takes the whole space.
				mGroupTPE.setVisibility(View.GONE);
				mGroupKHS.setVisibility(View.GONE);
				break;

			case R.id.content_mrt_tpe:
				mGroupMRT.setVisibility(View.GONE);
				mGroupTPE.setVisibility(View.VISIBLE);
				mGroupKHS.setVisibility(View.GONE);
				break;

			case R.id.content_mrt_khs:
				mGroupMRT.setVisibility(View.GONE);
				mGroupTPE.setVisibility(View.GONE);
				mGroupKHS.setVisibility(View.VISIBLE);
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

	private OnClickListener onBtnBack = new OnClickListener()
	{
		public void onClick(View v)
		{
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.info_lines);
		}
	};

	private OnClickListener onBtnBackMRT = new OnClickListener()
	{
		public void onClick(View v)
		{
			NaviKingService.beepValneVelHome();
			setActiveGroupId(R.id.content_mrt_search);
		}
	};

	private void doSearch()
	{
		mArrayTPE = new ArrayList<ListItem>();
		mArrayKHS = new ArrayList<ListItem>();
		int hBus = BusNtvEngineManager.getBus();
		// Count of routes matching an empty name with the value 2; ReadRouteData below reads this
		// many.
		int siz = BusNtvEngine.GetRouteCount(hBus, "".toCharArray(), (short) 2, 0);

		if (siz > 0)
		{
			pRIE = new RouteInfo[siz];

			if (pRIE != null)
			{
				for (int i = 0; i < siz; i++)
				{
					pRIE[i] = new RouteInfo();
				}

				// The engine's returned array replaces pRIE; the loop below indexes it up to siz.
				pRIE = BusNtvEngine.ReadRouteData(hBus, siz);

				for (int i = 0; i < siz; i++)
				{
					RIE = pRIE[i];
					// Per-route count of business IDs, read right after by ReadBusinessIDData.
					int count_cmp = BusNtvEngine.GetBusinessIDCount(hBus, RIE.RouteID);

					if (count_cmp > 0)
					{
						int cid[] = BusNtvEngine.ReadBusinessIDData(hBus, count_cmp);
						if (count_cmp > 0)
						{
							// sort each route into the list of its operator
							for (int j = 0; j < count_cmp; j++)
							{
								int bid = cid[j];
								// The same route name is looked up for each ID; a route whose IDs
								// are [23, 58] gets one item in each list, and IDs other than 23
								// and 58 add nothing.
								String name = BusNtvEngine.GetTrainRouteNameByRouteID(hBus, RIE.RouteID);
								String business = BusNtvEngine.GetBusinessName(hBus, bid);

								if (bid == 23)
								{
									ListItem itemTPE = new ListItem(name, business);
									itemTPE.setTag(RIE.RouteID);
									mArrayTPE.add(itemTPE);
								}
								else if (bid == 58)
								{
									ListItem itemKHS = new ListItem(name, business);
									itemKHS.setTag(RIE.RouteID);
									mArrayKHS.add(itemKHS);
								}
							}
						}
					}
				}
			}
		}

		// Refreshes even when siz is 0, which leaves both lists empty.
		mListTPE.refreshListData(mArrayTPE);
		mListKHS.refreshListData(mArrayKHS);
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean handled = false;

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Back fires the first back button that is shown and enabled, in top, TPE, KHS
				// order; the key counts as handled even when none qualifies.
				if (mBtnMRTBack.isShown() && !mBtnMRTBack.isDisabled())
				{
					View.OnClickListener ClickListener = mBtnMRTBack.getOnClickListener();
					if (ClickListener != null)
					{
						ClickListener.onClick(mBtnMRTBack);
					}
				}
				else if (mBtnTPEBack.isShown() && !mBtnTPEBack.isDisabled())
				{
					View.OnClickListener ClickListener = mBtnTPEBack.getOnClickListener();
					if (ClickListener != null)
					{
						ClickListener.onClick(mBtnTPEBack);
					}
				}
				else if (mBtnKHSBack.isShown() && !mBtnKHSBack.isDisabled())
				{
					View.OnClickListener ClickListener = mBtnKHSBack.getOnClickListener();
					if (ClickListener != null)
					{
						ClickListener.onClick(mBtnKHSBack);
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
