// Plain stand-in for Firebase Crashlytics; the push/crash-report services can't be had here. Only
// the members the app calls. Nothing is collected or sent.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    /**
     * Nothing is collected here, so there is nothing to switch on.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }
}
