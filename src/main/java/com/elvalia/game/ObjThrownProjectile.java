/*
 * Thrown bottles and cans. spawn passes the direction through a static, and initNewObj sets
 * velocity, damage and a spin that follows the throw direction. Each idle update adds gravity and
 * drag until the lifetime runs out. process tests for a hit before the base processing; a hit
 * spawns debris and a sound and deletes the projectile.
 */
package com.elvalia.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ObjThrownProjectile extends GameObj
{
	public static final int	eDataAnimSet		= 0;
	public static final int	eDataSpeed			= 1;
	public static final int	eDataRotSpeedMax	= 3;
	public static final int	eDataRotSpeedMin	= 2;
	public static final int	eDataDamage			= 4;

	public static final int	eTypeBottle	= 0;
	public static final int	eTypeCan	= 1;
	
	public static final int eNumTypes = 2;
	
	//						animSet	fpSpeed		fpRotSpeedMin	fpRotSpeedMax	fpDamage
	public static int[][] data = {{82, 	1966080, 	8388608, 		16777216, 		655360	},
								  {83,	1638400, 	8388608, 		16777216, 		1310720	}};
	
	/**
	 * Holds the caller's direction array from spawn until initNewObj reads it.
	 */
	private static int[] spawnDir;
	
	public int fpLifeTime;
	public int fpDamage;
	
	public void reset()
	{
		super.reset();
		
		fpLifeTime = 0;
	}
	
	public void initNewObj()
	{
		int[] dataSet = data[subType];
		
		objType = 6;
		animSet = dataSet[eDataAnimSet];
		animState = 0;

		setAnimState(1);
		
		initExtents(false);
	
		setAIState(2);
	
		int speed = dataSet[eDataSpeed];
		
		// Velocity is direction times speed in 16.16: a direction of (65536, 0) with the bottle
		// speed of 1966080 gives vx = 1966080, which is 30.0.
		fpVel[0] = (int) ((long)spawnDir[0]*speed>>16);
		fpVel[1] = (int) ((long)spawnDir[1]*speed>>16);
		
		fpDamage = dataSet[eDataDamage];
		
		fpRot = 0;
		fpRotSpeed = GameLogic.randRange(dataSet[eDataRotSpeedMin], dataSet[eDataRotSpeedMax]);
		
		// Leftward throws spin the opposite way.
		if(spawnDir[0] < 0)
			fpRotSpeed = -fpRotSpeed;
	}

	public static ObjThrownProjectile spawn(int id, int[] pos, int[] dir)
	{
		GameObj obj = world.allocateGameObj(26);		
		
		spawnDir = dir;
		obj.initNewObj(pos, null, id);		
		return((ObjThrownProjectile) obj);
	}
	
	protected void aiUpdateStateIdle()
	{
		int dt = GameApp.fp_deltatime;
		
		fpLifeTime += dt;
		
		// 327680 is 5.0 of accumulated delta time; gravity adds 50.0 times dt to the vertical
		// velocity.
		if(fpLifeTime > 327680)
			requestDelete();
		
		else
		{
			// apply gravity
			fpVel[1] += (int) ((long)3276800*dt>>16);
			
			applyDrag();
		}
	}
	
	public void process()
	{
		// The hit test covers the path from fpLastPos to fpPos. A projectile that hits is deleted
		// without base processing that update.
		if(testCollision())
		{
			doExplosionFX();
			requestDelete();
		}
		
		else
			super.process();
	}
	
	private boolean testCollision()
	{
		boolean result;
		CollRequest req = tempReq;
		
		req.set(67335, -1, uid);
		
		result = world.testRay(req, fpLastPos, fpPos);
		
		GameObj obj = req.hitObj;
		
		// When an object is hit, it and the projectile each store the other's details.
		if(obj != null)
		{
			storeLastCollidedObjDetails(obj);
			obj.storeLastCollidedObjDetails(this);
		}
		
		return(result);
	}

	
	private void doExplosionFX()
	{
		// Debris spreads over half the sprite's width and height.
		int w = fpSpriteExtents[2]>>1;
		int h = fpSpriteExtents[3]>>1;
		
		switch(subType)
		{
		case eTypeBottle:
			ObjDebris.spawn(19, 12, fpPos, w, h, 65536, -1);
			GameSoundManager.sfxPlayObject(this, 70);
			break;
		case eTypeCan:
			
			ObjDebris.spawn(19, 3, fpPos, w, h, 65536, -1);
			GameSoundManager.sfxPlayObject(this, 75);
			break;
		}
	}

	public static int getLaunchSpeed(int id)
	{
		// id indexes data by type, and the speed column is returned.
		return(data[id][eDataSpeed]);
	}

	public void saveState(DataOutputStream outputStream)
			throws IOException
	{
		super.saveState(outputStream);

		outputStream.writeInt(fpLifeTime);
		outputStream.writeInt(fpDamage);
	}

	public void loadState(DataInputStream inputStream)
			throws IOException
	{
		super.loadState(inputStream);

		fpLifeTime = inputStream.readInt();
		fpDamage = inputStream.readInt();
	}
}
