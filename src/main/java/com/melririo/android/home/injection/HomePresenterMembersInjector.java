/*
 * Assigns the given presenter directly to the presenter field of a DataRaporFragment instance.
 */
package com.melririo.android.home.injection;

public final class HomePresenterMembersInjector {
    public static void injectPresenter(DataRaporFragment instance, DataRaporPresenter presenter) {
        instance.presenter = presenter;
    }
}
