package com.melririo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.melririo.android.model.local.LocalPengumuman;
import com.melririo.android.model.local.LocalSiswa;
import com.melririo.android.pengumuman.list.PengumumanFragment;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.activity.DetailPengumuman.DetailPengumumanActivity;
import com.melririo.android.view.activity.Home.HomeActivity;
import com.melririo.android.view.activity.Login.LoginActivity2;
import com.melririo.android.view.widget.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import portal.PortalStandIn;

/** Announcement jobs on HomeActivity's second tab: list, refresh, unread marking and detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AnnouncementJobsTest {
    private PortalStandIn portal;
    /**
     * Set by each test when it logs in; the helpers find the tab through it.
     */
    private HomeActivity home;

    @Before
    public void startPortal() throws Exception {
        // Store order is ids 1, 3, 2 with only id 1 read (baca "1"), so store indexes differ from
        // the newest-first screen order 3, 2, 1.
        JsonObject data = TestPortal.school();
        JsonArray list = new JsonArray();
        list.add(item("1", "Libur semester", "1"));
        list.add(item("3", "Ujian akhir", "0"));
        list.add(item("2", "Rapat orang tua", "0"));
        data.getAsJsonArray("students").get(0).getAsJsonObject().add("pengumuman", list);
        portal = TestPortal.start(data);
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    private static JsonObject item(String id, String judul, String baca) {
        JsonObject o = new JsonObject();
        o.addProperty("id_pengumuman", id);
        o.addProperty("judul", judul);
        o.addProperty("isi", "<p>Isi <b>" + judul + "</b></p>");
        // Only one-digit ids give valid dates. Id 3 gives "2025-06-13 08:00:00", and a higher id
        // falls on a later day.
        o.addProperty("waktu", "2025-06-1" + id + " 08:00:00");
        o.addProperty("waktu2", "2025-06-1" + id + " 08:00:00");
        o.addProperty("baca", baca);
        return o;
    }

    /**
     * The announcements the server holds for the logged-in student, edited in place by the tests.
     */
    private JsonArray stored() {
        return portal.student("1001").getAsJsonArray("pengumuman");
    }

    /**
     * Once the home screen shows (it replaces whatever tab is shown when it has loaded), taps the
     * home tab, then the announcement tab, and waits until the list or the empty state shows.
     */
    private View openTab() throws Exception {
        TestPortal.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.home_container) != null);
        TabLayout tabs = home.findViewById(R.id.home_tabs);
        // Tapping home first makes the second tap a real tab change, so the announcement fragment
        // is shown and loads again even when it was already selected.
        tabs.getTabAt(0).view.performClick();
        tabs.getTabAt(1).view.performClick();
        // Runs the fragment transactions the taps posted before the waits check the container.
        shadowOf(Looper.getMainLooper()).idle();
        TestPortal.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof PengumumanFragment
                && home.getSupportFragmentManager().findFragmentById(R.id.home_container).getView() != null);
        View tab = home.getSupportFragmentManager().findFragmentById(R.id.home_container).getView();
        // Waiting for the loading view to be gone means the fetch has ended.
        TestPortal.await(() -> tab.findViewById(R.id.pengumuman_loading).getVisibility() == View.GONE);
        return tab;
    }

    /**
     * Waits until exactly rows rows are laid out, so a test knows the fetch with the expected
     * result has landed.
     */
    private View openTabWith(int rows) throws Exception {
        View tab = openTab();
        TestPortal.await(() -> titles(tab).size() == rows);
        return tab;
    }

    /**
     * Index i is a laid-out child, which matches screen position i only while the list is not
     * scrolled.
     */
    private static View row(View tab, int i) {
        return ((RecyclerView) tab.findViewById(R.id.fragment_pengumuman_recylcer)).getChildAt(i);
    }

    private static TextView title(View tab, int i) {
        return row(tab, i).findViewById(R.id.item_pengumuman_title);
    }

    private static List<String> titles(View tab) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) tab.findViewById(R.id.fragment_pengumuman_recylcer)).getChildCount(); i++) {
            titles.add(title(tab, i).getText().toString());
        }
        return titles;
    }

    /**
     * Throws ClassCastException if the row's background is not a plain color drawable.
     */
    private static int background(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    /**
     * A null typeface counts as not bold.
     */
    private static boolean bold(TextView text) {
        return text.getTypeface() != null && (text.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    /**
     * With no active network info, the app sees itself as offline.
     */
    private static void goOffline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** Taps row i and opens the detail screen the app starts for it. */
    private DetailPengumumanActivity tapAndOpen(View tab, int i) throws Exception {
        // The tap only records the start intent; building the activity from that intent runs the
        // detail screen, which Robolectric would not do by itself.
        row(tab, i).performClick();
        Intent intent = TestPortal.nextStarted(home);
        return Robolectric.buildActivity(DetailPengumumanActivity.class, intent).setup().get();
    }

    @Test
    public void listShowsStandInAnnouncementsNewestFirst() throws Exception {
        home = TestPortal.loginFromStart("1001", "rahasia");
        // Rows are ordered by time: ids 3, 2, 1 on days 13, 12, 11.
        View tab = openTabWith(3);
        assertEquals(Arrays.asList("Ujian akhir", "Rapat orang tua", "Libur semester"), titles(tab));
        // The row shows the date part of the item's time, unformatted.
        assertEquals("2025-06-13", ((TextView) row(tab, 0).findViewById(R.id.item_pengumuman_date)).getText().toString());
        assertEquals("Pengumuman", home.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void withCacheOnlyNewerAnnouncementsAreFetched() throws Exception {
        home = TestPortal.loginFromStart("1001", "rahasia");
        openTabWith(3);
        // Store index 1 is id 3. Its new title must not appear, which shows that cached rows are
        // kept and only id 4, newer than the cache, is fetched.
        stored().get(1).getAsJsonObject().addProperty("judul", "Ujian diubah");
        stored().add(item("4", "Wisuda", "0"));
        View tab = openTabWith(4);
        assertEquals(Arrays.asList("Wisuda", "Ujian akhir", "Rapat orang tua", "Libur semester"), titles(tab));
    }

    @Test
    public void noAnnouncementsShowTheEmptyState() throws Exception {
        // Removed from the last index down, so the earlier indexes do not shift.
        stored().remove(2);
        stored().remove(1);
        stored().remove(0);
        home = TestPortal.loginFromStart("1001", "rahasia");
        View tab = openTab();
        View empty = tab.findViewById(R.id.pengumuman_no_data);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.fragment_pengumuman_recylcer).getVisibility());
        assertEquals("Belum ada pengumuman", ((TextView) empty.findViewById(R.id.no_data_text)).getText().toString());
        assertEquals("Pengumuman dari sekolah akan tampil di sini",
                ((TextView) empty.findViewById(R.id.no_data_keterangan)).getText().toString());
        // The image is awaited rather than asserted, as it can appear later than the texts.
        TestPortal.await(() -> ((ImageView) empty.findViewById(R.id.no_data_img)).getDrawable() != null);
    }

    @Test
    public void offlineShowsTheCacheWithAToastAndRefusesTaps() throws Exception {
        home = TestPortal.loginFromStart("1001", "rahasia");
        // A first online load fills the cache that the offline open then shows.
        openTabWith(3);
        goOffline();
        View tab = openTabWith(3);
        assertEquals("Tidak ada koneksi", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        row(tab, 0).performClick();
        // A tap while offline shows exactly one more toast, starts nothing and leaves id 3 unread.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("0", LocalPengumuman.findByid("3").getBaca());
    }

    @Test
    public void pullToRefreshFetchesAllAndAFailedOneKeepsTheList() throws Exception {
        home = TestPortal.loginFromStart("1001", "rahasia");
        View tab = openTabWith(3);
        // Index 1 (id 3) is retitled before index 0 (id 1) is removed, which leaves the store as
        // ids 3, 2.
        stored().get(1).getAsJsonObject().addProperty("judul", "Ujian diubah");
        stored().remove(0);
        SwipeRefreshLayout swiper = tab.findViewById(R.id.fragment_pengumuman_swiper);
        long t = SystemClock.uptimeMillis();
        // A drag from y 10 to 800 in 50-pixel steps is long enough to put the layout into its
        // refreshing state, as the next assertion checks.
        swiper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 50; y <= 800; y += 50) {
            swiper.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swiper.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
        assertTrue(swiper.isRefreshing());
        // Robolectric draws no frames, so the spinner's animation, whose end calls the layout's
        // refresh listener, never ends: the listener is called as that end would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swiper)).onRefresh();
        // Pull to refresh fetches everything again, unlike reopening the tab, so the new title
        // shows and id 1 is gone.
        TestPortal.await(() -> titles(tab).equals(Arrays.asList("Ujian diubah", "Rapat orang tua")));
        synchronized (portal.store()) {
            // A bare string in place of id 3's record makes the next fetch fail.
            stored().set(0, new JsonPrimitive("rusak"));
        }
        // Set by hand because onRefresh is called directly. Without it, the wait below would pass
        // before the failed fetch ends.
        swiper.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swiper)).onRefresh();
        TestPortal.await(() -> !swiper.isRefreshing());
        // A failed refresh keeps the old rows and shows no empty state.
        assertEquals(View.GONE, tab.findViewById(R.id.pengumuman_no_data).getVisibility());
        assertEquals(Arrays.asList("Ujian diubah", "Rapat orang tua"), titles(tab));
    }

    @Test
    public void tapMarksAnUnreadRowReadAndLowersTheBadge() throws Exception {
        home = TestPortal.loginFromStart("1001", "rahasia");
        // At least the two unread announcements, ids 3 and 2, must have been counted into the
        // stored badge before it is read.
        TestPortal.await(() -> PrefsHelper.getInt(NotificationKeys.NOTIF_KEY_KEY, 0) >= 2);
        int badge = PrefsHelper.getInt(NotificationKeys.NOTIF_KEY_KEY, 0);
        View tab = openTabWith(3);
        int white = home.getColor(R.color.white);
        int read = home.getColor(R.color.colorRecycleviewItemPressed);
        // Row 0 is id 3, which is unread, so it is white and bold. Row 2 is id 1, which is read,
        // so it has the pressed color and regular weight.
        assertEquals(white, background(row(tab, 0)));
        assertTrue(bold(title(tab, 0)));
        assertEquals(read, background(row(tab, 2)));
        assertFalse(bold(title(tab, 2)));

        // Registered before the tap, so the badge update the tap triggers has a launcher to go to.
        launcherWithBadges();
        row(tab, 0).performClick();
        Intent detail = TestPortal.nextStarted(home);
        assertEquals(DetailPengumumanActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("id_terkait"));
        assertEquals("1", LocalPengumuman.findByid("3").getBaca());
        assertEquals(badge - 1, PrefsHelper.getInt(NotificationKeys.NOTIF_KEY_KEY, 0));
        TestPortal.await(() -> background(row(tab, 0)) == read);
        Intent applied = null;
        // The loop keeps the last badge broadcast, which carries the count after the tap.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            applied = BADGE.equals(sent.getAction()) ? sent : applied;
        }
        assertEquals(badge - 1, applied.getIntExtra("badge_count", -1));
    }

    /**
     * The broadcast action on which the badge count reaches the launcher.
     */
    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    /** The host's part: a home screen app (one ShortcutBadger serves) that takes badge counts. */
    private static void launcherWithBadges() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The home activity and the badge receiver share one package, and each gets the intent
        // filter the badge lookup matches.
        ComponentName home = new ComponentName("fr.neamar.kiss", "fr.neamar.kiss.MainActivity");
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_HOME);
        main.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addActivityIfNotPresent(home);
        pm.addIntentFilterForActivity(home, main);
        ComponentName receiver = new ComponentName("fr.neamar.kiss", "fr.neamar.kiss.BadgeReceiver");
        pm.addReceiverIfNotPresent(receiver);
        pm.addIntentFilterForReceiver(receiver, new IntentFilter(BADGE));
    }

    @Test
    public void detailShowsTheAnnouncementChecksTheVersionAndBackReturnsOk() throws Exception {
        home = TestPortal.loginFromStart("1001", "rahasia");
        View tab = openTabWith(3);
        // A version code of 999 is above the app's, so the detail screen's version check shows a
        // non-urgent UpdateDialog, which can be dismissed.
        portal.store().getAsJsonObject("school").add("android_version",
                new JsonParser().parse("{\"version_code\":\"999\",\"version_name\":\"9.9.9\",\"urgent\":false}"));

        // Row 1 is id 2, whose time "2025-06-12 08:00:00" is shown as "12 Juni 2025 08:00".
        DetailPengumumanActivity detail = tapAndOpen(tab, 1);
        TextView judul = detail.findViewById(R.id.pengumuman_detil_judul);
        TestPortal.await(() -> judul.getText().toString().equals("Rapat orang tua"));
        assertEquals("12 Juni 2025 08:00", ((TextView) detail.findViewById(R.id.pengumuman_detil_tgl)).getText().toString());
        // The body HTML reaches the WebView through loadDataWithBaseURL, whose data the shadow
        // records.
        String html = shadowOf((WebView) detail.findViewById(R.id.pengumuman_webview_isi)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<p>Isi <b>Rapat orang tua</b></p>"));
        TestPortal.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        ShadowDialog.getLatestDialog().dismiss();

        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void aDetailFailingOnTheServerLeavesTheListAndTapsOpenTheirOwnRow() throws Exception {
        home = TestPortal.loginFromStart("1001", "rahasia");
        View tab = openTabWith(3);
        // The server fails on "Rapat orang tua" (a damaged record in its store answers HTTP 500).
        JsonElement rapat = stored().get(2);
        synchronized (portal.store()) {
            stored().set(2, new JsonPrimitive("rusak"));
        }
        // Row 1 is id 2, the record just damaged and saved in rapat to put back later.
        row(tab, 1).performClick();
        Intent intent = TestPortal.nextStarted(home);
        DetailPengumumanActivity detail = Robolectric.buildActivity(DetailPengumumanActivity.class, intent).setup().get();
        // The detail finishes on its own when its fetch fails.
        TestPortal.await(detail::isFinishing);
        // The record is put back before the result is delivered, so the row's removal below
        // follows from the detail's result while the server would still list it.
        synchronized (portal.store()) {
            stored().set(2, rapat);
        }
        // Hands the detail's result to HomeActivity, as the return from the started activity
        // would.
        shadowOf(home).receiveResult(intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        TestPortal.await(() -> titles(tab).equals(Arrays.asList("Ujian akhir", "Libur semester")));
        // With id 2 gone, row 1 is now id 1. The tap must open that row, not the one that sat
        // there before.
        row(tab, 1).performClick();
        assertEquals("1", TestPortal.nextStarted(home).getStringExtra("id_terkait"));
    }

    @Test
    public void englishShowsEnglishTitlesAndDate() throws Exception {
        home = TestPortal.loginFromStart("1001", "rahasia");
        // Set after login and before the tab opens, so both the tab and the detail read it; 1 is
        // the value these assertions show selects English.
        PrefsHelper.putInt(NotificationKeys.LANGUAGE_KEY, 1);
        View tab = openTabWith(3);
        assertEquals("Announcement", home.getSupportActionBar().getTitle().toString());
        DetailPengumumanActivity detail = tapAndOpen(tab, 0);
        TextView tgl = detail.findViewById(R.id.pengumuman_detil_tgl);
        // Row 0 is id 3, so its time reads "13 June 2025 08:00" with English names.
        TestPortal.await(() -> tgl.getText().toString().equals("13 June 2025 08:00"));
        assertEquals("Announcement Details", detail.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void detailOfAnInvalidSessionShowsTheLogoutNotice() throws Exception {
        home = TestPortal.loginFromStart("1001", "rahasia");
        View tab = openTabWith(3);
        // An empty token list makes the server treat the session as invalid.
        portal.student("1001").add("tokens", new JsonArray());
        tapAndOpen(tab, 0);
        TestPortal.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        // The notice names the logged-in student. Confirming it deletes the local students and
        // starts the login screen.
        assertTrue(((TextView) notice.findViewById(R.id.dwarning_isi)).getText().toString().contains("Budi Santoso"));
        notice.findViewById(R.id.dwarning_submit).performClick();
        assertTrue(LocalSiswa.getAllsiswa().isEmpty());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity2.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aTimedOutDetailRequestIsRetried() throws Exception {
        home = TestPortal.loginFromStart("1001", "rahasia");
        View tab = openTabWith(3);
        // The stand-in answers nothing for 6.5 s, past the app's 5 s read timeout.
        CountDownLatch held = new CountDownLatch(1);
        // The latch makes sure this thread holds the store lock before the tap, so the first
        // detail request stalls.
        new Thread(() -> {
            synchronized (portal.store()) {
                held.countDown();
                try {
                    Thread.sleep(6500);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }).start();
        held.await();
        DetailPengumumanActivity detail = tapAndOpen(tab, 0);
        TextView judul = detail.findViewById(R.id.pengumuman_detil_judul);
        // The title arriving shows that the request succeeded after the timeout.
        TestPortal.await(() -> judul.getText().toString().equals("Ujian akhir"));
        // String.valueOf turns a missing toast into "null", which passes.
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Periksa"));
    }
}
