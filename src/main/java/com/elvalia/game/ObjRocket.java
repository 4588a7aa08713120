/*
 * A fired projectile whose speed, propel time, damage, smoke, flags, blast and launch sound come
 * from the row of the static data table chosen by subType. spawn stores the direction and ignored
 * object ID in statics, then calls initNewObj, which reads them and scales speed and propel time
 * by difficulty. While propel time remains, process ray-tests the path from the last position and
 * explodes on a hit, and the idle AI emits smoke and, for heat-seeking rows, steers toward
 * targetObj. After that the rocket falls under gravity, fades out and deletes itself without
 * further collision tests.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.lib.sys.VecMath;
import com.elvalia.platform.graphics.fgolGraphics;
import com.elvalia.platform.system.SoundBank;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ObjRocket extends GameObj
{
	/**
	 * Rows in data; subType indexes it directly, so it must stay below this.
	 */
	static public final int eNumTypes			= 8;

	static public final int eTypeRocketLauncher	= 0;
	static public final int eTypeTank			= 1;
    static public final int eTypeHeli			= 2;
	static public final int eTypeMissile		= 3;
	static public final int eTypeFighterJet		= 4;
	static public final int eTypeMissileSpecial	= 5;
	static public final int eTypeHeliWeak		= 6;
	static public final int eTypeMissilePlayer	= 7;
    
    private static final int cfpRadius			= 65536;
	public static final int cfpRocketMass		= FixedPoint.stringToFP("0.01");

	static public final int eDataAnimSet		= 0;
	static public final int eDataScale			= 1;
	static public final int eDataSpeed			= 2;
	static public final int eDataPropelTime		= 3;
	static public final int eDataDamage			= 4;
	static public final int eDataSmokeFX		= 5;
	static public final int eDataSmokeSpawnRate = 6;
	static public final int eDataSmokeSpawnOffset = 7;
	static public final int eDataFlags			= 8;
	static public final int eDataBlastType		= 9;
	static public final int eDataSFXMin			= 10;
	static public final int eDataSFXMax			= 11;

	/**
	 * Rows use 0 (tank), 1 (rocket launcher, flame only) or 3 (flame and heat seeking).
	 */
	static public final int eFlagHasFlame		= 1<<0;
	static public final int eFlagIsHeatSeeking	= 1<<1;

	static private final int cfpPlayerMissileFollowAngleIncrement = 327680;
	static public final int cfpFlameScale		= FixedPoint.stringToFP("0.3");
	static public final int cfpFlameOffset		= FixedPoint.stringToFP("2.2");
	
	/**
	 * Angles use a full turn of 0x1000000, so this decay is 8 turns per second squared; it brings
	 * the turn rate from 2 turns per second (fast) down to 0.5 (slow) in about 0.19 seconds.
	 */
	static public final int cfpHeatSeekingRotDecellRate	= 134217728;
	static public final int cfpHeatSeekingRotSpeedFast		= 33554432;
	static public final int cfpHeatSeekingRotSpeedSlow		= 8388608;

	/**
	 * Set by spawn just before initNewObj runs and read only there; a spawn must finish before the
	 * next one overwrites them.
	 */
	static private int [] spawnDir;
	static private int spawnIgnoreObjID;

	/*
	 * animset, scale, speed, propel period, damage,
	 * smoke type, smoke spawn rate ( parts per second ), smoke spawn offset
	 * flags ( has flame, is heat seeking )
	 * blast radius type
	 * optional airSfxMin,airSfxMax
	 */
	static public int [][] data = 
	{
		{ 33, 32768, 1966080, 131072, 524288, 10, 1966080, 131072, 1, 8, 25, 25 },
		{ 40, 65536, 3932160, 65536, 1048576, 11, 3932160, 262144, 0, 3, 21, 21 },
		{ 33, 65536, 3276800, 131072, 524288, 10, 1966080, 131072, 3, 4, 25, 25 },
		{ 33, 65536, 2621440, 131072, 524288, 10, 1966080, 131072, 3, 8, 21, 21 },
		{ 33, 65536, 4915200, 65536, 655360, 10, 1966080, 131072, 3, 9, 25, 25 },
		{ 33, 98304, 3276800, 131072, 6553600, 10, 1966080, 131072, 3, 8, 21, 21 },
		{ 33, 65536, 3276800, 131072, 524288, 10, 1966080, 131072, 3, 7, 25, 25 },
		{ 160, 65536, 3276800, 2097152, 6553600, 41, 1966080, 131072, 3, 8, 21, 21 }
	};
	
	public int fpPropelTime;
	public int fpDamage;
	public int smokeFX;
	public int fpSmokeSpawnTimer;
	public int fpSmokeSpawnTime;
	public int fpSmokeSpawnOffset;
	public boolean doFlame;
	public boolean isHeatSeeking;
	/**
	 * Current turn rate in angle units per second; starts fast and decays to the slow floor.
	 */
	public int fpHeatSeekingRotSpeed;
	/**
	 * Object ID passed to collision rays and the blast so the launcher is not hit by its own
	 * rocket.
	 */
	public int ignoreObjID;

	public AnimSprite sprFlame;

	// the object we're homing in on
	public GameObj targetObj;

	// follow angle for the player missile
    private int fpPlayerMissileFollowAngle;
	
	//#--------------------------------------------------------------------------------------
	public ObjRocket()
	{
		sprFlame = new AnimSprite();
	}
	
	//#--------------------------------------------------------------------------------------
	public void reset()
	{
		super.reset();
		fpSmokeSpawnTimer = 0;
	}
	
	//#--------------------------------------------------------------------------------------
	public void removeRefs( boolean lightCleanup )
	{
		super.removeRefs( lightCleanup );
		
		if ( !lightCleanup )
		{
			// The flame sprite is dropped only on full cleanup; light cleanup keeps it for reuse.
			sprFlame = null;
		}
	}

	//#--------------------------------------------------------------------------------------
	public void initNewObj()
	{
		int d [] = data[subType];
		
		objType = 6;
		
		animSet = d[eDataAnimSet];
		animState = 0;
		setAnimState( 1 );
		initExtents( false );
		setAIState( 2 );
		fpScale = d[eDataScale];
		
		int speed = d[eDataSpeed];
		// fpDiff is 1.0 plus difficulty; with difficulty 0.5, a speed of 1966080 (30.0) becomes
		// 2949120 (45.0).
		int fpDiff = 65536 + game.fpDifficulty;
		
		// adjust for difficulty
		speed = (int)(((long)speed*fpDiff)>>16);

		fpVel[0] = (int)(((long)spawnDir[0]*speed)>>16);
		fpVel[1] = (int)(((long)spawnDir[1]*speed)>>16);
		
		fpPropelTime = d[eDataPropelTime];
		// Propel time is divided by the same factor, so 131072 (2.0 s) at difficulty 0.5 becomes
		// 87381 (about 1.33 s), keeping the powered distance roughly the same.
		fpPropelTime = (int)(((long)fpPropelTime<<16)/fpDiff);
		fpDamage = d[eDataDamage];
		fpSmokeSpawnOffset = d[eDataSmokeSpawnOffset];
		smokeFX = d[eDataSmokeFX];
		// Converts particles per second to seconds between particles in fixed point: 2^32 /
		// 1966080 (30 per second) = 2184, about 0.033 s.
		fpSmokeSpawnTime = (int)(4294967296L/d[eDataSmokeSpawnRate]);
		
		setRotToPointInDirection( spawnDir );
		
		int flags = d[eDataFlags];		
		doFlame = ( flags & eFlagHasFlame ) != 0;
		isHeatSeeking = ( flags & eFlagIsHeatSeeking ) != 0;
		fpHeatSeekingRotSpeed = cfpHeatSeekingRotSpeedFast;
		
		ignoreObjID = spawnIgnoreObjID;
		
		if ( doFlame )
		{
			ImageSequence gfxFlame = GameScreen.effects.getImageSequence( Effects.eEffectOnFire );
			sprFlame.startAnim( gfxFlame, 0, true, false, false, 65536 );
		}

		// clear these collision type bits for jet and heli rockets
		if ( subType == eTypeFighterJet || subType == eTypeHeli || subType == eTypeHeliWeak )
			collideTypeFlags &= ~0x300;

		// default target is the player
		targetObj = game.player;
		fpPlayerMissileFollowAngle = 0;
	}
	
	//#--------------------------------------------------------------------------------------
	static public ObjRocket spawn( int type, int [] pos, int [] dir, int _ignoreObjID, GameObj target )
	{
		// May return null when no slot is free; then nothing is initialised and null is returned.
		GameObj newObj = world.allocateGameObj( 11 );
		
		// These must be set before initNewObj, which reads them.
		spawnDir = dir;
		spawnIgnoreObjID = _ignoreObjID;
		if ( newObj != null )
		{
			newObj.initNewObj( pos, null, type );
			((ObjRocket)newObj).targetObj = target;
			// play launch sound
			int sfx = data[type][eDataSFXMin];
			int sfxMax = data[type][eDataSFXMax];
			// A row whose minimum sound is -1 launches silently; otherwise a random sound between
			// the row's minimum and maximum plays.
			if ( sfx != -1 )
			{
				sfx = GameLogic.randRange( sfx, sfxMax );
				GameSoundManager.sfxPlayObject( newObj, sfx );
			}
		}
		
		return (ObjRocket)newObj;
	}	
	
	//#--------------------------------------------------------------------------------------
	static public ObjRocket spawn( int type, int [] pos, int [] dir, int _ignoreObjID )
	{
		return spawn( type, pos, dir, _ignoreObjID, game.player );
	}
	
	//#--------------------------------------------------------------------------------------
	protected void aiUpdateStateIdle()
	{
		int dt = GameApp.fp_deltatime;
		
		// still propelled
		if ( fpPropelTime > 0 )
		{
			fpPropelTime -= dt;
			// Clamps at zero, so process stops collision tests and paint stops drawing the flame
			// from the next frame.
			fpPropelTime = (fpPropelTime>0)?fpPropelTime:0;		
			updateFX();
			
			// do heat seeking
			if ( isHeatSeeking )
			{
				updateHeatSeeking();
			}
		}
		else
		{
			// gravity
			fpVel[1] += (int)((3276800L*dt)>>16);
			applyDrag();

			// align to direction of travel
			setRotToPointInVelDirection();

			// fade out and delete self
			fpFadeAlpha -= dt;
			if ( fpFadeAlpha <= 0 )
			{
				requestDelete();
			}
		}
	}
	
	//#--------------------------------------------------------------------------------------
	private void updateFX()
	{
		int dt = GameApp.fp_deltatime;
		
		fpSmokeSpawnTimer -= dt;
		if ( fpSmokeSpawnTimer <= 0 )
		{
			fpSmokeSpawnTimer = fpSmokeSpawnTime;
			
			// spawn smoke...
			
			// find spawn pos + dir
			VecMath.norm2d( tempPos, fpVel );
			// Smoke appears fpSmokeSpawnOffset behind the rocket along its normalised velocity,
			// e.g. 2.0 units behind for most rows.
			tempPos[0] = fpPos[0] + (int)(((long)tempPos[0]*-fpSmokeSpawnOffset)>>16);
			tempPos[1] = fpPos[1] + (int)(((long)tempPos[1]*-fpSmokeSpawnOffset)>>16);
			
			GameScreen.effects.create(
				smokeFX, 1, tempPos, 65536 );
		}		
	}

	//#--------------------------------------------------------------------------------------
	public void process()
	{
		// Collision is checked only while propelled; a falling, fading rocket passes through
		// everything.
		if ( fpPropelTime > 0 && testCollision() )
		{
			doExplosionFX();
			requestDelete();
		}
		else
		{
			super.process();
		}
	}

	//#--------------------------------------------------------------------------------------
	private boolean testCollision()
	{
		CollRequest req = tempReq;
		req.set( 67335, collideTypeFlags, ignoreObjID );

		// Sweeps a ray from the previous position to the current one, so fast rockets cannot skip
		// past thin objects between frames.
		boolean ret = world.testRay( req, fpLastPos, fpPos );
		GameObj collObj = req.hitObj;

		if ( collObj != null )
		{
			// Both sides record the other so damage or reactions can look up who hit whom.
			storeLastCollidedObjDetails( collObj );
			collObj.storeLastCollidedObjDetails( this );
		}
		
		return ret;
	}
	
	//#--------------------------------------------------------------------------------------
	protected void updateAnimation()
	{
		super.updateAnimation();
		
		// animate effects
		if ( !hidden && sprFlame != null && doFlame )
		{
			int dt = GameApp.fp_deltatime;
			
			if ( fpAnimScaleRate != 65536 )
			{
				// The flame advances at the object's animation speed scale, so it speeds up or
				// slows down with the rocket.
				dt = (int)(((long)dt*fpAnimScaleRate)>>16);				
			}
			
			sprFlame.animate( dt );
		}
	}
	
	//#--------------------------------------------------------------------------------------
	public void paint( fgolGraphics g )
	{
		TiledLevel.worldToScreenPos( tempPos, fpPos );
		
		// draw us
		
		animSprite.flipped = !facingRight;
		animSprite.fpRot = fpRot;
		animSprite.fpScale = (int)(((long)fpScale*TiledLevel.fpCameraZoomScale)>>16);
		animSprite.tintColor = tintColor |
							((fpFadeAlpha>=65536)?0xff000000:(((fpFadeAlpha*0xff)>>16)<<24));
		animSprite.blendMode = 0;

		animSprite.paint( g, tempPos[0], tempPos[1] );
		
		// draw flames
		
		if ( doFlame && fpPropelTime > 0 )
		{
			// The flame is placed 2.2 units back along the rocket's local x axis, then converted
			// to screen space.
			transformPointX( tempPos2, -cfpFlameOffset );
			TiledLevel.worldToScreenPos( tempPos, tempPos2 );

			sprFlame.flipped = animSprite.flipped;
			// A quarter turn less than the body's rotation, wrapped into the 24-bit angle range by
			// the mask.
			sprFlame.fpRot = (animSprite.fpRot-4194304) & 0xffffff;
            sprFlame.fpScale = (int)(((long)cfpFlameScale*TiledLevel.fpCameraZoomScale)>>16);
			sprFlame.tintColor = 0xffffffff;
			sprFlame.blendMode = 1;
			sprFlame.paint( g, tempPos[0], tempPos[1] );
		}
	}
	
	//#--------------------------------------------------------------------------------------
	private void doExplosionFX()
	{
		// do a big explosion
		if ( subType == eTypeTank )
		{
			// tank rocket is big
			GameScreen.effects.create( Effects.ePresetBlackSmokeCloud, 4, fpPos, 131072 );
			GameScreen.effects.create( Effects.ePresetLargeExplosion, 1, fpPos, 49152 );
		}
		else if ( subType == eTypeMissilePlayer )
		{
			// play explosion
			GameScreen.effects.create( Effects.ePresetAlienSmokeCloud, 4, fpPos, 131072 );
			GameScreen.effects.create( Effects.ePresetAlienExplosion, 1, fpPos, 65536 );
		}		
		else
		{
			GameScreen.effects.create( Effects.ePresetSmokeCloud, 4, fpPos, 131072 );			
			GameScreen.effects.create( Effects.ePresetLargeExplosion, 1, fpPos, 65536 );
		}
		
		// do the blast damage
		ObjBlastRadius.spawn( data[subType][eDataBlastType], fpPos, ignoreObjID );

		SoundBank.sfxPlay( GameLogic.randRange(1, 3), false, 100, 0);
	}
	
	//#--------------------------------------------------------------------------------------
	static public int getLaunchSpeed( int type )
	{
		int d [] = data[type];
		int speed = d[eDataSpeed];
		int fpDiff = 65536 + game.fpDifficulty;
		// Matches the difficulty scaling in initNewObj so callers can predict the launch speed
		// before spawning.
		return (int)(((long)speed*fpDiff)>>16);
	}

	//#--------------------------------------------------------------------------------------
	public void updateHeatSeeking()
	{
		int dt = GameApp.fp_deltatime;
		int d [] = data[subType];
		int speed = d[eDataSpeed];
	
		// slow down spin
		fpHeatSeekingRotSpeed -= (int)(((long)cfpHeatSeekingRotDecellRate*dt)>>16);
		// Never below the slow rate, so steering never stops completely.
		fpHeatSeekingRotSpeed = (fpHeatSeekingRotSpeed>cfpHeatSeekingRotSpeedSlow)?
							fpHeatSeekingRotSpeed:cfpHeatSeekingRotSpeedSlow;
		
		if ( subType == eTypeMissilePlayer )
		{
            // A player missile keeps its locked target until that object is deleted, then looks
            // for another.
            if ( targetObj != null && !targetObj.deleted )
            {
                getInterceptDirection( tempPos, fpPos, speed, targetObj.fpPos, targetObj.fpVel );
            }
            else
            {
				// look for a new target to track
				ObjPlayer player = game.player;
				Weapon weap = player.weapon;
				if ( weap != null )
				{
					MissileWeapon mWeap = (MissileWeapon)weap;
					Vector v = mWeap.acquireTargetForMissile();
					GameObj gobj = (GameObj)v.elementAt( 0 );
					TargetType tt = (TargetType)v.elementAt( 1 );

					if ( gobj != null && tt != null )
					{
	                  // check if we're allowed a new target
	                  if ( gobj.numMissilesFiredAtMe < tt.maxMissiles )
	                  {
	                     // lock on
	                     targetObj = gobj;
	                     targetObj.numMissilesFiredAtMe++;

	                     getInterceptDirection( tempPos, fpPos, speed, targetObj.fpPos, targetObj.fpVel );
	                  }
	                  else
	                  {
	                     // follow the player
	                     getInterceptDirection( tempPos, fpPos, speed, player.fpPos, player.fpVel );
	                  }
					}
					else
					{
						getInterceptDirection( tempPos, fpPos, speed, player.fpPos, player.fpVel );
					}
				}
				else
				{
					getInterceptDirection( tempPos, fpPos, speed, player.fpPos, player.fpVel );
				}
            }
		}
		else if ( subType != eTypeMissileSpecial && fpAIStateTime >= 32768 )
		{
			// just turn towards our target
			tempPos[0] = targetObj.fpPos[0] - fpPos[0];
			tempPos[1] = targetObj.fpPos[1] - fpPos[1];
			VecMath.norm2d( tempPos, tempPos );
		}
		else
		{
			getInterceptDirection( tempPos, fpPos, speed, targetObj.fpPos, targetObj.fpVel );
		}

		// rotate towards this direction
		int newDir = FixedPoint.asinLut( tempPos[1] );
		if ( tempPos[0] < 0 )
			newDir = 8388608 - newDir;
		newDir &= 0xffffff;
		
		int fpRotTest = (int)(((long)fpHeatSeekingRotSpeed*dt)>>16);
		// The turn per frame is limited to rate times frame time, so the rocket curves toward the
		// new heading.
		fpRot = GameLogic.moveAngle( fpRot, newDir, fpRotTest );
		int sn = FixedPoint.sinLut( fpRot );
		int cs = FixedPoint.sinLut( fpRot + 4194304 );
		
		// Velocity is rebuilt from the limited heading at the row's speed, so the rocket always
		// moves along where it points.
		fpVel[0] = (int)(((long)speed*cs)>>16);
		fpVel[1] = (int)(((long)speed*sn)>>16);
	}
	
	//#--------------------------------------------------------------------------------------

	public void saveState(DataOutputStream outputStream) throws IOException {
		super.saveState(outputStream);

		// The write order must match loadState exactly.
		outputStream.writeInt(fpPropelTime);
		outputStream.writeInt(fpDamage);
		outputStream.writeInt(smokeFX);
		outputStream.writeInt(fpSmokeSpawnTimer);
		outputStream.writeInt(fpSmokeSpawnTime);
		outputStream.writeInt(fpSmokeSpawnOffset);
		outputStream.writeInt( doFlame?1:0 );
		outputStream.writeInt( isHeatSeeking?1:0 );
	    outputStream.writeInt(fpHeatSeekingRotSpeed);
		outputStream.writeInt( ignoreObjID );
	}

	//#--------------------------------------------------------------------------------------

	public void loadState(DataInputStream inputStream) throws IOException {
		super.loadState(inputStream);

		fpPropelTime = inputStream.readInt();
		fpDamage = inputStream.readInt();
		smokeFX = inputStream.readInt();
		fpSmokeSpawnTimer = inputStream.readInt();
		fpSmokeSpawnTime = inputStream.readInt();
		fpSmokeSpawnOffset = inputStream.readInt();
		doFlame = inputStream.readInt()!=0;
		isHeatSeeking = inputStream.readInt()!=0;
	    fpHeatSeekingRotSpeed = inputStream.readInt();
		ignoreObjID = inputStream.readInt();
	}


}
