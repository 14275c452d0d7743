/*
 * Sets the presenter field of a SplashScreenActivity2 from a Provider, in Dagger's MembersInjector
 * form. injectMembers takes one presenter from the provider per call and assigns it through the
 * static injectPresenter.
 */
package com.melririo.android.view.activity.SplashScreen;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class SplashScreenInjector implements MembersInjector<SplashScreenActivity2>
{
    private final Provider<SplashPresenter> presenterProvider;

    public SplashScreenInjector(Provider<SplashPresenter> presenterProvider)
    {
        this.presenterProvider = presenterProvider;
    }

    @Override public void injectMembers(SplashScreenActivity2 instance)
    {
        injectPresenter(instance, presenterProvider.get());
    }

    public static void injectPresenter(SplashScreenActivity2 instance, SplashPresenter presenter)
    {
        instance.presenter = presenter;
    }
}
