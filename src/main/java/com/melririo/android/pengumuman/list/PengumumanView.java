/*
 * Contract the presenter calls to show the list, open details, show the logout dialog, messages,
 * loading and list-or-empty visibility.
 */
package com.melririo.android.pengumuman.list;

import com.melririo.android.model.local.LocalPengumuman;

import java.util.List;

public interface PengumumanView {

    void showPengumuman(List<LocalPengumuman> localPengumumenList);
    void openDetail(int clickedPosition,String idTerkait);
    void showLogoutDialog(String siswaNama);
    void showError();
    void showNoInternet();
    void showLoading();
    /**
     * Callers pass View.GONE when there is data to show and View.VISIBLE for the empty state.
     */
    void updateVisibility(int visible,String source);
}
