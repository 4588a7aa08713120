package com.elvalia.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * One mission of MissionManager: what has to be done (goal action on a filtered set of objects),
 * where (goal places and optional regions), how it is noticed (detect types) and its reward.
 *
 * Object filters are bit masks: a type mask tests 1 << objType, a class mask 1 << objClass and a
 * sub-type mask 1 << subType; -1 matches everything. Place masks test 1 << place, with place 14
 * meaning "outside every place rectangle".
 *
 * status: 2 idle (may be listed and started), 3 running, 4 succeeded, 5 failed.
 */
public class Mission
{
    public static final int eStatusIdle         = 2;
    public static final int eStatusRunning      = 3;
    public static final int eStatusSucceeded    = 4;
    public static final int eStatusFailed       = 5;

    /**
     * A finished mission waits this long (16.16 seconds of spawner time) before checkForRestart
     * makes it idle again.
     */
    public static final int cfpRestartDelay     = 20 << 16;

    /**
     * Places whose x ranges lie closer than this count as neighbours.
     */
    public static final int cfpNeighbourGap     = 200 << 16;

    public static final int cNumPlaces          = 15;
    public static final int cPlaceAnywhere      = 14;

    // definition
    public int mEnum;
    public int mType;
    public int mPriority;
    public int mGoalAction;
    public int mNumGoals;
    public long mGoalObjTypes;
    public long mGoalObjSubClasses;
    public long mGoalObjSubTypes;
    public int mfpGoalTimeLimit;
    public int mGoalPlace;
    public long mGoalObjTypesInClaw;
    public long mGoalObjSubClassesInClaw;
    public long mGoalObjSubTypesInClaw;
    public boolean mFailOnThingInClawDestruction;
    public int mDetectTypes;
    public int[][] mSpecificRegions;
    public int mCompletionPoints;
    public boolean mReset;
    public int[] mIndicatorAnimsets;
    public int mRequiredScore;
    public int mTextID;
    public int mSuccessCrystalType;
    public int mSuccessCrystalNum;

    // state
    public int status;
    public int numTimesAttempted;
    public int fpGoalTimer;
    public int goalNumberCounter;
    public int totalNumGoals;
    public long lfpStopTime;

    public Vector spawnersOfInterest = new Vector();

    private static final int[] cDefaultAnimsets = {3};

    public Mission(int _enum, int _type, int _priority, int _goalAction, int _numGoals,
            long _goalObjTypes, long _goalObjSubClasses, long _goalObjSubTypes, int _fpGoalTimeLimit,
            int _goalPlace, long _goalObjTypesInClaw, long _goalObjSubClassesInClaw,
            long _goalObjSubTypesInClaw, boolean _failOnThingInClawDestruction, int _detectTypes,
            int[][] _specificRegions, int _completionPoints, boolean _reset, int[] _indicatorAnimsets,
            int _requiredScore, int _textID, int _successCrystalType, int _successCrystalNum)
    {
        mEnum = _enum;
        mType = _type;
        mPriority = _priority;
        mGoalAction = _goalAction;
        mNumGoals = _numGoals;
        mGoalObjTypes = _goalObjTypes;
        mGoalObjSubClasses = _goalObjSubClasses;
        mGoalObjSubTypes = _goalObjSubTypes;
        mfpGoalTimeLimit = _fpGoalTimeLimit;
        mGoalPlace = _goalPlace;
        mGoalObjTypesInClaw = _goalObjTypesInClaw;
        mGoalObjSubClassesInClaw = _goalObjSubClassesInClaw;
        mGoalObjSubTypesInClaw = _goalObjSubTypesInClaw;
        mFailOnThingInClawDestruction = _failOnThingInClawDestruction;
        mDetectTypes = _detectTypes;
        mSpecificRegions = _specificRegions;
        mCompletionPoints = _completionPoints;
        mReset = _reset;
        mIndicatorAnimsets = _indicatorAnimsets;
        mRequiredScore = _requiredScore;
        mTextID = _textID;
        mSuccessCrystalType = _successCrystalType;
        mSuccessCrystalNum = _successCrystalNum;

        status = eStatusIdle;
        numTimesAttempted = 0;
        reset();
    }

