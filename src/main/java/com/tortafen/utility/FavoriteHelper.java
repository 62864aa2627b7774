/*
 * Keeps a local favorites store in step with the screens that add, remove and list places, and
 * with a server backup. Every operation goes through one static FavoriteDBAdapter. The first
 * FavoriteHelper built, or a few sync paths, create it; the nested DataBase and SyncTime helpers
 * use it without creating it. Adding and removing are split into two steps: a getXxxType method
 * picks a strategy from what is known about the place, then addFavoriteToDB or
 * removeFavoriteFromDB runs it. checkFavoriteExist must run before a remove, because it records
 * the matched address that the remove step reads. Server sync fetches a summary in the background,
 * classifies client against server data, then downloads, uploads or asks the user.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.api.web.BaseValueAddedWebAsyncTask;
import com.tortafen.db.FavoriteDBAdapter;
import com.tortafen.model.CouponInfoPoi;
import com.tortafen.model.DownloadFavoriteResult;
import com.tortafen.model.FavItemN3;
import com.tortafen.model.KwPosition;
import com.tortafen.model.ListItem;
import com.tortafen.model.LoadN3FavDataCallBack;
import com.tortafen.model.MemberLastUpdateResult;
import com.tortafen.model.NDB_RESULT_MIX;
import com.tortafen.model.POIData;
import com.tortafen.model.POISearchListResult;
import com.tortafen.model.json.FavoriteBackupInfo;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.SearchEngine;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UIDBDownloadActivity;
import com.tortafen.ui.info.UIInfoFav;
import com.tortafen.ui.info.UIInfoFavManager;
import com.tortafen.ui.info.UIInfoGPSPhoto;
import com.tortafen.ui.info.UIInfoPOIInfo;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.ui.navi.UINaviMenu;
import com.tortafen.ui.navi.UINaviMenuA5i;
import com.tortafen.ui.settings.UIPrefSettingMain;
import com.tortafen.ui.settings.UISettingsTotalActivity;
import com.tortafen.ui.trip.UITripPreview;
import com.tortafen.ui.trip.UiTripMain;
import com.tortafen.utility.widget.DrawableCommonButton;
import com.tortafen.web.WebAgent;
import com.tortafen.widget.DrawableButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Executors;

import kr.co.citus.engine.struct.NDB_KIND_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;

import org.json.JSONArray;

/**
 * Instance fields hold the state of one add or remove flow (name, address, phone). The adapter and
 * the dialog and sync flags are static and shared by every instance and nested class.
 */
public class FavoriteHelper {

	public static final String TAG = "FavoriteHelper";

	/**
	 * Created once, using the context of whichever constructor or sync method runs first. Every
	 * helper opens it before a single operation and closes it afterwards, so no connection stays
	 * open between calls.
	 */
	static FavoriteDBAdapter mFavoriteAdapter;
	/**
	 * Set true when showEditNameDilagBefroeAddFav shows its dialog and cleared by either of its
	 * buttons, so callers can tell whether a name dialog is already up.
	 */
	private static boolean mHasOpenEditFavDialog = false;
	public static final boolean DEBUG = DebugLog.FAVORITE;
	/**
	 * True only from onPreExecute to onPostExecute of the task started by syncFavoriteDate.
	 */
	public static boolean bSyncing = false;	
	/**
	 * Returned by getInstance and built with the first context passed to it.
	 */
	static FavoriteHelper mFavoriteHelper;
	Context mContext;

	/**
	 * Classification codes returned by checkWhichFavDataNewestBetweenServerAndClient and switched
	 * on in syncFavoriteDate.
	 */
	public static final int UNDEFINE = -1;
	public static final int BOTH_EMPTY_FAV_DATA = 0;
	public static final int ONLY_CLIENT_FAV_DATA = 1;
	public static final int ONLY_SERVER_FAV_DATA = 2;
	public static final int BOTH_HAVE_FAV_DATA = 3;
	public static final int THE_SAME_FAV_DATA = 4;
	public static final int NOT_SYNC_SERVER_FAV_DATA = 4;

	/**
	 * Behaviour codes saved through SettingsManager by updateServerFavDataLastUpdateTime; only
	 * DO_NOTHING and SHOW_CONFILIT are written in this class.
	 */
	public static final int DO_NOTHING_AFTER_SYNC_SERVER_FAV_DATA = 0;
	public static final int SHOW_CONFILIT_AFTER_SYNC_SERVER_FAV_DATA = 1;
	public static final int UPLOAD_AFTER_SYNC_SERVER_FAV_DATA = 2;
	public static final int UPDATING_AFTER_SYNC_SERVER_FAV_DATA = 3;

	/**
	 * Codes returned by getCheckFavExistType.
	 */
	public static final int TYPE_CHECK_EXIST_WHEN_DEFAULT = 0;
	public static final int TYPE_CHECK_EXIST_WHEN_NDB = 1;
	public static final int TYPE_CHECK_EXIST_WHEN_NDB_WITHOUT_ADDR = 2;
	public static final int TYPE_CHECK_EXIST_WHEN_CONTACT = 3;
	public static final int TYPE_CHECK_EXIST_WHEN_WGS84 = 4;

	/**
	 * Codes returned by getRemoveFavType and consumed by removeFavoriteFromDB; DEFAULT matches no
	 * case there, so the removal reports false.
	 */
	public static final int REMOVE_FAV_TYPE_DEFAULT = 0;
	public static final int REMOVE_FAV_TYPE_ADDR = 1;
	public static final int REMOVE_FAV_TYPE_WGS84 = 2;
	public static final int REMOVE_FAV_TYPE_CITUSXY = 3;
	public static final int REMOVE_FAV_TYPE_UBCODE = 4;

	/**
	 * Codes returned by getAddFavType and consumed by addFavoriteToDB; DEFAULT matches no case
	 * there, so nothing is inserted and false is returned.
	 */
	public static final int ADD_FAV_TYPE_DEFAULT = 0;
	public static final int ADD_FAV_TYPE_NDB = 1;
	public static final int ADD_FAV_TYPE_NDB_WITHOUT_UBCODE = 2;
	public static final int ADD_FAV_TYPE_CONTACT = 3;
	public static final int ADD_FAV_TYPE_WGS84 = 4;
	public static final int ADD_FAV_TYPE_ROAD = 5;

	/**
	 * Number of lines kept per record in importN3FavDataFile; extra lines before a record's end
	 * marker are dropped.
	 */
	public static final int N3_TABLE_COLUMN_NUMBER = 17;

	static AddFavInterface mFavNameEditConfirmCallBack;

	/**
	 * mAddedFavAddr starts null and gets a value only from checkFavoriteExist or its setter.
	 * getRemoveFavType calls length() on it whenever bDBType is true, so the existence check has
	 * to run first.
	 */
	String mPhoneNumber = "";
	String mAddedFavName = "";
	String mAddedFavAddr;

	/**
	 * Later instances reuse the adapter built from the first context, whatever context they are
	 * given.
	 */
	public FavoriteHelper(Context context) {
		mContext = context;
		initFavoriteAdapter();
	}

	void initFavoriteAdapter() {
		if (mFavoriteAdapter == null) {
			mFavoriteAdapter = new FavoriteDBAdapter(mContext);
		}
	}

