package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.platform.graphics.fgolGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A piece thrown out when something breaks. Pieces fly out from the break, fall, bounce off the
 * level and fade away; they touch nothing else. Each frame of a debris anim is one piece: a frame
 * of -1 picks one of the small pieces (the first cNumSmallFrames), 6 and 7 are the large ones.
 */
public class ObjDebris extends GameObj
{
	// kinds of motion (the behaviour argument of spawn)
	public static final int eBehaviourPiece = 0;
	public static final int eBehaviourRoll = 1;
	public static final int eBehaviourChunk = 2;

	/**
	 * Anim set of each debris type (the first argument of spawn).
	 */
	public static final int[] cDebrisAnimSets =
	{
		9,      // 0 red car
		10,     // 1 glass
		11,     // 2 metal
		23,     // 3 tank
		24,     // 4 boulder
		25,     // 5 building
		26,     // 6 leaves
		27,     // 7 tree
		29,     // 8 saucer
		11,     // 9 saucer fragments
		38,     // 10 tank turret
		39,     // 11 tank gun
		63,     // 12 trailer
		64,     // 13 big boulder
		65,     // 14 bail
		53,     // 15 tractor
		55,     // 16 fuel truck
		66,     // 17 fuel truck chunk
		10,     // 18 sign glass
		84,     // 19 glass bottle
		116,    // 20 army truck
		115,    // 21 army jeep
		117,    // 22 cop car
		118,    // 23 corvette
		119,    // 24 mob car
		120,    // 25 pickup
		121,    // 26 pontiac
		123,    // 27 sedan
		124,    // 28 army helicopter
		112,    // 29 army helicopter nose
		113,    // 30 army helicopter tail
		114,    // 31 army helicopter rotor
		122,    // 32 missile launcher
		109,    // 33 donut sign
	};

	public static final int cNumSmallFrames = 6;
	public static final int cMaxDebris = 48;
	public static final int cMaxDebrisCrapDevice = 24;

	public static final int cfpGravity = FixedPoint.stringToFP("50");
	public static final int cfpSpeedMinX = FixedPoint.stringToFP("4");
	public static final int cfpSpeedMaxX = FixedPoint.stringToFP("16");
	public static final int cfpSpeedMinUp = FixedPoint.stringToFP("8");
	public static final int cfpSpeedMaxUp = FixedPoint.stringToFP("24");
	public static final int cfpMaxSpin = 0x01000000;                        // one turn per second
	public static final int cfpBounce = FixedPoint.stringToFP("0.4");
	public static final int cfpChunkBounce = FixedPoint.stringToFP("0.2");
	public static final int cfpGroundFriction = FixedPoint.stringToFP("0.3");
	public static final int cfpSettleSpeed = FixedPoint.stringToFP("1.5");
	public static final int cfpLifeMin = FixedPoint.stringToFP("1.5");
	public static final int cfpLifeMax = FixedPoint.stringToFP("2.5");
	public static final int cfpChunkLifeMin = FixedPoint.stringToFP("3");
	public static final int cfpChunkLifeMax = FixedPoint.stringToFP("4");
	public static final int cfpFadeTime = FixedPoint.stringToFP("0.5");
	public static final int cfpLandingOffset = FixedPoint.stringToFP("0.125");

	/**
	 * Live pieces, capped at cMaxDebris so a big explosion cannot flood the world.
	 */
	public static int numActive = 0;

	// spawn hand-off, read by initNewObj
	private static int spawnFrame;
	private static int spawnBehaviour;
	private static int spawnTint;
	private static int spawnScale;

	private static int[] spawnPos = new int[2];
	private static CollRequest rayReq = new CollRequest();

	public int behaviour;
	public int overlayTint;
	public int fpLifeTime;
	public boolean settled;
	public boolean counted;

	public ObjDebris()
	{
	}

	public void reset()
	{
		super.reset();

		behaviour = eBehaviourPiece;
		overlayTint = 0;
		fpLifeTime = 0;
		settled = false;
	}

