/*
 * Lists interchange nodes from a JSON array and passes the chosen node's name and SectionID back
 * to the main highway cost screen. setNodeICData stores the array, and onEnter rebuilds the list
 * from it only while the needRefresh flag is set, which init and needRefresh() set. A click reads
 * the same position in the stored array, calls selectStartAndEndText on the main screen's
 * controller and switches to that screen. The hardware back key reuses the back button's listener.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIHighwayCostSelectListIC extends UIControl {
	
	private static final String TAG = "UIHighwayCostSelectListIC";
	
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private ListBox	mListHighway;
	
	private JSONArray mNodeICData;
	
	private int mWsResult;
	
	private boolean needRefresh;
	
	  private View.OnClickListener onBtnHome = new View.OnClickListener()
	    {
		 
	        @Override
	        public void onClick(View v)
	        {
		    	  
	    	NaviKingService.beepValneVelHome();	//beep chirp for View Home
		    	  
	            SceneManager.setUIView(R.layout.home);
		      
	        }
	    };
	    
	    private View.OnClickListener onBtnBack = new View.OnClickListener()
	    {
	        @Override
	        public void onClick(View v)
	        {
		    	  
	    	NaviKingService.beepValneVelHome();	//beep chirp for View back
		    	  
	            // Back leads to the direction selection screen, not to the main cost screen.
	            SceneManager.setUIView(R.layout.info_highway_cost_direction_select);
		      
	        }
	    };
	    
         private AdapterView.OnItemClickListener onItemSelected = new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				NaviKingService.beepValneVelHome();	//beep chirp for View List Item
				
				ListItem item = (ListItem) arg0.getItemAtPosition(arg2);
				
				// Both start as empty strings, so with no node data the main screen still gets the
				// call, with two empty values.
				String nSectionID = "", ctrlName = "";
				
				if(mNodeICData != null && mNodeICData.length() != 0) {
					try {
						// The clicked position indexes mNodeICData directly, which lines up
						// because refreshList adds one item per array entry in array order.
						nSectionID = mNodeICData.getJSONObject(arg2).getString("SectionID");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Looked up in its own try so a missing SectionID does not stop the name from
					// being read.
					try {
						ctrlName = mNodeICData.getJSONObject(arg2).getString("node_Name");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
				UIHighwayCostMain ctrl = (UIHighwayCostMain) SceneManager.getController(R.layout.info_highway_cost_main);
				ctrl.selectStartAndEndText(ctrlName, nSectionID);
				
				SceneManager.setUIView(R.layout.info_highway_cost_main);
				
			}
			 
		};

	@Override
	protected void loadSubViews() {
		
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	protected void init() {
		
		// Set true so the first onEnter after init builds the list.
		needRefresh = true;
		// initial the gui
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mListHighway = (ListBox) view.findViewById(R.id.highway_cost_select_list_ic);
		
		// initial the list box
		mListHighway.initListData(new ArrayList<ListItem>());
		mListHighway.setOnItemClickListener(onItemSelected);
		
		// Home button on click
		mBtnHome.setOnClickListener(onBtnHome);
		// Back button on click
		mBtnBack.setOnClickListener(onBtnBack);
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		

		// Later entries keep the existing list until needRefresh() is called.
		if(needRefresh)
		{
			refreshList();
			needRefresh = false;
		}
		
	}

	@Override
	protected void onExit() {
	    super.onExit();
		
	}
	

	private void refreshList() {
		
		
		// mNodeICData is read without a null check, so setNodeICData has to be called before an
		// onEnter that refreshes; optString gives an empty string and optInt 0 for missing keys,
		// so such entries still get an item.
		ArrayList<ListItem> listHways = new ArrayList<ListItem>();
		
		for(int i = 0 ; i < mNodeICData.length(); i++) {
			try {
				JSONObject jsonObj = mNodeICData.getJSONObject(i);
				ListItem item = new ListItem(jsonObj.optString("node_Name"));
				item.setTag(jsonObj.optInt("node_Id"));
				listHways.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		mListHighway.refreshListData(listHways);
		


	}
	
	public void needRefresh() {
		needRefresh	= true;
	}
	
	public void setNodeICData(JSONArray json) {
		mNodeICData = json;
	}
	
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		// The key action is not checked and true is returned even when the button is hidden or
		// disabled, so the back key never reaches super on this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			
            if (btnBack.isShown() && !btnBack.isDisabled()) {
                View.OnClickListener ClickListener = btnBack.getOnClickListener();
                if (ClickListener != null){
                    ClickListener.onClick(btnBack);
                }
            }
            return true;
		}
		return super.onKeyPressed(keyCode, event);
	}

	

}
