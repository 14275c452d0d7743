/*
 * Checks, under Robolectric with a running portal, how the app handles push messages. That covers
 * the notification it posts, the badge count it keeps, the reload job it queues and the broadcasts
 * the reload sends. It also covers where a tapped notification leads and how a new device token is
 * sent. Each test starts from a school with two students, 1001 and 1002, and usually signs in as
 * 1001 first. Pushes, jobs and services are driven by calling their handlers directly, and
 * TestPortal.await lets background requests and main-looper work finish before anything is
 * checked.
 */
package com.melririo.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melririo.android.R;
import com.melririo.android.TestPortal;
import com.melririo.android.contact.ContactFragment;
import com.melririo.android.model.local.LocalSiswa;
import com.melririo.android.view.activity.Absensi.AbsensiActivity3;
import com.melririo.android.view.activity.DetailPengumuman.DetailPengumumanActivity;
import com.melririo.android.view.activity.Home.HomeActivity;
import com.melririo.android.view.activity.LiveChat.LiveChatActivity;
import com.melririo.android.view.activity.Login.LoginActivity2;
import com.melririo.android.view.activity.Pembayaran.PembayaranActivity;
import com.melririo.android.view.activity.SplashScreen.SplashScreenActivity2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import portal.PortalStandIn;

/** Push messages, the background reload they queue, notification taps and the device token. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * JUnit makes a new instance for each test, so this is the application Robolectric built for
     * the running test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private PortalStandIn portal;

    @Before
    public void startPortal() throws Exception {
        // Student 1002 exists on the portal but is not signed in; tests add it when they need a
        // second stored student.
        JsonObject data = TestPortal.school();
        data.getAsJsonArray("students").add(new JsonParser().parse("{\"nis\":\"1002\",\"password\":\"rahasia\","
                + "\"user_id\":\"u1002\",\"biodata\":{\"nama\":\"Ani Lestari\",\"kelas\":\"XI IPS 2\",\"nis\":\"1002\","
                + "\"nama_wali\":\"Pak Joko\",\"nama_sekolah\":\"SMA Uji\",\"user_id\":\"u1002\"}}"));
        data.getAsJsonObject("school").add("android_version", new JsonParser()
                .parse("{\"version_code\":\"1\",\"version_name\":\"1.0\",\"urgent\":\"0\"}"));
        portal = TestPortal.start(data);
        // JobIntentService keeps its enqueuer, with the first test's JobScheduler, in a static map.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    @Test
    public void pushForStoredStudentPostsNotificationAndQueuesReload() throws Exception {
        loaded(TestPortal.loginFromStart("1001", "rahasia"), "Budi Santoso");
        // The arguments are tag, user_id, id_terkait and id_group; this push targets the user_id
        // of the signed-in student.
        push("pengumuman", "u1001", "7", "");

        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("notif", n.getChannelId());
        assertEquals("Pengumuman baru", n.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        // The NIS extra carries the user_id, not the NIS, and the empty id_group leaves a trailing
        // space in the expected string.
        assertEquals("pengumuman u1001 demo 7 ", tap.getStringExtra("tag") + " " + tap.getStringExtra("NIS") + " "
                + tap.getStringExtra("USERNAME") + " " + tap.getStringExtra("IDTERKAIT") + " " + tap.getStringExtra("IDGROUP"));
        // Exactly 1, so the count was 0 once Home had loaded.
        assertEquals(1, PrefsHelper.getInt("keynotif", 0));
        // Robolectric's JobScheduler only records jobs, so the reload is checked as pending under
        // job id 1000, not run.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1000);
        assertEquals(AutoLoadJobSerice.class.getName(), job.getService().getClassName());

        // u9999 belongs to no stored student, so no second notification is expected.
        push("pengumuman", "u9999", "8", "");
        assertEquals(1, notifications().size());
    }

    @Test
    public void badgeCountsOnlyForTheActiveStudent() throws Exception {
        HomeActivity home = loaded(TestPortal.loginFromStart("1001", "rahasia"), "Budi Santoso");
        // Badge values are compared to the count after loading, not to zero.
        int badge = PrefsHelper.getInt("keynotif", 0);
        push("pengumuman", "u1001", "7", "");
        push("biaya_lain_add", "u1001", "3", "");
        push("telat", "u1001", "", "");
        // Three pushes raise the count by two, and the payment push then lowers it by one; the
        // four pushes leave three notifications.
        assertEquals(badge + 2, PrefsHelper.getInt("keynotif", 0));
        push("pembayaran_biaya_lain", "u1001", "3", "");
        assertEquals(badge + 1, PrefsHelper.getInt("keynotif", 0));
        assertEquals(3, notifications().size());

        addStudent(home, "1002", "Ani Lestari");
        badge = PrefsHelper.getInt("keynotif", 0);
        // Student 1002 is active after addStudent, so a push for u1001 still posts a notification
        // but leaves the count alone.
        push("pengumuman", "u1001", "9", "");
        assertEquals(4, notifications().size());
        assertEquals(badge, PrefsHelper.getInt("keynotif", 0));
    }

    @Test
    public void reloadBroadcastRefreshesTheOpenAnnouncementList() throws Exception {
        HomeActivity home = TestPortal.loginFromStart("1001", "rahasia");
        announce("6", "Libur Semester");
        ((TabLayout) home.findViewById(R.id.home_tabs)).getTabAt(1).view.performClick();
        TestPortal.await(() -> shows(home.getWindow().getDecorView(), "Libur Semester"));
        assertFalse(shows(home.getWindow().getDecorView(), "Rapat Wali Murid"));

        announce("7", "Rapat Wali Murid");
        push("pengumuman", "u1001", "7", "");
        // The push only queues the job, so its work is run by hand. The broadcast that work sends
        // must make the open list reload and show announcement 7.
        Robolectric.buildService(AutoLoadJobSerice.class).create().get().onHandleWork(work("pengumuman", null));
        TestPortal.await(() -> shows(home.getWindow().getDecorView(), "Rapat Wali Murid"));
    }

    @Test
    public void tagsMapToReloadTypesInBothLoaders() {
        List<String> seen = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast is recorded as its feedload type, with @ and the UNIX extra
                // appended when the broadcast carries one.
                seen.add(intent.getStringExtra("feedload") + (intent.hasExtra("UNIX") ? "@" + intent.getStringExtra("UNIX") : ""));
            }
        }, new IntentFilter("com.melririo.android.service.AutoLoadData.REQUEST_PROCESSED"));
        String[] tags = {"feedback", "pengumuman", "telat", "izin", "pembayaran_spp", "biaya_lain_add",
                "pembayaran_biaya_lain", "lain", null};
        // Seven entries for nine tags: lain and null send no broadcast, telat and izin both map to
        // absensi, and only the msg broadcast carries UNIX 1700.
        String expected = "[msg@1700, pengumuman, absensi, absensi, pembayaran_spp, biaya_lain_add, pembayaran_biaya_lain]";
        for (String tag : tags) {
            Robolectric.buildService(AutoLoadJobSerice.class).create().get().onHandleWork(work(tag, "1700"));
        }
        // LocalBroadcastManager delivers on the main looper, so the receiver runs only once the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, seen.toString());
        seen.clear();
        for (String tag : tags) {
            // The intents name AutoLoadJobSerice, but onHandleIntent is called directly, so only
            // their extras matter; AutoLoadData must give the same list.
            Robolectric.buildService(AutoLoadData.class).create().get().onHandleIntent(work(tag, "1700"));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, seen.toString());
    }

    @Test
    public void notificationTapOpensTheAnnouncementDetail() throws Exception {
        TestPortal.loginFromStart("1001", "rahasia");
        announce("7", "Rapat Wali Murid");
        push("pengumuman", "u1001", "7", "");
        // getSavedIntent gives the intent wrapped in the notification's PendingIntent, which is
        // what a tap would deliver.
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        // Home, opened with the tap's extras, must go straight to the announcement detail for id
        // 7.
        Intent detail = TestPortal.nextStarted(home);
        assertEquals("7", detail.getStringExtra("id_terkait"));
        View shown = Robolectric.buildActivity(DetailPengumumanActivity.class, detail).setup().get().getWindow().getDecorView();
        TestPortal.await(() -> shows(shown, "Rapat Wali Murid"));
    }

    @Test
    public void tagsRouteToTheirScreensForTheActiveStudent() throws Exception {
        TestPortal.loginFromStart("1001", "rahasia");
        // A feedback tap opens LiveChat, stores the id_group as KataGoriPesan and leaves Home on
        // the contact page.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tap("feedback", "u1001", "", "2")).setup().get();
        assertEquals(LiveChatActivity.class.getName(), TestPortal.nextStarted(home).getComponent().getClassName());
        assertEquals("2", PrefsHelper.getString("KataGoriPesan", ""));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof ContactFragment);

        // assertOpens reads a missing tab extra as 0, so tab 0 also passes when none is set.
        assertOpens(tap("pembayaran_spp", "u1001", "", ""), PembayaranActivity.class, 0);
        assertOpens(tap("biaya_lain_add", "u1001", "3", ""), PembayaranActivity.class, 1);
        assertOpens(tap("pembayaran_biaya_lain", "u1001", "3", ""), PembayaranActivity.class, 1);
        assertOpens(tap("sakit", "u1001", "", ""), AbsensiActivity3.class, 0);
    }

    @Test
    public void aSlotsTapCarriesTheNewestMessage() throws Exception {
        TestPortal.loginFromStart("1001", "rahasia");
        push("feedback", "u1001", "", "2");
        push("feedback", "u1001", "", "3");
        // Two feedback pushes share one notification, and the one left carries group 3, from the
        // later push.
        assertEquals(1, notifications().size());
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        assertEquals(LiveChatActivity.class.getName(), TestPortal.nextStarted(home).getComponent().getClassName());
        assertEquals("3", PrefsHelper.getString("KataGoriPesan", ""));
    }

    @Test
    public void tapForAnotherStoredStudentSwitchesFirst() throws Exception {
        addStudent(TestPortal.loginFromStart("1001", "rahasia"), "1002", "Ani Lestari");
        // Adding a student makes it the active one.
        assertEquals("1002", LocalSiswa.findByaktif("on").getNis());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tap("pengumuman", "u1001", "7", "")).setup().get();
        Intent detail = TestPortal.nextStarted(home);
        // The tap for u1001 first switches back to 1001 and its stored token, then opens the
        // detail.
        assertEquals("1001", LocalSiswa.findByaktif("on").getNis());
        assertEquals(LocalSiswa.findByaktif("on").getToken(), PrefsHelper.getString("token", ""));
        assertEquals(DetailPengumumanActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7", detail.getStringExtra("id_terkait"));
    }

    @Test
    public void splashLaunchedWithTheExtrasHandsThemToHome() throws Exception {
        TestPortal.loginFromStart("1001", "rahasia");
        Intent launch = tap("pembayaran_spp", "u1001", "", "");
        // Retargeted to the splash screen, which must pass tag, NIS and USERNAME on to Home
        // unchanged.
        launch.setClass(app, SplashScreenActivity2.class);
        SplashScreenActivity2 splash = Robolectric.buildActivity(SplashScreenActivity2.class, launch).setup().get();
        Intent toHome = TestPortal.nextStarted(splash);
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        assertEquals("pembayaran_spp u1001 demo", toHome.getStringExtra("tag") + " " + toHome.getStringExtra("NIS")
                + " " + toHome.getStringExtra("USERNAME"));
        assertOpens(toHome, PembayaranActivity.class, 0);
    }

    @Test
    public void deviceTokenIntentSendsTheNewToken() throws Exception {
        TestPortal.loginFromStart("1001", "rahasia");
        Intent intent = new Intent(app, HomeActivity.class).putExtra("feedload", "token").putExtra("notif", "perangkat-baru");
        Robolectric.buildActivity(HomeActivity.class, intent).setup();
        // get(0) runs before waiting, so sign-in must already have left a token entry. The wait
        // then watches that same object for the new device_id.
        JsonObject token = portal.student("1001").getAsJsonArray("tokens").get(0).getAsJsonObject();
        TestPortal.await(() -> "perangkat-baru".equals(token.get("device_id").getAsString()));
        assertEquals("1", token.get("type_device").getAsString());
    }

    private void push(String tag, String userId, String idTerkait, String idGroup) {
        Map<String, String> data = new HashMap<>();
        data.put("tag", tag);
        data.put("user_id", userId);
        data.put("username", "demo");
        data.put("title", "Pengumuman baru");
        data.put("body", "Ada kabar dari sekolah");
        data.put("id_terkait", idTerkait);
        data.put("id_group", idGroup);
        data.put("unix", "1700");
        // Every push has username demo, the same title and body, and unix 1700; the service's
        // handler is called directly rather than through Firebase.
        Robolectric.buildService(MyFirebaseMessagingService1.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /** The school posts an announcement for student 1001. */
    private void announce(String id, String judul) {
        // Edits the JsonObject that portal.student returns. Ids must be one digit: id 7 gives
        // waktu 2026-12-17 08:00:00 and waktu2 17 Desember 2026, while 10 would give day 110.
        JsonObject student = portal.student("1001");
        if (!student.has("pengumuman")) {
            student.add("pengumuman", new JsonArray());
        }
        // judul is pasted into the JSON text unescaped, so it must not contain quotes or
        // backslashes.
        student.getAsJsonArray("pengumuman").add(new JsonParser().parse("{\"id_pengumuman\":\"" + id + "\",\"judul\":\""
                + judul + "\",\"isi\":\"Sabtu pagi\",\"waktu\":\"2026-12-1" + id + " 08:00:00\",\"waktu2\":\"1" + id
                + " Desember 2026\",\"baca\":\"0\"}"));
    }

    private List<Notification> notifications() {
        // Only notifications still posted are counted; one that replaced another in the same slot
        // counts once.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private Intent work(String tag, String unix) {
        // feednotif carries the tag; a null unix still sets the UNIX extra, with a null value.
        return new Intent(app, AutoLoadJobSerice.class).putExtra("feednotif", tag).putExtra("UNIX", unix);
    }

    private Intent tap(String tag, String nis, String idTerkait, String idGroup) {
        // The same extras the notification's tap intent carries, so a test can open Home as a tap
        // would without posting a push.
        return new Intent(app, HomeActivity.class).putExtra("tag", tag).putExtra("NIS", nis).putExtra("USERNAME", "demo")
                .putExtra("IDTERKAIT", idTerkait).putExtra("IDGROUP", idGroup);
    }

    private void assertOpens(Intent tap, Class<?> screen, int tab) throws Exception {
        // A tap that starts no screen fails after the 60-second wait in nextStarted.
        Intent next = TestPortal.nextStarted(Robolectric.buildActivity(HomeActivity.class, tap).setup().get());
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(tab, next.getIntExtra("tab", 0));
    }

    /** Adds a student through the login screen opened to add one; the app then opens Home for it. */
    private static void addStudent(HomeActivity home, String nis, String name) throws Exception {
        // The "add member" extra opens login in the mode for adding a further student; the fields
        // are then filled as at first sign-in.
        Intent add = new Intent(home, LoginActivity2.class).putExtra("add member", "ok");
        LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class, add).setup().get();
        ((EditText) login.findViewById(R.id.login_usernamesekolah)).setText("demo");
        ((EditText) login.findViewById(R.id.login_nis)).setText(nis);
        ((EditText) login.findViewById(R.id.login_password)).setText("rahasia");
        login.findViewById(R.id.email_sign_in_button).performClick();
        // Waiting for the new student's name also lets its cards finish loading before the caller
        // reads the badge count.
        loaded(Robolectric.buildActivity(HomeActivity.class, TestPortal.nextStarted(login)).setup().get(), name);
    }

    /** Waits until Home shows the student: its cards have then set the badge count. */
    private static HomeActivity loaded(HomeActivity home, String name) throws Exception {
        TestPortal.await(() -> shows(home.getWindow().getDecorView(), name));
        return home;
    }

    private static boolean shows(View view, String text) {
        // Searches the view tree depth-first with a substring match; EditText and Button are
        // TextViews, so typed or button text counts too.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
