package com.tortafen.ui.navi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.navi.DT_CityEvent;
import com.tortafen.navi.DetourPoint;
import com.tortafen.navi.NaviHandler;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.utility.NaviKingUtils;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class NaviPaint
{
    private final NaviManager naviMgr;
    private Bitmap m_bmInfoPanel;
    final private Context context;

    private int m_nLastEventFlag; // 存放上次CMS的flag，設定繞路時會用到
    private TMC2Info m_CMSInfo;

    private int m_nScreenMode;


    void getInfoPanelBmp() {
        // Screen mode 1 uses the "p" image set, and every other mode uses the "l" set. The panel
        // height comes from the left piece, and the width is the full view width.
        if( m_nScreenMode==1 ) {
            Bitmap b = NaviKingUtils.readBitmap(context.getResources(), R.drawable.now_roadname_bg_p01_off);
            Bitmap be = NaviKingUtils.readBitmap(context.getResources(), R.drawable.now_roadname_bg_p_tail_off);
            Bitmap bt = NaviKingUtils.readBitmap(context.getResources(), R.drawable.now_roadname_bg_p_tile_off);
            int nBmHeight = b.getHeight();
            int nBmWidth = NaviKingUtils.Screen.GetViewSize().x;
            m_bmInfoPanel = getTileBmp(b, bt, be, nBmWidth, nBmHeight);
            recycleBitmap(bt, b, be);
        } else {
            Bitmap b = NaviKingUtils.readBitmap(context.getResources(), R.drawable.now_roadname_bg_l01_off);
            Bitmap be = NaviKingUtils.readBitmap(context.getResources(), R.drawable.now_roadname_bg_l_tail_off);
            Bitmap bt = NaviKingUtils.readBitmap(context.getResources(), R.drawable.now_roadname_bg_l_tile_off);
            int nBmHeight = b.getHeight();
            int nBmWidth = NaviKingUtils.Screen.GetViewSize().x;
            m_bmInfoPanel = getTileBmp(b, bt, be, nBmWidth, nBmHeight);
            recycleBitmap(bt, b, be);
        }
    }




    void flip()
    {
    }
    /**
     * Returns a new bitmap, so the three source bitmaps can be recycled after the call.
     */
    Bitmap getTileBmp(Bitmap bmLeft, Bitmap bmTile, Bitmap bmRight, int int_bmWidth, int int_bmHeight)
    {
        Bitmap bm = Bitmap.createBitmap(int_bmWidth, int_bmHeight, Bitmap.Config.ARGB_8888);
        Canvas cav = new Canvas(bm);
        cav.drawBitmap(bmLeft, 0, 0, new Paint());

        // 計算並且畫tile
        int nW = bmTile.getWidth();
        // 留出bmRight的空間
        int nRightWidth = int_bmWidth - bmRight.getWidth();
        // Tiles fill from the end of the left piece up to where the right piece starts. The last
        // tile may overrun that point. The right piece is drawn last, so it covers any overrun.
        // For example, width 480, left 40, tile 10, right 30 gives tiles at 40..440 and the right
        // piece at 450.
        for ( int i=bmLeft.getWidth(); i<nRightWidth; i+=nW )
            cav.drawBitmap(bmTile, i, 0, new Paint());
        // 畫末端(bmRight.getWidth()是為了末端能齊頭平齊右端)
        cav.drawBitmap(bmRight, int_bmWidth - bmRight.getWidth(), 0, new Paint());

        return bm;
    }
    void recycleBitmap( Bitmap ... bmps )
    {
        // Null entries are skipped, so callers may pass bitmaps that failed to load.
        for ( Bitmap bmp : bmps )
            if ( bmp!=null )
                bmp.recycle();
    }
    int getTextHeight(Paint paint)
    {
        Rect rcTextBounds = new Rect();
        // Only the first character is measured, so the height is that of a single CJK glyph
        // whatever text is drawn later.
        paint.getTextBounds("金山", 0, 1, rcTextBounds);
        return rcTextBounds.height();
    }
    int getTextWidth(Paint paint, String strToShow)
    {
        // An empty string gives a zero-length array and a width of 0.
        float pfWidths[] = new float[strToShow.length()];
        paint.getTextWidths(strToShow, pfWidths);

        int nWidth=0;
        for (float width : pfWidths) {
            nWidth += width;
        }
        return nWidth;
    }


    public void OnArriveTarget()
    {
        // Clearing the recorded ids makes isSameRoadId match nothing until new events are
        // recorded.
        if ( m_CMSInfo==null )
            return;

        m_CMSInfo.resetRoadId();
        SetMajorSimiulateAgain("onArriveTarget");
    }


    public void SetCMSDetour()
    {
        Log.i("NaviPaint", "SetCMSDetour");
        if ( NaviPaintHelper.DEBUG )
            NaviHandler.showTextOnUiThread("SetCMSDetour");

        // A detour is added only when bit 0x20000 was set in the last event flag and the event is
        // neither the CMS nor the accident type. GoNavi runs only if the path manager reports more
        // than zero detour points added.
        if( !(m_CMSInfo!=null && (m_CMSInfo.isCMS() || m_CMSInfo.isAccident()))
                && (m_nLastEventFlag & 0x20000)!=0
                && m_CMSInfo!=null ) {
            DetourPoint[] loc = { new DetourPoint(m_CMSInfo.getLon(), m_CMSInfo.getLat(), (int)m_CMSInfo.getRoadId()) };
            if( NaviKing.pathManager.AddDetourPoint(loc) > 0 )
                naviMgr.GoNavi();
        }
    }
    public void SetCMSIgnore()
    {
        Log.i("NaviPaint", "SetCMSIgnore");
        // Only events flagged with bit 0x20000 can be dismissed. Dismissing one expires its
        // display time instead of clearing it.
        if( (m_nLastEventFlag & 0x20000)!=0 && m_CMSInfo!=null )
            m_CMSInfo.setTimeout();
    }

    public void SetClickCMSEvent()
    {
        if ( NaviPaintHelper.DEBUG )
            NaviHandler.showTextOnUiThread("Click CMS Body");
    }

    public void SetClickCMSLiteEvent()
    {
        // With zero or one major event, the detail view for the current event opens. With more
        // than one, the list view opens instead. Nothing opens while m_CMSInfo is null.
        if ( m_CMSInfo!=null && (mMajorList==null || mMajorList.size()<=1) ) { // 0 or 1
            String strDescription = m_CMSInfo.m_nMessage;
            // 用title取得事件類型及對應的icon
            int nType = TMC2Info.GetTypeByString(m_CMSInfo.m_nTitle);
            int resId;
            resId = TMC2Info.GetIconResIdFromType(nType);

            boolean bEnableDetourBtn = false;
            // The detour button follows the same type rule as SetCMSDetour.
            if (nType !=  TMC2Info.TYPE_CMS && nType !=  TMC2Info.TYPE_ACCIDENT)
                bEnableDetourBtn = true;

            int cityID = 0;

            UICMSInfo cms = (UICMSInfo)SceneManager.getController(R.layout.navi_cms_info);
            cms.setCMSInfo(m_CMSInfo.m_nRoadName, m_CMSInfo.m_nTitle, strDescription, resId,
                    (int)m_CMSInfo.getRoadId(), cityID, m_CMSInfo.m_Lat, m_CMSInfo.m_Lon, String.valueOf(m_CMSInfo.m_nDist));
            cms.enableDetourBtn(bEnableDetourBtn);
            cms.setEntry(1);
            SceneManager.showUIView(R.layout.navi_cms_info);
        } else if( m_CMSInfo!=null && mMajorList!=null && mMajorList.size()>1 ) {
            UICMSList cmsList = (UICMSList)SceneManager.getController(R.layout.navi_cms_list);
            cmsList.setActiveGroupId(4);
            cmsList.setArrayList(mMajorList);
            SceneManager.showUIView(R.layout.navi_cms_list);
        }
    }





    ArrayList<DT_CityEvent> mMajorList;



    class NextRoadInfo
    {
        public String wsRoadName;
        public long nDistance;
        public int nSpeedColor;
        public int nNextTurn;
        public NextRoadInfo(String strRoadName, long nDist, int nSpeedC, int nTurn )
        {
            wsRoadName = strRoadName;
            nDistance = nDist;
            nSpeedColor = nSpeedC;
            nNextTurn = nTurn;
        }
    }

    public static class TMC2Info
    {
        public static final int TYPE_CMS = 0;
        public static final int TYPE_ACCIDENT = 10;
        public static final int TYPE_A = 20;
        public static final int TYPE_B = 21;
        public static final int TYPE_C = 22;
        public static final int TYPE_D = 23;
        public static final int TYPE_E = 24;
        public static final int TYPE_F = 25;
        public static final int TYPE_G = 26;
        public static final int TYPE_ALERT = 30;
        public static final int TYPE_CLEAR = -1;

        WeakReference<Bitmap> wkBmpAlert = new WeakReference<Bitmap>(null); // 快取的alert icon

        //  Dialog 用
        String m_nTitle;		// 標題
        String m_nMessage;	// 內容
        String m_nRoadName;	// Road name

        // UIInfo用
        Point m_ptIcon;
        Bitmap m_bmIcon;

        // UILite用
        Point m_ptDistLite;
        Point m_ptTitle;

        // UIDetail用
        Point m_ptDetailBG;     // UIDetail的背景
        Point m_ptDetailIcon;
        Point m_ptDist;         // Distance
        Point m_ptDetailTitle;
        Point m_ptDetailMessage;
        Rect m_rcDivLine;

        int m_nType;	// 代號 EX: 0 means CMS
        float m_nDist; // 距離
        long m_nLastRoadId;

        ArrayList<Long> m_nLastRoadIds = new ArrayList<Long>();     // 一般事件經過的道路ID
        long m_UpdateTime;

        boolean m_bCMSType;
        boolean m_bMajorType;	// major event
        double m_Lat, m_Lon;

        // string Type
        static HashMap<String, Integer> mTypeMap = new HashMap<String, Integer>();
        Context context;

        final int SHOW_TIME = 15000;
        final int RES_ID_ALERT = R.drawable.icon_small_tmc_event_alert_off;

        /**
         * Type -1 marks the info as unavailable until changeType sets a real type. The title
         * starts as null, while the message and road name start empty.
         */
        public TMC2Info ( Context ctx )
        {
            context = ctx;
            m_nType = -1;
            m_nDist = 0.0f;

            m_nTitle = null;
            m_nMessage = "";
            m_nRoadName = "";

            m_ptIcon = null;
            m_ptDistLite = null;
            m_ptTitle = null;
            m_ptDetailBG = null;
            m_ptDetailIcon = null;
            m_ptDist = null;
            m_ptDetailTitle = null;
            m_ptDetailMessage = null;
            m_rcDivLine = null;
            m_bmIcon = null;
        }
        public boolean isAvaliable()
        {
            return m_nType!=-1;
        }
        /**
         * On the first call (m_UpdateTime still 0 or less), this backdates the time by SHOW_TIME
         * and returns false. Later calls are true only within 15000 ms of the last changeType with
         * a real type. For example, true at +14999 ms and false at +15000 ms.
         */
        public boolean isTimeLimit()
        {
            if ( m_UpdateTime<=0 ) // 初始值
                m_UpdateTime = System.currentTimeMillis() - SHOW_TIME;
            else
                return System.currentTimeMillis() - m_UpdateTime < SHOW_TIME;
            return false;
        }
        /**
         * Pushes the update time back by SHOW_TIME so that isTimeLimit returns false from now on,
         * until changeType stamps a new time.
         */
        public void setTimeout()
        {
            m_UpdateTime -= SHOW_TIME;
        }

        public boolean isSameRoadId( long nId )
        {
            for ( Long id : m_nLastRoadIds ) {
                // Ids are compared by absolute value, so an id and its negation count as the same
                // road.
                if (Math.abs(nId) == Math.abs(id)) {
                    return true;
                }
            }
            return false;
        }


        public Bitmap getAlertBitmap()
        {
            // 帶入快取
            // 有可能因Memory不夠被清掉，所以每次都要驗證。
            if ( wkBmpAlert.get()==null ) {
                Bitmap bmp=null;
                bmp = NaviKingUtils.readBitmap(context.getResources(), RES_ID_ALERT);
                wkBmpAlert = new WeakReference<Bitmap>( bmp );
            }
            return wkBmpAlert.get();
        }


        // 圖示
        public Bitmap getIcon()
        {
            return m_bmIcon;
        }

        public void clearType()
        {
            changeType(-1, -1, null, null, 0, 0,  false);
        }
        public void resetRoadId()
        {
            m_nLastRoadIds.clear();
        }
        /**
         * A road id of -1 leaves both the id list and m_nLastRoadId untouched. Major events update
         * m_nLastRoadId but are not added to the list, so isSameRoadId never matches them.
         */
        public void changeType(int nType, long nId, String roadName, String strMessage, long nLat, long nLon, boolean bMajorEvent)
        {
            m_bMajorType = bMajorEvent;
            m_nType = nType;
            int iconID = -1;
            if( nId!=-1 ) {
                if ( !bMajorEvent ) {
                    // 重大事件不記錄道路ID
                    m_nLastRoadIds.add(new Long(Math.abs(nId)));
                }
                m_nLastRoadId = Math.abs(nId);
            }
            // Coordinates arrive as millionths of a degree. For example, 121500000 becomes 121.5.
            m_Lat = nLat/1000000.0;
            m_Lon = nLon/1000000.0;

            // A type missing from mCmsTypeList keeps the previous title. Type -1 blanks the
            // strings, but non-null arguments below still overwrite them.
            if( m_nType != -1 ) {
                m_UpdateTime = System.currentTimeMillis();
                for (CMSType cmsType : mCmsTypeList) {
                    if (cmsType.getType() == m_nType) {
                        m_nTitle = cmsType.mName;
                        iconID = cmsType.mIconResId;
                        break;
                    }
                }
            } else {
                m_nTitle = "";
                m_nMessage = "";
                m_nRoadName = "";
            }
            if ( strMessage!=null )
                m_nMessage = strMessage;
            if ( roadName!=null )
                m_nRoadName = roadName;
            if ( iconID!=-1 && m_bmIcon!=null && !m_bmIcon.isRecycled()) {
                m_bmIcon.recycle();
                m_bmIcon = null;
                m_bmIcon = NaviKingUtils.readBitmap(context.getResources(), iconID);
            }
        }


        static class CMSType {
            int mIconResId = 0;
            int mType = 0;
            String mName = "";
            public CMSType( String name, int type, int iconResId )
            {
                mName = name;
                mType = type;
                mIconResId = iconResId;
            }
            public int getType() {return mType;}
            public String getName() { return mName; }
            public int getResId() { return mIconResId;}
        }
        /**
         * The lookups below scan this list in order and return the first exact name or type match.
         * They return -1 when nothing matches, so titles must equal these names exactly.
         */
        static ArrayList<CMSType> mCmsTypeList = new ArrayList<CMSType>();
        static
        {
            mCmsTypeList.add( new CMSType("災變",      TYPE_A,        R.drawable.icon_small_tmc_event_a_off));
            mCmsTypeList.add( new CMSType("交通管制",   TYPE_B,        R.drawable.icon_small_tmc_event_b_off));
            mCmsTypeList.add( new CMSType("交通事故",   TYPE_C,        R.drawable.icon_small_tmc_event_c_off));
            mCmsTypeList.add( new CMSType("交通障礙",   TYPE_D,        R.drawable.icon_small_tmc_event_d_off));
            mCmsTypeList.add( new CMSType("道路施工",   TYPE_E,        R.drawable.icon_small_tmc_event_e_off));
            mCmsTypeList.add( new CMSType("阻塞",      TYPE_F,        R.drawable.icon_small_tmc_event_f_off));
            mCmsTypeList.add( new CMSType("號誌故障",   TYPE_G,        R.drawable.icon_small_tmc_event_g_off));
            mCmsTypeList.add( new CMSType("公告資訊",   TYPE_CMS,      R.drawable.icon_small_tmc_event_message_off));
            mCmsTypeList.add( new CMSType("易肇事",    TYPE_ACCIDENT, R.drawable.icon_small_tmc_event_alert_off));
        }

        public static int GetIconResIdFromType(int nType)
        {
            for ( CMSType cmsType : mCmsTypeList ) {
                if ( cmsType.getType()==nType )
                    return cmsType.getResId();
            }
            return -1;
        }
        public static int GetIconResIdFromTypeName(String strName)
        {
            for ( CMSType cmsType : mCmsTypeList ) {
                if ( cmsType.getName().equals(strName) )
                    return cmsType.getResId();
            }
            return -1;
        }

        public static int GetTypeByString( String strType )
        {
            for ( CMSType cmsType : mCmsTypeList ) {
                if( cmsType.getName().equals(strType) )
                    return cmsType.getType();
            }
            return -1;
        }


        public boolean isCMS()
        {
            return m_nType==TYPE_CMS;
        }
        public boolean isAccident()
        {
            return m_nType==TYPE_ACCIDENT;
        }
        public long getRoadId()
        {
            return m_nLastRoadId;
        }


        public boolean isMajorEvent()
        {
            return m_bMajorType;
        }

        /**
         * Only TYPE_A and TYPE_C count as major. An unknown name maps to -1 and is not major.
         */
        public static boolean isMajorType( String strType ) {
            int eventType = GetTypeByString(strType);
            return eventType==TYPE_A || eventType==TYPE_C;
        }

        public double getLat()
        {
            return m_Lat;
        }
        public double getLon()
        {
            return m_Lon;
        }

        public boolean updateDistance()
        {
            if (m_nLastRoadId!=-1) {
                long distance = NaviEngine.GetDistanceFromCurrent(
                        (int) getRoadId(), getLat(), getLon());
                // Converts metres to kilometres, then truncates to one decimal from 1 km up and to
                // two decimals below it. For example, 1234 m gives 1.2 and 567 m gives 0.56.
                m_nDist = (distance/1000.0f);
                if ( m_nDist>=1.0f )
                    m_nDist = (float)(Math.floor( m_nDist * 10 ) / 10);
                else
                    m_nDist = (float)(Math.floor( m_nDist * 100 ) / 100);
            }
            // Returns false when the truncated distance is under one metre, including after
            // truncation turns 9 m into 0.00.
            return m_nDist >= 0.001; // 0.001公里(一公尺)
        }
    }

    public class FacilityInfo
    {
        public String ShowInfo; // 顯示的字串資料
        public int nDist; // 離車子的距離
        public Bitmap pIcon; // 圖示
        public int pColor; // 字串顏色
        public FacilityInfo( String Info, int Dist, Bitmap Icon, int color )
        {
            ShowInfo = Info;
            nDist = Dist;
            pIcon = Icon;
            pColor = color;
        }
    }

    public class NowRoadInfo
    {
        public int RoadID;
        public long EnterTick;
        public long LeaveTick;
        public long EnterGPSTime;
    }



    public class Matrix2x3
    {
        public float m11;
        public float m12;
        public float m21;
        public float m22;
        public float m31;
        public float m32;
    }
}
