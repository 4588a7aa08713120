package com.elvalia.game;

import com.elvalia.grabatron1.R;
import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.lib.sys.VecMath;
import com.elvalia.platform.system.Host;
import com.elvalia.platform.system.SoundBank;

/**
 * Game side of the sound: hands the music and effect files to SoundBank, places effects played by
 * objects by their distance from the player, keeps the looping sounds of objects alive, and picks
 * the ship's voice lines. Sound and music indices are positions in cMusicFiles and cSfxFiles.
 */
public class GameSoundManager
{
	// The tune the game plays (0 is the front end's, 2 the game over tune; FrontEnd plays those)
	private static final int eMusicGame				= 1;

	/**
	 * Effects heard within this distance of the player play at full volume, and fade out to
	 * nothing at cfpSfxSilentDist.
	 */
	private static final int cfpSfxFullVolumeDist	= FixedPoint.stringToFP("24");
	private static final int cfpSfxSilentDist		= FixedPoint.stringToFP("64");

	/**
	 * Looping sounds fade in when they start and fade out once no object asks for them.
	 */
	private static final int cfpLoopFadeTime		= FixedPoint.stringToFP("0.25");

	/**
	 * A ship voice line that does not interrupt plays only once this long has passed since the
	 * last line.
	 */
	private static final int cfpShipVoxMinGap		= FixedPoint.stringToFP("3");

	/**
	 * Music tracks. 3 and 4 (the ambience) are handed to SoundBank but no caller asks for them.
	 */
	private static final int[] cMusicFiles =
	{
		R.raw.menumusic,                           // 0
		R.raw.gamemusic,                           // 1
		R.raw.gameover,                            // 2
		R.raw.ambience_country,                    // 3
		R.raw.ambience_desert,                     // 4
	};

