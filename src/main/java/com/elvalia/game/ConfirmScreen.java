/*
 * Builds a centred yes/no dialog with a title, a wrapped message and two image buttons arranged in
 * a three-row cell layout. The constructor creates the controls and images, places them in cells
 * and then calls layout, which sizes the dialog from the display before CellLayout positions the
 * widgets. paint draws the framed box first so the widgets appear on top of it.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gui.control.GuiControl;
import com.elvalia.lib.gui.image.TextImage;
import com.elvalia.lib.gui.image.TextLayoutImage;
import com.elvalia.lib.gui.layout.CellLayout;
import com.elvalia.platform.graphics.fgolGraphics;

class ConfirmScreen extends CellLayout
{
	public GuiControl ctrlYes, ctrlNo;
	public TextLayoutImage textMessage;
	public TextImage textTitle;
	
	public ConfirmScreen(String title, String message, ImageSequence gfxYes, ImageSequence gfxNo)
	{
		/* 3 x 3 table */
		super(3);
		
		ctrlYes = new GuiControl(true);
		ctrlNo = new GuiControl(true);
		
		/* set row sizes */
		setRow(0, 1, 2);
		setRow(1, 1, 3);
		setRow(2, 3, 2);

		/* create title image */
		textTitle = new TextImage(GameScreen.fontGame, title);
		
		/* create text-layout image for message widget */
		textMessage = new TextLayoutImage(3, FrontEnd.font, message, 49152);
		
		/* create the button images */
		ctrlYes.controlImage = new MenuImage(gfxYes, 0);
		ctrlNo.controlImage = new MenuImage(gfxNo, 0);
		
		/* position widgets in parent cell-layout */
		setCell(0, 0, textTitle, 1, 3);
		setCell(1, 0, textMessage, 1, 0);
		setCell(2, 0, ctrlYes, 2, 3);
		// The middle cell of the bottom row is left empty so the two buttons sit apart in the
		// outer columns.
		setCell(2, 1, null, 1, 0);
		setCell(2, 2, ctrlNo, 2, 3);
		
		layout();
	}
	
	/**
	 * Sizes the dialog to two thirds of the display width and half its height, centred; for a
	 * 240x320 display that gives a 160x160 box at (40, 80).
	 */
	public void layout()
	{
		/* layout dialog */
		clipRect.w = (short)(BaseScreen.displayWidth * 2 / 3);
		clipRect.h = (short)(BaseScreen.displayHeight / 2);
		clipRect.x0 = (short)((BaseScreen.displayWidth - clipRect.w) / 2);
		clipRect.y0 = (short)((BaseScreen.displayHeight - clipRect.h) / 2);
		
		/* position widgets in cell layout */
		super.layout();
	}

	public void paint(fgolGraphics g)
	{
		FrontEnd.drawAssembledImgBox(g, clipRect, "");
		super.paint(g);
	}
	
}
