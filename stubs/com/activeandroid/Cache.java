// Stand-in for ActiveAndroid, written from the app's callers: holds the Context given to
// ActiveAndroid.initialize.
package com.activeandroid;

import android.content.Context;

public final class Cache {

    static Context context;

    private Cache() {
    }

    /**
     * The application context of the last initialize call, or null before it.
     */
    public static Context getContext() {
        return context;
    }
}
