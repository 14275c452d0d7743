/*
 * Dagger members injector that fills LoginActivity2's package-private presenter field.
 * injectMembers takes one LoginPresenter from the provider on each call, and the static
 * injectPresenter assigns a given instance directly.
 */
package com.melririo.android.view.activity.Login;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginActivityMembersInjector implements MembersInjector<LoginActivity2> {

    private final Provider<LoginPresenter> presenterProvider;

    public LoginActivityMembersInjector(Provider<LoginPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    @Override
    public void injectMembers(LoginActivity2 instance) {
        injectPresenter(instance, presenterProvider.get());
    }

    public static void injectPresenter(LoginActivity2 instance, LoginPresenter presenter) {
        instance.presenter = presenter;
    }
}
