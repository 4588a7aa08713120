/*
 * Runs the game's front end as a screen stack. It loads fonts and menu images, builds the menus,
 * the confirmation dialogs and one shared main layout, and on first open picks which screen to
 * push: upgrade bonus, firmware notice, continue prompt, Facebook prompt or main menu. Every
 * control press reaches controlExecuted, which pushes, pops or replaces screens. onScreenOpen then
 * places the new screen in cell (0,0) of mainLayout, loads its background and shows or hides the
 * back key. Each frame, process() drives music, the fade timer and input, and paintScreen() draws
 * background, screen, dialog and a fade overlay on top. Almost all state is static and shared with
 * the game screens, and saveOptions and loadOptions persist the user options as a versioned stream
 * whose field order must match.
 */
package com.elvalia.game;

import android.os.Build;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gfx.ClipRect;
import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gfx.ImageSet;
import com.elvalia.lib.gui.BitmapFont;
import com.elvalia.lib.gui.control.GuiControl;
import com.elvalia.lib.gui.image.IconImage;
import com.elvalia.lib.gui.image.TextImage;
import com.elvalia.lib.gui.image.TextLayoutImage;
import com.elvalia.lib.gui.layout.CellLayout;
import com.elvalia.lib.gui.layout.MenuLayout;
import com.elvalia.lib.gui.layout.ScreenLayout;
import com.elvalia.lib.gui.layout.ScreenStack;
import com.elvalia.lib.gui.layout.TextLayout;
import com.elvalia.platform.graphics.fgolGraphics;
import com.elvalia.platform.graphics.fgolImage;
import com.elvalia.platform.system.Host;
import com.elvalia.platform.system.SoundBank;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

/**
 * Nearly every field is static, so the menus, flags and options outlive any one instance; the
 * constructor only records the latest instance in the static instance field.
 */
public class FrontEnd extends ScreenStack {

	// control image sequences
	private static IconImage 				iconBackButton;
	/**
	 * Built in setupMenuText and placed in the top row of menuMain by initMenus, so setupMenuText
	 * must run first.
	 */
	public static FlashyIconImage	 		iconMenuTitle;
	public static BitmapFont 				font, fontSmall;
	
	/**
	 * Second image set, holding the upsell artwork for the menuFGOL screen; onScreenOpen reloads
	 * it only while that screen is current and unloads it otherwise.
	 */
	public static ImageSet 					isUpsell;
	/**
	 * Pairs the achievements image with the notification pointer. onScreenOpen picks this one over
	 * imgAchievements while checkDateShipSaleWeekend returns true.
	 */
	public static DoubleMenuImage 			imgAchievementsWithPointer;
	public static MenuImage 				imgAchievements;
	/**
	 * Used for the hiscores control whenever there is no valid Facebook session, so the pointer
	 * prompts a login.
	 */
	public static DoubleMenuImage 			imgHiScoresWithPointer;
	public static MenuImage 				imgHiScores;
	
	public static ImageSequence     gfxAppStore1,gfxAppStore2,gfxVid1,gfxVid2;

	/**
	 * Main menu image set; every gfxMenu sequence below is taken from it, and unload()/reload()
	 * free and restore its images.
	 */
	public static ImageSet				imageset;
	public static FrontEnd instance;

	private static TextImage							textBestScore;

	// flags
	public static boolean 							loaded = false; // set to true once data loaded
	/**
	 * Cleared on the first call to open(), so the upgrade and prompt logic there runs once per
	 * process.
	 */
	public static boolean 							firstTime = true;
	/**
	 * Stays true until a version 3, 5 or 6 save is loaded or Play is pressed after controls were
	 * chosen. open() grants the paid-version bonus only while it is true.
	 */
	public static boolean 							firstBootEver = true;
	/**
	 * Set by doLoadingScreen and cleared when the main menu background loads. While true, the back
	 * key is hidden on the upgrades screen.
	 */
	public static boolean 							gameStarted = false;
	public static boolean 							upgradingFromPaidVersion = false;
	public static boolean 							upgradingFromPreviousVersion = false;
	/**
	 * Set when the player picks tilt or touch. doEnterGame reads it to decide whether to ask for
	 * controls, and pressing Play clears it again.
	 */
	public static boolean							choosenControls = false;
	/**
	 * Persisted in saveOptions, so the Facebook login prompt is shown at most once across
	 * launches.
	 */
	public static boolean							facebookLoginDone = false;

	public static int 								level = 0;
	public static int  								startArea = 0;

	// screens (included here unless they're likely to be required for in-game
	// stuff - e.g. when the game chains to multiple state - like end of level
	// stats screen + hiscore entry); everything goes on a screen stack to make
	// handling of nested dialogs easier.

	private static CellLayout mainLayout = new CellLayout(2); // bg and contained screen (with background at 0,0)

	// screens
	public static SplashScreen 			splashScreen = new SplashScreen();
	/**
	 * Four rows: title, Play, achievements (flanked by two sale captions during the sale window)
	 * and a five-cell bottom row; see initMenus.
	 */
	private static CellLayout 			menuMain = new CellLayout(4); // note, can be 'disabled sale mode' by changing 2 rows and adding 2 controls
	private static GuiControl 			controlPlay = new GuiControl(true);
	public static GuiControl 			controlAchievements = new GuiControl(true);
	/**
	 * Opens the Facebook login instead of a screen; its image switches between imgHiScores and
	 * imgHiScoresWithPointer depending on the session.
	 */
	private static GuiControl 			controlHiScores = new GuiControl(true); //note - not really a screen - more of a variety of controls.
	private static GuiControl 			controlOptions = new GuiControl(true);
	private static GuiControl 			controlHelp = new GuiControl(true);
	private static GuiControl 			controlFGOL = new GuiControl(true);
	public static MapScreen 			screenMap;
	public static ScreenUpgrades 		screenUpgrades;
	public static OptionsScreen 		screenOptions;
	public static TipScreen	 			screenTips;
	public static TiltSteadyScreen		screenTiltSteady;
	public static TiltCustomScreen		screenTiltCustom;
	public static IAPScreen				screenIAP;
	/**
	 * Three rows: a caption, then two rows of four cells whose outer cells are empty spacers
	 * around two image halves.
	 */
	public static CellLayout menuFGOL = new CellLayout(3);
	public static GuiControl controlVidPart1 = new GuiControl(true);
	public static GuiControl controlVidPart2 = new GuiControl(true);
	public static GuiControl controlAppStorePart1 = new GuiControl(true);
	public static GuiControl controlAppStorePart2 = new GuiControl(true);
	/**
	 * Not placed in a cell; initMainLayout adds it to mainLayout as a free control at the origin,
	 * and process() hides it on every screen but menuMain.
	 */
	public static GuiControl 			controlExit = new GuiControl(true);

	public static GuiControl 			controlOptionsSound = new GuiControl(true);
	public static GuiControl 			controlOptionsMusic = new GuiControl(true);
	public static GuiControl 			controlOptionsVibration = new GuiControl(true);

	public static TextLayout			textAbout = new TextLayout(), textCredits = new TextLayout();
	/**
	 * A control that wraps the about text layout, so the layout can be pushed as its own screen.
	 */
	private static GuiControl 			controlAbout = new GuiControl(textAbout);
	private static GuiControl 			controlCredits = new GuiControl(textCredits);

	/**
	 * Screen shown while a game loads. doLoadingScreen replaces the current screen with it, and
	 * setScreenState starts doEnterGame once it is open.
	 */
	private static TextLayout			textGameLoading = new TextLayout();

	/**
	 * Asks the player to choose tilt or touch. It is drawn and processed directly rather than
	 * inside mainLayout.
	 */
	public static CellLayout 			cellChooseControls = new CellLayout(3);
	private static GuiControl 			controlChooseTilt = new GuiControl(true);
	private static GuiControl 			controlChooseTouch = new GuiControl(true);
	private static TextLayout			textChooseInfo = new TextLayout();

	// confirmation dialogs
	private static ConfirmScreen 		screenConfirmContinue = null;
	/**
	 * Every confirm and OK screen gets this instance as controlHandler in initScreens, so its
	 * button presses come back through controlExecuted.
	 */
	private static ConfirmScreen 		screenConfirmExit = null;
	private static ConfirmScreen 		screenConfirmFacebook = null;
	private static OkScreen 			screenUpgradeFirmware = null;
	private static UpgradeBonusScreen 	screenUpgradePreviousPurchases = null;


	// main images used for menu
	public static ImageSequence 	gfxMenuTitle,gfxMenuPlay, gfxMenuAchievements, gfxMenuHiscores, gfxMenuOptions, gfxMenuHelp, gfxMenuFGOL,
	gfxMenuAbout, gfxMenuCredits, gfxMenuCalibrate, gfxMenuBack, gfxMenuYes, gfxMenuNo, gfxMenuOk, gfxMenuNext, gfxMenuIndependenceDayPackPointer;
	public static ImageSequence 	gfxAchievementBoxTop, gfxAchievementBoxMiddle, gfxAchievementBoxCorner, gfxAchievementBoxBar;

	// user options
	public static boolean 			sound = true, gameMusic=true, vibration = true;
	/**
	 * Both persisted by saveOptions; totalCrystals also receives the paid-version upgrade bonus in
	 * open().
	 */
	public static int 				bestScore = 0, totalCrystals = 0;
	public static boolean 			dpad_enabled = false;

	// status bar
	public static PowerBarImage 	achProgressBar = null;
	/**
	 * Both null in the code shown here.
	 */
	public static ImageSequence 	gfxProgressBar = null;

