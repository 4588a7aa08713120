package com.elvalia.game;

import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.lib.sys.VecMath;
import com.elvalia.platform.graphics.fgolGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base of every object that lives in the World. Positions, velocities and sizes are 16.16 fixed
 * point metres (65536 is 1.0, y grows downwards), times are 16.16 seconds and angles use the
 * 24-bit turn (0x1000000 is a full turn) of FixedPoint.sinLut.
 *
 * Objects are pooled by the World: allocateGameObj(objClass) hands out an instance, and
 * initNewObj(pos, spawner, subType) resets it and runs the class's own initNewObj(). Each frame
 * the World moves the objects (updateMovement), resolves their collisions (notifyCollision,
 * inflictCollDamage, processCollDamage), then GameLogic calls process(), which runs the AI state,
 * the animation, the extents and the culling.
 */
public class GameObj
{
	// AI states
	public static final int eAIStateNone            = 0;
	public static final int eAIStatePlayerControl   = 1;
	public static final int eAIStateIdle            = 2;
	public static final int eAIStateWander          = 3;
	public static final int eAIStateGrabbed         = 4;
	public static final int eAIStateDropped         = 5;
	public static final int eAIStateDead            = 6;
	public static final int eAIStateEvade           = 7;
	public static final int eAIStateAttack          = 8;

	// collide types
	public static final int eCollideNone            = 0;
	public static final int eCollideStatic          = 2;
	public static final int eCollideDynamic         = 3;

	/**
	 * Logical anim id (AnimData.eAnim*) played for each anim state, and whether it loops. Anim
	 * states are: 1 idle, 2 walk, 3 run, 4 grabbed, 5 fall, 6 shoot, 7 fall sideways, 8 crushed,
	 * 9 panic idle, 10 landing.
	 */
	public static final int[] cAnimStateAnimID      = { 0, 1, 3, 4, 5, 6, 10, 7, 8, 16, 17 };
	public static final boolean[] cAnimStateLoops   = { false, true, true, true, true, true, false, true, false, true, false };

	/**
	 * Glow colour (RGB) of an abduction target, by abduction type.
	 */
	public static final int[] cAbductionGlowColors  = { 0x40ff40, 0x4080ff, 0xffc020, 0xff40ff };

	public static final int cMaxFoundObjs           = 128;

	// share of the swipe velocity in a throw
	public static final int cfpSwipeBlend           = FixedPoint.stringToFP("0.5");
	// velocity lost per second
	public static final int cfpAirDrag              = FixedPoint.stringToFP("0.5");
	// point damage worth one extra hit
	public static final int cfpPointDamagePerHit    = FixedPoint.stringToFP("256");
	// impact needed for a collision hit
	public static final int cfpMinCollDamage        = FixedPoint.stringToFP("20");
	public static final int cfpCollDamagePerHit     = FixedPoint.stringToFP("20");
	// 0.25 s between damage states
	public static final int cfpDamageSwitchTime     = 16384;
	public static final int cfpGroundTestMargin     = FixedPoint.stringToFP("1");
	// slower than this may rest
	public static final int cfpRestSpeed            = FixedPoint.stringToFP("1");
	// 1/32 turn per second
	public static final int cfpRestRotSpeed         = 0x00080000;
	// 0.5 s slow and supported
	public static final int cfpRestTime             = 0x00008000;
	public static final int cfpWakeSpeed            = FixedPoint.stringToFP("2");
	public static final int cfpKillArrowBobRange    = FixedPoint.stringToFP("1");
	// 0x1000000 / 2pi
	public static final int cfpRadiansToAngle       = 2670177;

	// shared
	public static GameLogic game = null;
	public static World world = null;
	public static ShipStats shipStats = null;

	public static int[] tempPos = new int[2];
	public static int[] tempPos2 = new int[2];
	public static CollRequest tempReq = new CollRequest();
	public static GameObj[] foundObjList = new GameObj[cMaxFoundObjs];

	private static int[] tempExt = new int[4];
	private static int[] tempDir = new int[2];
	private static int[] groundTestPos = new int[2];

	// identity
	public int objType;
	public int subType;
	public int objClass;
	public int uid;
	public int allocIndex;
	public int material;
	public int drawLayer;
	public Spawner spawner;
	public Spawner parentSpawner;

	// transform and motion
	public int[] fpPos = new int[2];
	public int[] fpVel = new int[2];
	public int[] fpLastPos = new int[2];
	public int[] fpLocalPos = new int[2];
	public int fpLocalRot;
	public int fpRot;
	public int fpRotSpeed;
	public int fpScale;
	public int fpMass;
	public int[] fpForce = new int[2];
	public int fpTorque;
	public int[] fpFloorNormal = new int[2];
	public boolean facingRight;
	public boolean canRotate;
	public boolean canRest;
	public boolean atRest;
	public int fpRestTimer;

	// drawing
	public AnimSprite animSprite = new AnimSprite();
	public int animSet;
	public int animState;
	public int fpAnimStateTime;
	public int fpAnimScaleRate;
	public int tintColor;
	public int fpFadeAlpha;
	public boolean hidden;
	public boolean onScreen;

	// AI
	public int aiState;
	public int fpAIStateTime;
	public int framesSinceSpawned;
	public int fpNoCullTimer;
	public boolean deleted;

	// collision
	public CollBody collBody;
	public boolean inCollWorld;
	public int collideType;
	public int collideTypeFlags;
	public boolean gotDeepCollision;
	public boolean collSupported;
	public int fpCollDamage;
	public int fpDamageInflictScaleModifier;
	public GameObj lastCollidedObj;

	// extents, all x, y, width, height in world metres
	public int[] fpSpriteExtents = new int[4];
	public int[] fpCollExtents = new int[4];
	public int[] fpCollExtentsOffset = new int[2];

	// damage
	public int numDamageStates;
	public int currentDamageState;
	public int numDamageHits;
	public int numHitsToChangeState;
	public int numHitsToDestroy;
	public int fpDamageSwitchTimer;
	public int damageAnimID;
	public boolean instantDestructionHit;
	public int[] fpDamagePos = new int[2];

	// abduction and targeting
	public boolean grabbed;
	public int grabPriority;
	public boolean isAbductionTarget;
	public boolean isTempAbductionTarget;
	public int abductType;
	public int abductionGlowColor;
	public int fpAbductionGlowPhase;
	public int fpAbductionGlowFactor;
	public boolean isKillTarget;
	public int numMissilesFiredAtMe;

	public GameObj()
	{
	}

