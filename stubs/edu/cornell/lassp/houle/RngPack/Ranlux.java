// Stand-in for RngPack's Ranlux, which no registry serves here: only the members that the
// password generators call. It is RANLUX, Luescher's subtract-with-borrow generator with lags
// 24 and 10, seeded by a linear congruential sequence, where the luxury level sets how many
// numbers are thrown away after each 24 that are used.
package edu.cornell.lassp.houle.RngPack;

public class Ranlux {
    private static final double TWO_M24 = 1.0 / (1 << 24);
    private static final int[] NUMBERS_PER_ROUND = {24, 48, 97, 223, 389};

    private final double[] seeds = new double[24];
    private final int skip;
    private double carry;
    private int i24 = 23;
    private int j24 = 9;
    private int used;

    public Ranlux(int luxury, long seed) {
        skip = NUMBERS_PER_ROUND[Math.max(0, Math.min(4, luxury))] - 24;
        long jseed = Math.floorMod(seed, 2147483563L);
        if (jseed == 0) jseed = 314159265;
        for (int i = 0; i < 24; i++) {
            long k = jseed / 53668;
            jseed = 40014 * (jseed - k * 53668) - k * 12211;
            if (jseed < 0) jseed += 2147483563;
            seeds[i] = (jseed % (1 << 24)) * TWO_M24;
        }
        carry = seeds[23] == 0 ? TWO_M24 : 0;
    }

    private double next() {
        double uni = seeds[j24] - seeds[i24] - carry;
        if (uni < 0) {
            uni += 1.0;
            carry = TWO_M24;
        } else {
            carry = 0;
        }
        seeds[i24] = uni;
        i24 = i24 == 0 ? 23 : i24 - 1;
        j24 = j24 == 0 ? 23 : j24 - 1;
        return uni;
    }

    /** The next number, uniform in (0,1). */
    public double raw() {
        double uni = next();
        if (++used == 24) {
            used = 0;
            for (int i = 0; i < skip; i++) next();
        }
        return uni == 0 ? TWO_M24 * TWO_M24 : uni;
    }
}
