/*
 * Builds every panel in code as a vertical stack inside one absolute layout, with a shared mode
 * row at the bottom, and shows one panel at a time. All keys, whether from QuickPinKeyboard, the
 * number panel or the mode row, reach the screen only through the forwarder, which drops them
 * while the widget is inactive or has no listener. The panel shown is read back from the panels'
 * visibility rather than kept in a field.
 */
package com.tortafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tortafen.R;

import search.KeyboardHelper;

/**
 * The search screens' own keyboard: the quick-pin panel (zhuyin symbols, also typed in zhuyin
 * mode) with its English twin, driven by QuickPinKeyboard; a number panel for addresses; and the
 * handwriting pad. The bottom row asks the screen to switch input mode (0 quick-pin, 1 zhuyin,
 * 2 handwriting), toggles the number panel, and types a space or deletes. Whether the keys or
 * the pad are shown follows the saved keyboard input mode.
 */
public class KeyboardWidget extends AbsoluteLayout {

	/** The panel shown, as kept across a restart of the screen. */
	public enum InputMethod {
		QUICK_PIN, ENGLISH, NUMBER, HAND_WRITE
	}

	/**
	 * Each character becomes one key. The last row of each panel also gets a wider switch key when
	 * a switch label is given, then a delete key, so the number panel ends with 0, - and delete.
	 */
	static final String[] QUICK_PIN_ROWS = { "ㄅㄉˇˋㄓˊ˙ㄚㄞㄢㄦ", "ㄆㄊㄍㄐㄔㄗㄧㄛㄟㄣ", "ㄇㄋㄎㄑㄕㄘㄨㄜㄠㄤ", "ㄈㄌㄏㄒㄖㄙㄩㄝㄡㄥ" };
	static final String[] ENGLISH_ROWS = { "1234567890", "QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM" };
	static final String[] NUMBER_ROWS = { "123", "456", "789", "0-" };

	KeyboardPressListener mListener;
	LinearLayout mQuickPinPanel;
	LinearLayout mEnglishPanel;
	LinearLayout mNumberPanel;
	FingerPaint mHandWritePad;
	/**
	 * Starts true, so keys pass on until setActive turns them off.
	 */
	boolean mActive = true;

