package com.elvalia.grabatron1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvalia.game.FrontEnd;
import com.elvalia.game.GameApp;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The first start over the options.bin of the earlier paid version: its purchases become a crystal bonus, shown
 * once and closed by OK to the main menu; leaving saves this version's files, so no later start pays it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
public class FirstStartTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void thePaidVersionsPurchasesBecomeABonusOnce() throws Exception
    {
        File keep = tmp.newFolder();
        // Version 1 of options.bin, as FrontEnd.loadOptions reads it: sound, music, vibration, control
        // sensitivity, best score, then per cheat (armour, insane, third) enabled and bought, then nukes.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(keep, "options.bin"))))
        {
            out.writeInt(1);
            out.writeBoolean(true);
            out.writeBoolean(true);
            out.writeBoolean(true);
            out.writeInt(0);
            out.writeInt(1234);
            out.writeInt(3);
            for (boolean b : new boolean[] { false, false, true, true, false, false })
                out.writeBoolean(b);
            out.writeInt(3);
        }

        Device device = new Device(keep);
        // The NullPointerException of GameApp.init's first read of options.bin (see SavedGameContinueTest).
        device.errors.setLength(0);

        device.tap(400, 240);
        device.frames(100);
        assertEquals("screenUpgradePreviousPurchases", Device.screenName());
        assertEquals(5000 + 20000 + 3 * 1000, FrontEnd.totalCrystals);
        assertEquals(1234, FrontEnd.bestScore);

        device.tap(399, 368);
        device.frames(10);
        assertEquals("menuMain", Device.screenName());

        device.step("pause");
        assertTrue(new File(keep, "missions.bin").exists());
        assertTrue(new File(keep, "savegame.bin").exists());
        GameApp.loadOptions();
        assertFalse(FrontEnd.firstBootEver);
        assertEquals(28000, FrontEnd.totalCrystals);
        assertEquals("", device.errors.toString());
    }
}
