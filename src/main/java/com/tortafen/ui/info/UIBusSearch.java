/*
 * Drives the bus-route search screen, which switches between a search panel and an area-picking
 * list inside one view. Picking an area stores an engine area code and its label. The keyword
 * comes back from the shared keyboard screen through a listener. The search button queries the
 * native bus engine with the keyword and area held at that moment, hands the routes to the route
 * list controller and switches to it. Keyword and area state survive leaving and re-entering the
 * screen until clearCache resets them, and onEnter redraws the button labels from that state.
 */
package com.tortafen.ui.info;

import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.RouteInfo;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.BusNtvEngineManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UIBusSearch extends UIControl 
{
    private CompositeButton mBtnBusHome, mBtnBusBack;
    private CompositeButton mBtnArea, mBtnKeyword, mBtnSearch;
    private CompositeButton mBtnAreaHome, mBtnAreaBack;
    
    private ViewGroup mGroupBusSearch;
    private ViewGroup mGroupAreaChoose;
    
    private ListBox mListArea;
    private ArrayList<ListItem> mArrayArea;
    /**
     * Resource id of the visible panel. It is -1 until a panel is first chosen, so onEnter only
     * restores a panel after setActiveGroupId has run once.
     */
    private int activeGroupId = -1;
    
    private String mKeyword = "" ;
    /**
     * True only while mKeyword holds text the user typed. While false, the keyword button shows
     * the placeholder string and the keyboard is not prefilled from the label.
     */
    private Boolean mbIsInput = false;
    /**
     * Engine area code of the chosen area, or -1 for none, which makes the search use the
     * unfiltered route count.
     */
    private int mSearchArea = -1 ;
    private String mStrArea = "" ;
    
    // Maps list positions to the area codes used by the bus engine
    private int[] area={0,1,2,5,3,4} ;
    
    protected void init() 
    {
        mBtnBusHome = (CompositeButton) view.findViewById(R.id.bus_btn_home);
        mBtnBusBack = (CompositeButton) view.findViewById(R.id.bus_btn_back);
        mBtnArea = (CompositeButton) view.findViewById(R.id.bus_btn_area);
        mBtnKeyword = (CompositeButton) view.findViewById(R.id.bus_btn_keyword);
        mBtnSearch = (CompositeButton) view.findViewById(R.id.bus_btn_search);
        
        mBtnAreaHome = (CompositeButton) view.findViewById(R.id.area_btn_home);
        mBtnAreaBack = (CompositeButton) view.findViewById(R.id.area_btn_back);
        
        mGroupBusSearch = (ViewGroup)view.findViewById(R.id.content_bus_search);
        mGroupAreaChoose = (ViewGroup)view.findViewById(R.id.content_bus_area);
        
        mArrayArea = new ArrayList<ListItem>();
        // Entry order here must line up with the area table: list position n is sent to the engine
        // as area[n].
        mArrayArea.add( new ListItem(activity.getResources().getString(R.string.info_bus_north)) );
        mArrayArea.add( new ListItem(activity.getResources().getString(R.string.info_bus_northwest)) );
        mArrayArea.add( new ListItem(activity.getResources().getString(R.string.info_bus_center)) );
        mArrayArea.add( new ListItem(activity.getResources().getString(R.string.info_bus_southwest)) );
        mArrayArea.add( new ListItem(activity.getResources().getString(R.string.info_bus_south)) );
        mArrayArea.add( new ListItem(activity.getResources().getString(R.string.info_bus_east)) );
        
        mListArea = (ListBox)view.findViewById(R.id.bus_area_list);
        mListArea.initListData(mArrayArea);
        mListArea.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                    {
                        NaviKingService.beepValneVelHome();
                        // The position stored here is overwritten by the loop, which ends on
                        // area[position]; tapping the fourth entry (position 3) leaves 5 in
                        // mSearchArea.
                        mSearchArea = position ;
                        // for bus Api
                        for (int i = 0 ; i<=position ; ++i) {
                        	mSearchArea = area[i] ;
                        }
                        
                        ListItem item = (ListItem)parent.getItemAtPosition(position);
                        mStrArea = item.getText() ;
                        mListArea.setHighlightPos(position);
                        mBtnArea.setLabelString(mStrArea);
                        
                        Log.d("Area","area="+mSearchArea);
                        // Choosing an area returns straight to the search panel.
                        setActiveGroupId(R.id.content_bus_search);
                    }
                }
        );
        
		mBtnBusHome.setOnClickListener(onBtnHome);
		mBtnBusBack.setOnClickListener(onBtnBusBack);
		mBtnArea.setOnClickListener(onBtnArea);
		mBtnKeyword.setOnClickListener(onBtnKeyword);
		mBtnSearch.setOnClickListener(onBtnSearch);
		
		// The area panel reuses the home handler, but its back button only switches back to the
		// search panel instead of leaving the screen.
		mBtnAreaHome.setOnClickListener(onBtnHome);
		mBtnAreaBack.setOnClickListener(onBtnBusSearch);
    }
    
    protected void loadSubViews() {
	}
    
    protected void onEnter()    
    {
        super.onEnter();
        
        // Rebinds the area list each time the screen is shown.
        mListArea.refreshListData(mArrayArea);

        if ( this.activeGroupId != -1) {
            setActiveGroupId(activeGroupId);
        }
        
        if (mBtnKeyword != null) {
        	// mKeyword can be null after clearCache, so the label falls back to the placeholder in
        	// that case too.
        	if (mbIsInput && mKeyword != null) {
                mBtnKeyword.setLabelString(mKeyword);
        	} else {
            	mBtnKeyword.setLabelString( activity.getResources().getString(R.string.search_keyword));
        	}
        }
        
        // The area label is restored only while an area code is held; otherwise the button keeps
        // its current label.
        if (mBtnArea != null && mSearchArea != -1 && mStrArea != null ) {
            mBtnArea.setLabelString(mStrArea);
        }
    }
    
     protected void onExit() 
	{
		super.onExit();
		// Resets to the search panel so the next onEnter shows it even if the user left from the
		// area list.
		setActiveGroupId(R.id.content_bus_search);
	}
    
	protected void unloadSubViews() {
	}
	
	/**
	 * Forgets keyword and area and restores both button placeholders; a search run afterwards uses
	 * an empty keyword and no area filter.
	 */
	public void clearCache() 
	{
		if ( mBtnKeyword != null) {
            mBtnKeyword.setLabelString( activity.getResources().getString(R.string.search_keyword));
        }
		mKeyword = null ;
		mbIsInput = false ;
		
		if ( mBtnArea != null) {
			mBtnArea.setLabelString(activity.getResources().getString(R.string.bus_search_area));
		}
		mSearchArea = -1 ;
		mStrArea = null ;
	}
    
    public int getActiveGroupId()
    {
        return this.activeGroupId;
    }
    
	public void setActiveGroupId(int viewGroupId) 
    {
        activeGroupId = viewGroupId;
        
        // Ids other than the two panel ids are stored but leave visibility unchanged.
        switch ( activeGroupId )
        {
        case R.id.content_bus_search :
            mGroupBusSearch.setVisibility(View.VISIBLE);
            mGroupAreaChoose.setVisibility(View.INVISIBLE);
            break;
        case R.id.content_bus_area :
            mGroupBusSearch.setVisibility(View.INVISIBLE);
            mGroupAreaChoose.setVisibility(View.VISIBLE);
            break;    
        }
    }
	
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean handled = false;

		// Back tries the search panel's back button first, then the area panel's. A button counts
		// only when shown and enabled, and the key is reported handled even if neither fires.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// Simulate pressing back button if available
			if (mBtnBusBack.isShown() && !mBtnBusBack.isDisabled()) {
				View.OnClickListener ClickListener = mBtnBusBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(mBtnBusBack);
				}
			} else if (mBtnAreaBack.isShown() && !mBtnAreaBack.isDisabled()) {
				View.OnClickListener ClickListener = mBtnAreaBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(mBtnAreaBack);
				}
			}
			handled = true;
		} else {
			handled = super.onKeyPressed(keyCode, event);
		}
		
		return handled;
	}

	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		public void onClick(View v) {
			
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.home);
		}
	};
	
	private View.OnClickListener onBtnBusBack = new View.OnClickListener() {
		public void onClick(View v) {
			
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.info_lines);
		}
	};
	
	private View.OnClickListener onBtnBusSearch = new View.OnClickListener() {
		public void onClick(View v) {
			
			NaviKingService.beepValneVelHome();
			setActiveGroupId(R.id.content_bus_search);
		}
	};
	
	private View.OnClickListener onBtnArea = new View.OnClickListener() {
		public void onClick(View v) {
			
			NaviKingService.beepValneVelHome();
			setActiveGroupId(R.id.content_bus_area);
		}
	};
	
	private View.OnClickListener onBtnKeyword= new View.OnClickListener() {
		public void onClick(View v) {
			
			NaviKingService.beepValneVelHome();
			// The keyboard screen is a shared controller, so every setting this screen needs is
			// reapplied each time it is opened.
			UIKeyboardInput control = (UIKeyboardInput)SceneManager.getController(R.layout.keyboard_input);
			CharSequence orgStr = mBtnKeyword.getLabelString();
			// Prefill only with a user keyword, because otherwise the label holds the placeholder
			// text.
			if (orgStr != null && mbIsInput==true) {
				control.setText(orgStr);
			}
			control.setInputType(InputType.TYPE_CLASS_TEXT);
			control.setInputCondition(0, 0);
			control.setTitleString(activity.getResources().getString(R.string.keyboard_title));
			control.setSaveKeyboardInputMode(false);
			control.setActiveInputType(4);
			control.setSupportedInputs(14);
			control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
				
				public void OnInputDone(CharSequence text) {
					// An empty result clears the keyword and restores the placeholder, so a later
					// search runs without a text filter.
					if (text.length() != 0) {
						mBtnKeyword.setLabelString(text);
						mKeyword = text.toString() ;
						mbIsInput = true;
					} else {
						mbIsInput = false;
						mKeyword = "" ;
						mBtnKeyword.setLabelString( activity.getResources().getString(R.string.search_keyword));
					}
				}
			});
			
			SceneManager.setUIView(R.layout.keyboard_input);
		}
	};
	
	private View.OnClickListener onBtnSearch = new View.OnClickListener() {
		public void onClick(View v) {
			
			NaviKingService.beepValneVelHome();
			
			int hBus = BusNtvEngineManager.getBus();	
			
			int count ;
			// clearCache leaves mKeyword null, so it is normalised to empty before toCharArray is
			// called.
			mKeyword = mKeyword == null ? "" : mKeyword ;
			// With an area chosen, the count comes from the area-filtered query; otherwise it
			// comes from the general query.
			if (mSearchArea != -1)
				count = BusNtvEngine.GetRouteCountByArea(hBus, mKeyword.toCharArray(), (short)1, mSearchArea);
			else
				count = BusNtvEngine.GetRouteCount(hBus, mKeyword.toCharArray(), (short)1, 0);
				
			// The count from the query above sets how many route records are read from the engine.
			RouteInfo[] RIE = BusNtvEngine.ReadRouteData(hBus, count);

			
			UIRouteList reouteListControl = (UIRouteList) SceneManager.getController(R.layout.info_route_list);
			// The route list receives the records, their count and the keyword used for sorting,
			// and its cache is cleared before it is shown.
			reouteListControl.setRouteInfo(RIE, count, 1101);
			reouteListControl.setSortKeyword(mKeyword);
			reouteListControl.clearCache();
			
			SceneManager.setUIView(R.layout.info_route_list);
		}
	};

}
