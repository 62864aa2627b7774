/*
 * Lists routes or trips and opens route details for the row the user picks. A caller supplies data
 * with one of the setRouteInfo overloads, plus station ids, a departure time slot and a sort
 * keyword; clearCache marks the list stale and the next onEnter rebuilds it once through
 * refreshList. RouteInfo results are ordered by where the keyword appears in each route name;
 * OnlyExpressPathInfo trips are sorted by their own ordering, filtered to the time slot, and
 * mOEPIShownIndex maps each shown row back to its trip. Clicks open the fixed route info screen
 * for categories 1104 to 1106 and the general one otherwise. Home, back and the back key clear the
 * data before leaving.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.OnlyExpressPathInfo;
import com.tortafen.jni.POIInfoEx;
import com.tortafen.jni.RouteInfo;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.BusNtvEngineManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists routes from one of two sources: RouteInfo results, or OnlyExpressPathInfo trips filtered
 * by departure time. Only one of pRIE and pOEPI is non-null after setRouteInfo.
 */
public class UIRouteList extends UIControl {

	// Local members
	private RouteInfo[] pRIE ;
	/**
	 * Number of valid entries in pRIE; refreshList loops up to this count, not the array length.
	 */
	private int mRIELength;
	private OnlyExpressPathInfo[] pOEPI ;
	private int mOEPILength;
	private int mCategoryID;

    private ListBox mRouteList;
    private ImageView mListEndDiv;
    private CompositeButton mBtnHome;
    private CompositeButton mBtnBack;
    
    /**
     * True after init or clearCache; onEnter rebuilds the list and clears it, so later entries
     * reuse the shown list.
     */
    private boolean needRefresh;

    private int mSelectTime =0; //0 Before noon, 1 Afternoon,, 2 Night
    
    private int mStartStationPOIID;
	private int mEndStationPOIID;
	/**
	 * Count of trips that passed the time filter on the last refresh; zero shows the not-found
	 * label.
	 */
	private int mtimeResultLength;
	// Index in pOEPI of each shown list item, since the time filter skips some
	private ArrayList<Integer> mOEPIShownIndex = new ArrayList<Integer>();
	
	/**
	 * Used only to order RouteInfo results in refreshList.
	 */
	private String mSortKeyword = "" ;	
	
	// Controller overrides	
	@Override
	protected void init() {
		// Makes the first onEnter build the list.
		needRefresh = true;
        
	    mBtnHome = (CompositeButton)view.findViewById(R.id.route_btn_home);
		mBtnBack = (CompositeButton)view.findViewById(R.id.route_btn_back); 
		

        mBtnHome.setOnClickListener(onBtnHome);
        mBtnBack.setOnClickListener(onBtnBack);


        mRouteList = (ListBox)view.findViewById(R.id.route_list_list);
		ArrayList<ListItem> routesArray = new ArrayList<ListItem>();
		// The list starts empty and is filled by refreshList.
		mRouteList.initListData(routesArray);
		mListEndDiv = (ImageView) view.findViewById(R.id.listbox_end_div);
	}
	
	@Override
	protected void loadSubViews() { 
	}
	
	@Override
	protected void unloadSubViews() { 
	}
	
	// Local 
	private void resetCache()
	{
		// Drops both data sources and the category; needRefresh is left as it is.
		pRIE = null;
		mRIELength = 0;	
		pOEPI = null;
		mOEPILength = 0;	
		mCategoryID = 0;
	}
	
	private void setResultsFound(boolean isFound)
	{
		// When nothing is found, the label replaces the list: list and end divider become GONE and
		// the index count INVISIBLE.
		TextView notFound = (TextView)view.findViewById(R.id.label_notfound);
		if(!isFound) {
			notFound.setVisibility(View.VISIBLE);
			mRouteList.setVisibility(View.GONE);
			mListEndDiv.setVisibility(View.GONE);
			view.findViewById(R.id.route_list_index_count).setVisibility(View.INVISIBLE);
		} else {
			notFound.setVisibility(View.GONE);
			mRouteList.setVisibility(View.VISIBLE);
			mListEndDiv.setVisibility(View.VISIBLE);
			view.findViewById(R.id.route_list_index_count).setVisibility(View.VISIBLE);
		}
	}


