/*
 * Keeps the catalogue of all 41 missions and decides, once per frame, which of them fill the three
 * "available" slots, which one is running, and what happens when one ends. Each frame, process()
 * runs the active mission, empties the slots whose mission is not running, refills them from
 * missions tied to the player's current place, and starts missions that need no triggering action.
 * It then recomputes the place and reacts to a change. Game events flow in through onAction,
 * onClawGrab and onPlayerDeath, and mission outcomes come back through onMissionSuccess,
 * onMissionFailure and onMissionStoppage. These clear the slot and award crystals, score bonuses
 * and power-ups. Save and load write the same fields in the same order, and AbducteeManager's
 * state is appended after them.
 */
package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.platform.system.SoundBank;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * A single instance, reached through get(), owns every Mission object. The slot arrays, active
 * index and timers below are shared by all methods and are read back by mission callbacks through
 * the same instance.
 */
public class MissionManager
{
    /**
     * Number of slots in missionsAvailable, and so the most missions that can be offered at once.
     */
    public static final int cMaxMissionsInStack = 3;
    
    /**
     * Capacity of each per-place row in missionsInPlace. reset and loadState throw
     * ArrayIndexOutOfBoundsException if more than 20 missions name the same place as a goal.
     */
    public static final int cMaxMissionsPerPlace = 20;
    
    
    /**
     * Column indices into each row of cMissionBonusTable.
     */
    public final static int eMissionBonusTriggeredAfter = 0;
    public final static int eMissionBonusPointsMult     = 1;
    public final static int eMissionBonusDuration       = 2;
    public final static int eMissionBonusPowerupType    = 3;

    /**
     * Each row fires when numMissionsCompleted equals its first column. For example, after the 6th
     * success the second row sets missionBonusMultiplier to 3 and fpMissionBonusTimer to 10<<16,
     * which is 10 seconds in the 16.16 fixed point used by the timers here. Every row has power-up
     * type 2, which onMissionSuccess maps to the "ULTIMATE POWER!" shield award. Past 27
     * completions no row matches, so no further bonus is given.
     */
    public final static int[][] cMissionBonusTable = 
    {
    // [eMissionBonusTriggeredAfter] [eMissionBonusPointsMult] [eMissionBonusDuration] [eMissionBonusPowerupType]
        {3, 2, 10<<16, 2},
        {6, 3, 10<<16, 2},
        {9, 4, 10<<16, 2},
        {12, 5, 10<<16, 2},
        {15, 6, 10<<16, 2},
        {18, 7, 10<<16, 2},
        {21, 8, 10<<16, 2},
        {24, 9, 10<<16, 2},
        {27, 10, 10<<16, 2},
    };
    
    /**
     * Minimum gap, in whole seconds, between repeats of the SAMS power-down reminder. Because
     * process tests "greater than", the reminder actually appears every 6 seconds.
     */
    public static final int cSamDisplayInterval = 5;
    
    /**
     * Indexed by the mission enum constants. eNumMissions is a compile-time constant, so using it
     * here, above its declaration, is legal. The constructor fills every index from 0 to 40.
     */
    public Mission[] mMissions = new Mission[eNumMissions];

    /**
     * Created lazily by get(). The static animset and area arrays declared further down are
     * already initialised by then, because the constructor only runs after class initialisation
     * completes.
     */
    private static MissionManager instance = null;
    
    /**
     * Fourteen place rectangles, each stored as {minX, minY, maxX, maxY} in fixed point. The
     * bounds are inclusive, in the order getPlaceFromPos tests them. reset zeroes them and
     * loadState reads them back from the save.
     */
    public int[][] cfpAreasTopLeftBottomRight = new int[14][4];
    
    /**
     * Fifteen entries: one per rectangle in cfpAreasTopLeftBottomRight, plus index 14 for
     * positions outside every rectangle. Each count tells how many leading entries of the matching
     * missionsInPlace row are filled.
     */
    public int[] numMissionsInPlace = new int[15];  //Places (REGION_1 - ANYWHERE)
    /**
     * Missions grouped by goal place, rebuilt by reset and loadState from Mission.isGoalPlace. A
     * mission with several goal places appears in several rows, and unused entries stay null.
     */
    public Mission[][] missionsInPlace = new Mission[15][cMaxMissionsPerPlace]; //Places (REGION_1 - ANYWHERE)
    
    /**
     * Slots for missions offered to the player. A null entry is free. activeMissionIndex, when not
     * -1, is an index into this array, not a mission enum.
     */
    public Mission[] missionsAvailable = new Mission[cMaxMissionsInStack];
    
    /**
     * Scratch buffer holding each slot's mission enum, or -1 for an empty slot. It is used only to
     * write the slots to a save and read them back.
     */
    public int[] missionsAvailableIndices = new int[cMaxMissionsInStack];
    
    /**
     * Slot index of the running mission, or -1 when none runs. Every start path sets it through
     * start(int), and the success, failure and stoppage handlers set it back to -1.
     */
    public int activeMissionIndex;
    
    /**
     * Place index from getPlaceFromPos, or -1 before the first frame after reset. process compares
     * it with previousPlace to detect a change of place.
     */
    public int currentPlace = -1;
    public int previousPlace = -1;
    
    /**
     * Counts successes outside setStartPoint. It is matched against the first column of
     * cMissionBonusTable.
     */
    public int numMissionsCompleted = 0;

    /**
     * Score multiplier from the latest bonus row. process drops it back to 1 one frame after
     * fpMissionBonusTimer goes negative.
     */
    public int missionBonusMultiplier = 1;    
    public int fpMissionBonusTimer = 0;
    
    /**
     * Time after which checkSAMSPowerDownTime turns the special missile launchers back on. It is
     * compared against fpBrownoutSAMSPowerDownTimer, which grows by the frame delta while
     * shouldCheckSAMSTimer is set.
     */
    public int cfpBrownoutSAMSPowerDownTime = FixedPoint.stringToFP("300");
    public int fpBrownoutSAMSPowerDownTimer = 0;
    /**
     * Last whole second of the SAMS timer seen by process, used so the reminder check runs once
     * per second. Starting at -1 makes second 0 count as a new second.
     */
    private int last_sam_time = -1;
    private int lastSamDisplayTime = 0;
    
    /**
     * Set by the power plant success and cleared by checkPlayerPassedSAMS or
     * checkSAMSPowerDownTime. While it is true, process advances the SAMS timer.
     */
    public boolean shouldCheckSAMSTimer = false;

    /**
     * True while the death zone warning is considered on screen. checkForNearingDeathZone clears
     * it after cfpWarningDisplayInterval (5 seconds) so the warning can be shown again.
     */
    public boolean isDisplayingDeathZoneWarning = false;
    private static final int cfpWarningDisplayInterval = 5<<16;
    private int fpWarningDisplayTimer = 0;


    
    /**
     * Lazy singleton accessor. The first call builds all 41 missions.
     */
    public static MissionManager get()
    {
        if (instance == null) instance = new MissionManager();
        
        return instance;
    }
    
