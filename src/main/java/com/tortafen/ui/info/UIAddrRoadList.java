/*
 * Lists road search results and opens the next step for the picked row. In stage 1, each road
 * contributes one row per city/town code, and mCityCodeArray keeps that row's town code. Picking a
 * row stores the road name, city/town text and town id, then opens the address chooser. In other
 * stages the rows are intersections of a main road, and picking one builds a POI and opens POI
 * info. Callers set the stage and supply the matching list with setSearchedRoadList or
 * setSearchedCrossRoadList before entering, since onEnter reads those arrays directly.
 */
package com.tortafen.ui.info;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.KwnIntersection;
import com.tortafen.jni.KwnRoadName;
import com.tortafen.jni.SPOIData;
import com.tortafen.model.POIInfo;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.CityTownManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UIAddrRoadList extends UIControl {
	private static final String TAG = "UIAddrRoadList";
	
	private KwnRoadName[] mRoadList;
	private KwnIntersection[] mCrossRoadList;
	private ListBox mList;
	private TextView mTitle;
	private int mFirstVisibleIndex = 0;
	/**
	 * Stays -1 until set. onEnter treats 1 as the road list and any other value as the
	 * intersection list.
	 */
	private int InfoAddrQureyStage = -1;
	/**
	 * Static, so this field, mSelCityTown and mTownId are shared by every instance of the class.
	 */
	static int mSelIdx = 0;
	String mCityTown; 
	
    private UIPOIInfo mCtrlPOIInfo;
    private SPOIData mSPOIData;
	private POIInfo mPOIInfo;
	
	private ArrayList<ListItem> mArray;
	static String mSelCityTown;
	/**
	 * Parallel to mArray: entry i is the town code for row i, read when row i is clicked.
	 */
	private ArrayList<Integer> mCityCodeArray;
	private KwnRoadName mSelRoadName;
	static int mTownId;
	
	/**
	 * True only after the two-argument setSelectedRoadName; HasTownId reports it.
	 */
	boolean bSingleResult = false;
	
	@Override
	protected void init() {
		
		
        mCtrlPOIInfo = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
		// A single POIInfo is reused for every intersection pick.
		mPOIInfo = new POIInfo(){{
			poiType = 9;
			poiTitle = activity.getResources().getString(R.string.info_query_result);
			returnType = 2;
		}};
		
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mTitle = (TextView)view.findViewById(R.id.road_list_title);
		btnHome.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
    			NaviKingService.beepValneVelHome(); 
    			SceneManager.setUIView(R.layout.home);		
            }
		});

		btnBack.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					NaviKingService.beepValneVelHome(); 
					// In stage 2, Back returns to the previous screen. In any other stage it
					// clears the keyboard title and reopens the keyboard with info_main as its
					// previous screen.
					if (getAddrQureyStage() == 2) {
						returnToPrevious();
					} else {
						UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
						control.clearTitleString();
						SceneManager.setUIView(R.layout.keyboard_input);	
						control.setPrevious(R.layout.info_main);
					}
	            }
			});
		
		
		mArray = new ArrayList<ListItem>();
		mCityCodeArray = new ArrayList<Integer>();
		mList = (ListBox) view.findViewById(R.id.road_list);	
		mList.initListData(mArray);		

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				NaviKingService.beepValneVelHome(); 
				mSelIdx = position;
				
				ListItem listItem = (ListItem)adapterView.getItemAtPosition(position);
				
                if (getAddrQureyStage() == 1) {
                	mSelRoadName = new KwnRoadName();
					mSelRoadName.name = listItem.getText();
					// Removes the commas that GetCityTownName used as the separator, so
					// "City,Town" becomes "CityTown".
					mSelCityTown = listItem.getText2().replaceAll(",", "");
					
					// Saves the scroll position; onEnter restores it when the list is shown again.
					mFirstVisibleIndex = ((ListView)adapterView).getFirstVisiblePosition();
					
					int _townId = mCityCodeArray.get(position);
					// A town code of 0 leaves the previously stored town id unchanged.
					if(_townId!=0)
						setTownId(_townId);
					SceneManager.setUIView(R.layout.info_addr_choose_address);
					
                } else {
                	mSelRoadName = new KwnRoadName();
					mSelRoadName.name = listItem.getText();
					mSelCityTown = listItem.getText2().replaceAll(",", "");

                	// The row index maps straight into mCrossRoadList because onEnter adds
                	// intersection rows in array order.
                	KwnIntersection data = mCrossRoadList[position];
                	
					mSPOIData = new SPOIData(){{						
	        			// The name joins UIAddrChooseAddress.mainRoad, a fixed connector, the
	        			// cross road's name and a fixed suffix.
	        			Name = UIAddrChooseAddress.mainRoad+"與"+data.name+"交叉路口";
	        			SubBranch = new String("");
						address = new String("");			
						tel = new String("");
						price = new String("");			    			
						SPOI_NO = 1;
						Lat = data.latitude;
						Lon = data.longitude;
					}};
					
					mCtrlPOIInfo.setPOIInfo(mPOIInfo);
					mCtrlPOIInfo.setSPOIData(mSPOIData);				
                	
                    SceneManager.setUIView(R.layout.info_poi_info);
                }
            }
		});
	}
	/**
	 * 取得在路名選單中所選擇的路名
	 */
	public KwnRoadName getSelectedRoadName() {
		return mSelRoadName;
	}
	
	/**
	 * 設定在路名選單中所選擇的路名
	 */
	public void setSelectedRoadName(KwnRoadName strRoad, int townId){
		mSelRoadName = strRoad;
		bSingleResult=true;
		mTownId=townId;
	}
	
	public void setSelectedRoadName(KwnRoadName strRoad){
		mSelRoadName = strRoad;
		bSingleResult=false;
	}

	
	public int getTownId(){
		return mTownId;
	}
	public void setTownId(int cityTownCode){
		mTownId = cityTownCode ;
	}

	public boolean HasTownId(){
		return bSingleResult;
	}
	
	/**
	 * 取得在路名選單中所選擇的路名
	 */
	public KwnRoadName getSelectedRoadData(){
		KwnRoadName xRoad = null;
		try{
			xRoad = mSelRoadName;
		}catch (ArrayIndexOutOfBoundsException e){
			e.printStackTrace();
		}
		return xRoad;
	}
	/**
	 * 設定已搜尋到的路名列表
	 */
	public void setSearchedRoadList(KwnRoadName[] roadList){
		mRoadList = roadList;
		// Each new list resets the selected index to the first row.
		mSelIdx = 0;
	}
	
	/**
	 * 設定已搜尋到的交叉路口列表
	 */
	public void setSearchedCrossRoadList(KwnIntersection[] crossRoadList, String strCityTown){
		mCrossRoadList = crossRoadList;
		mCityTown = strCityTown;
		mSelIdx = 0;
	}

	@Override
	protected void loadSubViews() {}
	
	public int getAddrQureyStage() {
		return InfoAddrQureyStage;
	}
	
    public void setAddrQureyStage(int queryStage) {
		this.InfoAddrQureyStage = queryStage;
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		// Both lists are cleared together so the row texts and town codes stay aligned.
		if(!mArray.isEmpty()){
			mArray.clear();
			mCityCodeArray.clear();
		}
		
		if( getAddrQureyStage() == 1){//表示第一次查詢
			mTitle.setText(activity.getResources().getString(R.string.info_choose_road_section));
			
			// 查詢道路
			if(mRoadList.length>1){//複用道路
				for(int i =0; i < mRoadList.length; i++){
					if (i>=70)
						break;
					if(mRoadList[i].num_citycodes > 0){
						for(int j =0 ; j <=mRoadList[i].num_citycodes -1 ; j++){
							if (j>=70)
								break;
							String ctname= CityTownManager.GetCityTownName(mRoadList[i].citycodes[j],",");
							ListItem listItem = new ListItem(mRoadList[i].name,ctname);
							mArray.add(listItem);
							mCityCodeArray.add(mRoadList[i].citycodes[j]);
						}
					}else{
						String ctname=CityTownManager.GetCityTownName(mRoadList[i].citycodes[0],",");
						ListItem listItem = new ListItem(mRoadList[i].name,ctname);
						mArray.add(listItem);
						mCityCodeArray.add(mRoadList[i].citycodes[0]);
					}
				}
			}else{
				// With a single road, only its own codes become rows, capped at 70; with zero
				// codes the list stays empty.
				for(int j =0 ; j < mRoadList[0].num_citycodes ; j++){
					if (j>=70)
						break;
					String ctname=CityTownManager.GetCityTownName(mRoadList[0].citycodes[j],",");
					ListItem listItem = new ListItem(mRoadList[0].name,ctname);
					mArray.add(listItem);
					mCityCodeArray.add(mRoadList[0].citycodes[j]);
				}
			}
			
			mList.refreshListData(mArray);
			// Restores the saved scroll position; needRefresh resets it to 0 for a fresh list.
			mList.setFirstVisiblePos(mFirstVisibleIndex);
	
		}
		else{
			
			mTitle.setText(activity.getResources().getString(R.string.info_road_intersection));
			for(int i=0; i<mCrossRoadList.length;i++){			
				// Every intersection row carries the same city/town subtitle that was passed with
				// the list.
				mArray.add(new ListItem(mCrossRoadList[i].name,mCityTown));
			}
			mList.refreshListData(mArray);
		}
		
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	} 
	
	@Override
	protected void unloadSubViews() {}
	
	public void needRefresh(){
		mFirstVisibleIndex = 0;
	}
	
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Hardware back reuses the Back button's listener when that button is shown and
			// enabled, and the key is always consumed.
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}
			return true;
		} else {
			return super.onKeyPressed(keyCode, event);
		}
	}
}
