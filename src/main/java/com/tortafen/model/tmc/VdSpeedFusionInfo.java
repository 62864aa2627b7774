/*
 * Immutable pair of road id and speed; @Keep stops code shrinking from removing or renaming the
 * class.
 */
package com.tortafen.model.tmc;

import androidx.annotation.Keep;

@Keep
public class VdSpeedFusionInfo
{
	private int roadId;
	private int speed;

	public VdSpeedFusionInfo(int roadId, int speed)
	{
		this.roadId = roadId;
		this.speed = speed;
	}

	public int getRoadId()
	{
		return roadId;
	}

	public int getSpeed()
	{
		return speed;
	}
}
