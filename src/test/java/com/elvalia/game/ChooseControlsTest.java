package com.elvalia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvalia.grabatron1.Device;
import com.elvalia.platform.system.Host;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Choosing tilt, calibrating it and its sensitivity, steadying, playing by tilt; the pause menu's Controls to touch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
public class ChooseControlsTest
{
    @Test
    public void calibrateTiltPlayByTiltThenSwitchToTouch() throws Exception
    {
        Device device = new Device(null);
        device.firstStartToMainMenu();
        device.tap(400, 240);
        device.frames(300);
        assertEquals("cellChooseControls", Device.screenName());
        device.tap(200, 240);
        device.frames(60);
        assertEquals("screenTiltCustom", Device.screenName());

        // Held upright the position can't be used: Calibrate warns, OK closes the warning.
        device.step("tilt 0 9.81 0");
        assertTrue(Host.dodgyCalibratePosition);
        device.tap(666, 222);
        assertNotNull(FrontEnd.currentDialog);
        device.tap(399, 255);
        assertNull(FrontEnd.currentDialog);

        // Tipped a little, Calibrate takes the position as level.
        device.step("tilt 3 0 9.3");
        assertTrue(Math.abs(GameScreen.game.fpControlTiltX) + Math.abs(GameScreen.game.fpControlTiltY) > 3000);
        device.tap(666, 222);
        device.step("tilt 3 0 9.3");
        assertTrue(Math.abs(GameScreen.game.fpControlTiltX) + Math.abs(GameScreen.game.fpControlTiltY) < 300);

        // The slider's knob (0.75 of its 200 pixels from x=33) dragged to a quarter; leaving saves it in options.bin.
        device.step("press 183 222");
        device.step("drag 120 222");
        device.step("drag 83 222");
        device.step("release 83 222");
        assertEquals(16384, GameScreen.game.fpControlSensitivity);
        device.step("pause");
        try (DataInputStream in = new DataInputStream(new FileInputStream(
            new File(RuntimeEnvironment.getApplication().getFilesDir(), "options.bin"))))
        {
            assertEquals(6, in.readInt());
            in.skipBytes(4);
            assertEquals(16384, in.readInt());
        }
        device.step("resume");

        // Next, then the dot held in the centre for two seconds starts the game.
        device.tap(760, 462);
        device.frames(20);
        assertEquals("screenTiltSteady", Device.screenName());
        device.step("tilt 3 0 9.3");
        device.frames(300);
        assertTrue(Device.screenName().startsWith("gameScreen"));
        assertFalse(FrontEnd.dpad_enabled);
        device.frames(100);
        assertEquals("gameScreen eStateGameplay", Device.screenName());
        // Held level the ship stays; the left side lowered, it flies left.
        int x = GameLogic.player.fpPos[0];
        device.frames(100);
        assertEquals(x, GameLogic.player.fpPos[0]);
        device.step("tilt 3 -3 9");
        device.frames(100);
        assertTrue(GameLogic.player.fpPos[0] < x - (20 << 16));

        // The pause menu's Controls leads to the same choice; Touch plays by the touch stick.
        device.tap(26, 33);
        device.frames(60);
        device.tap(400, 260);
        device.frames(100);
        assertEquals("cellChooseControls", Device.screenName());
        device.tap(600, 240);
        device.frames(100);
        assertTrue(FrontEnd.dpad_enabled);
        assertEquals("gameScreen eStateGameplay", Device.screenName());
        assertNull(GameScreen.currentDialog);
        device.step("press 600 300");
        device.step("drag 700 300");
        assertTrue(GameScreen.game.fpControlTiltX > 0);
        assertEquals("", device.errors.toString());
    }
}
