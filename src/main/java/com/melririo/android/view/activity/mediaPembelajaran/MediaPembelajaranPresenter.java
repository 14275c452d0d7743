/*
 * Drives the learning-media screen: when online it reloads the media list from the server into the
 * local ActiveAndroid table, and otherwise it shows the stored list. It then downloads a chosen
 * item, saves it and opens it. attachView must run before any load, because it creates the
 * CompositeDisposable that the fetch adds to, and detachView clears that disposable. A download
 * flows from openMedia through downloadFile to DownloadCallback and DownloadTask, which call back
 * into saveScopedFile or saveLegacyFile depending on the Android version. Both save paths end in
 * openFile, which skips opening once the view is gone.
 */
package com.melririo.android.view.activity.mediaPembelajaran;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.FragmentActivity;

import com.melririo.android.BaseAPI;
import com.melririo.android.EduPongoApplication;
import com.melririo.android.data.MutableText;
import com.melririo.android.model.ResponMediaPembelajaran;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalMediaBelajar;
import com.melririo.android.model.local.LocalSiswa;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.widget.AppSessionHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.List;

import javax.inject.Inject;

public class MediaPembelajaranPresenter {
    /**
     * Set by attachView and set to null by detachView.
     */
    MediaPembelajaranView view;
    /**
     * Created in attachView; fetchMediaFromServer adds to it, so the view must be attached first.
     */
    CompositeDisposable disposable;
    EduPongoApplication app;
    BaseAPI api;

    /**
     * Changed only in the timeout branch of fetchMediaFromServer, where it is incremented and
     * never reset, so at most one retry happens per presenter instance.
     */
    int retryCount =0;

    @Inject
    public MediaPembelajaranPresenter() {

    }

