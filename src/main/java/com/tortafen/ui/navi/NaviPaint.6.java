package com.tortafen.ui.navi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextPaint;
import com.tortafen.R;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.SettingsManager;
import java.util.concurrent.Semaphore;

public class NaviPaint {
    private Bitmap m_bmVoiceOn;
    private Bitmap m_bmVoiceOff;
    public Bitmap m_bmViewModeOn;
    public Bitmap m_bmViewModeOff;
    private Bitmap m_bmViewModeLiteOn;
    private Bitmap m_bmViewModeLiteOff;
    private Bitmap m_bmpDetourOn;
    private Bitmap m_bmpDetourOff;
    private Bitmap m_bmpIgnoreOn;
    private Bitmap m_bmpIgnoreOff;
    private int m_bmVoiceLeft;
    private int m_bmVoiceTop;
    private Bitmap m_bmDVR_On;
    private Bitmap m_bmDVR_Off;
    private int m_nScreenMode;
    private boolean m_IsTrywinVersion;
    public static Semaphore smpNaviPic = new Semaphore(1, true);
    private final MyMapView mapView;

    private int m_nScreenSize;
    private final Rect m_rcCCTV;
    private int m_nLastEventFlag;

    /**
     * The detour button sits at the left edge (x = 0) and the ignore button is right-aligned to
     * the CCTV rect. Both share one y, and each shows its pressed bitmap only while the pointer is
     * down on map action 27 or 28.
     */
    public void DrawCCTVButtons(Canvas canvas) {
        // Detour / ignore buttons are shown only while the CCTV prompt is active
        if ((m_nLastEventFlag & 0x20000) == 0 && (m_nLastEventFlag & 0x10000) != 0) {
            // The shift binds after the subtraction, so this is half of (rect height minus bitmap
            // height), which centres the button vertically: a 100 px rect and a 60 px bitmap give
            // an offset of 20.
            Point ptBtn = new Point(0, m_rcCCTV.top + (m_rcCCTV.height() - m_bmpDetourOn.getHeight() >> 1));
            if (mapView.bMouseDown && mapView.nMapAction == 27) {
                canvas.drawBitmap(m_bmpDetourOn, ptBtn.x, ptBtn.y, tpa);
            } else {
                canvas.drawBitmap(m_bmpDetourOff, ptBtn.x, ptBtn.y, tpa);
            }
            ptBtn.x = m_rcCCTV.right - m_bmpIgnoreOff.getWidth();
            if (mapView.bMouseDown && mapView.nMapAction == 28) {
                canvas.drawBitmap(m_bmpIgnoreOn, ptBtn.x, ptBtn.y, tpa);
            } else {
                canvas.drawBitmap(m_bmpIgnoreOff, ptBtn.x, ptBtn.y, tpa);
            }
        }
    }

