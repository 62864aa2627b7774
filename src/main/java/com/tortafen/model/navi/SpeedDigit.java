/*
 * Turns live engine readings into the drawable resource IDs for a three-digit speedometer and an
 * optional road speed limit panel. getSpeedDigitBy reads car speed and limits from EngineApi and
 * decides whether the car is over the limit. It then maps each decimal digit to an image through
 * the private lookup helpers, picking alert, normal or limit image sets. The resulting SpeedDigit
 * is a fixed snapshot read through getters, so each refresh needs a new getSpeedDigitBy call.
 */
package com.tortafen.model.navi;

import com.tortafen.R;
import com.tortafen.navi.jni.EngineApi;

import com.tortafen.utility.DebugHelper;

public class SpeedDigit {
  /**
   * Log tag for the debug messages in getSpeedDigitBgResourceId.
   */
  private static final String TAG = "SpeedDigit"; 
  /**
   * Drawable IDs for the hundreds, tens and ones places of car speed, plus the panel background.
   */
  private int mDigitResId100;
  private int mDigitResId10;
  private int mDigitResId1;
  private int mDigitResIdBg;

  /**
   * Drawable IDs for the road speed limit digits; mRoadSpeedLayout says whether that panel shows
   * at all.
   */
  private int mRoadSpeedDigitResId100;
  private int mRoadSpeedDigitResId10;
  private int mRoadSpeedDigitResId1;
  private boolean mRoadSpeedLayout; 

  public SpeedDigit(int digitResId100, int digitResId10, int digitResId1, int digitResIdBg, int roadSpeedDigitResId100, int roadSpeedDigitResId10, int roadSpeedDigitResId1, boolean roadSpeedLayout)
  {
      this.mDigitResId100 = digitResId100;
      this.mDigitResId10 = digitResId10;
      this.mDigitResId1 = digitResId1;
      this.mDigitResIdBg = digitResIdBg;

      this.mRoadSpeedDigitResId100 = roadSpeedDigitResId100;
      this.mRoadSpeedDigitResId10 = roadSpeedDigitResId10;
      this.mRoadSpeedDigitResId1 = roadSpeedDigitResId1;
      this.mRoadSpeedLayout = roadSpeedLayout;
  }

  /**
   * Returns false only when both flags are true and true otherwise, boxed into a Boolean.
   */
  public static Boolean getKMHText(boolean speedAlert, boolean dynamicSpeed)
  {
    Boolean enabled;
    if((dynamicSpeed == true) && (speedAlert == true)){
      enabled = false;
    }
    else{
      enabled = true;
    }
    return enabled;
  }

  /**
   * dynamicSpeed takes priority: it always yields the empty background and skips the debug
   * log.
   */
  private static int getSpeedDigitBgResourceId(boolean speedAlert, boolean dynamicSpeed)
  {
    int resId;
    if(dynamicSpeed){
      resId = R.drawable.navi_speed_digit_bg_none;
    }
    else if(speedAlert){
      // Reached only when dynamicSpeed is false; the two remaining branches pick the alert or
      // normal large background and log which applies.
      DebugHelper.debugLog(TAG, "直版+超速");
      resId = R.drawable.navi_speed_digit_alert_bg_large;
    }
    else{
      DebugHelper.debugLog(TAG, "直版+沒超速");
      resId = R.drawable.navi_speed_digit_bg_large;
    }

    return resId;
  }

