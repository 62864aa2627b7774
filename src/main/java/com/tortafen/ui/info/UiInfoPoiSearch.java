/*
 * Runs one search screen for either POI or address search, chosen by the isPoiSearch flag, with an
 * on-screen keyboard that switches between quick pin, ZhuIn and hand-write input. Keyboard
 * listeners either type straight into the edit field or append to the query kept in FavNameStore.
 * Text watchers and delayed Runnables then query SearchEngine and push the answers into one of two
 * suggestion grids held in a ViewFlipper. The wait before each query is 0 or 1000 ms, set by
 * SearchDelayChecker from how long the last full search took. Taps on suggestions, the search
 * button or a choice dialog lead to list, group, address or POI screens, and the city filter
 * screen reports its choice back through onActivityResult.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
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
import com.tortafen.navi.SearchEngine;
import com.tortafen.search.ListDbConverter;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UiInfoPoiSearchList;
import com.tortafen.search.SearchResult;
import com.tortafen.utility.ClientUpdateHelper;
import com.tortafen.utility.IntentHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;
import com.tortafen.widget.EditTextHelper;
import com.tortafen.widget.FingerPaint;
import com.tortafen.widget.KEditText;
import com.tortafen.widget.KeyboardPressListener;
import com.tortafen.widget.KeyboardWidget;
import com.tortafen.widget.SuggestWordAdapter;
import com.tortafen.widget.SuggestWordGridView;
import com.tortafen.widget.SuggestZhuInAdapter;
import com.tortafen.widget.ZhuInGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import kr.co.citus.engine.struct.NDB_RESULT;

import search.KeyboardHelper;


/**
 * The activity instance itself is what onRetainCustomNonConfigurationInstance hands over, so the
 * fields and views that restoreFromPrevious reads must still hold their data on the old instance.
 */
public class UiInfoPoiSearch extends BaseActivity {

    EditText searchEditText;
	Button cityButton;
	Button searchButton;
	TextView suggestHintView;
	ViewFlipper suggestFlipper;
	KeyboardWidget quickKeyboard;

	/**
	 * City index passed to SearchEngine; loaded from settings in onCreate and overwritten by the
	 * city filter result.
	 */
	int cityIndex = 0;
    String cityName;

	/**
	 * Grouped results of the latest quick pin search; poi grid positions index into its groups, so
	 * it must match what the grid shows.
	 */
	SearchResult searchResult;
	SuggestWordGridView poiSuggestGrid; 
	ZhuInGridView zhuInSuggestGrid;
	/**
	 * Candidate words for the ZhuIn grid; each load and each hand-write result replaces it, and it
	 * may be null until the first load.
	 */
	ArrayList<String> suggestWords;
	/**
	 * Holds the current mode constant and last query; onCreate creates it first because
	 * restoreFromPrevious writes into it.
	 */
	InputModeState inputMode;
	KeyboardWidget.InputMethod inputMethod;

    /**
     * Set when fields were copied from a retained instance. It makes initInputMode and
     * showKeyboard skip their resets, and the first text-change callback clears it after showing
     * the retained data again instead of searching.
     */
    boolean restoredFromState = false;
    /**
     * True selects POI search and false address search; it switches engine calls, hints, the
     * analytics page name and where a tapped result leads.
     */
    boolean isPoiSearch = false;

	private static final String SEARCH_IS_POI = "search_is_poi";

	private static final int REQUEST_CITY_FILTER = 999;

	/**
	 * Distinct ids for the three keyboard modes kept in inputMode.mode; onModeSelected maps the
	 * keyboard's types 0, 1 and 2 onto them.
	 */
	private static final int MODE_QUICK_PIN = 303;
	private static final int MODE_ZHUIN = 304;
	private static final int MODE_HAND_WRITE = 305;

