package com.elvalia.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Owns the level's spawners (one per spawn code of the tiled level), wakes and sleeps them as
 * the camera passes, keeps the spawner clock, and owns the road and plane managers. Also holds
 * the spawn tables and the level's death zones.
 */
class SpawnerManager
{
	public static RoadManager roadManager = null;
	public static PlaneManager planeManager = null;

	public static final int cMaxSpawners = 1024;

	/**
	 * Spawners wake at least this far outside the visible width.
	 */
	public static final int cfpActivateMargin = 8 << 16;

	// spawn table columns
	public static final int eSpawnClass         = 0;
	public static final int eSpawnSubType       = 1;
	public static final int eSpawnRespawnID     = 5;

	public static final int cNumSpawnIDs        = 236;

	// object classes named in the table (World.allocateGameObj ids)
	private static final int cCivilian          = 1;
	private static final int cObstacle          = 2;
	private static final int cInteractive       = 3;
	private static final int cTree              = 4;
	private static final int cWall              = 6;
	private static final int cTunnel            = 7;
	private static final int cFarmer            = 9;
	private static final int cSoldier           = 12;
	private static final int cCop               = 13;
	private static final int cTank              = 14;
	private static final int cBridge            = 15;
	private static final int cTrigger           = 16;
	private static final int cPolitician        = 17;
	private static final int cGoat              = 18;
	private static final int cCow               = 19;
	private static final int cSheep             = 20;
	private static final int cPig               = 21;
	private static final int cCommando          = 22;
	private static final int cScientist         = 23;
	private static final int cPowerUp           = 24;
	private static final int cRedneck           = 25;
	private static final int cArmyHelicopter    = 27;
	private static final int cMissileLauncher   = 28;
	private static final int cAlienHostage      = 33;
	private static final int cPresident         = 35;
	private static final int cCrystal           = 36;

	/**
	 * One row per spawn code: class, sub-type, count min, count max, spawn radius (16.16, 0 for a
	 * fixed position), respawn code (0 never, 1003 a random power-up), crystal spawn type (row of
	 * crystalSpawnTable, 0 none). Codes not listed spawn nothing.
	 */
	public static final int[][] spawnTable = new int[cNumSpawnIDs][];

	private static void row(int id, int objClass, int subType, int numMin, int numMax, int radiusMetres, int respawnID, int crystalType)
	{
		spawnTable[id] = new int[]{objClass, subType, numMin, numMax, radiusMetres << 16, respawnID, crystalType};
	}