    /**
     * Builds every mission at the array index equal to the enum passed as its first argument.
     * loadState turns saved mEnum values back into missions through getMissionByEnum, so that
     * index and the enum must agree. Most time limits are given either as
     * FixedPoint.stringToFP("n") or as the literal n<<16; for example, 1966080 is 30<<16.
     */
    private MissionManager()
    {
        mMissions[eKillFarmersWithTractor] = new Mission(
                eKillFarmersWithTractor, 
                1, 
                1,
                0,
                5,
                4L,
                512L,
                -1L,
                FixedPoint.stringToFP("30"), //eMissionTimePeriodSec,
                4, 
                16L, 
                8L,
                131072L, 
                true, 
                2,
                null,
                2500, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                animsetFarmers,
                0,
                1207952,
                2,
                1); // Tractor 1st mission

        // 1966080 is 30<<16, the same 30 seconds that neighbouring entries write as
        // FixedPoint.stringToFP("30").
        mMissions[eDestroyBarns] = new Mission(
                eDestroyBarns, 
                1, 
                1,
                3,
                3,
                8L,
                4L,
                131072L,
                1966080, //eMissionTimePeriodSec,
                4, 
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                null,
                2750, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                animsetBarn,
                0,
                1207962,
                2,
                2); //barns
        
        mMissions[eAbductCows] = new Mission(
                eAbductCows, 
                1, 
                1,
                1,
                8,
                4L,
                524288L,
                2L,
                FixedPoint.stringToFP("30"), //eMissionTimePeriodSec,
                4, 
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                null,
                2500, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                animsetCow,
                0,
                1207972,
                2,
                1); //cow
        
        mMissions[eAbductFarmers] = new Mission(
                eAbductFarmers, 
                1, 
                1,
                1,
                6,
                4L,
                512L,
                2L,
                1966080, //eMissionTimePeriodSec,
                4, 
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                null,
                2750, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                animsetFarmers,
                0,
                1207982,
                2,
                1); //farmers
        
        mMissions[eDestroyWindmills] = new Mission(
                eDestroyWindmills, 
                1, 
                1,
                3,
                2,
                8L,
                4L,
                262144L,
                FixedPoint.stringToFP("30"), //eMissionTimePeriodSec,
                4, 
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                null,
                3250, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                animsetWindmill,
                0,
                1207992,
                2,
                1); //windmills
        
        // The only farm-area entry that passes an area table (areaHouses) instead of null.
        mMissions[eDestroyHouses1] = new Mission(
                eDestroyHouses1, 
                1, 
                1,
                3,
                3,
                8L,
                4L,
                50331681L,
                1966080, //eMissionTimePeriodSec,
                4, 
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                areaHouses,
                5000, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                animsetHouse1,
                0,
                1208002,
                2,
                2); //houses

        mMissions[eSquishSheepWithHaybails] = new Mission(
                eSquishSheepWithHaybails, 
                1, 
                1,
                0,
                5,
                4L,
                1048576L,
                -1L,
                1966080, //eMissionTimePeriodSec,
                4, 
                16L, 
                8L,
                65536L, 
                false, 
                2,
                null,
                3500, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                animsetSheep,
                0,
                1208012,
                2,
                1); //sheep

        mMissions[eAbductPigs] = new Mission(
                eAbductPigs, 
                1, 
                1,
                1,
                8,
                4L,
                2097152L,
                2L,
                FixedPoint.stringToFP("30"), //eMissionTimePeriodSec,
                4, 
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                null,
                2500, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                animsetPig,
                0,
                1208022,
                2,
                1); //pigs

        // 1310720 is 20<<16, a 20 second limit in the fixed-point form used throughout.
        mMissions[eDestroyPoliceCars] = new Mission(
                eDestroyPoliceCars, 
                1, 
                1,
                3,
                4,
                16L,
                8L,
                128L,
                1310720, //eMissionTimePeriodSec,
                4, 
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                null,
                5000, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                animsetPoliceCar,
                0,
                1208032,
                2,
                1); //policecars

        // 1638400 is 25<<16. The target flags come from GameObj.getHumanFlags(), which is shared
        // with the other people-crushing and killing missions.
        mMissions[eCrushPeopleWithDonut1] = new Mission(
                eCrushPeopleWithDonut1, 
                1, 
                1,
                0,
                15,
                4L,
                GameObj.getHumanFlags(),
                -1L,
                1638400, //eMissionTimePeriodSec,
                2048, 
                16L, 
                8L,
                4294967296L, 
                true, 
                2,
                null,
                7500, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                animsetArrayOfAllPeople,
                0,
                1208042,
                2,
                2); //donut1

        mMissions[eAbductCivilians] = new Mission(
                eAbductCivilians, 
                1, 
                1,
                1,
                6,
                4L,
                2L,
                2L,
                1638400, //eMissionTimePeriodSec,
                18436, 
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                areaCivilians,
                5000, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                animsetCivilian,
                0,
                1208052,
                2,
                1); //abduct civilians

        // The area table here is areaMilitaryOutpost, whose rectangle uses -1 in the last two
        // positions, unlike the other area tables.
        mMissions[eDestroyArmyOutpost] = new Mission(
                eDestroyArmyOutpost, 
                1, 
                2,
                3,
                -4,
                24L,
                268435468L,
                1191182592L,
                FixedPoint.stringToFP("45"), //eMissionTimePeriodSec,
                1024, 
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                areaMilitaryOutpost,
                15000, //eMissionCompletionCrystalsNum,
                false, //eMissionReset,
                animsetArmy,
                0,
                1208062,
                3,
                1); //army outpost
        

        mMissions[eAbductScientists] = new Mission(
                eAbductScientists, 
                1, 
                1,
                1,
                3,
                4L,
                8388608L,
                2L,
                1966080, //eMissionTimePeriodSec,
                65, 
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                null,
                10000, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                animsetScientist,
                0,
                1208072,
                2,
                1); //scientists

        // Success of this mission, checked by enum in onMissionSuccess, disables the special
        // missile launchers and starts the SAMS timer. setStartPoint also completes it for start
        // points 2 and above.
        mMissions[eDestroyPowerPlant] = new Mission(
                eDestroyPowerPlant, 
                1, 
                3,
                3,
                -4,
                8L,
                4L,
                1006632960L,
                FixedPoint.stringToFP("90"), //eMissionTimePeriodSec,
                1, 
                -1L, 
                -1L,
                -1L, 
                false, 
                5,
                null,
                25000, //eMissionCompletionCrystalsNum,
                false, //eMissionReset,
                animsetPowerPlant,
                0,
                1208082,
                3,
                1); //power plant

        mMissions[eWreckCars1] = new Mission(
                eWreckCars1, 
                1, 
                1,
                3,
                6,
                16L,
                256L,
                -1L,
                1966080, //eMissionTimePeriodSec,
                8, 
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                null,
                5000, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                animsetCars,
                0,
                1208092,
                2,
                2); //wreck cars 1

        mMissions[eWreckCars2] = new Mission(
                eWreckCars2, 
                1, 
                1,
                3,
                6,
                16L,
                256L,
                -1L,
                1966080, //eMissionTimePeriodSec,
                128, 
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                null,
                7500, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                animsetCars,
                0,
                1208102,
                2,
                2); //wreck cars etc.
        
        mMissions[eCrushPeopleWithDonut2] = new Mission(
                eCrushPeopleWithDonut2, 
                1, 
                1,
                0,
                10,
                4L,
                GameObj.getHumanFlags(),
                -1L,
                1966080, //eMissionTimePeriodSec,
                2, 
                16L, 
                8L,
                4294967296L, 
                true, 
                2,
                null,
                7500, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                animsetArrayOfAllPeople,
                0,
                1208112,
                2,
                2); //donut2

        mMissions[eDestroyHouses2] = new Mission(
                eDestroyHouses2, 
                1, 
                1,
                3,
                5,
                8L,
                4L,
                50331681L,
                1966080, //eMissionTimePeriodSec,
                2, 
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                null,
                10000, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                animsetHouse1,
                0,
                1363742,
                2,
                2); //houses

        mMissions[eWreckBridges] = new Mission(
                eWreckBridges, 
                1, 
                1,
                3,
                -4,
                32L,
                32768L,
                4L,
                1966080, //eMissionTimePeriodSec,
                256, 
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                null,
                10000, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                animsetBridges,
                0,
                1363762,
                2,
                2); //bridges

        mMissions[eDestroyMilitaryVehicles] = new Mission(
                eDestroyMilitaryVehicles, 
                1, 
                1,
                3,
                8,
                16L,
                256L,
                117440512L,
                1966080, //eMissionTimePeriodSec,
                512, 
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                null,
                10000, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                animsetMilitaryVehicles,
                0,
                1363772,
                2,
                2); //military vehicles

        mMissions[eDestroyTrailers] = new Mission(
                eDestroyTrailers, 
                1, 
                1,
                3,
                -4,
                16L,
                8L,
                3584L,
                FixedPoint.stringToFP("35"), //eMissionTimePeriodSec,
                16, 
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                null,
                7500, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                animsetTrailers,
                0,
                1363782,
                2,
                2); //trailers

        mMissions[eAbductRednecks] = new Mission(
                eAbductRednecks, 
                1, 
                1,
                1,
                8,
                4L,
                33554432L,
                2L,
                FixedPoint.stringToFP("30"), //eMissionTimePeriodSec,
                16,
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                null,
                7500, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                animsetRednecks,
                0,
                1363792,
                2,
                1); //abduct rednecks
        
        mMissions[eCrushPeopleWithSigns] = new Mission(
                eCrushPeopleWithSigns, 
                1, 
                1,
                0,
                25,
                4L,
                GameObj.getHumanFlags(),
                -1L,
                FixedPoint.stringToFP("30"), //eMissionTimePeriodSec,
                32, 
                16L, 
                8L,
                ObjInteractive.getSignFlags(0L), 
                false, 
                2,
                null,
                10000, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                animsetArrayOfAllPeople,
                0,
                1363802,
                2,
                2); //signs

        mMissions[eDestroyCasinos] = new Mission(
                eDestroyCasinos, 
                1, 
                1,
                3,
                -4,
                8L,
                4L,
                49152L,
                FixedPoint.stringToFP("45"), //eMissionTimePeriodSec,
                32, 
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                null,
                10000, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                animsetCasinos,
                0,
                1363812,
                3,
                1); //casino2

        mMissions[eAbductSoldiers] = new Mission(
                eAbductSoldiers, 
                1, 
                1,
                1,
                6,
                4L,
                4096L,
                2L,
                1966080, //eMissionTimePeriodSec,
                8192, 
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                null,
                15000, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                animsetSoldier,
                0,
                1363832,
                2,
                2); //soldiers

        mMissions[eWreckTanks] = new Mission(
                eWreckTanks, 
                1, 
                1,
                3,
                5,
                16L,
                16384L,
                8589934848L,
                FixedPoint.stringToFP("30"), //eMissionTimePeriodSec,
                8192, 
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                null,
                15000, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                animsetTank,
                0,
                1363842,
                3,
                1); //tanks

        mMissions[eDestroyHangars] = new Mission(
                eDestroyHangars, 
                1, 
                2,
                3,
                -4,
                8L,
                4L,
                2048L,
                FixedPoint.stringToFP("90"), //eMissionTimePeriodSec,
                64, 
                -1L, 
                -1L,
                -1L, 
                false, 
                5,
                null,
                35000, //eMissionCompletionCrystalsNum,
                false, //eMissionReset,
                animsetHangar,
                0,
                1363852,
                3,
                2); //hangers

        mMissions[eRescueComrades] = new Mission(
                eRescueComrades, 
                1, 
                3,
                1,
                5,
                4L,
                8589934592L,
                2L,
                FixedPoint.stringToFP("240"), //eMissionTimePeriodSec,
                4096, 
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                null,
                100000, //eMissionCompletionCrystalsNum,
                false, //eMissionReset,
                animsetAlien,
                0,
                1363862,
                3,
                1); //prisoners

        mMissions[eAbductPolicemen] = new Mission(
                eAbductPolicemen, 
                1, 
                1,
                1,
                5,
                4L,
                8192L,
                2L,
                1966080, //eMissionTimePeriodSec,
                4, 
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                null,
                3500, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                animsetCop,
                0,
                1363872,
                2,
                1); //cops

        // onMissionSuccess treats this mission specially by killing its registered spawners with
        // id 37. checkForNearingDeathZone reuses its goal subclasses and subtypes to force kills
        // in death zone 2, and setStartPoint completes it for start point 3.
        mMissions[eDestroyRadar] = new Mission(
                eDestroyRadar, 
                1, 
                3,
                3,
                1,
                8L,
                4L,
                512L,
                FixedPoint.stringToFP("45"), //eMissionTimePeriodSec,
                16384, 
                -1L, 
                -1L,
                -1L, 
                false, 
                5,
                areaRadar,
                35000, //eMissionCompletionCrystalsNum,
                false, //eMissionReset,
                null,
                0,
                1363882,
                3,
                1); //radar

        
        mMissions[eAbductGoats] = new Mission(
                eAbductGoats, 
                1, 
                1,
                1,
                6,
                4L,
                262144L,
                2L,
                1966080, //eMissionTimePeriodSec,
                16384, 
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                areaGoats,
                6500, //eMissionCompletionCrystalsNum,
                false, //eMissionReset,
                animsetGoat,
                0,
                1363892,
                2,
                1); //goats

        // The place argument is computed from GameObj.getFlagAllTypesExcept and cast to int, the
        // same way as for eAbductHumans and eKillPeople.
        mMissions[eAbductCommandos] = new Mission(
                eAbductCommandos, 
                1, 
                1,
                1,
                10,
                4L,
                4194304L,
                2L,
                FixedPoint.stringToFP("60"), //eMissionTimePeriodSec, 1 min.
                (int) GameObj.getFlagAllTypesExcept(15, 4096L),
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                null,
                50000, //eMissionCompletionCrystalsNum,
                false, //eMissionReset,
                animsetKempy,
                1000000,
                1363902,
                3,
                1); //kempy

        mMissions[eAbductHumans] = new Mission(
                eAbductHumans, 
                1, 
                1,
                1,
                50,
                4L,
                GameObj.getHumanFlags(),
                2L,
                FixedPoint.stringToFP("180"), //eMissionTimePeriodSec, // 3 mins
                (int) GameObj.getFlagAllTypesExcept(15, 4096L),
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                null,
                75000, //eMissionCompletionCrystalsNum,
                false, //eMissionReset,
                animsetArrayOfAllPeople,
                1400000,
                1363912,
                3,
                5); //humans

        mMissions[eKillPeople] = new Mission(
                eKillPeople, 
                1, 
                1,
                0,
                50,
                4L,
                GameObj.getHumanFlags(),
                -1L,
                FixedPoint.stringToFP("90"), //eMissionTimePeriodSec, // 1.5 mins
                (int) GameObj.getFlagAllTypesExcept(15, 4096L),
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                null,
                25000, //eMissionCompletionCrystalsNum,
                false, //eMissionReset,
                animsetArrayOfAllPeople,
                1200000,
                1363922,
                3,
                5); //kill all humans continuously

        // 3932160 is 60<<16. This entry passes -1 for several arguments that other missions fill
        // with values.
        mMissions[eLetMeIn] = new Mission(
                eLetMeIn, 
                1, 
                1, 
                -1,
                0,
                -1L,
                -1L,
                -1L,
                3932160, //eMissionTimePeriodSec,
                4096,
                -1L, 
                -1L,
                -1L, 
                false, 
                4,
                null,
                5000, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                null,
                0,
                1363962,
                2,
                1); //let me in
        
        mMissions[ePoliticianPickup] = new Mission(
                ePoliticianPickup, 
                1, 
                1,
                1,
                1,
                4L,
                131072L,
                -1L,
                3932160, //eMissionTimePeriodSec, 
                4160,
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                null,
                10000, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                null,
                0,
                1363982,
                2,
                1); //politician pickup

        
        mMissions[eChopperTakeout] = new Mission(
                eChopperTakeout, 
                1, 
                1,
                3,
                -4,
                256L,
                134217728L,
                -1L,
                3932160, //eMissionTimePeriodSec,
                8256,
                -1L, 
                -1L,
                -1L, 
                false, 
                1,  
                null,
                0, //eMissionCompletionCrystalsNum,
                true,
                null,
                0,
                1364002,
                2,
                1); //chopper takeout

        // The place argument comes from Mission.getAnywhereFlags(), so this mission is not tied to
        // the flag value of a particular area.
        mMissions[eWillItBlend] = new Mission(
                eWillItBlend, 
                1, 
                1,
                0,
                1,
                4L,
                GameObj.getHumanFlags(),
                -1L,
                3932160, //eMissionTimePeriodSec,
                Mission.getAnywhereFlags(),
                256L, 
                -1L,
                -1L, 
                false, 
                2,
                null,
                3000, //eMissionCompletionCrystalsNum,
                true, 
                null,
                0,
                1364012,
                2,
                1); //will it blend

        mMissions[eFindPowerclaw] = new Mission(
                eFindPowerclaw, 
                1, 
                1,
                0,
                1,
                32L,
                16777216L,
                32L,
                3932160, //eMissionTimePeriodSec,
                4,
                -1L, 
                -1L,
                -1L, 
                false, 
                5,
                areaPowerClaw,
                1000, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                null,
                0,
                1364032,
                2,
                1); //find power claw

        mMissions[eFriendlyFire] = new Mission(
                eFriendlyFire, 
                1, 
                1,
                3,
                1,
                8L,
                4L,
                -1L,
                3932160, //eMissionTimePeriodSec,
                4, 
                64L, 
                67109888L,
                -1L,
                false, 
                1,
                null,
                5000, //eMissionCompletionCrystalsNum,
                true, //eMissionReset,
                null,
                0,
                1364052,
                2,
                1); // friendly fire
        
        // onAction handles this mission separately. When it asks to start while a mission of equal
        // or higher priority runs, it is granted outright instead of being dropped.
        mMissions[eAbductPresident] = new Mission(
                eAbductPresident, 
                1, 
                3,
                1,
                1,
                4L,
                34359738368L,
                2L,
                FixedPoint.stringToFP("240"), //eMissionTimePeriodSec,
                4096,
                -1L, 
                -1L,
                -1L, 
                false, 
                1,
                null,
                100000, //eMissionCompletionCrystalsNum,
                false, //eMissionReset,
                animsetPresident,
                0,
                1375412,
                2,
                1); //save the president.
    }
    
