/*
 * Runs one play session. newGame resets the counters, places the player at a start point taken in
 * turn and enters the intro. After that, process runs once per frame: it reads tilt and touch
 * input, advances the intro, gameplay or dying state machine, clears references to deleted objects
 * and moves the camera after the objects have moved. Game objects call the scoring helpers (kill
 * chain, combo chain, score streak, progress), and those helpers keep their timers in this
 * instance. Most numbers are 16.16 fixed point, where 0x00010000 is 1.0, and angles span 0 to
 * 0x00FFFFFF. saveState and loadState must write and read the same fields in the same order.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.lib.sys.VecMath;
import com.elvalia.lib.util.Rand;
import com.elvalia.platform.system.Host;
import com.elvalia.platform.system.SoundBank;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * World, GameObj, Spawner and PlaneManager each reach the single game instance through their
 * static game fields, which the constructor sets.
 */
public class GameLogic {
	public static final String strComboBonusX2 = "COMBO BONUS! x2";
	public static final String strStreakBonusX2 = "SUPER MULTIPLIER X2";
	public static final String strStreakBonusX4 = "MEGA MULTIPLIER X4";
	public static final String strStreakBonusX8 = "ULTRA MULTIPLIER X8";

	/**
	 * The score-streak ring has 32 slots. Because the size is a power of two, indices wrap with
	 * this mask instead of a modulo.
	 */
	public static final int cScoreTimeMask						= 0x0000001F;
	public static final int cMaxScoreTimes						= cScoreTimeMask + 1;

	public static final int cMaxLives							= 6;
	public static final int cInitLives							= 1;
	public static final int cStreakMinScore						= 1500;
	public static final int cStreakMinKills						= 5;
	public static final int cStreakMinScoreForShipVox			= 1000;				// score before ship 'vox' start firing
	public static final int cStreakTimeLimitMillis				= 3000;				// time window in milliseconds for a streak
	/**
	 * These are multiples of the display size, used for the spawner cull rect and the spawner
	 * activation rect.
	 */
	public static final int cfpCullSpawnerRange					= FixedPoint.stringToFP("3.0");
	public static final int cfpActivateSpawnerRange				= FixedPoint.stringToFP("1.5");

	/**
	 * 3.0 is the upper end of the damage multiplier, reached at progress 1000.
	 */
	public static final int cfpMaxDamageMultiplier				= 0x00030000;
	public static final int cProgressEasy						= 150;
	public static final int cProgressHard						= 500;
	public static final int cProgressMax						= 1000;
	public static final int cProgressDamageInc0					= 250;
	public static final int cProgressDamageInc1					= 1000;
	public static final int cfpPlayerStartShieldTime			= 0x00050000;
	public static final int cKillChainComboBonusLimit			= 4;
	public static final int cKillChainComboMultiplier			= 2;
	public static final int cfpKillChainComboBonusTimeLimit		= 0x00010000;
	public static final int cKillChainMultiplier1				= 2;
	public static final int cKillChainMultiplier2				= 4;
	public static final int cKillChainMultiplier3				= 8;
	/**
	 * 2 x 4 = 8 kills for the x2 multiplier. Level2 works out to 4 x 4 = 16 kills for x4, and
	 * Level3 is fixed at 24 kills for x8.
	 */
	public static final int cKillChainLevel1					= cKillChainMultiplier1 * cKillChainComboBonusLimit;
	public static final int cKillChainLevel2					= cKillChainMultiplier2 * cKillChainComboBonusLimit;
	public static final int cKillChainLevel3					= 24;
	public static final int cMaxScoreMultiplier					= 12;
	public static final int eStateNone							= 0;
	public static final int eStateIntro							= 1;
	public static final int eStateGameplay						= 2;
	public static final int eStateDying							= 3;
	/**
	 * Substate values restart at 0 for each state, so gameSubState only has a meaning when read
	 * together with gameState.
	 */
	public static final int eStateDyingSaucerCrashing			= 0;
	public static final int eStateDyingGameOverMenu				= 1;
	public static final int eStateIntroParticleWibbling			= 0;
	public static final int cNumFramesToCache					= 10;

	public static final int cMinRepeatVibrateTimeMillis   		= 500;				// don't vibrate if just vibrated this time ago

	private static final int cfpScreenShakeDecayRate			= FixedPoint.stringToFP("8.0");		// amount per second to reduce screenshake by

	public static final int cfpCameraFloorClampMargin			= 0x00080000;
	public static final int cfpCameraZoomOutHeightMargin		= 0x00080000;

	public static final int cfpCameraZoomRate					= FixedPoint.stringToFP("0.5");
	public static final int cfpCameraZoomDefault				= FixedPoint.stringToFP("1");
	public static final int cfpCameraZoomAbduction				= FixedPoint.stringToFP("1.67");
	public static final int cfpCameraZoomGrabbed				= FixedPoint.stringToFP("0.75");
	public static final int cfpCameraZoomHelicopter				= FixedPoint.stringToFP("0.85");
	public static final int cfpCameraZoomForcedTurn				= FixedPoint.stringToFP("1.25");
	public static final int cfpCameraZoomDropped				= FixedPoint.stringToFP("0.65");
	public static final int cfpCameraZoomShowGround				= FixedPoint.stringToFP("0.8");

	public static final int cfpCameraMaxXOffset					= FixedPoint.stringToFP("20");
	public static final int cfpCameraMaxYOffset					= FixedPoint.stringToFP("12");

	public static final int cfpGameOverRespawnTime				= FixedPoint.stringToFP("1.5");			// time player has before respawn
	public static final int cfpGameOverMenuAppearTime			= FixedPoint.stringToFP("4.0");
	public static final int cfpGameOverFadeAmount				= FixedPoint.stringToFP("0");

	public static final int cfpIntroFadeTime					= FixedPoint.stringToFP("0.7");		// time it takes to fade in from black
	/**
	 * This is the reciprocal of the fade time in 16.16: 0x100000000 divided by the time. Rate
	 * times elapsed time then reaches 1.0 exactly when the fade time has passed; a time of 2.0
	 * (0x20000) would give a rate of 0.5 (0x8000).
	 */
	public static final int cfpIntroFadeRate					= (int)(0x100000000L / cfpIntroFadeTime);

	public static final int cfpControlTiltDeadZone				= 0;
	
	public static final int cfpMaxSwipeSpeed					= FixedPoint.stringToFP("100");
	public static final int cfpSwipeSensitivity					= FixedPoint.stringToFP("0.75");
	public static final int cfpKillChainTimeLimit				= FixedPoint.stringToFP("3");

	/**
	 * Streak totals are checked against these limits from the highest entry down, and the sound at
	 * the same index in cStreakSfx plays for the highest limit reached.
	 */
	public static final int[] cStreakSfxLimits = {
		500,
		1000,
		2000,
	};

	public static final int[] cStreakSfx = {
		174,
		175,
		176,
	};


	public static World world = null;
	public static ParallaxObjects parallaxObjects = null;
	public static SpawnerManager spawnerManager = null;
	public static RoadManager roadManager = null;
	public static PlaneManager planeManager = null;
	public static GameSoundManager gameSoundManager = null;

	public static Rand random;

	public static ObjPlayer player;

	public static int fpScreenShakeAmount;
	/**
	 * 0x003c0000 is 60.0, which matches the default frame time below.
	 */
	public static int fpInvDeltaTime				= 0x003c0000;			// inverse of the default delta time
	/**
	 * 65536 / 60 is about 1092, so this value is one sixtieth of a second in 16.16.
	 */
	public static int fpLastDeltaTime				= 1092;					// about 1/60 second
	public static int fpLastInvDeltaTime			= 0x003c0000;			// inverse of the default delta time

	/**
	 * These are shared scratch arrays. Several methods overwrite them, so a value left here does
	 * not survive a call into another method of this class.
	 */
	public static int[] tempPos						= new int[2];	
	public static int[] tempPos2					= new int[2];
	public static int[] tempRect					= new int[4];

	public static int[] initialDragPosition			= new int[2];
	public static int[] currentDragPosition			= new int[2];	

	public static boolean updateCameraForHelicopter = false;
	
	public static int[] helicopterPosition			= new int[2];

	public int gameFrames;
	/**
	 * Game time in milliseconds, summed from frame times in process. The streak and vibration
	 * timers are compared against it.
	 */
	public int gameTime;

	public int numRescuedAliens;

	public boolean scoringLocked;
	
	public int gameState;
	public int gameSubState;
	public int fpGameStateTime;


	public int playerScore;
	public int playerCrystals;

	/**
	 * Counts kills toward the score multiplier and is capped at 24. fpPlayerKillChainTimer is the
	 * countdown that ends the chain.
	 */
	public int playerKillChain;
	public int fpPlayerKillChainTimer;
	public int lastVibrateTime;

