package com.tortafen.ui.navi;

import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.navi.jni.POIInfo;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.CityTownManager;
import com.tortafen.widget.CompositeButton;

/**
 * The map page: shows a point on the shared map view, with a title, the point's name, the region
 * under the map centre and two soft keys. Callers set it up (clearCache, setPosition, setTitle,
 * setPositionText, the soft keys) before showing it. A POI tapped on the map becomes the selected
 * point; the options button navigates to it.
 */
public class MapDialog extends UIControl {

	public CompositeButton mBtnLSK;
	public CompositeButton mBtnRSK;
	public CompositeButton mBtnHome;
	protected CompositeButton mBtnOptions;
	protected TextView mPosInfo;
	protected ImageView mIconPosInfo;
	protected TextView mRegionInfo;
	protected MyMapView mMapView;
	private ViewGroup mMapLayout;

	protected String mTitleStr = "";
	/** 0: the map follows the car (navi mode), 1: the map stays where the user moved it */
	protected int m_MapDisMode = 0;
	protected boolean bNaviRotate = false;
	/** on enter, the map goes to the position set by setPosition */
	protected boolean m_bAutoGoMap = false;
	/** a POI tapped on the map offers the options button */
	protected boolean m_CreateOptionBtn = true;
	protected double m_InitLon = 0, m_InitLat = 0;
	protected double m_SelectedLon = 0, m_SelectedLat = 0;
	private double[] mZoomRect;

