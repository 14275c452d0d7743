/*
 * Assigns a PaymentDetailPresenter to the payment activity's package-private field, callable from
 * outside the package.
 */
package com.melririo.android.view.activity.DetailPembayaran;

public final class DetailPembayaranMembersInjector {

    public static void injectPresenter(DetailPembayaranActitivty2 detailPembayaranActitivty2, PaymentDetailPresenter paymentDetailPresenter){
        detailPembayaranActitivty2.presenter = paymentDetailPresenter;
    }

}