	// multiplier is applied to awarded score
	public int scoreMultiplier;

	public int numLives;
	public int maxLives;

	public int progress;		// 0 to 1000
	/**
	 * Only takes the steps incProgress gives it: 0, 0.25, 0.5 or 1.0.
	 */
	public int fpDifficulty;

	public int fpDamageMultiplier;

	public int comboMultiplier;
	public int comboKillChain;					// number of kills in combo chain
	public int fpComboKillChainTimer;			// time until this chain ends

	public int fpControlTiltX						= 0;
	public int fpControlTiltY						= 0;
	/**
	 * Ten-slot rings of earlier tilt readings. refreshControlTilt writes them at numControlCaches
	 * modulo 10.
	 */
	public int[] fpLastControlTiltX					= new int[cNumFramesToCache];
	public int[] fpLastControlTiltY					= new int[cNumFramesToCache];
	public int numControlCaches						= 0;
	public int fpControlSensitivity					= FixedPoint.stringToFP("0.75");

	public int[] playerCrystalCount						= new int[ObjCrystal.eNumTypes];

	public int nextScoreStreakIndex;
	/**
	 * Parallel rings holding a timestamp in game milliseconds and the score logged at that time. A
	 * timestamp of 0 marks an empty slot.
	 */
	public int[] scoreTimeStamps					= new int[cMaxScoreTimes];
	public int[] scoreStreak						= new int[cMaxScoreTimes];	

	/**
	 * Bit n stands for object class n. Since the class value is used as a shift on a long, classes
	 * 0 to 63 fit.
	 */
	public long forceAbductClasses;					// bitmask determine which classes are targets of manual abduction
	public long forceKillClasses;						// bitmask determine which classes are targets of manual kill
	public long forceKillSubTypes;						// bitmask determine which subtypes are targets of manual kill

	private int fpCameraFocusXOffset;
	private int fpCameraFocusYOffset;
	private int fpCameraClampYOffset;
	private boolean reqSnapCamera;

	private int oldCameraX;
	private int oldCameraY;


	// used when touch is enabled
	public int touchLastDragUpdate;
	public int[] fpOldScreenTouchPos				= new int[2];
	public int fpSwipeSpeed;
	
	public int[] fpSwipeVel							= new int[2];	// swipe velocity
	public int[] fpSwipeDir							= new int[2];	// current swipe direction
	


	private int[] fpDebugCamInitPos					= new int[2];
	private int[] fpDebugCamFlyPos					= new int[2];
	private int[] fpDebugCamFlyVel					= new int[2];
	private int[] debugSelectedTile					= new int[2];

	public int[] rectDebugMenu						= new int[4];

	public int[] rectVisible						= new int[4];		// visible screen rect in world metres
	public int[] rectCullSpawner					= new int[4];
	public int[] rectActivateSpawner				= new int[4];
	public int[] rectVisibleActual					= new int[4];		// visible screen rect in world metres

	public int[] fpTouchPos					= new int[2];

	/**
	 * Ring of the last four combo kill awards, stored already multiplied. They are paid out once
	 * more when the combo bonus triggers.
	 */
	public int[] lastPointsFromKills				= new int[GameLogic.cKillChainComboBonusLimit];

	public GameLogic()
	{
		// The seed is the low 32 bits of the current time in milliseconds, so each launch gets a
		// different sequence.
		random = new Rand();

		parallaxObjects = ParallaxObjects.instance;

		int seed = (int)System.currentTimeMillis();

		random.setSeed(seed);
		
		// The static game back-references are set before SpawnerManager is built. The road and
		// plane managers are read from SpawnerManager statics only after its constructor has run.
		world = new World();
		World.game = this;
		GameObj.game = this;
		Spawner.game = this;
		spawnerManager = new SpawnerManager();
		roadManager = SpawnerManager.roadManager;
		planeManager = SpawnerManager.planeManager;
		PlaneManager.game = this;
		
		gameSoundManager = new GameSoundManager();
		
		initScreenRects();
		
		gameState = eStateNone;
	}




	/**
	 * Zeroes the cache count and the chosen axis rings, so old readings do not feed into a new
	 * session.
	 */
	public void resetCachedTilts(boolean resetX, boolean resetY)
	{
		numControlCaches = 0;
		for (int i = 0; i < cNumFramesToCache; i++)
		{
			if (resetX)
				fpLastControlTiltX[i] = 0;
			if (resetY)
				fpLastControlTiltY[i] = 0;
		}
	}


	/**
	 * Both ends are inclusive. randRange(-3, 3) takes the absolute random value modulo 7, giving 0
	 * to 6, and adds -3.
	 */
	public static int randRange(int min, int max)
	{
		return (Math.abs(random.val()) % (max - min + 1)) + min;
	}


	public static boolean randBoolean()
	{
		return ((random.val() & 1) == 1);
	}


	// randomly return a fixed point angle value
	public static int randAngle()
	{
		// Keeping only the low 24 bits matches the angle range that moveAngle uses.
		return (random.val() & 0x00FFFFFF);
	}


	public void newGame()
	{
		// Objects are reset for the current level before any counters, so the later spawner and
		// start-point steps work on an empty world.
		world.resetGameObjs(FrontEnd.level);

		SoundBank.sfxClearSavedLoops();
		// gameState is set to eStateNone here so that the later nextGameState(eStateIntro) call is
		// never skipped as a repeat of the current state.
		gameState = eStateNone;
		fpGameStateTime = 0;

		gameTime = 0;
		gameFrames = 0;

		playerScore = 0;
		playerCrystals = 0;
		for (int i = 0; i < playerCrystalCount.length; i++)
			playerCrystalCount[i] = 0;
		GameApp.gameScreen.setShipStats();

		numRescuedAliens = 0;

		scoringLocked = false;

		scoreMultiplier = 1;

		playerKillChain = 0;
		fpPlayerKillChainTimer = 0;

		// Lives start at one plus the number of extra-life power-ups held.
		numLives = ScreenUpgrades.getPowerupCount(ScreenUpgrades.ePowerupExtraLives) + cInitLives;

		maxLives = cInitLives + GameApp.shipStats.maxExtraLives;

		progress = 0;
		fpDifficulty = 0;

		fpDamageMultiplier = 0x00010000;

		comboMultiplier = 1;
		comboKillChain = 0;
		fpComboKillChainTimer = 0;

		resetScoreTimeStamps();

		lastVibrateTime = 0;

		fpSwipeVel[0] = fpSwipeVel[1] = 0;
		fpSwipeDir[0] = fpSwipeDir[1] = 0;
		fpSwipeSpeed = 0;
		touchLastDragUpdate = 0;

		forceAbductClasses = 0;
		forceKillClasses = 0;
		forceKillSubTypes = 0;

		// Missions are reset before the spawners are created, and their interest in spawners is
		// revisited only once the spawners exist.
		MissionManager.get().reset();

		TiledLevel tl = GameScreen.tiledLevel;
		tl.createSpawners();

		MissionManager.get().revisitMissionInterestInSpawners();
		
		// cycle through the start points of the chosen area
		int area = FrontEnd.startArea;
		// The start points of an area are used in turn. With three points, successive games start
		// at variants 0, 1, 2, 0 and so on.
		int variant = TiledLevel.nextStartPointForArea[area];
		TiledLevel.nextStartPointForArea[area]++;
		if (TiledLevel.nextStartPointForArea[area] >= TiledLevel.numStartPointsInArea[area])
			TiledLevel.nextStartPointForArea[area] = 0;

		tempPos[0] = TiledLevel.startPoints[FrontEnd.startArea][variant][0];
		tempPos[1] = TiledLevel.startPoints[FrontEnd.startArea][variant][1];
		player.initNewObj(tempPos, null, 0);

		initScreenRects();

		fpCameraFocusYOffset = 0;
		fpCameraClampYOffset = 0;

		// Seeds the camera history at the start position and runs updateCamera once, so the
		// intro's first frame is framed on the player.
		oldCameraX = player.fpPos[0];
		oldCameraY = player.fpPos[1];
		reqSnapCamera = true;
		updateCameraForHelicopter = false;
		updateCamera();

		ObjPlayer.refreshHealthBarSize();

		nextGameState(eStateIntro);

		resetCachedTilts(true, true);

		AbducteeManager.get().reset();
		
		ObjDebris.initLevel();
		ObjPowerUp.initLevel();
		ObjCrystal.initLevel();

		
		MissionManager.get().setStartPoint(FrontEnd.startArea);
		
	}

	public void notifyEndGame()
	{
		// Closes the "GameDuration" timed log on the host and returns to the idle state.
		Host.flurryLogEndTimed("GameDuration");

		gameState = eStateNone;
	}


	public void initGame()
	{


	}


