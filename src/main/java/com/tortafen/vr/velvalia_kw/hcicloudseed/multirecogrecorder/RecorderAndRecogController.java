/*
 * Runs one recording-and-recognition session. It starts the audio recorder, then one local and/or
 * one cloud RecognizeThread (each only when its config string is non-empty), then a
 * CheckMultiResultThread that is handed this controller. Recognizers report results through
 * notifyRecorderRecogFinish into a list of MultiResult slots shared under
 * mMultiResultListAccessLock. checkMutilResult picks the first valid slot and chooses local, cloud
 * or no result by top-item scores and by time since BEGIN_RECOGNIZE. Results go to
 * ASRCommonRecorder, and a final result cancels the session. One of the init overloads must run
 * before run(), which uses the runnables it creates.
 */
package com.tortafen.vr.velvalia_kw.hcicloudseed.multirecogrecorder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tortafen.vr.hci.DebugHelper;
import com.tortafen.vr.velvalia_kw.KwFileEditer;
import com.velvalia.hcicloudsdk.common.asr.AsrConfig;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogItem;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;

import java.util.ArrayList;

/**
 * run() does the whole startup and returns once the worker threads are started. The volume
 * callback only relays recorded audio to the owning ASRCommonRecorder.
 */
public class RecorderAndRecogController implements Runnable, ASRRecorderVolumeListener {
    public static final String TAG = "RecorderAndRecogController";

    //目前是否使用GAIN参数
    private boolean bUsingGain = false;

    /**
     * judgeCloudResult takes the cloud top item when its score is strictly above -1, so any score
     * of 0 or more selects the cloud result.
     */
    private static final int CLOUD_THRESHOLD_VALUE = -1;
    /**
     * The local top item is used as a fallback only when its score is strictly above 30. For
     * example, a score of 30 yields a null final result.
     */
    private static final int LOCAL_THRESHOLD_VALUE_LOW = 30;
    /**
     * In judgeLocalAndCloudResult a local top score of 60 or more wins outright, without looking
     * at the cloud result.
     */
    private static final int LOCAL_THRESHOLD_VALUE_HIGH = 60;

    /**
     * Windows are in milliseconds from BEGIN_RECOGNIZE. Under 3000 ms is the first branch, 3000 to
     * 5999 ms the second, and 6000 ms or more the last. For example, a check at 4500 ms takes the
     * T2 branch.
     */
    private static final int T1 = 3 * 1000;
    private static final int T2 = 6 * 1000;

    /**
     * 分别持有本地和云端的RecognizeThread实例
     */
    private RecognizeThread mLocalRecogRunnable;
    /**
     * Only the four-argument init creates this runnable, which is why cancel and stop test it for
     * null.
     */
    private RecognizeThread mCloudRecogRunnable;

    /**
     * 录音器接口
     */
    private AudioRecorderInterface mAudioRecorderInterface;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 本地识别配置
     */
    private String mLocalRecogConfig;

    /**
     * 云端识别配置
     */
    private String mCloudRecogConfig;

    /**
     * 录音器
     */
    private ASRCommonRecorder mASRCommonRecorder;

    /**
     * Assigned in run only when the matching config is non-empty, so either may stay null.
     */
    private Thread mLocalThread;
    private Thread mCloudThread;

    //识别开始的时间，如果没有开始为-1
    private long mRecogStartTime;

    //MultiResult类的集合
    private ArrayList<MultiResult> mMultiResultList;

    /**
     * Created in run and, on cancel, told to finish and then dropped.
     */
    private CheckMultiResultThread mCheckMultiResultThread;

    //当前有效结果的序号
    private int mValidMultiResultIndex = -1;

    //是否向录音器回调通知
    private boolean isNotifyRecorder;

    /**
     * Guards mMultiResultList, which recognizer callbacks write and checkMutilResult reads from
     * different threads.
     */
    private Object mMultiResultListAccessLock;

    /**
     * Set to true by startRecorder and cleared after the first T1 local result, so at most one
     * interim local result is sent per recording start.
     */
    private boolean bLocalResult;

    /**
     * Nothing shown ever resets this flag. In the T1 window it makes only the local result count.
     * It is also passed along when results are written to the keyword file.
     */
    private boolean bLocalCapOnly;