	/** Reset to default 'zero' state. */
	public void reset()
	{
		objType = 0;
		subType = 0;
		material = 0;
		drawLayer = 5;
		spawner = null;
		parentSpawner = null;

		fpPos[0] = fpPos[1] = 0;
		fpVel[0] = fpVel[1] = 0;
		fpLastPos[0] = fpLastPos[1] = 0;
		fpLocalPos[0] = fpLocalPos[1] = 0;
		fpLocalRot = 0;
		fpRot = 0;
		fpRotSpeed = 0;
		fpScale = 0x00010000;
		fpMass = 0x00010000;
		fpForce[0] = fpForce[1] = 0;
		fpTorque = 0;
		fpFloorNormal[0] = 0;
		fpFloorNormal[1] = -0x00010000;
		facingRight = true;
		canRotate = false;
		canRest = true;
		atRest = false;
		fpRestTimer = 0;

		animSprite.reset();
		animSet = -1;
		animState = 0;
		fpAnimStateTime = 0;
		fpAnimScaleRate = 0x00010000;
		tintColor = 0x00ffffff;
		fpFadeAlpha = 0x00010000;
		hidden = false;
		onScreen = false;

		aiState = eAIStateNone;
		fpAIStateTime = 0;
		framesSinceSpawned = 0;
		fpNoCullTimer = 0;
		deleted = false;

		collideType = eCollideNone;
		collideTypeFlags = -1;
		gotDeepCollision = false;
		collSupported = false;
		fpCollDamage = 0;
		fpDamageInflictScaleModifier = 0x00010000;
		lastCollidedObj = null;
		if (collBody != null)
			collBody.reset();

		for (int i = 0; i < 4; i++)
		{
			fpSpriteExtents[i] = 0;
			fpCollExtents[i] = 0;
		}
		fpCollExtentsOffset[0] = fpCollExtentsOffset[1] = 0;

		numDamageStates = 0;
		currentDamageState = 0;
		numDamageHits = 0;
		numHitsToChangeState = 0;
		numHitsToDestroy = 0;
		fpDamageSwitchTimer = 0;
		damageAnimID = AnimData.eAnimIdle;
		instantDestructionHit = false;
		fpDamagePos[0] = fpDamagePos[1] = 0;

		grabbed = false;
		grabPriority = 0;
		isAbductionTarget = false;
		isTempAbductionTarget = false;
		abductType = -1;
		abductionGlowColor = cAbductionGlowColors[0];
		fpAbductionGlowPhase = 0;
		fpAbductionGlowFactor = 0;
		isKillTarget = false;
		numMissilesFiredAtMe = 0;
	}

	/** Unhook reference pointers and other tidy-up (may be recycled after calling this) */
	public void removeRefs(boolean forRecycle)
	{
		spawner = null;
		parentSpawner = null;
		lastCollidedObj = null;
	}

	/**
	 * Starts a pooled object: resets it, places it at pos, ties it to its spawner (null when it
	 * has none) and runs the class's own initNewObj().
	 */
	public void initNewObj(int[] pos, Spawner _spawner, int _subType)
	{
		reset();

		fpPos[0] = pos[0];
		fpPos[1] = pos[1];
		fpLastPos[0] = pos[0];
		fpLastPos[1] = pos[1];
		spawner = _spawner;
		subType = _subType;

		initNewObj();

		updateExtents();
	}

	/** Class-specific set up, run by initNewObj(pos, spawner, subType). */
	public void initNewObj()
	{
	}

	public boolean isHuman()
	{
		return false;
	}

	public boolean isAnimal()
	{
		return false;
	}

	public int getDrawLayer()
	{
		return drawLayer;
	}

	public void printDebugText(boolean force)
	{
	}

	/**
	 * Bit mask of the object classes that are people, for mission class masks.
	 */
	public static long getHumanFlags()
	{
		return (1L << World.eClassCivilian) | (1L << World.eClassFarmer) | (1L << World.eClassSoldier)
			| (1L << World.eClassCop) | (1L << World.eClassPolitician) | (1L << World.eClassCommando)
			| (1L << World.eClassScientist) | (1L << World.eClassRedneck) | (1L << World.eClassPresident);
	}

	/**
	 * Bits 0..numTypes-1 set, less the bits in exceptFlags.
	 */
	public static long getFlagAllTypesExcept(int numTypes, long exceptFlags)
	{
		return ((1L << numTypes) - 1) & ~exceptFlags;
	}

	/**
	 * The text shown when an object of this kind is abducted.
	 */
	public static String getFullAbductString(String name)
	{
		return name + " ABDUCTED!";
	}

	public String getAbductString()
	{
		return getFullAbductString("");
	}

	//////////////////////////////////////////////////
	// PROCESSING
	//////////////////////////////////////////////////

	/**
	 * Per-frame update after movement and collision: AI state, animation, extents and culling.
	 */
	public void process()
	{
		int dt = GameApp.fp_deltatime;

		framesSinceSpawned++;
		fpAIStateTime += dt;

		if (fpDamageSwitchTimer > 0)
		{
			fpDamageSwitchTimer -= dt;
			fpDamageSwitchTimer = (fpDamageSwitchTimer > 0) ? fpDamageSwitchTimer : 0;
		}

		updateAI();

		if (deleted)
			return;

		updateAnimation();

		updateExtents();

		updateCulling();
	}

	protected void updateAI()
	{
		switch (aiState)
		{
			case eAIStatePlayerControl: aiUpdateStatePlayerControl(); break;
			case eAIStateIdle:          aiUpdateStateIdle(); break;
			case eAIStateWander:        aiUpdateStateWander(); break;
			case eAIStateGrabbed:       aiUpdateStateGrabbed(); break;
			case eAIStateDropped:       aiUpdateStateDropped(); break;
			case eAIStateDead:          aiUpdateStateDead(); break;
			case eAIStateEvade:         aiUpdateStateEvade(); break;
			case eAIStateAttack:        aiUpdateStateAttack(); break;
		}
	}

	/**
	 * Sets the state before its enter function runs, so an enter function may move straight on to
	 * another state.
	 */
	public void setAIState(int newState)
	{
		aiState = newState;
		fpAIStateTime = 0;

		switch (newState)
		{
			case eAIStatePlayerControl: aiGotoStatePlayerControl(); break;
			case eAIStateIdle:          aiGotoStateIdle(); break;
			case eAIStateWander:        aiGotoStateWander(); break;
			case eAIStateGrabbed:       aiGotoStateGrabbed(); break;
			case eAIStateDropped:       aiGotoStateDropped(); break;
			case eAIStateDead:          aiGotoStateDead(); break;
			case eAIStateEvade:         aiGotoStateEvade(); break;
			case eAIStateAttack:        aiGotoStateAttack(); break;
		}
	}