	public KeyboardWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		addView(content, new AbsoluteLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));

		// Panels are stacked in this order above the pad and mode row; setInputMethod leaves
		// exactly one of the four visible.
		mQuickPinPanel = addPanel(content, R.id.keyboard_layout_quickpin, QUICK_PIN_ROWS, "ABC");
		mEnglishPanel = addPanel(content, R.id.keyboard_layout_english, ENGLISH_ROWS, "ㄅㄆㄇ");
		mNumberPanel = addPanel(content, View.NO_ID, NUMBER_ROWS, null);
		mHandWritePad = new FingerPaint(context, null);
		content.addView(mHandWritePad, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dp(160)));

		// Taps in the quick-pin and English panels (and the switch between them) are handled by
		// QuickPinKeyboard; the number panel's keys go the same way.
		new QuickPinKeyboard(context, this, forwarder);
		// forwarder is already set here, as instance field initialisers run before the constructor
		// body whatever their place in the file.
		for (int i = 0; i < mNumberPanel.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) mNumberPanel.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				row.getChildAt(j).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The number panel's delete key is found by its tag; any other key sends
						// its own label, e.g. 7 or -.
						if ("del".equals(v.getTag())) {
							forwarder.OnDeleteLastChar();
						} else {
							forwarder.OnInputDone(((Button) v).getText().toString());
						}
					}
				});
			}
		}

		LinearLayout modeRow = new LinearLayout(context);
		String[] labels = { "快拼", "注音", "手寫", "123", "空白", "←" };
		for (int i = 0; i < labels.length; i++) {
			// Captured as a final copy so each listener keeps its own index.
			final int key = i;
			Button btn = newKey(context, labels[i]);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The label's index is the method index passed on, so the order of the first
					// three labels must match the screen's mode numbering.
					if (key < 3) {
						forwarder.OnPressInputSwitchMethod(key);
					} else if (key == 3) {
						// Leaving the number panel returns to the pad or the quick-pin keys by the
						// saved mode, never to the English panel.
						if (isAddressNumberMode()) {
							resetToQuickPin();
						} else {
							showNumberQuickPin();
						}
					} else if (key == 4) {
						forwarder.OnPressSpace();
					} else {
						forwarder.OnDeleteLastChar();
					}
				}
			});
			// Zero width with weight 1 gives all six keys equal shares of the row.
			modeRow.addView(btn, new LinearLayout.LayoutParams(0, dp(44), 1f));
		}
		content.addView(modeRow);

		resetToQuickPin();
	}

	LinearLayout addPanel(LinearLayout content, int id, String[] rows, String switchLabel) {
		Context context = content.getContext();
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setId(id);
		for (int r = 0; r < rows.length; r++) {
			LinearLayout row = new LinearLayout(context);
			for (int i = 0; i < rows[r].length(); i++) {
				row.addView(newKey(context, String.valueOf(rows[r].charAt(i))),
						new LinearLayout.LayoutParams(0, dp(44), 1f));
			}
			if (r == rows.length - 1) {
				if (switchLabel != null) {
					Button switchKey = newKey(context, switchLabel);
					switchKey.setTag("switch");
					// Switch and delete keys take 1.5 times a letter key's share; e.g. the last
					// quick-pin row of ten keys plus these two splits the width into 13 parts.
					row.addView(switchKey, new LinearLayout.LayoutParams(0, dp(44), 1.5f));
				}
				Button delKey = newKey(context, "←");
				delKey.setTag("del");
				row.addView(delKey, new LinearLayout.LayoutParams(0, dp(44), 1.5f));
			}
			panel.addView(row);
		}
		content.addView(panel);
		return panel;
	}

	Button newKey(Context context, String label) {
		Button key = new Button(context);
		key.setText(label);
		key.setAllCaps(false);
		key.setPadding(0, 0, 0, 0);
		return key;
	}

	int dp(int value) {
		// Converts dp to pixels by screen density, dropping any fraction: 44 at density 1.5 gives
		// 66.
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	/** Passes the keys on to the listener the screen set, while the keyboard is active. */
	KeyboardPressListener forwarder = new KeyboardPressListener() {
		@Override
		public void OnSetDefaultActivityTitle() {
			// Each forward checks both flags, so keys tapped before a listener is set or while
			// inactive are dropped, not queued.
			if (mActive && mListener != null) mListener.OnSetDefaultActivityTitle();
		}

		@Override
		public void OnInputDone(CharSequence input) {
			if (mActive && mListener != null) mListener.OnInputDone(input);
		}

		@Override
		public void OnClearSuggestWords() {
			if (mActive && mListener != null) mListener.OnClearSuggestWords();
		}

		@Override
		public void OnDeleteLastChar() {
			if (mActive && mListener != null) mListener.OnDeleteLastChar();
		}

		@Override
		public void OnPressSpace() {
			if (mActive && mListener != null) mListener.OnPressSpace();
		}

		@Override
		public void OnPressInputSwitchMethod(int methodIndex) {
			if (mActive && mListener != null) mListener.OnPressInputSwitchMethod(methodIndex);
		}
	};

	public void setKeyboardPressedListener(KeyboardPressListener listener) {
		mListener = listener;
	}

	public void setHandWriteListener(FingerPaint.FingerPaintListener listener) {
		mHandWritePad.setFingerPaintListener(listener);
	}

	public void setActive(boolean active) {
		mActive = active;
	}

	public void show() {
		setVisibility(View.VISIBLE);
		// Each show starts again from the saved mode's panel, so a number or English panel left
		// open is not kept.
		resetToQuickPin();
	}

	/** Shows the pad in handwriting mode, else the quick-pin keys. */
	public void resetToQuickPin() {
		// The saved mode is read on every call, so a mode change made elsewhere shows on the next
		// reset.
		boolean handWrite = KeyboardHelper.KeyboardType.getInputMode(getContext()) == KeyboardHelper.KeyboardType.HAND_WRITE;
		setInputMethod(handWrite ? InputMethod.HAND_WRITE : InputMethod.QUICK_PIN);
	}

	public void showNumberQuickPin() {
		setInputMethod(InputMethod.NUMBER);
	}

	public boolean isAddressNumberMode() {
		return getCurrentInputMethod() == InputMethod.NUMBER;
	}

	public boolean isEnglishMode() {
		return getCurrentInputMethod() == InputMethod.ENGLISH;
	}

	public InputMethod getCurrentInputMethod() {
		// English and number are checked first; when none of English, number or pad is visible,
		// the answer is QUICK_PIN.
		if (mEnglishPanel.getVisibility() == View.VISIBLE) return InputMethod.ENGLISH;
		if (mNumberPanel.getVisibility() == View.VISIBLE) return InputMethod.NUMBER;
		if (mHandWritePad.getVisibility() == View.VISIBLE) return InputMethod.HAND_WRITE;
		return InputMethod.QUICK_PIN;
	}

	public void setInputMethod(InputMethod method) {
		// null is ignored and leaves the current panel shown.
		if (method == null) return;
		mQuickPinPanel.setVisibility(method == InputMethod.QUICK_PIN ? View.VISIBLE : View.GONE);
		mEnglishPanel.setVisibility(method == InputMethod.ENGLISH ? View.VISIBLE : View.GONE);
		mNumberPanel.setVisibility(method == InputMethod.NUMBER ? View.VISIBLE : View.GONE);
		mHandWritePad.setVisibility(method == InputMethod.HAND_WRITE ? View.VISIBLE : View.GONE);
	}
}
