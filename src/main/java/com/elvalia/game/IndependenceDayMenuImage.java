/*
 * A menu image that sets off bursts of sparks around itself while shouldDrawFireworks is true.
 * Each burst comes when a timer reaches a random interval. The timer only advances inside paint,
 * so bursts happen only while the image is being painted. Each spark takes the next row of
 * effectPresets, so consecutive sparks cycle through different effect ids.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.platform.graphics.fgolGraphics;

public class IndependenceDayMenuImage extends MenuImage
{
	private static final int eEffectPresetSpark = 0;
	private static final int eEffectPresetCollectCrystal = 1;

	/**
	 * Each row pairs a spark effect id with a collect-crystal effect id, read through the two
	 * index constants above.
	 */
	public static int[][] effectPresets = {
		{
			44, 47
		},
		{
			45, 48
		},
		{
			46, 49
		}
		
	};

	private Effects effects = null;

	private int fpFireworksTimer = 0;
	
	private int[] fpCentre = new int[2];
	private int fpFireworksRadiusAroundImage = 50 << 16;
	/**
	 * In 16.16 fixed point these are 0.25 and 0.125 of the frame-time unit; each new interval is
	 * drawn between them.
	 */
	public static final int cfpEffectsBurstMaxInterval = 0x4000;
	public static final int cfpEffectsBurstMinInterval = 0x2000;
	private int fpEffectsBurstInterval = IndependenceDayMenuImage.cfpEffectsBurstMaxInterval;
	
	private int[] fpDrawPos = new int[2];
	
	boolean queueSparks = false;
	public boolean shouldDrawFireworks = true;
	
	private int effectPresetIndex = 0;
	
	int imgWidth;
	int imgHeight;

	public IndependenceDayMenuImage(Effects _effects, ImageSequence _imgSeq, int _image)
	{
		super(_imgSeq, _image);

		this.effects = _effects;
		imgWidth = _imgSeq.getClipRectWidth(image);
		imgHeight = _imgSeq.getClipRectHeight(image);
		fpFireworksRadiusAroundImage = ((imgWidth / 2) + 20) << 16;
	}
	
	private int[] getNextEffect()
	{
		// Advances before reading, so the first spark uses row 1 and the order then wraps 2, 0, 1.
		effectPresetIndex++;
		effectPresetIndex %= effectPresets.length;
		
		return effectPresets[effectPresetIndex];
	}

	public void paint(fgolGraphics g)
	{
		super.paint(g);
		
		if(shouldDrawFireworks)
		{
			// On a burst frame the timer resets to 0 and no frame time is added.
			if(fpFireworksTimer >= fpEffectsBurstInterval)
			{
				queueSparks = true;
				
				// Reset timer
				fpEffectsBurstInterval = GameLogic.randRange(IndependenceDayMenuImage.cfpEffectsBurstMinInterval, IndependenceDayMenuImage.cfpEffectsBurstMaxInterval);
				
				fpFireworksTimer = 0;				
			}
			else
			{
				queueSparks = false;
				fpFireworksTimer += GameApp.fp_deltatime;				
			}
			
			// Image centre in screen coordinates, as 16.16 fixed point.
			fpCentre[0] = (getAbsoluteX() + (clipRect.w / 2)) << 16;
			fpCentre[1] = (getAbsoluteY() + (clipRect.h / 2)) << 16;
					
			if(queueSparks && effects != null)
			{			
				int numTimes = GameLogic.randRange(1, 6);
				
				for(int i = 0; i < numTimes; i++ )
				{
					// The angle is masked to 24 bits, and adding 0x400000 (a quarter of that
					// range) turns the sine lookup into a cosine. Each spark therefore lands on a
					// circle of radius half the width plus randRange(10, 15); y is subtracted
					// because screen y grows downward.
					int fpRandAngle = GameLogic.randAngle() & 0xffffff;
					int randRadiusAddition = GameLogic.randRange(10, 15);		
					fpFireworksRadiusAroundImage = ((imgWidth / 2) + randRadiusAddition) << 16;
				 			
					fpDrawPos[0] = fpCentre[0] + (int)(((long)fpFireworksRadiusAroundImage * (long)FixedPoint.sinLut(fpRandAngle)) >> 16);
					fpDrawPos[1] = fpCentre[1] - (int)(((long)fpFireworksRadiusAroundImage * (long)FixedPoint.sinLut(0x400000 + fpRandAngle)) >> 16);
					
					int[] currentEffects = getNextEffect();
					
					// Create Spark Effect
					effects.create(currentEffects[eEffectPresetSpark], 8, fpDrawPos, 1 << 16, Effects.eDrawLayerFront, true);
					effects.create(currentEffects[eEffectPresetCollectCrystal], 1, fpDrawPos, 1 << 16, Effects.eDrawLayerFront, true);
				}
				
				// Create Explosion
				effects.create(Effects.ePresetShipWarpInRingSmall, 1, fpCentre, 1 << 16, Effects.eDrawLayerFront, true);
			}		
		}				

	}

}
