/*
 * Checks whether navigation may start, then starts it or returns to the caller. onCreate calls
 * startAuthenticationProcess: with no network it shows a connect-fail dialog, and with network it
 * branches on the app version code. Some codes run an asynchronous trial-license check and others
 * start navigation at once. The trial check's callback shows either a fail dialog or a dialog
 * chosen by the remaining trial days, whose button runs goNavi or goBackFunction. Navigation uses
 * the simulate flag and route mode that getBundle reads from the extras getIntentByRoutingInfo
 * writes, and startCheckSTDLicense is a separate synchronous check that stores license data on
 * success.
 */
package com.tortafen.ui.navi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.RegisterResult;
import com.tortafen.model.json.AuthInfo;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.info.BaseNaviActivity;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.TrialPermissonCallBack;
import com.tortafen.utility.Utility;
import com.tortafen.utility.auther.AuthManager;
import com.tortafen.utility.auther.TrialPermissonCheck;
import com.tortafen.web.WebAgent;

import java.util.concurrent.Executors;

public class UIVerifyNaviPermission extends BaseNaviActivity
{
    protected static String TAG = "UIVerifyNaviPermisson";
    public static final int REGISTER_RESULT_SUCCESS = 0;
    public static final int STD_RESULT_SUCCESS = 1;
    public static final int RESULT_FAIL = 2;

    /**
     * Filled by getBundle from the launch extras and passed to AuthManager.starNavi; they default
     * to false and 0 when the extras are absent.
     */
    private boolean bDoSimulate;
    private int curRouteType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setActionMenuMode(0);

