/*
 * Loads one ASR grammar through HciCloudAsr as a Runnable, keeps it loaded while it is in use, and
 * unloads it afterwards. run() loads under mLock, then waits on this object until release() clears
 * mIsActive and notifies, and only then calls hciAsrUnloadGrammar. If loading fails, run() returns
 * without waiting or unloading. If release() came before the load finished, the grammar is
 * unloaded straight away.
 */
package com.tortafen.vr.velvalia_kw.hcicloudseed.multirecogrecorder;

import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr;
import com.velvalia.hcicloudsdk.common.asr.AsrGrammarId;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;

/***
 * 加载语法,保存语法id
 *
 */
class GrammarLoader implements Runnable {

    private final String TAG = "GrammarLoader";

    /**
     * Filled in by hciAsrLoadGrammar; getGrammarId returns this same object.
     */
    private AsrGrammarId mGrammarId = new AsrGrammarId();
    private String mConfig;
    private String mGrammarData;

    private boolean mIsActive = true;
    /**
     * Zero-length array used only as a monitor, so getGrammarId blocks while a load is running.
     */
    private byte[] mLock = new byte[0];

    public GrammarLoader(String grammarData, String config) {
        mGrammarData = grammarData;
        mConfig = config;
    }

    @Override
    public void run() {
        CloudLog.i(TAG, "run(): enter");
        int result;
        long st;
        synchronized (mLock) {
            CloudLog.v(TAG, "run(): config-->" + mConfig);
            CloudLog.v(TAG, "run(): grammar-->" + mGrammarData);
            st = System.currentTimeMillis();
            result = HciCloudAsr.hciAsrLoadGrammar(mConfig, mGrammarData, mGrammarId);
            CloudLog.i(TAG, "run(): loader grammar duration: " + (System.currentTimeMillis() - st));
            if (result != 0) {
                CloudLog.e(TAG, "run(): load grammar failed-->" + result);
                return;
            }
        }
        synchronized (this) {
            if (mIsActive) {
                CloudLog.i(TAG, "run(): load grammar succeed, waitting for using ... ");
                try {
                    while (mIsActive) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                CloudLog.i(TAG, "run(): use grammar finished, ready to unload");
            } else {
                CloudLog.w(TAG, "run(): loading grammar revoke ... ");
            }
        }
        final int ret = HciCloudAsr.hciAsrUnloadGrammar(mGrammarId);
        CloudLog.i(TAG, "run(): unload grammar-->" + ret);
    }

    public AsrGrammarId getGrammarId() {
        synchronized (mLock) {
            return mGrammarId;
        }
    }

    public void release() {
        synchronized (this) {
            mIsActive = false;
            notifyAll();
        }
    }

    /**
     * Compares only the grammar text; config does not affect the result, and a null grammar never
     * matches.
     */
    public boolean isSame(String grammarData, String config) {

        if (grammarData == null) {
            return false;
        }

        if (grammarData.equals(mGrammarData)) {
            return true;
        } else {
            return false;
        }
    }
}