	/**
	 * Sound effects. Indices without a sound of their own hold the button click.
	 */
	private static final int[] cSfxFiles =
	{
		R.raw.button,                              // 0
		R.raw.explosion_large,                     // 1
		R.raw.explosion_medium,                    // 2
		R.raw.explosion_small,                     // 3
		R.raw.impact_building_knock_01,            // 4
		R.raw.fire_loop,                           // 5
		R.raw.splat,                               // 6
		R.raw.impact_bodycrush_01,                 // 7
		R.raw.impact_bodyonground_01,              // 8
		R.raw.button,                              // 9
		R.raw.impact_stone_01,                     // 10
		R.raw.impact_stone_02,                     // 11
		R.raw.impact_rockonground_medium,          // 12
		R.raw.impact_rockonground_large,           // 13
		R.raw.impact_rockonground_small,           // 14
		R.raw.explosion_giant,                     // 15
		R.raw.button,                              // 16
		R.raw.impact_vehiclecrashonvehicle_01,     // 17
		R.raw.impact_vehiclecrashbuilding_01,      // 18
		R.raw.impact_vehicledroponvehicle_01,      // 19
		R.raw.button,                              // 20
		R.raw.rocketlauncher_01,                   // 21
		R.raw.army_shooting_01,                    // 22
		R.raw.army_shooting_02,                    // 23
		R.raw.army_shooting_03,                    // 24
		R.raw.missilelauncher_01,                  // 25
		R.raw.button,                              // 26
		R.raw.ship_claw_extend_start,              // 27
		R.raw.ship_claw_extend_stop,               // 28
		R.raw.ship_claw_retract_start,             // 29
		R.raw.ship_claw_retract_stop,              // 30
		R.raw.ship_clawgrab_metal_01,              // 31
		R.raw.button,                              // 32
		R.raw.ship_clawgrab_stone_01,              // 33
		R.raw.button,                              // 34
		R.raw.ship_explode_01,                     // 35
		R.raw.ship_hardobject_knock_01,            // 36
		R.raw.ship_softobject_crash_01,            // 37
		R.raw.ship_lowenergy_alert,                // 38
		R.raw.ship_levelup,                        // 39
		R.raw.ship_energy_regain,                  // 40
		R.raw.powerup_pickup,                      // 41
		R.raw.health_up_01,                        // 42
		R.raw.pickup_powerclaw,                    // 43
		R.raw.button,                              // 44
		R.raw.army_successful_hit01,               // 45
		R.raw.army_successful_hit02,               // 46
		R.raw.ship_vox_death,                      // 47
		R.raw.ship_vox_hurt_01,                    // 48
		R.raw.ship_vox_crush,                      // 49
		R.raw.ship_vox_run,                        // 50
		R.raw.ship_vox_readyprobe,                 // 51
		R.raw.pistol_01,                           // 52
		R.raw.shotgun_01,                          // 53
		R.raw.button,                              // 54
		R.raw.police_shooting_01,                  // 55
		R.raw.police_shooting_02,                  // 56
		R.raw.police_into_radio_01,                // 57
		R.raw.police_into_radio_02,                // 58
		R.raw.billboard_rip,                       // 59
		R.raw.bullet_impact_01,                    // 60
		R.raw.bullet_impact_02,                    // 61
		R.raw.button,                              // 62
		R.raw.casino,                              // 63
		R.raw.menu_button,                         // 64
		R.raw.button,                              // 65
		R.raw.electric_shock_loop,                 // 66
		R.raw.button,                              // 67
		R.raw.button,                              // 68
		R.raw.button,                              // 69
		R.raw.glass_bottle_smash_01,               // 70
		R.raw.goat_thrown,                         // 71
		R.raw.goat_01,                             // 72
		R.raw.cow_thrown,                          // 73
		R.raw.helicopter,                          // 74
		R.raw.impact_softobject_metal_01,          // 75
		R.raw.generic_vehicle_01,                  // 76
		R.raw.generic_vehicle_02,                  // 77
		R.raw.vehicle_fighterjet,                  // 78
		R.raw.button,                              // 79
		R.raw.neon_rip,                            // 80
		R.raw.pig_01,                              // 81
		R.raw.cow_01,                              // 82
		R.raw.button,                              // 83
		R.raw.power_station,                       // 84
		R.raw.ship_clawgrab_soft_01,               // 85
		R.raw.button,                              // 86
		R.raw.impact_softobject_stone_01,          // 87
		R.raw.tank_drive,                          // 88
		R.raw.tank_01,                             // 89
		R.raw.tank_turret,                         // 90
		R.raw.civilian_male_falling_01,            // 91
		R.raw.civilian_male_lookingup_01,          // 92
		R.raw.civilian_male_lookingup_02,          // 93
		R.raw.civilian_male_run_01,                // 94
		R.raw.civilian_male_run_02,                // 95
		R.raw.civilian_male_pickedup_01,           // 96
		R.raw.civilian_male_pickedup_02,           // 97
		R.raw.civilian_male_run_aargh01,           // 98
		R.raw.civilian_male_sucked_into_ufo,       // 99
		R.raw.button,                              // 100
		R.raw.tank_drop_01,                        // 101
		R.raw.button,                              // 102
		R.raw.button,                              // 103
		R.raw.civilian_female_falling_01,          // 104
		R.raw.civilian_female_lookingup_01,        // 105
		R.raw.civilian_female_lookingup_02,        // 106
		R.raw.civilian_female_run_01,              // 107
		R.raw.civilian_female_pickedup_01,         // 108
		R.raw.civilian_female_pickedup_02,         // 109
		R.raw.civilian_female_sucked_in_01,        // 110
		R.raw.button,                              // 111
		R.raw.button,                              // 112
		R.raw.button,                              // 113
		R.raw.button,                              // 114
		R.raw.button,                              // 115
		R.raw.button,                              // 116
		R.raw.button,                              // 117
		R.raw.button,                              // 118
		R.raw.button,                              // 119
		R.raw.button,                              // 120
		R.raw.button,                              // 121
		R.raw.button,                              // 122
		R.raw.button,                              // 123
		R.raw.button,                              // 124
		R.raw.button,                              // 125
		R.raw.ship_suction,                        // 126
		R.raw.button,                              // 127
		R.raw.button,                              // 128
		R.raw.impact_building_damage_01,           // 129
		R.raw.button,                              // 130
		R.raw.button,                              // 131
		R.raw.impact_building_collapse_01,         // 132
		R.raw.button,                              // 133
		R.raw.button,                              // 134
		R.raw.button,                              // 135
		R.raw.button,                              // 136
		R.raw.button,                              // 137
		R.raw.redneck_pickedup_by_ufo,             // 138
		R.raw.redneck_run,                         // 139
		R.raw.redneck_confused,                    // 140
		R.raw.redneck_taunt,                       // 141
		R.raw.button,                              // 142
		R.raw.ship_hardobject_crash_01,            // 143
		R.raw.scrape_01,                           // 144
		R.raw.farmer_shooting_01,                  // 145
		R.raw.farmer_shooting_02,                  // 146
		R.raw.farmer_shooting_03,                  // 147
		R.raw.pig_thrown,                          // 148
		R.raw.pig_01,                              // 149
		R.raw.farmer_pickedup_by_ufo,              // 150
		R.raw.button,                              // 151
		R.raw.button,                              // 152
		R.raw.button,                              // 153
		R.raw.button,                              // 154
		R.raw.button,                              // 155
		R.raw.button,                              // 156
		R.raw.button,                              // 157
		R.raw.button,                              // 158
		R.raw.button,                              // 159
		R.raw.ship_vox_victory_01,                 // 160
		R.raw.ship_vox_victory_02,                 // 161
		R.raw.ship_vox_donut,                      // 162
		R.raw.ship_vox_bacon,                      // 163
		R.raw.ship_vox_boom,                       // 164
		R.raw.ship_vox_grabatron,                  // 165
		R.raw.ship_vox_burn,                       // 166
		R.raw.ship_vox_submit,                     // 167
		R.raw.ship_vox_anothervictim,              // 168
		R.raw.ship_vox_brains,                     // 169
		R.raw.ship_vox_ihunger,                    // 170
		R.raw.ship_vox_burnanate,                  // 171
		R.raw.ship_vox_laughter_01,                // 172
		R.raw.ship_vox_fools,                      // 173
		R.raw.score_big,                           // 174
		R.raw.score_massive,                       // 175
		R.raw.score_mega,                          // 176
		R.raw.ship_vox_victory_03,                 // 177
		R.raw.ship_vox_victory_04,                 // 178
		R.raw.pickup_armour,                       // 179
		R.raw.ship_impact_ground_01,               // 180
		R.raw.multiplier_01,                       // 181
		R.raw.multiplier_02,                       // 182
		R.raw.multiplier_03,                       // 183
		R.raw.crystal,                             // 184
	};

