/*
 * Shows the end-of-run summary as a ten-row cell grid: the constructor builds the rows of fixed
 * labels, icons and reusable text images, and open() fills them from the finished game, adds the
 * bonus to the front end's crystal total, logs analytics buckets and records a new best score.
 * process() runs a fixed-point timer that flashes the best line after a high score, and paint()
 * draws a stretched background, a box and then the grid. controlExecuted closes this screen before
 * opening the front end or the upgrades screen. The background image exists only between open()
 * and close().
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gfx.ClipRect;
import com.elvalia.lib.gfx.ImageSet;
import com.elvalia.lib.gui.control.ControlHandler;
import com.elvalia.lib.gui.control.GuiControl;
import com.elvalia.lib.gui.image.AnimImage;
import com.elvalia.lib.gui.image.TextImage;
import com.elvalia.lib.gui.layout.CellLayout;
import com.elvalia.lib.gui.layout.ScreenLayout;
import com.elvalia.lib.gui.layout.TextLayout;
import com.elvalia.platform.graphics.fgolGraphics;
import com.elvalia.platform.graphics.fgolImage;
import com.elvalia.platform.system.Host;

class GameOverScreen extends CellLayout implements ControlHandler {

    //--------------------------------------------------
    // Public Class Members
    //--------------------------------------------------

    public static final int colText = 0xFF808599;

    public static final int alienMultiplier = 10;
    /**
     * The same array object as ObjCrystal.cNumAwarded, not a copy, indexed by crystal type when
     * open() computes each row's total.
     */
    public static final int[] crystalsMultiplier = ObjCrystal.cNumAwarded;

    /**
     * Static, so every instance shares these controls; each constructor call replaces their
     * images, and controlExecuted identifies them by reference.
     */
    public static GuiControl ctrlGameOverReturnToMenu = new GuiControl(true);
    public static GuiControl ctrlGameOverUpgrade      = new GuiControl(true);

    //--------------------------------------------------
    // Private Class Memebrs
    //--------------------------------------------------

    public static final int fp_textScale = 0x00010000;  // 1 as a s15.16 Fixed point number

    /**
     * Loaded in open() and released and nulled in close(); drawBackground draws nothing while it
     * is null.
     */
    public static fgolImage imgBackground = null;

    /**
     * A full flash cycle; process() hides the best-score line during the second half of each
     * cycle.
     */
    private static final int cfpFlashInterval = 0x8000;       // 0.5 as a s15.16 FixedPoint number

    //--------------------------------------------------
    // Public Members
    //--------------------------------------------------

    public TextLayout textScore;
    public TextLayout textBest;

    public TextImage[] textCrystals      = new TextImage[ObjCrystal.eNumTypes];
    public TextImage[] textCrystalsTotal = new TextImage[ObjCrystal.eNumTypes];

    public TextImage   textAliens;
    public TextImage   textAliensTotal;

    public TextImage   textTotalCrystals;

    public boolean     isHiScore;
    /**
     * Reset and recomputed on each open(); holds the crystal and alien bonus for the run just
     * ended.
     */
    public int         bonusTotal;

    //--------------------------------------------------
    // Private Members
    //--------------------------------------------------

    int time = 0;

    private boolean   displayFlash   = false;
    private int       fpFlashTime    = 0;

    //--------------------------------------------------
    // Constructor
    //--------------------------------------------------

    public GameOverScreen() {

        // Make 10 Rows
        super(10);

        // Set Control Handler
        controlHandler = this;

        // Setup Controls
        ctrlGameOverReturnToMenu.controlImage = new com.elvalia.game.MenuImage(GameScreen.gfxMenuMenu, 0);
        ctrlGameOverUpgrade.controlImage      = new com.elvalia.game.MenuImage(GameScreen.gfxMenuNext, 0);

        // Setup Grid Format
        setRow(0, 1, 4);
        setRow(1, 1, 2);
        setRow(2, 1, 2);
        setRow(3, 5, 2);
        setRow(4, 5, 2);
        setRow(5, 5, 2);
        setRow(6, 5, 2);
        setRow(7, 5, 4);
        setRow(8, 4, 3);
        setRow(9, 3, 4);

        textScore = new TextLayout();
        textScore.iLayoutFlags = 3;

        textBest = new TextLayout();
        textBest.iLayoutFlags = 3;

        // Create the text
        for (int i = 0; i < ObjCrystal.eNumTypes; i++) {
            // Placeholder text only; open() replaces it with setText before the screen is shown.
            textCrystals[i]      = new TextImage(com.elvalia.game.FrontEnd.font, "0 x 0", fp_textScale, colText);
            textCrystalsTotal[i] = new TextImage(com.elvalia.game.FrontEnd.font, "0 x 0", fp_textScale, colText);
        }
        textAliens      = new TextImage(com.elvalia.game.FrontEnd.font, "0 x 0", fp_textScale, colText);
        textAliensTotal = new TextImage(com.elvalia.game.FrontEnd.font, "0",      fp_textScale, colText);

        textTotalCrystals = new TextImage(com.elvalia.game.FrontEnd.font, "TOTAL CRYSTALS = 0", fp_textScale, -1);

        // Add SubCells to Grid
        setCell(0, 0, new TextImage(com.elvalia.game.FrontEnd.font, "ATTACK RUN SUMMARY", fp_textScale), 1, 3);
        // Score and best lines are TextLayouts, so open() clears and reformats them rather than
        // calling setText.
        setCell(1, 0, textScore, 1, 0);
        setCell(2, 0, textBest, 1, 0);

        // Crystal rows
        for (int i = 0; i < ObjCrystal.eNumTypes; i++) {
            // Crystal types fill rows 3 upward and row 7 is the aliens row, so this fits only
            // while eNumTypes is at most four. Only the first crystal row carries the label; the
            // others get an empty cell so the columns still line up.
            setCell(i + 3, 0, (i == 0) ? new TextImage(com.elvalia.game.FrontEnd.font, "CRYSTALS:") : null, 5, 3);
            setCell(i + 3, 1, new AnimImage(GameScreen.gfxCrystalIcon[i], 12 - i), 1, 3);
            setCell(i + 3, 2, textCrystals[i], 3, 2);
            setCell(i + 3, 3, new TextImage(com.elvalia.game.FrontEnd.font, "="), 1, 3);
            setCell(i + 3, 4, textCrystalsTotal[i], 3, 2);
        }

        // Aliens Row
        setCell(7, 0, new TextImage(com.elvalia.game.FrontEnd.font, "ALIENS:"), 5, 3);
        setCell(7, 1, new AnimImage(AnimData.animSets[AnimData.eAnimSetAlienHostage][0], 10), 1, 3);
        setCell(7, 2, textAliens, 3, 2);
        setCell(7, 3, new TextImage(com.elvalia.game.FrontEnd.font, "="), 1, 3);
        setCell(7, 4, textAliensTotal, 3, 2);

        // Total Crystals Row
        setCell(8, 0, null, 2, 0);
        setCell(8, 1, new TextImage(com.elvalia.game.FrontEnd.font, "TOTAL CRYSTALS"), 7, 3);
        setCell(8, 2, new TextImage(com.elvalia.game.FrontEnd.font, "="), 1, 3);
        setCell(8, 3, textTotalCrystals, 3, 2);

        // Controls Row
        setCell(9, 0, null,         1, 3);
        setCell(9, 1, ctrlGameOverUpgrade, 2, 3);
        setCell(9, 2, null, 1, 0);

        // Runs the overridden layout(), which sizes the box before the cells are placed.
        layout();

    }

    /**
     * Checks thresholds in ascending order and returns the first match, so 1234 gives
     * "01000-01999" and 100000 or more gives "100000+". Only exactly 0 gives "00000"; a negative
     * count falls into "00001-00099". The zero-padded labels sort as text in numeric order.
     */
    public static String getCrystalBucket(int crystals){
        if (crystals == 0)          return "00000";
        if (crystals < 100)         return "00001-00099";
        if (crystals < 500)         return "00100-00499";
        if (crystals < 1000)        return "00500-00999";
        if (crystals < 2000)        return "01000-01999";
        if (crystals < 5000)        return "02000-04999";
        if (crystals < 10000)       return "05000-09999";
        if (crystals < 15000)       return "10000-14999";
        if (crystals < 20000)       return "15000-19999";
        if (crystals < 30000)       return "20000-29999";
        if (crystals < 40000)       return "30000-39999";
        if (crystals < 50000)       return "40000-49999";
        if (crystals < 75000)       return "50000-74999";
        if (crystals < 100000)      return "75000-99999";
        return "100000+";
    }
    /**
     * Divides by 60000 and truncates, so the input is read as milliseconds: 59999 gives "00" and
     * 754000 is 12 minutes, giving "10-14". A negative duration of a minute or more gives a
     * negative minute count, which skips the exact checks and lands in "10-14".
     */
    private String getTimeBucket(long time){
        int mins = (int)(time / 60000L);
        if (mins == 0 )             return "00";
        if (mins == 1 )             return "01";
        if (mins == 2 )             return "02";
        if (mins == 3 )             return "03";
        if (mins == 4 )             return "04";
        if (mins == 5 )             return "05";
        if (mins == 6 )             return "06";
        if (mins == 7 )             return "07";
        if (mins == 8 )             return "08";
        if (mins == 9 )             return "09";
        if (mins < 15 )             return "10-14";
        if (mins < 20 )             return "15-19";
        if (mins < 25 )             return "20-24";
        if (mins < 30 )             return "25-29";
        if (mins < 45 )             return "30-44";
        if (mins < 60 )             return "45-59";
        return "60+";
    }
    /**
     * The high-score test compares against the old best before this method overwrites it, and the
     * level data is unloaded before super.open().
     */
    public void open() {

        if (FrontEnd.firstBootEver){
            Host.flurryLog("UIFlow-GameOverScreen-FirstTime");
        }else{
            Host.flurryLog("UIFlow-GameOverScreen");
        }

        // Unload Level Data
        GameScreen.tiledLevel.unload();

        // Super
        super.open();

        // Load Background Image
        imgBackground = ImageSet.loadImage("/mb4go.png");

        // Setup game over sequences
        GameScreen.isGameOverSeq = true;

        // Init Timer
        time = 0;

        // Work Out Bonuses
        isHiScore    = (GameScreen.game.playerScore > com.elvalia.game.FrontEnd.bestScore);

        textScore.clearText();
        textScore.formatText(com.elvalia.game.FrontEnd.font, "SCORE: " + GameScreen.game.playerScore + " PTS", fp_textScale, -1);

        textBest.clearText();
        // Strict greater-than: a score equal to the best shows the BEST line, not NEW HISCORE.
        if (isHiScore) {
            textBest.formatText(com.elvalia.game.FrontEnd.font, "NEW HISCORE!", fp_textScale, -16711936);
        } else {
            textBest.formatText(com.elvalia.game.FrontEnd.font, "BEST: " + com.elvalia.game.FrontEnd.bestScore + " PTS\n", fp_textScale, -3391939);
        }

        // The field keeps its value between opens, so it must be zeroed before summing.
        bonusTotal = 0;

        for (int i = 0; i < ObjCrystal.eNumTypes; i++) {
            // With 7 crystals of a type worth 5 each, the row reads "7 X 5" and its total "35".
            textCrystals[i].setText(GameScreen.game.playerCrystalCount[i] + " X " + crystalsMultiplier[i]);
            textCrystalsTotal[i].setText("" + (GameScreen.game.playerCrystalCount[i] * crystalsMultiplier[i]));
            bonusTotal += GameScreen.game.playerCrystalCount[i] * crystalsMultiplier[i];
        }

        // The multiplier itself grows with the count, so the alien bonus is count squared times
        // ten: 3 aliens read "3 X 30" with a total of 90.
        int alien_mult = (GameScreen.game.numRescuedAliens * alienMultiplier);
        textAliens.setText(GameScreen.game.numRescuedAliens + " X " + alien_mult);
        textAliensTotal.setText("" + GameScreen.game.numRescuedAliens * alien_mult);
        bonusTotal += GameScreen.game.numRescuedAliens * alien_mult;

        textTotalCrystals.setText("" + (bonusTotal));
        // Added to the persistent total on every call, so opening the screen twice for one game
        // adds the bonus twice.
        com.elvalia.game.FrontEnd.totalCrystals += (bonusTotal);

        if (FrontEnd.firstBootEver){
            // Each event carries the current ship name and a bucket string; firstBootEver selects
            // the event-name variant.
            Host.flurryLog("CrystalsCollected-FirstTime",ScreenUpgrades.strShipNames[ScreenUpgrades.ship],getCrystalBucket(bonusTotal));
            Host.flurryLog("GameDurationMins-FirstTime",ScreenUpgrades.strShipNames[ScreenUpgrades.ship],getTimeBucket(GameScreen.gameDuration));
        }else{
            Host.flurryLog("CrystalsCollected",ScreenUpgrades.strShipNames[ScreenUpgrades.ship],getCrystalBucket(bonusTotal));
            Host.flurryLog("GameDurationMins",ScreenUpgrades.strShipNames[ScreenUpgrades.ship],getTimeBucket(GameScreen.gameDuration));
        }

        // Record Best Score
        if (isHiScore) {
            // Stored only after the text above has been built from the old best score.
            com.elvalia.game.FrontEnd.bestScore = GameScreen.game.playerScore;
            GameApp.gameScreen.updateBestScore();
        }

        // Layout
        layout();

    }


    public void close() {

        // Release Background Image
        if (imgBackground!= null) {
            // Frees the image's graphics memory and nulls the field, so a repeated close() does
            // not touch the image again.
            imgBackground.deleteFromGraphicsMemory();
            imgBackground =  null;
        }

        // Free refrence to Dialog
        GameScreen.currentDialog = null;

        super.close();

    }


    /**
     * Takes the centred 512 by 384 region of the source image and stretches it over the whole
     * display; a 1024 by 768 image is read from (256, 192). The scale is fixed at 1.
     */
    private void drawBackground(fgolGraphics g) {
        // Draw The Splash Screen Image
        if (imgBackground != null) {
           // TODO - scale factor?
            int scale = 1;
            // Calc new width
            int splashWidth    = 512 * scale;
            int splashHeight   = 384 * scale;
            g.drawRegionStretched(imgBackground,
                                  (imgBackground.getWidth() -512)/2,  (imgBackground.getHeight() -384)/2,
                                  splashWidth, splashHeight,
                                  0,
                                  0, 0,
                                  BaseScreen.displayWidth, BaseScreen.displayHeight);
        }
    }

    /**
     * time grows by GameApp.fp_deltatime each frame and wraps to 0 once past the interval. With a
     * high score the line is hidden while time exceeds 0x4000. The wrap comes after that check, so
     * the line stays hidden on the frame where the timer wraps. Without a high score, visibility
     * is never changed here.
     */
    public void process() {

        super.process();

        // Process Timer
        time += GameApp.fp_deltatime;

        if (isHiScore) {
            textBest.hidden = time > (cfpFlashInterval / 2);
        }

        if (time > cfpFlashInterval) {
            time = 0;
        }

    }

    /**
     * Drawing order sets the stacking: background first, then the box at clipRect, then the grid
     * cells on top.
     */
    public void paint(fgolGraphics g) {

        // Draw Background
        drawBackground(g);

        ClipRect boxRect = clipRect;

        com.elvalia.game.FrontEnd.drawAssembledImgBox(g, boxRect, "");

        // super
        super.paint(g);

    }

    /**
     * Sizes the box to nine tenths of the display and centres it before the grid is placed; at 480
     * by 320 it is 432 by 288 at (24, 16).
     */
    public void layout() {

        // Set Screen Size
        clipRect.w = (short)((BaseScreen.displayWidth * 9) / 10);
        clipRect.h = (short)((BaseScreen.displayHeight * 9) / 10);

        // Center
        clipRect.x0 = (short)((BaseScreen.displayWidth - clipRect.w) / 2);
        clipRect.y0 = (short)((BaseScreen.displayHeight - clipRect.h) / 2);

        // Must follow the clipRect update, because the cells are placed inside the current
        // rectangle.
        super.layout();

    }


    //--------------------------------------------------
    // ControlHandler Implementation
    //--------------------------------------------------

    public void controlExecuted(ScreenLayout container, GuiControl control) {

        // Return to menu ends the game, swaps to the front end, clears the game-over flag that
        // open() set and resets effects. Upgrade closes this screen and replaces the front end's
        // screen with the upgrades screen.
        GameScreen gameScreen = GameApp.gameScreen;
        GameLogic   game      = GameScreen.game;

        // Handle Controls ...
        if (control == ctrlGameOverReturnToMenu) {
            game.notifyEndGame();
            close();
            com.elvalia.game.FrontEnd.instance.open();
            GameApp.gameScreen.isGameOverSeq = false;
            GameScreen.effects.reset();
        }
        if (control == ctrlGameOverUpgrade){
            close();
            com.elvalia.game.FrontEnd.instance.replaceScreen(com.elvalia.game.FrontEnd.screenUpgrades, true);
        }
    }

}
