/*
 * Shows a pickable list of one route's stations, built from a StationArray given to
 * setStationArray, for choosing a stop. Before the scene is entered, a caller sets the array, the
 * two sort bounds, the return-order flag and the which-trip flag. onEnter looks each station up
 * through BusNtvEngine, keeps those whose StationSort passes isWithInSortRange, and fills the
 * ListBox. A click maps the row back to its array slot through the item tag and hands that
 * StationArray to the registered StationSelectListener. The Home and Back buttons, and the Back
 * key, leave the scene.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.POIInfoEx;
import com.tortafen.jni.StationArray;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.BusNtvEngineManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UIFareSelectStop extends UIControl
{
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private TextView mTitle;
	private ListBox mList;
	
	private String mStrTitle;
	
	/**
	 * Receives the chosen station entry; it is called once per list click, and nothing is called
	 * when no listener is set.
	 */
	public interface StationSelectListener
	{
		public void OnStationSelected(StationArray result);
	}
	
	protected StationSelectListener stationSelectListener;
	
	/**
	 * Only the first sizeSA slots are read, so the size must not exceed the array length.
	 */
	StationArray[] ptrSA;
	int sizeSA;
	/**
	 * Bounds compared against StationSort; the defaults 0 and 1000 let an outbound list with an
	 * outbound pick show sorts 0 through 999.
	 */
	int startStationSortIndex = 0;
	int endStationSortIndex = 1000;
	boolean mStoplistReturnSort = false; /*true :表示往回, false:表示去程*/
	boolean mSelecteReturnTraip = false; /*true :表示回程, false:表示去程*/

	@Override
	protected void init()
	{
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton)view.findViewById(R.id.btn_cancel);
		mTitle = (TextView)view.findViewById(R.id.label_fare_select_stop);
		mList = (ListBox)view.findViewById(R.id.fare_select_stop_list);
		
		mList.initListData(new ArrayList<ListItem>());

		mBtnHome.setOnClickListener(new View.OnClickListener() {@Override
		public void onClick(View v)
		{	NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.home); }});
		mBtnBack.setOnClickListener(new View.OnClickListener() { @Override
		public void onClick(View v)
		{	NaviKingService.beepValneVelHome();
			returnToPrevious(); }});
	}

	@Override
	protected void loadSubViews() {}

	@Override
	protected void unloadSubViews() {}
	
	@Override
	protected void onEnter()
	{
		super.onEnter();
		
		setTitleLabel(mStrTitle);
		
		// With no array set or a zero size, the list is not refreshed and keeps whatever it last
		// showed.
		if(ptrSA != null && sizeSA > 0)
		{
			int hBus = BusNtvEngineManager.getBus();
			ArrayList<ListItem> stationsArray = new ArrayList<ListItem>();
				
			Log.d("GeoBot", "startStationSortIndex=" + startStationSortIndex);
			Log.d("GeoBot", "endStationSortIndex=" + endStationSortIndex);
			
			// Forward order walks the array from the start and picks the icon by the current lines
			// type: ferry, long-distance, or the default.
			if(mStoplistReturnSort == false) {
				for (int i = 0; i < sizeSA; ++i)
				{
					//i_value:站牌對映index , PIE4:站牌屬性
					int i_value = BusNtvEngine.GetPOIbyID(hBus, ptrSA[i].StationID);
					// Only the first POI record is used for the name and the city,town sub-label.
					POIInfoEx[] PIE4 = BusNtvEngine.ReadPOIData(hBus, i_value);
					
					short sortId = ptrSA[i].StationSort;
					if(isWithInSortRange(startStationSortIndex,endStationSortIndex,sortId))
					{
						String sationName = PIE4[0].POINAME;
						String subLabel = PIE4[0].CITYNAME + "," + PIE4[0].TOWNNAME;
						
						int res_id;
						
						if(UIRouteInfo.getLinesType()==R.layout.info_ferry_search)
						{
							res_id=R.drawable.icon_small_liner_off;
						}
						else if(UIRouteInfo.getLinesType()==R.layout.info_longdst_search)
						{
							res_id=R.drawable.icon_small_highwaybus_off;
						}
						else
						{
							res_id=R.drawable.icon_small_around12_off;
						}
							ListItem item = new ListItem(res_id, res_id, sationName, subLabel);
						// The tag keeps the array index rather than the row position, because
						// filtered-out stations make the two differ.
						item.setTag(i);
						stationsArray.add(item);
					}
							
				}
			
			} else { 
				// Reverse order walks the array backward, so the list shows stations in descending
				// array order, all with the stops icon; tags still hold the original index.
				for(int i=sizeSA-1; i>= 0; i--) {
					//i_value:站牌對映index , PIE4:站牌屬性
					int i_value = BusNtvEngine.GetPOIbyID(hBus, ptrSA[i].StationID);
					POIInfoEx[] PIE4 = BusNtvEngine.ReadPOIData(hBus, i_value);
					
					short sortId = ptrSA[i].StationSort;
					if(isWithInSortRange(startStationSortIndex,endStationSortIndex,sortId))
					{
						String sationName = PIE4[0].POINAME;
						String subLabel = PIE4[0].CITYNAME + "," + PIE4[0].TOWNNAME;
							
							ListItem item = new ListItem(R.drawable.icon_small_stops_off, R.drawable.icon_small_stops_off, sationName, subLabel);
						item.setTag(i);
						stationsArray.add(item);
					}
				}
				
			}
			
			mList.refreshListData(stationsArray);
			mList.setOnItemClickListener(onItemSelected);
		}
	}

	@Override
	protected void onExit()
	{
		super.onExit();
	}
	
	public void setStationArray(int size, StationArray[] ptr)
	{
		ptrSA = ptr;
		sizeSA = size;
	}

	/**
	 * The edge rule depends on the two flags. In forward order an outbound pick keeps [start,end)
	 * and a return pick keeps (start,end], so start 3 and end 8 keep 3..7 or 4..8. In reverse
	 * order start is expected above end: an outbound pick keeps (end,start] and a return pick
	 * keeps [end,start), so start 8 and end 3 keep 4..8 or 3..7.
	 */
	private boolean isWithInSortRange(int start, int end,int sort)
	{
		boolean result=false;
		
		if(mStoplistReturnSort==false)	//去程
		{
			if(mSelecteReturnTraip==false)	//選去程站牌
			{
				if(sort >= start && sort < end)
				{
					result=true;
				}
			}
			else							//選回程站牌
			{
				if(sort > start && sort <= end)
				{
					result=true;
				}
			}
		}
		else						//回程
		{
			if(mSelecteReturnTraip==false)	//選去程站牌
			{
				if(sort <= start && sort > end)
				{
					result=true;
				}
			}
			else							//選回程站牌
			{
				if(sort < start && sort >= end)
				{
					result=true;
				}
			}
		}
		
		return result;
	}
	
	public int getStartStationSortIndex()
	{
		return startStationSortIndex;
	}

	public void setStartStationSortIndex(int startStationSortIndex)
	{
		this.startStationSortIndex = startStationSortIndex;
	}

	public int getEndStationSortIndex()
	{
		return endStationSortIndex;
	}

	public void setEndStationSortIndex(int endStationSortIndex)
	{
		this.endStationSortIndex = endStationSortIndex;
	}

	public void setStationSelectListener(
			StationSelectListener stationSelectListener)
	{
		this.stationSelectListener = stationSelectListener;
	}
	
	/**
	 * The title is stored so onEnter can apply it again; init must already have found mTitle.
	 */
	public void setTitleLabel(String title)
	{
		mStrTitle = title;
		mTitle.setText(title);
	}
	
	public boolean isStoplistReturnSort()
	{
		return mStoplistReturnSort;
	}

	public void setStoplistReturnSort(boolean stoplistReturnSort)
	{
		mStoplistReturnSort = stoplistReturnSort;
	}

	public boolean isSelecteReturnTraip()
	{
		return mSelecteReturnTraip;
	}

	public void setSelecteReturnTraip(boolean selecteReturnTraip)
	{
		mSelecteReturnTraip = selecteReturnTraip;
	}
	
	private AdapterView.OnItemClickListener onItemSelected = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			NaviKingService.beepValneVelHome();
			
			// Get ListItem's position
			ListItem item = (ListItem)parent.getItemAtPosition(position);
			// The tag is the ptrSA index stored by onEnter, so it points into the array that was
			// set when the list was filled.
			int index = (Integer)item.getTag();
			
			// Notify caller station has been selected.
			if (stationSelectListener != null)
			{
				stationSelectListener.OnStationSelected(ptrSA[index]);
			}
		}
	};

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		Log.i("NaviKing", toString()+".onKeyPressed(), keyCode = "+keyCode);

		boolean result = true;

		switch(keyCode)
		{
		// Back is forwarded to the Back button's own click handler only while the button is shown
		// and enabled, and it is reported as handled either way; other keys go to the base class.
		case KeyEvent.KEYCODE_BACK:
			if(mBtnBack.isShown()==true && mBtnBack.isDisabled()==false)
			{
				View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
				
				if (ClickListener != null)
				{
					ClickListener.onClick(mBtnBack);
				}
			}
			break;
		default:
			result = super.onKeyPressed(keyCode, event);
		}

		return result;
	}
}
