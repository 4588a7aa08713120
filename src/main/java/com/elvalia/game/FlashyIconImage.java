/*
 * Draws an icon frame and then loops a three-phase tint effect over it, timed in 16.16 fixed point
 * from GameApp.fp_deltatime on each paint. The cycle lasts 0x7C000. A strip sweeps up and down for
 * the first 0x40000, a tinted fill rises from the bottom for the next 0x20000, and the whole icon
 * flashes during the last 0x1C000. The effect's state moves forward only while paint is called, so
 * an icon that is not drawn stays frozen in its cycle.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gui.image.IconImage;
import com.elvalia.platform.graphics.fgolGraphics;
import com.elvalia.platform.graphics.fgolImage;

public class FlashyIconImage extends IconImage
{
	private static final int cfpFlashDuration = 0x1C000;
	
	// Effects
	private static final int eEffectUpDownStrip = 0,
							eEffectFlashing 	= 1,
							eEffectFillUp		= 2;	
	
	/**
	 * Flash windows relative to the start of the flashing phase, with both ends inclusive: three
	 * tinted windows of a quarter unit each, every one starting half a unit after the previous.
	 */
	private static final int[] cfpFlashOnTimes  = new int[] { 0x8000, 0x10000, 0x18000 },
						  	   cfpFlashOffTimes = new int[] { 0xC000, 0x14000, 0x1C000 };
	private int fpCurrentFlashTime = 0;
	
	private int cfpFillUpDuration = 0x20000;
	private boolean fillDirectionUp = true;
	private int fpCurrentFillUpTime = 0;
	
	private int cfpUpDownDuration = 0x40000;
	private int cNumUpDowns = 3;
	/**
	 * 0x2AAA is about one sixth of 1.0, so the strip is about a sixth of the frame height.
	 */
	private int cfpStripThickness = 0x2AAA;
	private int fpCurrentStripTime = 0;
	private boolean goingUp = false;

	public boolean oldArcadeFlashingEffect = false;
	
	// Active Effects
	private int effectMode = eEffectUpDownStrip;
	private int fpEffectTime = 0;
	private int cfpTotalEffectDuration = cfpUpDownDuration + cfpFillUpDuration + cfpFlashDuration;
	
	public FlashyIconImage(ImageSequence _imgSeq, int _image)
	{
		super(_imgSeq, _image);
	}
	
	private boolean shouldFlash()
	{
		boolean shouldFlash = false;
		for (int i = 0; i < cfpFlashOnTimes.length; ++i)
		{
			// A time is inside a window if it falls within any one pair; for example 0x12000 lies
			// in the second window, while 0xE000 lies in none.
			if (fpCurrentFlashTime >= cfpFlashOnTimes[i] &&
				fpCurrentFlashTime <= cfpFlashOffTimes[i])
			{
				shouldFlash = true;
			}
		}
		
		return shouldFlash;
	}
	
	public void paint(fgolGraphics g)
	{
		if (imgSeq != null && 
			image != -1 &&
			image < imgSeq.numFrames) imgSeq.drawImage(g, image, clipRect.x0, clipRect.y0);
		
		
		fpEffectTime += GameApp.fp_deltatime;
		// Wrapping keeps the time in the cycle, so the phase test below always finds one of the
		// three effects.
		fpEffectTime %= cfpTotalEffectDuration;
		
		if (fpEffectTime < cfpUpDownDuration)
			effectMode = eEffectUpDownStrip;
		else if (fpEffectTime < cfpUpDownDuration + cfpFillUpDuration)
			effectMode = eEffectFillUp;
		else
			effectMode = eEffectFlashing;
		
		if (effectMode == eEffectUpDownStrip)
		{			
			if (imgSeq != null && 
				image != -1 &&
				image < imgSeq.numFrames)
			{										
				fpCurrentStripTime = fpEffectTime;
				
				// Ratio of the phase completed, from 0 to 0xFFFF. Multiplied by six and wrapped by
				// the frame height, the strip crosses the frame six times per phase. With height
				// 64 at time 0x10000, the ratio is 0x4000, giving 16, then 96, then 32.
				int fpRatioCompleted = (int) ((((long) fpCurrentStripTime << 16) / cfpUpDownDuration));
				int heightToDrawAt = (int) ((((long) fpRatioCompleted * imgSeq.getRectHeight(image)) >> 16));
				
				heightToDrawAt *= cNumUpDowns*2;
				heightToDrawAt %= imgSeq.getRectHeight(image);
				
				int numPixelsToExclude = 10;
				// Skips drawing within 10 pixels of the top or bottom edge.
				if (heightToDrawAt > numPixelsToExclude && heightToDrawAt < imgSeq.getRectHeight(image) - numPixelsToExclude)
				{
					int cfpTimePerTrip = cfpUpDownDuration / (cNumUpDowns * 2);
					// Counts whole trips of 0xAAAA. An even count mirrors the position so the
					// strip travels upward. At 0x10000 the count is 1, so the strip stays at 32.
					goingUp = (((int)((((long) fpCurrentStripTime << 16) / cfpTimePerTrip)) >> 16) % 2) == 0;
				
					if (goingUp)
					{
						heightToDrawAt = imgSeq.getRectHeight(image) - heightToDrawAt;
					}
				
					int heightToDraw = (int) (imgSeq.getRectHeight(image) * (cfpStripThickness*1.0f/0x10000));
					// Shortens the strip so it never runs past the bottom of the frame; with
					// height 64 the base thickness is 10, then 7 after the trim of 3.
					if (heightToDrawAt + heightToDraw > imgSeq.getRectHeight(image)) heightToDraw = imgSeq.getRectHeight(image) - heightToDrawAt;
					heightToDraw -= 3;
				
					int widthToDraw = imgSeq.getRectWidth(image) - 3;
				
					g.setBlendMode(1);
					int blendColor = 0xc0ff988a;
				
					g.setBlendColor(blendColor);
					fgolImage img = imgSeq.getImage(image);
				
					g.drawRegionStretched(img, imgSeq.getClipRectX(0) + 0, imgSeq.getClipRectY(0) + heightToDrawAt, widthToDraw, heightToDraw, 0, clipRect.x0, clipRect.y0 + heightToDrawAt,widthToDraw, heightToDraw);
				
					// Restores an untinted colour and normal blending so later drawing is
					// unaffected.
					g.setBlendColor(0xffffffff);
					g.setBlendMode(0);
				}
			}
		}
		else if (effectMode == eEffectFillUp)
		{
			if (imgSeq != null && 
				image != -1 &&
				image < imgSeq.numFrames)
			{										
				fpCurrentFillUpTime = fpEffectTime - cfpUpDownDuration;
				
				int fpRatioCompleted = (int) ((((long) fpCurrentFillUpTime << 16) / cfpFillUpDuration));
				int heightToDrawAt = (int) ((((long) fpRatioCompleted * imgSeq.getRectHeight(image)) >> 16));
				
				if (fillDirectionUp)
				{
					// fillDirectionUp is only ever true, so the fill starts at the bottom. Halfway
					// through, with height 64, it begins at 32 and draws 29 rows.
					heightToDrawAt = imgSeq.getRectHeight(image) - heightToDrawAt;
				}
				
				int heightToDraw = imgSeq.getRectHeight(image) - heightToDrawAt - 3;
				
				int widthToDraw = imgSeq.getRectWidth(image) - 3;
				
				g.setBlendMode(1);
				int blendColor = 0xc0ff988a;
				
				g.setBlendColor(blendColor);
				fgolImage img = imgSeq.getImage(image);
				
				g.drawRegionStretched(img, imgSeq.getClipRectX(0) + 0, imgSeq.getClipRectY(0) + heightToDrawAt, widthToDraw, heightToDraw, 0, clipRect.x0, clipRect.y0 + heightToDrawAt,widthToDraw, heightToDraw);
				
				g.setBlendColor(0xffffffff);
				g.setBlendMode(0);
			}
		}			
		else if (effectMode == eEffectFlashing)
		{
			// Time since the start of the flashing phase, from 0 up to 0x1C000, as expected by
			// shouldFlash.
			fpCurrentFlashTime = fpEffectTime - (cfpUpDownDuration + cfpFillUpDuration);
			
			if (shouldFlash())
			{													
				g.setBlendMode(1);
				int blendColor = 0xc0ff988a;
				
				g.setBlendColor(blendColor);
				if (imgSeq != null && 
					image != -1 &&
					image < imgSeq.numFrames) imgSeq.drawImage(g, image, clipRect.x0, clipRect.y0);
				
				g.setBlendColor(0xffffffff);
				g.setBlendMode(0);
			}				
		}
		
		if (overlay != null)
		{
			// An offset of -1 centres the overlay, so a 40-wide icon with a 20-wide overlay places
			// it 10 pixels in.
			overlay.clipRect.x0 = (short) (clipRect.x0 + (overlayOffsetX == -1 ? (clipRect.w - overlay.clipRect.w) / 2 : overlayOffsetX));
			overlay.clipRect.y0 = (short) (clipRect.y0 + (overlayOffsetY == -1 ? (clipRect.h - overlay.clipRect.h) / 2 : overlayOffsetY));
			
			overlay.paint(g);
		}
	}

}
