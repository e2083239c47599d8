package com.ixtevik.mobponto.helpers;

import java.util.Random;

public final class RandomUtils {
    /**
     * Returns a value from start up to endInclusive, excluding endInclusive; nextInt throws when
     * endInclusive is not greater than start.
     */
    public static final int randomInRange(kotlin.ranges.ClosedRange<Integer> $receiver) {
        return new Random().nextInt(((Number) $receiver.getEndInclusive()).intValue() - ((Number) $receiver.getStart()).intValue()) + ((Number) $receiver.getStart()).intValue();
    }
}
