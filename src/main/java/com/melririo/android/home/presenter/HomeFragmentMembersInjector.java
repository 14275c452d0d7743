package com.melririo.android.home.presenter;

import dagger.MembersInjector;

public final class HomeFragmentMembersInjector implements MembersInjector<HomeFragment> {
    /**
     * Assigns the presenter field directly, so the field on HomeFragment must stay package-visible
     * or wider.
     */
    public static void injectPresenter(HomeFragment instance, HomeFragmentPresenter presenter) {
        instance.presenter = presenter;
    }
}
