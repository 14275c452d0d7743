/*
 * Dagger provider that returns ApplicationModule's Context, which is its Application. get() asks
 * the module again each time, and checkNotNull turns a null result into a NullPointerException.
 */
package com.melririo.android.di;

import android.content.Context;

import javax.inject.Provider;

public final class ApplicationContextFactory implements Provider<Context> {
    private final ApplicationModule module;

    public ApplicationContextFactory(ApplicationModule module) {
        this.module = module;
    }

    @Override
    public Context get() {
        return provideContext(module);
    }

    public static Context provideContext(ApplicationModule instance) {
        return dagger.internal.Preconditions.checkNotNull(instance.provideContext());
    }
}
