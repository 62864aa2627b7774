/*
 * A LinearLayout that builds a ListView at runtime and fills it either from an ArrayList of
 * ListItem (initListData, initCheckListData) or from a contacts Cursor (initContactsData). The XML
 * constructor reads the styling attributes into fields, and the adapters read those fields each
 * time they build or reuse a row; ListBoxAdapter inflates inflate_listbox_layout and passes each
 * row to InflateListBoxFromXML to fill in texts, icons, colors and background. Key, selection and
 * scroll listeners keep the first visible index and the item counts in fields and write a
 * "current/total" string into a TextView found by id in the hosting Activity. An init method has
 * to run before any method that uses mList, because mList is created only there. mDividerHeight
 * and mOutterPaddingValue are static, so the most recently constructed ListBox sets them for every
 * instance.
 */
package com.tortafen.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.newBitmapOption;
import com.tortafen.utility.ContactDBAdapter;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.NaviKingUtils;

import java.util.ArrayList;

/**
 * A LinearLayout holding a ListView, giving the list views of the application a unified look.
 * Items are given as ListItem objects, or as a contacts cursor through initContactsData().
 */
public class ListBox extends LinearLayout {
	// item layout id
    public static final int ID_ITEM = 0x7FFF0000;
	//background image id
    public static final int ID_IMG_BG = 0x7FFF0001;
	//icon1
    public static final int ID_IMG_ICON = 0x7FFF0002;
	//text1 id
    public static final int ID_TXT_1 = 0x7FFF0004;
	//text2 id
    public static final int ID_TXT_2 = 0x7FFF0005;
	//text3 id
    public static final int ID_TXT_3 = 0x7FFF0006;
	
    /**
     * Id given to the fourth text view that CheckListBoxAdapter creates in code, so a recycled row
     * can find that view again with findViewById.
     */
    public static final int ID_TXT_4 = 0x7FFF0007;
    public static final int ID_IMG_ICON_2 = 0x7FFF000A;
    /**
     * CheckListBoxAdapter searches for this id to decide whether the right-side icon must be
     * created, updated or removed.
     */
    public static final int ID_IMG_ICON_3 = 0x7FFF000B;
    public static final int ID_TXT_5 = 0x7FFF000C;
    /**
     * Id of the separator image placed under text2 in CheckListBoxAdapter rows.
     */
    public static final int ID_SEPARATOR = 0x7FFF0008;
    public static final int ID_VERT_LINE = 0x7FFF0009;
    public static final int ID_IMG_ICON_4 = 0x7FFF000D;
    /**
     * Id of the separator at the top of a CheckListBoxAdapter row; it is shown only on position 0.
     */
    public static final int ID_TOP_SEPARATOR = 0x7FFF000E;
    
    /**
     * Static, so each constructor call overwrites both values for every ListBox: they come from
     * dimension resources, or are 3 and 5 in the layout editor. addFooterLine uses the divider
     * height, and row padding uses the outer padding.
     */
    static int mDividerHeight = 0;
    static int mOutterPaddingValue = 0;
    
	/**
	 * Created by the first initListData or refreshListData call and reused after that through
	 * setArray. The key listener and refreshItemAt read its mArray directly, so they assume it
	 * exists.
	 */
	private ListBoxAdapter mListAdapter;
  	/**
  	 * Replaced by a new adapter on every initContactsData and refreshContactsData call.
  	 */
  	private ContactsAdapter mContactsAdapter;
	
	/** The list box. */
	protected ListView mList;
	
	/**
	 * Counter view that lives outside this layout, looked up in the Activity by
	 * mIndexCountEmbeddedViewId; it is null when no such view exists, and updateListIndex skips
	 * null.
	 */
	protected TextView mIndexCount;
	private ImageView mDivView;
	/**
	 * Loaded from line_div outside the layout editor and used by addFooterLine as the list
	 * divider; in the editor it stays null.
	 */
	private Drawable divDrawable;
	/**
	 * Set by initCheckListData; it makes ListBoxAdapter.getView overwrite each item's icon ids
	 * with checkbox drawables that match its check state.
	 */
	private boolean mUseCheckBox = false;
	
	/**
	 * WC also serves as the default for text widths and heights when an attribute is missing,
	 * because getDimensionPixelSize returns the default unchanged.
	 */
	final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	
	/** The m curr sel index. */
	private int mCurrSelIndex = 0;
	
	/**
	 * Only stores the listener. The internal scroll listeners that initListData installs forward
	 * to whatever is stored here at call time, so it may be set before or after init; the contacts
	 * scroll listener does not forward.
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mScrollListener = l;
	}
	
	/**
	 * When null, scroll events are not forwarded.
	 */
	protected AbsListView.OnScrollListener mScrollListener;
	
	/** The m curr first visible index. */
	protected int mCurrFirstVisibleIndex = 0;
	/**
	 * Updated on every onScroll; getPageHeight falls back to it while mItemHeight is 0.
	 */
	protected int mVisibleItemCount = 0;
	/**
	 * Total item count from the last onScroll, returned by getTotalItemCount.
	 */
	protected int mTotalItemCount = 0;
	
	/** The m background normal id. */
	protected int mBackgroundNormalID = -1;
	
	/** The m background highlight id. */
	protected int mBackgroundHighlightID = -1;
	
	/** The m divider id. */
	protected int mDividerID = -1;
	
	/** The m divider offset x. */
	protected int mDividerOffsetX = 0;
	
	/** The m divider offset y. */
	protected int mDividerOffsetY = 0;
	
	/** The m header divider enable. */
	protected boolean mHeaderDividerEnable = false;
	
	/** The m footer divider enable. */
	protected boolean mFooterDividerEnable = false;
	
	protected boolean mShowVertLineEnable = true;
	
	/**
	 * When true, rows get plain colors and drawables without pressed-state variants.
	 */
	protected boolean mDisableTouch = false;
	
	/**
	 * A row gets the highlight background only when this is true and its position equals
	 * mHighlightPos.
	 */
	protected boolean mSelectionHighlightEnable = true;
	// for the selected item id
	protected int mSelectionHighlightResID = -1;
	//for the current selection
	protected int mHighlightPos = -1;
	
	/**
	 * Nine-patch highlight loaded again each time a highlighted row background is built.
	 */
	NinePatchDrawable nineSelecDrawable;
	
	/**
	 * Set only by the two-argument constructor; the init methods cast it to Activity to find the
	 * counter view, so it has to be an Activity.
	 */
	protected Context mCtx;

	/**
	 * -1 when the attribute is missing, in which case the counter lookup finds nothing.
	 */
	protected int mIndexCountEmbeddedViewId;

	/**
	 * 0 means not set, and the inner layout then uses mOutterPaddingValue on all four sides.
	 */
	private int mItemPaddingValue = 0;

	/**
	 * Measured height of the last row InflateListBoxFromXML handled; it stays 0 while that row has
	 * not been measured, and getPageHeight treats 0 as unknown.
	 */
	private int mItemHeight = 0;

	/**
	 * Also overwritten per row by CheckListBoxAdapter and used by ContactsAdapter.newView as the
	 * placeholder icon.
	 */
	protected int mIconNormal = -1;
	protected int mIconHighlight = -1;
	protected int mIconOffsetX = 0;
	protected int mIconOffsetY = 0;
	/**
	 * When true, the row icon is set to GONE unless the item asks to hide it, in which case
	 * INVISIBLE wins.
	 */
	protected boolean mIconSetViewGone = false;
	/**
	 * Icon offsets 2 and 3 are computed by AddExtraIcons, not read from attributes.
	 */
	protected int mIcon2OffsetX = 0;
	protected int mIcon2OffsetY = 0;
	protected int mIcon3OffsetX = 0;
	protected int mIcon3OffsetY = 0;

	protected int mText1Size = 20;
	protected int mText1ColorNormal = 0xffffffff;
	protected int mText1ColorHighlight = 0xff000000;
	/**
	 * Used as the max width of text1; the two-line mode resets it to mText1WidthDefault.
	 */
	protected int mText1Width = WC;
	/**
	 * Copy of the width attribute taken in the constructor so that resets can restore it.
	 */
	protected int mText1WidthDefault = WC;
	protected int mText1Height = WC;
	protected int mText1OffsetX = 0;
	protected int mText1OffsetY = 0;
	/**
	 * When true, text1 may wrap to two lines; when false, it is forced to a single line.
	 */
	protected boolean mText1MaxLine = false;

