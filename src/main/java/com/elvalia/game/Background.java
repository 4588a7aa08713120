/*
 * Paints the sky behind the level. A solid block sits above a three-band vertical gradient that
 * ends at the horizon of GameScreen.tiledLevel. When reducedBackgroundFX is set, a gradient and a
 * fill go below the horizon. The constructor fits the sky height to the display height, while
 * reset, loadImages and process do nothing.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gfx.ImageSet;
import com.elvalia.platform.graphics.fgolGraphics;

class Background {    
	public static Background instance = null;
		
	public Background() {
		instance = this;
		// sky is 512 pixels tall at a display height of 320 (16.16 fixed point)
		int fpYScale = (int)((((long)(BaseScreen.displayHeight << 16)) << 16) / (320L << 16));
		// fpYScale is displayHeight/320 in 16.16, and the sky height is 512 times that, truncated,
		// plus one. Example: a height of 480 gives 0x18000, then 768, then 769.
		skyHeight = ((int)(((512L << 16) * fpYScale) >> 16)) >> 16;
		skyHeight++;
		reset();
	}
	
	ImageSequence gfxSky; 

	private int level = -1;

	ImageSet [] isBackground = new ImageSet[1];
	int skyHeight = 0;
	
	public void reset() {
	}

	public void loadImages( int newLevel ) {
		reset();
	}

 	public void process() {
		
	}
 	
 	private int MakeColour(int r,int g,int b,int a )
 	{
 		// Puts r in the lowest byte and a in the highest.
 		return (a<<24)+(b<<16)+(g<<8)+r;
 	}

	public void paint( fgolGraphics g ) {
		// gh holds the display width and gw the display height.
		int gh = BaseScreen.displayWidth;
		int gw = BaseScreen.displayHeight;

		TiledLevel tl = GameScreen.tiledLevel;

		int horizonY = tl.getHorizonY();
		int skyY = horizonY - skyHeight;

		// fill background above the sky gradient
		if (skyY > 0)
		{
	        g.setColor( 0xFF1C2836 );
	        g.fillRect( 0, 0,  gh, skyY );
		}

		g.setColor( 0xFFFFFFFF );
	    // top pair gradient
        g.fillRectVertexColoured( 0,skyY, gh, skyHeight/3+1, MakeColour(28, 40, 54, 255), MakeColour(28, 40, 54, 255), MakeColour(117,131, 140, 255), MakeColour(117,131,140, 255) );
        g.fillRectVertexColoured( 0,skyY+skyHeight/3, gh, skyHeight/3+1, MakeColour(117, 131, 140, 255), MakeColour(117, 131, 140, 255), MakeColour(206, 173, 150, 255), MakeColour(206, 173, 150, 255) );
        // bottom gradient
        g.fillRectVertexColoured( 0,skyY+skyHeight/3*2, gh, skyHeight/3+1, MakeColour(206, 173, 150, 255), MakeColour(206, 173, 150, 255), MakeColour(246, 200, 156, 255), MakeColour(246, 200, 156, 255) );

		// underground
		if( GameScreen.reducedBackgroundFX ) 
		{
			if (horizonY < gw)  // draw gradient only if it is actually visible
		    {
				// The blend band below the horizon is one third of the sky height, and solid
				// colour fills the rest of the screen.
				int undergroudBlendSize = skyHeight/3;
				g.fillRectVertexColoured( 0, horizonY, gh, undergroudBlendSize, MakeColour(246, 200, 156, 255), MakeColour(246, 200, 156, 255), MakeColour(24,12,1, 255), MakeColour(24,12,1, 255) );
				int blendBottomY = horizonY + undergroudBlendSize; 
				if (blendBottomY < gw) 
			    {
					g.setColor( 0xFF180C01 );
					g.fillRect( 0, blendBottomY, gh, gw-blendBottomY );
			    }
		    }
		}

	}
	// end Background::Paint()
	
}
