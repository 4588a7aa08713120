/*
 * Implements destructible props such as boulders, vehicles, trailers, drums, pipes and signs,
 * which can be grabbed and dropped; each one's settings come from the cSpawnData row picked by
 * subType. initNewObj reads that row to set mass, scale, hit counts, flags and collision, then
 * inserts the object into the collision world. On each full hit, triggerNextDamageState plays that
 * type's effects, debris and sounds and hands a restart delay to the base damage logic.
 * onDamageStateChanged then either rebuilds the shape or, on the final state, awards points and
 * deletes the object. Vehicles can be set burning: process counts fpOnFireTimer down and re-enters
 * triggerNextDamageState with a -1 sentinel so the burn ends in an explosion. Signs hang from an
 * ObjObstacle parent until pulling or detachSign frees them; neon signs also flicker through
 * fpNeonBrightness and a second paint pass.
 */
package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.lib.sys.VecMath;
import com.elvalia.platform.graphics.fgolGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Props are object type 4. subType indexes both the cSpawnData rows and the switch statements
 * below, so a new prop type needs a new eType constant, a new table row and, where needed, new
 * cases.
 */
public class ObjInteractive extends GameObj {

	/**
	 * Set on the first damage state change so that MissionManager gets action 2 only once per
	 * object; it is saved and restored with the object.
	 */
	public boolean hasChangedState;

	/**
	 * Burn countdown in 16.16 fixed point, where 65536 is 1.0. A positive value means burning, and
	 * most hits are ignored. -1 is held only during the final triggerNextDamageState call from
	 * updateOnFire, where the damage cases read it as permission to explode outright. 0 means not
	 * burning.
	 */
	public int fpOnFireTimer;
	/**
	 * Counts down while burning. Each time it reaches zero, one smoke effect and one flame effect
	 * are spawned and it is reloaded with cfpFireSpawnTime.
	 */
	public int fpParticleSpawnTimer;

	/**
	 * Set from eFlagIsAttachedSign in initNewObj and kept after detaching; isAttached is what
	 * tracks whether the sign is still on its parent.
	 */
	public boolean isSign;
	/**
	 * Neon signs get the flicker update in process and the second paint pass. initNewObj only sets
	 * this together with isSign.
	 */
	public boolean isNeon;
	/**
	 * Raised by notifyCollision and consumed in processCollDamage, so the object is put to rest
	 * only after the collision has been resolved.
	 */
	public boolean forceRest;

	/**
	 * Delta time accumulated while the object is pulled; detachSign runs once it exceeds
	 * cfpMaxSignPullTime.
	 */
	public int fpSignPullTime;
	/**
	 * Phase fed to FixedPoint.sinLut to slide the spark point across the object.
	 * aiUpdateStateGrabbed keeps it within 24 bits with its mask.
	 */
	public int fpSignSparkPhase;

	/**
	 * Time since detaching, clamped to cfpMaxDetachTime; updateNeonFlash uses the first 1.0 of it
	 * to fade out the flicker.
	 */
	public int fpDetachTime;
	/**
	 * Neon overlay brightness from 0 to 65536; paint turns it into a grey tint from 0 to 255.
	 */
	public int fpNeonBrightness;
	/**
	 * A flash hit on an attached neon sign sets this to 65536, and updateNeonFlash decays it to 0;
	 * while it is positive the sign can drop to fully dark.
	 */
	public int fpNeonTempFlickerTime;
	/**
	 * Parent told through notifySignDetached when the sign comes off or is destroyed. Both of
	 * those paths clear this field right after telling the parent, so a parent hears from a sign
	 * at most once.
	 */
	public ObjObstacle attachParent;

	/**
	 * Set by damage cases that explode or ignite the object; onDamageStateChanged only allows the
	 * health drop roll for the final state when this is set.
	 */
	public boolean canSpawnEnergyBall;
	public boolean isAttached;

	/**
	 * Rolled at spawn for some car types. playAnim turns animation 1 into 18, and the final
	 * vehicle stage uses debris type 22.
	 */
	public boolean altColor;

	/**
	 * Limits the donut sign's proximity voice line to one play per object.
	 */
	public boolean notifiedPlayerOfProximity;

	/**
	 * The collision body is created once here; later shape changes call initInstance on it rather
	 * than replacing it.
	 */
	public ObjInteractive() {
		collBody = new CollBody();
	}

	/**
	 * Clears per-life state so the object can be reused. isSign, isNeon, isAttached,
	 * fpNeonBrightness and fpSignSparkPhase are left alone here because initNewObj gives them
	 * their values.
	 */
	public void reset() {

		super.reset();

		hasChangedState = false;
		fpOnFireTimer = 0;
		fpParticleSpawnTimer = 0;
		forceRest = false;

		fpSignPullTime = 0;
		fpDetachTime = 0;
		fpNeonTempFlickerTime = 0;
		attachParent = null;

		canSpawnEnergyBall = false;
		altColor = false;

		notifiedPlayerOfProximity = false;
	}

	/**
	 * Drops the parent reference along with the base references, so a recycled object cannot tell
	 * an old parent that it was detached.
	 */
	public void removeRefs(boolean recycle) {
		super.removeRefs(recycle);

		attachParent = null;
	}

	/**
	 * Reads subType's table row and sets up the object in this order: damage states before the
	 * collision instance, extents before snapping to ground, and insertion into the collision
	 * world only after refreshCollision.
	 */
	public void initNewObj() {

		objType = 4;

		// setup from data table
		int params[] = cSpawnData[subType];
		// Flags are a bit set of the eFlag constants. For example, the car row has 131 = 128 + 2 +
		// 1, which means eFlagIsVehicle, eFlagHasDamageStates and eFlagCanRotate.
		int spawnFlags = params[eParamFlags];

		animSet = params[eParamAnimSet];

		// Mass is later multiplied by speed in checkCameraShake, and material chooses the ricochet
		// sound in doBulletRicochetFX.
		fpMass = params[eParamMass];
		material = params[eParamMaterial];

		// defaults
		collideType = 3;
		isSign = false;
		isNeon = false;
		isAttached = false;

		// For example, the strip bar sign row has flags 29 = 16 + 8 + 4 + 1: an attached neon sign
		// that is never randomly flipped and may rotate once detached.
		if ((spawnFlags & eFlagIsAttachedSign) != 0) {

			// attached signs collide with everything except flag 0x08 until detached
			collideTypeFlags = ~0x08;
			// collideType 2 also makes aiGotoStateDropped leave the object at rest, and it is the
			// only non-null collision partner type that checkCameraShake reacts to.
			collideType = 2;

			// sign init
			fpSignSparkPhase = GameLogic.randAngle();
			// Each sign starts its spark sweep at a random phase, so signs do not spark in step
			// with each other.
			isSign = true;
			isNeon = ((spawnFlags & eFlagIsNeonSign) != 0);
			isAttached = true;

			// Attached neon signs start fully lit.
			fpNeonBrightness = 65536;
			fpDetachTime = 0;
			fpNeonTempFlickerTime = 0;
		}

		// Scale is fixed when min equals max; otherwise it is random within the range. For
		// example, the eTypeBoulderA row gives a scale between 0.9 and 1.1.
		int scaleMin = params[eParamScaleMin];
		int scaleMax = params[eParamScaleMax];
		if (scaleMin != scaleMax) {
			scaleMin = GameLogic.randRange(scaleMin, scaleMax);
		}
		fpScale = scaleMin;

		// Without eFlagNoRandomFlip the facing is a coin toss; with the flag, facingRight keeps
		// whatever value it already had.
		if ((spawnFlags & eFlagNoRandomFlip) == 0) {
			facingRight = GameLogic.randBoolean();
		}

		// Hit counts come from the row, for example 3 and 4 for the car row.
		numHitsToChangeState = params[eParamHitPointsChangeState];
		numHitsToDestroy = params[eParamHitPointsDestroy];

		// rotation flag & adjust if this is a sign
		canRotate = (((spawnFlags & eFlagCanRotate) != 0) && !isSign);

		// Tanks get 15 sub-states and every other type with eFlagHasDamageStates gets 1; types
		// without the flag never call initDamageStates.
		if ((spawnFlags & eFlagHasDamageStates) != 0) {
			int numSubStates = 1;
			if (subType != eTypeTank && subType != eTypeTankElite) {
				numSubStates = 1;
			} else {
				numSubStates = 15;
			}
			initDamageStates(numSubStates);
		}

		// random props
		switch (subType) {
		// Each of these car types spawns with the alternate colour on half of its rolls.
		case eTypeCar:
		case eTypePontiac:
		case eTypeMobCar:
		case eTypePickup:
		case eTypeCorvette:
			if (GameLogic.randBoolean())
				altColor = true;
			break;
		}

		// Built from getCollData once the damage states exist; onDamageStateChanged and loadState
		// rebuild it the same way.
		collBody.initInstance(getCollData(), this);

		animState = 0;
		setAnimState(1);

		// The false argument is used for the first sizing; onDamageStateChanged calls
		// initExtents(true) for each new damage state.
		initExtents(false);

		// handle setting placement
		if (!isSign) {
			// Signs keep their placed position; every other type is snapped to the ground before
			// collision is refreshed and inserted.
			snapToGround(true, false, false);
		}
		refreshCollision();

		world.insertObjToCollWorld(this);

		// When the damage animation is the idle one, the sprite is paused.
		if (damageAnimID == AnimData.eAnimIdle) {
			animSprite.pause(true);
		}

		// State 2 is also the state that aiGotoStateDropped gives most objects, and one of the
		// states canBeGrabbed accepts.
		setAIState(2);

		// Signs always start at rest; other types only do when their row has eFlagSpawnAtRest.
		if (isSign || (spawnFlags & eFlagSpawnAtRest) != 0) {
			atRest = true;
		}

		// Only non-sign objects of collideType 3 whose objClass is not 8 run the telefrag check.
		if (!isSign && collideType == 3 && objClass != 8) {
			checkTelefrag();
		}

		// the largest boulders inflict more damage
		if (subType == eTypeBigBoulder1 || subType == eTypeSuperBoulder) {
			// 524288 is 8.0 in 16.16 fixed point.
			fpDamageInflictScaleModifier = 524288;
		}
	}

