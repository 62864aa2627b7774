package com.tortafen.vr.velvalia_kw.hcicloudseed.android.asr.multirecogrecorder;

import com.tortafen.vr.velvalia_kw.hcicloudseed.multirecogrecorder.ASRCommonRecorder;

/**
 * ASR多路识别录音器封装类

<pre>
简要描述：
	1. 封装了HciCloud的多路识别录音器,使用Android的AudioRecord录音机。
	2. 该类一般用于设定整个系统使用同一个录音机而不是多个录音机
使用流程：
	1. 在使用之前，先调用 {@link #init(String, ASRRecorderListener)}方法进行初始化。初始化成功后，才能进行下一步操作。
	2. 调用 {@link #start(Context, String, String)} 方法开始识别录音和语音识别。直到识别结束，通过 {@link ASRRecorderListener} 接收结果。
	3. 在不使用录音器期间，调用 {@link #release()} 方法释放资源。
	4. 每次开始 **录音识别或录音** 过程前，都需要调用start()方法
</pre>

 * TODO:
 * 	1. 支持：单独录音功能、识别时直接录音后上传功能
 * 	2. 转码如何写？ !!!!!!这是个问题。暂时不支持
 */
public class ASRRecorder extends ASRCommonRecorder {
    // 识别结果.
    /**
     * 识别结果类型 - 云端识别结果
     */
    public static final int RECOG_RESULT_TYPE_CLOUD = 0;

    /**
     * 识别结果类型 - 本地识别结果
     */
    public static final int RECOG_RESULT_TYPE_LOCAL = 1;

	/**
	 * The base class wraps this device recorder in a BufferedAudioRecorder, so the engine never
	 * reads the AudioRecord directly.
	 */
	public ASRRecorder() {
		super(new AndroidAudioRecorder());
	}
}
