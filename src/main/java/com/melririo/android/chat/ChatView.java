/*
 * Declares the screen operations a chat presenter drives on its view. These cover showing,
 * appending and prepending message lists, asking for storage or camera permission, opening
 * pickers, files, the camera and follow-up screens, and reporting toasts, errors, titles and a
 * logout prompt.
 */
package com.melririo.android.chat;

import com.melririo.android.model.local.LocalLiveChat;

import java.io.File;
import java.util.List;

public
interface ChatView {
    void showChatList(List<LocalLiveChat> localLiveChatList);

    void appendMessages(List<LocalLiveChat> localLiveChats);
    void showMessages(List<LocalLiveChat> localLiveChats);

    void prependMessages(List<LocalLiveChat> localLiveChats);

    void requestStoragePermission();


    void showToast(String message);


    void showLogoutDialog(String message);

    void showTitle(String title);

    void showError();

    void openDocumentPicker();

    void openFile( File fileToOpen,  String mimeType);
    void openFileWithProvider( File fileToOpen,  String mimeType);


    void requestCameraPermission();

    void showInputDialog();

    void openSentFragment(String type);

    void openImageDetail(String url);

    void openCamera();

    void onLoadComplete();
}
