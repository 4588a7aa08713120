/*
 * Holds the player on a countdown before play until the device is held level: a dot tracks the
 * tilt inside a circle, and the timer runs only while the dot stays near the centre. paint places
 * and colours the dot and decrements or resets fp_timeLeft. process clamps that value, updates the
 * prompt and replaces this screen with GameApp.gameScreen once it reaches zero. open restarts the
 * countdown.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.GfxUtils;
import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gui.image.IconImage;
import com.elvalia.lib.gui.image.TextImage;
import com.elvalia.lib.gui.layout.CellLayout;
import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.lib.sys.VecMath;
import com.elvalia.platform.graphics.fgolGraphics;
import com.elvalia.platform.system.Host;

class TiltSteadyScreen extends CellLayout {

	private ImageSequence gfxCircle;
	private ImageSequence gfxDot;

	private IconImage iconCircle;
	private TextImage textInfo;

	/**
	 * Countdown length in the units of GameApp.fp_deltatime; 131072 is 2 × 65536.
	 */
	public static int cSteadyTime = 131072 ;
	private int fp_timeLeft = cSteadyTime;

	public TiltSteadyScreen() {
		super(3);

		gfxCircle = FrontEnd.imageset.getImageSequence("circle");
		gfxDot = FrontEnd.imageset.getImageSequence("dot");
		iconCircle = new IconImage(gfxCircle,0);

		textInfo = new TextImage(FrontEnd.font, "Move dot into center to start");

		int chv = 3 ;

		setRow(0,			1,		1);
		setRow(1,			1,		-1);
		setRow(2,			1,		1);

		setCell(0,0,new TextImage(FrontEnd.font, "CENTER TILT"),1,chv);

		setCell(1,0,iconCircle,1,chv);

		setCell(2,0,textInfo,1,chv);

	}

	public void open() {
		Host.flurryLog("UIFlow-TiltSteady");

		super.open();

		fp_timeLeft = cSteadyTime;
	}

	public void close() {
		super.close();
	}

	public void process() {
		super.process();

		// control
		GameScreen.game.refreshControlTilt();

		// paint can drive the timer below zero, so clamping here lets 1000 minus a 2000 step
		// settle at 0 and end the countdown.
		fp_timeLeft = (fp_timeLeft < 0) ? 0 : (fp_timeLeft > cSteadyTime) ? cSteadyTime : fp_timeLeft ;
		if (fp_timeLeft > 0) {
			if (fp_timeLeft == cSteadyTime)
				// initial message
				textInfo.setText("Move dot into center to start");
			else
				textInfo.setText("GET READY: "+FixedPoint.toString_fp(fp_timeLeft).substring(0,3));
		}
		else
			textInfo.setText("GO!");

		// Lays the cells out again after the prompt text changes.
		layout();

		if (fp_timeLeft==0)
			FrontEnd.instance.replaceScreen(GameApp.gameScreen,true);
	}

	/**
	 * Scratch vector reused by every paint call.
	 */
	private int[] fpTilt = new int[2];

	public void paint(fgolGraphics g) {
		super.paint(g);

		int iw = iconCircle.clipRect.w;
		int ih = iconCircle.clipRect.h;

		int x0 = iconCircle.getAbsoluteXCentre();
		int y0 = iconCircle.getAbsoluteYCentre();

		int fpSensitivity = 65536 + GameScreen.game.fpControlSensitivity;

		fpTilt[0] = ((((int)(((long)GameScreen.game.fpControlTiltX*fpSensitivity)>>16)) < -(8192)) ? -(8192) :
						(((int)(((long)GameScreen.game.fpControlTiltX*fpSensitivity)>>16)) > (8192)) ? (8192) :
							((int)(((long)GameScreen.game.fpControlTiltX*fpSensitivity)>>16)))<<3;
		fpTilt[1] = ((((int)(((long)GameScreen.game.fpControlTiltY*fpSensitivity)>>16)) < -(8192)) ? -(8192) :
				(((int)(((long)GameScreen.game.fpControlTiltY*fpSensitivity)>>16)) > (8192)) ? (8192) :
					((int)(((long)GameScreen.game.fpControlTiltY*fpSensitivity)>>16)))<<3;

		// clip to circle
		int len = (((int)(((long)fpTilt[0]*fpTilt[0])>>16)+(int)(((long)fpTilt[1]*fpTilt[1])>>16)));
		if (len > 65536) {
			VecMath.norm2d(fpTilt, fpTilt);
			len = 65536 ;
		}


		int vx = (((fpTilt[0]*iw/2)>>16));
		int vy = (((-fpTilt[1]*ih/2)>>16));

		// green when centred, otherwise blend from yellow to red as len = 0 to 65536
		int col;
		// len is the squared length, so 4096 out of 65536 means the dot is within a quarter of the
		// radius; any move outside that restarts the full countdown.
		if (len < 4096) {
			col = 0xff00ff00;
			fp_timeLeft -= GameApp.fp_deltatime ;
		}
		else {
			col = GfxUtils.lerpColour(len, 0xffffff00, 0xffff0000);
			fp_timeLeft = cSteadyTime;
		}

		g.setBlendColor(col);
		gfxDot.drawImage(g,0,x0+vx-gfxDot.getRectWidth(0)/2,y0+vy-gfxDot.getRectHeight(0)/2);
		g.setBlendColor(0xffffffff);


	}
}
