/*
 * Strips tags, decodes entities and collapses whitespace to turn HTML into a one-line preview.
 */
package com.melririo.android.view.widget;

import androidx.core.text.HtmlCompat;

/**
 * Turns announcement HTML into plain preview text.
 */
public class HtmlCleaner {

    /**
     * Drops the tags, including one cut off at the end (the caller may pass the first 50
     * characters only), decodes entities and trims. Null gives "".
     */
    public String clean(String html) {
        if (html == null) {
            return "";
        }
        // Tags become spaces, so "a</p><p>b" gives "a b" rather than "ab".
        String text = html.replaceAll("<[^>]*(>|$)", " ");
        return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().replaceAll("\\s+", " ").trim();
    }
}
