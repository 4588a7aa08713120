package com.elvalia.grabatron1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elvalia.game.FrontEnd;
import com.elvalia.game.GameLogic;
import com.elvalia.game.GameScreen;
import com.elvalia.game.ObjPlayer;
import com.elvalia.lib.gui.control.GuiControl;
import com.elvalia.platform.system.Facebooker;
import com.elvalia.platform.system.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Facebook: the login activity from the first prompt and from Hiscores, its buttons, and the score at game over. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
public class FacebookTest
{
    private Device device;

    /** The activity that the game started last, which must be the Facebooker; the device creates and shows it. */
    private Facebooker facebooker()
    {
        Intent intent = shadowOf(device.activity).getNextStartedActivity();
        assertEquals(Facebooker.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Facebooker.class, intent).setup().get();
    }

    private String nextUrl()
    {
        return shadowOf(device.activity).getNextStartedActivity().getDataString();
    }

    private static Object hiScoresImage()
    {
        return ((GuiControl) Device.staticField(FrontEnd.class, "controlHiScores")).controlImage;
    }

    @Test
    public void logInFromThePromptAndHiscoresThenAHiscoreIsPublishedAtGameOver() throws Exception
    {
        device = new Device(null);
        device.tap(400, 240);
        device.frames(100);
        assertEquals("screenConfirmFacebook", Device.screenName());

        // Yes opens the login activity; Exit closes it, still logged out.
        device.tap(239, 325);
        Facebooker fb = facebooker();
        assertEquals("Log in", fb.mLoginButton.getText().toString());
        fb.mExitToAppButton.performClick();
        assertTrue(fb.isFinishing());
        device.frames(400);
        assertEquals("menuMain", Device.screenName());

        // Hiscores, while the game is left for the login activity: the page and app links, then Log in.
        device.tap(400, 407);
        device.step("pause");
        fb = facebooker();
        fb.mFPPageButton.performClick();
        assertEquals("http://www.facebook.com/examplegame", nextUrl());
        fb.mFPAppButton.performClick();
        assertEquals("http://www.facebook.com/appcenter/examplegame", nextUrl());
        fb.mLoginButton.performClick();
        assertTrue(fb.isFinishing());
        device.step("resume");
        device.frames(10);
        assertTrue(Host.instance.mFacebook.isSessionValid());
        assertSame(FrontEnd.imgHiScores, hiScoresImage());

        // Hiscores again: Log out, then in once more.
        device.tap(400, 407);
        fb = facebooker();
        assertEquals("Log out", fb.mLoginButton.getText().toString());
        fb.mLoginButton.performClick();
        assertTrue(fb.isFinishing());
        assertFalse(Host.instance.mFacebook.isSessionValid());
        assertSame(FrontEnd.imgHiScoresWithPointer, hiScoresImage());
        device.tap(400, 407);
        facebooker().mLoginButton.performClick();
        assertTrue(Host.instance.mFacebook.isSessionValid());

        // A game (first boot: Play, loading, Touch); the player's points and a fatal hit come from the game's own
        // calls, then the crash runs out to game over, where the score beats the best of 0 and is published.
        device.tap(400, 240);
        device.frames(100);
        device.tap(600, 240);
        device.frames(100);
        ObjPlayer player = GameLogic.player;
        for (int i = 0; i < 1000 && player.fpPowerUpTime > 0; i++)
            device.frames(1);       // the shield that a game starts with runs out
        player.awardPointsAndSpawnEnergyBall(500, 0, player.fpPos, false, false, false);
        player.inflictDamage(1000 << 16);
        device.frames(800);
        assertEquals(GameLogic.eStateDyingGameOverMenu, GameScreen.game.gameSubState);
        String posted = "Posting Score: 1/scores score=" + GameScreen.game.playerScore;
        assertTrue(GameScreen.game.playerScore >= 500);
        assertTrue(ShadowLog.getLogsForTag("fb").stream().anyMatch(l -> l.msg.equals(posted)));
        assertEquals("", device.errors.toString());
    }
}
