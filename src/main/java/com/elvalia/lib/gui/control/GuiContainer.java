/*
 * Base for on-screen elements: each holds a clip rectangle that starts as the full display, a
 * parent layout and an optional overlay, and subclasses override the empty layout, process and
 * paint hooks.
 */
package com.elvalia.lib.gui.control;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gfx.ClipRect;
import com.elvalia.lib.gui.layout.ScreenLayout;
import com.elvalia.platform.graphics.fgolGraphics;

public class GuiContainer {
	public ScreenLayout parentLayout;
	public ClipRect clipRect = new ClipRect( 0, 0, BaseScreen.displayWidth, BaseScreen.displayHeight );

	public GuiContainer overlay = null;

	public void layout() {
	}

	public void process() {
	}

	public void paint( fgolGraphics g ) {
	}

	/**
	 * The hit test is half-open, so a point on the right or bottom edge counts as outside.
	 */
	public boolean isOver( int x, int y ) {
		return ( ( x >= clipRect.x0 ) && ( x < clipRect.x0 + clipRect.w ) && ( y >= clipRect.y0 ) && ( y < clipRect.y0 + clipRect.h ) );
	}

	public int getAbsoluteX() {
		// Offsets are summed up the chain of parent layouts, and a null parent ends the chain.
		return clipRect.x0 + ( parentLayout != null ? parentLayout.getAbsoluteX() : 0 );
	}

	public int getAbsoluteY() {
		return clipRect.y0 + ( parentLayout != null ? parentLayout.getAbsoluteY() : 0 );
	}

	public int getAbsoluteXCentre() {
		return getAbsoluteX() + clipRect.w / 2;
	}

	public int getAbsoluteYCentre() {
		return getAbsoluteY() + clipRect.h / 2;
	}

}
