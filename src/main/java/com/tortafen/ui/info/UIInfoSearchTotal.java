/*
 * Drives a combined search screen. Text typed into the edit field, from either the system keyboard
 * or the quick pinyin keyboard, is checked again one second later and then turned into three
 * result groups (POI, address and kind) shown in an expandable list. Each group asks for at most
 * five rows plus a "more" row until that row is tapped; after that it asks for up to 200 rows.
 * ExpandStatus holds the per-group "more" and expanded flags. It is reset on each new search and
 * handed back through onRetainCustomNonConfigurationInstance, so the first search after a rotation
 * keeps the earlier layout. Tapping a row opens a detail or sub-list activity, and the city filter
 * menu item starts a picker whose result is saved and rebuilds the last search.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.ExpandableData;
import com.tortafen.model.ListItem;
import com.tortafen.navi.SearchEngine;
import com.tortafen.search.ListDbConverter;
import com.tortafen.search.TitleEditTextHelper;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.SwitchActiveGroupInterface;
import com.tortafen.utility.CallingUtiliy;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.IntentHelper;
import com.tortafen.utility.KwBaseAdapter;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;
import com.tortafen.utility.adapter.KwBaseExpandableListAdapter;
import com.tortafen.utility.adapter.POIListAdapter;
import com.tortafen.utility.ime.IMEHelper;
import com.tortafen.widget.KEditText;
import com.tortafen.widget.KeyboardPressListener;
import com.tortafen.widget.QuickPinKeyboard;

import java.util.ArrayList;

import kr.co.citus.engine.struct.NDB_KIND_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;

/**
 * 信息搜尋主搜尋頁面
 * 
 *
 */
public class UIInfoSearchTotal extends BaseActivity implements SwitchActiveGroupInterface, IMEHelper.ImeInterface {

	static public String TAG = "UIInfoSearchTotal";
	
	public static final int DEFAULT_EXPAND_GROUP_INDEX = 1;
	public static final int SEARCH_COUNT_DISPLAY_DEFAULT_WITH_MORE = 6;
	
	/**
	 * Request code passed to the city picker and matched again in onActivityResult.
	 */
	public static final int REQUEST_CODE_GET_CITY_FITLER = 999;
	ExpandableListView mExpandableListView ;
	
	LinearLayout mActionGroupNoData;
	LinearLayout mActionGroupHintText;
	AbsoluteLayout mActionGroupKeyboard;
	
	EditText mEditText;
	Button mKeyboardTip;
	Button mBtnSwitch;
	String[] mUserIMETypeData;
	
	QuickPinKeyboard mQuickPinKeyboard;
	IMEHelper mImeHelper;
	
	/**
	 * updateExpendList, getDisplayCount, the auto-expand methods and hasData treat a null list as
	 * empty, but isInsertDisplay calls size() directly, so these lists must be non-null whenever a
	 * non-empty text is rebuilt.
	 */
	ArrayList<NDB_RESULT> mKindResultList;
	ArrayList<NDB_RESULT> mPoiResultList;
	ArrayList<NDB_RESULT> mAddressResultList;
	/**
	 * Text of the last search that reached updateTotalSearchResult; a city filter change re-runs
	 * this text, and it becomes "" when the delete icon clears the field.
	 */
	String mLastSearchText = null;
	boolean bShowTips = false;
	
	String [] mExpendListGroupMap;
	ExpandableAdapter mExpandListAdapter;
	
	/**
	 * Wait in milliseconds between an edit and the check that decides whether to search.
	 */
	public static final int CHECK_DELAY_TIME = 1000;

	/**
	 * Shared by the delayed search task, the group click listener and the rotation hand-over;
	 * stays null until the first search or until a retained instance is restored.
	 */
	ExpandStatus mExpandStatus;
	boolean[] bGroupHasBeenExpednad;
	/**
	 * Set only when a retained ExpandStatus was restored; the next delayed search consumes it to
	 * keep the restored flags instead of resetting them.
	 */
	boolean mIsInSearchModeBeforeRotate = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initSearchEngine();
		mExpendListGroupMap = getExpendGroup();
		// The quick keyboard is built before setImeHelper because the helper is given
		// mQuickPinKeyboard; mExpendListGroupMap is loaded first because its order defines the
		// group indices used by every later search.
		initQuickKeyboard();
		setImeHelper();
		
		// hint text group
		setActiveGroup(2);
		// Uses the same menu item id 32 that onOptionsItemSelected and changeCityFilterMenuName
		// look up.
		setActionMenuMode(32);
	
		// Runs in onCreate, before any delayed search can fire, so a restored ExpandStatus is in
		// place when the text watcher chooses between keeping and resetting the flags.
		checkLastHasSearchMoreIfRotate();
		
