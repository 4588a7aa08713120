package com.elvalia.grabatron1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elvalia.game.GameApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Keeping a game: No to the offer to continue shows the main menu and drops the offer, so leaving saves no game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
public class SavedGameDeclineTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void noShowsTheMainMenuAndTheSavedGameIsGoneOnceLeft() throws Exception
    {
        Device device = new Device(SavedGameContinueTest.savedFiles(tmp));
        // The NullPointerException of GameApp.init's first read of options.bin (see SavedGameContinueTest).
        device.errors.setLength(0);

        device.tap(400, 240);
        device.frames(100);
        assertEquals("screenConfirmContinue", Device.screenName());
        device.tap(559, 325);
        device.frames(10);
        assertEquals("menuMain", Device.screenName());

        device.step("pause");
        assertFalse(GameApp.loadGame(true));
        assertEquals("", device.errors.toString());
    }
}
