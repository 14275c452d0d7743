/*
 * Sets the presenter field of a LiveChatFragment. injectMembers takes one ChatPresenter from the
 * provider on each call and passes it to the static injectPresenter, which assigns the field
 * directly.
 */
package com.melririo.android.chat;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatPresenterInjector implements MembersInjector<LiveChatFragment> {
  private final Provider<ChatPresenter> presenterProvider;

  public ChatPresenterInjector(Provider<ChatPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(LiveChatFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(LiveChatFragment instance, ChatPresenter presenter) {
    instance.presenter = presenter;
  }
}
