/*
 * Builds the handwriting input panel: a FingerPaint drawing area whose reported words fill a grid
 * of candidate buttons, plus a row of space and input-mode buttons. The constructor sizes the
 * drawing area and candidate table from the key size and orientation, and adds the button row only
 * when its table is still empty. setWordCandidate redraws the grid from a string array and hands
 * the rows to the KeyboardGroup root. A tap on the space key runs onKeyDown, which inserts the
 * text and then refills the grid with characters from road or POI suggestions for the whole field;
 * backspace refreshes the grid the same way.
 */
package com.tortafen.ui.keyboard;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.newBitmapOption;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.FingerPaint;
import com.tortafen.widget.KeyboardGroup;

import java.util.ArrayList;
import java.util.List;

public class HandWrite extends InputMethod {
	private TableLayout mTableLayout;
	private FingerPaint mFingerPaint;
	private int handWriteColor;
	private int selectedWrodColor;
	/**
	 * Label text size in pixels for portrait candidates; the constructor replaces this default
	 * with a dimension resource.
	 */
	private int mTableRowSize = 24;
	/**
	 * Landscape counterpart, read from the same dimension resource as the portrait size.
	 */
	private int mTableRowSize_l = 20;
	/**
	 * Hides the base class field of the same name; the constructor sets it to a listener that only
	 * beeps and does not call onKeyDown.
	 */
	protected View.OnClickListener onKeySelected;
	
