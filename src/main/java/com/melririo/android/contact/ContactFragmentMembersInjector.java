/*
 * Dagger members injector that keeps the ContactPresenter given to its constructor and writes it
 * into a fragment's package-visible presenter field; the static method does the same for any
 * fragment and presenter.
 */
package com.melririo.android.contact;

import dagger.MembersInjector;

public final class ContactFragmentMembersInjector implements MembersInjector<ContactFragment> {

    @Override
    public void injectMembers(ContactFragment instance) {
        injectPresenter(instance, presenter);
    }

    public static void injectPresenter(ContactFragment instance, ContactPresenter presenter) {
        instance.presenter = presenter;
    }

    private ContactPresenter presenter;

    public ContactFragmentMembersInjector(ContactPresenter presenter) {
        this.presenter = presenter;
    }
}
