package com.melririo.android.di;

import g.d0;

import javax.inject.Provider;

/**
 * Each get() calls provideHttpClient again, so an unwrapped factory yields a new d0 per call.
 */
public final class HttpClientFactory implements Provider<d0> {
    private final NetworkModule module;

    public HttpClientFactory(NetworkModule module) {
        this.module = module;
    }

    @Override
    public d0 get() {
        return provideHttpClient(module);
    }

    public static HttpClientFactory create(NetworkModule module) {
        return new HttpClientFactory(module);
    }

    public static d0 provideHttpClient(NetworkModule instance) {
        return dagger.a.d_2.e(instance.provideHttpClient());
    }
}