	/**
	 * Volume (percent) of each music track.
	 */
	private static final int[] cMusicVolume = { 100, 80, 100, 100, 100 };

	/**
	 * Objects ask for these every frame while they should be heard (fire, casino, helicopter,
	 * power station, tank engine, ship scrape). They loop until a frame passes without a request.
	 */
	private static final int[] cLoopingSfx = { 5, 63, 74, 84, 89, 144 };

	private static final int[] cShipVoxStreak		= { 49, 50, 172, 173 };
	private static final int[] cShipVoxAbduction	= { 167, 168, 170 };
	private static final int[] cShipVoxRandom		= { 160, 161, 177, 178 };

	// In-game music: the track FrontEnd keeps playing during the game (-1 for none), and a track
	// asked for by musicPlay that process() starts on the next game update (-1 for none).
	private static int musicCurrent = -1;
	private static int musicQueued = -1;

	// uid of the object that last played each effect, -1 when no object did
	private static int[] sfxOwnerUID = new int[cSfxFiles.length];

	// Loop requests gathered since the last process(): the loudest request wins
	private static boolean[] loopRequested = new boolean[cSfxFiles.length];
	private static int[] loopVolumeLeft = new int[cSfxFiles.length];
	private static int[] loopVolumeRight = new int[cSfxFiles.length];

	private static int shipVoxCurrent = -1;
	private static int fpShipVoxTimer = 0;

	// Volumes worked out by calcObjectVolume
	private static int volumeLeft;
	private static int volumeRight;

	//#--------------------------------------------------------------------------------------
	public GameSoundManager()
	{
		musicCurrent = -1;
		musicQueued = -1;
		shipVoxCurrent = -1;
		fpShipVoxTimer = 0;
		clearObjectSounds();
	}

