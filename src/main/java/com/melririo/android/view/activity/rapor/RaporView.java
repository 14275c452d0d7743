/*
 * Callbacks a presenter uses to drive the report screen: semesters or empty state, loading,
 * errors, connectivity and logout.
 */
package com.melririo.android.view.activity.rapor;

import com.melririo.android.model.local.LocalDataSemester;

import java.util.List;

public interface RaporView {
    void showSemesters(List<LocalDataSemester> dataSemesters);
    void showEmpty();
    void showLogoutDialog(String namaSiswa);
    void showNoConnection();
    void hideLoading();
    void showLoading();
    void showError();
}
