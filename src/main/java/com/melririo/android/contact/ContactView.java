/*
 * Callbacks through which ContactPresenter drives the contact screen: showing the list, opening a
 * chat, errors and the logout dialog.
 */
package com.melririo.android.contact;

import com.melririo.android.model.local.LocalContact;

import java.util.List;

public interface ContactView {
    public void showContacts(List<LocalContact> contacts);
    public void openChat(String kategori);
    public void showError();
    public void showLogoutDialog(String bioName);
    public void showConnectionError();
}