	//#--------------------------------------------------------------------------------------
	/**
	 * Gives SoundBank the music and effect files and reads the effect lengths. Everything runs on
	 * the calling thread, so SoundBank.soundLoaded is set when this returns.
	 */
	public static void load()
	{
		SoundBank.musicSetFiles(cMusicFiles);
		SoundBank.sfxSetFiles(cSfxFiles);
		SoundBank.sfxGetDurations(Host.instance);
	}

	//#--------------------------------------------------------------------------------------
	/**
	 * The application is leaving the foreground. Music stops (FrontEnd starts it again once it
	 * processes) and so do the effects; objects ask again for their loops.
	 */
	public static void pause()
	{
		SoundBank.sfxSaveLoops();
		SoundBank.musicStop();
		SoundBank.sfxStopAll();
		clearObjectSounds();
	}

	//#--------------------------------------------------------------------------------------
	public static void unpause()
	{
		SoundBank.sfxRestoreLoops();
	}

	//#--------------------------------------------------------------------------------------
	/**
	 * Runs once per gameplay update, after the objects have made their requests.
	 */
	public static void process()
	{
		int dt = GameApp.fp_deltatime;

		fpShipVoxTimer = (fpShipVoxTimer - dt > 0 ? fpShipVoxTimer - dt : 0);

		// in-game music
		if (musicQueued != -1)
		{
			musicCurrent = musicQueued;
			musicQueued = -1;
		}
		else if (musicCurrent == -1 && FrontEnd.gameMusic)
		{
			musicCurrent = eMusicGame;
		}

		// object loops
		for (int i = 0; i < cLoopingSfx.length; i++)
		{
			int idx = cLoopingSfx[i];

			if (loopRequested[idx])
			{
				if (!SoundBank.sfxIsLooping(idx) || SoundBank.sfxIsFadingOut(idx))
					SoundBank.sfxPlayStereo(idx, true, loopVolumeLeft[idx], loopVolumeRight[idx], cfpLoopFadeTime);
				else
					SoundBank.sfxSetVolumeStereo(idx, loopVolumeLeft[idx], loopVolumeRight[idx]);

				loopRequested[idx] = false;
				loopVolumeLeft[idx] = loopVolumeRight[idx] = 0;
			}
			else if (SoundBank.sfxIsLooping(idx) && !SoundBank.sfxIsFadingOut(idx))
			{
				SoundBank.sfxStop(idx, cfpLoopFadeTime);
				sfxOwnerUID[idx] = -1;
			}
		}
	}

	//#--------------------------------------------------------------------------------------
	// Music
	//#--------------------------------------------------------------------------------------
	/**
	 * Asks for an in-game track; -1 stops the in-game music. Nothing is asked for while the music
	 * option is off.
	 */
	public static void musicPlay(int idx)
	{
		if (idx == -1)
		{
			musicCurrent = -1;
			musicQueued = -1;
		}
		else if (FrontEnd.gameMusic)
		{
			musicQueued = idx;
		}
	}

	//#--------------------------------------------------------------------------------------
	/**
	 * Stops the in-game track. A track already asked for still starts, and the game tune comes
	 * back on the next gameplay update when the music option is on.
	 */
	public static void musicStop()
	{
		musicCurrent = -1;
	}

	//#--------------------------------------------------------------------------------------
	/**
	 * Used when the music option is switched off during a game.
	 */
	public static void stopMusicAndKillQueue()
	{
		musicCurrent = -1;
		musicQueued = -1;
		SoundBank.musicStop();
	}

	//#--------------------------------------------------------------------------------------
	public static int getCurrentMusicPlaying()
	{
		return FrontEnd.gameMusic ? musicCurrent : -1;
	}

	//#--------------------------------------------------------------------------------------
	public static int getCurrentMusicVolume()
	{
		return (musicCurrent == -1) ? SoundBank.cDefaultVolume : getMusicVolume(musicCurrent);
	}

	//#--------------------------------------------------------------------------------------
	public static int getMusicVolume(int idx)
	{
		return cMusicVolume[idx];
	}

