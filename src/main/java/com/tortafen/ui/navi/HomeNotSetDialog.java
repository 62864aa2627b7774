/*
 * Shows the dialog for when no home is set, with four buttons. Each beeps, then switches scene:
 * home, back to the previous scene, search, or a map dialog. The Back key acts like Cancel.
 */
package com.tortafen.ui.navi;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class HomeNotSetDialog extends UIControl {

	
	private CompositeButton mBtnHome;
	private CompositeButton mBtnCancel;
	private CompositeButton mBtnNaviSearch;
	private CompositeButton mBtnNaviViewmap;
	@Override
	protected void init() {

		mBtnHome =(CompositeButton)view.findViewById(R.id.btn_home);
		mBtnCancel =(CompositeButton)view.findViewById(R.id.btn_cancel);
		mBtnNaviSearch =(CompositeButton)view.findViewById(R.id.navi_btn_search);
		mBtnNaviViewmap =(CompositeButton)view.findViewById(R.id.navi_btn_viewmap);

		mBtnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Beeps before every scene change, for all four buttons.
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
			
		});

		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				returnToPrevious();
			}
		});
		
		mBtnNaviSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.info_main);
			}

		});
		
		mBtnNaviViewmap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				// Prepares the shared map dialog before showing it: its cache is cleared, the left
				// soft key hidden and the right one labelled close.
				MapDialog mapDlg = (MapDialog) SceneManager.
						getController(R.layout.navi_map_dialog);
				mapDlg.clearCache();
				mapDlg.mBtnLSK.setVisibility(View.INVISIBLE);
				mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.close));
				SceneManager.setUIView(R.layout.navi_map_dialog);
			}
		});
	}

	@Override
	protected void loadSubViews() {

	}
	@Override
	protected void onEnter() {
		super.onEnter();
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
		boolean bResult = true;
		Log.i("NaviKing",toString() + ".onKeyPressed(), keyCode = " + keyCode);
		switch (keyCode) {
		// Back runs the Cancel button's own listener, only when that button is shown and enabled.
		// It is consumed either way.
		case KeyEvent.KEYCODE_BACK:
			CompositeButton btnCancel = (CompositeButton) view
					.findViewById(R.id.btn_cancel);
			if (btnCancel.isShown() && !btnCancel.isDisabled()) {
				View.OnClickListener ClickListener = btnCancel.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnCancel);
				}
			}
			break;
		default:
			// Every other key is left to the base control, whose result is returned.
			bResult = super.onKeyPressed(keyCode, event);
			break;
		}

		return bResult;
	}

}
