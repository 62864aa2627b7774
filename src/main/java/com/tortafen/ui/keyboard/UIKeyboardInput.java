/*
 * Keyboard scene reused by text-entry screens. Callers configure it through the setters and then
 * show it; onEnter applies the stored title, text and input type and calls showInputMode, which
 * makes one of five keypad groups visible. getMethod builds keypads on first use and caches them
 * in mMethods by group, so setSupportedInputs drops the cached non-numeric ones to force a rebuild
 * with new mode buttons. Key presses go to the current InputMethod, which edits mEditText. Confirm
 * copies the text into mText, optionally closes the scene and hands the text to the listener.
 * m_nCityTown is static, so the chosen area carries over between callers.
 */
package com.tortafen.ui.keyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.jni.KwnEngine;
import com.tortafen.widget.KeyboardGroup;
import com.tortafen.widget.WordSelector;

import java.util.ArrayList;

/**
 * The keyboard scene shared by every screen that asks for text. The caller sets title, input type,
 * length limits, the supported input modes and a listener, then shows the scene; confirm hands the
 * text to the listener. Input modes (bits of setSupportedInputs / setActiveInputType): 1 quick
 * spell, 2 zhuyin, 4 letters and digits, 8 handwriting; numbers and phone numbers get the numeric
 * keypad. Quick spell has no keypad here.
 */
public class UIKeyboardInput extends UIControl {

	public interface KeyboardInputListener {
		void OnInputDone(CharSequence inputText);
	}

	/** mode button ids (InputMethod.makeNewBtn): quick spell, zhuyin, letters and digits, handwriting */
	private static final int IME_FIRST_ID = 2147418128;

	/** the city/town the input refers to, 0 for all */
	public static int m_nCityTown = 0;
	/** 1 when the text is a word picked from the suggestions, so the search looks for it exactly */
	public static int mInputTypeForPOIAgain = 0;

	private EditText mEditText;
	private TextView mTitle;
	private CompositeButton mBtnConfirm;
	private CompositeButton mBtnBack;
	private CompositeButton mBtnBackspace;
	private CompositeButton mBtnArea;
	private TextView mTooltip;

	private KeyboardInputListener mListener;
	/**
	 * When false, confirm leaves the keyboard open and only calls the listener.
	 */
	private boolean mConfirmToPrevious = true;
	private int mInputType = InputType.TYPE_CLASS_TEXT;
	/**
	 * These are the minimum and maximum text lengths; a maximum of 0 means no upper limit, as the
	 * word selector check shows.
	 */
	private int mInputConditionMin = 0, mInputConditionMax = 0;
	/**
	 * 15 sets all four mode bits, but only bits 2, 4 and 8 have keypads here (AVAILABLE_INPUTS).
	 */
	private int mSupportedInputs = 15;
	/**
	 * The keyboard starts on letters and digits; showInputMode replaces this mode when it is not
	 * supported.
	 */
	private int mActiveInputType = 4;
	private boolean mSaveKeyboardInputMode = false;
	private String mNumericDisableKeys = "";
	private boolean mDisableHomeKey = false;
	private int mQuickSpellParams = 0;
	private View.OnClickListener mReturnListener;
	private String mTitleString = "";
	/**
	 * Keeps the text while the scene is off screen; onEnter and setText put it back into
	 * mEditText.
	 */
	private CharSequence mText = "";

	private InputMethod mMethod;
	/**
	 * Indexed by keypad group 0 to 4; getMethod builds any null slot on demand.
	 */
	private final InputMethod[] mMethods = new InputMethod[5];

