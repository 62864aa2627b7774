/*
 * Shows the sub-categories of the category chosen on the UIAroundCgy screen, read from the
 * Near_Category data file. Tapping a sub-category queries KwnEngine for branches of its POI class
 * near either a preset POI location or the current position. A single hit opens its UIPOIInfo
 * detail page directly. Any other count is handed to UIAroundList, which is flagged to rebuild and
 * then shown. The list and its parallel name, bitmap and class arrays are rebuilt only when
 * needRefresh() was called before entry.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.model.POIInfo;
import com.tortafen.navi.LocationEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class UIAroundSubcgy extends UIControl {

	private static final String TAG = "UIAroundSubcgy";
	private CompositeButton m_btnHome, m_btnBack;
	private TextView mTitle;
	private int mSelIndex = -1;
	private POIInfo mPOIInfo;
	private float mPOILat;
	private float mPOILon;

	/**
	 * strSubArr, strBmpNameArr and strPOIClassArr are filled together from the same file lines, so
	 * one index picks the name, icon and POI class of the same sub-category.
	 */
	private ArrayList<String> strSubArr;
	private ArrayList<String> strBmpNameArr;
	private ArrayList<String> strPOIClassArr;
	private String mSubBranch;
	private ListBox mList;
	private ArrayList<ListItem> mArray;

	private boolean needRefresh;

	@Override
	protected void init() {
		Log.v(TAG, " init ");
		needRefresh = true;

		m_btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		m_btnBack = (CompositeButton) view.findViewById(R.id.btn_back);

		mTitle = (TextView) view.findViewById(R.id.subcgy_title);

		m_btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});

		m_btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				returnToPrevious();
			}
		});

		mArray = new ArrayList<ListItem>();
		mList = (ListBox) view.findViewById(R.id.around_subcgy);
		mList.initListData(mArray);
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();

		// Resets the selection when the remembered row no longer exists in the current list.
		if (mSelIndex >= mArray.size()) {
			mSelIndex = -1;
			mList.setSelection(mSelIndex);
			mList.setHighlightPos(mSelIndex);
			mList.refreshListData(mArray);
		}
		
		if (needRefresh)
		{
			refreshList();
			needRefresh = false;			
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {

	}

	/**
	 * Left-pads the binary form to eight digits, e.g. 5 gives "101" and then "00000101"; longer
	 * results are left as they are.
	 */
	private static String getBinaryString(int i) {
		String s = Integer.toBinaryString(i);
		int len = s.length();
		for (int l = 0; l < 8 - len; l++) {
			s = "0" + s;
		}
		return s;
	}

	private static String getHexString(byte b) {
		// For a negative byte, toHexString returns the sign-extended int form, so only the last
		// two characters are kept; for example -1 gives "ffffffff", which becomes "ff", and 5
		// becomes "05".
		String s = Integer.toHexString(b);
		int m = s.length();
		if (m < 2) {
			s = "0" + s;
		} else {
			s = s.substring(m - 2);
		}
		return s;
	}

	private void refreshList() {

		UIAroundCgy control = (UIAroundCgy) SceneManager.getController(R.layout.info_around_cgy);
		
		// UIAroundCgy's selection is zero-based while the file's first field is one-based, hence
		// the index + 1 comparison below.
		int index = control.getSelectedIndex();
		strSubArr = new ArrayList<String>();
		strBmpNameArr = new ArrayList<String>();
		strPOIClassArr = new ArrayList<String>();
		
		String strPBranch="";

		try {
			String filePath = DataDirectoryHelper.GetNaviKingDataPath();
			File file = new File(filePath + "Near_Category");
			
			if(file.exists())
			{
				// Each line is decoded as BIG5 and split on single spaces into the category
				// number, the parent title, the bitmap name, the sub-category name and the POI
				// class.
				InputStreamReader read = new InputStreamReader(new FileInputStream(file), "BIG5"); 
				BufferedReader buffReader = new BufferedReader(read);
				try {
				String name = null; 
				
				// 按行读取字符串 
				while ((name = buffReader.readLine()) != null) { 
				String str[] = name.split(" ");
				if (Integer.parseInt(str[0]) == index + 1) {
					
					// Only the first matching line supplies the screen title and branch prefix.
					if (strPBranch.length() == 0){
						strPBranch = str[1];						
					}
					strSubArr.add(str[3]);
					strBmpNameArr.add(str[2]);
					strPOIClassArr.add(str[4]);
				}
			}
				} finally {
					buffReader.close();
				}
			}
		} catch (Exception e) {
			// Any failure, such as a malformed line or a parse error, is only printed; rows read
			// before it are kept and the screen shows them.
			e.printStackTrace();			
		}

		mTitle.setText(strPBranch);
		if (!mArray.isEmpty()) 
		{
			mArray.clear();
		}

		for (int i = 0; i < strSubArr.size(); i++) 
		{
			ListItem item = new ListItem(strSubArr.get(i));
			item.setEngineBmp(KwnEngine.getEngineBmp(strBmpNameArr.get(i)));
			mArray.add(item);
		}
		
		mSubBranch = new String();
		mSubBranch = strPBranch;
		
		mList.refreshListData(mArray);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				NaviKingService.beepValneVelHome();
				
				if (position < strSubArr.size()) 
				{
					mSelIndex = position;

					UIAroundList aroundListControl = (UIAroundList) SceneManager
							.getController(R.layout.info_around_list);
					aroundListControl.setSubTitle(strSubArr.get(mSelIndex));
					aroundListControl.setSubBranch(mSubBranch+ ">"+strSubArr.get(mSelIndex));

					// The configured search distance becomes the radius of the branch search.
					int length = SettingsManager.getAroundDst();

					float currentLat;
					float currentLon;
					if (SettingsManager.getIsPOIArround() == 1)
					{
						currentLat = mPOILat;
						currentLon = mPOILon;
					} 
					else
					{
						currentLat = (float) LocationEngine.currPos.Lat;
						currentLon = (float) LocationEngine.currPos.Lon;
					}
					
					// The engine's earlier branch results are cleared before the new search, so
					// only this search's results are read back by index.
					KwnEngine.engineInit(); 
					
					Log.d(TAG,"KwnEngine.poiClearBranches()");
					KwnEngine.poiClearBranches();
					
					Log.d(TAG,"KwnEngine.poiFindBranches(,...)");
					// Coordinates go to the engine as integer micro-degrees, e.g. a longitude of
					// 121.5 becomes 121500000.
					int PoiReternCount = KwnEngine.poiFindBranches("", true, 0,
							strPOIClassArr.get(mSelIndex),
							(int) (currentLon * 1e6f), (int) (currentLat * 1e6f),
							length, 250, 0); 
													
					Log.d(TAG,"PoiReternCount="+PoiReternCount);
                    // The count returned by the search sizes the array, and each slot is filled
                    // from the engine by index.
                    KwnBranch nearPOIArray[] = new KwnBranch[PoiReternCount];
                    
                    if(PoiReternCount>0)
                    {
                    	for(int i=0;i<PoiReternCount;i++)
                    	{
                    		nearPOIArray[i] = KwnEngine.poiGetNthBranch(i);
                    	}
                    }
					aroundListControl.setKwnNEARPOIArray(nearPOIArray);
					aroundListControl.setIcon(KwnEngine
							.getEngineBmp(strBmpNameArr.get(mSelIndex)));
					
					// a single result opens its detail page directly
					if (nearPOIArray.length == 1) 
					{
						mPOIInfo = new POIInfo() {
							{
								poiType = 4;
								poiTitle = activity.getResources().getString(
										R.string.info_poi_info);
								subBranch = mSubBranch + ">" + strSubArr.get(mSelIndex);
								poiDetailInfoType = 5;
							}
						};
						UIPOIInfo mPOIInfoControl = (UIPOIInfo) SceneManager
								.getController(R.layout.info_poi_info);
						mPOIInfo.poiIcon = KwnEngine.getEngineBmp(Integer
								.toString(nearPOIArray[0].category));

						// The category is padded with a leading "0" before its first four
						// characters are taken, so 12345 becomes "012345" and then "0123".
						String strSubCat = ((NaviKing) activity)
								.getSubCategoryName(("0" + Integer
										.toString(nearPOIArray[0].category))
										.substring(0, 4));
						if (strSubCat != null)
							mPOIInfo.subBranch = mSubBranch + ">" + strSubCat;
						mPOIInfoControl.setKwnBranchData(nearPOIArray[0],
								mPOIInfo);
						SceneManager.setUIView(R.layout.info_poi_info);
					} 
					else 
					{
						// The list screen rebuilds on entry only when flagged, so the flag is set
						// here before switching to it.
						aroundListControl.needRefresh();
						Log.d(TAG, "SceneManager.setUIView(R.layout.info_around_list)");
						SceneManager.setUIView(R.layout.info_around_list);
					}
				}
			}
		});
	}

	public static String gbToUtf8(String str)
			throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer();
		// Characters above 0x80 go through their UTF-16 bits, and all other characters are copied
		// unchanged.
		for (int i = 0; i < str.length(); i++) {
			String s = str.substring(i, i + 1);
			if (s.charAt(0) > 0x80) {
				// Java's "Unicode" charset writes a two-byte byte-order mark first, so the loop
				// below starts at index 2. Within each byte pair it appends the bits of the byte
				// at j+1 before those of the byte at j.
				byte[] bytes = s.getBytes("Unicode");
				String binaryStr = "";
				for (int j = 2; j < bytes.length; j += 2) {
					// the first byte
					String strTemp = getHexString(bytes[j + 1]);
					int t = Integer.parseInt(strTemp, 16);
					String str2 = getBinaryString(t);
					binaryStr += str2;
					// the second byte
					strTemp = getHexString(bytes[j]);
					t = Integer.parseInt(strTemp, 16);
					str2 = getBinaryString(t);
					binaryStr += str2;
				}

				// convert unicode to utf-8
				String strTemp = "1110" + binaryStr.substring(0, 4);
				String str2 = "10" + binaryStr.substring(4, 10);
				String str3 = "10" + binaryStr.substring(10, 16);

				byte[] bs = new byte[3];
				bs[0] = Integer.valueOf(strTemp, 2).byteValue();
				bs[1] = Integer.valueOf(str2, 2).byteValue();
				bs[2] = Integer.valueOf(str3, 2).byteValue();
				String ss = new String(bs, "UTF-8");
				sb.append(ss);
			} else {
				sb.append(s);
			}
		}
		return sb.toString();
	}

	public int getSelectedIndex() {
		return mSelIndex;
	}

	/**
	 * The coordinates stored here are used for the search only when the POI-around setting equals
	 * 1.
	 */
	public void setPOILocation(float lat, float lon) {
		mPOILat = lat;
		mPOILon = lon;
	}

	public void needRefresh() {
		needRefresh = true;
	}
	
    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
    	Log.i(TAG, toString() + ".onKeyPressed(), keyCode = " + keyCode + ", getAction() = " + event.getAction());
    	boolean retval = true;
    	
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		// The back key triggers the back button's own listener while that button is shown and
    		// enabled, and it always reports the key as handled; other keys are passed to the base
    		// class.
    		m_btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
    		
    		if(m_btnBack.isShown() && !m_btnBack.isDisabled()){
    			View.OnClickListener ClickListener = m_btnBack.getOnClickListener();
    			if(ClickListener != null){
    				ClickListener.onClick(m_btnBack);
    				
    			}
    		}
    	}
    	else{
    		retval = super.onKeyPressed(keyCode, event);
    	}
    	
    	return retval;
    }

}