    /**
     * Notifications start enabled. cancel turns them off, and every call into ASRCommonRecorder
     * except the final-result path checks this flag.
     */
    public RecorderAndRecogController(Context cxt, ASRCommonRecorder asrCommonRecorder, AudioRecorderInterface recorderClass, boolean bUsingGain) {
        mContext = cxt;
        mASRCommonRecorder = asrCommonRecorder;
        mAudioRecorderInterface = recorderClass;
        this.bUsingGain = bUsingGain;
        isNotifyRecorder = true;
        mMultiResultList = new ArrayList<MultiResult>();
        mMultiResultListAccessLock = new Object();
    }

    /**
     * 初始化
     *
     * @param localConfig  本地识别配置
     * @param localGrammar 本地语法数据
     * @param cloudConfig  云端识别配置
     * @param cloudGrammar 云端语法数据
     * @return 最后一个初始化的识别线程的返回值
     */
    public int init(String localConfig, String localGrammar, String cloudConfig, String cloudGrammar) {
        // When both configs are non-empty, the cloud init's return value overwrites the local one.
        // When both are empty the result is 0. Both runnables are always created, even for an
        // empty config.
        int nRet = 0;
        mLocalRecogConfig = localConfig;
        mCloudRecogConfig = cloudConfig;
        // 识别类型: 1 为本地, 0 为云端
        mLocalRecogRunnable = new RecognizeThread(RecorderAndRecogController.this, this.mAudioRecorderInterface, 1);
        mCloudRecogRunnable = new RecognizeThread(RecorderAndRecogController.this, this.mAudioRecorderInterface, 0);

        //如果使用GAIN则开启识别线程的增益
        if (bUsingGain) {
            mLocalRecogRunnable.switchGain(true);
            mCloudRecogRunnable.switchGain(true);
        }

        if (!TextUtils.isEmpty(mLocalRecogConfig)) {
            nRet = mLocalRecogRunnable.init(localConfig, localGrammar);
        }
        if (!TextUtils.isEmpty(mCloudRecogConfig)) {
            nRet = mCloudRecogRunnable.init(cloudConfig, cloudGrammar);
        }
        return nRet;
    }

    /**
     * The local runnable is initialised even when localConfig is empty. The cloud config and
     * runnable are left as they were.
     */
    public int init(String localConfig, String localGrammar) {
        int nRet = 0;
        mLocalRecogConfig = localConfig;
        mLocalRecogRunnable = new RecognizeThread(RecorderAndRecogController.this, this.mAudioRecorderInterface, 1);

        //如果使用GAIN则开启识别线程的增益
        if (bUsingGain) {
            mLocalRecogRunnable.switchGain(true);
        }

        nRet = mLocalRecogRunnable.init(localConfig, localGrammar);
        return nRet;
    }

    public void setLocalCapOnly() {
        bLocalCapOnly = true;
    }

    public void setLocalResult(boolean bLocal) {
        bLocalResult = bLocal;
    }

    @Override
    public void run() {
        // A positive return is used as the minimum buffer size for each recognizer. Any value of
        // zero or below ends run before BEGIN_RECORD, so no threads start.
        int minBufferSize = startRecorder();
        if (minBufferSize <= 0) {
            return;
        }

        // BEGIN_RECORD resets mRecogStartTime to -1, so checkMutilResult ignores results until
        // BEGIN_RECOGNIZE sets a start time.
        notifyRecorderStateChange(ASRCommonRecorder.RecorderEvent.RECORDER_EVENT_BEGIN_RECORD);

        // 开始识别
        CloudLog.i(TAG, "mLocalRecogRunnable" + mLocalRecogRunnable);
        if (!TextUtils.isEmpty(mLocalRecogConfig)) {
            mLocalRecogRunnable.setRecorderMinBufferSize(minBufferSize);
            mLocalThread = new Thread(mLocalRecogRunnable, "LocalRecog");
            CloudLog.i(TAG, "mLocalRecogRunnable start");
            mLocalThread.start();
        }

        CloudLog.i(TAG, "mCloudRecogConfig" + mCloudRecogConfig);
        if (!TextUtils.isEmpty(mCloudRecogConfig)) {
            mCloudRecogRunnable.setRecorderMinBufferSize(minBufferSize);
            mCloudThread = new Thread(mCloudRecogRunnable, "CloudRecog");
            CloudLog.i(TAG, "mCloudRecogRunnable start");
            mCloudThread.start();
        }

        // Started last, after the recognizers it checks have been launched.
        mCheckMultiResultThread = new CheckMultiResultThread(this);
        mCheckMultiResultThread.start();
    }

