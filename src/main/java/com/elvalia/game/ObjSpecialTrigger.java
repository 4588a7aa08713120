/*
 * Invisible trigger object with a fixed collision box. Each idle update tests whether that box
 * touches the player. On a hit it removes the blocker spawner chosen by its subType, along with
 * that spawner's object, and then deletes itself. checkSpawner fills the two static spawner slots,
 * and it must have seen those spawners before a trigger fires.
 */
package com.elvalia.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ObjSpecialTrigger extends GameObj
{
	public static final int eTypeRemoveA51Blocker = 0;
	public static final int eTypeRemovePowerStationBlocker = 1;
	
	public static final int eNumTypes = 2;
	
	public static Spawner spawnerA51Blocker;
	public static Spawner spawnerPowerStationBlocker;
	
	public ObjSpecialTrigger()
	{
		super();
	}
	
	public void reset()
	{
		super.reset();
	}
	
	public void initNewObj()
	{
		objType = 5;
		
		animSet = -1;
		
		animState = 0;		
		initExtents(false);		
		collideType = 0;
		
		setAIState(2);
	}
	
	public void initCollExtents(boolean useCurrent)
	{		
	    // 1048576 is 16.0, so the box is 16 by 16 and centred on fpPos whatever useCurrent is.
	    int w = 1048576;
	    int h = 1048576;
	    
	    fpCollExtents[0] = fpPos[0] - (w>>1);
	    fpCollExtents[1] = fpPos[1] - (h>>1);
	    fpCollExtents[2] = w;
	    fpCollExtents[3] = h;
	    
	    fpCollExtentsOffset[1] = fpCollExtentsOffset[0] = 0;
	}
	
	public void aiUpdateStateIdle()
	{
		if(collExtentsTestObj(game.player))
		{
			trigger();
			requestDelete();
		}
	}
	
	public static void checkSpawner(Spawner s)
	{
		if(s.id == 224)
		{
			// 983040000 is 15000.0 in 16.16. Id-224 spawners to the right of that x go to the A51
			// slot, all others to the power station slot. A later spawner replaces an earlier one
			// in the same slot.
			if(s.fpPos[0] > 983040000)	spawnerA51Blocker = s;
			else						spawnerPowerStationBlocker = s;
		}
	}
	
	public void trigger()
	{
		forceTrigger(subType);
	}
	
	public static void forceTrigger(int _subType)
	{
		// Static, so a blocker can be removed without a trigger object; any other subtype does
		// nothing.
		switch(_subType)
		{
		case eTypeRemoveA51Blocker:
			ObjSpecialTrigger.spawnerA51Blocker.killSpawnerAndObject();
			break;
		case eTypeRemovePowerStationBlocker:
			ObjSpecialTrigger.spawnerPowerStationBlocker.killSpawnerAndObject();
			break;
		}
	}
	
	public void saveState(DataOutputStream outputStream)
			throws IOException
	{
		super.saveState(outputStream);
	}

	public void loadState(DataInputStream inputStream)
			throws IOException
	{
		super.loadState(inputStream);
	}
}
