package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.platform.graphics.fgolGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One object draws a cluster of numTrees trees that share animSprite but each keep their own x, y
 * and scale in the arrays below.
 */
public class ObjTree extends GameObj
{
	// Control parameters.
	//
	public static final int eNumTypes = 3;
	
	public static final int eParamAnimSet		= 0;
	public static final int eParamScaleMin		= 1;
	public static final int eParamScaleMax		= 2;
	
	public static final int cTreeMin = 4;
	public static final int cTreeMax = 8;
	
	public static final int cfpSpawnRange = FixedPoint.stringToFP("16");
	public static final int cfpOffsetY = FixedPoint.stringToFP("0.5");
	public static final int cfpGroundHeightTestInc = 1048576;
	
	public static final int eTypeTreeLargeA		= 0;
	public static final int eTypeTreeLargeB		= 1;
	public static final int eTypeTreeDead		= 2;
	
	// Constant level data.
	//	
	public static final int[][] data =
		{
		{
			21,			// animSet
			32768,		// Min scale
			98304,		// Max scale
		},
		{
			22,			// animSet
			32768,		// Min scale
			98304,		// Max scale
		},
		{
			57,			// animSet
			49152,		// Min scale
			98304,		// Max scale
		},
	};
	
	// Data
	//
	public int[] fpTreeX = new int[cTreeMax];
	public int[] fpTreeY = new int[cTreeMax];
	public int[] fpTreeScale = new int[cTreeMax];
	
	public int numTrees;
	
	public boolean initializing;
	
	// Constructor.
	//
	public ObjTree()
	{
		collBody = new CollBody();
	}
	
	// Reset up.
	//
	public void reset()
	{
		super.reset();
	}
	
	// Initialise up method for constructing a object of this type. Called by the game's
	//  object storage manager for re-use of the object, rather than instantiating and 
	//  using a constructor.
	public void initNewObj()
	{
		objType = 7;
		
		// While this is true, getSpriteExtents leaves out the per-tree arrays, which still hold
		// the previous use's values until the loop below rewrites them.
		initializing = true;

		// Load up the level data.
		int type = subType;
		
		// subType indexes data directly, so it must be 0 to eNumTypes-1.
		animSet = data[type][eParamAnimSet];
		
		int min = data[type][eParamScaleMin];
		int max = data[type][eParamScaleMax];
		
		// Scales are 16.16 fixed point (65536 is 1.0), so 32768 to 98304 gives 0.5 to 1.5.
		fpScale = (min == max) ? min : GameLogic.randRange(min, max);
		
		// Initialise animation.
		animState = 0;
		
		// Collision init.
		collideType = 0;
		collBody.initInstance(getCollData(), this);
		
		// Set default animation based on current fp values.
		setAnimState(1);

		// Init extents.
		initExtents(false);
		
		// Snap to ground.
		snapToGround(true, true, false);
			
		// Update extents
		updateExtents();
		
		// Refresh collision.
		refreshCollision();
		
		if (subType == eTypeTreeDead)
			drawLayer = 0;
		else
			drawLayer = 8;
		
		// Pause animation.
		animSprite.pause(true);
		
		// Get number of trees to spawn.
		numTrees = GameLogic.randRange(cTreeMin, cTreeMax);
		
		// If crap device, chop our number of trees in 1/2
		if (GameApp.crapDevice)
		{
			// Halving turns 4..8 into 2..4. The clamp keeps at least one tree if cTreeMin is ever
			// lowered to 1.
			numTrees = numTrees>>1;
			numTrees = (numTrees >= 1) ? numTrees : 1;
		}
		
		// If dead tree, just one.
		if (subType == eTypeTreeDead)
			numTrees = 1;
		
		// Half spawn range if crap device.
		int fpRange = cfpSpawnRange;
		// X offsets fall within plus or minus half the range: ±8.0 normally and ±4.0 here.
		if (GameApp.crapDevice)
			fpRange = fpRange>>1;
		
		// Generate tree positions.
		for (int i=0; i<numTrees; i++)
		{
			// Get X.
			int fpX = fpPos[0] + GameLogic.randRange(-fpRange>>1, fpRange>>1);
			// This local hides the field fpScale. Each tree gets its own scale, and the object's
			// scale is left as set above.
			int fpScale = GameLogic.randRange(min, max);

			// Get sprite height.
			int fpSpriteHeight = animSprite.gfx.getClipRectHeight(0);
			
			// Scale it up by our scale.
			fpSpriteHeight = (int)((long)(fpSpriteHeight*TiledLevel.cfpMetresPerScreenPixelY)*fpScale>>16);
			
			fpTreeX[i] = fpX;
			fpTreeScale[i] = fpScale;

			// Get ground height at this location.
			tempPos[0] = fpX;
			// The ground probe starts 16.0 (1048576) above the object, so a tree on higher ground
			// still finds the surface.
			tempPos[1] = fpPos[1]-cfpGroundHeightTestInc;
			
			// The result is used as a ground y. Tree y is that value plus 0.5, minus half the
			// scaled sprite height.
			int collID = world.getGroundHeight(tempPos, 257, -1, uid);
				
			// Calc height.
			fpTreeY[i] = collID+cfpOffsetY-(fpSpriteHeight>>1);
		}
		
		// Cleared before the last updateExtents so the extents now include every tree.
		initializing = false;
		
		// Update extents.
		updateExtents();
	}
	