	protected void aiGotoStatePlayerControl() {}
	protected void aiGotoStateIdle() {}
	protected void aiGotoStateWander() {}
	protected void aiGotoStateGrabbed() {}
	protected void aiGotoStateDropped() {}
	protected void aiGotoStateDead() {}
	protected void aiGotoStateEvade() {}
	protected void aiGotoStateAttack() {}

	protected void aiUpdateStatePlayerControl() {}
	protected void aiUpdateStateIdle() {}
	protected void aiUpdateStateWander() {}
	protected void aiUpdateStateGrabbed() {}
	protected void aiUpdateStateDropped() {}
	protected void aiUpdateStateDead() {}
	protected void aiUpdateStateEvade() {}
	protected void aiUpdateStateAttack() {}

	public boolean canBeGrabbed()
	{
		return false;
	}

	public boolean isBeingAbducted()
	{
		return grabbed && (GameLogic.player != null) && (GameLogic.player.grabbedObj == this) && isAbductionTarget;
	}

	protected void notifyMovedWhileGrabbed()
	{
	}

	protected void notifyPullAnchoredObj()
	{
	}

	public void notifyAbductKill()
	{
		requestDelete();
	}

	//////////////////////////////////////////////////
	// MOVEMENT
	//////////////////////////////////////////////////

	/**
	 * Integrates the accumulated force and the velocity over the frame. A resting object stays put
	 * until something gives it speed or pushes it.
	 */
	protected void updateMovement()
	{
		int dt = GameApp.fp_deltatime;

		if (atRest)
		{
			if (fpForce[0] != 0 || fpForce[1] != 0 || !isSpeedInRange(cfpWakeSpeed))
				wakeFromRest();
			else
			{
				fpVel[0] = fpVel[1] = 0;
				fpRotSpeed = 0;
				fpTorque = 0;
				refreshCollision();
				return;
			}
		}

		// force is applied as force / mass
		if (fpForce[0] != 0 || fpForce[1] != 0)
		{
			int fpInvMass = (fpMass > 0) ? (int)(0x100000000L / fpMass) : 0x00010000;
			fpVel[0] += (int)((((long)fpForce[0] * fpInvMass) >> 16) * dt >> 16);
			fpVel[1] += (int)((((long)fpForce[1] * fpInvMass) >> 16) * dt >> 16);
		}

		if (canRotate && fpTorque != 0)
		{
			int fpInertia = getInertia();
			long fpAngAccel = ((long)fpTorque << 16) / fpInertia;
			fpRotSpeed += (int)(((fpAngAccel * cfpRadiansToAngle) >> 16) * dt >> 16);
		}

		resetAllForce();

		fpPos[0] += (int)(((long)fpVel[0] * dt) >> 16);
		fpPos[1] += (int)(((long)fpVel[1] * dt) >> 16);

		if (fpRotSpeed != 0)
			fpRot = (fpRot + (int)(((long)fpRotSpeed * dt) >> 16)) & 0xffffff;

		refreshCollision();
	}

	/**
	 * Rotational inertia per unit of mass times mass, from the rough collision box (a solid box).
	 */
	private int getInertia()
	{
		int fpK2 = 0x00010000;
		if (collBody != null && collBody.numPrims > 0)
		{
			long r0 = collBody.primRough.r0;
			long r1 = collBody.primRough.r1;
			fpK2 = (int)(((r0 * r0 + r1 * r1) >> 16) / 3);
		}
		if (fpK2 < 0x00004000)
			fpK2 = 0x00004000;
		int fpInertia = (int)(((long)fpMass * fpK2) >> 16);
		return (fpInertia > 0) ? fpInertia : 1;
	}

	/**
	 * Force in mass units times metres per second squared, acting for this frame, at a world
	 * position (which turns it about the centre when the object can rotate).
	 */
	public void applyForce(int[] force, int[] pos)
	{
		fpForce[0] += force[0];
		fpForce[1] += force[1];

		if (canRotate && pos != null)
		{
			int rx = pos[0] - fpPos[0];
			int ry = pos[1] - fpPos[1];
			fpTorque += (int)(((long)rx * force[1]) >> 16) - (int)(((long)ry * force[0]) >> 16);
		}
	}

	public void resetAllForce()
	{
		fpForce[0] = fpForce[1] = 0;
		fpTorque = 0;
	}

	/**
	 * Air drag: the velocity loses cfpAirDrag of itself per second.
	 */
	public void applyDrag()
	{
		int k = (int)(((long)cfpAirDrag * GameApp.fp_deltatime) >> 16);
		fpVel[0] -= (int)(((long)fpVel[0] * k) >> 16);
		fpVel[1] -= (int)(((long)fpVel[1] * k) >> 16);
	}

	/**
	 * True when neither velocity component is faster than fpSpeed.
	 */
	public boolean isSpeedInRange(int fpSpeed)
	{
		return (fpVel[0] <= fpSpeed) && (fpVel[0] >= -fpSpeed) && (fpVel[1] <= fpSpeed) && (fpVel[1] >= -fpSpeed);
	}

	public void wakeFromRest()
	{
		atRest = false;
		fpRestTimer = 0;
	}

	/**
	 * Rest bookkeeping after collisions: an object that can rest, is held up by something and is
	 * nearly still for cfpRestTime goes to rest. The player, steered directly, never rests.
	 */
	public void updateRest()
	{
		if (!canRest || atRest || grabbed || collideType != eCollideDynamic || this == GameLogic.player)
		{
			fpRestTimer = 0;
			return;
		}

		int absRot = (fpRotSpeed < 0) ? -fpRotSpeed : fpRotSpeed;
		if (collSupported && isSpeedInRange(cfpRestSpeed) && absRot < cfpRestRotSpeed)
		{
			fpRestTimer += GameApp.fp_deltatime;
			if (fpRestTimer >= cfpRestTime)
			{
				atRest = true;
				fpVel[0] = fpVel[1] = 0;
				fpRotSpeed = 0;
			}
		}
		else
			fpRestTimer = 0;
	}

	public void setRotToPointInDirection(int[] dir)
	{
		if (dir[0] == 0 && dir[1] == 0)
			return;

		if (facingRight)
			fpRot = getRotFromDirection(dir);
		else
		{
			tempDir[0] = -dir[0];
			tempDir[1] = -dir[1];
			fpRot = getRotFromDirection(tempDir);
		}
	}

	public void setRotToPointInVelDirection()
	{
		setRotToPointInDirection(fpVel);
	}

	/**
	 * Angle that turns (1, 0) onto dir.
	 */
	public static int getRotFromDirection(int[] dir)
	{
		int x = dir[0];
		int y = dir[1];
		int len = VecMath.len2d(dir);
		if (len == 0)
			return 0;
		int ny = (int)(((long)y << 16) / len);
		int a = FixedPoint.asinLut(ny);
		if (x < 0)
			a = 0x00800000 - a;
		return a & 0xffffff;
	}

