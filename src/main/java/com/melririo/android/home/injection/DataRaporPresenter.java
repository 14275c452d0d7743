/*
 * Loads report-card scores and downloads report PDFs for a DataRaporView. loadSemesterData reads
 * the semester from the screen arguments, shows that semester's local entries, keeps the first
 * entry's template and year ids as download parameters, and fetches its scores; refreshNilai does
 * the same for an entry the user taps. Scores arrive through an RxJava request, are stored locally
 * under a "type#semester" key, and are then read back from that store for display, so stored
 * scores also appear when offline or after a failed request. A download is an enqueued Retrofit
 * call whose body is written by an AsyncTask to MediaStore on Android 11 and above, or to a legacy
 * folder below that, and is then handed to the view to open. attachView must run before the other
 * methods, because it creates the CompositeDisposable they use; detachView drops the view.
 */
package com.melririo.android.home.injection;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.melririo.android.AppConfig;
import com.melririo.android.BaseAPI;
import com.melririo.android.EduPongoApplication;
import com.melririo.android.R;
import com.melririo.android.model.ResponNilai;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalDataSemester;
import com.melririo.android.model.local.LocalNilaiUjian;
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
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * Created by injection through the empty constructor; all of its working state is set later by
 * attachView and the load methods.
 */
public class DataRaporPresenter {
    @Inject
    public DataRaporPresenter() {
    }

    private DataRaporView view;
    private CompositeDisposable compositeDisposable;
    private BaseAPI apiService;
    private EduPongoApplication app;
    /**
     * Counts timeout retries for the life of this presenter; once it reaches 1, every later
     * timeout reports a connection error instead of retrying.
     */
    private int retryCount = 0;
    /**
     * Download parameters: the semester defaults to "1", and the two ids start empty, so
     * downloadRapor does nothing until a semester entry has been loaded or tapped.
     */
    String semester = "1";
    String templateId = "";
    String schoolYearId = "";

    private void loadNilai(String type,String semester,String yearId) {
        // Both tabs may hold a type of the same name, so the cache key is the type and the semester.
        String cacheKey = type + "#" + semester;
        if (AppSessionHelper.getInstance().isNetworkConnected()) {
            // The API client is fetched from the application again on each load.
            app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
            apiService = app.getApi();

            String token = PrefsHelper.getString(NotificationKeys.TOKEN_KEY, "");

            // The subscription is added to the composite, so detachView or a clear call disposes
            // it and its callbacks no longer reach the view.
            compositeDisposable.add(
                    apiService.getNilai(
                                    token,
                                    type,
                                    yearId,
                                    semester
                            )
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(new DisposableObserver<ResponNilai>() {
                                @Override
                                public void onError(Throwable throwable) {
                                    if (throwable instanceof SocketTimeoutException) {
                                        // The first timeout starts a fresh request and returns
                                        // without showing anything, because that new request's own
                                        // callbacks will display the result.
                                        if (retryCount < 1) {
                                            loadNilai(type,semester,yearId);
                                            retryCount++;
                                            return;
                                        } else {
                                            view.showConnectionError();
                                        }
                                    } else {
                                        view.showError();
                                    }

                                    // After an error the stored scores for this key are still
                                    // shown, or the empty state if there are none.
                                    displayNilai(cacheKey);

                                }

                                @Override
                                public void onComplete() {
                                    displayNilai(cacheKey);
                                }

                                @Override
                                public void onNext(ResponNilai responNilai) {
                                    if (responNilai != null && responNilai.data != null) {
                                        // Old rows for the key are deleted before the new rows are
                                        // saved, so the store mirrors the latest response; an
                                        // empty data list leaves the key empty and leads to
                                        // showNoData.
                                        LocalNilaiUjian.deleteAllNilaiUjian(cacheKey);
                                        for (int i = 0; i < responNilai.data.size(); i++) {
                                            LocalNilaiUjian record = new LocalNilaiUjian(
                                                    cacheKey,
                                                    responNilai.data.get(i).id,
                                                    responNilai.data.get(i).mapel,
                                                    responNilai.data.get(i).nilai,
                                                    responNilai.data.get(i).singkatan
                                            );
                                            record.save();


                                        }

                                    } else {
                                        // A null response or null data is handled as a logout
                                        // case; clearing the composite disposes this observer, so
                                        // onComplete does not redraw the list.
                                        compositeDisposable.clear();
                                        try {
                                            // An active student ("on") goes through
                                            // handleSiswaLogout; with no active student the dialog
                                            // uses the generic name "Murid".
                                            LocalSiswa siswa = LocalSiswa.findByaktif("on");
                                            if (siswa != null) {
                                                handleSiswaLogout(siswa);
                                            } else {
                                                view.showLogoutDialog("Murid");
                                            }
                                        } catch (NullPointerException e) {
                                            List<LocalBio> allbio = LocalBio.getAllbio();
                                            if (allbio != null && allbio.size() > 0 && e.getMessage() != null) {
                                                AppSessionHelper.getInstance()
                                                        .logError(e.getMessage(), allbio.get(0).getNis(), "BiayaLain");
                                            }
                                        }
                                    }
                                }
                            })
            );

        } else {
            // When offline, the user sees the message and then any scores stored earlier for this
            // key.
            view.showNoInternet();
            displayNilai(cacheKey);
        }
    }

