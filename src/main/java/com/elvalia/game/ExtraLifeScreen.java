/*
 * Shows a bottom-of-screen panel that offers to trade crystals for an extra life, with a price
 * that rises from 3000 to 6000 to 9000 as numSaveMes counts purchases. A tap inside the panel, or
 * a routed control, runs the purchase: it deducts crystals, sets lives to one, clears both fades,
 * revives the player and moves the game to state 2. If crystals are short, a confirm dialog offers
 * the purchase screen. Answering yes sets autoDetectOnOpen, so the next open() retries the
 * purchase on its own.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gfx.ImageSet;
import com.elvalia.lib.gui.control.ControlHandler;
import com.elvalia.lib.gui.control.GuiControl;
import com.elvalia.lib.gui.image.IconImage;
import com.elvalia.lib.gui.image.TextImage;
import com.elvalia.lib.gui.image.TextLayoutImage;
import com.elvalia.lib.gui.layout.CellLayout;
import com.elvalia.lib.gui.layout.ScreenLayout;
import com.elvalia.platform.graphics.fgolGraphics;
import com.elvalia.platform.system.Host;

class ExtraLifeScreen extends CellLayout implements ControlHandler
{
	public static final int cMaxSaveMes = 3;
	
	/**
	 * Fixed point with 16 fractional bits, so 0x8000 is half a unit.
	 */
	static final int cfpMessageFlashDuration = 0x8000;
	
	private static String title = "Save Me!";
	private static String message;
	
	public static int[] saveMeCosts = new int[] { 3000, 6000, 9000 };
	
	public GuiControl ctrlSaveMe = new GuiControl(true);
	
	ImageSet isGame = null;
	
	int fpTimer = 0;
	boolean messageOn = true;

	public boolean autoDetectOnOpen = false;
	
	public int numSaveMes = 0;

	ImageSequence gfxLives;
	ImageSequence gfxYes, gfxNo;
	
	/**
	 * Its yes and no controls report back to controlExecuted, because the constructor makes this
	 * screen its handler.
	 */
	ConfirmScreen dialogNotEnoughCrystals;

	public TextImage textMessage;
	public IconImage imgLives;
	public TextImage textTitle;
	
	public void open()
	{
		fpTimer = 0;
		int numLives = GameApp.gameScreen.game.numLives;
		// Set only when the player chose to buy more crystals, so that coming back retries the
		// purchase once without a second tap.
		if (autoDetectOnOpen)
		{
			autoDetectOnOpen = false;
			
			// No clamp here, so a call with numSaveMes at 3 or more would index past the three
			// costs.
			int priceOfLife = saveMeCosts[numSaveMes];
			
			if (FrontEnd.totalCrystals >= priceOfLife)
			{
				GameScreen.popExtraLifeDialog();
				
				// Execute a save me
				FrontEnd.totalCrystals -= priceOfLife;
				GameApp.gameScreen.game.numLives = 1;
				GameScreen.fpFullScreenFade = 0;
				GameScreen.fpGameFade = 0;
				
				GameLogic.player.comeBackToLife();
				GameApp.gameScreen.game.nextGameState(2);
				
				// Raising the count here makes the next save cost the following entry in
				// saveMeCosts.
				++numSaveMes;
			}
			else
			{
				// trigger buy crystals
				FrontEnd.instance.pushDialog(dialogNotEnoughCrystals);
			}
		}
		
		layout();
	}
	
	public void resetSaves()
	{
		this.numSaveMes = 0;
	}
	
	public ExtraLifeScreen()
	{
		super(2);
		
		controlHandler = this;
		
		setRow(0, 1, 2);
		setRow(1, 1, 1);
		
		isGame = GameScreen.isGame;
		
		gfxLives = isGame.getImageSequence("powerup");
		
		gfxYes = isGame.getImageSequence("yes");
		gfxNo = isGame.getImageSequence("no");
		
		dialogNotEnoughCrystals = new ConfirmScreen("ALERT", "Not enough crystals!\nGet more crystals?", gfxYes, gfxNo);
		dialogNotEnoughCrystals.controlHandler = this;
		
		// numSaveMes is still 0 during construction, so this first message shows 3000; layout()
		// rebuilds it on each open.
		int priceOfLife = saveMeCosts[numSaveMes];
		message = "Extra Life: " + priceOfLife + " crystals";
		
		textMessage = new TextImage(FrontEnd.fontSmall, message);
		imgLives = new IconImage(gfxLives, 3);
		
		textTitle = new TextImage(GameScreen.fontGame, title);
		
		ctrlSaveMe.controlImage = new TextLayoutImage(3, GameScreen.fontGame, "SAVE ME!", 65536);
		
		layout();
	}
	
	@Override
	public void layout()
	{
		// Clamps the index to the last cost, so with numSaveMes at 3 the message still shows 9000.
		int priceOfLife = saveMeCosts[numSaveMes < saveMeCosts.length - 1 ? numSaveMes : saveMeCosts.length - 1];
		message = "Extra Life: " + priceOfLife + " crystals";
		textMessage.text = message;
		
		setCell(0, 0, ctrlSaveMe.controlImage, 1, 3);
		
		setCell(1, 0, textMessage, 1, 1);
		
		// On a 480 by 320 display the panel is 240 by 80, placed at x 120 and y 208, which leaves
		// 32 pixels below it.
		clipRect.w = (short) (BaseScreen.displayWidth / 2);
		clipRect.h = (short) (BaseScreen.displayHeight / 4);
		
		clipRect.x0 = (short) ((BaseScreen.displayWidth - clipRect.w) / 2);
		clipRect.y0 = (short) (BaseScreen.displayHeight - clipRect.h - 32);
		
		// The cell setup and panel rectangle must be set before the base layout places the cells.
		super.layout();
	}
	
	@Override
	public void process()
	{
		int border = 10;
		
		if (BaseScreen.keysReleased(256))
		{
			int rw = (int) (clipRect.w / 2);
			int rh = (int) (clipRect.h / 2);
			
			// Distance from the panel's centre to the first pointer, made absolute below. With a
			// 240-wide panel, a release within 130 pixels of the centre on either side counts,
			// because the 10 pixel border is added to the half width.
			int dx = (int) (clipRect.x0 + rw - BaseScreen.pointerX[0]);
			int dy = (int) (clipRect.y0 + rh - BaseScreen.pointerY[0]);
			
			if (dx < 0) dx = -dx;
			if (dx < rw + border)
			{
				if (dy < 0) dy = -dy;
				if (dy < rh + border)
					controlExecuted(this, ctrlSaveMe);				
			}
		}
		
	}
	
	public void controlExecuted(ScreenLayout container, GuiControl control)
	{
		GameScreen gameScreen = GameApp.gameScreen;
		GameLogic game = gameScreen.game;
		
		if (control == ctrlSaveMe)
		{
			// Cleared before the crystal check, so it runs whether or not the purchase goes ahead.
			FrontEnd.clearTasks();
			int priceOfLife = saveMeCosts[numSaveMes];
			
			if (FrontEnd.totalCrystals >= priceOfLife)
			{
				GameScreen.popExtraLifeDialog();
				
				// Execute a save me
				FrontEnd.totalCrystals -= priceOfLife;			
				GameApp.gameScreen.game.numLives = 1;
				GameScreen.fpFullScreenFade = 0;
				GameScreen.fpGameFade = 0;
				
				GameLogic.player.comeBackToLife();
				GameApp.gameScreen.game.nextGameState(2);
				
				++numSaveMes;				
				Host.flurryLog("ExtraLifeScreen", "BuyLife", "Yes");	
			}
			else
			{
				// trigger buy crystals
				FrontEnd.instance.pushDialog(dialogNotEnoughCrystals);
			}
		}
		
		if (control == dialogNotEnoughCrystals.ctrlYes)
		{
			Host.flurryLog("ExtraLifeScreen", "NotEnoughCrystals", "Yes");
			FrontEnd.instance.popDialog();
			// Opening the purchase screen with autoDetectOnOpen set makes open() finish the
			// purchase once crystals suffice.
			FrontEnd.instance.pushScreen(FrontEnd.screenIAP, true);	
			
			autoDetectOnOpen = true;
		}
		else if (control == dialogNotEnoughCrystals.ctrlNo)
		{
			Host.flurryLog("ExtraLifeScreen", "NotEnoughCrystals", "No");
			FrontEnd.instance.popDialog();
			// Declining closes both the alert and the extra-life panel.
			GameScreen.popExtraLifeDialog();
		}
	}
	
	@Override
	public void paint(fgolGraphics g)
	{
		// The box is drawn first so the cells painted by the base class sit on top of it.
		FrontEnd.drawAssembledImgBox(g, clipRect, "");
		super.paint(g);
	}
}
