/*
 * Callbacks the presenter drives on its screen: progress, announcement content, errors, logout or
 * update dialogs, and closing with a result.
 */
package com.melririo.android.view.activity.DetailPengumuman;

public interface DetailPengumumanView {
    void showError();

    void showUpdateDialog(boolean urgent);
    void showLogoutDialog(String nama);
    void showConnectionError();
    void hideProgress();
    void showProgress();
    void showDetail(String judul, String waktu2, String isi);
    void finishWithResult();
}
