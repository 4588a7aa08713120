/*
 * Ground animals that wander, flee a claw, can be grabbed, dropped and abducted, and die when
 * squashed or hit. Each frame, process refreshes height above ground and the abduction glow before
 * the base update. The wander and evade states call checkForObstaclesAndHazards to fill the
 * blocked/danger flags and margins, choose a move type through setMoveType, then call
 * updateBasicMovement to handle falling, landing and easing velocity. notifyCollision sets the
 * coll* flags, which processCollDamage reads and then clears. Fields prefixed fp hold 16.16
 * fixed-point values (1 << 16 is 1.0), and saveState and loadState must stream fields in the same
 * order.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.lib.sys.VecMath;
import com.elvalia.platform.graphics.fgolGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Subclasses are expected to call initAnimalCommon after reset to set up type, collision, speeds,
 * wander range and AI state in the order that method needs.
 */
public abstract class ObjAnimal extends GameObj
{
	/**
	 * Horizontal bounds centred on the spawn X; aiUpdateStateWander turns the animal once it
	 * passes one while still moving outward.
	 */
	public int fpAIWanderXMin; // Used by common AI functions
	public int fpAIWanderXMax;
	public boolean wanderDirRight;
	
	/**
	 * Signed target horizontal speed, written by setMoveType; blendToDesiredMoveSpeed eases
	 * fpVel[0] towards it, so it is a goal rather than the actual velocity.
	 */
	public int fpCurrentMoveSpeed;
	public int currentMoveType;
	public boolean currentMoveDirRight;
	
	public int fpWalkSpeed;
	public int fpRunSpeed;
	/**
	 * Accumulates frame delta while evading; once it passes fpMaxEvadeTime (random, 4.0 to 7.0),
	 * the animal drops to AI state 3 and checks again for the claw.
	 */
	public int fpEvadeTimer;
	public int fpMaxEvadeTime;
	/**
	 * Refreshed by updateGroundHeight at the start of every process call and compared against the
	 * snap, fall and fall-animation ranges.
	 */
	public int fpHeightAboveGround;
	/**
	 * A value of -1 means no floor layer was hit, which disables the slope checks in
	 * checkForObstaclesAndHazards.
	 */
	public int floorLayer;
	public boolean falling;
	/**
	 * Set to eDeathNone by reset and saved with the rest of the state.
	 */
	public int causeOfDeath;
	
	// Collision flags
	public boolean collFloor;
	/**
	 * Like collFloor, these are set only while contacts arrive in notifyCollision and are cleared
	 * at the end of every processCollDamage call that runs on a live animal.
	 */
	public boolean collFastFloor;
	public boolean collAbove;
	public boolean collFlingLeft;
	public boolean collFlingRight;
	public boolean collCrush;
	
	// AI ahead checks
	public boolean blockedLeft;
	/**
	 * Recomputed by checkForObstaclesAndHazards; on slow devices they keep their previous values
	 * on the frames the scan is skipped.
	 */
	public boolean blockedRight;
	public boolean dangerLeft;
	public boolean dangerRight;
	public boolean anotherAnimalInFront;
	/**
	 * Gap from this animal's rough box edge to the nearest obstacle on that side, starting at the
	 * 8.0 scan half-width and never below 0.
	 */
	public int fpBlockedMarginLeft;
	public int fpBlockedMarginRight;
	/**
	 * Per-animal distance, random between 2.0 and 5.0, at which a blocked side forces a turn or a
	 * stop.
	 */
	public int fpBlockAvoidRange;
	/**
	 * True when the ground query hit an object rather than the floor; wander and evade then keep
	 * the animal idle.
	 */
	public boolean standingOnObject;
	
	public int pointsForKilling;
	public int pointsForAbducting;
	public int fpHealthForKilling;
	public int fpHealthForAbducting;
	
	/**
	 * Position at the moment of release; reset sets both entries to -1 until aiGotoStateDropped
	 * fills them.
	 */
	public int[] releasePos = new int[2];
	protected int[] rectView = new int[4];
	
	/**
	 * Random value drawn once in initAnimalCommon; its low two bits choose which of every four
	 * frames runs the obstacle scan on slow devices.
	 */
	public int fpRandomizer;
	/**
	 * Percentage compared against randRange(0, 99) in checkSpawnRandomHealth; 0 after reset,
	 * cDefaultHealthPerc after initAnimalCommon.
	 */
	public int healthPerc;

	/**
	 * Move types pick the speed in setMoveType and the looping animation in updateBasicMovement:
	 * idle uses anim state 1, walk 2 and run 3.
	 */
	public static final int eMoveIdle = 0;
	public static final int eMoveWalk = 1;
	public static final int eMoveRun = 2;
	public static final int eNumMoveTypes = 3;
	public static final int eDeathCrushed = 0;
	public static final int eDeathBurned = 1;
	public static final int eDeathNone = -1;
	
	/**
	 * Constants are built from decimal strings into 16.16 fixed point by FixedPoint.stringToFP.
	 */
	public static final int cfpAnimalMass = FixedPoint.stringToFP("0.06");
	public static final int cfpDropVelScale = FixedPoint.stringToFP("1.0");
	
	/**
	 * Heights above ground are ordered snap 0.125 < fall 0.5 < fall-animation 2.0: at h = 1.0 a
	 * standing animal starts falling but keeps its animation, while at h = 3.0 it also switches to
	 * anim state 5.
	 */
	public static final int cfpGroundHeightFallRange = FixedPoint.stringToFP("0.5");
	public static final int cfpGroundHeightFallAnimRange = FixedPoint.stringToFP("2.0");
	public static final int cfpGroundHeightSnapRange = FixedPoint.stringToFP("0.125");

	/**
	 * Front and back view box size used by checkEvade; the same 20.0 by 20.0 box is used on both
	 * sides.
	 */
	public static final int cfpEvadeViewSizeX = FixedPoint.stringToFP("20");
    public static final int cfpEvadeViewSizeY = FixedPoint.stringToFP("20");
    public static final int cfpEvadeTimeDefault = FixedPoint.stringToFP("5");
    /**
     * inflictCollDamage kills only when strength is above this or the collision was deep.
     */
    public static final int cfpMinKillImpact = FixedPoint.stringToFP("32");
    public static final int cfpMinSquashMass = FixedPoint.stringToFP("0.2");
    public static final int cfpEasyCrushMass = FixedPoint.stringToFP("2");
    public static final int cfpFastFloorSquashSpeed = FixedPoint.stringToFP("30");
    public static final int cfpMinPlayerSquashDepth = FixedPoint.stringToFP("0.4");
    /**
     * Thresholds on the y component of the oriented contact normal: below -0.8 counts as floor,
     * above 0.8 as pressure from above, and the strict 0.99 applies to hits from objects of type
     * 1; the x thresholds detect side flings.
     */
    public static final int cfpApproxNormalDown = FixedPoint.stringToFP("0.8");
    public static final int cfpApproxNormalUp = -cfpApproxNormalDown;
    public static final int cfpApproxNormalRight = FixedPoint.stringToFP("0.9");
    public static final int cfpApproxNormalLeft = -cfpApproxNormalRight;
    public static final int cfpStrictNormalDown = FixedPoint.stringToFP("0.99");
    public static final int cfpStrictNormalUp = -cfpStrictNormalDown;
	
