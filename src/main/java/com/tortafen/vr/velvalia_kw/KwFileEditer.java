/*
 * Appends one recognition record to recogInfo.txt in a kwRecorder folder on external storage.
 * writeToFile pulls the result field from the JSON and builds a line labeled Final for cloud
 * results or Local otherwise. For local results it first writes a timestamp line with the
 * local-only flag. isIsUsingKwFileEditor exposes a constant false flag, and writeToFile itself
 * does not check it.
 */
package com.tortafen.vr.velvalia_kw;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class KwFileEditer {

    static final boolean bUsingKwFileEditor = false;

    public static void writeToFile(String json, int _start, int _stop, int _local, boolean _cloud, boolean _localOnly){
        String info;

        String sResult;
        if(_cloud) {
            sResult = getResultFromJson(json);
            // _start is written as Score, _stop as Said&RecogTime and _local as LocalRecogTime.
            info = "Final Result:"+sResult+" Score:"+_start+" Said&RecogTime:"+_stop+" LocalRecogTime:"+_local;
        }else{
            sResult = getResultFromJson(json);
            info = "Local Result:"+sResult+" Score:"+_start+" Said&RecogTime:"+_stop+" LocalRecogTime:"+_local;
        }

        try {
            String sPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kwRecorder";

            File clientKwPath = new File(sPath);
            // Only the last directory level is created; if that fails, opening the file below
            // throws and the IOException is logged.
            if (!clientKwPath.exists())
                clientKwPath.mkdir();

            File file = new File(sPath + "/recogInfo.txt");
            // Opening in append mode adds each record after earlier ones instead of replacing
            // them.
            FileOutputStream fos = new FileOutputStream(file, true);
            try {
                OutputStreamWriter osw = new OutputStreamWriter(fos);
                BufferedWriter bw = new BufferedWriter(osw);

                if(!_cloud) {
                    bw.write(getTime()+" isLocalRecogOnly:"+_localOnly);
                    bw.newLine();
                }
                bw.write(info);
                bw.newLine();
                bw.flush();
                bw.close();
            } finally {
                // Closing bw already closes fos; this second close releases the stream when a
                // write throws before bw.close runs.
                fos.close();
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    static String getTime(){
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    static String getResultFromJson(String _json){
        String result = _json;
        try{
            JSONObject JsonObj = new JSONObject(_json);
            // A parsed object without a result key gives an empty string; text that does not parse
            // is returned unchanged.
            result = JsonObj.optString("result");
        } catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isIsUsingKwFileEditor() {
        return bUsingKwFileEditor;
    }
}