    /**
     * Both the read and the write external storage permissions must be granted; if only one is
     * granted, this returns false.
     */
    private boolean hasStoragePermission(){
        int writePermission =  androidx.core.content.ContextCompat.checkSelfPermission(com.activeandroid.Cache.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission =  androidx.core.content.ContextCompat.checkSelfPermission(com.activeandroid.Cache.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return writePermission== PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The host is built from the school key saved in PrefsHelper, with "tenant" used when none is
     * stored, and each download gets a fresh Retrofit client. The call is enqueued, so this method
     * returns at once; type and fileName travel with the DownloadCallback to the save step.
     */
    private void downloadFile(String fileUrl, String type, String fileName) {
        String baseUrl = "https://"+PrefsHelper.getString(NotificationKeys.USER_SEKOLAH_KEY,"tenant")+".learnhub.example/";

        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .build();
        BaseAPI apiService = retrofit.create(BaseAPI.class);

        Call<ResponseBody> call = apiService.downloadFile(fileUrl);

        call.enqueue(new DownloadCallback( this,type, fileName));
    }

    /**
     * If LocalSiswa.cariSiswaHapus returns entries, the dialog names the first entry and the given
     * student's record is left unchanged. Otherwise the stored record that matches the student's
     * token and base URL gets status "0", and then the dialog names the given student.
     */
    private void handleSiswaSession(LocalSiswa siswa) {
        List<LocalSiswa> siswaList = LocalSiswa.cariSiswaHapus();

        if(siswaList != null && siswaList.size() > 0){
            view.showLogoutDialog(siswaList.get(0).getName());
        } else {
            LocalSiswa local_siswa = LocalSiswa.findByTokenUrl(siswa.getToken(), siswa.getBaseurl());

            if(local_siswa != null){
                local_siswa.status = "0";
                local_siswa.save();
            }

            view.showLogoutDialog(siswa.getName());
        }
    }

    /**
     * Always reads the whole stored table, so after a successful fetch it shows the rows just
     * saved; hideLoading runs in both the list case and the empty case.
     */
    private void showLocalMedia() {
        List<LocalMediaBelajar> mediaBelajarList = LocalMediaBelajar.getAllMediaBelajar();

        if(mediaBelajarList != null && mediaBelajarList.size() > 0){
            view.showMediaList(mediaBelajarList);
        } else {
            view.showEmptyState();
        }

        view.hideLoading();
    }

    /**
     * Looks up the student whose active flag is "on". If one is found, the session is reset with
     * that student's NIS and base URL; otherwise AppSessionHelper restores the student session.
     */
    public void navigateToSiswaSession(FragmentActivity activity){
        LocalSiswa siswa = LocalSiswa.findByaktif("on");

        if (siswa != null) {
            AppSessionHelper.getInstance().resetSessionAndNavigate(activity,siswa.getNis(), siswa.getBaseurl());
        } else {
            AppSessionHelper.getInstance().restoreSiswaSession();
        }
    }

    public void loadMedia() {
        // When offline, the cached list is shown without contacting the server.
        if (AppSessionHelper.getInstance().isNetworkConnected()) {
            fetchMediaFromServer();
        } else {
            showLocalMedia();
        }
    }

    /**
     * position indexes the full list from getAllMediaBelajar, the same list showLocalMedia passes
     * to the view, so both orders must match, and an index outside that list throws. Without both
     * storage permissions, the view is asked to request them and is given the position.
     */
    public void openMedia(int position) {
        if (hasStoragePermission()) {
            List<LocalMediaBelajar> mediaBelajarList = LocalMediaBelajar.getAllMediaBelajar();

            LocalMediaBelajar mediaBelajar = mediaBelajarList.get(position);

            if(mediaBelajar != null){
                // Type "2" saves under "Learnhub Document", because only "1" selects the image
                // folder. The file name is the title and file type joined with no separator added.
                downloadFile(mediaBelajar.getFile(), "2", mediaBelajar.getJudul() + mediaBelajar.getTipeFile());
            }
        } else {
            view.requestStoragePermission(position);
        }

    }

    /**
     * Each call shows loading and adds a new subscription. The request runs on the io scheduler,
     * and its results are delivered on the main thread.
     */
    public void fetchMediaFromServer() {
        view.showLoading();

        app = EduPongoApplication.from(com.activeandroid.Cache.getContext());
        api = app.getApi();

        disposable.add(api.getMediaBelajar(PrefsHelper.getString(NotificationKeys.TOKEN_KEY, ""))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<ResponMediaPembelajaran>() {
                    @Override
                    public void onError(Throwable error) {
                        // Only a timeout is retried, and only while retryCount is 0. The first
                        // timeout starts a second fetch and returns without showing local media,
                        // and a later timeout shows the network error. Any other error shows the
                        // snackbar. Both paths that are not retries fall through to the cached
                        // list.
                        if(error instanceof SocketTimeoutException) {
                            if (retryCount < 1) {
                                fetchMediaFromServer();
                                retryCount++;
                                return;
                            }else view.showNetworkError();
                        }else view.showErrorSnackbar();

                        showLocalMedia();
                    }

                    @Override
                    public void onComplete() {
                        // Runs after onNext, so the list shown comes from the table that was just
                        // rewritten.
                        showLocalMedia();
                    }

                    @Override
                    public void onNext(ResponMediaPembelajaran media) {
                        // Rows are replaced only when the response has no error flag and carries
                        // data. An empty data list clears the table, which then leads to the empty
                        // state.
                        if(!media.error && media.data != null){
                            LocalMediaBelajar.deleteAllMediaBelajar();

                            // All inserts share one transaction. endTransaction sits in finally,
                            // so if a save throws, setTransactionSuccessful is never reached and
                            // the inserts are rolled back.
                            com.activeandroid.ActiveAndroid.beginTransaction();
                            try{
                                for(int i=0;i<media.data.size();i++){
                                    LocalMediaBelajar localmedia = new LocalMediaBelajar(media.data.get(i).idMediaPembelajaran,media.data.get(i).judul,
                                            media.data.get(i).keterangan,media.data.get(i).file,media.data.get(i).tipeFile,
                                            media.data.get(i).namaMapel,media.data.get(i).singkatan);
                                    localmedia.save();
                                }
                                com.activeandroid.ActiveAndroid.setTransactionSuccessful();
                            }finally {

                                com.activeandroid.ActiveAndroid.endTransaction();
                            }

                        }else if (media.error) {
                            // clear() disposes every subscription held, this one included, while
                            // the composite stays usable for later fetches.
                            disposable.clear();

                            try {
                                LocalSiswa siswa = LocalSiswa.findByaktif("on");
                                if (siswa != null) {
                                    // an active student exists, show the logout dialog for it
                                    handleSiswaSession(siswa);;
                                } else {
                                    // Without an active student, the dialog shows the generic name
                                    // "Murid".
                                    view.showLogoutDialog("Murid");
                                }
                            } catch (NullPointerException e) {
                                // log the failure against the first stored bio
                                List<LocalBio> bios = LocalBio.getAllbio();
                                // Nothing is logged when no bio is stored, and no dialog follows
                                // the exception in either case.
                                if(bios != null && bios.size() > 0){
                                    AppSessionHelper.getInstance().logError(e.getMessage(), bios.get(0).getNis(), "TahunAjaran");
                                }
                            }
                        }
                    }
                }));
    }

    public void attachView(MediaPembelajaranView view) {
        this.view = view;
        // A new disposable is made on every attach because detachView calls clear() on the previous
        // one.
        disposable = new CompositeDisposable();
    }

    /**
     * Clearing stops pending fetch subscriptions from delivering further events; downloads already
     * enqueued are not held here and keep running.
     */
    public void detachView(){
        this.view = null;
        disposable.clear();
    }

    /**
     * Expects text such as "Toast#File not Found" and shows the segment after the first '#', here
     * "File not Found". A null text or a null message shows nothing.
     */
    public void showMessage(MutableText text){
        if(text != null) {
            String message = text.text;

            if(message != null){
                view.showToast(message.split("#")[1]);
            }
        }
    }

    /**
     * save file to Documents/subfoldername/filename for Android 11 or newer version
     */
    final void saveScopedFile(ResponseBody input, String type, String fileName, String contentType) throws IOException {
        System.out.println("ppdf header"+ contentType);
        OutputStream outputStream = null;
        // Copy buffer: the body is streamed in chunks of at most 4096 bytes.
        byte[] buf = new byte[4096];
        int len = 0;
        InputStream inputs = null;

        // setting the relative path for save the file by file type
        String directory = Environment.DIRECTORY_DOCUMENTS;
        // Type "1" goes to "Learnhub Image" and any other value to "Learnhub Document". Because
        // subDirectory is never empty, relativePath becomes, for example, "Documents/Learnhub
        // Document".
        String subDirectory = type.equals("1")?"Learnhub Image":"Learnhub Document";
        String relativePath = !TextUtils.isEmpty(subDirectory)?directory + File.separator + subDirectory:directory;
        // Create the ContentValues instance for the file metadata
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        // The MIME type is the response Content-Type exactly as received.
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, contentType);
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        contentValues.put(MediaStore.MediaColumns.TITLE, fileName);

        Context context = EduPongoApplication.getComponent().getContext();
        ContentResolver resolver = context.getContentResolver();

        // Get the content URI where the file will be saved
        Uri contentUri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
        try {
            FileDescriptor descriptor = null;
            long fsize = input.contentLength();
            System.out.println(" ppfg"+fsize);
            inputs = input.byteStream();
            // Open the content URI for writing
            ParcelFileDescriptor parcelfdesc = EduPongoApplication.getComponent().getContext().getContentResolver().openFileDescriptor(contentUri, "w");
            descriptor = parcelfdesc.getFileDescriptor();
            // Writing through a FileOutputStream on this descriptor puts the bytes into the
            // MediaStore entry inserted above.
            outputStream = new FileOutputStream(descriptor);

            // Write the file content to the output stream
            while ((len = inputs.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }

            outputStream.flush();
            // Update the metadata to indicate the file is ready
            contentValues.clear();
            // IS_PENDING 0 marks the entry as complete; only this column is sent, because the
            // other columns were set on insert.
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
            EduPongoApplication.getComponent().getContext().getContentResolver().update(contentUri, contentValues, null, null);

            if (outputStream == null) {
                throw new IOException("Failed to get output stream.");
            }

            if(contentUri != null){
                // The content URI is mapped back to a file path so openFile can hand a File to the
                // view, and the file is opened only when that path exists.
                String path = AppSessionHelper.getPathFromUri(EduPongoApplication.getComponent().getContext(),contentUri);
                File file = new File(path);
                if (file.exists()) {

                    System.out.println("ppdf ok path ada"+file.getAbsolutePath());
                    try {
                        openFile(file);
                    } catch (ActivityNotFoundException e) {
                        view.showToast("File Not Found");
                    }
                }
            }

        } catch (IOException e) {
            // write failures are ignored; the streams are closed below
        } finally {
            // Close the streams
            if (inputs != null) {
                // Close failures are not caught here and reach DownloadTask through the throws
                // clause.
                inputs.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * save file to the image or document subfolder for Android older than 11
     */
    final void saveLegacyFile(ResponseBody input, String type, String fileName) {
        OutputStream outputStream = null;
        byte[] buf = new byte[4096];
        int len = 0;
        InputStream inputs = null;
        try {

            // The folder choice matches saveScopedFile: "1" selects the image folder, and any
            // other value selects the document folder.
            File folder = type.equals("1")?AppSessionHelper.getInstance().getDocumentFile("Learnhub Image")
                    :AppSessionHelper.getInstance().getDocumentFile("Learnhub Document");
            File file = new File(folder.getAbsolutePath() + File.separator + fileName);
            // A name that resolves outside the folder, such as "../x.pdf", is rejected, and
            // nothing is written or opened.
            if (!isInsideFolder(folder, file)) {
                return;
            }

            try {
                input.contentLength();
                inputs = input.byteStream();
                // FileOutputStream creates or overwrites the file, so downloading the same title
                // again replaces the earlier copy.
                outputStream = new FileOutputStream(file);
                while ((len = inputs.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                }
                outputStream.flush();
            } catch (IOException e) {
                // a failed download still tries to open what was written
            } finally {
                if (inputs != null) {
                    inputs.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }

                if(file.getAbsolutePath() != null){
                    try {
                        openFile(file);
                    } catch (ActivityNotFoundException e) {
                        view.showToast("File Not Found");
                    }
                }
            }
        } catch (IOException e) {
            // closing failures are ignored
        }

    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before the comparison. The prefix ends
     * in a separator so that "/x/Learnhub Document2/a.pdf" does not match the folder "/x/Learnhub
     * Document", and a path equal to the folder itself does not count as inside. An IOException
     * from resolving a path goes to the caller.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    /**
     * Takes the extension after the last '.', so a name without a dot uses the whole name as the
     * extension, and an unknown extension gives a null type that is passed on unchanged. Android
     * 7.0 and newer open the file through openFileWithProvider, and older versions through
     * openFileWithIntent.
     */
    private void openFile(File file) {
        // The screen may have been left (detachView) while the file was saved: the file is then
        // kept but not opened.
        MediaPembelajaranView view = this.view;
        // The field is read once into a local, so a detach during this call cannot make it null
        // between the check and its use.
        if (view == null) {
            return;
        }
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String ext = file.getName().substring(file.getName().lastIndexOf('.') + 1);
                String type = mime.getMimeTypeFromExtension(ext);
                view.openFileWithProvider(file, type);
            } else {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String ext = file.getName().substring(file.getName().lastIndexOf('.') + 1);
                String type = mime.getMimeTypeFromExtension(ext);
                view.openFileWithIntent(file, type);
            }
        } catch (ActivityNotFoundException e) {
            view.showToast(e.getMessage());
        }
    }
}
