package com.melririo.android.di;

import g.d0;

import j.s;

import javax.inject.Provider;

/**
 * Each get() asks httpClientProvider first, then the module. Its d0 is shared or fresh depending
 * on that provider.
 */
public final class RetrofitFactory implements Provider<s> {
    private final NetworkModule module;

    private final Provider<d0> httpClientProvider;

    public RetrofitFactory(NetworkModule module, Provider<d0> httpClientProvider) {
        this.module = module;
        this.httpClientProvider = httpClientProvider;
    }

    @Override
    public s get() {
        return provideRetrofit(module, httpClientProvider.get());
    }

    public static RetrofitFactory create(NetworkModule module,
                                         Provider<d0> httpClientProvider) {
        return new RetrofitFactory(module, httpClientProvider);
    }

    public static s provideRetrofit(NetworkModule instance, d0 client) {
        return dagger.a.d_2.e(instance.provideRetrofit(client));
    }
}
