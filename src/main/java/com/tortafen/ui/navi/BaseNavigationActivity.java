/*
 * Abstract base for navigation map screens, sharing one ViewHolder of widget references across its
 * methods. It forwards the map SurfaceView's lifecycle to the native EngineApi and turns touch
 * input into engine calls. One finger pans or clicks, two fingers rotate or tilt, a pinch zooms
 * through mScaleDetector, and a three-finger vertical swipe opens the VR entrance. Touch state
 * lives in mTouchAction, mIsOnePointDown and bMoving, so it carries from one MotionEvent to the
 * next. setActiveGroup shows and hides overlay panels by an integer group state. findViews must
 * run before touch handling or setActiveGroup, and a subclass must assign mScaleDetector, since no
 * method here sets it.
 */
package com.tortafen.ui.navi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.RouteItem;
import com.tortafen.n5.BluetoothHeadsetHelper;
import com.tortafen.n5.vr.VRHelper;
import com.tortafen.navi.UploadTMCThread;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.service.EngineTtsHelper;
import com.tortafen.ui.SwitchActiveGroupInterface;
import com.tortafen.ui.info.BaseInfoActivity;
import com.tortafen.ui.widget.FixedSpeedAlertView;
import com.tortafen.ui.widget.LargeSpeedAlertView;
import com.tortafen.ui.widget.MultiLanesWidget;
import com.tortafen.ui.widget.SpeedAlertView;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.MapPickHelper;
import com.tortafen.utility.Utility;
import com.tortafen.utility.adapter.RouteListAdapter;

import java.util.ArrayList;
import java.util.Timer;

import kr.co.citus.engine.wrap.WrapInt;

