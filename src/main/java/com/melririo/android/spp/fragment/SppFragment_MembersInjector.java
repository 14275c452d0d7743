/*
 * Sets the presenter field of SppFragment from a Provider. injectMembers takes one value from
 * presenterProvider.get() and passes it to injectPresenter, which writes it straight into the
 * package-visible field.
 */
package com.melririo.android.spp.fragment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SppFragment_MembersInjector implements MembersInjector<SppFragment> {
  private final Provider<SppPresenter> presenterProvider;

  public SppFragment_MembersInjector(Provider<SppPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(SppFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(SppFragment instance, SppPresenter presenter) {
    instance.presenter = presenter;
  }
}
