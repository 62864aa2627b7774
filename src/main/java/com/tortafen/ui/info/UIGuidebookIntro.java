/*
 * Shows the details of one guidebook (its name, intro, editor, version and cover) and offers
 * delete and download or update actions for it. A caller must pass the guidebook through
 * setGuidebookInfo before the screen is entered, because onEnter reads its fields without a null
 * check. The static active group, set by whichever list opened this screen, works with the
 * download type to decide where the download process screen returns afterwards. Deleting removes
 * the guidebook file and sends the user back to a refreshed theme list.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.info.UIGuidebookThemeList.GuidebookCheckItem;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.widget.CompositeButton;

import java.io.File;

public class UIGuidebookIntro extends UIControl {
	
	/**
	 * Values for mActiveGroup recording which list opened this screen; only the update-list value
	 * is tested in this class.
	 */
	static final int ACTIVE_GROUP_FROM_GUIDEBOOK_LIST = 0;
	static final int ACTIVE_GROUP_FROM_NEW_LIST = 1;
	static final int ACTIVE_GROUP_FROM_UPDATE_LIST = 2;
	
	/**
	 * Static, so the value is shared by every instance and persists between visits until
	 * setActiveGroup changes it.
	 */
	private static int mActiveGroup = 0;
	/**
	 * Cached width of the default cover, measured on the first onEnter; zero means it has not been
	 * measured yet.
	 */
	private static int COVER_MAX_WIDTH = 0;
	
	private CompositeButton mBtnDel;
	private CompositeButton mBtnDownloadNew; 
	private ImageView mIvPhoto;
	private GuidebookCheckItem mGuidebook;
	private TextView mEditor;
	private TextView mVersion;
	private TextView mTitle;
	
	/**
	 * Set through showDelBtn; the delete button appears only when this is true and the guidebook
	 * has a non-empty file path.
	 */
	private boolean mShowDelBtn = false;	
	
	@Override
	protected void init() {
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnDel = (CompositeButton) view.findViewById(R.id.btn_del);		
		mBtnDownloadNew = (CompositeButton) view.findViewById(R.id.btn_guidebook_download);		
		mIvPhoto = (ImageView) view.findViewById(R.id.image_poi_photo);
		mEditor = (TextView) view.findViewById(R.id.info_label_editor);
		mVersion = (TextView) view.findViewById(R.id.info_label_version);

		btnHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}			
		});
		
		// Deletion goes through a confirmation dialog, and nothing is removed until its positive
		// button is pressed.
		mBtnDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
			    final UIMessage msgDialog = new UIMessage(activity);
                msgDialog.setMessageTitle(activity.getString(R.string.share_confirm_delete));
                msgDialog.setMessageBody(activity.getString(R.string.guidebook_delete_msg));
                msgDialog.setPositiveButtonListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	NaviKingService.beepValneVelHome();                        
                        File file = new File(mGuidebook.filePath);
                        file.delete();
                        
                        // The theme list is flagged for refresh before it is shown, so it rebuilds
                        // its entries after the file is gone.
                        final UIGuidebookThemeList ctrl = (UIGuidebookThemeList) SceneManager.getController(R.layout.info_guidebook_theme_list);	   	
                 		ctrl.needRefresh();
                        SceneManager.setUIView(R.layout.info_guidebook_theme_list);
                        
                        msgDialog.dismiss();
                    }
                });                        
                msgDialog.show();
			}
			
		});
		
		 // Back button
        btnBack.setOnClickListener(new OnClickListener() {
		    @Override 
		    public void onClick(View v) { 
		      NaviKingService.beepValneVelHome();
		      returnToPrevious();
		    }
		});

		 mBtnDownloadNew.setOnClickListener(new OnClickListener() {
			    @Override 
			    public void onClick(View v) { 
			      NaviKingService.beepValneVelHome();							
			      final UIMessage msgDialog = new UIMessage(activity);			      
			      msgDialog.setMessageTitle(activity.getString(R.string.guidebook_download_confirm));	
			      
			      // Converts bytes to mebibytes for the dialog text; for example, 5242880 bytes
			      // becomes 5.00 MB after the two-decimal format.
			      float size = (float)mGuidebook.fileSize / 1048576;
			      
			      String msg = String.format(activity.getResources().getString(R.string.guidebook_msg_download),UIGuidebookThemeList.getTypeName());
	              msgDialog.setMessageBody(msg + "\n" + activity.getString(R.string.guidebook_file_size) 
	            		  + String.format("%.2f", size) + " MB");
	              msgDialog.setPositiveButtonListener(new OnClickListener() {
	                  @Override
	                  public void onClick(View v) {
	                  	NaviKingService.beepValneVelHome();
	                  	// Defaults to the theme list. An update returns to the update list only
	                  	// when that list holds more than one entry and this screen was opened from
	                  	// it. A new download returns to the new list when that list holds more
	                  	// than one entry.
	                  	int goBackId = R.layout.info_guidebook_theme_list;  
	                  	// downloadType 1: update available, 2: new available
	                  	if(mGuidebook.downloadType == 1 && UIGuidebookThemeList.GuidebookUpdateArray().size() > 1 
	                  			&& mActiveGroup == ACTIVE_GROUP_FROM_UPDATE_LIST){
	                  		goBackId = R.layout.info_theme_update_list;
	                  	} else if(mGuidebook.downloadType == 2 && UIGuidebookThemeList.GuidebookNewArray().size() > 1){
	                  		goBackId = R.layout.info_theme_new_list;
	                  	}
	                  	// The download controller is given the item, the return screen and a fresh
	                  	// init before the view switches to it.
	                  	final UIGuidebookDownloadProcess control = (UIGuidebookDownloadProcess) SceneManager.getController(R.layout.info_guidebook_download_process);
	                  	control.setDownloadList(mGuidebook);
	                  	control.SetGoBackResIdAfterDone(goBackId);
	                  	control.setInit();
	                  	SceneManager.setUIView(R.layout.info_guidebook_download_process);	                  		
	                      msgDialog.dismiss();
	                  }
	              });
	              msgDialog.show();
			    }
			});
	}
	
	@Override
	protected void loadSubViews() 
	{

	}

	@Override
	protected void onEnter() {
		super.onEnter();		
		mTitle = (TextView) view.findViewById(R.id.info_guidebook_label_name);
		// The title view may be absent from the layout, so it is looked up and null-checked on
		// each entry.
		if (mTitle != null) { mTitle.setText(mGuidebook.name); }
		
		//set intro text
		TextView tvIntro = ((TextView)view.findViewById(R.id.label_poi_intro));
		
		tvIntro.setText(mGuidebook.intro);
		// An empty editor hides the label but keeps its space, because INVISIBLE is used rather
		// than GONE.
		if(mGuidebook.editor.length() > 0) {
			mEditor.setText(activity.getResources().getString(R.string.guidebook_editor) + mGuidebook.editor);
			mEditor.setVisibility(View.VISIBLE);
		} else mEditor.setVisibility(View.INVISIBLE);
		
		if(mGuidebook.versionString.length() > 0){
			mVersion.setText(activity.getResources().getString(R.string.guidebook_version) + mGuidebook.versionString);
			mVersion.setVisibility(View.VISIBLE);
		}	
		
		//fall back to the default cover
		if(mGuidebook.cover == null){
			// A guidebook with no cover of its own gets the default drawable stored into its cover
			// field, so later entries reuse that bitmap.
			mGuidebook.cover = NaviKingUtils.readBitmap(activity.getResources(),R.drawable.travelbook_default);
		}
		//cover width is taken from the default cover
		if(COVER_MAX_WIDTH == 0)
		{
			// The default cover's width becomes the display width for every cover shown here.
			final Bitmap bitmap = NaviKingUtils.readBitmap(activity.getResources(), R.drawable.travelbook_default);
			COVER_MAX_WIDTH = bitmap.getWidth();
			
		}
		
		Bitmap iconBitmap = null; 
				
		// A cover of any other width is scaled to that width while keeping its aspect ratio. For
		// example, a 400x300 cover with a 200 px target becomes 200x150, with the height truncated
		// to an int.
		if(mGuidebook.cover.getWidth() != COVER_MAX_WIDTH)
		{	
			iconBitmap = Bitmap.createScaledBitmap(mGuidebook.cover, COVER_MAX_WIDTH, 
					(int)((float)mGuidebook.cover.getHeight() * COVER_MAX_WIDTH / mGuidebook.cover.getWidth()), false);
		}
		else iconBitmap = mGuidebook.cover;
		
		mIvPhoto.setImageBitmap(iconBitmap);
				
		// downloadType 0 hides the download button, while 1 and 2 show it labelled as update or
		// download. Any other value leaves the button as it was.
		switch(mGuidebook.downloadType){
			case 0: // no need to download;
				mBtnDownloadNew.setVisibility(View.INVISIBLE);
				break;
			case 1: // update available		
				mBtnDownloadNew.setVisibility(View.VISIBLE);
				mBtnDownloadNew.setLabelString(activity.getResources().getString(R.string.guidebook_btn_update));
				break;
			case 2: // new available			
				mBtnDownloadNew.setVisibility(View.VISIBLE);
				mBtnDownloadNew.setLabelString(activity.getResources().getString(R.string.guidebook_btn_download));
				break;
		}
		if(mGuidebook.filePath.length() > 0 && mShowDelBtn){
			mBtnDel.setVisibility(View.VISIBLE);
		} else {
			mBtnDel.setVisibility(View.INVISIBLE);
		}
		
		// Resets the intro to the top, so a scroll position left by a previously shown guidebook
		// does not carry over.
		ScrollView scrollView = (ScrollView)view.findViewById(R.id.poi_intro_scrollview);
		 /**
         * Refresh scrollview to the top.
         */
        scrollView.scrollTo(0, 0);
	}

	@Override
	protected void onExit() {
		super.onExit();
	}
	
	@Override
	protected void unloadSubViews() {
		
	}
	
	/**
	 * Must be called before the screen is entered. The item is held by reference, so the
	 * default-cover assignment in onEnter writes into the caller's object.
	 */
	public void setGuidebookInfo(GuidebookCheckItem info){
		mGuidebook = info;
	}
		
	
	public static int getActiveGroup() {
		return mActiveGroup;
	}

	/**
	 * Stores the group in the shared static field and returns the same value.
	 */
	public static int setActiveGroup(int mActiveGroup) {
		UIGuidebookIntro.mActiveGroup = mActiveGroup;
		return mActiveGroup;
	}
	
	public void showDelBtn(boolean show){
		mShowDelBtn = show;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean consumed = false;
		// The hardware back key is routed through the on-screen back button's listener, so it
		// behaves like a tap and does nothing while that button is hidden or disabled.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if(btnBack.isShown() && !btnBack.isDisabled())
			{
				OnClickListener clickListener = btnBack.getOnClickListener();
				if(clickListener != null)
				{
					clickListener.onClick(btnBack);
				}
			}
			// Back is reported as consumed even when the button is hidden or disabled, so the key
			// is never passed to the superclass.
			consumed = true;
		}
		else
		{
			consumed = super.onKeyPressed(keyCode, event);
		}
		return consumed;
	}
}
