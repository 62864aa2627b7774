/*
 * Runs cloud speech recognition on a background thread while another thread waits for the outcome.
 * KwAsrRecog starts a thread that sends the PCM audio to WebAgent. On success that thread wraps
 * the response as a single AsrRecogItem in AsrResultAgent and stores the kkbox data.
 * getAsrRecogErrorCode polls AsrResultAgent until a result appears or time runs out, so the agent
 * should be cleared before a new recognition or the poll succeeds on an old result.
 */
package com.tortafen.vr.velvalia_kw;

import com.tortafen.vr.velvalia_kw.web.WebAgent;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class KwAsrRecorder {

    static boolean bUsingKwAsrRecorder;

    public static int getIdentify() {
        // 獲取目前時間作為唯一辨識
        long currentTime = System.currentTimeMillis();
        // Example: 5 March 14:07:09 formats as "0305140709" and parses to 305140709. The largest
        // possible value, 1231235959, is below Integer.MAX_VALUE, so it always fits, but values
        // repeat every year and within the same second.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("MMddHHmmss");
        String date = sDateFormat.format(new Date(currentTime));
        return Integer.valueOf(date);
    }

    public static boolean isUsingKwAsrRecorder() {
        return bUsingKwAsrRecorder;
    }

    public static boolean isUsingKwCloudAsrRecorder(int asrType) {
        // True only for asrType 0 with the recorder enabled.
        return (asrType == 0) && bUsingKwAsrRecorder;
    }

    public static void KwAsrRecog(final byte[] pcm, final int identify, final int size){
        Thread executeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                executeAsrRecog(pcm, identify, size);
            }
        });
        executeThread.start();
    }

    static void executeAsrRecog(byte[] pcm, int identify, int size){
        // 網路辨識
        AsrResultParse aparse = WebAgent.getAsrResponse(identify, size, pcm);

        // 辨識失敗
        if(aparse.getAsrResult() == null){
            return;
        }

        // 辨識錯誤
        if(aparse.getAsrResult().getResCode() != 0){
            return;
        }

        String response = aparse.getAsrResult().getResponseInfo();

        // 把辨識出來的json data 包回ASR result
        ArrayList<AsrRecogItem> alResult = new ArrayList<AsrRecogItem>();
        AsrRecogItem rItem = new AsrRecogItem();
        rItem.setRecogResult(response);
        alResult.add(rItem);
        // Publishing here is what ends the wait in getAsrRecogErrorCode.
        AsrResultAgent.setAsrRecogResult(alResult);

        // for kkbox
        {
        // The kkbox data is replaced only on success; after a failure the previous kkbox data
        // remains.
        KkboxDataAgent.setKkboxData(aparse.getAsrResult().getKkboxInfo());
        }

    }

    /**
     * Checks up to 15 times and sleeps 500 ms after each miss, so it waits about 7.5 s at most and
     * then returns -1. It returns 0 as soon as any result is present. An interrupt is logged,
     * skips that sleep and still counts as one check.
     */
    public static int getAsrRecogErrorCode(){
        // 每 500ms 檢查一次辨識結果，最多檢查 15 次
        int rCode = -1;
        int runTime = 0;
        int SIZE = 15;
        boolean done = false;
        while (!done){
            if(runTime < SIZE){
                runTime++;
            }else{
                done = true;
                break;
            }
            try {
                if(AsrResultAgent.getAsrRecogResult() == null){
                    Utility.logRecogTime("等待結果中:"+runTime);
                    Thread.sleep(500);
                    continue;
                }
                rCode = 0;
                break;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        return rCode;
    }
}
