/*
 * Manages one start point and an ordered list of up to three destinations, all held in fixed
 * Position objects that are overwritten by copy rather than replaced. Add, insert, remove, swap
 * and sort keep the live entries packed at indexes 0 to mDestCount-1. The Check methods return the
 * int status codes that SetStart and AddDest also use. A second slot array lets callers back up
 * the list, test it for changes and restore it. getStatus, extendDestination and
 * replaceDestination instead work on the TargetPoint route through the base class's getters and
 * setters.
 */
package com.tortafen.navi;

import android.content.Context;

import com.tortafen.model.TargetPoint;

/**
 * Holds one start and up to MAX_DESTINATION_NUM destinations in fixed slots. Only the first
 * mDestCount destination slots are live, and pointID 0 marks an empty point. The map engine's
 * route (start, one mid point, destination as TargetPoint) is kept by BaseTargetManager.
 */
public class TargetManager extends BaseTargetManager
{
	public static final int MAX_DESTINATION_NUM = 3;

	public enum TargetStatus { EMPTY, DEST_ONLY, FULL }

	public TargetManager()
	{
		this(null);
	}

	public TargetStatus getStatus()
	{
		if (getDestPosition() == null)
			return TargetStatus.EMPTY;
		// A mid point with no destination still reads as EMPTY, because the destination is tested
		// first.
		return getMid1Position() == null ? TargetStatus.DEST_ONLY : TargetStatus.FULL;
	}

	/**
	 * The destination so far becomes the mid point and the new point the destination.
	 */
	public void extendDestination(TargetPoint pos)
	{
		// When there is no destination yet, the mid point is left as it is. With destination A,
		// extending by B gives mid A and destination B; extending again by C gives mid B and
		// destination C, and A is dropped.
		if (getDestPosition() != null)
			setMid1Position(getDestPosition());
		setDestPosition(pos);
	}

	public void replaceDestination(TargetPoint pos)
	{
		setDestPosition(pos);
	}
	
	/**
	 * The context argument is not used. Both slot arrays must be filled before Clear, which calls
	 * Clear on every slot.
	 */
	public TargetManager(Context _context)
	{
		mDestPoints = new Position[MAX_DESTINATION_NUM];
		mBackupDestPoints = new Position[MAX_DESTINATION_NUM];
		
		for( int i = 0; i < MAX_DESTINATION_NUM; i++ )
		{
			mDestPoints[i] = new Position();
			mBackupDestPoints[i] = new Position();
		}
		
		Clear();
	}
	
	private Position	mStartPoint = new Position();
	private Position[]	mDestPoints;
	private String strDestRegionName;
	
	private int mDestCount;
	
	private Position[] mBackupDestPoints;

	
	/**
	 * Only positive ids count, so 0 and negative ids read as no start.
	 */
	public boolean StartAvailable() { return mStartPoint.pointID > 0; }

	/**
	 * Status codes shared by SetStart, CheckDest and AddDest.
	 */
	public final static int DUPLICATE_DEST  = 0;
	public final static int DUPLICATE_START = 1;
	public final static int DEST_FULL	    = 2;
	public final static int SET_START_OK	= 3;	
	public final static int SET_DEST_OK		= 4; 
	public final static int SET_ERROR_PARAM	= 5;
	public int SetStart(final Position s, boolean doCheck)
	{
		int ret;
	
		// Only DUPLICATE_DEST from CheckDest stops this call. DUPLICATE_START and DEST_FULL fall
		// through to this method's own start comparison.
		if(doCheck && (ret=CheckDest(s)) == DUPLICATE_DEST)
			return ret;
		else if( this.mStartPoint.pointID == s.pointID )
		{
			ret = DUPLICATE_START;
		}
		else
		{	
			this.mStartPoint.clear();

			this.mStartPoint.copy(s);
			ret = SET_START_OK;
		}	
		return ret;
	}

	/**
	 * Returns false when any live destination has the same pointID; slots past mDestCount are not
	 * scanned.
	 */
	public boolean CheckStart(final Position checkPoint)
	{
		boolean ret = true;

		for( int i = 0; i < mDestCount; i++ )
		{
			if( mDestPoints[i].pointID == checkPoint.pointID )
			{
				ret = false;
				break;
			}
		}

		return ret;
	}

