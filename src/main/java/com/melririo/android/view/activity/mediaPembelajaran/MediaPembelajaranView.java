/*
 * Lists the screen operations the presenter calls: loading and list states, errors, the logout
 * dialog, toasts, storage permission requests, and opening a saved file with a MIME type.
 */
package com.melririo.android.view.activity.mediaPembelajaran;

import com.melririo.android.model.local.LocalMediaBelajar;

import java.io.File;
import java.util.List;

public interface MediaPembelajaranView {
    void showLoading();
    void hideLoading();
    void showMediaList(List<LocalMediaBelajar> mediaBelajarList);
    void showEmptyState();
    void showNetworkError();
    void showErrorSnackbar();
    void showLogoutDialog(String name);
    void showToast(String message);

    void requestStoragePermission(int position);

    void openFileWithProvider(File file, String type);
    void openFileWithIntent(File file, String type);

}
