/*
 * Exercises the helpers in z1 and z2.a against the kotlinx-coroutines Job and Continuation types,
 * calling them from Java. Completion records what a coroutine hands back. FailingInterceptor makes
 * the start of a coroutine throw. Together they let the tests check both the normal result and how
 * a failed start is reported and rethrown.
 */
package kotlinx.coroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.concurrent.CancellationException;

import kotlin.Result;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.z2.a;

/** z1 (job helpers) and z2.a (coroutine start helpers) against kotlinx-coroutines-core. */
public class CoroutineHelpersTest {

    /**
     * Completion for the test coroutines: it keeps the last value passed to resumeWith and counts
     * the calls, so a test can tell whether a failure was reported exactly once or not at all.
     */
    private static final class Completion implements Continuation<Object> {
        final CoroutineContext context;
        Object result;
        int resumes;

        Completion(CoroutineContext context) {
            this.context = context;
        }

        @Override
        public CoroutineContext getContext() {
            return context;
        }

        @Override
        public void resumeWith(Object result) {
            this.result = result;
            resumes++;
        }

        Throwable failure() {
            // Valid only when the last result is a Result.Failure; with a plain value the cast
            // throws ClassCastException.
            return ((Result.Failure) result).exception;
        }
    }

    /** A dispatcher-like interceptor that fails, so starting the coroutine itself throws. */
    private static final class FailingInterceptor extends AbstractCoroutineContextElement implements ContinuationInterceptor {
        /**
         * A single shared instance, so the tests can use assertSame to check that the thrown
         * exception and the reported failure are the same object.
         */
        final IllegalStateException boom = new IllegalStateException("cannot dispatch");

        FailingInterceptor() {
            // Registering under ContinuationInterceptor.Key puts this element in the interceptor
            // slot of any context that contains it.
            super(ContinuationInterceptor.Key);
        }

        @Override
        public <T> Continuation<T> interceptContinuation(Continuation<? super T> continuation) {
            throw boom;
        }

        @Override
        public void releaseInterceptedContinuation(Continuation<?> continuation) {
        }
    }

    @Test
    public void jobLookupEnsureActiveAndCancelChildren() {
        // z1.i is expected to throw IllegalStateException on a context with no Job, and to return
        // the Job itself when given one.
        try {
            z1.i(EmptyCoroutineContext.INSTANCE);
            fail("no Job in the context");
        } catch (IllegalStateException expected) {
        }
        Job parent = z1.a(null);
        assertSame(parent, z1.i(parent));
        Job child1 = z1.a(parent);
        Job child2 = z1.b(parent, 0, null);
        Job orphan = z1.b(parent, 1, null); // bit 0 drops the parent

        // These three calls are expected not to throw while the jobs are still active.
        z1.g(EmptyCoroutineContext.INSTANCE);
        z1.g(parent);
        z1.h(child1);

        // The children of parent are expected to be cancelled while parent itself stays active;
        // orphan is not among those children and stays active.
        z1.e(parent, new CancellationException("ignored: bit 0 drops it"), 1, null);
        assertTrue(child1.isCancelled());
        assertTrue(child2.isCancelled());
        assertTrue(parent.isActive());
        assertTrue(orphan.isActive());
        try {
            z1.h(child1);
            fail("cancelled job");
        } catch (CancellationException expected) {
        }
        try {
            z1.g(child2);
            fail("cancelled job in context");
        } catch (CancellationException expected) {
        }

        z1.c(parent, null);
        assertTrue(parent.isCancelled());
    }

    @Test
    public void startHelpersRunTheCoroutineAndReportItsOutcome() {
        Completion c = new Completion(EmptyCoroutineContext.INSTANCE);
        Function1<Continuation<? super Object>, Object> block = cont -> "ran";
        // The block returns without suspending, so its plain return value reaches the completion
        // unwrapped.
        a.c(block, c);
        assertEquals("ran", c.result);

        Completion d = new Completion(EmptyCoroutineContext.INSTANCE);
        Function2<String, Continuation<? super Object>, Object> withReceiver = (r, cont) -> r + "!";
        a.d(withReceiver, "receiver", d, null);
        assertEquals("receiver!", d.result);

        Completion b = new Completion(EmptyCoroutineContext.INSTANCE);
        // The coroutine is built without interception and delivers its result to b; the second
        // completion only comes into play when the start fails, as the last test shows.
        a.b(IntrinsicsKt.createCoroutineUnintercepted(block, b), new Completion(EmptyCoroutineContext.INSTANCE));
        assertEquals("ran", b.result);

        RuntimeException inBlock = new RuntimeException("block failed");
        Completion failed = new Completion(EmptyCoroutineContext.INSTANCE);
        Function1<Continuation<? super Object>, Object> failing = cont -> {
            throw inBlock;
        };
        // An exception thrown by the block reaches the completion as a Result.Failure instead of
        // being thrown to the caller.
        a.c(failing, failed);
        assertSame(inBlock, failed.failure());
    }

    @Test
    public void aStartThatThrowsIsReportedOnceAndRethrown() {
        FailingInterceptor interceptor = new FailingInterceptor();
        Function1<Continuation<? super Object>, Object> block = cont -> "never";

        // The completion's context carries the failing interceptor, so intercepting for the start
        // throws.
        Completion c = new Completion(interceptor);
        try {
            a.c(block, c);
            fail("start failure is rethrown");
        } catch (IllegalStateException e) {
            assertSame(interceptor.boom, e);
        }
        // The failure is reported to the completion exactly once, in addition to being rethrown.
        assertEquals(1, c.resumes);
        assertSame(interceptor.boom, c.failure());

        // b reports to the completion it is given, not to the continuation it resumes
        Completion owner = new Completion(interceptor);
        Completion completion = new Completion(EmptyCoroutineContext.INSTANCE);
        try {
            a.b(IntrinsicsKt.createCoroutineUnintercepted(block, owner), completion);
            fail("start failure is rethrown");
        } catch (IllegalStateException e) {
            assertSame(interceptor.boom, e);
        }
        // The coroutine's own completion is never resumed; the failure went to the completion
        // argument instead.
        assertEquals(0, owner.resumes);
        assertSame(interceptor.boom, completion.failure());
    }
}