  public static SpeedDigit getSpeedDigitBy(int guideMode)
  {
      // Limits A and B and car speed come from ApiProxy_getInteger by integer key. The TMC limit
      // comes from MM_GetCurrentRoadSpeed, and the code below treats values of 0 or less there as
      // having no limit.
      int currentGuideRoadSpeedLimitA = EngineApi.ApiProxy_getInteger(5, 0);
      int currentGuideRoadSpeedLimitB = EngineApi.ApiProxy_getInteger(7, 0);	  //道路限速B分類
      int tmcRoadSpeedLimit = EngineApi.MM_GetCurrentRoadSpeed();
      int carSpeed = EngineApi.ApiProxy_getInteger(4, 0); 	  //導航車速
      // Keeps the speed to at most three digits: values above 999 or below 0 show as 0, and 200 to
      // 999 cap at 199. So 250 shows 199 and 1200 shows 0, and digit100 below is always 0 or 1.
      if(carSpeed > 999 || carSpeed < 0){ //大於三位數 || 小於0
        carSpeed = 0;
      }
      else if(carSpeed >= 200){
        carSpeed = 199;
      }
      boolean overSpeed = false; //超速

      /* 道路限速B分類>0且導航車速>道路限速B超速顯示紅色數字 */
      // 1. 有tmc且有tmcRoadSpeedLimit資料 tmcRoadSpeedLimit>0
      // 2. 無tmc或tmcRoadSpeedLimit<0(無資料或道路實際速度無資料) 依據碼表判斷
      if (EngineApi.Setting.SYS_GetExtInfo(4, 0))
      {
        if (tmcRoadSpeedLimit > 0 && carSpeed > tmcRoadSpeedLimit)
        {
          overSpeed = true;
        }
      }
      else if ((EngineApi.Setting.SYS_GetExtInfo(3, 0)))
      {
        // Both limits must be positive, but only B is compared: with A=100 and B=90, a speed of 95
        // counts as over.
        if (currentGuideRoadSpeedLimitB > 0 && currentGuideRoadSpeedLimitA > 0 && carSpeed > currentGuideRoadSpeedLimitB)
        {
          overSpeed = true;
        }
      }

      // dynamicSpeed is always true here, so the background is always navi_speed_digit_bg_none
      // regardless of overSpeed, and no debug log is written.
      int digitResIdBg = getSpeedDigitBgResourceId(overSpeed, true);
      int digitResId100, digitResId10, digitResId1;
      int roadSpeedDigitResId100, roadSpeedDigitResId10, roadSpeedDigitResId1;
      boolean roadSpeedLayout;

      boolean hasGPS = false;
      // Speed digits render only when EngineApi.getIsActive() is nonzero or in DEMO mode;
      // otherwise the display falls back to a lone 0.
      if((EngineApi.getIsActive() != 0) || (guideMode == GuideMode.DEMO)){
        hasGPS = true;
      }
      if(hasGPS)
      {
        //車速
          int digit100, digit10, digit1;
          // Splits the speed into decimal places: 123 gives 1, 2, 3. The tens place is blanked
          // only when both upper places are 0, so 7 shows blank, blank, 7 while 105 keeps its
          // middle 0.
          digit1 = carSpeed % 10;
          digit10 = (carSpeed % 100 ) / 10;
          digit100 = carSpeed / 100;

          // Overspeed switches all three places to the alert image set together.
          if (overSpeed){
            //超速顯示'超'字
            digitResId100 = (digit100 >= 1)? R.drawable.navi_speed_digit_alert_100 : R.drawable.navi_speed_digit_100_off;

            //尚未超過兩位數時(>=10)，不顯示0，否則會顯示'0'
            digitResId10 = getSpeedAlarmResourceId(digit10, (digit100 == 0 && digit10 == 0), true);
            //最小單位要顯示0
            digitResId1 = getSpeedAlarmResourceId(digit1, false, true);

          }else{
            //車速大於等於100時顯示百位
            digitResId100 = (digit100 >= 1)? R.drawable.navi_speed_digit_100_on : R.drawable.navi_speed_digit_100_off;
            //尚未超過兩位數時，不顯示0，否則會顯示'0'
            digitResId10 = getSpeedDigitResourceId(digit10, (digit100 == 0 && digit10 == 0), true);
            //最小單位要顯示0
            digitResId1 = getSpeedDigitResourceId(digit1, false, true);
          }
      }
      else{
        // Hundreds off, tens blank and ones 0, so the display reads as a plain 0.
        digitResId100 = R.drawable.navi_speed_digit_100_off;
        digitResId10 = R.drawable.navi_speed_digit_none;
        digitResId1 = R.drawable.navi_speed_digit_0;
      }

      //道路速限
      if(tmcRoadSpeedLimit <= 999 && tmcRoadSpeedLimit > 0)
      {
        int digit100, digit10, digit1;
        digit1 = tmcRoadSpeedLimit % 10;
        digit10 = (tmcRoadSpeedLimit % 100 ) / 10;
        digit100 = tmcRoadSpeedLimit / 100;

        // The hundreds limit place has only on and off images, chosen when digit100 is at least 1.
        roadSpeedDigitResId100 = (digit100 >= 1)? R.drawable.navi_speed_digit_limit_100_on 
        					: R.drawable.navi_speed_digit_limit_100_off ;
        //尚未超過兩位數時(>=10)，不顯示0，否則會顯示'0'
        roadSpeedDigitResId10 = getRoadSpeedDigitResourceId(digit10, (digit100 == 0 && digit10 == 0)); 
        //最小單位要顯示0
        roadSpeedDigitResId1 = getRoadSpeedDigitResourceId(digit1, false);
        
        roadSpeedLayout = true;
      }
      else{
        //不顯示道路速限layout
        roadSpeedDigitResId100 = R.drawable.navi_speedlimit_digit_alert_none;
        // Placeholder IDs keep every getter returning a drawable even while roadSpeedLayout is
        // false.
        roadSpeedDigitResId10 = R.drawable.navi_speedlimit_digit_alert_none;
        roadSpeedDigitResId1 = R.drawable.navi_speedlimit_digit_alert_0;
        roadSpeedLayout = false;
      }

      // All eight values are fixed here; the returned object never recomputes them.
      return new SpeedDigit(digitResId100, digitResId10, digitResId1, digitResIdBg, roadSpeedDigitResId100, roadSpeedDigitResId10, roadSpeedDigitResId1, roadSpeedLayout);
  }