	public FavoriteDBAdapter getFavoriteAdapter() {
		return mFavoriteAdapter;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public String getAddedFavName() {
		return mAddedFavName;
	}

	public String getAddedFavAddr() {
		return mAddedFavAddr;
	}

	public void setPhoneNumber(String phoneNumber) {
		mPhoneNumber = phoneNumber;
	}

	public void setAddedFavName(String addedFavName) {
		mAddedFavName = addedFavName;
	}

	public void setAddedFavAddr(String addedFavAddr) {
		mAddedFavAddr = addedFavAddr;
	}

	/**
	 * Same effect as setAddedFavName. For the NDB add type, addFavoriteToDB writes this name into
	 * the search result before inserting it.
	 */
	public void updateAddFavName(String wgs84TargetName) {
		mAddedFavName = wgs84TargetName;
	}

	public static boolean getHasOpenEditFavDialog() {
		return mHasOpenEditFavDialog;
	}

	public static void setHasOpenEditFavDialog(boolean hasOpen) {
		mHasOpenEditFavDialog = hasOpen;
	}

	/**
	 * The two overloads style two button widgets the same way: a cancel title with the "on" icon
	 * when the place is a favorite, an add title with the "off" icon otherwise.
	 */
	public void setFavoriteButtonState(DrawableCommonButton drawableBtn,
			boolean isFavoriteExist) {

		if (isFavoriteExist) {
			drawableBtn.setTitle(R.string.btn_cancel_fav);
			drawableBtn.setLeftIcon(R.drawable.icon_poi_fav_on);
		} else {
			drawableBtn.setTitle(R.string.btn_add_fav);
			drawableBtn.setLeftIcon(R.drawable.icon_poi_fav_off);
		}
	}

	public void setFavoriteButtonState(DrawableButton drawableBtn,
			boolean isFavoriteExist) {
		if (isFavoriteExist) {
			drawableBtn.setText(R.string.btn_cancel_fav);
			drawableBtn.setTopDrawable(R.drawable.icon_fav_on);
		} else {
			drawableBtn.setText(R.string.btn_add_fav);
			drawableBtn.setTopDrawable(R.drawable.icon_fav);
		}
	}

	/**
	 * An address match is tried when one is given; with an empty address it falls back to matching
	 * name plus lon/lat. Returns false without touching the DB when the adapter is null.
	 * cityAdminOrAddress must be non-null, and kwPosition must be non-null when the address is
	 * empty.
	 */
	public boolean checkFavoriteExist(String titleName,
			String cityAdminOrAddress, KwPosition kwPosition) {
		boolean bAdded = false;

		if (BaseActivity.notNull(mFavoriteAdapter)) {
			mFavoriteAdapter.open();
			// Clears the address left by an earlier check, so a coordinate match does not steer
			// getRemoveFavType toward an address-based removal.
			setAddedFavAddr("");
			if (cityAdminOrAddress.length() > 0) {
				if (mFavoriteAdapter.isFavItemExist(titleName,
						cityAdminOrAddress)){
					setAddedFavAddr(cityAdminOrAddress);
					bAdded = true;
				}
			} else {
				if(mFavoriteAdapter.isFavItemExistByLonLat(titleName, 
						kwPosition.getLon(), kwPosition.getLat())){
					// A coordinate match leaves the address empty, and getRemoveFavType then picks
					// CITUSXY or WGS84 removal.
					setAddedFavAddr("");
					bAdded = true;
				}				
			}
			mFavoriteAdapter.close();
		}
		return bAdded;
	}

	public boolean removeFavoriteFromDB(String titleName,
			KwPosition mWGS84Position, NDB_RESULT_MIX mDbMixResult,
			int removerType) {

		boolean bRemoveSuccess = false;

		// The debug toast casts the stored context to Activity, so in debug builds the helper must
		// be created from an Activity.
		if (DebugHelper.checkOpen() && removerType == REMOVE_FAV_TYPE_DEFAULT)
			Utility.showToast((Activity) mContext,
					mContext.getString(R.string.get_fav_type_error));

		switch (removerType) {
		// Uses the address recorded by checkFavoriteExist rather than a parameter, so removal
		// matches the same row the check found.
		case REMOVE_FAV_TYPE_ADDR:
			bRemoveSuccess = DataBase.removeEntryByNameAndAddr(
					mFavoriteAdapter, titleName, mAddedFavAddr);
			break;
		case REMOVE_FAV_TYPE_WGS84:
			bRemoveSuccess = DataBase.removeEntryByNameAndLonLat(
					mFavoriteAdapter, titleName, mWGS84Position.getLon(), mWGS84Position.getLat());
			break;
		case REMOVE_FAV_TYPE_CITUSXY:
			// Projects the search result's map x/y to WGS84 so the comparison uses the lon/lat
			// form stored for entries added through ADD_FAV_TYPE_NDB_WITHOUT_UBCODE.
			KwPosition kwPosition = CitusApi.PROJ_MaptoWGS84(
					mDbMixResult.dbResult.x, mDbMixResult.dbResult.y);
			bRemoveSuccess = DataBase.removeEntryByNameAndLonLat(
					mFavoriteAdapter, titleName, 
					kwPosition.getLon(), kwPosition.getLat());
			break;
		case REMOVE_FAV_TYPE_UBCODE:
			bRemoveSuccess = DataBase.removeEntryByUbCode(
					mFavoriteAdapter, mDbMixResult.getUbcode());
			break;
		}
		return bRemoveSuccess;
	}

	/**
	 * Shows a name prompt prefilled with addedName, which must be non-null. Confirm passes the
	 * text to callBack.OnConfirm only if it is not all spaces; otherwise a toast appears and no
	 * callback runs. Cancel calls OnCancel. Both buttons clear the open-dialog flag. The dialog
	 * cannot be dismissed with back, so one of the buttons always ends it.
	 */
	public static void showEditNameDilagBefroeAddFav(final Context ctx,
			String addedName, final AddFavInterface callBack) {
		AlertDialog.Builder editDialog = new AlertDialog.Builder(ctx);

		LayoutInflater factory = LayoutInflater.from(ctx);
		final View view = factory.inflate(
				R.layout.dialog_edit_name_before_add_fav, null);
		editDialog.setView(view);
		editDialog.setTitle(ctx.getString(R.string.dilog_add_fav_title));
		editDialog.setPositiveButton(ctx.getString(R.string.dilog_btn_confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						EditText editText = (EditText) view.findViewById(R.id.edit_text);
						if (editText != null && 
								!FormalString.isAllSpace(editText.getText().toString())) {
							callBack.OnConfirm(editText.getText().toString());
						} else {
							Toast.makeText(ctx, "不允許輸入空白的最愛名稱", Toast.LENGTH_SHORT).show();
						}
						setHasOpenEditFavDialog(false);
					}
				});

		editDialog.setNegativeButton(ctx.getString(R.string.dilog_btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						callBack.OnCancel();
						setHasOpenEditFavDialog(false);
					}
				});
		editDialog.setCancelable(false);
		editDialog.show();

		// Set after show(), so the flag is true only once the dialog is actually on screen.
		setHasOpenEditFavDialog(true);

