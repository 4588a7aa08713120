package com.elvalia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.elvalia.grabatron1.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A game begun by tilting: flying, the claw held and let go, the missile; then on the touch stick (Controls in the
 * pause menu): a power-up, the crystal bonus at a score threshold, losing the last life, Save Me through the
 * crystal store, and the game over summary leading to Upgrades.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
public class PlayTiltSaveMeTest
{
    private Device device;

    @Test
    public void tiltFireAMissileTakeAPowerUpThenSaveMeAndGameOver() throws Exception
    {
        device = new Device(null);
        device.firstStartToMainMenu();
        // The ship has its missile and two of its ammunition (bought in Upgrades).
        ScreenUpgrades.weaponUnlocked[0] = true;
        ScreenUpgrades.incAmmo();
        ScreenUpgrades.incAmmo();
        device.tap(400, 240);
        device.frames(300);
        GameLogic.random.setSeed(1);
        device.tap(200, 240);
        device.frames(60);
        device.tap(666, 222);
        device.frames(30);
        device.tap(760, 462);
        device.frames(500);
        assertEquals("gameScreen eStateGameplay", Device.screenName());
        GameLogic game = GameScreen.game;
        ObjPlayer ship = GameLogic.player;

        // Flying: tilting the device to the right flies the ship right; held flat it stops.
        int x0 = ship.fpPos[0];
        device.tilt(0, 2, 9.6f);
        device.frames(100);
        device.tilt(0, 0, 9.81f);
        device.frames(100);
        assertTrue(ship.fpPos[0] - x0 > (20 << 16));
        assertTrue(Math.abs(ship.fpVel[0]) < (2 << 16));

        // The missile: press, hold and release on its icon launches the missiles and spends one ammunition.
        assertEquals("2", GameScreen.textWeapons.text);
        device.tap(36, 458);
        device.frames(30);
        assertEquals(1, ScreenUpgrades.getAmmoCount());
        assertEquals("1", GameScreen.textWeapons.text);

        // The claw: held down it reaches out, let go it comes back up.
        device.touch(MotionEvent.ACTION_DOWN, 400, 240);
        device.frames(40);
        assertEquals(ObjPlayer.eChainStateDown, ship.chainState);
        device.touch(MotionEvent.ACTION_UP, 400, 240);
        device.frames(60);
        assertEquals(ObjPlayer.eChainStateUp, ship.chainState);

        // Pause, Controls: the touch stick instead.
        device.key("menu");
        device.tap(400, 260);
        device.frames(60);
        assertEquals("cellChooseControls", Device.screenName());
        device.tap(600, 240);
        device.frames(60);
        assertEquals("gameScreen eStateGameplay", Device.screenName());
        assertTrue(FrontEnd.dpad_enabled);

        // A power-up: the shield lying by the missile launchers, taken with the claw.
        GameObj shield = null;
        for (int x = 2040; shield == null && x >= 1960; x -= 40)
        {
            PlayTouchTest.flyTo(device, x << 16, 100 << 16);
            for (Object o : GameScreen.world.vecObjectList)
                if (o instanceof ObjPowerUp && ((GameObj) o).subType == ObjPowerUp.eTypeShield)
                    shield = (GameObj) o;
        }
        PlayTouchTest.flyTo(device, shield.fpPos[0], shield.fpPos[1] - (14 << 16));
        device.tap(400, 240);
        device.frames(100);
        assertTrue(shield.deleted);
        assertTrue(ship.fpPowerUpTime > 0);

        // Scoring: passing 50000 points drops the crystal bonus by the ship, and the ship takes it.
        ship.awardPointsOnly(50000 - game.playerScore);
        device.frames(200);
        assertEquals(1, game.playerCrystalCount[2]);
        assertEquals(ObjCrystal.cNumAwarded[2], game.playerCrystals);

        // The missile launchers and soldiers bring the last life down: Save Me shows while saves remain.
        dieAmongTheLaunchers();
        int deathX = ship.fpPos[0];
        device.frames(60);
        ExtraLifeScreen saveMe = GameScreen.cellExtraLife;
        assertTrue(GameApp.gameScreen.controlList.contains(saveMe));
        assertEquals(328, saveMe.clipRect.y0);

        // With too few crystals a tap offers the crystal store; coming back with enough pays and revives.
        assertEquals(0, FrontEnd.totalCrystals);
        device.tap(400, 388);
        assertSame(saveMe.dialogNotEnoughCrystals, Device.topScreen());
        device.tap(239, 325);
        device.frames(60);
        assertEquals("screenIAP", Device.screenName());
        FrontEnd.totalCrystals = 3100;      // what the store sells; its stand-in sells nothing
        device.key("back");
        device.frames(60);
        assertEquals("gameScreen eStateGameplay", Device.screenName());
        assertEquals(1, game.numLives);
        assertEquals(100, FrontEnd.totalCrystals);
        assertEquals(1, saveMe.numSaveMes);
        assertTrue(Math.abs(ship.fpPos[0] - deathX) < (30 << 16));

        // Game over: losing the last life again and letting Save Me pass shows the summary; the crystal bonus
        // joins the crystals and Next leads to Upgrades.
        dieAmongTheLaunchers();
        for (int i = 0; i < 1000 && GameScreen.currentDialog == null; i++)
            device.frames(1);
        assertEquals("gameScreen eStateDying dialog cellGameOver", Device.screenName());
        GameOverScreen summary = GameScreen.cellGameOver;
        assertEquals(GameOverScreen.crystalsMultiplier[2], summary.bonusTotal);
        assertEquals(100 + summary.bonusTotal, FrontEnd.totalCrystals);
        assertEquals(game.playerScore, FrontEnd.bestScore);
        device.tap(GameOverScreen.ctrlGameOverUpgrade.getAbsoluteX() + 10, GameOverScreen.ctrlGameOverUpgrade.getAbsoluteY() + 10);
        device.frames(100);
        assertEquals("screenUpgrades", Device.screenName());
        assertEquals("", device.errors.toString());
    }

    /** Flies to and fro over the missile launchers and soldiers left of the start until the ship goes down. */
    private void dieAmongTheLaunchers()
    {
        int[] xs = { 1860, 1780, 1900 };
        for (int k = 0; k < 12 && GameScreen.game.gameState != GameLogic.eStateDying; k++)
        {
            PlayTouchTest.flyTo(device, xs[k % xs.length] << 16, 100 << 16);
            for (int i = 0; i < 500 && GameScreen.game.gameState != GameLogic.eStateDying; i++)
                device.frames(1);
        }
        assertEquals(GameLogic.eStateDying, GameScreen.game.gameState);
    }
}
