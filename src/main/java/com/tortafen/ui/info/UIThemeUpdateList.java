/*
 * Lists the themes that have updates available, using the update array kept by
 * UIGuidebookThemeList, and offers a single download-all action that shows the total size before
 * handing the list to the download screen. Tapping a row opens the intro screen for that update
 * with its delete button hidden. The list is rebuilt on entry only when needRefresh has been set,
 * so other screens call needRefresh to have it reloaded.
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
import com.tortafen.ui.UIMessage;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UIThemeUpdateList extends UIControl {
	private UIGuidebookThemeList.GuidebookCheckItem mItem;
	private static final int ICON_HLT = R.drawable.icon_small_guidebook_update_off;
	private static final int ICON_NRM = R.drawable.icon_small_guidebook_update_off;
	private ArrayList<ListItem> mArray;
	private ListBox mList;
	private int mSelIndex;
	private int mSelPOIId;
	/**
	 * Starts true so the first onEnter builds the list, and is cleared after each rebuild.
	 */
	private boolean needRefresh;
	
	protected void init() {
		needRefresh = true;
		CompositeButton btnHome = (CompositeButton) view
				.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view
				.findViewById(R.id.btn_back);
		CompositeButton btnDownloadAll = (CompositeButton) view.findViewById(R.id.btn_download_all);
		TextView tvTitle = (TextView) view.findViewById(R.id.theme_label_name);
		// The title format is filled with the current type's name, so the same screen serves
		// guidebooks and coupon books.
		tvTitle.setText(String.format(activity.getResources().getString(R.string.guidebook_update), UIGuidebookThemeList.getTypeName()));
		
		mArray = new ArrayList<ListItem>();
		mList = (ListBox) view.findViewById(R.id.theme_list);
		mList.initListData(mArray);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {// 按下home，回到主畫面
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();

				// Returns to the check-select screen while new themes remain, otherwise to the
				// theme list.
				if (UIGuidebookThemeList.GuidebookNewArray().size() > 0)
					SceneManager.setUIView(R.layout.info_theme_check_select);
				else
					SceneManager.setUIView(R.layout.info_guidebook_theme_list);
			}
		});
		
		btnDownloadAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				final UIMessage msgDialog = new UIMessage(activity);
				msgDialog.setMessageTitle(activity.getString(R.string.guidebook_download_confirm));
				float size = 0;
				// Adds up fileSize over every pending update, then divides by 1024*1024 to show
				// megabytes with two decimals; 3145728 gives "3.00 MB".
				for (int i = 0; i < UIGuidebookThemeList.GuidebookUpdateArray().size(); i++) {
					size += UIGuidebookThemeList.GuidebookUpdateArray().get(i).fileSize;
				}
				size /= (1024 * 1024);
				msgDialog.setMessageBody(String.format(activity.getResources().getString(R.string.guidebook_msg_download), UIGuidebookThemeList.getTypeName())+"\n"+
						activity.getString(R.string.guidebook_file_size)+String.format("%.2f", size)+" MB");
				msgDialog.setPositiveButtonListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NaviKingService.beepValneVelHome();
						UIGuidebookDownloadProcess control = (UIGuidebookDownloadProcess) SceneManager.getController(R.layout.info_guidebook_download_process);
						// The download screen gets the full update array and is told to go back to
						// the theme list when it finishes.
						control.setDownloadList(UIGuidebookThemeList.GuidebookUpdateArray());
						control.SetGoBackResIdAfterDone(R.layout.info_guidebook_theme_list);
						SceneManager.setUIView(R.layout.info_guidebook_download_process);
						msgDialog.dismiss();
					}
				});
				msgDialog.show();			
			}
		});
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) { // 列表選取訂的event
				NaviKingService.beepValneVelHome();
				mSelIndex = position;
				// The row position indexes the update array directly, which works because
				// refreshList adds rows in that array's order.
				mItem = UIGuidebookThemeList.GuidebookUpdateArray().get(mSelIndex);
				
				UIGuidebookIntro GuidebookIntro = (UIGuidebookIntro) SceneManager.getController(R.layout.info_guidebook_intro);
				GuidebookIntro.setGuidebookInfo(mItem);
				// The delete button is hidden on the intro screen when it is opened for an update.
				GuidebookIntro.showDelBtn(false);
				
				SceneManager.setUIView(R.layout.info_guidebook_intro);
			}
		});
	}

	protected void loadSubViews() {

	}

	protected void onEnter() {
		super.onEnter();
		// Rebuilds only when flagged, so returning from the intro screen keeps the existing rows
		// and selection.
		if (needRefresh) {
			refreshList();
			needRefresh = false;
		}
	}

	protected void onExit() {
		super.onExit();
	}

	protected void unloadSubViews() {
	}

	private void refreshList() {
		mArray.clear();
		
		// A null update array leaves the display list cleared and not redrawn.
		if(UIGuidebookThemeList.GuidebookUpdateArray() != null) {
			for (int i = 0; i < UIGuidebookThemeList.GuidebookUpdateArray().size(); i++) {
				UIGuidebookThemeList.GuidebookCheckItem item = UIGuidebookThemeList.GuidebookUpdateArray().get(i);
				
				mArray.add(new ListItem(
						ICON_NRM, /* icon */
						R.drawable.icon_small_guidebook_update_off,
						item.name, /* text */
						item.cate/* text2 */
				));
	
			}
			mList.refreshListData(mArray);
			// Restores the last tapped row after the rebuild.
			mList.setSelection(mSelIndex);
		}
	}

	public void needRefresh() {
		this.needRefresh = true;
	}
	
	public int getSelPOIId() {
		return mSelPOIId;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			// The hardware Back key goes through the on-screen Back handler only when that button
			// is shown and enabled, and the key is consumed either way.
			if (btnBack.isShown() && (btnBack.isDisabled() != true)) {
				View.OnClickListener ClickListener = btnBack 
						.getOnClickListener();
	
				if (ClickListener != null)
					ClickListener.onClick(btnBack );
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
