/*
 * Holds fixed update-time strings and a feature switch, USE_ACCDIENT_FUNCTION, that is set to
 * false. getUpdateTime returns ACC_UDT, because its local record is 0, and logs the value under
 * the tag "Day" when DebugHelper.checkOpen() is true.
 */
package com.tortafen.utility.tmc;

import android.text.format.Time;
import android.util.Log;

import com.tortafen.utility.DebugHelper;

public class CMSHelperDel {
    
    static final String NOTE_UDT = "2010-11-11";
    /** Update Accident Time **/
    static final String ACC_UDT = "2019-11-11";
    
    public static final boolean USE_ACCDIENT_FUNCTION = false;
    
    public static String getUpdateTime(){
        String time = ACC_UDT;
        long record =  0; 
        if( record!=0 ){
            Time status = new Time();
            status.set(record);
            time = "" + status.year + "-" + status.month + "-" + status.monthDay;
        }
        
        if ( DebugHelper.checkOpen() ) { Log.i("Day","UpdateTime:" + time); }
        return time;
    }
    public static void setUpdateTime(long currentTime){
    }
}
