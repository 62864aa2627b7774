/*
 * Shows the screen for a phone-number lookup that found nothing, and lets the user try another
 * number. The back and requery buttons both open the shared keyboard controller. Its done callback
 * searches branches by phone through KwnEngine, then opens the POI info screen, the result list,
 * or this screen again with the new number. checkPOIInfo fills the one reused mPOIInfo with type,
 * title, a category path read from two data files, and an icon before the info controller receives
 * it. onEnter builds the "no data" label from mPhoneNum, so setPhoneNum must run before the view
 * is entered.
 */
package com.tortafen.ui.info;

import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.model.POIInfo;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.MyLocationManager;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.ui.keyboard.UIKeyboardInput.KeyboardInputListener;
import com.tortafen.ui.navi.NaviPaint;
import com.tortafen.utility.CategoryMappingHelper;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.widget.CompositeButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class UIPhoneResult extends UIControl
{
	private String mPhoneNum;
	private static final String TAG = "UIPhoneResult";
	
	private UIPhoneSearchSMS phoneSearchSMSControl;
	/**
	 * Holds this instance so the anonymous listeners, where this means the listener, can call
	 * setPhoneNum on the screen.
	 */
	private UIPhoneResult phoneResultControl;
	
	/**
	 * Single POIInfo reused for every lookup; checkPOIInfo overwrites its type, title, category
	 * path and icon each time before it goes to the info controller.
	 */
	private POIInfo mPOIInfo;
	
	/**
	 * -1 means leave mPOIInfo.returnType as it is; any other value given to setReturnType is
	 * copied into it by checkPOIInfo.
	 */
	private int mReturnType = -1;
	
	@Override
	protected void init() 
	{
		Log.v(TAG, " init ");	
		
		phoneSearchSMSControl = (UIPhoneSearchSMS) SceneManager.getController(R.layout.info_phone_search_sms);
		
		mPOIInfo = new POIInfo();
		phoneResultControl = this;
		
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		CompositeButton btnRequery = (CompositeButton) view.findViewById(R.id.btn_requery);
		CompositeButton btnSmsSearch = (CompositeButton) view.findViewById(R.id.btn_sms_search);

		btnHome.setOnClickListener(new OnClickListener() 
		{	
			@Override
			public void onClick(View clickedView) 
			{
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View clickedView) 
			{
				NaviKingService.beepValneVelHome();
				Log.v(TAG, " btnBack.setOnClickListener ");
				// Opens the shared keyboard prefilled with the current number; its done callback
				// keeps only the first match, unlike the requery button, which can list several
				// branches.
				final UIKeyboardInput c = (UIKeyboardInput)SceneManager.getController(R.layout.keyboard_input);
				c.setInputType(InputType.TYPE_CLASS_PHONE);
				c.setInputCondition(7,15);
				c.setNumericDisableKeys(".-");
				c.setTitleString(activity.getResources().getString(R.string.info_phone_input_number));		
				c.setText(mPhoneNum);
				c.setPrevious(R.layout.info_main);
				
				c.setKeyboardInputListener( new KeyboardInputListener()
				{
					@Override
					public void OnInputDone(CharSequence resultText) 
					{
						// An empty entry does nothing and leaves the keyboard screen showing.
						if ( resultText.length() == 0 )
						{
							return;
						}
						
						c.EnableConfirmToPrevious(false);
						
			    		mPhoneNum = resultText.toString();
			    		KwnBranch poiPPDATA = new KwnBranch();
			    		Log.v(TAG, "PPDATA poiPPDATA = new PPDATA(); -> findtel2poi (1)");
			    		if(poiPPDATA!=null)
			    		{
			    			KwnEngine.engineInit();
			    			
			    			// Clears earlier results so the engine's branch list holds only
			    			// matches for this number, then the first match is taken as the
			    			// result.
			    			KwnEngine.poiClearBranches();
			    			Log.v(TAG, "用電話號碼找商家 01");
			    			KwnEngine.poiFindBranchesByPhone(mPhoneNum);
							poiPPDATA = KwnEngine.poiGetNthBranch(0);
			    		}
			    		
			    		UIPOIInfo mPOIInfoControl = 
			    			(UIPOIInfo)SceneManager.getController(R.layout.info_poi_info);

						// A found branch opens the POI info screen; otherwise this screen is shown
						// again with the new number in its label.
						if ( poiPPDATA != null )
			    		{
							checkPOIInfo(poiPPDATA);
							
							mPOIInfoControl.setKwnBranchData(poiPPDATA, mPOIInfo);
							SceneManager.setUIView(R.layout.info_poi_info);	
			    		}
			    		else
			    		{
			    			phoneResultControl.setPhoneNum(mPhoneNum);
			    			SceneManager.setUIView(R.layout.info_phone_result);
			    		}
					}
				});

				
				c.EnableConfirmToPrevious(false);
				
				SceneManager.setUIView(R.layout.keyboard_input);
			
				c.setPrevious(R.layout.info_main);	
				
			}
		});
		
		btnRequery.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View clickedView) 
			{
				NaviKingService.beepValneVelHome();
				Log.v(TAG, " btnRequery.setOnClickListener ");
				
				final UIKeyboardInput c = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
				
 				c.setInputType(InputType.TYPE_CLASS_PHONE);
				c.setInputCondition(7,15);
				c.setNumericDisableKeys(".-");
				c.setTitleString(activity.getResources().getString(R.string.info_phone_input_number));				
				
				c.setKeyboardInputListener( new KeyboardInputListener()
				{
					@Override
					public void OnInputDone(CharSequence resultText) 
					{
						if ( resultText.length() == 0 )
						{
							return;
						}
						
						c.EnableConfirmToPrevious(false);
						
			    		mPhoneNum = resultText.toString();
			    		
			    		Log.v(TAG, "用電話號碼找商家 02");
						// Returns every match as an array: none shows this screen again, one opens
						// POI info, and more than one opens the result list.
						KwnBranch[] poiPPDATA = KwnEngine.GetPOIBranchByPhoneAtOnce(mPhoneNum);
						Log.v(TAG, "PPDATA poiPPDATA = new PPDATA(); -> findtel2poi (2)");
						
						final UIPOIInfo c = (UIPOIInfo)SceneManager.getController(R.layout.info_poi_info);
						
						if (poiPPDATA.length > 0)
						{
							if (poiPPDATA.length == 1)
							{
								checkPOIInfo(poiPPDATA[0]);
								// Set after checkPOIInfo, so a single requery hit always gets
								// return type 7, even when setReturnType chose another value.
								mPOIInfo.returnType = 7;
								
								c.setKwnBranchData(poiPPDATA[0], mPOIInfo);
								SceneManager.setUIView(R.layout.info_poi_info);	
							}
							else
							{
								Log.v(TAG, " 多筆POI ");
								
								UIPhoneResultList ctrl = (UIPhoneResultList) SceneManager.getController(R.layout.info_phone_result_list);
								ctrl.setKwnBranchData(poiPPDATA);
								// Flags the list to refresh after its data is replaced and before
								// the view switches to it.
								ctrl.needRefresh();
								
								SceneManager.setUIView(R.layout.info_phone_result_list);
							}
						}
						else
						{
							phoneResultControl.setPhoneNum(mPhoneNum);
			    			SceneManager.setUIView(R.layout.info_phone_result);
						}
						
						
					}
				});

				
				c.EnableConfirmToPrevious(false);
				
				SceneManager.setUIView(R.layout.keyboard_input);
			
				c.setPrevious(R.layout.info_main);	
			}
		});
		
		// Without phone support the SMS button gets no listener, and it and its label are made
		// INVISIBLE, which keeps their space in the layout.
		boolean bSupportPhone = NaviKing.IsSupportPhoneFeature();
		if ( bSupportPhone )
		{
			btnSmsSearch.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View clickedView) 
				{
					NaviKingService.beepValneVelHome();
					phoneSearchSMSControl.setPhoneNum(mPhoneNum);
					SceneManager.setUIView(R.layout.info_phone_search_sms);
				}
			});
		}
		else
		{
			View tv = view.findViewById(R.id.label_sms_search);
			tv.setVisibility(View.INVISIBLE);
			
			btnSmsSearch.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void loadSubViews() 
	{
		
	}
	
	@Override
	protected void onEnter() 
	{
		super.onEnter();
		
		TextView tvAddrInfo = (TextView)view.findViewById(R.id.label_phone_info);
		
		// Special service numbers get a description of their effect prepended
		String phNum = mPhoneNum;
		// The checks run in sequence on phNum; once a label is prepended the string no longer
		// equals any later code or starts with the UART prefix, so at most one label is added.
		if ( phNum.compareTo("28835663") == 0 || phNum.compareTo("23635445") == 0)
		{
			// The label shows the current state of the flag read here; this screen does not change
			// it.
			if ( LocationEngine.bLogEnable )
				phNum = "GPS Logger - OPEN\" -- \"" + phNum;
			else
				phNum = "GPS Logger - CLOSE\" -- \"" + phNum;
		}
		if ( phNum.compareTo("28835664") == 0 || phNum.compareTo("28835665") == 0)
		{
			if ( NaviPaint.m_isShowingFreeMemory )
				phNum = "Show Free Memory On\" -- \"" + phNum;
			else
				phNum = "Show Free Memory Off\" -- \"" + phNum;
		}	
		if ( phNum.compareTo("38835663") == 0 || phNum.compareTo("38835664") == 0)
		{
			if ( MyLocationManager.m_isNMEA_DebugFileOn )
				phNum = "NMEA from log - ON\" -- \"" + phNum;
			else
				phNum = "NMEA from log - OFF\" -- \"" + phNum;
		}	
		if ( phNum.compareTo("38835665") == 0)
		{
			phNum = "低速仍更新地圖\" -- \"" + phNum;
		}	
		if ( phNum.compareTo("38835666") == 0)
		{
			phNum = "低速不更新地圖\" -- \"" + phNum;
		}
		if ( phNum.compareTo("38835667") == 0)
		{
			phNum = "開啟導航引擎log\" -- \"" + phNum;
		}
		if ( phNum.compareTo("38835668") == 0)
		{
			phNum = "關閉導航引擎log\" -- \"" + phNum;
		}
		if ( phNum.compareTo("65162497245") == 0)
		{
			phNum = "清除註冊授權\" -- \"" + phNum;
		}
		
		if ( phNum.compareTo("28835666") == 0 ) {
			phNum = "開啟顯示實際GPS位置\" -- \"" + phNum;
		}
		
		if ( phNum.compareTo("28835667") == 0 ) {
			phNum = "關閉顯示實際GPS位置\" -- \"" + phNum;
		}
		
		// Eleven-character numbers with this prefix are read as two two-digit fields: for
		// 79772770309, characters 7–8 give port ID 3 and characters 9–10 give baud-rate ID 9.
		if(phNum.startsWith("7977277")&&phNum.length()==11)
		{
			int valnevelUartPortID=Integer.parseInt(phNum.substring(7, 9));
			int valnevelUartBaudRateID=Integer.parseInt(phNum.substring(9, 11));
			phNum="設定 UART PortID:"+valnevelUartPortID+", BaudRateID:"+valnevelUartBaudRateID+"\" -- \""+phNum;			
		}

		
		// The shown text is the number, labelled or not, in quotes, followed by the no-data
		// message string.
		tvAddrInfo.setText("\"" + phNum + "\"" + activity.getResources().getString(R.string.info_no_data_searched));
		
		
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
	

	/**
	 * Must be called before the screen is entered, because onEnter calls compareTo on mPhoneNum
	 * and needs a non-null value.
	 */
	public void setPhoneNum(String phoneNum)
	{
		mPhoneNum = phoneNum;
	}
	
	private void checkPOIInfo (KwnBranch poiPPDATA)
	{
		// The category is tested as a movie first, then as parking, and otherwise falls back to a
		// general POI, so the movie test wins even if the code also matches the parking ID.
		final boolean bMoiveCategory = CategoryMappingHelper.CheckMoviesFilter(activity, Integer.toString(poiPPDATA.category));
		
		String CATEID_PARKING = CategoryMappingHelper.GetParkingCateID(activity);
		
		if ( bMoiveCategory )
		{
			mPOIInfo.poiType = 2;
			mPOIInfo.poiDetailInfoType = 2;
			mPOIInfo.poiTitle = activity.getResources().getString(R.string.theater_poi_title);
		}
		else if ( (Integer.toString(poiPPDATA.category)).substring(0, 4).compareTo(CATEID_PARKING) == 0 )
		{
			Log.v(TAG," Integer.toString(poiPPDATA.category)).substring(0, 4)).compareTo(CATEID_PARKING 看一下有沒有需要補0 ");
			// The parking match compares the first four digits of the category code with the
			// parking ID, so the code needs at least four digits on this path.
			mPOIInfo.poiType = 1;
			mPOIInfo.poiDetailInfoType = 1;
			mPOIInfo.poiTitle = activity.getResources().getString(R.string.parking_poi_title);
		}
		else
		{
			mPOIInfo.poiType = 4;
			mPOIInfo.poiDetailInfoType = 5;
			mPOIInfo.poiTitle = activity.getResources().getString(R.string.info_poi_info);
		}
		
		if ( mReturnType != -1 )
		{
			mPOIInfo.returnType = mReturnType;
		}

		// subBranch is reset so that a failed or missing lookup leaves it empty instead of keeping
		// the previous branch's path.
		mPOIInfo.subBranch = "";
		// Main category name, looked up by the first two digits of the category code
		try
		{
			String fileName = DataDirectoryHelper.GetNaviKingDataPath() + "MainCategory";
			File fileCateInfo = new File(fileName);
			if (fileCateInfo.exists())
			{
				// Both data files are read as BIG5 text, one entry per line, split on single
				// spaces; only the first two tokens are used, as code and name.
				InputStreamReader isr = new InputStreamReader(new FileInputStream(fileCateInfo), "BIG5");
				BufferedReader reader = new BufferedReader(isr);
				try
				{
				String readString = reader.readLine();
				while (readString != null) 
				{
					String[] cateString = readString.split(" ");
					// For category 1234567 this compares "12" with each line's first token; a line
					// "12 Food" sets subBranch to Food and stops reading.
					if ( (Integer.toString(poiPPDATA.category)).substring(0, 2).compareTo(cateString[0]) == 0 )
					{
						mPOIInfo.subBranch = cateString[1];
						
						break;
					}
					 
				
					readString = reader.readLine();
				}
				}
				finally
				{
					// Closing in finally releases the file even when a line fails; the outer catch
					// then prints the error and keeps whatever subBranch holds so far.
					reader.close();
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// Sub category name, looked up by the first four digits of the category code
		try
		{
			String fileName = DataDirectoryHelper.GetNaviKingDataPath() + "Category";
			File fileCateInfo = new File(fileName);
			if (fileCateInfo.exists())
			{
				InputStreamReader isr = new InputStreamReader(new FileInputStream(fileCateInfo), "BIG5");
				BufferedReader reader = new BufferedReader(isr);
				try
				{
				String readString = reader.readLine();
				while (readString != null) 
				{
					String[] cateString = readString.split(" ");
					if ( (Integer.toString(poiPPDATA.category)).substring(0, 4).compareTo(cateString[0]) == 0 )
					{
						// Appends to the main name, so category 1234567 with a line "1234 Noodles"
						// gives Food>Noodles; if no main name was found, the result begins with >.
						mPOIInfo.subBranch += ">" + cateString[1];
						
						break;
					}
					
					readString = reader.readLine();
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
		
		// The icon is looked up by the full category code, not by its two- or four-digit prefix.
		mPOIInfo.poiIcon = KwnEngine.getEngineBmp(Integer.toString(poiPPDATA.category));
	}
	
	public void setReturnType(int type)
	{
		mReturnType = type;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) 
	{
		boolean retValue = false;
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		// The hardware back key acts like a tap on btn_back when that button is visible and
		// enabled. The key is consumed either way, so the base class never handles it.
		if ( keyCode == KeyEvent.KEYCODE_BACK) 
		{
			CompositeButton btn = (CompositeButton)view.findViewById(R.id.btn_back);
			
			if ( btn.isShown() == true && btn.isDisabled() == false )
			{
				OnClickListener listener = btn.getOnClickListener();
				if ( listener != null )
				{
					listener.onClick(btn);
				}
			}
			
			retValue = true;
		}
		else
			retValue = super.onKeyPressed(keyCode, event);
		
		return retValue;
	}	
}
