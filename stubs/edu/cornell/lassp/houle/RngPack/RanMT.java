// Stand-in for RngPack's RanMT, which no registry serves here: only the members that the
// password generators call, handing on to Apache Commons Math's Mersenne Twister.
package edu.cornell.lassp.houle.RngPack;

import org.apache.commons.math3.random.MersenneTwister;

public class RanMT {
    private final MersenneTwister twister;

    public RanMT(long seed) {
        twister = new MersenneTwister(seed);
    }

    /** A uniform whole number from lo to hi, both ends included. */
    public int choose(int lo, int hi) {
        return lo + twister.nextInt(hi - lo + 1);
    }
}
