/*
 * Presents the guidebook theme download choices: home, back to the theme list, and buttons that
 * open the update list or the new list. On each entry the title and both button labels are rebuilt
 * from UIGuidebookThemeList's current type name and array sizes. The counts therefore match
 * whatever that class holds at the moment the screen is entered.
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

public class UIThemeCheckSelect extends UIControl {
	
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private CompositeButton mBtnUpdate;
	private CompositeButton mBtnNew;

	@Override
	protected void init() {
		
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnUpdate = (CompositeButton) view.findViewById(R.id.btn_update);
		mBtnNew = (CompositeButton) view.findViewById(R.id.btn_new);
		
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);		
			}
		});
		
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.info_guidebook_theme_list);		
			}
		});
		
		mBtnUpdate.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Each list button flags its target controller with needRefresh before switching
				// to that controller's layout.
				NaviKingService.beepValneVelHome();
				UIThemeUpdateList ctrl = (UIThemeUpdateList)SceneManager
				.getController(R.layout.info_theme_update_list);
				ctrl.needRefresh();
				SceneManager.setUIView(R.layout.info_theme_update_list);
			}
		});
		
		mBtnNew.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				UIThemeNewList ctrl = (UIThemeNewList)SceneManager
				.getController(R.layout.info_theme_new_list);
				ctrl.needRefresh();
				SceneManager.setUIView(R.layout.info_theme_new_list);
			}
		});

	}

	@Override
	protected void loadSubViews() {}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		
		// title text
		TextView tvTitle = (TextView) view.findViewById(R.id.select_label_name);
		// The format string receives the type name, so the title names the current guidebook type.
		tvTitle.setText(String.format(activity.getResources().getString(R.string.guidebook_download), UIGuidebookThemeList.getTypeName()));
		
		// Labels append the entry count in parentheses; for example, with three pending updates
		// the update label ends in " (3)".
		mBtnUpdate.setLabelString(String.format(activity.getResources().getString(R.string.guidebook_update), UIGuidebookThemeList.getTypeName()) + " (" + UIGuidebookThemeList.GuidebookUpdateArray().size() +")");
		mBtnNew.setLabelString(activity.getResources().getString(R.string.guidebook_new) + " (" + UIGuidebookThemeList.GuidebookNewArray().size() +")");
		
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {}
	
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean b = true;
		
		switch (keyCode) {
			
		case KeyEvent.KEYCODE_BACK:
			
			// Looked up again from the view rather than through mBtnBack; the listener runs
			// without checking whether the button is shown or enabled, and the key is consumed
			// either way.
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			View.OnClickListener ClickListener = btnBack.getOnClickListener();
			
			if (ClickListener != null)
				ClickListener.onClick(btnBack);
		
			break;
			
		default:
			
			b = super.onKeyPressed(keyCode, event);
		}
		
		return b;
	}

}