    /**
     * 打开录音器
     *
     * @return 录音器初始化的返回值，失败为-1
     */
    protected int startRecorder() {
        // Re-enables the single interim local notification for this new recording.
        setLocalResult(true);
        CloudLog.i(TAG, "startRecorder(): enter");
        // The audio format is always read from the local config, even when only the cloud
        // recognizer runs.
        String strAudioFomat = getConfigItemValue(mLocalRecogConfig, "audioFormat");
        // 所有录音参数使用默认值
        int nRet = 0;
        nRet = mAudioRecorderInterface.initRecorder(strAudioFomat);

        // A return of -1 from initRecorder is reported with code 0. A failure in startRecorder
        // below is reported with code 1, which tells the two apart.
        if (nRet == -1) {
            // 录音器初始化错误
            notifyRecorderError(ASRCommonRecorder.RecorderEvent.RECORDER_EVENT_DEVICE_ERROR, 0);
        } else {
            CloudLog.i(TAG, "startRecorder(): local recorder init success");

            try {
                // 开始录音
                mAudioRecorderInterface.startRecorder();
                CloudLog.i(TAG, "startRecorder(): local recorder start success");
            } catch (IllegalStateException e) {
                e.printStackTrace();
                nRet = -1;
                notifyRecorderError(ASRCommonRecorder.RecorderEvent.RECORDER_EVENT_DEVICE_ERROR, 1);
            }
        }

        CloudLog.i(TAG, "startRecorder(): leave");
        return nRet;
    }

    /**
     * 获得配置项的值
     *
     * @param strCfg 配置串
     * @param strKey 配置项的键
     * @return 配置项的值
     */
    protected String getConfigItemValue(String strCfg, String strKey) {
        // A new AsrConfig is parsed on every call, so no parsed state carries over between
        // lookups.
        AsrConfig config = new AsrConfig();
        String strValue;
        config.parseStringConfig(strCfg);
        strValue = config.getParam(strKey);
        return strValue;
    }

    /**
     * 通知录音器错误
     *
     * @param errorType 错误类型
     * @param nCode     错误值
     */
    protected void notifyRecorderError(ASRCommonRecorder.RecorderEvent errorType, int nCode) {
        // After cancel, errors are neither forwarded nor allowed to change the recorder state.
        if (isNotifyRecorder) {
            mASRCommonRecorder.notifyRecorderError(errorType, nCode);
            mASRCommonRecorder.setRecorderState(1);
        }
    }

    private void showLog(String value) {
        Log.d("mylog", value);
    }

    /**
     * 通知录音状态
     *
     * @param state 录音事件
     */
    protected void notifyRecorderStateChange(ASRCommonRecorder.RecorderEvent state) {
        // The log line runs even when notifications are off. The switch itself is gated on
        // isNotifyRecorder.
        CloudLog.i(TAG, "notifyRecorderStateChangestate-->" + state.name());
        if (isNotifyRecorder) {
            switch (state) {
                case RECORDER_EVENT_BEGIN_RECORD:
                    mRecogStartTime = -1;
                    mASRCommonRecorder.setRecorderState(2);
                    mASRCommonRecorder.notifyRecorderStateChange(ASRCommonRecorder.RecorderEvent.RECORDER_EVENT_BEGIN_RECORD);
                    break;
                case RECORDER_EVENT_BEGIN_RECOGNIZE:
                    // This timestamp drives the T1 and T2 windows in checkMutilResult.
                    mRecogStartTime = System.currentTimeMillis();
                    mASRCommonRecorder.setRecorderState(3);
                    mASRCommonRecorder.notifyRecorderStateChange(ASRCommonRecorder.RecorderEvent.RECORDER_EVENT_BEGIN_RECOGNIZE);
                    break;
                case RECORDER_EVENT_NO_VOICE_INPUT:
                case RECORDER_EVENT_VOICE_BUFFER_FULL:
                case RECORDER_EVENT_HAVING_VOICE:
                case RECORDER_EVENT_END_RECORD:
                    mASRCommonRecorder.notifyRecorderStateChange(state);
                    break;
                // Any other event is dropped silently.
                default:
                    break;
            }
        }
    }

    /**
     * 取消语音识别
     */
    public void cancel() {
        // Notifications are turned off first, so recognizer callbacks that arrive while threads
        // wind down no longer reach the recorder. The audio recorder itself is not stopped or
        // released here.
        isNotifyRecorder = false;

        if (!TextUtils.isEmpty(mLocalRecogConfig) && mLocalRecogRunnable != null) {
            mLocalRecogRunnable.cancel();
        }
        if (!TextUtils.isEmpty(mCloudRecogConfig) && mCloudRecogRunnable != null) {
            mCloudRecogRunnable.cancel();
        }
        if (mCheckMultiResultThread != null) {
            mCheckMultiResultThread.setIsFinish(true);
            mCheckMultiResultThread = null;
        }
    }

