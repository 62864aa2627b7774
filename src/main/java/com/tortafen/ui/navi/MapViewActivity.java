/*
 * Runs the navigation map screen: the native engine draws onto a SurfaceView, and each engine
 * timer tick calls onFrameUpdate to refresh the panels held by PanelHolder. While the car is
 * centered, updateGuidance reloads guide data when the route sequence changes and updates lanes,
 * speed, remaining distance and road info. It also drives the TMC_CCTV loader thread, whose
 * callbacks merge traffic into PathManager and start MJPEG camera decoding. Touches become engine
 * touch, pan, rotate and scale calls, and a still tap picks a map point. A static pendingTarget,
 * set through Companion or intent extras, is consumed on resume once the engine is ready. onResume
 * needs the engine created; otherwise startEngineCheck waits and calls onResume again.
 */
package com.tortafen.ui.navi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.speech.SpeechRecognizer;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.tortafen.model.navi.Avoidance;
import com.tortafen.navi.AvoidRoutingPlanTask;
import com.tortafen.navi.AvoidanceManager;
import com.tortafen.navi.CctvManager;
import com.tortafen.navi.GetTotalTMCInfoThread;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.RoutingPlanCode;
import com.tortafen.navi.SearchEngine;
import com.tortafen.utility.MJPGDecoder;
import com.tortafen.utility.DialogAgent;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.MapPickHelper;
import com.tortafen.utility.MyLocationManager;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.TargetBackupHelper;
import com.tortafen.utility.navi.GeoSchemeDecoder;
import com.tortafen.utility.navi.SignBoardHelper;
import com.tortafen.utility.tmc.TmcEventManager;

import engine.EngineUpdatePreSecond;

import com.tortafen.R;
import com.tortafen.model.CameraPlusJSONResult;
import com.tortafen.model.KwPosition;
import com.tortafen.model.LauncherRequiredTarget;
import com.tortafen.model.TargetPoint;
import com.tortafen.model.navi.Avoidance;
import com.tortafen.model.navi.RemainInfo;
import com.tortafen.model.tmc.DT_AccidentProne;
import com.tortafen.model.tmc.DT_CityCMS;
import com.tortafen.model.tmc.DT_CityEvent;
import com.tortafen.model.tmc.GetCCTVByRoadID;
import com.tortafen.model.tmc.ViewRoadSpeed;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.UiGPSStatus;
import com.tortafen.ui.info.BaseInfoActivity;
import com.tortafen.ui.info.UiInfoFavNameEdit;
import com.tortafen.ui.widget.CctvPanelView;
import com.tortafen.ui.widget.HighwayFacilitiesView;
import com.tortafen.ui.widget.MaskImageView;
import com.tortafen.ui.widget.MultiLanesWidget;
import com.tortafen.ui.widget.NaviInfoPanel;
import com.tortafen.ui.widget.NavigationGuideView;
import com.tortafen.ui.widget.SafetyMaskView;
import com.tortafen.ui.widget.SpeedPanel;
import com.tortafen.vr.ui.VrVoiceMainActivity;
import com.tortafen.widget.DemoBarWidget;
import com.tortafen.widget.SignBoardView;
import com.tortafen.widget.compass.CompassPinView;

import com.tortafen.widget.compass.CompassView;
import kotlin.Unit;

import com.tortafen.utility.DeviceHelper;
import com.tortafen.navi.SettingEngine;
import com.tortafen.utility.Utility;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.concurrent.Executors;

import kr.co.citus.engine.struct.MAP_PICK_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;

/**
 * Uses members it does not declare, such as mMapPickInfo, mMapPickerHelper, mFavoriteHelper,
 * prepareNavi_SetDest and onAutoNavito, so they are inherited; findViews, setListener and
 * getBundle override hooks of BaseInfoActivity.
 */
public class MapViewActivity extends BaseInfoActivity {

    /**
     * Static, so a target set by another screen or by readBundle outlives this instance and any
     * recreated one. getTargetPoint, checkPendingRoute, checkEngineThenGps and checkRouteState
     * read it, and every write goes through Companion.storeTarget.
     */
    private static TargetInfo pendingTarget;
    /**
     * The single Companion instance; its constructor is private, so the static wrappers near the
     * end of the class reach pendingTarget only through this object.
     */
    public static final Companion companion = new Companion();

    /**
     * True while an avoidance reroute started during a demo is pending. startAvoidanceRouting sets
     * it from NaviEngine.isDemoMode(), both task outcomes reset it to false, and while it is true
     * updateRoadPanel keeps the near-road switch button hidden.
     */
    private boolean wasSimulating;
    /**
     * Current camera decoder thread. startCctvLoad sends the old one a stop command before
     * replacing it, and cancelCctvLoad stops it without clearing the reference.
     */
    private MJPGDecoder cctvThread;
    /**
     * Owns the view-mode menu, with mapHelperListener as its listener. createMapHelper replaces it
     * on every setupNavigation, and onPause dismisses it.
     */
    private MapHelper mapHelper;
    private PanelHolder panelHolder;
    /**
     * Set by showLoadingDialog during startEngineCheck and dismissed from both engine-check
     * outcomes through dismissLoadingOnUi; the field is not cleared after dismissal.
     */
    private ProgressDialog loadingDialog;
    /**
     * Created in setListener, so onTouchEvent null-checks it before feeding events; its
     * ScaleListener turns pinches into engine scale calls.
     */
    private ScaleGestureDetector scaleDetector;

    /**
     * Returns to 0 only when a two-finger event other than a move or second pointer down arrives;
     * while it is 2 the scale detector receives no events.
     */
    private int touchState; //0: nothing, 1: rotation, 2: panning
    /**
     * Current camera mode: the setters below assign 0 north-up, 1 bird-eye, 2 heading-up, 3 tilt
     * and 4 driving. refreshDisplayState reloads it from SettingEngine, and it selects the zoom
     * slot used in MapViewPrefs.
     */
    private int viewMode;
    /**
     * Which remaining-info variant the route panel shows; onClickRemain cycles it through 0, 1 and
     * 2 and saves it in MapViewPrefs.
     */
    private int remainType;
    /**
     * Copied from the previous instance's demo bar in syncFromActivity.
     */
    private boolean demoTranslated;
    private boolean isDragging;
    private double rotationAngle;
    /**
     * From SettingEngine.TmcView.isCCTVOpen; gates the camera panel in updateViewState and the
     * camera recalculation command sent to the loader.
     */
    private boolean isCctvEnabled;
    /**
     * Despite its name, holds the TMC setting from isTMCOpen. It gates the city event panel and
     * the event recalculation command, not the camera panel.
     */
    private boolean isCctvAllowed;
    private int savedState;
    /**
     * Gates the per-tick panel work in onFrameUpdate. startMapUpdates and the engine-created
     * branch of onResume set it, and stopMapUpdates clears it.
     */
    private boolean inForeground;
    /**
     * Read from the bundle key car_mark_reroute; when true, refreshGuideFlag in onCreate starts an
     * AvoidRoutingPlanTask.
     */
    private boolean rerouteFlag;
    /**
     * True once the current gesture has moved or used more than one finger. updateMapPickMarker
     * drops the picked point while it is true, and a one-finger up resets it.
     */
    private boolean isTouchMoving;
    /**
     * Raw event coordinates at ACTION_DOWN, compared by isTouchNearOrigin with the up position so
     * a small wobble still counts as a tap.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Y of each of the three fingers when the third one went down; the pointer-up step measures
     * each finger's travel from these.
     */
    private float touchY0, touchY1, touchY2;
    /**
     * Set when a third pointer goes down; while set, three-finger moves are consumed without
     * reaching the engine.
     */
    private boolean isThreeFingerActive;
    /**
     * Engine route sequence number seen on the previous guidance tick. It starts at 0, so the
     * first tick with a nonzero sequence counts as a new route.
     */
    private int lastGuideSequence;
    /**
     * Rebuilt by buildNaviButtonList with six entries in a fixed order; an entry is null when the
     * panel or its button is missing.
     */
    private final ArrayList<View> naviButtons = new ArrayList<View>();

    /**
     * Receives decoder callbacks for the camera stream started in startCctvLoad.
     */
    private final MJPGDecoder.MjpegDecoderCallBack cctvListener = new MJPGDecoder.MjpegDecoderCallBack() {

        @Override
        public void onUrlError(boolean bUrlNotFound) {
        }

        @Override
        public void onFirstFrame(String _cctvUrl) {
            // Hands the stream URL to CctvManager once the first frame has decoded.
            CctvManager.setCCTVAndCurrentTimeIfTableNotExistOrOutOfCheckTime(_cctvUrl);
        }

        @Override
        public void onEachFrame(final Bitmap bmp) {
            // Views may only be changed on the UI thread, so the panel update is posted there
            // whichever thread delivers the frame.
            runOnUiThread(() -> {
                if (panelHolder != null) {
                    CctvPanelView view = panelHolder.getCctvPanel();
                    if (view != null) {
                        // Marking the panel as decoding lets hideCctvPanel know it must stop the
                        // decoder when the panel closes.
                        view.setCctvDecodeWorking(true);
                    }
                }
                if (panelHolder != null) {
                    CctvPanelView view = panelHolder.getCctvPanel();
                    if (view != null) {
                        // The panel reads name and speed through the shared TMC_CCTV.cctvInfo,
                        // filled in onGetCameraUrlDone before the stream starts.
                        view.showCctv(TMC_CCTV.cctvInfo, bmp);
                    }
                }
            });
        }
    };

