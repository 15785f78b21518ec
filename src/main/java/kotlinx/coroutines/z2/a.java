/*
 * Starts coroutines in a cancellable way. Each public entry creates or takes a continuation,
 * intercepts it so its dispatcher runs it, and resumes it with Unit through resumeCancellableWith.
 * c starts a block without a receiver, d starts one with a receiver and an optional onCancellation
 * handler, and b resumes a continuation that already exists. Any Throwable raised while starting
 * goes to a. a first reports it to the completion continuation as a failed Result and then
 * rethrows it unchecked, so both the awaiting coroutine and the caller see the failure. e is the
 * defaulted form of d.
 */
package kotlinx.coroutines.z2;

import kotlin.Metadata;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

@Metadata
public final class a {
    /**
     * block receives continuation as its completion, and the first resume with Unit begins running
     * its body on the intercepted dispatcher.
     */
    public static final <T> void c(Function1<? super Continuation<? super T>, ? extends Object> block, Continuation<? super T> continuation) {
        try {
            DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, continuation)), Unit.INSTANCE, null);
        } catch (Throwable th) {
            a(continuation, th);
        }
    }

    /**
     * If bit 2 of the mask (value 4) is set, onCancellation is dropped to null. unused is ignored.
     */
    public static void e(Function2 block, Object receiver, Continuation continuation, Function1 onCancellation, int mask, Object unused) {
        if ((mask & 4) != 0) {
            onCancellation = null;
        }
        d(block, receiver, continuation, onCancellation);
    }

    /**
     * onCancellation travels with the Unit resume; c and b pass null here, meaning no handler.
     */
    public static final <R, T> void d(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> continuation, Function1<? super Throwable, Unit> onCancellation) {
        try {
            DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, continuation)), Unit.INSTANCE, onCancellation);
        } catch (Throwable th) {
            a(continuation, th);
        }
    }

    /**
     * continuation is already created, so only interception is needed. Failures go to completion
     * rather than to continuation, because completion is the one awaiting the result.
     */
    public static final void b(Continuation<? super Unit> continuation, Continuation<?> completion) {
        try {
            DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(continuation), Unit.INSTANCE, null);
        } catch (Throwable th) {
            a(completion, th);
        }
    }

    /**
     * The catch below receives either the deliberate rethrow of th or any exception thrown by
     * resumeWith itself, and sends whichever arrived through sneakyThrow so this method needs no
     * throws clause.
     */
    private static final void a(Continuation<?> continuation, Throwable th) {
        try {
            continuation.resumeWith(ResultKt.createFailure(th));
            // Rethrowing after resumeWith keeps the failure on the caller's stack as well; it
            // lands in the catch just below.
            throw th;
        } catch (Throwable th2) {
            throw sneakyThrow(th2);
        }
    }

    // Rethrows any Throwable without declaring it as a checked exception.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any Throwable, checked or not, leaves here
        // unchanged; the RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
