package com.tortafen.utility;

public class AdManager {

    // url
    public static final String URL_NAVIKING_AD_ADDRESS = "http://ads.example/ad.aspx";
    public static final String URL_LOCAL_ADDRESS = "file:///android_asset/ad.htm";

    // Code
    public static final String KINGWAYTAD_CODE = "naviking_ad_code";

    /**
     * The AD_* values 0 to 3 are the choices for AD_TYPE.
     */
    public static final int AD_VPON = 0;
    public static final int AD_ADWHIRL = 1;
    public static final int AD_WEBVIEW = 2;
    public static final int AD_TORTAFEN = 3;

    /**
     * Mutable and static, so a change applies app-wide; it defaults to AD_TORTAFEN.
     */
    public static int AD_TYPE = AD_TORTAFEN;
    public static final String TAG = "ADView";

    public static final int ADON_TIMER = 8000;

}
