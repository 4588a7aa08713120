/*
 * Rubble pieces that a spawner places on the ground, sized by a requested width and able to give
 * off smoke and fire particles. spawn allocates the object, passes the width and fire flag through
 * two statics, initializes it, then links it to its parent spawner. initNewObj takes scale,
 * particle settings and ground placement from the cSpawnData row for its subType. Each idle update
 * counts down two timers that emit particles. The parent spawner is told when rubble is created
 * and deleted, and it blocks culling while it is active.
 */
package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ObjRubble extends GameObj
{	
	public static final int eParamAnimSet			= 0;
	public static final int eParamBaseWidth			= 1;
	public static final int eParamParticleFX		= 2;
	public static final int eParamParticleSpawnRate	= 3;
	public static final int eParamParticleScale		= 4;
	
	public static final int eNumTypes	= 2;
	public static final int eTypeNone	= -1;
	public static final int eTypeConcrete	= 0;
	public static final int eTypeWood		= 1;

	public static final int cfpFireSpawnRate		= 655360;
	public static final int cfpFireSpawnTime		= 6553;
	public static final int cfpSinkIntoGroundAmount	= 16384;
	/**
	 * Rubble whose scale falls below 0.4 (26214 in 16.16) gets no particles and so can never burn.
	 */
	public static final int cfpMinSizeToEnableFX	= FixedPoint.stringToFP("0.4");
	
	/**
	 * Rows are indexed by subType and columns by the eParam constants; a base width of 32*65536 is
	 * 32.0 in 16.16.
	 */
	public static final int[][] cSpawnData = {{110, 32*65536, 15, 196608, 65536},			// eTypeConcrete
											  {111, 29*65536, 15, 196608, 65536}};		// eTypeWood
	
	/**
	 * These hold only the values from the latest spawn call.
	 */
	private static int fpInitWidth;
	private static boolean initOnFire;
		
	public int fpSpawnWidth;
	public int fpSmokeSpawnTimer;	// for tracking how long till next particle spawn
	public int fpFireSpawnTimer;	// for tracking fire particle spawn
	public int fpSmokeSpawnTime;	// smoke particle spawn interval
	public int fpFXScale;
	public int fx;
	
	public boolean onFire;
	public Spawner parentSpawner;
	
	public ObjRubble()
	{
		super();
	}
	
	public void reset()
	{
		super.reset();
		
		fpSmokeSpawnTimer = 0;
		fpFireSpawnTimer = 0;
	}
	
	public static ObjRubble spawn(int id, int[] pos, int width, Spawner _parentSpawner, boolean _onFire)
	{
		GameObj obj = world.allocateGameObj(29);
		
		// width and fire state are handed to initNewObj through statics
		fpInitWidth = width;	
		initOnFire = _onFire;
		
		obj.initNewObj(pos, null, id);		
		ObjRubble r = (ObjRubble) obj;
		
		r.parentSpawner = _parentSpawner;
		
		if(_parentSpawner != null)
			_parentSpawner.notifyRubbleCreated(r);
		
		return r;
	}

	public void initNewObj()
	{
		objType = 7;
		
		int[] data = cSpawnData[subType];
		
		animSet = data[eParamAnimSet];
		
		// calc scale
		
		int 	fpBaseWidth	= data[eParamBaseWidth];
		// Scale is the requested width over the base width, in 16.16. A 16.0 width on concrete
		// gives (1048576<<16)/2097152 = 32768, which is 0.5 and passes the 0.4 minimum; a 12.0
		// width gives 0.375 and turns FX off.
		fpScale 			= (int) (((long)fpInitWidth<<16)/fpBaseWidth);
		fpSpawnWidth		= fpInitWidth;
				
		// if given size is smaller than the min size, don't bother with particles...
		fx = data[eParamParticleFX];		
		
		if( fpScale < cfpMinSizeToEnableFX)	fx = -1;
	
		if(fx >= 0)
		{
			// Turns a rate per unit time into an interval: 65536<<16 divided by 196608 (3.0) gives
			// 21845, about 0.33.
			fpSmokeSpawnTime	= (int)((65536L<<16)/data[eParamParticleSpawnRate]);
			fpFXScale			= data[eParamParticleScale];
			// Particle scale follows the rubble scale, so a base of 1.0 at scale 0.5 gives 32768.
			fpFXScale			= (int) (((long)fpFXScale*(long)fpScale)>>16);
			
			onFire 				= initOnFire;
		}

		else
		{
			// Fire needs particles to be on, so small rubble never burns even when spawned with
			// _onFire set.
			onFire 	= false;
		}
		
		facingRight = GameLogic.randBoolean();

		animState = 0;	// just to force a state change to happen
		collideType = 0;
		setAnimState(1);
		// Holds the sprite on its current frame instead of playing the animation.
		animSprite.pause(true);
		
		initExtents(false);
		
		snapToGround(true, true, false);
		
		// Lowers the piece by 0.25 along y once it has been snapped to the ground.
		fpPos[1] += cfpSinkIntoGroundAmount;
		
		drawLayer = 0;
		
		setAIState(2);
	}
	
	protected void aiUpdateStateIdle()
	{
		int dt = GameApp.fp_deltatime;
		
		// Both timers start at 0 after reset, so the first update emits at once. After that, smoke
		// repeats every fpSmokeSpawnTime and fire every cfpFireSpawnTime (6553, about 0.1).
		if(fx >= 0)
		{
			// spawn some smoke particles
			fpSmokeSpawnTimer -= dt;
		
			if (fpSmokeSpawnTimer <= 0)
			{
				GameScreen.effects.create(fx, 1, fpPos, fpFXScale);
				fpSmokeSpawnTimer = fpSmokeSpawnTime;
			}
			
			if(onFire)
			{				
				fpFireSpawnTimer -= dt;
				
				if(fpFireSpawnTimer <= 0)
				{
					GameScreen.effects.create(Effects.ePresetRubbleFire, 1, fpPos, (fpFXScale<<1), Effects.eDrawLayerBack);
					fpFireSpawnTimer = cfpFireSpawnTime;
				}
				
				// The object sound is requested on every update while burning, not only when a
				// fire particle is emitted.
				GameSoundManager.sfxPlayObject(this, 5);
			}
		}
	}

	public void requestDelete()
	{
		// The spawner is notified before the base deletion runs.
		if(parentSpawner != null)
			parentSpawner.notifyRubbleCulled(this);
		
		super.requestDelete();
	}
	
	protected void updateCulling()
	{
		// don't check for culling while the parent spawner is active
		
		if(parentSpawner == null || parentSpawner.state != Spawner.eStateActive)
			super.updateCulling();
	}

	public void saveState(DataOutputStream outputStream)
			throws IOException
	{
		super.saveState(outputStream);
		
		// The write order here must match the read order in loadState.
		outputStream.writeInt(fpSpawnWidth);
		outputStream.writeInt(fpSmokeSpawnTimer);
		outputStream.writeInt(fpFireSpawnTimer);
		outputStream.writeInt(fpSmokeSpawnTime);
		outputStream.writeInt(fx);
		outputStream.writeInt(fpFXScale);
		// The spawner is stored as its index in Spawner.manager, and loadState turns it back with
		// getSpawnerByIndex.
		outputStream.writeInt(Spawner.manager.getSpawnerIndex(parentSpawner));
		outputStream.writeInt(onFire?1:0);
	}

	public void loadState(DataInputStream inputStream)
			throws IOException
	{
		super.loadState(inputStream);
		
		fpSpawnWidth = inputStream.readInt();
		fpSmokeSpawnTimer = inputStream.readInt();
		fpFireSpawnTimer =  inputStream.readInt();
		fpSmokeSpawnTime = inputStream.readInt();
		fx = inputStream.readInt();
		fpFXScale = inputStream.readInt();
		parentSpawner = Spawner.manager.getSpawnerByIndex(inputStream.readInt());
		onFire = inputStream.readInt() != 0;
	}
}
