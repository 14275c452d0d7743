package com.melririo.android.view.activity.DetailPembayaran;

/**
 * Implemented by DetailPembayaranActitivty2; PaymentDetailPresenter fills it. The int parameters
 * of the first two methods are string resource ids, those of setWebViewVisibility are View
 * visibilities in the panel order ATM BNI, Personal Ibank, Mobile Banking, SMS Banking, ATM
 * Bersama, transfer from other banks, OVO.
 */
public interface DetailPembayaranView {

    void showBillInfo(String virtualAccount, String serviceType, String totalBill, String paymentType, String dueDate, int vaLabel, int copyText);

    void showPaymentInfo(String atmBni, String atmBniHtml, String ibp, String ibpHtml, String mb, String mbHtml, String sb, String sbHtml, String atmb, String atmbHtml, String ftblInfo, String ftblHtml, String ovoInfo, String ovoHtml, int noteText, int paymentText, int paymentWayText, int limitText);

    void setWebViewVisibility(int visibilityAtmBni, int visibilityIbp, int visibilityMb, int visibilitySb, int visibilityAtmb, int visibilityFtbl, int visibilityOvo);
}
