/*
 * Lists the airline names found in a flight-data table and lets the user either pick an airline or
 * type a flight number. Each row is a comma-separated string with the airline name first and the
 * flight number second, and row 0 is skipped everywhere. onEnter builds a sorted list of distinct
 * names, or shows a no-data message when there is at most one row. Picking a name stores it and
 * opens the flight list scene. A typed number is matched against the rows: on a hit, the row index
 * goes to the flight list controller and the flight info scene opens; otherwise a message dialog
 * offers a way back here.
 */
package com.tortafen.ui.info;

import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class UIFlightCompanySelect extends UIControl {

    private static final String TAG = "UIFlightCompanySelect";
    private CompositeButton mBtnHome;
    private CompositeButton mBtnBack;
    private CompositeButton mBtnQuery;

    private ArrayList<ListItem> mArrayAirline;
    private ListBox mListAirline;
    /**
     * Set through setFlightData before entry; index 0 is never read as a flight row.
     */
    private String mFlightData[];
    /**
     * The last flight number typed, also used as the not-found dialog's title.
     */
    private String mFlightNumber;
    /**
     * The name tapped in the airline list, returned by getFlightCompanyName.
     */
    private String mSelCompanyName;


    @Override
    protected void init() {
        mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
        mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
        mBtnQuery = (CompositeButton) view.findViewById(R.id.btn_query);

        mArrayAirline = new ArrayList<ListItem>();
        mListAirline = (ListBox) view.findViewById(R.id.select_airline_list);
        mListAirline.initListData(mArrayAirline);

        mBtnHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NaviKingService.beepValneVelHome();
                SceneManager.setUIView(R.layout.home);
            }
        });


        mBtnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NaviKingService.beepValneVelHome();
                returnToPrevious();
            }
        });

        mBtnQuery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NaviKingService.beepValneVelHome();
                // Configures the shared keyboard scene before switching to it. The listener reads
                // mFlightData at the moment input is done.
                final UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
                control.setTitleString(activity.getString(R.string.airport_input_flight));
                control.setInputType(InputType.TYPE_CLASS_TEXT);
                control.setInputCondition(1, 0);
                control.setSupportedInputs(12);
                control.setSaveKeyboardInputMode(false);
                control.setActiveInputType(4);
                control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {

                    public void OnInputDone(CharSequence input) {
                        // match flight number
                        control.EnableConfirmToPrevious(false);
                        boolean foundMatch = false;
                        mFlightNumber = input.toString();
                        // Checks rows from index 1 onward and stops at the first case-insensitive
                        // match. For "XY Air,XY123,...", the number starts after the first comma
                        // (index 7) and ends at the second comma, giving XY123. Every row checked
                        // needs at least two commas.
                        for (int i = 1; i < mFlightData.length; i++) {
                            int flightNumStartIdx = mFlightData[i].indexOf(",") + 1;
                            int flightNumEndIdx = mFlightData[i].indexOf(",", flightNumStartIdx);
                            String flightNumber = mFlightData[i].substring(flightNumStartIdx, flightNumEndIdx);

                            if (flightNumber.compareToIgnoreCase(input.toString()) == 0) {
                                UIFlightList CtrlFlightList = (UIFlightList) SceneManager.getController(R.layout.info_flight_list);
                                // Only the row index is handed over. The scene opened next is
                                // flight info, not the flight list.
                                CtrlFlightList.setSelectedFlightDataIndex(i);
                                foundMatch = true;
                                break;
                            }
                        }

                        if (foundMatch) {
                            SceneManager.setUIView(R.layout.info_flight_info);
                        } else {
                            final UIMessage msgDialog = new UIMessage(activity, 4);
                            msgDialog.setMessageTitle(getFlightNumber());
                            msgDialog.setMessageBody(activity.getString(R.string.airport_search_error));

                            msgDialog.setNegativeButtonListener(
                                    new View.OnClickListener() {
                                        public void onClick(View v) {
                                            NaviKingService.beepValneVelHome();
                                            // previous is read before the switch and written back
                                            // after it, so this scene's previous value ends up as
                                            // it was before the switch.
                                            int previous = SceneManager.getController(R.layout.info_flight_company_select).getPrevious();
                                            SceneManager.setUIView(R.layout.info_flight_company_select);
                                            SceneManager.getController(R.layout.info_flight_company_select).setPrevious(previous);
                                            msgDialog.dismiss();
                                        }
                                    }
                            );

                            msgDialog.show();
                        }
                    }

                });
                control.EnableConfirmToPrevious(false);
                SceneManager.setUIView(R.layout.keyboard_input);
            }
        });
    }

    @Override
    protected void loadSubViews() {

    }

    @Override
    protected void onEnter() {
        super.onEnter();
        TextView tvNoflightData = (TextView) view.findViewById(R.id.airport_no_flight_data);
        TextView tvListIndex = (TextView) view.findViewById(R.id.airline_list_index_count);
        // Fetched again here, because it is used below to show or hide the Query button.
        mBtnQuery = (CompositeButton) view.findViewById(R.id.btn_query);

        // More than one row is needed because row 0 is not a flight row.
        if (mFlightData != null && mFlightData.length > 1) {
            ArrayList<String> companyStrArray = new ArrayList<String>();
            for (int i = 1; i < mFlightData.length; i++) {
                // Names of one character or fewer are left out of the list.
                if ((mFlightData[i].substring(0, mFlightData[i].indexOf(',')).length()) > 1) {
                    companyStrArray.add(mFlightData[i].substring(0, mFlightData[i].indexOf(',')));
                }
            }
            Object[] objArray = companyStrArray.toArray();
            // Sorting puts equal names next to each other, so the loop below keeps a name only
            // when it differs from the one before it. For example, B, A, B sorts to A, B, B and
            // yields A, B.
            Arrays.sort(objArray, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    return o1.toString().compareTo(o2.toString());
                }
            });
            // Keep one entry per company name from the sorted list.
            companyStrArray.clear();
            companyStrArray.add(objArray[0].toString());

            for (int i = 1; i < objArray.length; i++) {
                if (objArray[i].toString().compareTo(objArray[i - 1].toString()) != 0) {
                    companyStrArray.add(objArray[i].toString());
                }
            }
            // A new list on each entry; it takes the place of the list passed to initListData in
            // init.
            mArrayAirline = new ArrayList<ListItem>();
            for (int i = 0; i < companyStrArray.size(); i++) {
                mArrayAirline.add(new ListItem(companyStrArray.get(i).toString()));
            }
            mListAirline.refreshListData(mArrayAirline);
            // Registered again on every entry that has data. Only the selected name is stored
            // before the scene switch.
            mListAirline.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long lid) {
                    NaviKingService.beepValneVelHome();
                    mSelCompanyName = ((ListItem) parent.getItemAtPosition(position)).getText();
                    SceneManager.setUIView(R.layout.info_flight_list);
                }
            });
            tvNoflightData.setVisibility(View.INVISIBLE);
            tvListIndex.setVisibility(View.VISIBLE);
            mBtnQuery.setVisibility(View.VISIBLE);
        } else {
            tvNoflightData.setVisibility(View.VISIBLE);
            tvListIndex.setVisibility(View.INVISIBLE);
            mBtnQuery.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onExit() {
        super.onExit();
        // Clears the rows only when onEnter built them, that is, when there was more than one data
        // row.
        if (mFlightData != null) {
            if (mFlightData.length > 1) {
                mArrayAirline.clear();
            }
        }
    }

    @Override
    protected void unloadSubViews() {

    }

    public String getFlightNumber() {
        return mFlightNumber;
    }

    public String getFlightCompanyName() {
        return mSelCompanyName;
    }

    public String[] getFlightData() {
        return mFlightData;
    }

    public void setFlightData(String[] data) {
        mFlightData = data;
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
        // Starts as true, so Back and Menu are always consumed; only other keys go to the base
        // class.
        boolean handled = true;
        // Handles "Back Key" event here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
            if (btnBack.isShown() && !btnBack.isDisabled()) {
                View.OnClickListener ClickListener = btnBack.getOnClickListener();
                if (ClickListener != null)
                    ClickListener.onClick(btnBack);
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The Menu key acts as a tap on Query when that button is visible and enabled.
            CompositeButton btnOption = (CompositeButton) view.findViewById(R.id.btn_query);
            if (btnOption.isShown() && !btnOption.isDisabled()) {
                View.OnClickListener ClickListener = btnOption.getOnClickListener();
                if (ClickListener != null)
                    ClickListener.onClick(btnOption);
            }
        }
        else {
            handled = super.onKeyPressed(keyCode, event);
        }
        return handled;
    }
}
