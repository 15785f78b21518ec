package kotlinx.coroutines.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/**
 * Resumes a (possibly dispatched) continuation in cancellable mode, through the library's
 * DispatchedContinuationKt.
 */
public final class i {
    private i() {
    }

    public static <T> void b(Continuation<? super T> continuation, Object result, Function1<? super Throwable, Unit> onCancellation) {
        DispatchedContinuationKt.resumeCancellableWith(continuation, result, onCancellation);
    }

    /**
     * Bit 1 of mask (value 2) drops onCancellation to null; obj is ignored. This is what the
     * library's resumeCancellableWith$default does; javac cannot call that synthetic method.
     */
    @SuppressWarnings("unchecked")
    public static void c(Continuation continuation, Object result, Function1 onCancellation, int mask, Object obj) {
        if ((mask & 2) != 0) {
            onCancellation = null;
        }
        DispatchedContinuationKt.resumeCancellableWith(continuation, result, onCancellation);
    }
}
