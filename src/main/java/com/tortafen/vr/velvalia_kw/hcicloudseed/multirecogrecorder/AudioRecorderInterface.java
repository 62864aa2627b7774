/*
 * Contract for an audio source: format-driven initialization returning a size, start, stop,
 * release, two read methods and a volume listener hook.
 */
package com.tortafen.vr.velvalia_kw.hcicloudseed.multirecogrecorder;

public interface AudioRecorderInterface {
    public int initRecorder(String format);
    public int read(byte[] voiceData, int offsetInBytes, int sizeInBytes);
    public void releaseRecorder();
    public void startRecorder();
    public void stopRecorder();
    public void setASRRecorderVolumeListener(ASRRecorderVolumeListener listener);
    public int readSecond(byte[] voiceData, int offsetInBytes, int sizeInBytes);
}
