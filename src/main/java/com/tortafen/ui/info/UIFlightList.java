/*
 * Lists the flights of the chosen airline for the searched airport and opens the detail screen for
 * the one tapped. On entry it reads the mode and airport short name from the search controller,
 * and the airline name and raw records from the company-select controller. It keeps only records
 * whose first two characters match the airline name. Each list item remembers its record's index,
 * which the detail screen later reads through getSelectedFlightDataIndex.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UIFlightList extends UIControl {

	private ListBox mList;
	/**
	 * Backing list for the ListBox. It is filled on each entry and cleared on exit, so entries do
	 * not pile up across visits.
	 */
	private ArrayList<ListItem> mArray;
	/**
	 * Index into the company-select flight data array, not into the on-screen list.
	 */
	private int mSelFlightDataIndex;
	/**
	 * On-screen position of the last tapped item, used to restore the list position when returning
	 * here.
	 */
	private int mSelIndex;
	
	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void init() {
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);

		mArray = new ArrayList<ListItem>();
		mList = (ListBox) view.findViewById(R.id.flight_list);
		mList.initListData(mArray);

		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				returnToPrevious();
			}
		});

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onEnter() {
		super.onEnter();
		UIFlightSearch CtrlFlightSearch = (UIFlightSearch)SceneManager.getController(R.layout.info_flight_search);
		UIFlightCompanySelect CtrlCompanySelect = (UIFlightCompanySelect)SceneManager.getController(R.layout.info_flight_company_select);
		boolean isArrival = CtrlFlightSearch.getIsArrival();
		TextView tvHeader = (TextView)view.findViewById(R.id.label_flight_list);
		String strFlightName=CtrlCompanySelect.getFlightCompanyName();
		if(isArrival){// for arrival
			tvHeader.setText(activity.getResources().getString(R.string.airport_arriving)+strFlightName);
		}else{//for departure
			tvHeader.setText(activity.getResources().getString(R.string.airport_departing)+strFlightName);
		}
		String strFlightData[]=CtrlCompanySelect.getFlightData();
		String airportShortname=CtrlFlightSearch.getAirportShortName();
		ListItem item1=null;
		// The loop starts at 1, so element 0 of the flight data is never listed.
		for (int i = 1; i < strFlightData.length; i++) {
			// A prefix match on two characters. Each record and the airline name must hold at
			// least two characters, since charAt(1) is read on both.
			if(strFlightData[i].charAt(0)==strFlightName.charAt(0) && strFlightData[i].charAt(1)==strFlightName.charAt(1)){
				String strFlightInfo[]=strFlightData[i].split(",", -1);
				if(isArrival){// for arrival
					item1 = new ListItem(strFlightInfo[1]+": "+strFlightInfo[2]+"至"+airportShortname, strFlightInfo[3]+" <"+strFlightInfo[7]+">");
				}else{//for departure
					item1 = new ListItem(strFlightInfo[1]+": "+airportShortname+"至"+strFlightInfo[2], strFlightInfo[3]+" <"+strFlightInfo[7]+">");
				}
				// The tag carries the record's array index, because filtering makes list positions
				// differ from array positions. For example, if only records 3 and 7 match, list
				// position 1 maps to record 7.
				item1.setTag(i);
				mArray.add(item1);
			}
		}
		mList.refreshListData(mArray);
		// The listener is set again on every entry. The tap saves both indices before switching
		// screens, because the detail screen reads them in its own onEnter.
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				NaviKingService.beepValneVelHome();
				mSelIndex = position;
				mSelFlightDataIndex = ((ListItem) arg0.getItemAtPosition(position)).getTag();
				SceneManager.setUIView(R.layout.info_flight_info);
			}
		});
		// Scrolls back to the item tapped on the previous visit.
		mList.setSelection(mSelIndex);
	}
	
	public int getSelectedFlightDataIndex(){
		return mSelFlightDataIndex;
	}
	
	public void setSelectedFlightDataIndex(int selIndex){
		mSelFlightDataIndex = selIndex;
	}
	
	@Override
	protected void onExit() {
		super.onExit();
		mArray.clear();
	}
	
	@Override
	protected void unloadSubViews() {
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}
			return true;
		} else return super.onKeyPressed(keyCode, event);
	}
}
