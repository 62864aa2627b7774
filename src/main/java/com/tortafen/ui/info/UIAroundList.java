/*
 * Shows the nearby-POI results screen: a caller hands in an array of branches plus a title and
 * branch path, and on a refreshing entry the array is sorted and up to 70 entries become list rows
 * with an icon, name, city/town text and a distance in kilometres. An empty array hides the list
 * and shows the no-data texts instead. Tapping a row fills a POIInfo, passes it with the matching
 * branch to the UIPOIInfo controller and switches to that view. Callers set the data, call
 * needRefresh() and then show this view, because onEnter rebuilds only while the flag is set.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.model.POIInfo;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.CityTownManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class UIAroundList extends UIControl {

	private static final String TAG = "UIAroundList";
	private CompositeButton m_btnHome , m_btnBack;
	private TextView mTitle;
	private TextView mNoPOIDataTitle;
	private TextView mNoPOIDataSuggest;
	/**
	 * Position of the tapped row, or -1 for none; it is kept across re-entries so coming back from
	 * the detail page keeps the highlight.
	 */
	private int mSelIndex = -1;
	
	private String mSubBranch;
	private String mSubTitle;
	private ListBox mList;
	/**
	 * Holds the branches in the same order as the rows in mArray, so a click position indexes both
	 * lists.
	 */
	private ArrayList<KwnBranch> kwnDataArray;
	private ArrayList<ListItem> mArray;
	private KwnBranch[] mKwnNEARPOIArray;
	private Bitmap mListIcon;
	private POIInfo mPOIInfo;

	private boolean needRefresh;
	
	@Override
	protected void init() {
		Log.v(TAG, " init ");
		needRefresh = true;
		
		m_btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		m_btnBack = (CompositeButton)view.findViewById(R.id.btn_back);

		mTitle = (TextView)view.findViewById(R.id.around_list_title);
		
		mNoPOIDataTitle = (TextView)view.findViewById(R.id.tv_no_poi_data_title);
		mNoPOIDataSuggest = (TextView)view.findViewById(R.id.tv_no_poi_data_suggest);
		
		m_btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		m_btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
                returnToPrevious();
			}
		});

		mArray = new ArrayList<ListItem>();
		mList = (ListBox) view.findViewById(R.id.around_list);
		mList.initListData(mArray);
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		if (needRefresh)
		{
			/**
			 * mSelIndex初始化在needRefresh才會被重置
			 * 否則每次onEnter，便會把指標move!!
			 */
			mSelIndex = -1;
			// The selection is reset and the old rows are pushed to the widget before
			// refreshList() rebuilds the rows.
			mList.setSelection(mSelIndex);
			mList.setHighlightPos(mSelIndex);
			
			mList.refreshListData(mArray);
			refreshList();
			needRefresh = false;
		}
		
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {

	}

	/**
	 * Needs setKwnNEARPOIArray() to have been called first; the array is dereferenced without a
	 * null check.
	 */
	private void refreshList() {
		mTitle.setText(mSubTitle);
		if (!mArray.isEmpty())
			mArray.clear();
		
		NumberFormat nf = NumberFormat.getInstance();
		
		// A fresh POIInfo is built on each refresh; the click handler later overwrites its icon
		// and branch path for the tapped row.
		mPOIInfo = new POIInfo() {
			{
				poiType = 4;
				poiTitle = activity.getResources().getString(R.string.info_poi_info);
				subBranch = mSubBranch;
				poiDetailInfoType = 5;
			}
		};

		kwnDataArray = new ArrayList<KwnBranch>();
		
		{
			if (mKwnNEARPOIArray.length > 0)
			{
				
				// Arrays.sort reorders the caller's array in place, so the caller sees the sorted
				// order too.
				Arrays.sort(mKwnNEARPOIArray,KwnBranch.comperator);
				// show at most 70 results
				for (int i=0; i<mKwnNEARPOIArray.length && i<70; i++)
				{
					float dist = (float) mKwnNEARPOIArray[i].distance / 1000.0f; //UNIT from m to km
					
					/**
					 * 依程式確定多少KM
					 * 例如，超過100KM就不需小數點後兩位
					 */
					if (mKwnNEARPOIArray[i].distance >= 100000)
					{
						nf.setMaximumFractionDigits(1);
						nf.setMinimumFractionDigits(1);
					}
					else
					{
						nf.setMaximumFractionDigits(2);
						nf.setMinimumFractionDigits(2);
					}
					
					String location = CityTownManager.GetCityTownName(mKwnNEARPOIArray[i].citycode, ",");					

					ListItem item = new ListItem(KwnEngine.getEngineBmp(mKwnNEARPOIArray[i].getFullCategory()),
							mKwnNEARPOIArray[i].getFullName(),
							location,
							nf.format(dist), "公里");
					mArray.add(item);
					kwnDataArray.add(mKwnNEARPOIArray[i]);
				}
				
				mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						NaviKingService.beepValneVelHome();
						// A position equal to the row count has no matching entry in mArray or
						// kwnDataArray, so the click is ignored.
						if(position == mArray.size())
							return;
						mSelIndex = position;
						mPOIInfo.poiIcon = mArray.get(mSelIndex).getEngineBmp();
						mPOIInfo.subBranch = mSubBranch;

						// The first four digits of the six-digit category name the sub-category.
						// When one is found, everything after the first ">" in the branch is
						// replaced by it.
						String strSubCat = ((NaviKing)activity).getSubCategoryName(
								kwnDataArray.get(mSelIndex).getFullCategory().substring(0, 4));
						if (strSubCat != null)
						{
							String str[] = mSubBranch.split(">");
							if (str != null)
								mPOIInfo.subBranch = str[0] + ">" + strSubCat;
							Log.v(TAG, "  str[0] + > + strSubCat= " + str[0] + ">" + strSubCat);
						}						
						
						UIPOIInfo mPOIInfoControl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
						// The detail controller receives its data before the view switch, so the
						// data is in place when that screen is shown.
						mPOIInfoControl.setKwnBranchData(kwnDataArray.get(mSelIndex), mPOIInfo);
						
						SceneManager.setUIView(R.layout.info_poi_info);

					}
				});
				
				mList.refreshListData(mArray);
				
				mList.setVisibility(View.VISIBLE);
				mNoPOIDataTitle.setVisibility(View.INVISIBLE);
				mNoPOIDataSuggest.setVisibility(View.INVISIBLE);
			}
			else // no POI found
			{
				mNoPOIDataTitle.setVisibility(View.VISIBLE);
				mNoPOIDataSuggest.setVisibility(View.VISIBLE);
				mList.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
	public void setKwnNEARPOIArray(KwnBranch[] nearKwnPOIArray) {
		mKwnNEARPOIArray = nearKwnPOIArray;
	}
	
	public void setIcon(Bitmap bmp) {
		mListIcon = bmp;
	}
	
	public void setSubBranch(String subBranch) {
		mSubBranch = subBranch;
	}
	
	public void setSubTitle(String subTitle) {
		mSubTitle = subTitle;
	}
	
	public void needRefresh() {
		needRefresh = true;
	}
	
    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
    	Log.i(TAG, toString() + ".onKeyPressed(), keyCode = " + keyCode + ", getAction() = " + event.getAction());
    	boolean retval = true;
    	
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		// When the back button is shown and enabled, the back key runs the same listener as
    		// tapping it, and the key is reported as handled either way; all other keys go to the
    		// base class.
    		m_btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
    		
    		if(m_btnBack.isShown() && !m_btnBack.isDisabled()){
    			View.OnClickListener ClickListener = m_btnBack.getOnClickListener();
    			if(ClickListener != null){
    				ClickListener.onClick(m_btnBack);
    			}
    			
    		}
    	}
    	else{
    		retval = super.onKeyPressed(keyCode, event);
    	}
    	
    	return retval;
    }
	
}
