/*
 * Plays a frame sequence from an ImageSequence. startAnim picks the sequence and play mode,
 * animate advances the frame by elapsed time, and paint draws the current frame at a point.
 * playFlags combines the direction, loop and ping-pong requests with the looped, finished and
 * paused results. saveState and loadState exchange the same twelve ints in a fixed order.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.platform.graphics.fgolGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;

class AnimSprite
{
	public static final int cfpDefaultFrameRate = 0xA0000;
	/**
	 * This is 0x10000 divided by 10 and truncated, which matches ten frames per 0x10000 of time,
	 * as cfpDefaultFrameRate states.
	 */
	public static final int cfpDefaultFrameDuration = 0x1999;
	
	// animation playback flags
	public static final int flagPlayBackwards = 0x01;
	public static final int flagPlayLoop      = 0x02;
	public static final int flagPlayPingPong  = 0x04;
	public static final int flagAnimLooped    = 0x08;
	public static final int flagAnimFinished  = 0x10;
	public static final int flagPaused        = 0x20;
	
	// image anchor
	public static final int eAnchorCentre = 0;
	public static final int eAnchorLeft   = 1;
	public static final int eAnchorRight  = 2;
	public static final int eAnchorTop    = 1;
	public static final int eAnchorBottom = 2;
	
	// state variables
	public ImageSequence gfx = null;
	public int  gfxSaveIndex;
	public int  frame = 0;
	public boolean flipped = false;
	public int  fpRot = 0;
	public int  fpScale  = 0x10000;  // 1.0 in 16.16 fixed point
	public int  tintColor = 0xFFFFFFFF;
	public int  blendMode = 0;
	public int  fpFrameTime;
	public int  fpFrameDuration = cfpDefaultFrameDuration;
	public byte anchorX = 0;
	public byte anchorY = 0;
	public int  playFlags = 0;
	
	public AnimSprite()
	{
		reset();
	}
	
	public void reset()
	{
		gfx = null;
		frame = 0;
		flipped = false;
		fpRot = 0;
		fpScale = 0x10000;
		tintColor = 0xFFFFFFFF;
		blendMode = 0;
		fpFrameDuration = cfpDefaultFrameDuration;
		fpFrameTime = 0;
		anchorX = 0;
		anchorY = 0;
		playFlags = 0;
	}
	
	public void animate( int dt )
	{
		// Cleared on every call, so flagAnimLooped is set only during the animate call in which
		// the wrap happened.
		playFlags &= ~flagAnimLooped;
		if( gfx != null && (playFlags & (flagPaused | flagAnimFinished)) == 0 )
		{
			fpFrameTime += dt;
			if( fpFrameTime >= fpFrameDuration )
			{
				fpFrameTime -= fpFrameDuration;
				// At most one frame advances per call, and a remainder that still covers a whole
				// frame is dropped. Example: with duration 0x1999 and dt 0x4000, 0x4000 - 0x1999 =
				// 0x2667, which is still at least 0x1999, so fpFrameTime becomes 0.
				if( fpFrameTime >= fpFrameDuration )
					fpFrameTime = 0;
								
				if( (playFlags & flagPlayBackwards) != 0 ) 
				{
					frame--;
					if( frame < 0 )
					{
						// reached beginning of anim
						if( (playFlags & flagPlayPingPong) != 0 ) 
						{
							// From -1 this gives frame 1, turning around without repeating frame
							// 0. Only this return to the start counts as a loop in ping-pong mode.
							frame += 2;
							playFlags &= ~flagPlayBackwards;
							playFlags |= flagAnimLooped;

						} else 
						if( (playFlags & flagPlayLoop) != 0 ) 
						{
							frame = gfx.numFrames-1;
							playFlags |= flagAnimLooped;
						} else 
						{
							frame = 0;
							playFlags |= flagAnimFinished;
						}
					}
				} else 
				{
					frame++;
					if( frame >= gfx.numFrames )
					{
						// reached end of anim
						if( (playFlags & flagPlayPingPong) != 0 ) 
						{
							// From numFrames this gives numFrames-2, so the last frame is not
							// shown twice.
							frame -= 2;
							playFlags |= flagPlayBackwards;
							
						} else 
						if( (playFlags & flagPlayLoop) != 0 ) 
						{
							frame = 0;
							playFlags |= flagAnimLooped;
							
						} else 
						{
							// Clamping sets flagAnimFinished, which halts animate until startAnim
							// rewrites playFlags.
							frame = gfx.numFrames-1;
							playFlags |= flagAnimFinished;
						}
					}
				}
			}
		}
	}
	
	/**
	 * All sprites share this cache to skip repeated setBlendMode calls. Any other change to the
	 * graphics blend mode must be followed by resetTintColor, or the cache goes stale.
	 */
	public static int lastBlendMode = -1;
	public void paint( fgolGraphics g, int sx, int sy )
	{
		if( gfx != null ) {
			int w = gfx.getRectWidth( frame );
			int h = gfx.getRectHeight( frame );
			int screenW = BaseScreen.displayWidth;
			int screenH = BaseScreen.displayHeight;
			
			g.setBlendColor(tintColor);
			if( lastBlendMode != blendMode ) {
				g.setBlendMode( blendMode );
				lastBlendMode = blendMode;
			}
			
			if( fpRot == 0 && fpScale == 0x10000 ) {
				// Left and top share the value 1, and right and bottom share 2. Flipping mirrors
				// the horizontal anchor: a right anchor unflipped, or a left anchor flipped,
				// shifts by the full width.
				if( anchorX == eAnchorCentre ) 
					sx -= w >> 1;
				else 
				if( (anchorX == eAnchorRight) != flipped )  
					sx -= w;
				if( anchorY == eAnchorCentre ) 
					sy -= h >> 1;
				else 
				if( anchorY == eAnchorBottom ) 
					sy -= h;
				
				int x0 = sx;
				int x1 = sx + w;
				int y0 = sy;
				int y1 = sy + h;
				
				// draw frame only if has area on the screen
				if( x0 <= screenW && x1 >= 0 &&	y0 <= screenH && y1 >= 0 ) 
					gfx.drawImageTrans( g, frame, sx, sy, (flipped)? 1 : 0 );
			} else {
				// draw rotated 
				w = (w > h)? w : h;

				// approximate radius of the scaled and rotated image
				int approxR = w >> 1;
				// The radius is half the larger side, scaled, then grown by half again, and the
				// culling square is centred on sx, sy with anchors ignored. Example: a 40 by 20
				// frame at fpScale 0x18000 gives 20, then 30, then 45.
				approxR = (int)(((long)approxR * fpScale) >> 16);
				approxR += approxR >> 1;
				
				int x0 = sx - approxR;
				int x1 = sx + approxR;
				int y0 = sy - approxR;
				int y1 = sy + approxR;
				
				// draw frame only if has area on the screen
				if( x0 <= screenW && x1 >= 0 &&	y0 <= screenH && y1 >= 0 ) 
				{
					if( fpRot == 0 ) {
						gfx.drawImageScaled( g, frame, sx, sy, fpScale, (flipped)? 1 : 0 );
					} else {
						gfx.drawImageRotated( g, frame, sx, sy, fpRot, fpScale, (flipped)? 1 : 0 );
					}
				}
			}
		}
	// end AnimSprite::paint();              
	}
	
	public void startAnim( 
		ImageSequence _gfx, 
		int _gfxSaveIndex,
		boolean loop,
		boolean pingPong,
		boolean reverse,                       
		int fpRateScale )
	{
		gfx = _gfx;
		gfxSaveIndex = _gfxSaveIndex;
		frame = (reverse)? gfx.numFrames-1 : 0;
		flipped = false;
		anchorX = eAnchorCentre;
		anchorY = eAnchorCentre;
		playFlags = (loop)? flagPlayLoop : 0;
		playFlags |= (pingPong)? flagPlayPingPong : 0;
		playFlags |= (reverse)? flagPlayBackwards : 0;
        // Any other scale gives 0x1999 * 0x10000 / fpRateScale, so 0x20000 gives 0xCCC, half as
        // long. fpRateScale must be non-zero. fpFrameTime is not cleared, so leftover time carries
        // over.
        fpFrameDuration = (fpRateScale == 0x10000)? cfpDefaultFrameDuration : (int)(0x19990000L / fpRateScale); 		
		// With one frame, a forward ping-pong turn would set frame to -1.
		if( gfx.numFrames < 2 )  // anim with only 1 frame cannot be played in ping-pong mode
			playFlags &= ~flagPlayPingPong;
	}
	
	public void pause( boolean p )
	{
		if( p )
			playFlags |= flagPaused;
		else
			playFlags &= ~flagPaused;
	}
	
	public boolean isPaused()
	{
		return (playFlags & flagPaused) != 0;
	}
	
	public boolean isPlayingForwards()
	{
		return (playFlags & flagPlayBackwards) == 0;
	}

	public void setPlayDirection( boolean forwards )                            
	{
		if( forwards )
			playFlags &= ~flagPlayBackwards;
		else 
			playFlags |= flagPlayBackwards;
	}
	
	public void setFrame( int n )
	{
		// The timer restarts so the new frame gets its full duration.
		if( gfx != null && n < gfx.numFrames ) {
			frame = n;
			fpFrameTime = 0;
		}
	}
	
	public static void resetTintColor( fgolGraphics g )
	{
		g.setBlendColor(0xFFFFFFFF);
        g.setBlendMode( 0 );	
        lastBlendMode = 0;	
	}
	
	public void saveState( DataOutputStream outputStream )
	{
		// Write failures are swallowed, which can leave a partial record.
		try {
			outputStream.writeInt( gfxSaveIndex );
			outputStream.writeInt( frame );
			outputStream.writeInt( (flipped)? 1:0 );
			outputStream.writeInt( fpRot );
			outputStream.writeInt( fpScale );
			outputStream.writeInt( tintColor );
			outputStream.writeInt( blendMode );
			outputStream.writeInt( fpFrameDuration );
			outputStream.writeInt( fpFrameTime );
			outputStream.writeInt( anchorX );
			outputStream.writeInt( anchorY );
			outputStream.writeInt( playFlags );
		} catch( Exception e ) {}
	}                 
	
	public void loadState( DataInputStream inputStream, ImageSequence [] gfxTable )
	{
		try {
			gfxSaveIndex = inputStream.readInt();
			// The table must list sequences in the same order as at save time. Read failures are
			// swallowed and leave the remaining fields unchanged.
			gfx = gfxTable[gfxSaveIndex];
			frame = inputStream.readInt();
			flipped = (inputStream.readInt() != 0);
			fpRot = inputStream.readInt();
			fpScale = inputStream.readInt();
			tintColor = inputStream.readInt();
			blendMode = inputStream.readInt();
			fpFrameDuration = inputStream.readInt();
			fpFrameTime = inputStream.readInt();
			anchorX = (byte)inputStream.readInt();
			anchorY = (byte)inputStream.readInt();
			playFlags = inputStream.readInt();
		} catch( Exception e ) {}
	}	                   
}
