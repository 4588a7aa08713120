/*
 * Draws an icon image with up to three optional animated effects: a vertical bob, a horizontal
 * shake with a randomised half-period, and a tinted strip that scrolls down the image. Effects are
 * chosen by bit flags indexed by the effect constants. Each paint call advances every enabled
 * effect's timer by the global fixed-point frame delta, so the motion only progresses while the
 * icon is being painted. The pixel offsets persist between frames until resetShip clears them. Any
 * overlay is placed relative to the icon and painted after it, whether or not the icon itself was
 * drawn.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gui.image.IconImage;
import com.elvalia.platform.graphics.fgolGraphics;
import com.elvalia.platform.graphics.fgolImage;

public class MovingIconImage extends IconImage
{
	/**
	 * Effect constants are bit positions in effectFlags, so they must stay below 32; eMaxEffects
	 * is one past the last.
	 */
	public static final int eEffectBobbing   = 0;
	public static final int eEffectUpDownStrip   = 1;
	public static final int eEffectShake = 2;
	public static final int eMaxEffects = 3;
	
	//16.16 fixed point values
	public static final int cfpDefaultStripVel = 1966080; //30
	public static final int cfpMaxStripVel = 6553600; //100
	/**
	 * The strip's height as a fraction of the image height: 4096/65536 = 0.0625.
	 */
	public static final int cfpDefaultStripHeightProportion = 4096; //0.0625
	/**
	 * Also the minimum shake half-period; each reversal picks a new one between this and twice
	 * this.
	 */
	public static final int cfpDefaultShakeDuration = 3276; //~0.05
	
	private int effectFlags=0;
	

	//Bobbing effect:
	private final int cfpBobDuration = 49152; //0.75
	private final int cfpBobDistance = 655360; //10
	private int fpBobTimer=0;
	/**
	 * Bob speed in 16.16 pixels per second, distance / duration = 10 / 0.75 ≈ 13.33; the shift is
	 * done in long so it does not overflow.
	 */
	private int cfpBobVel = (int)(((long)cfpBobDistance << 16) / cfpBobDuration);
	/**
	 * Counts paints since the last one-pixel bob step.
	 */
	private int intermediaryBobFrames=0;
	private boolean isMovingUp=false;
	private int yOffset=0; 
	
	//up-down strip effect 
	private int fpStripVel = cfpDefaultStripVel;
	private int fpStripHeightProportion = cfpDefaultStripHeightProportion;
	private int fpStripTimer=0;
		
	//shake effect
	private int fpShakeTimer=0;
	private int intermediaryShakeFrames=0;
	private boolean isMovingLeft=false;
	private int xOffset=0;
	private int fpShakeDuration = cfpDefaultShakeDuration;
	private final int cfpShakeDistance = 655360; //10
	/**
	 * Fixed at construction from the default duration: 10 / 0.05 ≈ 200 pixels per second.
	 */
	private int fpShakeVel = (int)(((long)cfpShakeDistance << 16) / fpShakeDuration);
	
	public MovingIconImage(ImageSequence _imgSeq, int _image)
	{
		super(_imgSeq, _image);
	}
	
	public void setEffect(int effect)
	{
		// Setting a flag that is already set has no effect.
		effectFlags |= (1<<effect);		
	}
	
	public void clearEffect(int effect)
	{
		effectFlags &= ~(1<<effect);		
	}
	
	public boolean isEffectSet(int effect)
	{
		return (effectFlags & (1<<effect))!=0;
	}
	
	public void setStripVelocity(int fpVel)
	{
		fpStripVel = fpVel;
	}
	
	public void setStripProportion(int fpProp)
	{
		fpStripHeightProportion = fpProp;
	}
	
	public void resetStripTimer()
	{
		fpStripTimer = 0;
	}
	
	/**
	 * Clears only the accumulated offsets; timers and directions keep running from their current
	 * values.
	 */
	public void resetShip()
	{
		xOffset = 0;
		yOffset = 0;
	}
	
	@Override
	public void paint(fgolGraphics g)
	{
		int dt = GameApp.fp_deltatime;
		// The image is drawn only when the sequence exists and the index is in range; the overlay
		// below is handled either way.
		if(imgSeq != null && image!=-1 && image<imgSeq.numFrames)
		{
			if(this.isEffectSet(eEffectBobbing))
			{
				fpBobTimer+=dt;
				intermediaryBobFrames++;
				// On reaching the duration the direction flips and no pixel step is taken this
				// frame.
				if(fpBobTimer>=cfpBobDuration)
				{
					fpBobTimer=0;
					intermediaryBobFrames=0;
					if(isMovingUp)
						isMovingUp = false;
					else
						isMovingUp = true;
				}
				else
				{
					// Pixels per frame is speed*dt; its inverse is frames per pixel. At dt = 1/30
					// s (2184): 873813*2184>>16 = 29119 (≈0.44 px), inverse ≈ 2.25, truncated to
					// 2, so yOffset moves one pixel every third paint.
					int fpPixelsToMoveThisFrame = (int)(((long)cfpBobVel*dt)>>16);
					int fpInvPixelsToMoveThisFrame = (int)((65536L << 16) / fpPixelsToMoveThisFrame);
					int invPixelsToMoveThisFrame = fpInvPixelsToMoveThisFrame>>16;
					if(intermediaryBobFrames > invPixelsToMoveThisFrame)
					{
						intermediaryBobFrames=0;
						if(!isMovingUp)
							yOffset++;
						else
							yOffset--;
					}
				}
			}
			
			if(this.isEffectSet(eEffectShake))
			{
				int minShakeDuration = cfpDefaultShakeDuration;
				
				fpShakeTimer+=dt;
				intermediaryShakeFrames++;
				
				if(fpShakeTimer>=fpShakeDuration)
				{
					fpShakeTimer=0;
					intermediaryShakeFrames=0;
					if(isMovingLeft)
						isMovingLeft = false;
					else
						isMovingLeft = true;
					// New half-period is random in [cfpDefaultShakeDuration,
					// 2*cfpDefaultShakeDuration).
					fpShakeDuration = minShakeDuration + (int)(Math.random()*cfpDefaultShakeDuration);
				}
				else
				{
					// At ~200 px/s and dt = 1/30 s, about 6.7 px per frame gives an inverse that
					// truncates to 0, so the shake moves one pixel on every paint.
					int fpPixelsToMoveThisFrame = (int)(((long)fpShakeVel*dt)>>16);
					int fpInvPixelsToMoveThisFrame = (int)((65536L << 16) / fpPixelsToMoveThisFrame);
					int invPixelsToMoveThisFrame = fpInvPixelsToMoveThisFrame>>16;
					if(intermediaryShakeFrames > invPixelsToMoveThisFrame)
					{
						intermediaryShakeFrames=0;
						if(!isMovingLeft)
							xOffset++;
						else
							xOffset--;
					}
				}
			}
			
			// The previous blend colour is restored only when it was changed.
			int old_colour = g.getBlendColor();
			if(this.colour != -1) 
				g.setBlendColor(colour);
			this.imgSeq.drawImage(g, image, clipRect.x0+xOffset, clipRect.y0+yOffset);
			if(this.colour != -1) 
				g.setBlendColor(old_colour);
			
			if(this.isEffectSet(eEffectUpDownStrip))
			{
				fpStripTimer+=dt;
				// Distance scrolled so far: timer*velocity, e.g. the default 30 px/s for 2.0 s
				// gives 60 px, then wrapped to the image height.
				long fpTotalOffset = ((long)fpStripTimer*fpStripVel)>>16; 
				int totalOffsetInPixels = (int)(fpTotalOffset>>16);
				
				short imgHeight = imgSeq.getClipRectHeight(image);
				totalOffsetInPixels = totalOffsetInPixels % imgHeight;
				
				// Example: a 64 px image with proportion 0.0625 gives a 4 px strip.
				int stripHeightInPixels = (int)(((long)imgHeight*fpStripHeightProportion)>>16);
				// Shortens the strip near the bottom so the source region does not run past the
				// image.
				if(totalOffsetInPixels+stripHeightInPixels > imgHeight)
					stripHeightInPixels = imgHeight - totalOffsetInPixels;
											
				g.setBlendMode(1);
				int blendColor = 0xFFFF988A;
				g.setBlendColor(blendColor);
				fgolImage img = imgSeq.getImage(image);
				g.drawRegionStretched(img, imgSeq.getClipRectX(image), imgSeq.getClipRectY(image) + totalOffsetInPixels,
												 imgSeq.getClipRectWidth(image), stripHeightInPixels,
								 0, clipRect.x0+xOffset, clipRect.y0+yOffset+totalOffsetInPixels, clipRect.w, stripHeightInPixels);
				// Blend colour and mode are set back to -1 and 0, not to whatever was active
				// before.
				g.setBlendColor(-1);
				g.setBlendMode(0);
			}
		}
		
		//draw possible overlay image
		if(overlay != null)
		{
			//set overlay position as offset from parent
			overlay.clipRect.x0 = (short)((overlayOffsetX==-1 ?  
										(clipRect.w-overlay.clipRect.w)>>1 :
										 overlayOffsetX) + clipRect.x0);
			
			// An offset of -1 centres the overlay on that axis: (parent size - overlay size) / 2.
			overlay.clipRect.y0 = (short)((overlayOffsetY==-1 ? 
											(clipRect.h-overlay.clipRect.h)>>1 : 
											 overlayOffsetY) + clipRect.y0);
			overlay.paint(g);
		}
	}
	
}
