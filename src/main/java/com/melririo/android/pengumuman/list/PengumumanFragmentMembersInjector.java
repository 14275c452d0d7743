package com.melririo.android.pengumuman.list;

import dagger.MembersInjector;

public final class PengumumanFragmentMembersInjector implements MembersInjector<PengumumanFragment> {
  public static void injectPresenter(PengumumanFragment instance, PengumumanPresenter presenter) {
    instance.presenter = presenter;
  }
}