    /**
     * Per-game reset: every mission starts a new game with no progress and no spawners, and idle,
     * but for a succeeded one that may not be repeated (mReset false), which stays succeeded.
     */
    public void reset()
    {
        if (status != eStatusSucceeded || mReset)
            status = eStatusIdle;
        fpGoalTimer = 0;
        goalNumberCounter = 0;
        totalNumGoals = 0;
        lfpStopTime = 0;

        for (int i = 0; i < spawnersOfInterest.size(); ++i)
        {
            Spawner s = (Spawner)spawnersOfInterest.elementAt(i);
            s.missionsInterestedInMe.removeElement(this);
        }
        spawnersOfInterest.removeAllElements();
    }

    //////////////////////////////////////////////////
    // PLACES
    //////////////////////////////////////////////////

    public static int getAnywhereFlags()
    {
        return (1 << cNumPlaces) - 1;
    }

    /**
     * Places whose rectangles lie within cfpNeighbourGap of the given place along x. Place 14 and
     * unset rectangles have no neighbours.
     */
    public static int getNeighbouringPlaces(int place)
    {
        if (place < 0 || place >= cPlaceAnywhere)
            return 0;

        int[][] areas = MissionManager.get().cfpAreasTopLeftBottomRight;
        int[] a = areas[place];
        int flags = 0;
        for (int i = 0; i < areas.length; ++i)
        {
            int[] b = areas[i];
            if (i == place || (b[0] == 0 && b[2] == 0))
                continue;
            if (b[0] - cfpNeighbourGap <= a[2] && b[2] + cfpNeighbourGap >= a[0])
                flags |= (1 << i);
        }
        return flags;
    }

    public boolean isGoalPlace(int place)
    {
        if (place < 0 || place >= cNumPlaces)
            return false;
        return (mGoalPlace & (1 << place)) != 0;
    }

    /**
     * Regions are {left, top, right, bottom}, -1 leaving that side open. No regions means
     * everywhere.
     */
    public boolean isInSpecificRegion(int fpPosX, int fpPosY)
    {
        if (mSpecificRegions == null)
            return true;

        for (int i = 0; i < mSpecificRegions.length; ++i)
        {
            int[] r = mSpecificRegions[i];
            if ((r[0] == -1 || fpPosX >= r[0]) && (r[1] == -1 || fpPosY >= r[1]) &&
                (r[2] == -1 || fpPosX <= r[2]) && (r[3] == -1 || fpPosY <= r[3]))
            {
                return true;
            }
        }
        return false;
    }

    public boolean checkIfPlayerInArea()
    {
        int[] pos = GameLogic.player.fpPos;
        return isGoalPlace(MissionManager.get().getPlaceFromPos(pos[0], pos[1])) &&
            isInSpecificRegion(pos[0], pos[1]);
    }

    public boolean isMissionDoableHereAndNow()
    {
        if (status != eStatusIdle)
            return false;
        if (GameScreen.game.gameState != GameLogic.eStateGameplay)
            return false;
        if (GameScreen.game.playerScore < mRequiredScore)
            return false;
        // "destroy them all" missions need something left to destroy
        if (mNumGoals < 0 && spawnersOfInterest.size() == 0)
            return false;
        return true;
    }

    //////////////////////////////////////////////////
    // OBJECT FILTERS
    //////////////////////////////////////////////////

    private static boolean matches(long flags, int value)
    {
        if (flags == -1)
            return true;
        if (value < 0 || value > 63)
            return false;
        return (flags & (1L << value)) != 0;
    }

    public boolean isObjOfGoalInterest(GameObj obj)
    {
        return matches(mGoalObjTypes, obj.objType) && matches(mGoalObjSubClasses, obj.objClass) &&
            matches(mGoalObjSubTypes, obj.subType);
    }

    public boolean isObjOfThingInClawInterest(GameObj obj)
    {
        if (obj == null || mGoalObjTypesInClaw == -1)
            return false;
        return matches(mGoalObjTypesInClaw, obj.objType) && matches(mGoalObjSubClassesInClaw, obj.objClass) &&
            matches(mGoalObjSubTypesInClaw, obj.subType);
    }

    /**
     * An object lists the mission if it is one of its goals or the thing it wants in the claw.
     * Missions with no goal filter at all (goal action -1) are never listed by objects.
     */
    public boolean checkIfObjIsOfInterest(GameObj obj)
    {
        if (mGoalAction == -1)
            return false;
        return isObjOfGoalInterest(obj) || isObjOfThingInClawInterest(obj);
    }

