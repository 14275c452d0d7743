// Plain stand-in for Play services Tasks, which the push service returns its token through; the
// push/crash-report services can't be had here. Only the members the app calls.
package com.google.android.gms.tasks;

/**
 * The result of an operation that completes later.
 */
public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    /**
     * The result of a successful task.
     */
    public abstract TResult getResult();

    /**
     * Calls the listener on the main thread once the task is complete.
     */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
