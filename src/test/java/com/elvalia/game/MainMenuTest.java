/*
 * Drives one app launch through the main menu with simulated taps, keys and frame steps, checking
 * Device.screenName() after each action. The test method runs the private steps in a fixed order
 * that matters: each step starts from the main menu where the previous one left off, and only the
 * first step begins on the splash. The steps share the Device and the activity's shadow. At the
 * end, errors collected by the Device over the whole run must be empty.
 */
package com.elvalia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elvalia.grabatron1.Device;
import com.elvalia.platform.system.Facebooker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The main menu's buttons on a first start, one after another in one launch: the splash skipped by a key, then
 * Upgrades, Help, More games, About and Credits, Hiscores, Exit answered No, and Play on a first game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
public class MainMenuTest
{
    private Device device;
    /**
     * Shadow of the activity under test: it queues every Intent the activity starts, so a step can
     * read them back one by one.
     */
    private ShadowActivity shadow;

    @Test
    public void menuButtonsLeadWhereFrontEndSendsThem() throws Exception
    {
        device = new Device(null);
        shadow = shadowOf(device.activity);

        // Must come first: every later step expects to start on the main menu that this step
        // reaches.
        aKeySkipsTheSplash();
        upgradesOpensAndTheBackKeyReturns();
        helpNextStepsThroughTheTipsAndWraps();
        moreGamesLinksOpenThroughOpenURL();
        aboutLeadsToCreditsWhichScrollAndClose();
        hiscoresOpensTheFacebookScreen();
        exitAsksAndNoStays();
        playOnAFirstGameLoadsThenAsksForControls();
        // Holds anything the Device recorded as going wrong during any step, so the run passes
        // only if it is still empty.
        assertEquals("", device.errors.toString());
    }

    private void aKeySkipsTheSplash()
    {
        // A few frames let the splash show and load its background before the key skips it.
        device.frames(5);
        assertEquals("splashScreen", Device.screenName());
        assertNotNull(SplashScreen.imgBackground);
        device.key("center");
        device.frames(30);
        assertEquals("screenConfirmFacebook", Device.screenName());
        // The back control is hidden on this prompt: the back key leaves it up.
        device.key("back");
        assertEquals("screenConfirmFacebook", Device.screenName());
        device.tap(559, 325);
        // The long frame run covers the transition to the main menu.
        device.frames(400);
        assertEquals("menuMain", Device.screenName());
        // Nor does the back key or the menu key do anything on the main menu.
        device.key("back");
        device.key("menu");
        device.frames(30);
        assertEquals("menuMain", Device.screenName());
        // Shows that the back key on the main menu does not close the app either.
        assertFalse(device.activity.isFinishing());
    }

    private void upgradesOpensAndTheBackKeyReturns()
    {
        device.tap(400, 333);
        device.frames(30);
        assertEquals("screenUpgrades", Device.screenName());
        device.key("back");
        device.frames(30);
        assertEquals("menuMain", Device.screenName());
    }

    private void helpNextStepsThroughTheTipsAndWraps()
    {
        device.tap(650, 407);
        device.frames(30);
        assertEquals("screenTips", Device.screenName());
        // Six taps of Next check the wrap: the index reads 1 to 5, then 6 % 6 = 0 on the sixth
        // tap, back at the first tip.
        for (int i = 1; i <= 6; i++)
        {
            device.tap(760, 462);
            assertEquals(i % 6, FrontEnd.screenTips.index);
        }
        // The back control, tapped, returns as the back key does.
        device.tap(36, 462);
        device.frames(30);
        assertEquals("menuMain", Device.screenName());
    }

    private void moreGamesLinksOpenThroughOpenURL()
    {
        device.tap(750, 407);
        device.frames(30);
        assertEquals("menuFGOL", Device.screenName());
        int[][] links = { { 266, 186 }, { 533, 186 }, { 266, 337 }, { 533, 337 } };
        String[] urls = { "market://details?id=com.elvalia.sharkfree", "market://details?id=com.elvalia.sharkfree2",
            "http://www.youtube.com/watch?v=_EG0XkJnDNg", "http://www.youtube.com/watch?v=wAyZ1czDm_U" };
        // Each link starts its ACTION_VIEW Intent within the tap itself, so no frames run before
        // the queue is read. The order of urls must match the order of links.
        for (int i = 0; i < links.length; i++)
        {
            device.tap(links[i][0], links[i][1]);
            Intent started = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(urls[i], started.getDataString());
        }
        device.key("back");
        device.frames(30);
        assertEquals("menuMain", Device.screenName());
    }

    private void aboutLeadsToCreditsWhichScrollAndClose()
    {
        device.tap(50, 407);
        device.frames(30);
        assertEquals("textAbout", Device.screenName());
        device.tap(762, 462);
        device.frames(30);
        assertEquals("textCredits", Device.screenName());
        // The credits return to About on their own once they finish. The bound of 20000 × 10
        // frames turns a stuck scroll into a failed assertion instead of a hang.
        for (int i = 0; i < 20000 && "textCredits".equals(Device.screenName()); i++)
            device.frames(10);
        assertEquals("textAbout", Device.screenName());
        device.key("back");
        device.frames(30);
        assertEquals("menuMain", Device.screenName());
    }

    private void hiscoresOpensTheFacebookScreen()
    {
        device.tap(400, 407);
        // Hiscores starts the Facebooker activity at once, and the main menu remains the current
        // screen.
        Intent started = shadow.getNextStartedActivity();
        assertEquals(Facebooker.class.getName(), started.getComponent().getClassName());
        assertEquals("menuMain", Device.screenName());
    }

    private void exitAsksAndNoStays()
    {
        device.tap(14, 6);
        device.frames(30);
        assertEquals("screenConfirmExit", Device.screenName());
        device.key("back");
        // Like the Facebook prompt, the exit dialog ignores the back key.
        assertEquals("screenConfirmExit", Device.screenName());
        device.tap(559, 325);
        device.frames(30);
        assertEquals("menuMain", Device.screenName());
        assertFalse(device.activity.isFinishing());
        // Answering No must neither finish the activity nor start another one.
        assertNull(shadow.getNextStartedActivity());
    }

    private void playOnAFirstGameLoadsThenAsksForControls()
    {
        device.tap(400, 240);
        device.frames(15);
        assertEquals("textGameLoading", Device.screenName());
        // On a first game, the loading screen gives way to the controls chooser rather than the
        // map.
        device.frames(60);
        assertEquals("cellChooseControls", Device.screenName());
        assertTrue(FrontEnd.gameStarted);
    }
}
