/*
 * Captures microphone PCM into a queue from one loop driven by a volatile state field. getInstance
 * hands out one shared object, and initRecord sizes the buffer, creates the AudioRecord and moves
 * to IDLE. A thread running run then acts on the state: in RECORDING it starts the device if
 * stopped and reads chunks without pausing, in IDLE it stops the device if it is recording, and in
 * the other listed states it waits. startRecord and stopRecord only switch state between IDLE and
 * RECORDING, so the device calls themselves happen on the run thread. release ends the loop and
 * frees the device.
 */
package com.velvalia.hcicloudseed.multithread;

import android.media.AudioRecord;
import android.util.Log;

import com.velvalia.hcicloudseed.multirecogrecorder.ASRCommonRecorder.RecorderEvent;
import com.velvalia.hcicloudseed.multithread.interfaces.RecordListener;
import com.velvalia.util.debug.JTLog;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

import junit.framework.Assert;

/*
 * 录音线程，将采集的音频数据放入数据队列
 */
public final class RecordThread implements Runnable {

    /**  线程内log的固定标识符号  **/
    private String tag;

    /**  录音机当前所处的活动状态 **/
    private volatile RecordEvent state;

    /**  录音服务监听器  **/
    private RecordListener listener;

    /**  数据队列  **/
    private LinkedBlockingQueue<byte[]> dataQueue;

    /**  最近一次读取的数据长度  **/
    private int lastReadSize;

    /**  是否已经释放，释放则线程结束  **/
    private volatile boolean released;

    /**  录音缓冲区  **/
    private byte[] buffer;

    /**  录音设备对象  **/
    private AudioRecord audioRecord;

    /**
     * Created on the first getInstance call, and the same object is returned afterwards, keeping
     * whatever listener and queue the last initRecord set.
     */
    private static RecordThread instance = null;

    private RecordThread() {
        tag = this.getClass().getSimpleName();
        state = RecordEvent.RECORD_NOT_INIT;
    }

    public static RecordThread getInstance() {
        if (instance == null)
            instance = new RecordThread();

        return instance;
    }

    /**
     * 初始化录音器.
     *
     * @param listener
     *            录音事件监听器
     * @return true, if successful
     */
    public final boolean initRecord(RecordListener listener,LinkedBlockingQueue<byte[]> queue) {
        // 校验参数
        Assert.assertNotNull("RecordListener should not be null", listener);
        
        // assertNotNull throws JUnit's AssertionFailedError on a null listener, so nothing is
        // stored in that case.
        this.listener = listener;
        // Cleared here so that a later run loops again after an earlier release.
        released = false;

        // 录音机缓冲区大小，为了获取稳定的音频输入，将系统最小缓冲区大小放大（16kHz，单声道，16位PCM）
        int buffSize = AudioRecord.getMinBufferSize(16000, 2, 2) * 5 / 2;

        // getMinBufferSize returns a negative code on failure, and scaling keeps it negative: -1 *
        // 5 / 2 = -2. A valid size of 1280 gives 3200.
        if (buffSize < 0) {
            this.listener.onRecordError(1401, "AudioRecoderInitFailed");
            state = RecordEvent.RECORD_INIT_FAILED;

            return false;
        }

        this.buffer = new byte[buffSize];
        // 音频源为麦克风
        this.audioRecord = new AudioRecord(1, 16000, 2, 2, buffSize);

        state = RecordEvent.RECORD_IDLE;

        // With a null queue, chunks are still read in run but then discarded.
        this.dataQueue = queue;

        this.listener.onRecordEvent(RecorderEvent.EVENT_INIT_SUCCESSED);

        return true;
    }