	private int mText2Size = 20;
	private int mText2ColorNormal = 0xff888888;
	private int mText2ColorHighlight = 0xffffffff;
	private int mText2Width = WC;
	private int mText2Height = WC;
	private int mText2OffsetX = 0;
	private int mText2OffsetY = 0;

	private int mText3Size = 20;
	private int mText3ColorNormal = 0xff00ffff;
	private int mText3ColorHighlight = 0xffffffff;
	private int mText3Width = WC;	
	private int mText3Height = WC;
	private int mText3OffsetX = 0;
	private int mText3OffsetY = 0;

	private int mText4Size = 20;
	private int mText4ColorNormal = 0xffffffff;
	private int mText4ColorHighlight = 0xff888888;
	private int mText4Width = WC;
	private int mText4Height = WC;
	private int mText4OffsetX = 0;
	private int mText4OffsetY = 0;
    /**
     * Used for every text of an item whose getEnable() is false; this color takes priority over
     * the read color.
     */
    private int mTextColorDisable = 0xffcccccc;
    /**
     * Used for the texts of an enabled item whose getHasRead() is true.
     */
    private int mTextColorHasRead = 0xff888888;

	private int mText5Size = 20;
	private int mText5ColorNormal = 0xff888888;
	private int mText5ColorHighlight = 0xffffffff;
	
	private final String TAG = "ListBox"; 
	
	
	 /** Standard Constructor
	 * @param context The Context the view is running in, through which it can
	 *                access the current theme, resources, etc.
	 *                
	 * This constructor for the Java
	 * side instantiation.
	 */
	
	public ListBox(Context context) {
		// Reads no attributes and leaves mCtx null, so all styling stays at the field defaults.
		super(context);
	}
	
	/**
	 * Right padding given to text1 so it does not run under text3; it is measured once and reused
	 * for later rows, and is reset to 0 whenever a new row view with text1 is built.
	 */
	private int tv1_PaddingRight = 0;
	
	/**
	 * Constructor used when inflating from XML.
	 * 
	 * @param context
	 * @param attrs
	 */
	public ListBox(Context context, AttributeSet attrs) {
		super(context, attrs);

		mCtx = context;
		
		// Recycled at the end of the constructor once every attribute has been read.
		TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ListBox);
				
		// No field initializer assigns mDivView, so this branch always runs for a new view.
		if (mDivView  == null) {
			mDivView = new ImageView(mCtx);
		} 
		
		// Resource loads are skipped in the layout editor preview.
		if (!isInEditMode()) {
		divDrawable = mCtx.getResources().getDrawable(R.drawable.line_div);
		mDivView.setImageDrawable(divDrawable);
		}
		
        if (!isInEditMode()) {
			mDividerHeight = mCtx.getResources().getDimensionPixelSize(R.dimen.new_listbox_divid_height);
			mOutterPaddingValue = mCtx.getResources().getDimensionPixelSize(R.dimen.new_listbox_outter_padding_value);
		} else {
			// Fixed pixel values so the editor preview has dividers and padding.
			mDividerHeight = 3;
			mOutterPaddingValue = 5;
		}
        
        // attribute indices within R.styleable.ListBox
        mIndexCountEmbeddedViewId = a.getResourceId(R.styleable.ListBox_lbIndexCountEmbeddedViewId, -1);
		// Resource ids default to -1, and later code treats -1 as no resource.
		mBackgroundNormalID = a.getResourceId(R.styleable.ListBox_lbBackgroundNormal, -1);
		mBackgroundHighlightID = a.getResourceId(R.styleable.ListBox_lbBackgroundHighlight, -1);
		mDividerID = a.getResourceId(R.styleable.ListBox_lbDivider, -1);
		mDividerOffsetX = a.getDimensionPixelSize(R.styleable.ListBox_lbDividerOffsetX, 0);
		mDividerOffsetY = a.getDimensionPixelSize(R.styleable.ListBox_lbDividerOffsetY, 0);			
		mHeaderDividerEnable = a.getBoolean(R.styleable.ListBox_lbHeaderDividerEnable, false);
		mFooterDividerEnable = a.getBoolean(R.styleable.ListBox_lbFooterDividerEnable, false);
		mItemPaddingValue = a.getDimensionPixelSize(R.styleable.ListBox_lbItemPaddingValue, 0);	
		mShowVertLineEnable = a.getBoolean(R.styleable.ListBox_lbShowVertLine, true);
		mDisableTouch = a.getBoolean(R.styleable.ListBox_lbDisableTouch, false);
		// The default is the field's current value, true.
		mSelectionHighlightEnable = a.getBoolean(R.styleable.ListBox_lbSelectionHighlightEnable, mSelectionHighlightEnable);
		mSelectionHighlightResID = a.getResourceId(R.styleable.ListBox_lbSelectionHighlightResID, -1);
	
		mIconNormal = a.getResourceId(R.styleable.ListBox_lbIconNormal, -1);
		mIconHighlight = a.getResourceId(R.styleable.ListBox_lbIconHighlight, -1);
		mIconOffsetX = a.getDimensionPixelSize(R.styleable.ListBox_lbIconOffsetX, 0);
		mIconOffsetY = a.getDimensionPixelSize(R.styleable.ListBox_lbIconOffsetY, 0);
		mIconSetViewGone = a.getBoolean(R.styleable.ListBox_lbIconSetViewGone, false);

		// Sizes are pixel values and are later applied with COMPLEX_UNIT_PX, so no further scaling
		// happens.
		mText1Size = a.getDimensionPixelSize(R.styleable.ListBox_lbText1Size, 20);
		if (!isInEditMode()) {
		// Colors are read as integers; in the editor the field defaults are kept.
		mText1ColorNormal = a.getInteger(R.styleable.ListBox_lbText1ColorNormal, 0xffffffff);
		mText1ColorHighlight = a.getInteger(R.styleable.ListBox_lbText1ColorHighlight, 0xff000000);
		}
		mText1Width = a.getDimensionPixelSize(R.styleable.ListBox_lbText1Width, WC);
		// Keeps the attribute width so the two-line mode can restore it after a reset.
		mText1WidthDefault = mText1Width;
		mText1Height = a.getDimensionPixelSize(R.styleable.ListBox_lbText1Height, WC);
		mText1OffsetX = a.getDimensionPixelSize(R.styleable.ListBox_lbText1OffsetX, 0);
		mText1OffsetY = a.getDimensionPixelSize(R.styleable.ListBox_lbText1OffsetY, 0);
		// The lbText1Max2Line attribute feeds mText1MaxLine.
		mText1MaxLine = a.getBoolean(R.styleable.ListBox_lbText1Max2Line, false);

		mText2Size = a.getDimensionPixelSize(R.styleable.ListBox_lbText2Size, 20);
		if (!isInEditMode()) {
		mText2ColorNormal = a.getInteger(R.styleable.ListBox_lbText2ColorNormal, 0xff888888);
		mText2ColorHighlight = a.getInteger(R.styleable.ListBox_lbText2ColorHighlight, 0xffffffff);
		}
		mText2Width = a.getDimensionPixelSize(R.styleable.ListBox_lbText2Width, WC);
		mText2Height = a.getDimensionPixelSize(R.styleable.ListBox_lbText2Height, WC);
		mText2OffsetX = a.getDimensionPixelSize(R.styleable.ListBox_lbText2OffsetX, 0);
		mText2OffsetY = a.getDimensionPixelSize(R.styleable.ListBox_lbText2OffsetY, 0);

		mText3Size = a.getDimensionPixelSize(R.styleable.ListBox_lbText3Size, 20);
		if (!isInEditMode()) {
		mText3ColorNormal = a.getInteger(R.styleable.ListBox_lbText3ColorNormal, 0xff0000ff);
		mText3ColorHighlight = a.getInteger(R.styleable.ListBox_lbText3ColorHighlight, 0xffffffff);
		}
		mText3Width = a.getDimensionPixelSize(R.styleable.ListBox_lbText3Width, WC);
		mText3Height = a.getDimensionPixelSize(R.styleable.ListBox_lbText3Height, WC);
		mText3OffsetX = a.getDimensionPixelSize(R.styleable.ListBox_lbText3OffsetX, 0);
		mText3OffsetY = a.getDimensionPixelSize(R.styleable.ListBox_lbText3OffsetY, 0);
		
