/*
 * Draws an icon image with a second MenuImage overlaid on it, both optionally pulsing in scale
 * around the icon's centre. The overlay is placed at an anchor offset inside the icon's rectangle,
 * chosen by flag bits and recomputed on every paint. While bouncing, paint advances a phase,
 * derives a 16.16 scale from a sine, and draws the base image at that scale. It then scales the
 * overlay's offset from the midpoint by the same amount, so the overlay stays attached as the base
 * grows and shrinks.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gui.image.IconImage;
import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.platform.graphics.fgolGraphics;

public class DoubleMenuImage extends IconImage
{
	/**
	 * Shared across instances: each new instance starts its bounce phase 16*1024 (a quarter cycle)
	 * after the previous one, so images created in sequence pulse out of step.
	 */
	static int count = 0;
	
	private int border = 0;
	private int bounce_time = 0;
	private boolean m_bDoBounce = false;
	public int fp_scale = 65536;
	public float scale = 1.0f;
	
	int img_cx;
	int img_cy;

	private MenuImage menuImg2;
	private short xOffset = 0;
	private short yOffset = 0;
	private int anchorFlags = 0;

	private int fpScale = 65536;
	
	public DoubleMenuImage(ImageSequence _imgSeq, int _image, ImageSequence _imgSeq2, int _image2) 
	{
		super(_imgSeq, _image);
		menuImg2 = new MenuImage(_imgSeq2, _image2);
		bounce_time = count++ * 16*1024;
	}
	
	public void positionAnchor(int _anchorFlags)
	{	
		anchorFlags = _anchorFlags;
		recalculateAnchorOffsets();
	}
	
	/**
	 * Bits 0x10, 0x20 and 0x01 select left, right or centred horizontally, and 0x40, 0x80 and 0x02
	 * select top, bottom or centred vertically, with that order of priority; if no bit is set on
	 * an axis, the previous offset is kept. For example, with width 100 and overlay width 40,
	 * right gives 60 and centre gives 30.
	 */
	private void
	recalculateAnchorOffsets()
	{	
		boolean left, centreHorz, right, top, centreVert, bottom;
		
		left = (anchorFlags & 0x10) != 0;
		centreHorz = (anchorFlags & 0x01) != 0;
		right = (anchorFlags & 0x20) != 0; 
		
		top = (anchorFlags & 0x40) != 0;
		centreVert = (anchorFlags & 0x02) != 0;
		bottom = (anchorFlags & 0x80) != 0;
			
		if (left)
		{
			xOffset = 0;
		}
		else if (right)
		{
			xOffset = (short)(clipRect.w - menuImg2.clipRect.w);
		}
		else if (centreHorz)
		{
			xOffset = (short)(clipRect.w / 2 - menuImg2.clipRect.w / 2);
		}
	
		if (top)
		{
			yOffset = 0;
		}
		else if (bottom)
		{
			yOffset = (short)(clipRect.h - menuImg2.clipRect.h);
		}
		else if (centreVert)
		{
			yOffset = (short)(clipRect.h / 2 - menuImg2.clipRect.h / 2);
		}
		
	}

	public void initialise() 
	{
		if (imgSeq != null)
		{
			clipRect.w = (short)(imgSeq.getRectWidth(image) + (border * 2));
			clipRect.h = (short)(imgSeq.getRectHeight(image) + (border * 2));
		}
		
		// The overlay must be initialised so its clipRect size is valid before anchor offsets are
		// computed from it.
		menuImg2.initialise();	
	}
	
	public void DoBounce(boolean bounceState)
	{
		m_bDoBounce = bounceState;
		if (!m_bDoBounce)
		{
			// Turning bouncing off resets the shared counter, so instances created afterwards
			// restart their staggering from phase zero.
			count = 0;
			bounce_time = 0;
			fp_scale = 65536;
		}
	}
	
	public void paint(fgolGraphics g) 
	{		
		if (m_bDoBounce)
		{
			// The phase advances by a quarter of the frame's delta time and is wrapped into the 0
			// to 65536 range.
			bounce_time += (GameApp.fp_deltatime / (1<<2));
			while (bounce_time<0)
			{
				bounce_time = bounce_time + 65536+1;
			}
			while (bounce_time>65536)
			{
				bounce_time = bounce_time - 65536-1;
			}
			
			// Multiplying by 256 maps the phase onto a full 0x01000000 turn; adding an eighth of
			// the sine to 1.0 makes the scale swing between 0.875 and 1.125.
			fp_scale = 65536 + (FixedPoint.sinLut(bounce_time*(1<<8))/(1<<3));
		}
		
		// The constant is 1/65536, turning the 16.16 scale into a float.
		scale = (float)(fp_scale) * 1.5258789e-05f;
		
		img_cx = clipRect.x0 + (clipRect.w / 2);
		img_cy = clipRect.y0 + (clipRect.h / 2);

		/* draw the image-sequence image */
		imgSeq.drawImageRotated(g, image, img_cx, img_cy, 0, fp_scale, 0);
		menuImg2.fp_scale = fp_scale;
		
		// Convert the anchor offsets
		recalculateAnchorOffsets();
		
		// Offsets are taken relative to the midpoint so the overlay scales about the image centre;
		// with width 100, xOffset 60 and scale 1.1, the difference 10 becomes 11, giving an offset
		// of 61.
		short diffFromMidptX = (short)(xOffset - clipRect.w / 2);
		short diffFromMidptY = (short)(yOffset - clipRect.h / 2);
		
		// Scale the offsets about the midpoint
		diffFromMidptX = (short) ((float) diffFromMidptX * scale);
		diffFromMidptY = (short) ((float) diffFromMidptY * scale);
		
		short scaledOffsetX = (short)(clipRect.w / 2 + diffFromMidptX);
		short scaledOffsetY = (short)(clipRect.h / 2 + diffFromMidptY);
		// Set the items to paint to these offsets
		menuImg2.clipRect.x0 = (short)(clipRect.x0 + scaledOffsetX);
		menuImg2.clipRect.y0 = (short)(clipRect.y0 + scaledOffsetY);
		
		menuImg2.paint(g);
	}

}
