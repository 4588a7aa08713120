/*
 * Builds a modal panel that stacks a title, a wrapped message and an OK control in three rows over
 * an assembled box frame. layout sizes and centres the panel on every call before laying out the
 * cells.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gui.control.GuiControl;
import com.elvalia.lib.gui.image.TextImage;
import com.elvalia.lib.gui.image.TextLayoutImage;
import com.elvalia.lib.gui.layout.CellLayout;
import com.elvalia.platform.graphics.fgolGraphics;

class UpgradeBonusScreen extends CellLayout {

	public GuiControl ctrlOK = new GuiControl(true);
	public TextImage textTitle;
	public TextLayoutImage textMessage;

	public UpgradeBonusScreen(String title, String message, ImageSequence gfxOK)
	{
		super(3);

		int chv = 3 ;

		setRow(0,			1,		2);
		setRow(1,			1,		6);
		setRow(2,			1,		2);

		// add controls here
		textTitle = new TextImage(GameScreen.fontGame,title);
		textMessage = new TextLayoutImage(3,FrontEnd.font,message, 49152) ;
		ctrlOK.controlImage = new MenuImage(gfxOK,0);

		setCell(0,0,textTitle, 1, chv);
		setCell(1,0,textMessage, 1, 0);
		setCell(2,0,ctrlOK, 1, chv);

		layout();

	}

	public void layout() {

		// Two thirds of the display, centred: a 960×640 display gives a 640×426 panel at (160,
		// 107).
		clipRect.w = (short) (BaseScreen.displayWidth*2/3);
		clipRect.h = (short) (BaseScreen.displayHeight*2/3);
		clipRect.x0 = (short)((BaseScreen.displayWidth-clipRect.w)/2);
		clipRect.y0 = (short)((BaseScreen.displayHeight-clipRect.h)/2);

		super.layout();

	}


	public void paint(fgolGraphics g) {
		// The frame is drawn first so the cells paint on top of it.
		FrontEnd.drawAssembledImgBox(g, clipRect, "");
		super.paint(g);

	}
}
