/*
 * Callbacks through which BiodataSiswaPresenter drives the screen's loading, data, error and
 * logout states.
 */
package com.melririo.android.view.activity.BiodataSiswa;

import com.melririo.android.model.local.LocalBio;

public interface BiodataSiswaView {
    void showLoading();

    void showBiodata(LocalBio data);

    void showLogoutDialog(String nama);

    void showConnectionError();

    void hideLoading();

    void showError();
}