	/**
	 * Unit vector the object faces along, turned by its rotation.
	 */
	public void getForwardDir(int[] out)
	{
		int fpSin = FixedPoint.sinLut(fpRot);
		int fpCos = FixedPoint.sinLut(fpRot + 0x00400000);
		if (facingRight)
		{
			out[0] = fpCos;
			out[1] = fpSin;
		}
		else
		{
			out[0] = -fpCos;
			out[1] = -fpSin;
		}
	}

	/**
	 * Unit vector pointing out of the object's top, turned by its rotation.
	 */
	public void getUpDir(int[] out)
	{
		out[0] = FixedPoint.sinLut(fpRot);
		out[1] = -FixedPoint.sinLut(fpRot + 0x00400000);
	}

	/**
	 * Turns the object towards the floor normal (fpFloorNormal) at up to fpRate angle per second,
	 * slowing down within fpDampingRange of it.
	 */
	public void blendRotToFloorNormal(int fpRate, int fpDampingRange)
	{
		int a = FixedPoint.asinLut(fpFloorNormal[0]);
		if (fpFloorNormal[1] > 0)
			a = 0x00800000 - a;
		a &= 0xffffff;

		int step = (int)(((long)fpRate * GameApp.fp_deltatime) >> 16);
		fpRot = GameLogic.moveAngleWithDamping(fpRot, a, step, fpDampingRange, 0x2000);
	}

	/**
	 * World position of a point given in the object's own frame (mirrored when facing left, then
	 * scaled and turned). out may be local.
	 */
	public void transformPoint(int[] out, int[] local)
	{
		transformPoint(out, local[0], local[1]);
	}

	public void transformPoint(int[] out, int x, int y)
	{
		if (!facingRight)
			x = -x;

		x = (int)(((long)x * fpScale) >> 16);
		y = (int)(((long)y * fpScale) >> 16);

		if (fpRot != 0)
		{
			int fpSin = FixedPoint.sinLut(fpRot);
			int fpCos = FixedPoint.sinLut(fpRot + 0x00400000);
			int rx = (int)(((long)x * fpCos) >> 16) - (int)(((long)y * fpSin) >> 16);
			int ry = (int)(((long)x * fpSin) >> 16) + (int)(((long)y * fpCos) >> 16);
			x = rx;
			y = ry;
		}

		out[0] = fpPos[0] + x;
		out[1] = fpPos[1] + y;
	}

	public void transformPointX(int[] out, int x)
	{
		transformPoint(out, x, 0);
	}

	public void transformPointY(int[] out, int y)
	{
		transformPoint(out, 0, y);
	}

	public boolean isInsideRangeOfPoint(int[] point, int fpRange)
	{
		return isPointInsideRangeOfPoint(fpPos, point, fpRange);
	}

	public boolean isPointInsideRangeOfPoint(int[] a, int[] b, int fpRange)
	{
		long dx = (long)b[0] - a[0];
		long dy = (long)b[1] - a[1];
		return (dx * dx + dy * dy) <= ((long)fpRange * fpRange);
	}

	/**
	 * Unit direction to fire along from fromPos, at fpSpeed, to meet a target moving steadily at
	 * targetVel. The meeting time is found by refining the flight time twice.
	 */
	public void getInterceptDirection(int[] out, int[] fromPos, int fpSpeed, int[] targetPos, int[] targetVel)
	{
		int aimX = targetPos[0];
		int aimY = targetPos[1];

		if (fpSpeed > 0)
		{
			for (int i = 0; i < 2; i++)
			{
				tempDir[0] = aimX - fromPos[0];
				tempDir[1] = aimY - fromPos[1];
				int fpDist = VecMath.len2d(tempDir);
				int fpTime = (int)(((long)fpDist << 16) / fpSpeed);
				aimX = targetPos[0] + (int)(((long)targetVel[0] * fpTime) >> 16);
				aimY = targetPos[1] + (int)(((long)targetVel[1] * fpTime) >> 16);
			}
		}

		out[0] = aimX - fromPos[0];
		out[1] = aimY - fromPos[1];
		VecMath.norm2d(out, out);
	}

	//////////////////////////////////////////////////
	// GROUND
	//////////////////////////////////////////////////

	/**
	 * Distance from the object down to the ground below it; negative when it is sunk in. With
	 * fromBottom the distance is taken from the bottom of the collision body, otherwise from
	 * fpPos. mapOnly leaves objects out; includeDynamic also counts moving objects as ground.
	 * World.ghReq holds the hit (floor layer, object, position) afterwards, and fpFloorNormal the
	 * ground's normal.
	 */
	public int getHeightAboveGround(boolean fromBottom, boolean mapOnly, boolean includeDynamic)
	{
		int fpRef = fpPos[1];
		groundTestPos[0] = fpPos[0];
		groundTestPos[1] = fpPos[1];

		if (fromBottom && collBody != null && collBody.numPrims > 0)
		{
			fpRef = collBody.primRough.pmax[1];
			groundTestPos[1] = collBody.primRough.pmin[1];
			if (groundTestPos[1] > fpRef - cfpGroundTestMargin)
				groundTestPos[1] = fpRef - cfpGroundTestMargin;
		}

		int reqFlags = CollRequest.eFlagGetPos | CollRequest.eFlagGetNormal | CollRequest.eFlagTestMap;
		if (!mapOnly)
			reqFlags |= CollRequest.eFlagGetObj | CollRequest.eFlagTestStaticObjs;
		if (includeDynamic)
			reqFlags |= CollRequest.eFlagGetObj | CollRequest.eFlagTestDynamicObjs;

		int fpGroundY = world.getGroundHeight(groundTestPos, reqFlags, -1, uid);

		if (world.ghReq.hit)
		{
			fpFloorNormal[0] = world.ghReq.fpHitNormal[0];
			fpFloorNormal[1] = world.ghReq.fpHitNormal[1];
			if (fpFloorNormal[0] == 0 && fpFloorNormal[1] == 0)
				fpFloorNormal[1] = -0x00010000;
		}
		else
		{
			fpFloorNormal[0] = 0;
			fpFloorNormal[1] = -0x00010000;
		}

		return fpGroundY - fpRef;
	}

	/**
	 * Drops (or lifts) the object onto the ground below it, if there is any.
	 */
	public void snapToGround(boolean fromBottom, boolean mapOnly, boolean includeDynamic)
	{
		int h = getHeightAboveGround(fromBottom, mapOnly, includeDynamic);

		if (world.ghReq.hit)
		{
			fpPos[1] += h;
			fpLastPos[1] = fpPos[1];
			refreshCollision();
		}
	}

