/*
 * Simulates and draws the player's saucer, which flies under tilt or dpad input and trails a
 * ten-link chain ending in a claw that can grab, carry, drop and abduct other game objects. Each
 * frame process() updates sound, crash, glow, dust and health bookkeeping and then defers to
 * GameObj.process. The overridden updateMovement runs the ship's movement, then the three-pass
 * chain simulation and claw constraints, then carries any grabbed object. Two state machines in
 * updateClawControl, one for the claw jaws and one for the chain, decide when links open or fold
 * and when grabs happen. updateChainAndClawMovementAfterCollision compares the grabbed object with
 * the pose recorded by updateGrabbedObjMovement, so it only acts when something moved the object
 * in between. Scoring, health, shield, the crash and respawn sequence and save/load of all this
 * state are handled here too.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.lib.sys.VecMath;
import com.elvalia.platform.graphics.fgolGraphics;
import com.elvalia.platform.system.SoundBank;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Fields prefixed fp hold 16.16 fixed point, so 65536 is 1.0. Angles are masked to 24 bits, so
 * 1<<24 is a full turn and 1<<22 a quarter turn. Times count fixed-point seconds, with 1<<16 being
 * one second as the smart bomb comment states.
 */
public class ObjPlayer extends GameObj {
	
	/**
	 * Index 0 is the link pulled onto the ship's anchor and index cNumLinks-1 is the link that
	 * pulls the claw. Every per-link loop and both parallel arrays below rely on that ordering.
	 */
	public static final int cNumLinks = 10;
	
	public static final int cNumLinksCollapsed = 2;
	
	public static final int cfpDebugFastHealthDrainRate = FixedPoint.stringToFP("64");
	
	/**
	 * hasUltraHardScore compares the running score against this with >=, so exactly 250000 already
	 * counts.
	 */
	public static final int cUltraHardPoints = 250000;	

	public static final int cfpDefaultClawScale = 65536;
	
	public static final int cfpSaucerMass = FixedPoint.stringToFP("1");
	public static final int cfpClawMass = FixedPoint.stringToFP("0.2");
	public static final int cfpLinkMass = FixedPoint.stringToFP("0.05");

	
	/**
	 * The slow speed used while the chain is out is this fraction of the fast speed, so a ship
	 * speed of 50 units/s gives 40.
	 */
	public static final int cfpSlowMovementScale = FixedPoint.stringToFP("0.8");
	
	public static final int cfpAirDrag = FixedPoint.stringToFP("0.05");
	public static final int cfpTiltAccelleration = FixedPoint.stringToFP("1.8");
	/**
	 * updateMovementControl multiplies the desired speed by one of these to get the acceleration.
	 * The smaller heavy value applies while an object is held, so a loaded ship takes longer to
	 * reach its target velocity.
	 */
	public static final int cfpInertiaBlend = FixedPoint.stringToFP("8.0");
	public static final int cfpInertiaBlendHeavy = FixedPoint.stringToFP("6.0");
		
	public static final int cfpLinkLength = FixedPoint.stringToFP("1.25");

	/**
	 * The whole chain spans 12.5 world units (10 links of 1.25), and initNewObj starts the claw
	 * this far below the ship.
	 */
	public static final int cfpChainLength = cfpLinkLength*cNumLinks;
	
	/**
	 * This is the anchor offset along the ship's y axis: 3 units up when docked and 2 units down
	 * when lowered. The expanding and collapsing steps blend fpChainAttachOffset between the two
	 * as links open or fold.
	 */
	public static final int cfpChainAttachOffsetUp = -(3<<16);
	public static final int cfpChainAttachOffsetDown = (2<<16);
		
	public static final int cfpClawDiameter = (4<<16);
	public static final int cfpClawRadius = cfpClawDiameter/2;
	
	public static final int cfpClawSoundVolume = 80;
			
	/**
	 * This is the distance from the claw centre to its grab point along the claw's rotated axis.
	 * refreshClawGrabPos adds it, and pullClawToGrabbedObj and snapClawToGrabbedObj subtract it to
	 * recover the centre.
	 */
	public static final int cfpClawGrabOffsetY = FixedPoint.stringToFP("1.2");
	/**
	 * checkClawGrab searches a radius of half this, 2 units, around the grab point.
	 */
	public static final int cfpClawGrabSize = FixedPoint.stringToFP("4.0");
		
	
	/**
	 * This limits the claw's swing: 32<<16 angle units is an eighth of 1<<24, which is 45 degrees
	 * either side.
	 */
	public static final int cfpMaxClawRot = FixedPoint.stringToFP("32");
	/**
	 * These are units per second at which a carried object's local offset, or the claw's grab
	 * point for anchored objects, is eased into place until the gap is under 1/4096 and the grab
	 * locks.
	 */
	public static final int cfpCorrectGrabbedObjSpeed = FixedPoint.stringToFP("16.0");
	public static final int cfpCorrectGrabbedAnchoredObjSpeed = FixedPoint.stringToFP("32.0");
	/**
	 * The claw's chain attach point sits 2.25 units, scaled by fpScaleClaw, along the claw's
	 * negative local y axis, which is above its centre when unrotated.
	 */
	public static final int cfpClawAttachOffset = FixedPoint.stringToFP("-2.25");
	/**
	 * The stuck amounts are compared with the larger axis of a per-call displacement. A move above
	 * Min adds to the running total, reaching Break forces a drop or a retract, and any smaller
	 * move subtracts ReduceRate per call, not per second, clamped at zero.
	 */
	public static final int cfpStuckObjAmountMin = FixedPoint.stringToFP("0.1");
	public static final int cfpStuckObjAmountBreak = FixedPoint.stringToFP("3.0");
	public static final int cfpStuckObjAmountReduceRate = FixedPoint.stringToFP("0.1");
	
	public static final int cfpStuckClawAmountMin = FixedPoint.stringToFP("0.2");
	public static final int cfpStuckClawAmountBreak = FixedPoint.stringToFP("6.0");
	public static final int cfpStuckClawAmountReduceRate = FixedPoint.stringToFP("0.2");
	/**
	 * A Euclidean pull on the ship longer than this counts as tugging an anchored object.
	 */
	public static final int cfpAnchoredClawAmountMin = FixedPoint.stringToFP("0.5");
	/**
	 * For 0.75 s after a forced drop or forced retract, checkClawGrab refuses new grabs.
	 */
	public static final int cfpGrabLockTime = FixedPoint.stringToFP("0.75");

	
	/**
	 * Each row pairs an ascending first column with a fixed-point drain rate. initNewObj reads
	 * only row 0's rate into fpHealthDrainRate.
	 */
	public static final int[][] cHealthDrainTable = 
	{ 
			{ 0, 			FixedPoint.stringToFP("2.5") },
			{ 100000, 		FixedPoint.stringToFP("3") },
			{ 200000, 		FixedPoint.stringToFP("3.5") },
			{ 400000, 		FixedPoint.stringToFP("4") },
			{ 800000, 		FixedPoint.stringToFP("5") }
	};

	
	// score threshold, number of crystals, crystal type
	public static final int[][] cScoreCrystalsTable = 
	{ 
			{ 50000, 		1, 2 },
			{ 100000, 		2, 2 },
			{ 200000, 		2, 2 },
			{ 400000, 		2, 2 },
			{ 600000, 		2, 2 },
			{ 800000, 		2, 2 },
			{ 1000000, 		1, 3 }
	};	
	

	/**
	 * Thresholds must stay ascending, because checkAwardExtraLife stops at the first entry above
	 * the new score.
	 */
	public static final int[] cExtraLifeScoreTable = 
	{ 
			500000 
	};	
	
	/**
	 * This is the health carried by the bonus energy ball spawned when a score streak fires on a
	 * kill that gave no energy.
	 */
	public static final int cfpRandomHealthAmount = (30<<16);
	public static final int cfpCrashSmokeSpawnRate = (16<<16);
	/**
	 * Spawn intervals are fixed-point seconds: 4096 is 1/16 s, 6553 about 0.1 s, 8192 is 1/8 s and
	 * 32768 half a second.
	 */
	public static final int cfpCrashSmokeSpawnTime = 4096;
	public static final int cfpCrashSmokingTimeMin = (1<<16);
	public static final int cfpCrashSmokingTimeMax = (3<<16);
	public static final int cfpCrashExplodingTime = 32768;
	public static final int cfpCrashExplosionSpawnRate = (8<<16);
	public static final int cfpCrashExplosionSpawnRadius = (12<<16);
	public static final int cfpCrashExplosionSpawnTime = 8192;
	public static final int cfpCrashPostExplosionTime = (3<<16);
	public static final int cfpAbductPauseTime = (1<<16);
	public static final int cfpAbductParticleRate = (10<<16);
	public static final int cfpAbductParticleTime = 6553;
	public static final int cfpDustParticleRate = (16<<16);
	public static final int cfpDustParticleTime = 4096;
	/**
	 * Once the shield time falls below this the rings blink. comeBackToLife grants exactly this
	 * much shield, so a respawn shield blinks for its whole duration.
	 */
	public static final int cfpPowerUpFlashTime = (2<<16);
	
	/**
	 * Below 50 health, updateLowEnergyFX runs and the tilt target gets a random jiggle.
	 */
	public static final int cfpLowEnergyAlertThreshold = (50<<16);
	
	/**
	 * Collision damage of 20 or more is scaled by this before inflictDamage, so an impact of 40
	 * costs 3.6 health.
	 */
	public static final int cfpImpactDamageScale = FixedPoint.stringToFP("0.09");
	
	/**
	 * updateClawControl cycles the jaws Open, Closing, Closed, Opening and back to Open, waiting
	 * for the grab animation to finish between steps.
	 */
	public static final int eClawStateOpen = 0;
	public static final int eClawStateClosing = 1;
	public static final int eClawStateClosed = 2;
	public static final int eClawStateOpening = 3;

	/**
	 * The chain cycles Up, Expanding, Down, Collapsing and back to Up. Expanding and Collapsing
	 * can reverse into each other part way through.
	 */
	public static final int eChainStateUp = 0;
	public static final int eChainStateExpanding = 1;
	public static final int eChainStateDown = 2;
	public static final int eChainStateCollapsing = 3;
	
	/**
	 * While Smoking the ship falls under gravity. Exploded and Warping hold it still, and Exploded
	 * hides it in paint.
	 */
	public static final int eCrashNone = 0;
	public static final int eCrashSmoking = 1;
	public static final int eCrashExploded = 2;
	public static final int eCrashWarping = 3;
	
	/**
	 * This is copied from the last link's start velocity each chain update, then overwritten by
	 * the carried object's velocity while the chain is down.
	 */
	public int[] fpVelClaw = new int[2];
	
	public int clawState;
	public int chainState;
	
	/**
	 * getChainAttachPoint passes this to transformPointY; it moves between the Up and Down
	 * constants as the chain opens.
	 */
	public int fpChainAttachOffset;

	public int fpGrabbedObjStuckAmount;
	public int fpClawStuckAmount;
	/**
	 * This is set when a carried object jams or on a dpad tap while holding something. The Closed
	 * claw state consumes it and turns it into a retract plus a grab lockout.
	 */
	public boolean forceDrop;
	/**
	 * While set, this collapses the chain, skips claw ground collision and keeps chainSlowExpand
	 * on. It is cleared only when the chain reaches Up.
	 */
	public boolean forceRetract;
	public boolean chainSlowExpand;
	/**
	 * This counts down in updateClawControl and blocks checkClawGrab until it reaches zero.
	 */
	public int fpGrabLockTimer;
	/**
	 * The claw takes this scale when fully down; the docked scale is the smaller of this and 1.0.
	 */
	public int fpCurrentClawScale;
	
	/**
	 * The chain update clears this each frame before collision, and the after-collision pass sets
	 * it when collision shifted the carried object.
	 */
	public boolean chainAffectedByCollision;
	
	/**
	 * comeBackToLife respawns the ship here.
	 */
	public int[] fpLastGoodPos = new int[2];
	
	/**
	 * This signed value stays in -1..1 in normal use. Its sign chooses the facing and its
	 * magnitude chooses the idle sprite frame.
	 */
	public int fpBlendedIdleFrame;
	public int fpIdleWibblePhase;
	public int fpHitReactWibbleFactor;
	
	/**
	 * Health is kept between 0 and fpMaxHealth; reaching exactly 0 during gameplay moves the game
	 * to the dying state.
	 */
	public int fpHealth;
	public int fpHealthDrainRate;
	public int fpMaxHealth;
	public int fpMovementSpeedFast;
	public int fpMovementSpeedSlow;
	
	
	/**
	 * These hold one of the eCrash values and the seconds spent in it.
	 */
	public int crashState;
	public int fpCrashStateTime;
	public int fpCrashParticleSpawnTimer;
	public int fpDamageSparkFactor;
	public int fpDamageSparkFlicker;
	public int fpDyingAngleWibble;
	/**
	 * This is set once the warp vanish burst fires. After that the warp rings stop and paint no
	 * longer shows the ship.
	 */
	public boolean doneFinalCrashParticles;
	public boolean losingLastLife;
	/**
	 * This counts down the one-second pause after an abducted object reaches the docked claw; any
	 * positive value also means the object's collision was stripped.
	 */
	public int fpAbductPauseTimer;
	public int fpAbductParticleTimer;
	public int fpGlowFactor;
	
	/**
	 * These save the collide type and collision-world membership of the object being abducted, so
	 * abductAbort can restore them.
	 */
	public int abductedObjCollideType;
	public boolean abductedObjInCollWorld;
	
	public int fpDustParticleSpawnTimer;
	public int fpScrapeSoundTimer;
	
	/**
	 * These are the turn-around trigger lines: 64 units in from each side of the world and 20
	 * units from the top, set in initNewObj.
	 */
	public int fpTurnAroundTriggerPointMinX;
	public int fpTurnAroundTriggerPointMaxX;
	public int fpTurnAroundTriggerPointMinY;
	
	/**
	 * While forced, updateMovementControl replaces input with a push back into the play area. The
	 * flags record which edges still need leaving.
	 */
	public boolean inForcedTurn;
	public int forcedTurnDirFlags;
	public static final int cForcedTurnLeftEdge = (1<<0);
	public static final int cForcedTurnRightEdge = (1<<1);
	public static final int cForcedTurnTopEdge = (1<<2);

	public static final String strTurnAround = "TURN AROUND!";
	public static final String strTurnBack = "WARNING! TURN BACK!";
	
	public static final int cfpTurnAroundTriggerWidth = (64<<16);
	public static final int cfpTurnAroundExitMarginX = (40<<16);
	public static final int cfpTurnAroundTriggerPointY = (20<<16);
	public static final int cfpTurnAroundExitMarginY = (20<<16);
	
	
	/**
	 * While this is positive the shield rings draw, inflictDamage ignores hits and damage sparks
	 * are not triggered.
	 */
	public int fpPowerUpTime;
	public boolean ultimatePower;
	/**
	 * These points are added into the next award and then cleared, even if that award gives zero
	 * points.
	 */
	public int queuedPoints;
	/**
	 * This counts down to zero in updateMiscPlayerStuff; fireSmartBomb sets it to one second.
	 */
	public int smartBombTimer;
	public int samWarningTimer;
	public boolean gotDeathZoneWarning;
	
	public static final int cfpSmartBombTime = (1<<16);
	public static final int cfpMaxSaucerRot = (8<<16);
		
	public int animSetLink;
	
	public int animSetClaw;
	public int[] fpPosClaw = new int[2];
	public int[] fpPosClawGrab = new int[2];
	public int fpRotClaw;
	public int fpScaleClaw;
	
