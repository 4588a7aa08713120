package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.lib.sys.VecMath;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class ObjHelicopter extends GameObj
{
	//Ai/movement
	public int[] fpAIDesiredPos = new int[2];
	public int fpSpawnX, fpPatrolMinX, fpPatrolMaxX;
	public int fpMaxSpeed, fpHangBackDistance, fpWanderPhase;
	public boolean desiredDirRight;
	public boolean turning;
	public boolean tryToFaceTarget;
	public boolean tryToShoot;
	public boolean wantToBeOnTargetRightSide;
	public boolean changingTargetSide;
	public boolean dying;
	
	//collision/weapons
	public int[] fpBladeLeft = new int[2], fpBladeRight = new int[2];
	
	//FX
	public int fpCrashParticleSpawnTimer;
	public int fpDamageParticleSpawnTimer;
	
	//General
	public int pointsForKilling;
	public int fpHealthForKilling;
	public int fpGroundHeight, fpMaxYPosToAvoidGround;
	public boolean forceExplode;
	public int overlayTint;
	
	//Constants
	public static final int cfpDefaultHelicopterMass 			= 327680;
	public static final int cfpInertiaBlend 					= 524288;
	public static final int cfpMaxTiltRot 						= 1048576;
	public static final int cfpIdleAnimSpeedScale 				= 262144;
	public static final int cfpGroundAvoidMargin				= 1048576;
	public static final int cfpDeathTime						= 196608;
	public static final int cfpCrashSmokeSpawnRate				= 1048576;
	public static final int cfpCrashSmokeSpawnTime 			= 4096;
	public static final int cfpDamageSmokeSpawnRate 			= 655360;
	public static final int cfpDamageSmokeSpawnTime 			= 6553;
	public static final int cfpCameraInfluenceRange			= 4587520;
	public static final int cfpDamageRateObj					= 655360000;
	public static final int cfpDamageRatePlayer				= 6553600;
	public static final int cNumHitPoints					= 10;
	public static final int cRandomPowerUpDropPerc			= 10;
	
	public ObjHelicopter()
	{
		collBody = new CollBody();
	}
	
	public void reset()
	{
		super.reset();
		
		desiredDirRight = false;
		turning = false;
		tryToFaceTarget = false;
		tryToShoot = false;
		wantToBeOnTargetRightSide = true;
		changingTargetSide = false;
		dying = false;
		forceExplode = false;
		fpDamageParticleSpawnTimer = 0;
	}
	
	/**
	 * Precondition: fpPos[0] is already set, since the spawn X and patrol limits come from it. The
	 * player must exist, because the Y position is copied from it.
	 */
	protected void initHelicopterCommon(int initAnimSet, int fpInitScale, int fpInitSpeed, 
			int fpInitHangBackDistance, int fpInitPatrolRangeX, int initPointsForKilling, int fpInitHealthForKilling, int initOverlayTint)
	{
		fpScale = fpInitScale;
		
		//Y position is set to the player's.
		fpPos[1] = game.player.fpPos[1];
		
		//Patrol limits
		fpSpawnX = fpPos[0];
		fpPatrolMinX = fpSpawnX - fpInitPatrolRangeX;
		fpPatrolMaxX = fpSpawnX + fpInitPatrolRangeX;
		fpMaxSpeed = fpInitSpeed;
		fpHangBackDistance = fpInitHangBackDistance;
		
		//Common
		objType = 8;
		animSet = initAnimSet;
		fpMass = cfpDefaultHelicopterMass;
		material = 2;
		collideType = 3;
		numHitsToDestroy = cNumHitPoints;
		numHitsToChangeState = cNumHitPoints;
		pointsForKilling = initPointsForKilling;
		fpHealthForKilling = fpInitHealthForKilling;
		
		//Physics body.
		collBody.initInstance(getCollData(), this);
		canRest = false;

		//Setup animation.
		setAnimState(1);
		
		//Init extents.
		initExtents(false);
		world.insertObjToCollWorld(this);
		
		//Initialize the height above ground.
		refreshGroundHeight(true);
		if (fpPos[1] > fpMaxYPosToAvoidGround)
		{
			//The start position is too close to the ground, lets clamp it.
			fpPos[1] = fpMaxYPosToAvoidGround;
			// Moves the collision body along with the clamped position.
			refreshCollision();
		}
		
		this.overlayTint = initOverlayTint;
		
		//Start AI.
		setAIState(3);
	}
	
	protected void updateAnimation()
	{
		if (!hidden)
		{
			int animSpeedScale = GameApp.fp_deltatime;
			if ((animState == 1) && !turning)
			{
				//Idle animation plays at a scaled speed.
				animSpeedScale = (int)(((long)animSpeedScale * (long)cfpIdleAnimSpeedScale) >> 16);
			}
			animSprite.animate(animSpeedScale);
		}		
	}
	
	protected void updateBasicMovement()
	{
		int dt = GameApp.fp_deltatime;
		int fpDesiredSpeed = fpMaxSpeed;
		int fpInertiaBlend = cfpInertiaBlend;
		//Damaged helicopters move slower than un-damaged ones.
		int damageFraction = 131072 - getDamageFraction();
		damageFraction >>= 1;
		fpDesiredSpeed = (int)(((long)fpDesiredSpeed * (long)damageFraction) >> 16);
		
		//The distance to take action.
		int fpSlowDownDist = 524288;
		
		//Calculate the desired velocity for the current state.
		tempPos[0] = fpAIDesiredPos[0] - fpPos[0];
		tempPos[1] = fpAIDesiredPos[1] - fpPos[1];
		int dist = VecMath.norm2d(tempPos, tempPos);
		if (dist < fpSlowDownDist)
		{
			//We'r hovering, right over the target.
			int scale = (int)(((long)dist << 16) / (long)fpSlowDownDist);
			fpDesiredSpeed = (int)(((long)fpDesiredSpeed * (long)scale) >> 16);
		}
		
		//Generate the desired velocity.
		int fpDesiredVelX = (int)(((long)tempPos[0] * (long)fpDesiredSpeed) >> 16); 
		int fpDesiredVelY = (int)(((long)tempPos[1] * (long)fpDesiredSpeed) >> 16);
		
		//Blend the current velocity to the desired velocity.
		int fpAccel = (int)(((long)fpDesiredSpeed * (long)fpInertiaBlend) >> 16);
		int fpVelAdd = (int)(((long)fpAccel * (long)dt) >> 16);
		fpVel[0] = GameLogic.moveValueWithDamping(fpVel[0], fpDesiredVelX, fpVelAdd, 524288, 8192);
		fpVel[1] = GameLogic.moveValueWithDamping(fpVel[1], fpDesiredVelY, fpVelAdd, 524288, 8192);
		
		//Turn/tilt according to the desired velocity.
		if (tryToFaceTarget)
		{
			desiredDirRight = (fpPos[0] < game.player.fpPos[0]);
		}
		else
		{
			desiredDirRight = (fpDesiredVelX >= 0);
		}
		updateTurning();
		
		//Rotate the heli according to the current velocity. It gives an approximation of the movement direction, but whatever...
		int desiredRot = 0;
		{
			int fpMaxTiltVel = fpDesiredSpeed;
			int fpAngleMax = cfpMaxTiltRot;
			if (fpVel[0] < -fpMaxTiltVel)
				desiredRot = -fpMaxTiltVel;
			else if (fpVel[0] > fpMaxTiltVel)
				desiredRot = fpMaxTiltVel;
			else
				desiredRot = fpVel[0];
			// A near-zero speed cannot be divided by below, because a zero divisor would throw. A
			// fully damaged heli still has half speed, so this only triggers when the max speed
			// itself is tiny.
			if ((fpMaxTiltVel > -16) && (fpMaxTiltVel < 16))
			{
				desiredRot = 0;
			}
			else
			{
				// Velocity over max speed gives -1..1, times cfpMaxTiltRot (1/16 of a turn).
				// Moving right at half the desired speed tilts by 524288.
				desiredRot = (int)(((long)(int)(((long)desiredRot << 16) / (long)fpMaxTiltVel) * fpAngleMax) >> 16);
				// Wraps a negative tilt into the 24-bit angle range, where 0x1000000 is one full
				// turn. A tilt of -1048576 becomes 15728640.
				desiredRot = (desiredRot	& 0x00FFFFFF) - 0;
			}
		}
		
		int fpMaxRotStep = 4194304;
		int fpRotStep = (int)(((long)fpMaxRotStep * (long)dt) >> 16);
		fpRot = GameLogic.moveAngleWithDamping(fpRot, desiredRot, fpRotStep, 524288, 8192);
		fpRotSpeed = 0;
	}

	protected void updateTurning()
	{
		//See if we need to turn.
		if (turning)
		{
			if (checkAnimFinished())
			{
				//Turn finished.
				if (facingRight != desiredDirRight)
				{
					//We just turned.
					facingRight = desiredDirRight;
					
					//Play the animation backwards again:
					playAnim(AnimData.eAnimTurn, false, false, true);
					//Hold the last frame.
					animSprite.frame--;//'playAnim' called last animate...
				}
				else
				{
					//Back to idle.
					playAnim(AnimData.eAnimIdle, true, false, false);
					turning = false;
				}
			}
		}
		else if (facingRight != desiredDirRight)
		{
			//Turn.
			playAnim(AnimData.eAnimTurn, false, false, false);
			turning = true;
		}
	}

	protected void refreshGroundHeight(boolean init)
	{
		//Check for ground collisions.
		fpGroundHeight = getHeightAboveGround(true, false, false);
		int x0 = collBody.primRough.pmin[0];
		int x1 = fpPos[0];
		int x2 = collBody.primRough.pmax[0];
		int reqFlags = 1797;
		int typeFlags;
		if (init)
		{
			// At init every type bit is set, so the first clamp considers all ground types.
			typeFlags = -1;
		}
		else
		{
			typeFlags = 8;
		}
		tempPos[0] = x0;
		tempPos[1] = 0;
		int h0 = world.getGroundHeight(tempPos, reqFlags, typeFlags, uid);
		tempPos[0] = x1;
		tempPos[1] = 0;
		int h1 = world.getGroundHeight(tempPos, reqFlags, typeFlags, uid);
		tempPos[0] = x2;
		tempPos[1] = 0;
		int h2 = world.getGroundHeight(tempPos, reqFlags, typeFlags, uid);
		
		//Find the minimum height.
		int h = h0 < h1 ? h0 : h1;
		h = h >= h2 ? h2 : h;
		
		//Store debug instrumentation.
		tempPos[0] = x0;
		tempPos[1] = h;
		tempPos2[0] = x2;
		tempPos2[1] = h;
		fpGroundHeight = h;
		// Y position at which the bottom of the rough box would sit cfpGroundAvoidMargin (16.0)
		// above the highest sampled ground. Example: pos 100, box bottom 110, ground 200 gives 100
		// + (200 - 110 - 16) = 174.
		fpMaxYPosToAvoidGround = fpPos[1] + (h - collBody.primRough.pmax[1] - cfpGroundAvoidMargin);
	}
	
	protected void aiGotoStateWander()
	{
		fpWanderPhase = GameLogic.randAngle();
	}
	
	protected void aiUpdateStateWander()
	{
		int dt = GameApp.fp_deltatime;
		
		//Wander around the spawn point, above the player's height.
		int[] fpTargetPos = game.player.fpPos;
		int fpSinVal = FixedPoint.sinLut(fpWanderPhase);
		// Adding a quarter turn (4194304) to the phase turns the sine lookup into a cosine.
		int fpCosVal = FixedPoint.sinLut(fpWanderPhase + 4194304);
		// The phase advances a quarter turn per unit of delta time, so one full wander loop takes
		// 4.0 units. The mask wraps it to the 24-bit angle range.
		fpWanderPhase += (int)((4194304L * (long)dt) >> 16);
		fpWanderPhase &= 0x00FFFFFF;
	
		int ofsX = (int)(((long)fpSinVal * 655360L) >> 16); 
		int ofsY = (int)(((long)fpCosVal * 327680L) >> 16);
		if (ofsY < 0)
		{
			ofsY = -ofsY;
		}
		// Uses the absolute cosine, negated, so the offset is never positive. The target therefore
		// stays at or above the player's height, up to 5.0 above.
		ofsY = -ofsY;
		fpAIDesiredPos[0] = fpSpawnX + ofsX;
		fpAIDesiredPos[1] = fpTargetPos[1] + ofsY;
		fpAIDesiredPos[1] = fpAIDesiredPos[1] < fpMaxYPosToAvoidGround ? fpAIDesiredPos[1] : fpMaxYPosToAvoidGround;
		
		//Idle movement.
		tryToFaceTarget = false;
		tryToShoot = false;
		updateBasicMovement();
		
		checkStartAttacking();
	}
	
	protected void checkStartAttacking()
	{
		//Override if heli has weapons.
	}
	
	protected void aiGotoStateAttack()
	{
		//Get starting location.
		wantToBeOnTargetRightSide = fpPos[0] > game.player.fpPos[0];
		changingTargetSide = false;
	}
	
	protected void aiUpdateStateAttack()
	{
		int dt = GameApp.fp_deltatime;
		int[] fpTargetPos = game.player.fpPos;
		
		if (forceExplode)
		{
			setAIState(6);
		}
		else
		{
			//Maintain a specific distance to player's x, take turns:
			if (wantToBeOnTargetRightSide)
			{
				fpAIDesiredPos[0] = fpTargetPos[0] + fpHangBackDistance;
				// Once the heli has passed the player, the side flips. The heli then keeps flying
				// through and takes up the opposite hang-back spot.
				if (fpPos[0] < fpTargetPos[0])
				{
					//Heli was on the other side, switch sides.
					wantToBeOnTargetRightSide = false;
				}
			}
			else
			{
				fpAIDesiredPos[0] = fpTargetPos[0] - fpHangBackDistance;
				if (fpPos[0] > fpTargetPos[0])
				{
					//Heli was on the other side, switch sides.
					wantToBeOnTargetRightSide = true;
				}
			}
			//Clamp start/goal X position.
			fpAIDesiredPos[0] = fpAIDesiredPos[0] < fpPatrolMinX ? fpPatrolMinX : fpAIDesiredPos[0];
			fpAIDesiredPos[0] = fpAIDesiredPos[0] > fpPatrolMaxX ? fpPatrolMaxX : fpAIDesiredPos[0];
			
			//Calculate Y value:
			int xDiff = fpPos[0] - fpTargetPos[0];
			if (xDiff < 0)
			{
				xDiff = -xDiff;
			}
			xDiff = fpHangBackDistance >= xDiff ? xDiff : fpHangBackDistance;
			// The vertical offset is zero at hang-back distance or beyond. It grows to half the
			// hang-back distance when directly over the player. With a hang-back of 20 and an X
			// gap of 8, the offset is (20 - 8) / 2 = 6.
			xDiff = fpHangBackDistance - xDiff;
			int yOfs = xDiff >> 1;
			// The code keeps whichever vertical side of the player the heli is on now, pushing
			// further away as it crosses over.
			if (fpPos[1] < fpTargetPos[1])
			{
				//Lower than the target.
				fpAIDesiredPos[1] = fpTargetPos[1] - yOfs;
			}
			else
			{
				//Higher than the target.
				fpAIDesiredPos[1] = fpTargetPos[1] + yOfs;
				
				//Make sure Y target is not too far above the ground:
				if (fpAIDesiredPos[1] > fpMaxYPosToAvoidGround)
				{
					//Reverse the y ofs, we want to be lower than the target
					fpAIDesiredPos[1] = fpTargetPos[1] - yOfs;
				}
			}
			fpAIDesiredPos[1] = fpAIDesiredPos[1] < fpMaxYPosToAvoidGround ? fpAIDesiredPos[1] : fpMaxYPosToAvoidGround;
				
			//Attack movement.
			tryToFaceTarget = true;
			tryToShoot = true;
			updateBasicMovement();
			updateShooting();
			
			checkStopAttacking();
		}		
	}

	protected void updateShooting()
	{
		
	}
	
	protected void checkStopAttacking()
	{
		//Override if heli has weapons.
	}
	
	protected void aiGotoStateDead()
	{
		fpCrashParticleSpawnTimer = 0;
	}
	
	protected void aiUpdateStateDead()
	{
		int dt = GameApp.fp_deltatime;
		
		//Directly fall down, don't move 'forwards' anymore. 
		int maxFallingSpeed = 3276800;
		// Adds 50.0 per unit of delta time to vertical velocity; no cap is applied here.
		fpVel[1] += (int)(((long)maxFallingSpeed * (long)dt) >> 16);
		fpVel[0] = GameLogic.moveValueWithDamping(fpVel[0], 0, (int)((1310720L * (long)dt) >> 16), 327680, 8192);

		//Turn towards side. (not really helicopter behavior, but who cares?)
		if (!turning)
		{
			// With each finished turn, the desired direction flips again, so a dying heli keeps
			// turning back and forth.
			desiredDirRight = facingRight ? false : true;
		}
		updateTurning();
		
		//Spawn smoke behind helicopter.
		fpCrashParticleSpawnTimer -= dt;
		// The timer starts at 0, so the first smoke puff appears on the first dead update, then
		// every 1/16 unit (4096).
		if (fpCrashParticleSpawnTimer < 0)
		{
			GameScreen.effects.create(Effects.ePresetBlackSmokeTrail, 1, fpPos, 131072);
			fpCrashParticleSpawnTimer = cfpCrashSmokeSpawnTime;
		}
		
		//Explode the helicopter at the end of the death sequence.
		if ((fpAIStateTime >= (cfpDeathTime)) || forceExplode)
		{
			explode();
		}
	}
	
	protected void getBladePos()
	{
		//Override this method and get the blade left & right positions.
		//That is used for blade collision detection.
		fpBladeLeft[0] = fpPos[0];
		fpBladeLeft[1] = fpPos[1];
		fpBladeRight[0] = fpPos[0];
		fpBladeRight[1] = fpPos[1];
	}
	
	public void process()
	{
		if ((game.gameState != GameLogic.eStateDying) && (game.gameSubState != GameLogic.eStateDyingGameOverMenu))
		{
			//Process sound.
			GameSoundManager.sfxPlayObject(this, 74);
		}
		
		//Update blades.
		checkBladeCollision();
		
		//Update camera.
		updateCamera();
		
		//Process particle fx.
		updateDamageFX();
		
		// Blade, camera and damage FX run before the base update, so they use the positions from
		// the previous move.
		super.process();
	}
	
	protected void updateMovement()
	{
		super.updateMovement();
		
		//Update blade positions.
		getBladePos();
		
		//Get ground height above your position.
		refreshGroundHeight(false);
	}
	
	protected void updateCamera()
	{
		//Update camera when close to helicopter:
	    if (isPointInsideRangeOfPoint(fpPos, game.player.fpPos, cfpCameraInfluenceRange))
	    {
			GameLogic.helicopterPosition[0] = fpPos[0];
			GameLogic.helicopterPosition[1] = fpPos[1];
			GameLogic.updateCameraForHelicopter = true;
	    }
	}
	
	protected void checkBladeCollision()
	{
		int dt = GameApp.fp_deltatime;
		
		//Check for object collisions with the blade.
		//Get rough AABB that encases the blade.
		tempPos[0] = fpBladeLeft[0] < fpBladeRight[0] ? fpBladeLeft[0] : fpBladeRight[0];
		tempPos[1] = fpBladeLeft[1] < fpBladeRight[1] ? fpBladeLeft[1] : fpBladeRight[1];
		tempPos2[0] = fpBladeLeft[0] > fpBladeRight[0] ? fpBladeLeft[0] : fpBladeRight[0];
		tempPos2[1] = fpBladeLeft[1] > fpBladeRight[1] ? fpBladeLeft[1] : fpBladeRight[1];
		//Gather all near-by objects.
		int numFound = world.gatherObjectsInAABB(foundObjList, tempPos, tempPos2, collideTypeFlags);
		for (int i = 0; i < numFound; i++)
		{
			//Check against rough blade collision volume.
			GameObj obj = foundObjList[i];
			if (obj != this)
			{
				// Both sides must accept each other's type, matching a two-way collision filter.
				if ((collideTypeFlags & (1 << obj.objType)) != 0)
				{
					if ((obj.collideTypeFlags & (1 << objType)) != 0)
					{
						if (obj.collBody != null)
						{
							//Check for total collision of the obj with the blade.
							CollRequest req = tempReq;
							req.set(67073, -1, uid);
							if (obj.collBody.collTestRay(req, fpBladeLeft, fpBladeRight))
							{
								//Collision found.
								boolean isPlayer = (obj.objClass == 0);
								
								//Inflict damage.
								int damage = isPlayer ? cfpDamageRatePlayer : cfpDamageRateObj;
								// Damage to others is a rate scaled by delta time. Continuous
								// blade contact therefore deals the same damage per second at any
								// frame rate.
								damage = (int)(((long)damage * (long)dt) >> 16);
								obj.inflictPointDamage(damage, false, true, false, req.fpHitPos);
								
								if (isPlayer)
								{
									//Calculate force that is applied to both objects:
									tempPos[0] = fpPos[0] - obj.fpPos[0];
									tempPos[1] = fpPos[1] - obj.fpPos[1];
									VecMath.norm2d(tempPos, tempPos);
									int fpMag = 25 * 1000 * dt;
									tempPos[0] = (int)(((long)tempPos[0] * (long)fpMag) >> 16);
									tempPos[1] = (int)(((long)tempPos[1] * (long)fpMag) >> 16);
									//Check if we are dying, if so, don't push ourself.
									if (!dying)
									{
										applyForce(tempPos, fpPos);
									}
									//Push objects away from you.
									tempPos[0] = -tempPos[0];
									tempPos[1] = -tempPos[1];
									obj.applyForce(tempPos, obj.fpPos);
								}
								else if (!dying)
								{
									//Self damage, depending on the type of the hitting object.
									int myDamage = obj.objType == 2 ? 16777216 : 67108864;
									inflictPointDamage(myDamage, false, false, false, req.fpHitPos);
								}
							}
						}
					}
				}
			}
		}
		
		//Check for collision between blade and player's grappling chain:
		ObjPlayer p = game.player;
		// Only an extended or extending chain that holds nothing can be cut.
		if ((p.grabbedObj == null) && ((p.chainState == ObjPlayer.eChainStateDown) || (p.chainState == ObjPlayer.eChainStateExpanding)))
		{
			CollBody cbClaw = p.collBodyClaw;
			//Rebuild the blade box, the calls above may have reused tempPos and tempPos2.
			tempPos[0] = fpBladeLeft[0] < fpBladeRight[0] ? fpBladeLeft[0] : fpBladeRight[0];
			tempPos[1] = fpBladeLeft[1] < fpBladeRight[1] ? fpBladeLeft[1] : fpBladeRight[1];
			tempPos2[0] = fpBladeLeft[0] > fpBladeRight[0] ? fpBladeLeft[0] : fpBladeRight[0];
			tempPos2[1] = fpBladeLeft[1] > fpBladeRight[1] ? fpBladeLeft[1] : fpBladeRight[1];
			//Check against rough claw collision volume.
			CollPrimitive pr = cbClaw.primRough;
			if ((pr.pmin[0] <= tempPos2[0]) && (pr.pmax[0] >= tempPos[0]))
			{
				if ((pr.pmin[1] <= tempPos2[1]) && (pr.pmax[1] >= tempPos[1]))
				{
					//Check for total collision of the blades with the chain.
					CollRequest req = tempReq;
					req.set(67073, -1, uid);
					if (cbClaw.collTestRay(req, fpBladeLeft, fpBladeRight))
					{
						//Chopper hit player's chain. Damage player, destroy chain.
						p.inflictPointDamage((int)(((long)cfpDamageRatePlayer * (long)dt) >> 16), false, true, false, req.fpHitPos);
						p.forceRetract = true;
					}
				}
			}
		}
	}
	
	public void inflictCollDamage(int damage)
	{
		//Death/explosion at instantDestruction.
		if (instantDestructionHit)
		{
			forceExplode = true;
		}
	}
	
	public void inflictPointDamage(int damage, boolean bulletHit, boolean heliBladeHit, boolean explosionHit, int[] fpHitPos)
	{
		//Death/explosion at instantDestruction.
		if (instantDestructionHit)
		{
			forceExplode = true;
		}
		super.inflictPointDamage(damage, bulletHit, heliBladeHit, explosionHit, fpHitPos);
	}
	
	public boolean shouldSaveDamage()
	{
		return true;
	}
	
	public void preDamage(int newNumDamageHits)
	{
		numDamageHits = newNumDamageHits;
		// Restores the hit count; at or past the limit the heli goes straight into its death
		// sequence.
		if (numDamageHits >= numHitsToDestroy)
		{
			startDying();
		}
	}
	
	public void triggerNextDamageState(boolean straightToLastState, boolean onlyFX, boolean bulletHit, boolean explosionHit, int[] fpDamagePos)
	{
		//Only perform ricochet if the bullet did not pierce ourself.
		if (onlyFX && bulletHit)
		{
			doBulletRicochetFX(fpDamagePos);
		}
		else if (!dying && !onlyFX)
		{
		  	//Non-ricochet hit, kill anything.
			startDying();
		}
	}
	
	protected void doBulletRicochetFX(int[] fpHitPos)
	{
		//Play bullet ricochet sound.
		int sfx = GameLogic.randRange(60, 61);
		GameSoundManager.sfxPlayObject(this, sfx);
		
		//Spawn sparks.
		int sparks = Effects.ePresetFireySpark;
		if (GameLogic.randRange(0, 3) == 0)
		{
			//Spawn different effect for 0:
			sparks = Effects.ePresetNeonSpark;
		}
		GameScreen.effects.create(sparks, 4, fpHitPos, 65536);
	}
	
	protected void startDying()
	{
		dying = true;
		
		//Go to dying state.
		setAIState(6);
	}
	
	protected void explode()
	{
		//Spawn explosion.
		GameScreen.effects.create(Effects.ePresetSmokeCloud, 4, fpPos, 262144);
		//Spawn smoke:
		GameScreen.effects.create(Effects.ePresetLargeExplosion, 1, fpPos, 131072);
		//Spawn damage radius explosion event. Deals damage to others.
		ObjBlastRadius.spawn(ObjBlastRadius.eTypeDefault, fpPos,	-1);		
		//Play helicopter explode sound.
		GameSoundManager.sfxPlayObject(this, 1);
		GameSoundManager.sfxPlayObject(this, 17);
		
		//Spawn central body debris parts:
		int w = fpSpriteExtents[2];
		w = w >> 1;
		int h = fpSpriteExtents[3];
		h = h >> 1;
		
		int debrisType = getMainDebrisType();
		
		//Center bodies/heads:
		ObjDebris.spawn(debrisType, 4, fpPos, w, h, fpScale, -1, 0, overlayTint);
		ObjDebris.spawn(debrisType, 3, fpPos, w, h, fpScale, 6, 0, overlayTint);
		ObjDebris.spawn(debrisType, 1, fpPos, w, h, fpScale, 7, 0, overlayTint);
		//Engine.
		ObjDebris.spawn(1, 4, fpPos, w, h, fpScale, -1);
		
		spawnBigDebrisParts();
		
		//Notify missions, give player points for killing.
		MissionManager.get().onAction(3, this, fpPos[0], fpPos[1]);
		game.player.awardPointsAndSpawnEnergyBall(pointsForKilling, fpHealthForKilling, fpPos, true, true, true);
		checkSpawnRandomCrystal();
		if (GameLogic.randRange(0, 100) < cRandomPowerUpDropPerc)
	    {
	    	//Spawn powerup.
	    	ObjPowerUp.spawn(fpPos, ObjPowerUp.eTypeShield, shipStats.fpShieldTime);
	    }
		
		//Destroy.
		requestDelete();
	}
	
	protected void spawnBigDebrisParts()
	{
		//Override to spawn the fins, etc.
	}
	
	public int getMainDebrisType()
	{
		return 3;
	}
	
	public void notifyCollision(GameObj hitObj, CollContactPair pair)
	{
		if (dying)
		{
		  // While dying, hitting static geometry (null) or type 3 ends the fall. The explosion
		  // follows on the next dead-state update.
		  if ((hitObj == null) || (hitObj.objType == 3))
		  { 
		    //We are dying, this collision is a sign of impact (with the ground).
		    forceExplode = true;
		  }
		}
	}

	protected void updateDamageFX()
	{
		if ((numDamageHits != 0) && !dying)
		{
			//Spawn smoke effect during damage. 
			//Effect scale grows with the damage state.
			int dt = GameApp.fp_deltatime;
			fpDamageParticleSpawnTimer -= dt;
			if (fpDamageParticleSpawnTimer < 0)
			{
				int fx = Effects.ePresetTankShellSmokeTrail;
				transformPointX(tempPos, GameLogic.randRange(-524288, 524288));
				int d = getDamageFraction();
				// Smoke scale grows from 1.0 to 2.0 with damage. At 5 of 10 hits it is 1.5.
				GameScreen.effects.create(fx, 1, tempPos, 65536 + d);
				// Damage smoke repeats about every 0.1 unit of delta time (6553).
				fpDamageParticleSpawnTimer = cfpDamageSmokeSpawnTime;
			}
		}
	}
	
	public int getDamageFraction()
	{
		// Fraction of hits taken, in 16.16. With 10 hit points, 3 hits give 19660.
		return (numDamageHits << 16) / numHitsToDestroy;
	}
	
	public void saveState(DataOutputStream outputStream) throws IOException
	{
		// The field order here must match loadState exactly. Each boolean is stored as a full int,
		// 1 or 0.
		super.saveState(outputStream);
		
		GameApp.outputStreamWriteIntArray(outputStream, fpAIDesiredPos);
		outputStream.writeInt(fpSpawnX);
		outputStream.writeInt(fpPatrolMinX);
		outputStream.writeInt(fpPatrolMaxX);
		outputStream.writeInt(fpMaxSpeed);
		outputStream.writeInt(fpHangBackDistance);
		outputStream.writeInt(fpWanderPhase);
		outputStream.writeInt(desiredDirRight ? 1 : 0);
		outputStream.writeInt(turning ? 1 : 0);
		outputStream.writeInt(tryToFaceTarget ? 1 : 0);
		outputStream.writeInt(tryToShoot ? 1 : 0);
		outputStream.writeInt(wantToBeOnTargetRightSide ? 1 : 0);
		outputStream.writeInt(changingTargetSide ? 1 : 0);
		outputStream.writeInt(dying ? 1 : 0);
		outputStream.writeInt(forceExplode ? 1 : 0);
		GameApp.outputStreamWriteIntArray(outputStream, fpBladeLeft);
		GameApp.outputStreamWriteIntArray(outputStream, fpBladeRight);
		outputStream.writeInt(fpCrashParticleSpawnTimer);
		outputStream.writeInt(fpDamageParticleSpawnTimer);
		outputStream.writeInt(pointsForKilling);
		outputStream.writeInt(fpHealthForKilling);
		outputStream.writeInt(this.fpGroundHeight);
		outputStream.writeInt(this.fpMaxYPosToAvoidGround);
		outputStream.writeInt(overlayTint);
		
		//Whether a collision body exists.
		outputStream.writeInt(collBody == null ? 0 : 1);
	}
	
	public void loadState(DataInputStream inputStream) throws IOException
	{
		super.loadState(inputStream);
		
		GameApp.inputStreamReadIntArray(inputStream, fpAIDesiredPos);
		fpSpawnX = inputStream.readInt();
		fpPatrolMinX = inputStream.readInt();
		fpPatrolMaxX = inputStream.readInt();
		fpMaxSpeed = inputStream.readInt();
		fpHangBackDistance = inputStream.readInt();
		fpWanderPhase = inputStream.readInt();
		desiredDirRight = inputStream.readInt() == 0 ? false : true;
		turning = inputStream.readInt() == 0 ? false : true;
		tryToFaceTarget = inputStream.readInt() == 0 ? false : true;
		tryToShoot = inputStream.readInt() == 0 ? false : true;
		wantToBeOnTargetRightSide = inputStream.readInt() == 0 ? false : true;
		changingTargetSide = inputStream.readInt() == 0 ? false : true;
		dying = inputStream.readInt() == 0 ? false : true;
		forceExplode = inputStream.readInt() == 0 ? false : true;
		GameApp.inputStreamReadIntArray(inputStream, fpBladeLeft);
		GameApp.inputStreamReadIntArray(inputStream, fpBladeRight);
		fpCrashParticleSpawnTimer = inputStream.readInt();
		fpDamageParticleSpawnTimer = inputStream.readInt();
		pointsForKilling = inputStream.readInt();
		fpHealthForKilling = inputStream.readInt();
		fpGroundHeight = inputStream.readInt();
		fpMaxYPosToAvoidGround = inputStream.readInt();
		overlayTint = inputStream.readInt();
				
		//Init collision if a collision body was saved.
		if (inputStream.readInt() != 0)
		{
			// Reuses the body created in the constructor; loadState needs no new instance.
			collBody.initInstance(getCollData(), this);	
		}
	}
}