	public static final int cfpAbductArrowBobbingRange = FixedPoint.stringToFP("1");
	public static final int cfpAbductionGlowWibbleRate = FixedPoint.stringToFP("2");

	/**
	 * Another animal within 1.0 horizontally, ahead and moving the same way, halves this animal's
	 * target speed.
	 */
	public static final int cfpAnimalAvoidRange = FixedPoint.stringToFP("1");
	public static final int cfpBlockAvoidRangeMin = FixedPoint.stringToFP("2");
	public static final int cfpBlockAvoidRangeMax = FixedPoint.stringToFP("5");
	public static final int cfpEvadeTimeMin = FixedPoint.stringToFP("4");
	public static final int cfpEvadeTimeMax = FixedPoint.stringToFP("7");

    public static final int cfpAnimalScaleMin = FixedPoint.stringToFP("0.8");
    public static final int cfpAnimScaleMax = FixedPoint.stringToFP("1.1");

    /**
     * Floor gradient is sampled 4.0 to each side; a value below -0.9 or above 1.0 blocks that
     * side.
     */
    public static final int cfpSlopeScanRange = FixedPoint.stringToFP("4");
    public static final int cfpMaxDownSlopeGradient = FixedPoint.stringToFP("1.0");
    public static final int cfpMaxUpSlopeGradient = FixedPoint.stringToFP("0.9");
	
	/**
	 * Added to fpVel[1] as cfpGravity * dt while falling; with dt at 1/30 s that adds 1.0 per
	 * frame.
	 */
	public static final int cfpGravity = FixedPoint.stringToFP("30");
    public static final int cfpHealthAbductDefault = FixedPoint.stringToFP("20");
    
    public static final int cPointsAbductDefault = 125;
    /**
     * 131072 is 2.0 in 16.16, the health given for a kill by default.
     */
    public static final int cfpHealthDefault = 131072;
	public static final int cPointsDefault = 25;
	
	/**
	 * -5 is ~4: every collision type bit set except the one with value 4.
	 */
	public static final int cCollideMask = -5;
	/**
	 * Means a 1 in 100 chance that a killed animal drops health.
	 */
	public static final int cDefaultHealthPerc = 1;

	public ObjAnimal()
	{
		// The body is created here but only initialised by initAnimalCommon or loadState through
		// initInstance.
		collBody = new CollBody();
	}

	@Override
	public void reset()
	{
		super.reset();
		
		fpAIWanderXMin = 0;
		fpAIWanderXMax = 0;
		wanderDirRight = true;
		
		fpCurrentMoveSpeed = 0;
		currentMoveType = eMoveIdle;
		currentMoveDirRight = true;
		
		fpWalkSpeed = 0;
		fpRunSpeed = 0;
		falling = false;
		
		fpEvadeTimer = 0;
		fpMaxEvadeTime = 0;
		
		fpHeightAboveGround = 0;
		// Starts with no floor layer so slope checks are skipped until updateGroundHeight finds
		// one.
		floorLayer = -1;
		
		collFloor = false;
		collFastFloor = false;
		collAbove = false;
		collFlingLeft = false;
		collFlingRight = false;
		collCrush = false;
		
		pointsForKilling = cPointsDefault;
		pointsForAbducting = cPointsDefault;
		fpHealthForKilling = cfpHealthDefault;
		fpHealthForAbducting = 0; // This must be set optionally by derived classes
		healthPerc = 0;
		causeOfDeath = eDeathNone;
		
		blockedLeft = false;
		blockedRight = false;
		dangerLeft = false;
		dangerRight = false;
		anotherAnimalInFront = false;
		fpBlockedMarginLeft = 0;
		fpBlockedMarginRight = 0;
		fpBlockAvoidRange = 0;
		standingOnObject = false;
		
		// -1 marks that the animal has not yet been released.
		releasePos[0] = -1;
		releasePos[1] = -1;
	}
	
	@Override
    public boolean isAnimal()
    {
        return true;
    }

	@Override
	public void process()
	{
		// Height is measured before super.process so anything it runs this frame reads the current
		// height, floor layer and standingOnObject.
		updateGroundHeight();
        if (isAbductionTarget)
            updateAbductionGlow();
        super.process();
	}

	/**
	 * Order matters: the collision body is initialised before the first animation state and
	 * extents are set, and the animal is snapped to the ground and its collision refreshed before
	 * it joins the collision world. The wander range is then centred on the snapped X: with
	 * fpPos[0] = 10.0 and initWanderRange = 6.0 the bounds become 7.0 and 13.0. An initAbductType
	 * of -1 means the animal is not an abduction target.
	 */
	protected void initAnimalCommon(int initAnimSet, int initAnimState, int initAIState, int initPoints, int initHealth, int initWanderRange, int initWalkSpeed, int initRunSpeed, int initAbductType)
	{
		objType = 2;
        animSet = initAnimSet;
        animState = 0; // Force first calling of setAnimState to instantiate the sprite

        fpMass = cfpAnimalMass;
        material = 1;

        // Drawn once per animal so obstacle scans are spread across frames instead of all animals
        // scanning on the same frame.
        fpRandomizer = GameLogic.randRange(0, 1 << 16);
        
        // Gives each animal a random size between 0.8 and 1.1.
        fpScale = GameLogic.randRange(cfpAnimalScaleMin, cfpAnimScaleMax);

        // Init collision
        collideType = 3;
        // The returned points default to cPointsDefault through reset and are overridden here by
        // the caller's values.
        collideTypeFlags = cCollideMask;
        canRotate = false;
        canRest = false;
        
        pointsForKilling = initPoints;
        fpHealthForKilling = initHealth;
        healthPerc = cDefaultHealthPerc;

        collBody.initInstance(getCollData(), this);

        setAnimState(initAnimState);

        initExtents(false);

        snapToGround(true, false, true);
        refreshCollision();
        world.insertObjToCollWorld(this);

		fpAIWanderXMin = fpPos[0] - (initWanderRange >> 1);
		fpAIWanderXMax = fpPos[0] + (initWanderRange >> 1);
		wanderDirRight = GameLogic.randBoolean();

        fpCurrentMoveSpeed = 0;
		fpWalkSpeed = initWalkSpeed;
		fpRunSpeed = initRunSpeed;
		facingRight = wanderDirRight;
		fpBlockAvoidRange = GameLogic.randRange(cfpBlockAvoidRangeMin, cfpBlockAvoidRangeMax);

        setAIState(initAIState);

		if (initAbductType != -1)
            setAbductionTarget(initAbductType);
        
        // Abduction targets get grab priority 6, ordinary animals 1, the same values that
        // enableTempAbductable and disableTempAbductable switch between.
        grabPriority = (initAbductType == -1) ? 1 : 6;

        if (game.isForcedAbductionEnabled(objClass))
            setTempAbductable(true);
	}

