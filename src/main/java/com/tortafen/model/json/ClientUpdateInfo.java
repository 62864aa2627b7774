/*
 * Gathers device, network and data-version details and turns them into the JSON body of an update
 * check. getClientUpdateInfo reads the model, hardware ID, IP, MCC, MNC and version strings from
 * the context and helper classes, then passes them to the constructor. getJSONResult writes either
 * a short VR-only body for download type 3 or the full body with a nested NaviKingUpdate array.
 * setIsTestVersion must be called before getJSONResult for its flag to appear.
 */
package com.tortafen.model.json;

import android.content.Context;
import android.os.Build;


import com.tortafen.api.utility.UtilityApi;
import com.tortafen.n5.VRUtils;
import com.tortafen.utility.ClientUpdateHelper;



import org.json.JSONException;
import org.json.JSONStringer;

public class ClientUpdateInfo extends WebPostImpl {
    public static final int OS_TYPE_ANDROID = 1;
    public static final String BUS_NO_NEED_TO_UPDATE = "0";
    public static final String SPIO_EMPTY = "";
    public static final int SPIO_NEW_NO_NEED_TO_UPDATE = 0;
    /**
     * The constructor resets this to OS_TYPE_ANDROID whatever its argument, so every instance
     * sends 1.
     */
    int mOSType = OS_TYPE_ANDROID;
    private Context mContext;
    /**
     * Only the value 3 changes getJSONResult's output; any other value gives the full body.
     */
    private int mDownloadType = 0;

    String mMobileBrandName = "";
    String mHardwareID = "";
    String mIP = "";
    String mMCC = "";
    String mMNC = "";
    String mProgramVersion = "";
    String mMapVersion = "";
    String mBusVersion = "";
    String mRoutingVersion = "";
    String mVRVer = "";
    String mSPOI_Ver = "";
    String mCheckNewCpInfoUpdateTime = "";
    int mSPOI_New = SPIO_NEW_NO_NEED_TO_UPDATE;
    /**
     * Not set by the constructor; it stays false unless setIsTestVersion is called.
     */
    boolean isTestVersion = false;
    boolean isManualUpdate = false;


    public ClientUpdateInfo(Context context, int downloadType, String passCode, String mobileBrandName, String hwId, String ip, String MCC, String MNC, String proVer, String mapVer, String busVer, String rountingVer, String vrVer, String spioVer, String lastCheckTime, int spioNew, boolean isManualUpdate) {
        mContext = context;
        mDownloadType = downloadType;
        mPassCode = passCode;
        mOSType = OS_TYPE_ANDROID;
        mMobileBrandName = mobileBrandName;
        mHardwareID = hwId;
        mIP = ip;
        mMCC = MCC;
        mMNC = MNC;
        mProgramVersion = proVer;
        mMapVersion = mapVer;
        mBusVersion = busVer;
        mRoutingVersion = rountingVer;
        mVRVer = vrVer;
        mSPOI_Ver = spioVer;
        mCheckNewCpInfoUpdateTime = lastCheckTime;
        mSPOI_New = spioNew;
        this.isManualUpdate = isManualUpdate;
    }

    /**
     * Needs a non-null context. MCC and MNC are int fields of the resource configuration turned
     * into decimal strings, so an mcc of 310 is sent as "310".
     */
    public static ClientUpdateInfo getClientUpdateInfo(Context context, int downloadListType, String passCode, String lastCheckTime, boolean isManualUpdate) {
        String mobileBrandName = Build.MODEL;
        String hwId = UtilityApi.getHardwareId(context);
        String ip = UtilityApi.getMobileIPAddres();
        String MCC = String.valueOf(context.getResources().getConfiguration().mcc);
        String MNC = String.valueOf(context.getResources().getConfiguration().mnc);
        // keep only the part of the version name before the first '(' or space
        String proVer = UtilityApi.AppInfo.getAppVersionName(context).split("\\(| ")[0];
        String mapVer = ClientUpdateHelper.getMapVersion(context);
        String vrVer = VRUtils.GetAllVrEngineDataVersion(context);
        String spioVer = "";
        int spioNew = SPIO_NEW_NO_NEED_TO_UPDATE;
        // BUS_NO_NEED_TO_UPDATE ("0") is passed for both the bus and the routing version, and the
        // SPOI version and flag are fixed. For instances built here, these four fields in the full
        // body never vary.
        return new ClientUpdateInfo(context, downloadListType, passCode, mobileBrandName, hwId, ip, MCC, MNC, proVer, mapVer, BUS_NO_NEED_TO_UPDATE, BUS_NO_NEED_TO_UPDATE, vrVer, spioVer, lastCheckTime, spioNew, isManualUpdate);
    }

    @Override
    public String getJSONResult() {

        String jsonResult;

        // download type 3 only sends the VR version
        if (mDownloadType == 3) {
            // VR_Ver is written here even when empty, whereas the full body below writes it only
            // when UtilityApi.checkStringNotEmpty accepts it.
            try {
                JSONStringer writer = new JSONStringer();
                writer.object();
                writer.key("input_code").value(mPassCode);
                writer.key("input_datas");
                writer.array();
                writer.object();
                writer.key("OSType").value(mOSType);
                writer.key("VR_Ver").value(mVRVer);
                writer.endObject();
                writer.endArray();
                writer.endObject();

                jsonResult = writer.toString();

                return jsonResult;

            } catch (JSONException e) {
                // After an error, control falls through to the final return null.
                e.printStackTrace();
            }
        } else {
            try {
                JSONStringer writer = new JSONStringer();
                writer.object();
                writer.key("input_code").value(mPassCode);
                writer.key("input_datas");
                writer.array();
                // The outer object carries the test flag, OS type and last check time. The device
                // details go into a one-element NaviKingUpdate array, so OSType and OS_Type both
                // appear with the same value.
                writer.object();

                /* for test version */
                writer.key("IsTestVersion").value(isTestVersion);

                writer.key("OSType").value(mOSType);
                writer.key("CheckNewCPInfo").value(mCheckNewCpInfoUpdateTime);
                writer.key("NaviKingUpdate");
                writer.array();
                writer.object();
                writer.key("OS_Type").value(mOSType);
                writer.key("Mobile").value(mMobileBrandName);
                writer.key("HardwareID").value(mHardwareID);
                writer.key("IP").value(mIP);
                writer.key("MCC").value(mMCC);
                writer.key("MNC").value(mMNC);

                writer.key("ProgramVersion").value(mProgramVersion);
                writer.key("MapVersion").value(mMapVersion);
                writer.key("BusVersion").value(mBusVersion);
                writer.key("RoutingVersion").value(mRoutingVersion);
                if (UtilityApi.checkStringNotEmpty(mVRVer))
                    writer.key("VR_Ver").value(mVRVer);
                writer.key("SPOI_Ver").value(mSPOI_Ver);
                writer.key("SPOI_New").value(mSPOI_New);
                writer.key("ManualUpdate").value(isManualUpdate);
                writer.endObject();
                writer.endArray();
                writer.endObject();
                // These closing calls must mirror the opening order: the NaviKingUpdate array, the
                // outer data object, then input_datas and the root object.
                writer.endArray();
                writer.endObject();

                jsonResult = writer.toString();

                return jsonResult;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Reached only when a JSONException was caught in either branch, because both success
        // paths return earlier.
        return null;
    }

    /**
     * Affects only the full body; the download-type-3 body has no IsTestVersion key.
     */
    public void setIsTestVersion(boolean isTest) {
        isTestVersion = isTest;
    }
}