    /**
     * 停止语音识别
     */
    public void stop() {
        // Only forwards stop to the recognizers. isNotifyRecorder stays true, so a final result
        // can still be delivered.
        if (!TextUtils.isEmpty(mLocalRecogConfig) && mLocalRecogRunnable != null) {
            mLocalRecogRunnable.stop();
        }
        if (!TextUtils.isEmpty(mCloudRecogConfig) && mCloudRecogRunnable != null) {
            mCloudRecogRunnable.stop();
        }
    }

    /**
     * 释放录音器
     */
    public void releaseRecorder() {
        if (mAudioRecorderInterface != null) {
            mAudioRecorderInterface.releaseRecorder();
        }
    }

    /**
     * 设置录音器的状态
     *
     * @param newState 新状态
     */
    public void setRecorderState(int newState) {
        if (mASRCommonRecorder != null) {
            mASRCommonRecorder.setRecorderState(newState);
        }
    }

    /**
     * 保存识别线程返回的识别结果
     */
    public void notifyRecorderRecogFinish(int index, int recogType, MultiAsrRecogResult result) {
        synchronized (mMultiResultListAccessLock) {
            // An index at or beyond the list size appends a new slot at the end, not at that
            // index. For example, with size 1 and index 3, the result lands in slot 1. A recogType
            // other than 0 or 1 appends an empty slot or leaves an existing one unchanged.
            if (index >= mMultiResultList.size()) {
                MultiResult nResult = new MultiResult();
                if (recogType == 1) {
                    nResult.setMultiAsrRecogResultLocal(result);
                } else if (recogType == 0) {
                    nResult.setMultiAsrRecogResultCloud(result);
                }
                mMultiResultList.add(nResult);
            } else {
                MultiResult item = mMultiResultList.get(index);
                if (recogType == 1) {
                    item.setMultiAsrRecogResultLocal(result);
                } else if (recogType == 0) {
                    item.setMultiAsrRecogResultCloud(result);
                }
            }
        }
    }

    /**
     * 检测结果
     */
    public void checkMutilResult() {
        synchronized (mMultiResultListAccessLock) {
            // Nothing is decided before BEGIN_RECOGNIZE, or while there are no results.
            if (mRecogStartTime == -1 || mMultiResultList == null || mMultiResultList.size() == 0) {
                return;
            }

            for (int i = 0; i < mMultiResultList.size(); i++) {
                CloudLog.v(TAG, "识别结果的index = " + i);
                mMultiResultList.get(i).printResult();
            }

            // Only the first valid slot is handled on each call. notifyResult invalidates it, so a
            // later call moves on to the next one.
            for (int i = 0; i < mMultiResultList.size(); i++) {
                if (mMultiResultList.get(i).isValid()) {
                    mValidMultiResultIndex = i;
                    break;
                }
            }

            // 没有识别结果
            if (mValidMultiResultIndex == -1) {
                return;
            }

            MultiResult mr = mMultiResultList.get(mValidMultiResultIndex);
            // The index is reset so the next call searches again from the start.
            mValidMultiResultIndex = -1;

            MultiAsrRecogResult localResult = mr.getMultiAsrRecogResultLocal();
            MultiAsrRecogResult cloudResult = mr.getMultiAsrRecogResultCloud();
            Log.v(TAG, "checkMutilResult - CloudResult = null ?" + (cloudResult == null));

            long recogTime = System.currentTimeMillis() - mRecogStartTime;
            // 识别消耗为T1
            if (recogTime < T1) {
                Log.v(TAG, "checkMutilResult T1");
                // 本地识别结果为空，等待
                if (localResult == null) {
                    Log.v(TAG, "checkMutilResult T1-1");
                    return;
                }
                // 要求本地识别结果,直接返回
                if (bLocalResult) {
                    setLocalResult(false);
                    judgeLocalResult(mr, localResult);
                    Log.v(TAG, "set LocalResult:" + bLocalResult);
                }

                // If the local result has an error or no items, nothing is delivered. The
                // local-only flag is not consulted once T1 has passed.
                if (bLocalCapOnly) {
                    judgeLocalOnlyResult(mr, localResult);
                    return;
                }
                Log.v(TAG, "checkMutilResult T1-2");
                judgeLocalAndCloudResult(mr, localResult, cloudResult);

            } else if (recogTime < T2) {// 识别消耗为T2
                Log.v(TAG, "checkMutilResult T2");

                // 如果本地结果为空，直接通知云端结果
                if (localResult == null) {
                    // 判断云端结果
                    Log.v(TAG, "checkMutilResult T2-1");
                    // If the cloud result is still null here, judgeCloudResult returns and the
                    // slot stays valid for a later check.
                    judgeCloudResult(mr, cloudResult, localResult);
                } else {
                    Log.v(TAG, "checkMutilResult T2-2");
                    judgeLocalAndCloudResult(mr, localResult, cloudResult);
                }
            } else {
                // Past T2 the cloud result is ignored. For example, a local top score of 25 (or no
                // local result, which scores -1) gives a null final result.
                Log.v(TAG, "checkMutilResult Other");
                if (getScore(localResult) > LOCAL_THRESHOLD_VALUE_LOW) {
                    notifyResult(mr, localResult);
                } else {
                    notifyResult(mr, null);
                }
            }
        }
    }

