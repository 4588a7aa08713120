package com.elvalia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.elvalia.grabatron1.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Choosing the start area on the map: the crystal store when short, unlocking with crystals, then Engage. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
public class MapScreenTest
{
    @Test
    public void unlockAnAreaWithCrystalsFromTheStoreThenEngageIt() throws Exception
    {
        Device device = new Device(null);
        device.firstStartToMainMenu();

        // A first start plays before it shows the map: Play, Touch, then End game from the pause menu.
        device.tap(400, 240);
        device.frames(300);
        device.tap(600, 240);
        device.frames(200);
        device.tap(26, 33);
        device.frames(60);
        device.tap(400, 362);
        device.frames(60);
        device.tap(239, 325);
        device.frames(200);
        assertEquals("menuMain", Device.screenName());
        device.tap(400, 240);
        device.frames(100);
        assertEquals("screenMap", Device.screenName());

        // PowerPlant costs 2500 crystals: with none, Engage offers the store.
        device.tap(278, 229);
        device.tap(400, 460);
        assertSame(MapScreen.dialogNotEnoughCrystals, Device.topScreen());
        device.tap(239, 325);
        device.frames(100);
        assertEquals("screenIAP", Device.screenName());

        // The store's Like earns 2500; back on the map, Engage asks to spend them.
        device.tap(700, 166);
        assertEquals(2500, FrontEnd.totalCrystals);
        device.key("back");
        device.frames(100);
        assertEquals("screenMap", Device.screenName());
        device.tap(400, 460);
        assertSame(MapScreen.dialogUnlockStartPoint, Device.topScreen());
        device.tap(239, 325);
        assertEquals(0, FrontEnd.totalCrystals);
        assertFalse(MapScreen.startPointLocked[1]);

        // Leaving the app saves the unlock in options.bin, which the next start reads.
        device.step("pause");
        GameApp.loadOptions();
        assertFalse(MapScreen.startPointLocked[1]);
        device.step("resume");

        device.tap(400, 460);
        device.frames(300);
        assertEquals("cellChooseControls", Device.screenName());
        assertEquals(1, FrontEnd.startArea);
        assertEquals("", device.errors.toString());
    }
}