		mText4Size = a.getDimensionPixelSize(R.styleable.ListBox_lbText4Size, 20);
		if (!isInEditMode()) {
		mText4ColorNormal = a.getInteger(R.styleable.ListBox_lbText4ColorNormal, 0xff888888);
		mText4ColorHighlight = a.getInteger(R.styleable.ListBox_lbText4ColorHighlight, 0xff000000);
		}
		mText4Height = a.getDimensionPixelSize(R.styleable.ListBox_lbText4Height, WC);
		mText4OffsetX = a.getDimensionPixelSize(R.styleable.ListBox_lbText4OffsetX, 0);
		mText4OffsetY = a.getDimensionPixelSize(R.styleable.ListBox_lbText4OffsetY, 0);
		
		mText5Size = a.getDimensionPixelSize(R.styleable.ListBox_lbText5Size, 20);
		if (!isInEditMode()) {
		mText5ColorNormal = a.getInteger(R.styleable.ListBox_lbText5ColorNormal, 0xff888888);
		mText5ColorHighlight = a.getInteger(R.styleable.ListBox_lbText5ColorHighlight, 0xff000000);
		}
		
		// Fills the preview with 21 sample items, i from 0 to 20 inclusive, so the editor shows a
		// populated list.
		if (isInEditMode()) {
			// sample data for the layout editor
			ArrayList<ListItem> array = new ArrayList<ListItem>();
			for (int i = 0; i <= 20; i++) {
				ListItem listItem = new ListItem(R.drawable.icon_small_around04_off, ":" + i + "TextBox1TextBox1TextBox1TextBox1", "TextBox2TextBox2TextBox2TextBox2TextBox2TextBox2TextBox2TextBox2", "TextBox3TextBox3TextBox3TextBox3", "TextBox4TextBox4TextBox4TextBox4");
				array.add(listItem);	
			}
			// In edit mode initListData installs no listeners and does not look up the counter
			// view.
			initListData(array);
		}
		
		a.recycle();
	}

	
	
