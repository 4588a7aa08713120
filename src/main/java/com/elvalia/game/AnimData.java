/*
 * Static lookup tables that tie numeric anim-set ids to the image-set files they are packed in, to
 * the sequence names inside those files, and to generic animation ids, together with the loader
 * and lookup that use them. A caller passes an image-set id and its loaded ImageSet to
 * initAnimImageSet, which walks that id's row of imageSetAnimList and has initAnimSet fill
 * animSets[set] with one ImageSequence per name in animNames[set]. findAnim reads only animID and
 * turns a generic id such as eAnimWalk into a position within a set. That position indexes
 * animNames[set] and animSets[set] alike, so the animNames and animID rows must stay aligned entry
 * by entry. animSets is the one piece of mutable shared state, and only loading writes to it.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gfx.ImageSet;

/**
 * Every field and method here is static, so an instance carries nothing; the tables are read by
 * plain array indexing, with the e* constants used as subscripts.
 */
class AnimData 
{	
/**
 * Empty constructor; creating an instance loads nothing and touches none of the static tables.
 */
public AnimData() {
}
	
/**
 * Count of image sets; imageSetNames and imageSetAnimList each hold eight entries. An image-set id
 * outside 0..7 makes the row lookup in initAnimImageSet throw ArrayIndexOutOfBoundsException.
 */
public static final int 	eNumAnimImageSets =8;

/**
 * Image-set ids index imageSetNames and imageSetAnimList in parallel, so id 0 pairs
 * "/common4444.is" with the first row, which lists the people, animals, vehicles, debris,
 * projectiles and crystals.
 */
public static final int 	eAnimImageSetCommon4444 = 0;
/**
 * Id 1 pairs "/buildings.is" with the row of structures, signs, rubble, bridge pieces and A51
 * fixtures and panels.
 */
public static final int 	eAnimImageSetBuildings = 1;
/**
 * Id 2 pairs "/game.is" with a row of just two anim sets, eAnimSetPowerUp and eAnimSetTunnel.
 */
public static final int 	eAnimImageSetGame = 2;
/**
 * Ids 3 to 7 each pair one saucer file with a three-entry row holding a saucer, claw and link set
 * of one colour; id 3 uses "/saucer.is" with eAnimSetSaucer, eAnimSetClaw and eAnimSetLink.
 */
public static final int 	eAnimImageSetSaucerStandard = 3;
/**
 * Id 4 pairs "/sauceryellow.is" with eAnimSetYellowSaucer, eAnimSetYellowClaw and
 * eAnimSetYellowLink, whose ids 149, 153 and 154 are not adjacent.
 */
public static final int 	eAnimImageSetSaucerYellow = 4;
/**
 * Id 5 pairs "/powersaucer.is" with eAnimSetPowerSaucer, eAnimSetPowerClaw and eAnimSetPowerLink.
 */
public static final int	eAnimImageSetSaucerEnhanced = 5;
/**
 * Id 6 pairs "/saucerpink.is" with the pink saucer, claw and link sets, ids 157 to 159.
 */
public static final int 	eAnimImageSetSaucerPink = 6;
/**
 * Id 7 pairs "/saucerblack.is" with eAnimSetBlackSaucer (150), eAnimSetBlackClaw (155) and
 * eAnimSetBlackLink (156).
 */
public static final int	eAnimImageSetSaucerBlack = 7;


/**
 * Anim-set ids run from 0 to 160 without gaps and serve as the first subscript of animSets,
 * animNames, animID and debugAnimSetNames. A new set therefore needs its own id, a row at that
 * same position in each of those tables, and a listing in an imageSetAnimList row before it gets
 * loaded.
 */
public static final int 	eAnimSetSaucer = 0;	
/**
 * The claw's animNames row names "claw-shut" twice, and animID maps those two positions to
 * eAnimIdle and eAnimGrab. Both ids therefore load a sequence of the same name from the image set.
 */
public static final int	eAnimSetClaw = 1;	
/**
 * The link set has a single entry, "claw-segment", mapped to eAnimIdle, so findAnim(eAnimSetLink,
 * eAnimIdle) returns 0 and every other anim id returns -1.
 */
public static final int 	eAnimSetLink = 2;
/**
 * Civilian rows share a nine-entry layout: walk, run, grabbed, fall, fallside, crushed, idle,
 * idle, fall-land. The two idles map to eAnimPanicIdle and eAnimIdle, so
 * findAnim(eAnimSetCivilianMale1, eAnimIdle) skips index 6 and returns 7.
 */
public static final int	eAnimSetCivilianMale1 = 3;
/**
 * Part of image set 1; its one sequence "house1" is found with eAnimIdle at index 0.
 */
public static final int	eAnimSetHouse1 = 4;
/**
 * Its animNames and animID rows are empty, so initAnimSet would give it a zero-length sequence
 * array and findAnim returns -1 for every anim id; no imageSetAnimList row lists it.
 */
public static final int	REMOVEeAnimSetMineTest = 5;
public static final int 	eAnimSetBoulder0 = 6 ;
/**
 * Two colour variants of one car: eAnimIdle selects "car1" at index 0 and eAnimUser1 selects
 * "car1-green" at index 1.
 */
public static final int 	eAnimSetCar1 = 7;
public static final int	eAnimSetBoulderA = 8;
public static final int 	eAnimSetDebrisCarRed = 9;
public static final int 	eAnimSetDebrisGlassGeneric = 10;
public static final int 	eAnimSetDebrisMetalGeneric = 11;
public static final int 	eAnimSetPoliceCar = 12;
/**
 * Six tank sequences: findAnim maps eAnimIdle to 0 ("tank-body-move"), eAnimTurn to 1,
 * eAnimTurretBase to 2, eAnimTurretTurn to 3, eAnimTurretGun to 4 and eAnimDamage to 5
 * ("tank-debris-body").
 */
public static final int  	eAnimSetTank = 13;	
public static final int 	eAnimSetDiner = 14;
public static final int 	eAnimSetGasStation = 15;
public static final int 	eAnimSetBikerBar = 16;
public static final int 	eAnimSetCinema = 17;
public static final int 	eAnimSetFarmhouse = 18;
public static final int 	eAnimSetGrainSilo = 19;
public static final int 	eAnimSetMotel = 20;
public static final int	eAnimSetTreeLargeA = 21;
public static final int 	eAnimSetTreeLargeB = 22;
public static final int 	eAnimSetDebrisTank = 23;
public static final int 	eAnimSetDebrisBoulder = 24;
/**
 * Listed last in image set 0, after the crystal entries' neighbours, yet its id sits among the
 * other debris ids; list order and id order are independent.
 */
public static final int 	eAnimSetDebrisBuildingGeneric = 25;
public static final int 	eAnimSetDebrisLeaves	= 26;
public static final int	eAnimSetDebrisTree = 27;
/**
 * Its empty rows still occupy position 28 in every positional table; dropping them would shift
 * every later set onto the row of its neighbour.
 */
public static final int  	REMOVEeAnimSetEnergyBall = 28;
/**
 * Listed in image set 0 and holding the single sequence "saucer-debris", found with eAnimIdle.
 */
public static final int 	eAnimSetDebrisSaucer = 29;		// Generic Saucer Debris
public static final int 	eAnimSetTunnel = 30;
/**
 * Shooting humans use ten entries: the civilian layout with a shoot entry inserted at index 6.
 * That pushes the two idles to 7 and 8 and fall-land to 9, so eAnimIdle resolves to 8 here but to
 * 7 for civilians.
 */
public static final int 	eAnimSetFarmer1 = 31;
public static final int 	eAnimSetBullet = 32;
public static final int 	eAnimSetRocket = 33;
/**
 * Follows the ten-entry shooter layout; both idle positions load "soldier-shoot-idle", one under
 * eAnimPanicIdle and one under eAnimIdle.
 */
public static final int 	eAnimSetSoldier = 34;
/**
 * Follows the shooter layout, with "policeman-idle" loaded for both eAnimPanicIdle (7) and
 * eAnimIdle (8).
 */
public static final int 	eAnimSetCop = 35;
public static final int 	eAnimSetBridgeBase = 36;
public static final int 	eAnimSetBridgeSegment = 37;
public static final int 	eAnimSetDebrisTankTurret = 38;
public static final int 	eAnimSetDebrisTankGun = 39;
public static final int 	eAnimSetTankShell = 40;
public static final int 	eAnimSetA51Building = 41;
public static final int 	eAnimSetA51ComDish = 42;
public static final int 	eAnimSetA51GuardTower = 43;
public static final int 	eAnimSetA51Hangar = 44;
public static final int 	eAnimSetA51Tower = 45;
public static final int 	eAnimSetA51Vent = 46;
public static final int	eAnimSetTrailer1 = 47;
public static final int 	eAnimSetTrailer2 = 48;
public static final int 	eAnimSetCaravan1 = 49;
public static final int	eAnimSetHugeBoulder = 50;
public static final int 	eAnimSetBail = 51;
public static final int 	eAnimSetTractor = 52;
public static final int 	eAnimSetDebrisTractor = 53;
public static final int 	eAnimSetFuelTruck = 54;
public static final int 	eAnimSetDebrisFuelTruck = 55;
public static final int 	eAnimSetOilDrum = 56;
public static final int	eAnimSetDeadTree = 57;
public static final int 	eAnimSetCasino1 = 58;
public static final int 	eAnimSetCasino2 = 59;
public static final int	eAnimSetCasinoSign1 = 60;
public static final int	eAnimSetCasinoSign2 = 61;
public static final int	eAnimSetStripBar = 62;
public static final int	eAnimSetDebrisTrailer = 63;
public static final int	eAnimSetDebrisBigBoulder = 64;
public static final int 	eAnimSetDebrisBail = 65;
public static final int	eAnimSetDebrisFuelTruckChunk = 66;
public static final int 	eAnimSetBarn = 67;
public static final int	eAnimSetWindmill = 68;
public static final int	eAnimSetStripBarSign = 69;
/**
 * Animal layout of seven entries, starting with eAnimIdle at 0. Walk and run both load
 * "goat-walk", grabbed, fall and fallside all load "goat-fall", and eAnimFallLand loads
 * "goat-idle". There is no crushed or panic entry, so findAnim returns -1 for eAnimDeathCrushed or
 * eAnimPanicIdle.
 */
public static final int 	eAnimSetGoat = 70;
/**
 * Same seven-entry animal layout as the goat, with eAnimRun sharing "cow-walk" and eAnimFallLand
 * reusing "cow-idle".
 */
public static final int 	eAnimSetCow = 71;
public static final int 	eAnimSetSheep = 72;
public static final int 	eAnimSetPig = 73;
/**
 * Shooter layout, but the grabbed slot at index 2 names "kempy-commando-idle", so eAnimGrabbed,
 * eAnimPanicIdle and eAnimIdle all resolve to sequences of that one name.
 */
public static final int	eAnimSetKempyCommando = 74;
public static final int	eAnimSetFarmer2 = 75;
/**
 * Part of image set 2 with the tunnel; its single "powerup" sequence is found with eAnimIdle at
 * index 0.
 */
public static final int	eAnimSetPowerUp = 76;
public static final int 	eAnimSetPipe = 77;	
public static final int 	eAnimSetCivilianSuitMale = 78;
/**
 * Civilian layout, but the eAnimGrabbed entry names "civiliansuit-male-grabbed", so that name is
 * looked up in the ImageSet passed for image set 0, the same set that holds
 * eAnimSetCivilianSuitMale.
 */
public static final int 	eAnimSetScientist = 79;
/**
 * The throw sequence sits in the shoot slot, so findAnim(eAnimSetRedneck1, eAnimShoot) returns 6,
 * which selects "redneck1-throw".
 */
public static final int 	eAnimSetRedneck1 = 80;
public static final int 	eAnimSetRedneck2 = 81;
public static final int	eAnimSetBottle = 82;
public static final int	eAnimSetCan = 83;
public static final int	eAnimSetDebrisGlassBottle = 84;	
/**
 * Empty rows like the other REMOVE-prefixed ids; findAnim returns -1 for it and no image set lists
 * it.
 */
public static final int 	REMOVEeAnimSetSignBase = 85;	
public static final int	eAnimSetSignArea51 = 86;
public static final int	eAnimSetSignBoomTown = 87;
public static final int	eAnimSetSignCountry= 88;
public static final int	eAnimSetSignPower= 89;
public static final int	eAnimSetSignTrailer = 90;
public static final int	eAnimSetLargeHouse = 91;
public static final int	eAnimSetLagunaHouse = 92;
public static final int	eAnimSetPowerStationCoolingTower = 93;
public static final int	eAnimSetPowerStationLargeHall = 94;
public static final int	eAnimSetPowerStationRelay = 95;
public static final int	eAnimSetPowerStationSmallHall = 96;
public static final int	eAnimSetArmyJeep = 97;
public static final int	eAnimSetArmyCanvasTruck = 98;
public static final int 	eAnimSetArmyOilTruck = 99;
/**
 * eAnimIdle selects "corvette" at index 0 and eAnimUser1 selects "corvette-yellow" at index 1.
 */
public static final int 	eAnimSetCorvette = 100;
public static final int 	eAnimSetPickup = 101;
public static final int 	eAnimSetPontiac = 102;
public static final int 	eAnimSetSedan = 103;
public static final int 	eAnimSetMobCar = 104;
/**
 * Two entries: eAnimIdle at 0 loads "army-heli-idle" and eAnimTurn at 1 loads "army-heli-turn".
 */
public static final int 	eAnimSetArmyHelicopter = 105;
/**
 * Five entries whose turret order differs from the tank's: eAnimTurretBase at 1 ("sam-turret"),
 * eAnimTurretGun at 2 ("sam-launcher"), eAnimTurretTurn at 3 ("sam-rotate") and eAnimDamage at 4.
 * Positions must come from findAnim, because the tank's indices would select the wrong sequences
 * here.
 */
public static final int	eAnimSetMissileLauncher = 106;
public static final int	eAnimSetDonutHut = 107;
public static final int	eAnimSetDonutSign = 108;
public static final int 	eAnimSetDebrisDonut = 109;
public static final int 	eAnimSetRubbleConcrete = 110;
public static final int 	eAnimSetRubbleWood = 111;
public static final int 	eAnimSetDebrisArmyHeliNose = 112;
public static final int 	eAnimSetDebrisArmyHeliTail = 113;
public static final int 	eAnimSetDebrisArmyHeliRotor = 114;
public static final int 	eAnimSetDebrisArmyJeep = 115;
public static final int 	eAnimSetDebrisArmyTruck = 116;
public static final int 	eAnimSetDebrisCopCar = 117;
public static final int 	eAnimSetDebrisCorvette = 118;
public static final int 	eAnimSetDebrisMobCar = 119;
public static final int 	eAnimSetDebrisPickup = 120;
public static final int 	eAnimSetDebrisPontiac = 121;
public static final int 	eAnimSetDebrisMissileLauncher = 122;
public static final int 	eAnimSetDebrisSedan = 123;
public static final int 	eAnimSetDebrisArmyHeli = 124;
public static final int 	eAnimSetCivilianMale2 = 125;
public static final int 	eAnimSetCivilianMale3 = 126;
public static final int 	eAnimSetCivilianMale4 = 127;
public static final int 	eAnimSetCivilianFemale1 = 128;
public static final int 	eAnimSetCivilianFemale2 = 129;
public static final int 	eAnimSetCivilianFemale3 = 130;
public static final int 	eAnimSetCivilianFemale4 = 131;
public static final int 	eAnimSetCivilianSuitFemale = 132;
/**
 * Empty animNames and animID rows and no image-set listing, so findAnim returns -1 for any anim
 * id.
 */
public static final int 	REMOVEeAnimSetCropSprayer = 133; 
public static final int 	eAnimSetFighterJet = 134;
public static final int 	eAnimSetWall = 135;
public static final int 	eAnimSetA51ReactorBase = 136;
public static final int 	eAnimSetA51ReactorVessel = 137;
public static final int 	eAnimSetA51Gantry = 138;
public static final int 	eAnimSetA51ControlPanel1 = 139;
public static final int 	eAnimSetA51ControlPanel2 = 140;
public static final int 	eAnimSetA51ControlPanel3 = 141;
public static final int 	eAnimSetA51Crate = 142;
/**
 * Loaded from image set 5 with its claw and link; its one sequence "powersaucer-turn" is mapped to
 * eAnimIdle.
 */
public static final int 	eAnimSetPowerSaucer = 143;
/**
 * All nine entries name "alien-hostage-cage" under the full humanoid layout, so any humanoid anim
 * id, such as eAnimWalk at 0 or eAnimFallLand at 8, selects a sequence of that one name.
 */
public static final int 	eAnimSetAlienHostage = 144;
public static final int 	eAnimSetSignCanyon = 145;
public static final int 	eAnimSetSignSamPower = 146;
/**
 * Like the alien hostage, every position of the humanoid layout names the same sequence,
 * "MrPredident", so walk, crushed and idle all show it.
 */
public static final int 	eAnimSetPresident = 147;
/**
 * Four colour variants chosen by anim id: eAnimIdle 0 red, eAnimUser1 1 green, eAnimUser2 2 blue
 * and eAnimUser3 3 black.
 */
public static final int 	eAnimSetCrystal = 148;
/**
 * Loaded from image set 4; its single entry "saucer-yellow-turn" is found with eAnimIdle.
 */
public static final int 	eAnimSetYellowSaucer = 149;
public static final int 	eAnimSetBlackSaucer = 150;
public static final int 	eAnimSetPowerClaw = 151;
public static final int 	eAnimSetPowerLink = 152;
public static final int 	eAnimSetYellowClaw =153;
public static final int 	eAnimSetYellowLink = 154;
public static final int 	eAnimSetBlackClaw = 155;
public static final int 	eAnimSetBlackLink = 156;
public static final int 	eAnimSetPinkSaucer = 157;
/**
 * Both of its positions name "saucer-pink-shut", mapped to eAnimIdle and eAnimGrab like the other
 * claws.
 */
public static final int 	eAnimSetPinkClaw = 158;
public static final int 	eAnimSetPinkLink = 159;
/**
 * Highest id in use; its single sequence is "alienmissile", listed in image set 0.
 */
public static final int	eAnimSetRocket2= 160;

/**
 * One past the last id, and the size of animSets. An id at or above 161 makes initAnimSet's store
 * throw ArrayIndexOutOfBoundsException, so this must grow whenever a set is added.
 */
public static final int	eNumAnimSets=161;

/**
 * Loaded sequences indexed by [anim set][position]. Each row starts null and is replaced by
 * initAnimSet with an array as long as that set's animNames row. Rows of sets whose image set has
 * not been loaded stay null, and an element is null wherever getImageSequence returned null.
 */
public static ImageSequence [][] animSets = new ImageSequence[eNumAnimSets][];


/**
 * Resource paths indexed by image-set id, parallel to imageSetAnimList.
 */
public static String[] imageSetNames={
	"/common4444.is",
	"/buildings.is",
	"/game.is",
	"/saucer.is",
	"/sauceryellow.is",
	"/powersaucer.is",	
	"/saucerpink.is",
	"/saucerblack.is",
};

/**
 * Row i lists the anim sets whose sequences live in image set i, and initAnimImageSet walks it in
 * order. A set in no row is never loaded. A set in two rows would have its array replaced by
 * whichever image set is initialised later.
 */
public static int[][] imageSetAnimList={
		{
		eAnimSetCivilianMale1,
		eAnimSetFarmer1,
		eAnimSetSoldier,
		eAnimSetCop,
		eAnimSetGoat,
		eAnimSetCow,
		eAnimSetSheep,
		eAnimSetPig,
		eAnimSetKempyCommando,
		eAnimSetFarmer2,
		eAnimSetCivilianSuitMale,
		eAnimSetScientist,
		eAnimSetRedneck1,
		eAnimSetRedneck2,
		eAnimSetTreeLargeA,
		eAnimSetTreeLargeB,
		eAnimSetDeadTree,
		eAnimSetBoulder0,
		eAnimSetCar1,
		eAnimSetBoulderA,
		eAnimSetDebrisCarRed,
		eAnimSetDebrisGlassGeneric,
		eAnimSetDebrisMetalGeneric,
		eAnimSetPoliceCar,
		eAnimSetTank,
		eAnimSetDebrisTank,
		eAnimSetDebrisBoulder,
		eAnimSetDebrisLeaves,
		eAnimSetDebrisTree,
		eAnimSetDebrisSaucer,
		eAnimSetBullet,
		eAnimSetRocket,
		eAnimSetDebrisTankTurret,
		eAnimSetDebrisTankGun,
		eAnimSetTankShell,
		eAnimSetTrailer2,
		eAnimSetHugeBoulder,
		eAnimSetBail,
		eAnimSetTractor,
		eAnimSetDebrisTractor,
		eAnimSetFuelTruck,
		eAnimSetDebrisFuelTruck,
		eAnimSetOilDrum,
		eAnimSetCasinoSign1,
		eAnimSetCasinoSign2,
		eAnimSetDebrisTrailer,
		eAnimSetDebrisBigBoulder,
		eAnimSetDebrisBail,
		eAnimSetDebrisFuelTruckChunk,
		eAnimSetStripBarSign,
		eAnimSetPipe,
		eAnimSetBottle,
		eAnimSetCan,
		eAnimSetDebrisGlassBottle,
		eAnimSetArmyJeep,
		eAnimSetArmyCanvasTruck,
		eAnimSetArmyOilTruck,
		eAnimSetCorvette,
		eAnimSetPickup,
		eAnimSetPontiac,
		eAnimSetSedan,
		eAnimSetMobCar,
		eAnimSetArmyHelicopter,
		eAnimSetMissileLauncher,
		eAnimSetDonutSign,
		eAnimSetDebrisDonut,
		eAnimSetDebrisArmyHeliNose,	
		eAnimSetDebrisArmyHeliTail,
		eAnimSetDebrisArmyHeliRotor,
		eAnimSetDebrisArmyJeep,
		eAnimSetDebrisArmyTruck,
		eAnimSetDebrisCopCar,
		eAnimSetDebrisCorvette,
		eAnimSetDebrisMobCar,
		eAnimSetDebrisPickup,
		eAnimSetDebrisPontiac,
		eAnimSetDebrisMissileLauncher,
		eAnimSetDebrisSedan,
		eAnimSetDebrisArmyHeli,
		eAnimSetCivilianMale2,
		eAnimSetCivilianMale3,
		eAnimSetCivilianMale4,
		eAnimSetCivilianFemale1,
		eAnimSetCivilianFemale2,
		eAnimSetCivilianFemale3,
		eAnimSetCivilianFemale4,
		eAnimSetCivilianSuitFemale,
		eAnimSetFighterJet,
		eAnimSetA51ReactorBase,
		eAnimSetA51ReactorVessel,
		eAnimSetA51Crate,
		eAnimSetAlienHostage,
		eAnimSetPresident,
		eAnimSetDebrisBuildingGeneric,
		eAnimSetCrystal,
		eAnimSetRocket2,
		},
		{
		eAnimSetRubbleConcrete,
		eAnimSetRubbleWood,
		eAnimSetA51Gantry,
		eAnimSetWall,
		eAnimSetTrailer1,
		eAnimSetCaravan1,
		eAnimSetHouse1,
		eAnimSetDiner,
		eAnimSetGasStation,
		eAnimSetBikerBar,
		eAnimSetCinema,
		eAnimSetFarmhouse,
		eAnimSetGrainSilo,
		eAnimSetMotel,
		eAnimSetLargeHouse,
		eAnimSetLagunaHouse,
		eAnimSetPowerStationCoolingTower,
		eAnimSetPowerStationLargeHall,
		eAnimSetCasino1,
		eAnimSetCasino2,
		eAnimSetStripBar,
		eAnimSetBarn,
		eAnimSetWindmill,
		eAnimSetPowerStationRelay,
		eAnimSetPowerStationSmallHall,
		eAnimSetDonutHut,
		
		eAnimSetSignArea51,
		eAnimSetSignBoomTown,	
		eAnimSetSignCountry,
		eAnimSetSignPower,
		eAnimSetSignTrailer,
		eAnimSetSignCanyon,
		eAnimSetSignSamPower,
		
		eAnimSetBridgeBase,
		eAnimSetBridgeSegment,
		eAnimSetA51Building,
		eAnimSetA51ComDish,
		eAnimSetA51GuardTower,
		eAnimSetA51Hangar,
		eAnimSetA51Tower,
		eAnimSetA51Vent,
		
		eAnimSetA51ControlPanel1,
		eAnimSetA51ControlPanel2,
		eAnimSetA51ControlPanel3,
		},
		{	eAnimSetPowerUp,
			eAnimSetTunnel,
		},
		{
			eAnimSetSaucer,
			eAnimSetClaw,
			eAnimSetLink,
		},
		{
			eAnimSetYellowSaucer,
			eAnimSetYellowClaw,
			eAnimSetYellowLink,
		},
		{
			eAnimSetPowerSaucer,
			eAnimSetPowerClaw,
			eAnimSetPowerLink,
		},
		{
			eAnimSetPinkSaucer,
			eAnimSetPinkClaw,
			eAnimSetPinkLink,
		},
		{
			eAnimSetBlackSaucer,
			eAnimSetBlackClaw,
			eAnimSetBlackLink,
		}
};


/**
 * Readable labels indexed by anim-set id, for example debugAnimSetNames[eAnimSetTank] is "tank";
 * the trailing comments give each entry's position.
 */
public static String[] debugAnimSetNames={
	"saucer", //eAnimSetSaucer 0
	"claw", //eAnimSetClaw 1
	"link", //eAnimSetLink 2
	"civilian male 1", //eAnimSetCivilianMale1 3
	"house 1", //eAnimSetHouse1 4
	"test mine", //eAnimSetMineTest 5
	"boulder 0",	 //eAnimSetBoulder0 6
	"car 1", //eAnimSetCar1 7
	"boulder A",			 //eAnimSetBoulderA 8
	"debris car red", //eAnimSetDebrisCarRed 9
	"debris glass generic", //eAnimSetDebrisGlassGeneric 10
	"debris metal generic", //eAnimSetDebrisMetalGeneric 11
	"police car", //eAnimSetPoliceCar 12
	"tank", //eAnimSetTank 13
	"diner", //eAnimSetDiner 14
	"gas station", //eAnimSetGasStation 15
	"biker bar", //eAnimSetBikerBar 16
	"cinema", //eAnimSetCinema 17
	"farmhouse", //eAnimSetFarmhouse 18
	"grain silo", //eAnimSetGrainSilo 19
	"motel", //eAnimSetMotel 20
	"tree A", //eAnimSetTreeLargeA 21
	"tree B",	//eAnimSetTreeLargeB 22
	"debris tank", //eAnimSetDebrisTank 23
	"debris boulder", //eAnimSetDebrisBoulder 24
	"debris building generic", //eAnimSetDebrisBuildingGeneric 25
	"debris leaves", //eAnimSetDebrisLeaves	26
	"debris tree", //eAnimSetDebrisTree 27
	"energy ball", //eAnimSetEnergyBall 28
	"debris saucer", //eAnimSetDebrisSaucer 29	// Generic Saucer Debris
	"tunnel", //eAnimSetTunnel 30
	"farmer 1", //eAnimSetFarmer1 31
	"bullet", //eAnimSetBullet 32
	"rocket", //eAnimSetRocket 33
	"soldier", //eAnimSetSoldier 34
	"cop", //eAnimSetCop 35
	"bridge base", //eAnimSetBridgeBase 36
	"bridge segment", //eAnimSetBridgeSegment 37
	"debris tank turret", //eAnimSetDebrisTankTurret 38
	"debris tank gun", //eAnimSetDebrisTankGun 39
	"tank shell", //eAnimSetTankShell 40
	"A51 building", //eAnimSetA51Building 41
	"A51 com dish", //eAnimSetA51ComDish 42
	"A51 guard tower", //eAnimSetA51GuardTower 43
	"A51 hangar", //eAnimSetA51Hangar 44
	"A51 tower", //eAnimSetA51Tower 45
	"A51 vent", //eAnimSetA51Vent 46
	"trailer 1", //eAnimSetTrailer1 47
	"trailer 2", //eAnimSetTrailer2 48
	"caravan 1", //eAnimSetCaravan1 49
	"huge boulder", //eAnimSetHugeBoulder 50
	"bail", //eAnimSetBail 51
	"tractor", //eAnimSetTractor 52
	"debris tractor", //eAnimSetDebrisTractor 53
	"fuel truck", //eAnimSetFuelTruck 54
	"debris fuel truck", //eAnimSetDebrisFuelTruck 55
	"oil drum", //eAnimSetOilDrum 56
	"dead tree", //eAnimSetDeadTree 57
	"casino 1", //eAnimSetCasino1 58
	"casino 2", //eAnimSetCasino2 59
	"casino sign 1",  //eAnimSetCasinoSign1 60
	"casino sign 2",  //eAnimSetCasinoSign2 61
	"strip bar",  //eAnimSetStripBar 62
	"debris trailer", //eAnimSetDebrisTrailer 63
	"debris big boulder", //eAnimSetDebrisBigBoulder 64
	"debris bail", //eAnimSetDebrisBail 65
	"debris fuel truck chunk", //eAnimSetDebrisFuelTruckChunk 66
	"barn", //eAnimSetBarn 67
	"windmill", //eAnimSetWindmill 68
	"strip bar sign", //eAnimSetStripBarSign 69
	"goat", //eAnimSetGoat 70
	"cow", //eAnimSetCow 71
	"sheep", //eAnimSetSheep 72
	"pig", //eAnimSetPig 73
	"kempy commando", //eAnimSetKempyCommando 74
	"farmer 2", //eAnimSetFarmer2 75
	"power up", //eAnimSetPowerUp 76
	"pipe", //eAnimSetPipe 77  
	"civilian suit male", //eAnimSetCivilianSuitMale 78
	"scientist", //eAnimSetScientist 79
	"redneck 1", //eAnimSetRedneck1 80
	"redneck 2", //eAnimSetRedneck2 81 
	"bottle", //eAnimSetBottle 82
	"can", //eAnimSetCan 83
	"debris glass bottle", //eAnimSetDebrisGlassBottle 84
	"sign base", //eAnimSetSignBase 85 
	"sign area 51",  // eAnimSetSignArea51 86 
	"sign boom town", //eAnimSetSignBoomTown 87 
	"sign country", //eAnimSetSignCountry 88 
	"sign power", //eAnimSetSignPower 89 
	"sign trailer", //eAnimSetSignTrailer 90 
	"large house" , //eAnimSetLargeHouse 91 
	"laguna house" , //eAnimSetLagunaHouse 92 
	"power station cooling tower", //eAnimSetPowerStationCoolingTower 93 
	"power station large hall" , //eAnimSetPowerStationLargeHall 94 
	"power station relay" , //eAnimSetPowerStationRelay 95 
	"power station small hall" , //eAnimSetPowerStationSmallHall 96 
	"army jeep", //eAnimSetArmyJeep 97 
	"army canvas truck", //eAnimSetArmyCanvasTruck 98 
	"army oil truck" , //eAnimSetArmyOilTruck 99 
	"corvette", //eAnimSetCorvette	 100
	"pickup", //eAnimSetPickup	 101
	"pontiac", //eAnimSetPontiac	 102
	"sedan", //eAnimSetSedan	 103
	"mob car", //eAnimSetMobCar	 104
	"army helicopter", //eAnimSetArmyHelicopter	 105
	"missile launcher", //eAnimSetMissileLauncher	106
	"donut hut", //eAnimSetDonutHut	107
	"donut sign", //eAnimSetDonutSign	108
	"debris donut", //eAnimSetDebrisDonut	109
	"rubble concrete", //eAnimSetRubbleConcrete	110
	"rubble wood", //eAnimSetRubbleWood	111
	"debris army heli nose", //eAnimSetDebrisArmyHeliNose	112
	"debris army heli tail", //eAnimSetDebrisArmyHeliTail	113
	"debris army heli rotor", //eAnimSetDebrisArmyHeliRotor	114
	"debris army jeep", //eAnimSetDebrisArmyJeep	115
	"debris army truck", //eAnimSetDebrisArmyTruck	116
	"debris cop car", //eAnimSetDebrisCopCar	117	
	"debris corvette", //eAnimSetDebrisCorvette	118
	"debris mob car", //eAnimSetDebrisMobCar	119
	"debris pickup", //eAnimSetDebrisPickup	120
	"debris pontiac", //eAnimSetDebrisPontiac	121
	"debris missile launcher", //eAnimSetDebrisMissileLauncher	122
	"debris sedan", //eAnimSetDebrisSedan 123
	"debris army heli", //eAnimSetDebrisArmyHeli 124
	"civilian male 2", //eAnimSetCivilianMale2 125
	"civilian male 3", //eAnimSetCivilianMale3 126
	"civilian male 4", //eAnimSetCivilianMale4 127
	"civilian female1", //eAnimSetCivilianFemale1 128
	"civilian female2", //eAnimSetCivilianFemale2 129
	"civilian female3", //eAnimSetCivilianFemale3 130
	"civilian female4", //eAnimSetCivilianFemale4 131
	"civilian suit female", //eAnimSetCivilianSuitFemale 132,
	"crop sprayer", //eAnimSetCropSprayer 133
	"fighter jet", //eAnimSetFighterJet 134
	"wall", //eAnimSetWall 135
	"A51 reactor base", //eAnimSetA51ReactorBase 136
	"A51 reactor vessel", //eAnimSetA51ReactorVessel 137
	"A51 gantry", //eAnimSetA51Gantry 138
	"A51 control panel 1", //eAnimSetA51ControlPanel1 139
	"A51 control panel 2", //eAnimSetA51ControlPanel2 140
	"A51 control panel 3", //eAnimSetA51ControlPanel3 141
	"A51 crate", //eAnimSetA51Crate 142
	"powersaucer", //eAnimSetPowerSaucer 143
	"alien hostage", //eAnimSetAlienHostage 144
	"sign canyon", //eAnimSetSignCanyon 145 
	"sign sam power", //eAnimSetSignSamPower 146 
	"president", //eAnimSetPresident 147
	"crystal", //eAnimSetCrystal 148
	"saucer yellow", //eAnimSetYellowSaucer 149
	"saucer black", //eAnimSetBlackSaucer 150
	"power claw",//eAnimSetPowerClaw 151 
	"power link",//eAnimSetPowerLink 152
	"yellow claw",//eAnimSetYellowClaw 153
	"yellow link",//eAnimSetYellowLink 154
	"black claw",//eAnimSetBlackClaw 155
	"black link",//eAnimSetBlackLink 156
	"pink saucer",//eAnimSetPinkSaucer 157
	"pink claw",//eAnimSetPinkClaw 158
	"pink link",//eAnimSetPinkLink 159
	"rocket2",//	eAnimSetRocket2 160						
};

/**
 * Sequence names indexed by [anim set][position]. initAnimSet requests each name from the ImageSet
 * in order, so the name at position p becomes animSets[set][p] and must correspond to the anim id
 * at animID[set][p]. A name may repeat within a row; each repeat is simply requested again.
 */
public static String[][] animNames={
			{"saucer-turn"}, // eAnimSetSaucer

			{"claw-shut","claw-shut"}, // eAnimSetClaw

			{"claw-segment"},	// eAnimSetLink

			{"civilian-male1-walk",
			 "civilian-male1-run",
			 "civilian-male1-grabbed",
			 "civilian-male1-fall",
			 "civilian-male1-fallside",
			 "civilian-male1-crushed",
			 "civilian-male1-idle",
			 "civilian-male1-idle",
			 "civilian-male1-fall-land"},// eAnimSetCivilianMale1

			{"house1"}, // eAnimSetHouse1 			

			{}, // eAnimSetMineTest

			{"boulder"},// eAnimSetBoulder0

			{"car1","car1-green"},// eAnimSetCar1

			{"boulderA"},// eAnimSetBoulderA

			{"car-red-debris"},// eAnimSetDebrisCarRed

			{"generic-glass-debris"}, // eAnimSetDebrisGlassGeneric

			{"generic-metal-debris"}, // eAnimSetDebrisMetalGeneric

			{"copcar"},// eAnimSetPoliceCar

			{"tank-body-move","tank-body-rotate",
				"tank-turret-idle","tank-turret-rotate",
				"tank-gun","tank-debris-body"},// eAnimSetTank

			{"diner"},// eAnimSetDiner 

			{"gas-station"},// eAnimSetGasStation

			{"bikerbar"},// eAnimSetBikerBar

			{"cinema"},// eAnimSetCinema

			{"farmhouse"},// eAnimSetFarmhouse

			{"grainsilo"},// eAnimSetGrainSilo

			{"motel"},// eAnimSetMotel

			{"tree-large-a"},// eAnimSetTreeLargeA

			{"tree-large-b"},// eAnimSetTreeLargeB

			{"tank-debris"},// eAnimSetDebrisTank

			{"boulder-debris"},// eAnimSetDebrisBoulder

			{"building-debris"},// eAnimSetDebrisBuildingGeneric

			{"leaves-debris"},// eAnimSetDebrisLeaves

			{"tree-debris"},// eAnimSetDebrisTree

			{}, // eAnimSetEnergyBall

			{"saucer-debris"}, // eAnimSetDebrisSaucer		
			
			{"tunnel"},  // eAnimSetTunnel

			{"farmer1-walk",
			 "farmer1-run",
			 "farmer1-grabbed",
			 "farmer1-fall",
			 "farmer1-fallside",
			 "farmer1-crushed",
			 "farmer1-shoot",
			 "farmer-shoot-idle",
			 "farmer-shoot-idle",
			 "farmer-fall-landing"},// eAnimSetFarmer1

			{"bullet-tracer"}, // eAnimSetBullet

			{"missile"}, // eAnimSetRocket

			{"soldier-walk",
			 "soldier-run",
			 "soldier-grabbed",
			 "soldier-fall",
			 "soldier-fallside",
			 "soldier-crushed",
			 "soldier-shoot",
			 "soldier-shoot-idle",
			 "soldier-shoot-idle",
			 "soldier-fall-land"},// eAnimSetSoldier

			{"policeman-walk",
			 "policeman-run",
			 "policeman-grabbed",
			 "policeman-fall",
			 "policeman-fallside",
			 "policeman-crushed",
			 "policeman-shoot",
			 "policeman-idle",
			 "policeman-idle",
			 "policeman-fall-landing"},// eAnimSetCop

			{"bridge-end"},// eAnimSetBridgeBase

			{"bridge-section"},// eAnimSetBridgeSegment

			{"tank-debris-turret"},// eAnimSetDebrisTankTurret

			{"tank-debris-gun"},// eAnimSetDebrisTankGun

			{"tankshell"},// eAnimSetTankShell

			{"a51-building"},// eAnimSetA51Building

			{"a51-comdish"},// eAnimSetA51ComDish

			{"a51-guardtower"},// eAnimSetA51GuardTower

			{"a51-hanger"},// eAnimSetA51Hangar

			{"a51-tower"},// eAnimSetA51Tower

			{"a51-vent"},// eAnimSetA51Vent

			{"trailer1"},// eAnimSetTrailer1

			{"trailer2"},// eAnimSetTrailer2

			{"caravan1"},// eAnimSetCaravan1

			{"boulder4"},// eAnimSetHugeBoulder
			
			{"Bail"},// eAnimSetBail

			{"tractor"},// eAnimSetTractor

			{"tractor-debris"},// eAnimSetDebrisTractor
			 
			{"fueltruck"},// eAnimSetFuelTruck

			{"fueltruck-debris"},// eAnimSetDebrisFuelTruck

			{"fueldrum"},// eAnimSetOilDrum

			{"tree-large-c"},// eAnimSetDeadTree

			{"casino1"},// eAnimSetCasino1

			{"casino2"},// eAnimSetCasino2

			{"casino-1-sign"},// eAnimSetCasinoSign1

			{"casino-2-sign"},// eAnimSetCasinoSign2

			{"ttbar"},// eAnimSetStripBar

			{"trailer-debris"},// eAnimSetDebrisTrailer

			{"bigboulder-debris"},// eAnimSetDebrisBigBoulder
			
			{"bail-debris"},// eAnimSetDebrisBail

			{"fueltruck-debris-chunk"},// eAnimSetDebrisFuelTruckChunk

			{"barn"},// eAnimSetBarn

			{"windmilll"},// eAnimSetWindmill
			
			{"ttbar-sign"},// eAnimSetStripBarSign

			{"goat-idle",
			 "goat-walk",
			 "goat-walk",
			 "goat-fall",
			 "goat-fall",
			 "goat-fall",
			 "goat-idle"},// eAnimSetGoat

			{"cow-idle",
			"cow-walk",
			"cow-walk",
			"cow-fall",
			"cow-fall",
			"cow-fall",
			"cow-idle"},// eAnimSetCow

			{"sheep-idle",
			"sheep-walk",
			"sheep-walk",
			"sheep-fall",
			"sheep-fall",
			"sheep-fall",
			"sheep-idle"},// eAnimSetSheep

			{"pig-idle",
			"pig-walk",
			"pig-walk",
			"pig-fall",
			"pig-fall",
			"pig-fall",
			"pig-idle"},// eAnimSetPig

			{"kempy-commando-walk",
			 "kempy-commando-run",
			 "kempy-commando-idle",
			 "kempy-commando-fall",
			 "kempy-commando-fallside",
			 "kempy-commando-crushed",
			 "kempy-commando-shoot",
			 "kempy-commando-idle",
			 "kempy-commando-idle",
			 "kempy-commando-fall-landing"},// eAnimSetKempyCommando

			{"farmer2-walk",
			 "farmer2-run",
			 "farmer2-grabbed",
			 "farmer2-fall",
			 "farmer2-fallside",
			 "farmer2-crushed",
			 "farmer2-shoot",
			 "farmer2-idle",
			 "farmer2-idle",
			 "farmer2-fall-landing"},// eAnimSetFarmer2

			 {"powerup"}, // eAnimSetPowerUp

			 {"pipe"},	//eAnimSetPipe

			 {"civiliansuit-male-walk",
			 "civiliansuit-male-run",
			 "civiliansuit-male-grabbed",
			 "civiliansuit-male-fall",
			 "civiliansuit-male-fallside",
			 "civiliansuit-male-crushed",
			 "civiliansuit-male-idle",
			 "civiliansuit-male-idle",
			 "civiliansuit-male-fall-landing"},// eAnimSetCivilianSuitMale

			 {"scientist-walk",
			 "scientist-run",
			 "civiliansuit-male-grabbed",
			 "scientist-fall",
			 "scientist-fallside",
			 "scientist-crushed",
			 "scientist-idle",
			 "scientist-idle",
			 "scientist-fall-land"},// eAnimSetScientist

			 {"redneck1-walk",
			 "redneck1-run",
			 "redneck1-grabbed",
			 "redneck1-fall",
			 "redneck1-fallside",
			 "redneck1-crushed",
			 "redneck1-throw",
			 "redneck1-idle",
			 "redneck1-idle",
			 "redneck1-fall-land"},// eAnimSetRedneck1

			 {"redneck2-walk",
			 "redneck2-run",
			 "redneck2-grabbed",
			 "redneck2-fall",
			 "redneck2-fallside",
			 "redneck2-crushed",
			 "redneck2-throw",
			 "redneck2-idle",
			 "redneck2-idle",
			 "redneck2-falllanding"},// eAnimSetRedneck2

			 {"bottle",}, // eAnimSetBottle

			 {"beercan"}, // eAnimSetCan

			 {"bottle-debris"}, // eAnimSetDebrisGlassBottle
			
			 {},	// eAnimSetSignBase

			 {"sign-area51"}, // eAnimSetSignArea51

			 {"sign-boomtown"}, // eAnimSetSignBoomTown

			 {"sign-country"}, // eAnimSetSignCountry

			 {"sign-power"}, // eAnimSetSignPower 

			 {"sign-trailer"}, // eAnimSetSignTrailer 

			 {"largehouse"}, // eAnimSetLargeHouse

			 {"lagunahouse"}, // eAnimSetLagunaHouse

			 {"powerstation-coolingtower"}, // eAnimSetPowerStationCoolingTower

			 {"powerstation-large-hall"}, // eAnimSetPowerStationLargeHall

			 {"powerstation-relay"}, // eAnimSetPowerStationRelay

			 {"powerstation-small-hall"}, // eAnimSetPowerStationSmallHall

			 {"armyjeep"}, // eAnimSetArmyJeep

			 {"armytruck-canvas"}, // eAnimSetArmyCanvasTruck

			 {"armytruck-oil"}, // eAnimSetArmyOilTruck

			 {"corvette","corvette-yellow"}, // eAnimSetCorvette
			 			
			 {"pickup","pickup-blue"}, // eAnimSetPickup

			 {"pontiac","pontiac-purple"},//eAnimSetPontiac	 102

			 {"sedan"}, // eAnimSetSedan
 
			 {"mob-mobile","mob-mobile-white"}, // eAnimSetMobCar   mob-mobile-white

			 	{"army-heli-idle",
			 	 "army-heli-turn"}, // eAnimSetArmyHelicopter

			 	{"sam-base",
			 	 "sam-turret",
			 	 "sam-launcher",
			 	 "sam-rotate",
			 	 "sam-destroyed"}, // eAnimSetMissileLauncher

			 	{"donut-hut"},	 // eAnimSetDonutHut	107			 

			 	{"donut-sign"},	 // eAnimSetDonutSign	108

			 	{"donut-sign-debris"},	 // eAnimSetDebrisDonut	109

			 	{"rubble-concrete"}, // eAnimSetRubbleConcrete	110

			 	{"rubble-wood"}, // eAnimSetRubbleWood	111

			 	{"army-heli-debris-bodynose"},	 // eAnimSetDebrisArmyHeliNose	112

			 	{"army-heli-debris-bodytail"},	 // eAnimSetDebrisArmyHeliTail	113

			 	{"army-heli-debris-tailrotor"},	 // eAnimSetDebrisArmyHeliRotor	114
			 			 
			 	{"armyjeep-debris"},	 // eAnimSetDebrisArmyJeep	115

			 	{"armytruck-debris"},	 // eAnimSetDebrisArmyTruck	116
			 			 	 			 
			 	{"copcar-debris"},	 // eAnimSetDebrisCopCar	117

			 	{"corvette-debris"},	 // eAnimSetDebrisCorvette	118

			 	{"mob-mobile-debris"},	 // eAnimSetDebrisMobCar	119

			 	{"pickup-debris"},	 // eAnimSetDebrisPickup	120

			 	{"pontiac-debris"},	 // eAnimSetDebrisPontiac	121

			 	{"sam-debris"},	 // eAnimSetDebrisMissileLauncher	122

			 	{"sedan-debris"},	 // eAnimSetDebrisSedan 123

			 	{"army-heli-debris"},	 // eAnimSetDebrisArmyHeli 124

			 	{"civilian-male2-walk",
			 	 "civilian-male2-run",
			 	 "civilian-male2-grabbed",
			 	 "civilian-male2-fall",
				 "civilian-male2-fallside",
				 "civilian-male2-crushed",
				 "civilian-male2-idle",
				 "civilian-male2-idle",
				 "civilian-male2-fall-land"}, // eAnimSetCivilianMale2 125

			 	{"civilian-male3-walk",
			 	 "civilian-male3-run",
			 	 "civilian-male3-grabbed",
			 	 "civilian-male3-fall",
				 "civilian-male3-fallside",
				 "civilian-male3-crushed",
				 "civilian-male3-idle",
				 "civilian-male3-idle",
				 "civilian-male3-fall-land"}, // eAnimSetCivilianMale3 126

			 	{"civilian-male4-walk",
			 	 "civilian-male4-run",
			 	 "civilian-male4-grabbed",
			 	 "civilian-male4-fall",
				 "civilian-male4-fallside",
				 "civilian-male4-crushed",
				 "civilian-male4-idle",
				 "civilian-male4-idle",
				 "civilian-male4-fall-land"}, // eAnimSetCivilianMale4 127

			 	{"civilian-female1-walk",
			 	 "civilian-female1-run",
			 	 "civilian-female1-grabbed",
			 	 "civilian-female1-fall",
				 "civilian-female1-fallside",
				 "civilian-female1-crushed",
				 "civilian-female1-idle",
				 "civilian-female1-idle",
				 "civilian-female1-fall-land"}, // eAnimSetCivilianFemale1 128

			 	{"civilian-female2-walk",
			 	 "civilian-female2-run",
			 	 "civilian-female2-grabbed",
			 	 "civilian-female2-fall",
				 "civilian-female2-fallside",
				 "civilian-female2-crushed",
				 "civilian-female2-idle",
				 "civilian-female2-idle",
				 "civilian-female2-fall-land"}, // eAnimSetCivilianFemale2 129

			 	{"civilian-female3-walk",
			 	 "civilian-female3-run",
			 	 "civilian-female3-grabbed",
			 	 "civilian-female3-fall",
				 "civilian-female3-fallside",
				 "civilian-female3-crushed",
				 "civilian-female3-idle",
				 "civilian-female3-idle",
				 "civilian-female3-fall-land"}, // eAnimSetCivilianFemale3 130

			 	{"civilian-female4-walk",
			 	 "civilian-female4-run",
			 	 "civilian-female4-grabbed",
			 	 "civilian-female4-fall",
				 "civilian-female4-fallside",
				 "civilian-female4-crushed",
				 "civilian-female4-idle",
				 "civilian-female4-idle",
				 "civilian-female4-fall-land"}, // eAnimSetCivilianFemale4 131

			 	{"civilian-femalesuit-walk",
			 	 "civilian-femalesuit-run",
			 	 "civilian-femalesuit-grabbed",
			 	 "civilian-femalesuit-fall",
				 "civilian-femalesuit-fallside",
				 "civilian-femalesuit-crushed",
				 "civilian-femalesuit-idle",
				 "civilian-femalesuit-idle",
				 "civilian-femalesuit-fall-land"}, // eAnimSetCivilianSuitFemale 132

			 	{}, // REMOVEeAnimSetCropSprayer

			 	{"fighterjet"}, // eAnimSetFighterJet

			 	{"wall"}, // eAnimSetWall
			 	 
			 	{"a51-reactor-base"}, // eAnimSetA51ReactorBase

			 	{"a51-reactor-vessel"}, // eAnimSetA51ReactorVessel

			 	{"a51-gantry"}, // eAnimSetA51Gantry

			 	{"a51-control-panel1"}, // eAnimSetA51ControlPanel1

			 	{"a51-control-panel2"}, // eAnimSetA51ControlPanel2

			 	{"a51-control-panel3"}, // eAnimSetA51ControlPanel3

			 	{"crate"}, // eAnimSetA51Crate

			 	{"powersaucer-turn"},   // eAnimSetPowerSaucer	143

			 	{"alien-hostage-cage",
			 	 "alien-hostage-cage",
			 	 "alien-hostage-cage",
			 	 "alien-hostage-cage",
			 	 "alien-hostage-cage",
			 	 "alien-hostage-cage",
			 	 "alien-hostage-cage",
			 	 "alien-hostage-cage",
			 	 "alien-hostage-cage"
			 	}, // eAnimSetAlienHostage

			 	{"sign-canyon"}, // eAnimSetSignCanyon

			 	{"sign-sam-power"}, // eAnimSetSignSamPower	146

			 	{"MrPredident",
				"MrPredident",
				"MrPredident",
				"MrPredident",
				"MrPredident",
				"MrPredident",
				"MrPredident",
				"MrPredident",
				"MrPredident"}, // eAnimSetPresident

			 	{"red-crystal",
				"green-crystal",
				"blue-crystal",
				"black-crystal"}, // eAnimSetCrystal

			 	{"saucer-yellow-turn"}, // eAnimSetYellowSaucer

			 	{"saucer-black-turn"}, // eAnimSetBlackSaucer

			 	{"powerclaw-shut","powerclaw-shut"}, // eAnimSetPowerClaw

			 	 {"powerclaw-segment"}, // eAnimSetPowerLink

			 	 {"claw-yellow-shut","claw-yellow-shut"}, // eAnimSetYellowClaw

				 {"saucer-yellow-segment"}, // 	eAnimSetYellowLink

			 	 {"claw-black-shut","claw-black-shut"}, // eAnimSetBlackClaw

				 {"saucer-black-segment"}, // 	eAnimSetBlackLink
				 				
			 	{"saucer-pink-turn"}, 	// eAnimSetPinkSaucer 157

			 	 {"saucer-pink-shut","saucer-pink-shut"}, // eAnimSetPinkClaw

				 {"saucer-pink-segment"}, // 	eAnimSetPinkLink

				 {"alienmissile"},  // eAnimSetRocket2

				};
				
// As Defined.
public static final int	eAnimNone = 0;
/**
 * Anim ids are values stored in animID rows, not indexes, so one id sits at different positions in
 * different sets. eAnimIdle is found at 0 for props and animals, at 7 for civilians and at 8 for
 * shooters.
 */
public static final int	eAnimIdle = 1;
/**
 * Appears only in the claw rows, always at index 1 after eAnimIdle.
 */
public static final int	eAnimGrab = 2;
/**
 * First entry (index 0) of every humanoid row, and index 1 in the animal rows.
 */
public static final int	eAnimWalk = 3;
public static final int	eAnimRun = 4;
/**
 * Index 2 in humanoid rows and 3 in animal rows; for animals it loads the "-fall" sequence.
 */
public static final int	eAnimGrabbed = 5;
public static final int	eAnimFall = 6;
public static final int	eAnimFallSide = 7;
/**
 * Index 5 in humanoid rows; animal rows lack it, so findAnim returns -1 for it there.
 */
public static final int	eAnimDeathCrushed = 8;
/**
 * No animID row lists this value, so findAnim returns -1 for it in every set.
 */
public static final int	eAnimDeathBurnt = 9;
/**
 * Index 6 in the farmer, soldier, cop, commando and redneck rows; for rednecks it selects the
 * throw sequence.
 */
public static final int	eAnimShoot = 10;
/**
 * Index 1 in the tank and helicopter rows.
 */
public static final int	eAnimTurn = 11;
/**
 * Index 2 for the tank and 1 for the missile launcher.
 */
public static final int	eAnimTurretBase = 12;
/**
 * Index 3 for both the tank and the missile launcher.
 */
public static final int	eAnimTurretTurn = 13;  
/**
 * Index 4 for the tank but 2 for the missile launcher.
 */
public static final int	eAnimTurretGun = 14; 
/**
 * Last entry of the tank row (5) and the missile launcher row (4).
 */
public static final int	eAnimDamage = 15; 

// ADDITIONAL
public static final int	eAnimPanicIdle = 16; 
/**
 * Last entry of every humanoid row (index 8, or 9 for shooters) and of every animal row (index 6).
 */
public static final int	eAnimFallLand = 17; 
/**
 * Selects the alternate colour variant at index 1 for the car, corvette, pickup, Pontiac and mob
 * car, and green at index 1 for the crystal.
 */
public static final int	eAnimUser1 = 18; 
/**
 * Used only by the crystal row, where it selects "blue-crystal" at index 2.
 */
public static final int	eAnimUser2 = 19; 
/**
 * Used only by the crystal row, where it selects "black-crystal" at index 3.
 */
public static final int	eAnimUser3 = 20;
			
/**
 * Anim ids per set, indexed [anim set][position] and aligned with animNames, so animID[set][p]
 * names what animNames[set][p] shows. findAnim searches these rows; empty rows match nothing.
 */
public static int[][] animID= 
			{
			{
				eAnimIdle,// eAnimSetSaucer 				0
			},
			{	
				eAnimIdle,
				eAnimGrab// "claw-shut","claw-shut"
			},
			{
				eAnimIdle, // "claw-segment"	
			},
			{			 	
				eAnimWalk, //	"civilian-male1-walk"				
				eAnimRun, // "civilian-male1-run"
				eAnimGrabbed, // "civilian-male1-grabbed"
				eAnimFall, // "civilian-male1-fall"
				eAnimFallSide, // "civilian-male1-fallside"
				eAnimDeathCrushed,	// "civilian-male1-crushed"
				eAnimPanicIdle, // "civilian-male1-idle"
				eAnimIdle, // "civilian-male1-idle"
				eAnimFallLand,// "civilian-male1-fall-land"		
			},// eAnimSetCivilianMale1 3
			{	
				eAnimIdle,// "house1"			
			},// eAnimSetHouse1 4		
			{

			},	// eAnimSetMineTest 5
			{
				eAnimIdle, //"boulder"
			},// eAnimSetBoulder0	6
			{
				eAnimIdle, //"car1"
				eAnimUser1, //"car1-green"				
			},// eAnimSetCar1	7
			{
				eAnimIdle, //"boulderA"
			},// eAnimSetBoulderA	8
			{
				eAnimIdle, //"car-red-debris"
			},// eAnimSetDebrisCarRed	9
			{
				eAnimIdle, //"generic-glass-debris"				
			},// eAnimSetDebrisGlassGeneric	10
			{
				eAnimIdle, //"generic-metal-debris" 
			},// eAnimSetDebrisMetalGeneric 11
			{
				eAnimIdle, //"copcar"
			},// eAnimSetPoliceCar	12
			{
				eAnimIdle, //"tank-body-move"
 				eAnimTurn, //"tank-body-rotate"
				eAnimTurretBase, //"tank-turret-idle"
				eAnimTurretTurn, //"tank-turret-rotate",
				eAnimTurretGun, //"tank-gun",  
				eAnimDamage, //"tank-debris-body"
			},// eAnimSetTank	13
			{
				eAnimIdle, //"diner"	
			},	// eAnimSetDiner 14
			{
				eAnimIdle, //"gas-station"			
			},// eAnimSetGasStation 15
			{
				eAnimIdle, //"bikerbar"			
			},// eAnimSetBikerBar 16
			{
				eAnimIdle, //"cinema"		
			},// eAnimSetCinema	17
			{
				eAnimIdle, //"farmhouse"	
			},// eAnimSetFarmhouse	18
			{
				eAnimIdle, //"grainsilo"	
			},// eAnimSetGrainSilo	19
			{
				eAnimIdle, //"motel"
			},// eAnimSetMotel 20
			{
				eAnimIdle, //"tree-large-a"
			},// eAnimSetTreeLargeA 21
			{
				eAnimIdle, //"tree-large-b"
			},// eAnimSetTreeLargeB 22
			{
				eAnimIdle, //"tank-debris"				
			},// eAnimSetDebrisTank 23
			{
				eAnimIdle, //"boulder-debris"				
			},// eAnimSetDebrisBoulder 24
			{
				eAnimIdle, //"building-debris"				
			},// eAnimSetDebrisBuildingGeneric 25
			{
				eAnimIdle, //"leaves-debris"				
			},// eAnimSetDebrisLeaves	26			 
			{
				eAnimIdle, //"tree-debris"				
			},// eAnimSetDebrisTree 27
			{	

			},//  REMOVEeAnimSetEnergyBall 28
			{
				eAnimIdle, //"saucer-debris"				
			},// eAnimSetDebrisSaucer 29
			{
				eAnimIdle, //"tunnel"				
			},// eAnimSetTunnel 30
			{
				eAnimWalk,	//"farmer1-walk"
				eAnimRun,	//"farmer1-run"
				eAnimGrabbed,	//"farmer1-grabbed"
				eAnimFall,	//"farmer1-fall" 
				eAnimFallSide,	//"farmer1-fallside"
				eAnimDeathCrushed,	//"farmer1-crushed"	
				eAnimShoot,	//"farmer1-shoot"
				eAnimPanicIdle,	//"farmer-shoot-idle"
				eAnimIdle,	//"farmer-shoot-idle"
				eAnimFallLand,	//"farmer-fall-landing"
			},// eAnimSetFarmer1	31
			{
				eAnimIdle,	//"bullet-tracer"
			},// eAnimSetBullet 32
			{
				eAnimIdle,	//"missile"
			},// eAnimSetRocket 33
			{
				eAnimWalk,	//"soldier-walk",
				eAnimRun,	//"soldier-run",
				eAnimGrabbed,	//"soldier-grabbed",
				eAnimFall,	//"soldier-fall",
				eAnimFallSide,	//"soldier-fallside",
				eAnimDeathCrushed,	//"soldier-crushed",
				eAnimShoot,	//"soldier-shoot",
				eAnimPanicIdle,	//"soldier-shoot-idle",
				eAnimIdle,	//"soldier-shoot-idle",
				eAnimFallLand, //"soldier-fall-land" 
			},// eAnimSetSoldier	34
			{
				eAnimWalk,	//"policeman-walk",
				eAnimRun,	//"policeman-run",
				eAnimGrabbed,	//"policeman-grabbed",
				eAnimFall,	//"policeman-fall",
				eAnimFallSide,	//"policeman-fallside",
				eAnimDeathCrushed,	//"policeman-crushed",
				eAnimShoot,	//"policeman-shoot",
				eAnimPanicIdle,	//"policeman-idle",
				eAnimIdle,	//"policeman-idle",
				eAnimFallLand,	//"policeman-fall-landing",
			},// eAnimSetCop 35
			{
				eAnimIdle,	//"bridge-end"
			},// eAnimSetBridgeBase 36
			{
				eAnimIdle,	//"bridge-section"
			},// eAnimSetBridgeSegment 37
			{
				eAnimIdle, //"tank-debris-turret"
			},// eAnimSetDebrisTankTurret 38
			{
				eAnimIdle, //"tank-debris-gun"
			},// eAnimSetDebrisTankGun 39
			{
				eAnimIdle,  //"tankshell"
			},// eAnimSetTankShell 40
			{
				eAnimIdle,
			},// eAnimSetA51Building 41
			{
				eAnimIdle,
			},// eAnimSetA51ComDish 42
			{
				eAnimIdle,
			},// eAnimSetA51GuardTower 43
			{
				eAnimIdle,
			},// eAnimSetA51Hangar 44
			{
				eAnimIdle,
			},// eAnimSetA51Tower 45
			{
				eAnimIdle,
			},// eAnimSetA51Vent 46
			{
				eAnimIdle,
			},// eAnimSetTrailer1 47
			{
				eAnimIdle,
			},// eAnimSetTrailer2 48
			{
				eAnimIdle,
			},// eAnimSetCaravan1 49
			{
				eAnimIdle,
			},// eAnimSetHugeBoulder 50			
			{
				eAnimIdle, //"Bail"
			},// eAnimSetBail 51
			{
				eAnimIdle,
			},// eAnimSetTractor 52
			{
				eAnimIdle,
			},// eAnimSetDebrisTractor 53
			{
				eAnimIdle,
			},// eAnimSetFuelTruck 54
			{
				eAnimIdle,
			},// eAnimSetDebrisFuelTruck 55
			{
				eAnimIdle,
			},// eAnimSetOilDrum 56
			{
				eAnimIdle,
			},// eAnimSetDeadTree 57
			{
				eAnimIdle,
			},// eAnimSetCasino1 58
			{
				eAnimIdle,
			},// eAnimSetCasino2 59
			{
				eAnimIdle,
			},// eAnimSetCasinoSign1 60
			{
				eAnimIdle,
			},// eAnimSetCasinoSign2 61
			{
				eAnimIdle,
			},// eAnimSetStripBar 62
			{
				eAnimIdle,
			},// eAnimSetDebrisTrailer 63
			{
				eAnimIdle,
			},// eAnimSetDebrisBigBoulder 64	
			{
				eAnimIdle, //"bail-debris"
			},// eAnimSetDebrisBail 65
			{
				eAnimIdle,
			},// eAnimSetDebrisFuelTruckChunk 66
			{
				eAnimIdle,
			},// eAnimSetBarn 67
			{
				eAnimIdle,
			},// eAnimSetWindmill 68
			{
				eAnimIdle,
			},// eAnimSetStripBarSign 69
			{
				eAnimIdle, //"goat-idle"
				eAnimWalk, //"goat-walk"
				eAnimRun, //"goat-walk"
				eAnimGrabbed, //"goat-fall"
				eAnimFall, //"goat-fall"
				eAnimFallSide, //"goat-fall"
				eAnimFallLand, //"goat-idle"
			},// eAnimSetGoat 70
			{
				eAnimIdle, //"cow-idle"
				eAnimWalk, //"cow-walk"
				eAnimRun, //"cow-walk"
				eAnimGrabbed, //"cow-fall"
				eAnimFall, //"cow-fall"
				eAnimFallSide, //"cow-fall"
				eAnimFallLand, //"cow-idle"
			},// eAnimSetCow 71
			{
				eAnimIdle, //"sheep-idle"
				eAnimWalk, //"sheep-walk"
				eAnimRun, //"sheep-walk"
				eAnimGrabbed, //"sheep-fall"
				eAnimFall, //"sheep-fall"
				eAnimFallSide, //"sheep-fall"
				eAnimFallLand, //"sheep-idle"
			},// eAnimSetSheep 72
			{
				eAnimIdle, //"pig-idle"
				eAnimWalk, //"pig-walk"
				eAnimRun, //"pig-walk"
				eAnimGrabbed, //"pig-fall"
				eAnimFall, //"pig-fall"
				eAnimFallSide, //"pig-fall"
				eAnimFallLand, //"pig-idle"
			},// eAnimSetPig 73
			{
				eAnimWalk,	//"kempy-commando-walk",
				eAnimRun,	//"kempy-commando-run",
				eAnimGrabbed,	//"kempy-commando-idle",
				eAnimFall,	//"kempy-commando-fall",
				eAnimFallSide,	//"kempy-commando-fallside",
				eAnimDeathCrushed,	//"kempy-commando-crushed",
				eAnimShoot,	//"kempy-commando-shoot",
				eAnimPanicIdle,	//"kempy-commando-idle",
				eAnimIdle,	//"kempy-commando-idle",
				eAnimFallLand,	//"kempy-commando-fall-landing",

			},// eAnimSetKempyCommando 74
			{
				eAnimWalk,	//"farmer2-walk"
				eAnimRun,	//"farmer2-run"
				eAnimGrabbed,	//"farmer2-grabbed"
				eAnimFall,	//"farmer2-fall" 
				eAnimFallSide,	//"farmer2-fallside"
				eAnimDeathCrushed,	//"farmer2-crushed"	
				eAnimShoot,	//"farmer2-shoot"
				eAnimPanicIdle,	//"farmer2-idle"
				eAnimIdle,	//"farmer2-idle"
				eAnimFallLand, //"farmer2-fall-landing" 
			
			},// eAnimSetFarmer2 75
			{
				eAnimIdle, // eAnimSetPowerUp 76
			},
			{
				eAnimIdle, // eAnimSetPipe 77
			},
			{
				eAnimWalk,	//"civiliansuit-male-walk"
				eAnimRun,	//"civiliansuit-male-run"
				eAnimGrabbed,	//"civiliansuit-male-grabbed"
				eAnimFall,	//"civiliansuit-male-fall" 
				eAnimFallSide,//"civiliansuit-male-fallside"
				eAnimDeathCrushed,	//"civiliansuit-male-crushed"
				eAnimPanicIdle,	//"civiliansuit-male-idle"
				eAnimIdle, //	"civiliansuit-male-idle"
				eAnimFallLand,//"civiliansuit-male-fall-landing"			
			},// eAnimSetCivilianSuitMale 78
			{	
				eAnimWalk, // "scientist-walk"
 				eAnimRun, //"scientist-run"
 				eAnimGrabbed, //"civiliansuit-male-grabbed"
 				eAnimFall, // "scientist-fall"
 				eAnimFallSide, //"scientist-fallside"
 				eAnimDeathCrushed, // "scientist-crushed"
 				eAnimPanicIdle, //"scientist-idle"
 				eAnimIdle, //"scientist-idle"
 				eAnimFallLand, //"scientist-fall-land"				 	
			},// eAnimSetScientist 79
			{
				eAnimWalk,	//"redneck1-walk"
				eAnimRun,	//"redneck1-run"
				eAnimGrabbed,	//"redneck1-grabbed"
				eAnimFall,	//"redneck1-fall" 
				eAnimFallSide,//"redneck1-fallside"
				eAnimDeathCrushed,	//"redneck1-crushed"
				eAnimShoot,	//"redneck1-throw"
				eAnimPanicIdle,	//"redneck1-idle"
				eAnimIdle,	//"redneck1-idle"
				eAnimFallLand, //"redneck1-fall-land"			
			},// eAnimSetRedneck1 80
			{
				eAnimWalk,	//"redneck2-walk"
				eAnimRun,	//"redneck2-run"
				eAnimGrabbed,	//"redneck2-grabbed"
				eAnimFall,	//"redneck2-fall" 
				eAnimFallSide,//"redneck2-fallside"
				eAnimDeathCrushed,	//"redneck2-crushed"
				eAnimShoot,	//"redneck2-throw"
				eAnimPanicIdle,	//"redneck2-idle"
				eAnimIdle,	//"redneck2-idle"
				eAnimFallLand, //"redneck2-falllanding"
			},// eAnimSetRedneck2 81
			{
				eAnimIdle,
			},// eAnimBottle
			{
				eAnimIdle,
			},// eAnimCan
			{
				eAnimIdle,
				
			},// eAnimDebrisGlassBottle
		
			{
					
				
			},// eAnimSetSignBase

			{
				eAnimIdle,

			},// eAnimSignArea51

			{
				eAnimIdle,

			},// eAnimSetSignBoomTown
			{
				eAnimIdle,

			},// eAnimSetSignCountry
			{
				eAnimIdle,

			},// eAnimSetSignPower
			{
				eAnimIdle,

			},// eAnimSetSignTrailer
			{
				eAnimIdle,

			},// eAnimSetLargeHouse
			{
				eAnimIdle,

			},// eAnimSetLagunaHouse
			{
				eAnimIdle,

			},// eAnimSetPowerStationCoolingTower
			{
				eAnimIdle,

			},// eAnimSetPowerStationLargeHall
			{
				eAnimIdle,

			},// eAnimSetPowerStationRelay
			{
				eAnimIdle,

			},// eAnimSetPowerStationSmallHall
			{
				eAnimIdle,
				
			},	// eAnimArmyJeep
			{
				eAnimIdle,				
			},	// eAnimArmyCanvasTruck
			{
				eAnimIdle,

			},// eAnimArmyOilTruck 99
			{
				eAnimIdle, //"corvette"
				eAnimUser1, //"corvette-yellow"

			},// eAnimCorvette 100
			{
				eAnimIdle, //"pickup"
				eAnimUser1, //"pickup-blue"
			},// eAnimPickup
			{
				eAnimIdle, //"pontiac"
				eAnimUser1, //"pontiac-purple"
			},// eAnimPontiac
			{
				eAnimIdle,				
			},// eAnimSedan
			{
				eAnimIdle, //"mob-mobile"
				eAnimUser1, //"mob-mobile-white"
			},// eAnimMobCar
			{
				eAnimIdle, //"army-heli-idle"
				eAnimTurn, //"army-heli-turn"
			},// eAnimArmyHelicopter
			{
				eAnimIdle, //"sam-base",
				eAnimTurretBase, //"sam-turret",
			 	eAnimTurretGun, //"sam-launcher",
			 	eAnimTurretTurn, //"sam-rotate",
			 	eAnimDamage //"sam-destroyed"					
					
			},// eAnimMissileLauncher
			{
				eAnimIdle,					
			},// eAnimDonutHut 107
			{
				eAnimIdle,					
			},// eAnimDounutSign
			{
				eAnimIdle,					
			},// eAnimDebrisDonut 109
			{
				eAnimIdle,					
			},// eAnimSetRubbleConcrete 110
			{
				eAnimIdle,					
			},// eAnimSetRubbleWood 111
			{
				eAnimIdle,
			},// eAnimSetDebrisArmyHeliNose 112
			{
				eAnimIdle,
			},// eAnimSetDebrisArmyHeliTail   113
			{
				eAnimIdle,
			},// eAnimSetDebrisArmyHeliRotor 114
			{
				eAnimIdle,
			},// eAnimSetDebrisArmyJeep 115
			{
				eAnimIdle,
			},// eAnimSetDebrisArmyTruck 116
			{
				eAnimIdle,
			},// eAnimSetDebrisCopCar 117
			{
				eAnimIdle,
			},// eAnimSetDebrisCorvette 	118		
			{
				eAnimIdle,
			},// eAnimSetDebrisMobCar 	119
			{
				eAnimIdle,
			},// eAnimSetDebrisPickup		120
			{
				eAnimIdle,
			},// eAnimSetDebrisPontiac	121
			{
				eAnimIdle,
			},// eAnimSetDebrisMissileLauncher	122
			{
				eAnimIdle,
			},// eAnimSetDebrisSedan 		123
			{
				eAnimIdle,
			},// eAnimSetDebrisArmyHeli	124
			{
				eAnimWalk,	//"civilian-male2-walk",
				eAnimRun,	//"civilian-male2-run",
				eAnimGrabbed,	//"civilian-male2-grabbed",
				eAnimFall,	//"civilian-male2-fall",
				eAnimFallSide,	//"civilian-male2-fallside",
				eAnimDeathCrushed,	//"civilian-male2-crushed",
				eAnimPanicIdle,	//"civilian-male2-idle",
				eAnimIdle, //"civilian-male2-idle",
				eAnimFallLand, //"civilian-male2-fall-land" 
			},// eAnimSetCivilianMale2 125					
			{
				eAnimWalk,	//"civilian-male3-walk",
				eAnimRun,	//"civilian-male3-run",
				eAnimGrabbed,	//"civilian-male3-grabbed",
				eAnimFall,	//"civilian-male3-fall",
				eAnimFallSide,	//"civilian-male3-fallside",
				eAnimDeathCrushed,	//"civilian-male3-crushed",
				eAnimPanicIdle,	//"civilian-male3-idle",
				eAnimIdle, //"civilian-male3-idle",
				eAnimFallLand, //"civilian-male3-fall-land"			
			},// eAnimSetCivilianMale3 126					
			{	
				eAnimWalk,	//"civilian-male4-walk",
				eAnimRun,	//"civilian-male4-run",
				eAnimGrabbed,	//"civilian-male4-grabbed",
				eAnimFall,	//"civilian-male4-fall",
				eAnimFallSide,	//"civilian-male4-fallside",
				eAnimDeathCrushed,	//"civilian-male4-crushed",
				eAnimPanicIdle,	//"civilian-male4-idle",
				eAnimIdle, //"civilian-male4-idle",
				eAnimFallLand, //"civilian-male4-fall-land"
			},// eAnimSetCivilianMale4 127		
			{	
				eAnimWalk,
				eAnimRun, 
				eAnimGrabbed,
				eAnimFall, 
				eAnimFallSide,	 
				eAnimDeathCrushed, 
				eAnimPanicIdle, 
				eAnimIdle, 
				eAnimFallLand,			
			},// eAnimSetCivilianFemales1 128		
			{	
				eAnimWalk,
				eAnimRun, 
				eAnimGrabbed,
				eAnimFall, 
				eAnimFallSide,	 
				eAnimDeathCrushed, 
				eAnimPanicIdle, 
				eAnimIdle, 
				eAnimFallLand			
			},// eAnimSetCivilianFemales2 129		
			{	
				eAnimWalk,
				eAnimRun, 
				eAnimGrabbed,
				eAnimFall, 
				eAnimFallSide,	 
				eAnimDeathCrushed, 
				eAnimPanicIdle, 
				eAnimIdle, 
				eAnimFallLand			
			},// AnimSetCivilianFemales3 130		
			{	
				eAnimWalk,	
				eAnimRun, 
				eAnimGrabbed,	
				eAnimFall, 
				eAnimFallSide,	 
				eAnimDeathCrushed, 
				eAnimPanicIdle, 
				eAnimIdle, 
				eAnimFallLand			
			},// AnimSetCivilianFemales4 131		
			{	
				eAnimWalk,	
				eAnimRun, 
				eAnimGrabbed,	
				eAnimFall, 
				eAnimFallSide,	 
				eAnimDeathCrushed, 
				eAnimPanicIdle, 
				eAnimIdle, 
				eAnimFallLand			
			},// AnimSetCivilianFemaleSuit 132		
			{},// eAnimCropSprayer
			{	
				eAnimIdle, 				
			},// AnimSetFighterJet 134
			{
				eAnimIdle,
			},// AnimSetWall 135

			{
				eAnimIdle,
			},// AnimSetA5Reactor1
			{
				eAnimIdle,
			},// AnimSetA5Reactor2
			{
				eAnimIdle,
			},// AnimSetA5Gantry
			{
				eAnimIdle,
			},// AnimSetA5ctrlpanel1
			{
				eAnimIdle,
			},// AnimSetA5ctrlpanel2
			{
				eAnimIdle,
			},// AnimSetA5ctrlpanel3
			{
				eAnimIdle,
			},// AnimSetA5Crate 142

			{	//eAnimSetPowerSaucer	143
				eAnimIdle, 									
			},

			{// eAnimSetAlienHostage 144
				eAnimWalk,	
				eAnimRun, 
				eAnimGrabbed,	
				eAnimFall, 
				eAnimFallSide,	 
				eAnimDeathCrushed, 
				eAnimPanicIdle, 
				eAnimIdle, 
				eAnimFallLand			
			},
			{	//eAnimSetSignCanyon 145
				eAnimIdle, 										
			},
			{	//eAnimSetSignSamPower 146
				eAnimIdle, 										
			},
			{	// eAnimSetPresident 147
				eAnimWalk,	
				eAnimRun, 
				eAnimGrabbed,	
				eAnimFall, 
				eAnimFallSide,	 
				eAnimDeathCrushed, 
				eAnimPanicIdle, 
				eAnimIdle, 
				eAnimFallLand			
			},
			{	// eAnimSetCrystal
				eAnimIdle, //"red-crystal"
				eAnimUser1, //"green-crystal"
				eAnimUser2, //"blue-crystal"
				eAnimUser3, //"black-crystal"
			},
			{	// eAnimSetYellowSaucer
				eAnimIdle, 										
			},
			{	// eAnimSetBlackSaucer
				eAnimIdle, 										
			},
			{	// eAnimSetPowerClaw
				eAnimIdle, 										
				eAnimGrab, 										
			},
										
			{	// eAnimSetPowerLink
				eAnimIdle, 										
			},
			{	// eAnimSetYellowClaw
				eAnimIdle, 										
				eAnimGrab, 										
			},
			{	// eAnimSetYellowLink
				eAnimIdle, 										
			},
			{	// eAnimSetBlackClaw
				eAnimIdle, 										
				eAnimGrab, 										
			},
			{	// eAnimSetBlackLink
				eAnimIdle, 										
			},
			{	// eAnimSetPinkSaucer
				eAnimIdle, 										
			},
			{	// eAnimSetPinkClaw
				eAnimIdle, 										
				eAnimGrab, 										
			},
			{	// eAnimSetPinkLink
				eAnimIdle, 										
			},
							
			{// eAnimSetRocket2
				eAnimIdle, 									
			},
};

/**
 * Loads one anim set from the ImageSet it is given, writing a fresh row into animSets. It does not
 * check that the set belongs to that image set; initAnimImageSet supplies only ids from the
 * matching imageSetAnimList row.
 */
private static void initAnimSet(int inAnimSetID, ImageSet inImageSet) {
	int animSetIndex=inAnimSetID;
	// The row length comes from animNames, so an empty names row produces a zero-length array, and
	// findAnim's animID row must be no longer for its results to stay in range.
	int numAnims=animNames[animSetIndex].length;
	// Replaces any earlier row for this set, so loading again discards the previous sequences.
	animSets[animSetIndex]= new ImageSequence [numAnims];
	for (int a=0;a<numAnims;++a) {
		// Looked up by name; a name listed twice is requested twice, and both positions receive
		// whatever each call returns.
		animSets[animSetIndex][a]=inImageSet.getImageSequence(animNames[animSetIndex][a]);		
		if (animSets[animSetIndex][a]==null) {
			// sequence missing from the image set; the entry stays null
		}
	}	
}
 
/**
 * Loads every anim set listed for the given image set, in row order, from the matching ImageSet.
 * Call it once per image set before drawing sets from it; for example id 2 loads only
 * eAnimSetPowerUp and eAnimSetTunnel.
 */
public static void initAnimImageSet(int inImageSetID,	ImageSet inImageSet) {	
	int animImageSetID = inImageSetID;
	// An image-set id outside 0..7 throws ArrayIndexOutOfBoundsException here, before anything is
	// loaded.
	int [] animSetIDs = imageSetAnimList[animImageSetID];
	int animSetID;
	int numAnimSets=animSetIDs.length;	
	for (int s=0;s<numAnimSets;++s) {
		animSetID = animSetIDs[s];
		// Each call writes only its own animSets row, so the order of the row affects nothing but
		// the order of lookups.
		initAnimSet(animSetID,inImageSet);
	}		
}
		
/**
 * Returns the position of the first entry in the set's animID row equal to inAnimID, or -1 if the
 * row has no such entry. For example, findAnim(eAnimSetCivilianMale1, eAnimIdle) scans walk, run,
 * grabbed, fall, fallside, crushed and panic idle, then matches at index 7.
 */
public static int findAnim(int inAnimSetID,int inAnimID) {
	int animSetIndex=inAnimSetID;
	int animIndex=-1;
	// Only animID is read, so lookups work before any image set is loaded; an anim-set id outside
	// 0..160 throws ArrayIndexOutOfBoundsException.
	int numAnims=animID[animSetIndex].length;
	for (animIndex=0;animIndex<numAnims;++animIndex) {
		// Stops at the first match, so if a row ever listed an id twice, the later position could
		// not be reached through this method.
		if (animID[animSetIndex][animIndex]==inAnimID) {
			return animIndex;
		}
	}
	// Callers must check for -1 before indexing animSets[set], since a -1 subscript throws; an
	// empty row, such as set 5's, always ends here.
	return -1;
}			

	
};
