/*
 * Defines static, destructible obstacles and the tables that configure them: buildings, towers,
 * launchers and signs. Each instance reads its row of cSpawnData, chosen by subType, when
 * initNewObj runs, and sets its scale, hit counts, material, draw layer and collision from that
 * row. It may also spawn an attached sign. Damage comes in through triggerNextDamageState, which
 * plays per-type effects and hands off to the base class; onDamageStateChanged then either
 * rebuilds collision for the next damaged sprite or, on the last state, awards points and a
 * power-up, spawns rubble and deletes the obstacle. Every frame, process runs ambient sound and
 * smoke or billboard effects before the base update, and saveState and loadState persist the extra
 * per-instance fields in a fixed order.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.platform.graphics.fgolGraphics;
import com.elvalia.platform.system.SoundBank;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ObjObstacle extends GameObj
{
	public final static int cRandomPowerUpPercHealth = 35;
	public final static int cRandomPowerUpPercPoints = 30;
	public final static int cRandomPowerUpPercUltimate = 7;
	/**
	 * Gets whatever is left of 100 after the other three shares: 100 - (35 + 30 + 7) = 28.
	 * getRandomPowerUpID checks this share first.
	 */
	public final static int cRandomPowerUpPercShield = (100 - (cRandomPowerUpPercHealth + cRandomPowerUpPercPoints + cRandomPowerUpPercUltimate));

	/**
	 * Count of obstacle subtypes, and also the number of rows in cSpawnData. Each eType value
	 * below is a row index into that table.
	 */
	public final static int       eNumTypes                         =  41;
	public final static int       eTypeHouse1                       =       0;
	public final static int       eTypeDiner                        =       1;
	public final static int       eTypeGasStation                   =       2;
	public final static int       eTypeBikerBar                     =       3;
	public final static int       eTypeCinema                       =       4;
	public final static int       eTypeFarmhouse                    =       5;
	public final static int       eTypeGrainSilo                    =       6;
	public final static int       eTypeMotel                        =       7;
	public final static int       eTypeA51Building                  =       8;
	public final static int       eTypeA51ComDish                   =       9;
	public final static int       eTypeA51GuardTower                =  10;
	public final static int       eTypeA51Hangar                    =  11;
	public final static int       eTypeA51Tower                     =  12;
	public final static int       eTypeA51Vent                      =  13;
	public final static int       eTypeCasino1                      =  14;
	public final static int       eTypeCasino2                      =  15;
	public final static int       eTypeStripBar                     =  16;
	public final static int       eTypeBarn                         =  17;
	public final static int       eTypeWindmill                     =  18;
	public final static int       eTypeSignArea51                   =  19;
	public final static int       eTypeSignBoomTown                 =  20;
	public final static int       eTypeSignCountry                  =  21;
	public final static int       eTypeSignPower                    =  22;
	public final static int       eTypeSignTrailer                  =  23;
	public final static int       eTypeLargeHouse                   =  24;
	public final static int       eTypeLagunaHouse                  =  25;
	public final static int       eTypePowerStationCoolingTower     =  26;
	public final static int       eTypePowerStationLargeHall        =  27;
	public final static int       eTypePowerStationRelay            =  28;
	public final static int       eTypePowerStationSmallHall        =  29;
	public final static int       eTypeMissileLauncher              =  30;
	public final static int       eTypeDonutHut                     =  31;
	public final static int       eTypeMissileLauncherElite         =  32;
	public final static int       eTypeA51ReactorBase               =  33;
	public final static int       eTypeA51Gantry                    =  34;
	public final static int       eTypeA51ControlPanel1             =  35;
	public final static int       eTypeA51ControlPanel2             =  36;
	public final static int       eTypeA51ControlPanel3             =  37;
	public final static int       eTypeMissileLauncherSpecial       =  38;
	public final static int       eTypeSignCanyon                   =  39;
	public final static int       eTypeSignSamPower                 =  40;
	
	/**
	 * Column indices into each row of cSpawnData.
	 */
	public final static int eParamAnimSet					= 0;
	public final static int eParamAwardPoints				= 1;
	public final static int eParamAwardPowerUpTier		= 2;
	public final static int eParamScaleMin					= 3;
	public final static int eParamScaleMax				= 4;
	public final static int eParamHitPointsChangeState	= 5;
	public final static int eParamHitPointsDestroy			= 6;
	public final static int eParamAttachedSignID			= 7;
	public final static int eParamAttachedSignOffsetX		= 8;
	public final static int eParamAttachedSignOffsetY		= 9;
	public final static int eParamMaterial				= 10;
	public final static int eParamRubbleType				= 11;
	public final static int eParamFlags					= 12;

	/**
	 * Bit flags that are combined in the eParamFlags column. initNewObj tests them one by one, so
	 * a row can set several.
	 */
	public final static int eFlagHasDamageStates				= (1 << 0);
	public final static int eFlagNoCollision					= (1 << 1);
	public final static int eFlagDrawForeground				= (1 << 2);
	public final static int eFlagDrawBackground				= (1 << 3);
	
	/**
	 * Values for the eParamRubbleType column. eRubbleNone means onDamageStateChanged spawns no
	 * rubble.
	 */
	public final static int      eRubbleNone                    =   -1;
	public final static int      eRubbleConcrete               =   0;
	public final static int      eRubbleWood                      =   1;
	
	/**
	 * One row per subtype, in eType order, with columns indexed by the eParam constants. The scale
	 * columns are 16.16 fixed point, so 0x00014000 is 1.25. The sign offsets are fixed point too,
	 * so FixedPoint.stringToFP("-12") places a sign 12 units above the obstacle's position on y.
	 * An attached sign ID of -1 means no sign, and a power-up tier of -1 means no power-up is
	 * awarded. Rows flagged eFlagNoCollision award 0 points and are skipped by getPredictedWidth.
	 */
	public final static int[][] cSpawnData =
	{
		{4,		400,	1,	0x00014000,	0x00014000,	2,	3,	-1,	0x0000,	0x0000,	4,	eRubbleWood,		eFlagHasDamageStates},
		{14,	600,	1,	0x00014000,	0x00014000,	3,	4,	-1,	0x0000,	0x0000,	4,	eRubbleConcrete,	eFlagHasDamageStates},
		{15,	600,	1,	0x00014000,	0x00014000,	3,	4,	-1,	0x0000,	0x0000,	4,	eRubbleConcrete,	eFlagHasDamageStates},
		{16,	750,	1,	0x00014000,	0x00014000,	3,	4,	-1,	0x0000,	0x0000,	4,	eRubbleConcrete,	eFlagHasDamageStates},
		{17,	1000,	1,	0x00014000,	0x00014000,	3,	5,	-1,	0x0000,	0x0000,	4,	eRubbleConcrete,	eFlagHasDamageStates},
		{18,	750,	1,	0x00014000,	0x00014000,	3,	4,	-1,	0x0000,	0x0000,	4,	eRubbleWood,		eFlagHasDamageStates},
		{19,	250,	0,	0x00014000,	0x00014000,	2,	3,	-1,	0x0000,	0x0000,	2,	eRubbleNone,		eFlagHasDamageStates},
		{20,	750,	1,	0x00014000,	0x00014000,	3,	4,	-1,	0x0000,	0x0000,	4,	eRubbleConcrete,	eFlagHasDamageStates},
		{41,	750,	1,	0x00014000,	0x00014000,	2,	3,	-1,	0x0000,	0x0000,	4,	eRubbleConcrete,	eFlagHasDamageStates},
		{42,	2500,	3,	0x00014000,	0x00014000,	3,	5,	-1,	0x0000,	0x0000,	4,	eRubbleConcrete,	eFlagHasDamageStates},
		{43,	2000,	2,	0x00014000,	0x00014000,	3,	5,	-1,	0x0000,	0x0000,	4,	eRubbleConcrete,	eFlagHasDamageStates},
		{44,	2750,	3,	0x00014000,	0x00014000,	5,	7,	-1,	0x0000,	0x0000,	4,	eRubbleConcrete,	eFlagHasDamageStates},
		{45,	2000,	3,	0x00014000,	0x00014000,	3,	5,	-1,	0x0000,	0x0000,	4,	eRubbleConcrete,	eFlagHasDamageStates},
		{46,	750,	1,	0x00014000,	0x00014000,	2,	3,	-1,	0x0000,	0x0000,	4,	eRubbleConcrete,	eFlagHasDamageStates},
		{58,	1500,	2,	0x00014000,	0x00014000,	4,	5,	20,	FixedPoint.stringToFP("1.5"),	FixedPoint.stringToFP("-12"),	4,	eRubbleConcrete,	eFlagHasDamageStates},
		{59,	1500,	2,	0x00014000,	0x00014000,	4,	5,	21,	FixedPoint.stringToFP("-2.5"),	FixedPoint.stringToFP("-18"),	4,	eRubbleConcrete,	eFlagHasDamageStates},
		{62,	1250,	2,	0x00014000,	0x00014000,	4,	5,	22,	FixedPoint.stringToFP("-2"),	FixedPoint.stringToFP("-14"),	4,	eRubbleConcrete,	eFlagHasDamageStates},
		{67,	350,	0,	0x00014000,	0x00014000,	2,	3,	-1,	0x0000,	0x0000,	4,	eRubbleWood,		eFlagHasDamageStates},
		{68,	300,	0,	0x00014000,	0x00014000,	1,	2,	-1,	0x0000,	0x0000,	4,	eRubbleNone,		eFlagHasDamageStates},
		{86,	0,		0,	0x00014000,	0x00014000,	2,	2,	-1,	0x0000,	0x0000,	2,	eRubbleNone,		eFlagDrawBackground | eFlagNoCollision},
		{87,	0,		0,	0x00014000,	0x00014000,	2,	2,	-1,	0x0000,	0x0000,	2,	eRubbleNone,		eFlagDrawBackground | eFlagNoCollision},
		{88,	0,		0,	0x00014000,	0x00014000,	2,	2,	-1,	0x0000,	0x0000,	2,	eRubbleNone,		eFlagDrawBackground | eFlagNoCollision},
		{89,	0,		0,	0x00014000,	0x00014000,	2,	2,	-1,	0x0000,	0x0000,	2,	eRubbleNone,		eFlagDrawBackground | eFlagNoCollision},
		{90,	0,		0,	0x00014000,	0x00014000,	2,	2,	-1,	0x0000,	0x0000,	2,	eRubbleNone,		eFlagDrawBackground | eFlagNoCollision},
		{91,	400,	1,	0x00014000,	0x00014000,	3,	4,	-1,	0x0000,	0x0000,	4,	eRubbleWood,		eFlagHasDamageStates},
		{92,	400,	1,	0x00014000,	0x00014000,	3,	4,	-1,	0x0000,	0x0000,	4,	eRubbleWood,		eFlagHasDamageStates},
		{93,	400,	1,	0x00014000,	0x00014000,	4,	5,	-1,	0x0000,	0x0000,	4,	eRubbleConcrete,	eFlagDrawForeground | eFlagHasDamageStates},
		{94,	400,	1,	0x00014000,	0x00014000,	4,	5,	-1,	0x0000,	0x0000,	4,	eRubbleConcrete,	eFlagHasDamageStates},
		{95,	400,	1,	0x00014000,	0x00014000,	1,	2,	-1,	0x0000,	0x0000,	4,	eRubbleConcrete,	eFlagHasDamageStates},
		{96,	400,	1,	0x00014000,	0x00014000,	1,	2,	-1,	0x0000,	0x0000,	4,	eRubbleConcrete,	eFlagHasDamageStates},
		{106,	750,	1,	0x00014000,	0x00014000,	1,	2,	-1,	0x0000,	0x0000,	2,	eRubbleConcrete,	eFlagHasDamageStates},
		{107,	600,	1,	0x00014000,	0x00014000,	3,	4,	32,	FixedPoint.stringToFP("-2"),	FixedPoint.stringToFP("-10"),	4,	eRubbleConcrete,	eFlagHasDamageStates},
		{106,	1500,	1,	0x00014000,	0x00014000,	1,	2,	-1,	0x0000,	0x0000,	2,	eRubbleConcrete,	eFlagHasDamageStates},
		{136,	0,		0,	0x00014000,	0x00014000,	2,	2,	-1,	0x0000,	0x0000,	2,	eRubbleNone,		eFlagDrawBackground | eFlagNoCollision},
		{138,	0,		0,	0x00014000,	0x00014000,	2,	2,	-1,	0x0000,	0x0000,	2,	eRubbleNone,		eFlagDrawBackground | eFlagNoCollision},
		{139,	0,		0,	0x00014000,	0x00014000,	2,	2,	-1,	0x0000,	0x0000,	2,	eRubbleNone,		eFlagDrawBackground | eFlagNoCollision},
		{140,	0,		0,	0x00014000,	0x00014000,	2,	2,	-1,	0x0000,	0x0000,	2,	eRubbleNone,		eFlagDrawBackground | eFlagNoCollision},
		{141,	0,		0,	0x00014000,	0x00014000,	2,	2,	-1,	0x0000,	0x0000,	2,	eRubbleNone,		eFlagDrawBackground | eFlagNoCollision},
		{106,	0,		-1,	0x00014000,	0x00014000,	1,	2,	-1,	0x0000,	0x0000,	2,	eRubbleConcrete,	eFlagHasDamageStates},
		{145,	0,		0,	0x00014000,	0x00014000,	2,	2,	-1,	0x0000,	0x0000,	2,	eRubbleNone,		eFlagDrawBackground | eFlagNoCollision},
		{146,	0,		0,	0x00014000,	0x00014000,	2,	2,	-1,	0x0000,	0x0000,	2,	eRubbleNone,		eFlagDrawBackground | eFlagNoCollision}
	};
	
	/**
	 * Mass given to every obstacle in initNewObj, whatever its subtype.
	 */
	public final static int cfpDefaultBuildingMass			= FixedPoint.stringToFP("50");
	
	/**
	 * Spawn rates per unit of time in 16.16 fixed point. They are turned into intervals below and
	 * are not passed to the timer directly.
	 */
	public final static int cfpDefaultSmokeSpawnRate			= FixedPoint.stringToFP("3");
	public final static int cfpFastSmokeSpawnRate				= FixedPoint.stringToFP("6");
	/**
	 * Turns a 16.16 rate into a 16.16 interval by dividing 1<<32 by it. For the default rate of 3
	 * (196608), the result is 4294967296 / 196608 = 21845 (0x5555), about one third. The fast rate
	 * of 6 gives 10922, about one sixth.
	 */
	public final static int cfpDefaultSmokeSpawnTime			= (int)((1L << 32) / cfpDefaultSmokeSpawnRate);
	public final static int cfpFastSmokeSpawnTime				= (int)((1L << 32) / cfpFastSmokeSpawnRate);
	/**
	 * Range that updateFlashingBillboard draws brightness targets from. The upper bound is also
	 * the starting value set in reset.
	 */
	public final static int cfpNeonBillboardBrightnessMin				= FixedPoint.stringToFP("0.3");
	public final static int cfpNeonBillboardBrightnessMax				= FixedPoint.stringToFP("0.4");
	
	/**
	 * Power-up parameters, indexed by the tier column of cSpawnData and then by the eTierParam
	 * constants. Point values are later multiplied by 100. The time columns are 16.16 fixed point.
	 */
	public final static int[][] cPowerUpTierData =
	{
		{2,	 //pointsMin
		4,	//pointsMax
		0x00050000, //shield time min 
		0x00050000, //shield time max
		0x00080000, //ultimate time
		10}, //health
		
		{4, //pointsMin
		10, //pointsMax
		0x00050000, //shield time min 
		FixedPoint.stringToFP("6.5"), //shield time max 
		0x00080000, //ultimate time
		20}, //health
		
		{10, //pointsMin
		40, //pointsMax
		0x00050000, //shield time min 
		0x00090000, //shield time max 
		0x00080000, //ultimate time
		40}, //health
		
		{40, //pointsMin
		100, //pointsMax
		0x00050000, //shield time min 
		0x00090000, //shield time max 
		0x00080000, //ultimate time
		60} //health
	};
	
	/**
	 * Column indices into a row of cPowerUpTierData.
	 */
	public final static int eTierParamPointsMin			= 0;
	public final static int eTierParamPointsMax			= 1;
	public final static int eTierParamShieldTimeMin		= 2;
	public final static int eTierParamShieldTimeMax		= 3;
	public final static int eTierParamUltimateTime		= 4;
	public final static int eTierParamEnergy				= 5;
	
	/**
	 * Sign spawned and owned by this obstacle, or null. It is cleared when the sign detaches, when
	 * this obstacle takes non-bullet damage, and when either object is deleted.
	 */
	public ObjInteractive attachedSign;
	/**
	 * Set when the final damage state comes from an animation hit, or when a gas station explodes.
	 * It is passed to ObjRubble.spawn and is saved with the object.
	 */
	public boolean destroyedByFire; //was this building destroyed by fire?
	/**
	 * Countdown shared by all the smoke updates, in 16.16 fixed point. Only one smoke routine runs
	 * per subtype, so they never compete for it.
	 */
	public int fpParticleSpawnTimer;
	/**
	 * Current neon glow level in 16.16 fixed point. Only the BoomTown sign uses it, for its tinted
	 * overlay passes in paint.
	 */
	public int fpBillboardBrightness;
	
	/**
	 * The collision body is created once per instance. Later calls to initInstance reconfigure it
	 * in place, so collBody is never null for this class.
	 */
	public ObjObstacle()
	{
		collBody = new CollBody();
	}

	/**
	 * Runs when the object is recycled. It clears the per-instance state so a reused instance
	 * starts with no sign, an expired spawn timer and full billboard brightness.
	 */
	@Override
	public void reset()
	{
		super.reset();
		// Zero means the first call to readyToSpawnParticle fires at once, because the timer is
		// already at or below zero after subtracting the frame time.
		fpParticleSpawnTimer = 0;
		attachedSign = null;
		fpBillboardBrightness = cfpNeonBillboardBrightnessMax;
		destroyedByFire = false;
	}
	
	/**
	 * Drops the sign reference so this object holds no link to another game object, and so does
	 * not keep it reachable, while references are being cleared or rebuilt.
	 */
	@Override
	public void removeRefs(boolean restoring)
	{
		super.removeRefs(restoring);
		attachedSign = null;
	}
	
	/**
	 * Sets the obstacle up from its cSpawnData row. Collision data must be initialised before
	 * setAnimState and initExtents, and snapToGround and refreshCollision follow, so the collision
	 * world sees final, grounded bounds. subType must already hold a valid row index.
	 */
	@Override
	public void initNewObj()
	{
		objType = 3;
		// Indexing with an out-of-range subType throws, so subType must lie between 0 and
		// eNumTypes - 1.
		int []data = cSpawnData[subType];
		int flags;
		int scaleMin,scaleMax;
		
		animSet = data[eParamAnimSet];
		flags = data[eParamFlags];
		scaleMin = data[eParamScaleMin];
		scaleMax = data[eParamScaleMax];
		
		// Every row has equal min and max scale (1.25), so the random pick is skipped and fpScale
		// is simply 0x00014000.
		if (scaleMin != scaleMax)
			 scaleMin = GameLogic.randRange(scaleMin, scaleMax);
			
		fpScale = scaleMin;
		
		numHitsToChangeState = data[eParamHitPointsChangeState];
		numHitsToDestroy = data[eParamHitPointsDestroy];
		
		//setup hit test data
		animState = 0;
		// Collision and hit-test setup comes before any sprite or extent work, because
		// collBody.initInstance reads the collision data for the current animation.
		collideType = 2;
		fpMass = cfpDefaultBuildingMass;
		material = data[eParamMaterial];
		collBody.initInstance(getCollData(), this);
		
		// Anim state 1 is selected after collision data is set up. initExtents then measures the
		// sprite of that state.
		setAnimState(1);
		
		initExtents(false);
		snapToGround(true, true, false);
		refreshCollision();
		
		//set flags
		if ((flags & eFlagDrawForeground) != 0)
			drawLayer = 8;
		
		// This check comes after the foreground check, so a row with both layer flags would end up
		// on layer 0.
		if ((flags & eFlagDrawBackground) != 0)
			drawLayer = 0;
		
		//insert into collision world, if applicable
		if ((flags & eFlagNoCollision) == 0)
			world.insertObjToCollWorld(this);
		
		// Missile launcher subtypes get 15 damage states and all other flagged types get 1. Rows
		// without eFlagHasDamageStates skip this call entirely.
		if ((flags & eFlagHasDamageStates) != 0)
		{
			//missile launchers get more damage states than the other obstacles
			initDamageStates((subType != eTypeMissileLauncherSpecial) && (subType != eTypeMissileLauncher) && (subType != eTypeMissileLauncherElite) ? 1 : 15);
		}
		
		// Obstacles show a fixed frame per damage state. Pausing stops the sprite from cycling
		// through frames on its own.
		animSprite.pause(true);
		
		// A non-negative sign ID makes this obstacle spawn a second object and own it as its
		// attached sign.
		if (data[eParamAttachedSignID] >= 0)
		{
			int offsetX, offsetY;
			GameObj obj;
			
			// Uses the same object type number that initNewObj gives obstacles, and passes the
			// sign ID as the new object's subtype. For example, the power-station cooling-tower
			// row spawns subtype 20.
			obj = world.allocateGameObj(3);
			offsetX = data[eParamAttachedSignOffsetX];
			offsetY = data[eParamAttachedSignOffsetY];
			// Offsets are fixed point and added to the obstacle's grounded position. For the
			// large-hall row this gives x + (-2) and y + (-14).
			tempPos[0] = fpPos[0] + offsetX;
			tempPos[1] = fpPos[1] + offsetY;
			obj.initNewObj(tempPos, null, data[eParamAttachedSignID]);
			attachedSign = (ObjInteractive)obj;
			// The sign is told who its parent is, so it can call notifySignDetached when it breaks
			// away.
			attachedSign.setAttachParent(this);
		}
		
		//Check to see if anything is colliding with us
		if (isInCollWorld())
		{
			// Only objects inserted into the collision world are checked for overlaps at spawn
			// time. Background signs flagged eFlagNoCollision skip this.
			checkTelefrag();
		}
	}
	
	/**
	 * Called when the sign leaves on its own. The reference is cleared without deleting the sign.
	 */
	public void notifySignDetached()
	{
		attachedSign = null;
	}
	
	/**
	 * Deletes the sign along with its owner. The caller must make sure attachedSign is not null,
	 * because this does not check.
	 */
	public void deleteAttachedSign()
	{
		attachedSign.requestDelete();
		attachedSign = null;
	}
	
	/**
	 * Takes the owned sign down before this obstacle is removed, so no sign is left floating where
	 * the building was.
	 */
	@Override
	public void requestDelete()
	{
		if (attachedSign != null)
		{
			deleteAttachedSign();
		}
		super.requestDelete();
	}
	
	@Override
	protected void updateMovement()
	{
		//Obstacles have no movement.
	}
	
	/**
	 * Sound and effects are updated before the base process runs, and each is gated per subtype.
	 */
	@Override
	public void process()
	{
		updateAmbientSound();
		updateFX();
		super.process();
	}
	
	/**
	 * Casinos and power-station parts request their ambient sound every frame. While the player is
	 * dying, or the game-over menu substate is active, nothing is requested.
	 */
	protected void updateAmbientSound()
	{
		if ((game.gameState != GameLogic.eStateDying) && (game.gameSubState != GameLogic.eStateDyingGameOverMenu))
		{
			switch (subType)
			{
				case eTypeCasino1:
				case eTypeCasino2:
					GameSoundManager.sfxPlayObject(this, 63);
					break;

				case eTypePowerStationCoolingTower:
				case eTypePowerStationLargeHall:
				case eTypePowerStationRelay:
				case eTypePowerStationSmallHall:
					GameSoundManager.sfxPlayObject(this, 84);
					break;
			}
		}
	}
	
	/**
	 * Picks a hit or final-break sound by material. Material 2 has its own pair and every other
	 * material shares the default pair.
	 */
	private void damageSFX(boolean finish)
	{
		switch(material)
		{
			case 2:
				if (finish)
					SoundBank.sfxPlay(17, false, 100, 0);
				else
					SoundBank.sfxPlay(19, false, 100, 0);
				break;
			
			default:
				if (finish)
					SoundBank.sfxPlay(132, false, 100, 0);
				else
					SoundBank.sfxPlay(129, false, 100, 0);
				break;
		}		
	}
	/**
	 * Tells the base class to include damage-state data when saving this object.
	 */
	@Override
	public boolean shouldSaveDamage()
	{
		return true;
	}
	//switch to the next overlay graphic representing the damage state
	@Override
	public void triggerNextDamageState(boolean finish, boolean onlyBulletFX, boolean bulletHit, boolean animHit, int []fpDamagePos)
	{
		//don't do anything if timer isn't expired
		if (fpDamageSwitchTimer > 0)
			return;
		
		
		// A bullet-only hit only ricochets and never advances damage. It also skips passing damage
		// to the sign.
		if (onlyBulletFX && bulletHit)
		{
			doBulletRicochetFX(fpDamagePos);
			return;
		}
			
		
				
		// A finishing hit jumps straight to the last damage state, so it is treated as final
		// below.
		if (finish)
			currentDamageState = numDamageStates - 1;
		
		int w, h, i;
		// Half the sprite width and height in fixed point. Effects are placed relative to the
		// object centre using these half-extents.
		w = fpSpriteExtents[2] >> 1;
		h = fpSpriteExtents[3] >> 1;
		// Decided from the state as it stands at this point, before triggerNextDamageStateInternal
		// is called at the end of the method.
		final boolean finalDamageState = (currentDamageState == (numDamageStates - 1)) ? true : false;
		
		if (animHit && finalDamageState)
			destroyedByFire = true;
		// Each case plays the damage sound and then exits early for bullet-only effects. Otherwise
		// it places dust puffs, a smoke cloud and debris scaled by fpScale, and the final state
		// adds more debris batches.
		switch (subType)
		{
			case eTypeHouse1:
			case eTypeDiner:
			case eTypeFarmhouse:
			case eTypeBarn:
				damageSFX(finalDamageState);
				if (onlyBulletFX)
				{
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpDamagePos, 0x00010000);
					ObjDebris.spawn(2, 1, fpDamagePos, 0x00010000, 0x00008000, fpScale, -1);
					ObjDebris.spawn(1, 1, fpDamagePos, 0x00010000, 0x00008000, fpScale << 1, -1);
					return;
				}
				
				//explosions around building
				tempPos[0] = fpPos[0] - 0x00040000;
				tempPos[1] = fpPos[1];
				GameScreen.effects.create(Effects.ePresetDustExplosion, 1, tempPos, 0x00020000);
				
				tempPos[0] = fpPos[0]  + 0x00040000;
				GameScreen.effects.create(Effects.ePresetDustExplosion, 1, tempPos, 0x00020000);
				
				//explosion in middle of building
				GameScreen.effects.create(Effects.ePresetSmokeCloud, 4, fpPos, 0x00020000);
				//debris
				ObjDebris.spawn(1, 4, fpPos, w, h, fpScale, -1);
				
				if (finalDamageState)
				{
					ObjDebris.spawn(5, 4, fpPos, w, h, fpScale, -1);
					ObjDebris.spawn(5, 3, fpPos, w, h, fpScale, 6);
					ObjDebris.spawn(5, 1, fpPos, w, h, fpScale, 7);
				}
				break;
			
			// The gas station's final state also adds a large explosion, a sound and a blast
			// radius that can damage nearby objects. It then marks itself as destroyed by fire,
			// whatever kind of hit caused it.
			case eTypeGasStation:
				damageSFX(finalDamageState);
				if (onlyBulletFX)
				{
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpDamagePos, 0x00010000);
					ObjDebris.spawn(2, 1, fpDamagePos, 0x00010000, 0x00008000, fpScale, -1);
					ObjDebris.spawn(1, 1, fpDamagePos, 0x00010000, 0x00008000, fpScale << 1, -1);
					return;
				}
				
				//explosions around building
				tempPos[0] = fpPos[0] - (w >> 1);
				tempPos[1] = fpPos[1];
				GameScreen.effects.create(Effects.ePresetDustExplosion, 1, tempPos, 0x00020000);
				
				tempPos[0] = fpPos[0]  + (w >> 1);
				GameScreen.effects.create(Effects.ePresetDustExplosion, 1, tempPos, 0x00020000);
				
				//explosion in middle of building
				GameScreen.effects.create(Effects.ePresetSmokeCloud, 4, fpPos, 0x00030000);
				//debris
				ObjDebris.spawn(1, 4, fpPos, w, h, fpScale, -1);
				
				if (finalDamageState)
				{
					ObjDebris.spawn(5, 4, fpPos, w, h, fpScale, -1);
					ObjDebris.spawn(5, 3, fpPos, w, h, fpScale, 6);
					ObjDebris.spawn(5, 1, fpPos, w, h, fpScale, 7);
					
					//main explosion
					GameScreen.effects.create(Effects.ePresetLargeExplosion, 1, fpPos, 0x00040000);
					GameSoundManager.sfxPlayObject(this, 2);
					ObjBlastRadius.spawn(ObjBlastRadius.eTypeDefault, fpPos, -1);
					
					destroyedByFire = true;
				}
				break;
				
			// Launchers spawn debris type 32 and pass a tint value to ObjDebris.spawn. The elite
			// and special launchers use 0xffc00000 and the plain one uses 0.
			case eTypeMissileLauncher:
			case eTypeMissileLauncherElite:
			case eTypeMissileLauncherSpecial:
				damageSFX(finalDamageState);
				if (onlyBulletFX)
				{
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpDamagePos, 0x00010000);
					ObjDebris.spawn(2, 1, fpDamagePos, 0x00010000, 0x00008000, fpScale, -1);
					ObjDebris.spawn(1, 1, fpDamagePos, 0x00010000, 0x00008000, fpScale << 1, -1);
					return;
				}
				
				//explosions around building
				tempPos[0] = fpPos[0] - (w >> 1);
				tempPos[1] = fpPos[1];
				GameScreen.effects.create(Effects.ePresetDustExplosion, 1, tempPos, 0x00020000);
				
				tempPos[0] = fpPos[0]  + (w >> 1);
				GameScreen.effects.create(Effects.ePresetDustExplosion, 1, tempPos, 0x00020000);
				
				//explosion in middle of building
				GameScreen.effects.create(Effects.ePresetSmokeCloud, 4, fpPos, 0x00020000);
				
				//debris, tinted red for the elite and special launchers
				int clut = 0;
				if ((subType == eTypeMissileLauncherElite) || (subType == eTypeMissileLauncherSpecial))
				{
					clut = 0xffc00000;
				}
				
				// A final break spawns three batches of debris at full scale. A non-final hit
				// spawns one batch of 4 at three quarters scale, so 1.25 becomes 0.9375.
				if (finalDamageState)
				{				
					ObjDebris.spawn(32, 5, fpPos, w, h, fpScale,  -1, 0, clut);
					ObjDebris.spawn(32, 2, fpPos, w, h, fpScale,  6, 0, clut);
					ObjDebris.spawn(32, 1, fpPos, w, h, fpScale,  7, 0, clut);
				}
				else
					ObjDebris.spawn(32, 4, fpPos, w, h, (fpScale * 3) >> 2,  -1, 0, clut);
				break;
				
			// Uses the same pattern as the house group, except that puffs sit at plus and minus
			// half the half-width and the final debris counts are smaller: 2, 1 and 1.
			case eTypeGrainSilo:
			case eTypeA51Building:
			case eTypeA51Vent:
			case eTypeWindmill:
			case eTypePowerStationRelay:
				damageSFX(finalDamageState);
				if (onlyBulletFX)
				{
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpDamagePos, 0x00010000);
					ObjDebris.spawn(2, 1, fpDamagePos, 0x00010000, 0x00008000, fpScale, -1);
					ObjDebris.spawn(1, 1, fpDamagePos, 0x00010000, 0x00008000, fpScale << 1, -1);
					return;
				}
				
				//explosions around building
				tempPos[0] = fpPos[0] - (w >> 1);
				tempPos[1] = fpPos[1];
				GameScreen.effects.create(Effects.ePresetDustExplosion, 1, tempPos, 0x00020000);
				
				tempPos[0] = fpPos[0]  + (w >> 1);
				GameScreen.effects.create(Effects.ePresetDustExplosion, 1, tempPos, 0x00020000);
				
				//explosion in middle of building
				GameScreen.effects.create(Effects.ePresetSmokeCloud, 4, fpPos, 0x00020000);
				//debris
				ObjDebris.spawn(1, 4, fpPos, w, h, fpScale, -1);
				
				if (finalDamageState)
				{
					ObjDebris.spawn(5, 2, fpPos, w, h, fpScale, -1);
					ObjDebris.spawn(5, 1, fpPos, w, h, fpScale, 6);
					ObjDebris.spawn(5, 1, fpPos, w, h, fpScale, 7);
				}
				break;
				
			// Larger buildings use bigger dust puffs and a bigger smoke cloud than the house
			// group, with the same debris counts.
			case eTypeBikerBar:
			case eTypeCinema:
			case eTypeMotel:
			case eTypeA51ComDish:
			case eTypeA51GuardTower:
			case eTypeCasino1:
			case eTypeCasino2:
			case eTypeStripBar:
			case eTypePowerStationLargeHall:
			case eTypePowerStationSmallHall:
			case eTypeDonutHut:
				damageSFX(finalDamageState);
				if (onlyBulletFX)
				{
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpDamagePos, 0x00010000);
					ObjDebris.spawn(2, 1, fpDamagePos, 0x00010000, 0x00008000, fpScale, -1);
					ObjDebris.spawn(1, 1, fpDamagePos, 0x00010000, 0x00008000, fpScale << 1, -1);
					return;
				}
				
				//explosions around building
				tempPos[0] = fpPos[0] - (w >> 1);
				tempPos[1] = fpPos[1];
				GameScreen.effects.create(Effects.ePresetDustExplosion, 1, tempPos, 0x00040000);
				
				tempPos[0] = fpPos[0]  + (w >> 1);
				GameScreen.effects.create(Effects.ePresetDustExplosion, 1, tempPos, 0x00040000);
				
				//explosion in middle of building
				GameScreen.effects.create(Effects.ePresetSmokeCloud, 4, fpPos, 0x00030000);
				//debris
				ObjDebris.spawn(1, 4, fpPos, w, h, fpScale, -1);
				
				if (finalDamageState)
				{
					ObjDebris.spawn(5, 4, fpPos, w, h, fpScale, -1);
					ObjDebris.spawn(5, 3, fpPos, w, h, fpScale, 6);
					ObjDebris.spawn(5, 1, fpPos, w, h, fpScale, 7);
				}
				break;
				
			// Makes a row of five dust puffs across the hangar, at -w, -w/2, 0, w/2 and w, then
			// two smoke clouds, one at the centre of each half.
			case eTypeA51Hangar:
				damageSFX(finalDamageState);
				if (onlyBulletFX)
				{
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpDamagePos, 0x00010000);
					ObjDebris.spawn(2, 1, fpDamagePos, 0x00010000, 0x00008000, fpScale, -1);
					ObjDebris.spawn(1, 1, fpDamagePos, 0x00010000, 0x00008000, fpScale << 1, -1);
					return;
				}
				
				//explosions along the building
				for (i=-w;i<=w;i += (w >> 1))
				{
					// tempPos is a shared scratch array, so both coordinates are reset on each
					// pass before use.
					tempPos[0] = fpPos[0] + i;
					tempPos[1] = fpPos[1];
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, tempPos, 0x00040000);
				}
				
				//explosions in both halves of building
				tempPos[0] = fpPos[0] - (w >> 1);
				tempPos[1] = fpPos[1];
				GameScreen.effects.create(Effects.ePresetSmokeCloud, 4, tempPos, 0x00030000);
				
				tempPos[0] = fpPos[0] + (w >> 1);
				tempPos[1] = fpPos[1];
				GameScreen.effects.create(Effects.ePresetSmokeCloud, 4, tempPos, 0x00030000);
				//debris
				ObjDebris.spawn(1, 4, fpPos, w, h, fpScale, -1);
				
				if (finalDamageState)
				{
					ObjDebris.spawn(5, 8, fpPos, w, h, fpScale, -1);
					ObjDebris.spawn(5, 3, fpPos, w, h, fpScale, 6);
					ObjDebris.spawn(5, 1, fpPos, w, h, fpScale, 7);
				}
				break;
				
			// Puffs run vertically at five heights from -h to h. The A51 tower puts them left of
			// centre, and the cooling tower puts them at w/2 - w/8 to the right.
			case eTypeA51Tower:
			case eTypePowerStationCoolingTower:
				damageSFX(finalDamageState);
				if (onlyBulletFX)
				{
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpDamagePos, 0x00010000);
					ObjDebris.spawn(2, 1, fpDamagePos, 0x00010000, 0x00008000, fpScale, -1);
					ObjDebris.spawn(1, 1, fpDamagePos, 0x00010000, 0x00008000, fpScale << 1, -1);
					return;
				}
				
				//explosions around building
				for (i=-h;i<=h;i += (h >> 1))
				{
					if (subType == eTypeA51Tower)
					{
						tempPos[0] = fpPos[0] - (w >> 1);
						tempPos[1] = fpPos[1] + i;
					}
					else
					{
						tempPos[0] = fpPos[0] + (w >> 1) - (w >> 3);
						tempPos[1] = fpPos[1] + i;
					}
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, tempPos, 0x00030000);
				}
				
				//explosion in middle of building
				GameScreen.effects.create(Effects.ePresetSmokeCloud, 4, fpPos, 0x00030000);
				//debris
				ObjDebris.spawn(1, 4, fpPos, w, h, fpScale, -1);
				
				if (finalDamageState)
				{
					ObjDebris.spawn(5, 8, fpPos, w, h, fpScale, -1);
					ObjDebris.spawn(5, 3, fpPos, w, h, fpScale, 6);
					ObjDebris.spawn(5, 1, fpPos, w, h, fpScale, 7);
				}
				break;
				
			// Any subtype not listed above, including signs, panels and the gantry, uses fixed
			// plus and minus 4-unit puff offsets instead of ones based on extents.
			case eTypeA51ControlPanel1:
			case eTypeA51ControlPanel3:
			case eTypeSignArea51:
			case eTypeSignBoomTown:
			case eTypeSignCountry:
			case eTypeSignPower:
			case eTypeSignTrailer:
			case eTypeA51Gantry:
			default:
				damageSFX(finalDamageState);
				//fx common to all damage
				if (onlyBulletFX)
				{
					GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpDamagePos, 0x00010000);
					ObjDebris.spawn(2, 1, fpDamagePos, 0x00010000, 0x00008000, fpScale, -1);
					ObjDebris.spawn(1, 1, fpDamagePos, 0x00010000, 0x00008000, fpScale << 1, -1);
					return;
				}
				
				//explosions around building
				tempPos[0] = fpPos[0] - 0x00040000;
				tempPos[1] = fpPos[1];
				GameScreen.effects.create(Effects.ePresetDustExplosion, 1, tempPos, 0x00020000);
				
				tempPos[0] = fpPos[0]  + 0x00040000;
				GameScreen.effects.create(Effects.ePresetDustExplosion, 1, tempPos, 0x00020000);
				
				//explosion in middle of building
				GameScreen.effects.create(Effects.ePresetSmokeCloud, 4, fpPos, 0x00020000);
				//debris
				ObjDebris.spawn(1, 4, fpPos, w, h, fpScale, -1);
				
				if (finalDamageState)
				{
					ObjDebris.spawn(5, 4, fpPos, w, h, fpScale, -1);
					ObjDebris.spawn(5, 3, fpPos, w, h, fpScale, 6);
					ObjDebris.spawn(5, 1, fpPos, w, h, fpScale, 7);
				}
				break;
		}
		
		
		//pass the damage on to the attached sign
		if ((!onlyBulletFX) && (attachedSign != null))
		{
			// The sign gets a finishing hit at its own position, so it breaks at once. The
			// reference is then dropped, so later hits and requestDelete do not touch it again.
			attachedSign.triggerNextDamageState(true, false, false, animHit, attachedSign.fpPos);
			attachedSign = null;
		}
		
		// Only real damage advances the state. The base class then calls onDamageStateChanged.
		if (!onlyBulletFX)
			triggerNextDamageStateInternal(0x00005555);
	} 
	
	/**
	 * Called by the base class after the damage state moves on. complete is true when the last
	 * state has been passed.
	 */
	@Override
	protected void onDamageStateChanged(boolean complete)
	{
		// Every state change is reported to the mission manager, and the destroyed case below adds
		// a second report.
		MissionManager.get().onAction(2, this, fpPos[0], fpPos[1]);
		if (complete)
		{
			//Called when an object is destroyed
			
			//Award points for destroying this object
			int []data = cSpawnData[subType];
			
			MissionManager.get().onAction(3, this, fpPos[0], fpPos[1]);
			
			// Points come from the spawn row. For example, a hangar gives 2750 and a background
			// sign gives 0.
			GameLogic.player.awardPointsAndSpawnEnergyBall(data[eParamAwardPoints], 0, fpPos, true, true, true);
			
			//award power-up
			if (game.numLives > 0)
			{
				int tier;
				int params[];
				
				GameSoundManager.playShipVox(164, false);
				
				// A tier of -1, as in the special launcher row, gives no power-up. The tier table
				// only has indices 0 to 3.
				tier = data[eParamAwardPowerUpTier];
				if (tier >= 0)
				{
					params = cPowerUpTierData[tier];
						
					//random power up from above data.
					int powerUpType;
					
					powerUpType = getRandomPowerUpID();
					// While the player's ultimate power is active, the random pick is replaced
					// with type 1, so the power-up is always points.
					if (GameLogic.player.ultimatePower)
					{
						powerUpType = 1;
					}
						
					int param = 0;
					// Type 0 takes its time from shipStats, not from the tier table. Type 1 picks
					// points in the tier's range and multiplies by 100, so tier 1 gives 400 to
					// 1000. Type 2 takes the tier's ultimate time.
					switch (powerUpType)
					{
						case 0:
							param = shipStats.fpShieldTime;
							break;
						
						case 1:
							param = GameLogic.randRange(params[eTierParamPointsMin], params[eTierParamPointsMax]) * 100;
							break;
						
						case 2:
							param = params[eTierParamUltimateTime];
							break;
						
						case 4:
							param = 0x00640000; //100.0
							break;
					}
					
					// Type 4 spawns no ObjPowerUp. checkSpawnRandomCrystal is called instead, so
					// the param set for it is not used.
					if( powerUpType == 4 )
					{
						checkSpawnRandomCrystal();
					}
					else
					{
						ObjPowerUp.spawn(fpPos, powerUpType, param);
					}
				}
			}
				
			//spawn rubble
			int rubbleType,w;
			// Rubble is sized to the current rough collision width. It runs whether or not any
			// power-up was awarded.
			rubbleType = data[eParamRubbleType];
			if (rubbleType != eRubbleNone)
			{
				w = collBody.primRough.pmax[0] - collBody.primRough.pmin[0];
				ObjRubble.spawn(rubbleType, fpPos, w, spawner, destroyedByFire);
			}
			// Deletion comes last, after every award and spawn has read fpPos and collBody.
			// requestDelete also removes any sign still attached.
			requestDelete();
		}
		else
		{
			// A non-final state swaps to a different damaged sprite. Extents, collision shape and
			// grounding are rebuilt from it, so hit tests match what is drawn.
			initExtents(true);
			collBody.initInstance(getCollData(), this);
			snapToGround(true, true, false);
			refreshCollision();
		}
	}
	
	/**
	 * Plays one of two ricochet sounds at random, then adds effects by material. Material 2 makes
	 * sparks and material 4 makes small debris and dust. Other materials get only the sound.
	 */
	public void doBulletRicochetFX(int []fpHitPos)
	{
		int sound;
		
		
		sound = GameLogic.randRange(60, 61);
		SoundBank.sfxPlay(sound, false, 100, 0);
		
		switch (material)
		{
			case 2:
				int fx;
				fx = Effects.ePresetFireySpark;
				// When the 0 to 3 draw gives 0, the spark effect is swapped for the neon preset.
				if (GameLogic.randRange(0,3) == 0)
					fx = Effects.ePresetNeonSpark;
				
				GameScreen.effects.create(fx, 4, fpHitPos, 0x00010000);
				break;
				
			case 4:
				ObjDebris.spawn(5, 4, fpHitPos, 0, 0, 0x00002000, -1);
				GameScreen.effects.create(Effects.ePresetDustExplosion, 1, fpHitPos, 0x00002aaa);
				
				break;
		}
	}
	
	/**
	 * Runs per-frame visual effects for only four subtypes. All others do nothing here.
	 */
	protected void updateFX()
	{
		switch (subType)
		{
			case eTypePowerStationLargeHall:
				updatePowerStationLargeHallSmoke();
				break;
				
			case eTypePowerStationCoolingTower:
				updatePowerStationTowerSmoke();
				break;
				
			case eTypeLargeHouse:
				updateLargeHouseSmoke();
				break;
				
			case eTypeSignBoomTown:
				updateFlashingBillboard();
				break;
		}
	}
	
	/**
	 * Each frame it picks a new random target between the min and max brightness and moves toward
	 * it by at most four times the frame time. This gives a jittering glow instead of a jump.
	 */
	private void updateFlashingBillboard()
	{
		int fpDeltaTime = GameApp.fp_deltatime;
		int targetValue;
		
		targetValue = GameLogic.randRange(cfpNeonBillboardBrightnessMin, cfpNeonBillboardBrightnessMax);
		fpBillboardBrightness = GameLogic.moveValue(fpBillboardBrightness, targetValue, fpDeltaTime << 2);
	}
	
	/**
	 * After the normal draw, the BoomTown sign draws frame 1 twice more with blend mode 1, tinted
	 * grey by fpBillboardBrightness. It then puts the sprite back to frame 0.
	 */
	@Override
	public void paint(fgolGraphics g)
	{
		super.paint(g);
		if (subType == eTypeSignBoomTown)
		{
			//draw the glow frame again on top, tinted by the current brightness
			
			TiledLevel.worldToScreenPos(tempPos, fpPos);
			animSprite.blendMode = 1;
			animSprite.frame = 1;
			int brightness;
			// Converts 16.16 brightness to an 8-bit channel. At 0.4 (26214), 26214 * 255 >> 16 =
			// 101, so the tint is 0xff656565.
			brightness = (fpBillboardBrightness * 255) >> 16;
			animSprite.tintColor = (brightness << 16) | 0xff000000 | (brightness << 8) | brightness;
			animSprite.paint(g, tempPos[0], tempPos[1]);
			
			//slightly larger, dimmer second pass
			animSprite.fpScale += animSprite.fpScale >> 5;
			brightness = brightness >> 1;
			animSprite.tintColor = (brightness << 16) | 0xff000000 | (brightness << 8) | brightness;
			animSprite.paint(g, tempPos[0], tempPos[1]);
			
			// Restores frame 0, so the next normal draw does not show the glow frame.
			animSprite.frame = 0;
		}
	}
	
	/**
	 * Undamaged towers give off smoke near the top of the rough box on a fixed offset that is not
	 * scaled. Damaged towers give off black smoke 3 units to the side of the base instead.
	 */
	private void updatePowerStationTowerSmoke()
	{
		if (!readyToSpawnParticle(cfpFastSmokeSpawnTime))
			return;
			
		int fpWidth;
		// A damage state of -1 means no damage has been applied yet.
		if (currentDamageState == -1)
		{
			//pour smoke from the top
			tempPos[0] = fpPos[0] + 0x60000;
			tempPos[1] = collBody.primRough.pmin[1] + 0x30000;
			GameScreen.effects.create(Effects.ePresetPowerStationSmoke, 1, tempPos, 0x00010000, Effects.eDrawLayerMiddle);
		}
		else
		{
			//damaged, so smoke from the base
			getBasePos(tempPos);
				
			fpWidth = 0x30000;
			tempPos[0] += fpWidth;
		
			//now spawn the particle to the side of the base.
			GameScreen.effects.create(Effects.ePresetBuildingBlackSmoke, 1, tempPos, 0x00020000, Effects.eDrawLayerMiddle);
		}
	}

	/**
	 * Undamaged halls give off two thin plumes at pipe offsets scaled by fpScale. Damaged halls
	 * give off black smoke from the base.
	 */
	private void updatePowerStationLargeHallSmoke()
	{
		if (!readyToSpawnParticle(cfpFastSmokeSpawnTime))
			return;
		
		if (currentDamageState == -1)
		{
			//pour smoke from pipes
			tempPos[0] = 0x000a4000;
			tempPos[1] = -0x000b8000;
			// Scales the offset by fpScale in 64-bit to avoid overflow before shifting back. At
			// scale 1.25, x = 10.25 * 1.25 = 12.8125 and y = -11.5 * 1.25 = -14.375 units from
			// fpPos.
			tempPos[0] = fpPos[0] + (int)(((long)tempPos[0] * fpScale) >> 16);
			tempPos[1] = fpPos[1] + (int)(((long)tempPos[1] * fpScale) >> 16);
			GameScreen.effects.create(Effects.ePresetPowerStationThinSmoke, 1, tempPos, 0x00004000, Effects.eDrawLayerMiddle);
			
			tempPos[0] = 0x000e0000;
			tempPos[1] = -0x000b8000;
			tempPos[0] = fpPos[0] + (int)(((long)tempPos[0] * fpScale) >> 16);
			tempPos[1] = fpPos[1] + (int)(((long)tempPos[1] * fpScale) >> 16);
			GameScreen.effects.create(Effects.ePresetPowerStationThinSmoke, 1, tempPos, 0x00004000, Effects.eDrawLayerMiddle);
		}
		else
		{
			//damaged, so smoke from the base
			getBasePos(tempPos);
			GameScreen.effects.create(Effects.ePresetBuildingBlackSmoke, 1, tempPos, 0x00020000, Effects.eDrawLayerMiddle);
		}
	}
	
	/**
	 * Two thin chimney plumes are drawn only while undamaged. Once damaged, no smoke is drawn, but
	 * the timer still counts down and resets.
	 */
	private void updateLargeHouseSmoke()
	{
		if (!readyToSpawnParticle(cfpFastSmokeSpawnTime))
			return;
			
		if (currentDamageState == -1)
		{
			tempPos[0] = -0x0007e000;
			tempPos[1] = -0x00058000;
			tempPos[0] = fpPos[0] + (int)(((long)tempPos[0] * fpScale) >> 16);
			tempPos[1] = fpPos[1] + (int)(((long)tempPos[1] * fpScale) >> 16);
			GameScreen.effects.create(Effects.ePresetPowerStationThinSmoke, 1, tempPos, 0x00002000, Effects.eDrawLayerMiddle);
			
			tempPos[0] = 0x00080000;
			tempPos[1] = -0x00058000;
			tempPos[0] = fpPos[0] + (int)(((long)tempPos[0] * fpScale) >> 16);
			tempPos[1] = fpPos[1] + (int)(((long)tempPos[1] * fpScale) >> 16);
			GameScreen.effects.create(Effects.ePresetPowerStationThinSmoke, 1, tempPos, 0x00002000, Effects.eDrawLayerMiddle);
		}
		
	}
	
	/**
	 * Counts the shared timer down by the frame time and returns true once it reaches zero. It
	 * then reloads the full interval. With the fast interval of 10922 and a frame of 1092 (1/60
	 * s), it fires every 10 frames. Any overshoot below zero is dropped, not carried over.
	 */
	protected boolean readyToSpawnParticle(int smokeSpawnRate)
	{
		final int fpDeltaTime = GameApp.fp_deltatime;
		final int spawnRate = smokeSpawnRate;
		boolean spawn = false;
		
		//spawn a particle every so often.
		fpParticleSpawnTimer -= fpDeltaTime;
		// Uses less-than-or-equal, so a timer of exactly 0, as after reset, fires at once.
		if (fpParticleSpawnTimer <= 0)
		{
			spawn = true;
			fpParticleSpawnTimer = spawnRate; 
		}
		
		return spawn;
	}
	
	/**
	 * Writes the horizontal centre and the largest y of the rough collision box into out, which
	 * must hold at least two elements. The smoke routines use this point as the base.
	 */
	public void getBasePos(int []out)
	{
		CollPrimitive pr;
		pr = collBody.primRough;
		out[0] = (pr.pmin[0] + pr.pmax[0]) >> 1;
		out[1] = collBody.primRough.pmax[1];
	}
	
	/**
	 * Tests whether another object's rough box fits between the cooling tower's collision pieces,
	 * with a half-unit margin from each piece. Three instance primitives must exist in the order
	 * used here. An object without a collision body is never inside.
	 */
	public boolean isObjInsideCoolingTower(GameObj obj)
	{
		boolean inside = true;
		if (obj.collBody == null)
			return false;
		
		int left, right, top, bottom;
		
		// Horizontal bounds are the inner edges of primitives 0 and 1, each pulled in by 0x8000
		// (half a unit). The vertical bounds come from the minimum y of primitives 0 and 2.
		left = collBody.primInstance[0].pmax[0] - 0x8000;
		right = collBody.primInstance[1].pmin[0] + 0x8000;
		top = collBody.primInstance[2].pmin[1] + 0x8000;
		bottom = collBody.primInstance[0].pmin[1];
		
		CollPrimitive pr = obj.collBody.primRough;
		
		// Any edge beyond these bounds counts the object as outside. An object exactly on a bound
		// is still inside.
		if ( (pr.pmin[0] < left) || (pr.pmax[0] > right) || (pr.pmin[1] < bottom) || (pr.pmax[1] > top))
			inside = false;
		
		return inside;
	}
	
	/**
	 * Estimates an obstacle's width before it is spawned. It uses the first clip of the first
	 * sequence in the subtype's anim set, converted to metres and scaled by the row's maximum
	 * scale, then adds half a unit. It returns -1 for no-collision subtypes.
	 */
	public static int getPredictedWidth(int subType)
	{
		int []data = cSpawnData[subType];
		int width;
		
		if (((data[eParamFlags]) & eFlagNoCollision) != 0)
		{
			return -1;
		}
		else
		{
			int animSet = data[eParamAnimSet];
			ImageSequence []seq = AnimData.animSets[animSet];
			ImageSequence img = seq[0];
			int imgWidth = img.getClipRectWidth(0);
		
				// Multiplies pixels by metres-per-pixel and by scale, then shifts by 16 to cancel
				// one fixed-point factor. For example, a clip of width W at scale 1.25 gives W *
				// metresPerPixel * 1.25 + 0.5.
				width = (int)(((long)(imgWidth * TiledLevel.cfpMetresPerScreenPixelX) * data[eParamScaleMax]) >> 16) + 0x8000;
		}
		
		return width;
	}
	
	/**
	 * Maps one roll to a power-up type using the cumulative percentage bands. If the roll covers 0
	 * to 99, then 0–27 gives 0, 28–57 gives 1, 58–64 gives 2, and the remaining 35 values give 4,
	 * the same count as cRandomPowerUpPercHealth.
	 */
	public static int getRandomPowerUpID()
	{
		int rand;
		int powerUpType;
		
		rand = GameLogic.randRange(0, 99);
		if (rand < cRandomPowerUpPercShield)
		{	
			powerUpType = 0;
		}
		else if (rand < (cRandomPowerUpPercShield + cRandomPowerUpPercPoints))
		{
			powerUpType = 1;
		}
		else if (rand < (cRandomPowerUpPercShield + cRandomPowerUpPercPoints + cRandomPowerUpPercUltimate))
		{
			powerUpType = 2;
		}
		else
		{
			powerUpType = 4;
		}
		return powerUpType;
	}
	
	/**
	 * Returns true for the four house-like subtypes only.
	 */
	public static boolean isHouse(int type)
	{
		return ((type == eTypeHouse1) || (type == eTypeFarmhouse) || (type == eTypeLargeHouse) || (type == eTypeLagunaHouse));
	}
	
	/**
	 * Writes the extra fields after the base class data. loadState must read them in exactly this
	 * order and count.
	 */
	@Override
	public void saveState(DataOutputStream stream) throws IOException
	{
		super.saveState(stream);
		stream.writeInt(fpParticleSpawnTimer);
		stream.writeInt(GameLogic.getObjSaveIndex(attachedSign));
		stream.writeInt(fpBillboardBrightness);
		stream.writeInt(destroyedByFire ? 1 : 0);
		// The final int records whether a collision body exists, so loading knows whether to
		// rebuild its instance data.
		stream.writeInt(collBody == null ? 0 : 1);
	}
	
	/**
	 * Reads the fields back in the same order saveState wrote them. The sign is looked up from its
	 * save index, so that object must already be registered with GameLogic by the time this runs.
	 */
	@Override
	public void loadState(DataInputStream stream) throws IOException
	{
		super.loadState(stream);
		fpParticleSpawnTimer = stream.readInt();
		attachedSign = (ObjInteractive)GameLogic.getObjFromSaveIndex(stream.readInt());
		fpBillboardBrightness = stream.readInt();
		destroyedByFire = (stream.readInt() != 0);

		// Collision instance data is not stored. When the flag is set, it is rebuilt from the
		// current collision data.
		if (stream.readInt() != 0)
			collBody.initInstance(getCollData(), this);
	}
}
