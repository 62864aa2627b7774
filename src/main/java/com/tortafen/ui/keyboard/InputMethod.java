/*
 * Base for on-screen input methods that write into a target EditText and enable or disable a
 * confirm button by length rules. The constructor captures the root view, target, orientation and
 * title views from the activity; subclasses build their keys into the root. Key taps go through
 * onKeySelected to onKeyDown, and backspace through onBackspaceKey; both re-check the text length
 * against the minimum and optional maximum set with setInputCondition. makeNewBtn builds the
 * mode-switch buttons used by subclasses.
 */
package com.tortafen.ui.keyboard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.newBitmapOption;
import com.tortafen.utility.DebugHelper;
import com.tortafen.widget.CompositeButton;

public abstract class InputMethod {
	protected ViewGroup mViewGroup;
	protected EditText mEditText;
	protected CompositeButton mBtnConfirm;
	protected int mOrientation;
	protected TextView mKeyboardTitle;
	protected String mStrInput;
	public static final String TAG = "InputMethod"; 
	
	Activity mActivity = null;
	 
	public static final int RELATED_BY_ROAD = 0;
	public static final int RELATED_BY_POI = 1;
	
	/**
	 * Static, so the road or POI choice is shared by every input method; it holds RELATED_BY_ROAD
	 * or RELATED_BY_POI.
	 */
	public static int mPhonRelatedType;
	public final int MAXCityCountValue = 24;
	public final int MAXClassCountValue = 17;
	/**
	 * A zero minimum sets no lower bound and a zero maximum sets no upper bound.
	 */
	protected int mInputConditionMin = 0;
	protected int mInputConditionMax = 0;
	
	

	public InputMethod(
			Activity activity,
			ViewGroup root,
			EditText target
			) {
		Log.v(TAG, "InputMethod");
		
		mViewGroup = root;
		mEditText = target;
		mOrientation = NaviKing.getOrientation();
		// The title may be absent, which setKeyboardTitle allows for, but the length checks use
		// the confirm button without a null check.
		mBtnConfirm = (CompositeButton) activity.findViewById(R.id.info_btn_confirm);
		
		mKeyboardTitle = (TextView)activity.findViewById(R.id.keyboard_input_title);
		mStrInput = activity.getResources().getString( R.string.keyboard_title );
		mActivity = activity;
	}
	
	public void setKeyboardTitle(String str){
		if(DebugHelper.DEBUG){
			Log.i(TAG, "setKeyboardTitle:" + str);
		}
		if( mKeyboardTitle != null ){
			mKeyboardTitle.setText(str);
		}
	}
	
