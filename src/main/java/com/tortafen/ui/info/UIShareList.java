/*
 * Lists saved SMS place records and opens the one the user picks. refreshList reads all
 * non-deleted rows through SMSFileDBAdapter and keeps only rows of data types 1, 5 and 6. It fills
 * three parallel structures at matching positions: the ListItem array shown in the ListBox, the
 * SmsFileData records, and their database row indexes. A list click stores the position and hands
 * the record to the UIPOIInfo controller, and getSelRowIndex and getSelShareInfo read the same
 * position later. The list is reloaded on entry only while the needRefresh flag is set, which init
 * and the delete-all dialog both do.
 */
package com.tortafen.ui.info;

import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.POIInfo;
import com.tortafen.model.SmsFileData;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.sms.SMSFileDBAdapter;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UIShareList extends UIControl {

	private ListBox mList;
	private ArrayList<ListItem> mArray;
	private CompositeButton btnDelAll;

	private TextView mIndexCount;
  	private TextView tvMsg;
	/**
	 * True means the next onEnter rebuilds the list from the database; it is cleared after each
	 * rebuild.
	 */
	private boolean needRefresh;
  	private int mSelIndex;
  	/**
  	 * After refreshList, list row n is the record mShareList[n] with database row mRowIndex[n].
  	 */
  	private SmsFileData[] mShareList;
  	private int[] mRowIndex;
	
  	/**
  	 * Asks for confirmation first. Only the positive button removes every entry, flags a refresh
  	 * and shows this page again so it can be rebuilt, showing the empty state.
  	 */
  	private View.OnClickListener onClickDelAll = new View.OnClickListener() {
  		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			final UIMessage dialog = new UIMessage(activity, 0);
			dialog.setMessageTitle(activity.getString(R.string.share_confirm_delete));
			dialog.setMessageBody(activity.getString(R.string.share_delete_all));
			dialog.setPositiveButtonListener(new View.OnClickListener() {
				public void onClick(View v) {
					NaviKingService.beepValneVelHome();
					// 更新資料狀態
					SMSFileDBAdapter dbAdapter = new SMSFileDBAdapter(activity);
					dbAdapter.open().removeAllEntries();
					dbAdapter.close();
					// 更新清單
					needRefresh();
					SceneManager.showUIView(R.layout.info_share_list);
					dialog.dismiss();
				}
			});
			dialog.show();
  		}
  	};
	
	@Override
	protected void init() {
		needRefresh = true;

		mList = (ListBox) view.findViewById(R.id.share_list);

		mArray = new ArrayList<ListItem>();

		mList.initListData(mArray);

		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		btnDelAll = (CompositeButton) view.findViewById(R.id.btn_delete_all);
		// 清單索引數
		mIndexCount = (TextView) view.findViewById(R.id.share_list_index_count);
		// 沒有分享資料訊息
		tvMsg = (TextView) view.findViewById(R.id.label_share_empty);
		// Add your logic here.
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
						
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.info_main);
			}
		});

		
		// The delete-all button is optional in the layout, so it is wired, shown or hidden only
		// when found.
		if(btnDelAll != null)
			btnDelAll.setOnClickListener(onClickDelAll);
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				NaviKingService.beepValneVelHome();
				// Stored so getSelRowIndex and getSelShareInfo later return the record the user
				// clicked.
				mSelIndex = position;
				// 進入POI點標資訊
				POIInfo mPOIInfo = new POIInfo() {
					{
						poiType			= 7;
						poiTitle		= activity.getString(R.string.share_info_title);
					}
				};
				UIPOIInfo mPOIInfoControl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
				mPOIInfoControl.setPOIInfo(mPOIInfo);
				mPOIInfoControl.setSMSFileData(mShareList[mSelIndex]);
				SceneManager.setUIView(R.layout.info_poi_info);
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
		
		// Skips the database read when nothing has flagged a change since the last rebuild.
		if (needRefresh) {
			refreshList();
			needRefresh = false;
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	/**
	 * The normal and highlighted icon of each kind use the same drawable.
	 */
	private static final int ICON_SEARCH_NRM = R.drawable.icon_small_search_off;
	private static final int ICON_SEARCH_HLT = R.drawable.icon_small_search_off;
	private static final int ICON_SHARE_NRM = R.drawable.icon_small_share_off;
	private static final int ICON_SHARE_HLT = R.drawable.icon_small_share_off;

	private void refreshList() {
		mArray.clear();
		int dataCount = 0;
		// 從資料來源更新Shared data List
		SMSFileDBAdapter dbAdapter = new SMSFileDBAdapter(activity.getApplicationContext());
		Cursor c = null;
		dbAdapter.open();
		try{
			// get all non-deleted entries
			c = dbAdapter.getAllNonDeletedEntries();
			// 交由 activity 管理 cursor
			activity.startManagingCursor(c);
			// requery re-runs the query so the count reflects the current table. A SQLException is
			// only logged and leaves dataCount at 0, which takes the empty branch.
			c.requery();
			dataCount = c.getCount();
		}catch(SQLException e ){
			e.printStackTrace();
		}
		

		if (dataCount > 0){
			mIndexCount.setVisibility(TextView.VISIBLE);
			mList.setVisibility(ListBox.VISIBLE);
			tvMsg.setVisibility(TextView.INVISIBLE);
			if (btnDelAll != null)
				btnDelAll.setVisibility(View.VISIBLE);
			// Sized for every row read; after filtering, only the first mArray.size() entries line
			// up with list rows.
			mShareList = new SmsFileData[dataCount];
			mRowIndex = new int[dataCount];
			// fill dataList with value 
			int inx = 0;
			if( c.moveToFirst() ){
				// Columns are read by position, so this depends on getAllNonDeletedEntries
				// returning them in exactly this order.
				do{
					int rowIndex 			= c.getInt(0);	// row index, used for querying the database by row
					int isDeletedBack		= c.getInt(1);
					String senderPhoneNum	= c.getString(2);
					String poiName			= c.getString(3);
					String poiAddr			= c.getString(4);
					String poiPhone			= c.getString(5);
					float lat				= c.getFloat(6);
					float lon				= c.getFloat(7);
					int dataType			= c.getInt(8);
					long timestamp			= c.getLong(9);
					mShareList[inx] 		= new SmsFileData(isDeletedBack, senderPhoneNum, poiName, poiAddr, poiPhone, lat, lon, dataType, timestamp);
					mRowIndex[inx] 			= rowIndex;
					inx++ ;
				}while( c.moveToNext() );
			}
			dbAdapter.close();
			for( int i = 0;i < dataCount; i++){
				// Compacts the arrays in place: when row i produces a list item, it is copied to
				// index before, which is that item's list position. Example: types 1, 3, 5 give
				// items for rows 0 and 2, and row 2 moves to index 1 to match its list row.
				int before = mArray.size();
				if(mShareList[i].getDataType() == 1){ // 分享
					mArray.add(new ListItem(ICON_SHARE_NRM, ICON_SHARE_HLT, mShareList[i].getPoiName(), mShareList[i].getPoiAddress()));
				}
				else if (mShareList[i].getDataType() == 5) { // 搜尋地址
					mArray.add(new ListItem(ICON_SEARCH_NRM, ICON_SEARCH_HLT, mShareList[i].getPoiName(), mShareList[i].getPoiAddress()));
				}
				else if (mShareList[i].getDataType() == 6) { // 搜尋電話
					mArray.add(new ListItem(ICON_SEARCH_NRM, ICON_SEARCH_HLT, mShareList[i].getPoiName(), mShareList[i].getPoiPhone()));
				}
				if (mArray.size() > before) {
					mShareList[before] = mShareList[i];
					mRowIndex[before] = mRowIndex[i];
				}
			}
			// The counter starts at the first row. For example, 3 rows show "1/3".
			mIndexCount.setText("1/"+ mArray.size());
			mList.refreshListData(mArray);
		}else{// data list is empty
			mIndexCount.setVisibility(TextView.INVISIBLE);
			mList.setVisibility(ListBox.INVISIBLE);
			tvMsg.setVisibility(TextView.VISIBLE);
			if (btnDelAll != null)
				btnDelAll.setVisibility(View.INVISIBLE);
			dbAdapter.close();
		}
		// The cursor is released from activity management before closing, so the activity does not
		// requery or close it again.
		if (c != null) {
			activity.stopManagingCursor(c);
			c.close();
		}
	}
	
	public void needRefresh()
	{
		needRefresh = true;
	}

	/**
	 * Both getters use the position from the last list click and assume refreshList has filled the
	 * arrays.
	 */
	public int getSelRowIndex() {
		return mRowIndex[mSelIndex];
	}
	
	public SmsFileData getSelShareInfo(){
		return mShareList[mSelIndex];
	}

	/**
	 * Back presses the back button, returning to the info menu when it is shown and enabled; other
	 * keys go to the base class.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean isHandled = true;
		// Add code here to handle special key clicks when needed.
		if(keyCode == KeyEvent.KEYCODE_BACK) { // Back key
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnBack);
			}
		} else {
			// Fall back to default handler.
			isHandled = super.onKeyPressed(keyCode, event);
		}
		return isHandled;
	}

	
}
