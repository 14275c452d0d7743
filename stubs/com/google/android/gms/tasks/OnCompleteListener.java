// Plain stand-in for Play services Tasks, which the push service returns its token through; the
// push/crash-report services can't be had here. Only the members the app calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
