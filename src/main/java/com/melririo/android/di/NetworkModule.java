package com.melririo.android.di;

import com.melririo.android.AppConfig;
import com.melririo.android.BaseAPI;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;

import dagger.Module;
import dagger.Provides;

import g.d0;

import j.s;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

@Module
public class NetworkModule {

    /**
     * Singleton: the base URL is read from prefs once, falling back to AppConfig.baseUrl when the
     * key is unset. A later change to that pref is not seen by this instance.
     */
    @Provides
    @Singleton
    public s provideRetrofit(d0 client) {
        return new s.b_2()
                .g(client)
                .c(PrefsHelper.getString(NotificationKeys.BASE_URL_KEY, AppConfig.baseUrl))
                .b(j.y.a.a_2.f())
                .a(j.x.a.h_2.d())
                .e();
    }

    @Provides
    @Singleton
    public d0 provideHttpClient() {
        // Every duration set on this builder is 10 seconds.
        d0.a_2 builder = new d0.a_2();
        return builder.d(10, TimeUnit.SECONDS)
                .M(10,TimeUnit.SECONDS)
                .P(10, TimeUnit.SECONDS)
                .N(true)
                .b();
    }

    @Provides
    @Singleton
    public BaseAPI provideBaseApi(s retrofit){
        return retrofit.b(BaseAPI.class);
    }
}
