package com.elvalia.game;

import com.elvalia.platform.system.SoundBank;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * subType picks a row of data: sprite frame index, flip flag and rotation. Rotations are 0, 64.0,
 * 128.0 and 192.0 in 16.16.
 */
public class ObjWall extends GameObj
{
	public static final int eTypeLeft		= 0;
	public static final int eTypeRight		= 1;
	public static final int eTypeFloor		= 2;
	public static final int eTypeCeiling 	= 3;
	public static final int eTypeBottomLeft	= 4;
	public static final int eTypeBottomRight	= 5;
	public static final int eTypeTopLeft		= 6;
	public static final int eTypeTopRight	= 7;
	public static final int eTypeEntranceLeft	= 8;
	public static final int eTypeEntranceRight= 9;
	public static final int eTypeOuterBottomLeft	= 10;
	public static final int eTypeOuterBottomRight	= 11;
	public static final int eTypeOuterTopLeft		= 12;
	public static final int eTypeOuterTopRight	= 13;
	
	public static final int eTypeBlocker	= 14;
	
	// Constant level data.
	//	
	public static final int[][] data =
		{
		{
			0,				// index
			1,				// flipped
			0				// rotation
		},
		{
			0,				// index
			0,				// flipped
			0				// rotation
		},
		{
			0,				// index
			0,				// flipped
			4194304			// rotation
		},
		{
			0,				// index
			0,				// flipped
			12582912		// rotation
		},
		{
			1,				// index
			1,				// flipped
			0				// rotation
		},
		{
			1,				// index
			0,				// flipped
			0				// rotation
		},
		{
			1,				// index
			0,				// flipped
			8388608			// rotation
		},
		{
			1,				// index
			1,				// flipped
			8388608			// rotation
		},
		{
			2,				// index
			0,				// flipped
			0				// rotation
		},
		{
			2,				// index
			1,				// flipped
			0				// rotation
		},
		{
			3,				// index
			1,				// flipped
			0				// rotation
		},
		{
			3,				// index
			0,				// flipped
			0				// rotation
		},
		{
			3,				// index
			0,				// flipped
			8388608			// rotation
		},
		{
			3,				// index
			1,				// flipped
			8388608			// rotation
		},
		{
			4,				// index
			0,				// flipped
			0				// rotation
		}
		
	};

	/**
	 * Collision data variant: 0 by default, 1 for frame 2 rows, 2 for frame 4 rows.
	 */
	int whichCollData;
	
	// Constructor.
	//
	public ObjWall()
	{
		collBody = new CollBody();
	}
	
	// Reset up.
	//
	public void reset()
	{
		super.reset();

		whichCollData = 0;
	}
	
	// Initialise up method for constructing a object of this type. Called by the game's
	//  object storage manager for re-use of the object, rather than instantiating and 
	//  using a constructor.
	public void initNewObj()
	{
		// Load up the level data.
		int[] table = data[subType];
		
		objType = 10;
		
		animSet = AnimData.eAnimSetWall;
		
		material = 2;
		
		fpScale = 72089;
		
		whichCollData = 0;
		
		// The frame 4 row is moved down by 1.25 (81920) before collision and extents are set up
		// from fpPos.
		if (table[0] == 2)
			whichCollData = 1;
		else if (table[0] == 4)
		{
			whichCollData = 2;
			fpPos[1] += 81920;
		}
	
		// Collision init.
		collBody.initInstance(getCollData(whichCollData), this);
		
		fpRot = table[2];
		// A flipped value of 0 gives facingRight false, so 1 means facing right.
		facingRight = table[1] == 0 ? false : true;
		
		// Set default animation based on current fp values.
		animState = 0;
		setAnimState(1);

		// Init extents.
		initExtents(false);
		
		// Refresh collision.
		collideType = 2;
		refreshCollision();
		
		// Add to world.
		world.insertObjToCollWorld(this);
		
		// Set state.
		setAIState(2);
		
		// The frame comes from the table row and is paused, so the piece never animates.
		animSprite.setFrame(table[0]);
		animSprite.pause(true);
		
		drawLayer = 8;
		
		// Frame 4 rows draw one layer above the other wall pieces.
		if (table[0] == 4)
			drawLayer = 9;
	}
	
	public void inflictPointDamage(int damage, boolean isBulletDamage, boolean isHeliBladeDamage, boolean isExplosionDamage, int[] fpHitPos)
	{
		// Only bullet damage gives a reaction. Other damage is ignored and the wall takes no harm.
		if (isBulletDamage)
		{
			// Play wall hit sound.
			SoundBank.sfxPlay(GameLogic.randRange(60, 61), false, 100, 0);
			
			// Spawn particles.
			int particleID = Effects.ePresetFireySpark;
			if (GameLogic.randRange(0, 3) == 0)
				particleID = Effects.ePresetNeonSpark;
			
			// Add particles.
			GameScreen.effects.create(particleID, 4, fpDamagePos, 65536);
		}
	}
	
	public void saveState(DataOutputStream stream) throws IOException
	{
		super.saveState(stream);

		// Written after the base state. loadState reads it back in the same order.
		stream.writeInt(whichCollData);
	}

	public void loadState(DataInputStream stream) throws IOException
	{
		super.loadState(stream);
		
		whichCollData = stream.readInt();
		
		collBody.initInstance(getCollData(whichCollData), this);
	}
}