	public HandWrite(
			final Activity activity,
			ViewGroup root,
			EditText target,
			View.OnClickListener IMEClickListener,
			BitmapDrawable bdSpace,
			Bitmap imeN,
			Bitmap imeH,
			Bitmap imeP,
			Bitmap imeD,
			int KeyWidth,
			int KeyHeight) 
	{
		super(activity, root, target);
		
		onKeySelected = new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
			}
		};
		mIMEClickListener = IMEClickListener;
		Resources res = activity.getResources();
		handWriteColor = res.getColor(R.color.keyboard_handwrite_color);
		selectedWrodColor = res.getColor(R.color.keyboard_handwrite_selected_word_color);
		res.getColor(R.color.keyboard_disable_color);
		mTableRowSize = activity.getResources().getDimensionPixelSize(R.dimen.px_keyboard_handwrite_size);
		mTableRowSize_l = activity.getResources().getDimensionPixelSize(R.dimen.px_keyboard_handwrite_size);
		
		// The root view must contain the FingerPaint and the candidate table; both are looked up
		// once and kept.
		mFingerPaint = (FingerPaint) mViewGroup.findViewById(R.id.fingerPaint);
		mFingerPaint.setFingerPaintListener(mFingerPaintListener);
		mFingerPaint.colorChanged(handWriteColor);
		mTableLayout = (TableLayout) mViewGroup.findViewById(R.id.fingerPaint_words);
		
		BitmapFactory.Options options = null;
		if (NaviKing.SDKVersion >= Build.VERSION_CODES.DONUT) {		
			options = newBitmapOption.getDecodeBitmapOption();
		} else {
			options = new BitmapFactory.Options();
		}
		// The match-list background depends on orientation; in portrait its width becomes the
		// candidate table width.
		Bitmap bmBg = NaviKingUtils.readBitmap(res, 
				mOrientation == Configuration.ORIENTATION_PORTRAIT ? 
						R.drawable.input_hand_matchlist_bg : 
						R.drawable.input_hand_matchlist_bg_l, 
						options);
		
		BitmapDrawable bmDraw = new BitmapDrawable(bmBg);
		mTableLayout.setBackgroundDrawable(bmDraw);
		
		int HWHeight = 0;
		// Portrait: the writing area is five keys tall and the candidate table fills that full
		// height, e.g. KeyHeight 60 gives 300 for both.
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
	    	layoutWidth = bmBg.getWidth();
	    	HWHeight = KeyHeight * 5;
	    	layoutHeight = HWHeight;
		}
		else {
			layoutWidth = bdSpace.getBitmap().getWidth();
			Bitmap bmTemp = 
				NaviKingUtils.readBitmap(
						res, R.drawable.selector_left_end, options);
			// Landscape: a selector bitmap taller than a key takes the place of one key row. E.g.
			// KeyHeight 60 and a bitmap 80 tall give HWHeight 80 + 240 = 320 and a table height of
			// 320 - 120 = 200.
			if (bmTemp.getHeight() > KeyHeight) {
				HWHeight = bmTemp.getHeight() + KeyHeight * 4;
			} else {
				HWHeight = KeyHeight * 5;
			}
			// The bitmap is read only for its height, so it is recycled at once.
			bmTemp.recycle();
			layoutHeight = HWHeight - KeyHeight * 2;
		}
		
		LinearLayout lyHW = (LinearLayout) mViewGroup.findViewById(R.id.hand_writing_area);
		lyHW.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, HWHeight));
		mTableLayout.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, layoutHeight));
		
		TableLayout tablelayout;
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			tablelayout = (TableLayout) activity.findViewById(R.id.group_input4_table);
		} else {
			tablelayout = (TableLayout) activity.findViewById(R.id.group_input4_table_l);
		}
		
		// The button row goes in a table found through the activity; this check keeps it from
		// being added twice when another HandWrite is built over the same activity.
		if (tablelayout.getChildCount() == 0) {
			
			int KBTextSize = activity.getResources().getDimensionPixelSize(R.dimen.px_keyboard_zhu_size);
			int imeWidth = imeN.getWidth();
			int imeHeight = imeN.getHeight();
			CompositeButton btn = null;
			LinearLayout ll = new LinearLayout(activity);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setGravity(Gravity.CENTER);
			// space key
			btn = new CompositeButton(activity);
			btn.setBackgroundNormal(bdSpace);  
			btn.setLabelString(" ");				
			btn.init(activity);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NaviKingService.beepValneVelHome();
					CompositeButton btn = (CompositeButton)v;
					onKeyDown(btn);
				}
			});
			ll.addView(btn);
			// In landscape the space key gets a row of its own, and the mode buttons start a new
			// horizontal layout.
			if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				tablelayout.addView(ll);
				ll = new LinearLayout(activity);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setGravity(Gravity.CENTER);
			}
			new AbsoluteLayout.LayoutParams(imeWidth, imeHeight, 0, 0);
		
			// input mode buttons: quick pinyin, zhuyin, English, handwriting
			btn = makeNewBtn(2147418128, imeN, imeP, imeD, KBTextSize, mIMEClickListener, imeWidth, imeHeight );
			ll.addView(btn);	
			btn = makeNewBtn(2147418129, imeN, imeP, imeD, KBTextSize, mIMEClickListener, imeWidth, imeHeight );
			ll.addView(btn);	
			btn = makeNewBtn(2147418130, imeN, imeP, imeD, KBTextSize, mIMEClickListener, imeWidth, imeHeight );
			ll.addView(btn);
			btn = makeNewBtn(2147418131, imeH, imeP, imeD, KBTextSize, mIMEClickListener, imeWidth, imeHeight );
			ll.addView(btn);
			// right padding of half the screen width left beside 12 keys
			if (mOrientation != Configuration.ORIENTATION_PORTRAIT) {
				int sizeW = NaviKingUtils.Screen.GetViewSize().x;
				// E.g. a screen 1280 wide with KeyWidth 80 gives (1280 - 960) >> 1 = 160 pixels of
				// right padding. It is set only on the first build, inside the empty-table check.
				int paddingRight = (sizeW - (KeyWidth * 12)) >> 1;
				lyHW.setPadding(0, 0, paddingRight, 0);
			}
			
			tablelayout.addView(ll);
		}
	}

	final boolean DEBUG = true;
	/**
	 * FingerPaint calls this with its words, and they go straight to the candidate grid.
	 */
	private FingerPaint.FingerPaintListener mFingerPaintListener = new FingerPaint.FingerPaintListener() {
		public void OnInputDone(String [] words) {
			setWordCandidate(words);
		}
	};

	/**
	 * Candidate table size set by the constructor; setWordCandidate divides it into cells.
	 */
	int layoutWidth;
	int layoutHeight;
	
	private View.OnClickListener mIMEClickListener;
	/**
	 * The array last given to setWordCandidate, kept as the same reference so it can be handed out
	 * and restored.
	 */
	String [] mSuggestLists;
	
    /**
     * Rebuilds the candidate grid from input; null input leaves the grid with no rows.
     */
    private void setWordCandidate(String[] input) {
    	mSuggestLists = input;
    	Log.i(TAG, "setWordCandidate:" + (input==null ? "null" : input.length));
    	
    	int FP = TableRow.LayoutParams.FILL_PARENT;
    	if (mTableLayout != null) {
			mTableLayout.setStretchAllColumns(true);
			mTableLayout.removeAllViews();
				
			int nRows, nColumns;
			// Both layouts hold 12 cells: 6 by 2 in portrait, 3 by 4 in landscape.
			if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
				nRows = 6; nColumns = 2;
			} else {
				nRows = 3; nColumns = 4;
			}
			List<ViewGroup> subViews = new ArrayList<ViewGroup>();
			// count starts at 1, so input[0] is never shown; cells take input[1] through input[12]
			// and any later entries are dropped.
			int count = 1;
			// E.g. a 400 by 300 portrait table gives cells 200 wide and 50 tall.
			int KeyWidth = layoutWidth / nColumns;
			int KeyHeight = layoutHeight / nRows;		
			
			CompositeButton Btn = null;
	        for (int j = 0; j < nRows; j++) {
	        	TableRow tableRow = new TableRow(NaviKing.getInstance());
	        	for (int k = 0; k < nColumns; k++) {
	        		if (input != null && count<input.length) {
		            	Btn = new CompositeButton(NaviKing.getInstance());
		            	Btn.setLabelString(input[count]);
		            	if ( mOrientation == Configuration.ORIENTATION_PORTRAIT ) {
			            	Btn.setLabelSize(mTableRowSize);		            	
		            	} else {
		            		Btn.setLabelSize(mTableRowSize_l);
		            	}
		            	Btn.setLabelOffsetX(0);
		            	Btn.setLabelOffsetY(0);
		            	Btn.setLabelColorNormal(selectedWrodColor);
		            	Btn.setLabelColorHighlite(selectedWrodColor);
		            	Btn.setLabelCenter(true);
		            	Btn.setLabelMaxWidth(KeyWidth);
		            	Btn.init(NaviKing.getInstance());
		            	Btn.setClickable(true);
		            	
		            	// The label view gets the full cell size so the text centres in the cell.
		            	TextView tv = Btn.getLabel();
		            	tv.setGravity(Gravity.CENTER);
		            	AbsoluteLayout.LayoutParams all = new AbsoluteLayout.LayoutParams(KeyWidth, KeyHeight, 0, 0);
		            	tv.setLayoutParams(all);

		            	tableRow.addView(Btn);
	        		}
	            	count++;
	        	}
	        	// Rows without buttons are left out, so short input yields fewer rows; e.g. a
	        	// landscape array of length 5 fills a single row of 4.
	        	if (tableRow.getChildCount() > 0) {
	        		subViews.add(tableRow);
	        		mTableLayout.addView(tableRow, 
	        						new TableLayout.LayoutParams(FP, FP));
	        	}	        	
	        }
	        ((KeyboardGroup)mViewGroup).setSubViews(subViews);		
    	}    
    }
    
    /**
     * Empties the grid without touching mSuggestLists or the KeyboardGroup sub-views.
     */
    public void clearWordList(){  
    	Log.i(TAG, "clearWordList");
    	if (mTableLayout!=null) {mTableLayout.removeAllViews();}
    }
    
    public TableLayout getTableLayout() {
    	return mTableLayout;
    }
    
