package com.tortafen.widget.compass;

import android.content.Context;
import android.widget.ImageView;

import com.tortafen.R;
import com.tortafen.navi.jni.EngineApi;

/** The north arrow of the navigation info panel: it turns against the map's rotation and dims without GPS. */
public final class CompassView extends ImageView {

    public CompassView(Context context) {
        super(context);
        setImageResource(R.drawable.icon_middle_north_off);
    }

    public void setup(boolean isGPSNull, boolean isCarToCenter, int guideMode) {
        update(isGPSNull, isCarToCenter, guideMode);
    }

    public void update(boolean isGPSNull, boolean isCarToCenter, int guideMode) {
        setAlpha(isGPSNull ? 0.5f : 1f);
        setRotation(isCarToCenter ? -EngineApi.MV_GetRotateAngleFor360() : 0);
    }
}
