/*
 * Dagger module that supplies the Activity given to its constructor, both as Activity and as
 * Context, so injected contexts are tied to that Activity's lifetime.
 */
package com.melririo.android.di;

import android.app.Activity;
import android.content.Context;

import dagger.Module;
import dagger.Provides;

@Module
public class ActivityModule {

    private Activity activity;

    public ActivityModule(Activity activity) {
        this.activity = activity;
    }

    @Provides
    public Activity provideActivity(){
        return activity;
    }

    @Provides
    public Context provideContext() {
        return activity;
    }
}
