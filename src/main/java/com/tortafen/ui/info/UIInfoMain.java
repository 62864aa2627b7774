/*
 * Builds the info menu scene, a grid of feature buttons. Each button's click listener records the
 * chosen position, prepares the target scene's controller through SceneManager and switches to it.
 * The class also sets up the shared keyboard_input controller in three modes (road address,
 * keyword and phone number) and handles each mode's confirmed text. Those handlers run KwnEngine
 * lookups and then open a POI detail, a result list or a not-found scene. Road entry has two
 * steps: a road-name search, then, when needed, a door-number keyboard opened by
 * LaunchInputAddrNOKeyboard. The field mPOIInfo is shared by these flows and filled in before it
 * is handed to the POI info controller, and onEnter restores the grid item last recorded in
 * mSelectedIndex.
 */
package com.tortafen.ui.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.KwnPosition;
import com.tortafen.jni.KwnRoadName;
import com.tortafen.jni.SPOIData;
import com.tortafen.model.CarService;
import com.tortafen.model.CompositeButtonData;
import com.tortafen.model.GridViewItem;
import com.tortafen.model.POIInfo;
import com.tortafen.model.SmsFileData;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.MyLocationManager;
import com.tortafen.navi.jni.NaviJniLib;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.sms.SMSFileDBAdapter;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.ui.navi.NaviPaint;
import com.tortafen.utility.CategoryMappingHelper;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.CouponHelper;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.MenuAdapter;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.widget.CompositeButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class UIInfoMain extends UIControl
{
	private static final String TAG	= "UIInfoMain";

	// Index of the last chosen menu item, restored when the scene is entered again.
	int mSelectedIndex = 0;
				
	/**
	 * Grid of menu items. Its adapter is built from namesList in setGridView, and onEnter restores
	 * mSelectedIndex in it.
	 */
	GridView mGridView;
	/**
	 * Shows the current position as "n/total", for example "4/12". It is set on selection, and
	 * reset to "1/total" when the grid is built and on each entry.
	 */
	private TextView mIndexCount;
	
	CompositeButton m_btnHome;
	CompositeButton m_btnBack;
	
	CompositeButtonData mBtnAroundMeData;
	CompositeButtonData mBtnRoadData;
	CompositeButtonData mBtnPoleSearchData;
	CompositeButtonData mBtnLocSearchData;
	CompositeButtonData mBtnQueryHistoryData;
	CompositeButtonData mBtnKeywordData;
	CompositeButtonData mBtnFavoriteData;
	CompositeButtonData mBtnCouponbookData;
	CompositeButtonData mBtnCouponData;
	CompositeButtonData mBtnLinesData;
	CompositeButtonData mBtnPhoneData;
	CompositeButtonData mBtnParkingData;
	CompositeButtonData mBtnMovieData;
	CompositeButtonData mBtnTrafficData;
	CompositeButtonData mBtnContactsData;
	CompositeButtonData mBtnGuidebookData;
	CompositeButtonData mBtnNationalHighwayCost;
	CompositeButtonData mBtnGpsPhotoData;
	CompositeButtonData mBtnAirportInfoData;
	CompositeButtonData mBtnShareInfoData;
	CompositeButtonData mBtnRoadAssistData;
	/**
	 * Items actually shown in the grid, in display order. The list is built only on the first
	 * setGridView call and stays fixed while it is non-null. Grid positions index into it, so the
	 * click handler and the car-service offset both depend on this order.
	 */
	ArrayList<CompositeButtonData> namesList;
	/**
	 * One button data per entry of CarService.ServiceList. It is filled only while empty, so
	 * repeated setGridView calls do not add duplicates.
	 */
	ArrayList<CompositeButtonData> mBtnCarServiceDataList = new ArrayList<CompositeButtonData>();
	/**
	 * Grid position of the first car-service item in namesList. It is subtracted from a clicked
	 * position to get that item's ServiceList index.
	 */
	int m_iFirstCarService = 0;
	/** Constructor */
	public		UIInfoMain()
	{
		super();
	}
	
	public 		UIInfoMain(Activity act, int layoutId)
	{
		super(act, layoutId);
	}
	
	@Override
	protected void init()
	{
		// view is the inflated layout held by UIControl; these lookups must come before
		// setGridView, which writes to mIndexCount.
		m_btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		m_btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mIndexCount = (TextView) view.findViewById(R.id.info_list_index_count);
		
		// Shared POIInfo that the phone and address flows fill in before passing it to UIPOIInfo.
		// The phone flow can later replace it with a new instance.
		mPOIInfo = new POIInfo();
		
		m_btnHome.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Every click listener in this class beeps through NaviKingService before it
				// switches scenes.
				NaviKingService.beepValneVelHome();
				
		        SceneManager.setUIView(R.layout.home);
			}
		});
		
		m_btnBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				NaviKingService.beepValneVelHome();
				
				//'TrywinX'or 'Wifi_OBU_PND_Version' go 'NaviMenu' scene.
				if (DeviceHelper.IsTrywin3DX_Device(activity) || DeviceHelper.IsWifi_OBU_PND_VersionSet(activity))
				{
					SceneManager.setUIView(R.layout.navi_menu);
				}
				else
				{
					SceneManager.setUIView(R.layout.home);	
				}
			}
		});
		
		// Builds all button data, namesList and the grid adapter, and installs the grid listeners.
		setGridView();		
	}

	void setGridView()
	{
		// Each button data takes a label, two icon ids and a click listener. Most listeners follow
		// one pattern: beep, store the view's tag in mSelectedIndex so onEnter can restore it,
		// prepare the target controller, then switch scenes.
		mBtnAroundMeData = new CompositeButtonData(
				activity.getString(R.string.info_main_aroundme),
				R.drawable.icon_middle_aroundme_off,
				R.drawable.icon_middle_aroundme_off, -1, false, 
				new View.OnClickListener() 
				{
					public void onClick(View btn)
					{
						NaviKingService.beepValneVelHome();
						
						// The view here is the grid cell passed on by the item-click handler
						// below, so the tag is read from that cell.
						mSelectedIndex = (Integer) btn.getTag();
						
						UIAroundCgy ctrl = (UIAroundCgy) SceneManager.getController(R.layout.info_around_cgy);
						// The target controller is marked for refresh before its scene is shown.
						ctrl.needRefresh();
						
						SceneManager.setUIView(R.layout.info_around_cgy);
					}
				}
		);
		
		mBtnRoadData = new CompositeButtonData(
				activity.getString(R.string.info_main_road),
				R.drawable.icon_middle_road_off,
				R.drawable.icon_middle_road_off, -1, false, 
				new View.OnClickListener() 
				{
					public void onClick(View btn)
					{
						NaviKingService.beepValneVelHome();
						
						mSelectedIndex = (Integer) btn.getTag();
						
						// Puts the shared keyboard in road-name mode and installs
						// m_AddressInputDoneListener, which handles the confirmed text.
						SetKeyboardAddressInputMode();
						SceneManager.setUIView(R.layout.keyboard_input);
					}
				}
		);
		
		mBtnQueryHistoryData = new CompositeButtonData(
				activity.getString(R.string.info_main_query_history),
				R.drawable.icon_middle_history_off,
				R.drawable.icon_middle_history_off, -1, false, 
				new View.OnClickListener() 
				{
					public void onClick(View btn)
					{
						NaviKingService.beepValneVelHome();
						
						mSelectedIndex = (Integer) btn.getTag();
				
						UIHistoryList ctrl = (UIHistoryList) SceneManager.getController(R.layout.info_history_list);
						// Selection is cleared and the history list reloaded on each entry from
						// this menu, before the switch.
						ctrl.resetSelection();
						ctrl.refreshList();
						SceneManager.setUIView(R.layout.info_history_list);
					}
				}
		);
		
		mBtnKeywordData = new CompositeButtonData(
				activity.getString(R.string.info_main_keyword),
				R.drawable.icon_middle_keyword_off,
				R.drawable.icon_middle_keyword_off, -1, false, 
				new View.OnClickListener() 
				{
					public void onClick(View btn)
					{
						NaviKingService.beepValneVelHome();
						
        				mSelectedIndex = (Integer) btn.getTag();
						
        				// In keyword mode the confirmed text goes to SetKeywordInputDone through
        				// m_KeywordInputDoneListener.
        				SetKeyboardKeywordInputMode();
						SceneManager.setUIView(R.layout.keyboard_input);
					}
				}
		);
		
		mBtnFavoriteData = new CompositeButtonData(
				activity.getString(R.string.info_main_favorite),
				R.drawable.icon_middle_favorite_off,
				R.drawable.icon_middle_favorite_off, -1, false, 
				new View.OnClickListener() 
				{
					public void onClick(View btn)
					{
						NaviKingService.beepValneVelHome();
						
						mSelectedIndex = (Integer) btn.getTag();
						
						UIFavList ctrl = (UIFavList) SceneManager.getController(R.layout.info_fav_list);
				        ctrl.resetSelection();
				        ctrl.refreshList();
				        SceneManager.setUIView(R.layout.info_fav_list);
					}
				}
		);
		
		mBtnCouponbookData = new CompositeButtonData(
				"專屬優惠",
				R.drawable.icon_middle_couponbook_off,
				R.drawable.icon_middle_couponbook_off, -1, false, 
				new View.OnClickListener() 
				{
					public void onClick(View btn)
					{
						NaviKingService.beepValneVelHome();
						
						mSelectedIndex = (Integer) btn.getTag();
						
						// The coupon-book and guidebook buttons open the same theme-list scene.
						// The static type (1 here, 0 for the guidebook) tells the two uses apart,
						// so it is set before the controller is fetched and shown.
						UIGuidebookThemeList.setType(1);
						UIGuidebookThemeList ctrl = (UIGuidebookThemeList) SceneManager.getController(R.layout.info_guidebook_theme_list);
						ctrl.needRefresh();
						
						SceneManager.setUIView(R.layout.info_guidebook_theme_list);
					}
				}
		);
		
		// Unread coupon count. It is read only when the coupon check setting is 1, otherwise it
		// stays 0, and it is passed as the extra last argument of the coupon button data.
		int couponNumber = 0;
		if (SettingsManager.getCheckCoupon() == 1)
		{
			couponNumber = CouponHelper.GetCouponUnreadNumber(activity);
		}
		
		mBtnCouponData = new CompositeButtonData(
				activity.getString(R.string.info_main_coupon),
				R.drawable.icon_middle_geosms_off,
				R.drawable.icon_middle_geosms_off, -1, false, 
				new View.OnClickListener() 
				{
					public void onClick(View btn)
					{
						NaviKingService.beepValneVelHome();
						
						mSelectedIndex = (Integer) btn.getTag();
						
						UICouponList ctrl = (UICouponList) SceneManager.getController(R.layout.info_coupon_list);
						// Coupon data is reloaded and the selection index cleared before the list
						// is shown.
						ctrl.updateData();
						ctrl.clearSelIdx();
						SceneManager.setUIView(R.layout.info_coupon_list);
					}
									
				},
			couponNumber
		);
		
		mBtnLinesData = new CompositeButtonData(
				activity.getString(R.string.info_main_lines),
				R.drawable.icon_middle_lines_off,
				R.drawable.icon_middle_lines_off, -1, false, 
				new View.OnClickListener() 
				{
					public void onClick(View btn)
					{
						NaviKingService.beepValneVelHome();
						
						mSelectedIndex = (Integer) btn.getTag();
						
						SceneManager.setUIView(R.layout.info_lines);
					}
				}
		);
		
		mBtnPhoneData = new CompositeButtonData(
				activity.getString(R.string.info_main_phone_search),
				R.drawable.icon_middle_phone_off,
				R.drawable.icon_middle_phone_off, -1, false, 
				new View.OnClickListener() 
				{
					public void onClick(View btn)
					{
						NaviKingService.beepValneVelHome();
						
						mSelectedIndex = (Integer) btn.getTag();
						
						// Phone mode installs its own input-done listener inside
						// SetKeyboardPhoneNoInputMode.
						SetKeyboardPhoneNoInputMode();
						SceneManager.setUIView(R.layout.keyboard_input);
					}
				}
		);
		
		mBtnParkingData = new CompositeButtonData(
				activity.getString(R.string.info_main_parking),
				R.drawable.icon_middle_parking_off,
				R.drawable.icon_middle_parking_off, -1, false, 
				new View.OnClickListener() 
				{
					public void onClick(View btn)
					{
						NaviKingService.beepValneVelHome();
						
						mSelectedIndex = (Integer) btn.getTag();
						
						UINearbyParking ctrl = (UINearbyParking) SceneManager.getController(R.layout.info_nearby_parking);
						ctrl.needRefresh();
						
						SceneManager.setUIView(R.layout.info_nearby_parking);
					}
				}
		);
		
		mBtnMovieData = new CompositeButtonData(
				activity.getString(R.string.info_main_movie),
				R.drawable.icon_middle_movie_off,
				R.drawable.icon_middle_movie_off, -1, false, 
				new View.OnClickListener() 
				{
					public void onClick(View btn)
					{
						NaviKingService.beepValneVelHome();
						
						mSelectedIndex = (Integer) btn.getTag();
						
						SceneManager.setUIView(R.layout.info_theater_search);
					}
				}
		);
		
		mBtnTrafficData = new CompositeButtonData(
				activity.getString(R.string.info_main_traffic),
				R.drawable.icon_middle_traffic_off,
				R.drawable.icon_middle_traffic_off, -1, false, 
				new View.OnClickListener() 
				{
					public void onClick(View btn)
					{
						NaviKingService.beepValneVelHome();
						
						mSelectedIndex = (Integer) btn.getTag();
						
						SceneManager.setUIView(R.layout.info_cctv_search);
					}
				}
		);
		
		mBtnContactsData = new CompositeButtonData(
				activity.getString(R.string.info_main_contacts),
				R.drawable.icon_middle_contacts_off,
				R.drawable.icon_middle_contacts_off, -1, false, 
				new View.OnClickListener() 
				{
					public void onClick(View btn)
					{
						NaviKingService.beepValneVelHome();
						
						mSelectedIndex = (Integer) btn.getTag();
						
						UIContactList ctrl = (UIContactList) SceneManager.getController(R.layout.info_contact_list);
						ctrl.needRefresh();
						
						SceneManager.setUIView(R.layout.info_contact_list);
					}
				}
		);
		
		mBtnGuidebookData = new CompositeButtonData(
				"飲食男女",
				R.drawable.icon_middle_nextmedia_off,
				R.drawable.icon_middle_nextmedia_off, -1, false, 
				new View.OnClickListener() 
				{
					public void onClick(View btn)
					{
						NaviKingService.beepValneVelHome();
						
						mSelectedIndex = (Integer) btn.getTag();
						
						UIGuidebookThemeList.setType(0);
						UIGuidebookThemeList ctrl = (UIGuidebookThemeList) SceneManager.getController(R.layout.info_guidebook_theme_list);
						ctrl.needRefresh();

						SceneManager.setUIView(R.layout.info_guidebook_theme_list);
					}
				}
		);
		
		mBtnNationalHighwayCost = new CompositeButtonData(
				"國道計程",
				R.drawable.icon_middle_ripoff_off,
				R.drawable.icon_middle_ripoff_off, -1, false, 
				new View.OnClickListener() 
				{					
					public void onClick(View btn)
					{
						NaviKingService.beepValneVelHome();
						
						UIHighwayCostMain ctrl = (UIHighwayCostMain) SceneManager.getController(R.layout.info_highway_cost_main);
						ctrl.cleanSelectStatus();
						
						SceneManager.setUIView(R.layout.info_highway_cost_main);
					}
				}
		); 
		
		mBtnGpsPhotoData = new CompositeButtonData(
				activity.getString(R.string.info_main_gps_photo),
				R.drawable.icon_middle_gpsphoto_off,
				R.drawable.icon_middle_gpsphoto_off, -1, false, 
				new View.OnClickListener() 
				{
					public void onClick(View btn)
					{
						NaviKingService.beepValneVelHome();
						
						mSelectedIndex = (Integer) btn.getTag();
						
						// No cast is needed here: clearCache is called through the controller type
						// that getController returns.
						SceneManager.getController(R.layout.info_gps_photo_list).clearCache();
						
						SceneManager.setUIView(R.layout.info_gps_photo_list);
					}
				}
		);
		
		mBtnAirportInfoData = new CompositeButtonData(
				activity.getString(R.string.info_main_airport_info),
				R.drawable.icon_middle_airline_off,
				R.drawable.icon_middle_airline_off, -1, false, 
				new View.OnClickListener() 
				{
					public void onClick(View btn)
					{
						NaviKingService.beepValneVelHome();
						
						mSelectedIndex = (Integer) btn.getTag();
						
						UIAirportList ctrl = (UIAirportList) SceneManager.getController(R.layout.info_airport_list);
						ctrl.needRefresh();
						
						SceneManager.setUIView(R.layout.info_airport_list);
					}
				}
		);
		
		mBtnShareInfoData = new CompositeButtonData(
				activity.getString(R.string.info_main_share_info),
				R.drawable.icon_middle_shares_off,
				R.drawable.icon_middle_shares_off, -1, false, 
				new View.OnClickListener() 
				{
					public void onClick(View btn)
					{
						NaviKingService.beepValneVelHome();
						
						mSelectedIndex = (Integer) btn.getTag();
						
			        	UIShareList ctrl = (UIShareList) SceneManager.getController(R.layout.info_share_list);
			        	ctrl.needRefresh();
			        			        	
			    		SceneManager.setUIView(R.layout.info_share_list);
					}
				}
		);
		
		mBtnPoleSearchData = new CompositeButtonData(
				activity.getString(R.string.info_pole_search_title),
				R.drawable.icon_middle_pole_off,
				R.drawable.icon_middle_pole_off, -1, false, 
				new View.OnClickListener() 
				{
					public void onClick(View btn)
					{
						NaviKingService.beepValneVelHome();
						
						mSelectedIndex = (Integer) btn.getTag();
						
						UIPoleSearch ctrl = (UIPoleSearch) SceneManager.getController(R.layout.info_pole_search);
						ctrl.clearCache();
			        			        	
			    		SceneManager.setUIView(R.layout.info_pole_search);
					}
				}
		);
		
		mBtnLocSearchData = new CompositeButtonData(
				activity.getString(R.string.info_location_search_title),
				R.drawable.icon_middle_axis_off,
				R.drawable.icon_middle_axis_off, -1, false, 
				new View.OnClickListener() 
				{
					public void onClick(View btn)
					{
						NaviKingService.beepValneVelHome();
						
						mSelectedIndex = (Integer) btn.getTag();
						
			        	SceneManager.setUIView(R.layout.info_location_search);
					}
				}
		);
		
		mBtnRoadAssistData = new CompositeButtonData(
				activity.getString(R.string.road_assist_title),
				R.drawable.icon_middle_rescue_off,
				R.drawable.icon_middle_rescue_off, -1, false, 
				new View.OnClickListener() 
				{
					public void onClick(View btn)
					{
						NaviKingService.beepValneVelHome();
						
						mSelectedIndex = (Integer) btn.getTag();
						
			        	SceneManager.setUIView(R.layout.info_road_assist);
					}
				}
		);			
		
		 // Car-service items are built only on these three device variants. The same three checks
		 // later decide whether the items go into namesList.
		 if(DeviceHelper.IsHyundaiVersion(activity) || 
				 DeviceHelper.IsZendaVolkswagenVersion(activity) || 
				 DeviceHelper.IsNECVOX_SubVersion_CarService(activity))
		 {
				if(mBtnCarServiceDataList.size()==0)
				{
					// Only the third variant names a service file; the other two pass null to
					// CheckServiceList.
					String filename = null;
					if (DeviceHelper.IsNECVOX_SubVersion_CarService(activity))
					{
						filename = "CarService_Necvox.txt";
					}
					
					// CheckServiceList fills CarService.ServiceList, which both this loop and the
					// click handlers below read.
					CarService.CheckServiceList(filename);
					for (int i = 0; i < CarService.ServiceList.size(); i++)
					{
						final CarService.CarServiceMenu carsMenu = CarService.ServiceList.get(i);
						int serviceImg = 0;
						
						// The icon is chosen by the menu's image file name, compared without
						// regard to case. "service1.png" and "service2.png" map to their own
						// drawables, and any other name falls back to service3.
						if(carsMenu.IconImageName.equalsIgnoreCase("service1.png")){				
							serviceImg = R.drawable.service1;
						}
						else if(carsMenu.IconImageName.equalsIgnoreCase("service2.png")){
							serviceImg = R.drawable.service2;
						}
						else
							serviceImg = R.drawable.service3;				
						
						CompositeButtonData btnData = new CompositeButtonData(
								carsMenu.Menustring,
								serviceImg,
								serviceImg, -1, false, 
								new View.OnClickListener()
								{
									public void onClick(View btn)
									{
										NaviKingService.beepValneVelHome();
										
										mSelectedIndex = (Integer) btn.getTag();

										UICarService uiCarService = (UICarService) SceneManager.getController(R.layout.info_car_service);
										// Maps the grid position back to a ServiceList index.
										// Example: with 10 fixed items before the car services,
										// m_iFirstCarService is 10, so a tap on position 11 picks
										// ServiceList.get(1). The list is read at click time, so
										// it must still match the list the buttons were built
										// from.
										uiCarService.mCarServiceMenu  = 
											CarService.ServiceList.get(mSelectedIndex -m_iFirstCarService);
										
										SceneManager.setUIView(R.layout.info_car_service);
									}
								}
					);			
						
					mBtnCarServiceDataList.add(btnData);						
				}
			}		
		 }
		
		// Fixed items come first, in this order. One device variant leaves out the traffic item,
		// which shifts every later position down by one.
		if (namesList == null)
		{
			namesList = new ArrayList<CompositeButtonData>();
			namesList.add(mBtnAroundMeData);
			namesList.add(mBtnRoadData);
			namesList.add(mBtnKeywordData);
				
			if (!DeviceHelper.IsBolyminVersion(activity))
				{
					namesList.add(mBtnTrafficData);
				}
				
			namesList.add(mBtnFavoriteData);
			namesList.add(mBtnQueryHistoryData);		
			namesList.add(mBtnPhoneData);
			namesList.add(mBtnParkingData);
			namesList.add(mBtnLocSearchData);
			namesList.add(mBtnPoleSearchData);
			
	        if (DeviceHelper.IsZendaVolkswagenVersion(activity) ||
	        		DeviceHelper.IsHyundaiVersion(activity) ||
	        		DeviceHelper.IsNECVOX_SubVersion_CarService(activity)) {
				// Taken before appending, so it equals the count of fixed items: 10 with the
				// traffic item, 9 without.
				m_iFirstCarService = namesList.size();
				for (int i=0;i<mBtnCarServiceDataList.size();i++)
					namesList.add(mBtnCarServiceDataList.get(i));
	        }	
		}
 
		mGridView = (GridView) view.findViewById(R.id.gridview);
		// MenuAdapter renders namesList, so the positions the grid reports are indexes into this
		// list.
		mGridView.setAdapter(new MenuAdapter(activity, namesList));
		// Initial counter, for example "1/12" for twelve items.
		mIndexCount.setText("1/"+ namesList.size());
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) 
            {
            	// Ignores positions outside namesList, and skips items whose data reports them
            	// disabled.
            	if (position >= 0 && position < namesList.size())
            		{        	            
            			CompositeButtonData btn = namesList.get(position);
            			
            			if (!btn.isDisable())
            				{
            					// Passes the grid cell view to the item's listener, which reads
            					// that view's tag into mSelectedIndex.
            					btn.onClickListener.onClick(view);
            				}            			
            		}
            }
      });
		
		mGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				// Positions are zero-based, so position 3 of 12 items shows "4/12".
				mIndexCount.setText(
							(position + 1) + "/" + namesList.size()
						);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
			}		
			
		});					
	}

	@Override
	protected void loadSubViews() 
	{
	}

	@Override
	protected void unloadSubViews() 
	{
	}

	@SuppressLint("NewApi")
	@Override
    protected void onEnter() 
	{
	    super.onEnter();

	    // Set total index.
	    if (namesList != null)
	    	{
	    		// namesList is null only if setGridView has not yet run; in that case a fixed
	    		// fallback total is shown.
	    		mIndexCount.setText("1/"+ namesList.size());
	    	}
	    else
	    	{
	    		mIndexCount.setText("1/20");
	    	}
	    
	    // Resets the around-POI setting to 0 each time the menu is entered.
	    SettingsManager.setIsPOIArround(0);	    
	    
	    // Keep the scroll bar visible and restore the last selected item.
	    if (mGridView != null)
	    	{
	    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) 
	    			{
	    				// setScrollbarFadingEnabled exists from API level 5 (ECLAIR), hence the
	    				// version check and the NewApi suppression.
	    				mGridView.setScrollbarFadingEnabled(false);
	    			}
	    		// Restores the item recorded by the last click. After a rotation, onExit has reset
	    		// it to 0.
	    		mGridView.setSelection(mSelectedIndex);
	    	}	   
	}	
	
	@Override
	protected void onExit() 
	{
		super.onExit();
		
		// In case of screen rotating, reset the selection.
		if (bRotate)
			mSelectedIndex = 0;
	}
	
	/**
	 * Written by checkPOIInfo, searchAddr and the input-done listeners, then handed to UIPOIInfo
	 * through setPOIInfo or setKwnBranchData.
	 */
	private POIInfo mPOIInfo;
	/**
	 * Last confirmed phone input. The diagnostic-code checks and both lookups below read it.
	 */
	private String mPhoneNumber;
	
	/**
	 * Classifies a phone-lookup branch into mPOIInfo. Type, detail type and title come from its
	 * category (the movie filter first, then parking, then generic), subBranch from two category
	 * files, and the icon from the engine.
	 */
	private void		checkPOIInfo(KwnBranch poiKwnBranchDATA)
	{		
		// General POI
		String categoryName = poiKwnBranchDATA.getFullCategory();
		boolean bMoiveCategory = CategoryMappingHelper.CheckMoviesFilter(activity, categoryName);
		// The parking id is compared with the first four characters of the category, so a category
		// shorter than four characters cannot reach the generic branch.
		String CATEID_PARKING = CategoryMappingHelper.GetParkingCateID(activity);
		
		if (bMoiveCategory)
			{
					mPOIInfo.poiType = 2;
					mPOIInfo.poiDetailInfoType = 2;
					mPOIInfo.poiTitle = activity.getResources().getString(R.string.theater_poi_title);
			}		
		else if (categoryName.substring(0, 4).compareTo(CATEID_PARKING) == 0)
			{
					Log.v("UIInfoMain", "Integer.toString(poiKwnBranchDATA.category)) = " + categoryName);
					mPOIInfo.poiType = 1;
					mPOIInfo.poiDetailInfoType = 1;
					mPOIInfo.poiTitle = activity.getResources().getString(R.string.parking_poi_title);
			}
	    else
	    	{
                   Log.v("UIInfoMain"," mPOIInfo.poiType = POIInfo.POITYPE_POI; ");
				   mPOIInfo.poiType = 4;
				   mPOIInfo.poiDetailInfoType = 5;
				   mPOIInfo.poiTitle = activity.getResources().getString(R.string.info_poi_info);
	    	}
			
			// subBranch is reset here so the two file lookups build it from scratch.
			mPOIInfo.subBranch = "";
			// MainCategory
		   try
		    {    
			    // A missing file leaves subBranch empty. Any read error is printed and
			    // skipped, so the POI still opens.
			    String fileName = DataDirectoryHelper.GetNaviKingDataPath() + "MainCategory";
			    File f = new File(fileName);
			    
			    if(f.exists())
		    	{
			         InputStreamReader read = new InputStreamReader(
			        		 new FileInputStream(f), "BIG5");
			         BufferedReader reader = new BufferedReader(read);
			         try
			         {
			         String line;
			         while ((line = reader.readLine()) != null)
			         {
			        	   // Each line is split on single spaces. The first token is compared with
			        	   // the category's first two characters and the second token is the
			        	   // label. Example: for category "ABCD..." the line "AB Food" sets
			        	   // subBranch to "Food".
			        	   String[] category = line.split(" ");
			        	   if(categoryName.substring(0, 2).compareTo(category[0]) == 0)
			        	   {
			        		    mPOIInfo.subBranch = category[1];
			        		    break;
			        	   }
			         }
			         }
			         finally
			         {
			        	 reader.close();
			         }
		    	}
		    }
		    catch (Exception e)
		    {
		    	e.printStackTrace();
		    }
		    
		    // Category
		    try
		    {    
			    // Same format as MainCategory, but keyed by the first four characters, and the
			    // match is appended after ">". Continuing the example, the line "ABCD Cafe" makes
			    // subBranch "Food>Cafe". If MainCategory had no match, it becomes ">Cafe".
			    String fileName = DataDirectoryHelper.GetNaviKingDataPath() + "Category";
			    File f = new File(fileName);
			    
			    if(f.exists())
		    	{
			         InputStreamReader read = new InputStreamReader(
			        		 new FileInputStream(f), "BIG5");
			         BufferedReader reader = new BufferedReader(read);
			         try
			         {
			         String line;
			         while ((line = reader.readLine()) != null)
			         {
			        	   String[] category = line.split(" ");
			        	   if(categoryName.substring(0, 4).compareTo(category[0]) == 0)
			        	   {
			        		    mPOIInfo.subBranch += ">" + category[1];
			        		    break;
			        	   }
			         }
			         }
			         finally
			         {
			        	 reader.close();
			         }
		    	}
		    }
		    catch (Exception e)
		    {
		    	e.printStackTrace();
		    }
			
		    // Icon
		    mPOIInfo.poiIcon = KwnEngine.getEngineBmp(categoryName);		
	}
		
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		Log.i(TAG, this.toString() + ".onKeyPressed(), keyCode = " + keyCode + ", getAction() = " + event.getAction());
				
		boolean handled;
		// Press once: Back command
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			// The back key reuses the back button's own listener, so it follows the same
			// device-dependent routing as a tap.
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) 
			{
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) 
				{
					ClickListener.onClick(btnBack);
				}
			}
			// Back key-down is always consumed, even when the button is hidden or disabled and
			// nothing happens.
			handled = true;
		}
		else
		{
			// Other keys, and back key-up events, fall through to UIControl.
			handled = super.onKeyPressed(keyCode, event);
		}
		return handled;
	}
	
	private	String		clearNoneUseWord(String str)
	{
		// Maps the literal "全部縣市" to an empty string. Any other value, including null, is returned
		// unchanged.
		if (str != null && str.equals("全部縣市"))
			return "";
		else
			return str;
	} 

	/**
	 * Handles a confirmed road or address entry. Input ending in a door number, an alley or a lane
	 * goes straight to searchAddr. Anything else is a road-name search, and its result count
	 * decides between the not-found scene, the road list and the address chooser.
	 */
	private UIKeyboardInput.KeyboardInputListener m_AddressInputDoneListener = new UIKeyboardInput.KeyboardInputListener()
	{
		@Override
		public void OnInputDone(CharSequence resultChar) 
		{
			String inputResult = resultChar.toString();
			
			// Empty input returns before any controller or scene is changed.
			if (inputResult.length() == 0)
				return;
			
			UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
			// Confirm-to-previous is turned off before any of the scene switches below.
			control.EnableConfirmToPrevious(false);
			
			String 				mKeyword = inputResult;
			KwnRoadName[] roadList = null; 
			int 				roadFindNamesCount; 
			int					cityTownCode = control.GetSelectCityTownCode();
			
			// check 巷名號碼
			if (mKeyword.contains("號") && mKeyword.indexOf("號") == mKeyword.length() - 1)
			{
				// This branch is taken only when the first "號" is the last character, so the input
				// holds exactly one. Any '-' in the number is rewritten as '之' first.
				if (mKeyword.indexOf('-') >= 0)
					mKeyword = mKeyword.replace('-', '之');
				
				// Example: "中山路10-2號" becomes "中山路10之2號". pivot is 7, tmp is "中山路10之2", and
				// searchRdn is rebuilt as "中山路10之2號".
				int pivot = mKeyword.indexOf("號");
				String tmp = mKeyword.replace("號", "");
				String searchRdn = tmp.substring(0, pivot) + "號" + tmp.substring(pivot);
				
				searchAddr(cityTownCode, searchRdn);
			}
			else if(mKeyword.indexOf("弄") == mKeyword.length() - 1)
			{
				// Reached only when the first "弄" is the last character. An earlier "弄" in the
				// text sends the input on to the later branches.
				if (mKeyword.indexOf('-') >= 0)
					mKeyword = mKeyword.replace('-', '之');
				
				searchAddr(cityTownCode, mKeyword);
			}
			else if (mKeyword.indexOf("巷") == mKeyword.length() - 1 && UIKeyboardInput.mInputTypeForPOIAgain != 1)
			{
				// The lane branch is skipped in the POI-again input type (1), so such input is
				// searched as a road name instead.
				if (mKeyword.indexOf('-') >= 0)
					mKeyword = mKeyword.replace('-', '之');
				
				searchAddr(cityTownCode, mKeyword);
			}
			else
			{						
				// Initialises the engine and clears earlier road-name results; roadGetNthName
				// reads from the fresh results.
				KwnEngine.engineInit();
				KwnEngine.roadClearNames();  
		
				// Search 參照城鎮
				roadFindNamesCount = KwnEngine.roadFindNames(inputResult, false, 
						cityTownCode,
						70,
						0);
				
				if (UIKeyboardInput.mInputTypeForPOIAgain == 1)
				{	
					// In this mode roadList holds only the exact match and the count is forced to 1,
					// whatever roadFindNames returned. Without an exact match roadList is empty, so
					// the not-found branch below is taken.
					roadList = new KwnRoadName[1];
					for (int i=0; i<roadFindNamesCount; i++)
					{
						if (KwnEngine.roadGetNthName(i).name.equals(inputResult))
						{
							roadList[0] = KwnEngine.roadGetNthName(i);
							break;
						}
					}
					if (roadList[0] == null)
						roadList = new KwnRoadName[0];
					roadFindNamesCount = 1;
				}
				else
				{
					roadFindNamesCount = KwnEngine.roadFindNames(inputResult.toString(), false, 	
							cityTownCode,
							70,
							0);
					
					// Normal mode copies every match. A road with no city codes gets the
					// keyboard's selected city-town code, so the steps below always find at least
					// one code.
					roadList = new KwnRoadName[roadFindNamesCount];
						
					for (int i = 0; i < roadFindNamesCount; i++)
					{
						roadList[i] = KwnEngine.roadGetNthName(i); 
		
						if (roadList[i].num_citycodes == 0)
						{
							roadList[i].citycodes = new int[1];
							roadList[i].citycodes[0] = cityTownCode;
						}
					}
				}
						
				if (roadList != null)
				{
					// The results and stage 1 are stored on the road-list controller before any
					// branch below. The not-found branch also stores the typed name there as the
					// selected road.
					UIAddrRoadList mCtrlRoadList = (UIAddrRoadList) SceneManager.getController(R.layout.info_addr_road_list);
					mCtrlRoadList.setSearchedRoadList(roadList);
					mCtrlRoadList.setAddrQureyStage(1);
					
					// No match: shows the not-found scene, keeps the typed text as the selected
					// road name, then opens the door-number keyboard so a full address can still
					// be tried with that name.
					if (roadList.length == 0) 
					{
						UIAddrDBResult mCtrlDBResult = (UIAddrDBResult) SceneManager.getController(R.layout.info_addr_db_result);
	
						mCtrlDBResult.setNotFoundRoadName(inputResult.toString());
						mCtrlDBResult.setActiveUser(1);
						
						SceneManager.setUIView(R.layout.info_addr_db_result);
						
						mCtrlDBResult.setPrevious(R.layout.info_main);
						
						KwnRoadName kwnRoadName = new KwnRoadName();
						kwnRoadName.name = inputResult;
						
						mCtrlRoadList.setSelectedRoadName(kwnRoadName);
						LaunchInputAddrNOKeyboard();						
					}
					else if (roadFindNamesCount > 1 || roadList[0].num_citycodes > 1) 
					{
						// Several roads, or one road in several city-towns, go to the road list,
						// which is given the selected city-town code.
						mCtrlRoadList.needRefresh();
						mCtrlRoadList.setTownId(cityTownCode);
						SceneManager.setUIView(R.layout.info_addr_road_list);
					}
					else 
					{
						// One road in one place: that road's own city-town code replaces the
						// keyboard's selection. A road reporting any other code count keeps the
						// selection.
						if (roadList[0].num_citycodes == 1) 
						{
							cityTownCode = roadList[0].citycodes[0];
						}
						mCtrlRoadList.setSelectedRoadName(roadList[0], cityTownCode);
						// A single road goes straight to the address chooser.
						SceneManager.setUIView(R.layout.info_addr_choose_address);
					}		
				}
			}
			
		}	
	};
	
	/**
	 * Looks up a full address and shows it as a POI. It tries the engine position search first,
	 * then the share list, then falls back to the not-found scene.
	 */
	private void searchAddr(int ctcode, String searchRdn)
	{
		String ctname = CityTownManager.GetCityName(ctcode);
		// The town name is added only when it exists and the code's last two decimal digits are
		// not zero. A code ending in 00 gets the city name alone.
		if (CityTownManager.GetTownName(ctcode) != null && ctcode % 100 != 0)
			ctname += CityTownManager.GetTownName(ctcode);
		String searchAddrTemp = ctname + searchRdn;
		// The engine and the share list both search this processed string. searchAddrTemp, the
		// unprocessed text, appears only in the not-found case.
		String searchAddr = KwnEngine.ProcessAddressString(searchAddrTemp, true, true);
		
		KwnEngine.engineInit();
		KwnEngine.roadClearPosition();
		
		// The engine result counts only when the processed address contains '號'. A position found
		// without a door number falls through to the share list.
		final KwnPosition lonLat = KwnEngine.roadFindPositionV3(searchAddr);
		boolean bHasDoorPlateNo = searchAddr.indexOf('號') >= 0 ? true : false;
		double[] shareLonLat = new double[]{0.0, 0.0};
		if (lonLat != null && bHasDoorPlateNo)
		{
			// The anonymous subclass's initializer fills the fields, copying Lat and Lon from the
			// engine position.
			final SPOIData mSPOIData = new SPOIData() 
				{
					{
					     Name = searchRdn;
					     SubBranch = new String("");
					     address = new String("");
					     tel = new String("");
					     price = new String("");
					     SPOI_NO = 1; 
					     Lat = lonLat.latitude; 
					     Lon = lonLat.longitude;
					}
				};

				UIPOIInfo mCtrlPOIInfo = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
				// This address path sets type 9, the query-result title and return type 2 before
				// passing mPOIInfo on.
				mPOIInfo.poiType = 9;
				mPOIInfo.poiTitle = activity.getResources().getString(R.string.info_query_result);
				mPOIInfo.returnType = 2;
				mCtrlPOIInfo.setPOIInfo(mPOIInfo);
				mCtrlPOIInfo.setSPOIData(mSPOIData);

				SceneManager.setUIView(R.layout.info_poi_info);

				mCtrlPOIInfo.setPrevious(R.layout.info_main);
		}
		else if (UIAddrChooseAddress.searchShareList(activity, searchAddr, shareLonLat))
		{
			final SPOIData mSPOIData = new SPOIData() 
			{
				{
				     Name = searchRdn;
				     SubBranch = new String("");
				     address = new String("");
				     tel = new String("");
				     price = new String("");
				     SPOI_NO = 1; 
				}
			};
				// Degrees are scaled by 1E6 and truncated to int; for example 121.5 becomes
				// 121500000.
				mSPOIData.Lon = (int) (shareLonLat[0] * 1E6);
				mSPOIData.Lat = (int) (shareLonLat[1] * 1E6);
				
				UIPOIInfo mCtrlPOIInfo = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
				// This path sets return type 0 and keeps whatever poiType and title mPOIInfo
				// already holds.
				mPOIInfo.returnType = 0;
				mCtrlPOIInfo.setPOIInfo(mPOIInfo);
				mCtrlPOIInfo.setSPOIData(mSPOIData);
				SceneManager.setUIView(R.layout.info_poi_info);
				mCtrlPOIInfo.setPrevious(R.layout.info_main);		
		}
		else
		{ 
				UIAddrDBResult mCtrlDBResult = (UIAddrDBResult) SceneManager.getController(R.layout.info_addr_db_result);
				// The not-found scene is given the unprocessed city, town and road text.
				mCtrlDBResult.setNotFoundRoadName(searchAddrTemp);
				mCtrlDBResult.setActiveUser(1);
			
				SceneManager.setUIView(R.layout.info_addr_db_result);
				
				mCtrlDBResult.setPrevious(R.layout.info_main);
		}
	}
	
	/**
	 * Switches the shared keyboard to numeric door-number entry for the road selected in
	 * UIAddrRoadList. Its return button goes back to road-name entry. Confirming tries the engine,
	 * then the share list, then the not-found scene.
	 */
	private void	LaunchInputAddrNOKeyboard()
	{
		UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
				
		control.setTitleString(activity.getString(R.string.info_input_addr_number));
		control.setInputType(InputType.TYPE_CLASS_NUMBER);
		control.setInputCondition(1, 0);
		// Disables the '.' key on the numeric keyboard.
		control.setNumericDisableKeys(".");
		
		final UIKeyboardInput control_final = control;
		
		// Return rebuilds address mode through the info_main controller, and sets info_main as the
		// keyboard's previous scene after the switch.
		android.view.View.OnClickListener ReturnKey = new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View clickedView) 
			{						
				NaviKingService.beepValneVelHome();
				UIInfoMain controlMain = (UIInfoMain) SceneManager.getController(R.layout.info_main);
				final UIKeyboardInput control = controlMain.SetKeyboardAddressInputMode();
				SceneManager.setUIView(R.layout.keyboard_input);
				control.setPrevious(R.layout.info_main);
			}				
		};
		
		control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() 
		{
			
			@Override
			public void OnInputDone(CharSequence inputText) {
				
				control_final.EnableConfirmToPrevious(false);
				UIAddrChooseRoad mCtrlChooseRoad = (UIAddrChooseRoad) SceneManager.getController(R.layout.info_addr_choose_road);
				// Stage 3 is set on the road chooser before the empty check, so even an empty
				// confirm updates it.
				mCtrlChooseRoad.setAddrQureyStage(3);
				
				if (inputText.length() == 0) 
				{
					return;
				}
				
				int townId = control_final.GetSelectCityTownCode();

				String number = inputText.toString();
				// A number ending in a digit gets "號" appended, so "12" becomes "12號". Input
				// ending in any other character is left as typed.
				char temp = inputText.charAt(number.length() - 1);
				if (temp != '號' && temp >= '0' && temp <= '9')
					number += "號"; 	
				
				UIAddrRoadList mCtrlRoadList = (UIAddrRoadList) SceneManager.getController(R.layout.info_addr_road_list);
				
				if (DebugHelper.checkOpen()) 
					Log.v(TAG, "GetRoadFindPositionV2AtOnce() 05");
				// Looks up the position from the selected road's name, the keyboard's city-town
				// code and the processed number.
				KwnPosition lonLat = KwnEngine.GetRoadFindPositionV2AtOnce(
						mCtrlRoadList.getSelectedRoadName().name,
						townId,
						KwnEngine.ProcessAddressString(number, true, false));
				
				UIPOIInfo mCtrlPOIInfo = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);

				// As in searchAddr, the engine position is used only when the processed number
				// contains '號'.
				boolean bHasDoorPlateNo = KwnEngine.ProcessAddressString(number, true, false).indexOf('號') >= 0 ? true : false;
				if (bHasDoorPlateNo && lonLat != null) 
				{
					final KwnPosition lonLat_f = lonLat;
					final String number_f = number;
					SPOIData mSPOIData = new SPOIData() {
						{
						     Name = mCtrlRoadList.getSelectedRoadName() + number_f;
						     SubBranch = new String("");
						     address = new String("");
						     tel = new String("");
						     price = new String("");
						     SPOI_NO = 1;
						     Lat = lonLat_f.latitude; 
						     Lon = lonLat_f.longitude; 
						}
					};

					// This path sets return type 2 and the road title before handing mPOIInfo to
					// the POI scene.
					mPOIInfo.returnType = 2;
					mPOIInfo.poiTitle = activity.getString(R.string.info_main_road);
					mCtrlPOIInfo.setPOIInfo(mPOIInfo);
					mCtrlPOIInfo.setSPOIData(mSPOIData);

					SceneManager.setUIView(R.layout.info_poi_info);
					
				}
				else 
				{	
					// Sets the UIAddrChooseAddress flag before the fallback lookups.
					UIAddrChooseAddress.launchKeyboard = true;
					String ctname = CityTownManager.GetCityName(townId);
					// Unlike searchAddr, this adds the town name whenever it exists, with no check
					// on the code's last two digits.
					if (CityTownManager.GetTownName(townId) != null)
						ctname += CityTownManager.GetTownName(townId);
					// Fallback key: city, town, road name and number joined with no separators.
					String searchAddr = ctname + mCtrlRoadList.getSelectedRoadName().name + number;
					double[] shareLonLat = new double[]{0.0, 0.0};
					if (UIAddrChooseAddress.searchShareList(activity, searchAddr, shareLonLat))
					{	
						final String number_f = number;
						SPOIData mSPOIData = new SPOIData() {
							{
							     Name = mCtrlRoadList.getSelectedRoadName() + number_f;
							     SubBranch = "";
							     address = "";
							     tel = "";
							     price = "";
							     SPOI_NO = 1;
							}
						};
						
							mSPOIData.Lon = (int) (shareLonLat[0] * 1E6);
							mSPOIData.Lat = (int) (shareLonLat[1] * 1E6);
							
							mPOIInfo.returnType = 0;
							mCtrlPOIInfo.setPOIInfo(mPOIInfo);
							mCtrlPOIInfo.setSPOIData(mSPOIData);
							SceneManager.setUIView(R.layout.info_poi_info);
					}
					else	
					{
						UIAddrDBResult mCtrlDBResult = (UIAddrDBResult) SceneManager.getController(R.layout.info_addr_db_result);
						mCtrlDBResult.setNotFoundRoadName(searchAddr);
						mCtrlDBResult.setActiveUser(1);
						
						SceneManager.setUIView(R.layout.info_addr_db_result);
						
						mCtrlDBResult.setPrevious(R.layout.info_main);
					}					
				}			
		}});
		
		// Confirm-to-previous is off before the keyboard is shown; the return button is attached
		// after showUIView.
		control_final.EnableConfirmToPrevious(false);
		
		SceneManager.showUIView(R.layout.keyboard_input);
		
		control.setBtnReturn(ReturnKey);
	}
	
	/**
	 * Puts the shared keyboard in road-name text entry with m_AddressInputDoneListener, and
	 * returns the controller so callers can set its previous scene. Called from the road button
	 * and from the door-number keyboard's return button.
	 */
	public UIKeyboardInput SetKeyboardAddressInputMode() 
	{
		UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
    	
	    control.setTitleString(activity.getResources().getString(R.string.info_input_road_name));
	    control.setInputType(InputType.TYPE_CLASS_TEXT);   	        				
	    control.setInputCondition(1, 0);
	     
	    // Quick-spell parameter is 0 here and 1 in keyword mode; the other settings match keyword
	    // mode.
	    control.setQuickSpellParams(0);
	    control.setSupportedInputs(15);
	    control.setSaveKeyboardInputMode(true);
	    // Starts in the keyboard input mode saved in settings.
	    control.setActiveInputType(SettingsManager.getKeyboardInputMode());
	
	    control.setKeyboardInputListener(m_AddressInputDoneListener);
	
	    control.EnableConfirmToPrevious(false);
	    
	    return control;
	} 
	
	/**
	 * Delegates to the static SetKeywordInputDone, which takes its controllers from SceneManager
	 * rather than from this instance.
	 */
	private UIKeyboardInput.KeyboardInputListener m_KeywordInputDoneListener = new UIKeyboardInput.KeyboardInputListener() 
	{
		
		@Override
		public void OnInputDone(CharSequence inputText) 
		{
			SetKeywordInputDone(inputText);
		}
	};
	
	/** The info menu for screens outside the scene manager: its Activity form, UIInfoMainA5i. */
	public static Intent getIntent(Activity activity) {
		return UIInfoMainA5i.createIntent(activity);
	}

	/** The info menu's pages in its Activity form (UIInfoMainA5i), as grid items: name, analytics name, icon, page. */
	public static ArrayList<GridViewItem> getMainMenuItem(Activity activity) {
		ArrayList<GridViewItem> items = new ArrayList<GridViewItem>();
		items.add(new GridViewItem(activity.getString(R.string.info_main_keyword), R.string.ga18_1_action_search_click_poi, R.drawable.icon_middle_keyword_off, UiInfoPoiSearch.class));
		items.add(new GridViewItem(activity.getString(R.string.info_main_favorite), R.string.ga11_action_search_click_favorite, R.drawable.icon_middle_favorite_off, UIInfoFav.class));
		items.add(new GridViewItem(activity.getString(R.string.info_main_query_history), R.string.ga18_3_action_search_click_history, R.drawable.icon_middle_history_off, UIInfoHistory.class));
		items.add(new GridViewItem(activity.getString(R.string.info_road_intersection), R.string.ga13_action_search_click_intersection, R.drawable.icon_middle_road_off, UIInfoIntersection.class));
		items.add(new GridViewItem(activity.getString(R.string.info_location_search_title), R.string.ga17_action_search_click_location, R.drawable.icon_middle_axis_off, UIInfoLocation.class));
		return items;
	}

	/**
	 * Runs a POI keyword search on the confirmed text and shows the results. Being static, it uses
	 * NaviKing.getInstance() for strings, dialogs and the UI thread instead of this scene's
	 * activity.
	 */
	static public void SetKeywordInputDone(CharSequence inputText)
	{
		final UIKeyboardInput kbCtrl = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);		
		
		kbCtrl.EnableConfirmToPrevious(false);			
		
		// Empty input returns only after confirm-to-previous has been turned off.
		if (inputText.length() == 0)
		{
			return;
		}
		
		// A single ASCII character is too short to search.
		if (inputText.length() == 1 && inputText.charAt(0) < 128)
		{
			UIMessage dialog = new UIMessage(NaviKing.getInstance(), 3);
			dialog.setMessageTitle(NaviKing.getInstance().getString(R.string.info_kw_title));
			dialog.setMessageBody(NaviKing.getInstance().getString(R.string.keyboard_least_two_chars));
			dialog.show();
			return;
		}
		
		final String keyword = inputText.toString();
		// The keyword, city-town code and list controller are read on the calling thread before
		// the worker starts, and captured as finals.
		final int ctcode = kbCtrl.GetSelectCityTownCode();
		final UIKeywordList kwListCtrl = (UIKeywordList) SceneManager.getController(R.layout.info_kw_list);
		
		// Show a progress dialog while searching.
		String strTitle = NaviKing.getInstance().getString(R.string.info_query);  
        String strMsg   = NaviKing.getInstance().getString(R.string.info_kw_querying_msg);  
         
		// The title quotes the keyword. The dialog is dismissed by the UI-thread runnable after
		// the results are shown.
		final ProgressDialog dialog = ProgressDialog.show(NaviKing.getInstance(), strTitle + "\"" + inputText + "\"", strMsg);
		
		// The POI search runs on a worker thread. setSearchResults, setFilter and the view switch
		// are posted back to the UI thread.
		new Thread(new Runnable()
		{
			public void run()
			{
				KwnBranch[] searchResults;
				// The POI-again input type (1) runs the search step by step and copies every
				// branch. Other types use the one-call GetPoiFindBranches, which takes an extra
				// false flag.
				if (UIKeyboardInput.mInputTypeForPOIAgain == 1)
				{
					KwnEngine.engineInit();
					KwnEngine.poiClearBranches();				

					int poiFindBranchesCount = KwnEngine.poiFindBranches(keyword, true, 
							ctcode, 
							"",
							0, 0, 0,
							70,
							0);
				
					Log.v(TAG, "poiFindBranchesCount=" + poiFindBranchesCount);
					
					searchResults = new KwnBranch[poiFindBranchesCount];
					for (int i = 0; i < poiFindBranchesCount; i++)
					{
						searchResults[i] = KwnEngine.poiGetNthBranch(i);
					}
				}	
				else
				{
		        	searchResults = KwnEngine.GetPoiFindBranches(keyword, true, false, 
			        		ctcode, 
			        		"",
			        		0, 0, 0,
			        		70,
			        		0);
				}
				
				final KwnBranch[] found = searchResults;
		
				NaviKing.getInstance().runOnUiThread(new Runnable()
				{
					public void run()
					{
						// setSearchResults returns the number of results. Exactly one opens that
						// result directly; any other count, zero included, shows the list scene.
						final int length = kwListCtrl.setSearchResults(
								inputText.toString(), 
								ctcode,
								found);
						// Filter "00" is applied to every new result set.
						kwListCtrl.setFilter("00");
						if (length == 1)
							kwListCtrl.openSingleResult();
						else
							SceneManager.setUIView(R.layout.info_kw_list);
						
						dialog.dismiss();
						
					}
				});
			}
		
		}).start();
	}

	/**
	 * Puts the shared keyboard in keyword text entry; confirming calls m_KeywordInputDoneListener.
	 */
	public UIKeyboardInput SetKeyboardKeywordInputMode()  
	{ 
		final UIKeyboardInput kbCtrl = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
		kbCtrl.setTitleString(activity.getResources().getString(R.string.info_kw_input_title));
		kbCtrl.setInputType(InputType.TYPE_CLASS_TEXT);				
		kbCtrl.setInputCondition(1, 0);	
		kbCtrl.setSupportedInputs(15);
		kbCtrl.setSaveKeyboardInputMode(true);
		kbCtrl.setActiveInputType(SettingsManager.getKeyboardInputMode());
		kbCtrl.setQuickSpellParams(1);
		kbCtrl.EnableConfirmToPrevious(false);				
		kbCtrl.setKeyboardInputListener(m_KeywordInputDoneListener);
		
		return kbCtrl;
	}
	
	/**
	 * Puts the shared keyboard in phone entry. Its listener first checks the text against fixed
	 * diagnostic codes, then looks up POIs by phone number, falling back to the SMS file database.
	 */
	public UIKeyboardInput SetKeyboardPhoneNoInputMode()
	{
		UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
	
		Log.v(TAG, " UIKeyboardInput  PhoneNoInputMode 1");
		control.setInputCondition(7, 15);
    	control.setInputType(InputType.TYPE_CLASS_PHONE);    
    	
    	// The '.' and '-' keys are disabled.
    	control.setNumericDisableKeys(".-");
    	
    	control.setTitleString(activity.getString(R.string.info_phone_input_number));
    	control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() 
    	{
			@Override
			public void OnInputDone(CharSequence inputText) 
			{
				if (inputText.length() == 0)
				{
					return;
				}
				
				control.EnableConfirmToPrevious(false);
				// Stored in the field so the code checks and both lookups read the same value.
				mPhoneNumber = inputText.toString();
				
				// Hidden debug codes.
				if (mPhoneNumber.compareTo("28835663") == 0)
				{
					// Each code only changes a flag or setting and shows a toast. The chain never
					// returns, so the phone lookup below still runs with the code as the number.
					// The on/off toggles act only when the flag is in the other state, so
					// repeating a code shows no second toast.
					if (!LocationEngine.bLogEnable)
					{
						LocationEngine.bLogEnable = true;
						
						Toast.makeText(activity, "GPS Logger - OPEN", Toast.LENGTH_SHORT).show();
					}
				}
				else if (mPhoneNumber.compareTo("28835664") == 0)
				{
					if (!NaviPaint.m_isShowingFreeMemory)
					{
						NaviPaint.m_isShowingFreeMemory = true;
						
						Toast.makeText(activity, "Show Free Memory On", Toast.LENGTH_SHORT).show();
					}
				}
				else if (mPhoneNumber.compareTo("28835665") == 0)
				{
					if (NaviPaint.m_isShowingFreeMemory)
					{
						NaviPaint.m_isShowingFreeMemory = false;
						
						Toast.makeText(activity, "Show Free Memory Off", Toast.LENGTH_SHORT).show();
					}
				}
				else if (mPhoneNumber.compareTo("23635445") == 0)
				{
					if (LocationEngine.bLogEnable)
					{
						LocationEngine.bLogEnable = false;
						
						Toast.makeText(activity, "GPS Logger - CLOSE", Toast.LENGTH_SHORT).show();
					}
				}
				else if (mPhoneNumber.compareTo("23635497") == 0)
				{
					DebugHelper.setDebugModeEnabled();
					
					Toast.makeText(activity, "Debug Mode Open", Toast.LENGTH_SHORT).show();
				}
				else if(mPhoneNumber.compareTo("288356631") == 0 && DebugHelper.checkOpen())
				{
					// This code and the next act only while debug mode is open, which the earlier
					// code enables through DebugHelper.setDebugModeEnabled.
					if (VRUtils.CheckNPRecogDumpWaveEnable())
					{
						VRUtils.SetCNPRecogDumpWaveDisabled();
						
						Toast.makeText(activity, "VR:DumpWave Mode Close", Toast.LENGTH_SHORT).show();
					}
					else
					{
						VRUtils.SetCNPRecogDumpWaveEnabled();
						
						Toast.makeText(activity, "VR:DumpWave Mode Open", Toast.LENGTH_SHORT).show();
					}
				}
				else if(mPhoneNumber.compareTo("288356632") == 0 && DebugHelper.checkOpen())
				{
					GeoBotWSClient.changeService();					
				}
				else if (mPhoneNumber.compareTo("38835663") == 0)
				{
					if (!MyLocationManager.m_isNMEA_DebugFileOn)
					{
						MyLocationManager.m_isNMEA_DebugFileOn = true;
						
						Toast.makeText(activity, "NMEA from log - ON",  Toast.LENGTH_SHORT).show();
					}
				}
				else if (mPhoneNumber.compareTo("38835664") == 0)
				{
					if (MyLocationManager.m_isNMEA_DebugFileOn)
					{
						MyLocationManager.m_isNMEA_DebugFileOn = false;
						
						// Any exception from closing, including one from a null reader, is
						// ignored, and the field is set to null only if close succeeds.
						try { MyLocationManager.m_fileReaderNDB.close(); MyLocationManager.m_fileReaderNDB = null; } catch (Exception e) {}
						
						Toast.makeText(activity, "NMEA from log - OFF", Toast.LENGTH_SHORT).show();
					}
				}
				else if (mPhoneNumber.compareTo("38835665") == 0)
				{
					NaviJniLib.SetKernalConst(1, 34);
					
					Toast.makeText(activity, "低速仍更新地圖,例如隨著GYRO角度立即更新", Toast.LENGTH_SHORT).show();
				}
				else if (mPhoneNumber.compareTo("38835666") == 0)
				{
					NaviJniLib.SetKernalConst(0, 22);
					
					Toast.makeText(activity, "低速不更新地圖,例如不隨著GYRO角度立即更新", Toast.LENGTH_SHORT).show();
				}
				else if (mPhoneNumber.compareTo("38835667") == 0)
				{
					NaviJniLib.OpenLog(true);
					
					Toast.makeText(activity, "開啟導航引擎log", Toast.LENGTH_SHORT).show();
				}
				else if (mPhoneNumber.compareTo("38835668") == 0)
				{
					NaviJniLib.OpenLog(false);

					Toast.makeText(activity, "關閉導航引擎log", Toast.LENGTH_SHORT).show();
				}
				else if (mPhoneNumber.compareTo("65162497245") == 0)
				{
					SharedPreferences pref = activity.getSharedPreferences("RegistrationData",Context.MODE_PRIVATE);
					
					// putString with null removes each key from the preferences file, and commit
					// writes the change synchronously.
					pref.edit().putString("strIMEI", null).
						putString("strAuthSerial",null).	
						putString("strAuthNumber",null).
						putString("strVerifyNumber", null).
						commit();	
					
					Toast.makeText(activity, "清除註冊授權", Toast.LENGTH_SHORT).show();
				}
				else if (mPhoneNumber.compareTo("28835666") == 0)
				{
					NaviJniLib.SetKernalConst(1, 29);
					
					Toast.makeText(activity, "開啟顯示實際GPS位置", Toast.LENGTH_SHORT).show();
				}
				else if (mPhoneNumber.compareTo("28835667") == 0)
				{
					NaviJniLib.SetKernalConst(0, 29);
					
					Toast.makeText(activity, "關閉顯示實際GPS位置", Toast.LENGTH_SHORT).show();
				}
				else if (mPhoneNumber.startsWith("7977277") && mPhoneNumber.length() == 11)
				{
					// An 11-character input with the fixed 7-character prefix carries two 2-digit
					// ids: characters 8-9 are the port id and 10-11 the baud-rate id. A suffix
					// "0305" gives port 3 and baud 5.
					int valnevelUartPortID = Integer.parseInt(mPhoneNumber.substring(7, 9));
					int valnevelUartBaudRateID = Integer.parseInt(mPhoneNumber.substring(9, 11));
					
					SharedPreferences pref = activity.getSharedPreferences("NaviKing", Context.MODE_PRIVATE);
					
					pref.edit().putInt("valnevelUartPortID", valnevelUartPortID).putInt("valnevelUartBaudRateID", valnevelUartBaudRateID).commit();
					
					// Tells NaviKingService to reopen the GPS device with the saved values.
					NaviKingService.m_isNeedReopenGPSDevice = true;
					
					Toast.makeText(activity, "設定 UART PortID:" + valnevelUartPortID + ", BaudRateID:" + valnevelUartBaudRateID, Toast.LENGTH_SHORT).show();
				}
			
				// Runs for every non-empty input, including the codes above.
				KwnBranch[] kwnData = KwnEngine.GetPOIBranchByPhoneAtOnce(mPhoneNumber);
				
				if (kwnData.length > 0)
					{
						if (kwnData.length == 1)
							{
								UIPOIInfo mPOIInfoControl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
								// A single match fills mPOIInfo from the branch's category, then
								// passes it with the branch data under return type 7.
								checkPOIInfo(kwnData[0]);
								
								mPOIInfo.returnType = 7;
								
								mPOIInfoControl.setKwnBranchData(kwnData[0], mPOIInfo);	
								SceneManager.setUIView(R.layout.info_poi_info);
							}
						else
							{
								// Several matches go to the phone result list with all branches.
								UIPhoneResultList ctrl = (UIPhoneResultList) SceneManager.getController(R.layout.info_phone_result_list);
								ctrl.setKwnBranchData(kwnData);
								ctrl.needRefresh();		
								SceneManager.setUIView(R.layout.info_phone_result_list);
							}						
					}
				else
					{
						SMSFileDBAdapter db = new SMSFileDBAdapter(activity);			
						// No POI match: looks the number up in the SMS file database. open returns
						// the adapter, and the database is closed right after the query.
						SmsFileData result  = db.open().getDataByTel(mPhoneNumber);
						db.close();
						
						if (result == null)
							{
						        UIPhoneResult phoneResultControl = (UIPhoneResult) SceneManager.getController(R.layout.info_phone_result);
						        phoneResultControl.setPhoneNum(mPhoneNumber);
						        phoneResultControl.setReturnType(7);
						        SceneManager.setUIView(R.layout.info_phone_result);	        							
							}
						else
							{
								// mPOIInfo is replaced by a new instance with type 7 and the share
								// title, so later flows in this scene write into this object
								// rather than the one created in init.
								mPOIInfo = new POIInfo()
								{
									{
										 poiType = 7;
										 poiTitle = activity.getString(R.string.share_info_title);
									}
								};
								UIPOIInfo mPOIInfoControl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
								mPOIInfo.returnType = 0;
								mPOIInfoControl.setPOIInfo(mPOIInfo);
								mPOIInfoControl.setSMSFileData(result);
								SceneManager.setUIView(R.layout.info_poi_info);
							}
					}			
			}
		});
    	
    	// Confirm-to-previous is off before the phone keyboard is shown.
    	control.EnableConfirmToPrevious(false);
    	
    	return control;
	}
}
