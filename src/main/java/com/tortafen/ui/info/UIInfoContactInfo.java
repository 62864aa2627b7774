/*
 * Shows one phone contact's details and acts on them: routing, showing on the map, saving as a
 * favorite, sharing, and picking it as home or office. The contact's name, phones and addresses
 * come from the launch bundle, or from the contact store when its string has the marker. Each
 * bracketed string is split into entries, and each entry becomes a title and body TextView pair
 * under the phone or address section. The parsed lists in mContactAddressHelper back every later
 * action, and the first address is geocoded into mWGS84Position for the favorite and history
 * record. When several addresses exist, a dialog picks one into mGotoBtnAddress before the target
 * is looked up.
 */
package com.tortafen.ui.info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.db.AllHistoryDBAdapter;
import com.tortafen.db.helper.AllHistoryHelper;
import com.tortafen.model.FavItemN3;
import com.tortafen.model.KwPosition;
import com.tortafen.model.NDB_RESULT_MIX;
import com.tortafen.model.TargetPoint;
import com.tortafen.navi.SearchEngine;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.utility.ContactHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.IntentHelper;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import kr.co.citus.engine.struct.NDB_RESULT;

public class UIInfoContactInfo extends BaseInfoActivity {

	/**
	 * Address chosen for routing or for the home/office setting. While it is null, getTargetPoint
	 * falls back to the first parsed address.
	 */
	private String mGotoBtnAddress;

	/**
	 * Filled by getBundle. getAllContactInfo may replace the phone and address strings with the
	 * contact store's strings.
	 */
	private String mContactName;
	private String mContactPhone;
	private String mContactAddr;
	private long mId;
	private TextView mTargetNameView;
	private RelativeLayout mPhoneLayout;
	private RelativeLayout mAddressLayout;
	private ImageView mIcon;
	/**
	 * Count of raw address entries from getRawDataByType. It sets how many times
	 * checkFavoriteExist loops, and onGotoBtnClick refreshes it from the parsed list.
	 */
	private int mAddrListSize;
	/**
	 * When zero, getFavData stores an empty phone number instead of reading mPhoneList.
	 */
	private int mPhoneListSize;
	/**
	 * Index used by getNdbResultMix. It is never assigned here, so Java's default of 0 makes it
	 * the first address.
	 */
	private int mAddressSelectPosition;
	/**
	 * Dialog type that onGotoBtnClick passes to showAlertDialogAndList. Left unassigned, it is 0,
	 * which is TYPE_ALERT_GO_MAP.
	 */
	int mAlertInputType;

	/**
	 * Section codes shared by the parser, getTitle, addNewTextViewToLayout and
	 * ContactAddressHelper.
	 */
	private static final int TYPE_ADDR_LAYOUT = 1;
	private static final int TYPE_PHONE_LAYOUT = 0;
	private final String TAG = "UiInfoContactInfo";
	/**
	 * Dialog codes that pick both the title and the item listener in showAlertDialogAndList.
	 */
	private final int TYPE_ALERT_GO_MAP = 0;
	private final int TYPE_ALERT_ADD_FAV = 1;
	private final int TYPE_ALERT_SHOW_VIEW_MAP = 2;
	private final int TYPE_ALERT_HOME_OR_OFFICE = 3;
	/**
	 * First view ids of each section. Every entry uses two consecutive ids, for its title then its
	 * body, so phones take 1, 2, 3, … and addresses take 100, 101, ….
	 */
	private final int PHONE_ADDVIEW_START_ID = 1;
	private final int ADDR_ADDVIEW_START_ID = 100;
	private final float TEXTVIEW_TITLE_SIZE = (float) 18.0;
	private final float TEXTVIEW_BODY_SIZE = (float) 20.0;
	public String GA_EVENT_CATEOGRY = "聯絡人資訊頁操作";

	ContactAddressHelper mContactAddressHelper;
	AllHistoryHelper<AllHistoryDBAdapter> mHistoryHelper;

