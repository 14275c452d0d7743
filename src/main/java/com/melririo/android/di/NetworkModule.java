/*
 * Builds the networking chain Dagger injects: an OkHttpClient, a Retrofit on top of it, and the
 * BaseAPI implementation Retrofit generates. Each is @Singleton, so one instance per component is
 * shared.
 */
package com.melririo.android.di;

import com.melririo.android.AppConfig;
import com.melririo.android.BaseAPI;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;

import dagger.Module;
import dagger.Provides;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

@Module
public class NetworkModule {

    @Provides
    @Singleton
    public Retrofit provideRetrofit(OkHttpClient client) {
        return new Retrofit.Builder()
                .client(client)
                .baseUrl(PrefsHelper.getString(NotificationKeys.BASE_URL_KEY, AppConfig.baseUrl))
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                .build();
    }

    @Provides
    @Singleton
    public OkHttpClient provideHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect, read and write each give up after 10 seconds, and OkHttp retries a failed
        // connection.
        return builder.connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10,TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    @Provides
    @Singleton
    public BaseAPI provideBaseApi(Retrofit retrofit){
        return retrofit.create(BaseAPI.class);
    }
}
