/*
 * One line of bitmap-font text scaled by a 16.16 factor. setText applies the font's uppercase rule
 * and resizes, and paint draws within BaseScreen.visibleRect.
 */
package com.elvalia.lib.gui.image;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gui.BitmapFont;
import com.elvalia.lib.gui.control.GuiContainer;
import com.elvalia.platform.graphics.fgolGraphics;

public class TextImage extends GuiContainer {
	public BitmapFont	font;

	public int			fp_scale	= 0x10000;
	public int			colour		= 0xffffffff;
	public boolean		visible 	= true;

	public String		text;

	/**
	 * Leaves font null, and setText dereferences font, so assign a font before calling it.
	 */
	public TextImage() {
		text = "";
	}

	public TextImage( BitmapFont _font, String _text ) {
		font = _font;
		setText(_text);
	}

	public TextImage( BitmapFont _font, String _text, int _fp_scale ) {
		font = _font;
		fp_scale = _fp_scale;
		setText(_text);
	}

	public TextImage( BitmapFont _font, String _text, int _fp_scale, int _colour ) {
		font = _font;
		fp_scale = _fp_scale;
		colour = _colour;
		setText(_text);
	}

	public void layout() {
		if ( font != null ) {
			// E.g. text width 120 at fp_scale 0x8000 gives 120*32768>>16 = 60.
			clipRect.w = (short) (( font.getTextWidth( text ) * fp_scale ) >> 16);
			clipRect.h = (short) (( font.getFontHeight() * fp_scale ) >> 16);
		}
	}

	public void setText( String _text ) {
		if ( font.uppercaseOnly )
			text = BitmapFont.slgToUpperCase( _text );
		else
			text = _text;
		layout();
	}

	public void paint( fgolGraphics g ) {
		if ( visible )
		{
			int old_colour = g.getBlendColor();
			// The default colour 0xffffffff is -1, so it leaves the blend colour as it is.
			if (colour != -1) g.setBlendColor(colour);
			font.drawTextWithScale( g, text, clipRect.x0, clipRect.y0, BaseScreen.visibleRect, fp_scale );
			if (colour != -1) g.setBlendColor(old_colour);
		}
			
	}
}
