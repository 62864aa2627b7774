// Stands in for the Hami Apps SDK's ForwardActivity (store licence check, then forward to the app): the licence never passes here.
package net.emome.hamiapps.sdk;

import android.app.Activity;
import android.os.Bundle;

public abstract class ForwardActivity extends Activity {

    public abstract Class<?> getTargetActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No Hami licence is ever granted, so the target activity is never opened.
        finish();
    }
}