	private String getRouteNameByRouteNameID(int aRouteNameID) {
		
		int bus = BusNtvEngineManager.getBus();
		
		String RouteRname = BusNtvEngine.GetRouteNameByRouteNameID(bus, aRouteNameID);
		
		return RouteRname;
	}
	
	private String getBusinessNameByRouteID(int aRouteID) {
		
		// Stays null when the route has no business ids.
		String BIZname = null;
		
		int bus = BusNtvEngineManager.getBus();
		
		int BizRootCount = BusNtvEngine.GetBusinessIDCount(bus, aRouteID);
        
		if (BizRootCount > 0) {
        	
			BIZname = BusNtvEngine.GetBusinessName(bus, BusNtvEngine.ReadBusinessIDData(bus, BizRootCount)[0]);
		}		
		
		return BIZname;
	}
	
	protected String GetPOINameByPOIID(int POIID) {
		
		String POIname = "";
		
		int bus = BusNtvEngineManager.getBus();
		
	    int inxPOI = BusNtvEngine.GetPOIbyID(bus, POIID);
	    
	    // An index of 0 or less counts as not found and the name stays empty.
	    if(inxPOI >0)
	    {
	    	POIInfoEx[] PIE3 = BusNtvEngine.ReadPOIData(bus, inxPOI);
	    	POIname = PIE3[0].POINAME;
	    }
	    return POIname;
	}
	
	
	public int getmStartStationPOIID() {
		return mStartStationPOIID;
	}

	public void setmStartStationPOIID(int mStartStationPOIID) {
		this.mStartStationPOIID = mStartStationPOIID;
	}

	public int getmEndStationPOIID() {
		return mEndStationPOIID;
	}

	public void setmEndStationPOIID(int mEndStationPOIID) {
		this.mEndStationPOIID = mEndStationPOIID;
	}
	
	public void setDepartureTime(int mSelTime) {	
		
		// Values 0, 1 and 2 select a slot in Check_STime; any other value turns the time filter
		// off.
		mSelectTime = mSelTime;

	}
	
	public String getSortKeyword() {
		return mSortKeyword;
	}

	public void setSortKeyword(String sortKeyword) {
		mSortKeyword = sortKeyword;
	}
	
	protected boolean Check_STime(short Time)
	{
		// Time is in minutes and each range includes both ends, so 720 passes slots 0 and 1 and
		// 1080 passes slots 1 and 2. Example: 750 passes only slot 1. Negative values or values
		// above 1440 fail every slot.
		boolean bCheck = true ;
		
		switch (mSelectTime) {
		
		    case 0:  // Before noon
			  if (!( Time >=0 && Time <=720 ))
			  {
				bCheck = false ;  
		      }
			  break ;
		
		    case 1:  // Afternoon
			  if (!( Time >=720 && Time <=1080 ))
			  {
				bCheck = false ;  
		      }
			  break ;
		
		    case 2:  // Night
			  if (!( Time >=1080 && Time <=1440 ))
			  {
				bCheck = false ;  
		      }
			  break ;
			  
		    default:
		
			  break ;
		}
 
	return bCheck;
	}

	protected String getTimeString(int iHour, int iMin)
	{
		// Pads each part to two digits: (7, 5) gives "07:05" and (14, 30) gives "14:30".
		return (iHour < 10 ? ("0" + iHour) : Integer.toString(iHour)) + ":" + (iMin < 10 ? ("0" + iMin) : Integer.toString(iMin));
	}
	
	private String getHSRTrainNumber(String aRouteName) {
        // Returns the text before the first '-', or the whole name when there is none.
        String str_tmp[] = aRouteName.split("-");        
        return str_tmp[0];
	}
	
    @Override
    protected void onEnter() {

        super.onEnter();
        // The list is rebuilt only when marked stale; otherwise the earlier rows stay.
        if(needRefresh){
        	refreshList();
        	needRefresh = false;
        }
    }

	@Override
	protected void onExit() {
		super.onExit();
	}
	
    private View.OnClickListener onBtnHome = new View.OnClickListener() {
		public void onClick(View v) {
            	
            	NaviKingService.beepValneVelHome();
            	
            	//clear pre scene's cache
            	resetCache();
            	// Data is cleared before switching to the home layout.
            	SceneManager.setUIView(R.layout.home);

        }
    };     

	private View.OnClickListener onBtnBack = new View.OnClickListener() {
		public void onClick(View v) {
        	        	
        	NaviKingService.beepValneVelHome();
        	//clear pre scene's cache
        	resetCache();
        	returnToPrevious();
        	
        }
    }; 
	
