/*
 * Fills the fragment's presenter field. injectMembers fetches a presenter from the provider on
 * each call and passes it to injectPresenter, which assigns the field directly, so that field
 * cannot be private.
 */
package com.melririo.android.sentfile;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SentFileFragment_MembersInjector implements MembersInjector<SentFileFragment> {

    private final Provider<SentFilePresenter> presenterProvider;

    public SentFileFragment_MembersInjector(Provider<SentFilePresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public void injectMembers(SentFileFragment instance) {
        injectPresenter(instance, presenterProvider.get());
    }

    public static void injectPresenter(SentFileFragment instance, SentFilePresenter presenter) {
        instance.presenter = presenter;
    }
}
