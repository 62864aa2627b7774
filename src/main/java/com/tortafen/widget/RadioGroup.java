/*
 * Layout that makes its RadioButton children exclusive. After each layout pass it gives every
 * RadioButton child one shared listener. When a child reports being checked, that listener
 * unchecks the others and passes the checked one to the group's own listener. Children of other
 * types are ignored.
 */
package com.tortafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class RadioGroup extends LinearLayout {

	public RadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
		
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Listeners are attached only here, so a button checked before the first layout neither
		// unchecks its siblings nor notifies the group.
		for( int i = 0; i < this.getChildCount(); i++ )
		{
			View v;
			v = this.getChildAt(i);
			if(v instanceof RadioButton)
			{
				((RadioButton)v).setCheckBoxEventListener(this.onCheckBoxEventListener);
			}
		}
	}

	private CheckBox.CheckBoxEventListener onCheckBoxEventListener= new CheckBox.CheckBoxEventListener()
	{
		@Override
		public void OnCheckStateChanged(CheckBox p_CheckBox, boolean isChecked) {
			for( int i = 0; i < RadioGroup.this.getChildCount(); i++ )
			{
				View v;
				v = RadioGroup.this.getChildAt(i);
				if(v instanceof RadioButton)
				{
					// Siblings are cleared with setChecked(false), which sends no notification, so
					// this loop never re-enters itself.
					if(((RadioButton)v)!=p_CheckBox)
					{
						((RadioButton)v).setChecked(false);
					}
					else
					{
						if(RadioGroup.this.radioGroupEventListener!=null)
                        {
							RadioGroup.this.radioGroupEventListener.OnSelectedItemChanged((RadioButton)v);
                        }
					}
				}
			}
		}
	};
	
	public RadioButton getSelected()
	{
		for( int i = 0; i < this.getChildCount(); i++ )
		{
			View v;
			v = this.getChildAt(i);
			if(v instanceof RadioButton&&(((RadioButton)v).isChecked()) )
			{
				return (RadioButton)v;
			}
		}
		// Null when no RadioButton child is checked.
		return null;
	};

	public void setSelected(RadioButton btn)
	{
		// Goes through setChecked, so the siblings are cleared and the group listener fires only
		// once onLayout has attached the shared listener.
		btn.setChecked(true);
	}
	
	public interface RadioGroupEventListener
	{
		void OnSelectedItemChanged(RadioButton selected);
	}
	protected RadioGroupEventListener radioGroupEventListener;
	public void setRadioGroupEventListener(RadioGroupEventListener p_RadioGroupEventListener)
	{
		this.radioGroupEventListener = p_RadioGroupEventListener;
	}
	
}
