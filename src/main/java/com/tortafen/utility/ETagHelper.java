/*
 * Estimates an electronic toll fare for a route by walking its guide entries and pairing highway
 * entry junctions with exit junctions read from two text files. getETagFare loads both junction
 * lists on every call, countFare prices each charged segment, and countLongDistDiscount subtracts
 * a discount on the total charged distance above a threshold. IsSupportETagFunc decides whether
 * the feature applies, based on debug mode or the map version.
 */
package com.tortafen.utility;

import android.content.Context;
import android.util.Log;

import com.tortafen.model.navi.EX_RG_GUIDE_INFO;
import com.tortafen.model.navi.JunctionInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ETagHelper {
	
	private static final String TAG = "ETagHelper";
	
	/**
	 * Road numbers, compared against kwt_RoadNo, on which an exit segment is charged.
	 */
	private static final int HIGHWAY_1 = 1;
	private static final int HIGHWAY_3 = 3;
	private static final int HIGHWAY_5 = 5;
	
	private static final float ETAG_DISCOUNT = 0.9f;
	private static final float VEHICLE_RATE_CAR = 1.2f;
	private static final float VEHICLE_RATE_BIG_TRUCK = 1.5f;
	private static final float LONG_DIST_CAR = 0.9f;
	private static final float LONG_DIST_BIG_TRUCK = 1.12f;
	/**
	 * These are in junction mileage units, which countFare turns into fare by dividing by 1000.
	 * They set the discount threshold and the longest segment that stays free.
	 */
	private static final int LONG_DIST_DISCOUNT_DISTANCE = 200000;
	private static final int NO_CHARGE_DIST = 1000;
	
	private static final long ETAG_SUPPORT_DB_VER = 20141017;
	
	
	public static int getETagFare(Context ctx, ArrayList<EX_RG_GUIDE_INFO> GuideInfoList, int Vehicle)
	{
		ArrayList<JunctionInfo> entryList = getEntryList(ctx);
		ArrayList<JunctionInfo> exitList = getExitList(ctx);
		
		JunctionInfo entryJunction = null;
		JunctionInfo exitJunction = null;
		
		int totalChargeDist = 0;
		float totalFare = 0f;
		boolean needCharge = false;
		int HighwayNo = 0;
		
		for(int i = 0; i < GuideInfoList.size(); i++)
		{
			EX_RG_GUIDE_INFO guideInfo = GuideInfoList.get(i);
			// If an entry is pending and this element leaves that highway, the pending entry is
			// dropped so that a new entry can be searched for below on this same element.
			if(entryJunction != null && exitJunction == null)
			{
				if(guideInfo.getHighwayNo() == 0 || guideInfo.getHighwayNo() != HighwayNo)
					entryJunction = null;
			}
			
			if(entryJunction == null)
			{
				if(guideInfo.getHighwayNo() == 0)
					continue;
				else
				{
					// Entries are matched by absolute road ID; the first matching junction wins
					// and records which highway the trip is on.
					for(int k = 0; k < entryList.size(); k++)
					{
						if(Math.abs(guideInfo.kwt_RoadId) == entryList.get(k).getRoadID())
						{
							entryJunction = entryList.get(k);
							HighwayNo = guideInfo.getHighwayNo();
							break;
						}
					}
				}
			}
			
			// The exit search runs on the same element that may have just set the entry, and
			// leaving the highway here clears both junctions.
			if(entryJunction != null && exitJunction == null)
			{
				if(guideInfo.getHighwayNo() == 0 || guideInfo.getHighwayNo() != HighwayNo)
				{
					entryJunction = null;
					exitJunction = null;
					continue;
				}
				else
				{
					for(int k = 0; k < exitList.size(); k++)
					{
						if(Math.abs(guideInfo.kwt_RoadId) == exitList.get(k).getRoadID())
						{
							exitJunction = exitList.get(k);
							// Exits without mileage are discarded and the scan continues. A
							// mileage-bearing exit ends the scan, but needCharge is set only when
							// the road number is 1, 3 or 5.
							if(exitJunction.haveMileage())
							{
								if(guideInfo.kwt_RoadNo == HIGHWAY_1 ||
										guideInfo.kwt_RoadNo == HIGHWAY_3 ||
										guideInfo.kwt_RoadNo == HIGHWAY_5)
								{
									needCharge = true;
								}
								break;
							}
							else
							{
								exitJunction = null;
							}
						}
					}
				}
			}
			
			if(entryJunction != null && exitJunction != null)
			{
				// Segment length is the absolute mileage difference; for example, mileages 35000
				// and 50000 give 15000, which is charged because it exceeds 1000 and needCharge is
				// set. The exit then becomes the next entry, so consecutive exits chain into
				// successive segments.
				int dist = Math.abs(exitJunction.getMileage() - entryJunction.getMileage());
				if(needCharge && dist > NO_CHARGE_DIST)
				{
					totalChargeDist += dist;
					totalFare += countFare(dist, Vehicle);
				}
				
				entryJunction = exitJunction;
				exitJunction = null;
				needCharge = false;
			}
		}
		
		float longDistDiscount = countLongDistDiscount(totalChargeDist, Vehicle);
		// Math.round gives the nearest integer; for example, 300.5 − 15.0 = 285.5 returns 286.
		return Math.round(totalFare - longDistDiscount);
	}
	
	public static ArrayList<JunctionInfo> getEntryList(Context ctx)
	{
		// Each line becomes one JunctionInfo. On an IOException the list read so far is returned,
		// which is empty if the file could not be opened, and getETagFare then finds no entries
		// and returns 0.
		String fileName = DataDirectoryHelper.getCCTVEntryFilePath(ctx);
		
		ArrayList<JunctionInfo> entryList = new ArrayList<JunctionInfo>();
		try
		{
			BufferedReader in =
					new BufferedReader(
							new InputStreamReader(
									new FileInputStream(fileName), "UTF-8"));
			String line = in.readLine();
			while(line != null)
			{
				JunctionInfo thisJunction = new JunctionInfo(line);
				entryList.add(thisJunction);
				line = in.readLine();
			}
			
			in.close();
		}
		catch(IOException e)
		{
			if(DebugHelper.checkOpen())
				Log.d(TAG, "cant find 'ENTRY.txt' file");
		}
		
		return entryList;
	}
	
	public static ArrayList<JunctionInfo> getExitList(Context ctx)
	{
		// Same line format and failure handling as getEntryList.
		String fileName = DataDirectoryHelper.getCCTVExitFilePath(ctx);
		
		ArrayList<JunctionInfo> exitList = new ArrayList<JunctionInfo>();
		try
		{
			BufferedReader in =
					new BufferedReader(
							new InputStreamReader(
									new FileInputStream(fileName), "UTF-8"));
			String line = in.readLine();
			while(line != null)
			{
				JunctionInfo thisJunction = new JunctionInfo(line);
				exitList.add(thisJunction);
				line = in.readLine();
			}
			in.close();
		}
		catch(IOException e)
		{
			if(DebugHelper.checkOpen())
				Log.d(TAG, "cant find 'EXIT.txt' file");
		}
		
		return exitList;
	}
	
	/***
	 * 
	 * @param DistInMile // m to km
	 */
	private static float countFare(int DistInMile, int vehicle)
	{
		float result = 0.0f;
		if(DistInMile == 0)
		{
			result = 0.0f;
		}
		else
		{
			float normalRate = VEHICLE_RATE_CAR;
			if(vehicle == 4)
				normalRate = VEHICLE_RATE_BIG_TRUCK;

			// Floors to one decimal place; for example, 15000 for a car gives floor(15000 × 1.2 /
			// 100) / 10 = 18.0, and for vehicle 4 it gives 22.5.
			result = (float)Math.floor(DistInMile * normalRate / 100.0f) / 10.0f;
		}
		return result;
	}
	
	private static float countLongDistDiscount(int DistInMile, int vehicle)
	{
		float result = 0.0f;
		if(DistInMile <= LONG_DIST_DISCOUNT_DISTANCE)
		{
			result = 0.0f;
		}
		else
		{
			float normalRate = 0.0f;
			float longDistRate = 0.0f;
			
			if(vehicle == 4)
			{
				normalRate = VEHICLE_RATE_BIG_TRUCK;
				longDistRate = LONG_DIST_BIG_TRUCK;
			}
			else
			{
				normalRate = VEHICLE_RATE_CAR;
				longDistRate = LONG_DIST_CAR;
			}
			
			float longDist = DistInMile - LONG_DIST_DISCOUNT_DISTANCE;
			// Only distance beyond 200000 earns the rate difference; for example, 250000 for a car
			// gives about floor(50000 × 0.3 / 100) / 10 = 15.0.
			result = (float)Math.floor(longDist * (normalRate - longDistRate) / 100.0f) / 10.0f;
		}
		return result;
	}
	
	public static boolean IsSupportETagFunc(Context ctx)
	{
		// Debug mode always enables the feature. Otherwise a null version disables it, and any
		// other version string must parse as a long of at least ETAG_SUPPORT_DB_VER.
		if(DebugHelper.checkOpen())
		{
			return true;
		}
		else
		{
			String ver = ClientUpdateHelper.getMapVersion(ctx);
			if(ver == null)
				return false;
			else
			{
				long mapVer = Long.parseLong(ver);
				if(mapVer < ETAG_SUPPORT_DB_VER)
					return false;
				else
					return true;
			}
		}	
	}
}
