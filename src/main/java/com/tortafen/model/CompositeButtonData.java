/*
 * Holds the settings for one composite button: drawable resource ids for the normal, highlighted
 * and disabled looks, a label, a click listener, a disabled flag and a dot count. The shorter
 * constructor passes a dot count of 0 to the full one.
 */
package com.tortafen.model;

import android.view.View;

public class CompositeButtonData
{
	public int res_normal_id = -1;
	public int res_highlight_id = -1;
	public int res_disable_id = -1;
	public String lable = null;
	/**
	 * Starts true, but every constructor overwrites it with its argument.
	 */
	private boolean bDisable = true;
	public View.OnClickListener onClickListener;
	public int dot_number = 0;

	public CompositeButtonData(String label, int _res_normal_id,
			int _res_highlight_id, int _res_disable_id, boolean Disable,
			View.OnClickListener _onClickListener)
	{
		this(label, _res_normal_id, _res_highlight_id, _res_disable_id,
				Disable, _onClickListener, 0);
	}

	public CompositeButtonData(String label, int _res_normal_id,
			int _res_highlight_id, int _res_disable_id, boolean Disable,
			View.OnClickListener _onClickListener, int dotNumber)
	{
		super();
		this.res_normal_id = _res_normal_id;
		this.res_highlight_id = _res_highlight_id;
		this.res_disable_id = _res_disable_id;
		this.onClickListener = _onClickListener;
		this.lable = label;
		this.bDisable = Disable;
		this.dot_number = dotNumber;
	}

	public void setDisable(boolean Disable)
	{
		bDisable = Disable;
	}

	public boolean isDisable()
	{
		return bDisable;
	}
}
