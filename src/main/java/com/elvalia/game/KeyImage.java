/*
 * Draws an on-screen key: a translucent box inset by one pixel, with its label centred on it. In
 * auto mode the box lightens while the first pointer is held over it; otherwise manualHighlight
 * decides the colour.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gui.control.GuiContainer;
import com.elvalia.lib.gui.image.TextImage;
import com.elvalia.platform.graphics.fgolGraphics;

class KeyImage extends GuiContainer
{
	public TextImage textKey;
	boolean autoHighlight = true;
	boolean manualHighlight = false;
	
	public KeyImage(String key)
	{
		super();
		textKey = new TextImage(FrontEnd.font, key);
		textKey.layout();
	}
	
	public void paint(fgolGraphics g)
	{	
		int col = 0xAF3F3F3F; // Unhighlighted
		
		if(autoHighlight)
		{
			// Highlights only while keysDown(256) holds and the first pointer lies inside the key.
			if(BaseScreen.keysDown(256))
			{
				if(isOver(BaseScreen.pointerX[0], BaseScreen.pointerY[0]))
					col = 0xAFAFAFAF; // Highlighted
			}
		}
		else if(manualHighlight)
		{
			col = 0xAFAFAFAF; // Highlighted
		}
				
		g.setColor(col);
		g.fillRect(clipRect.x0 + 1, clipRect.y0 + 1, clipRect.w - 2, clipRect.h - 2);
		
		// The label is re-centred on every paint, so it follows any move or resize of the key.
		textKey.clipRect.x0 = (short) (clipRect.x0 + ((clipRect.w - textKey.clipRect.w) / 2));
		textKey.clipRect.y0 = (short) (clipRect.y0 + ((clipRect.h - textKey.clipRect.h) / 2));
		
		textKey.paint(g);
	}
}