	static
	{
		for (int i = 0; i < cNumSpawnIDs; i++)
			spawnTable[i] = new int[]{0, 0, 0, 0, 0, 0, 0};

		// people and animals
		row(1, cCivilian, 0, 1, 3, 8, 1, 1);
		row(3, cCivilian, 1, 1, 2, 6, 3, 1);
		row(5, cFarmer, 1, 1, 2, 8, 5, 1);
		row(11, cCow, 1, 2, 4, 12, 11, 2);
		row(13, cSheep, 1, 2, 5, 12, 13, 2);
		row(15, cPig, 1, 2, 4, 10, 15, 2);
		row(17, cGoat, 1, 2, 4, 12, 17, 2);
		row(19, cCop, 1, 1, 2, 6, 19, 1);
		row(20, cSoldier, 1, 2, 3, 8, 20, 6);
		row(33, cRedneck, 1, 1, 3, 10, 33, 1);
		row(34, cScientist, 1, 1, 3, 8, 34, 7);
		row(35, cPolitician, 1, 1, 1, 0, 35, 1);
		row(38, cAlienHostage, 0, 1, 2, 6, 0, 7);
		row(41, cPresident, 0, 1, 1, 0, 0, 7);
		row(44, cCommando, 1, 2, 4, 10, 44, 6);
		row(235, cCommando, 0, 2, 3, 10, 0, 6);

		// people standing on buildings (spawned by Spawner.spawnBlokeOnTopOfObject)
		row(25, cRedneck, 1, 1, 1, 0, 0, 1);
		row(26, cSoldier, 0, 1, 1, 0, 0, 6);
		row(27, cCivilian, 1, 1, 1, 0, 0, 1);
		row(31, cFarmer, 1, 1, 1, 0, 0, 1);
		row(32, cRedneck, 0, 1, 1, 0, 0, 1);
		row(67, cCommando, 1, 1, 1, 0, 0, 6);
		row(70, cScientist, 1, 1, 1, 0, 0, 7);
		row(77, cCop, 0, 1, 1, 0, 0, 1);

		// buildings
		row(2, cObstacle, ObjObstacle.eTypeHouse1, 1, 1, 0, 2, 3);
		row(4, cObstacle, ObjObstacle.eTypeFarmhouse, 1, 1, 0, 4, 3);
		row(6, cObstacle, ObjObstacle.eTypeBarn, 1, 1, 0, 6, 3);
		row(7, cObstacle, ObjObstacle.eTypeWindmill, 1, 1, 0, 7, 3);
		row(8, cObstacle, ObjObstacle.eTypeGrainSilo, 1, 1, 0, 8, 3);
		row(9, cObstacle, ObjObstacle.eTypeLargeHouse, 1, 1, 0, 9, 4);
		row(12, cObstacle, ObjObstacle.eTypeDiner, 1, 1, 0, 12, 3);
		row(14, cObstacle, ObjObstacle.eTypeA51Building, 1, 1, 0, 14, 7);
		row(16, cObstacle, ObjObstacle.eTypeGasStation, 1, 1, 0, 16, 3);
		row(18, cObstacle, ObjObstacle.eTypeLagunaHouse, 1, 1, 0, 18, 4);
		row(36, cObstacle, ObjObstacle.eTypeA51GuardTower, 1, 1, 0, 36, 6);
		row(37, cObstacle, ObjObstacle.eTypeA51ComDish, 1, 1, 0, 37, 7);
		row(39, cObstacle, ObjObstacle.eTypeA51Hangar, 1, 1, 0, 39, 7);
		row(40, cObstacle, ObjObstacle.eTypeA51Tower, 1, 1, 0, 40, 7);
		row(42, cObstacle, ObjObstacle.eTypeA51Vent, 1, 1, 0, 42, 7);
		row(43, cObstacle, ObjObstacle.eTypeA51Building, 1, 1, 0, 43, 7);
		row(45, cObstacle, ObjObstacle.eTypePowerStationCoolingTower, 1, 1, 0, 45, 4);
		row(46, cObstacle, ObjObstacle.eTypePowerStationLargeHall, 1, 1, 0, 46, 4);
		row(47, cObstacle, ObjObstacle.eTypePowerStationRelay, 1, 1, 0, 47, 4);
		row(48, cObstacle, ObjObstacle.eTypePowerStationSmallHall, 1, 1, 0, 48, 4);
		row(49, cObstacle, ObjObstacle.eTypeDonutHut, 1, 1, 0, 49, 3);
		row(51, cObstacle, ObjObstacle.eTypeCasino1, 1, 1, 0, 51, 4);
		row(52, cObstacle, ObjObstacle.eTypeCasino2, 1, 1, 0, 52, 4);
		row(53, cObstacle, ObjObstacle.eTypeStripBar, 1, 1, 0, 53, 4);
		row(54, cObstacle, ObjObstacle.eTypeBikerBar, 1, 1, 0, 54, 3);
		row(55, cObstacle, ObjObstacle.eTypeCinema, 1, 1, 0, 55, 3);
		row(56, cObstacle, ObjObstacle.eTypeMotel, 1, 1, 0, 56, 3);
		row(78, cObstacle, ObjObstacle.eTypeMotel, 1, 1, 0, 78, 3);
		row(79, cObstacle, ObjObstacle.eTypeBikerBar, 1, 1, 0, 79, 3);
		row(90, cObstacle, ObjObstacle.eTypeA51ReactorBase, 1, 1, 0, 90, 7);
		row(91, cObstacle, ObjObstacle.eTypeA51Gantry, 1, 1, 0, 91, 7);
		row(92, cObstacle, ObjObstacle.eTypeA51ControlPanel1, 1, 1, 0, 92, 7);
		row(93, cObstacle, ObjObstacle.eTypeA51ControlPanel2, 1, 1, 0, 93, 7);
		row(94, cObstacle, ObjObstacle.eTypeA51ControlPanel3, 1, 1, 0, 94, 7);

		// road signs
		row(57, cObstacle, ObjObstacle.eTypeSignArea51, 1, 1, 0, 57, 0);
		row(58, cObstacle, ObjObstacle.eTypeSignBoomTown, 1, 1, 0, 58, 0);
		row(59, cObstacle, ObjObstacle.eTypeSignCountry, 1, 1, 0, 59, 0);
		row(60, cObstacle, ObjObstacle.eTypeSignPower, 1, 1, 0, 60, 0);
		row(61, cObstacle, ObjObstacle.eTypeSignTrailer, 1, 1, 0, 61, 0);
		row(62, cObstacle, ObjObstacle.eTypeSignCanyon, 1, 1, 0, 62, 0);
		row(63, cObstacle, ObjObstacle.eTypeSignSamPower, 1, 1, 0, 63, 0);

		// missile launchers (guards of the death zones never respawn)
		row(64, cMissileLauncher, ObjObstacle.eTypeMissileLauncher, 1, 1, 0, 64, 6);
		row(65, cMissileLauncher, ObjObstacle.eTypeMissileLauncherElite, 1, 1, 0, 0, 6);
		row(66, cMissileLauncher, ObjObstacle.eTypeMissileLauncherSpecial, 1, 1, 0, 66, 6);
		row(97, cMissileLauncher, ObjObstacle.eTypeMissileLauncherElite, 1, 1, 0, 0, 6);

		// loose things and vehicles
		row(10, cInteractive, ObjInteractive.eTypeCar, 1, 1, 0, 10, 5);
		row(68, cInteractive, ObjInteractive.eTypeBoulderA, 1, 3, 6, 68, 0);
		row(69, cInteractive, ObjInteractive.eTypeBigBoulder1, 1, 1, 0, 69, 0);
		row(71, cInteractive, ObjInteractive.eTypeTractor, 1, 1, 0, 71, 5);
		row(72, cInteractive, ObjInteractive.eTypeBail, 1, 3, 6, 72, 0);
		row(73, cInteractive, ObjInteractive.eTypeFuelTruck, 1, 1, 0, 73, 5);
		row(74, cInteractive, ObjInteractive.eTypeOilDrum, 1, 3, 4, 74, 0);
		row(75, cInteractive, ObjInteractive.eTypePipe, 1, 2, 4, 75, 0);
		row(76, cInteractive, ObjInteractive.eTypeTrailer1, 1, 1, 0, 76, 5);
		row(80, cInteractive, ObjInteractive.eTypeTrailer2, 1, 1, 0, 80, 5);
		row(81, cInteractive, ObjInteractive.eTypeCaravan1, 1, 1, 0, 81, 5);
		row(82, cInteractive, ObjInteractive.eTypePoliceCar, 1, 1, 0, 82, 5);
		row(83, cInteractive, ObjInteractive.eTypeArmyJeep, 1, 1, 0, 83, 6);
		row(84, cInteractive, ObjInteractive.eTypeArmyCanvasTruck, 1, 1, 0, 84, 6);
		row(85, cInteractive, ObjInteractive.eTypeArmyOilTruck, 1, 1, 0, 85, 6);
		row(87, cInteractive, ObjInteractive.eTypeA51ReactorVessel, 1, 1, 0, 87, 7);
		row(88, cInteractive, ObjInteractive.eTypeA51Crate, 1, 2, 4, 1003, 7);
		row(89, cInteractive, ObjInteractive.eTypeSuperBoulder, 1, 1, 0, 89, 0);
		row(95, cTank, ObjInteractive.eTypeTank, 1, 1, 0, 95, 6);
		row(96, cTank, ObjInteractive.eTypeTankElite, 1, 1, 0, 96, 6);

		// aircraft, pickups, crystals
		row(98, cArmyHelicopter, 0, 1, 1, 0, 98, 6);
		row(99, cArmyHelicopter, 1, 1, 1, 0, 99, 6);
		row(100, cArmyHelicopter, 2, 1, 1, 0, 100, 6);
		row(101, cPowerUp, ObjPowerUp.eTypeSuperClaw, 1, 1, 0, 0, 0);
		row(102, cPowerUp, ObjPowerUp.eTypeHealth, 1, 1, 0, 102, 0);
		row(103, cPowerUp, ObjPowerUp.eTypeShield, 1, 1, 0, 103, 0);
		row(104, cPowerUp, ObjPowerUp.eTypeArmor, 1, 1, 0, 0, 0);
		row(50, cCrystal, ObjCrystal.eTypeRandom, 1, 1, 0, 50, 0);

		// scenery
		row(105, cTree, ObjTree.eTypeTreeLargeA, 1, 1, 0, 105, 0);
		row(106, cTree, ObjTree.eTypeTreeLargeB, 1, 1, 0, 106, 0);
		row(107, cTree, ObjTree.eTypeTreeDead, 1, 1, 0, 107, 0);
		for (int i = 0; i < 14; i++)
			row(108 + i, cWall, i, 1, 1, 0, 108 + i, 0);

		// roads: tunnel mouths (21 opens a left-to-right road, 22 a right-to-left one) and bridges
		row(21, cTunnel, ObjTunnel.eTypeL2RStart, 1, 1, 0, 21, 0);
		row(22, cTunnel, ObjTunnel.eTypeR2LEnd, 1, 1, 0, 22, 0);
		row(23, cTunnel, ObjTunnel.eTypeL2REnd, 1, 1, 0, 23, 0);
		row(24, cTunnel, ObjTunnel.eTypeR2LStart, 1, 1, 0, 24, 0);
		row(28, cBridge, ObjBridgeSegment.eTypeLeft, 1, 1, 0, 28, 0);
		row(29, cBridge, ObjBridgeSegment.eTypeRight, 1, 1, 0, 29, 0);
		row(30, cBridge, ObjBridgeSegment.eTypeMiddle, 1, 1, 0, 30, 0);

		// blockers and the triggers that remove them
		row(224, cWall, ObjWall.eTypeBlocker, 1, 1, 0, 224, 0);
		row(225, cTrigger, ObjSpecialTrigger.eTypeRemoveA51Blocker, 1, 1, 0, 0, 0);
		row(226, cTrigger, ObjSpecialTrigger.eTypeRemovePowerStationBlocker, 1, 1, 0, 0, 0);
	}

