/*
 * Shows the results of a keyword place search as a list. The user can narrow the list by main
 * category, and picking a row opens a detail screen for that result. setSearchResults fills four
 * parallel lists: mAllSearchResults and ppAllDataArray hold every row, while mArray and
 * ppDataArray hold only the rows that pass the current filter. The list widget is bound to mArray,
 * so a clicked position indexes ppDataArray. setFilter rebuilds only the filtered pair from the
 * full pair, and the filter screen is handed mFilterArray, the distinct two-character category
 * prefixes. The back button reopens the keyboard, runs a new search on a worker thread and
 * delivers the results back on the UI thread.
 */
package com.tortafen.ui.info;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.model.POIInfo;
import com.tortafen.navi.LocationEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.CategoryMappingHelper;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.FileUtility;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class UIKeywordList extends UIControl {
	private static final String TAG = "UIKeywordList";
	
	/**
	 * Charset used to decode both category files read by readRawData.
	 */
	private static final String ENC_CHARSET = "BIG5";
	public  static final String DEFAULT_POI_CLASS = "";

	/**
	 * Both paths are static and are rebuilt from the data directory on every init, so each
	 * instance sees the last computed paths.
	 */
	private static String MAIN_CATEGORY_FILE = "";
	private static String CATEGORY_FILE = "";

	/**
	 * Keyed by the first field of each category file line; lookups use two-character prefixes here
	 * and four-character prefixes in subCtgNames.
	 */
	private HashMap<String, String> mainCtgNames = null;
	private HashMap<String, String> subCtgNames = null;

	private ListBox mKWList;
	/**
	 * mArray and ppDataArray stay index-for-index parallel, as do mAllSearchResults and
	 * ppAllDataArray; a filtered row i comes from the same full-list index in both.
	 */
	private ArrayList<ListItem> mArray;
	private ArrayList<ListItem> mAllSearchResults; // 用來保存所有的output
	private ArrayList<KwnBranch> ppAllDataArray;
	private ArrayList<KwnBranch> ppDataArray;
    /**
     * Filled in first-seen order, each prefix added once.
     */
    private ArrayList<String> mFilterArray;//查詢結果種類分類
	
	/**
	 * Last filter given to setFilter; onEnter reapplies it when needRefresh is set.
	 */
	private String mSearchFilter;

	/**
	 * Last raw engine results, written by the search thread and by setSearchResults.
	 */
	private KwnBranch[] searchResults = null;
	private boolean needRefresh;  // When true, onEnter() reloads the stored search results
	private String keyword = "";
	private int ctcode = 0;
	
	

	private CompositeButton btnHome;
	private CompositeButton btnFilter;
	private CompositeButton btnRequery;
	private CompositeButton btnBack;
	private CompositeButton btnBodyRequery;
	private View vNoResults;
	private TextView textTitle;
	private TextView textIndexCount;
	private TextView textBodyTitle;
	
	public static final int RESULT_SORT_CONDITION = 3;

	@Override
	protected void init() {
		Log.v(TAG," init");
		// Set so the first onEnter rebuilds the lists from the stored keyword, code and results.
		needRefresh = true;
		
		MAIN_CATEGORY_FILE = DataDirectoryHelper.GetNaviKingDataPath() + "MainCategory";
		CATEGORY_FILE = DataDirectoryHelper.GetNaviKingDataPath() + "Category";
		mAllSearchResults = new ArrayList<ListItem>();
		mArray = new ArrayList<ListItem>();
		ppAllDataArray = new ArrayList<KwnBranch>();
		ppDataArray = new ArrayList<KwnBranch>();
		mFilterArray = new ArrayList<String>();
		
		textTitle = (TextView) view.findViewById(R.id.info_kw_list_title);
		textIndexCount = (TextView) view.findViewById(R.id.info_kw_list_index_count);
		textBodyTitle = (TextView) view.findViewById(R.id.info_kw_no_result_body_title);

		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnFilter = (CompositeButton) view.findViewById(R.id.btn_filter);
		btnRequery = (CompositeButton) view.findViewById(R.id.btn_requery);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		btnBodyRequery = (CompositeButton) view.findViewById(R.id.btn_body_requery);
		mKWList = (ListBox) view.findViewById(R.id.info_kw_list);
		vNoResults = view.findViewById(R.id.info_kw_no_result_container);

		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				// The filter controller keeps this same list object, so it shows whatever
				// categories the latest setSearchResults collected.
				UIKeywordListFilter ctrl = (UIKeywordListFilter) SceneManager.getController(R.layout.info_kw_list_filter);
				ctrl.setCategories(mFilterArray);
				SceneManager.setUIView(R.layout.info_kw_list_filter);
			}
		});

		btnRequery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				UIInfoMain controlMain=(UIInfoMain) SceneManager.getController(R.layout.info_main);
				// SetKeyboardKeywordInputMode prepares and returns the keyboard controller; its
				// previous screen is set to info_main after the switch, so confirming or leaving
				// the keyboard returns there.
				UIKeyboardInput control = controlMain.SetKeyboardKeywordInputMode();
				SceneManager.setUIView(R.layout.keyboard_input);
			    control.setPrevious(R.layout.info_main);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				Log.v(TAG,"setOnClickListener");
				final UIKeyboardInput kbCtrl = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
				kbCtrl.setText(keyword);
				kbCtrl.setTitleString(activity.getResources().getString(R.string.info_kw_input_title));
				kbCtrl.setInputType(InputType.TYPE_CLASS_TEXT);
				kbCtrl.setInputCondition(1,0);
				kbCtrl.setSupportedInputs(15);
				kbCtrl.setSaveKeyboardInputMode(true);
				kbCtrl.setActiveInputType(SettingsManager.getKeyboardInputMode());
				kbCtrl.setQuickSpellParams(1); 
				kbCtrl.EnableConfirmToPrevious(false);
				kbCtrl.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
					@Override
					public void OnInputDone(final CharSequence input) {
						if( input.length() != 0 ){
							Log.v(TAG,"setKeyboardInputListener = OnInputDone ");
							// A single character below 0x80, such as "a", is rejected with a
							// dialog. A single non-ASCII character or any input of two or more
							// characters goes on to the search.
							if(input.length() == 1 && input.charAt(0) < 0x80){
								final UIMessage dialog = new UIMessage(NaviKing.getInstance(), 3);
								dialog.setMessageTitle(NaviKing.getInstance().getString(R.string.info_kw_title));
								dialog.setMessageBody(NaviKing.getInstance().getString(R.string.keyboard_least_two_chars));
								dialog.show();
							}
							else{
								// Launch a thread to query the data
								kbCtrl.EnableConfirmToPrevious(false);
								/* capitalize A~Z*/
								final String kw  = input.toString().toUpperCase();
								// Captured into a final local so the worker thread uses the code
								// in effect when the search was started.
								final int ct     = ctcode;
								String strTitle  = activity.getResources().getString(R.string.info_query);
								final String strMsg    = activity.getResources().getString(R.string.info_kw_querying_msg);
								final ProgressDialog dialog = ProgressDialog.show(activity, strTitle+"\""+input+"\"", strMsg);
								
								Thread search = new Thread(new Runnable() { public void run() {
									// When this mode is 1, the engine is reinitialised and
									// cleared, the match count is fetched, and then each branch is
									// pulled by index. Otherwise a single call returns the whole
									// array.
									if (UIKeyboardInput.mInputTypeForPOIAgain == 1)
									{
										KwnEngine.engineInit();
										KwnEngine.poiClearBranches();
										int result = KwnEngine.poiFindBranches(kw, true, ct, "", 0, 0, 0, 70, 0);
										// The count sizes the array, so zero matches gives an
										// empty array rather than null.
										searchResults = new KwnBranch[result];
										for (int i = 0; i < result; i++) {
											searchResults[i] = KwnEngine.poiGetNthBranch(i);
										}
									}
									else
									{
										searchResults = KwnEngine.GetPoiFindBranches(kw, true, false, ct, "", 0, 0, 0, 70, 0);
									}
									
									// setSearchResults runs on the UI thread, where the list
									// data is read. Its return value picks the next screen.
									final KwnBranch[] found = searchResults;

									activity.runOnUiThread(new Runnable() { public void run() {
										// The returned count is the unfiltered total. Exactly one
										// match skips the list and opens its detail screen; zero
										// or several go to the list, where onEnter shows either
										// the no-results view or the rows. The progress dialog is
										// dismissed only after the screen has changed.
										final int length = setSearchResults(input.toString(), ct, found);
										if(length == 1) {
											openSingleResult();
										} else {
											SceneManager.setUIView(R.layout.info_kw_list);
										}
										dialog.dismiss();
									}});
								}});
								search.start();
							}	
						}
					}
				});
				// The keyboard's previous screen is read before the switch and written back right
				// after it, so whatever setUIView records there is replaced with the saved value.
				int previous = SceneManager.getController(R.layout.keyboard_input).getPrevious();
				SceneManager.setUIView(R.layout.keyboard_input);
				SceneManager.getController(R.layout.keyboard_input).setPrevious(previous);
			}
		});

		btnBodyRequery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				// Requery - switch to UIKeyboardInput controller
				UIInfoMain controlMain=(UIInfoMain) SceneManager.getController(R.layout.info_main);
				UIKeyboardInput control = controlMain.SetKeyboardKeywordInputMode();
				SceneManager.setUIView(R.layout.keyboard_input);
			    control.setPrevious(R.layout.info_main);
			}
		});

		// The widget keeps mArray, and later refreshes pass the same list after it has been
		// refilled in place.
		mKWList.initListData(mArray);
		mKWList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			    NaviKingService.beepValneVelHome();
			    UIPOIInfo ctrl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
				// The position is valid for ppDataArray because that list is rebuilt in step with
				// mArray by both setSearchResults and setFilter.
				ctrl.setKwnBranchData(ppDataArray.get(position), getPOIInfoByPPDATA(activity,ppDataArray.get(position)));
				SceneManager.setUIView(R.layout.info_poi_info);
			}
		});
		
		// Runs after the listeners are attached; on a missing or unreadable file it shows a toast
		// and leaves the screen via returnToPrevious.
		readRawData();
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		Log.v(TAG,"onEnter");		
		super.onEnter();
		// Only true after init, because setSearchResults clears the flag. A search that passes its
		// results in directly therefore is not rebuilt here, and it shows all of its rows
		// unfiltered.
		if(needRefresh)
		{
			setSearchResults(keyword, ctcode, searchResults);
			setFilter(mSearchFilter);
			needRefresh = false;
		}

    	// The layout is chosen from the unfiltered count, so a filter that matches nothing still
    	// shows the list layout with an empty list rather than the no-results view.
    	if (mAllSearchResults.size() > 0) {
    		textTitle.setText(activity.getString(R.string.info_kw_title));
    		textIndexCount.setVisibility(View.VISIBLE);
    		mKWList.setVisibility(View.VISIBLE);
    		vNoResults.setVisibility(View.INVISIBLE);
    		btnFilter.setVisibility(View.VISIBLE);
    		btnRequery.setVisibility(View.VISIBLE);
    		btnBack.setVisibility(View.GONE);
    	} else {
		    Log.v(TAG,"No results");
    		textTitle.setText(activity.getString(R.string.info_no_data_searched));
    		textIndexCount.setVisibility(View.INVISIBLE);
    		mKWList.setVisibility(View.INVISIBLE);
    		vNoResults.setVisibility(View.VISIBLE);
    		textBodyTitle.setText("\"" + keyword + "\"" + activity.getString(R.string.info_no_data_searched));
    		btnFilter.setVisibility(View.GONE);
    		btnRequery.setVisibility(View.GONE);
    		btnBack.setVisibility(View.VISIBLE);
    	}
    	
	}

	@Override
	protected void onExit() {
	}

	@Override
	protected void unloadSubViews() {
	}

	private void readRawData() {
		// Each line is expected as "code name" separated by one space. Empty lines and lines that
		// do not split into exactly two fields are skipped, and a repeated code keeps the later
		// name.
		mainCtgNames = new HashMap<String, String>();
		subCtgNames = new HashMap<String, String>();

		FileInputStream fis = null;
		FileInputStream fis2 = null;
		try {
			// Reading mainCategory
			String line;
			String[] pairs;
			fis = new FileInputStream(new File(MAIN_CATEGORY_FILE));
			BufferedReader br = new BufferedReader(new InputStreamReader(fis, ENC_CHARSET));
			while ((line = br.readLine()) != null) {
				if (line.length() == 0)
					continue;
				pairs = line.split(" ");
				if (pairs == null || pairs.length != 2)
					continue;
				mainCtgNames.put(pairs[0], pairs[1]);
			}

			// Reading Category

			fis2 = new FileInputStream(new File(CATEGORY_FILE));
			BufferedReader br2 = new BufferedReader(new InputStreamReader(fis2, ENC_CHARSET));
			while ((line = br2.readLine()) != null) {
				if (line.length() == 0)
					continue;
				pairs = line.split(" ");
				if (pairs == null || pairs.length != 2)
					continue;
				subCtgNames.put(pairs[0], pairs[1]);
			}

		} catch (FileNotFoundException e) {
			// If the second file is missing, mainCtgNames stays filled from the first file; only a
			// read error clears both maps.
			e.printStackTrace();
			Toast.makeText(activity, activity.getResources().getString(R.string.info_kw_file_not_found), Toast.LENGTH_SHORT).show();
			returnToPrevious();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(activity, activity.getResources().getString(R.string.info_kw_read_file_error), Toast.LENGTH_SHORT).show();
			mainCtgNames.clear();
			subCtgNames.clear();
			returnToPrevious();
		} finally {
			// Both streams are closed here whichever way the try block ends, including when the
			// second file was never opened.
			FileUtility.closeQuietly(fis);
			FileUtility.closeQuietly(fis2);
		}
	}

	private POIInfo getPOIInfoByPPDATA(Context context, KwnBranch poiPPDATA){
		POIInfo mPOIInfo = new POIInfo();
		Resources res = context.getResources();
		
		// The checks run in order: movie category first, then parking, which compares the first
		// four characters of the full category with the parking ID, and finally the generic type.
		boolean bMoiveCategory = CategoryMappingHelper.CheckMoviesFilter(activity,Integer.toString(poiPPDATA.category));
		String CATEID_PARKING = CategoryMappingHelper.GetParkingCateID(activity);
		// POI detail type
		if(bMoiveCategory){
			mPOIInfo.poiType = 2;
			mPOIInfo.poiDetailInfoType = 2;
			mPOIInfo.poiTitle = res.getString(R.string.theater_poi_title);
		}else if(poiPPDATA.getFullCategory().substring(0, 4).equals(CATEID_PARKING)){
			mPOIInfo.poiType = 1;
			mPOIInfo.poiDetailInfoType = 1;
			mPOIInfo.poiTitle = res.getString(R.string.parking_poi_title);
		}else{
			mPOIInfo.poiType = 4;
			mPOIInfo.poiDetailInfoType = 5;
			mPOIInfo.poiTitle = res.getString(R.string.info_poi_info);
		}
	
		String CtgNamesTemp = poiPPDATA.getFullCategory();
		
		// The main name comes from the two-character prefix and the sub name from the
		// four-character prefix. A code absent from a map makes that half of the label the text
		// "null".
		String main = mainCtgNames.get(CtgNamesTemp.substring(0, 2));
		String sub = subCtgNames.get(CtgNamesTemp.substring(0, 4));
		mPOIInfo.subBranch = main + ">" + sub;

		mPOIInfo.poiIcon = KwnEngine.getEngineBmp(Integer.toString(poiPPDATA.category));
		mPOIInfo.returnType = 6;		

		return mPOIInfo;
	}

	//------------------------------------------------------
	// setSearchResults
	//-------------------------------------------------------
	public int setSearchResults(String keyword, int ctcode, KwnBranch[] results) 
	{
		// Stores the inputs so a later onEnter can rebuild from them, and clears needRefresh
		// because the lists are rebuilt right here.
		this.keyword = keyword;
		this.ctcode = ctcode;
		this.searchResults = results;
		needRefresh = false;
		
    	mAllSearchResults.clear();
    	mArray.clear();
    	ppAllDataArray.clear();
    	ppDataArray.clear();
    	mFilterArray.clear();
    	
    	// Null or empty results leave all five lists empty, and the method returns 0.
    	if(results != null && results.length>0) {
			for(KwnBranch ppData : results)
			{
				String CityTownName = CityTownManager.GetCityTownName(ppData.citycode, ",");
				String itemName = ppData.getFullName();

				String Dist;
				
				// A distance of 0.0 is taken as not supplied and is computed from the coordinates,
				// which are stored in millionths of a degree; for example, 121500000 becomes
				// 121.5. Otherwise the stored value is shown in its default string form.
				if(ppData.distance==0.0)
				{
					Dist = KwnEngine.getDistByXY(ppData.longitude / 1000000.0, ppData.latitude / 1000000.0, 2);
				}else
					Dist = ppData.distance+"";
				
				ListItem item = new ListItem(KwnEngine.getEngineBmp(Integer.toString(ppData.category)), itemName, CityTownName, Dist, "\u516c\u91cc");
				mAllSearchResults.add(item);
				mArray.add(item);
				ppAllDataArray.add(ppData);
				ppDataArray.add(ppData);
				String categoryTemp = ppData.getFullCategory();
				// Only the two-character main prefix is collected; for example, "0312" and "0355"
				// both add "03" once.
				if (mFilterArray.contains(categoryTemp.substring(0, 2)) == false) {
					mFilterArray.add(categoryTemp.substring(0, 2));
				}
			}
    	}

		//refresh kw list
		activity.runOnUiThread(new Runnable() { public void run() {
			mKWList.refreshListData(mArray);
		}});
		
		return mAllSearchResults.size();
	}
	
    public void setFilter(String filter) 
    {
        mSearchFilter = filter;
    	// Only the filtered pair is rebuilt; the full lists are left untouched, so filters can be
    	// switched without searching again.
    	mArray.clear();
    	ppDataArray.clear();
    	
    	int length = ppAllDataArray.size();

    	
    	for(int i=0;i<length;i++)
    	{
    		// "00" keeps every row. Any other value keeps the rows whose full category starts with
    		// it, so filter "03" keeps "0312" but drops "0103".
    		if(filter.equals("00") || ppAllDataArray.get(i).getFullCategory().startsWith(filter))
    		{
    			mArray.add(mAllSearchResults.get(i));
    			ppDataArray.add(ppAllDataArray.get(i));
    		}
    			
    	}	
			
		//refresh kw list
		activity.runOnUiThread(new Runnable() { public void run() {
			mKWList.refreshListData(mArray);
		}});
	}
	
	// Only use while mKWList has one entry data
	public void openSingleResult() {
        UIPOIInfo ctrl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
		// Reads index 0 of the filtered list; straight after setSearchResults, that list holds the
		// same rows as the full list.
		ctrl.setKwnBranchData(ppDataArray.get(0), getPOIInfoByPPDATA(activity,ppDataArray.get(0)));
		SceneManager.setUIView(R.layout.info_poi_info);
	}
	
	public static String getDistByXY(double lon, double lat, int precision) {
    	// 111.12 km in 1 degree
    	double myLon  = LocationEngine.currPos.Lon;
    	double myLat = LocationEngine.currPos.Lat;
    	
		// Adds the absolute longitude and latitude differences from the current position rather
		// than computing a straight-line distance. For example, 0.1 and 0.05 degrees give 0.15 ×
		// 111.12 = 16.668.
		double distance = (Math.abs(myLon - lon) + Math.abs(myLat - lat)) * 111.12;
		// Results of 100 or more get one decimal, smaller ones two, so 16.668 formats as "16.67".
		String strFmt = distance >= 100 ? "%4.1f" : "%4.2f";
    	return String.format(strFmt, distance);    				
    }
	
    
	@Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        boolean isHandled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if (btnRequery.isShown() && !btnRequery.isDisabled()) {
        		View.OnClickListener ClickListener = btnRequery.getOnClickListener();
                if (ClickListener != null) {
                	ClickListener.onClick(btnRequery);
                }
        	} else if (btnBack.isShown() && !btnBack.isDisabled()) {
        		View.OnClickListener ClickListener = btnBack.getOnClickListener();
        		if (ClickListener != null) {
        			ClickListener.onClick(btnBack);
        		}
        	}
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
        	if (btnFilter.isShown() && !btnFilter.isDisabled()) {
        		View.OnClickListener ClickListener = btnFilter.getOnClickListener();
                if (ClickListener != null) {
                	ClickListener.onClick(btnFilter);
                }
        	}
        } else {
            isHandled = super.onKeyPressed(keyCode, event);
        }

        return isHandled;
    }
}
