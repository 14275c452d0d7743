/*
 * Drives a chat screen whose messages fall into categories "1", "2" and "3", keeping a local
 * LocalLiveChat store in step with the server and telling a ChatView what to draw. A send saves
 * the message locally under a temporary id, refreshes the list, posts it, then rewrites the row
 * from the reply or marks it with a "gagal" id. A load shows the stored list, then asks the server
 * for the newest feedback from the newest usable stored id, or fetches a first page when nothing
 * is stored. attachView must run before any other call, since it sets the view and the
 * CompositeDisposable every request joins. The class also handles picking, capturing, downloading
 * and opening attachments.
 */
package com.melririo.android.chat;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.activeandroid.Cache;

import com.melririo.android.BaseAPI;
import com.melririo.android.EduPongoApplication;
import com.melririo.android.model.ModelLiveChat;
import com.melririo.android.model.ModelResponSentChat;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalLiveChat;
import com.melririo.android.model.local.LocalSiswa;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.widget.AppSessionHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * Nothing is set at construction; the view, the disposable set and the API are filled in later by
 * attachView and by each request method.
 */
public class ChatPresenter {

    private ChatView view;
    private BaseAPI api;
    /**
     * Every request subscription joins this set. attachView creates it and detachView clears it;
     * an error reply or a "Failed to connect to" error also clears it, which cancels every other
     * pending request of this presenter at once.
     */
    private CompositeDisposable disposables;
    private EduPongoApplication app;
    /**
     * Messages from the current fetch waiting to go to the view. Both fetch methods replace it
     * with a new list before their request, and it is emptied after being handed over.
     */
    private ArrayList<LocalLiveChat> pendingChats;
    /**
     * Places from the end that getLastUnix looks: 1 is the newest stored message. It is raised by
     * one to skip an unsent or failed id and set back to 1 once a fetch has started.
     */
    private int lastUnixOffset = 1;
    /**
     * Timeouts retried so far by fetchLastTenFeedback; a further retry is made only while this is
     * 0 or 1.
     */
    private int lastRetryCount = 0;
    /**
     * Timeouts retried so far by fetchNewestFeedback, under the same 0-or-1 rule.
     */
    private int newestRetryCount = 0;
    /**
     * Holds the row most recently saved by fetchNewestFeedback.
     */
    private LocalLiveChat lastSavedChat = null;
    private LocalLiveChat placeholderChat = null;
    /**
     * Set by handleFilePick when the picked path contains the folder segment checked there; true
     * sends the file through saveLocalFile, false through saveDocument.
     */
    private boolean isEdupatrolFolder = false;
    /**
     * Display name of the last picked file; when no filesystem path can be resolved it holds the
     * URI path instead.
     */
    private String fileName;
    /**
     * Last image decoded from the camera; only its null check decides whether the photo is sent.
     */
    private Bitmap bitmap;


    /**
     * Injected with no arguments; no request or view call works until attachView has run.
     */
    @Inject
    public ChatPresenter() {
    }