	@Override
	protected void init() {
		mMapView = NaviKing.getNaviView();
		setHeaderContent(mTitleStr, false);
		mBtnHome = super.mBtnHome;
		mBtnLSK = (CompositeButton) view.findViewById(R.id.btn_LSK);
		mBtnRSK = (CompositeButton) view.findViewById(R.id.btn_RSK);
		mBtnOptions = (CompositeButton) view.findViewById(R.id.btn_options);
		mPosInfo = (TextView) view.findViewById(R.id.navi_label_posinfo);
		mIconPosInfo = (ImageView) view.findViewById(R.id.navi_icon_posinfo);
		mRegionInfo = (TextView) view.findViewById(R.id.navi_label_regioninfo);
		mMapLayout = (ViewGroup) view.findViewById(R.id.map_view);

		mBtnRSK.setOnClickListener(closeListener);
		mBtnOptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				NaviKing.naviManager.GoNaviPrepare(m_SelectedLat, m_SelectedLon, mPosInfo.getText().toString(), -1);
			}
		});
		mBtnOptions.setVisibility(View.GONE);
	}

	private final View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			returnToPrevious();
		}
	};

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	protected void onEnter() {
		if (mMapView != null) {
			if (mMapView.getParent() != mMapLayout) {
				if (mMapView.getParent() instanceof ViewGroup) {
					((ViewGroup) mMapView.getParent()).removeView(mMapView);
				}
				mMapLayout.addView(mMapView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
			mMapView.setParentUIControl(R.layout.navi_map_dialog);
		}
		TextView title = (TextView) view.findViewById(R.id.header_title);
		if (title != null) {
			title.setText(mTitleStr);
		}
		if (m_bAutoGoMap && (m_InitLon != 0 || m_InitLat != 0)) {
			NaviEngine.gomap(m_InitLon, m_InitLat);
			if (mMapView != null) {
				mMapView.setAnchorPoint(m_InitLon, m_InitLat);
			}
			fitZoomRect();
		}
		ShilftThreadOnEnter();
		super.onEnter();
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	/** Zooms out until the map shows the whole rectangle set by setZoomRect. */
	private void fitZoomRect() {
		if (mZoomRect == null || mMapView == null) {
			return;
		}
		for (int i = 0; i < MyMapView.ZOOM_LEVEL_COUNT; i++) {
			// the view shown: {min lon, min lat, max lon, max lat}
			double[] view = NaviEngine.GetMinAndMaxCoor();
			if (view[0] <= Math.min(mZoomRect[0], mZoomRect[2]) && view[2] >= Math.max(mZoomRect[0], mZoomRect[2])
					&& view[1] <= Math.min(mZoomRect[1], mZoomRect[3]) && view[3] >= Math.max(mZoomRect[1], mZoomRect[3])) {
				break;
			}
			mMapView.zoomOut();
		}
	}

	@Override
	public void postMessage(Message msg) {
		switch (msg.what) {
		case 24:
			// map ready
			if (m_bAutoGoMap && (m_InitLon != 0 || m_InitLat != 0)) {
				NaviEngine.gomap(m_InitLon, m_InitLat);
			}
			break;
		case 25:
			// the city or town under the map centre
			if (mRegionInfo != null && msg.obj instanceof String) {
				mRegionInfo.setText(CityTownManager.GetCityTownName((String) msg.obj));
			}
			break;
		case 26:
			// a POI tapped on the map
			if (msg.obj instanceof POIInfo) {
				POIInfo info = (POIInfo) msg.obj;
				m_SelectedLon = info.x;
				m_SelectedLat = info.y;
				mPosInfo.setText(info.m_PoiName);
				mIconPosInfo.setImageResource(R.drawable.icon_small_pin);
				if (mMapView != null) {
					mMapView.setAnchorPoint(info.x, info.y);
				}
				if (m_CreateOptionBtn) {
					mBtnOptions.setVisibility(View.VISIBLE);
					mBtnOptions.setDisabled(info.m_PoiName == null || info.m_PoiName.length() == 0);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			View.OnClickListener listener = mBtnRSK.getOnClickListener();
			if (listener != null && mBtnRSK.isShown()) {
				listener.onClick(mBtnRSK);
				return true;
			}
		}
		return super.onKeyPressed(keyCode, event);
	}

	@Override
	public void rotate() {
		super.rotate();
	}

	/** Back to a blank map page: no point, no title, left key shown, right key closes. */
	@Override
	public void clearCache() {
		m_InitLon = m_InitLat = 0;
		m_SelectedLon = m_SelectedLat = 0;
		m_bAutoGoMap = false;
		mZoomRect = null;
		mTitleStr = "";
		mPosInfo.setText("");
		mBtnLSK.setVisibility(View.VISIBLE);
		mBtnLSK.setOnClickListener(null);
		mBtnRSK.setVisibility(View.VISIBLE);
		mBtnRSK.setLabelString(activity.getString(R.string.close));
		mBtnRSK.setOnClickListener(closeListener);
		mBtnOptions.setVisibility(View.GONE);
	}

	public void setTitle(String title) {
		mTitleStr = title == null ? "" : title;
		TextView tv = (TextView) view.findViewById(R.id.header_title);
		if (tv != null) {
			tv.setText(mTitleStr);
		}
	}

	/** The point the page shows when entered (longitude, latitude in degrees). */
	public void setPosition(double lon, double lat) {
		m_InitLon = lon;
		m_InitLat = lat;
		m_SelectedLon = lon;
		m_SelectedLat = lat;
		m_bAutoGoMap = true;
	}

	public void setPositionText(String text) {
		mPosInfo.setText(text);
	}

	/** The selected point as {longitude, latitude}. */
	public double[] getSelectedPoint() {
		return new double[] { m_SelectedLon, m_SelectedLat };
	}

	/** Shows (lon, lat) zoomed so that the rectangle (x1, y1)-(x2, y2) is on screen. */
	public void setZoomRect(double x1, double y1, double x2, double y2, double lon, double lat) {
		setPosition(lon, lat);
		mZoomRect = new double[] { x1, y1, x2, y2 };
	}

	public void setMapDisplayMode(int mode) {
		m_MapDisMode = mode;
		if (mode == 0) {
			NaviEngine.BackToCarPosition();
		}
	}

	/** 0: the point's name only, 1: with the options button. */
	public void setInfoMode(int mode) {
		if (mode == 0) {
			mBtnOptions.setVisibility(View.GONE);
		} else {
			mBtnOptions.setVisibility(View.VISIBLE);
			mBtnOptions.setDisabled((m_SelectedLat == 0 && m_SelectedLon == 0) || mPosInfo.getText().length() == 0);
		}
	}

	/** The engine's navigation thread draws again (activity resumed). */
	public static void ShilftThreadOnEnter() {
		NaviEngine.ShilftNaviThread((byte) 0);
	}

	/** The engine's navigation thread stops drawing while the activity is not shown. */
	public static void ShilftThreadOnExit() {
		NaviEngine.ShilftNaviThread((byte) 3);
	}
}
