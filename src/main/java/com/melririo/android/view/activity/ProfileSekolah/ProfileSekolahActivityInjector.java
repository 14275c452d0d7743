/*
 * Assigns a ready-made presenter to ProfileSekolahActivity2, the same field that
 * injectDependencies fills.
 */
package com.melririo.android.view.activity.ProfileSekolah;

/**
 * Writes the presenter field directly, so that field must stay non-private.
 */
public final class ProfileSekolahActivityInjector {

    public static void injectPresenter(ProfileSekolahActivity2 instance, ProfileSekolahPresenter presenter) {
        instance.presenter = presenter;
    }
}
