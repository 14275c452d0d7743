/*
 * Assigns the given presenter directly to HomeFragment's package-private @Inject presenter field.
 */
package com.melririo.android.home.presenter;

public final class HomeFragmentMembersInjector {
    public static void injectPresenter(HomeFragment instance, HomeFragmentPresenter presenter) {
        instance.presenter = presenter;
    }
}
