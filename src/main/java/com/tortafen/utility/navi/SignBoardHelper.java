/*
 * Fills a two-slot signboard panel from the engine's signpost guide entries. updateSignBoard asks
 * how many signposts lie within 300, shows the panel when road signs are in use and at least two
 * exist, then loads entries 0 and 1 into the left and right views. Each entry is wrapped in a
 * SignBoardHelper that maps its turn type to an arrow drawable, its active flag to a text colour
 * and its text to line-broken display text. MapViewFakeInfo.IS_SIGN_BOARD_OPEN forces the panel
 * open with sample text.
 */
package com.tortafen.utility.navi;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.fake.MapViewFakeInfo;
import com.tortafen.navi.jni.EngineApi;

import kr.co.citus.engine.struct.SIGNPOST_GUIDEINFO;

/**
 * Helps to find out visibility mode or some tiny information for the SignBoard
 */
public class SignBoardHelper {
    /**
     * The wrapped entry; the getters read it, and changeToDebugInfoIfOpen writes into it, so the
     * caller's object changes too.
     */
    SIGNPOST_GUIDEINFO signPostGuideInfo;
    public static final int NO_TURN = 0;
    public static final int SIGN_POST_INFO_DISPLAY_MIN_DISTANCE = 300;
    public static final int SIGN_BOARD_AT_LEAST_MIN_COUNT = 2;
    public static final int SIGN_BOARD_MAX_COUNT = 2;
    
    public SignBoardHelper(SIGNPOST_GUIDEINFO _signPostGuideInfo) {
        this.signPostGuideInfo = _signPostGuideInfo;
    }

    /**
     * @return true when the sign post has no turn type
     */
    public boolean needToHideTurnView() {
        return signPostGuideInfo.turn_type == NO_TURN;
    }


    public int getTurnTypeResId() {
        int signBoardDir = signPostGuideInfo.turn_type;
        int ret;
        // Types 1 to 9 pick the matching arrow; 0, negatives and anything above 9 fall to arrow
        // 10.
        switch (signBoardDir) {
            case 1:
                ret = R.drawable.exit_panel_arrow_01;
                break;
                
            case 2:
                ret = R.drawable.exit_panel_arrow_02;
                break;
                
            case 3:
                ret = R.drawable.exit_panel_arrow_03;
                break;
                
            case 4:
                ret = R.drawable.exit_panel_arrow_04;
                break;
                
            case 5:
                ret = R.drawable.exit_panel_arrow_05;
                break;
                
            case 6:
                ret = R.drawable.exit_panel_arrow_06;
                break;
                
            case 7:
                ret = R.drawable.exit_panel_arrow_07;
                break;
                
            case 8:
                ret = R.drawable.exit_panel_arrow_08;
                break;
                
            case 9:
                ret = R.drawable.exit_panel_arrow_09;
                break;
                
            default:
                ret = R.drawable.exit_panel_arrow_10;
                break;
        }

        return ret;
    }

    public int getActiveColorResId () {
        return signPostGuideInfo.is_active ? R.color.navi_signborad_is_active : R.color.navi_signborad_is_not_active;
    }

    public String getDisplayFilterText() {
        // Each separator becomes a line break, so "A&B/C D" shows as four lines: A, B, C and D.
        return String.valueOf(signPostGuideInfo.info)
                .replace("&", "\n")
                .replace("|", "\n")
                .replace(" ", "\n")
                .replace("/", "\n")
                .replace("\\", "\n");
    }

    public void changeToDebugInfoIfOpen() {
        if (MapViewFakeInfo.IS_SIGN_BOARD_OPEN) {
            // Overwrites the engine data in place with sample values.
            this.signPostGuideInfo.exit_num = "2";
            this.signPostGuideInfo.info = "高雄&岡山交流道";
        }
    }

