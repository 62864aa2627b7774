/*
 * Shows the full record of one flight picked from the flight list, and offers the home button, the
 * back button and the back key to leave it. Each time the screen is entered it reads three other
 * controllers through SceneManager. The search screen gives the arrival/departure mode and the
 * airport short name, the company-select screen gives the raw flight records, and the list screen
 * gives the index of the picked record. Those screens must have set that state before this one is
 * shown. The picked record is split on commas and its fields fill the text views, and the mode
 * decides which side's terminal and time rows appear.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIFlightInfo extends UIControl {

	public static final String TAG = "UIFlightInfo";
	/**
	 * Kept as fields because onKeyPressed triggers mBtnBack's listener, and onEnter rewrites the
	 * text and visibility of every label and field on each entry.
	 */
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private TextView mFieldFlightNumber;
	private TextView mFieldFlightStatus;
	private TextView mFieldDepPlace;
	private TextView mFieldArrPlace;
	private TextView mFieldDepTermGate;
	private TextView mFieldActDepTime;
	private TextView mFieldEstArrTime;
	private TextView mFieldArrTermGate;
	private TextView mFieldActArrTime;
	private TextView mFieldEstDepTime;
	private TextView mLabelFlightInfo;
	private TextView mLabelDepPlace;
	private TextView mLabelArrPlace;
	private TextView mLabelDepTermGate;
	private TextView mLabelActDepTime;
	private TextView mLabelEstArrTime;
	private TextView mLabelArrTermGate;
	private TextView mLabelActArrTime;
	private TextView mLabelEstDepTime;
	
	@Override
	protected void loadSubViews() {
	}

	/**
	 * Only looks up the views and wires the two buttons. All flight-specific content is filled
	 * later in onEnter, so it reflects the current selection each time.
	 */
	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);

		mLabelFlightInfo = (TextView) view.findViewById(R.id.label_flight_info);
		mFieldFlightNumber = (TextView) view.findViewById(R.id.field_flight_number);
		mFieldFlightStatus= (TextView) view.findViewById(R.id.field_flight_status);
		mLabelDepPlace= (TextView) view.findViewById(R.id.label_departure_place);		
		mFieldDepPlace= (TextView) view.findViewById(R.id.field_departure_place);
		mLabelDepTermGate= (TextView) view.findViewById(R.id.label_dep_terminal_gate);	
		mFieldDepTermGate= (TextView) view.findViewById(R.id.field_dep_terminal_gate);
		mLabelEstDepTime= (TextView) view.findViewById(R.id.label_estimated_departure_time);	
		mFieldEstDepTime= (TextView) view.findViewById(R.id.field_estimated_departure_time);
		mLabelActDepTime= (TextView) view.findViewById(R.id.label_actual_departure_time);		
		mFieldActDepTime= (TextView) view.findViewById(R.id.field_actual_departure_time);		
		mLabelArrPlace= (TextView) view.findViewById(R.id.label_arrival_place);		
		mFieldArrPlace= (TextView) view.findViewById(R.id.field_arrival_place);		
		mLabelArrTermGate= (TextView) view.findViewById(R.id.label_arr_terminal_gate);		
		mFieldArrTermGate= (TextView) view.findViewById(R.id.field_arr_terminal_gate);		
		mLabelEstArrTime= (TextView) view.findViewById(R.id.label_estimated_arrival_time);		
		mFieldEstArrTime= (TextView) view.findViewById(R.id.field_estimated_arrival_time);		
		mLabelActArrTime= (TextView) view.findViewById(R.id.label_actual_arrival_time);		
		mFieldActArrTime= (TextView) view.findViewById(R.id.field_actual_arrival_time);
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				// The normal case just returns to the recorded previous screen. If that screen was
				// keyboard input, the user is taken back past it to company select instead.
				int prev = getPrevious();
				if(prev==R.layout.keyboard_input){
					// Company select's own previous value is read before switching and written
					// back afterwards. Whatever the switch records there is replaced by the saved
					// value, so back from company select still leads where it did before.
					prev = SceneManager.getController(R.layout.info_flight_company_select).getPrevious();
					SceneManager.setUIView(R.layout.info_flight_company_select);
					SceneManager.getController(R.layout.info_flight_company_select).setPrevious(prev);
				}
				else{
					returnToPrevious();
				}
			}
		});
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		UIFlightSearch CtrlFlightSearch = (UIFlightSearch)SceneManager.getController(R.layout.info_flight_search);
		UIFlightCompanySelect CtrlCompanySelect = (UIFlightCompanySelect)SceneManager.getController(R.layout.info_flight_company_select);
		UIFlightList CtrlFlightList = (UIFlightList)SceneManager.getController(R.layout.info_flight_list);
		boolean isArrival=CtrlFlightSearch.getIsArrival();
		String strFlightData[]=CtrlCompanySelect.getFlightData();
		int idx=CtrlFlightList.getSelectedFlightDataIndex();
		// The limit of -1 keeps trailing empty fields. For "a,b,c,d,e,,," it yields 8 elements
		// with indices 5 to 7 empty, so indices up to 7 can be read; without the limit the
		// trailing empties would be dropped and index 6 or 7 would be out of range.
		String strFlightInfo[]=strFlightData[idx].split(",", -1);
		String airportShortname=CtrlFlightSearch.getAirportShortName();
		// Fields 0 and 1 are joined with a space to form the displayed flight number, and field 7
		// becomes the status.
		mFieldFlightNumber.setText(strFlightInfo[0]+" "+strFlightInfo[1]);
		mFieldFlightStatus.setText(strFlightInfo[7]);
		// In arrival mode the other airport (field 2) is the departure place and the searched
		// airport is the arrival place; departure mode swaps them.
		if(isArrival){// for arrival
			mLabelFlightInfo.setText(activity.getString(R.string.airport_arrival_info));
			mFieldDepPlace.setText(strFlightInfo[2]);
			mFieldArrPlace.setText(airportShortname);
			// If either part is empty a fixed message is shown instead of a half-filled value. For
			// fields 6 = "T1" and 5 = "B5" the text is "T1(B5)".
			if(strFlightInfo[6].equals("") || strFlightInfo[5].equals("")){
				mFieldArrTermGate.setText(activity.getString(R.string.airport_no_terminal_gate_data));
			}else{
				mFieldArrTermGate.setText(strFlightInfo[6]+"("+strFlightInfo[5]+")");
			}
			mFieldEstArrTime.setText(strFlightInfo[3]);
			mFieldActArrTime.setText(strFlightInfo[4]);
			mLabelDepPlace.setVisibility(View.VISIBLE);
			mFieldDepPlace.setVisibility(View.VISIBLE);
			// Departure rows use GONE here, so they take no space in the layout.
			mLabelDepTermGate.setVisibility(View.GONE);
			mFieldDepTermGate.setVisibility(View.GONE);
			mLabelEstDepTime.setVisibility(View.GONE);
			mFieldEstDepTime.setVisibility(View.GONE);
			mLabelActDepTime.setVisibility(View.GONE);
			mFieldActDepTime.setVisibility(View.GONE);
			mLabelArrPlace.setVisibility(View.VISIBLE);
			mFieldArrPlace.setVisibility(View.VISIBLE);
			mLabelArrTermGate.setVisibility(View.VISIBLE);
			mFieldArrTermGate.setVisibility(View.VISIBLE);
			mLabelEstArrTime.setVisibility(View.VISIBLE);
			mFieldEstArrTime.setVisibility(View.VISIBLE);
			mLabelActArrTime.setVisibility(View.VISIBLE);
			mFieldActArrTime.setVisibility(View.VISIBLE);
			
			
		}else{// for departures
			mLabelFlightInfo.setText(activity.getString(R.string.airport_departure_info));
			mFieldDepPlace.setText(airportShortname);
			mFieldArrPlace.setText(strFlightInfo[2]);
			if(strFlightInfo[6].equals("") || strFlightInfo[5].equals("")){
				mFieldDepTermGate.setText(activity.getString(R.string.airport_no_terminal_gate_data));
			}else{
				mFieldDepTermGate.setText(strFlightInfo[6]+"("+strFlightInfo[5]+")");
			}
			mFieldEstDepTime.setText(strFlightInfo[3]);
			mFieldActDepTime.setText(strFlightInfo[4]);
			mLabelDepPlace.setVisibility(View.VISIBLE);
			mFieldDepPlace.setVisibility(View.VISIBLE);
			mLabelDepTermGate.setVisibility(View.VISIBLE);
			mFieldDepTermGate.setVisibility(View.VISIBLE);
			mLabelEstDepTime.setVisibility(View.VISIBLE);
			mFieldEstDepTime.setVisibility(View.VISIBLE);
			mLabelActDepTime.setVisibility(View.VISIBLE);
			mFieldActDepTime.setVisibility(View.VISIBLE);
			mLabelArrPlace.setVisibility(View.VISIBLE);
			mFieldArrPlace.setVisibility(View.VISIBLE);
			// Arrival rows use INVISIBLE rather than GONE, so they keep their space and the layout
			// does not shift in departure mode.
			mLabelArrTermGate.setVisibility(View.INVISIBLE);
			mFieldArrTermGate.setVisibility(View.INVISIBLE);
			mLabelEstArrTime.setVisibility(View.INVISIBLE);
			mFieldEstArrTime.setVisibility(View.INVISIBLE);
			mLabelActArrTime.setVisibility(View.INVISIBLE);
			mFieldActArrTime.setVisibility(View.INVISIBLE);
		}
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
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			// The listener runs only when the button is visible and enabled.
			if (mBtnBack.isShown() && !mBtnBack.isDisabled()) {
				View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(mBtnBack);
				}
			}
			// The back key is consumed even when the button is hidden or disabled, so it never
			// reaches the superclass handler.
			return true;
		} else return super.onKeyPressed(keyCode, event);
	}
}
