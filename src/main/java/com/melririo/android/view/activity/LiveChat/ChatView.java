/*
 * Empty interface that LiveChatActivity implements so ChatPresenter can hold it as its view.
 */
package com.melririo.android.view.activity.LiveChat;

public interface ChatView {

}