	@Override
	protected void aiGotoStateWander()
	{
		// Keeps the current facing so the animal keeps its heading when it starts to wander.
		setMoveType(eMoveWalk, facingRight);
        setAnimState(2);
	}

	@Override
	protected void aiUpdateStateWander()
	{
		// A falling animal skips obstacle and evade checks and only runs movement until it lands.
		boolean atEndOfWanderRange;
		
		if (falling)
		{
			  updateBasicMovement();
		}
		else
		{
			checkForObstaclesAndHazards();

            // The range end counts only while moving outward, so after turning back the animal is
            // not flipped again on the next frame while still outside the bound.
            if ((fpPos[0] < fpAIWanderXMin && fpCurrentMoveSpeed < 0) ||
            	(fpPos[0] > fpAIWanderXMax && fpCurrentMoveSpeed > 0))
                atEndOfWanderRange = true;
            else
                atEndOfWanderRange = false;
            
			// Both sides blocked or dangerous. With margins left 6.0, right 1.0, an avoid range of
			// 3.0 and heading right, the animal turns left; if both margins are at or below 3.0 it
			// stops.
			if (((blockedLeft || dangerLeft) && (blockedRight || dangerRight)))
			{
				// Blocked on both sides - turn if too close ahead, stop if too close on both
				if (fpBlockedMarginLeft > fpBlockAvoidRange || fpBlockedMarginRight > fpBlockAvoidRange)
				{
					if ((currentMoveDirRight && fpBlockedMarginRight <= fpBlockAvoidRange) ||
						(!currentMoveDirRight && fpBlockedMarginLeft <= fpBlockAvoidRange))
						setMoveType(ObjAnimal.eMoveWalk, !currentMoveDirRight);
				}
				else
					setMoveType(ObjAnimal.eMoveIdle, facingRight);
			}
			else if (standingOnObject)
			{
				setMoveType(ObjAnimal.eMoveIdle, facingRight);
			}
			else
			{
				if (!(dangerLeft || dangerRight))
				{
					// No danger nearby: an obstacle on the heading side turns the animal, for
					// example heading right with blockedRight set makes it walk left.
					if ((blockedLeft && !currentMoveDirRight) || (blockedRight && currentMoveDirRight))
					{
						// Turn
						setMoveType(ObjAnimal.eMoveWalk, !currentMoveDirRight);
					}
					else if (atEndOfWanderRange)
					{
						// At the end of the range it turns only if the side it would turn towards
						// is clear; otherwise it keeps walking past the bound.
						if ((!currentMoveDirRight && !dangerRight && !blockedRight) ||
							(currentMoveDirRight && !dangerLeft && !blockedLeft))
						{
							// Turn
							setMoveType(ObjAnimal.eMoveWalk, !currentMoveDirRight);
						}
					}
					else if (currentMoveType == eMoveIdle)
					{
						// An idle animal with nothing in the way starts walking again in its
						// stored direction.
						setMoveType(ObjAnimal.eMoveWalk, currentMoveDirRight);
					}
				}
				else
				{
					 // Danger on one side makes it run towards the other, clear side.
					 setMoveType(ObjAnimal.eMoveRun, dangerLeft);
					 // Reaching this branch means exactly one side has danger, since danger on
					 // both sides is handled by the first branch.
					 setAIState(7);
				}
			}

			// Movement runs after the move type is chosen so the new target speed takes effect
			// this frame, and the claw check comes last so it can override the choice.
			updateBasicMovement();
            checkEvade();
		}
	}

	@Override
	protected void aiGotoStateGrabbed()
	{
        setAnimState(4);

        // Clears velocity so no motion carries over while held.
        fpVel[1] = fpVel[0] = 0;
    }

	@Override
	protected void aiGotoStateDropped()
	{
        setAnimState(5);

        falling = true;
        
        // A fast swipe (speed above 10.0) gives vel = (claw - player) * (1 - blend) + swipe *
        // blend + player, blending the claw velocity relative to the player with the swipe
        // velocity and then restoring the player's own velocity.
        if (game.fpSwipeSpeed > 655360)
        {
        	// Inherit some swiping momentum
        	fpVel[0] = game.player.fpVelClaw[0] - game.player.fpVel[0];
        	fpVel[1] = game.player.fpVelClaw[1] - game.player.fpVel[1];
        	
        	fpVel[0] = (int)(((long)fpVel[0] * (65536 - cfpSwipeBlend)) >> 16);
            fpVel[1] = (int)(((long)fpVel[1] * (65536 - cfpSwipeBlend)) >> 16);
            
            // Mix in some of the swipe velocity
            fpVel[0] += ((long)game.fpSwipeVel[0] * cfpSwipeBlend) >> 16;
            fpVel[1] += ((long)game.fpSwipeVel[1] * cfpSwipeBlend) >> 16;
            
            fpVel[0] += game.player.fpVel[0];
            fpVel[1] += game.player.fpVel[1];
        }
        else
        {
        	// Just use the claw velocity
        	fpVel[0] = (int)(((long)game.player.fpVelClaw[0] * cfpDropVelScale) >> 16);
        	fpVel[1] = (int)(((long)game.player.fpVelClaw[1] * cfpDropVelScale) >> 16);
        }
        
        // Release point stored in fixed-point world coordinates.
        releasePos[0] = fpPos[0];
        releasePos[1] = fpPos[1];
	}

	@Override
	protected void aiUpdateStateDropped()
	{
		// Relies on fpHeightAboveGround refreshed by process earlier in the same frame.
		int h = fpHeightAboveGround;
		
        if (h < cfpGroundHeightSnapRange)
        {
			falling = false;
            setAIState(3);
            setAnimState(10);
        }
	}

	@Override
	protected void aiGotoStateEvade()
	{
        // Runs in the current move direction, which checkEvade has already flipped away from the
        // claw.
        setMoveType(eMoveRun, currentMoveDirRight);
        // Velocity is set straight to run speed instead of easing in through
        // blendToDesiredMoveSpeed, so the escape starts at full speed.
        fpVel[0] = fpCurrentMoveSpeed;
        setAnimState(3);
        
        fpEvadeTimer = 0;
        // Each evade lasts a random 4.0 to 7.0 of accumulated frame delta.
        fpMaxEvadeTime = GameLogic.randRange(cfpEvadeTimeMin, cfpEvadeTimeMax);
	}

