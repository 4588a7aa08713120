/*
 * Abstract base for human game objects: it places a human in the collision world, drives a
 * walk/run AI that scans nearby objects for blockers and hazards, handles being grabbed, dropped,
 * falling and landing, turns collision contacts into squash or kill outcomes that award points,
 * and paints the sprite with an optional abduction glow. Each frame, process refreshes ground
 * height before the base update runs. The AI update methods call checkForObstaclesAndHazards,
 * which fills the blocked/danger flags and margins, then choose a move through setMoveType, and
 * updateBasicMovement eases fpVel[0] toward that speed. Contacts reported to notifyCollision set
 * the coll* flags, and processCollDamage consumes and clears them. saveState and loadState must
 * keep the same field order.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.lib.sys.VecMath;
import com.elvalia.platform.graphics.fgolGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class ObjHuman extends GameObj
{
	/**
	 * -5 is ~4, so every bit except bit 2 is set; initHumanCommon stores it in collideTypeFlags.
	 */
	public final static int cCollideMask = -5;
	
	public boolean isMale;

	/**
	 * Wander bounds on x, centred on the spawn x in initHumanCommon; wandering turns back once the
	 * human is past one and still moving outward.
	 */
	public int fpAIWanderXMin;
	public int fpAIWanderXMax;
	public boolean wanderDirRight;
	/**
	 * Signed target horizontal speed, written only by setMoveType; blendToDesiredMoveSpeed moves
	 * fpVel[0] toward it step by step.
	 */
	public int fpCurrentMoveSpeed;
	public int currentMoveType;
	public boolean currentMoveDirRight;
	public int fpWalkSpeed;
	public int fpRunSpeed;
	public boolean falling;
	public int fpEvadeTimer;
	public int fpMaxEvadeTime;
	/**
	 * Refreshed each process call by updateGroundHeight and read by the movement, drop and landing
	 * checks.
	 */
	public int fpHeightAboveGround;
	/**
	 * -1 means no floor layer was hit; the slope checks in checkForObstaclesAndHazards are skipped
	 * while it is negative.
	 */
	public int floorLayer;
	/**
	 * The coll* flags are set by notifyCollision and cleared at the end of processCollDamage, so
	 * they hold only the contacts since the last damage pass.
	 */
	public boolean collFloor;
	public boolean collFastFloor;
	public boolean collAbove;
	public boolean collFlingLeft;
	public boolean collFlingRight;
	public boolean collCrush;
	public int pointsForKilling;
	public int pointsForAbducting;
	public int fpHealthForKilling;
	public int fpHealthForAbducting;
	public int healthPerc;
	public int causeOfDeath;
	/**
	 * Random value from 0 to 65536 fixed at init; it picks this human's frame slot on low-end
	 * devices and its stuck-time limit during evade.
	 */
	public int fpRandomizer;
	public boolean blockedLeft;
	public boolean blockedRight;
	public boolean dangerLeft;
	public boolean dangerRight;
	public boolean anotherHumanInFront;
	/**
	 * Gap to the nearest blocking object on each side, starting at the scan range and clamped to 0
	 * on overlap.
	 */
	public int fpBlockedMarginLeft;
	public int fpBlockedMarginRight;
	public int fpBlockAvoidRange;
	public int fpStuckTime;
	/**
	 * Counts down by fp_deltatime; while it is positive, the wander and evade AI skip their
	 * decisions and only move.
	 */
	public int fpForcedStopTimer;
	public boolean isSentry;
	/**
	 * Position at the moment of release by the claw; reset to -1, -1.
	 */
	public int[] releasePos = new int[2];

	public final static int cfpHumanMass = FixedPoint.stringToFP("0.06"); // standard (generic) average human mass.
	
	public final static int cfpDropVelScale = FixedPoint.stringToFP("1.0");
	public final static int cfpGroundHeightFallRange = FixedPoint.stringToFP("0.5");
	public final static int cfpGroundHeightFallAnimRange = FixedPoint.stringToFP("2.0");
	public final static int cfpGroundHeightSnapRange = FixedPoint.stringToFP("0.125");
	
	public final static int cfpMoveSpeedForce = FixedPoint.stringToFP("4");
	
	public final static int cfpEvadeViewSizeX = FixedPoint.stringToFP("20");
	public final static int cfpEvadeViewSizeY = FixedPoint.stringToFP("20");
	public final static int cfpAttackViewSizeX = FixedPoint.stringToFP("40");
	public final static int cfpAttackViewSizeY = FixedPoint.stringToFP("24");
	public final static int cfpEvadeTimeDefault = FixedPoint.stringToFP("5");
	
	public final static int cfpMinKillImpact = FixedPoint.stringToFP("32");
	public final static int cfpMinSquashMass = FixedPoint.stringToFP("0.2");
	public final static int cfpEasyCrushMass = FixedPoint.stringToFP("2");
	public final static int cfpFastFloorSquashSpeed = FixedPoint.stringToFP("30");
	public final static int cfpMinPlayerSquashDepth = FixedPoint.stringToFP("0.4");
	
	public final static int cfpAbductArrowBobbingRange = FixedPoint.stringToFP("1");
	public final static int cfpAbductionGlowWibbleRate = FixedPoint.stringToFP("2");
	
	public final static int cfpHumanAvoidRange = FixedPoint.stringToFP("1");
	public final static int cfpBlockAvoidRangeMin = FixedPoint.stringToFP("2");
	public final static int cfpBlockAvoidRangeMax = FixedPoint.stringToFP("5");
	public final static int cfpEvadeTimeMin = FixedPoint.stringToFP("4");
	public final static int cfpEvadeTimeMax = FixedPoint.stringToFP("7");
	public final static int cfpHumanScaleMin = FixedPoint.stringToFP("0.92");
	public final static int cfpHumanScaleMax = FixedPoint.stringToFP("1.08");
	public final static int cfpStuckTimeMin = FixedPoint.stringToFP("0.3");
	public final static int cfpStuckTimeMax = FixedPoint.stringToFP("0.6");
	/**
	 * A floor gradient below -cfpMaxUpSlopeGradient or above cfpMaxDownSlopeGradient, measured
	 * over this range, marks that side as blocked.
	 */
	public final static int cfpSlopeScanRange = FixedPoint.stringToFP("4");	
	public final static int cfpMaxDownSlopeGradient = FixedPoint.stringToFP("1.0");
	public final static int cfpMaxUpSlopeGradient = FixedPoint.stringToFP("0.9");
	
	public final static int cfpGravity = FixedPoint.stringToFP("30");
	public final static int cfpMakeSoundOnDropHeight = FixedPoint.stringToFP("10");
	public final static int cfpMakeSoundOnDropVelocity = FixedPoint.stringToFP("32");
	
	/**
	 * Stored in causeOfDeath; only eDeathCrushed gets its own animation in aiGotoStateDead.
	 */
	public final static int eDeathNone = -1;
	public final static int eDeathImpact = 0;
	public final static int eDeathCrushed = 1;
	public final static int eDeathAbducted = 2;
	public final static int eDeathBurned = 3;
	
	public final static int cPointsDefault = 100;
	/**
	 * 196608 is 3 × 65536, that is 3.0 in the 16.16 format used by the >> 16 products below.
	 */
	public final static int cfpHealthDefault = 196608;
	
	public final static int eMoveIdle = 0;
	public final static int eMoveWalk = 1;
	public final static int eMoveRun = 2;
	public final static int eNumMoveTypes = 3;
	
	/**
	 * Thresholds for the components of a contact normal in notifyCollision: 0.8 for a loose
	 * vertical or 0.9 for a horizontal match, 0.99 for a strict vertical one.
	 */
	public final static int cfpApproxNormalDown = FixedPoint.stringToFP("0.8");
	public final static int cfpApproxNormalUp = -cfpApproxNormalDown;
	public final static int cfpApproxNormalRight = FixedPoint.stringToFP("0.9");
	public final static int cfpApproxNormalLeft = -cfpApproxNormalRight;
	public final static int cfpStrictNormalDown = FixedPoint.stringToFP("0.99");
	public final static int cfpStrictNormalUp = -cfpStrictNormalDown;
	
	public boolean isElite;
	
	protected int[] rectView = new int[4];
		
	/**
	 * The CollBody is created here so that both initHumanCommon and loadState can call
	 * initInstance on it.
	 */
	public ObjHuman()
	{
		collBody = new CollBody();
	}
	
	/**
	 * Restores the defaults before a human is set up; initHumanCommon then overrides most of these
	 * values.
	 */
	public void reset()
	{
		super.reset();	
		isMale = true;	
		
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
		fpHealthForAbducting = 0;
		healthPerc = 0;
		causeOfDeath = eDeathNone;
		blockedLeft = false;
		blockedRight = false;
		dangerLeft = false;
		dangerRight = false;
		anotherHumanInFront = false;
		fpBlockedMarginLeft = 0;
		fpBlockedMarginRight = 0;
		fpBlockAvoidRange = 0;
		fpStuckTime = 0;
		fpForcedStopTimer = 0;
		isSentry = false;
		releasePos[0] = -1;
		releasePos[1] = -1;
	}
	
	public boolean isHuman()
	{
		return true;
	}
	
	/**
	 * Height and floor layer are refreshed before the base update runs, so the movement code works
	 * from this frame's ground height.
	 */
	public void process()
	{
		updateGroundHeight();
		
		if (isAbductionTarget)
			updateAbductionGlow();
		
		super.process();
	}
	
	/**
	 * Steps run in order: the animation and extents are set before snapToGround, and collision is
	 * refreshed before the object is inserted into the collision world. The wander range is taken
	 * from fpPos[0] after the snap; with initWanderRange 10.0 at x 50, the bounds are 45 to 55.
	 * The facing direction starts equal to the random wander direction.
	 */
	protected void initHumanCommon(int initAnimSet, int initAnimState, int initAIState, int initPoints, int initHealth, int initHealthPerc, int initWanderRange, int initWalkSpeed, int initRunSpeed, int initAbductType, int initGrabPriority)
	{
		objType = 2;
		
		animSet = initAnimSet;
		animState = 0;
		
		fpMass = cfpHumanMass;
		material = 1;
		
		fpRandomizer = GameLogic.randRange(0, 65536);
		fpScale = GameLogic.randRange(cfpHumanScaleMin, cfpHumanScaleMax);
		
		collideType = 3;
		collideTypeFlags = cCollideMask;
		
		canRotate = false;		
		canRest = false;
		
		pointsForKilling = initPoints;
		fpHealthForKilling = initHealth;
		healthPerc = initHealthPerc;
		
		// subType must already be set by the caller; an elite doubles its kill points, so 100
		// becomes 200.
		isElite = (subType == 2);
		
		if (isElite)
			pointsForKilling <<= 1;
		
		collBody.initInstance(getCollData(), this);
		
		setAnimState(initAnimState);
		
		initExtents(false);
		
		snapToGround(true, false, false);
		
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
		
		// Called after the kill points are final, so setAbductionTarget doubles them again: 400
		// for an elite with the default 100.
		if (initAbductType != -1)
			setAbductionTarget(initAbductType);
		
		grabPriority = initGrabPriority;	
		
		if (game.isForcedAbductionEnabled(objClass))
			setTempAbductable(true);
	}
	
	/**
	 * Anim state 5 is entered on a drop, when aiGotoStateDropped plays sound 91 or 104 on this
	 * object; leaving it stops that sound.
	 */
	protected void aiGotoStateWander()
	{
		if (animState == 5)
		{
			if (isMale)
				GameSoundManager.sfxStopObject(this, 91);
			else
				GameSoundManager.sfxStopObject(this, 104);
		}
		
		setMoveType(eMoveWalk, facingRight);
		setAnimState(2);
	}
	
	/**
	 * When falling or in a forced stop, only movement runs. Otherwise the branches are tried in
	 * priority order: sentry, boxed in on both sides, danger on one side, blocked ahead, and
	 * finally the wander-range and resume checks.
	 */
	protected void aiUpdateStateWander()
	{
		if (falling)
		{
			updateBasicMovement();
		}
		else if (fpForcedStopTimer > 0)
		{
			fpForcedStopTimer -= GameApp.fp_deltatime;
			updateBasicMovement();
		}
		else
		{
			checkForObstaclesAndHazards();
			
			// True only when past a bound and still heading outward, for example x below
			// fpAIWanderXMin with a negative speed.
			boolean atEndOfWanderRange = ((fpPos[0] < fpAIWanderXMin) && (fpCurrentMoveSpeed < 0)) ||  
										 ((fpPos[0] > fpAIWanderXMax) && (fpCurrentMoveSpeed > 0));
			
			if (isSentry)
			{
				setMoveType(eMoveIdle, facingRight);
			}
			else if ((blockedLeft || dangerLeft) && (blockedRight || dangerRight))
			{
				// stuck in between other humans or hazards
				if ((fpBlockedMarginLeft > fpBlockAvoidRange) || (fpBlockedMarginRight > fpBlockAvoidRange))
				{
					// Turns only when the side being walked toward is the tight one; with margins
					// left 0, right 3, avoid range 2 and walking left, the human turns right.
					if ((currentMoveDirRight && (fpBlockedMarginRight <= fpBlockAvoidRange)) || (!currentMoveDirRight && (fpBlockedMarginLeft <= fpBlockAvoidRange)))
						setMoveType(eMoveWalk, !currentMoveDirRight);
				}
				else
				{
					setMoveType(eMoveIdle, facingRight);
				}
			}
			else if (dangerLeft || dangerRight)
			{
				// This branch runs only when at most one side holds danger; the flee direction is
				// right exactly when the danger is on the left.
				setMoveType(eMoveRun, dangerLeft);
				setAIState(7);
			}
			else if ((blockedLeft && !currentMoveDirRight) || (blockedRight && currentMoveDirRight))
			{				
				setMoveType(eMoveWalk, !currentMoveDirRight);
			}
			else
			{
				if (atEndOfWanderRange)
				{
					// unable to walk in the opposite direction
					if (((currentMoveDirRight && (dangerLeft || blockedLeft)) || (!currentMoveDirRight && (dangerRight || blockedRight))))
					{
						if (currentMoveType != eMoveIdle)
						{
							// wait instead
							setMoveType(eMoveIdle, (fpPos[0] < fpAIWanderXMin) ? true : false);					
							// A pause of 1.0 to 2.0 in fp_deltatime units before walking is
							// reconsidered.
							fpForcedStopTimer = GameLogic.randRange(FixedPoint.cfpOne, FixedPoint.cfpOne << 1);
						}
					}
					else
					{
						// turning back to return to wander range
						setMoveType(eMoveWalk, (fpPos[0] < fpAIWanderXMin) ? true : false);					
					}
				}
				else if (currentMoveType == eMoveIdle)
				{
					// continue walking
					setMoveType(eMoveWalk, currentMoveDirRight);
				}			
			}			
			
			// Movement and the claw check run after every decision, so checkEvadeOrAttack can
			// still switch to AI state 7 in the same frame.
			updateBasicMovement();
			
			checkEvadeOrAttack();
		}
	}
	
	protected void aiGotoStateGrabbed()
    {
		setAnimState(4);
		// Velocity is zeroed so no momentum carries into the grab.
		fpVel[1] = fpVel[0] = 0;
    }
	
	/**
	 * Sound 91 or 104 is skipped only when the height is at most cfpMakeSoundOnDropHeight and both
	 * claw speed components are at most cfpMakeSoundOnDropVelocity. On a fast swipe, the claw's
	 * speed relative to the player is blended with the swipe velocity by the inherited
	 * cfpSwipeBlend and the player's speed is added back; otherwise the claw speed is scaled by
	 * cfpDropVelScale.
	 */
	protected void aiGotoStateDropped()
    {    
		int h = fpHeightAboveGround;
		
		if (h <= cfpMakeSoundOnDropHeight)
		{
			if (((game.player.fpVelClaw[0] < 0) ? (-game.player.fpVelClaw[0]) : game.player.fpVelClaw[0]) <= cfpMakeSoundOnDropVelocity)
			{
				if (((game.player.fpVelClaw[1] < 0) ? (-game.player.fpVelClaw[1]) : game.player.fpVelClaw[1]) > cfpMakeSoundOnDropVelocity)
					GameSoundManager.sfxPlayObject(this, isMale ? 91 : 104);
			}
			else
			{
				GameSoundManager.sfxPlayObject(this, isMale ? 91 : 104);
			}
		}
		else
		{
			GameSoundManager.sfxPlayObject(this, isMale ? 91 : 104);			
		}
		
		if (game.fpSwipeSpeed > FixedPoint.cfpOne * 10)
		{
			fpVel[0] = (int)((long)(game.player.fpVelClaw[0] - game.player.fpVel[0]) * (FixedPoint.cfpOne - cfpSwipeBlend) >> 16) + (int)(((long)game.fpSwipeVel[0] * cfpSwipeBlend) >> 16) + game.player.fpVel[0];		
			fpVel[1] = (int)((long)(game.player.fpVelClaw[1] - game.player.fpVel[1]) * (FixedPoint.cfpOne - cfpSwipeBlend) >> 16) + (int)(((long)game.fpSwipeVel[1] * cfpSwipeBlend) >> 16) + game.player.fpVel[1];		
		}
		else
		{
			fpVel[0] = (int)(((long)game.player.fpVelClaw[0] * cfpDropVelScale) >> 16);
			fpVel[1] = (int)(((long)game.player.fpVelClaw[1] * cfpDropVelScale) >> 16);
		}		
		
		// Horizontal speed larger than vertical picks anim 7, otherwise anim 5; with vx 5 and vy
		// -3 it picks 7.
		boolean sideFall = ((fpVel[0] < 0) ? -fpVel[0] : fpVel[0]) > ((fpVel[1] < 0) ? -fpVel[1] : fpVel[1]) ;
		setAnimState(sideFall ? 7 : 5);		
		
		falling = true;
		// A zero horizontal speed counts as facing right.
		facingRight = (fpVel[0] >= 0) ? true : false;
		releasePos[0] = fpPos[0];
		releasePos[1] = fpPos[1];
    }
    
    /**
     * Lands once within the snap range of the ground, switching to AI state 3 and anim state 10.
     */
    protected void aiUpdateStateDropped()
    {
    	int h = fpHeightAboveGround;
    	
    	if (h < cfpGroundHeightSnapRange)
    	{
    		falling = false;
    		setAIState(3);
    		setAnimState(10);
    	}
    }
    
    /**
     * Velocity and forces are cleared, and with collideType 0 and removal from the collision world
     * no further contacts reach this object.
     */
    protected void aiGotoStateDead()
    {
    	switch (causeOfDeath)
    	{
    	case eDeathCrushed:
    		setAnimState(8);
    		break;
    		
    	default:
    		break;
    	}
    	
    	fpVel[1] = fpVel[0] = 0;
		snapToGround(true, false, false);
		resetAllForce();
		
		collideType = 0;    	
		removeFromCollWorld();
    }
    
    /**
     * Only a crushed death does work here: effects, crystal and deletion wait until the crush
     * animation finishes, and any other cause leaves the object untouched.
     */
    protected void aiUpdateStateDead()
    {
    	int fp_deltatime = GameApp.fp_deltatime;
    	
    	switch (causeOfDeath)
    	{
    	case eDeathCrushed:    	
	    	if (checkAnimFinished())
			{
				GameScreen.effects.create(Effects.ePresetBloodSquash, 1, fpPos, FixedPoint.cfpOne >> 1);
				GameSoundManager.sfxPlayObject(this, 6);
				
				checkSpawnCrystal(false);				
				notifyDied(causeOfDeath);
								
				// delete self
				requestDelete();
			}
    		break;
    	}
    }
    
    protected void aiGotoStateEvade()
	{
    	setMoveType(eMoveRun, currentMoveDirRight);
		// Velocity is set straight to run speed so the evade starts without easing up through
		// blendToDesiredMoveSpeed.
		fpVel[0] = fpCurrentMoveSpeed;
		setAnimState(3);
		
		fpEvadeTimer = 0;
		// Each evade lasts a random 4.0 to 7.0 in fp_deltatime units.
		fpMaxEvadeTime = GameLogic.randRange(cfpEvadeTimeMin, cfpEvadeTimeMax);
	}
    
    protected void aiUpdateStateEvade()
	{
		// Unlike the wander update, the scan runs even during a forced stop.
		checkForObstaclesAndHazards();
		
		if (fpForcedStopTimer > 0)
		{
			fpForcedStopTimer -= GameApp.fp_deltatime;
			
			updateBasicMovement();
		}
		else
		{
			if ((blockedLeft || dangerLeft) && (blockedRight || dangerRight))
			{
				fpStuckTime += GameApp.fp_deltatime;
				
				// The limit is interpolated from fpRandomizer between cfpStuckTimeMin and
				// cfpStuckTimeMax, so humans differ in patience.
				int fpMaxStuckTime = FixedPoint.linearInterpolate(fpRandomizer, cfpStuckTimeMin, cfpStuckTimeMax);
				
				if (fpStuckTime >= fpMaxStuckTime)
				{
					// fpStuckTime is reset only when the human is no longer boxed in, so if it is
					// still trapped after the pause, a new pause begins at once.
					fpForcedStopTimer = GameLogic.randRange(FixedPoint.cfpOne, FixedPoint.cfpOne << 1);
				}
				
				// stuck in between other humans or hazards
				if (((fpBlockedMarginLeft > fpBlockAvoidRange) || (fpBlockedMarginRight > fpBlockAvoidRange)) && 
					(fpForcedStopTimer <= 0))
				{
					if ((currentMoveDirRight && (fpBlockedMarginRight <= fpBlockAvoidRange)) || (!currentMoveDirRight && (fpBlockedMarginLeft <= fpBlockAvoidRange)))
						setMoveType(eMoveRun, !currentMoveDirRight);
				}
				else
				{
					setMoveType(eMoveIdle, currentMoveDirRight);	
				}
			}
			else
			{
				// Leaving the boxed-in case clears the stuck time.
				fpStuckTime = 0;
				
				if (((dangerLeft || blockedLeft) && !currentMoveDirRight) ||
					((dangerRight || blockedRight) && currentMoveDirRight))
				{
					setMoveType(eMoveRun, !currentMoveDirRight);
				}
				else
				{
					if (currentMoveType == eMoveIdle)
					{
						// continue running
						setMoveType(eMoveRun, currentMoveDirRight);
					}			
				}				
			}
			
			updateBasicMovement();
			
			// The evade clock advances only outside forced stops; when it runs out the state
			// becomes 3, and checkEvadeOrAttack may send the human straight back to state 7.
			fpEvadeTimer += GameApp.fp_deltatime;
			if (fpEvadeTimer > fpMaxEvadeTime)
			{
				setAIState(3);
				
				checkEvadeOrAttack();
			}
		}
	}
	
	/**
	 * Tests two boxes: a front box fpViewW wide on the facing side and a back box fpBackViewW wide
	 * behind, both vertically centred on the top of the rough collision box. Facing right at x 100
	 * with fpViewW 20, the front box spans x 100 to 120. Edges are inclusive.
	 */
	public boolean canSeePoint(int[] point, int fpViewW, int fpViewH, int fpBackViewW, int fpBackViewH)
	{
		int x = fpPos[0];
		int y = collBody.primRough.pmin[1];
		int xmin, xmax, ymin, ymax;
		
		if (facingRight)
		{
			xmin = x;
			xmax = x + fpViewW;			
		}
		else
		{
			xmin = x - fpViewW;
			xmax = x;			
		}
		
		ymin = y - (fpViewH >> 1);
		ymax = ymin + fpViewH;
		
		if ((point[0] >= xmin) && (point[0] <= xmax) &&
		    (point[1] >= ymin) && (point[1] <= ymax))
		{
			return true;
		}
		else
		{
			if (facingRight)
			{
				xmin = x - fpBackViewW;
				xmax = x;			
			}
			else
			{
				xmin = x;
				xmax = x + fpBackViewW;			
			}
			
			ymin = y - (fpBackViewH >> 1);
			ymax = ymin + fpBackViewH;
			
			if ((point[0] >= xmin) && (point[0] <= xmax) &&
				(point[1] >= ymin) && (point[1] <= ymax))
			{
				return true;
			}	
		}
		
		return false;
	}
	
	protected void checkEvadeOrAttack()
	{
		if (isSentry) 
			return;
		
		int[] testPoint;
		
		testPoint = game.player.fpPosClaw;
		
		// Equal front and back sizes make this a box from x - 20.0 to x + 20.0.
		if (canSeePoint(testPoint, cfpEvadeViewSizeX, cfpEvadeViewSizeY, cfpEvadeViewSizeX, cfpEvadeViewSizeY))
		{
			// moving towards the claw, so turn away from it
			if (((testPoint[0] < fpPos[0]) ? 1 : 0) == (currentMoveDirRight ? 0 : 1))
				flipMoveDir();	
			
			setAIState(7);
		}
	}
	
	/**
	 * Fills the blocked and danger flags and margins from objects in a box around this human and
	 * from the floor slope on each side.
	 */
	protected void checkForObstaclesAndHazards()
	{
		if (GameApp.crapDevice)
			// split obj update over 4 frames
			if ((fpRandomizer & 3) != (game.gameFrames & 3))
				return;
		
		// x spans ±524288 (8.0); y runs from 262144 (4.0) above the position down to 16384 (0.25)
		// above the bottom of the rough box.
		final int fpScanRangeX = 524288;
		final int fpScanRangeY = 262144;
		final int fpBottomOfRange = collBody.primRough.pmax[1] - 16384;
		
		tempPos[0] = fpPos[0] - fpScanRangeX;
		tempPos[1] = fpPos[1] - fpScanRangeY;
		tempPos2[0] = fpPos[0] + fpScanRangeX;
		tempPos2[1] = fpBottomOfRange;
		
		// Clearing after the early return lets skipped frames keep the previous frame's results.
		clearObstaclesAndHazardsAI();
		
		fpBlockedMarginLeft = fpScanRangeX;
		fpBlockedMarginRight = fpScanRangeX;
		
		int xMin = collBody.primRough.pmin[0];
		int xMax = collBody.primRough.pmax[0];
		
		int typeFlags = 1054;
		
		// tempPos and tempPos2 are only needed for this gather, so the danger test below can
		// overwrite them.
		int numFound = world.gatherObjectsInAABB(foundObjList, tempPos, tempPos2, typeFlags);
		
		for (int i = 0; i < numFound; ++i)
		{
			GameObj obj = foundObjList[i];
			
			// is it any other obstacle or hazard?
			if (obj == this)
			{
				continue;
			}
			else
			{
				boolean blocked = true; // is obj clogging our path and preventing us from moving (at some speed)?
				boolean danger = false; // is obj dangerous?
				
				switch (obj.objClass)
				{
				case 0:
				case 3:
				case 8:
				case 14:
					danger = true;
					break;			
				}
				
				// objType 2 is what initHumanCommon assigns, so this matches other humans. A human
				// counts as in front when it is on the facing side, its velocity has the same sign
				// (zero counts as positive) and it is less than 1.0 away on x.
				if (obj.objType == 2)
				{
					blocked = false; // other humans don't block
					
					// are we moving in the same direction as a human who is in front of us?
					if (((fpPos[0] < obj.fpPos[0]) == facingRight) &&
						(((fpVel[0] < 0) ? 1 : 0) == ((obj.fpVel[0] < 0) ? 1 : 0)) &&
						(((fpPos[0] - obj.fpPos[0]) < 0) ? (-(fpPos[0] - obj.fpPos[0])) : (fpPos[0] - obj.fpPos[0])) < cfpHumanAvoidRange)
							anotherHumanInFront = true;					
				}
				
				if (danger)
				{
					// discard danger if it is no threat to us:
					// too light, or moving too slowly
					if (obj.fpMass < (FixedPoint.cfpOne >> 1))
						danger = false;
					else if (obj.isSpeedInRange(524288))
						danger = false;
					else
					{
						// Unit vector from the object to this human, dotted with the object's unit
						// velocity; 49152 is 0.75, so danger stays only within about 41 degrees of
						// its direction of travel.
						tempPos[0] = fpPos[0] - obj.fpPos[0];
						tempPos[1] = fpPos[1] - obj.fpPos[1];
						VecMath.norm2d(tempPos, tempPos);
						VecMath.norm2d(tempPos2, obj.fpVel);
						
						// only if we're almost in the direction of its motion
						int fpDot = (int)(((long)tempPos[0] * tempPos2[0]) >> 16) + (int)(((long)tempPos[1] * tempPos2[1]) >> 16);
						
						if (fpDot < 49152)
							danger = false;
					}
				}
				
				int objMinX = obj.collBody.primRough.pmin[0];
				int objMaxX = obj.collBody.primRough.pmax[0];				
				
				// Only an object whose right edge reaches past ours counts as on the right;
				// anything else, including exact overlap, counts as left.
				boolean onRight = (objMaxX > xMax);
				
				if (blocked)
				{
					if (onRight)
					{
						blockedRight = true;
						// Keeps the smallest gap: with our xMax 10 and its minX 12 the margin is
						// 2, and an overlap gives 0.
						fpBlockedMarginRight = (objMinX - xMax) < fpBlockedMarginRight ? (objMinX - xMax) : fpBlockedMarginRight;					
						fpBlockedMarginRight = fpBlockedMarginRight > 0 ? fpBlockedMarginRight : 0;
					}
					else
					{
						blockedLeft = true;
						fpBlockedMarginLeft = (xMin - objMaxX) < fpBlockedMarginLeft ? (xMin - objMaxX) : fpBlockedMarginLeft;
						fpBlockedMarginLeft = fpBlockedMarginLeft > 0 ? fpBlockedMarginLeft : 0;
					}
				}
				
				if (danger)
				{
					if (onRight)
						dangerRight = true;
					else
						dangerLeft = true;
				}
			}
		}		
		
		// Sides already blocked are not rechecked; a too-steep slope sets the margin to 0, so the
		// AI treats that side as tight.
		if (floorLayer >= 0)
		{
			TiledLevel tl = GameScreen.tiledLevel;
			
			if (!blockedLeft)
			{
				int slope = tl.getFloorGradientBetweenPoints(floorLayer, fpPos[0], fpPos[0] - cfpSlopeScanRange);
				if ((slope < -cfpMaxUpSlopeGradient) ||
					(slope > cfpMaxDownSlopeGradient))
					{
						blockedLeft = true;
						fpBlockedMarginLeft = 0;
					}
			}
			
			if (!blockedRight)
			{
				int slope = tl.getFloorGradientBetweenPoints(floorLayer, fpPos[0], fpPos[0] + cfpSlopeScanRange);
				if ((slope < -cfpMaxUpSlopeGradient) ||
					(slope > cfpMaxDownSlopeGradient))
					{
						blockedRight = true;
						fpBlockedMarginRight = 0;
					}
			}
		}
	}
	
	protected void clearObstaclesAndHazardsAI()
	{
		blockedLeft = blockedRight = false;
		dangerLeft = dangerRight = false;
		anotherHumanInFront = false;
	}
	
	/**
	 * Stores the type and direction even for an unknown moveType, which then leaves
	 * fpCurrentMoveSpeed unchanged.
	 */
	public void setMoveType(int moveType, boolean moveDirRight)
	{
		currentMoveType = moveType;
		currentMoveDirRight = moveDirRight;
		
		switch (moveType)
		{
		case eMoveIdle:
			fpCurrentMoveSpeed = 0;
			break;
			
		case eMoveWalk:
			fpCurrentMoveSpeed = moveDirRight ? fpWalkSpeed : -fpWalkSpeed;
			break;
			
		case eMoveRun:
			fpCurrentMoveSpeed = moveDirRight ? fpRunSpeed : -fpRunSpeed;
			break;
		}
	}
	
	protected void setAnimStateInternal(int newState)
	{
		// States 1 and 9 are the ones updateBasicMovement picks for eMoveIdle, so entering them
		// always zeroes the target speed.
		switch (newState)
		{
		case 1:
		case 9:
			setMoveType(eMoveIdle, currentMoveDirRight);
			break;
		}
		
		super.setAnimStateInternal(newState);
	}
	
	public void flipMoveDir()
	{
		setMoveType(currentMoveType, !currentMoveDirRight);
	}
	
	protected void updateGroundHeight()
	{
		// The floor layer is read from world.ghReq, so it must be read after the height query.
		fpHeightAboveGround = getHeightAboveGround(true, false, false);
		floorLayer = world.ghReq.hitFloorLayer;
	}
	
	/**
	 * Decides falling and landing from the ground height, snaps to the ground when not falling,
	 * eases the horizontal speed and picks the locomotion animation from currentMoveType.
	 */
	protected void updateBasicMovement()
	{		
		int h = fpHeightAboveGround;
		
		if (falling)
		{
			if (animState == 7)	
			{
				// The side-fall animation must have run more than 0.5 before it can land, which
				// stops an instant landing right after release.
				if ((fpAnimStateTime > (FixedPoint.cfpOne >> 1)) && 
					(h < cfpGroundHeightSnapRange))
				{
					// land
					falling = false;
					setAnimState(10);
					resetAllForce();
					fpVel[1] = fpVel[0] = 0;
				}
			}
			else
			{
				if (h < cfpGroundHeightSnapRange)
				{
					falling = false;
					setAnimState(10);
				}
				else if ((h > cfpGroundHeightFallRange) && (animState != 5))
					setAnimState(5);		
			}
		}
		else if (h > cfpGroundHeightFallRange)
		{
			// Falling begins above 0.5, but anim 5 is set only above 2.0, so small drops keep the
			// current animation.
			falling = true;
			
			if ((h > cfpGroundHeightFallAnimRange))
				setAnimState(5);
		}
		
		if (!falling) 
		{
			if (h > cfpGroundHeightSnapRange)
			{
				// y grows downward, as gravity adds to fpVel[1], so adding h places the human on
				// the ground; an upward speed is zeroed instead.
				if (fpVel[1] >= 0)
				{
					fpPos[1] += h;
					refreshCollision();				
				}
				else 
				{
					// bouncing up
					fpVel[1] = 0;
				}
			}		
			
			resetAllForce();
			
			blendToDesiredMoveSpeed();
			
			if (fpVel[0] != 0)
				facingRight = (fpVel[0] > 0) ? true : false;			
	
			// Being on the ground counts as floor contact, so a heavy object landing on top makes
			// a vertical squash in processCollDamage.
			collFloor = true; 			
			
			// update move state
			if ((animState == 1) ||
				(animState == 9) ||
				(animState == 2) ||
				(animState == 3) ||
				((animState == 10) && (checkAnimFinished())))
			{
				int desiredAnimState = 0;
				
				switch (currentMoveType)
				{
				case eMoveIdle:
					if ((blockedLeft) && (blockedRight))
						desiredAnimState = 9;
					else
						desiredAnimState = 1;
					break;
					
				case eMoveWalk:
					desiredAnimState = 2;
					break;
					
				case eMoveRun:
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
		int desiredSpeed = fpCurrentMoveSpeed;
		
		// slow down if there is a human moving in front of us
		if (anotherHumanInFront)
			desiredSpeed >>= 1;
		
		// 4194304 is 64 × 65536, so the step is 64 × dt; at dt 1/60 the speed changes by about
		// 1.07 per frame.
		int step = (int)((4194304L * GameApp.fp_deltatime) >> 16);
		
		fpVel[0] = GameLogic.moveValue(fpVel[0], desiredSpeed, step);
		fpVel[1] = 0;		
	}
	
	/**
	 * In AI state 4 only the collision shape is refreshed and the base movement is skipped;
	 * otherwise gravity of 30 × dt and drag are applied while falling.
	 */
	protected void updateMovement()
	{
		final int dt = GameApp.fp_deltatime;
		
		switch (aiState)
		{
		case 4:
			refreshCollision();
			break;
			
		default:
			if (falling)
			{
				fpVel[1] += (int)(((long)(cfpGravity) * dt) >> 16);			
				applyDrag();
			}		
			
			super.updateMovement();
		}
	}
	
	public boolean canBeGrabbed()
	{		
		switch (aiState)
		{
		case 2:
		case 3:
		case 5:
		case 7:
		case 8:
			return true;
		}
		
		return false;
	}
	
	/**
	 * Squash outcomes award points once before branching: horizontal, crush and fast-floor
	 * contacts kill at once, with a blood effect of size 1.0 for a horizontal squash and 0.5
	 * otherwise. A purely vertical squash culls the human off screen or enters AI state 6, where
	 * aiUpdateStateDead finishes the kill. The aiState 6 guard stops a second award.
	 */
	public void processCollDamage()
	{
		super.processCollDamage();
		
		if (deleted)
			return;
		
		boolean vertSquash = (collFloor && collAbove);
		boolean horizSquash = (collFlingLeft && collFlingRight);
		
		if (gotDeepCollision)
			horizSquash = true;
		
		if ((aiState != 6))
		{
			// process squashing / survive falling to floor
			if (vertSquash || horizSquash || collCrush || collFastFloor)
			{
				MissionManager mm = MissionManager.get();
				mm.onAction(0, this, fpPos[0], fpPos[1]);
				game.updateComboChain(pointsForKilling);				
				game.player.awardPointsAndSpawnEnergyBall(pointsForKilling, 0, fpPos, true, true, true);
				checkSpawnRandomHealth();
												
				if (horizSquash || collCrush || collFastFloor)
				{
					GameScreen.effects.create(Effects.ePresetBloodSquash, 1, fpPos, horizSquash ? (FixedPoint.cfpOne) : (FixedPoint.cfpOne >> 1));
					GameSoundManager.sfxPlayObject(this, 6);
					
					checkSpawnCrystal(false);
					
					notifyDied(eDeathImpact);
									
					// delete self
					requestDelete();				
				}
				else if (!onScreen)
				{
					forceCull();
				}
				else
				{
					causeOfDeath = eDeathCrushed;
					setAIState(6);
				}
			}
			else if (collFlingLeft || collFlingRight)
			{
				// flying wall hit				
				falling = true;			
				setAnimState(7);
			}
			else if (collFloor)
			{
				if (aiState == 5)
				{
					setAIState(3);
					setAnimState(10);
					falling = false;
				}
			}
		}
		
		// Cleared on every call so the next pass sees only fresh contacts.
		collFloor = false;
		collFastFloor = false;
		collAbove = false;
		collFlingLeft = false;
		collFlingRight = false;
		collCrush = false;
	}
	
	public void inflictCollDamage(int damage)
 	{
		if (!isBeingAbducted() && (aiState != 6))
		{
			// An impact above 32.0 or any deep collision kills, but not while being abducted or
			// already in state 6.
			if ((damage > cfpMinKillImpact) || gotDeepCollision)
			{
				GameScreen.effects.create(Effects.ePresetBloodSplatter, 1, fpPos, FixedPoint.cfpOne);
				GameSoundManager.sfxPlayObject(this, 6);
								
				MissionManager mm = MissionManager.get();
				mm.onAction(0, this, fpPos[0], fpPos[1]);
				game.updateComboChain(pointsForKilling);				
				game.player.awardPointsAndSpawnEnergyBall(pointsForKilling, 0, fpPos, true, true, true);
				checkSpawnRandomHealth();
				
				checkSpawnCrystal(false);
				
				notifyDied(eDeathImpact);
								
				// delete self
				requestDelete();
			}
		}
	}

	/**
	 * Any point damage kills unless the human is already in state 6; an abduction in progress is
	 * aborted first.
	 */
	public void inflictPointDamage(int damage, boolean bulletHit, boolean heliBladeHit, boolean explosionHit, int[] fpHitPos)
	{
		if (aiState != 6)
		{
			if (isBeingAbducted())
				game.player.abductAbort();
			
			GameScreen.effects.create(Effects.ePresetBloodSplatter, 1, fpPos, FixedPoint.cfpOne);
			GameSoundManager.sfxPlayObject(this, 6);
			GameSoundManager.playShipVox(166, false);
			
			MissionManager mm = MissionManager.get();
			mm.onAction(0, this, fpPos[0], fpPos[1]);
			game.updateComboChain(pointsForKilling);				
			game.player.awardPointsAndSpawnEnergyBall(pointsForKilling, 0, fpPos, true, true, true);
			checkSpawnRandomHealth();
				
			// mission: human killed by helicopter blades
			if (heliBladeHit && ((aiState == 5) || (aiState == 4)))
				MissionManager.get().grantMission(MissionManager.eWillItBlend);
			
			checkSpawnCrystal(false);			
			
			notifyDied(eDeathImpact);						
			
			// delete self
			requestDelete();
		}
	}
	
	/**
	 * Empty hook that every kill path calls with its cause before deleting the object.
	 */
	public void notifyDied(int cause)
	{				
	}
	
	/**
	 * A permanent abduction target can drop a crystal only when abducted; temporary targets and
	 * ordinary humans always try.
	 */
	public void checkSpawnCrystal(boolean isAbduction)
	{
		boolean canSpawn = true;
		
		if (isAbductionTarget && !isTempAbductionTarget) // only temporary ones spawn no matter what
		{
			if (!isAbduction)
				canSpawn = false;
		}		
		
		if (canSpawn)
			checkSpawnRandomCrystal();
	}
	
	public void checkSpawnRandomHealth()
	{
		if (ObjPowerUp.numHealthActive == 0)
		{
			// With healthPerc 25, roll values 0 to 24 spawn health, and 0 never does; spawning
			// only happens when no health power-up is active.
			if ((GameLogic.randRange(0, 99)) < healthPerc)
				ObjPowerUp.spawn(fpPos, ObjPowerUp.eTypeHealth, 30 * FixedPoint.cfpOne);	
		}		
	}

	public void notifyCollision(GameObj hitObj, CollContactPair pair)
	{
		boolean flip = false;		
		
		// The normal is negated when this object is the second of the pair, so tempPos is always
		// given relative to this human.
		if (pair.objs[1] == this)
			flip = true;
		
		if (flip)
		{
			tempPos[0] = -pair.fpNormal[0];
			tempPos[1] = -pair.fpNormal[1];
		}
		else
		{
			tempPos[0] = pair.fpNormal[0];
			tempPos[1] = pair.fpNormal[1];
		}
		
		if (tempPos[1] < cfpApproxNormalUp) // down
		{
			collFloor = true;
			
			// A floor contact counts as a fast landing only when the player is not holding this
			// human and isSpeedInRange(cfpFastFloorSquashSpeed) is false.
			if ((GameLogic.player.grabbedObj != this) && !isSpeedInRange(cfpFastFloorSquashSpeed))
			{
				collFastFloor = true;		
			}
		}
		else if (hitObj != null)
		{
			// ignore the player while it is holding us
			if (isAbductionTarget && 
				((hitObj == game.player) && (game.player.grabbedObj == this)))
				return;
			
			// Type 4 objects above need mass over 0.2; type 1 needs a nearly vertical normal
			// (0.99) and contact depth over 0.4.
			if ((hitObj.objType == 4) && (hitObj.fpMass > cfpMinSquashMass))
			{
				if (tempPos[1] > cfpApproxNormalDown) // up
					collAbove = true;
			}
			else if ((hitObj.objType == 1) && 
					 (tempPos[1] > cfpStrictNormalDown) && 
					 (pair.fpContactDepth > cfpMinPlayerSquashDepth)) // up (strict)
			{
				collAbove = true;
			}
						
			if ((hitObj.objType == 4) ||
				(hitObj.objType == 1))
			{
				// A side fling needs the hitter moving into this human faster than 524288 (8.0); a
				// hitter heavier than 2.0 also crushes.
				if ((tempPos[0] < cfpApproxNormalLeft) && (hitObj.fpVel[0] < -524288)) // left
				{
					collFlingLeft = true;				
					if (hitObj.fpMass > cfpEasyCrushMass)
						collCrush = true;
				}
				else if ((tempPos[0] > cfpApproxNormalRight) && (hitObj.fpVel[0] > 524288)) // right
				{
					collFlingRight = true;				
					if (hitObj.fpMass > cfpEasyCrushMass)
						collCrush = true;
				}
			}
		}
	}
	
	public void updateAbductionGlow()
	{
		if (isAbductionTarget)
		{
			// Phase is 16 bits wide and advances 2 × 65536 per unit of time, so the glow completes
			// two cycles per unit; << 8 scales it to the sinLut input.
			fpAbductionGlowPhase = (fpAbductionGlowPhase + (int)((long)(GameApp.fp_deltatime) * (long)cfpAbductionGlowWibbleRate >> 16)) & 0xFFFF;
			fpAbductionGlowFactor = FixedPoint.sinLut(fpAbductionGlowPhase << 8);
		}		
	}
	
	public void paint(fgolGraphics g)
	{
		final int zoom = TiledLevel.fpCameraZoomScale;
		
		TiledLevel.worldToScreenPos(tempPos, fpPos);
		fixSpriteFloorPos(tempPos);
				
		final int tintColorGuide = isElite ? 0xFFC00000 : 0; // elite indicated with a red guide tint
		
		animSprite.flipped = !facingRight;
		animSprite.fpRot = fpRot;
		animSprite.fpScale = (int)((long)(fpScale) * zoom >> 16);
		// Alpha is fpFadeAlpha × 255 in the top byte: 0.5 gives 127, and 1.0 or more gives fully
		// opaque.
		animSprite.tintColor = tintColor | ((fpFadeAlpha >= FixedPoint.cfpOne) ? 0xFF000000 : (((fpFadeAlpha * 255) >> 16) << 24));
		animSprite.blendMode = 0;
		
		if (!isAbductionTarget)
		{
			animSprite.paint(g, tempPos[0], tempPos[1]);		
			
			// paint guide tint as a separate overlay
			if (tintColorGuide != 0)
				drawTintedOverlay(g, animSprite, tempPos, tintColorGuide);
		}
		
		if (isAbductionTarget)
		{			
			// draw glow 
			animSprite.fpScale = (int)((long)(animSprite.fpScale) * (FixedPoint.cfpOne + (fpAbductionGlowFactor >> 3)) >> 16);	
			animSprite.tintColor = abductionGlowColor | 0xFF000000;
			animSprite.blendMode = 1;		
			animSprite.paint(g, tempPos[0], tempPos[1]);		
			animSprite.fpScale = (int)((long)(animSprite.fpScale) * 73728L >> 16);	
			animSprite.paint(g, tempPos[0], tempPos[1]);
			
			// paint sprite itself			
			animSprite.fpScale = (int)((long)(fpScale) * zoom >> 16);
			animSprite.tintColor = tintColor | ((fpFadeAlpha < FixedPoint.cfpOne) ? ((fpFadeAlpha * 255 >> 16) << 24) : 0xFF000000);
			animSprite.blendMode = 0;				
			animSprite.paint(g, tempPos[0], tempPos[1]);		
			
			// paint guide tint as a separate overlay
			if (tintColorGuide != 0)
				drawTintedOverlay(g, animSprite, tempPos, tintColorGuide);
			
			// paint cursor arrow
			if (shouldDrawAbductionCursor())
				paintAbductionCursor(g);
		}		
		
		// draw kill cursor?
		checkAndPaintKillCursor(g);
	}
	
	/**
	 * When the current sequence differs from the set's base sequence and their frame heights
	 * differ, y is shifted by half the zoomed difference; h0 40, h1 50 at zoom 1 moves the sprite
	 * up by 5.
	 */
	protected void fixSpriteFloorPos(int[] out)
	{
		ImageSequence gfxBase = AnimData.animSets[animSet][0];
		ImageSequence gfxCurr = animSprite.gfx;
		
		if (gfxBase != gfxCurr)
		{
			int h0 = gfxBase.getRectHeight(0);
			int h1 = gfxCurr.getRectHeight(animSprite.frame);
			
			if (h0 != h1)
			{
				int diff = h1 - h0;
				diff = (int)((long)(diff) * TiledLevel.fpCameraZoomScale >> 16);
				out[1] -= diff >> 1;
			}
		}
	}
	
	void paintAbductionCursor(fgolGraphics g)
	{
		AnimSprite.resetTintColor(g);
		
		tempPos[0] = fpPos[0];
		// The arrow sits above the top of the rough box and bobs by up to
		// cfpAbductArrowBobbingRange with the glow factor.
		tempPos[1] = collBody.primRough.pmin[1] - cfpAbductArrowBobbingRange;
		
		// animate arrow up and down
		tempPos[1] -= (int)((long)(cfpAbductArrowBobbingRange) * fpAbductionGlowFactor >> 16); // continuously bob the target icon up and down
		
		TiledLevel.worldToScreenPos(tempPos, tempPos);
		
		ImageSequence gfx = GameScreen.gfxAbductionArrow;
		
		// draw cursor to backbuffer over abducted sprite
		g.setBlendMode(1);
		gfx.drawImageScaled(g, 0, tempPos[0], tempPos[1] - gfx.getRectHeight(0), TiledLevel.fpCameraZoomScale, 0);
		
		// Recording blend mode 1 keeps AnimSprite's cached state in step with the graphics blend
		// mode set above.
		AnimSprite.lastBlendMode = 1;
	}
	
	public void notifyAbductKill()
	{
		if (!isAbductionTarget)
			GameSoundManager.sfxPlayObject(this, 6);
		
		// Rewards are read before notifyDied and requestDelete run.
		final int awardPoints = pointsForAbducting;
		final int award_fpHealthForAbducting = fpHealthForAbducting;
		
		MissionManager mm = MissionManager.get();
		mm.onAction(1, this, fpPos[0], fpPos[1]);
		checkSpawnCrystal(true);	
		
		game.player.awardPointsAndSpawnEnergyBall(awardPoints, 0, fpPos, true, true, true);
			
		// award energy
		game.player.awardHealth(award_fpHealthForAbducting, true);
		
		notifyDied(eDeathAbducted);		
		requestDelete();
	}
	
	public boolean shouldDrawAbductionCursor()
	{
		// The arrow is hidden in AI states 4 and 6.
		return isAbductionTarget && (aiState != 4) && (aiState != 6);
	}
	
	public void getSpriteExtents(int[] out)
	{
		super.getSpriteExtents(out);
		
		if (shouldDrawAbductionCursor())
		{
			ImageSequence gfx = GameScreen.gfxAbductionArrow;
			
			tempPos[0] = fpPos[0];
			// Extents reach the arrow's highest point: the box top, less twice the bob range, less
			// 4.0.
			tempPos[1] = collBody.primRough.pmin[1] - (cfpAbductArrowBobbingRange << 1) - (FixedPoint.cfpOne << 2);						
			
			addSpriteExtents(out, gfx, 0, tempPos, 0, fpScale);
		}
	}
	
	/**
	 * Kill points 100 give 200 for abduction; all health moves to the abduction reward, so a kill
	 * then gives none.
	 */
	public void setAbductionTarget(int _abductType)
	{
		super.setAbductionTarget(_abductType);
		
		// adjust points value
		pointsForAbducting = pointsForKilling << 1;
		
		// adjust health values
		fpHealthForAbducting = fpHealthForKilling;
		fpHealthForKilling = 0;
	}	

	/**
	 * Every field is written as an int, booleans as 0 or 1, in exactly the order loadState reads
	 * them; the last int records whether a collision body exists.
	 */
	public void saveState(DataOutputStream outputStream) throws IOException 
	{
		super.saveState(outputStream);
		
		outputStream.writeInt(isMale ? 1 : 0);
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
		outputStream.writeInt(healthPerc);		
		outputStream.writeInt(causeOfDeath);
		outputStream.writeInt(fpRandomizer);		
		outputStream.writeInt(blockedLeft ? 1 : 0);
		outputStream.writeInt(blockedRight ? 1 : 0);
		outputStream.writeInt(dangerLeft ? 1 : 0);
		outputStream.writeInt(dangerRight ? 1 : 0);
		outputStream.writeInt(anotherHumanInFront ? 1 : 0);
		outputStream.writeInt(fpBlockedMarginLeft);
		outputStream.writeInt(fpBlockedMarginRight);
		outputStream.writeInt(fpBlockAvoidRange);
		outputStream.writeInt(fpStuckTime);
		outputStream.writeInt(fpForcedStopTimer);
		outputStream.writeInt(isElite ? 1 : 0);
		outputStream.writeInt(isSentry ? 1 : 0);
		GameApp.outputStreamWriteIntArray(outputStream, releasePos);
		outputStream.writeInt(collBody == null ? 0 : 1);		
	}

	public void loadState(DataInputStream inputStream) throws IOException 
	{
		super.loadState(inputStream);
	
		isMale = inputStream.readInt() != 0;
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
		healthPerc = inputStream.readInt();		
		causeOfDeath = inputStream.readInt();
		fpRandomizer = inputStream.readInt();		
		blockedLeft = inputStream.readInt() != 0;
		blockedRight = inputStream.readInt() != 0;
		dangerLeft = inputStream.readInt() != 0;
		dangerRight = inputStream.readInt() != 0;
		anotherHumanInFront = inputStream.readInt() != 0;
		fpBlockedMarginLeft = inputStream.readInt();
		fpBlockedMarginRight = inputStream.readInt();
		fpBlockAvoidRange = inputStream.readInt();
		fpStuckTime = inputStream.readInt();
		fpForcedStopTimer = inputStream.readInt();
		isElite = inputStream.readInt() != 0;
		isSentry = inputStream.readInt() != 0;
		GameApp.inputStreamReadIntArray(inputStream, releasePos);
		
		// The collision body instance is rebuilt from getCollData once the fields are restored.
		if (inputStream.readInt() != 0)
		{
			collBody.initInstance(getCollData(), this);		
		}
	}
}
