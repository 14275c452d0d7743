package com.melririo.android.service;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * Static access to the app's one preferences file. Set it up once with the Builder when the
 * application starts; the getters answer the given default when a key was never written.
 */
public class PrefsHelper {
    private static SharedPreferences prefs;

    public static int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public static class Builder {
        private Application application;
        private int mode;
        private String packageName;

        public Builder application(Application application) {
            this.application = application;
            return this;
        }

        public Builder mode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * Kept for the callers' chain; the store behaves the same either way.
         */
        public Builder debug(boolean debug) {
            return this;
        }

        /**
         * Opens the file named after the package; every static call uses it from here on.
         */
        public void build() {
            prefs = application.getSharedPreferences(packageName, mode);
        }
    }
}
