/*
 * Runs a collectible crystal pickup: it spawns with a per-subtype size and animation, grows in,
 * pulses a glow behind it, and orbits two light sprites around it. Values are 16.16 fixed point,
 * with 65536 as 1.0. When the player comes within magnet range, updateMovement pulls the crystal
 * toward the player. Touching the player after the lock time marks it collected. It then shrinks
 * while emitting particles and rings that drift toward a point near the top of the screen, then
 * awards crystals and deletes itself. The static spawn flag must be set around initNewObj so the
 * lock time is chosen correctly.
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

public class ObjCrystal extends GameObj
{
	/**
	 * Per-frame phase rates, multiplied by GameApp.fp_deltatime each update. The phases they drive
	 * are masked to 0xFFFFFF, so a full turn is 0x1000000 and a negative rate just runs backward.
	 */
	public static final int cfpLightMoveSpeed1 = -3997696;
	public static final int cfpLightMoveSpeed2 = 2162688;
	
	/**
	 * Orbit radii of the two lights, as fractions of fpScale, so larger crystals swing their
	 * lights further out.
	 */
	public static final int cfpLight1MoveRadius = FixedPoint.stringToFP("1.0");
	public static final int cfpLight2MoveRadius = FixedPoint.stringToFP("0.88");
	
	public static final int cfpLightRotSpeed1 = 4194304;
	public static final int cfpLightRotSpeed2 = -2424832;
	
	public static final int cfpBackWibbleSpeed = 11337728;
	public static final int cfpLightWibbleSpeed = 9109504;
	
	public static final int cfpStaticLightScale = 65536;
	
	public static final int cfpCollectWibbleSpeed = FixedPoint.stringToFP("1.5");
	
	public static final int cfpAutoCollectLerpSpeed = 131072;
	
	/**
	 * Timings compared against fpAIStateTime: the crystal grows in over cfpAppearTime (0.25), and
	 * cannot be collected until the lock time (0.5 or 1.0) has passed.
	 */
	public static final int cfpAppearTime = 16384;
	public static final int cfpDefaultCollectLockTime = 32768;
	public static final int cfpLongCollectLockTime = 65536;
	
	/**
	 * Only cfpCollectParticleTime is read here; it resets the emission countdown after each burst
	 * while collected.
	 */
	public static final int cfpCollectParticleRate = 1310720;
	public static final int cfpCollectParticleTime = 3276;
	
	public static final int eTypeRed = 0;
	public static final int eTypeGreen = 1;
	public static final int eTypeBlue = 2;
	public static final int eTypeBlack = 3;
	public static final int eTypeRandom = 4;
	/**
	 * Counts only the four concrete types; eTypeRandom is outside the per-type tables below.
	 */
	public static final int eNumTypes = 4;
	
	/**
	 * Read only while initNewObj runs inside spawn; spawn and initLevel clear it again, so
	 * crystals created any other way get the default lock time.
	 */
	private static boolean spawnWithExtraLongDisplayTime = false;
	
	/**
	 * cTints, cCollectFX, cfpSize and cNumAwarded are all indexed by subType, so subType must be 0
	 * to 3 when they are read.
	 */
	public static final int[] cTints =
	{
		0xFF807070,
		0xFF708070,
		0xFF404060,
		0xFF606060
	};
	
	public static final int[] cCollectFX =
	{
		28,
		29,
		30,
		31
	};
	
	public static final int[] cfpSize =
	{
		FixedPoint.stringToFP("0.7"),
		FixedPoint.stringToFP("1.33"),
		FixedPoint.stringToFP("1.67"),
		FixedPoint.stringToFP("2.0")
	};
	
	public static final int[] cNumAwarded=
	{
		10,
		50,
		250,
		1000
	};
	
	/**
	 * autoCollecting means the crystal is being pulled toward the player; collected means the
	 * shrink-and-award sequence has begun. Collection sets both.
	 */
	public boolean autoCollecting;
	public boolean collected;
	
	public int fpCollectWibble;
	
	public int fpAutoCollectSpeed;
	public int fpCollectScale;
	
	public int[] fpAutoCollectPos = new int[2];
	public int fpAutoCollectLerp;
	
	public int fpCollectLockTime;
	
	public int fpBackScale;
		
	public AnimSprite sprLight = new AnimSprite();
	public int fpLightRot1, fpLightRot2;
	
	public int fpBackWibblePhase, fpLightWibblePhase;
	public int fpLightMovePhase1, fpLightMovePhase2;
	
	public int fpLightScale1, fpLightScale2;
	
	public int[] fpLightOffset1 = new int[2];
	public int[] fpLightOffset2 = new int[2];
	
	public int fpCollectParticleTimer;
	
	/**
	 * With ceRefOnly false the light sprite is dropped as well, so paint cannot run on this object
	 * afterwards.
	 */
	public void removeRefs(boolean ceRefOnly)
	{
		super.removeRefs(ceRefOnly);
		
		if (!ceRefOnly)
		{
			sprLight = null;
		}
	}
	
	/**
	 * Restores the collection and pulse state to rest, with all scales at 1.0 and light offsets at
	 * zero. Rotations, phases and fpCollectLockTime are left for initNewObj to randomise and set.
	 */
	public void reset()
	{
		super.reset();
		autoCollecting = false;
		collected = false;
		fpCollectWibble = 0;
		fpAutoCollectSpeed = 0;
		fpCollectScale = 0;
		fpBackScale = cfpStaticLightScale;
		fpLightScale1 = cfpStaticLightScale;
		fpLightScale2 = cfpStaticLightScale;
		fpLightOffset1[0] = fpLightOffset1[1] = 0;
		fpLightOffset2[0] = fpLightOffset2[1] = 0;
		fpCollectParticleTimer = 0;
	}
	
	public static void initLevel()
	{
		spawnWithExtraLongDisplayTime = false;
	}
	
	public void initNewObj()
	{
		objType = 5;
		animSet = AnimData.eAnimSetCrystal;
		animState = 0;
		// subType is used as a table index here, so it must already be a concrete type.
		fpScale = cfpSize[subType];
		
		setAnimState(1);
		
		initExtents(false);
		
		setAIState(2);
		
		ImageSequence gfxLight = GameScreen.effects.getImageSequence(Effects.eEffectStrobe);
		sprLight.startAnim(gfxLight, Effects.eEffectStrobe, true, false, false, 65536);
		sprLight.flipped = false;
		sprLight.fpRot = 0;
		sprLight.blendMode = 1;
		
		// Random starting phases keep crystals spawned together from pulsing and orbiting in
		// lockstep.
		fpLightRot1 = GameLogic.randAngle();
		fpLightRot2 = GameLogic.randAngle();
		fpBackWibblePhase = GameLogic.randAngle();
		fpLightWibblePhase = GameLogic.randAngle();
		fpLightMovePhase1 = GameLogic.randAngle();
		fpLightMovePhase2 = GameLogic.randAngle();
		
		drawLayer = 8;
		
		fpCollectLockTime = spawnWithExtraLongDisplayTime ? cfpLongCollectLockTime : cfpDefaultCollectLockTime;
	}
	
	/**
	 * State 1 selects an animation by subType; an unmatched subType keeps eAnimIdle. Every other
	 * state goes to GameObj.
	 */
	protected void setAnimStateInternal(int nState)
	{
		if (nState == 1)
		{
			int nObjAnim = AnimData.eAnimIdle;
			switch (subType)
			{
				case eTypeRed:
					nObjAnim = AnimData.eAnimIdle;
				break;
				
				case eTypeGreen:
					nObjAnim = AnimData.eAnimUser1;
				break;
				
				case eTypeBlue:
					nObjAnim = AnimData.eAnimUser2;
				break;
				
				case eTypeBlack:
					nObjAnim = AnimData.eAnimUser3;
				break;
			}
			playAnim(nObjAnim, true, false, false);
		}
		else
		{
			super.setAnimStateInternal(nState);
		}
	}
	
	/**
	 * Returns null and allocates nothing when the player is losing their last life. The cast
	 * assumes allocateGameObj(36) yields an ObjCrystal.
	 */
	public static ObjCrystal spawn(int[] fpSpawnPos, int nType, boolean bLongerDisplayTime)
	{
		ObjCrystal spawnedObj = null;
		
		if (!GameLogic.player.losingLastLife)
		{
			GameObj newObj = world.allocateGameObj(36);
			
			// Set only around the initNewObj call so it affects just this crystal's lock time.
			spawnWithExtraLongDisplayTime = bLongerDisplayTime;
			
			newObj.initNewObj(fpSpawnPos, null, nType);
			spawnWithExtraLongDisplayTime = false;
			spawnedObj = (ObjCrystal)newObj;
		}
		
		return spawnedObj;
	}
	
	/**
	 * Picks a random radius and angle around fpCenter. If a ray from the centre to that point hits
	 * something, it pulls the spawn point back 4.0 units from the hit point toward the centre.
	 * Example: centre (0,0), hit at (10,0), gives direction (-1,0) and a final position of (6,0).
	 * It writes the shared tempPos and tempReq scratch, which spawn then receives.
	 */
	public static ObjCrystal spawnAtSafeRandomPos(int[] fpCenter, int nType, int fpSpawnRadiusMin, int fpSpawnRadiusMax, boolean bLongerDisplayTime)
	{
		int fpSpawnRadius = GameLogic.randRange(fpSpawnRadiusMin, fpSpawnRadiusMax);
		int fpSpawnRot = GameLogic.randAngle();
		
		tempPos[0] = FixedPoint.sinLut(fpSpawnRot);
		// Adding a quarter turn (0x400000 of the 0x1000000 range) to the sine gives the cosine,
		// which is the y component.
		tempPos[1] = FixedPoint.sinLut(fpSpawnRot + 0x400000);
		
		tempPos[0] = fpCenter[0] + (int)(((long)tempPos[0] * fpSpawnRadius) >> 16);
		tempPos[1] = fpCenter[1] + (int)(((long)tempPos[1] * fpSpawnRadius) >> 16);
		
		CollRequest req = tempReq;
		req.set(0x10101, -1, -1);
		if (world.testRay(req, fpCenter, tempPos))
		{
			final int fpCollMargin = 0x40000;
			
			tempPos2[0] = fpCenter[0] - req.fpHitPos[0];
			tempPos2[1] = fpCenter[1] - req.fpHitPos[1];
			VecMath.norm2d(tempPos2, tempPos2);
			
			tempPos[0] = req.fpHitPos[0] + (int)(((long)tempPos2[0] * fpCollMargin) >> 16);
			tempPos[1] = req.fpHitPos[1] + (int)(((long)tempPos2[1] * fpCollMargin) >> 16);
		}
		
		return spawn(tempPos, nType, bLongerDisplayTime);
	}
	
	/**
	 * Draws the body three times at the screen position. The first pass is dark at the full pulse
	 * scale, the second at the average of the pulse and 1.0, and the third is a bright core at
	 * 1.0. A tinted light is then drawn at the centre, and the two orbiting lights at their
	 * offsets. Every size is fpCollectScale times fpScale times camera zoom, so the crystal
	 * shrinks to nothing while being collected.
	 */
	public void paint(fgolGraphics g)
	{
		TiledLevel.worldToScreenPos(tempPos, fpPos);
		
		animSprite.flipped = !facingRight;
		animSprite.fpRot = fpRot;
		
		int fpSize = (int)(((long)fpCollectScale * fpScale) >> 16);
		
		animSprite.blendMode = 1;
		animSprite.fpScale = (int)(((long)fpSize * fpBackScale) >> 16);
		animSprite.fpScale = (int)(((long)animSprite.fpScale * TiledLevel.fpCameraZoomScale) >> 16);
		animSprite.tintColor = 0xFF202020;
		animSprite.paint(g, tempPos[0], tempPos[1]);
		
		// Averaging fpBackScale with 1.0 places this middle halo between the pulsing outer glow
		// and the core. Example: fpBackScale 1.5 gives 1.25.
		animSprite.fpScale = (int)(((long)fpSize * ((fpBackScale + 65536) >> 1)) >> 16);
		animSprite.fpScale = (int)(((long)animSprite.fpScale * TiledLevel.fpCameraZoomScale) >> 16);
		animSprite.paint(g, tempPos[0], tempPos[1]);
		
		animSprite.fpScale = (int)(((long)fpSize * TiledLevel.fpCameraZoomScale) >> 16);
		animSprite.blendMode = 0;
		animSprite.tintColor = 0xC0FFFFFF;
		animSprite.paint(g, tempPos[0], tempPos[1]);
		
		sprLight.fpScale = (int)(((long)fpSize * cfpStaticLightScale) >> 16);
		sprLight.fpScale = (int)(((long)sprLight.fpScale * TiledLevel.fpCameraZoomScale) >> 16);
		sprLight.fpRot = 0;
		sprLight.tintColor = cTints[subType];
		sprLight.paint(g, tempPos[0], tempPos[1]);
		
		// tempPos is reused here. Each orbiting light offsets the world position before converting
		// to screen, so the offsets scale with camera zoom.
		tempPos[0] = fpPos[0] + fpLightOffset1[0];
		tempPos[1] = fpPos[1] + fpLightOffset1[1];
		TiledLevel.worldToScreenPos(tempPos, tempPos);
		sprLight.fpScale = (int)(((long)fpSize * fpLightScale1) >> 16);
		sprLight.fpScale = (int)(((long)sprLight.fpScale * TiledLevel.fpCameraZoomScale) >> 16);
		sprLight.fpRot = fpLightRot1;
		sprLight.paint(g, tempPos[0], tempPos[1]);
		
		tempPos[0] = fpPos[0] + fpLightOffset2[0];
		tempPos[1] = fpPos[1] + fpLightOffset2[1];
		TiledLevel.worldToScreenPos(tempPos, tempPos);
		sprLight.fpScale = (int)(((long)fpSize * fpLightScale2) >> 16);
		sprLight.fpScale = (int)(((long)sprLight.fpScale * TiledLevel.fpCameraZoomScale) >> 16);
		sprLight.fpRot = fpLightRot2;
		sprLight.paint(g, tempPos[0], tempPos[1]);
	}
	
	/**
	 * Moves the crystal from where the pull started toward the player's current position, so it
	 * tracks a moving player. At a lerp speed of 2.0, the pull completes after 0.5 time units. If
	 * the player can no longer collect, the pull stops and the crystal stays where it is.
	 */
	protected void updateMovement()
	{
		if (autoCollecting)
		{
			if (!GameLogic.player.canCollectThings())
			{
				autoCollecting = false;
			}
			else
			{
				fpAutoCollectLerp += (int)(((long)cfpAutoCollectLerpSpeed*GameApp.fp_deltatime)>>16);
				fpAutoCollectLerp = fpAutoCollectLerp < 65536 ? fpAutoCollectLerp : 65536;
				
				// Snapping exactly to the player's position at 1.0 avoids interpolation rounding
				// leaving the crystal short.
				if (fpAutoCollectLerp == 65536)
				{
					fpPos[0] = GameLogic.player.fpPos[0];
					fpPos[1] = GameLogic.player.fpPos[1];
				}
				else
				{
					fpPos[0] = FixedPoint.linearInterpolate(fpAutoCollectLerp, fpAutoCollectPos[0], GameLogic.player.fpPos[0]);
					fpPos[1] = FixedPoint.linearInterpolate(fpAutoCollectLerp, fpAutoCollectPos[1], GameLogic.player.fpPos[1]);
				}
				
				refreshCollision();
			}
		}
	}
	
	/**
	 * Runs every frame whatever the crystal's phase. It advances the visual phases, checks the
	 * magnet, then runs either the appear-and-pickup logic or the collected shrink sequence.
	 */
	protected void aiUpdateStateIdle()
	{
		fpLightRot1 += (int)(((long)cfpLightRotSpeed1 * GameApp.fp_deltatime)>>16);
		fpLightRot1 &= 0xFFFFFF;
		
		fpLightRot2 += (int)(((long)cfpLightRotSpeed2 * GameApp.fp_deltatime)>>16);
		fpLightRot2 &= 0xFFFFFF;
		
		fpBackWibblePhase += (int)(((long)cfpBackWibbleSpeed * GameApp.fp_deltatime)>>16);
		fpBackWibblePhase &= 0xFFFFFF;
		
		fpLightWibblePhase += (int)(((long)cfpLightWibbleSpeed * GameApp.fp_deltatime)>>16);
		fpLightWibblePhase &= 0xFFFFFF;
		
		fpLightMovePhase1 += (int)(((long)cfpLightMoveSpeed1 * GameApp.fp_deltatime)>>16);
		fpLightMovePhase1 &= 0xFFFFFF;
		
		fpLightMovePhase2 += (int)(((long)cfpLightMoveSpeed2 * GameApp.fp_deltatime)>>16);
		fpLightMovePhase2 &= 0xFFFFFF;
		
		// Maps sine from -1..1 onto 1.25..1.75. Example: sine 0 gives 65536, then 32768, then
		// 0x14000 + 16384 = 98304, which is 1.5.
		fpBackScale = FixedPoint.sinLut(fpBackWibblePhase);
		fpBackScale += 65536;
		fpBackScale >>= 1;
		fpBackScale = 0x14000 + (fpBackScale >> 1);
		
		// Maps sine onto 2.0..4.0: it is shifted to 0..1, offset to 1..2, doubled, and then
		// multiplied by the static light scale of 1.0.
		fpLightScale1 = FixedPoint.sinLut(fpLightWibblePhase);
		fpLightScale1 += 65536;
		fpLightScale1 >>= 1;
		fpLightScale1 = 65536 + fpLightScale1;
		fpLightScale1 <<= 1;
		fpLightScale1 = (int)(((long)fpLightScale1 * cfpStaticLightScale)>>16);
		
		// A half-turn offset (0x800000) makes the second light swell while the first shrinks.
		fpLightScale2 = FixedPoint.sinLut((fpLightWibblePhase + 0x800000) & 0xFFFFFF);
		fpLightScale2 += 65536;
		fpLightScale2 >>= 1;
		fpLightScale2 = 65536 + fpLightScale2;
		fpLightScale2 <<= 1;
		fpLightScale2 = (int)(((long)fpLightScale2 * cfpStaticLightScale)>>16);
		
		fpLightOffset1[0] = FixedPoint.sinLut(fpLightMovePhase1);
		fpLightOffset1[1] = FixedPoint.sinLut(fpLightMovePhase1 + 0x400000);
		
		fpLightOffset2[0] = FixedPoint.sinLut(fpLightMovePhase2);
		fpLightOffset2[1] = FixedPoint.sinLut(fpLightMovePhase2 + 0x400000);
		
		int r1 = (int)(((long)cfpLight1MoveRadius*fpScale)>>16);
		int r2 = (int)(((long)cfpLight2MoveRadius*fpScale)>>16);
		fpLightOffset1[0] = (int)(((long)fpLightOffset1[0] * r1)>>16);
		fpLightOffset1[1] = (int)(((long)fpLightOffset1[1] * r1)>>16);
		
		fpLightOffset2[0] = (int)(((long)fpLightOffset2[0] * r2)>>16);
		fpLightOffset2[1] = (int)(((long)fpLightOffset2[1] * r2)>>16);
		
		// A cheap square bounds check on |dx| and |dy| runs first; the squared-distance test
		// inside then makes the magnet area a circle. Pulling starts from the current position
		// with the lerp at zero.
		if (!autoCollecting)
		{
			int dx = fpPos[0] - GameLogic.player.fpPos[0];
			int dy = fpPos[1] - GameLogic.player.fpPos[1];
			
			int rad = shipStats.fpMagnetRange;
			
			if (((dx < 0 ? -dx : dx) < rad) && ((dy < 0 ? -dy : dy) < rad))
			{
				if (GameLogic.player.canCollectThings())
				{
					int d2 = (int)(((long)dx*dx)>>16) + (int)(((long)dy*dy)>>16);
					rad = (int)(((long)rad * rad)>>16);
					
					if (d2 < rad)
					{
						autoCollecting = true;
						fpAutoCollectPos[0] = fpPos[0];
						fpAutoCollectPos[1] = fpPos[1];
						fpAutoCollectLerp = 0;
					}
				}
			}
		}
		
		// Emits one particle burst and one ring per cfpCollectParticleTime. The ring starts at the
		// crystal's screen position and is placed further toward a point three quarters across the
		// screen as fpCollectWibble rises. Black crystals use 1.5 times the particle scale.
		if (collected)
		{
			fpCollectParticleTimer -= GameApp.fp_deltatime;
			
			if (fpCollectParticleTimer <= 0)
			{
				int fpParticleScale = (int)(((long)fpCollectScale * fpScale) >> 16);
				
				if (subType == eTypeBlack)
				{
					fpParticleScale += (fpParticleScale>>1);
				}
				
				GameScreen.effects.create(cCollectFX[subType],
										  GameApp.crapDevice ? 1 : 2,
										  fpPos,
										  fpParticleScale);
				
				TiledLevel.worldToScreenPosFP(tempPos, fpPos);
				int hudX = (BaseScreen.displayWidth * 3) >> 2;
				int hudY = BaseScreen.getScaledY(16);
				tempPos2[0] = hudX << 16;
				tempPos2[1] = hudY << 16;
				tempPos[0] = FixedPoint.linearInterpolate(fpCollectWibble, tempPos[0], tempPos2[0]);
				tempPos[1] = FixedPoint.linearInterpolate(fpCollectWibble, tempPos[1], tempPos2[1]);
				GameScreen.effects.create(Effects.ePresetCollectCrystalRing, 1, tempPos, fpParticleScale, Effects.eDrawLayerFront, true);
				
				fpCollectParticleTimer = cfpCollectParticleTime;
			}
			
			// fpCollectWibble rises at 1.5 per time unit while fpCollectScale falls from 1 to 0.
			// Once the wibble passes 1.0, the award is given once and the object is queued for
			// deletion.
			fpCollectWibble += (int)(((long)cfpCollectWibbleSpeed * GameApp.fp_deltatime)>>16);
			
			fpCollectScale = 65536 - fpCollectWibble;
			
			if (fpCollectWibble > 65536)
			{
				fpCollectWibble = 65536;
				awardToPlayer();
				requestDelete();
			}
		}
		else
		{
			// During the appear window, scale rises linearly. Example: fpAIStateTime 8192 gives
			// 8192*65536/16384 = 32768, which is half size.
			if (fpAIStateTime < cfpAppearTime)
			{
				fpCollectScale = (int)(((long)fpAIStateTime*65536)/cfpAppearTime);
			}
			else if (fpAIStateTime < fpCollectLockTime)
			{
				/* Hold scale */
				fpCollectScale = 65536;
			}
			
			// Pickup needs sprite overlap, a player able to collect, and the lock time to have
			// passed. It also starts the pull if the magnet had not, so a collected crystal always
			// flies to the player.
			if (spriteExtentsTestObj(GameLogic.player) && GameLogic.player.canCollectThings() && fpAIStateTime > fpCollectLockTime)
			{
				collected = true;
				
				if (!autoCollecting)
				{
					autoCollecting = true;
					fpAutoCollectPos[0] = fpPos[0];
					fpAutoCollectPos[1] = fpPos[1];
					fpAutoCollectLerp = 0;
				}
				
				SoundBank.sfxPlay(184, false, 100, 0);
				
				GameLogic.player.makeShipGlow();
			}
		}
	}
	
	/**
	 * Adds the subtype's value to the player's crystal total and counts one more crystal of that
	 * subtype.
	 */
	private void awardToPlayer()
	{
		game.playerCrystals += cNumAwarded[subType];
		game.playerCrystalCount[subType] ++;

	}
	
	/**
	 * Field order must match loadState exactly, because both sides read and write raw ints with no
	 * tags. Booleans are stored as 1 or 0.
	 */
	public void saveState(DataOutputStream outputStream)
	throws IOException
	{
		super.saveState(outputStream);
		
		outputStream.writeInt(autoCollecting ? 1 : 0);
		outputStream.writeInt(collected ? 1 : 0);
		
		outputStream.writeInt(fpCollectWibble);
		
		outputStream.writeInt(fpAutoCollectSpeed);
		
		GameApp.outputStreamWriteIntArray(outputStream, fpAutoCollectPos);
		outputStream.writeInt(fpAutoCollectLerp);
		
		outputStream.writeInt(fpCollectLockTime);
		outputStream.writeInt(fpCollectScale);
		
		sprLight.saveState(outputStream);
		
		outputStream.writeInt(fpLightRot1);
		outputStream.writeInt(fpLightRot2);
		
		outputStream.writeInt(fpBackWibblePhase);				outputStream.writeInt(fpLightWibblePhase);				outputStream.writeInt(fpBackScale);
		outputStream.writeInt(fpLightScale1);					outputStream.writeInt(fpLightScale2);
		outputStream.writeInt(fpLightMovePhase1);				outputStream.writeInt(fpLightMovePhase2);
		GameApp.outputStreamWriteIntArray(outputStream, fpLightOffset1);
		GameApp.outputStreamWriteIntArray(outputStream, fpLightOffset2);
		
		outputStream.writeInt(fpCollectParticleTimer);
	}
	
	public void loadState(DataInputStream inputStream)
	throws IOException
	{
		super.loadState(inputStream);
		autoCollecting = inputStream.readInt() != 0;
		collected = inputStream.readInt() != 0;
		
		fpCollectWibble = inputStream.readInt();
		
		fpAutoCollectSpeed = inputStream.readInt();
		
		GameApp.inputStreamReadIntArray(inputStream, fpAutoCollectPos);
		fpAutoCollectLerp = inputStream.readInt();
		
		fpCollectLockTime = inputStream.readInt();
		fpCollectScale = inputStream.readInt();
		
		// The light sprite is restored against the effects graphics table, the same source
		// initNewObj used for its strobe sequence.
		sprLight.loadState(inputStream, GameScreen.effects.getGfxTable());
		
		fpLightRot1 = inputStream.readInt();
		fpLightRot2 = inputStream.readInt();
		
		fpBackWibblePhase = inputStream.readInt();					fpLightWibblePhase = inputStream.readInt();			fpBackScale = inputStream.readInt();
		fpLightScale1 = inputStream.readInt();						fpLightScale2 = inputStream.readInt();
		fpLightMovePhase1 = inputStream.readInt();					fpLightMovePhase2 = inputStream.readInt();
		GameApp.inputStreamReadIntArray(inputStream, fpLightOffset1);
		GameApp.inputStreamReadIntArray(inputStream, fpLightOffset2);
		
		fpCollectParticleTimer = inputStream.readInt();
	}
}
