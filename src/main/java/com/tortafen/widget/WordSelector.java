/*
 * A paged variant of TextSelector that shows NUM_ITEMS entries of the list at once in a row of
 * focusable text views between the two arrow buttons. currentIndex holds the first entry of the
 * shown page, and the arrows move it by whole pages, wrapping at both ends. The overridden
 * setTextContent(int) copies that page with getSubArray and fills the views, blanking those past
 * the end. Tapping a word view passes its text to the WordSelectorEventListener. init replaces the
 * superclass layout and runs from the superclass constructor, so the list is already loaded when
 * the views are built.
 */
package com.tortafen.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;

import java.util.ArrayList;
import java.util.List;

public class WordSelector extends TextSelector {
	
	private static final String TAG = WordSelector.class.getSimpleName();
	
	/**
	 * Page size: the number of word views made in init and the step of each arrow press.
	 */
	private static int NUM_ITEMS = 6;
    
    /**
     * Must stay without an initializer. init fills it from within the superclass constructor,
     * before this class's field initializers run, and an initializer would then replace the filled
     * list.
     */
    private List<TextView> mTextContents;
    
    public interface WordSelectorEventListener
    {
    	public void OnWordSelected(final TextView view, String text);
    	
    }
    protected WordSelectorEventListener wordSelectorEventListener;

    private OnClickListener onLeftBtnClickListener = new OnClickListener(){

		@Override
		public void onClick(View view) {
			NaviKingService.beepValneVelHome();
			if(mStringList!=null){
				int prev = currentIndex;
	    		if(currentIndex ==0){
	    			prev = mStringList.length - 1;
	    		}
	    		else{
	    			prev -= NUM_ITEMS;
	    		}
	    		if(prev >= 0 && (prev < mStringList.length)){
	                setTextContent(prev);
	    		}
			}
		}
    };

    private OnClickListener onRightBtnClickListener1 = new OnClickListener(){

		@Override
		public void onClick(View view) {
			NaviKingService.beepValneVelHome();
			if(mStringList!=null){
				int next = currentIndex;
				if(next == mStringList.length-1){
					next = 0;
	    		}
	    		else{
	    			next += NUM_ITEMS;
	    		}
	    		if(next >= 0 && (next < mStringList.length)){
	                setTextContent(next);
	    		}
			}
		}
    };
	