    private void displayNilai(String cacheKey) {
        // A null or empty list shows the empty state instead of the list.
        List<LocalNilaiUjian> nilaiList = LocalNilaiUjian.getAllNilaiUjian(cacheKey);

        if (nilaiList != null && nilaiList.size() > 0) {
            view.showNilaiList(nilaiList);
        } else {
            view.showNoData();
        }
    }

    private void downloadRapor(String templateId,String semester,String yearId) {
        // All three ids must be non-empty; otherwise no request is made and no message explains
        // why.
        if (!templateId.equals("") && !semester.equals("") && !yearId.equals("")) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(PrefsHelper.getString(NotificationKeys.BASE_URL_KEY, AppConfig.baseUrl).toLowerCase().replace(" ",""))
                    .build();
            // A timestamp down to the second, so repeated downloads get distinct names such as
            // "Rapor Semester 2 <timestamp>.pdf".
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                    .format(new Date());
            BaseAPI service = retrofit.create(BaseAPI.class);
            Call<ResponseBody> call;

            // Only the template and semester are sent. The year id is checked above but not passed.
            call = service.downloadraporTipe(
                    PrefsHelper.getString(NotificationKeys.TOKEN_KEY, ""), templateId,semester
            );
            // The call runs asynchronously and Retrofit delivers onResponse on the main thread,
            // which is why the body is written inside an AsyncTask; a failed call does nothing.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            // Retrofit returns a null body for a non-successful HTTP response, so
                            // nothing is saved in that case.
                            if (response.body() != null) {
                                // API 30 and above write through MediaStore; older versions write
                                // a file directly into a folder path.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    // Android 11+ (API 30+) - Use MediaStore API

                                    String folderType = "2"; // Document folder
                                    try {
                                        saveToMediaStore(response.body(), folderType, "Rapor Semester " + semester + " " + timeStamp.trim() +  ".pdf");
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Android 10 and below - Use Legacy Storage
                                    String folderType = "2"; // Document folder
                                    saveToLegacyStorage(response.body(), folderType, "Rapor Semester " + semester + " " + timeStamp.trim() +  ".pdf");
                                }
                            }

                            return null;
                        }
                    }.execute();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Inserts a new entry in the external Files collection under Documents and a subfolder,
     * streams the response body into it through a file descriptor, clears the pending flag, then
     * resolves the entry to a file path and opens it if the file exists there.
     */
    private void saveToMediaStore(ResponseBody body, String folderType, String fileName) throws IOException {
        String mimeType = "application/pdf";
        String directory = Environment.DIRECTORY_DOCUMENTS;

// Create subdirectory path if needed
        String relativePath = directory;
        // Any value other than "1" selects the document subfolder; downloadRapor always passes
        // "2".
        if (folderType.equals("1")) {
            // folderType == "1" → Image
            relativePath = !TextUtils.isEmpty(directory) ?
                    directory + File.separator + "Schoolbook Image" : directory;
        }else {
            // folderType == other → Document
            relativePath = !TextUtils.isEmpty(directory) ?
                    directory + File.separator + "Schoolbook Document" : directory;
        }

// Prepare media content values
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.MediaColumns.TITLE, fileName);

