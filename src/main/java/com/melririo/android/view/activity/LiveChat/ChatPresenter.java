package com.melririo.android.view.activity.LiveChat;

import d.a.n.a_2;

import javax.inject.Inject;

public class ChatPresenter {
    ChatView view;

    private a_2 model;

    @Inject
    public ChatPresenter() {
    }

    /**
     * Each attach replaces the view and builds a fresh model.
     */
    public void attachView(ChatView view) {
        this.view = view;
        this.model = new a_2();
    }
}
