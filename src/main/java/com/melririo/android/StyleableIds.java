package com.melririo.android;

/**
 * Attribute arrays of the app's own custom views (res/values/attrs.xml).
 */
public class StyleableIds {
    /**
     * CalenderView attributes; index 0 is dateFormat, the pattern of the month title.
     */
    public static final int[] CalendarView = R.styleable.CalendarView;
}
