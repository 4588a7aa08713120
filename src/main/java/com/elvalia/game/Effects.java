/*
 * Runs a fixed pool of particle effects, each an animated sprite with position, velocity, spin,
 * lifetime, size and tint stored in parallel static arrays indexed by slot. create claims free
 * slots and fills them with values drawn at random from one row of presetTable. process, called
 * once per frame, advances each live particle's animation, blends its size and tint, ages it,
 * moves it and frees its slot when it is done. paint draws the live particles of one layer,
 * converting world positions to screen pixels through TiledLevel's camera. The constructor must
 * run first, because it loads the image sequences that create hands to each sprite.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gfx.GfxUtils;
import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gfx.ImageSet;
import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.platform.graphics.fgolGraphics;

class Effects
{
	//
	// Creation parameters, value is an index into these arrays
	public static final int eNumPresets						= 50;
	
	/**
	 * Preset indices select a row of presetTable, so each value must match the position of its
	 * row.
	 */
	public static final int ePresetDustExplosion			= 0;
	public static final int ePresetSmallExplosion			= 1;
	public static final int ePresetLargeExplosion			= 2;
	public static final int ePresetSmokeCloud				= 3;
	public static final int ePresetBlackSmokeCloud			= 4;
	public static final int ePresetElectricitySmokeCloud	= 5;
	public static final int ePresetShortSmokeTrail			= 6;
	public static final int ePresetLongSmokeTrail			= 7;
	public static final int ePresetBlackSmokeTrail			= 8;
	public static final int ePresetExhaustSmoke				= 9;
	public static final int ePresetRocketSmokeTrail			= 10;
	public static final int ePresetTankShellSmokeTrail		= 11;
	public static final int ePresetLowHealthSmokeTrail		= 12;
	public static final int ePresetCarBlackSmoke			= 13;
	public static final int ePresetBuildingBlackSmoke		= 14;
	public static final int ePresetRubbleBlackSmoke			= 15;
	public static final int ePresetPowerStationSmoke		= 16;
	public static final int ePresetPowerStationThinSmoke	= 17;
	public static final int ePresetBloodSplatter			= 18;
	public static final int ePresetBloodSquash				= 19;
	public static final int ePresetFlame					= 20;
	public static final int ePresetRing						= 21;
	public static final int ePresetNeonSpark				= 22;
	public static final int ePresetFireySpark				= 23;
	public static final int ePresetBlobFire					= 24;
	public static final int ePresetRubbleFire				= 25;
	public static final int ePresetMuzzleFlash				= 26;
	public static final int ePresetGroundDust				= 27;
	public static final int ePresetCollectCrystalRed		= 28;
	public static final int ePresetCollectCrystalGreen		= 29;
	public static final int ePresetCollectCrystalBlue		= 30;
	public static final int ePresetCollectCrystalBlack		= 31;
	public static final int ePresetCollectCrystalRing		= 32;
	public static final int ePresetWarpRing					= 33;
	public static final int ePresetWarpVanish				= 34;
	public static final int ePresetWarpIntro				= 35;
	public static final int ePresetShipSparkSmall			= 36;
	public static final int ePresetShipSparkBig				= 37;
	public static final int ePresetShipWarpInRing			= 38;
	public static final int ePresetShipWarpInRingSmall		= 39;
	public static final int ePresetShipGroundDust			= 40;
	public static final int ePresetRocketSmokeTrail2		= 41;
	public static final int ePresetAlienSmokeCloud			= 42;
	public static final int ePresetAlienExplosion			= 43;
	public static final int ePresetRedSpark					= 44;
	public static final int ePresetWhiteSpark				= 45;
	public static final int ePresetBlueSpark				= 46;
	public static final int ePresetRedStrobe				= 47;
	public static final int ePresetWhiteStrobe				= 48;
	public static final int ePresetBlueStrobe				= 49;

	/**
	 * Column indices into a presetTable row. Most pairs are a Min/Max range from which create
	 * draws one value per particle with GameLogic.randRange.
	 */
	public static final int eParamEffectMin					= 0;
	public static final int eParamEffectMax					= 1;
	public static final int eParamSize0Min					= 2;
	public static final int eParamSize0Max					= 3;
	public static final int eParamSize1Min					= 4;
	public static final int eParamSize1Max					= 5;
	public static final int eParamBlendMode					= 6;
	public static final int eParamColor0					= 7;
	public static final int eParamColor1					= 8;
	public static final int eParamColorBlendDelay			= 9; // 0.0-1.0
	public static final int eParamSpawnRadiusX				= 10;
	public static final int eParamSpawnRadiusY				= 11;
	public static final int eParamSpreadMin					= 12;
	public static final int eParamSpreadMax					= 13;
	public static final int eParamSpeedMin					= 14;
	public static final int eParamSpeedMax					= 15;
	public static final int eParamLifeMin					= 16;
	public static final int eParamLifeMax					= 17;
	public static final int eParamRotSpeedMin				= 18;
	public static final int eParamRotSpeedMax				= 19;
	public static final int eParamSpawnRotRange				= 20; // Randomises the initial angle it faces
	public static final int eParamAnimRate					= 21;
	public static final int eParamFlags						= 22;
	
	/**
	 * Row width: every presetTable row must hold exactly this many entries, one for each eParam
	 * index.
	 */
	public static final int eNumParams						= 23;

	/**
	 * Stored in the eParamBlendMode column and copied unchanged to AnimSprite.blendMode.
	 */
	public static final int eBlendNormal					= 0;
	public static final int eBlendAdd						= 1;

	/**
	 * paint only draws particles whose drawLayer equals the layer it is given, so each layer needs
	 * its own paint call.
	 */
	public static final int eDrawLayerBack					= 0;
	public static final int eDrawLayerMiddle				= 1;
	public static final int eDrawLayerFront					= 2;
	/**
	 * Has the same value as eDrawLayerFront, which is also the layer the shortest create overload
	 * passes.
	 */
	public static final int eDrawLayerDefault				= 2;

	/**
	 * Bit flags kept in the eParamFlags column and copied per particle. They can be OR-ed
	 * together, and create tests each one separately.
	 */
	public static final int eFlagScaleAnimToFitLifeTime		= 0x0001; 	// Anim length is scaled to fit life of particle
	public static final int eFlagPointInMoveDir				= 0x0002; 	// Rotates towards direction of travel
	public static final int eFlagFireColors					= 0x0004; 	// randomly change the colors used to colors suitable for fire

	/**
	 * One row per ePreset constant, in that order, with one column per eParam constant. Sizes,
	 * lifetimes, speeds, spreads, radii and rates are 16.16 fixed point (65536 is 1.0; stringToFP
	 * builds the same format from text). Rotation columns are in 24-bit angle units, where
	 * 16777216 is a full turn and 8388608 a half turn. The first two columns give the range of
	 * eEffect indices from which create picks the image sequence.
	 */
	private static int[][] presetTable =	
		{
			//  	eph,  	eneff	sizMn,	sizMx,	sz1Mn,	sz1Mx,	blend,	col0,	col1,	blndTime,	radiusX,	radiusY,	spreadMn,	spreadMx,	speedMn,	speedMx,	lifeMn,		lifeMx,		rotSpdMn,	rotSpdMx,	rotAngRangeMax,	animRate,	flags
			{  	0, 		0, 		98304,	98304,	65536,	65536,	0,		 -1,	 -1,	0,			0,			0,			0,			0,			0,			0,			65536,		98304,		0,			0,			8388608,	65536,		1  },	// dust explosion
			{  	1, 		1, 		65536,	65536,	65536,	65536,	1,		-8355712,-8355712,	0,			65536,		65536,		0,			0,			0,			0,			65536,		98304,		0,			0,			0,			65536,		1  },	// small explosion
			{  	2, 		2, 		114688,	131072,	65536,	65536,	0,		 -1,	 -1,	0,			0,			0,			0,			0,			0,			0,			49152,		65536,		0,			0,			8388608,	65536,		1  },	// large explosion
			{  	3, 		3, 		16384,	32768,	98304,	131072,	0,		-8355712,8421504,	49152,		262144,		32768,		65536,		32768,		65536,		98304,		131072,		163840,		-2097152,	2097152,	8388608,	65536,		0 },	// cloud particle
			{  	3, 		3, 		16384,	32768,	98304,	131072,	0,		-12566464,4210752,	49152,		262144,		32768,		65536,		32768,		65536,		98304,		131072,		163840,		-2097152,	2097152,	8388608,	65536,		0  },	// black cloud particle
			{  	3, 		3, 		16384,	32768,	98304,	131072,	0,		-12566464,4210752,	49152,		262144,		32768,		65536,		32768,		65536,		98304,		65536,		81920,		-2097152,	2097152,	8388608,	65536,		0  },	// electricity cloud particle
			{  	3, 		3, 		8192,	10922,	98304,	131072,	0,		-10461088,6316128,	49152,		32768,		32768,		-65536,		65536,		0,			32768,		32768,		49152,		-2097152,	2097152,	8388608,	65536,		0  },	// short smoke trail
			{  	3, 		3, 		8192,	10922,	98304,	131072,	0,		-10461088,6316128,	49152,		32768,		32768,		-65536,		65536,		0,			32768,		131072,		163840,		-2097152,	2097152,	8388608,	65536,		0  },	// long smoke trail
			{  	3, 		3, 		8192,	10922,	98304,	131072,	0,		-15724528,1052688,	49152,		32768,		32768,		-65536,		65536,		0,			32768,		131072,		163840,		-2097152,	2097152,	8388608,	65536,		0  },	// black smoke trail
			{  	12, 	12, 	8192,	16384,	0,		0,		1,		 -1,	-16777216,	49152,		0,			0,			-65536,		65536,		0,			32768,		8192,		16384,		-2097152,	2097152,	8388608,	65536,		0  },	// exhaust smoke
			{  	12, 	12, 	16384,	21845,	131072,	196608,	1,		 -1,	-16777216,	32768,		16384,		16384,		-65536,		65536,		0,			16384,		FixedPoint.stringToFP("0.4"),	FixedPoint.stringToFP("0.5"),	-2097152,	2097152,	8388608,	65536,		0  },	// rocket smoke trail
			{  	12, 	12, 	21845,	32768,	98304,	131072,	1,		-4144960,-16777216,	32768,		32768,		65536,		-65536,		65536,		16384,		32768,		FixedPoint.stringToFP("0.8"),	FixedPoint.stringToFP("1.0"),	-2097152,	2097152,	8388608,	65536,		0  },	// tank shell smoke trail
			{  	3, 		3, 		8192,	10922,	98304,	131072,	0,		1348493408,6316128,	49152,		32768,		32768,		-65536,		65536,		0,			32768,		32768,		49152,		-2097152,	2097152,	8388608,	65536,		0  },	// low health smoke trail
			{  	3, 		3, 		16384,	32768,	98304,	131072,	0,		-12566464,4210752,	49152,		262144,		32768,		49152,		65536,		655360,		786432,		81920,		98304,		-2097152,	2097152,	8388608,	65536,		0  },	// car black smoke
			{  	3, 		3, 		16384,	32768,	98304,	131072,	0,		-12566464,4210752,	49152,		262144,		32768,		49152,		65536,		327680,		393216,		163840,		196608,		-2097152,	2097152,	8388608,	65536,		0  },	// building black smoke
			{  	3, 		3, 		16384,	32768,	98304,	131072,	0,		-12566464,4210752,	49152,		655360,		32768,		49152,		65536,		65536,		81920,		163840,		196608,		-1048576,	1048576,	8388608,	65536,		0  },	// rubble black smoke
			{  	12, 	12, 	65536,	131072,	163840,	196608,	1,		-8355712,-16777216,	49152,		262144,		32768,		FixedPoint.stringToFP("0.9"),	65536,		458752,		524288,		163840,		196608,		-2097152,	2097152,	8388608,	65536,		0  },	// power station smoke
			{  	12, 	12, 	65536,	131072,	163840,	196608,	1,		-8355712,-16777216,	49152,		262144,		32768,		FixedPoint.stringToFP("0.9"),	65536,		983040,		1048576,	163840,		196608,		-2097152,	2097152,	8388608,	65536,		0  },	// power station thin smoke
			{  	5, 		5, 		65536,	98304,	65536,	65536,	0,		 -1,	 -1,	0,			0,			0,			0,			0,			0,			0,			49152,		65536,		0,			0,			8388608,	65536,		1  },	// blood splatter
			{  	6, 		6, 		262144,	327680,	65536,	65536,	0,		 -1,	 -1,	0,			0,			0,			0,			0,			0,			0,			49152,		65536,		0,			0,			8388608,	65536,		1  },	// gib-explode-wide
			{  	7, 		7, 		65536,	98304,	65536,	65536,	1,		 -1,	 -1,	0,			0,			0,			0,			0,			0,			0,			131072,		196608,		0,			0,			0,			65536,		0 },	// onfire
			{  	8, 		8, 		32768,	32768,	131072,	131072,	1,		-8323200,-16777216,	0,			131072,		131072,		0,			0,			0,			0,			32768,		49152,		-8388608,	8388608,	8388608,	65536,		0 },	// fx-ring
			{  	9, 		9, 		65536,	65536,	65536,	65536,	1,		-12549889,-16777216,0,			0,			0,			-65536,		65536,		786432,		1310720,	FixedPoint.stringToFP("0.1"),	FixedPoint.stringToFP("0.15"),	0,			0,			0,			65536,		2 },	// neon spark
			{  	9, 		9, 		65536,	65536,	65536,	65536,	1,		-32704,  -16777216,	0,			0,			0,			-65536,		65536,		786432,		1310720,	FixedPoint.stringToFP("0.1"),	FixedPoint.stringToFP("0.15"),	0,			0,			0,			65536,		2 },	// fiery spark
			{  	11, 	11, 	65536,	65536,	65536,	65536,	1,		-32704,  -8388608,	49152,		32768,		32768,		49152,		65536,		524288,		655360,		65536,		81920,		-2097152,	2097152,	8388608,	65536,		4 },	// blob fire
			{  	11, 	11, 	65536,	65536,	65536,	65536,	1,		-49120,  -16777216,	49152,		196608,		0,			49152,		65536,		131072,		163840,		131072,		163840,		-2097152,	2097152,	8388608,	65536,		4 },	// rubble fire
			{  	13, 	13, 	65536,	65536,	65536,	65536,	1,		-32704,  -32704,	0,			0,			0,			0,			0,			0,			0,			4096,		4096,		0,			0,			0,			65536,		1  },	// muzzle flash
			{  	4, 		4, 		16384,	32768,	98304,	131072,	0,		 -1,	16777215,	0,			32768,		32768,		65536,		32768,		524288,		98304,		32768,		49152,		-2097152,	2097152,	8388608,	65536,		0 },	// ground dust
			{  	10, 	10, 	131072,	196608,	98304,	131072,	1,		-32640,  -16777216,	0,			131072,		131072,		-65536,		65536,		393216,		786432,		16384,		21845,		-524288,	524288,		8388608,	65536,		0 },	// red crystal collect
			{  	10, 	10, 	131072,	196608,	98304,	131072,	1,		-8323200,-16777216,	0,			131072,		131072,		-65536,		65536,		393216,		786432,		16384,		21845,		-524288,	524288,		8388608,	65536,		0 },	// green crystal collect
			{  	10, 	10, 	131072,	196608,	98304,	131072,	1,		-8355585,-16777216,	0,			131072,		131072,		-65536,		65536,		393216,		786432,		16384,		21845,		-524288,	524288,		8388608,	65536,		0 },	// blue crystal collect
			{  	10, 	10, 	131072,	196608,	98304,	131072,	1,		 -1,	  -16777216,0,			131072,		131072,		-65536,		65536,		393216,		786432,		32768,		49152,		-524288,	524288,		8388608,	65536,		0 },	// black crystal collect
			{  	17, 	17, 	65536,	98304,	98304,	131072,	1,		 -1,	  -16777216,0,			0,			0,			-65536,		65536,		196608,		393216,		16384,		16384,		-524288,	524288,		8388608,	65536,		0 },	// crystal collect ring
			{  	8, 		8, 		131072,	32768,	0,		0,		1,		-12566273,-12566273,0,			0,			0,			65536,		65536,		2097152,	2097152,	65536,		65536,		0,			0,			0,			65536,		0 },	// warp ring
			{  	10, 	10, 	131072,	196608,	196608,	262144,	1,		 -1,	  -16777216,0,			131072,		98304,		-65536,		65536,		524288,		786432,		65536,		98304,		-524288,	524288,		8388608,	65536,		0 },	// warp vanish
			{  	10, 	10,		524288,	393216,	0,		0,		1,		 -16777216,  -8355585,0,		262144,		196608,		-65536,		65536,		524288,		786432,		65536,		98304,		-524288,	524288,		8388608,	65536,		0 },	// warp intro
			{  	14, 	14, 	65536,	65536,	65536,	98304,	1,		 -65281,  -16777216,0,			0,			0,			131072,		131072,		0,			0,			65536,		65536,		0,			0,			0,			65536,		0 },	// small ship spark
			{  	14, 	14, 	98304,	98304,	98304,	98304,	1,		 -8355585,-16777216,0,			0,			0,			131072,		131072,		0,			0,			196608,		196608,		0,			0,			0,			65536,		0 },	// big ship spark
			{  	8, 		8, 		65536,	65536,	131072,	131072,	0,		 -1,	 -1,	0,			0,			0,			131072,		131072,		0,			0,			196608,		196608,		0,			0,			0,			65536,		0  },	// ship warp in ring
			{  	8, 		8, 		6553,	6553,	65536,	65536,	0,		 -1,	 -1,	0,			0,			0,			131072,		131072,		0,			0,			65536,		65536,		0,			0,			0,			65536,		0  },	// small ship warp in ring
			{  	4, 		4, 		16384,	32768,	81920,	98304,	0,		 -1,	 -1,	0,			131072,		32768,		65536,		98304,		65536,		131072,		65536,		65536,		-1048576,	1048576,	8388608,	65536,		0  },	// ship ground dust
			{  	12, 	12, 	16384,	21845,	131072,	196608,	1,		-16712718,-16777216,32768,		16384,		16384,		-65536,		65536,		0,			16384,		FixedPoint.stringToFP("0.4"),	FixedPoint.stringToFP("0.5"),	-2097152,	2097152,	8388608,	65536,		0 },	// rocket smoke trail 2
			{  	3, 		3, 		16384,	32768,	98304,	131072,	0,		-16712718,64498,	49152,		262144,		32768,		65536,		32768,		65536,		98304,		131072,		163840,		-2097152,	2097152,	8388608,	65536,		0 },	// alien smoke cloud
			{  	2, 		2, 		114688,	131072,	65536,	65536,	0,		-16712718,-16712718,0,			0,			0,			0,			0,			0,			0,			49152,		65536,		0,			0,			8388608,	65536,		1  },	// alien explosion

			{   9, 		9, 		65536,	65536,	65536,	131072,	1,		 -65536, -16777216,	0,			0,			0,			-262144,	262144,		262144,		524288,		FixedPoint.stringToFP("0.25"),	FixedPoint.stringToFP("1.0"),	0,			0,			0,			65536,		2 },	// red spark
			{   9, 		9, 		65536,	65536,	65536,	131072,	1,		 -1,	  -16777216,0,			0,			0,			-262144,	262144,		262144,		524288,		FixedPoint.stringToFP("0.25"),	FixedPoint.stringToFP("1.0"),	0,			0,			0,			65536,		2 },	// white spark
			{   9, 		9, 		65536,	65536,	65536,	131072,	1,		-16776961,-16777216,0,			0,			0,			-262144,	262144,		262144,		524288,		FixedPoint.stringToFP("0.25"),	FixedPoint.stringToFP("1.0"),	0,			0,			0,			65536,		2 },	// blue spark

			{   10, 	10, 	131072,	196608,	98304,	131072,	1,		 -65536,  -16777216,0,			0,			0,			0,			0,			0,			0,			FixedPoint.stringToFP("0.25"),	FixedPoint.stringToFP("1.0"),	0,			0,			0,			65536,		0 },	// red strobe
			{   10, 	10, 	131072,	196608,	98304,	131072,	1,		 -1,	  -16777216,0,			0,			0,			0,			0,			0,			0,			FixedPoint.stringToFP("0.25"),	FixedPoint.stringToFP("1.0"),	0,			0,			0,			65536,		0 },	// white strobe
			{   10, 	10, 	131072,	196608,	98304,	131072,	1,		-16776961,-16777216,0,			0,			0,			0,			0,			0,			0,			FixedPoint.stringToFP("0.25"),	FixedPoint.stringToFP("1.0"),	0,			0,			0,			65536,		0 },	// blue strobe
		};
	
	/**
	 * Size of the particle pool. When every slot is active, create places nothing and returns -1.
	 */
	public static final int	cMaxEffects						= 400;
	
	/**
	 * Effect indices pick an entry of gfxEffects. They also pick the name in effectNames at the
	 * same position, which the constructor uses to load that entry.
	 */
	public static final int eEffectDustExplosion			= 0;
	public static final int eEffectSmallExplosion			= 1;
	public static final int eEffectLargeExplosion			= 2;
	public static final int eEffectCloudParticle			= 3;
	public static final int eEffectDustParticle				= 4;
	public static final int eEffectBloodSplatter			= 5;
	public static final int eEffectBloodSquash				= 6;
	public static final int eEffectOnFire					= 7;
	public static final int eEffectRing						= 8;
	public static final int eEffectSpark					= 9;
	public static final int eEffectStrobe					= 10;
	public static final int eEffectFlame					= 11;
	public static final int eEffectSmoke					= 12;
	public static final int eEffectMuzzleFlash				= 13;
	public static final int eEffectShipSpark				= 14;
	public static final int eEffectHeadLight				= 15;
	public static final int eEffectTailLight				= 16;
	public static final int eEffectCrystalRing				= 17;

	/**
	 * Length of gfxEffects. The constructor looks up effectNames[0..eNumEffects-1], so the names
	 * array must hold at least this many entries.
	 */
	public static final int eNumEffects						= 18;
	/**
	 * Image-sequence names looked up in the effects image set, listed in eEffect index order.
	 */
	private static String effectNames[] = 
		{
			"dust-explosion",
			"small-explosion",
			"large-explosion",
			"cloud-particle",
			"dust-particle",
			"gib-explode",
			"gib-explode-wide",
			"onfire",
			"fx-ring",
			"spark",
			"strobe-flare",
			"flame",
			"smoke",
			"muzzle-flash",
			"saucer-arc",
			"headlights",
			"brakelight",
			"crystal-pickup-ring",
		};

	//
	// Particle data
	public static AnimSprite[] animSprite			= new AnimSprite[cMaxEffects];
	/**
	 * A slot is free when its flag is false. create scans for the first free slots, and process or
	 * reset clear the flag to release a slot.
	 */
	public static boolean		[] active			= new boolean[cMaxEffects];
	/**
	 * Row of presetTable the slot was built from. process reads it for the colour/size blend and
	 * for the explosion sound.
	 */
	public static int			[] presetID			= new int[cMaxEffects];
	/**
	 * Position in 16.16 fixed point. It is in world units, unless useScreenCoordinates is set for
	 * the slot, in which case it is in screen pixels.
	 */
	public static int			[] fpPosX			= new int[cMaxEffects];
	public static int			[] fpPosY			= new int[cMaxEffects];
	public static int			[] fpVelX			= new int[cMaxEffects];
	public static int			[] fpVelY			= new int[cMaxEffects];
	public static int			[] fpRot			= new int[cMaxEffects];
	public static int			[] fpRotSpeed		= new int[cMaxEffects];
	/**
	 * Age in 16.16 seconds. It only advances when fpLifeTimeMax is positive.
	 */
	public static int			[] fpLifeTime		= new int[cMaxEffects];
	/**
	 * A positive value makes the particle expire on a timer. Otherwise it expires when its
	 * animation reports it has finished.
	 */
	public static int			[] fpLifeTimeMax	= new int[cMaxEffects];
	public static int			[] color0			= new int[cMaxEffects];
	public static int			[] color1			= new int[cMaxEffects];
	/**
	 * Age at which the tint starts moving from color0 toward color1. Before this age the tint
	 * stays color0.
	 */
	public static int			[] fpColorBlendStartTime = new int[cMaxEffects];
	/**
	 * Start and end sizes for the linear blend over the lifetime, and the current blended size
	 * that paint turns into the sprite scale.
	 */
	public static int			[] fpSize0			= new int[cMaxEffects];
	public static int			[] fpSize1			= new int[cMaxEffects];
	public static int			[] fpSize			= new int[cMaxEffects];
	public static int			[] flags			= new int[cMaxEffects];
	/**
	 * Layer passed to paint that must match for this particle to be drawn.
	 */
	public static int			[] drawLayer		= new int[cMaxEffects];
	/**
	 * When set, position and velocity are already in screen pixels, and paint skips the camera
	 * transform.
	 */
	public static boolean		[] useScreenCoordinates = new boolean[cMaxEffects];

	/**
	 * Set by the constructor so other code can reach the most recently built instance.
	 */
	public static Effects instance = null;
	
	/**
	 * Image sequence for each eEffect index, shared by all particles that use that effect.
	 */
	private ImageSequence[] gfxEffects = new ImageSequence[eNumEffects];
	private ImageSet isEffects;
	
	/**
	 * Loads the image set, resolves each effect name to its sequence, then clears the pool so the
	 * object is ready for create.
	 */
	public Effects()
	{
		instance = this;
		isEffects = new ImageSet("/effects.is", false);
		for (int i = 0; i < eNumEffects; i++)
		{
			// Index i serves as both an effect index and a name index, so gfxEffects[i] holds the
			// sequence for the eEffect constant with value i.
			gfxEffects[i] = isEffects.getImageSequence(effectNames[i]);
			if (gfxEffects[i] == null) {}
		}
		
		// Also allocates the AnimSprite objects on first construction, because the static sprite
		// array starts out holding only nulls.
		reset();
	}
	
	/**
	 * Deactivates every slot. A sprite is allocated only for a null slot, so later calls reuse the
	 * existing sprite objects instead of creating new ones.
	 */
	public void reset()
	{
		for (int i = 0; i < cMaxEffects; i++)
		{
			if (animSprite[i] == null)
				animSprite[i] = new AnimSprite();

			active[i]	= false;
		}
	}
	
	/**
	 * Both pass straight through to the image set behind gfxEffects. Particles keep their slots
	 * and state across an unload.
	 */
	public void reload() { isEffects.reloadImages(); }
	public void unload() { isEffects.unloadImages(); }

	/**
	 * Convenience overloads: front layer and world coordinates unless the caller gives others.
	 */
	public int create(int preset, int numSpawn, int[] pos, int fpLocalScale)
	{
		return create(preset, numSpawn, pos, fpLocalScale, eDrawLayerFront, false);
	}

	public int create(int preset, int numSpawn, int[] pos, int fpLocalScale, int _drawLayer)
	{
		return create(preset, numSpawn, pos, fpLocalScale, _drawLayer, false);
	}

	/**
	 * Fills up to numSpawn free slots, in index order, from one preset row, each with its own
	 * random draws. Fewer are made if the pool runs out first. Because the count only stops the
	 * loop on reaching exactly zero, a numSpawn of zero or less fills every free slot.
	 * fpLocalScale (16.16, 65536 = 1.0) scales size, spawn radius and speed.
	 */
	public int create(int preset, int numSpawn, int[] pos, int fpLocalScale, int _drawLayer, boolean _useScreenCoordinates)
	{
		int[] table;
		// Remains -1 unless at least one slot was filled, so callers can test the result for
		// failure.
		int lastCreatedIndex = -1;

		for (int i = 0; i < cMaxEffects; i++)
		{
			if (!active[i])
			{
				presetID[i] = preset;

				table = Effects.presetTable[preset];

				// Effect index for the image sequence. It is drawn afresh for each particle, so a
				// preset whose first two columns differ mixes several sequences.
				int id = GameLogic.randRange(table[eParamEffectMin], table[eParamEffectMax]);
				
				fpSize0[i]			= GameLogic.randRange(table[eParamSize0Min], table[eParamSize0Max]);
				// The Size1 columns are multipliers of the start size, not absolute sizes. For the
				// ring preset, 32768 × 131072 >> 16 gives an end size of 65536, twice the start.
				fpSize1[i]			= (int)(((long)fpSize0[i] * GameLogic.randRange(table[eParamSize1Min], table[eParamSize1Max])) >> 16);
				// Skipping the multiply at exactly 1.0 avoids pointless work. The spawn radius
				// below uses the same test.
				if (fpLocalScale != 65536)
				{
					fpSize0[i] = (int)(((long)fpSize0[i] * fpLocalScale) >> 16);
					fpSize1[i] = (int)(((long)fpSize1[i] * fpLocalScale) >> 16);
				}

				fpSize[i]			= fpSize0[i];
				fpLifeTime[i]		= 0;
				fpLifeTimeMax[i]	= GameLogic.randRange(table[eParamLifeMin], table[eParamLifeMax]);
				
				// Blend start is the lifetime times the delay fraction. For example, 131072 ×
				// 49152 >> 16 = 98304, so a particle living 2.0 starts blending at 1.5.
				fpColorBlendStartTime[i]= (int)(((long)fpLifeTimeMax[i] * table[eParamColorBlendDelay]) >> 16);

				int spawnRX = table[eParamSpawnRadiusX];
				int spawnRY = table[eParamSpawnRadiusY];
				if (fpLocalScale != 65536)
				{
					spawnRX = (int)(((long)spawnRX * fpLocalScale) >> 16);
					spawnRY = (int)(((long)spawnRY * fpLocalScale) >> 16);
				}
				// Screen-space particles convert the metre-based radius into pixels with
				// TiledLevel's per-axis factors, so the offset matches their pixel position.
				if (_useScreenCoordinates)
				{
					spawnRX = (int)(((long)spawnRX * TiledLevel.cfpScreenPixelsPerMetreX) >> 16);
					spawnRY = (int)(((long)spawnRY * TiledLevel.cfpScreenPixelsPerMetreY) >> 16);
				}
				// Scatters the spawn point within a box of ±radius around pos. A radius of 0
				// places it exactly at pos.
				fpPosX[i] 			= pos[0] + GameLogic.randRange(-spawnRX, spawnRX);
				fpPosY[i] 			= pos[1] + GameLogic.randRange(-spawnRY, spawnRY);
				
				int speed	= GameLogic.randRange(table[eParamSpeedMin], table[eParamSpeedMax]);
				int spread	= GameLogic.randRange(table[eParamSpreadMin], table[eParamSpreadMax]);

				// Shifting spread left by 6 maps 1.0 (65536) to 4194304, a quarter turn. A spread
				// of 0 therefore gives angle 0, and a spread of 1.0 gives a quarter turn.
				int ang = spread << 6;
				// Half of the particles mirror their angle about a half turn, so motion fans out
				// symmetrically to both sides. With spread 0 the two outcomes are angle 0 and
				// 8388608, which point in opposite directions.
				if (GameLogic.randBoolean())
					ang = 8388608 - ang;
				// Wraps negative results, such as those from a negative spread, into the
				// 0..16777215 range of the 24-bit circle.
				ang	= ang & 16777215;
				
				// Speed is always scaled here, even when fpLocalScale is 65536, unlike size and
				// radius.
				speed = (int)(((long)speed * fpLocalScale) >> 16);
				// Offsetting the angle by a quarter turn makes the sine lookup act as a cosine, so
				// X gets speed·cos(ang) and Y gets the negated speed·sin(ang).
				fpVelX[i] = (int)(((long)speed * FixedPoint.sinLut(4194304 + ang)) >> 16);
				fpVelY[i] = (int)(((long)speed * -FixedPoint.sinLut(ang)) >> 16);

				// Velocity goes through the same metre-to-pixel factors as the spawn radius when
				// the particle lives in screen space.
				if (_useScreenCoordinates)
				{
					fpVelX[i] = (int)(((long)fpVelX[i] * TiledLevel.cfpScreenPixelsPerMetreX) >> 16);
					fpVelY[i] = (int)(((long)fpVelY[i] * TiledLevel.cfpScreenPixelsPerMetreY) >> 16);
				}

				flags[i] = table[eParamFlags];
				
				drawLayer[i] = _drawLayer;

				// Initial angle in 24 bit angle
				int fpRotRange = table[eParamSpawnRotRange];
				// The masked random angle stays inside the 24-bit circle. A range of 8388608 (half
				// a turn) lets the initial facing land anywhere on the circle.
				fpRot[i] = (fpRotRange == 0) ? 0 : (GameLogic.randRange(-fpRotRange, fpRotRange) & 0x00ffffff);

				int fpRotSpeedMin = table[eParamRotSpeedMin];
				int fpRotSpeedMax = table[eParamRotSpeedMax];
				// A rotation speed is drawn only when the range is non-zero. Otherwise the
				// particle never spins.
				fpRotSpeed[i] = (fpRotSpeedMin == 0 && fpRotSpeedMax == 0) ?  0 : GameLogic.randRange(fpRotSpeedMin, fpRotSpeedMax);

				// Overrides the random facing and spin with a fixed facing derived from the launch
				// angle, so the sprite keeps the direction it was fired in.
				if ((flags[i] & eFlagPointInMoveDir) != 0)
				{
					fpRot[i] = (4194304 - ang) & 0x00ffffff;
					fpRotSpeed[i] = 0;
				}

				color0[i]	= table[eParamColor0];
				color1[i]	= table[eParamColor1];

				// Replaces both preset colours with a random mix between two fixed colours for
				// color0 and a fixed value for color1, so each flame particle differs slightly.
				if ((flags[i] & eFlagFireColors) != 0)
				{
					int t = GameLogic.randRange(0, 65536);
					color0[i] = GfxUtils.lerpColourWithAlpha(t, 0xffff1010, 0xffff8020);
					color1[i] = 0xff000000;
				}

				useScreenCoordinates[i] = _useScreenCoordinates;
				active[i]	= true;

				int fpRateScale = table[eParamAnimRate];
				// Timed particles loop their animation because the timer, not the animation, ends
				// them. Untimed particles play once and end when it finishes.
				boolean loop = (fpLifeTimeMax[i] > 0);

				// Based on anim length, set loop type and rate/speed
				if ((flags[i] & eFlagScaleAnimToFitLifeTime) != 0)
				{
					// Estimates the natural animation length at 0.1 s (6553) per frame. For
					// example, 10 frames gives 65530.
					int defaultAnimTime = gfxEffects[id].numFrames * 6553; // Default anim time, 0.1 per frame
					// Rate = natural length / lifetime in 16.16. A 10-frame animation on a 1.5 s
					// (98304) life gives 65530 × 65536 / 98304 ≈ 43686, about 0.67× speed, so one
					// play spans the whole lifetime. A non-positive lifetime leaves the rate at
					// 1.0.
					fpRateScale	= (fpLifeTimeMax[i] > 0) ? (int)(((long)defaultAnimTime << 16) / fpLifeTimeMax[i]) : 65536;
					loop		= false;
				}

				// Starts the chosen sequence on the slot's reused sprite. The sprite's scale, tint
				// and blend mode are set right after this call.
				animSprite[i].startAnim(gfxEffects[id], id, loop, false, false, fpRateScale);
				// Sets the sprite scale to the particle size times the camera zoom. paint
				// recomputes it every frame, so later zoom changes are picked up.
				animSprite[i].fpScale	= (int)(((long)fpSize[i] * TiledLevel.fpCameraZoomScale) >> 16);
				animSprite[i].tintColor = color0[i];
				animSprite[i].blendMode = table[eParamBlendMode];
				
				lastCreatedIndex = i;

				// Stops scanning once the requested count has been placed. The remaining free
				// slots stay untouched.
				numSpawn--;
				if (numSpawn == 0)
					break;
			} // active
		} // for

		// Returns only the highest slot filled, so a caller wanting to adjust a single particle
		// should request numSpawn = 1.
		return lastCreatedIndex;
	}

	/**
	 * Spawns two flash particles, one at the given scale and one 1.25× larger, each aimed along
	 * dir and pushed forward by half its own size. dir is a 16.16 direction vector.
	 */
	public void createMuzzleFlash(int[] muzzlePos, int[] dir, int fpLocalScale)
	{
		for (int j = 0; j < 2; j++)
		{
			// Each flash is a separate one-particle create, so if the pool fills up, the second
			// flash can fail while the first succeeds. A failure is skipped through the index
			// check.
			int i = create(ePresetMuzzleFlash, 1, muzzlePos, fpLocalScale, eDrawLayerFront);
			
			if (i >= 0)
			{
				// Replaces the random facing from create with the firing direction.
				fpRot[i] = GameObj.getRotFromDirection(dir);

				// Move point of origin to tip of barrel...
				int w = fpSize[i] >> 1;
				// Moves the centre forward by half the particle size along dir, so the sprite's
				// back edge sits at the muzzle position rather than its centre.
				fpPosX[i] += (int)(((long)w * dir[0]) >> 16);
				fpPosY[i] += (int)(((long)w * dir[1]) >> 16);
			}
			
			// Grows the scale by a quarter for the second flash: 65536 becomes 81920.
			fpLocalScale += (fpLocalScale >> 2);
		}
	}

	/**
	 * Per-frame update of every live particle. Untimed particles are freed as soon as their
	 * animation finishes. Timed ones blend size and tint by age, then age and are freed once their
	 * life runs out. All surviving particles then move and spin by velocity × dt.
	 */
	public void process()
	{
		// Frame time in 16.16 seconds, read once so every particle advances by the same step.
		final int dt = GameApp.fp_deltatime;
		for (int i = 0; i < cMaxEffects; i++)
		{
			if (active[i])
			{
				animSprite[i].animate(dt);

				// Has it finished its anim loop?
				boolean deleteUsingTimer = (fpLifeTimeMax[i] > 0);
				// Only untimed particles are freed by animation end, and they skip the blend and
				// movement for that frame. The sound plays only for the two explosion presets.
				if (!deleteUsingTimer && (animSprite[i].playFlags & AnimSprite.flagAnimFinished) != 0)
				{
					// Play ship vox when an explosion anim finishes
					if (presetID[i] == ePresetSmallExplosion || presetID[i] == ePresetLargeExplosion)
						GameSoundManager.playShipVox(171, false);

					active[i] = false;
					continue;
				}

				// t is age / lifetime in 16.16, from 0 to 65536. Size is blended only when start
				// and end sizes differ, so fixed-size presets keep the value create set.
				if (presetID[i] >= 0)
				{
					// Work out position in alpha/colour ramp blend
					int t		= (int)(((long)fpLifeTime[i] << 16) / fpLifeTimeMax[i]);
					int size0   = fpSize0[i];
					int size1   = fpSize1[i];
					// linearInterpolate is given t first, so at t = 32768 a particle growing from
					// 32768 to 65536 is at 49152.
					if (size0 != size1)
						fpSize[i] = FixedPoint.linearInterpolate(t, size0, size1);

					int[] table = presetTable[presetID[i]];
					int col0 = color0[i];
					int col1 = color1[i];
					// Tint work is skipped entirely when both colours match, so the tint create
					// assigned stays in place.
					if (col0 != col1)
					{
						int colorBlendStartTime = fpColorBlendStartTime[i];
						// Remaps t so the blend spans only the part of life after the start time.
						// For example, with life 2.0 and start 1.5, an age of 1.75 gives t = 0.25
						// × 65536 / 0.5 = 32768, halfway.
						if (colorBlendStartTime > 0)
						{
							// Until the start time is reached, t = 0 keeps the tint at color0.
							if (fpLifeTime[i] <= colorBlendStartTime)
								t = 0;
							else
								t = (int)(((long)(fpLifeTime[i] - colorBlendStartTime) << 16) / (fpLifeTimeMax[i] - colorBlendStartTime));
						}
						
						// t == 0 uses color0 directly, without calling lerpColourWithAlpha.
						animSprite[i].tintColor = (t == 0) ? col0 : ((t == 1) ? col1 : GfxUtils.lerpColourWithAlpha(t, col0, col1));
					}
				}

				// Aging happens after the blend, so this frame's size and tint use the age from
				// before the step. A particle freed here still moves once more below, but it is no
				// longer drawn.
				if (deleteUsingTimer)
				{
					// Increase age
					fpLifeTime[i] += dt;
					
					// End of life?
					if (fpLifeTime[i] >= fpLifeTimeMax[i])
						active[i] = false;
				}

				// Move particle			
				fpPosX[i]	+= (int)(((long)fpVelX[i] * dt) >> 16);
				// Velocity is per second, so it is multiplied by dt and shifted right by 16,
				// keeping the motion rate independent of frame rate.
				fpPosY[i]	+= (int)(((long)fpVelY[i] * dt) >> 16);
				// Adds this frame's spin and wraps it back into the 24-bit circle, so the angle
				// never grows past a full turn.
				fpRot[i]	+= (int)(((long)fpRotSpeed[i] * dt) >> 16);
				fpRot[i]	&= 0x00ffffff;
			}
		}
	}

	/**
	 * Draws the live particles of one layer. A world position becomes pixels by taking its offset
	 * from the camera, applying the camera scale, dropping the 16 fraction bits and then centring
	 * on the display.
	 */
	public void paint(fgolGraphics g, int layer)
	{
		for (int i = 0; i < cMaxEffects; i++)
		{
			if (active[i] && drawLayer[i] == layer)
			{
				int wx = fpPosX[i];
				int wy = fpPosY[i];
				// The first shift undoes the fixed-point multiply and the second drops the
				// fraction bits, leaving integer pixels relative to the camera.
				int sx = (int)(((long)(wx - TiledLevel.fpGameCameraX) * TiledLevel.fpGameCameraScaleX) >> 16) >> 16;
				int sy = (int)(((long)(wy - TiledLevel.fpGameCameraY) * TiledLevel.fpGameCameraScaleY) >> 16) >> 16;

				// Moves the origin from the camera point to the middle of the display.
				sx += (BaseScreen.displayWidth >> 1);
				sy += (BaseScreen.displayHeight >> 1);

				// Screen-space particles discard the camera result and use their own position,
				// truncated to whole pixels.
				if (useScreenCoordinates[i])
				{
					sx = wx >> 16;
					sy = wy >> 16;
				}

				// Recomputed each frame from the current blended size and camera zoom, so both
				// growth and zoom changes show.
				animSprite[i].fpScale = (int)(((long)fpSize[i] * TiledLevel.fpCameraZoomScale) >> 16);
				animSprite[i].fpRot	= fpRot[i];
				animSprite[i].paint(g, sx, sy);
			}
		}
	}
	
	/**
	 * No bounds check is made. effectID must be a valid eEffect index.
	 */
	public ImageSequence getImageSequence(int effectID)
	{
		return gfxEffects[effectID];
	}
	
	/**
	 * Returns the internal array itself, so changes made through it change the sequences that
	 * create assigns to new particles.
	 */
	public ImageSequence[] getGfxTable()
	{
		return gfxEffects;
	}
}