	@Override
	protected void aiUpdateStateEvade()
	{
		boolean turnLeft;
		boolean turnRight;
		
		checkForObstaclesAndHazards();
		
		// Same decisions as wander, but at run speed and with no wander-range limit.
		if (((blockedLeft || dangerLeft) && (blockedRight || dangerRight)))
		{
			// Blocked on both sides - turn if too close ahead, stop if too close on both
			if (fpBlockedMarginLeft > fpBlockAvoidRange || fpBlockedMarginRight > fpBlockAvoidRange)
			{
				if ((currentMoveDirRight && fpBlockedMarginRight <= fpBlockAvoidRange) ||
					(!currentMoveDirRight && fpBlockedMarginLeft <= fpBlockAvoidRange))
					setMoveType(ObjAnimal.eMoveRun, !currentMoveDirRight);
			}
			else
				setMoveType(ObjAnimal.eMoveIdle, currentMoveDirRight);
		}
		else if (standingOnObject)
		{
			setMoveType(ObjAnimal.eMoveIdle, facingRight);
		}
		else
		{
			// Turns when heading into a blocked or dangerous side, for example heading left with
			// dangerLeft set.
			turnLeft = ((dangerLeft || blockedLeft) && !currentMoveDirRight);
			turnRight = ((dangerRight || blockedRight) && currentMoveDirRight);
		
			if (turnLeft || turnRight)
			{
				setMoveType(ObjAnimal.eMoveRun, !currentMoveDirRight);
			}
			else
			{
				// An idle animal resumes running when nothing forces a turn.
				if (currentMoveType == eMoveIdle)
					setMoveType(ObjAnimal.eMoveRun, currentMoveDirRight);
			}
		}
		
		updateBasicMovement();
		
        // Update the timer and if we've exceeded the evade period then check again for evasion. If
        // Claw hasn't moved out of evade range we'll do it all over again
		fpEvadeTimer += GameApp.fp_deltatime;
        // After the timer runs out the animal returns to AI state 3, and checkEvade puts it
        // straight back into evading if the claw is still in view.
        if (fpEvadeTimer > fpMaxEvadeTime)
        {
            setAIState(3);
            checkEvade();
        }
    }
	
	/**
	 * Tests point against two boxes anchored at this animal's X and at the top of its rough
	 * collision box: one fpViewW wide in front and one fpBackViewW wide behind, each centred
	 * vertically on that top. Facing right at X 10.0 with top Y 5.0 and 20.0 by 20.0 boxes, the
	 * front box spans X 10 to 30 and Y -5 to 15, and the back box spans X -10 to 10. Edges count
	 * as inside.
	 */
	public boolean canSeePoint(final int[] point, int fpViewW, int fpViewH, int fpBackViewW,
			int fpBackViewH)
	{
		// Vision goes from top of collBody prim rough extents 
		int fpEvadePosX = fpPos[0];
		int fpEvadePosY = collBody.primRough.pmin[1];

		// We cover the detection area in front as well as the detection area behind the animal
		int left, top, right, bottom;
		if (facingRight)
		{
			// Box in front of the animal
			left = fpEvadePosX;
			right = left + fpViewW;
		}
		else
		{
			// Box in front of the animal
			left = fpEvadePosX - fpViewW;
			right = left + fpViewW;
		}
		
		top = fpEvadePosY - (fpViewH >> 1);
		bottom = top + fpViewH;
		
		boolean onWatch = (point[0] >= left && point[0] <= right &&
				point[1] >= top && point[1] <= bottom);
		
		// The back box is tested only when the front box missed.
		if (!onWatch)
		{
			// It's not in front so use the behind box
			if (facingRight)
			{
				left = fpEvadePosX - fpBackViewW;
				right = left + fpBackViewW;
			}
			else
			{
				left = fpEvadePosX;
				right = left + fpBackViewW;
			}
			
			top = fpEvadePosY - (fpBackViewH >> 1);
			bottom = top + fpBackViewH;
			
			onWatch = (point[0] >= left && point[0] <= right &&
					point[1] >= top && point[1] <= bottom);			
		}
		
		return onWatch;
	}

	protected void checkEvade()
	{
		// Uses the claw position, not the player body, as the point to watch for.
		final int[] testPoint = game.player.fpPosClaw;		
		
		if (canSeePoint(testPoint, cfpEvadeViewSizeX, cfpEvadeViewSizeY, cfpEvadeViewSizeX,
				cfpEvadeViewSizeY))
        {
			// Run away from the claw
			boolean targetOnLeft = (testPoint[0] < fpPos[0]);
			// The stored move direction is used, so an idle animal keeps its heading. The move
			// direction is flipped whenever the claw's side matches the side the animal is heading towards.
			if (targetOnLeft == !currentMoveDirRight)
				flipMoveDir();

            // Switches to the evade state after the direction is set so that aiGotoStateEvade runs
            // the animal away from the claw.
            setAIState(7);
        }
	}
	
