/*
 * Assigns the given presenter to the activity's package-private field, overwriting any earlier
 * value.
 */
package com.melririo.android.view.activity.DetailPengumuman;

public final class DetailPengumumanActivityMembersInjector {

  public static void injectPresenter(DetailPengumumanActivity instance,
      DetailPengumumanPresenter presenter) {
    instance.presenter = presenter;
  }
}
