/*
 * Draws one frame of an ImageSequence at its rect, which layout sizes to that frame. It then
 * places and paints an optional overlay container relative to itself, centred or at an offset
 * stored by setOverlayOffset, with -1 meaning unset.
 */
package com.elvalia.lib.gui.image;

import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gui.control.GuiContainer;
import com.elvalia.platform.graphics.fgolGraphics;

public class IconImage extends GuiContainer {
	public static final int	eSnapXLeft		= 0;
	public static final int	eSnapXCenter	= 1;
	public static final int	eSnapXRight		= 2;

	public static final int	eSnapYTop		= 0;
	public static final int	eSnapYCenter	= 1;
	public static final int	eSnapYBottom	= 2;

	public int				image			= 0;
	public int				colour			= 0xffffffff;
	
	protected	int			overlayOffsetX	= -1;
	protected	int			overlayOffsetY	= -1;

	public ImageSequence	imgSeq;

	public IconImage( ImageSequence _imgSeq, int _image ) {
		imgSeq = _imgSeq;
		image = _image;

		layout();
	}

	public void layout() {
		// A frame of -1 or one out of range leaves the size unchanged.
		if ( imgSeq != null && image != -1 && imgSeq.numFrames > image ) {
			clipRect.w = imgSeq.getRectWidth( image );
			clipRect.h = imgSeq.getRectHeight( image );
		}
	}
	
	public void setOverlayOffset( int snapX, int snapY, int x, int y ) {
		int baseX;
		switch (snapX) {
		case IconImage.eSnapXLeft:
			baseX = 0;
			break;
		case IconImage.eSnapXRight:
			baseX = clipRect.w;
			break;
		default:
			// Centre snaps read the overlay's size, so overlay must be set; right and bottom snaps
			// start at the far edge.
			baseX = (clipRect.w - overlay.clipRect.w) / 2;
			break;	
		}
		
		int baseY;
		switch (snapY) {
		case IconImage.eSnapYTop:
			baseY = 0;
			break;
		case IconImage.eSnapYBottom:
			baseY = clipRect.h;
			break;
		default:
			baseY = (clipRect.h - overlay.clipRect.h) / 2;
			break;	
		}
		
		overlayOffsetX = x + baseX;
		overlayOffsetY = y + baseY;
	}

	public void paint( fgolGraphics g ) {
		if ( imgSeq != null && image != -1 && image < imgSeq.numFrames ) {
			
			int old_colour = g.getBlendColor();
			
			// 0xffffffff is -1 as an int, so the default colour keeps the caller's blend colour,
			// such as a greyed tint.
			if (colour != -1)
				g.setBlendColor(colour);
			
			imgSeq.drawImage( g, image, clipRect.x0, clipRect.y0 );
			
			if (colour != -1)
				g.setBlendColor(old_colour);
		}

		if ( overlay != null ) {
			// The overlay position is recomputed from this rect on every paint.
			overlay.clipRect.x0 = (short) (clipRect.x0 + ( overlayOffsetX == -1 ? (clipRect.w - overlay.clipRect.w) >> 1 : overlayOffsetX ));
			overlay.clipRect.y0 = (short) (clipRect.y0 + ( overlayOffsetY == -1 ? (clipRect.h - overlay.clipRect.h) >> 1 : overlayOffsetY ));
			overlay.paint( g );
		}
	}
}
