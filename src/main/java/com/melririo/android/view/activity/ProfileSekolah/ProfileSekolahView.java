/*
 * Lets ProfileSekolahPresenter drive the profile screen: the progress bar, the section list,
 * timeout and general error notices, and the logout dialog for a rejected login.
 */
package com.melririo.android.view.activity.ProfileSekolah;

import com.melririo.android.model.local.LocalProfileSekolah;

import java.util.List;

/**
 * Screen callbacks driven by ProfileSekolahPresenter, implemented by ProfileSekolahActivity2.
 */
public interface ProfileSekolahView {
    void showLoading();

    void hideLoading();

    /**
     * An empty list shows the not-found layout.
     */
    void showProfileMenu(List<LocalProfileSekolah> profilList);

    void showConnectionError();

    void showError();

    void showLogoutDialog(String namaSiswa);
}