///// Overriding InputMethod /////////////////////////////////////////////////////////////////////
    @Override
    protected void onKeyDown(CompositeButton btn) {
    	Log.i(TAG, "onKeyDown");
    	
		// Inserts at the cursor through insertToEditText instead of the base append, so the base
		// stack-trace logging is skipped and the maximum-length check of insertToEditText applies.
		String strInster = (String) btn.getLabelString();
		insertToEditText( strInster );
		
    	// Suggestions are looked up for the whole field text after the insert, not only the new
    	// character.
    	String strFront = mEditText.getText().toString();
		StringBuilder sbRelated = new StringBuilder();
		final int RELATED_OUTPUT_COUNT = 14;
		if( btn.getLabelString().toString() != null){
			int findNamesCount = 0;
			// The shared static mPhonRelatedType picks the source: 0 queries road names, any other
			// value POI names; each search clears earlier results first and asks for at most 14.
			if( mPhonRelatedType == 0 ){
				KwnEngine.roadClearSuggestions();
				findNamesCount = KwnEngine.roadFindSuggestions(strFront, true, UIKeyboardInput.m_nCityTown, RELATED_OUTPUT_COUNT, 0);
				// All returned names are concatenated into one string.
				for(int i=0; i<findNamesCount; i++){
					sbRelated.append(KwnEngine.roadGetNthSuggestion(i));
				}
			}else{
				KwnEngine.poiClearSuggestions();
				findNamesCount = KwnEngine.poiFindSuggestions(strFront, false, true, UIKeyboardInput.m_nCityTown, "", 0, 0, 0, RELATED_OUTPUT_COUNT, 0);
				for(int i=0; i<findNamesCount; i++){
					sbRelated.append(KwnEngine.poiGetNthSuggestion(i));
				}
			}
			
		}
		
		//remove 'the white spaces' to refine 'related data' (zhuyin[]) 
		String strRelated = sbRelated.toString();
		if( strRelated != null){
			// Spaces are removed and the joined text is split with an empty pattern into pieces
			// that become the next candidates.
			strRelated = strRelated.replace(" ", "");
			Log.i(TAG, "setWordCandidate - onKeyDown");
			setWordCandidate( strRelated.split("") );
		}else{
			clearWordList();
		}
		
		// Only the minimum length is checked here; the confirm button is enabled once it is met.
		if(mEditText.length() >= mInputConditionMin){
			mBtnConfirm.setDisabled(false);
		}
	}

	@Override
	public void onBackspaceKey(){
    	Log.i(TAG, "onBackspaceKey");
    	// The base method deletes one character and sets the confirm button state before the grid
    	// is refreshed.
    	super.onBackspaceKey();
    	
    	//related to EditText
    	if(mEditText.getText().length() > 0){
    		StringBuilder sbRelated = new StringBuilder();
    		final int RELATED_OUTPUT_COUNT = 14;
	    	if(mEditText.getText().toString() != null){
				int findNamesCount = 0;
				if( mPhonRelatedType == 0 ){
					KwnEngine.roadClearSuggestions();
					findNamesCount = KwnEngine.roadFindSuggestions(mEditText.getText().toString(), true, UIKeyboardInput.m_nCityTown, RELATED_OUTPUT_COUNT, 0);
					for(int i=0; i<findNamesCount; i++){
						sbRelated.append(KwnEngine.roadGetNthSuggestion(i));
					}
				}else{
					KwnEngine.poiClearSuggestions();
					findNamesCount = KwnEngine.poiFindSuggestions(mEditText.getText().toString(), false, true, UIKeyboardInput.m_nCityTown, "", 0, 0, 0, RELATED_OUTPUT_COUNT, 0);
					for(int i=0; i<findNamesCount; i++){
						sbRelated.append(KwnEngine.poiGetNthSuggestion(i));
					}
				}
	    	}
			String strRelated = sbRelated.toString();
			if( strRelated != null){
				setWordCandidate( strRelated.replace(" ", "").split("") );
			}else{
				clearWordList();
			}
    	}else {
    		clearWordList();
    	}
	}
	
	/**
	 * Returns the array reference setWordCandidate stored, or null before any call.
	 */
	public String [] getSuggestLists(){
    	Log.i(TAG, "getSuggestLists");
		return mSuggestLists;
	}
	
	/**
	 * Redraws the grid from a saved array and stores it again as mSuggestLists.
	 */
	public void restoreSuggestLists(String[] suggestLists){
		Log.i(TAG, "restoreSuggestLists");
		setWordCandidate(suggestLists);
	}
}
