/*
 * Abstract application base that sets up process-wide hooks at startup: it registers a
 * MyLifecycleHandler for activity events, lets the subclass register for push through registerGcm,
 * puts a crash handler in front of the previous default one, and clears the static call flag.
 * Subclasses supply the crash, push and engine-service callbacks. This class builds one
 * ServiceConnection that passes service connect and disconnect events to those callbacks. A static
 * flag, fed by a PhoneStateListener, records whether a call is off-hook, and two audio helpers
 * mute or unmute the engine's current voice stream.
 */
package com.tortafen;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.multidex.MultiDex;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.tortafen.service.EngineSoundHelper;
import com.tortafen.utility.ApplicationHelper;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.UncauchtCrashHelper;
import com.tortafen.utility.auther.SoftMobileHelper;

public abstract class BaseApplication extends Application {
    protected static final String TAG = "BaseApplication";

    /**
     * Static so that isPhoneIn can be read without an instance; it is true only between an
     * off-hook event and the next idle event.
     */
    private static boolean mIsPhoneIn;

    public static void initPhoneStatus() {
        mIsPhoneIn = false;
    }

    ServiceConnection mServiceConnection;

    @Override
    public void onCreate() {
        super.onCreate();
        this.registerActivityLifecycleCallbacks(new MyLifecycleHandler(this));
        this.registerGcm();
        this.setThreadUncaughtException();

        // Each process starts with no call assumed to be in progress.
        initPhoneStatus();
    }

    void setThreadUncaughtException() {
        // The previous default handler is captured before it is replaced, so the new handler can
        // still pass every crash on to it.
        this.mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(uncachtExceptionHandler);
    }

    Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;
    Thread.UncaughtExceptionHandler uncachtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            // The subclass hook and the optional log save run first; the previous handler gets the
            // crash last, and normally ends the process.
            onAppCrash();
            saveLogIfSpecialVersion(thread, throwable);
            mDefaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
        }
    };

    /**
     * The crash stack is written to the user data folder only when SoftMobileHelper reports the
     * soft-mobile build; a null or empty stack text is not written.
     */
    void saveLogIfSpecialVersion(Thread thread, Throwable throwable) {
        if (SoftMobileHelper.isSoftMobileVersion(getApplicationContext())) {
            final String logMessage = UncauchtCrashHelper.getUncaughtExceptionStack(thread, throwable);
            if (logMessage == null || logMessage.isEmpty())
                return;
            final String SDCARD_FOLDER_PATH = DataDirectoryHelper.getUserDataFolderPath(this);
            UncauchtCrashHelper.saveLog(SDCARD_FOLDER_PATH, logMessage);
        }
    }

    abstract public void onAppCrash();

    abstract public void registerGcm();

    /**
     * Registers a new listener on each call; that listener only updates the static call flag.
     */
    void setPhoneCallListener(Context context) {
        TelephonyManager mTelMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mTelMgr.listen(getPhoneStateListener(context), PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void setNavigationSoundIdle(Context context) {
        AudioManager audioManager = ApplicationHelper.getAudioManager(context);
        // Passing false unmutes whichever stream getCurrentVoiceChannel returns at the moment of
        // the call.
        audioManager.setStreamMute(EngineSoundHelper.SoundApi.getCurrentVoiceChannel(), false);
    }

    public void setNavigationSoundMute(Context context) {
        AudioManager audioManager = ApplicationHelper.getAudioManager(context);
        audioManager.setStreamMute(EngineSoundHelper.SoundApi.getCurrentVoiceChannel(), true);
    }

    PhoneStateListener getPhoneStateListener(final Context context) {
        PhoneStateListener phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Ringing is not handled, so the flag keeps its last value until the call goes
                // off-hook or idle. For example, ringing then answering gives false, then true.
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    mIsPhoneIn = false;
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    mIsPhoneIn = true;
                }

                super.onCallStateChanged(state, incomingNumber);
            }
        };
        return phoneStateListener;
    }

    public static boolean isPhoneIn() {
        return mIsPhoneIn;
    }

    // Reuses a single connection to the engine service
    public ServiceConnection createServiceConnection(final Activity activity, final Context context, final Handler handler) {
        // Later calls return the cached connection, so all callbacks use the activity, context and
        // handler from the first call.
        if (this.mServiceConnection != null) {
            return this.mServiceConnection;
        }
        this.mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                onEngineServiceDisconnection(context);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    onEngineServiceConnected(activity, context, name, service, handler);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
        return this.mServiceConnection;
    }

    abstract public void onEngineServiceConnected(Activity activity, Context context, ComponentName name, IBinder service, Handler handler) throws RemoteException;

    abstract public void onEngineServiceDisconnection(Context context);

    public void onUnbindEngineConnectionService() {
        try {
            // unbindService throws IllegalArgumentException when the connection is not currently
            // bound, for example on a second unbind; that case is only printed.
            unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the extra dex files before onCreate runs, so anything onCreate touches can load
        // classes outside the main dex.
        MultiDex.install(this);
    }
}
