/*
 * Runs the crystal shop screen. It is a three-row cell grid: a title and the current crystal total
 * on top, then six pack buttons and two earn buttons below. Button presses arrive in
 * controlExecuted, which either starts a purchase through GameApp.tryBuyItem or puts one of the
 * shared static dialog layouts on FrontEnd's dialog stack. purchaseComplete, adCreditsEarned,
 * adCreditsNotEarned and noAdVideosToSee handle outcomes: they add to FrontEnd.totalCrystals, save
 * options, show messages and call layout so the total text is rebuilt. Images load in open and
 * unload in close, so painting relies on open having run.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gfx.ImageSet;
import com.elvalia.lib.gui.control.ControlHandler;
import com.elvalia.lib.gui.control.GuiControl;
import com.elvalia.lib.gui.image.AnimImage;
import com.elvalia.lib.gui.image.IconImage;
import com.elvalia.lib.gui.image.TextImage;
import com.elvalia.lib.gui.layout.CellLayout;
import com.elvalia.lib.gui.layout.ScreenLayout;
import com.elvalia.lib.gui.layout.TextLayout;
import com.elvalia.platform.graphics.fgolGraphics;
import com.elvalia.platform.system.Host;
import com.elvalia.platform.system.SoundBank;
import com.jirbo.adcolony.AdColonyVideoAd;

// *** In App Purchases Screen ***

public class IAPScreen extends CellLayout implements ControlHandler
{                             
	/**
	 * Item indices into iapKeyNames and iapCrystalAmounts; values 0 to 5 are also the
	 * ctrlBuyCrystals slots and the frames of the crystals image sequence.
	 */
	public static final int eIAPCrystalPack10000 = 0;
	public static final int eIAPCrystalPack20000 = 1;
	public static final int eIAPCrystalPack75000 = 2;
	public static final int eIAPCrystalPack175000 = 3;
	public static final int eIAPCrystalPack500000 = 4;
	public static final int eIAPCrystalPack1500000 = 5;
	public static final int eIAPIndependenceDayPack = 6;
	public static final int eIAPMissileWeapon = 7;
	
	/**
	 * Store product keys, in the same order as the item indices above.
	 */
	public static String[] iapKeyNames = new String[] {
		"com.elvalia.grabatron1.crystalpack1",
		"com.elvalia.grabatron1.crystalpack2",
		"com.elvalia.grabatron1.crystalpack3",
		"com.elvalia.grabatron1.crystalpack4",
		"com.elvalia.grabatron1.crystalpack5",
		"com.elvalia.grabatron1.crystalpack6",
		"com.elvalia.grabatron1.independencedaypack",
		"com.elvalia.grabatron1.missileweapon" };
	
	/**
	 * Crystals added per item index by purchaseComplete; the missile weapon entry is 0, and that
	 * item grants a special weapon instead.
	 */
	public static int[] iapCrystalAmounts = new int[] {
		10000, 20000, 75000, 175000, 500000, 1500000, 10000, 0 };
	                                                                  
	/**
	 * Filled in the constructor; the button in slot i buys item i.
	 */
	public static GuiControl[] ctrlBuyCrystals = new GuiControl[6];
	/**
	 * Controls are static and shared, so controlExecuted identifies a press by comparing
	 * references against these fields.
	 */
	public static GuiControl ctrlEarn = new GuiControl(true);
	public static GuiControl ctrlFacebookLike = new GuiControl(true);
	public static GuiControl ctrlEarnOffers = new GuiControl(true);
	public static GuiControl ctrlPlay = new GuiControl(true);
	public static GuiControl ctrlBuy = new GuiControl(true);
	public static GuiControl ctrlBack = new GuiControl(true);
	public static GuiControl ctrlOk = new GuiControl(true);
	
	/**
	 * Each dialog layout is reused for every display, and setupDialogCommon clears it before each
	 * use.
	 */
	public static TextLayout onlineScoreDialog = new TextLayout();	
	public static TextLayout errorDialog = new TextLayout();	
	public static TextLayout earnDialog = new TextLayout();	
	public static TextLayout buyDialog = new TextLayout();
	
	/**
	 * Loaded in the constructor; open reloads its images and close unloads them.
	 */
	public static ImageSet isIAP;
	private ImageSequence gfxIAPBuy;
	private ImageSequence gfxIAPBack;
	private ImageSequence gfxRestore;
	private ImageSequence gfxProgress;    
	private ImageSequence gfxCrystals;
	private ImageSequence gfxIAPPlay;
	public static AnimImage animDoingShit;
	
	/**
	 * Last pack button pressed; the buy button inside a dialog retries this index.
	 */
	public static int itemSelected;
	
	/**
	 * Sent with analytics events, where 10 or more is logged as "10+".
	 */
	public static int purchaseCount = 0;
	public static int earnCount = 0;
	
	/**
	 * Set once the like reward is given; process hides the like button while it is true.
	 */
	public static boolean haveLikedGrabatron = false;
	public static boolean haveBoughtIndependenceDayPack = false;
	
	
	public static boolean isIndependenceDayPackVisible = false;
				
	Effects effects = null;
	TextLayout textCrystalCount;
	IconImage iconCrystalCount;
	
	public IAPScreen()
	{
		// Three rows, matching the setRow calls for rows 0 to 2 below.
		super(3);
		
		// Presses on this layout's controls are routed to controlExecuted.
		controlHandler = this;
		
		isIAP = new ImageSet("/iap.is", false);	
		
		gfxIAPBuy = isIAP.getImageSequence("buy");
		gfxIAPBack = isIAP.getImageSequence("notyet");
		gfxRestore = isIAP.getImageSequence("restore");	
		gfxProgress = isIAP.getImageSequence("Loading"); 
		gfxCrystals = isIAP.getImageSequence("crystals");
		gfxIAPPlay = isIAP.getImageSequence("watch");
		
		ctrlBuy.controlImage = new MenuImage(gfxIAPBuy, 0);
		ctrlBack.controlImage = new MenuImage(gfxIAPBack, 0);
		ctrlOk.controlImage = new MenuImage(FrontEnd.gfxMenuOk, 0);
		                                
		ctrlPlay.controlImage = new MenuImage(gfxIAPPlay, 0);

		for (int i = 0; i < 6; i++)
		{
			ctrlBuyCrystals[i] = new GuiControl(true);
			ctrlBuyCrystals[i].controlImage = new MenuImage(gfxCrystals, i);
		}
		
		// Both earn buttons use the "earn" sequence: frame 0 for the like button, frame 1 for the
		// video button.
		ctrlFacebookLike.controlImage = new MenuImage(isIAP.getImageSequence("earn"), 0);
		ctrlEarn.controlImage = new MenuImage(isIAP.getImageSequence("earn"), 1);
		
		effects = Effects.instance;
		
		// Row 0 holds the title, icon and total; rows 1 and 2 each hold three packs in columns 0
		// to 2 and an earn button in column 3.
		setRow(0, 3, 2);
		setRow(1, 4, 5);
		setRow(2, 4, 5);
			
		final int cellFlags = 3;
		
		iconCrystalCount = new IconImage(isIAP.getImageSequence("crystal-icon"), 0);
		textCrystalCount = new TextLayout();
		textCrystalCount.iLayoutFlags = 2;
		textCrystalCount.formatText( FrontEnd.font, FrontEnd.totalCrystals + "\n" );
		textCrystalCount.formatText( FrontEnd.font, "CRYSTALS", 49152 );
		
		setCell(0, 0, new TextImage( FrontEnd.font, "GET CRYSTALS" ), 19, cellFlags);
		setCell(0, 1, iconCrystalCount, 3, 3);
		setCell(0, 2, textCrystalCount, 7, 0);
		
		setCell(1, 0, ctrlBuyCrystals[0], 1, cellFlags);
		setCell(1, 1, ctrlBuyCrystals[1], 1, cellFlags);
		setCell(1, 2, ctrlBuyCrystals[2], 1, cellFlags);
		setCell(2, 0, ctrlBuyCrystals[3], 1, cellFlags);
		setCell(2, 1, ctrlBuyCrystals[4], 1, cellFlags);
		setCell(2, 2, ctrlBuyCrystals[5], 1, cellFlags);
	
		setCell(1, 3, ctrlFacebookLike, 1, cellFlags);
		setCell(2, 3, ctrlEarn, 1, cellFlags);		
		
		animDoingShit = new AnimImage(gfxProgress, 12);
				
		layout();		
	}						

	public void open()
	{	
		effects.reset();
		
		if( FrontEnd.firstBootEver )
			Host.flurryLog("UIFlow-IAPScreen-FirstTime");
		else
			Host.flurryLog("UIFlow-IAPScreen");
				
		super.open();
	
		// Reloads what close unloaded, so the screen can be reopened after closing.
		isIAP.reloadImages();
		effects.reload();
	}
	
	public void close()
	{		
		isIAP.unloadImages();
		effects.unload();
		super.close();
	}

	public void layout()
	{
		// The total is cleared and rebuilt from FrontEnd.totalCrystals on each call, so any change
		// since the last call shows after layout.
		textCrystalCount.clearText();
		textCrystalCount.formatText( FrontEnd.font, FrontEnd.totalCrystals + "\n" );
		textCrystalCount.formatText( FrontEnd.font, "CRYSTALS", 49152 );
		super.layout();
	}
	
	public void process()
	{
		super.process();
		
		// Checked every frame, so the like button disappears once the reward has been given.
		ctrlFacebookLike.hidden = haveLikedGrabatron;
	}

	public void paint(fgolGraphics g)
	{
		// Divider thickness grows with screen height: 1 pixel below a height of 320, and 3 pixels
		// at 640 (640 / 320 + 1).
		final int iLineWidth = BaseScreen.displayHeight / 320 + 1;
		
		// Shades the band above row 1, then draws a black divider centred on row 1's top edge.
		g.setColor(0xCF1C272B);
		g.fillRect(0, 0, BaseScreen.displayWidth, cellClipRect[1][0].y0);
		g.setColor(0xFF000000);
		g.fillRect(0, cellClipRect[1][0].y0 - (iLineWidth / 2), clipRect.w, iLineWidth);
	
		// Same shading and divider for the area from row 2's bottom edge down to the screen
		// bottom.
		g.setColor(0xCF1C272B);
		g.fillRect(0, (cellClipRect[2][0].y0 + cellClipRect[2][0].h), clipRect.w, BaseScreen.displayHeight - (cellClipRect[2][0].y0 + cellClipRect[2][0].h));
		g.setColor(0xFF000000);
		g.fillRect(0, (cellClipRect[2][0].y0 + cellClipRect[2][0].h) - (iLineWidth / 2), clipRect.w, iLineWidth);

		super.paint(g);				
		
		// Effects are advanced and drawn after the grid, so they appear in front of the buttons.
		effects.process();
		effects.paint(g, Effects.eDrawLayerFront);
	}
	       
	public void tryPurchaseItem(int ItemNum)
	{          	
		// While any dialog is current, presses start no purchase.
		if( FrontEnd.currentDialog != null ) return;
		
		// Stays 0 when billing is unavailable, which falls through to the generic error dialog.
		int iBuyItemResult = 0;
		
		if( GameApp.billingAvailable )
		{
			iBuyItemResult = GameApp.tryBuyItem(ItemNum);
		
			// A result of 0 ends here with no dialog; -1 and -2 get specific messages and any
			// other value gets the generic error.
			if( iBuyItemResult == 0 )
			{
				return;
			}	
		}
		
		switch( iBuyItemResult )
		{		
			case -1:		displayCustomErrorDialog( "Market app needs to be at least version 2.3.4" ); break;
			case -2:		displayCustomErrorDialog( "Airplane mode is enabled, please disable!" ); break;	
			default:		displayErrorDialog(); break;	
		}
	}
	
	public void controlExecuted(ScreenLayout container, GuiControl control)
	{		
		SoundBank.sfxPlay(0, false, 100, 0);
		
		// A pack button records its index and tries to buy at once.
		for (int i = 0; i < 6; i++)
		{
			if (control == ctrlBuyCrystals[i])
			{				
				itemSelected = i;
				
				tryPurchaseItem(i);
				break;
			}
		}
		
		// The dialog must be popped first, because tryPurchaseItem returns early while any dialog
		// is current.
		if (control == ctrlBuy)
		{
			FrontEnd.instance.popDialog();
			
			tryPurchaseItem(itemSelected);			
		}
		
		if (control == ctrlEarn)
		{		
			// Rebuilt on each press, then swapped in for whatever dialog is showing.
			setupEarnDialog();		
			
			FrontEnd.instance.popDialog();
			FrontEnd.instance.pushDialog( earnDialog );
		}
		
		if (control == ctrlFacebookLike)
		{
            GameApp.instance.openURL("http://www.studio.example/android-game/facebooklike.html");
            // The reward is granted as soon as the page is opened.
            facebookCreditsEarned();
		}
		
		if (control == ctrlEarnOffers)
		{	
			FrontEnd.totalCrystals += 5000;
			layout();
		}
		
		if (control == ctrlPlay)
		{	
			watchAd();
		}

		// Closing a message dialog also refreshes the crystal total text.
		if (control == ctrlOk)
		{
			FrontEnd.instance.popDialog();
			layout();
		}
		
		if (control == ctrlBack)
		{				
			FrontEnd.instance.popDialog();	
		}		
	}

	public void setupDialogCommon( TextLayout whichDialog )
	{
		// Clears the shared layout and centres it at two thirds of the screen; on a 480x320
		// display that is a 320x213 box at (80, 53). Its presses come back to controlExecuted.
		whichDialog.iLayoutFlags = 3;
		whichDialog.clearText();

		whichDialog.clipRect.w = (short) (( BaseScreen.displayWidth * 2) / 3);
		whichDialog.clipRect.h = (short) (( BaseScreen.displayHeight * 2 ) / 3);
		whichDialog.clipRect.x0 = (short) ((BaseScreen.displayWidth - whichDialog.clipRect.w) / 2);
		whichDialog.clipRect.y0 = (short) ((BaseScreen.displayHeight - whichDialog.clipRect.h) / 2);

		whichDialog.controlHandler = this;
	}

	public void setupDialogDownloading()
	{
		setupDialogCommon(onlineScoreDialog);
		onlineScoreDialog.addControl(animDoingShit);
		onlineScoreDialog.formatText( FrontEnd.font, "\n" );
		onlineScoreDialog.formatText( FrontEnd.font, "Connecting...\n" );
		onlineScoreDialog.layout();
	}

	public void displayCustomErrorDialog(String errorMessage)
	{		
		setupDialogCommon(errorDialog);
		errorDialog.formatText( GameScreen.fontGame, "In App Purchases\n\n" );
		errorDialog.formatText( FrontEnd.font, errorMessage );
		errorDialog.formatText( FrontEnd.font, "\n\n" );
		errorDialog.addControl(ctrlOk);
		errorDialog.layout();

		FrontEnd.instance.pushDialog( errorDialog );
	}

	public void displayErrorDialog()
	{		
		setupDialogCommon(errorDialog);
		errorDialog.formatText( GameScreen.fontGame, "In App Purchases\n\n" );
		errorDialog.formatText( FrontEnd.font, "Error with your purchase.\n\n" );
		errorDialog.addControl(ctrlOk);
		errorDialog.layout();

		FrontEnd.instance.pushDialog( errorDialog );
	}

	public void displayIndependenceDayPackDialog()
	{		
		setupDialogCommon(buyDialog);
		
		buyDialog.formatText(GameScreen.fontGame, "Independence Day Pack\n");
		buyDialog.formatText(FrontEnd.fontSmall, "\nCelebrate Independence Day with a special pack containing: Missile Weapon upgrade, x3 Ammo, Extra Life and 10,000 Crystals!\n\n");
		buyDialog.addControl(ctrlBuy);
		// The spaces put a gap between the two buttons on their line.
		buyDialog.formatText(FrontEnd.font, "     ");
		buyDialog.addControl(ctrlBack);
		buyDialog.layout();

		FrontEnd.instance.pushDialog(buyDialog);
	}

	public void setupEarnDialog()
	{		
		// Only builds the dialog; the caller pushes it.
		setupDialogCommon( earnDialog );
		earnDialog.formatText( GameScreen.fontGame, "Video ads\n\n" );
		earnDialog.formatText( FrontEnd.font, "As an alternative to payment, you can also earn Grabatron crystals by watching video ads.\n\n" );
		earnDialog.addControl( ctrlPlay );
		earnDialog.formatText( FrontEnd.font, "     " );
		earnDialog.addControl( ctrlBack );
		earnDialog.layout();
	}

	public void purchaseComplete( int itemNum )
	{
		// -1 marks an item the caller could not match. Any other value must be a valid index into
		// iapCrystalAmounts, or the lookup throws.
		if( itemNum == -1 )
		{
			displayCustomErrorDialog( "ERROR: Purchase complete of unknown item '" + itemNum + "'" );
		}
		else
		{
			// For example, item 2 adds 75000, while item 7 adds 0 and grants special weapon 0.
			FrontEnd.totalCrystals += iapCrystalAmounts[ itemNum ];

			if( itemNum == IAPScreen.eIAPMissileWeapon )
			{
				FrontEnd.screenUpgrades.grantSpecialWeapon( 0 );				
			}

			IAPScreen.purchaseCount++;	
			// The item is logged 1-based, so item 0 is sent as "1".
			Host.flurryLog("CrystalsBought", (purchaseCount < 10 ? "" + IAPScreen.purchaseCount : "10+"), "" + (itemNum + 1));
			purchasesUpdated();
		}
	}

	public void purchasesUpdated()
	{
		// Pops the current dialog, rebuilds the total and saves.
		FrontEnd.instance.popDialog();
		layout();
		GameApp.saveOptions();
	}

	public void facebookCreditsEarned()
	{
		// Fixed reward; the flag set below hides the like button through process.
		FrontEnd.totalCrystals += 2500;
		IAPScreen.earnCount++;
		Host.flurryLog("CrystalsEarnt", (earnCount < 10 ? "" + IAPScreen.earnCount : "10+"), "FacebookLike");
		haveLikedGrabatron = true;
		GameApp.saveOptions();
		layout();
	}
	
	public void adCreditsNotEarned()
	{	
		// Pops only if the earn dialog is still on top, so another dialog is left in place before
		// the error is pushed.
		if(FrontEnd.currentDialog == earnDialog)
			FrontEnd.instance.popDialog();
		
		displayCustomErrorDialog("You need to watch a video to the end in order to earn crystals.");
	}

	public void adCreditsEarned(int creditsEarned)
	{	
		if(FrontEnd.currentDialog == earnDialog)
			FrontEnd.instance.popDialog();
	
		// The amount comes from the caller and is saved before logging and relayout.
		FrontEnd.totalCrystals += creditsEarned;
		GameApp.saveOptions();
		IAPScreen.earnCount++;
		Host.flurryLog("CrystalsEarnt", (earnCount < 10 ? "" + IAPScreen.earnCount : "10+"), "AdColony");
		layout();
	}

	public void noAdVideosToSee()
	{
		displayCustomErrorDialog("There are no ads available at the moment. Please try again later.");
	}

	public void watchAd()
	{
		AdColonyVideoAd ad = new AdColonyVideoAd(); 
        // Starts a rewarded video through the AdColony library.
        ad.showV4VC(null, true);
	}
}