		// The inflated view is the same object the dialog displays, so filling it after show()
		// still updates what is shown; the cursor goes to the end of the prefilled name.
		EditText editText = (EditText)  view.findViewById(R.id.edit_text);
		editText.setText(addedName);
		editText.setSelection(addedName.length());
	}

	/**
	 * Same prompt, but cancel does nothing and the open-dialog flag is never touched. The dialog
	 * is already shown here, and calling show() on the returned builder would create a second
	 * dialog.
	 */
	public static AlertDialog.Builder getEditNameDilagBefroeAddFav(
			final Context ctx, String addedName, final AddFavInterface callBack) {
		AlertDialog.Builder editDialog = new AlertDialog.Builder(ctx);

		LayoutInflater factory = LayoutInflater.from(ctx);
		final View view = factory.inflate(
				R.layout.dialog_edit_name_before_add_fav, null);
		editDialog.setView(view);
		editDialog.setTitle(ctx.getString(R.string.dilog_add_fav_title));
		editDialog.setPositiveButton(ctx.getString(R.string.dilog_btn_confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						EditText editText = (EditText) view.findViewById(R.id.edit_text);
						if (editText != null && 
								!FormalString.isAllSpace(editText.getText().toString())) {
							callBack.OnConfirm(editText.getText().toString());
						} else {
							Toast.makeText(ctx, "不允許輸入空白的最愛名稱", Toast.LENGTH_SHORT).show();
						}
					}
				});

		editDialog.setNegativeButton(ctx.getString(R.string.dilog_btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
		editDialog.setCancelable(false);
		editDialog.show();

		EditText editText = (EditText)  view.findViewById(R.id.edit_text);
		editText.setText(addedName);
		editText.setSelection(addedName.length());

		return editDialog;
	}

	/**
	 * Dispatches on addFavType from getAddFavType. Each branch reads only the parameters it needs
	 * (for example only the contact branch reads mRoadAddress), and editFavName is the name typed
	 * into the prompt. Returns false for DEFAULT or any unknown type.
	 */
	public boolean addFavoriteToDB(Context ctx, String editFavName, String titleName,
			CouponInfoPoi couponPoiInfo, KwPosition mWGS84Position,
			NDB_RESULT_MIX mDbMixResult, NDB_RESULT mDbResult,
			int addFavType, Bitmap mIconBitmap,
			String mRoadAddress, Class<? extends Activity> mCallingActivity) {

		if (DebugHelper.checkOpen() && addFavType == ADD_FAV_TYPE_DEFAULT)
			Utility.showToast((Activity) mContext,
					mContext.getResources().getString(R.string.get_fav_type_error));

		boolean bAddSuccess = false;

		switch (addFavType) {
		case ADD_FAV_TYPE_NDB:
			// This is the same object as the caller's result, not a copy, so a non-empty
			// mAddedFavName overwrites the caller's result name as well.
			NDB_RESULT_MIX dBMixResultCopy = mDbMixResult;
			if (mAddedFavName.length() != 0) {
				dBMixResultCopy.name = mAddedFavName;
			}
			bAddSuccess = DataBase.addFavByDBMixResult(mFavoriteAdapter,
					dBMixResultCopy, editFavName);
			break;
		case ADD_FAV_TYPE_NDB_WITHOUT_UBCODE:
			// A result without ubcode is stored by coordinates: map x/y are projected to WGS84,
			// the region is looked up from them, and the icon type (15 or 13) comes from comparing
			// the shown icon with the cross icon.
			KwPosition mCitusTransferKw = CitusApi.PROJ_MaptoWGS84(mDbMixResult.dbResult.x,
					mDbMixResult.dbResult.y);
			String mCityAdmin = SearchEngine.RegionFilter.getRegionNameByLonLat(mCitusTransferKw);
			int sel_img_res = getBitmapIconType(mContext, mIconBitmap);
			bAddSuccess = DataBase.addFavByPoiWithoutUbcode(mFavoriteAdapter,
					editFavName, mCityAdmin, mCitusTransferKw, sel_img_res);
			break;
		case ADD_FAV_TYPE_CONTACT:
			bAddSuccess = DataBase.addFavByContact(mFavoriteAdapter,
					editFavName, mRoadAddress);
			break;
		case ADD_FAV_TYPE_WGS84:
			// A coupon entry ignores editFavName and the position and is stored with type 4, which
			// updateFavInfo later shows with the cross icon.
			if (couponPoiInfo != null) {
				bAddSuccess = DataBase.addFavByCouponResult(mFavoriteAdapter, couponPoiInfo);
			} else {
				String regionByWgs = 
						SearchEngine.RegionFilter.getRegionNameByLonLat(mWGS84Position);
				boolean isFromGPSPhoto = CallingUtiliy.
						checkCallingClassNameEqule(
								mCallingActivity, UIInfoGPSPhoto.class);
				bAddSuccess = DataBase.addFavByWGS84(mFavoriteAdapter, editFavName, 
						isFromGPSPhoto, regionByWgs, mWGS84Position);
			}					
			break;
		case ADD_FAV_TYPE_ROAD:
			// Road picks are stored with type 9, which getIconResourceId maps to the address icon.
			String strRegion = SearchEngine.RegionFilter.
			getRegionNameByLonLat(mWGS84Position);
			bAddSuccess = DataBase.addRoadOfFavItmeByWGS84(mFavoriteAdapter,
					editFavName, strRegion, mWGS84Position);
			break;
		}

		return bAddSuccess;
	}

	/**
	 * The limit is inclusive: 500 stored entries returns true, 499 returns false. A null adapter
	 * returns false.
	 */
	public boolean checkFavoriteOverLimitCount() {
		if (mFavoriteAdapter != null) {
			mFavoriteAdapter.open();
			if (mFavoriteAdapter.getCount() >= 500) {
				mFavoriteAdapter.close();
				return true;
			}
			mFavoriteAdapter.close();
		}

		return false;
	}

	/**
	 * Maps a stored favorite type to a list icon. For example 5 gives the contact icon, 6 and 10
	 * the axis icon, 9 and 13 the address icon, and 15 the cross icon; any other value falls back
	 * to the axis icon.
	 */
	public static int getIconResourceId(int favType) {
		int iconId = 0;
		switch (favType) {
		case 5:
			iconId = R.drawable.poi_cat_contact;
			break;
		case 6:
		case 10:
			iconId = R.drawable.icon_search_axis;
			break;
		case 13:
			iconId = R.drawable.icon_search_address;
			break;
		case 15:
			iconId = R.drawable.icon_search_cross;
			break;
		case 9:
			iconId = R.drawable.icon_search_address;
			break;
		default:
			iconId = R.drawable.icon_search_axis;
			break;
		}

		return iconId;
	}

	/**
	 * Picks the first rule that fits. A DB or contact item with a recorded address and a
	 * 6-character ubcode gets UBCODE, and without such a ubcode it gets ADDR. A DB item with an
	 * empty recorded address gets CITUSXY. Anything else gets WGS84 if the lat and lon are both
	 * non-zero or bTripPoiNotExist is set. Example: lat 25.0, lon 0.0 fails the coordinate test
	 * and returns DEFAULT unless the trip flag is true.
	 */
	public int getRemoveFavType(boolean bDBType, boolean bContactType, boolean bTripPoiNotExist,
			NDB_RESULT_MIX mDbMixResult, KwPosition mWGS84Position) {

		int removeType = REMOVE_FAV_TYPE_DEFAULT;;

		if ( (bDBType && mAddedFavAddr.length() > 0) || bContactType) {
			if (mDbMixResult != null && mDbMixResult.getUbcode() != null &&
					mDbMixResult.getUbcode().length() == 6) {
				removeType = REMOVE_FAV_TYPE_UBCODE;
			} else {
				removeType = REMOVE_FAV_TYPE_ADDR;
			}

		} else if (bDBType && mAddedFavAddr.length() == 0) {
			removeType = REMOVE_FAV_TYPE_CITUSXY;
		} else if (mWGS84Position != null && mWGS84Position.getLat() != 0 && mWGS84Position.getLon() != 0){
			removeType = REMOVE_FAV_TYPE_WGS84;
		} else if (bTripPoiNotExist){
			removeType = REMOVE_FAV_TYPE_WGS84;
		}

		return removeType;
	}

	/**
	 * Rules are tried in order, and a DB item with a non-empty body ubcode wins over coordinates.
	 * mDbMixResult must be non-null whenever bDBType is true. WGS84 is the fallback when a
	 * position exists or the trip flag is set; otherwise DEFAULT.
	 */
	public int getCheckFavExistType(boolean bDBType, boolean bContactType, boolean bTripPoiNotExist,
			NDB_RESULT_MIX mDbMixResult, NDB_RESULT mDbResult, KwPosition mWGS84Position, String mRoadAddress) {

		int checkType = TYPE_CHECK_EXIST_WHEN_DEFAULT;

		if (bDBType && mDbMixResult.mPOIBodyInfo != null && mDbMixResult.mPOIBodyInfo.ubcode != null &&
				mDbMixResult.mPOIBodyInfo.ubcode.length() != 0) {
			checkType = FavoriteHelper.TYPE_CHECK_EXIST_WHEN_NDB;
		} else if ( bDBType && mDbResult != null &&
				mDbMixResult.dbResult.x != 0 && mDbMixResult.dbResult.y != 0) {
			checkType = FavoriteHelper.TYPE_CHECK_EXIST_WHEN_NDB_WITHOUT_ADDR;
		}  else if (bContactType && mRoadAddress != null) {
			checkType = FavoriteHelper.TYPE_CHECK_EXIST_WHEN_CONTACT;
		} else {
			if (mWGS84Position != null || bTripPoiNotExist) {
				checkType = FavoriteHelper.TYPE_CHECK_EXIST_WHEN_WGS84;
			}
		}

		return checkType;
	}

	/**
	 * For non-DB items: a contact gives CONTACT; a map pick with mPickType 1 and a position gives
	 * ROAD; a WGS84 item with a position, or a trip POI, gives WGS84. For DB items: a non-empty
	 * body ubcode gives NDB, otherwise non-zero map x and y give NDB_WITHOUT_UBCODE. With none of
	 * these it stays DEFAULT.
	 */
	public int getAddFavType(boolean bDBType, boolean bContactType, boolean bTripPoiNotExist,
			boolean bWgs84Type, NDB_RESULT_MIX mDbMixResult,
			NDB_RESULT mDbResult, KwPosition mWGS84Position,
			MapPickHelper mapPickerHelper) {

		int addFavType = FavoriteHelper.ADD_FAV_TYPE_DEFAULT;

		if (!bDBType) {
			if (bContactType) {
				addFavType = ADD_FAV_TYPE_CONTACT;
			} else {
				if (mapPickerHelper != null &&
						mapPickerHelper.mPickType == 1 &&
						mWGS84Position != null) {
					addFavType = ADD_FAV_TYPE_ROAD;
				} else if ((bWgs84Type && mWGS84Position != null) || bTripPoiNotExist) {
					addFavType = ADD_FAV_TYPE_WGS84;
				}
			}

		} else {
			// For DB items a non-null mPOIBodyInfo is assumed to carry a non-null ubcode, since
			// length() is called on it directly.
			boolean hasUbcode = bDBType && 
					mDbMixResult.mPOIBodyInfo != null && 
					mDbMixResult.mPOIBodyInfo.ubcode.length() != 0;
			if (hasUbcode) {
				addFavType = ADD_FAV_TYPE_NDB;				
			} else if (mDbMixResult.dbResult.x != 0 && mDbMixResult.dbResult.y != 0){
				addFavType = ADD_FAV_TYPE_NDB_WITHOUT_UBCODE;			
			}
		} 

		return addFavType;
	}

	/**
	 * Copies the raw pixels of the given icon and of the decoded cross drawable into byte buffers
	 * and compares them byte for byte. Bitmaps that differ in size or pixel format therefore count
	 * as different. Identical pixels give 15 (cross); anything else gives 13 (address).
	 */
	public int getBitmapIconType(Context ctx, Bitmap iconBitmap) {
		int resourceIncoType = 15;
		Bitmap bitMapCross = BitmapFactory.decodeResource(ctx.getResources(),
				R.drawable.icon_search_cross);
		ByteBuffer bufferIconTarget = null;
		try {
			bufferIconTarget = ByteBuffer.allocate(iconBitmap.getHeight() * 
					iconBitmap.getRowBytes());
			iconBitmap.copyPixelsToBuffer(bufferIconTarget);

			ByteBuffer bufferIconCross = 
					ByteBuffer.allocate(bitMapCross.getHeight() * bitMapCross.getRowBytes());
			bitMapCross.copyPixelsToBuffer(bufferIconCross);

			// Same pixels as the cross icon keep the cross type, anything else is an address type
			if (Arrays.equals(bufferIconTarget.array(), bufferIconCross.array())) {
				resourceIncoType = 15;
			} else {
				resourceIncoType = 13;
			}
		} catch (OutOfMemoryError e) {
			Utility.showToast((Activity) ctx, "add favorite error!");
			e.printStackTrace();
		}

		return resourceIncoType;

	}

	/**
	 * Decides from counts first, then from time. Examples: client 3 and server 0 gives
	 * ONLY_CLIENT_FAV_DATA; client 0 and server 5 gives ONLY_SERVER_FAV_DATA. Client 5 and server
	 * 5 with equal client edit time and server upload time gives THE_SAME_FAV_DATA, while a
	 * different count or time gives BOTH_HAVE_FAV_DATA. A null server summary counts as 0
	 * favorites at time 0.
	 */
	public static int checkWhichFavDataNewestBetweenServerAndClient(final Context ctx ,MemberLastUpdateResult serverlastUpdateInfo) {
		int action = UNDEFINE;

		/*server fav count and update time*/
		int serverFavCount = 0;
		long serverFavTime = 0;
		if ( serverlastUpdateInfo != null ){
			serverFavCount = serverlastUpdateInfo.getServerFavCount();
			serverFavTime = serverlastUpdateInfo.getLastUploadTime();
		}

		/*local client fav count and update time*/
		if (mFavoriteAdapter == null) {
			mFavoriteAdapter = new FavoriteDBAdapter(ctx);
		}
		int clientCount = DataBase.getFavCount(mFavoriteAdapter);
		// Reading this time also runs initSyncData on the adapter first; the value itself is only
		// logged.
		long clientSyncTime = SyncTime.getLastSyncServerTime();
		long clientUpdateTime = SyncTime.getLastUpdateClientTime();

		if( clientCount == 0 && serverFavCount == 0) 
			action = BOTH_EMPTY_FAV_DATA;
		else if (clientCount != 0 && serverFavCount == 0) 
			action = ONLY_CLIENT_FAV_DATA;
		else if (clientCount == 0 && serverFavCount != 0)
			action = ONLY_SERVER_FAV_DATA;
		else if (clientCount != 0 && serverFavCount != 0){
			if (clientUpdateTime == serverFavTime && clientCount == serverFavCount)
				action = THE_SAME_FAV_DATA;
			else 
				action = BOTH_HAVE_FAV_DATA;
		} else {
			if (DebugHelper.checkOpen())
				Toast.makeText(ctx, "判斷使用SERVER或本機最愛 :UNDEFINE", Toast.LENGTH_SHORT).show();
			action = UNDEFINE;
		}

		DebugLog.logD(DEBUG, TAG, 
				"serverFavCount:" + serverFavCount + ", serverFavTime:" + serverFavTime);
		DebugLog.logD(DEBUG, TAG, 
				"clientCount:" + clientCount 
				+ ", clientUpdateTime:" + clientUpdateTime
				+ ", clientSyncTime:" + clientSyncTime);

		DebugLog.logD(DEBUG, TAG, 
				"syncType:" + action);

		return action;
	}

	/**
	 * True when the search engine returns at least one result for the ubcode; a null or empty
	 * result means the POI is gone.
	 */
	public static boolean isPOIExist(String ubcode) {
		boolean isExist = false;
		ArrayList<NDB_RESULT> mArray = SearchEngine.getNdbResultByUbcode(ubcode);
		if (mArray != null && mArray.size() > 0)
			isExist = true;

		return isExist;
	}

	/**
	 * Turns stored rows into list items. For rows with a ubcode, a POI that still exists gets its
	 * entry from searchResultList as extra data, which is null if the map lacks that ubcode. A POI
	 * that no longer exists has its extra data hidden and its icon set from kind_index.
	 * isSetIconResouceId may then set the icon again from the same field.
	 */
	public static ArrayList<ListItem> convertToListItmeN3(
			ArrayList<FavItemN3> favList,
			HashMap<String, POISearchListResult.POISearchList> searchResultList) {

		ArrayList<ListItem> mArryList = new ArrayList<ListItem>();

		for (int i=0; i<favList.size(); i++) {
			ListItem newItem = new ListItem(favList.get(i));
			// bufferString holds the linked ubcode; an empty string means the row has no POI link
			// and skips the lookup.
			String ubCode = favList.get(i).bufferString;
			if (ubCode.length() > 0) {
				POISearchListResult.POISearchList poiSearchItem = searchResultList.get(ubCode);		

				boolean isPoiNotExist = !isPOIExist(ubCode) ? true : false;
				if (isPoiNotExist) {
					newItem.setShowExtraDataFlag(false);
					newItem.setIconResouceId(favList.get(i).kind_index);
				} else {
					newItem.setExtraData(poiSearchItem);
				}
			}

			if (isSetIconResouceId(favList.get(i))) {
				newItem.setIconResouceId(favList.get(i).kind_index);
			}
			mArryList.add(newItem);
		}

		return mArryList;
	}

	/**
	 * Unlike the overload above, this one calls isPOIExist even when bufferString is empty, so the
	 * hidden-extra-data rule also depends on what an empty ubcode lookup returns.
	 */
	public static ArrayList<ListItem> convertToListItmeN3(
			ArrayList<FavItemN3> favList) {	

		ArrayList<ListItem> mArryList = new ArrayList<ListItem>();

		for (int i=0; i<favList.size(); i++) {
			ListItem newItem = new ListItem(favList.get(i));
			if (isSetIconResouceId(favList.get(i))) {
				newItem.setIconResouceId(favList.get(i).kind_index);
			}

			/*If the POI no longer exists in the db, hide its extra data*/
			boolean isPoiNotExist = !isPOIExist(favList.get(i).bufferString) ? true : false;
			if (isPoiNotExist) {
				newItem.setShowExtraDataFlag(false);
				newItem.setIconResouceId(favList.get(i).kind_index);
			}
			mArryList.add(newItem);
		}

		return mArryList;
	}

	/**
	 * Fills dist, angle and kind_index (plus brandId for live POIs) in place. A live POI takes
	 * them from its search result. A ubcode whose POI is gone, and any other row without a ubcode,
	 * uses straight-line WGS84 distance from the last known location. Contacts (type 5) are
	 * geocoded from their address instead.
	 */
	public static void updateFavInfo(Context ctx, ArrayList<FavItemN3> favList) {

		KwPosition mCurLatLon 
		= MyLocationManager.getLastKnowKwPositionLocation(ctx);
		KwPosition targetLatLon;
		NDB_RESULT ndbResult;
		NDB_KIND_INFO kinfo;
		NDB_RESULT_MIX dbMixResult;
		for (int i=0; i<favList.size(); i++) {

			if (favList.get(i).bufferString.length() > 0) {
				ArrayList<NDB_RESULT> mArray = SearchEngine.
						getNdbResultByUbcode(favList.get(i).bufferString);
				if (mArray != null && mArray.size() > 0) {
					ndbResult = mArray.get(0);
					kinfo = NaviEngine.getKindInfoByNDBresult(ndbResult);				
					dbMixResult = SearchEngine.getMixByNDBResult(ndbResult);

					// The result list's first entry is used; the mix result and kind info derived
					// from it supply the brand and icon.
					favList.get(i).brandId = dbMixResult.dbResult.brd_code;
					favList.get(i).kind_index = kinfo.kind_code;
					if (ndbResult != null) {
						favList.get(i).dist = ndbResult.distance;
						favList.get(i).angle = SearchEngine.
								getAngleByCitusCoordinate(new Point(ndbResult.x, ndbResult.y));
					}

				} else {
					// KwPosition takes lat before lon here, while the removal and exists calls
					// pass lon before lat.
					targetLatLon = new KwPosition(favList.get(i).lat, favList.get(i).lon);
					favList.get(i).dist = CitusApi.calcDistanceByWGS84(mCurLatLon, targetLatLon);
					favList.get(i).angle = SearchEngine.getAngleByKwPosition(targetLatLon);	
					favList.get(i).kind_index = getIconResourceId(favList.get(i).basicOption);
				}
			} else {
				if (favList.get(i).basicOption == 5) {
					ndbResult = SearchEngine.getNdbResultByAddress(favList.get(i).location);
					// A contact whose address cannot be resolved keeps its previous dist and
					// angle.
					if (ndbResult != null) {
						favList.get(i).dist = ndbResult.distance;
						favList.get(i).angle = SearchEngine.
								getAngleByCitusCoordinate(new Point(ndbResult.x, ndbResult.y));
					}
				} else {					
					targetLatLon = new KwPosition(favList.get(i).lat, favList.get(i).lon);
					favList.get(i).dist = CitusApi.calcDistanceByWGS84(mCurLatLon, targetLatLon);
					favList.get(i).angle = SearchEngine.getAngleByKwPosition(targetLatLon);
				}
				favList.get(i).kind_index = getIconResourceId(favList.get(i).basicOption);
				// Stored type 4 (coupon entries from addFavByCouponResult) overrides the icon from
				// getIconResourceId with the cross icon.
				if (favList.get(i).basicOption == ADD_FAV_TYPE_WGS84) {
					favList.get(i).kind_index = R.drawable.icon_search_cross;
				}
			}
		}
	}

	/**
	 * Types other than 1, 2, 4 and 6 always get an icon set. For those four types an icon is set
	 * only when the row has no ubcode. Example: type 6 with ubcode "123456" gives false, type 6
	 * with "" gives true, and type 9 gives true.
	 */
	public static boolean isSetIconResouceId(FavItemN3 item) {
		boolean needSet = false;
		needSet = ! (item.basicOption == 4 || item.basicOption == 2 || 
				item.basicOption == 1 || item.basicOption == 6);
		if (!needSet && item.bufferString.length() <= 0) {
			needSet = true;
		}

		return needSet;
	}

	/**
	 * Reads a BIG5 text file of records, each closed by a "**End**" line and holding up to 17
	 * lines, and inserts them into the shared adapter, which must already exist. Any exception,
	 * including a missing adapter or a read error, is printed and swallowed.
	 */
	public static void importN3FavDataFile(Context ctx, LoadN3FavDataCallBack callback) {
		try {
			boolean bFileExist = N3DataDirectoryHelper.isFindN3FavDataFile(ctx);
			if(bFileExist) {
				String n3FavPath = N3DataDirectoryHelper.getN3NaviKingUserDataPath(ctx);
				BufferedReader br = new BufferedReader(
						new InputStreamReader(
								new FileInputStream(n3FavPath),"BIG5"));
				String str;
				String[] data = new String[N3_TABLE_COLUMN_NUMBER] ;
				int index = 0;
				ArrayList<POIData> poiList = new ArrayList<POIData>();
				try {
				while ((str = br.readLine()) != null) {
					// A "**End**" line closes one record, and lines after the last marker never
					// become a record. Each record starts with a fresh data array, so fields a
					// record lacks stay null.
					if(str.equals("**End**")) {
						index = 0;
						POIData poiData = new POIData(data);
						poiList.add(poiData);
						data = new String[N3_TABLE_COLUMN_NUMBER];
					} else {
						if(index < N3_TABLE_COLUMN_NUMBER) {
							data[index++] = str;
						}
					}
				}
				} finally {
					br.close();
				}
				mFavoriteAdapter.open();
				try {
					// Records are inserted from last to first, so the record at the end of the
					// file goes in first.
					for(int i = poiList.size()-1 ; i>= 0; i--) {
						mFavoriteAdapter.insertEntry(poiList.get(i), false, false);
					}
				} finally {
					mFavoriteAdapter.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs whether or not the file existed or the import failed, so the UI always gets its
		// refresh call.
		callback.updateUi();
	}	

	/**
	 * Creation is lazy and unsynchronized, and once the instance exists any later context argument
	 * is ignored.
	 */
	public static FavoriteHelper getInstance(Context context) {
		if (mFavoriteHelper == null) {
			mFavoriteHelper = new FavoriteHelper(context);
		}
		return mFavoriteHelper;
	}

	/**
	 * Dialog and navigation steps used once client and server favorites both exist.
	 */
	public static class Sync {

		/**
		 * Shows the local and server edit times with their favorite counts, then lets the user
		 * download the server copy or upload the local one. serverLastUpdateInfo must be non-null,
		 * since its upload time is read unconditionally and again in the download handler.
		 */
		public static void showConfirmDialog(final Context ctx,
				final MemberLastUpdateResult serverLastUpdateInfo, 
				final int comeFromWhere) {
			LayoutInflater inflater = LayoutInflater.from(ctx);
			final View alert_view = inflater.inflate(R.layout.dialog_sync_fav,
					null);
			final AlertDialog.Builder editDialog = new AlertDialog.Builder(ctx);
			editDialog.setView(alert_view);

			final Button btnDownload = (Button) alert_view
					.findViewById(R.id.btn_download_fav);
			final Button btnUpload = (Button) alert_view
					.findViewById(R.id.btn_upload_fav);
			final TextView serverInfo = (TextView) alert_view
					.findViewById(R.id.server_data);
			final TextView clientInfo = (TextView) alert_view
					.findViewById(R.id.client_data);

			long time = SyncTime.getLastUpdateClientTime();
			String strTwTime = FormalString.
					getDisplayFavoriteTime(time, true);
			// Time 0 means no client edit has been recorded. The favorites.db file's modification
			// time is shown instead, divided by 1000 to turn milliseconds into the seconds the
			// formatter receives here.
			if (time == 0 ) {
				File file = new File(DataDirectoryHelper.getUserDataFolderPath(ctx) + "favorites.db");
				if (file.exists()){
					strTwTime = FormalString.
							getDisplayFavoriteTime(file.lastModified()/1000, false);
				}
			}

			int serverFavCount = 0;
			long lastUpdateTime = 0;
			if (null != serverLastUpdateInfo ) {
				lastUpdateTime = serverLastUpdateInfo.getLastUploadTime();
				serverFavCount = serverLastUpdateInfo.getServerFavCount();
			} 
			lastUpdateTime = serverLastUpdateInfo.getLastUploadTime();
			time = lastUpdateTime;
			String uploadTime = FormalString.
					getDisplayFavoriteTime(time, true);

			String serverDataTitle = ctx.getString(
					R.string.sync_favorite_server_info,
					uploadTime);
			String serverCountMsg = ctx.getString(
					R.string.sync_favorite_count_data, 
					serverFavCount);

			String clientDataTitle = ctx.getString(
					R.string.sync_favorite_local_info, 
					strTwTime);
			// The adapter may not exist yet when this dialog is the first use of the class.
			if (mFavoriteAdapter == null) {
				mFavoriteAdapter = new FavoriteDBAdapter(ctx);
			}
			int clientCount = DataBase.getFavCount(mFavoriteAdapter);
			String clientCountMsg = ctx.getString(
					R.string.sync_favorite_count_data, 
					clientCount);

			serverInfo.setText(new StringBuilder().append(serverDataTitle)
					.append(serverCountMsg));
			clientInfo.setText(new StringBuilder().append(clientDataTitle)
					.append(clientCountMsg));

			final AlertDialog dialog = editDialog.show();
			dialog.setCancelable(false);

			btnDownload.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
				    // Only source codes 7 and 8 (the favorites list) download with a progress
				    // dialog. That flag also controls the toast and the follow-up navigation in
				    // downloadFavDataFromServer.
				    if ( comeFromWhere != 7 
				            && comeFromWhere != 8 ){
				        ServerAgent.
    						downloadFavDataFromServer(ctx, false, comeFromWhere, 
    						          serverLastUpdateInfo.getLastUploadTime());
				    }else {
    					ServerAgent.downloadFavDataFromServer(ctx, true, comeFromWhere, 
    					        serverLastUpdateInfo.getLastUploadTime());
				    }
					dialog.dismiss();
					openPreviousPage(ctx, comeFromWhere);
				}
			});

			btnUpload.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					ServerAgent.uploadClientFavoriteData(ctx, false);
					openPreviousPage(ctx, comeFromWhere);
					dialog.dismiss();
				}
			});

			dialog.show();			
		}

		/**
		 * Maps the source code to the screen to go back to, then acts on that screen. Example: 2
		 * starts MapViewActivity and finishes the current one; 10 to 12 restart UINaviMenuA5i with
		 * a cleared task; 16 returns without doing anything. An unknown code falls back to the
		 * settings screen.
		 */
		public static void openPreviousPage(Context ctx, int comeFromWhere) {
			Class target = UISettingsTotalActivity.class;
			switch (comeFromWhere) {
			case 1:
			case 13:
				target = UISettingsTotalActivity.class;
				break;
			case 2:
				target = MapViewActivity.class;
				break;
			case 3:
				target = UiTripMain.class;
				break;
			case 4:
				target = UIInfoFavManager.class;
				break;
			case 5:
				target = UIInfoPOIInfo.class;
				break;
			case 6:
				target = UINaviMenu.class;
				break;
			case 7:
			    target = UIInfoFav.class;
			    break;
			case 8:
                target = UIInfoFav.class;
                break;
			case 9:
				target = UIPrefSettingMain.class;
				break;
			case 10:
			case 11:
			case 12:
				target = UINaviMenuA5i.class;
				break;
			case 14:
				target = UITripPreview.class;
				break;
				
			case 15:
				target = UIDBDownloadActivity.class;
				break;				
				
			case 16:
				return;
			default:
				if (DebugHelper.checkOpen())
					Toast.makeText(ctx, "undefine case, comeFromWhere:" + comeFromWhere, Toast.LENGTH_SHORT).show();
				break;
			}
			
			// For these screens the current Activity is only finished, which reveals the screen
			// beneath it; ctx must be an Activity.
			if (target == UIInfoPOIInfo.class 
					|| target == UINaviMenu.class
					|| target == UITripPreview.class) {
				((Activity) ctx).finish();
			} else if (target == UIInfoFav.class) {
				//Do nothing
			} else if (target == MapViewActivity.class) {
			    // The map is started fresh and the current screen finished, so returning goes to
			    // the map rather than back here.
			    Intent i = new Intent(ctx, target); 
			    ctx.startActivity(i);
			    ((Activity) ctx).finish();
		    }else if (target == UINaviMenuA5i.class) {
				if (comeFromWhere == 2) {
					target = UINaviMenuA5i.getLaunchClass(ctx);
				}
				Intent i = new Intent(ctx, target);
				// Clears the whole task so the menu becomes the only screen, and passes the source
				// code under the "loginFromWhere" extra.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.putExtra("loginFromWhere", comeFromWhere);
				ctx.startActivity(i);
			} else if (target == UiTripMain.class) {
				Intent i = new Intent(ctx, target);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("loginFromWhere", comeFromWhere);
				// Reopens the trip screen on page index 1.
				i.putExtra("trip_main_page_index", 1);
				ctx.startActivity(i);
			} else {
				Intent i = new Intent(ctx, target);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ctx.startActivity(i);
			}
			
		}

	}

	/**
	 * Static wrappers, each opening the adapter for one query or write and closing it again. Most
	 * take the adapter as a parameter; recoveryFavDataFromServer and getTimeFavoriteDBAdapter use
	 * the shared static one.
	 */
	public static class DataBase {

		public static int getFavCount(FavoriteDBAdapter mFavoriteAdapter) {
			mFavoriteAdapter.open();
			int count = mFavoriteAdapter.getCount();
			mFavoriteAdapter.close();
			return count;
		}

		public static String getUploadJson(FavoriteDBAdapter mFavoriteAdapter) {
			mFavoriteAdapter.open();
			String json = mFavoriteAdapter.getUploadFavJson();
			mFavoriteAdapter.close();
			return json;
		}

		/**
		 * Contacts are stored as type 5 with their address and an empty phone number;
		 * updateFavInfo later geocodes that address.
		 */
		public static boolean addFavByContact(FavoriteDBAdapter mFavoriteAdapter,
				String favName, String addedAddr) {
			boolean bAddSuccess = false;

			FavItemN3 mFavData = new FavItemN3();
			mFavData.setName(favName);
			mFavData.setPhoneNumber("");
			mFavData.setAddr(addedAddr);
			mFavData.setFavType(5);

			mFavoriteAdapter.open();
			// The insert counts as a success only when the adapter returns a value greater than 0.
			if (mFavoriteAdapter.insertEntryFromFavItemN3(mFavData) > 0) {
				bAddSuccess = true;
			}
			mFavoriteAdapter.close();
			return bAddSuccess;
		}

		/**
		 * Road picks are stored as type 9 with region and coordinates and an empty address.
		 */
		public static boolean addRoadOfFavItmeByWGS84(
				FavoriteDBAdapter mFavoriteAdapter, 
				String favName, 
				String region,
				KwPosition kwPosition) {
			boolean bAddSuccess = false;

			FavItemN3 mFavData = new FavItemN3();
			mFavData.setName(favName);
			mFavData.setPhoneNumber("");
			mFavData.setAddr("");			
			mFavData.setAddr("");
			mFavData.setRegion(region);
			mFavData.setFavType(9);
			mFavData.setLatLon(kwPosition);

			mFavoriteAdapter.open();
			if (mFavoriteAdapter.insertEntryFromFavItemN3(mFavData) > 0) {
				bAddSuccess = true;
			}
			mFavoriteAdapter.close();
			return bAddSuccess;
		}


		/**
		 * Both branches store type 6, so the GPS-photo flag does not change what is saved.
		 */
		public static boolean addFavByWGS84(
				FavoriteDBAdapter mFavoriteAdapter, 
				String favName, 
				boolean isFromGPSPhoto,		
				String region,
				KwPosition kwPosition) {
			boolean bAddSuccess = false;

			FavItemN3 mFavData = new FavItemN3();
			mFavData.setName(favName);
			mFavData.setPhoneNumber("");
			mFavData.setAddr("");			
			mFavData.setAddr("");
			mFavData.setRegion(region);
			if (isFromGPSPhoto) {
				mFavData.setFavType(6);
			} else {
				mFavData.setFavType(6);
			}
			mFavData.setLatLon(kwPosition);

			mFavoriteAdapter.open();
			if (mFavoriteAdapter.insertEntryFromFavItemN3(mFavData) > 0) {
				bAddSuccess = true;
			}
			mFavoriteAdapter.close();
			return bAddSuccess;
		}				

		/**
		 * The search result and the typed name go straight to the adapter, which builds the row
		 * itself.
		 */
		public static boolean addFavByDBMixResult(
				FavoriteDBAdapter mFavoriteAdapter, 
				NDB_RESULT_MIX dBMixResult, 
				String favName) {
			boolean bAddSuccess = false;

			mFavoriteAdapter.open();
			if (mFavoriteAdapter.insertEntryFromNdbMixResult(
					dBMixResult, favName) > 0) {
				bAddSuccess = true;
			}
			mFavoriteAdapter.close();

			return bAddSuccess;
		}		

		/**
		 * Coupon entries are always stored with type 4.
		 */
		public static boolean addFavByCouponResult(final FavoriteDBAdapter mFavoriteAdapter, 
				CouponInfoPoi couponPoiInfo) {
			boolean bAddSuccess = false;
			mFavoriteAdapter.open();
			if (mFavoriteAdapter.insertEntryFromCouponIfo(couponPoiInfo, 4) > 0) {
				bAddSuccess = true;
			}
			mFavoriteAdapter.close();

			return bAddSuccess;
		}	


		/**
		 * The type comes from the caller, 13 or 15 as chosen by getBitmapIconType; no address is
		 * set.
		 */
		public static boolean addFavByPoiWithoutUbcode(
				final FavoriteDBAdapter mFavoriteAdapter,
				String favName,
				String region,
				KwPosition kwPosition,
				int favItemType) {
			boolean bAddSuccess = false;

			FavItemN3 mFavData = new FavItemN3();
			mFavData.setName(favName);
			mFavData.setPhoneNumber("");
			mFavData.setRegion(region);
			mFavData.setFavType(favItemType);
			mFavData.setLatLon(kwPosition);
			mFavoriteAdapter.open();
			if (mFavoriteAdapter.insertEntryFromFavItemN3(mFavData) > 0) {
				bAddSuccess = true;
			}
			mFavoriteAdapter.close();
			return bAddSuccess;
		}		

		public static boolean removeEntryByUbCode(final FavoriteDBAdapter mFavoriteAdapter,
				String ubCode) {
			boolean bRemove = false;
			mFavoriteAdapter.open();
			if (mFavoriteAdapter.removeEntryByUbCode(ubCode)) {
				bRemove = true;
			}
			mFavoriteAdapter.close();
			return bRemove;
		}

		public static boolean removeEntryByNameAndAddr(final FavoriteDBAdapter mFavoriteAdapter,
				String name, String addr) {
			boolean bRemove = false;
			mFavoriteAdapter.open();
			if (mFavoriteAdapter.removeEntryByNameAndAddr(name, addr)) {
				bRemove = true;
			}
			mFavoriteAdapter.close();
			return bRemove;
		}

		public static boolean removeEntryByNameAndLonLat(final FavoriteDBAdapter mFavoriteAdapter,
				String name, double lon, double lat) {
			boolean bRemove = false;
			mFavoriteAdapter.open();
			if (mFavoriteAdapter.removeEntryByNameAndLonLat(name, lon, lat)) {
				bRemove = true;
			}
			mFavoriteAdapter.close();
			return bRemove;
		}

		public static boolean isFavItemExist(final FavoriteDBAdapter mFavoriteAdapter,
				String name, String addr) {
			boolean bExist = false;

			mFavoriteAdapter.open();
			if (mFavoriteAdapter.isFavItemExist(name, addr)) {
				bExist = true;
			}
			mFavoriteAdapter.close();
			return bExist;
		}

		public static boolean isFavItemExistByUbCode(final FavoriteDBAdapter mFavoriteAdapter,
				String name, String ubCode) {
			boolean bExist = false;

			mFavoriteAdapter.open();
			if (mFavoriteAdapter.isFavItemByUbcode(name, ubCode)) {
				bExist = true;
			}
			mFavoriteAdapter.close();
			return bExist;
		}

		public static boolean isFavItemExistByLonLat(final FavoriteDBAdapter mFavoriteAdapter,
				String name, double lon, double lat) {
			boolean bExist = false;

			mFavoriteAdapter.open();
			if (mFavoriteAdapter.isFavItemExistByLonLat(name, lon, lat)) {
				bExist = true;
			}
			mFavoriteAdapter.close();
			return bExist;
		}

		/**
		 * Instance method working on the shared adapter; it replaces local rows with the server
		 * array, just as the download task does.
		 */
		void recoveryFavDataFromServer(final JSONArray jSONfavArray) {
			mFavoriteAdapter.open();
			mFavoriteAdapter.recoveryFavDB(jSONfavArray);
			mFavoriteAdapter.close();
		}

		public static int getTimeFavoriteDBAdapter() {			
			mFavoriteAdapter.open();
			int count = mFavoriteAdapter.getTimeStampCount();
			mFavoriteAdapter.close();
			return count;
		}
	}

	/**
	 * Reads and writes the client edit time and the last server sync time kept by the adapter;
	 * only the two getters are synchronized.
	 */
	public static class SyncTime {

		/**
		 * initSyncData runs in its own open/close before the time is read.
		 */
		public synchronized static long getLastSyncServerTime() {
			mFavoriteAdapter.open();
			mFavoriteAdapter.initSyncData();
			mFavoriteAdapter.close();

			mFavoriteAdapter.open();
			long time = mFavoriteAdapter.getLastSyncServerTime();
			mFavoriteAdapter.close();

			return time;
		}

		public synchronized static long getLastUpdateClientTime() {
			mFavoriteAdapter.open();
			long time = mFavoriteAdapter.getLastUpdateClientTime();
			mFavoriteAdapter.close();
			return time;
		}

		/**
		 * A server time of 0 is skipped and reported as not updated. Example: an upload result
		 * with time 0 leaves the stored sync time unchanged.
		 */
		public static boolean updateLastSyncServerTime(long serverTime) {
			boolean updated = false;

			if (serverTime != 0) {
				mFavoriteAdapter.open();
				updated = mFavoriteAdapter.updateLastSyncServerTime(serverTime);
				mFavoriteAdapter.close();
			}

			return updated;
		}

		/**
		 * Returns false instead of failing when no adapter has been created.
		 */
		public static boolean updateLastEditClientTime() {
			boolean updated = false;

			if (mFavoriteAdapter == null) {
				updated = false;
			} else {
				mFavoriteAdapter.open();
				updated = mFavoriteAdapter.updateLastEditClientTime();
				mFavoriteAdapter.close();
			}

			return updated;
		}
	}

	/**
	 * Background server calls for favorites. Request type 2 checks the server summary, 0 uploads
	 * the local JSON, and 1 downloads the server copy.
	 */
	public static class ServerAgent {

		/**
		 * Fetches the server summary on a background task, then in onPostExecute classifies client
		 * against server data and picks download, upload, the confirm dialog or just finishing.
		 * ctx must be an Activity, since most outcomes finish it.
		 */
		public static void syncFavoriteDate(final Context ctx, final int comeFromWhere) {
			new BaseValueAddedWebAsyncTask<Void, Void, MemberLastUpdateResult>(ctx) {
				ProgressDialog mProgessDialog = null;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					bSyncing = true;					
					mProgessDialog = Utility.buildProgressDialogAndSetCancelIfDismiss(
							ctx,
							R.string.sync_favorite,
							R.string.ui_dialog_body_msg_wait,
							this);
					mProgessDialog.show();
				}

				@Override
				protected MemberLastUpdateResult doInBackground(Void... params) {
					String[] paras = new String[0];
					FavoriteBackupInfo info = new FavoriteBackupInfo("", 2, paras);
					return WebAgent.Register.checkLastFavorites(ctx, info);
				}

				@Override
				protected void onPostExecute(final MemberLastUpdateResult result) {
					bSyncing = false;
					int resultCode = result.getErrorCode();
					if (mProgessDialog.isShowing())
						mProgessDialog.dismiss();
					// Error code 1 is treated as success; any other code shows the sync error
					// toast.
					switch (resultCode) {
					case 1:
						handlerResult(result);
						break;
					default:
						String msg = ctx.getString(R.string.sync_error);
						Utility.showToast((Activity) ctx, msg);
						break;
					}
				}

				void handlerResult(MemberLastUpdateResult serverLastUpdateInfo) {
					int action = checkWhichFavDataNewestBetweenServerAndClient(ctx, serverLastUpdateInfo);
					boolean isFromInfoFav = false;
					switch (action) 
					{
					// Both-empty is handled like server-only: a download with progress, which then
					// finishes the Activity.
					case BOTH_EMPTY_FAV_DATA :
					case ONLY_SERVER_FAV_DATA:
						/*download*/
						ServerAgent.downloadFavDataFromServer(ctx, true, comeFromWhere, 
								(serverLastUpdateInfo.getLastUploadTime()));
						break;
					case ONLY_CLIENT_FAV_DATA:
						/*upload*/
						ServerAgent.uploadClientFavoriteData(ctx, false);
						((Activity) ctx).finish();
						break;
					case BOTH_HAVE_FAV_DATA:
						/*show confirm dialog*/
						Sync.showConfirmDialog(ctx, serverLastUpdateInfo, comeFromWhere);
						break;
					case THE_SAME_FAV_DATA:
						// Source codes 7 and 8 (the favorites list) stay open when the data
						// already match; other callers finish.
						if (comeFromWhere == 7 
								|| comeFromWhere == 8) {
							isFromInfoFav = true;
						}
						SettingsManager.Member.setSyncOnecAtFavoriteList(ctx, true);
						if (!isFromInfoFav) {
							((Activity) ctx).finish();
						}
						break;
					case UNDEFINE:
					default:
						((Activity) ctx).finish();
						break;
					}
				}
			}.execute();
		}

		/**
		 * Uploads the local favorites as JSON. A fresh cached thread pool runs it, so it does not
		 * queue behind tasks on the default serial AsyncTask executor.
		 */
		public static void uploadClientFavoriteData(final Context ctx, final boolean showProgressDlg) {

			new BaseValueAddedWebAsyncTask<Void, Void, DownloadFavoriteResult>(ctx) {
				Dialog mProgessDialog = null;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Stamps the client edit time before the JSON is built, so the edit time
					// recorded locally is set at upload time.
					SyncTime.updateLastEditClientTime();
					if (DebugHelper.checkOpen())
						Toast.makeText(ctx, "upload favorite data", Toast.LENGTH_SHORT).show();
					if (showProgressDlg) {
						mProgessDialog = Utility.buildProgressDialogAndSetCancelIfDismiss(
								ctx,
								R.string.upload_favorite,
								R.string.ui_dialog_body_msg_wait,
								this);
						mProgessDialog.show();
					}
				}

				@Override
				protected DownloadFavoriteResult doInBackground(Void... params) {
					String myFavoriteUpload = DataBase.getUploadJson(mFavoriteAdapter);	
					String[] paras = new String[] {
							myFavoriteUpload };
					FavoriteBackupInfo info = new FavoriteBackupInfo("", 0, paras);
					return WebAgent.Register.getUploadFavorites(ctx, info);
				}

				@Override
				protected void onPostExecute(final DownloadFavoriteResult result) {
					int resultCode = result.getErrorCode();	            

					if (showProgressDlg && mProgessDialog.isShowing())
						mProgessDialog.dismiss();
					String msg;
					switch (resultCode) {
					case 1:
						SettingsManager.Member.setSyncOnecAtFavoriteList(ctx, true);
						// Stores the upload time returned by the server as the last sync time,
						// skipped if it is 0.
						SyncTime.updateLastSyncServerTime(result.getLastUploadTime());
						msg = ctx.getString(R.string.upload_fav_success);
						break;
					default:
						msg = ctx.getString(R.string.sync_error);
						break;
					}
					// The result toast appears only when a progress dialog was requested.
					if (showProgressDlg)
						Utility.showToast((Activity) ctx, msg);
				}

			}.executeOnExecutor(Executors.newCachedThreadPool());
		}

		/**
		 * Downloads the server favorites and replaces local data with them. On success it records
		 * serverTime (from the caller's earlier summary, not from this response) as the last sync
		 * time. The Activity finishes in every case.
		 */
		public static void downloadFavDataFromServer(final Context ctx, 
				final boolean showProgressDlg, final int comeFromWhere, 
				final long serverTime) {
			new BaseValueAddedWebAsyncTask<Void, Void, DownloadFavoriteResult>(ctx) {
				Dialog mProgessDialog = null;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					if (showProgressDlg){						
						mProgessDialog = Utility.buildProgressDialogAndSetCancelIfDismiss(
								ctx,
								R.string.download_favorite,
								R.string.ui_dialog_body_msg_wait,
								this);
						mProgessDialog.show();
					}
				}

				@Override
				protected DownloadFavoriteResult doInBackground(Void... params) {

					String[] paras = new String[0];
					FavoriteBackupInfo info = new FavoriteBackupInfo("", 1, paras);
					return WebAgent.Register.getDownloadFavorites(ctx, info);
				}

				@Override
				protected void onPostExecute(final DownloadFavoriteResult result) {
					int resultCode = result.getErrorCode();
					if (showProgressDlg && mProgessDialog != null && mProgessDialog.isShowing()) 						
						mProgessDialog.dismiss();

					String msg;
					switch (resultCode) {
					case 1:
						SettingsManager.Member.setSyncOnecAtFavoriteList(ctx, true);
						handlerFavResult(result.getFavoriteArray());
						msg = ctx.getString(R.string.download_favorite);
						SyncTime.updateLastSyncServerTime(serverTime);
						break;
					default:
						msg = ctx.getString(R.string.sync_error);
						break;
					}
					if (showProgressDlg)
						Utility.showToast((Activity) ctx, msg);
					((Activity) ctx).finish();

				}

				// After restoring, source codes 7 and 8 reopen the favorites list with extra 3
				// when the server sent entries and 5 when it sent none. Code 2 opens the menu's
				// launch class. Either navigation happens only when a progress dialog was
				// requested.
				void handlerFavResult(JSONArray jSONfavArray) {

					recoveryFavlist(jSONfavArray);

					if (comeFromWhere == 7 
							|| comeFromWhere == 8) {
						Intent i = new Intent(ctx, UIInfoFav.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						if (jSONfavArray.length() > 0) {
							i.putExtra(
									"backupOrUploadAfterLogin",
									3);
						} else {
							i.putExtra(
									"backupOrUploadAfterLogin",
									5);							
						}
						if (showProgressDlg)
							ctx.startActivity(i);
					} else if (comeFromWhere == 2) {
						Class target = UINaviMenuA5i.getLaunchClass(ctx);
						Intent i = new Intent(ctx, target);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						if (showProgressDlg)
							ctx.startActivity(i);
					}
				}

				void recoveryFavlist(JSONArray jSONfavArray) {
					mFavoriteAdapter.open();
					mFavoriteAdapter.recoveryFavDB(jSONfavArray);
					mFavoriteAdapter.close();
				}

			}.execute();
		}
		
		/**
		 * On a plain background thread, compares the server's last upload time with the local edit
		 * time and saves what the favorites list should do after sync. Example: equal times, or no
		 * favorites on either side, saves DO_NOTHING and marks the list as synced; any other case
		 * saves SHOW_CONFILIT.
		 */
		public static void updateServerFavDataLastUpdateTime(final Context ctx) {

			Runnable mUupdateServerFavDataLastUpdateTime = new Runnable() {

				@Override
				public void run() {
					String[] paras = new String[0];
					// Unlike syncFavoriteDate, this request passes the member value returned by
					// getGetPass instead of an empty string.
					FavoriteBackupInfo info = new FavoriteBackupInfo(
							SettingsManager.Member.getGetPass(ctx), 2, paras);
					MemberLastUpdateResult serverlastUpdateInfo = 
							WebAgent.Register.checkLastFavorites(ctx, info);

					long localClientUpdateTime = SyncTime.getLastUpdateClientTime();
					long serverUpdateTime = 0;
					int serverFavCount = 0;
					if (null != serverlastUpdateInfo ) {
						serverUpdateTime = serverlastUpdateInfo.getLastUploadTime();
						serverFavCount = serverlastUpdateInfo.getServerFavCount(); 
					}
					if (mFavoriteAdapter == null) {
						mFavoriteAdapter = new FavoriteDBAdapter(ctx);
					}
					if (serverUpdateTime == localClientUpdateTime) {
						SettingsManager.Member.setBehavoirAfterSyncServerFavoriteData(ctx, 
								DO_NOTHING_AFTER_SYNC_SERVER_FAV_DATA);
						SettingsManager.Member.setSyncOnecAtFavoriteList(ctx, true);
					} else if (serverFavCount == 0 && 
							DataBase.getFavCount(mFavoriteAdapter) == 0) {
						SettingsManager.Member.setBehavoirAfterSyncServerFavoriteData(ctx, 
								DO_NOTHING_AFTER_SYNC_SERVER_FAV_DATA);
						SettingsManager.Member.setSyncOnecAtFavoriteList(ctx, true);
						DebugLog.logD(DEBUG, TAG, "Favorite data both empty!");
					} else {
						SettingsManager.Member.setBehavoirAfterSyncServerFavoriteData(ctx, 
								SHOW_CONFILIT_AFTER_SYNC_SERVER_FAV_DATA);
					}	

					boolean SyncOnceWhenOpenFavoirteList = 
							SettingsManager.Member.getSyncOnecAtFavoriteList(ctx);
					DebugLog.logD(DEBUG, TAG, "local Client Update Time:" 
							+ localClientUpdateTime);
					DebugLog.logD(DEBUG, TAG, "server Update Time      :" 
							+ serverUpdateTime);
					DebugLog.logD(DEBUG, TAG, "SyncOnceWhenOpenFavoirteList:" 
							+ SyncOnceWhenOpenFavoirteList);
				}
			};

			// The thread is not tied to any Activity lifecycle and reports nothing back except the
			// saved settings and log lines.
			new Thread(mUupdateServerFavDataLastUpdateTime).start();
		}
	}

}