    private AdapterView.OnItemClickListener onItemSelected = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
			NaviKingService.beepValneVelHome();
			UIRouteInfo iRI;
			ListItem selItem = (ListItem)parent.getItemAtPosition(position);		
			
			// Rows for these categories are expected from the OnlyExpressPathInfo source: the row
			// position goes through mOEPIShownIndex because the time filter skips trips. Other
			// categories index pRIE directly, which matches the sorted order the rows were built
			// from.
			if ( (mCategoryID == 1104)||(mCategoryID == 1105) || (mCategoryID == 1106))
			{			
                // These categories share the fixed route info layout
                UIRouteInfoFixed iRIFixed = (UIRouteInfoFixed) SceneManager.getController(R.layout.info_route_info_fixed);
                // The target is cleared and given route and title before it is shown, and its
                // selector is reset after the view switch.
                iRIFixed.clearCacheFix();
                iRIFixed.setRoute(selItem.getTag(), mCategoryID);
                iRIFixed.setTitleLabel(getRouteNameByRouteNameID(pOEPI[mOEPIShownIndex.get(position)].RouteNameID));
                SceneManager.setUIView(R.layout.info_route_info_fixed);
                iRIFixed.resetSelectorInfo();

			}
	        else
	        {
                iRI = (UIRouteInfo) SceneManager.getController(R.layout.info_route_info);
                iRI.clearCache();
                iRI.setRoute(selItem.getTag(), mCategoryID);
                iRI.setTitleLabel(getRouteNameByRouteNameID(pRIE[position].RouteNameID));
                SceneManager.setUIView(R.layout.info_route_info);
                iRI.resetSelectorInfo();
                Log.d("UIRouteList", "route id=" + selItem.getTag());
	        }

		}
	};
	public void setRouteInfo(RouteInfo[] iRIE, int iRIELength, int iCatagory)
	{
		// Setting one source nulls the other, so refreshList picks this one. needRefresh is not
		// touched here; the caller uses clearCache to force a rebuild.
		pRIE = iRIE ;
		mRIELength = iRIELength;
		mCategoryID = iCatagory;
        pOEPI = null;
	}
	public void setRouteInfo(OnlyExpressPathInfo[] iOEPI, int iOEPILength, int iCategory)
	{
		pOEPI = iOEPI;
		mOEPILength= iOEPILength;

		mCategoryID = iCategory;
        pRIE = null;
	}
	
	// Common Refresh
	
	private static int getLikelyValue(String likelyStr, String keyword) {
		// Gives Integer.MAX_VALUE when the keyword is absent from the name, so such names sort last.
		int index = likelyStr.indexOf(keyword);
		return index < 0 ? Integer.MAX_VALUE : index;
	}
	
	private void refreshList() {
		
		if(pRIE != null)
		{
		
            // If there is no route...
            if(mRIELength==0) 
                setResultsFound(false);
            else
                setResultsFound(true);
		
		  // Sort by likely results: the position of the current keyword in each route name.
		  // Sorts the whole array in place, not just the first mRIELength entries. Items are built
		  // from the sorted array, so pRIE[position] matches the clicked row.
		  Arrays.sort(pRIE, new Comparator<RouteInfo>() {
			  // Both values are non-negative, so the subtraction cannot overflow. Example with
			  // keyword "A": "AB" gives 0 and "XA" gives 1, so "AB" comes first. Each comparison
			  // looks up two names in the engine.
			  public int compare(RouteInfo a, RouteInfo b) {
				  return getLikelyValue(getRouteNameByRouteNameID(a.RouteNameID), mSortKeyword)
						  - getLikelyValue(getRouteNameByRouteNameID(b.RouteNameID), mSortKeyword);
			  }
		  });		
		    ArrayList<ListItem> routesArray = new ArrayList<ListItem>();
		    int bus = BusNtvEngineManager.getBus(); 
			for (int i = 0; i < mRIELength; i++) {
	            
				String inxSL = BusNtvEngine.GetRouteNameByRouteID(bus, pRIE[i].RouteID);
							
				//Business
				int BizRootCount = BusNtvEngine.GetBusinessIDCount(bus, pRIE[i].RouteID);                    
                // The business column is empty when the route has no business ids.
                String inxBIZ = BizRootCount > 0 ? BusNtvEngine.GetBusinessName(bus, BusNtvEngine.ReadBusinessData(bus, BizRootCount)[0]) : "";
		            				            			
				// Data
				ListItem item = new ListItem(R.drawable.blank,inxSL, inxBIZ);
				item.setTag(pRIE[i].RouteID);
				routesArray.add(item);
			}
	        mRouteList.refreshListData(routesArray);
	        mRouteList.setOnItemClickListener(onItemSelected);
		}
		else if(pOEPI != null)
		{
			// Counters and row mapping are reset so a rebuild starts fresh.
			mtimeResultLength =0;
			mOEPIShownIndex.clear();
			
			// If there is no route...
			if(mOEPILength==0) 
			{
				// This first state comes from the raw trip count and is replaced after filtering
				// below.
				setResultsFound(false);
		    }
			else
			{
				setResultsFound(true);
			}
			
		  // Uses OnlyExpressPathInfo's natural ordering, so that type must be Comparable.
		  Arrays.sort(pOEPI);		
		
		ArrayList<ListItem> routesArray = new ArrayList<ListItem>();
		int bus = BusNtvEngineManager.getBus(); 
		for (int i = 0; i < mOEPILength; i++) {
            
			String inxSL = BusNtvEngine.GetRouteNameByRouteID(bus, pOEPI[i].RouteID);
			
			//Check the departure time is the keyword time
			if(Check_STime(pOEPI[i].Time))
			{
				mtimeResultLength ++;
			    
			    // Example: Time 845 gives hour 14 and min 5, shown as "14:05"; Etime is split the
			    // same way for arrival.
			    int hour = pOEPI[i].Time /60 ; 
			    int min = pOEPI[i].Time - hour*60;
			    int ehour = pOEPI[i].Etime /60 ;
			    int emin = pOEPI[i].Etime - ehour*60 ;
			    
			    // The same two station names appear on every row, looked up from the stored POI
			    // ids.
			    String depstation = GetPOINameByPOIID(mStartStationPOIID);
			    String arrstation = GetPOINameByPOIID(mEndStationPOIID);			   
				//Data
			    ListItem item;
			    if(mCategoryID == 1104)//Train
			    {
			    	// For category 1104 the train type name is appended to the route name.
			    	String strTrainType= BusNtvEngine.GetTrainTypeName(bus, pOEPI[i].Type);
			    	item = new ListItem(R.drawable.blank,inxSL + " "+ strTrainType , getTimeString(hour,min) +"("+ depstation +")"+" - "+ getTimeString(ehour,emin)+"("+ arrstation +")");			    
			    }
			    else if(mCategoryID == 1105)//HSR
			    {
			    	item = new ListItem(R.drawable.blank, inxSL, getTimeString(hour,min) +"("+ depstation +")"+" - "+ getTimeString(ehour,emin)+"("+ arrstation +")");
			    }
				else
				{
					item = new ListItem(R.drawable.blank,inxSL , getTimeString(hour,min) +"("+ depstation +")"+" - "+ getTimeString(ehour,emin)+"("+ arrstation +")");
				}
				item.setTag(pOEPI[i].RouteID);			
				routesArray.add(item);
				// Records the trip index so a click on this row finds its trip in pOEPI.
				mOEPIShownIndex.add(i);
			}

		}
		
        // Show the not-found label when no route matches the selected time
        if(mtimeResultLength ==0) 
        {
		    // Overrides the earlier state: trips may exist, but if none fall in the selected slot
		    // the not-found label is shown.
		    setResultsFound(false);
		}
		else
		{
		    setResultsFound(true);
		}        
        
        mRouteList.refreshListData(routesArray);
        mRouteList.setOnItemClickListener(onItemSelected);
	  }
        
	}
	@Override
	public void clearCache () {
        // Only marks the list stale; the stored data stays until the next onEnter rebuilds it.
        needRefresh = true;
	}
	
    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
    	Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
        boolean bResult = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                bResult = true;
                // The back key is always consumed; the back button's listener runs only when the
                // button is shown and not disabled.
                if(mBtnBack.isShown() && !mBtnBack.isDisabled()) {
                	View.OnClickListener clickListener = mBtnBack.getOnClickListener();
                	if(clickListener != null) clickListener.onClick(mBtnBack);
                }
                break; 
            default:
                bResult = super.onKeyPressed(keyCode, event);
                break;
        }
        return bResult;
    }        
}
