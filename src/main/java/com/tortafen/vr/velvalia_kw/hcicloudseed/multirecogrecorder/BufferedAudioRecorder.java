/*
 * Sits in front of another AudioRecorderInterface and sends its audio to two independent
 * consumers. A background LoadVoiceDataThread reads fixed-size chunks from the wrapped recorder
 * and passes each chunk and its volume to an optional listener. It then appends the same bytes to
 * two growable byte queues: read() drains the first and readSecond() the second, so each caller
 * gets every chunk. Both queues are guarded by this object's monitor. Calls are expected in the
 * order initRecorder, startRecorder, read/readSecond, stopRecorder, releaseRecorder, and a
 * repeated initRecorder blocks until releaseRecorder runs.
 */
package com.tortafen.vr.velvalia_kw.hcicloudseed.multirecogrecorder;

import android.util.Log;

import com.velvalia.hcicloudsdk.common.utils.CloudLog;

import java.util.Arrays;

public class BufferedAudioRecorder implements AudioRecorderInterface {

    private final String TAG = "BufferedAudioRecorder";

    /**
     * Starting capacity of each queue in bytes; when a queue runs out of room it grows in steps of
     * BUFFER_INCREMENT_LENGTH.
     */
    private final int INIT_BUFFER_LENGTH = 524288;
    private final int BUFFER_INCREMENT_LENGTH = 102400;

    /**
     * Set by initRecorder and cleared only by releaseRecorder; while it is true, another
     * initRecorder call sleeps in 200 ms steps.
     */
    private boolean isRecordInit = false;
    /**
     * read and readSecond return -1 while this is false; startRecorder sets it and stopRecorder
     * clears it.
     */
    private boolean isRecording = false;

    /**
     * Unread bytes of the first queue lie in mVoiceBuffer from mVoiceHead up to mVoiceTail; reads
     * advance the head, writes advance the tail, and both shift back toward 0 when data is
     * compacted.
     */
    private byte[] mVoiceBuffer = null;
    private int mVoiceHead = 0;
    private int mVoiceTail = 0;

    /**
     * Second queue with the same layout and rules, filled with the same bytes and drained only by
     * readSecond.
     */
    private byte[] mVoiceBufferSecond = null;
    private int mVoiceHeadSecond = 0;
    private int mVoiceTailSecond = 0;

    /**
     * Chunk size returned by the wrapped recorder's initRecorder; the loading thread reads this
     * many bytes per call and exits at once if it is zero or less.
     */
    private int mMinLoadDataBufferSize = 0;
    private AudioRecorderInterface mAudioRecorder = null;
    private LoadVoiceDataThread mWriteVoiceDataThread = null;
    /**
     * Set by the loading thread when the wrapped recorder returns a negative length; both read
     * methods then return -1 until initRecorder or stopRecorder clears it.
     */
    private boolean readFromLocalRecorderError = false;

    public BufferedAudioRecorder(AudioRecorderInterface audioRecorder) {
        if (audioRecorder == null) {
            // Every recording call is delegated to this recorder, so a null one is rejected at
            // construction.
            throw new NullPointerException("本地AudioRecorder为空");
        }
        mAudioRecorder = audioRecorder;
    }

    private interface LoadThreadCallBack {
        void onReadError();
    }

    /**
     * Producer loop that reads from the wrapped recorder and pushes into both queues until
     * cancel() is called.
     */
    private class LoadVoiceDataThread extends Thread {
        final String CLASS = "LoadVoiceDataThread: ";
        /**
         * Volatile so that cancel() from another thread stops the loop at its next check.
         */
        private volatile boolean mLoadingContinue = true;
        private LoadThreadCallBack mCallback = null;

        LoadVoiceDataThread(LoadThreadCallBack callback) {
            mCallback = callback;
        }

        void cancel() {
            CloudLog.i(TAG, CLASS + "read recorder thread cancel!");
            mLoadingContinue = false;
        }