	protected void checkForObstaclesAndHazards()
	{
		// This method is called a lot; on slow devices the checks are spread out over four frames
		if ((!GameApp.crapDevice) || ((fpRandomizer & 3) == (game.gameFrames & 3)))
		{
			int i, numFound;
			int obstacleMask;
			
			final int fpScanRangeX = 524288;
			final int fpScanRangeY = 262144;

			// tempPos and tempPos2 first hold the scan box corners (8.0 by 4.0 half-extents) and
			// are reused later as scratch vectors once the gather is done.
			tempPos[0] = fpPos[0] - fpScanRangeX;
			tempPos[1] = fpPos[1] - fpScanRangeY;
			tempPos2[0] = fpPos[0] + fpScanRangeX;
			tempPos2[1] = fpPos[1] + fpScanRangeY;	

			clearObstaclesAndHazardsAI();
			// Margins start at the full scan half-width so a side with nothing found reports 8.0.
			fpBlockedMarginLeft = fpScanRangeX;
			fpBlockedMarginRight = fpScanRangeX;

			int ourLeft = collBody.primRough.pmin[0];
			int ourRight = collBody.primRough.pmax[0];
			
		    boolean obstacle;
		    boolean hazard;
		    boolean blocksFromRight;
			
			obstacleMask = 30;
			
		    numFound = world.gatherObjectsInAABB(foundObjList, tempPos, tempPos2, obstacleMask);

		    for (i = 0; i < numFound; ++i)
		    {
		    	GameObj obj = foundObjList[i];
		    	// The gather can return this animal itself, so it is skipped.
		    	if (obj != this)
		    	{
					obstacle = true;
					hazard = false;
				
					// Check whether it's dynamic danger or a static LOS obstruction
					switch(obj.objClass)
					{
					// These object classes are only hazard candidates; the mass, speed and
					// direction tests below decide whether they count.
					case 0:
					case 3:
					case 8:
					case 14:
						hazard = true;
					break;
				
					default: ;
					}
					
					// Objects of type 2, the type initAnimalCommon gives animals, are never
					// obstacles. One counts as in front only when it lies on the facing side, its
					// horizontal velocity has the same sign (zero counts as non-negative) and it
					// is within 1.0 horizontally.
					if (obj.objType == 2)
					{
						obstacle = false;
						
						// We can always cooperate with animals moving the same way
						if (((fpPos[0] < obj.fpPos[0]) == facingRight) &&
							((fpVel[0] < 0) == (obj.fpVel[0] < 0)) &&
							((fpPos[0] - obj.fpPos[0] < 0 ? -(fpPos[0] - obj.fpPos[0]) :
								fpPos[0] - obj.fpPos[0]) < cfpAnimalAvoidRange))
						{
							anotherAnimalInFront = true;
						}
					}

					// If it aint big and it aint fast, we don't care!
					if (hazard)
					{
						// A hazard lighter than 0.5 is ignored, and so is one for which
						// isSpeedInRange(8.0) is true.
						if (obj.fpMass < 32768)
						{
							hazard = false;
						}
						else if (obj.isSpeedInRange(524288))
						{
							hazard = false;
						}
						else
						{
							// It's a hazard but is it going too fast and does the relative velocity
							// direction bear a resemblance to the vector between us?
							tempPos[0] = fpPos[0] - obj.fpPos[0];
							tempPos[1] = fpPos[1] - obj.fpPos[1];
							
							VecMath.norm2d(tempPos, tempPos);
							VecMath.norm2d(tempPos2, obj.fpVel);
							int dot = (int)(((long)tempPos[0] * tempPos2[0]) >> 16) +
								(int)(((long)tempPos[1] * tempPos2[1]) >> 16);
							
							// Ignore if not close enough
							if (dot < 49152)	
								hazard = false;
						}
					}

					if (obstacle || hazard)
					{
						// Which side of us?
						int objLeft = obj.collBody.primRough.pmin[0];
						int objRight = obj.collBody.primRough.pmax[0];
	    				// Side is decided by comparing right edges; an object whose right edge
	    				// lies beyond ours counts as being on the right even if it overlaps us.
	    				if (objRight > ourRight)
	    					blocksFromRight = true;
	    				else
	    					blocksFromRight = false;
	    				
	    				if (obstacle)
	    				{
		    				// Obstacle
	    					if (blocksFromRight)
	    					{
	    						blockedRight = true;
	    						// The margin keeps the smallest gap seen and is clamped to 0: with
	    						// objLeft 12.0 and ourRight 10.0 the gap is 2.0, while an
	    						// overlapping object gives a negative gap and so 0.
	    						fpBlockedMarginRight = fpBlockedMarginRight < (objLeft - ourRight) ?
	    							fpBlockedMarginRight : objLeft - ourRight;
	    						fpBlockedMarginRight = fpBlockedMarginRight > 0 ?
	    								fpBlockedMarginRight : 0;
	    					}
	    					else
	    					{
	    						blockedLeft = true;
	    						fpBlockedMarginLeft = fpBlockedMarginLeft < (ourLeft - objRight) ?
	    							fpBlockedMarginLeft : ourLeft - objRight;
	    						fpBlockedMarginLeft = fpBlockedMarginLeft > 0 ?
	    								fpBlockedMarginLeft : 0;
	    					}
	    				}

		    			if (hazard)
		    			{
		    				// Hazard
		    				if (blocksFromRight)
		    					dangerRight = true;
		    				else
		    					dangerLeft = true;
		    			}
					}
		    	}
		    }
		    
		    // Slope blockers
		    if (floorLayer >= 0)
		    {
		    	final TiledLevel tl = GameScreen.tiledLevel;
		    	int slope;
		    	if (!blockedLeft)
		    	{
		    		slope = tl.getFloorGradientBetweenPoints(floorLayer, fpPos[0],
		    				fpPos[0] - cfpSlopeScanRange);
		    		
					if (slope < -cfpMaxUpSlopeGradient || slope > cfpMaxDownSlopeGradient)
					{
		    			blockedLeft = true;
		    			fpBlockedMarginLeft = 0;
					}
		    	}
		    	if (!blockedRight)
		    	{
		    		slope = tl.getFloorGradientBetweenPoints(floorLayer, fpPos[0],
		    				fpPos[0] + cfpSlopeScanRange);

					if (slope < -cfpMaxUpSlopeGradient || slope > cfpMaxDownSlopeGradient)
					{
		    			blockedRight = true;
		    			fpBlockedMarginRight = 0;
					}
		    	}
			}
		}
	}           
           
	/**
	 * Margins are not cleared here; checkForObstaclesAndHazards resets them to the scan width
	 * itself.
	 */
	protected void clearObstaclesAndHazardsAI()
	{
		blockedLeft = false;
		blockedRight = false;
		dangerLeft = false;
		dangerRight = false;
		anotherAnimalInFront = false;
	}

	public void setMoveType(int moveType, boolean moveDirRight)
	{
        currentMoveType = moveType;
        currentMoveDirRight =  moveDirRight;
        // A move type outside the three constants leaves fpCurrentMoveSpeed unchanged.
        switch (moveType)
        {
        case eMoveIdle :
        	fpCurrentMoveSpeed = 0;
        break;
        
        case eMoveWalk :
        	fpCurrentMoveSpeed = (moveDirRight) ? fpWalkSpeed : -fpWalkSpeed;
        break;
        
        case eMoveRun :
        	fpCurrentMoveSpeed = (moveDirRight) ? fpRunSpeed : -fpRunSpeed;
        break;
        }
	}

	public void flipMoveDir()
	{
        // Keeps the move type and re-derives the signed speed for the opposite direction.
        setMoveType(currentMoveType, !currentMoveDirRight);
	}

	protected void updateGroundHeight()
	{
        // Floor layer and hit object are read from world.ghReq straight after the height query
        // that this call makes.
        fpHeightAboveGround = getHeightAboveGround(true, false, true);
        floorLayer = world.ghReq.hitFloorLayer;
	    standingOnObject = (world.ghReq.hitObj != null);
	}
   
    protected void updateBasicMovement()
    {
        // Basic physics and contact response as a default for animal types
		boolean ok;
		// Height comes from the last updateGroundHeight call, not a new query.
		int h = fpHeightAboveGround;
        
        if (falling)
        {
            fpRot = 0; // Reset rotation, we don't rotate in air
            
            // Look out for ground close to the fall
            if (animState == 7)
            {
				// After a fling (anim state 7) the animal must have spent more than 0.5 in that
				// animation before it can land, so a hit right on the ground still shows the
				// fling.
				ok = (fpAnimStateTime > 32768);
				
				if (ok && h < cfpGroundHeightSnapRange)
	            {
                    falling = false;
                    setAnimState(10);
                    // Stop all movement
					resetAllForce();
                    fpVel[1] = 0;
                    fpVel[0] = 0;
	            }
            }
            else
            {
                // Landing happens within 0.125 of the ground; between 0.125 and 0.5 the animal
                // keeps falling with its current animation.
                if (h < cfpGroundHeightSnapRange)
                {
                    // Transition from falling to land
                    falling = false;
                    setAnimState(10);
                }
                else if (h > cfpGroundHeightFallRange && animState != 5)
                    setAnimState(5);
            }
        }
        else
        {
            // Start falling quick-wise?
            if (h > cfpGroundHeightFallRange)
            {
            	falling = true;
                fpRot = 0; // Reset rotation, we don't rotate in air
                if (h > cfpGroundHeightFallAnimRange)
                    setAnimState(5);
            }
        }

        if (!falling)
        {
            // Snap to ground? Must be rising to be prevented
            if (h > cfpGroundHeightSnapRange)
            {
                // Adding h moves the animal down onto the ground, as positive Y is downward; while
                // rising the snap is skipped and vertical velocity cleared.
                if (fpVel[1] >= 0)
                {
                    fpPos[1] += h;
                    refreshCollision();
                }
                else
                    fpVel[1] = 0;
            }

            // Rotate towards floor normal slowly
            blendRotToFloorNormal(4194304, 2097152);

			// Forces are cleared on every grounded frame, so only the eased horizontal velocity
			// drives a walking animal.
			resetAllForce();
			
			blendToDesiredMoveSpeed();

            // Update facing dir based on moving direction
            if (fpVel[0] != 0)
                facingRight = (fpVel[0] > 0);

            collFloor = true;
            
            // Finished with the last anim, reset based on state
            if (animState == 1 ||
				animState == 9 ||
				animState == 2 ||
				animState == 3 ||
				((animState == 10) && checkAnimFinished()))                
            {
            	int desiredAnimState = 0;
            	switch (currentMoveType)
            	{
            	case eMoveIdle :
            		desiredAnimState = 1;
            	break;
            	
            	case eMoveWalk :
            		desiredAnimState = 2;
            	break;
            	
            	case eMoveRun :
            		desiredAnimState = 3;
            	break;
            	}

            	if (animState != desiredAnimState)
                    setAnimState(desiredAnimState);
            }
        }
    }

