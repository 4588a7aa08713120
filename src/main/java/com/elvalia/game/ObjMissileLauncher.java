/*
 * Drives a missile turret mounted on an obstacle body. In the attack state each AI update copies
 * the player position as the aim target. updateTurning then swings the turret and gun,
 * updateAiming picks a clamped gun angle, and updateShooting paces the burst and shot timers
 * before checkFireMissile launches a rocket from the muzzle. refreshGunTransform rebuilds the
 * cached gun centre, direction, muzzle and rotation, which paint, getSpriteExtents and the firing
 * checks all read. Values are 16.16 fixed point, angles wrap to 24 bits, and saveState and
 * loadState must keep the same field order.
 */
package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.lib.sys.VecMath;
import com.elvalia.platform.graphics.fgolGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ObjMissileLauncher extends ObjObstacle
{
	/**
	 * World position of the gun pivot, computed by refreshGunTransform through
	 * transformPointOnTurret; the muzzle is this point plus fpGunDir times cfpGunLength.
	 */
	public int[]			fpGunCentre					= new int[2];
	public int[]			fpGunMuzzle					= new int[2];
	public int[]			fpGunDir					= new int[2];
	/**
	 * Gun angle relative to the turret, mirrored about a half turn when the turret faces left;
	 * fpGunRot holds the resulting world angle used for drawing.
	 */
	public int				fpGunLocalRot;
	public int				fpGunRot;
	/**
	 * Target for fpGunLocalRot, written by updateAiming and always clamped to
	 * cfpLocalRotMin..cfpLocalRotMax.
	 */
	public int				fpGunDesiredLocalRot;
	public boolean			turretFacingRight;
	public boolean			turretTurning;
	public boolean			turretDesiredDirRight;
	/**
	 * True only while initNewObj runs, so getSpriteExtents reports just the base sprite during
	 * setup.
	 */
	public boolean			initializing;
	public boolean			destroyed;
	public int[]			fpAimTargetPos				= new int[2];
	/**
	 * Counts down to zero between shots, while fpBurstTimer counts up within the current on or off
	 * phase.
	 */
	public int				fpShotTimer;
	public int				fpBurstTimer;
	public boolean			attackBurstOn;
	public boolean			isElite;
	public boolean			isSpecial;

	public AnimSprite		sprTurret					= new AnimSprite();
	public AnimSprite		sprGun						= new AnimSprite();

	public final static int	cfpTurretTurnAnimScaleRate	= FixedPoint.stringToFP("2.5");
	public final static int	cfpGunRotSpeed				= FixedPoint.stringToFP("96");
	public final static int	cfpGunTurnRot				= 14680064;
	public final static int	cfpLocalRotMin				= FixedPoint.stringToFP("-32");
	public final static int	cfpLocalRotMax				= FixedPoint.stringToFP("0");
	public final static int	cfpMinShootDist				= FixedPoint.stringToFP("10");
	public final static int	cfpGunLength				= 327680;
	public final static int[] cfpGunPivot					= { 0, -57344 };
	/**
	 * Half a time unit in 16.16; updateShooting blocks firing until fpAIStateTime reaches it.
	 */
	public final static int	cfpNewlySpawnedDontShootTime= 32768;
	/**
	 * Elite launchers fire every 0.5 instead of 1.0 and burst on 2.0, off 1.0, instead of on 3.0,
	 * off 2.0.
	 */
	public final static int		cfpFireTime					= 65536;
	public final static int		cfpFireTimeElite			= 32768;
	public final static int		cfpFireRate					= 65536;
	public final static int		cfpAttackBurstOnTime		= 196608;
	public final static int		cfpAttackBurstOffTime		= 131072;
	public final static int		cfpAttackBurstOnTimeElite	= 131072;
	public final static int		cfpAttackBurstOffTimeElite	= 65536;

	/**
	 * Timers and facing are not cleared here because initNewObj and aiGotoStateAttack set them
	 * again.
	 */
	public void reset()
	{
		super.reset();
		turretTurning = false;
		fpGunLocalRot = 0;
		fpGunCentre[0] = fpGunCentre[1] = 0;
		fpGunRot = 0;
		destroyed = false;
	}

	/**
	 * Sprites are dropped only when not resetting; with reset true the same sprite objects are
	 * reused by the next initNewObj.
	 */
	public void removeRefs(boolean reset)
	{
		super.removeRefs(reset);
		if (!reset)
		{
			sprTurret = null;
			sprGun = null;
		}
	}

	public void initNewObj()
	{
		initializing = true;
		super.initNewObj();
		
		isSpecial = (subType == eTypeMissileLauncherSpecial);
		
		// elite is always on for the special SAM site
		isElite = isSpecial || (subType == eTypeMissileLauncherElite);

		playTurretAnim(AnimData.eAnimTurretBase, true, false,
				false);

		playGunAnim(AnimData.eAnimTurretGun, true, false, false);

		// Faces the player at spawn, and the desired direction matches, so no turn starts on the
		// first update.
		turretFacingRight = fpPos[0] < game.player.fpPos[0];
		turretDesiredDirRight = turretFacingRight;

		refreshGunTransform();

		// Starts in state 2, the state isDisabled reports, when the spawner is disabled; otherwise
		// state 8, which disable() can later switch to 2.
		setAIState((spawner.isDisabled ? 2 : 8));

		initializing = false;
	}

	/**
	 * A turn runs in stages: the gun first rotates to cfpGunTurnRot, then the turn animation
	 * plays, facing flips and the animation plays backwards, and then the idle loop resumes. The
	 * gun only tracks fpGunDesiredLocalRot when no turn is pending.
	 */
	private void updateTurning()
	{
		int deltaTime = GameApp.fp_deltatime;

		// animating between directions
		if (turretTurning)
		{
			if (checkTurretAnimFinished())
			{
				// done turn animation
				// swap directions
				if (turretFacingRight != turretDesiredDirRight)
				{
					turretFacingRight = turretDesiredDirRight;

					playTurretAnim(AnimData.eAnimTurretTurn, false,
							false, true); // play in reverse of turn animation
					sprTurret.frame--;
				}
				else
				{
					// back to idle animation
					playTurretAnim(AnimData.eAnimTurretBase, true, false,
							false);
					turretTurning = false;
				}
			}
		}
		else
		{
			// check for start turret facing animation
			if (turretFacingRight != turretDesiredDirRight)
			{
				// test for when gun is at correct angle to face other direction
				// before doing the animation
				if (fpGunLocalRot != cfpGunTurnRot)
				{
					// adjust the gun facing so that we remain pointing in the
					// same screen direction as we turn the turret
					fpGunLocalRot = GameLogic.moveAngle(fpGunLocalRot, cfpGunTurnRot,
							(int) (((long) cfpGunRotSpeed * deltaTime) >> 16));
				}
				else
				{
					// gun is in correct position, play animation to turn around
					playTurretAnim(AnimData.eAnimTurretTurn, false,
							false, false);
					turretTurning = true;
					if (onScreen)
					{
					}
				}
			}
		}

		// when not turning rotate the gun to desired angle
		if (!turretTurning && turretFacingRight == turretDesiredDirRight
				&& (fpGunDesiredLocalRot != fpGunLocalRot))
		{
			// The step is cfpGunRotSpeed times deltaTime; for example, deltaTime 65536 (1.0) gives
			// a step of 6291456 (96.0).
			fpGunLocalRot = GameLogic.moveAngle(fpGunLocalRot, fpGunDesiredLocalRot,
					(int) (((long) cfpGunRotSpeed * deltaTime) >> 16));
		}

		// Refreshed every update so the muzzle follows changes to the body rotation as well as to
		// the gun angle.
		refreshGunTransform();
	}

	protected void aiUpdateStateIdle()
	{
		// destroyed is set by onDamageStateChanged; the launcher then leaves the idle state for
		// state 6.
		if (destroyed)
			setAIState(6);
		else
		{
			updateTurning();
		}
	}

	/**
	 * The burst starts on and the shot timer is empty, so the first shot waits only for
	 * cfpNewlySpawnedDontShootTime.
	 */
	protected void aiGotoStateAttack()
	{
		fpShotTimer = 0;
		fpBurstTimer = 0;
		attackBurstOn = true;
	}

	protected void aiUpdateStateAttack()
	{
		if (destroyed)
			setAIState(6);
		else
		{
			// update aiming
			fpAimTargetPos[0] = game.player.fpPos[0];
			fpAimTargetPos[1] = game.player.fpPos[1];

			// The desired direction is frozen mid-turn because updateTurning compares it with the
			// facing to decide whether to reverse.
			if (!turretTurning)
				turretDesiredDirRight = fpPos[0] < fpAimTargetPos[0];

			updateTurning();
			// Turning runs first, so aiming and shooting see the current turretTurning flag and a
			// refreshed gun centre.
			updateAiming();
			updateShooting();
			
			if (isSpecial && onScreen)
				game.player.notifyNearSpecialSAM();
		}
	}

	/**
	 * Converts the world angle to a gun-local angle, then wraps it to the signed range. Example:
	 * 16252928 plus 8388608, masked, is 7864320, and minus 8388608 is -524288. The clamp then
	 * limits it to -32.0..0.
	 */
	private void updateAiming()
	{
		int fpAngle = getAngleToTarget();

		if (turretFacingRight)
			fpAngle -= fpRot;
		else
			fpAngle = -(fpAngle - fpRot - 8388608);

		fpAngle = (fpAngle + 8388608) & 0xffffff;
		fpAngle -= 8388608;

		// clamp so the battery symbol doesn't go through the turret
		if (fpAngle < cfpLocalRotMin)
			fpAngle = cfpLocalRotMin;
		else if (fpAngle > cfpLocalRotMax)
			fpAngle = cfpLocalRotMax;

		fpGunDesiredLocalRot = fpAngle;
	}

	/**
	 * A phase flips on the first frame its timer exceeds the limit; for example, a non-elite on
	 * phase ends once fpBurstTimer passes 196608.
	 */
	private void updateShooting()
	{
		int deltaTime = GameApp.fp_deltatime;

		// the burst is on/off timing for the guns
		fpBurstTimer += deltaTime;
		
		final int 	fpOnTime = isElite ? cfpAttackBurstOnTimeElite : cfpAttackBurstOnTime,
					fpOffTime = isElite ? cfpAttackBurstOffTimeElite : cfpAttackBurstOffTime;
		
		if ((attackBurstOn && (fpBurstTimer > fpOnTime))
				|| (!attackBurstOn && (fpBurstTimer > fpOffTime)))
		{
			attackBurstOn = !attackBurstOn;
			fpBurstTimer = 0;
		}

		// Decrements without going below zero, because firing requires the timer to be exactly
		// zero.
		fpShotTimer = fpShotTimer - deltaTime > 0 ? fpShotTimer - deltaTime : 0;

		// don't shoot straight after entering the attack state
		if ((!attackBurstOn || turretTurning || !onScreen) || (fpAIStateTime < cfpNewlySpawnedDontShootTime))
			return;

		// Both timers keep advancing while firing is blocked, so a shot can go out on the first
		// frame the block lifts.
		if (fpShotTimer == 0)
			checkFireMissile();
	}

	/**
	 * Refuses when the target is within cfpMinShootDist of the muzzle. It also casts a ray that
	 * far along the gun direction, and any hit blocks the shot.
	 */
	public boolean canFireMissile()
	{
		if (isPointInsideRangeOfPoint(fpAimTargetPos, fpGunMuzzle, cfpMinShootDist))
			return false;
		
		CollRequest req = tempReq;
		req.set(1792, -1, uid);
		// fpGunDir comes from sin and cos, so it has unit length and this end point lies 10.0
		// ahead of the muzzle.
		tempPos[0] = fpGunMuzzle[0] + (int) (((long) fpGunDir[0] * cfpMinShootDist) >> 16);
		tempPos[1] = fpGunMuzzle[1] + (int) (((long) fpGunDir[1] * cfpMinShootDist) >> 16);
		return !world.testRay(req, fpGunMuzzle, tempPos);
	}

	/**
	 * Rotates the gun direction by a random angle from -2097152 to 0 using x cos minus y sin and x
	 * sin plus y cos, with cos read as sin of the angle plus a quarter turn. It then spawns the
	 * rocket and reloads the shot timer.
	 */
	private void checkFireMissile()
	{
		if (!canFireMissile())
			return;

		// The mask wraps negative angles for the lookup; for example, -2097152 becomes 14680064.
		int fpAngle = (GameLogic.randRange(-2097152, 0)) & 0xffffff;

		tempPos2[0] = (int) (((long) fpGunDir[0] * FixedPoint.sinLut(fpAngle + 4194304))
				>> 16)
				- (int) (((long) fpGunDir[1] * FixedPoint.sinLut(fpAngle)) >> 16);

		tempPos2[1] = (int) (((long) fpGunDir[0] * FixedPoint.sinLut(fpAngle)) >> 16)
				+ (int) (((long) fpGunDir[1] * FixedPoint.sinLut(fpAngle + 4194304))
						>> 16);
		
		ObjRocket.spawn(isSpecial ? ObjRocket.eTypeMissileSpecial : ObjRocket.eTypeMissile, fpGunMuzzle, tempPos2, uid);

		fpShotTimer = isElite ? cfpFireTimeElite : cfpFireTime;
	}

	/**
	 * Any damage state change marks the launcher destroyed, whether or not killed is set; paint
	 * then skips the turret and gun.
	 */
	protected void onDamageStateChanged(boolean killed)
	{
		destroyed = true;
		super.onDamageStateChanged(killed);
	}

	/**
	 * The speed argument 65536 plays the animation at 1.0; updateAnimation scales the turret's
	 * time separately.
	 */
	public void playTurretAnim(int animIdx, boolean loop, boolean pingPong,
			boolean backwards)
	{
		int idx = AnimData.findAnim(animSet, animIdx);
		sprTurret.startAnim(AnimData.animSets[animSet][idx], idx, loop,
				pingPong, backwards, 65536);
	}

	public void playGunAnim(int animIdx, boolean loop, boolean pingPong,
			boolean backwards)
	{
		int idx = AnimData.findAnim(animSet, animIdx);
		sprGun.startAnim(AnimData.animSets[animSet][idx], idx, loop, pingPong,
				backwards, 65536);
	}

	/**
	 * Checks for null so it stays false after removeRefs drops the sprite.
	 */
	public boolean checkTurretAnimFinished()
	{
		return (sprTurret != null && (sprTurret.playFlags & AnimSprite.flagAnimFinished) != 0);
	}

	protected void updateAnimation()
	{
		if (hidden)
			return;
		
		int deltaTime = GameApp.fp_deltatime;
		
		animSprite.animate(deltaTime);
		// The turret clock runs 2.5 times faster; deltaTime 65536 advances it by 163840.
		sprTurret.animate((int) (((long) deltaTime * cfpTurretTurnAnimScaleRate) >> 16));
		sprGun.animate(deltaTime);
	}

	/**
	 * fpGunDir and the muzzle use the unflipped world angle. Afterwards, when facing left,
	 * fpGunRot is turned a further half turn to suit the gun sprite, which paint draws flipped.
	 */
	public void refreshGunTransform()
	{
		if (turretFacingRight)
			fpGunRot = (fpRot + fpGunLocalRot);
		else
			fpGunRot = (fpRot + 8388608 - fpGunLocalRot);

		fpGunRot &= 0xffffff;

		// The pivot sits 0.875 above the body origin, with x mirrored when facing left.
		transformPointOnTurret(fpGunCentre, cfpGunPivot[0], cfpGunPivot[1]);

		int fpSin = FixedPoint.sinLut(fpGunRot), 
		fpCos = FixedPoint.sinLut(fpGunRot + 4194304);

		fpGunDir[0] = fpCos;
		fpGunDir[1] = fpSin;

		fpGunMuzzle[0] = fpGunCentre[0]
				+ (int) (((long) fpGunDir[0] * cfpGunLength) >> 16);
		fpGunMuzzle[1] = fpGunCentre[1]
				+ (int) (((long) fpGunDir[1] * cfpGunLength) >> 16);

		if (!turretFacingRight)
			fpGunRot = (fpGunRot + 8388608) & 0xffffff;
	}

	/**
	 * Draws the base, then the turret unless destroyed, then the gun unless destroyed or turning.
	 * Each part copies the base sprite's scale and tint, and elite and special launchers get a
	 * tinted overlay on every part.
	 */
	public void paint(fgolGraphics g)
	{
		TiledLevel.worldToScreenPos(tempPos, fpPos);

		int overlayColour = 0;
		
		if (isSpecial)
			overlayColour = 0xff0000ff;
		else if (isElite)
			overlayColour = 0xffc00000;

		animSprite.flipped = !facingRight;
		animSprite.fpRot = fpRot;

		this.animSprite.fpScale = (int) (((long) fpScale * TiledLevel.fpCameraZoomScale) >> 16);
		// Full alpha at fpFadeAlpha 1.0 or more; otherwise, for example, 32768 gives
		// (32768*255)>>16 = 127 in the top byte, combined with tintColor.
		this.animSprite.tintColor = (fpFadeAlpha >= 65536 ? 0xff000000 : ((fpFadeAlpha * 255) >> 16) << 24) | tintColor;
		this.animSprite.blendMode = 0;
		this.animSprite.paint(g, tempPos[0], tempPos[1]);
		
		if (overlayColour != 0)
			drawTintedOverlay(g, this.animSprite, tempPos, overlayColour);
		
		if (!destroyed)
		{
			sprTurret.flipped = !turretFacingRight;
			sprTurret.fpRot = animSprite.fpRot;
			sprTurret.fpScale = animSprite.fpScale;
			sprTurret.tintColor = animSprite.tintColor;
			sprTurret.blendMode = animSprite.blendMode;
			sprTurret.paint(g, tempPos[0], tempPos[1]);
			
			if (overlayColour != 0)
				drawTintedOverlay(g, sprTurret, tempPos, overlayColour);
		}

		if (!turretTurning && !destroyed)
		{
			sprGun.flipped = !turretFacingRight;
			sprGun.fpRot = fpGunRot;
			sprGun.fpScale = animSprite.fpScale;
			sprGun.tintColor = animSprite.tintColor;
			sprGun.blendMode = animSprite.blendMode;
			TiledLevel.worldToScreenPos(tempPos2, fpGunCentre);
			sprGun.paint(g, tempPos2[0], tempPos2[1]);
			
			if (overlayColour != 0)
				drawTintedOverlay(g, sprGun, tempPos2, overlayColour);
		}
		
		// kill cursor
		checkAndPaintKillCursor(g);
	}

	/**
	 * Mirrors x when the turret faces left, rotates by the body's fpRot and offsets the result
	 * from fpPos.
	 */
	public void transformPointOnTurret(int[] posOut, int fpX, int fpY)
	{
		int fpSin = FixedPoint.sinLut(fpRot), 
			fpCos = FixedPoint.sinLut(fpRot + 4194304);

		if (!turretFacingRight)
			fpX = -fpX;

		int fpX2 = (int) (((long) fpX * fpCos) >> 16) - (int) (((long) fpY * fpSin) >> 16), 
		fpY2 = (int) (((long) fpX * fpSin) >> 16) + (int) (((long) fpY * fpCos) >> 16);

		posOut[0] = fpPos[0] + fpX2;
		posOut[1] = fpPos[1] + fpY2;
	}

	/**
	 * asin of the normalized y gives an angle within a quarter turn either side of zero. A target
	 * to the left is mirrored as half turn minus that angle, and the result is masked to 24 bits.
	 */
	public int getAngleToTarget()
	{
		tempPos[0] = fpAimTargetPos[0] - fpGunCentre[0];
		tempPos[1] = fpAimTargetPos[1] - fpGunCentre[1];
		VecMath.norm2d(tempPos, tempPos);

		int fpAngle = FixedPoint.asinLut(tempPos[1]);

		if (tempPos[0] < 0)
			fpAngle = 8388608 - fpAngle;

		// normalize
		return (fpAngle & 0xffffff);
	}

	public void getSpriteExtents(int[] sprExt)
	{
		super.getSpriteExtents(sprExt);

		if (initializing || destroyed)
			return;

		addSpriteExtents(sprExt, sprTurret, fpPos, fpRot, fpScale);
		addSpriteExtents(sprExt, sprGun, fpGunCentre, fpGunRot, fpScale);
	}

	/**
	 * Emits black smoke at the base while currentDamageState is zero or more, paced by
	 * readyToSpawnParticle.
	 */
	protected void updateFX()
	{
		if ((currentDamageState >= 0)
				&& (readyToSpawnParticle(cfpDefaultSmokeSpawnTime)))
		{
			int[] fpEmitPos = tempPos;
			getBasePos(fpEmitPos);

			GameScreen.effects.create(Effects.ePresetBuildingBlackSmoke, 1, fpEmitPos,
					65536);
		}
	}

	/* AI/trigger interface methods */
	public void disable()
	{
		// Only state 8 switches, so a launcher in any other state, such as destroyed, is not moved
		// to 2.
		if (aiState == 8)
			setAIState(2);
	}

	public boolean isDisabled()
	{
		return (aiState == 2);
	}

	// Save/load state stuff
	public void saveState(DataOutputStream dos) throws IOException
	{
		// Field order here must match loadState exactly, and booleans are written as ints 1 or 0.
		super.saveState(dos);
		
		sprTurret.saveState(dos);
		sprGun.saveState(dos);
		
		dos.writeInt(turretFacingRight ? 1 : 0);
		dos.writeInt(turretTurning ? 1 : 0);
		dos.writeInt(turretDesiredDirRight ? 1 : 0);
		dos.writeInt(fpGunLocalRot);
		
		GameApp.outputStreamWriteIntArray(dos, fpGunCentre);
		GameApp.outputStreamWriteIntArray(dos, fpGunMuzzle);
		GameApp.outputStreamWriteIntArray(dos, fpGunDir);
		
		dos.writeInt(fpGunRot);
		dos.writeInt(fpGunDesiredLocalRot);
		dos.writeInt(destroyed ? 1 : 0);
		
		GameApp.outputStreamWriteIntArray(dos, fpAimTargetPos);
		
		dos.writeInt(fpShotTimer);
		dos.writeInt(fpBurstTimer);
		dos.writeInt(attackBurstOn ? 1 : 0);
		dos.writeInt(isElite ? 1 : 0);
		dos.writeInt(isSpecial ? 1 : 0);
	}
	
	public void loadState(DataInputStream dis) throws IOException
	{
		super.loadState(dis);
	
		// Sprites are read with the table for the current animSet, so this must follow
		// super.loadState.
		sprTurret.loadState(dis, AnimData.animSets[animSet]);
		sprGun.loadState(dis, AnimData.animSets[animSet]);
		
		turretFacingRight = dis.readInt() != 0;
		turretTurning = dis.readInt() != 0;
		turretDesiredDirRight = dis.readInt() != 0;
		fpGunLocalRot = dis.readInt();
		
		GameApp.inputStreamReadIntArray(dis, fpGunCentre);
		GameApp.inputStreamReadIntArray(dis, fpGunMuzzle);
		GameApp.inputStreamReadIntArray(dis, fpGunDir);
		
		fpGunRot = dis.readInt();
		fpGunDesiredLocalRot = dis.readInt();
		destroyed = dis.readInt() != 0;
		
		GameApp.inputStreamReadIntArray(dis, fpAimTargetPos);
		
		fpShotTimer = dis.readInt();
		fpBurstTimer = dis.readInt();
		attackBurstOn = dis.readInt() != 0;
		isElite = dis.readInt() != 0;
		isSpecial = dis.readInt() != 0;
	}
}
