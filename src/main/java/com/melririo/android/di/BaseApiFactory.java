/*
 * Dagger provider for the BaseAPI service. Each get() pulls a Retrofit from retrofitProvider and
 * hands it to NetworkModule.provideBaseApi. Nothing is cached in this class, so whether the API
 * object is shared depends on how the provider is wrapped, and a null result fails checkNotNull.
 */
package com.melririo.android.di;

import com.melririo.android.BaseAPI;

import retrofit2.Retrofit;

import javax.inject.Provider;

public final class BaseApiFactory implements Provider<BaseAPI> {
    private final NetworkModule module;

    private final Provider<Retrofit> retrofitProvider;

    public BaseApiFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public BaseAPI get() {
        return provideBaseApi(module, retrofitProvider.get());
    }

    public static BaseApiFactory create(NetworkModule module,
                                        Provider<Retrofit> retrofitProvider) {
        return new BaseApiFactory(module, retrofitProvider);
    }

    public static BaseAPI provideBaseApi(NetworkModule instance, Retrofit retrofit) {
        return dagger.internal.Preconditions.checkNotNull(instance.provideBaseApi(retrofit));
    }
}
