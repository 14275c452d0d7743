/*
 * Creates a presenter without injection; it has no view or request container until attachView is
 * called.
 */
package com.melririo.android.view.activity.ProfileSekolah;

/**
 * Hands out a new presenter on every call.
 */
public final class ProfileSekolahPresenterFactory {

    public static ProfileSekolahPresenter create() {
        return new ProfileSekolahPresenter();
    }
}
