/*
 * A bridge piece with damage states. It spawns debris, dust or smoke and sounds, and reports
 * mission actions. The middle subtype can be destroyed, which awards 500 points and deletes it.
 * The left and right end pieces never leave their last damage state and only play effects. Save
 * and load keep the end-point flag and rebuild the collision instance from collision data.
 */
package com.elvalia.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ObjBridgeSegment extends GameObj {
    // Types
    public static final int eTypeLeft = 0;
    public static final int eTypeRight = 1;
    public static final int eTypeMiddle = 2;
    public static final int eMaxTypes = eTypeMiddle + 1;

    // Data
    public static final int cPointsForDestroying = 500;

    // General
    public boolean isEndPoint;

    public ObjBridgeSegment() {
        // The collision body is created once per pooled object, and initNewObj and loadState
        // re-initialise it for each use.
        collBody = new CollBody();
    }

    public void reset() {
        super.reset();
        isEndPoint = false;
    }

    public void initNewObj() {
        objType = 5;

        // Middle pieces use the segment animation and both ends use the base animation.
        // facingRight below mirrors the right end.
        animSet = subType == eTypeMiddle ? AnimData.eAnimSetBridgeSegment
                : AnimData.eAnimSetBridgeBase;

        material = 2;
        collBody.initInstance(getCollData(), this);

        // Hits needed to change state and to destroy are set before initDamageStates builds the
        // states.
        numHitsToChangeState = 4;
        numHitsToDestroy = 5;
        animState = 0;
        setAnimState(1);
        initExtents(false);
        // With collideType 2, ObjBlastRadius applies no force to this object, although blasts
        // still damage it.
        collideType = 2;
        refreshCollision();
        world.insertObjToCollWorld(this);
        setAIState(2);
        initDamageStates(1);

        isEndPoint = (subType == eTypeLeft || subType == eTypeRight);
        facingRight = subType != eTypeRight;
        animSprite.pause(true);
        drawLayer = 8;
    }

    public void triggerNextDamageState(boolean straightToLastState, boolean onlyFX,
                                       boolean bulletHit, boolean explosionHit, int fpDamagePos[]) {
        // While the switch timer runs, hits are ignored completely, with no effects.
        if(fpDamageSwitchTimer > 0)
            return;

        if(onlyFX && bulletHit)
            doBulletRicochetFX(fpDamagePos);

        if(straightToLastState)
            currentDamageState = numDamageStates - 1;

        int w = fpSpriteExtents[2] >> 1;
        int h = fpSpriteExtents[3] >> 1;
        boolean lastState = currentDamageState == (numDamageStates - 1);

        // end segments never get destroyed, they only play effects
        if(lastState && isEndPoint) {
            onlyFX = true;
            // An end piece already in its last state does nothing at all on an instant-destruction
            // hit, not even effects.
            if(instantDestructionHit)
                return;
        }

        if(onlyFX) {
            GameScreen.effects.create(Effects.ePresetDustExplosion, 1,
                    fpDamagePos, 32768);
            ObjDebris.spawn(2, 1, fpDamagePos,
                    65536, 32768, this.fpScale, -1);
            ObjDebris.spawn(1, 1, fpDamagePos,
                    65536, 32768, this.fpScale, -1);
            GameSoundManager.sfxPlayObject(this, 129);
        }
         else {
             // A real state change throws 4 chunks of debris sized by half the sprite extents,
             // plus smoke, from the object centre. FX-only hits use the hit position instead.
             ObjDebris.spawn(5, 4, fpPos,
                     w, h, this.fpScale, -1);
             GameScreen.effects.create(Effects.ePresetSmokeCloud,
                     4, fpPos, 131072);
             GameSoundManager.sfxPlayObject(this, 15);
         }

        // The damage state advances only on non-FX hits, so end pieces in their last state never
        // reach the finished callback.
        if(!onlyFX)
            triggerNextDamageStateInternal(16384);
    }

    protected void onDamageStateChanged(boolean finished) {
        // Action 2 fires on every state change and action 3 only on the final one. Points and
        // crystals come before requestDelete, while fpPos is still valid.
        MissionManager.get().onAction(2, this, fpPos[0], fpPos[1]);

        if(finished) {
            MissionManager.get().onAction(3, this, fpPos[0], fpPos[1]);
            game.player.awardPointsAndSpawnEnergyBall(cPointsForDestroying, 0, fpPos, true, true, true);
            checkSpawnRandomCrystal();
            requestDelete();
        }
    }

    public void doBulletRicochetFX(int fpHitPos[]) {
        ObjDebris.spawn(5, 4, fpHitPos, 0, 0,
                8192, -1);
        GameScreen.effects.create(Effects.ePresetDustExplosion, 1,
                fpHitPos, 10922);
    }

    public void saveState(DataOutputStream outputStream) throws IOException {
        super.saveState(outputStream);
        outputStream.writeInt(isEndPoint ? 1 : 0);
    }

    public void loadState(DataInputStream inputStream) throws IOException {
        super.loadState(inputStream);
        isEndPoint = inputStream.readInt() != 0;
        // The collision instance is not saved, so it is rebuilt after the superclass state is
        // restored.
        collBody.initInstance(getCollData(), this);
    }
}
