package com.melririo.android.biayalain;

import dagger.MembersInjector;

/**
 * Assigns the field directly, so presenter must stay visible within this package.
 */
public final class BiayaLainFragmentMembersInjector implements MembersInjector<BiayaLainFragment> {
  public static void injectPresenter(BiayaLainFragment instance, BiayaLainPresenter presenter) {
    instance.presenter = presenter;
  }
}
