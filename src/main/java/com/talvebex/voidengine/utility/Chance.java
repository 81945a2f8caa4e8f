package com.talvebex.voidengine.utility;

import java.util.Random;

/**
 * Uniform random rolls; both bounds are inclusive, so Roll(a, a) gives a.
 */
public class Chance {
    private static final Random random = new Random();

    public static int Roll(int min, int max) {
        // nextInt excludes its bound, so the +1 makes max reachable. max below min throws
        // IllegalArgumentException.
        return min + random.nextInt(max - min + 1);
    }

    public static float Roll(float min, float max) {
        // nextFloat is below 1, so max is reached only when min equals max.
        return min + random.nextFloat() * (max - min);
    }
}
