/*
 * Assigns the presenter straight into the activity's package-private field.
 */
package com.melririo.android.view.activity.rapor;

public final class RaporMembersInjector {

    public static void injectPresenter(Rapor instance, RaporPresenter presenter) {
        instance.presenter = presenter;
    }
}
