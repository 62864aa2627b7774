/*
 * Holds one command's text, numeric ID and trained flag as plain mutable fields, set through the
 * constructor or setters and read back by getters.
 */
package com.prilaren.utility;

public class CommandItem
{
	private String mText 	= "";
	private int    mID		= Integer.MAX_VALUE;
	/**
	 * Starts false because the constructor takes no flag; only setTrained changes it.
	 */
	private boolean mTrained 	= false;
	
	public CommandItem(String text, int id)
	{
		mText = text;
		mID = id;
	}
	
	public void setText(String strText)
	{
		mText = strText;
	}
	
	public void setID(int nID)
	{
		mID = nID;
	}
	
	public void setTrained(boolean bTrained)
	{
		mTrained = bTrained;
	}
	
	public boolean isTrained() {
		return mTrained;
	}

	public String getText()
	{
		return mText;
	}
	
	public int getID()
	{
		return mID;
	}
}
