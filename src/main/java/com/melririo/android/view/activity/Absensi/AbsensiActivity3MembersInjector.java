/*
 * Writes the presenter straight into the package-private field of AbsensiActivity3.
 */
package com.melririo.android.view.activity.Absensi;

public final class AbsensiActivity3MembersInjector {

  public static void injectPresenter(AbsensiActivity3 instance, AbsensiPresenter presenter) {
    instance.presenter = presenter;
  }
}
