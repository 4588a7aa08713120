package com.elvalia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.elvalia.grabatron1.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The enemies far along the level: a tank lifted with the claw and dropped on the soldiers by it is damaged by the fall
 * until it blows up, each kill of the streak scored by GameLogic's kill-chain rule; then an alien hostage abducted
 * counts as rescued, and the power claw taken finds its mission.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
public class PlayEnemiesTest
{
    private Device device;

    @Test
    public void dropATankOnSoldiersInAKillStreakThenRescueAnAlien() throws Exception
    {
        device = new Device(null);
        PlayTouchTest.startTouchGame(device);
        GameLogic game = GameScreen.game;
        ObjPlayer ship = GameLogic.player;

        // The tanks stand 10 km east of the start, minutes of flying: the ship is put there the way the game
        // itself places it (ObjPlayer.debugSnapToPos), and the spawners fill the level about it as it would in flight.
        // A fighter jet guards the tanks: the ship comes with a shield, as a shield power-up taken on the way gives.
        ship.debugSnapToPos(new int[] { 11540 << 16, 88 << 16 });
        ship.awardShieldPowerUp(30 << 16, false);
        device.frames(60);
        ObjTank tank = (ObjTank) find(ObjTank.class);
        assertEquals(0, tank.numDamageHits);

        // The tank is grabbed with the claw, lifted over the soldiers by it (x 11550) and let go, until it is wrecked.
        // A streak of seven kills is kept running meanwhile (the state loadState restores): the eighth kill raises
        // the multiplier to x2, so from then on each kill is paid double.
        int x2Frames = 0;
        for (int drop = 0; drop < 4 && !tank.deleted; drop++)
        {
            grab(tank);
            assertEquals(tank, ship.grabbedObj);
            PlayTouchTest.flyTo(device, 11550 << 16, 74 << 16);
            // what may die now: the tank and the things and people under it
            List<GameObj> victims = new ArrayList<GameObj>();
            for (Object o : GameScreen.world.vecObjectList)
                if ((o instanceof ObjHuman || o instanceof ObjInteractive) && Math.abs(((GameObj) o).fpPos[0] - tank.fpPos[0]) < (80 << 16))
                    victims.add((GameObj) o);
            game.playerKillChain = Math.max(game.playerKillChain, GameLogic.cKillChainLevel1 - 1);
            game.fpPlayerKillChainTimer = 10 << 16;
            device.tap(400, 240);
            for (int i = 0; i < 400 && !tank.deleted && (i < 200 || tank.fpOnFireTimer > 0); i++)
            {
                int chain = game.playerKillChain;
                int score = game.playerScore;
                List<GameObj> alive = new ArrayList<GameObj>();
                for (GameObj v : victims)
                    if (!v.deleted)
                        alive.add(v);
                device.frames(1);
                // the kills of this frame: the first is paid at the streak's multiplier so far, the rest at the one
                // it raises (which kill was first the game does not show)
                List<Integer> killed = new ArrayList<Integer>();
                int sum = 0;
                for (GameObj v : alive)
                    if (v.deleted && killed.add(points(v)))
                        sum += points(v);
                if (killed.isEmpty() || killed.size() != game.playerKillChain - chain)
                    continue;
                boolean ruled = false;
                for (int p : killed)
                    ruled |= game.playerScore - score == multiplier(chain) * p + multiplier(chain + 1) * (sum - p);
                assertTrue(ruled);
                x2Frames += multiplier(killed.size() > 1 ? chain + 1 : chain) == GameLogic.cKillChainMultiplier1 ? 1 : 0;
            }
        }
        device.frames(5);
        // (1) the falls hit the tank until it was destroyed
        assertTrue(tank.deleted);
        assertTrue(tank.numDamageHits >= tank.numHitsToDestroy);
        // (2) and kills after the eighth of the streak were paid x2
        assertTrue(x2Frames > 0);

        // (3) The alien hostage at the end of the level, grabbed: the beam takes it up and it counts as rescued.
        ship.debugSnapToPos(new int[] { 15700 << 16, 88 << 16 });
        device.frames(60);
        GameObj alien = find(ObjAlienHostage.class);
        grab(alien);
        for (int i = 0; i < 600 && !alien.deleted; i++)
            device.frames(1);
        assertTrue(alien.deleted);
        assertEquals(1, game.numRescuedAliens);

        // (4) The power claw, lying at 3.5 km, grabbed: taking it finds the mission that looks for it.
        ship.debugSnapToPos(new int[] { 3502 << 16, 88 << 16 });
        device.frames(60);
        GameObj claw = null;
        for (Object o : GameScreen.world.vecObjectList)
            if (o instanceof ObjPowerUp && ((GameObj) o).subType == ObjPowerUp.eTypeSuperClaw)
                claw = (GameObj) o;
        grab(claw);
        assertTrue(claw.deleted);
        assertEquals(Mission.eStatusSucceeded, MissionManager.get().getMissionByEnum(MissionManager.eFindPowerclaw).status);
        assertEquals("", device.errors.toString());

        // (5) A shot that has not moved this frame, tested against a circle body it is beside, is no hit (it had
        // divided by zero, and that frame's logic was lost).
        CollRequest shot = new CollRequest();
        shot.set(CollRequest.cReqBullet, -1, -1);
        int[] at = { 2 << 16, 0 };
        assertFalse(CollPrimitive.getRayCircleIntersect(shot, at, at, new int[] { 0, 0 }, 1 << 16));
    }

    /** A person with the claw: hovers just above the object and taps, again while it slips away. */
    private void grab(GameObj obj)
    {
        for (int tries = 0; tries < 6 && GameLogic.player.grabbedObj == null && !obj.deleted; tries++)
        {
            PlayTouchTest.flyTo(device, obj.fpPos[0], 88 << 16);
            PlayTouchTest.flyTo(device, obj.fpPos[0], obj.fpPos[1] - (14 << 16));
            device.tap(400, 240);
            device.frames(60);
        }
    }

    private static GameObj find(Class<?> c)
    {
        GameObj found = null;
        for (Object o : GameScreen.world.vecObjectList)
            found = c.isInstance(o) ? (GameObj) o : found;
        return found;
    }

    /** GameLogic's kill-chain rule: the multiplier a streak of this many kills gives to the next kill. */
    private static int multiplier(int kills)
    {
        return kills >= GameLogic.cKillChainLevel3 ? 8 : kills >= GameLogic.cKillChainLevel2 ? 4 : kills >= GameLogic.cKillChainLevel1 ? 2 : 1;
    }

    /** What a kill of the object pays before any multiplier: a person's kill points, else its table's (x2 in class 8). */
    private static int points(GameObj obj)
    {
        if (obj instanceof ObjHuman)
            return ((ObjHuman) obj).pointsForKilling;
        return ObjInteractive.cSpawnData[obj.subType][ObjInteractive.eParamAwardPoints] << (obj.objClass == 8 ? 1 : 0);
    }
}
