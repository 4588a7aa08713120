/*
 * Soldier human that switches to an attack state when it is on screen, not falling, the game is
 * not dying, and it can see the player or the claw. In the attack state it stops, faces the player
 * and counts down a random shot timer. Each expiry that passes safeToShoot starts the shoot
 * animation at double rate, and updateAnimation launches a rocket when that animation reaches
 * cShotFrame. After cNumShots shots it leaves the state. Aim predicts the player's position and is
 * clamped to within the max angle of straight ahead. The static fpMuzzlePos and inherited tempPos
 * are scratch arrays shared by these calls.
 */
package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.lib.sys.VecMath;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ObjSoldier extends ObjHuman
{
	public static final int cfpWalkSpeedMin	= FixedPoint.stringToFP("4");
	public static final int cfpWalkSpeedMax	= FixedPoint.stringToFP("5");
	public static final int cfpRunSpeedMin		= FixedPoint.stringToFP("10");
	public static final int cfpRunSpeedMax		= FixedPoint.stringToFP("12");
	public static final int cfpWanderRange		= FixedPoint.stringToFP(("16"));
	
	public static final int	cNumShots			= 3;
	public static final int	cfpShotTimeMin		= FixedPoint.stringToFP("0.2");
	public static final int	cfpShotTimeMax		= FixedPoint.stringToFP("0.4");
	public static final int	cfpMuzzleOffsetX	= FixedPoint.stringToFP("1.3");
	public static final int	cfpMuzzleOffsetY	= FixedPoint.stringToFP("-1.8");
	public static final int	cfpMaxShotAngle		= FixedPoint.stringToFP("57");
	/**
	 * X and Y components of the direction at the maximum shot angle, both read from the sine
	 * table; checkClampAimDir puts them in place when the aim is too steep.
	 */
	public static final int cfpMaxShotAngleXDir	= FixedPoint.sinLut(cfpMaxShotAngle+4194304);
	public static final int cfpMaxShotAngleYDir	= FixedPoint.sinLut(cfpMaxShotAngle);
	public static final int cfpMinShootDist		= FixedPoint.stringToFP("10");
	/**
	 * This is 10.0 squared: (655360*655360)>>16 = 6553600, which is 100.0. It is compared with
	 * distsq2d, so no square root is needed.
	 */
	public static final int cfpMinShootDist2	= (int) (((long)cfpMinShootDist*(long)cfpMinShootDist)>>16);
	
	public static final int cfpHealthNormal	= FixedPoint.stringToFP("20");
	public static final int cfpHealthAbduct	= FixedPoint.stringToFP("56");
	
	public static final int	cPointsNormal	= 200;
	public static final int cHealthPerc		= 4;
	
	public static final int cShotFrame		= 10;
	
	/**
	 * Shared by every soldier and overwritten by each getMuzzlePos call.
	 */
	public static int[] fpMuzzlePos = new int[2];
	
	public static final String strAbduct = getFullAbductString("SOLDIER");
	
	public int fpShotTimer;
	public int shotCount;
	
	public ObjSoldier()
	{
		super();
	}
	
	public void reset()
	{
		super.reset();
		
		fpShotTimer = 0;
		shotCount = 0;
	}
	
	public void initNewObj()
	{
		initHumanCommon(AnimData.eAnimSetSoldier,	
						2,
						3,
						cPointsNormal,
						(subType == 1)?cfpHealthAbduct:cfpHealthNormal,
						cHealthPerc,
						cfpWanderRange,
						GameLogic.randRange(cfpWalkSpeedMin, cfpWalkSpeedMax),
						GameLogic.randRange(cfpRunSpeedMin, cfpRunSpeedMax),
						(subType == 1)?1:-1,
						(subType == 1)?7:5);
	}

	public String getAbductString()
	{
		return(strAbduct);
	}
	
	protected void checkEvadeOrAttack()
	{	
		if(!falling && onScreen)
		{
			if(game.gameState != GameLogic.eStateDying)
			{
				boolean attack=false;
				
				// The soldier attacks if either the player's position or the claw position is
				// inside the attack view box.
				if(canSeePoint(game.player.fpPos, cfpAttackViewSizeX, cfpAttackViewSizeY, cfpAttackViewSizeX, cfpAttackViewSizeY))
					attack = true;
				else if(canSeePoint(game.player.fpPosClaw, cfpAttackViewSizeX, cfpAttackViewSizeY, cfpAttackViewSizeX, cfpAttackViewSizeY))
					attack = true;
				
				if(attack)
					setAIState(8);
			}
		}
	}
	
	protected void aiGotoStateAttack()
	{
		fpCurrentMoveSpeed = 0;
		fpVel[0] = 0;
		setAnimState(1);
		setMoveType(0, currentMoveDirRight);
		
		// Random delay of 0.2–0.4 before the first shot, halved to 0.1–0.2 for elite soldiers.
		fpShotTimer = GameLogic.randRange(cfpShotTimeMin, cfpShotTimeMax);
		
		if(isElite)
			fpShotTimer >>= 1;
		
		shotCount = cNumShots;
	}
	
	protected void aiUpdateStateAttack()
	{
		checkForObstaclesAndHazards();
		
		updateBasicMovement();
		
		if(!falling && onScreen)
		{			
			// While the shoot animation plays, the soldier only waits for it to end, then goes
			// back to anim 1.
			if(animState == 6)
			{
				if(checkAnimFinished())
				{
					setAnimState(1);
					setMoveType(0, currentMoveDirRight);
					fpAnimScaleRate = 65536;	// reset scale to restore speed
				}
			}
			
			else if(game.gameState != GameLogic.eStateDying)
			{
				if(dangerLeft || dangerRight)
					setAIState(7);
				
				else
				{
					facingRight = fpPos[0] < game.player.fpPos[0];
							
					fpShotTimer -= GameApp.fp_deltatime;
					
					// If the timer runs out with no shots left, the soldier leaves the attack
					// state. If the shot is not safe, the timer stays at or below zero, so the
					// check repeats on every update.
					if(fpShotTimer <= 0)
					{
						if(shotCount <= 0)
						{
							setAIState(3);
						}	
						
						else if(safeToShoot())
						{							
							fpShotTimer = GameLogic.randRange(cfpShotTimeMin, cfpShotTimeMax);
							
							if(isElite)
								fpShotTimer >>= 1;
							
							shotCount--;
							
							setAnimState(6);
							// 131072 is 2.0, which doubles the animation rate; the rocket itself
							// is spawned later, on cShotFrame.
							fpAnimScaleRate = 131072;
							
							GameSoundManager.soldierShooting(this);
							
							fpVel[0] = 0;
						}
					}
				}
			}
		}
	}
	
	protected void fireWeapon()
	{
		getMuzzlePos(fpMuzzlePos);
		
		int launchSpeed = ObjRocket.getLaunchSpeed(0);
		
		// Aims at the player's predicted position from its velocity and the rocket launch speed,
		// then clamps. tempPos is recomputed here because safeToShoot leaves the ray endpoint in
		// it.
		getInterceptDirection(tempPos, fpMuzzlePos, launchSpeed, game.player.fpPos, game.player.fpVel);
		
		checkClampAimDir(tempPos);
		
		ObjRocket.spawn(ObjRocket.eTypeRocketLauncher, fpMuzzlePos, tempPos, uid);
	}
	
	public void getMuzzlePos(int[] out)
	{
		out[0] = fpPos[0] + (facingRight?cfpMuzzleOffsetX:-cfpMuzzleOffsetX);
		out[1] = fpPos[1] + cfpMuzzleOffsetY;
	}
	
	protected void checkClampAimDir(int[] dir)
	{
		// dir points at the target only; clamp it to straight ahead +/- the max shot angle
		
		if((dir[0] < 0) == facingRight)
		{
			dir[0] = -dir[0];
		}
			
		// A small horizontal part means a steep aim. It is replaced by the max-angle direction,
		// keeping the vertical sign; a zero y takes the negative value. For example, facing right
		// with x = -0.6 is first mirrored to 0.6, then clamped if 0.6 is still below
		// cfpMaxShotAngleXDir.
		if(((dir[0]<0)?-dir[0]:dir[0]) < cfpMaxShotAngleXDir)
		{
			dir[0] = facingRight?cfpMaxShotAngleXDir:-cfpMaxShotAngleXDir;
			dir[1] = (dir[1]>0)?cfpMaxShotAngleYDir:-cfpMaxShotAngleYDir;
		}
	}
	
	public boolean safeToShoot()
	{
		boolean isSafe = true;
		
		// first check if the direction to the player is 'safe' to shoot
		getMuzzlePos(fpMuzzlePos);
		
		int launchSpeed = ObjRocket.getLaunchSpeed(0);
		
		getInterceptDirection(tempPos, fpMuzzlePos, launchSpeed, game.player.fpPos, game.player.fpVel);
		
		checkClampAimDir(tempPos);
		
		// The player is closer than 10.0 to the muzzle.
		if(VecMath.distsq2d(fpMuzzlePos, game.player.fpPos) < cfpMinShootDist2)
		{
			isSafe = false;
		}
			
		else
		{
			CollRequest req = tempReq;
			req.set(1792, -1, uid);
			
			// The ray runs from the muzzle out to 10 times the aim direction; any hit found by the
			// request along it blocks the shot.
			tempPos[0] = fpMuzzlePos[0] + (int) (((long)tempPos[0]*cfpMinShootDist)>>16);
			tempPos[1] = fpMuzzlePos[1] + (int) (((long)tempPos[1]*cfpMinShootDist)>>16);
			
			if(world.testRay(req, fpMuzzlePos, tempPos))
				isSafe = false;
		}
				
		return(isSafe);
	}
	
	// fires on the shot frame of the shoot anim
	public void updateAnimation()
	{
		int oldFrame = animSprite.frame;
		
		super.updateAnimation();
		
		int newFrame = animSprite.frame;
		
		// Comparing the frame before and after the base update makes the shot fire once, when
		// cShotFrame is entered, rather than on every update that shows that frame.
		if(oldFrame != newFrame)
		{	
			if(animState == 6 && newFrame == cShotFrame)
			{				
				if(safeToShoot())
					fireWeapon();
				
				fpAnimScaleRate = 65536;	// reset scale to restore speed
			}
		}
	}
	
	public void notifyDied(int cause)
	{
		// Every cause except 2 produces a smoke cloud, a large explosion, a rocket blast radius,
		// and a sound picked by randRange(1, 3).
		if(cause != 2)
		{
			GameScreen.effects.create(Effects.ePresetSmokeCloud, 4, fpPos, 131072);
			GameScreen.effects.create(Effects.ePresetLargeExplosion, 1, fpPos, 65536);
			ObjBlastRadius.spawn(ObjBlastRadius.eTypeRocket, fpPos, -1);
			GameSoundManager.sfxPlayObject(this, GameLogic.randRange(1, 3));
		}
	}
	
	public void saveState(DataOutputStream outputStream)
			throws IOException
	{
		super.saveState(outputStream);

		outputStream.writeInt(fpShotTimer);
		outputStream.writeInt(shotCount);
	}

	public void loadState(DataInputStream inputStream)
			throws IOException
	{
		super.loadState(inputStream);

		fpShotTimer = inputStream.readInt();
		shotCount = inputStream.readInt();
	}
	
	// temp abductable stuff ///////////////////////////////////////////////////
	
	public void enableTempAbductable()
	{
		// Switches to the values initNewObj uses for subType 1 and marks the soldier as an
		// abduction target; disableTempAbductable restores cfpHealthNormal and priority 5.
		fpHealthForKilling 		= cfpHealthAbduct;
		grabPriority			= 7;
		
		setAbductionTarget(1);
	}
	
	public void disableTempAbductable()
	{
		fpHealthForKilling 		= cfpHealthNormal;
		grabPriority			= 5;
	}
}
