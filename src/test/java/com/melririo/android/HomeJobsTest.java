/*
 * Checks the home dashboard, its feature menu and the biodata and school-profile screens it opens,
 * under Robolectric against a local portal. Each test shapes the portal data with data() and then
 * calls home(data), which starts the portal and logs in. The portal field keeps the instance so
 * @After can stop it. Tests that check refreshes change the portal's store under its lock and then
 * send the auto-load broadcast through pushed(). Native graphics mode lets bitmaps decode to real
 * pixels, and the tall screen qualifier lets every menu and list row be laid out.
 */
package com.melririo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalProfileSekolah;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.activity.Absensi.AbsensiActivity3;
import com.melririo.android.view.activity.BiodataSiswa.BiodataSiswaActivity2;
import com.melririo.android.view.activity.DetailProfileSekolah.DetailProfileSekolahActivity2;
import com.melririo.android.view.activity.Home.HomeActivity;
import com.melririo.android.view.activity.Pembayaran.PembayaranActivity;
import com.melririo.android.view.activity.ProfileSekolah.ProfileSekolahActivity2;
import com.melririo.android.view.activity.mediaPembelajaran.MediaPembelajaran;
import com.melririo.android.view.activity.rapor.Rapor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import portal.PortalStandIn;

/** Home jobs: dashboard, feature menu, biodata, school profile list and detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp-xhdpi")
public class HomeJobsTest {
    /**
     * Read from the JVM clock at class load, so the seeded records always fall on the day and
     * month the tests run.
     */
    static final String TODAY = LocalDate.now().toString();
    static final int MONTH = LocalDate.now().getMonthValue();
    /**
     * Null until home() runs, hence the null check in stopPortal.
     */
    private PortalStandIn portal;

    @After
    public void stopPortal() {
        if (portal != null) {
            portal.stop();
        }
    }

    /** The school of TestPortal with a feature strip, two profile sections and a photo file. */
    private static JsonObject data() {
        JsonObject data = TestPortal.school();
        JsonObject school = data.getAsJsonObject("school");
        // Four features, in the order that fixes their menu positions 0 to 3. Gson's parser
        // accepts the single-quoted keys.
        school.add("fitur", array("[{type:'presensi',judul:'Presensi'},{type:'pembayaran',judul:'Pembayaran'},"
                + "{type:'rapor',judul:'Rapor'},{type:'media_pembelajaran',judul:'Media Pembelajaran'}]"));
        // One section with HTML text and an image, and one with neither, which drives the
        // not-found case.
        school.add("profil", array("[{jenis:'sejarah',judul:'Sejarah Sekolah',isi:'<p>Berdiri <b>1950</b></p>',"
                + "gambar:'https://demo.schoolportal.example/files/sejarah.png'},{jenis:'visi',judul:'Visi Misi',isi:'',gambar:''}]"));
        // The same image content is served under both file paths; tests compare one of its pixels
        // with a fixed color.
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR42mPQqzX6jw8zjAwFABubdwFEA4aaAAAAAElFTkSuQmCC";
        school.add("files", new JsonParser().parse("{'files/foto.png':{content_type:'image/png',base64:'" + png
                + "'},'files/sejarah.png':{content_type:'image/png',base64:'" + png + "'}}"));
        school.add("android_version", new JsonParser().parse("{version_code:'1',version_name:'1.0',urgent:false}"));
        JsonObject bio = student(data).getAsJsonObject("biodata");
        // A 20-character name, of which the dashboard shows the first 15.
        bio.addProperty("nama", "Bartholomeus Santoso");
        bio.addProperty("foto", "https://demo.schoolportal.example/files/foto.png");
        bio.addProperty("lahir", "Bandung, 1 Mei 2010");
        bio.addProperty("alamat", "Jl. Mawar 2");
        return data;
    }

    private static JsonObject student(JsonObject data) {
        return data.getAsJsonArray("students").get(0).getAsJsonObject();
    }

    private static JsonArray array(String text) {
        return new JsonParser().parse(text).getAsJsonArray();
    }

    /** Logs in from the launcher and waits until the home dashboard has left its shimmer. */
    private HomeActivity home(JsonObject data) throws Exception {
        portal = TestPortal.start(data);
        HomeActivity home = TestPortal.loginFromStart("1001", "rahasia");
        // The info view becoming visible marks the end of the shimmer.
        TestPortal.await(() -> home.findViewById(R.id.homef_info) != null
                && home.findViewById(R.id.homef_info).getVisibility() == View.VISIBLE);
        return home;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int drawable(Activity a, int id) {
        // Compares icons by the resource id their drawable was created from.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void dashboardShowsStudentFeaturesCardsSchoolAndBadge() throws Exception {
        JsonObject data = data();
        JsonObject st = student(data);
        // An entry time today with status masuk gives "Sudah absen pada jam" and the circle_masuk
        // icon.
        st.add("absensi", array("[{id_presensi:'1',tanggal:'" + TODAY + "',jam_masuk:'13:05',jam_pulang:'',setatus:'masuk'}]"));
        // A fee of 400000 with 150000 paid this month is shown as the remaining Rp 250.000 with
        // the ic_check_cicilan icon.
        st.add("spp", array("[{bulan:'" + MONTH + "',spp:'400000',terbayar:'150000',tanggal:'" + TODAY + "'}]"));
        st.add("pengumuman", array("[{id_pengumuman:'1',baca:'0'},{id_pengumuman:'2',baca:'0'},{id_pengumuman:'3',baca:'1'}]"));
        st.add("biaya_lain", array("[{id_biaya_lain:'7',nama:'Buku',sisa:'50000'},{id_biaya_lain:'8',nama:'Seragam',sisa:'0'}]"));
        // Registering a receiver for the badge action lets the badge broadcast be resolved and
        // sent.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "launcher.example";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE"), launcher);
        HomeActivity home = home(data);

        assertEquals("Bartholomeus Sa", text(home, R.id.homef_nama));
        assertEquals("X IPA 1", text(home, R.id.homef_kelas));
        ImageView foto = home.findViewById(R.id.homef_foto);
        // The photo loads asynchronously, so the test waits for a pixel of its bitmap to show the
        // expected color.
        TestPortal.await(() -> ((BitmapDrawable) foto.getDrawable()).getBitmap().getPixel(150, 150) == Color.rgb(0x2E, 0x7D, 0x32));
        RecyclerView menu = home.findViewById(R.id.homef_menu_list);
        assertEquals(4, menu.getAdapter().getItemCount());
        assertEquals("Media Pembelajaran", ((TextView) menu.getChildAt(3).findViewById(R.id.item_fitur_judul)).getText());
        assertEquals("13:05", text(home, R.id.homef_absensi_jam));
        assertEquals("Sudah absen pada jam", text(home, R.id.homef_status_text));
        assertEquals(R.drawable.circle_masuk, drawable(home, R.id.homef_status_absensi));
        assertEquals("Rp 250.000", text(home, R.id.homef_keuangan_jml));
        assertEquals(R.drawable.ic_check_cicilan, drawable(home, R.id.homef_keuangan_status));
        // The label carries a trailing space after the fee name.
        assertEquals("SPP Sekolah ", text(home, R.id.homef_keuangan_nama));
        assertEquals("SMA Uji", text(home, R.id.homef_sekolah_nama));
        assertEquals("Jl. Uji 1", text(home, R.id.homef_sekolah_alamat));
        assertEquals(View.VISIBLE, home.findViewById(R.id.homef_kontainer_bantuan).getVisibility());
        // Takes the last broadcast that carries badge_count; these records must give a badge of 3.
        Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> i.hasExtra("badge_count")).reduce((a, b) -> b).get();
        assertEquals(3, badge.getIntExtra("badge_count", -1));
    }

    @Test
    public void featureMenuOpensEachScreenAndEachReturnsOk() throws Exception {
        HomeActivity home = home(data());
        RecyclerView menu = home.findViewById(R.id.homef_menu_list);
        Class<?>[] screens = {AbsensiActivity3.class, PembayaranActivity.class, Rapor.class, MediaPembelajaran.class};
        for (int i = 0; i < screens.length; i++) {
            menu.getChildAt(i).performClick();
            Intent intent = TestPortal.nextStarted(home);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Each screen is built from the intent the menu started; its back press must set
            // RESULT_OK.
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], intent).setup().get();
            screen.onBackPressed();
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            // The result is delivered to home before the next tap, as a real return would do.
            shadowOf(home).receiveResult(intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        }
    }

    @Test
    public void biodataFromTheNameShowsHeaderAndFields() throws Exception {
        HomeActivity home = home(data());
        home.findViewById(R.id.homef_nama).performClick();
        Intent intent = TestPortal.nextStarted(home);
        BiodataSiswaActivity2 bio = Robolectric.buildActivity(BiodataSiswaActivity2.class, intent).setup().get();
        assertEquals("Bartholomeus Santoso", ((CollapsingToolbarLayout) bio.findViewById(R.id.biodata_collapsing)).getTitle());
        assertEquals("X IPA 1", text(bio, R.id.biodata_textview_kelas));
        RecyclerView list = bio.findViewById(R.id.biodata_recyclerview);
        // Each row is read as its label and value joined by a space.
        String[] expected = {"NISN 99001", "NIS 1001", "Orang tua Ibu Sari", "Tempat, tanggal lahir Bandung, 1 Mei 2010",
                "Alamat Jl. Mawar 2"};
        for (int i = 0; i < expected.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(expected[i], ((TextView) row.findViewById(R.id.item_biodata_field)).getText() + " "
                    + ((TextView) row.findViewById(R.id.item_biodata_value)).getText());
        }
    }

    /** The stand-in is gone: the screen's spinner stops, its error shows, and a volume key is left to the system. */
    private static void failedLoadShown(Activity screen) throws Exception {
        TestPortal.await(() -> true);
        assertEquals(View.GONE, screen.findViewById(R.id.progressbar).getVisibility());
        assertEquals("Terjadi Kesalahan", text(screen, R.id.snackbar_text));
        // False means the screen did not consume the key, so the system handles volume.
        assertFalse(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void biodataThatCannotBeFetchedShowsTheErrorAndLeavesVolumeKeys() throws Exception {
        HomeActivity home = home(data());
        home.findViewById(R.id.homef_nama).performClick();
        Intent intent = TestPortal.nextStarted(home);
        // Clearing the cached biodata forces the screen to fetch, and the stopped portal makes
        // that fetch fail.
        LocalBio.deleteAllbio(); // as a student switch leaves it, so the screen fetches it
        portal.stop();
        failedLoadShown(Robolectric.buildActivity(BiodataSiswaActivity2.class, intent).setup().get());
    }

    /** Taps the school card, waits for the section list and taps a row; gives the detail's intent. */
    private Intent openSection(HomeActivity home, int row, String... titles) throws Exception {
        home.findViewById(R.id.homef_kontainer_sekolah).performClick();
        ProfileSekolahActivity2 list = Robolectric.buildActivity(ProfileSekolahActivity2.class,
                TestPortal.nextStarted(home)).setup().get();
        RecyclerView rows = list.findViewById(R.id.profile_sekolah_recyclerview);
        // Waits until one row per expected title is laid out.
        TestPortal.await(() -> rows.getChildCount() == titles.length);
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) rows.getChildAt(i).findViewById(R.id.item_profil_sekolah_menu)).getText());
        }
        rows.getChildAt(row).performClick();
        return TestPortal.nextStarted(list);
    }

    @Test
    public void schoolCardListsSectionsAndARowOpensItsDetail() throws Exception {
        HomeActivity home = home(data());
        Intent detail = openSection(home, 1, "Sejarah Sekolah", "Visi Misi");
        assertEquals(DetailProfileSekolahActivity2.class.getName(), detail.getComponent().getClassName());
        // The section's jenis is passed as its id, and its judul as its title.
        assertEquals("visi", detail.getStringExtra("id_profile"));
        assertEquals("Visi Misi", detail.getStringExtra("judul_profile"));
        // Both sections were cached locally when the list loaded.
        assertEquals(2, LocalProfileSekolah.getAllProfile().size());
    }

    @Test
    public void sectionDetailShowsTitleImageAndHtmlText() throws Exception {
        HomeActivity home = home(data());
        DetailProfileSekolahActivity2 detail = Robolectric.buildActivity(DetailProfileSekolahActivity2.class,
                openSection(home, 0, "Sejarah Sekolah", "Visi Misi")).setup().get();
        WebView web = detail.findViewById(R.id.profil_sambutan_kepsek_isi);
        // The HTML reaches the WebView through loadDataWithBaseURL.
        TestPortal.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>Berdiri <b>1950</b></p>"));
        assertEquals("Sejarah Sekolah", ((CollapsingToolbarLayout) detail.findViewById(
                R.id.profil_sambutan_kepsek_collapsing_toolbar)).getTitle());
        ImageView header = detail.findViewById(R.id.profil_sambutan_kepsek_gambar);
        // The header image loads asynchronously; the test waits for the bitmap and its pixel
        // color.
        TestPortal.await(() -> header.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) header.getDrawable()).getBitmap().getPixel(4, 4) == Color.rgb(0x2E, 0x7D, 0x32));
        assertEquals(View.GONE, detail.findViewById(R.id.not_found).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void sectionWithoutTextShowsNotFoundAndStopsTheSpinner() throws Exception {
        HomeActivity home = home(data());
        DetailProfileSekolahActivity2 detail = Robolectric.buildActivity(DetailProfileSekolahActivity2.class,
                openSection(home, 1, "Sejarah Sekolah", "Visi Misi")).setup().get();
        // An empty isi shows the not-found view instead of text.
        TestPortal.await(() -> detail.findViewById(R.id.not_found).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void sectionThatCannotBeFetchedShowsTheErrorAndLeavesVolumeKeys() throws Exception {
        Intent intent = openSection(home(data()), 0, "Sejarah Sekolah", "Visi Misi");
        portal.stop();
        failedLoadShown(Robolectric.buildActivity(DetailProfileSekolahActivity2.class, intent).setup().get());
    }

    @Test
    public void menuOfANonGoldSchoolInEnglishShowsTheGoldDialogNamingTheSchool() throws Exception {
        JsonObject data = data();
        // A non-gold portal type gates the rapor and media menu entries.
        data.getAsJsonObject("school").getAsJsonObject("sekolah").addProperty("type_portal", "silver");
        // Language 1 gives English menu titles, while the dialog text stays as the test expects
        // it.
        PrefsHelper.putInt(NotificationKeys.LANGUAGE_KEY, 1);
        HomeActivity home = home(data);
        RecyclerView menu = home.findViewById(R.id.homef_menu_list);
        assertEquals("Report", ((TextView) menu.getChildAt(2).findViewById(R.id.item_fitur_judul)).getText());
        assertEquals("Learning Media", ((TextView) menu.getChildAt(3).findViewById(R.id.item_fitur_judul)).getText());
        // Positions 2 and 3 are the gated rapor and media entries; each shows the dialog, which is
        // then closed.
        for (int i : new int[]{2, 3}) {
            menu.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Menu ini tidak tersedia di SMA Uji", ((TextView) dialog.findViewById(R.id.dwarning_isi)).getText());
            dialog.findViewById(R.id.dwarning_submit).performClick();
        }
        // No gated entry started a screen.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    /** Sends what the auto-load service sends after a push of this type, and waits for the text to change. */
    private static void pushed(HomeActivity home, String type, int id, String before) throws Exception {
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(
                "com.melririo.android.service.AutoLoadData.REQUEST_PROCESSED").putExtra(NotificationKeys.TYPE_EXTRA_KEY, type));
        // Waits until the watched text differs from its value before the broadcast.
        TestPortal.await(() -> !text(home, id).equals(before));
    }

    @Test
    public void sppCardShowsTheFeeNameAndReliefAmountInAReliefMonthThenPaid() throws Exception {
        JsonObject data = data();
        // Relief months are next month and this month. MONTH % 12 + 1 wraps 12 to 1; for example,
        // MONTH 12 gives "1,12".
        student(data).add("batas", new JsonParser().parse("{keringanan_spp:'250000',keringanan_bulan:'"
                + (MONTH % 12 + 1) + "," + MONTH + "'}"));
        data.getAsJsonObject("school").getAsJsonObject("spp").addProperty("name", "Iuran Bulanan");
        HomeActivity home = home(data);
        assertEquals("Iuran Bulanan ", text(home, R.id.homef_keuangan_nama));
        assertEquals("Rp 250.000", text(home, R.id.homef_keuangan_jml));
        // With no payment record this month, the card shows the relief amount as unpaid and hides
        // the date.
        assertEquals("Belum membayar", text(home, R.id.homef_keuangan_status_text));
        assertEquals(R.drawable.ic_check_belum_bayar_2, drawable(home, R.id.homef_keuangan_status));
        assertEquals(View.GONE, home.findViewById(R.id.homef_keuangan_tgl).getVisibility());
        synchronized (portal.store()) {
            // Full payment of 400000 replaces the record; after the push the card shows the full
            // fee as paid, with its date.
            portal.student("1001").add("spp", array("[{bulan:'" + MONTH + "',spp:'400000',terbayar:'400000',tanggal:'" + TODAY + "'}]"));
        }
        pushed(home, "pembayaran_spp", R.id.homef_keuangan_jml, "Rp 250.000");
        assertEquals("Rp 400.000", text(home, R.id.homef_keuangan_jml));
        assertEquals("Telah dibayar", text(home, R.id.homef_keuangan_status_text));
        assertEquals(R.drawable.ic_check_sudah_bayar, drawable(home, R.id.homef_keuangan_status));
        assertEquals(View.VISIBLE, home.findViewById(R.id.homef_keuangan_tgl).getVisibility());
    }

    @Test
    public void attendanceCardShowsEachStateOfToday() throws Exception {
        HomeActivity home = home(data());
        assertEquals("Belum absen", text(home, R.id.homef_status_text));
        assertEquals(R.drawable.circle_belum_absen, drawable(home, R.id.homef_status_absensi));
        // Each state replaces today's record; telat reuses circle_masuk.
        String[][] states = {{"sakit", "Sakit"}, {"izin", "Izin"}, {"telat", "Terlambat, absen pada jam"}};
        int[] icons = {R.drawable.circle_sakit, R.drawable.circle_ijin, R.drawable.circle_masuk};
        String shown = "Belum absen";
        for (int i = 0; i < states.length; i++) {
            synchronized (portal.store()) {
                portal.student("1001").add("absensi", array("[{id_presensi:'1',tanggal:'" + TODAY
                        + "',jam_masuk:'07:40',jam_pulang:'',setatus:'" + states[i][0] + "'}]"));
            }
            pushed(home, "absensi", R.id.homef_status_text, shown);
            shown = states[i][1];
            assertEquals(shown, text(home, R.id.homef_status_text));
            assertEquals(icons[i], drawable(home, R.id.homef_status_absensi));
            // The entry time is shown only for the late state, index 2.
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, home.findViewById(R.id.homef_absensi_jam).getVisibility());
        }
        assertEquals("07:40", text(home, R.id.homef_absensi_jam));
    }

    @Test
    public void sickDayWithoutEntryTimeShowsTheCard() throws Exception {
        JsonObject data = data();
        // An empty entry time must not prevent the sick status from showing.
        student(data).add("absensi", array("[{id_presensi:'1',tanggal:'" + TODAY + "',jam_masuk:'',jam_pulang:'',setatus:'sakit'}]"));
        assertEquals("Sakit", text(home(data), R.id.homef_status_text));
    }

    @Test
    public void offlineHomeShowsTheCacheAndAToast() throws Exception {
        JsonObject data = data();
        student(data).add("absensi", array("[{id_presensi:'1',tanggal:'" + TODAY + "',jam_masuk:'07:00',jam_pulang:'',setatus:'masuk'}]"));
        HomeActivity home = home(data);
        // The portal is stopped and the network removed, so only cached data can be shown.
        portal.stop();
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        TabLayout tabs = home.findViewById(R.id.home_tabs);
        // Leaving the home tab and returning reloads it, which finds no connection, shows the
        // toast and falls back to the cache.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tidak ada koneksi", ShadowToast.getTextOfLatestToast());
        assertEquals(4, ((RecyclerView) home.findViewById(R.id.homef_menu_list)).getAdapter().getItemCount());
        assertEquals("Bartholomeus Sa", text(home, R.id.homef_nama));
        assertEquals("SMA Uji", text(home, R.id.homef_sekolah_nama));
        assertEquals("Sudah absen pada jam", text(home, R.id.homef_status_text));
        assertEquals("Rp 400.000", text(home, R.id.homef_keuangan_jml));
        // The info view is visible again, so the cached dashboard was fully shown.
        assertEquals(View.VISIBLE, home.findViewById(R.id.homef_info).getVisibility());
    }
}
