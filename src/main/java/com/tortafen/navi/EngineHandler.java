/*
 * Turns init results into callbacks on the handler's thread. sendInitSuccess and sendInitFail post
 * empty messages, and handleMessage maps them to onSuccess or onFail.
 */
package com.tortafen.navi;

import android.os.Handler;
import android.os.Message;

public abstract class EngineHandler extends Handler {
    
    private final int INIT_SUCCESS = 1;
    private final int INIT_FAIL = 0;
    
    public void sendInitSuccess() {
    	this.sendEmptyMessage(INIT_SUCCESS);
    }
    
    public void sendInitFail() {
    	this.sendEmptyMessage(INIT_FAIL);
    }
    
	public abstract void onSuccess();

	public abstract void onFail();
	
	public abstract void onRetry();

	@Override
	public void handleMessage(Message msg) {
		
		super.handleMessage(msg);
		
		// Other message codes are ignored, and nothing here calls onRetry.
		switch (msg.what) {
			case INIT_FAIL:
			{
				onFail();
				break;
			}
			case INIT_SUCCESS:
			{
				onSuccess();
				break;
			}								
		}
	}
}
