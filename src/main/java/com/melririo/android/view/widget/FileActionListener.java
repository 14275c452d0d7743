/*
 * Callback that takes a chat row's position and its date text for display.
 */
package com.melririo.android.view.widget;

/**
 * Reports the date of the chat row being bound, so the list can show it as a floating header.
 */
public interface FileActionListener {
    void showDateHeader(int position, String date);
}