	public boolean DestAvailable() { return mDestCount > 0; }
	public int GetDestCount() { return mDestCount; }

	/**
	 * Tests run in a fixed order: duplicate destination, then start, then full. With three
	 * destinations and a point equal to the start, the result is DUPLICATE_START, not DEST_FULL.
	 */
	public int CheckDest(final Position checkPoint)
	{
		if( mDestCount > 0 )
		{
			for( int i = 0; i < mDestCount; i++ )
			{
				if( mDestPoints[i].pointID == checkPoint.pointID )
				{		
					return DUPLICATE_DEST;
				}
			}
		}

		if( this.mStartPoint.pointID == checkPoint.pointID ) // destination equals starting point
		{
			return DUPLICATE_START;	
		}

		
		if( mDestCount == 3 )
			return DEST_FULL;

		return SET_DEST_OK;
	}


	/**
	 * Without bCheck, duplicates of the start or of other destinations are accepted, and only a
	 * full list is refused, with SET_ERROR_PARAM. With bCheck, a full list returns DEST_FULL
	 * before that branch.
	 */
	public int AddDest(final Position newDest, boolean bCheck)
	{
		if( bCheck )
		{
			int ret = CheckDest( newDest );
			if( ret != SET_DEST_OK )
				return ret;
		}

		int ret = SET_DEST_OK;

		if( this.mDestCount < MAX_DESTINATION_NUM )
		{
			this.mDestPoints[mDestCount].copy(newDest);

			this.mDestCount++;
		}
		else
		{
			ret = SET_ERROR_PARAM;
		}

		return ret;
	}

	/**
	 * Only inserts before an existing entry (index < mDestCount), so it cannot append. It needs a
	 * free slot and a nonzero pointID.
	 */
	public boolean InsertDest(int index, final Position newDest)
	{
		boolean ret = false;
		if( this.mDestCount < MAX_DESTINATION_NUM )
		{
			if( index < mDestCount && newDest.pointID != 0 )
			{
				// Shifts from the tail so no entry is overwritten before it is moved. With two
				// entries and index 0: [1] moves to [2], then [0] moves to [1], and slot 0 is
				// free.
				for( int i = mDestCount - 1; i >= index; i-- )
				{
					mDestPoints[i+1].copy(mDestPoints[i]); // move mDestPoints[i] to mDestPoints[i+1]
				}

				// SetDest runs before mDestCount grows, which is still fine because index <
				// mDestCount was already checked.
				if( SetDest(index,newDest) )
				{
					mDestCount++;
					ret = true;
				}
			}
		}

		return ret;
	}
	
	/**
	 * Overwrites a live slot and rejects pointID 0. An index at or past mDestCount changes nothing
	 * but still returns true.
	 */
	public boolean SetDest(int nIndex, final Position newDest )
	{
		boolean ret = true;

		if( nIndex < mDestCount )
		{
			if( newDest.pointID == 0 )
				ret = false;
			else 
			{
				mDestPoints[nIndex].copy( newDest );  
			}
		}
		return ret;
	}
	
	/**
	 * Also drops the region name. The backup slots are not touched.
	 */
	public boolean Clear()
	{
		this.strDestRegionName = null;
		ClearStart();
		ClearDest();
		return true;
	}

	public boolean ClearStart()
	{
		mStartPoint.Clear();
		
		return true;
	}

	public boolean ClearDest()
	{
		// Clears all three slots, not just the live ones, so no stale pointID is left past
		// mDestCount.
		for( int i = 0; i < MAX_DESTINATION_NUM; i++ )
		{
			mDestPoints[i].Clear();
		}

		mDestCount = 0;
		
		return true;
	}
	
	public Position StartData(){ return mStartPoint; }
	/**
	 * Out-of-range indexes get slot 0, which on an empty list is a cleared Position with pointID
	 * 0. The returned object is the live slot itself.
	 */
	public Position DestData(int nIndex)
	{
		if( nIndex >= mDestCount || nIndex < 0 )
			return mDestPoints[0];

		return mDestPoints[nIndex];
	}

	public boolean IsDestFull()
	{
		return ( mDestCount == MAX_DESTINATION_NUM );
	}


