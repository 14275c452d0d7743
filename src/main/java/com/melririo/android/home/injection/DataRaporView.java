/*
 * Callbacks through which DataRaporPresenter drives the report screen: showing the semester and
 * score lists or the empty state, errors and messages, the logout dialog, opening a downloaded
 * file, and checking or requesting storage permission.
 */
package com.melririo.android.home.injection;

import com.melririo.android.model.local.LocalDataSemester;
import com.melririo.android.model.local.LocalNilaiUjian;

import java.io.File;
import java.util.List;

public interface DataRaporView {
    void showSemesters(List<LocalDataSemester> semesters);
    void showNilaiList(List<LocalNilaiUjian> nilaiList);
    void showNoData();
    void showError();
    void showConnectionError();
    void showNoInternet();
    void showMessage(String message);
    void showLogoutDialog(String studentName);
    void openFile(File file, String mimeType);
    void openFileWithProvider(File file, String mimeType);
    void requestStoragePermission();
    void checkStoragePermission();
}