	/**
	 * Beeps, then hands the tapped button to onKeyDown, which subclasses may override.
	 */
	protected View.OnClickListener onKeySelected = new View.OnClickListener() {
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			CompositeButton btn = (CompositeButton)v;
			onKeyDown(btn);
		}
	};
	
	public void onBackspaceKey(){
		if(DebugHelper.DEBUG){
			Log.v(TAG, "onBackspaceKey");
		}
		Editable editable = mEditText.getText();
		// With focus, the character before the cursor is removed and the cursor moves back one; a
		// cursor at 0 removes nothing. Without focus, the last character is removed.
		if(editable.length() > 0){
			if(mEditText.hasFocus()){
				int nCursor = mEditText.getSelectionStart();
				if( nCursor > 0 && nCursor <= editable.length() ){
					editable = editable.delete(nCursor - 1, nCursor);
					mEditText.setText(editable);
					mEditText.setSelection(nCursor-1);
				}
			}else{
				editable = editable.delete(editable.length() - 1, editable.length());
				mEditText.setText(editable);
				mEditText.setSelection(editable.length());
			}
		}
		
		// With a maximum, the button is enabled only for lengths from min to max; e.g. min 2, max
		// 5 and length 6 disable it. With no maximum, backspace can only disable it.
		if(mInputConditionMax != 0){
			if(mEditText.length() < mInputConditionMin){
				mBtnConfirm.setDisabled(true);
			}else	if(mEditText.length() > mInputConditionMax){
				mBtnConfirm.setDisabled(true);
			}else{
				mBtnConfirm.setDisabled(false);
			}
		}else{
			if(mEditText.length() < mInputConditionMin){
				mBtnConfirm.setDisabled(true);
			}
		}
	}
	
	
	protected void onKeyDown(CompositeButton btn) {
		// Logs the call stack up to the first android frame before handling the key.
		String szStack = Log.getStackTraceString(new Exception())
				.replace("java.lang.Exception", "==== DEBUG ==== trace ");
		int iEnd = szStack.indexOf("at android.");
		szStack = szStack.substring(0, iEnd);
		Log.d(TAG, "calling onKeyDown() from: " + szStack);
		
		// Appends at the end whatever the cursor position, with no maximum check before the
		// append.
		mEditText.append(btn.getLabelString());
		
		
		if(mInputConditionMax != 0){
			if(mEditText.length() < mInputConditionMin){
				mBtnConfirm.setDisabled(true);
			}else	if(mEditText.length() > mInputConditionMax){
				mBtnConfirm.setDisabled(true);
			}else{
				mBtnConfirm.setDisabled(false);
			}
		}else{
			// With no maximum, a key tap can only enable the button.
			if(mEditText.length() >= mInputConditionMin){
				mBtnConfirm.setDisabled(false);
			}
		}
	}
	
	public int getInputCondition(){
		return mInputConditionMin;
	}
	
	public void setInputCondition(int inputConditionnumMin, int inputConditionnumMax) {
		mInputConditionMin = inputConditionnumMin;
		mInputConditionMax = inputConditionnumMax;
		// The button state follows the minimum alone, without looking at the current text.
		if(mInputConditionMin>0){
			mBtnConfirm.setDisabled(true);
		}else{
			mBtnConfirm.setDisabled(false);
		}
	}

	public void insertToEditText(String strInsert)
	{
		Editable editable = mEditText.getText();
		int nCursor = mEditText.getSelectionStart();
		// When a maximum is set and the text already has that many characters, nothing is
		// inserted; e.g. max 4 and length 4 skip the insert.
		if(mInputConditionMax == 0 || editable.length() < mInputConditionMax){
			// Focused, non-empty text gets the insert at the cursor, and the cursor moves past
			// the inserted text. Otherwise the text is appended.
			if( mEditText.hasFocus() && editable.length()>0 ){
				try{
					editable.insert(nCursor, strInsert);
					mEditText.setText(editable);
					mEditText.setSelection(nCursor+strInsert.length());
				}catch(IndexOutOfBoundsException ioe){
					ioe.printStackTrace();
				}
			}else{
				mEditText.append(strInsert);
			}
		}
	}
	
	public void SetPhonRelatedType(int Type)
	{
		mPhonRelatedType = Type;
	}
	
	/**
	 * The id picks the label, and any other id leaves it empty; the id is also set as the view id
	 * of the button passed to the click listener. imeN, imeP and imeD become the normal,
	 * highlighted and disabled backgrounds.
	 */
	public CompositeButton makeNewBtn(int inputMode, Bitmap imeN, Bitmap imeP, Bitmap imeD, int kbTextSize, View.OnClickListener mIMEClickListener, int imeWidth, int imeHeight ) {
		String labelString = "";
		switch (inputMode) {
			case 2147418128 :
				labelString = "快拼";
				break;
			case 2147418129 :
				labelString = "注音";
				break;
			case 2147418130 :
				labelString = "英數";
				break;
			case 2147418131 :
				labelString = "手寫";
				break;
			default :
				break;
		}
		AbsoluteLayout.LayoutParams all = new AbsoluteLayout.LayoutParams(imeWidth, imeHeight, 0, 0);
		CompositeButton btn = new CompositeButton(mActivity);
		BitmapDrawable bdN = new BitmapDrawable(imeN);
		BitmapDrawable bdP = new BitmapDrawable(imeP);
		BitmapDrawable bdD = new BitmapDrawable(imeD);
		// Density is set on the new drawables only from DONUT on.
		if (NaviKing.SDKVersion >= Build.VERSION_CODES.DONUT) {
			newBitmapOption.SetBitmapDrawableDensity(bdN);
			newBitmapOption.SetBitmapDrawableDensity(bdP);
			newBitmapOption.SetBitmapDrawableDensity(bdD);
		}
		btn.setBackgroundNormal(bdN);  
		btn.setBackgroundHighlite(bdP);  
		btn.setBackgroundDisableDrawable(bdD);  
		btn.setId(inputMode);
		btn.setLabelString(labelString);
		btn.setLabelColorNormal(0xff_ff_ff_ff);
		btn.setLabelColorDisable(0xff_88_88_88);
		btn.setLabelColorHighlite(0xff_ff_ff_ff);
		btn.setLabelSize(kbTextSize);
		btn.init(mActivity);
		btn.getLabel().setGravity(Gravity.CENTER);
		btn.getLabel().setLayoutParams(all);
		btn.setOnClickListener(mIMEClickListener);
		return btn;
    }

}
