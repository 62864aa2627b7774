/*
 * Lists the phone-book contacts and lets the user narrow the list by phone number. The full
 * contact cursor is opened on a background thread the first time the scene is entered, then kept
 * and reused. The search button sets up the shared keyboard scene and switches to it; when input
 * is done, the keyboard's listener swaps the cursor the list shows. Two cursors are shared across
 * these callbacks: mMainCursor always holds every contact, and mActiveCursor holds what the list
 * shows. onEnter sets the labels and buttons by whether mActiveCursor is set and whether it is the
 * full list, and onExit closes a search cursor and clears mActiveCursor.
 */
package com.tortafen.ui.gotcha;

import android.database.Cursor;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.ContactDBAdapter;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;

public class UIContactSelectList extends UIControl {
	/**
	 *		UI controls
	 */
	private CompositeButton mBtnSearch;
	private CompositeButton mBtnAll;
	
	private ContactDBAdapter mContactAdapter;
	private Cursor mMainCursor;				/**< 用來表示 "所有電話簿名單" */
	private Cursor mActiveCursor;			/**< 用來表示 "目前正在顯示" 名單, 當用戶使用搜尋功能時, mActiveCursor 會指向 mContactAdapter 之回傳的 Cursor; 若輸入空字串, mActiveCursor 會和 mMainCursor 指向相同 */
	
	
	final int IC_FRIEND = R.drawable.icon_small_friends_online_off;
	final int IC_FRIEND_HL = IC_FRIEND;

	private TextView mTvIndexCount;
	private TextView mTvNotList;

	private ListBox mList;
	/**
	 * Kept so that a listener given before init has run can be attached once the list view has
	 * been found.
	 */
	private AdapterView.OnItemClickListener mListener;
	
	/* End of Locals ------------------------------------------------------------------------------ */
    
	@Override
	protected void loadSubViews() {
		// No subviews currently.
	}


	@Override
	protected void unloadSubViews() {
		// No subviews currently.
	}


