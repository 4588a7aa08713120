/*
 * Icon whose frame steps each time the accumulated Host.fp_deltatime passes 65536/fps, either
 * looping or bouncing back and forth, before the normal IconImage processing runs.
 */
package com.elvalia.lib.gui.image;

import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.platform.system.Host;

public class AnimImage extends IconImage {
	private int time = 0;
	private int intframe = 0;

	public boolean pingpong = false;

	private int frametime;

	public AnimImage( ImageSequence _imgSeq, int _fps ) {
		super( _imgSeq, 0 );

		frametime = 65536 / _fps;
	}

	public void process() {
		time += Host.fp_deltatime;

		// At most one frame advances per call, and leftover time carries over.
		if ( time > frametime ) {
			time -= frametime;
			intframe++;

			int startFrame = 0;

			if ( pingpong ) {
				int ends = 3;
				// A ping-pong cycle is 2N-2 steps; with 4 frames, intframe 0..5 shows frames
				// 0,1,2,3,2,1.
				int numframes = ( imgSeq.numFrames * 2 - ends ) - startFrame + 1;

				while ( intframe < startFrame )
					intframe += numframes;
				while ( intframe > ( imgSeq.numFrames * 2 - ends ) )
					intframe -= numframes;
				if ( intframe < imgSeq.numFrames )
					image = intframe;
				else
					image = ( imgSeq.numFrames - 1 ) - ( intframe - imgSeq.numFrames ) - ( 1 );

			} else {
				// Looping wraps intframe into 0..N-1.
				int ends = 1;
				int numframes = ( imgSeq.numFrames - ends ) - startFrame + 1;

				while ( intframe < startFrame )
					intframe += numframes;
				while ( intframe > ( imgSeq.numFrames - ends ) )
					intframe -= numframes;
				
				image = intframe;
				
			}
		}

		super.process();
	}
}
