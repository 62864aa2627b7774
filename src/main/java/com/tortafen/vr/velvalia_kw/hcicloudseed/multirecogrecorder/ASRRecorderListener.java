package com.tortafen.vr.velvalia_kw.hcicloudseed.multirecogrecorder;

import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;

/**
 * 录音机监听类.
 */
public interface ASRRecorderListener {
    /**
     * 录音器事件通知.
     *
     * @param recorderEvent 录音器事件:事件定义参考：{@link ASRCommonRecorder.RecorderEvent}
     */
    public void onRecorderEventStateChange(ASRCommonRecorder.RecorderEvent recorderEvent);

    /**
     * 录音完成后返回识别结果.
     * @param recorderEvent 录音器事件:事件定义参考：{@link ASRCommonRecorder.RecorderEvent}
     */
    public void onRecorderEventRecogFinsh(int type, ASRCommonRecorder.RecorderEvent recorderEvent, AsrRecogResult recogResult);

    /**
     * 边录音边识别结果获取方法
     *
     * @param recorderEvent 录音器事件:事件定义参考：{@link ASRCommonRecorder.RecorderEvent}
     * @param recogResult   边录音边识别结果
     */
    public void onRecorderEventRecogProcess(ASRCommonRecorder.RecorderEvent recorderEvent, AsrRecogResult recogResult);

    /**
     * 录音机发生错误的时候，通知调用者.
     *
     * @param recorderEvent     录音事件:事件定义参考：{@link ASRCommonRecorder.RecorderEvent}
     * @param recorderErrorCode 识别错误返回码
     */
    public void onRecorderEventError(ASRCommonRecorder.RecorderEvent recorderEvent, int recorderErrorCode);

    /**
     * 通知上层录音数据回调结果.
     * @param voiceData 语音数据.
     * @param volume 音量.
     */
    public void onRecorderRecording(byte[] voiceData, int volume);
}