    /**
     * Posts a failed text message again under the unik it already has, so the reply can be matched
     * to the stored row. Unlike sendNewMessage nothing is saved first, and an error leaves the row
     * unchanged for a later attempt.
     */
    private void resendFailedMessage(String unik, String pesan, String kategori) {


        // app and api are looked up afresh on each request; no other method in this class sets
        // them.
        app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
        api = app.getApi();
        // Each value goes as a plain-text part. For a String argument, String.valueOf turns null
        // into the text "null" rather than failing.
        RequestBody pesanBody = RequestBody.create(MediaType.parse("text/plain"),
                String.valueOf(pesan));

        RequestBody unikBody = RequestBody.create(MediaType.parse("text/plain"),
                String.valueOf(unik));

        RequestBody kategoriBody = RequestBody.create(MediaType.parse("text/plain"),
                String.valueOf(kategori));

        // The token defaults to "" when TOKEN_KEY is unset. subscribeOn runs the call on the IO
        // pool and observeOn brings every callback back to the main thread, where the view is
        // touched.
        disposables.add(api.getResponKirimPesan(PrefsHelper.getString(NotificationKeys.TOKEN_KEY, ""),
                pesanBody, kategoriBody, null, null, unikBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<ModelResponSentChat>() {


                    @Override
                    public void onError(Throwable e) {


                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(ModelResponSentChat modelResponSentChat) {


                        // A reply counts as success only when error is false and data is present;
                        // anything else clears all requests and shows the logout dialog.
                        if (!modelResponSentChat.error && modelResponSentChat.data != null) {

                            // The server's idFeedback and unix are handed to editPesan for this
                            // category, so the stored row takes the server's values.
                            LocalLiveChat.editPesan(modelResponSentChat.data.idFeedback, modelResponSentChat.data.unix, kategori);

                            // Only "1" to "3" refresh the list, and an empty list is never pushed,
                            // so the view keeps whatever it shows.
                            switch (kategori) {
                                case "1":
                                    List<LocalLiveChat> administrasi = LocalLiveChat.getPesanAdministrasi();
                                    if (administrasi != null && administrasi.size() > 0) {
                                        view.showChatList(administrasi);
                                    }
                                    break;
                                case "2":
                                    List<LocalLiveChat> keuangan = LocalLiveChat.getPesanKeuangan();
                                    if (keuangan != null && keuangan.size() > 0) {
                                        view.showChatList(keuangan);
                                    }
                                    break;
                                case "3":
                                    List<LocalLiveChat> kelas = LocalLiveChat.getPesanWaliKelas();
                                    if (kelas != null && kelas.size() > 0) {
                                        view.showChatList(kelas);
                                    }
                                    break;

                            }


                        } else {


                            // Clearing cancels every other pending request before the dialog
                            // appears. The dialog names the student marked "on", or shows "Murid"
                            // when there is none.
                            disposables.clear();
                            LocalSiswa siswa = LocalSiswa.findByaktif("on");
                            if (siswa != null) {
                                view.showLogoutDialog(siswa.getName());
                            } else {
                                view.showLogoutDialog("Murid");
                            }

                        }
                    }
                }));
    }

    /**
     * Shows a message at once by saving it locally under a fresh id, then posts it; the reply
     * updates the row, and an error renames its id. Any exception while setting up is logged with
     * the first bio's NIS and otherwise swallowed, so the caller never sees it.
     */
    private void sendNewMessage(String pesan, String kategori) {

        try {

            app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
            api = app.getApi();

            // The "kosong" prefix marks a message the server has not confirmed yet
            String unik = "kosong" + AppSessionHelper.getInstance().generateRandomId();


            RequestBody pesanBody = RequestBody.create(MediaType.parse("text/plain"),
                    String.valueOf(pesan));

            RequestBody unikBody = RequestBody.create(MediaType.parse("text/plain"),
                    String.valueOf(unik));

            RequestBody kategoriBody = RequestBody.create(MediaType.parse("text/plain"),
                    String.valueOf(kategori));

            // The sender name is the first stored bio's name, or "schoolapp" when no bio is
            // stored.
            List<LocalBio> bio = LocalBio.getAllbio();

            if (bio != null && bio.size() > 0) {
                // Fields follow the order used by the fetch methods: text, local time as
                // yyyy-MM-dd HH:mm:ss, keAdmin and baca as "1", category, sender, me as "1", then
                // unik with no url and type 0, the type resendFailedMessages treats as plain text.
                new LocalLiveChat(pesan, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "1", "1", kategori, LocalBio.getAllbio().get(0).getNama(), "1", unik, null, 0, null, null).save();
            } else {
                new LocalLiveChat(pesan, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "1", "1", kategori, "schoolapp", "1", unik, null, 0, null, null).save();

            }


            // LAST_UNIX_KEY takes the unix of the last row from getAdmin, getKeuangan or getKelas,
            // and the list is redrawn so the new message shows before the network call. Any
            // category outside "1" to "3" is handled as "3".
            switch (kategori) {

                case "1":
                    List<LocalLiveChat> admin = LocalLiveChat.getAdmin();
                    if (admin != null && admin.size() > 0) {
                        PrefsHelper.putString(NotificationKeys.LAST_UNIX_KEY, admin.get(admin.size()-1).getUnix());
                    }
                    List<LocalLiveChat> administrasi = LocalLiveChat.getPesanAdministrasi();
                    if (administrasi != null && administrasi.size() > 0) {
                        view.showChatList(administrasi);
                    }
                    break;
                case "2":
                    List<LocalLiveChat> keuangan = LocalLiveChat.getKeuangan();
                    if (keuangan != null && keuangan.size() > 0) {
                        PrefsHelper.putString(NotificationKeys.LAST_UNIX_KEY, keuangan.get(keuangan.size()-1).getUnix());
                    }
                    List<LocalLiveChat> keuangan2 = LocalLiveChat.getPesanKeuangan();
                    if (keuangan2 != null && keuangan2.size() > 0) {
                        view.showChatList(keuangan2);
                    }
                    break;
                case "3":
                    List<LocalLiveChat> kelas = LocalLiveChat.getKelas();
                    if (kelas != null && kelas.size() > 0) {
                        PrefsHelper.putString(NotificationKeys.LAST_UNIX_KEY, kelas.get(kelas.size()-1).getUnix());

                    }
                    List<LocalLiveChat> kelas2 = LocalLiveChat.getPesanWaliKelas();
                    if (kelas2 != null && kelas2.size() > 0) {
                        view.showChatList(kelas2);
                    }
                    break;

                default:
                    List<LocalLiveChat> kelas0 = LocalLiveChat.getKelas();
                    if (kelas0 != null && kelas0.size() > 0) {
                        PrefsHelper.putString(NotificationKeys.LAST_UNIX_KEY, kelas0.get(kelas0.size()-1).getUnix());

                    }
                    List<LocalLiveChat> kelas20 = LocalLiveChat.getPesanWaliKelas();
                    if (kelas20 != null && kelas20.size() > 0) {
                        view.showChatList(kelas20);
                    }
            }


            // The request runs after the local save, so both the reply and an error can find the
            // row by unik.
            disposables.add(api.getResponKirimPesan(PrefsHelper.getString(NotificationKeys.TOKEN_KEY, ""),
                    pesanBody, kategoriBody, null, null, unikBody)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(new DisposableObserver<ModelResponSentChat>() {


                        @Override
                        public void onError(Throwable e) {
                            // Mark the message as failed so it can be resent later
                            LocalLiveChat.editPesan(unik, unik.replace("kosong", "gagal"), kategori);

                            // Redraws the list so the renamed row shows: the "kosong" prefix
                            // becomes "gagal" and the random part stays the same. Categories
                            // outside "1" to "3" redraw nothing.
                            switch (kategori) {
                                case "1":
                                    List<LocalLiveChat> administrasi = LocalLiveChat.getPesanAdministrasi();
                                    if (administrasi != null && administrasi.size() > 0) {
                                        view.showChatList(administrasi);
                                    }
                                    break;
                                case "2":
                                    List<LocalLiveChat> keuangan = LocalLiveChat.getPesanKeuangan();
                                    if (keuangan != null && keuangan.size() > 0) {
                                        view.showChatList(keuangan);
                                    }
                                    break;
                                case "3":
                                    List<LocalLiveChat> kelas = LocalLiveChat.getPesanWaliKelas();
                                    if (kelas != null && kelas.size() > 0) {
                                        view.showChatList(kelas);
                                    }
                                    break;

                            }

                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onNext(ModelResponSentChat modelResponSentChat) {


                            // Same rule as in resendFailedMessage: error false with data present
                            // updates the row; anything else clears every request and shows the
                            // logout dialog.
                            if (!modelResponSentChat.error && modelResponSentChat.data != null) {

                                LocalLiveChat.editPesan(modelResponSentChat.data.idFeedback, modelResponSentChat.data.unix, kategori);

                                switch (kategori) {
                                    case "1":
                                        List<LocalLiveChat> administrasi = LocalLiveChat.getPesanAdministrasi();
                                        if (administrasi != null && administrasi.size() > 0) {
                                            view.showChatList(administrasi);
                                        }
                                        break;
                                    case "2":
                                        List<LocalLiveChat> keuangan = LocalLiveChat.getPesanKeuangan();
                                        if (keuangan != null && keuangan.size() > 0) {
                                            view.showChatList(keuangan);
                                        }
                                        break;
                                    case "3":
                                        List<LocalLiveChat> kelas = LocalLiveChat.getPesanWaliKelas();
                                        if (kelas != null && kelas.size() > 0) {
                                            view.showChatList(kelas);
                                        }
                                        break;

                                }


                            } else {


                                disposables.clear();
                                LocalSiswa siswa = LocalSiswa.findByaktif("on");
                                if (siswa != null) {
                                    view.showLogoutDialog(siswa.getName());
                                } else {
                                    view.showLogoutDialog("Murid");
                                }

                            }
                        }
                    }));
        } catch (Exception e) {
            // Only exceptions with a message are logged, and only when a stored bio supplies the
            // NIS; the message is not shown to the user or retried.
            if (e.getMessage() != null) {
                List<LocalBio> bio = LocalBio.getAllbio();
                if (bio != null && bio.size() > 0) {
                    AppSessionHelper.getInstance().logError(e.getMessage(), bio.get(0).getNis(), "chatDialog");

                }
            }


        }
    }

    /**
     * Picks a MIME type from the file extension and asks the view to open the file; on API 24 and
     * later the view's openFileWithProvider gets the File, on earlier versions openFile does.
     */
    private void openFile(File file) {
        try {

            // The extension is the part after the last dot: "report.v2.pdf" gives "pdf". A name
            // with no dot is looked up whole.
            String ext = file.getName().substring(file.getName().lastIndexOf('.') + 1);
            // type is null for an extension the MimeTypeMap does not know, and it is passed on as
            // it is.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                view.openFileWithProvider(file, type);
            } else {
                view.openFile(file, type);
            }
        } catch (ActivityNotFoundException ex) {
            // When no app can handle the file, the exception message is shown as a toast.
            AppSessionHelper.getInstance().makeToast(EduPongoApplication.getComponent().getContext(), ex.getMessage()).show();
        }
    }

    /**
     * Writes a downloaded body into the folder from getDocumentFile("SchoolPortal Image") when
     * type is "1" and the document folder otherwise, then opens it; a file already present is
     * opened without reading the body. FileSaveTask calls this from doInBackground, off the main
     * thread.
     */
    final void saveDownloadedFile(ResponseBody body, String type, String name) {

        try {


            File file = null;
            File dir = null;

            if (type.equals("1")) {
                dir = AppSessionHelper.getInstance().getDocumentFile("SchoolPortal Image");
                file = new File(dir.getAbsolutePath()
                        + File.separator + name);

            } else {
                dir = AppSessionHelper.getInstance().getDocumentFile("SchoolPortal Document");
                file = new File(dir.getAbsolutePath()
                        + File.separator + name);
            }

            // Refuses names that climb out of the folder: "../x.pdf" resolves to the parent, fails
            // the prefix test and returns without writing or any message. Adding the separator to
            // the prefix stops a sibling folder whose name only starts the same from passing.
            if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                return;
            }

            // An existing file of the same name is reused and not downloaded again, even if the
            // server copy is different.
            if (!file.exists()) {


                InputStream inputStream = null;
                OutputStream outputStream = null;

                try {
                    // Copies in 4096-byte chunks until read returns -1 at the end of the stream;
                    // each write uses only the count actually read.
                    byte[] fileReader = new byte[4096];


                    body.contentLength();
                    inputStream = body.byteStream();
                    outputStream = new FileOutputStream(file);

                    while (true) {
                        int read = inputStream.read(fileReader);

                        if (read == -1) {
                            break;
                        }

                        outputStream.write(fileReader, 0, read);

                    }

                    outputStream.flush();
                } catch (IOException e) {
                    // A broken copy leaves no partial file behind, so the next tap downloads it
                    // again; the error is shown by the outer catch.
                    file.delete();
                    throw e;
                } finally {
                    // Both streams are closed whether or not the copy worked; a failure in close()
                    // is an IOException that reaches the outer catch.
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (outputStream != null) {
                        outputStream.close();
                    }

                    // Only a finished copy is opened; a broken one has been deleted.
                    if (file.exists()) {

                        try {
                            openFile(file);
                        } catch (ActivityNotFoundException ex) {
                            // A missing handler app shows its message through the view instead of
                            // ending the save.
                            view.showToast(ex.getMessage());
                        }


                    }


                }
            } else {
                try {
                    // A file already on disk is opened straight away, with the same toast when no
                    // app can open it.
                    openFile(file);
                } catch (ActivityNotFoundException ex) {
                    AppSessionHelper.getInstance().makeToast(EduPongoApplication.getComponent().getContext(), ex.getMessage()).show();
                }
            }
        } catch (IOException e) {


            // Failures of the copy, of close() and of getCanonicalPath end up here and are shown
            // as a toast.
            view.showToast(e.getMessage());
        }
    }


