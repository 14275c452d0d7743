/*
 * Gives screens one shared helper for session work and small utilities. Stored students live in
 * LocalSiswa, and the current login lives in PrefsHelper and ModelResponLogin. restoreSiswaSession
 * activates the first usable student and reopens Home, and logout clears the login and opens the
 * login screen; both drop the cached API client so later requests use the new settings. Chat
 * attachments flow from a capture or pick, through a pending LocalFileAttachment row, to a stored
 * message and an upload, after which a local broadcast tells the chat to refresh. The context
 * always comes from the application component, not from callers.
 */
package com.melririo.android.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.melririo.android.EduPongoApplication;
import com.melririo.android.model.ModelResponLogin;
import com.melririo.android.model.ModelResponSentChat;
import com.melririo.android.model.local.LocalAbsenHariini;
import com.melririo.android.model.local.LocalAbsensi;
import com.melririo.android.model.local.LocalBatas;
import com.melririo.android.model.local.LocalBiayaLain;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalConfigSpp;
import com.melririo.android.model.local.LocalContact;
import com.melririo.android.model.local.LocalDaftarBulan;
import com.melririo.android.model.local.LocalFileAttachment;
import com.melririo.android.model.local.LocalHari;
import com.melririo.android.model.local.LocalHariLibur;
import com.melririo.android.model.local.LocalHariLiburMingguan;
import com.melririo.android.model.local.LocalLiveChat;
import com.melririo.android.model.local.LocalMessage;
import com.melririo.android.model.local.LocalPengumuman;
import com.melririo.android.model.local.LocalProfileSekolah;
import com.melririo.android.model.local.LocalSPP;
import com.melririo.android.model.local.LocalSekolah;
import com.melririo.android.model.local.LocalSiswa;
import com.melririo.android.model.local.LocalSppBulanIni;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.activity.Home.HomeActivity;
import com.melririo.android.view.activity.Login.LoginActivity2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * App-wide helper: session switching and logout, connectivity, toasts and snackbars, logging,
 * the chat's attachment files and uploads, and small text utilities.
 */
public class AppSessionHelper {
    /**
     * The class keeps no per-instance state, so the single instance only gives one shared access
     * point.
     */
    private static AppSessionHelper instance;

    /**
     * Indonesian feature titles and their English names, for translateMenuNames.
     */
    private static final String[][] MENU_NAMES = {{"Media Pembelajaran", "Learning Media"}, {"Presensi", "Attendance"},
            {"Absensi", "Attendance"}, {"Rapor", "Report"}, {"Pembayaran", "Payment"}, {"Pengumuman", "Announcement"},
            {"Profil Sekolah", "School Profile"}, {"Biaya Lain", "Other Costs"}, {"Keuangan", "Finance"}};

    /**
     * Synchronized so that two first calls at once still create only one instance.
     */
    public static synchronized AppSessionHelper getInstance() {
        if (instance == null) {
            instance = new AppSessionHelper();
        }
        return instance;
    }

    private Context context() {
        // Every method that needs a context uses this application context, so they work without an
        // activity.
        return EduPongoApplication.getComponent().getContext();
    }

    /**
     * Keeps only the digits, at most the last nine so that the result (plus a small offset) fits
     * an int; "0" when there are none. Used for notification ids.
     */
    public static String extractDigits(String text) {
        // For example, "ID-00123-4567890123" gives the 15 digits "001234567890123", cut to the
        // last nine, "567890123"; leading zeros stay, so "a007" gives "007".
        String digits = text == null ? "" : text.replaceAll("\\D", "");
        if (digits.length() > 9) {
            digits = digits.substring(digits.length() - 9);
        }
        return digits.isEmpty() ? "0" : digits;
    }

    /**
     * File-system path of a file or MediaStore Uri, or null when the provider gives none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        // File Uris give their path directly; every other scheme goes through the content
        // resolver.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            // The column index is checked because a provider may return a cursor without the data
            // column.
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.MediaColumns.DATA) >= 0) {
                return cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            // providers without a data column
        } finally {
            // The cursor is closed on every path, including the early return and a caught
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Ends the login and wipes the cached tables, then opens the login screen.
     */
    public void logoutAndClear() {
        // The tables are cleared before logout opens the login screen.
        clearLocalData();
        logout();
    }

