/*
 * Draws an icon centred in its cell. The icon is scaled down to fit while keeping its aspect
 * ratio, and is never enlarged. Any overlay is then placed either centred or at fixed offsets.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gui.image.IconImage;
import com.elvalia.platform.graphics.fgolGraphics;

class IconImageMissionIndicator extends IconImage
{	
	public IconImageMissionIndicator( ImageSequence _imgSeq, int _image )
	{
		super( _imgSeq, _image );		
	}

	public void paint( fgolGraphics g )
	{
		if(imgSeq != null && image != -1 && image < imgSeq.numFrames)
		{
			// Scale is 16.16 fixed point and starts at 1.0, so smaller images keep their size.
			int fp_scale = 1 << 16; // 1.00f
			
			// For example, a 64-high image in a 32-high cell gives 32768 (0.5); the width check
			// below shrinks it further only if the scaled width still overflows.
			if(clipRect.h < imgSeq.getRectHeight(image))
				fp_scale = (clipRect.h << 16) / imgSeq.getRectHeight(image);
		
			if((imgSeq.getRectWidth(image) * fp_scale) > (clipRect.w << 16))
				fp_scale = (clipRect.w << 16) / imgSeq.getRectWidth(image);
			
			imgSeq.drawImageScaled(g, image, clipRect.x0 + (clipRect.w >> 1), clipRect.y0 + (clipRect.h >> 1), fp_scale, 0);
		}
		
		if(overlay != null)
		{
			// An offset of -1 centres the overlay on that axis; any other value is a pixel offset
			// from the cell corner.
			overlay.clipRect.x0 = (short) (clipRect.x0 + ((overlayOffsetX == -1) ? ((clipRect.w - overlay.clipRect.w) >> 1) : overlayOffsetX));
			overlay.clipRect.y0 = (short) (clipRect.y0 + ((overlayOffsetY == -1) ? ((clipRect.h - overlay.clipRect.h) >> 1) : overlayOffsetY));
			overlay.paint(g);
		}
	}
}
