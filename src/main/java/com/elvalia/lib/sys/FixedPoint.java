package com.elvalia.lib.sys;

/**
 * FixedPoint
 * 
 * 16.16 fixed point helpers: 0x00010000 is 1.0.
 * 
 * Angles are 16.16 values where 256.0 (0x1000000, 1<<24) is one full turn, so a quarter turn is
 * 1<<22 (64.0) and a half turn is 1<<23. Only the low 24 bits of an angle matter; callers wrap
 * angles with & 0xffffff.
 */
public class FixedPoint
{
    public static final int cfpOne = 0x00010000;

    /**
     * sinTable holds one quarter turn of sine in 16.16, 1024 steps of 4096 angle units each.
     * sinTable[1024] is exactly 1.0.
     */
    private static final int cSinQuarterSteps = 1024;
    private static final int cSinStepBits = 12;
    private static int[] sinTable;

    /**
     * asinTable holds arcsine as an angle for inputs 0..1.0 in 1024 steps of 64 (1/1024). Only
     * inputs up to about 0.7071 are read from it; above that the curve is too steep for linear
     * steps and the complementary angle is used instead.
     */
    private static final int cAsinSteps = 1024;
    private static final int cAsinStepBits = 6;
    private static final int cfpAsinDirectMax = 46341;  // just above sqrt(0.5)
    private static int[] asinTable;

    private static final int cfpQuarterTurn = 1 << 22;
    private static final double cAnglesPerRadian = (double)(1 << 24) / (2.0 * Math.PI);

    static
    {
        startup();
    }

    /**
     * Builds the sine and arcsine tables. The tables are built when the class loads, so constants
     * that call sinLut in static initialisers see them; calling again does nothing.
     */
    public static void startup()
    {
        if (sinTable != null)
            return;

        // StrictMath gives the same table on every platform.
        final int[] sin = new int[cSinQuarterSteps + 1];
        for (int i = 0; i <= cSinQuarterSteps; i++)
        {
            sin[i] = (int)Math.round(StrictMath.sin((Math.PI * 0.5 * i) / cSinQuarterSteps) * 65536.0);
        }
        sin[0] = 0;
        sin[cSinQuarterSteps] = cfpOne;

        final int[] asin = new int[cAsinSteps + 1];
        for (int i = 0; i <= cAsinSteps; i++)
        {
            asin[i] = (int)Math.round(StrictMath.asin((double)i / cAsinSteps) * cAnglesPerRadian);
        }
        asin[0] = 0;
        asin[cAsinSteps] = cfpQuarterTurn;

        asinTable = asin;
        sinTable = sin;
    }

    /**
     * Parses a decimal string such as "1.5", "-0.25", "30" or ".5" into 16.16, rounding the
     * fraction to the nearest 1/65536.
     */
    public static int stringToFP(final String str)
    {
        final String s = str.trim();
        int pos = 0;
        boolean negative = false;
        if (pos < s.length() && (s.charAt(pos) == '-' || s.charAt(pos) == '+'))
        {
            negative = (s.charAt(pos) == '-');
            pos++;
        }

        long whole = 0;
        while (pos < s.length() && s.charAt(pos) >= '0' && s.charAt(pos) <= '9')
        {
            whole = whole * 10 + (s.charAt(pos) - '0');
            pos++;
        }

        // The fraction is kept as digits over a power of ten. Nine digits are far finer than
        // 1/65536, so later digits are ignored.
        long fracDigits = 0;
        long fracScale = 1;
        if (pos < s.length() && s.charAt(pos) == '.')
        {
            pos++;
            while (pos < s.length() && s.charAt(pos) >= '0' && s.charAt(pos) <= '9')
            {
                if (fracScale < 1000000000L)
                {
                    fracDigits = fracDigits * 10 + (s.charAt(pos) - '0');
                    fracScale *= 10;
                }
                pos++;
            }
        }

        // Rounds half up on the magnitude, so "-0.25" is exactly the negative of "0.25".
        final long fracBits = (fracDigits * 65536L * 2 + fracScale) / (fracScale * 2);
        final long fp = (whole << 16) + fracBits;
        return (int)(negative ? -fp : fp);
    }