	/**
	 * Percent chances of a red, green, blue and black crystal, by crystal spawn type. Row 44 picks
	 * the colour of a crystal spawner.
	 */
	public static final int[][] crystalSpawnTable = new int[45][];

	static
	{
		for (int i = 0; i < crystalSpawnTable.length; i++)
			crystalSpawnTable[i] = new int[]{0, 0, 0, 0};
		crystalSpawnTable[1] = new int[]{80, 20, 0, 0};     // people
		crystalSpawnTable[2] = new int[]{85, 15, 0, 0};     // animals
		crystalSpawnTable[3] = new int[]{50, 35, 15, 0};    // small buildings
		crystalSpawnTable[4] = new int[]{30, 40, 25, 5};    // large buildings
		crystalSpawnTable[5] = new int[]{60, 30, 10, 0};    // vehicles
		crystalSpawnTable[6] = new int[]{20, 40, 30, 10};   // military
		crystalSpawnTable[7] = new int[]{0, 30, 40, 30};    // area 51
		crystalSpawnTable[44] = new int[]{55, 25, 15, 5};   // crystal spawners
	}

	/**
	 * Death zones, read from the level: {min corner, max corner, respawn point} in 16.16 metres.
	 * Zone 0 is the SAM field the power plant feeds, zone 2 the radar's airspace.
	 */
	public static int[][][] arrayDeathSpawns = new int[0][][];