    /**
     * Returns every mission and all manager state to a fresh game. The order matters: the place
     * rectangles are zeroed and the place rows emptied first. Each mission is then reset before
     * its goal places are read, so the rows are rebuilt from the missions' reset state.
     */
    public void reset()
    {
        //Clear cached state data.

        int i;
        
        for (i = 0; i < cfpAreasTopLeftBottomRight.length; ++i)
        {
            for (int j = 0; j < cfpAreasTopLeftBottomRight[i].length; ++j)
            {
                cfpAreasTopLeftBottomRight[i][j] = 0;
            }
        }
        // New arrays are allocated rather than cleared, so any reference to an old row held
        // elsewhere keeps the old contents.
        for (i = 0; i < missionsInPlace.length; ++i)
        {
            missionsInPlace[i] = new Mission[cMaxMissionsPerPlace];
        }
        
        for (i = 0; i < numMissionsInPlace.length; ++i)
        {
            numMissionsInPlace[i] = 0;
        }
        
        // A mission goes into the row of every place j (0 to 14) for which isGoalPlace(j) holds.
        // The counts in numMissionsInPlace advance as each mission is placed.
        for (i = 0; i < mMissions.length; ++i)
        {
            mMissions[i].reset();
            for (int j = 0; j < numMissionsInPlace.length; ++j)
            {
                if (mMissions[i].isGoalPlace(j))
                {
                    missionsInPlace[j][numMissionsInPlace[j]++] = mMissions[i];
                }
            }
        }
        
        // Empty slots are marked by null in missionsAvailable and by -1 in the index buffer, the
        // encoding saveState and loadState use.
        for (i = 0; i < missionsAvailable.length; ++i)
        {
            missionsAvailable[i] = null;
            missionsAvailableIndices[i] = -1;
        }
        
        // With currentPlace at -1, checkToFillAvailableMissions and
        // checkToMakeFailedMissionsAvailable do nothing until process has set a place.
        activeMissionIndex = -1;
        currentPlace = -1;
        previousPlace = -1;
        numMissionsCompleted = 0;

        missionBonusMultiplier = 1;
        fpMissionBonusTimer = 0;
        fpBrownoutSAMSPowerDownTimer = 0;
        last_sam_time = -1;
        lastSamDisplayTime = 0;
        
        shouldCheckSAMSTimer = false;
        
        // Clears any mission panel left on screen, since no mission is active after a reset.
        GameScreen.hideMissionInfo();
    }
    