	/**
	 * Backup slots line up with list indexes. Live nonzero entries are copied and every other slot
	 * is cleared.
	 */
	public boolean BackupDestList()
	{
		for( int i = 0; i < MAX_DESTINATION_NUM; i++ )
		{
			if( i < mDestCount && mDestPoints[i].pointID != 0 )
				mBackupDestPoints[i].copy( mDestPoints[i] );
			else
				mBackupDestPoints[i].Clear();
		}
		return true;
	}
	/**
	 * Re-adds the backup entries in order with no checks, then clears each backup slot, so the
	 * backup is empty afterwards.
	 */
	public boolean RestoreBackupDestList()
	{
		this.ClearDest();

		for( int i = 0; i < MAX_DESTINATION_NUM; i++ )
		{
			if( mBackupDestPoints[i].pointID != 0 )
			{
				this.AddDest( mBackupDestPoints[i], false );
				mBackupDestPoints[i].Clear();
			}
		}
		return true;
	}

	public boolean CheckChange()
	{
		boolean ret = false;
		// Compares slot by slot and stops at the first empty backup slot. Backup [5,7] against
		// list [7,5] gives true; an empty backup gives false.
		for( int i = 0; i < MAX_DESTINATION_NUM && mBackupDestPoints[i].pointID != 0; i++ )
		{
			if( mBackupDestPoints[i].pointID != mDestPoints[i].pointID )
			{
				ret = true;
				break;
			}
		}
		return ret;
	}

	public boolean ClearBackupDest()
	{
		for( int i = 0; i < MAX_DESTINATION_NUM; i++ )
		{
			mBackupDestPoints[i].Clear();
		}
		return true;
	}
	
	/**
	 * Removes only the first live entry with that id.
	 */
	public boolean RemoveDestID(int c_pointID)
	{
		if( mDestCount > 0 )
		{
			for( int i = 0; i < mDestCount; i++ )
			{
				if( mDestPoints[i].pointID == c_pointID )
				{
					RemoveDest( i );
					return true;
				}
			}
		}

		return false;
	}
	
	public boolean RemoveDest(int nIndex)
	{
		boolean ret = false;

		if( nIndex < mDestCount )
		{
			mDestPoints[nIndex].clear();
			
			// Moves later entries up one slot and then clears the old last slot. With three
			// entries, removing 0 copies [1] to [0] and [2] to [1], clears [2], and leaves a count
			// of 2.
			for( int i = nIndex; i < mDestCount-1; i++ ) // move up
			{
				mDestPoints[i].copy( mDestPoints[i+1] );
			}
			mDestPoints[mDestCount-1].clear();
			
			mDestCount--;
			ret = true;
		}
		return ret;
	}
	
	public boolean ExchangeDest(int sIndex, int eIndex)
	{
		boolean ret = false;
		
		if( sIndex == eIndex )
		{
		}
		else if( sIndex < mDestCount && eIndex < mDestCount )
		{
			ret = true;
			
			// Slots are fixed objects, so the swap goes through a temporary copy. Equal indexes
			// return false without any change.
			Position pBack = new Position();
			pBack.copy(mDestPoints[sIndex]);
			
			mDestPoints[sIndex].copy(mDestPoints[eIndex]);
			mDestPoints[eIndex].copy(pBack);
			pBack.Clear();
		}
		
		return ret;
	}
	
	public boolean OptimalDest(){
		boolean ret = false;
		// bubble sort destinations by distance, nearest first

		int steps = 0;
		boolean xflag = false;
		// Stops early once a pass makes no swap, which leaves xflag true. Distances [9,3,5] become
		// [3,5,9] in the first pass, the second pass makes no swap, and the method returns true.
		// With fewer than two entries no pass runs and it returns false.
		for( ; steps <= mDestCount-2 && !xflag; steps++ ) 
		{
			xflag = true;
			for (int i = 0; i <= mDestCount - steps-2; i++)
			{
				if( mDestPoints[i].distance > mDestPoints[i+1].distance ) 
				{
					ExchangeDest(i, i+1);

					xflag = false;
					ret = true;
				}
			}
		}
		return ret;
	}	
	
	public void setDestRegion(String strDestRegion){this.strDestRegionName = strDestRegion;}
	public String getDestRegion(){return strDestRegionName;}
}
