/*
 * Sheep animal set up by one initAnimalCommon call, with walk and run speeds drawn per object from
 * 2–3 and 5–6. Being grabbed plays a sound first, then runs the inherited grab handling.
 */
package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;

public class ObjSheep extends ObjAnimal
{
	public static final int cfpWalkSpeedMin 	= FixedPoint.stringToFP("2");
	public static final int cfpWalkSpeedMax		= FixedPoint.stringToFP("3");
	public static final int cfpRunSpeedMin		= FixedPoint.stringToFP("5");
	public static final int cfpRunSpeedMax		= FixedPoint.stringToFP("6");
	public static final int cfpWanderRange		= FixedPoint.stringToFP("16");
	
	public static final String strAbduct = getFullAbductString("SHEEP");
	
	public ObjSheep()
	{
		super();
	}
	
	public void reset()
	{
		super.reset();
	}
	
	public void initNewObj()
	{
		initAnimalCommon(AnimData.eAnimSetSheep,	
						 2,
						 3,
						 25,
						 (subType == 1)?cfpHealthAbductDefault:131072,
						 cfpWanderRange,
						 GameLogic.randRange(cfpWalkSpeedMin, cfpWalkSpeedMax),
						 GameLogic.randRange(cfpRunSpeedMin, cfpRunSpeedMax),
						 (subType == 1)?0:-1);
	}
		
	public String getAbductString()
	{
		return(strAbduct);
	}
	
	protected void aiGotoStateGrabbed()
	{
		// The sound is requested before the inherited grab transition runs.
		GameSoundManager.sfxPlayObject(this, 72);
		
		super.aiGotoStateGrabbed();
	}
}
