// Stand-in for Google Play services Tasks, as used by OverSeaSDKImpl with the Play review API. The
// real library is an AAR; this stand-in only knows tasks that are already complete.
package com.google.android.gms.tasks;

@FunctionalInterface
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