    /**
     * Removes the session settings (token, base URL, school) and opens the login screen as a new
     * task. Stored students stay.
     */
    public void logout() {
        // These keys are removed, while the notification key below is set to 0 rather than
        // removed.
        PrefsHelper.remove(NotificationKeys.TOKEN_KEY);
        PrefsHelper.remove(NotificationKeys.BASE_URL_KEY);
        PrefsHelper.remove(NotificationKeys.USER_SEKOLAH_KEY);
        PrefsHelper.remove(NotificationKeys.LAST_UNIX_KEY);
        PrefsHelper.remove(NotificationKeys.UNIX_KEY);
        PrefsHelper.putInt(NotificationKeys.NOTIF_KEY_KEY, 0);
        ModelResponLogin.removeToken(context());
        ModelResponLogin.removeUserSekolah(context());
        // Drops the API client built with the old token and base URL.
        refreshSession();
        // The application context is used here, which is why openLogin adds
        // FLAG_ACTIVITY_NEW_TASK.
        openLogin(context());
    }

    public void logError(String message, String nis, String source) {
        // Writes to logcat only; nothing is sent anywhere.
        Log.e("AppSessionHelper", source + " (" + nis + "): " + message);
    }

    public void logAnalyticsEvent(String event) {
        Log.i("AppSessionHelper", "event: " + event);
    }

