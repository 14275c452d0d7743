package com.melririo.android.view.activity.DetailBiayaLain;

/**
 * Callbacks the presenter uses to drive the other-cost bill screen.
 */
public interface DetailBiayaLainView {

    void showDialog(String title, String message);

    /**
     * The int parameters are resource ids, in order: status string, status image, button drawable,
     * button text colour and description text colour.
     */
    void showDetail(String title, String bill, String statusDesc, int i, int i2, int i3, int i4,
                    String keterangan, int i5, String buttonText, boolean canPay, String paymentType,
                    String dueDate, String billCode);

    void showConnectionError();

    void showError();

    void hideProgress();

    void showProgress();

    void showInputDialog(String nominal, String billType, String billCode);

    void openPaymentDetail(String id, String dueDate, String type, String nominal, String username, String payment);

    void showSuccessDialog(String title, String message);

}
