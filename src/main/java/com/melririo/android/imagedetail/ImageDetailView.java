/*
 * Callback the image presenter uses to hand a finished URL to its screen.
 */
package com.melririo.android.imagedetail;

public interface ImageDetailView {
    public void showImage(String imageurl);
}