    /**
     * Reads what saveState writes, in the same order. Any exception, including a truncated stream,
     * is swallowed; fields read before the failure keep their new values and the rest keep their
     * old ones. last_sam_time and lastSamDisplayTime are not stored, so they keep their current
     * values.
     */
    public void loadState(DataInputStream is)
    {
        try
        {
            // The saved mission count decides how many missions read their own state. A save
            // written with fewer missions leaves the later ones unchanged.
            int size = is.readInt();

            for (int i = 0; i < size; ++i)
            {
                mMissions[i].loadState(is);
            }
            
            for (int i = 0; i < cfpAreasTopLeftBottomRight.length; ++i)
            {
                for (int j = 0; j < cfpAreasTopLeftBottomRight[i].length; ++j)
                {
                    cfpAreasTopLeftBottomRight[i][j] = is.readInt();
                }
            }  
            
            // The per-place rows are not saved. They are rebuilt from each mission's restored goal
            // places, overwriting the first count entries of each existing row.
            for (int i = 0; i < numMissionsInPlace.length; ++i)
            {
                numMissionsInPlace[i] = 0;
            }
            for (int i = 0; i < mMissions.length; ++i)
            {
                for (int j = 0; j < numMissionsInPlace.length; ++j)
                {
                    if (mMissions[i].isGoalPlace(j))
                    {
                        missionsInPlace[j][numMissionsInPlace[j]++] = mMissions[i];
                    }
                }
            }            
            
            // Slots are restored from mission enums. -1 marks an empty slot, and any other value
            // is looked up in mMissions.
            GameApp.inputStreamReadIntArray(is, missionsAvailableIndices);
            
            for (int i = 0; i < missionsAvailable.length; ++i)
            {
                int missionEnum = missionsAvailableIndices[i];
                       
                if (missionEnum != -1)
                {
                    missionsAvailable[i] = MissionManager.get().getMissionByEnum(missionEnum);
                }
                else
                {
                    missionsAvailable[i] = null;
                }
            }   
            
            // A restored active mission redisplays its info panel, because the screen state itself
            // is not saved.
            activeMissionIndex = is.readInt();
            if (activeMissionIndex != -1)
            {
                Mission activeMission = missionsAvailable[activeMissionIndex];
                activeMission.showInfo();
            }
            
            currentPlace = is.readInt();
            previousPlace = is.readInt();
            numMissionsCompleted = is.readInt();
            
            missionBonusMultiplier = is.readInt();
            fpMissionBonusTimer = is.readInt();
            
            fpBrownoutSAMSPowerDownTimer = is.readInt();
            shouldCheckSAMSTimer = is.readBoolean();
            
            
            // AbducteeManager state comes last in the stream, after all of this manager's fields.
            AbducteeManager.get().loadState(is);
            
        }
        catch (Exception e)
        {
            
        }
    }
    
    /**
     * Writes mission states, place rectangles, slot enums, indices, counters, timers, the SAMS
     * flag and then AbducteeManager state. Any I/O exception is swallowed silently, so a failed
     * save leaves a truncated stream and no error reported to the caller.
     */
    public void saveState(DataOutputStream os)
    {
        try
        {
            os.writeInt(mMissions.length);
            
            for (int i = 0; i < mMissions.length; ++i)
            {
                mMissions[i].saveState(os);
            }
            
            for (int i = 0; i < cfpAreasTopLeftBottomRight.length; ++i)
            {
                for (int j = 0; j < cfpAreasTopLeftBottomRight[i].length; ++j)
                {
                    os.writeInt(cfpAreasTopLeftBottomRight[i][j]);
                }
            }  
            
            // Slots hold Mission references, so their mEnum values are copied into the index
            // buffer first, giving loadState something it can map back.
            for (int i = 0; i < missionsAvailable.length; ++i)
            {
                if (missionsAvailable[i] != null)
                {
                    missionsAvailableIndices[i] = missionsAvailable[i].mEnum;
                }
                else
                {
                    missionsAvailableIndices[i] = -1;
                }
            }   
            GameApp.outputStreamWriteIntArray(os, missionsAvailableIndices);
            
            os.writeInt(activeMissionIndex);
            os.writeInt(currentPlace);
            os.writeInt(previousPlace);
            os.writeInt(numMissionsCompleted);
            os.writeInt(missionBonusMultiplier);
            os.writeInt(fpMissionBonusTimer);
            
            os.writeInt(fpBrownoutSAMSPowerDownTimer);
            os.writeBoolean(shouldCheckSAMSTimer);
            
            AbducteeManager.get().saveState(os);
            
            
        }
        catch (Exception e)
        {
            
        }
    }
    
    
    /**
     * Marks every mission with status 2, the value that start() and checkToFillAvailableMissions
     * require before a mission can be offered or started.
     */
    public void initAchState()
    {
        int i;
        for (i = 0; i < mMissions.length; ++i)
        {
            mMissions[i].status = 2;
        }
        
        initOpenFeintAchs();
    }
    
    public void initOpenFeintAchs()
    {
    }
    
    /**
     * Restores mission statuses saved by saveAchState. Every mission first gets status 2, then the
     * first numLoad statuses are read, with numLoad capped at the mission count. A save with fewer
     * entries leaves the rest at 2. A save with more entries leaves its extra values unread in the
     * stream.
     */
    public void loadAchState(DataInputStream is)
    {
        try
        {
            int numLoad = is.readInt();
            if (numLoad >= mMissions.length)
            {
                numLoad = mMissions.length;
            }
            for (int i = 0; i < mMissions.length; ++i)
            {
                mMissions[i].status = 2;
            }
            for (int i = 0; i < numLoad; ++i)
            {
                mMissions[i].status = is.readInt();
                
            }
            initOpenFeintAchs();
        }
        catch (Exception e)
        {
            
        }
    }
    
    /**
     * Writes the mission count followed by one status per mission in enum order, which is the
     * layout loadAchState expects.
     */
    public void saveAchState(DataOutputStream os)
    {
        try
        {
            os.writeInt(mMissions.length);
            
            for (int i = 0; i < mMissions.length; ++i)
            {
                os.writeInt(mMissions[i].status);
            }
            
        }
        catch (Exception e)
        {
            
        }
    }
    
    
    
    /**
     * Shows a line in the mission message area, always in the same fixed colour. It is used for
     * progress text, warnings and bonus announcements.
     */
    public void displayMissionActivity(String actionString)
    {
        GameApp.gameScreen.addMissionMessage(actionString, 0xFF00AFC7, false);
    }
    
    /**
     * Number of missions and the length that mMissions, missionNames and the enum range 0 to 40
     * all share.
     */
    public static final int eNumMissions = 41;
    
    public static final int eKillFarmersWithTractor = 0;
    public static final int eDestroyBarns           = 1;
    public static final int eAbductCows             = 2;
    public static final int eAbductFarmers          = 3;
    public static final int eDestroyWindmills       = 4;
    public static final int eDestroyHouses1         = 5;
    public static final int eSquishSheepWithHaybails= 6;
    public static final int eAbductPigs             = 7;
    public static final int eDestroyPoliceCars      = 8;
    
    //level 1
    public static final int eCrushPeopleWithDonut1  = 9;   
    public static final int eAbductCivilians        = 10;
    public static final int eDestroyArmyOutpost     = 11;
    public static final int eAbductScientists       = 12;
    public static final int eDestroyPowerPlant      = 13;
    
    //level 2
    public static final int eWreckCars1             = 14;
    public static final int eWreckCars2             = 15;
    public static final int eCrushPeopleWithDonut2  = 16;   
    public static final int eDestroyHouses2         = 17;
    public static final int eWreckBridges           = 18;
    public static final int eDestroyMilitaryVehicles= 19;
    public static final int eDestroyTrailers        = 20;
    public static final int eAbductRednecks         = 21;
    public static final int eCrushPeopleWithSigns    = 22;
    public static final int eDestroyCasinos         = 23;
    //level 3
    public static final int eAbductSoldiers         = 24;
    public static final int eWreckTanks             = 25;
    public static final int eDestroyHangars         = 26;
    public static final int eRescueComrades         = 27;
    
    public static final int eAbductPolicemen        = 28;
    public static final int eDestroyRadar           = 29;
    
    public static final int eAbductGoats            = 30;
    public static final int eAbductCommandos        = 31;  //Spawning Kempy.
    public static final int eAbductHumans           = 32;
    
    public static final int eKillPeople             = 33;
    
