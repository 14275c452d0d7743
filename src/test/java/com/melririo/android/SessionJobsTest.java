/*
 * Robolectric tests that drive the app's session screens through PortalStandIn, a portal process
 * these tests control, and check both what the app stores locally and what the portal records.
 * Each test first calls start, directly or through home or twoStudents, to seed the portal and
 * hold it in the portal field; stopPortal closes it after every test. The tests act as a user
 * would through small helpers at the end of the class. They wait with TestPortal.await on a
 * visible text, the latest showing dialog or the next started intent, because the app's work
 * finishes off the main test thread.
 */
package com.melririo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melririo.android.model.local.LocalBatas;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalSiswa;
import com.melririo.android.model.local.LocalUpdate;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.activity.About.AboutActivity1;
import com.melririo.android.view.activity.Help.HelpActivity2;
import com.melririo.android.view.activity.Home.HomeActivity;
import com.melririo.android.view.activity.Login.LoginActivity2;
import com.melririo.android.view.activity.SplashScreen.SplashScreenActivity2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import portal.PortalStandIn;

/** Session jobs: splash routing, login, several students, logout, invalid session, language, about, help. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
    /**
     * Base URL that a sign-in with school code "demo" is expected to store for the student and
     * restore in preferences.
     */
    private static final String DEMO = "https://demo.schoolportal.example/api/";
    /**
     * Set by start and shared by every test and helper; each test needs its own start before any
     * helper reads it.
     */
    private PortalStandIn portal;

    /** The school of TestPortal with a second student, 2002/kunci, and the given app version. */
    private void start(int versionCode, boolean urgent) throws Exception {
        JsonObject data = TestPortal.school();
        // Appends a second student record, 2002, whose biodata has its own name and class, so
        // tests can hold two accounts at once.
        data.getAsJsonArray("students").add(new JsonParser().parse("{\"nis\":\"2002\",\"password\":\"kunci\","
                + "\"user_id\":\"u2002\",\"biodata\":{\"nama\":\"Citra Dewi\",\"kelas\":\"XI IPS 2\",\"nis\":\"2002\","
                + "\"nama_sekolah\":\"SMA Uji\",\"user_id\":\"u2002\"}}"));
        // version_code is written as a JSON string and urgent as a raw boolean; a code above the
        // one home uses is what makes the splash offer an update.
        data.getAsJsonObject("school").add("android_version", new JsonParser().parse("{\"version_code\":\""
                + versionCode + "\",\"version_name\":\"9.0\",\"urgent\":" + urgent + "}"));
        // Replaces any earlier portal, so start must run once per test, before the app makes any
        // request.
        portal = TestPortal.start(data);
    }

    /** Student 1001 logged in from the start. */
    private HomeActivity home() throws Exception {
        // Version code 1 and non-urgent: with these the splash tests reach Home without an update
        // dialog.
        start(1, false);
        return TestPortal.loginFromStart("1001", "rahasia");
    }

    @After
    public void stopPortal() {
        // Runs after every test, including those that already stopped the portal to simulate a
        // dead or silent server.
        portal.stop();
    }

    @Test
    public void loginStoresTheStudentAndOpensHome() throws Exception {
        awaitText(home(), "Budi Santoso");
        // Exactly one stored account is active ("on") after a single sign-in; it must carry the
        // portal's newest token for 1001.
        LocalSiswa siswa = LocalSiswa.findByaktif("on");
        assertEquals("1001", siswa.getNis());
        assertEquals(DEMO, siswa.getBaseurl());
        assertEquals("Budi Santoso", LocalBio.getBio().nama);
        assertEquals("400000", LocalBatas.getBatas().getSpp());
        assertEquals(siswa.getToken(), token("1001").get("token").getAsString());
    }

    @Test
    public void splashWithStoredStudentRunsTheStartStepsToHome() throws Exception {
        home();
        // Stales the device id held by the portal so the assertion below proves the splash sends
        // the current messaging token again.
        token("1001").addProperty("device_id", "old-device");
        assertEquals(HomeActivity.class.getName(), opened(Robolectric.buildActivity(SplashScreenActivity2.class).setup().get()));
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), token("1001").get("device_id").getAsString());
        assertEquals("Budi Santoso", LocalBio.getBio().nama);
        // The school code typed at sign-in is also kept in preferences under USER_SEKOLAH_KEY.
        assertEquals("demo", PrefsHelper.getString(NotificationKeys.USER_SEKOLAH_KEY, ""));
    }

    @Test
    public void newerVersionOffersUpdateAndLaterContinuesHome() throws Exception {
        // Server version 2 against the version 1 that home uses reaches Home without a dialog, so
        // an optional update is offered.
        start(2, false);
        TestPortal.loginFromStart("1001", "rahasia");
        SplashScreenActivity2 splash = Robolectric.buildActivity(SplashScreenActivity2.class).setup().get();
        Dialog dialog = awaitDialog();
        // For a non-urgent update the "update now" button is hidden and the yes/no pair is used;
        // "no" must still continue to Home.
        assertEquals(View.GONE, dialog.findViewById(R.id.dupdate_submit).getVisibility());
        dialog.findViewById(R.id.dupdate_submit_no).performClick();
        assertEquals(HomeActivity.class.getName(), opened(splash));
    }

    @Test
    public void urgentVersionOffersOnlyUpdateNowWhichOpensTheStore() throws Exception {
        // Same version, but urgent: only the single update button remains and it leads to the
        // store page of the app's package.
        start(2, true);
        TestPortal.loginFromStart("1001", "rahasia");
        SplashScreenActivity2 splash = Robolectric.buildActivity(SplashScreenActivity2.class).setup().get();
        Dialog dialog = awaitDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.dupdate_yes_no_button).getVisibility());
        dialog.findViewById(R.id.dupdate_submit).performClick();
        assertTrue(TestPortal.nextStarted(splash).getDataString().contains("details?id=com.melririo.android"));
        // Choosing the update also leaves no stored LocalUpdate record.
        assertNull(LocalUpdate.latestUpdate());
    }

    @Test
    public void splashReachesHomeWhenItsStepsFail() throws Exception {
        start(1, false);
        // No user id yet, so splash loads the biodata, whose record the server then holds damaged.
        portal.student("1001").getAsJsonObject("biodata").addProperty("user_id", "");
        awaitText(TestPortal.loginFromStart("1001", "rahasia"), "Budi Santoso");
        // Edited while holding the monitor of portal.store(), since the signed-in Home may still
        // be requesting from the portal.
        synchronized (portal.store()) {
            // nama becomes a JSON array where a string is read, so parsing the biodata fails.
            portal.student("1001").getAsJsonObject("biodata").add("nama", new JsonArray());
        }
        assertEquals(HomeActivity.class.getName(), opened(Robolectric.buildActivity(SplashScreenActivity2.class).setup().get()));
        // Second round: no server at all, and the splash must still open Home.
        portal.stop();
        assertEquals(HomeActivity.class.getName(), opened(Robolectric.buildActivity(SplashScreenActivity2.class).setup().get()));
    }

    @Test
    public void splashReachesHomeWhenTheDeviceUpdateTimesOut() throws Exception {
        awaitText(home(), "Budi Santoso");
        // Frees the port so the silent socket below can bind the same address and port properties
        // the portal uses.
        portal.stop();
        // Takes the portal's address and never answers.
        try (ServerSocket silent = new ServerSocket(Integer.getInteger("portal.port", 443), 50,
                InetAddress.getByName(System.getProperty("portal.address", "127.0.0.1")))) {
            // Accepts connections and never answers, so the app's request stays open until its own
            // timeout; closing the socket at the end of the try block makes accept throw and ends
            // the thread.
            new Thread(() -> {
                try {
                    while (true) {
                        silent.accept();
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            }).start();
            assertEquals(HomeActivity.class.getName(), opened(Robolectric.buildActivity(SplashScreenActivity2.class).setup().get()));
        }
    }

    @Test
    public void signingInAgainAfterAFailedBiodataWaitsForIt() throws Exception {
        start(1, false);
        // Damaged biodata makes the first sign-in fail after the credentials themselves were
        // accepted.
        portal.student("1001").getAsJsonObject("biodata").add("nama", new JsonArray());
        LoginActivity2 login = loginScreen();
        typeAndSignIn(login, "demo", "1001", "rahasia");
        awaitText(login, "User Id/Kata sandi salah");
        typeAndSignIn(login, "demo", "1001", "rahasia");
        // A condition that holds at once gives the pending work one wait; the second sign-in must
        // not have opened any screen by then.
        TestPortal.await(() -> true);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginErrorsShowTheSnackbarOrTheServiceDialog() throws Exception {
        start(1, false);
        LoginActivity2 login = loginScreen();
        // Empty and then wrong password both end in the same credentials message; a fresh screen
        // is built for the first one only.
        typeAndSignIn(login, "demo", "1001", "");
        awaitText(login, "User Id/Kata sandi salah");
        login = loginScreen();
        typeAndSignIn(login, "demo", "1001", "salah");
        awaitText(login, "User Id/Kata sandi salah");
        // Neither failed attempt left a tokens array on the portal.
        assertNull(portal.student("1001").get("tokens"));

        // Blocks this device's messaging token, which turns a correct sign-in into the service
        // warning dialog.
        portal.store().getAsJsonObject("school").add("blocked_devices", new JsonParser().parse("[\""
                + FirebaseMessaging.getInstance().getToken().getResult() + "\"]"));
        typeAndSignIn(login, "demo", "1001", "rahasia");
        Dialog dialog = awaitDialog();
        assertTrue(text(dialog.findViewById(R.id.dwarning_isi)).contains("google play service"));
        dialog.findViewById(R.id.dwarning_submit).performClick();
        // The dialog's button opens the store page of the Google Play services package.
        assertTrue(TestPortal.nextStarted(login).getDataString().contains("id=com.google.android.gms"));
    }

    @Test
    public void passwordEyeTogglesTheMasking() throws Exception {
        start(1, false);
        EditText password = loginScreen().findViewById(R.id.login_password);
        // An ACTION_UP one pixel inside the right edge, y=1, lands on the eye icon at the end of
        // the field; the first touch unmasks (no transformation), the second masks again.
        password.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, password.getRight() - 1, 1, 0));
        assertNull(password.getTransformationMethod());
        password.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, password.getRight() - 1, 1, 0));
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void loginTimeoutIsRetriedTwiceThenReported() throws Exception {
        start(1, false);
        portal.stop();
        // Thread-safe list because the accepting thread adds while the test thread reads the size
        // afterwards.
        List<Socket> tries = new CopyOnWriteArrayList<>();
        // Takes the portal's address and never answers.
        try (ServerSocket silent = new ServerSocket(Integer.getInteger("portal.port", 443), 50,
                InetAddress.getByName(System.getProperty("portal.address", "127.0.0.1")))) {
            new Thread(() -> {
                try {
                    while (true) {
                        tries.add(silent.accept());
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            }).start();
            typeAndSignIn(loginScreen(), "demo", "1001", "rahasia");
            TestPortal.await(() -> "Periksa kembali jaringan internet Anda ".equals(ShadowToast.getTextOfLatestToast()));
        }
        // 3 connections = the first try plus two retries, after which the network toast appears.
        assertEquals(3, tries.size());
    }

    @Test
    public void addAStudentStoresASecondActiveAccount() throws Exception {
        start(1, false);
        twoStudents();
        // Adding 2002 keeps both accounts, and the newly added one becomes the only active
        // account.
        assertEquals(2, LocalSiswa.getAllsiswa().size());
        assertEquals("2002", LocalSiswa.findByaktif("on").getNis());
        assertEquals("off", LocalSiswa.findBynimAndBaseUrl("1001", DEMO).aktif);
    }

    @Test
    public void backFromAddModeRestoresTheActiveBaseUrl() throws Exception {
        LoginActivity2 add = addModeLogin(home());
        // School code "lain" makes the added sign-in fail, so the base URL may have been changed
        // for the attempt.
        typeAndSignIn(add, "lain", "1001", "rahasia");
        awaitText(add, "User Id/Kata sandi salah");
        add.onBackPressed();
        // Back from add mode must return RESULT_OK and put the active account's base URL back in
        // preferences.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(DEMO, PrefsHelper.getString(NotificationKeys.BASE_URL_KEY, ""));
    }

    @Test
    public void switchStudentShowsTheOtherAccountOnHome() throws Exception {
        start(1, false);
        HomeActivity home = twoStudents();
        // Row 0 is 1001, the first account; the row after the students is the add entry.
        pickStudentRow(home, 0);
        awaitText(home, "Budi Santoso");
        assertEquals("on", LocalSiswa.findBynimAndBaseUrl("1001", DEMO).aktif);
        // The switch puts 1001's newest portal token into preferences as the current one.
        assertEquals(token("1001").get("token").getAsString(), PrefsHelper.getString(NotificationKeys.TOKEN_KEY, ""));
    }

    @Test
    public void failedSwitchMarksTheAccountAndShowsTheLogoutNotice() throws Exception {
        start(1, false);
        HomeActivity home = twoStudents();
        // 1001 signed in once, so removing entry 0 leaves the portal holding no valid token for
        // its stored session.
        portal.student("1001").getAsJsonArray("tokens").remove(0);
        pickStudentRow(home, 0);
        Dialog notice = awaitDialog();
        assertTrue(text(notice.findViewById(R.id.dwarning_isi)).contains("Budi Santoso"));
        // The failed switch marks the local record with status "0" before the notice is confirmed.
        assertEquals("0", LocalSiswa.findBynimAndBaseUrl("1001", DEMO).status);
        // OK drops that account and reopens Home on the one left.
        notice.findViewById(R.id.dwarning_submit).performClick();
        awaitText(Robolectric.buildActivity(HomeActivity.class, TestPortal.nextStarted(home)).setup().get(), "Citra Dewi");
        assertEquals(1, LocalSiswa.getAllsiswa().size());
        assertEquals("2002", LocalSiswa.findByaktif("on").getNis());
    }

    @Test
    public void studentListChecksOnlyTheActiveStudentAlsoOnARecycledRow() throws Exception {
        start(1, false);
        HomeActivity home = twoStudents();
        home.findViewById(R.id.homef_pilih_siswa).performClick();
        RecyclerView list = awaitDialog().findViewById(R.id.dialod_add_recycler);
        // 3 rows = two students plus the add row; row 1 is active 2002 and must show the check
        // image.
        TestPortal.await(() -> list.getChildCount() == 3 && check(list, 1) != null);
        assertNull(check(list, 0));
        assertNull(check(list, 2));
        // The row of active 2002 is reused for 1001, as when the list scrolls.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(list.getChildAt(1)), 0);
        // Lets the rebind settle; a reused row must clear the check, not keep the image from its
        // previous student.
        TestPortal.await(() -> true);
        assertNull(check(list, 1));
    }

    private static Object check(RecyclerView list, int row) {
        // The drawable of the row's selection image; null means the row shows no check.
        return ((ImageView) list.getChildAt(row).findViewById(R.id.item_add_isselected)).getDrawable();
    }

    @Test
    public void logoutOfTheLastAccountOpensLogin() throws Exception {
        HomeActivity home = home();
        // With a single account, logout removes it locally, revokes its token on the portal and
        // opens login.
        shadowOf(home).clickMenuItem(R.id.menu_home_logout);
        assertEquals(LoginActivity2.class.getName(), opened(home));
        assertTrue(LocalSiswa.getAllsiswa().isEmpty());
        assertEquals(0, portal.student("1001").getAsJsonArray("tokens").size());
    }

    @Test
    public void logoutWithAnotherAccountLeftMakesItActive() throws Exception {
        start(1, false);
        HomeActivity home = twoStudents();
        // The logged-out account is 2002, the active one; 1001 becomes active and Home shows it
        // again.
        shadowOf(home).clickMenuItem(R.id.menu_home_logout);
        awaitText(home, "Budi Santoso");
        assertEquals(1, LocalSiswa.getAllsiswa().size());
        assertEquals("1001", LocalSiswa.findByaktif("on").getNis());
        assertEquals(0, portal.student("2002").getAsJsonArray("tokens").size());
    }

    @Test
    public void logoutWithoutNetworkShowsTheMessage() throws Exception {
        HomeActivity home = home();
        // A null active network makes the app treat the device as offline, so logout stops before
        // any request.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(home).clickMenuItem(R.id.menu_home_logout);
        assertEquals("Tidak ada koneksi", ShadowToast.getTextOfLatestToast());
        // Offline logout keeps the account.
        assertEquals(1, LocalSiswa.getAllsiswa().size());
    }

    @Test
    public void logoutFailingOnTheServerShowsTheErrorAndHome() throws Exception {
        HomeActivity home = home();
        awaitText(home, "Budi Santoso");
        // A damaged token record: the server answers HTTP 500.
        JsonArray tokens = new JsonArray();
        tokens.add("rusak");
        synchronized (portal.store()) {
            tokens.addAll(portal.student("1001").getAsJsonArray("tokens"));
            portal.student("1001").add("tokens", tokens);
        }
        shadowOf(home).clickMenuItem(R.id.menu_home_logout);
        awaitText(home, "Terjadi Kesalahan");
        // After the error the loading view must be hidden again, leaving Home usable.
        assertEquals(View.GONE, home.findViewById(R.id.home_loading).getVisibility());
    }

    @Test
    public void invalidSessionOnHomeResetsToLogin() throws Exception {
        home();
        // Invalidates 1001's only token before a fresh Home starts, so its session check is
        // refused.
        portal.student("1001").getAsJsonArray("tokens").remove(0);
        Robolectric.buildActivity(HomeActivity.class).setup();
        confirmInvalidSessionLeadsToLogin();
    }

    @Test
    public void invalidSessionOnSplashResetsToLogin() throws Exception {
        home();
        // The same invalid session, met this time by the splash start steps.
        portal.student("1001").getAsJsonArray("tokens").remove(0);
        Robolectric.buildActivity(SplashScreenActivity2.class).setup();
        confirmInvalidSessionLeadsToLogin();
    }

    @Test
    public void languageSwitchesTheScreensToEnglishAndBack() throws Exception {
        HomeActivity home = home();
        TabLayout tabs = home.findViewById(R.id.home_tabs);
        chooseLanguage(home, R.id.dbahasa_rd_eng);
        // The defaults passed to getInt (0 here, 1 below) are the opposite of the expected value,
        // so neither assertion can pass on a missing key.
        assertEquals(1, PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0));
        // Both the tab titles and Home's texts must switch without restarting the activity.
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        awaitText(home, "Choose Student");
        chooseLanguage(home, R.id.dbahasa_rd_indo);
        assertEquals(0, PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 1));
        assertEquals("Beranda", tabs.getTabAt(0).getText().toString());
        awaitText(home, "Pilih Siswa");
    }

    @Test
    public void aboutAndHelpShowTheirPagesAndReturnOk() throws Exception {
        HomeActivity home = home();
        shadowOf(home).clickMenuItem(R.id.menu_home_about);
        AboutActivity1 about = Robolectric.buildActivity(AboutActivity1.class, TestPortal.nextStarted(home)).setup().get();
        // The About screen shows the version text, and back returns RESULT_OK to Home.
        assertEquals("version 1.0", text(about.findViewById(R.id.about_versi)));
        about.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(about).getResultCode());

        awaitText(home, "Budi Santoso");
        home.findViewById(R.id.homef_kontainer_bantuan).performClick();
        Intent helpIntent = TestPortal.nextStarted(home);
        HelpActivity2 help = Robolectric.buildActivity(HelpActivity2.class, helpIntent).setup().get();
        // Help loads its page into the WebView, read through Robolectric's shadow.
        assertEquals("http://help.portal.example/", shadowOf((WebView) help.findViewById(R.id.help_contain)).getLastLoadedUrl());
        help.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(help).getResultCode());
        // Hands Home the help screen's OK result as the system would, after which a second click
        // on help must open it again.
        shadowOf(home).receiveResult(helpIntent, Activity.RESULT_OK, null);
        home.findViewById(R.id.homef_kontainer_bantuan).performClick();
        assertEquals(HelpActivity2.class.getName(), opened(home));
    }

    @Test
    public void helpLeavesVolumeKeysToTheSystemAndBackKeyReturnsOk() throws Exception {
        HomeActivity home = home();
        awaitText(home, "Budi Santoso");
        home.findViewById(R.id.homef_kontainer_bantuan).performClick();
        HelpActivity2 help = Robolectric.buildActivity(HelpActivity2.class, TestPortal.nextStarted(home)).setup().get();
        // false means help leaves volume keys to the system, while back is consumed and sets
        // RESULT_OK.
        assertFalse(help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(Activity.RESULT_OK, shadowOf(help).getResultCode());
    }

    // ------------------------------------------------------------------ steps a person takes

    /** The stand-in's newest token entry of the student. */
    private JsonObject token(String nis) {
        // Throws if the student has no tokens array or an empty one, so it is only used after a
        // successful sign-in.
        JsonArray tokens = portal.student(nis).getAsJsonArray("tokens");
        return tokens.get(tokens.size() - 1).getAsJsonObject();
    }

    private static String opened(Activity activity) throws Exception {
        // Pops the next started intent and expects it to name a component; an intent without one
        // would fail here.
        return TestPortal.nextStarted(activity).getComponent().getClassName();
    }

    private static LoginActivity2 loginScreen() {
        // A new login screen created, started and resumed.
        return Robolectric.buildActivity(LoginActivity2.class).setup().get();
    }

    private static void typeAndSignIn(LoginActivity2 login, String school, String nis, String password) {
        ((EditText) login.findViewById(R.id.login_usernamesekolah)).setText(school);
        ((EditText) login.findViewById(R.id.login_nis)).setText(nis);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        // Fields are filled before the click because the sign-in reads them when the button is
        // pressed.
        login.findViewById(R.id.email_sign_in_button).performClick();
    }

    /** Home's "pick student" button, then the dialog row at the position (after the students: "add"). */
    private static void pickStudentRow(HomeActivity home, int position) throws Exception {
        // Waits for Home to show the active bio name first; with no stored bio, the empty string
        // matches any visible text view.
        awaitText(home, LocalBio.getBio() != null ? LocalBio.getBio().nama : "");
        home.findViewById(R.id.homef_pilih_siswa).performClick();
        RecyclerView list = awaitDialog().findViewById(R.id.dialod_add_recycler);
        // Rows appear after the dialog shows, so this waits until the requested position exists.
        TestPortal.await(() -> list.getChildCount() > position);
        list.getChildAt(position).performClick();
    }

    private static LoginActivity2 addModeLogin(HomeActivity home) throws Exception {
        // Position equal to the number of stored accounts is the add row, e.g. one account gives
        // row 1.
        pickStudentRow(home, LocalSiswa.getAllsiswa().size());
        Intent add = TestPortal.nextStarted(home);
        // Add mode is signalled by the ADD_MEMBER_KEY extra "ok"; the login screen is rebuilt from
        // that intent so it runs in add mode.
        assertEquals("ok", add.getStringExtra(NotificationKeys.ADD_MEMBER_KEY));
        return Robolectric.buildActivity(LoginActivity2.class, add).setup().get();
    }

    /** 1001 logs in from the start, then adds 2002 from Home; gives the Home that opens for 2002. */
    private static HomeActivity twoStudents() throws Exception {
        LoginActivity2 add = addModeLogin(TestPortal.loginFromStart("1001", "rahasia"));
        typeAndSignIn(add, "demo", "2002", "kunci");
        // The Home started by the add-mode login is built from its intent, so it runs as the app
        // would start it.
        HomeActivity second = Robolectric.buildActivity(HomeActivity.class, TestPortal.nextStarted(add)).setup().get();
        awaitText(second, "Citra Dewi");
        return second;
    }

    private static void chooseLanguage(HomeActivity home, int radio) throws Exception {
        shadowOf(home).clickMenuItem(R.id.menu_home_bahasa);
        Dialog dialog = awaitDialog();
        // The radio button is chosen before the dialog's yes button, which applies the language.
        dialog.findViewById(radio).performClick();
        dialog.findViewById(R.id.dbahasa_submit_yes).performClick();
    }

    /** The notice names the student; OK drops the account and, with none left, opens login. */
    private static void confirmInvalidSessionLeadsToLogin() throws Exception {
        Dialog dialog = awaitDialog();
        String notice = text(dialog.findViewById(R.id.dwarning_isi));
        // The notice text is passed as the assertion message so a failure shows what the dialog
        // said.
        assertTrue(notice, notice.startsWith("Siswa atas nama Budi Santoso telah keluar"));
        dialog.findViewById(R.id.dwarning_submit).performClick();
        Intent[] next = new Intent[1];
        // Each poll consumes one started intent from the application; intents for other screens
        // are skipped until login appears.
        TestPortal.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(LoginActivity2.class.getName()));
        // Confirming the notice removes the last account, which is why login rather than Home
        // opens.
        assertTrue(LocalSiswa.getAllsiswa().isEmpty());
    }

    private static Dialog awaitDialog() throws Exception {
        // One-slot array because the lambda can only set an effectively final holder.
        Dialog[] d = new Dialog[1];
        // The latest dialog must also be showing, so one dismissed earlier is not taken.
        TestPortal.await(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing());
        return d[0];
    }

    private static String text(View view) {
        // Fails with ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    /** Waits until a visible text view of the activity's window shows the text. */
    private static void awaitText(Activity activity, String wanted) throws Exception {
        // Searches from the decor view, so texts in the whole window, including fragments, count.
        TestPortal.await(() -> shows(activity.getWindow().getDecorView(), wanted));
    }

    private static boolean shows(View view, String wanted) {
        // Depth-first search: a view matches only if it is visible, a TextView and contains the
        // text; an empty wanted text matches any visible TextView.
        boolean found = view.getVisibility() == View.VISIBLE && view instanceof TextView
                && ((TextView) view).getText().toString().contains(wanted);
        // Stops at the first match and never enters an invisible group, so text under a hidden
        // parent is never found.
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && !found
                && i < ((ViewGroup) view).getChildCount(); i++) {
            found = shows(((ViewGroup) view).getChildAt(i), wanted);
        }
        return found;
    }
}
