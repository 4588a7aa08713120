/*
 * Overlays a How to Play panel that shows one tip image at a time from the /tips.is image set
 * under a heading, with a Next control that steps through the tips and wraps around. open resets
 * to the first tip and reloads the tip images, and close unloads them. controlExecuted moves the
 * index and updateControl rebuilds the text block. Here strTips only supplies the count used for
 * wrapping.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gfx.ImageSet;
import com.elvalia.lib.gui.control.ControlHandler;
import com.elvalia.lib.gui.control.GuiControl;
import com.elvalia.lib.gui.layout.CellLayout;
import com.elvalia.lib.gui.layout.ScreenLayout;
import com.elvalia.lib.gui.layout.TextLayout;
import com.elvalia.platform.graphics.fgolGraphics;
import com.elvalia.platform.system.Host;

class TipScreen extends CellLayout implements ControlHandler {

	public final static String[] strTips = {
		"To regain energy, grab abduction targets.",
		"Pick up objects around you to use as weapons.",
		"Destroy buildings for random bonuses.",
		"Rocket launcher troops explode if damaged.",
		"Destroy several things in a row to trigger points multipliers.",
		"The goal is to exterminate all humanity and collect specimens.",
	};

	public TextLayout textMessage = new TextLayout();
	public GuiControl ctrlNext = new GuiControl(true);
	public int index = 0;

	public ImageSet isTips;
	public ImageSequence gfxTips;
	public ImageSequence gfxTipsNext;

	public TipScreen() {
		super(3);

		controlHandler = this;

		setRow(0,			1,		1);
		setRow(1,			3,		12);
		setRow(2,			1,		1);


		isTips = new ImageSet("/tips.is",false);
		gfxTips = isTips.getImageSequence("tip");
		gfxTipsNext = FrontEnd.gfxMenuNext;


		textMessage.iLayoutFlags = 3;

		ctrlNext.controlImage = new MenuImage(gfxTipsNext,0);
		ctrlNext.border = 16;




		setCell(0,0,null,1,0);
		setCell(1,0,null,0,3);
		setCell(1,1,textMessage,800,0);
		setCell(1,2,null,0,3);
		setCell(2,0,null,1,0);

		// add controls here
		addControl(ctrlNext);

		layout();

	}

	public void open() {
		Host.flurryLog("UIFlow-Tips");

		super.open();

		index = 0;
		updateControl();

		isTips.reloadImages();

		ctrlNext.clipRect.x0 = (short)(clipRect.w-ctrlNext.clipRect.w);
		// Next is placed at the bottom edge of the screen's clip area, against its right side.
		ctrlNext.clipRect.y0 = (short)(clipRect.h);
	}

	
	public void close() {
		isTips.unloadImages();
		super.close();
	}

	public void updateControl() {
		// Clearing first makes each update replace the heading and image instead of appending to
		// them.
		textMessage.clearText();
		textMessage.formatText(GameScreen.fontGame, "HOW TO PLAY\n\n");
		textMessage.addImage(gfxTips,index);
		textMessage.layout();
		
}


	public void paint(fgolGraphics g) {
		// Darkens the area under the panel down to the full display height before the children
		// draw over it.
		g.setColor(0x5F000000);
		g.fillRect(clipRect.x0, clipRect.y0, clipRect.w, BaseScreen.displayHeight);

		super.paint(g);
	}

	public void controlExecuted(ScreenLayout container,GuiControl control) {
		if (control == ctrlNext) {
			index++;
		}
		// Wraps the index into 0 to strTips.length - 1: with six tips, pressing Next on index 5
		// gives 6, which becomes 0.
		while (index < 0)
			index += strTips.length-1+0+1 ;
		while (index > strTips.length-1)
			index -= strTips.length-1+0+1 ;

		updateControl();
	}
	
}
