/*
 * Callback that reports a clicked item's string value together with its view.
 */
package com.melririo.android.view.widget;

import android.view.View;

public interface OnValueClickListener {
    void onValueClick(String isi, View view);
}