/** Sets the line divider of the list when it has no footer views yet.
*/
	
	public  void addFooterLine(){
		
		// A ListView created just before this call has no footers, so the divider is always
		// applied when the init methods call this.
		if (mList.getFooterViewsCount() <= 0) {
            mList.setFooterDividersEnabled(true);   
            mList.setDivider(divDrawable);
            mList.setDividerHeight(mDividerHeight);
        }
	}
	
	@SuppressWarnings( "deprecation" )

	public void initListData(ArrayList<ListItem> arr_data) {
		
		// The first call creates the adapter; later calls only swap the array into the existing
		// one.
		if (mListAdapter  == null) {
			mListAdapter = new ListBoxAdapter(mCtx, arr_data);
		} else {
			mListAdapter.setArray(arr_data);
		}
		
		// Every call builds a fresh ListView and adds it to this layout; mList then refers to the
		// newest one.
		mList = new ListView(mCtx);
		mList.setFocusable(true);
	 
		addFooterLine();

	    mList.setAdapter(mListAdapter);
		
		mList.setBackgroundColor(Color.TRANSPARENT);
		// A transparent cache color hint lets the list draw over the transparent background while
		// scrolling.
		mList.setCacheColorHint(0);
		//No border shadow
		mList.setVerticalFadingEdgeEnabled(false);
  	
		mList.setHeaderDividersEnabled(false);
		
		// Selector drawn as a solid color for the selected or pressed row.
		PaintDrawable selectPaint = new PaintDrawable(Color.rgb(255, 102, 0));
	    mList.setSelector(selectPaint);
	    
	    // initially put the first row at the top
		mList.setSelectionFromTop(0, 0);
		
		// The list becomes a child of this LinearLayout and is sized by its default layout params.
		addView(mList);

		if (!isInEditMode()) {
			mList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				  @Override
				  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						Log.d(TAG,"onItemSelected() position=" + position);
						// Position is zero-based and the counter is one-based: position 4 of 10
						// shows "5/10".
						updateListIndex(mIndexCount, position+1, mList.getCount());
					}
				  @Override
				  public void onNothingSelected(AdapterView<?> parent) {
					  Log.d(TAG,"onNothingSelected()");
				  }
			});

		mList.setOnKeyListener(new OnKeyListener(){
			  @Override
			  public boolean onKey(View v, int keyCode, KeyEvent event) {
				  	// The key handler returns this for every move it handles itself.
				  	boolean consumed = true;
				  	
					Log.d(TAG,"onKey() keyCode=" + keyCode +
							", event.getAction()=" + event.getAction()
							);

					int kAct = event.getAction();
					int kFlags = event.getFlags();
					int iSel = mList.getSelectedItemPosition();
					// up/down move one item, left/right move one page, a long press jumps to either end
				  if(keyCode== KeyEvent.KEYCODE_DPAD_DOWN && kAct== KeyEvent.ACTION_DOWN) {
					  // The long-press flag appears on a repeated key event once the key has been
					  // held, and it jumps to the last index.
					  if ((kFlags & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {
						  mList.setSelection(mListAdapter.mArray.size()-1);
						  return consumed;
					  }
					  
					  // getSelectedItemPosition is -1 when nothing is selected, so Down then
					  // selects row 0; on the last row the branch falls through to return false.
					  if (iSel < mListAdapter.mArray.size()-1) {
						  mList.setSelection(iSel+1);
						  return consumed;
					  }
				  }  else if(keyCode==KeyEvent.KEYCODE_DPAD_UP && kAct== KeyEvent.ACTION_DOWN) {
					  if ((kFlags & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {
						  mList.setSelection(0);
						  return consumed;
					  }
					  
					  if (iSel > 0) {
						  mList.setSelection(iSel-1);
						  return consumed;
					  }
				  } else 	if(keyCode== KeyEvent.KEYCODE_DPAD_RIGHT && kAct== KeyEvent.ACTION_DOWN) {
					  if ((kFlags & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {
						  mList.setSelection(mListAdapter.mArray.size()-1);
						  return consumed;
					  }
					  
					  // Page size comes from the visible span: first 3 and last 8 give 5, so the
					  // move is 6; from row 4 that reaches 10, which is clamped to size-1.
					  int iPage = mList.getLastVisiblePosition() - mList.getFirstVisiblePosition();
					  iSel += (iPage+1);		

					  if (iSel > mListAdapter.mArray.size()-1) {
						  iSel = mListAdapter.mArray.size()-1;
					  }
					  mList.setSelection(iSel);
					  return consumed;
				  }  else if(keyCode== KeyEvent.KEYCODE_DPAD_LEFT && kAct== KeyEvent.ACTION_DOWN) {
					  if ((kFlags & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {
						  mList.setSelection(0);
						  return consumed;
					  }
					  
					  int iPage = mList.getLastVisiblePosition() - mList.getFirstVisiblePosition();
					  // Moving left by a page is clamped at row 0.
					  iSel -= (iPage+1);
					  if (iSel < 0) {
						  iSel = 0;
					  }
					  mList.setSelection(iSel);
					  return consumed;
				  }   
				  // Other keys, key-up events and a Down or Up press already at an end return
				  // false, so default handling takes over.
				  return false;
			  }
			});

		// findViewById returns null when the Activity has no view with this id, including -1.
		mIndexCount = ((TextView) ((Activity) mCtx).findViewById(mIndexCountEmbeddedViewId));
		    
		    // Shows "1/N" at once, or empty text when the list has no items.
		    updateListIndex(mIndexCount, 1, mList.getCount());
			if (mIndexCount != null) {
				mIndexCount.invalidate();
			}
			
			if (mIndexCount != null) {
			// This variant keeps the counter in step with scrolling; the else branch does the same
			// bookkeeping without the counter.
			mList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
			
					if (scrollState == SCROLL_STATE_IDLE)
						Log.i("listbox", "scrollState == SCROLL_STATE_IDLE");
				
					if (mScrollListener != null) {
						mScrollListener.onScrollStateChanged(view, scrollState);
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					
					// The counter text is rewritten only when the first visible row or the total
					// changes, so repeated onScroll calls with the same values skip setText.
					boolean bPosChanged = !((mCurrFirstVisibleIndex == firstVisibleItem)&&(mTotalItemCount == totalItemCount));
	  
					// Stored for getCurrentPosition and the page-scroll methods.
					mCurrFirstVisibleIndex = firstVisibleItem;
					mVisibleItemCount	=	visibleItemCount;	
					mTotalItemCount		=	totalItemCount;

					
					if (bPosChanged) 
						updateListIndex(mIndexCount, firstVisibleItem+1, totalItemCount);
					
					if (mScrollListener != null) {
						mScrollListener.onScroll(view, firstVisibleItem,
								visibleItemCount, totalItemCount);
					}
					
				}
				
			});
			} else {
				// No counter view exists, so only the scroll fields are kept and the events are
				// forwarded.
				mList.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						if (mScrollListener != null) {
							mScrollListener.onScrollStateChanged(view, scrollState);
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						
						mCurrFirstVisibleIndex = firstVisibleItem;
						mVisibleItemCount = visibleItemCount;
						mTotalItemCount   = totalItemCount;

						if (mScrollListener != null) {
							mScrollListener.onScroll(view, firstVisibleItem,
									visibleItemCount, totalItemCount);
						}

					}
					
				});
			}
		}
	}
	
	/**
	 * A lighter setup than initListData: it installs no selector, key listener or forwarding to
	 * mScrollListener, and the counter follows the first visible row on every onScroll.
	 */
	public void initContactsData(Cursor c) {

		mContactsAdapter = new ContactsAdapter(
    			mCtx,
    			c);

		mList = new ListView(mCtx);
		mList.setFocusable(true);
		addFooterLine();
		mList.setAdapter(mContactsAdapter);
		mList.setBackgroundColor(Color.TRANSPARENT);
		mList.setCacheColorHint(0);
		//No border shadow
		mList.setVerticalFadingEdgeEnabled(false);
  	
		mList.setHeaderDividersEnabled(false);
        
		addView(mList);

		// This lookup is not guarded by isInEditMode, unlike the one in initListData.
		mIndexCount = ((TextView) ((Activity) mCtx).findViewById(mIndexCountEmbeddedViewId));

		if (mIndexCount != null) {
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// First visible row 0 of 25 shows "1/25".
				updateListIndex(mIndexCount, firstVisibleItem + 1, totalItemCount);
			}
		});
		}
	}
	
	/**
	 * mUseCheckBox stays true afterward, so later refreshes also get checkbox icons.
	 */
	public void initCheckListData(ArrayList<ListItem> arr_data) {

		mUseCheckBox = true;

		initListData(arr_data);
	}

	

	/**
	 * Derives the offsets of the second and third icons from the height of the normal background
	 * bitmap, so lbBackgroundNormal has to name a decodable image. With a height of 80, icon2H 30
	 * and icon3H 20: icon2 y = (80-30)>>1 = 25, which centers it, and icon3 y = 40+((40-20)>>1) =
	 * 50, which centers it in the lower half.
	 */
	public void AddExtraIcons(int icon2W, int icon2H, int icon3W, int icon3H) {
		
		BitmapFactory.Options bmOpt;
		// Chooses how the decode options are built from the SDK level compared with DONUT.
		if (NaviKing.SDKVersion >= Build.VERSION_CODES.DONUT) {
			bmOpt = newBitmapOption.getDecodeBitmapOption(); 
		} else {
			bmOpt = new BitmapFactory.Options();
		}
	
		Bitmap BG = NaviKingUtils.readBitmap(mCtx.getResources(), mBackgroundNormalID, bmOpt);
		
		// Icon2 sits 3 px left of text3's x offset, and icon3 sits a further 2 px plus its own
		// width to the left of icon2.
		mIcon2OffsetX = mText3OffsetX-3;
		mIcon2OffsetY = (BG.getHeight()-icon2H)>>1;
		mIcon3OffsetX = mIcon2OffsetX-2-icon3W;
		mIcon3OffsetY = (BG.getHeight()>>1)+(((BG.getHeight()>>1)-icon3H)>>1);
	}
	
	/**
	 * Replaces the list array data with the new array data.
	 * @param arr_data the new items
	 */
	
	public void refreshListData(ArrayList<ListItem> arr_data) {
		// mList must already exist; setting the adapter again makes the ListView reload its rows
		// from the new array, and the counter restarts at "1/count".
		if (mListAdapter == null) mListAdapter = new ListBoxAdapter(mCtx, arr_data);
		mListAdapter.setArray(arr_data);
		mList.setAdapter(mListAdapter);
		
		mCurrFirstVisibleIndex = mList.getFirstVisiblePosition();
		updateListIndex(mIndexCount, 1, mList.getCount());
	}
	
	
	/**
	 * Updates the index count text as "current/total", or clears it when the list is empty.
	 */
	
	private void updateListIndex( TextView _mIndexCount, int _mCurrentIndex, int _mTotalIndex){
		// Emptiness is checked on mList rather than on the total argument. A current value above
		// the total is clamped to it (12 of 10 shows "10/10"), and a negative one shows as 0.
		if (_mIndexCount != null) {
			if (mList.getCount() == 0) {
				_mIndexCount.setText("");
			} else {
				if (_mCurrentIndex > _mTotalIndex) {
					_mCurrentIndex = _mTotalIndex;
				}
				_mIndexCount.setText((_mCurrentIndex < 0 ? 0 : _mCurrentIndex)
						+ "/" + _mTotalIndex);
			}
		}
	}
	
	/**
	 * To call adapter notifyDataSetChanged for GUI update after data cur has been altered
	 */
	public void notifyDataSetChanged() {
		// Only the ListItem adapter is notified; the contacts adapter is not touched here.
		if ( mListAdapter != null ) {
			mListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Binds a new adapter to the cursor; the scroll listener from initContactsData stays attached.
	 */
	public void refreshContactsData(Cursor c) {

		mContactsAdapter = new ContactsAdapter(
    			mCtx,
    			c);
		mList.setAdapter(mContactsAdapter);
	}
	
	/**
	 * Same rebinding as refreshListData, but the counter and the stored first-visible index are
	 * left as they are.
	 */
	public void refreshCheckListData(ArrayList<ListItem> arr_data) {

		if (mListAdapter == null) mListAdapter = new ListBoxAdapter(mCtx, arr_data);
		mListAdapter.setArray(arr_data);
		mList.setAdapter(mListAdapter);

	}
	
	/**
	 * Replaces the item at the given index by a copy marked for refresh, so its view is rebuilt.
	 * @param iItem index of the item
	 */
	
	public void refreshItemAt (int iItem) {
		
		// Out-of-range indexes are ignored; mListAdapter must already exist.
		if ( (iItem < 0) || (iItem >= mListAdapter.mArray.size()) )
			return;
		
		ListItem oldItem = mListAdapter.mArray.get(iItem);
		// Setting the flag on the clone makes InflateListBoxFromXML reapply sizes, layout rules
		// and background even when the row view is recycled.
		ListItem newItem = oldItem.clone();
		
		newItem.setNeedRefresh(true);
		
		mListAdapter.mArray.set(iItem, newItem);
		// Reassigns the same list, so the array contents are unchanged apart from the replaced
		// item.
		mListAdapter.setArray(mListAdapter.mArray);
		
		// Makes the ListView rebuild its visible rows through getView.
		mListAdapter.notifyDataSetChanged();
		
  	// The index text is one-based, so 1 is added to iItem.
  	updateListIndex(mIndexCount, iItem + 1, mList.getCount());
		
	}
	
	
	/**
	 * @param onItemClickListener listener for item clicks of the inner list
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		// Delegates to the inner list, so an init method must have run first.
		mList.setOnItemClickListener(onItemClickListener);
	}
	
	public AdapterView.OnItemClickListener getOnItemClickListener() {
		return mList.getOnItemClickListener();
	}

	public void setSelection(int position) {
		mList.setSelection(position);
	}

	
    /**
     * Affects only row views built new afterward, because the line settings of text1 are applied
     * only when bNewView is true.
     */
    public void setText1MaxLine2(boolean bMaxLine){
		mText1MaxLine = bMaxLine;
	}

	/**
	 * Returns the first visible row recorded by the last onScroll or by refreshListData.
	 */
	public int getCurrentPosition() {
		return mCurrFirstVisibleIndex;
	}
	
	public int getVisibleItemCount(){
	  return mVisibleItemCount; 	
	}
	public int getTotalItemCount(){
	  return mTotalItemCount; 	
	}
 	
	/**
	 * Puts the given row at the top of the list with zero offset.
	 */
	public void setFirstVisiblePos(int position) {
		mList.setSelectionFromTop(position, 0);
	}
	
	
	/** Scrolls to the current position. Currently the current position is defined by the top item
	 * on the list view page.  
	 */

	public void setToCurrentPosition() {
		setToCurrentPosition(mCurrFirstVisibleIndex);
	}
	
	/** Scrolls to the position given. Currently the current position is defined by the top item
	 * on the list view page.
	 * @param _currentIndex mCurrFirstVisibleIndex or  mCurrSelIndex
	 */
	
	public void setToCurrentPosition( int _currentIndex ){
		// Moves the given row to the top edge of the list.
		mList.setSelectionFromTop(_currentIndex, 0);
	}
	
	/** Specify the position that will be highlighted 
	 * @param position the item index
	 */
	public void setHighlightPos(int position) {
		// Read only when a row's background is built, that is for a new view or a refreshed item;
		// rows already on screen keep their background until then, and -1 means no highlight.
		mHighlightPos = position;
	}

	/**
	 * With first row 12 and a page of 5 this goes to 7; from row 3 it is clamped to 0.
	 */
	public void scrollToPreviousPage() {
		int pageHeight = getPageHeight();
		int newIndex = mCurrFirstVisibleIndex - pageHeight;
		if ( newIndex<0 )
			newIndex = 0;
		
		setToCurrentPosition(newIndex);
	}
	
	public void scrollToNextPage() {
		int pageHeight = getPageHeight();
		int newIndex = mCurrFirstVisibleIndex + pageHeight;
		// Keeps the last page full: with 20 rows and a page of 5, from row 18 the target 23
		// becomes 15.
		if ( newIndex>(mList.getCount() - pageHeight) )
			newIndex = mList.getCount() - pageHeight;
				
		setToCurrentPosition(newIndex);
	}
	
	/**
	 * A list height of 400 with rows of 80 gives 5 rows per page.
	 */
	private int getPageHeight() {
		// items per page: by measured item height if known, else the visible item count
		return mItemHeight==0? mVisibleItemCount: mList.getHeight()/mItemHeight;
	}
	
	
	/** set the inflate listbox item content seperated from the getView()
	* @param item1
	* @param rLayout
	* @param bNewView
	* @param position
	*/ 
  public void InflateListBoxFromXML(ListItem item1, FrameLayout rLayout, boolean bNewView,
      int position) {  

  	
    // Views are looked up by layout ids. Content, colors and visibility are set on every call
    // because a recycled row still shows the previous item's values, while size, line mode,
    // background and padding are redone only when bNewView or the item's refresh flag is true.
    ImageView imageIcon = (ImageView) rLayout.findViewById(R.id.layout_icon);    
    ViewGroup iLayout = (ViewGroup) rLayout.findViewById(R.id.inner_layout);
  
    TextView tv1 = (TextView) rLayout.findViewById(R.id.layout_text1);                  
    TextView tv2 = (TextView) rLayout.findViewById(R.id.layout_text2);         
    TextView tv3 = (TextView) rLayout.findViewById(R.id.layout_text3);                   
    TextView tv4 = (TextView) rLayout.findViewById(R.id.layout_text4); 
    TextView tv5 = (TextView) rLayout.findViewById(R.id.layout_text5); 
    
    TextView tvTrafficLine = (TextView) rLayout.findViewById(R.id.layout_traffic_line); 
    ImageView icTraffic = (ImageView) rLayout.findViewById(R.id.layout_icon_cctv);
    
    // An icon exists when the item has either a resource id or a bitmap.
    boolean bMainIconExist = (item1.getNormalResId() != -1 || item1.getEngineBmp() != null);
    boolean bHideMainIcon = item1.getHideMainIcon();
    
    boolean bText1Exist = (item1.getText() != null);
    boolean bText2Exist = (item1.getText2() != null);
    boolean bText3Exist = (item1.getTextDist() != null);
    boolean bText4Exist = (item1.getTextUnit() != null);
    boolean bText5Exist = (item1.getText5Extra() != null);
    // -1 for the color and 0 or less for the icon id mean absent.
    boolean bTrafficLineExist = (item1.getCCTVColor() != -1);
    boolean bTrafficIconExist = (item1.getIcon3ResId() > 0);
    
    boolean bEnabled = item1.getEnable();
    boolean bNeedRefresh = item1.getNeedRefresh();
    boolean bRead = item1.getHasRead();
    
    if ( bMainIconExist ) {
          // on SDK version 3 the icon padding depends on the current dialog layout
          if (!isInEditMode() && NaviKing.SDKVersion == Build.VERSION_CODES.CUPCAKE) {
          	// The icon's top padding depends on which dialog layout is current.
          	int currentLayout = SceneManager.getCurrentViewLayoutResId();
          	if (currentLayout != R.layout.navi_routing_path_dialog
          			&& currentLayout != R.layout.navi_trip_plan_dialog) {
          		imageIcon.setPadding(0, 42, 0, 0);
          	} else {
          		imageIcon.setPadding(0, 60, 0, 0);
          	}
          }
          
    		// The pressed state is added first because StateListDrawable uses the first state set
    		// that matches, and the empty set matches everything.
    		if (!mDisableTouch && item1.getHighlightResId() != -1) {
    			StateListDrawable sld = new StateListDrawable();
    			sld.addState(new int[] {android.R.attr.state_pressed}, mCtx.getResources().getDrawable(item1.getHighlightResId()));    			
    			if (item1.getNormalResId() != -1)
    				sld.addState(new int[] {}, mCtx.getResources().getDrawable(item1.getNormalResId()));
    			else {
    				// Without a resource id, the item's bitmap is wrapped as the default state.
    				sld.addState(new int[] {}, new BitmapDrawable(item1.getEngineBmp()));
    			}
    			imageIcon.setImageDrawable(sld);
    		} else {
    			if (item1.getNormalResId() != -1)
  					imageIcon.setImageResource(item1.getNormalResId());
  				else {
  					imageIcon.setImageBitmap(item1.getEngineBmp());
  				}
    		}
  			
  			// Restores the visibility that the hide checks below may have changed on a recycled
  			// row.
  			if (imageIcon.getVisibility() != View.VISIBLE) {
  				imageIcon.setVisibility(View.VISIBLE);
  			}
    	}
    			
    	if (imageIcon != null) {
    		// Hiding keeps the icon's space (INVISIBLE), while mIconSetViewGone removes it from
    		// layout (GONE).
    		if (bHideMainIcon) {
				imageIcon.setVisibility(View.INVISIBLE);
			} else if (mIconSetViewGone) {
  				imageIcon.setVisibility(View.GONE);
  			} 
    	}
    
			
					if (bText1Exist) {
						tv1.setText(item1.getText());
						
						// Text style is set only on new views; a recycled view keeps the style set
						// when it was built.
						if (bNewView) {						
							tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText1Size);
							// Cleared so the padding is measured again for this new view further
							// down.
							tv1_PaddingRight = 0;
							
							if (!mText1MaxLine) {
							tv1.setSingleLine(true);
							} else {
								tv1.setMaxLines(2);
								tv1.setSingleLine(false);
								// Resetting these shared fields also affects every row built
								// later.
								mText1Height = WC;
								mText1Width = mText1WidthDefault;
							}
							tv1.setEllipsize(TextUtils.TruncateAt.END);
							tv1.setMaxWidth(mText1Width);
						}
					
						// Color priority is disabled, then read, then a pressed-aware list unless
						// touch is disabled, then the plain normal color.
						if (!bEnabled) {
							tv1.setTextColor(mTextColorDisable);
						} else if (bRead) {		
							tv1.setTextColor(mTextColorHasRead);
						} else if (!mDisableTouch) {
							// The pressed state comes first so it is matched before the empty
							// default set.
							tv1.setTextColor( 
									new ColorStateList(new int[][] { 
											new int[] { android.R.attr.state_pressed },
											new int[] {}}, 
											new int[] {mText1ColorHighlight, mText1ColorNormal  }));
						} else {
							tv1.setTextColor(mText1ColorNormal);
						}
					} // end bText1Exist 
			    	
					if (bText2Exist) {
						tv2.setText(item1.getText2());
						tv2.setVisibility(View.VISIBLE);
						
						// The refresh flag also makes a recycled view reapply the text2 style.
						if (bNewView || bNeedRefresh) {	
							tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText2Size);
							tv2.setSingleLine(true);
							tv2.setEllipsize(TextUtils.TruncateAt.END);
						}

						if (!bEnabled) {
							tv2.setTextColor(mTextColorDisable);
						} else if (bRead) {		
							tv2.setTextColor(mTextColorHasRead);
						} else  if (!mDisableTouch) {
							tv2.setTextColor( 
									new ColorStateList(new int[][] { 
											new int[] { android.R.attr.state_pressed },
											new int[] {}}, 
											new int[] {mText2ColorNormal, mText2ColorNormal  }));
						} else{
							tv2.setTextColor(mText2ColorNormal);
						}
									
					} else {
						tv2.setVisibility(View.GONE);
					} 												

					if (bText3Exist) {
						tv3.setText(item1.getTextDist());
						tv3.setVisibility(View.VISIBLE);
						
						if (bNewView || bNeedRefresh) {	
							tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText3Size);
							tv3.setGravity(Gravity.RIGHT);
						}
					
						if (!bEnabled) {
							tv3.setTextColor(mTextColorDisable);
						} else if (bRead) {		
							tv3.setTextColor(mTextColorHasRead);
						} else  if (!mDisableTouch) {
							tv3.setTextColor( 
									new ColorStateList(new int[][] { 
											new int[] { android.R.attr.state_pressed },
											new int[] {}}, 
											new int[] {mText3ColorHighlight, item1.getTextDist().equals(mCtx.getString(R.string.info_history_unknown))? 0xff888888:mText3ColorNormal  }));
						} else{
							tv3.setTextColor(item1.getTextDist().equals(mCtx.getString(R.string.info_history_unknown))? 0xff888888:mText3ColorNormal);
						}
						
						if ((tv3.getVisibility() == View.VISIBLE) && (bNewView || bNeedRefresh)) {	
							// The cast requires text1 to sit in a RelativeLayout in
							// inflate_listbox_layout.
							RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) tv1.getLayoutParams();
							// align the right edge of text1 with the right edge of text3
							rl.addRule(RelativeLayout.ALIGN_RIGHT, R.id.layout_text3 );
						}
						
					}  else {
						tv3.setVisibility(View.GONE);
					}
				

					if (bText4Exist) {
						tv4.setText(item1.getTextUnit());
						tv4.setVisibility(View.VISIBLE);
						
						if (bNewView || bNeedRefresh) {	
							tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText4Size);
							tv4.setGravity(Gravity.RIGHT);
						}
						
						if (!bEnabled) {
							tv4.setTextColor(mTextColorDisable);
						} else if (bRead) {		
							tv4.setTextColor(mTextColorHasRead);
						} else {
							tv4.setTextColor( 
									new ColorStateList(new int[][] { 
											new int[] { android.R.attr.state_pressed},
											new int[] {}}, 
											new int[] {mText4ColorNormal, mText4ColorNormal  }));
						}

					} else {
						tv4.setVisibility(View.GONE);
					} 	
					
					if ( bText5Exist ) {
						tv5.setText(item1.getText5Extra());
						tv5.setVisibility(View.VISIBLE);
						
						if (bNewView || bNeedRefresh) {	
							tv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText5Size);
						}
						
						if (!bEnabled) {
							tv5.setTextColor(mTextColorDisable);
						} else if (bRead) {		
							tv5.setTextColor(mTextColorHasRead);
						} else {
							tv5.setTextColor(
									new ColorStateList(new int[][] { 
											new int[] { android.R.attr.state_pressed},
											new int[] {}}, 
											new int[] {mText5ColorNormal, mText5ColorNormal  }));
						}
					} else {
						tv5.setVisibility(View.GONE);
					}	
					
					// The icon is hidden again when the item has none, so a recycled row does not
					// keep an old icon.
					if (bTrafficIconExist) {
						icTraffic.setImageResource(item1.getIcon3ResId());
						icTraffic.setVisibility(View.VISIBLE);
					} else {
						icTraffic.setVisibility(View.GONE);
					}
					
					// the traffic line color is set on every call, since recycled views keep the old one
					if (bTrafficLineExist) {
						tvTrafficLine.setBackgroundColor(item1.getCCTVColor());
						tvTrafficLine.setVisibility(View.VISIBLE);
						// Above HONEYCOMB the traffic line gets a right margin of 30.
						if (NaviKing.SDKVersion > Build.VERSION_CODES.HONEYCOMB) 
							((ViewGroup.MarginLayoutParams) tvTrafficLine.getLayoutParams()).
									setMargins(0,0,30,0);
					} else {
						tvTrafficLine.setVisibility(View.GONE);
					} 
					
					// The background and padding are rebuilt only for a new view or a refreshed
					// item.
					if (bNewView || bNeedRefresh) {
						StateListDrawable bg_sld = new StateListDrawable();
						// The highlight needs the feature enabled, a set position and a matching
						// row.
						boolean bHighlighEnable = mSelectionHighlightEnable
								&& (mHighlightPos != -1)
								&& (position == mHighlightPos);
						ColorDrawable dgCd = new ColorDrawable(Color.rgb(255,
								102, 0));
						ColorDrawable normalCd = new ColorDrawable(
								Color.TRANSPARENT);
						// Pressed is added before the default so it takes precedence.
						bg_sld.addState(
								new int[] { android.R.attr.state_pressed }, dgCd);
						if (bHighlighEnable) {
							nineSelecDrawable = (NinePatchDrawable) mCtx
									.getResources().getDrawable(R.drawable.highlite);
							bg_sld.addState(new int[] {}, nineSelecDrawable);

						} else {
							bg_sld.addState(new int[] {}, normalCd);
						}

						// A padding of 0 means the attribute was not set.
						boolean bUserSettingPadding = (mItemPaddingValue != 0);

						if (bUserSettingPadding) {
							// vertical padding from the item padding attribute
							iLayout.setPadding(mOutterPaddingValue, mItemPaddingValue,
									mOutterPaddingValue, mItemPaddingValue);
						} else {
							// inner layout uses the outer padding value on all sides
							iLayout.setPadding(mOutterPaddingValue, mOutterPaddingValue,
									mOutterPaddingValue, mOutterPaddingValue);
						}

						rLayout.setBackgroundDrawable(bg_sld);
					}
				
				
				// Measures only while no padding is cached, which means once per new view that has
				// text3, or for a refreshed item when nothing is cached.
				if ((bText3Exist) && (bNewView || bNeedRefresh)) {
					if (tv1_PaddingRight == 0) {
						try {

							// An UNSPECIFIED measure gives text3 its natural width: 60 plus
							// paddings of 5 and 5 gives 70, and with a traffic line the padding
							// doubles to 140.
							rLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
									View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
							int tv3_Width = tv3.getMeasuredWidth()
									+ tv3.getPaddingRight() + tv3.getPaddingLeft();

							if (bTrafficLineExist) {
								tv1_PaddingRight = (tv3.getMeasuredWidth()
										+ tv3.getPaddingLeft()
										+ tv3.getPaddingRight())
										* 2;
							} else {
								tv1_PaddingRight = tv3_Width;
							}
							DebugHelper.checkOpen();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					tv1.setPadding(tv1.getPaddingLeft(), tv1.getPaddingTop(),
							tv1_PaddingRight, tv1.getPaddingBottom());	
				}
				
				// Holds 0 when this row has not been measured yet, which makes getPageHeight use
				// the visible count instead.
				mItemHeight = rLayout.getMeasuredHeight();
  }

	/**
	 * Keeps the caller's list reference itself, so later changes to that list appear after
	 * notifyDataSetChanged.
	 */
	private class ListBoxAdapter extends BaseAdapter {
		private Context mCtx;
		private ArrayList<ListItem> mArray;

		public ListBoxAdapter (Context ctx, ArrayList<ListItem> arr_data) {
			mCtx = ctx;
			mArray = arr_data;
		}

		
		@Override
		public int getCount() {
			return mArray.size();
		}

		@Override
		public Object getItem(int position) {
			return mArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is simply the position.
			return position;
		}
		
		@Override
		public View getView(int position, View ConverView, 
				ViewGroup parent) {
				boolean bNewView = true;
				// A null convert view means the row must be inflated and fully styled.
				bNewView = (ConverView == null);
				
				FrameLayout rLayout;
				if (!bNewView) {
					rLayout = (FrameLayout) ConverView;
				} else {
					LayoutInflater mInflater = (LayoutInflater) mCtx.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
					// Inflated without a parent; the ListView supplies layout params when it adds
					// the row.
					rLayout = (FrameLayout) mInflater.inflate(R.layout.inflate_listbox_layout, null);  
				}
				
			    // With an empty array the inflated row is returned without being filled.
			    if (mArray.size() != 0) {
					ListItem item1 = mArray.get(position);			
					// Checkbox mode writes the icon ids into the caller's ListItem objects before
					// the row is filled.
					if (mUseCheckBox) {
						if (item1.getCheck()) {
							item1.setNormalResId(R.drawable.checkbox_checked);
							item1.setHighlightResId(R.drawable.checkbox_checked_on);
						} else {
							item1.setNormalResId(R.drawable.checkbox_unchecked);
							item1.setHighlightResId(R.drawable.checkbox_unchecked_on);
						}
					}	
						
					InflateListBoxFromXML(item1, rLayout, bNewView, position);
				}
		
				return rLayout;
		}
					
		/**
		 * Does not notify; callers either set the adapter again or call notifyDataSetChanged.
		 */
		public void setArray(ArrayList<ListItem> arr_data) {
			mArray = arr_data;
		}
	}

	/**
	 * Builds rows in code on an AbsoluteLayout, placing each view at the offsets read from
	 * attributes. A new row creates its views and tags them with the ListBox id constants, and a
	 * recycled row finds them again by those ids.
	 */
	private class CheckListBoxAdapter extends BaseAdapter {
		private Context mCtx;
		private ArrayList<ListItem> mArray;

		public CheckListBoxAdapter (Context ctx, ArrayList<ListItem> arr_data) {
			mCtx = ctx;
			mArray = arr_data;
		}

		
		@Override
		public int getCount() {
			return mArray.size();
		}

		@Override
		public Object getItem(int position) {
			return mArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View ConverView, 
				ViewGroup parent) {
			boolean bNewView;
			AbsoluteLayout aLayout;
			
			if (ConverView == null) {
				aLayout = new AbsoluteLayout(mCtx);
				bNewView = true;
			} else {
				aLayout = (AbsoluteLayout) ConverView;
				bNewView = false;
			}
		
			if (mArray.size() != 0) {
				ImageView ivBg;

				// The background image is created only when a normal background resource is set.
				if (mBackgroundNormalID != -1) {
					if (bNewView) {
						ivBg = new ImageView(mCtx);
						ivBg.setId(ListBox.ID_IMG_BG);					
					} else {
						ivBg = (ImageView) aLayout.findViewById(ListBox.ID_IMG_BG);
					}

					if (!mDisableTouch && mBackgroundHighlightID != -1) {
						StateListDrawable sld = new StateListDrawable();
						sld.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(mBackgroundHighlightID));
						// The selected row uses mSelectionHighlightResID instead of the normal
						// background.
						if (mSelectionHighlightEnable && 
								(mHighlightPos != -1) && 
								(mSelectionHighlightResID != -1) &&							
								(position == mHighlightPos))
							sld.addState(new int[]{}, getResources().getDrawable(mSelectionHighlightResID));
						else
							sld.addState(new int[]{}, getResources().getDrawable(mBackgroundNormalID));
						ivBg.setImageDrawable(sld);
					} else {
						if (mSelectionHighlightEnable && 
								(mHighlightPos != -1) && 
								(mSelectionHighlightResID != -1) &&
								(position == mHighlightPos))
							ivBg.setImageResource(mSelectionHighlightResID);
						else
							ivBg.setImageResource(mBackgroundNormalID);
					}
					
					// Views are added only once, when the row is new; recycled rows update the
					// existing views in place.
					if (bNewView) 
						aLayout.addView(ivBg, 
								new AbsoluteLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT, 
										LayoutParams.WRAP_CONTENT,
										0, 0));
				
				}
				
				ListItem item = mArray.get(position);
				
				// pick the checkbox icons from the item's check status; disabled items get none
				if (item.getEnable()) {
				if (item.getCheck()) {
					// These shared fields keep the values of the last row built, and
					// ContactsAdapter.newView later reads mIconNormal.
					mIconNormal = R.drawable.checkbox_checked;
					mIconHighlight = R.drawable.checkbox_checked_on;
				} else {
					mIconNormal = R.drawable.checkbox_unchecked;
					mIconHighlight = R.drawable.checkbox_unchecked_on;
				}
				} else {
					mIconNormal = -1;
					mIconHighlight = -1;
				}
				
				// The chosen ids are written into the item, so the caller's ListItem objects
				// change too.
				item.setNormalResId(mIconNormal);
				item.setHighlightResId(mIconHighlight);
				
				
				
				ImageView ivIconN;
				if (bNewView) {
					ivIconN = new ImageView(mCtx);
					ivIconN.setId(ListBox.ID_IMG_ICON);
					ivIconN.setScaleType(ImageView.ScaleType.CENTER);
				} else {
					ivIconN = (ImageView) aLayout.findViewById(ListBox.ID_IMG_ICON);
				}
				
				if (!mDisableTouch) {
					StateListDrawable sld = new StateListDrawable();
					// The pressed icon is added only when the item has one.
					if (item.getHighlightResId() != -1)
						sld.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(item.getHighlightResId()));
					if (item.getNormalResId() != -1)
						sld.addState(new int[]{}, getResources().getDrawable(item.getNormalResId()));
					else {
						sld.addState(new int[] {}, new BitmapDrawable(item.getEngineBmp()));
					}
					ivIconN.setImageDrawable(sld);
				} else {
					if (item.getNormalResId() != -1)
						ivIconN.setImageResource(item.getNormalResId());
					else {
						ivIconN.setImageBitmap(item.getEngineBmp());
					}
				}
				// The icon is placed at the offsets from the icon attributes.
				if (bNewView)
					aLayout.addView(ivIconN, 
							new AbsoluteLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT, 
									LayoutParams.WRAP_CONTENT,
									mIconOffsetX, mIconOffsetY));
			
				TextView txv1;	
				if (item.getText() != null) {
					if (bNewView) {
						txv1 = new TextView(mCtx);
						txv1.setId(ListBox.ID_TXT_1);						
						txv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText1Size);
						// When text2 is present, text1 may wrap and its width and height are reset
						// to the defaults.
						if (item.getText2() != null) {
							txv1.setSingleLine(false);
							mText1Height = WC;
							mText1Width = mText1WidthDefault;
						} else {
							txv1.setSingleLine(true);
						}
						txv1.setEllipsize(TextUtils.TruncateAt.END);

						txv1.setMaxWidth(mText1Width);
					} else {
						txv1 = (TextView) aLayout.findViewById(ListBox.ID_TXT_1);
					}
					
					if (!item.getEnable()) {
						// disabled item text color
						txv1.setTextColor(mTextColorDisable);
					} else {
					if (!mDisableTouch) {
						txv1.setTextColor( 
								new ColorStateList(new int[][] { 
										new int[] { android.R.attr.state_pressed },
										new int[] {}}, 
										new int[] {mText1ColorHighlight, mText1ColorNormal  }));
					} else {
						txv1.setTextColor(mText1ColorNormal);
					}
					} 
					txv1.setText(item.getText());
					if (bNewView) {
						aLayout.addView(txv1, new AbsoluteLayout.LayoutParams(
								mText1Width, mText1Height, mText1OffsetX, mText1OffsetY));
					}
					
					if (item.getText2() != null) {						
						TextView txv2;
						if (bNewView) {
							txv2 = new TextView(mCtx);
							txv2.setId(ListBox.ID_TXT_2);
							txv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText2Size);
							txv2.setSingleLine(true);
							txv2.setEllipsize(TextUtils.TruncateAt.END);
							txv2.setMaxWidth(mText2Width);
						} else {
							txv2 = (TextView) aLayout.findViewById(ListBox.ID_TXT_2);
						}
						
						try {
						txv2.setText(item.getText2());
						} catch (NullPointerException npe){
							txv2.setText("");
							npe.printStackTrace();
						}
						
						if (!item.getEnable()) {
							txv2.setTextColor(mTextColorDisable);
						} else  if (!mDisableTouch) {
							txv2.setTextColor( 
									new ColorStateList(new int[][] { 
											new int[] { android.R.attr.state_pressed },
											new int[] {}}, 
											new int[] {mText2ColorHighlight, mText2ColorNormal  }));
						} else {
							txv2.setTextColor(mText2ColorNormal);
						}						
						if (bNewView) 
							aLayout.addView(txv2, 
									new AbsoluteLayout.LayoutParams(mText2Width, mText2Height, mText2OffsetX, mText2OffsetY));
						
						// The bottom separator's y offset is computed as the text2 offset plus its
						// height, for example 40 + 30 = 70, and it overwrites mDividerOffsetY.
						if (mDividerID != -1) {
							if (bNewView) {
								ImageView ivDiv = new ImageView(mCtx);
								ivDiv.setId(ListBox.ID_SEPARATOR);
								ivDiv.setImageResource(mDividerID);
								mDividerOffsetY = (mText2OffsetY + mText2Height);
								aLayout.addView(ivDiv, 
										new AbsoluteLayout.LayoutParams(
												LayoutParams.WRAP_CONTENT, 
												LayoutParams.WRAP_CONTENT,
												mDividerOffsetX, mDividerOffsetY));
							}

							// The top separator is created on every new row but stays visible only
							// on row 0.
							ImageView ivDivTop;
							if (bNewView) {							
							ivDivTop = new ImageView(mCtx);
							
							ivDivTop.setId(ListBox.ID_TOP_SEPARATOR);
							
							ivDivTop.setImageResource(mDividerID);							
							aLayout.addView(ivDivTop, 
										new AbsoluteLayout.LayoutParams(
												LayoutParams.WRAP_CONTENT, 
												LayoutParams.WRAP_CONTENT,
												mDividerOffsetX, 0));
							} else {
								ivDivTop = (ImageView) aLayout.findViewById(ListBox.ID_TOP_SEPARATOR);
							}
							// only the first item shows the top separator
							if (ivDivTop != null)
								ivDivTop.setVisibility(position==0? View.VISIBLE:View.INVISIBLE);
					
						}
						
													
						// The distance and unit texts are added only when both are present.
						if (item.getTextDist() != null && item.getTextUnit() != null) {	 
							TextView txvD;
							if (bNewView) {
								txvD = new TextView(mCtx);
								txvD.setId(ListBox.ID_TXT_3);	
								txvD.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText3Size);
								txvD.setGravity(Gravity.RIGHT);
							} else {
								txvD = (TextView) aLayout.findViewById(ListBox.ID_TXT_3);
							}
							if (!item.getEnable()) {
								txvD.setTextColor(mTextColorDisable);
							} else  if (!mDisableTouch) {
								txvD.setTextColor( 
										new ColorStateList(new int[][] { 
												new int[] { android.R.attr.state_pressed },
												new int[] {}}, 
												new int[] {mText3ColorHighlight, mText3ColorNormal  }));
							} else {
								txvD.setTextColor(mText3ColorNormal);
							}
													
							txvD.setText(item.getTextDist());
							if (bNewView) 
								aLayout.addView(txvD, 
									new AbsoluteLayout.LayoutParams(mText3Width, mText3Height, mText3OffsetX, mText3OffsetY));
							
							TextView txvU;
							if (bNewView) {
								txvU = new TextView(mCtx);
								txvU.setId(ListBox.ID_TXT_4);		
								txvU.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText4Size);
								txvU.setGravity(Gravity.RIGHT);
							} else {
								txvU = (TextView) aLayout.findViewById(ListBox.ID_TXT_4);
							}
								
							if (!item.getEnable()) {
								txvU.setTextColor(mTextColorDisable);
							} else  if (!mDisableTouch) {
								txvU.setTextColor( 
										new ColorStateList(new int[][] { 
												new int[] { android.R.attr.state_pressed },
												new int[] {}}, 
												new int[] {mText4ColorHighlight, mText4ColorNormal  }));
							} else {
								txvU.setTextColor(mText4ColorNormal);
							}
						
							txvU.setText(item.getTextUnit());
							if (bNewView)
								aLayout.addView(txvU, 
										new AbsoluteLayout.LayoutParams(mText4Width, mText4Height, mText4OffsetX, mText4OffsetY));
							// add icon on the right
							if (item.getIcon3ResId() != -1) {
								// Found by id rather than by bNewView, so the icon is created on
								// first need and removed again when the item has none.
								ImageView icon3 = (ImageView) aLayout.findViewById(ListBox.ID_IMG_ICON_3);
								if (icon3 == null) {
								ImageView icon31 = new ImageView(mCtx);
								
								icon31.setId(ListBox.ID_IMG_ICON_3);
								icon31.setImageResource(item.getIcon3ResId());
								
								aLayout.addView(icon31, new AbsoluteLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT, 
										LayoutParams.WRAP_CONTENT,
										mIcon3OffsetX, mIcon3OffsetY));
			
								} else {
									icon3.setImageResource(item.getIcon3ResId());
								}
								
							} else {
								ImageView icon3 = (ImageView) aLayout.findViewById(ListBox.ID_IMG_ICON_3);
								if (icon3 != null) {
									aLayout.removeView(icon3);
								}
							}
						} 	
					}
				}
				// Every filled row gets the same id, ListBox.ID_ITEM.
				aLayout.setId(ListBox.ID_ITEM);
			}
			
			return aLayout;
		}
					
		public void setArray(ArrayList<ListItem> arr_data) {
			mArray = arr_data;
		}
	}

	/**
	 * CursorAdapter calls newView to build a row and bindView to fill it from the current cursor
	 * row. newView reuses InflateListBoxFromXML with a placeholder item so contact rows get the
	 * same styling as ListItem rows.
	 */
	public class ContactsAdapter extends CursorAdapter {  
		private Context mCtx;

	    public ContactsAdapter(Context context, Cursor c) {  
	        super(context, c);  
	        mCtx = context;  
	    }  
	    	 
	    @Override  
	    public void bindView(View view, Context context, Cursor cursor) {
	    	String text1, text2, numberTag = null ;
	    	// A column count equal to PHONE_PROJECTION's length selects name and number; otherwise
	    	// name and data are shown and number becomes the tag.
	    	if ( cursor.getColumnCount() == ContactDBAdapter.PHONE_PROJECTION.length ) {
	    		text1 = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				text2 = cursor.getString(cursor.getColumnIndexOrThrow("number"));
	    	} else {
	    		text1 = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				text2 = cursor.getString(cursor.getColumnIndexOrThrow("data"));
				numberTag = cursor.getString( cursor.getColumnIndexOrThrow("number"));
			}
	    	
	        TextView tvText1 = (TextView) view.findViewById(R.id.layout_text1);  
	        TextView tvText2 = (TextView) view.findViewById(R.id.layout_text2);  

	        tvText1.setText(text1);
			tvText2.setText(text2);
			
			// the raw phone number is kept as the view tag
			if ( numberTag != null && !numberTag.equals("")){ 
				// The tag is cleared for rows without a number, so a recycled view does not keep
				// an old one.
				view.setTag(numberTag);
			} else
				view.setTag(null);
				
	    }  
	 
	    @Override  
	    public View newView(Context context, Cursor cursor, ViewGroup parent) {  
	    		LayoutInflater mInflater = (LayoutInflater) mCtx.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
				  FrameLayout rLayout = (FrameLayout) mInflater.inflate(R.layout.inflate_listbox_layout, null);  
					    
					boolean bNewView = true;
					// The placeholder carries the literal text "null" and position 1, so the row
					// is styled as new; bindView then replaces the texts.
					ListItem item1 = new ListItem(mIconNormal, "null", "null");			
						
					InflateListBoxFromXML(item1, rLayout, bNewView, 1);
			    return rLayout;  
	    } 

	    @Override  
	    public String convertToString(Cursor cursor) {  
	        // The name column is the text used when the adapter turns a cursor row into a string,
	        // for example in filtering.
	        return cursor.getString(cursor.getColumnIndexOrThrow("name"));  
	    }  
	  
	    @Override  
	    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {  
	            // Without a filter query provider the current cursor is returned, so the
	            // constraint has no effect.
	            if (getFilterQueryProvider() != null) {  
	                return getFilterQueryProvider().runQuery(constraint);  
	            }  
	            return getCursor();  
	    }  
	}
	
}
