package com.tortafen.ui;

/**
 * The steps every screen runs while it is created: look up its views, then attach its listeners.
 */
public interface BaseLifeCycleImpl {

	void findViews();

	void setListener();
}
