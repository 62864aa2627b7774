/*
 * Callbacks for confirming with a favorite name or cancelling.
 */
package com.tortafen.utility;

public abstract class AddFavInterface {
	public abstract void OnConfirm(String favName);
	public abstract void OnCancel();
}
