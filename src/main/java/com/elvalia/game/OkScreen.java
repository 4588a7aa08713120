/*
 * A centred dialog box with a title, a wrapped message and an OK control, stacked as the three
 * rows of a cell layout. The constructor fills and places the cells and then calls layout. layout
 * sizes the box and hands off to the base class. paint draws the box frame before the cells so
 * they appear on top.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gui.control.GuiControl;
import com.elvalia.lib.gui.image.TextImage;
import com.elvalia.lib.gui.image.TextLayoutImage;
import com.elvalia.lib.gui.layout.CellLayout;
import com.elvalia.platform.graphics.fgolGraphics;

class OkScreen extends CellLayout 
	{
	public TextImage textTitle;
	public TextLayoutImage textMessage;
	public GuiControl ctrlOK;

	public OkScreen(String title, String message, ImageSequence menuImageOK)
		{
		super(3);

		ctrlOK = new GuiControl(true);
		
		setRow(0, 1, 2);
		setRow(1, 1, 3);
		setRow(2, 1, 2);

		textTitle = new TextImage(GameScreen.fontGame, title);

		textMessage = new TextLayoutImage(3, FrontEnd.font, message, 49152);
		
		ctrlOK.controlImage = new MenuImage(menuImageOK, 0);
		
		setCell(0, 0, textTitle, 1, 3);
		setCell(1, 0, textMessage, 1, 0);
		setCell(2, 0, ctrlOK, 1, 3);
		
		layout();
		}
	
	public void layout()
		{
		// The box is two thirds of the display wide and half as tall, centred; e.g. a 480x320
		// display gives w=320, h=160, x0=80, y0=80.
		clipRect.w = (short) ((BaseScreen.displayWidth * 2) / 3);
		clipRect.h = (short) (BaseScreen.displayHeight / 2);
		clipRect.x0 = (short) ((BaseScreen.displayWidth - clipRect.w) / 2);
		clipRect.y0 = (short) ((BaseScreen.displayHeight - clipRect.h) / 2);

		super.layout();
		}

	//Main screen paint method.
	public void paint(fgolGraphics g)
		{
		FrontEnd.drawAssembledImgBox(g, clipRect, "");
		
		super.paint(g);
		}
	
	
	}