    /**
     * Callbacks from the TMC loader thread created in startCmsLoader.
     */
    private final GetTotalTMCInfoThread.FetchTmcDataCallBack cityEventListener = new GetTotalTMCInfoThread.FetchTmcDataCallBack() {

        @Override
        public void onFoundTmcEvent(DT_CityEvent cityEvent) {
            TmcEventManager.setFoundTmcEventAndTime(cityEvent);
        }

        @Override
        public int[] getPathManagerRoadIds() {
            // Returns null when PathManager throws IndexOutOfBoundsException, so the loader
            // receives null instead of a road id array.
            int[] whichRouteOfRoadID = null;
            try {
                whichRouteOfRoadID = PathManager.getRawPathRoadIdArray();
            } catch (IndexOutOfBoundsException e) {
            }
            return whichRouteOfRoadID;
        }

        // Stores the camera's name and speed before the download starts, so the panel can
        // show them when the image arrives.
        @Override
        public void onGetCameraUrlDone(final GetCCTVByRoadID cctvGetByRoadIDResult, CameraPlusJSONResult mCurrentCameraUrlResult) {

            int mDefVal = cctvGetByRoadIDResult.getSpeed();
            String cctvStr = cctvGetByRoadIDResult.getCameraName();
            final int roadId = cctvGetByRoadIDResult.getRoadId();
            final String cctvUrl = mCurrentCameraUrlResult.getUrl();
            CctvManager.setCurCctvName(cctvStr);
            TMC_CCTV.setCctvSpeed(mDefVal);
            // startCctvLoad stops any previous stream first and starts nothing when the network is
            // down, though the name and speed are stored either way.
            startCctvLoad(cctvUrl, roadId, cctvListener);
        }

        @Override
        public void getTmcDataDone(HashMap<Integer, ViewRoadSpeed> roadSpeed,
                                     ArrayList<GetCCTVByRoadID> cameraGroupByRoadID,
                                     HashMap<Integer, DT_AccidentProne> accidientProne,
                                     HashMap<Integer, DT_CityCMS> mapCmsList,
                                     HashMap<Integer, DT_CityEvent> mapEventList) {
            // Traffic data is merged into the route's guide infos, which the loader searches for
            // events later. Any exception is logged, and the route keeps its previous data.
            try {
                PathManager.mergeTmc(roadSpeed, cameraGroupByRoadID, accidientProne, mapCmsList, mapEventList);
            } catch (ConcurrentModificationException err) {
                err.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean isPause() {
            // The loader treats picture-in-picture as paused.
            return isInPictureInPictureMode();
        }
    };

    private final SurfaceCallback surfaceCallback = new SurfaceCallback();

    /**
     * Shared by the panel's mode button and the info panel's multi-function button; both open the
     * mode menu for the current viewMode.
     */
    private final View.OnClickListener buttonClickListener = view -> {
        MapHelper helper = mapHelper;
        if (helper != null) {
            helper.showModeMenu(viewMode);
        }
    };

    /**
     * Registered with EngineApi.setTimerHandler in onResume and startMapUpdates and removed by
     * stopMapUpdates, so ticks reach onFrameUpdate only while registered.
     */
    private final EngineUpdatePreSecond timerHandlerCallback = new EngineUpdatePreSecond() {
        @Override
        public void onUpdate() {
            onFrameUpdate();
        }
    };

    /**
     * Created on the thread that builds the activity, so the delayed recenter posted in onResume
     * runs on that thread's looper.
     */
    private final Handler handler = new Handler();

    // The event panel's detour button avoids the road of the event shown.
    private final View.OnClickListener routeCallback = view -> {
        DT_CityEvent event = TmcEventManager.getCurrentTmcEvent();
        if (event != null) {
            startAvoidanceRouting(event.getRoadID());
        }
    };

    /**
     * Receives request codes from MapHelper's menu; the mode setters it calls pass false as the
     * flag SettingEngine.setMapViewMode receives.
     */
    private final MapHelper.Listener mapHelperListener = (requestCode) -> {
        switch (requestCode) {
            case 0:
                zoomInMap();
                break;
            case 1:
                zoomOutMap();
                break;
            case 2:
                setNorthUpMode(false);
                break;
            case 3:
                setBirdEyeMode(false, false);
                break;
            case 4:
                setHeadingUpMode(false);
                break;
            case 5:
                setTiltMode(false);
                break;
        }
        // Every request, an unknown code included, ends here, saving the engine's resulting zoom
        // for whichever mode is now current.
        reapplyZoom();
    };

    /**
     * Forwards surface creation and size changes to the engine; attachSurfaceCallback registers it
     * in onCreate. Destruction is not forwarded.
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            EngineApi.MV3D_OnSurfaceCreated(holder.getSurface());
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            EngineApi.MV3D_OnSurfaceChanged(holder.getSurface(), w, h);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        }
    }

    /**
     * Height of the default display in pixels for the current orientation; onTouchEvent uses a
     * tenth of it as the three-finger swipe distance.
     */
    private int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Despite the name, returns the zoom MapViewPrefs stores for the current viewMode, so mode
     * setters must assign viewMode before calling it.
     */
    private int getCameraAngleForMode() {
        return MapViewPrefs.getZoom(this, viewMode);
    }

    // Shifts the map center sideways when the landscape panel is shown.
    private void shiftLandscapeCenter(boolean shifted) {
        // The horizontal shift is -0.5 while the guide panel takes a side of the landscape screen,
        // else 0. Vertical offsets come from CarScreenCenterHelper, except tilt mode 3, which uses
        // a fixed 0.05.
        float shiftX = shifted ? -0.5F : 0.0F;
        switch (viewMode) {
            case 1:
                if (panelHolder != null) {
                    CitusApi.shiftScreenCenterByPrecentWidthAndHeight(shiftX, CarScreenCenterHelper.getScreenCenterInDriverMixMode(this, false, 0));
                }
                break;
            case 2:
                CitusApi.shiftScreenCenterByPrecentWidthAndHeight(shiftX, CarScreenCenterHelper.getScreenCenterInDriverMixMode(this, false, 0));
                break;
            case 3:
                CitusApi.shiftScreenCenterByPrecentWidthAndHeight(shiftX, 0.05F);
                break;
            case 0:
            case 4:
                CitusApi.shiftScreenCenterByPrecentWidthAndHeight(shiftX, CarScreenCenterHelper.getScreenCenterInDriverMixMode(this, false, 0));
                break;
            default:
                break;
        }
        // Lane arrows use direction 1 while the center is shifted and 0 otherwise.
        if (shifted) {
            if (panelHolder != null) {
                MultiLanesWidget widget = panelHolder.getLanesWidget();
                if (widget != null) {
                    widget.setArrowDirection(1);
                }
            }
        } else {
            if (panelHolder != null) {
                MultiLanesWidget widget = panelHolder.getLanesWidget();
                if (widget != null) {
                    widget.setArrowDirection(0);
                }
            }
        }
    }

    /**
     * Portrait never shifts sideways. Tilt mode 3 is the one mode that depends on shifted: without
     * a guide panel it returns to the exact center (0, 0); the other known modes use
     * CarScreenCenterHelper's offset either way.
     */
    private void shiftPortraitCenter(boolean shifted) {
        switch (viewMode) {
            case 1:
                CitusApi.shiftScreenCenterByPrecentWidthAndHeight(0.0F, CarScreenCenterHelper.getScreenCenterInDriverMixMode(this, true, 0));
                break;
            case 3:
                if (shifted) {
                    CitusApi.shiftScreenCenterByPrecentWidthAndHeight(0.0F, CarScreenCenterHelper.getScreenCenterInDriverMixMode(this, true, 0));
                } else {
                    CitusApi.shiftScreenCenterByPrecentWidthAndHeight(0.0F, 0.0F);
                }
                break;
            case 0:
            case 2:
            case 4:
                CitusApi.shiftScreenCenterByPrecentWidthAndHeight(0.0F, CarScreenCenterHelper.getScreenCenterInDriverMixMode(this, true, 0));
                break;
            default:
                break;
        }
    }

    /**
     * Called with hasGuideInfo true only when the route sequence changed. The old path is then
     * cleared, and raw guide info is fetched only for a positive sequence with route guidance
     * available; e.g. a sequence falling to 0 clears the path and fetches nothing.
     */
    private void startGuideIfAble(boolean hasGuideInfo, int routeSeq) {
        if (hasGuideInfo) {
            PathManager.clearPath();
            if (routeSeq > 0 && EngineApi.RG_IsAble()) {
                PathManager.fetchRawGuideInfo(this);
            }
        }
    }

    /**
     * Registers the surface callback once the panels exist; onCreate calls it last.
     */
    private void attachSurfaceCallback() {
        if (panelHolder != null) {
            SurfaceView surfaceView = panelHolder.getSurfaceView();
            if (surfaceView != null) {
                SurfaceHolder holder = surfaceView.getHolder();
                if (holder != null) {
                    holder.addCallback(surfaceCallback);
                }
            }
        }
    }

    /**
     * Re-read in onCreate and onResume, so changes made on settings screens apply when the map
     * returns.
     */
    private void refreshDisplayState() {
        viewMode = SettingEngine.getMapViewMode(this);
        remainType = MapViewPrefs.getRemainType(this);
        isCctvEnabled = SettingEngine.TmcView.isCCTVOpen(this);
        isCctvAllowed = SettingEngine.TmcView.isTMCOpen(this);
    }

    /**
     * Persists the mode with SettingEngine; the flag is true only when tryZoom switches modes
     * during a pinch.
     */
    private void saveViewMode(int mode, boolean changed) {
        SettingEngine.setMapViewMode(getApplicationContext(), mode, changed);
    }

    /**
     * Converts WGS84 lon/lat to engine map coordinates and clears the pending target as a side
     * effect, so getTargetPoint yields it only once and the next call falls back to the superclass
     * point.
     */
    private TargetPoint toTargetPoint(TargetInfo target) {
        Point point = CitusApi.convertWgs84LonLatToMap(target.getLon(), target.getLat());
        int x = point.x;
        int y = point.y;
        String name = target.getName();
        int roadId = target.getRoadId();
        companion.clearTarget();
        return new TargetPoint(x, y, roadId, name, 0);
    }

    /**
     * Stops any running decoder first. With the network down nothing starts and the current road
     * id stays as it was. A NullPointerException along the way is printed and swallowed.
     */
    private void startCctvLoad(String cctvUrl, int roadId, MJPGDecoder.MjpegDecoderCallBack listener) {
        try {
            cancelCctvLoad();
            if (Utility.isNetworkWorking(this)) {
                CctvManager.setCurrentRoadId(roadId);
                cctvThread = new MJPGDecoder(null, listener);
                cctvThread.setUrl(cctvUrl);
                cctvThread.start();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-cancelable and not indeterminate; the reference is overwritten on each call.
     */
    private void showLoadingDialog() {
        loadingDialog = ProgressDialog.show(this, "地圖載入中", "請稍候", false, false);
    }

    /**
     * showPanel is whether route guidance is available. The highway facilities view gets padding
     * only when the map is fullscreen, then the guide view, info panels and signboard refresh;
     * without guidance only state codes are logged.
     */
    private void refreshGuideInfo(final boolean showPanel) {
        if (showPanel) {
            logEvent(114);

            if (isMapFullscreen()) {
                if (panelHolder != null) {
                    HighwayFacilitiesView view = panelHolder.getHighwayView();
                    if (view != null) {
                        view.setPadding(true);
                    }
                }
            } else {
                if (panelHolder != null) {
                    HighwayFacilitiesView view = panelHolder.getHighwayView();
                    if (view != null) {
                        view.setPadding(false);
                    }
                }
            }

            if (panelHolder != null) {
                NavigationGuideView view = panelHolder.getGuideView();
                if (view != null) {
                    view.refresh();
                }
            }

            updateViewState();
            updateSignBoard();
        } else {
            logEvent(115);
            logEvent(104);
        }
    }

    /**
     * Dismissing after the window is gone can throw IllegalArgumentException, which is printed and
     * ignored.
     */
    private void dismissLoadingDialog() {
        ProgressDialog dialog = loadingDialog;
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callers pass the road id of the event or camera shown, which becomes the Avoidance. The demo
     * flag is captured before the task starts and also passed as the task's argument; each call
     * creates a new cached thread pool for the task.
     */
    private void startAvoidanceRouting(int avoidType) {
        AvoidanceManager.addAvoidance(this, new Avoidance(avoidType));
        wasSimulating = NaviEngine.isDemoMode();
        new AvoidRoutingPlanTask(this) {
            @Override
            public void onRoutePlanResultSuccess() {
                // Success clears the flag without resuming the demo, then logs a state code after
                // the superclass has handled the route.
                wasSimulating = false;
                super.onRoutePlanResultSuccess();
                logEvent(103);
            }

            @Override
            public void onRoutePlanResultFail(RoutingPlanCode routingPlanCode) {
                super.onRoutePlanResultFail(routingPlanCode);
                // resume the simulation that was running before the reroute
                if (wasSimulating) {
                    NaviEngine.guideDemo();
                }
                wasSimulating = false;
                // Failure also removes the search mark from the map.
                CitusApi.Map.clearSearchMark();
            }
        }.executeOnExecutor(Executors.newCachedThreadPool(), wasSimulating);
    }

    /**
     * Replaces the helper with a fresh one wired to mapHelperListener; called from each
     * setupNavigation.
     */
    private void createMapHelper() {
        if (mapHelper != null) {
            mapHelper = null;
        }
        mapHelper = new MapHelper(this);
        mapHelper.setListener(mapHelperListener);
    }

    /**
     * Used by onResume while the engine is not created. On ready, the surface goes to the engine,
     * the search mark is cleared, the dialog closes and onResume runs again, now taking the
     * engine-created branch. On timeout the dialog closes and an alert appears unless the activity
     * is already destroyed.
     */
    private void startEngineCheck() {
        showLoadingDialog();
        EngineApi.checkEngineReady(this, new EngineApi.EngineReadyCallback() {
            @Override
            public void onCheckTimeOut() {
                dismissLoadingOnUi();
                if (!MapViewActivity.this.isDestroyed()) {
                    new AlertDialog.Builder(MapViewActivity.this).setMessage(R.string.map_engine_timeout)
                            .setPositiveButton(R.string.confirm, null).show();
                }
            }

            @Override
            public void onEngineReady() {
                SurfaceHolder holder = null;
                if (panelHolder != null) {
                    SurfaceView view = panelHolder.getSurfaceView();
                    if (view != null) {
                        holder = view.getHolder();
                    }
                }
                // The surface is null here when the panels or their holder are not built yet.
                EngineApi.MV3D_OnSurfaceCreated(holder != null ? holder.getSurface() : null);
                EngineApi.MV3D_ClearSearchMark();
                dismissLoadingOnUi();
                // Called directly, so super.onResume runs a second time for this resume.
                MapViewActivity.this.onResume();
            }
        });
    }

    /**
     * A Java Thread cannot be started twice, so a loader that has quit is released instead of
     * reused. A new loader starts only when none exists, the raw route list is non-empty and the
     * network works; otherwise a later tick tries again.
     */
    private void startCmsLoader() {
        if (TMC_CCTV.getCmsLoader() != null) {
            GetTotalTMCInfoThread loader = TMC_CCTV.getCmsLoader();
            if (loader != null && loader.hasQuit()) {
                TMC_CCTV.releaseCmsLoader();
            }
        }
        boolean hasGuideInfo = PathManager.getRawRouteList().size() > 0;
        if (TMC_CCTV.getCmsLoader() == null && hasGuideInfo && Utility.isNetworkWorking(this)) {
            TMC_CCTV.createCmsLoader(this, cityEventListener);
            Thread thread = TMC_CCTV.getCmsLoader();
            if (thread != null) {
                thread.start();
            }
        }
    }

    /**
     * Wires the voice button; onResume calls this only when the voice feature flag is on. The
     * network is checked before speech recognition availability, each with its own dialog, and the
     * voice screen receives whether navigation sound is muted.
     */
    private void setupNaviPanelClick() {
        if (panelHolder != null) {
            NaviInfoPanel panel = panelHolder.getInfoPanel();
            if (panel != null) {
                Button vr_btn = panel.vrButton;
                if (vr_btn != null) {
                    vr_btn.setOnClickListener(v -> {
                        if (!Utility.isNetworkWorking(this)) {
                            Utility.setDialog(this, getString(R.string.network_connect_error));
                            return;
                        }
                        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
                            Utility.setDialog(this, getString(R.string.vr_3d_map_dialog_title));
                            return;
                        }
                        boolean isShowMute = SettingsManager.isNaviSoundMute(this);
                        startActivity(VrVoiceMainActivity.Companion.createIntent(this, isShowMute));
                    });
                }
            }
        }
    }

    /**
     * Calling start on an already started loader throws IllegalThreadStateException, which is
     * printed so onCreate continues.
     */
    private void startTimer() {
        try {
            TMC_CCTV.start();
        } catch (IllegalThreadStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * In multi-window the map is never fullscreen. Otherwise fullscreen means landscape.
     */
    private boolean isMapFullscreen() {
        if (isInMultiWindowMode()) {
            return false;
        }
        return !isPortrait();
    }

    /**
     * Asks the decoder to stop through a command message; an UnsupportedOperationException from it
     * is printed.
     */
    private void cancelCctvLoad() {
        try {
            MJPGDecoder loader = cctvThread;
            if (loader != null) {
                loader.sendCommandMsg(MJPGDecoder.COMMAND_STOP);
            }
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the engine's entry distance is positive and within the distance the signposts are
     * shown from.
     */
    private boolean isNearEntry() {
        int rgEntryDistance = EngineApi.GUIDE_GetEntryRemainDist();
        return rgEntryDistance > 0 && rgEntryDistance <= SignBoardHelper.SIGN_POST_INFO_DISPLAY_MIN_DISTANCE;
    }

    private void refreshRemainInfo() {
        updateRemainPanel(remainType);
    }

    /**
     * The near-road switch shows only outside guide mode 1, with no pending demo reroute, and when
     * the engine reports a near road with a positive id. Without one the button hides and the
     * engine's near-road state is cleared; in guide mode 1 or during the reroute the button just
     * hides.
     */
    private void updateRoadPanel(int guideMode) {
        Button button = null;
        if (guideMode != 1 && !wasSimulating) {
            int nearRoad = EngineApi.IPC_FindNearRoad();
            if (EngineApi.IPC_HasNearRoad() && nearRoad > 0) {
                if (panelHolder != null) {
                    NaviInfoPanel panel = panelHolder.getInfoPanel();
                    if (panel != null) {
                        button = panel.bridgeSwitchButton;
                    }
                    panelHolder.showView(button);
                }
            } else {
                if (panelHolder != null) {
                    NaviInfoPanel panel = panelHolder.getInfoPanel();
                    if (panel != null) {
                        button = panel.bridgeSwitchButton;
                    }
                    panelHolder.hideView(button);
                }
                EngineApi.IPC_Clear();
            }
        } else {
            if (panelHolder != null) {
                NaviInfoPanel panel = panelHolder.getInfoPanel();
                if (panel != null) {
                    button = panel.bridgeSwitchButton;
                }
                panelHolder.hideView(button);
            }
        }
    }

    /**
     * Guide mode 1 feeds the demo bar from two engine integers, then applies the mode; any other
     * mode only logs a state code.
     */
    private void updateDemoBar(int modeType) {
        if (modeType == 1) {
            logEvent(116);

            int demoPos = EngineApi.ApiProxy_getInteger(17, 0);
            int demoTotalDist = EngineApi.ApiProxy_getInteger(1, 0);

            if (panelHolder != null) {
                DemoBarWidget widget = panelHolder.getDemoBar();
                if (widget != null) {
                    // setProgressAndMax takes the total distance first, then the position.
                    widget.setProgressAndMax(demoTotalDist, demoPos);
                }
            }
            if (panelHolder != null) {
                DemoBarWidget widget = panelHolder.getDemoBar();
                if (widget != null) {
                    widget.applyState(modeType);
                }
            }
        } else {
            logEvent(117);
        }
    }

    /**
     * The text is the engine distance plus m, e.g. 350 becomes 350m. The image is replaced and
     * shown only when the engine returns bitmap bytes; otherwise the view keeps its previous
     * state.
     */
    private void updateEntryBitmap() {
        String guideRemainText = EngineApi.GUIDE_GetEntryRemainDist() + "m";
        if (panelHolder != null) {
            TextView text_road_length = panelHolder.getRoadLengthText();
            if (text_road_length != null) {
                text_road_length.setText(guideRemainText);
            }
        }

        if (panelHolder != null) {
            ImageView entryImage = panelHolder.getEntryImage();
            byte[] entryBitmap = EngineApi.getEntryBitmap();
            if (entryImage != null && entryBitmap != null) {
                // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, leaving
                // the view empty though shown.
                entryImage.setImageBitmap(BitmapFactory.decodeByteArray(entryBitmap, 0, entryBitmap.length));
                panelHolder.showView(entryImage);
            }
        }
    }

    /**
     * Used by the recenter button and one second after every onResume. It hides the overlay,
     * returns the engine view to the current position, resets the mode's stored zoom to -1,
     * rewrites the saved mode and reapplies it.
     */
    private void recenterMap() {
        if (panelHolder != null) {
            panelHolder.setOverlayShown(false);
        }
        EngineApi.UI_SetMapMoveMode((byte) 0, true, true);
        EngineApi.UI_GoCurrent();
        MapViewPrefs.setZoom(this, -1, viewMode);
        refreshMapState();
        resetZoomMode();
    }

    /**
     * Returns whether the masked entry image was shown, which applyViewMode uses for the overlay
     * and updateViewState to decide whether to stop there.
     */
    private boolean updateEntryView() {
        final String guideRemainText = EngineApi.GUIDE_GetEntryRemainDist() + "m";

        if (panelHolder != null) {
            TextView text = panelHolder.getEntryRemainText();
            if (text != null) {
                text.setText(guideRemainText);
            }
        }

        // The masked entry image shows the engine's entry bitmap; without one nothing is shown.
        if (panelHolder != null) {
            MaskImageView maskImage = panelHolder.getEntryMaskImage();
            byte[] entryBitmap = EngineApi.getEntryBitmap();
            if (maskImage != null && entryBitmap != null) {
                maskImage.setImageBitmap(BitmapFactory.decodeByteArray(entryBitmap, 0, entryBitmap.length));
                panelHolder.showView(maskImage);
                return true;
            }
        }
        return false;
    }

    /**
     * viewMode is set first so getCameraAngleForMode reads the bird-eye slot. resetZoom stores -1
     * for mode 1 when tryZoom switches modes; otherwise the slot keeps its current value.
     */
    private void setBirdEyeMode(boolean isFinger, boolean resetZoom) {
        viewMode = 1;
        if (resetZoom) {
            MapViewPrefs.setZoom(this, -1, 1);
        } else {
            MapViewPrefs.setZoom(this, getCameraAngleForMode(), viewMode);
        }
        saveViewMode(viewMode, isFinger);
        CitusApi.ZoomFactor.SetCameraAngle(viewMode);
    }

    /**
     * Chooses which info panel shows on each guidance tick. The flipper returns to its first
     * child, then priority goes: entry sign 1 or 6 (stopping here if shown), city event when TMC
     * is on, camera when enabled outside multi-window, then highway facilities. The camera and
     * event checks run even when the sign path returns.
     */
    private void updateViewState() {
        final int sign = EngineApi.ApiProxy_getInteger(18, 0);

        final boolean hasCctv = CctvManager.checkShowCctvAndIfOutOfRangThenClearIt();
        final boolean isRemainType = sign == 1;
        final boolean isTunner = sign == 6;
        final boolean isCityEvent = TmcEventManager.checkShowTmcEventIfAvaliable();

        ViewFlipper flipper = panelHolder != null ? panelHolder.getInfoFlipper() : null;
        if (flipper != null) {
            flipper.setDisplayedChild(0);
        }

        // Off highways and junctions the highway view hides and the flipper shows.
        if (!EngineApi.RG_IsHiwayOrExpresswayOrJC()) {
            if (panelHolder != null) {
                panelHolder.hideView(panelHolder.getHighwayView());
            }
            if (panelHolder != null) {
                panelHolder.setViewVisible(panelHolder.getInfoFlipper(), true);
            }
        }

        if (isRemainType || isTunner) {
            if (panelHolder != null) {
                panelHolder.setViewVisible(panelHolder.getInfoFlipper(), true);
            }
            hideCctvPanel();
            // A sign 6 without a bitmap returns false and falls through to the event, camera and
            // highway choices.
            if (applyViewMode(sign)) {
                return;
            }
        }

        if (isCityEvent && isCctvAllowed) {
            if (panelHolder != null) {
                panelHolder.setOverlayShown(true);
            }
            if (panelHolder != null) {
                panelHolder.setViewVisible(panelHolder.getInfoFlipper(), true);
            }
            if (panelHolder != null) {
                panelHolder.showView(panelHolder.getEventLayout());
            }
            // layout is null when the panels are missing; it is still passed to TmcEventManager.
            RelativeLayout layout = panelHolder != null ? panelHolder.getEventLayout() : null;
            TmcEventManager.setTmcEventUi(layout, TmcEventManager.getCurrentTmcEvent(), routeCallback);
            logEvent(111);
        } else if (hasCctv && isCctvEnabled && !isInMultiWindowMode()) {
            if (panelHolder != null) {
                panelHolder.setViewVisible(panelHolder.getInfoFlipper(), true);
            }
            if (panelHolder != null) {
                panelHolder.setOverlayShown(true);
            }
            if (panelHolder != null) {
                panelHolder.showView(panelHolder.getCctvPanel());
            }
            if (panelHolder != null) {
                CctvPanelView view = panelHolder.getCctvPanel();
                if (view != null) {
                    view.setInfo(CctvManager.getCurCctvName(), CctvManager.getCurCctvSpeed());
                }
            }
            logEvent(110);
        } else if (EngineApi.RG_IsHiwayOrExpresswayOrJC()) {
            if (panelHolder != null) {
                panelHolder.setViewVisible(panelHolder.getInfoFlipper(), false);
            }

            // In split highway mode, multi-window shows tab one and full screen tab three; the
            // overlay appears only when showHighwayFacilities reports that it showed something.
            if (SettingEngine.HighWayMode.isHighwaySplit()) {
                if (isInMultiWindowMode()) {
                    if (panelHolder != null) {
                        HighwayFacilitiesView view = panelHolder.getHighwayView();
                        if (view != null) {
                            view.showTabOne();
                        }
                    }
                } else {
                    if (panelHolder != null) {
                        HighwayFacilitiesView view = panelHolder.getHighwayView();
                        if (view != null) {
                            view.showTabThree();
                        }
                    }
                }

                if (panelHolder != null && panelHolder.showHighwayFacilities(isInMultiWindowMode())) {
                    if (panelHolder != null) {
                        panelHolder.setOverlayShown(true);
                    }
                }
            } else {
                if (panelHolder != null) {
                    panelHolder.hideView(panelHolder.getHighwayView());
                }
            }
        }
    }

    /**
     * Stores the heading-up zoom slot and saves the mode; unlike north-up, bird-eye and driving,
     * it sets no camera angle.
     */
    private void setHeadingUpMode(boolean changed) {
        viewMode = 2;
        MapViewPrefs.setZoom(this, getCameraAngleForMode(), viewMode);
        saveViewMode(viewMode, changed);
    }

    private void checkRouteGuideState() {
        // An active guide's targets are saved for the next start. A saved route that the start
        // has already offered, with no active guide, is cleared.
        if (EngineApi.RG_IsAble()) {
            TargetBackupHelper.UpdateTargetToFile();
        } else if (TargetBackupHelper.IsChecked()) {
            TargetBackupHelper.ClearTargetFile();
        }
    }

    /**
     * Mirrors setBirdEyeMode for driving mode 4; resetZoom stores -1 in the mode 4 slot.
     */
    private void setDrivingMode(boolean isFinger, boolean resetZoom) {
        viewMode = 4;
        if (resetZoom) {
            MapViewPrefs.setZoom(this, -1, 4);
        } else {
            MapViewPrefs.setZoom(this, getCameraAngleForMode(), viewMode);
        }
        saveViewMode(viewMode, isFinger);
        CitusApi.ZoomFactor.SetCameraAngle(viewMode);
    }

    /**
     * The pick panel shows only when the car is not centered, no gesture is moving and a pick
     * exists. A moving gesture discards the pick; with the car centered the pick stays stored but
     * hidden.
     */
    private void updateMapPickMarker() {
        boolean visibilityMark = false;
        boolean hasPick = mMapPickInfo != null;
        boolean isCarToCenter = EngineApi.SYS_IsCarToCenter();

        if (!isCarToCenter) {
            if (isTouchMoving) {
                mMapPickInfo = null;
            } else {
                visibilityMark = hasPick;
            }
        }

        if (panelHolder != null) {
            panelHolder.setViewVisible(panelHolder.getPickPanel(), visibilityMark);
        }
    }

    /**
     * Like setHeadingUpMode, stores the zoom slot and mode without a camera angle.
     */
    private void setTiltMode(boolean changed) {
        viewMode = 3;
        MapViewPrefs.setZoom(this, getCameraAngleForMode(), viewMode);
        saveViewMode(viewMode, changed);
    }

    /**
     * RemainInfo builds title and value for the chosen variant, which are joined into the route
     * text. The remaining distance and its icon appear only while route guidance is available;
     * otherwise the text is set empty.
     */
    private void updateRemainPanel(int mode) {
        RemainInfo remainInfo = RemainInfo.createByTypeAndGuideMode(this, mode);

        TextView remainInfoText = null;
        if (panelHolder != null) {
            NaviInfoPanel panel = panelHolder.getInfoPanel();
            if (panel != null) {
                remainInfoText = panel.routeDistText;
            }
        }
        if (remainInfoText != null) {
            remainInfoText.setText(remainInfo.getTitle() + remainInfo.getValue());
        }

        if (panelHolder != null) {
            NaviInfoPanel panel = panelHolder.getInfoPanel();
            if (panel != null) {
                panel.setRemainIconVisibility(EngineApi.RG_IsAble());
            }
        }

        TextView remainDistanceText = null;
        if (panelHolder != null) {
            NaviInfoPanel panel = panelHolder.getInfoPanel();
            if (panel != null) {
                remainDistanceText = panel.remainDistText;
            }
        }
        if (EngineApi.RG_IsAble()) {
            if (remainDistanceText != null) {
                remainDistanceText.setText(RemainInfo.getRemainDistance());
            }
        } else {
            if (remainDistanceText != null) {
                remainDistanceText.setText("");
            }
        }
    }

    private void setNorthUpMode(boolean changed) {
        viewMode = 0;
        MapViewPrefs.setZoom(this, getCameraAngleForMode(), viewMode);
        saveViewMode(viewMode, changed);
        CitusApi.ZoomFactor.SetCameraAngle(viewMode);
    }

    /**
     * shifted means a guide panel exists and the guide mode is not 0. Multi-window counts as
     * portrait because isMapFullscreen returns false there.
     */
    private void updateZoomState(int guideMode) {
        if (panelHolder != null) {
            boolean shifted = panelHolder.hasGuidePanel() && guideMode != 0;
            if (!isMapFullscreen()) {
                shiftPortraitCenter(shifted);
            } else {
                shiftLandscapeCenter(shifted);
            }
        }
    }

    /**
     * tryZoom may switch driving to bird-eye and do its own zoom steps, in which case the plain
     * step is skipped; otherwise one engine zoom-in is followed by the camera angle for the mode.
     */
    private void zoomInMap() {
        if (tryZoom(false, true)) {
            return;
        }
        EngineApi.UI_ZoomIn();
        applyCameraAngleForMode(viewMode);
    }

    /**
     * The signboard updates only when the masked entry image is on screen, the engine uses road
     * signs, at least SIGN_BOARD_AT_LEAST_MIN_COUNT signposts lie within display distance, and the
     * entry is near; otherwise only a state code is logged.
     */
    private void updateSignBoard() {
        if (panelHolder != null) {
            ImageView view = panelHolder.getEntryMaskImage();
            if (view != null) {
                int signCount = EngineApi.GUIDE_GetCurrSignpostInfoCount(SignBoardHelper.SIGN_POST_INFO_DISPLAY_MIN_DISTANCE);
                boolean hasSignpostInfo = view.isShown() && EngineApi.SYS_GetUsingRoadSign()
                        && signCount >= SignBoardHelper.SIGN_BOARD_AT_LEAST_MIN_COUNT;
                boolean isEntryViewShown = isNearEntry();
                if (hasSignpostInfo && isEntryViewShown) {
                    logEvent(313);
                    if (panelHolder != null) {
                        SignBoardView view1 = panelHolder.getSignBoard();
                        if (view1 != null) {
                            view1.updateSignboard(signCount);
                        }
                    }
                } else {
                    logEvent(312);
                }
            }
        }
    }

    /**
     * Mirror of zoomInMap; here tryZoom may switch bird-eye to driving.
     */
    private void zoomOutMap() {
        if (tryZoom(false, false)) {
            return;
        }
        EngineApi.UI_ZoomOut();
        applyCameraAngleForMode(viewMode);
    }

    // sign 1: junction entry bitmap, sign 6: masked entry image
    private boolean applyViewMode(int sign) {
        // The overlay is set to the result in every branch. Sign 1 counts as shown even without a
        // bitmap; any sign other than 1 or 6 hides the masked image and returns false.
        logEvent(104);
        boolean shown = true;
        if (sign == 1) {
            logEvent(105);
            updateEntryBitmap();
            if (panelHolder != null) {
                panelHolder.hideView(panelHolder.getEntryMaskImage());
            }
        } else if (sign == 6) {
            shown = updateEntryView();
            if (shown) {
                if (panelHolder != null) {
                    MaskImageView view = panelHolder.getEntryMaskImage();
                    if (view != null) {
                        view.setBlackMask(EngineApi.MV3D_IsNight());
                    }
                }
                logEvent(106);
            }
        } else {
            if (panelHolder != null) {
                panelHolder.hideView(panelHolder.getEntryMaskImage());
            }
            shown = false;
        }
        if (panelHolder != null) {
            panelHolder.setOverlayShown(shown);
        }
        return shown;
    }

    /**
     * x and y are relative to the map surface. The engine's pick result replaces the stored pick,
     * the map is updated from it, and the pick panel's extra icon is shown.
     */
    private void pickMapPoint(int x, int y) {
        MAP_PICK_INFO mapPickInfo = CitusApi.getPickOnMap(x, y);
        this.mMapPickInfo = mapPickInfo;
        updateMapByPickInfo(mapPickInfo);
        refreshPickPanel();
    }

    /**
     * Runs on each engine tick. When RG_IsEndTouchDown is true a state code is logged, even in the
     * background. In the foreground the saved mode is reloaded, then either full guidance runs
     * with the car centered or the compass pin rotates and cruise state updates;
     * setIsNowTimeProc(false) ends every tick.
     */
    private void onFrameUpdate() {
        if (EngineApi.RG_IsEndTouchDown()) {
            logEvent(103);
        }
        if (inForeground) {
            applyModeChange();
            int guideMode = NaviEngine.getGuideMode();
            boolean isCarToCenter = EngineApi.SYS_IsCarToCenter();
            // GPS counts as absent when the engine reports GPS_NOT_ACTIVE; the compass and speed
            // panel receive this.
            final boolean isGPSNullNow = EngineApi.getIsActive() == EngineApi.GPS_NOT_ACTIVE;

            if (isCarToCenter) {
                if (panelHolder != null) {
                    NaviInfoPanel panel = panelHolder.getInfoPanel();
                    if (panel != null) {
                        CompassView compass = panel.compassView;
                        if (compass != null) {
                            compass.update(isGPSNullNow, isCarToCenter, guideMode);
                        }
                    }
                }
                updateGuidance(guideMode, isGPSNullNow);
            } else {
                if (panelHolder != null) {
                    CompassPinView view = panelHolder.getCompassPin();
                    if (view != null) {
                        view.updateRotation();
                    }
                }
                updateStateOnResume();
            }
        }
        setEngineNotNow();
    }

    /**
     * A target is read only when both coordinates are nonzero; e.g. lat 25.0 with lon 0.0 sets
     * nothing. The old target is cleared first, so a TargetInfo that throws TargetException leaves
     * none. DoSimulate starts the demo guide at once.
     */
    private void readBundle(Bundle bundle) {
        rerouteFlag = bundle.getBoolean("car_mark_reroute");
        double lat = bundle.getDouble("TargetDataLat", 0.0);
        double lon = bundle.getDouble("TargetDataLon", 0.0);
        if (lat != 0.0 && lon != 0.0) {
            int roadId = bundle.getInt("TargetDataRoadID", 0);
            String name = bundle.getString("TargetDataName");
            int status = bundle.getInt("TargetDataStatus", 0);
            companion.clearTarget();
            try {
                companion.setTarget(new TargetInfo(lat, lon, roadId, name, status));
            } catch (TargetException e) {
                e.printStackTrace();
            }
        }
        if (bundle.getBoolean("DoSimulate")) {
            NaviEngine.guideDemo();
        }
    }

    /**
     * Order: voice, near-road switch, multi-function, go-back, recenter, menu. Nulls are kept, so
     * the list has six entries after each call.
     */
    private void buildNaviButtonList() {
        naviButtons.clear();

        NaviInfoPanel panel = panelHolder != null ? panelHolder.getInfoPanel() : null;
        naviButtons.add(panel != null ? panel.vrButton : null);

        panel = panelHolder != null ? panelHolder.getInfoPanel() : null;
        naviButtons.add(panel != null ? panel.bridgeSwitchButton : null);

        panel = panelHolder != null ? panelHolder.getInfoPanel() : null;
        naviButtons.add(panel != null ? panel.multiFunctionButton : null);

        panel = panelHolder != null ? panelHolder.getInfoPanel() : null;
        naviButtons.add(panel != null ? panel.mapGoBackButton : null);

        naviButtons.add(panelHolder != null ? panelHolder.getRecenterButton() : null);

        panel = panelHolder != null ? panelHolder.getInfoPanel() : null;
        naviButtons.add(panel != null ? panel.menuButton : null);
    }

    /**
     * Stores the engine zoom for the current mode only when it is positive, so zero or a negative
     * value keeps the previous slot.
     */
    private void reapplyZoom() {
        int zf = CitusApi.Map.getZf();
        if (zf > 0) {
            MapViewPrefs.setZoom(this, zf, viewMode);
        }
    }

    /**
     * Rebuilds the helper and panels for the given layout; called from onCreate, every
     * engine-created onResume and configuration changes. The rebuild callback compacts the info
     * panel in portrait and wires the compass to the GPS status screen; any CCTV stream is
     * stopped.
     */
    private void setupNavigation(boolean multiWindow, boolean isLandscape) {
        createMapHelper();
        if (panelHolder != null) {
            panelHolder.rebuild(isLandscape, multiWindow, () -> {
                if (panelHolder != null) {
                    NaviInfoPanel panel = panelHolder.getInfoPanel();
                    if (panel != null) {
                        panel.setCompactMode(!isLandscape);
                    }
                }
                if (panelHolder != null) {
                    NaviInfoPanel panel = panelHolder.getInfoPanel();
                    if (panel != null) {
                        View compass = panel.compassView;
                        if (compass != null) {
                            compass.setOnClickListener(view -> {
                                Intent intent = new Intent(MapViewActivity.this, UiGPSStatus.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                startActivity(intent);
                            });
                        }
                    }
                }
                // rebuild takes a Kotlin function returning Unit, so the Java lambda returns
                // Unit.INSTANCE.
                return Unit.INSTANCE;
            });
        }
        CitusApi.Map.clearSearchMark();
        cancelCctvLoad();

        // With a demo bar present the current mode's zoom slot resets to -1.
        if (panelHolder != null && panelHolder.getDemoBar() != null) {
            MapViewPrefs.setZoom(this, -1, viewMode);
        }
    }

    /**
     * Despite its name, runs on each tick while the car is not centered: it shows cruise mode,
     * pauses a running demo and refreshes the pick marker.
     */
    private void updateStateOnResume() {
        if (MyLocationManager.getLocationManager() != null) {
            MyLocationManager.getLocationManager().ignoreGoCurrentIfFirstLocation();
        }
        logEvent(101);
        if (panelHolder != null) {
            panelHolder.showCruiseMode(viewMode);
        }
        pauseDemoIfNeeded();
        updateMapPickMarker();
    }

    /**
     * Applies only when safety mode is supported or forced. The mask follows the enabled state;
     * when enabled, the warning shows outside picture-in-picture, the engine camera returns to
     * normal and the map goes to the current position with the selected route drawn.
     */
    private void updateSafetyMask() {
        if (SafetyMode.isSupported(this) ||
                SafetyMode.isForced(this)) {

            if (panelHolder != null) {
                SafetyMaskView view = panelHolder.getSafetyMask();
                if (view != null) {
                    view.setMaskVisible(SafetyMode.isEnabled(this));
                }
            }
            if (SafetyMode.isEnabled(this)) {
                if (!isInPictureInPictureMode()) {
                    SafetyMode.showWarning(this);
                }

                EngineApi.MV_SetCameraNormal();
                EngineApi.UI_SetMapMoveMode((byte) 0, true, true);
                EngineApi.MV3D_DrawRouteSelected();
                EngineApi.UI_GoCurrent();
            }
        }
    }

    /**
     * Per-tick work while the car is centered: clears the overlay and pick, detects a new route,
     * then refreshes guide panels, lanes, center shift, demo bar, near-road button, speed, road
     * info, remaining info and traffic overlays in that order.
     */
    private void updateGuidance(int guideMode, final boolean isGPSNullNow) {
        boolean isCarToCenterHasRoute = EngineApi.SYS_IsCarToCenter();

        if (panelHolder != null) {
            panelHolder.setOverlayShown(false);
        }
        logEvent(102);
        mMapPickInfo = null;

        int guideSequence = EngineApi.RG_GetSequenceNo();
        // A new sequence number means a new route, whose guide info is read again.
        boolean hasGuideInfo = guideSequence != lastGuideSequence;
        // E.g. last 0 and engine 3: the path is cleared and refetched and the loader asked to
        // refetch; the next tick sees 3 again and does neither.
        lastGuideSequence = guideSequence;
        startGuideIfAble(hasGuideInfo, guideSequence);
        refreshGuideInfo(EngineApi.RG_IsAble());

        if (panelHolder != null) {
            MultiLanesWidget widget = panelHolder.getLanesWidget();
            if (widget != null) {
                widget.setLaneVisible(true);
            }
        }

        updateZoomState(guideMode);
        updateDemoBar(guideMode);
        updateRoadPanel(guideMode);

        if (panelHolder != null) {
            SpeedPanel panel = panelHolder.getSpeedPanel();
            if (panel != null) {
                panel.updateSpeed(guideMode, isGPSNullNow);
            }
        }

        if (panelHolder != null) {
            // Road info gets the city text from its first space on and the mileage, either of
            // which can be empty.
            panelHolder.updateRoadInfo(isCarToCenterHasRoute, getCityPrefix(), getMileage());
        }

        refreshRemainInfo();
        // A new route asks the loader to refetch by reroute; otherwise cameras and events are only
        // recalculated.
        refreshOverlays(EngineApi.RG_IsAble(), hasGuideInfo);

        if (panelHolder != null) {
            panelHolder.updateGuideMode(guideMode, isInMultiWindowMode());
        }
    }

    /**
     * Sends the app to the home screen instead of finishing; used by the back key. An
     * IllegalArgumentException from startActivity is printed.
     */
    private void goHome() {
        try {
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only modes 0 and 1 set an angle; used by pinch handling.
     */
    private void applyCameraAngle(int cameraMode) {
        if (cameraMode == 0 || cameraMode == 1) {
            CitusApi.ZoomFactor.SetCameraAngle(cameraMode);
        }
    }

    /**
     * Driving mode 4 uses angle 0; modes 2 and 3 keep whatever angle the engine has.
     */
    private void applyCameraAngleForMode(int mode) {
        if (mode == 0 || mode == 1) {
            CitusApi.ZoomFactor.SetCameraAngle(mode);
        } else if (mode == 4) {
            CitusApi.ZoomFactor.SetCameraAngle(0);
        }
    }

    /**
     * Writes the current saved mode back with the flag false, then reapplies it through
     * resetZoomMode.
     */
    private void refreshMapState() {
        SettingEngine.setMapViewMode(this, SettingEngine.getMapViewMode(this), false);
        resetZoomMode();
    }

    /**
     * A touch counts as near when both axes moved at most 10 px; e.g. down (100, 100) and up (108,
     * 95) is near, up (112, 100) is not.
     */
    private boolean isTouchNearOrigin(float x2, float y2) {
        final float xDist = Math.abs(x2 - touchDownX);
        final float yDist = Math.abs(y2 - touchDownY);
        return xDist <= 10.0F && yDist <= 10.0F;
    }

    /**
     * Runs only when there is no geo scheme data and no pending target. On engine ready the
     * navigation destination is rebuilt; a timeout does nothing.
     */
    private void checkEngineThenGps() {
        if (GeoSchemeDecoder.isEmpty() && pendingTarget == null) {
            EngineApi.checkEngineReady(this, new EngineApi.EngineReadyCallback() {
                @Override
                public void onEngineReady() {
                    resetZoomModeFromEngine();
                }

                @Override
                public void onCheckTimeOut() {
                }
            });
        }
    }

    /**
     * Once the engine is ready, an address on the target is resolved to coordinates and stored.
     * Status 0 clears both target managers, sets the destination and drops the target; status 1 to
     * 3 starts onAutoNavito and drops it; any other nonzero status leaves it pending.
     */
    private void checkPendingRoute() {
        if (pendingTarget != null) {
            EngineApi.checkEngineReady(this, new EngineApi.EngineReadyCallback() {
                @Override
                public void onEngineReady() {
                    TargetInfo target = companion.getTarget();
                    if (target != null) {
                        companion.storeTarget(resolveTargetPoint(target));
                    }
                    TargetInfo resolved = companion.getTarget();
                    if (resolved != null) {
                        int status = resolved.getStatus();
                        if (status != 0) {
                            if (status == 1 || status == 2 || status == 3) {
                                onAutoNavito(resolved.getStatus());
                                companion.clearTarget();
                            }
                        } else {
                            NaviEngine.getNaviTargetManger().clearAllPosition();
                            NaviEngine.getSimulatetargetManager().clearAllPosition();
                            prepareNavi_SetDest();
                            companion.clearTarget();
                        }
                    }
                }

                @Override
                public void onCheckTimeOut() {
                }
            });
        }
    }

    /**
     * Pinches can switch modes only in north-up, bird-eye or driving. A ratio above 1 counts as
     * zooming in, e.g. 1.1 in driving mode may switch to bird-eye.
     */
    private void applyScaleFromListener(float scaleModType) {
        if (viewMode == 1 || viewMode == 0 || viewMode == 4) {
            applyCameraAngle(viewMode);
            tryZoom(true, scaleModType > 1.0F);
        }
    }

    private void checkRouteState() {
        // The saved route follows the guide only when no target is pending. A pending target
        // discards the saved route instead.
        if (pendingTarget == null) {
            checkRouteGuideState();
        } else {
            TargetBackupHelper.ClearTargetFile();
        }
    }

    private void applyModeChange() {
        SettingEngine.checkReloadMapViewMode(this);
    }

    /**
     * Loader commands go out before the loader is started, and updateRouteOverlays does nothing
     * without a loader, so on the tick that creates it no command is sent.
     */
    private void refreshOverlays(boolean routeAvailable, boolean hasGuideInfo) {
        updateRouteOverlays(hasGuideInfo);
        if (routeAvailable) {
            startCmsLoader();
        }
    }

    /**
     * Reapplies the current mode with the finger flag false and its stored zoom kept; values
     * outside 0 to 4 change nothing. Called by refreshMapState, recenterMap and the demo bar's
     * stop.
     */
    public void resetZoomMode() {
        switch (viewMode) {
            case 0:
                setNorthUpMode(false);
                break;
            case 1:
                setBirdEyeMode(false, false);
                break;
            case 2:
                setHeadingUpMode(false);
                break;
            case 3:
                setTiltMode(false);
                break;
            case 4:
                setDrivingMode(false, false);
                break;
        }
    }

    // Switches between bird-eye (mode 1) and driving (mode 4) view once the zoom crosses the threshold.
    private boolean tryZoom(boolean isFinger, boolean isZoomIn) {
        int count = 0;
        boolean isBirdView = viewMode == 1;
        boolean isDrivingView = viewMode == 4;
        boolean isMapZoomOut = !isZoomIn;
        // Pinches and buttons use separate thresholds. Bird-eye zooming out switches once the
        // engine zoom info reaches change2Driving; driving zooming in switches once it falls to
        // change2Bird.
        int change2Driving = isFinger ? CitusApi.ZoomFactor.FINGER_SCALE_DRIVING_CHANGE_TO_BRID_ZOOM_FACTOR
                : CitusApi.ZoomFactor.DRIVING_CHANGE_TO_BRID_ZOOM_FACTOR;
        int change2Bird = isFinger ? CitusApi.ZoomFactor.FINGER_SCALE_BRID_CHANGE_TO_DRIVING_ZOOM_FACTOR
                : CitusApi.ZoomFactor.BRID_CHANGE_TO_DRIVING_ZOOM_FACTOR;

        // This edition never switches modes by zoom, so the caller does its plain zoom step.
        if (DeviceHelper.Edition.isA5i2D(this)) {
            return false;
        }

        if (isBirdView && isMapZoomOut) {
            if (CitusApi.MV_GetZoomInfo() >= change2Driving) {
                setDrivingMode(isFinger, true);
                // Button zooms then apply a fixed step count: n above 0 gives n zoom-ins, n below
                // 0 gives |n| zoom-outs. E.g. n = -3: last = -2, i goes 0, -1, -2, giving three
                // zoom-outs before the break.
                if (!isFinger) {
                    int zoomCount = CitusApi.ZoomFactor.BRID_MODE_ZOOM_COUNT;
                    if (zoomCount > 0) {
                        for (int i = 0; i < zoomCount; i++) {
                            EngineApi.UI_ZoomIn();
                        }
                    } else if (zoomCount < 0) {
                        int last = zoomCount + 1;
                        if (last <= 0) {
                            int i = 0;
                            while (true) {
                                EngineApi.UI_ZoomOut();
                                if (i == last) {
                                    break;
                                }
                                i--;
                            }
                        }
                    }
                }
                // Returning true tells the caller its own zoom step is already done; the center
                // shift and camera angle are reapplied for the new mode.
                updateZoomState(NaviEngine.getGuideMode());
                CitusApi.ZoomFactor.SetCameraAngle(0);
                return true;
            }
        } else if (isDrivingView && isZoomIn && CitusApi.MV_GetZoomInfo() <= change2Bird) {
            setBirdEyeMode(isFinger, true);
            // Same step logic with DRIVING_MODE_ZOOM_COUNT; count starts at 0 for either loop.
            if (!isFinger) {
                int zoomCount = CitusApi.ZoomFactor.DRIVING_MODE_ZOOM_COUNT;
                if (zoomCount > 0) {
                    for (; count < zoomCount; count++) {
                        EngineApi.UI_ZoomIn();
                    }
                } else if (zoomCount < 0) {
                    int last = zoomCount + 1;
                    if (last <= 0) {
                        while (true) {
                            EngineApi.UI_ZoomOut();
                            if (count == last) {
                                break;
                            }
                            count--;
                        }
                    }
                }
            }
            updateZoomState(NaviEngine.getGuideMode());
            CitusApi.ZoomFactor.SetCameraAngle(viewMode);
            return true;
        }
        return false;
    }

    /**
     * Stops the decoder only when the panel is visible and marked as decoding.
     */
    private void hideCctvIfShown() {
        if (panelHolder != null) {
            CctvPanelView view = panelHolder.getCctvPanel();
            if (view != null && view.isShown() && view.getIsCctvDecodeWorking()) {
                cancelCctvLoad();
            }
        }
    }

    /**
     * Opens the favorite name editor only when FavoriteHelper reports the edit dialog pending,
     * passing the added favorite's name.
     */
    private void openFavNameEdit() {
        if (FavoriteHelper.getHasOpenEditFavDialog()) {
            Intent intent = new Intent();
            intent.setClass(this, UiInfoFavNameEdit.class);
            Bundle bundle = new Bundle();
            bundle.putString("fav_name", mFavoriteHelper.getAddedFavName());
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_FAV_NAME);
        }
    }

    /**
     * Engine command 15 is the same one the demo bar's play/pause sends. Here it goes out only for
     * a running demo that is neither paused nor stopped, and the shared state is marked paused so
     * the next call sends nothing.
     */
    private void pauseDemoIfNeeded() {
        boolean isSimulating = NaviEngine.isDemoMode();
        boolean isPaused = DemoBarWidget.DemoBarState.isPaused();
        boolean isFinished = DemoBarWidget.DemoBarState.isStopped();
        if (isSimulating && !isPaused && !isFinished) {
            EngineApi.ApiProxy_execute(15);
            DemoBarWidget.DemoBarState.setPaused(true);
        }
    }

    /**
     * Needs an existing loader. A new route requests data by reroute; otherwise cameras and events
     * are recalculated only where their settings allow.
     */
    private void updateRouteOverlays(boolean hasGuideInfo) {
        GetTotalTMCInfoThread cmsService = TMC_CCTV.getCmsLoader();

        if (cmsService != null) {
            if (hasGuideInfo) {
                cmsService.sendCommand(GetTotalTMCInfoThread.MSG_GET_TMC_DATA_BY_REROUTE, GetTotalTMCInfoThread.DELAY_TIME_NONE);
            } else {
                if (isCctvEnabled) {
                    cmsService.sendCommand(GetTotalTMCInfoThread.MSG_CALC_CAMERA_TO_SHOW, GetTotalTMCInfoThread.DELAY_TIME_NONE);
                }
                if (isCctvAllowed) {
                    cmsService.sendCommand(GetTotalTMCInfoThread.MSG_CALC_TMC_EVENT_TO_SHOW, GetTotalTMCInfoThread.DELAY_TIME_NONE);
                }
            }
        }
    }

    private void setEngineNotNow() {
        EngineApi.setIsNowTimeProc(false);
    }

    /**
     * Returns the city name from its first space on, plus a trailing space; e.g. abc def gives a
     * result starting with a space, then def and a space. A name without a space, or one the check
     * rejects, gives an empty string.
     */
    private String getCityPrefix() {
        String cityName = EngineApi.getCityName();
        if (Utility.checkStringNotEmpty(cityName)) {
            if (cityName.indexOf(" ") >= 0) {
                return cityName.substring(cityName.indexOf(" "), cityName.length()) + " ";
            }
        }
        return "";
    }

    /**
     * Keeps the screen on while resumed; onPause clears the flag.
     */
    private void setScreenOn(boolean on) {
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * One decimal plus k, e.g. 12.34 gives 12.3k; a negative value gives an empty string.
     * String.format uses the default locale's decimal separator.
     */
    private String getMileage() {
        float mileage = EngineApi.SYS_SearchRoadMileageNumber_CurrentPos();
        String text;
        if (mileage >= 0.0F) {
            text = String.format("%.1fk", mileage);
        } else {
            text = "";
        }
        return text;
    }

    private void syncFromActivity() {
        // No previous instance means a first launch, so nothing is copied.
        if (getLastCustomNonConfigurationInstance() == null) {
            return;
        }
        // The instance this one replaces, handed on by onRetainCustomNonConfigurationInstance. The
        // demo bar state, saved state and pick are copied from it.
        MapViewActivity activity = (MapViewActivity) getLastCustomNonConfigurationInstance();
        if (activity != null) {
            if (activity.panelHolder != null) {
                DemoBarWidget widget = activity.panelHolder.getDemoBar();
                if (widget != null) {
                    demoTranslated = widget.getDemoTranslated();
                }
            }
            savedState = activity.savedState;
            mMapPickInfo = activity.mMapPickInfo;
        }
    }

    /**
     * Hands this whole instance to its replacement across a configuration change; syncFromActivity
     * reads its fields.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return this;
    }

    private void openRouteList() {
        startActivity(RouteListActivity.createIntent(this));
    }

    /**
     * The superclass point is computed first; a pending target takes precedence and is consumed by
     * toTargetPoint.
     */
    @Override
    protected TargetPoint getTargetPoint() {
        TargetPoint point = super.getTargetPoint();
        TargetInfo target = pendingTarget;
        return target != null ? toTargetPoint(target) : point;
    }

    /**
     * Mutates and returns the given target. With a non-empty address that the search finds, map
     * coordinates are converted to WGS84 lat/lon and the address cleared; otherwise the target is
     * unchanged, and null stays null.
     */
    public TargetInfo resolveTargetPoint(TargetInfo targetInfo) {
        String mName = null;
        if (targetInfo != null) {
            mName = targetInfo.getAddress();
        }
        if (mName != null && mName.length() != 0) {
            NDB_RESULT result = SearchEngine.getNdbResultByAddress(mName);
            if (result != null) {
                KwPosition kwPosition = CitusApi.PROJ_MaptoWGS84(result.x, result.y);
                targetInfo.setLat(kwPosition.getLat());
                targetInfo.setLon(kwPosition.getLon());
                targetInfo.clearAddress();
            }
        }
        return targetInfo;
    }

    /**
     * A decoding panel first stops its stream and loses the decoding mark, then the panel hides.
     * Used when entry signs take over, on dismiss and detour, and in onDestroy.
     */
    public void hideCctvPanel() {
        if (panelHolder != null) {
            CctvPanelView view = panelHolder.getCctvPanel();
            if (view != null) {
                if (view.getIsCctvDecodeWorking()) {
                    hideCctvIfShown();
                    view.setCctvDecodeWorking(false);
                }
                if (panelHolder != null) {
                    panelHolder.hideView(view);
                }
            }
        }
    }

    /**
     * Engine-check callbacks may arrive off the UI thread, so dismissal is posted there.
     */
    public void dismissLoadingOnUi() {
        runOnUiThread(this::dismissLoadingDialog);
    }

    /**
     * PanelHolder is created after the superclass finds its views, and the pick helper is built on
     * its pick panel.
     */
    @Override
    public void findViews() {
        super.findViews();
        panelHolder = new PanelHolder(this);
        Context applicationContext = getApplicationContext();
        mMapPickerHelper = MapPickHelper.createByViewGroup(applicationContext, panelHolder != null ? panelHolder.getPickPanel() : null);
    }

    /**
     * For a geo address request with a destination and an address, the address is looked up; a
     * miss shows the failure dialog, clears the geo data and keeps the targets. Otherwise both
     * target managers are cleared and the destination set again.
     */
    public void resetZoomModeFromEngine() {
        boolean mIsGeoAddressFrom = GeoSchemeDecoder.getGeoType() == GeoSchemeDecoder.GeoType.GEO_ADDRESS;
        boolean hasRoute = NaviEngine.getNaviTargetManger().getDestPosition() != null;
        boolean isGeoLocationNotNull = GeoSchemeDecoder.getSystemNavigtaionAddress() != null;

        if (mIsGeoAddressFrom && hasRoute && isGeoLocationNotNull) {
            NDB_RESULT ndbResult = SearchEngine.getNdbResultByAddress(GeoSchemeDecoder.getSystemNavigtaionAddress());
            if (ndbResult == null) {
                DialogAgent.getSystemNavigationFailDialog(this).show();
                GeoSchemeDecoder.clear();
                return;
            }
            GeoSchemeDecoder.setCitusDbResult(ndbResult);
        }

        NaviEngine.getNaviTargetManger().clearAllPosition();
        NaviEngine.getSimulatetargetManager().clearAllPosition();
        prepareNavi_SetDest();
    }

    /**
     * Used before opening the menu: unregisters the timer so no ticks run, holds rendering, clears
     * engine handlers and pauses a running demo.
     */
    protected void stopMapUpdates() {
        inForeground = false;
        EngineApi.setTimerHandler(null);
        EngineApi.MV3D_WaitRendering(true);
        EngineApi.clearHandler();
        pauseDemoIfNeeded();
        EngineApi.setMapViewInForeground(false);
    }

    /**
     * Bundle extras go through readBundle when present.
     */
    @Override
    public void getBundle(Bundle bundle) {
        super.getBundle(bundle);
        if (bundle != null) {
            readBundle(bundle);
        }
    }

    /**
     * Counterpart of stopMapUpdates; onResume calls it in the engine-created branch.
     */
    protected void startMapUpdates() {
        inForeground = true;
        EngineApi.setTimerHandler(timerHandlerCallback);
        EngineApi.MV3D_WaitRendering(false);
        EngineApi.setMapViewInForeground(true);
        EngineApi.setToForeground();
    }

    /**
     * Wires panel controls after the superclass. Each lookup is null-checked, so a missing view
     * just skips its listener.
     */
    @Override
    public void setListener() {
        super.setListener();

        if (panelHolder != null) {
            LinearLayout pickPanel = panelHolder.getPickPanel();
            if (pickPanel != null) {
                pickPanel.setOnClickListener(view -> {
                });
            }
        }

        if (panelHolder != null) {
            Button button = panelHolder.getRecenterButton();
            if (button != null) {
                button.setOnClickListener(view -> recenterMap());
            }
        }

        if (panelHolder != null) {
            NaviInfoPanel panel = panelHolder.getInfoPanel();
            if (panel != null) {
                Button nearRoadButton = panel.bridgeSwitchButton;
                if (nearRoadButton != null) {
                    nearRoadButton.setOnClickListener(view -> {
                        // Switches to the near road the engine found.
                        EngineApi.IPC_ChangeRoad(0);
                    });
                }
            }
        }

        if (panelHolder != null) {
            Button button = panelHolder.getModeButton();
            if (button != null) {
                button.setOnClickListener(buttonClickListener);
            }
        }

        if (panelHolder != null) {
            NaviInfoPanel panel = panelHolder.getInfoPanel();
            if (panel != null) {
                Button modeButton = panel.multiFunctionButton;
                if (modeButton != null) {
                    modeButton.setOnClickListener(buttonClickListener);
                }
            }
        }

        if (panelHolder != null) {
            DemoBarWidget widget = panelHolder.getDemoBar();
            if (widget != null) {
                widget.setDemoBarInterface(new DemoBarWidget.DemoBarListener() {

                    // onFast sends its speed-up command only while engine integer 4 is below this
                    // value.
                    private final int threshold = 200;

                    @Override
                    public void onSlow() {
                        EngineApi.ApiProxy_execute(13);
                    }

                    // Stopping the demo also ends routing, clears both target managers, the search
                    // mark and traffic state, then reapplies the current mode.
                    @Override
                    public void onStop() {
                        EngineApi.ApiProxy_execute(16);
                        NaviEngine.stopRouting();
                        NaviEngine.getNaviTargetManger().clearAllPosition();
                        NaviEngine.getSimulatetargetManager().clearAllPosition();
                        logEvent(103);
                        CitusApi.Map.clearSearchMark();
                        TMC_CCTV.reset();
                        resetZoomMode();
                    }

                    @Override
                    public void onFast() {
                        if (EngineApi.ApiProxy_getInteger(4, 0) < threshold) {
                            EngineApi.ApiProxy_execute(14);
                        }
                    }

                    @Override
                    public void onPlayPause() {
                        EngineApi.ApiProxy_execute(15);
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags during a demo move it: the engine scrolls to progress
                        // out of max, lane and CPF state reset, guide mode 1 resets the extended
                        // mode, and auto level pauses with argument 10.
                        if (fromUser && NaviEngine.isDemoMode()) {
                            EngineApi.RG_DemoScroll(progress, seekBar.getMax());
                            EngineApi.LANE_Reset();
                            EngineApi.CPF_Reset();
                            if (NaviEngine.getGuideMode() == 1) {
                                EngineApi.SYS_SetExtMode(0);
                            }
                            EngineApi.UI_GoCurrent();
                            EngineApi.SYS_PauseAutoLevel(10);
                        }
                    }
                });
            }
        }

        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());

        if (panelHolder != null) {
            View guideView = panelHolder.getGuideView();
            if (guideView != null) {
                guideView.setOnClickListener(view -> openRouteList());
            }
        }

        if (panelHolder != null) {
            CctvPanelView view = panelHolder.getCctvPanel();
            if (view != null) {
                // Dismiss stops the stream and hides the panel; detour also avoids the road of the
                // camera shown.
                view.setOnCCTVClickListener(new CctvPanelView.CctvClickListener() {
                    @Override
                    public void onDismiss() {
                        CctvManager.forceStopCCTV();
                        hideCctvPanel();
                    }

                    @Override
                    public void onDetour() {
                        CctvManager.forceStopCCTV();
                        hideCctvPanel();
                        int detourWay = CctvManager.getCurrrentRoadId();
                        startAvoidanceRouting(detourWay);
                    }
                });
            }
        }

        if (panelHolder != null) {
            NaviInfoPanel panel = panelHolder.getInfoPanel();
            if (panel != null) {
                View compass = panel.compassView;
                if (compass != null) {
                    // Same GPS status screen as in setupNavigation's rebuild callback; NO_HISTORY
                    // keeps it out of the back stack.
                    compass.setOnClickListener(view -> {
                        Intent intent = new Intent(this, UiGPSStatus.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    });
                }
            }
        }

        if (panelHolder != null) {
            CompassPinView compassPin = panelHolder.getCompassPin();
            if (compassPin != null) {
                compassPin.setOnClickListener(view -> {
                    Intent intent = new Intent(MapViewActivity.this, UiGPSStatus.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                });
            }
        }

        if (panelHolder != null) {
            SafetyMaskView view = panelHolder.getSafetyMask();
            if (view != null) {
                // Tapping the mask repeats the warning unless in picture-in-picture.
                view.setOnClicking(new SafetyMaskView.MaskClickListener() {
                    @Override
                    public void onMaskClick() {
                        if (!isInPictureInPictureMode()) {
                            SafetyMode.showWarning(MapViewActivity.this);
                        }
                    }
                });
            }
        }
    }

    @Override
    public String getPageViewName() {
        return getString(R.string.ga_page_view_navi);
    }

    /**
     * Runs in onCreate; a reroute request from the bundle starts an avoidance plan with no
     * arguments.
     */
    protected final void refreshGuideFlag() {
        if (rerouteFlag) {
            new AvoidRoutingPlanTask(this).executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 109 is the request code onClickMenu uses; the menu returning OK closes the map.
        if (requestCode == 109 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Like goHome but with FLAG_ACTIVITY_NEW_TASK, catching AndroidRuntimeException instead.
     */
    public void onClickMapGoBackground(View view) {
        try {
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } catch (AndroidRuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Timer ticks stop before the menu opens; onResume restarts them when the map returns.
     */
    public void onClickMenu(View view) {
        stopMapUpdates();
        startActivityForResult(new Intent(this, UINaviMenuA5i.class), 109);
    }

    /**
     * Only with route guidance. Cycles 0, 1, 2 and back: e.g. 2 gives (2 + 1) % 3 = 0.
     */
    public void onClickRemain(View view) {
        if (EngineApi.RG_IsAble()) {
            remainType = (remainType + 1) % 3;
            MapViewPrefs.setRemainType(this, remainType);
            updateRemainPanel(remainType);
        }
    }

    /**
     * Rebuilds the layout only when the engine exists, treating the new orientation's landscape
     * flag as the layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (EngineApi.hasEngineCreated()) {
            setupNavigation(isInMultiWindowMode(), newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Marks the map as in foreground for the engine first; data from any previous instance is
     * copied before settings and layout are built, and the surface callback is attached last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EngineApi.setMapViewInForeground(true);
        EngineApi.MV3D_SetDisplayCarMode(false);
        EngineApi.mapViewInitComplete(true);

        // setupNavigation below replaces this helper again through createMapHelper.
        mapHelper = new MapHelper(this);
        mapHelper.setListener(mapHelperListener);

        syncFromActivity();
        refreshDisplayState();
        logEvent(103);
        setupNavigation(isInMultiWindowMode(), isMapFullscreen());
        refreshGuideFlag();
        setEngineNotNow();
        startTimer();
        openFavNameEdit();
        refreshMapState();

        buildNaviButtonList();
        attachSurfaceCallback();
    }

    /**
     * hideCctvPanel stops a running stream; stopTmcThread quits the loader and resets camera and
     * event state.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map is marked inactive before the traffic loader is stopped.
        EngineApi.setMapViewInForeground(false);
        hideCctvPanel();
        TMC_CCTV.stopTmcThread();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Non-back keys go to the superclass first, and ones it does not handle return false. Back
        // stores the guided route, goes home and returns true, so the activity is not finished.
        if (keyCode != KeyEvent.KEYCODE_BACK && super.onKeyDown(keyCode, event)) {
            return true;
        }
        // Back saves the route being guided and sends the app home instead of finishing this
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (EngineApi.RG_IsAble()) {
                TargetBackupHelper.UpdateTargetToFile();
            }
            goHome();
            return true;
        }
        return false;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        EngineApi.hasEngineCreated();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent; its extras go through readBundle.
        setIntent(intent);
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            readBundle(extras);
        }
    }

    @Override
    public void onPause() {
        MapHelper helper = mapHelper;
        if (helper != null) {
            helper.dismiss();
        }
        setScreenOn(false);
        // In multi-window the map stays visible, so rendering and the demo carry on there.
        if (!isInMultiWindowMode()) {
            EngineApi.MV3D_WaitRendering(true);
            EngineApi.clearHandler();
            pauseDemoIfNeeded();
        }
        super.onPause();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setScreenOn(true);
        // Without an engine, startEngineCheck shows the loading dialog and calls onResume again
        // when ready.
        if (!EngineApi.hasEngineCreated()) {
            startEngineCheck();
        } else {
            setupNavigation(isInMultiWindowMode(), isMapFullscreen());
            EngineApi.setTimerHandler(timerHandlerCallback);
            EngineApi.setToForeground();
            inForeground = true;
            refreshDisplayState();
            startMapUpdates();
            EngineApi.MV3D_WaitRendering(false);
            if (panelHolder != null) {
                View view = panelHolder.getMapView();
                if (view != null) {
                    view.refreshDrawableState();
                }
            }
            if (panelHolder != null) {
                View view = panelHolder.getMapView();
                if (view != null) {
                    view.invalidate();
                }
            }
            refreshMapState();
            setEngineNotNow();
            checkPendingRoute();
            checkEngineThenGps();
            checkRouteState();
            // Reset on every engine-created resume.
            LauncherRequiredTarget.IS_OPEN_FROM_LAUNCHER = false;
            if (Utility.isNetworkWorking(this)) {
                MemberHelper.syncAgainIfPreviousFail(this);
            }
            EngineApi.setMapViewInForeground(true);
            MyLocationManager.registerRequestLocationUpdateWhileOnresume(this);
            if (com.tortafen.ui.settings.FeatureFlags.isVoiceEnabled(this)) {
                setupNaviPanelClick();
            }
            updateSafetyMask();
        }
        // Posted in both branches, so one second after any resume the map recenters, even while
        // the engine check is still running.
        handler.postDelayed(this::recenterMap, 1000L);
    }

    // UI_OnTouch codes: 512 move, 513 down, 514 up; UI_OnRotate 522 applies a rotation delta.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector is not fed during two-finger panning. The engine timer lock is held
        // while the event is handled and released on every return path.
        if (touchState != 2) {
            ScaleGestureDetector detector = scaleDetector;
            if (detector != null) {
                detector.onTouchEvent(event);
            }
        }

        final boolean isCarToCenter = EngineApi.SYS_IsCarToCenter();
        EngineApi.setTimerLock(true);

        final int action = event.getAction();
        int pointerCount = event.getPointerCount();

        if (pointerCount == 1) {

            float x = event.getX();
            float y = event.getY();

            int[] location = new int[2];
            if (panelHolder != null) {
                SurfaceView surfaceView = panelHolder.getSurfaceView();
                if (surfaceView != null) {
                    surfaceView.getLocationOnScreen(location);
                }
            }

            // Event coordinates minus the surface's screen position give surface-relative points.
            float xFix = x - location[0];
            float yFix = y - location[1];

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    isDragging = true;
                    isTouchMoving = false;
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    EngineApi.SYS_PauseMoveCenter();
                    EngineApi.UI_OnTouch(513, (int) xFix, (int) yFix, 0);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    if (isDragging) {
                        EngineApi.UI_OnTouch(514, (int) xFix, (int) yFix, 0);
                    }

                    final boolean isNearOrigin = isTouchNearOrigin(event.getX(), event.getY());
                    // A tap is an up with no move, or one ending within 10 px of the down point,
                    // while the car is not centered. In multi-window a negative x is shifted right
                    // by the side width.
                    if ((!isTouchMoving || isNearOrigin) && !isCarToCenter) {
                        if (isInMultiWindowMode() && xFix < 0.0F) {
                            if (panelHolder != null) {
                                xFix += (float) panelHolder.getSideWidth();
                            }
                        }
                        pickMapPoint((int) xFix, (int) yFix);
                    }

                    isTouchMoving = false;
                    isDragging = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    isTouchMoving = true;
                    if (isDragging) {
                        // Single-finger drags are not sent while a pinch is in progress.
                        if (!scaleDetector.isInProgress()) {
                            EngineApi.UI_OnTouch(512, (int) xFix, (int) yFix, 0);
                        }
                    }
                    break;
            }

        } else if (pointerCount == 2) {

            isDragging = false;
            isTouchMoving = true;

            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    if (touchState == 0) {
                        // The first move classifies the gesture by each finger's Y change since
                        // the oldest history sample. Both within 0.5 px stays unclassified; both
                        // past 0.5 px the same way pans when the car is not centered; anything
                        // else rotates. E.g. 3 and 2.5 pans, 3 and -2 rotates, and a pinch in
                        // progress always rotates.
                        float yd0 = 0.0f;
                        float yd1 = 0.0f;
                        try {
                            if (event.getHistorySize() > 1) {
                                yd0 = event.getAxisValue(MotionEvent.AXIS_Y, 0) - event.getHistoricalAxisValue(MotionEvent.AXIS_Y, 0, 0);
                                yd1 = event.getAxisValue(MotionEvent.AXIS_Y, 1) - event.getHistoricalAxisValue(MotionEvent.AXIS_Y, 1, 0);
                            }
                        } catch (Exception err) {
                            err.printStackTrace();
                        }

                        if (!scaleDetector.isInProgress() && yd0 < 0.5f && yd0 > -0.5f && yd1 < 0.5f && yd1 > -0.5f) {
                            touchState = 0;
                        } else if (!scaleDetector.isInProgress() && !isCarToCenter &&
                                ((yd0 > 0.5f && yd1 > 0.5f) || (yd0 < -0.5f && yd1 < -0.5f))) {
                            touchState = 2;
                            EngineApi.MV3D_SetPanning(true);
                        } else {
                            touchState = 1;
                            // Rotation starts at the midpoint between the fingers, with the atan2
                            // angle in radians as the reference.
                            rotationAngle = Math.atan2(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                            float sumX = event.getX(0) + event.getX(1);
                            float half = 2;
                            EngineApi.MV3D_BeginRotate((int) (sumX / half),
                                    (int) ((event.getY(0) + event.getY(1)) / half));
                            EngineApi.UI_OnRotate(513, 0);
                        }
                    }

                    if (touchState == 1) {
                        if (event.getHistorySize() > 0) {
                            final double angle = Math.atan2(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                            // The engine gets the change since the previous move, so successive
                            // deltas add up to the full turn.
                            EngineApi.UI_OnRotate(522, angle - rotationAngle);
                            rotationAngle = angle;
                        }
                    } else if (touchState == 2 && event.getHistorySize() > 1) {
                        event.getAxisValue(MotionEvent.AXIS_Y, 0);
                        event.getHistoricalAxisValue(MotionEvent.AXIS_Y, 0, event.getHistorySize() - 1);
                    }
                    break;
                // A second pointer going down keeps the current state.
                case MotionEvent.ACTION_POINTER_2_DOWN:
                    break;
                default:
                    // Any other two-finger action ends the rotation or pan and returns to
                    // unclassified.
                    if (touchState == 1) {
                        EngineApi.UI_OnRotate(514, 0);
                        EngineApi.MV3D_EndRotate();
                    } else if (touchState == 2) {
                        EngineApi.MV3D_SetPanning(false);
                    }
                    touchState = 0;
                    break;
            }

        } else if (pointerCount == 3 && MapViewPrefs.isThreeFingerEnabled(this)) {
            isTouchMoving = true;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // A move with the gesture inactive falls through to the release case, where
                    // nothing happens.
                    if (isThreeFingerActive) {
                        EngineApi.setTimerLock(false);
                        return true;
                    }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_POINTER_UP:
                    if (isThreeFingerActive) {
                        float toucyY0 = event.getY(0);
                        float toucyY1 = event.getY(1);
                        float toucyY2 = event.getY(2);
                        // The threshold is a tenth of the screen height in whole pixels, e.g. 1920
                        // gives 192. When all three fingers pass it with the network down, the
                        // toast shows and the gesture stays active.
                        float pixelValue = getScreenHeight() / 10;
                        // three-finger swipe without network
                        if (Math.abs(touchY0 - toucyY0) > pixelValue && Math.abs(touchY1 - toucyY1) > pixelValue
                                && Math.abs(touchY2 - toucyY2) > pixelValue
                                && !DeviceHelper.Edition.isA5i2D(this) && !Utility.isNetworkWorking(this)) {
                            Toast.makeText(this, R.string.please_check_network, Toast.LENGTH_SHORT).show();
                            EngineApi.setTimerLock(false);
                            return true;
                        }
                        isThreeFingerActive = false;
                        EngineApi.setTimerLock(false);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The third pointer going down records the starting Y of every finger.
                    isThreeFingerActive = true;
                    touchY0 = event.getY(0);
                    touchY1 = event.getY(1);
                    touchY2 = event.getY(2);
                    EngineApi.setTimerLock(false);
                    return true;
            }
        }

        if (panelHolder != null) {
            View view = panelHolder.getMapView();
            if (view != null) {
                view.refreshDrawableState();
            }
        }
        if (panelHolder != null) {
            View view = panelHolder.getMapView();
            if (view != null) {
                view.invalidate();
            }
        }
        EngineApi.setTimerLock(false);
        updateMapPickMarker();

        // Every path reaching here redraws the map view, releases the timer lock and refreshes the
        // pick marker before the superclass sees the event.
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system bars are hidden again each time the window regains focus.
        if (hasFocus) {
            hideSystemBar(this);
        }
    }

    /**
     * Shows the extra icon inside the pick panel.
     */
    public void refreshPickPanel() {
        View view = null;
        if (panelHolder != null) {
            LinearLayout pickPanel = panelHolder.getPickPanel();
            if (pickPanel != null) {
                view = pickPanel.findViewById(R.id.listitem_poi_extra_ic);
            }
        }
        if (panelHolder != null) {
            panelHolder.showView(view);
        }
    }

    /**
     * Event codes become panel state; before findViews there is no panel and nothing happens.
     */
    public void logEvent(int eventCode) {
        if (panelHolder != null) {
            panelHolder.setState(eventCode);
        }
    }

    /**
     * The static entry points delegate to the companion instance.
     */
    public static Intent createIntent(final Context context) {
        return companion.createIntent(context);
    }

    public static Intent createIntentNoStack(final Context context) {
        return companion.createIntentNoStack(context);
    }

    public static void resetDemoPause() {
        companion.dismissDemoBar();
    }

    public static void setCompanionTarget(TargetInfo info) {
        companion.setTarget(info);
    }

    public static void clearCompanionTarget() {
        companion.clearTarget();
    }

    @Override
    public int getLayoutId() {
        return R.layout.map_activity;
    }

    /**
     * The map screen has no share title, share content or POI id.
     */
    @Override
    public String getShareTitle() {
        return null;
    }

    @Override
    public String getShareContent() {
        return null;
    }

    @Override
    public String getPoiId() {
        return null;
    }

    /**
     * The traffic loader of the map screen: one TMC thread at a time, plus the camera and event
     * state it reports into.
     */
    public static final class TMC_CCTV {
        /**
         * At most one loader is referenced: startCmsLoader creates it only when this is null, and
         * releaseCmsLoader or stopTmcThread clears it.
         */
        private static GetTotalTMCInfoThread cmsLoader;
        private static int cctvSpeed;

        // What the CCTV panel shows of the camera found last.
        static final CctvPanelView.CctvInfo cctvInfo = new CctvPanelView.CctvInfo() {
            public String getName() { return CctvManager.getCurCctvName(); }
            public String getSpeedText() { return CctvManager.getCurCctvSpeed(); }
            // The speed level is fixed at 0; the speed comes from the last setCctvSpeed.
            public int getSpeedLevel() { return 0; }
            public int getSpeed() { return cctvSpeed; }
        };

        /**
         * Keeps the local speed and CctvManager's speed in step.
         */
        static void setCctvSpeed(int speed) {
            cctvSpeed = speed;
            CctvManager.setCurCctvSpeed(speed);
        }

        static GetTotalTMCInfoThread getCmsLoader() {
            return cmsLoader;
        }

        static void createCmsLoader(Context context, GetTotalTMCInfoThread.FetchTmcDataCallBack callBack) {
            cmsLoader = new GetTotalTMCInfoThread(context, callBack);
        }

        static void releaseCmsLoader() {
            cmsLoader = null;
        }

        /**
         * Called by startTimer, which catches the exception a second start throws.
         */
        static void start() {
            if (cmsLoader != null) {
                cmsLoader.start();
            }
        }

        static void reset() {
            CctvManager.forceStopCCTV();
            TmcEventManager.reset();
        }

        /**
         * Asks the loader to quit and drops the reference at once; camera and event state reset
         * even without a loader.
         */
        public static void stopTmcThread() {
            if (cmsLoader != null) {
                cmsLoader.sendCommand(GetTotalTMCInfoThread.MSG_QUIT, GetTotalTMCInfoThread.DELAY_TIME_NONE);
                cmsLoader = null;
            }
            reset();
        }
    }

    /**
     * Groups the static target and intent helpers; all target writes go through storeTarget.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Also clears LauncherRequiredTarget.launcherRequired, not just the stored target.
         */
        public final void clearTarget() {
            LauncherRequiredTarget.launcherRequired = null;
            storeTarget(null);
        }

        /**
         * FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing map instance in the
         * task.
         */
        public final Intent createIntent(final Context context) {
            Intent intent = new Intent(context, MapViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return intent;
        }

        /**
         * Builds the same intent as createIntent.
         */
        public final Intent createIntentNoStack(final Context context) {
            Intent intent = new Intent(context, MapViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return intent;
        }

        protected final TargetInfo getTarget() {
            return pendingTarget;
        }

        public final void dismissDemoBar() {
            DemoBarWidget.DemoBarState.reset();
        }

        public final void setTarget(final TargetInfo target) {
            storeTarget(target);
        }

        protected final void storeTarget(final TargetInfo target) {
            pendingTarget = target;
        }
    }

    /**
     * Divides each scale factor by the previous one, e.g. last 1.0 and factor 1.1 give 1.1, which
     * goes to the engine and to the mode switch check, which reads it as zooming in.
     */
    public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float lastScale = 1.0F;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float ratio = scaleFactor / lastScale;
            EngineApi.MV_OnScale(ratio, 1.0F);
            lastScale = scaleFactor;
            applyScaleFromListener(ratio);
            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Pinch start enables panning and begins a rotation around the focus, both undone in
            // onScaleEnd.
            EngineApi.MV3D_SetPanning(true);
            EngineApi.MV3D_BeginRotate((int) detector.getFocusX(), (int) detector.getFocusY());
            lastScale = detector.getScaleFactor();
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            EngineApi.MV3D_SetPanning(false);
            EngineApi.MV3D_EndRotate();
            super.onScaleEnd(detector);
        }
    }
}
