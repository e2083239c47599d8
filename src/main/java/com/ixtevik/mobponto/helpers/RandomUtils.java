package com.ixtevik.mobponto.helpers;

import java.util.Random;

public final class RandomUtils {
    /**
     * Returns a value from a() up to b(), excluding b(); nextInt throws when b() is not greater
     * than a().
     */
    public static final int randomInRange(b.g.a_2<Integer> $receiver) {
        return new Random().nextInt(((Number) $receiver.b()).intValue() - ((Number) $receiver.a()).intValue()) + ((Number) $receiver.a()).intValue();
    }
}
