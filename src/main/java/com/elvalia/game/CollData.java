/*
 * Builds and serves collision shapes for each animation. initAllData walks the packed integer
 * table animSetData once. For each anim set and damage state, createCollData decodes anim, frame,
 * primitive count and shape coordinates, then turns image pixels into world units using the frame
 * rectangle from AnimData and the screen scale. Every shape is positioned relative to the middle
 * of that frame. The results go into the static collData grid, where anim sets with no rows hold
 * null, and get reads that grid with the damage state clamped to the last one defined, so
 * initAllData has to run before get returns any shapes.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gfx.ImageSequence;

public class CollData {
    /**
     * Indexed by anim set and then damage state. AnimData.eNumAnimSets (161) sizes it and bounds
     * the loop in initAllData, and the row count of animSetData must match it.
     */
    public static CollPrimitive[][][] collData = new CollPrimitive[AnimData.eNumAnimSets][][];

    /**
     * Type codes stored in the first slot of each primitive in animSetData and switched on in
     * createCollData.
     */
    public static final int eAABB = 0;
    public static final int eOBB = 1;
    public static final int eCircle = 2;
    public static final int eTriangle = 3;

    /**
     * Scratch points that createCollData overwrites for every primitive before passing them to the
     * CollPrimitive init calls; tempPos2 and tempPos3 are filled only for triangles.
     */
    public static int[] tempPos = new int[2];
    public static int[] tempPos2 = new int[2];
    public static int[] tempPos3 = new int[2];
    /**
     * Centre used by every autoFit AABB, OBB and circle, which places those shapes on the middle
     * of the frame.
     */
    public static int[] zeroPos = {0,0};

    // Per anim set, per damage state:
    // anim, frame, numPrims, autoFit, then for each primitive its type followed by
    // left, top, right, bottom (AABB, OBB, circle) or x0, y0, x1, y1, x2, y2 (triangle)
    public static int[][][] animSetData =
    {
        // 0
        {{0,0, 2,0, 3,4, 39,45, 8,84, 39,2, 28,7, 62,42}},
        // 1
        {{0,0, 1,0, 2,6, 16,45, 48}},
        // 2
        {},
        // 3
        {{0,0, 1,0, 0,9, 2,17, 28}},
        // 4
        {{0,0, 1,0, 0,5, 2,118, 48}},
        // 5
        {},
        // 6
        {{0,0, 1,0, 1,2, 2,37, 16}},
        // 7
        {{0,0, 2,0, 1,6, 14,86, 28, 1,32, 3,58, 14},
        {0,1, 2,0, 1,3, 12,85, 26, 1,32, 5,57, 12}},
        // 8
        {{0,0, 1,0, 2,4, 4,57, 57}},
        // 9
        {},
        // 10
        {},
        // 11
        {},
        // 12
        {{0,0, 2,0, 1,7, 17,85, 32, 1,30, 7,57, 17},
        {0,1, 2,0, 1,4, 16,89, 31, 1,30, 10,57, 16}},
        // 13
        {{0,0, 2,0, 1,22, 43,151, 70, 1,46, 28,126, 43},
        {5,0, 1,0, 1,4, 12,133, 39}},
        // 14
        {{0,0, 2,0, 0,14, 11,161, 49, 0,25, 2,144, 11}},
        // 15
        {{0,0, 3,0, 0,11, 19,193, 70, 3,142, 2,142, 19,86, 19, 3,192, 2,192, 19,136, 19},
        {0,1, 1,0, 0,9, 20,191, 70}},
        // 16
        {{0,0, 2,0, 0,3, 21,225, 86, 0,41, 6,187, 21}},
        // 17
        {{0,0, 3,0, 0,2, 78,238, 120, 0,15, 34,222, 78, 0,20, 15,217, 34}},
        // 18
        {{0,0, 1,0, 0,8, 1,130, 80},
        {0,1, 1,0, 0,8, 6,130, 80}},
        // 19
        {{0,0, 2,0, 0,10, 16,53, 129, 3,31, 1,10, 16,53, 16}},
        // 20
        {{0,0, 3,0, 0,4, 2,194, 86, 0,194, 20,238, 86, 3,194, 2,194, 20,238, 20}},
        // 21
        {{0,0, 1,0, 0,30, 49,35, 64}},
        // 22
        {{0,0, 1,0, 0,30, 69,36, 88}},
        // 23
        {},
        // 24
        {},
        // 25
        {},
        // 26
        {},
        // 27
        {},
        // 28
        {},
        // 29
        {},
        // 30
        {{0,0, 2,0, 0,79, 23,152, 63, 3,152, -11,152, 23,79, 23}},
        // 31
        {{0,0, 1,0, 0,7, 2,17, 28}},
        // 32
        {},
        // 33
        {},
        // 34
        {{0,0, 1,0, 0,7, 2,17, 28}},
        // 35
        {{0,0, 1,0, 0,7, 2,17, 28}},
        // 36
        {{0,0, 2,0, 0,-12, 63,127, 84, 3,0, 84,127, 84,56, 127}},
        // 37
        {{0,0, 1,0, 0,0, 63,127, 84}},
        // 38
        {},
        // 39
        {},
        // 40
        {},
        // 41
        {{0,0, 4,0, 0,25,6,162,28, 0,2,28,186,42, 3,25,6,25,28,2,28, 3,162,6,186,28,162,28}},
        // 42
        {{0,0, 4,0, 0,2,151,111,177, 0,38,121,104,151, 0,54,73,86,121, 3,57,0,155,95,52,95},
        {0,1, 3,0, 0,2,132,106,158, 0,33,29,102,132, 0,102,43,142,80}},
        // 43
        {{0,0, 3,0, 0,8,12,44,131, 0,176,12,212,131, 0,44,75,176,131},
        {0,1, 3,0, 0,2,8,38,126, 0,176,14,210,126, 0,38,71,174,126}},
        // 44
        {{0,0, 3,0, 0,35,2,365,97, 3,35,2,35,97,0,97, 3,365,2,399,97,365,97},
        {0,1, 2,0, 0,32,32,380,91, 0,46,17,305,32}},
        // 45
        {{0,0, 2,0, 0,10,24,77,276, 0,77,256,139,276},
        {0,1, 3,0, 0,23,170,138,192, 0,23,78,81,170, 3,87,11,124,54,46,106}},
        // 46
        {{0,0, 3,0, 0,30,1,50,30, 3,30,1,30,30,2,30, 3,50,1,74,30,50,30},
        {0,1, 2,0, 3,11,22,76,22,30,0, 0,1,22,78,26}},
        // 47
        {{0,0, 1,0, 1,8,12,147,47}},
        // 48
        {{0,0, 1,0, 1,4,5,129,42}},
        // 49
        {{0,0, 1,0, 1,10,6,79,39}},
        // 50
        {{0,0, 1,0, 2,2,2,105,105}},
        // 51
        {{0,0, 1,0, 2,2,2,49,49}},
        // 52
        {{0,0, 2,0, 1,6,14,47,35, 1,36,1,41,14},
        {0,1, 2,0, 1,16,14,50,34, 1,4,23,16,34}},
        // 53
        {},
        // 54
        {{0,0, 2,0, 1,4,17,166,56, 1,166,27,194,56},
        {0,1, 2,0, 1,10,19,158,56, 1,158,32,187,56}},
        // 55
        {},
        // 56
        {{0,0, 1,0, 1,2,2,26,38}},
        // 57
        {{0,0, 1,0, 0,36,19,59,71}},
        // 58
        {{0,0, 1,0, 0,6,24,301,133},
        {0,1, 3,0, 0,8,44,300,133, 3,8,44,300,44,164,21, 0,230,23,300,57}},
        // 59
        {{0,0, 3,0, 0,11,103,291,158, 0,18,28,260,103, 3,1,9,39,9,39,158},
        {0,0, 3,0, 0,11,97,291,152, 0,18,22,260,97, 3,1,3,39,3,39,152}},
        // 60
        {{0,0, 1,0, 1,10,7,108,52}},
        // 61
        {{0,0, 1,0, 2,2,1,80,81}},
        // 62
        {{0,0, 4,0, 0,7,56,228,128, 3,15,56,98,28,96,56, 3,138,28,224,56,138,56, 0,98,28,138,56}},
        // 63
        {},
        // 64
        {},
        // 65
        {},
        // 66
        {},
        // 67
        {{0,0, 3,0, 0,7,69,97,109, 0,13,50,92,69, 3,56,29,92,50,13,50},
        {0,1, 2,0, 0,6,76,94,109, 3,56,27,6,76,94,76}},
        // 68
        {{0,0, 2,0, 3,25,19,7,111,42,111, 2,7,3,41,39},
        {0,0, 2,0, 3,25,19,7,111,42,111, 2,5,18,35,46}},
        // 69
        {{0,0, 1,0, 1,8,7,129,62}},
        // 70
        {{0,0, 1,0, 0,7,8,23,23}},
        // 71
        {{0,0, 1,0, 0,3,4,29,22}},
        // 72
        {{0,0, 1,0, 0,8,9,26,24}},
        // 73
        {{0,0, 1,0, 0,5,10,24,23}},
        // 74
        {{0,0, 1,0, 0,4,4,15,34}},
        // 75
        {{0,0, 1,0, 0,7,2,17,28}},
        // 76
        {},
        // 77
        {{0,0, 1,0, 1,1,4,101,22}},
        // 78
        {{0,0, 1,0, 0,9,1,17,29}},
        // 79
        {{0,0, 1,0, 0,9,1,17,29}},
        // 80
        {{0,0, 1,0, 0,7,2,17,28}},
        // 81
        {{0,0, 1,0, 0,7,2,17,28}},
        // 82
        {},
        // 83
        {},
        // 84
        {},
        // 85
        {},
        // 86
        {{0,0, 1,0, 0,0,0,80,110}},
        // 87
        {{0,0, 1,0, 0,0,0,121,125}},
        // 88
        {{0,0, 1,0, 0,0,0,150,110}},
        // 89
        {{0,0, 1,0, 0,0,0,150,110}},
        // 90
        {{0,0, 1,0, 0,0,0,150,110}},
        // 91
        {{0,0, 3,0, 0,24,14,169,91, 0,8,60,24,91, 0,169,60,183,91},
        {0,1, 3,0, 0,24,32,169,91, 0,8,60,24,91, 0,169,60,183,91}},
        // 92
        {{0,0, 4,0, 0,3,19,124,81, 0,124,50,144,81, 0,31,2,124,50, 3,32,2,32,19,3,19}},
        // 93
        {{0,0, 5,0, 0,105,1,115,183, 0,198,1,208,183, 0,115,163,198,183, 3,208,88,236,183,208,183,
        3,105,88,105,183,77,183},
        {0,1, 5,0, 0,110,1,120,183, 0,203,6,213,183, 0,120,163,203,183, 3,213,88,236,183,213,183,
        3,110,88,110,183,77,183}},
        // 94
        {{0,0, 5,0, 0,0,144,277,198, 0,14,107,211,144, 0,211,2,260,144, 0,36,75,102,107, 0,132,75,198,107},
        {0,1, 5,0, 0,0,144,277,198, 0,14,107,211,144, 0,211,67,260,144, 0,36,75,102,107, 0,132,75,198,107}},
        // 95
        {{0,0, 1,0, 0,4,25,50,61}},
        // 96
        {{0,0, 4,0, 0,10,31,154,103, 0,0,52,10,103, 0,154,63,213,83, 0,213,53,260,103}},
        // 97
        {{0,0, 2,0, 1,5,11,53,29, 1,8,2,34,11},
        {0,1, 2,0, 1,3,17,56,29, 1,6,6,37,17}},
        // 98
        {{0,0, 3,0, 1,6,2,57,45, 1,57,9,78,45, 1,78,17,96,45},
        {0,1, 3,0, 1,4,8,57,44, 1,57,15,77,44, 1,77,20,96,44}},
        // 99
        {{0,0, 2,0, 1,8,3,76,36, 1,76,11,94,36},
        {0,1, 2,0, 1,6,6,80,35, 1,80,12,97,35}},
        // 100
        {{0,0, 3,0, 1,5,8,75,24, 1,4,4,28,8, 3,50,0,58,8,47,8},
        {0,1, 1,0, 1,4,12,77,24}},
        // 101
        {{0,0, 2,0, 1,4,11,75,30, 1,38,2,54,11},
        {0,1, 2,0, 1,2,14,76,29, 1,38,5,53,14}},
        // 102
        {{0,0, 2,0, 1,4,10,81,27, 1,27,2,57,10},
        {0,1, 2,0, 1,4,11,81,27, 1,28,6,57,11}},
        // 103
        {{0,0, 2,0, 1,4,11,72,27, 1,23,2,50,11},
        {0,1, 2,0, 1,5,12,72,26, 1,24,6,50,12}},
        // 104
        {{0,0, 2,0, 1,3,10,94,28, 1,36,3,65,10},
        {0,1, 2,0, 1,4,14,94,28, 1,35,6,65,14}},
        // 105
        {{0,0, 3,0, 3,144,34,187,59,135,70, 3,25,47,144,34,135,70, 3,25,47,22,15,49,45}},
        // 106
        {{0,0, 1,0, 0,22,12,64,65},
        {4,0, 1,0, 0,26,13,55,65}},
        // 107
        {{0,0, 3,0, 0,2,28,139,61, 0,2,22,149,28, 0,2,17,92,22}},
        // 108
        {{0,0, 1,0, 2,1,1,81,81}},
        // 109
        {},
        // 110
        {},
        // 111
        {},
        // 112
        {},
        // 113
        {},
        // 114
        {},
        // 115
        {},
        // 116
        {},
        // 117
        {},
        // 118
        {},
        // 119
        {},
        // 120
        {},
        // 121
        {},
        // 122
        {},
        // 123
        {},
        // 124
        {},
        // 125
        {{0,0, 1,0, 0,9,2,17,28}},
        // 126
        {{0,0, 1,0, 0,9,2,17,28}},
        // 127
        {{0,0, 1,0, 0,9,2,17,28}},
        // 128
        {{0,0, 1,0, 0,9,2,17,28}},
        // 129
        {{0,0, 1,0, 0,9,2,17,28}},
        // 130
        {{0,0, 1,0, 0,9,2,17,28}},
        // 131
        {{0,0, 1,0, 0,9,2,17,28}},
        // 132
        {{0,0, 1,0, 0,9,2,17,28}},
        // 133
        {},
        // 134
        {{0,0, 1,1, 1}},
        // 135
        {{0,0, 1,1, 0},
        {0,0, 1,0, 0,0,64,128,128},
        {0,4, 1,0, 0,0,0,128,64}},
        // 136
        {{0,0, 1,1, 0}},
        // 137
        {{0,0, 1,1, 2}},
        // 138
        {{0,0, 1,1, 0}},
        // 139
        {{0,0, 1,1, 0}},
        // 140
        {{0,0, 1,1, 0}},
        // 141
        {{0,0, 1,1, 0}},
        // 142
        {{0,0, 1,1, 1}},
        // 143
        {{0,0, 2,0, 3,6,39,47,8,86,39, 2,30,7,64,42}},
        // 144
        {{0,0, 1,1, 0}},
        // 145
        {{0,0, 1,0, 0,0,0,77,111}},
        // 146
        {{0,0, 1,0, 0,0,0,76,110}},
        // 147
        {{0,0, 1,1, 0}},
        // 148
        {},
        // 149
        {{0,0, 2,0, 3,11,39,52,8,91,39, 2,35,7,69,42}},
        // 150
        {{0,0, 2,0, 3,6,39,47,8,86,39, 2,30,7,64,42}},
        // 151
        {{0,0, 1,0, 2,6,16,45,48}},
        // 152
        {},
        // 153
        {{0,0, 1,0, 2,6,16,45,48}},
        // 154
        {},
        // 155
        {{0,0, 1,0, 2,6,16,45,48}},
        // 156
        {},
        // 157
        {{0,0, 2,0, 3,6,39,47,8,86,39, 2,30,7,64,42}},
        // 158
        {{0,0, 1,0, 2,6,16,45,48}},
        // 159
        {},
        // 160
        {}
    };

    /**
     * Returns the primitives for one damage state, or null when the anim set has no collision rows
     * or initAllData has not filled it yet. A damageState past the last defined state uses the
     * last one: with 2 states, 0 gives index 0 and 5 gives index 1, and anim set 135 has 3 states,
     * so 2 and above all give its third. A negative damageState passes through the comparison
     * unchanged and fails as an array index, and animSet must lie within the bounds of collData.
     */
    public static CollPrimitive[] get(int animSet, int damageState){
        CollPrimitive[][] states = collData[animSet];
        // anim sets without collision data are stored as null
        if (states == null){
            return null;
        }
        int numStates = states.length;
        // Empty state arrays get the same null as missing ones, although initAllData never stores
        // one because it maps empty rows to null.
        if (numStates == 0){
            return null;
        }
        return states[damageState < numStates - 1 ? damageState : (numStates - 1)];
    }

    /**
     * Rebuilds every entry of collData from animSetData and replaces any earlier result. Through
     * createCollData it reads AnimData.animSets, BaseScreen.fp_sx and fp_sy, and the TiledLevel
     * metre scale at call time, so shapes built earlier keep the old scale until this runs again.
     */
    public static void initAllData(){
        for (int i=0;i<AnimData.eNumAnimSets;i++){
            int numStates = animSetData[i].length;
            if (numStates == 0){
                // Null rather than an empty array marks an anim set without collision, and get
                // reports it as null.
                collData[i] = null;
            }
            else{
                collData[i] = new CollPrimitive[numStates][];

                for (int j=0;j<numStates;j++){
                    // Each damage state is decoded on its own, so one state may size itself from a
                    // different anim or frame than another: the second state of anim set 13 uses
                    // anim 5, frame 0.
                    collData[i][j] = createCollData(i, animSetData[i][j]);
                }
            }
        }
    }

    /**
     * Decodes one damage-state row into primitives, or returns null when its count is 0. Positions
     * are relative to the centre of the frame rectangle: a coordinate c in image pixels becomes c
     * times the scale, minus half the frame size.
     */
    private static CollPrimitive[] createCollData(int animSet, int[] data){

        // dataPos moves through the row in order. For anim set 1, {0,0, 1,0, 2,6, 16,45, 48} reads
        // anim 0, frame 0, one primitive and autoFit off, then a circle with left 6, top 16, right
        // 45, bottom 48.
        int dataPos = 0;
        int anim = data[dataPos++];
        int frame = data[dataPos++];

        // The rectangle of this frame sets the origin of every shape in the row; a null entry here
        // throws on the first getRectWidth call.
        ImageSequence gfx = AnimData.animSets[animSet][anim];

        // Takes the bits of fp_sx above the low 16, so a 16.16 value of 2.0 gives 2. The shifts
        // below expect a ratio of at least 1, because a ratio of 0 makes the shift count -1, which
        // Java masks to 31.
        int resXRatio = BaseScreen.fp_sx >> 16;
        int resYRatio = BaseScreen.fp_sy >> 16;

        // The metres-per-pixel constant is shifted up by ratio minus 1: ratio 1 leaves it as it is
        // and ratio 2 doubles it.
        int scaleX = TiledLevel.cfpMetresPerScreenPixelX << (resXRatio - 1);
        int scaleY = TiledLevel.cfpMetresPerScreenPixelY << (resYRatio - 1);

        int w = gfx.getRectWidth(frame)*scaleX;
        int h = gfx.getRectHeight(frame)*scaleY;

        // The frame size is shifted back down by the same amount, so w and h equal the rectangle
        // size times the unshifted constant, while shape coordinates keep the extra factor. With
        // ratio 2 and constant m, a frame 40 pixels wide gives w = 40*m, but a shape coordinate of
        // 40 gives 80*m.
        w >>= (resXRatio - 1);
        h >>= (resYRatio - 1);

        // The half sizes locate the frame centre in world units: every manual shape position
        // subtracts them, and the autoFit shapes use them as their extents.
        int hw = w >> 1;
        int hh = h >> 1;

        int left, right, top, bottom, width, height, r;

        int numPrims = data[dataPos++];

        CollPrimitive[] cp;

        // A count of 0 ends the row here without reading the autoFit flag, and that damage state
        // gets null primitives.
        if (numPrims == 0){
            cp = null;
        }
        else{
            // autoFit builds a single shape covering the whole frame from the type code alone,
            // ignoring the stored count and reading no coordinates. For example, {0,0, 1,1, 1}
            // gives one OBB with half extents hw and hh.
            boolean autoFit = data[dataPos++] != 0;
            if (autoFit){
                numPrims = 1;
            }
            cp = new CollPrimitive[numPrims];
            for (int i=0;i<numPrims;i++){
                cp[i] = new CollPrimitive();
                // A type outside 0 to 3 matches no case, so cp[i] stays as new CollPrimitive()
                // left it and no coordinates are consumed.
                int prim = data[dataPos++];

                switch (prim){
                    case eAABB:
                        if (autoFit){
                            cp[i].initAABB(zeroPos, hw, hh);
                        }
                        else{
                            left = data[dataPos++];
                            top = data[dataPos++];
                            right = data[dataPos++];
                            bottom = data[dataPos++];

                            // The half extents are half the scaled width and height, and the
                            // centre is the scaled midpoint minus the frame half size. With scale
                            // 1 and a 48x48 frame, left 6, top 16, right 45, bottom 48 give half
                            // extents 19 and 16 and centre (25-24, 32-24) = (1, 8).
                            width = ((right) - (left))*scaleX;
                            height = ((bottom) - (top))*scaleY;

                            // The arithmetic shift floors odd sums, so 51 becomes 25 and a
                            // negative odd sum rounds down, not toward zero.
                            tempPos[0] = (((right + left)*scaleX) >> 1) - hw;
                            tempPos[1] = (((bottom + top)*scaleY) >> 1) - hh;
                            cp[i].initAABB(tempPos, width >> 1, height >> 1);
                        }
                        break;
                    case eOBB:
                        if (autoFit){
                            cp[i].initOBB(zeroPos, hw, hh, 0);
                        }
                        else{
                            left = data[dataPos++];
                            top = data[dataPos++];
                            right = data[dataPos++];
                            bottom = data[dataPos++];

                            width = ((right) - (left))*scaleX;
                            height = ((bottom) - (top))*scaleY;

                            // Decoded the same way as the AABB; both branches pass 0 as the last
                            // argument of initOBB.
                            tempPos[0] = (((right + left)*scaleX) >> 1) - hw;
                            tempPos[1] = (((bottom + top)*scaleY) >> 1) - hh;
                            cp[i].initOBB(tempPos, width >> 1, height >> 1, 0);
                        }
                        break;
                    case eCircle:
                        if (autoFit){
                            // The radius is the larger half size, so the circle spans the wider
                            // side of the frame: hw 30 and hh 20 give r 30.
                            r = hw > hh ? hw : hh;
                            cp[i].initCircle(zeroPos, r);
                        }
                        else{
                            left = data[dataPos++];
                            top = data[dataPos++];
                            right = data[dataPos++];
                            bottom = data[dataPos++];
                            width = ((right) - (left))*scaleX;
                            height = ((bottom) - (top))*scaleY;
                            // The diameter is the larger of the scaled width and height, so at
                            // scale 1 the 6,16,45,48 of row 1 compares 39 with 32 and gives r =
                            // 19. The circle is centred on the box midpoint, so it reaches past
                            // the box along the shorter axis.
                            width = width > height ? width : height;
                            r = width >> 1;

                            tempPos[0] = (((right + left)*scaleX) >> 1) - hw;
                            tempPos[1] = (((bottom + top)*scaleY) >> 1) - hh;
                            cp[i].initCircle(tempPos, r);
                        }
                        break;
                    case eTriangle:
                        if (autoFit){
                            // Apex at the top centre, with the base along the bottom edge between
                            // the two lower corners of the frame.
                            tempPos[0] = 0;                         tempPos[1] = -hh;
                            tempPos2[0] = hw;                       tempPos2[1] = hh;
                            tempPos3[0] = -hw;                      tempPos3[1] = hh;
                            cp[i].initTriangle(tempPos, tempPos2, tempPos3, true);
                        }
                        else{
                            int x0 = data[dataPos++];
                            int y0 = data[dataPos++];
                            int x1 = data[dataPos++];
                            int y1 = data[dataPos++];
                            int x2 = data[dataPos++];
                            int y2 = data[dataPos++];

                            // Triangle vertices are absolute image pixels, each scaled and then
                            // shifted by the half size, with no midpoint taken. At scale 1 on a
                            // frame 48 wide and 32 high, the 31,1, 10,16, 53,16 of anim set 19
                            // give (7,-15), (-14,0) and (29,0). Negative stored values such as the
                            // -11 in anim set 30 place a vertex above or left of the frame.
                            tempPos[0] = (x0*scaleX) - hw;          tempPos[1] = (y0*scaleY) - hh;
                            tempPos2[0] = (x1*scaleX) - hw;         tempPos2[1] = (y1*scaleY) - hh;
                            tempPos3[0] = (x2*scaleX) - hw;         tempPos3[1] = (y2*scaleY) - hh;
                            cp[i].initTriangle(tempPos, tempPos2, tempPos3, true);
                        }
                        break;
                }
            }
        }
        return cp;
    }
}