	//////////////////////////////////////////////////
	// ANIMATION
	//////////////////////////////////////////////////

	public void setAnimState(int newState)
	{
		if (newState != animState)
			setAnimStateInternal(newState);
	}

	protected void setAnimStateInternal(int newState)
	{
		animState = newState;
		fpAnimStateTime = 0;

		if (newState > 0 && newState < cAnimStateAnimID.length)
			playAnim(cAnimStateAnimID[newState], cAnimStateLoops[newState], false, false);
	}

	/**
	 * Starts the logical anim id (AnimData.eAnim*) of the object's anim set. A set without that
	 * anim plays its first one.
	 */
	public void playAnim(int id, boolean loop, boolean pingPong, boolean reverse)
	{
		if (animSet < 0 || animSet >= AnimData.eNumAnimSets)
			return;

		ImageSequence[] seqs = AnimData.animSets[animSet];
		if (seqs == null || seqs.length == 0)
			return;

		int idx = AnimData.findAnim(animSet, id);
		if (idx < 0 || idx >= seqs.length)
			idx = 0;
		if (seqs[idx] == null)
			return;

		boolean flipped = animSprite.flipped;
		animSprite.startAnim(seqs[idx], idx, loop, pingPong, reverse, 0x00010000);
		animSprite.flipped = flipped;
	}

	public boolean checkAnimFinished()
	{
		return (animSprite.playFlags & AnimSprite.flagAnimFinished) != 0;
	}

	protected void updateAnimation()
	{
		int dt = GameApp.fp_deltatime;

		fpAnimStateTime += dt;

		if (!hidden)
		{
			if (fpAnimScaleRate != 0x00010000)
				dt = (int)(((long)dt * fpAnimScaleRate) >> 16);

			animSprite.animate(dt);
		}
	}

	//////////////////////////////////////////////////
	// DRAWING
	//////////////////////////////////////////////////

	public void paint(fgolGraphics g)
	{
		if (animSprite.gfx == null)
			return;

		TiledLevel.worldToScreenPos(tempPos, fpPos);

		animSprite.flipped = !facingRight;
		animSprite.fpRot = fpRot;
		animSprite.fpScale = (int)(((long)fpScale * TiledLevel.fpCameraZoomScale) >> 16);
		animSprite.tintColor = tintColor | ((fpFadeAlpha >= 0x00010000) ? 0xff000000 : (((fpFadeAlpha * 255) >> 16) << 24));
		animSprite.blendMode = 0;
		animSprite.paint(g, tempPos[0], tempPos[1]);

		checkAndPaintKillCursor(g);
	}

	/**
	 * Paints spr again at the screen position, added on in color.
	 */
	public void drawTintedOverlay(fgolGraphics g, AnimSprite spr, int[] screenPos, int color)
	{
		int oldTint = spr.tintColor;
		int oldBlend = spr.blendMode;

		spr.tintColor = color | 0xff000000;
		spr.blendMode = 1;
		spr.paint(g, screenPos[0], screenPos[1]);

		spr.tintColor = oldTint;
		spr.blendMode = oldBlend;
	}

	/**
	 * Draws the bobbing kill arrow (people) or destroy arrow (everything else) over a kill target.
	 */
	public void checkAndPaintKillCursor(fgolGraphics g)
	{
		if (!isKillTarget || deleted)
			return;

		ImageSequence gfx = (objType == 2) ? GameScreen.gfxKillArrow : GameScreen.gfxDestroyArrow;
		if (gfx == null)
			return;

		AnimSprite.resetTintColor(g);

		int fpTop = (collBody != null && collBody.numPrims > 0) ? collBody.primRough.pmin[1] : fpSpriteExtents[1];
		int fpBob = FixedPoint.sinLut((game != null) ? (game.gameTime << 13) : 0);

		tempPos[0] = fpPos[0];
		tempPos[1] = fpTop - cfpKillArrowBobRange - (int)(((long)cfpKillArrowBobRange * fpBob) >> 16);
		TiledLevel.worldToScreenPos(tempPos, tempPos);

		g.setBlendMode(1);
		gfx.drawImageScaled(g, 0, tempPos[0], tempPos[1] - gfx.getRectHeight(0), TiledLevel.fpCameraZoomScale, 0);
		AnimSprite.lastBlendMode = 1;
	}

	//////////////////////////////////////////////////
	// EXTENTS
	//////////////////////////////////////////////////

	public void initExtents(boolean useCurrent)
	{
		initSpriteExtents(useCurrent);
		initCollExtents(useCurrent);
	}

	/**
	 * useCurrent keeps the frame now shown; otherwise the sprite is measured on its first frame.
	 */
	public void initSpriteExtents(boolean useCurrent)
	{
		int frame = animSprite.frame;
		if (!useCurrent)
			animSprite.frame = 0;
		getSpriteExtents(fpSpriteExtents);
		animSprite.frame = frame;
	}

	/**
	 * The collision extents are the rough collision box (or the sprite when there is no body),
	 * kept as a size plus the offset of its centre from fpPos.
	 */
	public void initCollExtents(boolean useCurrent)
	{
		if (collBody != null && collBody.numPrims > 0)
		{
			CollPrimitive r = collBody.primRough;
			fpCollExtents[2] = r.pmax[0] - r.pmin[0];
			fpCollExtents[3] = r.pmax[1] - r.pmin[1];
			fpCollExtentsOffset[0] = r.p0[0] - fpPos[0];
			fpCollExtentsOffset[1] = r.p0[1] - fpPos[1];
		}
		else
		{
			fpCollExtents[2] = fpSpriteExtents[2];
			fpCollExtents[3] = fpSpriteExtents[3];
			fpCollExtentsOffset[0] = (fpSpriteExtents[0] + (fpSpriteExtents[2] >> 1)) - fpPos[0];
			fpCollExtentsOffset[1] = (fpSpriteExtents[1] + (fpSpriteExtents[3] >> 1)) - fpPos[1];
		}
		updateCollExtents();
	}

	public void updateExtents()
	{
		getSpriteExtents(fpSpriteExtents);
		updateCollExtents();
	}

	private void updateCollExtents()
	{
		if (collBody != null && collBody.numPrims > 0)
		{
			CollPrimitive r = collBody.primRough;
			fpCollExtents[0] = r.pmin[0];
			fpCollExtents[1] = r.pmin[1];
			fpCollExtents[2] = r.pmax[0] - r.pmin[0];
			fpCollExtents[3] = r.pmax[1] - r.pmin[1];
		}
		else
		{
			fpCollExtents[0] = fpPos[0] + fpCollExtentsOffset[0] - (fpCollExtents[2] >> 1);
			fpCollExtents[1] = fpPos[1] + fpCollExtentsOffset[1] - (fpCollExtents[3] >> 1);
		}
	}