	public int getDigit100ResId() {
		return mDigitResId100;
	}
	
	public int getDigit10ResId() {
		return mDigitResId10;
	}
	
	public int getDigit1ResId() {
		return mDigitResId1;
	}
	
	public int getDigitResIdBg() {
		return mDigitResIdBg;
	}

	public int getRoadSpeedDigitResId1() {
		return mRoadSpeedDigitResId1;
	}

	public int getRoadSpeedDigitResId10() {
		return mRoadSpeedDigitResId10;
	}

	public int getRoadSpeedDigitResId100() {
		return mRoadSpeedDigitResId100;
	}

        /* Roadspeed */
	public Boolean getRoadSpeedLayout() {
		// Boxes the primitive field; true only when a limit from 1 to 999 was read.
		return mRoadSpeedLayout;
	}
	
	/**
	 * Maps a 0-9 digit to its limit-panel image; shallBeEmpty, or a value outside 0-9, gives the
	 * blank limit image.
	 */
	private static int getRoadSpeedDigitResourceId(int digit, boolean shallBeEmpty)
    {
        if (shallBeEmpty) return R.drawable.navi_speed_digit_limit_none;

        switch (digit)
        {
            case 0: return R.drawable.navi_speed_digit_limit_0;
            case 1: return R.drawable.navi_speed_digit_limit_1;
            case 2: return R.drawable.navi_speed_digit_limit_2;
            case 3: return R.drawable.navi_speed_digit_limit_3;
            case 4: return R.drawable.navi_speed_digit_limit_4;
            case 5: return R.drawable.navi_speed_digit_limit_5;
            case 6: return R.drawable.navi_speed_digit_limit_6;
            case 7: return R.drawable.navi_speed_digit_limit_7;
            case 8: return R.drawable.navi_speed_digit_limit_8;
            case 9: return R.drawable.navi_speed_digit_limit_9;
            default: return R.drawable.navi_speed_digit_limit_none;
        }
      }

