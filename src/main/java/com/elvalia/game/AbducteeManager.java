/*
 * Keeps one shared roster of up to 100 abductees. addAbductee records the anim set of each
 * abducted object, createAbductees turns those sets into Abductee objects, and startAnims starts
 * their fall animations. releaseAbductee switches them on one at a time in recording order. update
 * and paint move and draw only the switched-on ones. Only the recorded anim sets go through
 * saveState and loadState.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.platform.graphics.fgolGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AbducteeManager {

    private static AbducteeManager instance = null;

    /**
     * Created on first call, and the constructor's reset leaves the roster empty.
     */
    public static AbducteeManager get() {
        if (instance == null) {
            instance = new AbducteeManager();
        }
        return instance;
    }

    private AbducteeManager() {
        reset();
    }

    public static final int cMaxAbductees = 100;

    public Abductee abductees[] = new Abductee[cMaxAbductees];
    public int totalAbducted;
    public int currentReleasedAbductee = 0;

    public void reset() {
        for (int i = 0; i < cMaxAbductees; ++i)
            abductees[i] = null;
        this.totalAbducted = 0;
        currentReleasedAbductee = 0;
    }

    public int abducteeAnimSets[] = new int[cMaxAbductees];

    public void addAbductee(GameObj abductedObj) {
        // Objects beyond the hundredth are ignored, so totalAbducted stays at most cMaxAbductees.
        if (totalAbducted < cMaxAbductees) {
            abducteeAnimSets[totalAbducted] = abductedObj.animSet;
            ++totalAbducted;
        }
    }

    public void createAbductees() {
        int count = this.totalAbducted;
        for (int i = 0; i < count; ++i)
            createAbductee(i, abducteeAnimSets[i]);
    }

    public void createAbductee(int idx, int animSet) {
        // anim type 6 = fall, 3 = walk
        int fallAnim = AnimData.findAnim(animSet, AnimData.eAnimFall);

        int walkAnim = AnimData.findAnim(animSet, AnimData.eAnimWalk);
        // If the set lacks either sequence, the slot keeps its old value, which after reset is
        // null. The loops below skip null slots.
        if (fallAnim != -1 && walkAnim != -1) {
            abductees[idx] = new Abductee(new AnimSprite(), AnimData.animSets[animSet][fallAnim],
                    AnimData.animSets[animSet][walkAnim]);
        }
    }

    public void startAnims() {
        for (int i = 0; i < totalAbducted; ++i) {
            if (abductees[i] != null)
                abductees[i].StartAnim(AnimData.eAnimFall);
        }
    }

    public void update() {
        for (int i = 0; i < totalAbducted; ++i) {
            // Sprites of abductees not yet released still animate, so a later-released one appears
            // partway through its animation.
            if (abductees[i] != null)
                abductees[i].animSprite.animate(GameApp.fp_deltatime);

            if (abductees[i] != null && abductees[i].isActive) {
                abductees[i].Update();
                // Passing the right edge of the display switches it off for good, because
                // releaseAbductee never revisits an index.
                if (abductees[i].posX > BaseScreen.displayWidth) {
                    abductees[i].isActive = false;
                }
            }
        }
    }

    public void paint(fgolGraphics g) {
        for (int i = 0; i < totalAbducted; ++i) {
            if (abductees[i] != null && abductees[i].isActive) {
                abductees[i].animSprite.paint(g, abductees[i].posX, abductees[i].posY);
            }

        }
    }

    public void releaseAbductee(int angle) {
        // Each call releases the next index, and a null slot still uses up its turn.
        if (currentReleasedAbductee < totalAbducted) {
            if (abductees[currentReleasedAbductee] != null)
                abductees[currentReleasedAbductee].isActive = true;
            ++currentReleasedAbductee;
        }
    }

    //State
    public void saveState(DataOutputStream outputStream) throws IOException {
        // Abductee objects, their positions and currentReleasedAbductee are not written.
        outputStream.writeInt(totalAbducted);
        for (int i = 0; i < totalAbducted; i++)
            outputStream.writeInt(abducteeAnimSets[i]);
    }

    public void loadState(DataInputStream inputStream) throws IOException {
        totalAbducted = inputStream.readInt();
        for (int i = 0; i < totalAbducted; i++)
            abducteeAnimSets[i] = inputStream.readInt();
    }

}
