package com.melririo.android.view.activity.LiveChat;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

public class ChatPresenter {
    ChatView view;

    private CompositeDisposable disposables;

    @Inject
    public ChatPresenter() {
    }

    /**
     * Each attach replaces the view and builds a fresh disposables container.
     */
    public void attachView(ChatView view) {
        this.view = view;
        this.disposables = new CompositeDisposable();
    }
}
