/*
 * Forwards the drawing surface's lifecycle to the native map engine. Creation attaches the surface
 * and clears the search mark, a size change resizes the renderer and recentres on the current
 * position, and destruction detaches the surface.
 */
package com.tortafen.ui.navi;

import android.view.SurfaceHolder;

import com.tortafen.navi.jni.EngineApi;

import kotlin.jvm.internal.Intrinsics;

public final class SurfaceCallback implements SurfaceHolder.Callback {
    SurfaceCallback() {
    }

    @Override

    public void surfaceCreated(SurfaceHolder holder) {
        // checkNotNullParameter throws if holder is null, as in each callback here.
        Intrinsics.checkNotNullParameter(holder, "holder");
        EngineApi.MV3D_OnSurfaceCreated(holder.getSurface());
        EngineApi.MV3D_ClearSearchMark();
    }

    @Override

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        EngineApi.MV3D_OnSurfaceChanged(holder.getSurface(), width, height);
        // The resize and recentring run between WaitRendering(true) and WaitRendering(false).
        EngineApi.MV3D_WaitRendering(true);
        EngineApi.MVR_SetScreenSize(width, height);
        EngineApi.UI_GoCurrent();
        EngineApi.MV3D_WaitRendering(false);
    }

    @Override

    public void surfaceDestroyed(SurfaceHolder holder) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        EngineApi.MV3D_OnSurfaceDestroyed(holder.getSurface());
    }
}