	/**
	 * Called at the start of each game, when the world holds no debris.
	 */
	public static void initLevel()
	{
		numActive = 0;
	}

	public static void spawn(int type, int count, int[] fpPos, int fpSpreadX, int fpSpreadY, int fpScale, int frame)
	{
		spawn(type, count, fpPos, fpSpreadX, fpSpreadY, fpScale, frame, eBehaviourPiece, 0);
	}

	/**
	 * Throws out count pieces of the debris type from random points within fpSpreadX and fpSpreadY
	 * of fpPos. tint, when not 0, is added over each piece.
	 */
	public static void spawn(int type, int count, int[] fpPos, int fpSpreadX, int fpSpreadY, int fpScale, int frame, int behaviour, int tint)
	{
		if (type < 0 || type >= cDebrisAnimSets.length)
			return;

		int max = GameApp.crapDevice ? cMaxDebrisCrapDevice : cMaxDebris;

		for (int i = 0; i < count; i++)
		{
			if (numActive >= max)
				break;

			spawnPos[0] = fpPos[0] + ((fpSpreadX > 0) ? GameLogic.randRange(-fpSpreadX, fpSpreadX) : 0);
			spawnPos[1] = fpPos[1] + ((fpSpreadY > 0) ? GameLogic.randRange(-fpSpreadY, fpSpreadY) : 0);

			spawnFrame = frame;
			spawnBehaviour = behaviour;
			spawnTint = tint;
			spawnScale = fpScale;

			GameObj obj = world.allocateGameObj(World.eClassDebris);
			obj.initNewObj(spawnPos, null, type);
		}
	}

	public void initNewObj()
	{
		numActive++;
		counted = true;

		objType = 0;
		collideType = 0;

		behaviour = spawnBehaviour;
		overlayTint = spawnTint;
		fpScale = (spawnScale > 0) ? spawnScale : 0x00010000;

		animSet = cDebrisAnimSets[subType];
		animState = 0;
		setAnimState(1);

		if (animSprite.gfx != null)
		{
			int numFrames = animSprite.gfx.numFrames;
			int frame = spawnFrame;
			if (frame < 0)
			{
				int numSmall = (numFrames < cNumSmallFrames) ? numFrames : cNumSmallFrames;
				frame = GameLogic.randRange(0, numSmall - 1);
			}
			animSprite.setFrame((frame < numFrames) ? frame : (numFrames - 1));
		}
		animSprite.pause(true);

		facingRight = GameLogic.randBoolean();
		fpRot = GameLogic.randAngle();

		fpVel[0] = GameLogic.randRange(cfpSpeedMinX, cfpSpeedMaxX);
		if (GameLogic.randBoolean())
			fpVel[0] = -fpVel[0];
		fpVel[1] = -GameLogic.randRange(cfpSpeedMinUp, cfpSpeedMaxUp);

		if (behaviour == eBehaviourChunk)
		{
			// heavy pieces go out slower
			fpVel[0] >>= 1;
			fpVel[1] >>= 1;
			fpLifeTime = GameLogic.randRange(cfpChunkLifeMin, cfpChunkLifeMax);
		}
		else
			fpLifeTime = GameLogic.randRange(cfpLifeMin, cfpLifeMax);

		fpRotSpeed = GameLogic.randRange(-cfpMaxSpin, cfpMaxSpin);

		initExtents(true);

		// Pieces rest in the back of the main object layers.
		drawLayer = 4;

		setAIState(eAIStateIdle);
	}

	protected void updateMovement()
	{
		int dt = GameApp.fp_deltatime;

		fpLastPos[0] = fpPos[0];
		fpLastPos[1] = fpPos[1];

		if (settled)
			return;

		fpVel[1] += (int)(((long)cfpGravity * dt) >> 16);
		applyDrag();

		fpPos[0] += (int)(((long)fpVel[0] * dt) >> 16);
		fpPos[1] += (int)(((long)fpVel[1] * dt) >> 16);
		fpRot = (fpRot + (int)(((long)fpRotSpeed * dt) >> 16)) & 0xffffff;

		checkBounce();
	}

