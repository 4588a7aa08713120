/*
 * Draws a menu image and, once a control on it is executed, scatters bursts of neon sparks plus
 * one small ring effect around the image's centre for a limited time. The constructor fixes the
 * spark radius from the image size. onControlExecuted arms the burst, and paint then drives the
 * timers frame by frame while refreshing the centre point that makeRandomSparks uses. All
 * positions are 16.16 fixed point, so 65536 is 1.0.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.platform.graphics.fgolGraphics;

public class SparklyMenuImage extends MenuImage
{
	private Effects		effects = null;

	public static final int cfpEffectsBurstDuration = 65536;
	public static final int cfpEffectsBurstMaxInterval = 8192;
	private int fpEffectsTimer = 0;
	private int fpEffectsMiniTimer = 0;
	private int	fpEffectsBurstInterval = cfpEffectsBurstMaxInterval;
	private int[] fpCentre = new int[2];
	private int fpMinRadius = 0;
	private int fpMaxRadius = 0;
	private int[] fpDrawPos = new int[2];
	public boolean queueSparks = false;

	public SparklyMenuImage( Effects _effects, ImageSequence imgSeq, int imageIndex )
	{
		super( imgSeq, imageIndex );
		
		effects = _effects;
		
		int imgWidth = imgSeq.getClipRectWidth( image );
		int imgHeight = imgSeq.getClipRectHeight( image );

		// Example: a 40x20 image gives max 40<<16 and min 20<<16, so the average below is 30<<16.
		// Sparks therefore land up to 30 units from the centre on each axis.
		fpMaxRadius = imgWidth > imgHeight ? imgWidth << 16 : imgHeight << 16;
		fpMinRadius = imgWidth < imgHeight ? imgWidth << 16 : imgHeight << 16;
		
		fpMaxRadius = ( fpMinRadius + fpMaxRadius ) / 2;
		fpMinRadius = 0;
	}
	
	private void randomizeDrawPos()
	{
		int fpRandX = GameLogic.randRange( fpMinRadius, fpMaxRadius );
		boolean randBool = GameLogic.randBoolean();
		// Each axis is offset by its own random magnitude and sign, so points fill a square around
		// fpCentre rather than a circle.
		fpDrawPos[0] = fpCentre[0] + ( randBool ? fpRandX : -fpRandX );

		int fpRandY = GameLogic.randRange( fpMinRadius, fpMaxRadius );
		randBool = GameLogic.randBoolean();
		fpDrawPos[1] = fpCentre[1] + ( randBool ? fpRandY : -fpRandY );
	}
	
	public void onControlExecuted()
	{
		queueSparks = true;
		// A fresh random interval means the first burst can come almost immediately.
		fpEffectsBurstInterval = GameLogic.randRange( 0, cfpEffectsBurstMaxInterval );
	}
	
	public void makeRandomSparks( )
	{
		if ( effects == null )
			return;

		final int numTimes = 8;
		for ( int i = 0; i < numTimes; ++i )
		{
			// fpCentre is only written in paint, so calling this before the first paint places
			// sparks around the origin.
			randomizeDrawPos();
			effects.create( Effects.ePresetNeonSpark, 8, fpDrawPos, 65536, Effects.eDrawLayerFront, true );
		}	
		
		effects.create( Effects.ePresetShipWarpInRingSmall, 1, fpCentre, 65536, Effects.eDrawLayerFront, true );
	}

	public void paint( fgolGraphics g )
	{
		super.paint( g );
		
		// The centre is recomputed every frame so sparks follow the image if it moves.
		fpCentre[ 0 ] = ( getAbsoluteX() + ( clipRect.w / 2 ) ) << 16;
		fpCentre[ 1 ] = ( getAbsoluteY() + ( clipRect.h / 2 ) ) << 16;
		
		if ( queueSparks )
		{
			fpEffectsTimer += GameApp.fp_deltatime;
			if ( fpEffectsTimer < cfpEffectsBurstDuration )
			{
				fpEffectsMiniTimer += GameApp.fp_deltatime;
				// Sparks fire whenever the mini timer passes a random 0..8192 interval (up to
				// 0.125), for a total of 65536 (1.0) of accumulated fp_deltatime.
				if ( fpEffectsMiniTimer > fpEffectsBurstInterval )
				{
					fpEffectsMiniTimer = 0;
					makeRandomSparks();
					fpEffectsBurstInterval = GameLogic.randRange( 0, cfpEffectsBurstMaxInterval );
				}
			}
			else
			{
				// reset
				queueSparks = false;
				fpEffectsTimer = 0;
				fpEffectsMiniTimer = 0;
			}
		}
	}
}
