/*
 * Finds a road intersection from two road names typed with one space between them. Every text
 * change goes through the TextWatcher. Empty text is ignored, text that validateInput rejects
 * shows an inline error and the hint, and valid text runs searchCrossRoad, which stores a
 * SearchResult in suggestResult and fills the suggestion grid. Tapping a cell goes through
 * onSuggestClick to one result's address page, a list of results, or a list of the groups not
 * shown. The static demoMode picks the system keyboard or the built-in quick-pin keyboard, and
 * showState switches the ViewFlipper between the grid and the message text.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tortafen.R;
import com.tortafen.navi.SearchEngine;
import com.tortafen.search.ListDbConverter;
import com.tortafen.search.SearchResult;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UiInfoPoiSearchList;
import com.tortafen.utility.IntentHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;
import com.tortafen.widget.EditTextHelper;
import com.tortafen.widget.KEditText;
import com.tortafen.widget.KeyboardPressListener;
import com.tortafen.widget.QuickPinKeyboard;
import com.tortafen.widget.SuggestWordAdapter;
import com.tortafen.widget.SuggestWordGridView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kr.co.citus.engine.struct.NDB_RESULT;

public class UIInfoIntersection
        extends BaseActivity {

    static boolean demoMode;
    EditText addressInput;
    AbsoluteLayout keyboardLayout;
    QuickPinKeyboard keyboard;
    Button cityButton;

    TextView contentText;
    SuggestWordGridView suggestGrid;

    ViewFlipper suggestFlipper;

    /**
     * Null until the first valid search, and onSuggestClick returns early while it is null. Each
     * valid input replaces it.
     */
    SearchResult suggestResult;

    String cityName;

    /**
     * Gives the adapter the current result and the normalized input text. Call it after
     * suggestResult is replaced.
     */
    void refreshSuggestions() {
        getSuggestAdapter().notifyDataSetChanged(suggestResult, getInputText());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 999 is the request code openCityFilter uses. A cancelled pick leaves the button and the
        // saved filter unchanged.
        if ((requestCode == 999) && (resultCode == RESULT_OK)) {
            Bundle b = data.getExtras();
            String cName = b.getString("ResultName");
            int cIdx = b.getInt("ResultCityIdx");
            // Falls back to an empty string when the picker sends no CityName extra.
            this.cityName = b.getString("CityName", "");
            setCityButtonText(cName);
            saveCityResult(cName, cIdx);
        }
    }

    private void setCityButtonText(String name) {
        this.cityButton.setText(name);
    }

    private void saveCityResult(String cName, int cIdx)
    {
        // Saves the pick to settings, which is where getCityName and setCityButtonLabel read the
        // city from.
        SettingsManager.CityFilter.setCityFilter(this,cName, cIdx);
    }

    /**
     * demoMode is static, so every instance shares the last value read from the search input
     * setting. When it is on, the system soft keyboard is used and the built-in quick-pin keyboard
     * is hidden. When it is off, the soft input is hidden and the quick-pin keyboard takes input.
     */
    void initDemoMode() {
        demoMode = SettingsManager.SearchIMEInput.getIsSystemIME(this);

        this.addressInput.requestFocus();

        if (demoMode) {
            this.contentText.setText(R.string.ui_name_info_intersetion_demo);
            Utility.showSystemSoftKeyboard(this,this.addressInput);
            this.keyboard.hide();
        } else {
            this.contentText.setText(R.string.ui_name_info_intersetion_demo_localking);
            Utility.hiddenSystemKeyboardWhileOnRequestFocus(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initDemoMode runs after showState(2) and rewrites contentText, so its text is the one
        // shown.
        showState(2);
        initDemoMode();
        setCityButtonLabel();
        // The column count is set once here from the current orientation.
        setColumns();

        stopAppendCallingActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void findViews() {
        super.findViews();

        this.addressInput = ((EditText) findViewById(R.id.editText));
        this.keyboardLayout = ((AbsoluteLayout) findViewById(R.id.crossRoadKeyboardWidget));
        this.cityButton = ((Button) findViewById(R.id.btn_city_switch));
        // GONE removes the button from the layout, but its label and click listener are still set
        // up later.
        this.cityButton.setVisibility(View.GONE);

        this.contentText = ((TextView) findViewById(R.id.textview_content));
        this.suggestGrid = ((SuggestWordGridView) findViewById(R.id.crossroadsuggestWordGridView));

        this.suggestFlipper = ((ViewFlipper) findViewById(R.id.crossroadviewFlipperSuggest));

    }

    public String getCityName() {
        return SettingsManager.CityFilter.getCityName(this);
    }

    void setColumns() {
        if (isLandOrientation(this)) {
            this.suggestGrid.setNumColumns(SuggestWordAdapter.SuggetWordCounter.LAND_RAW_COUNT);
        } else {
            this.suggestGrid.setNumColumns(SuggestWordAdapter.SuggetWordCounter.PORT_RAW_COUNT);
        }
    }

    void setCityButtonLabel() {
        this.cityButton.setText(loadCityName());
    }

    /**
     * Returns the field text with underscores turned into spaces. It is used for the adapter and
     * the list intents, while validation and splitInput read the raw text.
     */
    String getInputText() {
        Editable input = this.addressInput.getEditableText();
        String s = input.toString();
        return normalizeText(s);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hides the system keyboard whenever the page is paused.
        Utility.hideSystemKeyboard(this, this.addressInput.getWindowToken());
    }

    @Override
    public String getPageViewName() {
        return getString(R.string.ga_page_view_intersection);
    }

    private String loadCityName() {
        return SettingsManager.CityFilter.getCityName(this);
    }

    /**
     * If decoding runs out of memory, this asks for a garbage collection and returns null, so
     * callers must accept a null bitmap.
     */
    static Bitmap loadSearchIcon(Activity ac) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(ac.getResources(), R.drawable.icon_search_cross);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }
        return bitmap;
    }

    /**
     * Replaces each underscore with a space, so "Main_1st" becomes "Main 1st". Any exception is
     * printed and the input comes back as it was.
     */
    String normalizeText(String input) {
        String output = input;
        try {
            output = output.replace('_', ' ');
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    public void openCityFilter() {
        Intent selectCity = new Intent(this, UICityFilterActivity.class);
        startActivityForResult(selectCity, 999);
    }

    /**
     * Static so any BaseActivity can call it. It opens UIInfoAddressInfo for one result and
     * attaches the cross-road search icon.
     */
    public static void startIntersectionInfo(BaseActivity ac, NDB_RESULT result) {
        Intent home = BaseNaviActivity.IntentAgent.getIntentByResultAndType(ac, UIInfoAddressInfo.class, result);

        IntentHelper.appendIconBitmap(home, loadSearchIcon(ac));

        ac.startActivity(home);
    }

    void onSuggestClick(int position) {
        if (this.suggestResult == null) {
            return;
        }
        boolean isGroup = getSuggestAdapter().isMoreFunctionKey(position);
        // The "more" cell stands for every group not shown, so it has no key or list of its own.
        String key = isGroup ? null : this.suggestResult.getGroupNameByIndex(position);
        // The "more" cell gets an empty list rather than null, so it passes the null check below.
        ArrayList<NDB_RESULT> list = isGroup ? new ArrayList<NDB_RESULT>() : this.suggestResult.getGroupListByIndex(position);

        // A null group list from the search result ends the click with no action.
        if (list == null) {
            return;
        }
        boolean hasMoreThanOneResult = list.size() > 1;

        // Only a single result that is not the "more" cell and has fuzzy_mode 1 is logged and
        // recorded before it opens.
        if ((!isGroup) && (!hasMoreThanOneResult) && (list.get(0).fuzzy_mode == 1)) {
            gaClickEvent("fuzzy result", "fuzzy search result");
            recordRecent(list.get(0));
        }
        // The "more" cell opens the remaining groups, several results open a result list, and
        // otherwise the first entry opens directly.
        if (isGroup) {
            openMorePoiList(position);
        } else if (hasMoreThanOneResult) {
            openPoiList(key, getInputText(), list);
        } else {
            openFirstResult(list, key);
        }
    }

    void openFirstResult(ArrayList<NDB_RESULT> list, String key) {
        // Any exception while opening is printed and swallowed, so a failed open leaves the user
        // on this page.
        try {
            NDB_RESULT result = list.get(0);
            startIntersectionInfo(this, result);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void openMorePoiList(int position) {
        String title = getString(R.string.more);
        // Groups already shown in the grid are removed. The LinkedHashMap keeps insertion order,
        // so the names array follows the map's iteration order.
        LinkedHashMap<String, ArrayList<NDB_RESULT>> map = this.suggestResult.getGroupByResultByRemoveDisplayedItem(position);
        String[] names = ListDbConverter.convertSetToArray(map.keySet());
        Intent intent = UiInfoPoiSearchList.createMapSearchIntent(this, title, getInputText(), names, map, false, getCityName());

        // Marks the list intent with the search_crossroad flag, as openPoiList does.
        intent.putExtra("search_crossroad", true);
        startActivity(intent);
    }

    void openPoiList(String key, String target, ArrayList<NDB_RESULT> list) {
        Intent intent = UiInfoPoiSearchList.createSearchIntent(this, key, target, list, false, getCityName());
        intent.putExtra("search_crossroad", true);
        startActivity(intent);
    }

    void recordRecent(NDB_RESULT result) {
        // Nothing is recorded unless both road names are present. The text is the city name
        // followed by both names, with no separators.
        if ((result == null) || (result.name1 == null)) {
            return;
        }
        if (result.name2 == null) {
            return;
        }
        String name = getCityName() + result.name1 + result.name2;
        Utility.setDialog(this, name);
    }

    /**
     * Returns 0 when the input is valid and 1 otherwise. Splitting on one space must give exactly
     * two non-empty parts. "A B" passes. "A  B" gives three parts and fails. " B" gives two parts
     * with an empty first one and fails. "A " loses its trailing empty part in split and fails
     * with one part.
     */
    public int validateInput(String input) {
        if (input == null) {
            return 1;
        }
        if (input.length() == 0) {
            return 1;
        }
        String[] split = input.split(" ");
        boolean hasOnlyOneWord = split.length != 2;
        if (hasOnlyOneWord) {
            return 1;
        }

        boolean containsBlankWords = (split[0].length() == 0) || (split[1].length() == 0);

        if (containsBlankWords) {
            return 1;
        }
        return 0;
    }

    public String[] splitInput() {
        String str = this.addressInput.getText().toString();
        return str.split(" ");
    }

    public void searchCrossRoad() {
        // Precondition: validateInput returned 0 for the same text. Otherwise candidates may hold
        // fewer than two entries and candidates[1] throws.
        String[] candidates = splitInput();
        ArrayList<NDB_RESULT> list = SearchEngine.Intersection.getIntersectionResult(candidates[0], candidates[1]);

        this.suggestResult = new SearchResult(this.addressInput.getEditableText().toString(), list, 0, false, true);

        // An empty list shows the no-data message instead of the grid.
        boolean hasResults = list.size() > 0;
        if (hasResults) {
            refreshSuggestions();
            showState(0);
        } else {
            showState(3);
        }
    }

    boolean onInputTouch(MotionEvent event) {
        // showState(2) runs before the clear. Clearing fires afterTextChanged with empty text,
        // which returns early, so the hint panel stays on screen.
        if (KEditText.clearTextIfOnTouchClearFunction(this.addressInput, event)) {
            showState(2);
            this.addressInput.getEditableText().clear();
        }
        if (!demoMode) {
            Utility.hideSystemKeyboard(this,this.addressInput.getWindowToken());
        }
        // Returning false lets the EditText still handle the touch itself.
        return false;
    }

    @Override
    public void setListener() {
        this.cityButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UIInfoIntersection.this.openCityFilter();
            }
        });
        this.addressInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With the system keyboard a tap reopens it. In quick-pin mode focus is cleared
                // instead.
                if (UIInfoIntersection.demoMode) {
                    Utility.showSystemSoftKeyboard(UIInfoIntersection.this,UIInfoIntersection.this.addressInput);
                } else {
                    UIInfoIntersection.this.addressInput.clearFocus();
                }
            }
        });
        this.addressInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consuming Enter hides the keyboard and keeps the key
                // from reaching the field.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    Utility.hideSystemKeyboard(UIInfoIntersection.this,UIInfoIntersection.this.addressInput.getWindowToken());
                    return true;
                }
                return false;
            }
        });
        this.addressInput.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return UIInfoIntersection.this.onInputTouch(event);
            }
        });
        this.addressInput.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                // Runs before the length check, so it also applies when the text becomes empty.
                KEditText.setCanclableOnAfterTextChanged(UIInfoIntersection.this, UIInfoIntersection.this.addressInput);

                int minTextLength = 1;
                // Empty text leaves the panel as it is.
                if (s.toString().length() < minTextLength) {
                    return;
                }
                String textString = UIInfoIntersection.this.addressInput.getText().toString();
                boolean isValid = UIInfoIntersection.this.validateInput(textString) == 0;
                if (isValid) {
                    UIInfoIntersection.this.searchCrossRoad();
                } else {
                    // Invalid text shows the inline error and then resets the panel to the hint.
                    UIInfoIntersection.this.showCrossRoadError();
                    UIInfoIntersection.this.showState(2);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        // The quick-pin keyboard writes into addressInput through EditTextHelper, so each key
        // triggers the TextWatcher above and a new search.
        this.keyboard = new QuickPinKeyboard(this, this.keyboardLayout, new KeyboardPressListener()
        {
            public void OnSetDefaultActivityTitle() {}

            public void OnInputDone(CharSequence text)
            {
                EditTextHelper.insertText(UIInfoIntersection.this.addressInput, text);
            }

            public void OnPressSpace()
            {
                // A space is the separator validateInput splits on, so this key ends the first
                // road name and starts the second.
                EditTextHelper.insertText(UIInfoIntersection.this.addressInput, " ");
            }

            public void OnDeleteLastChar()
            {
                EditTextHelper.deleteBackward(UIInfoIntersection.this.addressInput);
            }

            public void OnPressInputSwitchMethod(int index) {}

            public void OnClearSuggestWords() {}
        });
        // The adapter is attached only when the grid exists, yet getSuggestAdapter and
        // refreshSuggestions cast it and assume it is there.
        if (this.suggestGrid != null)
        {
            this.suggestGrid.setAdapter(new SuggestWordAdapter(this, this.suggestGrid));
            this.suggestGrid.setOnItemClickListener(
                    new AdapterView.OnItemClickListener()
                    {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            UIInfoIntersection.this.onSuggestClick(position);
                        }
                    });
        }
    }

    private void showCrossRoadError()
    {
        // The inline error is set on invalid input whether or not the device is connected, and
        // showState(2) then resets the panel.
        try
        {
            this.addressInput.setError(getString(R.string.ui_input_any_two_cross_road_name));
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getBundle(Bundle data) {}

    @Override
    public int getLayoutId()
    {
        return R.layout.info_intersection;
    }

    public SuggestWordAdapter getSuggestAdapter()
    {
        return (SuggestWordAdapter)this.suggestGrid.getAdapter();
    }

    private void showSuggestPage(View targetPage) {
        // Looks up the flipper position of the given child, so pages are chosen by view rather
        // than by a fixed index.
        int index = this.suggestFlipper.indexOfChild(targetPage);
        this.suggestFlipper.setDisplayedChild(index);
    }

    /**
     * 0 shows the grid, 2 shows the input hint for the current keyboard mode, and 3 shows the
     * no-data message. Any other value changes nothing.
     */
    public void showState(int state)
    {
        switch (state)
        {
            case 0:
                showSuggestPage(this.suggestGrid);
                break;
            case 2:
                showSuggestPage(this.contentText);
                this.contentText.setText(getString(demoMode ? R.string.ui_name_info_intersetion_demo : R.string.ui_name_info_intersetion_demo_localking));
                break;
            case 3:
                showSuggestPage(this.contentText);
                this.contentText.setText(getString(R.string.ui_name_info_intersetion_title_no_data));
        }
    }
}
