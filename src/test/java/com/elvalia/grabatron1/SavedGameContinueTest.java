package com.elvalia.grabatron1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elvalia.game.GameApp;
import com.elvalia.game.GameLogic;
import com.elvalia.game.GameScreen;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Keeping a game: a second start with the files that the game saved when it was left during a game offers to
 * continue it, and Yes brings it back on its pause menu. src/test/savedgame holds those files, as the start
 * command saved them with these steps (a first start, a Touch game flown right, then left):
 * frames 5, tap 400 240, frames 100, tap 559 325, frames 400, tap 400 240, frames 100, tap 600 240, frames 300,
 * press 400 300, drag 480 300, frames 100, release 480 300, frames 10, pause.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
public class SavedGameContinueTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A copy of the saved files, so that what the device keeps back leaves src/test/savedgame alone. */
    static File savedFiles(TemporaryFolder tmp) throws Exception
    {
        File keep = tmp.newFolder();
        for (String name : new String[] { "options.bin", "missions.bin", "savegame.bin" })
            Files.copy(new File("src/test/savedgame", name).toPath(), new File(keep, name).toPath());
        return keep;
    }

    @Test
    public void yesContinuesTheSavedGameOnItsPauseMenu() throws Exception
    {
        Device device = new Device(savedFiles(tmp));
        // GameApp.init reads options.bin once before GameScreen exists, and FrontEnd.loadOptions prints the
        // NullPointerException of that first read; autoLoad then reads the file in full.
        device.errors.setLength(0);

        device.tap(400, 240);
        device.frames(100);
        assertEquals("screenConfirmContinue", Device.screenName());

        // Yes: loading, the choice of controls (not kept between starts), Touch.
        device.tap(239, 325);
        device.frames(300);
        assertEquals("cellChooseControls", Device.screenName());
        device.tap(600, 240);
        device.frames(100);

        // The saved game, not a new one (that would begin with its intro, the saucer at x 2100), on the pause menu.
        assertSame(GameScreen.menuPause, GameScreen.currentDialog);
        assertEquals(GameLogic.eStateGameplay, GameScreen.game.gameState);
        assertEquals(2142, GameLogic.player.fpPos[0] >> 16);

        // Leaving again keeps it for the next start.
        device.step("pause");
        assertTrue(GameApp.loadGame(true));
        assertEquals("", device.errors.toString());
    }
}
