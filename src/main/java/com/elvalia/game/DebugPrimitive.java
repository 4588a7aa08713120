/*
 * Describes one world-space debug shape (point, cross, line, arrow, circle, axis-aligned or
 * rotated rectangle, or text) and draws it on screen. Static Create factories copy the caller's
 * coordinates into the instance's own p0/p1 arrays, and paint dispatches on primType to a draw
 * method. Each draw method converts world positions through TiledLevel and renders the shape as
 * line segments or laid-out text. Screen coordinates are built in the static tempPos/tempPos2
 * arrays shared by every instance, so their contents are only meaningful inside a single draw
 * call.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gui.layout.TextLayout;
import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.lib.sys.VecMath;
import com.elvalia.platform.graphics.fgolGraphics;

class DebugPrimitive 
{
	public static final int 
		ePrimPoint		= 0,
		ePrimCross 		= 1,
		ePrimLine		= 2,
		ePrimArrow		= 3,
		ePrimCircle		= 4,
		ePrimRectAA		= 5,
		ePrimRectRot	= 6,
		ePrimText		= 7;
	
	/**
	 * One of the ePrim constants; any other value makes paint draw nothing.
	 */
	public int primType;
	
	/**
	 * p0 is the position or centre in world units; p1 is the line or arrow end point, the cross
	 * half extents, or the rectangle size, depending on primType.
	 */
	public int[] 
			p0		= new int[2],
			p1		= new int[2];
	/**
	 * r is the point arm length in screen pixels, the arrow head length or the circle radius in
	 * world units; rot is an angle where 0x01000000 is one full turn.
	 */
	public int r, rot;
	public int color;
	public int divisions;
	/* text primitive */
	public String text;
	
	/**
	 * Scratch buffers shared by all primitives, overwritten by every draw call.
	 */
	public static int[]
			tempPos = new int[2],
			tempPos2 = new int[2];
	
	public DebugPrimitive()
	{
		// Set all optional members to defaults
		text = null;
	}
	
	/* clear ready for re-use */
	public void delete() 
	{
		text = null;
	}
	
	/* allocate from fresh allocator */
	private static DebugPrimitive allocate() { return new DebugPrimitive(); }
	
	public void 
	paint(fgolGraphics g)
	{
		switch(primType)
		{
			default:
				break;
			case ePrimPoint:
				drawPoint(g);
				break;
			case ePrimCross:
				drawCross(g);
				break;
			case ePrimArrow:
				drawArrow(g);
				break;
			case ePrimLine:
				drawLine(g);
				break;
			case ePrimCircle:
				drawCircle(g);
				break;
			case ePrimRectAA:
				drawRectAA(g);
				break;
			case ePrimRectRot:
				drawRectRot(g);
				break;
			case ePrimText:
				drawText(g);
				break;
		}
	}

	/**
	 * Draws a plus sign of 2r pixels per arm pair around p0; r is not scaled, so with r = 3 the
	 * horizontal arm runs from x-3 to x+2.
	 */
	private void
	drawPoint(fgolGraphics g)
	{
		TiledLevel.worldToScreenPos(tempPos, p0);
		
		g.setColor(color);
		g.drawLine(tempPos[0] - r, tempPos[1], tempPos[0] + r - 1, tempPos[1]);
		g.drawLine(tempPos[0], tempPos[1] - r, tempPos[0], tempPos[1] + r - 1);
	}
	
	/**
	 * p1 holds half extents, scaled to screen units, so each arm spans twice p1 and is centred on
	 * p0.
	 */
	private void
	drawCross(fgolGraphics g)
	{
		TiledLevel.worldToScreenPos(tempPos, p0);
		TiledLevel.worldToScreenScale(tempPos2, p1);
		
		g.setColor(color);
		g.drawLine(tempPos[0] - tempPos2[0], tempPos[1], tempPos[0] + tempPos2[0], tempPos[1]);
		g.drawLine(tempPos[0], tempPos[1] - tempPos2[1], tempPos[0], tempPos[1] + tempPos2[1]);
	}
	
	private void
	drawLine(fgolGraphics g)
	{
		TiledLevel.worldToScreenPos(tempPos, p0);
		TiledLevel.worldToScreenPos(tempPos2, p1);
		
		g.setColor(color);
		g.drawLine(tempPos[0], tempPos[1], tempPos2[0], tempPos2[1]);
	}

	/**
	 * Draws the shaft from p0 to p1 and two head strokes at p1, each being the unit direction back
	 * toward p0, scaled to r and rotated by plus and minus 0x00140000 angle units.
	 */
	private void
	drawArrow(fgolGraphics g)
	{
		TiledLevel.worldToScreenPos(tempPos, p0);
		TiledLevel.worldToScreenPos(tempPos2, p1);
		
		g.setColor(color);
		
		//  Draw the line
		g.drawLine(tempPos[0], tempPos[1], tempPos2[0], tempPos2[1]);
		
		// Now add the arrow head...
		tempPos[0] = p0[0] - p1[0];
		tempPos[1] = p0[1] - p1[1];
		// The direction points from the tip back to the tail so the head strokes fan out behind
		// p1.
		VecMath.norm2d(tempPos, tempPos);
		
		// When p0 and p1 coincide the normalised vector is near zero, so a unit vector along +y is
		// used instead to keep the head drawable.
		if (tempPos[0] > -16 && tempPos[0] < 16 && tempPos[1] > -16 && tempPos[1] < 16)
			tempPos[1] = 65536;
		
		tempPos[0] = (int)((((long)tempPos[0]) * r) >> 16);
		tempPos[1] = (int)((((long)tempPos[1]) * r) >> 16);
		
		int dx = tempPos[0];
		int dy = tempPos[1];
		
		// The screen position of the tip is saved here because tempPos2 is overwritten with the
		// head end point below.
		int px = tempPos2[0];
		int py = tempPos2[1];
		
		// 0x00540000 is this angle plus a quarter turn (0x00400000), so sinLut of it gives the
		// cosine; the head ends are rotated in world space and then converted to the screen.
		int fpPointAng = 0x00140000;
		int fpCos = FixedPoint.sinLut(0x00540000), fpSin = FixedPoint.sinLut(fpPointAng);
		
		tempPos2[0] = p1[0] + (int)((((long)dx)*fpCos)>>16) - (int)((((long)dy)*fpSin)>>16);
		tempPos2[1] = p1[1] + (int)((((long)dx)*fpSin)>>16) + (int)((((long)dy)*fpCos)>>16);
		
		TiledLevel.worldToScreenPos(tempPos, tempPos2);
		g.drawLine(px, py, tempPos[0], tempPos[1]);
		
		// Negates the angle and wraps it into the 0 to 0x00FFFFFF range for the second head
		// stroke.
		fpPointAng = -fpPointAng & 0x00FFFFFF;
		fpCos = FixedPoint.sinLut(0x00400000 + fpPointAng);
		fpSin = FixedPoint.sinLut(fpPointAng);
		
		tempPos2[0] = p1[0] + (int)((((long)dx)*fpCos)>>16) - (int)((((long)dy)*fpSin)>>16);
		tempPos2[1] = p1[1] + (int)((((long)dx)*fpSin)>>16) + (int)((((long)dy)*fpCos)>>16);
		
		TiledLevel.worldToScreenPos(tempPos, tempPos2);
		g.drawLine(px, py, tempPos[0], tempPos[1]);
	}
	
	/**
	 * Approximates the circle with a polygon of divisions sides, computing each vertex in world
	 * space before converting it to the screen.
	 */
	private void
	drawCircle(fgolGraphics g)
	{
		int i;
		int ang = 0;
		// One full turn (0x01000000) is divided evenly, so 16 divisions step by 0x00100000;
		// divisions must be positive, because zero throws ArithmeticException.
		int angStep = (16<<20) / divisions;
		int oldX = 0, oldY = 0;
		int firstX = 0, firstY = 0;
		
		g.setColor(color);
		
		// Draw the line
		for (i=0; i<divisions; i++)
		{
			// Draw complete circle
			tempPos2[0] = p0[0] + (int)((((long)r*FixedPoint.sinLut(0x00400000 + ang))>>16));
			tempPos2[1] = p0[1] + (int)((((long)r*FixedPoint.sinLut(ang))>>16));
			
			TiledLevel.worldToScreenPos(tempPos, tempPos2);
			// The first vertex has no predecessor, so it is remembered and joined to the last
			// vertex after the loop to close the shape.
			if (i > 0)
			    g.drawLine(tempPos[0], tempPos[1], oldX, oldY);
			else
			{
				firstX = tempPos[0];
				firstY = tempPos[1];
			}
			oldX = tempPos[0];
			oldY = tempPos[1];
			ang += angStep;
			ang &= 0x00FFFFFF;
		}

		// Join first and last point to make circle
		g.drawLine(firstX, firstY, oldX, oldY);
	}
	
	/**
	 * p0 is one corner and p1 the width and height, scaled to the screen and added to give the
	 * opposite corner.
	 */
	private void 
	drawRectAA(fgolGraphics g)
	{
		TiledLevel.worldToScreenPos(tempPos, p0);
		TiledLevel.worldToScreenScale(tempPos2, p1);

		g.setColor(color);
		
		int 
			x0 = tempPos[0],
			x1 = tempPos[0] + tempPos2[0],
			y0 = tempPos[1],
			y1 = tempPos[1] + tempPos2[1];
		
		// Draw the rectangle
		g.drawLine(x0, y0, x1, y0);
		g.drawLine(x0, y1, x1, y1);
		g.drawLine(x0, y0, x0, y1);
		g.drawLine(x1, y0, x1, y1);
	}
	
	/**
	 * Rotates the four corners (±w/2, ±h/2) by rot around the screen-space centre; the rotation is
	 * applied after scaling to the screen, unlike the arrow head.
	 */
	private void 
	drawRectRot(fgolGraphics g)
	{
		TiledLevel.worldToScreenPos(tempPos, p0);
		TiledLevel.worldToScreenScale(tempPos2, p1);

		g.setColor(color);
		
		// Adding a quarter turn to the angle turns sinLut into a cosine.
		int fpCos = FixedPoint.sinLut(rot + 0x00400000);
		int fpSin = FixedPoint.sinLut(rot);
		
		int 
			cx = tempPos[0],
			cy = tempPos[1],
			rx = tempPos2[0]>>1,
			ry = tempPos2[1]>>1;
		
		int 
			tlx = cx+(int)((((long)-rx)*fpCos)>>16)-(int)((((long)-ry)*fpSin)>>16),
			tly = cy+(int)((((long)-rx)*fpSin)>>16)+(int)((((long)-ry)*fpCos)>>16),
			trx = cx+(int)((((long)rx)*fpCos)>>16)-(int)((((long)-ry)*fpSin)>>16),
			_try = cy+(int)((((long)rx)*fpSin)>>16)+(int)((((long)-ry)*fpCos)>>16),
			blx = cx+(int)((((long)-rx)*fpCos)>>16)-(int)((((long)ry)*fpSin)>>16),
			bly = cy+(int)((((long)-rx)*fpSin)>>16)+(int)((((long)ry)*fpCos)>>16),
			brx = cx+(int)((((long)rx)*fpCos)>>16)-(int)((((long)ry)*fpSin)>>16),
			bry = cy+(int)((((long)rx)*fpSin)>>16)+(int)((((long)ry)*fpCos)>>16);
		
		// Draw the big rectangle
		g.drawLine(tlx, tly, trx, _try);
		g.drawLine(blx, bly, brx, bry);
		g.drawLine(tlx, tly, blx, bly);
		g.drawLine(trx, _try, brx, bry);
	}
	
	private void 
	drawText(fgolGraphics g)
	{
		TiledLevel.worldToScreenPos(tempPos, p0);
		
		// A fresh TextLayout is built on every paint, clipped at the screen position of p0 to half
		// the display size, and formatted in the small front-end font.
		TextLayout tl = new TextLayout();
		tl.iLayoutFlags = 0;
		tl.clearText();
		tl.clipRect.x0 = (short)tempPos[0];
		tl.clipRect.y0 = (short)tempPos[1];
		tl.clipRect.w = (short)(BaseScreen.displayWidth >> 1);
		tl.clipRect.h = (short)(BaseScreen.displayHeight >> 1);
		
		tl.formatText(FrontEnd.fontSmall, text);
		tl.layout();
		tl.paint(g);
	}
	
	public static DebugPrimitive
	CreatePoint(int[] _p0, int _r, int _color)
	{
		DebugPrimitive p = allocate();
		p.primType = ePrimPoint;
		p.p0[0] = _p0[0];
		p.p0[1] = _p0[1];
		p.r = _r;
		p.color = _color;
		return p;
	}

	public static DebugPrimitive
	CreateCross(int[] _p0, int _r, int _color)
	{
		DebugPrimitive p = allocate();
		p.primType = ePrimCross;
		p.p0[0] = _p0[0];
		p.p0[1] = _p0[1];
		// A cross stores its size as equal half extents in p1, not in r.
		p.p1[0] = _r; // half extents
		p.p1[1] = _r;
		p.color = _color;
		return p;
	}
	
	public static DebugPrimitive 
	CreateLine(int[] _p0, int[] _p1, int _color)
	{
		DebugPrimitive p = allocate();
		p.primType = ePrimLine;
		p.p0[0] = _p0[0];
		p.p0[1] = _p0[1];
		p.p1[0] = _p1[0];
		p.p1[1] = _p1[1];
		p.color = _color;
		return p;
	}

	public static DebugPrimitive
	CreateArrow(int[] _p0, int[] _p1, int headLength, int _color)
	{
		DebugPrimitive p = allocate();
		p.primType = ePrimArrow;
		p.p0[0] = _p0[0];
		p.p0[1] = _p0[1];
		p.p1[0] = _p1[0];
		p.p1[1] = _p1[1];
		p.r = headLength; // The arrow head length
		p.color = _color;
		return p;
	}
	
	public static DebugPrimitive 
	CreateCircle(int[] _p0, int _r, int _divisions, int _color)
	{
		DebugPrimitive p = allocate();
		p.primType = ePrimCircle;
		p.p0[0] = _p0[0];
		p.p0[1] = _p0[1];
		p.r = _r;
		p.divisions = _divisions;
		p.color = _color;
		return p;
	}

	/**
	 * Reads rect as {x, y, width, height}; the array must have at least four elements.
	 */
	public static DebugPrimitive 
	CreateRectAA(int[] rect, int _color)
	{
		DebugPrimitive p = allocate();
		p.primType = ePrimRectAA;
		p.p0[0] = rect[0];
		p.p0[1] = rect[1];
		p.p1[0] = rect[2];
		p.p1[1] = rect[3];
		p.color = _color;
		return p;
	}

	public static DebugPrimitive
	CreateRectRot(int[] centre, int[] dimensions, int _rot, int _color)
	{
		DebugPrimitive p = allocate();
		p.primType = ePrimRectRot;
		p.p0[0] = centre[0];
		p.p0[1] = centre[1];
		p.p1[0] = dimensions[0];
		p.p1[1] = dimensions[1];
		p.rot = _rot;
		p.color = _color;
		return p;
	}

	/**
	 * Text primitives leave color at its default because drawText does not use it.
	 */
	public static DebugPrimitive
	CreateText(int[] _p0, String _text)
	{
		DebugPrimitive p = allocate();
		p.primType = ePrimText;
		p.p0[0] = _p0[0];
		p.p0[1] = _p0[1];
		p.text = _text;
		return p;
	}
}
