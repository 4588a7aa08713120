/*
 * Scientist human set up by one initHumanCommon call. The call passes its anim set,
 * cfpHealthAbduct, cfpWanderRange, and walk and run speeds drawn per object from 4–5 and 10–12.
 * getAbductString returns a string built once when the class loads.
 */
package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;

public class ObjScientist extends ObjHuman
{
	public static final int cfpWalkSpeedMin	= FixedPoint.stringToFP("4");
	public static final int cfpWalkSpeedMax	= FixedPoint.stringToFP("5");
	public static final int cfpRunSpeedMin		= FixedPoint.stringToFP("10");
	public static final int cfpRunSpeedMax		= FixedPoint.stringToFP("12");
	public static final int cfpWanderRange		= FixedPoint.stringToFP(("16"));
	public static final int cfpHealthAbduct	= FixedPoint.stringToFP("112");
	
	public static final int	cPointsAbduct	= 3000;
	
	public static final String strAbduct = getFullAbductString("SCIENTIST");

	public ObjScientist()
	{
		super();
	}
	
	public void reset()
	{
		super.reset();
	}
	
	public void initNewObj()
	{
		// Only the last two arguments depend on subType: 2 and 7 for subType 1, otherwise -1 and
		// 2.
		initHumanCommon(AnimData.eAnimSetScientist,	
						2,
						3,
						1500,
						cfpHealthAbduct,
						0,
						cfpWanderRange,
						GameLogic.randRange(cfpWalkSpeedMin, cfpWalkSpeedMax),
						GameLogic.randRange(cfpRunSpeedMin, cfpRunSpeedMax),
						(subType == 1)?2:-1,
						(subType == 1)?7:2);
	}
	
	public String getAbductString()
	{
		return(strAbduct);
	}
}
