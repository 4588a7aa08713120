/*
 * An icon drawn centred in its clip rect, with an optional sine-driven scale bounce. The static
 * count offsets each new image's phase by a quarter of the 0 to 65536 bounce cycle, so consecutive
 * images bounce out of step.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gui.image.IconImage;
import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.platform.graphics.fgolGraphics;

public class MenuImage extends IconImage
{
	static int count = 0;
	private int border;
	private int bounce_time;
	private boolean m_bDoBounce;
	public int fp_scale = 65536;

	public MenuImage(ImageSequence _imgSeq, int _image)
	{
		super(_imgSeq, _image);

		border = 0;
		bounce_time = 0;
		m_bDoBounce = false;

		// Example: the third image made starts at phase 32768.
		bounce_time = count++ * 16384;
	}

	public void initialise()
	{
		if (imgSeq != null)
		{
			clipRect.w = (short) (imgSeq.getRectWidth(image) + border * 2);
			clipRect.h = (short) (imgSeq.getRectHeight(image) + border * 2);
		}
	}

	public void DoBounce(boolean bounceState)
	{
		// Set the state and reset counter
		m_bDoBounce = bounceState;
		// Turning the bounce off also resets the shared stagger counter and the scale back to 1.0.
		if (m_bDoBounce == false)
		{
			count = 0;
			bounce_time = 0;
			fp_scale = 65536;
		}
	}
	
	public void paint(fgolGraphics g)
	{
		// We need to do a bounce update
		if (m_bDoBounce)
		{
			bounce_time += (GameApp.fp_deltatime/4);
			// Wraps the phase into 0 to 65536.
			while(bounce_time < 0)
				bounce_time += 65537;
			while(bounce_time > 65536)
				bounce_time -= 65537;
			
			// Multiplying by 256 spreads the phase over the sine table's angle range; the scale
			// becomes 1.0 plus one eighth of sine.
			fp_scale = FixedPoint.sinLut(bounce_time*256);
			fp_scale = (fp_scale / 8) + (0x10000);  
		}

		imgSeq.drawImageScaledClipped(g, image, 
				clipRect.x0 + clipRect.w/2, clipRect.y0 + clipRect.h/2, 
				fp_scale, 0);
			
	}
}
