/*
 * Shows one traffic event as a map dialog. The list or the navigation screen fills it through
 * setCMSInfo, enableDetourBtn and setEntry before switching to it, and onEnter then copies the
 * stored strings and icon into the views. The entry point decides where either soft key leaves to:
 * the current view's layout or the previous scene. The left key, shown only when detours are
 * enabled, also asks the navigation painter for a detour.
 */
package com.tortafen.ui.navi;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;

/**
 * One traffic event on the map: its kind, road, message and distance. During navigation the left
 * key takes a detour around it.
 */
public class UICMSInfo extends MapDialog {

	/** opened over the navigation screen */
	public static final int ENTRY_NAVI = 1;
	/** opened from the event list */
	public static final int ENTRY_LIST = 2;

	private ImageView mIcon;
	private TextView mTitle, mMessage;
	private String mStrTitle = "", mStrMessage = "", mStrRoadName = "", mStrDist = "";
	private int mIconResId = -1;
	private boolean mDetour = false;
	/**
	 * Defaults to the list entry, so a caller that never calls setEntry leaves through
	 * returnToPrevious.
	 */
	private int mEntry = ENTRY_LIST;

	@Override
	protected void init() {
		super.init();
		mIcon = (ImageView) view.findViewById(R.id.icon_type_hint);
		mTitle = (TextView) view.findViewById(R.id.cms_info_list);
		mMessage = (TextView) view.findViewById(R.id.cms_info_message);
		mBtnLSK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				close();
				if (NaviKing.naviManager.g_pCarNaviPaint != null) {
					// The detour is requested after the dialog has closed, and skipped when no
					// navigation painter exists.
					NaviKing.naviManager.g_pCarNaviPaint.SetCMSDetour();
				}
			}
		});
		mBtnRSK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				close();
			}
		});
	}

	private void close() {
		if (mEntry == ENTRY_NAVI) {
			// shown over the navigation screen, which takes the map back
			SceneManager.setUIView(SceneManager.getCurrentViewLayoutResId());
		} else {
			returnToPrevious();
		}
	}

	/** The event; lat/lon in degrees. */
	public void setCMSInfo(String roadName, String title, String message, int iconResId, int roadId, int cityId,
			double lat, double lon, String dist) {
		// Null strings become empty, so onEnter can call length and concatenate without checks.
		mStrRoadName = roadName == null ? "" : roadName;
		mStrTitle = title == null ? "" : title;
		mStrMessage = message == null ? "" : message;
		mIconResId = iconResId;
		mStrDist = dist == null ? "" : dist;
		setPosition(lon, lat);
	}

	public void enableDetourBtn(boolean enable) {
		mDetour = enable;
	}

	public void setEntry(int entry) {
		mEntry = entry;
	}

	@Override
	protected void onEnter() {
		mTitleStr = activity.getString(R.string.navi_cms_info_title);
		mTitle.setText(mStrTitle);
		mMessage.setText(mStrMessage);
		// -1 means no icon was given; the layout's current image is kept.
		if (mIconResId != -1) {
			mIcon.setImageResource(mIconResId);
		}
		// With a distance the line reads road, two spaces, then distance, e.g. "Main Rd" and "2
		// km" give "Main Rd  2 km"; with none, it shows the road alone.
		mPosInfo.setText(mStrDist.length() > 0 ? mStrRoadName + "  " + mStrDist : mStrRoadName);
		mBtnLSK.setVisibility(mDetour ? View.VISIBLE : View.INVISIBLE);
		super.onEnter();
		mMapView.setParentUIControl(R.layout.navi_cms_info);
	}
}
