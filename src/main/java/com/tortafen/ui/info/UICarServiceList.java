/*
 * Builds and shows a list of car-service branches for the selected CarServiceItem. refreshList
 * queries the engine once per city/town code with the item's first keyword. It drops results at
 * coordinates already accepted, keeps those that pass the category and remaining-keyword filters,
 * and sorts them. Each survivor becomes a ListItem tagged with its branch ubcode. onEnter rebuilds
 * the rows only while the needRefresh flag is set, then pushes mArrayList into the ListBox and
 * sets the breadcrumb label; tapping a row resolves its ubcode back to a branch and hands it, with
 * the shared mPOIInfo, to the POI info screen.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.model.CarService;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UICarServiceList extends UIControl 
{
	private static final String TAG = "UICarServiceList";
    
	private TextView m_txvLabelName;
	/**
	 * Prefix of the breadcrumb label; onEnter joins it to the item's menu text with ">".
	 */
	public String m_szLabelName = "";
	
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private ListBox mListList;
	/**
	 * Rows built by refreshList, reused and cleared on later refreshes; stays null until a refresh
	 * runs with a non-null mCarServiceItem.
	 */
	private ArrayList<ListItem> mArrayList;
	
	/**
	 * Must be set before onEnter, which reads strMenuItem from it without a null check.
	 */
	public CarService.CarServiceItem mCarServiceItem = null;
	/**
	 * One template object reused for every tap; subBranch and poiIcon are overwritten on each
	 * selection.
	 */
	private POIInfo	mPOIInfo;
	/**
	 * When true, the next onEnter rebuilds the rows; refreshList clears it.
	 */
	private boolean	needRefresh = true;
	
	@Override
	protected void init()
	{
		Log.v(TAG, " init ");
		// Reset so the first entry after init always rebuilds the list.
		needRefresh = true;
		m_txvLabelName = (TextView) view.findViewById(R.id.car_service_label_name);
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
 		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mListList = (ListBox) view.findViewById(R.id.car_service_list_list);
		mListList.initListData(new ArrayList<ListItem>());
		
		mPOIInfo = new POIInfo() {
			{
				poiType = 4;
				poiTitle = activity.getResources().getString(R.string.info_poi_info);
				subBranch = activity.getResources().getString(R.string.car_service_title);
				poiDetailInfoType = 5;
			}
		};
		
		mListList.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
    		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) 
    		{
    			NaviKingService.beepValneVelHome();
    			
    			ListItem item = (ListItem) arg0.getItemAtPosition(position);
    			// The id tag holds the ubcode stored by refreshList; a null lookup result leaves
    			// the tap with no effect beyond the beep.
    			KwnBranch mKwnBranchData = KwnEngine.GetPOIBranchByUbcode(item.getIdTag());
    			
    			if (mKwnBranchData != null){
    				UIPOIInfo mPOIInfoControl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
    				// subBranch takes the breadcrumb text currently shown, not the fixed title set
    				// in init.
    				mPOIInfo.subBranch = m_txvLabelName.getText().toString();
    				mPOIInfoControl.setKwnBranchData(mKwnBranchData, mPOIInfo);
    				// The row's icon is stored on the shared mPOIInfo after it is handed over but
    				// before the view switch.
    				mPOIInfo.poiIcon = item.getEngineBmp();
    				SceneManager.setUIView(R.layout.info_poi_info);
    			}
    		}  
     	});
		
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnBack.setOnClickListener(onBtnBack);
	}
	
	private View.OnClickListener onBtnHome = new View.OnClickListener() {	
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.home);			
		}
	};
	
	private View.OnClickListener onBtnBack = new View.OnClickListener() {	
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			returnToPrevious();
		}
	};
	
	@Override
	protected void loadSubViews()
	{
	}
	
	@Override
	protected void onEnter()
	{
		super.onEnter();
		if (needRefresh) {
			refreshList();
		}
		// Runs even when no rebuild happened, so the list box is repopulated with the current rows
		// on every entry.
		mListList.refreshListData(mArrayList);
		m_txvLabelName.setText(m_szLabelName + ">" + mCarServiceItem.strMenuItem);
	}
	
	@Override
	protected void onExit()
	{
		super.onExit();
	}

	@Override
	protected void unloadSubViews() 
	{
	}

	public void needRefresh() {
		needRefresh = true;
	}
	
	public void refreshList() { 
		Log.d(TAG, "refreshList()");
		
		// Cleared first, so a null mCarServiceItem still counts as refreshed and the next entry
		// will not retry.
		needRefresh = false;
		
		if (mCarServiceItem != null) {
			ArrayList<KwnBranch> nearKwnBranchList = new ArrayList<KwnBranch>();

			String[] szKWords;
			
			// A null keyword becomes a single empty string so szKWords[0] always exists. A keyword
			// of "A&B" searches for "A" and then requires "B" in each full name.
			if (mCarServiceItem.KeyWord == null) {
				szKWords = new String[1];
				szKWords[0] = "";
			}
			else
				szKWords = mCarServiceItem.KeyWord.split("&");
			
       	
       		// An empty list gets code 0 so the loop runs one query; the item's own list is
       		// modified, so the 0 stays for later refreshes.
       		if (mCarServiceItem.CityTownList.size() == 0)
       			mCarServiceItem.CityTownList.add(0);
       		
       		ArrayList<KwnBranch> kbResultList = new ArrayList<KwnBranch>();
       		for (int c = 0; c < mCarServiceItem.CityTownList.size(); c++) {
       			KwnBranch[] kbs = KwnEngine.GetPoiFindBranches(szKWords[0], true, false, mCarServiceItem.CityTownList.get(c), "", 0, 0, 0, 3000, 0);
           		for (int i = 0; i < kbs.length; i++) {
           			kbResultList.add(kbs[i]);
           		}
       		}
       		
       		for (int i = 0; i < kbResultList.size(); i++) {
       			KwnBranch kb = kbResultList.get(i);
       			if (kb.name.contains("萬華服務廠")) 
       				Log.d(TAG, "name=" + kb.name + ", latitude=" + kb.latitude + ", longitude=" + kb.longitude + ", address=" + kb.address);
       			// Duplicates are detected by exact latitude and longitude equality against
       			// branches already accepted, so the first hit in query order wins.
       			boolean bDup = false;
       			for (int j = 0; j < nearKwnBranchList.size(); j++) {
       				KwnBranch k = nearKwnBranchList.get(j);
       				if (k.latitude == kb.latitude && k.longitude == kb.longitude) {
       					bDup = true;
       					break;
       				}
       			}
       			
       			if (!bDup) 
       				if (mCarServiceItem.CategoryList == null || mCarServiceItem.CategoryList.length() <= 0 || mCarServiceItem.CategoryList.contains(kb.getFullCategory())) {
	       				boolean allMatched = true;
	       				// Starts at 1 because keyword 0 was already used as the search term; every
	       				// remaining keyword must appear in the full name.
	       				for (int k = 1; k < szKWords.length; k++)
	       					if (!kb.getFullName().contains(szKWords[k])) {
	       						allMatched = false;
	       						break;
	       					}
	       				if (allMatched) {
	       					nearKwnBranchList.add(kb);
	       				}
       				}
       		}
 			       		
       		Collections.sort(nearKwnBranchList, KwnBranch.comperator);
       		
       		
			if (mArrayList == null)  		
				mArrayList = new ArrayList<ListItem>();
			else			
				mArrayList.clear();
			
			// Icon cache keyed by category code
			Map<String, Bitmap> BmpArray = new HashMap<String, Bitmap>();
			
			for (int i = 0; i < nearKwnBranchList.size(); i++) {  			
				String name = nearKwnBranchList.get(i).getFullName();			
				float dist = (float) nearKwnBranchList.get(i).distance;
					
				// Each row gets a formatter fixed at two decimals, so a distance of 3.5 is shown
				// as "3.50".
				NumberFormat nf = NumberFormat.getInstance();	
				String area = CityTownManager.GetCityTownName(nearKwnBranchList.get(i).citycode, ",");
				
				nf.setMaximumFractionDigits(2);
				nf.setMinimumFractionDigits(2);
				
				Bitmap listIcon;
				// Each category's bitmap is fetched from the engine once per refresh and reused
				// for later rows of the same category.
				if (BmpArray.containsKey(Integer.toString(nearKwnBranchList.get(i).category)))
					listIcon = BmpArray.get(Integer.toString(nearKwnBranchList.get(i).category));
				else {
					listIcon = KwnEngine.getEngineBmp(Integer.toString(nearKwnBranchList.get(i).category)); 
					BmpArray.put(Integer.toString(nearKwnBranchList.get(i).category), listIcon);
				}
				
				
				ListItem item = new ListItem(listIcon, name, area, nf.format(dist), "公里");  
				// The ubcode tag is what the item click listener passes back to the engine.
				item.setIdTag(nearKwnBranchList.get(i).ubcode);
				mArrayList.add(item);		
			} 
		}
	}
	/**
	 * The back key fires the back button's listener only when the button is shown and enabled, and
	 * is consumed in either case; other keys go to the superclass.
	 */
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode );
		
		boolean result = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back key.
				CompositeButton btnBack = (CompositeButton) this.view.findViewById(R.id.btn_back);	
				if (btnBack.isShown() == true && btnBack.isDisabled() == false ) {
					View.OnClickListener ClickListener = btnBack.getOnClickListener();
					if (ClickListener != null)
						 ClickListener.onClick(btnBack);
				}				
				result = true;
				break; 		
			default:
				result = super.onKeyPressed(keyCode, event);
				break;	
		}			
		return result;	
	} 	
}
