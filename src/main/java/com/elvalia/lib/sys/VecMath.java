package com.elvalia.lib.sys;

/**
 * VecMath
 * 
 * Vector helpers on 16.16 fixed point int[] vectors ([0] x, [1] y, [2] z).
 */
public class VecMath
{
    /**
     * Writes src scaled to length 1.0 into dst (dst may be src) and returns the length src had.
     * A zero vector gives (0, 0) and a length of 0.
     */
    public static int norm2d(final int[] fpDst, final int[] fpSrc)
    {
        final int x = fpSrc[0];
        final int y = fpSrc[1];
        final long len = FixedPoint.sqrtLong((long)x * x + (long)y * y);
        if (len == 0)
        {
            fpDst[0] = 0;
            fpDst[1] = 0;
            return 0;
        }
        fpDst[0] = (int)(((long)x << 16) / len);
        fpDst[1] = (int)(((long)y << 16) / len);
        return (int)len;
    }

    /**
     * norm2d for three components.
     */
    public static int norm3d(final int[] fpDst, final int[] fpSrc)
    {
        final int x = fpSrc[0];
        final int y = fpSrc[1];
        final int z = fpSrc[2];
        final long len = FixedPoint.sqrtLong((long)x * x + (long)y * y + (long)z * z);
        if (len == 0)
        {
            fpDst[0] = 0;
            fpDst[1] = 0;
            fpDst[2] = 0;
            return 0;
        }
        fpDst[0] = (int)(((long)x << 16) / len);
        fpDst[1] = (int)(((long)y << 16) / len);
        fpDst[2] = (int)(((long)z << 16) / len);
        return (int)len;
    }

    /**
     * Length of a 2d vector, 16.16.
     */
    public static int len2d(final int[] fpVec)
    {
        return (int)FixedPoint.sqrtLong((long)fpVec[0] * fpVec[0] + (long)fpVec[1] * fpVec[1]);
    }

    /**
     * Squared distance between two points, 16.16 (a distance of 2.0 gives 4.0). Past about 181.0
     * apart the square does not fit in an int, and Integer.MAX_VALUE is returned.
     */
    public static int distsq2d(final int[] fpA, final int[] fpB)
    {
        final long dx = (long)fpB[0] - fpA[0];
        final long dy = (long)fpB[1] - fpA[1];
        final long d2 = (dx * dx + dy * dy) >> 16;
        return (d2 > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int)d2;
    }

    /**
     * Distance between two points, 16.16.
     */
    public static int dist2d(final int[] fpA, final int[] fpB)
    {
        final long dx = (long)fpB[0] - fpA[0];
        final long dy = (long)fpB[1] - fpA[1];
        return (int)FixedPoint.sqrtLong(dx * dx + dy * dy);
    }
}
