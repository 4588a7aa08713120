package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;

public class ObjPresident extends ObjHuman
{
	public static final int cfpHealthAbduct = FixedPoint.stringToFP("300");
	
	public static final int cPointsAbduct = 50000;
	public static final String strAbduct = getFullAbductString("PRESIDENT");
	
	public void reset()
	{
		super.reset();
	}

	public void initNewObj()
	{
		// Set before initHumanCommon, together with zero wander range and speeds, so the president
		// stays in place.
		isSentry = true;
		
		initHumanCommon(AnimData.eAnimSetPresident,
				2,	// tile hts	
				3,	// tile extents x - sprite_extents/2	 
				50000 * 1/2,	// points, 
				ObjPresident.cfpHealthAbduct,	// health
				0,	// heightabovesurface 
				0, // wander range 
				0, // walkspeed, 
				0, // run speed, 
				3,	// jacket
				7);	// head
		
		// These are assigned after initHumanCommon, so they are the final values: 50000 for
		// abducting and nothing for killing.
		pointsForAbducting = cPointsAbduct;
		pointsForKilling = 0;
	}

	public String getAbductString()
	{
		return strAbduct;
	}

}
