package com.melririo.android.home.injection;

import dagger.MembersInjector;

public final class HomePresenterMembersInjector implements MembersInjector<DataRaporFragment> {
    /**
     * Assigns the presenter field directly, so the field on DataRaporFragment must stay
     * package-visible or wider.
     */
    public static void injectPresenter(DataRaporFragment instance, DataRaporPresenter presenter) {
        instance.presenter = presenter;
    }
}
