package com.elvalia.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Spawns fighter jets into up to cMaxJets slots while the camera is high. Smaller y is higher.
 */
class PlaneManager
{
	// Import game instance variables.
	//
	public static GameLogic game = null;
	public static World world = null;
	public static PlaneManager instance = null;
	
	public static final int cMaxJets = 4;

	/**
	 * 16.16 values: spawn gap 0.5, minimum height above ground 32.0, spawn height 72.0, warning
	 * height 96.0, warning repeat 5.0.
	 */
	public static final int cfpJetSpawnTime = 32768;
	public static final int cfpMinJetSpawnGroundHeight = 2097152;
	public static final int cfpJetSpawnHeightNormal = 3276800;
	public static final int cfpJetSpawnHeightLow = 786432;
	public static final int cfpFixedSpawnHeight = 4718592;
	public static final int cfpFixedWarningHeight = 6291456;
	public static final int cfpWarnLimitTime = 327680;

	/**
	 * Random vertical spawn offset runs from -8.0 to +2.0. Horizontal spawn distance is 12.0
	 * outside the visible rect.
	 */
	public static final int cfpSpawnRangeY0 = -524288;
	public static final int cfpSpawnRangeY1 = 131072;
	public static final int cfpSpawnMarginX = 786432;

	
	public ObjFighterJet jets[] = new ObjFighterJet[cMaxJets];

	public int fpSpawnTimer;
	public int fpWarnLimitTimer;
	
	public boolean shouldPlanesSpawn;

	public static int[] tempPos = new int[2];
	public static int[] tempPos2 = new int[2];

	// Normal Constructor.
	//
	public PlaneManager()
		{
		instance = this;
		reset();
		}

	// Reset up method to set objects up, say when creating new level.
	//
	public void reset()
		{
		resetLevel();
		}

	// Reset level.
	//
	public void resetLevel()
		{
		for (int i = 0; i < cMaxJets; i++)
			jets[i] = null;
		
		fpSpawnTimer = 0;
		fpWarnLimitTimer = 0;
		shouldPlanesSpawn = true;
		}

	// Process jets.
	//
	public void process()
		{
		if (shouldPlanesSpawn)
			{
			// Only in game state 2. Both timers count down by fp_deltatime and stop at 0, never
			// going negative.
			if (game.gameState == GameLogic.eStateGameplay)
				{
				// Spawn jet at the normal height
				boolean planeHeight = (TiledLevel.fpGameCameraY < cfpFixedSpawnHeight);

				// Show warning at this height
				boolean warning = (TiledLevel.fpGameCameraY < cfpFixedWarningHeight);

				// Update spawn timer
				fpSpawnTimer = fpSpawnTimer - GameApp.fp_deltatime < 0 ? 0 : fpSpawnTimer - GameApp.fp_deltatime;

				// Update warn limit timer
				fpWarnLimitTimer = fpWarnLimitTimer - GameApp.fp_deltatime < 0 ? 0 : fpWarnLimitTimer - GameApp.fp_deltatime;

				if (warning)
					game.player.notifyNearDeathZone();

				// Display message if no warnings are shown about deathzones and we're too high
				int deathZone = GameLogic.spawnerManager.isInDeathZoneWarningRange();
				boolean customWarning = (deathZone != -1);
				// A death zone with a non-empty first warning string suppresses the generic
				// message. -1 means no zone is in range.
				boolean noCustomWarningsList = customWarning ? (SpawnerManager.deathZoneWarnings[deathZone][0]
						.equalsIgnoreCase("")) : true;

				// The generic message repeats at most once per 5.0.
				if (fpWarnLimitTimer == 0 && warning && noCustomWarningsList)
					{
					GameApp.gameScreen.addWorldTextMessageFixed("Too high! You will be shot down!", 0xffff4040, false);

					// Reset timer
					fpWarnLimitTimer = cfpWarnLimitTime;
					}

				// Only spawn jets if timer is 0 and spawn location allows it
				if (fpSpawnTimer == 0 && planeHeight)
					{
					// Never set true here, so jets always get subtype 0.
					boolean isElite = false;

					// Check if there's space for a new jet, or remove
					// old jets that have been deleted
					for (int i = 0; i < cMaxJets; i++)
						{
						// The first empty slot gets a jet and the method returns, so at most one
						// jet spawns per call. A slot freed later in the loop is not refilled
						// until the next spawn.
						if (jets[i] == null)
							{
							// Spawn a new jet in this slot.
							ObjFighterJet jet = (ObjFighterJet) world.allocateGameObj(31);

							// Choose left or right side
							int leftX = game.rectVisible[0] - cfpSpawnMarginX;
							int rightX = game.rectVisible[0] + game.rectVisible[2] + cfpSpawnMarginX;
							tempPos[0] = GameLogic.randBoolean() ? leftX : rightX;

							// Get ground height
							tempPos[1] = game.player.fpPos[1];

							// Ground height below the spawn x, probed from the player's y.
							int groundHeightID = world.getGroundHeight(tempPos, 1797, 8, -1);
							
							// Get a random height around that spawn position
							tempPos[1] = (game.player.fpPos[1] < groundHeightID
									- cfpMinJetSpawnGroundHeight) ? game.player.fpPos[1] : groundHeightID
									- cfpMinJetSpawnGroundHeight;
							tempPos[1] += GameLogic.randRange(cfpSpawnRangeY0, cfpSpawnRangeY1);

							// Init jet with the new spawn position and direction
							jet.initNewObj(tempPos, null, isElite ? 1 : 0);
							
							jets[i] = jet;
							
							// Reset timer:
							fpSpawnTimer = cfpJetSpawnTime;							

							return;
							} else if (jets[i].deleted)
							{
							// Discard this jet
							jets[i] = null;
							}
						}
					}
				}
			}
		}

	// Called at the end of the frame, so that deleted jets can be taken off the list
	//
	public void checkDeletedObjs()
		{
		// Clears deleted jets so their slots can be reused next spawn.
		for (int i = 0; i < cMaxJets; i++)
			{
			if (jets[i] != null && jets[i].deleted)
				jets[i] = null;
			}
		}

	// Save spawn state
	public void saveState(DataOutputStream stream)
		{
		// Only shouldPlanesSpawn is saved. Jets and timers are not. Write errors are swallowed.
		try
			{
			stream.writeInt(shouldPlanesSpawn ? 1 : 0);
			} catch (Exception e)
			{
			}
		}

	// Load spawn state
	public void loadState(DataInputStream stream)
		{
		// A failed read leaves shouldPlanesSpawn at its current value.
		try
			{
			shouldPlanesSpawn = (stream.readInt() != 0) ? true : false;
			} catch (Exception e)
			{
			}
		}
	}