    public static final int eLetMeIn                    = 34;
    public static final int ePoliticianPickup           = 35;
    public static final int eChopperTakeout             = 36;
    public static final int eWillItBlend                = 37;
    public static final int eFindPowerclaw              = 38;
    public static final int eFriendlyFire               = 39;
    public static final int eAbductPresident            = 40;    //should be the last one.
    
    
    /**
     * Animation set ids passed to the Mission constructor, one array per mission kind. Several
     * missions share an array, such as animsetCars and animsetHouse1.
     */
    private static int[] animsetFarmers = {31, 75};
    private static int[] animsetBarn = {67};
    private static int[] animsetCow = {71};
    private static int[] animsetWindmill = {68};
    private static int[] animsetHouse1 = {4};
    private static int[] animsetSheep = {72};
    private static int[] animsetPig = {73};
    private static int[] animsetPoliceCar = {12};
    private static int[] animsetCivilian = {3};
    private static int[] animsetArmy = {97, 98, 106, 41};
    private static int[] animsetScientist = {79};
    private static int[] animsetPowerPlant = {94, 93};
    private static int[] animsetCars = {7};
    private static int[] animsetBridges = {37};
    private static int[] animsetMilitaryVehicles = {97, 98, 99};
    private static int[] animsetTrailers = {47, 48, 49};
    private static int[] animsetRednecks = {80, 81};
    private static int[] animsetCasinos = {58, 59};
    private static int[] animsetSoldier = {34};
    private static int[] animsetTank = {13};
    private static int[] animsetHangar = {44};
    
    private static int[] animsetAlien = {144};
    private static int[] animsetCop = {35};
    private static int[] animsetGoat = {70};
    private static int[] animsetKempy = {74};
    private static int[] animsetPresident = {147};
    
    /**
     * Area tables passed to the missions that take one. The meaning of their -1 entries is decided
     * by Mission.
     */
    private static int[][] areaHouses = {{180224000, -1, 198705152, -1}};
    private static int[][] areaCivilians = {{414842880, -1, 436862976, -1}, {133693440, -1, 184811520, -1}};

    private static int[][] areaRadar = {{859904278, -1, 881664720, -1}};
    private static int[][] areaGoats = {{590479360, -1, 603848704, -1}};
    private static int[][] areaPowerClaw = {{217579520, -1, 241434624, -1}};
    private static int[][] areaMilitaryOutpost = {{88866816, 6881280, -1, -1}};

    /**
     * Collects ids that also appear in animsetCivilian, animsetRednecks, animsetFarmers,
     * animsetCop, animsetSoldier and animsetKempy. It is used by the missions that target people
     * in general.
     */
    private static int[] animsetArrayOfAllPeople = {3, 80, 31, 35, 34, 74};
    
    /**
     * Display names in enum order, so index i names the mission with enum i. Both wreck-cars
     * missions, both donut missions and both house missions share a name.
     */
    public final static String missionNames[] = {
        "KILL FARMERS WITH TRACTOR",
        "DESTROY THE BARNS",
        "ABDUCT COWS",
        "ABDUCT FARMERS",
        "DESTROY WINDMILLS",
        "DESTROY HOUSES",
        "SQUISH SHEEP WITH HAY BAILS",
        "ABDUCT PIGS",
        "DESTROY POLICE CARS",
        "CRUSH PEOPLE WITH DONUT",
        "ABDUCT CIVILIANS",
        "DESTROY ARMY OUTPOST",
        "ABDUCT SCIENTISTS",
        "DESTROY THE POWER PLANT",
        "WRECK CARS", // = eWreckCars1
        "WRECK CARS", //eWreckCars2
        "CRUSH PEOPLE WITH DONUT",
        "DESTROY HOUSES", //"eDestroyHouses2",
        "WRECK BRIDGES", //= eWreckBridges
        "DESTROY MILITARY VEHICLES",
        "DESTROY THE TRAILERS",
        "ABDUCT REDNECKS",
        "CRUSH PEOPLE WITH SIGNS",
        "DESTROY THE CASINOS",
        "ABDUCT SOLDIERS", // level 3 
        "WRECK TANKS",
        "DESTROY THE HANGARS",
        "RESCUE YOUR COMRADES",
        "ABDUCT THE POLICEMEN",
        "DESTROY THE RADAR",
        "ABDUCT GOATS",
        "ABDUCT COMMANDOS",
        "ABDUCT HUMANS",
        "KILL PEOPLE",
        "LET ME IN!",
        "POLITICIAN PICKUP",
        "CHOPPER TAKEOUT",
        "WILL IT BLEND?",
        "FIND THE POWER CLAW",
        "FRIENDLY FIRE",
        "ABDUCT THE PRESIDENT"
    };
   
    /**
     * Direct array lookup with no range check. Enums outside 0 to 40 throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String getName(int missionEnum)
    {
        return missionNames[missionEnum];
    }
    
    /**
     * Pushes the active mission's counters to the HUD each frame. Only missions with mType 1 show
     * a countdown.
     */
    public void displayMissionProgress()
    {
        if (activeMissionIndex != -1)
        {
            if (missionsAvailable[activeMissionIndex] != null)
            {
                if (missionsAvailable[activeMissionIndex].mType == 1)
                {
                    // Both values are converted to whole seconds before subtracting. For example,
                    // a limit of 30<<16 and an elapsed time of 12.5 seconds give 30 - 12 = 18
                    // seconds shown.
                    int goalTimer = missionsAvailable[activeMissionIndex].fpGoalTimer>>16;
                    int goalLimit = missionsAvailable[activeMissionIndex].mfpGoalTimeLimit>>16;
                    GameScreen.updateMissionTime(goalLimit - goalTimer);
                    
                }
                GameScreen.updateMissionProgress(missionsAvailable[activeMissionIndex].goalNumberCounter, missionsAvailable[activeMissionIndex].getTotalNumGoals());
            }
        }
    }
    
