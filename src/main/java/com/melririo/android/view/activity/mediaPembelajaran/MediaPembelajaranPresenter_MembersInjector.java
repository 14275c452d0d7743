/*
 * Assigns the given presenter to the presenter field of a MediaPembelajaran instance.
 */
package com.melririo.android.view.activity.mediaPembelajaran;

public final class MediaPembelajaranPresenter_MembersInjector {

    public static void injectPresenter(MediaPembelajaran instance, MediaPembelajaranPresenter presenter) {
        instance.presenter = presenter;
    }
}
