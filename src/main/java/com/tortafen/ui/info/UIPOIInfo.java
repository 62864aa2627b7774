/*
 * Shows the details of one point of interest and the actions the user can take on it. A caller
 * first hands over a POIInfo with setPOIInfo and then one source object through
 * setPOIDataAndIndex, setSPOIData, setKwnBranchData or setSMSFileData. onEnter picks the source by
 * POIInfo.poiType and derives the name, phone, address and coordinates from it. It fills up to
 * three action buttons: a detail button, a location button and a phone button. It also builds a
 * POIData record, inserts that record into the history table, and fills in its road id for
 * navigation. Detail buttons run web-service calls through the shared connecting screen: an Exec
 * runnable stores its result in fields, and a postExec runnable reads those fields to choose the
 * next screen. backupPOIInfo and restorePOIInfo save the current POI when a map dialog is opened
 * and put it back when that dialog returns here.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.SPOIData;
import com.tortafen.model.Movie;
import com.tortafen.model.POIData;
import com.tortafen.model.POIInfo;
import com.tortafen.model.ShareData;
import com.tortafen.model.SmsFileData;
import com.tortafen.model.YahooComment;
import com.tortafen.model.YahooInfo;
import com.tortafen.model.YahooPhoto;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.TargetManager;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.ui.navi.NaviMainDialog;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.CategoryMappingHelper;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.ContactDBAdapter;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.FileUtility;
import com.tortafen.utility.HistoryListDBAdapter;
import com.tortafen.utility.SyncTableManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * UIPOIInfo shows the details of a POI. The POI is given through
 * {@link #setPOIInfo(POIInfo)} together with one of
 * <ul>
 * <li> {@link #setPOIDataAndIndex(POIData, long)}
 * <li> {@link #setSPOIData(SPOIData)}
 * <li> {@link #setKwnBranchData(KwnBranch, POIInfo)}
 * <li> {@link #setSMSFileData(SmsFileData)}
 * </ul>
 * and the view is filled in <method>onEnter</method>.
 */
public class UIPOIInfo extends UIControl
{
	/**
	 * Log tag used by backupPOIInfo.
	 */
	public static final String TAG = "UIPOIInfo";

	TextView labelName;
    TextView tvPoiNameHeader;
    ImageView ivPoiType;
    TextView poiInfoSubBranch;
    ImageView ivGpsPhoto;
    TextView tvShareTitle;
	
	CompositeButton m_btnHome;
	CompositeButton m_btnMore;
	CompositeButton m_btnBack;
	CompositeButton m_btnGoto;
	CompositeButton btnShare;
	
	CompositeButton btnInfo0;
	CompositeButton btnInfo1;
	CompositeButton btnInfo2;
	CompositeButton btnInfoTripDisscus;
	
	/**
	 * Copies written by backupPOIInfo and given back by restorePOIInfo, so this screen can rebuild
	 * its POI after a map dialog or share screen returns to it. Both are created on the first
	 * backup and reused after that.
	 */
	private POIData mBackupPOIData;
	private POIInfo mBackupPOIInfo;
	
	/**
	 * Layout that restorePOIInfo passes to setPrevious. A value of 0 means there is nothing to
	 * restore. backupPOIInfo sets it to the current previous layout, and the location button can
	 * replace that with the home-not-set dialog.
	 */
	private int mBackupPrevious;
	/**
	 * History row id saved with the backup, so restorePOIInfo can hand the same row back to
	 * setPOIDataAndIndex.
	 */
	private long mBackupRowIndex;
	
	/**
	 * Record of the POI that is stored in history and given to the goto and more buttons. onExit
	 * clears it, and onEnter rebuilds it when no caller supplied one. checkRoadIDExistForNavi then
	 * fills in its road id.
	 */
	private POIData mPOIData;
	
    private SmsFileData mSmsFileData;
	/**
	 * Phone number taken from the current source in onEnter. The phone button shows it with
	 * brackets and dashes removed, but dials it unchanged.
	 */
	private String poiTel;
	/**
	 * Address taken from the current source in onEnter. It is set to the empty string when null,
	 * so the later length checks never see null.
	 */
	private String poiAddress;
	/**
	 * Latitude and longitude in degrees. Branch and SPOIData sources store millionths of a degree,
	 * and onEnter divides those by 1E6.
	 */
	private double poiLat;
	private double poiLon;
	/**
	 * Chooses which detail button setDetailInfoBtnInfo builds. A value of 0 means no detail button
	 * is shown.
	 */
	private int poiDetailInfoType;
	/**
	 * Code of the branch, set by setKwnBranchData from KwnBranch.ubcode. It is sent with the
	 * parking, theater and schedule commands and handed to the detail screens.
	 */
	private String UKCode;
    private int poiPreviousView;
    
    private String mPOIName;

	/**
	 * Proxy chosen by getYahooScore for mobile connections. getYahooComment and getYahooPhoto
	 * reuse it, so they depend on getYahooScore having run first.
	 */
	private HttpHost mProxy;
	private YahooInfo mYahooInfo;
	private ArrayList<YahooComment> mYahooCommentArrayList;
	private ArrayList<YahooPhoto> mYahooPhotoArrayList;
	
	private String mTripNote;

	private UIPhoneResult phoneResultControl;
	private HistoryListDBAdapter mHistoryAdapter;
	private Toast addrDetailToast;
	/**
	 * Row id of mPOIData in the history table. It comes from the insert in onEnter or from the
	 * caller of setPOIDataAndIndex, and the more screen receives it.
	 */
	private long rowIndexOfPOIDataInDB;
	
	/**
	 * Cached host addresses. init sets them to the empty string, which GetNavikingHost and
	 * GetYahooHost treat as not yet resolved.
	 */
	private String mNavikingHostAddress;
	private String mYahooHostAddress;
	
	/**
	 * Movie id given by setMovie together with mMovie. The schedule command for a theater uses it.
	 */
	private int MovieId;
	
	private SPOIData mSPOIData;
	private KwnBranch mKwnBranchData;
	private POIInfo mPOIInfo;
	private ShareData mShareData;
	private Movie mMovie;
	private List<Movie> mMovieList;
	
	/**
	 * Result code and response text of the main web-service call. Exec runnables write them and
	 * the matching postExec reads them. A code of 1 carries a response, 2 is handled by some
	 * postExecs as an empty answer, and 0 leads to the connection-failed message.
	 */
	private int mbWsResult;
	private String mWsStringResult;

	/**
	 * Result of the follow-up sync-table call that runs after a parking or movie request.
	 */
	private int mWsResult2;
	private String mWsStringResult2;
	
	/**
	 * Static, so it is shared by every instance. Each run of the review lookup resets it to false,
	 * and it becomes true only when the code lookup returned null or "0". postExec then shows the
	 * no-comment dialog instead of the connection-failed message.
	 */
	private static boolean bYahooGetUBCodeNull = false;
	
    private ContactDBAdapter mContactAdapter;

    /**
     * Connecting screen used by the review lookup. It is kept in a field because the postExec and
     * cancel runnables call it after the click handler has returned.
     */
    UIInternetConnecting mWebConn;

    @Override
    protected void loadSubViews() {
    }

    @Override
    protected void unloadSubViews() {
    }
	
    /**
     * Looks up the views and attaches the listeners that don't depend on the POI. The back button
     * and the info buttons depend on the POI, so onEnter sets them on every entry.
     */
    @Override
	protected void init() 
	{
    	// The adapter is only constructed here. onEnter opens and closes it around each insert.
    	mHistoryAdapter = new HistoryListDBAdapter(activity);
        addrDetailToast = new Toast(activity);
        
        this.labelName = (TextView) view.findViewById(R.id.label_name);
        this.tvPoiNameHeader = (TextView) view.findViewById(R.id.label_poi_name);
        this.ivPoiType = (ImageView) view.findViewById(R.id.img_poi_icon);
        this.poiInfoSubBranch = (TextView) view.findViewById(R.id.label_poi_branch);
        this.ivGpsPhoto = (ImageView) view.findViewById(R.id.img_gps_photo);
        this.tvShareTitle = (TextView) view.findViewById(R.id.label_share_title);
		
		m_btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
	    m_btnMore = (CompositeButton) view.findViewById(R.id.btn_more);
	    m_btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
	    m_btnGoto = (CompositeButton) view.findViewById(R.id.btn_goto);
	    btnShare = (CompositeButton) view.findViewById(R.id.btn_share);

	    this.btnInfo0 = (CompositeButton) view.findViewById(R.id.btn_info_0);
	    this.btnInfo1 = (CompositeButton) view.findViewById(R.id.btn_info_1);
	    this.btnInfo2 = (CompositeButton) view.findViewById(R.id.btn_info_2);
	    this.btnInfoTripDisscus = (CompositeButton) view.findViewById(R.id.btn_info_yahoo);

	    m_btnHome.setOnClickListener(new OnClickListener()
	    {
	    public void onClick(View v)
	     {
	        	//Play Audio Clip
	        	NaviKingService.beepValneVelHome();
	         
	           	SceneManager.setUIView(R.layout.home);
	     }
	    });	
	   
	    m_btnMore.setOnClickListener(new OnClickListener()
	    {
	    public void onClick(View v)
	     {
	        	//Play Audio Clip
	        	NaviKingService.beepValneVelHome();
	
	        	// The target controller is fetched and filled before setUIView switches to it, so
	        	// the more screen already holds this POI and its history row when it appears.
	        	UIAroundFunctionMore control = (UIAroundFunctionMore) SceneManager.getController(R.layout.info_around_function_more);
	        	
	        	if (control != null)
	        	{
                    // without a previous view, return to home
	        		int mPrevious = getPrevious();
	        		if (mPrevious==-1)
	        			mPrevious=R.layout.home;
	        		
	        		control.setPreviousBeforeUIPOIInfo(mPrevious);
		        	// Passes the same history row id, so the more screen acts on the record that
		        	// onEnter inserted and not on a new copy.
		        	control.setPOIDataAndIndex(mPOIData, rowIndexOfPOIDataInDB);
                    control.setPoiIcon(ivPoiType.getDrawable());
	        	}
	        	
	            SceneManager.setUIView(R.layout.info_around_function_more);
	     }
	    });		
	      
	    m_btnGoto.setOnClickListener(new OnClickListener()
	    {
	    public void onClick(View v)
	     {
	   	        //Play Audio Clip
	        	NaviKingService.beepValneVelHome();
	        	// mPOIData is non-null here because onEnter builds it when no caller supplied one.
	        	POIData poiData = mPOIData; 
	        	
	             TargetManager targetMgr = NaviKing.targetManager;
	             
	             // The destination region comes from POIData.region, which GenerateMyPOIData fills
	             // with a city and town name or with a no-location text.
	             targetMgr.setDestRegion(poiData.region);
	             
	             SceneManager.setUIView(R.layout.navi_main_dialog);
	             
	             // Passes this layout as the screen to come back to. The road id was filled in by
	             // checkRoadIDExistForNavi at the end of onEnter.
	             NaviManager.GoNaviPrepareCheck(activity, R.layout.info_poi_info, poiData.poiName, poiData.lat, poiData.lon, poiData.road_id);
	     }
	    });

	    btnShare.setOnClickListener(new OnClickListener()
	    {
	    public void onClick(View v)
	     {
	        	//Play Audio Clip
	        	NaviKingService.beepValneVelHome();
	         
	        	SceneManager.setUIView(R.layout.poi_share);
	     }
	    });
	    // The empty strings mark both hosts as unresolved, so the first call to GetYahooHost or
	    // GetNavikingHost does the DNS lookup.
	    mYahooHostAddress = ""; 
	    mNavikingHostAddress = ""; 
	}
    
