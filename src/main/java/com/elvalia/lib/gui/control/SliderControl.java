/*
 * Horizontal slider built on GuiControl: controlImage is the track, buttonImage the draggable knob
 * and textLabel a caption below it. process replaces GuiControl's hit test, turns a drag into a
 * 0..65536 fraction of the width in fp_value, and calls execute on every dragged frame. It then
 * places the knob and the caption.
 */
package com.elvalia.lib.gui.control;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gui.image.IconImage;
import com.elvalia.lib.gui.image.TextImage;
import com.elvalia.lib.gui.layout.ScreenLayout;
import com.elvalia.platform.graphics.fgolGraphics;

public class SliderControl extends GuiControl {
	public IconImage	buttonImage;
	public TextImage	textLabel;
	public int			fp_value;

	public SliderControl( boolean _enabled ) {
		super( _enabled );
	}

	public SliderControl( ScreenLayout _menu ) {
		super( _menu );
	}

	public void layout() {
		super.layout();

		if ( textLabel != null )
			textLabel.layout();
		if ( buttonImage != null )
			buttonImage.layout();
	}

	public void process() {
		if ( buttonImage != null )
		{

			if ( BaseScreen.keysDown( 256 ) && !hidden && !greyed && enabled ) {

				// frame 1 marks the button as being dragged
				if ( buttonImage.isOver( BaseScreen.pointerX[0], BaseScreen.pointerY[0] ) || buttonImage.image == 1 ) {
					buttonImage.image = 1;
					// E.g. x0 100, w 200 and pointer x 150 give 50*65536/200 = 16384, a quarter.
					fp_value = ( BaseScreen.pointerX[0] - clipRect.x0 ) * 65536 / clipRect.w;
					if ( fp_value < 0 )fp_value = 0; else if ( fp_value > 65536 )fp_value = 65536;
					execute();
				}

			} else {
				if ( buttonImage instanceof IconImage )
					buttonImage.image = 0;
			}

			// Centres the knob on the value point; 16384 with w 200 puts its centre 50 pixels in.
			buttonImage.clipRect.x0 = (short)( clipRect.x0 + ( (fp_value * clipRect.w) >> 16 ) - buttonImage.clipRect.w / 2 );
			buttonImage.clipRect.y0 = (short)( clipRect.y0 + ( clipRect.h - buttonImage.clipRect.h ) / 2 );

			if ( textLabel != null ) {
				textLabel.clipRect.x0 = (short)( clipRect.x0 + ( clipRect.w - textLabel.clipRect.w ) / 2 );
				textLabel.clipRect.y0 = (short)( clipRect.y0 + clipRect.h );
			}
		}
	}

	public void paint( fgolGraphics g ) {
		super.paint( g );

		if ( !hidden ) {
			if ( greyed )
				g.setBlendColor( 0x5fffffff );
			if ( buttonImage != null )
				buttonImage.paint( g );
			if ( textLabel != null )
				textLabel.paint( g );
			if ( greyed )
				g.setBlendColor( 0xffffffff );
		}
	}
}