    /**
     * Checks CAMERA against the context held by ActiveAndroid's Cache and prints the outcome to
     * standard output.
     */
    private boolean hasCameraPermission() {

        if (ContextCompat.checkSelfPermission(Cache.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            System.out.println("kamera grandted");
            return true;
        } else {
            System.out.println("kamera  not grandted");
            return false;
        }

    }


    /**
     * Builds a Retrofit client whose host comes from the USER_SEKOLAH_KEY preference, "tester" by
     * default, and requests the full URL formed from that host and url. The call is queued
     * asynchronously; FileDownloadCallback carries type and title on to the save.
     */
    private void downloadFile(String url, String type, String title) {


        // A new client is built for each download, so a change to USER_SEKOLAH_KEY takes effect on
        // the next one.
        BaseAPI retrofit = new Retrofit.Builder()
                .baseUrl("https://" + PrefsHelper.getString(NotificationKeys.USER_SEKOLAH_KEY, "tester") + ".schoolportal.example/")
                .build()
                .create(BaseAPI.class);

        Call<ResponseBody> request = retrofit.downloadFile(
                "https://" + PrefsHelper.getString(NotificationKeys.USER_SEKOLAH_KEY, "tester") + ".schoolportal.example/" + url
        );

        // enqueue returns at once; the body arrives later in FileDownloadCallback, which hands it
        // to FileSaveTask.
        request.enqueue(new FileDownloadCallback(this, type, title));


    }

    // Unix id of the message "minus" places from the end of a category, or "0"
    private String getLastUnix(String category, int minus) {
        // minus 1 is the last element. A minus larger than the list makes get throw and "0" is
        // returned: with 3 stored messages and minus 4 the index is -1, so "0". An empty or null
        // list also gives "0". Category "3" and any unknown value use the default branch.
        String unix = "0";
        switch (category) {

            case "1":
                List<LocalLiveChat> administrasi = LocalLiveChat.getPesanAdministrasi();
                if (administrasi != null && administrasi.size() > 0) {
                    try {
                        unix = administrasi.get(administrasi.size() - minus).getUnix();
                        return unix;
                    } catch (IndexOutOfBoundsException ex) {
                        return unix;
                    }
                }
                break;
            case "2":
                List<LocalLiveChat> keuangan = LocalLiveChat.getPesanKeuangan();
                if (keuangan != null && keuangan.size() > 0) {
                    try {
                        unix = keuangan.get(keuangan.size() - minus).getUnix();
                        return unix;
                    } catch (IndexOutOfBoundsException ex) {
                        return unix;
                    }

                }
                break;
            default:
                List<LocalLiveChat> kelas = LocalLiveChat.getPesanWaliKelas();
                if (kelas != null && kelas.size() > 0) {
                    // This branch also redraws the view as a side effect, which the "1" and "2"
                    // branches do not.
                    view.showChatList(kelas);

                    try {
                        unix = kelas.get(kelas.size() - minus).getUnix();
                        return unix;
                    } catch (IndexOutOfBoundsException ex) {
                        return unix;
                    }

                }
        }
        return unix;
    }


    /**
     * Asks the server for the newest feedback in category from unix, saves the messages not stored
     * yet and hands them to the view when the stream completes. An id still containing "kosong"
     * belongs to an unconfirmed row, so no request is made for it.
     */
    private void fetchNewestFeedback(String unix, String category) {

        if (!unix.contains("kosong")) {

            // Reset before the request; onNext fills it and onComplete empties it.
            pendingChats = new ArrayList<>();
            app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
            api = app.getApi();

            disposables.add(api.getNewestFeedback(PrefsHelper.getString(NotificationKeys.TOKEN_KEY, ""), category, unix)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(new DisposableObserver<ModelLiveChat>() {


                        @Override
                        public void onError(Throwable e) {
                            // A timeout is retried while newestRetryCount is 0 or 1 and the
                            // network is up. Starting from 0 this allows two retries; a third
                            // timeout, or a timeout while offline, shows the error.
                            if (e instanceof SocketTimeoutException) {
                                if (newestRetryCount <= 1 && AppSessionHelper.getInstance().isNetworkConnected()) {

                                    newestRetryCount += 1;
                                    fetchNewestFeedback(unix, category);

                                } else {
                                    view.showError();
                                }
                            } else {
                                // An unreachable-host error cancels every pending request of this
                                // presenter before the error is shown; any other error only shows
                                // it.
                                if (e.getMessage() != null && e.getMessage().contains("Failed to connect to")) {
                                    disposables.clear();

                                }
                                view.showError();
                            }
                        }

                        @Override
                        public void onComplete() {
                            // With more than one message stored, the new ones are appended; with
                            // one or none, the whole stored list is drawn instead. Example: the
                            // first message ever stored for a category arrives, the size is 1, so
                            // showChatList draws the list.
                            if (pendingChats != null) {

                                switch (category) {
                                    case "1":
                                        List<LocalLiveChat> administrasi = LocalLiveChat.getPesanAdministrasi();
                                        if (administrasi != null && administrasi.size() > 1) {
                                            view.appendMessages(pendingChats);
                                        } else {
                                            view.showChatList(administrasi);

                                        }
                                        break;
                                    case "2":
                                        List<LocalLiveChat> keuangan = LocalLiveChat.getPesanKeuangan();
                                        if (keuangan != null && keuangan.size() > 1) {
                                            view.appendMessages(pendingChats);
                                        } else {
                                            view.showChatList(keuangan);

                                        }
                                        break;
                                    default:
                                        List<LocalLiveChat> kelas = LocalLiveChat.getPesanWaliKelas();
                                        if (kelas != null && kelas.size() > 1) {
                                            view.appendMessages(pendingChats);
                                        } else {
                                            view.showChatList(kelas);

                                        }
                                        break;

                                }
                                // Emptied once handed over, ready for the next fetch.
                                pendingChats.clear();
                            }

                        }

                        @Override
                        public void onNext(ModelLiveChat modelLiveChat) {


                            // Only messages whose kategori equals category are kept. Each attached
                            // file becomes its own row carrying the message text and unix; a
                            // message with no files gets one row with empty url, type 0, status 0
                            // and empty title.
                            if (!modelLiveChat.error && modelLiveChat.data != null) {
                                for (int i = 0; i < modelLiveChat.data.size(); i++) {

                                    if (modelLiveChat.data.get(i).kategori.equals(category)) {
                                        if (modelLiveChat.data.get(i).files != null && modelLiveChat.data.get(i).files.size() > 0) {
                                            for (int d = 0; d < modelLiveChat.data.get(i).files.size(); d++) {


                                                // The lookup uses the MESSAGE_CATEGORY_KEY preference, not
                                                // the category argument. A null result means no row
                                                // with this unix exists yet, so only messages not
                                                // seen before are saved and shown.
                                                LocalLiveChat pesan = LocalLiveChat.isunixSama(modelLiveChat.data.get(i).unix, PrefsHelper.getString(NotificationKeys.MESSAGE_CATEGORY_KEY, "0"), modelLiveChat.data.get(i).keAdmin);

                                                if (pesan == null) {

                                                    // The saved row and the row queued for the view are
                                                    // built separately from the same values.
                                                    lastSavedChat = new LocalLiveChat(modelLiveChat.data.get(i).pesan, modelLiveChat.data.get(i).waktu, modelLiveChat.data.get(i).keAdmin, modelLiveChat.data.get(i).baca, modelLiveChat.data.get(i).kategori, modelLiveChat.data.get(i).pengirim, modelLiveChat.data.get(i).me, modelLiveChat.data.get(i).unix, modelLiveChat.data.get(i).files.get(d).url, modelLiveChat.data.get(i).files.get(d).type, modelLiveChat.data.get(i).files.get(d).status, modelLiveChat.data.get(i).files.get(d).title);

                                                    lastSavedChat.save();

                                                    pendingChats.add(new LocalLiveChat(modelLiveChat.data.get(i).pesan, modelLiveChat.data.get(i).waktu, modelLiveChat.data.get(i).keAdmin, modelLiveChat.data.get(i).baca, modelLiveChat.data.get(i).kategori, modelLiveChat.data.get(i).pengirim, modelLiveChat.data.get(i).me, modelLiveChat.data.get(i).unix, modelLiveChat.data.get(i).files.get(d).url, modelLiveChat.data.get(i).files.get(d).type, modelLiveChat.data.get(i).files.get(d).status, modelLiveChat.data.get(i).files.get(d).title));

                                                }
                                            }
                                        } else {

                                            LocalLiveChat pesan = LocalLiveChat.isunixSama(modelLiveChat.data.get(i).unix, PrefsHelper.getString(NotificationKeys.MESSAGE_CATEGORY_KEY, "0"), modelLiveChat.data.get(i).keAdmin);

                                            if (pesan == null) {

                                                // Same duplicate rule as for file rows: a row is
                                                // written only when no row with this unix is found.
                                                lastSavedChat = new LocalLiveChat(modelLiveChat.data.get(i).pesan, modelLiveChat.data.get(i).waktu, modelLiveChat.data.get(i).keAdmin, modelLiveChat.data.get(i).baca, modelLiveChat.data.get(i).kategori, modelLiveChat.data.get(i).pengirim, modelLiveChat.data.get(i).me, modelLiveChat.data.get(i).unix, "", 0, 0, "");

                                                lastSavedChat.save();

                                                pendingChats.add(new LocalLiveChat(modelLiveChat.data.get(i).pesan, modelLiveChat.data.get(i).waktu, modelLiveChat.data.get(i).keAdmin, modelLiveChat.data.get(i).baca, modelLiveChat.data.get(i).kategori, modelLiveChat.data.get(i).pengirim, modelLiveChat.data.get(i).me, modelLiveChat.data.get(i).unix, "", 0, 0, ""));

                                            }


                                        }
                                    }


                                }

                            } else {


                                // Same session rule as the send paths: clear every request and
                                // show the logout dialog.
                                disposables.clear();
                                LocalSiswa siswa = LocalSiswa.findByaktif("on");
                                if (siswa != null) {
                                    view.showLogoutDialog(siswa.getName());
                                } else {
                                    view.showLogoutDialog("Murid");
                                }

                            }
                        }
                    }));
        }

    }


    /**
     * Asks the server for a page of messages in category from unix, using "0" when nothing is
     * stored yet. Every matching message is saved with no duplicate check, then the batch is
     * prepended to the view, or the whole stored list is drawn when the batch is all there is.
     */
    private void fetchLastTenFeedback(String unix, String category) {

        app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
        api = app.getApi();
        pendingChats = new ArrayList<>();

        disposables.add(api.getlasttenFeedback(PrefsHelper.getString(NotificationKeys.TOKEN_KEY, ""), category, unix)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<ModelLiveChat>() {


                    @Override
                    public void onError(Throwable e) {

                        // A timeout is retried while lastRetryCount is 0 or 1 and the network is
                        // up, and the early return skips showError. Once retries run out, the
                        // stored list is drawn and showError still runs after the switch.
                        if (e instanceof SocketTimeoutException) {
                            if (lastRetryCount <= 1 && AppSessionHelper.getInstance().isNetworkConnected()) {
                                lastRetryCount += 1;
                                fetchLastTenFeedback(unix, category);
                                return;
                            } else {

                                switch (category) {
                                    case "1":
                                        List<LocalLiveChat> administrasi = LocalLiveChat.getPesanAdministrasi();
                                        if (administrasi != null && administrasi.size() > 0) {
                                            view.showChatList(administrasi);
                                        }
                                        break;
                                    case "2":
                                        List<LocalLiveChat> keuangan = LocalLiveChat.getPesanKeuangan();
                                        if (keuangan != null && keuangan.size() > 0) {
                                            view.showChatList(keuangan);
                                        }
                                        break;
                                    default:
                                        List<LocalLiveChat> kelas = LocalLiveChat.getPesanWaliKelas();
                                        if (kelas != null && kelas.size() > 0) {
                                            view.showChatList(kelas);
                                        }
                                        break;

                                }
                            }
                        } else {
                            // An unreachable-host error cancels every pending request; every error
                            // that is not retried reaches showError below.
                            if (e.getMessage() != null && e.getMessage().contains("Failed to connect to")) {
                                disposables.clear();

                            }
                        }

                        view.showError();

                    }


                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onNext(ModelLiveChat modelLiveChat) {


                        if (!modelLiveChat.error && modelLiveChat.data != null) {
                            for (int i = 0; i < modelLiveChat.data.size(); i++) {

                                // Messages from other categories are skipped here, but they still
                                // count for the last-index test below.
                                if (modelLiveChat.data.get(i).kategori.equals(category)) {
                                    if (modelLiveChat.data.get(i).files != null && modelLiveChat.data.get(i).files.size() > 0) {
                                        for (int d = 0; d < modelLiveChat.data.get(i).files.size(); d++) {


                                            // One row per attached file, each queued for the view
                                            // and saved separately with the same values.
                                            pendingChats.add(new LocalLiveChat(modelLiveChat.data.get(i).pesan, modelLiveChat.data.get(i).waktu, modelLiveChat.data.get(i).keAdmin, modelLiveChat.data.get(i).baca, modelLiveChat.data.get(i).kategori, modelLiveChat.data.get(i).pengirim, modelLiveChat.data.get(i).me, modelLiveChat.data.get(i).unix, modelLiveChat.data.get(i).files.get(d).url, modelLiveChat.data.get(i).files.get(d).type, modelLiveChat.data.get(i).files.get(d).status, modelLiveChat.data.get(i).files.get(d).title));

                                            LocalLiveChat chat = new LocalLiveChat(modelLiveChat.data.get(i).pesan, modelLiveChat.data.get(i).waktu, modelLiveChat.data.get(i).keAdmin, modelLiveChat.data.get(i).baca, modelLiveChat.data.get(i).kategori, modelLiveChat.data.get(i).pengirim, modelLiveChat.data.get(i).me, modelLiveChat.data.get(i).unix, modelLiveChat.data.get(i).files.get(d).url, modelLiveChat.data.get(i).files.get(d).type, modelLiveChat.data.get(i).files.get(d).status, modelLiveChat.data.get(i).files.get(d).title);
                                            chat.save();
                                        }
                                    } else {


                                        pendingChats.add(new LocalLiveChat(modelLiveChat.data.get(i).pesan, modelLiveChat.data.get(i).waktu, modelLiveChat.data.get(i).keAdmin, modelLiveChat.data.get(i).baca, modelLiveChat.data.get(i).kategori, modelLiveChat.data.get(i).pengirim, modelLiveChat.data.get(i).me, modelLiveChat.data.get(i).unix, "", 0, 0, ""));


                                        LocalLiveChat chat = new LocalLiveChat(modelLiveChat.data.get(i).pesan, modelLiveChat.data.get(i).waktu, modelLiveChat.data.get(i).keAdmin, modelLiveChat.data.get(i).baca, modelLiveChat.data.get(i).kategori, modelLiveChat.data.get(i).pengirim, modelLiveChat.data.get(i).me, modelLiveChat.data.get(i).unix, "", 0, 0, "");
                                        chat.save();
                                    }
                                }

                                // The view is updated at the last index of the response, whether
                                // or not that item matched. Example: after a first load 10 are
                                // stored and 10 are in the batch; 10 is not greater than 10, so
                                // the full list is drawn. With 25 stored, the 10 are prepended. An
                                // empty data list reaches no index, so nothing is drawn.
                                if (i == (modelLiveChat.data.size() - 1)) {
                                    switch (category) {
                                        case "1":
                                            List<LocalLiveChat> administrasi = LocalLiveChat.getPesanAdministrasi();
                                            if (administrasi != null && administrasi.size() > pendingChats.size()) {
                                                view.prependMessages(pendingChats);
                                            } else {
                                                view.showChatList(administrasi);

                                            }
                                            break;
                                        case "2":
                                            List<LocalLiveChat> keuangan = LocalLiveChat.getPesanKeuangan();
                                            if (keuangan != null && keuangan.size() > pendingChats.size()) {
                                                view.prependMessages(pendingChats);
                                            } else {
                                                view.showChatList(keuangan);

                                            }
                                            break;
                                        default:
                                            List<LocalLiveChat> kelas = LocalLiveChat.getPesanWaliKelas();
                                            if (kelas != null && kelas.size() > pendingChats.size()) {
                                                view.prependMessages(pendingChats);
                                            } else {
                                                view.showChatList(kelas);

                                            }
                                            break;

                                    }
                                    pendingChats.clear();
                                }

                            }

                        } else {


                            // Same session rule as the other requests: clear every request and
                            // show the logout dialog.
                            disposables.clear();
                            LocalSiswa siswa = LocalSiswa.findByaktif("on");
                            if (siswa != null) {
                                view.showLogoutDialog(siswa.getName());
                            } else {
                                view.showLogoutDialog("Murid");
                            }

                        }
                    }
                }));
    }


