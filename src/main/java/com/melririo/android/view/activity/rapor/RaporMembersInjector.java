package com.melririo.android.view.activity.rapor;

import dagger.MembersInjector;

/**
 * Assigns the field directly, so presenter in Rapor must stay non-private.
 */
public final class RaporMembersInjector implements MembersInjector<Rapor> {

    public static void injectPresenter(Rapor instance, RaporPresenter presenter) {
        instance.presenter = presenter;
    }
}