	/**
	 * Sets the sizes with the origin at zero. updateCamera later recentres the visible and cull
	 * rects on the camera each frame, while rectActivateSpawner keeps the position set here.
	 */
	public void initScreenRects()
	{
		rectVisible[0] = 0;
		rectVisible[1] = 0;
		rectVisible[2] = TiledLevel.cfpDisplayWidthMetres;
		rectVisible[3] = TiledLevel.cfpDisplayHeightMetres;
		
		rectCullSpawner[0] = 0;
		rectCullSpawner[1] = 0;
		// A 16.16 multiply. Widening to long before the right shift by 16 keeps the product from
		// overflowing, and the result is three times the display size.
		rectCullSpawner[2] = (int)(((long)(TiledLevel.cfpDisplayWidthMetres) * cfpCullSpawnerRange) >> 16);
		rectCullSpawner[3] = (int)(((long)(TiledLevel.cfpDisplayHeightMetres) * cfpCullSpawnerRange) >> 16);

		rectActivateSpawner[0] = 0;
		rectActivateSpawner[1] = 0;
		rectActivateSpawner[2] = (int)(((long)(TiledLevel.cfpDisplayWidthMetres) * cfpActivateSpawnerRange) >> 16);
		rectActivateSpawner[3] = (int)(((long)(TiledLevel.cfpDisplayHeightMetres) * cfpActivateSpawnerRange) >> 16);

		for (int i = 0; i < 4; i++)
			rectVisibleActual[i] = rectVisible[i];
	}


	/**
	 * The order of steps matters. Input is read before the state update moves objects. Deleted
	 * references are cleared before the camera can follow a grabbed object. The camera runs after
	 * the objects have moved this frame.
	 */
	public void process()
	{
		gameTime += GameApp.lastFrameTime;
		gameFrames++;

		// Inverse frame time in 16.16. A frame of 1092 (about 1/60 s) gives about 60.0, which
		// turns per-frame distances into per-second speeds.
		fpInvDeltaTime = (int)(0x100000000L / GameApp.fp_deltatime);		

		refreshControlTilt();					// update ship movement from controls
		refreshControlTouch();					// update ship movement from controls

		updateGameState();

		checkDeletedObjs();

		updateCamera();

		world.refreshGameObjList();

		MissionManager.get().process();

		fpLastDeltaTime = GameApp.fp_deltatime;			// store delta time for use later
		fpLastInvDeltaTime = fpInvDeltaTime;
	}


	public void refreshControlTilt()
	{
		// The previous tilt goes into the ring before the new reading is computed.
		fpLastControlTiltX[numControlCaches % cNumFramesToCache] = fpControlTiltX;
		fpLastControlTiltY[numControlCaches % cNumFramesToCache] = fpControlTiltY;
		numControlCaches++;

		if (FrontEnd.dpad_enabled)
		{
			boolean negX = GameScreen.dpad[0] < 0 ? true : false;
			boolean negY = GameScreen.dpad[1] < 0 ? true : false;
			// Squares the d-pad deflection and then puts the sign back, so small deflections give
			// finer control: 0.5 becomes 0.25 while 1.0 stays 1.0. On Y the square is negated
			// before the sign is put back, so up and down come out swapped relative to the d-pad
			// value.
			fpControlTiltX = (int)(((long)GameScreen.dpad[0] * (long)GameScreen.dpad[0]) >> 16);
			fpControlTiltY = -(int)(((long)GameScreen.dpad[1] * (long)GameScreen.dpad[1]) >> 16);
			if (negX)
				fpControlTiltX = -fpControlTiltX;
			if (negY)
				fpControlTiltY = -fpControlTiltY;
		}
		else // tilt/accel control
		{
			// Sensor floats are scaled by 65536 into 16.16. Orientation 1 uses the sensor axes as
			// they are; any other orientation swaps them and negates the second.
			if (GameApp.defaultOrientation == 1)
			{
				fpControlTiltX = (int)(GameApp.sensorTilt[0] * 65536.0F);
				fpControlTiltY = (int)(GameApp.sensorTilt[1] * 65536.0F);				
			}
			else
			{
				fpControlTiltX = (int)(GameApp.sensorTilt[1] * 65536.0F);
				fpControlTiltY = -(int)(GameApp.sensorTilt[0] * 65536.0F);
			}
		}


		if ((fpControlTiltX > 0) && (fpControlTiltX < 0))
			fpControlTiltX = 0;
		else if  ((fpControlTiltX < 0) && (fpControlTiltX > 0))
			fpControlTiltX = 0;

		if ((fpControlTiltY > 0) && (fpControlTiltY < 0))
			fpControlTiltY = 0;
		else if  ((fpControlTiltY < 0) && (fpControlTiltY > 0))
			fpControlTiltY = 0;
	}

	/**
	 * When the d-pad is on, swipes are read from the second pointer slot.
	 */
	public static int getSwipeFingerIndex()
	{
		return FrontEnd.dpad_enabled ? 1 : 0;
	}

	private void refreshControlTouch()
	{
		int finger = getSwipeFingerIndex();
		int numDragUpdates = BaseScreen.numPointerDragUpdates[finger];

		// if just pressed or a new drag update, update swipe vel
		if ((numDragUpdates <= 0) || (numDragUpdates != touchLastDragUpdate))
		{
			// Storing the update count means the velocity is refreshed once per new drag event
			// rather than once per frame.
			touchLastDragUpdate = numDragUpdates;

			// A swipe counts only when the d-pad is on and two fingers are down, or while key code
			// 256 is held.
			boolean swipeActive = ((FrontEnd.dpad_enabled && (BaseScreen.numFingersDown == 2)) || BaseScreen.keysDown(256)) ? true : false;

			if (swipeActive)
			{
				tempPos[0] = BaseScreen.pointerX[finger];
				tempPos[1] = BaseScreen.pointerY[finger];

				currentDragPosition[0] = tempPos[0];
				currentDragPosition[1] = tempPos[1];

				// The first update of a drag has no earlier position, so its velocity is zero and
				// the start position is recorded.
				if (numDragUpdates == 0)
				{
					tempPos2[0] = tempPos2[1] = 0;

					initialDragPosition[0] = currentDragPosition[0];
					initialDragPosition[1] = currentDragPosition[1];
				}
				else
				{
					// The pixel change since the last update is converted to metres and then
					// multiplied by the inverse frame time, giving metres per second.
					tempPos2[0] = tempPos[0] - fpOldScreenTouchPos[0];
					tempPos2[1] = tempPos[1] - fpOldScreenTouchPos[1];

					tempPos2[0] *= TiledLevel.cfpMetresPerScreenPixelX;
					tempPos2[1] *= TiledLevel.cfpMetresPerScreenPixelY;

					tempPos2[0] = (int)(((long)tempPos2[0] * (long)fpInvDeltaTime) >> 16);
					tempPos2[1] = (int)(((long)tempPos2[1] * (long)fpInvDeltaTime) >> 16);

				}

				TiledLevel.screenToWorldPos(fpTouchPos, tempPos);
			}
			else 
			{
				// With no active swipe the target velocity is zero, so the filter below eases the
				// velocity down instead of cutting it off.
				tempPos2[0] = tempPos2[1] = 0;

				currentDragPosition[0] = currentDragPosition[1] = 0;
				initialDragPosition[0] = initialDragPosition[1] = 0;
			}

			// Sensitivity 0.75 scales the target first. The filter then blends 70% of the old
			// velocity with 30% of the target, so from rest toward a target of 10.0 the velocity
			// goes 3.0, then 5.1, then 6.57.
			tempPos2[0] = (int)(((long)tempPos2[0] * cfpSwipeSensitivity) >> 16);
			tempPos2[1] = (int)(((long)tempPos2[1] * cfpSwipeSensitivity) >> 16);

			// slowly filter swipe velocity so new velocity gradually blends in over time
			fpSwipeVel[0] = (fpSwipeVel[0] * 7 + tempPos2[0] * 3) / 10;
			fpSwipeVel[1] = (fpSwipeVel[1] * 7 + tempPos2[1] * 3) / 10;

			// limit to stop awful jitter
			if ((fpSwipeVel[0] > -16) && (fpSwipeVel[0] < 16) &&
					(fpSwipeVel[1] > -16) && (fpSwipeVel[1] < 16))
			{
				// Below 16 raw units on both axes (about 0.00024) the swipe counts as still.
				// Otherwise VecMath.norm2d fills fpSwipeDir from the velocity, and its result is
				// used as the speed.
				fpSwipeDir[0] = fpSwipeDir[1] = 0;
				fpSwipeSpeed = 0;
			}
			else
				fpSwipeSpeed = VecMath.norm2d(fpSwipeDir, fpSwipeVel);

			// The pointer position is stored on every refresh, so the next drag update measures
			// its change from here.
			fpOldScreenTouchPos[0] = BaseScreen.pointerX[finger];
			fpOldScreenTouchPos[1] = BaseScreen.pointerY[finger];

			// hard cap max speed
			if (fpSwipeSpeed > cfpMaxSwipeSpeed)
			{
				// The speed is capped at 100.0, and the velocity is rebuilt as fpSwipeDir times
				// the capped speed, which keeps its heading.
				fpSwipeSpeed = cfpMaxSwipeSpeed;

				fpSwipeVel[0] = (int)(((long)fpSwipeDir[0] * (long)fpSwipeSpeed) >> 16);
				fpSwipeVel[1] = (int)(((long)fpSwipeDir[1] * (long)fpSwipeSpeed) >> 16);
			}
		}
	}


