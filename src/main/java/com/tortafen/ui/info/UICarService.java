/*
 * Shows one car service menu as a grid of buttons and opens the item list for the chosen button.
 * The caller must assign mCarServiceMenu before the screen is entered. onEnter rebuilds the button
 * data from it on each visit, lays the grid out in two columns in landscape and one otherwise, and
 * keeps an "n/total" position label in step with selection and scrolling. A click stores the
 * chosen index, fills UICarServiceList with the item and the label, loads that list on a
 * background thread under a progress dialog, and switches to it on the UI thread.
 */
package com.tortafen.ui.info;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.CarService;
import com.tortafen.model.CompositeButtonData;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

import java.util.ArrayList;

public class UICarService extends UIControl {

	private static final String TAG = "UICarService";
	private CompositeButton mBtnHome;

	private CompositeButton mBtnBack;
	
	/**
	 * While this is null, onEnter builds and binds nothing, and the screen keeps whatever it
	 * showed before.
	 */
	public CarService.CarServiceMenu mCarServiceMenu = null;
	
	private TextView m_txvLabelName;
	private TextView mIndexCount;
	private GridView mGridView;
	
	/**
	 * Kept between visits, so re-entering the screen restores the selection and counter of the
	 * last chosen item.
	 */
	private int mSelectedIndex = 0;
	
	private ArrayList<CompositeButtonData> namesList = new ArrayList<CompositeButtonData>();

	@Override
	protected void init() {
		Log.v(TAG," init ");
		
		m_txvLabelName = (TextView) view.findViewById(R.id.car_service_label_name);
		
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mIndexCount = (TextView) view.findViewById(R.id.info_list_index_count);
		mGridView = (GridView) view.findViewById(R.id.gridview_items);
		
		mBtnHome.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		mBtnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.info_main);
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
		
		if (mCarServiceMenu != null) {
			m_txvLabelName.setText(mCarServiceMenu.DialogTitle);
			
			// Cleared first because onEnter runs on every visit and would otherwise append
			// duplicate buttons.
			namesList.clear();

			for (int i = 0; i < mCarServiceMenu.MenuItems.size(); i++) {
				CarService.CarServiceItem menuItem = mCarServiceMenu.MenuItems.get(i);
				CompositeButtonData btnData = new CompositeButtonData(menuItem.strMenuItem, -1, -1, -1, false, new OnClickListener() {
					public void onClick(View btn) {
						NaviKingService.beepValneVelHome();
						// The tag is the position set by ServiceMenuAdapter.getView. It is found
						// both on direct button clicks and on grid item clicks, which pass the
						// item view (the same button).
						mSelectedIndex = ((Integer)btn.getTag()).intValue();
						
						final UICarServiceList ctrl = (UICarServiceList) SceneManager.getController(R.layout.info_car_service_list);
						ctrl.mCarServiceItem = mCarServiceMenu.MenuItems.get(mSelectedIndex);
						ctrl.m_szLabelName = m_txvLabelName.getText().toString();
						String str = ctrl.m_szLabelName + ">" + ctrl.mCarServiceItem.strMenuItem;
						
						// Dialog
						String strTitle = activity.getResources().getString(R.string.info_query);
						String strMsg = activity.getResources().getString(R.string.info_kw_querying_msg);
						final ProgressDialog dialog = ProgressDialog.show(activity, strTitle + ": " 
								+ str, strMsg);
						
						// refreshList runs off the UI thread so the progress dialog can show while
						// the list loads. The view switch and the dismiss must go back to the UI
						// thread, which runOnUiThread does.
						new Thread(new Runnable()
						{
							public void run()
							{	
								ctrl.refreshList();
								
								activity.runOnUiThread(new Runnable()
								{
									public void run()
									{
										// back on the UI thread after loading the list
										SceneManager.setUIView(R.layout.info_car_service_list);
										dialog.dismiss();
									}
								});
							}
						}).start();
					}				
				});
				
				namesList.add(btnData);
			}
			
			if (NaviKing.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
			{	
				mGridView.setNumColumns(2);
			}else{
				mGridView.setNumColumns(1);
			}
			
			mGridView.setAdapter(new ServiceMenuAdapter(activity, namesList));
			
			mGridView.setSelection(mSelectedIndex);
			// Integer addition happens before string concatenation, so index 0 in a list of 5
			// reads "1/5".
			mIndexCount.setText(mSelectedIndex+1 + "/" + namesList.size());
			
			mGridView.setOnItemClickListener(new OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Checks the index range and skips disabled buttons before reusing the
					// button's own click handler.
					if (position >= 0 && position < namesList.size()) {

						CompositeButtonData btn = namesList.get(position);
						if (!btn.isDisable()) {
							btn.onClickListener.onClick(view);
						}
					}
				}
			});
			
			mGridView.setOnItemSelectedListener(new OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					mIndexCount.setText(position+1 + "/" + namesList.size());
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
				
			});
			
			mGridView.setOnScrollListener(new OnScrollListener(){

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// While the grid sits at the top, a remembered selection past the first item
					// keeps its own number instead of showing 1.
					if (firstVisibleItem == 0 && mSelectedIndex > 0) {
						mIndexCount.setText(mSelectedIndex+1 + "/" + namesList.size());
					}else {
						mIndexCount.setText(firstVisibleItem+1 + "/" + namesList.size());
					}
				}					
			});
		}		
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean result = false;
		
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		switch (keyCode) {
		// As on the search screen, Back is consumed whether or not the back button can act.
		case KeyEvent.KEYCODE_BACK: {
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnBack);
			}
			result = true;
			break;
		}
		
		default:
			result = super.onKeyPressed(keyCode, event);
		}
		
		return result;
	}
	
	private class ServiceMenuAdapter extends BaseAdapter {
		int mCount = 0;
		ArrayList<CompositeButtonData> mDataList;
		private Context mContext;
		public ServiceMenuAdapter(Context c, ArrayList<CompositeButtonData> _dataList) {
			mContext = c;
			mDataList = _dataList;
		}
		public int getCount() {
			return mDataList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			CompositeButton btn;
			// A recycled view is reused when one is given. Every property is set again below
			// because a reused button still carries the previous row's label, listener and tag.
			if (convertView == null) { 
				LayoutInflater vi = LayoutInflater.from(mContext);
				btn = (CompositeButton) vi.inflate(R.layout.item_button, null);
			} else {
				btn = (CompositeButton) convertView;
			}
			
			CompositeButtonData btnData = mDataList.get(position);
			btn.setLabelMaxWidth(btn.getWidth());
			btn.setLabelString(btnData.lable);
			btn.settingDotNumber(btnData.dot_number);
			btn.setOnClickListener(btnData.onClickListener);
			btn.setDisabled(btnData.isDisable());
			// The tag lets the shared click handler find which menu item was pressed.
			btn.setTag(new Integer(position));
			btn.init(mContext);
			// An unfocusable button lets the GridView keep key focus and report item clicks and
			// selection, which the listeners set in onEnter depend on.
			btn.setFocusable(false);
			
			return btn;
		}
	}
}
