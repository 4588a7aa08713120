package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.platform.graphics.fgolGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Tunnel end marker. The subtype gives the direction and end, and only L2REnd and R2LStart face
 * right.
 */
public class ObjTunnel extends GameObj
{
	public static final int eTypeL2RStart		= 0;
	public static final int eTypeL2REnd			= 1;
	public static final int eTypeR2LStart		= 2;
	public static final int eTypeR2LEnd			= 3;
	
	public static final int cfpCollScanWidth = FixedPoint.stringToFP("12");
	public static final int cfpCollScanHeight = FixedPoint.stringToFP("10");
	public static final int cfpCollScanOffsetX = FixedPoint.stringToFP("2"); // Moves collision check start *in* from edge of tunnel
		
	public ObjTunnel()
	{
		collBody = new CollBody();
	}
	
	public void reset()
	{
		super.reset();
	}
	
	// Initialise up method for constructing a object of this type. Called by the game's
	//  object storage manager for re-use of the object, rather than instantiating and 
	//  using a constructor.
	public void initNewObj()
	{
		objType = 5;
		
		// Load up the level data.
		animSet = AnimData.eAnimSetTunnel;
		material = 4;
		
		// Collision init.
		collBody.initInstance(getCollData(), this);
		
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
		
		// Set facing.
		facingRight = (subType == eTypeL2REnd) || (subType == eTypeR2LStart);
		
		// Pause animation.
		animSprite.pause(true);
		
		drawLayer = 6;
	}
	
	public void paint(fgolGraphics g)
	{
		// Get screen pos.
		TiledLevel.worldToScreenPos(tempPos, fpPos);
		
		// Align.
		tempPos[0] += (facingRight) ? 3 : -2;
		// Pixel offsets that line the sprite up. They depend on facing because the sprite is
		// flipped.
		tempPos[1] += 2;
		
		// Paint.
		animSprite.flipped = facingRight ? false : true;
		animSprite.fpRot = 0;
		animSprite.fpScale = TiledLevel.fpCameraZoomScale;
		animSprite.tintColor = 0xffffffff;
		animSprite.blendMode = 0;
		
		// Frame 0 is drawn on draw layer 6 and frame 1 on any other layer.
		if (GameScreen.currentObjDrawLayer == 6)
			animSprite.setFrame(0);
		else
			animSprite.setFrame(1);
		
		animSprite.paint(g, tempPos[0], tempPos[1]);
	}
	
	/**
	 * Scans a 12.0 by 10.0 box whose bottom edge is at the tunnel's y. It lies behind the facing
	 * side and reaches 2.0 past fpPos. At x 100, facing right covers 90..102 and facing left
	 * covers 98..110.
	 */
	public boolean isEntranceBlocked()
	{
		// Get collision bounds.
		int fpHeight = cfpCollScanHeight;
		int fpWidth = cfpCollScanWidth;
		
		if (facingRight)
		{
			tempPos[0] = fpPos[0]+cfpCollScanOffsetX-fpWidth;
			tempPos[1] = fpPos[1]-fpHeight;
			
			tempPos2[0] = fpPos[0]+cfpCollScanOffsetX;
			tempPos2[1] = fpPos[1];
		}
		else
		{
			tempPos[0] = fpPos[0]-cfpCollScanOffsetX;
			tempPos[1] = fpPos[1]-fpHeight;
			
			tempPos2[0] = fpPos[0]+fpWidth-cfpCollScanOffsetX;
			tempPos2[1] = fpPos[1];
		}
		
		// Find all objects in this area.
		int typeFlags = 26;
	
		// typeFlags limits which objects are gathered. The switch below then blocks only on object
		// classes 0, 2, 3, 8 and 14.
		int numFound = world.gatherObjectsInAABB(foundObjList, tempPos, tempPos2, typeFlags );
		
		// Look at each object to see what it is.
		for (int i=0; i<numFound; i++)
		{
			GameObj pObj = foundObjList[i];
		
			// Don't check self.
			if (pObj != this)
			{
				switch (pObj.objClass)
					{
					case 0:
					case 2:
					case 3:
					case 8:
					case 14:
						// Blocked!
						return true;
				}
			}
		}
		
		return false;
	}
	
	public void getSpriteExtents(int[] rect)
	{
		// The rect is x, y, w, h: a fixed 16.0 square centred on fpPos, whatever the sprite.
		int size = 1048576;
		
		rect[0] = fpPos[0]-(size>>1);
		rect[1] = fpPos[1]-(size>>1);
		rect[2] = size;
		rect[3] = size;
	}
	

	public void saveState(DataOutputStream stream) throws IOException
	{
		super.saveState(stream);
	}

	public void loadState(DataInputStream stream) throws IOException
	{
		super.loadState(stream);
		
		// Rebuild the collision body after the base state is loaded.
		collBody.initInstance(getCollData(), this);
	}
}
