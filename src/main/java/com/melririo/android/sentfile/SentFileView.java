/*
 * Callbacks the presenter uses to return to the chat or to show a preview.
 */
package com.melririo.android.sentfile;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface SentFileView {
    void showChat();

    void showPreview(Bitmap bitmap, ImageView.ScaleType scaleType);
}
