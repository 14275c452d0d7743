package com.melririo.android.view.activity.DetailPengumuman;

import dagger.MembersInjector;

/**
 * Writes the field directly, so presenter must stay non-private.
 */
public final class DetailPengumumanActivityMembersInjector implements MembersInjector<DetailPengumumanActivity> {

  public static void injectPresenter(DetailPengumumanActivity instance,
      DetailPengumumanPresenter presenter) {
    instance.presenter = presenter;
  }
}