	// attach data
	public void setAttachParent(ObjObstacle theParent) {
		// The link is cleared again by detachSign, by the final damage state, by removeRefs and by
		// reset.
		attachParent = theParent;
	}

	// ai updates for base object behaviors
	protected void aiUpdateStateGrabbed() {
		// While an attached sign is held, the phase advances by 512.0 per 1.0 of delta time and is
		// masked to 24 bits. At a delta of 2184 that is 512 × 2184 = 1,118,208 per frame. A roll
		// of 0 on randRange(0, 9) jumps to a new random phase instead.
		if (isAttachedSign()) {
			fpSignSparkPhase += (int) ((33554432L * GameApp.fp_deltatime) >> 16);
			fpSignSparkPhase &= 0xffffff;

			// more sparks on a whim
			if (GameLogic.randRange(0, 9) == 0) {
				fpSignSparkPhase = GameLogic.randAngle();
			}
		}
	}

	/**
	 * Objects that are free to move get a throw velocity and are woken. Attached signs and
	 * anything with collideType 2 are simply put back to rest in state 2.
	 */
	protected void aiGotoStateDropped() {
		if (!isAttachedSign() && collideType != 2) {

			// translate velocity
			if (game.fpSwipeSpeed > 0xa0000) {
				// Above a swipe speed of 0xa0000 (10.0), the claw velocity relative to the player
				// is blended with the swipe velocity by cfpSwipeBlend, and the player's velocity
				// is added back at the end. For example, with a blend of 0.5 the result is half
				// the relative claw velocity, plus half the swipe velocity, plus the player
				// velocity.
				fpVel[0] = (GameLogic.player.fpVelClaw[0] - GameLogic.player.fpVel[0]);
				fpVel[1] = (GameLogic.player.fpVelClaw[1] - GameLogic.player.fpVel[1]);

				fpVel[0] = (int) (((long) fpVel[0] * (65536 - cfpSwipeBlend)) >> 16);
				fpVel[1] = (int) (((long) fpVel[1] * (65536 - cfpSwipeBlend)) >> 16);
				fpVel[0] += (int) (((long) game.fpSwipeVel[0] * cfpSwipeBlend) >> 16);
				fpVel[1] += (int) (((long) game.fpSwipeVel[1] * cfpSwipeBlend) >> 16);
				fpVel[0] += GameLogic.player.fpVel[0];
				fpVel[1] += GameLogic.player.fpVel[1];
			} else {
				// Slower swipes just take the claw velocity scaled by cfpDropVelScale, which is
				// 1.0.
				fpVel[0] = (int) (((long) GameLogic.player.fpVelClaw[0] * cfpDropVelScale) >> 16);
				fpVel[1] = (int) (((long) GameLogic.player.fpVelClaw[1] * cfpDropVelScale) >> 16);
			}
			// Spin and accumulated forces are cleared so that only the new velocity carries into
			// the drop.
			fpRotSpeed = 0;
			resetAllForce();

			wakeFromRest();

			// objClass 8 and 14 go to state 3; every other class goes to state 2.
			if (objClass != 8 && objClass != 14) {
				setAIState(2);
			} else {
				setAIState(3);
			}

			wakeFromRest();
		} else {
			atRest = true;
			setAIState(2);
		}
	}

	/**
	 * Dropped props need no per-frame AI work; their motion comes from updateMovement.
	 */
	protected void aiUpdateStateDropped() {
		// empty
	}

	/**
	 * collideType 0 goes straight to the base movement. aiState 4 only refreshes collision and
	 * skips movement. A moving object gets gravity and drag before the base step, and a resting
	 * object goes straight to the base step.
	 */
	protected void updateMovement() {
		int fp_dt = GameApp.fp_deltatime;

		if (collideType == 0) {
			super.updateMovement();

		} else if (aiState == 4) {
			refreshCollision();
			return;

		} else if (atRest == false) {
			// gravity
			fpVel[1] += (int) ((3276800L * GameApp.fp_deltatime) >> 16);

			// The line above adds gravity of 50.0 per 1.0 of delta time to the y velocity before
			// drag, for example 50 × 2184 = 109,200 at a delta of 2184.
			applyDrag();

			super.updateMovement();

		} else {
			// we're resting, use base update
			super.updateMovement();
		}
	}