    /**
     * 该函数为线程函数体
     */
    @Override
    public final void run() {
        Log.d(this.tag, "continueRecord(): enter");

        // Idle passes wait up to 100 ms on the tag monitor, so a startRecord or release takes
        // effect within about that time.
        while (!released) {
            switch (state) {
                // 线程未初始化
                case RECORD_NOT_INIT:
                case RECORD_INIT_FAILED:
                case RECORD_ERROR:
                    break;

                // 录音空闲
                case RECORD_IDLE:
                    // Stops the device only when it is recording, so EVENT_REC_RECORD_ENDED is
                    // sent once per recording, after stopRecord.
                    if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        try {
                            audioRecord.stop();

                            listener.onRecordEvent(RecorderEvent.EVENT_REC_RECORD_ENDED);
                        } catch (Exception e) {
                            Log.e(this.tag, e.getMessage());
                        }
                    }

                    break;

                // 录音中
                case RECORD_RECORDING:
                    try {
                        // 首先检查audioRecord是否已经初始化
                        if (audioRecord == null) {
                            // State is changed before the throw, so the catch below sees a state
                            // other than RECORDING and reports no error.
                            state = RecordEvent.RECORD_NOT_INIT;
                            throw new IllegalStateException("录音机尚未初始化");
                        }

                        // 检查audioRecord是否已经开始录音
                        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                            // Starts the device only from STOPPED, so each later pass in RECORDING
                            // goes straight to read.
                            audioRecord.startRecording();

                            listener.onRecordEvent(RecorderEvent.EVENT_REC_RECORD_BEGINNING);
                        }

                        // 读取录音数据
                        lastReadSize = audioRecord.read(buffer, 0, buffer.length);

                        // 这里获取PCM数据之后可以直接传递给service，也可以先做预处理(例如：语音前端处理算法）满足某些特定的需求
                        if (buffer != null && lastReadSize > 0) {

                            if (dataQueue != null) {
                                // 放入数据副本，避免下一次读取覆盖队列中尚未处理的数据
                                byte[] chunk = Arrays.copyOf(buffer, lastReadSize);
                                // Fails only if the queue has a capacity bound. For example, with
                                // capacity 10 an eleventh chunk evicts the oldest one, at the
                                // head.
                                while (!dataQueue.offer(chunk)) {

                                    // 队列满则丢弃前一个数据,加入当前数据
                                    dataQueue.poll();
                                }

                            }
                        }
                    } catch (Exception e) {
                        Log.e(this.tag, e.getMessage());
                        // Moving to ERROR stops the reads and reports a single error; the next
                        // pass then waits, since ERROR is handled with the wait.
                        if (state == RecordEvent.RECORD_RECORDING) {
                            state = RecordEvent.RECORD_ERROR;
                            listener.onRecordError(1401, "AudioRecoderInitFailed");
                        }
                    }

                    // 录音中不等待，继续读取
                    continue;

                default:
                    continue;
            }

            synchronized (this.tag) {
                try {
                    this.tag.wait(100);
                } catch (Exception e) {
                    Log.e(this.tag, e.getMessage());
                }
            }
        }
    }

    /**
     * 获取录音机当前状态
     */
    public final RecordEvent getRecordState() {
       return state;
    }

    /**
     * 开始录音
     */
    public final boolean startRecord() {

        synchronized (this) {
            Log.d(this.tag, "[Thread:" + Thread.currentThread().getName() + "][startRecord] called");

            synchronized (this) {
                // Only IDLE becomes RECORDING. A second start while recording returns true, and
                // NOT_INIT, INIT_FAILED and ERROR return false.
                if (state != RecordEvent.RECORD_IDLE) {
                    if (state == RecordEvent.RECORD_RECORDING) {
                        return true;
                    }

                    return false;
                }

                state = RecordEvent.RECORD_RECORDING;

                return true;
            }
        }
    }

    /**
     * 停止录音
     */
    public final boolean stopRecord() {
        synchronized (this) {
            Log.d(this.tag, "[stopRecord] enter " + state.name());

            synchronized (this) {

                // 若录音机正在录音，执行结束录音
                switch (state) {
                    // There is no break, so RECORDING becomes IDLE and then returns true just as
                    // IDLE does; run stops the device on its next pass.
                    case RECORD_RECORDING:
                        state = RecordEvent.RECORD_IDLE;
                    case RECORD_IDLE:
                        return true;

                    default:
                        return false;
                }

            }
        }
    }

    /**
     * 释放录音机
     */
    public final void release() {
        // This flag ends run after its current pass. The device is stopped, released and reported
        // whenever it exists.
        released = true;

        JTLog.d(tag, "[release] " + Thread.currentThread().getName() + " call release.");

        // 避免释放录音机时不同步
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (Exception e) {
                Log.e(this.tag, e.getMessage());
            }

            audioRecord.release();
            // The state is reset to NOT_INIT, so startRecord returns false until initRecord runs
            // again.
            state = RecordEvent.RECORD_NOT_INIT;

            listener.onRecordEvent(RecorderEvent.EVENT_RELEASE_REC_SUCCESSED);
        }
    }
}