	/**
	 * Separator between entries inside the bracketed list string. getRawDataByType splits on it,
	 * so every entry but the last loses its trailing marker at that step.
	 */
	final String FIXED_TAIL = " yaWgniK, ";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionMenuMode(8);
		
		// Must run before updateContcatInfo so that the parser sees the contact-store strings
		// whenever they carry the marker.
		getAllContactInfo();

		// Set contact information.
		updateContcatInfo();
		checkAddFavoriteButtonState(mBtnAddFav);
		checkAddFavoriteButtonState(mBtnDrawableAddFav);

		resetDisplayType();
		// Must run before addToHistoryIfNecessary, because getFavData reads mWGS84Position and
		// derives the region from it.
		updateWGS84Position();
		addToHistoryIfNecessary();
	}

	/**
	 * Records the contact in history with type 5, using the same record shape as a favorite.
	 */
	private void addToHistoryIfNecessary() {
		mHistoryHelper = new AllHistoryHelper<AllHistoryDBAdapter>(this, new AllHistoryDBAdapter(this));
		mHistoryHelper.addToHistoryWithType(getFavData(), 5);
	}

	@Override
	public int getLayoutId() {
		return R.layout.info_contact_info;
	}

	@Override
	public String getPageViewName() {
		return "聯絡人詳細頁";
	}

	@Override
	public NDB_RESULT_MIX getNdbResultMix() {
		// Geocodes the selected address. The telephone and address are then overwritten with the
		// first parsed phone and first parsed address, whatever the engine returned.
		NDB_RESULT ndbResult = SearchEngine.getNdbResultByAddress(getAddressByPosition(mAddressSelectPosition));
		NDB_RESULT_MIX mixNdbResult =  SearchEngine.getMixByNDBResult(ndbResult);

		if (mContactAddressHelper.mPhoneList != null && mContactAddressHelper.mPhoneList.size() > 0) {
			mixNdbResult.telephone = mContactAddressHelper.mPhoneList.get(0);
		}
		if (mContactAddressHelper.mAddresses != null && mContactAddressHelper.mAddresses.size() > 0) {
			mixNdbResult.address = mContactAddressHelper.mAddresses.get(0);
		}
		
		return mixNdbResult;
	}

	@Override
	public String getFullAddressForDisplayHomeOfficeSetting() {
		return getFirstAddress();
	}

	@Override
	public void findViews() {
		super.findViews();
		mTargetNameView = (TextView) findViewById(R.id.contact_name);
		mPhoneLayout = (RelativeLayout) findViewById(R.id.phone_relativelayout);
		mAddressLayout = (RelativeLayout) findViewById(R.id.addr_relativelayout);
		mIcon = (ImageView) findViewById(R.id.personal_icon);
	}

	public void resetDisplayType() {
		mDisplayInfoType = 2;
	}

	/**
	 * If the first address cannot be found, the position becomes (0.0, 0.0) rather than null, so
	 * getFavData and the region lookup still receive a value.
	 */
	public void updateWGS84Position() {
		String strNaviAddr = getFirstAddress();
		
		NDB_RESULT ndbResult = SearchEngine.getNdbResultByAddress(strNaviAddr);
		if (ndbResult == null) {
			mWGS84Position = new KwPosition(0.0, 0.0);
		} else {
			mWGS84Position = CitusApi.PROJ_MaptoWGS84(ndbResult.x, ndbResult.y);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked again on resume, so the favorite buttons reflect changes made while this screen
		// was hidden.
		checkAddFavoriteButtonState(mBtnAddFav);
		checkAddFavoriteButtonState(mBtnDrawableAddFav);
	}

	@Override
	public void setListener() {
		super.setListener();
	}

	@Override
	public void getBundle(Bundle bundle) {
		mContactName = bundle.getString("Contact_NAME");
		mContactPhone = bundle.getString("PhoneNumber");
		mContactAddr = bundle.getString("Address");
		// mId keys the contact-store queries for addresses, phones and the photo.
		mId = bundle.getLong("Contact_ID");
	}

	/**
	 * The contact store's string form replaces the bundle value only when it contains the marker.
	 * Otherwise the bundle's string is kept.
	 */
	private void getAllContactInfo() {
		String dbAllAddr = ContactHelper.getContactsAddr(this, String.valueOf(mId)).toString();
		if (dbAllAddr.contains(" yaWgniK")) {
			mContactAddr = dbAllAddr;
		}

		String dbAllPhone = ContactHelper.getContactsPhone(this, String.valueOf(mId)).toString();
		if (dbAllPhone.contains(" yaWgniK")) {
			mContactPhone = dbAllPhone;
		}
	}

	/**
	 * Parses both strings and adds their views. The phone section is hidden when no phones were
	 * parsed, but the address section stays visible.
	 */
	private void updateContcatInfo() {
		mAddrListSize = 0;
		mPhoneListSize = 0;

		mTargetNameView.setText(mContactName);
		mContactAddressHelper = new ContactAddressHelper();
		String[] addressOriRawData = getRawDataByType(TYPE_ADDR_LAYOUT, mContactAddr);
		mAddrListSize = addressOriRawData == null ? 0 : addressOriRawData.length;

		String[] phoneOriRawData = getRawDataByType(TYPE_PHONE_LAYOUT, mContactPhone);
		mPhoneListSize = phoneOriRawData == null ? 0 : phoneOriRawData.length;

		mContactAddressHelper.mAddresses = getParsingDataThenAddViewToLayout(addressOriRawData, TYPE_ADDR_LAYOUT,
				ADDR_ADDVIEW_START_ID);

		mContactAddressHelper.mPhoneList = getParsingDataThenAddViewToLayout(phoneOriRawData, TYPE_PHONE_LAYOUT,
				PHONE_ADDVIEW_START_ID);

		if (mContactAddressHelper.mPhoneList == null || mContactAddressHelper.mPhoneList.size() == 0) {
			mPhoneLayout.setVisibility(View.GONE);
		}

		if (DebugHelper.isLoadContactPhoto()) {
			updateContactPhoto();
		}
		checkAddFavoriteButtonState(mBtnAddFav);
		checkAddFavoriteButtonState(mBtnDrawableAddFav);

	}

	/**
	 * Clears the recorded address, then returns true when a favorite with the contact's name and
	 * first address exists. With zero addresses the loop never runs and the result is false. The
	 * recorded address is what addFavorite removes later.
	 */
	@Override
	protected boolean checkFavoriteExist() {
		boolean isExist = false;
		boolean bAdded = false;

		mFavoriteHelper.setAddedFavAddr("");

		int count = mAddrListSize;

		for (int i = 0; i < count; i++) {
			isExist = FavoriteHelper.DataBase.isFavItemExist(mFavoriteAdapter, mContactName, getFirstAddress());
			if (isExist) {
				mFavoriteHelper.setAddedFavAddr(getFirstAddress());
				bAdded = true;
			}
		}
		return bAdded;
	}

	/**
	 * Maps the five-character entry prefix to a label. Addresses recognise 0x01 and 0x02, phones
	 * recognise 0x01 to 0x06 and 0x0c, and every other prefix gets the matching "other" label.
	 */
	private String getTitle(int type, String fixedTitle) {
		String infoTitle;
		if (TYPE_ADDR_LAYOUT == type) {
			if (fixedTitle.equals("0x01:")) // home addr
			{
				infoTitle = getString(R.string.info_addr_title_home);
			} else if (fixedTitle.equals("0x02:")) // company addr
			{
				infoTitle = getString(R.string.info_addr_title_company);
			} else {
				infoTitle = getString(R.string.info_addr_title_other);
			}
		} else {
			if (fixedTitle.equals("0x01:")) // home phone
			{
				infoTitle = getString(R.string.info_phone_title_home);
			} else if (fixedTitle.equals("0x02:")) // mobile phone
			{
				infoTitle = getString(R.string.info_phone_title_mobile);
			} else if (fixedTitle.equals("0x03:")) // office phone
			{
				infoTitle = getString(R.string.info_phone_title_work);
			} else if (fixedTitle.equals("0x04:")) {
				infoTitle = getString(R.string.info_phone_title_work_fax);
			} else if (fixedTitle.equals("0x05:")) {
				infoTitle = getString(R.string.info_phone_title_home_fax);
			} else if (fixedTitle.equals("0x06:")) {
				infoTitle = getString(R.string.info_phone_title_pager);
			} else if (fixedTitle.equals("0x0c:")) {
				infoTitle = getString(R.string.info_phone_title_main);
			} else {
				infoTitle = getString(R.string.info_phone_title_other);
			}
		}

		return infoTitle;

	}

	/**
	 * Scales the contact's photo to the default icon's size and closes the stream after decoding.
	 * If there is no photo, the layout's own icon stays in place.
	 */
	private void updateContactPhoto() {
		Bitmap defualtIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_contact);

		// destination bitmap size
		int width = defualtIcon.getWidth();
		int height = defualtIcon.getHeight();

		InputStream contactIcon = ContactHelper.getPhoto(this, mId);

		Bitmap bmp = BitmapFactory.decodeStream(contactIcon);
		if (contactIcon != null) {
			try {
				contactIcon.close();
			} catch (IOException e) {
			}
		}
		if (bmp != null) {
			mIcon.setImageBitmap(bmp);
			mIcon.setImageBitmap(Bitmap.createScaledBitmap(bmp, width, height, false));
			/** 像素設置為10px */
			mIcon.setPadding(10, 10, 10, 10);
		}

	}

	/**
	 * Drops the first and last characters (the brackets), then splits. With M as the marker,
	 * "[0x01:A M, 0x02:B M]" gives "0x01:A" and "0x02:B M". Only the exact string "[]" yields
	 * null.
	 */
	private String[] getRawDataByType(int type, String oriData) {
		String[] datas;
		boolean isEmpty = oriData.equals("[]");
		if (isEmpty) {
			datas = null;
		} else {
			datas = oriData.substring(1, oriData.length() - 1).split(FIXED_TAIL);
			if (datas.length <= 0) {
				datas = null;
			}
		}
		return datas;
	}

	/**
	 * For each entry, the first five characters are the type prefix and the rest is the body. With
	 * several entries, only the last still ends in the marker, hence the endsWith check. A single
	 * entry always has the marker's length cut. Returns null when given null.
	 */
	LinkedList<String> getParsingDataThenAddViewToLayout(String[] datas, int type, int startId) {
		LinkedList<String> linkListData = null;

		if (datas == null) {
			return linkListData;
		}

		int nStartPos = 5;// title format with 0x01
		int nEndPos = " yaWgniK".length();
		String fixedTitle;
		String infoTitle;
		String infoBody;
		for (String data : datas) {
			fixedTitle = data.substring(0, nStartPos);
			infoTitle = getTitle(type, fixedTitle);

			// remove body string
			if (datas.length > 1) {
				// case for multiple items
				if (data.endsWith(" yaWgniK")) {
					infoBody = data.substring(nStartPos, data.length() - nEndPos);
				} else {
					infoBody = data.substring(nStartPos, data.length());
				}
			} else {
				// case for single item
				infoBody = data.substring(nStartPos, data.length() - nEndPos);
			}

			// Strips every space and newline, so "0912 345 678" becomes "0912345678". Addresses
			// lose their spaces as well.
			String result = formatString(type, infoBody);

			// save parse data
			if (linkListData == null) {
				linkListData = new LinkedList<String>();
			}
			linkListData.add(result);

			// 1. add new title
			addNewTextViewToLayout(infoTitle, startId, true, type);

			// 2. add new body
			startId++;
			addNewTextViewToLayout(result, startId, false, type);

			startId++;
		}
		return linkListData;
	}

	private String formatString(int type, String strOri) {
		String strResult;
		strResult = strOri.replace(" ", "").replace("\n", "");

		return strResult;
	}

	/**
	 * Picks the parent layout, icon anchor, divider and click listener by section. The section's
	 * first view sits below the divider, and each later view sits below the view whose id is one
	 * less, stacking them vertically.
	 */
	private void addNewTextViewToLayout(String strInfo, int nLayoutID, boolean bTitle, int LayoutType) {
		RelativeLayout curLayout = null;
		View.OnClickListener onClickText = null;
		TextView tv;

		int aligRightOfID = 0;
		int aligBelowOfID = 0;
		int startID = 0;
		switch (LayoutType) {
		case TYPE_PHONE_LAYOUT:
			curLayout = mPhoneLayout;
			aligRightOfID = R.id.phoneIcon;
			aligBelowOfID = R.id.phone_div_line;
			startID = PHONE_ADDVIEW_START_ID;
			onClickText = onClickPhone;
			break;
		case TYPE_ADDR_LAYOUT:
			curLayout = mAddressLayout;
			aligBelowOfID = R.id.address_div_line;
			aligRightOfID = R.id.addressIcon;
			startID = ADDR_ADDVIEW_START_ID;
			onClickText = onClickAddress;
			break;
		default:
			break;
		}

		tv = new TextView(this);
		tv.setText(strInfo);
		tv.setId(nLayoutID);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.RIGHT_OF, aligRightOfID);
		if (nLayoutID == startID) {
			params.addRule(RelativeLayout.BELOW, aligBelowOfID);
		} else {

			params.addRule(RelativeLayout.BELOW, (nLayoutID - 1));
		}

		if (!bTitle) {
			tv.setPadding(0, 0, 0, 15);
			// The pixel dimension divided by the screen density gives a dp value. Setting it with
			// the DIP unit makes the text render at the dimension's own size.
			float size = (getResources().getDimension(R.dimen.font_text_size_m) / getResources().getDisplayMetrics().density);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
			tv.setOnClickListener(onClickText);
		} else {
			float size = (getResources().getDimension(R.dimen.font_text_size_m) / getResources().getDisplayMetrics().density);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
			tv.setTextColor(getResources().getColor(R.color.setting_background));
		}

		tv.setLayoutParams(params);
		curLayout.addView(tv);
	}

	/**
	 * Lists every parsed address. The index the user taps matches mAddresses directly, because the
	 * item array is built from that same list in order.
	 */
	private void showAlertDialogAndList(int type) {
		AlertDialog.Builder goMapAlertDialog = new AlertDialog.Builder(this);

		if (type == TYPE_ALERT_GO_MAP) {
			goMapAlertDialog.setTitle(getString(R.string.info_select_target));
		} else if (type == TYPE_ALERT_SHOW_VIEW_MAP) {
			goMapAlertDialog.setTitle(getString(R.string.info_select_show_map));
		} else if (type == TYPE_ALERT_ADD_FAV) {
			goMapAlertDialog.setTitle(getString(R.string.info_select_add_to_fav_addr));
		} else if (type == TYPE_ALERT_HOME_OR_OFFICE) {
			goMapAlertDialog.setTitle(R.string.info_select_target);
		}
		DialogInterface.OnClickListener onGoAddrListClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				goToNaviByAddr(mContactAddressHelper.mAddresses.get(which));
			}
		};

		DialogInterface.OnClickListener onShowMapListClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				viewMap(mContactAddressHelper.mAddresses.get(which));
			}

		};

		DialogInterface.OnClickListener onFavListClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				addFavToDB(mContactAddressHelper.mAddresses.get(which));
			}
		};

		// cancel button listener;
		DialogInterface.OnClickListener onCanelListClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		};

		// Both the item array and the listeners index mContactAddressHelper.mAddresses, so that
		// list must not change while the dialog is open.
		String addressData[] = convertLinkedListToStringArray(mContactAddressHelper.mAddresses);

		if (type == TYPE_ALERT_GO_MAP) {
			goMapAlertDialog.setItems(addressData, onGoAddrListClick);
		} else if (type == TYPE_ALERT_SHOW_VIEW_MAP) {
			goMapAlertDialog.setItems(addressData, onShowMapListClick);
		} else if (type == TYPE_ALERT_ADD_FAV) {
			goMapAlertDialog.setItems(addressData, onFavListClick);
		} else if (type == TYPE_ALERT_HOME_OR_OFFICE) {
			goMapAlertDialog.setItems(addressData, onHomeOrOfficeListClick);
		}
		
		goMapAlertDialog.show();

	}

	/**
	 * Returns the list's elements, in order, as an array of exactly the list's size.
	 */
	private String[] convertLinkedListToStringArray(LinkedList<String> listData) {
		String strArray[] = new String[listData.size()];
		strArray = listData.toArray(strArray);
		return strArray;
	}

	/**
	 * Builds the favorite and history record from the name, the first phone or "", the WGS84
	 * position, the region looked up from that position, the first address, and favorite type 5.
	 */
	private FavItemN3 getFavData() {
		FavItemN3 favData = new FavItemN3();
		
		favData.setName(mContactName);
		
		if (mPhoneListSize > 0) {
			favData.setPhoneNumber(mContactAddressHelper.mPhoneList.get(0));
		} else {
			favData.setPhoneNumber("");
		}
		
		favData.setLatLon(mWGS84Position);
		
		String region = SearchEngine.RegionFilter.getRegionNameByLonLat(mWGS84Position);
		favData.setAddr(getFirstAddress());

		favData.setRegion(region);
		
		favData.setFavType(5);
		
		return favData;
	}

	/**
	 * Saves the favorite with the contact name in both name parameters and type 3. Only on success
	 * does it switch the button text, record the address for later removal, and upload the
	 * member's favorites with the flag false.
	 */
	private void addFavToDB(String addedFavAddr) {
		FavItemN3 mFavData = getFavData();
		boolean isSuccess =  mFavoriteHelper.addFavoriteToDB(this, mFavData.poiName, mFavData.poiName, null, mWGS84Position, null, null, 
				3, BitmapFactory.decodeResource(getResources(), R.drawable.icon_contacts), mFavData.location, mCallingActivity);

		if(isSuccess)
		{
			Toast.makeText(UIInfoContactInfo.this, "加入最愛成功", Toast.LENGTH_SHORT).show();
			mBtnAddFav.setText(getResources().getString(R.string.btn_cancel_fav));
			mFavoriteHelper.setAddedFavAddr(addedFavAddr);
			/** 更新會員目前資料 */
			MemberHelper.uploadMemberLocalFavData(UIInfoContactInfo.this, false);
		}
	}

	/***************** Button from contact layout ********************/
	private View.OnClickListener onClickPhone = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView tv = ((TextView) v);

			if (tv != null && tv.getText() != null) {
				Utility.dailPhoneNumber(UIInfoContactInfo.this, tv.getText().toString());
			}
		}
	};

	/**
	 * Tapping an address body opens the map on exactly that displayed address.
	 */
	private View.OnClickListener onClickAddress = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView tv = ((TextView) v);
			if (tv != null && tv.getText() != null) {
				viewMap(tv.getText().toString());
			}
		}
	};

	/*
	 * interface method from base class.
	 */
	@Override
	public String getShareContent() {
		// When the phone list is null the phone line is empty; otherwise it uses the first phone.
		String tempPhone = mContactAddressHelper.mPhoneList == null ? "" : mContactAddressHelper.mPhoneList.get(0);
		return "名稱:" + getTitleName() + "\n" + "電話:" + tempPhone + "\n" + "地址:" + getFirstAddress();
	}

	@Override
	public String getShareTitle() {
		return getTitleName();
	}

	@Override
	protected String getTitleName() {
		return mContactName;
	}

	@Override
	protected void updateIcon() {

	}

	/**
	 * Geocodes the address and stops with a toast if that fails. Otherwise it converts the map
	 * coordinates to WGS84 and opens the map screen with the contact name, this address, the first
	 * phone and the search-address icon.
	 */
	protected void viewMap(String strNaviAddr) {
		
		NDB_RESULT addressResult = SearchEngine.getNdbResultByAddress(strNaviAddr);
		if (addressResult == null) {
			Toast.makeText(UIInfoContactInfo.this, R.string.toast_msg_invalid_address, Toast.LENGTH_SHORT).show();
			return;
		}

		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_search_address);
		KwPosition kwPosition = CitusApi.PROJ_MaptoWGS84(addressResult.x, addressResult.y);
		String tempPhone = mContactAddressHelper.mPhoneList == null ? "" : mContactAddressHelper.mPhoneList.get(0);

		Intent intent = BaseNaviActivity.IntentAgent.getIntentByContact(this, MapViewActivity.class, kwPosition, getTitleName(), strNaviAddr, tempPhone);
		IntentHelper.appendIconBitmap(intent, icon);

		startActivity(intent);

	}

	/**
	 * Stores the choice before validating, so that getTargetPoint resolves this address instead of
	 * the first one.
	 */
	protected void goToNaviByAddr(String addr) {
		mGotoBtnAddress = addr;
		onContactGoToBtnClick();
	}

	@Override
	protected void onGotoBtnClick() {
		// With more than one address the user picks from a dialog. Otherwise the first address is
		// used, either for the home/office selection or for routing.
		mAddrListSize = mContactAddressHelper.mAddresses.size();		
		if (mAddrListSize > 1) {
				showAlertDialogAndList(mAlertInputType);
		} else {
			mGotoBtnAddress = getFirstAddress();
			if (isInSelectedMode()) {
				mGotoBtnAddress = getFirstAddress();
				onSelectedHomeOrOffice();
			} else {
				onContactGoToBtnClick();
			}
			
		}
	}
	
	@Override
	public String getPoiId() {
		return null;
	}
	
	private String getFirstAddress() {
		return getAddressByPosition(0);
	}
	
	/**
	 * The position indexes mAddresses in parse order, so position 0 is the first address in the
	 * contact string.
	 */
	private String getAddressByPosition(int position) {
		return mContactAddressHelper.mAddresses.get(position);
	}

	/**
	 * Hands over to the base go-button handling only when the target resolves and reports itself
	 * available. Otherwise it shows the invalid-address toast.
	 */
	private void onContactGoToBtnClick() {
		TargetPoint target = getTargetPoint();
		if (target==null || !target.isAvaliable()) {
			Toast.makeText(UIInfoContactInfo.this, R.string.toast_msg_invalid_address, Toast.LENGTH_SHORT).show();
		} else {
			super.onGotoBtnClick();
		}
	}

	/**
	 * Resolves mGotoBtnAddress, or the first address when none was chosen, and names the target
	 * after the contact. Returns null after a toast when the lookup fails.
	 */
	@Override
	protected TargetPoint getTargetPoint() {
		TargetPoint target = null;

		if (mGotoBtnAddress == null) {
			mGotoBtnAddress = getFirstAddress();
		}
		
		NDB_RESULT ndbResult = SearchEngine.getNdbResultByAddress(mGotoBtnAddress);
		
		if(ndbResult != null){
			target = new TargetPoint(ndbResult);
			target.setTargetName(mContactName);
		} else {
			Toast.makeText(UIInfoContactInfo.this, R.string.toast_msg_invalid_address, Toast.LENGTH_SHORT).show();
		}
		return target;
	}
	
	@Override
	TargetPoint getRoutingTarget() {
		return getTargetPoint();
	}

	/**
	 * Contact address parsing helper class.
	 * 
	 */
	public static class ContactAddressHelper {
		private LinkedList<String> mAddresses;
		private LinkedList<String> mPhoneList;

		public void createLinkListByType(int type) {
			if (type == TYPE_PHONE_LAYOUT) {
				mPhoneList = new LinkedList<String>();
			} else {
				mAddresses = new LinkedList<String>();
			}
		}

		public void addToListByType(int type, String data) {
			if (type == TYPE_PHONE_LAYOUT) {
				mPhoneList.add(data);
			} else {
				mAddresses.add(data);
			}

		}
	}

	/**
	 * Toggles the favorite. If none exists, it adds one with the first address. Otherwise it
	 * removes the entry matching the name and the address recorded by checkFavoriteExist, then
	 * uploads with the flag true.
	 */
	@Override
	protected void addFavorite() {
		if (!checkFavoriteExist()) {
			addFavToDB(getFirstAddress());
		} else {
			mFavoriteAdapter.open();
			if (mFavoriteAdapter.removeEntryByNameAndAddr(mContactName, mFavoriteHelper.getAddedFavAddr()  )) {
				Toast.makeText(UIInfoContactInfo.this, "移除最愛完成", Toast.LENGTH_SHORT).show();
				/** 更新會員目前資料 */
				MemberHelper.uploadMemberLocalFavData(UIInfoContactInfo.this, true);
			}
		}
	}

	/**
	 * Item listener for TYPE_ALERT_HOME_OR_OFFICE. It stores the tapped address, then resolves and
	 * saves it.
	 */
	DialogInterface.OnClickListener onHomeOrOfficeListClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			mGotoBtnAddress = mContactAddressHelper.mAddresses.get(which);
			onSelectedHomeOrOffice();
		}
	};

	/**
	 * Geocodes the chosen address, saves it as home or office, then returns to the home/office
	 * screen. A failed lookup only shows a toast.
	 */
	private void onSelectedHomeOrOffice() {
		NDB_RESULT ndbResult = SearchEngine.getNdbResultByAddress(mGotoBtnAddress);
		if (ndbResult != null) {
			NDB_RESULT_MIX ndbMixResult = new NDB_RESULT_MIX(ndbResult);
			setValuesByNdbMixResult(ndbMixResult);
			backToHomeOfficeActivityWhileSelected();
		} else {
			Toast.makeText(UIInfoContactInfo.this, R.string.toast_msg_invalid_address, Toast.LENGTH_SHORT).show();
		}	
	}

	/**
	 * The region is admin_name when both name and admin_name exist. magicId is roadid_and_se, or
	 * -1 without a result. An empty kindName sets type 1 and makes the region the address, and
	 * because that check runs last it wins over admin_name.
	 */
	private void setValuesByNdbMixResult(NDB_RESULT_MIX ndbMixResult) {
		int type = 0;
		int magicId = -1;
		String region = "";

		if (notNull(ndbMixResult.name) && notNull(ndbMixResult.admin_name)) {
			region =ndbMixResult.admin_name;
		}

		if (notNull(ndbMixResult.dbResult)) {
			magicId = ndbMixResult.dbResult.roadid_and_se;
		}

		if (notNull(ndbMixResult.kindName) && ndbMixResult.kindName.length() == 0) {
			type = 1;
			region = ndbMixResult.address;
		}
		
		String name = ndbMixResult.name;
		// The chosen contact address is preferred over the engine's address, which is used only
		// when that is null.
		String address = mGotoBtnAddress;
				
		// The coordinates are read from dbResult directly, so they come from the engine result
		// even when magicId stayed -1.
		int citusX = ndbMixResult.dbResult.x;
		int citusY = ndbMixResult.dbResult.y;

		if(address == null){
			address = ndbMixResult.address;
		}
		insertAndSetHomeOffice(name, address, region, citusX, citusY, magicId, type);
	}
}
