/*
 * Dagger provider for the Retrofit instance built by NetworkModule.provideRetrofit. create builds
 * the factory from a module and a client provider, and the static provideRetrofit calls the module
 * directly. Both routes reject a null Retrofit through checkNotNull.
 */
package com.melririo.android.di;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import javax.inject.Provider;

/**
 * Each get() asks httpClientProvider first, then the module. Its OkHttpClient is shared or fresh depending
 * on that provider.
 */
public final class RetrofitFactory implements Provider<Retrofit> {
    private final NetworkModule module;

    private final Provider<OkHttpClient> httpClientProvider;

    public RetrofitFactory(NetworkModule module, Provider<OkHttpClient> httpClientProvider) {
        this.module = module;
        this.httpClientProvider = httpClientProvider;
    }

    @Override
    public Retrofit get() {
        return provideRetrofit(module, httpClientProvider.get());
    }

    public static RetrofitFactory create(NetworkModule module,
                                         Provider<OkHttpClient> httpClientProvider) {
        return new RetrofitFactory(module, httpClientProvider);
    }

    public static Retrofit provideRetrofit(NetworkModule instance, OkHttpClient client) {
        return dagger.internal.Preconditions.checkNotNull(instance.provideRetrofit(client));
    }
}