	/**
	 * Handles one hit. Flash-only hits show small effects and never advance the state. Full hits
	 * play the type's destruction effects and then advance the damage state with a restart delay.
	 * The method returns early without advancing while the switch timer runs, while the object
	 * burns, and on the frame a vehicle catches fire.
	 */
	public void triggerNextDamageState(boolean instantDestruction,
			boolean flashOnly, boolean bulletHit, boolean explosionHit,
			int[] fpDamagePos) {

		// Hits that arrive while fpDamageSwitchTimer is still running are dropped entirely,
		// effects included.
		if (fpDamageSwitchTimer > 0) {
			return;
		}

		// A flash-only bullet hit is purely cosmetic: a ricochet sound and sparks, with no state
		// change.
		if (flashOnly && bulletHit) {
			doBulletRicochetFX(fpDamagePos);
			return;

		} else {
			// if object is on fire ignore most damage
			if (fpOnFireTimer > 0) {
				if (!instantDestructionHit) {
					// not be big enough to destroy the thing while it's burning
					// anyway
					return;
				} else {
					// big enough to destroy the fire started by bullets,
					// continue on to destroy
					fpOnFireTimer = 0;
				}
			}

			// Jumping to the last state makes the cases below see the final stage, which matters,
			// for example, for the tank's isSecondaryDest test.
			if (instantDestruction) {
				currentDamageState = numDamageStates - 1;
			}

			// Delay passed to triggerNextDamageStateInternal. Cases that never set it pass 0; the
			// default case uses 16384 (0.25) instead of 8192 (0.125).
			int fpRestartTimer = 0;

			// Half of sprite extent entries 2 and 3 give the spread used for the debris and
			// explosion offsets below.
			int w = fpSpriteExtents[2] >> 1;
			int h = fpSpriteExtents[3] >> 1;

			// to show damage, cycle sprite and continue to set the following
			// states:
			switch (subType) {

			// OBJECT-SPECIFIC:
			case eTypeBoulder0:
				// A full hit on this boulder gives full-size dust, six debris pieces at half scale
				// and sound 12 or 13.
				if (!flashOnly) {
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpPos, fpScale);
					ObjDebris.spawn(4, 6, fpPos, w, h, fpScale >> 1, -1);
					GameSoundManager.sfxPlayObject(this, GameLogic.randRange(
							12, 13));
					fpRestartTimer = 8192;
				} else {
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpDamagePos, fpScale >> 1);
					ObjDebris.spawn(4, 1, fpPos, w, h, fpScale >> 1, -1);
					GameSoundManager.sfxPlayObject(this, GameLogic.randRange(
							10, 11));
				}
				break;

			case eTypeBoulderA:
			case eTypeBoulderB:
			case eTypeBoulderC:
			case eTypeBoulderD:
			case eTypeBigBoulder1:
			case eTypeBigBoulder2:
			case eTypeBigBoulder3:
			case eTypeBigBoulder4:
			case eTypeSuperBoulder:
				// Relies on every big boulder id being 12 or above: the small boulders are ids 3
				// to 6, and eTypeSuperBoulder is 34.
				boolean isBigBoulder = (subType >= eTypeBigBoulder1);
				// spawn rocks and create smoke effects:
				int fxType = isBigBoulder ? 13 : 4;
				// Big boulders use debris type 13 and triple the effect scale, so a scale of 0.5
				// gives 1.5.
				int fxScale = isBigBoulder ? (fpScale * 3) : fpScale;
				if (!flashOnly) {
					// At damage state 1 the dust size doubles, and big boulders also raise the
					// debris count from 6 to 12.
					boolean isSecondaryDest = currentDamageState == 1;
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1,
							fpPos, isSecondaryDest ? (fxScale << 1) : fxScale);
					int fxVariant = 6;
					if (isBigBoulder && isSecondaryDest) {
						fxVariant = 12;
					}
					ObjDebris.spawn(fxType, fxVariant, fpPos, w, h, fpScale, -1);
					GameSoundManager.sfxPlayObject(this, GameLogic.randRange(
							12, 13));
					fpRestartTimer = 8192;
				} else {
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1,
							fpDamagePos, (fxScale * 3) >> 2);
					ObjDebris.spawn(fxType, 1, fpPos, w, h, fpScale, -1);
					GameSoundManager.sfxPlayObject(this, GameLogic.randRange(
							10, 11));
				}
				break;

			case eTypeTank:
			case eTypeTankElite:
				if (!flashOnly) {
					// Tanks have 15 sub-states, so their final stage is the last state rather than
					// state 1.
					boolean isSecondaryDest = (currentDamageState == (numDamageStates - 1));
					// -1 only occurs while updateOnFire finishes a burn, so a tank that has burned
					// out explodes instead of catching fire again.
					boolean canDieInOneShot = (fpOnFireTimer == -1);

					if (isSecondaryDest) {
						// The final stage explodes at once after a finished burn or an
						// instant-destruction hit; otherwise it starts a fire lasting between 2.0
						// and 3.0.
						if (canDieInOneShot || instantDestructionHit) {
							// die immediately
							GameScreen.effects.create(Effects.ePresetSmokeCloud, 4, fpPos, 131072);
							GameScreen.effects.create(Effects.ePresetLargeExplosion, 1, fpPos, 65536);
							ObjBlastRadius.spawn(ObjBlastRadius.eTypeDefault, fpPos, -1);
							GameSoundManager.sfxPlayObject(this, 3);
							canSpawnEnergyBall = true;

							// Elite tanks pass an extra flags value to their burning debris;
							// normal tanks pass 0.
							int burningExFlags = 0;
							if (subType == eTypeTankElite) {
								burningExFlags = -4194304;
							}
							ObjDebris.spawn(3, 4, fpPos,
									w, h, fpScale, -1, 0, burningExFlags);
							ObjDebris.spawn(3, 3, fpPos,
									w, h, fpScale, 6, 0, burningExFlags);
							ObjDebris.spawn(3, 1, fpPos,
									w, h, fpScale, 7, 0, burningExFlags);
						} else {
							// start fire effect
							fpOnFireTimer = GameLogic.randRange(
									cfpOnFireTimeMin, cfpOnFireTimeMax);
						}
					} else {
						// Hits before the final stage place two dust bursts at x offsets of -3.0
						// and +3.0 through transformPointX.
						transformPointX(tempPos, -196608);
						GameScreen.effects.create(Effects.ePresetDustExplosion, 1, tempPos, 65536);
						transformPointX(tempPos, 196608);
						GameScreen.effects.create(Effects.ePresetDustExplosion, 1, tempPos, 65536);
						// Only objClass 14 objects are cast to ObjTank to spawn turret debris.
						if (objClass == 14) {
							// spawn dead turret
							ObjTank tankObj = (ObjTank) this;
							tankObj.spawnTurretDebris();
						}
					}

					ObjDebris.spawn(2, 8, fpPos, w,
							h, fpScale, -1);
					ObjDebris.spawn(1, 4, fpPos, w,
							h, fpScale, -1);
					GameSoundManager.sfxPlayObject(this, 17);

					// -1 counts as not burning here, so a burned-out tank advances with a delay of
					// 8192. A freshly ignited tank returns before triggerNextDamageStateInternal,
					// so its state waits for updateOnFire.
					if (fpOnFireTimer <= 0) {
						fpRestartTimer = 8192;
					} else {
						// setting on fire this frame (or it already is) so save
						// damage state and continue smoldering
						return;
					}
				} else {
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpDamagePos, 49152);
					ObjDebris.spawn(2, 1, fpPos, w, h, fpScale, -1);
					ObjDebris.spawn(1, 1, fpPos, w, h, fpScale, -1);
					GameSoundManager.sfxPlayObject(this, 17);
				}
				break;

			// These vehicles share one path. At state 1, a roll below 75 or a finished burn means
			// exploding or igniting; otherwise two dust bursts appear at ±2.0.
			case eTypeCar:
			case eTypePoliceCar:
			case eTypeArmyJeep:
			case eTypeArmyCanvasTruck:
			case eTypeCorvette:
			case eTypePickup:
			case eTypePontiac:
			case eTypeSedan:
			case eTypeMobCar:
				if (!flashOnly) {
					boolean isSecondaryDest = currentDamageState == 1;
					boolean explodeImmediately = (isSecondaryDest && GameLogic.randRange(
							0, 99) < 75);
					boolean canDieInOneShot = (fpOnFireTimer == -1);
					// A finished burn always explodes, whatever the 75 roll gave.
					if (canDieInOneShot) {
						explodeImmediately = true;
					}

					if (isSecondaryDest) {
						GameScreen.effects.create(Effects.ePresetSmokeCloud, 4, fpPos, 131072);
					}

					// Exploding needs a finished burn or an instant-destruction hit; otherwise the
					// vehicle ignites and updateOnFire brings it back here later.
					if (explodeImmediately) {
						if (canDieInOneShot || instantDestructionHit) {
							GameScreen.effects.create(Effects.ePresetLargeExplosion, 1, fpPos, 65536);

							ObjBlastRadius.spawn(ObjBlastRadius.eTypeVehicle, fpPos, -1);
							GameSoundManager.sfxPlayObject(this, 3);

						} else {
							// start off fire flame effect
							fpOnFireTimer = GameLogic.randRange(
									cfpOnFireTimeMin, cfpOnFireTimeMax);
						}
						// Set even when the vehicle only ignites, so the final destruction after
						// the burn still allows the health roll.
						canSpawnEnergyBall = true;
					} else {
						transformPointX(tempPos, -131072);
						GameScreen.effects.create(Effects.ePresetDustExplosion, 1, tempPos, 65536);
						transformPointX(tempPos, 131072);
						GameScreen.effects.create(Effects.ePresetDustExplosion, 1, tempPos, 65536);
					}

					ObjDebris.spawn(2, 4, fpPos, w, h, fpScale, -1);
					ObjDebris.spawn(1, 4, fpPos, w, h, fpScale, -1);
					GameSoundManager.sfxPlayObject(this, 17);

					// in big fire don't spawn any more debris
					if (fpOnFireTimer <= 0) {

						// Column 9 picks the wreck debris, and -1 falls back to type 0. For
						// example, the police car row holds 22.
						int debrisType = cSpawnData[subType][eParamVehicleDebrisType];
						if (debrisType == -1) {
							debrisType = 0;
						}
						if (isSecondaryDest) {
							// Alternate-colour vehicles always use debris type 22 on the final
							// stage.
							if (altColor) {
								debrisType = 22;
							}
							// When exploding, the first spawn passes 6 instead of -1, the same as
							// the other explosion paths.
							ObjDebris.spawn(debrisType, 1, fpPos, w, h, fpScale,
									explodeImmediately ? 6 : -1, 2, 0);
							ObjDebris.spawn(debrisType, 3, fpPos, w, h, fpScale,
									-1, 2, 0);
						} else {
							ObjDebris.spawn(debrisType, 2, fpPos, w, h, fpScale,
									-1, 1, 0);
						}

						fpRestartTimer = 8192;
					} else {
						// setting on fire this frame (or it already is) so save
						// damage state and continue smoldering
						return;
					}
				} else {
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpDamagePos, 49152);
					ObjDebris.spawn(2, 1, fpPos, 65536, 32768, fpScale, -1);
					ObjDebris.spawn(1, 1, fpPos, 65536, 32768, fpScale, -1);
					GameSoundManager.sfxPlayObject(this, 19);
				}
				break;

			// Same flow as the cars, but the tractor always uses debris type 15 and drops a single
			// wheel on its first stage.
			case eTypeTractor:
				if (!flashOnly) {
					boolean isSecondaryDest = (currentDamageState == 1);
					boolean explodeImmediately = (isSecondaryDest && GameLogic.randRange(
							0, 99) < 75);
					boolean canDieInOneShot = (fpOnFireTimer == -1);
					if (canDieInOneShot) {
						explodeImmediately = true;
					}

					if (isSecondaryDest) {
						GameScreen.effects.create(Effects.ePresetSmokeCloud, 4, fpPos, 131072);
					}

					if (explodeImmediately) {
						if (canDieInOneShot || instantDestructionHit) {
							GameScreen.effects.create(Effects.ePresetLargeExplosion, 1, fpPos, 65536);
							ObjBlastRadius.spawn(ObjBlastRadius.eTypeDefault, fpPos, -1);
							GameSoundManager.sfxPlayObject(this, 3);
							canSpawnEnergyBall = true;
						} else {
							// start off fire flame effect
							fpOnFireTimer = GameLogic.randRange(
									cfpOnFireTimeMin, cfpOnFireTimeMax);
						}
					} else {
						transformPointX(tempPos, -131072);
						GameScreen.effects.create(Effects.ePresetDustExplosion, 1, tempPos, 65536);
						transformPointX(tempPos, 131072);
						GameScreen.effects.create(Effects.ePresetDustExplosion, 1, tempPos, 65536);
					}

					GameSoundManager.sfxPlayObject(this, 17);
					ObjDebris.spawn(2, 4, fpPos, w, h, fpScale, -1);
					ObjDebris.spawn(1, 4, fpPos, w, h, fpScale, -1);

					// in big fire don't spawn any more debris
					if (fpOnFireTimer <= 0) {
						if (isSecondaryDest) {
							ObjDebris.spawn(15, 4, fpPos, w, h, fpScale,
									explodeImmediately ? 6 : -1, 2, 0);
						} else {
							// spawn the wheel as debris
							transformPoint(tempPos, cfpTractorWheelOffsetX,
									cfpTractorWheelOffsetY);
							// The wheel starts at the local offset (-2.125, 1.75) given by the
							// cfpTractorWheel constants, with zero spread.
							ObjDebris.spawn(15, 1, tempPos, 0, 0, fpScale, -1,
									1, 0);
						}
						fpRestartTimer = 8192;
					} else {
						// setting on fire this frame (or it already is) so save
						// damage state and continue smoldering
						return;
					}
				} else {
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpDamagePos, 49152);
					ObjDebris.spawn(2, 1, fpPos, 65536, 32768, fpScale, -1);
					ObjDebris.spawn(1, 1, fpPos, 65536, 32768, fpScale, -1);
					GameSoundManager.sfxPlayObject(this, 17);
				}
				break;

			// The oil truck explodes or ignites at state 1 like the cars, but without the 75 roll.
			case eTypeArmyOilTruck:
				if (!flashOnly) {
					boolean isSecondaryDest = (currentDamageState == 1);
					boolean canDieInOneShot = (fpOnFireTimer == -1);

					if (isSecondaryDest) {
						if (canDieInOneShot || instantDestructionHit) {
							GameScreen.effects.create(Effects.ePresetSmokeCloud, 4, fpPos, 196608);

							// chain of explosions along the body
							for (int i = -w; i <= w; i += w) {
								// The loop steps from -w to w by w, giving three points at -w, 0
								// and +w, each jittered by up to ±2.0. The middle point gets a
								// large explosion of 2.5, and the ends get small ones between 1.5
								// and 3.0.
								transformPointX(tempPos, i);
								tempPos[0] += GameLogic.randRange(-131072, 131072);
								tempPos[1] += GameLogic.randRange(-131072, 131072);

								int absK = (i < 0 ? -i : i);
								if (absK == 1) {
									i = 0;
								}

								int fpMaxSize = (i == 0) ? 163840
										: GameLogic.randRange(98304, 196608);
								GameScreen.effects.create((i == 0) ? Effects.ePresetLargeExplosion : Effects.ePresetSmallExplosion,
										1, tempPos, fpMaxSize);
							}

							canSpawnEnergyBall = true;

							// BOOM
							ObjBlastRadius.spawn(ObjBlastRadius.eTypeDefault, fpPos, -1);
							GameSoundManager.sfxPlayObject(this, 3);
						} else {
							// start off fire flame effect
							fpOnFireTimer = GameLogic.randRange(
									cfpOnFireTimeMin, cfpOnFireTimeMax);
						}
					} else {
						// Earlier hits put dust at the same three points, without jitter.
						for (int i = -w; i <= w; i += w) {
							transformPointX(tempPos, i);
							GameScreen.effects.create(Effects.ePresetDustExplosion, 1, tempPos, 65536);
						}
					}

					GameSoundManager.sfxPlayObject(this, 17);
					ObjDebris.spawn(2, 8, fpPos, w, h, fpScale, -1);
					ObjDebris.spawn(1, 8, fpPos, w, h, fpScale, -1);

					// in big fire don't spawn any more debris
					if (fpOnFireTimer <= 0) {

						if (isSecondaryDest) {
							ObjDebris.spawn(20, 1, fpPos, w,
									h, fpScale, 7, 2, 0);
							ObjDebris.spawn(20, 3, fpPos, w,
									h, fpScale, 6, 2, 0);
							ObjDebris.spawn(20, 8, fpPos, w,
									h, fpScale, -1, 2, 0);
						} else {
							// spawn front and back tires as debris
							for (int i = 0; i < 2; i++) {
								// Two tyres at minus and plus half of w, at the y offset
								// cfpFuelTruckWheelOffsetY (3.375).
								int fpOffsetX = (i == 0) ? -(w >> 1) : (w >> 1);
								transformPoint(tempPos, fpOffsetX,
										cfpFuelTruckWheelOffsetY);
								ObjDebris.spawn(20, 1, tempPos, 32768, 32768,
										fpScale, -1, 1, 0);
							}
						}
						fpRestartTimer = 8192;
						break;
					} else {
						// setting on fire this frame (or it already is) so save
						// damage state and continue smoldering
						return;
					}
				} else {
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpDamagePos, 49152);
					ObjDebris.spawn(2, 1, fpPos, 65536, 32768, fpScale, -1);
					ObjDebris.spawn(1, 1, fpPos, 65536, 32768, fpScale, -1);
					GameSoundManager.sfxPlayObject(this, 17);
				}
				break;

			// Like the oil truck, but with five points along the body, ±4.0 jitter, debris type 16
			// and wheels taken from cfpFuelTruckWheelOffsetX.
			case eTypeFuelTruck:
				if (!flashOnly) {
					boolean isSecondaryDest = (currentDamageState == 1);
					boolean canDieInOneShot = (fpOnFireTimer == -1);

					if (isSecondaryDest) {
						if (canDieInOneShot || instantDestructionHit) {
							GameScreen.effects.create(Effects.ePresetSmokeCloud, 4, fpPos, 196608);

							// chain of explosions along the tank
							for (int i = -w; i <= w; i += (w >> 1)) {
								// With a step of w/2 the points are -w, -w/2, 0, w/2 and w. When w
								// is odd the halving truncates: w = 5 gives -5, -3 and -1, the abs
								// check turns -1 into 0 so that pass uses the large explosion, and
								// the loop then continues at 2 and 4.
								transformPointX(tempPos, i);
								tempPos[0] += GameLogic.randRange(-262144, 262144);
								tempPos[1] += GameLogic.randRange(-262144, 262144);

								int absK = (i < 0 ? -i : i);
								if (absK == 1) {
									i = 0;
								}

								int fpMaxSize = (i == 0) ? 163840
										: GameLogic.randRange(98304, 196608);
								int fxID = (i == 0) ? Effects.ePresetLargeExplosion : Effects.ePresetSmallExplosion;
								GameScreen.effects.create(fxID, 1, tempPos,
										fpMaxSize);
							}

							canSpawnEnergyBall = true;

							// BOOM
							ObjBlastRadius.spawn(ObjBlastRadius.eTypeDefault, fpPos, -1);
							GameSoundManager.sfxPlayObject(this, 3);

						} else {
							// start off fire flame effect
							fpOnFireTimer = GameLogic.randRange(
									cfpOnFireTimeMin, cfpOnFireTimeMax);
						}
					} else {
						for (int i = -w; i <= w; i += (w >> 1)) {
							transformPointX(tempPos, i);
							GameScreen.effects.create(Effects.ePresetDustExplosion, 1, tempPos, 65536);
						}
					}

					GameSoundManager.sfxPlayObject(this, 17);
					ObjDebris.spawn(2, 8, fpPos, w, h, fpScale, -1);
					ObjDebris.spawn(1, 8, fpPos, w, h, fpScale, -1);

					// in big fire don't spawn any more debris
					if (fpOnFireTimer <= 0) {
						if (isSecondaryDest) {
							ObjDebris.spawn(16, 1, fpPos, w,
									h, fpScale, 7, 2, 0);
							ObjDebris.spawn(16, 3, fpPos, w,
									h, fpScale, 6, 2, 0);
							ObjDebris.spawn(16, 8, fpPos, w,
									h, fpScale, -1, 2, 0);
						} else {
							// spawn all wheels as debris
							for (int i = 0; i < cNumFuelTruckWheels; i++) {
								// One wheel for each entry of cfpFuelTruckWheelOffsetX;
								// cNumFuelTruckWheels has to equal that array's length of 5.
								transformPoint(tempPos, cfpFuelTruckWheelOffsetX[i],
										cfpFuelTruckWheelOffsetY);
								ObjDebris.spawn(16, 1, tempPos, 32768, 32768,
										fpScale, -1, 1, 0);
							}
							// A burst of debris type 17 goes with the wheels on the first stage.
							ObjDebris.spawn(17, 4, fpPos, w, h,
									fpScale, -1);
						}
						fpRestartTimer = 8192;
						break;
					} else {
						// setting on fire this frame (or it already is) so save
						// damage state and continue smoldering
						return;
					}
				} else {
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpDamagePos, 49152);
					ObjDebris.spawn(2, 1, fpPos, 65536, 32768, fpScale, -1);
					ObjDebris.spawn(1, 1, fpPos, 65536, 32768, fpScale, -1);
					GameSoundManager.sfxPlayObject(this, 17);
				}
				break;
				
			// The reactor vessel and the crate differ only in effect size (3.0 against 1.0) and in
			// debris type and scale. Neither one sets canSpawnEnergyBall or catches fire.
			case eTypeA51ReactorVessel:
			case eTypeA51Crate:
				boolean isBig = (subType == eTypeA51ReactorVessel);
				if (!flashOnly) {

					GameScreen.effects.create(Effects.ePresetSmokeCloud, 4,
							fpPos, isBig ? 196608 : 65536);
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1,
							fpPos, isBig ? 196608 : 65536);

					GameSoundManager.sfxPlayObject(this, 17);

					ObjDebris.spawn(2, 4, fpPos, w, h,
							fpScale, -1);
					
					// Debris scale is random: 1.0 to 2.0 for the vessel, 0.75 to 1.0 for the
					// crate.
					if( isBig ) {
						ObjDebris.spawn(4, 6, fpPos, w, h,
								GameLogic.randRange(65536, 131072), -1, 0, -12533505);
					} else {
						ObjDebris.spawn(16, 4, fpPos, w, h,
								GameLogic.randRange(49152, 65536),
								-1, 2, -12533505);
					}

					fpRestartTimer = 8192;
					break;
				} else {
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpDamagePos, 49152);
					ObjDebris.spawn(2, 1, fpPos, w, h, fpScale, -1);
					GameSoundManager.sfxPlayObject(this, 75);
				}

				break;

			// An oil drum explodes and spawns a blast radius on any full hit; a flash hit only
			// plays sound 75.
			case eTypeOilDrum:
				if (!flashOnly) {

					GameScreen.effects.create(Effects.ePresetSmokeCloud, 4, fpPos, 131072);
					GameScreen.effects.create(Effects.ePresetLargeExplosion, 1, fpPos, 131072);

					// BOOM
					GameSoundManager.sfxPlayObject(this, 3);
					ObjBlastRadius.spawn(ObjBlastRadius.eTypeDefault, fpPos, -1);
					canSpawnEnergyBall = true;

					fpRestartTimer = 8192;
					break;
				} else {
					GameSoundManager.sfxPlayObject(this, 75);
				}
				break;

			// While attached, a full hit only shows dust and debris and passes a delay of 0, and a
			// flash hit starts the neon flicker. Once detached, the sign breaks like other props,
			// with a delay of 8192.
			case eTypeStripBarSign:
			case eTypeCasinoSign1:
			case eTypeCasinoSign2:
				if (isAttached) {

					if (!flashOnly) {
						GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpDamagePos, 65536);
						GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpPos, 131072);

						ObjDebris.spawn(18, 4, fpPos, w, h, 65536, -1);
						ObjDebris.spawn(18, 8, fpPos, w, h, 16384, -1);
						GameSoundManager.sfxPlayObject(this, 19);

					} else {
						GameScreen.effects.create(Effects.ePresetNeonSpark, 8, fpDamagePos, 65536);
						// Gives updateNeonFlash 1.0 of flicker time, which decays by delta time.
						fpNeonTempFlickerTime = 65536;

						GameSoundManager.sfxPlayObject(this, 66);
					}

				} else {

					if (!flashOnly) {
						GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpDamagePos, 65536);
						GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpPos, 131072);

						ObjDebris.spawn(18, 4, fpPos, w, h, 65536, -1);
						ObjDebris.spawn(18, 8, fpPos, w, h, 16384, -1);

						GameSoundManager.sfxPlayObject(this, 17);
						fpRestartTimer = 8192;
						break;
					} else {
						GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpDamagePos, 49152);
						ObjDebris.spawn(2, 1, fpPos, w, h, fpScale, -1);
						ObjDebris.spawn(1, 1, fpPos, w, h, fpScale, -1);
						GameSoundManager.sfxPlayObject(this, 19);
					}
				}
				break;

			// The donut sign uses a dust burst of 4.0 and debris type 33 on full hits.
			case eTypeDonutSign:
				if (!flashOnly) {
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpPos, 262144);
					ObjDebris.spawn(33, 4, fpPos, w, h, 65536, -1);
					ObjDebris.spawn(18, 8, fpPos, w, h, 16384, -1);
					GameSoundManager.sfxPlayObject(this, 17);
					fpRestartTimer = 8192;
				} else {
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpDamagePos, 49152);
					ObjDebris.spawn(2, 1, fpPos, w, h, fpScale, -1);
					ObjDebris.spawn(1, 1, fpPos, w, h, fpScale, -1);
					GameSoundManager.sfxPlayObject(this, 19);
				}
				break;

			// The pipe adds a smoke cloud only at state 1, and always puts dust at half of w
			// either side.
			case eTypePipe:
				if (!flashOnly) {

					boolean isSecondaryDest = (currentDamageState == 1);
					if (isSecondaryDest) {
						GameScreen.effects.create(Effects.ePresetSmokeCloud, 4, fpPos, 131072);
					}

					// -w >> 1 parses as (-w) >> 1; the arithmetic shift rounds toward negative
					// infinity.
					transformPointX(tempPos, -w >> 1);
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, tempPos, 131072);
					transformPointX(tempPos, w >> 1);
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, tempPos, 131072);
					GameSoundManager.sfxPlayObject(this, 17);

					ObjDebris.spawn(2, 4, fpPos, w, h, fpScale, -1);

					fpRestartTimer = 8192;
					break;
				} else {
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpDamagePos, 49152);
					ObjDebris.spawn(2, 1, fpPos, w, h, fpScale, -1);
					GameSoundManager.sfxPlayObject(this, 75);
				}
				break;

			// At state 1, trailers and caravans also smoke and spawn two batches of debris type
			// 12.
			case eTypeTrailer1:
			case eTypeTrailer2:
			case eTypeCaravan1:
				if (!flashOnly) {
					boolean isSecondaryDest = (currentDamageState == 1);
					if (isSecondaryDest) {
						GameScreen.effects.create(Effects.ePresetSmokeCloud, 4, fpPos, 131072);
					}
					transformPointX(tempPos, -w >> 1);
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, tempPos, 131072);
					transformPointX(tempPos, w >> 1);
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, tempPos, 131072);
					GameSoundManager.sfxPlayObject(this, 17);

					if (isSecondaryDest) {
						ObjDebris.spawn(12, 4, fpPos, w, h, fpScale, 6);
						ObjDebris.spawn(12, 4, fpPos, w, h, fpScale, -1);
						// occasional power-up drop
						if (GameLogic.randRange(0, 9) == 0) {
							// Only a roll of 0 on randRange(0, 9) drops a power-up.
							Spawner.spawnRandomPowerUp(fpPos);
						}
					}
					ObjDebris.spawn(2, 4, fpPos, w, h, fpScale, -1);
					ObjDebris.spawn(1, 4, fpPos, w, h, fpScale, -1);
					fpRestartTimer = 8192;
				} else {
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpDamagePos, 49152);
					ObjDebris.spawn(2, 1, fpPos, w, h, fpScale, -1);
					ObjDebris.spawn(1, 1, fpPos, w, h, fpScale, -1);
					GameSoundManager.sfxPlayObject(this, 17);
				}
				break;

			// At state 1, a bale doubles its dust scale and raises debris from 8 to 16 pieces;
			// full hits play sound 87.
			case eTypeBail:
				if (!flashOnly) {
					boolean isSecondaryDest = (currentDamageState == 1);
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpPos,
							isSecondaryDest ? (fpScale << 1) : fpScale);
					ObjDebris.spawn(14, isSecondaryDest ? 16 : 8, fpPos, w, h,
							fpScale, -1);
					GameSoundManager.sfxPlayObject(this, 87);
					fpRestartTimer = 8192;
				} else {
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpDamagePos,
							(fpScale * 3) >> 2);
					ObjDebris.spawn(14, 8, fpPos, w, h, fpScale, -1);
				}
				break;

				// NON-OBJECT-SPECIFIC:
			default:
				// spawn default explosion and smoke particles
				if (!flashOnly) {
					// Any type without its own case gets dust of 1.0, sound 4 and a delay of
					// 16384; flash hits on such types show nothing.
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpPos, 65536);
					GameSoundManager.sfxPlayObject(this, 4);
					fpRestartTimer = 16384;
				}
				break;
			}

			// Only full hits advance the state; flash hits end after their effects.
			if (!flashOnly) {
				// turn on switch timer and trigger next damage state
				triggerNextDamageStateInternal(fpRestartTimer);
			}
		}
	}

	// derived class info about damage states
	protected void onDamageStateChanged(boolean finished) {

		// Mission action 2 is sent only on the first damage state change in this object's life.
		if (hasChangedState == false) {
			hasChangedState = true;
			MissionManager.get().onAction(2, this, fpPos[0], fpPos[1]);
		}

		// The final state rolls the health drop, reports action 3, may spawn a crystal, awards
		// points, tells the parent and deletes the object. Earlier states rebuild the extents and
		// collision for the new look.
		if (finished) {

			int params[] = cSpawnData[subType];

			// energy ball only when no health power-up is currently active
			int addEnergy = 0;
			// The roll only happens when a damage case set canSpawnEnergyBall and no health
			// power-up is active. For example, the tank row's value of 10 passes when randRange(0,
			// 99) gives less than 10, adding cfpRandomHealthAmount (50.0).
			if (canSpawnEnergyBall && ObjPowerUp.numHealthActive == 0) {
				int healthPerc = params[eParamDropHealthPerc];
				if (healthPerc > 0 && GameLogic.randRange(0, 99) < healthPerc) {
					addEnergy = cfpRandomHealthAmount;
				}
			}

			MissionManager.get().onAction(3, this, fpPos[0], fpPos[1]);
			checkSpawnRandomCrystal();

			// award kill points
			int scoreValue = params[eParamAwardPoints];
			// For example, a car row worth 200 gives 400 when objClass is 8.
			if (objClass == 8) {
				// worth double
				scoreValue <<= 1;
			}
			GameLogic.player.awardPointsAndSpawnEnergyBall(scoreValue, addEnergy,
					fpPos, true, true, true);

			// if a fuel truck or oil drum blows up the pilot comments on
			// success
			if (subType == eTypeFuelTruck || subType == eTypeOilDrum) {
				GameSoundManager.playShipVox(164, false);
			}

			// A sign destroyed while still attached tells its parent the same way detachSign does.
			if (attachParent != null) {
				attachParent.notifySignDetached();
				attachParent = null;
			}
			// requestDelete comes last, after scoring and the parent have used fpPos.
			requestDelete();

		} else {

			// recalc extents based on current damage state
			initExtents(true);
			// The object is woken and its collision instance rebuilt so the new damage shape takes
			// part in physics.
			wakeFromRest();
			collBody.initInstance(getCollData(), this);
		}
	}

	// bullet hit logic
	public void doBulletRicochetFX(int fpHitPos[]) {

		// Material picks the sound: 1 and 5 give 6, 3 gives 10 or 11, and anything else gives 60
		// or 61.
		int soundID;

		switch (material) {
		case 1:
			soundID = 6;
			break;
		case 3:
			soundID = GameLogic.randRange(10, 11);
			break;
		case 5:
			soundID = 6;
			break;
		default:
			soundID = GameLogic.randRange(60, 61);
			break;
		}

		GameSoundManager.sfxPlayObject(this, soundID);

		// Starts as a fiery spark; only the listed metal and sign types roll a 1-in-4 chance (a
		// roll of 0 on randRange(0, 3)) of neon sparks instead.
		int fxType = Effects.ePresetFireySpark;
		switch (subType) {
		case eTypeBoulder0:
		case eTypeBoulderA:
		case eTypeBoulderB:
		case eTypeBoulderC:
		case eTypeBoulderD:
			// Boulder chips appear at the hit point with no spread, at scale 21845, about one
			// third.
			ObjDebris.spawn(4, 4, fpHitPos, 0, 0, 21845, -1);
			break;
		case eTypeBigBoulder1:
		case eTypeBigBoulder2:
		case eTypeBigBoulder3:
		case eTypeBigBoulder4:
		case eTypeSuperBoulder:
			ObjDebris.spawn(13, 4, fpHitPos, 0, 0, 21845, -1);
			break;
		case eTypeBail:
			ObjDebris.spawn(14, 3, fpHitPos, 0, 0, 65536, -1);
			break;
		case eTypeCar:
		case eTypePoliceCar:
		case eTypeTank:
		case eTypeTrailer1:
		case eTypeTrailer2:
		case eTypeCaravan1:
		case eTypeTractor:
		case eTypeFuelTruck:
		case eTypeOilDrum:
		case eTypeStripBarSign:
		case eTypeCasinoSign1:
		case eTypeCasinoSign2:
		case eTypePipe:
		case eTypeTankElite:
			fxType = Effects.ePresetFireySpark;
			if (GameLogic.randRange(0, 3) == 0) {
				fxType = Effects.ePresetNeonSpark;
			}
			GameScreen.effects.create(fxType, 4, fpHitPos, 65536);
			break;
		}

		// Every ricochet, whatever the type, ends with a dust puff at one-third scale.
		GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpHitPos, 21845);
	}

	/**
	 * Only AI states 2, 3 and 8 allow grabbing.
	 */
	public boolean canBeGrabbed() {
		switch (aiState) {
		case 2:
		case 3:
		case 8:
			return true;
		}

		return false;
	}

	// sign funcs
	public boolean isAttachedSign() {
		// Both sign tests require isSign, so a non-sign counts as neither attached nor detached
		// even though its isAttached is false.
		return (isSign == true && isAttached);
	}

	public boolean isDetachedSign() {
		return (isSign == true && !isAttached);
	}

	/**
	 * Reverses the attached setup from initNewObj: it restores collision flag 0x08, collideType 3
	 * and the table's rotation flag, then wakes the object. The style bonus text only appears when
	 * a parent was set.
	 */
	public void detachSign() {

		// detach and make this a real obstacle
		collideTypeFlags |= 0x08;
		collideType = 3;
		// initNewObj forced canRotate off for signs; here it is read back from the row. The sign
		// flags 29 and 21 both include eFlagCanRotate, so detached signs can rotate.
		canRotate = (cSpawnData[subType][eParamFlags] & eFlagCanRotate) != 0;
		isAttached = false;

		wakeFromRest();

		// if there's a parent object we're attached to
		if (attachParent != null) {

			// notify parent of detach
			attachParent.notifySignDetached();
			attachParent = null;

			// make style points show up fo player
			GameApp.gameScreen.addWorldTextMessageFixed(strStyleBonusActivated,
					0xff40ff40, false);
		}

		// local pos is reset
		fpLocalPos[1] = fpLocalPos[0] = 0;
	}

	public void paint(fgolGraphics g) {

		// tempPos is shared scratch space; it holds the screen position for both paint passes.
		TiledLevel.worldToScreenPos(tempPos, fpPos);

		animSprite.flipped = !facingRight;

		animSprite.fpRot = fpRot;
		// Sprite scale combines object scale and camera zoom, for example 1.25 × 0.8 = 1.0.
		animSprite.fpScale = (int) (((long) fpScale * TiledLevel.fpCameraZoomScale) >> 16);
		// A fade of 1.0 or more gives an opaque top byte of 0xff. Below that the byte is fade ×
		// 255 >> 16, so 32768 (0.5) gives 127; the byte is OR-ed onto tintColor.
		animSprite.tintColor = tintColor
				| ((fpFadeAlpha >= 65536) ? 0xff000000 : (((fpFadeAlpha * 255) >> 16) << 24));
		animSprite.blendMode = 0;
		animSprite.paint(g, tempPos[0], tempPos[1]);

		// extra flicker pass for neon signs
		if (isNeon && fpNeonBrightness > 0) {
			// The second pass draws only for lit neon, with blend mode 1, at 69632/65536 = 1.0625
			// times the scale, and with a grey tint from brightness. A brightness of 32768 gives
			// an intensity of 127 and a tint of 0xff7f7f7f.
			animSprite.blendMode = 1;
			int intensity = (fpNeonBrightness * 255) >> 16;
			animSprite.fpScale = (int) (((long) animSprite.fpScale * 69632L) >> 16);
			animSprite.tintColor = 0xff000000 | (intensity << 16)
					| (intensity << 8) | intensity;
			animSprite.paint(g, tempPos[0], tempPos[1]);
		}

		// The kill cursor is drawn last, over both passes.
		checkAndPaintKillCursor(g);
	}

	/**
	 * Each call moves the spark point, adds delta time to fpSignPullTime and, once that passes
	 * cfpMaxSignPullTime (1.0), plays a break sound, spawns debris and calls detachSign. Only neon
	 * objects spark or play sound 66.
	 */
	protected void notifyPullAnchoredObj() {

		if (subType == eTypeSuperBoulder) {
			// super boulder can't be sign pulled
			return;
		}

		// The spark x is the centre of the rough box plus sin(phase) × 0.75 × half width. For a
		// box from 0 to 8.0 the centre is 4.0 and the reduced half width is 3.0, so a sine of 0.5
		// gives 5.5.
		int fpSpawnPhase = FixedPoint.sinLut(fpSignSparkPhase);
		int w2 = (collBody.primRough.pmin[0] + collBody.primRough.pmax[0]) >> 1;
		int fpHalfWidth = (collBody.primRough.pmax[0] - collBody.primRough.pmin[0]) >> 1;
		fpHalfWidth = (fpHalfWidth * 3) >> 2; // dock it a bit to stay away from
												// the edges
		tempPos[0] = w2 + (int) (((long) fpHalfWidth * fpSpawnPhase) >> 16);
		// The spark y is the rough box's pmax[1] edge.
		tempPos[1] = collBody.primRough.pmax[1];

		// neon signs spark at the attach point
		if (isNeon) {

			// occasional extra burst
			if (GameLogic.randRange(0, 9) == 0) {
				// Only a roll of 0 on randRange(0, 9) adds the electricity smoke.
				GameScreen.effects.create(Effects.ePresetElectricitySmokeCloud, 1, tempPos, 32768);
			}

			GameScreen.effects.create(Effects.ePresetNeonSpark, 4, tempPos, 65536);
		}

		// sound effect time
		if (isNeon && fpSignPullTime == 0) {
			// Plays only on the first pull, while the pull time is still 0.
			GameSoundManager.sfxPlayObject(this, 66);
		}

		// time stress increases
		fpSignPullTime += GameApp.fp_deltatime;

		// once pull time is maxed we detach the sign
		if (fpSignPullTime > cfpMaxSignPullTime) {
			// The break sound is 59, or 80 for neon.
			int soundID = 59;
			if (isNeon) {
				soundID = 80;
			}
			GameSoundManager.sfxPlayObject(this, soundID);

			// add an explosion/spark burst effect
			GameScreen.effects.create(Effects.ePresetSmokeCloud, 1, tempPos, 131072);
			if (isNeon) {
				GameScreen.effects.create(Effects.ePresetNeonSpark, 20, tempPos, 65536);
			}

			// spawn debris where the sign breaks off
			tempPos[0] = fpPos[0];
			// Break debris appears at the object's x on the same box edge, spread by the reduced
			// half width.
			tempPos[1] = collBody.primRough.pmax[1];
			ObjDebris.spawn(18, 4, tempPos, fpHalfWidth, 65536,
					65536, -1);
			ObjDebris.spawn(18, 8, tempPos, fpHalfWidth, 65536,
					16384, -1);

			// Detaching comes after the effects because they still read the attached collision
			// box.
			detachSign();
		}
	}

	/**
	 * Each frame runs the burn, the detach clock, the neon flicker and the donut proximity check,
	 * then the base process.
	 */
	public void process() {

		if (fpOnFireTimer > 0) {
			updateOnFire();
		}

		if (isSign && !isAttached) {
			fpDetachTime += GameApp.fp_deltatime;
			// Clamped at cfpMaxDetachTime (10000.0, or 655,360,000 raw), which keeps the sum
			// inside int range however long the sign lies around.
			fpDetachTime = (fpDetachTime < cfpMaxDetachTime ? fpDetachTime : cfpMaxDetachTime);
		}

		if (isNeon) {
			updateNeonFlash();
		}

		// The donut sign plays voice 162 once, when it is on screen and the player is within 20.0
		// (1310720).
		if (onScreen && subType == eTypeDonutSign && !notifiedPlayerOfProximity
				&& isInsideRangeOfPoint(GameLogic.player.fpPos, 1310720)) {
			GameSoundManager.playShipVox(162, true);
			notifiedPlayerOfProximity = true;
		}

		super.process();
	}

	/**
	 * Runs only while fpOnFireTimer is positive.
	 */
	private void updateOnFire() {

		int fp_dt = GameApp.fp_deltatime;

		// create fire particle behind obstacle
		fpParticleSpawnTimer -= fp_dt;
		// The timer starts at 0, so the first frame spawns at once and reloads 6553. At a delta of
		// 2184 it then reads 4369, 2185 and 1, and spawns again on the fourth frame.
		if (fpParticleSpawnTimer <= 0) {

			// spawn smoke at the centre and a flame at a random offset
			GameScreen.effects.create(Effects.ePresetCarBlackSmoke, 1, fpPos, 65536);
			// The flame is offset up to ±2.0 along x; the smoke stays at the centre.
			transformPointX(tempPos, GameLogic.randRange(-131072, 131072));
			GameScreen.effects.create(Effects.ePresetBlobFire, 1, tempPos, 65536);

			fpParticleSpawnTimer = cfpFireSpawnTime;
		}

		fpOnFireTimer -= GameApp.fp_deltatime;
		if (fpOnFireTimer <= 0) {
			// when burn time completes, do a real damage flop this time
			// to the switch states.
			fpOnFireTimer = -1;
			// -1 lets this call pass the burning gate and makes the damage case treat the hit as a
			// one-shot explosion; instantDestruction jumps to the last state. Setting 0 afterwards
			// means the sentinel never outlives the call.
			triggerNextDamageState(true, false, false, true, null);
			fpOnFireTimer = 0;
		}
	}

	private void updateNeonFlash() {

		int fp_dt = GameApp.fp_deltatime;

		// if the temp neon flicker time is > 0 decrement
		fpNeonTempFlickerTime -= fp_dt;
		// Held at 0 once the flicker runs out.
		fpNeonTempFlickerTime = (fpNeonTempFlickerTime > 0) ? fpNeonTempFlickerTime : 0;

		if (isAttached) {

			// get a brightness target based on a noisy neon atached sign:
			int r = GameLogic.randRange(0, 65536);
			// Attached neon drifts toward a new random target each frame, with moveValue given a
			// rate of four times delta time (8736 at a delta of 2184).
			fpNeonBrightness = GameLogic.moveValue(fpNeonBrightness, r, fp_dt << 2);

			if (fpNeonTempFlickerTime > 0) {
				// During a flicker, a roll above the remaining time makes the sign dark; otherwise
				// it jumps straight to r. As the time decays, dark frames become more common: at
				// 16384, about three rolls in four land above it.
				if (GameLogic.randRange(0, 65536) > fpNeonTempFlickerTime) {
					fpNeonBrightness = 0;
				} else {
					fpNeonBrightness = r;
				}
			}
		} else {

			// a freshly detached neon sign flickers less and less
			if (fpDetachTime < 65536) {
				// Before 1.0 of detach time the chance of a lit frame is (65536 - fpDetachTime) / 65536,
				// e.g. three in four at 16384. From 1.0 on the sign stays dark.
				if (GameLogic.randRange(0, 65536) > fpDetachTime) {
					fpNeonBrightness = GameLogic.randRange(0, 65536);
				} else {
					fpNeonBrightness = 0;
				}
			} else {
				// after that it stays dark
				fpNeonBrightness = 0;
			}
		}
	}

	/**
	 * Attached objects skip the base culling entirely.
	 */
	protected void updateCulling() {
		if (isAttached) {
			// attached objects skip culling
			return;
		} else {
			super.updateCulling();
		}
	}

	/**
	 * With altColor set, any request for animation 1 becomes animation 18; all other ids pass
	 * through unchanged.
	 */
	public void playAnim(int id, boolean loop, boolean pingPong,
			boolean reverse) {
		if (altColor) {
			if (id == 1) {
				id = 18;
			}
		}
		super.playAnim(id, loop, pingPong, reverse);
	}

	/**
	 * A shake needs a speed above 30.0 (1966080) and speed × mass above 256.0. A big boulder of
	 * mass 12.0 at 30.0 gives 360.0 and shakes; a car of mass 2.0 would need a speed above 128.0.
	 */
	protected void checkCameraShake(GameObj collObj, int[] fpCollisionVec) {

		// obstacle -> obj/world collision shake screen for large masses if
		// traveling fast enough:
		if (aiState == 4)
			return;
		// World collisions (null) and partners with collideType 2 pass; every other partner is
		// ignored.
		if (collObj != null && collObj.collideType != 2) {
			return;
		}

		int fpSpeed = VecMath.len2d(fpVel); // use actual velocity rather than
											// collision velocity
		if (fpSpeed > 1966080) {
			int massMag = (int) (((long) fpSpeed * fpMass) >> 16);
			if (massMag > 16777216) {
				game.requestScreenShake(131072);
			}
		}
	}

	/**
	 * Marks forceRest for a world hit while off screen within the first 40 frames, but only for
	 * rows with eFlagSpawnAtRestLate, such as the boulder rows with flags 323 = 256 + 64 + 2 + 1.
	 */
	public void notifyCollision(GameObj collObj, CollContactPair collContact) {

		// off-screen objects that land right after spawning are put to rest
		if (atRest == false && collObj == null && onScreen == false
				&& framesSinceSpawned < 40) {
			// set force a rest flag (after we resolve this collision)
			if ((cSpawnData[subType][eParamFlags] & eFlagSpawnAtRestLate) != 0) {
				forceRest = true;
			}
		}
	}

	/**
	 * A deep collision sets instantDestructionHit before the base processing, so any damage it
	 * triggers takes the instant paths above.
	 */
	public void processCollDamage() {
		// deep collisions destroy the object instantly
		if (gotDeepCollision)
			instantDestructionHit = true;

		// insert base collision processing
		super.processCollDamage();

		// still alive and flagged to rest?
		if (deleted == false && forceRest) {
			// put at rest
			atRest = true;
			// Cleared so the rest is applied only once.
			forceRest = false;
		}
	}

	/**
	 * Static lookups on the table row, usable before any instance of that type exists.
	 */
	public static boolean isVehicle(int type) {
		return (cSpawnData[type][eParamFlags] & eFlagIsVehicle) != 0;
	}

	public static boolean isBoulder(int type) {
		return (cSpawnData[type][eParamFlags] & eFlagIsBoulder) != 0;
	}

	/**
	 * Returns a mask with bit i set for each vehicle type i that is not in exclusionFlags. Row 0
	 * is skipped, and eNumTypes of 37 keeps every bit within a long. For example, excluding 1L <<
	 * 2 drops the car.
	 */
	public static long getVehicleFlags(long exclusionFlags) {
		long flags = 0;
		for (int i = 1; i < eNumTypes; ++i) {
			if ((cSpawnData[i][eParamFlags] & eFlagIsVehicle) != 0) {
				if ((((long) 1 << i) & exclusionFlags) == 0) {
					flags |= ((long) 1 << i);
				}
			}
		}
		return flags;
	}

	/**
	 * Same as getVehicleFlags but with eFlagIsAttachedSign; with the current table that is ids 20,
	 * 21, 22 and 32.
	 */
	public static long getSignFlags(long exclusionFlags) {
		long flags = 0;
		for (int i = 1; i < eNumTypes; ++i) {
			if ((cSpawnData[i][eParamFlags] & eFlagIsAttachedSign) != 0) {
				if ((((long) 1 << i) & exclusionFlags) == 0) {
					flags |= ((long) 1 << i);
				}
			}
		}
		return flags;
	}

	// save state funcs
	public void saveState(DataOutputStream oStream) throws IOException {

		// The fields after super must be written in exactly the order loadState reads them.
		super.saveState(oStream);

		oStream.writeInt((hasChangedState ? 1 : 0));
		oStream.writeInt(fpOnFireTimer);
		oStream.writeInt(fpParticleSpawnTimer);
		oStream.writeInt((isSign ? 1 : 0));
		oStream.writeInt((isNeon ? 1 : 0));
		oStream.writeInt((isAttached ? 1 : 0));
		oStream.writeInt(fpSignPullTime);
		oStream.writeInt(fpSignSparkPhase);
		oStream.writeInt(fpDetachTime);
		oStream.writeInt(fpNeonBrightness);
		oStream.writeInt(fpNeonTempFlickerTime);
		// The parent is stored as a save index and resolved back through getObjFromSaveIndex on
		// load.
		oStream.writeInt(GameLogic.getObjSaveIndex(attachParent));
		oStream.writeInt((canSpawnEnergyBall ? 1 : 0));
		oStream.writeInt((altColor ? 1 : 0));
		// Written only as a marker; on load it decides whether the collision instance is rebuilt.
		oStream.writeInt(collBody != null ? 1 : 0);
		oStream.writeInt((notifiedPlayerOfProximity ? 1 : 0));
	}

	public void loadState(DataInputStream iStream) throws IOException {
		super.loadState(iStream);
		hasChangedState = (iStream.readInt() != 0);
		fpOnFireTimer = iStream.readInt();
		fpParticleSpawnTimer = iStream.readInt();
		isSign = (iStream.readInt() != 0);
		isNeon = (iStream.readInt() != 0);
		isAttached = (iStream.readInt() != 0);
		fpSignPullTime = iStream.readInt();
		fpSignSparkPhase = iStream.readInt();
		fpDetachTime = iStream.readInt();
		fpNeonBrightness = iStream.readInt();
		fpNeonTempFlickerTime = iStream.readInt();
		attachParent = (ObjObstacle) GameLogic
				.getObjFromSaveIndex(iStream.readInt());
		canSpawnEnergyBall = (iStream.readInt() != 0);
		altColor = (iStream.readInt() != 0);
		// The rebuild happens after super.loadState and the other fields have been restored, so
		// getCollData sees the loaded state.
		if (iStream.readInt() != 0) {
			collBody.initInstance(getCollData(), this);
		}
		notifiedPlayerOfProximity = (iStream.readInt() != 0);
	}

	// object types
	public static final int eTypeBoulder0 = 1;

	/**
	 * Type ids double as row indices into cSpawnData and as bit positions in getVehicleFlags and
	 * getSignFlags, so each id must be unique and below eNumTypes.
	 */
	public static final int eTypeCar = 2;
	public static final int eTypePoliceCar = 7;
	public static final int eTypeTank = 8;
	public static final int eTypeTrailer1 = 9;
	public static final int eTypeTrailer2 = 10;
	public static final int eTypeCaravan1 = 11;
	public static final int eTypeBigBoulder1 = 12;
	public static final int eTypeBigBoulder2 = 13;
	public static final int eTypePontiac = 29;
	public static final int eTypeSedan = 30;
	public static final int eTypeMobCar = 31;
	public static final int eTypeDonutSign = 32;
	public static final int eTypeTankElite = 33;
	public static final int eTypeSuperBoulder = 34;
	
	
	public static final int eTypeCorvette = 27;
	public static final int eTypeTractor = 17;
	public static final int eTypeBail = 16;
	public static final int eTypeFuelTruck = 18;
	public static final int eTypeOilDrum = 19;
	public static final int eTypeStripBarSign = 22;
	public static final int eTypePickup = 28;
	public static final int eTypeArmyJeep = 24;
	public static final int eTypeArmyOilTruck = 26;
	public static final int eTypeArmyCanvasTruck = 25;
	public static final int eTypePipe = 23;
	public static final int eTypeA51ReactorVessel = 35;
	public static final int eTypeA51Crate = 36;
	
	public static final int eTypeBigBoulder3 = 14;
	public static final int eTypeBigBoulder4 = 15;
	
	public static final int eTypeBoulderA = 3;
	public static final int eTypeBoulderB = 4;
	public static final int eTypeBoulderC = 5;
	public static final int eTypeBoulderD = 6;
	
	
	public static final int eTypeCasinoSign1 = 20;
	public static final int eTypeCasinoSign2 = 21;

	/**
	 * The number of table rows, so ids run from 0 to 36.
	 */
	public static final int eNumTypes = 37;

	// spawn data flags
	public static final int eFlagCanRotate = (1 << 0);
	/**
	 * Bits combined in the eParamFlags column of each row.
	 */
	public static final int eFlagHasDamageStates = (1 << 1);
	public static final int eFlagIsAttachedSign = (1 << 2);
	public static final int eFlagIsNeonSign = (1 << 3);
	public static final int eFlagNoRandomFlip = (1 << 4);
	public static final int eFlagSpawnAtRest = (1 << 5);
	public static final int eFlagSpawnAtRestLate = (1 << 6);
	public static final int eFlagIsVehicle = (1 << 7);
	public static final int eFlagIsBoulder = (1 << 8);

	// spawn data param indices
	public static final int eParamAnimSet = 0;
	/**
	 * Column indices into each cSpawnData row.
	 */
	public static final int eParamAwardPoints = 1;
	public static final int eParamDropHealthPerc = 2;
	public static final int eParamMass = 3;
	public static final int eParamScaleMin = 4;
	public static final int eParamScaleMax = 5;
	public static final int eParamHitPointsChangeState = 6;
	public static final int eParamHitPointsDestroy = 7;
	public static final int eParamMaterial = 8;
	public static final int eParamVehicleDebrisType = 9;
	public static final int eParamFlags = 10;

	public static final int REMOVEeTypeMineTest = 0;

	// help text
	public static final String strNeedPowerClaw = "FIND THE POWER CLAW!";
	public static final String strStyleBonusActivated = "STYLE BONUS ACTIVE";

	// throw velocity scale when dropped
	public static final int cfpDropVelScale = FixedPoint.stringToFP("1.0");

	// number of wheels for the fuel truck
	public static final int cNumFuelTruckWheels = 5;

	// wheel spawn local offsets
	public static final int cfpTractorWheelOffsetX = FixedPoint
			.stringToFP("-2.125");
	/**
	 * Together with cfpTractorWheelOffsetX, this is the local point where the tractor's wheel
	 * debris spawns.
	 */
	public static final int cfpTractorWheelOffsetY = FixedPoint
			.stringToFP("1.75");
	/**
	 * X offsets of the five fuel truck wheels, paired with cfpFuelTruckWheelOffsetY.
	 */
	public static final int cfpFuelTruckWheelOffsetX[] = {
			FixedPoint.stringToFP("-12.875"), FixedPoint.stringToFP("-10"),
			FixedPoint.stringToFP("0.75"), FixedPoint.stringToFP("3.75"),
			FixedPoint.stringToFP("13.25") };
	/**
	 * The oil truck's two tyres also use this y offset.
	 */
	public static final int cfpFuelTruckWheelOffsetY = FixedPoint
			.stringToFP("3.375");

	// sign timings
	public static final int cfpMaxDetachTime = FixedPoint.stringToFP("10000");
	/**
	 * A pull longer than 1.0 of delta time detaches the sign.
	 */
	public static final int cfpMaxSignPullTime = FixedPoint.stringToFP("1");
	public static final int cfpMaximumScreenShakeDistance = FixedPoint.stringToFP("40");

	// damage set up
	public static final int cfpOnFireTimeMin = 131072;
	/**
	 * Fires last a random time between cfpOnFireTimeMin and this value, that is 2.0 to 3.0.
	 */
	public static final int cfpOnFireTimeMax = 196608;
	public static final int cfpFireSpawnRate = 655360;
	/**
	 * 6553 is about 0.1 between fire particle spawns.
	 */
	public static final int cfpFireSpawnTime = 6553;
	/**
	 * 50.0 energy, passed to awardPointsAndSpawnEnergyBall when the health drop roll succeeds.
	 */
	public static final int cfpRandomHealthAmount = 3276800;

	// the following data is indexed by object sub-type (above), columns
	// follow the eParam indices:
	// AnimSet, Points, DropHealth, Mass, ScaleMin, ScaleMax,
	// HitPointsChangeState, HitPointsDestroy, Material, VehicleDebrisType,
	// Flags

	public static final int cSpawnData[][] = {
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 6, 0, 0, FixedPoint.stringToFP("0.25"), 65536, 65536, 8, 8, 3, -1, 257 },
			{ 7, 200, 0, FixedPoint.stringToFP("2.0"), 65536, 65536, 3, 4, 2, 0, 131 },
			{ 8, 0, 0, FixedPoint.stringToFP("4.0"), FixedPoint.stringToFP("0.9"),
					FixedPoint.stringToFP("1.1"), 8, 12, 3, -1, 323 },
			{ 8, 0, 0, FixedPoint.stringToFP("3.0"), FixedPoint.stringToFP("0.7"),
					FixedPoint.stringToFP("0.8"), 8, 12, 3, -1, 323 },
			{ 8, 0, 0, FixedPoint.stringToFP("2.0"), FixedPoint.stringToFP("0.52"),
					FixedPoint.stringToFP("0.58"), 4, 8, 3, -1, 323 },
			{ 8, 0, 0, FixedPoint.stringToFP("1.0"), FixedPoint.stringToFP("0.35"),
					FixedPoint.stringToFP("0.39"), 4, 8, 3, -1, 323 },
			{ 12, 250, 0, FixedPoint.stringToFP("2.0"), 65536, 65536, 3, 4, 2, 22, 131 },
			{ 13, 500, 10, FixedPoint.stringToFP("4.0"), 65536, 65536, 3, 4, 2, -1, 131 },
			{ 47, 350, 0, FixedPoint.stringToFP("4.0"), 65536, 65536, 2, 4, 2, -1, 35 },
			{ 48, 350, 0, FixedPoint.stringToFP("4.0"), 65536, 65536, 2, 3, 2, -1, 35 },
			{ 49, 250, 0, FixedPoint.stringToFP("3.0"), 65536, 65536, 2, 3, 2, -1, 35 },
			{ 50, 0, 0, FixedPoint.stringToFP("12.0"), 65536, 65536, 20, 24, 3, -1, 323 },
			{ 50, 0, 0, FixedPoint.stringToFP("9.0"), 49152, 49152, 16, 20, 3, -1, 323 },
			{ 50, 0, 0, FixedPoint.stringToFP("6.0"), 32768, 32768, 12, 16, 3, -1, 323 },
			{ 50, 0, 0, FixedPoint.stringToFP("3.0"), 16384, 16384, 8, 12, 3, -1, 323 },
			{ 51, 0, 0, FixedPoint.stringToFP("0.3"), 65536, 65536, 1, 2, 5, -1, 67 },
			{ 52, 150, 0, FixedPoint.stringToFP("2.0"), 65536, 65536, 4, 6, 2, -1, 131 },
			{ 54, 500, 10, FixedPoint.stringToFP("4.0"), 65536, 65536, 3, 4, 2, -1, 131 },
			{ 56, 0, 5, FixedPoint.stringToFP("0.5"), 65536, 65536, 2, 2, 2, -1, 33 },
			{ 60, 500, 0, FixedPoint.stringToFP("5.0"), 81920, 81920, 24, 24, 2, -1, 29 },
			{ 61, 500, 0, FixedPoint.stringToFP("5.0"), 81920, 81920, 24, 24, 2, -1, 29 },
			{ 69, 500, 0, FixedPoint.stringToFP("5.0"), 81920, 81920, 24, 24, 2, -1, 29 },
			{ 77, 0, 0, FixedPoint.stringToFP("2.0"), 65536, 65536, 8, 10, 2, -1, 35 },
			{ 97, 200, 0, FixedPoint.stringToFP("2.0"), 65536, 65536, 3, 4, 2, 21, 131 },
			{ 98, 200, 0, FixedPoint.stringToFP("2.0"), 65536, 65536, 3, 4, 2, 20, 131 },
			{ 99, 200, 5, FixedPoint.stringToFP("2.0"), 65536, 65536, 3, 4, 2, 20, 131 },
			{ 100, 200, 0, FixedPoint.stringToFP("2.0"), 65536, 65536, 3, 4, 2, 23, 131 },
			{ 101, 200, 0, FixedPoint.stringToFP("2.0"), 65536, 65536, 3, 4, 2, 25, 131 },
			{ 102, 200, 0, FixedPoint.stringToFP("2.0"), 65536, 65536, 3, 4, 2, 26, 131 },
			{ 103, 200, 0, FixedPoint.stringToFP("2.0"), 65536, 65536, 3, 4, 2, 27, 131 },
			{ 104, 200, 0, FixedPoint.stringToFP("2.0"), 65536, 65536, 3, 4, 2, 24, 131 },
			{ 108, 500, 0, FixedPoint.stringToFP("5.0"), 81920, 81920, 24, 24, 2, -1, 21 },
			{ 13, 1000, 10, FixedPoint.stringToFP("4.0"), 65536, 65536, 3, 4, 2, -1, 131 },
			{ 50, 0, 0, FixedPoint.stringToFP("12.0"), 81920, 81920, 20, 24, 3, -1, 323 },
			{ 137, 0, 0, FixedPoint.stringToFP("5.0"), 65536, 65536, 24, 24, 2, -1, 65 },
			{ 142, 0, 0, FixedPoint.stringToFP("2.0"), 65536, 65536, 5, 5, 2, -1, 33 }
	};

}
