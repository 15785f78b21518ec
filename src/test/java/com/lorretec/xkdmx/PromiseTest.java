/*
 * Checks that Promise defers every executor and handler until the main looper is drained, passes
 * values and adopted promises down then() chains, and turns rejections and thrown exceptions into
 * a logged uncaught rejection at the end of a chain. Each test builds chains, confirms nothing has
 * run or counts log lines, then calls idle() and reads the shared seen list in the order the
 * handlers ran.
 */
package com.lorretec.xkdmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PromiseTest {
    private final List<Object> seen = new ArrayList<>();

    /**
     * Runs every task queued on the paused main looper. Until it is called no executor or handler
     * has run, which is how the tests show that nothing runs inline.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Appends the value to seen and returns it unchanged, so it can sit in a then() chain as both
     * a probe and a pass-through.
     */
    private Object record(Object v) {
        seen.add(v);
        return v;
    }

    /** Uncaught rejections reach the end of a chain and are logged there. */
    private static long uncaughtRejections() {
        // Counts matching entries under the Promise tag across the whole test, so later assertions
        // in one test use running totals (1, then 2, then 4).
        return ShadowLog.getLogsForTag("Promise").stream()
                .filter(l -> l.msg.equals("Uncaught rejected state in promise")).count();
    }

    @Test
    public void valuesFlowThroughThenChainsAndNothingRunsInline() {
        boolean[] executorRan = {false};
        new Promise((resolve, reject) -> {
            executorRan[0] = true;
            resolve.accept(1);
        }).then(v -> record((Integer) v + 1)).then(this::record);
        // Its handler is recorded ahead of the first chain's, as the expected list r, 2, 2 shows.
        // The 2 appears twice because the first handler records 1 + 1, and the second records the
        // value passed to it.
        Promise.resolve("r").then(this::record);
        assertFalse(executorRan[0]);
        assertTrue(seen.isEmpty());

        idle();
        assertEquals(Arrays.asList("r", 2, 2), seen);

        // then() on an already flushed promise still runs later, never inside then()
        seen.clear();
        Promise done = Promise.resolve("late");
        done.then(this::record);
        idle();
        // done has already settled and been flushed, yet this then() still waits for the next
        // idle(), so seen holds a single late until then.
        done.then(this::record);
        assertEquals(Arrays.asList("late"), seen);
        idle();
        assertEquals(Arrays.asList("late", "late"), seen);
    }

    @Test
    public void returnedPromisesAreAdopted() {
        // The executor resolves with a promise and the handler returns one; both are adopted, so
        // the handlers see "inner" and "from then" rather than Promise objects, and nothing is
        // logged as uncaught.
        new Promise((resolve, reject) -> resolve.accept(new Promise((r, j) -> r.accept("inner"))))
                .then(v -> {
                    record(v);
                    return new Promise((r, j) -> r.accept("from then"));
                })
                .then(this::record);
        idle();
        assertEquals(Arrays.asList("inner", "from then"), seen);
        assertEquals(0, uncaughtRejections());
    }

    @Test
    public void rejectionsPassThroughThenAndThrowingExecutorsReject() {
        // The rejection skips both record handlers and is logged once at the end of the chain,
        // with its reason "refused" logged as well.
        new Promise((resolve, reject) -> reject.accept("refused")).then(this::record).then(this::record);
        idle();
        assertTrue(seen.isEmpty());
        assertEquals(1, uncaughtRejections());
        assertTrue(ShadowLog.getLogsForTag("Promise").stream().anyMatch(l -> l.msg.equals("refused")));

        new Promise((resolve, reject) -> {
            throw new IllegalStateException("executor failed");
        }).then(this::record);
        idle();
        assertTrue(seen.isEmpty());
        assertEquals(2, uncaughtRejections());

        // a handler that throws rejects the next promise; a later resolve is ignored
        Promise.resolve(1).then(v -> {
            throw new IllegalStateException("handler failed");
        }).then(this::record);
        new Promise((resolve, reject) -> {
            reject.accept("first");
            resolve.accept("ignored");
        }).then(this::record);
        idle();
        assertTrue(seen.isEmpty());
        assertEquals(4, uncaughtRejections());
    }
}
