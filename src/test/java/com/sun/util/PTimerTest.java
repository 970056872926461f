/*
 * Tests PTimer scheduling with specs that count calls to wentOff. Timing rests on Thread.sleep, so
 * assertions leave slack for late firings while requiring a one-shot spec to fire once, a
 * repeating spec to stop after deschedule, and rescheduling to restart the wait.
 */
package com.sun.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class PTimerTest {
    static PTimerSpec counting(final AtomicInteger n, long time, boolean repeat) {
        PTimerSpec spec = new PTimerSpec() {
            public void wentOff(PTimer timer) {
                n.incrementAndGet();
            }
        };
        spec.setTime(time);
        spec.setRepeat(repeat);
        return spec;
    }

    @Test
    void specGoesOffOnceAndRepeatingUntilDescheduled() throws Exception {
        PTimer timer = PTimer.getTimer();
        AtomicInteger once = new AtomicInteger(), rep = new AtomicInteger();
        timer.scheduleTimerSpec(counting(once, 30, false));
        PTimerSpec repeating = counting(rep, 20, true);
        timer.schedule(repeating);
        Thread.sleep(250);
        timer.deschedule(repeating);
        int atStop = rep.get();
        Thread.sleep(150);
        assertEquals(1, once.get());
        // The 20 ms spec could fire about 12 times in 250 ms; only 3 are required so a slow
        // scheduler does not fail the test.
        assertTrue(atStop >= 3, "went off " + atStop + "x");
        assertEquals(atStop, rep.get());
    }

    @Test
    void rescheduleStartsOverAndBadRepeatFails() throws Exception {
        PTimer timer = PTimer.getTimer();
        AtomicInteger n = new AtomicInteger();
        PTimerSpec spec = counting(n, 300, false);
        timer.schedule(spec);
        Thread.sleep(200);
        // Rescheduling at 200 ms restarts the 300 ms wait, so the spec is due near 500 ms: the
        // check at 400 ms sees 0 and the one at 700 ms sees 1.
        timer.schedule(spec);
        Thread.sleep(200);
        assertEquals(0, n.get());
        Thread.sleep(300);
        assertEquals(1, n.get());
        assertThrows(PTimerScheduleFailedException.class,
                () -> timer.scheduleTimerSpec(counting(n, 0, true)));
    }
}