    @Override
    protected void onEnter() {
        // Needs setPOIInfo and the source object that matches poiType to be set beforehand. Type 7
        // or 8 reads mSmsFileData, types 1 to 4 read mKwnBranchData, and every other type reads
        // mSPOIData.
        super.onEnter();

        // Re-enables the info buttons on each entry, because the phone and detail setup may have
        // disabled them on an earlier visit.
        btnInfo0.setDisabled(false);
        btnInfo1.setDisabled(false);
        btnInfo2.setDisabled(false);
        
        // assign title label with POIInfo.poiTitle
        if (labelName != null) {
            labelName.setText(mPOIInfo.poiTitle);
        }
        
        // assign title poiName with mSmsFileData, mKwnBranchData or mSPOIData
        if (tvPoiNameHeader != null) {
            // mPOIName keeps the same name as the header. The map dialog, the parking screen and
            // the share data read it later.
            if (mPOIInfo.poiType == 7 || mPOIInfo.poiType == 8) {
                tvPoiNameHeader.setText(mSmsFileData.getPoiName());
                mPOIName = mSmsFileData.getPoiName();
            } else if (mPOIInfo.poiType == 4 || mPOIInfo.poiType == 1 || mPOIInfo.poiType == 2 || mPOIInfo.poiType == 3) {
                tvPoiNameHeader.setText(mKwnBranchData.getFullName());
                mPOIName = mKwnBranchData.getFullName();
            } else {
                tvPoiNameHeader.setText(mSPOIData.Name);
                mPOIName = mSPOIData.Name;
            }
        }
        
        // assign PoiType with POIInfo.poiType
        if (mPOIInfo.poiType == 0) {
            // For type 0 the icon and the category text come from SPOI_NO. Values 1, 2 and 3 each
            // get their own pair, and any other value falls back to the same pair as 1.
            poiInfoSubBranch.setVisibility(View.VISIBLE);
            switch(mSPOIData.SPOI_NO) {
            case 1:
                ivPoiType.setImageResource(R.drawable.icon_small_around15_off);
                poiInfoSubBranch.setText(R.string.guidebook_type_landmark);
                break;
            case 2:
                ivPoiType.setImageResource(R.drawable.icon_small_around03_off);
                poiInfoSubBranch.setText(R.string.guidebook_type_food);
                break;
            case 3:
                ivPoiType.setImageResource(R.drawable.icon_small_around16_off);
                poiInfoSubBranch.setText(R.string.guidebook_type_living);
                break;
            default:
                ivPoiType.setImageResource(R.drawable.icon_small_around15_off);
                poiInfoSubBranch.setText(R.string.guidebook_type_landmark);
            }
        }
        else if(mPOIInfo.poiType == 1) {
            // Types 1, 2 and 4 show the sub-branch line only when POIInfo supplies one, and they
            // keep the layout icon unless a bitmap is given.
            if (mPOIInfo.subBranch != null) {
                poiInfoSubBranch.setText(mPOIInfo.subBranch);
                poiInfoSubBranch.setVisibility(View.VISIBLE);
            }
            if (mPOIInfo.poiIcon != null)
                ivPoiType.setImageBitmap(mPOIInfo.poiIcon);
        }
        else if(mPOIInfo.poiType == 2) {
            if (mPOIInfo.subBranch != null) {
                poiInfoSubBranch.setText(mPOIInfo.subBranch);
                poiInfoSubBranch.setVisibility(View.VISIBLE);
            }
            if (mPOIInfo.poiIcon != null)
                ivPoiType.setImageBitmap(mPOIInfo.poiIcon);
        }
        else if (mPOIInfo.poiType == 3) {
            // Type 3 always shows a fixed category text instead of POIInfo.subBranch.
            poiInfoSubBranch.setVisibility(View.VISIBLE);
            poiInfoSubBranch.setText(R.string.airport_type);
            if (mPOIInfo.poiIcon != null)
                ivPoiType.setImageBitmap(mPOIInfo.poiIcon);
        }
        else if(mPOIInfo.poiType == 4) {
            if (mPOIInfo.subBranch != null) {
                poiInfoSubBranch.setText(mPOIInfo.subBranch);
                poiInfoSubBranch.setVisibility(View.VISIBLE);
            }
            if (mPOIInfo.poiIcon != null)
                ivPoiType.setImageBitmap(mPOIInfo.poiIcon);
        }
        else if (mPOIInfo.poiType == 5) {
            ivPoiType.setImageResource(R.drawable.icon_small_friends_online_off);
        }
        else if (mPOIInfo.poiType == 6) {
            ivPoiType.setImageResource(R.drawable.icon_small_gpsphoto_off);
            // The photo is decoded twice. The first pass only measures it, and the second pass
            // loads it at a size close to 200 by 200 pixels.
            if(new File(mPOIInfo.gpsPhotoPath).exists())
            {
	            BitmapFactory.Options options = new BitmapFactory.Options();
            	// The first decode at 1/32 scale gives a rough size cheaply. For example, a 100 by
            	// 75 result stands for about 3200 by 2400 pixels.
            	options.inSampleSize = 32;
            	Bitmap bm = BitmapFactory.decodeFile(mPOIInfo.gpsPhotoPath, options);
            	int org_height = bm.getHeight()*32;
            	int org_width = bm.getWidth()*32;
	            final int TARGET_HEIGHT = 200;
	            final int TARGET_WIDTH = 200;
            	// The rate is the larger of height/200+1 and width/200+1. For 3200 by 2400 that is
            	// max(13, 17) = 17, and the next step makes it 18.
            	int rate = org_height/TARGET_HEIGHT + 1;
            	if (org_width/TARGET_WIDTH + 1 > rate)
            		rate = org_width/TARGET_WIDTH +1;
            	// Adding rate%2 rounds an odd rate up to the next even number, for example 17
            	// becomes 18, while an even rate stays the same.
            	rate += rate%2;
            	options.inSampleSize = rate;
            	bm = BitmapFactory.decodeFile(mPOIInfo.gpsPhotoPath, options);
            	ivGpsPhoto.setImageBitmap(bm);
            	ivGpsPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
            	ivGpsPhoto.setVisibility(View.VISIBLE);
            }
        }
        else if (mPOIInfo.poiType == 7) {
            tvShareTitle.setVisibility(View.VISIBLE);
            poiInfoSubBranch.setVisibility(View.VISIBLE);
            // Sets labels for data types 5, 6 and 1. Any other data type leaves the icon and
            // sub-branch text as they were.
            if (mSmsFileData.getDataType() == 5) {
                ivPoiType.setImageResource(R.drawable.icon_small_search_off);
                tvShareTitle.setText(activity.getResources().getString(R.string.share_title_query) + mSmsFileData.getPoiName());
                poiInfoSubBranch.setText(activity.getResources().getString(R.string.sms_from_cht));
            } else if (mSmsFileData.getDataType() == 6) {
                ivPoiType.setImageResource(R.drawable.icon_small_search_off);
                tvShareTitle.setText(activity.getResources().getString(R.string.share_title_query) + mSmsFileData.getPoiName());
                poiInfoSubBranch.setText(activity.getResources().getString(R.string.sms_from_yellowpages));
            } else if (mSmsFileData.getDataType() == 1) {
                // The sender's number is replaced by a contact name when the contact lookup finds
                // one. If the lookup throws, the raw number is shown.
                String fromTel = mSmsFileData.getSenderPhoneNum();
                try {
                    if (mContactAdapter == null) {
                        mContactAdapter = new ContactDBAdapter(activity);
                    }
                    fromTel = mContactAdapter.searchNameByPhoneNumber(fromTel);
                } catch (Exception e) {

                }

                ivPoiType.setImageResource(R.drawable.icon_small_share_off);
                tvShareTitle.setText(activity.getResources().getString(R.string.share_title_share) + mSmsFileData.getPoiName());
                poiInfoSubBranch.setText(activity.getResources().getString(R.string.share_from) + fromTel);
            }
        }
        else if (mPOIInfo.poiType == 8) {
            tvShareTitle.setVisibility(View.VISIBLE);
            poiInfoSubBranch.setVisibility(View.VISIBLE);
            // Unlike type 7, the share title for type 8 is the POI name alone, without a prefix
            // text.
            tvShareTitle.setText(mSmsFileData.getPoiName());
            if (mSmsFileData.getDataType() == 1) {
                String fromTel = mSmsFileData.getSenderPhoneNum();
                try {
                    if (mContactAdapter == null) {
                        mContactAdapter = new ContactDBAdapter(activity);
                    }
                    fromTel = mContactAdapter.searchNameByPhoneNumber(fromTel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                ivPoiType.setImageResource(R.drawable.icon_small_share_off);
                poiInfoSubBranch.setText(activity.getResources().getString(R.string.sms_from) + fromTel);
            } else if (mSmsFileData.getDataType() == 5) {
                ivPoiType.setImageResource(R.drawable.icon_small_search_off);
                poiInfoSubBranch.setText(activity.getResources().getString(R.string.sms_from_cht));
            } else if (mSmsFileData.getDataType() == 6) {
                ivPoiType.setImageResource(R.drawable.icon_small_search_off);
                poiInfoSubBranch.setText(activity.getResources().getString(R.string.sms_from_yellowpages));
            }
        }
        else if (mPOIInfo.poiType == 9) {
        	ivPoiType.setImageResource(R.drawable.icon_small_pin);
        }
        else if (mPOIInfo.poiType == 10) {
        	ivPoiType.setImageResource(R.drawable.icon_small_search_off);
        	poiInfoSubBranch.setText(mPOIInfo.subBranch);
            poiInfoSubBranch.setVisibility(View.VISIBLE);
        }
        else if (mPOIInfo.poiType == 11) {
        	ivPoiType.setImageResource(R.drawable.icon_small_trip_point_normal);
            poiInfoSubBranch.setVisibility(View.INVISIBLE);
        }
        
        // assign POI info with mKwnBranchData, mSPOIData or mSmsFileData
        int btnOrder = 0; 
        if (mPOIInfo.poiType == 7 || mPOIInfo.poiType == 8) {
            poiTel = mSmsFileData.getPoiPhone();
            poiAddress = mSmsFileData.getPoiAddress();
            poiDetailInfoType = 0;
            poiLat = mSmsFileData.getLat();
            poiLon = mSmsFileData.getLon();
        } else if (mPOIInfo.poiType == 4) {
        	poiTel = mKwnBranchData.phone;
        	poiAddress = mKwnBranchData.address;
        	// The branch stores millionths of a degree. For example, 25033964 / 1E6 gives
        	// 25.033964.
        	poiLat = mKwnBranchData.latitude / 1E6;
        	poiLon = mKwnBranchData.longitude / 1E6;
        	
        	new CategoryMappingHelper();
        	String CATEID_BUS_STATION = "0801";
        	String CATEID_AIR_DOMESTIC = "080601";
    		// "0801" parses to 801, so the bus range is 80100 to 80199. "080601" parses to 80601.
    		int CATEID_BUS_RANG_START = Integer.parseInt(CATEID_BUS_STATION)*100;
    		int CATEID_BUS_RANG_END = CATEID_BUS_RANG_START+99;
    		int CATEID_AIR_DOMESTIC_NUM = Integer.parseInt(CATEID_AIR_DOMESTIC); 
    		// The category goes through a string and back. intDataKind ends up equal to category,
    		// and a category of -1 fails the range test the same way.
    		String pDataKind = Integer.toString(mKwnBranchData.category);
    		int intDataKind = -1;
    		if (!pDataKind.equals("")) 
    		{	
    			try{
    				intDataKind = Integer.parseInt(pDataKind);
    			}
    			catch(NumberFormatException e)
    			{
    				e.printStackTrace();
    			}
    		}
    		
        	// Inside the bus range, the detail type is 4 when the category equals 80601 and 0
        	// otherwise. Outside the range, the YahooButton file decides.
        	if (intDataKind != -1 && intDataKind >= CATEID_BUS_RANG_START && intDataKind<= CATEID_BUS_RANG_END) 
        	{
        		if (mKwnBranchData.category == CATEID_AIR_DOMESTIC_NUM)
	        		poiDetailInfoType = 4;	
	        	else
	        		poiDetailInfoType = 0;
        	}
        	else
        	{
        		// categories listed in the YahooButton file get no detail button
        		boolean isDisable = checkYahooDetailButton(mKwnBranchData);
        		if (isDisable == true)
        			poiDetailInfoType = 0;
        		else
        			poiDetailInfoType = mPOIInfo.poiDetailInfoType;	
        	}
        	
        } else if (mPOIInfo.poiType == 1) {
            poiTel = mKwnBranchData.phone;
            poiAddress = mKwnBranchData.address;
            poiLat = mKwnBranchData.latitude / 1E6;
            poiLon = mKwnBranchData.longitude / 1E6;
            
            // The parking button is kept only when the branch's ubcode appears in Table_Park_Sync.
            // Otherwise the detail type is forced to 0.
            boolean isDisable = checkParkingInfoButton(mKwnBranchData);
            if (isDisable == true)
                poiDetailInfoType = 0;
            else
                poiDetailInfoType = mPOIInfo.poiDetailInfoType;
        } else if (mPOIInfo.poiType == 2) {
            poiTel = mKwnBranchData.phone;
            poiAddress = mKwnBranchData.address;
            poiLat = mKwnBranchData.latitude / 1E6;
            poiLon = mKwnBranchData.longitude / 1E6;
            
            // The theater button is kept only when the ubcode appears in Table_Movie_Sync.
            boolean isDisable = checkTheaterInfoButton(mKwnBranchData);
            if (isDisable == true)
                poiDetailInfoType = 0;
            else
                poiDetailInfoType = mPOIInfo.poiDetailInfoType;
        } else if (mPOIInfo.poiType == 3) {
            poiTel = mKwnBranchData.phone;
            poiAddress = mKwnBranchData.address;
            poiLat = mKwnBranchData.latitude / 1E6;
            poiLon = mKwnBranchData.longitude / 1E6;
            
            // The airport button is kept only when the ubcode appears in Table_Air_Sync.
            boolean isDisable = checkAirportInfoButton(mKwnBranchData);
            if (isDisable == true)
                poiDetailInfoType = 0;
            else
                poiDetailInfoType = mPOIInfo.poiDetailInfoType;
        } else {
        	// Every type not handled above, including 0, 5, 6, 9, 10 and 11, reads mSPOIData and
        	// the detail type given by POIInfo.
        	poiTel = mSPOIData.tel;
            poiAddress = mSPOIData.address;
            poiDetailInfoType = mPOIInfo.poiDetailInfoType;
            poiLat = mSPOIData.Lat / 1E6;
            poiLon = mSPOIData.Lon / 1E6;
        }
                        
        // assign shareData
        mShareData = new ShareData();
        mShareData.name = tvPoiNameHeader.getText().toString();
        mShareData.tel = poiTel;
        mShareData.address = poiAddress;
        // The coordinates pass through float, so the strings carry float precision, about seven
        // significant digits, rather than the full double.
        mShareData.lat = new Float(poiLat).toString();
        mShareData.lon = new Float(poiLon).toString();
        
        // set up button-0
        if (poiDetailInfoType != 0) {
            if (setDetailInfoBtnInfo(btnInfo0, poiDetailInfoType))
            btnOrder++;
        }
        if (poiDetailInfoType == 6) {
        	// Only detail type 6 with a UKCode longer than one character reaches
        	// setYahooDetailInfoBtnInfo.
        	if (btnInfoTripDisscus != null && UKCode != null && UKCode.length() > 1)
        		setYahooDetailInfoBtnInfo(btnInfoTripDisscus, UKCode);
        }
        if (poiAddress == null)
        	poiAddress = "";
        // The location button appears when there is an address or any nonzero coordinate. An empty
        // address at 0,0 shows no location button.
        if (poiAddress.length() != 0 || poiLat != 0 || poiLon != 0) {
            if (btnOrder == 0)
            	setLocationBtnInfo(btnInfo0);
            else
            	setLocationBtnInfo(btnInfo1);
            btnOrder++;
        }
        // The phone button takes the first free slot. With both a detail and a location button it
        // goes to btnInfo2, and with one of them it goes to btnInfo1.
        if (poiTel != null && poiTel.length() != 0) {
            if (btnOrder == 0)
            	setPhoneBtnInfo(btnInfo0);
            else if (btnOrder == 1)
            	setPhoneBtnInfo(btnInfo1);
            else // btnOrder == 2
            	setPhoneBtnInfo(btnInfo2);
        }
		
	    // Back button
        m_btnBack.getLabel().getText().length();
        
        // The back button's icon, label and action depend on returnType. For a value not handled
        // below, the button keeps the label and listener from its previous setup.
        if(mPOIInfo.returnType==0 || mPOIInfo.returnType==6 || mPOIInfo.returnType==7)
        {
  	    	m_btnBack.setIconNormal(R.drawable.button_back_off);
		    m_btnBack.setIconHighlite(R.drawable.button_back_on);
			m_btnBack.setLabelString(activity.getResources().getString(R.string.back));
		
		    m_btnBack.setOnClickListener(new OnClickListener()
		    {
		    public void onClick(View v) 
		     {
		        	//Play Audio Clip
		        	NaviKingService.beepValneVelHome();
		        	
		        	// Reads this screen's controller through SceneManager, so the checks below use
		        	// the previous layout recorded there.
		        	UIPOIInfo poiInfoControl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
		        	
		        	if (poiInfoControl.getPrevious() == R.layout.keyboard_input) {
		        	    Log.v("UIKeyboardInput", "POIInfo = " + mPOIInfo.returnType +  " .");
		        	   
		        	    // Only returnType 0, 6 and 7 reach this listener, so coming from the
		        	    // keyboard always goes back to it in the matching input mode.
		        	    if ((mPOIInfo.returnType == 6) || (mPOIInfo.returnType == 7) || (mPOIInfo.returnType == 0))
		        	    {
		        	    	returnToKeyboardInput();
		        	    }
		            } else if (poiInfoControl.getPrevious() == R.layout.info_history_list) {
		            	returnToPrevious();
		            } else if (poiInfoControl.getPrevious() == R.layout.info_fav_list) {
		                returnToPrevious();		            	
		            } else if (mPOIInfo.poiType == 5) {
		            	SceneManager.setUIView(R.layout.info_contact_list);
		            } else if (poiInfoControl.getPrevious() == R.layout.navi_map_dialog) {
		            	MapDialog mapDlg = (MapDialog) SceneManager.getController(R.layout.navi_map_dialog);
		            	mapDlg.clearCache();
		            	double[] position = mapDlg.getSelectedPoint();
		            	// The map goes back to the point selected there only when both coordinates
		            	// are nonzero. Otherwise it keeps its current position.
		            	if (position != null && position[0] != 0 && position[1] != 0) {
		            		mapDlg.setPosition(position[0], position[1]);
		            	}
		            	returnToPrevious();
		            } else {
		            	returnToPrevious();
		            }
		     }
		    });
		    
        }else if(mPOIInfo.returnType==1)
        {
  	    	m_btnBack.setIconNormal(R.drawable.button_cancel_off);
		    m_btnBack.setIconHighlite(R.drawable.button_cancel_on);
			m_btnBack.setLabelString(activity.getResources().getString(R.string.close));
		
		    m_btnBack.setOnClickListener(new OnClickListener()
		    {
		    public void onClick(View v) 
		     {
		        	//Play Audio Clip
		        	NaviKingService.beepValneVelHome();
		        	
	                // The previous layout is read before returnToPrevious, because the restore
	                // decision depends on where this screen was opened from.
	                int previous = getPrevious();
					returnToPrevious();
					if (previous == R.layout.friend_poi_share)
					{
						restorePOIInfo();
					}
		     }
		    });			
		    
        }else if(mPOIInfo.returnType==2)
        {

  	    	m_btnBack.setIconNormal(R.drawable.button_searchagain_off);
		    m_btnBack.setIconHighlite(R.drawable.button_searchagain_on);
			m_btnBack.setLabelString(activity.getResources().getString(R.string.info_addr_requery));
		
			m_btnBack.setOnClickListener(new OnClickListener()
		    {
		    public void onClick(View v) 
		     {
		        	//Play Audio Clip
		        	NaviKingService.beepValneVelHome();
		        	
		    		UIInfoMain control = (UIInfoMain) SceneManager.getController(R.layout.info_main);
		    		// Searching again re-opens the keyboard in address mode, with the info main
		    		// screen as the layout to return to.
		    		UIKeyboardInput controlKB = control.SetKeyboardAddressInputMode ();
		    		SceneManager.setUIView(R.layout.keyboard_input);
		            controlKB.setPrevious(R.layout.info_main);
		     }
		    });
        }else if(mPOIInfo.returnType ==3){
        	m_btnBack.setIconNormal(R.drawable.button_back_off);
		    m_btnBack.setIconHighlite(R.drawable.button_back_on);
			m_btnBack.setLabelString(activity.getResources().getString(R.string.back));
		
		    m_btnBack.setOnClickListener(new OnClickListener()
		    {
		    public void onClick(View v) 
		     {
		        	//Play Audio Clip
		        	NaviKingService.beepValneVelHome();
		         
					 SceneManager.setUIView(R.layout.info_airport_list);
		     }
		    });
        }else if(mPOIInfo.returnType ==4){
        	m_btnBack.setIconNormal(R.drawable.button_back_off);
		    m_btnBack.setIconHighlite(R.drawable.button_back_on);
			m_btnBack.setLabelString(activity.getResources().getString(R.string.back));
		
		    m_btnBack.setOnClickListener(new OnClickListener()
		    {
		    public void onClick(View v) 
		     {
		        	//Play Audio Clip
		        	NaviKingService.beepValneVelHome();
		        	// Restores poiPreviousView as the previous layout first, so returnToPrevious
		        	// goes there.
		        	setPrevious(poiPreviousView);
		        	returnToPrevious();
		     }
		    });		
        }
        
        // hide sub-buttons
        if(mPOIInfo.poiType == 5 && poiLat == 0 &&  poiLon == 0){
        	m_btnGoto.setVisibility(View.INVISIBLE);
        	this.btnShare.setVisibility(View.INVISIBLE);
        	m_btnMore.setVisibility(View.INVISIBLE);
        } 
        else{
        	m_btnGoto.setVisibility(View.VISIBLE);
        	// In this branch the share button is always GONE, so only the disabled state set below
        	// varies.
        	this.btnShare.setVisibility(View.GONE);
        	m_btnMore.setVisibility(View.VISIBLE);
        }
        
        boolean bSupportPhone = NaviKing.IsSupportPhoneFeature();
        
        btnShare.setDisabled(!bSupportPhone);
        
        // Builds the history record from the fields derived above, so this must come after they
        // are set and after the header text is filled.
        if (mPOIData == null) {
        	mPOIData = generatePOIData();
        }
        
        int previous = getPrevious();
        // Opening this screen from the history, favourites or contact list doesn't insert again.
        // In that case the row id stays the one the caller gave.
        if (previous != R.layout.info_history_list && previous != R.layout.info_fav_list && previous != R.layout.info_contact_list) {
            try {
                // The returned row id is kept for the more screen. A failed insert is only logged,
                // and the old row id stays in place.
                rowIndexOfPOIDataInDB = mHistoryAdapter.open().insertEntry(mPOIData);
                mHistoryAdapter.close();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Runs last because it needs mPOIData, and the goto button reads its road id.
        checkRoadIDExistForNavi();
    }
    
    /**
     * Fills mPOIData.road_id when it is not positive. It tries, in order, SPOIData.Road_id,
     * KwnBranch.croad, POIInfo.road_id, and a branch found by ubcode, and stops at the first
     * source that gives a value. For example, with road_id 0, no SPOIData and a branch croad of
     * 512, road_id becomes 512 and the later checks are skipped.
     */
    public void checkRoadIDExistForNavi()
    {
    	String ubcode;
    	KwnBranch kwnBranch;
    	
    	if (mPOIData != null)
    	{
    		if (mPOIData.road_id <= 0)
    		{
    			if (mSPOIData != null && mSPOIData.Road_id > -1)
    			{
    				mPOIData.road_id = mSPOIData.Road_id;
    			}
    		}

    		if (mPOIData.road_id <= 0)
    		{
    			if (mKwnBranchData != null && mKwnBranchData.croad > -1)
    			{
    				mPOIData.road_id = mKwnBranchData.croad;
    			}
    		}

    		if (mPOIData.road_id <= 0)
			{
				// A source value of 0 is accepted here, because only values below 0 are skipped,
				// but the next check still treats road_id 0 as missing.
				if (mPOIInfo != null && mPOIInfo.road_id > -1)
				{
					mPOIData.road_id = mPOIInfo.road_id;
				}
			}
    		
    		if (mPOIData.road_id <= 0)
    		{
    			// For branch types, bufferString holds the ubcode (see GenerateMyPOIData), so the
    			// engine can look the branch up again.
    			if (mPOIData.bufferString != null && mPOIData.bufferString.length() > 0)
    			{
    				ubcode = mPOIData.bufferString;
    				kwnBranch = KwnEngine.GetPOIBranchByUbcode(ubcode);
    				if (kwnBranch != null)
    				{
    					mPOIData.road_id = kwnBranch.croad;
    				}
    			}
    		}
  
    	}
    }
    
    /**
     * Uses poiTel, so onEnter must have set it. The tokenizer drops brackets and dashes from the
     * label only. For example, "(02)1234-5678" is shown as "0212345678", while the dial string
     * keeps the original text.
     */
    public void setPhoneBtnInfo(CompositeButton btnPhone)
    {
        StringTokenizer st = new StringTokenizer(poiTel, "()-");
        StringBuffer sb = new StringBuffer();
        
        while (st.hasMoreTokens()) {
            sb.append(st.nextToken());
        }
        
        boolean bSupportPhone = NaviKing.IsSupportPhoneFeature();
        
        btnPhone.setBackgroundNormal(R.drawable.button_03_off);
        btnPhone.setBackgroundHighlite(R.drawable.button_03_on);
        // On devices without phone support, the button is still shown, but disabled.
        btnPhone.setDisabled(!bSupportPhone);
        
        btnPhone.setIconNormal(R.drawable.icon_small_call_off);
        btnPhone.setIconHighlite(R.drawable.icon_small_call_off);
        btnPhone.setIconDisable(R.drawable.icon_small_call_disable);
        btnPhone.setLabelString(sb.toString());
        
        btnPhone.setOnLongClickListener(new OnLongClickListener()
        {
            // Returns false, so a long press is not consumed and has no action of its own.
            @Override
            public boolean onLongClick(View arg0)
            {
                return false;
            }
        });
        
        btnPhone.setOnClickListener(new OnClickListener()
        {
        public void onClick(View v)
         {
        	//Play Audio Clip
        	NaviKingService.beepValneVelHome();
        	
        	String dialString="tel:"+poiTel ;
			// ACTION_CALL starts the call directly instead of opening the dialer.
			Intent intent =new Intent( Intent.ACTION_CALL,Uri.parse(dialString));
			activity.startActivity(intent);
        }
        });
        
        btnPhone.setVisibility(View.VISIBLE);
    }

    /**
     * Configures one slot as the location button. The label is the address, or the coordinates
     * when there is no address. The click action depends on which screen came before this one.
     */
    public void setLocationBtnInfo(final CompositeButton btnLocation)
    {
        String strLon;
        String strLat;
    	
        btnLocation.setVisibility(View.VISIBLE);
        
        btnLocation.setBackgroundNormal(R.drawable.button_03_off);
        btnLocation.setBackgroundHighlite(R.drawable.button_03_on);
        btnLocation.setIconNormal(R.drawable.icon_small_viewmap_off);
        btnLocation.setIconHighlite(R.drawable.icon_small_viewmap_off);
        btnLocation.setIconDisable(R.drawable.icon_small_viewmap_disable);
        
        if (poiAddress.length() != 0) {
        	btnLocation.setLabelString(poiAddress);
        } else {
        	// Formats at most four decimals with hemisphere letters. For example, lon 121.56451
        	// and lat 25.03 give "121.5645E, 25.03N" in a locale that uses "." as the decimal
        	// point.
        	NumberFormat nf = NumberFormat.getInstance();
        	
        	nf.setMaximumFractionDigits(4);
        	
        	double poiLonVal = Math.abs(poiLon);
        	double poiLatVal = Math.abs(poiLat);
        	
        	if ( poiLon >= 0 )
            	strLon = "E";
            else
            	strLon = "W";
            
            if ( poiLat >= 0 )
            	strLat = "N";
            else
            	strLat = "S";
            
            String location = nf.format(poiLonVal) + strLon + ", " + nf.format(poiLatVal) + strLat;
            
            btnLocation.setLabelString(location);
        }
        
        // Uses the same condition as the goto button in onEnter. A type 5 POI at 0,0 keeps the
        // location button visible but disabled.
        if (mPOIInfo.poiType == 5 && poiLat == 0 && poiLon == 0) {
        	btnLocation.setDisabled(true);
        } else {
        	btnLocation.setDisabled(false);
        }
        
        btnLocation.setOnClickListener(new OnClickListener()
        {
        public void onClick(View v)
         {
        	//Play Audio Clip
        	NaviKingService.beepValneVelHome();

        	// Opened from the navigation main dialog, the button hands the position and name back
        	// and returns. Opened from the map dialog, it moves that map. From anywhere else, it
        	// opens the map dialog on this POI.
        	if (SceneManager.getPreviousViewId() == R.layout.navi_main_dialog) {
        		NaviMainDialog mainDlg = (NaviMainDialog) SceneManager.getController(R.layout.navi_main_dialog);
        		mainDlg.setPosition(poiLon, poiLat);
        		mainDlg.setPositionText(mPOIName);
        		returnToPrevious();
        	} else if (SceneManager.getPreviousViewId() == R.layout.navi_map_dialog) {
        		MapDialog mapDlg = (MapDialog) SceneManager.getController(R.layout.navi_map_dialog); 
        		mapDlg.clearCache();
        		mapDlg.setPosition(poiLon, poiLat);
        		// The map's left key is hidden and its right key becomes close, which only returns
        		// to the previous screen.
        		mapDlg.mBtnLSK.setVisibility(View.INVISIBLE);
        		mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.close));
        		mapDlg.mBtnRSK.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NaviKingService.beepValneVelHome();
                        SceneManager.getController(R.layout.navi_map_dialog).returnToPrevious();
                    }  
        		});
        		// When the map was reached from the home-not-set dialog, the POI is backed up, and
        		// the restore target is forced to that dialog instead of this screen's previous
        		// layout.
        		if (mapDlg.getPrevious() == R.layout.navi_home_not_set_dialog)
        		{
        			backupPOIInfo();
        			mBackupPrevious = R.layout.navi_home_not_set_dialog;
        		}
        		if (mPOIInfo.poiTitle != null) {
        		    mapDlg.setTitle(mPOIInfo.poiTitle);
        		}
        		mapDlg.setPositionText(mPOIName);
                returnToPrevious();
        	} else {
        		MapDialog mapDlg = (MapDialog) SceneManager.getController(R.layout.navi_map_dialog); 
        		mapDlg.clearCache();
        		mapDlg.setPosition(poiLon, poiLat);
        		mapDlg.mBtnLSK.setVisibility(View.INVISIBLE);
        		mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.close));
        		// This close key restores the backed-up POI on this screen before leaving the map,
        		// so the details come back after onExit cleared mPOIData.
        		mapDlg.mBtnRSK.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NaviKingService.beepValneVelHome();
                        UIPOIInfo poiInfoCtrl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
                        poiInfoCtrl.restorePOIInfo();
                        SceneManager.getController(R.layout.navi_map_dialog).returnToPrevious();
                    }  
        		});
        		if (mPOIInfo.poiType == 9) {
        		    mapDlg.setTitle(activity.getResources().getString(R.string.info_main_road));
        		} else {
	        		if (mPOIInfo.poiTitle != null) {
	        		    mapDlg.setTitle(mPOIInfo.poiTitle);
	        		}
        		}
        		// A poiImageId of -1 with a non-empty image name marks a branch record, as
        		// GenerateMyPOIData does for types 1 to 4. For such a record the road id is
        		// refreshed from the engine by ubcode.
        		if (mPOIData.poiImageId == -1 && mPOIData.poiImageName != null && mPOIData.poiImageName.length() > 0) {
        			if (mPOIData.bufferString != null && mPOIData.bufferString.length() > 0) {
        				KwnBranch ppData = KwnEngine.GetPOIBranchByUbcode(mPOIData.bufferString);
        				if (ppData != null)
        					mPOIData.road_id = ppData.croad;
        			}
        		}

        		// Backs up before switching views, because leaving this screen runs onExit, which
        		// clears mPOIData.
        		backupPOIInfo();
        		
        		SceneManager.setUIView(R.layout.navi_map_dialog);
        		// The position text is set after setUIView switches to the map.
        		mapDlg.setPositionText(mPOIName);
        		
        	}
         }
        });
        
        // Returns false, so touch-up events still reach the button's normal handling.
        btnLocation.setOnTouchUpListener(new OnTouchListener()
        {
        @Override
        public boolean onTouch(View v, MotionEvent event)
         {
        	event.getAction();
        		
            return false;
        }
        });

        btnLocation.setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View arg0)
            {
                // The toast shows the full address only when there is one. The long press returns
                // true in every case, so it never also fires the click.
                if (poiAddress.length() != 0) {
                    addrDetailToast = Toast.makeText(activity, poiAddress, Toast.LENGTH_SHORT);
                    // Places the toast 55 pixels above the button's top. For example, a button top
                    // of 400 gives a y offset of 345 from the top of the screen.
                    addrDetailToast.setGravity(Gravity.TOP, 0, btnLocation.getTop()-55);
                    addrDetailToast.show();
                }
                
                return true;
            }
            
        });
    }

    /**
     * Changes the title only while the title label is visible. A hidden label keeps its text.
     */
    public void setTitle(String strTitle)
    {
        if (labelName != null && labelName.getVisibility() == View.VISIBLE) {
        	labelName.setText(strTitle);
        }
    }

    /**
     * Sets up the detail button for the given type. It returns false for type 5 when offline and
     * for type 6 without a trip note. It returns true in every other case, including type 4 when
     * offline and type 5 when online, which leave the button as it was.
     */
    public boolean setDetailInfoBtnInfo(CompositeButton btnDetailInfo, int poiDetailInfoType)
    {
        if (poiDetailInfoType == 5) {
        	if (DeviceHelper.IsInternetOnline_VersionSet(activity) == false)
        		return false;
        }
        else if (poiDetailInfoType == 1) {
            setDetailButton(btnDetailInfo);
            btnDetailInfo.setLabelString(activity.getResources().getString(R.string.nearby_park_info));
            btnDetailInfo.setIconNormal(R.drawable.icon_small_parkingcount_off);
            btnDetailInfo.setIconHighlite(R.drawable.icon_small_parkingcount_off);
            btnDetailInfo.setIconDisable(R.drawable.icon_small_parkingcount_off);

            btnDetailInfo.setOnClickListener(new OnClickListener()
            {
            public void onClick(View v)
             {
             NaviKingService.beepValneVelHome();
             
                // Both controllers are fetched on click and captured by the runnables below, so
                // they are the instances the postExec step updates.
                final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
        		final UIParkingInfoDetail control = (UIParkingInfoDetail)SceneManager.getController(R.layout.info_parking_info_detail);
			
            	final Runnable Exec = new Runnable()
                {
                public void run()
                 {
                        GeoBotWSClient client = new GeoBotWSClient();
			
                        // Asks the web service for parking details of UKCode. syncStart returns
                        // the code that postExec later branches on.
                        WebServiceCommand cmd = new WebServiceCommand(32);
                        cmd.setUKCode(UKCode);

                        client.setCommand(cmd);

                        mbWsResult = client.syncStart();
                    
                        if (mbWsResult == 1) {
                            mWsStringResult = cmd.getRespString();
                            Log.d("GeoBot", "UIParkingInfoDetail RespStr =" + mWsStringResult);
                        }
                        
                        // After any answer other than 0, the park sync table is also refreshed
                        // when SyncTableManager reports it stale, starting from its latest
                        // recorded time.
                        if (mbWsResult != 0) {
                        	if (SyncTableManager.IsNeedUpdateSyncTable(SyncTableManager.PARK_SYNC)) {
	                            String latestTime = SyncTableManager.GetLatestTime(SyncTableManager.PARK_SYNC);
	                            
	                            WebServiceCommand cmd1 = new WebServiceCommand(44);
	                            
	                            cmd1.setDate(latestTime);
	                            cmd1.setSyncType(2);
	                            client.setCommand(cmd1);
	                            
	                            mWsResult2 = client.syncStart();
	                            
	                            if (mWsResult2 == 1) {
	                                mWsStringResult2 = cmd1.getRespString();
	                                SyncTableManager.UpdateSyncTable(SyncTableManager.PARK_SYNC, mWsStringResult2);
	                            }
	                            
	                            // The refresh is recorded for results 1 and 2, but the table
	                            // contents change only for 1.
	                            if (mWsResult2 == 1 || mWsResult2 == 2) {
	                            	SyncTableManager.UpdateSyncTableRecord(SyncTableManager.PARK_SYNC);
	                            }
                        	}
                        }
                }
                };
                
                final Runnable postExec = new Runnable()
                {
                public void run()
                 {
                	 // A result of 1 shows the response, and 2 shows a fixed no-data text on the
                	 // same screen. Any other nonzero code does nothing.
                	 if (mbWsResult == 1) {
                         control.setParkingDescription(mWsStringResult);
                         control.setTitleLabel(mPOIName);
				 		 control.setUKCode(UKCode);
                         SceneManager.setUIView(R.layout.info_parking_info_detail);
                     } else if (mbWsResult == 2) {
                         control.setTitleLabel(mPOIName);
				 		 control.setUKCode(UKCode);
                         control.setParkingDescription("查無停車資訊");
                         SceneManager.setUIView(R.layout.info_parking_info_detail);
                     } else if (mbWsResult == 0) {
                         webConn.showConnFailedMsg();
                     }
                }
                };
                
                final Runnable cancel = new Runnable()
                {
                public void run()
                 {
                    webConn.hide();
                 }
                };
                
                webConn.setRunnables(Exec, postExec, cancel);
                
                webConn.start();
                
              }
            });
        } else if (poiDetailInfoType == 2 || poiDetailInfoType == 3) {
            // Type 2, or type 3 opened from history or favourites, shows the theater's film list.
            // Type 3 from anywhere else shows the schedule for the movie set by setMovie.
            if (poiDetailInfoType == 2 || getPrevious() == R.layout.info_history_list || 
                    getPrevious() == R.layout.info_fav_list) {
                setDetailButton(btnDetailInfo);
                btnDetailInfo.setLabelString(activity.getResources().getString(R.string.theater_film_on));
                btnDetailInfo.setIconNormal(R.drawable.icon_small_theaterlist_off);
                btnDetailInfo.setIconHighlite(R.drawable.icon_small_theaterlist_off);
                btnDetailInfo.setIconDisable(R.drawable.icon_small_theaterlist_off);

                btnDetailInfo.setOnClickListener(new OnClickListener()
                {
                public void onClick(View v)
                 {
                 NaviKingService.beepValneVelHome();
                 
                 final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
    
                 final Runnable Exec = new Runnable()
                    {
                    public void run()
                     {
            
                            GeoBotWSClient client = new GeoBotWSClient();
                        
                            WebServiceCommand cmd = new WebServiceCommand(36);
                            cmd.setUKCode(UKCode);
                        
                            client.setCommand(cmd);
    
                            mbWsResult = client.syncStart();
                            
                            if (mbWsResult == 1) {
                                mWsStringResult = cmd.getRespString();
                            }
                            
                            if (mbWsResult != 0) {
                            	// Same refresh as the parking flow, but for the movie sync table.
                            	if (SyncTableManager.IsNeedUpdateSyncTable(SyncTableManager.MOVIE_SYNC)) {
                                    String latestTime = SyncTableManager.GetLatestTime(SyncTableManager.MOVIE_SYNC);
                                    
                                    WebServiceCommand cmd1 = new WebServiceCommand(44);
                                    
                                    cmd1.setDate(latestTime);
                                    cmd1.setSyncType(1);
                                    client.setCommand(cmd1);
                                    
                                    mWsResult2 = client.syncStart();
                                    
                                    if (mWsResult2 == 1) {
                                        mWsStringResult2 = cmd1.getRespString();
                                        SyncTableManager.UpdateSyncTable(SyncTableManager.MOVIE_SYNC, mWsStringResult2);
                                    }
                                    
                                    if (mWsResult2 == 1 || mWsResult2 == 2) {
                                    	SyncTableManager.UpdateSyncTableRecord(SyncTableManager.MOVIE_SYNC);
                                    }
                            	}
                            }
                    }
                    };
                    
                    final Runnable postExec = new Runnable()
                    {
			    
                    public void run()
                     {
                        // Parses the response into mMovieList on the film-list controller and asks
                        // it to refresh before showing it. Any result other than 1 shows the
                        // failure message.
                        if (mbWsResult == 1) {
                            UIPlayingFilmList control = (UIPlayingFilmList) SceneManager.getController(R.layout.info_playing_film_list);
                            
                            mMovieList = control.parseMovieString(mWsStringResult);
                            
                            control.setUKCode(UKCode);
                            control.setMovieList(mMovieList);
                            control.needRefresh();
                            
                            SceneManager.setUIView(R.layout.info_playing_film_list);
                        } else {
                            Log.d("UIPlayingFilmList", "Failed");
                            webConn.showConnFailedMsg();
                        }
                    }
                    };
                    
                    final Runnable cancel = new Runnable()
                    {
                    public void run()
                     {
                        webConn.hide();
                     }
                    };
                
                    webConn.setRunnables(Exec, postExec, cancel);
                    
                    webConn.start();
                    
                 }
                });
            } else {
                setDetailButton(btnDetailInfo);
                btnDetailInfo.setLabelString(activity.getResources().getString(R.string.theater_time_info));
                btnDetailInfo.setIconNormal(R.drawable.icon_small_movietime_off);
                btnDetailInfo.setIconHighlite(R.drawable.icon_small_movietime_off);
                btnDetailInfo.setIconDisable(R.drawable.icon_small_movietime_off);

                btnDetailInfo.setOnClickListener(new OnClickListener()
                {
                public void onClick(View v)
                 {
                 NaviKingService.beepValneVelHome();
                 
                    final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
        
                    final Runnable Exec = new Runnable()
                    {
                    public void run()
                     {
        
                        GeoBotWSClient client = new GeoBotWSClient();
                    
                        // Requests the schedule for this theater and the movie id given to
                        // setMovie. There is no sync step here.
                        WebServiceCommand cmd = new WebServiceCommand(38);
                        cmd.setUKCode(UKCode);
                        cmd.setMovieID(MovieId);
                        
                        client.setCommand(cmd);
                        
                        mbWsResult = client.syncStart();
                        
                            if (mbWsResult == 1)
                            {
                                mWsStringResult = cmd.getRespString();
                            }
                    }
                    };
                    
                    final Runnable postExec = new Runnable()
                    {
                    public void run()
                     {
                        if (mbWsResult == 1)
                        {
                                UIFilmProgram control = (UIFilmProgram) SceneManager.getController(R.layout.info_film_program);
                                // The schedule and title come from mMovie, so setMovie must have
                                // been called before this postExec runs.
                                control.setMovieSchedule(control.getMovieSchedule(mWsStringResult));
                                control.setTitle(mMovie.name);
                                control.setUKCode(UKCode);
                                control.setMovieID(mMovie.id);
                                control.setMovie(mMovie);
                            SceneManager.setUIView(R.layout.info_film_program);
                        }
                        else{
            		            Log.d("GeoBot", "UIFilmProgram Failed");
                                webConn.showConnFailedMsg();
                            }
                    }
                    };
                    
                    final Runnable cancel = new Runnable()
                    {
                    public void run()
                     {
                        webConn.hide();
                     }
                    };
                
                    webConn.setRunnables(Exec, postExec, cancel);
                    
                    webConn.start();
        
                    }
                });
            }
        } else if (poiDetailInfoType == 4){
        	// The flight button is set up only when the device is online. When offline the slot is
        	// left untouched, and the method still returns true.
        	if (DeviceHelper.IsInternetOnline_VersionSet(activity)) {
    		
    		setDetailButton(btnDetailInfo);
        	btnDetailInfo.setLabelString(activity.getResources().getString(R.string.airport_flight_schedule));
        	btnDetailInfo.setIconNormal(R.drawable.icon_small_flights_off);
        	btnDetailInfo.setIconHighlite(R.drawable.icon_small_flights_off);
        	btnDetailInfo.setIconDisable(R.drawable.icon_small_flights_off);
        	
        	btnDetailInfo.setOnClickListener(new OnClickListener()
        	{
                public void onClick(View v)
                {
        			//Play Audio Clip
        			NaviKingService.beepValneVelHome();
            	    
        			UIFlightSearch ctrl = (UIFlightSearch) SceneManager.getController(R.layout.info_flight_search);
            	    // No web call happens here. The flight search screen receives UKCode and runs
            	    // its own query.
            	    ctrl.setUKCode(UKCode);
            	    SceneManager.setUIView(R.layout.info_flight_search);
                }
        	});
        	}
    	} else if (poiDetailInfoType == 6){
            // The note text is appended to the label, and the same text is given to the note
            // screen on click.
            if (mTripNote != null && mTripNote.length() > 0) {
            		setDetailButton(btnDetailInfo);
                	btnDetailInfo.setLabelString(activity.getResources().getString(R.string.info_trip_comment_note) + mTripNote);
                	btnDetailInfo.setIconNormal(R.drawable.icon_small_notes_off);
                	btnDetailInfo.setIconHighlite(R.drawable.icon_small_notes_off);
                	btnDetailInfo.setIconDisable(R.drawable.icon_small_notes_off);
                	
                	btnDetailInfo.setOnClickListener(new OnClickListener()
                	{
                        public void onClick(View v)
                        {
                			//Play Audio Clip
                			NaviKingService.beepValneVelHome();
                    	    
                			UITripPOINote ctrl = (UITripPOINote) SceneManager.getController(R.layout.info_trip_poi_note);
                    	    ctrl.setTripNote(mTripNote);
                    	    SceneManager.setUIView(R.layout.info_trip_poi_note);
                        }
                	});
            	} else {
            		return false;
            	}
        }
        
        return true;
    }

    void setYahooDetailInfoBtnInfo(CompositeButton btnDetailInfo, final String UB_CODE)
    {
    
    }
    /**
     * Shared button setup for the detail types. It is shown, given the common background, and
     * re-enabled, and its long-press handler returns false so a long press is not consumed.
     */
    void setDetailButton(CompositeButton btnDetailInfo)
    {
        btnDetailInfo.setVisibility(View.VISIBLE);
        
        btnDetailInfo.setBackgroundNormal(R.drawable.button_03_off);
        btnDetailInfo.setBackgroundHighlite(R.drawable.button_03_on);

        if (btnDetailInfo.isDisabled())
        	btnDetailInfo.setDisabled(false);
        
        btnDetailInfo.setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View arg0)
            {
                return false;
            }
        });
    }
    /**
     * Turns the button into a comments-and-photos button for the given code. On click it looks up
     * a code from the web service, then fetches the score, comments and photos with that code and
     * opens the review screens.
     */
    void setYahooButtonTypeByUbcode(CompositeButton infoBtn, final String poiName, final String UB_CODE) 
    {
    	int ResLabelId = R.string.info_comment_and_pic;
    	int ResIconId = R.drawable.icon_small_localking_off;
    		
    	infoBtn.setLabelString(activity.getResources().getString(ResLabelId));
    	infoBtn.setIconNormal(ResIconId);
    	infoBtn.setIconHighlite(ResIconId);
    	infoBtn.setIconDisable(ResIconId);

    	infoBtn.setOnClickListener(new OnClickListener()
    	{
    	public void onClick(View v)
    	{
    		//Play Audio Clip
    		NaviKingService.beepValneVelHome();

    		mWebConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);

    		final Runnable exec = new Runnable()
    		{
    			public void run()
    			{
    				// get the comment data by UB code

        			GeoBotWSClient client = new GeoBotWSClient();
	
        			WebServiceCommand cmd = new WebServiceCommand(201);
        			// The UB code is sent with the command, and the response text, not UB_CODE
        			// itself, becomes the code used in the three fetch URLs.
        			cmd.setUMCode(UB_CODE);
	
        			client.setCommand(cmd);
	
        			mbWsResult = client.syncStart();
        			
        			bYahooGetUBCodeNull = false;
        			if (mbWsResult == 1)
        			{
        				mWsStringResult = cmd.getRespString();
        				
        				boolean getResult = false;
        				
        				// A null response or "0" counts as no code. The flag is then set, and the
        				// result becomes 0 so that postExec shows the no-comment dialog.
        				if ((mWsStringResult != null) && !mWsStringResult.equals("0"))
        				{
        					Log.d("test", "mWsStringResult=" + mWsStringResult);
        					// The fetches are chained with &&, so a failure skips the rest.
        					// getYahooScore must come first because it chooses the proxy that the
        					// other two reuse.
        					if (getYahooScore(mWsStringResult) && getYahooComment(mWsStringResult) && getYahooPhoto(mWsStringResult))
        						getResult = true;
        				}
        				else
        				{
        					bYahooGetUBCodeNull = true;
        					mbWsResult = 0;
        				}
        					
        				if (getResult == false)
        					mbWsResult = 0;
        			}
        		}
        	};

        	final Runnable postExec = new Runnable()
        	{

        	public void run()
        	{
        		switch (mbWsResult)
        		{
        		case 1:
        		{
        			// With comments, both review screens receive the score and photos, and the
        			// comment screen is shown. With an empty list the no-comment dialog appears
        			// instead.
        			int YahooCommentSize = mYahooCommentArrayList.size();
        			if (YahooCommentSize > 0) {
        		        UIPOIYahoo poiYahooControl = (UIPOIYahoo) SceneManager.getController(R.layout.info_poi_yahoo);
        		        UIPOIYahooPhoto poiYahooPhotoControl = (UIPOIYahooPhoto) SceneManager.getController(R.layout.info_poi_yahoo_photo);

        		        poiYahooControl.setYahooInfo(mYahooInfo);
        		        poiYahooPhotoControl.setYahooInfo(mYahooInfo);

        		        poiYahooControl.setYahooComment(mYahooCommentArrayList);
        		        poiYahooControl.setYahooPhoto(mYahooPhotoArrayList);

        		        poiYahooPhotoControl.setYahooPhoto(mYahooPhotoArrayList);
        		        poiYahooPhotoControl.setYahooPhotoTitle(poiName);

        		        SceneManager.setUIView(R.layout.info_poi_yahoo);

        		    } else {
        		    	final UIMessage msgDialog = createYahooNoCommnetUIMessage(activity);
        		    	msgDialog.setNegativeButtonListener(new OnClickListener() {
        		            @Override
        		            public void onClick(View v) {
        		                NaviKingService.beepValneVelHome();
        		                // The previous layout is read before setUIView and written back
        		                // after it, so this screen keeps its original back target.
        		                int previous = SceneManager.getController(R.layout.info_poi_info).getPrevious(); 
        		                SceneManager.setUIView(R.layout.info_poi_info);
        		                SceneManager.getController(R.layout.info_poi_info).setPrevious(
        		                        previous);
        		                msgDialog.dismiss();
        		            }                        		
        		    	});
        		    	msgDialog.show();
        		    }
        			break;
        		}
        		case 0:
        		{
        			// no comment data for this UB code: show the no-comment dialog
        			if (bYahooGetUBCodeNull)
        			{
        				final UIMessage msgDialog = createYahooNoCommnetUIMessage(activity);
        				msgDialog.setNegativeButtonListener(new OnClickListener() {
        		            @Override
        		            public void onClick(View v) {
        		                NaviKingService.beepValneVelHome();
        		                int previous = SceneManager.getController(R.layout.info_poi_info).getPrevious(); 
        		                SceneManager.setUIView(R.layout.info_poi_info);
        		                SceneManager.getController(R.layout.info_poi_info).setPrevious(
        		                        previous);
        		                msgDialog.dismiss();
        		            }                        		
        				});
        				msgDialog.show();
        			}
        			else
        				mWebConn.showConnFailedMsg();
        			break;
        		}
        		}
        	}
        	};

       	final Runnable cancel = new Runnable()
            {
            	@Override
            	public void run() {
            		// Cancelling only hides the connecting screen.
            		mWebConn.hide();
            	}
            };

            mWebConn.setRunnables(exec, postExec, cancel);
            mWebConn.start();
            
        }});

    }           
    
    /**
     * The dialog is built on the activity field, while its title and body strings are read through
     * the given activity.
     */
    public UIMessage createYahooNoCommnetUIMessage(Activity _activity){
        UIMessage uiMessage = new UIMessage(activity, 4);
        uiMessage.setMessageTitle(_activity.getString(R.string.info_poi_localking_title));
        uiMessage.setMessageBody(_activity.getString(R.string.info_poi_yahoo_no_comment));
        return uiMessage;
    }
    
    public SPOIData getSPOIData() {
    	return mSPOIData;
    }
    
    /**
     * Returns the share data built in the last onEnter, or null before the first entry.
     */
    public ShareData getShareData() {
        return mShareData;
    }
    
    public void setSPOIData(SPOIData SPOIData) {
    	mSPOIData = SPOIData;
    }
    
    public void setTripNoteData(String mNoteData) {
    	mTripNote = mNoteData;
    }
    
    public void setPOIInfo(POIInfo POIInfo) {
    	mPOIInfo = POIInfo;
    }
    
    public void setSMSFileData(SmsFileData data) {
        mSmsFileData = data;
    }
    
    /**
     * Same as the public overload but leaves POIInfo alone. setPOIDataAndIndex uses it after
     * POIInfo is already set.
     */
    private void setKwnBranchData(final KwnBranch _kwnData)
    {
    	mKwnBranchData = _kwnData;
	 	// UKCode always follows the branch's ubcode, so the detail commands use the branch shown
	 	// here.
	 	setUKCode(mKwnBranchData.ubcode);
    }
    
    /**
     * Sets the branch and its code, and then the POIInfo that onEnter reads.
     */
    public void setKwnBranchData(final KwnBranch _kwnData, final POIInfo _poiInfo)
    {
    	mKwnBranchData = _kwnData;
	 	setUKCode(mKwnBranchData.ubcode);
    	setPOIInfo(_poiInfo);
    }
    
    /**
     * Takes a stored history record and rebuilds the source object that onEnter expects for the
     * current POIInfo.poiType, so setPOIInfo must come first. Each branch reverses the field
     * mapping used by GenerateMyPOIData. For example, bufferString goes back to the sender number
     * or ubcode, and bufferIndex goes back to the data type or SPOI_NO.
     */
    public void setPOIDataAndIndex(POIData poiData, long rowIndex) {
    	
    	mPOIData = poiData;
    	rowIndexOfPOIDataInDB = rowIndex;
    	
        if (mPOIInfo.poiType == 7 || mPOIInfo.poiType == 8) {
            SmsFileData smsFileData = new SmsFileData();
            smsFileData.setIsDeleted(0);
            smsFileData.setSenderPhoneNum(poiData.bufferString);
            smsFileData.setPoiName(poiData.poiName);
            smsFileData.setPoiAddress(poiData.location);
            smsFileData.setPoiPhone(poiData.phoneNumber);
            smsFileData.setLat((float) poiData.lat);
            smsFileData.setLon((float) poiData.lon);
            smsFileData.setDataType(poiData.bufferIndex);
            smsFileData.setReceiveTime(0L);
            setSMSFileData(smsFileData);
            
        } else if (mPOIInfo.poiType == 4 || mPOIInfo.poiType == 1 || mPOIInfo.poiType == 2 || mPOIInfo.poiType == 3) {
        		// The branch category is stored as poiImageName. A name that isn't a number, or is
        		// null or empty, leaves the category at -1.
        		int poiImgName = -1;
    			if (poiData.poiImageName != null && !poiData.poiImageName.equals(""))
    			{
    				try{
    					poiImgName = Integer.valueOf(poiData.poiImageName);
    		        }
    		        catch(NumberFormatException e)
    		        {
    		        	e.printStackTrace();
    		        }
    			}
        		KwnBranch ppData = new KwnBranch();
        		ppData.ubcode = poiData.bufferString;
                ppData.name = poiData.poiName;
                ppData.address = poiData.location;
                ppData.phone = poiData.phoneNumber;
                ppData.fax = "";
                // Coordinates go back to millionths of a degree with truncation. For example,
                // 25.033964 becomes 25033964.
                ppData.longitude = (int) (poiData.lon * 1E6);
                ppData.latitude = (int) (poiData.lat * 1E6);
                ppData.category = poiImgName;
                ppData.citycode = 0;
        		
        		// Uses the private overload, so the POIInfo already set is kept.
        		setKwnBranchData(ppData);
        } else {
        	SPOIData spoiData = new SPOIData();
            spoiData.Name = poiData.poiName;
            spoiData.SubBranch = poiData.categoryName;
            spoiData.address = poiData.location;
            spoiData.tel = poiData.phoneNumber;
            spoiData.internet = "";
            
            spoiData.POI_NO = "";
            spoiData.Introduction = "";
            spoiData.Recommend = "";
            spoiData.Story = "";
            spoiData.Bus_Time = "";
            spoiData.price = "";
            spoiData.SPOI_NO = poiData.bufferIndex;
            spoiData.Lat = (int)(poiData.lat * 1E6);
            spoiData.Lon = (int)(poiData.lon * 1E6);
            spoiData.Road_id = poiData.road_id;
            
            setSPOIData(spoiData);
        }
    	
    }

    /**
     * Builds a history record from whichever source matches _poiType. It fills the name, contact
     * details and coordinates, then a road id, a region name, two buffer fields that let
     * setPOIDataAndIndex rebuild the source, and an icon given either as a resource id or as a
     * category name.
     */
    public static POIData GenerateMyPOIData(Activity _activity, final SmsFileData _smsFileData, final KwnBranch _KwnBranchData, final SPOIData _spoiData, final String _name, final String _gpsPhotoPath, final String _subBranch, final String _tel, final String _address, final Double _lat, final Double _lon, final int _poiType, final int _extraInfoType)
    {
    	POIData poiData = new POIData();
    	
	    poiData.poiName = _name;
	    poiData.poiPhotoPath = _gpsPhotoPath;
	    poiData.categoryName = _subBranch == null ? "" : _subBranch;
	    poiData.phoneNumber = _tel;
	    poiData.location = _address;
	    poiData.lat = _lat;
	    poiData.lon = _lon;
	    poiData.basicOption = _poiType;
	    poiData.extraOption = _extraInfoType;
	    // A branch wins over SPOIData for the road id. With neither source the id is -1, which
	    // checkRoadIDExistForNavi treats as missing.
	    if (_KwnBranchData != null)
	    	poiData.road_id = _KwnBranchData.croad;
	    else if (_spoiData != null)
	    	poiData.road_id = _spoiData.Road_id;
	    else
	    	poiData.road_id = -1;
	    
		String citytownname = "";
	    if (_KwnBranchData != null)
	    {
	    	// A branch with citycode 0 is located by its coordinates. Any other code is looked up
	    	// by code, with names joined by ",".
	    	if (_KwnBranchData.citycode == 0)
	    		citytownname = KwnEngine.GetCityTownNameFromPosition(_KwnBranchData.longitude, _KwnBranchData.latitude);
	    	else
	    		citytownname = CityTownManager.GetCityTownName(_KwnBranchData.citycode, ",");
	    }
	    else
	    {
	    	// Without a branch, the degrees are turned back into millionths for the engine. For
	    	// example, lon 121.5 becomes 121500000.
	    	citytownname = KwnEngine.GetCityTownNameFromPosition((int)(_lon*1E6), (int)(_lat*1E6));
	    }
	    
	    // A null name from either lookup falls back to a no-location text.
	    if (citytownname != null)
			poiData.region = citytownname;
		else
			poiData.region = _activity.getResources().getString(R.string.no_location_info);

	    // Types 7 and 8 rely on _smsFileData being non-null, and types 1 to 4 rely on
	    // _KwnBranchData being non-null. The other types accept a null SPOIData and store SPOI_NO
	    // 0 in that case.
	    if (_poiType == 7 || _poiType == 8) {
	        poiData.bufferString = _smsFileData.getSenderPhoneNum();
	        poiData.bufferIndex = _smsFileData.getDataType();

	    } else if (_poiType == 4 || _poiType == 1 || _poiType == 2 || _poiType == 3){
	    	poiData.bufferString = _KwnBranchData.ubcode;
	    	
	    } else {
	    	poiData.bufferString = "";
	    	poiData.bufferIndex = _spoiData == null ? 0 : _spoiData.SPOI_NO;
        }
	    
	    switch (_poiType)
	    {
    	case 0:
            // Type 0 without SPOIData sets no icon fields.
            if(_spoiData!=null)
            {
		    	switch(_spoiData.SPOI_NO)
		    	{
			        case 1:
			        	poiData.poiImageId = R.drawable.icon_small_around15_off;
			        	poiData.poiImageName = "";
			        	break;
			        case 2:
			        	poiData.poiImageId = R.drawable.icon_small_around03_off;
			        	poiData.poiImageName = "";
			        	break;
			        case 3:
			        	poiData.poiImageId = R.drawable.icon_small_around16_off;
			        	poiData.poiImageName = "";
			        	break;
			        default:
			        	poiData.poiImageId = R.drawable.icon_small_around15_off;
			        	poiData.poiImageName = "";
			        	break;
		    	}
            }
	    	break;
		case 1:
		case 2:
		case 4:
		    // An image id of -1 means the icon is named by the category string instead of a
		    // drawable. setPOIDataAndIndex parses that string back into the branch category.
		    poiData.poiImageId = -1;
		    poiData.poiImageName = _KwnBranchData.getFullCategory();
		    break;
	    case 3:
	    	new CategoryMappingHelper();
		    // Type 3 stores the domestic-airport category in place of the branch's own category.
		    String CATEID_AIR_DOM = "080601";
		    poiData.poiImageId = -1;
		    poiData.poiImageName = CATEID_AIR_DOM;
	    	break;
	    case 7:
	    case 8:
	    case 10:
	    	poiData.poiImageId = R.drawable.icon_small_search_off;
    		poiData.poiImageName = "";
	    	break;
	    case 5:
		    poiData.poiImageId = R.drawable.icon_small_friends_online_off;
		    poiData.poiImageName = "";
		    break;
	    case 6:
    		poiData.poiImageId = R.drawable.icon_small_gpsphoto_off;
    		poiData.poiImageName = "";
	    	break;
	    case 9:
            poiData.poiImageId = R.drawable.icon_small_pin;
            poiData.poiImageName = "";
            break;
        case 11:
        	poiData.poiImageId = R.drawable.icon_small_trip_point_normal;
            poiData.poiImageName = "";
            break;
	    }
	    
    	return poiData;

    }
    
    /**
     * Builds the record from the current header text and the fields derived in onEnter, so it is
     * only meaningful after those fields are set.
     */
    private POIData generatePOIData()
    {
    	return GenerateMyPOIData(activity, mSmsFileData, mKwnBranchData, mSPOIData, tvPoiNameHeader.getText().toString(), mPOIInfo.gpsPhotoPath, mPOIInfo.subBranch, poiTel, poiAddress, poiLat, poiLon, mPOIInfo.poiType, poiDetailInfoType);
    }

    /**
     * Hides the type-specific views and buttons so the next entry starts blank. It also drops
     * mPOIData, so the next onEnter rebuilds it unless setPOIDataAndIndex provides one.
     */
    @Override
    protected void onExit() {
        super.onExit();
        
        poiInfoSubBranch.setVisibility(View.INVISIBLE);
        ivGpsPhoto.setVisibility(View.INVISIBLE);
        tvShareTitle.setVisibility(View.INVISIBLE);

        btnInfo0.setVisibility(View.GONE);
        btnInfo1.setVisibility(View.GONE);
        btnInfo2.setVisibility(View.GONE);
        btnInfoTripDisscus.setVisibility(View.GONE);
        
        mPOIData = null;
    }
    
    /**
     * The back key and the menu key run the click listeners of the back and more buttons. They do
     * so only when the button is shown and enabled, so the keys follow whatever onEnter attached.
     * All other keys go to the superclass.
     */
    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event)
    {
        boolean handled = true;
        
		Log.i("UIPOIInfo", this.toString() + ".onKeyPressed(), keyCode = " + keyCode + ", getAction() = " + event.getAction());
		
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            // the back key acts as the back button
            CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
            
            if (btnBack.isShown() && (btnBack.isDisabled() != true)) {
                View.OnClickListener ClickListener = btnBack.getOnClickListener();
                if (ClickListener != null) {
                    ClickListener.onClick(btnBack);
                }
            }
            break;
        case KeyEvent.KEYCODE_MENU:
            // the menu key acts as the more button
            CompositeButton btnOption = (CompositeButton) view.findViewById(R.id.btn_more);
            
            if (btnOption.isShown() && (btnOption.isDisabled() != true)) {
                View.OnClickListener ClickListener2 = btnOption.getOnClickListener();
                if (ClickListener2 != null)
                    ClickListener2.onClick(btnOption);
            }
            break;
        default:
        	handled = super.onKeyPressed(keyCode, event);
            break;
        }
        
        return handled;
    }
    
    /**
     * Re-opens the keyboard in the mode that matches returnType: 6 for keyword, 7 for phone
     * number, 0 for address. Any other value returns without switching.
     */
    private void returnToKeyboardInput() {
    	Log.v("UIKeyboardInput", "returnToKeyboardInput");
        UIInfoMain controlMain = (UIInfoMain) SceneManager.getController(R.layout.info_main);
        UIKeyboardInput control;

        if (mPOIInfo.returnType == 6) {
            control = controlMain.SetKeyboardKeywordInputMode();
        } else if(mPOIInfo.returnType == 7) {
            control = controlMain.SetKeyboardPhoneNoInputMode();
        } else if(mPOIInfo.returnType == 0) {
            control = controlMain.SetKeyboardAddressInputMode();
        } else {
            return;
        }
        
        SceneManager.setUIView(R.layout.keyboard_input);
        control.setPrevious(R.layout.info_main);
    }

    /**
     * Returns true when the branch category appears as a whole line in the YahooButton file, which
     * removes the detail button. A missing or unreadable file gives false.
     */
    private boolean checkYahooDetailButton(KwnBranch poiKwnBranchDATA)
    {
        boolean isDisable = false;
        
        String fileName;
        InputStreamReader read;
        BufferedReader reader = null;
        String line;
        
        try
        {
            fileName = DataDirectoryHelper.GetNaviKingDataPath() + "YahooButton";
			
            File f = new File(fileName);
            if( f.exists() )
            {
	            // The data files are read as BIG5 text.
	            read = new InputStreamReader(new FileInputStream(f), "BIG5");
	            reader = new BufferedReader(read);
	            
	            while (true)
	            {
	                line = reader.readLine();
	                
	                if (line == null)
	                    break;
					
					// Each line must equal the decimal category text exactly. For example,
					// category 80601 matches only the line "80601".
					if (line.equals(String.valueOf(poiKwnBranchDATA.category)))
					{
					    isDisable = true;
					    break;
					}
	            }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            FileUtility.closeQuietly(reader);
        }
        return isDisable;
    }
    
    /**
     * Returns false, meaning the button is kept, only when the first space-separated field of some
     * line in Table_Park_Sync equals the branch ubcode. A missing file or a read error keeps the
     * default true.
     */
    private boolean checkParkingInfoButton(KwnBranch poiKwnBranchDATA)
    {
        boolean isDisable = true;   // default value
        
        String fileName;
        InputStreamReader read;
        BufferedReader reader = null;
        String line;
        
        try {
            fileName = DataDirectoryHelper.GetNaviKingDataPath() + "Table_Park_Sync";
			
            File f = new File(fileName);
            if (f.exists())
            {
	            read = new InputStreamReader(new FileInputStream(f), "BIG5");
	            reader = new BufferedReader(read);
	            
	            while (true)
	            {
	                line = reader.readLine();
	                
	                if (line == null)
	                    break;

	                // For example, the line "A123 2 x" splits so that "A123" is compared with
	                // ubcode.
	                String[] tmpStr = line.split(" ");

	                if (tmpStr[0].compareTo(poiKwnBranchDATA.ubcode) == 0)
	                {
	                	isDisable = false;
	                	break;
	                }
	            }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            FileUtility.closeQuietly(reader);
        }
        return isDisable;
    }
    
    /**
     * Same rule as checkParkingInfoButton, read from Table_Movie_Sync.
     */
    private boolean checkTheaterInfoButton(KwnBranch poiKwnBranchDATA)
    {
        boolean isDisable = true;   // default value
        
        String fileName;
        InputStreamReader read;
        BufferedReader reader = null;
        String line;
        
        try
        {
            fileName = DataDirectoryHelper.GetNaviKingDataPath() + "Table_Movie_Sync";
			
            File f = new File(fileName);
            if( f.exists() )
            {
	            read = new InputStreamReader(new FileInputStream(f), "BIG5");
	            reader = new BufferedReader(read);
	            
	            while (true)
	            {
	                line = reader.readLine();
	                
	                if (line == null)
	                    break;
					
					String[] tmpStr = line.split(" ");
					
					if (tmpStr[0].compareTo(poiKwnBranchDATA.ubcode) == 0)
					{
					    isDisable = false;
					    break;
					}
	            }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            FileUtility.closeQuietly(reader);
        }
        return isDisable;
    }
    
    /**
     * Same rule as checkParkingInfoButton, read from Table_Air_Sync.
     */
    private boolean checkAirportInfoButton(KwnBranch poiKwnBranchDATA)
    {
        boolean isDisable = true;   // default value
        
        String fileName;
        InputStreamReader read;
        BufferedReader reader = null;
        String line;
        
        try
        {
            fileName = DataDirectoryHelper.GetNaviKingDataPath() + "Table_Air_Sync";
			
            File f = new File(fileName);
            if( f.exists() )
            {
	            read = new InputStreamReader(new FileInputStream(f), "BIG5");
	            reader = new BufferedReader(read);
	            
	            while (true)
	            {
	                line = reader.readLine();
	                
	                if (line == null)
	                    break;
					
					String[] tmpStr = line.split(" ");
					
					if (tmpStr[0].compareTo(poiKwnBranchDATA.ubcode) == 0)
					{
					    isDisable = false;
					    break;
					}
	            }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            FileUtility.closeQuietly(reader);
        }
        return isDisable;
    }
    
    /**
     * Fetches the score page for the code and stores the text of the Score element in a new
     * mYahooInfo. It returns true only on HTTP 200 with a parse that ends without an exception. It
     * also chooses mProxy for the two fetches that follow.
     */
    private boolean getYahooScore(String ukCode) 
    {
        String url;
        HttpGet getRequest;
        DefaultHttpClient httpClient;
        HttpResponse httpResponse;
        
        String oldTag;
        String tmp;
        boolean getResult = false;
        
        try
        {
            url = "http://www.poi-service.example/yahoo/GetData/" + ukCode + "/details";
            getRequest = new HttpGet(url);
            httpClient = new DefaultHttpClient();
            // The proxy is reset on every call, so a proxy from an earlier mobile connection is
            // not reused.
            mProxy = null;
            
            Context context = NaviKing.getInstance();
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			String proxy;
			if (activeNetInfo != null && activeNetInfo.isConnected()) 
			{
				// only mobile connections go through the default proxy
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) 
				{
			        // Uses the platform default proxy host and port. An empty or null host means a
			        // direct connection.
			        proxy = Proxy.getDefaultHost();
					if (proxy != null && proxy.length() > 0)
					{
						mProxy = new HttpHost(proxy, Proxy.getDefaultPort());
						httpClient.getParams().setParameter("http.route.default-proxy", mProxy);
					}
			    } 
			}
			
			httpResponse = httpClient.execute(getRequest);
            
            if (httpResponse.getStatusLine().getStatusCode() == 200)
            { // 200 indicates success.. Others all mean failure.
                
                tmp = EntityUtils.toString(httpResponse.getEntity());
                
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                
                factory.setNamespaceAware(true);
                
                XmlPullParser xpp = factory.newPullParser();
                
                xpp.setInput(new StringReader(tmp));
                
                int eventType = xpp.getEventType();
    
                mYahooInfo = new YahooInfo();
                
                oldTag = "";
                // oldTag holds the name of the last start tag and is cleared on every end tag, so
                // only text directly inside Score is taken.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        oldTag = xpp.getName();
                        
                    } else if (eventType == XmlPullParser.END_TAG) {
                        oldTag = xpp.getName();
                        if(oldTag.equals("Score")) {
                        }
                        oldTag = "";
                    } else if (eventType == XmlPullParser.TEXT) {
                        if (oldTag.equals("Score")) {
                            mYahooInfo.finalScore = xpp.getText();
                        }
                    }
                            
                    eventType = xpp.next();
                }
                
                // Success does not require a Score element. Without one, finalScore keeps
                // YahooInfo's default value.
                getResult = true;
            } else{
            	Log.d("UIPOIInfo", "Get Fail: " + httpResponse.getStatusLine().toString());
            	getResult = false;
            }
        } catch (Exception e) {
        	Log.e("UIPOIInfo", "Get: " + e.getMessage());
        	e.printStackTrace();
        }

        return getResult;
    }
    
    /**
     * Fetches the reviews page for the code and builds mYahooCommentArrayList. Each Review element
     * becomes one YahooComment whose fields come from its child elements. HTML tags in Content are
     * then replaced or removed, and common entities are decoded.
     */
    private boolean getYahooComment(String ukCode) 
    {
    	
        String url;
        HttpGet getRequest;
        HttpResponse httpResponse;
        DefaultHttpClient httpClient;
        
        String tmp;
        boolean getResult = false;
        try
        {
            url = "http://www.poi-service.example/yahoo/GetData/" + ukCode + "/reviews";
            getRequest = new HttpGet(url);
            httpClient = new DefaultHttpClient();
            // Reuses the proxy that getYahooScore chose.
            if (mProxy != null)
            	httpClient.getParams().setParameter("http.route.default-proxy", mProxy);
            
            httpResponse = httpClient.execute(getRequest);
            	
            if (httpResponse.getStatusLine().getStatusCode() == 200)
            { // 200 indicates success.. Others all mean failure.
                tmp = EntityUtils.toString(httpResponse.getEntity());
                
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    
                factory.setNamespaceAware(true);
    
                XmlPullParser xpp = factory.newPullParser();
    
                xpp.setInput(new StringReader(tmp));
    
                int eventType = xpp.getEventType();
    
                // A new list on every call, so an earlier lookup's comments never mix with this
                // one's.
                mYahooCommentArrayList = new ArrayList<YahooComment>();
    
                YahooComment comment = null;
                String oldTag = "";            
                
                while (eventType != XmlPullParser.END_DOCUMENT)
                {
                    if (eventType == XmlPullParser.START_TAG)
                    {
                        oldTag = xpp.getName();
                    }
                    else if (eventType == XmlPullParser.END_TAG)
                    {
                        oldTag = xpp.getName();
                        
                        // The comment is added when Review closes, so one object collects all the
                        // child fields read between its start and end.
                        if (oldTag.equals("Review"))
                        {
                            mYahooCommentArrayList.add(comment);
                        }
                        
                        oldTag = "";
                    }
                    else if (eventType == XmlPullParser.TEXT)
                    {
                        if (oldTag.equals("Review"))
                        {
                            // A new comment starts when text arrives directly inside a Review
                            // start tag, that is before its first child element.
                            comment = new YahooComment();
                        }
                        if (oldTag.equals("Nick")) {
                            comment.nick = xpp.getText();
                        }
                        if (oldTag.equals("MODT")) {
                            comment.modt = xpp.getText();
                        }
                        if (oldTag.equals("score")) {
                            comment.score = xpp.getText();
                        }
                        if (oldTag.equals("good")) {
                            comment.good = xpp.getText();
                        }
                        if (oldTag.equals("Content"))
                        {
                        	comment.content = xpp.getText();
                        	
                        	// collect the distinct HTML tags in the content
                        	List<String> time = new ArrayList<String>();
                        	String temp = "";
                        	boolean start = false;
                        	// Collects each distinct tag. For example, "a<br/>b<b>c</b>" yields
                        	// "<br/>", "<b>" and "</b>", and the loop below turns the content into
                        	// "a\nbc".
                        	for (char c: comment.content.toCharArray())
                        	{
                        		if (c == '<')
                        			start = true;
                        		
                        		if (start == true)
                        		{
                        			temp = temp + c;
                        		}
                        		
                        		if (c == '>')
                        		{
                        			start = false;
                        			
                        			int size = time.size();
                        			boolean isDiff = true; 
                        			if (time.size() != 0)
                        			{
                        				for (int i = 0; i < size; i++)
                        					if (time.get(i).compareTo(temp) == 0)
                        					{
                        						isDiff = false;
                        						break;
                        					}
                        				
                        				if (isDiff)
                        					time.add(temp);
                        			}
                        			else
                        				time.add(temp);
                        			temp = "";
                        		}
                        	}
                        	
                        	// line-break tags become new lines, other tags are dropped
                        	for (int i = 0; i < time.size(); i++)
                        	{
                        		if (time.get(i).contains("br"))
                        			comment.content = comment.content.replace(time.get(i), "\n");
                        		else
                        			comment.content = comment.content.replace(time.get(i), "");
                        	}
                        	
							// Entities are decoded only after the tags are removed, so an escaped
							// "&lt;b&gt;" stays as visible text and is not stripped.
							comment.content = comment.content.replace("&nbsp;", " ");
                        	comment.content = comment.content.replace("&lt;", "<");
                        	comment.content = comment.content.replace("&gt;", ">");
                        	comment.content = comment.content.replace("&quot;", "\"");
                        	// "&amp;" is decoded after "&lt;" and "&gt;", so an escaped "&amp;lt;"
                        	// ends as the text "&lt;" and is not turned into "<".
                        	comment.content = comment.content.replace("&amp;", "&");
                        	comment.content =comment.content.replace("&#39;", "'");
                        }
                    }
                    
                    eventType = xpp.next();
                }
                // Success only needs an HTTP 200 and a full parse. An empty reviews page gives an
                // empty list, which makes postExec show the no-comment dialog.
                getResult = true;
            }
            else
            {
                Log.d("test", "Get Fail: " + httpResponse.getStatusLine().toString());
                getResult = false;
            }
        }
        catch (Exception e) {
            Log.e("UIPOIInfo", "Get: " + e.getMessage());
            e.printStackTrace();
        }
        
        return getResult;
    }
    
    /**
     * Fetches the photos page for the code and builds mYahooPhotoArrayList the same way as the
     * comments. A YahooPhoto starts on text directly inside Photo, collects the Nick, Title, MODT
     * and MUrl texts, and is added when Photo closes.
     */
    private boolean getYahooPhoto(String ukCode) 
    {

        String url;
        HttpGet getRequest;
        DefaultHttpClient httpClient;
        HttpResponse httpResponse;
        
        String oldTag;
        String tmp;
        boolean getResult = false;
        try
        {
            url = "http://www.poi-service.example/yahoo/GetData/" + ukCode + "/photos";
            getRequest = new HttpGet(url);
            httpClient = new DefaultHttpClient();
            if (mProxy != null)
            	httpClient.getParams().setParameter("http.route.default-proxy", mProxy);
            
            httpResponse = httpClient.execute(getRequest);
            
            if (httpResponse.getStatusLine().getStatusCode() == 200)
            { // 200 indicates success.. Others all mean failure.
                
                tmp = EntityUtils.toString(httpResponse.getEntity());
                
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    
                factory.setNamespaceAware(true);
    
                XmlPullParser xpp = factory.newPullParser();
    
                xpp.setInput(new StringReader(tmp));
    
                int eventType = xpp.getEventType();
    
                // A new list on every call, so an earlier lookup's photos never mix with this
                // one's.
                mYahooPhotoArrayList = new ArrayList<YahooPhoto>();
                
                YahooPhoto photoInfo = null;
                
                oldTag = "";            
                
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        oldTag = xpp.getName();
                    } else if (eventType == XmlPullParser.END_TAG) {
                        oldTag = xpp.getName();
                        if (oldTag.equals("Photo")) {
                        	mYahooPhotoArrayList.add(photoInfo);
                        }
                        oldTag = "";
                    } else if (eventType == XmlPullParser.TEXT) {
                        if (oldTag.equals("Photo")) 
                        {
                        	photoInfo = new YahooPhoto();
                        }
                        if (oldTag.equals("Nick")) {
                        	photoInfo.nick = xpp.getText();
                        }
                        if (oldTag.equals("Title")) {
                        	photoInfo.title = xpp.getText();
                        }
                        if (oldTag.equals("MODT")) {
                        	photoInfo.modt = xpp.getText();
                        }
                        if (oldTag.equals("MUrl")) {
                        	photoInfo.murl = xpp.getText();
                        }
                    }
                            
                    eventType = xpp.next();
                }
                getResult = true;
            }
            else
            {
                Log.d("UIPOIInfo", "Get Fail: " + httpResponse.getStatusLine().toString());
                getResult = false;
            }
        }
        catch (Exception e) {
        	Log.e("UIPOIInfo", "Get: " + e.getMessage());
            e.printStackTrace();
        }
        
        return getResult;
    }
    
    /**
     * Only sets the field. setKwnBranchData calls it with the branch's ubcode.
     */
    public void setUKCode(String ubcode) {
    	UKCode = ubcode;
    }

    /**
     * Both values must be set before the schedule button is clicked. The command sends the id, and
     * the screen shows mMovie.
     */
    public void setMovie(Movie _movie, int _movieID)
    {
    	mMovie = _movie;
    	MovieId = _movieID;
    }
    
    /**
     * Resolves a fixed host name once and caches the numeric address. If resolution fails, the
     * host name itself is cached and returned.
     */
    private String GetYahooHost()
    {
    	if (mYahooHostAddress.length() == 0)
    	{
	    	mYahooHostAddress = "tw.lifestyle.yahooapis.com";
	    	try {
				mYahooHostAddress = InetAddress.getByName(mYahooHostAddress).getHostAddress();
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			}
    	}
    	return mYahooHostAddress;
    }
    
    /**
     * Same caching as GetYahooHost, for the POI service host.
     */
    private String GetNavikingHost()
    {
    	if (mNavikingHostAddress.length() == 0)
    	{
	    	mNavikingHostAddress = "www.poi-service.example";
	    	try {
				mNavikingHostAddress = InetAddress.getByName(mNavikingHostAddress).getHostAddress();
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			}
    	}
    	return mNavikingHostAddress;
    }
    
    private String GetHostIPbyURL(String URL)
    {
    	String[] tmpStr = URL.split("/");
    	if( tmpStr[2].length() > 0 )
    	{
    		try {
	    		String HostIP = InetAddress.getByName(tmpStr[2]).getHostAddress();
	    		URL = URL.replaceFirst(tmpStr[2], HostIP);
    		} catch (UnknownHostException e1) {
				e1.printStackTrace();
			}
    	}
    	
    	return URL;
    }
    /**
     * Copies the current POIInfo, POIData, history row and previous layout into the backup fields.
     * Any later restore then rebuilds this screen exactly, even after onExit cleared mPOIData.
     */
    public void backupPOIInfo() {
    	if (DEBUG) Log.v(TAG, "backupPOIInfo()");
    	if (mBackupPOIInfo == null) {
    		mBackupPOIInfo = new POIInfo();
    	}
    	if (mBackupPOIData == null) {
    		mBackupPOIData = new POIData();
    	}
    	// Builds the record first when none exists, so the copy below always has values to read.
    	if (mPOIData == null) {
        	mPOIData = generatePOIData();
        }
    	
    	mBackupPrevious = -1;
    	
    	mBackupPOIInfo.poiTitle = mPOIInfo.poiTitle;
    	mBackupPOIInfo.poiType = mPOIInfo.poiType;
    	// Detail type 6 is stored as 0, so a restored POI comes back without the trip-note button.
    	if (mPOIInfo.poiDetailInfoType != 6)
    		mBackupPOIInfo.poiDetailInfoType = mPOIInfo.poiDetailInfoType;
    	else
    		mBackupPOIInfo.poiDetailInfoType = 0;
    	
        mBackupPOIInfo.gpsPhotoPath = mPOIInfo.gpsPhotoPath;
        mBackupPOIInfo.subBranch = mPOIInfo.subBranch;
        mBackupPOIInfo.poiIcon = mPOIInfo.poiIcon;
        mBackupPOIInfo.returnType = mPOIInfo.returnType;
        mBackupPOIData.poiName = mPOIData.poiName;
	    mBackupPOIData.poiImageId = mPOIData.poiImageId;
	    mBackupPOIData.poiImageName = mPOIData.poiImageName;
	    mBackupPOIData.poiPhotoPath = mPOIData.poiPhotoPath;
	    mBackupPOIData.categoryName = mPOIData.categoryName;
	    mBackupPOIData.phoneNumber = mPOIData.phoneNumber;
	    mBackupPOIData.location = mPOIData.location;
	    mBackupPOIData.lat = mPOIData.lat;
	    mBackupPOIData.lon = mPOIData.lon;
	    mBackupPOIData.bufferString = mPOIData.bufferString;
	    mBackupPOIData.bufferIndex = mPOIData.bufferIndex;
	    mBackupPOIData.basicOption = mPOIData.basicOption;
	    mBackupPOIData.extraOption = mPOIData.extraOption;
	    mBackupPOIData.region = mPOIData.region;
	    mBackupPOIData.road_id = mPOIData.road_id;
        mBackupRowIndex = rowIndexOfPOIDataInDB;
        // This is set last, so the -1 above only survives if getPrevious itself returns -1.
        mBackupPrevious = getPrevious();
    }
    
    /**
     * Applies POIInfo before POIData, because setPOIDataAndIndex reads poiType to decide which
     * source object to rebuild. The previous layout is restored only when a backup recorded one,
     * meaning the value is not 0.
     */
    public void restorePOIInfo() {
    	if (mBackupPOIInfo != null)
    		setPOIInfo(mBackupPOIInfo);
    	if (mBackupPOIData != null)
    		setPOIDataAndIndex(mBackupPOIData, mBackupRowIndex);
    	if (mBackupPrevious != 0)
    		setPrevious(mBackupPrevious);
    }
}
