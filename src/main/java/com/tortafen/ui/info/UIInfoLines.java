/*
 * Shows a fixed list of seven transit line types and, on a tap, opens the matching search screen.
 * init loads the labels from resources, builds the items, and wires the list click plus the home
 * and back buttons. The remaining lifecycle hooks only call the base class or do nothing. Each tap
 * clears the target controller's cache and records the target layout through
 * UIRouteInfo.setLinesType before switching to it.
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

public class UIInfoLines extends UIControl {


    /**
     * Each line type uses the same drawable for both its normal and highlighted icon.
     */
    final int IC_BUS = R.drawable.icon_small_bus_off;
    final int IC_BUS_HL = R.drawable.icon_small_bus_off;
    final int IC_MRT = R.drawable.icon_small_mrt_off;
    final int IC_MRT_HL = R.drawable.icon_small_mrt_off;
    final int IC_HIGHWAYBUS = R.drawable.icon_small_highwaybus_off;
    final int IC_HIGHWAYBUS_HL = R.drawable.icon_small_highwaybus_off;
    final int IC_TRAIN = R.drawable.icon_small_railway_off;
    final int IC_TRAIN_HL = R.drawable.icon_small_railway_off;
    final int IC_HIGHSPEEDRAIL = R.drawable.icon_small_highspeedrail_off;
    final int IC_HIGHSPEEDRAIL_HL = R.drawable.icon_small_highspeedrail_off;
    final int IC_AIRLINE = R.drawable.icon_small_airline_off;
    final int IC_AIRLINE_HL = R.drawable.icon_small_airline_off;
    final int IC_FERRY = R.drawable.icon_small_liner_off;
    final int IC_FERRY_HL = R.drawable.icon_small_liner_off;

    private CompositeButton mBtnHome, mBtnBack;
    /**
     * Labels read once in init from string resources, in the order the list shows them.
     */
    private String bus, mrt, highwaybus, train, highspeedrail, airline, ferry;
    private ArrayList<ListItem> mArrayLines;
    private ListBox mListLines;

    @Override
    protected void init() {

        mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
        mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);

        bus = activity.getResources().getString(R.string.info_lines_bus);
        mrt = activity.getResources().getString(R.string.info_lines_mrt);
        highwaybus = activity.getResources().getString(R.string.info_lines_highwaybus);
        train = activity.getResources().getString(R.string.info_lines_railway);
        highspeedrail = activity.getResources().getString(R.string.info_lines_highspeedrail);
        airline = activity.getResources().getString(R.string.info_lines_airline);
        ferry = activity.getResources().getString(R.string.info_lines_liner);

		// The insertion order fixes positions 0 to 6 used by the click switch below, so reordering
		// the items means reordering the cases too.
		mArrayLines = new ArrayList<ListItem>();
		mArrayLines.add(new ListItem(IC_BUS, IC_BUS_HL, bus, null));
		mArrayLines.add(new ListItem(IC_MRT, IC_MRT_HL, mrt, null));
		mArrayLines.add(new ListItem(IC_HIGHWAYBUS, IC_HIGHWAYBUS_HL, highwaybus, null));
		mArrayLines.add(new ListItem(IC_TRAIN, IC_TRAIN_HL, train, null));
		mArrayLines.add(new ListItem(IC_HIGHSPEEDRAIL, IC_HIGHSPEEDRAIL_HL, highspeedrail, null));
		mArrayLines.add(new ListItem(IC_AIRLINE, IC_AIRLINE_HL, airline, null));
		mArrayLines.add(new ListItem(IC_FERRY, IC_FERRY_HL, ferry, null));
		
		mListLines = (ListBox) view.findViewById(R.id.info_lines_list);
		mListLines.initListData(mArrayLines);
		mListLines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				NaviKingService.beepValneVelHome();
				
				// Every case follows the same order: get the controller for the target layout,
				// call clearCache on it, store that layout as the lines type, then switch views.
				// The controller is therefore cleared before it is shown. For example, position 3
				// is the railway item and opens info_train_search.
				switch (position) {
				case 0: {
					UIControl ctrl = (UIControl) SceneManager.getController(R.layout.info_bus_search);
					ctrl.clearCache();
					
					UIRouteInfo.setLinesType(R.layout.info_bus_search);
					SceneManager.setUIView(R.layout.info_bus_search);
					} break;
					
				case 1: {
					UIControl ctrl = (UIControl) SceneManager.getController(R.layout.info_mrt_search);
					ctrl.clearCache();
					
					UIRouteInfo.setLinesType(R.layout.info_mrt_search);
					SceneManager.setUIView(R.layout.info_mrt_search);
					} break;
					
				case 2: {
					UIControl ctrl = (UIControl) SceneManager.getController(R.layout.info_longdst_search);
					ctrl.clearCache();
					
					UIRouteInfo.setLinesType(R.layout.info_longdst_search);
					SceneManager.setUIView(R.layout.info_longdst_search);
					} break;
					
				case 3: {
					UIControl ctrl = (UIControl) SceneManager.getController(R.layout.info_train_search);
					ctrl.clearCache();

					UIRouteInfo.setLinesType(R.layout.info_train_search);
					SceneManager.setUIView(R.layout.info_train_search);
					} break;
					
				case 4: {
					UIControl ctrl = (UIControl) SceneManager.getController(R.layout.info_hsr_search);
					ctrl.clearCache();

					UIRouteInfo.setLinesType(R.layout.info_hsr_search);
					SceneManager.setUIView(R.layout.info_hsr_search);
					} break;
					
				case 5: {
					UIControl ctrl = (UIControl) SceneManager.getController(R.layout.info_airline_search);
					ctrl.clearCache();
					
					UIRouteInfo.setLinesType(R.layout.info_airline_search);
					SceneManager.setUIView(R.layout.info_airline_search);
					} break;
					
				case 6: {
					UIControl ctrl = (UIControl) SceneManager.getController(R.layout.info_ferry_search);
					ctrl.clearCache();
					
					UIRouteInfo.setLinesType(R.layout.info_ferry_search);
					SceneManager.setUIView(R.layout.info_ferry_search);
					} break;
				// Positions outside 0 to 6 do nothing, since the list only holds seven items.
				default:
					break;
				}
			}
		});

        // Home uses the shared clickHomeBtnListener; back calls beepValneVelHome and returns to
        // the info_main layout.
        mBtnHome.setOnClickListener(clickHomeBtnListener);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	NaviKingService.beepValneVelHome();
            	SceneManager.setUIView(R.layout.info_main);
            }
        });

    }

    @Override
    protected void loadSubViews() {
    }

    /**
     * Nothing is rebuilt on entry; the list built in init is kept for as long as this controller
     * lives.
     */
    @Override
    protected void onEnter() {
        super.onEnter();

    }

    @Override
    protected void onExit() {
        super.onExit();
    }
    
    @Override
    protected void unloadSubViews() {
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {

        Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
        
        // Back is always consumed and is forwarded to the back button's listener only when that
        // button is shown and enabled, so it acts like tapping the button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mBtnBack.isShown() && !mBtnBack.isDisabled()) {
                View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
                if (ClickListener != null) { ClickListener.onClick(mBtnBack); }
            }
            return true;
        }
        return super.onKeyPressed(keyCode, event);
    }
    

}