    public WordSelector(Context context, AttributeSet attrs) {
	        super(context, attrs);
    }
    
    
    public void init(final Context context)
    {
    	// left arrow button
        mLeftBtn = new CompositeButton(context);
        mLeftBtn.setIconNormal(R.drawable.selector_arrow_left_off , true);
        mLeftBtn.setIconHighlite(R.drawable.selector_arrow_left_on);
        mLeftBtn.init(context);
        mLeftBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				NaviKingService.beepValneVelHome();
				if(mStringList!=null){
					int prev = currentIndex;
		    		// From the first page, this jumps to the start of the last page. For
		    		// 14 entries that is (13 / 6) * 6 = 12, which shows entries 12 and 13.
		    		if(currentIndex <=0){
		    			prev = ((mStringList.length - 1) / NUM_ITEMS) * NUM_ITEMS;
		    		}
		    		else{
		    			prev -= NUM_ITEMS;
		    		}
		    		// For an empty list, prev is ((0 - 1) / 6) * 6 = 0, since integer division
		    		// truncates toward zero. This check then fails, so nothing changes.
		    		if(prev >= 0 && (prev < mStringList.length)){
		                setTextContent(prev);
		    		}				
				}

			}
        	
        });
        addView(mLeftBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) );
		
        // text contents
		mTextContents = new ArrayList<TextView>();
		for (int i = 0; i < NUM_ITEMS; i++) {
			TextView textView = new TextView(context);
			 // Pages shorter than NUM_ITEMS leave the extra views blank; in edit mode the three
			 // sample strings fill the first three.
			 if(i< mStringList.length){
				 textView.setText(mStringList[i]);  
			 }
			 else{
				 textView.setText("");  
			 }
			
			 textView.setTextColor(mTextColor);
			 textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			 textView.setGravity(Gravity.CENTER);
			 textView.setFocusable(true);
			 
				// Focused views get an orange background and all others a transparent one. The
				// empty state set matches every state, so it has to be added after the focused
				// one, since the first matching entry wins.
				StateListDrawable bg_sld = new StateListDrawable();
		         
			    ColorDrawable dgCd = new ColorDrawable(Color.rgb(255, 102, 0));
			    ColorDrawable normalCd = new ColorDrawable(Color.TRANSPARENT);
			    bg_sld.addState(new int[] { android.R.attr.state_focused }, dgCd);
			    bg_sld.addState(new int[] {}, normalCd);
				textView.setBackgroundDrawable(bg_sld);
			 textView.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View view) {
						NaviKingService.beepValneVelHome();
						if (wordSelectorEventListener!=null){
							// The cast holds because this listener is attached only to the word
							// text views.
							final TextView tv = (TextView) view;
							wordSelectorEventListener.OnWordSelected(tv, tv.getText().toString());
						}
					}
					 
				 });				 
			 addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
			 mTextContents.add(textView);
		}       
        
        // right arrow button
        mRightBtn = new CompositeButton(context);
        mRightBtn.setIconNormal(R.drawable.selector_arrow_right_off, false);
        mRightBtn.setIconHighlite(R.drawable.selector_arrow_right_on);
        mRightBtn.init(context);
        mRightBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				NaviKingService.beepValneVelHome();
				if(mStringList!=null){
					int next = currentIndex;
					// This wraps to 0 from the last page. Otherwise it advances
					// one page, and the range check keeps the list from being overrun.
					if(next + NUM_ITEMS >= mStringList.length){
						next = 0;
		    		}
		    		else{
		    			next += NUM_ITEMS;
		    		}
		    		if(next >= 0 && (next < mStringList.length)){
		                setTextContent(next);
		    		}
				}

			}
        	
        });
        addView(mRightBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) );

        
    }
    
    /**
     * Replaces the list and shows its first page. The arrow icons are set with the grey flag true
     * only for a null or empty list. For null, the word views are all blanked, since getSubArray
     * returns null.
     */
    public void setStringList(final CharSequence[] txtList) {
		boolean bGrey = false;
    	currentIndex = 0; 
        mStringList = txtList;
        if ( (txtList!=null && txtList.length == 0) || txtList == null)
        {
        	bGrey = true;
        }
        mLeftBtn.setIconNormal(R.drawable.selector_arrow_left_off, bGrey);
        mRightBtn.setIconNormal(R.drawable.selector_arrow_right_off, bGrey);
        
        setTextContent(getSubArray(mStringList, currentIndex, NUM_ITEMS));
        
   }
    
    @Override
	public void setTextContent(final int index) {
		currentIndex = index;
    	setTextContent(getSubArray(mStringList, currentIndex, NUM_ITEMS));
	}



	/**
	 * Writes the page into the word views in order, blanking any view past the end of txtContents,
	 * or all of them when it is null.
	 */
	private void setTextContent(final CharSequence[] txtContents){
    	for (int i = 0; i < NUM_ITEMS; i++) {
        	final TextView tv = mTextContents.get(i);
        	if(txtContents!=null && i < txtContents.length){
        		tv.setText(txtContents[i]);
        	}
        	else{
        		tv.setText("");
        	}
        	
        }
    }
    
    private static CharSequence[] getSubArray(final CharSequence[] array, int fromIndex, int count) {
        CharSequence result[];
        
        if(array == null)
        {
        	result = null;
        }
        else
        {
	        // Takes count entries, or only what remains when the page runs past the end: with 14
	        // entries, fromIndex 12 and count 6, 12 + 6 >= 14 gives 14 - 12 = 2 entries.
	        final int length = fromIndex + count >= array.length ? array.length - fromIndex : count;
	        result = new CharSequence[length];
	        System.arraycopy(array, fromIndex, result, 0, length);
        }
        return result;
    }
    
    public void setWordSelectorEventListener(final WordSelectorEventListener wordSelectorEventListener){
    	this.wordSelectorEventListener = wordSelectorEventListener;
    }
    
    /**
     * Returns the live list of word views in their row order.
     */
    public List<TextView> getTextContentViews(){
    	return mTextContents;
    }

}
