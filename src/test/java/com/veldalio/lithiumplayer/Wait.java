package com.veldalio.lithiumplayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until a condition holds, the clock going on 10 ms a round: AsyncTasks work
 * on threads of their own, and views lay out and images arrive on later frames.
 */
public final class Wait {
    private Wait() {
    }

    public static void until(BooleanSupplier condition) {
        // The default wait is 10 seconds.
        until(condition, 10000);
    }

    /** Runs the main looper for a while, as time goes on. */
    public static void forMillis(long ms) {
        long end = System.currentTimeMillis() + ms;
        // This ends on the wall clock. The extra 10 seconds keeps the timeout guard from firing
        // first.
        until(() -> System.currentTimeMillis() > end, ms + 10000);
    }

    public static void until(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The looper clock moves 10 ms each round. The sleep lets background threads make
            // progress between rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs the tasks already due once the condition holds.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
