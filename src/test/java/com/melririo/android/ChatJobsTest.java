/*
 * Runs the live chat screens end to end under Robolectric against a local HTTPS portal seeded with
 * three channels of messages. Each test logs in through TestPortal, opens the chat tab of
 * HomeActivity, taps a channel row and builds LiveChatActivity from the intent that tap started.
 * Rows are then read by binding them through the chat adapter. The fields home, chat, controller
 * and chatIntent are set by openChatTab and openChannel, so one of those must run before any list
 * or row helper. Changes to the portal's store happen under its lock, because the portal serves
 * requests on its own threads.
 */
package com.melririo.android;

import static com.melririo.android.TestPortal.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.activity.Home.HomeActivity;
import com.melririo.android.view.activity.LiveChat.LiveChatActivity;
import com.melririo.android.view.widget.GenericFileProvider;
import com.melririo.android.view.widget.WarningDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import portal.PortalStandIn;

/** Chat jobs: channels, live chat, paging, attachments, opening attachments. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * FileProvider authority used both to build the picked-document URIs in shared() and to
     * compute the URI the viewer intent must carry.
     */
    private static final String PROVIDER = "com.melririo.android.provider";
    private PortalStandIn portal;
    /**
     * Null until openChatTab or home() runs; openChannel checks it to decide whether it still has
     * to log in.
     */
    private HomeActivity home;
    private ActivityController<LiveChatActivity> controller;
    private LiveChatActivity chat;
    /**
     * Kept so the back-press result of the chat can be delivered to home, as a real return would
     * be.
     */
    private Intent chatIntent;

    @Before
    public void startPortal() throws Exception {
        // A new process: FileProvider keeps the last test's folders, LocalBroadcastManager its looper.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // Clearing the static root cache makes getUriForFile read the roots of this test's cache
        // folders instead of resolving against a previous test's.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        // With the singleton nulled, the next getInstance builds a manager on the current main
        // looper, so broadcasts reach this test's receivers.
        broadcasts.set(null, null);
        JsonObject data = TestPortal.school();
        JsonArray feedback = new JsonArray();
        // Channel "1" gets one admin message and one own message (unix 1709368800). Channel "2"
        // gets one admin message, and channel "3" gets none.
        feedback.add(msg("1", 1709280000, "2024-03-01 08:00:00", "Selamat pagi, ada yang bisa dibantu?", false));
        feedback.add(msg("1", 1709368800, "2024-03-02 08:40:00", "Baik, terima kasih", true));
        feedback.add(msg("2", 1709400000, "2024-03-02 17:20:00", "Tagihan Maret sudah terbit", false));
        data.getAsJsonArray("students").get(0).getAsJsonObject().add("feedback", feedback);
        // Empty map where uploaded attachments are stored and from which downloads are served,
        // keyed by their url.
        data.getAsJsonObject("school").add("files", new JsonObject());
        data.getAsJsonObject("school").add("chat_kategori", new com.google.gson.JsonParser().parse("[\"1\",\"2\",\"3\"]"));
        // The portal must be running before the provider and the login use it.
        portal = TestPortal.start(data);
        // Creating the provider registers it with the content resolver, so the URIs from shared()
        // can be queried for name and size.
        Robolectric.buildContentProvider(GenericFileProvider.class).create();
    }

    @After
    public void stopPortal() {
        // Runs even after tests that stop and restart the portal themselves.
        portal.stop();
    }

    @Test
    public void chatTabListsThreeChannelsWithLastMessageAndUnreadBadgeAndRefreshes() throws Exception {
        RecyclerView contacts = openChatTab();
        assertEquals("Live Chat", home.getSupportActionBar().getTitle());
        // Each entry is name|last text|unread badge. Channel 1's last text is the student's own
        // message, but its badge is 1 because the admin message has baca "0". The homeroom channel
        // has no messages, so its text and badge are hidden and read as "".
        await(() -> contactRows(contacts).equals(Arrays.asList("Administrasi|Baik, terima kasih|1",
                "Keuangan|Tagihan Maret sudah terbit|1", "Wali Kelas||")));
        // Added after the first load, so the new homeroom row can only come from the refresh
        // below.
        addMessage(msg("3", 1709500000, "2024-03-03 07:00:00", "Besok ujian", false));
        SwipeRefreshLayout swiper = home.findViewById(R.id.contact_swiper);
        // SwipeRefreshLayout exposes no public way to fire its listener. Calling the private
        // mListener stands for a pull gesture without faking touch events.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swiper)).onRefresh();
        await(() -> contactRows(contacts).contains("Wali Kelas|Besok ujian|1"));
    }

    @Test
    public void offlineWithNoCacheShowsTheThreeDefaultChannels() throws Exception {
        home = home();
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the app take the offline path; the chat contacts have not
        // been loaded yet, so there is no cache to show.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((TabLayout) home.findViewById(R.id.home_tabs)).getTabAt(2).select();
        await(() -> home.findViewById(R.id.contact_recyler) != null && contactRows(home.findViewById(R.id.contact_recyler))
                .equals(Arrays.asList("Administrasi||", "Keuangan||", "Wali Kelas||")));
    }

    @Test
    public void channelShowsMessagesOldestFirstWithDateHeadersAndSendsText() throws Exception {
        openChannel(0);
        assertEquals("Administrasi", chat.getSupportActionBar().getTitle());
        // Only channel 1's two records; channel 2's message must not appear here.
        await(() -> items() == 2);
        // Both rows carry a date header because they fall on different days. The admin row's
        // status is hidden, so it reads "".
        assertEquals("01 Maret 2024|Selamat pagi, ada yang bisa dibantu?|", row(0));
        assertEquals("02 Maret 2024|Baik, terima kasih|Terkirim", row(1));
        send("Kapan ujian dimulai?");
        // Checked before the looper or network have run, so the row still shows its pending state.
        assertTrue(row(2).endsWith("|Kapan ujian dimulai?|Mengirim…"));
        await(() -> row(2).endsWith("|Kapan ujian dimulai?|Terkirim"));
        // The portal recorded the text under channel "1" as the student's own message.
        assertTrue(stored("1").contains("Kapan ujian dimulai?"));
    }

    @Test
    public void failedTextIsResentOnResumeAndLastTimeComesFromItsOwnChannel() throws Exception {
        // Finance is opened first, so its newer message (unix 1709400000) is the newest the app
        // has seen overall.
        openChannel(1);
        await(() -> items() == 1);
        chat.onBackPressed();
        // Delivers the chat's result to home so home continues as after a real return.
        shadowOf(home).receiveResult(chatIntent, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        openChannel(0);
        await(() -> items() == 2);
        // The server fails (a damaged record in its store answers HTTP 500).
        JsonArray feedback = portal.student("1001").getAsJsonArray("feedback");
        synchronized (portal.store()) {
            // A string in place of a message object is the damaged record that makes the portal
            // answer HTTP 500.
            feedback.add("rusak");
        }
        send("Halo");
        // The newest confirmed message of channel 1, not finance's newer one nor the pending one.
        assertEquals("1709368800", PrefsHelper.getString(NotificationKeys.LAST_UNIX_KEY, ""));
        await(() -> row(2).endsWith("|Halo|Gagal terkirim"));
        synchronized (portal.store()) {
            // Removing the damaged record lets the next send succeed.
            feedback.remove(feedback.size() - 1);
        }
        // Pausing and resuming is what triggers the resend of the failed message.
        controller.pause().resume();
        await(() -> row(2).endsWith("|Halo|Terkirim"));
        // Exactly one "Halo" is stored, so the failed attempt added nothing and the resend did not
        // duplicate it.
        assertEquals(Arrays.asList("Baik, terima kasih", "Halo"), stored("1"));
    }

    @Test
    public void msgBroadcastFetchesNewerMessagesAndRejectedTokenShowsLogoutNotice() throws Exception {
        openChannel(0);
        await(() -> items() == 2);
        addMessage(msg("1", 1709500000, "2024-03-03 07:00:00", "Ujian hari Senin", false));
        // Mimics the auto-load service after a "msg" push; the chat fetches messages newer than
        // its last one.
        broadcast("1709500000");
        await(() -> items() == 3 && row(2).equals("03 Maret 2024|Ujian hari Senin|"));
        synchronized (portal.store()) {
            // An empty token list makes the portal reject the session, so the next fetch ends in
            // the logout WarningDialog.
            portal.student("1001").add("tokens", new JsonArray());
        }
        broadcast("1709600000");
        await(() -> ShadowDialog.getLatestDialog() instanceof WarningDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void scrollingToTheTopFetchesTheOlderPageAndKeepsThePosition() throws Exception {
        // Fifteen homeroom messages one day apart (unix 1710000000 + i·86400). The first page
        // holds the newest ten, Pesan 6 to 15.
        for (int i = 1; i <= 15; i++) {
            addMessage(msg("3", 1710000000 + i * 86400L, String.format("2024-03-%02d 10:00:00", 9 + i), "Pesan " + i, false));
        }
        openChannel(2);
        await(() -> items() == 10 && list().getChildCount() > 0);
        assertEquals("Pesan 6", field(bound(0), R.id.item_chat_pesan));
        // A huge upward scroll reaches the top, which triggers loading the older page.
        list().scrollBy(0, -100000);
        await(() -> items() == 15);
        // The older five are prepended, so Pesan 1 is now at 0 and Pesan 6 has moved from 0 to 5.
        assertEquals("Pesan 1", field(bound(0), R.id.item_chat_pesan));
        assertEquals("Pesan 6", field(bound(5), R.id.item_chat_pesan));
        LinearLayoutManager layout = (LinearLayoutManager) list().getLayoutManager();
        // The view did not jump to the top: the first visible row is in 1..5 and row 5, the
        // previous top, is still visible.
        await(() -> layout.findFirstVisibleItemPosition() > 0 && layout.findFirstVisibleItemPosition() <= 5
                && layout.findLastVisibleItemPosition() >= 5);
    }

    @Test
    public void cameraPictureWithCaptionIsSentAndOpensLocallyInImageDetail() throws Exception {
        openChannel(0);
        await(() -> items() == 2);
        // Granted up front, so the camera option asks only for CAMERA.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers an activity that resolves ACTION_IMAGE_CAPTURE, so the app finds a camera to
        // start.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(chat.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(chat.getPackageManager()).addIntentFilterForActivity(camera, filter);
        chat.findViewById(R.id.chat_attach).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.attach_kamera).performClick();
        grant(Manifest.permission.CAMERA);
        Intent capture = startedForResult(MediaStore.ACTION_IMAGE_CAPTURE);
        // The app passes an output URI; the camera is expected to write the picture there.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a real PNG into the cache file named by the URI's last segment, in place of the
        // camera.
        Files.write(new File(chat.getCacheDir(), output.getLastPathSegment()).toPath(), png());
        // Null data, as cameras that write to EXTRA_OUTPUT return.
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        // The preview panel with the caption field is shown before anything is sent.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.sent_file_scrol).getVisibility());
        ((EditText) chat.findViewById(R.id.sent_file_add_caption)).setText("Foto tugas");
        chat.findViewById(R.id.sent_file_send).performClick();
        await(() -> list() != null && items() == 3 && row(2).endsWith("|Foto tugas|Terkirim"));
        JsonObject sent = lastStored();
        // Type 1 marks an image attachment; documents use type 2.
        assertEquals(1, sent.getAsJsonArray("files").get(0).getAsJsonObject().get("type").getAsInt());
        // Tapping the image opens the detail fragment tagged "detail" from the local file.
        clickRow(2, R.id.item_chat_gambar);
        await(() -> chat.getSupportFragmentManager().findFragmentByTag("detail") != null
                && ((ImageView) chat.findViewById(R.id.image_prev_image)).getDrawable() != null);
        assertEquals("Detail Image", chat.getSupportActionBar().getTitle());
    }

    @Test
    public void pickedDocumentIsSentAtOnceAfterOnePickerAndABigOneIsRefused() throws Exception {
        openChannel(0);
        await(() -> items() == 2);
        chat.findViewById(R.id.chat_attach).performClick();
        // On the first attach tap, granting storage leads straight to the picker without the
        // choice dialog.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent picker = startedForResult(Intent.ACTION_OPEN_DOCUMENT);
        // 2,100,000 bytes is refused with a toast, and nothing is sent.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(shared("besar.pdf", new byte[2100000])));
        idle();
        assertEquals("File Besar", ShadowToast.getTextOfLatestToast());
        // Permission is already held, so this time the choice dialog appears; its gallery option
        // starts the document picker.
        chat.findViewById(R.id.chat_attach).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.attach_galery).performClick();
        picker = startedForResult(Intent.ACTION_OPEN_DOCUMENT);
        byte[] isi = "Jadwal ujian".getBytes(StandardCharsets.UTF_8);
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(shared("jadwal.pdf", isi)));
        // A document row has no text, so only the sending state follows the empty text part.
        await(() -> list() != null && items() == 3 && row(2).endsWith("||Terkirim"));
        assertEquals("jadwal.pdf", field(bound(2), R.id.item_chat_file_nama));
        JsonObject file = lastStored().getAsJsonArray("files").get(0).getAsJsonObject();
        assertEquals(2, file.get("type").getAsInt());
        // The portal stored the uploaded bytes as base64 under the url recorded in the message.
        assertEquals("Jadwal ujian", new String(Base64.getDecoder().decode(portal.store().getAsJsonObject("school")
                .getAsJsonObject("files").getAsJsonObject(file.get("url").getAsString()).get("base64").getAsString()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void tappedImageOpensDetailAndFileIsDownloadedOnceAndHandedToViewer() throws Exception {
        JsonObject files = portal.store().getAsJsonObject("school").getAsJsonObject("files");
        // Rows 2 and 3 follow the two seeded rows: an image (type 1) and a document (type 2), both
        // served from the files map.
        files.add("feedback/sekolah/foto.png", file(png()));
        files.add("feedback/sekolah/jadwal.pdf", file("versi 1".getBytes()));
        addMessage(msg("1", 1709500000, "2024-03-03 07:00:00", "", false, attachment("feedback/sekolah/foto.png", 1)));
        addMessage(msg("1", 1709500100, "2024-03-03 07:01:40", "", false, attachment("feedback/sekolah/jadwal.pdf", 2)));
        openChannel(0);
        await(() -> items() == 4);
        clickRow(2, R.id.item_chat_gambar);
        // The first tap asks for storage, then opens the tapped attachment.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        await(() -> chat.getSupportFragmentManager().findFragmentByTag("detail") != null
                && ((ImageView) chat.findViewById(R.id.image_prev_image)).getDrawable() != null);
        chat.onBackPressed();
        await(() -> chat.getSupportFragmentManager().findFragmentByTag("detail") == null && list() != null && items() == 4);
        clickRow(3, R.id.item_chat_file);
        // The toast appears synchronously on the tap, before the download finishes.
        assertEquals("Download File", ShadowToast.getTextOfLatestToast());
        Intent viewer = TestPortal.nextStarted(chat);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The download lands under the app's external files folder, in its document subfolder.
        File saved = new File(chat.getExternalFilesDir(null), "SchoolPortal/SchoolPortal Document/jadwal.pdf");
        assertEquals("versi 1", new String(Files.readAllBytes(saved.toPath())));
        assertEquals(FileProvider.getUriForFile(chat, PROVIDER, saved), viewer.getData());
        synchronized (portal.store()) {
            // The server copy changes under the lock, but the next tap must not fetch it.
            files.add("feedback/sekolah/jadwal.pdf", file("versi 2".getBytes()));
        }
        clickRow(3, R.id.item_chat_file);
        assertEquals(viewer.getData(), TestPortal.nextStarted(chat).getData());
        // The saved copy is still version 1, so an existing file is opened again rather than
        // downloaded anew.
        assertEquals("versi 1", new String(Files.readAllBytes(saved.toPath())));
        // No viewer installed: a notice, from the download's background thread.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        clickRow(3, R.id.item_chat_file);
        await(() -> "No Application Available to View The File".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void attachmentNamedWithSeveralDotsOrNoneOpensWithItsType() throws Exception {
        JsonObject files = portal.store().getAsJsonObject("school").getAsJsonObject("files");
        // One name with several dots and one with none.
        files.add("feedback/sekolah/rapor.semester.1.pdf", file("rapor".getBytes()));
        files.add("feedback/sekolah/catatan", file("catatan".getBytes()));
        addMessage(msg("1", 1709500000, "2024-03-03 07:00:00", "", false, attachment("feedback/sekolah/rapor.semester.1.pdf", 2)));
        addMessage(msg("1", 1709500100, "2024-03-03 07:01:40", "", false, attachment("feedback/sekolah/catatan", 2)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        openChannel(0);
        await(() -> items() == 4);
        clickRow(2, R.id.item_chat_file);
        // The MIME type comes from the last extension, "pdf".
        assertEquals("application/pdf", TestPortal.nextStarted(chat).getType());
        clickRow(3, R.id.item_chat_file);
        // A name without an extension still opens, and the saved file keeps its name.
        assertEquals("catatan", TestPortal.nextStarted(chat).getData().getLastPathSegment());
    }

    @Test
    public void downloadCutOffIsNotOpenedAndTheNextTapDownloadsItAgain() throws Exception {
        portal.store().getAsJsonObject("school").getAsJsonObject("files").add("feedback/sekolah/jadwal.pdf", file("Jadwal ujian".getBytes()));
        addMessage(msg("1", 1709500000, "2024-03-03 07:00:00", "", false, attachment("feedback/sekolah/jadwal.pdf", 2)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        openChannel(0);
        await(() -> items() == 3);
        // The school's host answers with the first bytes of the file and drops the connection.
        portal.stop();
        // Loads the portal's own key store so this server presents the same certificate.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream("stubs/portal/portal.p12"), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Bound to the address from the portal.address property, falling back to the local
        // loopback default.
        try (ServerSocket host = ssl.getServerSocketFactory().createServerSocket(443, 50,
                InetAddress.getByName(System.getProperty("portal.address", "127.0.0.1")))) {
            clickRow(2, R.id.item_chat_file);
            try (Socket s = host.accept()) {
                // Reads the request once without parsing it.
                s.getInputStream().read(new byte[8192]);
                // Announces 12 bytes but sends only 6 before closing, so the download is cut
                // short.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 12\r\n\r\nJadwal".getBytes());
            }
            // Waits until the app reacts, either by a different toast or by starting an activity.
            await(() -> !"Download File".equals(ShadowToast.getTextOfLatestToast()) || shadowOf(chat).peekNextStartedActivity() != null);
        }
        // Nothing was started, so the partial file was not handed to a viewer.
        assertNull(shadowOf(chat).getNextStartedActivity());
        portal.start();
        clickRow(2, R.id.item_chat_file);
        TestPortal.nextStarted(chat);
        File saved = new File(chat.getExternalFilesDir(null), "SchoolPortal/SchoolPortal Document/jadwal.pdf");
        // The full content shows that the next tap downloaded the file again in full.
        assertEquals("Jadwal ujian", new String(Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void deniedStorageOrCameraIsNotAskedForAgainAtOnce() throws Exception {
        openChannel(0);
        await(() -> items() == 2);
        chat.findViewById(R.id.chat_attach).performClick();
        // Denying storage starts neither the dialog's camera path nor the picker.
        deny();
        assertNull(shadowOf(chat).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        chat.findViewById(R.id.chat_attach).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.attach_kamera).performClick();
        // Denying the camera likewise starts nothing.
        deny();
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ helpers

    /** Home after login, once its first loading has ended and it shows the home tab. */
    private static HomeActivity home() throws Exception {
        // Student "1001" exists in TestPortal's seeded data.
        HomeActivity home = TestPortal.loginFromStart("1001", "rahasia");
        // Both conditions must hold: the loading view hidden and a fragment placed in the home
        // container.
        await(() -> home.findViewById(R.id.home_loading).getVisibility() == View.GONE
                && home.getSupportFragmentManager().findFragmentById(R.id.home_container) != null);
        return home;
    }

    private RecyclerView openChatTab() throws Exception {
        home = home();
        ((TabLayout) home.findViewById(R.id.home_tabs)).getTabAt(2).select();
        await(() -> home.findViewById(R.id.contact_recyler) != null);
        return home.findViewById(R.id.contact_recyler);
    }

    /** Taps the channel row (0 administration, 1 finance, 2 homeroom) and opens the chat it starts. */
    private void openChannel(int position) throws Exception {
        // Reuses home when a test opens a second channel, instead of logging in again.
        RecyclerView contacts = home == null ? openChatTab() : home.findViewById(R.id.contact_recyler);
        // The three channel rows must be laid out before one can be tapped.
        await(() -> contacts.getChildCount() == 3);
        contacts.getChildAt(position).performClick();
        chatIntent = TestPortal.nextStarted(home);
        // setup() runs create, start and resume, so the chat begins loading at once.
        controller = Robolectric.buildActivity(LiveChatActivity.class, chatIntent).setup();
        chat = controller.get();
    }

    private static List<String> contactRows(RecyclerView contacts) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < contacts.getChildCount(); i++) {
            View row = contacts.getChildAt(i);
            // field() returns "" for a hidden badge or text, which is why empty channels read
            // "Wali Kelas||".
            rows.add(field(row, R.id.item_contact_penerima) + "|" + field(row, R.id.item_contact_last) + "|"
                    + field(row, R.id.item_contact_belum_dibaca));
        }
        return rows;
    }

    private RecyclerView list() {
        return chat.findViewById(R.id.chat_chatlist);
    }

    private int items() {
        // Reads 0 while the adapter is not yet set.
        return list().getAdapter() == null ? 0 : list().getAdapter().getItemCount();
    }

    /** The row as the chat's adapter binds it: date header | text | sending state. */
    private String row(int position) {
        View v = bound(position);
        return field(v, R.id.item_chat_tanggal) + "|" + field(v, R.id.item_chat_pesan) + "|" + field(v, R.id.item_chat_status);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private View bound(int position) {
        RecyclerView.Adapter adapter = list().getAdapter();
        // A fresh holder bound off-screen reads any position, visible or not, without touching the
        // list's attached views.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String field(View row, int id) {
        TextView t = row.findViewById(id);
        // A missing or hidden view reads as "", so hidden statuses and headers compare as empty.
        return t == null || t.getVisibility() != View.VISIBLE ? "" : t.getText().toString();
    }

    /** Scrolls the row into view and taps its attachment. */
    private void clickRow(int position, int id) throws Exception {
        // A holder exists only once its row is laid out, so the row is scrolled into view and then
        // waited for.
        list().scrollToPosition(position);
        await(() -> list().findViewHolderForAdapterPosition(position) != null);
        list().findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    private void send(String text) {
        ((EditText) chat.findViewById(R.id.chat_tulis_pesan)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
    }

    private void broadcast(String unix) {
        // The action the auto-load service broadcasts after processing a push.
        Intent intent = new Intent("com.melririo.android.service.AutoLoadData.REQUEST_PROCESSED");
        intent.putExtra(NotificationKeys.TYPE_EXTRA_KEY, "msg");
        intent.putExtra(NotificationKeys.UNIX_KEY, unix);
        LocalBroadcastManager.getInstance(chat).sendBroadcast(intent);
    }

    /** Answers the last permission request as the system does when the person allows it. */
    private void grant(String... permissions) {
        idle();
        PermissionsRequest request = shadowOf(chat).getLastRequestedPermission();
        // Consumed so later checks of started activities do not see the permission screen.
        shadowOf(chat).getNextStartedActivity(); // the system's permission screen
        // The app must ask for exactly these permissions, in this order.
        assertArrayEquals(permissions, request.requestedPermissions);
        // Granted in the package manager too, so the app's later permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        int[] granted = new int[permissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        chat.onRequestPermissionsResult(request.requestCode, permissions, granted);
        idle();
    }

    /** Answers the last permission request as the system does when the person denies it. */
    private void deny() {
        idle();
        PermissionsRequest request = shadowOf(chat).getLastRequestedPermission();
        shadowOf(chat).getNextStartedActivity(); // the system's permission screen
        // Uses the requested permissions as they are, each answered as denied.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        chat.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        idle();
    }

    /** The one activity started for a result with this action since the last look. */
    private Intent startedForResult(String action) {
        idle();
        List<Intent> started = new ArrayList<>();
        // Drains every start-for-result since the last look and keeps only those with the action,
        // so the permission screen is ignored.
        for (IntentForResult r; (r = shadowOf(chat).getNextStartedActivityForResult()) != null; ) {
            if (action.equals(r.intent.getAction())) {
                started.add(r.intent);
            }
        }
        // Exactly one such start, or the test fails.
        assertEquals(1, started.size());
        return started.get(0);
    }

    /** A file handed out as a document provider would: name and size by query, content by stream. */
    private Uri shared(String name, byte[] content) throws Exception {
        // The FileProvider answers the name and size queries; the registered stream supplies the
        // content.
        File f = new File(chat.getCacheDir(), name);
        Files.write(f.toPath(), content);
        Uri uri = FileProvider.getUriForFile(chat, PROVIDER, f);
        shadowOf(chat.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        return uri;
    }

    private static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 40×30 RGB image encoded as PNG, so the app's image decoding succeeds.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static JsonObject file(byte[] content) {
        JsonObject f = new JsonObject();
        // The shape in which the portal serves and stores files.
        f.addProperty("base64", Base64.getEncoder().encodeToString(content));
        return f;
    }

    private static JsonObject attachment(String url, int type) {
        JsonObject f = new JsonObject();
        f.addProperty("url", url);
        f.addProperty("type", type);
        f.addProperty("status", 1);
        // The title is the last path segment; for example, "feedback/sekolah/jadwal.pdf" gives
        // "jadwal.pdf".
        f.addProperty("title", url.substring(url.lastIndexOf('/') + 1));
        return f;
    }

    private static JsonObject msg(String kategori, long unix, String waktu, String pesan, boolean me, JsonObject... files) {
        JsonObject m = new JsonObject();
        // The unix time doubles as the message id, both as strings.
        m.addProperty("id_feedback", String.valueOf(unix));
        m.addProperty("kategori", kategori);
        m.addProperty("pesan", pesan);
        m.addProperty("waktu", waktu);
        // The me flag sets ke_admin, baca, pengirim and me together, so own messages are read and
        // admin messages count as unread.
        m.addProperty("ke_admin", me ? "1" : "0");
        m.addProperty("baca", me ? "1" : "0");
        m.addProperty("pengirim", me ? "Budi Santoso" : "Admin Sekolah");
        m.addProperty("me", me ? "1" : "0");
        m.addProperty("unix", String.valueOf(unix));
        JsonArray list = new JsonArray();
        for (JsonObject f : files) {
            list.add(f);
        }
        // An empty array when no attachments are passed.
        m.add("files", list);
        return m;
    }

    private void addMessage(JsonObject m) {
        synchronized (portal.store()) {
            // Under the lock because the portal's threads read the same list.
            portal.student("1001").getAsJsonArray("feedback").add(m);
        }
    }

    /** The student's own messages of the channel in the stand-in's store. */
    private List<String> stored(String kategori) {
        List<String> texts = new ArrayList<>();
        synchronized (portal.store()) {
            for (JsonElement e : portal.student("1001").getAsJsonArray("feedback")) {
                JsonObject m = e.getAsJsonObject();
                // Only the student's own messages of that channel, in stored order.
                if (m.get("kategori").getAsString().equals(kategori) && m.get("me").getAsString().equals("1")) {
                    texts.add(m.get("pesan").getAsString());
                }
            }
        }
        return texts;
    }

    private JsonObject lastStored() {
        synchronized (portal.store()) {
            JsonArray all = portal.student("1001").getAsJsonArray("feedback");
            // The newest record, which after a send is the message just sent.
            return all.get(all.size() - 1).getAsJsonObject();
        }
    }
}
