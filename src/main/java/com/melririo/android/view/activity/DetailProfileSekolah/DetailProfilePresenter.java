/*
 * Fetches one school profile entry by id for the attached DetailProfileView and drives its
 * progress, content, not-found and error states. attachView must run before loadProfile, since it
 * creates the CompositeDisposable that holds the request; detachView clears it and drops the view.
 * The request runs on the io scheduler and its callbacks arrive on the main thread. onNext stores
 * the payload in profileData, onComplete chooses between showing it and showing the not-found
 * layout, and onError retries once on a timeout. A response flagged as an error or lacking data
 * leads to a logout dialog for the stored student instead.
 */
package com.melririo.android.view.activity.DetailProfileSekolah;

import android.view.View;

import com.melririo.android.BaseAPI;
import com.melririo.android.EduPongoApplication;
import com.melririo.android.model.ModelProfilSekolah;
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

public class DetailProfilePresenter {
    /**
     * Set by attachView and nulled by detachView; every callback below dereferences it.
     */
    DetailProfileView view;
    private CompositeDisposable disposables;

    EduPongoApplication app;
    BaseAPI api;

    /**
     * Holds the last good payload from onNext and is not cleared between loads, so onComplete
     * reads whatever the latest good response left here.
     */
    ModelProfilSekolah.Data profileData;
    /**
     * Only ever incremented, so across this presenter's life at most one timeout retry happens.
     */
    int retryCount = 0;

    @Inject
    public DetailProfilePresenter() {
    }

    /**
     * Picks the name for the logout dialog. If LocalSiswa.cariSiswaHapus returns any rows, the
     * first row's name is used. Otherwise the given student's record, looked up by token and base
     * URL, gets status "0" and is saved, and that student's name is shown.
     */
    private void logoutStudent(LocalSiswa localSiswa) {
        List<LocalSiswa> cariSiswa = LocalSiswa.cariSiswaHapus();
        if (cariSiswa != null && cariSiswa.size() > 0) {
            LocalSiswa deletedSiswa = cariSiswa.get(0);
            view.showLogoutDialog(deletedSiswa.getName());
        } else {
            LocalSiswa currentUser = LocalSiswa.findByTokenUrl(localSiswa.getToken(),localSiswa.getBaseurl());
            if (currentUser != null) {
                currentUser.status = "0";
                currentUser.save();
            }
            view.showLogoutDialog(localSiswa.getName());
        }
    }

    /**
     * Runs after the logout dialog is answered. A student flagged "on" gets a session reset and
     * navigation by nis and base URL; with none, AppSessionHelper restores the student session.
     */
    public void switchToActiveStudent(DetailProfileSekolahActivity2 detailProfileSekolahActivity2) {
        LocalSiswa localSiswa = LocalSiswa.findByaktif("on");
        if (localSiswa != null) {
            AppSessionHelper.getInstance().resetSessionAndNavigate(detailProfileSekolahActivity2, localSiswa.getNis(), localSiswa.getBaseurl());
        } else {
            AppSessionHelper.getInstance().restoreSiswaSession();
        }
    }

    /**
     * Shows progress first and resolves the API from the application component on every call, so a
     * retry takes the same path. The token comes from preferences and falls back to an empty
     * string.
     */
    public void loadProfile(final String idProfileSekolah) {
        view.showProgress();
        app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
        api = app.getApi();
        // The subscription goes into disposables so detachView or the connect-failure path can
        // cancel it. The call runs on the io scheduler, and every callback is delivered on the
        // main thread, where the view may be touched.
        disposables.add(api.getProfilSekolah(PrefsHelper.getString(NotificationKeys.TOKEN_KEY, ""), idProfileSekolah)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<ModelProfilSekolah>() {
                    @Override
                    public void onError(Throwable e) {
                        // Example: a first timeout with retryCount 0 starts a new loadProfile,
                        // which shows progress again, and sets retryCount to 1; a later timeout
                        // falls to the else branch.
                        if (e instanceof SocketTimeoutException && retryCount == 0) {
                            // tampilkan loading spinner, kemudian load data profile
                            loadProfile(idProfileSekolah);
                            retryCount++;
                        } else {
                            // kalau sudah dilakukan satu kali, atau error selain timeout, tampilkan layout no connection dan hilangkan loading spinner
                            if (e.getMessage() != null && e.getMessage().contains("Failed to connect to")) {
                                disposables.clear();
                                view.hideProgress();
                                view.showLoadError();
                            } else {
                                view.hideProgress();
                                view.setNotFoundVisibility(View.VISIBLE);
                                view.showNetworkError();
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (profileData != null) {
                            // An isi that is null or empty counts as no content.
                            boolean emptyData = profileData.isi == null || profileData.isi.equals("");

                            // kalau data ada, tampilkan data
                            if (!emptyData) {
                                view.showProfile(profileData);
                                view.hideProgress();
                                view.setNotFoundVisibility(View.GONE);
                            } else { // kalau tidak ada data, tampilkan "data notfound"
                                view.hideProgress();
                                view.setNotFoundVisibility(View.VISIBLE);
                            }

                        }
                    }

                    @Override
                    public void onNext(final ModelProfilSekolah modelProfilSekolah) {
                        // An error flag or missing data is taken as the signal to log out. The
                        // request is cleared and a logout dialog is shown for the active student,
                        // or under the generic name "Murid" when no student is active.
                        if (modelProfilSekolah.error || modelProfilSekolah.data == null) {
                            disposables.clear();
                            try {
                                LocalSiswa localSiswa = LocalSiswa.findByaktif("on");
                                if (localSiswa != null) {
                                    logoutStudent(localSiswa);
                                } else {
                                    view.showLogoutDialog("Murid");
                                }
                            }catch (NullPointerException e){
                                List<LocalBio> localBios = LocalBio.getAllbio();
                                if (localBios != null) {
                                    if (localBios.size() > 0) {
                                        if (e.getMessage() != null) {
                                            AppSessionHelper.getInstance().logError(e.getMessage(), localBios.get(0).getNis(),"DetailProfileSekolah");
                                        }
                                    }
                                }
                            }
                        } else {
                            // Kept for onComplete rather than shown here, so display waits until
                            // the stream finishes.
                            profileData = modelProfilSekolah.data;
                        }
                    }
                }));
    }


    /**
     * Must precede loadProfile, because it creates the CompositeDisposable that loadProfile and
     * its callbacks use.
     */
    public void attachView(DetailProfileView v) {
        view = v;
        disposables = new CompositeDisposable();
    }

    public void detachView() {
        view = null;
        // clear disposes the pending request so no callback reaches the nulled view, and it leaves
        // the set usable for a later attach.
        disposables.clear();
    }
}