    protected void blendToDesiredMoveSpeed()
    {
        int weight;
        
        int desiredSpeed = fpCurrentMoveSpeed;
        
        if (anotherAnimalInFront)
        	desiredSpeed >>= 1; // Slow down when another animal is just in front
        
        // The easing step is 64.0 per second times frame delta: with dt = 1/30 (2184 in 16.16) the
        // speed moves about 2.13 towards the target each frame.
        weight = (int)((4194304L * GameApp.fp_deltatime) >> 16);
		
		// Drop the Y velocity
		fpVel[0] = GameLogic.moveValue(fpVel[0], desiredSpeed, weight);
		// Grounded animals have no vertical velocity; snapping in updateBasicMovement keeps them
		// on the floor.
		fpVel[1] = 0;

    }

	@Override
	protected void updateMovement()
	{
		int dt = GameApp.fp_deltatime;
		// In AI state 4 no physics runs, only the collision box is updated to the position set
		// elsewhere.
		if (aiState == 4)
		{
			// Held by the claw, only keep the collision up to date
			refreshCollision();
		}
		else
		{
			if (falling)
			{
				// Gravity and drag apply only while falling, before the base movement integrates
				// velocity.
				fpVel[1] += (int)(((long) cfpGravity * dt) >> 16);
				applyDrag();
			}
			super.updateMovement();
		}
	}

	@Override
	public boolean canBeGrabbed()
	{
		boolean result = false;
		// Only AI states 2, 3, 5, 7 and 8 allow grabbing.
		switch(aiState)
		{
		case 2:
		case 3:
		case 5:
		case 7:
		case 8:
			result = true;
		break;
		
		default: result = false;
		}
		return result;
	}

	@Override
	public void processCollDamage()
	{
		// The flags are only acted on while the animal survives the base damage processing.
		super.processCollDamage();	
		if (!deleted)
		{
			// Squashed needs floor and pressure from above in the same frame; flung needs hits
			// from both sides or a deep collision.
			boolean squashed = (collFloor && collAbove);
			boolean flung = ((collFlingLeft && collFlingRight) || gotDeepCollision);
			
			if (squashed || flung || collCrush || collFastFloor)
			{
				// For now both result the same but if we feel the need for different presentation
				// we can easily make a difference
				MissionManager.get().onAction(0, this, fpPos[0], fpPos[1]);

				game.updateComboChain(pointsForKilling);
				game.player.awardPointsAndSpawnEnergyBall(pointsForKilling,
					0, fpPos, true, true, true);
				checkSpawnRandomHealth();

				// A plain squash or fast landing while off screen removes the animal quietly with
				// no effects, after the points are awarded.
				if (!flung && !collCrush && !onScreen)
				{
					forceCull();
				}
				else
				{
					// Effect size is 1.0 when flung and 0.5 otherwise, doubled for class 19 unless
					// squashed: class 19 flung gives 2.0, a squashed animal 0.5.
					int boomSize = (1 << 16);
					if (!flung)
						boomSize >>= 1;
					
					if (objClass == 19 && !squashed)
						boomSize <<= 1;
					
					GameScreen.effects.create(
						squashed ? Effects.ePresetBloodSquash : Effects.ePresetBloodSplatter,
						1,
						fpPos,
						boomSize);									
					GameSoundManager.sfxPlayObject(this, 6);
					checkSpawnCrystal(false);
					requestDelete();
				}
			}
			else if (collFlingLeft || collFlingRight)
			{
                // Can't squash, just got hit by a lightweight
                falling = true;
                setAnimState(7);
			}
			else if (collFloor)
			{
				// Landed after being dropped
				if (aiState == 5)
				{
					setAIState(3);
					setAnimState(10);
					falling = false;
				}
			}

			// Flags are cleared whatever happened so the next frame's contacts are judged on their
			// own.
			collFloor = false;
			collFastFloor = false;
			collAbove = false;
			collFlingLeft = false;
			collFlingRight = false;
			collCrush = false;
		}
	}

	@Override
	public void inflictCollDamage(int strength)
	{
		// Impacts are ignored while being abducted and in AI state 6.
		if (!isBeingAbducted() && aiState != 6)
		{
			if (strength > cfpMinKillImpact || gotDeepCollision)
			{
				int boomSize = (objClass == 19) ? (2 << 16): (1 << 16);
				
				GameScreen.effects.create(Effects.ePresetBloodSplatter,
									1,
									fpPos,
									boomSize);
		
				GameSoundManager.sfxPlayObject(this, 6);

				MissionManager.get().onAction(0, this, fpPos[0], fpPos[1]);

				game.updateComboChain(pointsForKilling);
				game.player.awardPointsAndSpawnEnergyBall(pointsForKilling,
					0, fpPos, true, true, true);
				checkSpawnRandomHealth();
				checkSpawnCrystal(false);
				requestDelete();
			}
		}
	}

	@Override
	public void inflictPointDamage(int amount, boolean isBullet, boolean isHeliblade,
			boolean isExplosion, final int[] impactPos)
	{
		if (aiState != 6)
		{
			// An abduction in progress is aborted before the animal is killed.
			if (isBeingAbducted())
			{
				// Abort the abduct
				game.player.abductAbort();				
			}
	
			int boomSize = (objClass == 19) ? (2 << 16): (1 << 16);
			
			GameScreen.effects.create(Effects.ePresetBloodSplatter,
								1,
								fpPos,
								boomSize);
		
			GameSoundManager.sfxPlayObject(this, 6);

			MissionManager.get().onAction(0, this, fpPos[0], fpPos[1]);

			game.updateComboChain(pointsForKilling);
			game.player.awardPointsAndSpawnEnergyBall(pointsForKilling,
				0, fpPos, true, true, true);
			checkSpawnRandomHealth();
			
			// Mission granted only when a heliblade kills the animal in AI state 4 or 5.
			if (isHeliblade && (aiState == 5 || aiState == 4))
			{
				MissionManager.get().grantMission(MissionManager.eWillItBlend);
			}
			checkSpawnCrystal(false);
			requestDelete();
		}
	}

