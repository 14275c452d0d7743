/*
 * Callbacks that BiayaLainPresenter uses to drive its screen. They cover the loading indicators,
 * the rows or the empty state, errors, the logout prompt, the pay-button background and opening
 * the detail screen with the chosen rows.
 */
package com.melririo.android.biayalain;

import com.melririo.android.model.ModelDetailBiayaLain;
import com.melririo.android.model.local.LocalBiayaLain;

import java.util.ArrayList;
import java.util.List;

public interface BiayaLainView {
    void showLoading(boolean isRefresh,boolean showShimmer);
    void navigateToDetail(ArrayList<ModelDetailBiayaLain> selectedDetails);
    void setPayButtonBackground(int drawableId);
    void showNoData();
    void showLogoutDialog(String nama);
    void showConnectionError();
    void hideLoading();
    void showNoInternet();
    void showError();
    void showData(List<LocalBiayaLain> localBiayaLains, boolean multiEnabled);
}