	@Override
	protected void init() {
		mEditText = (EditText) view.findViewById(R.id.keyboard_edittext);
		mTitle = (TextView) view.findViewById(R.id.keyboard_input_title);
		mBtnConfirm = (CompositeButton) view.findViewById(R.id.info_btn_confirm);
		mBtnBack = (CompositeButton) view.findViewById(R.id.info_btn_back);
		mBtnBackspace = (CompositeButton) view.findViewById(R.id.info_btn_backspace);
		mBtnArea = (CompositeButton) view.findViewById(R.id.info_btn_area);
		mTooltip = (TextView) view.findViewById(R.id.btn_tooltip);
		mBtnHome = (CompositeButton) view.findViewById(R.id.header_btn_home);
		mBtnHome.setOnClickListener(clickHomeBtnListener);
		// The cache is cleared so keypads are built against the views found in this init.
		for (int i = 0; i < mMethods.length; i++) {
			mMethods[i] = null;
		}
		mMethod = null;

		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				// The text is taken as a String, so later edits of the field do not change what
				// the listener receives.
				CharSequence text = mEditText.getText().toString();
				mText = text;
				// Closing comes first, so the listener runs after the scene has already changed.
				if (mConfirmToPrevious) {
					closeKeyboard();
				}
				if (mListener != null) {
					mListener.OnInputDone(text);
				}
			}
		});
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A return listener set by the caller replaces the default close, including the
				// beep.
				if (mReturnListener != null) {
					mReturnListener.onClick(v);
				} else {
					NaviKingService.beepValneVelHome();
					closeKeyboard();
				}
			}
		});
		mBtnArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				chooseArea();
			}
		});
		mBtnBackspace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				// Any deletion means the text is no longer exactly a picked word.
				mInputTypeForPOIAgain = 0;
				if (mMethod != null) {
					mMethod.onBackspaceKey();
				}
			}
		});
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	protected void onEnter() {
		mTitle.setText(mTitleString);
		mEditText.setText(mText);
		mEditText.setSelection(mEditText.length());
		// A password variation gets the plain text class with the password variation, and the area
		// button is hidden for it; other types are applied as given.
		boolean password = (mInputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
		mEditText.setInputType(password ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : mInputType);
		mBtnHome.setVisibility(mDisableHomeKey ? View.INVISIBLE : View.VISIBLE);
		showArea();
		// Only non-password text input shows the area choice; numeric and phone input hide it.
		mBtnArea.setVisibility(!password && (mInputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
				? View.VISIBLE : View.GONE);
		// Each entry starts with no picked word.
		mInputTypeForPOIAgain = 0;
		showInputMode();
		super.onEnter();
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is forwarded to the back button's listener, so a return listener set
			// with setBtnReturn also handles it.
			mBtnBack.getOnClickListener().onClick(mBtnBack);
			return true;
		}
		return super.onKeyPressed(keyCode, event);
	}

	private void showArea() {
		// Code 0 shows the all-cities label; any other code shows its city and town names with no
		// space between them.
		mBtnArea.setLabelString(m_nCityTown == 0 ? activity.getString(R.string.keyboard_area_allcity)
				: GetCityTownName(m_nCityTown, false));
	}

	/** The area the text refers to: all, a city (its code times 100) or one of its towns. */
	private void chooseArea() {
		final ArrayList<CityTownManager.CityTownName> cities = CityTownManager.GetCityList(activity, true);
		new AlertDialog.Builder(activity).setItems(names(cities, null), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final CityTownManager.CityTownName city = cities.get(which);
				// An entry with ID 0 stands for all cities and ends the choice without showing a
				// town list.
				if (city.ID == 0) {
					m_nCityTown = 0;
					showArea();
					return;
				}
				final ArrayList<CityTownManager.CityTownName> towns = CityTownManager.GetTownList(city.ID);
				new AlertDialog.Builder(activity).setItems(names(towns, city.Name), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The town dialog starts with the city's own name, and picking it stores
						// city.ID * 100 (for example, city 12 becomes 1200). The other entries map
						// back to the town list with which - 1.
						m_nCityTown = which == 0 ? city.ID * 100 : towns.get(which - 1).ID;
						showArea();
					}
				}).show();
			}
		}).show();
	}

	private static String[] names(ArrayList<CityTownManager.CityTownName> list, String first) {
		// For example, 3 towns with a first entry give 4 names, with the towns at indexes 1 to 3.
		int offset = first == null ? 0 : 1;
		String[] names = new String[list.size() + offset];
		if (first != null) {
			names[0] = first;
		}
		for (int i = 0; i < list.size(); i++) {
			names[i + offset] = list.get(i).Name;
		}
		return names;
	}

	private boolean isNumeric() {
		int inputClass = mInputType & InputType.TYPE_MASK_CLASS;
		return inputClass == InputType.TYPE_CLASS_NUMBER || inputClass == InputType.TYPE_CLASS_PHONE;
	}

	/** group of the keypad of a mode: 0 numeric, 1 quick spell, 2 zhuyin, 3 letters and digits, 4 handwriting */
	private int groupOf(int modeBit) {
		switch (modeBit) {
		case 1: return 1;
		case 2: return 2;
		case 8: return 4;
		default: return 3;
		}
	}

	private static final int[] GROUP_IDS = { R.id.group_input0, R.id.group_input1, R.id.group_input2,
			R.id.group_input3, R.id.group_input4 };

	/** The modes this keyboard has keypads for: zhuyin, letters and digits, handwriting. */
	private static final int AVAILABLE_INPUTS = 2 | 4 | 8;

	private void showInputMode() {
		int group;
		// Numeric and phone input always use group 0, whatever the mode bits say.
		if (isNumeric()) {
			group = 0;
		} else {
			// Quick spell (bit 1) is masked out because it has no keypad here.
			int supported = mSupportedInputs & AVAILABLE_INPUTS;
			if ((mActiveInputType & supported) == 0) {
				// The fallback order is zhuyin, then letters and digits, then handwriting. For
				// example, supported 12 with active 2 gives 4, and with none of the three
				// supported the mode ends on 8.
				mActiveInputType = (supported & 2) != 0 ? 2 : (supported & 4) != 0 ? 4 : 8;
			}
			group = groupOf(mActiveInputType);
		}
		// Only the chosen group is visible; the others are set to GONE so they take no space.
		for (int i = 0; i < GROUP_IDS.length; i++) {
			View g = view.findViewById(GROUP_IDS[i]);
			if (g != null) {
				g.setVisibility(i == group ? View.VISIBLE : View.GONE);
			}
		}
		mMethod = getMethod(group);
		mMethod.setInputCondition(mInputConditionMin, mInputConditionMax);
		// Confirm is enabled when the kept text is non-empty and meets the minimum; otherwise its
		// current state is left as it is.
		if (mEditText.length() >= mInputConditionMin && mEditText.length() > 0) {
			mBtnConfirm.setDisabled(false);
		}
	}

	private InputMethod getMethod(int group) {
		if (mMethods[group] != null) {
			// A cached numeric keypad gets the disabled keys again, since setNumericDisableKeys
			// may have changed them after the keypad was built.
			if (group == 0 && mMethods[0] instanceof KeyInput) {
				((KeyInput) mMethods[0]).setDisabledKeys(mNumericDisableKeys);
			}
			return mMethods[group];
		}
		// On first use of a group, the keypad is built into that group's view from the key
		// bitmaps, with 48dp key heights converted to pixels.
		KeyboardGroup root = (KeyboardGroup) view.findViewById(GROUP_IDS[group]);
		root.setTooltip(mTooltip);
		Bitmap keyOff = BitmapFactory.decodeResource(activity.getResources(), R.drawable.button_key_off);
		Bitmap keyOn = BitmapFactory.decodeResource(activity.getResources(), R.drawable.button_key_on);
		int keyHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				activity.getResources().getDisplayMetrics());
		InputMethod method;
		// Group 4 gets handwriting, and the group's touch-up events are routed to it.
		if (group == 4) {
			final HandWrite handWrite = new HandWrite(activity, root, mEditText, imeClickListener,
					new BitmapDrawable(activity.getResources(), keyOff), keyOff, keyOn, keyOn, keyOff,
					keyHeight, keyHeight);
			root.setKeyboardGroupEventListener(new KeyboardGroup.KeyboardGroupEventListener() {
				@Override
				public void OnKeyTouchUp(CompositeButton target) {
					handWrite.onKeyDown(target);
				}
			});
			method = handWrite;
		} else if (group == 0) {
			// The numeric pad has only '.', '0', '-' and the digits, and setNumericDisableKeys can
			// disable any of them.
			KeyInput keys = new KeyInput(activity, root, mEditText,
					(TableLayout) view.findViewById(R.id.group_input0_table),
					new String[] { "123", "456", "789", ".0-" }, keyHeight);
			keys.setDisabledKeys(mNumericDisableKeys);
			method = keys;
		} else if (group == 2) {
			ZhuyinInput keys = new ZhuyinInput(activity, root, mEditText,
					(TableLayout) view.findViewById(R.id.group_input2_table), keyHeight,
					(WordSelector) view.findViewById(R.id.widget_wordSelector),
					(TextView) view.findViewById(R.id.info_label_input));
			// The zhuyin and letter keypads add their mode buttons here; the handwriting pad gets
			// imeClickListener through its constructor instead.
			keys.addModeButtons(mSupportedInputs & AVAILABLE_INPUTS, imeClickListener, keyOff, keyOn, keyHeight);
			method = keys;
		} else {
			KeyInput keys = new KeyInput(activity, root, mEditText,
					(TableLayout) view.findViewById(R.id.group_input3_table),
					new String[] { "1234567890", "QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM.-" }, keyHeight);
			keys.addModeButtons(mSupportedInputs & AVAILABLE_INPUTS, imeClickListener, keyOff, keyOn, keyHeight);
			method = keys;
		}
		mMethods[group] = method;
		return method;
	}

	private final View.OnClickListener imeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			// Mode buttons have the ids IME_FIRST_ID + bit index, so the id maps back to the mode
			// bit; for example, IME_FIRST_ID + 2 gives 4.
			int modeBit = 1 << (v.getId() - IME_FIRST_ID);
			// Bits outside the supported keypad modes are ignored.
			if ((mSupportedInputs & AVAILABLE_INPUTS & modeBit) == 0) {
				return;
			}
			setActiveInputType(modeBit);
			showInputMode();
		}
	};

	/** Closes the keyboard: back to the previous scene, or hidden when it was laid over one. */
	public void closeKeyboard() {
		if (SceneManager.getCurrentViewLayoutResId() == R.layout.keyboard_input) {
			returnToPrevious();
		} else {
			SceneManager.hideUIView(R.layout.keyboard_input);
		}
	}

	public void setKeyboardInputListener(KeyboardInputListener listener) {
		mListener = listener;
	}

	/** 1 text, 2 number, 3 phone number, or an android InputType (password) */
	public void setInputType(int inputType) {
		mInputType = inputType;
	}

	public void setInputCondition(int min, int max) {
		mInputConditionMin = min;
		mInputConditionMax = max;
	}

	public void setTitleString(String title) {
		mTitleString = title == null ? "" : title;
		if (mTitle != null) {
			mTitle.setText(mTitleString);
		}
	}

	public void clearTitleString() {
		setTitleString("");
	}

	/** With true, confirm leaves the keyboard before the listener runs. */
	public void EnableConfirmToPrevious(boolean enable) {
		mConfirmToPrevious = enable;
	}

	public void setText(CharSequence text) {
		mText = text == null ? "" : text;
		if (mEditText != null) {
			mEditText.setText(mText);
			mEditText.setSelection(mEditText.length());
		}
	}

	public void clearEditText() {
		setText("");
	}

	public void setSupportedInputs(int inputs) {
		mSupportedInputs = inputs;
		// The loop starts at 1, so the numeric keypad, which has no mode buttons, stays cached.
		for (int i = 1; i < mMethods.length; i++) {
			mMethods[i] = null;
		}
		// The tables are emptied so each keypad is rebuilt from scratch the next time it is used.
		clearTable(R.id.group_input2_table);
		clearTable(R.id.group_input3_table);
		clearTable(R.id.group_input4_table);
		clearTable(R.id.group_input4_table_l);
	}

	private void clearTable(int id) {
		View table = view.findViewById(id);
		if (table instanceof ViewGroup) {
			((ViewGroup) table).removeAllViews();
		}
	}

	/** The active mode; with setSaveKeyboardInputMode(true) it is kept in the settings. */
	public void setActiveInputType(int inputType) {
		mActiveInputType = inputType;
		if (mSaveKeyboardInputMode) {
			SettingsManager.getSharedPreferences(SettingsManager.PREFS_NAME_COMMON).edit()
					.putInt("keyboard_input_mode", inputType).commit();
		}
	}

	public void setSaveKeyboardInputMode(boolean save) {
		mSaveKeyboardInputMode = save;
	}

	/** Keys of the numeric keypad that are disabled, e.g. ".-" */
	public void setNumericDisableKeys(String keys) {
		mNumericDisableKeys = keys == null ? "" : keys;
	}

	public void disableHomeKey(boolean disable) {
		mDisableHomeKey = disable;
	}

	public void setQuickSpellParams(int params) {
		mQuickSpellParams = params;
	}

	public void setBtnReturn(View.OnClickListener listener) {
		mReturnListener = listener;
	}

	public int GetSelectCityTownCode() {
		return m_nCityTown;
	}

	/** The city and town names of a city/town code, joined with a space when spaced is true. */
	public static String GetCityTownName(int cityTownCode, boolean spaced) {
		// Code 0 means all areas and has no name.
		if (cityTownCode == 0) {
			return "";
		}
		String[] names = CityTownManager.GetCityTownName(cityTownCode);
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			// Null or empty name parts are skipped, so no leading or doubled spaces appear.
			if (name == null || name.length() == 0) continue;
			if (spaced && sb.length() > 0) sb.append(' ');
			sb.append(name);
		}
		return sb.toString();
	}

	/** A keypad of character keys in rows; each key adds its character. */
	static class KeyInput extends InputMethod {
		private final TableLayout mTable;
		private final int mKeyHeight;

		KeyInput(Activity activity, ViewGroup root, EditText target, TableLayout table, String[] rows, int keyHeight) {
			super(activity, root, target);
			mTable = table;
			mKeyHeight = keyHeight;
			// The table is emptied first, so building a keypad into a table never doubles its
			// keys.
			mTable.removeAllViews();
			mTable.setStretchAllColumns(true);
			for (String row : rows) {
				TableRow tableRow = new TableRow(activity);
				for (int i = 0; i < row.length(); i++) {
					CompositeButton key = new CompositeButton(activity);
					key.setBackgroundNormal(R.drawable.button_key_off);
					key.setBackgroundHighlite(R.drawable.button_key_on);
					key.setLabelString(String.valueOf(row.charAt(i)));
					key.setLabelCenter(true);
					key.init(activity);
					key.setOnClickListener(onKeySelected);
					// Width 0 with weight 1 gives every key in a row the same width.
					tableRow.addView(key, new TableRow.LayoutParams(0, keyHeight, 1f));
				}
				mTable.addView(tableRow);
			}
		}

		void setDisabledKeys(String keys) {
			for (int r = 0; r < mTable.getChildCount(); r++) {
				ViewGroup row = (ViewGroup) mTable.getChildAt(r);
				for (int i = 0; i < row.getChildCount(); i++) {
					View child = row.getChildAt(i);
					// Mode buttons have ids from IME_FIRST_ID up, so they are never disabled by
					// key filtering.
					if (child instanceof CompositeButton && child.getId() < IME_FIRST_ID) {
						CompositeButton key = (CompositeButton) child;
						// A key is disabled when its label occurs in keys; for example, ".-"
						// disables the '.' and '-' keys, and an empty string enables them all.
						key.setDisabled(keys.indexOf(key.getLabelString().toString()) >= 0);
					}
				}
			}
		}

		/** A row of buttons switching to the other supported modes. */
		void addModeButtons(int supported, View.OnClickListener listener, Bitmap keyOff, Bitmap keyOn, int keyHeight) {
			TableRow tableRow = new TableRow(mActivity);
			// Buttons are added in bit order 0 to 3, one for each supported bit, so modes always
			// appear in the same order.
			for (int bit = 0; bit < 4; bit++) {
				if ((supported & (1 << bit)) == 0) continue;
				CompositeButton btn = makeNewBtn(IME_FIRST_ID + bit, keyOff, keyOn, keyOff,
						(mKeyHeight / 3), listener, keyOff.getWidth(), keyOff.getHeight());
				tableRow.addView(btn, new TableRow.LayoutParams(0, keyHeight, 1f));
			}
			mTable.addView(tableRow);
		}
	}

	/**
	 * Zhuyin: the symbols typed make up a reading (shown above the keys); the engine's words for
	 * it are offered in the word selector, and the word picked goes into the text.
	 */
	static class ZhuyinInput extends KeyInput {
		private static final String[] ROWS = { "ㄅㄉˇˋㄓˊ˙ㄚㄞㄢㄦ", "ㄆㄊㄍㄐㄔㄗㄧㄛㄟㄣ", "ㄇㄋㄎㄑㄕㄘㄨㄜㄠㄤ", "ㄈㄌㄏㄒㄖㄙㄩㄝㄡㄥ" };
		private static final int MAX_WORDS = 30;
		private final WordSelector mWords;
		private final TextView mReadingLabel;
		private final StringBuilder mReading = new StringBuilder();

		ZhuyinInput(Activity activity, ViewGroup root, EditText target, TableLayout table, int keyHeight,
				WordSelector words, TextView readingLabel) {
			super(activity, root, target, table, ROWS, keyHeight);
			mWords = words;
			mReadingLabel = readingLabel;
			mWords.setWordSelectorEventListener(new WordSelector.WordSelectorEventListener() {
				@Override
				public void OnWordSelected(TextView view, String text) {
					// An empty selection is ignored.
					if (text.length() == 0) {
						return;
					}
					insertToEditText(text);
					// The reading is cleared once a word is taken, so the next symbols start a new
					// reading.
					mReading.setLength(0);
					showWords();
					// After each inserted word, confirm is checked against both limits again; a
					// maximum of 0 means no upper limit.
					mBtnConfirm.setDisabled(mEditText.length() < mInputConditionMin
							|| (mInputConditionMax != 0 && mEditText.length() > mInputConditionMax));
				}
			});
			showWords();
		}

		@Override
		protected void onKeyDown(CompositeButton btn) {
			// Each symbol key extends the reading instead of typing into the field.
			mReading.append(btn.getLabelString());
			showWords();
		}

		/** Takes back the last symbol of the reading; without a reading, the last character. */
		@Override
		public void onBackspaceKey() {
			if (mReading.length() > 0) {
				mReading.setLength(mReading.length() - 1);
				showWords();
			} else {
				super.onBackspaceKey();
			}
		}

		private void showWords() {
			mReadingLabel.setText(mReading);
			String[] words = new String[0];
			if (mReading.length() > 0) {
				// imeFindWords returns how many words it found for the reading, asking for at most
				// MAX_WORDS, and imeGetNthWord then reads them by index. An empty reading shows no
				// words.
				words = new String[KwnEngine.imeFindWords(mReading.toString(), 0, MAX_WORDS)];
				for (int i = 0; i < words.length; i++) {
					words[i] = KwnEngine.imeGetNthWord(i);
				}
			}
			mWords.setStringList(words);
		}
	}
}
