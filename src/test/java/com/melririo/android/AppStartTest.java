/*
 * Starts the application under Robolectric on a 360×640 dp xhdpi screen with native graphics,
 * while PortalStandIn serves the sample data file. One test checks what application start must
 * leave behind: ActiveAndroid tables with the listed columns, a component that holds a context,
 * working preferences and the "notif" notification channel. The other test starts the splash
 * screen with an empty local store. It waits for the splash screen to hand over to the login
 * screen, checks the login fields and writes a picture of that screen to disk.
 */
package com.melririo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.activeandroid.ActiveAndroid;
import com.melririo.android.model.local.LocalSekolah;
import com.melririo.android.model.local.LocalSiswa;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.activity.Login.LoginActivity2;
import com.melririo.android.view.activity.SplashScreen.SplashScreenActivity2;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import portal.PortalStandIn;

/**
 * The app started as its host starts it, on the sample data; the README's start command. The screen
 * shown is saved as target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {
    private PortalStandIn portal;

    @Before
    public void startPortal() throws Exception {
        // Relative path, so the test must run from the project directory.
        portal = PortalStandIn.start(new File("stubs/portal/sample-data.json"));
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    @Test
    public void applicationStartsWithTablesComponentPrefsAndChannel() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof EduPongoApplication);
        // Only the column layout is read, so the check holds even while the tables have no rows.
        List<String> siswa = columns("LocalSiswa");
        assertTrue(siswa.contains("userId") && siswa.contains("status") && siswa.contains("aktif"));
        assertTrue(columns("LocalSekolah").contains("typeportal"));
        assertTrue(columns("LocalBio").contains("kecamatan"));
        assertNotNull(EduPongoApplication.getComponent().getContext());
        // Round trip through PrefsHelper: the value written must come back instead of the default
        // 0.
        PrefsHelper.putInt("bahasa", 1);
        assertEquals(1, PrefsHelper.getInt("bahasa", 0));
        // getNotificationChannel returns null for an unknown id, so this fails unless the channel
        // was created during application start.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("notif"));
    }

    @Test
    public void launcherWithEmptyStoreReachesLoginScreen() throws Exception {
        // Registers PicassoProvider under this authority before any activity is built that may
        // load images through Picasso.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.melririo.android.com.squareup.picasso");
        // Precondition: no stored students and no stored school, which is the case where the
        // splash screen leads to login.
        assertTrue(LocalSiswa.getAllsiswa().isEmpty() && LocalSekolah.getSekolah() == null);
        SplashScreenActivity2 splash = Robolectric.buildActivity(SplashScreenActivity2.class).setup().get();
        // A one-element array lets the lambda below keep the intent it finds.
        Intent[] next = new Intent[1];
        // The hand-over can come after a delay, so the check is repeated through TestPortal.await
        // until an activity has been started.
        TestPortal.await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(LoginActivity2.class.getName(), next[0].getComponent().getClassName());

        // The login screen is built from the splash screen's own intent, so any extras it carries
        // reach the activity.
        LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class, next[0]).setup().get();
        // Username-school field, NIS, password and sign-in button must all be visible on first
        // show.
        for (int id : new int[]{R.id.login_usernamesekolah, R.id.login_nis, R.id.login_password, R.id.email_sign_in_button}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
        screenshot(login);
    }

    private static List<String> columns(String table) {
        // A query with every argument null selects all columns of the table, and the cursor
        // reports their names.
        return Arrays.asList(ActiveAndroid.getDatabase().query(table, null, null, null, null, null, null).getColumnNames());
    }

    private static void screenshot(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view has a size only after setup() has laid it out; a zero width or height
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels are drawn only because the class runs in NATIVE graphics mode.
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist, or the FileOutputStream constructor throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