	/**
	 * Bounces off the level along the path moved this frame. A piece that lands slowly settles;
	 * a rolling piece keeps rolling along the ground.
	 */
	private void checkBounce()
	{
		CollRequest req = rayReq;
		req.set(CollRequest.eFlagGetPos | CollRequest.eFlagGetNormal | CollRequest.eFlagTestMap, -1, uid);

		if (!GameScreen.tiledLevel.collTestRay(req, fpLastPos, fpPos) || req.inSolidSpace)
			return;

		int nx = req.fpHitNormal[0];
		int ny = req.fpHitNormal[1];

		fpPos[0] = req.fpHitPos[0] + (int)(((long)nx * cfpLandingOffset) >> 16);
		fpPos[1] = req.fpHitPos[1] + (int)(((long)ny * cfpLandingOffset) >> 16);

		int vn = (int)(((long)fpVel[0] * nx) >> 16) + (int)(((long)fpVel[1] * ny) >> 16);
		if (vn < 0)
		{
			int bounce = (behaviour == eBehaviourChunk) ? cfpChunkBounce : cfpBounce;
			int dv = (int)(((long)(-vn) * (0x00010000 + bounce)) >> 16);
			fpVel[0] += (int)(((long)nx * dv) >> 16);
			fpVel[1] += (int)(((long)ny * dv) >> 16);
		}

		if (behaviour == eBehaviourRoll)
		{
			// a wheel turns with its speed along the ground
			int fpRadius = (fpSpriteExtents[2] > 0) ? (fpSpriteExtents[2] >> 1) : 0x00010000;
			fpRotSpeed = (int)((((long)fpVel[0] << 16) / fpRadius) * cfpRadiansToAngle >> 16);
			if ((fpVel[0] < 0 ? -fpVel[0] : fpVel[0]) < cfpSettleSpeed && -vn < cfpSettleSpeed)
				settle();
		}
		else
		{
			fpVel[0] -= (int)(((long)fpVel[0] * cfpGroundFriction) >> 16);
			fpRotSpeed -= (int)(((long)fpRotSpeed * cfpGroundFriction) >> 16);
			if (-vn < cfpSettleSpeed)
				settle();
		}
	}

	private void settle()
	{
		settled = true;
		fpVel[0] = fpVel[1] = 0;
		fpRotSpeed = 0;
	}

	/**
	 * The piece fades out over the end of its life, then goes.
	 */
	protected void aiUpdateStateIdle()
	{
		fpLifeTime -= GameApp.fp_deltatime;

		if (fpLifeTime <= 0)
		{
			requestDelete();
			return;
		}

		if (fpLifeTime < cfpFadeTime)
			fpFadeAlpha = (int)(((long)fpLifeTime << 16) / cfpFadeTime);
	}

	public void paint(fgolGraphics g)
	{
		super.paint(g);

		if (overlayTint != 0 && animSprite.gfx != null)
		{
			TiledLevel.worldToScreenPos(tempPos, fpPos);
			drawTintedOverlay(g, animSprite, tempPos, overlayTint & 0x00ffffff);
		}
	}

	/**
	 * The piece stops counting once the world takes it back.
	 */
	public void removeRefs(boolean forRecycle)
	{
		super.removeRefs(forRecycle);

		if (counted)
		{
			counted = false;
			numActive--;
		}
	}

	public void saveState(DataOutputStream dos) throws IOException
	{
		super.saveState(dos);

		dos.writeInt(behaviour);
		dos.writeInt(overlayTint);
		dos.writeInt(fpLifeTime);
		dos.writeInt(settled ? 1 : 0);
	}

	public void loadState(DataInputStream dis) throws IOException
	{
		super.loadState(dis);

		behaviour = dis.readInt();
		overlayTint = dis.readInt();
		fpLifeTime = dis.readInt();
		settled = dis.readInt() != 0;

		if (!counted)
		{
			counted = true;
			numActive++;
		}
	}
}
