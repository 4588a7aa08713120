/*
 * A missile salvo that is armed by holding and fired on release. press() with ammo starts a ring
 * of placeholder missiles around the player, and update() grows its radius to full, then holds it.
 * release() spends ammo and switches to firing, where update() launches one missile per interval
 * from ring slot missileCounter. Each shot targets the highest-priority on-screen object, up to a
 * per-type missile cap. draw() shows the slots not yet fired.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.lib.sys.VecMath;
import com.elvalia.platform.graphics.fgolGraphics;

import java.util.Vector;

public class MissileWeapon extends BasicWeapon
{
	private static final int cMaxTargetTypes = 12;
	public static final int cfpArrangeExpandDuration = 65536 / 6;
	public static final int cfpArrangeHoldDuration = 65536 / 4;
	public static final int cfpMissileFiringDuration = 65536 * 3;
	public static final int cfpRadius = 65536 * 3;
	public static final int eFireStateNone = 0;
	public static final int eFireStateArrangeExpand = 1;
	public static final int eFireStateArrangeHold = 2;
	public static final int eFireStateFiring = 3;
	
	/**
	 * Missiles per ship upgrade. animSprites is sized from this value at construction.
	 */
	public static final int[] cNumMissiles = { 7, 8, 9, 9, 9 };
	
	public int fpMissileFiringTimer = 0;
	public int fpMissileFiringIntervalTimer = 0;
	private int missileCounter = 0;
	private int fireState = eFireStateNone;
	private TargetType [] targetTypes = new TargetType[cMaxTargetTypes];
	private int numTargetTypes = 0;
	private int [] tempPos = new int[2];
	private int [] tempDir = new int[2];
	private int fpCircleRadius = 0;
	private int fpCircleExpandTimer = 0;
	private int fpCircleHoldTimer = 0;
	private AnimSprite [] animSprites;

	private ImageSequence imgSeq;
	
	public static int getMaxMissiles()
	{
		return cNumMissiles[ScreenUpgrades.ship];
	}
	
	/**
	 * Time between shots. Example: seven missiles give 196608 / 7 = 28086.
	 */
	public static int getFiringInterval()
	{
		return cfpMissileFiringDuration / cNumMissiles[ScreenUpgrades.ship];
	}
	
	/**
	 * Splits the full turn 0x01000000 evenly; with seven missiles each slot is 2396745 apart.
	 */
	public static int getAngleInterval()
	{
		return (0x01000000 / cNumMissiles[ScreenUpgrades.ship]);
	}

	public MissileWeapon()
	{
		int numMissiles = getMaxMissiles();
		animSprites = new AnimSprite[numMissiles];
		for (int i = 0; i < numMissiles; i++)
			animSprites[i] = new AnimSprite();
		
		imgSeq = AnimData.animSets[AnimData.eAnimSetRocket2][0];
		
		// When priorities tie, the later entry wins, because matching compares with >=.
		numTargetTypes = 0;
		// Target types the missiles can lock on to
		targetTypes[numTargetTypes++] = new TargetType(256, -1, -1, 3, 5);
		targetTypes[numTargetTypes++] = new TargetType(16, 16384, -1, 3, 3);
		targetTypes[numTargetTypes++] = new TargetType(8, 268435456, -1, 3, 3);		
		targetTypes[numTargetTypes++] = new TargetType(4, 4198400, 1, 3, 2);
		targetTypes[numTargetTypes++] = new TargetType(16, -1, -1, 2, 1);
		targetTypes[numTargetTypes++] = new TargetType(4, -1, 1, 2, 1);
		targetTypes[numTargetTypes++] = new TargetType(8, -1, -1, 2, 1);
		targetTypes[numTargetTypes++] = new TargetType(64, -1, -1, 1, 1);
		targetTypes[numTargetTypes++] = new TargetType(32, 32768, -1, 1, 1);
	}
	
	// Returns the highest-priority visible target and its target type
	public Vector acquireTargetForMissile()
	{
		// Holds the object and then its type; both are null when nothing matches.
		Vector result = new Vector();
		
		Vector v = GameLogic.world.vecObjectList;
		int n = v.size();
		
		GameObj highestPriorityObj = null;
		TargetType bestTargetType = null;
		
		for( int i = 0; i < n; i++)
		{
				GameObj obj = (GameObj) v.elementAt(i);
				
				// Deleted, off-screen and abduction-target objects are never chosen.
				if( obj.deleted )
					continue;
				if( !obj.onScreen )
					continue;
				
				if( obj.isAbductionTarget)
					continue;
				
				// Try to match one of my target types to this object
				TargetType bestTT = null;
				for( int j = 0; j < numTargetTypes; j++)
				{
					TargetType tt = targetTypes[j];
					if( tt.isMatch(obj))
					{
						if( bestTT == null || tt.priority >= bestTT.priority)
							bestTT = tt;
					}
				}
				if( bestTT != null )
				{
					// On a tie, the later object in the world list replaces the earlier one.
					if( bestTargetType == null || bestTT.priority >= bestTargetType.priority)
					{
						bestTargetType = bestTT;
						highestPriorityObj = obj;
					}
				}
		}
		
		result.add(highestPriorityObj);
		result.add(bestTargetType);
		return result;
	}
	

	public boolean fire(int missileNumber)
	{
		boolean result = false;
		Vector resultVec = acquireTargetForMissile();
		GameObj targetObj = (GameObj)resultVec.elementAt(0);
		TargetType targetType = (TargetType)resultVec.elementAt(1);

		// A type is set whenever an object is, so the cap check only runs on a real target.
		if (targetObj != null && targetObj.numMissilesFiredAtMe < targetType.maxMissiles)
		{
			GameObj player = GameLogic.player;
			// Adds a quarter turn (0x00400000), then masks to 24 bits. x uses sin, and y subtracts
			// sin shifted a quarter turn (cos), so slot 0 sits straight above the player if y
			// grows downward.
			int fpCurrentAngle = ((0x00400000) + (missileNumber * getAngleInterval())) & 0x00ffffff;
			tempPos[0] = player.fpPos[0] + (int) (((long) cfpRadius * (long) FixedPoint.sinLut(fpCurrentAngle)) >> 16);
			tempPos[1] = player.fpPos[1] - (int) (((long) cfpRadius * (long) FixedPoint.sinLut(0x00400000 + fpCurrentAngle)) >> 16);
			// The launch direction points outward from the player through the spawn point.
			tempDir[0] = tempPos[0] - player.fpPos[0];
			tempDir[1] = tempPos[1] - player.fpPos[1];
			
			ObjRocket.spawn(ObjRocket.eTypeMissilePlayer, tempPos, tempDir, player.uid, targetObj);
			
			targetObj.numMissilesFiredAtMe++;
			result = true;
		}
		
		return result;
	}
	
	public void press()
	{
		super.press();
		// Arms only from idle, and only with ammo.
		if( fireState == eFireStateNone && ScreenUpgrades.getAmmoCount() > 0 )
		{
			fireState = eFireStateArrangeExpand;
			
			// Spawn all hud missile sprites
			if (imgSeq != null)
			{
				for (int i = 0; i < getMaxMissiles(); i++)
					animSprites[i].startAnim(imgSeq, 0, true, false, false, 0x10000);
			}
			
			fpCircleExpandTimer = 0;
			fpCircleHoldTimer = 0;
			fpCircleRadius = 0;
		}
	}
	
	
	public void release()
	{
		super.release();
		if( fireState == eFireStateArrangeExpand || fireState == eFireStateArrangeHold )
		{
			// Ammo is spent on release; if that fails, the weapon returns to idle.
			if( ScreenUpgrades.useAmmo() )
			{
				if( fireState == eFireStateArrangeExpand )
				{
					// Releasing mid-expand snaps the ring to full radius before launch.
					fpCircleRadius = cfpRadius;
				}
				
				fireState = eFireStateFiring;
				// The interval timer is not cleared here, so the first shot's delay depends on any
				// value left from before.
				missileCounter = 0;
				fpMissileFiringTimer = 0;
			}
			else
			{
				reset();
			}
		}
	}
	
	public void reset()
	{
		super.reset();
		fireState = eFireStateNone;
		fpCircleExpandTimer = 0;
		fpCircleHoldTimer = 0;
		fpCircleRadius = 0;	
	}
	
	public void draw(fgolGraphics g)
	{
		super.draw(g);
		if( fireState != eFireStateNone)
		{
			for(int i = 0; i < getMaxMissiles(); i++)
			{
				boolean drawFakeMissile = true;
				
				if( fireState == eFireStateFiring )
				{
					// Don't draw missiles that we've already fired.
					if( i >= missileCounter)
					{	
						// Slots below missileCounter have already launched and are hidden.
						drawFakeMissile = true;
					}
					else
					{
						drawFakeMissile = false;
					}
				}
				

				if( drawFakeMissile)
				{
					int fpCurrentAngle = ((0x00400000) + (i * getAngleInterval())) & 0x00ffffff;
					GameObj player = GameLogic.player;
					tempPos[0] = player.fpPos[0] + (int) (((long) fpCircleRadius * (long) FixedPoint.sinLut(fpCurrentAngle)) >> 16);
					tempPos[1] = player.fpPos[1] - (int) (((long) fpCircleRadius * (long) FixedPoint.sinLut(0x00400000 + fpCurrentAngle)) >> 16);
					tempDir[0] = tempPos[0] - player.fpPos[0];
					tempDir[1] = tempPos[1] - player.fpPos[1];
					VecMath.norm2d(tempDir, tempDir);
					// Converts the ring point from world to screen coordinates before painting.
					TiledLevel.worldToScreenPos(tempPos, tempPos);
					
					// Rotate the sprite
					int fpAngle = (i * getAngleInterval()) & 0x00ffffff;
					animSprites[i].fpRot = fpAngle;
					animSprites[i].blendMode = 0;
					animSprites[i].paint(g, tempPos[0], tempPos[1]);
				}				
			}
		}	
	}
	
	public void update()
	{
		super.update();

		if( fireState == eFireStateArrangeExpand )
		{

				fpCircleExpandTimer += GameApp.fp_deltatime;
				// Progress as a 16.16 fraction, capped at 1.0. Example: at half the duration it is
				// 0x8000, giving a radius of 1.5.
				int fpExpandProportion = (int)(((long)fpCircleExpandTimer << 16) / cfpArrangeExpandDuration);
				if( fpExpandProportion >= 0x10000 )
					fpExpandProportion = 0x10000;

				fpCircleRadius = (int)((fpExpandProportion * (long) cfpRadius) >> 16);
				if( fpCircleExpandTimer > cfpArrangeExpandDuration )
				{
					fireState = eFireStateArrangeHold;
				}
						
		}

		// awaiting next command
		if( fireState == eFireStateArrangeHold )
		{
			fpCircleHoldTimer += GameApp.fp_deltatime;
			// The radius is held at full while waiting for release.
			fpCircleRadius = cfpRadius;
		}

		// firing the missiles one at a time
		if( fireState == eFireStateFiring )
		{
			fpMissileFiringIntervalTimer += GameApp.fp_deltatime;
			if( fpMissileFiringIntervalTimer > getFiringInterval() )
			{
				fpMissileFiringIntervalTimer = 0;
				// If no target is found, the same slot is tried again next interval, so the salvo
				// waits until a target appears.
				boolean didShoot = fire(missileCounter);
				if(didShoot)
				{
					missileCounter++;
					// Once every slot has fired, the weapon returns to idle.
					if( missileCounter == getMaxMissiles() )
					{
						// all missiles fired
						fireState = eFireStateNone;
					}
				}
			}
		}
	
	}
}
