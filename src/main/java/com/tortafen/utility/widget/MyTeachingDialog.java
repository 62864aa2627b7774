/*
 * Full-screen, title-less dialog showing the teaching layout, closed by its single button.
 */
package com.tortafen.utility.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.tortafen.R;

public class MyTeachingDialog extends Dialog{
	FrameLayout mFrameLayout;
	Button mButton;
	
	public MyTeachingDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		init();
	}
	
	public void init(){
		// The layout must be set before findViews, or the lookups find no views.
		setContentView(R.layout.dialog_teaching);
		findViews();
		setListeners();
	}
	
	public void findViews(){
		mFrameLayout = (FrameLayout)findViewById(R.id.FrameLayout);
		mButton = (Button)findViewById(R.id.button);
	}
	
	public void setListeners(){
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
