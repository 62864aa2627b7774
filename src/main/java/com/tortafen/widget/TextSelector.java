/*
 * A horizontal row with a left arrow button, a text view and a right arrow button that steps
 * through an array of strings, wrapping at either end. The constructor reads the array, text
 * color, text size and a button flag from XML attributes, then calls init to build the child
 * views. Subclasses override init to build different rows, and because init runs inside this
 * constructor, their own fields are not yet set when it runs. Arrow clicks go through
 * setTextContent(int, boolean), which tells the TextSelectorEventListener about the change before
 * moving currentIndex; the listener then gets the matching click callback.
 */
package com.tortafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;

public class TextSelector extends LinearLayout {
	
    /**
     * Callbacks for the host. The click methods fire after each arrow press. OnTextContentChanged
     * fires only for in-range index changes requested with action set to true.
     */
    public interface TextSelectorEventListener
    {
    	public void onTextLeftClick();
    	public void onTextRightClick();
    	public void OnTextContentChanged(int index, CharSequence oldTextContent, CharSequence newTextContent);
    }

    /**
     * Index into mStringList of the shown entry. It stays in range when changed through
     * setTextContent, and setStringList resets it to 0.
     */
    protected int currentIndex = 0; 
    protected CharSequence[] mStringList;
    protected TextView mTextContent;
    protected int mTextColor = Color.WHITE;		
    /**
     * Size in pixels, applied with COMPLEX_UNIT_PX; the default of 12 is also in pixels.
     */
    protected int mTextSize = 12;				
    boolean mButtonDisable = false;
    
    protected TextSelectorEventListener textSelectorEventListener;

    protected CompositeButton mLeftBtn;
    protected CompositeButton mRightBtn;
       
