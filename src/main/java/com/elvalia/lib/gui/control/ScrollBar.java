/*
 * Draws a filled track and a thumb whose offset and length are iPosition and iSize scaled by the
 * inner track length over iTotal, along the width when the orientation is 1 and along the height
 * otherwise; paint also sets visible.
 */
package com.elvalia.lib.gui.control;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.platform.graphics.fgolGraphics;

public class ScrollBar extends GuiContainer {
	public int iTotal = BaseScreen.displayHeight;
	public int iPosition = 0;
	public int iSize = BaseScreen.displayHeight;

	public int colBackground = 0xffafafaf;
	public int colBar = 0xffffffff;

	public int iBorderWidth = 0;

	private int iOrientation;
	public boolean visible = true;

	public ScrollBar( int orientation ) {
		iOrientation = orientation;
	}

	/**
	 * Clamps to 0..iTotal-iSize; e.g. total 100, size 30 and position 90 give 70.
	 */
	public void setPosition( int position ) {
		if ( position < 0 )
			position = 0;
		else if ( position > ( iTotal - iSize ) )
			position = iTotal - iSize;
		iPosition = position;
	}

	public void paint( fgolGraphics g ) {
		if ( iTotal >= iSize && iTotal > 0 ) {
			g.setColor( colBackground );
			g.fillRect( clipRect.x0 + iBorderWidth, clipRect.y0 + iBorderWidth, clipRect.w - iBorderWidth * 2, clipRect.h - iBorderWidth * 2 );
			g.setColor( colBar );
			if ( iOrientation == 1 ) {
				g.fillRect( clipRect.x0 + iBorderWidth + (iPosition * ( clipRect.w - iBorderWidth * 2 )) / iTotal, clipRect.y0 + iBorderWidth, (iSize * ( clipRect.w - iBorderWidth * 2 ))
				        / iTotal, clipRect.h - iBorderWidth * 2 );
			} else {
				// E.g. inner height 200, total 400, size 100 and position 100 give offset 50 and
				// thumb length 50; integer division truncates.
				g.fillRect( clipRect.x0 + iBorderWidth, clipRect.y0 + iBorderWidth + (iPosition * ( clipRect.h - iBorderWidth * 2 )) / iTotal, clipRect.w - iBorderWidth * 2, (iSize * ( clipRect.h - iBorderWidth * 2 ))
				        / iTotal );
			}
			visible = true;
		} else {
			visible = false;
		}
	}

}
