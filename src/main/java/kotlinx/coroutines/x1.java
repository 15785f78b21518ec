package kotlinx.coroutines;

/**
 * A completable job with an optional parent: the library's JobImpl, typed as z.
 */
public class x1 extends JobImpl implements z {
    public x1(Job parent) {
        super(parent);
    }
}
