/*
 * Lets the user type a pole ID, look up its position, and open the POI detail screen for that
 * spot. The input button opens the shared keyboard screen with a listener that stores the typed
 * text in strPoleNum, and onEnter shows that text as the button label on each entry. The search
 * button reads the same field and checks its length. It then asks LifeInfoNtvEngine for a
 * coordinate and either fills the detail controller with a POIInfo and SPOIData built from it, or
 * shows a not-found message. clearCache empties the field, so the next entry shows the prompt
 * label again.
 */
package com.tortafen.ui.info;

import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.jni.Coordinate;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.LifeInfoNtvEngine;
import com.tortafen.jni.SPOIData;
import com.tortafen.model.POIInfo;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.widget.CompositeButton;

public class UIPoleSearch extends UIControl{
   
    private static final String TAG = "UIPoleSearch";
    /**
     * Last text confirmed on the keyboard screen; it is empty until the first input and again
     * after clearCache. The search handler, onEnter and the keyboard listener all read or write
     * it.
     */
    private String strPoleNum = "";
    private CompositeButton btnInputPoleNum;
    private CompositeButton btnBeginSearch;    
    
    @Override
    protected void init() {
    	
        CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
        CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
        
        btnInputPoleNum = (CompositeButton)view.findViewById(R.id.info_pole_search_btn_input);
        btnBeginSearch = (CompositeButton)view.findViewById(R.id.info_pole_search_btn_search);
        
        btnHome.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                NaviKingService.beepValneVelHome();
				
				SceneManager.setUIView(R.layout.home);
			}
		});
        
        btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                NaviKingService.beepValneVelHome();
				
				SceneManager.setUIView(R.layout.info_main);
			}
		});
        
        btnInputPoleNum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

                NaviKingService.beepValneVelHome();
				 // The keyboard controller is a shared instance fetched from SceneManager, so
				 // every setting below is written again on each tap. It is primed with the current
				 // strPoleNum so the user can edit the ID instead of retyping it. The bounds 9 and
				 // 11 passed to setInputCondition are the same as the length check in the search
				 // handler.
				 UIKeyboardInput ctrl = (UIKeyboardInput)SceneManager.getController(R.layout.keyboard_input);
	                ctrl.setTitleString(activity.getString(R.string.info_pole_search_input_hint));
	                ctrl.setText(strPoleNum);
	                ctrl.setInputType(InputType.TYPE_CLASS_TEXT);
	                ctrl.setInputCondition(9, 11);
	                ctrl.setSupportedInputs(4);
	                ctrl.setSaveKeyboardInputMode(false);
	                ctrl.setActiveInputType(4);
	                ctrl.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {

	                    @Override
	                    public void OnInputDone(CharSequence str) {
	                        // Only stores the text; the button label is refreshed later by
	                        // onEnter.
	                        strPoleNum = str.toString();
	                    }
	                });
	                SceneManager.setUIView(R.layout.keyboard_input);
			}
        	
		});     
        
        btnBeginSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
                NaviKingService.beepValneVelHome();
			    
			    // Pole IDs are 9 to 11 characters long
			    if (strPoleNum != null && (strPoleNum.length() >= 9 && strPoleNum.length() <= 11))
			    {
				    // Bounds are inclusive: a 9-character ID such as "AB1234567" passes, while an
				    // 8- or 12-character one goes to the toast branch. The ID is upper-cased both
				    // for the lookup and for the name shown, so "ab1234567" and "AB1234567" query
				    // the same key.
				    final Coordinate coordinate = LifeInfoNtvEngine.GetLocationByPolesID(strPoleNum.toUpperCase());
				    
				    if( coordinate != null ){
				    	// coordinate is final so that these anonymous-subclass initializer blocks
				    	// can read it; the town name is resolved from its longitude and latitude.
				    	POIInfo poiInfo = new POIInfo(){
				    		{
				    			poiTitle = activity.getString(R.string.detailed_info);
				    			poiType = 10;
				    			poiIcon = NaviKingUtils.readBitmap(activity.getResources(), R.drawable.icon_small_search_off);
				    			subBranch = KwnEngine.GetCityTownNameFromPosition(coordinate.Lon,
				    					coordinate.Lat);
				    			returnType = 0;
				    		}
				    	};
				    	
				    	// Carries the upper-cased ID as its name and the found position; the text
				    	// fields are set to empty strings rather than left unset.
				    	SPOIData sPOI = new SPOIData(){
				    		{
				    			Name = strPoleNum.toUpperCase();
				    			SubBranch = new String("");
				    			address = new String("");
					    		tel = new String("");
					    		price = new String("");
					    		SPOI_NO = 1;
					    		Lat = coordinate.Lat;
					    		Lon = coordinate.Lon;
				    		}
				    	};
				    	
				        // Both objects are handed to the detail controller before setUIView
				        // switches to its layout.
				        UIPOIInfo ctrl = (UIPOIInfo)SceneManager.getController(R.layout.info_poi_info);
				        ctrl.setPOIInfo(poiInfo);
				        ctrl.setSPOIData(sPOI);
				        SceneManager.setUIView(R.layout.info_poi_info);
				    }
				    else
				    {
                        // A null coordinate means the ID passed the length check but was not
                        // found, which gets a dialog instead of the toast.
                        UIMessage dialog = new UIMessage(activity, 3);
                        dialog.setMessageTitle(activity.getString(R.string.info_pole_search_title));
                        dialog.setMessageBody(activity.getString(R.string.route_list_notfound));
                        dialog.show();
				    }
			    }
			    else
			    {
			        Toast.makeText(activity, R.string.info_pole_search_wrong_input, Toast.LENGTH_SHORT).show();
			    }
			}
		});
    }

    @Override
    protected void loadSubViews() {
    }
    
    @Override
    protected void onEnter() {
        super.onEnter();
        
        // Falls back to the prompt string when nothing has been entered yet, so the button never
        // shows an empty label.
        if( strPoleNum != null && strPoleNum.length() > 0 )
        	btnInputPoleNum.setLabelString(strPoleNum);
        else
        	btnInputPoleNum.setLabelString(activity.getString(R.string.info_pole_search_input));
    }
    
    
    @Override
    protected void onExit() {
        super.onExit();
    }
    
    @Override
    protected void unloadSubViews() {
    }
    
    @Override
    public void clearCache(){
        strPoleNum = "";
    }
    
    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        Log.i("NaviKing", toString() +".onKeyPressed(), keyCode = "+ keyCode);
        boolean ret = false;
        switch (keyCode) {
        	
            // The back key is consumed here even when the back button is hidden or disabled.
            // Otherwise it replays the back button's own click listener, so both paths beep and
            // return to info_main the same way.
            case KeyEvent.KEYCODE_BACK: {
            	ret = true;
                
                CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
                
                if( btnBack.isShown() && !btnBack.isDisabled() ){
                	OnClickListener Click = btnBack.getOnClickListener();
                	
                	if( Click != null )
                		Click.onClick(btnBack);
                }
            }
            break;
        default:
            ret = super.onKeyPressed(keyCode, event);
            break;
        }
        return ret;
    }
}
