package com.tortafen.ui;

/**
 * Simple interface for displaying a flow indicator with the FlowView
 * 
 */

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * Set the ViewFlow
	 */
	public void setViewFlow(ViewFlow view);

	/**
	 * Is called when scrolling takes place.
	 * 
	 * @param h
	 *            the scroll x position in pixels
	 * @param v
	 *            the scroll y position in pixels
	 * @param oldh
	 *            the previous scroll x position in pixels
	 * @param oldv
	 *            the previous scroll y position in pixels
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);

}