// Use ContentResolver to store the file in MediaStore
        ContentResolver resolver = EduPongoApplication.getComponent().getContext().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);

        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            // The body is copied in 4096-byte chunks until read returns -1; fileSize is only
            // printed.
            byte[] fileReader = new byte[4096];
            long fileSize = body.contentLength();

            System.out.println(" ppfg"+fileSize);

            inputStream = body.byteStream();

            ContentResolver contentResolver = EduPongoApplication.getComponent().getContext().getContentResolver();
            ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(uri, "w");
            outputStream = new FileOutputStream(descriptor.getFileDescriptor());

            while (true) {
                int bytesRead = inputStream.read(fileReader);
                if (bytesRead == -1) {
                    break;  // End of stream
                }
                outputStream.write(fileReader, 0, bytesRead);
            }

            outputStream.flush();

            // Update MediaStore entry to mark it as no longer pending
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            contentResolver.update(uri, values, null, null);


        if (outputStream == null) {
            throw new IOException("Failed to get output stream.");
        }
        if(uri != null){
            // The content URI is turned back into a file path so the same open path as the legacy
            // branch can be used; nothing is opened when no file exists at that path.
            String pdfPath = AppSessionHelper.getPathFromUri(EduPongoApplication.getComponent().getContext(), uri);
            File file = new File(pdfPath);

            if (file.exists()) {
                System.out.println("ppdf ok path ada"+file.getAbsolutePath());

                try {
                    openDownloadedFile(file);
                } catch (ActivityNotFoundException e) {
                    view.showMessage("File Not Found");
                }

            }
        }
        } catch (IOException e) {

        } finally {

            // Both streams are closed in finally, whether or not the copy succeeded.
            if (inputStream != null) {
                inputStream.close();
            }

            if (outputStream != null) {
                outputStream.close();
            }
        }
    }


    /**
     * Writes the body into the folder that AppSessionHelper.getDocumentFile returns for the chosen
     * subfolder name, then asks the view to open the file.
     */
    private void saveToLegacyStorage(ResponseBody body, String folderType, String fileName) {
        try {
            File pdfFile;

            if (folderType.equals("1")) {
                pdfFile = new File(
                        AppSessionHelper.getInstance().getDocumentFile("Schoolbook Image").getAbsolutePath() + File.separator + fileName
                );
            } else {
                pdfFile = new File(
                        AppSessionHelper.getInstance().getDocumentFile("Schoolbook Document").getAbsolutePath() + File.separator + fileName
                );
            }

            InputStream inputStream = null;
            OutputStream output = null;

            try {
                byte[] fileReader = new byte[4096];
                long fileSize = body.contentLength();

                inputStream = body.byteStream();

                // FileOutputStream creates the file, or truncates an existing file of the same
                // name.
                output = new FileOutputStream(pdfFile);
                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    output.write(fileReader, 0, read);
                }

                output.flush();

            } catch (IOException e) {

            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (output != null) {
                    output.close();
                }

                // File.getAbsolutePath does not return null, so the opening step runs after every
                // copy attempt, including one that ended in an IOException.
                if(pdfFile.getAbsolutePath() != null){
                    System.out.println("file size path"+pdfFile.getAbsolutePath());
                    try {
                        openDownloadedFile(pdfFile);
                    }catch (ActivityNotFoundException e){
                        view.showMessage("File Not Found");
                    }



                }

            }
        } catch (IOException e) {

        }

    }

    // Helper method to open the downloaded file
    private void openDownloadedFile(File file) {
        // The screen may have been left (detachView) while the file was saved: the file is then
        // kept but not opened.
        DataRaporView view = this.view;
        if (view == null) {
            return;
        }
        try {
            // The extension is the text after the first dot: "Rapor Semester 2 x.pdf" splits to
            // "pdf", which maps to "application/pdf".
            String mimeType = android.webkit.MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(file.getName().split("\\.")[1]);

            // From Android 7.0 on, sharing a file URI with another app throws
            // FileUriExposedException, so a FileProvider content URI is used instead.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                // Android 7.0+
                view.openFileWithProvider(file, mimeType);
            }else{
                view.openFile(file, mimeType);
            }

        } catch (ActivityNotFoundException e) {
            view.showMessage(e.getMessage());
        }
    }


    /**
     * If LocalSiswa.cariSiswaHapus returns any rows, the dialog names the first of them; otherwise
     * the stored record matching the active user's token and base URL gets status "0", and the
     * dialog names the active user.
     */
    private void handleSiswaLogout(LocalSiswa activeUser) {
        List<LocalSiswa> siswaHapus = LocalSiswa.cariSiswaHapus();
        boolean isSiswaHapus = siswaHapus != null && siswaHapus.size() > 0;

        if (isSiswaHapus) {
            view.showLogoutDialog(siswaHapus.get(0).getName());
        } else {
            LocalSiswa siswa = LocalSiswa.findByTokenUrl(
                    activeUser.getToken(),
                    activeUser.getBaseurl()
            );
            if (siswa != null) {
                siswa.status = "0";
                siswa.save();
            }
            view.showLogoutDialog(activeUser.getName());
        }
    }

    // Public methods
    public void onStoragePermissionResult(int buildVersion, boolean hasPermission) {
        // Runtime permissions exist only from Android 6.0, so below that the download starts
        // without a check.
        if(buildVersion >= Build.VERSION_CODES.M){
            if (!hasPermission) {
                view.requestStoragePermission();
            } else {
                downloadFile();
            }
        }else{
            downloadFile();
        }
    }

    public void downloadFile() {
        // This message is shown even when downloadRapor then skips the request because an id is
        // empty.
        view.showMessage("Download File");
        downloadRapor(templateId, semester,schoolYearId);
    }

    public void logout(FragmentActivity context) {
        // With an active student, the session is reset for that student's NIS and base URL;
        // without one, restoreSiswaSession runs instead.
        LocalSiswa activeSiswa = LocalSiswa.findByaktif("on");

        if (activeSiswa != null) {
            AppSessionHelper.getInstance().resetSessionAndNavigate(
                    context,
                    activeSiswa.getNis(),
                    activeSiswa.getBaseurl()
            );
        } else {
            AppSessionHelper.getInstance().restoreSiswaSession();
        }
    }

    public void onViewClick(int viewId) {
        if (viewId == R.id.drapor_download) {
            view.checkStoragePermission();
        }
    }

    public void loadSemesterData(Bundle bundle) {
        // Only the values "1" and "2" select a list; any other value, or a null bundle, leaves the
        // screen empty.
        if (bundle != null && bundle.get("semester").equals("1")) {
            semester = "1";
            List<LocalDataSemester> semester1 = LocalDataSemester.getAllsatuSemester("1");
            if (semester1 != null && semester1.size() > 0) {
                view.showSemesters(semester1);
                // The first entry becomes the default download target, and its scores are loaded
                // straight away.
                templateId = semester1.get(0).getId_tempalte_rapor();
                schoolYearId = semester1.get(0).getId_tahun_ajaran();

                loadNilai(
                        semester1.get(0).getType(),
                        semester1.get(0).getId_semester(),
                        semester1.get(0).getId_tahun_ajaran()
                );
            }
        } else if (bundle != null && bundle.get("semester").equals("2")) {
            semester = "2";
            List<LocalDataSemester> semester2 = LocalDataSemester.getAllsatuSemester("2");
            if (semester2 != null && semester2.size() > 0) {
                view.showSemesters(semester2);
                templateId = semester2.get(0).getId_tempalte_rapor();
                schoolYearId = semester2.get(0).getId_tahun_ajaran();


                loadNilai(
                        semester2.get(0).getType(),
                        semester2.get(0).getId_semester(),
                        semester2.get(0).getId_tahun_ajaran()
                );
            }
        }
    }

    /**
     * The type is passed to loadNilai and templateId is kept as the download template. The
     * fields change only after the request is started.
     */
    public void refreshNilai(String type, String templateId,String semester,String yearId) {
        loadNilai(type, semester, yearId);
        this.templateId = templateId;
        this.schoolYearId = yearId;
        this.semester = semester;
    }

    public void attachView(DataRaporView view) {
        this.view = view;
        // A fresh composite is created on each attach, so requests from an earlier attachment are
        // not carried over.
        this.compositeDisposable = new CompositeDisposable();
    }

    public void detachView() {
        this.view = null;
        // clear disposes pending score requests but leaves the composite usable; detachView
        // depends on attachView having run first.
        compositeDisposable.clear();
    }
}
