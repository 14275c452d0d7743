/*
 * Gives HomeActivity its presenter by assigning it straight to the activity's field, with no
 * checks and no other setup.
 */
package com.melririo.android.view.activity.Home;

/**
 * Writes the presenter field directly, so that field must stay non-private.
 */
public final class HomeActivity_MembersInjector {

    public static void injectPresenter(HomeActivity instance, HomePresenter presenter) {
        instance.presenter = presenter;
    }
}
