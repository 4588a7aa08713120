/*
 * Sets up a pig as an abductable animal by passing its anim set, health and speeds to
 * initAnimalCommon. It plays a sound for grabbing, dropping and death before handing each state
 * change to the base class.
 */
package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;

public class ObjPig extends ObjAnimal
{
	public final static int		cfpWalkSpeedMin		= FixedPoint.stringToFP("2");
	public final static int		cfpWalkSpeedMax		= FixedPoint.stringToFP("3");
	public final static int		cfpRunSpeedMin		= FixedPoint.stringToFP("5");
	public final static int		cfpRunSpeedMax		= FixedPoint.stringToFP("6");

	public final static int		cfpWanderRange		= FixedPoint.stringToFP("16");

	public final static String	strAbduct			= getFullAbductString("PIG");

	public void reset()
	{
		super.reset();
	}

	public void initNewObj()
	{
		// Subtype 1 gets cfpHealthAbductDefault and a final argument of 0; other subtypes get 2.0
		// and -1. Speeds are rolled per spawn, for example a walk speed between 2.0 and 3.0.
		initAnimalCommon(AnimData.eAnimSetPig, 2, 3, 25, subType == 1 ? cfpHealthAbductDefault
				: 0x00020000, // 2.0f
				cfpWanderRange, GameLogic.randRange(cfpWalkSpeedMin, cfpWalkSpeedMax), GameLogic
						.randRange(cfpRunSpeedMin, cfpRunSpeedMax), subType == 1 ? 0
						: -1);
	}
	
	public String getAbductString()
	{
		return strAbduct;
	}
	
	protected void aiGotoStateGrabbed()
	{
		GameSoundManager.sfxPlayObject(this, 81);
		super.aiGotoStateGrabbed();
	}
	
	protected void aiGotoStateDropped()
	{
		GameSoundManager.sfxPlayObject(this, 148);
		super.aiGotoStateDropped();
	}
	
	protected void aiGotoStateDead()
	{
		GameSoundManager.playShipVox(163, false);
		GameSoundManager.sfxPlayObject(this, 149);

		super.aiGotoStateDead();
	}
}
