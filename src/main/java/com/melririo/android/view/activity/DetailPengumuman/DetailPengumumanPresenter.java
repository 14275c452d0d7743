/*
 * Loads one announcement for its view and turns the result into view calls. loadDetail marks the
 * local copy as read, then fetches the detail with the stored token. A good response is kept in
 * detailData and shown on completion. An error-flagged response leads to a logout dialog, and
 * network failures are retried, reported, or end with the local copy deleted. attachView must run
 * before loadDetail or checkLatestVersion, because it sets the view and creates the subscription
 * container both use. detachView nulls the view and clears all pending work.
 */
package com.melririo.android.view.activity.DetailPengumuman;

import com.melririo.android.BaseAPI;
import com.melririo.android.EduPongoApplication;
import com.melririo.android.model.ModelLatesVer;
import com.melririo.android.model.ModelPengumumanDetail;
import com.melririo.android.model.local.LocalPengumuman;
import com.melririo.android.model.local.LocalSiswa;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.widget.AppSessionHelper;
import com.melririo.android.view.widget.DateFormatter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.util.List;

import javax.inject.Inject;

public class DetailPengumumanPresenter {

    /**
     * Has no constructor dependencies; the view, the subscriptions and the API are set later by
     * attachView and the load methods.
     */
    @Inject
    public DetailPengumumanPresenter() {
    }

    private DetailPengumumanView view;

    /**
     * Recreated on each attachView. Clearing it disposes every pending request, including a
     * running version check.
     */
    private CompositeDisposable disposables;

    private EduPongoApplication app;

    private BaseAPI api;

    /**
     * Counts timeout retries over the presenter's lifetime and is never reset, so a later load
     * after two timeouts gets no more retries.
     */
    private int retryCount = 0;

    /**
     * Filled by onNext and read in onComplete. Because it is a field, a value from an earlier load
     * stays here.
     */
    private ModelPengumumanDetail.Data detailData;

    public void attachView(DetailPengumumanView view) {
        this.view = view;
        disposables = new CompositeDisposable();
    }

    public void detachView() {
        view = null;
        disposables.clear();
    }

    public void loadDetail(String id) {

        // The announcement is marked read (baca "1") before the request, so it stays read even if
        // the fetch fails.
        LocalPengumuman pengumuman = LocalPengumuman.findByid(id);
        if (pengumuman!=null){
            pengumuman.baca = "1";
            pengumuman.save();
        }
        // A fresh API object is taken from the application after clearApi each time a detail is
        // loaded.
        app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
        app.clearApi();
        api = app.getApi();

        view.showProgress();
        // An empty token is sent when none is stored.
        String token = PrefsHelper.getString(NotificationKeys.TOKEN_KEY, "");
        // The network call runs on the io scheduler, and the callbacks are delivered on the main
        // thread so they can update views.
        disposables.add(api.getDetailPengumuman(token, id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<ModelPengumumanDetail>() {
                    @Override
                    public void onComplete() {

                        // Shows content only if onNext stored data. In the error branch,
                        // disposables.clear disposes this observer, so onComplete is not delivered
                        // for that response.
                        if (detailData != null) {

                            view.hideProgress();
                            int language = PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0);
                            if (language==1) {
                                // English mode parses waktu2 and formats it in English; any other
                                // language uses formatDate directly.
                                String dateformat =DateFormatter. formatEnglish(DateFormatter.parseDate(detailData.waktu2));
                                view.showDetail(detailData.judul,dateformat , detailData.isi);

                            } else {
                                view.showDetail(detailData.judul, DateFormatter.formatDate(detailData.waktu2), detailData.isi);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Timeouts are retried while retryCount is at most 1. For example, the
                        // first timeout retries and sets the count to 1, the second retries and
                        // sets it to 2, and the third shows the connection error. Each retry marks
                        // the item read again and shows progress again.
                        if (e instanceof SocketTimeoutException) {
                            if (retryCount <= 1) {
                                loadDetail(id);
                                retryCount++;
                            } else {
                                view.hideProgress();
                                view.showConnectionError();
                            }
                        } else if (e.getMessage() != null && e.getMessage().contains("Failed to connect to")) {
                            disposables.clear();
                            view.hideProgress();
                            view.showError();
                        }else {
                            LocalPengumuman.deletePengumumanById(id);
                            view.showError();
                            view.finishWithResult();
                        }
                    }

                    @Override
                    public void onNext(ModelPengumumanDetail modelPengumumanDetail) {

                        // A response flagged as an error, or one without data, is treated as an
                        // ended session and sent to the logout flow instead of being shown.
                        if (!modelPengumumanDetail.error && modelPengumumanDetail.data != null) {
                            detailData = modelPengumumanDetail.data;
                        } else {

                            disposables.clear();
                            // The active student is the local record marked "on"; without one, the
                            // dialog uses the generic name "Murid".
                            LocalSiswa cariSiswa = LocalSiswa.findByaktif("on");
                            if (cariSiswa != null) {
                                resolveActiveSiswa(cariSiswa);
                            } else {
                                view.showLogoutDialog("Murid");
                            }
                        }

                    }
                }));
    }
    /**
     * If any students are flagged for deletion, the dialog names the first of them. Otherwise the
     * active student's record matching its token and base URL gets status "0", and the dialog
     * names the active student.
     */
    private void resolveActiveSiswa(LocalSiswa siswa) {

        List<LocalSiswa> siswaHapus = LocalSiswa.cariSiswaHapus();
        if (siswaHapus != null && siswaHapus.size() > 0) {
            view.showLogoutDialog(siswaHapus.get(0).getName());
        } else {
            LocalSiswa siswaLoggedOut = LocalSiswa.findByTokenUrl(siswa.getToken(), siswa.getBaseurl());
            if (siswaLoggedOut != null) {
                siswaLoggedOut.status = "0";
                siswaLoggedOut.save();
            }

            view.showLogoutDialog(siswa.getName());
        }
    }

    /**
     * Runs only when a network is available. Errors and completion are ignored, so a failed check
     * shows nothing.
     */
    public void checkLatestVersion(String versionName, int versionCode) {

        if (AppSessionHelper.getInstance().isNetworkConnected()) {


            app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
            app.clearApi();
            api = app.getApi();
            disposables.add(api.getlatesVer()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(new DisposableObserver<ModelLatesVer>() {
                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(ModelLatesVer latesVer) {

                            if (!latesVer.getError()) {
                                // A missing server version code counts as newer. For example, a
                                // server code of "42" with installed 41 qualifies, but the dialog
                                // appears only when the server also sends the urgent flag.
                                if (latesVer.getVersionCode() == null || Integer.parseInt(latesVer.getVersionCode()) > versionCode) {
                                    if (latesVer.getUrgent() != null)
                                        view.showUpdateDialog(latesVer.getUrgent());
                                }
                            }

                        }
                    }));
        }
    }

    /**
     * With an active student, the session is reset and the user is navigated away using its nis
     * and base URL; otherwise restoreSiswaSession runs.
     */
    public void logout(DetailPengumumanActivity detailPengumumanActivity) {
        LocalSiswa cariSiswa = LocalSiswa.findByaktif("on");
        if (cariSiswa != null) {
            AppSessionHelper.getInstance().resetSessionAndNavigate(detailPengumumanActivity, cariSiswa.getNis(), cariSiswa.getBaseurl());
        }else{
            AppSessionHelper.getInstance().restoreSiswaSession();
        }
    }
}
