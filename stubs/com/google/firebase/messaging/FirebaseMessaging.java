// Plain stand-in for Firebase Cloud Messaging; the push/crash-report services can't be had here.
// Only the members the app calls.
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * Hands out a device token made on this device: a random UUID, the same for the whole process.
 */
public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    /**
     * A new value in each process; a real FCM token stays the same across app restarts until it is
     * deleted or rotated.
     */
    private static final String TOKEN = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * Tokens are made on request here, so there is nothing to switch on.
     */
    public void setAutoInitEnabled(boolean enable) {
    }

    /**
     * A task that has already succeeded with the token. Its listeners run on a later turn of the
     * main looper, as with the real service.
     */
    public Task<String> getToken() {
        return new Task<String>() {
            @Override
            public boolean isSuccessful() {
                return true;
            }

            @Override
            public String getResult() {
                return TOKEN;
            }

            @Override
            public Task<String> addOnCompleteListener(final OnCompleteListener<String> listener) {
                final Task<String> task = this;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(task);
                    }
                });
                return this;
            }
        };
    }
}
