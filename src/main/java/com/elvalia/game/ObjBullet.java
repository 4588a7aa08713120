/*
 * A short-lived projectile. spawn() passes the direction through a static field into initNewObj,
 * which sets a random, difficulty-scaled speed and a lifetime that shrinks to match. Each idle
 * update ages the bullet, fades it out near the end, and casts a ray from its previous to its
 * current position. A hit damages the object, or plays material-dependent effects and sound when
 * it strikes the level, and then the bullet deletes itself.
 */
package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.platform.graphics.fgolGraphics;
import com.elvalia.platform.system.SoundBank;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ObjBullet extends GameObj {
    // Types
    public static final int eTypeShotgun = 0;
    public static final int eTypePistol = 1;
    public static final int eTypeHeli = 2;

    // Data entry indices
    public static final int eDataAnimSet = 0;
    public static final int eDataSpeedMin = 1;
    public static final int eDataSpeedMax = 2;
    public static final int eDataLifeTime = 3;
    public static final int eDataDamage = 4;

    // Data
    public static final int cfpGlobalPlayerDamageScale = FixedPoint.stringToFP("0.38");
    public static final int cfpGlobalObjDamageScale = FixedPoint.stringToFP("4");
    /**
     * Columns follow the eData indices: anim set, speed range and damage are fixed point, and
     * lifetime is in deltatime units. The row order must follow the subtype values.
     */
    public static int data[][] = {
            // eTypeShotgun
            { 32,
                    FixedPoint.stringToFP("45"), FixedPoint.stringToFP("55"),
                    32768, FixedPoint.stringToFP("5") },

            // eTypePistol
            { 32,
                    FixedPoint.stringToFP("60"), FixedPoint.stringToFP("60"),
                    65536, FixedPoint.stringToFP("15") },

            // eTypeHeli
            { 32,
                    FixedPoint.stringToFP("120"), FixedPoint.stringToFP("120"),
                    65536, FixedPoint.stringToFP("5") },

    };

    // General
    public int fpLifeTime;
    public int fpDamage;

    public ObjBullet() {
    }

    public void reset() {
        super.reset();
    }

    public void initNewObj() {
        final int table[] = data[subType];

        objType = 6;
        animSet = table[eDataAnimSet];
        animState = 0;
        setAnimState(1);
        initExtents(false);
        setAIState(2);

        int speed = game.randRange(table[eDataSpeedMin], table[eDataSpeedMax]);
        // Example: difficulty 0.5 gives a factor of 1.5. A pistol speed of 60 becomes 90, and a
        // lifetime of 1.0 becomes about 0.667, so the distance covered stays about 60.
        int difficultyRange = 65536 + game.fpDifficulty;
        speed = (int)((((long)speed) * ((long)difficultyRange)) >> 16);

        // Velocity is spawnDir scaled by speed, so spawnDir is expected to be a unit vector.
        fpVel[0] = (int)((((long)spawnDir[0]) * ((long)speed)) >> 16);
        fpVel[1] = (int)((((long)spawnDir[1]) * ((long)speed)) >> 16);
        fpLifeTime = table[eDataLifeTime];
        // faster bullets live shorter, so the range stays the same
        fpLifeTime = (int)((((long)fpLifeTime) << 16) / ((long)difficultyRange));
        fpDamage = table[eDataDamage];
        setRotToPointInDirection(spawnDir);

        tintColor = 0x505050;
    }

    /**
     * initNewObj takes no arguments, so spawn must assign this before calling obj.initNewObj. The
     * array is referenced, not copied.
     */
    private static int[] spawnDir;
    public static ObjBullet spawn(int subType, int fpPos[], int fpVec[]) {
        GameObj obj = world.allocateGameObj(10);
        spawnDir = fpVec;
        obj.initNewObj(fpPos, null, subType);
        return (ObjBullet) obj;
    }

    public void paint(fgolGraphics g) {
        TiledLevel.worldToScreenPos(tempPos, fpPos);
        animSprite.flipped = !facingRight;
        animSprite.fpRot = fpRot;
        this.animSprite.fpScale = (int)((((long)fpScale) * ((long)TiledLevel.fpCameraZoomScale)) >> 16);
        // The fade alpha goes into the tint's top byte: 1.0 or more is opaque, and 0.5 gives 127.
        this.animSprite.tintColor = tintColor | (fpFadeAlpha >= 65536 ? 0xff000000
                : (((fpFadeAlpha * 255) >> 16) << 24) );
        this.animSprite.blendMode = 1;

        this.animSprite.paint(g, tempPos[0], tempPos[1]);
    }

    protected void aiUpdateStateIdle() {
        fpLifeTime -= GameApp.fp_deltatime;

        if(fpLifeTime <= 0) {
            requestDelete();
        } else { // test if near end of life & adjust anim alpha
            // Over the last 0.25 of life, alpha ramps linearly. Life 8192 gives alpha 32768, which
            // is half transparent.
            if(fpLifeTime < 16384)
                fpFadeAlpha = fpLifeTime << 2;

            // test hit
            CollRequest req = tempReq;
            // Passing our own uid keeps the ray from hitting the bullet itself. The ray covers the
            // whole step from the last position, so fast bullets do not tunnel.
            req.set(67335, -1, uid);
            if(world.testRay(req, fpLastPos, fpPos)) {
                // When the ray started inside solid space the hit position may not be meaningful,
                // so the current position is used instead.
                int[] hitPos = req.inSolidSpace ? fpPos : req.fpHitPos;
                GameObj obj = req.hitObj;

                if(obj != null) {
                    int fpFinalDamage;
                    // Pistol damage 15.0 becomes about 5.7 against class 0 and 60.0 against other
                    // classes.
                    if(obj.objClass == 0)
                        fpFinalDamage = (int)((((long)fpDamage) * ((long)cfpGlobalPlayerDamageScale)) >> 16);
                    else
                        fpFinalDamage = (int)((((long)fpDamage) * ((long)cfpGlobalObjDamageScale)) >> 16);
                    obj.inflictPointDamage(fpFinalDamage, true, false, false, hitPos);
                    storeLastCollidedObjDetails(obj);
                    obj.storeLastCollidedObjDetails(this);

                } else {
                    int material = TiledLevel.getMaterial(hitPos);
                    int sfxType;

                    // Material 6 gives sparks, occasionally neon. Materials 7, 8 and all others
                    // currently spawn the same debris.
                    switch (material) {
                    case 6: {
                        sfxType = game.randRange(10, 11);
                        int fxType = Effects.ePresetFireySpark;
                        if(game.randRange(0, 3) == 0)
                            fxType = Effects.ePresetNeonSpark;
                        GameScreen.effects.create(fxType, 4, hitPos, 65536);
                        break;
                    }
                    case 7: case 8: {
                        sfxType = game.randRange(10, 11);
                        ObjDebris.spawn(4, 4, hitPos, 0, 0,
                                21845, -1);
                        break;
                    }
                    default: {
                        sfxType = game.randRange(10, 11);
                        ObjDebris.spawn(4, 4, hitPos, 0, 0,
                                21845, -1);
                        break;
                    }
                    }
                    SoundBank.sfxPlay(sfxType, false, 100, 0);

                    GameScreen.effects.create(Effects.ePresetDustExplosion,
                            1, hitPos, 21845);
                }

                // Any hit, whether on an object or the level, ends the bullet on that frame.
                requestDelete();
            }
        }
    }

    public void saveState(DataOutputStream outputStream) throws IOException {
        super.saveState(outputStream);
        // The order must match loadState.
        outputStream.writeInt(fpLifeTime);
        outputStream.writeInt(fpDamage);
    }

    public void loadState(DataInputStream inputStream) throws IOException {
        super.loadState(inputStream);
        fpLifeTime = inputStream.readInt();
        fpDamage = inputStream.readInt();
    }
}
