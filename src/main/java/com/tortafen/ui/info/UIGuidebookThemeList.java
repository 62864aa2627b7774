/*
 * Lists the .lys book files in the current type's data folder, highest display id first, and
 * compares them with a book list fetched from a web service to find books that can be updated or
 * newly downloaded. CheckGuidebookUpdate stores the fetched JSON once in mJARes.
 * refreshDownloadList then splits that JSON's entries for the current type into an update vector
 * and a new vector, matching ids against the local items that refreshList keeps in
 * mGuidebookOldArray. setType has to run first, because it sets GUIDEBOOK_PATH, which every file
 * scan reads. Most state is static, so counts read by other screens come from the last list
 * refresh and the last fetch.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.CoverInfo;
import com.tortafen.jni.SPOINtvEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIGuidebookThemeList extends UIControl
{
	/**
	 * Static so that the static showDownloadList can build its dialog; it is reassigned on each
	 * init.
	 */
	protected static Activity mActivity = null;
	/**
	 * One permit, held by the running web request, so a second check can tell a request is in
	 * progress and wait for it instead of sending another.
	 */
	private static Semaphore mSp = new Semaphore(1);
	private static final int ICON_NRM = R.drawable.icon_small_guidebook_off, ICON_HLT = R.drawable.icon_small_guidebook_off;
	private ArrayList<ListItem> mArray;
	private ListBox mList;
	private CompositeButton mBtnSort, mBtnDownloadNew;
	private String mSelBookName, mSelBookPath;
	private int mSelIndex;
	/**
	 * Static, so needRefresh or RefreshGuidebookArray can make the next onEnter rebuild the list.
	 */
	private static boolean needRefresh;
	/**
	 * Server entries whose id matches a local file and whose server version is higher; rebuilt by
	 * refreshDownloadList.
	 */
	private static Vector<GuidebookCheckItem> mGuidebookUpdateArray = new Vector<GuidebookCheckItem>();
	/**
	 * Server entries with no local file of the same id.
	 */
	private static Vector<GuidebookCheckItem> mGuidebookNewArray = new Vector<GuidebookCheckItem>();
	/**
	 * Local items from the last refreshList, the base that both vectors above are compared
	 * against.
	 */
	private static Vector<GuidebookCheckItem> mGuidebookOldArray = new Vector<GuidebookCheckItem>();
	
	public static Vector<GuidebookCheckItem> GuidebookUpdateArray()
	{
		return mGuidebookUpdateArray;
	}
	
	public static Vector<GuidebookCheckItem> GuidebookNewArray()
	{
		return mGuidebookNewArray;
	}
	
	public static Vector<GuidebookCheckItem> GuidebookOldArray()
	{
		return mGuidebookOldArray;
	}
	
	/**
	 * Stays null until a fetch parses; once set, nothing in this class resets it, so
	 * CheckGuidebookUpdate does no further fetches.
	 */
	private static JSONArray mJARes = null;
	/**
	 * Written by the worker runnable and read by postExec; only 1 is treated as success.
	 */
	private static int mbWsResult;
	private static final int GUIDEBOOK_CHECK_DAYS = 30;
	
	/**
	 * Sets the static type as a side effect and then rebuilds the vectors. With no fetched list
	 * yet the vectors are left as they were, and matching uses the files from the last
	 * refreshList, not a new scan.
	 */
	public static int getNewGuidebookCount()
	{
		mType = TYPE_GUIDEBOOK;
		refreshDownloadList();
		return mGuidebookUpdateArray.size() + mGuidebookNewArray.size();
	}
	
	public static int getNewCouponbookCount()
	{
		mType = TYPE_COUPON;
		refreshDownloadList();
		return mGuidebookUpdateArray.size() + mGuidebookNewArray.size();
	}
	
	/**
	 * Walks each vector backwards so that a removal does not shift indices still to be visited,
	 * then flags the next onEnter to rebuild.
	 */
	public static void RefreshGuidebookArray()
	{
		for(int i = mGuidebookUpdateArray.size() - 1; i >= 0; i--)
		{
			if(mGuidebookUpdateArray.get(i).delete)
			{
				mGuidebookUpdateArray.remove(i);
			}
		}
		for(int i = mGuidebookNewArray.size() - 1; i >= 0; i--)
		{
			if(mGuidebookNewArray.get(i).delete)
			{
				mGuidebookNewArray.remove(i);
			}
		}
		needRefresh = true;
	}

	@Override
	protected void init()
	{
		// Makes the first onEnter after init scan the folder.
		needRefresh = true;
		mActivity = activity;
		
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnSort = (CompositeButton) view.findViewById(R.id.btn_sort);
		mBtnDownloadNew = (CompositeButton) view.findViewById(R.id.btn_download_new);
		TextView tvTitle = (TextView) view.findViewById(R.id.setting_label_name);
		TextView tvSuggest = (TextView)view.findViewById(R.id.info_guidebook_nodata_suggest);
		
		tvTitle.setText(getTypeName());
		mBtnDownloadNew.setLabelString(String.format(activity.getResources().getString(R.string.guidebook_download), getTypeName()));
		// Any type other than guidebook gets the second hint text.
		if (mType == TYPE_GUIDEBOOK) {
			tvSuggest.setText("\u76ee\u524d\u7121\u4efb\u4f55\u300a\u98f2\u98df\u7537\u5973\u300b\u3002\n\u8acb\u6309\u4e0a\u65b9\u6309\u9215\u9032\u884c\u4e0b\u8f09\u3002");
		} else {
			tvSuggest.setText("\u76ee\u524d\u7121\u4efb\u4f55\u512a\u60e0\u66f8\u3002\n\u8acb\u6309\u4e0a\u65b9\u6309\u9215\u9032\u884c\u4e0b\u8f09\u3002");
		}
		
		// Backing data of the list box; refreshList clears and refills this same list in place.
		mArray = new ArrayList<ListItem>();
		mList = (ListBox) view.findViewById(R.id.guidebook_theme_list);
		mList.initListData(mArray);
		
        btnHome.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
        		NaviKingService.beepValneVelHome();
            	SceneManager.setUIView(R.layout.home);
            }
        });
        
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
            	NaviKingService.beepValneVelHome();
            	SceneManager.setUIView(R.layout.info_main);
            }
        });  

        mBtnSort.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
            	NaviKingService.beepValneVelHome();
            	SceneManager.setUIView(R.layout.info_theme_sort);
            }
        });
        
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	NaviKingService.beepValneVelHome();
            	mSelIndex = position;
        		ListItem item = (ListItem) parent.getItemAtPosition(position);
        		mSelBookName = item.getText();
        		// The row's tag holds the path of the listed file, whatever the case of its
        		// extension, since getDirFileList accepts any case.
        		mSelBookPath = item.getTagStr();
        		GuidebookCheckItem guidebook = null;
        		byte[] ver = SPOINtvEngine.LYSGetDataBaseVer(mSelBookPath);
        		// Only version-1 headers carry a book id, so other files skip the update lookup
        		// and are described from the file alone.
        		if(mGuidebookUpdateArray != null &&ver[0] == 0x01){
        			// book id: low byte from ver[2], high bits from ver[1]
	        		int bookId = ver[2]&0xff;
					// Example: ver[1] = 0x02 and ver[2] = 0x10 give 0x10 + (0x02 << 8) = 0x210 =
					// 528.
					bookId += (ver[1]&0x3FFF) << 8;
					// No break, so if several entries share the id the last one is used.
					for(int i = 0; i < mGuidebookUpdateArray.size(); i++){
						if(mGuidebookUpdateArray.get(i).id == bookId){
							guidebook = mGuidebookUpdateArray.get(i);
						}
					}
				}
        		// When the book has no pending update, cover info, intro, editors and cover photo
        		// are read from the file. Example: ver {1, 0x02, 0x10, 3} yields version
        		// "1.528.3".
        		if(guidebook == null){
	        		int POIHandle = SPOINtvEngine.NewSPOIEngine(mSelBookPath);
	        		CoverInfo ci = SPOINtvEngine.GetCoverInfo(POIHandle);
	        		int displayId = ver[2]&0xff;
	        		displayId += (ver[1]&0x3FFF) << 8;
	        		String version = ver[0] + "." + displayId + "." + ver[3];
	        		
					Bitmap cover = null;
					int coverSize = SPOINtvEngine.GetCoverPhotoInfo(POIHandle);
					if (coverSize > 0)
					{
						byte[] coverData = SPOINtvEngine.ReadPhotoData(POIHandle, coverSize);
						cover = BitmapFactory.decodeByteArray(coverData, 0, coverSize);
					}
		        	// Download type 0 equals NO_UPDATE; the order, icon, star and size fields are
		        	// zero.
		        	guidebook = new GuidebookCheckItem(0, mSelBookName, ci.Type, ver[3], 0, 0, 0, cover, ci.Intro, mSelBookPath, 0, ci.Editors, version, 0, "");
        		}
        		
            	UIThemeList ctrl = (UIThemeList) SceneManager.getController(R.layout.info_theme_list);
            	// The theme list is marked for refresh before the new book is set and shown.
            	ctrl.needRefresh();
            	ctrl.setGuidebookInfo(guidebook);
            	SceneManager.setUIView(R.layout.info_theme_list);
            }
        });
        
        mBtnDownloadNew.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
            	NaviKingService.beepValneVelHome();
            	// The first press fetches with the connecting screen, and its postExec opens the
            	// download list. needRefresh makes the next onEnter append the count to this
            	// button's label.
            	if(mJARes == null){
            		CheckGuidebookUpdate(true);
            		needRefresh();
            	} else {
	            	showDownloadList();
            	}
            }
        });  
	}
	
	@Override
	protected void loadSubViews()
	{
		
	}

	@Override
	protected void onEnter()
	{
		super.onEnter();
		
		// Rescans only when flagged; otherwise coming back keeps the previous rows and selection.
		if(needRefresh){
			refreshList();
			needRefresh = false;
		}
	}

	@Override
	protected void onExit()
	{
		super.onExit();
	}

	@Override
	protected void unloadSubViews()
	{
		
	}
	
	/**
	 * Accepts names ending in .lys in any letter case, and each item opens its file in the
	 * constructor. A missing folder makes list() return null, which gives an empty result.
	 */
	public ArrayList<GuidebookCheckItem> getDirFileList()
	{
		File guidebookDir = new File(GUIDEBOOK_PATH);
		String[] dir = guidebookDir.list();
		ArrayList<GuidebookCheckItem> mVerList = new ArrayList<GuidebookCheckItem>();
		if (dir != null)
		{
			for (String path : dir)
			{
				if (path != null && path.length() > 0 && path.toLowerCase().endsWith(".lys"))
				{
					mVerList.add(new GuidebookCheckItem(path));
				}
			}			
		}
		return mVerList;
	}
	
	/**
	 * Sorts in place, highest mDisplayId first. Files without a version-1 header keep mDisplayId 0
	 * and sort last, e.g. 528, 0, 300 become 528, 300, 0. The subtraction stays small because
	 * mDisplayId is either masked to 14 bits or 0.
	 */
	public ArrayList<GuidebookCheckItem> sortByVersion(ArrayList<GuidebookCheckItem> verList)
	{
		if (verList != null)
		{
		    Collections.sort(verList, new Comparator<GuidebookCheckItem>()
		     {
		    	public int compare(GuidebookCheckItem strFile1, GuidebookCheckItem strFile2) 
		    	{
		    		return strFile2.mDisplayId - strFile1.mDisplayId;
		    	}
		    });
		}
		
	    return verList;
	}
	
	private void refreshList(){
		mArray.clear();
		// Cleared and refilled together with mArray, so refreshDownloadList compares against
		// exactly the files now listed.
		mGuidebookOldArray.clear();
		ArrayList<GuidebookCheckItem> versionList = getDirFileList();
		versionList = sortByVersion(versionList);
		if (versionList != null)
		{
			for (GuidebookCheckItem versionItem : versionList)
			{
				int order = 0;
				// The row tag is the full file path that onItemClick reads back.
				mArray.add(new ListItem(ICON_NRM, ICON_HLT, versionItem.getBookName(), versionItem.getCoverType(), order, GUIDEBOOK_PATH+versionItem.mFileName));
				mGuidebookOldArray.add(versionItem);
			}
			// Shows either the list and sort button or the no-data hint.
			if (mArray.size() > 0){
				mList.setVisibility(View.VISIBLE);
				mBtnSort.setVisibility(View.VISIBLE);
				view.findViewById(R.id.guidebook_theme_list_index_count).setVisibility(View.VISIBLE);
				view.findViewById(R.id.info_guidebook_nodata_suggest).setVisibility(View.INVISIBLE);
			    mList.refreshListData(mArray);
			    // Restores the row last tapped.
			    mList.setSelection(mSelIndex);
			} else {
				mList.setVisibility(View.INVISIBLE);
				mBtnSort.setVisibility(View.INVISIBLE);
				view.findViewById(R.id.guidebook_theme_list_index_count).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.info_guidebook_nodata_suggest).setVisibility(View.VISIBLE);
				mBtnSort.setVisibility(View.INVISIBLE);
			}
		}
		// Only after a fetch: rebuilds the vectors from the new file set and adds their total to
		// the label, e.g. 2 updates and 3 new books give " (5)".
		if(mJARes != null){
			refreshDownloadList();
			int count = mGuidebookUpdateArray.size() + mGuidebookNewArray.size();
			mBtnDownloadNew.setLabelString(String.format(activity.getResources().getString(R.string.guidebook_download), getTypeName()) + " (" + count + ")");
		}
	}
	
	/**
	 * Skips entries whose iconFlag differs from mType, so the vectors only ever hold the current
	 * type. An entry that lacks a key or has a value of the wrong type throws JSONException, which
	 * is logged, and that entry is skipped.
	 */
	private static void refreshDownloadList(){
		if(mJARes != null){
			mGuidebookUpdateArray.clear();
			mGuidebookNewArray.clear();
			for(int i = 0; i < mJARes.length(); i++){
				try {
					JSONObject jsonObj = mJARes.getJSONObject(i);
					if(jsonObj.getInt("iconFlag") == mType){
						GuidebookCheckItem item = new GuidebookCheckItem(jsonObj.getInt("ID1"), jsonObj.getString("Name").trim(),
															jsonObj.getString("Cate").trim(), jsonObj.getInt("ID2"), jsonObj.getInt("OrderCol"), 
															jsonObj.getInt("iconFlag"), jsonObj.getInt("Star"), null, null, "", NEW_GUIDEBOOK, "", "", 
															jsonObj.getInt("Size"), jsonObj.getString("WebSite"));
						boolean addNew = true;
						for(int k = 0; k < mGuidebookOldArray.size(); k++){
							GuidebookCheckItem itemOld = mGuidebookOldArray.get(k);
							if(itemOld.id == item.id){
								addNew = false;
								// Only a strictly higher server version counts; an equal or lower
								// one leaves the entry out of both vectors. The local name,
								// category, intro, editors and version text go onto the server
								// item, and the local item gets the download type, size and
								// download path.
								if(item.version > itemOld.version){
									item.filePath = itemOld.filePath;
									item.name = itemOld.name;
									item.cate = itemOld.cate;
									item.intro = itemOld.intro;
									item.editor = itemOld.editor;
									item.versionString = itemOld.versionString;
									item.downloadType = UPDATE_GUIDEBOOK;
									itemOld.downloadType = UPDATE_GUIDEBOOK;
									itemOld.fileSize = item.fileSize;
									itemOld.downloadPath = item.downloadPath;
									mGuidebookUpdateArray.add(item);
								}
								break;
							}
						}
						if(addNew){
							mGuidebookNewArray.add(item);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Both vectors are ordered by the server's OrderCol, lowest first.
			if(mGuidebookUpdateArray.size() >= 2){
				Collections.sort(mGuidebookUpdateArray, new Comparator<GuidebookCheckItem>() {
		            public int compare(GuidebookCheckItem object1, GuidebookCheckItem object2)
		            {
		            	return object1.order - object2.order;
		            }
		        });
			}
			if(mGuidebookNewArray.size() >= 2){
				Collections.sort(mGuidebookNewArray, new Comparator<GuidebookCheckItem>() {
		            public int compare(GuidebookCheckItem object1, GuidebookCheckItem object2)
		            {
		            	return object1.order - object2.order;
		            }
		        });
			}
		}
	}
	
	/**
	 * Instance method, but it sets the static flag shared by every instance.
	 */
	public void needRefresh(){
		needRefresh = true;
	}
	
	public String getSelBookName() 
	{
		return mSelBookName;
	}

	public String getSelBookPath() 
	{
		return mSelBookPath;
	}
	
	/**
	 * Picks the next screen from which vectors are non-empty: a selection screen for both, a list
	 * for one, and a message when there are none.
	 */
	private static void showDownloadList(){
		if(mGuidebookUpdateArray.size() > 0 && mGuidebookNewArray.size() > 0){
			SceneManager.setUIView(R.layout.info_theme_check_select);
		} else if(mGuidebookUpdateArray.size() > 0) {
			UIThemeUpdateList ctrl = (UIThemeUpdateList) SceneManager.getController(R.layout.info_theme_update_list);
			ctrl.needRefresh();
			SceneManager.setUIView(R.layout.info_theme_update_list);
		} else if(mGuidebookNewArray.size() > 0){
			UIThemeNewList ctrl = (UIThemeNewList) SceneManager.getController(R.layout.info_theme_new_list);
			ctrl.needRefresh();
			SceneManager.setUIView(R.layout.info_theme_new_list);
		} else {
			UIMessage msgDialog = new UIMessage(mActivity);
			msgDialog.setMessageTitle(String.format(mActivity.getString(R.string.guidebook_download), getTypeName()));
			msgDialog.setMessageBody(String.format(mActivity.getResources().getString(R.string.guidebook_no_update_msg1), getTypeName()) + 
									 "\n" + 
									 String.format(mActivity.getResources().getString(R.string.guidebook_no_update_msg2), getTypeName()));
			msgDialog.getPositiveBtn().setVisibility(View.INVISIBLE);
			msgDialog.getNegativeBtn().setLabelString(NaviKing.getInstance().getResources().getString(R.string.back));
			// Switches to this list first so that the message appears over it.
			SceneManager.setUIView(R.layout.info_guidebook_theme_list);
			msgDialog.show();
		}
	}
	
	/**
	 * One book, built either from a local file (path constructor) or from a server entry (full
	 * constructor); refreshDownloadList merges the two kinds by id.
	 */
	public static class GuidebookCheckItem
	{
		int id;
		String name;
		int version;
		String cate;
		int order;
		int icon;
		float star;
		boolean delete = false;
		Bitmap cover;
		String intro;
		String filePath;
		int downloadType;
		String editor;
		String versionString;
		int fileSize;
		String downloadPath;

		public GuidebookCheckItem(int _Id, String _Name, String Cate, int Version, int Order, int Icon, float Star,
								  Bitmap Cover, String Intro, String FilePath, int DownloadType, String Editor, String VersionStr,
								  int FileSize, String DownloadPath)
		{
			makeCheckItem(_Id, _Name, Cate, Version, Order, Icon, Star, Cover, Intro, FilePath, DownloadType, Editor, VersionStr,
					      FileSize, DownloadPath);
		}
		
		String mFileName;
		int mDisplayId;
		/**
		 * If the path is not a regular, visible file, only mFileName is set and the other fields
		 * keep defaults (id 0, name null, mDisplayId 0).
		 */
		public GuidebookCheckItem(String path)
		{
			mFileName = path;
			String mVersion = "";
			File file = new File(GUIDEBOOK_PATH+mFileName);
			if(file != null && file.isFile() == true && file.isHidden() == false)
			{
				int mPOIHandle = SPOINtvEngine.NewSPOIEngine(file.getPath());
				CoverInfo mCover = SPOINtvEngine.GetCoverInfo(mPOIHandle);
				String mFilePath = file.getPath();
				byte[] mVer = SPOINtvEngine.LYSGetDataBaseVer(mFilePath);
				int mId = 0;
				int order = 0;
				if(mVer[0] == 0x01){
					mId = mVer[2]&0xff;
					mId += (mVer[1]&0x3FFF) << 8;
					// Keeps the low 14 bits of the id; 528 stays 528. The version text is then,
					// e.g., "1.528.3".
					mDisplayId = mId&0x3FFF;
					mVersion = mVer[0] + "." + mDisplayId + "." + mVer[3];
				}
				// Drops the last four characters, the extension: "abc.lys" becomes "abc".
				String bookName = mFileName.substring(0, mFileName.length() - 4);
				makeCheckItem(mId, bookName, mCover.Type, mVer[3], order, 0, 0, null, mCover.Intro, mFilePath, 0, mCover.Editors, mVersion, 0, "");
			}
		}
		
		/**
		 * Same trimming as the constructor, but it gives an empty string when no file name is set.
		 */
		String getBookName(){
			String bookName = "";
			if(mFileName != null){
				bookName = mFileName.substring(0, mFileName.length() - 4);
			}
			return bookName;
		}
		
		String getCoverType(){
			return cate;
		}
		
		/**
		 * Shared by both constructors; it copies each argument into its field as given.
		 */
		void makeCheckItem(int _Id, String _Name, String _Cate, int _Version, int Order, int Icon, float Star,
				           Bitmap Cover, String Intro, String FilePath, int DownloadType, String Editor, String VersionStr,
				           int FileSize, String DownloadPath){
			id = _Id;
			name = _Name;
			version = _Version;
			order = Order;
			star = Star;
			cate = _Cate;
			icon = Icon;
			cover = Cover;
			intro = Intro;
			filePath = FilePath;
			downloadType = DownloadType;
			editor = Editor;
			versionString = VersionStr;
			fileSize = FileSize;
			downloadPath = DownloadPath;
		}
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) 
	{
        Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
      	// Back is always reported as handled, even when the button is hidden or disabled.
      	boolean result = true;
		switch (keyCode) 
		{
		    case KeyEvent.KEYCODE_BACK:
		    {
		    	CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		    	// Back runs the on-screen back button's listener, but only while that button is
		    	// shown and enabled.
		    	if (btnBack.isShown() && !btnBack.isDisabled())
		    	{
		    		View.OnClickListener ClickListener = btnBack.getOnClickListener();
		    		if (ClickListener != null)
		    			ClickListener.onClick(btnBack);
		    	}
				break;
		    }
		    
		    default:
		    	result = super.onKeyPressed(keyCode, event);
		}
			
		return result;
	}

	/**
	 * Values of GuidebookCheckItem.downloadType.
	 */
	public final static int NO_UPDATE = 0;
	public final static int UPDATE_GUIDEBOOK = 1;
	public final static int NEW_GUIDEBOOK = 2;
	public static String GUIDEBOOK_PATH;
	
	/**
	 * Values of mType; only the first two get their own folder in getGuidebookPath.
	 */
	public final static int TYPE_GUIDEBOOK = 0;
	public final static int TYPE_COUPON = 1;
	public final static int TYPE_ABOUT_FOOD = 2;
	private static int mType;
	
	/**
	 * Does nothing once mJARes is set. With showConnecting the connecting screen runs the worker
	 * runnable and then postExec; without it, Exec runs on a minimum-priority thread with no
	 * postExec and only stores the result.
	 */
	public static void CheckGuidebookUpdate(boolean showConnecting)
	{
		if(mJARes == null){
			final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
			Runnable Exec = new Runnable() {
	        	public void run() {
	        		try{
	        			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_LESS_FAVORABLE);
	        			// The permit is held for the whole request and released in finally.
	        			mSp.acquire();
	    				GeoBotWSClient client = new GeoBotWSClient();
	    				WebServiceCommand temp = new WebServiceCommand(70);
	    				temp.setGuideBookDays(GUIDEBOOK_CHECK_DAYS);
	    				client.setCommand(temp);
	    				mbWsResult = client.syncStart();
	   					if(mbWsResult == 1){
	   						try {
	   							// The book list is expected under "GetSPOINew" in the first object
	   							// of the response array; if parsing fails, mJARes stays null and
	   							// the next check fetches again.
	   							mJARes = temp.getRespJsonArray().getJSONObject(0).getJSONArray("GetSPOINew");
	       					} catch (JSONException e) {
	       						e.printStackTrace();
	       					}
	   					}
	        		} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						mSp.release();
					}
	        	};
	        };
			Runnable postExec = new Runnable() 
	        {
	        	public void run()  
	        	{
		        	// Runs after Exec or dummyExec, so mbWsResult holds the finished request's
		        	// result.
		        	if(mbWsResult == 1){
		        		refreshDownloadList();
		        		showDownloadList();
		        	} else {
	        			webConn.showConnFailedMsg();
	        		}
	        	};		
	        };
	        Runnable cancel = new Runnable() 
	        {
	        	public void run()  
	        	{
	        		webConn.hide();
	        	};
	        };
	        // Used while another request holds the permit: it blocks until that request releases
	        // it, so postExec then reads that request's result.
	        Runnable dummyExec = new Runnable() {
	        	public void run() {
	        		try {
						mSp.acquire();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						mSp.release();
					}
	        	};
	        };
	        Runnable dummyCancel = new Runnable() 
	        {
	        	public void run()
	        	{ 
	        		webConn.hide();
				};
			};
			
			if(showConnecting){
				// No free permit means a request is already running.
				if(mSp.availablePermits() == 0){
					webConn.setRunnables(dummyExec, postExec, dummyCancel);
					webConn.start();
				} else {
					webConn.setRunnables(Exec, postExec, cancel);
					webConn.start();
				}
			} else {
				Thread bgThread = new Thread(Exec);
				bgThread.setPriority(Thread.MIN_PRIORITY);
				bgThread.start();
			}
		}
	}  
	
	/**
	 * Type and folder are set together, so GUIDEBOOK_PATH always follows the type.
	 */
	public static void setType(int type){
		mType = type;
		getGuidebookPath();
	}
	
	public static int getType(){
		return mType;
	}

	public static String getTypeName(){
		return NaviKing.getInstance().getResources().getString(mType == TYPE_GUIDEBOOK? R.string.info_main_guidebook: R.string.info_main_couponbook);
	}
	
	public static void getGuidebookPath(){
		// For guidebooks, if the user-data folder is missing, an existing older folder is moved
		// there after its parent is created, and otherwise an empty folder is made. Types other
		// than the two named keep the previous GUIDEBOOK_PATH.
		if(mType == TYPE_GUIDEBOOK){
			GUIDEBOOK_PATH =  DataDirectoryHelper.GetNaviKingUserDataPath()+"TravelBook/";
			File fNew = new File(GUIDEBOOK_PATH);
			if(!fNew.exists()){
				String oldPath = DataDirectoryHelper.GetNaviKingDataPath()+"TravelBook/";
				File fOld = new File(oldPath);
				if(fOld.exists() == true){
					File fParent = new File(DataDirectoryHelper.GetNaviKingUserDataPath());
					if(!fParent.exists()){
						fParent.mkdirs();
					}
					fOld.renameTo(fNew);
				} else {
					fNew.mkdirs();
				}
			}
		} else if(mType == TYPE_COUPON){
			GUIDEBOOK_PATH =  DataDirectoryHelper.GetNaviKingUserDataPath()+"CouponBook/";
			File fNew = new File(GUIDEBOOK_PATH);
			if(!fNew.exists()){
				fNew.mkdirs();
			}
		}
	}
	
	/**
	 * Rescans, then replaces the caller's list contents with the rebuilt rows.
	 */
	public void GetList(ArrayList<ListItem> Array)
	{
		refreshList();
		Array.clear();
		Array.addAll(mArray);
	}
}