    public boolean isInterestedInSpawn(int objClass, int objSubType)
    {
        if (mGoalAction == -1 || mGoalObjSubClasses == -1)
            return false;
        return matches(mGoalObjSubClasses, objClass) && matches(mGoalObjSubTypes, objSubType);
    }

    /**
     * Only spawners lying in one of the goal places (and regions) are of interest.
     */
    public void registerInterestInSpawner(Spawner s)
    {
        int place = MissionManager.get().getPlaceFromPos(s.fpPos[0], s.fpPos[1]);
        if (!isGoalPlace(place) || !isInSpecificRegion(s.fpPos[0], s.fpPos[1]))
            return;
        if (spawnersOfInterest.contains(s))
            return;
        spawnersOfInterest.addElement(s);
        s.registerInterest(this);
    }

    /**
     * Drops spawners that can never produce anything again.
     */
    public void revisitInterestInSpawners()
    {
        for (int i = spawnersOfInterest.size() - 1; i >= 0; --i)
        {
            Spawner s = (Spawner)spawnersOfInterest.elementAt(i);
            if (s.state == Spawner.eStateDead)
            {
                spawnersOfInterest.removeElementAt(i);
                s.missionsInterestedInMe.removeElement(this);
            }
        }
    }

    //////////////////////////////////////////////////
    // RUNNING
    //////////////////////////////////////////////////

    public int getTotalNumGoals()
    {
        return totalNumGoals;
    }

    public void start()
    {
        status = eStatusRunning;
        ++numTimesAttempted;
        fpGoalTimer = 0;
        goalNumberCounter = 0;

        // a negative count means every spawner of interest, at least -mNumGoals when none is known
        if (mNumGoals < 0)
            totalNumGoals = (spawnersOfInterest.size() > 0) ? spawnersOfInterest.size() : -mNumGoals;
        else
            totalNumGoals = mNumGoals;

        if (mGoalAction == 1)
            GameScreen.game.setForcedAbduction(mGoalObjSubClasses, true);
        else if (mGoalAction >= 0)
            GameScreen.game.setForcedKill(mGoalObjSubClasses, mGoalObjSubTypes, true);

        MissionManager.get().displayMissionActivity("MISSION: " + MissionManager.getName(mEnum));
        showInfo();
    }

    public void showInfo()
    {
        int action = (mGoalAction >= 0 && mGoalAction <= 3) ? mGoalAction : 3;
        int[] animsets = (mIndicatorAnimsets != null && mIndicatorAnimsets.length > 0) ? mIndicatorAnimsets : cDefaultAnimsets;
        GameScreen.showMissionInfo(animsets, action, (mfpGoalTimeLimit - fpGoalTimer) >> 16);
    }

    public void process()
    {
        if (status != eStatusRunning)
            return;

        fpGoalTimer += GameApp.fp_deltatime;

        if (totalNumGoals > 0 && goalNumberCounter >= totalNumGoals)
        {
            stopSuccess();
            return;
        }

        if (mType == 1 && fpGoalTimer >= mfpGoalTimeLimit)
        {
            // a mission with nothing to count is one of holding out until the time is up
            if (totalNumGoals == 0)
                stopSuccess();
            else
                stopFailure();
        }
    }

    /**
     * Returns true when an idle mission wants to be started by this action; a running mission
     * counts the action itself. With onlyIfRunning set, idle missions are left alone.
     */
    public boolean onAction(int actionType, GameObj actionObj, int actionPlace, boolean onlyIfRunning)
    {
        if (actionType != mGoalAction || actionObj == null)
            return false;
        if (!isObjOfGoalInterest(actionObj))
            return false;
        if (!isGoalPlace(actionPlace))
            return false;
        if (!isInSpecificRegion(actionObj.fpPos[0], actionObj.fpPos[1]))
            return false;
        if (!isClawConditionMet())
            return false;

        if (status == eStatusRunning)
        {
            onGoalStep();
            return false;
        }

        if (onlyIfRunning)
            return false;

        return isMissionDoableHereAndNow();
    }

    /**
     * Missions that name a thing for the claw only count actions while the player holds it, or
     * has just let go of it.
     */
    private boolean isClawConditionMet()
    {
        if (mGoalObjTypesInClaw == -1)
            return true;
        ObjPlayer p = GameLogic.player;
        return isObjOfThingInClawInterest(p.grabbedObj) || isObjOfThingInClawInterest(p.lastGrabbedObj);
    }

