package com.melririo.android.di;

import android.content.Context;

import androidx.fragment.app.Fragment;

import dagger.Module;
import dagger.Provides;

@Module
public class FragmentModule {

    private Fragment fragment;

    public FragmentModule(Fragment fragment) {
        this.fragment = fragment;
    }

    @Provides
    public Fragment providerFragment() {
        return fragment;
    }

    /**
     * Context is fetched through fragment.getContext() on each call, not stored when the module is built.
     */
    @Provides
    public Context provideFragmentContext() {
        return fragment.getContext();
    }
}
