/*
 * A civilian human. It picks a random look and gender, sets up common human behaviour with health,
 * points, speeds and grab values, and plays voice lines on spotting, grabbing and evading. Subtype
 * 1 and enableTempAbductable switch it to the low-priority-to-kill, abductable configuration, and
 * disableTempAbductable restores the normal health and priority.
 */
package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;

public class ObjCivilian extends ObjHuman {
    // Data
    public static final int cfpHealthNormal = 196608;
    public static final int cHealthPerc = 2;
    public static final int cPointsNormal = 50;

    public static final int cfpWalkSpeedMin = FixedPoint.stringToFP("4");
    public static final int cfpWalkSpeedMax = FixedPoint.stringToFP("5");
    public static final int cfpRunSpeedMin = FixedPoint.stringToFP("10");
    public static final int cfpRunSpeedMax = FixedPoint.stringToFP("12");
    public static final int cfpWanderRange = FixedPoint.stringToFP("16");

    public static final int cfpMinSpottingDistance = FixedPoint.stringToFP("30");
    public static final int cfpMaxSpottingDistance = FixedPoint.stringToFP("35");
    public static final int cfpClawRangeForEvadeScream = FixedPoint.stringToFP("10");

    public static final int cfpHealthAbduct = FixedPoint.stringToFP("40");

    /**
     * cAnimSets and cGenders are parallel arrays, so they must stay the same length and order.
     */
    public static final int[] cAnimSets = { 3, 125, 126, 127, 78, 128, 129, 130, 131, 132 };
    public static final boolean[] cGenders = { true, true, true, true, true, false, false, false, false, false };
    public static final String strAbduct = getFullAbductString("CIVILIAN");

    public ObjCivilian() {
    }

    public void reset() {
        super.reset();
    }

    public void initNewObj() {
        int genderType = game.randRange(0, cAnimSets.length-1);
        int initAnimSet = cAnimSets[genderType];
        isMale = cGenders[genderType];
        // Subtype 1 gets 40.0 health and the values 0 and 7 for the last two arguments. Other
        // subtypes get 3.0 health, -1 and 2. These match the values enable/disableTempAbductable
        // apply.
        initHumanCommon(initAnimSet, 2, 3, 50/*cPointsNormal*/,
                subType == 1 ? cfpHealthAbduct : cfpHealthNormal,
                cHealthPerc,
                cfpWanderRange,
                game.randRange(cfpWalkSpeedMin, cfpWalkSpeedMax),
                game.randRange(cfpRunSpeedMin, cfpRunSpeedMax),
                subType != 1 ? -1 : 0,
                subType == 1 ? 7 : 2);
    }

    public String getAbductString() {
        return strAbduct;
    }

    // play the spotting sound when the player approaches from either side
    protected void aiUpdateStateWander() {
        // Example: civilian at x=100 and player at x=68 gives 32, inside the 30–35 band, so moving
        // right plays the sound. The check runs on every wander update.
        int distToPlayer = fpPos[0] - game.player.fpPos[0];
        if(distToPlayer > cfpMinSpottingDistance && distToPlayer < cfpMaxSpottingDistance
                && game.player.fpVel[0] > 0) {
            GameSoundManager.civilianSpotting(this);
        } else if(distToPlayer < -cfpMinSpottingDistance && distToPlayer > -cfpMaxSpottingDistance
                && game.player.fpVel[0] < 0) {
            GameSoundManager.civilianSpotting(this);
        }
        super.aiUpdateStateWander();
    }

    protected void aiGotoStateGrabbed() {
        GameSoundManager.sfxPlayObject(this, isMale ? game.randRange(96, 97)
                : game.randRange(108, 109));
        super.aiGotoStateGrabbed();
    }

    protected void aiGotoStateDropped() {
        super.aiGotoStateDropped();
    }

    protected void aiGotoStateWander() {
        super.aiGotoStateWander();
    }

    protected void aiGotoStateEvade() {
        // A player claw within 10 units picks the close-range variant of the running sound.
        boolean incloseblastrange = isInsideRangeOfPoint(game.player.fpPosClaw, cfpClawRangeForEvadeScream);
        GameSoundManager.civilianRunning(this, incloseblastrange);
        super.aiGotoStateEvade();
    }

    public void enableTempAbductable() {
        // This mirrors subtype 1 at runtime. disableTempAbductable restores health and priority
        // but leaves the abduction target as set here.
        fpHealthForKilling = cfpHealthAbduct;
        grabPriority = 7;
        setAbductionTarget(0);
    }

    public void disableTempAbductable() {
        fpHealthForKilling = cfpHealthNormal;
        grabPriority = 2;
    }
}
