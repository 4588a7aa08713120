/*
 * An options menu with a title row above a menu of sound, music and vibration toggles. Each
 * toggle's image shows its on or off state from the matching FrontEnd flag. The toggles, the reset
 * control and the menu are static, so every instance shares them, and each construction rebinds
 * their handler and images to itself. open and close reload and unload the screen's image set.
 * controlExecuted passes each toggle on to FrontEnd's handler and then picks the image again.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gfx.ImageSet;
import com.elvalia.lib.gui.control.ControlHandler;
import com.elvalia.lib.gui.control.GuiControl;
import com.elvalia.lib.gui.image.TextImage;
import com.elvalia.lib.gui.layout.CellLayout;
import com.elvalia.lib.gui.layout.MenuLayout;
import com.elvalia.lib.gui.layout.ScreenLayout;
import com.elvalia.platform.system.Host;

class OptionsScreen extends CellLayout implements ControlHandler
{
	/**
	 * Loaded from "/options.is"; each image sequence below comes from this set, whose images are
	 * reloaded in open and unloaded in close.
	 */
	private ImageSet isOptions;
	
	private ImageSequence gfxMenuVibOn;
	private ImageSequence gfxMenuVibOff;
	private ImageSequence gfxMenuSoundOn;
	private ImageSequence gfxMenuSoundOff;
	private ImageSequence gfxMenuMusicOn;
	private ImageSequence gfxMenuMusicOff;
	private ImageSequence gfxMenuGameCenterOn;
	private ImageSequence gfxMenuGameCenterOff;
	
	public static GuiControl ctrlVibrate = new GuiControl(true);
	public static GuiControl ctrlSound = new GuiControl(true);
	public static GuiControl ctrlMusic = new GuiControl(true);
	public static GuiControl ctrlResetAll = new GuiControl(true);
	
	/**
	 * Static, so the constructor points its handler at the newest instance; the toggles are added
	 * to it in construction order: sound, music, vibration.
	 */
	public static MenuLayout menuButtons = new MenuLayout();
		
	//Create all the controls.
	public OptionsScreen()
		{
		super(2);
		controlHandler = this;
		menuButtons.controlHandler = this;
		
		isOptions = new ImageSet("/options.is", false);

		gfxMenuVibOn = isOptions.getImageSequence("vibrate-on");
		gfxMenuVibOff = isOptions.getImageSequence("vibrate-off");
		
		gfxMenuSoundOn = isOptions.getImageSequence("sound-on");
		gfxMenuSoundOff = isOptions.getImageSequence("sound-off");
		
		gfxMenuMusicOn = isOptions.getImageSequence("music-on");
		gfxMenuMusicOff = isOptions.getImageSequence("music-off");
		
		gfxMenuGameCenterOn = isOptions.getImageSequence("gamecenter-on");
		gfxMenuGameCenterOff = isOptions.getImageSequence("gamecenter-off");
	
		// Each toggle starts with the image that matches the current FrontEnd flag.
		ctrlSound.controlImage = new MenuImage(FrontEnd.sound ? gfxMenuSoundOn : gfxMenuSoundOff, 0);
		ctrlMusic.controlImage = new MenuImage(FrontEnd.gameMusic ? gfxMenuMusicOn : gfxMenuMusicOff, 0);
		ctrlVibrate.controlImage = new MenuImage(FrontEnd.vibration ? gfxMenuVibOn : gfxMenuVibOff, 0);
		// The reset control reuses the vibrate-on image and is pinned to the bottom-right corner
		// by its own width and height; it is not added to the menu or to any cell here.
		ctrlResetAll.controlImage = new MenuImage(gfxMenuVibOn, 0);
		ctrlResetAll.clipRect.x0 = (short) (BaseScreen.displayWidth - ctrlResetAll.clipRect.w);
		ctrlResetAll.clipRect.y0 = (short) (BaseScreen.displayHeight - ctrlResetAll.clipRect.h);
		
		setRow(0, 1, 1);
		setRow(1, 1, 3);
		
		setCell(0, 0, new TextImage(GameScreen.fontGame, "OPTIONS"), 1, 3);
		setCell(1, 0, menuButtons, 2, 0);

		menuButtons.addControl(ctrlSound);
		menuButtons.addControl(ctrlMusic);
		menuButtons.addControl(ctrlVibrate);
		
		layout();
		}
	public void open()
	{
		// Log flow.
		Host.flurryLog("UIFlow-Options");
			
		super.open();
		
		// Images are reloaded after the base open runs.
		isOptions.reloadImages();
	}
	
	public void close() 
	{
		super.close();
		// Images are unloaded after the base close runs.
		isOptions.unloadImages();
	}
	
	public void controlExecuted(ScreenLayout container, GuiControl control)
	{
		// The checks are not chained with else, but the controls are distinct objects, so at most
		// one branch runs per call.
		if (control == ctrlVibrate)
			{
			// The image is chosen after FrontEnd handles the control, so it shows whatever flag
			// value that call leaves.
			FrontEnd.instance.controlExecuted(FrontEnd.screenOptions, FrontEnd.controlOptionsVibration);
			((MenuImage) ctrlVibrate.controlImage).imgSeq = FrontEnd.vibration ? gfxMenuVibOn : gfxMenuVibOff;
			}
		if (control == ctrlSound)
			{
			FrontEnd.instance.controlExecuted(FrontEnd.screenOptions, FrontEnd.controlOptionsSound);
			((MenuImage) ctrlSound.controlImage).imgSeq = FrontEnd.sound ? gfxMenuSoundOn : gfxMenuSoundOff;
			}
		if (control == ctrlMusic)
			{
			FrontEnd.instance.controlExecuted(FrontEnd.screenOptions, FrontEnd.controlOptionsMusic);
			((MenuImage) ctrlMusic.controlImage).imgSeq = FrontEnd.gameMusic ? gfxMenuMusicOn : gfxMenuMusicOff;
			}
		if (control == ctrlResetAll)
			{
			// Restoring the defaults is left entirely to FrontEnd.
			FrontEnd.instance.defaultOptions();
			}
	}
}