public abstract class BaseNavigationActivity extends BaseInfoActivity 
	implements SurfaceHolder.Callback, SwitchActiveGroupInterface, MapViewArgument {

	/**
	 * Plain holder for the screen's widgets, filled by findViews; any field whose id is absent
	 * from the layout stays null.
	 */
	public class ViewHolder{
		public ImageView mRemainImage;
		public FrameLayout mSignBoardPanel;
		public View mBtnMenu;
		public ImageView mViewCompass, mViewCompassMove;
		public View mViewModeSelector;
		public ImageView mViewModeSelectorBG;
		public SurfaceView mMapView;
		public ImageView mViewExtInfo, mViewEntryInfo;
		public VerticalProgressBar mProgressNearCrossEntry;
		public VerticalProgressBar mProgressNearCrossExt;
		public View mLayerMove, mGroupTop, mLayViewMode, mGroupBottom, mGroupCompass;
		public FrameLayout mNaviExtraInfoPanel;
		public FrameLayout mNaviExtraInfoLargePanel;
		public FrameLayout mCctvPanelGroup;
		public ImageView mCctvImageView;
		public RelativeLayout mTmcEventPanel;
		public LinearLayout mCurrentRoadPanel, mMapMovePoiInfoPanel, 
							mMapMoveFackBottomMenu;
		public View mGroupRemain;
		public TextView mTextCctvName, mTextCctvSpeed;
		public SpeedAlertView mLayCam;
		public VerticalSeekBar mSeekBar;
		public TextView mTopTurnRnameView,  mTopTurnDistView;
		public TextView mTvCurrentRoadView, mTvCurrentAdminCityNameView;
		public TextView mTvArriveInfoTitle, mTvArriveInfoData;
		public TextView mTvCurrentRoadMileageNumber;
		public ImageView mTopTurnImageView;
		public TextView mCamDistView, mCamSpeedView;
		public ImageView mCamImage;
		public TextView mDemoText;
		public ImageView mIconRoadSetView;
		public ImageView mSpeedDigitView100, mSpeedDigitView10, mSpeedDigitView1;
		public View mGroupCurrentRoad;
		public View mGroupDemoControl;
		public ImageButton mButtonDemoControlShow;
		public SeekBar mProgressDemo;
		public ImageButton mButtonDemoPause;
		public Button mButtonZoomIn,mButtonZoomOut;
		public Button mBtnCctvDetour, mBtnGoCurrent, mBtnMapGoBackground;
		public ListView mNextTurnListView;
		public ScaleView mScaleView;
		public ImageButton mButtonDriveView, mButtonStdView, mButtonNorthup, mButtonHeadup, mBtnMute, mBtnCurrentViewMode;
		public Bitmap mBitmapEntryView, mBitmapExtView;
		public ViewGroup mMapZoomInOutPoiPanel;
		public LargeSpeedAlertView mLargeSpeedAlertView;
		public FixedSpeedAlertView mFixedSpeedAlertView;
		public ImageView mViewUnderPass, mViewRightTopCustomButton;
		public WrapInt mViewUnderPassImg_Width = new WrapInt();
		public WrapInt mViewUnderPassImg_Height = new WrapInt();
		public MultiLanesWidget mMultiLanes;
	}
	static final int SCREEN_SIZE_FULL_HD = 1620000; 
	static final int SCREEN_SIZE_XFULL_HD = 2976000;
	/**
	 * Static helpers that rewrite a view's existing LayoutParams in place; each does nothing when
	 * the view is null, but expects non-null LayoutParams on a non-null view.
	 */
	protected static class MapViewUiUtility{

		public static void replaceLayoutParamsSize(View replacedView,int sizeValue){
			if(replacedView!=null){
				ViewGroup.LayoutParams lp = replacedView.getLayoutParams();
				lp.width = sizeValue;
				lp.height = sizeValue;
				replacedView.setLayoutParams(lp);
			}
		}
		public static void replaceLayoutParamsWidth(View replacedView,int panelWidth){
			if(replacedView!=null){
				ViewGroup.LayoutParams lp = replacedView.getLayoutParams();
				lp.width = panelWidth;
				replacedView.setLayoutParams(lp);
			}
		}
		public static void replaceLayoutParamsHeight(View replacedView,int panelHeight){
			if(replacedView!=null){
				ViewGroup.LayoutParams lp = replacedView.getLayoutParams();
				lp.height = panelHeight;
				replacedView.setLayoutParams(lp);
			}
		}
		public static void replaceLayoutParamsWidthToWrapConent(View replacedView){
			if(replacedView!=null){
				ViewGroup.LayoutParams lp = replacedView.getLayoutParams();
				lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				replacedView.setLayoutParams(lp);
			}
		}
		/**
		 * Keeps width at panelWidth and derives height as panelWidth / DISPLAY_RATIO, truncated to
		 * int; for example, 600 and 1.5 give a 600 x 400 view.
		 */
		public static void setImageViewRatio(View view,int panelWidth,float DISPLAY_RATIO){
			int displayHeight;
			if(view!=null){
				displayHeight=(int) (panelWidth/DISPLAY_RATIO);
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				lp.width = panelWidth;
				lp.height = displayHeight;
				view.setLayoutParams(lp);
			}
		}
		/**
		 * Will change the width and height of the view by the panelHeight.
		 * @return the new width, or -1 if view is null
		 */
		public static int setImageViewRatioByHeight(View view,int panelHeight, float DISPLAY_RATIO){
			// Width is panelHeight * DISPLAY_RATIO truncated, so 300 and 1.5 give 450 wide by 300
			// high.
			int displayWidth;
			if(view==null){
				displayWidth = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			else{
				displayWidth=(int) (panelHeight*DISPLAY_RATIO);
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				lp.width = displayWidth;
				lp.height = panelHeight;
				view.setLayoutParams(lp);
			}
			return displayWidth;
		}
	}
	protected ScaleGestureDetector mScaleDetector; 
	protected ViewHolder mViewHolder = new ViewHolder();
	protected RouteListAdapter mRoutingPathListAdapter;
	/**
	 * Turn-by-turn items for the next-turn list; nothing in this class fills it.
	 */
	protected ArrayList<RouteItem> mTBTDataArray;
	protected RouteItem mFirstRouteItem;
	protected UploadTMCThread.NowRoadInfo m_NowRoad;
	
	protected Timer mNextTurnScrollTimer = null;
	/**
	 * mTouchAction is fixed on the first two-finger move and reset to 0 when that gesture ends.
	 */
	protected int mTouchAction = 0;//1:rotate; 2:move
	protected int mViewMode = 0;
	protected int mRemainInfoType = 0;
	protected boolean mDemoControlTranslated = false;
	protected boolean mIsTmcEventOpen, mIsCctvOpen;
	/**
	 * Set on a single-finger down and cleared as soon as a second finger appears, so a gesture
	 * that ever had two pointers sends no further single-pointer move or up codes to the engine.
	 */
	protected boolean mIsOnePointDown = false;
	/**
	 * Angle in radians between the two fingers at the previous rotate event; onTouchEvent turns
	 * each new angle into a delta against it.
	 */
	protected double mPrevAngle=0;
	protected boolean mIsHighwayMode = false;
	protected int mOldAngle = 0;
	/**
	 * Carried across rotation by getDataIfRotate together with mDemoControlTranslated and
	 * mOldAngle.
	 */
	protected boolean mTbtToggle = true;
	protected boolean bNotSetListViewHeight = true;
	
	protected boolean isCctvDecoderWorking = false;
	protected boolean mReRouteIfCarMarkChanged = false;

	@Override
	public void findViews()
	{
		super.findViews();
		mViewHolder.mBtnMenu = findViewById(R.id.btnMenu);
		mViewHolder.mGroupTop = findViewById(R.id.groupTop);
		mViewHolder.mGroupBottom = findViewById(R.id.groupBottom);
		mViewHolder.mGroupDemoControl = findViewById(R.id.groupDemoControl);
		mViewHolder.mGroupRemain = findViewById(R.id.groupRemain);
		mViewHolder.mGroupCompass = findViewById(R.id.groupCompass);
		mViewHolder.mGroupCurrentRoad = findViewById(R.id.icViewCurrentRoad);
		mViewHolder.mViewEntryInfo = (ImageView) findViewById(R.id.imageViewEntryInfo);
		mViewHolder.mViewExtInfo = (ImageView) findViewById(R.id.imageViewExtInfo);
		mViewHolder.mViewRightTopCustomButton = (ImageView) findViewById(R.id.imageViewCustomButton);
		mViewHolder.mLayerMove = findViewById(R.id.layerMove);
		mViewHolder.mProgressDemo = (SeekBar) findViewById(R.id.seekBarDemo);
		mViewHolder.mButtonDemoControlShow = (ImageButton) findViewById(R.id.imageButtonShowDemo);
		mViewHolder.mButtonDemoControlShow.setVisibility(View.GONE);
		mViewHolder.mButtonDemoPause = (ImageButton) findViewById(R.id.imageButtonDemoPause);
		mViewHolder.mProgressNearCrossEntry = (VerticalProgressBar) findViewById(R.id.progressNearCross);
		mViewHolder.mProgressNearCrossEntry.setVisibility(View.GONE);
		mViewHolder.mProgressNearCrossExt = (VerticalProgressBar) findViewById(R.id.progressNearCross2);
		mViewHolder.mProgressNearCrossExt.setVisibility(View.GONE);
		mViewHolder.mButtonDriveView = (ImageButton) findViewById(R.id.buttonDriveView);
		mViewHolder.mButtonStdView = (ImageButton) findViewById(R.id.buttonStandardView);
		mViewHolder.mButtonNorthup = (ImageButton) findViewById(R.id.buttonNorthUp);
		mViewHolder.mButtonHeadup = (ImageButton) findViewById(R.id.buttonHeadUp);
		mViewHolder.mBtnMute = (ImageButton) findViewById(R.id.imageViewMute);
		mViewHolder.mBtnCurrentViewMode = (ImageButton) findViewById(R.id.btnCurrentViewMode);
		mViewHolder.mViewModeSelectorBG = (ImageView) findViewById(R.id.imageViewModeSelectorBG);
		mViewHolder.mViewModeSelector = findViewById(R.id.viewModeSelector);
		mViewHolder.mButtonZoomIn = (Button) findViewById(R.id.buttonZoomIn);
		mViewHolder.mButtonZoomOut = (Button) findViewById(R.id.buttonZoomOut);
		mViewHolder.mBtnMapGoBackground = (Button) findViewById(R.id.MapGoBackGroundBtn);
		mViewHolder.mViewCompass = (ImageView) findViewById(R.id.imageViewCompass);
		mViewHolder.mViewCompassMove = (ImageView) findViewById(R.id.imageViewCompassMove);
		mViewHolder.mTvArriveInfoData = (TextView) findViewById(R.id.textViewRemainTime);
		mViewHolder.mTvArriveInfoTitle = (TextView) findViewById(R.id.textViewRemainDist);
		mViewHolder.mDemoText = (TextView) findViewById(R.id.demoText);
		mViewHolder.mLayCam = (SpeedAlertView) findViewById(R.id.layCam);
		mViewHolder.mCamDistView = (TextView) findViewById(R.id.txtCamDist);
		mViewHolder.mCamSpeedView = (TextView) findViewById(R.id.txtCamSpeed);
		mViewHolder.mCamImage = (ImageView) findViewById(R.id.imgCam);
		mViewHolder.mSignBoardPanel = (FrameLayout) findViewById(R.id.navi_signboard_panel);
		mViewHolder.mBtnGoCurrent = (Button) findViewById(R.id.buttonGoCurrent);
		mViewHolder.mSeekBar = (VerticalSeekBar) findViewById(R.id.verticalSeekBarLaydown);
		mViewHolder.mTvCurrentRoadView = (TextView) findViewById(R.id.textViewCurrentRoad);
		mViewHolder.mTvCurrentAdminCityNameView = (TextView) findViewById(R.id.textViewCurrentLocation);
		mViewHolder.mNextTurnListView = (ListView) findViewById(R.id.nextTurnListView);
		mViewHolder.mTopTurnImageView = (ImageView) findViewById(R.id.imageViewGuideTurn);
		mViewHolder.mTopTurnDistView = (TextView) findViewById(R.id.textViewTurnDistance);
		mViewHolder.mTopTurnRnameView = (TextView) findViewById(R.id.textViewGuideCurrentRoad);
		mViewHolder.mLayViewMode = findViewById(R.id.groupViewModeBtn);
		mViewHolder.mTvCurrentRoadMileageNumber = (TextView) findViewById(R.id.textViewCurrentRoadMileageNumber);
		mViewHolder.mSpeedDigitView100 = (ImageView) findViewById(R.id.imageViewDigit1);
		mViewHolder.mSpeedDigitView10 = (ImageView) findViewById(R.id.imageViewDigit2);
		mViewHolder.mSpeedDigitView1 = (ImageView) findViewById(R.id.imageViewDigit3);
		mViewHolder.mRemainImage = (ImageView) findViewById(R.id.remainImage);
		mViewHolder.mScaleView = (ScaleView) findViewById(R.id.vwScale);
		mViewHolder.mCctvPanelGroup = (FrameLayout) findViewById(R.id.navi_cctv_panel);
		mViewHolder.mCctvImageView = (ImageView) findViewById(R.id.navi_cctv_image);
		mViewHolder.mNaviExtraInfoPanel = (FrameLayout) findViewById(R.id.navi_extra_info_panel);
		mViewHolder.mNaviExtraInfoLargePanel = (FrameLayout) findViewById(R.id.navi_extra_info_panel_large);
		mViewHolder.mTextCctvName = (TextView) mViewHolder.mCctvPanelGroup
				.findViewById(R.id.navi_cctv_name);
		mViewHolder.mTextCctvSpeed = (TextView) mViewHolder.mCctvPanelGroup
				.findViewById(R.id.navi_cctv_speed);
		mViewHolder.mBtnCctvDetour = (Button) findViewById(R.id.navi_cctv_detour_btn);
		mViewHolder.mCurrentRoadPanel = (LinearLayout) findViewById(R.id.navi_current_road_panel);
		mViewHolder.mIconRoadSetView = (ImageView) findViewById(R.id.iconRoadSet);
		mViewHolder.mTmcEventPanel = (RelativeLayout) findViewById(R.id.navi_tmc_event_panel);
		mViewHolder.mMapView = (SurfaceView) findViewById(R.id.mainMapView);
		mViewHolder.mMapMovePoiInfoPanel = (LinearLayout) findViewById(R.id.layout_poi_bar);
		mViewHolder.mMapMoveFackBottomMenu = (LinearLayout) findViewById(R.id.fakeGroupBottom);
		// Needs mMapMovePoiInfoPanel from the line above; with a null panel the helper would be
		// created without it.
		mMapPickerHelper = MapPickHelper.createByViewGroup(getApplicationContext(), mViewHolder.mMapMovePoiInfoPanel);
		mViewHolder.mMapZoomInOutPoiPanel = (ViewGroup) findViewById(R.id.layerZoomInOutAndPoi);
		mViewHolder.mLargeSpeedAlertView = (LargeSpeedAlertView) findViewById(R.id.largeOverSpeedCameraHint);
		mViewHolder.mFixedSpeedAlertView = (FixedSpeedAlertView) findViewById(R.id.fixedSpeedCameraHint);
		mViewHolder.mViewUnderPass = (ImageView) findViewById(R.id.imgUnderPass);
		mViewHolder.mMultiLanes = (MultiLanesWidget) findViewById(R.id.multi_lane_widget);
		hideDriverMode();
	}
	
	/**
	 * On NaviKing N5 devices the drive-view button is removed from layout; the null check covers
	 * layouts without that button.
	 */
	private void hideDriverMode() {
		if(DeviceHelper.N5.isNaviKingN5(this) && mViewHolder.mButtonDriveView!=null)
			mViewHolder.mButtonDriveView.setVisibility(View.GONE);
	}

	boolean mIsShowingLargeExtra = false;

	protected abstract void checkIsCanZoom();
	
	/**
	 * Whenever the screen resumes and a Bluetooth headset is present, any headset voice
	 * recognition is stopped first.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(BluetoothHeadsetHelper.hasBluetoothHeadset(this))
			BluetoothHeadsetHelper.stopBluetoothHeadsetVR(this);
	}
	
	/**
	 * On first creation getLastCustomNonConfigurationInstance is null and nothing changes. After a
	 * configuration change it returns the previous activity object, given by
	 * onRetainCustomNonConfigurationInstance, and four fields are copied from it. The cast
	 * requires that object to be a MapViewActivity.
	 */
	public void getDataIfRotate() {
		if (getLastCustomNonConfigurationInstance() != null) {
			MapViewActivity mapViewActivityBeforeRotate = (MapViewActivity) getLastCustomNonConfigurationInstance();
			mDemoControlTranslated = mapViewActivityBeforeRotate.mDemoControlTranslated;
			mOldAngle = mapViewActivityBeforeRotate.mOldAngle;
			mTbtToggle = mapViewActivityBeforeRotate.mTbtToggle;
			mMapPickInfo = mapViewActivityBeforeRotate.mMapPickInfo;
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return this;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		EngineApi.MV3D_OnSurfaceChanged(holder.getSurface(), width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		EngineApi.MV3D_OnSurfaceCreated(holder.getSurface());
		EngineApi.MV3D_ClearSearchMark();
		int err = EngineApi.getTtsError(0);
		String msg = null;
		if (err > 0 && err < 10) {
			EngineApi.getTtsError(1);
			if (err == 2) {
				msg = "TTS engine time expired...";
			} else {
				msg = "TTS engine error...";
				try {
					EngineTtsHelper.init(this);
				} catch (ExceptionInInitializerError e) {
					e.printStackTrace();
				}
			}
		}
		if (err == 0) {
			msg = "TTS engine OK.";
		}
		if (msg != null) {
			Log.i(TAG, msg);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		EngineApi.MV3D_OnSurfaceDestroyed(holder.getSurface());
	}

	/**
	 * Pinch handling for the map: the begin and end of a pinch bracket the engine's panning and
	 * rotate state, and each step sends a relative zoom factor.
	 */
	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		/**
		 * Scale factor from the previous callback, so onScale can send a ratio instead of a raw
		 * factor.
		 */
		float prevScale = 1f;
		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Panning is switched on and a rotate is begun at the pinch focus; onScaleEnd undoes
			// both in the same pair.
			EngineApi.MV3D_SetPanning(true);
			EngineApi.MV3D_BeginRotate((int) detector.getFocusX(),
					(int) detector.getFocusY());
			prevScale = detector.getScaleFactor();
			return super.onScaleBegin(detector);
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			EngineApi.MV3D_SetPanning(false);
			EngineApi.MV3D_EndRotate();
			// Subclass hook run after each pinch ends.
			checkIsCanZoom();
			super.onScaleEnd(detector);
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float curScale = detector.getScaleFactor();
			// The engine gets the ratio of the current factor to the previous one, so previous
			// 1.02 and current 1.05 send about 1.0294.
			float scale = curScale / prevScale;
			EngineApi.MV_OnScale(scale, 1);
			prevScale = curScale;
			checkOnScale(scale);
			return super.onScale(detector);
		}
	};

	/**
	 * Empty hook called with each relative scale sent to the engine; subclasses may override it.
	 */
	protected void checkOnScale(float scale) {

	};

	/**
	 * Receives coordinates already made relative to the map view's top-left corner.
	 */
	public abstract void onMapClick(int x, int y);

	/**
	 * True once any move or multi-finger event happens in the current gesture; with
	 * checkIsLittleMoving it decides whether lifting a finger counts as a click.
	 */
	boolean bMoving = false;
	float mTouchDownX = 0;
	float mTouchDownY = 0;
	float mTouchDownY1 = 0;
	float mTouchDownY2 = 0;
	float mTouchDownY3 = 0;
	/**
	 * Stays true from a three-finger down until that three-finger gesture ends, and keeps its
	 * moves from reaching the code below.
	 */
	boolean isCallVoiceRecognize = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// While tilting (mode 2) the scale detector is not fed, so a two-finger vertical drag
		// cannot also zoom the map.
		if(mTouchAction!=2)mScaleDetector.onTouchEvent(event);
		
		final boolean isCarCenter = EngineApi.SYS_IsCarToCenter();
		// The lock is released at the end of this method, and before each early return of the
		// three-finger branch.
		EngineApi.setTimerLock(true);
		final int action = event.getAction();
		final int ptcount = event.getPointerCount();
		// Only getAction() is switched on here, which for one pointer equals the masked action.
		if (ptcount == 1) {// handle one point

			float ptrX = event.getX();
			float ptrY = event.getY();
			int[] mapLocation = new int[2];
			// Converts the event point to map-view coordinates by subtracting the map's on-screen
			// origin; the engine and onMapClick get these values.
			mViewHolder.mMapView.getLocationOnScreen(mapLocation);
			ptrX -= mapLocation[0];
			ptrY -= mapLocation[1];

			switch (action) {
			case MotionEvent.ACTION_DOWN://按下
				mIsOnePointDown = true;
				bMoving = false;
				// The raw, unshifted point is stored because checkIsLittleMoving compares it with
				// the raw up point.
				mTouchDownX = event.getX();
				mTouchDownY = event.getY();
				 
				// Stops the engine from moving the map back to the car while a finger is down.
				EngineApi.SYS_PauseMoveCenter();
				EngineApi.UI_OnTouch(513, (int) ptrX, (int) ptrY, 0);
				break;
			case MotionEvent.ACTION_CANCEL://系统取消动作event
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_UP://放開
				if (mIsOnePointDown) {
					EngineApi.UI_OnTouch(514, (int) ptrX, (int) ptrY, 0);
				}
				// A lift is a click unless the finger really moved or the car is centred. Down at
				// (100,100) and up at (108,95) stays within 10 px and clicks even after
				// ACTION_MOVE; up at (130,100) with moves in between does not click.
				boolean isLittleMoving = checkIsLittleMoving(event.getX(),event.getY());
				if ((bMoving && !isLittleMoving) || isCarCenter ) {
					bMoving = false;
				} else {
					onMapClick((int) ptrX, (int) ptrY);
				}
				bMoving = false;
				mIsOnePointDown = false;
				break;
			case MotionEvent.ACTION_MOVE://移動
				bMoving = true;
				if (mIsOnePointDown && !mScaleDetector.isInProgress()) {
					EngineApi.UI_OnTouch(512, (int) ptrX, (int) ptrY, 0);
				}
				break;
			}
		} else if (ptcount == 2) {//do two point ,focus on handle two point
			// A second finger ends any single-finger tracking and marks the gesture as moved, so
			// lifting afterwards never fires onMapClick.
			mIsOnePointDown = false;
			bMoving = true;
			switch (action) {
			case MotionEvent.ACTION_MOVE:

				// The first two-finger move decides the mode from each pointer's vertical change
				// since the oldest sample of this batch.
				if (mTouchAction == 0) {//if state is none
					float Y0 = 0, Y1 = 0;
					try {
						// With one or no historical samples Y0 and Y1 stay 0. If no pinch is
						// running the mode stays 0 and the next move decides again; if a pinch is
						// running it becomes rotate.
						if (event.getHistorySize() > 1) {
							Y0 = event.getAxisValue(MotionEvent.AXIS_Y, 0)
									- event.getHistoricalAxisValue(MotionEvent.AXIS_Y, 0, 0);
							Y1 = event.getAxisValue(MotionEvent.AXIS_Y, 1)
									- event.getHistoricalAxisValue(MotionEvent.AXIS_Y, 1, 0);
						}
					}catch(Exception e){
						e.printStackTrace();
					}

					// Both fingers within half a pixel vertically means no decision yet. Both
					// moving the same way by more than half a pixel, with no pinch and the car not
					// centred, selects tilt (2). Any other case, including opposite directions or
					// a running pinch, selects rotate (1).
					if (!mScaleDetector.isInProgress()
							&& (Y0 < 0.5f && Y0 > -0.5f) && (Y1 < 0.5F && Y1 > -0.5F)) {
						mTouchAction = 0;
					} else if (!mScaleDetector.isInProgress() && !isCarCenter &&
							((Y0 > 0.5f && Y1 > 0.5f) || (Y0 < -0.5f && Y1 < -0.5f))) {
						mTouchAction = 2;
						EngineApi.MV3D_SetPanning(true);
					} else {
						mTouchAction = 1;
						// The starting finger angle is atan2(dx, dy), so it is measured from the
						// vertical axis; rotation begins at the midpoint between the two fingers.
						mPrevAngle = Math.atan2(
								event.getX(0) - event.getX(1),
								event.getY(0) - event.getY(1));
						EngineApi.MV3D_BeginRotate(
								(int) ((event.getX(0) + event.getX(1)) / 2),
								(int) ((event.getY(0) + event.getY(1)) / 2));
						EngineApi.UI_OnRotate(513, 0);
					}

				}
				 
				// Each rotate move sends the angle change since the previous event, such as 0.25 -
				// 0.10 = 0.15 rad, and stores the new angle.
				if (mTouchAction == 1) {//do rotate
					
					final int historySize = event.getHistorySize();
					if (historySize > 0) {
						final double deltaX = event.getX(0) - event.getX(1);
						final double deltaY = event.getY(0) - event.getY(1);
						final double angle = Math.atan2(deltaX, deltaY);
						final double deltaRad = angle  - mPrevAngle;
						EngineApi.UI_OnRotate(522, deltaRad);
						mPrevAngle = angle;
					}
					
				} else if (mTouchAction == 2) {
					// Y0 is pointer 0's vertical move since the latest historical sample, added to
					// the laydown bar's progress.
					if (event.getHistorySize() > 1) {
						float Y0 = event.getAxisValue(MotionEvent.AXIS_Y, 0)
								- event.getHistoricalAxisValue(MotionEvent.AXIS_Y, 0,
										event.getHistorySize() - 1);
						SeekBar laydownBar = (SeekBar) findViewById(R.id.verticalSeekBarLaydown);
						int seekBarMax = laydownBar.getMax();
						int progress = laydownBar.getProgress();
						// The compound add truncates to int: max 100, progress 95 and Y0 12.7 give
						// 107, clamped below to 100.
						progress += Y0;
						if (progress > seekBarMax) {
							progress = seekBarMax;
						} else if (progress < 0) {
							progress = 0;
						}
						laydownBar.setProgress(progress);
						laydownBar.refreshDrawableState();
						float pitch = 0.7f * (seekBarMax - progress) / seekBarMax;
					}
				}
				break;

			case MotionEvent.ACTION_POINTER_2_DOWN:
				break;

			// getAction() is not masked here, so any action other than a move or the second
			// pointer going down ends the two-finger gesture: rotate or panning is closed and the
			// mode returns to 0.
			case MotionEvent.ACTION_POINTER_2_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
			default:
				if (mTouchAction == 1) {
					EngineApi.UI_OnRotate(514, 0);
					EngineApi.MV3D_EndRotate();
				} else if (mTouchAction == 2) {
					EngineApi.MV3D_SetPanning(false);
				}
				mTouchAction = 0;
				break;
			}
		} 
		else if (ptcount==3 && DeviceHelper.isShowVrFunction(this)){ // triple point for vr
			bMoving = true; 
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN: 
				isCallVoiceRecognize=true;
				mTouchDownY1 = event.getY(0); 
				mTouchDownY2 = event.getY(1); 
				mTouchDownY3 = event.getY(2); 
				// Each early return in this branch releases the engine timer lock first, as the
				// end of the method does.
				EngineApi.setTimerLock(false);
				return true;
			case MotionEvent.ACTION_MOVE :
				if(isCallVoiceRecognize) {
					EngineApi.setTimerLock(false);
					return true; 
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_POINTER_UP: 
				if(isCallVoiceRecognize){					
					float touchUpY1 = event.getY(0);
					float touchUpY2 = event.getY(1);
					float touchUpY3 = event.getY(2);				
					// The threshold is one tenth of the screen height in int division: a height of
					// 1925 gives 192 px, and every one of the three fingers must move more than
					// that vertically, in either direction.
					float mDetectedDistance = getDisplayHeight() / 10; 
					if( Math.abs(mTouchDownY1-touchUpY1) > mDetectedDistance 
						&& Math.abs(mTouchDownY2-touchUpY2) > mDetectedDistance 
						&& Math.abs(mTouchDownY3-touchUpY3) > mDetectedDistance)
					{
						// The checks before opening VR match onClickNaviVR: N5 devices skip them,
						// while others need a working network and a current 3D VR map.
						if(!DeviceHelper.N5.isNaviKingN5(this)){
							if(!Utility.isNetworkWorking(this)){
								UtilityApi.showToast(this, R.string.ui_download_connect_fail);
								EngineApi.setTimerLock(false);
								return true;
							}
							if(!VRHelper.check3DVRMapVersion(this)){
								VRHelper.show3DVRDBDownLoadDialog(this);
								EngineApi.setTimerLock(false);
								return true;
							}
						}
						Intent intent=VRHelper.getVrEntrance(this, 3);
						startActivity(intent); 
					}
					isCallVoiceRecognize=false;
					EngineApi.setTimerLock(false);
					return true;
				}
                 
				break;
			}
		}
		// Redraws the scale bar after every event that was not consumed by the three-finger
		// branch.
		mViewHolder.mScaleView.refreshDrawableState();
		mViewHolder.mScaleView.invalidate(); 
		EngineApi.setTimerLock(false);
		return super.onTouchEvent(event);
	}
	
	private int getDisplayHeight(){
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		return dm.heightPixels;
	}
	
	/**
	 * True when the up point is within 10 px of the down point on both axes; the offsets are also
	 * logged.
	 */
	private boolean checkIsLittleMoving(float x, float y) {
		Log.i(TAG,"LittleMoving x:"+(x-mTouchDownX) + ",y:"+(y-mTouchDownY) );
		float diffX = Math.abs(x-mTouchDownX);
		float diffY = Math.abs(y-mTouchDownY);
		
		return diffX <= 10f && diffY <= 10f; 
	}

	protected abstract void updatePoiPanelVisible();

	@Override
	public void setActiveGroup(int GROUP_STATE) {
		try {
			View[] hiddingViews = null;
			switch (GROUP_STATE) {
			case 101:
				mViewHolder.mMapMoveFackBottomMenu.setVisibility(View.GONE);
				mViewHolder.mNaviExtraInfoLargePanel.setVisibility(View.GONE);
				mViewHolder.mNaviExtraInfoPanel.setVisibility(View.GONE);
				// INVISIBLE rather than GONE keeps the bottom group's layout space, so views
				// placed relative to it stay put.
				mViewHolder.mGroupBottom.setVisibility(View.INVISIBLE);
				mViewHolder.mGroupTop.setVisibility(View.GONE);
				mViewHolder.mGroupDemoControl.setVisibility(View.GONE);
				mViewHolder.mNextTurnListView.setVisibility(View.GONE);
				mViewHolder.mLargeSpeedAlertView.setVisibility(View.GONE);
				mViewHolder.mLayCam.setVisibility(View.GONE);
				mViewHolder.mLayViewMode.setVisibility(View.VISIBLE);
				mViewHolder.mLayerMove.setVisibility(View.VISIBLE);
				mViewHolder.mBtnGoCurrent.setVisibility(View.VISIBLE);
				mViewHolder.mMultiLanes.setVisibility(View.GONE);
				break;
			case 102:
				mViewHolder.mMapMoveFackBottomMenu.setVisibility(View.VISIBLE);
				mViewHolder.mGroupBottom.setVisibility(View.VISIBLE);
				mViewHolder.mLayViewMode.setVisibility(View.VISIBLE);
				mViewHolder.mLayerMove.setVisibility(View.GONE);
				mViewHolder.mBtnGoCurrent.setVisibility(View.GONE);
				mViewHolder.mMultiLanes.setVisibility(View.VISIBLE);
				break;
			case 103:
				mViewHolder.mMapMovePoiInfoPanel.setVisibility(View.GONE);
				mViewHolder.mMapMoveFackBottomMenu.setVisibility(View.VISIBLE);
				hiddingViews= new View[] {
						mViewHolder.mGroupDemoControl
						,mViewHolder.mGroupTop
						,mViewHolder.mViewExtInfo
						,mViewHolder.mSignBoardPanel
						,mViewHolder.mTmcEventPanel
						,mViewHolder.mNaviExtraInfoLargePanel
						,mViewHolder.mNaviExtraInfoPanel
						,mViewHolder.mTvCurrentRoadMileageNumber
						,mViewHolder.mNextTurnListView
						,mViewHolder.mGroupRemain
						,mViewHolder.mLayCam
						,mViewHolder.mCctvPanelGroup
						,mViewHolder.mBtnGoCurrent
				};
				break;
			case 104:
				hiddingViews = new View[] {
						mViewHolder.mCctvPanelGroup
						,mViewHolder.mViewEntryInfo
						,mViewHolder.mViewExtInfo
						,mViewHolder.mTmcEventPanel
						,mViewHolder.mProgressNearCrossEntry
						,mViewHolder.mProgressNearCrossExt
						};
				break;
			case 105:
				hideAllExtPanel();
				mViewHolder.mNaviExtraInfoPanel.setVisibility(View.VISIBLE);
				mViewHolder.mViewExtInfo.setVisibility(View.VISIBLE);
				mViewHolder.mProgressNearCrossExt.setVisibility(View.VISIBLE);
				break;
			case 106:
				hideAllExtPanel();
				setExtraNextTurnInvisibleForSignBoardPosition();
				mViewHolder.mNaviExtraInfoLargePanel.setVisibility(View.VISIBLE);
				mViewHolder.mViewEntryInfo.setVisibility(View.VISIBLE);
				mViewHolder.mProgressNearCrossEntry.setVisibility(View.VISIBLE);
				break;
			case 110:
				hideAllExtPanel();
				setExtraNextTurnInvisibleForSignBoardPosition();
				mViewHolder.mNaviExtraInfoLargePanel.setVisibility(View.VISIBLE);
				mViewHolder.mCctvPanelGroup.setVisibility(View.VISIBLE);
				mViewHolder.mCctvImageView.setVisibility(View.VISIBLE);
				break;
			case 111:
				hideAllExtPanel();
				mViewHolder.mNaviExtraInfoPanel.setVisibility(View.VISIBLE);
				mViewHolder.mTmcEventPanel.setVisibility(View.VISIBLE);
				break;
			case 112:
				hideAllExtPanel();
				mViewHolder.mGroupTop.setVisibility(View.VISIBLE);
				mViewHolder.mNaviExtraInfoPanel.setVisibility(View.VISIBLE);
				mViewHolder.mNextTurnListView.setVisibility(View.VISIBLE);
				break;
			case 113:
				hideAllExtPanel();
				mViewHolder.mGroupTop.setVisibility(View.VISIBLE);
				mViewHolder.mNaviExtraInfoPanel.setVisibility(View.VISIBLE);
				mViewHolder.mNextTurnListView.setVisibility(View.GONE);
				break;
			}
			// hiddingViews is null for every case except 103 and 104, and hideAllView then does
			// nothing.
			hideAllView(hiddingViews);
		} catch (NullPointerException _e) {
			_e.printStackTrace();
		}
	}

	/**
	 * INVISIBLE keeps both views' layout space, unlike the GONE used in hideAllExtPanel.
	 */
	void setExtraNextTurnInvisibleForSignBoardPosition() {
		mViewHolder.mNaviExtraInfoPanel.setVisibility(View.INVISIBLE);
		mViewHolder.mNextTurnListView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Hides every extra-info panel and its contents before a group state shows its own subset.
	 */
	void hideAllExtPanel() {
		View[] hiddingViews;
		hiddingViews = new View[] { mViewHolder.mNaviExtraInfoPanel
				, mViewHolder.mNaviExtraInfoLargePanel
				, mViewHolder.mCctvPanelGroup
				, mViewHolder.mCctvImageView
				, mViewHolder.mProgressNearCrossEntry
				, mViewHolder.mProgressNearCrossExt
				, mViewHolder.mViewExtInfo
				, mViewHolder.mViewEntryInfo
				, mViewHolder.mTmcEventPanel
				,mViewHolder.mNextTurnListView
				,mViewHolder.mCctvPanelGroup
				,mViewHolder.mLargeSpeedAlertView
				
		};
		hideAllView(hiddingViews);
	}

	/**
	 * Accepts a null array and skips null entries, so it can be given views missing from a layout.
	 */
	void hideAllView(View[] hiddingViews) {
		if(hiddingViews!=null)for (View view : hiddingViews) {
			if(view!=null)view.setVisibility(View.GONE);
		}
	}

	void hideGroupTopView() {
		mViewHolder.mGroupTop.setVisibility(View.GONE);
	}

	protected int getBottomBarBackgroundBitmapHeight() {
		// inJustDecodeBounds reads only the drawable's dimensions without allocating pixels, so
		// only outHeight is taken from the decode.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(),R.drawable.navi_bottombar_tile, opts);
		return opts.outHeight;
	}

	@Override
	protected void updateIcon() {
	}

	/**
	 * Re-runs naviTo only when mReRouteIfCarMarkChanged is set; it is false unless set elsewhere.
	 */
	protected void rerouteIfCarMarkChanged(){
        if(mReRouteIfCarMarkChanged)
            naviTo();
    }

	@Override
	public String getPoiId() {
		return null;
	}

	@Override
	public String getShareTitle() {
		return null;
	}

	@Override
	public String getShareContent() {
		return null;
	}
	
	/**
	 * On devices other than N5, opening VR needs a working network and, failing that, shows a
	 * toast. It also needs the current 3D VR map, and failing that it shows the download dialog.
	 * Either failure stops without starting the activity.
	 */
	public void onClickNaviVR(View view){
		if(!DeviceHelper.N5.isNaviKingN5(this)){
			if(!Utility.isNetworkWorking(this)){
				UtilityApi.showToast(this, R.string.ui_download_connect_fail);
				return;
			}
			if(!VRHelper.check3DVRMapVersion(this)){
				VRHelper.show3DVRDBDownLoadDialog(this);
				return;
			}
		}
		Intent intent=VRHelper.getVrEntrance(this, 3);
		startActivity(intent);
	}

}