	public static final String[][] deathZoneWarnings =
	{
		{"DANGER! SAM SITES AHEAD!", "DESTROY THE POWER PLANT TO SHUT DOWN THE SAMS!"},
		{"DANGER! MISSILE BASE AHEAD!", "DESTROY THE MISSILE LAUNCHERS!"},
		{"DANGER! RADAR AIRSPACE!", "DESTROY THE RADAR DISH!"},
	};

	/**
	 * How far outside its box a zone starts warning.
	 */
	public static final int cfpDeathZoneWarningMargin = 40 << 16;

	private static boolean[] deathZoneEnabled = new boolean[0];

	public Spawner[] spawners = new Spawner[cMaxSpawners];
	public int numSpawners;

	/**
	 * Spawner clock in 16.16 seconds; it runs only while spawners are processed.
	 */
	public long lfpTime;

	public boolean specialLaunchersEnabled;

	public SpawnerManager()
	{
		Spawner.manager = this;
		Spawner.world = GameLogic.world;
		PlaneManager.world = GameLogic.world;

		roadManager = new RoadManager();
		planeManager = new PlaneManager();

		resetLevel();
	}

	//////////////////////////////////////////////////
	// LEVEL CREATION
	//////////////////////////////////////////////////

	public void resetLevel()
	{
		for (int i = 0; i < numSpawners; i++)
			spawners[i].reset();
		numSpawners = 0;
		lfpTime = 0;
		specialLaunchersEnabled = true;

		roadManager.resetLevel();
		roadManager.initScan();
		planeManager.resetLevel();
	}