    public boolean isNetworkConnected() {
        // A missing connectivity service or no active network both give false.
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public Toast makeToast(Context context, String message) {
        // Returns the toast without showing it; callers call show().
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * Returns the snackbar without showing it; callers call show().
     */
    public Snackbar makeSnackbar(View view, String message) {
        return Snackbar.make(view, message, Snackbar.LENGTH_LONG);
    }

    /**
     * After the rejected-login notice: drops that student's account, then switches to another
     * stored student or, with none left, to the login screen. Nothing happens when no stored
     * account has this NIS and base URL.
     */
    public void resetSessionAndNavigate(Activity activity, String nis, String baseUrl) {
        // The account is matched by NIS and base URL together; with no match, neither the session
        // nor the screen changes.
        LocalSiswa siswa = LocalSiswa.findBynimAndBaseUrl(nis, baseUrl);
        if (siswa == null) {
            return;
        }
        // The account is deleted by its token before the next student is chosen, so it cannot be
        // picked again.
        LocalSiswa.deleteSiswabytoken(siswa.getToken());
        restoreSiswaSession();
    }

    /**
     * With no active student: makes the first stored student with a token and base URL the
     * active one and reopens Home, which reloads that student ("forcelogout"); with none, logs
     * out.
     */
    public void restoreSiswaSession() {
        // Students are tried in list order, and one whose token or base URL is blank is skipped.
        List<LocalSiswa> siswaList = LocalSiswa.getAllsiswa();
        if (siswaList != null) {
            for (LocalSiswa siswa : siswaList) {
                if (!isBlank(siswa.getToken()) && !isBlank(siswa.getBaseurl())) {
                    siswa.aktif = "on";
                    siswa.save();
                    // The school code is the first label of the host, e.g. "demo" in
                    // https://demo.schoolportal.example/api/.
                    String host = Uri.parse(siswa.getBaseurl()).getHost();
                    String sekolah = host != null ? host.split("\\.")[0] : "";
                    PrefsHelper.putString(NotificationKeys.TOKEN_KEY, siswa.getToken());
                    PrefsHelper.putString(NotificationKeys.BASE_URL_KEY, siswa.getBaseurl());
                    PrefsHelper.putString(NotificationKeys.USER_SEKOLAH_KEY, sekolah);
                    // Removed here as logout removes them, so the new student starts without the
                    // previous student's values.
                    PrefsHelper.remove(NotificationKeys.LAST_UNIX_KEY);
                    PrefsHelper.remove(NotificationKeys.UNIX_KEY);
                    ModelResponLogin.setToken(context(), siswa.getToken());
                    ModelResponLogin.setUserSekolah(context(), sekolah);
                    // The API client is dropped before Home starts, so Home's first requests use
                    // the new token and base URL.
                    refreshSession();

                    Intent intent = new Intent(context(), HomeActivity.class);
                    // NEW_TASK and CLEAR_TASK replace the whole back stack with Home.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("forcelogout", "force_logout");
                    context().startActivity(intent);
                    return;
                }
            }
        }
        // Reached when the list is null or empty, or no student has both a token and a base URL.
        logout();
    }

    /**
     * Drops the cached API client, so the next request uses the current base URL and token.
     */
    public void refreshSession() {
        EduPongoApplication.from(context()).clearApi();
    }

    /**
     * Login guard for onResume: with no active student, the login screen opens.
     */
    public void checkSiswaAndLogin(Activity activity) {
        // Only the presence of an active row is checked; the token itself is not checked.
        if (LocalSiswa.findByaktif("on") == null) {
            openLogin(activity);
        }
    }

    private void openLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity2.class);
        // The login screen becomes the only screen of a new task, so Back cannot return to the old
        // screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Wipes the per-student cached tables (the stored students stay), as a student switch does.
     */
    public void clearLocalData() {
        LocalBio.deleteAllbio();
        LocalMessage.deleteMessage();
        LocalPengumuman.deletePengumuman();
        LocalSekolah.deleteAllSekolah();
        LocalHari.deleteAllHari();
        LocalAbsensi.deleteAllAbsensi();
        LocalHariLiburMingguan.deleteLocalMingguini();
        LocalHariLibur.deleteAllHariLibur();
        LocalProfileSekolah.deleteAllProfile();
        LocalAbsenHariini.deleteAbsensHariIni();
        LocalSppBulanIni.deleteSppBulanIni();
        LocalBatas.deleteAllbatas();
        LocalSPP.deleteAllSPP();
        LocalBiayaLain.deleteAllbiayaLain();
        LocalDaftarBulan.deleteAllDaftarBulan();
        LocalConfigSpp.deleteConfigSPP();
        LocalLiveChat.deleteMessage();
        LocalContact.deleteAllContact();
        LocalFileAttachment.deleteAllFileAttachment();
    }

    public boolean isBlank(String text) {
        // Whitespace-only text counts as blank, like null and "".
        return text == null || text.trim().isEmpty();
    }

    public String generateRandomId() {
        // A random UUID string of 36 characters, hyphens included.
        return UUID.randomUUID().toString();
    }

    /**
     * Camera output file, in the cache folder that the FileProvider shares.
     */
    public File createImageFile() throws IOException {
        // The stamp has one-second resolution; createTempFile adds its own random part, so two
        // calls in the same second still get different files.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return File.createTempFile("JPEG_" + stamp + "_", ".jpg", context().getCacheDir());
    }

    /**
     * Decodes the image scaled down by a power of two to below 1024 pixels a side; null when the
     * file is not an image.
     */
    public Bitmap decodeSampledBitmap(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the size is read and no pixels are decoded; a file that is
        // not an image leaves the sizes negative.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sampleSize = 1;
        // For example, 4000x3000 needs 2000 at 2 and 1000x750 at 4, so sampleSize ends at 4;
        // negative sizes from a non-image skip the loop.
        while (options.outWidth / sampleSize > 1024 || options.outHeight / sampleSize > 1024) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // This second decode returns null for a file that is not an image, which handleCameraImage
        // checks.
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Stores a scaled JPEG copy of the photo in the image folder and records it as the pending
     * attachment of uploadFrom (the caller deletes the capture file afterwards).
     */
    public void handleCameraImage(File file, String source, String uploadFrom) {
        Bitmap bitmap = decodeSampledBitmap(file);
        if (bitmap == null) {
            return;
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // The name is the source plus a second-resolution stamp, e.g. source "chat" gives
        // chat_<stamp>.jpg in the image folder.
        File image = new File(getDocumentFile("SchoolPortal Image"), source + "_" + stamp + ".jpg");
        try (OutputStream output = new FileOutputStream(image)) {
            // JPEG at quality 80, written from the already scaled bitmap.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
        } catch (IOException e) {
            // No student is known here, so the NIS part of the log is empty.
            logError(e.getMessage(), "", "handleCameraImage");
            return;
        }
        saveAttachment(image, uploadFrom);
    }

    /**
     * App folder for downloads and attachments, e.g. "SchoolPortal Image" is
     * .../SchoolPortal/SchoolPortal Image; created if missing.
     */
    public File getDocumentFile(String folderName) {
        // External app storage is used when available, and internal files otherwise.
        File base = context().getExternalFilesDir(null) != null ? context().getExternalFilesDir(null) : context().getFilesDir();
        // The first word of the name is the parent folder, so "SchoolPortal Document" gives
        // SchoolPortal/SchoolPortal Document.
        File folder = new File(base, folderName.split(" ")[0] + File.separator + folderName);
        // mkdirs creates missing parents, and an existing folder is kept as it is.
        folder.mkdirs();
        return folder;
    }

    /**
     * Records a picked file that already lies in the app folder as the pending attachment; when
     * its path cannot be resolved, it is copied like any other document.
     */
    public void saveLocalFile(String name, Uri uri, String uploadFrom) {
        String path = getPathFromUri(context(), uri);
        // A path that resolves to a file that does not exist falls back to copying, the same as an
        // unresolved path.
        if (path != null && new File(path).exists()) {
            saveAttachment(new File(path), uploadFrom);
            return;
        }
        try {
            saveDocument(name, uri, uploadFrom);
        } catch (IOException e) {
            logError(e.getMessage(), "", "saveLocalFile");
        }
    }

    /**
     * Copies a picked document into the document folder and records it as the pending attachment.
     */
    public void saveDocument(String name, Uri uri, String uploadFrom) throws IOException {
        // getName strips directory parts, so a name like "a/b.pdf" is saved as "b.pdf", and a
        // second document with that name overwrites the first.
        File file = new File(getDocumentFile("SchoolPortal Document"), new File(name).getName());
        InputStream input = context().getContentResolver().openInputStream(uri);
        if (input == null) {
            throw new IOException("Cannot read " + uri);
        }
        // Both streams are closed by try-with-resources even if the copy throws.
        try (InputStream in = input; OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int read;
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        }
        saveAttachment(file, uploadFrom);
    }

    /**
     * The send screen reads the last attachment of the open chat category (MESSAGE_CATEGORY_KEY).
     */
    private void saveAttachment(File file, String uploadFrom) {
        // The size is stored as a byte count in text, and the category is "0" when none is saved.
        new LocalFileAttachment(file.getName(), String.valueOf(file.length()), file.getAbsolutePath(), uploadFrom,
                PrefsHelper.getString(NotificationKeys.MESSAGE_CATEGORY_KEY, "0")).save();
    }

    /**
     * Sends the last pending "chat" attachment of the category: it is stored at once as an own,
     * unconfirmed message ("kosong" id; image type 1 for "foto", file type 2 otherwise), then
     * uploaded. The attachment row is read here, before the send screen deletes it.
     */
    public void sendChatAttachment(String caption, String type, String category) {
        List<LocalFileAttachment> attachments = LocalFileAttachment.getAllAttachment("chat", category);
        if (attachments == null || attachments.size() == 0) {
            return;
        }
        // The last row of the list is used as the attachment to send.
        LocalFileAttachment attachment = attachments.get(attachments.size() - 1);
        // The comparison is case-sensitive, so only exactly "foto" gives type 1.
        Integer fileType = type.equals("foto") ? 1 : 2;
        // The "kosong" prefix plus a UUID gives a unique temporary id that the upload later
        // replaces.
        String unix = "kosong" + generateRandomId();
        // The sender name falls back to "schoolapp" when no bio row exists.
        LocalBio bio = LocalBio.getBio();
        new LocalLiveChat(caption, new SimpleDateFormat(LocalLiveChat.FORMAT_DATE, Locale.US).format(new Date()), LocalLiveChat.IS_ME, "1",
                category, bio != null ? bio.getNama() : "schoolapp", LocalLiveChat.IS_ME, unix, attachment.getPath(), fileType, null,
                attachment.getNama()).save();
        // The message is saved before the upload starts, so it shows in the chat at once.
        sendAttachmentMessage(unix, caption, category, attachment.getPath(), fileType);
    }

    /**
     * Uploads a stored attachment message (feedback/kirim, multipart, the message id as
     * id_feedback). Success gives the row the server's id, failure marks it "gagal" for a later
     * resend; either way the open chat is told to show the list again ("editpesan").
     */
    public void sendAttachmentMessage(final String unix, String pesan, final String kategori, String url, Integer type) {
        File file = new File(url);
        MediaType text = MediaType.parse("text/plain");
        // One file part under "foto[]", sent as octet-stream, with a one-entry type list to match
        // it.
        MultipartBody.Part part = MultipartBody.Part.createFormData("foto[]", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        EduPongoApplication.from(context()).getApi().getResponKirimPesan(PrefsHelper.getString(NotificationKeys.TOKEN_KEY, ""),
                RequestBody.create(text, pesan != null ? pesan : ""), RequestBody.create(text, kategori),
                Collections.singletonList(part), Collections.singletonList(RequestBody.create(text, String.valueOf(type))),
                RequestBody.create(text, unix))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<ModelResponSentChat>() {
                    @Override
                    public void onNext(ModelResponSentChat response) {
                        // Success needs an explicit false error flag and data; a null flag counts
                        // as failure.
                        if (response.error != null && !response.error && response.data != null) {
                            LocalLiveChat.editPesan(response.data.idFeedback, response.data.unix, kategori);
                        } else {
                            // A temporary id "kosong<uuid>" becomes "gagal<uuid>", so the row can
                            // be found later for a resend.
                            LocalLiveChat.editPesan(unix, unix.replace("kosong", "gagal"), kategori);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LocalLiveChat.editPesan(unix, unix.replace("kosong", "gagal"), kategori);
                        // onComplete does not follow an error, so the chat is told here as well.
                        notifyChat();
                    }

                    @Override
                    public void onComplete() {
                        // Runs after a success or a rejected response, once onNext has updated the
                        // row.
                        notifyChat();
                    }
                });
    }

    /**
     * Resends a stored file message, which has no caption.
     */
    public void sendFileMessage(String unix, String kategori, String url, Integer type) {
        // A null caption is sent as an empty text part.
        sendAttachmentMessage(unix, null, kategori, url, type);
    }

    private void notifyChat() {
        // The action string must match the chat receiver's filter; LocalBroadcastManager keeps the
        // broadcast inside the app.
        Intent intent = new Intent("com.melririo.android.service.AutoLoadData.REQUEST_PROCESSED");
        intent.putExtra(NotificationKeys.TYPE_EXTRA_KEY, "editpesan");
        LocalBroadcastManager.getInstance(context()).sendBroadcast(intent);
    }

    /**
     * English names of the home feature titles; unknown words stay.
     */
    public String translateMenuNames(String judul) {
        if (judul == null) {
            return "";
        }
        String result = judul;
        for (String[] name : MENU_NAMES) {
            // The titles become regex patterns that match literally, since they hold only letters
            // and spaces; with (?i), "PRESENSI SISWA" gives "Attendance SISWA".
            result = result.replaceAll("(?i)" + name[0], name[1]);
        }
        return result;
    }

    /**
     * Upper-cases the first letter of every word; spacing and the other letters stay.
     */
    public String capitalizeWords(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder result = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            result.append(wordStart ? Character.toUpperCase(c) : c);
            // Only whitespace starts a new word, so "data kelas" gives "Data Kelas" but "x-ray"
            // gives "X-ray"; upper-case letters stay upper-case.
            wordStart = Character.isWhitespace(c);
        }
        return result.toString();
    }
}
