/*
 * Loads font files from the app's assets and keeps each Typeface in a static map keyed by asset
 * path, so later calls with the same path reuse it.
 */
package com.melririo.android.view.widget;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceCache {
    private static HashMap<String, Typeface> cache = new HashMap<>();

    public static Typeface loadTypeface(String assetPath, Context context) {
        Typeface tf = cache.get(assetPath);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), assetPath);
            } catch (Exception e) {
                // A failed load returns null and caches nothing, so the next call with that path
                // tries again.
                return null;
            }
            cache.put(assetPath, tf);
        }
        return tf;
    }
}
