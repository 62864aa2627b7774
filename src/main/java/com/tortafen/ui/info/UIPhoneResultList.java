/*
 * Shows the places found for a phone number and lets the user filter them by main category, open
 * one place's detail screen, or look up another number. setKwnBranchData stores the raw results
 * and needRefresh flags them, so the next onEnter rebuilds the lists through refreshList. The
 * displayed lists mArray and ppDataArray stay index-aligned with the full lists mAllSearchResults
 * and ppAllDataArray, so setFilter can copy matching pairs by position. Before the detail screen
 * opens, checkPOIInfo fills the shared mPOIInfo with the type, title, category path and icon of
 * the chosen branch.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.model.POIInfo;
import com.tortafen.model.SmsFileData;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.sms.SMSFileDBAdapter;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.CategoryMappingHelper;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class UIPhoneResultList extends UIControl {
	private static final String TAG = "UIPhoneResultList";

	/**
	 * Looked up by getPOIInfoByPPDATA with the first two characters of a padded category code;
	 * subCtgNames is keyed by the first four.
	 */
	private HashMap<String,String> mainCtgNames;					
	private HashMap<String,String> subCtgNames;
	/**
	 * Distinct two-character main category prefixes in first-seen order, passed to the filter
	 * screen as the same list object.
	 */
	private ArrayList<String> mFilterArray;
	/**
	 * Rows on screen; row i always belongs to ppDataArray entry i, so clicks index ppDataArray
	 * directly.
	 */
	private ArrayList<ListItem> mArray;
	private ListBox mKWList;							
	/**
	 * Every branch kept by refreshList, aligned with mAllSearchResults, so setFilter can rebuild
	 * the displayed lists without another query.
	 */
	private ArrayList<KwnBranch> ppAllDataArray;
	private ArrayList<KwnBranch> ppDataArray;
	private ArrayList<ListItem> mAllSearchResults;			
	/**
	 * Reused for every selection; checkPOIInfo overwrites its type, title, subBranch and icon each
	 * time, and callers then set returnType.
	 */
	private POIInfo mPOIInfo;
	private TextView mIndexCount;
	private ListBox mList;
	private String mSearchFilter;
	private int mSelPOIId;
	/**
	 * Last tapped row, restored as the list selection on each onEnter.
	 */
	private int mSelIndex;
	private boolean needRefresh;
	private int mReturnType = -1;
	/**
	 * Raw lookup results that refreshList walks; they must be set before a flagged refresh runs.
	 */
	private KwnBranch[] mKwnBranchData;
	private UIPhoneResult phoneResultControl;
	private String mPhoneNum;
	
	@Override
	protected void init() {
		Log.v(TAG, " init");
		
		needRefresh = true;
	
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);				
		
		CompositeButton btnRequery = (CompositeButton) view.findViewById(R.id.btn_requery);		
		CompositeButton btnFilter = (CompositeButton) view.findViewById(R.id.btn_filter);			
		
		mIndexCount = (TextView) view.findViewById(R.id.phone_result_list_index_count);			
		mList = (ListBox) view.findViewById(R.id.phone_result_list_list);					
		
		mAllSearchResults = new ArrayList<ListItem>();										
		mArray = new ArrayList<ListItem>();													
		ppAllDataArray = new ArrayList<KwnBranch>();										
		ppDataArray = new ArrayList<KwnBranch>();											
		mFilterArray = new ArrayList<String>();												
		
		mList.initListData(mArray);
		
		// Uses the same view id as mList, so both fields name one list widget.
		mKWList = (ListBox) view.findViewById(R.id.phone_result_list_list);					
		mKWList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
			NaviKingService.beepValneVelHome();
			UIPOIInfo ctrl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
			// Builds a fresh POIInfo from the branch's integer category instead of reusing
			// mPOIInfo.
			ctrl.setKwnBranchData(ppDataArray.get(position), getPOIInfoByPPDATA(activity,ppDataArray.get(position)));
			SceneManager.setUIView(R.layout.info_poi_info);
			}
		});
		
		
		// Initial shared detail object; the double-brace initializer sets type 7 and the share
		// title on an anonymous POIInfo subclass.
		mPOIInfo = new POIInfo()
		{{
				poiType = 7;
				poiTitle = activity.getString(R.string.share_info_title);
		}};
		
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		
		btnRequery.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				NaviKingService.beepValneVelHome();
			
				Log.v(TAG, " btnRequery ");
				// Sets up the shared keyboard screen for phone input, prefilled with the last
				// number searched and returning to the info main screen.
				final UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
				control.setInputType(InputType.TYPE_CLASS_PHONE);
				control.setInputCondition(7, 15);
				control.setNumericDisableKeys(".-");
				control.setTitleString(activity.getResources().getString(R.string.info_phone_input_number));
				control.setText(mPhoneNum);
				control.setPrevious(R.layout.info_main);
				control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {

					@Override
					public void OnInputDone(CharSequence input) {
						
						Log.v(TAG, " OnInputDone ");
						// Empty input does nothing, so the keyboard screen stays.
						if(input.length() != 0)
						{
							control.EnableConfirmToPrevious(false);
							mPhoneNum = input.toString();
							
							// One result opens the detail screen directly, several fill this
							// result list, and none falls back to the stored SMS file data.
							KwnBranch[] kwnData = KwnEngine.GetPOIBranchByPhoneAtOnce(mPhoneNum);	 
							UIPOIInfo mPOIInfoControl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
							
							if(kwnData.length > 0)
							{
								Log.v(TAG, " \u96fb\u8a71\u5feb\u67e5POI= " + kwnData.length + "\u7b46");
								
								if(kwnData.length == 1)
								{
									// checkPOIInfo sets type, title and category path but not
									// returnType, so returnType is set after it.
									checkPOIInfo(kwnData[0]);
									mPOIInfo.returnType=7;														
									
									mPOIInfoControl.setKwnBranchData(kwnData[0],mPOIInfo);
									SceneManager.setUIView(R.layout.info_poi_info);
								}
								else
								{
									
									Log.v(TAG, " \u591a\u7b46POI ");
									
									// Re-entering this screen's controller with the new results;
									// needRefresh makes its next onEnter rebuild the lists.
									UIPhoneResultList ctrl = (UIPhoneResultList) SceneManager.getController(R.layout.info_phone_result_list);
									ctrl.setKwnBranchData(kwnData);
									ctrl.needRefresh();
									SceneManager.setUIView(R.layout.info_phone_result_list);
								}
								
							}
							else
							{
								// No POI found for the number: fall back to stored SMS file data
								SMSFileDBAdapter db = new SMSFileDBAdapter(activity);
								// The database is opened and closed around this one query.
								SmsFileData result = db.open().getDataByTel(mPhoneNum);
								db.close();
							
								if(result == null)
								{	
									UIPhoneResult phoneResultControl = (UIPhoneResult) SceneManager.getController(R.layout.info_phone_result);
									phoneResultControl.setPhoneNum(mPhoneNum);
									phoneResultControl.setReturnType(7);						
									SceneManager.setUIView(R.layout.info_phone_result);					
								}
								else
								{
									// A fresh object replaces the shared one, so subBranch and
									// icon from an earlier selection do not carry into the SMS
									// view.
									mPOIInfo = new POIInfo()
									{{
											poiType = 7;
											poiTitle = activity.getString(R.string.share_info_title);
									}};		
								
									mPOIInfo.returnType = 0;
									mPOIInfoControl.setPOIInfo(mPOIInfo);
									mPOIInfoControl.setSMSFileData(result);						
									SceneManager.setUIView(R.layout.info_poi_info);
								}
							}
		
						}
					}
				});
			
				// The listener and settings are in place before the keyboard screen is shown.
				control.EnableConfirmToPrevious(false);
				SceneManager.setUIView(R.layout.keyboard_input);	

				control.setPrevious(R.layout.info_main);
			}
		});
			
		
		btnFilter.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			Log.v(TAG, " btnFilter ");
			UIPhoneResultListFilter control = (UIPhoneResultListFilter) SceneManager.getController(R.layout.info_phone_result_list_filter);
			// The filter screen keeps this same list, so a later refreshList that clears and
			// refills it also changes the rows it builds on its next onEnter.
			control.setCategories(mFilterArray);
			SceneManager.setUIView(R.layout.info_phone_result_list_filter);
			
			}
		});
		
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
				NaviKingService.beepValneVelHome();
				// A tap at index mArray.size(), one past the last data row, is ignored.
				if (position != mArray.size()) {
					mSelIndex = position;
		
					UIPOIInfo mPOIInfoControl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
					// Indexes the filtered ppDataArray, matching the row that was tapped.
					checkPOIInfo(ppDataArray.get(mSelIndex));
					mPOIInfo.returnType=7;	
					
					mPOIInfoControl.setKwnBranchData(ppDataArray.get(mSelIndex),mPOIInfo);
					SceneManager.setUIView(R.layout.info_poi_info);
				} 	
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

		// Without a flagged refresh the current, possibly filtered, lists are kept; the list is
		// still redrawn below so a filter chosen meanwhile appears.
		if (needRefresh) 
		{
			refreshList();
			needRefresh = false;
		}
		mList.refreshListData(mArray);		
		mList.setSelection(mSelIndex);	
	}
	
	/**
	 * Clears all five lists and rebuilds them from mKwnBranchData, so they stay aligned and the
	 * filter resets to every category.
	 */
	private void refreshList() 
	{
		Log.v(TAG, " refreshList() // \u5c07mKwnBranchData\u8f49\u6210mArray");
		
		mArray.clear();
		ppAllDataArray.clear();
		mAllSearchResults.clear();
		ppDataArray.clear();
		mFilterArray.clear();
	
		ListItem item = null;
		for(KwnBranch poiData : mKwnBranchData)
		{
			
			String dist;
			String unit;
			// Coordinates are stored in millionths of a degree, so 121500000 becomes 121.5 before
			// the distance call; with latitude or city code zero, a fixed unknown text is shown
			// instead.
			if(poiData.latitude != 0 && poiData.citycode != 0)
			{
				dist = KwnEngine.getDistByXY(poiData.longitude/1e6, poiData.latitude/1e6, 2);
				unit = "\u516c\u91cc";
			}
			else
			{
				dist = activity.getString(R.string.info_phone_result_list_unknown);
				unit = "";
											  
			}
			
		
			// Branches with a null or empty category are skipped, so they appear in none of the
			// lists or filter codes.
			if (poiData.getFullCategory()!=null && poiData.getFullCategory().length()>0) 	
			{		
				item = new ListItem(KwnEngine.getEngineBmp(poiData.getFullCategory())
									, poiData.getFullName()
									,CityTownManager.GetCityTownName(poiData.citycode,",")									
									, dist
									,unit);
			}
			else
			{
				continue;
			}
												
			
			mAllSearchResults.add(item);
			mArray.add(item);
			ppAllDataArray.add(poiData);
			ppDataArray.add(poiData);
			// Collect the distinct main categories (first two digits) for the filter screen
			String categoryTemp = poiData.getFullCategory();
			// Needs a category of at least two characters; for example "052301" adds "05" once,
			// however many branches share it.
			if(!mFilterArray.contains(categoryTemp.substring(0, 2)))
			{
				mFilterArray.add(categoryTemp.substring(0, 2));
			}
			
			
			
		}				
		
	}
	
	/**
	 * Rebuilds the displayed lists from the full lists, so successive filters do not narrow each
	 * other. "00" keeps every row; any other value keeps branches whose category starts with it,
	 * so "05" keeps "052301".
	 */
	public void setFilter(String filter)
	{
		
		Log.v(TAG, " setFilter ");
		
		mSearchFilter = filter;
		mArray.clear();
		ppDataArray.clear();
		int length = mAllSearchResults.size();

		for(int i = 0;i < length;i++)
		{
			Log.v(TAG, " setFilter i=" + i);
			if(filter.equals("00") || ppAllDataArray.get(i).getFullCategory().startsWith(filter))
			{
				mArray.add(mAllSearchResults.get(i));
				ppDataArray.add(ppAllDataArray.get(i));
			}
		}
		
		// The list widget is refreshed on the UI thread.
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mKWList.refreshListData(mArray);
			}
		});
	}
	
	public void needRefresh() {
		Log.v(TAG, " needRefresh()");
		needRefresh = true;
	}
	
	
	
	/**
	 * Stores the array reference only; the lists are rebuilt when needRefresh was called and the
	 * screen is entered.
	 */
	public void setKwnBranchData(KwnBranch[] _kwnData)
	{
	
		
		Log.v(TAG, " \u50b3\u591a\u7b46POI\u5230UIPhoneResultList\u4e2d... ");
		
		mKwnBranchData = _kwnData;
	}
	
	/**
	 * Classifies the branch by its category string: the movie check wins first, then a
	 * four-character match on the parking id, otherwise the generic place type. The category must
	 * have at least four characters for the parking and sub category lookups.
	 */
	private void checkPOIInfo(KwnBranch poiKwnBranchDATA)
	{
		Log.v(TAG, " checkPOIInfo ");
		
	
		String categoryName;
		boolean bMoiveCategory;
		String CATEID_PARKING;
		
		categoryName = poiKwnBranchDATA.getFullCategory();
		bMoiveCategory = CategoryMappingHelper.CheckMoviesFilter(activity, categoryName);
		CATEID_PARKING = CategoryMappingHelper.GetParkingCateID(activity);
				
			
		if(bMoiveCategory)
		{
		
			mPOIInfo.poiType = 2;	
			mPOIInfo.poiDetailInfoType = 2;
			mPOIInfo.poiTitle = activity.getResources().getString(R.string.theater_poi_title);
		}
		else if(categoryName.substring(0, 4).compareTo(CATEID_PARKING) == 0)
		{
				
			Log.v(TAG, "Integer.toString(poiKwnBranchDATA.category)) = " + categoryName);
			mPOIInfo.poiType = 1;
			mPOIInfo.poiDetailInfoType = 1;
			mPOIInfo.poiTitle = activity.getResources().getString(R.string.parking_poi_title);
	
		}
		else
		{
		
			Log.v(TAG, " mPOIInfo.poiType = POIInfo.POITYPE_POI; ");
			
			mPOIInfo.poiType = 4;
			mPOIInfo.poiDetailInfoType = 5;
			mPOIInfo.poiTitle = activity.getResources().getString(R.string.info_poi_info);
		}
		
		// Reset so the path from an earlier selection does not remain; for main name "A" and sub
		// name "B" it ends as "A>B".
		mPOIInfo.subBranch = "";
		// Look up the main category name (first two digits) in the data file
		try {
			
			
	   		// Each line is a code and a name separated by one space, and the first matching line
	   		// wins. With no match or no file, subBranch stays empty. Errors are only printed.
	   		String fileName  = DataDirectoryHelper.GetNaviKingDataPath() + "MainCategory";
			File f = new File(fileName);															
			if (f.exists())
			{
				// Both category files are read as BIG5 text.
				InputStreamReader read = new InputStreamReader(new FileInputStream(f), "BIG5");
				BufferedReader reader = new BufferedReader(read);
				try {
				String line;
				String value;
				while ((line = reader.readLine()) != null) {
					value=line;
					String [] category = value.split(" ");
				
					if(categoryName.substring(0, 2).compareTo(category[0]) == 0)
					{
						mPOIInfo.subBranch=category[1];
						break;
					}
				}
				} finally {
					reader.close();
				}
			}
		}
		catch (Exception e) { e.printStackTrace(); }
		
		// Append the sub category name (first four digits)
		try
		{
		
	   		String fileName  = DataDirectoryHelper.GetNaviKingDataPath() + "Category";
			File f = new File(fileName);															
			if (f.exists())
			{
				InputStreamReader read = new InputStreamReader(new FileInputStream(f), "BIG5");
				BufferedReader reader = new BufferedReader(read);
				try {
				String line;
				String value;
				while ((line = reader.readLine()) != null) {
					value=line;
					String [] category = value.split(" ");
		
					// Only the first matching line adds to the path; with no match, subBranch
					// keeps just the main name or stays empty.
					if(categoryName.substring(0, 4).compareTo(category[0]) == 0)
					{
						mPOIInfo.subBranch+=">";
						mPOIInfo.subBranch+=category[1];
						break;
					}
				}
				} finally {
					reader.close();
				}
			}
		}
		catch (Exception e) 
		{ e.printStackTrace(); }
				

		mPOIInfo.poiIcon = KwnEngine.getEngineBmp(categoryName);							
	}
	
	/**
	 * Builds a new POIInfo from the integer category, with the same three-way type choice as
	 * checkPOIInfo and returnType 6.
	 */
	private POIInfo getPOIInfoByPPDATA(Context context, KwnBranch poiPPDATA)
	{
		Log.v(TAG, "getPOIInfoByPPDATA \u5f9e\u95dc\u9375\u5b57\u6e05\u55ae\u5230POI\u8cc7\u8a0a");
		
		POIInfo mPOIInfo = new POIInfo(); 
		Resources res = context.getResources();	
		

		boolean bMoiveCategory = CategoryMappingHelper.CheckMoviesFilter(activity, Integer.toString(poiPPDATA.category));
		String CATEID_PARKING = CategoryMappingHelper.GetParkingCateID(activity);
		
	
		if(bMoiveCategory)
		{
		
			mPOIInfo.poiType = 2;	
			mPOIInfo.poiDetailInfoType = 2;
			mPOIInfo.poiTitle = res.getString(R.string.theater_poi_title);
		}
		else if(("0000" + Integer.toString(poiPPDATA.category)).substring(0, 4).equals(CATEID_PARKING))
		{
			mPOIInfo.poiType = 1;
			mPOIInfo.poiDetailInfoType = 1;
			mPOIInfo.poiTitle = res.getString(R.string.parking_poi_title);
		}
		else
		{
			mPOIInfo.poiType = 4;
			mPOIInfo.poiDetailInfoType = 5;
			mPOIInfo.poiTitle = res.getString(R.string.info_poi_info);
		}						
			
		
		// Five-digit category codes lost their leading zero
		String CtgNamesTemp;
		
		// For example 52301 becomes "052301", giving main key "05" and sub key "0523".
		if(Integer.toString(poiPPDATA.category).length() == 5)
		{
			CtgNamesTemp = "0" + Integer.toString(poiPPDATA.category);
		
		}
		else
		{
			CtgNamesTemp = Integer.toString(poiPPDATA.category);
		}

		String main = mainCtgNames.get(CtgNamesTemp.substring(0, 2));
		String sub = subCtgNames.get(CtgNamesTemp.substring(0, 4));
		
		
		mPOIInfo.subBranch = main +">"+ sub;
	
		Log.v(TAG, " mPOIInfo.subBranch =" + mPOIInfo.subBranch);
		
		mPOIInfo.poiIcon = KwnEngine.getEngineBmp(Integer.toString(poiPPDATA.category));							
		
		mPOIInfo.returnType = 6;
		
		return mPOIInfo;
	}
	
	public void setReturnType(int type)
	{
		mReturnType = type;
	}
	

}
