/*
 * Turns five upgrade levels into ship stats. set stores the levels, then updateStats uses each one
 * as a row or element index into the static tables, converting most values to 16.16 fixed point.
 * The constructor starts every level at 0. Ship level must be 0 to 4 and the others 0 to 8, or the
 * lookups throw.
 */
package com.elvalia.game;

class ShipStats
{	
	public static final int cNumShipLevels = 5;
	public static final int cNumSpeedLevels = 9;
	public static final int cNumShieldLevels = 9;
	public static final int cNumCrystalLevels = 9;
	public static final int cNumMagnetLevels = 9;
	
	/**
	 * Rows are indexed by shipLevel and columns by the eShip constants below.
	 */
	public static final int[][] cShipData = {
	//	maxnukes	maxlives	shipmaxhealth
		{	5,		0,			125	},
		{	10,		1,			150	},//half the health of the final
		{	25,		2,			200	},
		{	50,		3,			250	},
		{	200,	5,			300	},
	};
	
	public static final int 	eShipImageSet = 0;
	public static final int 	eShipAnimSet = 1;
	public static final int 	eClawAnimSet = 2;
	public static final int 	eLinkAnimSet = 3;
	
	/**
	 * Rows are indexed by shipLevel; columns are read through eShipImageSet to eLinkAnimSet.
	 */
	public static final int[][] cShipAnimSetData = {		
	//	ship image id	ship animset		claw animset	link animset
		{3,	0,				1,		2},
		{4,				149,			153,	154 },
		{5,				143,			151,	152 },
		{6,				157,		158,	159 },
		{7,			150,			155,	156},
	};	
	
	public static final int eShipMaxNukes = 0;
	public static final int eShipMaxExtraLives = 1;
	public static final int eShipMaxHealth = 2;
	
	/**
	 * Each of these per-level arrays is indexed directly by its level field.
	 */
	public static final int[] cSpeedLevels = {
		1,
		40,
		44,
		48,
		52,
		56,
		60,
		65,
		70,
	};	
	
	public static final int[] cShieldLevels = {
		1,
		3,
		5,
		6,
		7,
		9,
		11,
		13,
		15,
	};
	
	/**
	 * Kept as a plain integer, not converted to fixed point.
	 */
	public static final int[] cCrystalLevels = {
		40,
		47,
		54,
		61,
		68,
		76,
		84,
		92,
		100,
	};
	
	public static final int[] cMagnetLevels = {
		1,
		4,
		8,
		12,
		16,
		20,
		24,
		28,
		(34),
	};
	
	public int shipLevel;
	public int speedLevel;
	public int shieldLevel;
	public int crystalLevel;
	public int magnetLevel;
	
	public int shipImageSet;
	public int shipAnimSet;
	public int clawAnimSet;
	public int linkAnimSet;
	
	public int maxNukes;
	public int maxExtraLives;
	public int fpMaxHealth;
	public int fpShipSpeed;
	public int fpShieldTime;
	public int globalCrystalSpawnPerc;
	public int fpMagnetRange;
	
	public int fpHealthBarScale;

	
	public ShipStats()
	{
		set(0,0,0,0,0);
	}
	
	public void set(int _shipLevel,
		int _speedLevel,
		int _shieldLevel,
		int _crystalLevel,
		int _magnetLevel)
	{
		shipLevel=_shipLevel;
		speedLevel=_speedLevel;
		shieldLevel=_shieldLevel;
		crystalLevel=_crystalLevel;
		magnetLevel=_magnetLevel;
		
		updateStats();
	}
	
	
	public void updateStats()
	{
		int[] tab = cShipAnimSetData[shipLevel];
		
		shipImageSet = tab[eShipImageSet];
		shipAnimSet = tab[eShipAnimSet];
		clawAnimSet = tab[eClawAnimSet];
		linkAnimSet = tab[eLinkAnimSet];
		
		tab = cShipData[shipLevel];
		
		maxNukes = tab[eShipMaxNukes];
		maxExtraLives = tab[eShipMaxExtraLives];
		fpMaxHealth = tab[eShipMaxHealth]<<16;
		
		fpShipSpeed=(cSpeedLevels[speedLevel]<<16);
		fpShieldTime=cShieldLevels[shieldLevel]<<16;
		globalCrystalSpawnPerc=cCrystalLevels[crystalLevel];
		fpMagnetRange=cMagnetLevels[magnetLevel]<<16;
		
		int fpMaxPossibleHealth = getMaxPossibleShipHealth();
				
		// Ratio of this ship's health to the top level's, as 16.16. Level 0 gives
		// (125<<32)/(300<<16) = 27306, about 0.42. The long cast keeps the 32-bit shift from
		// overflowing.
		fpHealthBarScale = (int)((((long)fpMaxHealth)<<16)/fpMaxPossibleHealth);
	}
	
	public static int getMaxPossibleShipHealth()
	{
		// Takes the last row, so it presumes the final ship level has the highest health.
		return (cShipData[cNumShipLevels-1][eShipMaxHealth]<<16);
	}
	
	
}
