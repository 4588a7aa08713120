package com.elvalia.grabatron1;

import static org.junit.Assert.assertEquals;

import com.elvalia.game.GameLogic;
import com.elvalia.game.GameScreen;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A saved game whose file was cut short: Yes to continue it begins a clean new game, not a mix of both. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
public class SavedGameCutShortTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void yesOnACutShortSaveBeginsANewGame() throws Exception
    {
        File keep = SavedGameContinueTest.savedFiles(tmp);
        try (RandomAccessFile save = new RandomAccessFile(new File(keep, "savegame.bin"), "rw"))
        {
            save.setLength(3000);
        }
        Device device = new Device(keep);
        device.errors.setLength(0);     // the first read of options.bin, as in SavedGameContinueTest

        device.tap(400, 240);
        device.frames(100);
        assertEquals("screenConfirmContinue", Device.screenName());
        device.tap(239, 325);
        device.frames(300);
        device.tap(600, 240);
        device.frames(100);

        // A new game begins with its intro; the cut-short load had left the saved game's play under way.
        assertEquals(GameLogic.eStateIntro, GameScreen.game.gameState);
        assertEquals(0, GameScreen.game.playerScore);
        assertEquals("", device.errors.toString());
    }
}