    public void DrawViewModeBtn(Canvas canvas) {
        // Every path must reach the release at the end. An early return would keep the single
        // permit and block the next acquirer.
        smpNaviPic.acquireUninterruptibly();
        // This local paint hides the field of the same name, so the colour and size changes below
        // never touch the shared paint.
        Paint tpa = new Paint();
        tpa.setARGB(255, 255, 255, 255);
        tpa.setAntiAlias(true);
        tpa.setTextSize(m_nFontM);
        tpa.setTextAlign(Paint.Align.CENTER);
        Point pt = GetViewModeBtnAnchorPoint(mapView.g_MapX, mapView.g_MapY);
        if (mapView.bMouseDown && mapView.nMapAction == 24) {
            canvas.drawBitmap(m_bmViewModeOn, pt.x, pt.y, tpa);
        } else {
            canvas.drawBitmap(m_bmViewModeOff, pt.x, pt.y, tpa);
        }
        String strToShow = "";

        /**Trywin DVR***/
        if ((m_IsTrywinVersion)) {
            strToShow = context.getString(R.string.trywin_dvr);
            float[] widths = new float[strToShow.length()];
            // On these size and mode pairs no label is drawn, and the icon is centred under the
            // view mode button.
            if ((m_nScreenSize == 5 && m_nScreenMode == 1)
                    || (m_nScreenSize == 4 && m_nScreenMode == 1)
                    || (m_nScreenSize == 3 && m_nScreenMode == 1)
                    || (m_nScreenSize == 7 && m_nScreenMode == 1)) {
                // Compound assignment truncates the double back to int. Widths 81 and 50 give
                // 15.5, which becomes 15.
                pt.x += (m_bmViewModeOff.getWidth() - m_bmDVR_Off.getWidth()) / (double) 2;
                pt.y += m_ptViewModeGap.y;
            } else {
                canvas.drawText(strToShow, pt.x + m_bmViewModeOff.getWidth() * 2 / 3 + 6,
                        pt.y + m_bmViewModeOff.getHeight() - m_ptViewModeGap.y * 2 + 3, tpa);

                pt.x += m_bmVoiceLeft - 3;
                pt.y += m_bmVoiceTop;
            }
            if (mapView.bMouseDown && mapView.nMapAction == 24) {
                canvas.drawBitmap(m_bmDVR_On, pt.x, pt.y, tpa);
            } else {
                canvas.drawBitmap(m_bmDVR_Off, pt.x, pt.y, tpa);
            }
        }/**Trywin DVR***/
        else if (SettingsManager.getNaviQuickbutton() == 0) {
            strToShow = context.getString(R.string.navi_view_mode);
            // Both substrings need a label of at least two characters, or they throw.
            if (((m_nScreenSize == 2 && m_nScreenMode == 2 && ScreenWidth < 480))) {
                strToShow = strToShow.substring(0, 2);
            }
            if ((m_nScreenSize == 4 && m_nScreenMode == 1) || (m_nScreenSize == 5 && m_nScreenMode == 1) || (m_nScreenSize == 3 && m_nScreenMode == 1)
                    || (m_nScreenSize == 7 && m_nScreenMode == 1)) {
                strToShow = strToShow.substring(0, 2);
            }
            canvas.drawText(strToShow, pt.x + (m_bmViewModeOff.getWidth() >> 1),
                    pt.y + m_bmViewModeOff.getHeight() - m_ptViewModeGap.y, tpa);

            // This centres three indicators and their two gaps under the button: centre − 1.5w −
            // g. A 120 px button, w = 20 and g = 4 give 26, 50 and 74, ending at 94.
            pt.x += (m_bmViewModeOff.getWidth() >> 1) - m_bmViewModeLiteOff.getWidth() * 3 / 2 - m_ptViewModeGap.x;
            pt.y += m_ptViewModeGap.y;
            // If the display mode is outside 0 to 2, all three indicators stay off.
            for (int i = 0; i < 3; i++) {
                if (i != m_nDisplayMode) {
                    canvas.drawBitmap(m_bmViewModeLiteOff, pt.x, pt.y, tpa);
                } else {
                    canvas.drawBitmap(m_bmViewModeLiteOn, pt.x, pt.y, tpa);
                }
                pt.x += m_bmViewModeLiteOff.getWidth() + m_ptViewModeGap.x;
            }

            if (m_IsPigBearVersion) {

            } else if (m_IsNECVOXVersion && DeviceHelper.m_iLimitedDate > 0) {
                // Only the first matching branch draws its watermark. It is centred on the screen
                // with alpha 80 and is drawn after the indicators, so it lies over them.
                tpa.setARGB(80, 255, 80, 80);
                tpa.setAntiAlias(true);
                tpa.setTextSize(90);
                tpa.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("VENDOR ONE DEMO", ScreenWidth / 2, ScreenHeight * 1 / 2, tpa);
            } else if (m_IsHYUNDAIVersion) {
                tpa.setARGB(80, 255, 80, 80);
                tpa.setAntiAlias(true);
                tpa.setTextSize(100);
                tpa.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("VENDOR TWO DEMO", ScreenWidth / 2, ScreenHeight * 1 / 2, tpa);
            } else if (m_IsAutonetSTDVersion && DeviceHelper.m_iLimitedDate > 0) {
                tpa.setARGB(80, 255, 80, 80);
                tpa.setAntiAlias(true);
                tpa.setTextSize(90);
                tpa.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("VENDOR THREE DEMO", ScreenWidth / 2, ScreenHeight * 1 / 2, tpa);
            } else if (m_IsTimeLimitedDemo && DeviceHelper.m_iLimitedDate > 0) {
                tpa.setARGB(80, 255, 90, 60);
                tpa.setAntiAlias(true);
                tpa.setTextSize(180);
                tpa.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("DEMO", ScreenWidth / 2, ScreenHeight * 1 / 2, tpa);
            }
        } else {
            strToShow = context.getString(R.string.vr_voice);
            float[] widths = new float[strToShow.length()];
            if ((m_nScreenSize == 5 && m_nScreenMode == 1)
                    || (m_nScreenSize == 4 && m_nScreenMode == 1)
                    || (m_nScreenSize == 3 && m_nScreenMode == 1)
                    || (m_nScreenSize == 7 && m_nScreenMode == 1)) {
                // The same truncation applies here, centring the voice icon under the button.
                pt.x += (m_bmViewModeOff.getWidth() - m_bmVoiceOn.getWidth()) / (double) 2;
                pt.y += m_ptViewModeGap.y;
            } else {
                canvas.drawText(strToShow, pt.x + m_bmViewModeOff.getWidth() * 2 / 3,
                        pt.y + m_bmViewModeOff.getHeight() - m_ptViewModeGap.y * 2, tpa);
                pt.x += m_bmVoiceLeft;
                pt.y += m_bmVoiceTop;
            }
            if (mapView.bMouseDown && mapView.nMapAction == 24) {
                canvas.drawBitmap(m_bmVoiceOn, pt.x, pt.y, tpa);
            } else {
                canvas.drawBitmap(m_bmVoiceOff, pt.x, pt.y, tpa);
            }
        }
        smpNaviPic.release();
        NaviEngine.log("NaviPaint", "DrawViewModeBtn,smpNaviPic.release");
    }

    int ScreenWidth;

    boolean isNotNullEmpty(String str) {
        if (str != null && str.length() > 0)
            return true;
        else
            return false;
    }

    private final Context context;
    private final TextPaint tpa;
    private final Point m_ptViewModeGap;
    private int m_nDisplayMode;
    private int m_nFontM;
    private boolean m_IsAutonetSTDVersion;
    private boolean m_IsTimeLimitedDemo;
    private boolean m_IsHYUNDAIVersion;
    private boolean m_IsNECVOXVersion;
    private boolean m_IsPigBearVersion;
    int ScreenHeight;
}
