/*
 * Runs a native map engine on a SurfaceView for the info screens. The surface callbacks hand the
 * Surface to EngineApi. A single finger either drags the map or ends as a click at a screen point,
 * and a pinch becomes incremental zoom steps. onCreate forces north-up 2D mode. onPause turns the
 * engine's wait-rendering flag on and moves the map back to the current position; onResume turns
 * it off and asks the subclass to recenter.
 */
package com.tortafen.ui.info;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tortafen.R;
import com.tortafen.navi.SettingEngine;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.utility.DebugHelper;

public abstract class BaseMapActivity extends BaseInfoActivity implements
        SurfaceHolder.Callback {

    final int MAP_REFRESH_TIMER = 1000;
    protected SurfaceView mMapView;
    ScaleGestureDetector mScaleDetector;
    /**
     * Cleared when a pinch starts, so leftover single-pointer moves stop dragging the map until
     * the next single-finger DOWN.
     */
    boolean m_oneTouch;
    protected LinearLayout mLayoutPoiPanel;
    final String TAG = "BaseMapActivity";

    int end_x = 0;
    int end_y = 0;
    int start_x = 0;
    int start_y = 0;
    /**
     * Set by any single-pointer MOVE and cleared on DOWN and on release; it is also passed to
     * updatePoiPanelVisible after every event.
     */
    boolean bMoving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses mMapView, so findViews must already have assigned it by this point.
        addSurfaceCallback();

        // the 3D-version engines.so must work at 2D mode
        setMapTo2DMode();
    }

    void setMapTo2DMode() {
        // Sets north-up first, then reloads the map view mode through SettingEngine.
        EngineApi.MV3D_SetNorthup();
        SettingEngine.reloadMapViewMode();
    }

    @Override
    public void findViews() {
        super.findViews();
        mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        mMapView = (SurfaceView) findViewById(R.id.map_view);
        mLayoutPoiPanel = (LinearLayout) findViewById(R.id.layout_poi_info);
    }

    /**
     * layoutId goes to setBackgroundResource, so it must be a drawable or color resource, not a
     * layout.
     */
    protected void changeNaviAndFavBarBackground(int layoutId) {
        RelativeLayout layout = (RelativeLayout) ((ViewGroup) findViewById(R.id.layout_ui_map))
                .findViewById(R.id.poi_navi_bar_root_layout);
        layout.setBackgroundResource(layoutId);
    }

    @Override
    public void setListener() {
        super.setListener();

        mMapView.setOnTouchListener(new View.OnTouchListener() {
            float downX = 0;
            float downY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Every event goes to the pinch detector first; multi-pointer events skip the
                // switch but still reach updatePoiPanelVisible.
                mScaleDetector.onTouchEvent(event);
                int action = event.getAction();
                if (event.getPointerCount() == 1) {
                    float ptrX = event.getX();
                    float ptrY = event.getY();

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            m_oneTouch = true;
                            bMoving = false;
                            EngineApi.MV3D_OnMouseDown((int) ptrX, (int) ptrY);

                            onMapTouchDown();

                            downX = ptrX;
                            downY = ptrY;

                            break;

                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_OUTSIDE: {

                            // A release counts as a click when there was no MOVE or the finger
                            // stayed within 10 px on each axis: down (100,100) and up (108,95)
                            // gives a click, while up (115,100) after moving does not. CANCEL
                            // never counts as a click.
                            final boolean isLittleMoving = checkIsLittleMoving(event.getX(), event.getY(), downX, downY);

                            if (action != MotionEvent.ACTION_CANCEL && (!bMoving || isLittleMoving)) {

                                onMapClick((int) ptrX, (int) ptrY);

                            }

                            bMoving = false;
                            break;
                        }

                        case MotionEvent.ACTION_MOVE:
                            bMoving = true;

                            // Moves are sent to the engine only while m_oneTouch holds.
                            if (m_oneTouch)
                                EngineApi.MV3D_OnMouseMove((int) ptrX, (int) ptrY);

                            break;

                    }
                }
                updatePoiPanelVisible(bMoving);
                return true;
            }
        });
    }

    /**
     * Both axes must be within 10 px, inclusive, of the down point.
     */
    private boolean checkIsLittleMoving(float x, float y, float downX, float downY) {

        final float diffX = Math.abs(x - downX);
        final float diffY = Math.abs(y - downY);

        return diffX <= 10.0f
                && diffY <= 10.0f;
    }

    protected void addSurfaceCallback() {
        mMapView.getHolder().addCallback(this);
    }

    /**
     * Both share texts return null here; shareInformation would pass those nulls on unless a
     * subclass overrides them.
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
    protected void updateIcon() {

    }

    @Override
    public void onPause() {

        // Map work runs before super.onPause, and on resume it runs after super.onResume.
        onMapPause();

        super.onPause();
    }

    protected void onMapPause() {

        EngineApi.MV3D_WaitRendering(true);
        // Each pause sends the map back to the current position.
        goCurrent();
    }

    @Override
    protected void onResume() {
        super.onResume();

        onMapResume();

    }

    protected void onMapResume() {
        EngineApi.MV3D_WaitRendering(false);
        moveToMapCenter();

    }

    public abstract void moveToMapCenter();

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Each surface callback forwards the holder's Surface and size directly to the engine.
        EngineApi.MV3D_OnSurfaceChanged(holder.getSurface(), width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        EngineApi.MV3D_OnSurfaceCreated(holder.getSurface());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        EngineApi.MV3D_OnSurfaceDestroyed(holder.getSurface());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The engine timer lock is held around the touch call; DOWN, release and MOVE each send
        // their own event code to UI_OnTouch.
        EngineApi.setTimerLock(true);
        int action = event.getAction();
        float ptrX = event.getX();
        float ptrY = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                EngineApi.UI_OnTouch(512 + 1, (int) ptrX, (int) ptrY, 0);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:

                EngineApi.UI_OnTouch(512 + 2, (int) ptrX, (int) ptrY, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                EngineApi.UI_OnTouch(512, (int) ptrX, (int) ptrY, 0);
                break;
        }
        EngineApi.setTimerLock(false);
        return true;
    }

    abstract protected void onMapTouchDown();

    public void onMapClick(int screenPointX, int screenPointY) {
        // called with the screen point of a click on the map; subclasses override
    }

    protected void goCurrent() {
        // Sets a map move mode, then jumps to the current position.
        EngineApi.UI_SetMapMoveMode((byte) 0, true, true);
        EngineApi.UI_GoCurrent();
    }

    protected void updatePoiPanelVisible(boolean bMoving) {

    }

    /**
     * Turns pinch gestures into zoom calls and turns panning on only for the length of the pinch.
     */
    private class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        float prevScale = 1.0f;
        float currScale = 1.0f;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            DebugHelper.debugLog(TAG, "onScaleBegin!!");
            m_oneTouch = false;
            EngineApi.MV3D_SetPanning(true);
            // The factor at gesture start becomes the base for the first step.
            prevScale = detector.getScaleFactor();
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            EngineApi.MV3D_SetPanning(false);
            super.onScaleEnd(detector);

        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            currScale = detector.getScaleFactor();
            // super.onScale returns false, so the detector keeps accumulating and getScaleFactor
            // is measured from the start of the gesture; dividing by prevScale gives the step
            // since the last event, e.g. 1.10 then 1.21 sends a step of 1.1.
            EngineApi.MV_OnScale(currScale / prevScale, 1f);
            prevScale = currScale;
            return super.onScale(detector);
        }

    }

}
