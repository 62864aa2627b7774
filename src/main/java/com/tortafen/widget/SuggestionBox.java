/*
 * A one-row table of suggestion buttons: four in portrait orientation, six otherwise.
 * initSuggestButtons must run before any button exists; until then the count is zero and
 * setSuggestBtnText does nothing. Each call composes one normal and one highlighted background,
 * each a slice of the given width, and all buttons share them. setSuggestBtnText fills the labels
 * from an ItemInfo array and disables unused slots. A shared click listener turns the clicked
 * button into its index for the registered SuggestionEventListener.
 */
package com.tortafen.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.newBitmapOption;
import com.tortafen.utility.ImageComposition;

public class SuggestionBox extends TableLayout {
	public static final String TAG = "SuggestionBox";

	private Bitmap itemBG;
	private Bitmap itemBGHighlight;
	/**
	 * Height of the composed background; stays 0 until initSuggestButtons has run.
	 */
	private int Height;
	private Context m_context;
	
	protected CompositeButton[] mSuggestBtns;
	
	public SuggestionBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(HORIZONTAL);
		init(context);
	}
	
	public void init(Context context)
	{
		m_context = context;
	}
	
	public int GetSuggestionButtonCount()
	{
		return mSuggestBtns != null ? mSuggestBtns.length : 0;
	}
	
	public void initSuggestButtons(int Width)
	{				
		// Frees the previous buttons and backgrounds before they are composed again at the new width.
		removeAllViews();
		if(itemBG != null) itemBG.recycle();
		if(itemBGHighlight != null) itemBGHighlight.recycle();		
		
			if( NaviKing.getOrientation() == Configuration.ORIENTATION_PORTRAIT )
				mSuggestBtns = new CompositeButton[4];
			else
				mSuggestBtns = new CompositeButton[6];
		
		// Each button gets an equal share of the width, using integer division. A width of 480 in
		// portrait gives 480/4 = 120 px. A width of 500 in landscape gives 500/6 = 83 px, leaving
		// 2 px unused.
		itemBG = ImageComposition.CombineImage(R.drawable.sip_road_off_01, R.drawable.sip_road_off_02, R.drawable.sip_road_off_03, Width/mSuggestBtns.length);
		itemBGHighlight = ImageComposition.CombineImage(R.drawable.sip_road_on_01, R.drawable.sip_road_on_02, R.drawable.sip_road_on_03, Width/mSuggestBtns.length);		
		Height = itemBG.getHeight();
		int LabelSize = this.getResources().getDimensionPixelSize(R.dimen.px_suggest_btn_size);
        TableRow tableRow = new TableRow( m_context );
		
		// Every button shares these two drawables rather than getting its own.
		BitmapDrawable itemDrawable = new BitmapDrawable(itemBG);		
		BitmapDrawable itemHLDrawable = new BitmapDrawable(itemBGHighlight);
		// Density is adjusted only on API level DONUT or later.
		if(NaviKing.SDKVersion >= Build.VERSION_CODES.DONUT)
		{		
			newBitmapOption.SetBitmapDrawableDensity(itemDrawable);
			newBitmapOption.SetBitmapDrawableDensity(itemHLDrawable);	
		}
		
		for(int i=0;i<mSuggestBtns.length;i++)
		{
			CompositeButton btn = new CompositeButton(m_context);
			btn.setBackgroundNormal(itemDrawable);
			btn.setBackgroundHighlite(itemHLDrawable);
			btn.setLabelSize(LabelSize);
			btn.setLabelCenter(true);
			btn.setLabelString("");
			btn.init(m_context);

			TextView tv = btn.getLabel();
			tv.setGravity(Gravity.CENTER);
			// The label covers the whole background from the origin, so centred gravity centres
			// the text over the full button.
			AbsoluteLayout.LayoutParams all = new AbsoluteLayout.LayoutParams(itemBG.getWidth(), itemBG.getHeight(), 0, 0);
			tv.setLayoutParams(all);
			
			btn.setOnClickListener(mBtnClickLisen);
						
			mSuggestBtns[i] = btn;
            tableRow.addView( btn );
		}
		addView(tableRow,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
	
	public int GetBackgroundHeight()
	{
		return Height;
	}
	
	public void setSuggestBtnText(ItemInfo [] Items)
	{
		if(mSuggestBtns == null)
		{
			return;
		}
		
		// A null array blanks and disables every button.
		if(Items == null)
		{
			for(int i=0;i<mSuggestBtns.length;i++)
			{
				mSuggestBtns[i].setLabelString("");
				mSuggestBtns[i].setDisabled(true);
			}
			return;
		}			
		int i = 0;
		// Stops at the shorter of the two arrays; with six buttons and three items, i ends at 3
		// and the loop below clears slots 3 to 5.
		for(i = 0;i<mSuggestBtns.length&&i<Items.length;i++)
		{
			// Null entries, null strings and empty strings all leave that slot blank and disabled,
			// so it keeps its position.
			if(Items[i]==null||Items[i].ItemString==null||Items[i].ItemString.length()<=0)
			{
				mSuggestBtns[i].setLabelString("");
				mSuggestBtns[i].setDisabled(true);
			}
			else
			{
				mSuggestBtns[i].setLabelString(Items[i].ItemString);
				mSuggestBtns[i].setDisabled(false);
				// Entries marked MultiItem are labelled in yellow and the others in white; the
				// colour is reset each time, so reused buttons keep no old colour.
				if(Items[i].MultiItem)
				{
					mSuggestBtns[i].setLabelColorNormal(Color.YELLOW);
				}
				else
				{
					mSuggestBtns[i].setLabelColorNormal(Color.WHITE);
				}
			}				
		}
		
		for(int j=i;j<mSuggestBtns.length;j++)
		{
			mSuggestBtns[j].setLabelString("");
			mSuggestBtns[j].setDisabled(true);
		}
	}
	
	//add for suggest button
	public static class ItemInfo
	{
		public String ItemString;
		public boolean MultiItem;
	}
	
	public interface SuggestionEventListener
	{
		void onClick(int selectedIndex);
	}
	private SuggestionEventListener suggestionButtonClicked;
	public void setSuggestionButtonOnClickListener(SuggestionEventListener l)
	{
		suggestionButtonClicked = l;
	}

	private OnClickListener mBtnClickLisen = new OnClickListener()
	{@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			if(SuggestionBox.this.suggestionButtonClicked!=null){
    			// Finds the index by comparing references. The beep above plays even when no
    			// listener is set, and then the click is otherwise ignored.
    			for(int i =0;i<mSuggestBtns.length;i++)
    			{
    				if(mSuggestBtns[i]==v)
    				{
    					SuggestionBox.this.suggestionButtonClicked.onClick(i);
    					break;
    				}
    				
    			}	
    		}
		}
	};
}