	private void updatePlayerMovement()
	{
		player.updateMovementControl();
	}


	private void updatePlayerCrashing()
	{
		player.updateMovementCrashing();
	}

	
	/**
	 * Movement and collision are resolved for every object first. After that, each object not yet
	 * deleted runs its own process.
	 */
	private void updateGameObjects()
	{
		world.updateObjectMovementAndCollision();

		GameObj obj;
		Vector v = world.vecObjectList;
		// The count is read once, so objects appended during this loop are not processed until the
		// next frame.
		int n = v.size();
		for (int i = 0; i < n; i++)
		{
			obj = (GameObj)v.elementAt(i);
			if (!obj.deleted)
				obj.process();
		}
	}

	/**
	 * Runs after updateGameState in process, so references dropped by this frame's updates are
	 * cleared before the camera reads them.
	 */
	private void checkDeletedObjs()
	{
		// clear grabbed objs if deleted, so other code (such as camera) doesn't reference something that's deleted
		if ((player.lastGrabbedObj != null) && player.lastGrabbedObj.deleted)
			player.lastGrabbedObj = null;

		// then clear all temp object references
		world.clearTempObjectRefs();

		// then clear deleted refs
		planeManager.checkDeletedObjs();
	}



	/**
	 * Works out a focus offset from the player, a zoom scale and a floor clamp, easing each one
	 * with moveValueWithDamping. It then writes the camera position into TiledLevel and recentres
	 * the visible and cull rects. updateCameraForHelicopter is cleared at the end, so it must be
	 * set again on every frame that wants the helicopter framing.
	 */
	private void updateCamera()
	{
		int dt = GameApp.fp_deltatime;

		int fpDesiredYOffset;

		if (gameState == eStateDying)
			fpDesiredYOffset = 0;
		else
		{
			// While dying, the focus returns to the player itself. Otherwise it is offset by the
			// chain length, or by half of it when the chain is folded.
			fpDesiredYOffset = ObjPlayer.cfpChainLength;
			// if the chain is folded, halve the desired offset.
			if (player.chainState == ObjPlayer.eChainStateUp)
				fpDesiredYOffset >>= 1;
		}

		int helicopterCameraTargetXOffset = 0;
		int helicopterCameraTargetYOffset = 0;
		
		if (updateCameraForHelicopter)
		{
			// Half the player-to-helicopter distance, negated, puts the focus midway between the
			// two. The combined Y target and the X target are then each clamped to the helicopter
			// limits.
			helicopterCameraTargetXOffset = -((player.fpPos[0] - helicopterPosition[0]) / 2);
			helicopterCameraTargetYOffset = -((player.fpPos[1] - helicopterPosition[1]) / 2);			
			fpDesiredYOffset += helicopterCameraTargetYOffset;
		}

		if (updateCameraForHelicopter)
		{
			if (fpDesiredYOffset < -cfpCameraMaxYOffset)
				fpDesiredYOffset = -cfpCameraMaxYOffset;
			else if (fpDesiredYOffset > cfpCameraMaxYOffset)
				fpDesiredYOffset = cfpCameraMaxYOffset;
		}

		// The step is 8.0 per second scaled by the frame time; at dt 1092 that is 8736, about
		// 0.13. Within 1.0 of the target the step shrinks with the remaining distance, down to one
		// eighth.
		fpCameraFocusYOffset = moveValueWithDamping(fpCameraFocusYOffset, fpDesiredYOffset, (int)(0x00080000L * dt >> 16), 0x00010000, 0x00002000);

		int fpDesiredXOffset = 0;

		if (updateCameraForHelicopter)
		{
			fpDesiredXOffset = helicopterCameraTargetXOffset;

			if (fpDesiredXOffset < -cfpCameraMaxXOffset)
				fpDesiredXOffset = -cfpCameraMaxXOffset;
			else if (fpDesiredXOffset > cfpCameraMaxXOffset)
				fpDesiredXOffset = cfpCameraMaxXOffset;
		}
		else if (gameState != eStateDying)
		{
			int fpVelXMagnitude = player.fpVel[0] < 0 ? -player.fpVel[0] : player.fpVel[0];

			// Above a speed of 5.0 the camera leads the ship by velocity / 50 * 10, which is a
			// fifth of the velocity: a speed of 10.0 gives an offset of 2.0. At or below 5.0 the
			// offset target is 0.
			if (fpVelXMagnitude > 0x00050000)
				fpDesiredXOffset = (int)((long)(int)(((long)player.fpVel[0] << 16) / 0x00320000L) * 0x000A0000L >> 16);
		}

		fpCameraFocusXOffset = moveValueWithDamping(fpCameraFocusXOffset, fpDesiredXOffset, (int)(0x00100000L * dt >> 16), 0x00010000, 0x00002000);



		// Zoom is eased in inverse form so that the step is even in 1/scale. 0x100000000 divided
		// by the scale gives the inverse in 16.16.
		int invDesired = (int)(0x100000000L / getDesiredCameraZoomScale());
		int invActual = (int)(0x100000000L / TiledLevel.fpCameraZoomScale); 

		int fpCameraZoomRate = cfpCameraZoomRate;

		// Below a scale of 0.75 the rate goes up by half, so views in that range settle faster.
		if (TiledLevel.fpCameraZoomScale < 0x0000C000)
			fpCameraZoomRate += fpCameraZoomRate >> 1;	// 0.5 extra, and it's inverse

		invActual = moveValueWithDamping(invActual, invDesired, (int)(fpCameraZoomRate * (long)dt >> 16), 0x00004000, 0x00002000);

		TiledLevel.fpCameraZoomScale = (int)(0x100000000L / invActual); 

		int shakeX = 0;
		int shakeY = 0;
		// Shake offsets are drawn from -amount to +amount on each frame, and the amount drops by
		// 8.0 per second until it reaches 0.
		if (fpScreenShakeAmount != 0)
		{
			shakeX = randRange(-fpScreenShakeAmount, fpScreenShakeAmount);
			shakeY = randRange(-fpScreenShakeAmount, fpScreenShakeAmount);
			fpScreenShakeAmount -= (int)((long)cfpScreenShakeDecayRate * dt >> 16);
			if (fpScreenShakeAmount < 0)
				fpScreenShakeAmount = 0;
		}


		int camX = player.fpPos[0] + fpCameraFocusXOffset + shakeX;
		int camY = player.fpPos[1] + fpCameraFocusYOffset;
		
		// pull camera down if too close to lowest floor
		// essentially clamp lowest edge of camera to the floor, and if ship moves too low, only move ceiling
		int bottomY = camY + (TiledLevel.fpDisplayHeightMetres >> 1);
		// The limit for the camera's bottom edge is the lowest visible floor plus an 8.0 margin.
		// If the bottom edge is 4.0 past that limit, the camera is eased back by 4.0; when the
		// edge is inside the limit, the pull-back target is 0.
		int clampY = TiledLevel.fpLowestVisibleFloor + cfpCameraFloorClampMargin;
		int clampOffsetY = bottomY - clampY;

		if (clampOffsetY <= 0)
			clampOffsetY = 0;

		fpCameraClampYOffset = moveValueWithDamping(fpCameraClampYOffset, clampOffsetY, (int)(0x00100000L * dt >> 16), 0x00040000, 0x00002000);

		// Vertical shake is added after the clamp, so shake does not disturb the clamp target.
		camY = (camY - fpCameraClampYOffset) + shakeY;

		TiledLevel.fpGameCameraX = camX;
		TiledLevel.fpGameCameraY = camY;
		
		


		// The visible rect uses the current display size and is centred on the camera. The cull
		// rect is three times that size and is centred the same way.
		rectVisible[2] = TiledLevel.fpDisplayWidthMetres;
		rectVisible[3] = TiledLevel.fpDisplayHeightMetres;
		rectVisible[0] = camX - (rectVisible[2] >> 1);
		rectVisible[1] = camY - (rectVisible[3] >> 1);
		
		rectCullSpawner[2] = (int)(((long)(TiledLevel.fpDisplayWidthMetres) * cfpCullSpawnerRange) >> 16);
		rectCullSpawner[3] = (int)(((long)(TiledLevel.fpDisplayHeightMetres) * cfpCullSpawnerRange) >> 16);

		rectCullSpawner[0] = camX - (rectCullSpawner[2] >> 1);
		rectCullSpawner[1] = camY - (rectCullSpawner[3] >> 1);

		rectVisibleActual[2] = rectVisible[2];
		rectVisibleActual[3] = rectVisible[3];
		rectVisibleActual[0] = rectVisible[0];
		rectVisibleActual[1] = rectVisible[1];


		updateCameraForHelicopter = false;
	}