	// used in several places
	public static ClipRect 			rectsOuter = new ClipRect(0,0,0,0),
	rectsInner = new ClipRect(0,0,0,0),
	rects[] = new ClipRect[2];
	/**
	 * Indexes into rects: drawAssembledImgBox fills slot 0 with the whole frame and slot 1 with
	 * the area inside the borders.
	 */
	public static final int		eOuterRect = 0, eInnerRect = 1;

	// title text drawn over assembled boxes
	public static TextImage 		titleImg = new TextImage();

	/**
	 * Not read by any code shown here.
	 */
	public static final int			cNumStartAreas = 5;

	// possible cheats
	public static final int			eCheatArmour = 0,
	eCheatInsane = 1,
	eCheatMap = 2,
	eNumCheats = 3;

	/**
	 * Not read by any code shown here.
	 */
	public static final int 		cNumLevels = 1;

	// Screen transition fader.
	public static int					cFadeDuration = 0x4000; // in fp 16:16
	/**
	 * Colour in ARGB with alpha in the top byte. drawForeground keeps only its low 24 bits and
	 * replaces the alpha, and drawEmptyBackground fills with it as is when there is no background.
	 */
	public static int 				colFade = 0xff000000;
	/**
	 * Fade progress in 16.16, clamped to 0..cFadeDuration by processFade. At cFadeDuration the
	 * overlay is invisible; at 0 it is fully opaque.
	 */
	public static int 				fade_time = 0;	


	public FrontEnd() {
		instance = this; // easier than adding in init
	}

	/**
	 * Order matters. Fonts come first because setupMenuText and initScreens use them. initScreens
	 * needs the yes/no/ok sequences from initMenuGraphics. initMenus needs iconMenuTitle from
	 * setupMenuText. initMainLayout needs the back key image and controlCredits, which
	 * setupMenuText sets up. The Host.setAppLoading calls here and in the init methods advance the
	 * loading progress from 0.52 to 0.75.
	 */
	public void startup() { //call after GameApp instance created (we need access to constants at least).
		initFonts();

		Host.setAppLoading(0.60f); // messy
		initMenuGraphics();
		initScreens();
		setupMenuText();
		initMenus();
		initMainLayout();

	}


	//=========================== INIT ===========================

	public void initFonts() {

		// Screens taller than 320 pixels get the high-density metrics: wider spaces and larger
		// negative spacing and offsets for each font.
		boolean isHD = (BaseScreen.displayHeight > 320);

		ImageSet imagesetFont2 = new ImageSet("/smallfont.is", true);
		fontSmall = new BitmapFont(imagesetFont2, "smallfont-in");
		if (isHD) {
			fontSmall.iSpacing = 3;
			fontSmall.iOffsetTop = -1;
			fontSmall.iOffsetBottom = -1;
		} else {
			fontSmall.iSpacing = 0;
			fontSmall.iOffsetTop = -1;
			fontSmall.iOffsetBottom = -1;
		}

		Host.setAppLoading(0.52f);
		//init main font
		ImageSet imagesetFont = new ImageSet("/mediumfont.is", true);

		font = new BitmapFont(imagesetFont, "mediumfont-in");
		if (isHD) {
			font.iSpaceWidth = 12;
			font.iSpacing = -1;
			font.iOffsetTop = -2;
			font.iOffsetBottom = -2;
		} else {
			font.iSpaceWidth = 6;
			font.iSpacing = -1;
			font.iOffsetTop = -1;
			font.iOffsetBottom = -1;
		}

		Host.setAppLoading(0.55f); // messy

		// pretty game font
		ImageSet imagesetLarge = new ImageSet("/largefont.is", true);

		GameScreen.fontGame = new BitmapFont(imagesetLarge, "largefont-in");
		if (isHD) {
			GameScreen.fontGame.iSpaceWidth = 16;
			GameScreen.fontGame.iSpacing = -2;
			GameScreen.fontGame.iOffsetTop = -2;
			GameScreen.fontGame.iOffsetBottom = -2;
		} else {
			GameScreen.fontGame.iSpaceWidth = 8;
			GameScreen.fontGame.iSpacing = -1;
			GameScreen.fontGame.iOffsetTop = -1;
			GameScreen.fontGame.iOffsetBottom = -1;
		}

		// in-game score font
		Host.setAppLoading(0.58f); // messy
		ImageSet imagesetScore = new ImageSet("/scorefont.is", true);
		GameScreen.fontScore = new BitmapFont(imagesetScore, "scorefont-in");
		if (isHD) {
			GameScreen.fontScore.iSpacing = -2;
		} else
			GameScreen.fontScore.iSpacing = -1;
	}

	/**
	 * Loads both image sets and takes every menu sequence by name. It then builds the two paired
	 * images, achievements and hiscores, each joined with the notification pointer, and their
	 * plain single-image versions used when no pointer is needed.
	 */
	public void initMenuGraphics() {
		// menu images
		FrontEnd.imageset 					= new ImageSet("/menu.is", true);
		Host.setAppLoading(0.70f); // messy
		FrontEnd.isUpsell 				= new ImageSet("/upsell.is",false);
		Host.setAppLoading(0.75f); // messy
		FrontEnd.gfxMenuTitle 				= imageset.getImageSequence("title");
		FrontEnd.gfxMenuPlay 				= imageset.getImageSequence("play");
		FrontEnd.gfxMenuAchievements 		= imageset.getImageSequence("Missions");
		FrontEnd.gfxMenuHiscores 			= imageset.getImageSequence("hiscores");
		FrontEnd.gfxMenuOptions				= imageset.getImageSequence("options");
		FrontEnd.gfxMenuHelp 				= imageset.getImageSequence("help");
		FrontEnd.gfxMenuAbout 				= imageset.getImageSequence("about");
		FrontEnd.gfxMenuFGOL 				= imageset.getImageSequence("fgol");
		FrontEnd.gfxMenuCredits 			= imageset.getImageSequence("credits");
		FrontEnd.gfxMenuCalibrate 			= imageset.getImageSequence("calibrate");
		FrontEnd.gfxMenuBack 				= imageset.getImageSequence("back");
		FrontEnd.gfxMenuYes 				= imageset.getImageSequence("yes");
		FrontEnd.gfxMenuNo 					= imageset.getImageSequence("no");
		FrontEnd.gfxMenuOk 					= imageset.getImageSequence("ok");
		FrontEnd.gfxMenuNext 				= imageset.getImageSequence("next");

		// back gfx     
		FrontEnd.gfxAchievementBoxTop 		= imageset.getImageSequence("achievementbox-up");
		FrontEnd.gfxAchievementBoxMiddle 	= imageset.getImageSequence("achievementbox-middle");
		FrontEnd.gfxAchievementBoxCorner 	= imageset.getImageSequence("achievementbox-corner");
		FrontEnd.gfxAchievementBoxBar 		= imageset.getImageSequence("achievement-bar");

		// app store image
		FrontEnd.gfxAppStore1 					= isUpsell.getImageSequence("part1-upsale");
		FrontEnd.gfxAppStore2 					= isUpsell.getImageSequence("part2-upsale");
		FrontEnd.gfxVid1 					= isUpsell.getImageSequence("part1-vid");
		FrontEnd.gfxVid2 					= isUpsell.getImageSequence("part2-vid");

		// independence day pack pointer
		FrontEnd.gfxMenuIndependenceDayPackPointer = imageset.getImageSequence("notification");

		imgAchievementsWithPointer = new DoubleMenuImage(gfxMenuAchievements,0,gfxMenuIndependenceDayPackPointer, 0);
		imgAchievementsWithPointer.positionAnchor(96);


		imgHiScoresWithPointer = new DoubleMenuImage(gfxMenuHiscores,0,gfxMenuIndependenceDayPackPointer, 0);
		imgHiScoresWithPointer.positionAnchor(96);

		imgAchievements = new MenuImage(gfxMenuAchievements, 0);
		imgHiScores = new MenuImage(gfxMenuHiscores, 0);




	}

	/**
	 * The whole body is in one try block. If any constructor throws, the trace is printed, and
	 * every screen after it, plus the choose-controls layout, stays unbuilt or null.
	 */
	public void initScreens() {
		try {
			FrontEnd.screenUpgrades 	= new ScreenUpgrades();
			FrontEnd.screenOptions 		= new OptionsScreen();
			FrontEnd.screenTips 		= new TipScreen();
			FrontEnd.screenMap 			= new MapScreen();
			FrontEnd.screenTiltSteady 	= new TiltSteadyScreen();
			FrontEnd.screenTiltCustom 	= new TiltCustomScreen();
			FrontEnd.screenIAP 			= new IAPScreen();

			FrontEnd.screenConfirmContinue = new ConfirmScreen("SAVED GAME", "Continue saved game?", gfxMenuYes, gfxMenuNo);
			FrontEnd.screenConfirmContinue.controlHandler = this;
			FrontEnd.screenConfirmExit = new ConfirmScreen("EXIT GAME", "Are you sure you\nwant to quit?", gfxMenuYes, gfxMenuNo);
			FrontEnd.screenConfirmExit.controlHandler = this;
			FrontEnd.screenConfirmFacebook = new ConfirmScreen("Facebook Login", "Login to Facebook to compare scores with your friends!", gfxMenuYes, gfxMenuNo);
			FrontEnd.screenConfirmFacebook.controlHandler = this;

			FrontEnd.screenUpgradeFirmware = new OkScreen("SAMSUNG GALAXY S2","THERE IS A BUG IN THIS FIRMWARE VERSION, PLEASE UPGRADE.\nGOTO: SETTINGS / ABOUT PHONE / SOFTWARE UPDATE",gfxMenuOk);
			FrontEnd.screenUpgradeFirmware.controlHandler = this;

			FrontEnd.screenUpgradePreviousPurchases = new UpgradeBonusScreen("CRYSTAL BONUS!","",gfxMenuOk);
			FrontEnd.screenUpgradePreviousPurchases.controlHandler = this;



			// Row 1 holds two cells, tilt and touch side by side; rows 0 and 2 hold one cell each
			// for the heading and the tip text.
			cellChooseControls.setRow(0, 1, 1);
			cellChooseControls.setRow(1, 2, -1);
			cellChooseControls.setRow(2, 1, 1);
			cellChooseControls.setCell(0, 0, new TextImage(FrontEnd.font, "CHOOSE CONTROLS"), 1, 3);
			cellChooseControls.setCell(1, 0, controlChooseTilt, 1, 3);
			cellChooseControls.setCell(1, 1, controlChooseTouch, 1, 3);
			cellChooseControls.setCell(2, 0, textChooseInfo, 1, 0);


		} catch (Exception e) {
			e.printStackTrace();

		}

	}


