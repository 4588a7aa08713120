/*
 * A one-shot area explosion. spawn() takes a pooled object, records the subtype, position and a
 * uid to exclude, and starts a delay copied from the subtype's data row. Once the delay runs out,
 * the idle update handles every object inside the row's radius in a single pass. For each one it
 * may push the object away from the centre (scaled by its mass), then deals subtype-scaled damage.
 * After the pass it shakes the screen, optionally vibrates, and deletes itself. The delay timer
 * and the excluded uid are the only per-instance state, and saveState/loadState carry exactly
 * those two after the superclass data.
 */
package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.lib.sys.VecMath;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ObjBlastRadius extends GameObj {
    // Types
    public static final int eTypeDefault = 0;
    /**
     * Each subtype value is also a row index into data, so it must match the position of its row
     * in that table.
     */
    public static final int eTypePlayerDeathNormal = 1;
    public static final int eTypePlayerDeathFinal = 2;
    public static final int eTypeTankShell = 3;
    public static final int eTypeRocket = 4;
    public static final int eTypeVehicle = 5;
    public static final int eTypeSmartBomb = 6;
    public static final int eTypeHeliRocketWeak = 7;
    public static final int eTypeRocketWeak = 8;
    public static final int eTypeRocketFighterJet = 9;

    // Data entry indices
    public static final int eDataSpawnDelay = 0;
    /**
     * These are column indices within a data row. Radius, damage and force are 16.16 fixed point.
     * The spawn delay is in the same units as GameApp.fp_deltatime. The vibrate amount is a plain
     * integer handed to vibrateAtPos.
     */
    public static final int eDataRadius = 1;
    public static final int eDataDamage = 2;
    public static final int eDataForce = 3;
    public static final int eDataVibrateAmount = 4; // 0 for no vibration

    // Data
    public static final int cfpGlobalPlayerDamageScale = FixedPoint.stringToFP("0.5");
    /**
     * Class-0 objects take half the table damage and every other class takes four times it. Force
     * on anything that is not the player is multiplied by six after dividing by mass.
     */
    public static final int cfpGlobalObjDamageScale = FixedPoint.stringToFP("4");
    public static final int cfpNonPlayerExtraForceScale = FixedPoint.stringToFP("6");
    /**
     * One row per subtype. Every row uses a delay of 4096, which is 1/16 of a fixed-point unit.
     * Adding a subtype means adding a constant and a row at the same index.
     */
    public static int data[][] = {
            // eTypeDefault
            { 4096, FixedPoint.stringToFP("11") /*fpRadius*/,
                    FixedPoint.stringToFP("128") /*fpDamage*/, FixedPoint.stringToFP("1024") /*fpForce*/, 150 },

            // eTypePlayerDeathNormal
            { 4096, FixedPoint.stringToFP("20") /*fpRadius*/,
                    FixedPoint.stringToFP("512") /*fpDamage*/, FixedPoint.stringToFP("2048") /*fpForce*/, 400 },

            // eTypePlayerDeathFinal
            { 4096, FixedPoint.stringToFP("40") /*fpRadius*/,
                    FixedPoint.stringToFP("1024") /*fpDamage*/, FixedPoint.stringToFP("2048") /*fpForce*/, 500 },

            // eTypeTankShell
            { 4096, FixedPoint.stringToFP("8") /*fpRadius*/,
                    FixedPoint.stringToFP("128") /*fpDamage*/, FixedPoint.stringToFP("1024") /*fpForce*/, 200 },

            // eTypeRocket
            { 4096, FixedPoint.stringToFP("6") /*fpRadius*/,
                    FixedPoint.stringToFP("128") /*fpDamage*/, FixedPoint.stringToFP("512") /*fpForce*/, 200 },

            // eTypeVehicle
            { 4096, FixedPoint.stringToFP("9") /*fpRadius*/,
                    FixedPoint.stringToFP("128") /*fpDamage*/, FixedPoint.stringToFP("1024") /*fpForce*/, 100 },

            // eTypeSmartBomb
            { 4096, FixedPoint.stringToFP("40") /*fpRadius*/,
                    FixedPoint.stringToFP("1024") /*fpDamage*/, FixedPoint.stringToFP("2048") /*fpForce*/, 500 },

            // eTypeHeliRocketWeak
            { 4096, FixedPoint.stringToFP("6") /*fpRadius*/,
                    FixedPoint.stringToFP("89") /*fpDamage*/, FixedPoint.stringToFP("512") /*fpForce*/, 200 },

            // eTypeRocketWeak
            { 4096, FixedPoint.stringToFP("6") /*fpRadius*/,
                    FixedPoint.stringToFP("100") /*fpDamage*/, FixedPoint.stringToFP("512") /*fpForce*/, 200 },

            // eTypeRocketFighterJet
            { 4096, FixedPoint.stringToFP("6") /*fpRadius*/,
                    FixedPoint.stringToFP("64") /*fpDamage*/, FixedPoint.stringToFP("512") /*fpForce*/, 200 },

    };

    // Other
    public static int tempPos[] = new int[2];
    /**
     * Static scratch vectors shared by all instances and overwritten per object. They hold no
     * value between calls.
     */
    public static int tempPos2[] = new int[2];

    // General
    public int fpSpawnDelayTimer;
    /**
     * An object whose uid equals this value is skipped, for example the object that caused the
     * explosion.
     */
    public int ignoreObjID;

    public ObjBlastRadius() {
    }

    public void reset() {
        super.reset();
        // Clearing the timer stops a pooled object from inheriting a leftover delay; spawn() sets
        // the real one afterwards.
        fpSpawnDelayTimer = 0;
    }

    /**
     * initNewObj runs before the fields are set, so ignoreObjID and the delay here override
     * whatever the pooled object held.
     */
    public static ObjBlastRadius spawn(int subType, int[] fpPos, int _ignoreObjID) {
        ObjBlastRadius obj = (ObjBlastRadius) world.allocateGameObj(5);
        obj.initNewObj(fpPos, null, subType);
        obj.ignoreObjID = _ignoreObjID;
        obj.fpSpawnDelayTimer = data[subType][eDataSpawnDelay];
        return obj;
    }

    public void initNewObj() {
        objType = 5;
        animSet = -1;
        animState = 0;
        initExtents(false);
        setAIState(2);
    }

    protected void aiUpdateStateIdle() {
        int dt = GameApp.fp_deltatime;

        // While the delay runs, the timer counts down and is clamped at zero, and nothing else
        // happens this frame. Blast effects start on the first update after it reaches zero.
        if(fpSpawnDelayTimer > 0) {
            fpSpawnDelayTimer -= dt;
            fpSpawnDelayTimer = fpSpawnDelayTimer > 0 ? fpSpawnDelayTimer : 0;
            return;
        }

        int table[] = data[subType];
        // foundObjList is filled up to numObj. Entries beyond that are stale and must not be read.
        int numObj = world.gatherObjectsInRange(foundObjList, fpPos, table[eDataRadius], -1);

        for(int i = 0; i < numObj; i++) {
            GameObj obj = foundObjList[i];
            CollBody cb = obj.collBody;

            if(obj.uid == ignoreObjID)
                continue;

            obj.wakeFromRest();
            int[] fpObjPos = cb.primRough.p0; // centre of the rough collision primitive
            tempPos[0] = fpObjPos[0] - fpPos[0];
            tempPos[1] = fpObjPos[1] - fpPos[1];
            int fpDistToObjCentre = VecMath.len2d(tempPos);

            // Apply force
            boolean canApplyForce = (obj.collideType != 2);
            // Force is skipped for collideType 2, for the player during a crash, and for a dying
            // helicopter. Damage still applies to all of them.
            if(obj == game.player && game.player.crashState != ObjPlayer.eCrashNone) canApplyForce = false;
            if(obj.objType == 8 && ((ObjHelicopter)obj).dying) canApplyForce = false;

            if(canApplyForce) {
                int fpForceAmount = table[eDataForce];
                // This is a fixed-point divide by mass. Example: default force 1024.0 on mass 2.0
                // gives 512.0, and a non-player then gets 512 × 6 = 3072.0.
                fpForceAmount = (int)((((long)fpForceAmount) << 16) / obj.fpMass);
                if(obj != game.player)
                    fpForceAmount = (int)((((long)fpForceAmount)*(long)cfpNonPlayerExtraForceScale) >> 16);
                tempPos[0] = fpObjPos[0] - fpPos[0];
                tempPos[1] = fpObjPos[1] - fpPos[1];
                // The direction is the normalised vector from the blast centre to the object's
                // rough-collision centre, so closer objects are not pushed harder.
                VecMath.norm2d(tempPos, tempPos);
                tempPos[0] = (int)((((long)tempPos[0]) * ((long)fpForceAmount)) >> 16);
                tempPos[1] = (int)((((long)tempPos[1]) * ((long)fpForceAmount)) >> 16);

                // The force is applied at a point jittered up to ±1 unit horizontally and 0–1 unit
                // vertically, which also adds spin.
                tempPos2[0] = fpPos[0] + game.randRange(-65536, 65536);
                tempPos2[1] = fpPos[1] + game.randRange(0, 65536);
                obj.applyForce(tempPos, tempPos2);
            }

            // Inflict damage
            int fpDamage = table[eDataDamage];

            // Example with default damage 128.0: a class-0 object takes 64.0 and any other takes
            // 512.0.
            if(obj.objClass == 0)
                fpDamage = (int)((((long)fpDamage) * ((long)cfpGlobalPlayerDamageScale)) >> 16);
            else
                fpDamage = (int)((((long)fpDamage) * ((long)cfpGlobalObjDamageScale)) >> 16);

            // Player-death and smart-bomb blasts set the instant-destruction flag before damage,
            // so inflictPointDamage sees it on this hit.
            if(subType == eTypePlayerDeathNormal || subType == eTypePlayerDeathFinal
                    || subType == eTypeSmartBomb)
                obj.instantDestructionHit = true;

            obj.inflictPointDamage(fpDamage, false, false, true, obj.fpPos);

            if(subType == eTypeSmartBomb) {
                // Rolls above 5 give a large explosion, the rest a small one. The effect scale
                // falls between 1.0 and 1.5.
                int r = game.randRange(0, 10);
                int fx = r > 5 ? Effects.ePresetLargeExplosion : Effects.ePresetSmallExplosion;
                GameScreen.effects.create(fx, 1, obj.fpPos,
                        game.randRange(65536, 98304));
            }

            if(obj.objClass == 0)
                    GameSoundManager.soldierSuccess(null);
        }

        // Shake and vibration happen once per blast, even when no object was in range.
        game.requestScreenShake(65536);

        int vibrateAmount = data[subType][eDataVibrateAmount];
        if(vibrateAmount > 0)
            game.vibrateAtPos(fpPos, vibrateAmount);

        // Deleting right after the pass keeps the blast from hitting the same objects on later
        // frames.
        requestDelete();
    }

    public void saveState(DataOutputStream outputStream) throws IOException {
        super.saveState(outputStream);
        // The write order must match loadState: timer first, then the ignored uid.
        outputStream.writeInt(fpSpawnDelayTimer);
        outputStream.writeInt(ignoreObjID);
    }

    public void loadState(DataInputStream inputStream) throws IOException {
        super.loadState(inputStream);
        fpSpawnDelayTimer = inputStream.readInt();
        ignoreObjID = inputStream.readInt();
    }
}
