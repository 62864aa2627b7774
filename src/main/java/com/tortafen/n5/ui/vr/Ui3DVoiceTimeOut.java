/*
 * A voice screen with no recognition, playback, listeners or bundle handling of its own; its
 * behaviour is navigation from the options menu, either closing itself or going back to the
 * previous voice page through backPreviousPage.
 */
package com.tortafen.n5.ui.vr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;

import com.tortafen.R;
import com.tortafen.n5.VRUtils;
import com.tortafen.n5.vr.VRHelper;
import com.tortafen.utility.Utility;

public class Ui3DVoiceTimeOut extends BaseVoiceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setListener() {
    }

    @Override
    public void getBundle(Bundle bundle) {
    }

    public int getLayoutId() {
        return R.layout.vr_timeout;
    }

    @Override
    public void initSdk() {
    }

    @Override
    public void onRecognitionEnd(Message msg) {
    }

    public void onPlayTtsDone(Message msg) {
    }

    @Override
    public int getPlayingStringRes() {
        return 0;
    }

    @Override
    public int getRecordingStringRes() {
        return 0;
    }

    /**
     * The home item finishes the screen when the network works and otherwise goes back to the
     * previous page; true is returned for every item, matched or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case 134217728:
                this.backPreviousPage();
                break;
            case android.R.id.home:
                if (Utility.isNetworkWorking(this)) {
                    this.finish();
                } else {
                    this.backPreviousPage();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Clears the recognizing flag, starts the previous target with CLEAR_TOP so activities above
     * it are removed, resets the counter and closes this screen.
     */
    public void backPreviousPage() {
        VRHelper.setVoiceRecognizing(false);
        Intent intent = new Intent(this, BaseVoiceActivity.getBackPreviousTarget());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        VRUtils.Counter.resetCount();
        this.finish();
    }

}