	protected void updateMovement()
	{
	}
	
	public void paint(fgolGraphics g)
	{
		// fpFadeAlpha of 1.0 or more gives alpha 0xff. Lower values scale to 0..255, for example
		// 32768 gives 127. The alpha is ORed in, so tintColor's own top byte should be zero.
		animSprite.flipped = facingRight ? false : true;
		animSprite.fpRot = 0;
		animSprite.tintColor = tintColor | ((fpFadeAlpha >= 65536) ? 0xff000000 : ((fpFadeAlpha*255)>>16)<<24);
		animSprite.blendMode = 0;
		
		// Paint all trees.
		for (int i=0; i<numTrees; i++)
		{
			// Get world pos.
			tempPos[0] = fpTreeX[i];
			tempPos[1] = fpTreeY[i];
			
			// Convert to screen pos.
			TiledLevel.worldToScreenPos(tempPos, tempPos);
			
			// Set animscale
			animSprite.fpScale = (int)((long)fpTreeScale[i]*TiledLevel.fpCameraZoomScale>>16);
			
			// Paint this tree.
			animSprite.paint(g, tempPos[0], tempPos[1]);
		}
		
		// Check if we need to paint the kill cursor.
		checkAndPaintKillCursor(g);
	}
	
	public void getSpriteExtents(int[] rect)
	{
		super.getSpriteExtents(rect);
		
		// Add each tree.
		if (!initializing)
		{
			for (int i=0; i<numTrees; i++)
			{
				tempPos[0] = fpTreeX[i];
				tempPos[1] = fpTreeY[i];
				
				// Each tree widens the rect at its own position and scale.
				addSpriteExtents(rect, animSprite, tempPos, 0, fpTreeScale[i]);
			}
		}
	}
	
	/**
	 * All cTreeMax entries are written whatever numTrees is. loadState must read these fields in
	 * the same order.
	 */
	public void saveState(DataOutputStream stream) throws IOException
	{
		super.saveState(stream);
		
		GameApp.outputStreamWriteIntArray(stream, fpTreeX);
		GameApp.outputStreamWriteIntArray(stream, fpTreeY);
		GameApp.outputStreamWriteIntArray(stream, fpTreeScale);
		
		stream.writeInt(numTrees);
	}

	public void loadState(DataInputStream stream) throws IOException
	{
		super.loadState(stream);
		
		GameApp.inputStreamReadIntArray(stream, fpTreeX);
		GameApp.inputStreamReadIntArray(stream, fpTreeY);
		GameApp.inputStreamReadIntArray(stream, fpTreeScale);
		
		numTrees = stream.readInt();
		
		// The collision body is rebuilt once the base state has been restored.
		collBody.initInstance(getCollData(), this);
	}
}
