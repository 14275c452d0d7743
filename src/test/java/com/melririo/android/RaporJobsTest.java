/*
 * Robolectric tests that drive the report-card screen end to end. JUnit builds a fresh instance
 * for each test, so the constructor first edits the school JSON, then the @Before hook registers
 * the media store. Most tests then call open(), which starts the portal on that JSON, logs in,
 * taps Home's first menu item and builds the Rapor activity from the intent Home started. From
 * there, assertions reach each tab's fragment through its pager tag and read rows from its type
 * strip and grade list. Download tests turn the viewer intent's content uri back into a file under
 * external storage and compare its bytes with the portal's file text.
 */
package com.melririo.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melririo.android.home.injection.DataRaporFragment;
import com.melririo.android.model.local.LocalDataSemester;
import com.melririo.android.model.local.LocalNilaiUjian;
import com.melririo.android.model.local.LocalSekolah;
import com.melririo.android.view.activity.Home.HomeActivity;
import com.melririo.android.view.activity.rapor.Rapor;
import com.melririo.android.view.widget.WarningDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import portal.PortalStandIn;

/** Report card jobs, from Home's "rapor" feature: semesters, grades per type, report download. */
@RunWith(RobolectricTestRunner.class)
public class RaporJobsTest {
    /**
     * Any edit a test makes to this JSON must come before open() or TestPortal.start, because the
     * portal is started with it there.
     */
    private final JsonObject data = TestPortal.school();
    private PortalStandIn portal;
    private Rapor rapor;
    /**
     * Only open() sets this; the leaving test uses it to pause, stop and destroy the activity
     * while a download is pending.
     */
    private ActivityController<Rapor> controller;

    @Before
    public void mediaStore() throws Exception {
        hostStorage();
    }

    /**
     * The host's part for downloads: a media store, and FileProvider's static cache of roots
     * emptied, since each Robolectric test has its own storage folders.
     */
    static void hostStorage() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // The field is static, so get(null) reads it without an instance.
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    /**
     * Last school year's report, then the current year with two report types in the odd semester and
     * one in the even one.
     */
    public RaporJobsTest() {
        // These additions run before any test body, so each test starts from the same edited
        // school.
        JsonObject school = data.getAsJsonObject("school");
        // The rapor feature comes first because the tests tap menu index 0 to reach it.
        school.add("fitur", json("[{type:'rapor',judul:'Rapor'},{type:'media_pembelajaran',judul:'Media'}]"));
        // Only year 7 is active. The tests expect exactly its two semesters as tabs, and year 6's
        // report never shows.
        school.add("tahun_ajaran", json("[{id:'6',ta:'2024/2025',aktif:false,semester:[{id:'1',nama:'Ganjil'}]},"
                + "{id:'7',ta:'2025/2026',aktif:true,semester:[{id:'1',nama:'Ganjil'},{id:'2',nama:'Genap'}]}]"));
        // Keys match the reports' file fields, and each text is the exact content a download test
        // expects to find on disk.
        school.add("files", json("{'rapor/31.pdf':{content_type:'application/pdf',text:'%PDF uts ganjil'},"
                + "'rapor/32.pdf':{content_type:'application/pdf',text:'%PDF uas ganjil'},"
                + "'rapor/41.pdf':{content_type:'application/pdf',text:'%PDF uts genap'}}"));
        // Report 32 has an empty score and ranking, to test the placeholder; report 21 belongs to
        // the inactive year and has no file.
        data.getAsJsonArray("students").get(0).getAsJsonObject().add("rapor", json("["
                + "{id_tahun_ajaran:'6',semester:'1',id:'21',type:'uts',nama:'UTS',nilai:'71.0',ranking:'9',"
                + "mapel:[{id:'5',mapel:'Sejarah',singkatan:'SEJ',nilai:'70'}]},"
                + "{id_tahun_ajaran:'7',semester:'1',id:'31',type:'uts',nama:'UTS',nilai:'84.5',ranking:'3',file:'rapor/31.pdf',"
                + "mapel:[{id:'1',mapel:'Matematika',singkatan:'MTK',nilai:'88'},{id:'2',mapel:'Biologi',singkatan:'BIO',nilai:'81'}]},"
                + "{id_tahun_ajaran:'7',semester:'1',id:'32',type:'uas',nama:'UAS',nilai:'',ranking:'',file:'rapor/32.pdf',"
                + "mapel:[{id:'3',mapel:'Fisika',singkatan:'FIS',nilai:'79'}]},"
                + "{id_tahun_ajaran:'7',semester:'2',id:'41',type:'uts',nama:'UTS',nilai:'90',ranking:'1',file:'rapor/41.pdf',"
                + "mapel:[{id:'4',mapel:'Kimia',singkatan:'KIM',nilai:'90'}]}]"));
    }

