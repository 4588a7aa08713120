/*
 * A civilian human that is pure configuration. initNewObj passes fixed abduction rewards and a
 * wander range to initHumanCommon, picks random walk and run speeds per spawn, and uses subType 1
 * for a different jacket and head.
 */
package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;

public class ObjPolitician extends ObjHuman
{
	/**
	 * Fixed-point speeds parsed once at class load: walking 4 to 5, running 10 to 12, each passed
	 * through GameLogic.randRange per instance.
	 */
	public static final int cfpWalkSpeedMin = FixedPoint.stringToFP("4");
	public static final int cfpWalkSpeedMax = FixedPoint.stringToFP("5");
	public static final int cfpRunSpeedMin = FixedPoint.stringToFP("10");
	public static final int cfpRunSpeedMax = FixedPoint.stringToFP("12");
	
	public static final int cfpWanderRange = FixedPoint.stringToFP("16");
	
	public static final int cfpHealthAbduct = FixedPoint.stringToFP("112");
	
	public static final int cPointsAbduct = 5000;
	/**
	 * Built once when the class loads and returned by getAbductString.
	 */
	public static final String strAbduct = getFullAbductString("POLITICIAN");
	
	public void reset()
	{
		super.reset();
	}

	public void initNewObj()
	{
		// Passes half the abduction points: 5000 * 1 / 2 = 2500. subType 1 selects jacket 2 and
		// head 7; any other subType gives jacket -1 and head 2.
		initHumanCommon(AnimData.eAnimSetCivilianSuitMale,
				2,	// tile hts	
				3,	// tile extents x - sprite_extents/2	 
				ObjPolitician.cPointsAbduct * 1/2,	// points, 
				ObjPolitician.cfpHealthAbduct,	// health
				0,	// heightabovesurface 
				ObjPolitician.cfpWanderRange, 
				GameLogic.randRange(cfpWalkSpeedMin, cfpWalkSpeedMax), 
				GameLogic.randRange(cfpRunSpeedMin, cfpRunSpeedMax), 
				(subType == 1) ? 2 : -1,	// jacket
				(subType == 1) ? 7 : 2);	// head
	}

	public String getAbductString()
	{
		return strAbduct;
	}

}
