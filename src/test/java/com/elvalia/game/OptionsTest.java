package com.elvalia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import com.elvalia.grabatron1.Device;
import com.elvalia.lib.gui.image.TextImage;
import com.elvalia.platform.system.SoundBank;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The splash left alone, then the options (music, sound, vibration) kept in options.bin and read back, the best score
 * on the main menu, Play on a later game, and Exit answered Yes, one after another in one launch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
public class OptionsTest
{
    private Device device;

    @Test
    public void optionsActAndAreKept() throws Exception
    {
        device = new Device(null);

        theSplashLeftAloneGivesWayAfterItsTime();
        optionsSwitchesAct();
        optionsAreKeptInOptionsBin();
        theMainMenuShowsTheBestScore();
        playOnALaterGameOpensTheMap();
        exitYesFinishesTheActivity();
        assertEquals("", device.errors.toString());
    }

    private void theSplashLeftAloneGivesWayAfterItsTime()
    {
        // Game time (16.16 seconds) passes frame by frame until the splash gives way: after its 3 seconds.
        int fpTime = 0;
        for (int i = 0; i < 1000 && "splashScreen".equals(Device.screenName()); i++)
        {
            device.frames(1);
            fpTime += GameApp.fp_deltatime;
        }
        assertTrue(fpTime > 3 << 16);
        assertEquals("screenConfirmFacebook", Device.screenName());
        device.tap(559, 325);
        device.frames(400);
        assertEquals("menuMain", Device.screenName());
    }

    private void optionsSwitchesAct() throws Exception
    {
        device.tap(150, 407);
        device.frames(30);
        assertEquals("screenOptions", Device.screenName());

        // Music: the front end's tune stops, then plays again.
        assertTrue(music().isPlaying());
        device.tap(400, 277);
        assertFalse(FrontEnd.gameMusic);
        assertFalse(music().isPlaying());
        device.tap(400, 277);
        assertTrue(music().isPlaying());

        // Sound: off stops the music and silences the clicks; on plays a click and the music again.
        SoundPool pool = (SoundPool) field(SoundBank.class, "sfxPool");
        int click = ((int[]) field(SoundBank.class, "sfxFiles"))[0];
        device.tap(400, 184);
        assertFalse(SoundBank.soundEnabled);
        assertFalse(music().isPlaying());
        shadowOf(pool).clearPlayed();
        device.tap(400, 277);
        device.tap(400, 277);
        assertFalse(shadowOf(pool).wasResourcePlayed(click));
        device.tap(400, 184);
        assertTrue(shadowOf(pool).wasResourcePlayed(click));
        assertTrue(music().isPlaying());

        // Vibration: a buzz when it goes on, none when it goes off.
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        device.tap(400, 370);
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        device.tap(400, 370);
        assertEquals(100, shadowOf(vibrator).getMilliseconds());

        // Left as: music off, sound off, vibration off.
        device.tap(400, 277);
        device.tap(400, 184);
        device.tap(400, 370);
        device.key("back");
        device.frames(30);
        assertEquals("menuMain", Device.screenName());
    }

    private void optionsAreKeptInOptionsBin()
    {
        // A game ended with this best score.
        FrontEnd.bestScore = 1234;
        device.step("pause");
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "options.bin").isFile());

        // A second start reads the file back.
        GameApp.loadOptions();
        assertFalse(FrontEnd.sound);
        assertFalse(FrontEnd.gameMusic);
        assertFalse(FrontEnd.vibration);
        assertEquals(1234, FrontEnd.bestScore);
        assertFalse(SoundBank.soundEnabled);
        device.step("resume");
    }

    private void theMainMenuShowsTheBestScore() throws Exception
    {
        device.tap(650, 407);
        device.frames(30);
        device.key("back");
        device.frames(30);
        assertEquals("menuMain", Device.screenName());
        assertEquals("BEST: 01234", ((TextImage) field(FrontEnd.class, "textBestScore")).text);
    }

    private void playOnALaterGameOpensTheMap()
    {
        device.tap(400, 240);
        device.frames(30);
        assertEquals("screenMap", Device.screenName());
        // A locked start point asks for crystals in a dialog: the back key leaves it up.
        device.tap(466, 231);
        device.tap(400, 460);
        assertSame(MapScreen.dialogNotEnoughCrystals, Device.topScreen());
        device.key("back");
        assertSame(MapScreen.dialogNotEnoughCrystals, Device.topScreen());
        device.tap(559, 325);
        assertEquals("screenMap", Device.screenName());
        device.key("back");
        device.frames(30);
        assertEquals("menuMain", Device.screenName());
    }

    private void exitYesFinishesTheActivity()
    {
        device.tap(14, 6);
        device.frames(30);
        assertEquals("screenConfirmExit", Device.screenName());
        device.tap(239, 325);
        assertTrue(device.activity.isFinishing());
    }

    private static MediaPlayer music() throws Exception
    {
        return (MediaPlayer) field(SoundBank.class, "musicPlayer");
    }

    private static Object field(Class<?> c, String name) throws Exception
    {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}
