package com.melririo.android.view.activity.LiveChat;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

public class ChatPresenter {
    ChatView view;

    private CompositeDisposable model;

    @Inject
    public ChatPresenter() {
    }

    /**
     * Each attach replaces the view and builds a fresh model.
     */
    public void attachView(ChatView view) {
        this.view = view;
        this.model = new CompositeDisposable();
    }
}
