/*
 * Assigns the presenter field directly as the fragment's injection step.
 */
package com.melririo.android.pengumuman.list;

public final class PengumumanFragmentMembersInjector {
  public static void injectPresenter(PengumumanFragment instance, PengumumanPresenter presenter) {
    instance.presenter = presenter;
  }
}