	public void setDeathZones(int[][][] zones)
	{
		arrayDeathSpawns = zones;
		deathZoneEnabled = new boolean[zones.length];
	}

	/**
	 * Spawners must be added left to right so the road scan sees its markers in order.
	 */
	public Spawner addSpawner(int id, int fpX, int fpY)
	{
		if (numSpawners >= cMaxSpawners)
			return null;

		Spawner s = spawners[numSpawners];
		if (s == null)
			s = spawners[numSpawners] = new Spawner();
		s.reset();
		s.init(id, fpX, fpY);
		s.index = numSpawners;
		numSpawners++;

		ObjSpecialTrigger.checkSpawner(s);
		roadManager.scan(s);
		if (id > 0 && id < cNumSpawnIDs)
			MissionManager.get().checkMissionInterestInSpawner(s);
		return s;
	}

	public void endLevel()
	{
		roadManager.endScan();
		refreshDeathZones();
	}

	//////////////////////////////////////////////////
	// PROCESSING
	//////////////////////////////////////////////////

	/**
	 * Spawners wake when they come within the activate rect around the camera (at least a margin
	 * past the visible rect), and sleep once outside the cull rect, the rect outside of which
	 * objects are culled. Road parts are left to the road manager.
	 */
	public void process()
	{
		lfpTime += GameApp.fp_deltatime;

		GameLogic game = Spawner.game;
		int camX = TiledLevel.fpGameCameraX;
		int camY = TiledLevel.fpGameCameraY;
		int halfActivateX = max(game.rectActivateSpawner[2] >> 1, (game.rectVisible[2] >> 1) + cfpActivateMargin);
		int halfActivateY = max(game.rectActivateSpawner[3] >> 1, (game.rectVisible[3] >> 1) + cfpActivateMargin);
		int halfCullX = max(game.rectCullSpawner[2] >> 1, halfActivateX);
		int halfCullY = max(game.rectCullSpawner[3] >> 1, halfActivateY);

		for (int i = 0; i < numSpawners; i++)
		{
			Spawner s = spawners[i];
			if (s.state == Spawner.eStateDead || s.state == Spawner.eStateInvalid)
				continue;
			if (s.overrideSpawning())
				continue;

			int dx = s.fpPos[0] - camX;
			int dy = s.fpPos[1] - camY;
			dx = (dx < 0) ? -dx : dx;
			dy = (dy < 0) ? -dy : dy;
			if (dx <= halfActivateX && dy <= halfActivateY)
				s.notifyAppear();
			else if (dx > halfCullX || dy > halfCullY)
				s.notifyDisappear();
		}

		roadManager.process();
		planeManager.process();

		refreshDeathZones();
	}

	private static int max(int a, int b)
	{
		return (a > b) ? a : b;
	}

	public int getRespawnID(int id)
	{
		if (id < 0 || id >= cNumSpawnIDs)
			return 0;
		return spawnTable[id][eSpawnRespawnID];
	}

	public int getSpawnerIndex(Spawner s)
	{
		return (s == null) ? -1 : s.index;
	}

