/*
 * Holds one start, one destination and one middle target point for a route, and any of them may be
 * null. Setters store the reference as given. clearAllPosition empties all three and also resets
 * the avoidance list and the engine avoid set, so clearing targets always drops avoidances too.
 */
package com.tortafen.navi;

import com.tortafen.model.TargetPoint;

public class BaseTargetManager 
{
    private final String TAG = "BaseTargetManager";
    private TargetPoint mDestPos;   // 目的地
    private TargetPoint mStartPos;  // StartPos
    private TargetPoint mMidPos;    // 中繼點
    
    public BaseTargetManager()
    {
    }
    
    public void clearDestPostion()
    {
    	mDestPos = null;
    }
    
    public void setStartPosition(TargetPoint pos) 
    {
    	if(pos != null)
    	{
    		pos.toString();
    	}
        mStartPos = pos;
    }

    public TargetPoint getStartPosition() 
    {
        return mStartPos;
    }
    
    public void setDestPosition(TargetPoint pos)
    {
    	if(pos != null)
    	{
    		pos.toString();
    	}
        mDestPos = pos;
    }

    public TargetPoint getDestPosition() 
    {
        return mDestPos;
    }
    
    /**
     * True from setDestPosition with a non-null point until clearDestPostion or clearAllPosition.
     */
    public boolean hasDestPostion()
    {
    	return mDestPos != null;
    }
    
    public void setMid1Position(TargetPoint pos)
    {
    	if(pos != null)
    	{
    		pos.toString();
    	}
        mMidPos = pos;
    }

    public TargetPoint getMid1Position() 
    {
        return mMidPos;
    }
    
    public void clearAllPosition()
    {
    	mStartPos = null;
        mDestPos = null;
        mMidPos = null;
        
        // Avoidance 也要一次砍掉
        AvoidanceManager.clearAvoidance();
    }
    
    /**
     * check same citus position
     */
    public static boolean isEqualTargetPoints(TargetPoint targetPoint,
    		TargetPoint targetPoint2) 
    {
    	// Two points match only when both are non-null and both Citus X and Y are equal, so two
    	// nulls compare as unequal.
    	return (targetPoint != null && targetPoint2 != null) && 
    			(targetPoint.getCitusX() == targetPoint2.getCitusX() && targetPoint.getCitusY() == targetPoint2.getCitusY());
    }

}
