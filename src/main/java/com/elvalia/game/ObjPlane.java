/*
 * Base behaviour for enemy planes. A subclass calls initPlaneCommon once its position is set: the
 * plane takes its speed, collision setup and rewards, then faces and flies toward the player's
 * side. Each wander tick either explodes, if a damage handler set forceExplode, or eases velocity
 * toward full speed in the facing direction, levels the plane and calls the updateShooting hook.
 * explode spawns effects, blast, sounds and debris, reports the kill, awards the player and
 * deletes the plane. saveState and loadState must keep the same field order after the superclass
 * data.
 */
package com.elvalia.game;

import com.elvalia.platform.graphics.fgolGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class ObjPlane extends GameObj
{
	/**
	 * Fixed-point 16.16 cruise speed: the starting horizontal velocity, the target speed each
	 * tick, and the base of the acceleration in updateBasicMovement.
	 */
	public int fpMaxSpeed;
	/**
	 * Zero turns off the tinted overlay in paint; the value is also passed to debris so the
	 * wreckage keeps the same tint.
	 */
	public int overlayTint;
	
	public int pointsForKilling;
	public int fpHealthForKilling;
	/**
	 * Set by the damage handlers on an instantDestructionHit and acted on at the next wander tick,
	 * so the explosion happens during the AI update rather than inside the hit callback.
	 */
	public boolean forceExplode;
	
	
	public ObjPlane()
	{
		// Created here so that the collBody.initInstance calls in initPlaneCommon and loadState
		// have an object to work on.
		collBody = new CollBody();
	}
	
	/**
	 * Reads fpPos and the player's position to choose a facing, so the plane must already be
	 * placed. Non-solid planes skip the collision body setup and world insertion but still get
	 * extents and AI state 3.
	 */
	protected void initPlaneCommon(int animSetID, int fpScale, int fpMaxSpeed, 
			int defaultPointsForKilling, int defaultHealthForKilling, int overlayTint, boolean solid)
	{		
		this.fpScale = fpScale;
		this.fpMaxSpeed = fpMaxSpeed;
		
		this.objType = 9;		
		this.animSet = animSetID;
		this.fpMass = cfpDefaultPlaneMass; 
		this.material = 2;
	
		if (solid)
		{
			this.collideType = 3;
			// Collides with every flag bit except 0x100 and 0x200.
			this.collideTypeFlags = cCollideMask;
		}
		else
		{
			this.collideType = 0;
		}
	
		this.numHitsToDestroy = cNumHitPoints;
		this.numHitsToChangeState = cNumHitPoints;
		
		this.pointsForKilling = defaultPointsForKilling;
		this.fpHealthForKilling = defaultHealthForKilling;
		
		// Faces right only when strictly left of the player. For example, a plane at x=10 with the
		// player at x=50 starts with velocity +fpMaxSpeed; at equal x it faces left.
		this.facingRight = (fpPos[0] < game.player.fpPos[0]);
		this.fpVel[0] = (!this.facingRight) ? (-fpMaxSpeed) : fpMaxSpeed; 
		this.fpVel[1] = 0;
		
		if (solid)
			collBody.initInstance(getCollData(), this);
	
		this.canRest = false;
		
		setAnimState(1);
		
		initExtents(false);
		
		if (solid)
			world.insertObjToCollWorld(this);
		
		this.overlayTint = overlayTint;
		this.drawLayer = 0;
		
		setAIState(3);
	}

	@Override
	public void reset()
	{
		super.reset();
		forceExplode = false;
	}

	
	protected void updateMovement()
	{
		super.updateMovement();
	}
	
	protected void updateBasicMovement()
	{
		final int dt = GameApp.fp_deltatime;
		
		// 0x80000 is 8.0, so acceleration is eight times the cruise speed, scaled by dt to a
		// per-tick step.
		final int cfpDamping = 0x80000;
		final int cfpAccel = (int)(((long)this.fpMaxSpeed * cfpDamping) >> 16);
		
		final int fpMaxSpeed = this.fpMaxSpeed;
		int fpDesiredVelX = (this.facingRight) ? (fpMaxSpeed) : -(fpMaxSpeed);
		int fpDesiredVelY = 0;
		
		final int cfpRotDamping = 0x2000;
		final int cfpRotAccel = 0x400000;
		
		int fpDesiredAng = 0;
		
		// do horizontal acceleration to desired speed...
		int fpMaxAccel = (int)(((long)cfpAccel * dt) >> 16);
				
		fpVel[0] = GameLogic.moveValueWithDamping(fpVel[0], fpDesiredVelX, fpMaxAccel, cfpDamping, 0x2000);
		// Target vertical speed is zero, so any vertical velocity is damped away and the plane
		// settles into level flight.
		fpVel[1] = GameLogic.moveValueWithDamping(fpVel[1], fpDesiredVelY, fpMaxAccel, cfpDamping, 0x2000);

		// turn in air...
		int fpMaxTurn = (int)(((long)cfpRotAccel * dt) >> 16);
		// Eases rotation back to angle 0; zeroing fpRotSpeed removes any spin left from elsewhere.
		fpRot = (GameLogic.moveAngleWithDamping(fpRot, fpDesiredAng, fpMaxTurn, cfpDamping, cfpRotDamping));
		fpRotSpeed = 0;
	}
	
	protected void aiUpdateStateWander()
	{
		// Explosion takes priority, so a plane marked this tick neither moves nor shoots.
		if (forceExplode)
		{
			setAIState(6);
			explode();
		}
		else
		{
			updateBasicMovement();
			updateShooting();
		}
	}

	/**
	 * Empty hook that subclasses override to fire weapons.
	 */
	protected void updateShooting()
	{
		
	}
	
	/**
	 * 0x50000 is a mass of 5.0.
	 */
	public final static int cfpDefaultPlaneMass = 0x50000;
	
	/**
	 * Used as both the destroy and the change-state hit threshold.
	 */
	public final static int cNumHitPoints = 10;
	
	public final static int cfpInertiaBlend = 0x80000;
	
	public final static int cCollideMask = ~0x300;

	
	public void paint(fgolGraphics g)
	{
		super.paint(g);
		// Overlay is drawn over the normal sprite at the plane's screen position.
		if (overlayTint != 0)
		{
			TiledLevel.worldToScreenPos(tempPos, fpPos);
			
			drawTintedOverlay(g, animSprite, tempPos, overlayTint);
		}
	}

	public void process()
	{
		if (game.gameState != GameLogic.eStateDying && game.gameSubState != GameLogic.eStateDyingGameOverMenu)
		{
		}
				
		super.process();
	}


	
	/**
	 * Collisions do no regular damage here, and damageAmount is ignored; only an
	 * instant-destruction hit arms forceExplode.
	 */
	public void inflictCollDamage(int damageAmount)
	{
		if (instantDestructionHit)
			this.forceExplode = true;
	}
	
	/**
	 * Arms forceExplode before passing the hit to the superclass, so the normal damage handling
	 * still runs.
	 */
	public void inflictPointDamage(int damageAmount, boolean bullethit, boolean heliBladeHit, 
			boolean explosionHit, int fpHitPos[])
	{
		if (instantDestructionHit)
			this.forceExplode = true;

		
		super.inflictPointDamage(damageAmount, bullethit, heliBladeHit, explosionHit, fpHitPos);
	}
	
	/**
	 * Only FX-only bullet hits react here, with a ricochet. Other calls change no damage state.
	 */
	public void triggerNextDamageState(boolean startOnLastState, boolean onlyTriggerFX, 
			boolean causedByBulletHit, boolean causedByExplosion, int fpPos[])
	{
		if (onlyTriggerFX && causedByBulletHit)
		{
			doBulletRicochetFX(fpPos);
		}
	}
	
	protected void doBulletRicochetFX(int fpHitPos[])
	{
		// Picks a ricochet sound ID from randRange(60, 61).
		int bulletRic = GameLogic.randRange(60, 61);	
		GameSoundManager.sfxPlayObject(this, bulletRic);
		
		int	effectType = Effects.ePresetFireySpark;
		// A neon spark when randRange(0, 3) returns 0, otherwise a fiery spark.
		if (GameLogic.randRange(0, 3) == 0)
			effectType = Effects.ePresetNeonSpark;
		
		GameScreen.effects.create(effectType, 4, fpHitPos, 0x10000);
	}
	
	protected void explode()
	{
		GameScreen.effects.create(Effects.ePresetSmokeCloud, 4, fpPos, 0x40000);
		GameScreen.effects.create(Effects.ePresetLargeExplosion, 1, fpPos, 0x20000);
	
		ObjBlastRadius.spawn(ObjBlastRadius.eTypeDefault, fpPos, -1);

		GameSoundManager.sfxPlayObject(this, 1);

		GameSoundManager.sfxPlayObject(this, 17);

		// spawn debris...
		int fpExtentX = fpSpriteExtents[2] >> 1;
		int fpExtentY = fpSpriteExtents[3] >> 1;
		
		int debrisType = 28;
		
		ObjDebris.spawn(debrisType, 
				4, 
				fpPos, 
				fpExtentX, 
				fpExtentY, 
				fpScale, 
				-1,	
				0,
				overlayTint);

		ObjDebris.spawn(debrisType, 
				3, 
				fpPos, 
				fpExtentX, 
				fpExtentY, 
				fpScale, 
				6,	
				0,
				overlayTint);

		ObjDebris.spawn(debrisType, 
				1, 
				fpPos, 
				fpExtentX, 
				fpExtentY, 
				fpScale, 
				7,	
				0,
				overlayTint);
		
		// A second debris type, spawned through the shorter spawn overload.
		int debrisType2 = 1;
		ObjDebris.spawn(debrisType2, 
			4, 
			fpPos, 
			fpExtentX, 
			fpExtentY, 
			fpScale, 
			-1);	
		
		// Reports the kill to mission tracking, then awards the kill points and health at the
		// wreck position.
		MissionManager.get().onAction(3, this, fpPos[0], fpPos[1]);
		
		game.player.awardPointsAndSpawnEnergyBall(pointsForKilling, fpHealthForKilling, fpPos, true, true, true);

		
		// Deletion comes last so that every step above can still read fpPos and the plane's
		// fields.
		requestDelete();
	}
	
	
	
	public void saveState(DataOutputStream dos) throws IOException
	{
		super.saveState(dos);
		
		dos.writeInt(fpMaxSpeed);
		dos.writeInt(pointsForKilling);
		dos.writeInt(fpHealthForKilling);
		dos.writeInt(overlayTint);
		dos.writeInt((forceExplode) ? 1 : 0);
		// Flag telling loadState whether to rebuild the collision instance.
		dos.writeInt((collBody == null) ? 0 : 1);
	}	
	
	public void loadState(DataInputStream dis) throws IOException
	{
		super.loadState(dis);

		fpMaxSpeed = dis.readInt();
		pointsForKilling = dis.readInt();
		fpHealthForKilling = dis.readInt();
		overlayTint = dis.readInt();
		forceExplode = (dis.readInt() != 0);
		// The collision body is re-initialised from the collision data rather than restored from
		// the stream.
		if (dis.readInt() != 0)
			collBody.initInstance(getCollData(), this);
		
	}
	
	
}
