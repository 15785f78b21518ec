/*
 * Static helpers over the Job stored in a CoroutineContext: fetching it, wrapping a job as a new
 * completable job, disposing a handle when a job completes, checking that a job is still active,
 * and cancelling a context's job or only its children. Each helper that takes a context first
 * looks up Job.Key. g, c and d do nothing when the context holds no job, while i throws. The b and
 * e variants take an int mask whose bit 0 replaces the optional argument with null before
 * delegating to the JobKt entry points.
 */
package kotlinx.coroutines;

import java.util.Iterator;
import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;
import kotlin.sequences.Sequence;

@kotlin.Metadata
final class z1 {
    /**
     * Unlike g, c and d, a missing job here is an error, and the message includes the context's
     * toString so the failing context can be identified.
     */
    public static final Job i(CoroutineContext context) {
        Job job = context.get(Job.Key);
        if (job != null) {
            return job;
        }
        throw new IllegalStateException(("Current context doesn't contain Job in it: " + context).toString());
    }

    /**
     * job is passed as the JobImpl constructor argument, which kotlinx.coroutines treats as the
     * parent of the new job.
     */
    public static final CompletableJob a(Job job) {
        return new JobImpl(job);
    }

    /**
     * If bit 0 of the mask is set, job is replaced with null before delegating. unused is ignored.
     */
    public static CompletableJob b(Job job, int mask, Object unused) {
        if ((mask & 1) != 0) {
            job = null;
        }
        return JobKt.Job(job);
    }

    /**
     * Registers a DisposeOnCompletion handler so disposable is disposed once job completes; the
     * returned handle removes that handler again.
     */
    public static final DisposableHandle f(Job job, DisposableHandle disposable) {
        return job.invokeOnCompletion(new DisposeOnCompletion(disposable));
    }

    public static final void g(CoroutineContext context) {
        Job job = context.get(Job.Key);
        if (job != null) {
            JobKt.ensureActive(job);
        }
    }

    /**
     * Throws the job's own cancellation exception rather than a new one, so the cause the job
     * recorded reaches the caller; an active job returns normally.
     */
    public static final void h(Job job) {
        if (!job.isActive()) {
            throw job.getCancellationException();
        }
    }

    public static final void c(CoroutineContext context, CancellationException cancellationException) {
        Job job = context.get(Job.Key);
        if (job != null) {
            job.cancel(cancellationException);
        }
    }

    /**
     * Only the direct children from getChildren are cancelled, each with the same exception, and
     * the job itself is left running.
     */
    public static final void d(CoroutineContext context, CancellationException cancellationException) {
        Job job = context.get(Job.Key);
        if (job != null) {
            Sequence<Job> children = job.getChildren();
            if (children != null) {
                Iterator<Job> it = children.iterator();
                while (it.hasNext()) {
                    it.next().cancel(cancellationException);
                }
            }
        }
    }

    /**
     * Mirrors b: when mask has bit 0 set, the exception becomes null before cancelChildren runs,
     * so children are cancelled without a supplied cause.
     */
    public static void e(CoroutineContext coroutineContext, CancellationException cancellationException, int mask, Object unused) {
        if ((mask & 1) != 0) {
            cancellationException = null;
        }
        JobKt.cancelChildren(coroutineContext, cancellationException);
    }
}
