/*
 * Application subclass that prepares process-wide state at startup and hands out a lazily created
 * BaseAPI client. onCreate initializes ActiveAndroid and adds columns, enables Firebase messaging
 * and Crashlytics, and builds the static AppComponent. It then configures PrefsHelper and
 * registers the notification channel. getApi depends on PrefsHelper for the base URL, and clearApi
 * drops the cached client so the next getApi builds one against the current stored URL.
 */
package com.melririo.android;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.melririo.android.injection.component.AppComponent;
import com.melririo.android.injection.component.AppComponentImpl;
import com.melririo.android.di.ApplicationModule;
import com.melririo.android.model.local.LocalBiayaLain;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalDataSemester;
import com.melririo.android.model.local.LocalNilaiUjian;
import com.melririo.android.model.local.LocalSekolah;
import com.melririo.android.model.local.LocalSiswa;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.widget.AppSessionHelper;
import com.melririo.android.view.widget.ColumnMigrator;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class EduPongoApplication extends Application {
    /**
     * Assigned in onCreate and null before it; volatile plus the synchronized getter make the
     * assignment visible to other threads.
     */
    private static volatile AppComponent component;
    public BaseAPI api;

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            int importance = NotificationManager.IMPORTANCE_HIGH;

            // Channel id and name are both "notif", and notifications must use this id to get the
            // importance, lights, vibration and sound set here. On Android 8 and later the system
            // keeps a channel's importance and sound after first creation, so later edits here do
            // not reach existing installs.
            NotificationChannel channel = new NotificationChannel("notif", "notif", importance);
            channel.setDescription("Notif Edupatrol");
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setSound(soundUri,audioAttributes);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Casts the application context, so it throws ClassCastException under any other Application
     * class.
     */
    public static EduPongoApplication from(Context context) {
        return (EduPongoApplication) context.getApplicationContext();
    }

    public static synchronized AppComponent getComponent() {
        return component;
    }

    public void clearApi(){
        api = null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    public BaseAPI getApi() {
        if(api == null) {
            // Retrofit throws IllegalArgumentException for an unusable stored base URL. The
            // session is then logged out and cleared, api stays null and null is returned, so
            // callers must handle a null client.
            try {
                api = BaseAPI.ApiFactory.create();
            }catch (IllegalArgumentException e) {
                AppSessionHelper.getInstance().logoutAndClear();
            }
        }
        return api;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.activeandroid.ActiveAndroid.initialize(this);
        // Column checks run after ActiveAndroid.initialize has set up the database for these model
        // classes.
        ColumnMigrator.ensureColumn(LocalBiayaLain.class, "tipe");
        ColumnMigrator.ensureColumn(LocalBiayaLain.class, "selected");
        ColumnMigrator.ensureColumn(LocalBiayaLain.class, "noVa");

        ColumnMigrator.ensureColumn(LocalBio.class, "userId");
        ColumnMigrator.ensureColumn(LocalSiswa.class, "userId");

        ColumnMigrator.ensureColumn(LocalSiswa.class, "status");


        ColumnMigrator.ensureColumn(LocalNilaiUjian.class, "tipe");

        ColumnMigrator.ensureColumn(LocalDataSemester.class, "id_tempalte_rapor");

        ColumnMigrator.ensureColumn(LocalBio.class, "jeniskelamin");
        ColumnMigrator.ensureColumn(LocalBio.class, "kecamatan");
        ColumnMigrator.ensureColumn(LocalSekolah.class, "typeportal");
        com.google.firebase.messaging.FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        component = AppComponentImpl.builder().setModule(new ApplicationModule(this)).build();

        component.injectApplication(this);

        new PrefsHelper.Builder()
                .application(this)
                .mode(Context.MODE_PRIVATE)
                .packageName(getPackageName())
                .debug(true)
                .build();

        createNotificationChannel();


    }
}