		setEditTextOnFocus();
	}	
	
	@Override
	public int getLayoutId() {
		return R.layout.info_search_total;
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Hands the per-group flags to the next instance after a configuration change; this is
		// null if no search has run yet, in which case the new instance starts fresh.
		return mExpandStatus;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {	
		super.onPrepareOptionsMenu(menu);
		
		// Refreshes the filter item title from saved settings each time the menu is prepared, so
		// it shows a city picked earlier.
		changeCityFilterMenuName(getFilterCityName());
		return true;
	}
	
	
	void initQuickKeyboard(){
		// Quick keyboard presses are written straight into mEditText, so they reach the search
		// through the same text watcher as system keyboard input; space, input switching and
		// suggestion clearing do nothing here.
		mQuickPinKeyboard = new QuickPinKeyboard(this, mActionGroupKeyboard, new KeyboardPressListener(){

			public void OnInputDone(CharSequence str) {
				QuickPinKeyboard.appendCharOEditText(mEditText, str);					
			}
			public void OnDeleteLastChar() {
				QuickPinKeyboard.pressBackspaceOnEditText(mEditText);
			}			
			public void OnPressSpace() {}
			public void OnSetDefaultActivityTitle() {
				TitleEditTextHelper.setTitleToDefault(UIInfoSearchTotal.this, true);
			}

			public void OnPressInputSwitchMethod(int keyboardType) {}
			public void OnClearSuggestWords() {}
		});
	}

	private void loadKeyboardIMEStatus(){
		mUserIMETypeData = this.getResources().getStringArray(R.array.search_total_quickspell);
	}
	
	private void setImeHelper() {
		loadKeyboardIMEStatus();
		// The saved choice between the system keyboard and the quick keyboard sets the helper's
		// starting mode, which setEditTextOnFocus, hideAllKeyboard and onBackPressed later query.
		boolean bUsingSystemIME = SettingsManager.SearchIMEInput.getIsSystemIME(this);
		mImeHelper = new IMEHelper(this ,mBtnSwitch,mEditText,bUsingSystemIME,
				mUserIMETypeData,mQuickPinKeyboard,this);
		
		if(DebugHelper.checkOpen()){
			Log.i(TAG, "setIMEHelper(),bUsingSystemIME"+bUsingSystemIME);
		}
	}
	
	public void setExpandableAnimation(){
		KwBaseExpandableListAdapter.addAnimation(mExpandableListView);
	}
	
	@Override
	public void setActiveGroup(int idx){
		// Each pane starts hidden, so any index other than 0, 2 or 3 hides the list, the hint and
		// the no-data pane alike; the keyboard layout is not touched here.
		int group_total =View.GONE;
		int group_hint =View.GONE;
		int group_no_data =View.GONE;
		
		switch(idx) {
		case 0: // search result
			group_total =View.VISIBLE;
			break;
		case 2: // hint text
			group_hint =View.VISIBLE;			
			break;
		case 3: // no search data
			group_no_data =View.VISIBLE;			
			break;
		}
		
		mExpandableListView.setVisibility(group_total);
		mActionGroupHintText.setVisibility(group_hint);
		mActionGroupNoData.setVisibility(group_no_data);
	}
	
	public void setEditTextOnFocus(){
		//set focus to EditText for quick input
		mEditText.requestFocus();
		
		// In quick input mode the system keyboard is kept closed so only the on-screen pinyin
		// keyboard takes input; otherwise the system keyboard opens on the field.
		if(mImeHelper.isQuickInputMode()){
			Utility.hiddenSystemKeyboardWhileOnRequestFocus(UIInfoSearchTotal.this);
		}else{
			Utility.showSystemSoftKeyboard(UIInfoSearchTotal.this, mEditText);
		}
	}
	
	public void findViews(){
		// initQuickKeyboard and setImeHelper pass these views on, so they must be bound before
		// those calls run.
		super.findViews();	
		
		mActionGroupKeyboard = (AbsoluteLayout)findViewById(R.id.keyboard_layout_outter);
		mActionGroupHintText = (LinearLayout)findViewById(R.id.group_hint_text);
		mActionGroupNoData = (LinearLayout)findViewById(R.id.group_no_data);		
		mBtnSwitch = (Button)findViewById(R.id.btn_input_switch);
		mExpandableListView = (ExpandableListView)findViewById(R.id.exp_list_view);
		mEditText = (EditText)findViewById(R.id.editText);
		mKeyboardTip = (Button)findViewById(R.id.tips);
}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch(item.getItemId()) {

		// Same id as setActionMenuMode(32) in onCreate and the item renamed by
		// changeCityFilterMenuName.
		case 32:
			startActivityForGetCityFilterResult();
			break;
		}
		return true;
	}
	
	@Override
	protected void getBundle(Bundle bundle) {
	}
	
	
	public void setListener(){
		mEditText.setSingleLine();
		mEditText.addTextChangedListener(mEditTextWatcherListner);
		mEditText.setOnClickListener(mOnEditTextClick);		
		
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
		     @Override
		     public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
		    	// The listener runs before the list toggles the group, so the new state is the
		    	// opposite of the current one; recording it lets updateByKeepExpandCount reopen
		    	// the same groups after rotation.
		    	boolean isExpandedBeforeClick = parent.isGroupExpanded(groupPosition);
		    	mExpandStatus.setExpandGroup(groupPosition, !isExpandedBeforeClick);
		    	// Returning false leaves the actual expand or collapse to the list itself.
		    	return false; // this group click should deal by system itself, let system call expand or not
		     }
		});
		
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
	        public boolean onChildClick(ExpandableListView parent, View view,int groupPosition, int childPosition, long id) {	
	        	onClildItemClick(groupPosition, childPosition);
	        	return true;
	        }
		});
		
		mExpandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state, including the start of a drag, closes whichever
				// keyboard is open so it does not cover the results.
				hideAllKeyboard();
			}			
		});	
	}

	void hideAllKeyboard(){
		// The system keyboard is hidden only outside quick input mode, while the quick keyboard is
		// hidden whenever it is showing.
		if(mImeHelper!=null && !mImeHelper.isQuickInputMode() ){
			mImeHelper.hideSystemSoftKeyboard();
		}
		
		
		if(mQuickPinKeyboard!=null &&  mQuickPinKeyboard.isShow()){
			mQuickPinKeyboard.hide();
		}
	}
	void onClildItemClick(int groupPosition, int childPosition) {
		ArrayList<NDB_RESULT> dataList = getOnChildClickGroupResult(groupPosition);				
		boolean isSelectedMore = isSelectedMore(mExpandableListView,groupPosition,childPosition);
		boolean bNotEmpty = hasData(dataList, childPosition);
		
		// The "more" check must come first. With 8 POI results and 5 rows returned, the "more" row
		// sits at child 5, and hasData(list, 5) is also true because 8 > 5, so testing data first
		// would open the sixth POI instead of expanding the group.
		if(isSelectedMore){
			upadteByPressMore(groupPosition);
		}else if(bNotEmpty){
			NDB_RESULT ndbResult = dataList.get(childPosition);
			// The icon is taken from the adapter's row so the detail screen can show the same
			// bitmap as the list.
			Bitmap bitmapIcon = ((ExpandableAdapter)mExpandableListView.getExpandableListAdapter()).getBitmapIconByChildIndex(groupPosition, childPosition);
			
			switch(groupPosition){
				case ExpandableAdapter.EXPEND_GROUP_POI:
					onPoiClick(ndbResult, bitmapIcon);
					break;
				case ExpandableAdapter.EXPEND_GROUP_ADDRESS:
					onAddressClick(ndbResult, bitmapIcon);
					break;
				case ExpandableAdapter.EXPEND_GROUP_KIND:
					onKindClick(ndbResult);
					break;
			}
		}
	}
	/**
	 * Maps a group index to its result list; an index outside the three group constants gives
	 * null.
	 */
	ArrayList<NDB_RESULT> getOnChildClickGroupResult(int groupPosition){
		
		ArrayList<NDB_RESULT> dataList = null;
		
		switch(groupPosition){
		case ExpandableAdapter.EXPEND_GROUP_POI:
			dataList = mPoiResultList;
			break;
		case ExpandableAdapter.EXPEND_GROUP_ADDRESS:
			dataList = mAddressResultList;
			break;
		case ExpandableAdapter.EXPEND_GROUP_KIND:
			dataList = mKindResultList;
			break;									
		}

		return dataList;
		
	}
	boolean isSelectedMore(ExpandableListView expandableList,int groupPosition,int childPosition) {
		return ((ExpandableAdapter)mExpandableListView.getExpandableListAdapter()).isMoreFunctionBySelected(groupPosition,childPosition);
	}
	
	boolean hasData(ArrayList<NDB_RESULT> dataList,int childPosition) {
		// Rejects a null list and any position at or past its end.
		return dataList != null && childPosition< dataList.size();
	}
	
	void onKindClick(NDB_RESULT ndbResult){
		// Any NullPointerException raised while building or starting the intent is printed, and
		// the tap then opens nothing.
		try{					
			// A zero coordinate is passed on as -1; x goes out as lat and y as lon, in that order.
			int lat = (ndbResult.x==0 ? -1: ndbResult.x);
			int lon = (ndbResult.y==0 ? -1: ndbResult.y);
			
			NDB_KIND_INFO kinfo = SearchEngine.getKindInfo(ndbResult);
			Intent intent = UIInfoSearchKindResult.IntentAgent.getIntentByKindInfoAndType(this, kinfo,ndbResult.name1, lat, lon);
			intent = CallingUtiliy.putCallingClassName(this, intent);
			startActivity(intent);		
		
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	}
	
	void onAddressClick(NDB_RESULT ndbResult,Bitmap bitmapIcon){
		// Taps from this list pass false for fromHistoryList.
		onAddressClick(ndbResult, bitmapIcon, false);
	}
	
	void onAddressClick(NDB_RESULT ndbResult,Bitmap bitmapIcon,boolean fromHistoryList){
		Intent intent = BaseNaviActivity.IntentAgent.getIntentByResultAndType(this, UIInfoAddressInfo.class, ndbResult);
		IntentHelper.appendIconBitmap(intent, bitmapIcon);
		startActivity(intent);
	}
	
	void onPoiClick(NDB_RESULT ndbResult,Bitmap bitmapIcon){
		onPoiClick(ndbResult, bitmapIcon, false);
	}
	
	void onPoiClick(NDB_RESULT ndbResult,Bitmap bitmapIcon,boolean fromHistoryList){

		// A positive group_count marks a grouped POI entry, which opens that group's list from
		// group_idx and the count, without the icon; otherwise the single POI detail screen opens
		// with the row icon.
		boolean isPOIGroup = (ndbResult.group_count>0);		  
		
		if(isPOIGroup){			
			int poiIndex = ndbResult.group_idx;
			int poiTotal = ndbResult.group_count;
			String poiName = ndbResult.name1;
			Intent intent = UIInfoSearchByGroupId.getIntentAndType(this, poiName, poiIndex, poiTotal);
			startActivity(intent);
					
		}else{
			Intent intent = BaseNaviActivity.IntentAgent.getIntentByResultAndType(this, UIInfoPOIInfo.class, ndbResult);
			IntentHelper.appendIconBitmap(intent, bitmapIcon);
			startActivity(intent);
		}
	}
	
	
	
	void upadteByChangeCityFilter( String slecetedFilterCityName, int selectedFilteCityIndex){
		// The index is not used here because setSelectCityFilterResult has already stored it. The
		// rebuild keeps the current ExpandStatus, so groups whose "more" was pressed stay long,
		// and a null or empty mLastSearchText builds nothing.
		changeCityFilterMenuName(slecetedFilterCityName);
		queryAllSearchResults(mLastSearchText);
		updateTotalSearchResult(mLastSearchText);
		
	}
	void upadteByPressMore(int press_more_index){	
		// Only the flag changes and the result lists are reused; the pressed group is rebuilt
		// asking for up to 200 rows.
		mExpandStatus.setPressMore(press_more_index);		
		updateTotalSearchResult(mLastSearchText);
	}
	
	void updateByUserKeyIn(String searchText){
		
		// A fresh keystroke search resets every group to "more not pressed" and "expanded", then
		// expands each group that has results.
		if(mExpandStatus ==null){
			mExpandStatus = new ExpandStatus();
		}
		
		mExpandStatus.toDefault();
		
		queryAllSearchResults(searchText);
		updateTotalSearchResult(searchText);
		autoExpandListGruopIfDataExist();
	}
	
	void updateByKeepExpandCount(String searchText){
		// Used once after rotation: the restored flags are kept, so long groups stay long and only
		// groups recorded as expanded are reopened.
		queryAllSearchResults(searchText);
		updateTotalSearchResult(searchText);
		autoExpandListGroupAfterRotate();
	}

	private void autoExpandListGroupAfterRotate() {
		// The flags are indexed by the group constants, so the array slots must line up with
		// EXPEND_GROUP_POI, EXPEND_GROUP_ADDRESS and EXPEND_GROUP_KIND.
		if(mKindResultList!=null  && mKindResultList.size()>0 && mExpandStatus.bGroupHasBeenExpednad[ExpandableAdapter.EXPEND_GROUP_KIND]){
			mExpandableListView.expandGroup(ExpandableAdapter.EXPEND_GROUP_KIND);
		}				
		if(mPoiResultList!=null  && mPoiResultList.size()>0 && mExpandStatus.bGroupHasBeenExpednad[ExpandableAdapter.EXPEND_GROUP_POI] ){
			mExpandableListView.expandGroup(ExpandableAdapter.EXPEND_GROUP_POI);
		}		
		if(mAddressResultList!=null  && mAddressResultList.size()>0 && mExpandStatus.bGroupHasBeenExpednad[ExpandableAdapter.EXPEND_GROUP_ADDRESS] ){
			mExpandableListView.expandGroup(ExpandableAdapter.EXPEND_GROUP_ADDRESS);
		}		
	}
	
	void updateTotalSearchResult(final String searchText ){
		if(DebugHelper.checkOpen()){Log.i(TAG, "updateTotalSearchResult:"+searchText);}
		
		// A null text leaves everything unchanged. An empty text updates mLastSearchText and
		// clears the progress spinner but keeps the current pane and list.
		if(searchText!=null){
			
			mLastSearchText = searchText;
			
			setProgressBarIndeterminateVisibility(searchText.length()>0);
			
			boolean hasText = searchText.length()>0;
			if(hasText){									
				
				ExpandableData expandData = null;							
				// Passes the "more pressed" flags, not the expanded flags, so each group's row
				// limit follows whether its "more" row was tapped.
				expandData = getExpandableDataByCount(searchText, 
						mExpandStatus.getEachNeedToShowMore(),
						mExpendListGroupMap,
						mKindResultList,
						mPoiResultList,
						mAddressResultList
						);
				
				updateExpendList(expandData,searchText);
				setProgressBarIndeterminateVisibility(false);
			}
		
		}
	}

	
	void queryAllSearchResults(String searchText){
	}
	
	public int getCityFilterIndex(){		
		return SettingsManager.CityFilter.getCityIndex(this);
	}

	
	/**
	 * Builds one child list per name in groupStringArray. Group i is filled from the list whose
	 * EXPEND_GROUP constant equals i, so the order of the resource array decides which title each
	 * result list gets; an index matching no constant gets null children.
	 */
	private static ExpandableData getExpandableDataByCount(String searchText,
			boolean[] bGroupHasExpanded,
			String [] groupStringArray,
			ArrayList <NDB_RESULT> mKindResultList,
			ArrayList <NDB_RESULT> mPoiResultList,
			ArrayList <NDB_RESULT> mAddressResultList
			){

		int groupSize;
		ExpandableData expandData = new ExpandableData(groupStringArray);
		groupSize = expandData.getGroupSize();
		for (int i = 0; i < groupSize; i++) {
			String groupTxt = expandData.getGroupNameByIndex(i);


			// set item number
			ArrayList<ListItem> childrenItems = null;
			// Example: a group whose flag is false asks the converter for at most
			// SEARCH_COUNT_DISPLAY_DEFAULT (5) rows; after its "more" row is tapped the limit
			// becomes SEARCH_ALL_COUNT (200).
			int maxCount = (bGroupHasExpanded[i] ? ExpandableAdapter.SEARCH_ALL_COUNT
					: ExpandableAdapter.SEARCH_COUNT_DISPLAY_DEFAULT);
			
			boolean bInsertMore = false;
			switch (i) {
			case ExpandableAdapter.EXPEND_GROUP_POI:
				childrenItems = ListDbConverter.NdbResultsToListItems.toPoi(mPoiResultList, maxCount);
				bInsertMore = isInsertDisplay(mPoiResultList, childrenItems);				
				break;				
			case ExpandableAdapter.EXPEND_GROUP_ADDRESS:
				childrenItems = ListDbConverter.toAddress(mAddressResultList, searchText,maxCount);
				bInsertMore = isInsertDisplay(mAddressResultList, childrenItems);
				break;
			case ExpandableAdapter.EXPEND_GROUP_KIND:
				childrenItems = ListDbConverter.toKind(mKindResultList, maxCount);
				bInsertMore = isInsertDisplay(mKindResultList, childrenItems);
				break;
			default:
				break;
			}

			
			// The "more" row is appended after the real rows, so its child index equals the number
			// of rows returned; onClildItemClick depends on this.
			if(bInsertMore){
				insertMore(childrenItems);
			}
			
			expandData.putChildsIntoGroup(groupTxt,childrenItems);
		}
		return expandData;
	}
	
	
	/**
	 * True only when a group has more than five results and at most five rows were built. With 8
	 * results and 5 rows a "more" row is added; after it is pressed 8 rows are built and no row is
	 * added, and 300 results with 200 rows get none either. datas must not be null.
	 */
	static boolean isInsertDisplay(ArrayList <NDB_RESULT> datas,ArrayList<ListItem> childrenItems) {
		return datas.size()>0 && datas.size()>ExpandableAdapter.SEARCH_COUNT_DISPLAY_DEFAULT
				&& childrenItems.size()<=ExpandableAdapter.SEARCH_COUNT_DISPLAY_DEFAULT;
	}
	static void insertMore(ArrayList<ListItem> childrenItems) {	
		ListItem listItem = new ListItem();
		listItem.setDisplayMoreItem();
		childrenItems.add(listItem);
	}
	
	private void updateExpendList(ExpandableData expandData ,String highlightSearchText){
		
		// The no-data pane appears only when all three lists are null or empty; the adapter then
		// keeps its previous data while hidden.
		boolean bQueryNoResult = 
				((mKindResultList==null || mKindResultList.size()==0)
				&& (mPoiResultList==null || mPoiResultList.size()==0)
				&& (mAddressResultList==null || mAddressResultList.size()==0)
				);		

		if(bQueryNoResult){
			setActiveGroup(3);
		}else if(mExpandListAdapter==null){
			setActiveGroup(0);
			// The adapter is created on the first search with results and reused afterwards; later
			// searches swap its data and call notifyDataSetChanged instead of setting a new
			// adapter.
			mExpandListAdapter = new ExpandableAdapter(this, expandData);
			mExpandListAdapter.setHighlightText(highlightSearchText);
			mExpandableListView.setAdapter(mExpandListAdapter);
			
			// Removes the list's built-in indicator because the header view draws its own expand
			// icon through setExpandBarIcon.
			mExpandableListView.setGroupIndicator(null);
		} else {
			setActiveGroup(0);
			mExpandListAdapter.setHighlightText(highlightSearchText);
			mExpandListAdapter.setAdapterData(expandData);
			mExpandListAdapter.notifyDataSetChanged();
		}
	}
	
	public void autoExpandListGruopIfDataExist(){
		// Expands each group that holds at least one result; empty groups keep whatever state the
		// list had.
		if(notNullNotEmpty(mKindResultList)){
			mExpandableListView.expandGroup(ExpandableAdapter.EXPEND_GROUP_KIND);
		}
				
		if(notNullNotEmpty(mPoiResultList)){
			mExpandableListView.expandGroup(ExpandableAdapter.EXPEND_GROUP_POI);
		}
		
		if(notNullNotEmpty(mAddressResultList)){
			mExpandableListView.expandGroup(ExpandableAdapter.EXPEND_GROUP_ADDRESS);
		}
	}
	
	
	public void onClickFilter(View v) {
		Intent intent = UIInfoSearchSetting.getIntent(this);
		startActivity(intent);
	}
		
	public void onBackPressed(){
		// Back first closes an open quick keyboard in quick input mode; otherwise it finishes the
		// activity directly, without the superclass handler.
		if(mImeHelper.isQuickInputMode() && mQuickPinKeyboard.isShow()){
			mQuickPinKeyboard.hide();
		}else{
			finish();
		}
	}
	
	public String[] getExpendGroup(){
		return this.getResources().getStringArray(R.array.array_search_total_expend_group);
	}
	
	
	public void startActivityForGetCityFilterResult(){
		Intent intent = new Intent(this, UICityFilterActivity.class);
		startActivityForResultWithDefaultParams(intent,REQUEST_CODE_GET_CITY_FITLER);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {

		case REQUEST_CODE_GET_CITY_FITLER:
			
			if (resultCode == RESULT_OK) {
				// Reads the picker's extras under "ResultName" and "ResultCityIdx". The choice is
				// saved to settings before the rebuild, so settings already hold the new city when
				// the menu title and the search are refreshed.
				Bundle res = data.getExtras();
				String selectedCityName = res.getString("ResultName");
				int selectedCityIdx=res.getInt("ResultCityIdx");			
				setSelectCityFilterResult(selectedCityName,selectedCityIdx);				
				upadteByChangeCityFilter(selectedCityName,selectedCityIdx);
				
				if(DebugHelper.checkOpen()){
					Log.i(TAG, "Get result cityfilter :"+selectedCityName+" ,"+selectedCityIdx);
				}
			}
			break;
		}
	}

	private void setSelectCityFilterResult(String slecetedFilterCityName,int selectedFilteCityIndex){
		SettingsManager.CityFilter.setCityFilter(this, slecetedFilterCityName, selectedFilteCityIndex);
	}
	

	private void checkLastHasSearchMoreIfRotate(){
		if(getLastCustomNonConfigurationInstance() !=null){
			try{
				// A retained object of another type raises ClassCastException, which is printed;
				// mExpandStatus then stays null, and the next search resets normally.
				mExpandStatus = (ExpandStatus)getLastCustomNonConfigurationInstance();
				mIsInSearchModeBeforeRotate = true;
			}catch(ClassCastException e){
				e.printStackTrace();
			}
		}
	}
	
	public static Intent getIntent(Activity activity) {
		return new Intent(activity, UIInfoSearchTotal.class);
	}

	public void changeCityFilterMenuName(String cityFilterName){
		// mMenu is null until the options menu exists, so earlier calls change nothing.
		if(mMenu!=null){
			MenuItem menuItem = mMenu.findItem(32);
			if(menuItem!=null){
				menuItem.setTitle(cityFilterName);
			}
		}
		
	}
	
	private String getFilterCityName(){
		return SettingsManager.CityFilter.getCityName(this);
	}
	
	//expand state of each group, kept across rotation
	static class ExpandStatus {
		/**
		 * Both arrays have one slot per group, indexed by the EXPEND_GROUP constants; the object
		 * is kept across rotation, so its flags outlive the activity instance.
		 */
		boolean[] bGrounpHasPressedMore = new boolean[3];
		boolean[] bGroupHasBeenExpednad = new boolean[3];
		
		public ExpandStatus() {
			toDefault();
		}
		
		public void setPressMore(int press_more_index){
			// Indices of 3 or more are ignored, but a negative index would throw.
			if(press_more_index < bGrounpHasPressedMore.length){
				bGrounpHasPressedMore[press_more_index] = true;
			}
		}
		
		void toDefault(){
			// Called by the constructor and on every new keystroke search: clears every "more"
			// flag and marks all three groups as expanded.
			for(int i=0;i<bGrounpHasPressedMore.length;i++){
				bGrounpHasPressedMore[i] = false;
				setExpandGroup(i, true);
			}
		}
		
		public boolean[] getEachNeedToShowMore(){
			// Returns the live array rather than a copy, so later setPressMore calls are seen by
			// anyone holding it.
			return bGrounpHasPressedMore;
		}
		
		public boolean hasNotShowMore(){
			// Whenever the array is non-empty, which with three slots is always, this marks group
			// 0 as having pressed "more" and returns true.
			boolean hasAllNotShowMore = false;
			int i = 0;
			if(bGrounpHasPressedMore.length > 0){
				bGrounpHasPressedMore[i] = true;
				hasAllNotShowMore = true;
			}
			return hasAllNotShowMore;
		}
		
		public void setExpandGroup(int position, boolean isExpanded){
			if(DebugHelper.checkOpen()){
				Log.i(UIInfoSearchTotal.TAG, "ExpandGroup:"+position+"_"+isExpanded);
			}
			// There is no bounds check; positions come from the list's group indices.
			bGroupHasBeenExpednad[position] = isExpanded;
		}
	}
	
	public class ExpandableAdapter extends KwBaseExpandableListAdapter {
		
		/**
		 * Data last given to setAdapterData; the adapter also reads the outer activity's result
		 * lists for the header counts.
		 */
		ExpandableData mAdpaterExpandData;
		
		public static final int SEARCH_ALL_COUNT = 200;
		/**
		 * SEARCH_COUNT_DISPLAY_DEFAULT is the number of rows asked per group before "more" is
		 * tapped, and SEARCH_ALL_COUNT is the number asked after.
		 */
		public static final int SEARCH_COUNT_DISPLAY_DEFAULT = 5;
		
		int displayCountOfAddress = SEARCH_COUNT_DISPLAY_DEFAULT;
		int displayCountOfKind = SEARCH_COUNT_DISPLAY_DEFAULT;
		int displayCountOfPoi = SEARCH_COUNT_DISPLAY_DEFAULT;
		
		
		int INDEX_GROUP_ADDRESS = 1;
		
		public final static int EXPEND_GROUP_POI = 0;
		public final static int EXPEND_GROUP_ADDRESS = 1;
		public final static int EXPEND_GROUP_KIND = 2;

		
		String mHighLightText = null;
		
		
		public ExpandableAdapter(Context context, ExpandableData expandData) {
			super(context);
			
			setAdapterData(expandData);		
			
			displayCountOfAddress = SEARCH_COUNT_DISPLAY_DEFAULT;
			displayCountOfKind = SEARCH_COUNT_DISPLAY_DEFAULT;
			displayCountOfPoi = SEARCH_COUNT_DISPLAY_DEFAULT;
		}
		
		public void setAdapterData(ExpandableData expandData) {
			mAdpaterExpandData = expandData;
		}
		
		public ExpandableData getAdapterData() {		
			return mAdpaterExpandData;
		}	
		
		public boolean isMoreFunctionBySelected(int groupIdx,int childIdx){
			// The cast holds for rows built by getExpandableDataByCount, which are all ListItem
			// objects, including the "more" row.
			ListItem listItem = (ListItem)getChild(groupIdx, childIdx);
			return listItem.getDisplayMoreItem();
		}
		
		public void setHighlightText(String hightLightText){
			mHighLightText = hightLightText;
		}
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			
			// The header count is the full size of the group's result list, not the rows shown: 8
			// POI results show "8" even while only 5 rows and a "more" row are listed.
			String groupResultCount = getDisplayCount(groupPosition);
			String groupName = mAdpaterExpandData.getGroupNameByIndex(groupPosition);			
			
			// A new header view is inflated on every call; convertView is not reused here.
			View v = KwBaseAdapter.inflateLayout(UIInfoSearchTotal.this
									,R.layout.expendlist_group_item);
			
			TextView titleText = (TextView)v.findViewById(R.id.exp_list_group_title);
			titleText.setText(groupName);			
			TextView countText = (TextView) v.findViewById(R.id.exp_list_group_count);
			countText.setText(groupResultCount);					
			
			setExpandBarIcon(isExpanded, v, countText);
			
			return v;
		}	
		
		String getDisplayCount(int groupIndex){
			int count = 0;
			
			switch(groupIndex){
			case EXPEND_GROUP_POI:
				count = (mPoiResultList!=null? mPoiResultList.size():0);
				break;
			case EXPEND_GROUP_ADDRESS:
				count = (mAddressResultList!=null?mAddressResultList.size():0);
				break;
			case EXPEND_GROUP_KIND:				
				count = (mKindResultList!=null?mKindResultList.size():0);
				break;	
			}
			
			return String.valueOf(count);
		}
		
		public Object getGroup(int groupPosition) {
			return mAdpaterExpandData.getGroupNameByIndex(groupPosition);
		}
		
		public int getGroupCount() {
			return mAdpaterExpandData.getGroupSize();
		}
		
		// Make children
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			
			// Data
			ListItem listItem = mAdpaterExpandData.getChildDataByGroupIndex(groupPosition, childPosition);

			// Row layout, including any reuse of convertView and highlighting of the search text,
			// is left to POIListAdapter.setPoiLayout.
			RelativeLayout rLayout = POIListAdapter.setPoiLayout(mContext, 
					childPosition, 
					convertView, 
					listItem, 
					mHighLightText);
			
			return rLayout;
		}
		
		
		public long getChildId(int groupPosition, int childPosition) {
			// Ids repeat across groups because only the child position is used.
			return childPosition;
		}
		
		public Object getChild(int groupPosition, int childPosition) {
			return mAdpaterExpandData.getChildDataByGroupIndex(groupPosition, childPosition);
		}	
		
		
		public int getChildrenCount(int groupPosition) {
			return mAdpaterExpandData.getChildSize(groupPosition);
		}
	}

	
	//post delay check search text for incomplete input
	TextWatcher mEditTextWatcherListner = new TextWatcher(){

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}

		// Each edit trims the text, stores the current time in mImeHelper and schedules a check
		// one second later.
		public void afterTextChanged(Editable searchEditable) {
			
			KEditText.setCanclableOnAfterTextChanged(UIInfoSearchTotal.this, mEditText);
			
			String searchText = trimString(searchEditable);
			final long LAST_SEARCH_TIME = System.currentTimeMillis();			
			
			if(searchText.length() == 0){
				
			}						
			
			// The delayed task compares against this stored time; a newer keystroke replaces it,
			// which can make older pending tasks skip their search.
			mImeHelper.setLastInputTime(LAST_SEARCH_TIME);
			
			searchTextOnDelayed( searchText,LAST_SEARCH_TIME);
		}	
		
		void searchTextOnDelayed(final String SEARCH_TEXT,final long LAST_SEARCH_TIME){
			Runnable task = new Runnable() {

				public void run() {
					// Empty text never starts a search, so clearing the field leaves the last
					// results on screen.
					boolean bLengthEnoughForSearch = (SEARCH_TEXT!=null && SEARCH_TEXT.length()>=1);	
					
					boolean inputOnSameTime = mImeHelper.isInputAtSameTime(LAST_SEARCH_TIME);

					if(inputOnSameTime && bLengthEnoughForSearch){
						
						// The rotation flag is cleared by the first search that runs, so only that
						// one keeps the restored ExpandStatus.
						if(mIsInSearchModeBeforeRotate){
							mIsInSearchModeBeforeRotate = false;
							updateByKeepExpandCount(SEARCH_TEXT);							
						}else{
							updateByUserKeyIn(SEARCH_TEXT);
						}
					}		
				}
			};
			
			// Posting through the edit field runs the task on the UI thread, where it can touch
			// the list views.
			mEditText.postDelayed(task, CHECK_DELAY_TIME);
		}
		
		String trimString(Editable searchEditable){
			String _searchText =searchEditable.toString();
			if (_searchText!=null){
				_searchText = _searchText.trim();
			}
			return _searchText;
		}
		
	};
	
	View.OnClickListener mOnEditTextClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			EditText editText = (EditText)v;
			editText.getText().toString();
			
		}
	};

	public ExpandableListView getExpandableListView() {
		return mExpandableListView;
	}
	
	@Override
	public void clearTextWhenTouchOnDeleteIcon() {
		// An empty mLastSearchText makes a later city filter change rebuild nothing, since
		// updateTotalSearchResult ignores empty text.
		mLastSearchText = "";
	}
	
}
