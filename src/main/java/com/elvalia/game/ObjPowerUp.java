/*
 * Collectible pickups. spawn hands an optional value to initNewObj through the static tempParam,
 * and initNewObj uses it to set the reward for the subType. Each idle tick advances a pulse phase,
 * starts magnet pull when the player is near, and when the pickup overlaps the player or the claw
 * it grants the reward once. After that the pickup fades until it deletes itself. updateMovement
 * moves the pickup toward the player during the pull. numHealthActive counts live health pickups
 * across initNewObj, loadState, requestDelete and initLevel.
 */
package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.platform.graphics.fgolGraphics;
import com.elvalia.platform.system.SoundBank;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ObjPowerUp extends GameObj
{
	// power-ups
	public boolean normalDraw;
	public int fpHealthInc;
	
	/**
	 * Pulse phase kept as a 16-bit fraction from 0 to 0xffff; it wraps in aiUpdateStateIdle.
	 */
	public int fpWibblePhase;
	public boolean collected;
		
	/**
	 * Scratch rectangle filled with the player's claw extents for the overlap test.
	 */
	private int tempExtents[] = new int [4];

	public boolean autoCollecting;
	/**
	 * Rises from 0 toward 0x10000 (1.0) after collection, dimming the sprite; the pickup is
	 * deleted once it passes 1.0.
	 */
	public int fpCollectWibble;
	public int fpAutoCollectSpeed;
	/**
	 * Where the pull started; the lerp runs from here to the player's current position.
	 */
	public int fpAutoCollectPos[] = new int[2];
	public int fpAutoCollectLerp;
	
	public int numPointsForCollecting;
	public int fpPowerUpTime;
	public int fpHealthForCollecting;
	
	/**
	 * Number of health pickups alive. Raised on creation or load and lowered in requestDelete.
	 */
	public static int numHealthActive;
	
	// extra spawn parameter handed from spawn() to initNewObj()
	private static int tempParam = 0;
	
	public final static int cfpWibbleSpeed = FixedPoint.stringToFP("0.75");
	public final static int cfpCollectWibbleSpeed = FixedPoint.stringToFP("1.5");
	
	/**
	 * 2.0 per unit of dt, so the pull finishes after 0.5 of accumulated dt.
	 */
	public final static int cfpAutoCollectLerpSpeed = 0x20000;
	
	public final static int cfpRotSpeed1 = FixedPoint.stringToFP("32");
	public final static int cfpRotSpeed2 = FixedPoint.stringToFP("-21");
	
	public final static int cfpDefaultHealthAmount = FixedPoint.stringToFP("100");
	
	// power-ups
	public final static int eTypePoints = 1;
	/**
	 * subType values; subType is also the paused animation frame, so each value shows its own
	 * icon.
	 */
	public final static int eTypeUltimate = 2;
	public final static int eTypeExtraLife = 3;
	public final static int eTypeHealth = 4;
	
	public final static int eTypeSuperClaw = 5;
	public final static int eTypeShield = 0;

	public static final int eTypeArmor = 6;
	

	/**
	 * 25.0 armour, in 16.16.
	 */
	public final static int cfpArmourPowerup = 25 << 16;
	
	public final static int cfpScaleBig = 0x20000;
	/**
	 * A scale of 0.75.
	 */
	public final static int cfpScaleSmall = (0x10000 * 3) >> 2;

	
	public final static String strPowerUpShield = "SHIELD POWER!";
	public final static String strPowerUpUltimate = "ULTIMATE POWER!";
	public final static String strPowerUpExtraLife = "EXTRA LIFE!";
	public final static String strPowerUpArmor = "ARMOUR UPGRADE!";
	public final static String strPowerUpSuperClaw = "GOT THE POWER CLAW!";
	
	public void reset()
	{
		super.reset();
		
		// power-ups
		fpWibblePhase = 0;
		autoCollecting = false;
		collected = false;
		
		fpCollectWibble = 0;
		fpAutoCollectSpeed = 0;
		
		normalDraw = false;
	}
	
	public static void initLevel()
	{
		numHealthActive = 0;
	}
	
	public void initNewObj()
	{
		this.objType = 5;		
		this.animSet = AnimData.eAnimSetPowerUp;
		this.animState = 0;
		
		setAnimState(1);
		this.initExtents(false);	
		
		setAIState(2);
		// Frame index equals subType; pausing keeps that icon on screen.
		animSprite.setFrame(subType);
		animSprite.pause(true);
		
		numPointsForCollecting = 0;
		fpPowerUpTime = 0;
		fpHealthForCollecting = 0;
		normalDraw = false;
		
		if (subType == eTypePoints)
		{
			// A zero param gives a random value from getRandomPointsValue(1000, 5000).
			if (tempParam == 0)
				numPointsForCollecting = getRandomPointsValue(1000, 5000);
			else
				numPointsForCollecting = tempParam;
		}		
		else if (subType == eTypeHealth)
		{
			// A size is chosen from the health amount. The default 100.0 is at least 75 but under
			// 150, so it gets scale 0.75; 200.0 gives 1.0; 50.0 gives 0.5.
			fpHealthForCollecting = (tempParam > 0) ? (tempParam) : cfpDefaultHealthAmount;
			normalDraw = true;
			
			if (fpHealthForCollecting >= (150 << 16))
				fpScale = 0x10000;
			else if (fpHealthForCollecting >= (75 << 16))
				fpScale = cfpScaleSmall;
			else
				fpScale = 0x8000;
			
			numHealthActive++;
		}
		else if (
				(subType == eTypeUltimate)
				||
				(subType == eTypeShield)
		)
		{
			// With no param, a shield lasts shipStats.fpShieldTime and the ultimate lasts 1024 <<
			// 9 = 0x80000, which is 8.0.
			if (tempParam == 0)
			{
				if (subType == eTypeShield)
					fpPowerUpTime = shipStats.fpShieldTime;
				else
					fpPowerUpTime = 1024 << 9;
			}
			else
			{
				fpPowerUpTime = tempParam;
			}
		}
		else if (subType == eTypeSuperClaw || subType == eTypeArmor)
		{
			normalDraw = true;
		}
	}

	
	/**
	 * Returns null, creating nothing, while the player is losing the last life. tempParam is valid
	 * only during the initNewObj call and is reset to 0 afterwards, so later spawns get the
	 * defaults.
	 */
	public static ObjPowerUp spawn(int fpPos[], int type, int param)
	{
		GameObj newObj;
		ObjPowerUp newPowerup;
		
		if (game.player.losingLastLife)
		{
			newPowerup = null;
		}
		else
		{
		
			newObj = world.allocateGameObj(24);
			
			tempParam = param;
			
			newObj.initNewObj(fpPos, null, type);
			
			tempParam = 0;
			
			newPowerup = (ObjPowerUp)newObj;
		}
		
		return newPowerup;
	}
	
	/**
	 * Draws the sprite three times at one position with additive layers: a shrinking pulse, a
	 * second pulse half a cycle ahead, and a base layer.
	 */
	public void paint(fgolGraphics g)
	{
		TiledLevel.worldToScreenPos(tempPos, fpPos);
	
		animSprite.flipped = !facingRight;

		animSprite.blendMode = 1;
		// Base scale after camera zoom; every layer multiplies this.
		final int scale1 = (int)(((long)this.fpScale * TiledLevel.fpCameraZoomScale) >> 16);
				
		// The first layer's scale factor runs from 0.5 to about 1.5. At phase 0x4000 it is 0.75,
		// and its brightness is (0xC000 * 255) >> 16 = 191.
		final int wibblePhase1 = 0x8000 + fpWibblePhase;

		final int wibbleAmt = 0x10000 - fpCollectWibble;
		animSprite.fpRot = fpRot;
		animSprite.fpScale = (int)(((long)scale1 * wibblePhase1) >> 16);
		int tintVal = ((0x10000 - fpWibblePhase) * 255) >> 16;

		// wibbleAmt drops below 1.0 only after collection, so the layer dims as the pickup
		// disappears.
		if (wibbleAmt < 0x10000)
			tintVal = (int)(((long)tintVal * wibbleAmt) >> 16);
		
		// normalDraw pickups get green and blue at one sixteenth of red, which gives a red glow.
		if (normalDraw)
			animSprite.tintColor = 0xff000000 | tintVal << 16 | (tintVal >> 4) << 8 | (tintVal >> 4);
		else			
			animSprite.tintColor = 0xff000000 | tintVal << 16 | tintVal << 8 | tintVal;

		animSprite.paint(g, tempPos[0], tempPos[1]);

		// Half a cycle ahead: phase 0x4000 gives 0xC000, so one layer grows while the other
		// shrinks.
		final int wibblePhase2 = (fpWibblePhase + 0x8000) & 0xffff;
		if (normalDraw)
			animSprite.fpScale = (int)(((long)scale1 * (0x10000 + (wibblePhase2 * 3 >> 2))) >> 16);
		else
			animSprite.fpScale = (int)(((long)scale1 * (0x10000 + wibblePhase2)) >> 16);
		tintVal = ((0x10000 - wibblePhase2) * 255) >> 16;

		if (wibbleAmt < 0x10000)
			tintVal = (int)(((long)tintVal * wibbleAmt) >> 16);
		
		animSprite.tintColor = 0xff000000 | tintVal << 16 | tintVal << 8 | tintVal;		
		animSprite.paint(g, tempPos[0], tempPos[1]);

		// The base layer's scale wobbles with the sine of the phase.
		animSprite.fpScale = (int)(((long)scale1 * (0x10000 + (FixedPoint.sinLut(fpWibblePhase << 8) >> 4))) >> 16);
		
		if (wibbleAmt < 0x10000)
			tintVal = wibbleAmt;
		else
			tintVal = 0x10000;
		
		tintVal = (tintVal * 255) >> 16;

		if (normalDraw)
		{
			animSprite.blendMode = 0;
			// normalDraw pickups use blend mode 0 with white and fade through alpha instead of
			// brightness.
			animSprite.tintColor = 0xffffff | (tintVal << 24);
		}
		else
			animSprite.tintColor = 0xff000000 | tintVal << 16 | tintVal << 8 | tintVal;

		animSprite.paint(g, tempPos[0], tempPos[1]);
	}
	
					
	/**
	 * Position changes only during the magnet pull; otherwise the pickup stays where it spawned.
	 */
	protected void updateMovement()
	{
		
		if (autoCollecting)
		{
			// Stops the pull if the player can no longer collect, leaving the pickup where it is.
			if (!game.player.canCollectThings())
			{
				autoCollecting = false;
			}
			else
			{
				final int dt = GameApp.fp_deltatime;
			
				// For example, dt 0x1000 adds 0x2000 per tick, so the pickup reaches the player in
				// 8 ticks.
				fpAutoCollectLerp += (int)(((long)cfpAutoCollectLerpSpeed * dt) >> 16);
				fpAutoCollectLerp = (fpAutoCollectLerp < 0x10000) ? (fpAutoCollectLerp) : 0x10000;
			
				// At 1.0 the pickup snaps to the player's position exactly instead of
				// interpolating.
				if (fpAutoCollectLerp == 0x10000)
				{
					fpPos[0] = game.player.fpPos[0];
					fpPos[1] = game.player.fpPos[1];
				}
				else
				{
					fpPos[0] = FixedPoint.linearInterpolate(fpAutoCollectLerp, fpAutoCollectPos[0], game.player.fpPos[0]);
					fpPos[1] = FixedPoint.linearInterpolate(fpAutoCollectLerp, fpAutoCollectPos[1], game.player.fpPos[1]);
				}
			
				refreshCollision();
			}
		}
	}

	protected void aiUpdateStateIdle()
	{	
		final int dt = GameApp.fp_deltatime;
		
		fpWibblePhase += (int)(((long)cfpWibbleSpeed * dt) >> 16);
		fpWibblePhase &= 0xffff;
			
		boolean startAutoCollecting = false;
		
		if (!autoCollecting)
		{		
			final int dx = fpPos[0] - game.player.fpPos[0];
			final int dy = fpPos[1] - game.player.fpPos[1];
			final int magnetRange = shipStats.fpMagnetRange;
			
			// A cheap box check comes first, then a squared-distance circle test in 16.16. With a
			// range of 10, dx = dy = 6 gives 72 < 100 and the pull starts; dx = dy = 8 gives 128
			// and it does not.
			if (((dx < 0 ? -dx : dx) < magnetRange) && ((dy < 0 ? -dy : dy) < magnetRange))
			{
				if (game.player.canCollectThings())
				{
					final int distSquared = (int)(((long)dx * dx) >> 16) + (int)(((long)dy * dy) >> 16);
					if (distSquared < (int)(((long)magnetRange * magnetRange) >> 16))
					{
						startAutoCollecting = true;
					}
				}
			}
		}
		
		if (startAutoCollecting)
		{
			autoCollecting = true;
			// Records the start point and resets the lerp so the pull begins from the current
			// position.
			fpAutoCollectPos[0] = fpPos[0];
			fpAutoCollectPos[1] = fpPos[1];
			this.fpAutoCollectLerp = 0;
		}
		
		if (collected)
		{
			fpCollectWibble += (int)(((long)cfpCollectWibbleSpeed * dt) >> 16);
			if (fpCollectWibble > 0x10000)
			{
				fpCollectWibble = 0x10000;
				requestDelete();
			}
		}
		else
		{	
			game.player.getClawExtentsRect(tempExtents);
			
			// Touching either the player sprite or the claw rectangle counts. Setting collected
			// first means the switch below runs only once.
			if (spriteExtentsTestObj(game.player) || spriteExtentsTestRect(tempExtents))
			{
				if (game.player.canCollectThings())
				{
					collected = true;
					
					// A subType with no case here is still marked collected and fades out without
					// a reward.
					switch(subType)
					{
						case eTypeHealth:
							game.player.awardHealth(fpHealthForCollecting, true);
							
							GameSoundManager.energyBallCollected();
							
							break;
							
						case eTypeShield:
							GameApp.gameScreen.addWorldTextMessageAtWorldPos(strPowerUpShield, 0xff10ff10, fpPos);
							game.player.awardShieldPowerUp(fpPowerUpTime, false);
							SoundBank.sfxPlay(41, false, 100, 0);
							
							break;

						case eTypeArmor:
							GameApp.gameScreen.addWorldTextMessageFixed(strPowerUpArmor, 0xffffffff, false);
							
							SoundBank.sfxPlay(41, false, 100, 0);

							game.player.awardArmour(cfpArmourPowerup);		
							
							break;

						// The claw grants nothing to the player here; it only reports mission
						// action 0.
						case eTypeSuperClaw:
							GameApp.gameScreen.addWorldTextMessageFixed(strPowerUpSuperClaw, 0xffffffff, false);
							
							SoundBank.sfxPlay(43, false, 100, 0);

							MissionManager.get().onAction(0, this, fpPos[0], fpPos[1]);
							
							break;

							
						case eTypeUltimate:
							GameApp.gameScreen.addWorldTextMessageAtWorldPos(strPowerUpUltimate, 0xffff1010, fpPos);

							game.player.awardShieldPowerUp(fpPowerUpTime, true);
							
							SoundBank.sfxPlay(41, false, 100, 0);
							break;
	
						case eTypePoints:
							game.player.awardPointsAndSpawnEnergyBall(numPointsForCollecting, 0, fpPos, false, false, true);
							
							SoundBank.sfxPlay(41, false, 100, 0);

							break;
	
						case eTypeExtraLife:
							GameApp.gameScreen.addWorldTextMessageAtWorldPos(strPowerUpExtraLife, 0xffff1010, fpPos);
							// Adds a life directly, then refreshes the on-screen counter.
							game.numLives++;
							GameApp.gameScreen.refreshLifeCounter();
							
							SoundBank.sfxPlay(41, false, 100, 0);
													
							break;
					}		
				}
			}
		}
	}
	
	/**
	 * Keeps numHealthActive in step when a health pickup is removed.
	 */
	public void requestDelete()
	{
		if (subType == eTypeHealth)
			numHealthActive--;
		
		super.requestDelete();
	}
	
	/**
	 * Works in hundreds and is biased toward low values. For (1000, 5000): pmin 10, dif 40. Below
	 * 25 the roll adds up to 10, giving 1000 to 2000; the wider bands allow up to 20, 30 or 40.
	 * The result is always a multiple of 100.
	 */
	public static int getRandomPointsValue(int pmin, int pmax)
	{
		pmin /= 100;
		pmax /= 100;
		
		final int dif = pmax - pmin;
		final int rand1 = GameLogic.randRange(0, 100);
		
		int ipoints = 0; 
		
		if (rand1 < 25)
		{
			ipoints = GameLogic.randRange(0, dif >> 2);
		}
		else if (rand1 < 50)
		{
			ipoints = GameLogic.randRange(0, dif >> 1);
		}
		else if (rand1 < 75)
		{
			ipoints = GameLogic.randRange(0, (dif * 3) >> 2);
		}
		else
		{
			ipoints = GameLogic.randRange(0, dif);
		}

		return (pmin + ipoints) * 100;
	}

	/**
	 * Field order must match loadState exactly.
	 */
	public void saveState(DataOutputStream dos) throws IOException
	{
		super.saveState(dos);
		
		// powerups
		dos.writeInt(fpHealthInc);

		dos.writeInt(fpWibblePhase);
		
		dos.writeInt(autoCollecting ? 1 : 0);		
		dos.writeInt(collected ? 1 : 0);

		dos.writeInt(fpCollectWibble);
		dos.writeInt(fpAutoCollectSpeed);
		GameApp.outputStreamWriteIntArray(dos, fpAutoCollectPos);
		dos.writeInt(fpAutoCollectLerp);
		
		dos.writeInt(numPointsForCollecting);
		dos.writeInt(fpPowerUpTime);
		dos.writeInt(fpHealthForCollecting);
	}	
	
	public void loadState(DataInputStream dis) throws IOException
	{
		super.loadState(dis);
		
		fpHealthInc = dis.readInt();

		fpWibblePhase = dis.readInt();
		
		autoCollecting = (dis.readInt() != 0);
		collected = (dis.readInt() != 0);
		fpCollectWibble = dis.readInt();
		fpAutoCollectSpeed = dis.readInt();
		GameApp.inputStreamReadIntArray(dis, fpAutoCollectPos);
		fpAutoCollectLerp = dis.readInt();
		
		numPointsForCollecting = dis.readInt();
		fpPowerUpTime = dis.readInt();
		fpHealthForCollecting = dis.readInt();		
		
		// A restored health pickup counts as active again, just as one created by initNewObj does.
		if (subType == eTypeHealth)
			numHealthActive++;
	}	
}
