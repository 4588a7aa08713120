/*
 * Plays music through one MediaPlayer and sound effects through a SoundPool, all as static state
 * keyed by the index into the arrays given to musicSetFiles and sfxSetFiles. sfxSetFiles must run
 * before the sfx calls: it builds the pool and the per-effect arrays and sets soundLoaded, which
 * most sfx methods check first. Each effect holds one stream ID, where 0 means no live stream.
 * process, called each frame, advances play timers filled in by sfxGetDurations and steps fades in
 * and out. Volumes are integer percents, and times and rates are 16.16 fixed point.
 */
package com.elvalia.platform.system;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class SoundBank {
	private static final int channelLeft = 0;
	private static final int channelRight = 1;
	private static final int channelNum = 2;
	
	private static SoundBank instance = null;
	
	public static final int cNumSFXStreams = 8;
	/**
	 * A volume of 100 maps to gain 1.0 and 50 maps to gain 0.5.
	 */
	public static final int cDefaultVolume = 100;	// * 100
	
	public static boolean soundEnabled = true;
	public static boolean soundLoaded = false;  // Indicates if the sound effects have been set up
	
	private static MediaPlayer musicPlayer;
	private static SoundPool sfxPool;
	
	private static int[] musicFiles;
	private static int[] sfxFiles;
	
	private static int musicNumFiles = 0;
	private static int musicVolume;		// * 100
	private static int musicCurrent = -1;	// Currently loaded track (index into musicFiles)
	private static boolean musicPaused;		// -- NOT USED
	private static boolean musicLooping;	// -- NOT USED
	
	private static int sfxNumFiles = 0;
	
	private static int[] sfxStreamID;
	private static int[] sfxSoundID;
	private static int[][] sfxVolume;	// * 100 (Left/Right)
	/**
	 * 1 << 16 = 65536 plays at normal speed and 32768 plays at half speed.
	 */
	private static int[] sfxRate;		// * 2^16
	private static boolean[] sfxPaused;
	private static boolean[] sfxLooping;
	private static boolean[] sfxSavedLooping;	// Used when saving and restoring SFX loop states
	private static int sfxSavedLoopsCallCount = 0;
	private static int[] sfxFadeTimeTotal;		// Fixed-point time, 0 = no fade
	private static int[] sfxFadeTimeCurrent;
	private static boolean[] sfxFadingOut;		// Used to determine if currently fading-in or fading-out (of stopping)
	
	// SFX polled callback handling
	private static int[] sfxPlayDuration;	// length of each sound in fixed-point seconds
	private static int[] sfxPlayTimer;		// current time since played
	private static boolean[] sfxPlaying;	// whether sfx was playing last tick or not

	/**
	 * Only records the track IDs and resets state; musicCurrent becomes -1, so nothing loads until
	 * musicPlay asks for a track.
	 */
	public static void musicSetFiles(int[] audioFiles) {
		if(instance == null)
			instance = new SoundBank();
		
		musicFiles = audioFiles;

        musicVolume = cDefaultVolume;
        musicCurrent = -1;
        musicPaused = false;
        musicLooping = false;

		musicNumFiles = audioFiles.length;
		for(int i=0; i<musicNumFiles; i++) {
		}
	}
	
	/**
	 * Builds a pool for up to eight streams at once and arrays sized to the effect count.
	 * SoundPool loads in the background, so an effect may not be ready the first time it is
	 * played.
	 */
	public static void sfxSetFiles(int[] audioFiles) {
		if(instance == null)
			instance = new SoundBank();
		
		int i;
		
		sfxFiles = audioFiles;
		sfxNumFiles = audioFiles.length;
		
		// Set up pool and arrays
        sfxPool = new SoundPool(cNumSFXStreams, AudioManager.STREAM_MUSIC, 0);
        sfxStreamID = new int[sfxNumFiles];
        sfxSoundID = new int[sfxNumFiles];
        sfxVolume = new int[sfxNumFiles][channelNum];
        sfxRate = new int[sfxNumFiles];
        sfxPaused = new boolean[sfxNumFiles];
        sfxLooping = new boolean[sfxNumFiles];
        sfxSavedLooping = new boolean[sfxNumFiles];
        sfxFadeTimeTotal = new int[sfxNumFiles];
        sfxFadeTimeCurrent = new int[sfxNumFiles];
        sfxFadingOut = new boolean[sfxNumFiles];
        
        sfxPlayDuration = new int[sfxNumFiles];
        sfxPlayTimer = new int[sfxNumFiles];
        sfxPlaying = new boolean[sfxNumFiles];
        
        // Load files and initialize arrays
        for(i=0; i<sfxNumFiles; i++) {
        	// If loading fails, the entry keeps sound ID 0, and sfxPlayStereo then skips it.
        	sfxLoad(i);
        	
        	sfxStreamID[i] = 0;
        	
        	sfxVolume[i][channelLeft] = sfxVolume[i][channelRight] = 0;
            sfxRate[i] = (1 << 16);
            sfxPaused[i] = false;
            sfxLooping[i] = false;
            sfxSavedLooping[i] = false;
            sfxFadeTimeTotal[i] = 0;
            
            // A duration of 0 means the effect is never timed, and sfxGetDurations is what sets a
            // nonzero length.
            sfxPlayDuration[i] = 0;
            sfxPlayTimer[i] = 0;
            sfxPlaying[i] = false;
        }
        
        // Done
        soundLoaded = true;
	}
	
	// Get the play length (duration) of each sound effect
	public static void sfxGetDurations(Host currentActivity) {
		// One MediaPlayer is reused and reset between files. Any exception ends the whole loop, so
		// the effects after the failing one keep duration 0.
		AssetFileDescriptor afd = null;
		MediaPlayer mp = null;
		try {
			mp = new MediaPlayer();
			for(int i=0; i<sfxNumFiles; i++) {
				afd = currentActivity.getResources().openRawResourceFd(sfxFiles[i]);
				if(afd != null) {
					mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					// afd is set to null after closing, so the catch block won't close it a second
					// time.
					afd.close();
					afd = null;
					mp.prepare();
					// This converts milliseconds to 16.16 fixed-point seconds: 1500 ms gives (1500
					// << 16) / 1000 = 98304, which is 1.5. The shift is done in long arithmetic.
					sfxPlayDuration[i] = (int)(((long)mp.getDuration() << 16) / 1000);
				}
				
				mp.reset();
			} // for
			
			mp.release();
		}
		catch(Exception e) {
			if(afd != null) {
				try { afd.close(); } catch(Exception e2) { }
			}
			if(mp != null)
				mp.release();
		}
	}
	
	/**
	 * Replaces any current player with a new one for the track. On failure musicCurrent becomes
	 * -1, so the next musicPlay tries to load again.
	 */
	public static boolean musicLoad(int idx) {
		try {
			if(musicPlayer != null) {
				musicPlayer.reset();
				musicPlayer.release();
				musicPlayer = null;
			}
			
			musicPlayer = MediaPlayer.create(Host.instance, musicFiles[idx]);
			if(musicPlayer != null) {
				musicCurrent = idx;

				return true;
			}
		}
		catch(IllegalArgumentException e) { }
		catch(Exception e) { }
		
		musicCurrent = -1;
		return false;
	}
	
	public static boolean sfxLoad(int idx) {
		boolean b = false;
		
		try {
			sfxSoundID[idx] = sfxPool.load(Host.instance, sfxFiles[idx], 0);
			b = true;
		}
		catch(IllegalArgumentException e) { }
		catch(Exception e) { }
		
		return b;
	}
	
	/**
	 * Live effect streams are unlooped and silenced before the pool is released. Clearing
	 * soundLoaded makes the later sfx calls return early until sfxSetFiles runs again.
	 */
	public static void shutdown() {
		if(musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.reset();
			musicPlayer.release();
			musicPlayer = null;
		}
		
		if(sfxPool != null) {
			for(int i=0; i<sfxNumFiles; i++) {
				if(sfxStreamID[i] != 0) {
					sfxPool.setLoop(sfxStreamID[i], 0);
					sfxPool.setVolume(sfxStreamID[i], 0, 0);
				}
			}
			
			sfxPool.release();
			sfxPool = null;
			sfxSoundID = null;
			sfxStreamID = null;
			soundLoaded = false;
		}
		
		musicCurrent = -1;
		
		Host.gc();
	}
	
	public static int musicGetCurrent() {
		return musicCurrent;
	}
	
	public static int musicGetVolume() {
		return musicVolume;
	}
	
	/**
	 * A track that is already current is started without reloading. musicStop sets musicCurrent to
	 * -1, so playing after a stop always reloads, because a stopped MediaPlayer can't start again
	 * without being prepared.
	 */
	public static void musicPlay(int idx, boolean _looping, int volume) {
		if(!soundEnabled)
			return;

		// Load if not set
		if(musicCurrent != idx && !musicLoad(idx))
			return;
		
		// Start
		musicPlayer.start();
		musicPlayer.setLooping(_looping);
		
		// For example, a volume of 40 gives 0.4f for both channels.
		float f = (volume == 100 ? 1 : (float)volume * 0.01f);
		musicPlayer.setVolume(f, f);

		// Set state
		musicCurrent = idx;
		musicVolume = volume;
		musicPaused = false;
		musicLooping = _looping;
	}
	
	public static void sfxPlay(int idx, boolean _looping, int volume, int fpFadeInTime) {
		if(!soundLoaded)
			return;
		
		sfxPlayStereo(idx, _looping, volume, volume, fpFadeInTime);
	}
	
	/**
	 * Each effect owns a single stream slot. Playing it again unloops and silences the previous
	 * stream instead of mixing with it, then starts a new stream.
	 */
	public static void sfxPlayStereo(int idx, boolean _looping, int volumeLeft, int volumeRight, int fpFadeInTime) {
		if(!soundLoaded)
			return;
		
		// Clamp
		if(volumeLeft < 0) volumeLeft = 0;
		else if(volumeLeft > 100) volumeLeft = 100;
		
		if(volumeRight < 0) volumeRight = 0;
		else if(volumeRight > 100) volumeRight = 100;
		
		// If sound enabled and pool set
		if(!soundEnabled || sfxPool == null)
			return;

		float f;
		
		int soundID = sfxSoundID[idx];
		if(soundID != 0) {
			// If already looping
			if(sfxLooping[idx] && sfxStreamID[idx] != 0)
				sfxPool.setLoop(sfxStreamID[idx], 0);

			// Silence the previous stream
			sfxPool.setVolume(sfxStreamID[idx], 0f, 0f);
			// The stored volumes are targets: with a fade-in the stream starts silent, and process
			// raises it toward them.
			sfxVolume[idx][channelLeft] = volumeLeft;
			sfxVolume[idx][channelRight] = volumeRight;

			sfxFadeTimeTotal[idx] = fpFadeInTime;
			if(fpFadeInTime > 0) {
				sfxFadeTimeCurrent[idx] = 0;
				sfxFadingOut[idx] = false;
				volumeLeft = volumeRight = 0;
			}
			
			// Play the sound based on panning
			f = volumeLeft * 0.01f;
			float f2 = volumeRight * 0.01f;
			
			// A loop count of -1 loops forever and 0 plays once. Looping streams also get priority
			// 1, while one-shots get 0.
			int nLoop = _looping ? -1 : 0;
			
			sfxStreamID[idx] = sfxPool.play(soundID, f, f2, (_looping ? 1 : 0), nLoop, 1.0f);
			
			// Only one-shot effects with a known duration are timed, so sfxIsPlaying stays false
			// for loops and for effects with duration 0.
			if(!_looping && sfxPlayDuration[idx] != 0) {
				sfxPlayTimer[idx] = 0;
				sfxPlaying[idx] = true;
			}
		}
		
		// These flags are set even when the sound ID is 0 and nothing played.
		sfxPaused[idx] = false;
		sfxLooping[idx] = _looping;		
	}

	public static void musicStop() {
		if(musicPlayer != null) {
			musicPlayer.stop();
		}
		
		musicCurrent = -1;
	}
	
	/**
	 * A positive fade time only arms the fade state, and process finishes the stop later.
	 * Otherwise the stream is unlooped, silenced and its slot freed at once.
	 */
	public static void sfxStop(int idx, int fpFadeOutTime) {
		if(!soundLoaded)
			return;
		
		// If a fade out, then do some, otherwise just stop it
		if(fpFadeOutTime > 0) {
			sfxFadeTimeTotal[idx] = fpFadeOutTime;
			sfxFadeTimeCurrent[idx] = 0;
			sfxFadingOut[idx] = true;
		}
		else {
			if(sfxPool != null && sfxStreamID[idx] != 0) {
				sfxPool.setLoop(sfxStreamID[idx], 0);
				sfxPool.setVolume(sfxStreamID[idx], 0f, 0f);
				sfxStreamID[idx] = 0;
				sfxPlaying[idx] = false;
			}
		}
	}
	
	public static void sfxStopAll() {
		if(!soundLoaded)
			return;
		
		if(sfxPool != null) {
			for(int i=0; i<sfxNumFiles; i++) {
				if(sfxStreamID[i] != 0) {
					sfxPool.setLoop(sfxStreamID[i], 0);
					sfxPool.setVolume(sfxStreamID[i], 0f, 0f);
					sfxStreamID[i] = 0;
					sfxPlaying[i] = false;
				}
			}
		}
	}
	
	/**
	 * Only a live stream is paused or resumed; with no stream, sfxPaused is left unchanged.
	 */
	public static void sfxPause(int idx, boolean p) {
		if(!soundLoaded)
			return;
		
		if(sfxPool != null) {
			if(sfxStreamID[idx] != 0) {
				if(p)	sfxPool.pause(sfxStreamID[idx]);
				else	sfxPool.resume(sfxStreamID[idx]);
				
				sfxPaused[idx] = p;
			}
		}
	}
	
	public static boolean sfxIsPaused(int idx) {
		if(!soundLoaded)
			return false;
		
		return sfxPaused[idx];
	}
	
	public static boolean sfxIsLooping(int idx) {
		if(!soundLoaded)
			return false;
		
		// sfxLooping stays set after a stop, so the stream check keeps this false once the slot is
		// freed.
		return (sfxLooping[idx] && sfxStreamID[idx] != 0);
	}

	public static boolean sfxIsFadingIn(int idx) {
		if(!soundLoaded)
			return false;
		
		// Fade-in and fade-out share sfxFadeTimeTotal, and sfxFadingOut picks the direction.
		return (sfxFadeTimeTotal[idx] > 0 && sfxFadingOut[idx] == false);
	}

	public static boolean sfxIsFadingOut(int idx) {
		if(!soundLoaded)
			return false;
		
		return (sfxFadeTimeTotal[idx] > 0 && sfxFadingOut[idx]);
	}
	public static boolean sfxIsPlaying(int idx) {
		if(!soundLoaded)
			return false;
		
		return sfxPlaying[idx];
	}
	
	/**
	 * The value is stored even when no player exists, so musicGetVolume still returns it.
	 */
	public static void musicSetVolume(int vol) {
		musicVolume = vol;
		if(musicPlayer != null) {
			float f = (vol == 100 ? 1 : (float)vol * 0.01f);
			musicPlayer.setVolume(f, f);
		}
	}
	
	public static void sfxSetVolume(int idx, int vol) {
		sfxSetVolumeStereo(idx, vol, vol);
	}
	
	public static void sfxSetVolumeStereo(int idx, int volLeft, int volRight) {
		if(!soundLoaded)
			return;
		
		// Clamp
		if(volLeft < 0) volLeft = 0;
		else if(volLeft > 100) volLeft = 100;
		
		if(volRight < 0) volRight = 0;
		else if(volRight > 100) volRight = 100;
		
		// Volumes are recorded only for a live stream. During a fade they change only the target
		// that process scales, not the stream itself.
		if(sfxPool != null && sfxStreamID[idx] != 0) {
			sfxVolume[idx][channelLeft] = volLeft;
			sfxVolume[idx][channelRight] = volRight;
			
			// Only set volume if not fading
			if(sfxFadeTimeTotal[idx] == 0) {
				float fVolLeft, fVolRight;
				fVolLeft = (float)volLeft * 0.01f;
				fVolRight = (float)volRight * 0.01f;
				sfxPool.setVolume(sfxStreamID[idx], fVolLeft, fVolRight);
			}
		}
	}
			
	public static void sfxSetRate(int idx, int rate) {
		if(!soundLoaded)
			return;
		
		if(sfxPool != null && sfxStreamID[idx] != 0) {
			sfxRate[idx] = rate;
			// The factor is 1/65536, so a rate of 98304 (1.5 in 16.16) plays at 1.5 times normal
			// speed.
			sfxPool.setRate(sfxStreamID[idx], (float)rate * (float)0.0000152587890625);
		}
	}
	
	// SFX states and tracking stats:
	
	public static void sfxSaveLoops() {
	}
	
	public static void sfxRestoreLoops() {
	}
	
	// Clear all saved sfx as being looping
	public static void sfxClearSavedLoops() {
		if(soundLoaded)
		{
			for(int i=0; i<sfxNumFiles; i++)
				sfxSavedLooping[i] = false;
			
			sfxSavedLoopsCallCount = 0;
		}
	}
	
	// Enable or Disable All Sound (music/sfx/etc)
	public static void enableSound(boolean enabled) {
		soundEnabled = enabled;
		// Disabling stops all music and effects at once. Enabling only lets later play calls
		// through; it doesn't resume anything that was stopped.
		if(soundEnabled == false) {
			musicStop();
			sfxStopAll();
		}
	}
	
	/**
	 * dt is added to timers that are compared with 16.16 durations and fade times, so
	 * Host.fp_deltatime must be in those same units.
	 */
	public static void process() {
		if(!soundLoaded)
			return;
		
		int dt = Host.fp_deltatime;
		
		// SFX callbacks
		for(int i=0; i<sfxNumFiles; i++) {
			// Callbacks
			if(sfxPlaying[i]) {
				sfxPlayTimer[i] += dt;
				
				// For a duration of 98304 (1.5 s) and frames of 1092 (about 1/60 s), 90 frames
				// reach 98280, so the effect ends on frame 91.
				if(sfxPlayTimer[i] >= sfxPlayDuration[i]) {
					sfxPlayTimer[i] = 0;
					sfxPlaying[i] = false;
				}
			}
			
			// Fade-In/Out
			if(sfxFadeTimeTotal[i] > 0) {
				if(sfxFadingOut[i]) {
					sfxFadeTimeCurrent[i] += dt;
					if(sfxFadeTimeCurrent[i] >= sfxFadeTimeTotal[i]) {
						// The total is cleared so that later frames skip this fade. sfxStop with 0
						// then silences the stream and frees its slot.
						sfxFadeTimeTotal[i] = 0;
						sfxStop(i, 0);
					}
					else {
						// The fade-out is linear from the target volume: left 80 halfway through
						// gives 80 * 0.5 * 0.01 = 0.4. A channel at 100 fades the same way.
						float fVol = 1.0f - (float)sfxFadeTimeCurrent[i] / (float)sfxFadeTimeTotal[i];
						
						float fVolLeft = (float)sfxVolume[i][channelLeft] * fVol * 0.01f;
						float fVolRight = (float)sfxVolume[i][channelRight] * fVol * 0.01f;
		
						sfxPool.setVolume(sfxStreamID[i], fVolLeft, fVolRight);
					}
				}
				else {
					sfxFadeTimeCurrent[i] += dt;
					if(sfxFadeTimeCurrent[i] >= sfxFadeTimeTotal[i]) {
						sfxFadeTimeTotal[i] = 0;
						
						// At the end the exact target is set once; a stored volume of 100 gives
						// gain 1.
						float fVolLeft = 1.0f, fVolRight = 1.0f;
						if(sfxVolume[i][channelLeft] < 100)
							fVolLeft = (float)sfxVolume[i][channelLeft] * 0.01f;
						if(sfxVolume[i][channelRight] < 100)
							fVolRight = (float)sfxVolume[i][channelRight] * 0.01f;

						sfxPool.setVolume(sfxStreamID[i], fVolLeft, fVolRight);
					}
					else {
						// For example, with a fade of 65536 (1 s) and 16384 elapsed, fVol is 0.25,
						// so a target of 80 plays at 0.2.
						float fVol = (float)sfxFadeTimeCurrent[i] / (float)sfxFadeTimeTotal[i];
						
						float fVolLeft = (float)sfxVolume[i][channelLeft] * fVol * 0.01f;
						float fVolRight = (float)sfxVolume[i][channelRight] * fVol * 0.01f;
		
						sfxPool.setVolume(sfxStreamID[i], fVolLeft, fVolRight);
					}
				}
			}
		}
	}
}
