/*
 * Runs the in-game screen: a four-row CellLayout of HUD cells (menu button, best score, score,
 * crystals, health bar, spare-life icons), plus world drawing, pause and dialog handling and
 * floating texts. The constructor loads the image sets and builds the HUD controls once into
 * static fields, so other game classes reach them through static methods and GameApp.gameScreen.
 * open() reloads images, then either starts a new game when prepareForNewGame has set
 * openingNewGame, or restores a saved game straight into the pause menu. Each frame, process()
 * updates input, the dialog and, when not paused, the world. paint() draws background, tiles,
 * object layers, effects, HUD and world texts, then the dialog and full-screen fade. Fixed-point
 * 16.16 values, with 65536 as 1.0, drive the fades, scales and dpad vector.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gfx.ClipRect;
import com.elvalia.lib.gfx.GfxUtils;
import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gfx.ImageSet;
import com.elvalia.lib.gui.BitmapFont;
import com.elvalia.lib.gui.control.ControlHandler;
import com.elvalia.lib.gui.control.GuiControl;
import com.elvalia.lib.gui.image.AnimImage;
import com.elvalia.lib.gui.image.IconImage;
import com.elvalia.lib.gui.image.TextImage;
import com.elvalia.lib.gui.layout.CellLayout;
import com.elvalia.lib.gui.layout.MenuLayout;
import com.elvalia.lib.gui.layout.ScreenLayout;
import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.lib.sys.VecMath;
import com.elvalia.platform.graphics.fgolGraphics;
import com.elvalia.platform.system.Host;
import com.elvalia.platform.system.SoundBank;

import java.util.Vector;

public class GameScreen extends CellLayout implements ControlHandler {
    //////////////////////////////////////////////////
    // LOADING AND BASIC GAME WORLD
    //////////////////////////////////////////////////

    // screen size
    public static int displayWidth;
    /**
     * Paired with displayWidth, these copy BaseScreen's size in the constructor and again in
     * layout(); most positions in this class are computed from them.
     */
    public static int displayHeight;
    // arrays of all the anim imagesets
    public static ImageSet[] isAnims = null;
    /**
     * Alias for isAnims[2], set in the constructor; all HUD image sequences are looked up in it by
     * name.
     */
    public static ImageSet isGame;
    // anims to load anim imagesets from
    public static int[] animImageSets = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
    // game world
    public static TiledLevel tiledLevel = new TiledLevel();
    /**
     * These come from the ParallaxObjects.instance and Effects.instance singletons in the
     * constructor, and background is created there too.
     */
    public static ParallaxObjects parallaxObjects = null;
    public static Effects effects = null;
    public static Background background = null;
    /**
     * The GameLogic built in the constructor; its gameState decides whether the HUD, dpad and
     * gameDuration are updated and drawn.
     */
    public static GameLogic game;
    /**
     * paint reads its per-layer draw lists, so it must be non-null before the first world draw.
     */
    public static World world;
    // if the game is loaded already
    public static boolean loaded = false;

    //////////////////////////////////////////////////
    // GAME MECHANICS
    //////////////////////////////////////////////////

    public static final int cMaxLifeIcons = 5;
    public static final int cMaxFixedWorldText = 3;
    /**
     * Number of vertical rows that addAbductText cycles through.
     */
    public static final int cMaxAbductText = 3;
    public static final int cMaxMissionText = 2;
    /**
     * RGB of the multiplier text; drawMultiplier ORs the fade alpha into the top byte.
     */
    public static final int cColMultiplier = 0xff6060;
    /**
     * Multiplier fade speed of 3.0 in 16.16: each frame adds three times fp_deltatime, so a full
     * fade needs a summed delta of about 21845, one third.
     */
    public static final int cMultiplierFadeRate = 3 << 16;
    public static final int cBombFadeCol = 0xffffff;
    public static final int cGameOverFadeCol = 0x000000;
    /**
     * A quarter (16384 of 65536) in fp_deltatime units; drawDialog maps fp_pausefade over this
     * span onto a 0..65536 fade.
     */
    public static final int cPauseFadeDuration = 1 << 14;
    /**
     * Fade colour with its alpha byte masked off, so drawFullScreenFade can OR in its own alpha.
     */
    public static final int cFullScreenFadeCol = FrontEnd.colFade & 0xffffff;
    public static final int cPauseFadeCol = cFullScreenFadeCol;
    /**
     * Sums GameApp.lastFrameTime over unpaused gameplay frames; newGame resets it.
     */
    public static long gameDuration = 0;
    // flag to skip the next draw as the loading bars will be taking time to paint
    public static boolean skipDrawFirstFrame = false;
    // flag to make sure we initialise correctly
    public static boolean openingNewGame = false;
    // flag for reducing background FX on crap devices
    public static boolean reducedBackgroundFX = false;
    // gfx - gui
    public static ImageSequence gfxDPad;
    public static ImageSequence gfxDPadDot;
    public static ImageSequence gfxGuiHealth;
    public static ImageSequence gfxGuiScore;
    public static ImageSequence gfxGuiMenu;
    public static ImageSequence gfxGuiBomb;
    public static ImageSequence gfxAbductionArrow;
    public static ImageSequence gfxKillArrow;
    public static ImageSequence gfxDestroyArrow;
    public static ImageSequence gfxShipLife;
    public static ImageSequence gfxMenuButton;
    public static ImageSequence gfxMenuMenu;
    public static ImageSequence gfxMenuYes;
    public static ImageSequence gfxMenuNo;
    public static ImageSequence gfxMenuNext;
    public static ImageSequence gfxInfoBox;
    public static ImageSequence gfxBestScoreIcon;
    public static ImageSequence[] gfxCrystalIcon = new ImageSequence[ObjCrystal.eNumTypes];
    public static ImageSequence gfxAchievementBoxTop;
    public static ImageSequence gfxAchievementBoxMiddle;
    public static ImageSequence gfxAchievementBoxCorner;
    public static ImageSequence gfxAchievementBoxBar;
    /**
     * Layer index drawGameObjects is drawing; after a pass it is left at the last layer drawn.
     */
    public static int currentObjDrawLayer;
    // ---------------------------------------------------------------------
    // Options
    // ---------------------------------------------------------------------
    public static GuiControl ctrlPauseTitle = new GuiControl(true);
    public static GuiControl ctrlPauseResume = new GuiControl(true);
    public static GuiControl ctrlPauseOptions = new GuiControl(true);
    public static GuiControl ctrlPauseControls = new GuiControl(true);
    public static GuiControl ctrlPauseHelp = new GuiControl(true);
    public static GuiControl ctrlPauseEndGame = new GuiControl(true);
    // ---------------------------------------------------------------------
    // GUI Elements
    // ---------------------------------------------------------------------
    public static BitmapFont fontGame;
    public static BitmapFont fontScore;
    public static GuiControl ctrlMenu = new GuiControl(true);
    public static GuiControl ctrlWeapon = new GuiControl(true);
    public static TextImage textScore;
    public static TextImage textCrystalScore;
    public static TextImage textBestScore;
    public static TextImage textWeapons;
    public static IconImageMissionIndicator iconMissionTarget;
    public static IconImageMissionIndicator iconMissionTargetOverlay;
    public static IconImage iconScore;
    public static CellLayout cellBestScore = new CellLayout(1);
    public static PowerBarImage iconHealth;
    public static IconImage[] iconLives = new IconImage[cMaxLifeIcons];
    public static CellLayout cellCrystalScore = new CellLayout(1);
    public static ExtraLifeScreen cellExtraLife;
    public static TextImage[] textMultiplier = new TextImage[3];
    public static TextImage textMissionTime;
    public static TextImage textMissionType;
    public static TextImage textMissionProgress;
    public static CellMissionInfo cellMissionInfo;
    public static CellLayout cellMissionText = new CellLayout(3);
    public static GameOverScreen cellGameOver;
    // ---------------------------------------------------------------------
    // Fades
    // ---------------------------------------------------------------------
    // Full screen fades (i.e. no game stuff)
    public static int fpFullScreenFade = 0;
    // Fading the 'play' screen in and out
    public static int fpGameFade = 0;
    // Pause menu
    public static MenuLayout menuPause = new MenuLayout();
    // Score multiplier related fades
    public static int fpMultiplierFade = 0;
    /**
     * Index into textMultiplier of the last multiplier painted, so a multiplier that is fading out
     * keeps showing its old value; newGame sets it to -1.
     */
    public static int lastMultiplierDrawn;
    /**
     * 0 hides the letterbox borders and 65536 shows them at full height; drawWidescreenBorders
     * eases it between the two.
     */
    public static int fpWidescreenBorderBlend = 0;
    public static int fpFlashTimer = 0;
    /**
     * Toggled by updateFlashing each time fpFastFlashTimer passes 16384.
     */
    public static boolean fastFlash = false;
    public static int fpFastFlashTimer = 0;
    // The world dialog boxes that can pop up
    public static ScreenLayout currentDialog;
    // ---------------------------------------------------------------------
    // World text boxes
    // ---------------------------------------------------------------------
    public static int worldTextOffset = 0;
    // arrays to hold any currently active world texts
    static Vector vecWorldText = new Vector();
    /**
     * Processed and drawn after vecWorldText; its removals also decrement numAchTexts.
     */
    static Vector vecAchText = new Vector();
    // number of currently used world text screen points for fixed and abducted texts
    public static int numFixedWorldText = 0;
    public static int numAchTexts = 0;
    public static int numAbductText = 0;
    // ---------------------------------------------------------------------
    // Semi-temporary vectors
    // ---------------------------------------------------------------------
    static int[] tempRect = new int[4];
    /**
     * Scratch screen position shared by the world-text methods; its contents hold only straight
     * after worldToScreenPos fills it.
     */
    static int[] tempPos = new int[2];
    public static Vector vecDebugPrimsTemp = new Vector();
    public static Vector vecDebugPrimsPermanent = new Vector();
    /**
     * Caches of the last values written to the mission texts; -1 forces the next update to rewrite
     * them.
     */
    private static int last_mission_time = -1;
    private static int last_mission_progress = -1;
    // mission action index to display string
    private static String[] strMissionActions = {"KILL", "ABDUCT", "DAMAGE", "DESTROY"};
    /**
     * True while cellExtraLife is in the control list, so it is added and removed only once.
     */
    private static boolean showExtraLifeDialog = false;
    /**
     * When true, paint skips the world and HUD and draws only the extra-life box, the dialog and
     * the fades.
     */
    public static boolean isGameOverSeq = false;

    static float time = 0.0f;
    // xy vec of dpad
    public static int[] dpad = {0, 0};

    /**
     * Set by a new press and cleared on release; while it is false the dpad decays back toward
     * zero.
     */
    public static boolean dpad_pressed = false;
    public static boolean dpad_boost = false;
    /**
     * Centre of the dpad in screen pixels: the pointer position at the moment of the press.
     */
    public static int dpad_x;
    public static int dpad_y;
    /**
     * ARGB tint of the dpad, eased toward opaque while pressed and toward transparent otherwise;
     * it starts fully transparent.
     */
    public static int dpad_blendcol = 0x00ffffff;

    public static int last_time = -1;
    /**
     * Last values shown in the score and crystal texts; -1 makes the first call always write the
     * text.
     */
    public static int last_score = -1;
    public static int last_crystals = -1;

    // currently used indicator anims
    private static int indicatorAnimsetIndex;
    /**
     * Animsets the mission indicator cycles through, one step per changed second in
     * updateMissionTime.
     */
    private static int[] indicatorAnimsets;
    /**
     * Progress of the dialog fade in fp_deltatime units, from 0 up to cPauseFadeDuration; each new
     * fade resets it to 0.
     */
    int fp_pausefade = 0;
    boolean pauseFadeIn = false;
    boolean pauseFadeOut = false;
    /**
     * Set when a saved game resumes, so paint shows only the fade colour, HUD and pause menu until
     * the dialog has gone.
     */
    boolean continuePause = false;
    /**
     * Count of mission messages added; its parity picks one of two rows.
     */
    int numMissionText = 0;
    int screenShotNum = 0;

    /**
     * End-game confirmation dialog; controlExecuted handles its ctrlYes and ctrlNo.
     */
    ConfirmScreen screenConfirm;

    public GameScreen() {
        super(4); // 4 rows
        // Row 0 gets five cells (menu, best score, score, crystals, health), row 1 six (a spacer
        // plus five life icons), and rows 2 and 3 hold only spacers.
        setRow(0, 5, 4);
        setRow(1, 6, 1);
        setRow(2, 2, 20);
        setRow(3, 1, 4);

        // tell the layout that this cell is the controlHandler
        controlHandler = this;

        // set up globals with screen size
        displayWidth = BaseScreen.displayWidth;
        displayHeight = BaseScreen.displayHeight;

        // create game stuff & level
        game = new GameLogic();

        // background stuff
        parallaxObjects = ParallaxObjects.instance;
        effects = Effects.instance;
        background = new Background();

        // load all the anims and set up the drawanims
        int numAnimImageSets = animImageSets.length;
        // isAnims[i] is loaded from imageSetNames[animImageSets[i]], so positions in animImageSets
        // decide the isAnims indices used below.
        isAnims = new ImageSet[numAnimImageSets];
        int i;
        for (i = 0; i < numAnimImageSets; i++) {
            isAnims[i] = new ImageSet(AnimData.imageSetNames[animImageSets[i]], false);
        }

        // shortcuts for image sets
        isGame = isAnims[2];

        // Each HUD sequence is fetched from isGame by name, and the controls built below share
        // these ImageSequence objects.
        gfxGuiHealth = isGame.getImageSequence("health");
        gfxGuiScore = isGame.getImageSequence("score");
        gfxGuiMenu = isGame.getImageSequence("menu");
        gfxGuiBomb = isGame.getImageSequence("weaponmissile");
        gfxAbductionArrow = isGame.getImageSequence("abduct-arrow");
        gfxKillArrow = isGame.getImageSequence("kill-arrow");
        gfxDestroyArrow = isGame.getImageSequence("destroy-arrow");
        gfxShipLife = isGame.getImageSequence("ship-life");
        gfxMenuButton = isGame.getImageSequence("button");
        gfxMenuMenu = isGame.getImageSequence("menubutton");
        gfxMenuYes = isGame.getImageSequence("yes");
        gfxMenuNo = isGame.getImageSequence("no");
        gfxMenuNext = isGame.getImageSequence("next");
        gfxInfoBox = isGame.getImageSequence("info-box");
        gfxBestScoreIcon = isGame.getImageSequence("trophy");
        gfxCrystalIcon[0] = isGame.getImageSequence("red-crystal");
        gfxCrystalIcon[1] = isGame.getImageSequence("green-crystal");
        gfxCrystalIcon[2] = isGame.getImageSequence("blue-crystal");
        gfxCrystalIcon[3] = isGame.getImageSequence("black-crystal");
        gfxAchievementBoxTop = isGame.getImageSequence("achievementbox-up");
        gfxAchievementBoxMiddle = isGame.getImageSequence("achievementbox-middle");
        gfxAchievementBoxCorner = isGame.getImageSequence("achievementbox-corner");
        gfxAchievementBoxBar = isGame.getImageSequence("achievement-bar");
        gfxDPad = isGame.getImageSequence("dpad");
        gfxDPadDot = isGame.getImageSequence("dpad-dot");

        // end game confirmation screen
        screenConfirm = new ConfirmScreen("End Game", "Are you sure?", gfxMenuYes, gfxMenuNo);

        ctrlMenu.controlImage = new IconImage(gfxGuiMenu, 0);
        ctrlMenu.border = getScaledX(8); // increase touch size

        ctrlWeapon.controlImage = new IconImage(gfxGuiBomb, 0);

        // fontScore and fontGame are read here, so they must be assigned before a GameScreen is
        // constructed.
        textScore = new TextImage(fontScore, "00000");
        textBestScore = new TextImage(fontScore, "00000", FixedPoint.stringToFP("0.85"), 0xafffffff);
        textWeapons = new TextImage(fontScore, "0", 65536, 0xffe85a5a);
        iconScore = new IconImage(gfxGuiScore, 0);
        // The score digits are drawn as an overlay on the score icon, so setScoreText only has to
        // update textScore.
        iconScore.overlay = textScore;

        iconHealth = new PowerBarImage(gfxGuiHealth);

        for (i = 0; i < cMaxLifeIcons; i++)
            iconLives[i] = new IconImage(gfxShipLife, 0);
        // One text per multiplier; drawMultiplier maps scoreMultiplier values 2, 4 and 8 to
        // indices 0, 1 and 2.
        textMultiplier[0] = new TextImage(fontGame, "X2");
        textMultiplier[1] = new TextImage(fontGame, "X4");
        textMultiplier[2] = new TextImage(fontGame, "X8");
        cellBestScore.setRow(0, 2, -1); // make it proportional (so fixed size centred icon then fills out with text)
        cellBestScore.setCell(0, 0, new IconImage(gfxBestScoreIcon, 0), -1, 3);
        cellBestScore.setCell(0, 1, textBestScore, -1, 3);
        cellBestScore.layout();

        textCrystalScore = new TextImage(fontScore, "00000", FixedPoint.stringToFP("0.9"), 0xafffafaf);
        cellCrystalScore.setRow(0, 2, -1); // make it proportional (so fixed size centred icon then fills out with text)
        // The crystal icon is an AnimImage, unlike the static trophy icon in cellBestScore.
        cellCrystalScore.setCell(0, 0, new AnimImage(gfxCrystalIcon[0], 10), -1, 3);
        cellCrystalScore.setCell(0, 1, textCrystalScore, -1, 3);
        cellCrystalScore.layout();

        // menu and score at left
        setCell(0, 0, ctrlMenu, 1, 3);
        setCell(0, 1, cellBestScore, 4, 3);
        setCell(0, 2, iconScore, 4, 3);
        setCell(0, 3, cellCrystalScore, 3, 3);

        // bar at right
        setCell(0, 4, iconHealth, 3, 3);

        // A fixed spacer, then the five life icons, all hidden at first; refreshLifeCounter later
        // shows the ones for spare lives.
        setCell(1, 0, null, 1, 0);
        for (i = 0; i < cMaxLifeIcons; i++) {
            setCell(1, i + 1, iconLives[i], -1, 3);
            // The test holds for all five indices, so each icon begins with image -1.
            if (i < 5) iconLives[i].image = -1; // start with no lives visible
        }

        setCell(2, 0, null, 1, 0);
        setCell(2, 1, null, 3, 0);

        setCell(3, 0, null, 1, 0);

        // Places the grid; the overridden layout also puts the multiplier texts and weapon
        // controls in the bottom corners.
        layout();

        // The weapon control and ammo count are free-positioned controls outside the grid;
        // layout() places them.
        addControl(ctrlWeapon);
        addControl(textWeapons);

        // initialize the animimagesets (note: not the data, since that's already been set up)
        for (i = 0; i < animImageSets.length; i++)
            AnimData.initAnimImageSet(animImageSets[i], isAnims[i]);

        // create the col data
        CollData.initAllData();

        // mission info
        iconMissionTarget = new IconImageMissionIndicator(AnimData.animSets[AnimData.eAnimSetCivilianMale1][0], 0);
        // Second indicator, used only as an overlay on iconMissionTarget for animsets that need
        // two layers; see setMissionTargetAnimset.
        iconMissionTargetOverlay = new IconImageMissionIndicator(AnimData.animSets[AnimData.eAnimSetCivilianMale1][0], 0);
        textMissionTime = new TextImage(fontGame, "0:34", 0x8000, 0xff7bebad);
        textMissionType = new TextImage(fontGame, "ABDUCT", 0x8000, 0xffe85a5a);
        textMissionProgress = new TextImage(fontGame, "0 OF 4", 0x8000, 0xff7bebad);
        // Info box cells, in order: an empty cell, the three-line text column, a spacer and the
        // target icon.
        cellMissionInfo = new CellMissionInfo(gfxInfoBox);
        cellMissionInfo.setRow(0, 4, 1);
        cellMissionInfo.setCell(0, 0, null, 0, 0);
        cellMissionInfo.setCell(0, 1, cellMissionText, 4, 0);
        cellMissionInfo.setCell(0, 2, null, 1, 0);
        cellMissionInfo.setCell(0, 3, iconMissionTarget, 4, 0);

        // Three equal rows for time, action and progress; showMissionInfo and the update methods
        // replace the starting strings.
        cellMissionText.setRow(0, 1, 1);
        cellMissionText.setRow(1, 1, 1);
        cellMissionText.setRow(2, 1, 1);
        cellMissionText.setCell(0, 0, textMissionTime, 1, 2);
        cellMissionText.setCell(1, 0, textMissionType, 1, 2);
        cellMissionText.setCell(2, 0, textMissionProgress, 1, 2);

        // pause menu
        ctrlPauseTitle.controlImage = new TextImage(fontScore, "PAUSED");
        // Every pause button shares the button image and carries its label as an overlay.
        ctrlPauseResume.controlImage = new IconImage(gfxMenuButton, 0);
        ctrlPauseOptions.controlImage = new IconImage(gfxMenuButton, 0);
        ctrlPauseControls.controlImage = new IconImage(gfxMenuButton, 0);
        ctrlPauseHelp.controlImage = new IconImage(gfxMenuButton, 0);
        ctrlPauseEndGame.controlImage = new IconImage(gfxMenuButton, 0);

        ctrlPauseResume.controlImage.overlay = new TextImage(FrontEnd.font, "RESUME", 65536);
        ctrlPauseOptions.controlImage.overlay = new TextImage(FrontEnd.font, "OPTIONS", 65536);
        ctrlPauseControls.controlImage.overlay = new TextImage(FrontEnd.font, "CONTROLS", 65536);
        ctrlPauseHelp.controlImage.overlay = new TextImage(FrontEnd.font, "HELP", 65536);
        ctrlPauseEndGame.controlImage.overlay = new TextImage(FrontEnd.font, "END GAME", 65536);

        // Vertical nudge of the labels: -2 pixels per whole 320 of height under integer division,
        // so 640 gives -4, 480 gives -2 and anything under 320 gives 0.
        int offset = (displayHeight / 320) * -2;
        ((IconImage) ctrlPauseResume.controlImage).setOverlayOffset(1, 1, 0, offset);
        ((IconImage) ctrlPauseOptions.controlImage).setOverlayOffset(1, 1, 0, offset);
        ((IconImage) ctrlPauseControls.controlImage).setOverlayOffset(1, 1, 0, offset);
        ((IconImage) ctrlPauseHelp.controlImage).setOverlayOffset(1, 1, 0, offset);
        ((IconImage) ctrlPauseEndGame.controlImage).setOverlayOffset(1, 1, 0, offset);

        // Controls are added top to bottom: title, resume, options, controls, help, end game.
        menuPause.addControl(ctrlPauseTitle);
        menuPause.addControl(ctrlPauseResume);
        menuPause.addControl(ctrlPauseOptions);
        menuPause.addControl(ctrlPauseControls);
        menuPause.addControl(ctrlPauseHelp);
        menuPause.addControl(ctrlPauseEndGame);
        updateMenuHeight(menuPause);
        // The game-over and extra-life dialogs are built only after the images above are loaded.
        cellGameOver = new GameOverScreen();
        cellExtraLife = new ExtraLifeScreen();
        menuPause.layout();
        menuPause.open();
        // finish
        loaded = true;
        // reduce background FX on crap devices
        if (GameApp.crapDevice) {
            reducedBackgroundFX = true;
        }

    }

    /**
     * Resets the indicator cycle to the first animset, sets the action caption and adds the info
     * box as a control. indicator_animsets needs at least one entry, and mission_action must be 0
     * to 3 to index strMissionActions.
     */
    public static void showMissionInfo(int[] indicator_animsets, int mission_action, int secs_left) {
        // set the varying captions
        indicatorAnimsetIndex = 0;
        indicatorAnimsets = indicator_animsets;
        setMissionTargetAnimset(indicator_animsets[0]);

        textMissionType.setText(strMissionActions[mission_action]);

        // set the clipping rect of the mission info box
        cellMissionInfo.clipRect.x0 = (short) getScaledX(8);
        // Box height is the info-box image height less twice its width; x, y and width are scaled
        // from fixed offsets.
        cellMissionInfo.clipRect.y0 = (short) getScaledY(50);
        cellMissionInfo.clipRect.w = (short) getScaledX(140);
        cellMissionInfo.clipRect.h = (short) (gfxInfoBox.getRectHeight(0) - gfxInfoBox.getRectWidth(0) * 2);
        // Added through GameApp.gameScreen because this method is static; hideMissionInfo removes
        // it again.
        GameApp.gameScreen.addControl(cellMissionInfo);
    }

    /**
     * Points the target icon at frame set 0 of the animset. Tank and missile-launcher animsets
     * also get a second icon as an overlay, and any other animset has the overlay cleared.
     */
    public static void setMissionTargetAnimset(int animset) {
        iconMissionTarget.imgSeq = AnimData.animSets[animset][0];
        if (animset == AnimData.eAnimSetTank || animset == AnimData.eAnimSetMissileLauncher) {
            // these animsets need an overlay
            if (animset == AnimData.eAnimSetTank) {
                // Tank: base and overlay both use set 0, with the overlay at frame 0.
                iconMissionTarget.imgSeq = AnimData.animSets[animset][0];
                iconMissionTargetOverlay.imgSeq = AnimData.animSets[animset][0];
                iconMissionTargetOverlay.image = 0;
            }
            if (animset == AnimData.eAnimSetMissileLauncher) {
                // Missile launcher: the base uses set 1 and the overlay uses set 3 at frame 6.
                iconMissionTarget.imgSeq = AnimData.animSets[animset][1];
                iconMissionTargetOverlay.imgSeq = AnimData.animSets[animset][3];
                iconMissionTargetOverlay.image = 6;
            }
            iconMissionTarget.overlay = iconMissionTargetOverlay;
        } else {
            iconMissionTarget.overlay = null;
        }
    }

    public static void hideMissionInfo() {
        last_mission_time = -1;
        last_mission_progress = -1;
        // Clearing the caches first makes the next show rewrite the time and progress texts even
        // if the values repeat.
        GameApp.gameScreen.controlList.removeElement(cellMissionInfo);
    }

    /**
     * Rebuilds the m:ss text only when secs_left changes, so 95 gives "1:35" and 65 gives "1:05";
     * each change also advances the indicator animset.
     */
    public static void updateMissionTime(int secs_left) {
        if (last_mission_time != secs_left) {
            int mins = (secs_left / 60);
            int secs = (secs_left % 60);
            textMissionTime.setText("" + mins + ":" + ((secs < 10) ? "0" : "") + secs);
            // cycle through the indicator anims once a second
            if (indicatorAnimsets != null && indicatorAnimsets.length > 1) {
                indicatorAnimsetIndex++;
                while (indicatorAnimsetIndex < 0) indicatorAnimsetIndex += (indicatorAnimsets.length - 1) + 0 + 1;
                // Wraps the index into range: with three animsets, index 2 steps to 3 and is
                // pulled back by 3 to 0.
                while (indicatorAnimsetIndex > (indicatorAnimsets.length - 1))
                    indicatorAnimsetIndex -= (indicatorAnimsets.length - 1) + 0 + 1;
                setMissionTargetAnimset(indicatorAnimsets[indicatorAnimsetIndex]);
            }
            last_mission_time = secs_left;
        }
    }

    /**
     * The text is rebuilt only when done differs from the cached value.
     */
    public static void updateMissionProgress(int done, int out_of) {
        if (last_mission_progress != done) {
            textMissionProgress.setText(done + " OF " + (out_of));
            last_mission_progress = done;
        }
    }

    public static boolean isPaused() {
        // Any open dialog counts as a pause, except the game-over dialog, where
        // GameLogic.isGameOverPaused decides.
        return currentDialog == cellGameOver ? game.isGameOverPaused() : (currentDialog != null);
    }

    public static boolean isOnGameOverScreen() {
        return currentDialog == cellGameOver;
    }

    /**
     * Screen-fixed text centred horizontally at two-thirds height, in cMaxAbductText rows 16
     * scaled pixels apart: calls 0, 1, 2 and 3 land in rows 0, 1, 2 and 0.
     */
    public static void addAbductText(String text) {
        BitmapFont font = FrontEnd.font;
        int sx = displayWidth / 2;
        int sy = (displayHeight * 2 / 3);
        WorldText wt = WorldText.create(font, text, 0xaf00af5f, sx, ((numAbductText % cMaxAbductText) * getScaledY(16)) + sy, true, false, -1);
        vecWorldText.addElement(wt);
        numAbductText++;
    }

    // lays out the cells and positions the multiplier and weapon controls
    public void layout() {
        // super.layout runs first so the grid is placed before the free-positioned controls below.
        super.layout();
        // update our globals
        displayWidth = BaseScreen.displayWidth;
        displayHeight = BaseScreen.displayHeight;
        // position the multiplier graphics
        for (int i = 0; i < 3; i++) {
            ClipRect cr = textMultiplier[i].clipRect;
            // Bottom-right corner, inset 5 scaled pixels, using each text's own width and height.
            cr.x0 = (short) (displayWidth - cr.w - getScaledX(5));
            cr.y0 = (short) (displayHeight - cr.h - getScaledY(5));
        }
        // Greyed when no ammo is left; process() keeps this current every frame.
        ctrlWeapon.greyed = (ScreenUpgrades.getAmmoCount() <= 0);
        ctrlWeapon.clipRect.x0 = (short) getScaledX(4);
        ctrlWeapon.clipRect.y0 = (short) (displayHeight - gfxGuiBomb.getRectHeight(0) - getScaledY(4));
        // The ammo count sits right of the weapon icon with a 4 scaled pixel gap, bottom-aligned
        // by the font height.
        textWeapons.clipRect.x0 = (short) (ctrlWeapon.clipRect.x0 + gfxGuiBomb.getRectWidth(0) + getScaledX(4));
        textWeapons.clipRect.y0 = (short) (displayHeight - fontScore.getFontHeight() - getScaledY(4));
    }

    public void updateBestScore() {
        // Best score comes from FrontEnd.bestScore, formatted with width 5 and '0' fill, and the
        // row is re-laid out for the new text width.
        textBestScore.setText(GameApp.formatNumber(FrontEnd.bestScore, 5, '0'));
        cellBestScore.layout();
    }

    // fills out shipstats from the current ship and its upgrades
    public void setShipStats() {
        // clear the img set cache if the ship's changing
        if (ScreenUpgrades.ship != GameApp.shipStats.shipLevel)
            isAnims[GameApp.shipStats.shipImageSet].unloadImages();
        // set the new ship level
        GameApp.shipStats.set(ScreenUpgrades.ship, ScreenUpgrades.getUpgradeCount(ScreenUpgrades.eUpgradeSpeed), ScreenUpgrades.getUpgradeCount(ScreenUpgrades.eUpgradeShield),
                ScreenUpgrades.getPowerupCount(ScreenUpgrades.ePowerupCrystalRate), ScreenUpgrades.getUpgradeCount(ScreenUpgrades.eUpgradeMagnet));
        // reload the ship img set
        isAnims[GameApp.shipStats.shipImageSet].reloadImages();
    }

    //////////////////////////////////////////////////
    // CONTROL FUNCTIONALITY
    //////////////////////////////////////////////////

    public void open() {
        // Logs a different named event through Host on the very first boot.
        if (FrontEnd.firstBootEver)
            Host.flurryLog("UIFlow-GameScreen-FirstTime");
        else
            Host.flurryLog("UIFlow-GameScreen");

        // The front end releases its images before this screen's images are reloaded; close()
        // reverses this with FrontEnd.instance.reload().
        FrontEnd.instance.unload();// make sure frontend's released all its images etc

        super.open();

        // update the ship stats
        GameApp.gameScreen.setShipStats();

        // Reloads the tiles, the first three image sets and the effects that close() unloaded.
        tiledLevel.reload();
        for (int i = 0; i <= 2; i++)
            isAnims[i].reloadImages();

        effects.reload();
        updateBestScore();
        // openingNewGame is set by prepareForNewGame, so a new game starts once per preparation.
        // The flag is cleared before newGame runs, and a timed event named GameDuration is
        // started.
        if (openingNewGame == true) {
            openingNewGame = false;
            newGame();
            Host.flurryLogBeginTimed("GameDuration");
        }
        // Resuming a saved game: pops the front end's previous screen, loads the save, then opens
        // straight into the pause menu with both fades cleared.
        if (GameApp.continueGameAvailable == true) {
            FrontEnd.instance.popPreviousScreen();
            GameApp.continueGameAvailable = false;
            // restore the saved game
            GameApp.loadGame(false);
            // Makes the next paint draw only the fade colour.
            skipDrawFirstFrame = true;
            fpFullScreenFade = 0;
            fpGameFade = 0;
            // Life icons are refreshed after loading because they read game.numLives.
            refreshLifeCounter();
            // start on the pause menu
            continuePause = true;
            // pushScreen only opens the menu; the fade-in flags are set right after it, as in
            // controlExecuted.
            pushScreen(menuPause, true);
            fp_pausefade = 0;
            pauseFadeIn = true;
        }
        // The dpad starts fully transparent so it fades in on the first press.
        dpad_blendcol = 0x00ffffff;
    }

    public void close() {
        super.close();
        // Unloads image sets from index 1 up, leaving index 0 loaded; prepareForNewGame reloads
        // only index 0.
        for (int i = 1; i < isAnims.length; i++)
            isAnims[i].unloadImages();
        effects.unload();
        tiledLevel.unload();
        FrontEnd.instance.reload();
    }

    /**
     * Loads the level and background, resets dialog and pause-fade state, then flags
     * openingNewGame so the next open() calls newGame.
     */
    public void prepareForNewGame() {
        // load tiled level for new game
        tiledLevel.loadLevel("/level1.bin");
        // Background images are chosen by FrontEnd.level.
        background.loadImages(FrontEnd.level);
        tiledLevel.reload();
        for (int i = 0; i <= 0; i++)
            isAnims[i].reloadImages();
        // reload items that would have been unloaded after restarting
        effects.reload();
        currentDialog = null;
        // Starting at the full duration makes drawDialog treat any fade as finished until a new
        // one resets it to 0.
        fp_pausefade = cPauseFadeDuration;
        pauseFadeOut = false;
        pauseFadeIn = false;
        fpGameFade = 0;
        continuePause = false;
        openingNewGame = true;
    }
    //////////////////////////////////////////////////
    // GAME FUNCTIONALITY
    //////////////////////////////////////////////////

    private CellLayout createGameOverScreen() {
        return null;
    }

    /**
     * Adds the extra-life box to the control list only once, tracked by showExtraLifeDialog, but
     * reopens it and queues its two FrontEnd transitions on every call.
     */
    public static void pushExtraLifeDialog() {
        if (!showExtraLifeDialog) {
            GameApp.gameScreen.addControl(cellExtraLife);
            showExtraLifeDialog = true;
        }
        cellExtraLife.open();
        FrontEnd.doTransition(cellExtraLife, 40, 3500, 500);
        FrontEnd.doTransition(cellExtraLife, 24, 0, 500);
    }

    public static void popExtraLifeDialog() {
        // Only queues a transition; removeExtraLifeDialog, which newGame calls, takes the box out
        // of the control list.
        FrontEnd.doTransition(cellExtraLife, 40, 0, 500);
    }

    /**
     * Undoes pushExtraLifeDialog: removes and closes the box only if it was added, so a second
     * call does nothing.
     */
    private void removeExtraLifeDialog() {
        if (showExtraLifeDialog) {
            GameApp.gameScreen.controlList.removeElement(cellExtraLife);
            cellExtraLife.close();
            showExtraLifeDialog = false;
        }
    }

    // pop up a dialog
    public static void pushGameOverDialog() {
        // Opens cellGameOver as currentDialog with the game-over sizing in pushScreen; isPaused
        // then defers to GameLogic.
        GameApp.gameScreen.pushScreen(cellGameOver, true);
    }

    /**
     * Centres the menu in a box half the screen wide and two thirds high; at 480x320 this gives
     * 240x213 at (120, 53).
     */
    public static void updateMenuHeight(MenuLayout menu) {
        menu.clipRect.h = (short) (displayHeight * 2 / 3);
        menu.clipRect.w = (short) (displayWidth / 2);
        menu.clipRect.x0 = (short) ((displayWidth - menu.clipRect.w) / 2);
        menu.clipRect.y0 = (short) ((displayHeight - menu.clipRect.h) / 2);
        menu.layout();
    }

    /**
     * Makes container the single current dialog, replacing any previous one, and sizes it by kind:
     * menus go through updateMenuHeight, the game-over box gets its own size, anything else fills
     * the screen.
     */
    public void pushScreen(ScreenLayout container, boolean transition) {
        currentDialog = container;
        // Gives the dialog this screen as control handler only if it has none, so its buttons
        // reach controlExecuted.
        if (currentDialog.controlHandler == null) {
            currentDialog.controlHandler = this;
        }
        if (currentDialog instanceof MenuLayout) {
            updateMenuHeight((MenuLayout) currentDialog);
        } else if (currentDialog == cellGameOver) {
            // Game-over box: half width, two fifths height, a quarter in from the left and top; at
            // 480x320 this gives 240x128 at (120, 80).
            currentDialog.clipRect.w = (short) (displayWidth >> 1);
            currentDialog.clipRect.h = (short) (displayHeight * 2 / 5);
            currentDialog.clipRect.x0 = (short) (displayWidth >> 2);
            currentDialog.clipRect.y0 = (short) (displayHeight >> 2);
        } else {
            currentDialog.clipRect.w = (short) (BaseScreen.displayWidth);
            currentDialog.clipRect.h = (short) (BaseScreen.displayHeight);
        }
        currentDialog.open();
    }

    // forces a garbage collection
    private void htcDesireNexusOneWorkaround() {
        // Asks Host for a garbage collection; called when the pause menu or confirm dialog starts
        // fading out.
        Host.gc();
    }

    public void controlExecuted(ScreenLayout container, GuiControl control) {
        // Plays sound 0 for every control press before dispatching.
        SoundBank.sfxPlay(0, false, 100, 0);
        // check if menu button was pressed to toggle pause
        if (control == ctrlMenu && game.gameState == GameLogic.eStateGameplay) {
            // During gameplay the menu button toggles pause: with no dialog it opens the pause
            // menu and fades it in, otherwise it fades the current dialog out, and drawDialog
            // clears currentDialog when that fade ends.
            if (currentDialog == null) {
                pushScreen(menuPause, true); // zero fade level and push into fade mode
                fp_pausefade = 0;
                pauseFadeIn = true;
            } else {
                fp_pausefade = 0; // zero fade level and push into fade mode
                pauseFadeOut = true;
                htcDesireNexusOneWorkaround();
            }
        }

        // check if end game was pressed
        if (control == ctrlPauseEndGame) {
            // Replaces the pause menu as currentDialog without restarting the fade.
            pushScreen(screenConfirm, true);
        }
        // Options and help open on the front end while the pause menu stays current.
        if (control == ctrlPauseOptions) {
            FrontEnd.instance.pushScreen(FrontEnd.screenOptions, true);
        }
        if (control == ctrlPauseHelp) {
            FrontEnd.instance.pushScreen(FrontEnd.screenTips, true);
        }
        if (control == ctrlPauseControls) {
            // The controls screen is pushed on the front end while the pause menu fades out.
            FrontEnd.instance.pushScreen(FrontEnd.cellChooseControls, true);
            fp_pausefade = 0; // zero fade level and push into fade mode
            pauseFadeOut = true;
        }
        // end game confirmed
        if (control == screenConfirm.ctrlYes) {
            // stop playing update loop
            game.notifyEndGame();
            // open the front end
            FrontEnd.instance.open();
            // fade the menu out
            fp_pausefade = 0; // zero fade level and push into fade mode
            // After ending the game and opening the front end, the dialog fades out; drawDialog
            // clears currentDialog once fp_pausefade reaches cPauseFadeDuration.
            pauseFadeOut = true;
            GameSoundManager.musicPlay(-1);
            GameSoundManager.sfxStopAll(0);
            SoundBank.sfxClearSavedLoops();
        }
        // Cancelling the confirm dialog or resuming fades out whichever dialog is current; the
        // game unpauses when drawDialog clears it.
        if (control == screenConfirm.ctrlNo || control == ctrlPauseResume) {
            fp_pausefade = 0; // zero fade level and push into fade mode
            pauseFadeOut = true;
            htcDesireNexusOneWorkaround();
        }
    }

    /**
     * Resets per-game HUD state, world texts and the game itself. game.newGame runs before the
     * ammo, life and health updates, which read the new game state.
     */
    public void newGame() {
        // need to reset vars
        gameDuration = 0;
        // Parallax images are loaded only when background effects are not reduced, matching the
        // checks in process and paint.
        if (reducedBackgroundFX == false) {
            parallaxObjects.loadBackgroundImages();
        }
        textScore.setText(GameApp.formatNumber(0, 5, '0'));
        // init our graphical state
        fpWidescreenBorderBlend = 0;
        fpMultiplierFade = 0;
        // -1 means no multiplier has been drawn yet.
        lastMultiplierDrawn = -1;
        // reset world texts
        resetWorldText();
        // reset the actual game
        game.newGame();
        // update the ammo meter to starting ammo
        if (ScreenUpgrades.getAmmoCount() > 0) textWeapons.setText("" + ScreenUpgrades.getAmmoCount());
        else textWeapons.setText("");
        // refresh lives
        refreshLifeCounter();
        // clear any additional dialogues
        removeExtraLifeDialog();
        // The health bar is refreshed from the player, rescaled to the ship's fpHealthBarScale,
        // then snapped to its current value.
        GameLogic.player.updateHealthBar();
        refreshHealthBarScale();
        iconHealth.resetToCurrent();
        cellExtraLife.resetSaves();
        isGameOverSeq = false;
    }

    /**
     * Does nothing while GameApp.isLoading is true. Otherwise it updates the weapon control and
     * dpad, runs the HUD and dialog, and advances the game world only when isPaused() is false.
     */
    public void process() {
        // only process if we're not loading
        if (GameApp.isLoading == false) {
            // hide the weapon control if the ship's weapon is locked
            ctrlWeapon.hidden = !ScreenUpgrades.weaponUnlocked[ScreenUpgrades.ship];
            // The weapon control is hidden unless the current ship's weapon is unlocked; while
            // shown, its greyed state and ammo text follow the ammo count.
            if (ctrlWeapon.hidden == false) {
                ctrlWeapon.greyed = (ScreenUpgrades.getAmmoCount() <= 0);
                // if we're in a game, keep these clean at all times
                if (game.gameState == GameLogic.eStateGameplay && isPaused() == false)
                    textWeapons.setText("" + ScreenUpgrades.getAmmoCount());
            }
            // update the touch dpad
            if (FrontEnd.dpad_enabled == true && isPaused() == false && game.gameState == GameLogic.eStateGameplay)
                processDPad();
            // The HUD and the current dialog are processed even while paused, so menus keep
            // responding.
            super.process();
            if (currentDialog != null) currentDialog.process();
            // if we're paused we skip the rest of the update
            if (isPaused() == false) {
                // Duration counts only gameplay frames, so intro and dying time are left out.
                if (game.gameState == GameLogic.eStateGameplay)
                    gameDuration += GameApp.lastFrameTime;
                game.process();
                background.process();
                effects.process();
                if (reducedBackgroundFX == false)
                    parallaxObjects.process();
                tiledLevel.process();
                // Score and crystal texts are rewritten only when their values change; see
                // setScoreText.
                setScoreText(game.playerScore);
                setCrystalsText(game.playerCrystals);
                processWorldText();
                updateFlashing();
            }
        }
    }

    /**
     * Toggles fastFlash each time the summed delta passes 16384, so the flag flips about every
     * quarter unit of fp_deltatime.
     */
    public void updateFlashing() {
        int dt = GameApp.fp_deltatime;
        fpFastFlashTimer += dt;
        if (fpFastFlashTimer > 16384) {
            fpFastFlashTimer = 0;
            fastFlash = !fastFlash;
        }
    }

    /**
     * True when pointer 0 lies in the control's clip rect, edges included, so the hit area is w+1
     * by h+1 pixels.
     */
    public static boolean isControlBeingTouched(GuiControl ctrl) {
        int px = BaseScreen.pointerX[0];
        int py = BaseScreen.pointerY[0];
        int x0 = ctrl.clipRect.x0;
        int y0 = ctrl.clipRect.y0;
        int w = ctrl.clipRect.w;
        int h = ctrl.clipRect.h;
        int x1 = x0 + w;
        int y1 = y0 + h;
        return (px >= x0 && px <= x1 && py >= y0 && py <= y1);
    }

    //////////////////////////////////////////////////
    // DRAW & ASSOCIATED FUNCTIONALITY
    //////////////////////////////////////////////////

    public void paint(fgolGraphics g) {
        // During the game-over sequence only the extra-life box, the dialog, the full-screen fade
        // and the debug drawing run.
        if (isGameOverSeq == false) {
            // draw the first frame as a plain fade colour
            if (skipDrawFirstFrame == true) {
                // Used once after a save load: the whole frame is only the fade colour.
                skipDrawFirstFrame = false;
                g.setColor(FrontEnd.colFade);
                g.fillRect(0, 0, displayWidth, displayHeight);
                return;
            } else if (continuePause == true) {
                // Resumed save: only the fade colour, HUD and dialog are drawn, with no world,
                // until drawDialog clears currentDialog.
                skipDrawFirstFrame = false;
                g.setColor(FrontEnd.colFade);
                g.fillRect(0, 0, displayWidth, displayHeight);
                super.paint(g);
                drawDialog(g);
                if (currentDialog == null)
                    continuePause = false; // cleared once the dialog has gone
                return;
            }
            // draw the background
            background.paint(g);
            // initialize the object draw array
            initDrawGameObjects();

            // draw the background objects
            if (reducedBackgroundFX == false) {
                parallaxObjects.paintBackClouds(g);
                // draw tile layers 2 and 1 before other objects
                tiledLevel.drawTiles(g, 2);
                tiledLevel.drawTiles(g, 1);
                // draw the birds
                parallaxObjects.paintBird(g);
                // draw the parallax objects
                parallaxObjects.paintObjects(g);
            }
            // draw the lower layer effects
            effects.paint(g, Effects.eDrawLayerBack);
            // draw object layers 0 to 3
            drawGameObjects(g, 0, 3);
            // draw the middle layer effects
            effects.paint(g, Effects.eDrawLayerMiddle);
            // reset the tint color
            AnimSprite.resetTintColor(g);
            // draw tile layer 0 before other objects
            tiledLevel.drawTiles(g, 0);
            // draw object layers 4 to 9
            drawGameObjects(g, 4, 9);
            // draw the near parallax objects
            if (reducedBackgroundFX == false)
                parallaxObjects.paintFrontClouds(g);
            // clear the object draw order
            finishDrawGameObjects();
            // draw top level effects
            effects.paint(g, Effects.eDrawLayerFront);
            // reset the tint color
            AnimSprite.resetTintColor(g);
            // draw the game fades
            drawGameFade(g);
            // draw the letter box for the cinematic view
            drawWidescreenBorders(g);
            // draw the HUD elements
            if (game.gameState == GameLogic.eStateGameplay) {
                // update and draw the GUI elements
                super.paint(g);
                // draw the multiplier
                drawMultiplier(g);
                // Repeats the pause and state checks from process, so the dpad is drawn only when
                // it is also being updated.
                if (FrontEnd.dpad_enabled == true && isPaused() == false && game.gameState == GameLogic.eStateGameplay)
                    drawDPad(g);
            }
            // draw world texts last
            drawWorldText(g);
        }
        // Drawn outside the isGameOverSeq check so the extra-life box stays visible during the
        // game-over sequence.
        if (showExtraLifeDialog)
            cellExtraLife.paint(g);
        // The dialog and full-screen fade are drawn last so they cover the world and HUD.
        drawDialog(g);
        drawFullScreenFade(g);
        drawDebugStuff(g);
    }

    /**
     * Fills the whole screen with one opaque colour.
     */
    public void drawTempBackground(fgolGraphics g) {
        g.setColor(0xff102060);
        g.fillRect(0, 0, displayWidth, displayHeight);
    }

    /**
     * Draws world.vecObjectDrawLists from firstLayer to lastLayer inclusive, in list order within
     * each layer; paint calls it between initDrawGameObjects and finishDrawGameObjects.
     */
    public void drawGameObjects(fgolGraphics g, int firstLayer, int lastLayer) {
        for (int i = firstLayer; i <= lastLayer; i++) {
            currentObjDrawLayer = i;
            // for each type call the draw routine on each object
            Vector v = world.vecObjectDrawLists[i];
            int n = v.size();
            for (int j = 0; j < n; j++) {
                GameObj obj = (GameObj) v.elementAt(j);
                obj.paint(g);
            }
        }
    }

    protected void initDrawGameObjects() {
        // Must run before drawGameObjects so the per-layer lists are filled for this frame.
        world.refreshObjectDrawOrder();
    }

    protected void finishDrawGameObjects() {
        // Clears the per-layer lists after the last object layer has been drawn.
        world.clearObjectDrawOrder();
    }

    public void drawFullScreenFade(fgolGraphics g) {
        if (fpFullScreenFade != 0) {
            // Alpha is the 16.16 fade scaled to 0..255, so 32768 gives 127; a fade of zero skips
            // the fill.
            int alpha = (((fpFullScreenFade * 0xff) >> 16));
            g.setColor(cFullScreenFadeCol | (alpha << 24));
            g.fillRect(0, 0, displayWidth, displayHeight);
        }
    }

    public void drawGameFade(fgolGraphics g) {
        // A running smart-bomb timer takes over from fpGameFade as the alpha source, so fpGameFade
        // 32768 with no bomb gives alpha 127. Colour is the game-over colour while dying, white
        // for a positive bomb timer, otherwise the pause colour.
        if (fpGameFade != 0 || game.player.smartBombTimer != 0) {
            int fadeCol = ((((((game.player.smartBombTimer == 0) ? fpGameFade : game.player.smartBombTimer) * 0xff) >> 16)) << 24);
            if (game.gameState == GameLogic.eStateDying) fadeCol |= cGameOverFadeCol;
            else if (game.player.smartBombTimer > 0) fadeCol |= cBombFadeCol;
            else fadeCol |= cPauseFadeCol;
            g.setColor(fadeCol);
            g.fillRect(0, 0, displayWidth, displayHeight);
        }
    }

    /**
     * Turns a drag from the press point into the 16.16 dpad vector. Dividing by twice the doubled
     * width makes a drag of one full dpad image width equal 1.0: with a 64-pixel image, a 32-pixel
     * drag gives 32768.
     */
    public void processDPad() {
        int w = gfxDPad.getRectWidth(0) * 2;
        int h = gfxDPad.getRectHeight(0) * 2;
        // keysPressed(256) marks a new press, and the pointer position at that moment becomes the
        // dpad centre.
        if (keysPressed(256)) {
            dpad_pressed = true;
            dpad_x = BaseScreen.pointerX[0];
            dpad_y = BaseScreen.pointerY[0];
        }
        if (keysDown(256) && dpad_pressed == true) {
            // set dpad according to touch dpad_pos
            int dx = (BaseScreen.pointerX[0] - dpad_x) << 16;
            int dy = (BaseScreen.pointerY[0] - dpad_y) << 16;
            // The vector is recomputed only while the horizontal offset is non-zero; otherwise the
            // previous vector stays.
            if (((dx < 0) ? -dx : dx) > 0) {
                dpad[0] = (dx * 2) / w;
                dpad[1] = (dy * 2) / h;
                int len = VecMath.len2d(dpad);
                // clip the length to max
                if (len > 65536) {
                    len = VecMath.norm2d(dpad, dpad); // normalize it
                }
                // refuse to put the dot in dead zone
                if (len < 8192) {
                    VecMath.norm2d(dpad, dpad);
                    dpad[0] = (int) ((dpad[0] * 8192L) >> 16);
                    dpad[1] = (int) ((dpad[1] * 8192L) >> 16);
                    len = 8192;
                }
                // have we dragged past the boost threshold?
                dpad_boost = (len > 81920);
            }
        } else {
            // need to reset the dpad but gradually
            dpad[0] = dpad[0] * 9 / 10;
            // On release both axes lose a tenth per call and snap to zero once both are under
            // 8192; starting from 65536 that takes about 20 calls.
            dpad[1] = dpad[1] * 9 / 10;
            // if it's too small set to zero
            if (((dpad[0] < 0) ? -dpad[0] : dpad[0]) < 8192 && ((dpad[1] < 0) ? -dpad[1] : dpad[1]) < 8192) {
                dpad[0] = 0;
                dpad[1] = 0;
            }
            dpad_pressed = false;
            dpad_boost = false;
        }
    }

    /**
     * Draws the pad centred on dpad_x, dpad_y and offsets the dot by half the pad size per unit of
     * dpad, so at 1.0 the dot centre sits on the pad edge: a 64-pixel pad with dpad[0] at 65536
     * gives dx 32.
     */
    public void drawDPad(fgolGraphics g) {
        int w = gfxDPad.getRectWidth(0);
        int h = gfxDPad.getRectHeight(0);
        int dw = gfxDPadDot.getRectWidth(0);
        int dh = gfxDPadDot.getRectHeight(0);
        int dx = ((dpad[0] * w) >> 16) / 2;
        int dy = ((dpad[1] * h) >> 16) / 2;
        int cx = dpad_x;
        int cy = dpad_y;
        // need to fade in and out
        int targetcol = (dpad_pressed == true) ? ((dpad_boost == true) ? 0xff3fffff : 0xffffffff) : 0x00ffffff;
        // Each call moves the tint a quarter (16384) of the way to its target, so the pad fades in
        // and out over several frames; boost uses its own tint instead of plain pressed white.
        dpad_blendcol = GfxUtils.lerpColourWithAlpha(16384, dpad_blendcol, targetcol);
        // Skips drawing while the alpha is under 16, when its top nibble is zero.
        if ((dpad_blendcol & 0xf0000000) != 0) {
            g.setBlendColor(dpad_blendcol);
            gfxDPad.drawImage(g, 0, cx - (w / 2), cy - (h / 2));
            gfxDPadDot.drawImage(g, 0, cx + dx - (dw / 2), cy + dy - (dh / 2));
            // Restores the default opaque white blend for later draws.
            g.setBlendColor(0xffffffff);
        }
    }

    /**
     * Advances the dialog fade and draws the current dialog. fp_pausefade grows by fp_deltatime
     * until it reaches cPauseFadeDuration; then a fade-out removes the dialog, and a fade-in
     * simply ends, leaving the dialog drawn at full blend.
     */
    public void drawDialog(fgolGraphics g) {
        if (currentDialog != null) {
            if (fp_pausefade < cPauseFadeDuration) {
                fp_pausefade += GameApp.fp_deltatime;
            } else {
                if (pauseFadeOut) { // delete menu once fully faded
                    currentDialog = null;
                    pauseFadeOut = false;
                }
                if (pauseFadeIn) {
                    pauseFadeIn = false;
                }
            }
            // constrain range
            int t = (int) (((long) fp_pausefade << 16) / cPauseFadeDuration);
            if (t < 0) t = 0;
            else if (t > 65536) t = 65536;
            if (pauseFadeIn) {
                int alpha = ((t * 255) >> 16);
                // Fade in: blend alpha rises with t and fpGameFade goes to half of t, so the world
                // behind dims to at most half; t 32768 gives alpha 127 and fpGameFade 16384.
                fpGameFade = t >> 1;
                g.setBlendColor(0x00ffffff | (alpha << 24));
            }
            if (pauseFadeOut) {
                // fading out so swap alpha values around
                int alpha = (((65536 - t) * 255) >> 16);
                fpGameFade = (65536 - t) >> 1;
                g.setBlendColor(0x00ffffff | (alpha << 24));
            }
            // Checked again because a finished fade-out has just set currentDialog to null above.
            if (currentDialog != null) {
                // The confirm dialog gets a framed box behind it, and the pause menu a translucent
                // black wash over the whole screen.
                if (currentDialog == screenConfirm)
                    FrontEnd.drawAssembledImgBox(g, currentDialog.clipRect, "End Game");
                else if (currentDialog == menuPause) {
                    g.setColor(0x5f000000);
                    g.fillRect(0, 0, displayWidth, displayHeight);
                }
                currentDialog.paint(g);
            }
            g.setBlendColor(0xffffffff);
        }
    }

    /**
     * Shows the text for scoreMultiplier 2, 4 or 8, fading it in at cMultiplierFadeRate; when the
     * multiplier changes to any other value, lastMultiplierDrawn keeps being drawn while it fades
     * out.
     */
    public void drawMultiplier(fgolGraphics g) {
        int idx;
        switch (game.scoreMultiplier) {
            case 2:
                idx = 0;
                break;
            case 4:
                idx = 1;
                break;
            case 8:
                idx = 2;
                break;
            default:
                idx = -1;
                break;
        }
        // fade the multiplier in, and out again once it's gone
        if (idx >= 0 && fpMultiplierFade < 65536) {
            // The step is fp_deltatime times 3.0 in 16.16, so a delta of 1092 adds 3276; the fade
            // is then capped at 65536.
            fpMultiplierFade += (int) ((GameApp.fp_deltatime * (long) cMultiplierFadeRate) >> 16);
            fpMultiplierFade = (65536 >= fpMultiplierFade) ? fpMultiplierFade : 65536;
        } else if (idx == -1 && fpMultiplierFade > 0) {
            fpMultiplierFade -= (int) ((GameApp.fp_deltatime * (long) cMultiplierFadeRate) >> 16);
            if (fpMultiplierFade <= 0) fpMultiplierFade = 0;
            else idx = lastMultiplierDrawn;
        }
        // draw the multiplier at its current alpha
        if (idx != -1) {
            // The alpha byte comes from the fade: 65536 gives 255 and 32768 gives 127.
            int col = cColMultiplier | (((((fpMultiplierFade * 0xff) >> 16)) << 24));
            g.setBlendColor(col);
            textMultiplier[idx].paint(g);
            lastMultiplierDrawn = idx;
            // set the draw alpha back to default
            g.setBlendColor(0xffffffff);
        }
    }

    ////////////////////////////////////////////////////////
    // GUI Element updating functions
    ///////////////////////////////////////////////////////

    public void setHealthBarPerc(int n) {
        // Sets the value, then reapplies the ship's health-bar scale.
        iconHealth.setValue(n);
        refreshHealthBarScale();
    }

    public void setHealthBarSizePerc(int n) {
        // max_value is set to one more than n.
        iconHealth.max_value = n + 1;
    }

    public void setHealthBarScalePerc(int n) {
        // n is a percentage; multiplying by 655 approximates n/100 in 16.16, so 100 gives 65500
        // and 50 gives 32750.
        iconHealth.setScaleX((n * 655));
    }

    public void snapHealthBarToCurrentValue() {
        // Applies the ship scale before snapping the displayed value to the current one.
        refreshHealthBarScale();
        iconHealth.resetToCurrent();
    }

    public static void flashHealthBar() {
        iconHealth.flash();
    }

    public void refreshHealthBarScale() {
        // The health bar's width scale comes from the current ship stats.
        iconHealth.setScaleX(GameApp.shipStats.fpHealthBarScale);
    }

    public void setScoreText(int n) {
        // Skips setText when the value is unchanged.
        if (last_score != n) {
            last_score = n;
            textScore.setText(GameApp.formatNumber(n, 5, '0'));
        }
    }

    public void setCrystalsText(int n) {
        if (last_crystals != n) {
            last_crystals = n;
            textCrystalScore.setText(GameApp.formatNumber(n, 5, '0'));
            // The crystal row is re-laid out because the text may change width.
            cellCrystalScore.layout();
        }
    }

    /**
     * Eases the letterbox borders in during the intro, while dying or in a forced turn, and out
     * otherwise.
     */
    public void drawWidescreenBorders(fgolGraphics g) {
        // always blend to desired position at fixed time
        int fpDesiredBlend = (game.gameState == GameLogic.eStateIntro || game.gameState == GameLogic.eStateDying || game.player.inForcedTurn == true) ? (65536) : 0;
        int speed = 65536 * 4;
        // The step passed to moveValueWithDamping is 4.0 times fp_deltatime in 16.16.
        fpWidescreenBorderBlend = GameLogic.moveValueWithDamping(fpWidescreenBorderBlend, fpDesiredBlend, (int) (((long) speed * (long) GameApp.fp_deltatime) >> 16), 16384, 8192);
        // completely hidden so don't draw anything
        if (fpWidescreenBorderBlend > 0) {
            g.setColor(0xff000000);
            // A full border is one sixteenth of the screen height, scaled by the blend; at 320
            // pixels high and blend 32768, each border is 10 pixels.
            int borderHeight = (((displayHeight >> 4)));
            if (fpWidescreenBorderBlend < 65536) // scale the borders while blending
                borderHeight = (int) ((borderHeight * (long) fpWidescreenBorderBlend) >> 16);
            g.fillRect(0, 0, displayWidth, borderHeight);
            g.fillRect(0, displayHeight - borderHeight, displayWidth, borderHeight);
        }
    }

    // when a life is lost or gained
    public void refreshLifeCounter() {
        // Shows spare lives only: icon i is hidden while i < 6 - numLives, so 3 lives shows icons
        // 3 and 4, 1 life shows none, and 6 or more shows all five.
        for (int i = 0; i < cMaxLifeIcons; i++) {
            // The cells are set again each time before their images change.
            setCell(1, i + 1, iconLives[i], -1, 3);
            // hide the icon if it's no longer needed
            if (i < (6 - game.numLives)) iconLives[i].image = -1;
            else iconLives[i].image = 0;
        }
    }

    public void addWorldText(int points, String pointsText) {
        // Places the text at the player's world position.
        addWorldTextAtWorldPos(points, pointsText, game.player.fpPos);
    }

    // scale and colour vary with the points
    public void addWorldTextAtWorldPos(int points, String pointsText, int[] pos) {
        // Builds a floating points text whose scale and colour grow with points, and zero points
        // add nothing. Texts added in the same update stack downward by worldTextOffset.
        BitmapFont font;
        int scale;
        int col;
        if (points != 0) {
            // set the scale based on the score
            if (points >= 5000) scale = 65536 * 5 / 2;
            else if (points < 1000) {
                // Under 1000 points the scale rises linearly from 1.0, so 500 gives 65536 + 32768
                // = 1.5; at 5000 or more it is fixed at 2.5.
                scale = 65536 + (int) ((((((long) (points << 16)) << 16)) / (1000 * 65536L)));
            } else {
                // From 1000 to 4999 the scale runs from 2.0 toward 2.5, so 3000 gives 131072 +
                // 16384 = 2.25.
                scale = 65536 * 2 + (int) ((((((long) ((points - 1000) << 16)) << 16)) / (4000 * 65536L))) / 2;
            }
            font = GameScreen.fontGame;
            // now set the col based on score
            TiledLevel.worldToScreenPos(tempPos, pos);
            // colFrac is points/2000 in 16.16, clamped to 0..2.0: 500 gives 16384, a quarter along
            // the first colour pair, and 3000 gives 98304, halfway along the second pair.
            int colFrac = (65536 * points) / 2000;
            if (colFrac < 0) colFrac = 0;
            else if (colFrac > 65536 * 2) colFrac = 65536 * 2;
            col = (colFrac < 65536) ? GfxUtils.lerpColour((colFrac), 0xffff5043, 0xff69ff6d) : GfxUtils.lerpColour(((colFrac - 65536)), 0xff69ff6d, 0xff19fffc);
            // WorldText receives the screen position minus the TiledLevel offsets, plus the
            // stacking offset, for a text that is not screen-fixed.
            WorldText wt = WorldText.create(font, pointsText, col, tempPos[0] - TiledLevel.m_x, tempPos[1] + worldTextOffset - TiledLevel.m_y, false, false, -1, scale);
            vecWorldText.addElement(wt);
            // The next text in the same update starts below this one; processWorldText resets the
            // offset.
            worldTextOffset += wt.textScore.clipRect.h;
        }
    }

    public void addWorldTextMessage(String message, int col) {
        // A non-fixed message starting at the screen centre, shifted by the level offsets and
        // stacked like the points texts.
        BitmapFont font = GameScreen.fontGame;
        // translate to world position
        WorldText wt = WorldText.create(font, message, col, (displayWidth / 2) - TiledLevel.m_x, (displayHeight / 2) + worldTextOffset - TiledLevel.m_y, false, false, -1);
        vecWorldText.addElement(wt);
        worldTextOffset += wt.textScore.clipRect.h;
    }

    public void addWorldTextMessageFixed(String message, int col, boolean flashing) {
        // Screen-fixed text at quarter height in three rows 24 scaled pixels apart, cycled by
        // numFixedWorldText.
        WorldText wt = WorldText.create(fontGame, message, col,
                (displayWidth / 2), (displayHeight / 4) + ((numFixedWorldText % 3) * getScaledY(24)), true, flashing, -1);
        vecWorldText.addElement(wt);
        // increase screen position for the next fixed text
        numFixedWorldText++;
    }

    public void addMissionMessage(String message, int col, boolean flashing) {
        // Screen-fixed mission text near the bottom, alternating between two rows 16 scaled pixels
        // apart.
        WorldText wt = WorldText.create(FrontEnd.font, message, col,
                (displayWidth / 2), (displayHeight * 7 / 8) + ((numMissionText % 2) * getScaledY(16)), true, flashing, -1);
        vecWorldText.addElement(wt);
        numMissionText++;
    }

    public void addAchTextMessage(String message, int ach, int col) {
    }

    /**
     * Places a message at a world position; unlike the points texts it does not add to
     * worldTextOffset, so these texts do not stack.
     */
    public void addWorldTextMessageAtWorldPos(String message, int col, int[] pos) {
        // translate from world position
        TiledLevel.worldToScreenPos(tempPos, pos);
        tempPos[0] -= TiledLevel.m_x;
        tempPos[1] -= TiledLevel.m_y;
        WorldText wt = WorldText.create(fontGame, message, col, tempPos[0], tempPos[1], false, false, -1);
        vecWorldText.addElement(wt);
    }

    /**
     * Advances every world and achievement text and frees each one whose time has passed cFadeEnd.
     */
    public void processWorldText() {
        for (int i = 0; i < vecWorldText.size(); i++) {
            WorldText wt = (WorldText) vecWorldText.elementAt(i);
            wt.process();
            // return to the pool on death
            if (wt.time > wt.cFadeEnd) {
                // Removing shifts later elements down, so i steps back to process the element that
                // moved into this slot.
                vecWorldText.removeElementAt(i);
                wt.free();
                i--;
            }
        }
        for (int i = 0; i < vecAchText.size(); i++) {
            WorldText wt = (WorldText) vecAchText.elementAt(i);
            wt.process();
            // return to the pool on death
            if (wt.time > wt.cFadeEnd) {
                numAchTexts--;
                vecAchText.removeElementAt(i);
                wt.free();
                i--;
            }
        }
        // done so update
        worldTextOffset = 0;
    }

    /**
     * World texts are drawn before achievement texts, so the achievement texts appear on top.
     */
    public void drawWorldText(fgolGraphics g) {
        for (int i = 0; i < vecWorldText.size(); i++) {
            WorldText wt = (WorldText) vecWorldText.elementAt(i);
            wt.paint(g);
        }
        for (int i = 0; i < vecAchText.size(); i++) {
            WorldText wt = (WorldText) vecAchText.elementAt(i);
            wt.paint(g);
        }
    }

    public void resetWorldText() {
        // The lists are cleared before WorldText.initPools resets the pools, and every slot
        // counter returns to 0.
        vecWorldText.clear();
        vecAchText.clear();
        // initialise the pools of objects
        WorldText.initPools();
        // reset the status counters
        worldTextOffset = 0;
        numFixedWorldText = 0;
        numAchTexts = 0;
        numAbductText = 0;
        numMissionText = 0;
    }
    //////////////////////////////////////////////////
    // DEBUG FUNCTIONALITY
    //////////////////////////////////////////////////

    public void drawDebugStuff(fgolGraphics g) {
    }

    /**
     * Has an empty body, like the other debug helpers below, so calls to them draw nothing.
     */
    public void drawDebugPrimitives(fgolGraphics g) {
    }

    public static void drawDebugPoint(int[] pos, int r, int color, boolean persist) {
    }

    public static void drawDebugPoint(int px, int py, int r, int color, boolean persist) {
    }

    public static void drawDebugCross(int[] pos, int r, int color, boolean persist) {
    }

    public static void drawDebugCross(int px, int py, int r, int color, boolean persist) {
    }

    public static void drawDebugLine(int[] start, int[] end, int color, boolean persist) {
    }

    public static void drawDebugLine(int sx, int sy, int ex, int ey, int color, boolean persist) {
    }

    public static void drawDebugArrow(int[] start, int[] end, int fpHeadLength, int color, boolean persist) {
    }

    public static void drawDebugArrow(int[] start, int[] dir, int fpLength, int fpHeadLength, int color, boolean persist) {
    }

    public static void drawDebugCircle(int[] centre, int r, int divisions, int color, boolean persist) {
    }

    public static void drawDebugRect(int[] rect, int color, boolean persist) {
    }

    public static void drawDebugRect(int[] rmin, int[] rmax, int color, boolean persist) {
    }

    public static void drawDebugRectRotated(int[] rect, int rot, int color, boolean persist) {
    }

    public static void drawDebugRectRotated(int[] centre, int[] dimensions, int rot, int color, boolean persist) {
    }

    public static void drawDebugText(int[] pos, String text, boolean persist) {
    }

    public void renderScreenShot() {
    }
}
