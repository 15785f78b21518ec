package kotlinx.coroutines;

/**
 * The job type z1.a / z1.b return: a CompletableJob (x1 is one).
 */
public interface z extends CompletableJob {
}
