package kotlinx.coroutines;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

/**
 * Facade over z1 for the job helpers z1 calls through it (as the library's JobKt is a facade over
 * its parts).
 */
public final class y1 {
    private y1() {
    }

    /** A new completable job, child of parent when it is not null. */
    public static z a(Job parent) {
        return z1.a(parent);
    }

    /** Throws the job's cancellation exception when it is no longer active. */
    public static void h(Job job) {
        z1.h(job);
    }

    /** Cancels the direct children of the context's job. */
    public static void d(CoroutineContext context, CancellationException cause) {
        z1.d(context, cause);
    }
}
