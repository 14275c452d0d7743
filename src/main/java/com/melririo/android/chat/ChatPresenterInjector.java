package com.melririo.android.chat;

import dagger.MembersInjector;

public final class ChatPresenterInjector implements MembersInjector<LiveChatFragment> {
  @Override
  public void injectMembers(LiveChatFragment instance) {
    injectPresenter(instance, instance.presenter);
  }

  /**
   * Writes straight into the package-visible field, so that field must stay non-private.
   */
  public static void injectPresenter(LiveChatFragment instance, ChatPresenter presenter) {
    instance.presenter = presenter;
  }
}
