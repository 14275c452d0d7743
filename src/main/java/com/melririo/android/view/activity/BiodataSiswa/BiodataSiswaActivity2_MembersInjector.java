/*
 * Assigns the presenter to the activity's package-private field during injection.
 */
package com.melririo.android.view.activity.BiodataSiswa;

public final class BiodataSiswaActivity2_MembersInjector {
  public static void injectMembers(BiodataSiswaActivity2 instance, BiodataSiswaPresenter presenter) {
    instance.presenter = presenter;
  }
}