    /**
     * Must come first: it sets the view and creates the CompositeDisposable that every request
     * method adds to.
     */
    public void attachView(ChatView view) {
        this.view = view;
        disposables = new CompositeDisposable();
    }

    /**
     * Drops the view and cancels every pending request. clear() keeps the set usable for later
     * additions, unlike dispose().
     */
    public void detachView() {
        view = null;
        disposables.clear();

    }


    /**
     * Decodes the captured photo; a photo that decodes is handed to handleCameraImage and the send
     * screen opens with "foto". The file is then deleted whether or not decoding worked, so
     * anything that still needs photoFile after handleCameraImage returns finds it gone. A missing
     * file does nothing.
     */
    public void handleCameraResult(File cameraFile) {

        File photoFile = new File(cameraFile.getAbsolutePath());

        if (photoFile.exists()) {

            bitmap = AppSessionHelper.getInstance().decodeSampledBitmap(photoFile);

            if (bitmap != null) {

                AppSessionHelper.getInstance().handleCameraImage(photoFile, "camera", "chat");
                view.openSentFragment("foto");

            }
            try {
                // Any exception from the delete is ignored, so the file can remain on disk without
                // notice.
                photoFile.delete();
            } catch (Exception e) {
            }

        }


    }

    /**
     * Records the picked document's name, copies it for sending when it is under the size limit,
     * then opens the send screen with "file". Files whose path contains the folder segment go
     * through saveLocalFile and all others through saveDocument. A null intent only prints a line.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void handleFilePick(Intent intent) {


        if (intent != null) {
            Uri uri = intent.getData();
            String type;


            // A null MIME type sends the URI down the branch that resolves a real file path; a
            // known type uses the provider's name and size columns instead.
            type = EduPongoApplication.getComponent().getContext().getContentResolver().getType(uri);

            System.out.println("ppdf ex" + type);

            if (type == null) {
                System.out.println("ppdf ex ada mime");
                String path = AppSessionHelper.getPathFromUri(EduPongoApplication.getComponent().getContext(), uri);

                // With no path, only fileName is set and the method returns with no copy and no
                // toast.
                if (path == null){
                    fileName = uri.getPath();
                    return;

                }else {
                    File file = new File(path);
                    fileName = file.getName();
                    path = file.getAbsolutePath();
                    // The limit here is in kilobytes: 1,500,000 bytes is about 1,464.8 KB and
                    // passes, while 2,048,000 bytes is exactly 2000 KB and is refused.
                    double bytes = file.length();
                    double kilobytes = (bytes / 1024);

                    if (kilobytes < 2000) {

                        // isEdupatrolFolder is tested against the resolved absolute path in this
                        // branch.
                        isEdupatrolFolder = path.contains("SchoolPortal/SchoolPortal");

                        if (isEdupatrolFolder) {

                            AppSessionHelper.getInstance().saveLocalFile(fileName, uri, "chat");
                            view.openSentFragment("file");

                        } else {
                            try {
                                // An IOException from saveDocument is printed and the send screen
                                // stays closed.
                                AppSessionHelper.getInstance().saveDocument(fileName, uri, "chat");
                                view.openSentFragment("file");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        return;

                    }
                }


            } else {

                System.out.println("ppdf ex gak ada mime");
                Uri selectedFileUri = intent.getData();

                ContentResolver cr = EduPongoApplication.getComponent().getContext().getContentResolver();

                // The provider's metadata supplies DISPLAY_NAME and SIZE; moveToFirst moves to the
                // first row before they are read.
                Cursor metaCursor = cr.query(selectedFileUri, null, null, null, null);

                int nameIndex = metaCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = metaCursor.getColumnIndex(OpenableColumns.SIZE);
                metaCursor.moveToFirst();
                fileName = metaCursor.getString(nameIndex);
                String path = selectedFileUri.getPath();


                // The size goes through a String into an int, so a size past Integer.MAX_VALUE
                // makes parseInt throw.
                int sizeFile = Integer.parseInt(Long.toString(metaCursor.getLong(sizeIndex)));

                // The limit here is in bytes: 2,000,000 passes and 2,000,001 is refused.
                if (sizeFile < 2000001) {

                    // In this branch the folder test is on the URI path, not a filesystem path.
                    isEdupatrolFolder = path.contains("SchoolPortal/SchoolPortal");

                    if (isEdupatrolFolder) {

                        AppSessionHelper.getInstance().saveLocalFile(fileName, uri, "chat");
                        view.openSentFragment("file");

                    } else {
                        try {
                            AppSessionHelper.getInstance().saveDocument(fileName, uri, "chat");
                            view.openSentFragment("file");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return;

                }

            }

            // Reached only when the size check fails in either branch, since every accepted file
            // and the no-path case return first.
            AppSessionHelper.getInstance().makeToast(EduPongoApplication.getComponent().getContext(), "File Besar").show();
        } else {
            System.out.println("ppdf ex daata null");

        }

    }

    /**
     * "file", in any letter case, opens the document picker; any other value takes the camera
     * path, asking for permission first when it is not granted.
     */
    public void onAttachmentChosen(String type) {
        if (type.equalsIgnoreCase("file")) {

            view.openDocumentPicker();

        } else {
            boolean hasCamera = hasCameraPermission();
            System.out.println("kamera askt" + hasCamera);
            if (!hasCamera) {
                System.out.println("kamera askt minta");
                view.requestCameraPermission();
            } else {
                System.out.println("kamera open");
                view.openCamera();
            }


        }


    }

