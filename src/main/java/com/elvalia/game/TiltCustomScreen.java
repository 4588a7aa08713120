/*
 * Lets the player set tilt sensitivity and calibrate the tilt centre while a dot follows the
 * device tilt inside a circle. The constructor builds a three-row grid holding the slider, the
 * circle and the calibrate button, and adds the Next control outside that grid. process refreshes
 * the tilt reading every frame and paint turns it into the dot position. controlExecuted stores
 * slider changes in GameScreen.game.fpControlSensitivity, which open loads back into the slider,
 * and it either calibrates or shows a warning dialog when GameApp.dodgyCalibratePosition is set.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gui.control.ControlHandler;
import com.elvalia.lib.gui.control.GuiControl;
import com.elvalia.lib.gui.control.SliderControl;
import com.elvalia.lib.gui.image.IconImage;
import com.elvalia.lib.gui.image.TextImage;
import com.elvalia.lib.gui.image.TextLayoutImage;
import com.elvalia.lib.gui.layout.CellLayout;
import com.elvalia.lib.gui.layout.ScreenLayout;
import com.elvalia.lib.gui.layout.TextLayout;
import com.elvalia.lib.sys.VecMath;
import com.elvalia.platform.graphics.fgolGraphics;
import com.elvalia.platform.system.Host;
import com.elvalia.platform.system.SoundBank;

class TiltCustomScreen extends CellLayout implements ControlHandler {

	private ImageSequence gfxCircle;
	private ImageSequence gfxDot;
	private ImageSequence gfxDodgyDot;
	private ImageSequence gfxMenuCalibrate;

	private ImageSequence gfxMenuSliderRail;
	private ImageSequence gfxMenuSliderButton;
	private IconImage iconCircle;
	private TextImage textCountdown;
	private TextImage textInfo;


	private GuiControl ctrlCalibrate = new GuiControl(true);
	private GuiControl ctrlNext = new GuiControl(true);
	private SliderControl ctrlSensitivity = new SliderControl(true);

	private TextLayout dodgyCalibrateDialog = new TextLayout();
	private GuiControl ctrlDialogOK = new GuiControl(true);

	public TiltCustomScreen() {
		super(3);

		this.controlHandler = this;

		gfxCircle = FrontEnd.imageset.getImageSequence("circle");
		gfxDot = FrontEnd.imageset.getImageSequence("dot");
		gfxDodgyDot = FrontEnd.imageset.getImageSequence("dodgydot");
		gfxMenuCalibrate = FrontEnd.imageset.getImageSequence("calibrate");

		gfxMenuSliderRail = FrontEnd.imageset.getImageSequence("sensitivitybar");
		gfxMenuSliderButton = FrontEnd.imageset.getImageSequence("sensitivitybutton");


		iconCircle = new IconImage(gfxCircle,0);

		ctrlNext.controlImage = new MenuImage(FrontEnd.gfxMenuNext,0);
		ctrlCalibrate.controlImage = new MenuImage(gfxMenuCalibrate,0);

		ctrlSensitivity.controlImage = new IconImage(gfxMenuSliderRail,0);
		ctrlSensitivity.buttonImage = new IconImage(gfxMenuSliderButton,0);

		ctrlSensitivity.textLabel = new TextImage(FrontEnd.font, "Tilt Sensitivity", 49152);

		ctrlDialogOK.controlImage = new MenuImage(FrontEnd.gfxMenuOk,0);

		int chv = 3 ;

		setRow(0,			1,		1);
		setRow(1,			3,		-1);
		setRow(2,			1,		1);

		setCell(0,0,new TextImage(FrontEnd.font, "CUSTOMIZE TILT POSITION"),1,chv);
		setCell(1,0,ctrlSensitivity,1,chv);
		setCell(1,1,iconCircle,1,chv);
		setCell(1,2,ctrlCalibrate,1,chv);

		setCell(2,0,new TextLayoutImage(chv, FrontEnd.font, "HOLD DEVICE AT DESIRED ORIENTATION\nTHEN PRESS CALIBRATE TO CENTER", 49152), 1,0);

		// Next sits outside the cell grid and is placed by hand in open.
		addControl(ctrlNext);

	}

	/**
	 * Rebuilds the warning dialog each time it is shown, centred at two thirds of the display
	 * width and half its height: on 960×640 that is a 640×320 box at (160, 160). clearText stops
	 * repeated openings from stacking the message.
	 */
	private void setupDodgyCalibrateDialog() {
		dodgyCalibrateDialog.iLayoutFlags = 3;
		dodgyCalibrateDialog.clearText();
		dodgyCalibrateDialog.clipRect.x0 = (short)(BaseScreen.displayWidth/6);
		dodgyCalibrateDialog.clipRect.y0 = (short)(BaseScreen.displayHeight>>2);
		dodgyCalibrateDialog.clipRect.w = (short)((BaseScreen.displayWidth*2)/3);
		dodgyCalibrateDialog.clipRect.h = (short)(BaseScreen.displayHeight>>1);
		dodgyCalibrateDialog.controlHandler = this;

		dodgyCalibrateDialog.formatText(FrontEnd.font, "Cannot calibrate from this position.\n\n");

		dodgyCalibrateDialog.addControl(ctrlDialogOK);

		dodgyCalibrateDialog.layout();
	}

	public void open() {
		Host.flurryLog("UIFlow-TiltCustom");

		super.open();

		// Anchors Next to the bottom-right corner, using the screen's width and the display
		// height.
		ctrlNext.clipRect.x0 = (short)(clipRect.w-ctrlNext.clipRect.w);
		ctrlNext.clipRect.y0 = (short)(BaseScreen.displayHeight-ctrlNext.clipRect.h);

		ctrlSensitivity.fp_value = GameScreen.game.fpControlSensitivity;
	}

	public void close() {
		super.close();
	}

	public void process() {
		super.process();

		// control
		GameScreen.game.refreshControlTilt();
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

		// Sensitivity is added to 1.0 (65536), so a stored value of 0 leaves the tilt unscaled.
		int fpSensitivity = 65536 + GameScreen.game.fpControlSensitivity;

		// Scales the tilt, clamps it to ±8192 and shifts it left by 3 so each axis spans ±1.0: a
		// tilt of 6554 with sensitivity 1.5 gives 9831, which clamps to 8192 and becomes 65536.
		fpTilt[0] = ((((int)(((long)GameScreen.game.fpControlTiltX*fpSensitivity)>>16)) < -(8192)) ? -(8192) :
						(((int)(((long)GameScreen.game.fpControlTiltX*fpSensitivity)>>16)) > (8192)) ? (8192) :
							((int)(((long)GameScreen.game.fpControlTiltX*fpSensitivity)>>16)))<<3;
		fpTilt[1] = ((((int)(((long)GameScreen.game.fpControlTiltY*fpSensitivity)>>16)) < -(8192)) ? -(8192) :
				(((int)(((long)GameScreen.game.fpControlTiltY*fpSensitivity)>>16)) > (8192)) ? (8192) :
					((int)(((long)GameScreen.game.fpControlTiltY*fpSensitivity)>>16)))<<3;

		// clip to circle
		if (((int)(((long)fpTilt[0]*fpTilt[0])>>16)+(int)(((long)fpTilt[1]*fpTilt[1])>>16)) > 65536)
									VecMath.norm2d(fpTilt, fpTilt);


		// Once the vector is normalized to at most unit length, 1.0 maps to half the icon size, so
		// the dot can reach the circle's rim but not pass it; y is negated because screen y grows
		// downward.
		int vx = (((fpTilt[0]*iw/2)>>16));
		int vy = (((-fpTilt[1]*ih/2)>>16));

		// Draws the dot translucent while FrontEnd.dpad_enabled is set, opaque otherwise.
		g.setBlendColor(FrontEnd.dpad_enabled? 0x5fffffff : 0xffffffff);

		// The alternate dot image marks a position that cannot be calibrated, unless the d-pad is
		// enabled.
		if (GameApp.dodgyCalibratePosition && !FrontEnd.dpad_enabled)
			gfxDodgyDot.drawImage(g,0,x0+vx-gfxDodgyDot.getRectWidth(0)/2,y0+vy-gfxDodgyDot.getRectHeight(0)/2);
		else
			gfxDot.drawImage(g,0,x0+vx-gfxDot.getRectWidth(0)/2,y0+vy-gfxDot.getRectHeight(0)/2);

		// Restores opaque white so later drawing is not tinted.
		g.setBlendColor(0xffffffff);
	}

	/**
	 * Handles events from both this screen and the warning dialog, since both name this object as
	 * their handler.
	 */
	public void controlExecuted(ScreenLayout container, GuiControl control) {

		if (control == ctrlCalibrate) {
			// A flagged position opens the warning dialog instead of calibrating; the dialog's OK
			// button pops it again.
			if (GameApp.dodgyCalibratePosition) {
				// open warning dialog
				setupDodgyCalibrateDialog();
				FrontEnd.instance.pushDialog(dodgyCalibrateDialog);
			}
			else {
				SoundBank.sfxPlay(0, false, 100, 0);
				GameApp.calibrateSensor();
			}
		}

		if (control == ctrlSensitivity) {
			GameScreen.game.fpControlSensitivity = ctrlSensitivity.fp_value;
		}

		if (control == ctrlDialogOK) {
			// close current dialog
			SoundBank.sfxPlay(0, false, 100, 0);
			FrontEnd.instance.popDialog();
		}


		if (control == ctrlNext) {
			FrontEnd.instance.pushScreen(FrontEnd.screenTiltSteady,false);
		}
	}
}
