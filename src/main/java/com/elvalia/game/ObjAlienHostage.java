/*
 * Configures a human-type sentry object as a hostage that scores cPointsAbduct when abducted and
 * nothing when killed. A rescue bumps the game's rescued-alien count before the base handling. Any
 * death whose cause is not 2 posts a world text message.
 */
package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;

public class ObjAlienHostage extends ObjHuman
{
	public static final String strAbduct = "RESCUED ALIEN!";
	public static final String strAlienDied = "ALIEN DIED!";
	public static final int cPointsAbduct = 3000;
	public static final int cfpHealthAbduct = FixedPoint.stringToFP("112");

	@Override
	public void reset()
	{
		super.reset();
	}
	
	@Override
	public void initNewObj()
	{
		isSentry = true;
		
		initHumanCommon(AnimData.eAnimSetAlienHostage,
						2,
						3,
						1500,
						cfpHealthAbduct, 
						0,
						0,
						0,
						0,
						3,
						7);

		pointsForAbducting = ObjAlienHostage.cPointsAbduct;	
		pointsForKilling = 0;
	}
	
	@Override
	public String getAbductString()
	{
		return strAbduct;
	}
	
	@Override
	public void notifyAbductKill()
	{
		game.addRescuedAlien(); 
		super.notifyAbductKill();
	}
	
	@Override
	public void notifyDied(int cause)
	{
		// Only posts the message; the base notifyDied is not called.
		if(cause != 2) //Alert player to death of alien
			GameApp.gameScreen.addWorldTextMessageFixed(strAlienDied, -49088, false);
	}
}
