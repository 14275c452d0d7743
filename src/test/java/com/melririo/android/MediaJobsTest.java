package com.melririo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melririo.android.model.local.LocalMediaBelajar;
import com.melririo.android.view.activity.Home.HomeActivity;
import com.melririo.android.view.activity.mediaPembelajaran.MediaPembelajaran;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import portal.PortalStandIn;

/** Learning media jobs, from Home's "media_pembelajaran" feature: the list and the downloads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp-xhdpi")
public class MediaJobsTest {
    /**
     * Granted all at once in the grant helpers, and reported back in the same order in the
     * permission results passed to the screen.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final JsonObject data = TestPortal.school();
    /**
     * The same array object is added to the school below before any rows are put in it, so the
     * rows added later are the ones the portal serves.
     */
    private final JsonArray media = new JsonArray();
    /**
     * Set by open, so it is null until a test calls open.
     */
    private PortalStandIn portal;
    private ActivityController<MediaPembelajaran> controller;
    private MediaPembelajaran screen;
    private RecyclerView list;

    /** One row per file type; the files of the pdf and the docx are on the media host, the last one is missing. */
    public MediaJobsTest() {
        JsonObject school = data.getAsJsonObject("school");
        // Media is the second feature in this list, which is why open taps feature index 1.
        school.add("fitur", RaporJobsTest.json("[{type:'rapor',judul:'Rapor'},{type:'media_pembelajaran',judul:'Media'}]"));
        school.add("media_pembelajaran", media);
        // Only these two paths have content on the media host; the xlsx row points at a path that
        // is not listed, and the missing-file test relies on that.
        school.add("files", RaporJobsTest.json("{'media/aljabar.pdf':{content_type:'application/pdf',text:'%PDF aljabar'},"
                + "'media/sel.docx':{content_type:'application/msword',text:'docx sel hewan'}}"));
        // Rows are added in the order pdf, docx, xlsx, pptx, image, video, and the icon check in
        // the first test depends on that order.
        add("bab satu aljabar", "mtk", ".pdf", "media/aljabar.pdf");
        add("sel hewan", "bio", ".docx", "media/sel.docx");
        add("nilai ujian", "mtk", ".xlsx", "media/nilai.xlsx");
        add("tata surya", "ipa", ".pptx", "media/surya.pptx");
        add("peta dunia", "ips", "gambar", "media/peta.png");
        add("gerak lurus", "fis", "video", "media/gerak.mp4");
    }

    private void add(String judul, String singkatan, String tipe, String file) {
        JsonObject m = new JsonObject();
        // The id comes from the size before the add, so the rows get ids 1 to 6 in insertion
        // order.
        m.addProperty("id_media_pembelajaran", String.valueOf(media.size() + 1));
        // nama_mapel is the upper-cased singkatan, for example "mtk" gives "MTK".
        m.addProperty("nama_mapel", singkatan.toUpperCase());
        m.addProperty("singkatan", singkatan);
        m.addProperty("judul", judul);
        m.addProperty("keterangan", "");
        m.addProperty("tipe_file", tipe);
        m.addProperty("file", file);
        media.add(m);
    }

    @Before
    public void hostStorage() throws Exception {
        // Shared storage setup taken from RaporJobsTest, run before every test.
        RaporJobsTest.hostStorage();
    }

    @After
    public void stopPortal() {
        // Runs after every test and assumes open has set portal.
        portal.stop();
    }

    @Test
    public void mediaListShowsIconTitleSubjectAndDownload() throws Exception {
        open();
        // Once the list has loaded, the loading view must be gone and the shimmer stopped.
        assertEquals(View.GONE, screen.findViewById(R.id.media_loading).getVisibility());
        assertTrue(!((ShimmerFrameLayout) screen.findViewById(R.id.shimmer_view_container)).isShimmerStarted());
        // The raw title "bab satu aljabar" is expected with each word capitalised, and the subject
        // with only its first letter upper-case.
        assertEquals("Bab Satu Aljabar", text(0, R.id.item_media_judul));
        assertEquals("Mtk", text(0, R.id.item_media_matpel));
        assertEquals("Download", text(0, R.id.item_media_download));
        // All six served rows are also stored locally.
        assertEquals(6, LocalMediaBelajar.getAllMediaBelajar().size());
        int[] icons = {R.drawable.ic_pdf, R.drawable.ic_word, R.drawable.ic_excel, R.drawable.ic_ppt,
                R.drawable.ic_gambar, R.drawable.ic_video};
        for (int i = 0; i < icons.length; i++) {
            int row = i;
            // Waits until each row's image view holds a drawable, so that shown does not read a
            // missing bitmap.
            TestPortal.await(() -> ((ImageView) list.getChildAt(row).findViewById(R.id.itemm_media_logo)).getDrawable() != null);
            // Icons are compared by colour: the centre pixel of the shown bitmap must equal pixel
            // (10, 10) of the drawable decoded straight from resources. NATIVE graphics mode is
            // needed for these pixels to be real.
            assertEquals("row " + i, colour(icons[i]), shown(row));
        }
    }

    @Test
    public void pullToRefreshShimmersThenEmptyStateAndTimeoutToast() throws Exception {
        open();
        // The array the running portal serves, as opposed to the test's own media array, so edits
        // here change the next response.
        JsonArray served = portal.store().getAsJsonObject("school").getAsJsonArray("media_pembelajaran");
        // The edit is made while holding the store object's monitor, so it does not interleave
        // with other code that locks the same object.
        synchronized (portal.store()) {
            // Index 5 is removed before index 4 so the second removal is not shifted; this drops
            // the image and video rows and leaves 4.
            served.remove(5);
            served.remove(4);
        }
        pullDown(screen.findViewById(R.id.media_swipe));
        // Right after the pull, before any response arrives, the loading view shows and the
        // shimmer runs.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.media_loading).getVisibility());
        assertTrue(((ShimmerFrameLayout) screen.findViewById(R.id.shimmer_view_container)).isShimmerStarted());
        TestPortal.await(() -> list.getAdapter().getItemCount() == 4);
        synchronized (portal.store()) {
            portal.store().getAsJsonObject("school").add("media_pembelajaran", new JsonArray());
        }
        pullDown(screen.findViewById(R.id.media_swipe));
        // An empty served array must switch the screen to its no-data view and hide the list.
        TestPortal.await(() -> screen.findViewById(R.id.media_no_data).getVisibility() == View.VISIBLE);
        assertEquals("Belum ada media pembelajaran", ((TextView) screen.findViewById(R.id.no_data_text)).getText().toString());
        assertEquals(View.GONE, list.getVisibility());

        // The portal is stopped and replaced by a socket on the same address and port (system
        // properties portal.address and portal.port, with defaults) that accepts connections but
        // never answers, so the app's request can only end by timing out.
        portal.stop();
        // Accepted connections are kept open here so the server does not close them early; they
        // are closed after the toast is seen.
        List<Socket> held = new ArrayList<>();
        try (ServerSocket silent = new ServerSocket(Integer.getInteger("portal.port", 443), 50,
                InetAddress.getByName(System.getProperty("portal.address", "127.0.0.1")))) {
            Thread accept = new Thread(() -> {
                try {
                    while (true) {
                        // The loop ends only when accept throws, which happens once the
                        // try-with-resources closes the server socket.
                        held.add(silent.accept());
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            accept.start();
            pullDown(screen.findViewById(R.id.media_swipe));
            // The network error toast is the sign that the request timed out.
            TestPortal.await(() -> "Periksa kembali jaringan internet Anda ".equals(ShadowToast.getTextOfLatestToast()));
        }
        for (Socket s : held) {
            s.close();
        }
        // A failed refresh leaves the earlier empty state in place.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.media_no_data).getVisibility());
    }

    @Test
    public void downloadSavesTitleAndTypeAndOpensAViewer() throws Exception {
        open();
        // Permissions are granted before the tap, so no permission dialog comes first and the
        // download starts at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Row 0 is the pdf item.
        list.getChildAt(0).findViewById(R.id.item_media_download).performClick();
        Intent view = TestPortal.nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file's name is built from the media title plus its tipe_file, for example "bab satu
        // aljabar" and ".pdf". It is saved in the asserted folder under Documents, and its bytes
        // equal the host's content.
        File file = RaporJobsTest.viewed(view);
        assertEquals("bab satu aljabar.pdf", file.getName());
        assertEquals("Learnhub Document", file.getParentFile().getName());
        assertEquals("Documents", file.getParentFile().getParentFile().getName());
        assertEquals("%PDF aljabar", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void afterThePermissionDialogTheTappedItemIsDownloaded() throws Exception {
        open();
        // Without a prior grant, the tap on row 1 (the docx) first starts the permission request;
        // the download must still happen for this same row once the grant comes back.
        list.getChildAt(1).findViewById(R.id.item_media_download).performClick();
        permissionDialogGrants();
        File file = RaporJobsTest.viewed(TestPortal.nextStarted(screen));
        assertEquals("sel hewan.docx", file.getName());
        assertEquals("docx sel hewan", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aDeniedPermissionIsAskedAgainOnlyAtTheNextTap() throws Exception {
        open();
        list.getChildAt(1).findViewById(R.id.item_media_download).performClick();
        // The tap starts the framework's permission request activity.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", TestPortal.nextStarted(screen).getAction());
        // The system's dialog answers the denial as Activity receives it, which ends the request.
        controller.pause();
        // The denial is delivered the way the framework returns a permissions result to an
        // Activity, with request code 14 and both permissions denied, while the screen is paused.
        shadowOf(screen).internalCallDispatchActivityResult("@android:requestPermissions:", 14, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
        controller.resume();
        // A denial must start nothing: no viewer and no second request.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        // The next tap on the same row asks again, and a grant then downloads the docx.
        list.getChildAt(1).findViewById(R.id.item_media_download).performClick();
        permissionDialogGrants();
        assertEquals("sel hewan.docx", RaporJobsTest.viewed(TestPortal.nextStarted(screen)).getName());
    }

    @Test
    public void missingFileShowsFileNotFoundAlsoAfterThePermissionDialog() throws Exception {
        open();
        // Row 2 is the xlsx, whose path has no content on the media host.
        list.getChildAt(2).findViewById(R.id.item_media_download).performClick();
        permissionDialogGrants();
        TestPortal.await(() -> "File not Found".equals(ShadowToast.getTextOfLatestToast()));
        // No viewer is opened for a missing file.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    /** The system's permission dialog: the screen pauses, the grant comes back, the screen resumes. */
    private void permissionDialogGrants() throws Exception {
        // Consumes the request activity started by the tap, so the next started activity a caller
        // reads is the viewer.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", TestPortal.nextStarted(screen).getAction());
        // The screen must request with code 14, because that is the code passed back in the result
        // below.
        assertEquals(14, shadowOf(screen).getLastRequestedPermission().requestCode);
        // The pause and resume around the result follow the screen's lifecycle while the system
        // dialog covers it.
        controller.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        screen.onRequestPermissionsResult(14, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        controller.resume();
    }

    /** Logs in, taps Home's media feature and waits for the list. */
    private void open() throws Exception {
        // Starts the portal on the test's data, so this must run before any test uses portal.
        portal = TestPortal.start(data);
        HomeActivity home = TestPortal.loginFromStart("1001", "rahasia");
        RaporJobsTest.tapFeature(home, 1);
        // Home's tap only records an intent; the media screen is built from that same intent and
        // run through setup.
        controller = Robolectric.buildActivity(MediaPembelajaran.class, TestPortal.nextStarted(home)).setup();
        screen = controller.get();
        list = screen.findViewById(R.id.media_list);
        // Waits until one child view is laid out per served row; a list taller than the screen
        // would never get there, which is why the qualifiers give a tall screen.
        TestPortal.await(() -> list.getChildCount() == media.size());
    }

    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Returns the centre pixel of a row's icon bitmap; the cast assumes the ImageView holds a
     * BitmapDrawable.
     */
    private int shown(int row) {
        BitmapDrawable icon = (BitmapDrawable) ((ImageView) list.getChildAt(row).findViewById(R.id.itemm_media_logo)).getDrawable();
        return icon.getBitmap().getPixel(icon.getBitmap().getWidth() / 2, icon.getBitmap().getHeight() / 2);
    }

    private int colour(int drawable) {
        // Pixel (10, 10) of the decoded resource is the reference colour that shown is compared
        // against.
        return BitmapFactory.decodeResource(screen.getResources(), drawable).getPixel(10, 10);
    }

    /** The pull gesture up to where the layout calls the app's listener (its animation does not run here). */
    private static void pullDown(SwipeRefreshLayout layout) throws Exception {
        // The listener is read from SwipeRefreshLayout's private mListener field, because the
        // gesture itself cannot be played here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Marks the layout as refreshing first, as a real pull would, before calling the listener
        // directly.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
