/*
 * Returns 1 when the cell location is a CDMA cell and the network country ISO string is non-empty,
 * and 0 otherwise.
 */
package com.tortafen.navi;

import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

public class CheckCDMA
{
	
	public int GetCellInfo( CellLocation cell , TelephonyManager telMgr , 
			                int nMCC , int nMNC , int nLAC , int nCID )
	{
		int ref = 0;
		if( cell instanceof CdmaCellLocation )
		{
			CdmaCellLocation cellLoc = ( CdmaCellLocation ) cell;						
			String strMCC = telMgr.getNetworkCountryIso();
			if( strMCC != null && strMCC.length() != 0 )
			{
				// A country string that is not a number is ignored, and the result is still 1.
				try
				{
					nMCC = Integer.parseInt( strMCC );
				}
				catch( NumberFormatException e )
				{
				}
				nMNC = cellLoc.getSystemId();
				nLAC = cellLoc.getNetworkId();
				nCID = cellLoc.getBaseStationId();
				ref = 1;
			}
		}
		return ref;
	}
}
