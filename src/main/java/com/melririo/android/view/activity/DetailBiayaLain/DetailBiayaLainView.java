/*
 * Callbacks the presenter uses to drive the bill detail screen: filling the fields and pay button,
 * showing progress, reporting errors, asking for virtual-account input, opening the payment screen
 * and confirming success. DetailBiayaLainActivity2 implements each one.
 */
package com.melririo.android.view.activity.DetailBiayaLain;

public interface DetailBiayaLainView {

    void showDialog(String title, String message);

    void showDetail(String title, String bill, String statusDesc, int status, int statusImage, int buttonColor, int buttonTextColor,
                    String keterangan, int statusDescTextColor, String buttonText, boolean canPay, String paymentType,
                    String billId, String vaNumber);

    void showConnectionError();

    void showError();

    void hideProgress();

    void showProgress();

    void showInputDialog(String dialogType, String billType, String billId);

    void openPaymentDetail(String amount, String dueDate, String type, String vaNumber, String remaining, String billingType);

    void showSuccessDialog(String title, String message);

}