	/**
	 * The world rect the sprite covers at fpPos, turned and scaled.
	 */
	public void getSpriteExtents(int[] out)
	{
		out[0] = fpPos[0];
		out[1] = fpPos[1];
		out[2] = 0;
		out[3] = 0;

		if (animSprite.gfx != null)
		{
			getImageRect(out, animSprite.gfx, animSprite.frame, fpPos, fpRot, fpScale);
		}
	}

	/**
	 * Grows rect to take in spr drawn at pos.
	 */
	public void addSpriteExtents(int[] rect, AnimSprite spr, int[] pos, int rot, int scale)
	{
		if (spr != null && spr.gfx != null)
			addSpriteExtents(rect, spr.gfx, spr.frame, pos, rot, scale);
	}

	public void addSpriteExtents(int[] rect, ImageSequence gfx, int frame, int[] pos, int rot, int scale)
	{
		if (gfx == null)
			return;

		getImageRect(tempExt, gfx, frame, pos, rot, scale);

		int x0 = (rect[0] < tempExt[0]) ? rect[0] : tempExt[0];
		int y0 = (rect[1] < tempExt[1]) ? rect[1] : tempExt[1];
		int x1 = ((rect[0] + rect[2]) > (tempExt[0] + tempExt[2])) ? (rect[0] + rect[2]) : (tempExt[0] + tempExt[2]);
		int y1 = ((rect[1] + rect[3]) > (tempExt[1] + tempExt[3])) ? (rect[1] + rect[3]) : (tempExt[1] + tempExt[3]);

		rect[0] = x0;
		rect[1] = y0;
		rect[2] = x1 - x0;
		rect[3] = y1 - y0;
	}

	private static void getImageRect(int[] out, ImageSequence gfx, int frame, int[] pos, int rot, int scale)
	{
		if (frame < 0 || frame >= gfx.numFrames)
			frame = 0;

		int w = (int)(((long)gfx.getRectWidth(frame) * TiledLevel.cfpMetresPerScreenPixelX * scale) >> 16);
		int h = (int)(((long)gfx.getRectHeight(frame) * TiledLevel.cfpMetresPerScreenPixelY * scale) >> 16);

		if (rot != 0)
		{
			int fpSin = FixedPoint.sinLut(rot);
			int fpCos = FixedPoint.sinLut(rot + 0x00400000);
			fpSin = (fpSin < 0) ? -fpSin : fpSin;
			fpCos = (fpCos < 0) ? -fpCos : fpCos;
			int rw = (int)(((long)w * fpCos + (long)h * fpSin) >> 16);
			int rh = (int)(((long)w * fpSin + (long)h * fpCos) >> 16);
			w = rw;
			h = rh;
		}

		out[0] = pos[0] - (w >> 1);
		out[1] = pos[1] - (h >> 1);
		out[2] = w;
		out[3] = h;
	}

	public static boolean rectsOverlap(int[] a, int[] b)
	{
		return (a[0] <= b[0] + b[2]) && (b[0] <= a[0] + a[2]) && (a[1] <= b[1] + b[3]) && (b[1] <= a[1] + a[3]);
	}

	public boolean spriteExtentsTestRect(int[] rect)
	{
		return rectsOverlap(fpSpriteExtents, rect);
	}

	public boolean spriteExtentsTestObj(GameObj obj)
	{
		return rectsOverlap(fpSpriteExtents, obj.fpSpriteExtents);
	}

	public boolean collExtentsTestObj(GameObj obj)
	{
		return rectsOverlap(fpCollExtents, obj.fpCollExtents);
	}

	//////////////////////////////////////////////////
	// CULLING AND DELETION
	//////////////////////////////////////////////////

	/**
	 * onScreen follows the visible rect. Once outside the spawner cull rect the object is culled
	 * (its spawner keeps it to bring back later), unless fpNoCullTimer is still running. The
	 * player and road parts (whose spawners the road manager switches, see
	 * Spawner.overrideSpawning) are never culled here.
	 */
	protected void updateCulling()
	{
		onScreen = rectsOverlap(fpSpriteExtents, game.rectVisible);

		if (fpNoCullTimer > 0)
		{
			fpNoCullTimer -= GameApp.fp_deltatime;
			return;
		}

		if (this == GameLogic.player || (spawner != null && spawner.overrideSpawning()))
			return;

		if (!rectsOverlap(fpSpriteExtents, game.rectCullSpawner))
			forceCull();
	}

	/**
	 * Removes the object as culled rather than destroyed.
	 */
	public void forceCull()
	{
		if (deleted)
			return;

		if (spawner != null)
			spawner.notifyObjCulled(this);

		if (parentSpawner != null)
			parentSpawner.notifyChildObjCulled(this);

		requestDelete();
	}

	/**
	 * Marks the object deleted. It leaves the collision world now and the object list at the end
	 * of the frame (World.refreshGameObjList), when it goes back to its pool.
	 */
	public void requestDelete()
	{
		if (deleted)
			return;

		deleted = true;

		removeFromCollWorld();

		if (spawner != null)
			spawner.notifyObjDeleted(this);

		if (grabbed && GameLogic.player != null && GameLogic.player.grabbedObj == this)
			GameLogic.player.notifyGrabbedObjDeleted();
		grabbed = false;
	}

	public boolean isInCollWorld()
	{
		return inCollWorld;
	}

	public void removeFromCollWorld()
	{
		world.removeObjFromCollWorld(this);
	}

	public void refreshCollision()
	{
		if (collBody != null && collBody.numPrims > 0)
			collBody.refresh(fpPos, fpRot, fpScale, !facingRight);
	}

	public CollPrimitive[] getCollData()
	{
		return getCollData((currentDamageState > 0) ? currentDamageState : 0);
	}

	public CollPrimitive[] getCollData(int damageState)
	{
		if (animSet < 0)
			return null;
		return CollData.get(animSet, damageState);
	}

	/**
	 * Anything solid and moving found overlapping a freshly placed object is destroyed.
	 */
	public void checkTelefrag()
	{
		if (collBody == null || collBody.numPrims == 0)
			return;

		int num = world.gatherObjectsInAABB(foundObjList, collBody.primRough.pmin, collBody.primRough.pmax, -1);
		for (int i = 0; i < num; i++)
		{
			GameObj obj = foundObjList[i];
			if (obj == this || obj.deleted || obj.collideType != eCollideDynamic || obj.objType == 1)
				continue;

			tempReq.set(CollRequest.cReqBooleanObjOnly, -1, uid);
			if (collBody.collTest(tempReq, obj.collBody))
				obj.requestDelete();
		}
	}