	@Override
	protected void init() {
		final CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		btnHome.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View arg0) {  
            	NaviKingService.beepValneVelHome();
                SceneManager.setUIView(R.layout.home);
            }  
		});
		
		final CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		mBtnSearch = (CompositeButton)view.findViewById(R.id.btn_contact_search);
		mBtnAll = (CompositeButton) view.findViewById(R.id.btn_all) ;
		mTvIndexCount = (TextView) view.findViewById(R.id.contact_list_index_count);
		mTvNotList = (TextView) view.findViewById(R.id.label_contact_no_list);
		mList = (ListBox) view.findViewById(R.id.contact_list);
		
		// Starting with no active cursor makes onEnter take its first-entry branch and show the
		// full list.
		mActiveCursor = null ;

		mList.initContactsData(null);
		
		btnBack.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View arg0) {  
            	NaviKingService.beepValneVelHome();
                returnToPrevious();  
            }  
		});
		
		//Serch button
		mBtnSearch.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View arg0) {
            	NaviKingService.beepValneVelHome();
            	UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
            	control.setTitleString(activity.getResources().getString(R.string.keyboard_title));
            	control.setInputType(InputType.TYPE_CLASS_TEXT);
            	control.setInputCondition(1, 0);
            	control.setSupportedInputs(14);
            	control.setSaveKeyboardInputMode(false);
            	control.setActiveInputType(2);
            	control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener(){
            		@Override
            		public void OnInputDone(CharSequence str){
            			// Empty input does not query at all; it puts the full list back and makes
            			// mActiveCursor the same object as mMainCursor, so onEnter later hides the
            			// All button.
            			if(str.length() != 0) {
	            			Cursor inputCursor = mContactAdapter.searchEntryWithPhoneNumber( str.toString() ) ;
	            			activity.startManagingCursor(inputCursor) ;
	            			mList.refreshContactsData(inputCursor);	
	            			mActiveCursor = inputCursor ;
	            			if(inputCursor.getCount() == 0)	{	          				
	            				// Each literal "Name" in the no-result string is replaced by the
	            				// typed text in double quotes.
	            				mTvNotList.setText(activity.getResources().getString(R.string.contact_no_search_result).replace("Name", "\""+str+"\""));
	            			}
	            			
	            			// 由於之後還是要用到 mActiveCursor, 所以這裡不能釋放。
	            			activity.stopManagingCursor(inputCursor);
            			} else {
            				mList.refreshContactsData( mMainCursor );
            				mActiveCursor = mMainCursor ;
            			}
	   				}
            	});
            	SceneManager.setUIView(R.layout.keyboard_input);
            }
		});
		
		mBtnAll.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View arg0) {  
            	NaviKingService.beepValneVelHome();
            	// Shows the full list again and hides the All button and the no-result label;
            	// mActiveCursor is left as it was.
            	mList.refreshContactsData( mMainCursor );
            	mBtnAll.setVisibility(View.INVISIBLE);
            	mTvNotList.setVisibility(View.INVISIBLE);
            	mTvIndexCount.setVisibility(View.VISIBLE);
            }  
		});
		// setOnItemClickListener uses mList, so a listener stored before the views existed can
		// only be attached here.
		if (mList != null && mListener != null)
			setOnItemClickListener(mListener);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListener = listener;
		mList.setOnItemClickListener(mListener);
	}

 
	@Override
	protected void onEnter() {
		super.onEnter() ;

		// 在背景載入電話簿資料, 再回到 UI thread 更新名單顯示
		new Thread(new Runnable(){
			@Override
			public void run() {
				// The adapter and the full cursor are created once and reused on later entries;
				// they are rebuilt only if either one is still null.
				if( (mContactAdapter == null) || (mMainCursor == null) )
				{
					mContactAdapter = new ContactDBAdapter(activity).open();
					mMainCursor = mContactAdapter.getEntryWithPhoneNumber();
					activity.startManagingCursor(mMainCursor);		

				}
				
				// Views may only be changed on the UI thread, so the updates are posted back there
				// after the query.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// With no active cursor (first entry, or after onExit cleared it), an
						// empty phone book disables search and shows the no-list label instead of
						// the count.
						if(mActiveCursor == null) {
							if( mMainCursor.getCount() == 0) {
								mBtnSearch.setDisabled(true);
								mTvNotList.setVisibility(View.VISIBLE);
								mTvIndexCount.setVisibility(View.INVISIBLE);
							} else {
								mBtnSearch.setDisabled(false);
								mTvNotList.setVisibility(View.INVISIBLE);
								mTvIndexCount.setVisibility(View.VISIBLE);
								mList.refreshContactsData(mMainCursor) ;
							}
							mBtnAll.setVisibility(View.INVISIBLE);
						} else {
							if( mActiveCursor.getCount() == 0) {
								mTvNotList.setVisibility(View.VISIBLE);
								mTvIndexCount.setVisibility(View.INVISIBLE);
							} else {
								mTvNotList.setVisibility(View.INVISIBLE);
								mTvIndexCount.setVisibility(View.VISIBLE);
							}
							// The All button appears only while a search result is shown; it stays
							// hidden when the active cursor is the full list itself.
							if(mActiveCursor != mMainCursor) {
								mBtnAll.setVisibility(View.VISIBLE);
							}
							else {
								mBtnAll.setVisibility(View.INVISIBLE);
							}							
						}
					}
				});
			}}).start() ;

	}


	@Override
	protected void onExit() {
		super.onExit();
		// Only a search cursor is closed here; the full cursor must stay open because onEnter
		// reuses it.
		if (mActiveCursor != null && mActiveCursor != mMainCursor) {
			mActiveCursor.close();
		}
		mActiveCursor = null ;
	}
	
    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);

    	boolean ret = true;
		
    	// Back presses the on-screen back button only if it is shown and enabled; the key is
    	// reported as handled either way, and all other keys go to the base class.
    	if (KeyEvent.KEYCODE_BACK == keyCode) {
    		CompositeButton btn = (CompositeButton)view.findViewById(R.id.btn_back);
    		if ((btn.isShown() == true) && (btn.isDisabled() == false)) {
    			View.OnClickListener listener = btn.getOnClickListener();
    			if (listener != null) {
    				listener.onClick(btn);
    			}
    		}
    	} else {
    		ret = super.onKeyPressed(keyCode, event);
    	}
    	
    	return ret;
    }

}
