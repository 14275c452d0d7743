package com.melririo.android.di;

import com.melririo.android.BaseAPI;

import j.s;

import javax.inject.Provider;

/**
 * Builds BaseAPI from whatever retrofitProvider returns on each get(). Any sharing comes from the
 * provider passed in, not from this class.
 */
public final class BaseApiFactory implements Provider<BaseAPI> {
    private final NetworkModule module;

    private final Provider<s> retrofitProvider;

    public BaseApiFactory(NetworkModule module, Provider<s> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public BaseAPI get() {
        return provideBaseApi(module, retrofitProvider.get());
    }

    public static BaseApiFactory create(NetworkModule module,
                                        Provider<s> retrofitProvider) {
        return new BaseApiFactory(module, retrofitProvider);
    }

    /**
     * The static form lets generated code call the module without holding a factory instance.
     */
    public static BaseAPI provideBaseApi(NetworkModule instance, s retrofit) {
        return dagger.a.d_2.e(instance.provideBaseApi(retrofit));
    }
}