	public Spawner getSpawnerByIndex(int i)
	{
		if (i < 0 || i >= numSpawners)
			return null;
		return spawners[i];
	}

	private static boolean isSpawnerOf(Spawner s, int objClass, int subType)
	{
		if (s.id <= 0 || s.id >= cNumSpawnIDs)
			return false;
		int[] tab = spawnTable[s.id];
		return (tab[eSpawnClass] == objClass) && (subType < 0 || tab[eSpawnSubType] == subType);
	}

	/**
	 * Switches the special SAM sites (the power plant feeds them) off or on, spawned ones
	 * included.
	 */
	public void setSpecialMissileLaunchersEnable(boolean enable)
	{
		specialLaunchersEnabled = enable;
		for (int i = 0; i < numSpawners; i++)
		{
			Spawner s = spawners[i];
			if (!isSpawnerOf(s, cMissileLauncher, ObjObstacle.eTypeMissileLauncherSpecial))
				continue;
			s.isDisabled = !enable;
			if (s.lastSpawnedObj instanceof ObjMissileLauncher)
			{
				ObjMissileLauncher ml = (ObjMissileLauncher)s.lastSpawnedObj;
				if (!enable)
					ml.disable();
				else if (ml.isDisabled())
					ml.setAIState(8);
			}
		}
		refreshDeathZones();
	}

	//////////////////////////////////////////////////
	// DEATH ZONES
	//////////////////////////////////////////////////

	/**
	 * A zone stays armed while any guard inside its x range (a missile launcher or a radar dish)
	 * can still appear and is not switched off.
	 */
	private void refreshDeathZones()
	{
		for (int z = 0; z < arrayDeathSpawns.length; z++)
		{
			int minX = arrayDeathSpawns[z][0][0];
			int maxX = arrayDeathSpawns[z][1][0];
			boolean armed = false;
			for (int i = 0; i < numSpawners && !armed; i++)
			{
				Spawner s = spawners[i];
				if (s.fpPos[0] < minX || s.fpPos[0] > maxX)
					continue;
				if (s.state == Spawner.eStateDead || s.isDisabled)
					continue;
				if (isSpawnerOf(s, cMissileLauncher, -1) || isSpawnerOf(s, cObstacle, ObjObstacle.eTypeA51ComDish))
					armed = true;
			}
			deathZoneEnabled[z] = armed;
		}
	}

	public static boolean isDeathZoneEnabled(int zone)
	{
		if (zone < 0 || zone >= deathZoneEnabled.length)
			return false;
		return deathZoneEnabled[zone];
	}

	/**
	 * The armed zone the player is in or about to enter, or -1.
	 */
	public int isInDeathZoneWarningRange()
	{
		int[] pos = GameLogic.player.fpPos;
		for (int z = 0; z < arrayDeathSpawns.length; z++)
		{
			if (!isDeathZoneEnabled(z))
				continue;
			int[][] zone = arrayDeathSpawns[z];
			if (pos[0] >= zone[0][0] - cfpDeathZoneWarningMargin && pos[0] <= zone[1][0] + cfpDeathZoneWarningMargin &&
				pos[1] <= zone[1][1])
			{
				return z;
			}
		}
		return -1;
	}

	//////////////////////////////////////////////////
	// SAVING
	//////////////////////////////////////////////////

	/**
	 * The spawners themselves come from the level, so only their state is stored; loading needs
	 * the same level already created.
	 */
	public void saveState(DataOutputStream outputStream) throws IOException
	{
		outputStream.writeLong(lfpTime);
		outputStream.writeInt(specialLaunchersEnabled ? 1 : 0);
		outputStream.writeInt(numSpawners);
		for (int i = 0; i < numSpawners; i++)
			spawners[i].saveState(outputStream);
	}

	public void loadState(DataInputStream inputStream) throws IOException
	{
		lfpTime = inputStream.readLong();
		specialLaunchersEnabled = inputStream.readInt() != 0;
		int n = inputStream.readInt();
		for (int i = 0; i < n && i < cMaxSpawners; i++)
		{
			if (spawners[i] == null)
				spawners[i] = new Spawner();
			spawners[i].loadState(inputStream);
		}
		numSpawners = n;
		refreshDeathZones();
	}
}
