/*
 * Shows the history of SMS location requests read from the SMS database, with confirmed records
 * first and unanswered ones after them. Each onEnter opens the database, copies every row of both
 * cursors into mHistoryList and mRowIndex in the same order, and fills mArray with a list item for
 * each record whose status is 0 or 1. mArray is bound to the ListBox once in init, refreshed in
 * onEnter and cleared in onExit. Tapping a row stores its position in mSelIndex and hands the
 * matching record to the history_gotcha screen; getSelRowIndex and getSelSmsHistory read that same
 * index.
 */
package com.tortafen.ui.gotcha;

import android.database.Cursor;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.SmsHistory;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.sms.SMSGotchaDBAdapter;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UIGotchaSmsHistory extends UIControl {
	private ListBox mList;
	private ArrayList<ListItem> mArray;
	/**
	 * Records in read order: confirmed cursor rows, then no-response rows; entry i lines up with
	 * entry i of mRowIndex.
	 */
	private SmsHistory[] mHistoryList;
	/**
	 * Database row id (cursor column 0) of each record, parallel to mHistoryList.
	 */
	private int[] mRowIndex;
	/**
	 * Position of the last tapped row, kept across visits so onEnter can restore the selection; it
	 * starts at 0.
	 */
	private int mSelIndex;
	private TextView mIndexCount;
	
	/**
	 * Icons come in pairs per status, one for the normal state and one for the highlighted state.
	 */
	final int IC_CONFIRM_NRM = R.drawable.icon_small_sms_confirm_off;	// confirmed icon, normal resource
	final int IC_CONFIRM_HLT = R.drawable.icon_small_sms_confirm_on;	// confirmed icon, highlighted resource
	final int IC_NORESP_NRM = R.drawable.icon_small_sms_norespond_off;	// no response icon, normal resource
	final int IC_NORESP_HLT = R.drawable.icon_small_sms_norespond_on;	// no response icon, highlighted resource
	
	@Override
	protected void init() {
		CompositeButton btnHome, btnBack;
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mIndexCount = (TextView) view.findViewById(R.id.smshistory_list_index_count);
		
		// data used for ListBox
		mArray = new ArrayList<ListItem>();
		mList = (ListBox) view.findViewById(R.id.sms_history);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.gotcha_function);				
			}
		});
		
		// bind the data array to the list
		mList.initListData(mArray);
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				
				NaviKingService.beepValneVelHome();
				
				// The list position is used directly as an index into mHistoryList, so list rows
				// must stay in the same order as the records.
				mSelIndex = position;
				// The cast throws ClassCastException unless the controller for the history_gotcha
				// layout is a UIHistoryGotcha.
				UIHistoryGotcha control = (UIHistoryGotcha) SceneManager.getController(R.layout.history_gotcha);
				control.setSmsHistory(mHistoryList[mSelIndex]);
				SceneManager.setUIView(R.layout.history_gotcha);
			}

			
		});
	}

	@Override
	protected void loadSubViews() {
		
	}

	@Override
	protected void onEnter() {
		super.onEnter();

		// clear previous data
		mArray.clear();

		// fill sms history data into mArray
		SMSGotchaDBAdapter db = new SMSGotchaDBAdapter(activity.getApplicationContext()).open();
		
		Cursor smsConfirmedCursor = db.getAllConfirmed();
		Cursor smsNoResponseCursor = db.getAllNoResponse();
		// The activity manages these cursors until the records are read, and they are released
		// with the adapter at the end of onEnter.
		activity.startManagingCursor(smsConfirmedCursor);
		activity.startManagingCursor(smsNoResponseCursor);
		
		int historyCount = 0;
		
		// total number of confirmed and unanswered records
		historyCount = smsConfirmedCursor.getCount() + smsNoResponseCursor.getCount();

		if(historyCount>0){
			mIndexCount.setVisibility(View.VISIBLE);
			mList.setVisibility(View.VISIBLE);
			TextView tvNoSmsHist =
				(TextView) view.findViewById(R.id.no_sms_history);
			tvNoSmsHist.setVisibility(View.INVISIBLE);
			
			mHistoryList = new SmsHistory[historyCount];
			mRowIndex = new int[historyCount];
			int idx = 0;
			if(smsConfirmedCursor.moveToFirst()){
				do{
					// Both cursors are read with the same column layout: row id, name, phone,
					// request time, response time, status, latitude, longitude.
					int rowIndex = smsConfirmedCursor.getInt(0);
					String friendName = smsConfirmedCursor.getString(1);
					String friendPhone = smsConfirmedCursor.getString(2);
					long requestTime = smsConfirmedCursor.getLong(3);
					long responseTime = smsConfirmedCursor.getLong(4);
					int status = smsConfirmedCursor.getInt(5);
					float lat = smsConfirmedCursor.getFloat(6);
					float lon = smsConfirmedCursor.getFloat(7);
					mHistoryList[idx] = new SmsHistory(
							rowIndex, 
							friendName, 
							friendPhone, 
							requestTime, 
							responseTime, 
							status, 
							lat, 
							lon);
					mRowIndex[idx] = rowIndex;
					idx++;
				}while(smsConfirmedCursor.moveToNext());
			}
			
			if(smsNoResponseCursor.moveToFirst()){
				do{
					int rowIndex = smsNoResponseCursor.getInt(0);
					String friendName = smsNoResponseCursor.getString(1);
					String friendPhone = smsNoResponseCursor.getString(2);
					long requestTime = smsNoResponseCursor.getLong(3);
					long responseTime = smsNoResponseCursor.getLong(4);
					int status = smsNoResponseCursor.getInt(5);
					float lat = smsNoResponseCursor.getFloat(6);
					float lon = smsNoResponseCursor.getFloat(7);
					mHistoryList[idx] = new SmsHistory(
							rowIndex, 
							friendName, 
							friendPhone, 
							requestTime, 
							responseTime, 
							status, 
							lat, 
							lon);
					mRowIndex[idx] = rowIndex;
					idx++;
				}while(smsNoResponseCursor.moveToNext());
			}
			
			for (int i=0; i < historyCount; i++) {
				// Status 0 shows the no-reply text and status 1 shows the response time; a record
				// with any other status gets no list item.
				if (mHistoryList[i].getStatus()==0) {
					mArray.add(new ListItem(IC_NORESP_NRM, IC_NORESP_HLT, mHistoryList[i].getName(), activity.getString(R.string.gotcha_sms_no_reply)));
				} else if (mHistoryList[i].getStatus()==1) {
					// The response time is read as epoch milliseconds and printed as two-digit
					// year, month, day and 24-hour time.
					Date respDate = new Date(mHistoryList[i].getResponseTime());
					SimpleDateFormat formatter =   new SimpleDateFormat("yy.MM.dd HH:mm");
					mArray.add(new ListItem(IC_CONFIRM_NRM, IC_CONFIRM_HLT, mHistoryList[i].getName(), formatter.format(respDate)));
				}
			}
			mList.refreshListData(mArray);
			// Restores the row tapped on the previous visit, or row 0 on the first visit.
			mList.setSelection(mSelIndex);
		}else{
			// With no records, mHistoryList and mRowIndex are not reset and keep the data from the
			// last non-empty load.
			mIndexCount.setVisibility(View.INVISIBLE);
			mList.setVisibility(View.INVISIBLE);
			TextView tvNoSmsHist =
				(TextView) view.findViewById(R.id.no_sms_history);
			tvNoSmsHist.setVisibility(View.VISIBLE);
		}
		activity.stopManagingCursor(smsConfirmedCursor);
		activity.stopManagingCursor(smsNoResponseCursor);
		smsConfirmedCursor.close();
		smsNoResponseCursor.close();
		db.close();
	}

	@Override
	protected void onExit() {
		super.onExit();
		// Only the list items are dropped; the record arrays stay, so the getSel methods still
		// answer after leaving the screen.
		mArray.clear();
	}

	@Override
	protected void unloadSubViews() {
		
	}
	
	/**
	 * Needs at least one earlier load with records, because mRowIndex is null until then.
	 */
	public int getSelRowIndex(){
		return mRowIndex[mSelIndex];
	}
	
	public SmsHistory getSelSmsHistory(){
		return mHistoryList[mSelIndex];
	}	

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean bHandled = false;
		
		// The back key is always reported as handled, even when the back button is hidden or
		// disabled and nothing happens.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			CompositeButton btnBack =
				(CompositeButton) view.findViewById( R.id.btn_back);
			if(btnBack.isShown() && btnBack.isDisabled()==false){
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if(ClickListener != null) ClickListener.onClick(btnBack);
			}
			bHandled = true;
		}else{
			bHandled = super.onKeyPressed(keyCode, event);
		}
		
		return bHandled;
	}	
	
}
