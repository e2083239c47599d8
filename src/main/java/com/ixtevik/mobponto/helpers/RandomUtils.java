package com.ixtevik.mobponto.helpers;

import java.util.Random;

public final class RandomUtils {
    /**
     * Returns a value from start up to endInclusive, excluding endInclusive; nextInt throws when
     * endInclusive is not greater than start.
     */
    public static final int randomInRange(kotlin.ranges.ClosedRange<Integer> range) {
        return new Random().nextInt(((Number) range.getEndInclusive()).intValue() - ((Number) range.getStart()).intValue()) + ((Number) range.getStart()).intValue();
    }
}
