/*
 * A clickable control that wraps an image container. layout takes the image's size, and paint
 * draws the image inside the control's rect with grey and highlight tints. process hit-tests the
 * pointer each frame, and a release inside the control calls execute, which notifies the parent
 * layout's handler and may push a screen.
 */
package com.elvalia.lib.gui.control;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gfx.ClipRect;
import com.elvalia.lib.gui.image.AnimImage;
import com.elvalia.lib.gui.image.IconImage;
import com.elvalia.lib.gui.layout.ScreenLayout;
import com.elvalia.lib.gui.layout.ScreenStack;
import com.elvalia.platform.graphics.fgolGraphics;

public class GuiControl extends GuiContainer {
	private ScreenLayout	screen		= null;

	public GuiContainer		controlImage;

	
	public static final int	cNumDeactivates	= 4;
	
	public int				border			= 0;
	public boolean			highlighted		= false;
	public boolean			staticHighlight	= false;
	public boolean			activated		= false;
	public GuiControl[]		deactivateThese = new GuiControl[cNumDeactivates];
	public boolean			hidden			= false;
	public boolean			enabled			= false;
	
	public boolean			greyed			= false;
	
	/**
	 * Scratch rect reused by every paint so nothing is allocated per frame; oldRect keeps the
	 * image's own rect while it is swapped out.
	 */
	ClipRect newRect = new ClipRect( 0, 0, 0, 0 );
	ClipRect oldRect;
	
	public GuiControl( ScreenLayout _screen ) {
		screen = _screen;
		enabled = true; 
	}
	
	public GuiControl( boolean isenabled ) {
		enabled = isenabled;
	}
	
	public void layout() {
		if ( controlImage != null ) {
			controlImage.layout();
			clipRect.w = controlImage.clipRect.w;
			clipRect.h = controlImage.clipRect.h;
		}
	}

	public void paint( fgolGraphics g ) {
		if ( !hidden && controlImage != null ) {
			// paint the image offset by the control position, clipped to the control's bounds
			oldRect = controlImage.clipRect;
			newRect.x0 = (short) (clipRect.x0 + controlImage.clipRect.x0);
			newRect.y0 = (short) (clipRect.y0 + controlImage.clipRect.y0);
			// Width is clipped to the control's right edge; e.g. control x0 100 w 40 and image x0
			// 5 w 50 give newRect x0 105 and w 140-105 = 35.
			newRect.w = (short) ( (( newRect.x0 + controlImage.clipRect.w < clipRect.x0 + clipRect.w ) ? newRect.x0 + controlImage.clipRect.w : clipRect.x0 + clipRect.w ) - newRect.x0);
			newRect.h = (short) ( (( newRect.y0 + controlImage.clipRect.h < clipRect.y0 + clipRect.h ) ? newRect.y0 + controlImage.clipRect.h : clipRect.y0 + clipRect.h ) - newRect.y0);
			
			controlImage.clipRect = newRect;
			try {
				if ( greyed )
					g.setBlendColor( 0x5fffffff );
				controlImage.paint( g );
				if ( greyed )
					g.setBlendColor( 0xffffffff );

				if ( highlighted || activated ) {
					// Second pass over the image with blend mode 1; activated wins over
					// highlighted when choosing the colour.
					int i = activated ? 0x80808080 : 0x80e0e0e0;
					g.setBlendMode( 1 );
					g.setBlendColor( i );
					controlImage.paint( g );
					g.setBlendColor( 0xffffffff );
					g.setBlendMode( 0 );
				}
			} finally {
				// Restored in finally so that an exception from paint never leaves the image
				// holding the shared scratch rect.
				controlImage.clipRect = oldRect;
			}
		}		
	}
	
	public void process() {
		if ( !hidden && !greyed )
		{
			int x = ( clipRect.w ) / 2;
			int y = ( clipRect.h ) / 2;

			if ( BaseScreen.keysDown( 256 ) )
			{
				// Compares the pointer's distance from the control's centre with half the size
				// plus border; e.g. x0 100 w 40 gives centre 120, so pointer x 135 gives dx 15 <
				// 20 and counts.
				int dx = clipRect.x0 + x - BaseScreen.pointerX[0];
				int dy = clipRect.y0 + y - BaseScreen.pointerY[0];

				highlighted = false;
				if ( dx < 0 )
					dx = -dx;

				if ( dx < border + ( x ) ) {
					if ( dy < 0 )
						dy = -dy;

					if ( dy < border + ( y ) ) {
						if (controlImage instanceof IconImage && !(controlImage instanceof AnimImage) ) {					
							highlighted = true;
						}
					}
				}
			}

			if ( BaseScreen.keysReleased( 256 ) ) {
				// if pointer is "on image" on release, execute
				int dx = clipRect.x0 + x - BaseScreen.pointerX[0];
				int dy = clipRect.y0 + y - BaseScreen.pointerY[0];

				highlighted = false;
				if ( dx < 0 )
					dx = -dx;

				if ( dx < border + ( x ) ) {
					if ( dy < 0 )
						dy = -dy;

					if ( dy < border + ( y ) ) {
						// Radio-style selection: this control stays activated and any non-null
						// peers in deactivateThese are cleared.
						if ( staticHighlight ) {
							activated = true;
							for ( int i = 0; i < cNumDeactivates; i++ ) {
								if ( deactivateThese[i] != null )
									deactivateThese[i].activated = false;
							}
						}
						execute();
					}
				}
			}
			if ( controlImage != null )
				controlImage.process();
		}
	}

	public void execute() {
		if ( enabled )
		{
			// The rect is untranslated by the parent layout's rect only for the handler call and
			// translated back after it; parentLayout must be set on any enabled control that
			// executes.
			clipRect.untranslate( parentLayout.clipRect );
			parentLayout.controlHandler.controlExecuted( parentLayout, this );
			clipRect.translate( parentLayout.clipRect );
			if ( screen != null )
				ScreenStack.instance.pushScreen( screen, true );
		}
	}
}