    public void onGoalStep()
    {
        if (status != eStatusRunning)
            return;

        ++goalNumberCounter;
        if (goalNumberCounter >= totalNumGoals)
            stopSuccess();
        else
            MissionManager.get().displayMissionActivity(goalNumberCounter + " OF " + totalNumGoals);
    }

    private void clearForcedTargets()
    {
        if (mGoalAction == 1)
            GameScreen.game.setForcedAbduction(mGoalObjSubClasses, false);
        else if (mGoalAction >= 0)
            GameScreen.game.setForcedKill(mGoalObjSubClasses, mGoalObjSubTypes, false);
    }

    public void stopSuccess()
    {
        boolean wasRunning = (status == eStatusRunning);
        status = eStatusSucceeded;
        lfpStopTime = Spawner.manager.lfpTime;
        if (wasRunning)
            clearForcedTargets();

        if (!MissionManager.isSettingStartPoint)
        {
            MissionManager.get().displayMissionActivity("MISSION COMPLETE!");
            GameLogic.player.awardPointsOnly(mCompletionPoints);
        }
        MissionManager.get().onMissionSuccess(this);
    }

    public void stopFailure()
    {
        status = eStatusFailed;
        lfpStopTime = Spawner.manager.lfpTime;
        clearForcedTargets();
        MissionManager.get().displayMissionActivity("MISSION FAILED!");
        MissionManager.get().onMissionFailure(this);
    }

    /**
     * Makes room for a mission of higher priority: back to idle, no failure.
     */
    public void stopWithoutPrejudice()
    {
        if (status == eStatusRunning)
            clearForcedTargets();
        status = eStatusIdle;
        fpGoalTimer = 0;
        goalNumberCounter = 0;
        MissionManager.get().onMissionStoppage(this);
    }

    public void onPlayerDeath()
    {
        stopFailure();
    }

    /**
     * Called for a running mission when the player has gone to a place that is neither a goal
     * place nor next to one.
     */
    public void onPlaceChange()
    {
        if (status == eStatusRunning)
            stopFailure();
    }

    /**
     * Failed missions, and succeeded ones that may be repeated, become idle again once
     * cfpRestartDelay has passed.
     */
    public void checkForRestart()
    {
        if (status == eStatusFailed || (status == eStatusSucceeded && mReset))
        {
            if (Spawner.manager.lfpTime - lfpStopTime >= cfpRestartDelay)
            {
                status = eStatusIdle;
                fpGoalTimer = 0;
                goalNumberCounter = 0;
            }
        }
    }

    //////////////////////////////////////////////////
    // SAVING
    //////////////////////////////////////////////////

    public void saveState(DataOutputStream os) throws IOException
    {
        os.writeInt(status);
        os.writeInt(numTimesAttempted);
        os.writeInt(fpGoalTimer);
        os.writeInt(goalNumberCounter);
        os.writeInt(totalNumGoals);
        os.writeLong(lfpStopTime);
        int n = spawnersOfInterest.size();
        os.writeInt(n);
        for (int i = 0; i < n; ++i)
            os.writeInt(((Spawner)spawnersOfInterest.elementAt(i)).index);
    }

    /**
     * Spawners are resolved through Spawner.manager, so they must have been loaded first. The
     * spawners get their interest back here, as Spawner.loadState does not store it.
     */
    public void loadState(DataInputStream is) throws IOException
    {
        status = is.readInt();
        numTimesAttempted = is.readInt();
        fpGoalTimer = is.readInt();
        goalNumberCounter = is.readInt();
        totalNumGoals = is.readInt();
        lfpStopTime = is.readLong();

        for (int i = 0; i < spawnersOfInterest.size(); ++i)
            ((Spawner)spawnersOfInterest.elementAt(i)).missionsInterestedInMe.removeElement(this);
        spawnersOfInterest.removeAllElements();

        int n = is.readInt();
        for (int i = 0; i < n; ++i)
        {
            Spawner s = Spawner.manager.getSpawnerByIndex(is.readInt());
            if (s != null)
            {
                spawnersOfInterest.addElement(s);
                s.registerInterest(this);
            }
        }
    }
}
