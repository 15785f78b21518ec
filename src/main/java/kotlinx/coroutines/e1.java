package kotlinx.coroutines;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Completion handler that disposes the given handle when the job completes (the library's
 * DisposeOnCompletion, which is final).
 */
public final class e1 implements Function1<Throwable, Unit> {
    private final DisposableHandle handle;

    public e1(DisposableHandle handle) {
        this.handle = handle;
    }

    @Override
    public Unit invoke(Throwable cause) {
        handle.dispose();
        return Unit.INSTANCE;
    }
}