	//#--------------------------------------------------------------------------------------
	// Effects
	//#--------------------------------------------------------------------------------------
	public static void sfxPlay(int idx)
	{
		SoundBank.sfxPlay(idx, false, 100, 0);
		sfxOwnerUID[idx] = -1;
	}

	//#--------------------------------------------------------------------------------------
	/**
	 * Plays an effect at an object's position: quieter the further it is from the player, and
	 * panned to its side. A null object plays at full volume. Looping sounds are only requested
	 * here; process() starts, updates and stops them.
	 */
	public static void sfxPlayObject(GameObj obj, int idx)
	{
		calcObjectVolume(obj);

		if (isLoopingSfx(idx))
		{
			if (volumeLeft + volumeRight > loopVolumeLeft[idx] + loopVolumeRight[idx])
			{
				loopRequested[idx] = true;
				loopVolumeLeft[idx] = volumeLeft;
				loopVolumeRight[idx] = volumeRight;
				sfxOwnerUID[idx] = (obj != null) ? obj.uid : -1;
			}
			return;
		}

		if (volumeLeft == 0 && volumeRight == 0)
			return;

		SoundBank.sfxPlayStereo(idx, false, volumeLeft, volumeRight, 0);
		sfxOwnerUID[idx] = (obj != null) ? obj.uid : -1;
	}

	//#--------------------------------------------------------------------------------------
	/**
	 * Stops an effect, but only if this object was the last to play it.
	 */
	public static void sfxStopObject(GameObj obj, int idx)
	{
		if (obj == null || sfxOwnerUID[idx] != obj.uid)
			return;

		SoundBank.sfxStop(idx, 0);
		loopRequested[idx] = false;
		loopVolumeLeft[idx] = loopVolumeRight[idx] = 0;
		sfxOwnerUID[idx] = -1;
	}

	//#--------------------------------------------------------------------------------------
	/**
	 * Stops every effect, fading out over fpFadeOutTime when it is above 0.
	 */
	public static void sfxStopAll(int fpFadeOutTime)
	{
		if (fpFadeOutTime > 0)
		{
			for (int i = 0; i < cSfxFiles.length; i++)
			{
				if (SoundBank.sfxIsLooping(i) || SoundBank.sfxIsPlaying(i))
					SoundBank.sfxStop(i, fpFadeOutTime);
			}
		}
		else
		{
			SoundBank.sfxStopAll();
		}

		shipVoxCurrent = -1;
		clearObjectSounds();
	}

	//#--------------------------------------------------------------------------------------
	private static boolean isLoopingSfx(int idx)
	{
		for (int i = 0; i < cLoopingSfx.length; i++)
		{
			if (cLoopingSfx[i] == idx)
				return true;
		}
		return false;
	}

	//#--------------------------------------------------------------------------------------
	private static void clearObjectSounds()
	{
		for (int i = 0; i < cSfxFiles.length; i++)
		{
			sfxOwnerUID[i] = -1;
			loopRequested[i] = false;
			loopVolumeLeft[i] = loopVolumeRight[i] = 0;
		}
	}

	//#--------------------------------------------------------------------------------------
	/**
	 * Sets volumeLeft and volumeRight (percent) for a sound made by obj. The volume falls linearly
	 * from 100 at cfpSfxFullVolumeDist to 0 at cfpSfxSilentDist. A sound right of the player loses
	 * up to half of its left channel, and one left of it up to half of its right channel.
	 */
	private static void calcObjectVolume(GameObj obj)
	{
		ObjPlayer player = GameLogic.player;

		if (obj == null || player == null || obj == player)
		{
			volumeLeft = volumeRight = 100;
			return;
		}

		int fpDist = VecMath.dist2d(obj.fpPos, player.fpPos);
		int volume;
		if (fpDist <= cfpSfxFullVolumeDist)
			volume = 100;
		else if (fpDist >= cfpSfxSilentDist)
			volume = 0;
		else
			volume = (int)(100L * (cfpSfxSilentDist - fpDist) / (cfpSfxSilentDist - cfpSfxFullVolumeDist));

		// pan: -1.0 far left .. 1.0 far right
		int fpDx = obj.fpPos[0] - player.fpPos[0];
		int fpPan = (int)(((long)fpDx << 16) / cfpSfxSilentDist);
		fpPan = (fpPan < -65536) ? -65536 : ((fpPan > 65536) ? 65536 : fpPan);

		volumeLeft = volumeRight = volume;
		if (fpPan > 0)
			volumeLeft -= (int)(((long)volume * fpPan) >> 17);
		else
			volumeRight -= (int)(((long)volume * -fpPan) >> 17);
	}

