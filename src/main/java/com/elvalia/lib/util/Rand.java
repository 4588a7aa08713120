package com.elvalia.lib.util;

/**
 * Rand
 * 
 * Seedable pseudo random source for the game logic. The same seed always gives the same
 * sequence.
 */
public class Rand
{
    private static final long cMultiplier = 0x5DEECE66DL;
    private static final long cIncrement = 0xBL;
    private static final long cMask = (1L << 48) - 1;

    /**
     * 48-bit linear congruential state. Its low bits repeat quickly, so val() takes only the
     * high bits.
     */
    private long state;

    /**
     * Seeded from the clock; GameLogic sets its own seed straight after.
     */
    public Rand()
    {
        setSeed((int)System.nanoTime());
    }

    public void setSeed(final int seed)
    {
        state = (seed ^ cMultiplier) & cMask;
    }

    /**
     * Next value, 0..0x7FFFFFFF. Every bit, the lowest included, is evenly spread.
     */
    public int val()
    {
        state = (state * cMultiplier + cIncrement) & cMask;
        return (int)(state >>> 17);
    }
}
