/*
 * Builds a screen of debug and demo buttons at runtime on top of the base navigation activity.
 * Each helper creates a button with getButton and appends it to the layout group that findViews
 * looks up. The extra "demo_group" is written by getIntentByDeveloperMode and read back in
 * getBundle. Only the developer group, with debug mode open, gets the route demos and the other
 * test tools; every caller gets the GPS log and version buttons. The route demos push two named
 * map positions into the engine through setNaviResult, start demo guidance and open the map
 * screen.
 */
package com.tortafen.ui.demo;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.GpsSatellite;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortafen.CloseActivity;
import com.tortafen.FunctionManager;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.api.caller.NaviKing3dCaller;
import com.tortafen.api.exception.ApiException;
import com.tortafen.api.model.CallerData;
import com.tortafen.api.utility.FileApi;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.TargetPoint;
import com.tortafen.model.json.TmcSpeedUploadInfo;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.info.BaseNaviActivity;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.ui.widget.CountDownView;
import com.tortafen.utility.ClientUpdateHelper;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.GPSStatusView;
import com.tortafen.utility.MJPGDecoder;
import com.tortafen.utility.MyLocationManager;
import com.tortafen.utility.NotificationHelper;
import com.tortafen.utility.auther.AuthManager;
import com.tortafen.utility.navi.RecordGpsLogManager;
import com.tortafen.utility.sound.SoundHelper;
import com.tortafen.utility.widget.CctvImageView;
import com.tortafen.web.WebAgent;

import java.io.File;
import java.io.IOException;
import java.util.List;

import kr.co.citus.engine.citus_api;
import kr.co.citus.engine.struct.POI_INFO;
import kr.co.citus.engine.struct.TMC_ROUTE_INFO;
import kr.co.citus.engine.wrap.WrapInt;
import kr.co.citus.engine.wrap.WrapString;

/**
 * Extends the base navigation screen so that it inherits its layout, bundle and view lifecycle,
 * and fills the layout's group with buttons. The two empty overrides near the end keep the
 * favorite and icon features inactive here.
 */
public class UIDemoActivity extends BaseNaviActivity {

    /**
     * Values carried in the "demo_group" extra. Developer sees every button; user sees only the
     * GPS log and version buttons.
     */
    public static final int USER_GROUP_DEVELOPER = 0;
    public static final int USER_GROUP_USER = 1;

    /**
     * Shared static zoom factor that the "Zoooom" button flips between 0.8 and 0.2; it is public
     * so other classes can read it.
     */
    public static float zoom_value = 0.8f;

    // 將debug model設定為此號碼可以Enable User-Record Gps
    static final String SHOW_DEMO_INFO_IF_KEYIN_DEBUG_NUMBER = "0212345678";

