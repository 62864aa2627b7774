/*
 * Drives an on-screen keyboard held in one container view that has two alternate key layouts. At
 * construction it looks up both layouts and attaches a click handler to every Button two levels
 * down in each. A key tagged "del" asks the listener to delete, a key tagged "switch" toggles
 * which layout is visible, and any other key sends its label text to the listener. show and hide
 * only change the container's visibility. The static helpers edit an EditText directly.
 */
package com.tortafen.widget;

import android.content.Context;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tortafen.FunctionManager;
import com.tortafen.R;
import com.tortafen.utility.Utility;

public class QuickPinKeyboard {
	private static final String TAG = "QuickPinKeyboard";

	Context mCtx;
	AbsoluteLayout mAbsoluteTopLayout;
	LinearLayout mInnerQuickLayout;
	LinearLayout mInnerEnglishLayout;
	Button mTipBtn;
	KeyboardPressListener mQuickPinImpl;

	public QuickPinKeyboard(Context context, AbsoluteLayout absoluteTopLayout,
			KeyboardPressListener quickPinImpl) {
		Log.i(TAG, "QuickPinKeyboard init");
		mCtx = context;
		mAbsoluteTopLayout = absoluteTopLayout;
		mInnerQuickLayout = (LinearLayout) mAbsoluteTopLayout
				.findViewById(R.id.keyboard_layout_quickpin);
		mInnerEnglishLayout = (LinearLayout) mAbsoluteTopLayout
				.findViewById(R.id.keyboard_layout_english);
		mTipBtn = (Button) mAbsoluteTopLayout.findViewById(R.id.tips);
		mQuickPinImpl = quickPinImpl;

		// Handlers are attached once, here, so buttons added to the layouts later get no handler.
		init();

	}

	void init() {
		setAllButtonOnClickEvent();
	}

	public void show() {
		if (mAbsoluteTopLayout != null) {
			mAbsoluteTopLayout.setVisibility(View.VISIBLE);
		}
	}

	public void hide() {
		if (mAbsoluteTopLayout != null) {
			mAbsoluteTopLayout.setVisibility(View.GONE);
		}
	}

	// ////////////////////////////////////////////////////////
	// ////////// Button OnClick Event
	// ////////////////////////////////////////////////////////
	void setAllButtonOnClickEvent() {
		setButtonClickEvent(mInnerQuickLayout);
		setButtonClickEvent(mInnerEnglishLayout);
	}

	/**
	 * Every direct child of topViewGroup is cast to ViewGroup, so any other view at that level
	 * throws ClassCastException. Only Buttons at the second level are wired. Deeper nesting is
	 * ignored.
	 */
	void setButtonClickEvent(ViewGroup topViewGroup) {
		int count = topViewGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			ViewGroup viewGroup = (ViewGroup) topViewGroup.getChildAt(i);

			int subCount = viewGroup.getChildCount();

			for (int j = 0; j < subCount; j++) {
				View view = viewGroup.getChildAt(j);
				boolean isButton = view instanceof Button;
				if (isButton) {
					final Button btn = (Button) view;

					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Button _btn = (Button) v;
							Object tagObj = _btn.getTag();
							boolean isBtnDel = false;
							boolean isBtnSwitch = false;
							String tag;
							if (tagObj != null) {
								// A tag that is not a String yields null here, so that key falls
								// through and acts as a character key.
								tag = getCastObjectString(tagObj);

								if (tag != null) {

									if (isDeleteKey(tag)) {
										isBtnDel = true;
									} else if (isSwitchKey(tag)) {
										isBtnSwitch = true;
									}
								}
							}

							if (isBtnDel) {
								mQuickPinImpl.OnDeleteLastChar();
							} else if (isBtnSwitch) {
								switchLayout();
							} else {
								// The label is sent only when getText returns an actual String.
								// Any other CharSequence yields null, and nothing is sent.
								String clickedChar = getCastObjectString(btn.getText());
								if (clickedChar != null) {
									mQuickPinImpl.OnInputDone(clickedChar);
								}
							}

						}
					});

					btn.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Returning false leaves the touch unconsumed, so normal press
							// handling and the click listener above still run.
							return false;
						}
					});
				}
			}
		}
	}

	String getCastObjectString(Object objStr) {
		String result = null;
		if (objStr instanceof String) {
			result = (String) objStr;
		}
		return result;
	}

	boolean isDeleteKey(String tagName) {
		return tagName.equals("del");
	}

	boolean isSwitchKey(String tagName) {
		return tagName.equals("switch");
	}

	/**
	 * Exactly one layout ends up visible. If English is showing, it is hidden and quick-pin is
	 * shown. Otherwise English is shown and quick-pin is hidden.
	 */
	void switchLayout() {
		int quickPinVisibility = View.VISIBLE;
		int englishVivibility = View.VISIBLE;
		if (mInnerEnglishLayout.getVisibility() == View.VISIBLE) {
			englishVivibility = View.GONE;
		} else {
			quickPinVisibility = View.GONE;
		}

		mInnerEnglishLayout.setVisibility(englishVivibility);
		mInnerQuickLayout.setVisibility(quickPinVisibility);
	}

	public static void pressBackspaceOnEditText(EditText editText) {
		// Only an ACTION_DOWN event is dispatched, with no matching key-up.
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_DEL));
	}

	public boolean isShow() {
		return mAbsoluteTopLayout.getVisibility() == View.VISIBLE;
	}

	public static void appendCharOEditText(EditText mEditText, CharSequence str) {
		int selectedStart = mEditText.getSelectionStart();
		Editable edit = mEditText.getEditableText();
		// The text goes in at the selection start, so a selected range is kept rather than
		// replaced.
		edit.insert(selectedStart, str);
	}

	void vibratorOnKeyboardClick() {
		if (FunctionManager.IS_USING_VIBRATOR) {
			Utility.doVibrator(mCtx, new Utility.VibratorMode(3));
		}
	}
}
