/*
 * Dagger members injector that fills LiveChatActivity's package-private presenter field.
 * injectMembers takes one ChatPresenter from the provider on each call, and the static
 * injectPresenter assigns a given instance directly.
 */
package com.melririo.android.view.activity.LiveChat;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LiveChatActivityMembersInjector implements MembersInjector<LiveChatActivity> {

    private final Provider<ChatPresenter> presenterProvider;

    public LiveChatActivityMembersInjector(Provider<ChatPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    @Override
    public void injectMembers(LiveChatActivity instance) {
        injectPresenter(instance, presenterProvider.get());
    }

    public static void injectPresenter(LiveChatActivity instance, ChatPresenter presenter) {
        instance.presenter = presenter;
    }
}
