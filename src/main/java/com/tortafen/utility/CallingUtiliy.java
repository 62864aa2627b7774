/*
 * Records the calling Activity's class as a serializable "CallingName" extra, and lets the callee
 * read it back and compare it with a known class.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CallingUtiliy {
    public static Class<? extends Activity> getCallingClass(Bundle bundle){
        Class<? extends Activity> classz = null;
        if(bundle != null){
            // Null when the bundle lacks the key; the cast is unchecked.
            classz = (Class<? extends Activity>) bundle.getSerializable("CallingName");
        }
        return classz;
    }

    public static Intent putCallingClassName(Activity activity, Intent intent){
        Class<? extends Activity> classz = activity.getClass();
        intent.putExtra("CallingName", classz);
        return intent;
    }

    public static boolean checkCallingClassNameEqule(Class<? extends Activity> classFromCaller, Class<? extends Activity> classForChecked){
        boolean bFromCheckedClass = false;
        // A null caller class compares as not equal, returning false.
        if(classFromCaller != null){
            bFromCheckedClass = classFromCaller.equals(classForChecked);
        }
        return bFromCheckedClass;
    }
}
