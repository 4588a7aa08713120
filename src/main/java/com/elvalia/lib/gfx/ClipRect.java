/*
 * Mutable rectangle stored as shorts, so values outside the short range wrap when constructed.
 */
package com.elvalia.lib.gfx;

public class ClipRect{
	public short x0;
	public short y0;
	public short w;
	public short h;
	
	public ClipRect( int _x0, int _y0, int _w, int _h )
	{
		x0 = (short)_x0;
		y0 = (short)_y0;
		w = (short)_w;
		h = (short)_h;
	}
	
	public void translate( ClipRect other )
	{
		x0 += other.x0;
		y0 += other.y0;
	}
	
	public void untranslate( ClipRect other )
	{
		x0 -= other.x0;
		y0 -= other.y0;
	}
	
	public boolean isOver( int x, int y )
	{
		// Half-open: x0+w itself is outside.
		return x >= x0 && x < x0+w &&
				y >= y0 && y < y0+h;
	}
}
