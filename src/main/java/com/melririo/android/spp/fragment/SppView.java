/*
 * Callback contract between SppFragment and its presenter, covering loading states, error
 * messages, the month grid, month highlight and selection, month detail, dialogs, opening payment
 * detail, unchecking the multi switch and a delayed grid height measure. SppFragment implements
 * every method.
 */
package com.melririo.android.spp.fragment;

import android.view.View;

import com.melririo.android.model.local.LocalSPP;

import java.util.List;

public interface SppView {
    void showLoading(boolean fromPullToRefresh);

    void hideLoading();

    void showConnectionError();

    void showNoInternet();

    void showError();


    void showSpp(List<LocalSPP> listSpp, boolean hasVa, boolean enableSwitch);

    void highlightMonth(View selectedItem, int previousPos, int currentPos, int monthValue, int previousColorRes, int colorRes);

    void selectMonth(View view, boolean isEnabled, int bgColor, int btnDrawable, String monthValue, int tagihan);

    void showLogoutDialog(String message);

    void openPaymentDetail(String tipe, String dueDate, String tagihan, String virtualAccount, String sisa, String tipePembayaran);

    void showVaError(String message);

    void uncheckSwitch();

    void scheduleHeightMeasure();

    /**
     * bulan runs from 1 to 12 and indexes the fragment's monthNames at bulan - 1.
     */
    void showMonthDetail(String tagihan, String statusDesc, int statusText, int statusColor, int statusImageRes, int submitBg, int submitTextColor, int submitText, boolean btnState, int bulan);
}