	/**
	 * This separate collision body follows the claw. refreshClawCollision rebuilds it from the
	 * claw pose each chain update.
	 */
	public CollBody collBodyClaw;
	
	public AnimSprite[] animSpriteLinks = new AnimSprite[cNumLinks];
			
	public ChainLink[] links = new ChainLink[cNumLinks];
	
	public Weapon weapon;
	
	/**
	 * grabbedObj is the object currently in the claw. lastGrabbedObj remembers what
	 * releaseGrabbedObj let go, and a new grab clears it.
	 */
	public GameObj grabbedObj;
	public GameObj lastGrabbedObj;
	/**
	 * This is the carried object's position after the previous after-collision pass; it gives the
	 * velocity handed to the object there.
	 */
	private int[] fpOldGrabbedObjPos = new int[2];
	/**
	 * This is the pose updateGrabbedObjMovement left the carried object in. A difference
	 * afterwards means collision moved it.
	 */
	private int[] tempGrabbedObjPos = new int[2];
	private int tempGrabbedObjRot;
	/**
	 * This becomes true once the carried object's offset or grab gap shrinks below 1/4096 in both
	 * axes. From then on the object is pinned exactly to the grab point.
	 */
	public boolean grabbedObjLocked;
	
	/**
	 * Static scratch shared by all instances. It holds the claw position from before this frame's
	 * chain passes for the tunneling check.
	 */
	private static int[] tempPosClaw = new int[2];
	
	public AnimSprite animSpriteClaw = new AnimSprite();
	
	public AnimSprite sprDeathSpark;
	
	/**
	 * Static, so it is shared by all instances and not cleared by reset(). It measures how long
	 * the dpad-mode touch has been held while stationary.
	 */
	static int touchHeldTime = 0;
	
	/**
	 * Also static and not reset. It is true while the chain is docked and swallows the first
	 * action release that follows, so releasing the launch press does not retract the chain.
	 */
	static boolean firstRelease = true;
	