	public void initMenus() {

		//main menu layout
		menuMain.setRow(0, 1, 5);
		// During the sale window row 2 gets three cells, with sale captions on either side of
		// achievements; otherwise it holds achievements alone. The same check picks the cell
		// contents just below.
		menuMain.setRow(1, 1, 3);
		menuMain.setRow(2, (checkDateShipSaleWeekend())?3:1, 2);
		menuMain.setRow(3, 5, 2);
		menuMain.setCell(0, 0, iconMenuTitle, 1, 3);
		menuMain.setCell(1, 0, controlPlay, 1, 3);
		if (checkDateShipSaleWeekend()) {
			menuMain.setCell(2, 0, new TextLayoutImage(3, font, "SHIP SALE!!\n50 PERCENT OFF", 0xcccc, 0xffffff00), 1, 0);
			menuMain.setCell(2, 1, controlAchievements, 1, 3);
			menuMain.setCell(2, 2, new TextLayoutImage(3, font, "THIS WEEKEND\nONLY!!", 0xcccc, 0xffffff00), 1, 0);
		} else
			menuMain.setCell(2, 0, controlAchievements, 1, 3);
		menuMain.setCell(3, 0, controlAbout, 1, 3);
		menuMain.setCell(3, 1, controlOptions, 1, 3);
		// Hiscores is the middle of the five bottom-row controls, and onScreenOpen places the best
		// score text below it.
		menuMain.setCell(3, 2, controlHiScores, 4, 3);
		menuMain.setCell(3, 3, controlHelp, 1, 3);
		menuMain.setCell(3, 4, controlFGOL, 1, 3);
	
		// The null cells in rows 1 and 2 act as spacers, so the two halves of each image sit next
		// to each other in the middle.
		menuFGOL.setRow(0, 1, 2);
		menuFGOL.setRow(1, 4, -1);
		menuFGOL.setRow(2, 4, 3);
		menuFGOL.setCell(0, 0, new TextImage(FrontEnd.font, "PLAYED HUNGRY SHARK YET?"), 1, 3);
		menuFGOL.setCell(1, 0, null, 1, 0);
		menuFGOL.setCell(1, 1, controlAppStorePart1, 2, 1);
		menuFGOL.setCell(1, 2, controlAppStorePart2, 2, 1);
		menuFGOL.setCell(1, 3, null, 1, 0);
		menuFGOL.setCell(2, 0, null, 1, 0);
		menuFGOL.setCell(2, 1, controlVidPart1, 2, 3);
		menuFGOL.setCell(2, 2, controlVidPart2, 2, 3);
		menuFGOL.setCell(2, 3, null, 1, 0);
		

	}


	/**
	 * mainLayout holds the current front-end screen in row 0 (onScreenOpen sets that cell each
	 * time). Row 1 holds the back key, a spacer and the credits control. The exit control floats
	 * at the origin on top.
	 */
	public void initMainLayout() {
		// these screens, and an optional background, are wrapped up in a
		// layout.
		mainLayout.controlHandler = this;
		mainLayout.setRow(0, 1, 1);
		mainLayout.setRow(1, 3, -1);
		mainLayout.setCell(0, 0, null, 1, 1);
		mainLayout.setCell(1, 0, ctrlRightSoftKey, -1, 3);
		mainLayout.setCell(1, 1, null, 1, 0);
		mainLayout.setCell(1, 2, controlCredits, -1, 3);
		mainLayout.addControl(controlExit);

		mainLayout.layout();

	}

	/**
	 * Gives every menu control its image. The achievements image here follows
	 * IAPScreen.isIndependenceDayPackVisible, but onScreenOpen sets it again each time menuMain
	 * opens.
	 */
	public void setupMenuText()
	{

		FrontEnd.iconMenuTitle 		= new FlashyIconImage(gfxMenuTitle,0);

		FrontEnd.iconBackButton				= new MenuImage(gfxMenuBack, 0);

		textBestScore 					= new TextImage(GameScreen.fontGame, "BEST: 00000");

		// The back key uses the same image on every screen; onScreenOpen and process() only change
		// whether it is hidden.
		ctrlRightSoftKey.controlImage 		= FrontEnd.iconBackButton;

		FrontEnd.controlPlay.controlImage 				= new MenuImage(gfxMenuPlay, 0);
		if (IAPScreen.isIndependenceDayPackVisible) {
			FrontEnd.controlAchievements.controlImage 		= imgAchievementsWithPointer;
		} else {
			FrontEnd.controlAchievements.controlImage 		= imgAchievements;
		}
		// imgHiScores is used while a Facebook session is valid; otherwise imgHiScoresWithPointer
		// adds the notification pointer to prompt a login.
		controlHiScores.controlImage 			= (Host.instance.mFacebook != null && Host.instance.mFacebook.isSessionValid()) ? imgHiScores : imgHiScoresWithPointer;
		FrontEnd.controlAbout.controlImage 				= new MenuImage(gfxMenuAbout, 0);
		FrontEnd.controlOptions.controlImage 				= new MenuImage(gfxMenuOptions, 0);
		FrontEnd.controlHelp.controlImage 				= new MenuImage(gfxMenuHelp, 0);
		FrontEnd.controlCredits.controlImage 			= new MenuImage(gfxMenuCredits, 0);
		FrontEnd.controlFGOL.controlImage 			= new IconImage(gfxMenuFGOL, 0);

		FrontEnd.controlAppStorePart1.controlImage 		= new MenuImage(gfxAppStore1, 0);
		FrontEnd.controlVidPart1.controlImage 		= new MenuImage(gfxVid1, 0);
		FrontEnd.controlAppStorePart2.controlImage 		= new MenuImage(gfxAppStore2, 0);
		FrontEnd.controlVidPart2.controlImage 		= new MenuImage(gfxVid2, 0);
		FrontEnd.controlExit.controlImage 				= new TextImage(FrontEnd.font, "EXIT", 54610);
		// With x0 and y0 at zero and no layout cell, the exit control stays in the top-left
		// corner. Its border is scaled to screen size from a base of 16.
		FrontEnd.controlExit.clipRect.x0 				= 0;
		FrontEnd.controlExit.clipRect.y0 				= 0;
		FrontEnd.controlExit.border 					= BaseScreen.getScaledX(16);



		// These two sequences are fetched by name here rather than in initMenuGraphics, so
		// imageset must already be loaded.
		controlChooseTilt.controlImage 					= new MenuImage(imageset.getImageSequence("tilt"), 0);
		controlChooseTouch.controlImage 				= new MenuImage(imageset.getImageSequence("touch"), 0);


	}

	/**
	 * Refreshes the hiscores image after a login attempt: it drops the pointer if the session is
	 * now valid and brings it back if not.
	 */
	public void returnFromFacebook() {
		controlHiScores.controlImage 			= (Host.instance.mFacebook != null && Host.instance.mFacebook.isSessionValid()) ? imgHiScores : imgHiScoresWithPointer;
	}

	/**
	 * Rebuilt each time the choose-controls screen opens (from onScreenOpen); clearText must come
	 * before formatText, and layout last.
	 */
	public void setupChooseControlsText() {

		textChooseInfo.clearText();
		textChooseInfo.iLayoutFlags = 3;
		textChooseInfo.formatText(font, "TIP: Hold device in both hands and use your thumbs for touch control", 0xe000, -129);

		textChooseInfo.layout();



	}

	// cycles through the tip images shown while loading
	int	loadingTipNumber = 0;

	/**
	 * Tip images are reloaded here because doEnterGame unloads them when the game starts. Each
	 * call shows the next tip and wraps around: with 4 frames the sequence is 0, 1, 2, 3, 0.
	 */
	public void setupLoadingText() {

		screenTips.isTips.reloadImages();
		textGameLoading.iLayoutFlags = 3;
		textGameLoading.clearText();
		textGameLoading.addImage(screenTips.gfxTips, loadingTipNumber++);
		textGameLoading.formatText(GameScreen.fontGame, "\n\nLOADING...");
		textGameLoading.layout();

		if (loadingTipNumber >= screenTips.gfxTips.numFrames) {
			loadingTipNumber = 0;
		}

	}

	//only called when screen is showing (something else shouldn't override this)
	public void setupAboutText() {

		// Called each time the about screen opens, so the version string is read fresh every time.
		textAbout.iLayoutFlags = 3;
		textAbout.clearText();
		textAbout.formatText(GameScreen.fontGame, "About\n\n");
		textAbout.formatText(font, "Grabatron v" +GameApp.instance.getVersionString()+"\n\n");
		textAbout.formatText(fontSmall, "(c) 2011 - 2012 Sample Studio\n\nDesigned, Developed and Published\nby Sample Studio\n\n");
		textAbout.formatText(fontSmall, "www.samplestudio.example");

		// Limits the text to two thirds of the screen before layout; on a 480 by 320 screen that
		// is 320 by 213.
		textAbout.clipRect.w = (short)(BaseScreen.displayWidth*2/3);
		textAbout.clipRect.h = (short)(BaseScreen.displayHeight*2/3);
		//at this point, the menu has already been given a sensible size.
		textAbout.layout();

	}

