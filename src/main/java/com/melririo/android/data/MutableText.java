/*
 * Holds one string in a public field that callers may reassign at any time.
 */
package com.melririo.android.data;

public class MutableText {

    public String text;

    public MutableText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