	@Override
	public void notifyCollision(GameObj hitObj, CollContactPair contactPair)
	{
		// The normal is negated when this animal is the second object in the pair, so the tests
		// below see the same orientation whichever slot it occupies.
		boolean hitObjIsInColl2 = (contactPair.objs[1] == this);
		
		if (hitObjIsInColl2)
		{
			tempPos[0] = -contactPair.fpNormal[0];
			tempPos[1] = -contactPair.fpNormal[1];
		}
		else
		{
			tempPos[0] = contactPair.fpNormal[0];
			tempPos[1] = contactPair.fpNormal[1];
		}
		
		if (tempPos[1] < cfpApproxNormalUp)
		{
			collFloor = true;
			
			// Hit the floor too fast
			if (game.player.grabbedObj != this && !isSpeedInRange(cfpFastFloorSquashSpeed))
				collFastFloor = true;
		}
		else if (hitObj != null)
		{
			// This early return also skips the side-fling checks for the claw's own contact.
			if (isAbductionTarget)
			{
				// Ignore contacts with the claw while it holds us
				if (hitObj == game.player && game.player.grabbedObj == this)
					return;
			}
			// Heavy enough movable object pressing from above
			if (hitObj.objType == 4 &&
				hitObj.fpMass > cfpMinSquashMass)
			{
				if (tempPos[1] > cfpApproxNormalDown)
					collAbove = true;
			}
			else if (hitObj.objType == 1)
			{
				// Strict requirements for being crushed by the claw
				if (tempPos[1] > cfpStrictNormalDown)
				{
					// The claw must also push in deep enough
					if (contactPair.fpContactDepth > cfpMinPlayerSquashDepth)
						collAbove = true;
				}
			}

			// Looser requirements for being fling-squashed from the side
			if (hitObj.objType == 4 ||
					hitObj.objType == 1)
			{
				// A side fling needs the hitter's horizontal velocity beyond 8.0 in the direction
				// matching the normal; a hitter heavier than 2.0 also crushes outright.
				if (tempPos[0] < cfpApproxNormalLeft)
				{
					if (hitObj.fpVel[0] < -(8 << 16))
            		{
            			collFlingLeft = true;
            			if (hitObj.fpMass > cfpEasyCrushMass)
            				collCrush = true;
            		}
            	}
            	else if (tempPos[0] > cfpApproxNormalRight)
            	{
            		if (hitObj.fpVel[0] > (8 << 16))
            		{
            			collFlingRight = true;
            			if (hitObj.fpMass > cfpEasyCrushMass)
            				collCrush = true;
            		}
            	}       	
			}
		}
	}

    public void updateAbductionGlow()
    {
        if (isAbductionTarget)
        {
            // Phase is a 16-bit fraction of a cycle: advancing by 2.0 times delta and masking to
            // 0..65535 gives two glow cycles per second, and it is shifted left 8 before the sine
            // lookup.
            fpAbductionGlowPhase +=
                    (int)(((long)GameApp.fp_deltatime * cfpAbductionGlowWibbleRate) >> 16);

            fpAbductionGlowPhase &= (1 << 16) - 1;
            fpAbductionGlowFactor = FixedPoint.sinLut(fpAbductionGlowPhase << 8);
        }
    }

	@Override
	public void paint(fgolGraphics g)
	{
		// The normal sprite is painted first; the glow passes below draw over it.
		super.paint(g);

        if (isAbductionTarget)
        {
            // Draw this twice with blend addition on it in a big Mr. Tickle style, plus the little
            // squiggly arrow above the guy
        	TiledLevel.worldToScreenPos(tempPos, fpPos);
            
            // Glow scale is 1 + factor / 8, then 9/8 of that for a second, larger additive pass.
            animSprite.fpScale = (int)(((long)animSprite.fpScale *
            		((1 << 16) + (fpAbductionGlowFactor >> 3))) >> 16);
            animSprite.tintColor = 0xFF000000 | abductionGlowColor;
            animSprite.blendMode = 1;
            animSprite.paint(g, tempPos[0], tempPos[1]);
            animSprite.fpScale = (int)(((long)animSprite.fpScale * ((9 << 16) >> 3)) >> 16);
            animSprite.paint(g, tempPos[0], tempPos[1]);

            // Scale, tint and blend mode are restored and the sprite is painted normally on top. A
            // fade below 1.0 sets the alpha byte to fade * 255 >> 16, for example 0.5 gives 127.
            animSprite.fpScale = (int)(((long)fpScale * TiledLevel.fpCameraZoomScale) >> 16);
            animSprite.tintColor = tintColor |
            		((fpFadeAlpha < (1 << 16)) ? (((fpFadeAlpha * 0xFF) >> 16) << 24) : 0xFF000000);
            animSprite.blendMode = 0;
            animSprite.paint(g, tempPos[0], tempPos[1]);

            if (shouldDrawAbductionCursor())
            	paintAbductionCursor(g);
        }
	}


	void paintAbductionCursor(fgolGraphics g)
	{
		
        // Tint is reset so the arrow is not coloured by the last sprite tint.
        AnimSprite.resetTintColor(g);

        // Arrow sits above the animal's head
        tempPos[0] = fpPos[0];

        // Bob up and down with the glow
        tempPos[1] = collBody.primRough.pmin[1] - cfpAbductArrowBobbingRange;
        // The arrow sits 1.0 above the body top and bobs by a further factor * 1.0.
        tempPos[1] -= (int)(((long)cfpAbductArrowBobbingRange * fpAbductionGlowFactor)
        		>> 16);

        TiledLevel.worldToScreenPos(tempPos, tempPos);

        // Draw so that the bottom of the arrow sits at the position
        int blendMode = 1;
        g.setBlendMode(blendMode);
        GameScreen.gfxAbductionArrow.drawImageScaled(g, 0, tempPos[0],
        		tempPos[1] - GameScreen.gfxAbductionArrow.getRectHeight(0),
                        TiledLevel.fpCameraZoomScale, 0);
        // The blend mode was set on g directly, so AnimSprite.lastBlendMode is updated to match
        // it.
        AnimSprite.lastBlendMode = blendMode;
	}

	@Override
	public void notifyAbductKill()
	{
		// The kill sound plays only for animals that were not abduction targets.
		if (!isAbductionTarget)
			GameSoundManager.sfxPlayObject(this, 6);

		// Uses the abduction rewards moved over by setAbductionTarget; for animals that never
		// became targets fpHealthForAbducting keeps whatever reset or a subclass set.
		int points = pointsForAbducting;
		int health = fpHealthForAbducting;

		MissionManager.get().onAction(1, this,
				fpPos[0], fpPos[1]);
		game.player.awardPointsAndSpawnEnergyBall(points, 0,
				fpPos, true, true, true);
		game.player.awardHealth(health, true);
		// Passing true lets an abduction target still roll for a random crystal.
		checkSpawnCrystal(true);
		requestDelete();
	}