    public TextSelector(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    
        setOrientation(LinearLayout.HORIZONTAL);     
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextSelector);        
        // In the layout editor, resources from the attribute may not resolve, so three sample
        // strings fill the list instead.
        if(isInEditMode()) {
        	final CharSequence[] temp = { 
        			new String("TextArray1"), 
        			new String("TextArray2"),
        			new String("TextArray3") };
        	mStringList = temp;
            
        } else {
            // Outside edit mode the tsTextArray attribute is required, because the -1 default is
            // not a resource id and getTextArray throws for it.
            mStringList = context.getResources().getTextArray(a.getResourceId(R.styleable.TextSelector_tsTextArray, -1));
        }
        mTextColor  = a.getInteger(R.styleable.TextSelector_tsTextColor, Color.WHITE);        
        mTextSize 	= a.getDimensionPixelSize(R.styleable.TextSelector_tsTextSize, 12);
        mButtonDisable = a.getBoolean(R.styleable.TextSelector_tsButtonDisable, false);
        // The TypedArray is recycled only after every attribute is read. init runs after all
        // fields are set because it styles the text view from them.
        a.recycle();
        init(context);
    
    }
    

    public void init(final Context context) {  

    	// left arrow button
        mLeftBtn = new CompositeButton(context);
        mLeftBtn.setIconNormal(R.drawable.selector_arrow_left_off);
        mLeftBtn.setIconHighlite(R.drawable.selector_arrow_left_on);
        mLeftBtn.init(context);
        mLeftBtn.setOnClickListener(onLeftBtnClickListener);
        // Children are added in order, so the row lays out left button, text, right button.
        addView(mLeftBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) );
        
        // text content
        mTextContent = new TextView(context); 
        
        // The list must hold at least one entry here, or indexing 0 throws.
        mTextContent.setText(mStringList[0]);  
		
        mTextContent.setTextColor(mTextColor);
		mTextContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		mTextContent.setGravity(Gravity.CENTER);
		
		if(isInEditMode()==false)
			mTextContent.setBackgroundResource(R.drawable.selector_arrow_bg);
		
		// to make text single line
		mTextContent.setSingleLine();
		mTextContent.setEllipsize(TextUtils.TruncateAt.END);
        // Weight 1 lets the text take the width left over by the two wrap-content buttons.
        addView(mTextContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
        
        // right arrow button
        mRightBtn = new CompositeButton(context);
        mRightBtn.setIconNormal(R.drawable.selector_arrow_right_off);
        mRightBtn.setIconHighlite(R.drawable.selector_arrow_right_on);
        mRightBtn.init(context);
        mRightBtn.setOnClickListener(onRightBtnClickListener);
        addView(mRightBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) );
        
    }
    

    /**
     * An out-of-range index leaves currentIndex unchanged and just redisplays the current entry;
     * no listener is told.
     */
    public void setTextContent(int index) {
    	if(index >= 0 && (index < mStringList.length)){
            currentIndex = index;
    	}
    	setTextContent(mStringList[currentIndex]);
    	
    }
    
    public void setTextContent(int index, boolean action) {
    	if(index >= 0 && (index < mStringList.length)){
    		if (textSelectorEventListener!=null && action){
    			// Runs before currentIndex changes so that the old text is still read from the
    			// current entry. For example, with {A, B, C} at index 2, setTextContent(0, true)
    			// reports (0, C, A).
    			textSelectorEventListener.OnTextContentChanged(index, mStringList[currentIndex], mStringList[index]);
    		}
            currentIndex = index;
    	}
    	setTextContent(mStringList[currentIndex]);
    	
    }
    
    
    public void setTextContent(final CharSequence txtContent) {
    	mTextContent.setText(txtContent);
    }
    
    public void setStringList(final CharSequence[] txtList)
    {
    	setStringList(txtList, false);
    }
    /**
     * Resets the index and the list but does not update the text view, so the old text stays until
     * a setTextContent call. A null list is stored as is, and the button icons are refreshed only
     * for a non-null list once both buttons exist.
     */
    public void setStringList(final CharSequence[] txtList, boolean bEnableGrayStatus) {
		 currentIndex = 0;
         mStringList = txtList;
         if(mStringList!=null){
         	if(this instanceof TextSelector && mRightBtn!=null && mLeftBtn!=null){
         		
         		try{
	                mRightBtn.setIconNormal(R.drawable.selector_arrow_right_off, bEnableGrayStatus);
	                mLeftBtn.setIconNormal(R.drawable.selector_arrow_left_off, bEnableGrayStatus);
         		}catch (Exception e){
         			e.printStackTrace();
         		}
         	}
         }
         
    }

    
    public void setDisableBtn(boolean bDisableBtn)
    {
    	// Disabled buttons take the on drawables as their normal icon, while enabled buttons take
    	// the off ones. Either way, the flag is also passed to setIconNormal and setDisabled.
    	int leftIconID = R.drawable.selector_arrow_left_off;
    	int rightIconID = R.drawable.selector_arrow_right_off;
    			
    	if (bDisableBtn)
    	{
    		leftIconID = R.drawable.selector_arrow_left_on;
    		rightIconID = R.drawable.selector_arrow_right_on;
    	}
    	
    	// The null checks let subclasses that build only one button, such as TextSpinner, share
    	// this method. Exceptions from the buttons are printed and swallowed.
    	try{
	        if (mRightBtn!=null)
	        {
	        	mRightBtn.setIconNormal(rightIconID,bDisableBtn);
	        	mRightBtn.setDisabled(bDisableBtn);
	        }
	        
	        if (mLeftBtn!=null)
	        {
	        	mLeftBtn.setIconNormal(leftIconID, bDisableBtn);
	        	mLeftBtn.setDisabled(bDisableBtn);
	        }
        
    	}catch (Exception e){
    		e.printStackTrace();
    	}
    	
    }
    
    /**
     * Only stores the value. The text view is styled from these fields in init, so the shown text
     * keeps its old look unless init runs again.
     */
    public void setTextColor(int mTextColor) {
		this.mTextColor = mTextColor;
	}


	public void setTextSize(int mTextSize) {
		this.mTextSize = mTextSize;
	}


	public void setTextSelectorEventListener(final TextSelectorEventListener textSelectorEventListener){
    	this.textSelectorEventListener = textSelectorEventListener;
    }
    
    protected OnClickListener onLeftBtnClickListener = new OnClickListener() {
	    	@Override 
	        public void onClick(View v) {
	
	    		NaviKingService.beepValneVelHome();
	    		
	    		// Steps back one, wrapping index 0 to the last entry: with 3 entries, 0 goes to 2.
	    		// For an empty list prev becomes -1 and the range check skips the change, but
	    		// onTextLeftClick still fires.
	    		int prev = currentIndex;
	    		if(currentIndex ==0){
	    			prev = mStringList.length -1;
	    		}
	    		else{
	    			prev -= 1;
	    		}
	    		if(prev >= 0 && (prev < mStringList.length)){
	                setTextContent(prev, true);
	    		}
	    		if(textSelectorEventListener!=null){
	    			textSelectorEventListener.onTextLeftClick();
	    		}
	        }
    };

    protected OnClickListener onRightBtnClickListener = new OnClickListener() {
    	@Override
        public void onClick(View v) {
    		NaviKingService.beepValneVelHome();
    		int next = currentIndex;
    		// Steps forward one, wrapping the last entry to 0: with 3 entries, 2 goes to 0.
    		if(currentIndex == mStringList.length-1){
    			next = 0;
    		}
    		else {
    			next += 1;
    		}
    		if(next >= 0 && (next < mStringList.length)){
        		setTextContent(next, true);
    		}
    		
    		if(textSelectorEventListener!=null){
    			textSelectorEventListener.onTextRightClick();
    		}
        }
    };
    
    /**
     * Returns the stored array itself, so edits by the caller change what this view indexes.
     */
    public CharSequence[] getStringList(){
    	return mStringList;
    }

    public int getCurrentIndex(){
    	return currentIndex;
    }
    
}