	/**
	 * This is a float holding fixed-point seconds; it is set to 0.5 s when the chain finishes
	 * expanding and falls by dt while down.
	 */
	float fpAutoRetractTimer = 0;
	
	
	/**
	 * The constructor allocates the per-link sprites and links once; reset and initNewObj reuse
	 * them, and only removeRefs(false) drops them.
	 */
	public ObjPlayer()
	{
		for( int i = 0; i < cNumLinks; i++ )
		{
			animSpriteLinks[i] = new AnimSprite();
			links[i] = new ChainLink();
		}
		
		sprDeathSpark = new AnimSprite();
	}
	
	
	/** Reset to default 'zero' state. */
	@Override
	public void reset()
	{
		// The chain state is set to Down here while the anchor offset is set to Up. initNewObj's
		// initChain later collapses the chain, which sets the Up state. The static touch fields
		// are left untouched.
		super.reset();
		
		animSetClaw = 0;
		fpPosClaw[0] = fpPosClaw[1] = 0;
		fpPosClawGrab[0] = fpPosClawGrab[1] = 0;
		fpRotClaw = 0;
		fpScaleClaw = cfpDefaultClawScale;
		fpVelClaw[0] = fpVelClaw[1] = 0;
		
		animSetLink = 0;
		
		for( int i = 0; i < cNumLinks; i++ )
		{
			links[i].reset();
		}

		clawState = eClawStateOpen;
		chainState = eChainStateDown;
		lastGrabbedObj = grabbedObj = null;
		
		
		fpChainAttachOffset = cfpChainAttachOffsetUp;
		fpCurrentClawScale = cfpDefaultClawScale;
		grabbedObjLocked = false;
		fpGrabbedObjStuckAmount = 0;
		fpClawStuckAmount = 0;
		
		forceDrop = false;
		forceRetract = false;
		chainSlowExpand = false;
		
		fpGrabLockTimer = 0;
		
		chainAffectedByCollision = false;
		
		fpLastGoodPos[0] = fpLastGoodPos[1] = 0;
		
		collBodyClaw = null;
		
		fpBlendedIdleFrame = 0;
		fpIdleWibblePhase = 0;
		fpHitReactWibbleFactor = 0;
		
		fpHealth = 100 << 16;
		fpHealthDrainRate = 0;
		fpMaxHealth = 100 << 16;
		fpMovementSpeedFast = 50 << 16;
		fpMovementSpeedSlow = 25 << 16;
		
		
		crashState = eCrashNone;
		fpCrashStateTime = 0;
		fpCrashParticleSpawnTimer = 0;
		fpDamageSparkFactor = 0;
		fpDamageSparkFlicker = 0;
		fpDyingAngleWibble = 0;
		doneFinalCrashParticles = false;
		losingLastLife = false;
		
		fpAbductPauseTimer = 0;
		fpAbductParticleTimer = 0;
		
		fpGlowFactor = 0;
		
		
		fpDustParticleSpawnTimer = 0;
		fpScrapeSoundTimer = 0;
		
		inForcedTurn = false;
		forcedTurnDirFlags = 0;
		
		fpPowerUpTime = 0;
		ultimatePower = false;
		
		queuedPoints = 0;
		smartBombTimer = 0;
		samWarningTimer = 0;
		gotDeathZoneWarning = false;
	}
	
	
	/** Unhook reference pointers and other tidy-up (may be recycled after calling this) */
	@Override 
	public void removeRefs( boolean forRecycle )
	{
		super.removeRefs(forRecycle);
		
		// A recycled object keeps its sprites and links for reuse; only a final removal nulls
		// them. Object references are dropped in both cases.
		if( !forRecycle )
		{
			animSpriteClaw = null;
			for( int i = 0; i < cNumLinks; i++ )
			{
				animSpriteLinks[i] = null;
			}
			sprDeathSpark = null;
		}
		
		lastGrabbedObj = null;
		grabbedObj = null;
		collBodyClaw = null;
	}

	
	@Override
	public void initNewObj()
	{
		objType = 1;
		drawLayer = 7;
		
		animSet = shipStats.shipAnimSet;
		animState = 0;
		
		collideType = 3;
		
		fpMass = cfpSaucerMass;
		material = 2;
		
		// The idle state is started paused, because updateIdleAnim sets animSprite.frame directly
		// from velocity while animState is 1.
		setAnimState(1);
		animSprite.pause(true);
		
		initExtents(false);
		
		
		animSetClaw = shipStats.clawAnimSet;
		
		// The claw starts a full chain length below the ship. initChain then folds the links, and
		// the next chain update pulls the claw onto the last link.
		fpPosClaw[0] = fpPos[0];
		fpPosClaw[1] = fpPos[1] + cfpChainLength; 
		
		
		int found = AnimData.findAnim(animSetClaw, AnimData.eAnimIdle);
		// The claw's idle animation is started only if the set has one; otherwise animSpriteClaw
		// keeps whatever it held.
		if( found != -1 )
		{
			animSpriteClaw.startAnim(AnimData.animSets[animSetClaw][found],found,true, true, false, cfpDefaultClawScale);
			animSpriteClaw.pause(true);
		}
		
		
		animSetLink = shipStats.linkAnimSet;
		found = AnimData.findAnim(animSetLink, AnimData.eAnimIdle);

		for( int i = 0; i < cNumLinks; i++ )
		{
			animSpriteLinks[i].startAnim(AnimData.animSets[animSetLink][found],	found,false, false, false, cfpDefaultClawScale);
		}
		
		
		// initChain must follow the sprite setup; it wires the links to this ship and leaves the
		// chain docked.
		initChain();
		
		fpHealthDrainRate = cHealthDrainTable[0][1];
		
		fpMaxHealth = shipStats.fpMaxHealth;
		fpMovementSpeedFast = shipStats.fpShipSpeed;
		// For example, a ship speed of 50<<16 times 0.8 gives 40<<16 as the slow speed.
		fpMovementSpeedSlow = (int)(((long)fpMovementSpeedFast * cfpSlowMovementScale) >> 16);
		
		// The ship spawns at full health, and fpMaxHealth comes from the ship's stats rather than
		// the 100 set in reset.
		fpHealth = fpMaxHealth;
		
		setAIState( 1 );
		
		// The ship's body is inserted into the collision world. The claw body is only built here
		// and refreshed each frame from the claw pose.
		collBody = new CollBody();
		collBody.initInstance( CollData.get(animSet, 0), this );
		
		world.insertObjToCollWorld(this);
		
		collBodyClaw = new CollBody();
		collBodyClaw.initInstance( CollData.get(animSetClaw, 0), fpPosClaw, fpRotClaw, fpScale, false);
		
		// These stay fixed for the level; checkWorldLimits compares fpPos against them every
		// movement update.
		fpTurnAroundTriggerPointMinX = cfpTurnAroundTriggerWidth;
		fpTurnAroundTriggerPointMaxX = TiledLevel.fpWorldMaxX - cfpTurnAroundTriggerWidth;
		fpTurnAroundTriggerPointMinY = cfpTurnAroundTriggerPointY;
		
		ImageSequence gfxSpark = GameScreen.effects.getImageSequence(Effects.eEffectShipSpark);
		sprDeathSpark.startAnim(gfxSpark, Effects.eEffectShipSpark, true, false, false, cfpDefaultClawScale);
		
		// Only ships 0 to 4 with weapon slot 0 unlocked get a MissileWeapon; any other case leaves
		// weapon as it was.
		switch( ScreenUpgrades.ship )
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			{
				if( ScreenUpgrades.weaponUnlocked[ 0 ]	)
				{
					weapon = new MissileWeapon();
				}
			}
			break;
			
			default:
				break;
		}		
	}
	
	
	@Override
	public int getDrawLayer()
	{
		return drawLayer;
	}

	
	@Override
	public void paint( fgolGraphics g )
	{
		// Exploded hides the ship completely. While warping it is drawn only in the second 4096 of
		// each 8192 time units, so it blinks on and off every 1/16 s.
		if( crashState != eCrashExploded )
		{
			// while warping out the ship flickers, and is hidden once the final particles are done
			if( crashState != eCrashWarping || ((fpCrashStateTime % (4096<<1) >= 4096) && !doneFinalCrashParticles) )
			{
				if( game.gameState != GameLogic.eStateIntro )
				{
					int fpZoomScaleFactor = TiledLevel.fpCameraZoomScale;
					// Zoom is applied on top of the ship's own scale; the claw uses its own scale
					// with the same zoom below.
					int finalScale = (int)((((long)fpScale) * fpZoomScaleFactor) >> 16);
					
					// Links are drawn only when the chain is not docked and only if partly or
					// fully open. A zero collapse scale means the link is folded away.
					if( chainState != eChainStateUp )
					{
						for( int i = 0; i < cNumLinks; i++ )
						{
							if( links[i].fpCollapseScale != 0 )
							{
								AnimSprite spr = animSpriteLinks[i];
								
								spr.flipped = false;
								// The link angle is masked to 24 bits before it reaches the
								// sprite.
								spr.fpRot = (links[i].fpRot & 0xffffff);
								spr.fpScale = finalScale;
								spr.tintColor = -1;
								spr.blendMode = 0;
								
								// tempPos is shared scratch, so it is refilled for each link and
								// again for the ship below.
								TiledLevel.worldToScreenPos(tempPos, links[i].fpPosCentre);
								spr.paint(g, tempPos[0], tempPos[1]);
							}
						}				
					}		
					
					if( weapon != null )
					{
						weapon.draw(g);
					}
					
					TiledLevel.worldToScreenPos(tempPos,fpPos);
					TiledLevel.worldToScreenPos(tempPos2,fpPosClaw);
					
					// The draw order is links, weapon, claw, ship, then additive-style overlays,
					// so the ship sits over its own claw.
					animSpriteClaw.flipped = false;
					animSpriteClaw.fpRot = fpRotClaw;
					animSpriteClaw.fpScale = (int)((((long)fpScaleClaw) * fpZoomScaleFactor) >> 16);
					animSpriteClaw.tintColor = -1;
					animSpriteClaw.blendMode = 0;
					animSpriteClaw.paint(g, tempPos2[0], tempPos2[1]);
					
									
					animSprite.flipped = !facingRight;
					animSprite.fpRot = fpRot;
					animSprite.fpScale = finalScale;
					// Fade alpha goes into the top byte. For example, fpFadeAlpha 32768 gives
					// (32768*255)>>16 = 127, and 1.0 or more gives 0xff.
					animSprite.tintColor = tintColor | (fpFadeAlpha >= 65536 ? 0xff<<24 : (((fpFadeAlpha * 255)>>16) << 24));
					animSprite.blendMode = 0;
					animSprite.paint(g, tempPos[0], tempPos[1]);
					
					if( fpGlowFactor > 0 )
					{	
						// The glow draws two extra grey-tinted copies with blendMode 1. The first
						// is enlarged by 1+glow/8 and the second by a further 1.125, so at full
						// glow the copies are 1.125 and about 1.27 times the ship's size.
						int factor = (fpGlowFactor * 255) >> 16;
						animSprite.tintColor = (0xff << 24) | (factor << 16) | (factor << 8) | factor;
						animSprite.blendMode = 1;
						animSprite.fpScale = (int)((long)(animSprite.fpScale) * (65536 + (fpGlowFactor >> 3))>>16);
						animSprite.paint(g, tempPos[0], tempPos[1] );
						animSprite.fpScale = (int)((long)(animSprite.fpScale) * (73728)>>16);
						animSprite.paint(g, tempPos[0], tempPos[1] );
					}
					
					if( fpPowerUpTime > 0 )
					{
						// The rings blink off whenever fewer than 2 s remain and bit 12 of the
						// remaining time is clear, which hides them every other 1/16 s.
						boolean shouldDraw = true;
						
						// flash when the power up is about to run out
						if( fpPowerUpTime < cfpPowerUpFlashTime && (fpPowerUpTime & (1<<12)) < ((1<<12)>>1) )
							shouldDraw = false; 
						
						if( shouldDraw )
						{
							animSprite.blendMode = 1;
							
							// Negating before masking makes the phase rise as the shield time
							// falls, repeating every second.
							int t = -fpPowerUpTime;
							t &= ((1<<16))-1;
							
							int numRings;
							
							if( ultimatePower )
								numRings = 4;
							else
								numRings = 2;
							
							for( int i = 0; i < numRings; i++  )
							{
								// The offset accumulates over the loop. With 4 rings the steps add
								// 0, 16384, 32768 and 49152, giving phases 0, 0.25, 0.75 and 0.5
								// apart, so each ring still gets a distinct quarter.
								t = (t + ((65536/numRings)*i)) & ((1<<16)-1);
								
								// t<<7 maps a whole phase to half a turn, so brightness rises from
								// 0 to full and back as the ring grows.
								int c = FixedPoint.sinLut(t<<7);
								
								if( c < 0 )
									c = 0;
								else if( c > 65536)
									c = 65536;
								
								int col = (c * 255)>>16;
								
								animSprite.tintColor = 0xff000000 | (ultimatePower ? (col << 16) : (col << 8));
								// Each ring scales from 1x at phase 0 to just under 2x at phase 1,
								// and ultimate shields are tinted red instead of green.
								animSprite.fpScale = (int)((((long)finalScale) * (65536+t))>>16);
								animSprite.paint(g,tempPos[0], tempPos[1] );
							}
						}
					}
					
					if( fpDamageSparkFactor > 0 )
					{
						sprDeathSpark.flipped = animSprite.flipped;
						sprDeathSpark.fpRot = animSprite.fpRot;
						sprDeathSpark.fpScale = animSprite.fpScale;
						
						// The flicker (0x80 to 0xff) is scaled by the spark factor and split so
						// blue gets the full value, green half and red a quarter. A second pass
						// draws the spark 1/16 larger.
						int c = fpDamageSparkFlicker;
						int colScale = fpDamageSparkFactor;
						c *= colScale;
						c = c>>16;
						
						int cr = c>>2;
						int cg = c>>1;
						int cb = c;
					
						sprDeathSpark.tintColor = 0xff000000 | cb | (cg<<8) | (cr<<16);
						
						sprDeathSpark.blendMode = 1;
						sprDeathSpark.paint(g,tempPos[0], tempPos[1] );
						
						sprDeathSpark.fpScale += (sprDeathSpark.fpScale>>4);
						sprDeathSpark.paint(g,tempPos[0], tempPos[1] );
					}				
				}
			}
		}
	}
	

	@Override	
	public void process()
	{
		// Crash handling runs before the glow decay, so a crash that starts smoking keeps its
		// spark factor. Inherited processing runs last.
		updateSound();
		
		updateCrashing();
		
		updateGlowing();
		
		updateGroundParticleSpawning();
		
		updateMiscPlayerStuff();
		
		
		if( weapon != null )
		{
			weapon.update();
		}
		
		super.process();
	}
	
	
	@Override
	protected void updateAnimation()
	{
		// In the idle state the frame is chosen from velocity before the base class animates the
		// ship sprite.
		if(animState == 1 )
		{
			updateIdleAnim();
		}
	
		super.updateAnimation();
		
		if( !hidden )
		{
			// The claw and spark share the ship's animation rate scale; the spark runs at double
			// speed.
			int dt = GameApp.fp_deltatime;
			
			if( fpAnimScaleRate != 65536 )
				dt = (int)(((long)dt * fpAnimScaleRate)>>16);
			
			animSpriteClaw.animate(dt);
			
			if( fpDamageSparkFactor > 0 )
			{
				sprDeathSpark.animate(dt<<1);
			}
		}
	}
	
	
	
	public void updateIdleAnim()
	{
		// Horizontal speed over fast speed gives a lean of -1..1. For example, 25 units/s at a
		// fast speed of 50 gives 0.5. fpMovementSpeedFast must be nonzero.
		int speedx = fpVel[0];
		
		int frame = (int)(((long)speedx<<16)/fpMovementSpeedFast);
		
		if( frame < -1<<16 )
			frame = -1<<16;
		else if( frame > 1<<16 )
			frame = 1<<16;
		
		
		// The phase advances 1<<23 per second, half a turn, so the bob repeats every 2 s. Masking
		// keeps it within one turn.
		fpIdleWibblePhase += (int)(((long)(1<<23)*GameApp.fp_deltatime)>>16);
		fpIdleWibblePhase &= (1<<24)-1;
		
		int fpWibble = (FixedPoint.sinLut(fpIdleWibblePhase) >> 3);
		
		
		// The lean is scaled to 0.875 and a sine bob of up to ±0.125 is added, then re-clamped so
		// the result still indexes valid frames.
		frame = (int)((long)frame * (0xe000)>>16) + fpWibble;
		
		if( frame < -1<<16 )
			frame = -1<<16;
		else if( frame > 1<<16 )
			frame = 1<<16;
		
		int step = (GameApp.fp_deltatime<<1);
		
		// The blended frame is eased toward the target at up to twice dt per call, which smooths
		// sudden velocity changes.
		fpBlendedIdleFrame = GameLogic.moveValueWithDamping(fpBlendedIdleFrame, frame, step, 16384, 32768);
		
		if( fpHitReactWibbleFactor > 0 )
		{
			// A hit shrinks the lean toward zero by the wobble factor and adds random jitter of
			// the same size. The factor decays from 1.0 to 0 over one second.
			fpBlendedIdleFrame = (int)(((long)fpBlendedIdleFrame * (0x10000-fpHitReactWibbleFactor))>>16);
			fpBlendedIdleFrame += GameLogic.randRange(-fpHitReactWibbleFactor,fpHitReactWibbleFactor);
			fpHitReactWibbleFactor -= GameApp.fp_deltatime;
			fpHitReactWibbleFactor = (fpHitReactWibbleFactor>0 ? fpHitReactWibbleFactor : 0);
		}
		
		// A negative blend means leaning left, so zero or negative faces right. The sprite is
		// flipped when facingRight is false.
		facingRight = fpBlendedIdleFrame <= 0;
				
		frame = (fpBlendedIdleFrame < 0 ? -fpBlendedIdleFrame : fpBlendedIdleFrame);		
		// The magnitude indexes frames 0..numFrames-1. For example, 0.5 with 9 frames gives
		// (32768*8)>>16 = 4.
		frame *= (animSprite.gfx.numFrames-1);		
		
		animSprite.frame = frame >> 16;
	}
	
	
	
	@Override
	protected void updateMovement()
	{
		@SuppressWarnings("unused")
		int fp_deltatime = GameApp.fp_deltatime;
		
		// The ship moves first, so the chain and claw simulate against its new position, and a
		// carried object is placed last from the final claw pose.
		super.updateMovement();
		
		updateChainAndClawMovement();
		
		if( grabbedObj != null )
		{
			updateGrabbedObjMovement();
		}
	}
	
	
	public void getChainAttachPoint( int[] out )
	{
		transformPointY(out, fpChainAttachOffset);
	}
	
	
	public void getClawAttachPoint( int[] out )
	{
		// This rotates the local offset (0, y) by the claw angle: x becomes -y*sin and y becomes
		// y*cos. At angle 0 and scale 1 the result is 2.25 units above the claw centre.
		int y = (int)((((long)cfpClawAttachOffset * fpScaleClaw) >> 16));
		
		int fpSin = FixedPoint.sinLut( fpRotClaw );
		int fpCos = FixedPoint.sinLut( fpRotClaw + (1<<22) );  // cos of angle is the same as sine of angle plus 90 degrees
	
		int rx = -(int)(((long)y * fpSin)>>16);
		int ry = (int)(((long)y * fpCos)>>16);
		
		out[0] = fpPosClaw[0] + rx;
		out[1] = fpPosClaw[1] + ry;
	}

	
	public void getClawExtentsRect( int[] out )
	{
		// The result is a 6 by 6 unit box centred on the claw attach point, as x, y, width,
		// height. It overwrites the shared tempPos.
		getClawAttachPoint(tempPos);
		
		int clawWidth = 6*65536;
		int clawHeight = 6*65536;
		
		out[0] = tempPos[0] - (clawWidth>>1);
		out[1] = tempPos[1] - (clawHeight>>1);
		out[2] = clawWidth;
		out[3] = clawHeight;
	}
	
	
	
	public void initChain()
	{
		// ChainLink.root is static, so the links of every chain refer to the most recently
		// initialised player.
		ChainLink.root = this;
		
		ChainLink prev = null;
		ChainLink link = null;
		
		for( int i = 0; i < cNumLinks; i++ )
		{
			if( i != cNumLinks-1 )
				link = links[i+1];
			else
				link = null;
			
			// frac spreads the links evenly from 0 to 1: link 0 gets 0, link 3 gets 21845 and link
			// 9 gets 65536.
			int frac = (i<<16) / (cNumLinks-1);
			
			links[i].init(prev,link,frac);
			
			prev = links[i];
		}

		// The chain is wired first and then folded, so a fresh or reloaded chain always starts
		// docked until loadState overwrites the link data.
		fpVelClaw[0] = fpVelClaw[1] = 0;
		
		collapseChain();
	}
	
	
	public void collapseChain()
	{
		// The chain is docked instantly, with no animation, by zeroing every link's collapse
		// scale; paint then draws no links.
		fpChainAttachOffset = cfpChainAttachOffsetUp;
		
		chainState = eChainStateUp; 
		
		for( int i = 0; i < cNumLinks; i++ )
		{
			ChainLink link = links[i];			
			
			link.collapse = true;
			link.fpCollapseScale = 0;
		}
	}
	

	private void pullClawToLastLink( int fpPull )
	{
		// Holding an anchored object (collideType 2) skips this, so the claw stays on the object
		// and the chain is pulled to the claw instead.
		if( grabbedObj == null || grabbedObj.collideType != 2 )
		{
			ChainLink lastLink = links[cNumLinks-1];
			
			getClawAttachPoint(tempPos);
			
			// fpPull is the fraction of the gap closed. The claw attach point, not its centre, is
			// moved onto the last link's end, so 65536 snaps it exactly.
			tempPos[0] = lastLink.fpPosEnd[0] - tempPos[0];
			tempPos[1] = lastLink.fpPosEnd[1] - tempPos[1];
			
			tempPos[0] = (int)(((long)tempPos[0] * fpPull)>>16);
			tempPos[1] = (int)(((long)tempPos[1] * fpPull)>>16);
			
			fpPosClaw[0] += tempPos[0]; 
			fpPosClaw[1] += tempPos[1]; 
		}
	}
	
	
	private void pullCraftToFirstLink( int fpPull )
	{
		// This mirrors pullClawToLastLink for the other end of the chain: the ship's anchor is
		// moved toward the first link's start by fpPull of the gap, which moves the ship itself.
		ChainLink firstLink = links[0];
		
		getChainAttachPoint(tempPos);
		
		tempPos[0] = firstLink.fpPosStart[0] - tempPos[0];
		tempPos[1] = firstLink.fpPosStart[1] - tempPos[1];
		
		tempPos[0] = (int)(((long)tempPos[0] * fpPull)>>16);
		tempPos[1] = (int)(((long)tempPos[1] * fpPull)>>16);
		
		fpPos[0] += tempPos[0];
		fpPos[1] += tempPos[1];
	}
	
	
	private void pullClawToGrabbedObj()
	{
		// Once locked, no correction is applied and the grab point stays where it is.
		if( grabbedObjLocked )
		{
			tempPos[0] = tempPos[1] = 0;
		}
		else
		{
			// The gap is closed at up to 32 units per second through the damped move from 0, so
			// the claw slides onto an anchored object rather than jumping.
			int fpStep = (int)(((long)cfpCorrectGrabbedAnchoredObjSpeed * GameApp.fp_deltatime)>>16);

			tempPos[0] = grabbedObj.fpPos[0] - fpPosClawGrab[0];
			tempPos[1] = grabbedObj.fpPos[1] - fpPosClawGrab[1];
			
			tempPos[0] = GameLogic.moveValueWithDamping(0, tempPos[0], fpStep, 65536, (65536>>3));
			tempPos[1] = GameLogic.moveValueWithDamping(0, tempPos[1], fpStep, 65536, (65536>>3));
			
			// The grab locks when both axes of this frame's correction are under 1/4096 of a unit.
			if( tempPos[0] > -(65536>>12) && tempPos[0] < (65536>>12) &&
					tempPos[1] > -(65536>>12) && tempPos[1] < (65536>>12))
				grabbedObjLocked = true;
		}
		
		fpPosClawGrab[0] += tempPos[0];
		fpPosClawGrab[1] += tempPos[1];
		
		tempPos2[0] = fpPosClaw[0];
		tempPos2[1] = fpPosClaw[1];
		
		// The claw centre is rebuilt from the moved grab point by subtracting the rotated grab
		// offset, which is the inverse of refreshClawGrabPos.
		fpPosClaw[0] = fpPosClawGrab[0] - ((int)(((long)(cfpClawGrabOffsetY) * (-FixedPoint.sinLut(fpRotClaw))) >> 16));
		fpPosClaw[1] = fpPosClawGrab[1] - ((int)(((long)(cfpClawGrabOffsetY) * (FixedPoint.sinLut(fpRotClaw + (1<<22)))) >> 16));
	}
	
	
	public void snapClawToGrabbedObj()
	{
		// Like pullClawToGrabbedObj, but the whole gap is closed in one call. The lock is set only
		// if the gap was already under 1/4096, so a large snap stays unlocked until the next call.
		if( grabbedObjLocked )
		{
			tempPos[0] = tempPos[1] = 0;
		}
		else
		{
			tempPos[0] = grabbedObj.fpPos[0] - fpPosClawGrab[0];
			tempPos[1] = grabbedObj.fpPos[1] - fpPosClawGrab[1];
			
			if( tempPos[0] > -(65536>>12) && tempPos[0] < (65536>>12) &&
					tempPos[1] > -(65536>>12) && tempPos[1] < (65536>>12))
				grabbedObjLocked = true;
		}
		
		fpPosClawGrab[0] += tempPos[0];
		fpPosClawGrab[1] += tempPos[1];
		
		tempPos2[0] = fpPosClaw[0];
		tempPos2[1] = fpPosClaw[1];
		
		fpPosClaw[0] = fpPosClawGrab[0] - ((int)(((long)(cfpClawGrabOffsetY) * (-FixedPoint.sinLut(fpRotClaw))) >> 16));
		fpPosClaw[1] = fpPosClawGrab[1] - ((int)(((long)(cfpClawGrabOffsetY) * (FixedPoint.sinLut(fpRotClaw + (1<<22)))) >> 16));
	}
	
	
	private void updateChainAndClawMovement()
	{
		// The pre-update claw position is kept for world.checkFixClawTunneling, which compares it
		// with where the passes leave the claw.
		tempPosClaw[0] = fpPosClaw[0];
		tempPosClaw[1] = fpPosClaw[1];

		int i;
		
		// The first and second link passes run from the ship outward before the ends are pinned to
		// the claw and ship.
		for( i = 0; i < cNumLinks; i++ )
		{
			links[i].updateMovementFirstPass();
		}
		
		for( i = 0; i < cNumLinks; i++ )
		{
			links[i].updateMovementSecondPass();
		}

		chainAffectedByCollision = false;
			
		// A pull of 65536 is a full snap of the claw onto the last link.
		int fpPull = 65536;
		pullClawToLastLink(fpPull);
		
		if( chainState != eChainStateUp )
		{
			// Tunneling is not corrected while collapsing, and a docked chain gets no claw
			// collision at all.
			if( chainState != eChainStateCollapsing )
				world.checkFixClawTunneling(tempPosClaw);
			
			checkClawGroundCollision();
		}

		// an anchored object holds the claw in place
		if( grabbedObj != null && grabbedObj.collideType == 2 )
		{
			pullClawToGrabbedObj();
		}
		
		// The third pass runs from the claw end back to the ship, so corrections made to the claw
		// propagate along the chain.
		for( i = cNumLinks-1; i >= 0; i-- )
			links[i].updateMovementThirdPass();
	
		// The ship's position before it is pulled onto the first link lets checkStuckClaw measure
		// how hard the chain tugged it.
		tempPos2[0] = fpPos[0];
		tempPos2[1] = fpPos[1];
		
		pullCraftToFirstLink(fpPull);

		checkStuckClaw(tempPos2);
		
		
		{
			ChainLink lastLink = links[cNumLinks-1];
			
			int rot = (lastLink.fpRot);
			
			// Wrapping maps the 24-bit angle to a signed range, so the ±45 degree clamp works. For
			// example, 0xF00000 becomes -0x100000, a 22.5 degree lean the other way.
			rot = (((rot+(1<<23))&((1<<24)-1))-(1<<23));
			
			if( rot < -cfpMaxClawRot )
				rot = -cfpMaxClawRot;
			else if( rot > cfpMaxClawRot )
				rot = cfpMaxClawRot;
			
			rot = rot & 0xffffff;
			
			// The claw turns toward the clamped angle at up to a full turn per second. A docked
			// claw simply copies the ship's angle.
			fpRotClaw = GameLogic.moveAngleWithDamping(fpRotClaw, rot, (int)(((long)(1<<24)*GameApp.fp_deltatime)>>16), (1<<19), (1<<13));
			
			if( chainState == eChainStateUp )                         // if retracted, follow the craft's angle
				fpRotClaw = fpRot;
	
			// The grab point and claw velocity must follow the final claw pose, because
			// checkClawGrab and updateGrabbedObjMovement read them.
			refreshClawGrabPos();
			
			fpVelClaw[0] = lastLink.fpVelStart[0];
			fpVelClaw[1] = lastLink.fpVelStart[1];
		}

		refreshClawCollision();
	}

	
	public void refreshClawCollision()
	{
		collBodyClaw.refresh(fpPosClaw, fpRotClaw, fpScale, false);
	}
	
	
	public void refreshClawGrabPos()
	{	
		// The grab point is 1.2 units from the claw centre along its rotated y axis: (-sin, cos)
		// times the offset.
		fpPosClawGrab[0] = fpPosClaw[0] + ((int)(((long)(cfpClawGrabOffsetY) * (-FixedPoint.sinLut(fpRotClaw))) >> 16));
		fpPosClawGrab[1] = fpPosClaw[1] + ((int)(((long)(cfpClawGrabOffsetY) * (FixedPoint.sinLut(fpRotClaw + (1<<22)))) >> 16));
	}

	
	public void updateChainAndClawMovementAfterCollision()
	{
		// Only carried, non-anchored objects are handled, and only when collision changed their
		// position or rotation since updateGrabbedObjMovement placed them.
		if( grabbedObj != null && grabbedObj.collideType != 2 )
		{
			tempPos[0] = grabbedObj.fpPos[0] - tempGrabbedObjPos[0];
			tempPos[1] = grabbedObj.fpPos[1] - tempGrabbedObjPos[1];
			
			if( tempPos[0] != 0 || tempPos[1] != 0 || tempGrabbedObjRot != grabbedObj.fpRot )
			{
				chainAffectedByCollision = true;
				
				// snap grabbed obj pos relative to claw
				
				tempPos[0] = fpPosClaw[0] - fpPosClawGrab[0];
				tempPos[1] = fpPosClaw[1] - fpPosClawGrab[1];
				
				// The claw is moved so the grab point lands on the object's pushed position minus
				// its remaining local offset, keeping the grip relation unchanged.
				fpPosClaw[0] = grabbedObj.fpPos[0] + tempPos[0];
				fpPosClaw[1] = grabbedObj.fpPos[1] + tempPos[1];
	
				fpPosClaw[0] -= grabbedObj.fpLocalPos[0];
				fpPosClaw[1] -= grabbedObj.fpLocalPos[1];
				
				refreshClawGrabPos();
				
				// After the claw moves, the links are re-solved from the claw end toward the ship.
				for( int i = cNumLinks-1; i >= 0; i-- )
					links[i].updateMovementThirdPass();
			
				// Re-attach player to line
				tempPos2[0] = fpPos[0];
				tempPos2[1] = fpPos[1];
				
				// The ship is pulled only halfway back onto the chain, so a jammed object drags
				// the ship gradually.
				pullCraftToFirstLink((65536>>1));
				
				tempPos2[0] -= fpPos[0];
				tempPos2[1] -= fpPos[1];
				
				int d;
				// The larger axis of the ship's displacement is used. For example, a pull of (0.3,
				// -0.1) gives d = 0.3, which exceeds 0.1 and adds 0.3; about ten such frames pass
				// 3.0 and force a drop.
				if( (tempPos2[0] < 0 ? -tempPos2[0] : tempPos2[0] ) > (tempPos2[1] < 0 ? -tempPos2[1] : tempPos2[1] ) )
				{
					d = tempPos2[0] < 0 ? -tempPos2[0] : tempPos2[0];
				}
				else
				{
					d = tempPos2[1] < 0 ? -tempPos2[1] : tempPos2[1];
				}
				
				if( d > cfpStuckObjAmountMin )
				{
					fpGrabbedObjStuckAmount += d;
					
					if( fpGrabbedObjStuckAmount > cfpStuckObjAmountBreak )
					{
						fpGrabbedObjStuckAmount = 0;
						forceDrop = true;
					}
				}
				else
				{
					fpGrabbedObjStuckAmount -= cfpStuckObjAmountReduceRate;
					fpGrabbedObjStuckAmount = (fpGrabbedObjStuckAmount > 0 ? fpGrabbedObjStuckAmount : 0);
				}
				
				// The pushed object gets a velocity from its move since the last pass times 1/dt,
				// but only with the chain fully down.
				if( chainState == eChainStateDown )
				{
					// Now update object's velocity
					tempPos[0] = grabbedObj.fpPos[0] - fpOldGrabbedObjPos[0];
					tempPos[1] = grabbedObj.fpPos[1] - fpOldGrabbedObjPos[1];
					
					grabbedObj.fpVel[0] =(int)(((long)(tempPos[0]) * GameLogic.fpInvDeltaTime) >> 16); 
					grabbedObj.fpVel[1] =(int)(((long)(tempPos[1]) * GameLogic.fpInvDeltaTime) >> 16); 
				}
				
				// This baseline is updated only on frames where collision moved the object.
				fpOldGrabbedObjPos[0] = grabbedObj.fpPos[0];
				fpOldGrabbedObjPos[1] = grabbedObj.fpPos[1];
			}				
		}
	}
	
	
	private void checkClawGroundCollision()
	{
		// A forced retract skips claw collision entirely so a jammed claw can fold free.
		if( !forceRetract )
		{
			// tempPos holds the ship position while world.checkClawCollision runs.
			tempPos[0] = fpPos[0];
			tempPos[1] = fpPos[1];
			
			world.checkClawCollision();
			
			refreshClawCollision();
			
			// Collision during expansion switches to slow expansion.
			if( chainAffectedByCollision && chainState == eChainStateExpanding )
			{
				chainSlowExpand = true;
			}
		}
	}
	
	
	private void checkStuckClaw( int[] oldPos )
	{
		// A carried non-anchored object is handled by the after-collision pass instead, so only
		// anchored objects and an empty claw are checked here.
		if( grabbedObj != null )
		{
			if( grabbedObj.collideType == 2 )
			{
				checkPullingAnchoredObject(oldPos);
			}
		}
		else
		{
			tempPos[0] = oldPos[0] - fpPos[0];
			tempPos[1] = oldPos[1] - fpPos[1];

			int d;
			// An empty claw uses the larger axis of the ship's displacement. Moves over 0.2
			// accumulate, passing 6.0 forces a retract with a 0.75 s grab lockout, and smaller
			// moves decay the total by 0.2.
			if( (tempPos[0] < 0 ? -tempPos[0] : tempPos[0] ) > (tempPos[1] < 0 ? -tempPos[1] : tempPos[1] ) )
			{
				d = (tempPos[0] < 0 ? -tempPos[0] : tempPos[0]);
			}
			else
			{
				d = (tempPos[1] < 0 ? -tempPos[1] : tempPos[1]);
			}
			
			if( d > cfpStuckClawAmountMin )
			{
				fpClawStuckAmount += d;
				
				if( fpClawStuckAmount > cfpStuckClawAmountBreak )
				{
					fpClawStuckAmount = 0;
					forceRetract = true;
					fpGrabLockTimer = cfpGrabLockTime;
				}
			}
			else
			{
				fpClawStuckAmount -= cfpStuckClawAmountReduceRate;
				fpClawStuckAmount = (fpClawStuckAmount > 0 ? fpClawStuckAmount : 0);
			}
		}
	}

	
	private void checkPullingAnchoredObject( int[] oldPos )
	{
		tempPos[0] = oldPos[0] - fpPos[0];
		tempPos[1] = oldPos[1] - fpPos[1];
		
		// Unlike the stuck checks, this uses the true length of the ship's displacement.
		int d = VecMath.len2d(tempPos);
		
		if( d > cfpAnchoredClawAmountMin )
		{
			grabbedObj.notifyPullAnchoredObj();
		}
	}
	
	
	private void updateGrabbedObjMovement()
	{
		int dt = GameApp.fp_deltatime;
		
		// Anchored objects stay put, so both their velocity and the claw's are zeroed.
		if( grabbedObj.collideType == 2 )
		{
			grabbedObj.fpVel[0] = grabbedObj.fpVel[1] = 0;
			fpVelClaw[0] = fpVelClaw[1] = 0;
		}
		else
		{		
			// Once locked, the object sits exactly on the grab point with no local offset.
			if( grabbedObjLocked )
			{
				grabbedObj.fpPos[0] = fpPosClawGrab[0];
				grabbedObj.fpPos[1] = fpPosClawGrab[1];
				grabbedObj.fpLocalPos[0] = grabbedObj.fpLocalPos[1] = 0;
			}
			else
			{	
				// Until locked, the object's offset from the grab point shrinks at up to 16 units
				// per second, then locks under 1/4096 in both axes.
				int fpStep = (int)(((long)cfpCorrectGrabbedObjSpeed * dt)>>16);

				grabbedObj.fpLocalPos[0] = GameLogic.moveValueWithDamping(grabbedObj.fpLocalPos[0], 0, fpStep, 65536, (65536>>3));
				grabbedObj.fpLocalPos[1] = GameLogic.moveValueWithDamping(grabbedObj.fpLocalPos[1], 0, fpStep, 65536, (65536>>3));
	
				if( grabbedObj.fpLocalPos[0] > -(65536>>12) && grabbedObj.fpLocalPos[0] < (65536>>12) && 
						grabbedObj.fpLocalPos[1] > -(65536>>12) && grabbedObj.fpLocalPos[1] < (65536>>12) )
					grabbedObjLocked = true;
			}
			
			// The object's last position is swapped out so the tunneling fix sees this frame's
			// move from the current position to the new one. The old last position is then
			// restored for the velocity calculation below.
			tempPos[0] = grabbedObj.fpLastPos[0];
			tempPos[1] = grabbedObj.fpLastPos[1];
			
			// Force move
			grabbedObj.fpLastPos[0] = grabbedObj.fpPos[0];
			grabbedObj.fpLastPos[1] = grabbedObj.fpPos[1];
			grabbedObj.fpPos[0] = grabbedObj.fpLocalPos[0] + fpPosClawGrab[0];
			grabbedObj.fpPos[1] = grabbedObj.fpLocalPos[1] + fpPosClawGrab[1];
		
			if( world.checkFixObjTunneling(grabbedObj) )
			{
			}
			
			grabbedObj.fpLastPos[0] = tempPos[0];
			grabbedObj.fpLastPos[1] = tempPos[1];							
			
			if( grabbedObj.canRotate )
			{
				// Rotatable objects keep the angle they had relative to the claw at grab time,
				// turning toward it at up to 1<<20 per second, a sixteenth of a turn.
				int destRot = (grabbedObj.fpLocalRot + fpRotClaw) & 0xffffff;
				
				grabbedObj.fpRot = GameLogic.moveAngleWithDamping(grabbedObj.fpRot, destRot, (int)(((long)(1<<20)*dt) >> 16), 1<<20, (1<<16)>>3);
			}
			
			grabbedObj.notifyMovedWhileGrabbed();
			
			grabbedObj.refreshCollision();
			
			
			// This records the final pose that the after-collision pass compares against.
			tempGrabbedObjPos[0] = grabbedObj.fpPos[0];
			tempGrabbedObjPos[1] = grabbedObj.fpPos[1];
			tempGrabbedObjRot = grabbedObj.fpRot;
			
			// With the chain fully down the carried object inherits its frame-to-frame velocity
			// and the claw matches it. While the chain moves, both are zeroed so nothing flies off
			// when released.
			if( chainState == eChainStateDown )
			{
				tempPos[0] = grabbedObj.fpPos[0] - grabbedObj.fpLastPos[0];
				tempPos[1] = grabbedObj.fpPos[1] - grabbedObj.fpLastPos[1];
				
				grabbedObj.fpVel[0] = (int)(((long)tempPos[0] * GameLogic.fpInvDeltaTime) >> 16);
				grabbedObj.fpVel[1] = (int)(((long)tempPos[1] * GameLogic.fpInvDeltaTime) >> 16);
				
				fpVelClaw[0] = grabbedObj.fpVel[0];
				fpVelClaw[1] = grabbedObj.fpVel[1];
			}
			else
			{
				grabbedObj.fpVel[0] = grabbedObj.fpVel[1] = 0;
				fpVelClaw[0] = fpVelClaw[1] = 0;
			}
		}
	}

	
	
	public void debugSnapToPos( int pos[] )
	{
		fpPos[0] = pos[0];
		fpPos[1] = pos[1];
		fpPosClaw[0] = fpPos[0];
		// The claw is placed two link lengths, 2.5 units, below the ship. initChain then folds the
		// chain, so the claw is pulled up on the next update.
		fpPosClaw[1] = fpPos[1] + (cfpLinkLength<<1);
		fpVel[0] = fpVel[1] = 0;
		fpRotClaw = 0;
		
		initChain();
		
		updateExtents();
	}
	

	public void updateMovementControl()
	{
		// The world limits are checked first so any forced turn set this frame overrides input
		// below.
		checkWorldLimits();
		
		int dt = GameApp.fp_deltatime;
		// dt is capped near 0.1 s, which limits how far one long frame can accelerate or rotate
		// the ship.
		if( dt >= 6553 )
			dt = 6553;
												
		int fpDesiredSpeed;
		
		// The ship is fast only with the chain docked; any open chain uses the slow speed.
		if( chainState == eChainStateUp )
		{
			fpDesiredSpeed = fpMovementSpeedFast;
		}
		else
		{
			fpDesiredSpeed = fpMovementSpeedSlow;
		}
		
		int fpInertiaBlend = cfpInertiaBlend;
		if( grabbedObj != null )
			fpInertiaBlend = cfpInertiaBlendHeavy;
		
		
		// Control sensitivity adds to a base of 1.0.
		int fpSensitivity = 65536 + game.fpControlSensitivity;
		
		// Tilt times sensitivity is clamped to ±0x2000 and shifted up 3 bits, so full input is
		// ±1.0. For example, a tilt of 0.05 at sensitivity 1.0 gives 3276<<3, about 0.4 of the
		// desired speed.
		int fpTiltX = (((int)(((long)game.fpControlTiltX * fpSensitivity)>>16)) < -0x2000 ? -0x2000 : ((int)(((long)game.fpControlTiltX * fpSensitivity)>>16)) > 0x2000 ? 0x2000 : ((int)(((long)game.fpControlTiltX * fpSensitivity)>>16))) << 3;
		int fpTiltY = (((int)(((long)game.fpControlTiltY * fpSensitivity)>>16)) < -0x2000 ? -0x2000 : ((int)(((long)game.fpControlTiltY * fpSensitivity)>>16)) > 0x2000 ? 0x2000 : ((int)(((long)game.fpControlTiltY * fpSensitivity)>>16))) << 3;
		
		int fpDesiredVelX = (int)(((long)fpTiltX * fpDesiredSpeed) >> 16);			
		// The y tilt is negated so positive tilt moves the ship toward negative world y.
		int fpDesiredVelY = (int)(((long)-fpTiltY * fpDesiredSpeed) >> 16);

		if( FrontEnd.dpad_enabled )
		{
			int fpControlTiltX = game.fpControlTiltX;
			int fpControlTiltY = game.fpControlTiltY;
		}
		
		// A forced turn replaces input: away from a side edge at full speed and, for the top edge,
		// toward positive y.
		if( inForcedTurn )
		{
			fpDesiredVelX = 0;
			fpDesiredVelY = 0;
			
			if( (forcedTurnDirFlags & cForcedTurnLeftEdge) != 0 )
				fpDesiredVelX = fpDesiredSpeed;
			else if( (forcedTurnDirFlags & cForcedTurnRightEdge) != 0 )
				fpDesiredVelX = -fpDesiredSpeed;
			
			if( (forcedTurnDirFlags & cForcedTurnTopEdge) != 0 )
				fpDesiredVelY = fpDesiredSpeed;
			
			// scale diagonal movement by 1/sqrt(2)
			if( fpDesiredVelX != 0 && fpDesiredVelY != 0 )
			{
				fpDesiredVelX = (int)(((long)fpDesiredVelX * 46341) >> 16);
				fpDesiredVelY = (int)(((long)fpDesiredVelY * 46341) >> 16);
			}
		}
		
		// The acceleration is the desired speed times the inertia factor, quartered during a
		// forced turn. For example, 50 units/s times 8 gives 400 units/s², about 13.3 units/s per
		// frame at 1/30 s.
		int fpAccel = (int)(((long)fpDesiredSpeed * fpInertiaBlend)>>16);
		if( inForcedTurn )
			fpAccel >>= 2;
		
		int fpVelAdd = (int)(((long)fpAccel * dt)>>16);
		int fpDampingRange = 1<<19;
		fpVel[0] = GameLogic.moveValueWithDamping(fpVel[0], fpDesiredVelX, fpVelAdd, fpDampingRange, 1<<13);
		fpVel[1] = GameLogic.moveValueWithDamping(fpVel[1], fpDesiredVelY, fpVelAdd, fpDampingRange, 1<<13);
		
		applyDrag();
				
		tempPos[0] = fpDesiredVelX;
		tempPos[1] = fpDesiredVelY;
		
		int fpSpeed = VecMath.len2d( tempPos );
		
		// The tilt grows with requested speed up to the slow speed. At zero input the limit is 0,
		// so the target angle is clamped to level whatever norm2d does with a zero vector.
		int fpMaxSaucerTiltVel = fpMovementSpeedSlow;
		
		int fpSpeedLerp;
			
		if( fpSpeed > fpMaxSaucerTiltVel )
			fpSpeedLerp = 65536;
		else
			fpSpeedLerp = (int)(((long)fpSpeed<<16)/fpMaxSaucerTiltVel);
		
		// The full limit is cfpMaxSaucerRot, 8<<16 angle units, which is 11.25 degrees.
		int fpMaxRot = (int)(((long)cfpMaxSaucerRot * fpSpeedLerp)>>16);
		
		VecMath.norm2d(tempPos, tempPos); 
	
		// The two subtractions cancel, leaving the arcsine of the normalised x component. For
		// example, pure rightward input gives 1<<22, which is then clamped to the tilt limit.
		int r = 4194304 - FixedPoint.asinLut(tempPos[0]);
	
		r = (4194304 - r) & 0xffffff;		
		// The angle is wrapped to signed before clamping so left and right leans are symmetric.
		r = (((r+(1<<23))&((1<<24)-1))-(1<<23));
		
		if( r < -fpMaxRot )
			r = -fpMaxRot;
		else if( r > fpMaxRot )
			r = fpMaxRot;
		
		// The low-health jiggle is added after the clamp, so it can exceed the normal tilt limit.
		if( fpHealth < cfpLowEnergyAlertThreshold && crashState == (eCrashNone) )   // jiggle
		{
			r += (fpDyingAngleWibble);
		}
		
		r = r & 0xffffff;
		
		// The ship turns toward the target at up to a quarter turn per second, and the inherited
		// spin is zeroed so only this control rotates it.
		int fpRotStep = (int)(((long)(1<<22) * dt)>>16);
		
		fpRot = GameLogic.moveAngleWithDamping(fpRot, r, (fpRotStep), (1<<19), (1<<13));
		
		fpRotSpeed = 0;
	}
	
	
	public void updateMovementCrashing()
	{
		// After the explosion the ship holds position. Before it, while smoking, it accelerates
		// downward at 50 units/s².
		if( crashState == eCrashExploded || crashState == eCrashWarping )
		{
			fpVel[0] = fpVel[1] = 0;
			fpRotSpeed = 0;
		}
		else
		{
			fpVel[1] += (int)(((long)(50<<16) * GameApp.fp_deltatime)>>16);
		}
	}
	
	
	@Override
	protected void aiUpdateStatePlayerControl()
	{
		boolean isWeaponEngaged = false; 
		
		if( weapon != null )
		{
			// This cast requires the weapon to be a BasicWeapon.
			int weaponState = ((BasicWeapon)weapon).getWeaponState();
			isWeaponEngaged = (weaponState != Weapon.eWeaponStateNotPressed);
		}
		
		int anyKey = 256 | 512;
		// In dpad mode, a key press over either weapon icon counts as weapon input, not claw
		// input.
		boolean isMovingWithDpad = FrontEnd.dpad_enabled 
				&& GameScreen.game.gameState == GameLogic.eStateGameplay 
				&& BaseScreen.keysPressed(anyKey) 
				&& (BasicWeapon.isPointerInsideWeaponIcon(0) || BasicWeapon.isPointerInsideWeaponIcon(1) );
				
		
		if( !isWeaponEngaged && !isMovingWithDpad )
		{
			updateClawControl();
		}
	}
	

	/***************************************************************************
	 *                              Clawgrab                                    *
	 ***************************************************************************/
	
	private void updateClawControl()
	{
		boolean actionInitiate, actionButtonDown;
		
		// Outside gameplay both inputs are false. Which key drives the claw depends on dpad mode:
		// actionInitiate follows the key being down and actionButtonDown its release.
		actionInitiate = game.gameState == GameLogic.eStateGameplay && (!FrontEnd.dpad_enabled ? BaseScreen.keysDown(256) : (BaseScreen.keysDown(512) )); 
		actionButtonDown = game.gameState == GameLogic.eStateGameplay && (!FrontEnd.dpad_enabled ? BaseScreen.keysReleased(256) : (BaseScreen.keysReleased(512) ));
		
		// In dpad mode the claw can also be driven by a quick tap of key 256, but only when the
		// keys above gave no input.
		if( FrontEnd.dpad_enabled && !actionInitiate && !actionButtonDown )
		{				
			if( BaseScreen.keysPressed(256) )
				touchHeldTime = 0;
			
			if( BaseScreen.keysDown(256) )
			{
				// Time accumulates only while the ship is nearly still, under 16 raw units of
				// velocity per axis. Moving sets it to 10 s, so the release cannot count as a tap.
				if( fpVel[0] > -(1<<4) && fpVel[0] < (1<<4) && fpVel[1] > -(1<<4) && fpVel[1] < (1<<4) )
				{
					touchHeldTime += GameApp.fp_deltatime;
				}
				else
				{
					// A tap is a release while still, after less than 1/4 s held. With nothing
					// grabbed it both launches and releases in one frame; with something grabbed
					// it forces a drop.
					touchHeldTime = 0xa<<16;
				}
			}
			
			// a short tap while stationary toggles the claw
			if( BaseScreen.keysReleased(256) &&	fpVel[0] > -(1<<4) && fpVel[0] < (1<<4) && fpVel[1] > -(1<<4) && fpVel[1] < (1<<4) && touchHeldTime < (1<<14) )
			{
				if( grabbedObj == null )
				{
					actionInitiate = true;
					firstRelease = false;
				
					actionButtonDown = true;
				}
				else
				{
					forceDrop = true;
				}
			}
		}
		
		// The first release after docking is swallowed, so letting go of the launch press leaves
		// the chain heading down; the next release retracts it.
		if( firstRelease && actionButtonDown )
		{
			firstRelease = false;
			actionButtonDown = false;
		}
	
		boolean abducting = false;
		
		if( grabbedObj != null && grabbedObj.isAbductionTarget )
			abducting = true;
		
		int dt = GameApp.fp_deltatime;
		
		// The lockout is clamped at zero so it never goes negative.
		if( fpGrabLockTimer > 0 )
		{
			fpGrabLockTimer -= dt;
			fpGrabLockTimer = (fpGrabLockTimer > 0) ? fpGrabLockTimer : 0;
		}
		
		switch( clawState )
		{
			case eClawStateOpen:
			{
				if( chainState == eChainStateDown || chainState == eChainStateExpanding )
				{
					// Grabs are attempted only while the chain is opening or fully down; the sound
					// then depends on the grabbed object's material.
					checkClawGrab();
					
					if( grabbedObj != null )
					{
						int found = AnimData.findAnim(animSetClaw, AnimData.eAnimGrab);
						animSpriteClaw.startAnim(AnimData.animSets[animSetClaw][found],found,false, false, false, 0x05<<16);
						clawState = eClawStateClosing;
						
						int sfx;
						switch( grabbedObj.material )
						{
							case 1:
								sfx = 85;
								break;
								
							case 3:
								sfx = 33;
								break;
								
							default:
								sfx = 31;
								break;
							
						}
						SoundBank.sfxPlay(sfx, false,100,0);
					}
				}
				
				break;
			}
				
			case eClawStateClosing:
			{
				if( (animSpriteClaw.playFlags & AnimSprite.flagAnimFinished) != 0 )
				{
					clawState = eClawStateClosed;
				}
				
				break;
			}
				
			case eClawStateClosed:
			{
				// The claw opens if its object has gone, or on release or forced drop unless
				// abducting. Abduction targets cannot be let go.
				if( grabbedObj == null || ((actionButtonDown||forceDrop) && !abducting) )
				{
					int found = AnimData.findAnim(animSetClaw, AnimData.eAnimGrab);
					animSpriteClaw.startAnim(AnimData.animSets[animSetClaw][found],found,false, false, true, 0x01<<16);
					
					clawState = eClawStateOpening;
					
					releaseGrabbedObj();
					
					// A forced drop becomes a retract plus a 0.75 s grab lockout, so the claw does
					// not immediately re-grab what it just dropped.
					if( forceDrop )
					{
						forceDrop = false;	
						fpGrabLockTimer = cfpGrabLockTime;
						forceRetract = true;
					}
				}
			}
			break;
				
			case eClawStateOpening:
			{
				// When the open animation finishes, the idle animation is restarted paused, ready
				// for the next grab.
				if( (animSpriteClaw.playFlags & AnimSprite.flagAnimFinished) != 0 )
				{
					int found = AnimData.findAnim(animSetClaw, AnimData.eAnimIdle);
					
					animSpriteClaw.startAnim(AnimData.animSets[animSetClaw][found],found,true, true, false, 0x01<<16);
					animSpriteClaw.pause(true);
					
					clawState = eClawStateOpen;
				}
			}
			break;		
		}	
		
		// A forced retract always slows expansion, but with no action input the flag is cleared
		// again just below.
		if( forceRetract )
		{
			chainSlowExpand = true;
		}
		
		if( !actionInitiate )
		{
			chainSlowExpand = false;
		}
		
		// The docked claw never grows beyond 1.0, even if the lowered claw is larger.
		int fpDockedClawScale = (fpCurrentClawScale < cfpDefaultClawScale ? fpCurrentClawScale : cfpDefaultClawScale);
			
		switch( chainState )
		{
			case eChainStateUp:
			{
				// Docking re-arms the release swallow and ends any forced retract.
				firstRelease = true;
				forceRetract = false;
				
				fpChainAttachOffset = cfpChainAttachOffsetUp;
				fpScaleClaw = fpDockedClawScale;
				
				if( abducting )
				{
					// The pause lasts 1 s. Ring particles spawn immediately and then every 0.1 s
					// while more than half a second remains.
					if( fpAbductPauseTimer > (1<<15) )
					{
						fpAbductParticleTimer -= dt;
						
						if( fpAbductParticleTimer <= 0 )
						{
							GameScreen.effects.create(Effects.ePresetRing, 1, fpPos, 65536);
							fpAbductParticleTimer = cfpAbductParticleTime;
						}
					}
					
					fpAbductPauseTimer -= dt;
					
					if( fpAbductPauseTimer <= 0 )
					{
						abductPauseFinish();
					}
				}
				else if( actionInitiate )
				{
					// The chain does not launch while the menu control is being touched.
					if( isTouchPosUsable() )
					{
						chainState = eChainStateExpanding;
						SoundBank.sfxPlay(27, false, 80,0);
					}
				}
				
				break;
			}		
		
			case eChainStateExpanding:
			{				
				// Release, a forced retract or an abduction target reverses the expansion at once.
				if( actionButtonDown || forceRetract || abducting )
				{
					chainState = eChainStateCollapsing;
					
					SoundBank.sfxPlay(29, false, 80,0);
				}
				else
				{
					// expand the outermost link that isn't fully expanded yet
					boolean finished = true;
					for( int i = cNumLinks-1; i >= 0; i-- )
					{
						ChainLink link = links[i];
						
						if( link.fpCollapseScale != cfpDefaultClawScale )
						{
							link.collapse = false;
							
							finished = false;
							// Links open from the outermost inward. The stage runs from 1.0 to 0
							// as they do; for example, link 6 at half scale gives
							// (6*65536+32768)/10 = 42598, about 0.65, and the anchor offset and
							// claw scale are blended between their Up and Down settings by it.
							int fpStageScale = (i<<16) + (cfpDefaultClawScale-link.fpCollapseScale);
							fpStageScale /= cNumLinks;
							
							fpChainAttachOffset = FixedPoint.linearInterpolate(fpStageScale, cfpChainAttachOffsetDown, cfpChainAttachOffsetUp);
							
							fpScaleClaw = FixedPoint.linearInterpolate( fpStageScale, fpCurrentClawScale, fpDockedClawScale );
							break;
						}
					}
					
					// When every link is full size the chain is down and the auto-retract timer
					// starts at half a second.
					if( finished )
					{
						chainState = eChainStateDown;
						SoundBank.sfxPlay(28, false, 80,0);
						fpAutoRetractTimer = (1<<15);
					}
				}
				
				break;
			}		
		
			case eChainStateDown:
			{
				// Slow expansion is only kept during a forced retract.
				if( !forceRetract )
					chainSlowExpand = false;
				
				fpChainAttachOffset = cfpChainAttachOffsetDown;
				
				fpScaleClaw = fpCurrentClawScale;

				
				fpAutoRetractTimer -= (float)dt;
	
				// An empty claw retracts by itself once the action is no longer held and the 0.5 s
				// timer runs out; a held object keeps it down.
				if( actionButtonDown || forceRetract || abducting || (!actionInitiate && (fpAutoRetractTimer < 0) && grabbedObj == null) )		// autoretract
				{
					chainState = eChainStateCollapsing;
					SoundBank.sfxPlay(29, false, 80,0);
				}
				
				break;
			}
			
			case eChainStateCollapsing:
			{
				// Collapsing reverses into expanding on a fresh action, unless forced or
				// abducting.
				if( actionInitiate && !forceRetract && !abducting && isTouchPosUsable() )
				{
					chainState = eChainStateExpanding;
					SoundBank.sfxPlay(27, false, 80,0);
				}
				else
				{
					// collapse the innermost link that isn't fully collapsed yet
					boolean finished = true;
					
					// Links fold from the ship outward, so the stage climbs from 0 toward 1.0:
					// link 0 covers 0 to 0.1 and link 9 covers 0.9 to 1.0.
					for( int i = 0; i < cNumLinks; i++ )
					{
						ChainLink link = links[i];
						
						if( link.fpCollapseScale != 0 )
						{
							link.collapse = true;
							
							finished = false;
							int fpStageScale = (i<<16) + (cfpDefaultClawScale-link.fpCollapseScale);
							fpStageScale /= cNumLinks;
							
							fpChainAttachOffset = FixedPoint.linearInterpolate( fpStageScale, cfpChainAttachOffsetDown, cfpChainAttachOffsetUp );
							
							fpScaleClaw = FixedPoint.linearInterpolate( fpStageScale, fpCurrentClawScale, fpDockedClawScale );
							break;
						}
					}
					
					if( finished )
					{ 
						chainState = eChainStateUp;
						SoundBank.sfxPlay(30, false, 80,0);
	
						// An object still held when the chain docks is an abduction target, since
						// any other is dropped on the way, and reaching the ship starts the
						// abduction pause.
						if( abducting )
						{
							abductPauseStart();
						}
					}
				}
				
				break;
			}
			
		}
	}


	public boolean isTouchPosUsable()
	{
		return !GameScreen.isControlBeingTouched(GameScreen.ctrlMenu);
	}
	
	
	private void abductPauseStart()
	{
		// The particle timer starts at zero so the first ring appears on the next docked frame.
		fpAbductPauseTimer = cfpAbductPauseTime;
		fpAbductParticleTimer = 0;
		
		SoundBank.sfxPlay(126, false, 100,0);

		// The object's collision state is saved before it is stripped, so abductAbort can put it
		// back.
		abductedObjCollideType = grabbedObj.collideType;
		abductedObjInCollWorld = grabbedObj.isInCollWorld();
		
		grabbedObj.removeFromCollWorld();
		grabbedObj.collideType = 0;
	}
	
	
	private void abductPauseFinish()
	{
		// Object class decides the sound. For other classes a random voice plays when
		// randRange(0,100) exceeds 50.
		if( grabbedObj.objClass == 23 )
		{
			GameSoundManager.sfxPlay(169);
		}
		else
		{
			if( grabbedObj.objClass == 12 )
				GameSoundManager.sfxPlay(167);
			else
			{
				if( GameLogic.randRange(0, 100) > 50 )
					GameSoundManager.playRandomShipAbductionVox();				
			}
		}
		
		GameScreen.addAbductText(grabbedObj.getAbductString());
		
		// Tell the target being abducted that they're dead to the world
		grabbedObj.notifyAbductKill();
		
		
		// The timer is zeroed so abductAbort will not restore collision on an object already
		// abducted.
		fpAbductPauseTimer = 0;
	}
	
	
	
	public void abductAbort()
	{
		// A deleted object is neither restored nor released; the reference is kept and only the
		// timer is cleared.
		if( !grabbedObj.deleted )
		{
			// Collision is restored only if the pause had started, because only then was it
			// removed.
			if( fpAbductPauseTimer > 0 )
			{
				grabbedObj.collideType = abductedObjCollideType;
				
				if( abductedObjInCollWorld )
				{
					world.insertObjToCollWorld(grabbedObj);
				}
			}

			releaseGrabbedObj();

		}
		
		fpAbductPauseTimer = 0;
	}
	

	
	private void checkClawGrab()
	{
		// No grabs happen during the lockout. Candidates come from the shared foundObjList, filled
		// around the grab point.
		if( fpGrabLockTimer <= 0 )
		{
			GameObj bestObj = null;
			
			// The range limit -1 is passed through as given; the return value is how many list
			// entries are valid.
			int numObj = world.gatherObjectsInRange(foundObjList, fpPosClawGrab, (cfpClawGrabSize>>1), -1) ;
			for( int i = 0; i < numObj; i++ ) 
			{
				GameObj obj = foundObjList[i];
			 
				if( obj.canBeGrabbed() )
				{
					if( bestObj == null )
					{
						bestObj = obj;
					}
					else
					{
						// prefer higher priority, then the highest object of equal priority
						if( obj.grabPriority >= bestObj.grabPriority &&
								!(obj.grabPriority == bestObj.grabPriority && obj.fpPos[1] > bestObj.fpPos[1] ))
						{
							bestObj = obj;
						}
					}
				}
			}		
			
			if( bestObj != null )
			{
				GameObj obj = bestObj;
				
				// The offset and angle relative to the claw are kept so the object is carried
				// without jumping, then eased to zero offset.
				obj.fpLocalPos[0] = obj.fpPos[0] - fpPosClawGrab[0];
				obj.fpLocalPos[1] = obj.fpPos[1] - fpPosClawGrab[1];
				obj.fpLocalRot = obj.fpRot - fpRotClaw;
				
				obj.fpLocalRot &= 0xffffff;
				
				grabbedObj = obj;
				lastGrabbedObj = null;
				
				MissionManager.get().onClawGrab(obj, obj.fpPos[0], obj.fpPos[1]);
				
				// A new grab starts unlocked and puts the object into AI state 4.
				grabbedObjLocked = false;
				obj.grabbed = true;
				
				fpOldGrabbedObjPos[0] = obj.fpPos[0];
				fpOldGrabbedObjPos[1] = obj.fpPos[1];
				
				obj.setAIState(4);
				
				// Grabbing while the chain is still opening slows it and kills the object's motion
				// and forces, so the chain does not yank.
				if( chainState == eChainStateExpanding )
				{
					chainSlowExpand = true;
					
					obj.fpVel[0] = obj.fpVel[1] = 0;
					obj.fpRotSpeed = 0;
					
					obj.resetAllForce();
					
					fpVelClaw[0] = fpVelClaw[1] = 0;
				}
				
				// The object is positioned straight away so it follows the claw from this frame.
				updateGrabbedObjMovement();
			}
		}
	}
	
	
	private void releaseGrabbedObj()
	{
		// The object leaves AI state 5 with its forces cleared and is remembered as
		// lastGrabbedObj; calling with nothing held does nothing.
		if( grabbedObj != null )
		{
			grabbedObj.grabbed = false;
			grabbedObj.resetAllForce();
			grabbedObj.setAIState(5);
			
			lastGrabbedObj = grabbedObj;
			grabbedObj = null;
		}
	}
	
	
	public void notifyGrabbedObjDeleted()
	{
		// Unlike releaseGrabbedObj, this only drops the reference, touching neither the object nor
		// lastGrabbedObj.
		grabbedObj = null;
		
		fpAbductPauseTimer = 0;
	}
		

	
	
	/***************************************************************************
	 *                             End clawgrab                                 *
	 ***************************************************************************/
			
	
	public void triggerHitReact( boolean reactAnim, boolean hitSpark )
	{
		// The wobble starts at full strength and decays over a second. Sparks are suppressed while
		// the shield is up.
		if( reactAnim )
			fpHitReactWibbleFactor = 0x10000;
		
		if( hitSpark )
		{
			if( fpPowerUpTime == 0 )
				fpDamageSparkFactor = 0x10000;
		}
	}
	
	
	private void updateMiscPlayerStuff()
	{		
		int dt = GameApp.fp_deltatime;
		
		// Kill-chain timers and the smart bomb countdown advance in every game state.
		game.updateKillChainTimer();
		game.updateComboKillChainTimer();
		
		smartBombTimer = ((smartBombTimer - dt) < 0 ? 0 : smartBombTimer-dt);
		
		if( game.gameState != GameLogic.eStateGameplay )
		{
			updateHealthBar();
		}
		else
		{
			// Health is clamped at zero only without a shield.
			if( fpPowerUpTime == 0 )
			{
				fpHealth = (fpHealth > 0 ? fpHealth : 0);
			}
			
			updateHealthBar();
			
			if( fpPowerUpTime > 0 )
			{
				fpPowerUpTime -= dt;
				
				if( fpPowerUpTime <= 0 )
				{
					fpPowerUpTime = 0;
					ultimatePower = false;
				}
			}
			
			// Low-energy effects run only during gameplay.
			if( fpHealth < cfpLowEnergyAlertThreshold )
				updateLowEnergyFX();
			
			// A deep collision kills the ship outright.
			if( gotDeepCollision )
				fpHealth = 0;			
			
			// Only exactly zero health triggers the dying state.
			if( fpHealth == 0 )
			{
				game.nextGameState(GameLogic.eStateDying);
			}
		}
	}

		
	
	public void updateHealthBar()
	{
		// The health fraction is scaled by the ship's bar scale and turned into a percent. For
		// example, 50 of 100 health at scale 1.0 gives 32768, then 3276800>>16 = 50. fpMaxHealth
		// must be nonzero.
		int h = (int)(((long)fpHealth << 16)/fpMaxHealth);
		
		h = (int)(((long)h * shipStats.fpHealthBarScale)>>16);
		
		h *= 100;
		
		h >>= 16;
		
		GameApp.gameScreen.setHealthBarPerc(h);
	}

	
	private void updateThrustSound()
	{
	}

	
	public static void refreshHealthBarSize()
	{
		GameApp.gameScreen.setHealthBarSizePerc(100);
	}
	

	public void awardPointsOnly( int points )
	{
		awardPointsAndSpawnEnergyBall(points,0,null,false,false,false);
	}
	
	
	public void awardPointsAndSpawnEnergyBall( int points, int energy, int[] fpEnergyBallPos, boolean killCredit, boolean applyMultiplier, boolean doTextMessage )
	{
		int scoreBefore = game.playerScore;

		// While scoring is locked nothing is awarded, including queued points.
		if( !game.scoringLocked )
		{
			if( applyMultiplier )
			{
				// The three multipliers combine by product, capped at 12; for example, 2*3*3 = 18
				// becomes 12.
				int actualMultiplier = game.scoreMultiplier * game.comboMultiplier * MissionManager.get().missionBonusMultiplier;
				if( actualMultiplier >= 12 )
				{
					actualMultiplier = 12;
				}
				
				points = points * actualMultiplier;
			}
			
			
			// Queued points are added on top but are not multiplied.
			game.playerScore += queuedPoints + points;
			
			
			if( points > 0 && doTextMessage )
			{
				// The popup shows the total, but only if this award had positive points;
				// fpEnergyBallPos must then be non-null.
				int total = points + queuedPoints;
				
				String pointsString = ""+(total);
				
				GameApp.gameScreen.addWorldTextAtWorldPos((queuedPoints + points), pointsString, fpEnergyBallPos);
			}
			
			queuedPoints = 0;

			
			// Energy balls, kill credit, extra lives and crystals are skipped when no lives
			// remain.
			if( game.numLives != 0 )
			{
				if( energy > 0 )
					ObjPowerUp.spawn(fpEnergyBallPos, ObjPowerUp.eTypeHealth, energy);
	
				if( killCredit )
				{
					game.updateKillChain();
					
					// A score streak on a kill that gave no energy spawns a bonus health ball up
					// to 4 units to either side of and 4 to 8 units above the given position,
					// which must be non-null.
					if( game.updateScoreStreak(points) && energy == 0 )
					{
						// Spawn health ball
						
						tempPos[0] = fpEnergyBallPos[0] + GameLogic.randRange(-(1<<18), 1<<18);
						tempPos[1] = fpEnergyBallPos[1] - GameLogic.randRange(1<<18, 1<<19);
						
						ObjPowerUp.spawn(tempPos, ObjPowerUp.eTypeHealth, cfpRandomHealthAmount);
					}
				}

				
				checkUpdateHealthDrainRate();
				
				checkAwardExtraLife( scoreBefore, game.playerScore );
				
				// Crystals
				checkAwardScoreCrystals( scoreBefore, game.playerScore );
			}
		}
	}

	
	public void checkUpdateHealthDrainRate()
	{
	}
	

	public void checkAwardExtraLife( int scoreBefore, int scoreAfter )
	{
		// No life is given at the maximum, and an unchanged score cannot cross any threshold.
		if( game.numLives != game.maxLives )
		{
			if( scoreBefore != scoreAfter )
			{
				final int[] thresholdTable = cExtraLifeScoreTable;
				
				int numEntries = thresholdTable.length;
				for( int i = 0; i < numEntries; i++ )
		        {
		        	int score = thresholdTable[i];

	        		// A threshold is crossed when the old score is below it and the new one
	        		// reaches it. For example, 490000 to 510000 crosses 500000; several crossed at
	        		// once each award a life.
	        		if( scoreAfter < score )
	        			break;
	        		else if( scoreBefore < score && scoreAfter >= score )
	        		{
	        			GameApp.gameScreen.addWorldTextMessageFixed("EXTRA LIFE!", 0xFFFF1010, false);
	        			
	        			
	        			game.numLives++;
	        			ScreenUpgrades.incPowerup(ScreenUpgrades.ePowerupExtraLives);
	        			// refresh the lives display if we added a life
	        			GameApp.gameScreen.refreshLifeCounter();
	        			
	        			SoundBank.sfxPlay(41,false,100,0);
	        		}
		        }			
			}
		}
	}
	
	
	public void checkAwardScoreCrystals( int scoreBefore, int scoreAfter )
	{
		if( scoreBefore != scoreAfter )
		{
			final int[][] thresholdTable = cScoreCrystalsTable;
			
			int numEntries = thresholdTable.length;
			for( int i = 0; i < numEntries; i++ )
			{
				int[] tab = thresholdTable[i];		    
				int score = tab[0];
				
	    		// With the same crossing rule, going from 95000 to 205000 passes both 100000 and
	    		// 200000 and spawns 2+2 crystals.
	    		if( scoreAfter < score )
	    			break;
	    		else if( scoreBefore < score && scoreAfter >= score )
	    		{
        			GameApp.gameScreen.addWorldTextMessageFixed(score + "PT\nCRYSTAL BONUS!", 0xff40ffff, true);
	        	
	    			int num = tab[1];
	    			int crystalType = tab[2];
	    			
	    			int randomRadius = (2<<16);
	    			// Each crystal is placed at a random safe point within 2 units of the ship.
	    			for( int j = 0; j < num; j++ )
	    			{
	    				ObjCrystal.spawnAtSafeRandomPos(fpPos, crystalType, randomRadius, randomRadius, true);
	    			}
	    			
		        }
	        }
		}
	}
	
	
	public boolean hasUltraHardScore()
	{
		if( game.playerScore >= cUltraHardPoints )
			return true;
		return false;
	}
	
	
	public void awardShieldPowerUp( int time, boolean ultimate )
	{
		// The shield time is replaced, not added to. Ultimate is only ever switched on here;
		// updateMiscPlayerStuff clears it when the time runs out.
		fpPowerUpTime = time;
		
		if( ultimate )
			ultimatePower = true;
	}
	
	
	public void awardHealth( int fpHealthInc, boolean doGlow )
	{
		if( !game.scoringLocked )
		{
			// Health is capped at the maximum, and nothing is given while scoring is locked.
			fpHealth = (fpHealth + fpHealthInc < fpMaxHealth ? fpHealth + fpHealthInc : fpMaxHealth);
		
			if( doGlow )
			{
				fpGlowFactor = 0x10000;
				
				GameScreen.flashHealthBar();
			}
		}
	}
	
	
	public void awardArmour( int fpArmourInc )
	{
		// The maximum rises but is capped at the highest possible ship health, and health refills
		// to it.
		fpMaxHealth = (fpMaxHealth + fpArmourInc < ShipStats.getMaxPossibleShipHealth() ? fpMaxHealth + fpArmourInc : ShipStats.getMaxPossibleShipHealth());
		fpHealth = fpMaxHealth;
		
		GameSoundManager.sfxPlay(179);
		
		fpGlowFactor = 0x10000;
		GameScreen.flashHealthBar();
	}
	
	
	public void makeShipGlow()
	{
		fpGlowFactor = 0x10000;
	}
	
	
	public boolean canCollectThings()
	{
		if( game.gameState == GameLogic.eStateGameplay && crashState == (eCrashNone) )
			return true;
		return false;		
	}
	
	
	public void startCrashing()
	{
		// The spark effect stays at full while smoking, since updateGlowing does not decay it in
		// that state.
		crashState = eCrashSmoking;
		fpCrashStateTime = 0;
		fpDamageSparkFactor = 0x10000;
		GameSoundManager.playShipVox(47,true);
		
		if( game.numLives == 1 )
		{
			losingLastLife = true;
		}
		
		// The returned magnitude, clamped to ±20, is multiplied back onto the normalised velocity,
		// so the ship falls away at no more than 20 units/s.
		int spd = VecMath.norm2d(fpVel, fpVel);
		if( spd < -(20<<16) )
		{
			spd = -(20<<16);
		}
		else if( spd > (20<<16) )
		{
			spd = (20<<16);			
		}
		
		
		fpVel[0] = (int)(((long)fpVel[0] * spd) >> 16);
		fpVel[1] = (int)(((long)fpVel[1] * spd) >> 16);
		
		// The spin is wrapped to signed, clamped to ±1<<21 (an eighth of a turn per second) and
		// masked back to 24 bits.
		fpRotSpeed = (((fpRotSpeed+(1<<23))&((1<<24)-1))-(1<<23));
		fpRotSpeed = (fpRotSpeed < -(1<<21) ? -(1<<21) : (fpRotSpeed > (1<<21) ? (1<<21) : fpRotSpeed));
		fpRotSpeed &= 0xffffff;
		
		
		// clear forces
		
		resetAllForce();
		
		// Any held object is aborted, restoring its collision if it was mid-abduction.
		if( grabbedObj != null )
		{
			abductAbort();
		}
	}
	
	
	public void inflictDamage( int fpHealthDec )
	{
		// Shields and a scoring lock block all damage. Otherwise the damage is scaled by the
		// game's multiplier and health floors at zero.
		if( fpPowerUpTime <= 0 && !game.scoringLocked )
		{
			fpHealthDec = (int)(((long)fpHealthDec * game.fpDamageMultiplier) >> 16);
			fpHealth = (fpHealth - fpHealthDec > 0) ? (fpHealth - fpHealthDec) : 0;
			
			
			// Damage during an abduction pause cancels it, and any hit resets the kill chain.
			if( fpAbductPauseTimer > 0 )
				abductAbort();
			
			game.resetKillChain();
			
			MissionManager.get().onAction(2, this, fpPos[0], fpPos[1]);
		}
	}
	
	
	public void updateCrashing()
	{
		int dt = GameApp.fp_deltatime;
		
		switch( crashState )
		{
		case eCrashNone:
		{
			// Normal flying operation
			break;
		}
		
		case eCrashSmoking:
		{
			// Smoke spawns every 1/16 s while smoking.
			fpCrashParticleSpawnTimer -= dt;
			
			if( fpCrashParticleSpawnTimer < 0 )
			{
				if( GameLogic.randBoolean() )
				{
				}
				
				GameScreen.effects.create( Effects.ePresetBlackSmokeTrail,1,fpPos,65536<<1);
			
				fpCrashParticleSpawnTimer = cfpCrashSmokeSpawnTime;
			}
			
			fpCrashStateTime += dt;			
			
			// The ship explodes after 3 s of smoking, or at once on a deep collision.
			// inflictCollDamage and inflictPointDamage jump the clock to 3 s once smoking has
			// lasted over a second, so the next update detonates it.
			if( fpCrashStateTime > cfpCrashSmokingTimeMax || gotDeepCollision)
			{
				GameScreen.effects.create(Effects.ePresetSmokeCloud,4,fpPos,65536<<2);
				GameScreen.effects.create(Effects.ePresetLargeExplosion,1,fpPos,65536<<1);
				
				int w = fpSpriteExtents[2]>>1;
				int h = fpSpriteExtents[3]>>1;
				
				ObjDebris.spawn( 8, 3, fpPos, w, h, fpScale, 6 );
				ObjDebris.spawn( 8, 1, fpPos, w, h, fpScale, 7 );
				ObjDebris.spawn( 9, 8, fpPos, w, h, fpScale, -1);
				
				// The blast type depends on whether this was the last life.
				ObjBlastRadius.spawn(game.numLives > 1 ? ObjBlastRadius.eTypePlayerDeathNormal : ObjBlastRadius.eTypePlayerDeathFinal, fpPos, -1);
				
				// The wreck leaves the collision world; comeBackToLife re-inserts it.
				world.removeObjFromCollWorld(this);
				collideType = 0;
				
				// Move to the new state
				crashState = eCrashExploded;
				fpCrashStateTime = 0;
				
				fpCrashParticleSpawnTimer = cfpCrashExplosionSpawnTime;
				
				// Stop smoking
				fpDamageSparkFactor = 0;
				fpDyingAngleWibble = 0;
				
				SoundBank.sfxPlay(35, false,100,0);
				
				if( game.numLives <= 1 )
					GameApp.gameScreen.addWorldTextMessageFixed("GAME OVER!",0xFF8040FF, false);
				
				break;
			}		

			break;
		}
		
		case eCrashExploded:
		{
			fpCrashStateTime += dt;
			
			// Extra explosions and debris spawn every 1/8 s within 12 units of the ship for the
			// first half second after blowing up.
			if( fpCrashStateTime <= 49152 && fpCrashStateTime < cfpCrashExplodingTime )
			{
				fpCrashParticleSpawnTimer -= dt;
			
				if( fpCrashParticleSpawnTimer < 0 )
				{
					fpCrashParticleSpawnTimer = cfpCrashExplosionSpawnTime;
					
					tempPos[0] = fpPos[0] + GameLogic.randRange(-cfpCrashExplosionSpawnRadius,cfpCrashExplosionSpawnRadius);
					tempPos[1] = fpPos[1] + GameLogic.randRange(-cfpCrashExplosionSpawnRadius,cfpCrashExplosionSpawnRadius);
					
					GameScreen.effects.create( Effects.ePresetLargeExplosion, 1, 
							tempPos, GameLogic.randRange((1<<16),(1<<16)+(1<<15)) );
				
					int w = fpSpriteExtents[2]>>1;
					int h = fpSpriteExtents[3]>>1;
					
					ObjDebris.spawn( 9, 2, fpPos, w, h, fpScale, -1);  
				}
			}
			
			break;
		}
		
		case eCrashWarping:
		{
			fpCrashStateTime += dt;

			// Until the final burst, a warp ring and four coloured sparks spawn every 0.1 s.
			if( !doneFinalCrashParticles )
			{
				fpCrashParticleSpawnTimer -= dt;
			
				if( fpCrashParticleSpawnTimer < 0 )
				{
					fpCrashParticleSpawnTimer = 6553;
							
					GameScreen.effects.create( Effects.ePresetWarpRing, 1, fpPos, (1<<16) );
					
					// sparks

					for( int i = 0; i < 4; i++ ) 
					{
						tempPos[0] = fpPos[0];
						tempPos[1] = fpPos[1];
						
						tempPos[0] += GameLogic.randRange(-(1<<18),(1<<18));
						tempPos[1] += GameLogic.randRange(-3*(1<<16),3*(1<<16));
					
						GameScreen.effects.create(GameLogic.randRange(Effects.ePresetCollectCrystalRed,Effects.ePresetCollectCrystalBlue), 1, tempPos, fpScale);
					}
				}
			}
			
			// After 1.5 s the vanish burst and sound fire once. From then until 2.5 s, dark
			// particles spawn every 0.1 s.
			if( fpCrashStateTime > 98304 )
			{
				if( !doneFinalCrashParticles )
				{
					tempPos[0] = fpPos[0];
					tempPos[1] = fpPos[1];
					
					tempPos[0] += GameLogic.randRange(-(1<<19),(1<<19));
					tempPos[1] += GameLogic.randRange(-3*(1<<17),3*(1<<17));
								
					GameScreen.effects.create(Effects.ePresetWarpVanish, 16, fpPos, fpScale);

					SoundBank.sfxPlay(180, false,100,0);
					
					doneFinalCrashParticles =true;
				}
				else if( fpCrashStateTime <= 163840 )
				{
					fpCrashParticleSpawnTimer -= dt;
					
					if( fpCrashParticleSpawnTimer < 0 )
					{
						fpCrashParticleSpawnTimer = 6553;
						// The particle scale shrinks linearly to zero at 2.5 s; at 2.0 s it is
						// 32768<<1 = 1.0.
						GameScreen.effects.create(Effects.ePresetCollectCrystalBlack, 1, fpPos, (163840-fpCrashStateTime)<<1);
					}
				}
			}
			
			// drift upwards while warping out
			int moveUpRate = 8<<16;
			int extraRate = 65536;
			moveUpRate = (int)(((long)moveUpRate * extraRate) >> 16);
			// The ship drifts 8 units per second toward negative y.
			fpPos[1] -= (int)(((long)moveUpRate * dt) >> 16);
			
			break;
		}
		}

	}
	
	
	public void comeBackToLife()
	{
		fpHealth = fpMaxHealth;
		crashState = eCrashNone;
		fpCrashStateTime = 0;
		
		fpRot = 0;
		fpVel[0] = fpVel[1] = 0;
		fpRotSpeed = 0;
		fpDyingAngleWibble = 0;
		
		// Revival clears forces and re-enters the collision world with full health and a
		// two-second blinking shield.
		resetAllForce();
		
		collideType = 3;
		
		world.insertObjToCollWorld(this);
				
		fpPowerUpTime = cfpPowerUpFlashTime;
		
		gotDeepCollision = false;

		// The ship respawns at the last good position.
		fpPos[0] = fpLastGoodPos[0];
		fpPos[1] = fpLastGoodPos[1];
		
		// respawning inside an enabled death zone moves the player to that zone's spawn point
		for(int i = 0; i < SpawnerManager.arrayDeathSpawns.length; i++) {
			// Each death-spawn row is read as a min corner [0], max corner [1] and spawn point
			// [2]. Bounds are inclusive, and if several enabled zones match, the last one wins.
			if((fpPos[0] >= SpawnerManager.arrayDeathSpawns[i][0][0]) && (fpPos[0] <= SpawnerManager.arrayDeathSpawns[i][1][0])) {
				if((fpPos[1] >= SpawnerManager.arrayDeathSpawns[i][0][1]) && (fpPos[1] <= SpawnerManager.arrayDeathSpawns[i][1][1])) {
					if(SpawnerManager.isDeathZoneEnabled(i)) {
						fpPos[0] = SpawnerManager.arrayDeathSpawns[i][2][0];
						fpPos[1] = SpawnerManager.arrayDeathSpawns[i][2][1];
					}
				}
			}
		}
		
	}
	
	@Override
	public void inflictCollDamage( int damage )
	{
		// A ship that has smoked for over a second is sent straight to detonation instead of
		// taking damage.
		if( crashState == eCrashSmoking && fpCrashStateTime > (1<<16) ) 
		{
			fpCrashStateTime = (3<<16);
		}
		else
		{
			// Impacts under 20 do no damage; those over 50 also play an impact sound.
			if( damage >= (20<<16) )
			{
				if( damage > (50<<16) )
					GameSoundManager.sfxPlayObject(this,143);
				inflictDamage((int)(((long)damage*cfpImpactDamageScale) >> 16));
			}
		}
	}
	
	@Override
	public void inflictPointDamage(int fpDamage, boolean muzzleHit, boolean heliBlade, boolean isRocketDamage, int[] fpHitPos)
	{
		if( crashState == eCrashSmoking && fpCrashStateTime > (1<<16) ) 
		{
			fpCrashStateTime = (3<<16);
		}
		else
		{
			inflictDamage(fpDamage);
			
			triggerHitReact(isRocketDamage,true);
			
			// Without a shield there is a chance of a voice line whenever randRange(0,10) returns
			// 0.
			if( fpPowerUpTime == 0 && GameLogic.randRange(0,10) == 0 )
				GameSoundManager.playShipVox(48,false);
			
			
			if( muzzleHit || heliBlade )
			{
				SoundBank.sfxPlay(GameLogic.randRange(60,61), false,100,0);
				
				int fx;

				fx = Effects.ePresetFireySpark;
				if( GameLogic.randRange(0,3) == 0 )
					fx = Effects.ePresetNeonSpark;
				
				GameScreen.effects.create(fx,4,fpHitPos,(1<<16));
			}
		}
	}

	
	@Override
	public void notifyCollision( GameObj hitObj, CollContactPair contactPair )
	{
		// Remove any velocity moving into the contact (resolution happens elsewhere)
		boolean playersPerspective;
		
		// The normal is flipped so it always points from the other object toward the player.
		if( contactPair.objs[1] == this )
		{
			playersPerspective = true;
		}
		else
		{
			playersPerspective = false;
		}
		
		if( playersPerspective )
		{
			tempPos[0] = -contactPair.fpNormal[0];
			tempPos[1] = -contactPair.fpNormal[1];
		}
		else
		{
			tempPos[0] = contactPair.fpNormal[0];
			tempPos[1] = contactPair.fpNormal[1];
		}
		
		// The dot product is the velocity component along that normal, and a negative value means
		// moving into the contact.
		int dot = 	(int)(((long)tempPos[0] * fpVel[0]) >> 16) + 
					(int)(((long)tempPos[1] * fpVel[1]) >> 16);
		
		if( dot < 0 )
		{
			// Only the inward component is removed. For example, a normal of (0,-1) and velocity
			// (3,4) give dot -4, and the velocity becomes (3,0). This assumes a unit normal.
			tempPos2[0] = (int)(((long)tempPos[0] * dot) >> 16);
			tempPos2[1] = (int)(((long)tempPos[1] * dot) >> 16);
			
			fpVel[0] = fpVel[0] - tempPos2[0];
			fpVel[1] = fpVel[1] - tempPos2[1];
		}
	}
	
	
	public void fireSmartBomb()
	{
		// The blast is tagged with this object's uid.
		ObjBlastRadius.spawn(ObjBlastRadius.eTypeSmartBomb, fpPos, uid);
		
		smartBombTimer = cfpSmartBombTime;		// 1 second
	}
	
	
	private void updateGlowing()
	{
		// Glow
		if( fpGlowFactor > 0 )
			fpGlowFactor = (fpGlowFactor - GameApp.fp_deltatime > 0 ? fpGlowFactor - GameApp.fp_deltatime : 0);
		
		// Damage spark
		if( fpDamageSparkFactor > 0 && crashState != eCrashSmoking )
			fpDamageSparkFactor = (fpDamageSparkFactor - (GameApp.fp_deltatime<<2) > 0 ? fpDamageSparkFactor - (GameApp.fp_deltatime<<2) : 0);
		
		// The glow fades over one second and the spark over a quarter second, except while
		// smoking. Flicker is re-rolled every frame between 0x80 and 0xff.
		if( fpDamageSparkFactor > 0 )
		{
			fpDamageSparkFlicker = GameLogic.randRange(0x80,0xff);
		}
	}
	
	
	private void updateGroundParticleSpawning()
	{
		int dt = GameApp.fp_deltatime;
		
		fpDustParticleSpawnTimer = (fpDustParticleSpawnTimer - dt > 0 ? fpDustParticleSpawnTimer - dt : 0);
		
		int h, scale;
		
		// Dust spawns at most every 1/16 s, and only when isSpeedInRange(1<<21) is false.
		if( fpDustParticleSpawnTimer == 0 && !isSpeedInRange(1<<21) )
		{
			h = getHeightAboveGround(false, false, false);
			
			// Dust needs terrain, not an object, within 6 units below. Its scale is (6-h)/6: h = 3
			// units gives 0.5, and touching the ground gives 1.0.
			if( h < 0x60000 && world.ghReq.hitObj == null )
			{
				scale = ((0x60000-h)/6);
				GameScreen.effects.create(Effects.ePresetGroundDust, 1, world.ghReq.fpHitPos, scale);
				fpDustParticleSpawnTimer = cfpDustParticleTime;
			}		
		}
	}
	
	
	private void updateLowEnergyFX()
	{
		// amount rises from 0 at 50 health to 1.0 at none; for example, 25 health gives 0.5.
		int amount = 0x10000 - (int)(((long)fpHealth << 16)/cfpLowEnergyAlertThreshold);
		
		if( GameLogic.randRange(0,10) == 0 )
		{
			// About one call in eleven, the spark factor is raised to at least the larger of
			// amount and 0.25, never lowered.
			fpDamageSparkFactor =( fpDamageSparkFactor > (amount > ((1<<14))? amount : (1<<14)) ? fpDamageSparkFactor : (amount > ((1<<14)) ? amount : (1<<14)));
		}
		
		// The spark chance is roughly amount/2 per call. Sparks appear on an ellipse 4 units wide
		// and 3 tall around the ship.
		if( GameLogic.randRange(0,1<<17) < amount )
		{			
			int i = GameLogic.randRange(0,3) == 0 ? Effects.ePresetNeonSpark : Effects.ePresetFireySpark;
				
			int ang = GameLogic.randAngle();
			
			int fpSin = FixedPoint.sinLut(ang);
			int fpCos = FixedPoint.sinLut(ang+(1<<22));
			
			tempPos[0] = fpPos[0] + fpSin*4;
			tempPos[1] = fpPos[1] + fpCos*3;
			
			GameScreen.effects.create(i,4,tempPos,(1<<15));
		}

		if( GameLogic.randRange(0,2) == 0 )
		{			
			int fx = Effects.ePresetLowHealthSmokeTrail;
			
			tempPos[0] = fpPos[0] + GameLogic.randRange(-(1<<17),1<<17);
			tempPos[1] = fpPos[1] + GameLogic.randRange(-(1<<16)-(1<<15),(1<<16)+(1<<15));
			
			GameScreen.effects.create(fx,1,tempPos,(1<<16)+amount);
		}

		
		
		// The jiggle range is blended by amount between 1<<20 (a sixteenth of a turn) and 1<<22 (a
		// quarter turn), and a random angle within it feeds updateMovementControl.
		int fpAngleWibbleRange = FixedPoint.linearInterpolate(amount,(1<<20),(1<<22));
		
		fpDyingAngleWibble = GameLogic.randRange(-(fpAngleWibbleRange),fpAngleWibbleRange);
	}
	

	private void checkWorldLimits()
	{
		// Check X and top Y limits and force the player to turn around if necessary
		
		boolean nearOrBeyondMinX, nearOrBeyondMaxX, nearOrBeyondMinY;
		boolean nearPlayPlaceMinX, nearPlayPlaceMaxX, nearPlayPlaceMinY;
		
		// The trigger lines start a forced turn; the wider exit margins, 40 units on the sides and
		// 20 at the top, end it. For example, the left edge triggers below 64 units and releases
		// at 104.
		nearOrBeyondMinX = 	(fpPos[0] < fpTurnAroundTriggerPointMinX);
		nearOrBeyondMaxX =  (fpPos[0] > fpTurnAroundTriggerPointMaxX);
		nearOrBeyondMinY =  (fpPos[1] < fpTurnAroundTriggerPointMinY);
		
		nearPlayPlaceMinX = (fpPos[0] < fpTurnAroundTriggerPointMinX + cfpTurnAroundExitMarginX );
		nearPlayPlaceMaxX = (fpPos[0] > fpTurnAroundTriggerPointMaxX - cfpTurnAroundExitMarginX );
		nearPlayPlaceMinY = (fpPos[1] < fpTurnAroundTriggerPointMinY + cfpTurnAroundExitMarginY );
		
		// During a forced turn no new edges are added; each flag clears once the ship is past its
		// exit margin, and the turn ends when none remain.
		if( inForcedTurn )
		{
			if( (forcedTurnDirFlags & cForcedTurnLeftEdge) != 0 )
			{
				if( !nearPlayPlaceMinX )
					forcedTurnDirFlags &= ~cForcedTurnLeftEdge;
			}
			
			if( (forcedTurnDirFlags & cForcedTurnRightEdge) != 0 )
			{
				if( !nearPlayPlaceMaxX )
					forcedTurnDirFlags &= ~cForcedTurnRightEdge;
			}
			
			if( (forcedTurnDirFlags & cForcedTurnTopEdge) != 0 )
			{
				if( !nearPlayPlaceMinY )
					forcedTurnDirFlags &= ~cForcedTurnTopEdge;
			}
			
			if( forcedTurnDirFlags == 0 )
			{
				inForcedTurn = false;
			}
			
		}
		else
		{
			if( nearOrBeyondMinX || nearOrBeyondMaxX || nearOrBeyondMinY )
			{
				GameApp.gameScreen.addWorldTextMessageFixed(strTurnAround, 0xFFFF1010, false);
				
				inForcedTurn = true;
				
				// Only one edge is chosen on entry. The top edge has priority, then the left.
				if( nearOrBeyondMinY )
					forcedTurnDirFlags = ObjPlayer.cForcedTurnTopEdge;
				else
					forcedTurnDirFlags = nearOrBeyondMinX ? ObjPlayer.cForcedTurnLeftEdge : ObjPlayer.cForcedTurnRightEdge;					
			}
		}
	}
	
	
	public void notifyNearDeathZone()
	{
		gotDeathZoneWarning = true;
	}
	
	
	public void notifyNearSpecialSAM()
	{
		// This cancels any shield immediately, including the respawn shield.
		fpPowerUpTime = 0;
	}
	
	
	public void requestScrapeSound()
	{
		// The scrape sound keeps playing for a quarter second after the last request.
		fpScrapeSoundTimer = (1<<14);
	}
	
	
	private void updateSound()
	{
		// The scrape sound is requested every frame while the timer runs.
		if( fpScrapeSoundTimer > 0 )
		{
			GameSoundManager.sfxPlayObject(this,144);
			fpScrapeSoundTimer = (fpScrapeSoundTimer - GameApp.fp_deltatime > 0 ? fpScrapeSoundTimer - GameApp.fp_deltatime : 0);
		}
	
		if( ultimatePower )
		{
		}
	}
	
	@Override
	public void printDebugText(boolean force) 
	{
	}
	/***************************************************************************
	 *                              Saving                                      *
	 ***************************************************************************/

	@Override
	public void saveState( DataOutputStream dos ) throws IOException
	{
		// Fields are written in exactly the order loadState reads them, so any change must be made
		// in both.
		super.saveState(dos);
		
		dos.writeInt(animSetClaw);
		animSpriteClaw.saveState(dos);
		
		GameApp.outputStreamWriteIntArray(dos, fpPosClaw);
		GameApp.outputStreamWriteIntArray(dos, fpPosClawGrab);
		
		dos.writeInt(fpRotClaw);
		dos.writeInt(fpScaleClaw);
		
		GameApp.outputStreamWriteIntArray(dos, fpVelClaw);
		
		dos.writeInt(animSetLink);
		
		for( int i = 0; i < cNumLinks; i++ )
		{
			animSpriteLinks[i].saveState(dos);
		}		
		
		for( int i = 0; i < cNumLinks; i++ )
		{
			links[i].saveState(dos);
		}		
		
		dos.writeInt(clawState);
		dos.writeInt(chainState);
		
		// Object references are saved as save indices and resolved back through GameLogic on load.
		dos.writeInt( GameLogic.getObjSaveIndex(lastGrabbedObj) );		
		dos.writeInt( GameLogic.getObjSaveIndex(grabbedObj) );		
		
		dos.writeInt(fpChainAttachOffset);
		dos.writeInt(fpCurrentClawScale);
		
		dos.writeInt( grabbedObjLocked ? 1 : 0 );
		dos.writeInt( fpGrabbedObjStuckAmount );
		dos.writeInt( fpClawStuckAmount );
		
		dos.writeInt( forceDrop ? 1 : 0 );
		dos.writeInt( forceRetract ? 1 : 0 );
		dos.writeInt( chainSlowExpand ?	1 :	0 );
		
		dos.writeInt( fpGrabLockTimer );
		
		GameApp.outputStreamWriteIntArray(dos, fpOldGrabbedObjPos);
		GameApp.outputStreamWriteIntArray(dos, tempGrabbedObjPos);
		
		dos.writeInt(tempGrabbedObjRot);
		
		dos.writeInt( chainAffectedByCollision ? 1 : 0 );
		
		GameApp.outputStreamWriteIntArray(dos, fpLastGoodPos);
		
		dos.writeInt( fpBlendedIdleFrame );
		dos.writeInt( fpIdleWibblePhase );
		dos.writeInt( fpHitReactWibbleFactor );
		
		dos.writeInt( fpHealth );
		dos.writeInt( fpHealthDrainRate );
		
		dos.writeInt( fpMaxHealth );
		dos.writeInt( fpMovementSpeedFast );
		dos.writeInt( fpMovementSpeedSlow );
		
		sprDeathSpark.saveState(dos);
		
		dos.writeInt( crashState );
		dos.writeInt( fpCrashStateTime );
		dos.writeInt( fpCrashParticleSpawnTimer );
		dos.writeInt( fpDamageSparkFactor );
		dos.writeInt( fpDyingAngleWibble );
		
		dos.writeInt( doneFinalCrashParticles ? 1 : 0 );
		dos.writeInt( losingLastLife ? 1 : 0 );
		
		dos.writeInt( fpAbductPauseTimer );
		dos.writeInt( fpAbductParticleTimer );
		
		dos.writeInt( fpGlowFactor );
		
		dos.writeInt( abductedObjCollideType );
		dos.writeInt( abductedObjInCollWorld ? 1 : 0 );
		
		dos.writeInt( fpDustParticleSpawnTimer );		
		dos.writeInt( fpScrapeSoundTimer );		
		
		dos.writeInt( fpTurnAroundTriggerPointMinX );
		dos.writeInt( fpTurnAroundTriggerPointMaxX );
		dos.writeInt( fpTurnAroundTriggerPointMinY );
		
		dos.writeInt( inForcedTurn ? 1 : 0 );
		dos.writeInt( forcedTurnDirFlags );
		
		dos.writeInt( fpPowerUpTime );
		dos.writeInt( ultimatePower ? 1 : 0 );
		
		dos.writeInt( smartBombTimer );
		dos.writeInt( samWarningTimer );
		dos.writeInt( gotDeathZoneWarning ? 1 : 0 );			
	}
	
	
	@Override
	public void loadState( DataInputStream dis ) throws IOException
	{
		// The claw sprite is reloaded against the saved animation set, so animSetClaw is read
		// first.
		super.loadState(dis);
	
		animSetClaw = dis.readInt();
		animSpriteClaw.loadState(dis,AnimData.animSets[animSetClaw]);
		
		GameApp.inputStreamReadIntArray(dis, fpPosClaw);
		GameApp.inputStreamReadIntArray(dis, fpPosClawGrab);
		
		fpRotClaw = dis.readInt();
		fpScaleClaw = dis.readInt();
		
		GameApp.inputStreamReadIntArray(dis, fpVelClaw);
		
		animSetLink = dis.readInt();
		
		for( int i = 0; i < cNumLinks; i++ )
		{
			animSpriteLinks[i].loadState(dis, AnimData.animSets[animSetLink]);
		}		

		// The links are rewired before their saved data is read, which re-establishes
		// ChainLink.root and the links between neighbours.
		initChain();
		
		for( int i = 0; i < cNumLinks; i++ )
		{
			links[i].loadState(dis);
		}		
		
		clawState = dis.readInt();
		chainState = dis.readInt();
		
		// grabbedObj is restored directly, without re-running the grab setup on the object.
		lastGrabbedObj = GameLogic.getObjFromSaveIndex( dis.readInt() );
		grabbedObj = GameLogic.getObjFromSaveIndex( dis.readInt() );
		
		fpChainAttachOffset = dis.readInt();
		fpCurrentClawScale = dis.readInt();
		
		grabbedObjLocked = (dis.readInt() == 0 ? false : true);
		fpGrabbedObjStuckAmount = dis.readInt();
		fpClawStuckAmount = dis.readInt();
		
		forceDrop = (dis.readInt() == 0 ? false : true);
		forceRetract = (dis.readInt() == 0 ? false : true);
		chainSlowExpand = (dis.readInt() == 0 ? false : true);
		
		fpGrabLockTimer = dis.readInt();
		
		GameApp.inputStreamReadIntArray(dis, fpOldGrabbedObjPos);
		GameApp.inputStreamReadIntArray(dis, tempGrabbedObjPos);
		
		tempGrabbedObjRot = dis.readInt();
		
		chainAffectedByCollision = (dis.readInt() == 0 ? false : true);
		GameApp.inputStreamReadIntArray(dis, fpLastGoodPos);
		
		fpBlendedIdleFrame = dis.readInt();
		fpIdleWibblePhase = dis.readInt();
		fpHitReactWibbleFactor = dis.readInt();
		
		fpHealth = dis.readInt();
		fpHealthDrainRate = dis.readInt();
		
		fpMaxHealth = dis.readInt();
		fpMovementSpeedFast = dis.readInt();
		fpMovementSpeedSlow = dis.readInt();
		
		// The spark sprite loads against the effects graphics table rather than an animation set.
		sprDeathSpark.loadState(dis,GameScreen.effects.getGfxTable());
		
		crashState = dis.readInt();
		fpCrashStateTime = dis.readInt();
		fpCrashParticleSpawnTimer = dis.readInt();
		fpDamageSparkFactor = dis.readInt();
		fpDyingAngleWibble = dis.readInt();

		doneFinalCrashParticles = (dis.readInt() == 0 ? false : true);
		losingLastLife = (dis.readInt() == 0 ? false : true);
		
		fpAbductPauseTimer = dis.readInt();
		fpAbductParticleTimer = dis.readInt();
		
		fpGlowFactor = dis.readInt();
		
		abductedObjCollideType = dis.readInt();
		abductedObjInCollWorld = (dis.readInt() == 0 ? false : true);
		
		fpDustParticleSpawnTimer = dis.readInt();
		fpScrapeSoundTimer = dis.readInt();
		
		fpTurnAroundTriggerPointMinX = dis.readInt();
		fpTurnAroundTriggerPointMaxX = dis.readInt();
		fpTurnAroundTriggerPointMinY = dis.readInt();
		
		inForcedTurn = (dis.readInt() == 0 ? false : true);
		forcedTurnDirFlags = dis.readInt();
		
		fpPowerUpTime = dis.readInt();
		ultimatePower = (dis.readInt() == 0 ? false : true);
		
		smartBombTimer = dis.readInt();
		samWarningTimer = dis.readInt();
		gotDeathZoneWarning = (dis.readInt() == 0 ? false : true);			
		
		// init the various collbodies and refresh the claw
		collBody.initInstance( getCollData(), this );
	
		collBodyClaw.initInstance( CollData.get(animSetClaw, 0), fpPosClaw, fpRotClaw, fpScale, false);
		
		// The health bar jumps straight to the loaded value instead of animating toward it.
		updateHealthBar();
		GameApp.gameScreen.snapHealthBarToCurrentValue();
	}
	
}