    public static void updateSignBoard(Context ctx, FrameLayout mSignBoardPanel) {
        TextView mSignPostLeft, mSignPostRight;
        ImageView mSignBoardLeftTurnView, mSignBoardRightTurnView;

        mSignPostLeft = (TextView) mSignBoardPanel.findViewById(R.id.signboard_left_text);
        mSignPostRight = (TextView) mSignBoardPanel.findViewById(R.id.signboard_right_text);

        mSignBoardLeftTurnView = (ImageView) mSignBoardPanel.findViewById(R.id.signboard_left_direct);
        mSignBoardRightTurnView = (ImageView) mSignBoardPanel.findViewById(R.id.signboard_right_direct);

        int signPostInfoCount = EngineApi.GUIDE_GetCurrSignpostInfoCount(SIGN_POST_INFO_DISPLAY_MIN_DISTANCE);
        boolean isOpenSignBoard = false;
        // The same within-300 count gates the panel: one signpost leaves it hidden, and two or
        // more show it when the engine reports road signs in use.
        boolean bUsingSignBoard = EngineApi.SYS_GetUsingRoadSign() && signPostInfoCount >= SIGN_BOARD_AT_LEAST_MIN_COUNT;

        if (MapViewFakeInfo.IS_SIGN_BOARD_OPEN) {
            // Fake mode pretends exactly two signposts exist so that both slots fill.
            signPostInfoCount = SIGN_BOARD_AT_LEAST_MIN_COUNT;
            isOpenSignBoard = true;
        }

        int vibViewMode = bUsingSignBoard || isOpenSignBoard ? View.VISIBLE : View.GONE;
        // Visibility only moves between VISIBLE and GONE; a panel set INVISIBLE elsewhere stays as
        // it is.
        if (vibViewMode == View.VISIBLE && mSignBoardPanel.getVisibility() == View.GONE) {
            mSignBoardPanel.setVisibility(View.VISIBLE);
        } else if (vibViewMode == View.GONE && mSignBoardPanel.getVisibility() == View.VISIBLE) {
            mSignBoardPanel.setVisibility(View.GONE);
        }

        if (bUsingSignBoard || isOpenSignBoard) {
            // The break at SIGN_BOARD_MAX_COUNT stops the loop after indices 0 and 1, so with a
            // count of 5 only two entries are read.
            for (int i = 0; i <= signPostInfoCount; i++) {
                if (i >= SIGN_BOARD_MAX_COUNT) {
                    break;
                }

                boolean isLeftView = i == 0;
                // A fresh struct for each slot, filled by the engine for index i.
                SIGNPOST_GUIDEINFO signPostGuideInfo = new SIGNPOST_GUIDEINFO();

                EngineApi.GUIDE_GetCurrSignpostInfoAt(i, signPostGuideInfo);

                boolean isActive = signPostGuideInfo.is_active;
                String displayInfo;
                float turnTypeActiveAlphaValue;

                TextView signTextView = isLeftView ? mSignPostLeft : mSignPostRight;
                ImageView signTurnView = isLeftView ? mSignBoardLeftTurnView : mSignBoardRightTurnView;

                SignBoardHelper signBoardInfo = new SignBoardHelper(signPostGuideInfo);
                signBoardInfo.changeToDebugInfoIfOpen();

                displayInfo  = signBoardInfo.getDisplayFilterText();

                // Inactive entries dim their arrow to 30% opacity, and their text colour switches
                // too.
                turnTypeActiveAlphaValue = isActive ? 1.0f : 0.3f;

                boolean bHideTurnView = signBoardInfo.needToHideTurnView() ;
                int textColorResId = signBoardInfo.getActiveColorResId();
                int imageDirectResId = signBoardInfo.getTurnTypeResId();
                signTextView.setText(displayInfo);
                signTextView.setTextColor(ctx.getResources().getColor(textColorResId));
                signTurnView.setImageResource(imageDirectResId);
                signTurnView.setAlpha(turnTypeActiveAlphaValue);

                // No-turn entries hide the arrow but keep the text.
                signTurnView.setVisibility(bHideTurnView ? View.GONE : View.VISIBLE);
            }
        }
    }
}