    static com.google.gson.JsonElement json(String text) {
        // Gson's JsonParser.parse(String) reads leniently, which is what lets these fixtures use
        // single quotes and unquoted names.
        return new JsonParser().parse(text);
    }

    @Test
    public void semestersGiveOddAndEvenTabs() throws Exception {
        open();
        TabLayout tabs = rapor.findViewById(R.id.rapor_tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Ganjil", tabs.getTabAt(0).getText());
        assertEquals("Genap", tabs.getTabAt(1).getText());
        // Two rather than three: the semester-1 cache holds reports 31 and 32 but not year 6's
        // report 21.
        assertEquals(2, LocalDataSemester.getAllsatuSemester("1").size());
        assertEquals("41", LocalDataSemester.getAllsatuSemester("2").get(0).getId_tempalte_rapor());
        assertEquals(View.GONE, rapor.findViewById(R.id.rapor_no_data).getVisibility());
        assertEquals("UTS", text(strip(1), 0, R.id.item_tipe_text));
        assertEquals("Kimia", text(grades(1), 0, R.id.item_nilai_matpel));
    }

    @Test
    public void gradesOfTheChosenTypeShowAndTappingAnotherSwitches() throws Exception {
        open();
        assertEquals("UTS", text(strip(0), 0, R.id.item_tipe_text));
        assertEquals("84.5", text(strip(0), 0, R.id.item_nilai));
        assertEquals("UAS", text(strip(0), 1, R.id.item_tipe_text));
        // Report 32's empty nilai is drawn as an underscore.
        assertEquals("_", text(strip(0), 1, R.id.item_nilai));
        // The first type card starts selected.
        assertTrue(selected(0, 0) && !selected(0, 1));
        assertEquals(2, grades(0).getAdapter().getItemCount());
        assertEquals("Matematika", text(grades(0), 0, R.id.item_nilai_matpel));
        assertEquals("MTK", text(grades(0), 0, R.id.item_nilai_singkatan));
        assertEquals("88", text(grades(0), 0, R.id.item_nilai));

        // Tapping the UAS card should swap the grade list to report 32's single subject.
        strip(0).getChildAt(1).performClick();
        // Both counts are checked because the adapter changes before the list relays out, and
        // reading rows early would return the old Matematika row.
        TestPortal.await(() -> grades(0).getAdapter().getItemCount() == 1 && grades(0).getChildCount() == 1);
        assertEquals("Fisika", text(grades(0), 0, R.id.item_nilai_matpel));
        assertTrue(!selected(0, 0) && selected(0, 1));
        // The UAS grades are cached under a key made of the type and the semester.
        assertEquals(1, LocalNilaiUjian.getAllNilaiUjian("uas#1").size());
    }

    @Test
    public void downloadSavesTheReportPdfAndOpensAViewer() throws Exception {
        open();
        // With the permission already granted, the click goes straight to the download without a
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        fragment(0).getView().findViewById(R.id.drapor_download).performClick();
        Intent view = TestPortal.nextStarted(rapor);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        File file = viewed(view);
        // The name is "Rapor Semester 1 " followed by eight digits, an underscore, six digits and
        // ".pdf".
        assertTrue(file.getName(), file.getName().matches("Rapor Semester 1 \\d{8}_\\d{6}\\.pdf"));
        assertEquals("Schoolbook Document", file.getParentFile().getName());
        assertEquals("%PDF uts ganjil", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void downloadAsksPermissionAndFetchesTheChosenTemplateAndSemester() throws Exception {
        open();
        // Choosing UAS first makes the download fetch report 32's file rather than the default UTS
        // one.
        strip(0).getChildAt(1).performClick();
        TestPortal.await(() -> "Fisika".equals(text(grades(0), 0, R.id.item_nilai_matpel)));
        fragment(0).getView().findViewById(R.id.drapor_download).performClick();
        // Without the permission, Robolectric records the request as a started activity with this
        // action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", TestPortal.nextStarted(rapor).getAction());
        // The request code is passed back so the activity treats the grant as the answer to its
        // own request.
        int code = shadowOf(rapor).getLastRequestedPermission().requestCode;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rapor.onRequestPermissionsResult(code, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        File file = viewed(TestPortal.nextStarted(rapor));
        assertEquals("%PDF uas ganjil", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals("Download File", ShadowToast.getTextOfLatestToast());

        ((TabLayout) rapor.findViewById(R.id.rapor_tabLayout)).getTabAt(1).select();
        fragment(1).getView().findViewById(R.id.drapor_download).performClick();
        file = viewed(TestPortal.nextStarted(rapor));
        assertTrue(file.getName().startsWith("Rapor Semester 2 "));
        assertEquals("%PDF uts genap", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void leavingWhileTheReportDownloadsSavesItWithoutACrash() throws Exception {
        open();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AsyncTask work goes to a real background thread, so the save can run after the activity
        // is gone.
        ExecutorService background = Executors.newSingleThreadExecutor();
        List<Future<?>> saves = new CopyOnWriteArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(task -> saves.add(background.submit(task)));
        // The click and the teardown both happen while the portal store's monitor is held, so the
        // download is still unfinished when the activity is destroyed.
        synchronized (portal.store()) {
            fragment(0).getView().findViewById(R.id.drapor_download).performClick();
            controller.pause().stop().destroy();
        }
        // Exactly one save task must have been submitted.
        TestPortal.await(() -> saves.size() == 1);
        // get() rethrows anything the save threw, so a crash in the background task fails the
        // test.
        saves.get(0).get();
        background.shutdown();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Documents/Schoolbook Document").listFiles();
        assertEquals("%PDF uts ganjil", new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8));
        // After destroy, no viewer may be started.
        assertEquals(null, shadowOf(rapor).getNextStartedActivity());
    }

    @Test
    public void gradesStayCachedWhenThePortalIsDown() throws Exception {
        // This first visit fills the local cache before the portal goes down.
        HomeActivity home = open();
        rapor.finish();
        portal.stop();
        tapFeature(home, 0);
        rapor = Robolectric.buildActivity(Rapor.class, TestPortal.nextStarted(home)).setup().get();
        // fragment(0) is checked first because it is null until the pager creates it, and
        // grades(0) would throw.
        TestPortal.await(() -> fragment(0) != null && grades(0).getChildCount() == 2);
        assertEquals("Biologi", text(grades(0), 1, R.id.item_nilai_matpel));
        // Tab 1's grades also come from the cache.
        assertEquals("Kimia", text(grades(1), 0, R.id.item_nilai_matpel));
    }

    @Test
    public void noReportsShowTheEmptyState() throws Exception {
        // Emptying the student's reports before the portal starts leaves the screen with no data.
        data.getAsJsonArray("students").get(0).getAsJsonObject().add("rapor", new JsonArray());
        // Grades are not awaited here, because with no reports that wait would never end.
        open(false);
        TestPortal.await(() -> rapor.findViewById(R.id.rapor_no_data).getVisibility() == View.VISIBLE);
        assertEquals("Belum ada data rapor", ((TextView) rapor.findViewById(R.id.no_data_text)).getText().toString());
    }

    @Test
    public void rejectedSessionShowsTheLogoutNotice() throws Exception {
        portal = TestPortal.start(data);
        HomeActivity home = TestPortal.loginFromStart("1001", "rahasia");
        // Waiting for the school ensures Home's loading finished with a valid token before it is
        // revoked.
        TestPortal.await(() -> LocalSekolah.getSekolah() != null);
        synchronized (portal.store()) {
            // Removing the student's only token makes the portal reject the Rapor screen's
            // requests.
            portal.student("1001").getAsJsonArray("tokens").remove(0);
        }
        tapFeature(home, 0);
        rapor = Robolectric.buildActivity(Rapor.class, TestPortal.nextStarted(home)).setup().get();
        TestPortal.await(() -> ShadowDialog.getLatestDialog() instanceof WarningDialog);
        WarningDialog dialog = (WarningDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.dwarning_isi)).getText().toString().contains("Budi Santoso"));
    }

    private HomeActivity open() throws Exception {
        return open(true);
    }

    /** Logs in, taps Home's "rapor" feature and waits for the tabs (and the grades, if any). */
    private HomeActivity open(boolean grades) throws Exception {
        portal = TestPortal.start(data);
        HomeActivity home = TestPortal.loginFromStart("1001", "rahasia");
        tapFeature(home, 0);
        // setup() runs create, start and resume.
        controller = Robolectric.buildActivity(Rapor.class, TestPortal.nextStarted(home)).setup();
        rapor = controller.get();
        if (grades) {
            // Both fragments must exist and both grade lists must have drawn rows before any test
            // reads them.
            TestPortal.await(() -> fragment(1) != null && grades(0).getChildCount() > 0 && grades(1).getChildCount() > 0);
        }
        return home;
    }

    /** Taps the feature once the school (its portal type) is stored and the menu is drawn. */
    static void tapFeature(HomeActivity home, int index) throws Exception {
        // The first condition waits until the menu has drawn enough rows for the index. The school
        // check waits until the portal type is stored.
        TestPortal.await(() -> {
            RecyclerView menu = home.findViewById(R.id.homef_menu_list);
            return menu != null && menu.getChildCount() > index && LocalSekolah.getSekolah() != null;
        });
        ((RecyclerView) home.findViewById(R.id.homef_menu_list)).getChildAt(index).performClick();
    }

    private DataRaporFragment fragment(int tab) {
        // FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager's view id
        // plus the position; the lookup returns null before that fragment exists.
        return (DataRaporFragment) rapor.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.rapor_pager + ":" + tab);
    }

    private RecyclerView strip(int tab) {
        return fragment(tab).getView().findViewById(R.id.drapor_tipe_rapor);
    }

    private RecyclerView grades(int tab) {
        return fragment(tab).getView().findViewById(R.id.drapor_nilai_list);
    }

    private static String text(RecyclerView list, int row, int id) {
        // The row is a child index among laid-out views, not an adapter position, so only rows
        // already on screen can be read.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** A selected card draws its type in the primary colour. */
    private boolean selected(int tab, int row) {
        // The colour is compared against colorPrimary as resolved from the activity's resources.
        return ((TextView) strip(tab).getChildAt(row).findViewById(R.id.item_tipe_text)).getCurrentTextColor()
                == rapor.getResources().getColor(R.color.colorPrimary);
    }

    /** The file behind the viewer intent's content uri (the app's FileProvider, external-path "."). */
    static File viewed(Intent view) {
        String path = view.getData().getPath();
        assertEquals("com.melririo.android.provider", view.getData().getAuthority());
        // The first path segment is the provider's root name and is skipped. For example,
        // "/p/Documents/x.pdf" gives indexOf('/', 1) = 2 and leaves "Documents/x.pdf" under
        // external storage.
        return new File(Environment.getExternalStorageDirectory(), Uri.decode(path.substring(path.indexOf('/', 1) + 1)));
    }

    /**
     * The host's media store, which Robolectric does not have: an inserted item is the file
     * RELATIVE_PATH/DISPLAY_NAME under the external storage, opened for writing and read back by _data.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Maps each uri this provider hands out to its file; nothing is ever removed.
         */
        private final Map<Uri, File> items = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The file sits under external storage at the relative path the caller gives; the
            // leaving test lists "Documents/Schoolbook Document" there.
            File file = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)
                    + File.separator + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            // Only the folders are made here; the file itself appears when openFile opens it for
            // writing.
            file.getParentFile().mkdirs();
            // Ids run 1, 2, 3 in insert order and never repeat, since entries are never removed.
            Uri item = ContentUris.withAppendedId(uri, items.size() + 1);
            items.put(item, file);
            return item;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The caller's mode string, such as "w", is turned into ParcelFileDescriptor flags.
            return ParcelFileDescriptor.open(items.get(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            // Whatever columns are asked for, the cursor has only one: _data, the item's absolute
            // path.
            cursor.addRow(new Object[] {items.get(uri).getAbsolutePath()});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Any update to a known item counts as one row changed, and its values are ignored.
            return items.containsKey(uri) ? 1 : 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is deleted, so saved files stay for the test to read.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any item.
            return null;
        }
    }
}
