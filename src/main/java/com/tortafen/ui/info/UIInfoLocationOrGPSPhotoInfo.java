/*
 * Shows a single location as a result page: either a coordinate from the search page or the place
 * where a GPS photo was taken. In the photo case getBundle keeps the path from the GPS_Path extra,
 * and onCreate reads the position from the photo; otherwise it keeps mWGS84Position from the base
 * activity. onCreate then fills in the name, area and coordinate text, shows the scaled photo and
 * sets the title by caller. It also records the place in history unless the page was opened from
 * the favourites or history lists. The coordinate button opens the map with the axis icon, and
 * createDisplayIntent builds an intent that opens such a page.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.db.AllHistoryDBAdapter;
import com.tortafen.db.helper.AllHistoryHelper;
import com.tortafen.model.FavItemN3;
import com.tortafen.model.KwPosition;
import com.tortafen.model.TargetPoint;
import com.tortafen.navi.SearchEngine;
import com.tortafen.utility.BaseGoogleAnalytics;
import com.tortafen.utility.CallingUtiliy;
import com.tortafen.utility.Utility;

import com.tortafen.jni.PhotoAttribute;
import com.tortafen.utility.widget.ImageUtitily;

import java.io.File;

public class UIInfoLocationOrGPSPhotoInfo extends BaseInfoActivity {
	/**
	 * Created only when the page records its location.
	 */
	AllHistoryHelper<AllHistoryDBAdapter> defaultSaveFavPresenter;
	

	TextView poiName;
	TextView poiAddress;
	TextView poiDistance;
	ImageView poiIcon;
	ImageView poiDirectionImage;

	Button viewMapButton;

	String defaultTitle = "GPS相片頁操作";

	// GPS相片
	ImageView gpsPhotoView;
	/**
	 * Non-null marks the photo case, which decides the display name, the map target name and
	 * whether the photo is shown.
	 */
	String gpsPhotoPath;	// 相片路徑
	
	RelativeLayout poiLayout;
	
	
	//==========================================================================
	//	Private methods
	//--------------------------------------------------------------------------
	private void saveToFavorites() {
		// Both flags are true only when the caller is neither UIInfoFav nor UIInfoHistory, so a
		// place reopened from those lists is not added.
		boolean fromFav = !CallingUtiliy.checkCallingClassNameEqule(mCallingActivity, UIInfoFav.class);
		boolean fromHistory = !CallingUtiliy.checkCallingClassNameEqule(mCallingActivity, UIInfoHistory.class);
		
		if (fromFav && fromHistory) {
			defaultSaveFavPresenter = new AllHistoryHelper<AllHistoryDBAdapter>(this, new AllHistoryDBAdapter(this));
			// The type passed alongside comes from the basicOption of a freshly built item.
			defaultSaveFavPresenter.addToHistoryWithType(buildFavItem(), buildFavItem().basicOption);
		}
	}
	
	/**
	 * Address and phone are stored empty. Region is derived from mWGS84Position, so that must be
	 * set before this runs.
	 */
	private FavItemN3 buildFavItem() {
		FavItemN3 fav = new FavItemN3();

		fav.setName(getDisplayName());
		fav.setPhoneNumber("");
		fav.setLatLon(mWGS84Position);
		String region = SearchEngine.RegionFilter.getRegionNameByLonLat(mWGS84Position);
		fav.setAddr("");
		fav.setRegion(region);
		fav.setFavType(6);

		return fav;
	}
	
	private String getDisplayName() {
		// For a path like /sdcard/DCIM/a.jpg the name is a.jpg; outside the photo case it is the
		// target name.
		return isGpsPhotoCase() ? getGpsFileName() : mWgs84TargetName;
	}
	
	private boolean isGpsPhotoCase() {
		return (gpsPhotoPath != null);
	}
	
	private String getGpsFileName() {
		return new File(gpsPhotoPath).getName();
	}
	
	private String formatLatLon() {
		return mWGS84Position.toLatELonFormat();
	}
	
	private void applyPadding() {
		if (poiLayout != null) {
			// The same padding goes on all four sides, converted from the dimension resource to
			// whole pixels by truncation.
			int padding = (int) getResources().getDimension(R.dimen.common_padding_value);
			poiLayout.setPadding(padding, padding, padding, padding);
		}
	}
	
	private void openNameEdit(String name) {
		// The current name travels as fav_name, and the answer comes back under
		// REQUEST_CODE_FAV_NAME.
		Intent intent = new Intent();
		intent.setClass(this, UiInfoFavNameEdit.class);
		Bundle bundle = new Bundle();
		bundle.putString("fav_name", name);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_FAV_NAME);
	}
	//--------------------------------------------------------------------------
	
	
	//==========================================================================
	//	Crucial methods
	//--------------------------------------------------------------------------
	void hideExtraViews() {
		// Distance and direction are hidden on this page, leaving name, area and coordinates.
		poiDistance.setVisibility(View.GONE);
		poiDirectionImage.setVisibility(View.GONE);
	}
	
	private void refreshInfoViews() {
		hideExtraViews();

		poiAddress.setText(getCityAdminOrAddress());
		poiName.setText(getDisplayName());
		// The map button's label is the coordinate text itself.
		viewMapButton.setText(formatLatLon());
	}
	
	void limitNameLines() {
		if (poiName != null) {
			// Up to two lines, so a long photo file name wraps instead of being cut to one line.
			poiName.setMaxLines(2);
			poiName.setSingleLine(false);
		}
	}
	
	
	private void showGpsPhoto() {
		if (isGpsPhotoCase()) {
			gpsPhotoView.setVisibility(View.VISIBLE);
			gpsPhotoView.invalidate();

			if (gpsPhotoPath != null) {
				// The photo is scaled against the longer screen side, e.g. 1920 on a 1080 x 1920
				// screen, so it fits either orientation.
				int largerSize = getLargerScreenDimension();
				ImageUtitily.rescaleImageView(gpsPhotoView, gpsPhotoPath, largerSize);
			}
		}		
	}
	//--------------------------------------------------------------------------
	
	
	//==========================================================================
	//	Package methods
	//--------------------------------------------------------------------------
	public void setIconAxis() {
		poiIcon.setImageResource(R.drawable.icon_search_axis);
	}
	
	private void updateTitle() {
		// Opened from UIInfoGPSPhoto, the page is titled as photo info; from anywhere else, as a
		// location.
		int resId = CallingUtiliy.checkCallingClassNameEqule(mCallingActivity, UIInfoGPSPhoto.class) ?
				R.string.ui_name_info_gps_photo_info :
				R.string.ui_name_info_location;
				
		getActionBar().setTitle(resId);
	}
	
	int getLargerScreenDimension() {
		Point screenSize = Utility.getScreenSize(this);
		// Equal sides give x, which is then the same value.
		int size = (screenSize.x < screenSize.y) ? screenSize.y : screenSize.x;
		
		return size;
	}
	//--------------------------------------------------------------------------
	
	
	//==========================================================================
	//	Overridden methods
	//--------------------------------------------------------------------------
	@Override
	public int getLayoutId() {
		return R.layout.info_address_info;
	}
	
	@Override
	public void findViews() {
		super.findViews();
		
		viewMapButton = (Button) findViewById(R.id.btn_view_map);
		
		poiName = (TextView) findViewById (R.id.item_poi_name);
		poiDistance = (TextView) findViewById (R.id.item_poi_distance);

		poiAddress = (TextView) findViewById (R.id.item_poi_address);

		poiIcon = (ImageView) findViewById(R.id.item_poi_icon);
		poiDirectionImage = (ImageView) findViewById(R.id.item_poi_image_direction);
		
		poiLayout = (RelativeLayout) findViewById(R.id.item_poi_layout);

		// GPS相片
		gpsPhotoView = (ImageView) findViewById(R.id.gpsPhoto);
	}
		
	@Override
	public void getBundle(Bundle state) {
		super.getBundle(state);
		
		// With no extras, what the base class read stands and the page is not a photo page.
		if (state == null) {
			return;
		}
		
		// A missing extra leaves gpsPhotoPath null, which is the non-photo case.
		gpsPhotoPath = state.getString("GPS_Path");
	}
	
	@Override
	public void setListener() {
		super.setListener();

		viewMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Makes sure an icon bitmap exists, then opens the map.
				prepareIcon();
			}
		});
	}
	
	@Override
	public String getPageViewName() {
		return getString(R.string.ga_page_view_gps_photo_info);
	}
	
	//--------------------------------------------------------------------------
	
	
	//==========================================================================
	//	Info text overrides
	//--------------------------------------------------------------------------
	
	@Override
	public String getShareTitle() {
		return getDisplayName();
	}

	@Override
	public String getShareContent() {
		// Share text is the 座標: label followed by the same lat/lon format as the map button.
		return "座標:" + mWGS84Position.toLatELonFormat();
	}

	@Override
	public String getPoiId() {
		// A bare coordinate has no POI id, so null is returned.
		return null;
	}
	
	//--------------------------------------------------------------------------
	
	
	//==========================================================================
	//	Dialog result handling
	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------

	
	//==========================================================================
	//	Activity class
	//--------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Resolved first, because the info views, favourite item and target point all read
		// mWGS84Position. In the photo case gpsPhotoPath has to be set already.
		mWGS84Position = resolveLocation();

		applyPadding();
		
		limitNameLines();
			
		refreshInfoViews();
		showGpsPhoto();
		
		updateTitle();
		
		setIconAxis();
		
		// The automatic save runs on every creation of this page.
		saveToFavorites();
		
		BaseGoogleAnalytics.startEasyTrackerThenSendPageView(this, getPageViewName());
	}
	
	//--------------------------------------------------------------------------
	

	//==========================================================================
	//	Position, icon and target point
	//--------------------------------------------------------------------------
	public KwPosition resolveLocation() {
		KwPosition pos;
		
		if (CallingUtiliy.checkCallingClassNameEqule(mCallingActivity, UIInfoGPSPhoto.class)) {
			// Reads the position stored with the photo at gpsPhotoPath; a photo without a location
			// gives a null position.
			PhotoAttribute attribute = UIInfoGPSPhoto.getPhotoLocation(gpsPhotoPath);
			pos = (attribute == null) ? null : new KwPosition(attribute.lat, attribute.lon);
		} else
			pos = mWGS84Position;
		
		return pos;
	}
	
	/** Shows the point on the map, with the axis icon when no icon was set. */
	protected void prepareIcon() {
		// Decoded only when missing; a bitmap already set is kept and reused on later clicks.
		if (mIconBitmap == null)
		{
			mIconBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_search_axis);
		}

		viewMap();
	}
	
	@Override
	protected TargetPoint getTargetPoint() {
		TargetPoint tp = super.getTargetPoint();
		
		// In the photo case the map target is renamed to the file name, matching the name on the
		// page.
		if (CallingUtiliy.checkCallingClassNameEqule(mCallingActivity, UIInfoGPSPhoto.class))
			tp.setTargetName(this.getGpsFileName());
		
		return tp;
	}
	//--------------------------------------------------------------------------
	
	
	//==========================================================================
	//	Intent factory
	//--------------------------------------------------------------------------
	public static Intent createDisplayIntent(Activity launcher, Class<? extends Activity> openThis,
			String polyPath, String polyTag) {
		// polyPath is stored as GPS_Path, the key getBundle reads back. The launcher's
		// startActivity attaches the caller, so caller-based checks here can tell where the page
		// was opened from.
		Intent intent = new Intent(launcher, openThis);
		intent.putExtra("DataDisplayType", DATA_DISPLAY_TYPE_BY_WGS84);
		// polyTag is sent under WGS84TargetName together with the fixed display type.
		intent.putExtra("WGS84TargetName", polyTag);
		intent.putExtra("GPS_Path", polyPath);    // GPS相片路徑

		return intent;
	}
	//--------------------------------------------------------------------------
}
