/*
 * Shows one trip note in a text view with Home and Back buttons. setTripNote stores the text, and
 * each onEnter copies it into the view, replacing the placeholder set when the views are found. A
 * note set while the screen is shown appears only on the next entry.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DebugHelper;
import com.tortafen.widget.CompositeButton;

public class UITripPOINote extends UIControl {
	
	private static final String TAG = UITripPOINote.class.getSimpleName();
	
	private static final boolean DEBUG = DebugHelper.checkOpen();
	
	TextView mTxtHint;
	
	private CompositeButton btnHome;
	private CompositeButton btnBack;
	
	String mTripNote;
	
	@Override
	protected void init() {
		findViewsSetListener();
	}
	
	@Override
	protected void loadSubViews() {
		Log.v(TAG, "mTripNote loadSubViews:" + mTripNote);
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		Log.v(TAG, "mTripNote onEnter:" + mTripNote);
		
		mTxtHint.setText(mTripNote);
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}
	
	@Override
	protected void unloadSubViews() {
		
	}
	
	void findViewsSetListener() {
		btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		mTxtHint = (TextView) view.findViewById(R.id.trip_hint);
		if (DEBUG) {
			Log.v(TAG, "mTxtHint");
			Log.v(TAG, "mTripNote findViewsSetListener:" + mTripNote);
		}
		
		// Placeholder text, shown until the first onEnter overwrites it with the stored note.
		mTxtHint.setText(R.string.info_trip_download_detail);
		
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
				// Back returns to whichever screen came before instead of a fixed layout.
				returnToPrevious();
			}
		});
	}
	
	public void setTripNote(String mTripNoteDate){
		if (DEBUG) {
			Log.v(TAG, "mTripNoteDate:" + mTripNoteDate);
		}
		
		// Only stored here; the view is updated in onEnter.
		mTripNote = mTripNoteDate;
		
	}
	
}