	//#--------------------------------------------------------------------------------------
	// Ship voice
	//#--------------------------------------------------------------------------------------
	/**
	 * Only one voice line plays at a time. An interrupting line cuts off the one playing; any other
	 * line plays only when no line is playing and cfpShipVoxMinGap has passed since the last.
	 */
	public static void playShipVox(int idx, boolean interrupt)
	{
		if (!interrupt)
		{
			if (fpShipVoxTimer > 0)
				return;
			if (shipVoxCurrent != -1 && SoundBank.sfxIsPlaying(shipVoxCurrent))
				return;
		}
		else if (shipVoxCurrent != -1 && shipVoxCurrent != idx)
		{
			SoundBank.sfxStop(shipVoxCurrent, 0);
		}

		SoundBank.sfxPlay(idx, false, 100, 0);
		shipVoxCurrent = idx;
		fpShipVoxTimer = cfpShipVoxMinGap;
	}

	//#--------------------------------------------------------------------------------------
	public static void playRandomShipStreakVox()
	{
		playShipVox(cShipVoxStreak[GameLogic.randRange(0, cShipVoxStreak.length - 1)], false);
	}

	//#--------------------------------------------------------------------------------------
	public static void playRandomShipAbductionVox()
	{
		playShipVox(cShipVoxAbduction[GameLogic.randRange(0, cShipVoxAbduction.length - 1)], false);
	}

	//#--------------------------------------------------------------------------------------
	public static int getRandomShipVox()
	{
		return cShipVoxRandom[GameLogic.randRange(0, cShipVoxRandom.length - 1)];
	}

	//#--------------------------------------------------------------------------------------
	// Characters
	//#--------------------------------------------------------------------------------------
	public static void civilianSpotting(ObjHuman obj)
	{
		sfxPlayObject(obj, obj.isMale ? GameLogic.randRange(92, 93) : GameLogic.randRange(105, 106));
	}

	//#--------------------------------------------------------------------------------------
	/**
	 * A man with the claw close by screams instead of his usual running cry.
	 */
	public static void civilianRunning(ObjHuman obj, boolean clawClose)
	{
		if (obj.isMale)
			sfxPlayObject(obj, clawClose ? 98 : GameLogic.randRange(94, 95));
		else
			sfxPlayObject(obj, 107);
	}

	//#--------------------------------------------------------------------------------------
	public static void redneckSpotting(GameObj obj)
	{
		sfxPlayObject(obj, 141);
	}

	//#--------------------------------------------------------------------------------------
	public static void redneckRunning(GameObj obj)
	{
		sfxPlayObject(obj, GameLogic.randRange(139, 140));
	}

	//#--------------------------------------------------------------------------------------
	/**
	 * Farmers (class 9) and policemen (class 13) have their own shots; everyone else sounds like
	 * the army.
	 */
	public static void soldierShooting(GameObj obj)
	{
		int idx;
		switch (obj.objClass)
		{
			case 9:
				idx = GameLogic.randRange(145, 147);
				break;

			case 13:
				idx = GameLogic.randRange(55, 56);
				break;

			default:
				idx = GameLogic.randRange(22, 24);
				break;
		}
		sfxPlayObject(obj, idx);
	}

	//#--------------------------------------------------------------------------------------
	/**
	 * A shot has hit the player. A null object plays at full volume.
	 */
	public static void soldierSuccess(GameObj obj)
	{
		sfxPlayObject(obj, GameLogic.randRange(45, 46));
	}

	//#--------------------------------------------------------------------------------------
	public static void energyBallCollected()
	{
		sfxPlay(40);
	}
}
