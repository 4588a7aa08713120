/*
 * Drives a two-part tank enemy: a wheeled base that patrols or chases, and a turret whose gun aims
 * at and fires rockets at the player. Each frame, process runs the inherited AI, which calls the
 * wander, grabbed or attack update; these set desired facings and speeds, then call updateTurning,
 * updateDriving and updateAiming. updateMovement and notifyMovedWhileGrabbed then call
 * refreshGunTransform, which recomputes the gun centre, muzzle and direction. paint,
 * okayToFireWeapon and fireWeapon read those values. Speeds, timers and distances are 16.16 fixed
 * point, and angles wrap at 0x1000000, so 8388608 is a half turn and 4194304 a quarter turn.
 */
package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.lib.sys.VecMath;
import com.elvalia.platform.graphics.fgolGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ObjTank extends ObjInteractive
{
	/**
	 * Turret and gun have their own sprites, drawn on top of the inherited body sprite. They are
	 * set to null only by removeRefs when the object is not being recycled.
	 */
	public AnimSprite sprTurret = new AnimSprite();
	public AnimSprite sprGun = new AnimSprite();

	public int fpTopSpeed;
	public int fpDesiredSpeed;
	public int fpAccelleration;				// MPS2
	public int fpMaxDrivingForce;
	public boolean forceStopped;
	public int fpDrivingPauseTimer;
	public int fpAIWanderXMin;
	public int fpAIWanderXMax;
	public boolean wanderDirRight;					// Walking right or left
	public boolean baseDesiredDirRight;
	public boolean turretFacingRight;
	public boolean baseTurning;
	public boolean turretTurning;
	public boolean turretDesiredDirRight;
	
	/**
	 * Kept between cfpLocalRotMin and 0 by updateAiming, and moved back to 0 before the turret may
	 * start a turn.
	 */
	public int fpGunLocalRot;				// Angle of the gun relative to the turret.
	public int fpGunRecoilDist;
	public int[] fpGunCentre = new int[2];		// Long-axis origin of the gun
	public int[] fpGunMuzzle = new int[2];		// Origin of the muzzle
	public int[] fpGunDir = new int[2];
	public int fpGunRot;
	public int fpGunDesiredLocalRot;
	public boolean topDestroyed;
	/**
	 * Seconds left before the next shot may fire; okayToFireWeapon refuses while it is non-zero.
	 */
	public int fpShotTimer;

	/**
	 * Copied from the player's position and velocity at the start of each attack update, then read
	 * by the aiming and patrol code.
	 */
	public int[] fpAimTargetPos = new int[2];
	public int[] fpAimTargetVel = new int[2];
	public boolean recoilBack;
	
	public boolean driving;				// True if the driving force was applied on the last update
	public int fpNotDrivingTime;			// Time for which we were not driving, used to prevent being stuck when not on a surface.
	public int fpPatrolDestX;
	public boolean patrolRight;
	public boolean stopped;
	public int fpStoppedTimer;
	public int fpGiveUpTimer;
	public boolean isElite;
	
	/**
	 * Set only while initNewObj runs, so getSpriteExtents skips the turret and gun before
	 * refreshGunTransform has placed them.
	 */
	public boolean initializing;

	/**
	 * One eighth of the 0x1000000 angle range; passed with twice its value to
	 * blendRotToFloorNormal.
	 */
	public static final int cfpFixRotRate				= 2097152;
	/**
	 * 212992 is 3.25 in 16.16, the gun pivot's distance from the tank centre along the turret's
	 * facing.
	 */
	public static final int cfpGunPivotX				= 212992;
	public static final int cfpGunPivotY				= 0;
	public static final int cfpWheelSlopDistance		= FixedPoint.stringToFP("0.2");
	public static final int cfpTankTopSpeed				= FixedPoint.stringToFP("16");
	public static final int cfpTankAccelleration		= FixedPoint.stringToFP("16");
	public static final int cfpTankMaxDrivingForce		= FixedPoint.stringToFP("128");
	public static final int cfpCollScanWidth			= FixedPoint.stringToFP("12");
	public static final int cfpDrivingPauseMin			= FixedPoint.stringToFP("0.4");
	public static final int cfpDrivingPauseMax			= FixedPoint.stringToFP("0.8");
	public static final int cfpAccellMaxRotSpeed		= FixedPoint.stringToFP("20");			// MPS
	public static final int cfpWanderRange				= FixedPoint.stringToFP("32");
	public static final int cfpGunLength				= FixedPoint.stringToFP("8.125");
	public static final int cfpGunRotSpeed				= FixedPoint.stringToFP("96");		// RPS
	public static final int cfpTurretTurnAnimScaleRate	= FixedPoint.stringToFP("2.5");
	public static final int cfpSeePlayerRange			= FixedPoint.stringToFP("30");
	public static final int cfpSeePlayerRange2			= (int)((long)cfpSeePlayerRange * cfpSeePlayerRange >> 16);
	public static final int cfpLocalRotMin				= FixedPoint.stringToFP("-25");
	public static final int cfpLocalRotMax				= FixedPoint.stringToFP("0");
	public static final int cfpShotTime					= FixedPoint.stringToFP("1.5");
	/**
	 * Elite tanks reload in half the time: 0.75 instead of 1.5.
	 */
	public static final int cfpShotTimeElite			= cfpShotTime >> 1;
	public static final int cfpGunRecoilDist			= FixedPoint.stringToFP("1");
	public static final int cfpGunRecoilRateBack		= FixedPoint.stringToFP("8");
	public static final int cfpGunRecoilRateForwards	= FixedPoint.stringToFP("4");
	public static final int cfpMinShootDot				= FixedPoint.stringToFP("0.99");
	public static final int cfpMinShootDist				= FixedPoint.stringToFP("10");
	public static final int cfpMinShootDist2			= (int)((long)cfpMinShootDist * cfpMinShootDist >> 16);
	public static final int cfpAttackPatrolRange		= FixedPoint.stringToFP("40");
	public static final int cfpAttackGiveUpRange		= FixedPoint.stringToFP("50");
	public static final int cfpPatrolStopRange			= FixedPoint.stringToFP("2");
	public static final int cfpPatrolStopTime			= FixedPoint.stringToFP("1");
	public static final int cfpAttackGiveUpTime			= FixedPoint.stringToFP("2");
	public static final int cfpFixRotCloseFloorDot		= FixedPoint.stringToFP("0.99");
	public static final int cfpFixRotAttemptDot			= FixedPoint.stringToFP("0.9");

	/// -------------------------------------------------------------------------------------------------
	public void reset()
	{
		// Clears turning, gun, recoil and patrol state so a recycled object starts fresh. Sprites,
		// speeds and wander limits are set again by initNewObj.
		super.reset();
		forceStopped = false;
		fpDrivingPauseTimer = 0;
		baseTurning = false;
		turretTurning = false;
		fpGunLocalRot = 0;
		fpGunRecoilDist = 0;
		fpGunCentre[0] = fpGunCentre[1] = 0;
		fpGunRot = 0;
		topDestroyed = false;
		recoilBack = false;
		
		driving = false;
		fpNotDrivingTime = 0;
		patrolRight = false;
		stopped = false;
		fpStoppedTimer = 0;
		fpGiveUpTimer = 0;
	}

	/// -------------------------------------------------------------------------------------------------
	public void removeRefs(boolean forRecycle)
	{
		// Recycled tanks keep their turret and gun sprite objects for reuse; only a final removal
		// drops them.
		super.removeRefs(forRecycle);
		if (!forRecycle)
		{
			sprTurret = null;
			sprGun = null;
		}
	}

	/// -------------------------------------------------------------------------------------------------
	public void initNewObj()
	{
		// Raised before super.initNewObj so any extent query during the base setup ignores the
		// turret and gun.
		initializing = true;
		super.initNewObj();

		canRest = false;
		isElite = subType == eTypeTankElite;
		fpTopSpeed = cfpTankTopSpeed;
		fpMaxDrivingForce = cfpTankMaxDrivingForce;
		fpAccelleration = cfpTankAccelleration;
		fpDesiredSpeed = fpTopSpeed;
		
		playTurretAnim(AnimData.eAnimTurretBase, true, false, false);
		playGunAnim(AnimData.eAnimTurretGun, true, false, false);

		// Wander limits lie 16 units either side of the spawn x (half of the 32-unit range).
		fpAIWanderXMin = fpPos[0] - (cfpWanderRange >> 1);
		fpAIWanderXMax = fpPos[0] + (cfpWanderRange >> 1);
		wanderDirRight = facingRight;
		baseDesiredDirRight = facingRight;
		turretFacingRight = facingRight;
		turretDesiredDirRight = facingRight;
		fpGunDesiredLocalRot = 0;
		// Gun transform is computed last, after turret facing and local rotation are known, so the
		// first paint and extents use valid positions.
		setAIState(3);

		refreshGunTransform();

		initializing = false;
	}

	/// -------------------------------------------------------------------------------------------------
	public void process()
	{
		// Idle engine sound.
		if (!topDestroyed && game.gameState != GameLogic.eStateDying && game.gameSubState != GameLogic.eStateDyingGameOverMenu)
			GameSoundManager.sfxPlayObject(this, 89);
		// Engine sound stops once the top is destroyed or while the game is in its dying states.
		updateDrivingSound();

		super.process();
	}
	/// -------------------------------------------------------------------------------------------------
	protected void aiUpdateStateWander()
	{
		// A tank stopped by damage leaves wandering at once and does nothing else this frame.
		if (forceStopped)
		{
			setAIState(2);
		}
		else
		{
			// Patrolling.
			if (fpPos[0] < fpAIWanderXMin)
				wanderDirRight = true;
			else if (fpPos[0] > fpAIWanderXMax)
				wanderDirRight = false;
			// Direction flips only after the tank passes a limit, so it drives the full 32-unit
			// span between them.
			baseDesiredDirRight = wanderDirRight;
			
			// Keep looking straight ahead.
			if (!turretTurning)
				turretDesiredDirRight = facingRight;
			// Turning runs before driving so a base that has just started to turn does not get a
			// driving force the same frame.
			updateTurning();
			
			// Move to the left or the right.
			if (!baseTurning)
				updateDriving();

			checkEvadeOrAttack();
		}
	}
	/// -------------------------------------------------------------------------------------------------
	protected void aiUpdateStateGrabbed()
	{
		// Keep looking straight ahead.
		turretDesiredDirRight = baseDesiredDirRight;
		// The gun is levelled and driving cleared, so a grabbed tank neither aims nor counts as
		// driving.
		fpGunDesiredLocalRot = 0;
		driving = false;

		updateTurning();
	}
	/// -------------------------------------------------------------------------------------------------
	protected void aiGotoStateAttack()
	{
		fpShotTimer = 0;
		// With the destination set to the tank's own x, the first call to
		// updateAttackingDrivingLogic finds dx = 0 < 2 and stops the tank for one second before it
		// starts patrolling.
		fpPatrolDestX = fpPos[0];
		// Tank right of the player gives patrolRight = true, so the first patrol target is 40
		// units past the player on the tank's own side.
		patrolRight = fpPos[0] > game.player.fpPos[0];
		fpGiveUpTimer = 0;
		
	}
	/// -------------------------------------------------------------------------------------------------
	protected void aiUpdateStateAttack()
	{
		if (forceStopped)
		{
			setAIState(2);
		}
		else
		{
			// Give up attacking if the tank is tilted too far.
			int rot = ((fpRot + 8388608) & 0xffffff) - 8388608;
			if (rot < 0)
				rot = -rot;
			// 3145728 is three sixteenths of a full turn; a steeper tilt drops out of the attack
			// state.
			if (rot > 3145728)
			{
				setAIState(3);
			}
			else
			{
				int dt = GameApp.fp_deltatime;

				fpAimTargetPos[0] = game.player.fpPos[0];
				fpAimTargetPos[1] = game.player.fpPos[1];
				fpAimTargetVel[0] = game.player.fpVel[0];
				fpAimTargetVel[1] = game.player.fpVel[1];

				// Counts the reload down by the frame time and clamps it at zero, which
				// okayToFireWeapon requires exactly.
				if (fpShotTimer > 0)
				{
					fpShotTimer -= dt;
					fpShotTimer = fpShotTimer > 0 ? fpShotTimer : 0;
				}
				
				// Aim turret at player
				if (!turretTurning)
					turretDesiredDirRight = fpAimTargetPos[0] > fpPos[0];
				// Patrol logic sets baseDesiredDirRight first, so updateTurning can begin a base
				// turn this same frame.
				updateAttackingDrivingLogic();
				
				updateTurning();
				if (!baseTurning)
					updateDriving();	// Move to the left or the right.
				// Aiming runs after movement choices but reads the gun centre from the last
				// refreshGunTransform, so it aims from last frame's gun position.
				updateAiming();

				// Now fire the gun.
				if (okayToFireWeapon())
					fireWeapon();

				// Cannot attack because the player has gone out of range.
				int dx = fpPos[0] - (fpAimTargetPos[0]);
				// Absolute horizontal distance to the player, found by negating the difference
				// when it is negative.
				dx = dx < 0 ? -(fpPos[0] - (fpAimTargetPos[0])) : (fpPos[0] - (fpAimTargetPos[0]));
				// Player must stay more than 50 units away for over 2 seconds in a row; coming
				// back within range resets the timer.
				if (dx > cfpAttackGiveUpRange)
				{
					fpGiveUpTimer += GameApp.fp_deltatime;
					if (fpGiveUpTimer > cfpAttackGiveUpTime)
					{
						setAIState(3);
					}
				}
				else
				{
					fpGiveUpTimer = 0;
				}
			}
		}
	}

	/// -------------------------------------------------------------------------------------------------
	private void updateTurning()
	{
		int dt = GameApp.fp_deltatime;
		// A base turn runs in two halves: the turn animation plays forwards, then facingRight
		// flips and the same animation plays backwards. When that finishes with the facing
		// matched, the idle animation resumes and baseTurning clears.
		if (baseTurning)
		{
			// Find out if the base has finished turning.
			if (checkAnimFinished())
			{
				// We have finished turning the base, so face the direction we were aiming for.
				if (facingRight != baseDesiredDirRight)
				{
					// Turn 180 degrees.
					facingRight = baseDesiredDirRight;
					playAnim(AnimData.eAnimTurn, false, false, true);
				}
				else
				{
					// We have finished re-orienting the base.
					playAnim(AnimData.eAnimIdle, true, false, false);
					baseTurning = false;
				}
			}
		}
		else
		{
			// Find out if we need to begin turning now.
			if (facingRight != baseDesiredDirRight)
			{
				playAnim(AnimData.eAnimTurn, false, false, false);
				baseTurning = true;
			}
		}
			
		// The turret follows the same two-half sequence as the base, using its own sprite and
		// flags.
		if (turretTurning)
		{
			// Find out if the turret has finished turning.
			if (checkTurretAnimFinished())
			{
				if (turretFacingRight != turretDesiredDirRight)
				{
					// Turn 180 degrees.
					turretFacingRight = turretDesiredDirRight;
					playTurretAnim(AnimData.eAnimTurretTurn, false, false, true);
				}
				else
				{
					// We have finished re-orienting the turret.
					playTurretAnim(AnimData.eAnimTurretBase, true, false, false);
					turretTurning = false;
				}
			}
		}
		else
		{
			// Find out if we need to begin turning now.
			if (turretFacingRight != turretDesiredDirRight)
			{
				// Turret turn cannot start until the gun is level; each frame the gun moves toward
				// 0 by 96 times the frame time, and only at exactly 0 does the turn animation
				// begin.
				if (fpGunLocalRot != 0)
				{
					// Raise or lower the gun to the horizontal first, then turn it round.
					fpGunLocalRot = GameLogic.moveAngle(fpGunLocalRot, 0, (int)((long)cfpGunRotSpeed * dt >> 16));
				}
				else
				{
					playTurretAnim(AnimData.eAnimTurretTurn, false, false, false);
					turretTurning = true;
					if (onScreen)
						GameSoundManager.sfxPlayObject(this, 90);
				}
			}
		}
		
		// Rotate the gun.
		if (!turretTurning && turretFacingRight == turretDesiredDirRight)
		{
			// Gun tracks its desired angle only while the turret is settled facing the desired
			// way, at the same 96-per-second rate.
			if (fpGunDesiredLocalRot != fpGunLocalRot)
				fpGunLocalRot = GameLogic.moveAngle(fpGunLocalRot, fpGunDesiredLocalRot, (int)((long)cfpGunRotSpeed * dt >> 16));
		}
		
		// Process gun recoil
		if (recoilBack)
		{
			// Recoil goes back at 8 units per second up to 1 unit, about 0.125 s, then returns at
			// 4 per second, about 0.25 s. This shortens the gun centre and muzzle offsets in
			// refreshGunTransform.
			fpGunRecoilDist += (int)((long)cfpGunRecoilRateBack * dt >> 16);
			if (fpGunRecoilDist > cfpGunRecoilDist)
			{
				fpGunRecoilDist = cfpGunRecoilDist;
				recoilBack = false;
			}
		}
		if (!recoilBack && fpGunRecoilDist > 0)
		{
			fpGunRecoilDist -= (int)((long)cfpGunRecoilRateForwards * dt >> 16);
			fpGunRecoilDist = fpGunRecoilDist > 0 ? fpGunRecoilDist : 0;
		}
	}
	
	// Wheel details. First two elements are the wheel radius and off-centre height, the rest are the offsets.
	public static final int[] wheelDataTank = {
		FixedPoint.stringToFP("1"),
		FixedPoint.stringToFP("3.625"),
		-FixedPoint.stringToFP("6.875"),
		-FixedPoint.stringToFP("3.875"),
		-FixedPoint.stringToFP("0.875"),
		FixedPoint.stringToFP("2.25"),
		FixedPoint.stringToFP("5.5"),
	};

	/**
	 * Shared by every tank as scratch space, written and read within a single updateDriving call.
	 */
	public static int[] tempForceDir = new int[2];
	public static int[] tempForcePos = new int[2];
	public static int[] tempFloorNormal = new int[2];
	
	/// -------------------------------------------------------------------------------------------------
	private void updateDriving()
	{
		int dt = GameApp.fp_deltatime;
		int[] wheelData = wheelDataTank;
		// Seven entries leave five wheels, so the 128 maximum force is split into 25.6 per wheel.
		int numWheels = wheelData.length - 2;
		int rw = wheelData[0];
		int ryRight = wheelData[1];
		
		int fpDrivingForce = fpMaxDrivingForce / numWheels;
		boolean onFloor = false;
		
		// If we are going too fast, stop applying the drive force.
		int fpSpeed = VecMath.len2d(fpVel);
		// Slowdown band is one eighth of top speed: 2 units for a top speed of 16.
		final int cfpSlowdownRange = fpTopSpeed >> 3;
		if (fpSpeed > fpDesiredSpeed)
		{
			fpDrivingForce = 0;
		}
		else if (fpSpeed > fpDesiredSpeed - cfpSlowdownRange)
		{
			// Force fades linearly across the band. For a desired speed of 16 and a current speed
			// of 15, blend = (16 - 15) / 2 = 0.5, so each wheel gets half force.
			int blend = (int)(((long)(fpDesiredSpeed - fpSpeed) << 16) / cfpSlowdownRange);
			fpDrivingForce = (int)((long)fpDrivingForce * blend >> 16);
		}
		
		// Temporary braking when we have bumped into something.
		if (fpDrivingPauseTimer > 0)
		{
			// While the bump pause lasts, no force is applied. Once it reaches zero,
			// checkRecoverFromBlockedPath may pick a new patrol side. Otherwise the desired speed,
			// zeroed by the bump, climbs back toward top speed at fpAccelleration per second.
			fpDrivingForce = 0;
			fpDrivingPauseTimer -= dt;
			fpDrivingPauseTimer = fpDrivingPauseTimer > 0 ? fpDrivingPauseTimer : 0;
			if (fpDrivingPauseTimer == 0)
				checkRecoverFromBlockedPath();
		}
		else if (fpDesiredSpeed < fpTopSpeed)
		{
			fpDesiredSpeed = GameLogic.moveValue(fpDesiredSpeed, fpTopSpeed, (int)((long)fpAccelleration * dt >> 16));
		}
		
		// If we are going to run into anything, stop applying the drive force.
		CollPrimitive cp = collBody.primRough;
		int cw = cfpCollScanWidth;
		// Scan box runs from the tank's centre x to 12 units beyond the rough collision bounds on
		// the facing side. Vertically it spans from pmin[1] to one unit short of pmax[1].
		if (facingRight)
		{
			tempPos[0] = fpPos[0];
			tempPos[1] = cp.pmin[1];
			tempPos2[0] = cp.pmax[0] + cw;
			tempPos2[1] = cp.pmax[1] - (1 << 16);
		}
		else
		{
			tempPos[0] = cp.pmin[0] - cw;
			tempPos[1] = cp.pmin[1];
			tempPos2[0] = fpPos[0];
			tempPos2[1] = cp.pmax[1] - (1 << 16);
		}
		int typeFlags = 30;
		int count = world.gatherObjectsInAABB(foundObjList, tempPos, tempPos2, typeFlags);
		for (int i = 0; i < count; ++i)
		{
			GameObj obj = foundObjList[i];
			if (obj == this)
				continue;
			switch (obj.objClass)
			{
			case 0:
			case 2:
			case 3:
			case 8:
			case 12:
			case 14:
				fpDrivingForce = 0;
				fpDesiredSpeed = 0;
				// Each blocking object zeroes the speeds and keeps the current pause if it is
				// longer than one random draw from 0.4 to 0.8 seconds; otherwise a second draw
				// from that range is used.
				fpDrivingPauseTimer = fpDrivingPauseTimer > GameLogic.randRange(cfpDrivingPauseMin, cfpDrivingPauseMax)
					? fpDrivingPauseTimer
					: GameLogic.randRange(cfpDrivingPauseMin, cfpDrivingPauseMax);
				break;
			default:
				// All other things are ignored.
				break;
			}
		}
		
		// Don't go if we're rotating too fast.
		int absRotSpeed = fpRotSpeed < 0 ? -fpRotSpeed : fpRotSpeed;
		// No drive while spinning faster than 20 per second, such as when tumbling.
		if (absRotSpeed > cfpAccellMaxRotSpeed)
			fpDrivingForce = 0;

		// Stopped while patrolling: no driving force, but stay awake.
		if (stopped)
		{
			fpDrivingForce = 0;
			wakeFromRest();
		}
		
		// Each wheel casts a ray in the tilted body frame from its offset at height 3.625 down
		// past its 1-unit radius plus 0.2 slop. If that misses, the same length is cast straight
		// down in world space. Each hit outside solid space gets its share of the force.
		if (fpDrivingForce > 0)
		{
			wakeFromRest();
			boolean okay = true;
			
			// Apply a driving force per-wheel.
			int floorCount = 0;
			tempFloorNormal[0] = tempFloorNormal[1] = 0;
			for (int i = 0; i < numWheels; ++i)
			{
				int rx = wheelData[i + 2];
				transformPoint(tempPos, rx, ryRight);
				transformPoint(tempPos2, rx, ryRight + rw + cfpWheelSlopDistance);
				
				tempReq.set(1799, -1, uid);
				boolean hitWheel = world.testRay(tempReq, tempPos, tempPos2);
				if (!hitWheel)
				{
					// Retry with a straight downward ray.
					tempPos2[0] = tempPos[0];
					tempPos2[1] = tempPos[1] + rw + cfpWheelSlopDistance;
					tempReq.set(1799, -1, uid);
					hitWheel = world.testRay(tempReq, tempPos, tempPos2);
				}
				if (hitWheel && !tempReq.inSolidSpace)
				{
					if (tempReq.hitObj == null)
					{
						// Floor normals of successive floor hits are compared; if any pair differs
						// by a dot below 0.99, the ground is uneven and the body is not realigned
						// this frame.
						if (floorCount > 0)
						{
							int dot = (int)((long)tempFloorNormal[0] * tempReq.fpHitNormal[0] >> 16)
								+ (int)((long)tempFloorNormal[1] * tempReq.fpHitNormal[1] >> 16);
							if (dot < cfpFixRotCloseFloorDot)
								okay = false;
						}
						tempFloorNormal[0] = tempReq.fpHitNormal[0];
						tempFloorNormal[1] = tempReq.fpHitNormal[1];
						floorCount += 1;
					}
					
					// Project the direction we are trying to travel in onto the floor.
					getForwardDir(tempForceDir);
					
					// Project the forward direction onto the floor's normal
					int dot = (int)((long)tempForceDir[0] * tempReq.fpHitNormal[0] >> 16)
						+ (int)((long)tempForceDir[1] * tempReq.fpHitNormal[1] >> 16);
					tempPos[0] = (int)((long)tempReq.fpHitNormal[0] * dot >> 16);
					tempPos[1] = (int)((long)tempReq.fpHitNormal[1] * dot >> 16);
					
					// Remove the floor component to give a direction along the floor.
					tempForceDir[0] -= tempPos[0];
					tempForceDir[1] -= tempPos[1];
					
					// Scale force.
					tempForceDir[0] = (int)((long)tempForceDir[0] * fpDrivingForce >> 16);
					tempForceDir[1] = (int)((long)tempForceDir[1] * fpDrivingForce >> 16);
					// Force is applied at the contact point, so each wheel adds its own turning
					// effect.
					applyForce(tempForceDir, tempReq.fpHitPos);
					
					driving = true;
					onFloor = true;
				}
			}
			
			// Now make sure we are lined up with the plane.
			if (floorCount > 0)
			{
				if (okay)
				{
					getUpDir(tempPos);

					int dot = (int)((long)tempPos[0] * tempFloorNormal[0] >> 16)
						+ (int)((long)tempPos[1] * tempFloorNormal[1] >> 16);
					// Only when already within a dot of 0.9 of the floor normal is the body
					// blended upright and its spin zeroed. Larger tilts are left to physics.
					if (dot > cfpFixRotAttemptDot)
					{
						// Align the up-vector with the normal.
						fpFloorNormal[0] = tempFloorNormal[0];
						fpFloorNormal[1] = tempFloorNormal[1];
						blendRotToFloorNormal(cfpFixRotRate, 2 * cfpFixRotRate);
						
						// Slow rotation speed as we align ourselves.
						fpRotSpeed = 0;
					}
				}
			}
		}
		
		if (driving && !onFloor && !stopped)
		{
			// Reset the driving flag if the track is not touching anything now and we haven't been doing that for too long.
			fpNotDrivingTime += dt;
			// The shift amount is 10 + 3, so the limit is 1 << 13 = 8192, which is 0.125 seconds
			// in 16.16.
			if (fpNotDrivingTime >= (1 << 10 + 3))
			{
				driving = false;
				fpNotDrivingTime = 0;
			}
		}
	}
	

	/// -------------------------------------------------------------------------------------------------
	protected void updateAiming()
	{
		// Work out how to hit the player
		getInterceptDirection(tempPos, fpGunCentre, ObjRocket.getLaunchSpeed(1), fpAimTargetPos, fpAimTargetVel);
		// The intercept direction is treated as unit length; asin of its y gives an angle within a
		// quarter turn either side. A negative x mirrors it to half a turn minus that angle,
		// covering the full circle.
		int rot = FixedPoint.asinLut(tempPos[1]);
		if (tempPos[0] < 0)
			rot = 8388608 - rot;
		
		// Make sure it is in range for our turret
		if (turretFacingRight)
			rot -= fpRot;
		else
		{
			// For a left-facing turret the angle is mirrored about the body's half-turn direction,
			// so the same local angle means the same tilt whichever way the turret faces.
			rot = -(rot - fpRot - 8388608);
		}		
		// Wraps into minus to plus half a turn before clamping, so an angle just past the wrap
		// point clamps to the nearer limit rather than the far one.
		rot = (rot + 8388608) & 0xffffff;
		rot -= 8388608;
		
		// Make sure it is in range for our turret gun
		fpGunDesiredLocalRot = rot;
		
		// Local gun angle is limited to between -25 and 0 in fixed point, so the gun moves only to
		// one side of level.
		int max = cfpLocalRotMax;
		int min = cfpLocalRotMin;
		fpGunDesiredLocalRot = fpGunDesiredLocalRot < min 
			? min 
			: (fpGunDesiredLocalRot > max ? max : fpGunDesiredLocalRot);
	}

	/// -------------------------------------------------------------------------------------------------
	protected void checkEvadeOrAttack()
	{
		// Once in state 8, the range test is skipped entirely.
		if (aiState == 8)
			return;
		
		boolean attack = false;
		// Either the player's body or claw position coming within 30 units sets state 8.
		if (isInsideRangeOfPoint(game.player.fpPos, cfpSeePlayerRange))
			attack = true;
		else if (isInsideRangeOfPoint(game.player.fpPosClaw, cfpSeePlayerRange))
			attack = true;

		if (attack)
		{
			setAIState(8);
		}
	}

	/// -------------------------------------------------------------------------------------------------
	protected void onDamageStateChanged(boolean deadNow)
	{
		// A damage state change stops driving, hides the turret and gun in paint and
		// getSpriteExtents, ends the engine sound, and lets the body come to rest.
		forceStopped = true;
		topDestroyed = true;
		canRest = true;
	
		super.onDamageStateChanged(deadNow);
	}

	/// -------------------------------------------------------------------------------------------------
	public void playTurretAnim(int id, boolean loop, boolean pingPong, boolean backwards)
	{
		int idx = AnimData.findAnim(animSet, id);
		// Both helpers look the id up in the current animSet and start it at a scale of 65536,
		// which is 1.0.
		sprTurret.startAnim(AnimData.animSets[animSet][idx], idx, loop, pingPong, backwards, 65536);
	}

	/// -------------------------------------------------------------------------------------------------
	public void playGunAnim(int id, boolean loop, boolean pingPong, boolean backwards)
	{
		int idx = AnimData.findAnim(animSet, id);
		sprGun.startAnim(AnimData.animSets[animSet][idx], idx, loop, pingPong, backwards, 65536);
	}

	/// -------------------------------------------------------------------------------------------------
	public boolean checkTurretAnimFinished()
	{
		// Null check covers a tank whose sprites were dropped by removeRefs.
		return sprTurret != null && (sprTurret.playFlags & AnimSprite.flagAnimFinished) != 0;
	}

	/// -------------------------------------------------------------------------------------------------
	protected void updateAnimation()
	{
		if (!hidden)
		{
			int dt = GameApp.fp_deltatime;
			animSprite.animate(dt);
			
			// Fix the turning-turret animation at the correct speed for its rotation speed.
			sprTurret.animate((int)((long)dt * cfpTurretTurnAnimScaleRate >> 16));
			sprGun.animate(dt);
		}
	}

	/// -------------------------------------------------------------------------------------------------
	protected void updateMovement()
	{
		super.updateMovement();
		// Gun transform follows every body move, so aiming and firing read positions matching the
		// current body pose.
		refreshGunTransform();
	}

	/// -------------------------------------------------------------------------------------------------
	protected void notifyMovedWhileGrabbed()
	{
		refreshGunTransform();
	}

	/// -------------------------------------------------------------------------------------------------
	public void refreshGunTransform()
	{
		// Work out where the gun center is in world space. This should move with the turret.
		if (turretFacingRight)
			fpGunRot = fpRot + fpGunLocalRot;
		else
			fpGunRot = fpRot + 8388608 - fpGunLocalRot;
		fpGunRot &= 0xffffff;

		// Pivot is 3.25 units toward the turret's facing, rotated with the body.
		transformPointOnTurret(tempPos, cfpGunPivotX, cfpGunPivotY);
		int fpSin = FixedPoint.sinLut(fpGunRot);
		int fpCos = FixedPoint.sinLut(fpGunRot + 4194304);
		tempPos2[0] = turretFacingRight ? fpCos : -fpCos;
		tempPos2[1] = fpSin;
		tempPos2[0] = fpCos;
		tempPos2[1] = fpSin;
		// Gun centre sits half of the 8.125 length from the pivot and the muzzle sits the full
		// length, both pulled in by the recoil. At full recoil of 1, that gives 3.0625 and 7.125.
		fpGunCentre[0] = tempPos[0] + (int)((long)tempPos2[0] * ((cfpGunLength >> 1) - fpGunRecoilDist) >> 16);
		fpGunCentre[1] = tempPos[1] + (int)((long)tempPos2[1] * ((cfpGunLength >> 1) - fpGunRecoilDist) >> 16);

		fpGunMuzzle[0] = tempPos[0] + (int)((long)tempPos2[0] * (cfpGunLength - fpGunRecoilDist) >> 16);
		fpGunMuzzle[1] = tempPos[1] + (int)((long)tempPos2[1] * (cfpGunLength - fpGunRecoilDist) >> 16);
		
		fpGunDir[0] = tempPos2[0];
		fpGunDir[1] = tempPos2[1];
		// After the direction is taken, a left-facing gun's angle is turned half a turn, the value
		// paint gives the flipped gun sprite and getSpriteExtents uses.
		if (!turretFacingRight)
			fpGunRot = (fpGunRot + 8388608) & 0xffffff;
	}
	
	/// -------------------------------------------------------------------------------------------------
	public void paint(fgolGraphics g)
	{
		TiledLevel.worldToScreenPos(tempPos, fpPos);
		animSprite.flipped = !facingRight;
		animSprite.fpRot = fpRot;
		animSprite.fpScale = (int)((long)fpScale * TiledLevel.fpCameraZoomScale >> 16);
		// Full fade alpha gives an opaque top byte; otherwise alpha is scaled to 0..255, so 32768
		// (0.5) gives 127.
		animSprite.tintColor = tintColor | (fpFadeAlpha >= 65536 ? 0xFF000000 : (fpFadeAlpha * 255 >> 16) << 24);
		animSprite.blendMode = 0;

		int tankTint = isElite ? 0xffc00000 : 0;
		
		// Gun is drawn first, so the body and turret cover its base. It is hidden during a turret
		// turn, whose animation shows the turning turret.
		if (!turretTurning && !topDestroyed)
		{
			sprGun.flipped = !turretFacingRight;
			sprGun.fpRot = fpGunRot;
			sprGun.fpScale = animSprite.fpScale;
			sprGun.tintColor = animSprite.tintColor;
			sprGun.blendMode = animSprite.blendMode;
			TiledLevel.worldToScreenPos(tempPos2, fpGunCentre);
			sprGun.paint(g, tempPos2[0], tempPos2[1]);
			if (tankTint != 0)
				drawTintedOverlay(g, sprGun, tempPos2, tankTint);
		}
		
		animSprite.paint(g, tempPos[0], tempPos[1]);
		// Elite tanks get a red overlay pass over each part after it is drawn.
		if (tankTint != 0) drawTintedOverlay(g, animSprite, tempPos, tankTint);

		if (!topDestroyed)
		{
			sprTurret.flipped = !turretFacingRight;
			sprTurret.fpRot = animSprite.fpRot;
			sprTurret.fpScale = animSprite.fpScale;
			sprTurret.tintColor = animSprite.tintColor;
			sprTurret.blendMode = animSprite.blendMode;
			sprTurret.paint(g, tempPos[0], tempPos[1]);
			if (tankTint != 0) drawTintedOverlay(g, sprTurret, tempPos, tankTint);
		}
		
		checkAndPaintKillCursor(g);
	}

	/// -------------------------------------------------------------------------------------------------
	public void transformPointOnTurret(int[] out2, int xoffset, int yoffset)
	{
		int fpSin = FixedPoint.sinLut(fpRot);
		int fpCos = FixedPoint.sinLut(fpRot + 4194304);
		if (!turretFacingRight)
			xoffset = -xoffset;
		// Standard 2D rotation of the offset by the body angle, with x mirrored first for a
		// left-facing turret. At rotation 0 facing left, the 3.25 gun pivot lands 3.25 units left
		// of the centre.
		int nx = (int)(((long)xoffset * fpCos) >> 16) - (int)(((long)yoffset * fpSin) >> 16);
		int ny = (int)(((long)xoffset * fpSin) >> 16) + (int)(((long)yoffset * fpCos) >> 16);
		out2[0] = fpPos[0] + nx;
		out2[1] = fpPos[1] + ny;
	}
	
	// ======================================================================================
	// Helper functions
	// ======================================================================================
	/// -------------------------------------------------------------------------------------------------
	private void updateDrivingSound()
	{
	}

	/// -------------------------------------------------------------------------------------------------
	public void spawnTurretDebris()
	{
		int tankTint = isElite ? 0xffc00000 : 0;
		
		// The turret and the gun break off.
		ObjDebris.spawn(10, 1, fpPos, 0, 0, fpScale, -1, 0, tankTint);
		ObjDebris.spawn(11, 1, fpGunCentre, 0, 0, fpScale, -1, 0, tankTint);
	}

	/// -------------------------------------------------------------------------------------------------
	public int getAngleToTarget()
	{
		// Angle is built the same way as in updateAiming, from the normalised vector gun centre to
		// target, and wrapped into 0 up to one full turn.
		tempPos[0] = fpAimTargetPos[0] - fpGunCentre[0];
		tempPos[1] = fpAimTargetPos[1] - fpGunCentre[1];
		VecMath.norm2d(tempPos, tempPos);
		int rot = FixedPoint.asinLut(tempPos[1]);
		if (tempPos[0] < 0)
			rot = 8388608 - rot;
		return rot & 0xffffff;
	}

	/// -------------------------------------------------------------------------------------------------
	public boolean okayToFireWeapon()
	{
		// Is it okay to fire weapon? Check direction, distance and whether the turret is moving, etc.
		if (fpShotTimer != 0)
			return false;
		if (turretTurning)
			return false;
		if (!onScreen)
			return false;
		
		// Check angle against target is below target threshold
		tempPos[0] = fpAimTargetPos[0] - fpGunCentre[0];
		tempPos[1] = fpAimTargetPos[1] - fpGunCentre[1];
		VecMath.norm2d(tempPos, tempPos);
		int dot = (int)((long)tempPos[0] * fpGunDir[0] >> 16)
			+ (int)((long)tempPos[1] * fpGunDir[1] >> 16);
		// Needs a dot of at least 0.99 between the unit vector to the target and the gun
		// direction.
		if (dot < cfpMinShootDot)
			return false;
		
		// Check that the target is not too close to the muzzle
		int dist2 = VecMath.distsq2d(fpGunMuzzle, fpAimTargetPos);
		// Compared squared against 100, so targets within 10 units of the muzzle are never fired
		// on.
		if (dist2 < cfpMinShootDist2)
			return false;
			
		// Check for direct line of shot
		tempReq.set(1792, -1, uid);
		// Probe ray runs 10 units straight out of the muzzle; any hit blocks the shot.
		tempPos[0] = fpGunMuzzle[0] + (int)((long)fpGunDir[0] * cfpMinShootDist >> 16);
		tempPos[1] = fpGunMuzzle[1] + (int)((long)fpGunDir[1] * cfpMinShootDist >> 16);
		if (world.testRay(tempReq, fpGunMuzzle, tempPos))
			return false;
		
		return true;
	}
	
	/// -------------------------------------------------------------------------------------------------
	public void fireWeapon()
	{
		ObjRocket.spawn(ObjRocket.eTypeTank, fpGunMuzzle, fpGunDir, uid);
		
		// Muzzle flash
		GameScreen.effects.create(Effects.ePresetSmokeCloud, 2, fpGunMuzzle, 0x18000);
		
		// Delay before allowing the next shot
		fpShotTimer = isElite ? cfpShotTimeElite : cfpShotTime;
		// Starts the recoil, which updateTurning plays out and refreshGunTransform turns into a
		// shorter gun offset.
		recoilBack = true;
	}

	/// -------------------------------------------------------------------------------------------------
	private void updateAttackingDrivingLogic()
	{
		int dx = fpPos[0] - (fpPatrolDestX);
		dx = dx < 0 ? -(fpPos[0] - (fpPatrolDestX)) : (fpPos[0] - (fpPatrolDestX));
		// Arriving within 2 units stops the tank for one second. When the timer runs out,
		// patrolRight points past the player, so a tank at x 0 with the player at 20 heads for 60,
		// crossing over the player.
		if (!stopped && dx < cfpPatrolStopRange)
		{
			// We have arrived at the destination.
			stopped = true;
			fpStoppedTimer = cfpPatrolStopTime;
		}
		else if (!baseTurning)
		{
			// Keep patrolling.
			if (stopped)
			{
				// Stop timer counts down only while the base is not turning.
				fpStoppedTimer -= GameApp.fp_deltatime;
				if (fpStoppedTimer > 0)
					return;
				stopped = false;
				patrolRight = fpPos[0] < fpAimTargetPos[0];
			}
			int range = cfpAttackPatrolRange;
			// Destination is recomputed every unpaused frame from the player's latest x, so the
			// target keeps moving with the player.
			fpPatrolDestX = patrolRight ? fpAimTargetPos[0] + range : fpAimTargetPos[0] - range;
			baseDesiredDirRight = fpPos[0] < fpPatrolDestX;
		}
	}

	/// -------------------------------------------------------------------------------------------------
	private void checkRecoverFromBlockedPath()
	{
		// When the bump pause ends in state 8, the patrol side is set opposite the current facing,
		// so the next destination lies behind the tank.
		if (aiState == 8)
		{
			// Take this opportunity to turn around.
			patrolRight = !facingRight;
		}
	}

	/// -------------------------------------------------------------------------------------------------
	public void getSpriteExtents(int[] ext)
	{
		super.getSpriteExtents(ext);
		// During init or after the top is destroyed, only the body's extents are reported.
		if (initializing || topDestroyed)
			return;

		addSpriteExtents(ext, sprTurret, fpPos, fpRot, fpScale);
		addSpriteExtents(ext, sprGun, fpGunCentre, fpGunRot, fpScale);
	}

	/// -------------------------------------------------------------------------------------------------
	public void saveState(DataOutputStream dos) throws IOException
	{
		// Field order here must match loadState exactly. Booleans are written as ints 1 or 0.
		super.saveState(dos);
		sprTurret.saveState(dos);
		sprGun.saveState(dos);
		dos.writeInt(fpTopSpeed);
		dos.writeInt(fpDesiredSpeed);
		dos.writeInt(fpAccelleration);
		dos.writeInt(fpMaxDrivingForce);
		dos.writeInt(forceStopped ? 1 : 0);
		dos.writeInt(fpDrivingPauseTimer);
		dos.writeInt(fpAIWanderXMin);
		dos.writeInt(fpAIWanderXMax);
		dos.writeInt(wanderDirRight ? 1 : 0);
		dos.writeInt(baseDesiredDirRight ? 1 : 0);
		dos.writeInt(turretFacingRight ? 1 : 0);
		dos.writeInt(baseTurning ? 1 : 0);
		dos.writeInt(turretTurning ? 1 : 0);
		dos.writeInt(turretDesiredDirRight ? 1 : 0);
		dos.writeInt(fpGunLocalRot);
		dos.writeInt(fpGunRecoilDist);
		GameApp.outputStreamWriteIntArray(dos, fpGunCentre);
		GameApp.outputStreamWriteIntArray(dos, fpGunMuzzle);
		GameApp.outputStreamWriteIntArray(dos, fpGunDir);
		dos.writeInt(fpGunRot);
		dos.writeInt(fpGunDesiredLocalRot);
		dos.writeInt(topDestroyed ? 1 : 0);
		dos.writeInt(fpShotTimer);
		GameApp.outputStreamWriteIntArray(dos, fpAimTargetPos);
		GameApp.outputStreamWriteIntArray(dos, fpAimTargetVel);
		dos.writeInt(recoilBack ? 1 : 0);
		dos.writeInt(driving ? 1 : 0);
		dos.writeInt(fpNotDrivingTime);
		dos.writeInt(fpPatrolDestX);
		dos.writeInt(patrolRight ? 1 : 0);
		dos.writeInt(stopped ? 1 : 0);
		dos.writeInt(fpStoppedTimer);
		dos.writeInt(fpGiveUpTimer);
		dos.writeInt(isElite ? 1 : 0);
	}

	/// -------------------------------------------------------------------------------------------------
	public void loadState(DataInputStream dis) throws IOException
	{
		super.loadState(dis);
		// Sprite states are read with the anim set restored by super.loadState, so the base state
		// must load first.
		sprTurret.loadState(dis, AnimData.animSets[animSet]);
		sprGun.loadState(dis, AnimData.animSets[animSet]);
		fpTopSpeed = dis.readInt();
		fpDesiredSpeed = dis.readInt();
		fpAccelleration = dis.readInt();
		fpMaxDrivingForce = dis.readInt();
		forceStopped = dis.readInt() != 0;
		fpDrivingPauseTimer = dis.readInt();
		fpAIWanderXMin = dis.readInt();
		fpAIWanderXMax = dis.readInt();
		wanderDirRight = dis.readInt() != 0;
		baseDesiredDirRight = dis.readInt() != 0;
		turretFacingRight = dis.readInt() != 0;
		baseTurning = dis.readInt() != 0;
		turretTurning = dis.readInt() != 0;
		turretDesiredDirRight = dis.readInt() != 0;
		fpGunLocalRot = dis.readInt();
		fpGunRecoilDist = dis.readInt();
		GameApp.inputStreamReadIntArray(dis, fpGunCentre);
		GameApp.inputStreamReadIntArray(dis, fpGunMuzzle);
		GameApp.inputStreamReadIntArray(dis, fpGunDir);
		fpGunRot = dis.readInt();
		fpGunDesiredLocalRot = dis.readInt();
		topDestroyed = dis.readInt() != 0;
		fpShotTimer = dis.readInt();
		GameApp.inputStreamReadIntArray(dis, fpAimTargetPos);
		GameApp.inputStreamReadIntArray(dis, fpAimTargetVel);
		recoilBack = dis.readInt() != 0;
		driving =  dis.readInt() != 0;
		fpNotDrivingTime =  dis.readInt();
		fpPatrolDestX = dis.readInt();
		patrolRight =  dis.readInt() != 0;
		stopped =  dis.readInt() != 0;
		fpStoppedTimer =  dis.readInt();
		fpGiveUpTimer =  dis.readInt();
		isElite = dis.readInt() != 0;
	}
}