	public void snapCamera()
	{
		reqSnapCamera = true;
	}


	/**
	 * Keeps the larger of the current and the requested shake, so a weak request never cuts a
	 * stronger shake short.
	 */
	public void requestScreenShake(int amount)
	{
		fpScreenShakeAmount = fpScreenShakeAmount > amount ? fpScreenShakeAmount : amount;
	}


	/**
	 * Picks a target scale from the first case that matches: forced turn (1.0 when holding an
	 * object, 1.25 otherwise), abduction pause 1.67, holding a non-abduction object 0.75, smart
	 * bomb 1.25, then following a dropped object at 0.65. Helicopter framing caps the result at
	 * 0.85, and the floor check below can lower it further. This method also clears
	 * player.lastGrabbedObj when that object is deleted, or when it has slowed below 16.0 on both
	 * axes within 15.0 of the ground.
	 */
	private int getDesiredCameraZoomScale()
	{
		int desiredZoom = cfpCameraZoomDefault;

		// if in forced turn, or if we're camera locking for abduction
		if (player.inForcedTurn)
		{
			if (player.grabbedObj != null)
				desiredZoom = 0x00010000;
			else
				desiredZoom = cfpCameraZoomForcedTurn;
		}
		else if (player.fpAbductPauseTimer > 0)
			desiredZoom = cfpCameraZoomAbduction;
		else if ((player.grabbedObj != null) && !player.grabbedObj.isAbductionTarget)
			desiredZoom = cfpCameraZoomGrabbed;
		else if (player.smartBombTimer > 0)
			desiredZoom = cfpCameraZoomForcedTurn;
		else if (player.lastGrabbedObj != null)
		{
			// if target is deleted or is moving too slowly near the ground, stop following it
			if (player.lastGrabbedObj.deleted)
				player.lastGrabbedObj = null;
			else if (
				(((player.lastGrabbedObj.fpVel[0] < 0) ? -player.lastGrabbedObj.fpVel[0] : player.lastGrabbedObj.fpVel[0]) < 0x00100000) &&
				(((player.lastGrabbedObj.fpVel[1] < 0) ? -player.lastGrabbedObj.fpVel[1] : player.lastGrabbedObj.fpVel[1]) < 0x00100000)
			)
			{
				if (player.lastGrabbedObj.getHeightAboveGround(true, false, false) < 0x000F0000)
					player.lastGrabbedObj = null;
				else
					desiredZoom = cfpCameraZoomDropped;
			}
			else
				desiredZoom = cfpCameraZoomDropped;
		}
		
		// if we're updating camera for a wide-margin helicopter, use that zoom if
		// it's greater than usual abduction zoom
		if (updateCameraForHelicopter)
		{
			if (desiredZoom > cfpCameraZoomHelicopter)
				desiredZoom = cfpCameraZoomHelicopter;
		}

		// Distance from the camera to the highest visible floor. When it exceeds half the display
		// height, the scale needed to fit is half the height divided by that distance. With a half
		// height of 6.0 and a distance of 10.0 that is 0.6, which is raised to the minimum of 0.8
		// (0.65 while holding an object). The result can only ever lower desiredZoom.
		int fpHeightAboveFloor = TiledLevel.fpHighestVisibleFloor - TiledLevel.fpGameCameraY;

		// don't bother with height margin if grabbing obj as margin meant for player
		if (player.grabbedObj == null)
			fpHeightAboveFloor -= cfpCameraZoomOutHeightMargin;
		
		int fpHalfDisplayHeight = TiledLevel.cfpDisplayHeightMetres >> 1;

		
		// if there are floors on screen
		if (fpHeightAboveFloor > (fpHalfDisplayHeight))
		{
			// calculate the max scale we can use to see it
			int fpScaleToMakeVisible = (int)(((long)fpHalfDisplayHeight << 16) / (long)fpHeightAboveFloor);
			
			int maxZoomOut = cfpCameraZoomShowGround;

			if (player.grabbedObj != null)
				maxZoomOut = cfpCameraZoomDropped;

			if (fpScaleToMakeVisible < maxZoomOut)
				fpScaleToMakeVisible = maxZoomOut;
			else if (fpScaleToMakeVisible > 0x00010000)
				fpScaleToMakeVisible = 0x00010000;
			
			// zoom out cam if max scale would be smaller
			if (desiredZoom >= fpScaleToMakeVisible)
				desiredZoom = fpScaleToMakeVisible;
		}

		return desiredZoom;
	}


	/**
	 * Moves from toward to by at most step, and lands exactly on to when it is closer than that.
	 * moveValue(10, 15, 3) gives 13, and moveValue(10, 12, 3) gives 12.
	 */
	public static int moveValue(int from, int to, int step)
	{
		if (to > from)
		{
			if ((from + step) < to)
				to = from + step;
		}
		else
		{
			if ((from - step) > to)
				to = from - step;
		}
		return to;
	}


	/**
	 * Works like moveValue, but within dampingRange of the target the step is scaled by distance /
	 * dampingRange, clamped between fpMaxDampingScale and 1.0. With a range of 1.0 and a minimum
	 * of 0x2000, a value 0.25 away moves by a quarter step, and one 0.0625 away is held at one
	 * eighth, so the value still arrives. Equal inputs return from unchanged.
	 */
	public static int moveValueWithDamping(int from, int to, int step, int dampingRange, int fpMaxDampingScale)
	{
		if (to > from)
		{
			if ((to - from) < dampingRange)
			{
				int dampingScale = (int)(((long)(to - from) << 16) / dampingRange);
				if (dampingScale < fpMaxDampingScale)
					dampingScale = fpMaxDampingScale;
				else if (dampingScale > 0x00010000)
					dampingScale = 0x00010000;

				step = (int)(((long)step * (long)dampingScale) >> 16);
			}
			if ((from + step) < to)
				from += step;
			else
				from = to;
		}
		else if (to < from)
		{
			if ((from - to) < dampingRange)
			{
				int dampingScale = (int)(((long)(from - to) << 16) / dampingRange);
				if (dampingScale < fpMaxDampingScale)
					dampingScale = fpMaxDampingScale;
				else if (dampingScale > 0x00010000)
					dampingScale = 0x00010000;

				step = (int)(((long)step * (long)dampingScale) >> 16);
			}
			if ((from - step) > to)
				from -= step;
			else
				from = to;
		}
		return from;
	}


	// fixed point angle stuff
	// angles are in range 0x00000000 to 0x00ffffff
	public static int moveAngle(int from, int to, int step)
	{
		// Wraps the difference into -0x800000 to 0x7FFFFF so the turn takes the short way. From
		// 0xFFFF00 to 0x000100 this gives d = 0x200 rather than a near-full turn backwards. The
		// result is masked back into the 24-bit range.
		int d = ((to - from + 0x00800000) & 0x00ffffff) - 0x00800000;

		int s = moveValue(0, d , step);

		return (from + s) & 0x00ffffff;
	}


	/**
	 * Uses the same wrap as moveAngle, with the step eased by moveValueWithDamping.
	 */
	public static int moveAngleWithDamping(int from, int to, int step, int dampingRange, int fpMaxDampingScale)
	{
		int d = ((to - from + 0x00800000) & 0x00ffffff) - 0x00800000;

		int s = moveValueWithDamping(0, d , step, dampingRange, fpMaxDampingScale);
		return (from + s) & 0x00ffffff;
	}



	// object was just killed
	public void updateComboChain(int points)
	{
		// Each kill's points are stored multiplied by scoreMultiplier x comboMultiplier, capped at
		// 12. A kill at x4 with combo x2 stores 8 times its points, and one at x8 with combo x2
		// stores 12 times. Past 100 kills nothing more is stored or counted.
		int actualMultiplier = cMaxScoreMultiplier;
		int old = comboMultiplier;

		if (comboKillChain < 100)
		{
			if ((scoreMultiplier * comboMultiplier) < cMaxScoreMultiplier)
				actualMultiplier = scoreMultiplier * comboMultiplier;

			lastPointsFromKills[comboKillChain % cKillChainComboBonusLimit] = points * actualMultiplier;
			comboKillChain++;
		}

		// Every kill restarts the 1.0-second combo window. updateComboKillChainTimer ends the
		// chain when the window runs out.
		fpComboKillChainTimer = cfpKillChainComboBonusTimeLimit;
		// On exactly the fourth kill the combo multiplier becomes 2, and the four stored awards
		// are paid once more through awardPointsOnly and then cleared. Later kills in the same
		// chain keep the multiplier at 2 with no further payout.
		if (comboKillChain == cKillChainComboBonusLimit)
		{
			comboMultiplier = cKillChainComboMultiplier;

			for (int i = 0; i < cKillChainComboBonusLimit; i++)
			{
				player.awardPointsOnly(lastPointsFromKills[i]);
				lastPointsFromKills[i] = 0;
			}
		}
		else if (comboKillChain > cKillChainComboBonusLimit)
			comboMultiplier = cKillChainComboMultiplier;
		else
			comboMultiplier = 1;

		// The message appears only when the multiplier changes, which within this method is the
		// step to 2 on the fourth kill.
		if (comboMultiplier != old)
		{
			if (comboMultiplier > 1)
				GameApp.gameScreen.addWorldTextMessageFixed(strComboBonusX2, -6883003, true);
		}
	}



