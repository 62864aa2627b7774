/*
 * Lets the user type a position in one of three coordinate systems: decimal degrees,
 * degree/minute/second, or an X/Y grid pair that LifeInfoNtvEngine.TWD67to97 converts. Each field
 * is edited on the shared keyboard screen, and its text is saved in mBackStr so init can refill
 * the fields whenever the view is rebuilt. When Start is pressed, CheckInput parses the visible
 * group into a Coordinate in millionths of a degree. If the input changed, it also rewrites the
 * other two groups. The point is then checked against NaviEngine's map rectangle, and the app
 * either opens the POI info screen or shows a message.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.tortafen.R;
import com.tortafen.jni.Coordinate;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.LifeInfoNtvEngine;
import com.tortafen.jni.SPOIData;
import com.tortafen.model.POIInfo;
import com.tortafen.navi.MyLocation;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;

public class UILocationSearch extends UIControl {
	
	private static final String TAG = "UILocationSearch";
	/**
	 * Index of the chosen coordinate system: 0 shows mGroup1 with decimal degrees, 1 shows mGroup2
	 * with degree/minute/second, 2 shows mGroup3 with X/Y. It survives re-entry, and CheckInput
	 * switches on it.
	 */
	private int mSelectorIndex = 0;
	/**
	 * Placeholder text shown in an input button that has no value; checkNotNumber treats a button
	 * holding exactly this text as unfilled.
	 */
	private final String emptyString = " " ;

	// Widget
	private LinearLayout mGroup1;
	private TableLayout mGroup2;
	private LinearLayout mGroup3;
	
	private TextSelector selectorSystem;
	
	// Header Button
	private CompositeButton btnBack;
	private CompositeButton btnHome;
	
	// Footer Button
	private Button btnStart;
	
	// degree/minute/second and decimal inputs
	private Button btnLocEdeg;
	private Button btnLocEmin;
	private Button btnLocEsec;
	private Button btnLocWdeg;
	private Button btnLocWmin;
	private Button btnLocWsec;
	private Button btnLocLongtude;
	private Button btnLocLatitude;
	
	// group3
	private Button btnLocX;
	private Button btnLocY;
	
	// Search result
	private String mDisplayName = "";
	/**
	 * Result of the last CheckInput, with Lon/Lat scaled by 1,000,000 (121.5° becomes 121500000).
	 * It is null when the input is unfilled, unparsable or over range.
	 */
	private Coordinate mLocation = null;
	/**
	 * Set when the keyboard returns non-empty text and cleared by CheckInput, so the other groups
	 * are resynced only after an edit.
	 */
	private boolean mIsModified = false;
	
	// Backup button strings
	private String[] mBackStr;
	/**
	 * The button being edited and its slot in mBackStr; the keyboard listener writes its result
	 * through these two fields.
	 */
	private Button mCurrentBtn;
	private int mCurrentBtnIndex;
	
	/* initial the layout frame */
	@Override
	protected void init() {
		// findViews must run first because setAllListener attaches to the views it looks up.
		findViews();
		setAllListener();
		// mBackStr is null only on the first init. Later it restores each field in slot order: 0-2
		// E deg/min/sec, 3-5 W deg/min/sec, 6 longitude, 7 latitude, 8 X, 9 Y. Null slots show the
		// placeholder.
		if(mBackStr != null)
		{
			btnLocEdeg.setText( (mBackStr[0] == null)? emptyString:mBackStr[0] );
			btnLocEmin.setText( (mBackStr[1] == null)? emptyString:mBackStr[1] );
			btnLocEsec.setText( (mBackStr[2] == null)? emptyString:mBackStr[2] );
			btnLocWdeg.setText( (mBackStr[3] == null)? emptyString:mBackStr[3] );
			btnLocWmin.setText( (mBackStr[4] == null)? emptyString:mBackStr[4] );
			btnLocWsec.setText( (mBackStr[5] == null)? emptyString:mBackStr[5] );
			btnLocLongtude.setText( (mBackStr[6] == null)? emptyString:mBackStr[6] );
			btnLocLatitude.setText( (mBackStr[7] == null)? emptyString:mBackStr[7] );
			btnLocX.setText( (mBackStr[8] == null)? emptyString:mBackStr[8] );
			btnLocY.setText( (mBackStr[9] == null)? emptyString:mBackStr[9] );
		}
		else
			mBackStr = new String[10];
		
		// The footer takes the height of the bottom_tile bitmap; the bitmap is decoded only to
		// measure it and is recycled right away.
		LinearLayout mFoote = (LinearLayout)this.view.findViewById(R.id.location_footer);
		Bitmap bmp = BitmapFactory.decodeResource(this.activity.getResources(),
				R.drawable.bottom_tile);
		int height = bmp.getHeight();
		bmp.recycle();
		mFoote.getLayoutParams().height = height;
	}
	
	/* findViews */
	private void findViews(){
		// Get Widget Object
		selectorSystem = (TextSelector)this.view.findViewById(R.id.location_search_system_selector);
		
		mGroup1 = (LinearLayout)this.view.findViewById(R.id.location_search_group1);
		mGroup2 = (TableLayout)this.view.findViewById(R.id.location_search_group2);
		mGroup3 = (LinearLayout)this.view.findViewById(R.id.location_search_group3);
		
		btnBack = (CompositeButton)this.view.findViewById(R.id.btn_back);
		btnHome = (CompositeButton)this.view.findViewById(R.id.btn_home);
		
		btnStart = (Button)this.view.findViewById(R.id.location_search_btn_start);
		
		btnLocEdeg = (Button)this.view.findViewById(R.id.location_search_btn_edeg);
		btnLocEmin = (Button)this.view.findViewById(R.id.location_search_btn_emin);
		btnLocEsec = (Button)this.view.findViewById(R.id.location_search_btn_esec);
		btnLocWdeg = (Button)this.view.findViewById(R.id.location_search_btn_wdeg);
		btnLocWmin = (Button)this.view.findViewById(R.id.location_search_btn_wmin);
		btnLocWsec = (Button)this.view.findViewById(R.id.location_search_btn_wsec);
		btnLocLongtude = (Button)this.view.findViewById(R.id.location_search_btn_longitude);
		btnLocLatitude = (Button)this.view.findViewById(R.id.location_search_btn_latitude);
		
		btnLocX = (Button)this.view.findViewById(R.id.location_search_group3_btn_x);
		btnLocY = (Button)this.view.findViewById(R.id.location_search_group3_btn_y);
		
		// restore the previously selected coordinate system
		if( mSelectorIndex != selectorSystem.getCurrentIndex() )
		{
			selectorSystem.setTextContent( mSelectorIndex );
			mGroup1.setVisibility(View.GONE);
			mGroup2.setVisibility(View.GONE);
			mGroup3.setVisibility(View.GONE);
			switch( mSelectorIndex )
			{
				case 0:
					mGroup1.setVisibility(View.VISIBLE);
					break;
				case 1:
					mGroup2.setVisibility(View.VISIBLE);
					break;
				case 2:
					mGroup3.setVisibility(View.VISIBLE);
					break;
			}
		}
	}
	
	/* setAllListener */
	private void setAllListener(){
		Log.v(TAG, " setAllListener ");
		// set selector listener
		selectorSystem.setTextSelectorEventListener( selectorClick );
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back returns to the info main screen; Home goes to the home screen. Both play
				// the same beep first.
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.info_main);
			}
		});
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnStart.setOnTouchListener(btnOnTouchListener);
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				// CheckInput must run first, since it refreshes mDisplayName and mLocation, which
				// are read just below.
				CheckInput();
				
				String strDisplayName = mDisplayName;
				Coordinate coordinate = mLocation;
				Log.v(TAG, " strDisplayName= " + strDisplayName);
				if( coordinate != null ) {
					Log.v(TAG, " coordinate.Lon= " + coordinate.Lon );
					Log.v(TAG, " coordinate.Lat= " + coordinate.Lat );
					MyLocation[] Rect = NaviEngine.GetMapRect();
					// Scaled values are turned back into degrees and compared strictly against the
					// rectangle, with Rect[0] as the lower corner and Rect[1] as the upper. A
					// point exactly on an edge counts as outside; for example, Lon 121500000 is
					// tested as 121.5.
					if( coordinate.Lon/1000000.0 > Rect[0].lon &&
						coordinate.Lon/1000000.0 < Rect[1].lon && 
						coordinate.Lat/1000000.0 > Rect[0].lat &&
						coordinate.Lat/1000000.0 < Rect[1].lat ) {
						// Double-brace initialisers fill the POI fields in an anonymous subclass,
						// capturing coordinate and strDisplayName from the enclosing method.
						POIInfo poiInfo = new POIInfo(){{
							poiTitle = activity.getString(R.string.detailed_info);
							poiType = 10;
							poiIcon = NaviKingUtils.readBitmap(activity.getResources(),
							R.drawable.icon_small_search_off);
							try {
								subBranch = KwnEngine.GetCityTownNameFromPosition(coordinate.Lon, coordinate.Lat);
								// A bare "," from the city/town lookup becomes empty. If the
								// lookup throws, the exception is printed and subBranch keeps its
								// prior value.
								if (subBranch.equals(","))
									subBranch = "";
							} catch (Exception e) {
								e.printStackTrace();
							}
							returnType = 0;
						}};
						SPOIData spoiData = new SPOIData(){{
							Name = strDisplayName;
							SubBranch = new String("");
							address = new String("");
							tel = new String("");
							price =  new String("");
							SPOI_NO = 1;
							Lat = coordinate.Lat;
							Lon = coordinate.Lon;
						}};
						// The POI data must be handed to the info_poi_info controller before
						// switching to that view.
						UIPOIInfo ctrl = (UIPOIInfo)SceneManager.getController(R.layout.info_poi_info);
						ctrl.setPOIInfo(poiInfo);
						ctrl.setSPOIData(spoiData);
						SceneManager.setUIView(R.layout.info_poi_info);
					} else {
						// Parsed but outside the map: shows the not-found message for location
						// search.
						UIMessage dialog = new UIMessage(activity, 3);
						dialog.setMessageTitle(activity.getString(R.string.info_location_search_title));
						dialog.setMessageBody(activity.getString(R.string.info_location_search_notfound));
						dialog.show();
					}
				} else {
					// No usable coordinate came out of CheckInput: shows the route-list not-found
					// message.
					UIMessage dialog = new UIMessage(activity, 3);
					dialog.setMessageTitle(activity.getString(R.string.info_location_search_title));
					dialog.setMessageBody(activity.getString(R.string.route_list_notfound));
					dialog.show();
				}
			}
		});
		
		btnLocEdeg.setOnTouchListener(btnOnTouchListener);
		btnLocEdeg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				// Arguments are the keys to disable, the keyboard's input condition, and the
				// mBackStr slot. Degree and minute fields disable "." and "-"; the seconds fields
				// disable only "-", so they accept fractions.
				ShowInputDlg(btnLocEdeg, ".-", 1, 0);
			}
		});
		
		btnLocEmin.setOnTouchListener(btnOnTouchListener);
		btnLocEmin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				ShowInputDlg(btnLocEmin, ".-", 1, 1);
			}
		});
		
		btnLocEsec.setOnTouchListener(btnOnTouchListener);
		btnLocEsec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				ShowInputDlg(btnLocEsec, "-", 1, 2);
			}
		});
		
		btnLocWdeg.setOnTouchListener(btnOnTouchListener);
		btnLocWdeg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				ShowInputDlg(btnLocWdeg, ".-", 1, 3);
			}
		});
		
		btnLocWmin.setOnTouchListener(btnOnTouchListener);
		btnLocWmin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				ShowInputDlg(btnLocWmin, ".-", 1, 4);
			}
		});
		
		btnLocWsec.setOnTouchListener(btnOnTouchListener);
		btnLocWsec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				ShowInputDlg(btnLocWsec, "-", 1, 5);
			}
		});
		
		btnLocLongtude.setOnTouchListener(btnOnTouchListener);
		btnLocLongtude.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				// The longitude and latitude fields disable only "-", allowing decimals, and pass
				// conditions 5 and 4 to the keyboard.
				ShowInputDlg(btnLocLongtude, "-", 5, 6);
			}
		});
		
		btnLocLatitude.setOnTouchListener(btnOnTouchListener);
		btnLocLatitude.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				ShowInputDlg(btnLocLatitude, "-", 4, 7);
			}
		});
		
		// group3
		btnLocX.setOnTouchListener(btnOnTouchListener);
		btnLocX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				ShowInputDlg(btnLocX, ".-", 5, 8);
			}
		});
		
		btnLocY.setOnTouchListener(btnOnTouchListener);
		btnLocY.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				ShowInputDlg(btnLocY, ".-", 5, 9);
			}
		});
		
	}
	
	/* 
	 * Button on Touch Listener
	 */
	View.OnTouchListener btnOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			 switch (event.getAction()) {  
	         case MotionEvent.ACTION_DOWN:
	        	// Swaps the background between pressed and released states. Returning false lets
	        	// the click listener still fire.
	        	v.setBackgroundResource(R.drawable.button_on);
	        	break;
	         case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	        	v.setBackgroundResource(R.drawable.button_off);
	         }
			 
			 v.invalidate();
			return false;
		}
	};
	
	/* Click Event for the coordinate system selector */
    private TextSelector.TextSelectorEventListener selectorClick = new TextSelector.TextSelectorEventListener() {
		@Override
		public void onTextLeftClick() {
		}
		@Override
		public void onTextRightClick() {
		}
		@Override
		public void OnTextContentChanged(int indexOfDisplayedString, CharSequence previousText, CharSequence displayedString) {
			// Records the chosen system for CheckInput and re-entry, then shows only the matching
			// group.
			mSelectorIndex = indexOfDisplayedString;
			mGroup1.setVisibility(View.GONE);
			mGroup2.setVisibility(View.GONE);
			mGroup3.setVisibility(View.GONE);
			switch( indexOfDisplayedString )
			{
				case 0:
					mGroup1.setVisibility(View.VISIBLE);					
					break;
				case 1:
					mGroup2.setVisibility(View.VISIBLE);
					break;
				case 2:
					mGroup3.setVisibility(View.VISIBLE);
					break;
			}
		}
    };
    
    /* 
     *  show virtual keyboard, and return the user's content
     *  sender : the button which sends the event
     *  disableKeys : the disabled characters, e.g. "." or "-"
     *  inputCondition : the input condition passed to the keyboard
     *  btnIndex : to Record the current button index
     * */
	private void ShowInputDlg(Button sender, String disableKeys, int inputCondition, int btnIndex)
	{
		if(sender.getText().toString().equals(emptyString))
		{
		}
		
		// set condition
		UIKeyboardInput control = ((UIKeyboardInput)SceneManager.getController(R.layout.keyboard_input));
		// Configures the shared keyboard controller with a phone-type numeric layout, the disabled
		// keys and the current text before showing it.
		control.setInputCondition(inputCondition, 0);
		control.setInputType(InputType.TYPE_CLASS_PHONE);
		control.setNumericDisableKeys(disableKeys);
		control.setTitleString(activity.getString(R.string.info_location_search_input_hint));
		control.setText(sender.getText());
		// The target is stored in fields because the result arrives later through the listener,
		// after this method has returned.
		mCurrentBtn = sender;
		mCurrentBtnIndex = btnIndex;
		control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener(){
			@Override
			public void OnInputDone(CharSequence str) {
				// An empty result is ignored, so the field keeps its text and mIsModified stays
				// unchanged. Otherwise the trimmed text goes to both the button and its backup
				// slot.
				if (str.length() != 0){
					mCurrentBtn.setText(str.toString().trim());
					mBackStr[mCurrentBtnIndex] = str.toString().trim();
					mIsModified = true;
				}
			}
		});
		SceneManager.setUIView(R.layout.keyboard_input);
	}

	/* Check input, and display name and coordinate point */
	private void CheckInput()
	{
		// Failure defaults: an empty name and a null location are published if any branch does not
		// complete.
		String Name = "";
		Coordinate location = null;
		double fLon = 0;
		double fLat = 0;

		switch( mSelectorIndex )
		{
			case 0:
				// Both fields must hold something other than the placeholder. A parse error is
				// caught and printed, leaving location null.
				if ( !checkNotNumber(btnLocLongtude) &&
					 !checkNotNumber(btnLocLatitude) ) {
					try 
					{
						fLon = Double.parseDouble( btnLocLongtude.getText().toString().trim());
						fLat = Double.parseDouble( btnLocLatitude.getText().toString().trim());
						
						// A break inside the try leaves the switch with location still null when
						// longitude exceeds 180 or latitude exceeds 90.
						if( fLon > 180 || 
							fLat > 90 ) {
							break;
						}
					
						// Degrees are scaled to millionths and truncated by the int cast: 121.5
						// becomes 121500000.
						location = new Coordinate((int)(fLon*1000000), (int)(fLat*1000000));
						Name = btnLocLongtude.getText() + "\u00B0" + "," + 
							   btnLocLatitude.getText() + "\u00B0";
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				
				break;
				
			case 1:
				
				if ( !checkNotNumber(btnLocEdeg) && 
					 !checkNotNumber(btnLocEmin) && 
					 !checkNotNumber(btnLocEsec) &&
					 !checkNotNumber(btnLocWdeg) &&
					 !checkNotNumber(btnLocWmin) &&
					 !checkNotNumber(btnLocWsec) ) {
				
					try 
					{
						// Degrees, minutes and seconds are summed: 121°30'36" gives 121 + 30/60 +
						// 36/3600 = 121.51.
						fLon = Double.parseDouble( btnLocEdeg.getText().toString().trim());
						
						fLon += Double.parseDouble( btnLocEmin.getText().toString().trim())/60;
						
						fLon += Double.parseDouble( btnLocEsec.getText().toString().trim())/3600;
						
						fLat = Double.parseDouble( btnLocWdeg.getText().toString().trim());
						
						fLat += Double.parseDouble( btnLocWmin.getText().toString().trim())/60;
						
						fLat += Double.parseDouble( btnLocWsec.getText().toString().trim())/3600;
						
						if( fLon > 180 || 
							fLat > 90 ) {
							break;
						}
							
						location = new Coordinate((int)(fLon*1000000), (int)(fLat*1000000));
						Name = btnLocEdeg.getText() + "\u00B0" + 
							   btnLocEmin.getText() + "'" +
							   btnLocEsec.getText() + "\"" + "," +
							   btnLocWdeg.getText() + "\u00B0" + 
							   btnLocWmin.getText() + "'" +
							   btnLocWsec.getText() + "\"" ;
					
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				
				break;
				
			case 2:
			
				if ( !checkNotNumber(btnLocX) &&
					 !checkNotNumber(btnLocY) ) {
					
					try 
					{
						int X, Y;
						
						X = Integer.parseInt(btnLocX.getText().toString().trim());
						Y = Integer.parseInt(btnLocY.getText().toString().trim());
						// Grid values must be integers. The converter's result is range-checked in
						// millionths (180000000 means 180°), and fLon/fLat are filled for syncing
						// the other groups.
						location = LifeInfoNtvEngine.TWD67to97(X, Y);
					
						if( !(location.Lon > 180000000 || 
								location.Lat > 90000000) )
						{
							Name = btnLocX.getText() + "," + 
								   btnLocY.getText();
							
							fLon = location.Lon/1000000.0;
							fLat = location.Lat/1000000.0;
						}
						else
						{
							location = null;
						}
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				
				break;
		}// end of switch
		
		// Published even on failure, so a stale earlier result is overwritten with an empty name
		// and null.
		mDisplayName = Name;
		mLocation = location;
		
		// sync the other coordinate systems with the new location
		if( mIsModified )
		{
			if( location != null )
			{
				if( mSelectorIndex != 0 )
				{
					btnLocLongtude.setText(String.valueOf(fLon));
					btnLocLatitude.setText(String.valueOf(fLat));
					mBackStr[6] = btnLocLongtude.getText().toString();
					mBackStr[7] = btnLocLatitude.getText().toString();
				}
				
				if( mSelectorIndex != 1 )
				{
					double tmpLon = fLon;
					double tmpLat = fLat;
					// longitude degree
					int iTmp = (int)tmpLon;
					btnLocEdeg.setText(String.valueOf(iTmp));
					// longitude minute
					tmpLon = (tmpLon - iTmp)*60;
					iTmp = (int)tmpLon;
					btnLocEmin.setText(String.valueOf(iTmp));
					// longitude second
					tmpLon = (tmpLon - iTmp)*60;
					
					btnLocEsec.setText(String.valueOf(tmpLon));
					
					// latitude degree
					iTmp = (int)tmpLat;
					btnLocWdeg.setText(String.valueOf(iTmp));
					// latitude minute
					tmpLat = (tmpLat - iTmp)*60;
					iTmp = (int)tmpLat;
					btnLocWmin.setText(String.valueOf(iTmp));
					// latitude second
					tmpLat = (tmpLat - iTmp)*60;
					btnLocWsec.setText(String.valueOf(tmpLat));
					mBackStr[0] = btnLocEdeg.getText().toString();
					mBackStr[1] = btnLocEmin.getText().toString();
					mBackStr[2] = btnLocEsec.getText().toString();
					mBackStr[3] = btnLocWdeg.getText().toString();
					mBackStr[4] = btnLocWmin.getText().toString();
					mBackStr[5] = btnLocWsec.getText().toString();
				}
				
				if( mSelectorIndex != 2 )
				{
					// Latitude is passed first. The result's Lon is shown as X and its Lat as Y.
					Coordinate TM67 = LifeInfoNtvEngine.LatLon2TM67(fLat, fLon);
					btnLocX.setText( String.valueOf(TM67.Lon) );
					btnLocY.setText( String.valueOf(TM67.Lat) );
					mBackStr[8] = btnLocX.getText().toString();
					mBackStr[9] = btnLocY.getText().toString();
				}
			}
			// Cleared even when the location was null, so a resync needs another edit.
			mIsModified = false;
		}
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
	}

	/* Check whether the button holds only the empty placeholder */
	private boolean checkNotNumber(Button btn)
	{
		// True only when the text is exactly the one-space placeholder. Any other text, letters
		// included, is passed on to parsing, where failures are caught.
		return ( btn.getText().toString().equals(emptyString) && 
				 btn.getText().length() <= 1 );
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		// Back reuses the back button's own click listener when that button is shown and enabled.
		// The key is consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton)this.view.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
					
			}
			return true;
		}
		else
		{
			// Keys other than Back go to the base class handling.
			return super.onKeyPressed(keyCode, event);
		}
	}

	@Override
	protected void unloadSubViews() {
	}
}
