package com.elvalia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.elvalia.grabatron1.Device;
import com.elvalia.lib.gfx.ImageSet;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A game played with the touch stick: flying, the claw (abducting, throwing), the mission the abduction starts and
 * its reward, then the pause menu and End Game; a mission that may not be repeated is not offered again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
public class PlayTouchTest
{
    private Device device;

    @Test
    public void flyGrabAbductThrowCompleteTheMissionAndEndTheGameFromThePauseMenu() throws Exception
    {
        device = new Device(null);
        startTouchGame(device);
        GameLogic game = GameScreen.game;
        ObjPlayer ship = GameLogic.player;

        // Flying: dragging the stick right flies the ship right, and the camera keeps it in view.
        int x0 = ship.fpPos[0];
        device.touch(MotionEvent.ACTION_DOWN, 400, 300);
        device.frames(2);
        device.touch(MotionEvent.ACTION_MOVE, 460, 300);
        device.frames(100);
        device.touch(MotionEvent.ACTION_UP, 460, 300);
        device.frames(50);
        assertTrue(ship.fpPos[0] - x0 > (20 << 16));
        assertTrue(Math.abs(TiledLevel.fpGameCameraX - ship.fpPos[0]) < (10 << 16));
        // (the sky behind it has both its sequences of several frames, the clouds and the bird)
        ImageSet sky = new ImageSet("/sky.is", false);
        assertEquals(3, sky.getNumFrames("cloud"));
        assertEquals(2, sky.getNumFrames("bird"));

        // The claw: a tap over a person or animal that a listed mission wants abducted grabs it; the beam abducts it.
        GameObj target = grab(true);
        // (enemies about may shoot the ship and shake it loose; a person grabs it again)
        for (int i = 0; i < 400 && !target.deleted; i++)
        {
            device.frames(1);
            if (ship.grabbedObj == null && !target.deleted && target.canBeGrabbed())
                target = grab(true);
        }
        assertTrue(target.deleted);
        assertNull(ship.grabbedObj);
        assertEquals(1, AbducteeManager.get().totalAbducted);
        assertTrue(game.playerScore > 0);

        // Missions: the abduction started the abduct mission of its kind, shown in the HUD with one goal done.
        Mission mission = MissionManager.get().getActiveMission();
        assertNotNull(mission);
        assertEquals(Mission.eStatusRunning, mission.status);
        assertTrue(GameApp.gameScreen.controlList.contains(GameScreen.cellMissionInfo));
        assertEquals("ABDUCT", GameScreen.textMissionType.text);
        assertEquals("1 OF " + mission.getTotalNumGoals(), GameScreen.textMissionProgress.text);

        // Throwing: something grabbed that is no abduction target is carried up and let go with a tap; it falls.
        target = grab(false);
        flyTo(device, ship.fpPos[0], ship.fpPos[1] - (20 << 16));
        int carriedY = target.fpPos[1];
        device.tap(400, 240);
        device.frames(100);
        assertNull(ship.grabbedObj);
        assertTrue(!target.deleted && target.fpPos[1] - carriedY > (8 << 16));

        // Completing the mission pays its points and crystals and frees the HUD; leaving the app keeps it in
        // missions.bin.
        int score = game.playerScore;
        MissionManager.get().grantMission(mission.mEnum);
        assertEquals(score + mission.mCompletionPoints, game.playerScore);
        assertNull(MissionManager.get().getActiveMission());
        assertTrue(!GameApp.gameScreen.controlList.contains(GameScreen.cellMissionInfo));
        device.frames(1);
        assertTrue(count(ObjCrystal.class) >= mission.mSuccessCrystalNum);
        // The army outpost's mission, started by its action, pre-empts the running one, not an idle one listed before it.
        ship.awardShieldPowerUp(30 << 16, false);
        flyTo(device, 1700 << 16, 88 << 16);
        flyTo(device, 1700 << 16, 115 << 16);
        device.frames(100);
        MissionManager missions = MissionManager.get();
        Mission outpost = missions.getMissionByEnum(MissionManager.eDestroyArmyOutpost);
        Mission running = missions.getMissionByEnum(MissionManager.eDestroyBarns);
        assertEquals(Arrays.asList(outpost, missions.getMissionByEnum(MissionManager.eWillItBlend), null),
            Arrays.asList(missions.missionsAvailable));
        missions.missionsAvailable[2] = running;
        missions.start(2);
        target = null;
        for (Object o : GameScreen.world.vecObjectList)
            if (target == null && !((GameObj) o).deleted && outpost.isObjOfGoalInterest((GameObj) o))
                target = (GameObj) o;
        missions.onAction(3, target, target.fpPos[0], target.fpPos[1]);
        int numRunning = 0;
        for (int e = 0; e < MissionManager.eNumMissions; e++)
            numRunning += missions.getMissionByEnum(e).status == Mission.eStatusRunning ? 1 : 0;
        assertEquals(1, numRunning);
        assertSame(outpost, missions.getActiveMission());
        assertEquals(Mission.eStatusIdle, running.status);
        // (and a mission that may not be repeated: the army outpost's)
        Mission once = MissionManager.get().getMissionByEnum(MissionManager.eDestroyArmyOutpost);
        assertTrue(!once.mReset && MissionManager.get().grantMission(once.mEnum));
        device.step("pause");
        DataInputStream saved = new DataInputStream(new FileInputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "missions.bin")));
        int numMissions = saved.readInt();
        int[] status = new int[numMissions];
        for (int i = 0; i < numMissions; i++)
            status[i] = saved.readInt();
        saved.close();
        assertEquals(Mission.eStatusSucceeded, status[mission.mEnum]);
        assertEquals(Mission.eStatusSucceeded, status[once.mEnum]);
        device.step("resume");

        // Pause: coming back opens the pause menu; Resume closes it; Back and Menu open it. (The enemies about have
        // worn the ship down: a shield, as a power-up taken on the way gives, keeps it flying meanwhile.)
        ship.awardShieldPowerUp(30 << 16, false);
        String paused = "gameScreen eStateGameplay dialog menuPause";
        assertEquals(paused, Device.screenName());
        device.tap(400, 158);
        device.frames(30);
        assertEquals("gameScreen eStateGameplay", Device.screenName());
        device.key("back");
        assertEquals(paused, Device.screenName());
        device.tap(400, 158);
        device.frames(30);
        device.key("menu");
        assertEquals(paused, Device.screenName());

        // Options and Help open over the game and Back returns to it, still paused.
        int time = game.gameTime;
        device.tap(400, 209);
        device.frames(60);
        assertEquals("screenOptions", Device.screenName());
        device.key("back");
        device.frames(60);
        device.tap(400, 311);
        device.frames(60);
        assertEquals("screenTips", Device.screenName());
        device.key("back");
        device.frames(60);
        assertEquals(paused, Device.screenName());
        assertEquals(time, game.gameTime);

        // End Game asks first: No plays on, Yes ends the game and shows the main menu.
        device.tap(400, 362);
        device.frames(30);
        assertSame(GameApp.gameScreen.screenConfirm, GameScreen.currentDialog);
        device.tap(559, 325);
        device.frames(30);
        assertEquals("gameScreen eStateGameplay", Device.screenName());
        device.tap(26, 33);
        device.frames(30);
        device.tap(400, 362);
        device.frames(30);
        device.tap(239, 325);
        device.frames(100);
        assertEquals("menuMain", Device.screenName());
        assertEquals(GameLogic.eStateNone, game.gameState);

        // The once-only mission stays succeeded: the app loaded again from missions.bin (its missions idle until
        // then, as at a start) and a new game begun (Play, the map's Engage, Touch), it is not offered at the army
        // outpost where it was. A shield keeps the ship up on its way there.
        MissionManager.get().initAchState();
        GameApp.autoLoad();
        device.tap(400, 240);
        device.frames(100);
        device.tap(400, 460);
        device.frames(300);
        device.tap(600, 240);
        device.frames(300);
        assertEquals("gameScreen eStateGameplay", Device.screenName());
        assertEquals(Mission.eStatusSucceeded, once.status);
        GameLogic.player.awardShieldPowerUp(30 << 16, false);
        flyTo(device, 1700 << 16, 88 << 16);
        flyTo(device, 1700 << 16, 115 << 16);
        device.frames(100);
        assertEquals(10, MissionManager.get().currentPlace);
        assertTrue(!Arrays.asList(MissionManager.get().missionsAvailable).contains(once));
        assertEquals("", device.errors.toString());
    }

    /**
     * A person with the claw: hovers over the nearest such thing and taps, again while it slips away; returns what
     * the claw holds.
     */
    private GameObj grab(boolean abductionTarget)
    {
        ObjPlayer ship = GameLogic.player;
        StringBuilder tried = new StringBuilder();
        for (int tries = 0; tries < 8 && ship.grabbedObj == null; tries++)
        {
            GameObj obj = nearest(abductionTarget);
            tried.append(obj == null ? " none/ship@" + (ship.fpPos[0] >> 16) + "," + (ship.fpPos[1] >> 16) + "c" + ship.chainState + "h" + (ship.fpHealth >> 16) : " " + obj.getClass().getSimpleName() + obj.subType + "@" + (obj.fpPos[0] >> 16) + "," + (obj.fpPos[1] >> 16) + "/ship@" + (ship.fpPos[0] >> 16) + "," + (ship.fpPos[1] >> 16));
            if (obj == null)
            {
                flyTo(device, ship.fpPos[0], 88 << 16);
                flyTo(device, ship.fpPos[0] + (60 << 16), 88 << 16);
                continue;
            }
            hoverOver(obj);
            device.tap(400, 240);
            device.frames(30);
            if (ship.grabbedObj == null)
                device.frames(60);
        }
        assertNotNull(tried.toString(), ship.grabbedObj);
        return ship.grabbedObj;
    }

    /**
     * The grabbable object nearest the ship: one that a listed abduct mission wants, or one that is no abduction
     * target at all.
     */
    private static GameObj nearest(boolean abductionTarget)
    {
        ObjPlayer ship = GameLogic.player;
        GameObj best = null;
        for (Object o : GameScreen.world.vecObjectList)
        {
            GameObj obj = (GameObj) o;
            boolean wanted = !abductionTarget && !obj.isAbductionTarget;
            if (abductionTarget && obj.isAbductionTarget)
                for (Mission m : MissionManager.get().missionsAvailable)
                    wanted |= m != null && m.mGoalAction == 1 && m.isObjOfGoalInterest(obj);
            if (wanted && !obj.deleted && obj.canBeGrabbed()
                && (best == null || Math.abs(obj.fpPos[0] - ship.fpPos[0]) < Math.abs(best.fpPos[0] - ship.fpPos[0])))
                best = obj;
        }
        return best;
    }

    private static int count(Class<?> c)
    {
        int n = 0;
        for (Object o : GameScreen.world.vecNewObjects)
            n += c.isInstance(o) ? 1 : 0;
        for (Object o : GameScreen.world.vecObjectList)
            n += c.isInstance(o) && !((GameObj) o).deleted ? 1 : 0;
        return n;
    }

    /** A person on the touch stick: brings the ship to rest with its claw's reach just above the object. */
    private void hoverOver(GameObj obj)
    {
        ObjPlayer ship = GameLogic.player;
        // over the rooftops first, then down to it
        if (Math.abs(obj.fpPos[0] - ship.fpPos[0]) > (4 << 16))
        {
            flyTo(device, ship.fpPos[0], 88 << 16);
            flyTo(device, obj.fpPos[0], 88 << 16);
        }
        for (int tries = 0; tries < 3; tries++)
        {
            flyTo(device, obj.fpPos[0], obj.fpPos[1] - (14 << 16));
            device.frames(20);
            if (Math.abs(obj.fpPos[0] - ship.fpPos[0]) < (1 << 16) && Math.abs(ship.fpVel[0]) < (1 << 14))
                return;
        }
    }

    /** A first start's first game, Play then Touch, with the same dice each run: the people, animals and enemies come the same way. */
    static void startTouchGame(Device device)
    {
        device.firstStartToMainMenu();
        device.tap(400, 240);
        device.frames(300);
        GameLogic.random.setSeed(1);
        device.tap(600, 240);
        device.frames(300);
        assertEquals("gameScreen eStateGameplay", Device.screenName());
    }

    /** Drags the stick toward the point, further the further away it is, and lets go there (or when the ship dies). */
    static void flyTo(Device device, int fpX, int fpY)
    {
        ObjPlayer ship = GameLogic.player;
        device.touch(MotionEvent.ACTION_DOWN, 400, 300);
        device.frames(2);
        for (int i = 0; i < 1000 && GameScreen.game.gameState == GameLogic.eStateGameplay; i++)
        {
            int ex = (fpX - ship.fpPos[0]) >> 12;
            int ey = (fpY - ship.fpPos[1]) >> 12;
            if (Math.abs(ex) < 8 && Math.abs(ey) < 8)
                break;
            int dx = Math.max(-40, Math.min(40, ex / 4));
            int dy = Math.max(-40, Math.min(40, ey / 4));
            device.touch(MotionEvent.ACTION_MOVE, 400 + (dx != 0 ? dx : ex < 0 ? -1 : 1), 300 + dy);
            device.frames(2);
        }
        device.touch(MotionEvent.ACTION_UP, 400, 300);
        // the ship comes to rest: only then does a tap work the claw
        for (int i = 0; i < 200 && (Math.abs(ship.fpVel[0]) >= 16 || Math.abs(ship.fpVel[1]) >= 16); i++)
            device.frames(1);
    }
}