	/**
	 * Reads the POI flag from the given bundle; a null bundle leaves the flag unchanged.
	 */
	@Override
	public void getBundle(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			isPoiSearch = savedInstanceState.getBoolean(SEARCH_IS_POI);
		}
	}

	/**
	 * Analytics page name, split by search kind.
	 */
	@Override
	public String getPageViewName() {
        if (isPoiSearch)
            return getString(R.string.ga_page_view_search_poi);
        else
            return getString(R.string.ga_page_view_search_address);
    }

	/**
	 * Binds the widgets of the layout from getLayoutId; setListener and the onCreate steps use
	 * these fields.
	 */
	@Override
	public void findViews() {
		super.findViews();
		cityButton = (Button) findViewById(R.id.btn_city_switch);
		searchButton = (Button) findViewById(R.id.btn_search);
		searchEditText = (EditText) this.findViewById(R.id.editText);
		suggestHintView = (TextView) this
				.findViewById(R.id.text_suggest_hint);
		suggestFlipper = (ViewFlipper) this
				.findViewById(R.id.viewFlipperSuggest);
		quickKeyboard = (KeyboardWidget) this
				.findViewById(R.id.quickKeyboardWidget);
		poiSuggestGrid = (SuggestWordGridView) this
				.findViewById(R.id.suggestWordGridView);
		zhuInSuggestGrid = (ZhuInGridView) this
				.findViewById(R.id.zhuInGridView);
	}

	/**
	 * Each grid gets its own adapter here, and getPoiAdapter, getZhuInAdapter and several
	 * callbacks cast back to exactly these types, so changing an adapter class breaks those casts.
	 * Index exceptions from a ZhuIn tap are logged instead of propagating.
	 */
	@Override
	public void setListener() {
		setupEditTextListeners();
		cityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openCityFilter();
			}
		});
		poiSuggestGrid.setAdapter(new SuggestWordAdapter(this, poiSuggestGrid));
		poiSuggestGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onPoiItemClicked(position);
			}
		});
		zhuInSuggestGrid.setAdapter(new SuggestZhuInAdapter(this, zhuInSuggestGrid));
		zhuInSuggestGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					onZhuInWordClicked(position);
				} catch (ArrayIndexOutOfBoundsException ex) {
					ex.printStackTrace();
				} catch (IndexOutOfBoundsException ex) {
					ex.printStackTrace();
				}
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onSearchButtonClicked();
			}
		});
		quickKeyboard.setHandWriteListener(handWriteListener);
	}

	/**
	 * Both read the city filter from settings; getRegionCode returns the stored city name, which
	 * is passed as the region to the list screen and put in front of saved keywords.
	 */
	public int getCityIndex() {
		return SettingsManager.CityFilter.getCityIndex(this);
	}

	public String getRegionCode() {
		return SettingsManager.CityFilter.getCityName(this);
	}

	/**
	 * Stores the chosen city under the value given as zipcode together with its index.
	 */
	private void saveCityPreference(String zipcode, int cityIndex) {
		SettingsManager.CityFilter.setCityFilter(this, zipcode, cityIndex);
	}

    /**
     * Multi-line city labels are flattened, so a name with a line break shows as one space-joined
     * line on the button.
     */
    public void setCityText(String cityText) {
        String backValue = cityText.replace("\n", " ");
        cityButton.setText(backValue);
    }

    public void openCityFilter() {
        Intent intent = new Intent(UiInfoPoiSearch.this, UICityFilterActivity.class);
        startActivityForResult(intent, REQUEST_CITY_FILTER);
    }

    /**
     * Total cells the poi grid may show, the landscape constant when landscape; setupColumns
     * passes it to the adapter.
     */
    public int getPoiColumnCount() {
        int cols = SuggestWordAdapter.SuggetWordCounter.PORT_TOTAL_COUNT;

        if (isLandOrientation(this)) {
            cols = SuggestWordAdapter.SuggetWordCounter.LAND_TOTAL_COUNT;
        }

        return cols;
    }

    public int getZhuInColumnCount() {
        int cols = SuggestZhuInAdapter.SuggetZhuInCounter.PORT_TOTAL_COUNT;

        if (isLandOrientation(this)) {
            cols = SuggestZhuInAdapter.SuggetZhuInCounter.LAND_TOTAL_COUNT;
        }
        return cols;
    }

    /**
     * Sets columns per row for each grid from the RAW constants, separate from the total counts
     * that setupColumns uses.
     */
    private void updateColumnCounts() {
        //set search keywords columns
        if (isLandOrientation(this)) {
            poiSuggestGrid.setNumColumns(SuggestWordAdapter.SuggetWordCounter.LAND_RAW_COUNT);
            zhuInSuggestGrid.setNumColumns(SuggestZhuInAdapter.SuggetZhuInCounter.LAND_RAW_COUNT);
        } else {
            poiSuggestGrid.setNumColumns(SuggestWordAdapter.SuggetWordCounter.PORT_RAW_COUNT);
            zhuInSuggestGrid.setNumColumns(SuggestZhuInAdapter.SuggetZhuInCounter.PORT_RAW_COUNT);
        }
    }

    /**
     * Puts back the keyboard input method the retained instance used; a fresh start keeps the
     * keyboard's own default.
     */
    private void restoreInputMethod() {
        if (restoredFromState) {
            quickKeyboard.setInputMethod(inputMethod);
        }
    }

    /**
     * When settings choose the system keyboard, the mode is forced to ZhuIn, the system keyboard
     * shown and the custom one hidden; otherwise the system keyboard is suppressed and the custom
     * keyboard gets its listener. The edit field stays focusable only in the system keyboard case.
     */
    private void setupInputFocus() {
        boolean isUseNumberKeyboard = SettingsManager.SearchIMEInput.getIsSystemIME(this);
        searchEditText.requestFocus();
        if (isUseNumberKeyboard) {
            inputMode.mode = MODE_ZHUIN;
            applyInputMode(MODE_ZHUIN);
            Utility.showSystemSoftKeyboard(this, searchEditText);
            quickKeyboard.setVisibility(View.INVISIBLE);
        } else {
            Utility.hiddenSystemKeyboardWhileOnRequestFocus(this);
            setKeyboardListener();
            showKeyboard();
        }
        searchEditText.setFocusable(isUseNumberKeyboard);
    }

    /**
     * Tells each adapter how many cells one page holds for the current orientation.
     */
    private void setupColumns() {
        int poiCol = getPoiColumnCount();
        getPoiAdapter().setDisplayCount(poiCol);

        int zhuInCol = getZhuInColumnCount();
        getZhuInAdapter().setMaxCount(zhuInCol);
    }

    /**
     * The space-to-underscore filter is set only if the field already has text when onCreate runs
     * this; an empty field gets no filter.
     */
    private void applyInputFilter() {
        if (!searchEditText.getText().toString().equals("")) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = spaceToUnderscoreFilter;
            searchEditText.setFilters(filterArray);
        }
    }

    /**
     * Loads city name and index from settings and shows the name on the city button.
     */
    private void loadCityState() {
        cityName = this.getCityName();
        cityIndex = this.getCityIndex();
        this.setCityText(cityName);
    }

    /**
     * Copies results, suggestions, FavNameStore query, search kind, button state, mode and
     * keyboard method from the instance retained across a configuration change. On a first launch
     * nothing was retained and it returns at once; a retained object of another type is logged and
     * ignored, leaving restoredFromState false.
     */
    private void restoreFromPrevious() {
        if (getLastCustomNonConfigurationInstance() == null) {
            return;
        }

        try {
            UiInfoPoiSearch lastActivity = (UiInfoPoiSearch) getLastCustomNonConfigurationInstance();
            this.searchResult = lastActivity.searchResult;
            this.suggestWords = lastActivity.suggestWords;
            this.lastSearchText = FavNameStore.getQuery(lastActivity);
            this.isPoiSearch = lastActivity.isPoiSearch;
            this.setSearchButtonEnabled(lastActivity.searchButton.isEnabled());
            this.inputMode.mode = lastActivity.inputMode.mode;
            this.inputMethod = lastActivity.quickKeyboard.getCurrentInputMethod();
            this.restoredFromState = true;
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true as soon as any one character is a digit: "12" and "A1" give true, "abc" gives
     * false, and an empty string gives false because the loop never runs.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        for (int i = 0; i < str.length(); i++) {
            if (pattern.matcher(str.subSequence(i, i + 1)).matches()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses the map version as an integer and compares it with a fixed threshold; a missing or
     * non-numeric version is caught and logged and gives false, which stops mode switching in both
     * keyboard listeners.
     */
    public static boolean isMapVersionSupported(Context context) {
        boolean retValue = false;
        try {
            int versionInt = Integer.valueOf(ClientUpdateHelper.getMapVersion(context));
            retValue = versionInt >= 20150701;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retValue;
    }

    /**
     * A touch on the field's clear function wipes the FavNameStore query, the text and the poi
     * results, and address search on the custom keyboard goes back to the number pad. Every touch
     * then reapplies which keyboard is visible. Returning false lets the edit field still handle
     * the touch itself.
     */
    private boolean handleTouch(MotionEvent event) {
        boolean clearSearchText = KEditText.clearTextIfOnTouchClearFunction(searchEditText, event);
        boolean isUseNumberKeyboard = SettingsManager.SearchIMEInput.getIsSystemIME(this);

        if (clearSearchText) {
            FavNameStore.reset(this, isPoiSearch);
            clearSearchText();
            updateKeyboardVisibility(isUseNumberKeyboard);
            getPoiAdapter().clear();
        }

        if (isUseNumberKeyboard) {
            quickKeyboard.setVisibility(View.INVISIBLE);
        } else {
            Utility.hideSystemKeyboard(this, searchEditText.getWindowToken());
            quickKeyboard.setVisibility(View.VISIBLE);
        }

        return false;
    }

    /**
     * Only address search on the custom keyboard shows the number quick pin pad; POI search or the
     * system keyboard leave it as is.
     */
    private void updateKeyboardVisibility(boolean isUseNumberKeyboard) {
        if (!isPoiSearch && !isUseNumberKeyboard) {
            quickKeyboard.showNumberQuickPin();
        }
    }

	/**
	 * ZhuIn and hand-write feed candidates through poiTextWatcher, quick pin runs a delayed search
	 * through addressTextWatcher; the other watcher is removed first so one edit does not run both
	 * paths.
	 */
	private void updateTextWatcher() {
        if (inputMode.isZhuIn() || inputMode.isHandWrite()) {
            searchEditText.removeTextChangedListener(addressTextWatcher);
            searchEditText.addTextChangedListener(poiTextWatcher);
        } else {
            searchEditText.removeTextChangedListener(poiTextWatcher);
            searchEditText.addTextChangedListener(addressTextWatcher);
        }
    }

    /**
     * Enabled shows a white label, disabled uses the keyboard disable colour so the state can be
     * seen.
     */
    private void setSearchButtonEnabled(boolean isEnabled) {
        searchButton.setEnabled(isEnabled);
        int textColor = Color.WHITE;

        if (!isEnabled) {
            textColor = getResources().getColor(R.color.keyboard_disable_color);
        }

        searchButton.setTextColor(textColor);
    }

	// Typed spaces are stored as underscores.
	private InputFilter spaceToUnderscoreFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// Only a single typed space is mapped; longer input passes unchanged.
			// normalizeSearchText turns underscores back into spaces before searching, so field
			// text "A_B" is searched as "A B".
			String dataStart = (String) source;
			if (dataStart.equals(" ")) {
				return "_";
			}
			return source;
		}
	};

	/**
	 * ZhuIn and hand-write watcher: each change reloads the candidate list for the whole field
	 * text.
	 */
	private TextWatcher poiTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
            // Left blank intentionally.
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
            // Left blank intentionally.
		}

		@Override
		public void afterTextChanged(Editable s) {

            // Runs first on every change so KEditText can adjust the field for the new text.
            KEditText.setCanclableOnAfterTextChanged(UiInfoPoiSearch.this, searchEditText);

			String currentQueryString = s.toString();

            // After a restore, the first change shows the retained suggestWords without querying
            // the engine; the flag is consumed so later edits query normally.
            if (restoredFromState) {
                restoredFromState = false;
                SuggestZhuInAdapter adapter = (SuggestZhuInAdapter) zhuInSuggestGrid.getAdapter();
                adapter.notifyDataSetChanged(suggestWords, true);
            } else {
                refreshSuggestions(currentQueryString);
            }
		}
	};

    /**
     * Quick pin watcher: each change schedules a full search for the normalized text, replacing
     * any search still waiting.
     */
    private TextWatcher addressTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Left blank intentionally.
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Left blank intentionally.
        }

        @Override
        public void afterTextChanged(Editable s) {

            KEditText.setCanclableOnAfterTextChanged(UiInfoPoiSearch.this, searchEditText);

            String currentQueryString = s.toString();
            currentQueryString = normalizeSearchText(currentQueryString);

            // On the first change after a restore, the retained searchResult is shown again
            // without a new engine call.
            if (restoredFromState) {
                restoredFromState = false;
                refreshSearchResults();
            } else {
                startSearchDelayTask(currentQueryString);
            }
        }

        // Cancels the pending task before posting a new one, so with a 1000 ms delay only the last
        // of several quick keystrokes reaches the engine; with no delay the task runs on the next
        // pass of the message loop.
        private void startSearchDelayTask(final String query) {
            inputMode.clearQuery();
            long delay = searchDelayChecker.delayRequired ? 1000 : 0;
            searchEditText.removeCallbacks(pendingSearchTask);
            pendingSearchTask = createSearchTask(query);
            searchEditText.postDelayed(pendingSearchTask, delay);
        }
    };

    /**
     * The task is posted through the edit field, so it runs on the UI thread; the engine call
     * inside loadSearchResult is what SearchDelayChecker times.
     */
    public Runnable createSearchTask(final String query) {
        return new Runnable() {
            @Override
            public void run() {
                loadSearchResult(query);
                refreshSearchResults();
            }
        };
    }

    /**
     * A click clears focus; Enter hides the system keyboard and is consumed, so the field does not
     * process it; touches go to handleTouch.
     */
    private void setupEditTextListeners() {
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.clearFocus();
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    Utility.hideSystemKeyboard(UiInfoPoiSearch.this, searchEditText.getWindowToken());
                    return true;
                }
                return false;
            }
        });

        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return handleTouch(motionEvent);
            }
        });
    }

    /**
     * An empty field shows an error and stops. Otherwise one engine query picks the route: address
     * search with a non-numeric query and exactly one hit opens the choice dialog; POI search with
     * exactly one hit whose group count is above zero opens that group; all else, zero hits
     * included, goes to the result list.
     */
    private void onSearchButtonClicked() {
        final String currentQueryString = getSearchText();
        if (currentQueryString.isEmpty()) {
            searchEditText.setError(getString(R.string.no_search_list_result));
            return;
        }
        final ArrayList<NDB_RESULT> listResults = searchAddressResults(currentQueryString);

        // isOneResult and hasGroup treat a null result list as no results.
        boolean isQueryDigit = isNumeric(currentQueryString);
        boolean isOneResult = listResults != null && listResults.size() == 1;
        boolean hasGroup = listResults != null && !listResults.isEmpty()
                && listResults.get(0).group_count > 0;

        // 處理地址搜尋類之各種路線找門牌顯示
        if (!isPoiSearch &&
                !isQueryDigit
                && isOneResult) {
            showDisambiguationDialog(listResults, currentQueryString);
        } else if (isPoiSearch
                && isOneResult
                && hasGroup) {
            int group_idx = listResults.get(0).group_idx;
            int group_count = listResults.get(0).group_count;
            String poi_kind_name1 = listResults.get(0).name1;
            startActivity(UIInfoSearchByGroupId.newIntent(this, poi_kind_name1, group_idx, group_count, currentQueryString));
        } else {
            startSearchList(currentQueryString, getSearchText(), listResults);
        }
    }

    /**
     * Passes label, query, results, search kind and region code to the list screen.
     */
    private void startSearchList(String location_name,
                                 String query_string,
                                 ArrayList<NDB_RESULT> results) {
        Intent intent = UiInfoPoiSearchList.createSearchIntent(
                this, location_name, query_string, results, isPoiSearch, getRegionCode());
        this.startActivity(intent);
    }

	/**
	 * 初始化鍵盤input模式
	 */
	private void initInputMode() {
		// After a restore the retained mode is kept; otherwise the keyboard type saved in
		// preferences sets the mode.
		if (restoredFromState) {
			return;
		}

		int inputMode = KeyboardHelper.KeyboardType.getInputMode(this);
		this.inputMode.setMode(inputMode);
	}

	// Task types for createDelayedSearchTask.
	int modeWord = 0;
	int modeList = 1;

	/**
	 * Quick pin listener: keys edit the field directly, so every change goes through
	 * addressTextWatcher.
	 */
	KeyboardPressListener poiKeyboardListener = new KeyboardPressListener() {

        @Override
		public void OnDeleteLastChar() {
			EditTextHelper.deleteBackward(searchEditText);
		}

		@Override
		public void OnInputDone(CharSequence sequence) {
			EditTextHelper.insertText(searchEditText, sequence);
		}

		@Override
		public void OnPressInputSwitchMethod(int type) {
            // Switching is allowed only when the map version passes isMapVersionSupported;
            // otherwise a toast asks for a map update.
            if (isMapVersionSupported(UiInfoPoiSearch.this)) {
				onModeSelected(type);
            } else {
                showMapUpdateNotice();
            }
		}

        @Override
        public void OnPressSpace() {
            EditTextHelper.insertText(searchEditText, " ");
        }

        @Override
        public void OnClearSuggestWords() {
            // Left blank intentionally.
        }

        @Override
        public void OnSetDefaultActivityTitle() {
        }
	};

    private void showMapUpdateNotice() {
        Utility.showToast(UiInfoPoiSearch.this, R.string.search_poi_need_to_update_map_version);
    }

	/**
	 * FavNameStore query copied from a retained instance; resetSearchState writes it back.
	 */
	String lastSearchText;
	/**
	 * Delayed suggestion task posted on the keyboard view, kept so the next keystroke can cancel
	 * it.
	 */
	Runnable pendingKeyboardTask;
	
    /**
     * ZhuIn and hand-write listener: phonetic keys append to the FavNameStore query instead of the
     * field, and each change of that query schedules a candidate lookup.
     */
    KeyboardPressListener zhuInKeyboardListener = new KeyboardPressListener() {

        @Override
        public void OnSetDefaultActivityTitle() {
        }

        @Override
        public void OnClearSuggestWords() {
            // A null list is left alone; otherwise the list is emptied and the ZhuIn grid redrawn.
            if (suggestWords != null) {
                suggestWords.clear();
                SuggestZhuInAdapter adapter = (SuggestZhuInAdapter) zhuInSuggestGrid.getAdapter();
                adapter.notifyDataSetChanged(suggestWords, true);
            }
        }

        @Override
        public void OnDeleteLastChar() {
            // Backspace removes from the FavNameStore query while it has content; only with an
            // empty query does it delete from the field.
            String oldQuery = FavNameStore.getQuery(UiInfoPoiSearch.this);

            if (!FavNameStore.isEmpty(UiInfoPoiSearch.this, isPoiSearch)
                    && !oldQuery.isEmpty()) {
                FavNameStore.deleteLast(UiInfoPoiSearch.this);
                String newQuery = FavNameStore.getQuery(UiInfoPoiSearch.this);
                this.setQueryAndSuggest(newQuery);
            } else {
                EditTextHelper.deleteBackward(searchEditText);
            }
        }

        @Override
        public void OnInputDone(final CharSequence sequence) {
            // Address-number and English modes skip FavNameStore and type directly into the field.
            boolean isAddressNumberKeyboard = quickKeyboard.isAddressNumberMode();
            boolean isEnglishKeyboard = quickKeyboard.isEnglishMode();

            if (isAddressNumberKeyboard || isEnglishKeyboard) {
                EditTextHelper.insertText(searchEditText, sequence);
                return;
            }

            boolean useNumberKeyboard = SettingsManager.SearchIMEInput.getIsSystemIME(UiInfoPoiSearch.this);
            // Other keys extend the FavNameStore query, then candidates are looked up for its new
            // content.
            FavNameStore.append(UiInfoPoiSearch.this, sequence, isPoiSearch, useNumberKeyboard);
            String query = FavNameStore.getQuery(UiInfoPoiSearch.this);
            this.setQueryAndSuggest(query);
        }

        @Override
        public void OnPressSpace() {
            EditTextHelper.insertText(searchEditText, " ");
        }

        @Override
        public void OnPressInputSwitchMethod(int type) {
            if (UiInfoPoiSearch.isMapVersionSupported(UiInfoPoiSearch.this)) {
                onModeSelected(type);
            } else {
                showMapUpdateNotice();
            }
        }

        // An empty query, as after backspacing its last symbol, switches to list mode over the
        // field text so candidates for the typed text come back; a non-empty query looks up words
        // for itself.
        void setQueryAndSuggest(final String query) {
            FavNameStore.setQuery(UiInfoPoiSearch.this, query);
            if (query.length() == 0 && getSearchText() != null) {
                // 處理BackSpace後回復主要呈現查詢的Query
                postSuggestSearch(query, getSearchText(), modeList);
            } else {
                postSuggestSearch(query, query, modeWord);
            }
        }

        void postSuggestSearch(final String fav, final String query, final int type) {
            // Returns without scheduling until onCreate has created searchDelayChecker. As in the
            // address path, a newer keystroke cancels the waiting task, and the delay follows the
            // last timed full search.
            if (searchDelayChecker == null) return;

            long delay = searchDelayChecker.delayRequired ? 1000 : 0;
            inputMode.clearQuery();
            quickKeyboard.removeCallbacks(pendingKeyboardTask);
            pendingKeyboardTask = createDelayedSearchTask(fav, query, type);
            quickKeyboard.postDelayed(pendingKeyboardTask, delay);
        }
    };

    /**
     * modeWord loads ZhuIn word candidates, modeList the city-filtered candidate list; any other
     * type loads nothing and redraws the current list. After loading, the stored query is set to
     * fav, the ZhuIn grid is brought forward, and showSuggestOrEmpty swaps in the no-data hint if
     * the list came back empty.
     */
    public Runnable createDelayedSearchTask(final String fav, final String query, final int type) {
        return new Runnable() {
            @Override
            public void run() {
                if (type == modeWord) loadSuggestWords(query);
                else if (type == modeList) loadSuggestList(query);
                FavNameStore.setQuery(UiInfoPoiSearch.this, fav);
                showView(zhuInSuggestGrid);
                showSuggestOrEmpty();
                SuggestZhuInAdapter adapter = (SuggestZhuInAdapter) zhuInSuggestGrid.getAdapter();
                adapter.notifyDataSetChanged(suggestWords, true);
            }
        };
    }

	/**
	 * Replaces the candidates with the recognized words; a null array leaves them untouched. A
	 * leading empty entry is dropped only when other words follow, so ["", "A", "B"] becomes ["A",
	 * "B"] while [""] stays.
	 */
	private FingerPaint.FingerPaintListener handWriteListener = new FingerPaint.FingerPaintListener() {
        @Override
        public void OnInputDone(String[] words) {
            if (words == null) {
                return;
            }
            if (suggestWords == null) {
                suggestWords = new ArrayList<String>();
            }

            List<String> list = new ArrayList<String>(Arrays.asList(words));
            suggestWords.clear();

            // Drop a leading empty entry.
            if (list.size() > 1 && list.get(0).isEmpty()) {
                list.remove(0);
            }

            suggestWords.addAll(list);
            SuggestZhuInAdapter adapter = (SuggestZhuInAdapter) zhuInSuggestGrid.getAdapter();
            adapter.notifyDataSetChanged(suggestWords, true);
        }
    };

    /**
     * The context must be an Activity, since it is cast to one to build and start the lane and
     * number search for the result's name1 and admin2_idx.
     */
    public static void startAddressLaneSearch(Context context, NDB_RESULT result) {
        Intent intent = UiInfoAddressLaneAndNumberSearch.createIntent((Activity) context,
                result.name1,
                result.admin2_idx
        );
        ((Activity) context).startActivity(intent);
    }

    /**
     * Uses only the first entry of the list, as the dialog title does.
     */
    private void startLaneNumberSearch(final ArrayList<NDB_RESULT> resultList) {
        Intent intent = UiInfoAddressLaneAndNumberSearch.createIntent((Activity) this,
                resultList.get(0).name1,
                resultList.get(0).admin2_idx
        );
        this.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: inputMode must exist before restoreFromPrevious writes into it;
        // resetSearchState and initInputMode read the restored flags; setupInputFocus may force
        // ZhuIn mode before the watcher is chosen; column counts are set before any results show;
        // searchDelayChecker comes last, so postSuggestSearch drops lookups asked for earlier.
        super.onCreate(savedInstanceState);

        inputMode = new InputModeState();

        restoreFromPrevious();

        resetSearchState();

		initInputMode();

        setupInputFocus();

		updateTextWatcher();

        restoreInputMethod();

        updateColumnCounts();

        setupColumns();

		applyInputMode(inputMode.mode);

        applyInputFilter();

        loadCityState();

        searchDelayChecker = new SearchDelayChecker();

		stopAppendCallingActivity();
	}

    /**
     * Starts each screen with an empty FavNameStore query for the current search kind, then
     * restores the retained query if this instance was rebuilt.
     */
    private void resetSearchState() {
        FavNameStore.reset(this, isPoiSearch);

        if (restoredFromState) {
            FavNameStore.setQuery(this, lastSearchText);
        }
    }

	/**
	 * Both build through createIntent, which may open the demo screen instead.
	 */
	public static Intent createPoiIntent(Activity activity) {
		return createIntent(activity, true);
	}

	public static Intent createAddressIntent(Activity activity) {
		return createIntent(activity, false);
	}

	/** As createPoiIntent and createAddressIntent; the names the voice commands call them by. */
	public static Intent getIntetnForSearchPoi(Activity activity) {
		return createPoiIntent(activity);
	}

	public static Intent getIntetnForSearchAddress(Activity activity) {
		return createAddressIntent(activity);
	}

	/**
	 * When the demo setting is on for this kind, the demo screen opens with
	 * FLAG_ACTIVITY_NO_HISTORY so it leaves no back-stack entry; both intents carry SEARCH_IS_POI.
	 */
	public static Intent createIntent(Activity activity, boolean isPoi) {
		Intent intent;
		if (SettingsManager.getShowSearchDemo(activity, isPoi)) {
			intent = new Intent(activity, UIInfoSearchDemo.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra(SEARCH_IS_POI, isPoi);
		} else {
			intent = new Intent(activity, UiInfoPoiSearch.class);
			intent.putExtra(SEARCH_IS_POI, isPoi);
		}
		return intent;
	}

	// Switches the keyboard input mode.
	private void onModeSelected(final int modeType) {

        // Type 0 selects quick pin and always clears the field; types 1 and 2 clear it only when
        // leaving quick pin, so ZhuIn text survives a switch to hand-write. The choice is saved as
        // the preferred keyboard type; other type values change no mode but still run the steps
        // below.
        if (modeType == 0) {
            searchEditText.getText().clear();
            inputMode.mode = MODE_QUICK_PIN;
            KeyboardHelper.KeyboardType.save(this, KeyboardHelper.KeyboardType.QUICK_PIN);
        } else if (modeType == 1) {
            if (inputMode.mode == MODE_QUICK_PIN) {
                searchEditText.getText().clear();
            }
            inputMode.mode = MODE_ZHUIN;
            KeyboardHelper.KeyboardType.save(this, KeyboardHelper.KeyboardType.ZHUIN);
        } else if (modeType == 2) {
            if (inputMode.mode == MODE_QUICK_PIN) {
                searchEditText.getText().clear();
            }
            inputMode.mode = MODE_HAND_WRITE;
            KeyboardHelper.KeyboardType.save(this, KeyboardHelper.KeyboardType.HAND_WRITE);
        }

        // Rewires watcher and keyboard listener for the new mode, empties the FavNameStore query,
        // then redraws keyboard, hint and grid.
        updateTextWatcher();
        setKeyboardListener();
        FavNameStore.reset(this, isPoiSearch);
		applyInputMode(inputMode.mode);
	}

    /**
     * Maps a tapped poi grid cell to its result group by position; a null searchResult or null
     * group does nothing.
     */
    private void onPoiItemClicked(final int position) {
        if (searchResult == null) return;

        String query = searchResult.getGroupNameByIndex(position);

        final ArrayList<NDB_RESULT> resultList = searchResult.getGroupListByIndex(position);
        if (resultList == null) return;

        boolean hasMoreList = getPoiAdapter().isMoreFunctionKey(position);
        boolean hasMultiResults = resultList.size() > 1;
        // 統計模糊搜尋點選
        if (!hasMoreList && !hasMultiResults && resultList.get(0).fuzzy_mode == 1) {
            gaClickEvent(GA_EVENT_CATEGORY, "fuzzy result", "fuzzy search result");
            saveRecentResult(resultList.get(0)); // 一定只有一筆,直接記憶
        }

        // An address single result with a non-numeric name opens the choice dialog; otherwise the
        // more key opens the remaining groups, several hits open the list, and one hit opens
        // directly.
        if (!isPoiSearch &&
                !UiInfoPoiSearch.isNumeric(query) &&
                !hasMultiResults &&
                !hasMoreList) {
            showDisambiguationDialog(resultList, query);
        } else {
            // Start more list function.
            if (hasMoreList) {
                showMoreList(position);
            } else {
                if (hasMultiResults) {
                    // Start address list function.
                    String location_name = query;
                    String query_string = getSearchText();
                    startSearchList(location_name, query_string, resultList);
                } else {
                    // Single result.
                    handleSingleResult(resultList, query);
                }
            }
        }

    }

    /**
     * POI results open their group or info screen, address results the address screen; any
     * exception, an empty list included, is logged and nothing opens.
     */
    private void handleSingleResult(ArrayList<NDB_RESULT> resultList, String currentQueryString) {
        try {
            NDB_RESULT lastResult = resultList.get(0);
            if (isPoiSearch) {
                startGroupOrPoiInfo(this, lastResult, currentQueryString);
            } else {
                startAddressInfo(this, lastResult);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	private void onZhuInWordClicked(int position) {
        // The grid shows one page of suggestWords, so the tapped cell is offset by the adapter's
        // page start: start 8 and position 2 pick index 10. The word goes in at the cursor, and
        // with the custom keyboard FavNameStore.commit runs afterwards.
        if (suggestWords != null && suggestWords.size() > 0) {
			SuggestZhuInAdapter adapter = (SuggestZhuInAdapter) zhuInSuggestGrid
					.getAdapter();
			int pageIndex = adapter.getStartPosititon();
			int index = position + pageIndex;

			// 防止index超過範圍
			if (index < suggestWords.size()) {
				String text = suggestWords.get(index);
				int cursorPosition = searchEditText.getSelectionStart();
                searchEditText.getEditableText().insert(cursorPosition, text);

                boolean isUseNumberKeyboard = SettingsManager.SearchIMEInput.getIsSystemIME(UiInfoPoiSearch.this);
				if (!isUseNumberKeyboard) {
					FavNameStore.commit(UiInfoPoiSearch.this);
				}
			}
		}
	}

    /**
     * Item 0 opens the result itself, item 1 the lane and number search; other items do nothing.
     */
    private void showDisambiguationDialog(final ArrayList<NDB_RESULT> resultList, final String currentQueryString) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(UiInfoPoiSearch.this)
                .setTitle(String.format("查詢 " + " %s", resultList.get(0).name1));

        dialog.setItems(R.array.address_lane_number_item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        handleSingleResult(resultList, currentQueryString);
                        break;
                    case 1:
                        startLaneNumberSearch(resultList);
                        break;
                }
            }

        });
        dialog.show();
    }

    /**
     * Field text with underscores turned back into spaces; used for every query and emptiness
     * check.
     */
    private String getSearchText() {
        String currentQueryString = searchEditText.getEditableText().toString();
        currentQueryString = normalizeSearchText(currentQueryString);
        return currentQueryString;
    }

    /**
     * A null input is caught and logged, and null is returned.
     */
    private String normalizeSearchText(String currentQueryString) {
        try {
            currentQueryString = currentQueryString.replace('_', ' ');
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return currentQueryString;
    }

    /**
     * 載入search結果
     *
     */
    private void loadSearchResult(String currentQueryString) {
        // A null query is ignored. The engine call is timed so the elapsed time sets the next
        // delay, and the last query is kept so a city change can run it again.
        if (currentQueryString == null) {
            return;
        }

        inputMode.lastQuery = currentQueryString;

        long beforeSearchTime = System.currentTimeMillis();
        ArrayList<NDB_RESULT> resultList = SearchEngine.getRawDataForSearchKeyword(currentQueryString, cityIndex, isPoiSearch);
        searchDelayChecker.checkNeedDelaySearch(beforeSearchTime);

        searchResult = new SearchResult(currentQueryString, resultList, cityIndex, isPoiSearch, false);
    }

    /**
     * Word candidates depend only on the query, not the city.
     */
    private void loadSuggestWords(String query) {
        if (query == null) {
            return;
        }
        suggestWords = SearchEngine.Ime.getZhuInResults(query);
    }

    /**
     * Candidates for POI or address search, filtered by the city index from settings.
     */
    private void loadSuggestList(String query) {
        if (query == null) {
            return;
        }
        int cityIdx = getCityIndex();
        if (isPoiSearch) {
            suggestWords = SearchEngine.Ime.getCandidateResults(query, cityIdx);
        } else {
            suggestWords = SearchEngine.Ime.getZhunInCadidateOfAddressResult(query, cityIdx);
        }
    }

	/**
	 * The search button is enabled only when the field has text; candidates are then reloaded and
	 * redrawn.
	 */
	private void refreshSuggestions(String currentQueryString) {
        setSearchButtonEnabled(!getSearchText().isEmpty());
		loadSuggestList(currentQueryString);
        SuggestZhuInAdapter adapter = (SuggestZhuInAdapter) zhuInSuggestGrid.getAdapter();
        adapter.notifyDataSetChanged(suggestWords, true);
	}

	/**
	 * Shows the no-data hint or the grid, then hands the result and current text to the poi
	 * adapter.
	 */
	private void refreshSearchResults() {
		showResultOrEmpty(searchResult);
		getPoiAdapter().notifyDataSetChanged(searchResult, getSearchText());
	}

	/**
	 * Opens the list screen with the groups not already shown up to this position, labelled with
	 * the more string; a null map opens nothing.
	 */
	private void showMoreList(int position) {
        String location_name = getString(R.string.more);
		LinkedHashMap<String, ArrayList<NDB_RESULT>> listResultMap = searchResult
				.getGroupByResultByRemoveDisplayedItem(position);
		if (listResultMap != null) {
			Set<String> key = listResultMap.keySet();
            String[] key_string_array = ListDbConverter.convertSetToArray(key);
            String query_string = getSearchText();
            Intent intent = UiInfoPoiSearchList.createMapSearchIntent(
                    this, location_name, query_string, key_string_array, listResultMap, isPoiSearch, getRegionCode());
            this.startActivity(intent);
		}
	}

    /**
     * Builds a keyword from region code, name1 and name2; a result missing either name is skipped.
     */
    private void saveRecentResult(NDB_RESULT result) {
        if (result == null) {
            return;
        }

        if (result.name1 != null && result.name2 != null) {
            String keyword = getRegionCode() + result.name1 + result.name2;
            Utility.setDialog(this, keyword);
        }
    }

    /**
     * Query for the search button, using the city index stored in settings rather than the
     * cityIndex field.
     */
    private ArrayList<NDB_RESULT> searchAddressResults(String currentQueryString) {
        int cityIdx = SettingsManager.CityFilter.getCityIndex(UiInfoPoiSearch.this);
        ArrayList<NDB_RESULT> resultList;
        if (isPoiSearch) {
            resultList = SearchEngine.getPoiSearchResult(currentQueryString, cityIdx);
        } else {
            resultList = SearchEngine.getAddressSearchResult(currentQueryString, cityIdx);
        }
        return resultList;
    }

	/**
	 * Must follow every mode change, since the mode decides whether keys build the FavNameStore
	 * query or edit the field.
	 */
	void setKeyboardListener() {
        if (inputMode.isZhuIn() || inputMode.isHandWrite()) {
            quickKeyboard.setKeyboardPressedListener(zhuInKeyboardListener);
        } else {
            quickKeyboard.setKeyboardPressedListener(poiKeyboardListener);
        }
	}

	/**
	 * Only a successful city filter result with extras is applied. ResultName is both stored and
	 * shown on the button, ResultCityIdx becomes cityIndex, and the cityName field takes CityName
	 * or an empty string when absent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == REQUEST_CITY_FILTER) && (resultCode == RESULT_OK)) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String cityName = bundle.getString("ResultName");
				cityIndex = bundle.getInt("ResultCityIdx");
				this.cityName = bundle.getString("CityName", "");

				saveCityPreference(cityName, cityIndex);
				this.onCityResultSelected(cityName);
			}
		}
	}
	
	/**
	 * A result with group count above zero opens its group screen with the query; otherwise its
	 * POI info screen.
	 */
	private static void startGroupOrPoiInfo(final BaseActivity currentActivity, NDB_RESULT result, String query) {
		if (result.group_count > 0) {
			int group_idx = result.group_idx;
			int group_count = result.group_count;
			String poi_kind_name1 = result.name1;
			currentActivity.startActivity(UIInfoSearchByGroupId.newIntent(
					currentActivity, poi_kind_name1, group_idx, group_count, query));
		} else {
			Intent intent = BaseNaviActivity.IntentAgent.getIntentByAddressAndRegion(
        currentActivity, UIInfoPOIInfo.class, result, "", "", 0);
			currentActivity.startActivity(intent);
		}
	}

	/**
	 * An OutOfMemoryError while decoding is logged, a garbage collection is requested and null is
	 * returned.
	 */
	private static Bitmap loadSearchIcon(final Activity currentActivity) {
		try {
			return BitmapFactory.decodeResource(
					currentActivity.getResources(),
					R.drawable.icon_search_address);
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			System.gc();
		}
		return null;
	}

	/**
	 * The icon bitmap, possibly null, is appended to the address info intent before starting it.
	 */
	public static void startAddressInfo(BaseActivity currentActivity,
                                            NDB_RESULT result) {
		Intent intent = BaseNaviActivity.IntentAgent.getIntentByResultAndType(currentActivity, UIInfoAddressInfo.class, result);
		Bitmap image = loadSearchIcon((Activity) currentActivity);
        IntentHelper.appendIconBitmap(intent, image);
		currentActivity.startActivity(intent);
	}

    private String getCityName() {
        return SettingsManager.CityFilter.getCityName(UiInfoPoiSearch.this);
    }

    private void clearSearchText() {
        this.searchEditText.getEditableText().clear();
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_poi_search;
    }

    /**
     * Returns the whole activity so restoreFromPrevious on the new instance can read its fields
     * and views.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return this;
    }

    /**
     * The constructor resets delayRequired to false, so the first search runs at once. After each
     * timed search a cost of 500 ms or more sets a 1000 ms delay for the next: a 620 ms search
     * delays the next one, a 300 ms search does not.
     */
    static class SearchDelayChecker {
        private static int DELAY_THRESHOLD_MS = 500;
        boolean delayRequired = true;
        boolean checked = false;

        void checkNeedDelaySearch(long startTime) {
            checked = true;
            long costTime = System.currentTimeMillis() - startTime;
            debugLog(TAG, "checkNeedDelaySearch:" + costTime);
            delayRequired = costTime >= DELAY_THRESHOLD_MS;
        }

        private SearchDelayChecker() {
            delayRequired = false;
            checked = false;
        }
    }

    SearchDelayChecker searchDelayChecker;
    Runnable pendingSearchTask;

    /**
     * The hand-write hint is the default; quick pin and ZhuIn each pick a POI or address variant.
     */
    public String getSearchHint() {
        int stringId = R.string.search_edittext_hint_for_handwrite;
        if (isPoiSearch) {
            if (inputMode.isQuickPin()) {
                stringId = R.string.search_edittext_hint_for_quickpin_poi;
            } else if (!inputMode.isHandWrite()) {
                stringId = R.string.search_edittext_hint_for_zhunin_poi;
            }
        } else {
            if (inputMode.isQuickPin()) {
                stringId = R.string.search_edittext_hint_for_quickpin_address;
            } else if (!inputMode.isHandWrite()) {
                stringId = R.string.search_edittext_hint_for_zhunin_address;
            }
        }
        return this.getString(stringId);
    }

    private void updateHint() {
        String hint = getSearchHint();
        searchEditText.setHint(hint);
    }

    /**
     * Resets the keyboard unless restored, updates the hint, and flips to the grid for the mode;
     * the search button is hidden in quick pin, where the watcher searches as text changes, and
     * shown otherwise. An unknown mode gets only the first two steps.
     */
    public void applyInputMode(final int mode) {
        showKeyboard();
        // 更新hint
        updateHint();

        switch (mode) {
            case MODE_QUICK_PIN:
                showView(poiSuggestGrid);
                searchButton.setVisibility(View.GONE);
                break;

            case MODE_ZHUIN:
                showView(zhuInSuggestGrid);
                searchButton.setVisibility(View.VISIBLE);
                break;

            case MODE_HAND_WRITE:
                showView(zhuInSuggestGrid);
                searchButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Quick pin and hand-write run the last search again for the new city; ZhuIn reloads
     * candidates for the field text.
     */
    private void onCityResultSelected(String cityName) {
        setCityText(cityName);
        if (!inputMode.isZhuIn()) {
            loadSearchResult(inputMode.lastQuery);
            refreshSearchResults();
        } else {
            refreshSuggestions(getSearchText());
        }
    }

    /**
     * The view must be a child of suggestFlipper for indexOfChild to find it.
     */
    private void showView(View view) {
        suggestFlipper.setDisplayedChild(suggestFlipper.indexOfChild(view));
    }

    private void showKeyboard() {
        // Restored instances keep the keyboard as it was; otherwise POI resets to quick pin and
        // address to the number pad.
        if (restoredFromState) {
            return;
        }

        if (isPoiSearch) {
            quickKeyboard.resetToQuickPin();
        } else {
            quickKeyboard.showNumberQuickPin();
        }
    }

    public SuggestWordAdapter getPoiAdapter() {
        return (SuggestWordAdapter) poiSuggestGrid.getAdapter();
    }

    public SuggestZhuInAdapter getZhuInAdapter() {
        return (SuggestZhuInAdapter) zhuInSuggestGrid.getAdapter();
    }

    private void showSuggestOrEmpty() {
        // Nothing changes while field and FavNameStore query are both empty. An empty candidate
        // list shows the no-data hint except in hand-write mode; a null list or any words show the
        // grid for the mode.
        if (getSearchText().isEmpty() && FavNameStore.getQuery(this).isEmpty()) {
            return;
        }
        if (suggestWords != null &&
                suggestWords.isEmpty() &&
                inputMode.mode != MODE_HAND_WRITE) {
            String hint_message = getString(R.string.edittet_zhuin_search_no_data);
            showView(suggestHintView);
            suggestHintView.setText(hint_message);
        } else {
            showSuggestView();
        }
    }

    private void showSuggestView() {
        if (inputMode.isZhuIn() || inputMode.isHandWrite()) {
            showView(zhuInSuggestGrid);
        } else {
            showView(poiSuggestGrid);
        }
    }

    private void showResultOrEmpty(SearchResult result) {
        // The no-data hint appears only with input, a result object and no groups; a null result
        // shows the grid.
        boolean hasInput = !getSearchText().isEmpty();
        if (hasInput &&
                result != null &&
                (result.getGroupByResult() == null || result.getGroupByResult().isEmpty())
                ) {
            String hint_message = getString(R.string.edittet_search_no_data);
            showView(suggestHintView);
            suggestHintView.setText(hint_message);
        } else {
            showSuggestView();
        }
    }
}
