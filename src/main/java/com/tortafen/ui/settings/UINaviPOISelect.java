/*
 * POI category selection screen. It has a checkable ListBox of names built from POISettingManager,
 * select-all and clear buttons, and a TextSelector that turns POI display on or off and hides the
 * list group when off. Each change goes to the manager's in-memory map at once, and the ListItem
 * check marks are updated by hand to match. onExit writes the map to storage and reloads it;
 * onEnter rebuilds the list and restores the scroll position saved on the last exit.
 */
package com.tortafen.ui.settings;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.POISettingManager;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.ClickButton;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;
import com.tortafen.widget.TextSelector;
import com.tortafen.widget.TextSelector.TextSelectorEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class UINaviPOISelect extends UIControl {
	
	/**
	 * Created on the first onEnter and kept for later entries, so the list and all button handlers
	 * depend on onEnter having run once.
	 */
	private POISettingManager poiManager;
	private boolean needRefresh = true;
	/**
	 * ListItem copies of the manager's entries. The ListBox draws these, so each manager change
	 * must also be applied here before notifyDataSetChanged.
	 */
	private ArrayList<ListItem> mArray = new ArrayList<ListItem>();
	private ListBox mListBox;
	/**
	 * Scroll position saved in onExit and restored by refresh, so re-entering returns to the same
	 * row; it starts at the top.
	 */
	private int mListCurrentIndex = 0;
	private CompositeButton mBtnHome, mBtnBack;
	private CompositeButton btnPageDown, btnPageUp;
	private ClickButton mBtnSelAll, mBtnSelNone;
	private TextSelector mPOISwitch;
	private LinearLayout mPOIGroup;
	
	@Override
	protected void init() {
		findViews();
		setListeners();
	}
	
	private void findViews() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mListBox = (ListBox) view.findViewById(R.id.navi_poi_select_listbox);
		mBtnSelAll = (ClickButton) view.findViewById(R.id.poi_select_all);
		mBtnSelNone = (ClickButton) view.findViewById(R.id.poi_select_none);	
		mPOIGroup = (LinearLayout) view.findViewById(R.id.navi_poi_group);
		mPOISwitch = (TextSelector) view.findViewById(R.id.navi_poi_display_switch);
	}
	
	private void setListeners() {
		mBtnHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		mBtnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.navi_map_setting);
			}
		});
		
		/**	 * 全選按鈕事件 OnClickListener	 */
		mBtnSelAll.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				poiManager.selectAll();
				// 全點畫面勾起來
				for (int i = 0; i < mArray.size(); i++) {
					mArray.get(i).setCheck(true);		
				}
				mListBox.notifyDataSetChanged();
			}
		});
		
		/**	 * 清除按鈕事件 OnClickListener	 */
		mBtnSelNone.setOnClickListener(new OnClickListener() {		
			public void onClick(View arg0) {	
				NaviKingService.beepValneVelHome();
				poiManager.selectNone();
				// 全部清除畫面勾起來
				for (int i = 0; i < mArray.size(); i++) {
					mArray.get(i).setCheck(false);		
				}
				mListBox.notifyDataSetChanged();
			}
		});
		
		/**	 * POI開關TextSelector listener	 */
		mPOISwitch.setTextSelectorEventListener(new TextSelectorEventListener() {
			public void onTextRightClick() {
				
			}
			
			public void onTextLeftClick() {
				
			}
			
			/**	 * POI開關變動時事件內容	 */
			@Override
			public void OnTextContentChanged(int position, CharSequence oldText, CharSequence newText) {
				// The selector position is stored directly as the POI setting, so position 0 is
				// the value that hides the list group.
				SettingsManager.setPOISetting(position);
				
				checkSwitchStates();	// 目的:判斷開關,讓選項是否顯示
			}
		});
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		
		if(poiManager == null) {
			poiManager = new POISettingManager(activity);
		}
		refresh(true);
		checkSwitchStates();
	}
	
	/**
	 * 判斷開關,讓選項是否顯示
	 */
	private void checkSwitchStates() {
		int poiSel = SettingsManager.getPOISetting();
		if (poiSel == 0) {
			// INVISIBLE rather than GONE, so the hidden group still keeps its space in the layout.
			mPOIGroup.setVisibility(View.INVISIBLE);
		} else {
			mPOIGroup.setVisibility(View.VISIBLE);
		}
		mPOISwitch.setTextContent(poiSel);
	}
	
	/**
	 * 把從API取得的顯示名稱及顯示狀態存入暫存陣列
	 */
	private void refresh(boolean isRefresh) {
		if (isRefresh) {
			if (mListBox != null) {
				mListBox.removeAllViews();
			}
			if (mArray != null) {
				mArray.clear();
			}
			HashMap<String, Boolean> userPOISetting = poiManager.getPOISettingMap();
			// Row order follows the HashMap's iteration order, not name order. Each name becomes
			// both the row text and the key later passed to changePOIAt.
			for (String name : userPOISetting.keySet()) {
				boolean isCheck = userPOISetting.get(name).booleanValue();
				mArray.add(new ListItem(name, isCheck));
			}
			needRefresh = false;
			mListBox.initCheckListData(mArray);
			mListBox.setOnItemClickListener(onSelectListBox);
			mListBox.setToCurrentPosition(mListCurrentIndex);
		}
	}
		
	@Override
	protected void loadSubViews() {

	}
	
	/**
	 * 講解:POI 選項名稱及是否打勾存檔
	 */
	@Override
	protected void onExit() {
		super.onExit();
		
		mListCurrentIndex = mListBox.getCurrentPosition();	// 記住pause時的位置
		if (poiManager != null) {
			// writePOISetting saves the in-memory choices and loadSetting reads them back. An
			// IOException from either is only printed, so the screen still exits and the changes
			// made since entry may not be saved.
			try {
				poiManager.writePOISetting();
				poiManager.loadSetting();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void unloadSubViews() {
		
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton mBtnCancel = (CompositeButton) view.findViewById(R.id.btn_back);
			OnClickListener ClickListener = mBtnCancel.getOnClickListener();
			if (ClickListener != null) {
				ClickListener.onClick(mBtnCancel); // 同等於模擬上一頁按鈕動作
			}
			return true;
		}
		return super.onKeyPressed(keyCode, event);
	}
	
	/**
	 * 講解:選單點選勾勾事件
	 */
	AdapterView.OnItemClickListener onSelectListBox = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
			NaviKingService.beepValneVelHome();
			// Toggles the clicked row. The item's text is the manager key, so a ticked row becomes
			// unticked both on screen and through changePOIAt(name, false).
			ListItem mClickItem = (ListItem) parent.getItemAtPosition(position);
			String selName = mClickItem.getText();
			boolean isCheck = mClickItem.getCheck();
			if (isCheck) {
				mClickItem.setCheck(false);
				poiManager.changePOIAt(selName, false);
				
			} else {
				mClickItem.setCheck(true);
				poiManager.changePOIAt(selName, true);
			}
			mListBox.notifyDataSetChanged();
		}
	};
}