	public void checkSpawnRandomCrystal()
	{
		if (spawner != null)
			spawner.checkSpawnRandomCrystal(fpPos);
	}

	public void storeLastCollidedObjDetails(GameObj obj)
	{
		lastCollidedObj = obj;
	}

	//////////////////////////////////////////////////
	// COLLISION RESPONSE AND DAMAGE
	//////////////////////////////////////////////////

	/**
	 * Told of each contact before it is resolved. hitObj is null for the level itself; the
	 * pair's normal pushes pair.objs[0] out.
	 */
	public void notifyCollision(GameObj hitObj, CollContactPair pair)
	{
	}

	/**
	 * Runs once a frame after the collisions: the hardest impact of the frame becomes collision
	 * damage.
	 */
	public void processCollDamage()
	{
		if (fpCollDamage > 0 || gotDeepCollision)
			inflictCollDamage(fpCollDamage);

		fpCollDamage = 0;
	}

	public void inflictCollDamage(int damage)
	{
		if (numHitsToDestroy <= 0 || deleted)
			return;

		if (gotDeepCollision || instantDestructionHit)
		{
			registerDamage(numHitsToDestroy, false, false, fpPos);
		}
		else if (damage >= cfpMinCollDamage)
		{
			int hits = damage / cfpCollDamagePerHit;
			registerDamage((hits > 0) ? hits : 1, false, false, fpPos);
		}
	}

	public void inflictPointDamage(int damage, boolean bulletHit, boolean heliBladeHit, boolean explosionHit, int[] fpHitPos)
	{
		if (numHitsToDestroy <= 0 || deleted)
			return;

		int hits = damage / cfpPointDamagePerHit;
		registerDamage((hits > 0) ? hits : 1, bulletHit, explosionHit, fpHitPos);
	}

	/**
	 * Adds hits. Below numHitsToChangeState a hit only flashes; from there each hit moves to the
	 * next damage state, and numHitsToDestroy (or an instant destruction hit) jumps to the last.
	 */
	private void registerDamage(int hits, boolean bulletHit, boolean explosionHit, int[] fpHitPos)
	{
		if (fpHitPos != null)
		{
			fpDamagePos[0] = fpHitPos[0];
			fpDamagePos[1] = fpHitPos[1];
		}
		else
		{
			fpDamagePos[0] = fpPos[0];
			fpDamagePos[1] = fpPos[1];
		}

		numDamageHits += hits;

		boolean straightToLast = instantDestructionHit || (numDamageHits >= numHitsToDestroy);
		boolean flashOnly = !straightToLast && (numDamageHits < numHitsToChangeState);

		triggerNextDamageState(straightToLast, flashOnly, bulletHit, explosionHit, fpDamagePos);
	}

	public void initDamageStates(int numSubStates)
	{
		numDamageStates = numSubStates + 1;
		currentDamageState = 0;
		numDamageHits = 0;
		fpDamageSwitchTimer = 0;
		damageAnimID = (animSet >= 0 && AnimData.findAnim(animSet, AnimData.eAnimDamage) >= 0) ? AnimData.eAnimDamage : AnimData.eAnimIdle;
	}

	public void triggerNextDamageState(boolean straightToLastState, boolean flashOnly, boolean bulletHit, boolean explosionHit, int[] fpHitPos)
	{
		if (fpDamageSwitchTimer > 0 || flashOnly)
			return;

		if (straightToLastState)
			currentDamageState = numDamageStates - 1;

		triggerNextDamageStateInternal(cfpDamageSwitchTime);
	}

	/**
	 * Steps to the next damage state. Going past the last one finishes the object.
	 */
	public void triggerNextDamageStateInternal(int fpRestartTimer)
	{
		fpDamageSwitchTimer = fpRestartTimer;
		currentDamageState++;

		if (currentDamageState >= numDamageStates)
		{
			onDamageStateChanged(true);
		}
		else
		{
			refreshDamageAnim();
			onDamageStateChanged(false);
		}
	}

	/**
	 * Shows the damage state: a frame of the idle anim, or of the damage anim once damaged.
	 */
	protected void refreshDamageAnim()
	{
		if (damageAnimID == AnimData.eAnimIdle)
		{
			animSprite.setFrame(currentDamageState);
			animSprite.pause(true);
		}
		else if (currentDamageState > 0)
		{
			playAnim(damageAnimID, false, false, false);
			if (animSprite.gfx != null)
			{
				int frame = currentDamageState - 1;
				animSprite.setFrame((frame < animSprite.gfx.numFrames) ? frame : (animSprite.gfx.numFrames - 1));
			}
			animSprite.pause(true);
		}
	}

	protected void onDamageStateChanged(boolean finished)
	{
	}

	public boolean shouldSaveDamage()
	{
		return false;
	}

	/**
	 * Brings back damage taken before the object was culled.
	 */
	public void preDamage(int newNumDamageHits)
	{
		numDamageHits = newNumDamageHits;

		if (numDamageStates > 1 && numHitsToChangeState > 0 && numDamageHits >= numHitsToChangeState)
		{
			int state = numDamageHits - numHitsToChangeState + 1;
			currentDamageState = (state < numDamageStates - 1) ? state : (numDamageStates - 1);
			refreshDamageAnim();
			if (collBody != null && collBody.primSource != null)
			{
				collBody.initInstance(getCollData(), this);
				refreshCollision();
			}
			initExtents(true);
		}
	}

	//////////////////////////////////////////////////
	// ABDUCTION AND TARGETING
	//////////////////////////////////////////////////

	/**
	 * A type of -1 stops the object being an abduction target.
	 */
	public void setAbductionTarget(int _abductType)
	{
		abductType = _abductType;
		isAbductionTarget = (_abductType >= 0);
		if (isAbductionTarget)
			abductionGlowColor = cAbductionGlowColors[_abductType % cAbductionGlowColors.length];
	}

	/**
	 * Forced abduction of a whole class: the object becomes abductable for now, or goes back.
	 */
	public void setTempAbductable(boolean on)
	{
		if (on)
		{
			if (!isAbductionTarget)
			{
				isTempAbductionTarget = true;
				enableTempAbductable();
			}
		}
		else if (isTempAbductionTarget)
		{
			// the class's own values are put back after the abduction values are dropped
			isTempAbductionTarget = false;
			setAbductionTarget(-1);
			disableTempAbductable();
		}
	}

	public void enableTempAbductable()
	{
	}

	public void disableTempAbductable()
	{
	}

	public void setKillTarget(boolean on)
	{
		isKillTarget = on;
	}

	//////////////////////////////////////////////////
	// SAVING
	//////////////////////////////////////////////////

