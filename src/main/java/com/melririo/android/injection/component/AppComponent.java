package com.melririo.android.injection.component;

import android.app.Application;
import android.content.Context;

import com.melririo.android.di.ApplicationModule;
import com.melririo.android.di.NetworkModule;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Root component for the whole app. ActivityComponent and FeatureComponent both take it as a
 * dependency when they are built.
 */
@Component(modules = {ApplicationModule.class, NetworkModule.class})
/**
 * Kelas ini memberi tahu komponen dagger untuk menambahkan grafik modul kami ke dalam grafik aplikasi kami.
 */
@Singleton
public interface AppComponent {

    void injectApplication(Application application);

    // Returns the context that ApplicationModule provides.
    Context getContext();

}