    /**
     * 判断是否返回本地识别结果
     *
     * @param mr          正在等待识别结果的的MultiResult
     * @param localResult 本地识别结果
     */
    private void judgeLocalResult(MultiResult mr, MultiAsrRecogResult localResult) {
        // Interim notification only. The slot stays valid and the session is not cancelled, so a
        // final result can still follow.
        if (localResult.getErrorCode() == 0) {
            ArrayList<AsrRecogItem> recogItemList = localResult.getAsrRecogResult().getRecogItemList();
            if (recogItemList.size() > 0) {
                AsrRecogItem item = recogItemList.get(0);
                notifyLocalResult(mr, localResult);
            }
        }
    }

    /**
     * 判断是否返回本地识别结果，仅使用本地结果
     *
     * @param mr          正在等待识别结果的的MultiResult
     * @param localResult 本地识别结果
     */
    private void judgeLocalOnlyResult(MultiResult mr, MultiAsrRecogResult localResult) {
        // A final delivery on the first local item, with no score threshold, provided the error
        // code is 0 and the item list is non-empty.
        if (localResult.getErrorCode() == 0) {
            ArrayList<AsrRecogItem> recogItemList = localResult.getAsrRecogResult().getRecogItemList();
            if (recogItemList.size() > 0) {
                AsrRecogItem item = recogItemList.get(0);
                notifyResult(mr, localResult);
            }
        }
    }

    /**
     * 判断本地及云端识别结果
     *
     * @param mr          正在等待识别结果的的MultiResult
     * @param localResult 本地识别结果
     * @param cloudResult 云端结果
     */
    private void judgeLocalAndCloudResult(MultiResult mr, MultiAsrRecogResult localResult, MultiAsrRecogResult cloudResult) {
        // For example, error 0 with a top score of 72 delivers local. A score of 45, an empty list
        // or a non-zero error code falls through to judgeCloudResult.
        if (localResult.getErrorCode() == 0) {
            ArrayList<AsrRecogItem> recogItemList = localResult.getAsrRecogResult().getRecogItemList();
            if (recogItemList.size() > 0) {
                AsrRecogItem item = recogItemList.get(0);
                if (item.getScore() >= LOCAL_THRESHOLD_VALUE_HIGH) {
                    notifyResult(mr, localResult);
                } else {
                    judgeCloudResult(mr, cloudResult, localResult);
                }
            } else {
                judgeCloudResult(mr, cloudResult, localResult);
            }
        } else {
            judgeCloudResult(mr, cloudResult, localResult);
        }
    }

    /**
     * 得到识别的分数，如果没有结果则返回-1
     * <p/>
     * 主要用于在云端无结果时使用本地的结果
     *
     * @param alr 识别结果
     * @return 第一个识别项的分数
     */
    private int getScore(MultiAsrRecogResult alr) {
        // The error code is not checked. The -1 sentinel never passes the greater-than-30 test.
        if (alr == null) {
            return -1;
        }
        ArrayList<AsrRecogItem> recogItemList = alr.getAsrRecogResult().getRecogItemList();
        if (recogItemList.size() > 0) {
            AsrRecogItem item = recogItemList.get(0);
            return item.getScore();
        } else {
            return -1;
        }
    }

