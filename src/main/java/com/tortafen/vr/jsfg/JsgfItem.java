/*
 * Pairs a main sub-item with an optional target sub-item and a flag telling JsgfCreator how to
 * join them: flagged items substitute the target rule for each "<>" in the main commands, and
 * others append it to every command. Builder creates flagged items, and the flag cannot be
 * cleared.
 */
package com.tortafen.vr.jsfg;

public class JsgfItem {
	private JsgfSubItem mMainItem;
	private JsgfSubItem mTargetItem;
	private boolean isMutileFiled;

	public JsgfItem(JsgfSubItem mainItem, JsgfSubItem targetItem) {
		this.mMainItem = mainItem;
		this.mTargetItem = targetItem;
	}

	public JsgfItem(JsgfSubItem mainItem) {
		this(mainItem, null);
	}

	public JsgfSubItem getMainItem() {
		return this.mMainItem;
	}

	public JsgfSubItem getTargetItem() {
		return this.mTargetItem;
	}

	public void setIsMutileField() {
		this.isMutileFiled = true;
	}

	public boolean getIsMutileField() {
		return isMutileFiled;
	}

	public static class Builder {

		public static JsgfItem createMutileFieldItem(JsgfSubItem mainItem,
				JsgfSubItem targetItem) {
			JsgfItem item = new JsgfItem(mainItem, targetItem);
			item.setIsMutileField();
			return item;
		}
	}
}
