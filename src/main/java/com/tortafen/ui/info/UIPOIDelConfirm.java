/*
 * Confirms deleting one saved place and then returns to the list screen it came from. The caller
 * first sets the row id with setDelParams and the origin layout with setPreviousBeforeUIPOIInfo.
 * On confirm, that origin layout picks whether the row is removed from the history store or from
 * the favorites store. Cancel, or confirm with no origin set, goes back to the previous screen
 * without deleting anything.
 */
package com.tortafen.ui.info;

import android.view.View;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.db.FavoriteDBAdapter;
import com.tortafen.utility.HistoryListDBAdapter;
import com.tortafen.widget.CompositeButton;

public class UIPOIDelConfirm extends UIControl {

	private CompositeButton btnHome;
	private CompositeButton btnConfirm;
	private CompositeButton btnCancel;
	
	/**
	 * Row id passed to removeEntry on confirm; it stays -1 until setDelParams is called.
	 */
	private long rowIndex = -1;
	/**
	 * Layout id of the list screen that led here; -1 means none was set, so confirm skips the
	 * delete and only goes back.
	 */
	private int PreviousBeforeUIPOIInfo = -1;
	
	@Override
	protected void init() {
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnConfirm = (CompositeButton) view.findViewById(R.id.btn_confirm);
		btnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				NaviKingService.beepValneVelHome();
				
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				NaviKingService.beepValneVelHome();
				
				// Any origin other than the history or favorites list deletes nothing but still
				// switches back to that layout.
				if(PreviousBeforeUIPOIInfo!= -1) {
					if(PreviousBeforeUIPOIInfo == R.layout.info_history_list) {
						HistoryListDBAdapter mAdapter = new HistoryListDBAdapter(activity);
						mAdapter.open().removeEntry(rowIndex);
						mAdapter.close();
						
					}else if(PreviousBeforeUIPOIInfo== R.layout.info_fav_list) {
						FavoriteDBAdapter mAdapter = new FavoriteDBAdapter(activity);
						mAdapter.open().removeEntry(rowIndex);
						mAdapter.close();
					}
					// The list's own back target is read before switching and written back
					// afterwards, so whatever setUIView does to it, the list still leads where it
					// did before.
					final UIControl ctrl = SceneManager.getController(PreviousBeforeUIPOIInfo);
					final int previous = ctrl.getPrevious();
					
					SceneManager.setUIView(PreviousBeforeUIPOIInfo);
					
					ctrl.setPrevious(previous);
				}else {
					returnToPrevious();
				}
				
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				NaviKingService.beepValneVelHome();
				
				returnToPrevious();
				
			}
		});
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void unloadSubViews() {

	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}
	
	public void setPreviousBeforeUIPOIInfo(int previousBeforeUIPOIInfo) {
		
		this.PreviousBeforeUIPOIInfo = previousBeforeUIPOIInfo;
		
	}
	
	public void setDelParams(long rowIndex) {
		this.rowIndex = rowIndex;
	}
	
}