    /**
     * 通知本地识别的中间结果
     *
     * @param mr     当前正在等待结果的MultiResult
     * @param result 当前的识别结果
     */
    private void notifyLocalResult(MultiResult mr, MultiAsrRecogResult result) {
        // Uses notifyRecorderRecogProcess rather than the finish callback, and leaves mr valid.
        if (result == null) {
            mASRCommonRecorder.notifyRecorderRecogProcess(ASRCommonRecorder.RecorderEvent.RECORDER_EVENT_RECOGNIZE_COMPLETE, null);
        } else {
            mASRCommonRecorder.notifyRecorderRecogProcess(ASRCommonRecorder.RecorderEvent.RECORDER_EVENT_RECOGNIZE_COMPLETE, result.getAsrRecogResult());

            if (KwFileEditer.isIsUsingKwFileEditor()) {
                writeResultInfotoFile(result, false);
            }

            DebugHelper.debugLog("vr_" + TAG, "本地結果:" + result.toString());

            CloudLog.v(TAG, "Local打印最终置信结果！！");
            CloudLog.v(TAG, result.toString());
        }
    }

    /**
     * 通知当前的根据规则选择的结果
     *
     * @param mr     当前正在等待结果的MultiResult
     * @param result 当前的识别结果
     */
    private void notifyResult(MultiResult mr, MultiAsrRecogResult result) {
        //确保对一段话只返回一次结果,防止多次返回的问题
        mr.setValid(false);

        // A missing result is reported with recognition type 1.
        if (result == null) {
            mASRCommonRecorder.notifyRecorderRecogFinsh(1, ASRCommonRecorder.RecorderEvent.RECORDER_EVENT_RECOGNIZE_COMPLETE, null);
        } else {
            mASRCommonRecorder.notifyRecorderRecogFinsh(result.getRecogType(), ASRCommonRecorder.RecorderEvent.RECORDER_EVENT_RECOGNIZE_COMPLETE, result.getAsrRecogResult());

            if (KwFileEditer.isIsUsingKwFileEditor()) {
                writeResultInfotoFile(result, true);
            }

            DebugHelper.debugLog("vr_" + TAG, "最终結果:" + result.toString());

            CloudLog.v(TAG, "打印最终置信结果！！");
            CloudLog.v(TAG, result.toString());
        }
        // A final result ends the session: notifications stop, the recognizers are cancelled and
        // the check thread is told to finish.
        cancel();
    }

    private void writeResultInfotoFile(MultiAsrRecogResult result, boolean isFinalResult) {
        // A NullPointerException from missing result data is caught, so file writing cannot block
        // delivery.
        try {
            AsrRecogResult asrRecogResult = result.getAsrRecogResult();

            // Only the top item's text and score are written, along with both timing values.
            KwFileEditer.writeToFile(asrRecogResult.getRecogItemList().get(0).getRecogResult(), asrRecogResult.getRecogItemList().get(0).getScore()
                    , result.getUsedTimeIncludeSaidTime(), result.getUsedTime(), isFinalResult, bLocalCapOnly);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 判断云端返回的结果
     *
     * @param mr          正在等待识别结果的的MultiResult
     * @param cloudResult 云端结果
     * @param localResult 本地识别结果
     */
    private void judgeCloudResult(MultiResult mr, MultiAsrRecogResult cloudResult,
                                  MultiAsrRecogResult localResult) {
        // A null cloud result delivers nothing, so the slot stays valid and a later check can
        // decide again.
        if (cloudResult == null) {
            return;
        }
        ArrayList<AsrRecogItem> recogItemList = cloudResult.getAsrRecogResult().getRecogItemList();
        if (recogItemList.size() > 0) {
            AsrRecogItem item = recogItemList.get(0);
            if (item.getScore() > CLOUD_THRESHOLD_VALUE) {
                // 使用云端结果
                notifyResult(mr, cloudResult);
            } else {
                // 使用本地结果
                notifyResult(mr, localResult);
            }
        } else {
            // The cloud returned no items. The local result is used only if its top score is above
            // 30, otherwise a null final result is sent.
            if (getScore(localResult) > LOCAL_THRESHOLD_VALUE_LOW) {
                // 使用本地结果
                notifyResult(mr, localResult);
            } else {
                // 不使用有效结果
                notifyResult(mr, null);
            }
        }
    }

    /**
     * 声音采集回调
     *
     * @param data   byte类型的语音数据
     * @param volume 音量等级
     */
    @Override
    public void onASRRecorderRecording(byte[] data, int volume) {
        // Audio and volume are relayed unchanged, and only until cancel.
        if (isNotifyRecorder) {
            mASRCommonRecorder.notifyRecorderRecording(data, volume);
        }
    }
}
