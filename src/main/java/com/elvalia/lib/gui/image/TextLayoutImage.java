/*
 * Wraps a TextLayout so formatted multi-line text can act as a container. Constructors and setText
 * set the line height from the font scaled by fp_scale and format the text. layout copies this
 * rect into the TextLayout and adopts the resulting document size, and paint moves the layout to
 * this position before drawing.
 */
package com.elvalia.lib.gui.image;

import com.elvalia.lib.gui.BitmapFont;
import com.elvalia.lib.gui.control.GuiContainer;
import com.elvalia.lib.gui.layout.TextLayout;
import com.elvalia.platform.graphics.fgolGraphics;

public class TextLayoutImage extends GuiContainer {
	public boolean			 	visible 	= true;
	public TextLayout			textLayout	= new TextLayout();
	
	public TextLayoutImage(int layoutFlags) {
		textLayout.iLayoutFlags = layoutFlags;
	}
	
	public TextLayoutImage( int layoutFlags, BitmapFont font, String text ) {
		textLayout.iLayoutFlags = layoutFlags;
		textLayout.iLineHeight = font.getFontHeight();
		textLayout.formatText(font, text, 0x10000);
	}

	public TextLayoutImage( int layoutFlags, BitmapFont font, String text, int fp_scale ) {
		textLayout.iLayoutFlags = layoutFlags;
		// Equals fontHeight*fp_scale>>16; e.g. height 20 at 0x18000 gives 30.
		textLayout.iLineHeight = (int) ( ((long)fp_scale * (font.getFontHeight() << 16)) >> 16 ) >> 16;
		textLayout.formatText(font, text, fp_scale);
	}

	public TextLayoutImage( int layoutFlags, BitmapFont font, String text, int fp_scale, int colour ) {
		textLayout.iLayoutFlags = layoutFlags;
		textLayout.iLineHeight = (int) ( ((long)fp_scale * (font.getFontHeight() << 16)) >> 16 ) >> 16;
		textLayout.formatText(font, text, fp_scale, colour);
	}
	
	/**
	 * Keeps the previous iLineHeight.
	 */
	public void setText(BitmapFont font, String text) {
		textLayout.clearText();
		textLayout.formatText(font, text);
		layout();
	}

	public void setText(BitmapFont font, String text, int fp_scale ) {
		textLayout.clearText();
		textLayout.iLineHeight = (int) ( ((long)fp_scale * (font.getFontHeight() << 16)) >> 16 ) >> 16;
		textLayout.formatText(font, text, fp_scale);
		layout();
	}

	public void layout() {
		textLayout.clipRect.x0 = clipRect.x0;
		textLayout.clipRect.y0 = clipRect.y0;
		textLayout.clipRect.w = clipRect.w;
		textLayout.clipRect.h = clipRect.h;
		
		textLayout.layout();

		// After this, clipRect holds the document size, so a later layout passes that size back in
		// as the bounds.
		clipRect.w = textLayout.rectDocument.w;
		clipRect.h = textLayout.rectDocument.h;
	}

	public void paint( fgolGraphics g ) {
		if ( visible )
		{
			// Only the position is copied; the size is left from the last layout.
			textLayout.clipRect.x0 = clipRect.x0;
			textLayout.clipRect.y0 = clipRect.y0;
			textLayout.paint(g);
		}
	}
}
