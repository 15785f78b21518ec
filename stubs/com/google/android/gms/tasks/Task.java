// Stand-in for Google Play services Tasks, as used by OverSeaSDKImpl with the Play review API. The
// real library is an AAR; this stand-in only knows tasks that are already complete.
package com.google.android.gms.tasks;

/** The outcome of an asynchronous call. Create completed ones with {@link Tasks}. */
public abstract class Task<TResult> {
    /** Calls the listener on the main looper once the task is complete (here: always). */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract boolean isSuccessful();

    public abstract boolean isCanceled();

    /** The result; throws if the task failed. */
    public abstract TResult getResult();

    public abstract Exception getException();
}