	/**
	 * loadState reads the fields in this order. The sprite is saved only for objects with an anim
	 * set; spawners are saved by index.
	 */
	public void saveState(DataOutputStream dos) throws IOException
	{
		dos.writeInt(objType);
		dos.writeInt(subType);
		dos.writeInt(uid);
		dos.writeInt(material);
		dos.writeInt(drawLayer);
		dos.writeInt(Spawner.manager.getSpawnerIndex(spawner));
		dos.writeInt(Spawner.manager.getSpawnerIndex(parentSpawner));

		GameApp.outputStreamWriteIntArray(dos, fpPos);
		GameApp.outputStreamWriteIntArray(dos, fpVel);
		GameApp.outputStreamWriteIntArray(dos, fpLastPos);
		GameApp.outputStreamWriteIntArray(dos, fpLocalPos);
		dos.writeInt(fpLocalRot);
		dos.writeInt(fpRot);
		dos.writeInt(fpRotSpeed);
		dos.writeInt(fpScale);
		dos.writeInt(fpMass);
		GameApp.outputStreamWriteIntArray(dos, fpFloorNormal);
		dos.writeInt(facingRight ? 1 : 0);
		dos.writeInt(canRotate ? 1 : 0);
		dos.writeInt(canRest ? 1 : 0);
		dos.writeInt(atRest ? 1 : 0);
		dos.writeInt(fpRestTimer);

		dos.writeInt(animSet);
		dos.writeInt(animState);
		dos.writeInt(fpAnimStateTime);
		dos.writeInt(fpAnimScaleRate);
		if (animSet >= 0)
			animSprite.saveState(dos);
		dos.writeInt(tintColor);
		dos.writeInt(fpFadeAlpha);
		dos.writeInt(hidden ? 1 : 0);
		dos.writeInt(onScreen ? 1 : 0);

		dos.writeInt(aiState);
		dos.writeInt(fpAIStateTime);
		dos.writeInt(framesSinceSpawned);
		dos.writeInt(fpNoCullTimer);

		dos.writeInt(inCollWorld ? 1 : 0);
		dos.writeInt(collideType);
		dos.writeInt(collideTypeFlags);
		dos.writeInt(fpDamageInflictScaleModifier);

		GameApp.outputStreamWriteIntArray(dos, fpSpriteExtents);
		GameApp.outputStreamWriteIntArray(dos, fpCollExtents);
		GameApp.outputStreamWriteIntArray(dos, fpCollExtentsOffset);

		dos.writeInt(numDamageStates);
		dos.writeInt(currentDamageState);
		dos.writeInt(numDamageHits);
		dos.writeInt(numHitsToChangeState);
		dos.writeInt(numHitsToDestroy);
		dos.writeInt(fpDamageSwitchTimer);
		dos.writeInt(damageAnimID);
		dos.writeInt(instantDestructionHit ? 1 : 0);
		GameApp.outputStreamWriteIntArray(dos, fpDamagePos);

		dos.writeInt(grabbed ? 1 : 0);
		dos.writeInt(grabPriority);
		dos.writeInt(isAbductionTarget ? 1 : 0);
		dos.writeInt(isTempAbductionTarget ? 1 : 0);
		dos.writeInt(abductType);
		dos.writeInt(abductionGlowColor);
		dos.writeInt(fpAbductionGlowPhase);
		dos.writeInt(fpAbductionGlowFactor);
		dos.writeInt(isKillTarget ? 1 : 0);
		dos.writeInt(numMissilesFiredAtMe);
	}

	public void loadState(DataInputStream dis) throws IOException
	{
		objType = dis.readInt();
		subType = dis.readInt();
		uid = dis.readInt();
		material = dis.readInt();
		drawLayer = dis.readInt();
		spawner = Spawner.manager.getSpawnerByIndex(dis.readInt());
		parentSpawner = Spawner.manager.getSpawnerByIndex(dis.readInt());

		GameApp.inputStreamReadIntArray(dis, fpPos);
		GameApp.inputStreamReadIntArray(dis, fpVel);
		GameApp.inputStreamReadIntArray(dis, fpLastPos);
		GameApp.inputStreamReadIntArray(dis, fpLocalPos);
		fpLocalRot = dis.readInt();
		fpRot = dis.readInt();
		fpRotSpeed = dis.readInt();
		fpScale = dis.readInt();
		fpMass = dis.readInt();
		GameApp.inputStreamReadIntArray(dis, fpFloorNormal);
		facingRight = dis.readInt() != 0;
		canRotate = dis.readInt() != 0;
		canRest = dis.readInt() != 0;
		atRest = dis.readInt() != 0;
		fpRestTimer = dis.readInt();

		animSet = dis.readInt();
		animState = dis.readInt();
		fpAnimStateTime = dis.readInt();
		fpAnimScaleRate = dis.readInt();
		if (animSet >= 0)
			animSprite.loadState(dis, AnimData.animSets[animSet]);
		tintColor = dis.readInt();
		fpFadeAlpha = dis.readInt();
		hidden = dis.readInt() != 0;
		onScreen = dis.readInt() != 0;

		aiState = dis.readInt();
		fpAIStateTime = dis.readInt();
		framesSinceSpawned = dis.readInt();
		fpNoCullTimer = dis.readInt();

		boolean wasInCollWorld = dis.readInt() != 0;
		if (wasInCollWorld)
			world.insertObjToCollWorld(this);
		else
			world.removeObjFromCollWorld(this);
		collideType = dis.readInt();
		collideTypeFlags = dis.readInt();
		fpDamageInflictScaleModifier = dis.readInt();

		GameApp.inputStreamReadIntArray(dis, fpSpriteExtents);
		GameApp.inputStreamReadIntArray(dis, fpCollExtents);
		GameApp.inputStreamReadIntArray(dis, fpCollExtentsOffset);

		numDamageStates = dis.readInt();
		currentDamageState = dis.readInt();
		numDamageHits = dis.readInt();
		numHitsToChangeState = dis.readInt();
		numHitsToDestroy = dis.readInt();
		fpDamageSwitchTimer = dis.readInt();
		damageAnimID = dis.readInt();
		instantDestructionHit = dis.readInt() != 0;
		GameApp.inputStreamReadIntArray(dis, fpDamagePos);

		grabbed = dis.readInt() != 0;
		grabPriority = dis.readInt();
		isAbductionTarget = dis.readInt() != 0;
		isTempAbductionTarget = dis.readInt() != 0;
		abductType = dis.readInt();
		abductionGlowColor = dis.readInt();
		fpAbductionGlowPhase = dis.readInt();
		fpAbductionGlowFactor = dis.readInt();
		isKillTarget = dis.readInt() != 0;
		numMissilesFiredAtMe = dis.readInt();

		deleted = false;
		resetAllForce();
	}
}
