package com.elvalia.game;

import static org.junit.Assert.assertEquals;

import com.elvalia.grabatron1.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
public class PlayEnemiesTest
{
    private Device device;

    @Test
    public void explore() throws Exception
    {
        device = new Device(null);
        device.firstStartToMainMenu();
        device.tap(400, 240);
        device.frames(300);
        GameLogic.random.setSeed(1);
        device.tap(600, 240);
        device.frames(300);
        assertEquals("gameScreen eStateGameplay", Device.screenName());
        ObjPlayer ship = GameLogic.player;
        for (int x : new int[] { 11600, 12400, 13200, 14000, 15800, 16400 })
        {
            ship.debugSnapToPos(new int[] { x << 16, 88 << 16 });
            device.frames(60);
            System.out.println("AT " + x + " ship " + (ship.fpPos[0] >> 16) + "," + (ship.fpPos[1] >> 16));
            for (Object o : GameScreen.world.vecObjectList)
            {
                GameObj obj = (GameObj) o;
                if (Math.abs(obj.fpPos[0] - ship.fpPos[0]) < (200 << 16) && !(obj instanceof ObjDebris))
                    System.out.println("  OBJ " + obj.getClass().getSimpleName() + " sub" + obj.subType + " @" + (obj.fpPos[0] >> 16) + "," + (obj.fpPos[1] >> 16) + " del" + obj.deleted);
            }
        }
        System.out.println("ERRORS " + device.errors);
    }
}
