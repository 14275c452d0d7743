/*
 * Sets the fragment's presenter field directly for the dependency-injection component.
 */
package com.melririo.android.biayalain;

public final class BiayaLainFragmentMembersInjector {
  public static void injectPresenter(BiayaLainFragment instance, BiayaLainPresenter presenter) {
    instance.presenter = presenter;
  }
}
