/*
 * Hosts the editor for a favourite's name, which the user types with either the system keyboard or
 * a custom keyboard offering Zhuyin and handwriting modes. Keystrokes from the custom keyboard are
 * built up in FavNameStore and then turned into a delayed Runnable that refreshes the candidate
 * grid; tapping a candidate inserts it at the cursor. The title string
 * R.string.dialog_add_fav_title is stored as the query whenever nothing is being composed, and
 * later steps compare against it. The confirm button sends the normalized name back to the caller
 * under "fav_name" and is enabled only for names that are not empty and not all digits.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tortafen.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.navi.SearchEngine;
import com.tortafen.utility.ClientUpdateHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;
import com.tortafen.widget.EditTextHelper;
import com.tortafen.widget.FingerPaint;
import com.tortafen.widget.KEditText;
import com.tortafen.widget.KeyboardPressListener;
import com.tortafen.widget.KeyboardWidget;
import com.tortafen.widget.SuggestZhuInAdapter;
import com.tortafen.widget.ZhuInGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import search.KeyboardHelper;

public class UiInfoFavNameEdit extends BaseActivity {

    Button searchButton;

    EditText editText;
    TextView suggestHint;
    ViewFlipper suggestFlipper;
    KeyboardWidget keyboard;
    ZhuInGridView suggestGrid;

    /**
     * False from the constructor; while true, initInputType, showKeyboard and restoreKeyboard skip
     * their work and resetFavName stores presetName.
     */
    boolean presetMode;
    /**
     * Candidate list shared by the keyboard, handwriting and text-watcher callbacks; it is cleared
     * in place so the adapter can be handed the same instance again.
     */
    ArrayList<String> suggestions;
    InputModeState inputModeState;
    KeyboardWidget.InputMethod keyboardHandler;

    String presetName;

    /**
     * Only the most recent refresh is kept here so postUpdate can remove it before posting a new
     * one.
     */
    Runnable pendingUpdate;
    SearchDelay delayState;

    public UiInfoFavNameEdit() {
        presetMode = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the steps below matters: checkInputMethod may replace the mode set by
        // initInputType with 304, and delayState is created last, so postUpdate drops keyboard
        // events that arrive before onCreate has finished.
        super.onCreate(savedInstanceState);

        inputModeState = new InputModeState();

        resetFavName();
        initInputType();
        checkInputMethod();
        addTextWatcher();
        restoreKeyboard();

        updateColumnCount();
        refreshAdapterColumns();

        applyInputMode(inputModeState.mode);
        installSpaceFilter();

        delayState = new SearchDelay();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The one-second delay lets the layout settle before the system soft keyboard is
        // requested; it is only requested when the system-IME setting is on.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SettingsManager.SearchIMEInput.getIsSystemIME(UiInfoFavNameEdit.this)) {
                    Utility.showSystemSoftKeyboard(UiInfoFavNameEdit.this, editText);
                }
            }
        }, 1000);
    }

    @Override
    public void findViews() {
        super.findViews();

        searchButton = (Button) findViewById(R.id.btn_search);
        editText = (EditText) findViewById(R.id.editText);
        suggestHint = (TextView) findViewById(R.id.text_suggest_hint);
        suggestFlipper = (ViewFlipper) findViewById(R.id.viewFlipperSuggest);
        keyboard = (KeyboardWidget) findViewById(R.id.quickKeyboardWidget);
        suggestGrid = (ZhuInGridView) findViewById(R.id.zhuInGridView);
    }

    @Override
    public void setListener() {
        bindListeners();

        suggestGrid.setAdapter(new SuggestZhuInAdapter(this, suggestGrid));
        // A stale position against a changed list throws inside insertSuggestion; the exception is
        // caught and the tap is ignored.
        suggestGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    insertSuggestion(view, position);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmName();
            }
        });

        keyboard.setHandWriteListener(handWriteListener);
    }

    @Override
    public void getBundle(Bundle savedInstanceState) {
        // Only the text is restored; FavNameStore's query is left as onCreate set it.
        String favName = savedInstanceState.getString("fav_name");
        editText.setText(favName);
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_fav_name_edit;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return this;
    }

    // 303, 304 and 305 are the input modes kept in InputModeState
    public void applyInputMode(int inputType) {
        // Called for every value, so the custom keyboard is shown even for types the switch does
        // not handle, such as the default 1 from initInputType, unless the system keyboard is used.
        if (!SettingsManager.SearchIMEInput.getIsSystemIME(this)) {
            showKeyboard();
        }

        switch (inputType) {
            case 303:
                searchButton.setVisibility(View.GONE);

                break;
            case 304:
            case 305:
                showChild(suggestGrid);
                searchButton.setVisibility(View.VISIBLE);
                setConfirmEnabled(true);
                if (editText.getText() != null) {
                    KEditText.setCanclableOnAfterTextChanged(this, editText);
                }
                break;
        }
    }

    /**
     * Builds the work that postUpdate schedules. For suggestTarget (0) the Zhuyin candidates for
     * val replace the list; for fallbackTarget (1) val goes to onNameChanged. In both cases fav
     * becomes the stored query and the grid is refreshed.
     */
    public Runnable createDelayedUpdate(final String fav, final String val, final int target) {
        return new Runnable() {
            @Override
            public void run() {
                if (target == suggestTarget) {
                    setSuggestionsFromString(val);
                } else if (target == fallbackTarget) {
                    onNameChanged(val);
                }

                FavNameStore.setQuery(UiInfoFavNameEdit.this, fav);
                showChild(suggestGrid);
                updateSuggestions();
                getSuggestAdapter().notifyDataSetChanged(suggestions, true);
            }
        };
    }

    public SuggestZhuInAdapter getSuggestAdapter() {
        return (SuggestZhuInAdapter) suggestGrid.getAdapter();
    }

    /**
     * Gives the number of candidates per page for the adapter, while updateColumnCount sets the
     * number of grid columns from the RAW counts.
     */
    public int getSuggestColumns() {
        int defaultColumns = SuggestZhuInAdapter.SuggetZhuInCounter.PORT_TOTAL_COUNT;

        if (isLandOrientation(this)) {
            defaultColumns = SuggestZhuInAdapter.SuggetZhuInCounter.LAND_TOTAL_COUNT;
        }

        return defaultColumns;
    }

    /**
     * Returns true only when the map version parses as an integer at least as large as the fixed
     * threshold; a non-numeric value or any exception gives false.
     */
    public static boolean isMapVersionNew(Context context) {
        boolean isNew = false;
        try {
            int mapVersion = Integer.valueOf(ClientUpdateHelper.getMapVersion(context));
            isNew = (mapVersion >= 20150701);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNew;
    }

    void bindListeners() {
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping focus on click leaves keyboard display to onEditTouch.
                editText.clearFocus();
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed after hiding the system keyboard, so it never adds a line
                // break to the name.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    Utility.hideSystemKeyboard(UiInfoFavNameEdit.this, editText.getWindowToken());
                    return true;
                }
                return false;
            }
        });

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onEditTouch(event);
            }
        });
    }

    void initInputType() {
        if (presetMode) {
            return;
        }

        // A stored mode of 0 becomes 1, which no case in applyInputMode handles.
        int inputType = SettingsManager.getKeyboardInputMode();
        if (inputType == 0) {
            inputType = 1;
        }

        inputModeState.setMode(inputType);
    }

    void checkInputMethod() {
        boolean disableSystemKeyboard = SettingsManager.SearchIMEInput.getIsSystemIME(this);

        editText.requestFocus();
        if (disableSystemKeyboard) {
            // With the system keyboard, the Zhuyin mode 304 is forced and the custom keyboard is
            // hidden but keeps its space in the layout.
            inputModeState.mode = 304;
            applyInputMode(304);

            Utility.showSystemSoftKeyboard(this, editText);
            keyboard.setVisibility(View.INVISIBLE);
        } else {
            // With the custom keyboard, the system one is suppressed and key presses are sent to
            // keyboardListener.
            Utility.hiddenSystemKeyboardWhileOnRequestFocus(this);
            bindKeyboardListener();
            keyboard.setActive(true);
            showKeyboard();
        }
    }

    void bindKeyboardListener() {
        keyboard.setKeyboardPressedListener(keyboardListener);
    }

    void updateColumnCount() {
        if (isLandOrientation(this)) {
            suggestGrid.setNumColumns(SuggestZhuInAdapter.SuggetZhuInCounter.LAND_RAW_COUNT);
        } else {
            suggestGrid.setNumColumns(SuggestZhuInAdapter.SuggetZhuInCounter.PORT_RAW_COUNT);
        }
    }

    void refreshAdapterColumns() {
        int columns = getSuggestColumns();
        getSuggestAdapter().setMaxCount(columns);
    }

    void addTextWatcher() {
        editText.addTextChangedListener(nameWatcher);
    }

    void restoreKeyboard() {
        if (presetMode) {
            keyboard.setInputMethod(keyboardHandler);
        }
    }

    void resetFavName() {
        // Storing the title first resets the query to the "nothing composed" marker; a preset name
        // replaces it.
        FavNameStore.setQuery(this, getString(R.string.dialog_add_fav_title));
        if (presetMode) {
            FavNameStore.setQuery(this, presetName);
        }
    }

    /**
     * Undoes the space filter so stored underscores come back as spaces, e.g. "Home_2" becomes
     * "Home 2"; a null name is caught and returned as null.
     */
    String normalizeName(String name) {
        try {
            name = name.replace('_', ' ');
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return name;
    }

    // Typed spaces are stored as underscores
    void installSpaceFilter() {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only a String that is exactly one space is replaced; any other source returns
                // null, which keeps the input unchanged.
                if (source instanceof String) {
                    String search = (String) source;
                    if (search.equals(" ")) {
                        return "_";
                    }
                }
                return null;
            }
        };

        // No filter is installed when the field is empty at the moment this runs.
        if (!editText.getText().toString().equals("")) {
            editText.setFilters(new InputFilter[]{filter});
        }
    }

    void setSuggestionsFromString(String val) {
        if (val == null) {
            return;
        }
        // A null value keeps the previous list.
        suggestions = SearchEngine.Ime.getZhuInResults(val);
    }

    void showSuggestions() {
        boolean stroke = inputModeState.isHandWrite();
        boolean zhuyinQuery = inputModeState.isZhuIn();
        // The grid is shown only in handwriting or Zhuyin mode; in any other mode the flipper is
        // left as it is.
        if (stroke) {
        } else if (zhuyinQuery) {
        } else {
            return;
        }

        showChild(suggestGrid);
    }

    void showChild(View view) {
        int index = suggestFlipper.indexOfChild(view);
        suggestFlipper.setDisplayedChild(index);
    }

    void insertSuggestion(View view, int position) {
        if (suggestions == null) {
            return;
        }

        // The tapped position is relative to the adapter's current page, so the page start is
        // added: with a start of 12, tapping position 3 inserts suggestions.get(15).
        int firstIndex = ((SuggestZhuInAdapter) suggestGrid.getAdapter()).getStartPosititon();
        String implant = suggestions.get(position + firstIndex).toString();

        int cursorPosition = editText.getSelectionStart();
        Editable editable = editText.getEditableText();
        // Inserts at the selection start, so text after the cursor is kept.
        editable.insert(cursorPosition, implant);

        boolean disableSystemKeyboard = SettingsManager.SearchIMEInput.getIsSystemIME(this);
        // Only the custom-keyboard flow composes in FavNameStore, so only that flow commits it.
        if (!disableSystemKeyboard) {
            FavNameStore.commit(this);
        }
    }

    void updateSuggestions() {
        String currentInputText = getSearchText();
        // Nothing changes while both the field and the composed query are empty.
        if (currentInputText.isEmpty() && FavNameStore.getQuery(this).isEmpty()) {
            return;
        }

        // A null or non-empty list, or handwriting mode 305, shows the grid; an empty list in any
        // other mode shows the no-data hint.
        if (suggestions == null || !suggestions.isEmpty() || inputModeState.mode == 305) {
            showSuggestions();
        } else {
            String noResult = getString(R.string.edittet_zhuin_search_no_data);
            showChild(suggestHint);
            suggestHint.setText(noResult);
        }
    }

    void confirmName() {
        String favName = getSearchText();

        // TextUtils.isDigitsOnly is also true for an empty string, and a name such as "123" is
        // rejected as well; the same rule drives the button state in nameWatcher.
        boolean isEmpty = favName.isEmpty();
        boolean isNumber = TextUtils.isDigitsOnly(favName);
        if (isEmpty || isNumber) {
            editText.setError("無效的名稱，請重新輸入");
            return;
        }

        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        // The caller's own intent and extras are reused, so the name comes back together with
        // whatever extras the caller sent.
        data.putString("fav_name", favName);
        intent.putExtras(data);

        setResult(RESULT_OK, intent);
        finish();
    }

    void showKeyboard() {
        if (presetMode) {
            return;
        }

        keyboard.show();
    }

    void setConfirmEnabled(boolean enable) {
        searchButton.setEnabled(enable);

        // The disabled colour comes from resources and the enabled one is white; the label is
        // reset each time.
        int optuont = getResources().getColor(R.color.keyboard_disable_color);
        int optenb = Color.WHITE;

        int itemColor = enable ? optenb : optuont;
        searchButton.setTextColor(itemColor);
        searchButton.setText(R.string.btn_edit_confirm);
    }

    void clearInput() {
        editText.getEditableText().clear();
    }

    String getSearchText() {
        String searchText = editText.getEditableText().toString();
        searchText = normalizeName(searchText);
        return searchText;
    }

    void onNameChanged(String val) {
    }

    void showMapVersionWarning() {
        Utility.showToast(this, R.string.search_poi_need_to_update_map_version);
    }

    /**
     * Key type 1 selects Zhuyin (304) and 2 selects handwriting (305), and each saves that
     * keyboard type; leaving mode 303 clears the field first. Type 0, like any other value, keeps
     * the mode but still rebinds the listener, resets the query and reapplies the mode.
     */
    void onKeyboardModeChanged(int keyType) {
        switch (keyType) {
            case 0:
                break;
            case 1:
                if (inputModeState.mode == 303) {
                    editText.getText().clear();
                }
                inputModeState.mode = 304;
                KeyboardHelper.KeyboardType.save(this, KeyboardHelper.KeyboardType.ZHUIN);
                break;
            case 2:
                if (inputModeState.mode == 303) {
                    editText.getText().clear();
                }
                inputModeState.mode = 305;
                KeyboardHelper.KeyboardType.save(this, KeyboardHelper.KeyboardType.HAND_WRITE);
                break;
        }

        bindKeyboardListener();
        FavNameStore.setQuery(this, getString(R.string.dialog_add_fav_title));
        applyInputMode(inputModeState.mode);
    }

    /**
     * Returning false lets the EditText go on handling the touch, for example to place the cursor.
     * When the touch hit the clear control, both the field and the composed query are reset.
     */
    boolean onEditTouch(MotionEvent event) {
        boolean handled = KEditText.clearTextIfOnTouchClearFunction(editText, event);
        boolean disableSystemKeyboard = SettingsManager.SearchIMEInput.getIsSystemIME(this);
        if (handled) {
            FavNameStore.setQuery(this, getString(R.string.dialog_add_fav_title));
            clearInput();
        }

        if (disableSystemKeyboard) {
            keyboard.setVisibility(View.INVISIBLE);
        } else {
            Utility.hideSystemKeyboard(this, editText.getWindowToken());
            keyboard.setVisibility(View.VISIBLE);
        }

        return false;
    }

    TextWatcher nameWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit clears the candidates because they belonged to the previous text.
            KEditText.setCanclableOnAfterTextChanged(UiInfoFavNameEdit.this, editText);

            if (suggestions != null) {
                suggestions.clear();
                getSuggestAdapter().notifyDataSetChanged(suggestions, true);
            }

            String favName = getSearchText();

            boolean isEmpty = favName.isEmpty();
            boolean isNumber = TextUtils.isDigitsOnly(favName);
            if (isEmpty || isNumber) {
                setConfirmEnabled(false);
            } else {
                setConfirmEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Selectors passed through postUpdate to createDelayedUpdate.
     */
    int suggestTarget = 0;
    int fallbackTarget = 1;

    KeyboardPressListener keyboardListener = new KeyboardPressListener() {

        @Override
        public void OnSetDefaultActivityTitle() {
        }

        @Override
        public void OnClearSuggestWords() {
            if (suggestions != null) {
                suggestions.clear();
                getSuggestAdapter().notifyDataSetChanged(suggestions, true);
            }
        }

        @Override
        public void OnDeleteLastChar() {
            String name = FavNameStore.getQuery(UiInfoFavNameEdit.this);
            // When nothing is composed, Backspace edits the field directly; otherwise it shortens
            // the composed query and schedules a refresh for what is left.
            if (name.equals(getString(R.string.dialog_add_fav_title)) || name.isEmpty()) {
                EditTextHelper.deleteBackward(editText);
            } else {
                FavNameStore.deleteLast(UiInfoFavNameEdit.this);

                String changed = FavNameStore.getQuery(UiInfoFavNameEdit.this);
                scheduleUpdate(changed);
            }
        }

        @Override
        public void OnInputDone(CharSequence text) {
            // Address-number and English modes bypass composition and write straight into the
            // field.
            boolean isAddressNumber = keyboard.isAddressNumberMode();
            boolean isEnglish = keyboard.isEnglishMode();
            if (isAddressNumber || isEnglish) {
                EditTextHelper.insertText(editText, text);
                return;
            }

            boolean disableSystemKeyboard = SettingsManager.SearchIMEInput.getIsSystemIME(UiInfoFavNameEdit.this);
            String currentString = FavNameStore.getQuery(UiInfoFavNameEdit.this);

            // The title marker is cleared before appending, so the first key does not get added to
            // the title text.
            if (currentString.equals(getString(R.string.dialog_add_fav_title))) {
                FavNameStore.setQuery(UiInfoFavNameEdit.this, "");
            }


            FavNameStore.append(UiInfoFavNameEdit.this, text, true, disableSystemKeyboard);
            String implant = FavNameStore.getQuery(UiInfoFavNameEdit.this);

            scheduleUpdate(implant);
        }

        @Override
        public void OnPressInputSwitchMethod(final int keyType) {
            // Switching modes needs a map version that passes isMapVersionNew; otherwise a toast
            // is shown and the mode is left unchanged.
            if (!isMapVersionNew(UiInfoFavNameEdit.this)) {
                showMapVersionWarning();
                return;
            }

            onKeyboardModeChanged(keyType);
        }

        @Override
        public void OnPressSpace() {
            EditTextHelper.insertText(editText, " ");
        }

        // An empty composed query falls back to the field text: after deleting the only composed
        // character, fav is "" and the refresh uses getSearchText() with fallbackTarget.
        // getSearchText() returns null only if normalizeName is given null.
        void scheduleUpdate(String fav) {
            if (fav.length() == 0 && getSearchText() != null) {
                postUpdate(fav, getSearchText(), fallbackTarget);
            } else {
                postUpdate(fav, fav, suggestTarget);
            }
        }

        void postUpdate(String origin, String implant, int target) {
            if (delayState == null) {
                return;
            }

            // SearchDelay's constructor sets delayed to false, so the refresh is posted with a
            // delay of 0 ms.
            int searchDelay = delayState.delayed ? 1000 : 0;

            inputModeState.clearQuery();

            // Removing the earlier Runnable means that with rapid keystrokes only the latest
            // refresh runs.
            keyboard.removeCallbacks(pendingUpdate);

            pendingUpdate = createDelayedUpdate(origin, implant, target);
            keyboard.postDelayed(pendingUpdate, searchDelay);
        }
    };

    private FingerPaint.FingerPaintListener handWriteListener = new FingerPaint.FingerPaintListener() {

        @Override
        public void OnInputDone(String[] result) {
            if (result == null) {
                return;
            }

            if (suggestions == null) {
                suggestions = new ArrayList<String>();
            }

            List<String> list = new ArrayList(Arrays.asList(result));

            suggestions.clear();

            // A leading empty entry is dropped only when other results follow, so a single empty
            // result is kept; e.g. ["", "A", "B"] becomes ["A", "B"].
            if (list.size() > 1 && list.get(0).isEmpty()) {
                list.remove(0);
            }

            suggestions.addAll(list);

            getSuggestAdapter().notifyDataSetChanged(suggestions, true);
        }
    };

    /**
     * The field initializer sets delayed to true, but the constructor then sets it to false.
     */
    static class SearchDelay {

        boolean delayed = true;
        boolean pending = false;

        private SearchDelay() {
            delayed = false;
            pending = false;
        }

    }

}
