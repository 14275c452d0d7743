/*
 * Display operations the presenter drives on the school profile screen: progress, content,
 * not-found visibility, errors and the logout dialog.
 */
package com.melririo.android.view.activity.DetailProfileSekolah;

import com.melririo.android.model.ModelProfilSekolah;

public interface DetailProfileView {
    void showProgress();

    void hideProgress();

    void showProfile(ModelProfilSekolah.Data profileData);

    void setNotFoundVisibility(int visibility);

    void showNetworkError();

    void showLogoutDialog(String namaSiswa);

    void showLoadError();
}