	//only called when screen is showing (something else shouldn't override this)
	public void setupCreditsText() {
		// Rebuilt on every open of the credits screen. process() scrolls this layout upward each
		// frame and pops the screen when scroll reports false.
		BitmapFont fontGame = GameScreen.fontGame;
		textCredits.iLayoutFlags = 1;
		textCredits.clearText();

		// The leading blank lines here and the trailing ones at the end pad the text at both ends
		// of the scroll.
		textCredits.formatText(fontGame, "\n\n\n\n\n\n\n\n\nCREDITS\n\n");

		textCredits.formatText(fontGame, "GRABATRON\n\n");
		textCredits.formatText(fontSmall, "Designed, Developed and Published\nby Sample Studio\n\n\n");

		textCredits.formatText(fontGame, "Visionary\n\n");
		textCredits.formatText(font, "Sam 'S2' Ardley\n\n\n");

		textCredits.formatText(fontGame, "Design\n\n");
		textCredits.formatText(font, "Jordan Pell\n\n\n");
		textCredits.formatText(fontGame, "Coding\n\n");
		textCredits.formatText(font, "Robin 'Night Owl' Tasker\n");  
		textCredits.formatText(font, "Casey Wren\n");  	
		textCredits.formatText(font, "Drew Halden\n");  	
		textCredits.formatText(font, "Lee Farrow\n");  	
		textCredits.formatText(font, "Morgan Ashby\n\n\n");  	

		textCredits.formatText(fontGame, "Art\n\n");
		textCredits.formatText(font, "Jamie Orwin\n");  	
		textCredits.formatText(font, "Toby 'Tobster' Linden\n");  	
		textCredits.formatText(font, "Kai 'Comet' Rensel\n\n\n");  	

		textCredits.formatText(fontGame, "Sound\n\n");
		textCredits.formatText(font, "Niels Varga\n\n\n");

		textCredits.formatText(fontGame, "Music\n\n");
		textCredits.formatText(font, "'DJ' Frankie Moss\n\n\n");

		textCredits.formatText(fontGame, "Producer\n\n");
		textCredits.formatText(font, "Glen Ostrow\n\n\n");

		textCredits.formatText(fontGame, "Quality Assurance\n\n");
		textCredits.formatText(font, "Sample QA Ltd\n\n\n");  

		textCredits.formatText(fontGame, "Special Thanks\n\n");
		textCredits.formatText(font, "Dr JANE DOE OF THE EXAMPLE INSTITUTE OF SPACE SCIENCE\n\n\n");

		textCredits.formatText(font, "On behalf of the Sample Studio team\n");
		textCredits.formatText(font, "Thanks for playing Grabatron!\n\n\n");

		textCredits.formatText(fontGame, "AKA\n\n\n");

		textCredits.formatText(font, "The Claw\n\n");
		textCredits.formatText(font, "Human Harvest\n\n");
		textCredits.formatText(font, "It came from outer space! \n\n");
		textCredits.formatText(font, "Metal Mitten\n\n");
		textCredits.formatText(font, "Un-Friendly Spaceman Hand\n\n");
		textCredits.formatText(font, "Kill all humans\n\n");
		textCredits.formatText(font, "Mr Grabby\n\n");
		textCredits.formatText(font, "Earthlings must die!\n\n");
		textCredits.formatText(font, "Terror Toss\n\n");
		textCredits.formatText(font, "Abductoid\n\n");
		textCredits.formatText(font, "Bad UFO\n\n");
		textCredits.formatText(font, "Abduct'o'tron\n\n");
		textCredits.formatText(font, "Death from Above\n\n");
		textCredits.formatText(font, "Exoclaw\n\n");
		textCredits.formatText(font, "Mister Pellow's Problematic Alien Nastiness\n\n");
		textCredits.formatText(font, "Cheeky Alien\n\n");
		textCredits.formatText(font, "Astro Fiddler\n\n");
		textCredits.formatText(font, "Space Fist\n\n");
		textCredits.formatText(font, "Day of the Claw\n\n");
		textCredits.formatText(font, "Abduction!\n\n");
		textCredits.formatText(font, "We come in peace\n\n");
		
		textCredits.formatText(fontGame, "\n\n\n\n\n\n\n\n\n\n\n");

		textCredits.layout();

	}

	/**
	 * Same clear, format, layout order as the other text setups, for callers with a single font
	 * and string.
	 */
	public static void setupSimpleTextLayout(TextLayout tl, int iLayoutFlags, BitmapFont font, String text) {
		tl.iLayoutFlags = iLayoutFlags;
		tl.clearText();
		tl.formatText(font, text);
		tl.layout();
	}

	/**
	 * Marks the front end as loaded only after the splash screen is pushed.
	 */
	public void loadTitleScreen() {
		GameApp.setAppLoading();
		pushScreen(splashScreen, false);
		loaded = true;
	}

	/**
	 * Frees the background from graphics memory and the menu image set. reload() restores only the
	 * image set; the background comes back through the next loadImage call, as open() and
	 * onScreenOpen make one.
	 */
	public void unload() {
		if (backgroundImage != null) {
			backgroundImage.deleteFromGraphicsMemory();
			backgroundImage = null;
		}

		imageset.unloadImages();
	}

	public void reload() {
		imageset.reloadImages();
	}

	/**
	 * Called when the front end opens. On the first call it logs device details and chooses one
	 * opening screen. The upgrade bonus or firmware notice takes priority, then the continue
	 * prompt, then a one-time Facebook prompt, and otherwise the main menu. Later calls just
	 * reopen the main menu if it is not already current. The background is loaded on every call.
	 */
	@Override
	public void open() {
		setBackgroundColour(0xff000000);

		// Runs on every open, not only the first, and its result decides whether the Facebook
		// prompt is needed.
		boolean logged_in_to_fb = Host.instance.initFacebook();
		if(firstTime) {
			GameApp.calibrateSensor();

			firstTime = false;

			boolean shownupgrade = false;

			// firstBootEver is still true here only when no version 3, 5 or 6 save was read. That
			// is the case after a version 1 or 2 save, which is also what sets
			// upgradingFromPaidVersion.
			if (firstBootEver) {
				if (upgradingFromPaidVersion) {
					
					// compensate players coming from the paid version for their old purchases
					totalCrystals += 5000;
					
					// Builds the bonus message line by line. With only the insane cheat and 3
					// nukes the total is 5000 + 20000 + 3000 = 28000; the nuke line prints the
					// count followed by "000", shown as 3000.
					String s = "Thanks for upgrading!\n\nUpgrade Bonus : 5000\n";
					if (OLD_cheatsBought[eCheatInsane]) { totalCrystals += 20000; s+=" + Insane Mode : 20000\n"; }
					if (OLD_cheatsBought[eCheatArmour]) { totalCrystals += 50000; s+=" + Ship Upgrade : 75000\n"; }
					if (OLD_totalNumberOfNukes > 0) { totalCrystals += OLD_totalNumberOfNukes*1000; s+=" + "+OLD_totalNumberOfNukes+" Nukes : "+OLD_totalNumberOfNukes+"000\n"; }
					// The total line appears only when something beyond the base 5000 was granted.
					if (OLD_cheatsBought[eCheatInsane] || OLD_cheatsBought[eCheatArmour] || OLD_totalNumberOfNukes > 0) {						
						s+="\nTOTAL BONUS = "+totalCrystals;
					}
										
					Host.flurryLog("UpgradeBonus", "Amount", ""+totalCrystals);
						
					// After the bonus there is no saved game to continue; the OK handler in
					// controlExecuted pops this screen and opens menuMain.
					screenUpgradePreviousPurchases.textMessage.setText(FrontEnd.font,s,0xc000);		
					pushScreen(screenUpgradePreviousPurchases, true);
					shownupgrade = true;
					GameApp.continueGameAvailable = false;
				} else if (Build.DEVICE.equals("GT-I9100")) {
				
					// The firmware notice shows only on this one device code with an SDK level
					// below 14. Its OK button likewise leads to the main menu.
					Host.flurryLog("Device", "GalaxyS2", ""+Build.VERSION.SDK_INT);
					if (Build.VERSION.SDK_INT < 14) {
						pushScreen(screenUpgradeFirmware, true);
						shownupgrade = true;
					}

				}
				
				Host.flurryLog("Device", "All",  Build.MANUFACTURER+"_"+Build.DEVICE);
				Host.flurryLog("Device", "OS_VER", ""+Build.VERSION.SDK_INT);
			}

			// When a bonus or firmware screen was pushed, the continue and Facebook prompts are
			// skipped for this run.
			if (!shownupgrade) {
				if (GameApp.continueGameAvailable) {
					pushScreen(screenConfirmContinue, true);
				} else {
					// facebookLoginDone is set as soon as the prompt is pushed, whichever button
					// the player then presses.
					if (logged_in_to_fb == false && facebookLoginDone == false) {
						pushScreen(screenConfirmFacebook, true);			
						facebookLoginDone = true; //clicked yes or no so dont ask again
					} else {
						super.open(menuMain);
					}
				}
			} 

		} else {
			// Avoids reopening, and so relaying out, the main menu when it is already showing.
			if (currentContainer != menuMain) {
				super.open(menuMain);
			}
		}

		// force reload
		loadImage("/mb2.png");
		SoundBank.sfxPlay(165, false, 100, 0);

	}