        public void run() {
            if (mMinLoadDataBufferSize <= 0) {
                return;
            }
            int tmpBufSize = mMinLoadDataBufferSize;
            int readLen;
            // Allocated once and reused for every read; the queues copy out of it, so it can be
            // overwritten on the next pass.
            byte[] buffer = new byte[tmpBufSize];
            while (mLoadingContinue) {

                Arrays.fill(buffer, (byte) 0);
                readLen = mAudioRecorder.read(buffer, 0, tmpBufSize);
                if (readLen > 0) {

                    if (null != mASRRecorderVolumeListener) {
                        // 需要计算音量值
                        byte[] vestBuffer = new byte[readLen];
                        // Copies exactly readLen bytes so the listener and the volume calculation
                        // see only the data just read, not the rest of the reused buffer.
                        System.arraycopy(buffer, 0, vestBuffer, 0, readLen);
                        int volume = Volume.calculateVolume(vestBuffer, 16);
                        mASRRecorderVolumeListener.onASRRecorderRecording(vestBuffer, volume);
                    }

                    // The same bytes go into both queues, each write taken under this object's
                    // lock.
                    operateBuffer(buffer, 0, readLen, OPERATE_BUFFER_FLAG_WRITE);
                    operateBufferSecond(buffer, 0, readLen, OPERATE_BUFFER_FLAG_WRITE);
                } else {
                    // A zero length only waits; a negative one also raises the error flag, after
                    // which the loop keeps polling every 150 ms.
                    if (readLen < 0) {
                        CloudLog.e(TAG, CLASS + "read form AudioRecord error-->" + readLen);
                        mCallback.onReadError();
                    }
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void showLog(String msg){
        Log.d("mylog",msg);
    }

    private ASRRecorderVolumeListener mASRRecorderVolumeListener;

    @Override
    public void setASRRecorderVolumeListener(ASRRecorderVolumeListener mASRRecorderVolumeListener) {
        this.mASRRecorderVolumeListener = mASRRecorderVolumeListener;
    }

    private final int OPERATE_BUFFER_FLAG_READ = 0, OPERATE_BUFFER_FLAG_WRITE = 1;

    /**
     * Appends count bytes from the start of input to the first queue, under the lock taken by
     * operateBuffer; a zero or negative count is returned unchanged.
     */
    public int writeToBuffer(byte[] input, int count) {
        if (count <= 0) {
            return count;
        }
        int freeCount = mVoiceBuffer.length - mVoiceTail;
        // Needs strictly more free room than count, so a chunk that would exactly fill the array
        // also takes the grow path.
        if (freeCount > count) {
            System.arraycopy(input, 0, mVoiceBuffer, mVoiceTail, count);
            mVoiceTail = mVoiceTail + count;
        } else {
            CloudLog.i(TAG, "writeToBuffer(): increase buffer");
            // 超过原数组容量需要增量
            int needSize = mVoiceTail + count,
                    tmpLen = mVoiceBuffer.length;
            // Grows in 102400-byte steps until the size exceeds tail plus count; e.g. length
            // 524288, tail 524000, count 1000 gives need 525000 and one step to 626688.
            while (tmpLen <= needSize) {
                tmpLen += BUFFER_INCREMENT_LENGTH;
            }
            byte[] tmp = new byte[tmpLen];
            // Unread data moves to index 0, so the new tail is at most the old one and the
            // recursive call below finds room and takes the append branch.
            System.arraycopy(mVoiceBuffer, mVoiceHead,
                    tmp, 0, mVoiceTail - mVoiceHead);
            mVoiceTail -= mVoiceHead;
            mVoiceHead = 0;
            mVoiceBuffer = tmp;
            System.gc();
            writeToBuffer(input, count);
        }
        // Compacts once more than a third of the array has been consumed, i.e. a head above 174762
        // for 524288 bytes; capacity is unchanged and only the unread bytes move to the front.
        if (mVoiceHead > (mVoiceBuffer.length / 3)) {
            CloudLog.i(TAG, "writeToBuffer(): move data");
            byte[] tmp = new byte[mVoiceBuffer.length];
            System.arraycopy(mVoiceBuffer, mVoiceHead,
                    tmp, 0, mVoiceTail - mVoiceHead);
            mVoiceTail -= mVoiceHead;
            mVoiceHead = 0;
            mVoiceBuffer = tmp;
            System.gc();
        }
        return count;
    }

    /**
     * Copies up to count bytes into output at offset and returns how many were copied, 0 meaning
     * empty; a short queue is drained fully, e.g. 300 unread bytes and count 1024 return 300.
     */
    public int readFromBuffer(byte[] output, int offset, int count) {
        if (mVoiceTail == mVoiceHead) {
            return 0;
        }
        if (mVoiceTail - mVoiceHead >= count) {
            System.arraycopy(mVoiceBuffer, mVoiceHead,
                    output, offset, count);
            mVoiceHead += count;
        } else {
            System.arraycopy(mVoiceBuffer, mVoiceHead,
                    output, offset, mVoiceTail - mVoiceHead);
            count = mVoiceTail - mVoiceHead;
            mVoiceHead = mVoiceTail;
        }
        return count;
    }

    /**
     * Single entry point for both the producer and the consumer of the first queue. It is
     * synchronized on this and so shares one monitor with operateBufferSecond. Returns 0 if the
     * queue is not allocated or has been released.
     */
    private synchronized int operateBuffer(final byte[] buffer,
                                           final int offset,
                                           final int count,
                                           final int flag) {
        int res = 0;
        if (null == mVoiceBuffer) {
            return res;
        }
        res = flag == OPERATE_BUFFER_FLAG_READ ?
                readFromBuffer(buffer, offset, count) :
                writeToBuffer(buffer, count);

        return res;
    }


    @Override
    public int initRecorder(final String audioFormat) {
        CloudLog.i(TAG, "initRecorder(): enter");
        // Blocks while an earlier initialization is still live, so the queues are not replaced
        // until releaseRecorder resets the flag.
        while (isRecordInit) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mVoiceBuffer = new byte[INIT_BUFFER_LENGTH];
        mVoiceHead = 0;
        mVoiceTail = 0;

        mVoiceBufferSecond = new byte[INIT_BUFFER_LENGTH];
        mVoiceHeadSecond = 0;
        mVoiceTailSecond = 0;


        // The wrapped recorder's result becomes the per-read chunk size and this method's return
        // value.
        mMinLoadDataBufferSize = mAudioRecorder.initRecorder(audioFormat);
        // An older loader is only told to stop, not joined, before it is replaced.
        if (mWriteVoiceDataThread != null) {
            mWriteVoiceDataThread.cancel();
        }
        // The new thread is created here but not started; startRecorder starts it.
        mWriteVoiceDataThread = new LoadVoiceDataThread(new LoadThreadCallBack() {
            @Override
            public void onReadError() {
                readFromLocalRecorderError = true;
            }
        });
        // Clears any error left from a previous session.
        readFromLocalRecorderError = false;
        isRecordInit = true;
        CloudLog.i(TAG, "initRecorder(): leave");
        return mMinLoadDataBufferSize;
    }

    @Override
    public void startRecorder() {
        CloudLog.i(TAG, "startRecorder(): enter");
        isRecording = true;
        // The wrapped recorder is started before the loader begins reading from it.
        mAudioRecorder.startRecorder();
        mWriteVoiceDataThread.setPriority(Thread.MAX_PRIORITY);
        try {
            // Thread.start throws IllegalThreadStateException if this loader was already started,
            // e.g. startRecorder twice without initRecorder; that case is only logged.
            mWriteVoiceDataThread.start();
        } catch (IllegalThreadStateException e) {
            e.printStackTrace();
        }
        CloudLog.i(TAG, "startRecorder(): leave");
    }

    @Override
    public int read(byte[] voiceData, int offset, int nLen) {
        // Returns -1 when not recording or after a read error from the wrapped recorder; otherwise
        // it returns the bytes copied, which may be 0.
        if (!isRecording) {
            CloudLog.e(TAG, "isRecording = " + isRecording);
            return -1;
        }
        if (readFromLocalRecorderError) {
            CloudLog.e(TAG, "readFromLocalRecorderError");
            return -1;
        }
        int readLen = operateBuffer(voiceData, offset, nLen, OPERATE_BUFFER_FLAG_READ);

        // An empty queue pauses 50 ms before returning 0, which slows a caller that polls in a
        // tight loop.
        if (readLen == 0) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return readLen;
    }

    @Override
    public int readSecond(byte[] voiceData, int offset, int nLen) {
        if (!isRecording) {
            CloudLog.e(TAG, "isRecording = " + isRecording);
            return -1;
        }
        if (readFromLocalRecorderError) {
            CloudLog.e(TAG, "readFromLocalRecorderError");
            return -1;
        }
        int readLen = operateBufferSecond(voiceData, offset, nLen, OPERATE_BUFFER_FLAG_READ);

        if (readLen == 0) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return readLen;
    }

    @Override
    public void stopRecorder() {
        CloudLog.i(TAG, "stopRecorder(): enter");
        try {
            if (mWriteVoiceDataThread != null) {
                mWriteVoiceDataThread.cancel();
                // Joining waits for the loop to exit, so no read of the wrapped recorder is in
                // progress when it is stopped below.
                mWriteVoiceDataThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mAudioRecorder != null) {
            mAudioRecorder.stopRecorder();
        }
        readFromLocalRecorderError = false;
        isRecording = false;
        CloudLog.i(TAG, "stopRecorder(): leave");
    }

    @Override
    public void releaseRecorder() {
        CloudLog.i(TAG, "releaseRecorder(): enter");
        // Stops first if still recording, so the loader is joined before the wrapped recorder is
        // released.
        if (isRecording) {
            stopRecorder();
        }
        if (mAudioRecorder != null) {
            mAudioRecorder.releaseRecorder();
        }
        // With the queues set to null, operateBuffer and operateBufferSecond return 0 for any
        // further read or write.
        mVoiceBuffer = null;
        mVoiceHead = 0;
        mVoiceTail = 0;

        mVoiceBufferSecond = null;
        mVoiceHeadSecond = 0;
        mVoiceTailSecond = 0;
        System.gc();
        // Cleared last, which lets an initRecorder waiting in its sleep loop proceed.
        isRecordInit = false;
        CloudLog.i(TAG, "releaseRecorder(): leave");
    }

    /**
     * Mirror of writeToBuffer for the second queue, with the same growth and compaction rules.
     */
    public int writeToBufferSecond(byte[] input, int count) {
        if (count <= 0) {
            return count;
        }
        int freeCount = mVoiceBufferSecond.length - mVoiceTailSecond;
        if (freeCount > count) {
            System.arraycopy(input, 0, mVoiceBufferSecond, mVoiceTailSecond, count);
            mVoiceTailSecond = mVoiceTailSecond + count;
        } else {
            CloudLog.i(TAG, "writeToBufferLocal(): increase buffer");
            // 超过原数组容量需要增量
            int needSize = mVoiceTailSecond + count,
                    tmpLen = mVoiceBufferSecond.length;
            while (tmpLen <= needSize) {
                tmpLen += BUFFER_INCREMENT_LENGTH;
            }
            byte[] tmp = new byte[tmpLen];
            System.arraycopy(mVoiceBufferSecond, mVoiceHeadSecond,
                    tmp, 0, mVoiceTailSecond - mVoiceHeadSecond);
            mVoiceTailSecond -= mVoiceHeadSecond;
            mVoiceHeadSecond = 0;
            mVoiceBufferSecond = tmp;
            System.gc();
            writeToBufferSecond(input, count);
        }
        if (mVoiceHeadSecond > (mVoiceBufferSecond.length / 3)) {
            CloudLog.i(TAG, "writeToBufferLocal(): move data");
            byte[] tmp = new byte[mVoiceBufferSecond.length];
            System.arraycopy(mVoiceBufferSecond, mVoiceHeadSecond,
                    tmp, 0, mVoiceTailSecond - mVoiceHeadSecond);
            mVoiceTailSecond -= mVoiceHeadSecond;
            mVoiceHeadSecond = 0;
            mVoiceBufferSecond = tmp;
            System.gc();
        }
        return count;
    }

    /**
     * Mirror of readFromBuffer for the second queue.
     */
    public int readFromBufferSecond(byte[] output, int offset, int count) {
        if (mVoiceTailSecond == mVoiceHeadSecond) {
            return 0;
        }
        if (mVoiceTailSecond - mVoiceHeadSecond >= count) {
            System.arraycopy(mVoiceBufferSecond, mVoiceHeadSecond,
                    output, offset, count);
            mVoiceHeadSecond += count;
        } else {
            System.arraycopy(mVoiceBufferSecond, mVoiceHeadSecond,
                    output, offset, mVoiceTailSecond - mVoiceHeadSecond);
            count = mVoiceTailSecond - mVoiceHeadSecond;
            mVoiceHeadSecond = mVoiceTailSecond;
        }
        return count;
    }

    /**
     * Shares the monitor with operateBuffer, so a write to either queue never interleaves with a
     * read from either.
     */
    private synchronized int operateBufferSecond(final byte[] buffer,
                                                 final int offset,
                                                 final int count,
                                                 final int flag) {
        int res = 0;
        if (null == mVoiceBufferSecond) {
            return res;
        }
        res = flag == OPERATE_BUFFER_FLAG_READ ?
                readFromBufferSecond(buffer, offset, count) :
                writeToBufferSecond(buffer, count);

        return res;
    }
}