      /**
       * With isSmall the alert images are returned, while the large branch returns the same
       * non-alert large images as getSpeedDigitResourceId. getSpeedDigitBy always passes isSmall
       * as true.
       */
      private static int getSpeedAlarmResourceId(int digit, boolean shallBeEmpty, boolean isSmall)
      {
        if(isSmall)
        {
          if (shallBeEmpty) return R.drawable.navi_speed_digit_none;

          switch (digit)
          {
              case 0: return R.drawable.navi_speed_digit_alert_0;
              case 1: return R.drawable.navi_speed_digit_alert_1;
              case 2: return R.drawable.navi_speed_digit_alert_2;
              case 3: return R.drawable.navi_speed_digit_alert_3;
              case 4: return R.drawable.navi_speed_digit_alert_4;
              case 5: return R.drawable.navi_speed_digit_alert_5;
              case 6: return R.drawable.navi_speed_digit_alert_6;
              case 7: return R.drawable.navi_speed_digit_alert_7;
              case 8: return R.drawable.navi_speed_digit_alert_8;
              case 9: return R.drawable.navi_speed_digit_alert_9;
              default: return R.drawable.navi_speed_digit_none;
          }
        }
        else{
          if (shallBeEmpty) return R.drawable.navi_speed_digit_none_large;
          switch (digit)
          {
              case 0: return R.drawable.navi_speed_digit_0_large;
              case 1: return R.drawable.navi_speed_digit_1_large;
              case 2: return R.drawable.navi_speed_digit_2_large;
              case 3: return R.drawable.navi_speed_digit_3_large;
              case 4: return R.drawable.navi_speed_digit_4_large;
              case 5: return R.drawable.navi_speed_digit_5_large;
              case 6: return R.drawable.navi_speed_digit_6_large;
              case 7: return R.drawable.navi_speed_digit_7_large;
              case 8: return R.drawable.navi_speed_digit_8_large;
              case 9: return R.drawable.navi_speed_digit_9_large;
              default: return R.drawable.navi_speed_digit_none_large;
          }
        }
      }

        /**
         * isSmall picks the small normal digit images and false picks the large ones; shallBeEmpty
         * or a digit outside 0-9 yields the matching blank image.
         */
        private static int getSpeedDigitResourceId(int digit, boolean shallBeEmpty, boolean isSmall)
        {
          if(isSmall)
          {
            if (shallBeEmpty) return R.drawable.navi_speed_digit_none;

            switch (digit)
            {
                case 0: return R.drawable.navi_speed_digit_0;
                case 1: return R.drawable.navi_speed_digit_1;
                case 2: return R.drawable.navi_speed_digit_2;
                case 3: return R.drawable.navi_speed_digit_3;
                case 4: return R.drawable.navi_speed_digit_4;
                case 5: return R.drawable.navi_speed_digit_5;
                case 6: return R.drawable.navi_speed_digit_6;
                case 7: return R.drawable.navi_speed_digit_7;
                case 8: return R.drawable.navi_speed_digit_8;
                case 9: return R.drawable.navi_speed_digit_9;
                default: return R.drawable.navi_speed_digit_none;
            }
          }
          else{
            if (shallBeEmpty) return R.drawable.navi_speed_digit_none_large;
            switch (digit)
            {
                case 0: return R.drawable.navi_speed_digit_0_large;
                case 1: return R.drawable.navi_speed_digit_1_large;
                case 2: return R.drawable.navi_speed_digit_2_large;
                case 3: return R.drawable.navi_speed_digit_3_large;
                case 4: return R.drawable.navi_speed_digit_4_large;
                case 5: return R.drawable.navi_speed_digit_5_large;
                case 6: return R.drawable.navi_speed_digit_6_large;
                case 7: return R.drawable.navi_speed_digit_7_large;
                case 8: return R.drawable.navi_speed_digit_8_large;
                case 9: return R.drawable.navi_speed_digit_9_large;
                default: return R.drawable.navi_speed_digit_none_large;
            }
          }
        }
}