	// player was the killer
	public void updateKillChain()
	{
		// The window is 3.0 seconds stretched by 1 + 2 x difficulty. At difficulty 0.5 it becomes
		// 6.0 seconds, and at 1.0 it becomes 9.0. The chain stops counting at 24.
		int old = scoreMultiplier;
		int timeLimit = cfpKillChainTimeLimit;
	
		if (fpDifficulty > 0)
			timeLimit = (int)(((long)timeLimit * (long)(0x00010000 + fpDifficulty * 2)) >> 16);

		if (playerKillChain < cKillChainLevel3)
			playerKillChain++;

		fpPlayerKillChainTimer = timeLimit;
		// 8, 16 and 24 kills give x2, x4 and x8. This method only ever raises the multiplier; it
		// drops back to 1 through resetKillChain.
		if (playerKillChain >= cKillChainLevel3)
			scoreMultiplier = cKillChainMultiplier3;
		else if (playerKillChain >= cKillChainLevel2)
			scoreMultiplier = cKillChainMultiplier2;
		else if (playerKillChain >= cKillChainLevel1)
			scoreMultiplier = cKillChainMultiplier1;
		else
			scoreMultiplier = 1;

		// The text and the sound play only when the multiplier changes, so each tier is announced
		// once per chain.
		if (scoreMultiplier != old)
		{
			String str;
			int sfx = -1;

			// show text message if actually bigger
			if (scoreMultiplier > 1)
			{
				str = null;
				
				switch (scoreMultiplier)
				{
					case cKillChainMultiplier1:		str = strStreakBonusX2; sfx = 181; break;
					case cKillChainMultiplier2:		str = strStreakBonusX4; sfx = 182; break;
					case cKillChainMultiplier3: 	str = strStreakBonusX8; sfx = 183; break;
				}

				GameApp.gameScreen.addWorldTextMessageFixed(str, -395451, true);
			}

			if (sfx != -1)
				SoundBank.sfxPlay(sfx, false, 100, 0);
		}
	}


	public void resetKillChain()
	{
		fpPlayerKillChainTimer = 0;
		playerKillChain = 0;
		scoreMultiplier = 1;
	}


	/**
	 * Counts down by the frame time, and clears the chain and the multiplier once the timer
	 * reaches zero.
	 */
	public void updateKillChainTimer()
	{
		fpPlayerKillChainTimer -= GameApp.fp_deltatime;

		if (fpPlayerKillChainTimer <= 0)
			resetKillChain();
	}


	public void resetComboChain()
	{
		fpComboKillChainTimer = 0;
		comboKillChain = 0;
		comboMultiplier = 1;
	}


	public void updateComboKillChainTimer()
	{
		fpComboKillChainTimer -= GameApp.fp_deltatime;

		if (fpComboKillChainTimer <= 0)
			resetComboChain();
	}


	// records the score and returns true (clearing the streak) once a big enough streak is reached
	public boolean updateScoreStreak(int score)
	{
		// Logs the score in the current slot and moves the write index on, wrapping from 31 back
		// to 0.
		scoreTimeStamps[nextScoreStreakIndex] = gameTime;
		scoreStreak[nextScoreStreakIndex] = score;
		int oldIndex = nextScoreStreakIndex;
		nextScoreStreakIndex = (nextScoreStreakIndex + 1) & cScoreTimeMask;

		// loop backwards through score list searching for score within range
		int idx = oldIndex;
		// Walks backward from the newest entry over at most all 32 slots, summing the positive
		// scores logged within the last 3000 ms. Empty slots (timestamp 0) are skipped. The first
		// entry older than the window ends the walk, since the entries behind it are older still.
		int total = 0;
		int numFound = 0;
		int t;
		do
		{
			t = scoreTimeStamps[idx];
			if (t > 0)
			{
				if ((gameTime - t) <= cStreakTimeLimitMillis)
				{
					int s = scoreStreak[idx];
					if (s > 0)
					{
						total += s;
						numFound++;
					}
				}
				else 										// have reached point outside time limit so no need to search further
					break;
			}
			idx = (idx - 1) & cScoreTimeMask;

		} while (idx != oldIndex);

		// Sounds play only during gameplay. A total over 1000 triggers a ship voice line, and the
		// loop picks the highest of the 500, 1000 and 2000 limits reached.
		if ((gameState == eStateGameplay))
		{
			// say "firing" vox if streak total is high enough
			if (total > cStreakMinScoreForShipVox)
				GameSoundManager.playRandomShipStreakVox();

			// see if we're at total high enough to play streak sfx
			for (int i = cStreakSfxLimits.length - 1; i >= 0; i--)
			{
				if (total >= cStreakSfxLimits[i])
				{
					GameSoundManager.sfxPlay(cStreakSfx[i]);


					break;
				}
			}
		}

		// A streak needs a total over 1500 from more than five entries. Six scores of 300 inside
		// three seconds total 1800 and return true, and the ring is cleared so the same scores
		// cannot count twice.
		boolean resetStreak = false;
		// if time and number of kills are good
		if ((total > cStreakMinScore) && (numFound > cStreakMinKills))
		{
			resetScoreTimeStamps();
			resetStreak = true;
		}

		return resetStreak;
	}


	/**
	 * Setting every timestamp to 0 marks all slots empty for updateScoreStreak.
	 */
	public void resetScoreTimeStamps()
	{
		for (int i = 0; i < cMaxScoreTimes; i++)
		{
			scoreTimeStamps[i] = 0;
			scoreStreak[i] = 0;
		}

		nextScoreStreakIndex = 0;
	}


