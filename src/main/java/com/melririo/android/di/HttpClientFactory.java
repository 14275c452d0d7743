package com.melririo.android.di;

import okhttp3.OkHttpClient;

import javax.inject.Provider;

/**
 * Each get() calls provideHttpClient again, so an unwrapped factory yields a new OkHttpClient per call.
 */
public final class HttpClientFactory implements Provider<OkHttpClient> {
    private final NetworkModule module;

    public HttpClientFactory(NetworkModule module) {
        this.module = module;
    }

    @Override
    public OkHttpClient get() {
        return provideHttpClient(module);
    }

    public static HttpClientFactory create(NetworkModule module) {
        return new HttpClientFactory(module);
    }

    public static OkHttpClient provideHttpClient(NetworkModule instance) {
        return dagger.internal.Preconditions.checkNotNull(instance.provideHttpClient());
    }
}
