/*
 * Loads the active student's bio for a BiodataSiswaView. It prefers the locally stored copy and
 * otherwise fetches the bio from the API with the saved token, working on an io thread and
 * delivering results on the main thread. attachView must come before loadBiodata because it sets
 * the view and creates the disposable container; detachView nulls the view and clears
 * subscriptions. A valid response is saved as a LocalBio and shown in onComplete. An empty or
 * flagged response leads to a logout dialog, and logout then resets or restores the session
 * depending on whether an active student record exists.
 */
package com.melririo.android.view.activity.BiodataSiswa;

import com.melririo.android.BaseAPI;
import com.melririo.android.EduPongoApplication;
import com.melririo.android.model.ModelBiodataSiswa;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalSiswa;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.widget.AppSessionHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.util.List;

import javax.inject.Inject;

public class BiodataSiswaPresenter {
    /**
     * Created anew on each attachView; holds the API subscription.
     */
    private CompositeDisposable disposables;
    BiodataSiswaView view;
    EduPongoApplication application;
    BaseAPI api;
    /**
     * Allows one retry after a timeout; it is reset to 0 only in the last error branch.
     */
    int retryCount = 0;

    @Inject
    public BiodataSiswaPresenter() {
    }

    public void loadBiodata() {
        // With a stored bio, the view is filled synchronously and no loading indicator or request
        // is involved.
        if (LocalBio.getAllbio() != null && LocalBio.getAllbio().size() != 0) {
            view.showBiodata(LocalBio.getBio());
        } else {
            // The application and API are looked up again on each network attempt, including a
            // retry.
            application = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
            api = application.getApi();
            view.showLoading();

            disposables.add(api
                    .getBiodataSiswa(PrefsHelper.getString(NotificationKeys.TOKEN_KEY, ""))

                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(new DisposableObserver<ModelBiodataSiswa>() {
                        // For example, on a first timeout with the network up, retryCount becomes
                        // 1 and loadBiodata runs again: it checks the local bio first and then
                        // sends a fresh request. showLoading is called again and hideLoading is
                        // not, so the indicator stays up.
                        @Override
                        public void onError(Throwable e) {
                            // Retries once on timeout while the network is available; any other
                            // error hides the loading indicator and shows an error.
                            if (e instanceof SocketTimeoutException && retryCount == 0 && AppSessionHelper.getInstance().isNetworkConnected()) {
                                retryCount++;
                                loadBiodata();
                            } else if (e.getMessage() != null && e.getMessage().contains("Failed to connect to")) {
                                disposables.clear();
                                view.hideLoading();
                                view.showError();
                            } else {
                                e.printStackTrace();
                                view.hideLoading();
                                view.showConnectionError();
                                retryCount = 0;
                            }
                        }

                        @Override
                        public void onComplete() {
                            // Shows the bio saved by onNext. A bio is saved only when the response has
                            // no error flag and non-null data.
                            if (LocalBio.getBio() != null) {
                                view.hideLoading();
                                view.showBiodata(LocalBio.getBio());
                            }

                        }

                        @Override
                        public void onNext(ModelBiodataSiswa modelBiodataSiswa) {
                            if (!modelBiodataSiswa.error) {
                                // Only the first entry of data is used; any further entries are
                                // ignored.
                                if(modelBiodataSiswa.data!=null && !modelBiodataSiswa.data.isEmpty()) {
                                    LocalBio b = new LocalBio(modelBiodataSiswa.data.get(0).nama
                                            , modelBiodataSiswa.data.get(0).namaWali, modelBiodataSiswa.data.get(0).kelas,
                                            modelBiodataSiswa.data.get(0).nis, modelBiodataSiswa.data.get(0).nisn,
                                            modelBiodataSiswa.data.get(0).lahir, modelBiodataSiswa.data.get(0).noTelp, modelBiodataSiswa.data.get(0).alamat,
                                            modelBiodataSiswa.data.get(0).foto, modelBiodataSiswa.data.get(0).namaSekolah,
                                            modelBiodataSiswa.data.get(0).userId, modelBiodataSiswa.data.get(0).kecamatan,
                                            modelBiodataSiswa.data.get(0).jenisKelamin);
                                    // Once saved, a later loadBiodata takes the local path and
                                    // makes no request.
                                    b.save();
                                }else{
                                    // A response with no or empty data, or with the error flag set, is
                                    // handled as a logout. "Murid" is the fallback name when no
                                    // student is active.
                                    disposables.clear();
                                    try {
                                        LocalSiswa siswa = LocalSiswa.findByaktif("on");
                                        if (siswa != null) {
                                            handleInactiveSiswa(siswa);
                                        } else {
                                            view.showLogoutDialog("Murid");
                                        }
                                    } catch (NullPointerException e) {
                                        List<LocalBio> data=LocalBio.getAllbio();
                                        if(data!=null&&data.size()>0&&e.getMessage()!=null)
                                        AppSessionHelper.getInstance().logError(e.getMessage(),data.get(0).getNis(),"BiodataSiswa");
                                    }
                                }
                            } else {
                                disposables.clear();
                                try {
                                    LocalSiswa siswa = LocalSiswa.findByaktif("on");
                                    if (siswa != null) {
                                        handleInactiveSiswa(siswa);
                                    } else {
                                        view.showLogoutDialog("Murid");
                                    }
                                } catch (NullPointerException e) {
                                    List<LocalBio> data=LocalBio.getAllbio();
                                    if(data!=null&&data.size()>0&&e.getMessage()!=null)
                                    AppSessionHelper.getInstance().logError(e.getMessage(),data.get(0).getNis(),"BiodataSiswa");
                                }
                            }
                        }
                    }));
        }
    }
    /**
     * If LocalSiswa.cariSiswaHapus returns any records, the dialog names the first one and nothing
     * is saved. Otherwise the record matching the active student's token and base URL gets status
     * "0" and is saved, and the dialog names the active student.
     */
    private void handleInactiveSiswa(LocalSiswa siswa) {
        List<LocalSiswa> cariSiswa = LocalSiswa.cariSiswaHapus();
        if (cariSiswa != null && cariSiswa.size() > 0) {

            view.showLogoutDialog(cariSiswa.get(0).getName());
        } else {
            LocalSiswa currentUser = LocalSiswa.findByTokenUrl(siswa.getToken(), siswa.getBaseurl());
            if (currentUser != null) {
                currentUser.status = "0";
                currentUser.save();
            }
            view.showLogoutDialog(siswa.getName());
        }
    }

    /**
     * Called from the logout dialog. With an active student, the session is reset and the app
     * navigates using that student's NIS and base URL; with none, restoreSiswaSession runs
     * instead.
     */
    public void logout(BiodataSiswaActivity2 activity) {
        LocalSiswa siswa = LocalSiswa.findByaktif("on");
        if (siswa != null) {
            AppSessionHelper.getInstance().resetSessionAndNavigate(activity, siswa.getNis(), siswa.getBaseurl());
        } else {
            AppSessionHelper.getInstance().restoreSiswaSession();
        }
    }

    public void attachView(BiodataSiswaView view) {
        this.view = view;
        disposables = new CompositeDisposable();
    }

    /**
     * After this, any view callback from the presenter would hit a null view, so the activity
     * calls it only in onDestroy.
     */
    public void detachView() {
        view = null;
        disposables.clear();
    }
}