	/**
	 * A request for the current state is ignored, so entry actions run once per change. Every
	 * change restarts fpGameStateTime.
	 */
	public void nextGameState(int newState)
	{
		if (newState == gameState)
			return;

		gameState = newState;
		fpGameStateTime = 0;

		switch (gameState)
		{
			case eStateIntro:
				// The intro starts fully faded, and updateGameState lowers the fade to clear it.
				GameScreen.fpFullScreenFade = 0x00010000;
				GameScreen.fpGameFade = 0;
				gameSubState = eStateIntroParticleWibbling;
				fpIntroParticleSpawnTimer = 0;
				snapCamera();
				break;

			case eStateGameplay:
				break;

			// Entering the dying state starts the crash. On the last life, with fewer than three
			// uses of the extra-life save, it also offers the extra-life dialog before the
			// missions are told of the death.
			case eStateDying:
				GameScreen.fpGameFade = 0;
				gameSubState = eStateDyingSaucerCrashing;

				player.startCrashing();	// will set to be crashing if not already

				// always push xtra life if last life and haven't got maxed saves
				if ((numLives == 1) && (GameScreen.cellExtraLife.numSaveMes < 3))
					GameScreen.pushExtraLifeDialog();

				MissionManager.get().onPlayerDeath();

				break;
		}
	}

	
	/**
	 * Countdown to the next burst of intro warp effects. Entering the intro resets it to 0, so the
	 * first burst comes on the first frame.
	 */
	public int fpIntroParticleSpawnTimer; 
		
	
	/**
	 * Advances the state timer by the frame time and runs the step for the current state. When
	 * nextGameState is called partway through, the rest of that case still runs for this frame.
	 */
	public void updateGameState()
	{
		int dt = GameApp.fp_deltatime;

		fpGameStateTime += dt;

		switch (gameState)
		{
		case eStateIntro:
			
			switch (gameSubState)
			{
				case eStateIntroParticleWibbling:

					// Lowering the fade by rate x dt takes it from 1.0 to 0 over cfpIntroFadeTime.
					GameScreen.fpFullScreenFade -= (int)(((long)cfpIntroFadeRate * (long)dt) >> 16);
					if (GameScreen.fpFullScreenFade <= 0)
						GameScreen.fpFullScreenFade = 0;

					fpIntroParticleSpawnTimer -= dt;
					if (fpIntroParticleSpawnTimer <= 0)
					{
						// 0x1000 is one sixteenth of a second, so four warp effects are added at
						// the player about sixteen times a second.
						fpIntroParticleSpawnTimer = 0x00001000;
						GameScreen.effects.create(Effects.ePresetWarpIntro, 1, player.fpPos, 0x00010000);
						GameScreen.effects.create(Effects.ePresetWarpIntro, 1, player.fpPos, 0x00010000);
						GameScreen.effects.create(Effects.ePresetWarpIntro, 1, player.fpPos, 0x00010000);
						GameScreen.effects.create(Effects.ePresetWarpIntro, 1, player.fpPos, 0x00010000);
					}

					// After 1.0 second the intro hands over to gameplay, plays a ship voice line
					// and gives the start shield of 5.0.
					if (fpGameStateTime > 0x00010000)
					{
						GameScreen.fpFullScreenFade = 0;
						nextGameState(eStateGameplay);
						GameSoundManager.playShipVox(51, true);
						player.awardShieldPowerUp(cfpPlayerStartShieldTime, false);
					}

					break;
			}

			// Spawners and objects keep running during the intro, but the player's movement
			// control is not updated.
			spawnerManager.process();
			updateGameObjects();

			

			break;

		case eStateGameplay:
			spawnerManager.process();

			updatePlayerMovement();

			updateGameObjects();

			// update sound FX
			GameLogic.gameSoundManager.process();
			
			break;

		case eStateDying:
			
			switch (gameSubState)
			{
				case eStateDyingSaucerCrashing:

				{
					updatePlayerCrashing();
					
					updateGameObjects();

					int fpAppearTime;

					// The wait before the outcome is 4.0 seconds on the last life and 1.5
					// otherwise, measured in crash-state time.
					if (numLives <= 1)
						fpAppearTime = GameLogic.cfpGameOverMenuAppearTime;
					else
						fpAppearTime = GameLogic.cfpGameOverRespawnTime;

					// The wait is only checked once the ship has exploded or is warping.
					if ((player.crashState == ObjPlayer.eCrashExploded) || (player.crashState == ObjPlayer.eCrashWarping))
					{
						TiledLevel tiledLevel = GameScreen.tiledLevel;
						if (tiledLevel.fpCameraZoomScale > 0x00008000)
						{
							
						}
						
						
						if (player.fpCrashStateTime >= fpAppearTime)
						{
							// A life is spent here. Reaching zero moves to the game-over menu;
							// otherwise the ship revives, an extra-life power-up is used up and
							// gameplay resumes.
							numLives--;
		                    GameApp.gameScreen.refreshLifeCounter();

							if (numLives == 0)
							{
								gameSubState = eStateDyingGameOverMenu;

								scoringLocked = true;

								// On game over, audio stops and scoring is locked. A score above
								// FrontEnd.bestScore is passed to publishScoreOnFb before the
								// game-over dialog is pushed.
								GameLogic.gameSoundManager.musicStop();
								GameLogic.gameSoundManager.sfxStopAll(32768);
								
								// highscore publication
								if (playerScore > FrontEnd.bestScore)
									GameApp.instance.publishScoreOnFb(playerScore);

								GameScreen.pushGameOverDialog();

								GameScreen.fpFullScreenFade = 0x00010000;
							}
							else
							{
								GameScreen.fpFullScreenFade = 0;
								GameScreen.fpGameFade = 0;
								player.comeBackToLife();
								ScreenUpgrades.usedPowerup(ScreenUpgrades.ePowerupExtraLives);
								nextGameState(eStateGameplay);
							}
						}
						else if (player.fpCrashStateTime >= (fpAppearTime - 0x00020000))
						{
							// In the last 2.0 seconds before the outcome on the last life, the
							// game fade rises at half the time elapsed in that span. With a 4.0
							// wait, 3.0 seconds in gives (3.0 - 2.0) / 2 = 0.5, and the fade
							// reaches 1.0 at 4.0.
							if (numLives == 1)
								GameScreen.fpGameFade = (player.fpCrashStateTime - (fpAppearTime - 0x00020000)) >> 1;
							else
								GameScreen.fpGameFade = 0;
						}
					}
					}

					break;

				case eStateDyingGameOverMenu:

					if (GameScreen.fpGameFade < cfpGameOverFadeAmount)
					{
						GameScreen.fpGameFade += dt;
						GameScreen.fpGameFade = GameScreen.fpGameFade < cfpGameOverFadeAmount ? GameScreen.fpGameFade : cfpGameOverFadeAmount;
					}

					// During the game-over sequence the full-screen fade falls by the frame time,
					// stopping at 0.
					if (GameScreen.isGameOverSeq)
						GameScreen.fpFullScreenFade = (GameScreen.fpFullScreenFade - dt) < 0 ? 0 : GameScreen.fpFullScreenFade - dt;
					break;
			}
			break;
		}
	}





	/**
	 * Clamps progress to 0..1000 and sets difficulty in steps: 0 up to 150, 0.25 below the
	 * midpoint of 325, 0.5 from there up to 499, and 1.0 from 500 on.
	 */
	public void incProgress(int inc)
	{
		progress += inc;
		progress = (progress < 0) ? 0 : ((progress > cProgressMax) ? cProgressMax : progress);

		if (progress <= cProgressEasy)
			fpDifficulty = 0;
		else if (progress >= cProgressHard)
			fpDifficulty = 0x00010000;
		else
		{
			int val = progress < cProgressHard ? progress : cProgressHard;

			if (val < ((cProgressEasy + cProgressHard) >> 1))
				fpDifficulty = 0x00004000;
			else
				fpDifficulty = 0x00008000;
		}

		// From progress 250 the damage multiplier rises with t = (progress - 250) / 750, clamped
		// to 0..1.0 and passed to linearInterpolate with the range 1.0 to 3.0. Progress 625 gives
		// t = 0.5. Below 250 the multiplier is left as it is.
		if (progress >= cProgressDamageInc0)
		{
			int t = ((progress - cProgressDamageInc0) << 16) / (cProgressDamageInc1 - cProgressDamageInc0);

			if (t < 0)
				t = 0;
			else if (t > 0x00010000)
				t = 0x00010000;

			fpDamageMultiplier = FixedPoint.linearInterpolate(t, 0x00010000, cfpMaxDamageMultiplier);
		}
	}


	/**
	 * Vibrates at most once per 500 ms, and the timer moves only when a vibration is actually
	 * sent.
	 */
	public void vibrateAtPos(int[] pos, int amount)
	{
		// only vibrate if have elapsed enough time
		if ((gameTime - lastVibrateTime) >= cMinRepeatVibrateTimeMillis) 
		{
			tempPos[0] = TiledLevel.fpGameCameraX;
			tempPos[1] = TiledLevel.fpGameCameraY;
			int d = VecMath.dist2d(pos, tempPos);
			int r = 0x00400000;					// beyond this distance, vibration will be 0
			if (d < r)
			{
				// Strength falls linearly with distance from the camera, reaching 0 at 64.0. An
				// event 32.0 away vibrates at half the amount.
				int s = 0x00010000 - (int)(((long)d << 16) / r);
				FrontEnd.vibrate((amount * s) >> 16);
				lastVibrateTime = gameTime;
			}
		}
	}


	public boolean isGameOverPaused()
	{
		return false;
	}

	
	public boolean isForcedAbductionEnabled(int objClass)
	{
		// True when bit objClass of the forced-abduction mask is set.
		long bit = (1L << objClass);
		return (forceAbductClasses & bit) != 0;
	}
	
	/**
	 * A flag value of -1 makes the call do nothing. Turning on replaces the whole mask with the
	 * given flags, and turning off clears the whole mask, not just those bits. Matching live
	 * objects are marked as temporarily abductable or not. If the player is holding an object that
	 * is not a target while the chain is not down, the grab is aborted at once.
	 */
	public void setForcedAbduction(long objClassFlags, boolean on)
	{
		if (objClassFlags != -1)
		{
			if (on)
				forceAbductClasses = objClassFlags;
			else
				forceAbductClasses = 0;

			Vector v = world.vecObjectList;
			GameObj obj;
			int n = v.size();
			for (int i = 0; i < n; i++)
			{
				obj = (GameObj)v.elementAt(i);
				if (((1L << obj.objClass) & objClassFlags) != 0)
					obj.setTempAbductable(on);
			}

			// if isn't abduction target and player is grabbing it
			if ((player.grabbedObj != null) && (player.chainState != ObjPlayer.eChainStateDown) && !player.grabbedObj.isAbductionTarget)
				player.abductAbort();	// force immediate drop
		}
	}