    public void onPermissionResult(int requestCode, int[] grantResults) {
        // 444 is the storage request and 111 the camera request. A denial, or an empty
        // grantResults, is not asked again until the next tap.
        if (requestCode == 444) {


            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Storage granted: the picker opens straight away.
                view.openDocumentPicker();
            }

        } else if (requestCode == 111) {

            System.out.println("kamera setelahperimission " + grantResults.length);
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Camera granted: the camera opens straight away.
                view.openCamera();
            }
        }
    }

    /**
     * Sends again every failed message of one category by its stored type: 0 as text through
     * resendFailedMessage, 1 through sendAttachmentMessage, 2 through sendFileMessage. Other types
     * are skipped, and a category outside "1" to "3" does nothing.
     */
    public void resendFailedMessages(String kategori) {
        List<LocalLiveChat> pesan;
        switch (kategori) {
            case "1":
                pesan = LocalLiveChat.gagalAdmin();
                if (pesan != null && pesan.size() > 0) {
                    for (int i = 0; i < pesan.size(); i++) {

                        if (pesan.get(i).getType() == 0) {
                            resendFailedMessage(pesan.get(i).getUnix(), pesan.get(i).getPesan(), pesan.get(i).getKategori());
                        } else if (pesan.get(i).getType() == 1) {
                            AppSessionHelper.getInstance().sendAttachmentMessage(pesan.get(i).getUnix(), pesan.get(i).getPesan(), pesan.get(i).getKategori(), pesan.get(i).getUrl(), pesan.get(i).getType());
                        } else if (pesan.get(i).getType() == 2) {
                            AppSessionHelper.getInstance().sendFileMessage(pesan.get(i).getUnix(), pesan.get(i).getKategori(), pesan.get(i).getUrl(), pesan.get(i).getType());
                        }


                    }

                }

                break;
            case "2":
                pesan = LocalLiveChat.gagalKeuangan();
                if (pesan != null && pesan.size() > 0) {
                    for (int i = 0; i < pesan.size(); i++) {


                        if (pesan.get(i).getType() == 0) {
                            resendFailedMessage(pesan.get(i).getUnix(), pesan.get(i).getPesan(), pesan.get(i).getKategori());
                        } else if (pesan.get(i).getType() == 1) {
                            AppSessionHelper.getInstance().sendAttachmentMessage(pesan.get(i).getUnix(), pesan.get(i).getPesan(), pesan.get(i).getKategori(), pesan.get(i).getUrl(), pesan.get(i).getType());
                        } else if (pesan.get(i).getType() == 2) {
                            AppSessionHelper.getInstance().sendFileMessage(pesan.get(i).getUnix(), pesan.get(i).getKategori(), pesan.get(i).getUrl(), pesan.get(i).getType());
                        }


                    }

                }

                break;
            case "3":
                pesan = LocalLiveChat.gagalKelas();
                if (pesan != null && pesan.size() > 0) {
                    for (int i = 0; i < pesan.size(); i++) {

                        if (pesan.get(i).getType() == 0) {
                            resendFailedMessage(pesan.get(i).getUnix(), pesan.get(i).getPesan(), pesan.get(i).getKategori());
                        } else if (pesan.get(i).getType() == 1) {
                            AppSessionHelper.getInstance().sendAttachmentMessage(pesan.get(i).getUnix(), pesan.get(i).getPesan(), pesan.get(i).getKategori(), pesan.get(i).getUrl(), pesan.get(i).getType());
                        } else if (pesan.get(i).getType() == 2) {
                            AppSessionHelper.getInstance().sendFileMessage(pesan.get(i).getUnix(), pesan.get(i).getKategori(), pesan.get(i).getUrl(), pesan.get(i).getType());
                        }


                    }

                }


                break;


        }
    }

    /**
     * null and "" are dropped; a message of spaces alone is still sent.
     */
    public void sendMessageIfNotEmpty(String message, String category) {
        if (message != null && !message.equals("")) {
            sendNewMessage(message, category);
        }
    }

    /**
     * True only when both the write and the read storage permissions are granted.
     */
    public boolean hasStoragePermission() {

        int writeResult = ContextCompat.checkSelfPermission(Cache.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readResult = ContextCompat.checkSelfPermission(Cache.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return writeResult == PackageManager.PERMISSION_GRANTED && readResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runtime permissions exist only from API 23, so older versions, or a grant already held, go
     * straight to the input dialog.
     */
    public void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !hasStoragePermission()) {
            view.requestStoragePermission();
        } else {

            view.showInputDialog();
        }
    }

    /**
     * With a student marked "on", the helper resets the session for that student's NIS and base
     * URL; otherwise it restores the session.
     */
    public void openSchoolPortal(FragmentActivity activity) {
        LocalSiswa siswa = LocalSiswa.findByaktif("on");
        if (siswa != null) {
            AppSessionHelper.getInstance().resetSessionAndNavigate(activity, siswa.getNis(), siswa.getBaseurl());
        } else {
            AppSessionHelper.getInstance().restoreSiswaSession();
        }
    }


    /**
     * position indexes the list for the MESSAGE_CATEGORY_KEY preference, so that list must match what the
     * view shows.
     */
    public void openChatAttachment(int position) {

        // The list is chosen by MESSAGE_CATEGORY_KEY, with "1" and "2" matched in any letter case
        // and every other value giving the homeroom list.
        List<LocalLiveChat> pesan = null;

        if (PrefsHelper.getString(NotificationKeys.MESSAGE_CATEGORY_KEY, "0").equalsIgnoreCase("1")) {

            pesan = LocalLiveChat.getPesanAdministrasi();

        } else if (PrefsHelper.getString(NotificationKeys.MESSAGE_CATEGORY_KEY, "0").equalsIgnoreCase("2")) {

            pesan = LocalLiveChat.getPesanKeuangan();

        } else {

            pesan = LocalLiveChat.getPesanWaliKelas();


        }

        // Type 1 opens the image view with the stored url. Any other type is opened from disk when
        // the url points into the local document folder, and downloaded otherwise.
        if (pesan.get(position) != null && pesan.get(position).getType().equals(1)) {
            view.openImageDetail(pesan.get(position).getUrl());

        } else {

            if (pesan.get(position).getUrl().contains("SchoolPortal/SchoolPortal Document")) {

                openFile(new File(
                        pesan.get(position).getUrl()
                ));

            } else {

                AppSessionHelper.getInstance().makeToast(EduPongoApplication.getComponent().getContext(), "Download File").show();
                // The type goes as text: 2 becomes "2", which saveDownloadedFile files in the
                // document folder, since only "1" goes to images.
                downloadFile(pesan.get(position).getUrl(), pesan.get(position).getType().toString(), pesan.get(position).getTitle());
            }

        }
    }

    /**
     * Reacts to a notification intent. For "msg" with a non-empty UNIX_KEY it fetches the newest
     * feedback for the open category; for "editpesan" it redraws the stored list. The open
     * category comes from MESSAGE_CATEGORY_KEY, not from the intent.
     */
    public void handleIntent(Intent intent) {
        if (intent != null && intent.getStringExtra(NotificationKeys.TYPE_EXTRA_KEY) != null && intent.getStringExtra(NotificationKeys.TYPE_EXTRA_KEY).equals("msg")
                && intent.getStringExtra(NotificationKeys.UNIX_KEY) != null && !intent.getStringExtra(NotificationKeys.UNIX_KEY).equalsIgnoreCase("")) {
            // Skip messages that are still unsent or failed and take the next older one
            switch (PrefsHelper.getString(NotificationKeys.MESSAGE_CATEGORY_KEY, "0")) {

                case "1":
                    // Example: if the two newest stored ids start with "kosong" and "gagal",
                    // lastUnixOffset reaches 3 and the third-newest id is used.
                    if (getLastUnix("1", lastUnixOffset) != null && (getLastUnix("1", lastUnixOffset).contains("kosong") || getLastUnix("1", lastUnixOffset).contains("gagal"))) {
                        // The recursion stops once a usable id is found or the offset passes the
                        // start of the list, where getLastUnix returns "0".
                        lastUnixOffset += 1;
                        handleIntent(intent);
                    } else {
                        // The fetch starts from the newest usable stored id when the
                        // notification's id is higher, and from LAST_UNIX_KEY otherwise. Example:
                        // notification 1800 against stored 1700 fetches from 1700. Both ids must
                        // parse as int, or NumberFormatException is thrown.
                        fetchNewestFeedback(Integer.parseInt(intent.getStringExtra(NotificationKeys.UNIX_KEY)) > Integer.parseInt(getLastUnix("1", lastUnixOffset)) ? getLastUnix("1", lastUnixOffset) : PrefsHelper.getString(NotificationKeys.LAST_UNIX_KEY, "0"), "1");
                        // Set back to 1 so the next notification starts again from the newest
                        // stored message.
                        lastUnixOffset = 1;
                    }
                    break;
                case "2":
                    if (getLastUnix("2", lastUnixOffset) != null && (getLastUnix("2", lastUnixOffset).contains("kosong") || getLastUnix("2", lastUnixOffset).contains("gagal"))) {
                        lastUnixOffset += 1;
                        handleIntent(intent);
                    } else {
                        fetchNewestFeedback(Integer.parseInt(intent.getStringExtra(NotificationKeys.UNIX_KEY)) > Integer.parseInt(getLastUnix("2", lastUnixOffset)) ? getLastUnix("2", lastUnixOffset) : PrefsHelper.getString(NotificationKeys.LAST_UNIX_KEY, "0"), "2");
                        lastUnixOffset = 1;

                    }
                    break;
                case "3":

                    if (getLastUnix("3", lastUnixOffset) != null && (getLastUnix("3", lastUnixOffset).contains("kosong") || getLastUnix("3", lastUnixOffset).contains("gagal"))) {
                        lastUnixOffset += 1;
                        handleIntent(intent);
                    } else {
                        fetchNewestFeedback(Integer.parseInt(intent.getStringExtra(NotificationKeys.UNIX_KEY)) > Integer.parseInt(getLastUnix("3", lastUnixOffset)) ? getLastUnix("3", lastUnixOffset) : PrefsHelper.getString(NotificationKeys.LAST_UNIX_KEY, "0"), "3");
                        lastUnixOffset = 1;

                    }


                    break;

            }

        } else if (intent != null && intent.getStringExtra(NotificationKeys.TYPE_EXTRA_KEY) != null && intent.getStringExtra(NotificationKeys.TYPE_EXTRA_KEY).equals("editpesan")) {


            // "editpesan" only redraws the stored list; categories outside "1" to "3" do nothing.
            switch (PrefsHelper.getString(NotificationKeys.MESSAGE_CATEGORY_KEY, "0")) {

                case "1":
                    List<LocalLiveChat> pesan = LocalLiveChat.getPesanAdministrasi();
                    if (pesan != null && pesan.size() > 0) {

                        view.showMessages(pesan);


                    }
                    break;
                case "2":
                    List<LocalLiveChat> pesan1 = LocalLiveChat.getPesanKeuangan();
                    if (pesan1 != null && pesan1.size() > 0) {
                        view.showMessages(pesan1);

                    }
                    break;
                case "3":
                    List<LocalLiveChat> pesan2 = LocalLiveChat.getPesanWaliKelas();
                    if (pesan2 != null && pesan2.size() > 0) {
                        view.showMessages(pesan2);

                    }
                    break;
            }


        }
    }


    /**
     * Online, it optionally wipes stored messages, sets the title, draws the stored list and
     * fetches newer feedback from the newest usable id, or fetches a first page when the category
     * is empty. Offline, it ends loading and draws only what is stored. Categories outside "1" to
     * "3" do nothing beyond the wipe.
     */
    public void loadChats(String kategori, boolean deleteChat) {


        if (AppSessionHelper.getInstance().isNetworkConnected()) {

            // deleteChat calls deleteMessage only when at least one message is stored in any
            // category.
            if (deleteChat) {

                if (LocalLiveChat.getallPesan().size() > 0) {
                    LocalLiveChat.deleteMessage();
                }
            }


            switch (kategori) {

                case "1":
                    // LANGUAGE_KEY 1 picks the English title; any other value, including the
                    // default 0, picks the other one.
                    view.showTitle(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Administration" : "Administrasi");

                    List<LocalLiveChat> administrasi = LocalLiveChat.getPesanAdministrasi();
                    if (administrasi != null && administrasi.size() > 0) {

                        view.showChatList(administrasi);

                        // Unsent and failed ids are skipped by calling again with lastUnixOffset one
                        // higher, as handleIntent does.
                        if (getLastUnix(kategori, lastUnixOffset) != null && getLastUnix(kategori, lastUnixOffset).contains("kosong") || getLastUnix(kategori, lastUnixOffset).contains("gagal")) {
                            lastUnixOffset += 1;
                            loadChats(kategori, deleteChat);
                        } else {
                            // Example: the newest stored id is "gagal9", so offset 2 gives "1700",
                            // and the newest feedback is fetched from 1700.
                            fetchNewestFeedback(getLastUnix(kategori, lastUnixOffset), "1");
                            lastUnixOffset = 1;

                        }
                    } else {
                        // Nothing stored for this category: a first page is fetched with unix "0".
                        fetchLastTenFeedback("0", "1");
                    }


                    break;
                case "2":

                    view.showTitle(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Finance" : "Keuangan");
                    List<LocalLiveChat> keuangan = LocalLiveChat.getPesanKeuangan();
                    if (keuangan != null && keuangan.size() > 0) {
                        view.showChatList(keuangan);
                        if (getLastUnix(kategori, lastUnixOffset) != null && getLastUnix(kategori, lastUnixOffset).contains("kosong") || getLastUnix(kategori, lastUnixOffset).contains("gagal")) {
                            lastUnixOffset += 1;
                            loadChats(kategori, deleteChat);

                        } else {
                            fetchNewestFeedback(getLastUnix(kategori, lastUnixOffset), "2");
                            lastUnixOffset = 1;
                        }
                    } else {
                        fetchLastTenFeedback("0", "2");
                    }
                    break;
                case "3":
                    view.showTitle(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Homeroom" : "Wali Kelas");
                    List<LocalLiveChat> kelas = LocalLiveChat.getPesanWaliKelas();
                    if (kelas != null && kelas.size() > 0) {
                        view.showChatList(kelas);
                        if (getLastUnix(kategori, lastUnixOffset) != null && getLastUnix(kategori, lastUnixOffset).contains("kosong") || getLastUnix(kategori, lastUnixOffset).contains("gagal")) {
                            lastUnixOffset += 1;
                            loadChats(kategori, deleteChat);

                        } else {
                            fetchNewestFeedback(getLastUnix(kategori, lastUnixOffset), "3");
                            lastUnixOffset = 1;
                        }

                    } else {
                        fetchLastTenFeedback("0", "3");

                    }
                    break;

            }

        } else {

            // Offline: loading ends at once and only the stored list is drawn, with no request and
            // no retry.
            view.onLoadComplete();

            switch (kategori) {

                case "1":
                    view.showTitle(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Administration" : "Administrasi");

                    List<LocalLiveChat> administrasi = LocalLiveChat.getPesanAdministrasi();
                    if (administrasi != null && administrasi.size() > 0) {
                        view.showChatList(administrasi);
                    }

                    break;
                case "2":
                    view.showTitle(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Finance" : "Keuangan");

                    List<LocalLiveChat> keuangan = LocalLiveChat.getPesanKeuangan();
                    if (keuangan != null && keuangan.size() > 0) {
                        view.showChatList(keuangan);
                    }
                    break;
                case "3":
                    view.showTitle(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Homeroom" : "Wali Kelas");

                    List<LocalLiveChat> kelas = LocalLiveChat.getPesanWaliKelas();
                    if (kelas != null && kelas.size() > 0) {
                        view.showChatList(kelas);
                    }
                    break;
            }

        }


    }

    /**
     * Asks for the page before the oldest stored message, whose unix sits at index 0. The
     * category's list must not be empty, or get(0) throws. Any category other than "1" and "2", in
     * any letter case, is handled as "3".
     */
    public void fetchOlderMessages(String category) {
        List<LocalLiveChat> pesan;
        String unix;
        String cat;
        if (category.equalsIgnoreCase("1")) {
            pesan = LocalLiveChat.getPesanAdministrasi();
            unix = pesan.get(0).getUnix();
            cat = "1";
        } else {
            if (category.equalsIgnoreCase("2")) {
                pesan = LocalLiveChat.getPesanKeuangan();
                unix = pesan.get(0).getUnix();
                cat = "2";
            } else {
                pesan = LocalLiveChat.getPesanWaliKelas();
                unix = pesan.get(0).getUnix();
                cat = "3";
            }
        }

        fetchLastTenFeedback(unix, cat);
    }
}
