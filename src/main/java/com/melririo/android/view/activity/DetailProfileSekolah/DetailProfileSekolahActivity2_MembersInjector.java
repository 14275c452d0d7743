/*
 * Gives DetailProfileSekolahActivity2 its presenter by constructing a new DetailProfilePresenter
 * on each injection and assigning it to the activity's package-visible field.
 */
package com.melririo.android.view.activity.DetailProfileSekolah;

import dagger.MembersInjector;

public final class DetailProfileSekolahActivity2_MembersInjector implements MembersInjector<DetailProfileSekolahActivity2> {
  @Override
  public void injectMembers(DetailProfileSekolahActivity2 instance) {
    injectPresenter(instance, new DetailProfilePresenter());
  }

  public static void injectPresenter(DetailProfileSekolahActivity2 instance,
      DetailProfilePresenter presenter) {
    instance.presenter = presenter;
  }
}
