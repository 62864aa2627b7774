/*
 * Lets the user add a lane or house number to an address key name and searches addresses within a
 * city/town id, where both values arrive through createIntent. The search key is the label text
 * followed by the typed number. Exactly one result opens that address's info, and zero or several
 * open a result list. Input comes from an on-screen KeyBoardWidget, and the system keyboard is
 * hidden on touch and on Enter. The search button is enabled, with white text, only while the
 * field is non-empty.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UiInfoPoiSearchList;
import com.tortafen.utility.Utility;
import com.tortafen.account.widget.KeyBoardWidget;
import com.tortafen.account.widget.KeyboardPressListener;
import com.tortafen.navi.SearchEngine;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.EditTextHelper;
import com.tortafen.widget.KEditText;

import java.util.ArrayList;

import kr.co.citus.engine.struct.NDB_RESULT;

public class UiInfoAddressLaneAndNumberSearch extends BaseActivity {

    TextView keynameView;
    EditText laneNumberInput;
    Button searchButton;
    KeyBoardWidget keyboardWidget;

    String keyname;
    int cityTownId;

    LinearLayout portSpace, landSpace;

    public static Intent createIntent(Activity from, String keyname, int cityTownId) {
        Intent intent = new Intent(from, UiInfoAddressLaneAndNumberSearch.class);
        intent.putExtra("search_keyname", keyname);
        intent.putExtra("search_keyname_city_town_id", cityTownId);
        return intent;
    }

    @Override
    public void findViews() {
        super.findViews();

        keynameView = (TextView) findViewById(com.tortafen.R.id.tv_keyname);
        laneNumberInput = (EditText) findViewById(com.tortafen.R.id.et_lane_number);
        searchButton = (Button) findViewById(com.tortafen.R.id.btn_lane_number_search);
        keyboardWidget = (KeyBoardWidget) findViewById(com.tortafen.R.id.lane_number_KeyboardWidget);

        //space
        portSpace = (LinearLayout) this.findViewById(com.tortafen.R.id.port_linearlayout_space);
        landSpace = (LinearLayout) this.findViewById(com.tortafen.R.id.land_linearlayout_space);
    }

    @Override
    public void getBundle(Bundle data) {
        if (data == null)
            return;

        keyname = data.getString("search_keyname");
        cityTownId = data.getInt("search_keyname_city_town_id");
    }

    @Override
    public void setListener() {
        setInputListeners();

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String searchKey = buildSearchKey();

                ArrayList<NDB_RESULT> searchResult = searchAddresses(searchKey);

                // For example, 0 results and 3 results both open the list, and only exactly 1
                // opens the address directly.
                boolean multiResults = searchResult.size() > 1;

                if (searchResult.size() == 0 || multiResults) {
                    openResultList(searchKey, buildSearchKey(), searchResult);
                } else {
                    openSingleResult(searchResult, searchKey);
                }
            }
        });


        // The on-screen keyboard holds address numbers only. Keys go into the lane field,
        // backspace deletes from it and clear empties it.
        keyboardWidget.setKeyboardPressedListener(new KeyboardPressListener() {

            @Override
            public void OnInputDone(CharSequence text) {
                EditTextHelper.insertText(laneNumberInput, text);
            }

            @Override
            public void OnDeleteLastChar() {
                EditTextHelper.deleteBackward(laneNumberInput);
            }

            @Override
            public void onPressClear() {
                clearInput();
            }
        });
    }

    void clearInput() {
        laneNumberInput.getEditableText().clear();
    }

    String getInputText() {
        return laneNumberInput.getEditableText().toString();
    }

    /**
     * The city filter name stored in settings, passed to the result list as its search code.
     */
    public String getSearchCode() {
        return SettingsManager.CityFilter.getCityName(this);
    }

    ArrayList<NDB_RESULT> searchAddresses(String key) {
        return SearchEngine.getAddressSearchResult(key, cityTownId);
    }

    /**
     * The parts are joined with no separator. For example, a label of "Main Rd" and an input of
     * "12" give "Main Rd12".
     */
    String buildSearchKey() {
        return keynameView.getText().toString() + laneNumberInput.getEditableText().toString();
    }

    /**
     * A touch on the field's clear area empties it. Returning false lets the EditText still handle
     * the touch after the system keyboard is hidden.
     */
    boolean onInputTouched(MotionEvent motionEvent) {
        if (KEditText.clearTextIfOnTouchClearFunction(laneNumberInput, motionEvent)) {
            clearInput();
        }
        Utility.hideSystemKeyboard(this, laneNumberInput.getWindowToken());
        return false;
    }

    void setInputListeners() {
        laneNumberInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                laneNumberInput.clearFocus();
            }
        });

        // hide the keyboard when Enter is pressed
        laneNumberInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The action is not checked, so both the down and up Enter events are consumed.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    Utility.hideSystemKeyboard(UiInfoAddressLaneAndNumberSearch.this, laneNumberInput.getWindowToken());
                    return true;
                }

                return false;
            }

        });

        laneNumberInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onInputTouched(event);
            }
        });

        laneNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                KEditText.setCanclableOnAfterTextChanged(UiInfoAddressLaneAndNumberSearch.this, laneNumberInput);
                // The button state is recomputed after every edit, including edits made by the
                // on-screen keyboard.
                updateSearchButton(arg0.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }
        });
    }

    void openResultList(String key, String simpleAddress, ArrayList<NDB_RESULT> result) {
        startActivity(
                UiInfoPoiSearchList.createSearchIntent(
                        this,
                        key,
                        simpleAddress,
                        result,
                        false,
                        getSearchCode()
                )
        );
    }

    void openSingleResult(ArrayList<NDB_RESULT> searchResult, String address) {
        try {
            UiInfoPoiSearch.startAddressInfo(
                    this,
                    searchResult.get(0)    //un-safe method, may throw exception if 0 results.
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enablement is read from the field's current contents. The disabled color comes from
     * resources, and white marks the enabled state.
     */
    void updateSearchButton(String text) {
        boolean hasInput = !this.getInputText().isEmpty();

        searchButton.setEnabled(hasInput);

        int disableColor = this.getResources().getColor(com.tortafen.R.color.keyboard_disable_color);
        int textColor = Color.WHITE;
        textColor = hasInput ? textColor : disableColor;

        searchButton.setTextColor(textColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The label set here is the prefix that buildSearchKey reads back when a search is run.
        setTitle(getResources().getString(com.tortafen.R.string.search_title_address));
        keynameView.setText(keyname);

        stopAppendCallingActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();

        int orientation = Utility.getScreenOreintation(this);

        // An INVISIBLE spacer still takes up space and a GONE one does not, so each orientation
        // keeps only its own gap.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            portSpace.setVisibility(View.INVISIBLE);
            landSpace.setVisibility(View.GONE);
        } else {
            portSpace.setVisibility(View.GONE);
            landSpace.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return com.tortafen.R.layout.lane_number_search;
    }
}
