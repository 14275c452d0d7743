/*
 * Builds the application-wide component. At construction it chains three lazily created,
 * once-per-component objects from one NetworkModule: an OkHttpClient, a Retrofit that uses it, and
 * a BaseAPI built from that Retrofit. The Builder requires an ApplicationModule and supplies the
 * NetworkModule itself. getContext asks the ApplicationModule for the context on each call.
 */
package com.melririo.android.injection.component;

import android.app.Application;
import android.content.Context;

import com.melririo.android.BaseAPI;
import com.melririo.android.di.ApplicationContextFactory;
import com.melririo.android.di.ApplicationModule;
import com.melririo.android.di.BaseApiFactory;
import com.melririo.android.di.HttpClientFactory;
import com.melririo.android.di.NetworkModule;
import com.melririo.android.di.RetrofitFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import javax.inject.Provider;

public final class AppComponentImpl implements AppComponent {

    private final ApplicationModule module;

    private Provider<OkHttpClient> clientProvider;
    private Provider<Retrofit> retrofitProvider;
    private Provider<BaseAPI> apiProvider;


    private AppComponentImpl(ApplicationModule module, NetworkModule networkModule) {
        this.module = module;
        initialize(module, networkModule);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order matters: RetrofitFactory receives clientProvider and BaseApiFactory receives
     * retrofitProvider, so swapping these lines would pass a still-null provider. DoubleCheck
     * makes each provider create its object on the first get and return that same object
     * afterwards.
     */
    private void initialize(ApplicationModule module, NetworkModule networkModule) {

        clientProvider = DoubleCheck.provider(HttpClientFactory.create(networkModule));

        retrofitProvider = DoubleCheck.provider(RetrofitFactory.create(networkModule, clientProvider));

        apiProvider = DoubleCheck.provider(BaseApiFactory.create(networkModule, retrofitProvider));


    }

    @Override
    public void injectApplication(Application application) {

    }



    @Override
    public Context getContext() {
        // Not cached; ApplicationContextFactory is asked again each time, using the module given
        // to the builder.
        return ApplicationContextFactory.provideContext(module);
    }

    public static final class Builder {
        private ApplicationModule module;
        private NetworkModule networkModule;

        private Builder() {
        }

        public Builder setModule(ApplicationModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }


        public AppComponent build() {
            Preconditions.checkBuilderRequirement(module, ApplicationModule.class);
            // The builder has no setter for networkModule, so this branch always runs and each
            // built component gets its own NetworkModule.
            if (networkModule == null) {
                this.networkModule = new NetworkModule();
            }
            return new AppComponentImpl(module, networkModule);
        }
    }
}