    public boolean shouldDrawAbductionCursor()
    {
        // The arrow is hidden in AI states 4 and 6.
        return isAbductionTarget &&
        		aiState != 4 &&
        		aiState != 6;
    }

	@Override
	public void getSpriteExtents(int[] result)
	{
		super.getSpriteExtents(result);

        if (shouldDrawAbductionCursor())
        {
            final ImageSequence sprite = GameScreen.gfxAbductionArrow;
            
            // Include the arrow above the animal's head
            tempPos[0] = fpPos[0];

            // Allow for the full bobbing range with some padding
            tempPos[1] = collBody.primRough.pmin[1] - 2* cfpAbductArrowBobbingRange - (1 << 18);

            addSpriteExtents(result, sprite, 0, tempPos, 0, fpScale);
        }
	}

	@Override
	public void setAbductionTarget(int abductType)
	{
		super.setAbductionTarget(abductType);
        
        // Make abduction points double of flattening points and move the health to abducting
        pointsForAbducting = pointsForKilling << 1;
        fpHealthForAbducting = fpHealthForKilling;
        fpHealthForKilling = 0;
	}

	public void checkSpawnCrystal(boolean allowRandomUseOfAbductTarget)
	{
		boolean spawnRandomCrystal = true;
		
		// Only permanent abduction targets skip the random crystal, and only when the caller does
		// not allow it.
		if (isAbductionTarget && !isTempAbductionTarget && !allowRandomUseOfAbductTarget)
			spawnRandomCrystal = false;
		
		if (spawnRandomCrystal)
			checkSpawnRandomCrystal();
	}

	public void checkSpawnRandomHealth()
	{
		// Only when no health power-up is active; with healthPerc = 1 a roll below 1 out of
		// randRange(0, 99) is needed.
		if (ObjPowerUp.numHealthActive == 0 &&
			(GameLogic.randRange(0, 99) < healthPerc))
            ObjPowerUp.spawn(fpPos, ObjPowerUp.eTypeHealth, 30 << 16);
	}

	@Override
	public void enableTempAbductable()
	{
        // Kill rewards are set before setAbductionTarget, which copies them: 125 points become 250
        // for abducting and 20.0 health moves to abducting.
        pointsForKilling = cPointsAbductDefault;
        fpHealthForKilling = cfpHealthAbductDefault;
        grabPriority = 6;
        setAbductionTarget(0);
	}

	@Override
	public void disableTempAbductable()
	{
        // Restores the default kill rewards and ordinary grab priority.
        pointsForKilling = cPointsDefault;
        fpHealthForKilling = cfpHealthDefault;
        grabPriority = 1;
	}

	@Override
	public void saveState(DataOutputStream outputStream) throws IOException
	{
		// Booleans are written as ints 1 or 0; loadState must read the fields in this exact order.
		super.saveState(outputStream);

		outputStream.writeInt(fpAIWanderXMin);
		outputStream.writeInt(fpAIWanderXMax);
		outputStream.writeInt(wanderDirRight ? 1 : 0);
		
		outputStream.writeInt(fpCurrentMoveSpeed);
		outputStream.writeInt(currentMoveType);
		outputStream.writeInt(currentMoveDirRight ? 1 : 0);
		
		outputStream.writeInt(fpWalkSpeed);
		outputStream.writeInt(fpRunSpeed);
		outputStream.writeInt(falling ? 1 : 0);
		
		outputStream.writeInt(fpEvadeTimer);
		outputStream.writeInt(fpMaxEvadeTime);
		outputStream.writeInt(fpHeightAboveGround);
		outputStream.writeInt(floorLayer);
		
		outputStream.writeInt(pointsForKilling);
		outputStream.writeInt(pointsForAbducting);
		outputStream.writeInt(fpHealthForKilling);
		outputStream.writeInt(fpHealthForAbducting);
		outputStream.writeInt(causeOfDeath);
		
		outputStream.writeInt(fpRandomizer);
		outputStream.writeInt(blockedLeft ? 1 : 0);
		outputStream.writeInt(blockedRight ? 1 : 0);
		outputStream.writeInt(dangerLeft ? 1 : 0);
		outputStream.writeInt(dangerRight ? 1 : 0);
		outputStream.writeInt(anotherAnimalInFront ? 1 : 0);
		outputStream.writeInt(fpBlockedMarginLeft);
		outputStream.writeInt(fpBlockedMarginRight);
		outputStream.writeInt(fpBlockAvoidRange);
		outputStream.writeInt(standingOnObject ? 1 : 0);
		
		GameApp.outputStreamWriteIntArray(outputStream, releasePos);
		// A trailing flag records whether a collision body existed, so loading knows whether to
		// reinitialise it.
		outputStream.writeInt(collBody == null ? 0 : 1);
	}

	@Override
	public void loadState(DataInputStream inputStream) throws IOException
	{
		super.loadState(inputStream);

		fpAIWanderXMin = inputStream.readInt();
		fpAIWanderXMax = inputStream.readInt();
		wanderDirRight = inputStream.readInt() != 0;
		
		fpCurrentMoveSpeed = inputStream.readInt();
		currentMoveType = inputStream.readInt();
		currentMoveDirRight = inputStream.readInt() != 0;
		
		fpWalkSpeed = inputStream.readInt();
		fpRunSpeed = inputStream.readInt();
		falling = inputStream.readInt() != 0;
		
		fpEvadeTimer = inputStream.readInt();
		fpMaxEvadeTime = inputStream.readInt();
		fpHeightAboveGround = inputStream.readInt();
		floorLayer = inputStream.readInt();
		
		pointsForKilling = inputStream.readInt();
		pointsForAbducting = inputStream.readInt();
		fpHealthForKilling = inputStream.readInt();
		fpHealthForAbducting = inputStream.readInt();
		causeOfDeath = inputStream.readInt();
		
		fpRandomizer = inputStream.readInt();
		blockedLeft = inputStream.readInt() != 0;
		blockedRight = inputStream.readInt() != 0;
		dangerLeft = inputStream.readInt() != 0;
		dangerRight = inputStream.readInt() != 0;
		anotherAnimalInFront = inputStream.readInt() != 0;
		fpBlockedMarginLeft = inputStream.readInt();
		fpBlockedMarginRight = inputStream.readInt();
		fpBlockAvoidRange = inputStream.readInt();
		standingOnObject = inputStream.readInt() != 0;
		
		GameApp.inputStreamReadIntArray(inputStream, releasePos);
		
        boolean hasCollision = inputStream.readInt() != 0;
        // The body object created in the constructor is reinitialised for the restored object,
        // since its instance data is not part of the stream.
        if(hasCollision) collBody.initInstance(getCollData(), this);
	}
}
