/*
 * Shows a full-screen splash image, fades it in and out, and hands over to the front end when its
 * time runs out or a key is pressed. open loads the image, sets FrontEnd.fade_time and sizes the
 * clip to the display. paint advances the timer and the shared fade level each frame and draws the
 * image. process reads that timer to step to the next image or open FrontEnd.instance, and close
 * frees the image.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gfx.ImageSet;
import com.elvalia.lib.gui.layout.ScreenLayout;
import com.elvalia.platform.graphics.fgolGraphics;
import com.elvalia.platform.graphics.fgolImage;

class SplashScreen extends ScreenLayout {

	public static fgolImage imgBackground;

	private final static String[] strSplashImage = {
		"/title.png"
	};

	int splash_screen = 0;
	int cNumSplashScreens = 1;

	int splash_time = 0;
	/**
	 * Splash length in the units of GameApp.fp_deltatime; 196608 is 3 × 65536.
	 */
	int cSplashDuration = 196608 ;


	public SplashScreen()
	{
	}

	public void open() {

		FrontEnd.fade_time = FrontEnd.cFadeDuration ;
		imgBackground = ImageSet.loadImage(strSplashImage[0]);

		this.clipRect.w = (short)BaseScreen.displayWidth;
		this.clipRect.h = (short)BaseScreen.displayHeight;

	}

	public void close() {
		if (imgBackground != null) {
			imgBackground.deleteFromGraphicsMemory();
			imgBackground = null;
		}
	}

	public void process() {

		// skip splash on any key
		if (keysPressed(1048575)) {
			// Zeroing the timer here stops the timeout branch below from also opening the front
			// end in the same call.
			splash_time = 0;
			FrontEnd.fade_time = 0;
			FrontEnd.instance.open();
		}

		if (splash_time>cSplashDuration) {
			splash_time = 0;
			// next screen
			splash_screen++;
			if (splash_screen<strSplashImage.length)	{
				// next image
				if (imgBackground != null) {
					imgBackground.deleteFromGraphicsMemory();
					imgBackground = null;
				}
				imgBackground = ImageSet.loadImage(strSplashImage[splash_screen]);
			}
			else {
				// finished
				FrontEnd.fade_time = 0;
				FrontEnd.instance.open();
			}
		}
	}

	public void paint(fgolGraphics g) {
		// advance splash timer
		splash_time+=GameApp.fp_deltatime;

		// advance fade screen
		if (splash_time<FrontEnd.cFadeDuration)
			FrontEnd.fade_time = splash_time ;
		else
		if (splash_time>cSplashDuration-FrontEnd.cFadeDuration)
			FrontEnd.fade_time = cSplashDuration-splash_time ;
		else
			FrontEnd.fade_time = FrontEnd.cFadeDuration ;

		if (imgBackground!=null) {
			// draw custom bg
			int img_scr_w = imgBackground.getWidth();
			// Crops a full-width band of the image that has the display's aspect ratio, centred
			// vertically: a 1024×1024 image on an 800×480 display gives a band 614 high that
			// starts at y 205.
			int img_scr_h = BaseScreen.displayHeight*imgBackground.getWidth()/BaseScreen.displayWidth;
			int img_scr_y = (imgBackground.getHeight()-img_scr_h)/2 ;

			g.drawRegionStretched(imgBackground, 0,img_scr_y,img_scr_w,img_scr_h, 0,  0,0,BaseScreen.displayWidth,BaseScreen.displayHeight);
		}
	}
}
