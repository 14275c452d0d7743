/*
 * Assigns a presenter to the activity's package-private field, callable from outside the package.
 */
package com.melririo.android.view.activity.DetailBiayaLain;

public final class DetailBiayaLainMembersInjector {

    public static void injectPresenter(DetailBiayaLainActivity2 detailBiayaLainActivity2, DetailBiayaLainPresenter detailBiayaLainPresenter){
        detailBiayaLainActivity2.presenter = detailBiayaLainPresenter;
    }

}
