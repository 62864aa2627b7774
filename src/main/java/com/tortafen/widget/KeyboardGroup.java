/*
 * Lets a finger slide across a keyboard: every touch in the group is hit-tested against
 * CompositeButton keys, a tooltip with the label of the key under the finger is shown above it,
 * and that key is reported to the listener when the finger lifts. Direct children are tested in
 * this view's coordinates, and keys in the sub view groups in screen coordinates.
 * dispatchTouchEvent, onTouchEvent and onInterceptTouchEvent all lead to onTouchFunction, which
 * keeps the key under the finger in target between events.
 */
package com.tortafen.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class KeyboardGroup extends LinearLayout {
	private static final String TAG = "KeyboardGroup";
	
	private List<ViewGroup> mSubViews;
	private List<View> mExtraViews = new ArrayList<View>();
	private TextView mBtnTooltip;
	private KeyboardGroup.KeyboardGroupEventListener keyboardGroupEventListener;
	
	public KeyboardGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	//KeyboardGroup
	private CompositeButton target;
	/**
	 * A key is only recorded while a tooltip view is set, so without setTooltip no key reaches the
	 * listener.
	 */
	private boolean onTouchFunction(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int action = event.getAction();
		if(action==MotionEvent.ACTION_MOVE || action==MotionEvent.ACTION_DOWN){
	        for(int i=0; i<this.getChildCount(); i++){
	        	View child = getChildAt(i);
	        	if(child instanceof CompositeButton) {
	        		if(child.getTop()<=y&&child.getLeft()<=x&&child.getBottom()>=y&&child.getRight()>=x){
	        			if(mBtnTooltip!=null){
	        				try{
	        					String label = ((CompositeButton) child).getLabelString().toString();
	        					mBtnTooltip.setText(label);
	        				} catch(NullPointerException e) {
	        					mBtnTooltip.setText(" ");
	        					e.printStackTrace();
	        				}
	        				
	        				// The tooltip goes 30 px left of the key's centre and 80 px above its
	        				// top: a key spanning 100 to 160 with top 200 puts it at (100, 120);
	        				// disabled keys hide it.
	        				if(child.isEnabled())
	        					showTooltip((child.getLeft()+child.getRight())/2-30, child.getTop()-80);
	        				else
	        					hideTooltip();
	        				target = (CompositeButton) child;
	        				return super.onInterceptTouchEvent(event);	
	        			}
	        			
	        		}
	        	}
	        }
	        
	        // Converts the touch to screen coordinates so it can be compared with keys in other
	        // view groups.
	        if (mSubViews != null) {
	            int point[] = new int[2];
	            getLocationOnScreen(point);
	            x += point[0];
	            y += point[1];
	            
				for (ViewGroup mSubView : mSubViews) {
			        for(int i=0; i<mSubView.getChildCount(); i++){
			        	View child = mSubView.getChildAt(i);
			        	// A null window token means the key is not attached to a window, so it is
			        	// skipped.
			        	if(child instanceof CompositeButton && child.getWindowToken()!=null) {
			        		CharSequence labelSeq = ((CompositeButton) child).getLabelString();
			        		
			        		// only single-character keys get a tooltip
			        		if(labelSeq==null||labelSeq.length()>1||labelSeq.length()<1)
			        			continue;
			        		
			        		int location[] = new int[2];
			        		child.getLocationOnScreen(location);
			        		int top = location[1];
			        		int left = location[0];
			        		int bottom = location[1] + child.getHeight();
			        		int right = location[0] + child.getWidth();
			        		
		        			if(top<=y&&left<=x&&bottom>=y&&right>=x){
		        				if(mBtnTooltip!=null){
		        					String label = ((CompositeButton) child).getLabelString().toString();
		        					mBtnTooltip.setText(label);
		        					if(child.isEnabled())
		        						showTooltip((left+right)/2-30, top-80);
		        					else
					        			hideTooltip();
		        					target = (CompositeButton) child;
		        					return super.onInterceptTouchEvent(event);	
		        				}
		        			}
			        	}
			        }
				}
	        }
		}else if(action==MotionEvent.ACTION_UP && keyboardGroupEventListener!=null){
			// A lift over a key reports it once and clears it; a lift with no target or no
			// listener falls through to the reset below.
			if(target!=null) {
				keyboardGroupEventListener.OnKeyTouchUp(target);
				
				target = null;
				hideTooltip();
				return true;
			}
		}
		
        // Any other action, or a touch outside every key, clears the key and hides the tooltip.
        target = null;
        hideTooltip();
        return super.onInterceptTouchEvent(event);
	}

	@Override
    public boolean dispatchTouchEvent(final MotionEvent motionEvent) {
        // Returning true whatever the children did keeps this group receiving the rest of the
        // gesture.
        super.dispatchTouchEvent(motionEvent);
        return true;
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		onInterceptTouchEvent(event);
		return true;
	}
	
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent motionEvent) {
		return onTouchFunction(motionEvent);
	}
	
	public TextView getTooltip_2() {
		return mBtnTooltip;
	}
	
	public void setTooltip(TextView btnTooltip) {
		this.mBtnTooltip = btnTooltip;
		
		// btnTooltip must not be null; its text is made white.
		this.mBtnTooltip.setTextColor(Color.WHITE);
	}
	
	public void hideTooltip() {
		if(mBtnTooltip != null)
			mBtnTooltip.setVisibility(View.GONE);
	}
	
	void showTooltip(int x, int y) {
		mBtnTooltip.setVisibility(View.VISIBLE);
		// Fixed 59 by 81 px; these params only position the view when its parent is an
		// AbsoluteLayout.
		mBtnTooltip.setLayoutParams(new AbsoluteLayout.LayoutParams(59, 81, x, y));
	}
	
	public interface KeyboardGroupEventListener {
		public void OnKeyTouchUp(CompositeButton target);
	}
	
	public void setKeyboardGroupEventListener(KeyboardGroupEventListener keyboardGroupEventListener) {
		this.keyboardGroupEventListener = keyboardGroupEventListener;
	}
	
	public void addExtraView(View view) {
		mExtraViews.add(view);
	}
	
	public List<ViewGroup> getSubViews() {
		return mSubViews;
	}

	public void setSubViews(List<ViewGroup> subViews) {
		this.mSubViews = subViews;
	}
}