	public boolean isForcedKillEnabled(int objClass, int objSubType)
	{
		// A subtype mask of -1 is a wildcard that matches every subtype.
		boolean objClassMatches = ((1L << objClass) & forceKillClasses) != 0;
		boolean subTypeMatch = (forceKillSubTypes == -1) || (((1L << objSubType) & forceKillSubTypes) != 0);

		return objClassMatches && subTypeMatch;
	}

	
	/**
	 * The same -1 rule applies to the class flags. A subtype flag of -1 is stored as the wildcard
	 * whether turning on or off. Each matching live object gets its kill flag set and its
	 * abduction target cleared with -1.
	 */
	public void setForcedKill(long objClassFlags, long objSubTypeFlags, boolean on)
	{
		if (objClassFlags != -1)
		{
			if (on)
				forceKillClasses = objClassFlags;
			else
				forceKillClasses = 0;

			if (objSubTypeFlags == -1)
				forceKillSubTypes = -1;
			else if (on)
				forceKillSubTypes = objSubTypeFlags;
			else
				forceKillSubTypes = 0;

			Vector v = world.vecObjectList;
			GameObj obj;
			int n = v.size();
			for (int i = 0; i < n; i++)
			{
				obj = (GameObj)v.elementAt(i);

				boolean objClassMatches = (objClassFlags == -1) || (((1L << obj.objClass) & objClassFlags) != 0);
				boolean subTypeMatch = (objSubTypeFlags == -1) || (((1L << obj.subType) & objSubTypeFlags) != 0);

				if (objClassMatches && subTypeMatch)
				{
					obj.setKillTarget(on);

					// if object to be killed, make sure it's not listed as abductable!
					obj.setAbductionTarget(-1);
				}
			}
		}
	}

	
	public void clearAllForcedAbduction()
	{
		forceAbductClasses = 0;
	}

	public void clearAllForcedKill()
	{
		forceKillClasses = 0;
		forceKillSubTypes = 0;
	}

	
	public void addRescuedAlien()
	{
		numRescuedAliens++;
	}


	/**
	 * -1 stands for no object. getObjFromSaveIndex treats any other value as a position in
	 * world.vecObjectList.
	 */
	public static int getObjSaveIndex(GameObj obj)
	{
		if (obj == null)
			return -1;
		
		return obj.allocIndex;
	}

	/**
	 * Negative indices map back to null. Any other index is looked up directly in
	 * world.vecObjectList.
	 */
	public static GameObj getObjFromSaveIndex(int idx)
	{
		if (idx < 0)
			return null;

		Vector v = world.vecObjectList;
		return (GameObj)v.elementAt(idx);
	}
	

	/**
	 * Writes the session in a fixed order that loadState reads back field for field, so a field
	 * added here needs a matching read at the same point there. An exception from any write ends
	 * saving at that point and is not reported to the caller.
	 */
	public void saveState(DataOutputStream outputStream)
	{
		try
		{
			// game state
			outputStream.writeInt(FrontEnd.level);
			outputStream.writeInt(FrontEnd.startArea);
			outputStream.writeInt(gameFrames);
			outputStream.writeInt(playerScore);
			outputStream.writeInt(playerCrystals);
			for (int i = 0; i < playerCrystalCount.length; i++)
				outputStream.writeInt(playerCrystalCount[i]);

			outputStream.writeInt(numRescuedAliens);
			outputStream.writeInt(scoringLocked ? 1 : 0);
			outputStream.writeInt(scoreMultiplier);
			outputStream.writeInt(playerKillChain);
			outputStream.writeInt(fpPlayerKillChainTimer);

			outputStream.writeInt(numLives);
			outputStream.writeInt(progress);
			outputStream.writeInt(fpDifficulty);
			outputStream.writeInt(fpDamageMultiplier);
		
			outputStream.writeInt(comboMultiplier);
			outputStream.writeInt(comboKillChain);
			outputStream.writeInt(fpComboKillChainTimer);
			
			// visible rects and camera offsets
			GameApp.outputStreamWriteIntArray(outputStream, rectVisible);
			GameApp.outputStreamWriteIntArray(outputStream, rectCullSpawner);
			GameApp.outputStreamWriteIntArray(outputStream, rectActivateSpawner);
			GameApp.outputStreamWriteIntArray(outputStream, rectVisibleActual);
			outputStream.writeInt(fpCameraFocusXOffset);
			outputStream.writeInt(fpCameraFocusYOffset);
			outputStream.writeInt(fpCameraClampYOffset);

			outputStream.writeInt(fpScreenShakeAmount);
			outputStream.writeInt(gameState);
			outputStream.writeInt(gameSubState);
			outputStream.writeInt(fpGameStateTime);

			outputStream.writeLong(forceAbductClasses);

			// helicopter cam
			outputStream.writeInt(updateCameraForHelicopter ? 1 : 0);
			GameApp.outputStreamWriteIntArray(outputStream, helicopterPosition);

			
			// object save indices set up so can save world data etc which has references to
			// objects
			world.refreshGameObjList();
			world.setSaveIndices();

			// Object data is written before the manager and world state, whose saved references
			// depend on the indices just assigned.
			world.saveObjectsFirstPass(outputStream);

			spawnerManager.saveState(outputStream);
			roadManager.saveState(outputStream);
			planeManager.saveState(outputStream);
			world.saveState(outputStream);

			MissionManager.get().saveState(outputStream);
		}
		catch (Exception e)
		{

		}
	}
	
	/**
	 * Reads the fields in the order saveState wrote them, then restores the object data and
	 * manager state and refreshes the score and crystal text.
	 */
	public void loadState(DataInputStream inputStream)
	{
		// The previous level and start area are kept so that a failed load can restore them before
		// newGame, which uses them to build the fresh game.
		int prevLevel = FrontEnd.level;
		int prevStartArea = FrontEnd.startArea;
		try
		{
			// game state
			FrontEnd.level = inputStream.readInt();
			FrontEnd.startArea = inputStream.readInt();
			gameFrames = inputStream.readInt();
			playerScore = inputStream.readInt();
			playerCrystals = inputStream.readInt();
			for (int i = 0; i < playerCrystalCount.length; i++)
				playerCrystalCount[i] = inputStream.readInt();
			numRescuedAliens = inputStream.readInt();
			scoringLocked = inputStream.readInt() != 0;
			scoreMultiplier = inputStream.readInt();
			playerKillChain = inputStream.readInt();
			fpPlayerKillChainTimer = inputStream.readInt(); 

			numLives = inputStream.readInt();
			progress = inputStream.readInt();
			fpDifficulty = inputStream.readInt();
			fpDamageMultiplier = inputStream.readInt();
		
			comboMultiplier = inputStream.readInt();
			comboKillChain = inputStream.readInt();
			fpComboKillChainTimer = inputStream.readInt();
			
			GameApp.inputStreamReadIntArray(inputStream, rectVisible);
			GameApp.inputStreamReadIntArray(inputStream, rectCullSpawner);
			GameApp.inputStreamReadIntArray(inputStream, rectActivateSpawner);
			GameApp.inputStreamReadIntArray(inputStream, rectVisibleActual);
			fpCameraFocusXOffset = inputStream.readInt();
			fpCameraFocusYOffset = inputStream.readInt();
			fpCameraClampYOffset = inputStream.readInt();

			fpScreenShakeAmount = inputStream.readInt();
			gameState = inputStream.readInt();
			gameSubState = inputStream.readInt();
			fpGameStateTime = inputStream.readInt();

			forceAbductClasses = inputStream.readLong();

			// helicopter cam	
			updateCameraForHelicopter = inputStream.readInt() != 0;
			GameApp.inputStreamReadIntArray(inputStream, helicopterPosition);

			world.loadObjectsFirstPass(inputStream);

			spawnerManager.loadState(inputStream);
			roadManager.loadState(inputStream);
			planeManager.loadState(inputStream);
			world.loadState(inputStream);

			MissionManager.get().loadState(inputStream);

			GameApp.gameScreen.setScoreText(playerScore);
			GameApp.gameScreen.setCrystalsText(playerCrystals);		
		}
		catch (Exception e)
		{
			// a partial load leaves mixed state, so start a clean game instead
			FrontEnd.level = prevLevel;
			FrontEnd.startArea = prevStartArea;
			newGame();
			
		}
	}

	// UTILITY
	public static String formatNumber(int n)
	{
		String s;
		// Splits off three digits at a time from the right, padding inner groups to three digits
		// with GameApp.formatNumber. 1234567 becomes ",567", then ",234,567", then "1,234,567".
		if (n == 0)
			s = "0";
		else
		{
			s = "";

			int r;
			while (n > 0)
			{
				r = n % 1000;
				if (n >= 1000)
					s = "," + GameApp.formatNumber(r, 3, '0') + s;
				else
					s = r + s;
				n = (n - r) / 1000;
			}
		}
		return s;
	}

	public boolean canSave()
	{
		// Saving is allowed during gameplay, and while dying up to the game-over menu.
		return (((gameState == eStateGameplay) || ((gameState == eStateDying) && (gameSubState != eStateDyingGameOverMenu))));
	}

}