    /**
     * Created lazily by the CountDownView button and then reused, so it is added to the group at
     * most once.
     */
    CountDownView countDownView;
    LinearLayout mDemoGroup;
    /**
     * One params instance is shared by every generated button: full width, height sized to the
     * text.
     */
    LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Stays developer until getBundle overwrites it, which happens whenever the base class hands
     * over a bundle.
     */
    int mUserGroup = USER_GROUP_DEVELOPER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs mDemoGroup to be non-null already, because every button is added to it
        // immediately.
        addButton();
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_demo_activity;
    }

    private void addButton() {

        addGpsLoggerFunction();
        addVersionInfo();

        // Both conditions must hold: the intent asked for the developer group, and debug mode is
        // open at creation time.
        if (mUserGroup == USER_GROUP_DEVELOPER && DebugHelper.checkOpen()) {
            addDemoButton();
            addOthers();
        }
    }

    @Override
    public void getBundle(Bundle bundle) {
        super.getBundle(bundle);

        // A missing extra falls back to the user group, which hides the developer-only buttons.
        mUserGroup = bundle.getInt("demo_group", USER_GROUP_USER);
    }

    @Override
    public String getPageViewName() {
        return "測試頁面";
    }

    @Override
    protected TargetPoint getTargetPoint() {
        // Wraps the base class's mDbResult as this screen's target point.
        return new TargetPoint(mDbResult);
    }

    @Override
    public void findViews() {
        super.findViews();

        mDemoGroup = (LinearLayout) findViewById(R.id.demo_layout_group);
    }

    @Override
    public void setListener() {
        super.setListener();
    }

    void showItWorks() {
        Toast.makeText(UIDemoActivity.this, "It works!", Toast.LENGTH_LONG).show();
    }

    /**
     * The label text is chosen from the native GPS_IsLogging flag alone.
     */
    String getGpsLogText() {
        String result;
        boolean isLogging = citus_api.GPS_IsLogging();
        if (isLogging) {
            result = "GPS Log:now is close";
        } else {
            result = "GPS Log:now is open";

        }
        return result;
    }

    void addDemoButton() {

        addButtonToGroup(getButton("Get Mid Point Data", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Queries the midpoint at index 0; the engine fills the three wrapper objects as
                // out-parameters, and their values are only logged.
                int idx = 0;
                WrapInt wrapX = new WrapInt();
                WrapInt wrapY = new WrapInt();
                WrapString wrapName = new WrapString();
                EngineApi.SYS_GetMidPos(idx, wrapX, wrapY, wrapName);
                Log.i(TAG, "Idx=" + idx + ",X:" + wrapX.value + ",Y:" + wrapY.value + ",name:" + wrapName.value);
            }
        }));

        addButtonToGroup(getButton("Crash", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String str = null;
                str.length();
            }
        }));

        addButtonToGroup(getButton("Jni Crash", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                citus_api.UI_ZoomIn();
            }
        }));

        addButtonToGroup(getButton("Zoooom", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The exact float comparison works because this class only ever assigns these two
                // literals, so the value toggles 0.8 → 0.2 → 0.8 on each click.
                if (zoom_value == 0.8f)
                    zoom_value = 0.2f;
                else
                    zoom_value = 0.8f;
            }
        }));

        addButtonToGroup(getButton("[N3 Navi] NaviTo基隆火車站", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Latitude/longitude in decimal degrees are turned into a scheme URI and
                    // opened with ACTION_VIEW; an ApiException from building it is only printed,
                    // and nothing is started.
                    CallerData callerData = new CallerData(25.132301, 121.739466);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(NaviKing3dCaller.createScheme(callerData))));

                } catch (ApiException e) {
                    e.printStackTrace();
                }
            }
        }));

        addButtonToGroup(getButton("[Demo] 基隆火車站 to 桃園火車站", new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //基隆火車站
                int target1x = 322314;
                // Integer map coordinates as taken by SYS_SetSearchPos, unlike the decimal
                // latitude/longitude used above; the first pair is the start and the second the
                // destination.
                int target1y = 2776890;

                String target1Name = "基隆火車站";

                //桃園火車站
                int target2x = 322590;
                int target2y = 2777187;

                String target2Name = "桃園火車站";

                // Sets both ends in the engine, starts demo guidance and opens the map screen.
                setSimulate(target1x, target1y, target1Name, target2x, target2y, target2Name);
            }
        }));

        addButtonToGroup(getButton("[Demo]CityEvent:光明路 to 八德路", new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                int target1x = 324586;
                int target1y = 2780628;
                String target1Name = "光明路";

                int target2x = 281630;
                int target2y = 2764639;
                String target2Name = "八德路";

                // Same flow as the previous demo, with a different start/end pair.
                setSimulate(target1x, target1y, target1Name, target2x, target2y, target2Name);
            }
        }));

        addButtonToGroup(getButton("[Demo]捷運古亭站 to 桃園機場", new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                int target1x = 302767;
                int target1y = 2768798;
                String target1Name = "捷運古亭站";

                int target2x = 273360;
                int target2y = 2774291;
                String target2Name = "桃園機場";

                setSimulate(target1x, target1y, target1Name, target2x, target2y, target2Name);
            }
        }));

        addButtonToGroup(getButton("[Demo]信義路一段 to 信義路五段 ", new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                int target1x = 302907;
                int target1y = 2769797;
                String target1Name = "信義路一段";

                int target2x = 306580;
                int target2y = 2769603;
                String target2Name = "信義路五段";

                setSimulate(target1x, target1y, target1Name, target2x, target2y, target2Name);
            }
        }));

        addButtonToGroup(getButton("[Demo]基隆路一段到五段 ", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int target1x = 307453;
                int target1y = 2771320;
                String target1Name = "基隆路一段";

                int target2x = 301971;
                int target2y = 2765973;
                String target2Name = "基隆路五段";

                setSimulate(target1x, target1y, target1Name, target2x, target2y, target2Name);
            }
        }));

        addButtonToGroup(getButton("[Demo]大鵬灣國家風景區->高雄火車站 ", new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                int target1x = 196441;     //大鵬灣國家風景區
                int target1y = 2484156;
                String target1Name = "大鵬灣國家風景區";

                int target2x = 178253;     //高雄火車站
                int target2y = 2504397;
                String target2Name = "高雄火車站";

                setSimulate(target1x, target1y, target1Name, target2x, target2y, target2Name);
            }
        }));

        addButtonToGroup(getButton("[Demo]捷運雙連站 民生國中", new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                int target1x = 302528;
                int target1y = 2772273;
                String target1Name = "捷運雙連站";

                int target2x = 307178;
                int target2y = 2772509;
                String target2Name = "民生國中";

                setSimulate(target1x, target1y, target1Name, target2x, target2y, target2Name);
            }
        }));

        addButtonToGroup(getButton("[Test]自動檢查軟體更新_官網板", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The anonymous listener below holds its own download state: sendRequest fills
                // mManager and mReferenceId, and the receivers read them and mFile later.
                sendRequest();
            }

            String getDownloadLink() {
                return "https://www.dropbox.com/s/PLACEHOLDER/NaviKing2_Citus.apk?dl=1";
            }

            DownloadManager mManager;
            DownloadManager.Request mRequest;
            BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // Defaults to -1 when the extra is missing; comparing with mReferenceId makes
                    // the receiver ignore completions of any other download.
                    final long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if (mReferenceId == referenceId) {

                        // Resolves the local path of the finished download; null means the query
                        // found no row, and installing is then skipped.
                        mFile = getFile(referenceId, mManager);

                        if (mFile != null && mFile.exists()) {
                            installFile(mFile);
                            // installReceiver is registered only after the installer has been
                            // launched, so its delete step depends on the download having
                            // completed first.
                            registerReceiver(installReceiver, new IntentFilter("android.intent.action.INSTALL_PACKAGE"));

                            Log.d("test", "安裝檔案中");
                        }
                    }
                }

                void installFile(File file) {
                    Intent intent = new Intent();
                    // NEW_TASK is added to the intent that opens the APK file with the
                    // package-archive MIME type.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

                    stopAppendCallingActivity();
                    startActivity(intent);
                }
            };

            BroadcastReceiver installReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // Removes the downloaded APK when the install broadcast arrives, provided the
                    // file still exists; the File result of delete is ignored.
                    if (mFile != null && mFile.exists()) {
                        removeFile(mFile);
                        Log.d("test", "刪除檔案中:" + mFile.getAbsolutePath());
                    }
                }

                void removeFile(File file) {
                    file.delete();
                }
            };

            long mReferenceId;
            File mFile;

            void sendRequest() {

                mManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                mRequest = new DownloadManager.Request(Uri.parse(getDownloadLink()));
                // Allows the download over both Wi-Fi and mobile data.
                mRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                mRequest.setTitle("樂客導航王3D_官網版");
                mRequest.setDescription("從官網下載apk並安裝");

                String fileName = "tmp_file.apk";
                // Writes to the app-specific external Downloads folder under a fixed name, so a
                // later request reuses the same file name.
                mRequest.setDestinationInExternalFilesDir(UIDemoActivity.this, Environment.DIRECTORY_DOWNLOADS, fileName);

                // enqueue returns the id that onReceive matches against; the completion receiver
                // is registered right after.
                mReferenceId = mManager.enqueue(mRequest);
                IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                registerReceiver(downloadReceiver, filter);
            }

            File getFile(long referenceId, DownloadManager manager) {
                File file;

                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(referenceId);
                Cursor cursor = manager.query(query);
                // An empty cursor, for example for an unknown id, yields null; otherwise the first
                // row's COLUMN_LOCAL_FILENAME becomes the File.
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                    String fileName = cursor.getString(columnIndex);
                    file = new File(fileName);
                    return file;
                } else {
                    return null;
                }
            }
        }));
    }

    private void addGpsLoggerFunction() {

        addButtonToGroup(getButton("Close App", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starts the close screen with an intent built to finish the app.
                Intent intent = CloseActivity.getCloseIntentOnlyFinishApp(UIDemoActivity.this);
                startActivity(intent);
            }
        }));

        addButtonToGroup(getButton("Open Gps Log", new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Logging is started through the manager but stopped below by calling the native
                // GPS_LogEnd directly.
                RecordGpsLogManager.startRecored(UIDemoActivity.this);
                Toast.makeText(UIDemoActivity.this, "LogStart /Save/defaultuser/log/...", Toast.LENGTH_SHORT).show();
            }
        }));

        addButtonToGroup(getButton("Close Gps Log", new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                citus_api.GPS_LogEnd();
                Toast.makeText(UIDemoActivity.this, "LogEnd", Toast.LENGTH_SHORT).show();
            }
        }));
    }


    private void addOthers() {

        addButtonToGroup(getButton("[View] Add CountDownView", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first click creates the view sized from the screen and appends it after the
                // buttons; later clicks only reset the value to 3.
                if (countDownView == null) {
                    countDownView = CountDownView.createByScreenSize(UIDemoActivity.this);
                    mDemoGroup.addView(countDownView);
                }

                countDownView.updateDisplayValue(3);

            }
        }));

        addButtonToGroup(getButton("[SpeedCam] SetSound_Fixed", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reads the sound flag for camera index 0 and then sets it to 1; the logged value
                // is the one read before the set.
                int IsSoundOn = CitusApi.SpeedCam.CAMERA_IsSound(0);
                debugLog("SpeedCam", "IsSoundOn:" + IsSoundOn);

                CitusApi.SpeedCam.CAMERA_SetSound(0, 1);
                debugLog("SpeedCam", "IsSoundOn:" + IsSoundOn);

            }
        }));

        addButtonToGroup(getButton("Play Sound", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SoundHelper.playWarnSound(UIDemoActivity.this);
            }
        }));

        addButtonToGroup(getButton("Clear shortcut", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                NotificationHelper.clearShortcut(UIDemoActivity.this);
            }
        }));

        addButtonToGroup(getButton("TMC_FoundDistance", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                double lat = 25.091528892517;
                double lon = 121.70673608;

                // Converts WGS84 latitude/longitude into an engine map point; the road lookup
                // below takes y before x.
                Point citusPoint = CitusApi.convertWgs84LonLatToMap(lat, lon);
                TMC_ROUTE_INFO tmcRouteInfoRef = new TMC_ROUTE_INFO();

                // Looks up a fixed road id against that point; the engine fills tmcRouteInfoRef,
                // and only dist_from_start is logged.
                EngineApi.TMC_FindInRouteByRoadId(336264, citusPoint.y, citusPoint.x, tmcRouteInfoRef);
                debugLog(TAG, "FindInRoute:" + tmcRouteInfoRef.dist_from_start);
            }
        }));

        addButtonToGroup(getButton("[Path]Print RawPathList to Log & File", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The blank debug lines separate the raw route list from the stored route list in
                // the log.
                DebugHelper.debugLog(TAG, "");
                PathManager.Printer.printRawRouteListForDebug();
                DebugHelper.debugLog(TAG, "");
                DebugHelper.debugLog(TAG, "");
                PathManager.Printer.printStorageRouteListForDebug();
            }
        }));

        addButtonToGroup(getButton("Show GPS-Stallites", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Logs azimuth, PRN, SNR and elevation for each satellite that GPSStatusView
                // currently holds.
                List<GpsSatellite> gpsStallites = GPSStatusView.getSatellites();
                for (GpsSatellite gps : gpsStallites) {
                    DebugHelper.debugLog(TAG, gps.getAzimuth() + ",pnr:" + gps.getPrn() + ",snr" + gps.getSnr() + ",elevation:" + gps.getElevation());
                }
            }
        }));

        addButtonToGroup(getButton("Show CCTV", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the CCTV view from the layout and makes it visible before streaming;
                // decoder callbacks post their work through runOnUiThread, which runs it at once
                // if already on the UI thread.
                CctvImageView cctvImageView = (CctvImageView) findViewById(R.id.navi_cctv_image);
                cctvImageView.setVisibility(View.VISIBLE);
                cctvImageView.showCctvAndShowView("http://203.0.113.10:80/abs2mjpg/bmjpg?camera=1", R.drawable.cctv_loading,
                        new MJPGDecoder.MjpegDecoderCallBack() {
                            @Override
                            public void onFirstFrame(String url) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(UIDemoActivity.this, "got firest", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onEachFrame(final Bitmap bmp) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An OutOfMemoryError while setting a frame is printed and
                                        // that frame is dropped, and later frames are still
                                        // delivered.
                                        try {
                                            // The view is looked up again on every frame instead
                                            // of capturing the outer reference.
                                            CctvImageView _cctvImageView = (CctvImageView) findViewById(R.id.navi_cctv_image);
                                            _cctvImageView.setImageBitmap(bmp);
                                        } catch (OutOfMemoryError e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onUrlError(boolean bUrlNotFound) {

                            }
                        });
            }
        }));

        addButtonToGroup(getButton("Show CCTV2", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike "Show CCTV", this does not call setVisibility and streams a different
                // camera parameter into the same view.
                CctvImageView cctvImageView = (CctvImageView) findViewById(R.id.navi_cctv_image);
                cctvImageView.showCctvAndShowView("http://203.0.113.10:80/abs2mjpg/bmjpg?camera=135",
                        R.drawable.cctv_loading, new MJPGDecoder.MjpegDecoderCallBack() {
                            @Override
                            public void onFirstFrame(String url) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(UIDemoActivity.this, "got firest", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onEachFrame(final Bitmap bmp) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            CctvImageView _cctvImageView = (CctvImageView) findViewById(R.id.navi_cctv_image);
                                            _cctvImageView.setImageBitmap(bmp);
                                        } catch (OutOfMemoryError e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onUrlError(boolean bUrlNotFound) {

                            }
                        });
            }
        }));

        addButtonToGroup(getButton("Stop CCTV", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CctvImageView cctvImageView = (CctvImageView) findViewById(R.id.navi_cctv_image);
                // Stops whichever stream the shared CCTV view is showing.
                cctvImageView.stopCctv();
            }
        }));

        addButtonToGroup(getButton("Clear Has-new Version Flag", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the stored new-version flag, shows the toast, then launches the app's
                // start flow.
                ClientUpdateHelper.clearVersionFlag();
                showItWorks();

                NaviKing.start(UIDemoActivity.this);
            }
        }));

        addButtonToGroup(getButton("Get Last Know-postion", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cast holds because this listener is only attached to a Button made by
                // getButton.
                Button btn = (Button) v;

                Location location = MyLocationManager.getLastKnowLocation(UIDemoActivity.this);
                // Without a last known location, the button keeps its old text.
                if (location != null) {
                    String info = location.getProvider() + "," + location.getLatitude() + "," + location.getLongitude() + ",Accuracy:" + location.getAccuracy();
                    btn.setText(info);
                }
            }
        }));

        addButtonToGroup(getButton("Show Debug bar", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showItWorks();
            }
        }));

        addButtonToGroup(getButton("Open CCTV Demo", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(UIDemoActivity.this, "It works!", Toast.LENGTH_LONG).show();
            }
        }));

        addButtonToGroup(getButton("Hide Top Guide Panel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sets a static flag; nothing in this class sets it back to false.
                FunctionManager.Navi.IS_HIDE_TOP_GUIDE_PANEL = true;
                Toast.makeText(UIDemoActivity.this, "It works!", Toast.LENGTH_LONG).show();
            }
        }));

        addButtonToGroup(getButton("Hide System Bar", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FunctionManager.Navi.IS_HIDE_SYSTEM_BAR = true;
                Toast.makeText(UIDemoActivity.this, "It works!", Toast.LENGTH_LONG).show();
            }
        }));

        addButtonToGroup(getButton("[TMC]Upload tmc data test", new View.OnClickListener() {
            public void onClick(View v) {

                // The upload runs on a new thread, off the UI thread; the speed string is a fixed
                // sample tied to this device's hardware id.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        String DEVICE_ID = UtilityApi.getHardwareId(UIDemoActivity.this);

                        TmcSpeedUploadInfo tmcSpeedUploadInfo = new TmcSpeedUploadInfo(";50,50,50,1928:12:01",
                                DEVICE_ID);

                        WebAgent.Tmc.updateTmcArray(UIDemoActivity.this, tmcSpeedUploadInfo);
                    }
                }).start();
            }
        }));
    }

    private void addVersionInfo() {

        addButtonToGroup(getButton("Show version info", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showRegisterInfoWhenDebugMode(UIDemoActivity.this);
            }
        }));

        addButtonToGroup(getButton("Create ShowRenderInfo", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only the marker file's existence is toggled: this button creates it if
                    // absent, and the next button deletes it.
                    File file = getShowRenderInfoFilePath();
                    if (file.exists() == false) {
                        file.createNewFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }));

        addButtonToGroup(getButton("Delete ShowRenderInfo", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    File file = getShowRenderInfoFilePath();
                    // delete returns false when the file is missing, and the result is ignored.
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));

    }

    File getShowRenderInfoFilePath() {
        // Joins the engine database folder with the relative marker path.
        String renderFilePath = FileApi.connectFolderAndFileName(
                DataDirectoryHelper.getEngineDBPath(UIDemoActivity.this), "/MAP/MAP3D/show_render_info");

        return new File(renderFilePath);
    }

    Button getButton(String btnName, View.OnClickListener onClick) {

        // A new button per call, sharing mLayoutParams; padding is in pixels.
        Button btn = new Button(this);
        btn.setText(btnName);
        btn.setOnClickListener(onClick);
        btn.setLayoutParams(mLayoutParams);

        btn.setPadding(40, 20, 40, 20);

        return btn;
    }

    void addButtonToGroup(Button btn) {
        // Throws if mDemoGroup is still null, so findViews must have run first.
        mDemoGroup.addView(btn);
    }

    @Override
    protected void addFavorite() {

    }

    @Override
    protected void updateIcon() {

    }

    /**
     * Shows the platform name and the remaining days in a toast, and does nothing when debug mode
     * is closed.
     */
    public static void showRegisterInfoWhenDebugMode(Activity activity) {

        if (DebugHelper.checkOpen()) {
            int naviking_verison = DeviceHelper.getAppVerion(activity);
            final String versionName = AuthManager.getPlatformName(activity);

            int remaindays;
            // Codes 0, 20, 50, 120 and 220 read trial days; for example code 50 uses
            // getRemainTrialDay. Any other code logs a message and reads the registration-code
            // days instead.
            switch (naviking_verison) {
                // versions without a registration code use the trial days
                case 0:
                case 20:
                case 50:
                case 120:
                case 220:
                    remaindays = AuthManager.getRemainTrialDay(activity);
                    break;
                default:
                    Log.i(TAG, "unknow verison!");
                    remaindays = AuthManager.getQcodeRemainDays(activity);// 左邊的天數
                    break;
            }

            String msg = "版本:" + versionName + ", 剩餘天數: " + remaindays;

            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Order matters: the engine route must be planned before the map screen opens so there is a
     * route to show.
     */
    private void setSimulate(int target1x, int target1y, String target1Name,
                             int target2x, int target2y, String target2Name) {
        setNaviResult(target1x, target1y, target1Name, target2x, target2y, target2Name);

        NaviEngine.guideDemo();

        startActivity(new Intent(UIDemoActivity.this, MapViewActivity.class));
    }

    /**
     * Sets each end point the same way: place a search position, switch the map move mode to 2,
     * pause centering, zoom there, read the position back, and on success clear existing guides
     * and mark it as start or end. Then it sets route option index 0, plans the route and starts
     * demo guidance.
     */
    public static void setNaviResult(
            int target1x, int target1y, String target1Name,
            int target2x, int target2y, String target2Name) {

        // Both positions use road id 0 and an empty sample string.
        int rc_id = 0;
        String sample = "";

        EngineApi.SYS_SetSearchPos(target1x, target1y, rc_id, target1Name, sample);
        boolean bold = true;
        boolean blazy = true;
        EngineApi.UI_SetMapMoveMode((byte) 2, bold, blazy);
        EngineApi.SYS_PauseMoveCenter();
        EngineApi.MVS_SetZoom(target1x, target1y);

        POI_INFO SrcPOI = new POI_INFO();
        boolean result1 = EngineApi.SYS_GetSearchPos(SrcPOI);
        // If the search position cannot be read back, the start is not replaced and the route plan
        // uses whatever start the engine already has.
        if (result1) {
            EngineApi.RG_GuideRemoveAll();
            boolean is_reset_planning = true;
            EngineApi.UI_SetStartPos(true, is_reset_planning);
        }

        EngineApi.SYS_SetSearchPos(target2x, target2y, rc_id, target2Name, sample);
        boolean bold2 = true;
        boolean blazy2 = true;
        EngineApi.UI_SetMapMoveMode((byte) 2, bold2, blazy2);
        EngineApi.SYS_PauseMoveCenter();
        EngineApi.MVS_SetZoom(target2x, target2y);

        POI_INFO DstPOI = new POI_INFO();
        EngineApi.SYS_GetSearchPos(DstPOI);
        boolean result2 = EngineApi.SYS_GetSearchPos(DstPOI);
        if (result2) {
            EngineApi.RG_GuideRemoveAll();
            boolean is_reset_planning = true;
            EngineApi.UI_SetEndPos(true, is_reset_planning);
        }

        boolean route_plan_bold = true;
        boolean route_plan_blazy = true;
        EngineApi.UI_SetRpIdx(0);
        EngineApi.UI_SetRoutePlanOption(0, 0, 0, false, true);

        WrapInt errCode = new WrapInt();

        TargetPoint startPoint =  NaviEngine.getNaviTargetManger().getStartPosition();

        // Asks the planner to reset only when the target manager has no start position yet.
        boolean route_plan_reset = (startPoint == null);
        NaviEngine.isAutoStartPos();

        // Arguments follow the engine's parameter order; errCode receives the planner's error
        // code, which is not checked here.
        EngineApi.UI_RoutePlan(
                false,
                route_plan_reset,
                route_plan_bold,
                0,
                errCode,
                route_plan_blazy
        );

        NaviEngine.guideDemo();
    }

    /**
     * A null number or any number other than the fixed debug number does nothing; an exception
     * from starting the log is printed and not rethrown.
     */
    public static void checkForTriggerGpsLogByPhoneNumber(Activity activity, String phoneNumber) {

        try {
            // 將debug model設定為此號碼可以Enable User-Record Gps
            if (phoneNumber != null && phoneNumber.equals(SHOW_DEMO_INFO_IF_KEYIN_DEBUG_NUMBER)) {
                RecordGpsLogManager.startRecored(activity);
                Toast.makeText(activity, "Gps Log Start! check /Save/defaultuser/log/...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the intent for this screen and sets "demo_group" from the debug state at call time,
     * the same value getBundle reads back.
     */
    public static Intent getIntentByDeveloperMode(Activity activity) {

        Intent intent = new Intent(activity, UIDemoActivity.class);

        if (DebugHelper.checkOpen())
            intent.putExtra("demo_group", USER_GROUP_DEVELOPER);
        else
            intent.putExtra("demo_group", USER_GROUP_USER);

        return intent;
    }
}