	/**
	 * Returns true only on days 20 to 22 of one fixed month and year. Calendar.MONTH counts from
	 * zero, so 6 is the seventh month. It reads the current time on each call, so the sale
	 * captions chosen in initMenus and the pointer chosen in onScreenOpen can differ if the window
	 * starts or ends between the two calls.
	 */
	public boolean checkDateShipSaleWeekend() {
		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DAY_OF_MONTH);
		int month = c.get(Calendar.MONTH);
		int year = c.get(Calendar.YEAR);
		// sale runs from the 20th to the 22nd of July 2012 (month is zero based)
		if (day >= 20 && day <= 22) {
			if (month == 6) {
				if (year == 2012) {
					return true;
				}
			}
		}

		return false;
	}

	// Lays out a newly opened screen and loads the background that goes with it.
	@Override
	public void onScreenOpen(ScreenLayout container) {
		// Each time the main menu opens, both pointer images are refreshed: hiscores from the
		// Facebook session, achievements from the sale window.
		if (container == FrontEnd.menuMain) {
			FrontEnd.controlHiScores.controlImage 			= (Host.instance.mFacebook != null && Host.instance.mFacebook.isSessionValid()) ? imgHiScores : imgHiScoresWithPointer;
			FrontEnd.controlAchievements.controlImage 		= (checkDateShipSaleWeekend()) ? imgAchievementsWithPointer : imgAchievements;		
		}
		// Three cases. The game screen fills the display and lays out on its own. The loading and
		// choose-controls screens take the last branch. Every other screen goes into mainLayout.
		if (container == GameApp.gameScreen) {

			container.clipRect.w = (short)BaseScreen.displayWidth;
			container.clipRect.h = (short)BaseScreen.displayHeight;
			container.layout();

		} else if (container != textGameLoading && container != cellChooseControls) {

			// Tilt screens are placed in mainLayout with the back key visible but keep the current
			// background; paintScreen draws them through mainLayout.
			if (container == screenTiltSteady || container == screenTiltCustom) {
				
				mainLayout.clipRect.w = (short)BaseScreen.displayWidth; //force this to work (since it might be out of date by now)
				mainLayout.clipRect.h = (short)BaseScreen.displayHeight;
				mainLayout.setCell(0, 0, container, 1, 0);
				ctrlRightSoftKey.hidden = false;
				mainLayout.layout();

			} else {				

				// Host.gc() runs here, before the background for the new screen is loaded.
				Host.gc();


				// main container
				mainLayout.clipRect.w = (short)BaseScreen.displayWidth; //force this to work (since it might be out of date by now)
				// The display size may have changed since the last layout, so the size is set
				// again before laying out.
				mainLayout.clipRect.h = (short)BaseScreen.displayHeight;
				mainLayout.setCell(0, 0, container, 1, 0);

				// background - it's very annoying that we can't use worldimage etc for this.
				// messy very messy
				if (currentContainer == FrontEnd.menuMain) {
					// The background depends on currentContainer, not on the container argument.
					// Returning to the main menu also clears gameStarted. The splash screen keeps
					// whatever background is already loaded.
					loadImage("/mb2.png");
					gameStarted = false;
				} else if (currentContainer == FrontEnd.screenMap) {
					loadImage("/mb5.png");
				} else if (currentContainer == FrontEnd.screenUpgrades || currentContainer == FrontEnd.screenIAP) {
					loadImage("/mb4go.png");
				} else if (currentContainer == FrontEnd.splashScreen) {
					//leave whatever loaded
				} else { 
					loadImage("/mb2.png");
				}

				//special treatment for about screen
				if (container == textAbout) {
					// The about text needs its clip size set before layout (setupAboutText does
					// that), and it is placed in cell (0,0) again with different arguments.
					setupAboutText();
					mainLayout.setCell(0, 0, container, 1, 3);
				}

				if (container == textCredits) {
					setupCreditsText();
				}

				// The credits control shows only on the about screen.
				FrontEnd.controlCredits.hidden  	= container != FrontEnd.textAbout;			
				// The back key is hidden on the main menu, on every confirm and OK dialog, and on
				// the upgrades screen once a game has started; those screens have their own way
				// out.
				FrontEnd.ctrlRightSoftKey.hidden 	=  	(container == FrontEnd.menuMain) || 
						(container == FrontEnd.screenConfirmContinue) || 
						(container == FrontEnd.screenConfirmExit) ||
						(container == FrontEnd.screenConfirmFacebook) ||
						(container == FrontEnd.screenUpgradeFirmware) ||
						(container == FrontEnd.screenUpgradePreviousPurchases) ||
						((container == FrontEnd.screenUpgrades) && gameStarted) ||
						false;

				FrontEnd.mainLayout.layout();

				// The score is padded with zeros to five digits, for example 420 becomes "BEST:
				// 00420", and the text is centred across the screen.
				FrontEnd.textBestScore.setText("BEST: "+GameApp.formatNumber(bestScore,5,'0'));
				FrontEnd.textBestScore.clipRect.x0 = (short)((displayWidth - textBestScore.clipRect.w)/2);
				// Centred between the bottom of the hiscores control and the screen bottom. With
				// the control at y 300 and 40 tall, a 480 screen and 20-pixel text: 340 + (480 -
				// 340 - 20) / 2 = 400.
				int y = controlHiScores.getAbsoluteY() + FrontEnd.controlHiScores.clipRect.h;
				// centred between the bottom of the hiscores control and the bottom of the screen
				FrontEnd.textBestScore.clipRect.y0 = (short)(y + (FrontEnd.displayHeight - y - FrontEnd.textBestScore.clipRect.h)/2);


				// Upsell images stay in memory only while menuFGOL is current.
				if (currentContainer == FrontEnd.menuFGOL) {
					isUpsell.reloadImages();
				} else {
					isUpsell.unloadImages();
				}

			}

		} else {

			// Loading and choose-controls screens fill the display and never show the back key.
			container.clipRect.w = (short)BaseScreen.displayWidth; //force this to work (since it might be out of date by now)
			container.clipRect.h = (short)BaseScreen.displayHeight;

			FrontEnd.ctrlRightSoftKey.hidden = true;


			if (container == cellChooseControls) {
				setupChooseControlsText();
			}

			// On devices flagged crapDevice no background is kept, and paintScreen then fills with
			// colFade instead.
			if (!Host.crapDevice) {
				loadImage("/mb2.png");
			} else {
				if (backgroundImage != null) {
					backgroundImage.deleteFromGraphicsMemory();
					backgroundImage = null;
				}
			}
		}

	}

	/**
	 * Central handler for every control press from menus, dialogs and mainLayout. Presses are
	 * ignored while a MenuLayout is current and the stack is not in the open state, so taps during
	 * a transition are dropped. The right soft key pops the current screen; the rest is dispatched
	 * by container, then by control.
	 */
	@Override
	public void controlExecuted(ScreenLayout container, GuiControl control) {

		if (screenState != eScreenOpen && (currentContainer instanceof MenuLayout)) {
			return;
		}
		// Plays the click sound for every press that gets past the transition check.
		SoundBank.sfxPlay(0, false, 100, 0);
		// global look for EXIT - but exit will be hidden on some dialogs
		if(control == FrontEnd.ctrlRightSoftKey) {
			// This check is not part of the chain below, so the container dispatch still runs
			// after the pop.
			popScreen(true);
		}

		if(container == FrontEnd.menuMain) {

			if(control == FrontEnd.controlPlay) {
				// The first Play on a fresh install goes through the loading screen, and
				// doEnterGame then asks for controls. Later presses clear both flags and go to the
				// map screen.
				if (firstBootEver && !choosenControls) {
					Host.flurryLog("UIFlow-Play-FirstTime");
					doLoadingScreen();								
				} else {
					choosenControls = false;
					firstBootEver = false;
					Host.flurryLog("UIFlow-Play");
					pushScreen(screenMap, true);
				}
			} else if(control == FrontEnd.controlAchievements) {
				pushScreen(FrontEnd.screenUpgrades, true);
			} else if(control == controlHiScores) {
				Host.instance.showFacebookLogin();
			} else if (control == FrontEnd.controlOptions) {
				pushScreen(FrontEnd.screenOptions, true);
			} else if (control == FrontEnd.controlHelp) {
				pushScreen(FrontEnd.screenTips, true);	
			} else if (control == FrontEnd.controlFGOL) {
				pushScreen(menuFGOL, true);
				
			}

		} else if(container == FrontEnd.screenConfirmContinue) {

			// Yes loads the saved game through the loading screen; No discards the saved game and
			// opens the main menu.
			if(control == screenConfirmContinue.ctrlYes) {
				Host.flurryLog("UIFlow-ContinueSaveGame");

				doLoadingScreen();

			} else if(control == screenConfirmContinue.ctrlNo) {
				GameApp.continueGameAvailable = false;
				popScreen(true);
				super.open(menuMain);
			}

		} else if (container == FrontEnd.screenOptions) { 

			// Each option toggles a static flag that saveOptions persists; sound and vibration
			// give immediate feedback when switched on.
			if(control == controlOptionsSound) {
				sound = !sound;
				SoundBank.enableSound(sound);
				if (sound)
					SoundBank.sfxPlay(0, false, 100, 0);
			} else if(control == controlOptionsMusic) {
				gameMusic = !gameMusic;
				// Music is stopped here only when a game is in progress. Outside the game,
				// processMusic stops it on the next frame.
				if ( !gameMusic &&
						GameScreen.game.gameState != GameLogic.eStateNone) {
					GameSoundManager.stopMusicAndKillQueue();
				}
			} else if(control == controlOptionsVibration) {
				vibration = !vibration;

				if (vibration) {
					Host.instance.vibrate(100);
				}
			}

		} else if(container == cellChooseControls) {

			// Tilt goes to the tilt calibration screen first; touch enters the game screen
			// directly. Both set dpad_enabled so that it is saved.
			if(control == controlChooseTilt) {
				Host.flurryLog("Controls", "Choose", "Tilt");
				dpad_enabled = false;
				choosenControls = true;
				pushScreen(screenTiltCustom, true);
			}
			if(control == controlChooseTouch) {
				Host.flurryLog("Controls", "Choose", "Touch");
				dpad_enabled = true;
				choosenControls = true;
				pushScreen(GameApp.gameScreen, true);
			}

		} else if (container == FrontEnd.menuFGOL) {
			// Each of the four controls opens its own external link through GameApp.openURL.
			if (control == FrontEnd.controlAppStorePart1) {
				GameApp.instance.openURL("market://details?id=com.elvalia.sharkfree");
			} 
			if (control == FrontEnd.controlVidPart1) {
				GameApp.instance.openURL("http://www.youtube.com/watch?v=_EG0XkJnDNg");
			} 
			if (control == FrontEnd.controlAppStorePart2) {
				GameApp.instance.openURL("market://details?id=com.elvalia.sharkfree2");
			}
			if (control == FrontEnd.controlVidPart2) {
				GameApp.instance.openURL("http://www.youtube.com/watch?v=wAyZ1czDm_U");
			} 

		}  else if(control == controlExit) {
			// Reached only when the container matched none of the branches above, which is the
			// case for the exit control in mainLayout.
			pushScreen(FrontEnd.screenConfirmExit, true);

		} else if(container == FrontEnd.screenConfirmExit) {

			// Yes ends the activity; No only pops the dialog.
			if(control == screenConfirmExit.ctrlYes) {
				Host.flurryLog("UIFlow-Exit");
				GameApp.instance.finish();
			} else if(control == screenConfirmExit.ctrlNo) {
				popScreen(true);
			}

		} else if(container == FrontEnd.screenUpgradeFirmware) {

			// Both OK screens lead to the main menu, as the continue and Facebook prompts are
			// skipped when they were shown.
			if(control == screenUpgradeFirmware.ctrlOK) {
				popScreen(true);
				super.open(menuMain);
			}
		} else if(container == FrontEnd.screenUpgradePreviousPurchases) {

			if(control == screenUpgradePreviousPurchases.ctrlOK) {
				popScreen(true);
				super.open(menuMain);
			}
		} else if(container == FrontEnd.screenConfirmFacebook) {
		
			// The dialog is popped after the login is started, whichever answer is given.
			if(control == screenConfirmFacebook.ctrlYes) {
				Host.flurryLog("Facebook-Login", "Login", "Yes");
				Host.instance.showFacebookLogin();
				popScreen(true);
			} else if(control == screenConfirmFacebook.ctrlNo) {
				Host.flurryLog("Facebook-Login", "Login", "No");
				popScreen(true);
			}
		}

	}

	/**
	 * Per frame: music and fade first, then input. An open dialog has priority. The game, loading
	 * and choose-controls screens process themselves. Everything else runs through mainLayout.
	 * super.process() runs after all of these, and the credits scroll runs last.
	 */
	@Override
	public void process() {
		processMusic();
		processFade();

		// The exit control is visible only on the main menu.
		controlExit.hidden = currentContainer != menuMain;


		// process
		if (currentDialog != null) { // contained by loop
			currentDialog.process();
		}
		else if (currentContainer == GameApp.gameScreen ||
				currentContainer == textGameLoading ||
				currentContainer == FrontEnd.cellChooseControls) {

			// These three screens sit outside mainLayout, so they must be processed directly.
			currentContainer.process();

			if (currentContainer == GameApp.gameScreen) {
				// While the game is running, this key mask triggers the same action as the in-game
				// menu control; it is ignored when paused or on the game-over screen.
				if (!GameScreen.isPaused() && !GameScreen.isOnGameOverScreen()) {
					if (keysPressed(98304)) {
						GameApp.gameScreen.controlExecuted(GameApp.gameScreen, GameScreen.ctrlMenu);
					}
				}
			}

		}
		else {
			// back button (right soft key) is by default tracked in frontend
			if (keysPressed(65536) &&
					!FrontEnd.ctrlRightSoftKey.hidden) {
				// The back key is handled by hand here, only when it is visible on this screen.
				FrontEnd.ctrlRightSoftKey.execute();
			}

			FrontEnd.mainLayout.process();
		}

		super.process();

		if(currentContainer == FrontEnd.textCredits) {
			TextLayout tl = (TextLayout)currentContainer;
			// The scroll speed is the vertical scale shifted left by 5 (times 32), multiplied by
			// the frame time in 16.16. With fp_sy at 0x10000 and a delta of 0x1000 this gives
			// 0x200000 * 0x1000 >> 16 = 0x20000, two pixels in fixed point.
			int fp_speed = BaseScreen.fp_sy << 5;
			fp_speed = (int)(((long)GameApp.fp_deltatime * (long)fp_speed) >> 16);
			// A negative amount scrolls the text up; once scroll returns false the credits close.
			if(!tl.scroll(-fp_speed)) {
				popScreen(true);
			}
		}


	}

	/**
	 * Only shows the loading screen. The game itself is entered from setScreenState when that
	 * screen reaches state 1, so the loading text is on screen before the slow work starts.
	 */
	public void doLoadingScreen() {


		gameStarted = true;
		setupLoadingText();
		replaceScreen(textGameLoading, true);

	}


	/**
	 * Blocks the calling thread, polling every 500 ms until the sound bank reports it has loaded.
	 * Then it picks the first game screen. With no controls chosen, that is the choose-controls
	 * screen. With touch, it is the game screen. With tilt, the choose-controls screen replaces
	 * the loading screen and the steady-tilt screen is pushed on top of it.
	 */
	public void doEnterGame() {    //never called from OnScreenOpen
		// The tip images are freed now that loading is over; setupLoadingText reloads them next
		// time.
		screenTips.isTips.unloadImages();    	

		GameApp.gameScreen.prepareForNewGame();
		while (!SoundBank.soundLoaded) {
			try {
				Thread.sleep(500);
				System.out.println("Waiting for Sound Effects to load...");
			} catch (Exception e) {		

			}
		}

		if (!choosenControls) {
			replaceScreen(cellChooseControls, true);
		} else 
			if (dpad_enabled) 
				replaceScreen(GameApp.gameScreen, true);
			else {
				replaceScreen(cellChooseControls, false);
				pushScreen(screenTiltSteady, true);
			}
	}


	/**
	 * Sets the fade start for each new state and returns a duration. State 1 starts the fade at
	 * full and, on the loading screen, enters the game. State 0 starts at zero. States 2 and 3
	 * start at full. All three return 250; any other state returns 0.
	 */
	@Override
	public int setScreenState(int newState) {
		super.setScreenState(newState);

		if (newState == 1) {
			fade_time = cFadeDuration;
			if (currentContainer == textGameLoading) {
				doEnterGame();
			}
		}

		int time = 0;
		if (newState == 0) {
			fade_time = 0;
			time = (cFadeDuration * 1000) >> 16;
		} else if (newState == 2 ||
				newState == 3) {
			fade_time = cFadeDuration;
			time = (cFadeDuration * 1000) >> 16;
		}
		return time;
	}


	@Override
	public void handleEvent(int event) {
		super.handleEvent(event);
	}


	/**
	 * Draws in layers. The game and splash screens paint themselves alone. The loading,
	 * choose-controls and tilt screens get the background, a dark tint for all but loading, and
	 * their own content. All other screens get the background, an optional tint, the best score on
	 * the main menu and mainLayout. Then comes any dialog, with a frame behind it on some screens.
	 * The fade overlay is always drawn last so it covers everything.
	 */
	@Override
	public void paintScreen(fgolGraphics g) {

		if (currentContainer == GameApp.gameScreen) {
			currentContainer.paint(g);
		} else if (currentContainer == splashScreen) {
			currentContainer.paint(g);
		} else {
			if (currentContainer == textGameLoading ||
					currentContainer == cellChooseControls ||
					currentContainer == screenTiltSteady ||
					currentContainer == screenTiltCustom) {

				drawEmptyBackground(g, backgroundImage);

				if (currentContainer == screenTiltSteady || currentContainer == screenTiltCustom) {

					// Translucent black dims the background. The tilt screens are painted through
					// mainLayout because onScreenOpen placed them in its cell.
					g.setColor(0x5f000000);
					g.fillRect(0, 0, BaseScreen.displayWidth, BaseScreen.displayHeight);
					mainLayout.paint(g);
				} else if (currentContainer == cellChooseControls) {
					g.setColor(0x5f000000);
					g.fillRect(0, 0, BaseScreen.displayWidth, BaseScreen.displayHeight);

					currentContainer.paint(g);
				} else {
					currentContainer.paint(g);
				}

			} else {


				drawEmptyBackground(g, backgroundImage);
				//dim for readablility
				if (currentContainer == textAbout  || currentContainer == textCredits || currentContainer == screenOptions) {
					g.setColor(0x5f000000);
					g.fillRect(0, 0, displayWidth, displayHeight);
				}

				// paint menu layout

				if (currentContainer == FrontEnd.menuMain) {
					// draw best score text
					if (bestScore > 0)
						textBestScore.paint(g);


				}
				// Also draws the back key, credits and exit controls, since they live in
				// mainLayout.
				mainLayout.paint(g);
			}
		}

		if (currentDialog != null) {



			// draw box frame behind the dialog on these screens
			if (currentContainer == FrontEnd.screenOptions ||
					currentContainer == FrontEnd.screenTiltCustom ||
					currentContainer == FrontEnd.screenIAP ||
					currentContainer == FrontEnd.screenUpgrades

					) {
				// The frame is drawn behind the dialog, with no title, sized to the dialog's clip
				// rectangle.
				FrontEnd.drawAssembledImgBox(g,  currentDialog.clipRect, "");
			}



			// draw current dialog
			currentDialog.paint(g);



		}



		// draw overall screen fade.
		drawForeground(g);
	}

	/**
	 * Draws a titled box frame without the doubled top strip.
	 */
	public static ClipRect[] drawAssembledImgBox(fgolGraphics g, ClipRect clipRect, String titleText) {		
		return drawAssembledImgBox(g, clipRect, titleText, false);
	}

	/**
	 * Builds the frame from tiles. The top strip uses frame 0 on the left, frame 1 repeated and
	 * frame 2 on the right, with the title centred over it. Each middle row uses frame 0 on the
	 * left edge and frame 1 on the right edge. The bottom uses corner frame 0, the bar repeated
	 * and corner frame 1. The returned array is the shared static rects, overwritten on every
	 * call, so callers must copy the values before the next call.
	 */
	public static ClipRect[] drawAssembledImgBox(fgolGraphics g, ClipRect clipRect, String titleText, boolean isProfileBox) {
		rects[eOuterRect] = rectsOuter;
		rects[eInnerRect] = rectsInner;		

		ImageSequence gfxAchievementBoxTop = null;
		ImageSequence gfxAchievementBoxMiddle = null;
		ImageSequence gfxAchievementBoxCorner = null;
		ImageSequence gfxAchievementBoxBar = null;

		// Inside the game the frame uses GameScreen's own sequences; everywhere else it uses the
		// menu set.
		if (currentContainer == GameApp.gameScreen)  {
			gfxAchievementBoxTop = GameScreen.gfxAchievementBoxTop;
			gfxAchievementBoxMiddle = GameScreen.gfxAchievementBoxMiddle;
			gfxAchievementBoxCorner = GameScreen.gfxAchievementBoxCorner;
			gfxAchievementBoxBar = GameScreen.gfxAchievementBoxBar;
		} else {
			gfxAchievementBoxTop = FrontEnd.gfxAchievementBoxTop;
			gfxAchievementBoxMiddle = FrontEnd.gfxAchievementBoxMiddle;
			gfxAchievementBoxCorner = FrontEnd.gfxAchievementBoxCorner;
			gfxAchievementBoxBar = FrontEnd.gfxAchievementBoxBar;
		}

		FrontEnd.titleImg.font = GameScreen.fontGame;
		FrontEnd.titleImg.setText(titleText);


		// bg
		int outerMiddleXLeft	=    clipRect.x0;
		int outerMiddleXRight 		= 	 clipRect.x0 + clipRect.w;

		// The inner area starts after the left middle tile and ends before the right one, and runs
		// from below the top strip to above the bottom bar.
		int innerMiddleXLeft 	=    outerMiddleXLeft  + gfxAchievementBoxMiddle.getRectWidth(0);
		int innerMiddleXRight 		= 	 outerMiddleXRight - gfxAchievementBoxMiddle.getRectWidth(1);

		int outerMiddleYTop		=   clipRect.y0;
		int outerMiddleYBottom	=   clipRect.y0 + clipRect.h;

		int innerMiddleYTop		=	outerMiddleYTop + gfxAchievementBoxTop.getRectHeight(0);
		int innerMiddleYBottom	=	outerMiddleYBottom - gfxAchievementBoxBar.getRectHeight(0);

		//inner clipRect

		rects[eOuterRect].x0 = (short)outerMiddleXLeft;
		rects[eOuterRect].y0 = (short)outerMiddleYTop;
		rects[eOuterRect].w = (short)(outerMiddleXRight - outerMiddleXLeft);
		rects[eOuterRect].h = (short)(outerMiddleYBottom - outerMiddleYTop);

		rects[eInnerRect].x0 = (short)innerMiddleXLeft;
		rects[eInnerRect].y0 = (short)innerMiddleYTop;
		rects[eInnerRect].h = (short)(innerMiddleYBottom - innerMiddleYTop);
		rects[eInnerRect].w = (short)(innerMiddleXRight - innerMiddleXLeft);

		g.setColor(0xaf000000);
		// A translucent fill behind the frame. It starts half a border width left of the inner
		// area, is one border width wider, and extends down by the bar height so the bottom strip
		// has a backing too.
		g.fillRect(rects[eInnerRect].x0 - gfxAchievementBoxMiddle.getRectWidth(0)/2, rects[eInnerRect].y0, rects[eInnerRect].w + gfxAchievementBoxMiddle.getRectWidth(0), rects[eInnerRect].h + gfxAchievementBoxBar.getRectHeight(0));

		int y       = outerMiddleYTop;
		// doRound is always 0 here, so tiles are spaced exactly by their width or height.
		int doRound   = 0;


		if(gfxAchievementBoxTop != null) {


			//draw top
			if(gfxAchievementBoxTop != null){
				int rounds = 1;
				// A profile box draws the whole top strip twice, one under the other, and the
				// middle starts below the second strip.
				if(isProfileBox) {
					rounds =2;
				}

				for (int r = 0; r < rounds; r++) {
					int x       = outerMiddleXLeft; // make forsure the x pos is reset!

					//top
					gfxAchievementBoxTop.drawImage(g,0,x,y);
					x      += gfxAchievementBoxTop.getRectWidth(0);
					// expand gfx here
					while(x<outerMiddleXRight - gfxAchievementBoxTop.getRectWidth(2)) {
						gfxAchievementBoxTop.drawImage(g,1,x,y);
						x += gfxAchievementBoxTop.getRectWidth(1) - doRound;
					}

					//corner 
					gfxAchievementBoxTop.drawImage(g,2,outerMiddleXRight - gfxAchievementBoxTop.getRectWidth(2),y);

					//put title text over top


					int w  = FrontEnd.titleImg.font.getTextWidth(titleText);
					int fH =  FrontEnd.titleImg.font.getFontHeight();
					// Centres the title across the box and vertically within the top strip, using
					// the font's measured width and height.
					FrontEnd.titleImg.clipRect.x0 = (short)((outerMiddleXLeft + outerMiddleXRight)/2 - w/2);
					FrontEnd.titleImg.clipRect.y0 = (short)(gfxAchievementBoxTop.getRectHeight(0)/2 + y - fH/2);
					FrontEnd.titleImg.clipRect.h = (short)fH;
					FrontEnd.titleImg.clipRect.w = (short)w;
					FrontEnd.titleImg.paint(g);

					y      += gfxAchievementBoxTop.getRectHeight(0);





				}

			}



			//draw middle
			if(gfxAchievementBoxMiddle != null) {
				// Middle rows stop once y is within one corner height of the bottom; the bottom
				// strip is drawn at that y, so it can sit a little above or below the box's stated
				// bottom edge.
				while(y < outerMiddleYBottom - gfxAchievementBoxCorner.getRectHeight(0)) {      	

					gfxAchievementBoxMiddle.drawImage(g,0,outerMiddleXLeft,y);
					gfxAchievementBoxMiddle.drawImage(g,1,outerMiddleXRight - gfxAchievementBoxMiddle.getRectWidth(1),y);

					y += gfxAchievementBoxMiddle.getRectHeight(0) - doRound;



				}
			}

			//draw bottom
			if(gfxAchievementBoxCorner != null) { 
				int x       = outerMiddleXLeft;
				gfxAchievementBoxCorner.drawImage(g,0,outerMiddleXLeft,y);
				x      += gfxAchievementBoxCorner.getRectWidth(0);
				//expand gfx here
				while(x<outerMiddleXRight - gfxAchievementBoxCorner.getRectWidth(1)) {
					gfxAchievementBoxBar.drawImage(g,0,x,y);
					x += gfxAchievementBoxBar.getRectWidth(0) - doRound;
				}
				// The right corner is drawn last so it covers any bar tile that ran past it.
				gfxAchievementBoxCorner.drawImage(g,1,outerMiddleXRight - gfxAchievementBoxCorner.getRectWidth(1),y);
			}




		}
		return rects;
	}

	/**
	 * A background at least as wide as the screen is centred, with its overflow cut off equally on
	 * both sides. A narrower one is stretched to fill the screen using a centred band of the
	 * source with the screen's aspect. For a 480 by 800 image on an 800 by 480 screen, srcY = 480
	 * * 480 / 800 = 288, so the band starts at (800 - 288) / 2 = 256.
	 */
	private void drawEmptyBackground(fgolGraphics g, fgolImage imgBackground) {
		if (imgBackground != null) {

			if (imgBackground.getWidth() >= displayWidth) {
				// we have a background, but too big
				g.drawImage(imgBackground, -(imgBackground.getWidth()-displayWidth)/2,
						-(imgBackground.getHeight()-displayHeight)/2);
			} else {
				// we have a background, but too small
				int srcY = (imgBackground.getWidth() * displayHeight) / displayWidth;
				g.drawRegionStretched(imgBackground, 0, (imgBackground.getHeight()-srcY)/2,
						imgBackground.getWidth(), srcY,
						0, 0, 0,
						displayWidth, displayHeight);
			}


		} else {



			// we dont have a background, use this colour.
			g.setColor(colFade);
			g.fillRect(0, 0, BaseScreen.displayWidth, BaseScreen.displayHeight);



		}

	}

	/**
	 * Counts up while opening and down while moving forward or back, so the overlay clears as a
	 * screen opens and darkens while leaving.
	 */
	public void processFade() {
		if (screenState == eScreenOpening) {
			fade_time += GameApp.fp_deltatime;
		} else if (screenState == eScreenForward ||
				screenState == eScreenBack) {
			fade_time -= GameApp.fp_deltatime;
		}

		fade_time = (fade_time < 0) ? 0 : (fade_time > cFadeDuration) ? cFadeDuration : fade_time;
	}


	/**
	 * Turns fade_time into overlay alpha: ratio = fade_time / cFadeDuration in 16.16, clamped,
	 * then inverted. At half the duration the ratio is 0x8000, inverted to 0x8000, giving (0xff *
	 * 0x8000) >> 16 = 127 as the alpha byte. Nothing is drawn when the fade has finished.
	 */
	public void drawForeground(fgolGraphics g) {
		int alpha = (int)(((long)fade_time << 16) / cFadeDuration);
		alpha = (alpha < 0) ? 0 : (alpha > 0x10000) ? 0x10000 : alpha;
		alpha = 0x10000 - alpha;
		if (alpha != 0) {
			alpha = ((0xff * alpha) >> 16) & 0xff;
			int col = colFade & 0xffffff;
			col = col | (alpha << 24);

			g.setColor(col);
			g.fillRect(0, 0, BaseScreen.displayWidth, BaseScreen.displayHeight);
		}
	}

	//=========================== OPTIONS ===========================
	public void saveOptions(DataOutputStream dataStream) {
		try {
			// Version 6 layout, in order: sound, music, vibration and dpad flags, sensitivity,
			// best score, crystals, purchase and earn counts, upgrade data, weapon data, the liked
			// flag, and facebookLoginDone. The version 6 branch of loadOptions must read the same
			// order. Any exception is printed and swallowed, which can leave the stream partly
			// written.
			int version = 6;
			dataStream.writeInt(version);

			dataStream.writeBoolean(sound);
			dataStream.writeBoolean(gameMusic);
			dataStream.writeBoolean(vibration);
			dataStream.writeBoolean(dpad_enabled);
			dataStream.writeInt(GameScreen.game.fpControlSensitivity);
			dataStream.writeInt(bestScore);
			dataStream.writeInt(totalCrystals);
			dataStream.writeInt(IAPScreen.purchaseCount);
			dataStream.writeInt(IAPScreen.earnCount);
			ScreenUpgrades.saveData(dataStream);
			ScreenUpgrades.saveWeaponData(dataStream);
			dataStream.writeBoolean(IAPScreen.haveLikedGrabatron);

			dataStream.writeBoolean(facebookLoginDone);
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads whichever of versions 1, 2, 3, 5 or 6 was saved; each has its own field order.
	 * Versions 3, 5 and 6 clear firstBootEver. Versions 1 to 5 set upgradingFromPreviousVersion.
	 * Only versions 1 and 2 set upgradingFromPaidVersion, which open() turns into a crystal bonus.
	 * For any other version nothing after the version number is read.
	 */
	public void loadOptions(DataInputStream inputStream) {
		try {

			int version = inputStream.readInt();

			if(version== 6) {		
				
				sound = inputStream.readBoolean();
				gameMusic = inputStream.readBoolean();
				vibration = inputStream.readBoolean();
				dpad_enabled = inputStream.readBoolean();
				GameScreen.game.fpControlSensitivity = inputStream.readInt();
				bestScore = inputStream.readInt();
				totalCrystals = inputStream.readInt();  
				IAPScreen.purchaseCount = inputStream.readInt();
				IAPScreen.earnCount	= inputStream.readInt();	
				ScreenUpgrades.loadData(inputStream);
				ScreenUpgrades.loadWeaponData(inputStream);
				// Version 6 does not store the pack flags, so they are fixed here: the pack counts
				// as bought and its pointer is hidden.
				IAPScreen.haveBoughtIndependenceDayPack = true;
				IAPScreen.isIndependenceDayPackVisible = false;
				IAPScreen.haveLikedGrabatron = inputStream.readBoolean();

				facebookLoginDone = inputStream.readBoolean();

				firstBootEver =  false;
			} else if (version == 5) {
				sound = inputStream.readBoolean();
				gameMusic = inputStream.readBoolean();
				vibration = inputStream.readBoolean();
				dpad_enabled = inputStream.readBoolean();
				GameScreen.game.fpControlSensitivity = inputStream.readInt();
				bestScore = inputStream.readInt();
				totalCrystals = inputStream.readInt();  
				IAPScreen.purchaseCount = inputStream.readInt();
				IAPScreen.earnCount	= inputStream.readInt();	
				ScreenUpgrades.loadData(inputStream);
				// Unlike version 6, version 5 stores the liked flag before the weapon data, then
				// the two pack flags.
				IAPScreen.haveLikedGrabatron = inputStream.readBoolean();
				ScreenUpgrades.loadWeaponData(inputStream);

				IAPScreen.haveBoughtIndependenceDayPack = inputStream.readBoolean();
				IAPScreen.isIndependenceDayPackVisible = inputStream.readBoolean();
				upgradingFromPreviousVersion = true;
				firstBootEver = false;
			} else if (version == 3) {
				sound = inputStream.readBoolean();
				gameMusic = inputStream.readBoolean();
				vibration = inputStream.readBoolean();
				dpad_enabled = inputStream.readBoolean();
				GameScreen.game.fpControlSensitivity = inputStream.readInt();
				bestScore = inputStream.readInt();
				totalCrystals = inputStream.readInt();  
				IAPScreen.purchaseCount = inputStream.readInt();
				IAPScreen.earnCount	= inputStream.readInt();	
				// Version 3 has no weapon data or pack flags.
				ScreenUpgrades.loadData(inputStream);
				IAPScreen.haveLikedGrabatron = inputStream.readBoolean();
				firstBootEver =  false;
				upgradingFromPreviousVersion= true;
			} else {
				if(	version == 2 || version == 1) {
					sound = inputStream.readBoolean();
					gameMusic = inputStream.readBoolean();
					vibration = inputStream.readBoolean();
					GameScreen.game.fpControlSensitivity = inputStream.readInt();
					bestScore = inputStream.readInt();

					// The cheat count comes from the stream. For each cheat an enabled flag and a
					// bought flag are read; only the bought flags are kept, in OLD_cheatsBought,
					// for the bonus in open().
					int cheats = inputStream.readInt();
					boolean cheatsEnabled[] = new boolean[cheats];

					for (int cc = 0; cc < cheats; cc++) {
						cheatsEnabled[cc] = inputStream.readBoolean();
						OLD_cheatsBought[cc] = inputStream.readBoolean();
					}

					OLD_totalNumberOfNukes	= inputStream.readInt();

					// Only version 2 stores the dpad flag, after the nuke count.
					if (version == 2) {
						dpad_enabled = inputStream.readBoolean();
					}

					upgradingFromPreviousVersion = true;
					upgradingFromPaidVersion = true;
				}
			}

			// Applies the loaded sound setting, or the current one if nothing was read, to the
			// sound bank.
			SoundBank.enableSound(sound);

		} catch(Exception e) {
			e.printStackTrace();
		}

	}


	// purchases read from a paid version save, turned into an upgrade bonus on first boot
	int 		OLD_totalNumberOfNukes = 0;
	/**
	 * Holds eNumCheats entries, indexed by the eCheat constants.
	 */
	boolean 	OLD_cheatsBought[] = new boolean[eNumCheats];
	boolean 	havePausedLoops = false;

	/**
	 * Resets the options and progress that the code here sets to defaults, plus the upgrade data.
	 */
	public void defaultOptions() {
		sound = true;
		gameMusic=true;
		vibration = true;
		bestScore = 0;
		dpad_enabled = false;
		level = 0;
		startArea = 0;
		totalCrystals = 0;
		ScreenUpgrades.resetData();
	}


	//=========================== MISC ===========================

	private void processMusic() {

		// MUSIC MUST BE PLAYED IN FRONTEND; we have no need to stop / start on gameScreen
		if (sound) {

			// Music is handled only while sound is on. In the game with no dialog, the sound bank
			// is kept on the track the game sound manager reports, where -1 means silence. With a
			// dialog open, only the game-over screen plays music.
			if (currentContainer == GameApp.gameScreen) {
				if (GameScreen.currentDialog == null ) {
					int current = SoundBank.musicGetCurrent();
					int gameCurrent = GameSoundManager.getCurrentMusicPlaying();

					// Compared every frame, but the track is only restarted when it differs, so it
					// is not restarted each frame.
					if (current != gameCurrent) {
						if(gameCurrent == -1) {
							SoundBank.musicStop();
						} else {
							SoundBank.musicPlay(gameCurrent, true, GameSoundManager.getCurrentMusicVolume());
						}
					}

				} else {
					if( GameScreen.isOnGameOverScreen() ) {

						int current        = SoundBank.musicGetCurrent();

						// game over tune
						int tune = 2;
						boolean loop = false;


						// only start the tune once rather than every frame
						if (current != tune) {
							SoundBank.musicPlay(tune, loop, GameSoundManager.getMusicVolume(tune));
						}

					} else {

						// Any other in-game dialog stops the music and all sound effects.
						if( SoundBank.musicGetCurrent() != -1 ) {
							SoundBank.musicStop();
							GameSoundManager.sfxStopAll(0);
						}
					}
				}
			} else {
				// Outside the game, menu music runs only when no game is in progress. Track 0
				// loops while music is on; otherwise music and effects stop.
				if (GameScreen.game.gameState == GameLogic.eStateNone) {
					if (gameMusic) {
						if(SoundBank.musicGetCurrent() != 0)
							SoundBank.musicPlay(0, true, 100);
					} else {
						if( SoundBank.musicGetCurrent() != -1 ) {
							SoundBank.musicStop();
							GameSoundManager.sfxStopAll(0);
						}							
					}
				}	
			}
		}
	}


	/**
	 * Vibrates only when the vibration option is on.
	 */
	public static void vibrate(int millis) {
		if(FrontEnd.vibration) {
			Host.instance.vibrate(millis);
		}
	}	

}
