/*
 * Holds one string in a public final field, fixed once constructed.
 */
package com.melririo.android.data;

public class TextValue {

    public final String text;

    public TextValue(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