    /**
     * Compares references, so passing null finds the first free slot. The result is a slot index,
     * or -1 when there is no match.
     */
    public int checkAvailableMissionsFor(Mission m)
    {
        for (int i = 0; i < missionsAvailable.length; ++i)
        {
            if (missionsAvailable[i] == m)
            {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Returns the first rectangle, in index order, that contains the point with inclusive bounds,
     * so overlapping rectangles resolve to the lower index. A point outside all 14 rectangles
     * gives 14, the "anywhere" place.
     */
    public int getPlaceFromPos(int fpPosX, int fpPosY)
    {
        for (int i = 0; i < cfpAreasTopLeftBottomRight.length; ++i)
        {
            if (fpPosX >= cfpAreasTopLeftBottomRight[i][0] && fpPosY >= cfpAreasTopLeftBottomRight[i][1] &&
                fpPosX <= cfpAreasTopLeftBottomRight[i][2] && fpPosY <= cfpAreasTopLeftBottomRight[i][3])
            {
                return i;
            }
        }
        
        //anywhere
        return 14;
    }
    
    /**
     * Plain array access. For enums 0 to 40 it always returns a mission, because the constructor
     * fills every index.
     */
    public Mission getMissionByEnum(int missionEnum)
    {
        return mMissions[missionEnum];
    }
    
    /**
     * Completes a mission at once, counting it as attempted. For enums 0 to 40 it returns true;
     * other values throw from the array access before the null check is reached.
     */
    public boolean grantMission(int missionEnum)
    {
        Mission m = getMissionByEnum(missionEnum);
        if (m != null)
        {
            ++m.numTimesAttempted;
            m.stopSuccess();
            return true;
        }
        return false;
    }
    
    /**
     * Returns the running mission by slot, or null when no mission is active.
     */
    public Mission getActiveMission()
    {
        if (activeMissionIndex != -1)
        {
            return missionsAvailable[activeMissionIndex];
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Offers missions from the current place's row into free slots. A candidate must have status
     * 2, not already sit in a slot, report itself doable here and now, and have the player in its
     * area. It is then added if a visible, undeleted world object of interest exists. Failing
     * that, it is added if it detects by region (mDetectTypes bit 4) and the player stands inside
     * its specific region. currentPlace is the value from the previous frame, because process
     * calls this before recomputing the place.
     */
    public void checkToFillAvailableMissions()
    {
        //check to fill
        if (currentPlace != -1)
        {
            Mission[] missions = missionsInPlace[currentPlace];
            int freeIndex;
            boolean filledAllSlots;
            boolean filledASlot;
            
            freeIndex = checkAvailableMissionsFor(null);
            
            // When every slot is taken, nothing is offered. Pre-empting by priority is not
            // attempted here.
            filledAllSlots = (freeIndex == -1);
            
            if (filledAllSlots == false)
            {        
                // Scans the full row of 20, including the null tail beyond numMissionsInPlace.
                for (int i = 0; i < missions.length; ++i)
                {
                    filledASlot = false;
                    if (missions[i] != null && missions[i].status == 2)
                    {
                        // The loop only runs while freeIndex points at a free slot, so this call
                        // returns freeIndex unchanged and never takes its replace-by-priority
                        // branch.
                        int _minSlot = tryGetFilledMissionIndex(missions[i], freeIndex);
                        if (_minSlot != -1)
                        {
                            // Skips missions already sitting in another slot, so one mission never
                            // fills two slots.
                            if (checkAvailableMissionsFor(missions[i]) == -1)
                            {
                                if (missions[i].isMissionDoableHereAndNow() &&
                                        missions[i].checkIfPlayerInArea())
                                {
                                    
                                    //check if there is actually one of the objects present
                                    Vector objects = GameLogic.world.vecObjectList;
                                    
                                    int size = objects.size();
                                    
                                    // Stops at the first qualifying object. One match is enough to
                                    // offer the mission.
                                    for (int j = 0; j < size; ++j)
                                    {
                                        GameObj obj = (GameObj)objects.elementAt(j);
                                        
                                        if (obj.deleted || obj.hidden || !missions[i].checkIfObjIsOfInterest(obj))
                                        {
                                            continue;
                                        }
                                        
                                        forceToFillMission(missions[i], freeIndex);
                                        // After a fill, the next free slot is looked up again, so
                                        // later candidates go into a different slot.
                                        freeIndex = checkAvailableMissionsFor(null);
                                        filledAllSlots = (freeIndex == -1);
                                        filledASlot = true;
                                        break;
                                    }
                                    
                                    // Stops the outer loop once all three slots hold missions.
                                    if (filledAllSlots)
                                    {
                                        break;
                                    }
                                    
                                    //otherwise activate by place if the player is in the mission's region
                                    if (!filledASlot)
                                    {
                                        // Fallback for missions with nothing of interest on
                                        // screen: they are offered when the player is physically
                                        // inside their region.
                                        if ((missions[i].mDetectTypes&4) != 0 && missions[i].isGoalPlace(currentPlace) &&
                                                missions[i].isInSpecificRegion(GameLogic.player.fpPos[0], GameLogic.player.fpPos[1]))
                                        {
                                            //activate mission
                                            forceToFillMission(missions[i], freeIndex);
                                            freeIndex = checkAvailableMissionsFor(null);
                                            filledAllSlots = (freeIndex == -1);
                                            if (filledAllSlots)
                                            {
                                                break;
                                            }
                                        }
                                    }
                                    
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns the slot of the lowest mPriority, or -1 when all slots are empty. Because the
     * comparison is strict, ties go to the lowest slot index; for priorities {2, 1, 1} it returns
     * slot 1.
     */
    public int findLeastPriorityMissionInAvailableList()
    {
        int _lowestPrio = Integer.MAX_VALUE;
        int _minSlot = -1;
        for (int i = 0; i < missionsAvailable.length; ++i)
        {
            if (missionsAvailable[i] == null)
            {
                continue;
            }
            if (missionsAvailable[i].mPriority < _lowestPrio)
            {
                _lowestPrio = missionsAvailable[i].mPriority;
                _minSlot = i;
            }
        }
        return _minSlot;
    }
    
    /**
     * Puts m into freeIndex when one is given. Otherwise it replaces the lowest-priority slot only
     * if m's priority is strictly higher. Returns whether m was placed; with all slots empty and
     * freeIndex -1, nothing is placed and it returns false.
     */
    public boolean tryToFillMission(Mission m, int freeIndex)
    {
        boolean filled = true;
        if (freeIndex != -1)
        {
            missionsAvailable[freeIndex] = m;
        }
        else
        {
            int _minSlot = findLeastPriorityMissionInAvailableList();
            
            if (_minSlot != -1 && m.mPriority > missionsAvailable[_minSlot].mPriority)
            {
                missionsAvailable[_minSlot] = m;
            }
            else
            {
                //did not fill
                filled = false;
            }
        }
        
        return filled;
    }
    
    /**
     * With a free index it returns that index untouched and writes nothing. With -1 it behaves
     * like tryToFillMission's replacement branch: it writes m over the lowest-priority slot when
     * m's priority is strictly higher and returns that slot, otherwise it returns -1.
     */
    public int tryGetFilledMissionIndex(Mission m, int freeIndex)
    {
        if (freeIndex == -1)
        {
            int _minSlot = findLeastPriorityMissionInAvailableList();
            
            if (_minSlot != -1&& m.mPriority > missionsAvailable[_minSlot].mPriority)
            {
                missionsAvailable[_minSlot] = m;
                freeIndex = _minSlot;
            }
            else
            {
                //cannot fill
                freeIndex = -1;
            }
        }
        
        return freeIndex;
    }
     
    /**
     * Unconditional placement into freeIndex. An index of -1 is ignored.
     */
    public void forceToFillMission(Mission m, int freeIndex)
    {
        if (freeIndex != -1)
        {
            missionsAvailable[freeIndex] = m;
        }
    }

    /**
     * Lets every mission tied to the current place decide whether to restart, for example after a
     * failure. It does nothing before the first place is known.
     */
    public void checkToMakeFailedMissionsAvailable()
    {
        if (currentPlace != -1)
        {
            Mission[] missions = missionsInPlace[currentPlace];
            for  (int i = 0; i < missions.length; ++i)
            {
                if (missions[i] != null)
                {
                    missions[i].checkForRestart();
                }
            }
        }
    }
    
    /**
     * Missions whose mGoalAction is -1 never receive a triggering action, so they are started as
     * soon as they occupy a slot. They are started only if nothing else is active.
     */
    public void checkToStartActionlessMissions()
    {
        for  (int i = 0; i < missionsAvailable.length; ++i)
        {
            Mission m = missionsAvailable[i];
            if (m == null)
            {
                continue;
            }
            if (m.mGoalAction == -1)
            {
                checkToStartAvailableMission(i);
            }
        }
    }
    
    /**
     * Set only while setStartPoint runs. onMissionSuccess reads it to skip the rewards, the
     * completion count, the bonus table and the SAMS message for missions completed as part of
     * choosing a start point.
     */
    public static boolean isSettingStartPoint = false;
    
    /**
     * Completes the missions that lie before the chosen start point: start point 2 completes the
     * power plant mission, and 3 completes both the power plant and radar missions. The power
     * plant success still turns off the missile launchers and arms the SAMS timer, only without
     * the message.
     */
    public void setStartPoint(int startpoint)
    {
        //place 2 => mission 13
        //place 3 => mission 29
        isSettingStartPoint = true;
        if (startpoint >= 2)
        {
            Mission powerplantMission = getMissionByEnum(eDestroyPowerPlant);
            powerplantMission.stopSuccess();
        }
        if (startpoint >= 3)
        {
            Mission radarMission = getMissionByEnum(eDestroyRadar);
            radarMission.stopSuccess();
        }
        isSettingStartPoint = false;
    }
    
    /**
     * Called every frame. It shows the death zone warning and suggestion once, then keeps them
     * suppressed for 5 seconds while the player stays in range. After that the flag clears and the
     * warning can repeat on a later frame. Leaving range clears the flag at once.
     */
    public void checkForNearingDeathZone()
    {
        int deathZone = GameLogic.spawnerManager.isInDeathZoneWarningRange();
        if (deathZone != -1)
        {
            // In death zone 2, the radar mission's targets are forced to be killable, whether or
            // not that mission is active.
            if (deathZone == 2)
            {
                Mission radarMission = getMissionByEnum(eDestroyRadar);
                GameScreen.game.setForcedKill(radarMission.mGoalObjSubClasses, radarMission.mGoalObjSubTypes, true);
            }
            
            String warning = SpawnerManager.deathZoneWarnings[deathZone][0];
            String suggestion = SpawnerManager.deathZoneWarnings[deathZone][1];
            // The warning is also held back while PlaneManager's warning timer is non-zero. In
            // that case the branch below advances this manager's own timer instead.
            if (isDisplayingDeathZoneWarning == false && PlaneManager.instance.fpWarnLimitTimer == 0)
            {
                fpWarningDisplayTimer = 0;
                GameApp.gameScreen.addWorldTextMessageFixed(warning, 0xffff0000, true);
                displayMissionActivity(suggestion);
                isDisplayingDeathZoneWarning = true;
            }
            else
            {
                fpWarningDisplayTimer += GameApp.fp_deltatime;
                if (fpWarningDisplayTimer >= cfpWarningDisplayInterval)
                {
                    isDisplayingDeathZoneWarning = false;
                }
            }
        }
        else
        {
            isDisplayingDeathZoneWarning = false;
        }
        
    }
    
    /**
     * Per-frame update. The order matters: the active mission runs before its slot can be cleared.
     * Failed missions may restart before slots are refilled, and refilling uses the previous
     * frame's place before the place is updated.
     */
    public void process()
    {
        int i;
        if (activeMissionIndex != -1)
        {               
            if (missionsAvailable[activeMissionIndex] != null)
            {
                missionsAvailable[activeMissionIndex].process();
            }
        }
        
        // Every slot whose mission is not running (status 3) is emptied each frame. Offered
        // missions therefore survive only by being offered again in checkToFillAvailableMissions
        // on the same frame.
        for (i = 0; i < missionsAvailable.length; ++i)
        {
            if (missionsAvailable[i] != null)
            {
                if (missionsAvailable[i].status == 3)
                {
                    continue;
                }
                missionsAvailable[i] = null;
            }
        }
        
        checkToMakeFailedMissionsAvailable();
        checkToFillAvailableMissions();
        checkToStartActionlessMissions();
        
        
        // The place comes from the player's current position. onPlaceChange sees the new place in
        // currentPlace, and previousPlace is updated only afterwards.
        currentPlace = getPlaceFromPos(GameLogic.player.fpPos[0],
                GameLogic.player.fpPos[1]);
        
        if (currentPlace != previousPlace)
        {
            onPlaceChange(GameLogic.player.fpPos[0],
                    GameLogic.player.fpPos[1]);
        }
        
        previousPlace = currentPlace;
        
        displayMissionProgress();
        
        // The bonus timer keeps counting down below zero. The multiplier returns to 1 on the first
        // frame the timer is found negative.
        if (fpMissionBonusTimer >= 0)
        {
            fpMissionBonusTimer -= GameApp.fp_deltatime;
        }
        else
        {
            missionBonusMultiplier = 1;
        }
        
        
        // While the SAMS timer runs, a reminder appears during the first 30 seconds whenever the
        // whole-second value changes and more than cSamDisplayInterval seconds have passed since
        // the last one, so at 6, 12, 18 and 24 seconds. It is shown only when no mission is
        // active.
        if (shouldCheckSAMSTimer)
        {
            fpBrownoutSAMSPowerDownTimer += GameApp.fp_deltatime;
            
            if (fpBrownoutSAMSPowerDownTimer < (30<<16))
            {
                if (last_sam_time != fpBrownoutSAMSPowerDownTimer>>16)
                {
                    last_sam_time = fpBrownoutSAMSPowerDownTimer>>16;
                    
                    if (last_sam_time - lastSamDisplayTime > cSamDisplayInterval)
                    {
                        lastSamDisplayTime = last_sam_time;
                        
                        String samsText = "POWER DOWN! GET PAST THE SAMS!";
                        
                        if (activeMissionIndex == -1)
                        {
                            MissionManager.get().displayMissionActivity(samsText);
                        }
                    }
                }
            }
            
            // Checked every frame while the timer runs, so crossing the SAMS line ends the
            // reminders and stops the timer from advancing.
            checkPlayerPassedSAMS();
        }
        
        checkForNearingDeathZone();
        
    }
    
    
    
    /**
     * Once the accumulated SAMS timer reaches cfpBrownoutSAMSPowerDownTime (300 seconds), the
     * launchers are re-enabled, the timer is zeroed and further counting stops.
     */
    public void checkSAMSPowerDownTime()
    {
        if (fpBrownoutSAMSPowerDownTimer >= cfpBrownoutSAMSPowerDownTime)
        {
            shouldCheckSAMSTimer = false;
            GameLogic.spawnerManager.setSpecialMissileLaunchersEnable(true);
            fpBrownoutSAMSPowerDownTimer = 0;
        }
    }
    
    /**
     * The SAMS line is the x coordinate taken from SpawnerManager.arrayDeathSpawns[0][1][0]. Once
     * the player is strictly to its right, the timer stops being advanced.
     */
    public void checkPlayerPassedSAMS()
    {
        int fpSamsRight = SpawnerManager.arrayDeathSpawns[0][1][0];
        if (GameLogic.player.fpPos[0] > fpSamsRight)
        {
            shouldCheckSAMSTimer = false;
        }
    }
    
    /**
     * Starts the mission directly when its status is 2, without touching activeMissionIndex.
     */
    public void start(Mission m)
    {
        if (m.status == 2)
        {              
            m.start();
        }
    }
    
    
    /**
     * Starts the mission in the given slot and makes it the active one, but only when the slot is
     * filled and its status is 2. Otherwise nothing changes.
     */
    public void start(int indexInAvailable)
    {
        if (missionsAvailable[indexInAvailable] != null)
        {
            if (missionsAvailable[indexInAvailable].status == 2)
            {              
                activeMissionIndex = indexInAvailable;
                missionsAvailable[indexInAvailable].start();
            }
        }
    }
    
    /**
     * Handles a mission reported as succeeded. It rewards and counts the success unless
     * setStartPoint is running, and frees the slot if this was the active mission. It then applies
     * the special effects of the power plant and radar missions, and finally checks the bonus
     * table against the new completion count.
     */
    public void onMissionSuccess(Mission m)
    {
        if (isSettingStartPoint == false)
        {
            GameScreen.hideMissionInfo();
            spawnSuccessCrystals(m);
            ++numMissionsCompleted;
        }
        
        if (activeMissionIndex != -1 && missionsAvailable[activeMissionIndex] == m)
        {
            missionsAvailable[activeMissionIndex] = null;  //remove from available missions
            activeMissionIndex = -1;
        }
        
        // Disabling the launchers here is what arms the SAMS timer that process advances.
        if (m.mEnum == eDestroyPowerPlant)
        {
            GameLogic.spawnerManager.setSpecialMissileLaunchersEnable(false);
            shouldCheckSAMSTimer = true;
            
            if (isSettingStartPoint == false)
            {
                MissionManager.get().displayMissionActivity("MISSION ACCOMPLISHED - SAMS DISABLED!");
            }
            
            ObjSpecialTrigger.forceTrigger(1);
        }
        
        // Only spawners this mission registered through checkMissionInterestInSpawner are
        // examined, and of those only the ones with id 37 are killed.
        if (m.mEnum == eDestroyRadar)
        {
            Vector spawners = m.spawnersOfInterest;
            if (spawners != null)
            {
                int size = spawners.size();
                for (int i = 0; i < size; ++i)
                {
                    Spawner s = (Spawner)spawners.elementAt(i);
                    if (s.id == 37)
                    {
                        s.kill();
                    }
                }
            }
        }
        
        if (isSettingStartPoint == false)
        {
            // At most one row can match, because the trigger counts in the table are distinct. The
            // bonus timer is used both as the multiplier's lifetime and as the shield's duration.
            for (int i = 0; i < cMissionBonusTable.length; ++i)
            {
                if (numMissionsCompleted == cMissionBonusTable[i][eMissionBonusTriggeredAfter])
                {
                    missionBonusMultiplier = cMissionBonusTable[i][eMissionBonusPointsMult];
                    fpMissionBonusTimer = cMissionBonusTable[i][eMissionBonusDuration];
                    
                    
                    displayMissionActivity(numMissionsCompleted + " missions completed! Bonus =  " + missionBonusMultiplier + "x");
                    
                    switch (cMissionBonusTable[i][eMissionBonusPowerupType])
                    {
                        case 0:
                            GameApp.gameScreen.addWorldTextMessageAtWorldPos("SHIELD POWER!", 0xFFFF1010, GameLogic.player.fpPos);
                            SoundBank.sfxPlay(41, false, 100, 0);
                            GameLogic.player.awardShieldPowerUp(fpMissionBonusTimer, false);
                            break;
                        case 2:
                            GameApp.gameScreen.addWorldTextMessageAtWorldPos("ULTIMATE POWER!", 0xFFFF1010, GameLogic.player.fpPos);
                            SoundBank.sfxPlay(41, false, 100, 0);
                            GameLogic.player.awardShieldPowerUp(fpMissionBonusTimer, true);
                            break;
                        default:
                            //nothing
                            break;
                    }
                }
            }
            
        }
        
    }
    
    /**
     * Drops the mission's reward crystals one at a time around the player, each within 2<<16 (2
     * units) on both axes. A count of zero spawns nothing.
     */
    public void spawnSuccessCrystals(Mission m)
    {
        int crystalType = m.mSuccessCrystalType;
        int num = m.mSuccessCrystalNum;
        
        int randomRadius = 2<<16;
        
        int[] playerPos = GameLogic.player.fpPos;
        
        for (int i = 0; i < num; ++i)
        {
            ObjCrystal.spawnAtSafeRandomPos(playerPos, crystalType, randomRadius, randomRadius, true);
        }
        
    }
    
    /**
     * Hides the mission panel and frees the slot when the failing mission is the active one.
     * Failures of non-active missions leave the slots alone.
     */
    public void onMissionFailure(Mission m)
    {
        GameScreen.hideMissionInfo();
        if (activeMissionIndex != -1 && missionsAvailable[activeMissionIndex] == m)
        {
            missionsAvailable[activeMissionIndex] = null;  //remove from available missions
            activeMissionIndex = -1;
        }
    }
    
    /**
     * Same clean-up as onMissionFailure, for missions stopped without succeeding or failing, such
     * as one pre-empted in onAction.
     */
    public void onMissionStoppage(Mission m)
    {
        GameScreen.hideMissionInfo();
        if (activeMissionIndex != -1 && missionsAvailable[activeMissionIndex] == m)
        {
            missionsAvailable[activeMissionIndex] = null;  //remove from available missions
            activeMissionIndex = -1;
        }
    }
    
    /**
     * Passes the player's death only to an active mission that is actually running (status 3). An
     * empty active slot is ignored.
     */
    public void onPlayerDeath()
    {
        if (activeMissionIndex != -1)
        {
            Mission m = missionsAvailable[activeMissionIndex];
            if (m == null)
            {
                return;
            }
            if (m.status == 3)
            {
                m.onPlayerDeath();
            }
        }
    }
    
    
    /** When the player moves between places.
     */
    public void onPlaceChange(int fpPosX, int fpPosY)
    {
        // Moving into the "anywhere" place (14) changes nothing. Running missions are neither
        // warned nor stopped, and offered missions are not removed.
        if (currentPlace == 14)
        {
            return;
        }
        
        //check all available missions, see if they failed due to places, or are now available due to places moved
        for (int i = 0; i < missionsAvailable.length; ++i)
        {
            if (missionsAvailable[i] != null)
            {
                boolean isThisAnActiveMission;
                if (missionsAvailable[i].status == 3)
                {
                    isThisAnActiveMission = true;
                }
                else
                {
                    isThisAnActiveMission = false;
                }
                    
                // A running mission whose goal places exclude the new place only triggers a
                // warning when one of its goal places neighbours the new place. Otherwise it gets
                // its own onPlaceChange call, where the mission decides the consequence.
                if (isThisAnActiveMission)
                {
                    if (missionsAvailable[i].isGoalPlace(currentPlace) == false)
                    {
                        //check whether this place is a neighbour.
                        int neighbouringPlacesFlags = Mission.getNeighbouringPlaces(currentPlace);
                        if ((missionsAvailable[i].mGoalPlace&neighbouringPlacesFlags) != 0)
                        {
                            displayMissionActivity("WARNING! LEAVING MISSION AREA!");
                        }
                        else
                        {
                            missionsAvailable[i].onPlaceChange();
                        }
                    }
                }
                else
                {
                    //not current
                    if (!missionsAvailable[i].isGoalPlace(currentPlace))
                    {
                        // An offered mission that does not belong to the new place loses its slot
                        // immediately.
                        missionsAvailable[i] = null;
                        continue;
                    }
                    
                    // Region-detecting missions (mDetectTypes bit 4) start as soon as the player
                    // enters their specific region, provided nothing else is active.
                    if ((missionsAvailable[i].mDetectTypes&4) != 0 &&
                            missionsAvailable[i].isInSpecificRegion(fpPosX, fpPosY))
                    {
                        //activate mission
                        checkToStartAvailableMission(i);
                    }
                }
            }
        }
    }
    
    /**
     * Returns true whenever no mission was active, even if start() then declined the mission
     * because its status was not 2. Returns false without side effects when a mission is already
     * active.
     */
    public boolean checkToStartAvailableMission(int availableMissionIndex)
    {
        if (activeMissionIndex == -1)
        {
            //activate this mission!
            start(availableMissionIndex);
            return true;
        }
        return false;
    }
    
    /**
     * When the claw grabs an object inside one of a mission's specific regions, that mission is
     * started. The mission must watch claw contents, be interested in this object, and have the
     * grab point's place as a goal. Only the first such mission can start; later ones fail
     * checkToStartAvailableMission and are skipped. A null object does nothing.
     */
    public void onClawGrab(GameObj grabbedObj, int fpPosX, int fpPosY)
    {
        if (grabbedObj != null)
        {
            int actionPlace = getPlaceFromPos(fpPosX, fpPosY);
            for (int i = 0; i < missionsAvailable.length; ++i)
            {
                if (missionsAvailable[i] == null)
                {
                    continue;
                }
                if (missionsAvailable[i].mGoalObjTypesInClaw == -1)
                {
                    continue;
                }
                if (missionsAvailable[i].isObjOfThingInClawInterest(grabbedObj) == false)
                {
                    continue;
                }
                
                
                //check if activating this is important.
                if (missionsAvailable[i].isGoalPlace(actionPlace) == false)
                {
                    continue;
                }
                
                if (missionsAvailable[i].isInSpecificRegion(fpPosX, fpPosY))
                {
                    if (!checkToStartAvailableMission(i))
                    {
                        continue;
                    }
                    
                    Mission m = missionsAvailable[activeMissionIndex];
                    
                    // For goal actions 0 and 3, starting the mission also forces its target
                    // subclasses and subtypes to be killable.
                    if (m.mGoalAction == 0 || m.mGoalAction == 3)
                    {
                        GameScreen.game.setForcedKill(m.mGoalObjSubClasses, m.mGoalObjSubTypes, true);
                    }
                }
            }
            
            
        }
    }
    
    /**
     * Routes a game action to every offered mission. An action of type 1 also registers the object
     * with AbducteeManager. A type 3 action on an object of type 4 can fail an active mission that
     * fails when the thing in the claw is destroyed. The place is taken from the action's
     * position, not the player's.
     */
    public void onAction(int actionType, GameObj actionObj, int fpPosX, int fpPosY)
    {
        if (actionType == 1)
        {
            AbducteeManager.get().addAbductee(actionObj);
        }
        
        int actionPlace = getPlaceFromPos(fpPosX, fpPosY);
 
        if (actionObj.objType == 4 && actionType == 3)
        {
            //Check if this is a destruction of the thing in the claw the active mission cares about. If so, fail the mission.
            int activeIndex = activeMissionIndex;
            if (activeIndex != -1)
            {
                Mission m = missionsAvailable[activeIndex];
                if (m.mFailOnThingInClawDestruction)
                {
                    if (m.isObjOfThingInClawInterest(actionObj) && m.mGoalObjTypesInClaw != -1)
                    {
                        m.stopFailure();
                    }
                }
            }
        }
        
        
        for (int i = 0; i < missionsAvailable.length; ++i)
        {
            if (missionsAvailable[i] == null)
            {
                continue;
            }
            // The last argument false marks the normal notification. A true return means the
            // mission wants to start because of this action.
            boolean startMissionOnAction = missionsAvailable[i].onAction(actionType, actionObj, actionPlace, false);
            
            // A mission that asks to start is started at once if nothing is active, and onGoalStep
            // is called so the triggering action counts. Otherwise it pre-empts the
            // active mission, but only if its own priority is strictly higher.
            if (startMissionOnAction)
            {
                if (checkToStartAvailableMission(i))
                {
                    // Nothing was active, so this mission became active. onGoalStep is called so
                    // the triggering action counts as its first step. It then forces abduction for
                    // goal action 1, or kills for any other action.
                    Mission m = missionsAvailable[activeMissionIndex];
                    m.onGoalStep();
                    if (m.mGoalAction == 1)
                    {
                        GameScreen.game.setForcedAbduction(m.mGoalObjSubClasses, true);
                    }
                    else
                    {
                        GameScreen.game.setForcedKill(m.mGoalObjSubClasses, m.mGoalObjSubTypes, true);
                    }
                }
                else
                {
                    //see if the active one needs to be replaced.
                    int _minSlot = activeMissionIndex;
                    if (_minSlot != -1)
                    {
                        Mission leastPriorityMission = missionsAvailable[_minSlot];
                        
                        // Strictly higher priority is needed. With equal priority the running
                        // mission keeps going.
                        if (leastPriorityMission.mPriority < missionsAvailable[i].mPriority)
                        {
                            leastPriorityMission.stopWithoutPrejudice();
                            start(i);
                            missionsAvailable[i].onGoalStep();
                            if (missionsAvailable[i].mGoalAction == 1)
                            {
                                GameScreen.game.setForcedAbduction(missionsAvailable[i].mGoalObjSubClasses, true);
                            }
                            else
                            {
                                GameScreen.game.setForcedKill(missionsAvailable[i].mGoalObjSubClasses, missionsAvailable[i].mGoalObjSubTypes, true);
                            }
                        }
                        else
                        {
                            Mission thisMission = missionsAvailable[i];
                            // A lower- or equal-priority request from the president mission still
                            // succeeds at once, and the running mission's panel is shown again
                            // over the success handling.
                            if (thisMission.mEnum == eAbductPresident)
                            {
                                grantMission(thisMission.mEnum);
                                leastPriorityMission.showInfo();
                            }
                        }
                    }
                }
            }
            else
            //check for already active missions abduct
            if ((actionObj.isHuman() || actionObj.isAnimal()) && actionObj.isTempAbductionTarget)
            {
                missionsAvailable[i].onAction(actionType, actionObj, actionPlace, true);
            }
        }
    }
    
    /**
     * Looks up the spawner's object subclasses and subtype in SpawnerManager.spawnTable by its id.
     * Every mission, offered or not, interested in that spawn records the spawner. The radar
     * handling in onMissionSuccess reads these records.
     */
    public void checkMissionInterestInSpawner(Spawner s)
    {
        int[] spawnTable = SpawnerManager.spawnTable[s.id];                 
        int objSubClasses = spawnTable[0];
        int objSubType = spawnTable[1];
        
        for (int i = 0; i < mMissions.length; ++i)
        {
            if (mMissions[i].isInterestedInSpawn(objSubClasses, objSubType))
            {
                mMissions[i].registerInterestInSpawner(s);
            }
        }
    }
    
    /**
     * Asks every mission to re-examine the spawners it has recorded. The manager keeps no spawner
     * list of its own.
     */
    public void revisitMissionInterestInSpawners()
    {
        for (int i = 0; i < mMissions.length; ++i)
        {
            mMissions[i].revisitInterestInSpawners();
        }
    }
    
    
}