    /**
     * Formats a 16.16 value as a decimal with four places, truncated toward zero: 0x18000 gives
     * "1.5000" and -0x4000 gives "-0.2500".
     */
    public static String toString_fp(final int fp)
    {
        final long mag = (fp < 0) ? -(long)fp : (long)fp;
        final long whole = mag >> 16;
        final long frac = ((mag & 0xFFFF) * 10000L) >> 16;
        final StringBuilder sb = new StringBuilder();
        if (fp < 0)
            sb.append('-');
        sb.append(whole);
        sb.append('.');
        if (frac < 1000) sb.append('0');
        if (frac < 100) sb.append('0');
        if (frac < 10) sb.append('0');
        sb.append(frac);
        return sb.toString();
    }

    /**
     * Sine of an angle (full turn 1<<24; only the low 24 bits are used, so negative angles and
     * angles past a turn wrap). Returns 16.16 in -1.0..1.0: sinLut(1<<22) is 0x10000 and the
     * cosine is sinLut(angle + (1<<22)).
     */
    public static int sinLut(final int fpAngle)
    {
        final int a = fpAngle & 0xFFFFFF;
        final int quadrant = a >> 22;
        int r = a & (cfpQuarterTurn - 1);
        // The second and fourth quarters run the table backwards.
        if ((quadrant & 1) != 0)
            r = cfpQuarterTurn - r;

        final int[] table = sinTable;
        final int i = r >> cSinStepBits;
        int value;
        if (i >= cSinQuarterSteps)
        {
            value = table[cSinQuarterSteps];
        }
        else
        {
            final int frac = r & ((1 << cSinStepBits) - 1);
            // Rounded to the nearest step; the table rises through the quarter, so the step is
            // never negative.
            value = table[i] + ((((table[i + 1] - table[i]) * frac) + (1 << (cSinStepBits - 1))) >> cSinStepBits);
        }
        // The second half turn is negative.
        return (quadrant >= 2) ? -value : value;
    }

    /**
     * Arcsine of a 16.16 value, as an angle (full turn 1<<24) in -(1<<22)..(1<<22). Inputs
     * beyond -1.0..1.0 are clamped. Only the half circle with a non-negative cosine is returned.
     */
    public static int asinLut(final int fpValue)
    {
        if (fpValue < 0)
            return -asinPositive(fpValue <= -cfpOne ? cfpOne : -fpValue);
        return asinPositive(fpValue >= cfpOne ? cfpOne : fpValue);
    }

    /**
     * x is 0..1.0.
     */
    private static int asinPositive(final int x)
    {
        if (x <= cfpAsinDirectMax)
            return asinTableLookup(x);
        // asin(x) = quarter turn - asin(sqrt(1 - x^2)), and sqrt(1 - x^2) is below sqrt(0.5) here.
        final int y = (int)sqrtLong(((long)cfpOne * cfpOne) - ((long)x * x));
        return cfpQuarterTurn - asinTableLookup(y);
    }

    private static int asinTableLookup(final int x)
    {
        final int[] table = asinTable;
        final int i = x >> cAsinStepBits;
        if (i >= cAsinSteps)
            return table[cAsinSteps];
        final int frac = x & ((1 << cAsinStepBits) - 1);
        return table[i] + ((((table[i + 1] - table[i]) * frac) + (1 << (cAsinStepBits - 1))) >> cAsinStepBits);
    }

    /**
     * Returns a + (b - a) * t, all 16.16: t = 0 gives a and t = 1.0 gives b. t is not clamped.
     */
    public static int linearInterpolate(final int fpT, final int fpA, final int fpB)
    {
        return (int)(fpA + ((((long)fpB - fpA) * fpT) >> 16));
    }

    /**
     * Square root of a 16.16 value, in 16.16: sqrt_bits(4.0) is 2.0 and sqrt_bits(0.25) is 0.5.
     * Worked out bit by bit, rounded down. Zero or negative input gives 0.
     */
    public static int sqrt_bits(final int fpValue)
    {
        return (int)sqrtLong(((long)fpValue) << 16);
    }

    /**
     * Integer square root, rounded down, of a long; 0 for zero or negative values.
     */
    static long sqrtLong(final long value)
    {
        if (value <= 0)
            return 0;
        long num = value;
        long res = 0;
        long bit = 1L << 62;
        while (bit > num)
            bit >>= 2;
        while (bit != 0)
        {
            if (num >= res + bit)
            {
                num -= res + bit;
                res = (res >> 1) + bit;
            }
            else
            {
                res >>= 1;
            }
            bit >>= 2;
        }
        return res;
    }
}
