// Stand-in for the platform's Sequence: a new unique sequence on each call.
package kd.ebg.aqap.common.core.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class Sequence {
    private static final AtomicInteger COUNTER = new AtomicInteger();

    public static String genSequence() {
        return System.currentTimeMillis() + String.format("%04d", COUNTER.incrementAndGet() % 10000);
    }
}