        startAuthenticationProcess();
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.verify_navi_permisson;
    }

    @Override
    public void setListener()
    {
    }

    @Override
    protected void addFavorite()
    {
    }

    @Override
    protected void updateIcon()
    {
    }

    /**
     * An action run by a dialog's confirm button or by its cancel listener.
     */
    public interface MyClickFunction
    {
        public void doClick();
    }

    MyClickFunction goBackFunction = new MyClickFunction()
                                   {
                                       @Override
                                       public void doClick()
                                       {
                                               goBackPreviousActivity();
                                       }
                                   };

    MyClickFunction goNavi = new MyClickFunction()
                                   {
                                       @Override
                                       public void doClick()
                                       {
                                           startNavi();
                                       }
                                   };

    @Override
    public void getBundle(Bundle bundle)
    {
        super.getBundle(bundle);
        bDoSimulate = bundle.getBoolean("SimulateMode");
        curRouteType = bundle.getInt("CurrentRouteMode");
    }

    /**
     * Writes the SimulateMode and CurrentRouteMode extras that getBundle reads; the caller picks
     * the target activity, and currentRouteIndex is stored under CurrentRouteMode.
     */
    public static Intent getIntentByRoutingInfo(final Context ctx, final Class<? extends Activity> targetActivityClass, boolean bDoSimulate, int currentRouteIndex)
    {
        Intent intent = new Intent(ctx, targetActivityClass);
        intent.putExtra("SimulateMode", bDoSimulate);
        intent.putExtra("CurrentRouteMode", currentRouteIndex);
        return intent;
    }

    private void startAuthenticationProcess ()
    {
        boolean bInternetConnected = Utility.isNetworkWorking(this);
        // Without a network connection nothing is checked; the user only gets the connect-fail
        // dialog, whose actions both go back.
        if (bInternetConnected)
        {
            int navikingVersion = DeviceHelper.getAppVerion(this);
            // The version code picks the path: the first group needs the trial-license check, the
            // second starts navigation at once, and any other code does nothing, leaving this
            // screen showing.
            switch (navikingVersion)
            {
            case 20:
            case 220:
            case 1002:
            case 1013:
                // Returns at once; the result arrives later through the callback from
                // getTrilPerssionCallBack.
                checkTrialDayLicense(this);
                break;

            case 0:
            case 10:
            case 50:
            case 60:
            case 90:
            case 120:
            	startNavi ();
                break;
            default:
                break;
            }
        } else {
        	showConnectFailDlg();    
        }
    }

    private void showConnectFailDlg() {
        // Register-fail text is the default; version 20 gets the connect-fail text and 1002 or
        // 1013 the N5 text, so for example 220 keeps the default.
        int msgStringId = R.string.dlg_msg_register_fail;
        int navikingVersion = DeviceHelper.getAppVerion(this);

        switch (navikingVersion)
        {
            case 20:
                msgStringId = R.string.dlg_msg_connect_fail;
                break;
            case 1002:    
            case 1013:    
            	msgStringId = R.string.dlg_msg_n5_connect_fail;
            	break;
            default:
            	break;
        }

        showMsgDlg(getString(R.string.dlg_title_connect_fail)
                , getString(msgStringId)
                , goBackFunction
                , goBackFunction);
    }

    private void goBackPreviousActivity()
    {
        // Home is the fallback when the base class recorded no calling activity.
        Class targetClass = UIHome.class;
        if (mCallingActivity != null) {
            if(DebugHelper.checkOpen())
                Log.i( TAG,"class" + mCallingActivity );

            targetClass = mCallingActivity;
        }

        Intent intent = new Intent(this, targetClass);
        // With CLEAR_TOP, if the target is already in the task, every activity above it, this one
        // included, is closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        //回到之前頁面，並且停止初始化底圖runnable
        RouteActivity.setNotStartTimer(intent);

        startActivity(intent);
    }


    private void startNavi()
    {
        AuthManager.starNavi(this, bDoSimulate, curRouteType);
    }


    private void showMsgDlg(String title, String msg, final MyClickFunction confirm, final MyClickFunction cancel)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the back key and outside taps don't dismiss it; the user must press
        // confirm, and the cancel listener runs only if the dialog is cancelled in code.
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.dlg_btn_confirm, new AlertDialog.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Either action may be null, in which case the button just closes the dialog.
                if (confirm != null)
                {
                    confirm.doClick();
                }
            }
        });
        builder.setOnCancelListener(new AlertDialog.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if (cancel != null)
                {
                    cancel.doClick();
                }
            }
        });
        builder.show();
    }

    public void checkTrialDayLicense(Context ctx)
    {
       TrialPermissonCallBack trialPermissionCallBack = getTrilPerssionCallBack();
       TrialPermissonCheck t = new TrialPermissonCheck(ctx, trialPermissionCallBack, true);
       // Each call runs the check on a new cached thread pool, so the UI thread is not held up.
       t.executeOnExecutor(Executors.newCachedThreadPool(), "");
    }

	@Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig);
    }
    

    private TrialPermissonCallBack getTrilPerssionCallBack()
    {
        TrialPermissonCallBack trialPermissonCallback = new TrialPermissonCallBack()
        {
            @Override
            public void OnSuccess()
            {
            	// The remaining days are read from AuthManager only after the check reports
            	// success.
            	int remainDays = AuthManager.getRemainTrialDay( UIVerifyNaviPermission.this );
                showMsgDlg(remainDays);

            }

            @Override
            public void OnFail()
            {
                showConnectFailDlg();
            }
        };
        return trialPermissonCallback;
    }

    private void showMsgDlg(final int remainDays)
    {
        // Example: 45 days gives the welcome text and goNavi, 30 or 1 the thank-you reminder and
        // goNavi, and 0 or less the expired text and goBackFunction.
        if (remainDays > 30)
        {
            showMsgDlg(getString(R.string.dlg_title_welcome_for_use)
                    , getString(AuthManager.RemindTrialDay.getFirstUseRemindStringId(this),remainDays )
                    , goNavi
                    , goNavi);
        } else if (remainDays > 0 && remainDays <= 30)
        {
            showMsgDlg(getString(R.string.dlg_title_thanks_for_use)
                    , getString(AuthManager.RemindTrialDay.getLessThirsthDayRemindStringId(this),remainDays )
                    , goNavi
                    , goNavi);

        } else
        {         
            showMsgDlg(getString(R.string.dlg_title_thanks_for_use)
                    , getString(AuthManager.RemindTrialDay.getExpiredRemindStringId(this))
                    , goBackFunction
                    , goBackFunction);
        }
    }

    /**
     * 這個function是為STD設計，首先呼叫checkNavi_N5取得result<br>
     * 然後檢查result並將其中的license data存起來
     * @return STD_RESULT_SUCCESS(1) if the checkNavi & isStdResultVaild<br>
     * RESULT_FAIL(2) otherwise
     */
    public int startCheckSTDLicense(Context ctx)
    {
    	// Username is the hardware id and password the app version name, in that order in paras.
    	final int NUM_PARAS = 2;
    	
        String password = UtilityApi.AppInfo.getAppVersionName(ctx);
        String username = UtilityApi.getHardwareId(ctx);
        String paras [] = new String [NUM_PARAS];
        paras[0] = username;
        paras[1] = password;

        AuthInfo authInfo = new AuthInfo("",1, paras);
        // The call returns its result directly, so the whole check completes before this method
        // returns.
        RegisterResult result = WebAgent.Permission.checkNavi_N5(ctx, authInfo);

        // Order matters: license data is saved inside isStdResultVaild, which only runs when the
        // result exists and its code is 1.
        if (result == null || result.getResultCode() != 1 || !isStdResultVaild(result.getResultMsg()) )
        {    
        	return RESULT_FAIL;
        	
        }else        
        {
        	return STD_RESULT_SUCCESS;
        	
        }
    }

    private boolean isStdResultVaild(String resultMsg)
    {    
        // split drops trailing empty fields, so a message like a,b, yields two fields, not three;
        // the count must equal RESULT_SIZE exactly.
        String stdRemainData[] = resultMsg.split(",");
        if (stdRemainData.length != AuthManager.CheckNaviResult.RESULT_SIZE)
        {
            if (DebugHelper.checkOpen())
            {
                // The format-error toast appears only when debug output is on; the result is false
                // either way.
                Toast.makeText(this, "\u8cc7\u6599\u683c\u5f0f\u51fa\u932f", Toast.LENGTH_LONG).show();
            }
            return false;
        }
        AuthManager.saveStdExpiredData(this, stdRemainData);
        return true;
    }
}
