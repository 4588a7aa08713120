package com.elvalia.grabatron1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvalia.game.GameApp;
import com.elvalia.platform.display.GLGameView;
import com.elvalia.platform.system.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start: Host, the query view, loading, the game view, the splash screen and then the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
public class StartTest
{
    @Test
    public void launchShowsTheSplashThenTheMainMenu() throws Exception
    {
        Device device = new Device(null);

        assertTrue(GameApp.finishedLoading);
        assertTrue(Host.instance.view instanceof GLGameView);
        assertEquals("splashScreen", Device.screenName());

        // A first start asks about Facebook once the splash is skipped; No shows the splash out, then the menu.
        device.tap(400, 240);
        device.frames(100);
        assertEquals("screenConfirmFacebook", Device.screenName());
        device.tap(559, 325);
        device.frames(400);
        assertEquals("menuMain", Device.screenName());
        assertEquals("", device.errors.toString());
        assertTrue(device.describe().contains("control controlPlay"));
    }
}
